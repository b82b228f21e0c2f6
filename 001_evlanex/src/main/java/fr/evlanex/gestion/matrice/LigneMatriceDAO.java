/*
 * Persists the lines of a matrice in the H2 "metier" table T_LIGNEMATRICE_LMA, where each line is
 * identified by its matrice number together with its rubrique number. Every method opens a fresh
 * ConnexionH2, runs one statement and closes the connection in a finally block, so no connection
 * is shared between calls. Failures are not thrown to the caller. They go to
 * ExceptionManager.showException, after which writes return the object as passed and reads return
 * whatever list was built so far. Both read methods run the same join with T_RUBRIQUE_RUB, and the
 * second keeps only lines still due for the call. The six interface methods without a query always
 * throw UnsupportedOperationException.
 */
package fr.evlanex.gestion.matrice;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Delete and update find a row only by the pair (matrice number, rubrique number), so that pair is
 * what identifies a LigneMatrice in the table.
 */
public class LigneMatriceDAO implements DAO<LigneMatrice> {

    /**
     * Crée une ligne de matrice à partir de la ligne de matrice
     * passée en paramètre.
     *
     */
    @Override
    public LigneMatrice create(LigneMatrice obj) {
        // A new ConnexionH2 per call, released by closeConnection in finally even when the insert
        // fails.
        ConnexionH2 connexionH2 = new ConnexionH2();
        PreparedStatement pstmt;
        try {
            Connection connect = connexionH2.getConnection("metier");
            // The column order in the INSERT list must match parameter indexes 1 to 6 set below.
            pstmt = connect.prepareStatement(
                        " INSERT INTO T_LIGNEMATRICE_LMA ( MAT_NUM,"
                                                        + " RUB_NUM,"
                                                        + " LMA_LIBAPP,"
                                                        + " LMA_VALEUR,"
                                                        + " LMA_PERMANENT,"
                                                        + " LMA_DATESUPPRESSION "
                                                        + " ) "
                                        + " VALUES (?,?,?,?,?,?) ",
                        Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, obj.getMatrice().getNum());
            pstmt.setInt(2, obj.getRubriqueProp().getNumProp());
            pstmt.setString(3, obj.getLibAppProp());
            pstmt.setBigDecimal(4, obj.getMontantProp().toBigDecimal());
            // The permanent flag is written as an integer through isPermanentPropInt, while both
            // read methods fetch it back with getBoolean.
            pstmt.setInt(5, obj.isPermanentPropInt());
            // Date.valueOf needs a non-null LocalDate, so a null deletion date throws before
            // executeUpdate. In that case no row is inserted and the error goes to
            // ExceptionManager.
            pstmt.setDate(6, Date.valueOf(obj.getDateSuppressionProp()));
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The same instance is returned whether or not the insert succeeded, so the result does
        // not tell the caller if a row was written.
        return obj;
    }

    /**
     * Supprime une ligne de matrice.
     *
     */
    @Override
    public void delete(LigneMatrice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Removes every row that has both this matrice number and this rubrique number. The
            // two ints are concatenated into the SQL text.
            connect.createStatement(
                                    ResultSet.TYPE_FORWARD_ONLY,
                                    ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(
                    " DELETE FROM T_LIGNEMATRICE_LMA "
                    + " WHERE MAT_NUM = " + obj.getMatrice().getNum()
                    + " AND RUB_NUM = " + obj.getRubriqueProp().getNumProp());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Met à jour la ligne de matrice.
     *
     */
    @Override
    public LigneMatrice update(LigneMatrice obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        PreparedStatement pstmt;
        try {
            Connection connect = connexionH2.getConnection("metier");
            // MAT_NUM and RUB_NUM are set again to the same values used in the WHERE clause
            // (parameters 7 and 8). The key pair therefore never changes, and only the label,
            // value, permanent flag and deletion date are rewritten.
            pstmt = connect.prepareStatement(
                        " UPDATE T_LIGNEMATRICE_LMA "
                        + " SET  MAT_NUM = ?, "
                                + " RUB_NUM = ?, "
                                + " LMA_LIBAPP = ?, "
                                + " LMA_VALEUR = ?, "
                                + " LMA_PERMANENT = ?, "
                                + " LMA_DATESUPPRESSION = ? "
                            + " WHERE MAT_NUM = ? "
                            + " AND RUB_NUM = ? ",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
            pstmt.setInt(1, obj.getMatrice().getNum());
            pstmt.setInt(2, obj.getRubriqueProp().getNumProp());
            pstmt.setString(3, obj.getLibAppProp());
            pstmt.setBigDecimal(4, obj.getMontantProp().toBigDecimal());
            pstmt.setInt(5, obj.isPermanentPropInt());
            pstmt.setDate(6, Date.valueOf(obj.getDateSuppressionProp()));
            pstmt.setInt(7, obj.getMatrice().getNum());
            pstmt.setInt(8, obj.getRubriqueProp().getNumProp());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // As with create, obj is returned even when no row matched the key pair or the statement
        // failed.
        return obj;
    }

    /**
     * Supprime la liste des lignes qui appartiennent à une matrice.
     *
     * @param matrice
     */
    public void deleteListeLignesBy(Matrice matrice) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            // Deletes all lines of the matrice in one statement. A matrice with no lines simply
            // affects zero rows.
            connect.createStatement(
                                    ResultSet.TYPE_FORWARD_ONLY,
                                    ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(
                    " DELETE FROM T_LIGNEMATRICE_LMA "
                    + " WHERE MAT_NUM = " + matrice.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<LigneMatrice> getListeObjBy(int idParent) {
        // Always throws. Reading by parent is served by getListeLigneMatriceBy, which takes the
        // Matrice itself rather than an int.
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }

    /**
     * Retourne la liste de toutes les lignes de matrice qui appartiennent à la
     * matrice passée en paramètre.
     *
     * @param matrice la matrice vers laquelle les lignes pointent
     * @return listeLigneMatrice liste contenant les objets
     * LignesMatrice
     */
    public List<LigneMatrice> getListeLigneMatriceBy (Matrice matrice) {

        List<LigneMatrice> listeLigneMatrice = new ArrayList<>();
        // The Matrice passed in becomes the parent of every line built below, so all returned
        // lines share that one instance.
        int numMatrice = matrice.getNum();

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // The inner join drops any line whose RUB_NUM has no row in T_RUBRIQUE_RUB, and
            // results come sorted by rubrique number.
            PreparedStatement pstmt = connect.prepareStatement(
                                    " SELECT L.*, R.RUB_LIB, R.RUB_TYPE "
                                    + " FROM T_LIGNEMATRICE_LMA L "
                                    + " JOIN T_RUBRIQUE_RUB R "
                                    + " ON L.RUB_NUM = R.RUB_NUM "
                                    + " WHERE L.MAT_NUM = ? "
                                    + " ORDER BY R.RUB_NUM ");
            pstmt.setInt(1, numMatrice);
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                // A new Rubrique is built from the joined columns for each row, so returned lines
                // never share a Rubrique object.
                Rubrique rubrique = new Rubrique(
                                result.getInt("RUB_NUM"),
                                result.getString("RUB_LIB"),
                                result.getString("RUB_TYPE"));
                String libelleAppel = result.getString("LMA_LIBAPP");
                BigDecimalCompta valeur = new BigDecimalCompta((result.getBigDecimal("LMA_VALEUR")));
                // getDate returns null for a NULL column, and toLocalDate would then throw. That
                // ends the loop, and only the lines read before that row are returned.
                LocalDate dateSuppression = result.getDate("LMA_DATESUPPRESSION").toLocalDate();
                // For the integer stored by create and update, getBoolean gives false for 0 and
                // true for any other value.
                Boolean permanent = result.getBoolean("LMA_PERMANENT");
                LigneMatrice ligneMatrice = new LigneMatrice(
                                matrice, rubrique, libelleAppel, dateSuppression,
                                permanent, valeur);
                listeLigneMatrice.add(ligneMatrice);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        // The list is empty when the matrice has no lines, or when the query fails before the
        // first row.
        return listeLigneMatrice;
    }
    
        /**
     * Retourne la liste de toutes les lignes de matrice qui appartiennent à la
     * matrice passée en paramètre et qui doivent être apellé dans le lot.
     * 
     * Cela est definit si la date de suppression n'est pas antérieure au jour
     * courant ou si la ligne est permanente.
     *
     * @param matrice la matrice vers laquelle les lignes pointent
     * @return listeLigneMatrice liste contenant les objets
     * LignesMatrice
     */
    public List<LigneMatrice> getListeLigneMatriceForAppel (Matrice matrice) {

        List<LigneMatrice> listeLigneMatrice = new ArrayList<>();
        int numMatrice = matrice.getNum();

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("metier");

            // This is the same query as getListeLigneMatriceBy, and the selection for the call is
            // done in Java below, not in SQL.
            PreparedStatement pstmt = connect.prepareStatement(
                                    " SELECT L.*, R.RUB_LIB, R.RUB_TYPE "
                                    + " FROM T_LIGNEMATRICE_LMA L "
                                    + " JOIN T_RUBRIQUE_RUB R "
                                    + " ON L.RUB_NUM = R.RUB_NUM "
                                    + " WHERE L.MAT_NUM = ? "
                                    + " ORDER BY R.RUB_NUM ");
            pstmt.setInt(1, numMatrice);
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                Rubrique rubrique = new Rubrique(
                                result.getInt("RUB_NUM"),
                                result.getString("RUB_LIB"),
                                result.getString("RUB_TYPE"));
                String libelleAppel = result.getString("LMA_LIBAPP");
                BigDecimalCompta valeur = new BigDecimalCompta((result.getBigDecimal("LMA_VALEUR")));
                LocalDate dateSuppression = result.getDate("LMA_DATESUPPRESSION").toLocalDate();
                Boolean permanent = result.getBoolean("LMA_PERMANENT");
                LigneMatrice ligneMatrice = new LigneMatrice(
                                matrice, rubrique, libelleAppel, dateSuppression,
                                permanent, valeur);
                // A line is kept if it is permanent, or if its deletion date is today or later. A
                // non-permanent line dated today is kept, while one dated yesterday is dropped.
                if (ligneMatrice.isPermanentProp() 
                        || !ligneMatrice.getDateSuppressionProp().isBefore(LocalDate.now())) {
                    listeLigneMatrice.add(ligneMatrice);
                }
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listeLigneMatrice;
    }

    /**
     * Always throws UnsupportedOperationException. That runtime exception reaches the caller
     * directly instead of going through ExceptionManager.
     */
    @Override
    public List<LigneMatrice> getListeObj() {
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }

    /**
     * Always throws, because no lookup by a single number is implemented here.
     */
    @Override
    public LigneMatrice find(int num) {
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }

    /**
     * Always throws, because no lookup by code is implemented here.
     */
    @Override
    public LigneMatrice find(String code) {
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }

    /**
     * Always throws, because no MyIdentifiant listing is built for matrice lines.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }

    /**
     * Always throws, like getListeObjBy.
     */
    @Override
    public List<MyIdentifiant> getListeBy(int idParent) {
        throw new UnsupportedOperationException(
                                "Fonction non disponible pour le moment.");
    }
}
