/*
 * Reads and writes the chart-of-accounts table T_PLANCOMPTABLE_PCO over JDBC. It maps rows either
 * to PlanComptable objects or to MyIdentifiant display entries, and it also manages account links
 * in T_LIAISONCOMPTE_LCT and checks usage against T_LIGNEECRITURE_LEC. Each method builds its own
 * ConnexionH2, asks it for the "Compta" connection, runs one or two statements and calls
 * closeConnection in a finally block, so no state is shared between calls. Failures are caught and
 * handed to ExceptionManager.showException instead of being thrown. The caller then gets null, an
 * empty or partly filled list, or the argument object back. Reads filter on the type codes 'A',
 * 'C' and 'G' and, in many cases, on PCO_ACTIF = TRUE.
 */
package fr.evlanex.gestion.planComptable;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields: every call creates its own ConnexionH2, so one instance can serve any number of
 * callers without carrying anything from one call to the next.
 */
public class PlanComptableDAO implements DAO<PlanComptable> {

    /**
     * Finds the entry tied to a person through PER_NUM and attaches the given Personne object
     * itself rather than a new one built from the column. There is no ORDER BY, so if several rows
     * share the PER_NUM, only the first one the database returns is mapped. The method returns
     * null when no row matches or when any step fails.
     */
    public PlanComptable find(Personne obj) {
        PlanComptable planComptable = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE,  "
                    + " PCO_TYPE, PCO_LIB, PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PER_NUM = ? "
            );
            // A null obj throws NullPointerException here, inside the try, so the error is shown
            // and null is returned without running the query.
            pstmt.setInt(1, obj.getNum());
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                planComptable = new PlanComptable();
                planComptable.setNumPlanComptable(rs.getInt("PCO_NUM"));
                planComptable.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
                planComptable.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                planComptable.setType(rs.getString("PCO_TYPE"));
                planComptable.setLib(rs.getString("PCO_LIB"));
                // The flag is read back with getBoolean, while create and update write the same
                // column as an int through isLocObligatoireInt.
                planComptable.setLocObligatoire(rs.getBoolean("PCO_LOCOBLIGATOIRE"));
                planComptable.setLaPersonne(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return planComptable;
    }

    /**
     * Returns the active accounts whose general number, cast to INT, lies between the two bounds,
     * both ends included. For example, bounds "401" and "411" keep 401 through 411 but not "4010",
     * which is 4010 as a number, although a string comparison would keep it.
     */
    public List<PlanComptable> getListeBetween(PlanComptable pcoDebut, PlanComptable pcoFin) {
        List<PlanComptable> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE CAST(PCO_NUMCOMPTEGENERAL AS INT) >= ? "
                    + " AND CAST(PCO_NUMCOMPTEGENERAL AS INT) <= ? "
                    + " AND PCO_ACTIF = TRUE  "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL "
            );
            // Both bounds must parse as int: a null or non-numeric general number throws
            // NumberFormatException before the query runs, and the list comes back empty after the
            // error is shown.
            pstmt.setInt(1, Integer.parseInt(pcoDebut.getNumCompteGeneral()));
            pstmt.setInt(2, Integer.parseInt(pcoFin.getNumCompteGeneral()));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // Uses the six-argument constructor, so PER_NUM is selected but not copied into
                // the object.
                PlanComptable planComptable = new PlanComptable(
                        rs.getInt("PCO_NUM"),
                        rs.getString("PCO_NUMCOMPTEGENERAL"),
                        rs.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        rs.getString("PCO_TYPE"),
                        rs.getString("PCO_LIB"),
                        rs.getBoolean("PCO_LOCOBLIGATOIRE"));

                liste.add(planComptable);
            }

            connect.close();

        } catch (Exception e) {
            e.printStackTrace();
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Builds display identifiers for a type filter. "ALL" keeps every active row, "A", "C" or "G"
     * keeps active rows of that one type, and "!X" keeps active rows of the other two types: "!C",
     * for example, keeps types A and G.
     */
    public List<MyIdentifiant> getListe(String param) {
        List<MyIdentifiant> listDATA = new ArrayList<>();

        String condition = "";
        // A null param throws NullPointerException from the switch, outside the try, so it reaches
        // the caller. Any unlisted value leaves condition empty, so the query returns every row,
        // whether active or not.
        switch (param) {
            case "ALL":
                condition = " WHERE PCO_ACTIF = TRUE ";
                break;
            case "A":
                condition = " WHERE PCO_TYPE = 'A' AND PCO_ACTIF = TRUE ";
                break;
            case "C":
                condition = " WHERE PCO_TYPE = 'C' AND PCO_ACTIF = TRUE ";
                break;
            case "G":
                condition = " WHERE PCO_TYPE = 'G' AND PCO_ACTIF = TRUE ";
                break;
            case "!A":
                condition = " WHERE (PCO_TYPE = 'C' OR PCO_TYPE = 'G') AND PCO_ACTIF = TRUE ";
                break;
            case "!C":
                condition = " WHERE (PCO_TYPE = 'A' OR PCO_TYPE = 'G') AND PCO_ACTIF = TRUE ";
                break;
            case "!G":
                condition = " WHERE (PCO_TYPE = 'A' OR PCO_TYPE = 'C') AND PCO_ACTIF = TRUE ";
                break;
        }


        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            // Only the fixed condition strings chosen above are spliced into the SQL, so no caller
            // text enters the statement.
            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_LIB "
                            + " FROM T_PLANCOMPTABLE_PCO " + condition
                            + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB ");

            // Rows come in general-number order, then by label, and each becomes one entry, so the
            // list order is the display order.
            while (result.next()) {
                String numCompteGeneral = result.getString("PCO_NUMCOMPTEGENERAL");
                String libelleCompte = result.getString("PCO_LIB");

                MyIdentifiant scId = new MyIdentifiant();
                scId.setNumCompteGeneral(numCompteGeneral);
                // The display text joins the general number and the label: "512" with label
                // "Banque" gives "512 - Banque". The auxiliary number is not read here.
                scId.setAffichage(numCompteGeneral + " - " + libelleCompte);
                // The PCO_NUM primary key is stored in comNum, and callers use it to find the full
                // record again through find(int).
                scId.setComNum(result.getInt("PCO_NUM"));

                listDATA.add(scId);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Sets every row whose PCO_ACTIF is FALSE back to TRUE, in a single statement with no
     * parameter. Running it again changes nothing more. Rows whose PCO_ACTIF is NULL do not match
     * the WHERE clause and stay as they are.
     */
    public void switchPlanComptableHuissier() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_PLANCOMPTABLE_PCO SET  "
                    + " PCO_ACTIF = TRUE  "
                    + " WHERE PCO_ACTIF = FALSE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The update count is ignored, so the caller cannot tell how many accounts were
            // switched on.
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * The interface's default list is getListe("!A"): only active accounts of types C and G.
     */
    @Override
    public List<MyIdentifiant> getListe() {
        return getListe("!A");
    }

    /**
     * Inserts a new account and stores the key the database generated into obj's numPlanComptable,
     * then returns the same obj. PCO_ACTIF is always written as true whatever obj.getActif()
     * holds.
     */
    @Override
    public PlanComptable create(PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " INSERT INTO T_PLANCOMPTABLE_PCO (  "
                    + " PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB, PCO_LOCOBLIGATOIRE,  "
                    + " PCO_ACTIF, PER_NUM  "
                    + " )  VALUES (?,?,?,?,?,?,?) ",
                    Statement.RETURN_GENERATED_KEYS);
            // All seven parameters are bound before executeUpdate, so a null getLaPersonne() fails
            // at parameter 7 and nothing is inserted. The error is shown and obj comes back with
            // its old number.
            pstmt.setString(1, obj.getNumCompteGeneral());
            pstmt.setString(2, obj.getNumCompteAuxiliaire());
            pstmt.setString(3, obj.getType());
            pstmt.setString(4, obj.getLib());
            pstmt.setInt(5, obj.isLocObligatoireInt());
            pstmt.setBoolean(6, true);
            pstmt.setInt(7, obj.getLaPersonne().getNum());
            pstmt.executeUpdate();

            // If the driver returns no generated key, numPlanComptable keeps whatever value obj
            // already had.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNumPlanComptable(result.getInt(1));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Looks up one account by its general and auxiliary numbers together. It returns null when
     * nothing matches, and if several rows match only the first is mapped.
     */
    public PlanComptable find(String numCompteGeneral, String numCompteAuxiliaire) {
        PlanComptable planComptable = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PCO_NUMCOMPTEAUXILIAIRE = ? "
                    + " AND PCO_NUMCOMPTEGENERAL = ? "
            );

            // The binding order follows the SQL, auxiliary first and general second, which is the
            // reverse of the method's parameter order. A null argument compares as SQL NULL and
            // matches no row, so the result is null.
            pstmt.setString(1, numCompteAuxiliaire);
            pstmt.setString(2, numCompteGeneral);
            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                planComptable = new PlanComptable(
                        rs.getInt("PCO_NUM"),
                        rs.getString("PCO_NUMCOMPTEGENERAL"),
                        rs.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        rs.getString("PCO_TYPE"),
                        rs.getString("PCO_LIB"),
                        rs.getBoolean("PCO_LOCOBLIGATOIRE"));

                // The attached Personne carries only its number, copied from PER_NUM, and no other
                // person data.
                Personne p = new Personne();
                p.setNum(rs.getInt("PER_NUM"));
                planComptable.setLaPersonne(p);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return planComptable;
    }

    /**
     * Always throws UnsupportedOperationException, so a lookup by code must go through
     * find(String, String) or find(int).
     */
    @Override
    public PlanComptable find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Loads one account by its primary key and returns null when no row has that PCO_NUM or when
     * the query fails.
     */
    @Override
    public PlanComptable find(int num) {
        PlanComptable planComptable = null;
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            // num is an int, so concatenating it puts only a decimal number, possibly negative,
            // into the SQL text.
            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB,  "
                            + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                            + " FROM T_PLANCOMPTABLE_PCO  "
                            + " WHERE PCO_NUM = " + num
                    );

            if (result.next()) {
                planComptable = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));

                // As in find(String, String), the Personne here holds only PER_NUM.
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                planComptable.setLaPersonne(p);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return planComptable;
    }

    /**
     * Overwrites every editable column of the row whose PCO_NUM equals obj.getNumPlanComptable(),
     * including PCO_ACTIF, which is taken from obj.getActif(). If no row has that key, the
     * statement changes nothing and no error is raised.
     */
    @Override
    public PlanComptable update(PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_PLANCOMPTABLE_PCO SET  "
                    + " PCO_TYPE = ?, PCO_LIB = ?, PCO_LOCOBLIGATOIRE = ?, PER_NUM = ?, PCO_NUMCOMPTEGENERAL = ?,  "
                    + " PCO_NUMCOMPTEAUXILIAIRE = ?, PCO_ACTIF = ?  "
                    + " WHERE PCO_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, obj.getType());
            pstmt.setString(2, obj.getLib());
            pstmt.setInt(3, obj.isLocObligatoireInt());
            // obj.getLaPersonne() must be non-null; otherwise the exception is shown and the row
            // stays unchanged.
            pstmt.setInt(4, obj.getLaPersonne().getNum());
            pstmt.setString(5, obj.getNumCompteGeneral());
            pstmt.setString(6, obj.getNumCompteAuxiliaire());
            pstmt.setBoolean(7, obj.getActif());
            pstmt.setInt(8, obj.getNumPlanComptable());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removes the row whose PCO_NUM matches obj. A number that matches no row deletes nothing and
     * raises no error. Link rows in T_LIAISONCOMPTE_LCT are not touched by this method.
     */
    @Override
    public void delete(PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeUpdate(
                            " DELETE FROM T_PLANCOMPTABLE_PCO " + " WHERE PCO_NUM = " + obj.getNumPlanComptable());

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Always throws UnsupportedOperationException; lists filtered by a general number go through
     * getListeBy(String).
     */
    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Works like getListe(String) but returns full PlanComptable objects and also reads the
     * auxiliary number, type and mandatory flag.
     */
    public List<PlanComptable> getListeObj(String param) {
        List<PlanComptable> listDATA = new ArrayList<>();

        String condition;
        // Here "ALL" and any unlisted value fall to default, which keeps only active rows; in
        // getListe they behave differently. A null param still throws NullPointerException before
        // the try.
        switch (param) {
            case "A":
                condition = " WHERE PCO_TYPE = 'A' AND PCO_ACTIF = TRUE ";
                break;
            case "C":
                condition = " WHERE PCO_TYPE = 'C' AND PCO_ACTIF = TRUE ";
                break;
            case "G":
                condition = " WHERE PCO_TYPE = 'G' AND PCO_ACTIF = TRUE ";
                break;
            case "!A":
                condition = " WHERE (PCO_TYPE = 'C' OR PCO_TYPE = 'G') AND PCO_ACTIF = TRUE ";
                break;
            case "!C":
                condition = " WHERE (PCO_TYPE = 'A' OR PCO_TYPE = 'G') AND PCO_ACTIF = TRUE ";
                break;
            case "!G":
                condition = " WHERE (PCO_TYPE = 'A' OR PCO_TYPE = 'C') AND PCO_ACTIF = TRUE ";
                break;
            default:
                condition = " WHERE PCO_ACTIF = TRUE ";
                break;
        }

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB,  "
                            + " PCO_LOCOBLIGATOIRE "
                            + " FROM T_PLANCOMPTABLE_PCO " + condition
                            + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB ");

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                // The display text is "general - label", the same form getListe uses.
                obj.setAffichage(obj.getNumCompteGeneral() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Links an account to list id by adding the pair (id, PCO_NUM) to T_LIAISONCOMPTE_LCT, but
     * only when that pair is not already present. A second call with the same pair therefore
     * inserts nothing and returns obj unchanged.
     */
    public PlanComptable addListeCompte(int id, PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            // The COUNT query always returns exactly one row, so rs.next() is true and the insert
            // depends only on Existe being 0.
            PreparedStatement pstmtTest = connect.prepareStatement(
                    " SELECT COUNT(*) as Existe  "
                    + " FROM T_LIAISONCOMPTE_LCT  "
                    + " WHERE LCT_NUM = ? "
                    + " AND PCO_NUM = ? ");
            pstmtTest.setInt(1, id);
            pstmtTest.setInt(2, obj.getNumPlanComptable());
            ResultSet rs = pstmtTest.executeQuery();

            // Si aucun résultat, on peut ajouter
            if (rs.next() && rs.getInt("Existe") == 0) {

                // The insert runs on the same connection as the check and before closeConnection
                // in finally.
                PreparedStatement pstmt = connect.prepareStatement(
                        " INSERT INTO T_LIAISONCOMPTE_LCT (  "
                        + " LCT_NUM, PCO_NUM  "
                        + " )  VALUES (?,?) ",
                        Statement.RETURN_GENERATED_KEYS);
                pstmt.setInt(1, id);
                pstmt.setInt(2, obj.getNumPlanComptable());
                pstmt.executeUpdate();

                ResultSet result = pstmt.getGeneratedKeys();
                if (result.next()) {
                    obj.setNumPlanComptable(result.getInt(1));
                }
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Removes the link between list id and obj's account. Deleting a pair that does not exist
     * affects no row and is silent. obj is returned as it was passed.
     */
    public PlanComptable deleteListeCompte(int id, PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " DELETE FROM T_LIAISONCOMPTE_LCT  "
                    + " WHERE LCT_NUM = ? "
                    + " AND PCO_NUM = ? ",
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, id);
            pstmt.setInt(2, obj.getNumPlanComptable());
            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Returns the accounts linked to list id through T_LIAISONCOMPTE_LCT. For ids 1 to 4, only
     * active accounts linked under that LCT_NUM are kept: id 2, for example, gives the active
     * accounts linked under LCT_NUM 2.
     */
    public List<PlanComptable> getListeCompte(int id) {
        List<PlanComptable> listDATA = new ArrayList<>();

        String condition = "";
        // Any other id leaves condition empty. The join then returns every linked account from
        // every list, active or not, and an account linked under two lists appears twice.
        switch (id) {
            case 1:
                condition = " WHERE LCT_NUM = 1 AND PCO_ACTIF = TRUE ";
                break;
            case 2:
                condition = " WHERE LCT_NUM = 2 AND PCO_ACTIF = TRUE ";
                break;
            case 3:
                condition = " WHERE LCT_NUM = 3 AND PCO_ACTIF = TRUE ";
                break;
            case 4:
                condition = " WHERE LCT_NUM = 4 AND PCO_ACTIF = TRUE ";
                break;
        }

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB,  "
                            + " PCO_LOCOBLIGATOIRE "
                            + " FROM T_LIAISONCOMPTE_LCT LCT "
                            + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LCT.PCO_NUM "
                            + condition
                            + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB ");

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                obj.setAffichage(obj.getNumCompteGeneral() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Lists every row under one general number except centralising rows of type 'C', active or
     * not. Each entry is labelled "auxiliary - label". The query and mapping are the same as in
     * getListeObjByWithoutCentral.
     */
    public List<PlanComptable> getListeObjBy(String numCompteGeneral) {
        List<PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? AND PCO_TYPE != 'C'  "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_NUMCOMPTEAUXILIAIRE ");
            pstmt.setString(1, numCompteGeneral);
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                obj.setAffichage(obj.getNumCompteAuxiliaire() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Lists accounts whose general number matches the LIKE pattern in classe, and keeps only
     * active ones when actif is true. The caller must supply any wildcard: "6%" matches every
     * general number starting with 6, while "6" alone matches only the exact value "6".
     */
    public List<PlanComptable> getListeObjByClasse(String classe, Boolean actif) {
        List<PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            String sql = " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM, PCO_ACTIF  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PCO_NUMCOMPTEGENERAL LIKE ? ";

            // actif is a Boolean and is unboxed here, so null throws NullPointerException, which
            // is caught and shown, and an empty list is returned.
            if (actif) {
                sql += " AND PCO_ACTIF = TRUE ";
            }

            sql += " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_NUMCOMPTEAUXILIAIRE ";

            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setString(1, classe);
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                // Unlike most readers, this one selects PCO_ACTIF and copies it to the object, so
                // callers can tell active and inactive rows apart when actif is false.
                obj.setActif(result.getBoolean("PCO_ACTIF"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                obj.setAffichage(obj.getNumCompteAuxiliaire() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Returns, for one class pattern, the active accounts that are not auxiliary, together with
     * centralising accounts that have entries.
     */
    public List<PlanComptable> getListeObjByClasseWithoutAux(String classe) {
        List<PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            // Comptes actifs non auxiliaires de la classe, plus les comptes de type 'C'
            // dont le compte général porte des lignes d'écriture
            String sql = " SELECT PCO.PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM, PCO_ACTIF  "
                    + " FROM T_PLANCOMPTABLE_PCO PCO  "
                    + " WHERE (  "
                    + " PCO.PCO_NUMCOMPTEGENERAL LIKE ? "
                    + " AND PCO_ACTIF = TRUE  "
                    + " AND PCO_TYPE <> 'A'  "
                    + " )  "
                    + " UNION  "
                    + " (  "
                    + " SELECT PCO2.PCO_NUM, PCO2.PCO_NUMCOMPTEAUXILIAIRE, PCO2.PCO_NUMCOMPTEGENERAL, PCO2.PCO_TYPE,  "
                    + " PCO2.PCO_LIB, PCO2.PCO_LOCOBLIGATOIRE, PCO2.PER_NUM, PCO2.PCO_ACTIF  "
                    + " FROM T_PLANCOMPTABLE_PCO PCO2  "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO3 ON PCO3.PCO_NUMCOMPTEGENERAL = PCO2.PCO_NUMCOMPTEGENERAL  "
                    + " INNER JOIN T_LIGNEECRITURE_LEC LEC ON PCO3.PCO_NUM = LEC.PCO_NUM  "
                    + " WHERE PCO2.PCO_NUMCOMPTEGENERAL LIKE ?  "
                    + " AND PCO2.PCO_TYPE = 'C'  "
                    + " )  "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL ";

            PreparedStatement pstmt = connect.prepareStatement(sql);
            // The same pattern is bound to both placeholders, so both branches filter on the same
            // class.
            pstmt.setString(1, classe);
            pstmt.setString(2, classe);
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                obj.setActif(result.getBoolean("PCO_ACTIF"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                obj.setAffichage(obj.getNumCompteAuxiliaire() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Lists the non-centralising rows, those whose type is not 'C', under one exact general
     * number, without filtering on PCO_ACTIF. Entries are labelled "auxiliary - label".
     */
    public List<PlanComptable> getListeObjByWithoutCentral(String numCompteGeneral) {
        List<PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? AND PCO_TYPE != 'C'  "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_NUMCOMPTEAUXILIAIRE ");
            pstmt.setString(1, numCompteGeneral);
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                obj.setAffichage(obj.getNumCompteAuxiliaire() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Returns the type-'G' accounts whose mandatory flag PCO_LOCOBLIGATOIRE equals 1, active or
     * not. There is no ORDER BY, so the list order is whatever the database returns.
     */
    public List<PlanComptable> getListeCompteAssociatedWithCodeLocataire() {
        List<PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect
                    .createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(
                            " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                            + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                            + " FROM T_PLANCOMPTABLE_PCO  "
                            + " WHERE PCO_LOCOBLIGATOIRE = 1  "
                            + " AND PCO_TYPE = 'G' ");

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                // These entries are labelled with the general number, "general - label", unlike
                // the auxiliary-based labels in the neighbouring methods.
                obj.setAffichage(obj.getNumCompteGeneral() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Builds a display identifier for every row under one general number, of every type and
     * activity state. Each identifier carries the primary key, both account numbers, an "auxiliary
     * - label" text and the mandatory flag.
     */
    public List<MyIdentifiant> getListeBy(String numCompteGeneral) {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_LIB, PCO_LOCOBLIGATOIRE  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_NUMCOMPTEAUXILIAIRE ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt.setString(1, numCompteGeneral);
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                String numCompteAuxiliaire = result.getString("PCO_NUMCOMPTEAUXILIAIRE");
                String libelleCompte = result.getString("PCO_LIB");

                MyIdentifiant scId = new MyIdentifiant();
                scId.setComNum(result.getInt("PCO_NUM"));
                // The general number is copied from the argument rather than read from the row;
                // that is equivalent because the WHERE clause matches it exactly.
                scId.setNumCompteGeneral(numCompteGeneral);
                scId.setNumCompteAuxiliaire(numCompteAuxiliaire);
                scId.setAffichage(numCompteAuxiliaire + " - " + libelleCompte);
                scId.setLocObligatoire(result.getBoolean("PCO_LOCOBLIGATOIRE"));

                listDATA.add(scId);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Always throws UnsupportedOperationException; the String overload does the filtered listing.
     */
    @Override
    public List<PlanComptable> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Returns every row of the table, active or not and of every type, sorted by general number,
     * label and auxiliary number. Each entry is labelled "auxiliary - label".
     */
    @Override
    public List<PlanComptable> getListeObj() {
        List<PlanComptable> listDATA = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(
                    " SELECT PCO_NUM, PCO_NUMCOMPTEAUXILIAIRE, PCO_NUMCOMPTEGENERAL, PCO_TYPE, PCO_LIB,  "
                    + " PCO_LOCOBLIGATOIRE, PER_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO  "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_NUMCOMPTEAUXILIAIRE ");
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {
                PlanComptable obj = new PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));
                Personne p = new Personne();
                p.setNum(result.getInt("PER_NUM"));
                obj.setLaPersonne(p);
                obj.setAffichage(obj.getNumCompteAuxiliaire() + " - " + obj.getLib());
                listDATA.add(obj);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Writes only PCO_ACTIF for obj's PCO_NUM, using obj.getActif(), so the same call can switch
     * an account off as well as on. The other columns are left as stored.
     */
    public PlanComptable activeCompte(PlanComptable obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt2 = connect.prepareStatement(
                    " UPDATE T_PLANCOMPTABLE_PCO SET  "
                    + " PCO_ACTIF = ?  "
                    + " WHERE PCO_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pstmt2.setBoolean(1, obj.getActif());
            pstmt2.setInt(2, obj.getNumPlanComptable());
            pstmt2.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Vérifie si le compte est utilisé dans une ligne d'écriture.
     */
    public Boolean estUtilise(PlanComptable plan) {

        // Returns true when at least one entry line in T_LIGNEECRITURE_LEC refers to this account.
        // It returns false otherwise, including when any step fails.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            // The INNER JOIN means a row comes back only when the account appears in
            // T_LIGNEECRITURE_LEC, so even the extended query below matches only accounts that
            // have lines.
            String sql = " SELECT PCO.PCO_NUM  "
                    + " FROM T_PLANCOMPTABLE_PCO PCO  "
                    + " INNER JOIN T_LIGNEECRITURE_LEC LEC ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " WHERE LEC.PCO_NUM = ? ";

            // A null type throws NullPointerException here; it is caught and shown, and the method
            // returns false.
            boolean centralisateur = plan.getType().equals("C");
            if (centralisateur) {
                // For a centralising account the OR widens the check to every account sharing its
                // general number. A type-'C' account with general "411" is therefore reported as
                // used when any line sits on any "411" account, for example an auxiliary under it.
                sql += "or PCO.PCO_NUM in (select PCO_NUM from T_PLANCOMPTABLE_PCO where PCO_NUMCOMPTEGENERAL=?)";
            }

            PreparedStatement pstmt2 = connect.prepareStatement(sql);

            pstmt2.setInt(1, plan.getNumPlanComptable());
            // The second placeholder exists only in the centralising form of the query, so it is
            // bound only in that case.
            if (centralisateur) {
                pstmt2.setString(2, plan.getNumCompteGeneral());
            }

            ResultSet rs = pstmt2.executeQuery();
            // One row is enough to decide. closeConnection in finally still runs before the true
            // value reaches the caller.
            if (rs.next()) {
                return true;
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return false;
    }
}
