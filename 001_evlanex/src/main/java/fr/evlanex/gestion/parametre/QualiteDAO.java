/*
 * Creates, reads, updates and deletes quality records in the T_QUALITE_QUA table of the "metier"
 * database, each with a number, a short label and a long label. Every implemented method builds a
 * fresh ConnexionH2, uses the connection it returns for one statement, and releases it through
 * closeConnection in finally, so the methods share no state and can be called in any order.
 * Exceptions are reported with ExceptionManager.showException and swallowed; lookup by code and
 * the two filtered lists instead throw UnsupportedOperationException straight to the caller.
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

public class QualiteDAO implements DAO<Qualite> {

    @Override
    public Qualite create(Qualite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect
                .prepareStatement(" INSERT INTO T_QUALITE_QUA (  QUA_LIB, QUA_LIBLONG  )  VALUES (?,?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getLibLong());
            
            pstmt.executeUpdate();
            
            ResultSet result = pstmt.getGeneratedKeys();         
            // When a key comes back it is written into obj, so after a successful insert the same
            // object the caller passed in holds its new number.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }
    
    /**
     * Recherche la qualité correspondant au numéro passé en paramètre
     * @param num
     * @return Qualite
     */
    @Override
    public Qualite find(int num) {
        // An empty Qualite is the fallback result, returned when no row has this number or when
        // the query fails, so callers get an object with default fields, never null.
        Qualite qualite = new Qualite();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery(" SELECT *  FROM T_QUALITE_QUA  WHERE QUA_NUM = " + num);
            // Only QUA_LIB and QUA_LIBLONG are read by name from the SELECT * row; the number
            // comes from the argument, which the WHERE clause guarantees matches.
            if (result.next()) {
                qualite = new Qualite(
                    num,
                    result.getString("QUA_LIB"), 
                    result.getString("QUA_LIBLONG")
                );
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return qualite;
    }

    /**
     * Mise à jour de la qualité
     * @param obj
     * @return Qualite
     */
    @Override
    public Qualite update(Qualite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect
                .prepareStatement(" UPDATE T_QUALITE_QUA SET  QUA_LIB = ?, QUA_LIBLONG = ?  WHERE QUA_NUM = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getLibLong());
            pstmt.setInt(3, obj.getNum());
            // All three values are bound, the labels first and the key last, matching the
            // placeholder order in the SQL; a number with no row updates nothing without any
            // error.
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Suppression de la qualité
     * @param obj
     */
    @Override
    public void delete(Qualite obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The row is chosen by obj's number alone; both labels are ignored.
            connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeUpdate(" DELETE FROM T_QUALITE_QUA  WHERE QUA_NUM = " + obj.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Renvoi la liste des qualités sous forme d'objet identifiant
     * @return
     */
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery(" SELECT QUA_NUM, QUA_LIB  FROM T_QUALITE_QUA ");

            // Only the number and the short label are fetched, since a MyIdentifiant here needs
            // just an identifier and a display text.
            while (result.next()) {
                int quaNum = result.getInt("QUA_NUM");
                String quaLib = result.getString("QUA_LIB");
                
                final MyIdentifiant myIdQualite = new MyIdentifiant();
                // The number goes into the quality-specific slot setQuaNum, while the short label
                // becomes the display text.
                myIdQualite.setQuaNum(quaNum);
                myIdQualite.setAffichage(quaLib);
                listDATA.add(myIdQualite);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    @Override
    public List<Qualite> getListeObj() {
        List<Qualite> listDATA = new ArrayList<>();
        Qualite myQualite = new Qualite();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect
                .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                .executeQuery(" SELECT QUA_NUM, QUA_LIB, QUA_LIBLONG  FROM T_QUALITE_QUA ");
            while (result.next()) {
                // A fresh Qualite per row keeps list entries independent; on a failure mid-loop
                // the partially filled list is returned.
                myQualite = new Qualite();
                myQualite.setNum(result.getInt("QUA_NUM"));
                myQualite.setLib(result.getString("QUA_LIB"));
                myQualite.setLibLong(result.getString("QUA_LIBLONG"));
                listDATA.add(myQualite);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Recherche d'une qualité à partir de sa chaine de caractère
     * @param code
     * @return Qualité
     */
    @Override
    public Qualite find(String code) {
        // Throws to the caller instead of reporting through ExceptionManager, so any call here
        // must be guarded or avoided.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Récupère la liste des qualités filtrée par un numéro
     * @param num
     * @return List
     */
    @Override
    public List<Qualite> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Récupère la liste des qualités sous forme d'identifiant filtrée par un numéro
     * @param num
     * @return List
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }
    
}
