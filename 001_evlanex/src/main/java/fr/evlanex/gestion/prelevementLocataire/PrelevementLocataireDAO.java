/*
 * Builds lists of direct-debit entries for tenants from the "Metier" H2 database. Each public
 * method selects tenants by collection day and exit date. It then works out what each tenant owes,
 * either from one summed query or from amount called minus amount paid over a period. The newer
 * two methods split that balance between the main tenant and eligible colocataires by percentage
 * and keep only positive shares. Tenants with blank bank details trigger a modal warning and are
 * skipped. The two private helpers only build SQL for getListePrelevementsOld.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Holds no fields: every method opens its own ConnexionH2 and closes it in finally, so calls are
 * independent. A failure midway is reported through ExceptionManager, and the entries gathered up
 * to that point are returned.
 */
public class PrelevementLocataireDAO {
    /**
     * Returns one entry per tenant whose collection day equals jourPrelevement. Only locataire and
     * montantDu are set, montantDu being the plain sum of LQU_MONTANT over quittances whose
     * QUI_ESTREGLEE is not 2.
     */
    public List<PrelevementLocataire> test(Integer jourPrelevement, Boolean locParti, Boolean deduireOrganisme) {
        List<PrelevementLocataire> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier"); //On prend la db Metier
            String sql = "SELECT LOC.PER_NUM,SUM(LQU_MONTANT) AS MONTANTDU FROM T_LOCATAIRE_LOC LOC " +
                    "INNER JOIN T_QUITTANCE_QUI QUI ON QUI.PER_NUM=LOC.PER_NUM " +
                    "INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON QUI.QUI_NUM=LQU.QUI_NUM " +
                    "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM=LOC.PER_NUM " +
                    "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM " +
                    "WHERE QUI_ESTREGLEE<>2 AND LOC_JOURPRELEVEMENT=? " +
                    "AND PER.TPP_NUM=5 " +
                    "AND (HAB_DATESORTIE>?";
            //On choisit la date d'aujourd'hui et on lui colle le jour xx
            LocalDate date = LocalDate.of(
                    LocalDate.now().getYear(),
                    LocalDate.now().getMonth(),
                    jourPrelevement
            );
            // The date above takes the current year and month with jourPrelevement as its day, so
            // a day the month lacks, such as 31 in April, makes LocalDate.of throw. The catch then
            // reports it and an empty list is returned.
            if (locParti) {
                sql += "OR HAB_DATESORTIE<? ";
            }
            sql += ") GROUP BY LOC.PER_NUM ORDER BY LOC.LOC_CODE";
            // Placeholders: 1 is the day, 2 is the date, and 3 is the same date, bound only when
            // locParti added the OR clause.
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, jourPrelevement);
            pstmt.setDate(2, Date.valueOf(date));
            if (locParti) {
                pstmt.setDate(3, Date.valueOf(date));
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                PrelevementLocataire prelev = new PrelevementLocataire();
                prelev.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("PER_NUM")));
                BigDecimalCompta montantDu = new BigDecimalCompta(rs.getBigDecimal("MONTANTDU"));
                // Deduction example: 400 owed with 150 paid by the organisation gives 250. No sign
                // check follows here, so zero or negative amounts are still listed.
                if (deduireOrganisme) {
                    montantDu = montantDu.subtract(prelev.getLocataire().getMontantVerseParOrga());
                }
                prelev.setMontantDu(montantDu);
                liste.add(prelev);
            }
        } catch (Exception e) {
            // Any SQL or lookup failure lands here; the caller gets the entries built before it.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Builds the debit list for one collection day, or every day when jourPrelevement is "Tous".
     * The period comes from mois and annee, where a num of 0 drops that filter. Each tenant's
     * balance is amount called minus amount paid, shared between the main tenant and each
     * colocataire whose payment type num is 5.
     */
    public List<PrelevementLocataire> getListePrelevements(
            String jourPrelevement,
            Boolean locParti,
            Boolean deduireOrganisme,
            MyIdentifiant mois,
            MyIdentifiant annee) {
        List<PrelevementLocataire> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            //On prend la db Metier
            Connection connect = connexionH2.getConnection("metier");

            String sql = "SELECT LOC.PER_NUM FROM T_LOCATAIRE_LOC LOC " +
                    "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM " +
                    "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM=LOC.PER_NUM " +
                    "WHERE PER.TPP_NUM=5 ";
            PreparedStatement pstmt = connect.prepareStatement(sql);

            // With "Tous" the reference date stays today and no day filter is added. Otherwise the
            // day is concatenated into the SQL and must parse as an integer, or parseInt throws
            // and the catch reports it. A day the current month lacks also throws.
            LocalDate date = LocalDate.now();
            if (!jourPrelevement.equals("Tous")) {
                sql += "AND LOC_JOURPRELEVEMENT= " + jourPrelevement;
                //On choisit la date d'aujourd'hui et on lui colle le jour xx
                date = LocalDate.of(
                        LocalDate.now().getYear(),
                        LocalDate.now().getMonth(),
                        Integer.parseInt(jourPrelevement)
                );
            }
            // ">=" keeps tenants whose exit date is on or after the reference date. With locParti
            // the OR also admits exit dates before it, and its placeholder is bound only in that
            // case.
            sql +=  "AND (HAB_DATESORTIE>=? ";
            if (locParti) {
                sql += "OR HAB_DATESORTIE<? ";
            }
            sql += ")";
            sql += "GROUP BY LOC.PER_NUM ORDER BY LOC.LOC_CODE";
            // Prepared once the SQL text is complete; placeholder 1 is the reference date.
            pstmt = connect.prepareStatement(sql);
            pstmt.setDate(1, Date.valueOf(date));
            if (locParti) {
                pstmt.setDate(2, Date.valueOf(date));
            }
            ResultSet rs = pstmt.executeQuery();

            // Used to turn a percentage into a fraction before multiplying, e.g. 30 becomes 0.3 of
            // the balance.
            BigDecimalCompta cent = new BigDecimalCompta(100.0);

            // For each tenant two queries are built with the same period filters: one for the
            // amount called and one for the amount paid.
            while (rs.next()) {
                // The second character of RUB_TYPE gives a rubric's sign: '+' lines add and '-'
                // lines subtract, so lines of 500 '+' and 50 '-' give totalLQU 450. Rubrics with
                // any other second character count in neither sum.
                String sqlLQU =
                        " SELECT PER_NUM, " +
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN LQU_MONTANT ELSE 0 END)" +
                        " -  SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LQU_MONTANT ELSE 0 END) AS totalLQU" +
                        " FROM T_LIGNEQUITTANCE_LQU LQU " +
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM " +
                        " WHERE PER_NUM = ? ";

                // The year is concatenated as an integer; 0 keeps every year.
                if (annee.getNum() != 0) {
                    sqlLQU += " AND YEAR(QUI_DATEDEBUT)= " + annee.getNum();
                }
                //On prend la somme du montant payé par le locataire
                String sqlLRE =
                        " SELECT PER_NUM, " +
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END ELSE 0 END)" +
                        " -  SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS totalLRE" +
                        " FROM T_LIGNEQUITTANCE_LQU LQU " +
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM " +
                        " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM " +
                        " WHERE PER_NUM = ? ";
                // sqlLRE nets what was paid on the same lines. The LEFT JOIN keeps quittance lines
                // without payment, a null payment on a '+' line counts as 0, and payments on '-'
                // lines are subtracted.
                if (annee.getNum() != 0) {
                    sqlLRE += " AND YEAR(QUI_DATEDEBUT)= " + annee.getNum();
                }
                // The month is placeholder 2 in both queries, after PER_NUM as placeholder 1.
                if (mois.getNum() != 0) {
                    sqlLQU += " AND MONTH(QUI_DATEDEBUT) = ? ";
                    sqlLRE += " AND MONTH(QUI_DATEDEBUT) = ? ";
                }
                // Both queries filter on one PER_NUM and group by it, so each returns at most one
                // row.
                sqlLQU += " GROUP BY PER_NUM " +
                        " ORDER BY PER_NUM ";
                sqlLRE += " GROUP BY PER_NUM " +
                        " ORDER BY PER_NUM ";

                PreparedStatement pstmtLQU = connect.prepareStatement(sqlLQU);
                PreparedStatement pstmtLRE = connect.prepareStatement(sqlLRE);

                pstmtLQU.setInt(1, rs.getInt("PER_NUM"));
                pstmtLRE.setInt(1, rs.getInt("PER_NUM"));
                if (mois.getNum() != 0) {
                    pstmtLQU.setInt(2, mois.getNum());
                    pstmtLRE.setInt(2, mois.getNum());
                }
                ResultSet rsLQU = pstmtLQU.executeQuery();
                ResultSet rsLRE = pstmtLRE.executeQuery();

                // No row means the tenant has no quittance lines in the period, so no entry is
                // made for them.
                if (rsLQU.next()) {
                    PrelevementLocataire prelev = new PrelevementLocataire();
                    // A tenant the lookup cannot find comes back null and is skipped silently.
                    prelev.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("PER_NUM")));
                    if (prelev.getLocataire() != null) {
                        // A blank BIC or IBAN shows a blocking warning naming the missing fields
                        // and skips the tenant. Both statements are closed here because continue
                        // bypasses the close at the end of the loop body.
                        if (prelev.getLocataire().getCompteBancaire().getBIC().trim().isEmpty()
                                || prelev.getLocataire().getCompteBancaire().getIBAN().trim().isEmpty()) {
                            String msg = "";
                            if (prelev.getLocataire().getCompteBancaire().getBIC().trim().isEmpty())
                                msg += "BIC ";
                            if (prelev.getLocataire().getCompteBancaire().getIBAN().trim().isEmpty())
                                msg += "IBAN ";
                            if (!msg.isEmpty()) {
                                MyAlert alert = new MyAlert(Alert.AlertType.WARNING,
                                        "Informations bancaires manquantes : \n" + msg + "\n" +
                                        "Le locataire " + prelev.getLocataire() + " ne pourra être prélevé.",
                                        ButtonType.OK);
                                alert.showAndWait();
                            }
                            pstmtLQU.close();
                            pstmtLRE.close();
                            continue;
                        }

                        // montantDu is called minus paid; for example 600 called and 200 paid give
                        // 400.
                        BigDecimalCompta montantAppel = new BigDecimalCompta(rsLQU.getBigDecimal("totalLQU"));
                        BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta montantDu = new BigDecimalCompta(BigDecimal.ZERO);
                        prelev.setMontantAppel(montantAppel);
                        // rsLRE has at most one row; a null total is skipped, leaving montantPaye
                        // at zero.
                        while (rsLRE.next()) {
                            if(rsLRE.getBigDecimal("totalLRE") != null){
                                montantPaye = montantPaye.add(new BigDecimalCompta(rsLRE.getBigDecimal("totalLRE")));
                            }
                        }
                        prelev.setMontantPaye(montantPaye);
                        montantDu = montantAppel.subtract(montantPaye);

                        // Each colocataire whose payment type num is 5 gets its own entry cloned
                        // from prelev. Its share is montantDu / 100, at 6 decimals rounded
                        // half-up, times its percentage, e.g. 400 / 100 = 4.000000 × 30 = 120.
                        // When deduireOrganisme is set, its own organisation amount is then
                        // subtracted.
                        for (Locataire coloc : DAOFactory.getLocataireDAO().getListeColocs(prelev.getLocataire())) {
                            if (coloc.getTypePaiement().getNum() == 5) {
                                PrelevementLocataire prelevColoc = prelev.clone();
                                BigDecimalCompta montant = montantDu;
                                BigDecimalCompta pourcentageColoc = new BigDecimalCompta(coloc.getPourcentageColoc());
                                montant = new BigDecimalCompta(montant.divide(cent, 6, BigDecimal.ROUND_HALF_UP).multiply(pourcentageColoc));
                                prelevColoc.setMontantAppel(montantAppel);
                                // Colocataire entries carry the tenant's full amount called but a
                                // zero amount paid.
                                prelevColoc.setMontantPaye(new BigDecimalCompta(BigDecimal.ZERO));
                                if (deduireOrganisme) {
                                    montant = montant.subtract(coloc.getMontantVerseParOrga());
                                }
                                prelevColoc.setMontantDu(montant);

                                //Mettre le coloc en principal
                                Locataire locatairePrincipal = prelev.getLocataire().clone();
                                // The entry's locataire is a clone of the main tenant carrying the
                                // colocataire's bank account, RUM, mandate date and name. The
                                // debit is therefore drawn on the colocataire's account, while the
                                // rest of the tenant data stays the main tenant's.
                                locatairePrincipal.setCompteBancaire(coloc.getCompteBancaire());
                                locatairePrincipal.setRum(coloc.getRum());
                                locatairePrincipal.setDateSignatureMandatPrelevement(coloc.getDateSignatureMandatPrelevement());
                                locatairePrincipal.setNom(coloc.getNom());
                                locatairePrincipal.setPrenom(coloc.getPrenom());
                                prelevColoc.setLocataire(locatairePrincipal);

                                // Tests this colocataire's share, after any deduction. The entry
                                // is added only when that share is strictly above zero.
                                if (montant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                                    liste.add(prelevColoc);
                                }
                            }
                        }
                        // The main tenant's share is 100 minus what getTotalPourcentageColocation
                        // returns. With 30, 100 - 30 = 70, so a balance of 400 gives 280 before
                        // any deduction. The entry is kept only when the result is strictly
                        // positive.
                        BigDecimalCompta pourcentageLocPrincipal = new BigDecimalCompta(100.0)
                                .subtract(DAOFactory.getLocataireDAO().getTotalPourcentageColocation(prelev.getLocataire()));
                        BigDecimalCompta pourcentageLoc = new BigDecimalCompta(pourcentageLocPrincipal);
                        montantDu = new BigDecimalCompta(montantDu.divide(cent, 6, BigDecimal.ROUND_HALF_UP).multiply(pourcentageLoc));
                        if (deduireOrganisme) {
                            montantDu = montantDu.subtract(prelev.getLocataire().getMontantVerseParOrga());
                        }
                        if (montantDu.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                            prelev.setMontantDu(montantDu);
                            liste.add(prelev);
                        }
                    }
                }
                // Closed once per tenant; under JDBC, closing a statement also closes its result
                // set.
                pstmtLQU.close();
                pstmtLRE.close();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Same shares as getListePrelevements, but the day is always bound as a parameter and the year
     * is always applied. The amount called comes from one combined query built by the helpers
     * below. A blank bank name also blocks a tenant. Payments are counted only on rubrics whose
     * RUB_TYPE ends with '+'.
     */
    public List<PrelevementLocataire> getListePrelevementsOld(
            Integer jourPrelevement,
            Boolean locParti,
            Boolean deduireOrganisme,
            MyIdentifiant mois,
            Year annee) {
        List<PrelevementLocataire> liste = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            //On prend la db Metier
            Connection connect = connexionH2.getConnection("metier");

            String sql = "SELECT LOC.PER_NUM FROM T_LOCATAIRE_LOC LOC " +
                    "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM " +
                    "INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM=LOC.PER_NUM " +
                    "WHERE LOC_JOURPRELEVEMENT=? AND PER.TPP_NUM=5 ";
            //On choisit la date d'aujourd'hui et on lui colle le jour xx
            LocalDate date = LocalDate.of(
                    LocalDate.now().getYear(),
                    LocalDate.now().getMonth(),
                    jourPrelevement
            );

            // Same exit-date rule as getListePrelevements: ">=" keeps tenants still present at the
            // date, and locParti adds those gone before it.
            sql +=  "AND (HAB_DATESORTIE>=? ";
            if (locParti) {
                sql += "OR HAB_DATESORTIE<? ";
            }
            sql += ")";
            sql += "GROUP BY LOC.PER_NUM ORDER BY LOC.LOC_CODE";
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, jourPrelevement);
            pstmt.setDate(2, Date.valueOf(date));
            if (locParti) {
                pstmt.setDate(3, Date.valueOf(date));
            }
            ResultSet rs = pstmt.executeQuery();

            BigDecimalCompta cent = new BigDecimalCompta(100.0);

            while (rs.next()) {
                //On prend le montant lié à son id
                String sqlLQUP = fournirReqLQU(true);
                // sqlLQUP sums lines whose RUB_TYPE does not end in '-', and sqlLQUN sums those
                // that do; each takes its own PER_NUM and year placeholders.
                String sqlLQUN = fournirReqLQU(false);
                //On prend la somme du montant payé par le locataire
                String sqlLRE = "SELECT SUM(LRE_MONTANTPAYE) AS MONTANTPAYE FROM T_REGLEMENTLOCATAIRE_REG REG " +
                        "INNER JOIN T_LigneReglementLocataire_LRE LRE ON LRE.REG_Num = REG.REG_Num " +
                        "INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.LQU_NUM=LRE.LQU_NUM " +
                        "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LQU.RUB_NUM " +
                        "INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM=LQU.QUI_NUM " +
                        "WHERE REG.PER_NUM=? AND RUB_TYPE LIKE '%+' AND YEAR(QUI_DATEDEBUT)=? ";
                // The month clause is appended before the two sums are wrapped together, so each
                // subquery gets its own month placeholder.
                if (mois.getNum() != 0) {
                    sqlLQUP += "AND MONTH(QUI_DATEDEBUT)=? ";
                    sqlLQUN += "AND MONTH(QUI_DATEDEBUT)=? ";
                    sqlLRE += "AND MONTH(QUI_DATEDEBUT)=? ";
                }
                String sqlLQU = fournirReqLQUTotal(sqlLQUP, sqlLQUN);

                PreparedStatement pstmtLQU = connect.prepareStatement(sqlLQU);
                // Combined-query placeholders without a month: 1 PER_NUM, 2 year, 3 PER_NUM, 4
                // year. With a month: 1 PER_NUM, 2 year, 3 month, 4 PER_NUM, 5 year, 6 month.
                // numParam marks where the second subquery starts, and numParam + 2 is its month.
                int numParam = 3;
                pstmtLQU.setInt(1, rs.getInt("PER_NUM"));
                pstmtLQU.setInt(2, annee.getValue());
                PreparedStatement pstmtLRE = connect.prepareStatement(sqlLRE);
                pstmtLRE.setInt(1, rs.getInt("PER_NUM"));
                pstmtLRE.setInt(2, annee.getValue());
                if (mois.getNum() != 0) {
                    numParam = 4;
                    pstmtLQU.setInt(3, mois.getNum());
                    pstmtLQU.setInt(numParam + 2, mois.getNum());
                    pstmtLRE.setInt(3, mois.getNum());
                }
                //On envoie le num du locataire et l'année de travail à la seconde sous-requête
                pstmtLQU.setInt(numParam, rs.getInt("PER_NUM"));
                pstmtLQU.setInt(numParam + 1, annee.getValue());
                ResultSet rsLQU = pstmtLQU.executeQuery();
                ResultSet rsLRE = pstmtLRE.executeQuery();

                // A cross join of two aggregates without GROUP BY yields exactly one row, so every
                // selected tenant reaches this branch. A tenant without lines gets MONTANTAPPEL 0
                // - 0 = 0.
                if (rsLQU.next()) {
                    PrelevementLocataire prelev = new PrelevementLocataire();
                    prelev.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("PER_NUM")));
                    if (prelev.getLocataire() != null) {
                        // A blank BIC, IBAN or bank name shows the warning listing each blank
                        // field and skips the tenant.
                        if (prelev.getLocataire().getCompteBancaire().getBIC().trim().isEmpty()
                                || prelev.getLocataire().getCompteBancaire().getIBAN().trim().isEmpty()
                                || prelev.getLocataire().getCompteBancaire().getBanque().trim().isEmpty()) {
                            String msg = "";
                            if (prelev.getLocataire().getCompteBancaire().getBIC().trim().isEmpty())
                                msg += "BIC ";
                            if (prelev.getLocataire().getCompteBancaire().getIBAN().trim().isEmpty())
                                msg += "IBAN ";
                            if (prelev.getLocataire().getCompteBancaire().getBanque().trim().isEmpty())
                                msg += "Banque ";
                            MyAlert alert = new MyAlert(Alert.AlertType.WARNING,
                                    "Informations bancaires manquantes : \n" + msg + "\n" +
                                    "Le locataire " + prelev.getLocataire() + " ne pourra être prélevé.",
                                    ButtonType.OK);
                            alert.showAndWait();
                            continue;
                        }

                        BigDecimalCompta montantAppel = new BigDecimalCompta(rsLQU.getBigDecimal("MONTANTAPPEL"));
                        BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta montantDu = new BigDecimalCompta(BigDecimal.ZERO);
                        prelev.setMontantAppel(montantAppel);
                        // MONTANTPAYE is a single SUM and is null when no payment matches;
                        // montantPaye then stays zero.
                        if (rsLRE.next() && rsLRE.getBigDecimal("MONTANTPAYE") != null) {
                            montantPaye = new BigDecimalCompta(rsLRE.getBigDecimal("MONTANTPAYE"));
                        }
                        prelev.setMontantPaye(montantPaye);
                        montantDu = montantAppel.subtract(montantPaye);

                        // Colocataire and main-tenant shares follow the same rules and rounding as
                        // in getListePrelevements.
                        for (Locataire coloc : DAOFactory.getLocataireDAO().getListeColocs(prelev.getLocataire())) {
                            if (coloc.getTypePaiement().getNum() == 5) {
                                PrelevementLocataire prelevColoc = prelev.clone();
                                BigDecimalCompta montant = montantDu;
                                BigDecimalCompta pourcentageColoc = new BigDecimalCompta(coloc.getPourcentageColoc());
                                montant = new BigDecimalCompta(montant.divide(cent, 6, BigDecimal.ROUND_HALF_UP).multiply(pourcentageColoc));
                                prelevColoc.setMontantAppel(montantAppel);
                                prelevColoc.setMontantPaye(new BigDecimalCompta(BigDecimal.ZERO));
                                if (deduireOrganisme) {
                                    montant = montant.subtract(coloc.getMontantVerseParOrga());
                                }
                                prelevColoc.setMontantDu(montant);

                                //Mettre le coloc en principal
                                Locataire locatairePrincipal = prelev.getLocataire().clone();
                                locatairePrincipal.setCompteBancaire(coloc.getCompteBancaire());
                                locatairePrincipal.setRum(coloc.getRum());
                                locatairePrincipal.setDateSignatureMandatPrelevement(coloc.getDateSignatureMandatPrelevement());
                                locatairePrincipal.setNom(coloc.getNom());
                                locatairePrincipal.setPrenom(coloc.getPrenom());
                                prelevColoc.setLocataire(locatairePrincipal);

                                if (montant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                                    liste.add(prelevColoc);
                                }
                            }
                        }
                        BigDecimalCompta pourcentageLocPrincipal = new BigDecimalCompta(100.0)
                                .subtract(DAOFactory.getLocataireDAO().getTotalPourcentageColocation(prelev.getLocataire()));
                        BigDecimalCompta pourcentageLoc = new BigDecimalCompta(pourcentageLocPrincipal);
                        montantDu = new BigDecimalCompta(montantDu.divide(cent, 6, BigDecimal.ROUND_HALF_UP).multiply(pourcentageLoc));
                        if (deduireOrganisme) {
                            montantDu = montantDu.subtract(prelev.getLocataire().getMontantVerseParOrga());
                        }
                        if (montantDu.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                            prelev.setMontantDu(montantDu);
                            liste.add(prelev);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are reported and the entries built so far are returned.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return liste;
    }

    /**
     * Returns SQL that sums LQU_MONTANT for one tenant and one year. With positif false it keeps
     * rubrics whose RUB_TYPE ends in '-'; with true it keeps all others. COALESCE turns an empty
     * sum into 0, so the difference built below is never NULL. The text ends with a space, so
     * callers can append clauses.
     */
    private String fournirReqLQU(Boolean positif) {
        String restriction = "AND RUB_TYPE NOT LIKE '%-' ";
        if (!positif) {
            restriction = "AND RUB_TYPE LIKE '%-' ";
        }
        return "SELECT COALESCE(SUM(LQU_MONTANT), 0) AS MONTANT FROM T_LIGNEQUITTANCE_LQU LQU " +
                "INNER JOIN T_Quittance_QUI QUI ON QUI.QUI_NUM=LQU.QUI_NUM " +
                "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LQU.RUB_NUM " +
                "WHERE QUI.PER_NUM=? AND YEAR(QUI_DATEDEBUT)=? " + restriction;
    }

    /**
     * Wraps both single-row queries as derived tables and returns one MONTANTAPPEL row equal to
     * positive minus negative, e.g. 650 and 50 give 600. Placeholders of sqlLQUP come first, then
     * those of sqlLQUN.
     */
    private String fournirReqLQUTotal(String sqlLQUP, String sqlLQUN) {
        return "SELECT (req.MONTANT-req2.MONTANT) AS MONTANTAPPEL " +
                "FROM ( " +
                sqlLQUP +
                ") req," +
                "( " +
                sqlLQUN +
                ") req2";
    }
}
