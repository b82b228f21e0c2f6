/*
 * Builds, stores, reloads and deletes owner statements ("redditions") in two H2 databases: a
 * business one (connectMetier) and an accounting one (connectCompta). generatePreparation backs up
 * the data and inserts a preparation row. For each owner that passes the payment-type and
 * periodicity filters, it assembles an in-memory tree (reddition, then lot details, then tenant
 * details, then amount lines) from invoices, insurance lines, tenant payments, unpaid balances and
 * accounting entries, and saves it once per co-owner plus once for the owner. The find*, valider*,
 * selectionner* and delete* methods reload those trees, flag them, or remove them children first.
 * Each public method opens its own connections through openConnexion and closes them through
 * closeConnexion. Private helpers expect the connection fields to be open, and the generation
 * helpers also read the cut-off date, filters and fee rubrics stored in fields.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.LignePreparationAssurance;
import fr.evlanex.gestion.assurance.LignePreparationAssuranceLot;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.facture.Facture;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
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
import java.util.Comparator;
import java.util.List;

import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Holds per-call state in instance fields, so one instance should not run two public methods at
 * the same time.
 */
public class newPreparationRedditionDAO {

    /**
     * Replaced by a new ConnexionH2 on every openConnexion call; closeConnexion shuts it down.
     */
    public ConnexionH2 connexionH2;
    /**
     * connectMetier carries every reddition table and the payment and quittance queries;
     * connectCompta is used only for accounting entry lines and their dates; both are set to null
     * by closeConnexion.
     */
    public Connection connectMetier, connectCompta;

    /**
     * Rubrics that the current lot lists for fees; parametrageHonoraires rebuilds it for each lot
     * before that lot's payments reach calculHonorairesReglement.
     */
    private List<Rubrique> listeRubrique;
    private BigDecimalCompta tauxTVA = new BigDecimalCompta(20.0);
    /**
     * Divisor used by majHonorairesLigneReddition to turn a percentage rate into a fraction.
     */
    private BigDecimalCompta cent = new BigDecimalCompta(100.0);
    /**
     * dateButoir is the cut-off date applied by every generation query; dateImpayes is written
     * only as the start date of saved unpaid lines.
     */
    private LocalDate dateButoir, dateImpayes;
    /**
     * Built by generatePreparation; number 0 with label "Tous" means no periodicity filter.
     */
    private Periodicite periodicite;
    /**
     * A payment type with number 0 disables the payment-type filter in calculByListePro.
     */
    private TypePaiement typePaiement;

    /**
     * Static, so the value is shared by every instance; it gates calculHonorairesParLot and
     * calculHonorairesParProprietaire.
     */
    private static Boolean honoFactures = false;
    private static Boolean honoAssurances = false;
    private static Boolean honoReglements = true; // passer a false pour ne pas calculer les honoraires sur les reglements

    /**
     * Does not open connections; each public method opens and closes its own.
     */
    public newPreparationRedditionDAO() {

    }

    /**
     * Returns the preparation with its generated number and the list of saved redditions. A
     * failure before the task finishes is shown to the user, and the preparation is returned
     * holding whatever was saved up to that point. The filters and dates are copied into fields
     * because calculByListePro's task and the calcul* helpers read them from there, not from
     * parameters.
     */
    public newPreparationReddition generatePreparation(MyIdentifiant identPeriodicite, LocalDate dateButoir, LocalDate dateImpayes, TypePaiement typePaiement, List<Proprietaire> listeProprio) {
        // Backs up the business and accounting data before any insert, so a bad generation can be
        // rolled back from that copy.
        SauvegardeController.doSvgAutoMetierCompta("Preparation reddition");
        // Starts from the "no filter" periodicity, number 0 and label "Tous", which
        // calculByListePro treats as letting every owner through.
        this.periodicite = new Periodicite();
        periodicite.setNum(0);
        periodicite.setLib("Tous");
        // When a real periodicity is chosen, its displayed label becomes the text searched for
        // inside each owner's months string.
        if (identPeriodicite.getNum() != 0) {
            this.periodicite.setLib(identPeriodicite.getAffichage());
            this.periodicite.setNum(identPeriodicite.getNum());
        }
        this.typePaiement = typePaiement;
        this.dateButoir = dateButoir;
        this.dateImpayes = dateImpayes;
        // createPreparationReddition stores this object's own date in PRD_DATE.
        newPreparationReddition preparationReddition = new newPreparationReddition();
        try {
            openConnexion();
            // The preparation row must exist first, because every reddition row inserted later
            // references its PRD number.
            preparationReddition = createPreparationReddition(preparationReddition);
            // run() executes call() on the current thread, so every owner is processed and saved
            // before the connections are closed on the next lines.
            calculByListePro(listeProprio, preparationReddition).run();
            // Only asks the JVM to collect the large object trees built during generation; the JVM
            // may ignore the request.
            System.gc();
            closeConnexion();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return preparationReddition;
    }

    /**
     * Walks owners, then each owner's lots, then each lot's tenants. Consecutive lots with the
     * same copro number share one reddition. When the number changes, the current reddition
     * receives its accounting lines, is saved through gestionIndivisaire and replaced by a fresh
     * one. Lots with the same copro number are grouped only when the lot DAO returns them next to
     * each other. Owner-level invoices are loaded only into the first reddition of an owner,
     * because the replacements are created without calculFacture(red).
     */
    private Task calculByListePro(List<Proprietaire> listeProprietaire, newPreparationReddition preparationReddition) throws Exception {
        return new Task() {
            @Override
            protected Object call() throws Exception {
                // Each owner is wrapped in its own try, so an error is shown for that owner and
                // the loop carries on with the next one.
                for (Proprietaire pro : listeProprietaire) {
                    try {
                        // Si un filtre est effectué 
                        // Sur le type de paiement
                        if ((typePaiement.getNum() != 0 && !pro.getTypePaiement().equals(typePaiement))
                                // Ou sur la périodicité
                                || (periodicite.getNum() != 0 && !pro.getMoisPeriodicite().toLowerCase().contains(periodicite.getLib().toLowerCase()))) {
                            // An owner is skipped if a payment type is chosen and differs, or if a
                            // periodicity is chosen and its label does not occur in the owner's
                            // months, compared in lower case; for example label "Mars" matches
                            // months "janvier, mars".
                            continue;
                        }
                        // Gives the owner's own share as 100 minus the co-owners' total; for
                        // example, co-owners holding 30 and 20 leave 50.
                        pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                        newReddition red = new newReddition();
                        red.setProprietaire(pro);
                        red.setNouveau(true);
                        // Today's date becomes RED_DATE when the reddition is saved.
                        red.setDate(LocalDate.now());
                        // Invoices attached directly to the owner, not to a lot, go on the
                        // reddition itself and are later linked through
                        // T_LIGNEREDDITIONFACTUREPRO_RFP.
                        calculFacture(red);
                        for (Lot lot : DAOFactory.getLotDAO().getListeObjBy(pro)) {
                            // Must run before this lot's tenants are processed, since
                            // calculReglement computes fees against the rubric list it loads.
                            parametrageHonoraires(lot);
                            // A flush happens only when a regroupement is already set and this
                            // lot's copro number differs from it, so the first lot of an owner
                            // only sets the regroupement.
                            if (!lot.getNumeroCopro().equals(red.getRegroupement()) && !red.getRegroupement().isEmpty()) {
                                // Accounting entries are selected by the regroupement's copro
                                // number, so they must be fetched before the reddition is saved
                                // and replaced.
                                calculCompta(red);
                                // A reddition without content is dropped and never written to the
                                // database.
                                if (!red.isEmpty()) {
                                    red.setNouveau(true);
                                    gestionIndivisaire(red, preparationReddition);
                                }
                                red = new newReddition();
                                red.setProprietaire(pro);
                                red.setNouveau(true);
                                red.setDate(LocalDate.now());
                            }
                            // Every lot reaching this point belongs to the current group, so its
                            // copro number becomes the reddition's regroupement.
                            red.setRegroupement(lot.getNumeroCopro());
                            newDetailLotReddition detailLotReddition = new newDetailLotReddition();
                            detailLotReddition.setLot(lot);
                            // Lot-level invoices and the owner's share of lot insurance are
                            // attached to the lot detail, not to a tenant.
                            calculFacture(detailLotReddition);
                            calculAssurances(detailLotReddition);
                            for (Locataire loc : DAOFactory.getLocataireDAO().getListeObjBy(lot)) {
                                newDetailLocReddition detailLoc = new newDetailLocReddition();
                                detailLoc.setLocataire(loc);
                                // Payments not yet used in any reddition become lines on this
                                // tenant, with fees computed from the lot's settings.
                                calculReglement(detailLoc, detailLotReddition);
                                calculAssurances(detailLoc);
                                // Unpaid-balance lines are produced only for owners whose settings
                                // ask for them in their redditions.
                                if (red.getProprietaire().isImpayesLocReddition()) {
                                    calculImpayes(detailLoc);
                                }
                                // A tenant with no line at all gets no detail, so no
                                // T_DETAILLOCREDDITION_DLO row is created for them.
                                if (!detailLoc.isEmpty()) {
                                    detailLotReddition.getListeDetailsLoc().add(detailLoc);
                                }
                            }
                            calculHonorairesParLot();
                            // Likewise, a lot detail with nothing in it and no tenant details is
                            // left out of the reddition.
                            if (!detailLotReddition.isEmpty()) {
                                red.getListeDetailLot().add(detailLotReddition);
                            }
                        }
                        // After the last lot, the open group still has to be completed and saved
                        // here; without these steps the final regroupement of every owner would be
                        // lost.
                        calculHonorairesParProprietaire(red);
                        calculCompta(red);
                        if (!red.isEmpty()) {
                            gestionIndivisaire(red, preparationReddition);
                        }
                    } catch (Exception e) {
                        // Groups of this owner that were flushed before the error are already
                        // saved and stay in the preparation.
                        ExceptionManager.showException(e);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Saves one copy of the reddition for each co-owner returned for the owner, then the owner's
     * own reddition, and adds each one to the preparation's list; one computed reddition with two
     * co-owners therefore yields three RED rows, each with its own copies of the line rows.
     * Amounts are copied as they are, without scaling by the indivision percentage. Nothing is
     * saved when the reddition is empty.
     */
    private void gestionIndivisaire(newReddition reddition, newPreparationReddition preparationReddition) {
        if (!reddition.isEmpty()) {
            // Each co-owner gets a separate saved reddition built from a clone of the computed
            // one.
            for (Proprietaire indiv : DAOFactory.getProprietaireDAO().getListeProByPro(reddition.getProprietaire())) {
                // S'il y a des indivisions, générer une reddition par indivisaire
                newReddition redIndiv = reddition.clone();
                redIndiv.setProprietaire(indiv);
                // The co-owner object receives the owner's code, so its reddition shows the
                // owner's code.
                indiv.setCode(reddition.getProprietaire().getCode());
                redIndiv = sauvegardeCompleteReddition(redIndiv, preparationReddition);
                preparationReddition.getListeReddition().add(redIndiv);
            }
            // Générer le proprietaire principal même si pas d'indivisaire
            reddition = sauvegardeCompleteReddition(reddition, preparationReddition);
            preparationReddition.getListeReddition().add(reddition);
        }
    }

    /**
     * Turns the tenant's eligible payment lines into one reddition line per run of rows with the
     * same quittance and rubric. For example, rows (Q1, R1, 100), (Q1, R1, 50) and (Q1, R2, 20)
     * give two lines: R1 with 150 and both payment numbers, then R2 with 20. Each finished line
     * gets its fee before it is stored on the tenant detail.
     */
    private void calculReglement(newDetailLocReddition detailLoc, newDetailLotReddition detailLotReddition) throws Exception {
        // Keeps payment lines whose payment is not yet in any T_LIGNEREDDITIONREGLEMENT_LRG row,
        // is not reddition-validated, has a validated bordereau and is dated on or before the
        // cut-off. Ordering by quittance start and rubric is what makes rows of one group arrive
        // consecutively.
        PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRE_MONTANTPAYE, RUB_TYPE, RUB_LIB, RUB.RUB_NUM, QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, REG.TPP_NUM,REG.REG_NUM,LQU_LIBCLIENT FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM=LQU.LQU_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LQU.RUB_NUM INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM=LQU.QUI_NUM INNER JOIN T_REGLEMENTLOCATAIRE_REG REG ON REG.REG_NUM=LRE.REG_NUM INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=REG.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM WHERE REG.REG_NUM NOT IN (SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG) AND REG.REG_REDDITIONVALIDE=0 AND REG.REG_BORDEREAUVALIDE=1 AND LOC.PER_NUM=? AND REG_DATEREGLEMENT<=? ORDER BY QUI_DATEDEBUT,RUB.RUB_NUM ");
        pstmt.setInt(1, detailLoc.getLocataire().getNum());
        pstmt.setDate(2, Date.valueOf(dateButoir));
        ResultSet rs = pstmt.executeQuery();
        // Hold the current group's quittance, rubric and line; they are reset each time a new
        // group starts.
        int quiNum = 0;
        Rubrique rubrique = null;
        newLigneRedditionReglement ligneRed = null;
        while (rs.next()) {
            // A new group starts on the first row, or when the rubric or the quittance number
            // differs from the previous row.
            if (rubrique == null || rubrique.getNumProp() != rs.getInt("RUB_NUM") || quiNum != rs.getInt("QUI_NUM")) {
                if (ligneRed != null) {   //Si la rubrique ou la quittance change cree une nouvelle ligneRed
                    // The completed line's fee is computed with the current lot's rubric list
                    // before the line is filed.
                    if (honoReglements) {
                        calculHonorairesReglement(ligneRed, detailLotReddition);
                    }
                    detailLoc.getLigneReddRegAll().add(ligneRed);
                    ligneRed = null; // on mets la ligneRed a null
                }
                ligneRed = new newLigneRedditionReglement();
                rubrique = new Rubrique();
                quiNum = rs.getInt("QUI_NUM");
                rubrique.setNumProp(rs.getInt("RUB_NUM"));
                rubrique.setTypeProp(rs.getString("RUB_TYPE"));
                rubrique.setLibProp(rs.getString("RUB_LIB"));
                rubrique.setNumProp(rs.getInt("RUB_NUM"));
                ligneRed.setRubrique(rubrique);
                // Quittance start and end dates are read without a null check, so they must be set
                // on every quittance reached here.
                ligneRed.setDate(rs.getDate("QUI_DATEDEBUT").toLocalDate());
                ligneRed.setDateFin(rs.getDate("QUI_DATEFIN").toLocalDate());
                ligneRed.setLibelle(rs.getString("LQU_LIBCLIENT"));
                // An empty or null client label falls back to the rubric label.
                if (ligneRed.getLibelle() == null || ligneRed.getLibelle().isEmpty()) {
                    ligneRed.setLibelle(rs.getString("RUB_LIB"));
                }
            }
            // When TPP_NUM is not 7, a rubric type containing "+" adds the amount to receipts and
            // any other type adds it to expenses. When TPP_NUM is 7, the amount goes to both
            // sides, so a payment of 80 adds 80 receipt and 80 expense and nets to zero.
            if (rs.getInt("TPP_NUM") != 7) {
                if (rubrique.getTypeProp().contains("+")) {
                    ligneRed.setMontantRecette(ligneRed.getMontantRecette().add(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE"))));
                } else {
                    ligneRed.setMontantDepense(ligneRed.getMontantDepense().add(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE"))));
                }
            } else {
                ligneRed.setMontantRecette(ligneRed.getMontantRecette().add(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE"))));
                ligneRed.setMontantDepense(ligneRed.getMontantDepense().add(new BigDecimalCompta(rs.getBigDecimal("LRE_MONTANTPAYE"))));
            }
            // One number is added per row, so a payment spread over two quittance lines of the
            // same group appears twice and later gives two LRG rows.
            ligneRed.getListeReglements().add(rs.getInt("REG_NUM"));
        }
        // The last group is never closed inside the loop, so it is finished and stored here.
        if (ligneRed != null) {
            if (honoReglements) {
                calculHonorairesReglement(ligneRed, detailLotReddition);
            }
            detailLoc.getLigneReddRegAll().add(ligneRed);
            ligneRed = null;
        }

    }

    /**
     * Sets a line's fee only when its receipts are above zero, following the lot's mode. In the
     * "all receipts" mode, any rubric outside the lot's list qualifies. In the owner-receipts
     * mode, a rubric outside the list also needs a "p" in its type, in any case. Otherwise only
     * rubrics in the list qualify. Membership relies on Rubrique.equals, since the listed objects
     * and the line's rubric are separate instances.
     */
    private void calculHonorairesReglement(newLigneRedditionReglement ligneRedditionReglement, newDetailLotReddition detailLotReddition) {
        if (detailLotReddition.getLot().isHonoPourToutEncaissement()) {
            if (!listeRubrique.contains(ligneRedditionReglement.getRubrique()) && ligneRedditionReglement.getMontantRecette().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                majHonorairesLigneReddition(ligneRedditionReglement, true, detailLotReddition.getLot().getPourcentageHono());
            }
        } else if (detailLotReddition.getLot().isHonoPourToutEncaissementPro()) {
            if (!listeRubrique.contains(ligneRedditionReglement.getRubrique()) && ligneRedditionReglement.getRubrique().getTypeProp().toLowerCase().contains("p") && ligneRedditionReglement.getMontantRecette().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                majHonorairesLigneReddition(ligneRedditionReglement, true, detailLotReddition.getLot().getPourcentageHono());
            }
        } else {
            if (listeRubrique.contains(ligneRedditionReglement.getRubrique()) && ligneRedditionReglement.getMontantRecette().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                majHonorairesLigneReddition(ligneRedditionReglement, true, detailLotReddition.getLot().getPourcentageHono());
            }
        }
    }

    /**
     * Adds each unarchived invoice of the lot that the invoice DAO returns as valid up to the
     * cut-off, as an expense line labelled "N° <number> - <label>". The invoice number is kept in
     * numObjCible for the T_LIGNEREDDITIONFACTURELOT_RFL link.
     */
    private void calculFacture(newDetailLotReddition detailLotReddition) {
        for (Facture fac : DAOFactory.getFactureDAO().getListeObjValides(detailLotReddition.getLot(), dateButoir)) {
            if (!fac.getArchive()) {
                newLigneReddition ligneRed = new newLigneReddition();
                ligneRed.setNumObjCible(fac.getNum());
                ligneRed.setMontantDepense(fac.getMontant());
                ligneRed.setLibelle("N° " + fac.getNumero() + " - " + fac.getLibelle());
                ligneRed.setDate(fac.getDate());
                detailLotReddition.getLigneReddFac().add(ligneRed);
            }
        }
    }

    /**
     * Adds the owner's part of each lot insurance preparation line up to the cut-off as an
     * expense. The line is dated on the first day of the preparation's month and year, and its
     * number is kept for the T_LIGNEREDDITIONASSURANCELOT_LAL link.
     */
    private void calculAssurances(newDetailLotReddition detailLotReddition) {
        for (LignePreparationAssuranceLot lpo : DAOFactory.getPreparationAssuranceDAO().getLignePreparationAssuranceLotByLot(detailLotReddition.getLot(), dateButoir)) {
            newLigneReddition ligneRed = new newLigneReddition();
            ligneRed.setNumObjCible(lpo.getNum());
            ligneRed.setMontantDepense(lpo.getMontantProprietaire());
            ligneRed.setLibelle(lpo.getPreparationAssurance().getContrat().getTypeContrat().getLibelle());
            ligneRed.setDate(LocalDate.of(lpo.getPreparationAssurance().getAnnee().getValue(), lpo.getPreparationAssurance().getMois(), 1));
            detailLotReddition.getLigneReddAss().add(ligneRed);
        }
    }

    /**
     * Owner-level counterpart of the lot invoice method; the same archive rule and label format
     * apply, and the lines are linked later through T_LIGNEREDDITIONFACTUREPRO_RFP.
     */
    private void calculFacture(newReddition red) {
        for (Facture fac : DAOFactory.getFactureDAO().getListeObjValides(red.getProprietaire(), dateButoir)) {
            if (!fac.getArchive()) {
                newLigneReddition ligneRed = new newLigneReddition();
                ligneRed.setNumObjCible(fac.getNum());
                ligneRed.setMontantDepense(fac.getMontant());
                ligneRed.setLibelle("N° " + fac.getNumero() + " - " + fac.getLibelle());
                ligneRed.setDate(fac.getDate());
                red.getLigneReddFac().add(ligneRed);
            }
        }
    }

    /**
     * Same as the lot insurance method but for the tenant's insurance lines; numObjCible holds the
     * line number later written as LPA_NUM in T_LIGNEREDDITIONASSURANCE_LRA.
     */
    private void calculAssurances(newDetailLocReddition detailsLoc) {
        for (LignePreparationAssurance lpa : DAOFactory.getPreparationAssuranceDAO().getLignePreparationAssuranceLocataireByLocataire(detailsLoc.getLocataire(), dateButoir)) {
            newLigneReddition ligneRed = new newLigneReddition();
            ligneRed.setNumObjCible(lpa.getNum());
            ligneRed.setMontantDepense(lpa.getMontantProprietaire());
            ligneRed.setLibelle(lpa.getPreparationAssurance().getContrat().getTypeContrat().getLibelle());
            ligneRed.setDate(LocalDate.of(lpa.getPreparationAssurance().getAnnee().getValue(), lpa.getPreparationAssurance().getMois(), 1));
            detailsLoc.getLigneReddAssAll().add(ligneRed);
        }
    }

    /**
     * Computes what the tenant still owes as the amount called minus the amount paid, over
     * quittances starting on or before the cut-off. The sign of each rubric comes from the second
     * character of RUB_TYPE. For example, 1200 called and 900 paid leaves 300 and produces one
     * line. A zero or negative balance produces nothing. The line carries zero amounts, and the
     * balance appears only in its label, beside today's date.
     */
    private void calculImpayes(newDetailLocReddition detailLoc) throws SQLException {
        String sqlLQU = " SELECT PER_NUM, "
                + " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN LQU_MONTANT ELSE 0 END) "
                + "- "
                + " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LQU_MONTANT ELSE 0 END) AS totalLQU "
                + " FROM T_LIGNEQUITTANCE_LQU LQU "
                + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                + " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM "
                + " WHERE PER_NUM = ? "
                + " AND QUI_DATEDEBUT <= ? "
                + " GROUP BY PER_NUM "
                + " ORDER BY PER_NUM ";
        // The LEFT JOIN keeps quittance lines without any payment, so unpaid lines contribute 0
        // here; payments are not filtered by payment date, only by quittance start.
        String sqlLRE = " SELECT PER_NUM, "
                + " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '+' THEN CASE WHEN LRE_MONTANTPAYE IS NULL THEN 0 ELSE LRE_MONTANTPAYE END ELSE 0 END) "
                + "- "
                + " SUM(CASE SUBSTR(RUB_TYPE, 2, 1) WHEN '-' THEN LRE_MONTANTPAYE ELSE 0 END) AS totalLRE "
                + " FROM T_LIGNEQUITTANCE_LQU LQU "
                + " INNER JOIN T_QUITTANCE_QUI QUI ON QUI.QUI_NUM = LQU.QUI_NUM "
                + " INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM = RUB.RUB_NUM "
                + " LEFT JOIN T_LIGNEREGLEMENTLOCATAIRE_LRE LRE ON LQU.LQU_NUM = LRE.LQU_NUM "
                + " WHERE PER_NUM = ? "
                + " AND QUI_DATEDEBUT <= ? "
                + " GROUP BY PER_NUM "
                + " ORDER BY PER_NUM ";
        PreparedStatement pstmtLQU = connectMetier.prepareStatement(sqlLQU);
        PreparedStatement pstmtLRE = connectMetier.prepareStatement(sqlLRE);
        pstmtLQU.setInt(1, detailLoc.getLocataire().getNum());
        pstmtLRE.setInt(1, detailLoc.getLocataire().getNum());
        pstmtLQU.setDate(2, Date.valueOf(dateButoir));
        pstmtLRE.setDate(2, Date.valueOf(dateButoir));
        ResultSet rsLQU = pstmtLQU.executeQuery();
        ResultSet rsLRE = pstmtLRE.executeQuery();
        // No row means the tenant has no quittance up to the cut-off, so no unpaid line is made.
        if (rsLQU.next()) {
            BigDecimalCompta montantAppel = new BigDecimalCompta(rsLQU.getBigDecimal("totalLQU"));
            BigDecimalCompta montantPaye = new BigDecimalCompta(BigDecimal.ZERO);
            // With no payment row or a null total, the amount paid stays zero and the whole amount
            // called counts as owed.
            if (rsLRE.next() && rsLRE.getBigDecimal("totalLRE") != null) {
                montantPaye = new BigDecimalCompta(rsLRE.getBigDecimal("totalLRE"));
            }
            BigDecimalCompta montantDu = montantAppel.subtract(montantPaye);
            if (montantDu.compareTo(new BigDecimalCompta(0.0)) == 1) { // compare si montant du est supérieur a 0 
                newLigneReddition ligne = new newLigneReddition();
                ligne.setMontantRecette(new BigDecimalCompta(0.0));
                ligne.setMontantDepense(new BigDecimalCompta(0.0));
                ligne.setLibelle("Impayés à la date du " + UtilForm.convertDateToStringStandardFormat(LocalDate.now()) + " - " + montantDu + " €");
                // The dates stay null in memory; createLigneImpayesReddition stores dateImpayes
                // and dateButoir as the period instead.
                ligne.setDate(null);
                ligne.setDateFin(null);
                detailLoc.getLigneReddImpayes().add(ligne);
            }
        }
    }

    /**
     * Collects accounting entry lines from the compta database for the owner's account and the
     * reddition's copro number: unvalidated, dated up to the cut-off, in a journal not excluded
     * from redditions, and with one of the listed actions. Each candidate is then checked against
     * T_LIGNEREDDITIONCOMPTA_LRC in the business database, one query per line, because the two
     * databases cannot be joined. Debit becomes expense and credit becomes receipt.
     */
    private void calculCompta(newReddition red) throws Exception {
        PlanComptable pco = DAOFactory.getPlanComptableDAO().find(red.getProprietaire());
        PreparedStatement pstmt = connectCompta.prepareStatement("SELECT LEC_NUM,LEC_LIB,LEC_MONTANTDEBIT,LEC_MONTANTCREDIT,LEC_CODELOCATAIRE,ECR_DATEECRITURE FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM=LEC.ECR_NUM INNER JOIN T_JOURNAL_JOU JOU ON JOU.JOU_NUM=ECR.JOU_NUM WHERE LEC.PCO_NUM=? AND LEC_VALIDEE IS NULL AND JOU_NOLIAISONREDDITION=0 AND ECR_Action IN ('OPC','DPP','DPL','TDG','REGUL','REDNEG')AND ECR_DATEECRITURE <=? AND LEC_NUMEROCOPRO=?");
        pstmt.setInt(1, pco.getNumPlanComptable());
        pstmt.setDate(2, java.sql.Date.valueOf(dateButoir));
        pstmt.setString(3, red.getRegroupement());
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            PreparedStatement pstmt2 = connectMetier.prepareStatement("SELECT LEC_NUM FROM T_LIGNEREDDITIONCOMPTA_LRC LRC WHERE LEC_NUM=?");
            pstmt2.setInt(1, rs.getInt("LEC_NUM"));
            ResultSet rs2 = pstmt2.executeQuery();
            // An entry line already linked to any saved reddition, including earlier co-owner
            // copies, is skipped so it is not counted twice.
            if (!rs2.next()) { // ligne d'écriture pas encore reprise dans une reddition
                newLigneReddition ligneRed = new newLigneReddition();
                ligneRed.setLibelle(rs.getString("LEC_LIB"));
                ligneRed.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTDEBIT")));
                ligneRed.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LEC_MONTANTCREDIT")));
                ligneRed.setNumObjCible(rs.getInt("LEC_NUM"));
                ligneRed.setDate(rs.getDate("ECR_DATEECRITURE").toLocalDate());
                red.getLigneReddCompta().add(ligneRed);
            }
        }
    }

    /**
     * Replaces listeRubrique with the rubrics configured for fees on this lot; a lot with none
     * leaves an empty list, so the default fee mode charges nothing.
     */
    private void parametrageHonoraires(Lot lot) throws Exception {
        PreparedStatement pstmt = connectMetier.prepareStatement("SELECT RUB.RUB_NUM,RUB_LIB,RUB_TYPE FROM T_RUBRIQUEPOURHONORAIRES_RPH RPH INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=RPH.RUB_NUM WHERE LOT_NUM=? ");
        pstmt.setInt(1, lot.getNum());
        ResultSet rs = pstmt.executeQuery();
        listeRubrique = new ArrayList<>();
        while (rs.next()) {
            Rubrique rub = new Rubrique();
            rub.setNumProp(rs.getInt("RUB_NUM"));
            rub.setLibProp(rs.getString("RUB_LIB"));
            rub.setTypeProp(rs.getString("RUB_TYPE"));
            listeRubrique.add(rub);
        }
    }

    private void calculHonorairesParLot() throws Exception {
        if (honoFactures) {

        }
    }

    private void calculHonorairesParProprietaire(newReddition red) {
        if (honoFactures) {

        }
    }

    /**
     * Fee = receipts × rate / 100, rounded half-up to 6 decimals; for example 150 at rate 8 gives
     * 1200 / 100 = 12.000000. Every caller in this class passes true for recette.
     */
    private void majHonorairesLigneReddition(newLigneReddition ligneReddition, Boolean recette, BigDecimalCompta taux) {
        if (recette) {
            ligneReddition.setMontantHono(new BigDecimalCompta((ligneReddition.getMontantRecette().multiply(taux)).divide(cent, 6, BigDecimal.ROUND_HALF_UP)));
        } else {
            ligneReddition.setMontantHono(new BigDecimalCompta((ligneReddition.getMontantRecette().multiply(taux)).divide(cent, 6, BigDecimal.ROUND_HALF_UP)));
        }
    }

    /**
     * Inserts the preparation row and stores its generated key; if the insert fails, the error is
     * shown and the object keeps whatever number it already held.
     */
    private newPreparationReddition createPreparationReddition(newPreparationReddition preparationReddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO T_PREPARATIONREDDITION_PRD (  PRD_DATE  )  VALUES (?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setDate(1, java.sql.Date.valueOf(preparationReddition.getDate()));
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                preparationReddition.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return preparationReddition;
    }

    /**
     * Inserts the reddition header without amounts and stores its generated RED_NUM, which every
     * child row then uses; the totals are written later by updateReddition.
     */
    private newReddition createReddition(newReddition reddition, newPreparationReddition preparationReddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement(" INSERT INTO T_REDDITION_RED (  PER_NUM, RED_REGROUPEMENT, PRD_NUM, RED_VALIDE, RED_SELECTED, RED_DATE  )  VALUES (?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, reddition.getProprietaire().getNum());
            pstmt.setString(2, reddition.getRegroupement());
            pstmt.setInt(3, preparationReddition.getNum());
            pstmt.setBoolean(4, reddition.getValide());
            pstmt.setBoolean(5, reddition.getSelected());
            pstmt.setDate(6, java.sql.Date.valueOf(reddition.getDate()));
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                reddition.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * Writes the totals the reddition reports once all its lines are saved, together with the
     * regroupement and the valid flag.
     */
    private newReddition updateReddition(newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("UPDATE T_REDDITION_RED SET RED_REGROUPEMENT=?, RED_MONTANTDEPENSE=?, RED_MONTANTRECETTE=?, RED_MONTANTHONOHT=?, RED_MONTANTHONOTTC=?, RED_MONTANTTVA=?, RED_VALIDE=? WHERE RED_NUM=? ");
            pstmt.setString(1, reddition.getRegroupement());
            pstmt.setBigDecimal(2, reddition.getMontantDepense().toBigDecimal());
            pstmt.setBigDecimal(3, reddition.getMontantRecette().toBigDecimal());
            pstmt.setBigDecimal(4, reddition.getMontantHonoHT().toBigDecimal());
            pstmt.setBigDecimal(5, reddition.getMontantHonoTTC().toBigDecimal());
            pstmt.setBigDecimal(6, reddition.getMontantTVA().toBigDecimal());
            pstmt.setBoolean(7, reddition.getValide());
            pstmt.setInt(8, reddition.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * The generated DLL number is stored on the detail because lot invoice, lot insurance and
     * tenant detail rows reference it.
     */
    private newDetailLotReddition createDetailLot(newDetailLotReddition detailLot, newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_DETAILLOTREDDITION_DLL (LOT_NUM, RED_NUM) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, detailLot.getLot().getNum());
            pstmt.setInt(2, reddition.getNum());
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                detailLot.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return detailLot;
    }

    /**
     * The generated DLO number is stored because payment, insurance and unpaid link rows reference
     * it.
     */
    private newDetailLocReddition createDetailLoc(newDetailLocReddition detailLoc, newDetailLotReddition detailLot) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_DETAILLOCREDDITION_DLO (PER_NUM, DLL_NUM) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setInt(1, detailLoc.getLocataire().getNum());
            pstmt.setInt(2, detailLot.getNum());
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                detailLoc.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return detailLoc;
    }

    /**
     * Inserts the base line that every typed line shares; each create*Reddition* method calls this
     * first and then links the new LRD number to its source in a separate table.
     */
    private newLigneReddition createLigneReddition(newLigneReddition ligne) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_LIGNEREDDITION_LRD ( LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO) VALUES ( ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, ligne.getLibelle());
            pstmt.setBigDecimal(2, ligne.getMontantDepense().toBigDecimal());
            pstmt.setBigDecimal(3, ligne.getMontantRecette().toBigDecimal());
            pstmt.setBigDecimal(4, ligne.getMontantHono().toBigDecimal());
            pstmt.executeUpdate();
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                ligne.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * The LRC row ties the line to both the entry and the reddition; it is what calculCompta
     * checks to avoid reusing an entry.
     */
    private newLigneReddition createLigneRedditionCompta(newLigneReddition ligne, newReddition reddition) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO T_LIGNEREDDITIONCOMPTA_LRC (LRD_NUM,LEC_NUM,RED_NUM)VALUES (?,?,?)");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, ligne.getNumObjCible());
            pstmt.setInt(3, reddition.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Links the line to an invoice attached directly to the owner (FAC_NUM) and to the reddition.
     */
    private newLigneReddition createLigneRedditionFacturePro(newLigneReddition ligne, newReddition reddition) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_LIGNEREDDITIONFACTUREPRO_RFP (LRD_NUM,FAC_NUM,RED_NUM)VALUES (?,?,?)");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, ligne.getNumObjCible());
            pstmt.setInt(3, reddition.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Links the line to a lot invoice and to the lot detail, not to the reddition.
     */
    private newLigneReddition createLigneRedditionFactureLot(newLigneReddition ligne, newDetailLotReddition detailLot) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_LIGNEREDDITIONFACTURELOT_RFL (LRD_NUM,FAC_NUM,DLL_NUM)VALUES (?,?,?)");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, ligne.getNumObjCible());
            pstmt.setInt(3, detailLot.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Links the line to the lot insurance preparation line (LPO_NUM) and to the lot detail.
     */
    private newLigneReddition createLigneRedditionAssuranceLot(newLigneReddition ligne, newDetailLotReddition detailLot) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_LIGNEREDDITIONASSURANCELOT_LAL (LRD_NUM,LPO_NUM,DLL_NUM)VALUES (?,?,?)");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, ligne.getNumObjCible());
            pstmt.setInt(3, detailLot.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Writes one LRG row per payment number, all pointing at the same LRD line, tenant detail,
     * quittance period and rubric. These rows are what calculReglement's NOT IN filter reads, so
     * once saved the payments are not used again. A line with no payment numbers gets its LRD row
     * but no LRG rows.
     */
    private newLigneRedditionReglement createLigneRedditionReglement(newLigneRedditionReglement ligne, newDetailLocReddition detailLoc) {
        ligne.setNum(createLigneReddition(ligne).getNum());
        try {
            // Une ligne LRG par règlement, rattachée à la même LRD
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO T_LIGNEREDDITIONREGLEMENT_LRG ( LRD_NUM, REG_NUM, DLO_NUM, LRG_DATEDEBUT, LRG_DATEFIN, RUB_NUM )VALUES ( ?, ?, ?, ?, ?, ? )");
            for (Integer regNum : ligne.getListeReglements()) {
                pstmt.setInt(1, ligne.getNum());
                pstmt.setInt(2, regNum);
                pstmt.setInt(3, detailLoc.getNum());
                pstmt.setDate(4, java.sql.Date.valueOf(ligne.getDate()));
                pstmt.setDate(5, java.sql.Date.valueOf(ligne.getDateFin()));
                pstmt.setInt(6, ligne.getRubrique().getNumProp());
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Links the line to the tenant's insurance preparation line (LPA_NUM) and to the tenant
     * detail.
     */
    private newLigneReddition createLigneRedditionAssurance(newLigneReddition ligne, newDetailLocReddition detailLoc) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("INSERT INTO  T_LIGNEREDDITIONASSURANCE_LRA (LRD_NUM,LPA_NUM,DLO_NUM)VALUES (?,?,?)");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, ligne.getNumObjCible());
            pstmt.setInt(3, detailLoc.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * The period stored is the one passed in (dateImpayes to dateButoir), not the line's own
     * dates, which calculImpayes leaves null.
     */
    private newLigneReddition createLigneImpayesReddition(newLigneReddition ligne, newDetailLocReddition detailLoc, LocalDate dateImpayes, LocalDate dateButoir) {
        ligne = createLigneReddition(ligne);
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement(" INSERT INTO T_LIGNEIMPAYESREDDITION_LIR (  LRD_NUM, DLO_NUM, LIR_DATEDEBUT, LIR_DATEFIN  )  VALUES (?,?,?,?) ");
            pstmt.setInt(1, ligne.getNum());
            pstmt.setInt(2, detailLoc.getNum());
            pstmt.setDate(3, java.sql.Date.valueOf(dateImpayes));
            pstmt.setDate(4, java.sql.Date.valueOf(dateButoir));
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return ligne;
    }

    /**
     * Saves a complete reddition parents first: the RED row, marked selected, then each lot detail
     * with its invoice and insurance lines. Each tenant detail follows with its payment, insurance
     * and unpaid lines, then the reddition's accounting and owner invoice lines. Totals are
     * written last. Each parent key is stored on its object before its children are inserted, so
     * reordering these steps would give child rows an unset key.
     */
    private newReddition sauvegardeCompleteReddition(newReddition reddition, newPreparationReddition preparationReddition) {
        try {

            reddition.setSelected(true);
            reddition = createReddition(reddition, preparationReddition);
            for (newDetailLotReddition detailLot : reddition.getListeDetailLot()) {
                detailLot = createDetailLot(detailLot, reddition);
                for (newLigneReddition ligne : detailLot.getLigneReddFac()) {
                    ligne = createLigneRedditionFactureLot(ligne, detailLot);
                }
                for (newLigneReddition ligne : detailLot.getLigneReddAss()) {
                    ligne = createLigneRedditionAssuranceLot(ligne, detailLot);
                }
                for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc()) {
                    detailLoc = createDetailLoc(detailLoc, detailLot);
                    for (newLigneRedditionReglement ligne : detailLoc.getLigneReddRegAll()) {
                        ligne = createLigneRedditionReglement(ligne, detailLoc);
                    }
                    for (newLigneReddition ligne : detailLoc.getLigneReddAssAll()) {
                        ligne = createLigneRedditionAssurance(ligne, detailLoc);
                    }
                    for (newLigneReddition ligne : detailLoc.getLigneReddImpayes()) {
                        ligne = createLigneImpayesReddition(ligne, detailLoc, dateImpayes, dateButoir);
                    }
                }
            }
            for (newLigneReddition ligne : reddition.getLigneReddCompta()) {
                ligne = createLigneRedditionCompta(ligne, reddition);
            }
            for (newLigneReddition ligne : reddition.getLigneReddFac()) {
                ligne = createLigneRedditionFacturePro(ligne, reddition);
            }
            reddition = updateReddition(reddition);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * Returns the first preparation that has at least one unvalidated reddition and no validated
     * one, with its unvalidated redditions and their lines loaded; returns null when there is
     * none.
     */
    public newPreparationReddition findPreparationReddition() {
        newPreparationReddition preparationReddition = null;
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT PRD_NUM, PRD_DATE FROM T_PREPARATIONREDDITION_PRD WHERE PRD_NUM IN (SELECT PRD_NUM FROM T_REDDITION_RED WHERE RED_VALIDE=FALSE) AND PRD_NUM NOT IN (SELECT PRD_NUM FROM T_REDDITION_RED WHERE RED_VALIDE=TRUE)");
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                preparationReddition = new newPreparationReddition();
                preparationReddition.setNum(rs.getInt("PRD_NUM"));
                preparationReddition.setValide(false);
                preparationReddition.setDate(rs.getDate("PRD_DATE").toLocalDate());
                findReddition(preparationReddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return preparationReddition;
    }

    /**
     * Deletes the preparations whose date compares to the given date using the given operator, for
     * example "<" to drop those dated before it. findAllReddition and deletePreparationReddition
     * each open and close their own connections and overwrite the fields. The original ones are
     * therefore kept in locals while the outer result set is read, and put back before the final
     * close.
     */
    public void cloturePRD(String signe, LocalDate date) {
        try {
            openConnexion();
            ConnexionH2 connexionCloture = connexionH2;
            Connection metierCloture = connectMetier, comptaCloture = connectCompta;
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT PRD_NUM, PRD_DATE  FROM T_PREPARATIONREDDITION_PRD  WHERE PRD_DATE " + signe + " ? ");
            pstmt.setDate(1, java.sql.Date.valueOf(date));
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newPreparationReddition preparationReddition = new newPreparationReddition();
                preparationReddition.setNum(rs.getInt("PRD_NUM"));
                preparationReddition.setValide(false);
                preparationReddition.setDate(rs.getDate("PRD_DATE").toLocalDate());
                // findAllReddition marks every loaded reddition as unvalidated, so
                // deletePreparationReddition removes all of them, whatever their stored valid
                // flag.
                preparationReddition.setListeReddition(findAllReddition(preparationReddition));
                deletePreparationReddition(preparationReddition);
            }
            connexionH2 = connexionCloture;
            connectMetier = metierCloture;
            connectCompta = comptaCloture;
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Counts preparations with unvalidated redditions and none validated. Returns false only when
     * that count is 0. Otherwise it returns true, after the warning if asked, and this also
     * happens when the query fails, because the count then stays at -1.
     */
    public Boolean existePreparationReddition(Boolean afficherMessage) {
        int existe = -1;
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT COUNT(*)AS Existe FROM T_PREPARATIONREDDITION_PRD WHERE PRD_NUM IN (SELECT PRD_NUM FROM T_REDDITION_RED WHERE RED_VALIDE=FALSE) AND PRD_NUM NOT IN (SELECT PRD_NUM FROM T_REDDITION_RED WHERE RED_VALIDE=TRUE)");
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                existe = rs.getInt("Existe");
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        if (existe == 0) {
            return false;
        } else if (afficherMessage) {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Une préparation reddition est en cours, nous vous conseillons de la supprimer avant toute action dans ce menu", ButtonType.OK);
            alert.showAndWait();
        }
        return true;
    }

    /**
     * Loads the unvalidated redditions of the preparation together with owner details. The header
     * rows are read first, then each reddition's invoice, accounting and lot lines. An owner
     * without a code takes the main owner's code from PRO2. A main owner (PER_PERPRINCIPALE 0)
     * gets 100 minus the co-owners' shares, while a co-owner gets its own stored percentage.
     */
    private void findReddition(newPreparationReddition preparationReddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE, "
                    + " RED_MONTANTHONOHT, RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM, PRO.PRO_CODE, PER_NOM, "
                    + " PER_PRENOM, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER.QUA_NUM, "
                    + " PER_PERPRINCIPALE, PRO.PRO_POURCENTAGEINDIVISION, PRO.PRO_COMMREDDITION, RED_VALIDE, "
                    + " PER.TPP_NUM, RED_SELECTED, RED_DATE, PRO2.PRO_CODE AS PRO2_CODE "
                    + " FROM T_REDDITION_RED RED "
                    + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = RED.PER_NUM "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM = PER_PERPRINCIPALE "
                    + " WHERE PRD_NUM = ? "
                    + " AND RED_VALIDE = FALSE ");
            pstmt.setInt(1, preparationReddition.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(rs.getBoolean("RED_VALIDE"));
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setAdresse1(rs.getString("PER_ADRESSE1"));
                pro.setAdresse2(rs.getString("PER_ADRESSE2"));
                pro.setAdresse3(rs.getString("PER_ADRESSE3"));
                pro.setCP(rs.getString("PER_CP"));
                pro.setQualite(DAOFactory.getQualiteDAO().find(rs.getInt("QUA_NUM")));
                pro.setVille(rs.getString("PER_VILLE"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                TypePaiement tpp = DAOFactory.getTypePaiementDAO().find(rs.getInt("TPP_NUM"));
                pro.setTypePaiement(tpp);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setNouveau(false);
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                preparationReddition.getListeReddition().add(reddition);
            }
            for (newReddition reddition : preparationReddition.getListeReddition()) {
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Same owner and amount loading as the preparation finder but over every reddition of the
     * preparation. It opens and closes its own connection, which is why cloturePRD saves its
     * connections around the call.
     */
    private List<newReddition> findAllReddition(newPreparationReddition preparationReddition) {
        List<newReddition> listeRed = new ArrayList<>();
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE,  "
                    + " RED_MONTANTHONOHT, RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM, PRO.PRO_CODE, PER_NOM,  "
                    + " PER_PRENOM, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER.QUA_NUM,  "
                    + " PER_PERPRINCIPALE, PRO.PRO_POURCENTAGEINDIVISION, PRO.PRO_COMMREDDITION,  "
                    + " PER.TPP_NUM, RED_SELECTED, RED_DATE, PRO2.PRO_CODE AS PRO2_CODE  "
                    + " FROM T_REDDITION_RED RED  "
                    + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = RED.PER_NUM  "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM  "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM = PER_PERPRINCIPALE  "
                    + " WHERE PRD_NUM = ? ");
            pstmt.setInt(1, preparationReddition.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(false);
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setAdresse1(rs.getString("PER_ADRESSE1"));
                pro.setAdresse2(rs.getString("PER_ADRESSE2"));
                pro.setAdresse3(rs.getString("PER_ADRESSE3"));
                pro.setCP(rs.getString("PER_CP"));
                pro.setQualite(DAOFactory.getQualiteDAO().find(rs.getInt("QUA_NUM")));
                pro.setVille(rs.getString("PER_VILLE"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                TypePaiement tpp = DAOFactory.getTypePaiementDAO().find(rs.getInt("TPP_NUM"));
                pro.setTypePaiement(tpp);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setNouveau(false);
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                listeRed.add(reddition);
            }
            for (newReddition reddition : listeRed) {
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return listeRed;
    }

    /**
     * The inner joins to the payment type and bank account tables mean redditions whose owner has
     * no bank account row are not returned, and an owner with several account rows yields one
     * reddition per account.
     */
    public List<newReddition> findReddition(Boolean valide, Boolean selected) {
        List<newReddition> liste = new ArrayList<>();
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE,  "
                    + " RED_MONTANTHONOHT, RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM, PRO.PRO_CODE, PER_NOM,  "
                    + " PER_PRENOM, PER_PERPRINCIPALE, PRO.PRO_POURCENTAGEINDIVISION, RED_VALIDE, PER.TPP_NUM,  "
                    + " PRO2.PRO_CODE AS PRO2_CODE, COM_NUM, COM_NUMCOMPTE, COM_TITULAIRECOMPTE, COM_BANQUE,  "
                    + " COM_CODEBANQUE, COM_CODEGUICHET, COM_CLERIB, COM_IBAN, COM_BIC, RED_SELECTED, RED_DATE,  "
                    + " COM_PRELEVEMENTPARAGENCE, TPP_LIB, PER_EMAIL1, PER_DOSSIER, PRO.PRO_RECAPREDDITION, PRO.PRO_REDDITIONMAIL, PRO.PRO_COMMREDDITION  "
                    + " FROM T_REDDITION_RED RED  "
                    + " INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = RED.PER_NUM  "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM  "
                    + " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM  "
                    + " LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM = PER.PER_PERPRINCIPALE  "
                    + " INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM = PER.PER_NUM  "
                    + " WHERE RED_VALIDE = ?  "
                    + " AND RED_SELECTED = ? ");
            pstmt.setBoolean(1, valide);
            pstmt.setBoolean(2, selected);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(rs.getBoolean("RED_VALIDE"));
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                reddition.setNouveau(false);
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setRedditionMail(rs.getBoolean("PRO_REDDITIONMAIL"));
                pro.setNom(rs.getString("PER_NOM"));
                pro.setRecapReddition(rs.getBoolean("PRO_RECAPREDDITION"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                TypePaiement tpp = new TypePaiement();
                tpp.setNum(rs.getInt("TPP_NUM"));
                tpp.setLib(rs.getString("TPP_LIB"));
                pro.setTypePaiement(tpp);
                pro.setEmail1(rs.getString("PER_EMAIL1"));
                pro.setDossier(rs.getString("PER_DOSSIER"));
                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setTitulaireCompte(rs.getString("COM_TITULAIRECOMPTE"));
                com.setBanque(rs.getString("COM_BANQUE"));
                com.setCodeBanque(rs.getString("COM_CODEBANQUE"));
                com.setCodeGuichet(rs.getString("COM_CODEGUICHET"));
                com.setCleRIB(rs.getString("COM_CLERIB"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));
                pro.setCompteBancaire(com);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                liste.add(reddition);
            }
            for (newReddition reddition : liste) {
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return liste;
    }

    /**
     * Loads headers only, without lines or lots, ordered by number, date and name; a missing owner
     * code becomes the empty string.
     */
    public List<newReddition> findRedditionLeger(Boolean valide) {
        List<newReddition> liste = new ArrayList<>();
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement(" SELECT RED_NUM, RED_MONTANTDEPENSE, RED_MONTANTRECETTE, RED_MONTANTHONOTTC,RED_MONTANTHONOHT,RED_MONTANTTVA, PRO.PRO_CODE,  "
                    + " PER_NOM, PER_PRENOM, RED_DATE  FROM T_REDDITION_RED RED  INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = RED.PER_NUM  "
                    + " INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM  WHERE RED_VALIDE = ?"
                    + "ORDER BY RED_NUM,RED_DATE,PER_NOM,PER_PRENOM ");
            pstmt.setBoolean(1, valide);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                reddition.setNouveau(false);
                Proprietaire pro = new Proprietaire();
                if (rs.getString("PRO_CODE") != null) {
                    pro.setCode(rs.getString("PRO_CODE"));
                } else {
                    pro.setCode("");
                }
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                reddition.setProprietaire(pro);
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                liste.add(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return liste;
    }

    /**
     * Same as the two-flag finder but ignores the selected flag; the same inner joins to payment
     * type and bank account apply.
     */
    public List<newReddition> findReddition(Boolean valide) {
        List<newReddition> liste = new ArrayList<>();
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE, RED_MONTANTHONOHT, RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM,"
                    + "PRO.PRO_CODE,PER_NOM,PER_PRENOM,PER_PERPRINCIPALE,PRO.PRO_POURCENTAGEINDIVISION,"
                    + " PRO.PRO_COMMREDDITION,RED_VALIDE,PER.TPP_NUM, PRO2.PRO_CODE AS PRO2_CODE,COM_NUM,"
                    + "COM_NUMCOMPTE,COM_TITULAIRECOMPTE, COM_BANQUE,COM_CODEBANQUE,COM_CODEGUICHET,COM_CLERIB,"
                    + "COM_IBAN,COM_BIC,RED_SELECTED,RED_DATE,COM_PRELEVEMENTPARAGENCE,TPP_LIB,PER_EMAIL1,PER_DOSSIER"
                    + " FROM T_REDDITION_RED RED INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=RED.PER_NUM "
                    + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=PRO.PER_NUM "
                    + "INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM=PER.TPP_NUM "
                    + "LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM=PER.PER_PERPRINCIPALE "
                    + "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM=PER.PER_NUM "
                    + "WHERE RED_VALIDE= ? ");
            pstmt.setBoolean(1, valide);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(rs.getBoolean("RED_VALIDE"));
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                reddition.setNouveau(false);
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                TypePaiement tpp = new TypePaiement();
                tpp.setNum(rs.getInt("TPP_NUM"));
                tpp.setLib(rs.getString("TPP_LIB"));
                pro.setTypePaiement(tpp);
                pro.setEmail1(rs.getString("PER_EMAIL1"));
                pro.setDossier(rs.getString("PER_DOSSIER"));
                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setTitulaireCompte(rs.getString("COM_TITULAIRECOMPTE"));
                com.setBanque(rs.getString("COM_BANQUE"));
                com.setCodeBanque(rs.getString("COM_CODEBANQUE"));
                com.setCodeGuichet(rs.getString("COM_CODEGUICHET"));
                com.setCleRIB(rs.getString("COM_CLERIB"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));
                pro.setCompteBancaire(com);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                liste.add(reddition);
            }
            for (newReddition reddition : liste) {
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return liste;
    }

    /**
     * Returns a new empty reddition when no row matches. If the owner has several bank account
     * rows, each row refills the same object and loads the child lines again into its lists.
     */
    public newReddition findReddition(int num) {
        newReddition reddition = new newReddition();
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE, RED_MONTANTHONOHT, RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM,"
                    + "PRO.PRO_CODE,PER_NOM,PER_PRENOM,PER_PERPRINCIPALE,PRO.PRO_POURCENTAGEINDIVISION,"
                    + " PRO.PRO_COMMREDDITION,RED_VALIDE,PER.TPP_NUM, PRO2.PRO_CODE AS PRO2_CODE,COM_NUM,"
                    + "COM_NUMCOMPTE,COM_TITULAIRECOMPTE, COM_BANQUE,COM_CODEBANQUE,COM_CODEGUICHET,COM_CLERIB,"
                    + "COM_IBAN,COM_BIC,RED_SELECTED,RED_DATE,COM_PRELEVEMENTPARAGENCE,TPP_LIB,PER_EMAIL1,PER_DOSSIER"
                    + " FROM T_REDDITION_RED RED INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=RED.PER_NUM "
                    + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=PRO.PER_NUM "
                    + "INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM=PER.TPP_NUM "
                    + "LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM=PER.PER_PERPRINCIPALE "
                    + "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM=PER.PER_NUM "
                    + "WHERE RED_NUM = ? ");
            pstmt.setInt(1, num);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(rs.getBoolean("RED_VALIDE"));
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                reddition.setNouveau(false);
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                TypePaiement tpp = new TypePaiement();
                tpp.setNum(rs.getInt("TPP_NUM"));
                tpp.setLib(rs.getString("TPP_LIB"));
                pro.setTypePaiement(tpp);
                pro.setEmail1(rs.getString("PER_EMAIL1"));
                pro.setDossier(rs.getString("PER_DOSSIER"));
                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setTitulaireCompte(rs.getString("COM_TITULAIRECOMPTE"));
                com.setBanque(rs.getString("COM_BANQUE"));
                com.setCodeBanque(rs.getString("COM_CODEBANQUE"));
                com.setCodeGuichet(rs.getString("COM_CODEGUICHET"));
                com.setCleRIB(rs.getString("COM_CLERIB"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));
                pro.setCompteBancaire(com);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * Filters on valid flag, selected only, and optional day, month, year, payment type and
     * sending mode. A number of 0 or "Tous" disables a filter. The chosen values are appended to
     * the SQL as numbers or fixed fragments; a non-numeric day makes parseInt throw, and the catch
     * then returns an empty list.
     */
    public List<newReddition> findReddition(Boolean valide, Boolean selected, TypePaiement typePaiement, String jours, MyIdentifiant mois, String envoi, MyIdentifiant annee) {
        List<newReddition> liste = new ArrayList<>();
        try {
            openConnexion();
            String sql = "SELECT RED_NUM, PER.PER_NUM, RED_REGROUPEMENT, RED_MONTANTDEPENSE, RED_MONTANTRECETTE, RED_MONTANTHONOHT, "
                    + "RED_MONTANTHONOTTC, RED_MONTANTTVA, PRD_NUM, RED_DATE,PRO.PRO_CODE,PER.QUA_NUM,QUA.QUA_LIB,QUA.QUA_LIBLONG,PER_NOM,PER_PRENOM,"
                    + "PER_PERPRINCIPALE,PER_ADRESSE1,PER_ADRESSE2, PER_ADRESSE3, PER_CP,PER_VILLE,PRO.PRO_POURCENTAGEINDIVISION, PRO.PRO_COMMREDDITION, "
                    + "PRO.PRO_REDDITIONMAIL,RED_VALIDE,PER.TPP_NUM,PRO2.PRO_CODE AS PRO2_CODE,COM_NUM,COM_NUMCOMPTE,COM_TITULAIRECOMPTE, COM_BANQUE,"
                    + "COM_CODEBANQUE,COM_CODEGUICHET,COM_CLERIB,COM_IBAN,COM_BIC,RED_SELECTED,RED_DATE,COM_PRELEVEMENTPARAGENCE,TPP_LIB,PER_EMAIL1,"
                    + "PER_EMAIL2,PER_EMAIL3,PER_EMAIL4,PER_DOSSIER FROM T_REDDITION_RED RED "
                    + "INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM=RED.PER_NUM "
                    + "INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=PRO.PER_NUM "
                    + "JOIN T_QUALITE_QUA QUA ON QUA.QUA_Num = PER.QUA_Num "
                    + "INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM=PER.TPP_NUM "
                    + "LEFT JOIN T_PROPRIETAIRE_PRO PRO2 ON PRO2.PER_NUM=PER.PER_PERPRINCIPALE "
                    + "INNER JOIN T_COMPTEBANCAIRE_COM COM ON COM.PER_NUM=PER.PER_NUM "
                    + "WHERE RED_VALIDE=? AND RED_SELECTED=TRUE ";
            if (!jours.equals("Tous")) {
                sql = sql + " AND DAY(RED_DATE)=" + Integer.parseInt(jours.trim());
            }
            if (mois.getNum() != 0) {
                sql = sql + " AND MONTH(RED_DATE)=" + mois.getNum();
            }
            if (annee.getNum() != 0) {
                sql = sql + " AND YEAR(RED_DATE)= " + annee.getNum();
            }
            if (typePaiement.getNum() != 0) {
                sql = sql + " AND TPP.TPP_NUM=" + typePaiement.getNum();
            }
            // Any value other than the two labels tested leaves the sending mode unfiltered.
            if (envoi.equals("Uniquement par mail")) {
                sql = sql + " AND PRO.PRO_REDDITIONMAIL=1";
            } else if (envoi.equals("Uniquement par courrier")) {
                sql = sql + " AND PRO.PRO_REDDITIONMAIL=0";
            }
            sql = sql + " ORDER BY RED_DATE,PER_NOM ";
            PreparedStatement pstmt = connectMetier.prepareStatement(sql);
            pstmt.setBoolean(1, valide);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newReddition reddition = new newReddition();
                reddition.setNum(rs.getInt("RED_NUM"));
                reddition.setValide(rs.getBoolean("RED_VALIDE"));
                reddition.setSelected(rs.getBoolean("RED_SELECTED"));
                reddition.setDate(rs.getDate("RED_DATE").toLocalDate());
                reddition.setNouveau(false);
                Proprietaire pro = new Proprietaire();
                pro.setNum(rs.getInt("PER_NUM"));
                pro.setCode(rs.getString("PRO_CODE"));
                if (pro.getCode() == null || pro.getCode().equals("")) {
                    pro.setCode(rs.getString("PRO2_CODE"));
                }
                Qualite qua = new Qualite(rs.getInt("QUA_NUM"), rs.getString("QUA_LIB"), rs.getString("QUA_LIBLONG"));
                pro.setQualite(qua);
                pro.setCommReddition(rs.getString("PRO_COMMREDDITION"));
                pro.setPrenom(rs.getString("PER_PRENOM"));
                pro.setNom(rs.getString("PER_NOM"));
                if (rs.getInt("PER_PERPRINCIPALE") == 0) {
                    pro.setPourcentageIndivision(new BigDecimalCompta(100.0).subtract(DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(pro)));
                } else {
                    pro.setPourcentageIndivision(new BigDecimalCompta(rs.getInt("PRO_POURCENTAGEINDIVISION")));
                }
                pro.setAdresse1(rs.getString("PER_ADRESSE1"));
                pro.setAdresse2(rs.getString("PER_ADRESSE2"));
                pro.setAdresse3(rs.getString("PER_ADRESSE3"));
                pro.setCP(rs.getString("PER_CP"));
                pro.setVille(rs.getString("PER_VILLE"));
                TypePaiement tpp = new TypePaiement();
                tpp.setNum(rs.getInt("TPP_NUM"));
                tpp.setLib(rs.getString("TPP_LIB"));
                pro.setTypePaiement(tpp);
                pro.setEmail1(rs.getString("PER_EMAIL1"));
                pro.setEmail2(rs.getString("PER_EMAIL2"));
                pro.setEmail3(rs.getString("PER_EMAIL3"));
                pro.setEmail4(rs.getString("PER_EMAIL4"));
                pro.setRedditionMail(rs.getBoolean("PRO_REDDITIONMAIL"));
                pro.setDossier(rs.getString("PER_DOSSIER"));
                CompteBancaire com = new CompteBancaire();
                com.setNum(rs.getInt("COM_NUM"));
                com.setNumCompte(rs.getString("COM_NUMCOMPTE"));
                com.setTitulaireCompte(rs.getString("COM_TITULAIRECOMPTE"));
                com.setBanque(rs.getString("COM_BANQUE"));
                com.setCodeBanque(rs.getString("COM_CODEBANQUE"));
                com.setCodeGuichet(rs.getString("COM_CODEGUICHET"));
                com.setCleRIB(rs.getString("COM_CLERIB"));
                com.setIBAN(rs.getString("COM_IBAN"));
                com.setBIC(rs.getString("COM_BIC"));
                pro.setCompteBancaire(com);
                reddition.setProprietaire(pro);
                reddition.setRegroupement(rs.getString("RED_REGROUPEMENT"));
                reddition.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTDEPENSE")));
                reddition.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTRECETTE")));
                reddition.setMontantHonoHT(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOHT")));
                reddition.setMontantHonoTTC(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTHONOTTC")));
                reddition.setMontantTVA(new BigDecimalCompta(rs.getBigDecimal("RED_MONTANTTVA")));
                liste.add(reddition);
            }
            for (newReddition reddition : liste) {
                findLigneRedditionFacturePro(reddition);
                findLigneRedditionCompta(reddition);
                findDetailLot(reddition);
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return liste;
    }

    /**
     * Each lot is reloaded in full through the lot DAO, then its tenant details and lot-level
     * lines are filled in.
     */
    private void findDetailLot(newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT DLL_NUM, LOT.LOT_NUM, RED_NUM,LOT_CODE FROM T_DETAILLOTREDDITION_DLL DLL INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM=DLL.LOT_NUM WHERE RED_NUM=?");
            pstmt.setInt(1, reddition.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newDetailLotReddition detailLot = new newDetailLotReddition();
                Lot lot = new Lot();
                lot.setCode(rs.getString("LOT_CODE"));
                detailLot.setLot(DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM")));
                detailLot.setNum(rs.getInt("DLL_NUM"));
                findDetailLoc(detailLot);
                findLigneRedditionFactureLot(detailLot);
                findLigneRedditionAssuranceLot(detailLot);
                reddition.getListeDetailLot().add(detailLot);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Builds each tenant from the detail's joined person row only, with number, names and code,
     * then loads the payment, insurance and unpaid lines.
     */
    private void findDetailLoc(newDetailLotReddition detailLot) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT DLO_NUM, PER.PER_NUM, DLL_NUM,LOC_CODE,PER_NOM,PER_PRENOM FROM T_DETAILLOCREDDITION_DLO DLO INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=DLO.PER_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM=LOC.PER_NUM WHERE DLL_NUM=? ");
            pstmt.setInt(1, detailLot.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newDetailLocReddition detailLoc = new newDetailLocReddition();
                Locataire loc = new Locataire();
                loc.setNum(rs.getInt("PER_NUM"));
                loc.setPrenom(rs.getString("PER_PRENOM"));
                loc.setNom(rs.getString("PER_NOM"));
                loc.setCode(rs.getString("LOC_CODE"));
                detailLoc.setLocataire(loc);
                detailLoc.setNum(rs.getInt("DLO_NUM"));
                findLigneRedditionReglement(detailLoc);
                findLigneRedditionAssurance(detailLoc);
                findLigneImpayesReddition(detailLoc);
                detailLot.getListeDetailsLoc().add(detailLoc);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * The line's date is fetched from the compta database with one query per line, since LRC rows
     * hold only the entry number.
     */
    private void findLigneRedditionCompta(newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, LEC_NUM, RED_NUM FROM T_LIGNEREDDITION_LRD LRD INNER JOIN T_LIGNEREDDITIONCOMPTA_LRC LRC ON LRC.LRD_NUM=LRD.LRD_NUM WHERE RED_NUM=?");
            pstmt.setInt(1, reddition.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setDate(findDateEcritureLigneEcriture(rs.getInt("LEC_NUM")));
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setNumObjCible(rs.getInt("LEC_NUM"));
                reddition.getLigneReddCompta().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Returns null when the entry line no longer exists in the compta database.
     */
    private LocalDate findDateEcritureLigneEcriture(int idLigneEcriture) {
        LocalDate dateEcriture = null;
        try {
            PreparedStatement pstmt = connectCompta.prepareStatement("SELECT LEC_NUM, ECR_DATEECRITURE FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM=LEC.ECR_NUM WHERE LEC.LEC_NUM=? ");
            pstmt.setInt(1, idLigneEcriture);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                dateEcriture = rs.getDate("ECR_DATEECRITURE").toLocalDate();
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return dateEcriture;
    }

    /**
     * Owner-level invoice lines are dated by the invoice's own date.
     */
    private void findLigneRedditionFacturePro(newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, FAC.FAC_NUM, FAC_DATE, RED_NUM FROM T_LIGNEREDDITION_LRD LRD INNER JOIN T_LIGNEREDDITIONFACTUREPRO_RFP RFP ON RFP.LRD_NUM=LRD.LRD_NUM INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFP.FAC_NUM WHERE RED_NUM=?");
            pstmt.setInt(1, reddition.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setDate(rs.getDate("FAC_DATE").toLocalDate());
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setNumObjCible(rs.getInt("FAC_NUM"));
                reddition.getLigneReddFac().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Lot invoice lines are dated by the invoice's own date, and matched by lot detail number.
     */
    private void findLigneRedditionFactureLot(newDetailLotReddition detailLot) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, FAC.FAC_NUM, FAC_DATE, DLL_NUM FROM T_LIGNEREDDITION_LRD LRD INNER JOIN T_LIGNEREDDITIONFACTURELOT_RFL RFL ON RFL.LRD_NUM=LRD.LRD_NUM INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFL.FAC_NUM WHERE DLL_NUM=?");
            pstmt.setInt(1, detailLot.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setDate(rs.getDate("FAC_DATE").toLocalDate());
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setNumObjCible(rs.getInt("FAC_NUM"));
                detailLot.getLigneReddFac().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Lot insurance lines are dated on the first day of the insurance preparation's month and
     * year.
     */
    private void findLigneRedditionAssuranceLot(newDetailLotReddition detailLot) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO,PAS_ANNEE, LPO.LPO_NUM,DLL_NUM,"
                    + "PAS_MOIS FROM T_LIGNEREDDITION_LRD LRD INNER JOIN T_LIGNEREDDITIONASSURANCELOT_LAL LAL ON LAL.LRD_NUM=LRD.LRD_NUM INNER JOIN T_LIGNEPREPARATIONASSURANCELOT_LPO LPO ON "
                    + "LPO.LPO_NUM=LAL.LPO_NUM INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM=LPO.PAS_NUM WHERE DLL_NUM=?");
            pstmt.setInt(1, detailLot.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setDate(LocalDate.of(rs.getInt("PAS_ANNEE"), rs.getInt("PAS_MOIS"), 1));
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setNumObjCible(rs.getInt("LPO_NUM"));
                detailLot.getLigneReddAss().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Rebuilds payment lines for one tenant detail from the LRG link rows, keeping only rubrics
     * whose type starts with "P". GROUP BY collapses the several LRG rows of one LRD line into a
     * single line. Missing dates and the rubric are then taken from the first quittance line paid
     * by all the line's payments.
     */
    private void findLigneRedditionReglement(newDetailLocReddition detailLoc) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, LRG_DATEDEBUT, LRG_DATEFIN FROM T_LIGNEREDDITION_LRD LRD INNER JOIN T_LIGNEREDDITIONREGLEMENT_LRG LRG ON LRG.LRD_NUM = LRD.LRD_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LRG.RUB_NUM WHERE DLO_NUM = ? AND RUB_TYPE LIKE 'P%' GROUP BY LRD.LRD_NUM ORDER BY LRG_DATEDEBUT");
            pstmt.setInt(1, detailLoc.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneRedditionReglement ligne = new newLigneRedditionReglement();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                // Récupérer la liste des règlements : 
                PreparedStatement pstmt2 = connectMetier.prepareStatement("SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE LRD_NUM = ? ORDER BY LRD_NUM");
                pstmt2.setInt(1, ligne.getNum());
                ResultSet rs2 = pstmt2.executeQuery();
                while (rs2.next()) {
                    ligne.getListeReglements().add(rs2.getInt("REG_NUM"));
                }
                // The LRG start date governs; the end date is read with it and must then be set
                // too.
                if (rs.getDate("LRG_DATEDEBUT") != null) {
                    ligne.setDate(rs.getDate("LRG_DATEDEBUT").toLocalDate());
                    ligne.setDateFin(rs.getDate("LRG_DATEFIN").toLocalDate());
                }
                // Dates manquantes et rubrique reprises de la LQU liée aux règlements,
                // triée par RUB_TYPE décroissant
                String restri = "";
                String sql = "SELECT QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, RUB.RUB_NUM, RUB_LIB, RUB_TYPE "
                        + "FROM T_QUITTANCE_QUI QUI "
                        + "INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM "
                        + "INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM "
                        + "WHERE";
                // Adds one IN clause per payment, joined by AND, so only quittance lines paid by
                // every listed payment match; with payments 5 and 9 the WHERE ends "...REG_NUM =
                // 5) AND LQU_NUM IN (...REG_NUM = 9)".
                for (Integer regNum : ligne.getListeReglements()) {
                    restri = restri + " LQU_NUM IN ( SELECT LQU_NUM FROM T_LIGNEREGLEMENTLOCATAIRE_LRE WHERE REG_NUM = " + regNum + ") AND";
                }
                sql = sql + restri;
                // Drops the last three characters, the trailing "AND"; this assumes the line has
                // at least one payment number.
                sql = sql.substring(0, sql.length() - 3);
                // Descending RUB_TYPE decides which quittance line comes first and therefore
                // supplies the rubric.
                sql = sql + " ORDER BY RUB_TYPE DESC";
                PreparedStatement pstmt3 = connectMetier.prepareStatement(sql);
                ResultSet rs3 = pstmt3.executeQuery();
                if (rs3.next()) { // Prendre uniquement la premiere LQU
                    if (ligne.getDate() == null) {
                        ligne.setDate(rs3.getDate("QUI_DATEDEBUT").toLocalDate());
                    }
                    if (ligne.getDateFin() == null) {
                        ligne.setDateFin(rs3.getDate("QUI_DATEFIN").toLocalDate());
                    }
                    Rubrique rub = new Rubrique();
                    rub.setNumProp(rs3.getInt("RUB_NUM"));
                    rub.setLibProp(rs3.getString("RUB_LIB"));
                    rub.setTypeProp(rs3.getString("RUB_TYPE"));
                    ligne.setRubrique(rub);
                }
                detailLoc.getLigneReddRegAll().add(ligne);
            }
            // Orders lines by start date; whenever either date is null the comparator answers 1,
            // placing the first argument after the second.
            detailLoc.getLigneReddRegAll().sort(new Comparator<newLigneRedditionReglement>() {
                @Override
                public int compare(newLigneRedditionReglement o1, newLigneRedditionReglement o2) {
                    if (o1.getDate() != null && o2.getDate() != null) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                    return 1;
                }
            });
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Tenant insurance lines are dated on the first day of the insurance preparation's month and
     * year, with the LPA number kept as the target.
     */
    private void findLigneRedditionAssurance(newDetailLocReddition detailLoc) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, "
                    + "LRA.LPA_NUM, PAS_ANNEE,PAS_MOIS, DLO_NUM  "
                    + "FROM T_LIGNEREDDITION_LRD LRD "
                    + "INNER JOIN T_LIGNEREDDITIONASSURANCE_LRA LRA ON LRA.LRD_NUM=LRD.LRD_NUM "
                    + "INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.LPA_NUM=LRA.LPA_NUM "
                    + "INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON PAS.PAS_NUM=LPA.PAS_NUM WHERE DLO_NUM=?");
            pstmt.setInt(1, detailLoc.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setDate(LocalDate.of(rs.getInt("PAS_ANNEE"), rs.getInt("PAS_MOIS"), 1));
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setNumObjCible(rs.getInt("LPA_NUM"));
                detailLoc.getLigneReddAssAll().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Unpaid lines are reloaded with the stored period; both dates are read without a null check.
     */
    private void findLigneImpayesReddition(newDetailLocReddition detailLoc) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT LRD.LRD_NUM, LRD_LIBELLE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_MONTANTHONO, "
                    + " DLO_NUM, LIR_DATEDEBUT, LIR_DATEFIN "
                    + " FROM T_LIGNEREDDITION_LRD LRD "
                    + " INNER JOIN T_LIGNEIMPAYESREDDITION_LIR LIR ON LIR.LRD_NUM = LRD.LRD_NUM "
                    + " WHERE DLO_NUM = ? ");
            pstmt.setInt(1, detailLoc.getNum());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                newLigneReddition ligne = new newLigneReddition();
                ligne.setNum(rs.getInt("LRD_NUM"));
                ligne.setLibelle(rs.getString("LRD_LIBELLE"));
                ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE")));
                ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE")));
                ligne.setMontantHono(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTHONO")));
                ligne.setDate(rs.getDate("LIR_DATEDEBUT").toLocalDate());
                ligne.setDateFin(rs.getDate("LIR_DATEFIN").toLocalDate());
                detailLoc.getLigneReddImpayes().add(ligne);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Deletes children before parents for each unvalidated reddition: tenant detail links, then
     * lot detail links and DLO rows, then the reddition's LRC, RFP and DLL rows, then the RED row.
     * The preparation row goes last. Removing the LRG and LRC links is what lets those payments
     * and accounting entries be picked up by a later generation.
     */
    public void deletePreparationReddition(newPreparationReddition preparationReddition) {
        try {
            openConnexion();
            if (!preparationReddition.getValide()) {
                for (newReddition reddition : preparationReddition.getListeReddition()) {
                    if (!reddition.getValide()) {
                        for (newDetailLotReddition detailLot : reddition.getListeDetailLot()) {
                            for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc()) {
                                deleteDetailLoc(detailLoc);
                            }
                            deleteDetailLot(detailLot);
                        }
                        deleteReddition(reddition);
                        PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_REDDITION_RED WHERE RED_NUM=? ");
                        pstmt.setInt(1, reddition.getNum());
                        pstmt.executeUpdate();
                    }
                }
                PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_PREPARATIONREDDITION_PRD WHERE PRD_NUM=?");
                pstmt.setInt(1, preparationReddition.getNum());
                pstmt.executeUpdate();
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Loads unvalidated redditions through findReddition(false), which opens and closes its own
     * connection, then opens a new one for the deletes. Because of that finder's inner join to the
     * bank account table, redditions of owners without an account row are not reached.
     */
    public void deleteRedditionsNonValidees() {
        try {
            List<newReddition> liste = findReddition(false);
            openConnexion();
            for (newReddition red : liste) {
                if (!red.getValide()) {
                    for (newDetailLotReddition detailLot : red.getListeDetailLot()) {
                        for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc()) {
                            deleteDetailLoc(detailLoc);
                        }
                        deleteDetailLot(detailLot);
                    }
                    deleteReddition(red);
                    PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_REDDITION_RED WHERE RED_NUM=? ");
                    pstmt.setInt(1, red.getNum());
                    pstmt.executeUpdate();
                }
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * For an unvalidated reddition, removes its accounting and owner invoice links and its lot
     * details, then runs a delete on base lines selected through accounting links of the same
     * reddition.
     */
    private void deleteRedditionCloture(newReddition reddition) {
        if (!reddition.getValide()) {
            try {
                PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONCOMPTA_LRC WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
                pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONFACTUREPRO_RFP WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
                pstmt = connectMetier.prepareStatement("DELETE FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
                PreparedStatement pstmt14 = connectMetier.prepareStatement(" DELETE FROM T_LIGNEREDDITION_LRD"
                        + " WHERE LRD_NUM IN ( "
                        + " SELECT LRD_NUM FROM T_LIGNEREDDITIONCOMPTA_LRC"
                        + " WHERE RED_NUM IN ( "
                        + " SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?"
                        + " ) ) ; ");
                pstmt14.setInt(1, reddition.getNum());
                pstmt14.executeUpdate();
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }

    /**
     * Removes lot invoice links, lot insurance links and tenant details under the reddition's lot
     * details; the subqueries find those rows through T_DETAILLOTREDDITION_DLL, so they must run
     * while its rows still exist.
     */
    private void deleteDetailLotCloture(newReddition reddition) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONFACTURELOT_RFL WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONASSURANCELOT_LAL WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Each statement reaches its rows by walking from the reddition through its lot details and
     * tenant details to the insurance link rows, so the outcome depends on the order of the
     * statements and on those rows still being present.
     */
    private void deleteDetailLocCloture(newReddition reddition) {
        try {
            PreparedStatement pstmt7 = connectMetier.prepareStatement(" DELETE FROM T_PREPARATIONASSURANCERUBRIQUE_PAR"
                    + " WHERE PAS_NUM IN ( "
                    + " SELECT PAS_NUM FROM T_PREPARATIONASSURANCE_PAS WHERE PAS_NUM IN ( "
                    + "	    SELECT PAS_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LPA_NUM IN ( "
                    + "		    SELECT LPA_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE DLO_NUM IN ( "
                    + "			    SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( "
                    + "				    SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( "
                    + " 				SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ? "
                    + "				)"
                    + "			    )"
                    + "		    )"
                    + "	    ) "
                    + " )");
            pstmt7.setInt(1, reddition.getNum());
            pstmt7.executeUpdate();

            PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE DLO_NUM IN ( SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?) ) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();

            PreparedStatement pstmt9 = connectMetier.prepareStatement(" DELETE FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LPA_NUM IN ( "
                    + " SELECT LPA_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE DLO_NUM IN ( "
                    + " SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( "
                    + " SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( "
                    + " SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ? "
                    + " ) "
                    + " ) "
                    + " ) "
                    + " ) ");
            pstmt9.setInt(1, reddition.getNum());
            pstmt9.executeUpdate();

            PreparedStatement pstmt8 = connectMetier.prepareStatement(" DELETE FROM T_PREPARATIONASSURANCE_PAS"
                    + " WHERE PAS_NUM IN ( "
                    + " SELECT PAS_NUM FROM T_LIGNEPREPARATIONASSURANCE_LPA WHERE LPA_NUM IN ( "
                    + "	    SELECT LPA_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE DLO_NUM IN ( "
                    + "		    SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( "
                    + "			    SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( "
                    + " 			SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?"
                    + "			) "
                    + "		    )"
                    + "	    ) "
                    + " ) ");
            pstmt8.setInt(1, reddition.getNum());
            pstmt8.executeUpdate();

            // Unpaid and payment link rows are removed last, through the same tenant detail walk.
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEIMPAYESREDDITION_LIR WHERE DLO_NUM IN ( SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ?) ) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE DLO_NUM IN ( SELECT DLO_NUM FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM IN ( SELECT DLL_NUM FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM IN ( SELECT RED_NUM FROM T_REDDITION_RED WHERE RED_NUM = ? ) ) )");
            pstmt.setInt(1, reddition.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Handles only unvalidated redditions: removes accounting links, owner invoice links and lot
     * detail rows. The RED row is deleted by the caller, which first clears each lot detail's own
     * children.
     */
    private void deleteReddition(newReddition reddition) {
        if (!reddition.getValide()) {
            try {
                PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONCOMPTA_LRC WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
                pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONFACTUREPRO_RFP WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
                pstmt = connectMetier.prepareStatement("DELETE FROM T_DETAILLOTREDDITION_DLL WHERE RED_NUM=?");
                pstmt.setInt(1, reddition.getNum());
                pstmt.executeUpdate();
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }
        }
    }

    /**
     * The DLO rows go last; callers have already removed each tenant detail's insurance, unpaid
     * and payment links through deleteDetailLoc.
     */
    private void deleteDetailLot(newDetailLotReddition detailLot) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONFACTURELOT_RFL WHERE DLL_NUM=?");
            pstmt.setInt(1, detailLot.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONASSURANCELOT_LAL WHERE DLL_NUM=?");
            pstmt.setInt(1, detailLot.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_DETAILLOCREDDITION_DLO WHERE DLL_NUM=?");
            pstmt.setInt(1, detailLot.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Deleting the LRG rows releases those payments for calculReglement's NOT IN filter in the
     * next generation.
     */
    private void deleteDetailLoc(newDetailLocReddition detailLoc) {
        try {
            PreparedStatement pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONASSURANCE_LRA WHERE DLO_NUM=?");
            pstmt.setInt(1, detailLoc.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEIMPAYESREDDITION_LIR WHERE DLO_NUM = ? ");
            pstmt.setInt(1, detailLoc.getNum());
            pstmt.executeUpdate();
            pstmt = connectMetier.prepareStatement("DELETE FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE DLO_NUM=?");
            pstmt.setInt(1, detailLoc.getNum());
            pstmt.executeUpdate();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Writes the valid flag and date held by the object; the caller sets them beforehand.
     */
    public newReddition validerReddition(newReddition reddition) {
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("UPDATE T_REDDITION_RED SET RED_VALIDE=?, RED_DATE=? WHERE RED_NUM=? ");
            pstmt.setBoolean(1, reddition.getValide());
            pstmt.setDate(2, java.sql.Date.valueOf(reddition.getDate()));
            pstmt.setInt(3, reddition.getNum());
            pstmt.executeUpdate();
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * Saves only the selected flag of one reddition.
     */
    public newReddition selectionnerReddition(newReddition reddition) {
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("UPDATE T_REDDITION_RED SET RED_SELECTED=? WHERE RED_NUM=? ");
            pstmt.setBoolean(1, reddition.getSelected());
            pstmt.setInt(2, reddition.getNum());
            pstmt.executeUpdate();
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return reddition;
    }

    /**
     * Sets the selected flag on every reddition of the preparation at once.
     */
    public void selectionnerAllReddition(Boolean selected, newPreparationReddition preparationReddition) {
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("UPDATE T_REDDITION_RED SET RED_SELECTED=? WHERE PRD_NUM=? ");
            pstmt.setBoolean(1, selected);
            pstmt.setInt(2, preparationReddition.getNum());
            pstmt.executeUpdate();
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Returns true when the new reddition table has rows. When it is empty, the result depends on
     * the old table's count. Returns false when the new table is empty and the old one has rows,
     * or when a query fails.
     */
    public Boolean existReddition() {
        Boolean existe = false;
        try {
            openConnexion();
            PreparedStatement pstmt = connectMetier.prepareStatement("SELECT COUNT(*) AS NBREDD FROM T_REDDITION_RED ");
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                if (rs.getInt("NBREDD") > 0) {
                    existe = true;
                } // sinon controler dans l'ancienne table
                else {
                    PreparedStatement pstmt2 = connectMetier.prepareStatement("SELECT COUNT(*) AS NBREDD FROM T_OLDREDDITION_RED");
                    ResultSet rs2 = pstmt2.executeQuery();
                    // Both tables empty also gives true: only users of the old module are asked
                    // whether to switch (see SidebarController.afficherPrepaReddition).
                    if (rs2.next() && rs2.getInt("NBREDD") == 0) {
                        existe = true;
                    }

                }
            }
            closeConnexion();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return existe;
    }

    /**
     * Overwrites the fields without closing the connections they held, which is why cloturePRD
     * keeps its own references around nested calls.
     */
    private void openConnexion() {
        connexionH2 = new ConnexionH2();
        this.connectMetier = connexionH2.getConnection("metier");
        this.connectCompta = connexionH2.getConnection("compta");
    }

    /**
     * Requires a prior openConnexion; after it runs both fields are null, so any helper that uses
     * them before the next openConnexion throws a NullPointerException.
     */
    private void closeConnexion() throws SQLException {
        connectMetier.close();
        connectCompta.close();
        connectMetier = null;
        connectCompta = null;
        connexionH2.closeConnection();
    }
}
