/*
 * Manages attestation types in the T_TYPEATTESTATION_TAT table of the "metier" database, each with
 * a number, a label and a count of months used for reminders. Each method opens its own
 * ConnexionH2, runs one statement and closes it in finally, so calls are independent. Errors are
 * shown through ExceptionManager.showException and not rethrown. Unlike the sibling DAOs, the
 * unimplemented methods return null instead of throwing, and find by number also returns null when
 * nothing is found.
 */
package fr.evlanex.gestion.parametre;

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

public class TypeAttestationDAO implements DAO<TypeAttestation>{

    @Override
    public TypeAttestation create(TypeAttestation obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Label and month count are bound in the column order of the INSERT; the number is
            // left to the database and read back below.
            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_TYPEATTESTATION_TAT (TAT_Libelle, TAT_NBMOISRELANCE) VALUES(?,?)",Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLibelle());
            pstmt.setInt(2, obj.getNbMoisRelance());
            
            pstmt.executeUpdate();
            
            ResultSet result=pstmt.getGeneratedKeys();
            // The generated key is copied into obj, so the caller's object gets its number; on
            // failure obj is returned with its old number.
            if(result.next()){
                obj.setNum(result.getInt(1));
            }       
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public TypeAttestation find(String code) {
        // Returns null rather than throwing, so callers must check the result for null.
        return null;
    }

    @Override
    public TypeAttestation find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        // Stays null unless a row is found, so both a missing number and a query error give null.
        TypeAttestation obj=null;
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("SELECT TAT_NUM,TAT_Libelle, TAT_NBMOISRELANCE FROM T_TYPEATTESTATION_TAT WHERE TAT_NUM=?");
            pstmt.setInt(1, num);
            
            ResultSet rs = pstmt.executeQuery();
            if(rs.next()){
                obj = new TypeAttestation();
                obj.setNum(rs.getInt("TAT_NUM"));
                obj.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
                // JDBC matches column labels without regard to case, so "TAT_libelle" reads the
                // TAT_Libelle column selected above.
                obj.setLibelle(rs.getString("TAT_libelle"));
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        } finally{
            connexionH2.closeConnection();
        }
            return obj;
    }

    @Override
    public TypeAttestation update(TypeAttestation obj) {
            ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_TYPEATTESTATION_TAT SET TAT_Libelle=?, TAT_NBMOISRELANCE=? WHERE TAT_NUM=?");
            pstmt.setString(1, obj.getLibelle());
            pstmt.setInt(2, obj.getNbMoisRelance());
            pstmt.setInt(3, obj.getNum());
            // Parameters follow the placeholder order: label, month count, then the key in the
            // WHERE clause; no matching row means no change and no error.
            pstmt.executeUpdate();
        }catch(Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(TypeAttestation obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            // The key is bound as a parameter, and only obj's number decides which row is removed.
            PreparedStatement pstmt = connect.prepareStatement("DELETE FROM T_TYPEATTESTATION_TAT WHERE TAT_NUM=?");
            pstmt.setInt(1, obj.getNum());
            pstmt.executeUpdate();
        }catch(Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try{
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result=connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT * FROM T_TYPEATTESTATION_TAT");

            while(result.next()){
		// The number goes through the general setNum, not an entity-specific setter as in the
		// other DAOs, and the label becomes the display text.
		int num= result.getInt("TAT_num");
		String descriptif=result.getString("TAT_libelle");
		
		final MyIdentifiant identifiant = new MyIdentifiant();
		identifiant.setNum(num);
		identifiant.setAffichage(descriptif);
		listDATA.add(identifiant);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        // Returns null, not an empty list, so iterating the result without a check fails.
        return null;
    }

    @Override
    public List<TypeAttestation> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<TypeAttestation> liste=new ArrayList<>();
        try{
            Connection connect = connexionH2.getConnection("metier");
            // Rows are read in whatever order the database returns them, since there is no ORDER
            // BY; an empty table gives an empty list.
            PreparedStatement pstmt = connect.prepareStatement("SELECT TAT_NUM,TAT_Libelle, TAT_NBMOISRELANCE FROM T_TYPEATTESTATION_TAT ");
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()){
                TypeAttestation obj = new TypeAttestation();
                obj.setNum(rs.getInt("TAT_NUM"));
                obj.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
                obj.setLibelle(rs.getString("TAT_Libelle"));
                liste.add(obj);
            }
        }catch(Exception e){
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    @Override
    public List<TypeAttestation> getListeObjBy(int num) {
        // Returns null here as well, not an empty list.
        return null;
    }
    
}
