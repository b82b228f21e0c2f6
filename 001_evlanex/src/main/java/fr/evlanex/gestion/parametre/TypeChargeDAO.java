/*
 * Reads and writes TypeCharge rows, each a number TPC_NUM and a label TPC_LIB, in T_TYPECHARGE_TPC
 * of the "metier" H2 database. It also runs two queries that leave out types already used in
 * T_LIGNEMATRICECHARGE_LMC. As in the other DAOs, every method opens its own ConnexionH2, routes
 * exceptions to ExceptionManager.showException and closes the connection in finally. Failures
 * therefore come back as an unchanged object, a default TypeCharge or a partial list.
 * getListeRubriqueBy filters by a regularisation's RDC_NUM, and getListeTypeChargeBy filters by
 * one matrix line's LMC_NUM.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.matriceCharge.LigneMatriceCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TypeChargeDAO implements DAO<TypeCharge> {
    
    public TypeChargeDAO() {
    }

    @Override
    public TypeCharge create(TypeCharge obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_TYPECHARGE_TPC (TPC_LIB) VALUES(?)",
                PreparedStatement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());
            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            if(result.next()) {
                obj.setNum(result.getInt(1));
            }

        }catch (Exception e) {
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();  
        }
        return obj;
    }

    @Override
    public TypeCharge find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");        
    }

    @Override
    public TypeCharge find(int num) {
        
        TypeCharge typeCharge = new TypeCharge();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                                    .executeQuery("SELECT TPC_NUM, TPC_LIB FROM T_TYPECHARGE_TPC WHERE TPC_NUM = " + num);
            if(result.next()) {
                typeCharge = new TypeCharge(num, result.getString("TPC_LIB"));
            }

        }catch (Exception e) {
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();  
        }
        return typeCharge;
    }

    @Override
    public TypeCharge update(TypeCharge obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_TYPECHARGE_TPC SET TPC_LIB = ? WHERE TPC_NUM = ? ", 
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getNum());
            pstmt.executeUpdate();

        }catch (Exception e) {
            ExceptionManager.showException(e);
        }finally{
            connexionH2.closeConnection();   
        }
        return obj;
    }

    @Override
    public void delete(TypeCharge obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
    
        try {
            Connection connect = connexionH2.getConnection("metier");

            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeUpdate("DELETE FROM T_TYPECHARGE_TPC WHERE TPC_NUM = " + obj.getNum() );

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }
    
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();  
        ConnexionH2 connexionH2 = new ConnexionH2();
        int tpiNum = 0;
        String tpiLib = null;

        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                                      .executeQuery("SELECT TPC_NUM, TPC_LIB FROM T_TYPECHARGE_TPC");
            while(result.next()){
                tpiNum = result.getInt("TPC_NUM");
                tpiLib = result.getString("TPC_LIB");

                MyIdentifiant myIdTypeCharge = new MyIdentifiant();
                myIdTypeCharge.setTpiNum(tpiNum);
                myIdTypeCharge.setAffichage(tpiLib);

                listDATA.add(myIdTypeCharge);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Définition et Remplissage des rubriques pour une régularisation de charge donnée
    public List<TypeCharge> getListeRubriqueBy(RegularisationDeCharge regularisationDeCharge) {
        List<TypeCharge> listDATA = new ArrayList<>();
        String lib = new String();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            
            PreparedStatement pstmt = connect.prepareStatement("SELECT TPC_NUM, TPC_LIB " +
                                                                       "FROM T_TYPECHARGE_TPC " + 
                                                                       "WHERE TPC_NUM NOT IN ( " +
                                                                                              "SELECT TPC_NUM FROM T_LIGNEMATRICECHARGE_LMC " + 
                                                                                              "WHERE RDC_NUM = ? )");
            pstmt.setInt(1, regularisationDeCharge.getNum());
            
            ResultSet result = pstmt.executeQuery();
            while(result.next()) {
                int rubriqueNum = result.getInt("TPC_NUM");
                lib = result.getString("TPC_LIB");
                listDATA.add(new TypeCharge(rubriqueNum , lib));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
    
    // Remplissage des TypeCharges
    @Override
    public List<TypeCharge> getListeObj() {        
        
        List<TypeCharge> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try{
            Connection connect = connexionH2.getConnection("metier");
            
            String selectSQL = "SELECT TPC_NUM, TPC_LIB FROM T_TYPECHARGE_TPC";
            // There is no ORDER BY here either, so callers that need a stable order must sort the
            // result themselves.
            PreparedStatement pstmt = connect.prepareStatement(selectSQL,
                   ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                TypeCharge myTypeCharge = new TypeCharge(rs.getInt("TPC_NUM"), rs.getString("TPC_LIB"));
                listDATA.add(myTypeCharge);
            }

        }catch (Exception e) {
                ExceptionManager.showException(e);
        }finally{
                connexionH2.closeConnection();		
        }
        return listDATA;                
    }
    
    // Types de charge non utilisés par la ligne de matrice de charge donnée
    public List<TypeCharge> getListeTypeChargeBy(LigneMatriceCharge ligneMatriceCharge) {
        List<TypeCharge> listDATA = new ArrayList<>();
        String lib = new String();
        
        // This call runs before the try, so a null ligneMatriceCharge throws a
        // NullPointerException to the caller instead of being shown through ExceptionManager.
        int numLigneMatriceCharge = ligneMatriceCharge.getNum();
        
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                                      .executeQuery("SELECT TPC_NUM, TPC_LIB " +
                                                    "FROM T_TYPECHARGE_TPC TPC " +
                                                    "EXCEPT " +
                                                    "SELECT TPC.TPC_NUM, TPC.TPC_LIB " +
                                                    "FROM T_TYPECHARGE_TPC TPC " + 
                                                    "INNER JOIN T_LIGNEMATRICECHARGE_LMC LMC ON TPC.TPC_NUM = LMC.TPC_NUM " + 
                                                    "WHERE LMC.LMC_NUM = " + numLigneMatriceCharge +
                                                    " ORDER BY TPC_NUM");
            while (result.next()){

                int typeChargeNum = result.getInt("TPC_NUM");
                lib = result.getString("TPC_LIB");
                listDATA.add(new TypeCharge(typeChargeNum , lib));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<TypeCharge> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }    
}
