/*
 * Works out how much each tenant still owes by reading the "Metier" H2 database. A tenant's called
 * amount is the sum of their call lines (T_LIGNEQUITTANCE_LQU), signed by the rubric type, and the
 * paid amount is the sum of the payment lines linked to those call lines. The balance is called
 * minus paid. getListeObj and getListPourCloture first select candidate tenants, then run two
 * per-tenant aggregate queries and keep those with a positive balance. getListeObjByDate does the
 * whole job in one nested query and rebuilds full Locataire objects from it, while the two
 * per-tenant methods list each call with its own balance. On any exception the methods report it
 * through ExceptionManager.showException and return the rows gathered so far.
 */
package fr.evlanex.gestion.impayesLocataires;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe ImpayesLocatairesDAO : DAO de calcul des impayés des locataires
 */
public class ImpayesLocatairesDAO implements DAO<Impaye> {

    /**
     * Returns one Impaye per tenant whose balance at dateButoir is positive and at least
     * seuilMontantImpaye. The tenants can be narrowed to one owner, to those with or without a row
     * in T_LOCATAIRECONTRAT_LCN (gli "Oui" or "Non"), and to those still present unless locParti
     * is true. gli, locParti and proprietaire must be non-null. An unboxing or equals on null
     * throws, and the exception ends up in the catch below. A gli value other than "Oui" or "Non"
     * applies no contract filter.
     */
    public List<Impaye> getListeObj(LocalDate dateButoir, BigDecimalCompta seuilMontantImpaye, Boolean locParti, Proprietaire proprietaire, String gli) {
        List<Impaye> liste = new ArrayList<>();
        // The connection is owned by this method and is released in the finally block on every
        // path.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");
            // Chercher les locataires actifs
            String sql = " SELECT LOC.PER_NUM " +
                    " FROM T_LOCATAIRE_LOC LOC " +
                    " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM " +
                    " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM " +
                    " INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM " +
                    " WHERE PER_ACTIF = TRUE " +
                    " AND ( HAB_DATESORTIE >= CURRENT_DATE " ; // Locataires présents

            // With locParti the two branches together match any non-null exit date. A row whose
            // HAB_DATESORTIE is NULL makes both comparisons unknown, so that row is dropped either
            // way.
            if (locParti) {
                sql += " OR HAB_DATESORTIE < CURRENT_DATE "; // On affiche aussi les partis
            }
            // The closing parenthesis has to come after the optional OR so that the OR stays
            // inside the date group. Without it, the OR would bind to the whole WHERE clause and
            // bypass the PER_ACTIF test.
            sql += ")";     // Fin test sur DATESORTIE

            // "Oui" keeps only tenants who appear in T_LOCATAIRECONTRAT_LCN, and "Non" keeps only
            // those who do not. The two tests are exclusive, so at most one subquery is appended.
            if (gli.equals("Oui")) {
                sql += " AND LOC.PER_NUM IN ( SELECT PER_NUM FROM T_LOCATAIRECONTRAT_LCN ) "; // Filtre sur locataire GLI
            }
            if (gli.equals("Non")) {
                sql += " AND LOC.PER_NUM NOT IN ( SELECT PER_NUM FROM T_LOCATAIRECONTRAT_LCN ) "; // Filtre sur locataire NON GLI
            }

            // An owner number of 0 means no owner filter. The placeholder added here and the
            // binding at the second test must stay under the same condition, or the parameter
            // count no longer matches.
            if (proprietaire.getNum() != 0){
                sql += " AND LOT.PER_NUM = ? ";
            }
            // A tenant linked to several lots through T_HABITER_HAB gives several joined rows.
            // Grouping on LOC.PER_NUM collapses them, so each tenant is processed once.
            sql += " GROUP BY LOC.PER_NUM " +
                    " ORDER BY PER_NOM, LOC.LOC_CODE ";
            PreparedStatement pstmt = connect.prepareStatement(sql);
            // When the owner filter is present, its placeholder is the only one in the statement,
            // hence index 1.
            if (proprietaire.getNum() != 0){
                pstmt.setInt(1, proprietaire.getNum());
            }
            ResultSet rs = pstmt.executeQuery();
            // For each candidate tenant, two separate aggregates are run: the total called
            // (sqlLQU) and the total paid (sqlLRE), both limited to calls starting on or before
            // dateButoir.
            while (rs.next()) {
                // Adds the line amounts whose rubric type has '+' as its second character and
                // subtracts those with '-'. Any other second character counts as 0. Grouping by
                // PER_NUM yields at most one row. For example, lines of 500 and 50 of '+' types
                // with no '-' line give totalLQU = 550.
                String sqlLQU = " SELECT PER_NUM, "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN LQU_MONTANT ELSE 0 END) - "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LQU_MONTANT ELSE 0 END) AS totalLQU "+
                        " FROM T_LIGNEQUITTANCE_LQU LQU "+
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM" +
                        " WHERE PER_NUM = ? " +
                        " AND QUI_DATEDEBUT <= ? "+
                        " GROUP BY PER_NUM "+
                        " ORDER BY PER_NUM ";
                // The LEFT JOIN keeps call lines that have no payment yet, and on the '+' side a
                // missing payment counts as 0. On the '-' side a NULL payment is left as NULL and
                // ignored by SUM. If every joined row is a '-' line without payment, that SUM is
                // NULL and so is totalLRE, which is why the result is tested for null below. For
                // example, one payment of 300 on a '+' line gives totalLRE = 300.
                String sqlLRE = " SELECT PER_NUM, "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END ELSE 0 END) - "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS totalLRE "+
                        " FROM T_LIGNEQUITTANCE_LQU LQU "+
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM " +
                        " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM  " +
                        " WHERE PER_NUM = ? " +
                        " AND QUI_DATEDEBUT <= ? " +
                        " GROUP BY PER_NUM "+
                        " ORDER BY PER_NUM ";

                // Both statements are prepared again for every tenant, because each one carries
                // that tenant's number and the cutoff date.
                PreparedStatement pstmtLQU = connect.prepareStatement(sqlLQU);
                PreparedStatement pstmtLRE = connect.prepareStatement(sqlLRE);
                pstmtLQU.setInt(1,rs.getInt("PER_NUM"));
                pstmtLRE.setInt(1,rs.getInt("PER_NUM"));
                // The cutoff is inclusive: a call starting exactly on dateButoir is counted in
                // both totals.
                pstmtLQU.setDate(2, Date.valueOf(dateButoir));
                pstmtLRE.setDate(2, Date.valueOf(dateButoir));
                ResultSet rsLQU = pstmtLQU.executeQuery();
                ResultSet rsLRE = pstmtLRE.executeQuery();
                // No row means the tenant has no call line starting by the cutoff. Such a tenant
                // is skipped entirely, not reported with zero amounts.
                if( rsLQU.next()){
                    Impaye impaye = new Impaye();
                    // The full tenant is loaded through the tenant DAO for every tenant with
                    // calls, even one that the threshold test later drops.
                    impaye.setLocataire(DAOFactory.getLocataireDAO().find(rs.getInt("PER_NUM")));
                    BigDecimalCompta montantAppel = new BigDecimalCompta(rsLQU.getBigDecimal("totalLQU"));
                    BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta montantDu = new BigDecimalCompta(BigDecimal.ZERO);
                    impaye.setMontantAPayer(montantAppel);
                    // The paid amount stays at zero when the payment query returns no row or a
                    // NULL total.
                    if (rsLRE.next() && rsLRE.getBigDecimal("totalLRE") != null) {
                        montantPaye = new BigDecimalCompta(rsLRE.getBigDecimal("totalLRE"));
                    }
                    impaye.setMontantPaye(montantPaye);
                    // For example, 550 called and 300 paid leave 250 due.
                    montantDu = montantAppel.subtract(montantPaye);
                    impaye.setMontantImpaye(montantDu);
                    // Share of the called amount still unpaid: 250 due on 550 called gives 45,45.
                    if (montantAppel.signum() != 0) {
                        // The percentage is kept to 2 decimals with half-up rounding. When nothing
                        // was called, the guard above skips this step, which avoids a division by
                        // zero and leaves the percentage unset.
                        impaye.setPourcMontantImpaye(montantDu.multiply(BigDecimalCompta.cent).divide(montantAppel, 2, RoundingMode.HALF_UP));
                    }
                    // Both tests must hold: the amount due reaches the threshold and is strictly
                    // positive. With a threshold of 100, a due of 250 is kept. With a threshold of
                    // 0, a tenant who owes exactly 0 passes the first test but fails the second,
                    // and a tenant who has overpaid fails both.
                    if (montantDu.compareTo(seuilMontantImpaye) >= 0 && montantDu.compareTo(new BigDecimalCompta(0.0)) == 1) {
                        liste.add(impaye);
                    }
                }
            }

        } catch (Exception ex) {
            // The partial list is returned. The finally block still runs before the return, so the
            // connection is closed.
            ExceptionManager.showException(ex);
            return liste;
        } finally {
            connexionH2.closeConnection();
        }

        return liste;

    }

    /**
     * Cette méthode renvoie les locataires actifs qui sont redevables d'une somme à la date butoir
     */
    public List<Locataire> getListPourCloture(LocalDate dateButoir, Connection connect) {
        // Uses the connection supplied by the caller and never closes it; only its own statements
        // are closed. Only PER_ACTIF and a non-null exit date filter the tenants. The two date
        // branches cover present and departed tenants alike, and there is no owner or contract
        // filter.
        List<Locataire> liste = new ArrayList<>();
        try {
            PreparedStatement pstmt = connect.prepareStatement(" SELECT LOC.PER_NUM " +
                    " FROM T_LOCATAIRE_LOC LOC " +
                    " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM " +
                    " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM " +
                    " INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM " +
                    " WHERE PER_ACTIF = TRUE " +
                    " AND ( HAB_DATESORTIE >= NOW() " + // Locataires présents
                    " OR HAB_DATESORTIE < NOW() )" + // On affiche aussi les partis
                    " GROUP BY LOC.PER_NUM " +
                    " ORDER BY PER_NOM, LOC.LOC_CODE "
            );
            ResultSet rs = pstmt.executeQuery();
            // The per-tenant computation is the same as in getListeObj: the total called minus the
            // total paid, both for calls starting on or before dateButoir.
            while (rs.next()) {
                String sqlLQU = " SELECT PER_NUM, "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN LQU_MONTANT ELSE 0 END) - "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LQU_MONTANT ELSE 0 END) AS totalLQU "+
                        " FROM T_LIGNEQUITTANCE_LQU LQU "+
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM" +
                        " WHERE PER_NUM = ? " +
                        " AND QUI_DATEDEBUT <= ? "+
                        " GROUP BY PER_NUM "+
                        " ORDER BY PER_NUM ";
                String sqlLRE = " SELECT PER_NUM, "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END ELSE 0 END) - "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS totalLRE "+
                        " FROM T_LIGNEQUITTANCE_LQU LQU "+
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM " +
                        " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM  " +
                        " WHERE PER_NUM = ? " +
                        " AND QUI_DATEDEBUT <= ? " +
                        " GROUP BY PER_NUM "+
                        " ORDER BY PER_NUM ";

                PreparedStatement pstmtLQU = connect.prepareStatement(sqlLQU);
                PreparedStatement pstmtLRE = connect.prepareStatement(sqlLRE);
                pstmtLQU.setInt(1,rs.getInt("PER_NUM"));
                pstmtLRE.setInt(1,rs.getInt("PER_NUM"));
                pstmtLQU.setDate(2, Date.valueOf(dateButoir));
                pstmtLRE.setDate(2, Date.valueOf(dateButoir));
                ResultSet rsLQU = pstmtLQU.executeQuery();
                ResultSet rsLRE = pstmtLRE.executeQuery();
                if( rsLQU.next()) {
                    // Only the tenant number is filled in. Callers get identifiers, not fully
                    // loaded tenants.
                    Locataire loc = new Locataire();
                    loc.setNum(rs.getInt("PER_NUM"));
                    BigDecimalCompta montantAppel = new BigDecimalCompta(rsLQU.getBigDecimal("totalLQU"));
                    BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta montantDu = new BigDecimalCompta(BigDecimal.ZERO);
                    if (rsLRE.next() && rsLRE.getBigDecimal("totalLRE") != null) {
                        montantPaye = new BigDecimalCompta(rsLRE.getBigDecimal("totalLRE"));
                    }
                    montantDu = montantAppel.subtract(montantPaye);
                    // There is no threshold here: any strictly positive balance, however small,
                    // puts the tenant in the list.
                    if (montantDu.compareTo(new BigDecimalCompta(0.0)) == 1) {
                        liste.add(loc);
                    }
                }
                // The per-tenant statements are closed at the end of each iteration so they do not
                // pile up on the caller's connection across the loop.
                pstmtLQU.close();
                pstmtLRE.close();
            }
            pstmt.close();

        } catch (Exception ex) {
            // The error is reported and the tenants found so far are returned. The caller's
            // connection is left open.
            ExceptionManager.showException(ex);
        }

        return liste;
    }

    /**
     * Cette méthode renvoie la liste des appels non réglés d'un locataire débutant avant la date donnée
     */
    public List<LigneImpaye> getListeAppelsImpayesParLocataire(LocalDate dateDebutAppel, int perNum) {
        // Lists the calls of tenant perNum that start strictly before dateDebutAppel, with the
        // amount called, paid and still due for each call. Note the strict <, where the other
        // methods use <=.
        List<LigneImpaye> listData = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");

            // Rows whose QUI_ESTREGLEE equals 2 are left out. A NULL QUI_ESTREGLEE also fails the
            // <> test, so those rows are excluded too.
            String sql = " SELECT PER_NUM, QUI_NUM, QUI_MONTANT, QUI_DATEDEBUT, QUI_DATEFIN "+
                            " FROM T_QUITTANCE_QUI "+
                            " WHERE PER_NUM = ? "+
                            " AND QUI_DATEDEBUT < ? " +
                            " AND QUI_ESTREGLEE <> 2 ";
            PreparedStatement pstmt = connect.prepareStatement(sql);
            pstmt.setInt(1, perNum);
            pstmt.setDate(2, Date.valueOf(dateDebutAppel));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                // Grouping by LQU.LQU_NUM yields one signed payment total per call line of this
                // call. The Java loop below adds them up into the total paid for the whole call.
                String sqlLRE = " SELECT PER_NUM, "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END ELSE 0 END) - "+
                        " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS totalLRE "+
                        " FROM T_LIGNEQUITTANCE_LQU LQU "+
                        " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM " +
                        " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM " +
                        " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM  " +
                        " WHERE QUI.QUI_NUM = ? " +
                        " GROUP BY LQU.LQU_NUM ";
                PreparedStatement pstmtLRE = connect.prepareStatement(sqlLRE);
                pstmtLRE.setInt(1, rs.getInt("QUI_NUM"));
                ResultSet rsLRE = pstmtLRE.executeQuery();
                LigneImpaye ligneImpaye = new LigneImpaye();
                ligneImpaye.setNumeroAppel(rs.getInt("QUI_Num"));
                // The amount to pay comes from the call header QUI_MONTANT, not from summing its
                // lines.
                ligneImpaye.setMontantAPayer(new BigDecimalCompta(rs.getBigDecimal("QUI_MONTANT")));
                BigDecimalCompta montantPaye = new BigDecimalCompta(0.0);
                // The totals of all call lines are summed into montantPaye. For example, line
                // totals of 300 and 0 give 300 paid.
                while (rsLRE.next()) {
                    if(new BigDecimalCompta( rsLRE.getBigDecimal("totalLRE")) != null) {
                        montantPaye = montantPaye.add(new BigDecimalCompta(rsLRE.getBigDecimal("totalLRE")));
                    }
                }
                ligneImpaye.setMontantPaye(montantPaye);
                // The amount due is called minus paid. For example, QUI_MONTANT 550 with 300 paid
                // leaves 250.
                ligneImpaye.setMontantImpaye(ligneImpaye.getMontantAPayer().subtract(ligneImpaye.getMontantPaye()));
                // A NULL start or end date throws here, which stops the loop, and the calls
                // already built are returned through the catch.
                ligneImpaye.setDateDebut(rs.getDate("QUI_DateDebut").toLocalDate());
                ligneImpaye.setDateFin(rs.getDate("QUI_DateFin").toLocalDate());
                listData.add(ligneImpaye);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
            return listData;
        } finally {
            connexionH2.closeConnection();
        }

        return listData;
    }


    /**
     * Returns one Impaye per active tenant whose unpaid total, for calls starting on or before
     * dateDebutAppel, reaches seuilMontantImpaye and whose unpaid share reaches
     * seuilPourcMontantImpaye. Tenants flagged LOC_PaieTermeEchu are excluded. Each result carries
     * a Locataire rebuilt directly from the query columns.
     */
    public List<Impaye> getListeObjByDate(LocalDate dateDebutAppel, BigDecimalCompta seuilMontantImpaye, BigDecimalCompta seuilPourcMontantImpaye) {
        List<Impaye> listData = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Metier");
            // The inner query yields one row per tenant and call. In it, Montant_A_Payer2 is
            // QUI_Montant, and Montant_Paye2 is the payment sum where only the exact types 'P-'
            // and 'G-' are negated and all others are added. Montant_Impaye2 is QUI_Montant minus
            // that sum, with NULL counted as 0. The outer query sums these rows per tenant and
            // computes the unpaid share only when the total called is positive. For example, calls
            // of 550 and 550 with 300 and 550 paid give 1100 called, 850 paid, 250 unpaid and
            // about 22.7 percent.
            String reqSQL = "SELECT  PER_Num, SUM(Montant_A_Payer2) AS Montant_A_Payer, " +
                    " SUM(Montant_Paye2) AS Montant_Paye, " +
                    " SUM(Montant_Impaye2) AS Montant_Impaye, " +
                    " CASE WHEN (SUM(Montant_A_Payer2) > 0) THEN " +
                    "                    SUM(Montant_Impaye2) * 100 / SUM(Montant_A_payer2) END AS Pourcentage_Impaye, " +
                    "PER_Nom, " +
                    " PER_Prenom, " +
                    " PER_IdSociete, " +
                    " PER_Profession, " +
                    " PER_SiretTVA, " +
                    " PER_LieuNaissance, " +
                    " PER_Adresse1, " +
                    " PER_Adresse2, " +
                    " PER_Adresse3, " +
                    " PER_CP, " +
                    " PER_Ville, " +
                    " PER_Pays, " +
                    " PER_Tel1, " +
                    " PER_Tel2, " +
                    " PER_Tel3, " +
                    " PER_Tel4, " +
                    " PER_Email1, " +
                    " PER_Email2, " +
                    " PER_Email3, " +
                    " PER_Email4, " +
                    " PER_Remarque, " +
                    " PER_Dossier, " +
                    " PER_DateNaissance, " +
                    " QUA_Num, " +
                    " QUA_Lib, " +
                    " QUA_LibLong, " +
                    " TPP_Num, " +
                    " TPP_Lib, " +
                    " TPP_Pos, " +
                    " TPP_Type, " +
                    " LOC_Code, " +
                    " LOC_MoisRevision, " +
                    " LOC_MoisQuittancement, " +
                    " LOC_PeriodiciteAnnuelleRevision, " +
                    " LOC_AnneeDerniereRevision, " +
                    " LOC_NoReviserLoyer, " +
                    "  LOC_RevisionDepotGarantie, " +
                    " LOC_DepotGarantiePro, " +
                    " LOC_DepotGarantieAge, " +
                    " LOC_NOMQUITTAN, " +
                    " LOC_PRENOMQUITTAN, " +
                    " LOC_ADRESSE1QUITTAN, " +
                    " LOC_ADRESSE2QUITTAN, " +
                    " LOC_ADRESSE3QUITTAN, " +
                    " LOC_CPQUITTAN, " +
                    " LOC_VILLEQUITTAN, " +
                    " LOC_PAYSQUITTAN, " +
                    " QUA_NumQuittan, " +
                    " QUA_LibQuittan, " +
                    " QUA_LibLongQuittan, " +
                    " LOC_EditionAvisEcheanceAuto, " +
                    " LOC_EditionQuittanceAuto, " +
                    " LOC_EnvoiQuittancesAvisMail, " +
                    " LOC_PaieTermeEchu, " +
                    " LOC_IndemniteOccu, " +
                    " LOC_Contentieux, " +
                    " LOC_TitreAvisEcheanceQuittance, " +
                    "  LOC_LocPrecedent, " +
                    " LOC_LoyerLocPrecedent, " +
                    " LOC_DateDebutBailLocPrecedent, " +
                    " LOC_DateDernierRegLocPrecedent, " +
                    "LOC_ASSREF, " +
                    "LOC_ASSDATEADH, " +
                    "LOC_ASSDATEFIN, " +
                    "LOC_ASSPASSGRL, " +
                    "BAI_Num, " +
                    "        TPB_Lib, " +
                    "        TPB_PERIODEQUITTANCEMENT " +
                    " FROM (SELECT DISTINCT PER.PER_Num, PER_Nom, PER_Prenom, QUI.QUI_Num, QUI_Montant AS Montant_A_Payer2, " +
                    " SUM(CASE (RUB_Type) " +
                    "           WHEN 'P-' THEN -LRE_MontantPaye " +
                    "           WHEN 'G-' THEN -LRE_MontantPaye " +
                    "           ELSE LRE_MontantPaye " +
                    "       END) AS Montant_Paye2, " +
                    "QUI_Montant - (CASE WHEN  SUM(CASE (RUB_Type) " +
                    "                               WHEN 'P-' THEN -LRE_MontantPaye " +
                    "                               WHEN 'G-' THEN -LRE_MontantPaye " +
                    "                               ELSE LRE_MontantPaye " +
                    "                              END) IS NULL THEN 0 " +
                    "                 ELSE  SUM(CASE (RUB_Type) " +
                    "                               WHEN 'P-' THEN -LRE_MontantPaye " +
                    "                               WHEN 'G-' THEN -LRE_MontantPaye " +
                    "                               ELSE LRE_MontantPaye " +
                    "                           END) " +
                    "                 END) AS Montant_Impaye2, " +
                    "PER_IdSociete, " +
                    " PER_Profession, " +
                    " PER_SiretTVA, " +
                    " PER_LieuNaissance, " +
                    " PER_Adresse1, " +
                    " PER_Adresse2, " +
                    " PER_Adresse3, " +
                    " PER_CP, " +
                    " PER_Ville, " +
                    " PER_Pays, " +
                    " PER_Tel1, " +
                    " PER_Tel2, " +
                    " PER_Tel3, " +
                    " PER_Tel4, " +
                    " PER_Email1, " +
                    " PER_Email2, " +
                    " PER_Email3, " +
                    " PER_Email4, " +
                    " PER_Remarque, " +
                    " PER_Dossier, " +
                    " PER_DateNaissance, " +
                    " PER.QUA_Num, " +
                    " QUA.QUA_Lib, " +
                    " QUA.QUA_LibLong, " +
                    " PER.TPP_Num, " +
                    " TPP_Lib, " +
                    " TPP_Pos, " +
                    " TPP_Type, " +
                    " LOC_Code, " +
                    " LOC_MoisRevision, " +
                    " LOC_MoisQuittancement, " +
                    " LOC_PeriodiciteAnnuelleRevision, " +
                    " LOC_AnneeDerniereRevision, " +
                    " LOC_NoReviserLoyer, " +
                    "  LOC_RevisionDepotGarantie, " +
                    " LOC_DepotGarantiePro, " +
                    " LOC_DepotGarantieAge, " +
                    " LOC_NOMQUITTAN, " +
                    " LOC_PRENOMQUITTAN, " +
                    " LOC_ADRESSE1QUITTAN, " +
                    " LOC_ADRESSE2QUITTAN, " +
                    " LOC_ADRESSE3QUITTAN, " +
                    " LOC_CPQUITTAN, " +
                    " LOC_VILLEQUITTAN, " +
                    " LOC_PAYSQUITTAN, " +
                    " LOC.QUA_Num AS QUA_NumQuittan, " +
                    " QUA2.QUA_Lib AS QUA_LibQuittan, " +
                    " QUA2.QUA_LibLong AS QUA_LibLongQuittan, " +
                    " LOC_EditionAvisEcheanceAuto, " +
                    " LOC_EditionQuittanceAuto, " +
                    " LOC_EnvoiQuittancesAvisMail, " +
                    " LOC_PaieTermeEchu, " +
                    " LOC_IndemniteOccu, " +
                    " LOC_Contentieux, " +
                    " LOC_TitreAvisEcheanceQuittance, " +
                    "  LOC_LocPrecedent, " +
                    " LOC_LoyerLocPrecedent, " +
                    " LOC_DateDebutBailLocPrecedent, " +
                    " LOC_DateDernierRegLocPrecedent, " +
                    "LOC_ASSREF, " +
                    "LOC_ASSDATEADH, " +
                    "LOC_ASSDATEFIN, " +
                    "LOC_ASSPASSGRL, " +
                    "BAI.BAI_Num, " +
                    "        TPB_Lib, " +
                    "        TPB_PERIODEQUITTANCEMENT " +
                    " FROM T_Quittance_QUI QUI LEFT JOIN T_LigneQuittance_LQU LQU ON LQU.QUI_Num = QUI.QUI_Num " +
                    " LEFT JOIN T_LigneReglementLocataire_LRE LRE ON LRE.LQU_Num = LQU.LQU_Num " +
                    " LEFT JOIN T_ReglementLocataire_REG REG ON REG.REG_Num = LRE.REG_Num " +

                    " JOIN T_Locataire_LOC LOC ON QUI.PER_Num = LOC.PER_Num " +
                    "           JOIN T_Personne_PER PER ON PER.PER_Num= LOC.PER_Num " +
                    "        JOIN T_Qualite_QUA QUA ON QUA.QUA_Num = PER.QUA_Num " +
                    "            JOIN T_Habiter_HAB HAB ON HAB.PER_Num = PER.PER_Num " +
                    "            JOIN T_Lot_LOT LOT ON HAB.LOT_Num = LOT.Lot_Num " +
                    "            JOIN T_Bail_BAI BAI ON HAB.BAI_Num = BAI.BAI_Num " +
                    "           JOIN T_TypeBail_TPB TPB ON TPB.TPB_Num = BAI.TPB_Num " +
                    "   JOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num " +
                    " JOIN T_Qualite_QUA QUA2 ON QUA2.QUA_Num = LOC.QUA_Num " +
                    " JOIN T_Rubrique_RUB RUB ON LQU.RUB_Num = RUB.RUB_Num " +

                    " WHERE QUI_DateDebut <= '" + Date.valueOf(dateDebutAppel) + "' " +
                    " AND LOC_PaieTermeEchu IS FALSE AND PER.PER_ACTIF=true " +
                    " GROUP BY PER.PER_Num, PER_Nom, PER_Prenom, QUI.QUI_Num, QUI_Montant, PER_IdSociete, PER_Profession, " +
                    " PER_SiretTVA, " +
                    " PER_LieuNaissance, " +
                    " PER_Adresse1, " +
                    " PER_Adresse2, " +
                    " PER_Adresse3, " +
                    " PER_CP, " +
                    " PER_Ville, " +
                    " PER_Pays, " +
                    " PER_Tel1, " +
                    " PER_Tel2, " +
                    " PER_Tel3, " +
                    " PER_Tel4, " +
                    " PER_Email1, " +
                    " PER_Email2, " +
                    " PER_Email3, " +
                    " PER_Email4, " +
                    " PER_Remarque, " +
                    " PER_Dossier, " +
                    " PER_DateNaissance, " +
                    " PER.QUA_Num, " +
                    " QUA.QUA_Lib, " +
                    " QUA.QUA_LibLong, " +
                    " PER.TPP_Num, " +
                    " TPP_Lib, " +
                    " TPP_Pos, " +
                    " TPP_Type, " +
                    " LOC_Code, " +
                    " LOC_MoisRevision, " +
                    " LOC_MoisQuittancement, " +
                    " LOC_PeriodiciteAnnuelleRevision, " +
                    " LOC_AnneeDerniereRevision, " +
                    " LOC_NoReviserLoyer, " +
                    "  LOC_RevisionDepotGarantie, " +
                    " LOC_DepotGarantiePro, " +
                    " LOC_DepotGarantieAge, " +
                    " LOC_NOMQUITTAN, " +
                    " LOC_PRENOMQUITTAN, " +
                    " LOC_ADRESSE1QUITTAN, " +
                    " LOC_ADRESSE2QUITTAN, " +
                    " LOC_ADRESSE3QUITTAN, " +
                    " LOC_CPQUITTAN, " +
                    " LOC_VILLEQUITTAN, " +
                    " LOC_PAYSQUITTAN, " +
                    " LOC.QUA_Num, " +
                    " QUA2.QUA_Lib, " +
                    " QUA2.QUA_LibLong, " +
                    " LOC_EditionAvisEcheanceAuto, " +
                    " LOC_EditionQuittanceAuto, " +
                    " LOC_EnvoiQuittancesAvisMail, " +
                    " LOC_PaieTermeEchu, " +
                    " LOC_IndemniteOccu, " +
                    " LOC_Contentieux, " +
                    " LOC_TitreAvisEcheanceQuittance, " +
                    "  LOC_LocPrecedent, " +
                    " LOC_LoyerLocPrecedent, " +
                    " LOC_DateDebutBailLocPrecedent, " +
                    " LOC_DateDernierRegLocPrecedent, " +
                    "LOC_ASSREF, " +
                    "LOC_ASSDATEADH, " +
                    "LOC_ASSDATEFIN, " +
                    "LOC_ASSPASSGRL, " +
                    "BAI.BAI_Num, " +
                    "        TPB_Lib, " +
                    "        TPB_PERIODEQUITTANCEMENT " +
                    " ORDER BY PER_Nom) " +
                    "GROUP BY PER_Num, PER_Nom,  PER_Prenom, PER_IdSociete, " +
                    " PER_Nom, " +
                    " PER_Prenom, " +
                    " PER_Profession, " +
                    " PER_SiretTVA, " +
                    " PER_LieuNaissance, " +
                    " PER_Adresse1, " +
                    " PER_Adresse2, " +
                    " PER_Adresse3, " +
                    " PER_CP, " +
                    " PER_Ville, " +
                    " PER_Pays, " +
                    " PER_Tel1, " +
                    " PER_Tel2, " +
                    " PER_Tel3, " +
                    " PER_Tel4, " +
                    " PER_Email1, " +
                    " PER_Email2, " +
                    " PER_Email3, " +
                    " PER_Email4, " +
                    " PER_Remarque, " +
                    " PER_Dossier, " +
                    " PER_DateNaissance, " +
                    " QUA_Num, " +
                    " QUA_Lib, " +
                    " QUA_LibLong, " +
                    " TPP_Num, " +
                    " TPP_Lib, " +
                    " TPP_Pos, " +
                    " TPP_Type, " +
                    " LOC_Code, " +
                    " LOC_MoisRevision, " +
                    " LOC_MoisQuittancement, " +
                    " LOC_PeriodiciteAnnuelleRevision, " +
                    " LOC_AnneeDerniereRevision, " +
                    " LOC_NoReviserLoyer, " +
                    "  LOC_RevisionDepotGarantie, " +
                    " LOC_DepotGarantiePro, " +
                    " LOC_DepotGarantieAge, " +
                    " LOC_NOMQUITTAN, " +
                    " LOC_PRENOMQUITTAN, " +
                    " LOC_ADRESSE1QUITTAN, " +
                    " LOC_ADRESSE2QUITTAN, " +
                    " LOC_ADRESSE3QUITTAN, " +
                    " LOC_CPQUITTAN, " +
                    " LOC_VILLEQUITTAN, " +
                    " LOC_PAYSQUITTAN, " +
                    " QUA_NumQuittan, " +
                    " QUA_LibQuittan, " +
                    " QUA_LibLongQuittan, " +
                    " LOC_EditionAvisEcheanceAuto, " +
                    " LOC_EditionQuittanceAuto, " +
                    " LOC_EnvoiQuittancesAvisMail, " +
                    " LOC_PaieTermeEchu, " +
                    " LOC_IndemniteOccu, " +
                    " LOC_Contentieux, " +
                    " LOC_TitreAvisEcheanceQuittance, " +
                    "  LOC_LocPrecedent, " +
                    " LOC_LoyerLocPrecedent, " +
                    " LOC_DateDebutBailLocPrecedent, " +
                    " LOC_DateDernierRegLocPrecedent, " +
                    "LOC_ASSREF, " +
                    "LOC_ASSDATEADH, " +
                    "LOC_ASSDATEFIN, " +
                    "LOC_ASSPASSGRL, " +
                    "BAI_Num, " +
                    "        TPB_Lib, " +
                    "        TPB_PERIODEQUITTANCEMENT " +
                    " HAVING Montant_Impaye >= " + seuilMontantImpaye + " AND Pourcentage_Impaye >= " + seuilPourcMontantImpaye + "ORDER BY PER_Nom";
            PreparedStatement pstmt = connect.prepareStatement(reqSQL);
            // A NULL Pourcentage_Impaye, which happens when the total called is not positive,
            // makes the HAVING comparison unknown, so such tenants never come back. BAI_Num and
            // the TPB columns are part of both groupings, so a tenant linked to several leases
            // yields one row per lease.
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                // The strictly positive test is repeated in Java because a threshold of 0 or below
                // would let fully paid or overpaid tenants through the HAVING clause.
                if (new BigDecimalCompta(result.getBigDecimal("Montant_Impaye")).compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                    Locataire loc = new Locataire();
                    loc.setCode(result.getString("LOC_Code"));
                    loc.setMoisRevision(result.getString("LOC_MoisRevision"));
                    loc.setMoisQuittancement(Periode.correspondanceBase(result.getInt("LOC_MoisQuittancement")));
                    loc.setPeriodiciteAnnuelleRevision(result.getInt("LOC_PeriodiciteAnnuelleRevision"));
                    loc.setAnneeDerniereRevision(result.getInt("LOC_AnneeDerniereRevision"));
                    loc.setNoReviserLoyer(result.getBoolean("LOC_NoReviserLoyer"));
                    loc.setRevisionDepotGarantie(result.getBoolean("LOC_RevisionDepotGarantie"));
                    loc.setDepotGarantiePro(new BigDecimalCompta(result.getBigDecimal("LOC_DepotGarantiePro")));
                    loc.setDepotGarantieAge(new BigDecimalCompta(result.getBigDecimal("LOC_DepotGarantieAge")));
                    loc.setNomQuittan(result.getString("LOC_NomQuittan"));
                    loc.setPrenomQuittan(result.getString("LOC_PrenomQuittan"));
                    loc.setAdresse1Quittan(result.getString("LOC_Adresse1Quittan"));
                    loc.setAdresse2Quittan(result.getString("LOC_Adresse2Quittan"));
                    loc.setAdresse3Quittan(result.getString("LOC_Adresse3Quittan"));
                    loc.setCPQuittan(result.getString("LOC_CPQuittan"));
                    loc.setVilleQuittan(result.getString("LOC_VilleQuittan"));
                    loc.setPaysQuittan(result.getString("LOC_PaysQuittan"));
                    // The quality used on receipts comes from LOC.QUA_Num, aliased as
                    // QUA_NumQuittan. It is separate from the person's own quality built further
                    // down from PER.QUA_Num.
                    Qualite quaQuittance = new Qualite(result.getInt("QUA_NumQuittan"), result.getString("QUA_LibQuittan"), result.getString("QUA_LibLongQuittan"));
                    loc.setLaQualiteQuittan(quaQuittance);
                    loc.setEditionAvisEcheanceAuto(result.getBoolean("LOC_EditionAvisEcheanceAuto"));
                    loc.setEditionQuittanceAuto(result.getBoolean("LOC_EditionQuittanceAuto"));
                    loc.setEnvoiQuittancesAvisMail(result.getBoolean("LOC_EnvoiQuittancesAvisMail"));
                    loc.setPaieTermeEchu(result.getBoolean("LOC_PaieTermeEchu"));
                    loc.setIndemniteOccu(result.getBoolean("LOC_IndemniteOccu"));
                    loc.setContentieux(result.getBoolean("LOC_Contentieux"));
                    loc.setTitreAvisEcheanceQuittance(result.getString("LOC_TitreAvisEcheanceQuittance"));
                    loc.setLocPrecedent(result.getString("LOC_LocPrecedent"));
                    loc.setLoyerLocPrecedent(new BigDecimalCompta(result.getBigDecimal("LOC_LoyerLocPrecedent")));
                    // NULL dates are passed on as null, and the setters store their default.
                    loc.setDateDebutBailLocPrecedent(toLocalDateOrNull(result.getDate("LOC_DateDebutBailLocPrecedent")));
                    loc.setDateDernierReglementLocPrecedent(toLocalDateOrNull(result.getDate("LOC_DateDernierRegLocPrecedent")));
                    loc.setIdSociete(result.getString("PER_IdSociete"));
                    loc.setNum(result.getInt("PER_Num"));
                    loc.setNom(result.getString("PER_Nom"));
                    loc.setPrenom(result.getString("PER_Prenom"));
                    loc.setProfession(result.getString("PER_Profession"));
                    loc.setSiretTVA(result.getString("PER_SiretTVA"));
                    loc.setLieuNaissance(result.getString("PER_LieuNaissance"));
                    loc.setAdresse1(result.getString("PER_Adresse1"));
                    loc.setAdresse2(result.getString("PER_Adresse2"));
                    loc.setAdresse3(result.getString("PER_Adresse3"));
                    loc.setCP(result.getString("PER_CP"));
                    loc.setVille(result.getString("PER_Ville"));
                    loc.setPays(result.getString("PER_Pays"));
                    loc.setTel1(result.getString("PER_Tel1"));
                    loc.setTel2(result.getString("PER_Tel2"));
                    loc.setTel3(result.getString("PER_Tel3"));
                    loc.setTel4(result.getString("PER_Tel4"));
                    loc.setEmail1(result.getString("PER_Email1"));
                    loc.setEmail2(result.getString("PER_Email2"));
                    loc.setEmail3(result.getString("PER_Email3"));
                    loc.setEmail4(result.getString("PER_Email4"));
                    loc.setRemarque(result.getString("PER_Remarque"));
                    loc.setDossier(result.getString("PER_Dossier"));
                    // Same null-to-null conversion as toLocalDateOrNull, written inline.
                    loc.setDateNaissance(result.getDate("PER_DateNaissance") == null ? null : result.getDate("PER_DateNaissance").toLocalDate());
                    Qualite qua = new Qualite(result.getInt("QUA_Num"), result.getString("QUA_Lib"), result.getString("QUA_LibLong"));
                    loc.setQualite(qua);
                    TypePaiement tpp = new TypePaiement(result.getInt("TPP_Num"), result.getString("TPP_Lib"), result.getInt("TPP_Pos"), result.getString("TPP_Type"));
                    loc.setTypePaiement(tpp);
                    // The agency is not part of the query, so an empty Agence is attached.
                    loc.setAgence(new Agence());
                    loc.setAssRef(result.getString("LOC_AssRef"));
                    loc.setAssDateAdh(toLocalDateOrNull(result.getDate("LOC_AssDateAdh")));
                    loc.setAssDateFin(toLocalDateOrNull(result.getDate("LOC_AssDateFin")));
                    loc.setAssPassGRL(result.getBoolean("LOC_AssPassGRL"));
                    // The amounts are the per-tenant sums from the outer query. The percentage is
                    // non-null for every row that passed the HAVING clause.
                    Impaye impaye = new Impaye(
                            loc,
                            new BigDecimalCompta(result.getBigDecimal("Montant_A_Payer")),
                            new BigDecimalCompta(result.getBigDecimal("Montant_Paye")),
                            new BigDecimalCompta(result.getBigDecimal("Montant_Impaye")),
                            new BigDecimalCompta(result.getBigDecimal("Pourcentage_Impaye"))
                    );
                    listData.add(impaye);
                    impaye.getPourcMontantImpaye();
                }
            }
        } catch (Exception e) {
            // The error is reported, and the tenants built before the failure are returned after
            // the connection is closed.
            ExceptionManager.showException(e);
            return listData;
        } finally {
            connexionH2.closeConnection();
        }
        return listData;
    }

    /**
     * Lists every call of tenant perNum starting on or before dateDebutAppel, in start-date order,
     * with no settlement filter. It applies the same 'P-'/'G-' sign rule as getListeObjByDate. By
     * contrast, getListeAppelsImpayesParLocataire uses the second character of the rubric type and
     * a strict date bound.
     */
    public List<LigneImpaye> getOldListeAppelsImpayesParLocataire(LocalDate dateDebutAppel, int perNum) {
        List<LigneImpaye> listData = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Metier");
            // The inner join on T_Rubrique_RUB drops calls that have no line. Montant_Paye2 is
            // NULL for a call with no payment, while Montant_Impaye2 then equals QUI_Montant. For
            // example, a call of 550 with 300 paid on an ordinary line and 20 on a 'P-' line gives
            // 280 paid and 270 due.
            String reqSQL ="SELECT DISTINCT " +
                    "                        QUI.QUI_Num, " +
                    "                       QUI_Montant AS Montant_A_Payer2, " +
                    "                       SUM(CASE (RUB_Type) " +
                    "                               WHEN 'P-' THEN -LRE_MontantPaye " +
                    "                               WHEN 'G-' THEN -LRE_MontantPaye " +
                    "                               ELSE LRE_MontantPaye " +
                    "                           END) AS Montant_Paye2, " +
                    "                       QUI_Montant - (CASE " +
                    "                                          WHEN SUM(CASE (RUB_Type) " +
                    "                                                       WHEN 'P-' THEN -LRE_MontantPaye " +
                    "                                                       WHEN 'G-' THEN -LRE_MontantPaye " +
                    "                                                       ELSE LRE_MontantPaye " +
                    "                                                   END) IS NULL THEN 0 " +
                    "                                          ELSE SUM(CASE (RUB_Type) " +
                    "                                                       WHEN 'P-' THEN -LRE_MontantPaye " +
                    "                                                       WHEN 'G-' THEN -LRE_MontantPaye " +
                    "                                                       ELSE LRE_MontantPaye " +
                    "                                                   END) " +
                    "                                      END) AS Montant_Impaye2, " +
                    "                       QUI_DateDebut, " +
                    "                       QUI_DateFin " +
                    "   FROM T_Quittance_QUI QUI " +
                    "   LEFT JOIN T_LigneQuittance_LQU LQU ON LQU.QUI_Num = QUI.QUI_Num " +
                    "   LEFT JOIN T_LigneReglementLocataire_LRE LRE ON LRE.LQU_Num = LQU.LQU_Num " +
                    "   LEFT JOIN T_ReglementLocataire_REG REG ON REG.REG_Num = LRE.REG_Num " +
                    "   JOIN T_Rubrique_RUB RUB ON LQU.RUB_Num = RUB.RUB_Num " +
                    "   WHERE QUI_DateDebut <= '" + Date.valueOf(dateDebutAppel) + "' " +
                    "     AND QUI.PER_Num = " + perNum + "  " +
                    "  GROUP BY " +
                    "             QUI.QUI_Num, " +
                    "            QUI_Montant, " +
                    "            QUI_DateDebut, " +
                    "            QUI_DateFin " +
                    "   ORDER BY QUI_DateDebut ";
            PreparedStatement pstmt = connect.prepareStatement(reqSQL);
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                LigneImpaye ligneImpaye = new LigneImpaye();
                ligneImpaye.setNumeroAppel(result.getInt("QUI_Num"));
                ligneImpaye.setMontantAPayer(new BigDecimalCompta(result.getBigDecimal("Montant_A_Payer2")));
                ligneImpaye.setMontantPaye(new BigDecimalCompta(result.getBigDecimal("Montant_Paye2")));
                ligneImpaye.setMontantImpaye(new BigDecimalCompta(result.getBigDecimal("Montant_Impaye2")));
                // The call dates are expected to be non-null. A NULL date throws and ends the list
                // at the calls read so far.
                ligneImpaye.setDateDebut(result.getDate("QUI_DateDebut").toLocalDate());
                ligneImpaye.setDateFin(result.getDate("QUI_DateFin").toLocalDate());
                listData.add(ligneImpaye);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
            return listData;
        } finally {
            // The connection is released whether the query succeeded or not.
            connexionH2.closeConnection();
        }
        return listData;
    }

    @Override
    public List<Impaye> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Impaye create(Impaye obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Impaye find(String code) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Impaye find(int num) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Impaye update(Impaye obj) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void delete(Impaye obj) {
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

    @Override
    public List<Impaye> getListeObj() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Converts a nullable SQL date, turning a NULL column into a null LocalDate instead of
     * throwing. It is used for the optional tenant dates read in getListeObjByDate.
     */
    private static LocalDate toLocalDateOrNull(Date date) {
        return date == null ? null : date.toLocalDate();
    }


}
