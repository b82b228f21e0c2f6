/*
 * Reads tenant payments (règlements) from the "metier" H2 database and returns them as
 * ValidationReglementLocataire objects for payment-slip validation. getListeObj and
 * getListeObjValides each run three queries in turn: ordinary payments, payments with no allocated
 * line, and overpaid payments that are partly allocated. Every row goes through the two private
 * builders, payment part first and tenant part second. getListeLigneValidationRegByReg returns the
 * per-rubrique detail of one payment, and getNbReglementsAValider counts payments still awaiting
 * validation. Each public method opens its own connection, shows any exception through
 * ExceptionManager instead of throwing it, and closes the connection in finally, so callers get a
 * default or partial result on failure.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe <b>ValidationReglementLocataireDAO</b> : classe DAO
 */
public class ValidationReglementLocataireDAO implements DAO<ValidationReglementLocataire> {

    /**
     * Counts every payment whose REG_BORDEREAUVALIDE is 0, with no join or tenant filter. Payments
     * of inactive tenants or payments without lines are therefore included, and the count can
     * differ from the size of the list returned by getListeObj.
     */
    public int getNbReglementsAValider() {
        // Stays 0 when the query fails, because the catch only displays the exception.
        int nbReglementsAValider = 0;

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            String requeteReglement = " SELECT COUNT(*) AS nbReglementsAValider "
                    + " FROM T_REGLEMENTLOCATAIRE_REG REG "
                    + " WHERE REG_BORDEREAUVALIDE = 0 ";

            PreparedStatement pstmt = connect.prepareStatement(requeteReglement, Statement.RETURN_GENERATED_KEYS);
            ResultSet result = pstmt.executeQuery();
            // COUNT(*) without GROUP BY yields one row even when no payment matches, so on success
            // this branch is taken and reads 0 or more.
            if (result.next()) {
                nbReglementsAValider = result.getInt("nbReglementsAValider");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return nbReglementsAValider;
    }

    /**
     * Lists payments not yet validated for active tenants by concatenating three result sets in a
     * fixed order: ordinary payments, fully unallocated overpayments, then partly allocated
     * overpayments. Each group is ordered by payment number, journal, then payment type.
     */
    @Override
    public List<ValidationReglementLocataire> getListeObj() {
        List<ValidationReglementLocataire> listDATA = new ArrayList<>();
        ValidationReglementLocataire validationReglementLocataire = null;

        ConnexionH2 connexionH2 = new ConnexionH2();
        // The journal DAO is fetched once and passed to every builder call, so each row's JOU_NUM
        // can be resolved to a full Journal.
        DAO<Journal> myJournalDao = DAOFactory.getJournalDAO();
        // The first query walks payment, lines, quittance lines, quittance, tenant and lot, so
        // only payments with at least one allocated line and not flagged as overpaid appear.
        // DISTINCT collapses the many line rows of a payment into one, but a tenant linked to two
        // lots through T_HABITER_HAB still yields one row per lot.
        try {
            // Récupération de la liste des bordereaux de règlements
            String requeteReglement = "SELECT DISTINCT REG.REG_NUM AS REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE,"
                    + " REG_TIRE, REG_BANQUE, REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, TPP.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE,"
                    + " PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + " JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM"
                    + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM"
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = QUI.PER_NUM"
                    + " JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM"
                    + " JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 0 AND REG_TropPercu IS FALSE "
                    + " AND PER.PER_ACTIF = TRUE"
                    + " ORDER BY REG.REG_NUM,JOU_NUM, TPP_NUM";

            // Payments with no allocated line: the LEFT JOIN keeps payments lacking any
            // T_LIGNEREGLEMENTLOCATAIRE_LRE row, the IS NULL filter keeps only those, and the
            // whole REG_MONTANT is aliased as TropPercu. With no quittance lines to follow, the
            // tenant is reached directly through REG.PER_NUM.
            String requeteReglementTropPercu = "SELECT REG.REG_NUM, REG_MONTANT, REG_MONTANT AS TropPercu, REG_DATEREGLEMENT,"
                    + " REG_NUMCHEQUE,\tREG_Tire, REG_Banque, REG_BORDEREAUVALIDE, REG_RedditionValide,"
                    + " JOU_NUM, TPP.TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM"
                    + " FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + "\tLEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + "\tINNER JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = REG.PER_NUM"
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM= LOC.PER_NUM"
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 0 AND LRE_MONTANTPAYE IS NULL"
                    + " AND PER.PER_ACTIF = TRUE"
                    + " ORDER BY REG.REG_NUM,JOU_NUM, TPP_NUM";

            // Overpaid payments with some lines entered: grouping per payment and per tenant and
            // lot sums the allocated amounts, and TropPercu is the remainder. For example, a 500
            // payment with lines of 300 and 150 gives a TropPercu of 50.
            String requeteReglementTropPercu2 = "SELECT DISTINCT REG.REG_NUM AS REG_NUM, REG_MONTANT, REG_MONTANT - SUM(LRE_MONTANTPAYE) AS TropPercu, REG_DATEREGLEMENT,"
                    + " REG_NUMCHEQUE, REG_TIRE, REG_BANQUE, REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, TPP.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE,"
                    + " PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + " JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM"
                    + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM"
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = QUI.PER_NUM"
                    + " JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM"
                    + " JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.Lot_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 0 AND REG_TROPPERCU IS TRUE"
                    + " AND PER.PER_ACTIF = TRUE"
                    + " GROUP BY REG.REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, REG_BANQUE,"
                    + " REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, TPP.TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, PER_NOM,"
                    + " PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM"
                    + " ORDER BY REG.REG_NUM,JOU_NUM, TPP_NUM";

            // The three statements below all use this one connection, which stays open until the
            // finally block closes it.
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(requeteReglement);

            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                // false makes the builder set the overpayment to zero. This query has no TropPercu
                // column, so passing true here would throw on the missing column.
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(result, myJournalDao, false);

                // The tenant builder fills the same object and returns it, so each row still
                // produces a single instance.
                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(result, validationReglementLocataire);

                listDATA.add(validationReglementLocataire);
            }

            // Récupération de la liste des règlements trop perçus
            PreparedStatement pstmtTropPercu = connect.prepareStatement(requeteReglementTropPercu);
            ResultSet resultTropPercu = pstmtTropPercu.executeQuery();

            while (resultTropPercu.next()) {
                // true makes the builder read TropPercu, which this query aliases to the full
                // payment amount.
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(resultTropPercu, myJournalDao, true);

                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(resultTropPercu, validationReglementLocataire);

                listDATA.add(validationReglementLocataire);
            }

            // Récupération de la liste des trop perçus quand une partie des lignes est saisie
            PreparedStatement pstmtTropPercu2 = connect.prepareStatement(requeteReglementTropPercu2);
            ResultSet resultTropPercu2 = pstmtTropPercu2.executeQuery();
            while (resultTropPercu2.next()) {
                // Here TropPercu is the remainder computed by the query, payment amount minus the
                // summed line amounts.
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(resultTropPercu2, myJournalDao, true);

                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(resultTropPercu2, validationReglementLocataire);

                listDATA.add(validationReglementLocataire);
            }

        } catch (Exception e) {
            // Any exception ends the reading. The rows already added are kept, so a failure during
            // the third query still returns the first two groups.
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Returns the allocation detail of one payment: one line per rubrique and quittance line, with
     * the paid amounts summed. For example, two payment lines of 100 and 50 against the same
     * quittance line become a single line of 150. A number matching no payment, or a payment
     * without lines, gives an empty list.
     */
    public List<LigneValidationReglementLocataire> getListeLigneValidationRegByReg(int numRegLoc) {
        List<LigneValidationReglementLocataire> listDATA = new ArrayList<>();
        Rubrique rubrique = null;

        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            // Récupération de la liste des lignes
            String requete = "SELECT RUB.RUB_NUM, RUB_LIB, RUB_TYPE, RUB_POURCENTAGE, "
                    + "RUB_TAUXTVA, RUB_MONTANTPARDEFAUT, RUB_QUITTANCEOUREDDITION, RUB_COMPTEGENERAL,"
                    + " RUB_CODEIMPOTS, RUB_CODEIMPOTSSCI, RUB_AUGMENTER, RUB_INDEMNITES,"
                    + " LQU.LQU_NUM, SUM(LRE_MONTANTPAYE) AS LRE_MONTANTPAYE FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + " JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM"
                    + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM"
                    + " JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM"
                    + " WHERE REG.REG_NUM = " + numRegLoc
                    + " GROUP BY RUB.RUB_NUM, RUB_LIB, RUB_TYPE, RUB_POURCENTAGE, "
                    + "RUB_TAUXTVA, RUB_MONTANTPARDEFAUT, RUB_QUITTANCEOUREDDITION, RUB_COMPTEGENERAL,"
                    + " RUB_CODEIMPOTS,  RUB_CODEIMPOTSSCI, RUB_AUGMENTER, RUB_INDEMNITES, LQU.LQU_NUM";

            // A forward-only, read-only cursor is enough because the rows are read once, in order,
            // and never updated.
            Statement stmt = connect.createStatement(
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet result = stmt.executeQuery(requete);

            while (result.next()) {
                // A new Rubrique is built for each row, so each line holds its own reference.
                rubrique = new Rubrique();
                rubrique.setNumProp(result.getInt("RUB_NUM"));
                rubrique.setLibProp(result.getString("RUB_LIB"));
                rubrique.setTypeProp(result.getString("RUB_TYPE"));
                rubrique.setPourcentage(new BigDecimalCompta(result.getBigDecimal("RUB_POURCENTAGE")));
                rubrique.setTauxTVA(new BigDecimalCompta(result.getBigDecimal("RUB_TAUXTVA")));
                rubrique.setMontantParDefaut(new BigDecimalCompta(result.getBigDecimal("RUB_MONTANTPARDEFAUT")));
                rubrique.setQuittanceOuReddition(result.getString("RUB_QUITTANCEOUREDDITION"));
                // Per JDBC, getInt returns 0 for SQL NULL and getBoolean returns false, so absent
                // codes or flags arrive as 0 or false rather than failing.
                rubrique.setCompteGeneral(result.getInt("RUB_COMPTEGENERAL"));
                rubrique.setCodeImpots(result.getInt("RUB_CODEIMPOTS"));
                rubrique.setCodeImpotsSCI(result.getInt("RUB_CODEIMPOTSSCI"));
                rubrique.setAugmenter(result.getBoolean("RUB_AUGMENTER"));
                rubrique.setIndemnites(result.getBoolean("RUB_INDEMNITES"));

                // Pairs the rubrique with the amount summed over every payment line of this
                // payment that points to the same quittance line.
                LigneValidationReglementLocataire ligneValidationReglementLocataire
                        = new LigneValidationReglementLocataire(rubrique, new BigDecimalCompta(result.getBigDecimal("LRE_MONTANTPAYE")));
                listDATA.add(ligneValidationReglementLocataire);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Builds the payment side of one row. The tropPercu flag chooses between the TropPercu column
     * and zero, so callers must pass true only for result sets that contain that column.
     * SQLException propagates to the caller's catch.
     */
    private ValidationReglementLocataire construireValidationReglementLocataire_partieReglement(ResultSet result, DAO<Journal> myJournalDao, boolean tropPercu) throws SQLException {
        // Construction d'un objet ValidationReglementLocataire
        ValidationReglementLocataire validationReglementLocataire = new ValidationReglementLocataire();
        validationReglementLocataire.setNum(result.getInt("REG_NUM"));
        validationReglementLocataire.setMontant(new BigDecimalCompta(result.getBigDecimal("REG_MONTANT")));
        if (tropPercu) {
            validationReglementLocataire.setMontantTropPercu(new BigDecimalCompta(result.getBigDecimal("TropPercu")));
        } else {
            validationReglementLocataire.setMontantTropPercu(new BigDecimalCompta(BigDecimal.ZERO));
        }
        // A NULL payment date makes toLocalDate throw NullPointerException, which ends the
        // caller's loop through its catch.
        validationReglementLocataire.setDateReglement(result.getDate("REG_DATEREGLEMENT").toLocalDate());
        validationReglementLocataire.setNumCheque(result.getString("REG_NUMCHEQUE"));
        validationReglementLocataire.setTire(result.getString("REG_TIRE"));
        validationReglementLocataire.setBanque(result.getString("REG_BANQUE"));
        // The queries compare this column with 0 and 1. getBoolean maps 0 to false and a non-zero
        // value to true.
        validationReglementLocataire.setBordereauValide(result.getBoolean("REG_BORDEREAUVALIDE"));
        validationReglementLocataire.setRedditionValide(result.getBoolean("REG_REDDITIONVALIDE"));

        // Construction du type de paiement
        validationReglementLocataire.setLeTypePaiement(
                new TypePaiement(
                        result.getInt("TPP_NUM"),
                        result.getString("TPP_LIB"),
                        result.getInt("TPP_POS"),
                        result.getString("TPP_TYPE")
                )
        );
        // Only the number comes from the row. find then replaces this placeholder with the journal
        // loaded by the journal DAO, one lookup per row.
        Journal leJournal = new Journal();
        leJournal.setNum(result.getInt("JOU_NUM"));
        leJournal = myJournalDao.find(leJournal.getNum());
        validationReglementLocataire.setLeJournal(leJournal);

        return validationReglementLocataire;
    }

    /**
     * Adds tenant and lot identity from the same row. The display text follows the pattern
     * "PER_NOM PER_PRENOM (LOC_CODE)", and a NULL part appears as the text null through Java
     * string concatenation.
     */
    private ValidationReglementLocataire construireValidationReglementLocataire_partieLocataire(ResultSet result, ValidationReglementLocataire validationReglementLocataire) throws SQLException {
        // Construction du locataire
        validationReglementLocataire.setInfoLocataire(
                result.getString("PER_NOM") + " " + result.getString("PER_PRENOM") + " (" + result.getString("LOC_CODE") + ")"
        );
        validationReglementLocataire.setCodeLocataire(result.getString("LOC_CODE"));
        validationReglementLocataire.setCodeLot(result.getString("LOT_CODE"));
        // Selected as LOT.LOT_NUM but read by its plain label LOT_NUM, the label the result set
        // exposes for a qualified column.
        validationReglementLocataire.setNumLot(result.getInt("LOT_NUM"));

        return validationReglementLocataire;
    }

    /**
     * Same three-part listing as getListeObj, but for payments validated on the given date, with
     * REG_BORDEREAUVALIDE equal to 1 and REG_DATEBORDEREAUVALIDE equal to the argument. Each group
     * is ordered by journal then payment type only, and the validation date and remise number are
     * also filled. A null argument makes Date.valueOf throw before any query runs, so an empty
     * list is returned after the error is shown.
     */
    public List<ValidationReglementLocataire> getListeObjValides(LocalDate dateValidationBordereau) {
        List<ValidationReglementLocataire> listDATA = new ArrayList<>();
        ValidationReglementLocataire validationReglementLocataire = null;

        ConnexionH2 connexionH2 = new ConnexionH2();
        DAO<Journal> myJournalDao = DAOFactory.getJournalDAO();
        try {
            // Récupération de la liste des bordereaux de règlements
            String requeteReglement = "SELECT DISTINCT REG.REG_NUM AS REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE,"
                    + " REG_TIRE, REG_BANQUE, REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, REG_NUMREMISE, REG_DATEBORDEREAUVALIDE,"
                    + " TPP.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE,"
                    + " PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + " JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM"
                    + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM"
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = QUI.PER_NUM"
                    + " JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM"
                    + " JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 1 AND REG_TROPPERCU IS FALSE"
                    + " AND REG_DATEBORDEREAUVALIDE = ? "
                    + " AND PER.PER_ACTIF = TRUE"
                    + " ORDER BY JOU_NUM, TPP_NUM";

            // Each query here also selects REG_NUMREMISE and REG_DATEBORDEREAUVALIDE, because the
            // loops below read them in addition to what the builders read.
            String requeteReglementTropPercu = "SELECT REG.REG_NUM, REG_MONTANT, REG_MONTANT AS TropPercu, REG_DATEREGLEMENT, REG_BORDEREAUVALIDE,"
                    + "\tREG_NUMCHEQUE, REG_TIRE, REG_BANQUE, REG_DATEBORDEREAUVALIDE, REG_REDDITIONVALIDE,"
                    + " REG_NUMREMISE,"
                    + "\tJOU_NUM, TPP.TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM"
                    + " FROM  T_REGLEMENTLOCATAIRE_REG REG"
                    + "\tLEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + "\tINNER JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = REG.PER_NUM"
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM"
                    + " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " INNER JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 1 AND LRE_MONTANTPAYE IS NULL"
                    + " AND PER.PER_ACTIF = TRUE"
                    + " AND REG_DATEBORDEREAUVALIDE = ? "
                    + " ORDER BY JOU_NUM, TPP_NUM";

            // The GROUP BY also lists REG_NUMREMISE and REG_DATEBORDEREAUVALIDE, since they are
            // selected alongside the SUM and must be grouping columns.
            String requeteReglementTropPercu2 = "SELECT DISTINCT REG.REG_NUM AS REG_NUM, REG_MONTANT, REG_MONTANT - SUM(LRE_MONTANTPAYE) AS TropPercu, REG_DATEREGLEMENT,"
                    + " REG_NUMCHEQUE, REG_TIRE, REG_BANQUE, REG_DATEBORDEREAUVALIDE, REG_BORDEREAUVALIDE,"
                    + " REG_NUMREMISE, REG_REDDITIONVALIDE, TPP.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE,"
                    + " PER_NOM, PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM, REG_DATEBORDEREAUVALIDE FROM T_REGLEMENTLOCATAIRE_REG REG"
                    + " JOIN T_TYPEPAIEMENT_TPP TPP ON REG.TPP_NUM = TPP.TPP_NUM"
                    + " JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LRE.REG_NUM = REG.REG_NUM"
                    + " JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM = LQU.LQU_NUM"
                    + " JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM"
                    + " JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = QUI.PER_NUM"
                    + " JOIN T_PERSONNE_PER PER ON PER.PER_NUM = LOC.PER_NUM"
                    + " JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM"
                    + " JOIN T_LOT_LOT LOT ON HAB.LOT_NUM = LOT.LOT_NUM"
                    + " WHERE REG_BORDEREAUVALIDE = 1 AND REG_TROPPERCU IS TRUE "
                    + " AND PER.PER_ACTIF = TRUE"
                    + " AND REG_DATEBORDEREAUVALIDE = ? "
                    + " GROUP BY REG.REG_NUM, REG_MONTANT, REG_DATEREGLEMENT, REG_NUMCHEQUE, REG_TIRE, REG_BANQUE,"
                    + " REG_BORDEREAUVALIDE, REG_REDDITIONVALIDE, TPP.TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, PER_NOM,"
                    + " PER_PRENOM, LOC_CODE, LOT_CODE, LOT.LOT_NUM, JOU_NUM, REG_NUMREMISE, REG_DATEBORDEREAUVALIDE"
                    + " ORDER BY JOU_NUM, TPP_NUM";

            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement(requeteReglement);
            // Each query has a single ? parameter, the validation date, bound as a java.sql.Date.
            pstmt.setDate(1, Date.valueOf(dateValidationBordereau));

            ResultSet result = pstmt.executeQuery();
            while (result.next()) {
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(result, myJournalDao, false);

                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(result, validationReglementLocataire);

                // Read after the builders. It cannot be NULL here, because the WHERE clause keeps
                // only rows whose validation date equals the bound parameter.
                validationReglementLocataire.setDateBordereauValide(result.getDate("REG_DATEBORDEREAUVALIDE").toLocalDate());
                validationReglementLocataire.setNumRemise(result.getString("REG_NUMREMISE"));

                listDATA.add(validationReglementLocataire);
            }

            // Récupération de la liste des règlements trop perçus
            PreparedStatement pstmtTropPercu = connect.prepareStatement(requeteReglementTropPercu);
            pstmtTropPercu.setDate(1, Date.valueOf(dateValidationBordereau));
            ResultSet resultTropPercu = pstmtTropPercu.executeQuery();

            while (resultTropPercu.next()) {
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(resultTropPercu, myJournalDao, true);

                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(resultTropPercu, validationReglementLocataire);

                validationReglementLocataire.setDateBordereauValide(resultTropPercu.getDate("REG_DATEBORDEREAUVALIDE").toLocalDate());
                validationReglementLocataire.setNumRemise(resultTropPercu.getString("REG_NUMREMISE"));

                listDATA.add(validationReglementLocataire);
            }

            // Récupération de la liste des trop perçus quand une partie des lignes est saisie
            PreparedStatement pstmtTropPercu2 = connect.prepareStatement(requeteReglementTropPercu2);
            // The third query is bound the same way, so all three groups share the one validation
            // date.
            pstmtTropPercu2.setDate(1, Date.valueOf(dateValidationBordereau));
            ResultSet resultTropPercu2 = pstmtTropPercu2.executeQuery();
            while (resultTropPercu2.next()) {
                validationReglementLocataire = construireValidationReglementLocataire_partieReglement(resultTropPercu2, myJournalDao, true);

                validationReglementLocataire = construireValidationReglementLocataire_partieLocataire(resultTropPercu2, validationReglementLocataire);

                validationReglementLocataire.setDateBordereauValide(resultTropPercu2.getDate("REG_DATEBORDEREAUVALIDE").toLocalDate());
                validationReglementLocataire.setNumRemise(resultTropPercu2.getString("REG_NUMREMISE"));

                listDATA.add(validationReglementLocataire);
            }

        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }

    /**
     * Ces fonctions ne sont pas implantées dans cette version!
     */
    @Override
    public ValidationReglementLocataire create(ValidationReglementLocataire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ValidationReglementLocataire find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ValidationReglementLocataire find(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public ValidationReglementLocataire update(ValidationReglementLocataire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void delete(ValidationReglementLocataire obj) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListe() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public List<MyIdentifiant> getListeBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Like the other overrides below the notice, this throws. Within this class, the only
     * per-payment lookup is getListeLigneValidationRegByReg, which returns lines rather than
     * payment headers.
     */
    @Override
    public List<ValidationReglementLocataire> getListeObjBy(int num) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
