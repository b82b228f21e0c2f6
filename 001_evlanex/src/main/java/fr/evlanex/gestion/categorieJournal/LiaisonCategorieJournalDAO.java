/*
 * Writes and reads rows of the journal-category link table in the "Compta" H2 database. The
 * interface methods either do nothing or return null, while the s_-prefixed methods and
 * getListeObj do the work. s_update changes the journal of a category: it deletes the link when
 * the journal is coded "0", and inserts a link through s_create when no row matched. Each method
 * opens its own ConnexionH2 and closes it in finally.
 */
package fr.evlanex.gestion.categorieJournal;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.journal.Journal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.jdbc.JdbcSQLException;

public class LiaisonCategorieJournalDAO implements DAO<LiaisonCategorieJournal> {

    @Override
    public LiaisonCategorieJournal create(LiaisonCategorieJournal obj) {
        return null;
    }
    /**
     * Inserts a link holding only the journal number and the category number, so the favourite
     * flag is not written. It returns obj unchanged, even when the insert fails.
     */
    public LiaisonCategorieJournal s_create(LiaisonCategorieJournal obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();   
        try {
            Connection connect = connexionH2.getConnection("Compta"); 

            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_LIAISONCATEGORIEJOURNAL_LCJ (" +
                    "  JOU_NUM, CJO_NUM " +
                    " )" +
                    "  VALUES (?,?) ", Statement.RETURN_GENERATED_KEYS);


            pstmt.setInt(1, obj.getLeJournal().getNum()); 
            pstmt.setInt(2, obj.getLaCategorieJournal().getNum()); 

            pstmt.executeUpdate(); 
        } // try
        // ----------------------------
        catch (JdbcSQLException ex){
            Exception ex2 = new Exception("Ce numéro de journal n'existe pas !");
            ex2.setStackTrace(ex.getStackTrace());
            ExceptionManager.showException(ex2); 
        }catch (Exception e){
            ExceptionManager.showException(e); 
        }// catch   
        finally {
            connexionH2.closeConnection();
        } // finally
        return obj;
    }  // s_create


    @Override
    public LiaisonCategorieJournal find(String code) {
        return null;
    }

    @Override
    public LiaisonCategorieJournal find(int num) {
        return null;
    }

    /**
     * Unlike the other methods, errors here propagate to the caller after the connection is
     * closed. Example: journal code "0" deletes the category's link; a code such as "BQ" that
     * updates zero rows falls through to s_create, which adds the link.
     */
    public LiaisonCategorieJournal s_update (LiaisonCategorieJournal obj) throws Exception{
        
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");
            
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_LIAISONCATEGORIEJOURNAL_LCJ SET "
                    + " JOU_NUM = ? " // 1
                    + " WHERE CJO_NUM = ? ", // 2
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY
            ); 
            // Parameters are bound before the branch, but the statement is executed only when the
            // code is not "0". The journal's code must not be null, since equals is called on it.
            pstmt.setInt(1, obj.getLeJournal().getNum()); 
            pstmt.setInt(2, obj.getLaCategorieJournal().getNum());
            
            // Un journal de code "0" supprime la liaison ; sinon, crée la liaison si aucune ligne n'a été mise à jour
            if(obj.getLeJournal().getCode().equals("0")){
                // s_delete and s_create each open their own ConnexionH2 while this one is still
                // open.
                s_delete(obj);
            } else if(pstmt.executeUpdate() < 1){s_create(obj);}
        } // try
        // ----------------------------
        finally {
            connexionH2.closeConnection();
        } // finally
        return obj;
    } // s_update  
    
    @Override
    public LiaisonCategorieJournal update(LiaisonCategorieJournal obj) {
        return null;
    }  // update

    @Override
    public void delete(LiaisonCategorieJournal obj) {
        
    }  
    /**
     * Removes every link of the category, whichever journal it points to, matching on CJO_NUM
     * alone. Errors are shown, not thrown.
     */
    public void s_delete(LiaisonCategorieJournal obj) {
        
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2(); 
        
        try {
            Connection connect = connexionH2.getConnection("Compta"); 
            Statement statement = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY, 
                    ResultSet.CONCUR_READ_ONLY
            );
            statement.executeUpdate(" DELETE FROM T_LIAISONCATEGORIEJOURNAL_LCJ "
                    + " WHERE CJO_NUM = "+obj.getLaCategorieJournal().getNum());
        } // try
        // ----------------------------
        catch (Exception e){ 
            ExceptionManager.showException(e); 
        } finally {
            connexionH2.closeConnection();
        }
    } // s_delete

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    /**
     * Returns every link whose journal and category both exist, as lightweight objects carrying
     * only the journal code and the category number, with favori false. The list is empty when
     * there are no rows or when the query fails.
     */
    @Override
    public List<LiaisonCategorieJournal> getListeObj() {
        // Initialisation de la liste de liaisons
        List<LiaisonCategorieJournal> listDATA = new ArrayList<> (); 
        
        // Création de la connexion
        ConnexionH2 connexionH2 = new ConnexionH2(); 
        
        try {
            Connection connect = connexionH2.getConnection("Compta"); 
            String requeteSQL = " SELECT CJO.CJO_NUM, JOU.JOU_NUM, JOU.JOU_CODE "  
                + " FROM T_LIAISONCATEGORIEJOURNAL_LCJ LCJ "  
                + " INNER JOIN T_CATEGORIEJOURNAL_CJO CJO ON CJO.CJO_NUM = LCJ.CJO_NUM "
                + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = LCJ.JOU_NUM ";
            PreparedStatement pstmt = connect.prepareStatement(requeteSQL); 
            ResultSet result = pstmt.executeQuery(); 
            // The inner joins drop links whose journal row or category row is missing.
            while (result.next()){
                Journal journal = new Journal();
                journal.setCode(result.getString("JOU_CODE"));
                
                CategorieJournal categorieJournal = new CategorieJournal();
                categorieJournal.setNum(result.getInt("CJO_NUM"));
                
                LiaisonCategorieJournal liaisonCategorieJournal = new LiaisonCategorieJournal(
                        journal, categorieJournal
                        );
                listDATA.add(liaisonCategorieJournal); 
            }
        } // try
        // ----------------------------
        catch (Exception e){ 
            ExceptionManager.showException(e); 
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    } // getListeObj()

    @Override
    public List<LiaisonCategorieJournal> getListeObjBy(int num) {
        return null;
    }

}
