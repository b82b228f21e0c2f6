/*
 * Stores supplier categories in the T_CATEGORIEFOURNISSEUR_CFO table of the "metier" H2 database,
 * behind the shared DAO interface. Each working operation opens its own ConnexionH2, runs one
 * prepared statement and closes the connection in a finally block, so no connection is kept
 * between calls. Errors go to ExceptionManager.showException instead of being thrown, and the
 * method then returns what it already holds: the input object, a default-constructed category, or
 * the list built so far. getListe turns rows into MyIdentifiant entries for combo boxes, keyed by
 * category number and showing the label.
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

public class CategorieFournisseurDAO implements DAO<CategorieFournisseur> {

    /**
     * Only the label is inserted, and the database generates the number. The first generated-key
     * column is copied into obj, so the caller learns the new number from the returned object. If
     * no key row comes back, or the insert fails, obj keeps the number it had before.
     */
    @Override
    public CategorieFournisseur create(CategorieFournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;
        ResultSet result;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String insertSQL = " INSERT INTO T_CATEGORIEFOURNISSEUR_CFO ( "
                    + " CFO_LIB "
                    + " ) "
                    + " VALUES (?) ";

            pstmt = connect.prepareStatement(insertSQL, Statement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getLibelle());

            pstmt.executeUpdate();

            result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            // The finally block also runs after the early return in the catch, so the connection
            // is closed on both the success path and the error path.
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Looks up one category by number. When no row matches, or the query fails, the result is the
     * object from the no-argument constructor rather than null. For example, find(42) with no row
     * 42 returns that empty object.
     */
    @Override
    public CategorieFournisseur find(int num) {

        CategorieFournisseur ctf = new CategorieFournisseur();
        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;
        ResultSet rs;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = " SELECT * "
                    + " FROM T_CATEGORIEFOURNISSEUR_CFO "
                    + " WHERE CFO_NUM = ? ";

            pstmt = connect.prepareStatement(
                    selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setInt(1, num);

            rs = pstmt.executeQuery();

            if (rs.next()) {
                // The number argument is reused instead of reading CFO_NUM, because the WHERE
                // clause makes the two equal.
                ctf = new CategorieFournisseur(num, rs.getString("CFO_LIB"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return ctf;
        } finally {
            connexionH2.closeConnection();
        }

        return ctf;
    }

    @Override
    public CategorieFournisseur find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Rewrites the label of the row whose number is obj.getNum(). The row count from executeUpdate
     * is ignored, so a number with no row changes nothing, and obj is still returned as it is.
     */
    @Override
    public CategorieFournisseur update(CategorieFournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String updateSQL = " UPDATE T_CATEGORIEFOURNISSEUR_CFO "
                    + " SET CFO_LIB = ? "
                    + " WHERE CFO_NUM = ? ";

            pstmt = connect.prepareStatement(
                    updateSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getLibelle());
            pstmt.setInt(2, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return obj;
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Deletes by number only and does not check whether other rows refer to the category. The
     * controller calls DAOModule.isLinked before it gets here.
     */
    @Override
    public void delete(CategorieFournisseur obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String updateSQL = " DELETE FROM T_CATEGORIEFOURNISSEUR_CFO "
                    + " WHERE CFO_NUM = ? ";

            pstmt = connect.prepareStatement(
                    updateSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setInt(1, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Builds one MyIdentifiant per row, with the number in the cfoNum slot and the label as
     * display text. There is no ORDER BY, so entries come in the database's own order. An empty
     * table gives an empty list, and a failure partway returns only the entries read before it.
     */
    @Override
    public List<MyIdentifiant> getListe() {

        List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        PreparedStatement pstmt;
        ResultSet rs;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = " SELECT CFO_NUM, CFO_LIB "
                    + " FROM T_CATEGORIEFOURNISSEUR_CFO ";

            pstmt = connect.prepareStatement(
                    selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            rs = pstmt.executeQuery();

            while (rs.next()) {

                int cfoNum = rs.getInt("CFO_NUM");
                String cfoLib = rs.getString("CFO_LIB");

                MyIdentifiant myIdCategorieFournisseur = new MyIdentifiant();

                myIdCategorieFournisseur.setCfoNum(cfoNum);
                myIdCategorieFournisseur.setAffichage(cfoLib);

                listDATA.add(myIdCategorieFournisseur);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return listDATA;
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<CategorieFournisseur> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<CategorieFournisseur> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
