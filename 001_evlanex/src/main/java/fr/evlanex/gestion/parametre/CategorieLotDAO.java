/*
 * Stores lot categories in T_CATEGORIELOT_CTL of the "metier" H2 database behind the DAO
 * interface, using the same per-call pattern: open a ConnexionH2, run one statement, close it in
 * finally. Insert and update bind parameters through prepared statements, while find, delete and
 * getListe use plain Statement text with the integer number appended. Failures go to
 * ExceptionManager.showException, and the method returns its current value instead of throwing.
 * getListe feeds combo boxes with MyIdentifiant entries that carry the number in the ctlNum slot.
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

public class CategorieLotDAO implements DAO<CategorieLot> {

    /**
     * Only CTL_LIB is inserted. The generated CTL_NUM is copied into obj when a key row is
     * returned; otherwise obj keeps its previous number.
     */
    @Override
    public CategorieLot create(CategorieLot obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        PreparedStatement pstmt;
        ResultSet result;

        try {
            Connection connect = connexionH2.getConnection("metier");

            pstmt = connect.prepareStatement(
                    " INSERT INTO T_CATEGORIELOT_CTL ( "
                    + " CTL_LIB "
                    + " ) "
                    + " VALUES (?) ",
                    Statement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getLib());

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
     * Returns a default CategorieLot, never null, when no row has this number or the query fails.
     */
    @Override
    public CategorieLot find(int num) {

        CategorieLot categorieLot = new CategorieLot();
        ConnexionH2 connexionH2 = new ConnexionH2();

        Connection connect;
        Statement stmt;
        ResultSet result;

        try {
            connect = connexionH2.getConnection("metier");
            stmt = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            // num is an int appended to the text, so find(5) runs SELECT CTL_NUM, CTL_LIB FROM
            // T_CATEGORIELOT_CTL WHERE CTL_NUM = 5.
            result = stmt.executeQuery(" SELECT CTL_NUM, CTL_LIB "
                    + " FROM T_CATEGORIELOT_CTL "
                    + " WHERE CTL_NUM = " + num);

            if (result.next()) {
                // The number argument is reused for the new object, and only the label is read
                // from the row.
                categorieLot = new CategorieLot(num, result.getString("CTL_LIB"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return categorieLot;
        } finally {
            // Runs after either return, so each call closes the connection it opened.
            connexionH2.closeConnection();
        }

        return categorieLot;
    }

    @Override
    public CategorieLot find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Matches on obj.getNum(). A number with no row updates zero rows with no message, and obj is
     * returned unchanged in every case.
     */
    @Override
    public CategorieLot update(CategorieLot obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        Connection connect;
        PreparedStatement pstmt;

        try {
            connect = connexionH2.getConnection("metier");
            pstmt = connect.prepareStatement(" UPDATE T_CATEGORIELOT_CTL "
                    + " SET CTL_LIB = ? "
                    + " WHERE CTL_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getLib());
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

    @Override
    public void delete(CategorieLot obj) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        Connection connect;
        Statement stmt;

        try {
            connect = connexionH2.getConnection("metier");
            stmt = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            // For a category numbered 12 this becomes DELETE FROM T_CATEGORIELOT_CTL WHERE CTL_NUM
            // = 12. No check for rows that refer to it is made here.
            stmt.executeUpdate(" DELETE FROM T_CATEGORIELOT_CTL "
                    + " WHERE CTL_NUM = " + obj.getNum());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Reads every row into MyIdentifiant entries that hold the number and the label for display,
     * in the database's order because there is no ORDER BY. If a row fails partway, the entries
     * already added are returned.
     */
    @Override
    public List<MyIdentifiant> getListe() {

        List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        Connection connect;
        Statement stmt;
        ResultSet result;

        try {
            connect = connexionH2.getConnection("metier");
            stmt = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            result = stmt.executeQuery(" SELECT CTL_NUM, CTL_LIB "
                    + " FROM T_CATEGORIELOT_CTL ");

            while (result.next()) {
                int ctlNum = result.getInt("CTL_NUM");
                String ctlLib = result.getString("CTL_LIB");

                MyIdentifiant myIdCategorieLot = new MyIdentifiant();
                myIdCategorieLot.setCtlNum(ctlNum);
                myIdCategorieLot.setAffichage(ctlLib);

                listDATA.add(myIdCategorieLot);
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
    public List<CategorieLot> getListeObj() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<CategorieLot> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
