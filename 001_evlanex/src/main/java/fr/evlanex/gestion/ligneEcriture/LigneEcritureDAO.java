package fr.evlanex.gestion.ligneEcriture;

import com.google.common.collect.Lists;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireDAO;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.pointe.Pointe;
import fr.evlanex.gestion.pointe.PointePDF;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaire;
import fr.evlanex.gestion.rapprochementBancaire.TypeLettrage;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the generic DAO contract for LigneEcriture. Of that contract, find(String),
 * find(int), getListe and getListeBy throw UnsupportedOperationException, so only create, update,
 * delete, getListeObj and getListeObjBy do work. Many further methods take or return
 * LigneEcritureDetaillee. The loop in update(List, RapprochementBancaire) shows that this type can
 * be assigned to LigneEcriture, which is why overloads such as update and create are chosen by the
 * static type of the argument.
 */
public class LigneEcritureDAO implements DAO<LigneEcriture> {

    /**
     * Retourne le solde du journal donné. Toutes les écritures sont prises en
     * compte jusqu'à la date donnée (exclue).
     *
     * @param date : la date jusqu'à laquelle on veut le solde
     */
    public BigDecimalCompta getSoldeJournal(int numJournal, LocalDate date) {

        // Starts at zero and is only replaced once the query returns a row, so a failed query
        // still gives the caller a zero balance.
        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            //Somme des débit et crédit des écritures de ce journal
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT SUM(LEC.LEC_MONTANTDEBIT) AS SommeDebit, SUM(LEC.LEC_MONTANTCREDIT) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE ECR.JOU_NUM = " + numJournal
                    + " AND ECR.ECR_DATEECRITURE < '" + Date.valueOf(date) + "'"
            );

            // The query sums every line of every entry in journal numJournal dated strictly before
            // date. The date is spliced into the SQL text in the yyyy-mm-dd form that
            // java.sql.Date produces. As an aggregate without GROUP BY, it returns exactly one row
            // even when nothing matches, and its SUM columns are then SQL NULL.
            if (result.next()) {

                //certains journaux n'ont pas de LEC, donc le résultat est null
                sommeCredit = new BigDecimalCompta(result.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(result.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }
                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                // Debit minus credit: with 1200.00 debited and 450.00 credited before the date,
                // the journal balance is 750.00. A larger credit total gives a negative figure,
                // which is a credit balance.
                solde = sommeDebit.subtract(sommeCredit);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            // Runs on both the normal and the exception path, so the connection opened at the top
            // of the try is released before the balance is returned.
            connexionH2.closeConnection();
        }

        return solde;
    }

    /**
     * Balance of a single chart-of-accounts row (PCO_NUM) up to and including date, as debit minus
     * credit. It differs from getSoldeCompteGL(int, LocalDate) only in using <= instead of <. For
     * a date of 31 March, this method counts lines dated 31 March and getSoldeCompteGL does not.
     */
    public BigDecimalCompta getSoldeCompte(int numPlanComptable, LocalDate date) {

        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            //Somme des débit et crédit des écritures pour ce compte
            PreparedStatement pstmt = connect.prepareStatement(" SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                    + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE LEC.PCO_NUM = ? "
                    + " AND ECR.ECR_DATEECRITURE <= ? "
            );

            // The two placeholders are the account id and the inclusive end date. COALESCE in the
            // query turns an empty sum into 0, so an account with no line up to that date yields
            // 0.00.
            pstmt.setInt(1, numPlanComptable);
            pstmt.setDate(2, Date.valueOf(date));

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                sommeCredit = new BigDecimalCompta(rs.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(rs.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                // Same sign rule as getSoldeJournal: debit 300.00 and credit 500.00 give -200.00.
                solde = sommeDebit.subtract(sommeCredit);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return solde;

    }

    /**
     * Combined balance of several chart rows up to and including date, as one debit-minus-credit
     * figure over all their lines. IN tests membership, so an account listed twice still counts
     * its lines once.
     */
    public BigDecimalCompta getSoldeCompte(List<PlanComptable> listePCO, LocalDate date) {

        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            //Somme des débit et crédit des écritures pour ces comptes
            String sql = " SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                    + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE ECR.ECR_DATEECRITURE <= ? "
                    + " AND LEC.PCO_NUM IN ( ";

            // Account ids are written straight into the IN list, each followed by a comma. For
            // accounts 12 and 15 the text at this point ends with "IN ( 12,15,".
            for (PlanComptable pco : listePCO) {
                sql += pco.getNumPlanComptable() + ",";
            }
            // Drops the last character, which is the trailing comma only when the list held at
            // least one account, so callers must pass a non-empty list.
            sql = sql.substring(0, sql.length() - 1);

            sql += ")";

            PreparedStatement pstmt = connect.prepareStatement(sql);

            // The date is the only placeholder, because the account ids are already part of the
            // SQL text.
            pstmt.setDate(1, Date.valueOf(date));

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                sommeCredit = new BigDecimalCompta(rs.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(rs.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                // For example, 1000.00 debited and 250.00 credited across the listed accounts give
                // 750.00.
                solde = sommeDebit.subtract(sommeCredit);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return solde;

    }

    /**
     * Returns period totals rather than a balance. led carries the summed debit and credit of
     * lines dated from dateDu to dateAu, both ends included, and the caller derives any balance
     * from them. Every other field of led is left as its constructor set it.
     */
    public LigneEcritureDetaillee getSoldeCompte(PlanComptable planComptable, LocalDate dateDu, LocalDate dateAu) throws SQLException {

        LigneEcritureDetaillee led = new LigneEcritureDetaillee();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            // A type "C" account is summed by general account number, so every chart row sharing
            // its PCO_NUMCOMPTEGENERAL contributes, auxiliaries included. Any other type is summed
            // on its own PCO_NUM only.
            if (planComptable.getType().equals("C")) {
                //Somme des débit et crédit des écritures pour ce compte
                led.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                // Both amounts are preset to zero because the grouped query below returns no row
                // at all when no line matches, and then the loop never runs.
                led.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                PreparedStatement pstmtCentralisateur = connect.prepareStatement(" SELECT SUM(LEC_MONTANTDEBIT) LEC_MONTANTDEBIT, SUM(LEC_MONTANTCREDIT) LEC_MONTANTCREDIT "
                        + " FROM T_LIGNEECRITURE_LEC LEC "
                        + " INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM = ECR.ECR_NUM "
                        + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                        + " WHERE ECR_DATEECRITURE >= ? "
                        + " AND ECR_DATEECRITURE <= ? "
                        + " AND PCO.PCO_NUMCOMPTEGENERAL = ? "
                        + " GROUP BY PCO_NUMCOMPTEGENERAL ");

                // Bound in placeholder order: start date, end date, then the general account
                // number as text.
                pstmtCentralisateur.setDate(1, Date.valueOf(dateDu));
                pstmtCentralisateur.setDate(2, Date.valueOf(dateAu));
                pstmtCentralisateur.setString(3, planComptable.getNumCompteGeneral());

                ResultSet rsCentralisateur = pstmtCentralisateur.executeQuery();

                // Grouping by the one filtered general number yields at most one row, so the loop
                // sets the amounts once or not at all.
                while (rsCentralisateur.next()) {

                    // A NULL sum in the row is replaced by zero before being wrapped, so led never
                    // receives a missing amount from this branch.
                    led.setMontantDebit(new BigDecimalCompta(rsCentralisateur.getBigDecimal("LEC_MONTANTDEBIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsCentralisateur.getBigDecimal("LEC_MONTANTDEBIT")));
                    led.setMontantCredit(new BigDecimalCompta(rsCentralisateur.getBigDecimal("LEC_MONTANTCREDIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsCentralisateur.getBigDecimal("LEC_MONTANTCREDIT")));
                }

            } else {
                // Ungrouped aggregate, so exactly one row comes back, with NULL sums when the
                // account has no line in the period.
                PreparedStatement pstmt = connect.prepareStatement(" SELECT SUM(LEC.LEC_MONTANTDEBIT) AS SommeDebit, SUM(LEC.LEC_MONTANTCREDIT) AS SommeCredit "
                        + " FROM T_LIGNEECRITURE_LEC LEC "
                        + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                        + " WHERE LEC.PCO_NUM = ? "
                        + " AND ECR.ECR_DATEECRITURE >= ? "
                        + " AND ECR.ECR_DATEECRITURE <= ? ");

                pstmt.setInt(1, planComptable.getNumPlanComptable());
                pstmt.setDate(2, Date.valueOf(dateDu));
                pstmt.setDate(3, Date.valueOf(dateAu));

                ResultSet result = pstmt.executeQuery();

                if (result.next()) {
                    //certains comptes n'ont pas de LEC, donc le résultat est null

                    BigDecimalCompta sommeCreditBD = new BigDecimalCompta(result.getBigDecimal("SommeCredit"));
                    BigDecimalCompta sommeDebitBD = new BigDecimalCompta(result.getBigDecimal("SommeDebit"));

                    // The sums read from the row are copied onto led here. This branch has no zero
                    // preset, unlike the centralising branch.
                    if (sommeCreditBD != null || sommeDebitBD != null) {
                        led.setMontantDebit(sommeDebitBD);
                        led.setMontantCredit(sommeCreditBD);

                    }
                }

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return led;
    }

    /**
     * Opening balance of one chart row: debit minus credit of its lines dated strictly before
     * date. Passing 1 April gives the balance at the close of 31 March.
     */
    public BigDecimalCompta getSoldeCompteGL(int numPlanComptable, LocalDate date) {

        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            //Somme des débit et crédit des écritures pour ce compte
            PreparedStatement pstmt = connect.prepareStatement(" SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                    + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE LEC.PCO_NUM = ? "
                    + " AND ECR.ECR_DATEECRITURE < ? "
            );

            // Same placeholders as getSoldeCompte(int, LocalDate). Only the comparison operator in
            // the query differs.
            pstmt.setInt(1, numPlanComptable);
            pstmt.setDate(2, Date.valueOf(date));

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                sommeCredit = new BigDecimalCompta(rs.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(rs.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                solde = sommeDebit.subtract(sommeCredit);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return solde;

    }

    /**
     * List form of the opening balance, over the lines of all listed accounts dated strictly
     * before date. getPointes uses it as the starting point of its running balance.
     */
    public BigDecimalCompta getSoldeCompteGL(List<PlanComptable> listePCO, LocalDate date) {

        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            //Somme des débit et crédit des écritures pour ces comptes
            String sql = " SELECT COALESCE(SUM(LEC.LEC_MONTANTDEBIT), 0) AS SommeDebit, "
                    + " COALESCE(SUM(LEC.LEC_MONTANTCREDIT), 0) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE ECR.ECR_DATEECRITURE < ? "
                    + " AND LEC.PCO_NUM IN ( ";

            // Builds the same inline IN list as getSoldeCompte(List, LocalDate). An empty listePCO
            // leaves no trailing comma for the cut below to remove, so at least one account is
            // required.
            for (PlanComptable pco : listePCO) {
                sql += pco.getNumPlanComptable() + ",";
            }
            sql = sql.substring(0, sql.length() - 1);

            sql += ")";

            PreparedStatement pstmt = connect.prepareStatement(sql);

            pstmt.setDate(1, Date.valueOf(date));

            ResultSet rs = pstmt.executeQuery();

            if (rs.next()) {
                sommeCredit = new BigDecimalCompta(rs.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(rs.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                // For example, accounts with 400.00 debit and 650.00 credit before the date give
                // -250.00.
                solde = sommeDebit.subtract(sommeCredit);

            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return solde;

    }

    /**
     * Permet d'obtenir le solde du compte PCO pour la locataire LOC.
     */
    public BigDecimalCompta getTropPercuLocataire(PlanComptable compteTropPercu, Locataire locataire, LocalDate date) {

        // Zero is what comes back when the query fails or finds nothing to sum.
        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");
            BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);

            // Restricts to one account, to lines strictly before date and to one tenant code
            // stored on the line itself in LEC_CODELOCATAIRE. The result is a single row, with
            // NULL sums when nothing matches.
            PreparedStatement pstmt = connect.prepareStatement(" SELECT SUM(LEC.LEC_MONTANTDEBIT) AS SommeDebit, SUM(LEC.LEC_MONTANTCREDIT) AS SommeCredit "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE LEC.PCO_NUM = ? "
                    + " AND ECR.ECR_DATEECRITURE < ? "
                    + "  AND LEC.LEC_CODELOCATAIRE = ? "
            );

            pstmt.setInt(1, compteTropPercu.getNumPlanComptable());
            pstmt.setDate(2, Date.valueOf(date));
            // The tenant is matched only by code, so getCode must hold the exact value written by
            // create(LigneEcritureDetaillee) or s_update.
            pstmt.setString(3, locataire.getCode());

            ResultSet result = pstmt.executeQuery();

            if (result.next()) {

                sommeCredit = new BigDecimalCompta(result.getBigDecimal("SommeCredit"));
                sommeDebit = new BigDecimalCompta(result.getBigDecimal("SommeDebit"));

                if (sommeCredit == null) {
                    sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                }
                if (sommeDebit == null) {
                    sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                }

                // Debit minus credit, so an account credited 300.00 and debited 100.00 for this
                // tenant returns -200.00.
                solde = sommeDebit.subtract(sommeCredit);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return solde;
    }

    /**
     * Retourne la liste des lignes d'écriture avec les données nécessaires pour
     * les journaux.
     */
    public List<LigneEcritureDetaillee> getListePourJournaux() {

        // Reads every line of the ledger in one pass. Ordering by date, then entry number, then
        // LEC_NUM keeps the lines of one entry together and in number order.
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();

        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            String selectQuery = " SELECT LEC_NUM, LEC.ECR_NUM, LEC.PCO_NUM, LEC_LIB, "
                    + " LEC_MONTANTDEBIT, LEC_MONTANTCREDIT, LEC_LETTRAGE, PCO_NUMCOMPTEGENERAL, "
                    + " PCO_NUMCOMPTEAUXILIAIRE, ECR_DATEECRITURE, ECR.JOU_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " ORDER BY ECR_DATEECRITURE, ECR.ECR_NUM, LEC_NUM ";

            PreparedStatement pstmt = connectCompta.prepareStatement(selectQuery);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // Only the ids needed for journal output are filled: the chart row gets its three
                // numbers, the entry its number and date, and the journal its number.
                PlanComptable pco = new PlanComptable();
                pco.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                pco.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
                pco.setNumPlanComptable(rs.getInt("PCO_NUM"));

                Ecriture ecr = new Ecriture();
                ecr.setNum(rs.getInt("ECR_NUM"));
                // toLocalDate is called directly, so an entry without a date throws here. The
                // exception ends the loop, and the lines read before it are returned.
                ecr.setDateEcriture(rs.getDate("ECR_DATEECRITURE").toLocalDate());

                Journal jou = new Journal();
                jou.setNum(rs.getInt("JOU_NUM"));

                ecr.setLeJournal(jou);

                LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                led.setNum(rs.getInt("LEC_NUM"));
                led.setLib(rs.getString("LEC_LIB"));
                // Amounts are taken as stored, with no change of sign.
                led.setMontantDebit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTDEBIT")));
                led.setMontantCredit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTCREDIT")));

                led.setLecriture(ecr);
                led.setLePlanComptable(pco);

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Inserts a plain line without tenant or copro number, then writes the key generated by the
     * database back into obj.
     */
    @Override
    public LigneEcriture create(LigneEcriture obj
    ) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" INSERT INTO T_LIGNEECRITURE_LEC ("
                    + "  ECR_NUM, "
                    + "  PCO_NUM, "
                    + "  LEC_LIB, "
                    + "  LEC_MONTANTDEBIT, "
                    + "  LEC_MONTANTCREDIT "
                    + "  ) "
                    + " VALUES (?,?,?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);

            // obj must carry its entry and its chart row, since their numbers fill the first two
            // placeholders.
            pstmt.setInt(1, obj.getLecriture().getNum());
            pstmt.setInt(2, obj.getLePlanComptable().getNumPlanComptable());
            pstmt.setString(3, obj.getLib());
            // Amounts are stored as absolute values, so a debit passed as -150.00 is saved as
            // 150.00. Direction comes from which column holds the amount, not from its sign.
            pstmt.setBigDecimal(4, obj.getMontantDebit().toBigDecimal().abs());
            pstmt.setBigDecimal(5, obj.getMontantCredit().toBigDecimal().abs());

            pstmt.executeUpdate();

            // RETURN_GENERATED_KEYS makes the new LEC_NUM readable here. If no key row comes back,
            // obj keeps the number it already had.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }

        } catch (Exception e
        ) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        // The caller's own instance is returned, now carrying the database number.
        return obj;
    }

    /**
     * Inserts a detailed line with tenant code and copro number, then links its rubriques once the
     * generated number is known.
     */
    public LigneEcritureDetaillee create(LigneEcritureDetaillee obj
    ) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            // A missing tenant is stored as an empty string, not NULL. Such lines therefore still
            // pass the LEC_CODELOCATAIRE IS NOT NULL filters in getListeSommesConservees and
            // getListeSommesConserveesDetail.
            String codeLocataire = "";

            PreparedStatement pstmt = connectCompta.prepareStatement(" INSERT INTO T_LIGNEECRITURE_LEC ("
                    + "  ECR_NUM, "
                    + "  PCO_NUM, "
                    + "  LEC_LIB, "
                    + "  LEC_MONTANTDEBIT, "
                    + "  LEC_MONTANTCREDIT, "
                    + "  LEC_CODELOCATAIRE, "
                    + "  LEC_NUMEROCOPRO "
                    + "  ) "
                    + " VALUES (?,?,?,?,?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);

            pstmt.setInt(1, obj.getLecriture().getNum());
            pstmt.setInt(2, obj.getLePlanComptable().getNumPlanComptable());
            pstmt.setString(3, obj.getLib());
            pstmt.setBigDecimal(4, obj.getMontantDebit().toBigDecimal().abs());
            pstmt.setBigDecimal(5, obj.getMontantCredit().toBigDecimal().abs());

            if (obj.getLeLocataire() != null) {

                codeLocataire = obj.getLeLocataire().getCode();
            }
            pstmt.setString(6, codeLocataire);
            // The copro number is written as obj holds it.
            pstmt.setString(7, obj.getNumCopro());

            pstmt.executeUpdate();

            ResultSet result = pstmt.getGeneratedKeys();
            // Rubrique links are written only after the key is read, because createRubLieeCompta
            // stores led.getNum() in every link row. That call runs on its own connection while
            // this one is still open, and it is skipped when lesRubriques is null or empty.
            if (result.next()) {
                obj.setNum(result.getInt(1));
                if (obj.lesRubriques != null && obj.lesRubriques.size() > 0) {
                    createRubLieeCompta(obj);
                }
            }

        } catch (Exception e
        ) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return obj;
    }

    /**
     * Rewrites account, label and both amounts of the row whose LEC_NUM is obj.getNum(). Entry,
     * tenant, copro number, lettrage and reconciliation link stay as they were. A reference whose
     * static type is LigneEcritureDetaillee goes to update(LigneEcritureDetaillee) instead, which
     * only changes the lettrage.
     */
    @Override
    public LigneEcriture update(LigneEcriture obj
    ) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" UPDATE T_LIGNEECRITURE_LEC SET "
                    + "  PCO_NUM = ?, "
                    + "  LEC_LIB = ?, "
                    + "  LEC_MONTANTDEBIT = ?, "
                    + "  LEC_MONTANTCREDIT = ? "
                    + " WHERE LEC_NUM = ? ");

            pstmt.setInt(1, obj.getLePlanComptable().getNumPlanComptable());
            pstmt.setString(2, obj.getLib());
            // Unlike create, the amounts are not passed through abs(), so they are stored with
            // whatever sign the caller gives.
            pstmt.setBigDecimal(3, obj.getMontantDebit().toBigDecimal());
            pstmt.setBigDecimal(4, obj.getMontantCredit().toBigDecimal());
            // If no row has this number, the update changes nothing and no error is raised.
            pstmt.setInt(5, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Same update as update(LigneEcriture), plus the tenant code.
     */
    public LigneEcritureDetaillee s_update(LigneEcritureDetaillee obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" UPDATE T_LIGNEECRITURE_LEC SET "
                    + "  PCO_NUM = ?, "
                    + "  LEC_LIB = ?, "
                    + "  LEC_MONTANTDEBIT = ?, "
                    + "  LEC_MONTANTCREDIT = ?, "
                    + "  LEC_CODELOCATAIRE = ? "
                    + " WHERE LEC_NUM = ? ");

            pstmt.setInt(1, obj.getLePlanComptable().getNumPlanComptable());
            pstmt.setString(2, obj.getLib());
            pstmt.setBigDecimal(3, obj.getMontantDebit().toBigDecimal());
            pstmt.setBigDecimal(4, obj.getMontantCredit().toBigDecimal());
            // getLeLocataire must be non-null here. create(LigneEcritureDetaillee) falls back to
            // an empty code, but this method does not.
            pstmt.setString(5, obj.getLeLocataire().getCode());
            pstmt.setInt(6, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Loads every line of entry num with its entry, journal and full chart row. A separate
     * Ecriture and Journal is built for each line rather than shared between them. The entry
     * number is spliced into the SQL text.
     */
    @Override
    public List<LigneEcriture> getListeObjBy(int num
    ) {

        List<LigneEcriture> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT LEC.LEC_NUM AS LEC_NUM, LEC.ECR_NUM AS NumEcriture, LEC.PCO_NUM AS PCO_NUM, "
                    + " LEC.LEC_LIB AS LEC_LIB, LEC.LEC_MONTANTDEBIT AS LEC_MONTANTDEBIT, "
                    + " LEC.LEC_MONTANTCREDIT AS LEC_MONTANTCREDIT, LEC.LEC_LETTRAGE AS LEC_LETTRAGE, "
                    + " LEC.LEC_NUMEROCOPRO, LEC.RAB_NUM, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, "
                    + " PCO.PER_NUM AS PER_NUM, ECR.ECR_NUM, ECR.ECR_DATEECRITURE AS ECR_DATEECRITURE, "
                    + " ECR.ECR_DATESAISIE AS ECR_DATESAISIE, ECR.ECR_LIB AS ECR_LIB, ECR.ECR_LETTRAGE AS ECR_LETTRAGE, "
                    + " ECR.ECR_ACTION AS ECR_ACTION, ECR.JOU_NUM AS NumJournal, JOU.JOU_CODE AS CodeJournal, "
                    + " JOU.JOU_LIB AS JOU_LIB, JOU.JOU_NOLIAISONREDDITION AS JOU_NOLIAISONREDDITION, "
                    + " JOU.JOU_REGLEMENTDIRECT AS JOU_ReglementDirect, JOU.JOU_JOURNALDEBANQUE AS JOU_JournalDeBanque, "
                    + " JOU.PCO_NUM NumCompteContrepartie, "
                    + " RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
                    + " WHERE LEC.ECR_NUM = " + num
            );

            while (result.next()
                    ) {

                // The journal's counterpart account comes from JOU.PCO_NUM, and only its number is
                // filled.
                PlanComptable pcoContrepartie = new PlanComptable();
                pcoContrepartie.setNumPlanComptable(result.getInt("NumCompteContrepartie"));

                LigneEcriture lq = new LigneEcriture();
                lq.setNum(result.getInt("LEC_NUM"));
                lq.setLib(result.getString("LEC_LIB"));
                lq.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                lq.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));
                lq.setLettrage(result.getString("LEC_LETTRAGE"));

                // Both entry dates go through toLocalDate, so both must be non-null in the
                // database for the row to be read.
                Ecriture ecr = new Ecriture(result.getInt("NumEcriture"),
                        result.getDate("ECR_DATEECRITURE").toLocalDate(),
                        result.getDate("ECR_DATESAISIE").toLocalDate(),
                        result.getString("ECR_LIB"),
                        result.getString("ECR_LETTRAGE"),
                        result.getString("ECR_ACTION"),
                        new Journal(result.getInt("NumJournal"),
                                result.getString("CodeJournal"),
                                result.getString("JOU_LIB"),
                                result.getBoolean("JOU_NOLIAISONREDDITION"),
                                result.getBoolean("JOU_ReglementDirect"),
                                result.getBoolean("JOU_JournalDeBanque"),
                                pcoContrepartie));
                lq.setLecriture(ecr);

                lq.setLePlanComptable(
                        new PlanComptable(result.getInt("PCO_NUM"),
                                result.getString("PCO_NUMCOMPTEGENERAL"),
                                result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                                result.getString("PCO_TYPE"),
                                result.getString("PCO_LIB"),
                                result.getBoolean("PCO_LOCOBLIGATOIRE")
                        ));
                lq.setNumCopro(result.getString("LEC_NUMEROCOPRO"));

                // One extra lookup per line. getInt returns 0 for a NULL RAB_NUM, so lines not yet
                // reconciled call find(0) and keep whatever that returns.
                lq.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(result.getInt("RAB_NUM")));

                listDATA.add(lq);
            }

        } catch (Exception e
        ) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Deletes the line, then its rubrique links, both keyed on LEC_NUM. The connection name here
     * is "compta" in lower case, while the other methods use "Compta". If the first statement
     * throws, the second never runs and the link rows remain.
     */
    @Override
    public void delete(LigneEcriture obj
    ) {

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("compta");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(" DELETE FROM T_LIGNEECRITURE_LEC "
                    + " WHERE LEC_NUM = " + obj.getNum()
            );

            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(" DELETE FROM T_RUBLIEESCOMPTA_RLC "
                    + " WHERE LEC_NUM = " + obj.getNum()
            );

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * Renvoie toutes les lignes d'écriture avec leur écriture et leur journal.
     */
    @Override
    public List<LigneEcriture> getListeObj() {

        // There is neither WHERE nor ORDER BY, so the whole table comes back in the database's own
        // order. The chart row of each line is not attached here.
        List<LigneEcriture> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT LEC.LEC_NUM, LEC.ECR_NUM, LEC.PCO_NUM, LEC.LEC_LIB, LEC.LEC_MONTANTDEBIT, "
                    + " LEC.LEC_MONTANTCREDIT, LEC.LEC_LETTRAGE, LEC.LEC_NUMEROCOPRO, LEC.RAB_NUM, "
                    + " ECR.ECR_DATEECRITURE, ECR.ECR_DATESAISIE, ECR.ECR_LIB, ECR.ECR_LETTRAGE, ECR.ECR_ACTION, "
                    + " ECR.JOU_NUM, JOU_CODE, JOU_LIB "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM ");

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {

                LigneEcriture lq = new LigneEcriture();
                lq.setNum(rs.getInt("LEC_NUM"));
                lq.setLib(rs.getString("LEC_LIB"));
                lq.setMontantCredit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTCREDIT")));
                lq.setMontantDebit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTDEBIT")));
                lq.setLettrage(rs.getString("LEC_LETTRAGE"));

                //pour identifier le journal
                Ecriture ecr = new Ecriture();
                // Ecriture and Journal are partial: they carry no counterpart account and no
                // journal flags.
                ecr.setNum(rs.getInt("ECR_NUM"));
                ecr.setLib(rs.getString("ECR_LIB"));
                ecr.setDateEcriture(rs.getDate("ECR_DATEECRITURE").toLocalDate());
                ecr.setDateSaisie(rs.getDate("ECR_DATESAISIE").toLocalDate());
                ecr.setLettrage(rs.getString("ECR_LETTRAGE"));
                ecr.setAction(rs.getString("ECR_ACTION"));

                Journal jou = new Journal();
                jou.setCode(rs.getString("JOU_CODE"));
                jou.setLib(rs.getString("JOU_LIB"));
                jou.setNum(rs.getInt("JOU_NUM"));

                ecr.setLeJournal(jou);
                lq.setLecriture(ecr);
                lq.setNumCopro(rs.getString("LEC_NUMEROCOPRO"));
                // Same RAB_NUM lookup as getListeObjBy, so one extra query per line.
                lq.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(rs.getInt("RAB_NUM")));

                listDATA.add(lq);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Returns each entry that has at least one line whose debit or credit matches montant. GROUP
     * BY ECR_NUM folds several matching lines of one entry into a single result, ordered by entry
     * number.
     */
    public List<Ecriture> rechercheByMontant(BigDecimalCompta montant) {

        List<Ecriture> liste = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement("SELECT ECR.ECR_NUM, ECR.ECR_DATEECRITURE, ECR_DATESAISIE, ECR.ECR_LIB,"
                    + " ECR.JOU_NUM,JOU_LIB,JOU_CODE "
                    + " FROM T_ECRITURE_ECR ECR "
                    + " INNER JOIN T_LIGNEECRITURE_LEC LEC ON LEC.ECR_NUM=ECR.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM=ECR.JOU_NUM "
                    + " WHERE LEC_MONTANTDEBIT LIKE ? OR LEC_MONTANTCREDIT LIKE ? "
                    + " GROUP BY ECR.ECR_NUM "
                    + " ORDER BY ECR.ECR_NUM ");

            // The same amount fills both placeholders. No wildcard is added, so the LIKE pattern
            // is the bound amount itself.
            pstmt.setBigDecimal(1, montant.toBigDecimal());
            pstmt.setBigDecimal(2, montant.toBigDecimal());

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                Ecriture ecr = new Ecriture();
                ecr.setNum(rs.getInt("ECR_NUM"));
                ecr.setLib(rs.getString("ECR_LIB"));
                ecr.setDateEcriture(rs.getDate("ECR_DATEECRITURE").toLocalDate());
                ecr.setDateSaisie(rs.getDate("ECR_DATESAISIE").toLocalDate());

                Journal jou = new Journal();
                jou.setNum(rs.getInt("JOU_NUM"));
                jou.setLib(rs.getString("JOU_LIB"));
                jou.setCode(rs.getString("JOU_CODE"));

                // Only the journal's number, label and code are filled.
                ecr.setLeJournal(jou);
                liste.add(ecr);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return liste;
    }

    /**
     * Lists every line posted to any chart row owned by person num (PCO.PER_NUM), ordered by entry
     * date then entry number. Rubriques and reconciliation are loaded for each line.
     */
    public List<LigneEcritureDetaillee> getListeSituation(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();

        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            ResultSet result = connectCompta.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT LEC_NUM, LEC.ECR_NUM AS NumEcriture, LEC.PCO_NUM AS PCO_NUM, "
                    + " LEC_LIB, LEC_MONTANTDEBIT, LEC_MONTANTCREDIT, LEC_LETTRAGE, LEC_NUMEROCOPRO, RAB_NUM, "
                    + " PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_TYPE, PCO_LIB, "
                    + " PCO.PER_NUM AS PER_NUM, ECR.ECR_NUM, ECR_DATEECRITURE, ECR_DATESAISIE, "
                    + " ECR_LIB, ECR_LETTRAGE, ECR_ACTION, ECR.JOU_NUM AS NumJournal, "
                    + " JOU_CODE, JOU_LIB, LEC_CODELOCATAIRE, RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
                    + " WHERE PCO.PER_NUM = " + num
                    + " ORDER BY ECR_DATEECRITURE, NumEcriture "
            );

            while (result.next()
                    ) {

                // A new Personne carrying only the number is made for each row, so rows do not
                // share one instance.
                Personne per = new Personne();
                per.setNum(num);

                PlanComptable pco = new PlanComptable();
                pco.setLaPersonne(per);
                pco.setNumCompteAuxiliaire(result.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                pco.setNumCompteGeneral(result.getString("PCO_NUMCOMPTEGENERAL"));
                pco.setNumPlanComptable(result.getInt("PCO_NUM"));
                pco.setLib(result.getString("PCO_LIB"));

                Ecriture ecr = new Ecriture();
                ecr.setNum(result.getInt("NumEcriture"));
                ecr.setDateEcriture(result.getDate("ECR_DATEECRITURE").toLocalDate());
                ecr.setLettrage(result.getString("ECR_LETTRAGE"));
                ecr.setAction(result.getString("ECR_ACTION"));

                // A NULL tenant code becomes an empty string, so the Locataire built below always
                // has a non-null code.
                String codeLocataire = result.getString("LEC_CODELOCATAIRE");
                if (codeLocataire == null) {
                    codeLocataire = "";
                }

                Locataire locataire = new Locataire();
                locataire.setCode(codeLocataire);

                LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                // The number must be set before getListeRubriqueLiees, which looks links up by
                // led.getNum().
                led.setNum(result.getInt("LEC_NUM"));

                // A line with no links still receives a list, holding one placeholder rubrique
                // numbered 0 with an empty label.
                List<Rubrique> listeRubriques = getListeRubriqueLiees(led);
                led.setLesRubriques(listeRubriques);

                led.setLeLocataire(locataire);
                led.setLib(result.getString("LEC_LIB"));
                led.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                led.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));
                led.setLettrage(result.getString("LEC_LETTRAGE"));
                led.setLecriture(ecr);
                led.setLePlanComptable(pco);
                // JDBC matches column labels without regard to case, so this label reads
                // LEC_NUMEROCOPRO.
                led.setNumCopro(result.getString("LEC_NUMerocopro"));
                led.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(result.getInt("RAB_NUM")));

                listDATA.add(led);

            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Renvoie la liste des lignes d'écritures classées et comprenant pour
     * chaque compte centralisateur la somme des montants débit et crédit sur
     * la période. Pour les comptes généraux, ceux-ci ne font pas apparaître la
     * somme mais les écritures détaillées.
     */
    public List<LigneEcritureDetaillee> getListeGrandLivreGeneral(PlanComptable duCompteGeneral, PlanComptable auCompteGeneral, LocalDate dateDebut, LocalDate dateFin) {

        // A single connection serves both prepared statements for every account in the range.
        ConnexionH2 connexionH2 = new ConnexionH2();
        List<LigneEcritureDetaillee> listeRetour = new ArrayList<>();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            // The account range comes from PlanComptableDAO.getListeBetween. Each returned account
            // is handled according to its type, in that list's order.
            List<PlanComptable> listePlan = DAOFactory.getPlanComptableDAO().getListeBetween(duCompteGeneral, auCompteGeneral);

            // Centralising query: debit and credit totals, over the period, of all lines whose
            // chart row shares the general number.
            PreparedStatement pstmtCentralisateur = connectCompta.prepareStatement(" SELECT SUM(LEC_MONTANTDEBIT) LEC_MONTANTDEBIT, SUM(LEC_MONTANTCREDIT) LEC_MONTANTCREDIT "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM = ECR.ECR_NUM "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " WHERE ECR_DATEECRITURE >= ? "
                    + " AND ECR_DATEECRITURE <= ? "
                    + " AND PCO_NUMCOMPTEGENERAL = ? "
                    + " GROUP BY PCO_NUMCOMPTEGENERAL ");

            // Detail query: the individual lines on the general number, with their entry and
            // journal code. It has no ORDER BY because the final sort orders by date.
            PreparedStatement pstmtGeneral = connectCompta.prepareStatement(" SELECT LEC.PCO_NUM, ECR.ECR_NUM, ECR_DATESAISIE, ECR_DATEECRITURE, ECR_LIB, JOU_CODE, "
                    + " LEC_NUM, LEC_LIB, LEC_CODELOCATAIRE, LEC_MONTANTDEBIT, LEC_MONTANTCREDIT "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM = ECR.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON ECR.JOU_NUM = JOU.JOU_NUM "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " WHERE ECR_DATEECRITURE >= ? "
                    + " AND ECR_DATEECRITURE <= ? "
                    + " AND PCO_NUMCOMPTEGENERAL = ? ");

            // The dates are bound once. JDBC keeps parameter values across executions, so inside
            // the loop only the third parameter, the general number, is reset for each account.
            pstmtGeneral.setDate(1, Date.valueOf(dateDebut));
            pstmtGeneral.setDate(2, Date.valueOf(dateFin));
            pstmtCentralisateur.setDate(1, Date.valueOf(dateDebut));
            pstmtCentralisateur.setDate(2, Date.valueOf(dateFin));

            for (PlanComptable pco : listePlan) {
                //Centralisateur
                if (pco.getType().equals("C")) {

                    // Each type "C" account yields a single summary line for the period.
                    pstmtCentralisateur.setString(3, pco.getNumCompteGeneral());

                    ResultSet rsCentralisateur = pstmtCentralisateur.executeQuery();

                    while (rsCentralisateur.next()) {

                        LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                        // The summary line takes the account's label instead of a line label.
                        led.setLib(pco.getLib());
                        led.setMontantDebit(new BigDecimalCompta(rsCentralisateur.getBigDecimal("LEC_MONTANTDEBIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsCentralisateur.getBigDecimal("LEC_MONTANTDEBIT")));
                        led.setMontantCredit(new BigDecimalCompta(rsCentralisateur.getBigDecimal("LEC_MONTANTCREDIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsCentralisateur.getBigDecimal("LEC_MONTANTCREDIT")));
                        led.setLePlanComptable(pco);

                        Ecriture ecr = new Ecriture();
                        // The summary line is dated dateFin, with entry number 0 and empty journal
                        // and tenant codes. The final sort therefore places it among the last
                        // lines of the period, and the report has no null codes to print.
                        ecr.setNum(0);
                        ecr.setDateEcriture(dateFin);

                        Journal jou = new Journal();
                        jou.setCode("");
                        ecr.setLeJournal(jou);

                        Locataire loc = new Locataire();
                        loc.setCode("");
                        led.setLeLocataire(loc);

                        //construire les comptes et le locataire minimum
                        led.setLecriture(ecr);
                        listeRetour.add(led);
                    }
                } //général
                else if (pco.getType().equals("G")) {

                    // Type "G" accounts list each of their lines. Accounts of any other type add
                    // nothing to the result.
                    pstmtGeneral.setString(3, pco.getNumCompteGeneral());

                    ResultSet rsGeneral = pstmtGeneral.executeQuery();

                    while (rsGeneral.next()) {

                        Ecriture ecr = new Ecriture();
                        ecr.setNum(rsGeneral.getInt("ECR_NUM"));
                        ecr.setDateEcriture(rsGeneral.getDate("ECR_DATEECRITURE").toLocalDate());
                        ecr.setLib(rsGeneral.getString("ECR_LIB"));

                        Journal journal = new Journal();
                        journal.setCode(rsGeneral.getString("JOU_CODE"));

                        ecr.setLeJournal(journal);

                        // A NULL tenant code is turned into an empty string, as in the
                        // centralising branch.
                        String codeLocataire = rsGeneral.getString("LEC_CODELOCATAIRE");
                        if (codeLocataire == null) {
                            codeLocataire = "";
                        }

                        Locataire locataire = new Locataire();
                        locataire.setCode(codeLocataire);

                        LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                        led.setLeLocataire(locataire);
                        led.setLib(rsGeneral.getString("LEC_LIB"));
                        // A NULL amount is replaced by zero before wrapping.
                        led.setMontantDebit(new BigDecimalCompta(rsGeneral.getBigDecimal("LEC_MONTANTDEBIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsGeneral.getBigDecimal("LEC_MONTANTDEBIT")));
                        led.setMontantCredit(new BigDecimalCompta(rsGeneral.getBigDecimal("LEC_MONTANTCREDIT") == null ? new BigDecimalCompta(BigDecimal.ZERO) : rsGeneral.getBigDecimal("LEC_MONTANTCREDIT")));

                        led.setLecriture(ecr);
                        led.setLePlanComptable(pco);

                        listeRetour.add(led);

                    }
                }
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        // tri des lignes par date d'écriture (avec dates de l'ancien au + récent)
        listeRetour.sort(new Comparator<LigneEcritureDetaillee>() {
            @Override
            public int compare(LigneEcritureDetaillee o1, LigneEcritureDetaillee o2) {
                // List.sort is stable, so lines with the same date keep their insertion order:
                // accounts in getListeBetween order, and within an account, the database's order.
                // A summary line on 31 March thus stays after a 31 March detail line of an earlier
                // account. The sort runs after the finally block, so a list cut short by an
                // exception is still sorted.
                return o1.getLecriture().getDateEcriture().compareTo(o2.getLecriture().getDateEcriture());
            }
        });

        return listeRetour;

    }

    /**
     * Renvoie les lignes d'une écriture, avec leur locataire, leur compte et
     * leurs rubriques liées.
     */
    public List<LigneEcritureDetaillee> getListeObjByEcrNum(int num) {
        // Lines of entry num, ordered by LEC_NUM. Each line comes with its tenant, chart row,
        // owning person, rubriques, entry and reconciliation.
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT LEC_NUM, LEC_LIB, LEC_MONTANTDEBIT, LEC_MONTANTCREDIT, LEC_CODELOCATAIRE, "
                    + " LEC_NUMEROCOPRO, LEC_Validee, PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, "
                    + " PCO_TYPE, PCO_LIB, PCO_LOCOBLIGATOIRE, PER_NUM, ECR.ECR_NUM, ECR.ECR_DATEECRITURE, "
                    + " ECR.ECR_DATESAISIE, ECR.ECR_LIB, ECR.ECR_LETTRAGE, ECR.ECR_ACTION, ECR.JOU_NUM, RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE LEC.ECR_NUM = ? "
                    + " ORDER BY LEC_NUM ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                led.setNum(rs.getInt("LEC_NUM"));
                led.setLib(rs.getString("LEC_LIB"));
                led.setMontantDebit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTDEBIT")));
                led.setMontantCredit(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTCREDIT")));
                led.setNumCopro(rs.getString("LEC_NUMEROCOPRO"));
                //locataire
                Locataire locataire = null;
                // A non-empty tenant code is resolved through LocataireDAO.find to a full tenant.
                // Otherwise a bare Locataire keeps the stored code, which may be null or empty.
                if (rs.getString("LEC_CODELOCATAIRE") != null && !rs.getString("LEC_CODELOCATAIRE").isEmpty()) {

                    locataire = DAOFactory.getLocataireDAO().find(rs.getString("LEC_CODELOCATAIRE"));
                } else {
                    locataire = new Locataire();
                    locataire.setCode(rs.getString("LEC_CODELOCATAIRE"));
                }
                led.setLeLocataire(locataire);
                //plancomptable
                PlanComptable planComptable = new PlanComptable();
                planComptable.setNumPlanComptable(rs.getInt("PCO_NUM"));
                planComptable.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
                planComptable.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                planComptable.setType(rs.getString("PCO_TYPE"));
                planComptable.setLib(rs.getString("PCO_LIB"));
                planComptable.setLocObligatoire(rs.getBoolean("PCO_LOCOBLIGATOIRE"));

                led.setLePlanComptable(planComptable);
                // The validation flag is read as a string.
                led.setValidee(rs.getString("LEC_Validee"));

                //COMPOSITION AFFICHAGE
                Personne personne = new Personne();
                personne.setNum(rs.getInt("PER_NUM"));
                planComptable.setLaPersonne(personne);
                // Display text is the auxiliary number, " - ", then the label. "AUX01" and "Loyer"
                // give "AUX01 - Loyer", and a null auxiliary number appears as "null" through
                // string concatenation.
                planComptable.setAffichage(planComptable.getNumCompteAuxiliaire() + " - " + planComptable.getLib());

                //Récupérer la liste des rubriques liées
                List<Rubrique> listeRubriques = getListeRubriqueLiees(led);
                led.setLesRubriques(listeRubriques);

                //Ecriture
                Ecriture ecriture = new Ecriture();
                // Taken from the parameter, which equals ECR_NUM on every row because of the WHERE
                // clause.
                ecriture.setNum(num);
                ecriture.setDateEcriture(rs.getDate("ECR_DATEECRITURE").toLocalDate());
                ecriture.setDateSaisie(rs.getDate("ECR_DATESAISIE").toLocalDate());
                ecriture.setLib(rs.getString("ECR_LIB"));
                ecriture.setAction(rs.getString("ECR_ACTION"));
                ecriture.setLettrage(rs.getString("ECR_LETTRAGE"));

                led.setLecriture(ecriture);
                // A line without a reconciliation calls find(0), since getInt maps a NULL RAB_NUM
                // to 0.
                led.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(rs.getInt("RAB_NUM")));

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Per tenant, credit minus debit of lines dated from dateDebut to dateFin (BETWEEN includes
     * both ends), optionally limited to given chart rows and tenants. zero decides whether tenants
     * whose total is zero are kept.
     */
    public List<LigneEcritureDetaillee> getListeSommesConservees(LocalDate dateDebut, LocalDate dateFin, List<MyIdentifiant> listeLocataire, List<PlanComptable> listeType, Boolean zero) {

        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            String sql = " SELECT SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) AS MontantDG, LEC_CODELOCATAIRE "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE ECR_DATEECRITURE BETWEEN ? AND ? "
                    + " AND LEC_CODELOCATAIRE IS NOT NULL ";

            String restriType = "";
            String restriLoc = "";

            // listeType must be non-null, and an empty list means no account restriction.
            // listeLocataire may be null or empty for no tenant restriction.
            if (!listeType.isEmpty()) {
                restriType += " AND (";
                for (int i = 0; i < listeType.size(); i++) {
                    if (i > 0) {
                        restriType += " OR ";
                    }
                    // Account ids are inlined and joined by OR. Rows 3 and 7 give " AND (
                    // LEC.PCO_NUM =3 OR  LEC.PCO_NUM =7) ".
                    restriType += " LEC.PCO_NUM =" + listeType.get(i).getNumPlanComptable();
                }
                restriType += ") ";
            }

            if (listeLocataire != null && !listeLocataire.isEmpty()) {
                restriLoc += " AND (";
                for (int i = 0; i < listeLocataire.size(); i++) {
                    if (i > 0) {
                        restriLoc += " OR ";
                    }
                    // One placeholder per tenant, so two tenants give " AND ( LEC_CODELOCATAIRE =
                    // ? OR  LEC_CODELOCATAIRE = ?) ".
                    restriLoc += " LEC_CODELOCATAIRE = ?";

                }
                restriLoc += ") ";
            }

            // The account clause has no placeholders, so the tenant placeholders follow the two
            // dates whatever listeType holds.
            sql += restriType + restriLoc;

            sql += " GROUP BY LEC_CODELOCATAIRE";
            sql += " ORDER BY LEC_CODELOCATAIRE";

            PreparedStatement pstmt = connect.prepareStatement(sql);

            pstmt.setDate(1, Date.valueOf(dateDebut));
            pstmt.setDate(2, Date.valueOf(dateFin));

            // codes locataires, après les deux dates
            if (listeLocataire != null) {
                // Tenant codes fill indexes 3 onward in list order, so two tenants use 3 and 4.
                for (int i = 0; i < listeLocataire.size(); i++) {
                    pstmt.setString(3 + i, listeLocataire.get(i).getCode());
                }
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // A code that LocataireDAO.find does not resolve to a tenant is dropped from the
                // result.
                Locataire loc = DAOFactory.getLocataireDAO().find(rs.getString("LEC_CODELOCATAIRE"));

                if (loc != null) {

                    LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                    // The net held amount, credit minus debit, is carried in the debit field.
                    // Credit 800.00 and debit 500.00 give 300.00.
                    led.setMontantDebit(new BigDecimalCompta(rs.getBigDecimal("MontantDG")));

                    led.setLeLocataire(loc);

                    // zero is unboxed here and must be non-null. true keeps every tenant, and
                    // false drops those whose total compares equal to 0.
                    if (zero) {
                        listDATA.add(led);
                    } else {
                        if (led.getMontantDebit().compareTo(new BigDecimalCompta(0.0)) != 0) {
                            listDATA.add(led);

                        }
                    }

                }

            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Same net figure as getListeSommesConservees, for one tenant, split per chart row and per
     * entry, ordered by entry date.
     */
    public List<LigneEcritureDetaillee> getListeSommesConserveesDetail(LocalDate dateDebut, LocalDate dateFin, Locataire locataire, List<PlanComptable> listeType) {

        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            String sql = " SELECT SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) AS MontantDG, "
                    + " LEC_CODELOCATAIRE, PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, "
                    + " PCO_LIB, ECR.ECR_NUM, ECR_DATEECRITURE, ECR_LIB "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE ECR_DATEECRITURE BETWEEN ? AND ? "
                    + " AND LEC_CODELOCATAIRE IS NOT NULL ";

            String restriType = "";
            String restriLoc = "";

            // listeType must be non-null. Its ids are inlined in the same way as in
            // getListeSommesConservees.
            if (!listeType.isEmpty()) {
                restriType += " and (";
                for (int i = 0; i < listeType.size(); i++) {
                    if (i > 0) {
                        restriType += " or ";
                    }
                    restriType += " PCO.PCO_NUM =" + listeType.get(i).getNumPlanComptable();
                }
                restriType += ") ";
            }

            // Exactly one tenant placeholder, always present, so the code is always bound at index
            // 3.
            restriLoc += " and (";
            restriLoc += " LEC_CODELOCATAIRE = ?";
            restriLoc += ") ";

            sql += restriType + restriLoc;

            // Each result row is the net of one tenant's lines on one chart row within one entry.
            // An entry with a credit of 500.00 and a debit of 100.00 on the same account yields
            // one row of 400.00.
            sql += " group by LEC_CODELOCATAIRE,PCO.PCO_NUM,ECR.ECR_NUM";
            sql += " ORDER  BY ECR.ECR_DATEECRITURE";

            PreparedStatement pstmt = connect.prepareStatement(sql);

            pstmt.setDate(1, Date.valueOf(dateDebut));
            pstmt.setDate(2, Date.valueOf(dateFin));
            pstmt.setString(3, locataire.getCode());

            ResultSet rs = pstmt.executeQuery();
            // The tenant DAO is fetched once, before the loop, then reused for every row.
            LocataireDAO locataireDAO = DAOFactory.getLocataireDAO();
            while (rs.next()) {
                LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                led.setMontantDebit(new BigDecimalCompta(rs.getBigDecimal("MontantDG")));

                led.setLeLocataire(locataireDAO.find(rs.getString("LEC_CODELOCATAIRE")));

                PlanComptable plan = new PlanComptable();
                plan.setNumCompteAuxiliaire(rs.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                plan.setNumCompteGeneral(rs.getString("PCO_NUMCOMPTEGENERAL"));
                plan.setNumPlanComptable(rs.getInt("PCO_NUM"));
                plan.setLib(rs.getString("PCO_LIB"));

                // The chart row is stored through setLePlanComptableGeneral rather than
                // setLePlanComptable.
                led.setLePlanComptableGeneral(plan);

                Ecriture ecriture = new Ecriture();
                ecriture.setNum(rs.getInt("ECR_NUM"));
                ecriture.setDateEcriture(rs.getDate("ECR_DATEECRITURE").toLocalDate());
                ecriture.setLib(rs.getString("ECR_LIB"));

                led.setLecriture(ecriture);

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Retourne une liste de lignes d'écritures avec les utiles pour produire la
     * balance des comptes entre les dates données. On aura dans chaque ligne le
     * solde de ce compte entre ces deux dates et, pour les comptes
     * centralisateurs ou à locataire obligatoire, les soldes débiteur et
     * créditeur cumulés des comptes auxiliaires entre ces deux dates.
     */
    public List<LigneEcritureDetaillee> getListeBalanceGenerale(PlanComptable duCompteGeneral, PlanComptable auCompteGeneral, LocalDate dateDebut, LocalDate dateFin) {
        // One element per general account number that has lines in the period.
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();

        // These values are kept outside the loop and overwritten for each account row.
        BigDecimalCompta sommeDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta sommeCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldeActuel = new BigDecimalCompta(BigDecimal.ZERO);

        String libelle = "";
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            //sommes débit et crédit par compte général
            PreparedStatement pstmt = connectCompta.prepareStatement(" SELECT PCO_NUMCOMPTEGENERAL, COALESCE(SUM(LEC_MONTANTDEBIT), 0) AS sommeDebit, "
                    + " COALESCE(SUM(LEC_MONTANTCREDIT), 0) AS sommeCredit "
                    + " FROM T_PLANCOMPTABLE_PCO PCO "
                    + " JOIN T_LIGNEECRITURE_LEC LEC ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE CAST(PCO_NUMCOMPTEGENERAL AS INT) >= ? "
                    + " AND CAST(PCO_NUMCOMPTEGENERAL AS INT) <= ? "
                    + " AND ECR_DATEECRITURE >= ? "
                    + " AND ECR_DATEECRITURE <= ? "
                    + " GROUP BY PCO_NUMCOMPTEGENERAL "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL ");

            // The bounds are parsed as integers, and the query casts PCO_NUMCOMPTEGENERAL to INT,
            // so the range is numeric: "60" falls between 50 and 100, which text ordering would
            // not give. A non-numeric bound makes parseInt throw, and the list is returned empty.
            pstmt.setInt(1, Integer.parseInt(duCompteGeneral.getNumCompteGeneral()));
            pstmt.setInt(2, Integer.parseInt(auCompteGeneral.getNumCompteGeneral()));
            pstmt.setDate(3, Date.valueOf(dateDebut));
            pstmt.setDate(4, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();
            // One row per general number with lines in the period, in ascending text order of that
            // number. Accounts without lines are absent because of the inner joins.
            while (result.next()) {
                PlanComptable compteGeneral = new PlanComptable();

                compteGeneral.setNumCompteGeneral(result.getString("PCO_NUMCOMPTEGENERAL"));

                LigneEcritureDetaillee led = new LigneEcritureDetaillee();

                //S'il y a des écritures pour ce compte 
                if (result.getBigDecimal("sommeDebit") != null && result.getBigDecimal("sommeCredit") != null) {
                    // COALESCE in the first query makes both sums non-null, so they are refreshed
                    // for every row.
                    sommeDebit = new BigDecimalCompta(result.getBigDecimal("sommeDebit"));
                    sommeCredit = new BigDecimalCompta(result.getBigDecimal("sommeCredit"));
                }
                //Récupérer le libellé et le num du compte ainsi que le numéro du compte général que si ce n'est pas un compte auxiliaire

                PreparedStatement pstmt2 = connectCompta.prepareStatement(" SELECT PCO_NUMCOMPTEGENERAL, PCO_LIB, PCO_TYPE, PCO_LOCOBLIGATOIRE, PCO_NUM "
                        + " FROM T_PLANCOMPTABLE_PCO "
                        + " WHERE PCO_NUMCOMPTEGENERAL = ? "
                        + " AND PCO_TYPE NOT IN (?) ");

                // Looks up the chart row for this general number whose type is not "A", to get its
                // label, PCO_NUM, type and tenant-required flag. Only the first such row is used.
                pstmt2.setString(1, compteGeneral.getNumCompteGeneral());
                pstmt2.setString(2, "A");

                ResultSet result2 = pstmt2.executeQuery();

                if (result2.next()) {
                    libelle = result2.getString("PCO_LIB");
                    compteGeneral.setNumPlanComptable(result2.getInt("PCO_NUM"));
                    compteGeneral.setLocObligatoire(result2.getBoolean("PCO_LOCOBLIGATOIRE"));
                    compteGeneral.setType(result2.getString("PCO_TYPE"));
                }
                //rajoute le compte à la ligne d'écriture
                led.setLePlanComptableGeneral(compteGeneral);
                //rajoute le libellé à la ligne d'écriture
                led.setLib(libelle);
                //rajoute la somme des crédits à la ligne d'écriture
                led.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("sommeCredit")));
                //rajoute la somme des débits à la ligne d'écriture
                led.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("sommeDebit")));
                //Calcul solde actuel
                soldeActuel = sommeCredit.subtract(sommeDebit);

                //rajoute le calcul du solde actuel à la ligne d'écriture
                led.setSoldeActuel(soldeActuel);

                //solde débiteur et créditeur pour les balances générales
                if (compteGeneral.isLocObligatoire() || compteGeneral.getType().equals("C")) {

                    // soldeActuel, set just above, is credit minus debit over the period: sums of
                    // 800.00 debit and 500.00 credit give -300.00. For tenant-required or type "C"
                    // accounts, the inner query nets each auxiliary as credit minus debit, and the
                    // outer query adds the positive nets into SoldeCredit and the negative ones
                    // into SoldeDebit, which is therefore negative. Auxiliaries at +200.00, -50.00
                    // and +30.00 give 230.00 and -50.00.
                    String reqSql = " SELECT SUM(soldeDebit) AS SoldeDebit, SUM (soldeCredit) AS SoldeCredit "
                            + " FROM ( "
                            + " SELECT PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, SUM(LEC_MONTANTDEBIT) AS sommeDebit, "
                            + " SUM(LEC_MONTANTCREDIT) AS sommeCredit, "
                            + " CASE WHEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) > 0 "
                            + " THEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) END AS soldeCredit, "
                            + " CASE WHEN SUM(LEC_MONTANTCREDIT)-SUM(LEC_MONTANTDEBIT) < 0 "
                            + " THEN SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) END AS soldeDebit "
                            + " FROM T_PLANCOMPTABLE_PCO PCO "
                            + " JOIN T_LIGNEECRITURE_LEC LEC ON LEC.PCO_NUM = PCO.PCO_NUM "
                            + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                            + " "
                            + " WHERE  CAST(PCO_NUMCOMPTEGENERAL AS INT) = ? AND ECR.ECR_dateecriture <= ? "
                            + " AND ECR.ECR_dateecriture >= ? "
                            + " GROUP BY PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE "
                            + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE "
                            + " ) ";

                    PreparedStatement pstmt3 = connectCompta.prepareStatement(reqSql);
                    // Placeholders in query order: general number, then end date for <=, then
                    // start date for >=.
                    pstmt3.setString(1, compteGeneral.getNumCompteGeneral());
                    pstmt3.setDate(2, Date.valueOf(dateFin));
                    pstmt3.setDate(3, Date.valueOf(dateDebut));

                    ResultSet result3 = pstmt3.executeQuery();
                    // The outer aggregate always returns one row. If no auxiliary has a positive
                    // net, or none has a negative net, the matching SUM is NULL.
                    if (result3.next()) {

                        led.setSoldeDebit(new BigDecimalCompta(result3.getBigDecimal("SoldeDebit")));
                        led.setSoldeCredit(new BigDecimalCompta(result3.getBigDecimal("SoldeCredit")));

                    } else {

                        led.setSoldeDebit(new BigDecimalCompta(BigDecimal.ZERO));
                        led.setSoldeCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    }

                } else {
                    // Other accounts get null soldes rather than zero, so callers can tell the two
                    // cases apart.
                    led.setSoldeDebit(null);
                    led.setSoldeCredit(null);
                }

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;

    }

    /**
     * Renvoie la liste des écritures classées par compte auxillaire pour un
     * compte général.
     */
    public List<LigneEcritureDetaillee> getListeObjByCptAux(String numCompteGeneral, String compteAuxiliaireDu, String compteAuxiliaireAu, LocalDate dateDebut, LocalDate dateFin) {
        // Lines posted to auxiliary rows (type 'A') of one general account within the period,
        // ordered by date then entry.
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT PCO.PCO_NUM, PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_LIB, ECR_DATEECRITURE, "
                    + " ECR.ECR_NUM, LEC_LIB, LEC_MONTANTDEBIT, LEC_MONTANTCREDIT, LEC_CODELOCATAIRE, JOU_CODE "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LEC.PCO_NUM "
                    + " JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
                    + " WHERE PCO_TYPE = 'A' "
                    + " AND PCO_NUMCOMPTEGENERAL = ? "
                    + " AND PCO_LIB >= ? "
                    + " AND PCO_LIB <= ? "
                    + " AND ECR_DATEECRITURE >= ? "
                    + " AND ECR_DATEECRITURE <= ? "
                    + " ORDER BY ECR.ECR_DATEECRITURE, ECR.ECR_NUM "
            );

            pstmt.setString(1, numCompteGeneral);
            // compteAuxiliaireDu and compteAuxiliaireAu are compared with PCO_LIB, the account
            // label, in text order. Bounds "B" and "D" take "Bernard" and "Colin" but not
            // "Dupont", because "Dupont" sorts after "D".
            pstmt.setString(2, compteAuxiliaireDu);
            pstmt.setString(3, compteAuxiliaireAu);
            pstmt.setDate(4, Date.valueOf(dateDebut));
            pstmt.setDate(5, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();

            while (result.next()) {

                Ecriture ecr = new Ecriture();

                ecr.setDateEcriture(result.getDate("ECR_DATEECRITURE").toLocalDate());
                ecr.setNum(result.getInt("ECR_NUM"));

                Journal journal = new Journal();
                journal.setCode(result.getString("JOU_CODE"));

                ecr.setLeJournal(journal);

                LigneEcritureDetaillee led = new LigneEcritureDetaillee();
                led.setLib(result.getString("LEC_LIB"));
                led.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                led.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));

                // A NULL tenant code becomes an empty string before the Locataire is built.
                String codeLocataire = result.getString("LEC_CODELOCATAIRE");
                if (codeLocataire == null) {
                    codeLocataire = "";
                }

                Locataire locataire = new Locataire();
                locataire.setCode(codeLocataire);
                led.setLeLocataire(locataire);

                PlanComptable planComptable = new PlanComptable();
                planComptable.setNumPlanComptable(result.getInt("PCO_NUM"));
                planComptable.setNumCompteGeneral(result.getString("PCO_NUMCOMPTEGENERAL"));
                planComptable.setNumCompteAuxiliaire(result.getString("PCO_NUMCOMPTEAUXILIAIRE"));
                planComptable.setLib(result.getString("PCO_LIB"));

                led.setLePlanComptable(planComptable);

                led.setLecriture(ecr);

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);

        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Récupère la liste des rubriques liées à une ligne d'écriture comptable.
     */
    public List<Rubrique> getListeRubriqueLiees(LigneEcritureDetaillee led) {
        // Reads the link rows of one line.
        List<Rubrique> listDATA = new ArrayList<>();

        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT RLC_NUM, LEC_NUM, RLC_LIB "
                    + " FROM T_RUBLIEESCOMPTA_RLC "
                    + " WHERE LEC_NUM = ? ");

            // led.getNum() must already hold the line's database number, otherwise no link
            // matches.
            pstmt.setInt(1, led.getNum());
            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                Rubrique rubrique = new Rubrique();
                rubrique.setNumProp(result.getInt("RLC_NUM"));
                rubrique.setLibProp(result.getString("RLC_LIB"));
                listDATA.add(rubrique);
            }
            // A line without links gets one placeholder rubrique numbered 0 with an empty label,
            // so a successful read never returns an empty list. A list read this way and passed
            // unchanged to create(LigneEcritureDetaillee) is non-empty, so that placeholder would
            // be written as a link row.
            if (listDATA.isEmpty()) {
                Rubrique rubrique = new Rubrique();
                rubrique.setNumProp(0);
                rubrique.setLibProp("");
                listDATA.add(rubrique);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);

        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Lie une ou plusieurs rubriques à une ligne d'écriture.
     */
    public void createRubLieeCompta(LigneEcritureDetaillee led) {

        // Writes one link row per rubrique of led.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            // One insert per rubrique. RLC_NUM is the rubrique's own number rather than a
            // generated key, and the line number ties each link to led. A failure part-way stops
            // the loop, and the rows inserted before it remain.
            for (Rubrique rub : led.getLesRubriques()) {
                PreparedStatement pstmt = connectCompta.prepareStatement(" INSERT INTO T_RUBLIEESCOMPTA_RLC ("
                        + "  RLC_Num, "
                        + "  LEC_NUM, "
                        + "  RLC_Lib "
                        + "  ) "
                        + " VALUES (?,?,?) ");

                pstmt.setInt(1, rub.getNumProp());
                pstmt.setInt(2, led.getNum());
                pstmt.setString(3, rub.getLibProp());

                pstmt.executeUpdate();
            }
        } catch (Exception e
        ) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Supprime le lien entre une ligne d'écriture et une ou plusieurs
     * rubriques.
     */
    public void deleteRubLieeCompta(LigneEcritureDetaillee led) {
        // Removes every link of the line at once. Because createRubLieeCompta only inserts,
        // deleting first is what clears the old set before new links are written.
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" DELETE FROM T_RUBLIEESCOMPTA_RLC "
                    + " WHERE LEC_NUM = ? ");

            pstmt.setInt(1, led.getNum());

            pstmt.executeUpdate();

        } catch (Exception e
        ) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

    }

    /**
     * Every line with its entry, journal, chart row, tenant code and reconciliation, with no
     * filter and no ordering.
     */
    public List<LigneEcritureDetaillee> getListeObjDetaille() {

        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT LEC.LEC_NUM AS LEC_NUM, LEC.ECR_NUM AS NumEcriture, LEC.PCO_NUM AS PCO_NUM, "
                    + " LEC.LEC_LIB AS LEC_LIB, LEC.LEC_MONTANTDEBIT AS LEC_MONTANTDEBIT, "
                    + " LEC.LEC_MONTANTCREDIT AS LEC_MONTANTCREDIT, LEC.LEC_LETTRAGE AS LEC_LETTRAGE, "
                    + " LEC.LEC_NUMEROCOPRO, LEC_CODELOCATAIRE, LEC.RAB_NUM, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, PCO.PER_NUM AS PER_NUM, "
                    + " ECR.ECR_NUM, ECR.ECR_DATEECRITURE AS ECR_DATEECRITURE, ECR.ECR_DATESAISIE AS ECR_DATESAISIE, "
                    + " ECR.ECR_LIB AS ECR_LIB, ECR.ECR_LETTRAGE AS ECR_LETTRAGE, ECR.ECR_ACTION AS ECR_ACTION, "
                    + " ECR.JOU_NUM AS NumJournal, JOU.JOU_CODE AS CodeJournal, JOU.JOU_LIB AS JOU_LIB, "
                    + " JOU.JOU_NOLIAISONREDDITION AS JOU_NOLIAISONREDDITION, JOU.JOU_ReglementDirect AS JOU_ReglementDirect, "
                    + " JOU.JOU_JournalDeBanque AS JOU_JournalDeBanque, JOU.PCO_NUM NumCompteContrepartie, RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
            );

            while (result.next()) {

                PlanComptable pcoContrepartie = new PlanComptable();
                pcoContrepartie.setNumPlanComptable(result.getInt("NumCompteContrepartie"));

                // The tenant code is kept as stored, so it may be null here, unlike in the list
                // methods that replace NULL with an empty string.
                Locataire loc = new Locataire();
                loc.setCode(result.getString("LEC_CODELOCATAIRE"));

                LigneEcritureDetaillee lq = new LigneEcritureDetaillee();
                lq.setLeLocataire(loc);
                lq.setNum(result.getInt("LEC_NUM"));
                lq.setLib(result.getString("LEC_LIB"));
                lq.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                lq.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));
                lq.setLettrage(result.getString("LEC_LETTRAGE"));

                Ecriture ecr = new Ecriture(result.getInt("NumEcriture"),
                        result.getDate("ECR_DATEECRITURE").toLocalDate(),
                        result.getDate("ECR_DATESAISIE").toLocalDate(),
                        result.getString("ECR_LIB"),
                        result.getString("ECR_LETTRAGE"),
                        result.getString("ECR_ACTION"),
                        new Journal(result.getInt("NumJournal"),
                                result.getString("CodeJournal"),
                                result.getString("JOU_LIB"),
                                result.getBoolean("JOU_NOLIAISONREDDITION"),
                                result.getBoolean("JOU_ReglementDirect"),
                                result.getBoolean("JOU_JournalDeBanque"),
                                pcoContrepartie));
                lq.setLecriture(ecr);

                PlanComptable pco = new PlanComptable(result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));

                // A NULL RAB_NUM reads as 0, so unreconciled lines call find(0).
                lq.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(result.getInt("RAB_NUM")));
                lq.setLePlanComptable(pco);

                listDATA.add(lq);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Lines of every chart row under one general number dated up to dateFin inclusive, ordered by
     * date, filtered by lettering state.
     */
    public List<LigneEcritureDetaillee> getListeRapprochementBancaire(PlanComptable lePlanComptable, LocalDate dateFin, TypeLettrage leTypeLettrage, String lettre) {

        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            String condition;
            boolean filtreLettre = false;
            // leTypeLettrage must be non-null for the switch to run.
            switch (leTypeLettrage) {
                case LETTREES:
                    // For LETTREES, lettre must be non-null. A blank value selects every lettered
                    // line. Any other value selects only lines with that exact letter and adds a
                    // third placeholder.
                    if (lettre.trim().isEmpty()) {
                        condition = " AND (LEC_LETTRAGE IS NOT NULL AND LEC_LETTRAGE <> '')";
                        break;
                    }
                    condition = " AND LEC_LETTRAGE = ?";
                    filtreLettre = true;
                    break;
                case NONLETTREES:
                    // NULL and the empty string are both treated as not lettered.
                    condition = " AND (LEC_LETTRAGE IS NULL OR LEC_LETTRAGE = '')";
                    break;
                default:
                    // Any other type adds no condition, so every line up to dateFin comes back.
                    condition = "";
                    break;
            }

            // The condition is inserted before ORDER BY, so the statement stays well formed in
            // every case, including the empty one.
            String requete = " SELECT LEC.LEC_NUM, LEC.ECR_NUM, LEC.PCO_NUM, "
                    + " LEC.LEC_LIB, LEC.LEC_MONTANTDEBIT, LEC.LEC_MONTANTCREDIT, LEC.LEC_LETTRAGE, LEC.LEC_NUMEROCOPRO, "
                    + " LEC_CODELOCATAIRE, LEC.RAB_NUM, PCO.PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE, "
                    + " PCO.PCO_LIB, PCO.PCO_LOCOBLIGATOIRE, PCO.PER_NUM, "
                    + " ECR.ECR_NUM, ECR.ECR_DATEECRITURE, ECR.ECR_DATESAISIE, ECR.ECR_LIB, "
                    + " ECR.ECR_LETTRAGE, ECR.ECR_ACTION, ECR.JOU_NUM, JOU.JOU_CODE, "
                    + " JOU.JOU_LIB, JOU.JOU_NOLIAISONREDDITION, JOU.JOU_ReglementDirect, "
                    + " JOU.JOU_JournalDeBanque, JOU.PCO_NUM NumCompteContrepartie, RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? AND ECR.ECR_DATEECRITURE <= ? "
                    + condition
                    + " ORDER BY ECR_DATEECRITURE ";

            PreparedStatement pstmt = connect.prepareStatement(requete);
            pstmt.setString(1, lePlanComptable.getNumCompteGeneral());
            pstmt.setDate(2, Date.valueOf(dateFin));
            // The letter is bound only when the condition contains its placeholder, which keeps
            // the number of bound values equal to the number of ? marks.
            if (filtreLettre) {
                pstmt.setString(3, lettre);
            }

            ResultSet result = pstmt.executeQuery();

            while (result.next()) {

                PlanComptable pcoContrepartie = new PlanComptable();
                pcoContrepartie.setNumPlanComptable(result.getInt("NumCompteContrepartie"));

                Locataire loc = new Locataire();
                loc.setCode(result.getString("LEC_CODELOCATAIRE"));

                LigneEcritureDetaillee lq = new LigneEcritureDetaillee();
                lq.setLeLocataire(loc);
                lq.setNum(result.getInt("LEC_NUM"));
                lq.setLib(result.getString("LEC_LIB"));
                lq.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                lq.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));
                lq.setLettrage(result.getString("LEC_LETTRAGE"));

                lq.setLecriture(new Ecriture(result.getInt("ECR_NUM"),
                        result.getDate("ECR_DATEECRITURE").toLocalDate(),
                        result.getDate("ECR_DATESAISIE").toLocalDate(),
                        result.getString("ECR_LIB"),
                        result.getString("ECR_LETTRAGE"),
                        result.getString("ECR_ACTION"),
                        new Journal(result.getInt("JOU_NUM"),
                                result.getString("JOU_CODE"),
                                result.getString("JOU_LIB"),
                                result.getBoolean("JOU_NOLIAISONREDDITION"),
                                result.getBoolean("JOU_ReglementDirect"),
                                result.getBoolean("JOU_JournalDeBanque"),
                                pcoContrepartie)));

                PlanComptable pco = new PlanComptable(result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));

                lq.setLePlanComptable(pco);
                lq.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(result.getInt("RAB_NUM")));

                listDATA.add(lq);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Met à jour le lettrage de la ligne d'écriture.
     */
    public LigneEcritureDetaillee update(LigneEcritureDetaillee obj) {
        // Changes only LEC_LETTRAGE of row LEC_NUM. Because this overload takes
        // LigneEcritureDetaillee, a call with that static type lands here, and amounts, account
        // and tenant are left untouched.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" UPDATE T_LIGNEECRITURE_LEC "
                    + " SET LEC_LETTRAGE = ? "
                    + " WHERE LEC_NUM = ? ");

            pstmt.setString(1, obj.getLettrage());
            pstmt.setInt(2, obj.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    /**
     * Rattache les lignes d'écriture données au rapprochement bancaire.
     */
    public void update(List<LigneEcritureDetaillee> listeLec, RapprochementBancaire rapprochementBancaire) {
        // Sets RAB_NUM on each given line in a single statement.
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            String sql = " UPDATE T_LIGNEECRITURE_LEC "
                    + " SET RAB_NUM = ? "
                    + " WHERE LEC_NUM IN ( ";

            for (LigneEcriture ligne : listeLec) {
                sql += ligne.getNum() + ",";
            }
            // Cutting the last character assumes a trailing comma, so listeLec must be non-empty.
            sql = sql.substring(0, sql.length() - 1) + ")";

            PreparedStatement pstmt = connectCompta.prepareStatement(sql);
            // The reconciliation number is the only placeholder, because the line numbers are
            // already part of the SQL text.
            pstmt.setInt(1, rapprochementBancaire.getNum());

            pstmt.executeUpdate();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    /**
     * Debit minus credit of lettered lines (non-NULL, non-empty LEC_LETTRAGE) under the general
     * number up to dateFin inclusive.
     */
    public BigDecimalCompta getSoldeLettre(PlanComptable obj, LocalDate dateFin) {

        BigDecimalCompta soldeLettre = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" SELECT SUM(LEC_MONTANTDEBIT)-SUM(LEC_MONTANTCREDIT) AS SoldeLettre "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? "
                    + " AND ECR.ECR_DATEECRITURE <= ? "
                    + " AND (LEC_LETTRAGE IS NOT NULL "
                    + " AND LEC_LETTRAGE <> '' ) ");

            pstmt.setString(1, obj.getNumCompteGeneral());
            pstmt.setDate(2, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                // The aggregate returns one row. With no lettered line the difference is NULL, and
                // that NULL is what gets wrapped.
                soldeLettre = new BigDecimalCompta(result.getBigDecimal("SoldeLettre"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return soldeLettre;
    }

    /**
     * Debit total only. With getSoldeLettreCredit it splits getSoldeLettre: lettered debits of
     * 700.00 and credits of 250.00 give 700.00 here, 250.00 there and 450.00 from getSoldeLettre.
     */
    public BigDecimalCompta getSoldeLettreDebit(PlanComptable obj, LocalDate dateFin) {

        BigDecimalCompta soldeLettre = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" SELECT SUM(LEC_MONTANTDEBIT) AS SoldeLettre "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? "
                    + " AND ECR.ECR_DATEECRITURE <= ? "
                    + " AND (LEC_LETTRAGE IS NOT NULL AND LEC_LETTRAGE <> '') ");

            pstmt.setString(1, obj.getNumCompteGeneral());
            pstmt.setDate(2, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                soldeLettre = new BigDecimalCompta(result.getBigDecimal("SoldeLettre"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return soldeLettre;
    }

    /**
     * Credit total of the same lettered lines, filtered exactly as in getSoldeLettreDebit.
     */
    public BigDecimalCompta getSoldeLettreCredit(PlanComptable obj, LocalDate dateFin) {

        BigDecimalCompta soldeLettre = new BigDecimalCompta(BigDecimal.ZERO);
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" SELECT SUM(LEC_MONTANTCREDIT) AS SoldeLettre "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE PCO_NUMCOMPTEGENERAL = ? "
                    + " AND ECR.ECR_DATEECRITURE <= ? "
                    + " AND (LEC_LETTRAGE IS NOT NULL AND LEC_LETTRAGE <> '') ");

            pstmt.setString(1, obj.getNumCompteGeneral());
            pstmt.setDate(2, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();
            if (result.next()) {
                soldeLettre = new BigDecimalCompta(result.getBigDecimal("SoldeLettre"));
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return soldeLettre;
    }

    /**
     * Debit and credit totals per auxiliary chart row (grouped by PCO_NUM) under compteGeneral
     * over the period.
     */
    public List<LigneEcritureDetaillee> getListeBalanceAuxiliaire(PlanComptable compteGeneral, PlanComptable duCompteAuxiliaire, PlanComptable auCompteAuxiliaire, LocalDate dateDebut, LocalDate dateFin) {
        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            PreparedStatement pstmt = connectCompta.prepareStatement(" SELECT PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE, PCO_LIB, SUM(LEC_MONTANTDEBIT) AS sommeDebit, "
                    + " SUM(LEC_MONTANTCREDIT) AS sommeCredit "
                    + " FROM T_PLANCOMPTABLE_PCO PCO "
                    + " JOIN T_LIGNEECRITURE_LEC LEC ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " WHERE PCO_NUMCOMPTEGENERAL= ? "
                    + " AND PCO_LIB >=? AND PCO_LIB <= ? "
                    + " AND ECR_DATEECRITURE >= ? "
                    + " AND ECR_DATEECRITURE <= ? "
                    + " GROUP BY PCO.PCO_NUM "
                    + " ORDER BY PCO_NUMCOMPTEGENERAL, PCO_NUMCOMPTEAUXILIAIRE ");

            pstmt.setString(1, compteGeneral.getNumCompteGeneral());
            // The range bounds are the labels of the two given accounts, compared with PCO_LIB in
            // text order, as in getListeObjByCptAux.
            pstmt.setString(2, duCompteAuxiliaire.getLib());
            pstmt.setString(3, auCompteAuxiliaire.getLib());
            pstmt.setDate(4, Date.valueOf(dateDebut));
            pstmt.setDate(5, Date.valueOf(dateFin));

            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                LigneEcritureDetaillee led = new LigneEcritureDetaillee();

                PlanComptable compte = new PlanComptable();
                compte.setNumCompteGeneral(result.getString("PCO_NUMCOMPTEGENERAL"));
                compte.setNumCompteAuxiliaire(result.getString("PCO_NUMCOMPTEAUXILIAIRE"));

                led.setLePlanComptable(compte);
                led.setLib(result.getString("PCO_LIB"));
                led.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("sommeCredit")));
                led.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("sommeDebit")));
                // Credit minus debit: 200.00 credit and 350.00 debit give -150.00.
                led.setSoldeActuel(new BigDecimalCompta(led.getMontantCredit().subtract(led.getMontantDebit())));

                listDATA.add(led);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Same columns and objects as getListeObjDetaille, limited to entry num, with the number
     * spliced into the SQL. Unlike getListeObjBy, it returns LigneEcritureDetaillee carrying the
     * tenant code.
     */
    public List<LigneEcritureDetaillee> getListeLEDByEcr(int num) {

        List<LigneEcritureDetaillee> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connect = connexionH2.getConnection("Compta");

            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT LEC.LEC_NUM AS LEC_NUM, LEC.ECR_NUM AS NumEcriture, LEC.PCO_NUM AS PCO_NUM, "
                    + " LEC.LEC_LIB AS LEC_LIB, LEC.LEC_MONTANTDEBIT AS LEC_MONTANTDEBIT, "
                    + " LEC.LEC_MONTANTCREDIT AS LEC_MONTANTCREDIT, LEC.LEC_LETTRAGE AS LEC_LETTRAGE, LEC.LEC_NUMEROCOPRO, "
                    + " LEC_CODELOCATAIRE, LEC.RAB_NUM, PCO.PCO_NUMCOMPTEGENERAL AS PCO_NUMCOMPTEGENERAL, "
                    + " PCO.PCO_NUMCOMPTEAUXILIAIRE AS PCO_NUMCOMPTEAUXILIAIRE, PCO.PCO_TYPE AS PCO_TYPE, "
                    + " PCO.PCO_LIB AS PCO_LIB, PCO.PCO_LOCOBLIGATOIRE AS PCO_LOCOBLIGATOIRE, PCO.PER_NUM AS PER_NUM, "
                    + " ECR.ECR_NUM, ECR.ECR_DATEECRITURE AS ECR_DATEECRITURE, ECR.ECR_DATESAISIE AS ECR_DATESAISIE, "
                    + " ECR.ECR_LIB AS ECR_LIB, ECR.ECR_LETTRAGE AS ECR_LETTRAGE, ECR.ECR_ACTION AS ECR_ACTION, "
                    + " ECR.JOU_NUM AS NumJournal, JOU.JOU_CODE AS CodeJournal, JOU.JOU_LIB AS JOU_LIB, "
                    + " JOU.JOU_NOLIAISONREDDITION AS JOU_NOLIAISONREDDITION, JOU.JOU_ReglementDirect AS JOU_ReglementDirect, "
                    + " JOU.JOU_JournalDeBanque AS JOU_JournalDeBanque, JOU.PCO_NUM NumCompteContrepartie, RAB_NUM "
                    + " FROM T_LIGNEECRITURE_LEC LEC "
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON LEC.PCO_NUM = PCO.PCO_NUM "
                    + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + " INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM = ECR.JOU_NUM "
                    + " WHERE LEC.ECR_NUM = " + num
            );

            while (result.next()) {

                PlanComptable pcoContrepartie = new PlanComptable();
                pcoContrepartie.setNumPlanComptable(result.getInt("NumCompteContrepartie"));

                Locataire loc = new Locataire();
                // The tenant code is kept as stored and may be null.
                loc.setCode(result.getString("LEC_CODELOCATAIRE"));

                LigneEcritureDetaillee lq = new LigneEcritureDetaillee();
                lq.setLeLocataire(loc);
                lq.setNum(result.getInt("LEC_NUM"));
                lq.setLib(result.getString("LEC_LIB"));
                lq.setMontantDebit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTDEBIT")));
                lq.setMontantCredit(new BigDecimalCompta(result.getBigDecimal("LEC_MONTANTCREDIT")));
                lq.setLettrage(result.getString("LEC_LETTRAGE"));

                lq.setLecriture(new Ecriture(result.getInt("NumEcriture"),
                        result.getDate("ECR_DATEECRITURE").toLocalDate(),
                        result.getDate("ECR_DATESAISIE").toLocalDate(),
                        result.getString("ECR_LIB"),
                        result.getString("ECR_LETTRAGE"),
                        result.getString("ECR_ACTION"),
                        new Journal(result.getInt("NumJournal"),
                                result.getString("CodeJournal"),
                                result.getString("JOU_LIB"),
                                result.getBoolean("JOU_NOLIAISONREDDITION"),
                                result.getBoolean("JOU_ReglementDirect"),
                                result.getBoolean("JOU_JournalDeBanque"),
                                pcoContrepartie)));

                PlanComptable pco = new PlanComptable(result.getInt("PCO_NUM"),
                        result.getString("PCO_NUMCOMPTEGENERAL"),
                        result.getString("PCO_NUMCOMPTEAUXILIAIRE"),
                        result.getString("PCO_TYPE"),
                        result.getString("PCO_LIB"),
                        result.getBoolean("PCO_LOCOBLIGATOIRE"));

                lq.setLePlanComptable(pco);
                lq.setRapprochementBancaire(DAOFactory.getRapprochementBancaireDAO().find(result.getInt("RAB_NUM")));

                listDATA.add(lq);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        return listDATA;
    }

    /**
     * Builds a PointePDF of daily running balances for the given chart rows between dateDebut and
     * dateFin inclusive. listeDate keeps, in date order, the days whose running balance is
     * positive. listeMontant holds the same days sorted from highest to lowest balance.
     */
    public PointePDF getPointes(List<PlanComptable> listePlans, LocalDate dateDebut, LocalDate dateFin, Boolean classe5) {
        BigDecimalCompta totalResultat = new BigDecimalCompta(BigDecimal.ZERO);
        List<Pointe> listeDate = new ArrayList<>();
        List<Pointe> listeMontant = new ArrayList<>();
        PointePDF pointePDF = new PointePDF();
        ConnexionH2 connexionH2 = new ConnexionH2();

        try {
            Connection connectCompta = connexionH2.getConnection("Compta");

            String restriPlan = "";
            // Ids are inlined as a comma list, so listePlans must be non-empty for the final comma
            // cut.
            for (PlanComptable plan : listePlans) {
                restriPlan += plan.getNumPlanComptable() + ",";
            }
            restriPlan = restriPlan.substring(0, restriPlan.length() - 1);

            String sql = "";
            // With classe5 true the daily figure is debit minus credit, otherwise credit minus
            // debit.
            if (classe5) {
                sql = " SELECT SUM(LEC_MONTANTDEBIT) - SUM(LEC_MONTANTCREDIT) ";
            } else {
                sql = " SELECT SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) ";
            }

            sql += "AS Solde, ECR.ECR_DATEECRITURE FROM T_LIGNEECRITURE_LEC LEC "
                    + "INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM "
                    + "WHERE PCO_NUM in (" + restriPlan
                    + ") AND ECR.ECR_DATEECRITURE between ? and ? "
                    + "Group By ECR.ECR_DATEECRITURE ";

            // Ordering by date is required, because the running balance below adds the days in row
            // order.
            PreparedStatement pstmt = connectCompta.prepareStatement(sql + " ORDER BY ECR.ECR_DATEECRITURE ");

            pstmt.setDate(1, Date.valueOf(dateDebut));
            pstmt.setDate(2, Date.valueOf(dateFin));

            ResultSet rs = pstmt.executeQuery();
            // The running balance starts from the accounts' balance as returned by getSoldeCompteGL
            // before dateDebut, with the same sign as the daily movements. Each day's net movement
            // is then added in date order. Example:
            // starting at 100, days with +50, -200 and +80 give 150, -50 and 30.
            BigDecimalCompta soldeCourant = getSoldeCompteGL(listePlans, dateDebut);
            // getSoldeCompteGL returns debit minus credit before dateDebut, so it is negated when
            // the daily figures are credit minus debit. An opening of 40.00 then becomes -40.00.
            if (!classe5) {
                soldeCourant = new BigDecimalCompta(BigDecimal.ZERO).subtract(soldeCourant);
            }
            while (rs.next()) {

                Pointe pointe = new Pointe();

                pointe.setDate(rs.getDate("ECR_DATEECRITURE").toLocalDate());

                soldeCourant = soldeCourant.add(new BigDecimalCompta(rs.getBigDecimal("Solde")));

                pointe.setMontant(soldeCourant);

                // compareTo equal to 1 keeps only strictly positive balances. Days at zero or
                // below are left out of the lists but still carried in soldeCourant.
                if (pointe.getMontant().compareTo(BigDecimal.ZERO) == 1) {
                    listeDate.add(pointe);
                }

            }

            pointePDF.setListeDate(listeDate);

            // The second list holds the same Pointe objects as listeDate, not copies of them.
            listeMontant.addAll(listeDate);

            // Sorts ascending by balance, and stably, so days with equal amounts stay in date
            // order.
            listeMontant.sort(new Comparator<Pointe>() {
                @Override
                public int compare(Pointe o1, Pointe o2) {
                    return o1.getMontant().compareTo(o2.getMontant());
                }
            });

            // Lists.reverse returns a reversed view, turning ascending into descending: 30, 90,
            // 150 becomes 150, 90, 30. Equal amounts come out with the latest date first.
            listeMontant = Lists.reverse(listeMontant);

            pointePDF.setListeMontant(listeMontant);

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return pointePDF;
    }

    /**
     * Reports whether any row of T_LIGNEREDDITIONCOMPTA_LRC, on the connection named "metier",
     * references line num.
     */
    public Boolean isDansLRC(int num) {

        // Starts below zero, so a failed query leaves the answer false.
        int nb = -1;

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {

            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(" SELECT COUNT(*) AS total "
                    + " FROM T_LIGNEREDDITIONCOMPTA_LRC "
                    + " WHERE LEC_NUM = ? ");

            pstmt.setInt(1, num);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                nb = rs.getInt("total");
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }

        // Any count above zero means the line is referenced.
        if (nb > 0) {
            return true;
        }
        return false;

    }

    /**
     * This method and the other three members below throw UnsupportedOperationException instead of
     * reading data. Lines are read through getListeObjBy, getListeObjByEcrNum and the other list
     * methods.
     */
    @Override
    public LigneEcriture find(String code
    ) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public LigneEcriture find(int num
    ) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num
    ) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
