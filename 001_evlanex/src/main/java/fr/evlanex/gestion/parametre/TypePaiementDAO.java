/*
 * Maps TypePaiement objects to rows of T_TYPEPAIEMENT_TPP on the "metier" H2 connection. It covers
 * insert, lookup by number, update, delete and three list queries. Each working method opens a new
 * ConnexionH2, runs one statement and closes it in finally. Errors are passed to
 * ExceptionManager.showException and not rethrown, so callers get back the input object, a blank
 * TypePaiement or a partial or empty list. Lookup by code and the two filtered lists throw
 * UnsupportedOperationException.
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

public class TypePaiementDAO implements DAO<TypePaiement> {

    /**
     * Inserts every field except TPP_NUM, which the database generates. The key is read back into
     * obj, so the returned object is the one passed in, now carrying its number. If no key comes
     * back, num keeps its previous value.
     */
    @Override
    public TypePaiement create(TypePaiement obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_TYPEPAIEMENT_TPP "
                    + " (  TPP_LIB, TPP_POS, TPP_TYPE, TPP_AVECBORDEREAU, TPP_GROUPE  ) "
                    + " VALUES (?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getPos());
            pstmt.setString(3, obj.getType());
            pstmt.setBoolean(4, obj.isAvecBordereau());
            pstmt.setBoolean(5, obj.isGroupe());

            pstmt.executeUpdate();

            //Récupération de l'id
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (java.lang.Exception e) {
            // The error is shown and swallowed; obj is still returned, and num is unchanged if the
            // insert failed.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Starts from an empty TypePaiement, so an unknown num or a failed query returns an object
     * with num 0 and a null label and type, never null.
     */
    @Override
    public TypePaiement find(int num) {
        TypePaiement typePaiement = new TypePaiement();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" SELECT TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, TPP_AVECBORDEREAU, TPP_GROUPE "
                    + " FROM T_TYPEPAIEMENT_TPP "
                    + " WHERE TPP_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet result = pstmt.executeQuery();

            if (result.next()) {
                // Uses the requested num instead of reading TPP_NUM back; the WHERE clause makes
                // the two equal.
                typePaiement = new TypePaiement(num, result.getString("TPP_LIB"), result.getInt("TPP_POS"),
                        result.getString("TPP_TYPE"), result.getBoolean("TPP_AVECBORDEREAU"), result.getBoolean("TPP_GROUPE"));
            }
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return typePaiement;
    }

    @Override
    public TypePaiement find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

     /**
      * Rewrites all five data columns of the row whose TPP_NUM equals obj's num. If no row
      * matches, nothing changes and no error is raised. obj is returned as given.
      */
     @Override
    public TypePaiement update(TypePaiement obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_TYPEPAIEMENT_TPP SET "
                    + " TPP_LIB = ?, TPP_POS = ?, TPP_TYPE = ?, TPP_AVECBORDEREAU = ?, TPP_GROUPE = ? "
                    + " WHERE TPP_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
            pstmt.setInt(2, obj.getPos());
            pstmt.setString(3, obj.getType());
            pstmt.setBoolean(4, obj.isAvecBordereau());
            pstmt.setBoolean(5, obj.isGroupe());
            pstmt.setInt(6, obj.getNum());
            pstmt.executeUpdate();
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removes the row whose TPP_NUM equals obj's number; a number with no row deletes nothing.
     */
    @Override
    public void delete(TypePaiement obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            Statement stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.executeUpdate(" DELETE FROM T_TYPEPAIEMENT_TPP "
                    + " WHERE TPP_NUM = " + obj.getNum());
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Loads every row as a full TypePaiement. There is no ORDER BY, so the order is whatever the
     * database returns.
     */
    @Override
    public List<TypePaiement> getListeObj() {
        List<TypePaiement> listDATA = new ArrayList<>();
        TypePaiement myTypePaiement = new TypePaiement();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            Statement stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet result = stmt.executeQuery(" SELECT TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, TPP_AVECBORDEREAU, TPP_GROUPE "
                    + " FROM T_TYPEPAIEMENT_TPP ");
            while (result.next()) {
                myTypePaiement = new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"),
                        result.getString("TPP_TYPE"), result.getBoolean("TPP_AVECBORDEREAU"), result.getBoolean("TPP_GROUPE"));
                listDATA.add(myTypePaiement);
            }
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Builds lightweight id/label pairs sorted by TPP_POS in ascending order; for example, rows
     * with pos 2 and 1 come back with the pos-1 row first.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            Statement stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet result = stmt.executeQuery(" SELECT TPP_NUM, TPP_LIB "
                    + " FROM T_TYPEPAIEMENT_TPP "
                    + " ORDER BY TPP_POS ASC ");
            while (result.next()) {
                int tppNum = result.getInt("TPP_NUM");
                String tppLib = result.getString("TPP_LIB");
                MyIdentifiant myIdTypePaiement = new MyIdentifiant();
                myIdTypePaiement.setTppNum(tppNum);
                // The label becomes the pair's affichage value; the number is stored through
                // setTppNum.
                myIdTypePaiement.setAffichage(tppLib);
                listDATA.add(myIdTypePaiement);
            }
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Matches TPP_TYPE with LIKE, so the argument may contain SQL wildcards. For example, "C%"
     * returns every type starting with C, while a string with no % or _ works as an exact match.
     */
    public List<TypePaiement> getListeByType(String type) {
        List<TypePaiement> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectQuery = " SELECT TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, TPP_AVECBORDEREAU, TPP_GROUPE "
                    + " FROM T_TYPEPAIEMENT_TPP "
                    + " WHERE TPP_TYPE LIKE ? ";
            PreparedStatement pstmt = connect.prepareStatement(selectQuery);
            pstmt.setString(1, type);
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                TypePaiement myTypePaiement = new TypePaiement(result.getInt("TPP_NUM"), result.getString("TPP_LIB"), result.getInt("TPP_POS"),
                        result.getString("TPP_TYPE"), result.getBoolean("TPP_AVECBORDEREAU"), result.getBoolean("TPP_GROUPE"));
                listDATA.add(myTypePaiement);
            }
        } catch (java.lang.Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Both filtered list lookups are unavailable and throw UnsupportedOperationException.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<TypePaiement> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
