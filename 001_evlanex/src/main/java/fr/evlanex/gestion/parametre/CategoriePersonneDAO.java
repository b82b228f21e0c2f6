/*
 * Stores person categories in T_CATEGORIEPERSONNE_CTP of the "metier" H2 database behind the DAO
 * interface. Each working method opens its own ConnexionH2, runs one prepared statement with bound
 * parameters and closes the connection in finally. Errors are shown through
 * ExceptionManager.showException and are not rethrown, so callers always receive a value: the
 * input object, a default category, or a possibly partial list. Two list forms exist over the same
 * query: getListe gives MyIdentifiant entries for combo boxes, and getListeObj gives full
 * CategoriePersonne objects.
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

public class CategoriePersonneDAO implements DAO<CategoriePersonne> {

    /**
     * Inserts only the label and lets the database assign CTP_NUM. The first generated-key column
     * is written into obj; if no key row is returned, or the insert throws, the number in obj is
     * left as it was.
     */
    @Override
    public CategoriePersonne create(CategoriePersonne obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;
        ResultSet result;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String insertSQL = " INSERT INTO T_CATEGORIEPERSONNE_CTP ( "
                    + " CTP_LIB "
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
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * When no row matches, or the query fails, the caller gets the object from the no-argument
     * constructor rather than null. For example, find(9) on a table without row 9 returns that
     * default object.
     */
    @Override
    public CategoriePersonne find(int num) {

        CategoriePersonne ctp = new CategoriePersonne();
        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;
        ResultSet rs;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = " SELECT * "
                    + " FROM T_CATEGORIEPERSONNE_CTP "
                    + " WHERE CTP_NUM = ? ";

            pstmt = connect.prepareStatement(
                    selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setInt(1, num);

            rs = pstmt.executeQuery();

            if (rs.next()) {
                // The number argument is reused because the WHERE clause already makes it equal to
                // CTP_NUM; only the label is read from the row.
                ctp = new CategoriePersonne(num, rs.getString("CTP_LIB"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return ctp;
        } finally {
            // The finally block also runs after the return in the catch, so the connection is
            // closed on every path.
            connexionH2.closeConnection();
        }

        return ctp;
    }

    @Override
    public CategoriePersonne find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Overwrites the label of the row numbered obj.getNum(). The affected-row count is not
     * checked, so an unknown number updates nothing, and obj is returned unchanged either way.
     */
    @Override
    public CategoriePersonne update(CategoriePersonne obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String updateSQL = " UPDATE T_CATEGORIEPERSONNE_CTP "
                    + " SET CTP_LIB = ? "
                    + " WHERE CTP_NUM = ? ";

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
     * Removes the row with obj's number. No search for rows that still refer to this category is
     * made here.
     */
    @Override
    public void delete(CategoriePersonne obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String updateSQL = " DELETE FROM T_CATEGORIEPERSONNE_CTP "
                    + " WHERE CTP_NUM = ? ";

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
     * Produces one MyIdentifiant per row, with the number in the ctpNum slot and the label as
     * display text. With no ORDER BY, the order is the database's. An empty table yields an empty
     * list, and an error partway yields the entries read so far.
     */
    @Override
    public List<MyIdentifiant> getListe() {

        List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        PreparedStatement pstmt;
        ResultSet rs;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = " SELECT CTP_NUM, CTP_LIB "
                    + " FROM T_CATEGORIEPERSONNE_CTP ";

            pstmt = connect.prepareStatement(
                    selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            rs = pstmt.executeQuery();

            while (rs.next()) {

                int ctpNum = rs.getInt("CTP_NUM");
                String ctpLib = rs.getString("CTP_LIB");

                MyIdentifiant myIdCategorieFournisseur = new MyIdentifiant();

                myIdCategorieFournisseur.setCtpNum(ctpNum);
                myIdCategorieFournisseur.setAffichage(ctpLib);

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

    /**
     * Runs the same query as getListe but builds complete CategoriePersonne objects from number
     * and label, for callers that need the objects themselves. On failure, the objects built
     * before the error are returned.
     */
    @Override
    public List<CategoriePersonne> getListeObj() {

        List<CategoriePersonne> listDATA = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        PreparedStatement pstmt;
        ResultSet rs;

        try {
            Connection connect = connexionH2.getConnection("metier");
            String selectSQL = " SELECT CTP_NUM, CTP_LIB "
                    + " FROM T_CATEGORIEPERSONNE_CTP ";

            pstmt = connect.prepareStatement(
                    selectSQL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            rs = pstmt.executeQuery();

            while (rs.next()) {

                CategoriePersonne myCategoriePersonne = new CategoriePersonne(rs.getInt("CTP_NUM"), rs.getString("CTP_LIB"));

                listDATA.add(myCategoriePersonne);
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
    public List<CategoriePersonne> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
