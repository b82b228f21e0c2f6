package fr.evlanex.gestion.prefixe;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * JDBC access to table T_Prefixe_PRE in the "Compta" database, through ConnexionH2. Only create,
 * delete and getListeObj work; every other method throws UnsupportedOperationException.
 */
public class PrefixeDAO implements DAO<Prefixe> {
    /**
     * Ajoute et récupère l'identifiant de la ligne dans la requête objet
     * 
     */
    @Override
    public Prefixe create(Prefixe obj) {
        //On créé une instance de connexionH2
        ConnexionH2 connexionH2 = new ConnexionH2();

        // Exceptions are shown through ExceptionManager and not rethrown. If the insert fails, the
        // caller still gets obj back, with num left as it was.
        try {
            //Permet de récupérer la connexion (cf. classe conexionH2)
            Connection connect = connexionH2.getConnection("Compta");

            //Préparation de la requête sql
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_Prefixe_PRE "
                    + "(PRE_Code,PRE_Libelle) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getCode());
            pstmt.setString(2, obj.getLibelle());

            //Execution de la requête
            pstmt.executeUpdate();

            //Identifiant de la ligne
            ResultSet result = pstmt.getGeneratedKeys();
            // The generated key is written back into obj, because delete() finds the row by num
            // alone.
            if (result.next()) {
                //Identifiant de la ligne dans la requête objet
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // The connection is closed in finally, so it is released both after success and after
            // a failure.
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public Prefixe find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Prefixe find(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Prefixe update(Prefixe obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(Prefixe obj) {
        //On créé une instance de ConnexionH2
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try {
            //Permet de récupérer la connexion (cf. classe conexionH2)
            Connection connect = connexionH2.getConnection("Compta");
           
            //Préparation requête sql
            Statement statement = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The row is chosen by num only and the code is ignored. obj must therefore carry a
            // key obtained from getListeObj or create.
            statement.executeUpdate("DELETE FROM T_Prefixe_PRE WHERE PRE_Num = " + obj.getNum());
                
        } catch (Exception e) {
            ExceptionManager.showException(e);
            throw new RuntimeException(e);
        } finally {
            connexionH2.closeConnection();
        }   
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Prefixe> getListeObj() {
        //Création de la liste vide
        List<Prefixe> listDATA = new ArrayList<>();
        //On créé une instance de ConnexionH2
        ConnexionH2 connexionH2 = new ConnexionH2();
        
        try {
            //Permet de récupérer la connexion (cf. classe conexionH2)
            Connection connect = connexionH2.getConnection("Compta");
            
            //Préparation requête sql
            Statement statement = connect.createStatement(
                                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // There is no ORDER BY, so the caller does the sorting.
            ResultSet result = statement.executeQuery(" SELECT PRE_Num,PRE_Code,PRE_Libelle "
                                                    + "FROM T_PREFIXE_PRE");

            //Remplissage liste chaque ligne =  1 objet
            while (result.next()) {
                Prefixe myPrefixe = new Prefixe(result.getInt("PRE_Num"), 
                                                result.getString("PRE_Code"), 
                                                result.getString("PRE_Libelle"));

                listDATA.add(myPrefixe);
            }
        } catch (Exception e) {
            // After a failure the method returns the rows read so far, possibly an empty list, and
            // never null.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }   
        return listDATA;
    }

    @Override
    public List<Prefixe> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }   

}
