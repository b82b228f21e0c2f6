/*
 * Reads and writes account-closing data in the H2 "Compta" database, through the
 * T_PLANCOMPTABLE_PCO table and the entry tables. Only update, getListeObjAvecDateMax and
 * getListePlanComptablePourCloture reach the database, while the other DAO methods throw
 * UnsupportedOperationException. update stores an account's closing flag and its HT and TVA links,
 * getListeObjAvecDateMax returns the flagged accounts with their balance up to a date, and
 * getListePlanComptablePourCloture lists active general accounts to choose from. Each of these
 * three opens its own connection from a fresh ConnexionH2, closes it in finally, and hands any
 * caught exception to ExceptionManager.showException instead of rethrowing it.
 */
package fr.evlanex.gestion.clotureQuotidienne;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the methods below that have a real body touch the database; create, both finds, delete and
 * the contract's listing methods throw at once when called.
 */
public class ClotureQuotidienneDAO implements DAO<ClotureQuotidienne> {

    @Override
    public ClotureQuotidienne create(ClotureQuotidienne obj) {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ClotureQuotidienne find(String code) {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ClotureQuotidienne find(int num) {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Writes the flag and the two links of obj's account onto the row whose PCO_NUM is that
     * account's number, then returns obj itself without changing or reloading it. If no row has
     * that number, zero rows are touched and nothing signals it.
     */
    @Override
    public ClotureQuotidienne update(ClotureQuotidienne obj) {

        // Variables
        ConnexionH2 connexionH2 = new ConnexionH2();
        // A null account here makes its first use, at the flag parameter, throw inside the try, so
        // the error is shown and obj comes back unchanged.
        fr.evlanex.gestion.planComptable.PlanComptable planComptable = obj.getLeCompteACloturer();

        try {

            Connection connect = connexionH2.getConnection("Compta");
            PreparedStatement pstmt = connect.prepareStatement(
                    " UPDATE T_PLANCOMPTABLE_PCO "
                    + " SET  PCO_ACLOTURER = ?, PCO_NUMHT = ?, PCO_NUMTVA = ?"
                    + " WHERE PCO_NUM = ? ",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            pstmt.setBoolean(1, planComptable.isaCloturer());
            // A missing HT or TVA account is written as SQL NULL, which clears the link rather
            // than keeping the old value; the TVA branch below follows the same rule.
            if (planComptable.getLePlanComptableHT() == null) {
                pstmt.setNull(2, java.sql.Types.INTEGER);
            } else {
                pstmt.setInt(2, planComptable.getLePlanComptableHT().getNumPlanComptable());
            }
            if (planComptable.getLePlanComptableTVA() == null) {
                pstmt.setNull(3, java.sql.Types.INTEGER);
            } else {
                pstmt.setInt(3, planComptable.getLePlanComptableTVA().getNumPlanComptable());
            }
            pstmt.setInt(4, planComptable.getNumPlanComptable());

            // Exécution des modifications
            pstmt.executeUpdate();

        } catch (Exception e) {

            ExceptionManager.showException(e);

        } finally {

            // Runs after success and failure alike, so each call releases the connection it
            // opened.
            connexionH2.closeConnection();

        }

        return obj;

    }

    @Override
    public void delete(ClotureQuotidienne obj) {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<ClotureQuotidienne> getListeObj() {
        throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Returns one ClotureQuotidienne per account whose PCO_ACLOTURER is true, in general account
     * order, with its TVA and HT accounts and a balance that counts only lines of entries dated on
     * or before dateMax. A null dateMax makes java.sql.Date.valueOf throw, which is caught, so an
     * empty list is returned.
     */
    public List<ClotureQuotidienne> getListeObjAvecDateMax(LocalDate dateMax) {

        // Variable
        List<ClotureQuotidienne> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            Connection connect = connexionH2.getConnection("Compta");
            // Only lines dated on or before dateMax are joined to the account, so an account with
            // no such line is still returned. SOLDETTC is credit minus debit, so credits of 150.00 and debits
            // of 100.00 give 50.00. The CASE turns a NULL sum into 0.00 when there are no lines.
            String requeteSQL
                    = " SELECT PCO.PCO_NUM, PCO.PCO_NUMCOMPTEGENERAL, PCO.PCO_NUMCOMPTEAUXILIAIRE, "
                    + " PCO.PCO_TYPE, PCO.PCO_LIB, PCO.PCO_ACLOTURER, TVA.PCO_NUM AS TVA_NUM, "
                    + " TVA.PCO_NUMCOMPTEGENERAL AS TVA_NUMCOMPTEGENERAL, "
                    + " TVA.PCO_NUMCOMPTEAUXILIAIRE AS TVA_NUMCOMPTEAUXILIAIRE, TVA.PCO_TYPE AS TVA_TYPE, "
                    + " TVA.PCO_LIB AS TVA_LIB, HT.PCO_NUM AS HT_NUM, HT.PCO_NUMCOMPTEGENERAL AS HT_NUMCOMPTEGENERAL, "
                    + " HT.PCO_NUMCOMPTEAUXILIAIRE AS HT_NUMCOMPTEAUXILIAIRE, HT.PCO_TYPE AS HT_TYPE, HT.PCO_LIB AS HT_LIB, "
                    + " CASE WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) = 0 THEN 0.00 WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) IS NULL THEN 0.00 "
                    + " ELSE SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) END AS SOLDETTC "
                    + " FROM T_PLANCOMPTABLE_PCO PCO "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO TVA ON PCO.PCO_NUMTVA = TVA.PCO_NUM "
                    + " LEFT JOIN T_PLANCOMPTABLE_PCO HT ON PCO.PCO_NUMHT = HT.PCO_NUM "
                    + " LEFT JOIN T_LIGNEECRITURE_LEC LEC ON PCO.PCO_NUM = LEC.PCO_NUM "
                    + " AND NOT EXISTS (SELECT 1 FROM T_ECRITURE_ECR E2 "
                    + " WHERE E2.ECR_NUM = LEC.ECR_NUM AND E2.ECR_DATEECRITURE > ?) "
                    + " LEFT JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE PCO.PCO_ACLOTURER IS TRUE "
                    + " GROUP BY PCO.PCO_NUM, PCO.PCO_NUMCOMPTEGENERAL, PCO.PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE, "
                    + " PCO.PCO_LIB, PCO.PCO_ACLOTURER, TVA.PCO_NUM, TVA.PCO_NUMCOMPTEGENERAL, TVA.PCO_NUMCOMPTEAUXILIAIRE, "
                    + " TVA.PCO_TYPE, TVA.PCO_LIB, HT.PCO_NUM, HT.PCO_NUMCOMPTEGENERAL, HT.PCO_NUMCOMPTEAUXILIAIRE, "
                    + " HT.PCO_TYPE, HT.PCO_LIB "
                    + " ORDER BY PCO.PCO_NUMCOMPTEGENERAL ";

            PreparedStatement pstmt = connect.prepareStatement(requeteSQL);
            // Binds the only placeholder, the cut-off in the NOT EXISTS test; because that test
            // uses >, an entry dated the same day as dateMax is still counted.
            pstmt.setDate(1, java.sql.Date.valueOf(dateMax));
            ResultSet result = pstmt.executeQuery();

            while (result.next()) {

                // For an account with no TVA link, the LEFT JOIN yields NULL columns and JDBC
                // getInt returns 0 for them, so a PlanComptable with number 0 and null texts is
                // built rather than null; the HT account below behaves the same way.
                fr.evlanex.gestion.planComptable.PlanComptable lePlanComptableTVA = new fr.evlanex.gestion.planComptable.PlanComptable(
                        result.getInt("TVA_NUM"),
                        result.getString("TVA_NUMCOMPTEGENERAL"),
                        result.getString("TVA_NUMCOMPTEAUXILIAIRE"),
                        result.getString("TVA_TYPE"),
                        result.getString("TVA_LIB"));
                fr.evlanex.gestion.planComptable.PlanComptable lePlanComptableHT = new fr.evlanex.gestion.planComptable.PlanComptable(
                        result.getInt("HT_NUM"),
                        result.getString("HT_NUMCOMPTEGENERAL"),
                        result.getString("HT_NUMCOMPTEAUXILIAIRE"),
                        result.getString("HT_TYPE"),
                        result.getString("HT_LIB"));
                fr.evlanex.gestion.planComptable.PlanComptable planComptableACloturer = new fr.evlanex.gestion.planComptable.PlanComptable(
                        result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_ACLOTURER"),
                        lePlanComptableTVA,
                        lePlanComptableHT);
                // The CASE never lets SOLDETTC be NULL, so the BigDecimalCompta always wraps a
                // number.
                ClotureQuotidienne clotureQuotidienne = new ClotureQuotidienne(
                        planComptableACloturer,
                        new BigDecimalCompta(result.getBigDecimal("SOLDETTC")));
                listDATA.add(clotureQuotidienne);
                
            }

        } catch (Exception e) {

            // Rows read before the failure stay in listDATA, so the caller may get a partial list
            // with no sign of the error.
            ExceptionManager.showException(e);

        } finally {

            connexionH2.closeConnection();

        }

        return listDATA;

    }

    @Override
    public List<ClotureQuotidienne> getListeObjBy(int num) {
         throw new java.lang.UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Lists every active account of type 'G', ordered by general number, then auxiliary number,
     * then label, and sets the display text of each.
     */
    public List<fr.evlanex.gestion.planComptable.PlanComptable> getListePlanComptablePourCloture(boolean estCloture) {

        // Variable
        List<fr.evlanex.gestion.planComptable.PlanComptable> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            String requeteSQL
                    = " SELECT PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB "
                    + " FROM T_PLANCOMPTABLE_PCO "
                    + " WHERE PCO_TYPE = 'G' "
                    + " AND PCO_ACTIF IS TRUE "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_LIB ";

            // Conncetion à la BDD
            Connection connect = connexionH2.getConnection("Compta");

            // Execution de la requete
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery(requeteSQL);

            // Traitement du resultat
            while (result.next()) {

                // Only the five columns the query selects are passed here; the closing flag and
                // the HT and TVA links are not read.
                fr.evlanex.gestion.planComptable.PlanComptable myPlanComptable
                        = new fr.evlanex.gestion.planComptable.PlanComptable(
                                result.getInt("PCO_NUM"),
                                result.getString("PCO_NUMCOMPTEGENERAL"),
                                result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                                result.getString("PCO_TYPE"),
                                result.getString("PCO_LIB")
                        );

                // The display text joins the general number and the label, so 512 and Banque give
                // "512 - Banque"; a null label shows as "null".
                myPlanComptable.setAffichage(myPlanComptable.getNumCompteGeneral()
                        + " - "
                        + myPlanComptable.getLib());

                listDATA.add(myPlanComptable);
            }
        } catch (Exception e) {

            // Appel du gestionnaire d'exception
            ExceptionManager.showException(e);

        } finally {

            // On ferme la connexion de base de données
            connexionH2.closeConnection();
        }

        // Empty when no account matches or when the query fails before the first row.
        return listDATA;
    }

}
