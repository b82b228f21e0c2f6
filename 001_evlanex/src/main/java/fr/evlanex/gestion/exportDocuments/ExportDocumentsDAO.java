/*
 * Writes export records to the H2 table T_EXPORTDOCUMENTS_DEX in the business database, checks
 * whether a record with a given number and type exists, and dumps that table to an SQL script.
 * Each database method opens its own ConnexionH2, runs one prepared statement and reports any
 * exception through ExceptionManager. Each one then closes the connection in a finally block, so
 * calls share no connection or state and need no set order.
 */
package fr.evlanex.gestion.exportDocuments;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * DAO ExportDocumentsDAO
 */
public class ExportDocumentsDAO implements DAO<ExportDocuments> {

    @Override
    public ExportDocuments find(String code) {
        return null;
    }

    @Override
    public ExportDocuments find(int num) {
        return null;
    }

    @Override
    public ExportDocuments create(ExportDocuments obj) {
        // Création de l'objet de connexion
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            // Initialisation de la connexion avec la base Métier
            Connection connect = connexionH2.getConnection("metier");

            // RETURN_GENERATED_KEYS lets the key that the database assigns be read back after the
            // insert through getGeneratedKeys.
            PreparedStatement pstmt
                    = connect.prepareStatement(
                            " INSERT INTO T_EXPORTDOCUMENTS_DEX ("
                            + "  DEX_NUM, DEX_ANNEE, DEX_MOIS"
                            + ", DEX_TITRE, DEX_TYPE, DEX_VISIBLE"
                            + ", PER_NUM "
                            + " ) "
                            + " VALUES (?,?,?,?,?,?,?) ",
                            Statement.RETURN_GENERATED_KEYS);

            // Parameters follow the order of the column list: index 1 is DEX_NUM, bound from the
            // object's current number, index 6 is DEX_VISIBLE and index 7 is PER_NUM.
            pstmt.setInt(1, obj.getNum());
            pstmt.setString(2, obj.getAnnee());
            pstmt.setString(3, obj.getMois());
            pstmt.setString(4, obj.getTitre());
            pstmt.setString(5, obj.getType());
            pstmt.setBoolean(6, obj.isVisible());
            pstmt.setInt(7, obj.getPerNum());

            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            // If a generated key comes back, it replaces the number on the object that was passed
            // in, so the caller sees the stored key. With no key row, the number set before the
            // call is kept.
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception ex) {
            // Errors are only shown here and never rethrown. Null is returned instead of the
            // object, so callers can tell a failed insert from a successful one.
            ExceptionManager.showException(ex);
            obj = null;
        } finally {
            // This runs after success and after failure, so the connection is closed even when the
            // insert throws.
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Counts the rows with the same number and type. For example, number 5 and type "PDF" with one
     * matching row gives a count of 1 and returns true. Any error is shown and leaves the result
     * false, so false does not prove that no such row exists.
     */
    public boolean existeDocument(ExportDocuments exportDocuments) {
        // Création de l'objet de connexion
        ConnexionH2 connexionH2 = new ConnexionH2();
        boolean bool = false;
        try {
            // Initialisation de la connexion avec la base Métier
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT COUNT(*) AS Existe "
                    + " FROM T_EXPORTDOCUMENTS_DEX "
                    + " WHERE DEX_NUM = ? "
                    + " AND DEX_TYPE = ? "
            );
            pstmt.setInt(1, exportDocuments.getNum());
            pstmt.setString(2, exportDocuments.getType());

            ResultSet rs = pstmt.executeQuery();
            // COUNT(*) yields exactly one row, and this check only guards reading it.
            if (rs.next()) {
                if (rs.getInt("Existe") > 0) {
                    bool = true;
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return bool;
    }

    /**
     * Uses H2's SCRIPT command to write the table's definition and rows as SQL statements to a
     * fixed file path. Nothing is returned, and failures are only shown.
     */
    public void fileExport() {
        // Création de l'objet de connexion
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            // Initialisation de la connexion avec la base Métier
            Connection connect = connexionH2.getConnection("Metier");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SCRIPT TO 'C:\\TEMP\\FileName.sql' TABLE T_EXPORTDOCUMENTS_DEX "
            );

            // SCRIPT produces a result set, so it is run with executeQuery rather than
            // executeUpdate.
            pstmt.executeQuery();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public ExportDocuments update(ExportDocuments obj) {
        return null;
    }

    @Override
    public void delete(ExportDocuments obj) {

    }

    @Override
    public List<MyIdentifiant> getListe() {
        return null;
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        return null;
    }

    @Override
    public List<ExportDocuments> getListeObj() {
        return null;
    }

    @Override
    public List<ExportDocuments> getListeObjBy(int num) {
        return null;
    }
}
