/*
 * Reads tenant arrears, the function list, one month's rent receipts and a count of due rent
 * revisions from the H2 databases. Each method makes its own ConnexionH2, runs one query, maps the
 * rows and closes the connection in a finally block. On any exception the error goes to
 * ExceptionManager.showException, and the caller gets whatever list or count was built before the
 * failure. Of the DAO contract, only getListeObj is implemented; the other overridden methods
 * throw UnsupportedOperationException.
 */
package fr.evlanex.app.tuile;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.impayesLocataires.Impaye;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class FonctionDAO implements DAO<Fonction> {

    /**
     * The inner query works out one unpaid amount per tenant and receipt: the receipt amount minus
     * the sum of the paid amounts on its lines. Payments under rubric types 'P-' and 'G-' count as
     * negative, and a null sum (no payment rows through the left joins) counts as 0. For example,
     * a receipt of 500 with a 300 payment and a 50 'P-' payment leaves 500 - (300 - 50) = 250. The
     * outer query adds these amounts per tenant and keeps only totals above zero. Only receipts
     * starting on or before dateDebutAppel count, and only for active persons whose
     * LOC_PaieTermeEchu is false.
     */
    public static List<Impaye> getImpayesLocataires(LocalDate dateDebutAppel
            , BigDecimalCompta seuilMontantImpaye, BigDecimalCompta seuilPourcMontantImpaye) {

        List<Impaye> listData = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");

            String reqSQL = " SELECT SUM(Montant_Impaye2) AS Montant_Impaye "
                    + " FROM ( "
                    + " SELECT DISTINCT  LOC.PER_Num, QUI.QUI_Num, "
                    + " QUI_Montant - (CASE WHEN SUM(CASE (RUB_Type) WHEN 'P-' THEN -LRE_MontantPaye WHEN 'G-' THEN -LRE_MontantPaye ELSE LRE_MontantPaye END) IS NULL THEN 0 "
                    + " ELSE "
                    + " SUM(CASE (RUB_Type) WHEN 'P-' THEN -LRE_MontantPaye WHEN 'G-' THEN -LRE_MontantPaye ELSE LRE_MontantPaye END) END) AS Montant_Impaye2 "
                    + " FROM T_Quittance_QUI QUI "
                    + " LEFT JOIN T_LigneQuittance_LQU LQU ON LQU.QUI_Num = QUI.QUI_Num "
                    + " LEFT JOIN T_LigneReglementLocataire_LRE LRE ON LRE.LQU_Num = LQU.LQU_Num "
                    + " LEFT JOIN T_ReglementLocataire_REG REG ON REG.REG_Num = LRE.REG_Num "
                    + " JOIN T_Locataire_LOC LOC ON QUI.PER_Num = LOC.PER_Num "
                    + " JOIN T_PERSONNE_PER PER on PER.PER_NUM=LOC.PER_NUM "
                    + " JOIN T_Rubrique_RUB RUB ON LQU.RUB_Num = RUB.RUB_Num "
                    + " WHERE QUI_DateDebut <= '" + Date.valueOf(dateDebutAppel) + "'"
                    + " AND LOC_PaieTermeEchu IS FALSE AND PER.PER_ACTIF=true "
                    + " GROUP BY LOC.PER_Num, QUI.QUI_Num, QUI_Montant "
                    + " ) "
                    + " GROUP BY PER_Num HAVING Montant_Impaye > 0.00 ";

            PreparedStatement pstmt;
            pstmt = connect.prepareStatement(reqSQL);

            ResultSet result = pstmt.executeQuery();

            while (result.next()) {

                // Repeats the HAVING test in Java, so only strictly positive totals become Impaye
                // entries.
                if (new BigDecimalCompta(result.getBigDecimal("Montant_Impaye"))
                        .compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {

                    // The outer query returns only the summed amount, so each Impaye gets a
                    // default-constructed Locataire. The total goes in as the fourth amount
                    // argument and the other three are zero.
                    Locataire impayeLocataire = new Locataire();

                    Impaye impaye = new Impaye(impayeLocataire, new BigDecimalCompta(
                            new BigDecimalCompta(BigDecimal.ZERO)
                    ), new BigDecimalCompta(new BigDecimalCompta(BigDecimal.ZERO)),
                            new BigDecimalCompta(result.getBigDecimal("Montant_Impaye"))
                            , new BigDecimalCompta(new BigDecimalCompta(BigDecimal.ZERO)));

                    listData.add(impaye);

                }

            }

        } catch (Exception e) {

            // Rows mapped before the failure stay in the returned list.
            ExceptionManager.showException(e);
            return listData;

        } finally {
            // Runs on both the normal and the early return, so the connection is closed either
            // way.
            connexionH2.closeConnection();
        }
        return listData;
    }

    /**
     * Create, both finds, update, delete, both identifier lists and getListeObjBy all throw
     * UnsupportedOperationException.
     */
    @Override
    public Fonction create(Fonction obj) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public Fonction find(String code) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public Fonction find(int num) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public Fonction update(Fonction obj) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void delete(Fonction obj) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public List<MyIdentifiant> getListe() {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {

        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Reads from the application database, not the "Metier" one. Each T_Fonction_FON row becomes a
     * Fonction built from its number, label and return value. There is no ORDER BY, so the list
     * keeps whatever order the database returns; TuileController puts this list into its combo
     * box.
     */
    @Override
    public List<Fonction> getListeObj() {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<Fonction> listData = new ArrayList<>();

        try {
            Connection connect = connexionH2.getConnectionApplication();

            PreparedStatement pstmt = connect.prepareStatement(
                    "SELECT "
                    + " FON_Num, "
                    + " FON_Lib, "
                    + " FON_Retour "
                    + "FROM "
                    + " T_Fonction_FON "
            );

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Fonction fonction = new Fonction(
                        rs.getInt("FON_Num")
                        , rs.getString("FON_Lib")
                        , rs.getString("FON_Retour")
                );
                listData.add(fonction);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return listData;
        } finally {
            connexionH2.closeConnection();
        }

        return listData;
    }

    @Override
    public List<Fonction> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Lists the receipts whose start date is in the same year and month as date, for active
     * persons only. For a date in March, the query compares MONTH with 3 and YEAR with that date's
     * year. Each receipt gives one MyIdentifiant with its receipt number, person number and "Nom
     * Prenom" display text. A person with two receipts in that month therefore appears twice.
     */
    public static List<MyIdentifiant> getAppels(LocalDate date) {

        ArrayList<MyIdentifiant> listeLocataires = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            Connection connect = connexionH2.getConnection("metier");

            Statement statement = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);

            ResultSet result = statement.executeQuery(
                    " SELECT QUI_Num, PER.PER_Num AS PER_Num, PER_Nom, QUI_ESTREGLEE, PER_Prenom FROM T_Personne_PER PER "
                    + " INNER JOIN T_Quittance_QUI QUI ON PER.PER_Num = QUI.PER_Num "
                    + " WHERE YEAR(QUI.QUI_DateDebut)= " + date.getYear()
                    + " AND MONTH(QUI.QUI_DateDebut)= " + date.getMonth().getValue() + " AND PER.PER_ACTIF=true"
            );

            while (result.next()) {

                MyIdentifiant identifiant = new MyIdentifiant();
                identifiant.setQuiNum(result.getInt("QUI_Num"));
                identifiant.setPerNum(result.getInt("PER_Num"));
                identifiant.setAffichage(result.getString("PER_Nom") + " " + result.getString("PER_Prenom"));
                listeLocataires.add(identifiant);
            }

        } catch (Exception e) {
            // Errors are shown to the user and the rows read so far are returned.
            ExceptionManager.showException(e);
            // Identifiers read before the error are still returned.
            return listeLocataires;
        } finally {
            connexionH2.closeConnection();
        }
        return listeLocataires;
    }

    /**
     * Counts current occupants (HAB_DateSortie after today) whose revision month matches the month
     * of date. They are grouped by their last index, and each group is joined to the index of the
     * same type and quarter one year later. So a group of 3 tenants last indexed in quarter 2 of
     * year N adds 3 only if a quarter 2 index of year N+1 of that type exists.
     */
    public static int getRevisions(LocalDate date) {
        int nbRevisions = 0;
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {

            Connection connect = connexionH2.getConnection("metier");
            String req = "SELECT " + "         * "
                    + " FROM " + "         T_Indice_IND IND "
                    + "         INNER JOIN (SELECT " + "                         COUNT(*) AS Nb, "
                    + "                         LOC_MoisRevision, " + "                         IND_Trimestre, "
                    + "                         IND_Annee, " + "                         IND_Num, "
                    + "                         TPI.TPI_Num " + "                     FROM "
                    + "                         T_Locataire_LOC LOC "
                    + "                         INNER JOIN T_Habiter_Hab HAB ON HAB.PER_Num = LOC.PER_Num "
                    + "                         INNER JOIN T_Indice_IND IND ON HAB.IND_NumDernierIndice = IND.IND_Num"
                    + "                         INNER JOIN T_TypeIndice_TPI TPI ON TPI.TPI_Num = IND.TPI_Num "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM   "
                    + "                 WHERE LOC_MoisRevision = ? AND HAB_DateSortie > CURRENT_DATE "
                    + "                    GROUP BY LOC_MoisRevision, IND_Trimestre, IND_Annee, IND_Num, TPI.TPI_Num) REV "
                    + "          ON REV.IND_Trimestre = IND.IND_Trimestre AND (REV.IND_Annee + 1) = IND.IND_Annee AND IND.TPI_Num = REV.TPI_Num";

            PreparedStatement pstmt = connect.prepareStatement(req);

            // LOC_MoisRevision holds French month names, so the string must match the stored
            // spelling exactly: "Aout" has no circumflex, while "Février" and "Décembre" keep
            // their accents. The default branch covers DECEMBER.
            String mois = "";
            switch (date.getMonth()) {
                case JANUARY:
                    mois = "Janvier";
                    break;
                case FEBRUARY:
                    mois = "Février";
                    break;
                case MARCH:
                    mois = "Mars";
                    break;
                case APRIL:
                    mois = "Avril";
                    break;
                case MAY:
                    mois = "Mai";
                    break;
                case JUNE:
                    mois = "Juin";
                    break;
                case JULY:
                    mois = "Juillet";
                    break;
                case AUGUST:
                    mois = "Aout";
                    break;
                case SEPTEMBER:
                    mois = "Septembre";
                    break;
                case OCTOBER:
                    mois = "Octobre";
                    break;
                case NOVEMBER:
                    mois = "Novembre";
                    break;
                default:
                    mois = "Décembre";
            }

            pstmt.setString(1, mois);

            ResultSet result = pstmt.executeQuery();

            // Each row is one index group, and its Nb is that group's tenant count, so the total
            // is the sum over all rows.
            while (result.next()) {
                nbRevisions += result.getInt("Nb");
            }

        } catch (Exception e) {
            // On failure the count gathered up to that point is returned.
            ExceptionManager.showException(e);
            return nbRevisions;
        } finally {
            connexionH2.closeConnection();
        }
        return nbRevisions;
    }

}
