/*
 * Shows a preparation's insurance lines in a table. On validation it records the preparation and
 * posts one accounting entry for it, and it can also print a recap PDF. The parent
 * PreparationAssuranceController supplies the preparation, its new rubriques, the posting date
 * picker and the window, and this controller both reads and replaces the parent's
 * myPreparationAssurance. fill must run after initialize and before either action, because both
 * actions read the list and the old flag that fill stores. The posting debits each owner, adds a
 * fee line where the tenant's rate differs from the contract amount, and closes with one credit to
 * the insurer for the summed insurer amounts; the two print methods group lines by tenant into PDF
 * rows.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class PreparationAssuranceDetailController implements Initializable {
    @FXML
    public TableView<LignePreparationAssurance> tvLignePreparationAssurance;
    @FXML
    public TableColumn<LignePreparationAssurance, String> colProprietaire;
    @FXML
    public TableColumn<LignePreparationAssurance, BigDecimalCompta> colMontantProprietaire;
    @FXML
    public TableColumn<LignePreparationAssurance, BigDecimalCompta> colMontantAssureur;
    @FXML
    public TableColumn<LignePreparationAssurance, String> colLocataire;
    @FXML
    public Button btnValider;
    public PreparationAssuranceController myPreparationAssuranceController;
    /**
     * Lines shown in the table and posted by effectuerPrelevement; only fill sets this field, so
     * it stays null until fill has run.
     */
    public List<LignePreparationAssurance> listeLignePreparationAssurance;
    /**
     * Obtained in initialize; it supplies each tenant's rate for a contract, which drives both the
     * fee test in the posting and the percentage amounts in print.
     */
    public LocataireContratDAO myLocataireContratDAO;
    /**
     * True when the preparation already exists: fill then disables validation, and both print
     * methods reload the stored lines instead of generating new ones.
     */
    public Boolean old = false;

    /**
     * The FXML loader calls this after injecting the annotated controls; it sets up the columns
     * and fetches the DAO, so fill and every action depend on it having run first.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The owner and tenant cells call toString on the line's objects, so a line with a null
        // owner or tenant fails when the table renders it.
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().toString()));
        colMontantProprietaire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantProprietaire()));
        colMontantAssureur.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantAssureur()));
        colLocataire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLocataire().toString()));
        tvLignePreparationAssurance.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        myLocataireContratDAO = DAOFactory.getLocataireContratDAO();
    }

    /**
     * The table gets a new observable list, while the field keeps the caller's own list for
     * posting. The button is disabled when the list is empty or old is true, which are the same
     * cases the guard at the top of effectuerPrelevement rejects.
     */
    public void fill(List<LignePreparationAssurance> listeLignePreparationAssurance, Boolean old) {
        tvLignePreparationAssurance.setItems(FXCollections.observableArrayList(listeLignePreparationAssurance));
        this.listeLignePreparationAssurance = listeLignePreparationAssurance;
        this.old = old;
        btnValider.setDisable(listeLignePreparationAssurance.isEmpty() || old);
    }

    /**
     * Used only by print, for stored lines: each line whose insurer amount is null or not greater
     * than zero, as compareTo reports it against zero, is handed to the DAO update; lines with a
     * positive amount are left as they are.
     */
    private void calculerMontantAssureur(List<LignePreparationAssurance> liste) {
        for (LignePreparationAssurance ligne : liste) {
            if (ligne.getMontantAssureur() == null || ligne.getMontantAssureur().compareTo(new BigDecimalCompta(0.0)) != 1) {
                ligne = DAOFactory.getPreparationAssuranceDAO().updateMontantAssureurLigneLocataire(ligne);
            }
        }
    }

    @FXML
    public void effectuerPrelevement(ActionEvent actionEvent) {
        // Does nothing for an empty list or an existing preparation, so a stale click after fill
        // cannot post twice.
        if (!listeLignePreparationAssurance.isEmpty() && !old) {
            {
                // The automatic backup, labelled with the contract type, runs before the first DAO
                // write below.
                SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO " + myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat());
                // Running sum of every line's insurer amount; the loop never writes it and the
                // single insurer credit after the loop posts it.
                BigDecimalCompta montantAssureur = new BigDecimalCompta(BigDecimal.ZERO);
                // The created preparation replaces the parent's object, so the rubrique link, the
                // generated lines and the entry label below all use the created one.
                myPreparationAssuranceController.myPreparationAssurance = DAOFactory.getPreparationAssuranceDAO().create(myPreparationAssuranceController.myPreparationAssurance);
                DAOFactory.getPreparationAssuranceDAO().addRubrique(myPreparationAssuranceController.listeNewRubrique, myPreparationAssuranceController.myPreparationAssurance);
                myPreparationAssuranceController.myPreparationAssurance.getListeRubriques().addAll(myPreparationAssuranceController.listeNewRubrique);
                // Lines generated from the new rubriques are stored with the preparation, but the
                // ledger loop below posts the list given to fill, not these generated lines.
                DAOFactory.getPreparationAssuranceDAO().addLignePreparationAssuranceLocataire(DAOFactory.getPreparationAssuranceDAO().genererLignePreparationAssuranceLocataire(myPreparationAssuranceController.myPreparationAssurance,myPreparationAssuranceController.listeNewRubrique), myPreparationAssuranceController.myPreparationAssurance);
                myPreparationAssuranceController.selectRub();
                // The insurer's chart entry is looked up before the loop and receives the closing
                // credit line.
                PlanComptable planAssureur = DAOFactory.getPlanComptableDAO().find(myPreparationAssuranceController.myPreparationAssurance.getContrat().getAssureur());
                Journal journal = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.AGL);
                Ecriture ecriture = new Ecriture();
                // The label joins the contract type's label, the month text and the year; every
                // line of the entry reuses it, and the fee lines add a suffix.
                ecriture.setLib(myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getLibelle() + " pour " + myPreparationAssuranceController.myPreparationAssurance.getMoisToString() + " " + myPreparationAssuranceController.myPreparationAssurance.getAnnee());
                // The posting date comes from the parent's date picker, while the entry date is
                // today.
                ecriture.setDateEcriture(myPreparationAssuranceController.dpImputation.getValue());
                ecriture.setDateSaisie(LocalDate.now());
                ecriture.setLeJournal(journal);
                ecriture.setAction("PREPASS");
                // The entry is created before its lines, because each line must point to the
                // returned entry.
                ecriture = DAOFactory.getEcritureDAO().create(ecriture);
                // Holds the contract type's rubrique when it has one and stays empty otherwise;
                // this same list is set on every line of the entry.
                List<Rubrique> listeRubrique = new ArrayList<>();
                if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getRubrique() != null) {
                    listeRubrique.add(myPreparationAssuranceController.myPreparationAssurance.getContrat().getTypeContrat().getRubrique());
                }
                //ECRITURES LIGNES + HONORAIRES
                for (LignePreparationAssurance ligne : listeLignePreparationAssurance) {
                    // One debit per preparation line goes to the owner's account for the owner
                    // amount, carrying the lot's copro number and the tenant.
                    PlanComptable planProprio = DAOFactory.getPlanComptableDAO().find(ligne.getProprietaire());
                    LigneEcritureDetaillee ligneEcritureProprio = new LigneEcritureDetaillee();
                    ligneEcritureProprio.setLePlanComptable(planProprio);
                    ligneEcritureProprio.setMontantDebit(ligne.getMontantProprietaire());
                    ligneEcritureProprio.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ligneEcritureProprio.setLib(ecriture.getLib());
                    ligneEcritureProprio.setLesRubriques(listeRubrique);
                    ligneEcritureProprio.setLecriture(ecriture);
                    ligneEcritureProprio.setNumCopro(ligne.getLot().getNumeroCopro());
                    ligneEcritureProprio.setLeLocataire(ligne.getLocataire());
                    ligneEcritureProprio = DAOFactory.getLigneEcritureDAO().create(ligneEcritureProprio);
                    //SI Assureur different proprio;
                    BigDecimalCompta tauxProp = myLocataireContratDAO.getTaux(ligne.getLocataire(), myPreparationAssuranceController.myPreparationAssurance.getContrat());
                    if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getMontant().compareTo(tauxProp) != 0) {
                        BigDecimalCompta montantHono = new BigDecimalCompta(BigDecimal.ZERO);
                        // Both branches add the insurer amount to the sum and leave montantHono as
                        // the owner amount minus the insurer amount.
                        if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getPourcentage()) {
                            montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                            montantHono = ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur());
                        } else {
                            montantAssureur = montantAssureur.add(ligne.getMontantAssureur());
                            montantHono = montantHono.add(ligne.getMontantProprietaire().subtract(ligne.getMontantAssureur()));
                        }

                        LigneEcritureDetaillee ligneEcritureHono = new LigneEcritureDetaillee();
                        ligneEcritureHono.setLecriture(ecriture);
                        // A contract amount below the tenant's rate gives a fee credit; otherwise
                        // the fee line is a debit of the absolute difference. For example, owner
                        // 30 and insurer 25 give a fee credit of 5, so the 30 debit matches 25 to
                        // the insurer plus 5 in fees. Owner 20 and insurer 25 give a fee debit of
                        // 5, so 20 plus 5 match the 25 credit.
                        if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getMontant().compareTo(tauxProp) < 0) {
                            ligneEcritureHono.setMontantCredit(montantHono);
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                        } else {
                            ligneEcritureHono.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                            ligneEcritureHono.setMontantDebit(new BigDecimalCompta(montantHono.abs()));
                        }

                        // Fee lines go to the favourite account of the insurance fees category.
                        ligneEcritureHono.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESASSURANCES));
                        ligneEcritureHono.setLesRubriques(listeRubrique);
                        ligneEcritureHono.setLib(ecriture.getLib() + " Honoraires Assurances ");
                        DAOFactory.getLigneEcritureDAO().create(ligneEcritureHono);

                    } else {
                        montantAssureur=montantAssureur.add(ligne.getMontantAssureur());
                    }
                }
                //ECRITURE ASSUREUR
                LigneEcritureDetaillee ligneEcritureAssureur = new LigneEcritureDetaillee();
                // A single credit line for the whole entry, holding the insurer sum built in the
                // loop over every preparation line.
                ligneEcritureAssureur.setLePlanComptable(planAssureur);
                ligneEcritureAssureur.setMontantCredit(montantAssureur);
                ligneEcritureAssureur.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneEcritureAssureur.setLib(ecriture.getLib());
                ligneEcritureAssureur.setLesRubriques(listeRubrique);
                ligneEcritureAssureur.setLecriture(ecriture);
                ligneEcritureAssureur = DAOFactory.getLigneEcritureDAO().create(ligneEcritureAssureur);
                // The window closes only after every write has returned, and then the parent
                // rechecks what exists for the preparation.
                myPreparationAssuranceController.stagePreparation.close();
                myPreparationAssuranceController.verifExistObj();
            }
        }
    }

    /**
     * Builds the recap PDF inside a Task that is handed to Tache.pleaseWaitPDF; this method
     * returns without waiting for the result.
     */
    @FXML
    public void print(ActionEvent actionEvent) {

        // The preparation window is sent back while the task runs and brought to the front again
        // just before the PDF is made.
        myPreparationAssuranceController.stagePreparation.toBack();
        Task<Boolean> task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                updateMessage("Pr\u00e9paration du PDF");
                List<LignePreparationAssurance> listeLignePrepa = null;
                BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
                BigDecimalCompta totalAss = new BigDecimalCompta(BigDecimal.ZERO);
                //On liste les lignes associes au prelevement existant
                BigDecimalCompta cent = new BigDecimalCompta(100.0);
                // For a stored preparation, the existing lines are read for its rubriques and any
                // insurer amount that is missing or not positive is recomputed. For a new one, the
                // lines are generated from the new rubriques and are not saved.
                if (old) {
                    listeLignePrepa = DAOFactory.getPreparationAssuranceDAO().getLignePreparationAssuranceLocataireExistantes(myPreparationAssuranceController.myPreparationAssurance, myPreparationAssuranceController.myPreparationAssurance.getListeRubriques());
                    calculerMontantAssureur(listeLignePrepa);
                } else {
                    listeLignePrepa = DAOFactory.getPreparationAssuranceDAO().genererLignePreparationAssuranceLocataire(myPreparationAssuranceController.myPreparationAssurance, myPreparationAssuranceController.listeNewRubrique);
                }
                List<LignePreparationAssurancePDF> listePDF = new ArrayList<>();
                Locataire locataireTemp = null;
                LignePreparationAssurancePDF lignePDF = null;
                BigDecimalCompta tauxContrat = new BigDecimalCompta(myPreparationAssuranceController.myPreparationAssurance.getContrat().getMontant());
                Rubrique rubriqueLoyer = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.LOYER);
                Rubrique rubriqueChargesConservees = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.CHARGESCONSERVEES);
                Rubrique rubriqueChargesReversees = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.CHARGESREVERSEES);
                // An empty list produces no PDF, and the task still returns true.
                if (!listeLignePrepa.isEmpty()) {
                    for (LignePreparationAssurance lpa : listeLignePrepa) {
                        // Lines are grouped by tenant number. A new row starts whenever the number
                        // differs from the previous line's, so one tenant's lines must be
                        // adjacent, or that tenant yields several rows.
                        if(locataireTemp==null || locataireTemp.getNum()!=lpa.getLocataire().getNum()){
                            if(locataireTemp!=null){
                                BigDecimalCompta totalLigne = lignePDF.getMontantAutres().add(lignePDF.getMontantCharges().add(lignePDF.getMontantLoyer()));
                                total = total.add(totalLigne);
                                // This closes the previous tenant's group, so it runs only once a
                                // new tenant appears. On a percentage contract both rates apply to
                                // the group total, the product divided afterwards and rounded up to
                                // 6 decimals: 850 at 3.5 gives 29.75. A flat contract keeps the
                                // amounts of the group's line.
                                if (lpa.getPreparationAssurance().getContrat().getPourcentage()) {
                                    lignePDF.setMontantProprietaire(new BigDecimalCompta(totalLigne.multiply(myLocataireContratDAO.getTaux(lignePDF.getLocataire(), lpa.getPreparationAssurance().getContrat())).divide(new BigDecimalCompta(100.0), 6, RoundingMode.UP)));
                                    lignePDF.setMontantAssureur(new BigDecimalCompta(totalLigne.multiply(lpa.getPreparationAssurance().getContrat().getMontant()).divide(new BigDecimalCompta(100.0), 6, RoundingMode.UP)));
                                }
                                listePDF.add(lignePDF);
                                totalAss = totalAss.add(lignePDF.getMontantAssureur());
                            }
                            // A new row starts with the first line's owner, lot, dates and
                            // amounts; on a flat contract these amounts remain the row's final
                            // ones.
                            lignePDF = new LignePreparationAssurancePDF();
                            locataireTemp = lpa.getLocataire();
                            lignePDF.setLocataire(lpa.getLocataire());
                            lignePDF.setProprietaire(lpa.getProprietaire());
                            lignePDF.setPourcentage(lpa.getPreparationAssurance().getContrat().getPourcentage());
                            lignePDF.setMontantContrat(lpa.getPreparationAssurance().getContrat().getMontant());
                            lignePDF.setLigneAppel(lpa.getLigneAppel());
                            lignePDF.setDateEntree(lpa.getDateEntree());
                            lignePDF.setDateSortie(lpa.getDateSortie());
                            lignePDF.setLot(lpa.getLot());
                            lignePDF.setMontantProprietaire(lpa.getMontantProprietaire());
                            lignePDF.setMontantAssureur(lpa.getMontantAssureur());
                        }
                        // Each line's call amount is added to one bucket according to its rubrique
                        // number: rent, charges (kept or passed on), or anything else. Adding
                        // works only if a fresh row's bucket getters return a non-null starting
                        // value.
                        if (lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueLoyer.getNumProp()) {
                            lignePDF.setMontantLoyer(lignePDF.getMontantLoyer().add(lpa.getLigneAppel().getMontantProp()));
                        } else if (lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueChargesConservees.getNumProp() || lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueChargesReversees.getNumProp()) {
                            lignePDF.setMontantCharges(lignePDF.getMontantCharges().add(lpa.getLigneAppel().getMontantProp()));
                        } else {
                            lignePDF.setMontantAutres(lignePDF.getMontantAutres().add(lpa.getLigneAppel().getMontantProp()));
                        }
                    }
                    // The last group is closed after the loop with the same formulas, but it reads
                    // the percentage flag and contract from the parent's preparation rather than
                    // from the line.
                    if(lignePDF!=null){
                        BigDecimalCompta totalLigne = lignePDF.getMontantAutres().add(lignePDF.getMontantCharges().add(lignePDF.getMontantLoyer()));
                        total = total.add(totalLigne);
                        if (myPreparationAssuranceController.myPreparationAssurance.getContrat().getPourcentage()) {
                            lignePDF.setMontantProprietaire(new BigDecimalCompta(totalLigne.multiply(myLocataireContratDAO.getTaux(lignePDF.getLocataire(), myPreparationAssuranceController.myPreparationAssurance.getContrat())).divide(new BigDecimalCompta(100.0), 6, RoundingMode.UP)));
                            lignePDF.setMontantAssureur(new BigDecimalCompta(totalLigne.multiply(myPreparationAssuranceController.myPreparationAssurance.getContrat().getMontant()).divide(new BigDecimalCompta(100.0), 6, RoundingMode.UP)));
                        }
                        listePDF.add(lignePDF);
                        totalAss=totalAss.add(lignePDF.getMontantAssureur());
                    }
                    // Report parameters are the company, agency, preparation, the row count as
                    // nbLots, the called amount total and the insurer total.
                    HashMap h = new HashMap();
                    h.put("Societe", SocieteController.getMySociete());
                    h.put("Agence", SocieteController.getMyAgence());
                    h.put("PreparationAssurance", myPreparationAssuranceController.myPreparationAssurance);
                    h.put("nbLots", listePDF.size());
                    h.put("Total", total);
                    h.put("TotalAss", totalAss);
                    String name = "RecapitulatifAssurance";
                    String dir = DirDocGeneraux.Assureurs.name();
                    // The window change goes through Platform.runLater because JavaFX stages must
                    // be touched on the FX thread, and the task body may run elsewhere.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            myPreparationAssuranceController.stagePreparation.toFront();
                        }
                    });
                    // The message returned by makePDF becomes the task's last message.
                    updateMessage(ExportPDF.makePDF(name, name, dir, listePDF, h));
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(task);
    }

    /**
     * Builds the same recap with the same tenant grouping as print, but directly on the calling
     * thread, without a Task, and never recomputes insurer amounts for stored lines.
     */
    @FXML
    public void printOld(ActionEvent actionEvent) {
        List<LignePreparationAssurance> listeLignePrepa = null;
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalAss = new BigDecimalCompta(BigDecimal.ZERO);
        //On liste les lignes associes au prelevement existant
        BigDecimalCompta cent = new BigDecimalCompta(100.0);
        if (old) {
            listeLignePrepa = DAOFactory.getPreparationAssuranceDAO().getLignePreparationAssuranceLocataireExistantes(myPreparationAssuranceController.myPreparationAssurance, myPreparationAssuranceController.myPreparationAssurance.getListeRubriques());
        } else {
            listeLignePrepa = DAOFactory.getPreparationAssuranceDAO().genererLignePreparationAssuranceLocataire(myPreparationAssuranceController.myPreparationAssurance, myPreparationAssuranceController.listeNewRubrique);
        }
        List<LignePreparationAssurancePDF> listePDF = new ArrayList<>();
        Locataire locataireTemp = null;
        LignePreparationAssurancePDF lignePDF = null;
        BigDecimalCompta tauxContrat = new BigDecimalCompta(myPreparationAssuranceController.myPreparationAssurance.getContrat().getMontant());
        Rubrique rubriqueLoyer = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.LOYER);
        Rubrique rubriqueChargesConservees = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.CHARGESCONSERVEES);
        Rubrique rubriqueChargesReversees = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.CHARGESREVERSEES);
        for (LignePreparationAssurance lpa : listeLignePrepa) {
            if(locataireTemp==null || locataireTemp.getNum()!=lpa.getLocataire().getNum()){
                if(locataireTemp!=null){
                    // When a group closes, the owner amount summed at each line is replaced by the
                    // group total times the contract amount over 100, rounded half up to 6
                    // decimals: 1000 at 2.5 gives 25.000000. That value, not the insurer amount,
                    // is what totalAss collects.
                    BigDecimalCompta tempTotal = lignePDF.getMontantAutres();
                    tempTotal = tempTotal.add(lignePDF.getMontantCharges());
                    tempTotal = tempTotal.add(lignePDF.getMontantLoyer());
                    lignePDF.setMontantProprietaire(tempTotal.multiply(tauxContrat).divide(cent, 6, RoundingMode.HALF_UP));
                    listePDF.add(lignePDF);
                    total=total.add(lignePDF.getMontantAutres().add(lignePDF.getMontantCharges().add(lignePDF.getMontantLoyer())));
                    totalAss = totalAss.add(lignePDF.getMontantProprietaire());
                }
                lignePDF = new LignePreparationAssurancePDF();
                locataireTemp = lpa.getLocataire();
                lignePDF.setLocataire(lpa.getLocataire());
                lignePDF.setProprietaire(lpa.getProprietaire());
                lignePDF.setPourcentage(lpa.getPreparationAssurance().getContrat().getPourcentage());
                lignePDF.setMontantContrat(lpa.getPreparationAssurance().getContrat().getMontant());
                lignePDF.setLigneAppel(lpa.getLigneAppel());
                lignePDF.setDateEntree(lpa.getDateEntree());
                lignePDF.setDateSortie(lpa.getDateSortie());
                lignePDF.setLot(lpa.getLot());
            }
            // Owner amounts are summed per row here, but closing the group overwrites the sum, so
            // only the formula result reaches the PDF.
            lignePDF.setMontantProprietaire(lignePDF.getMontantProprietaire().add(lpa.getMontantProprietaire()));
            if (lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueLoyer.getNumProp()) {
                lignePDF.setMontantLoyer(lignePDF.getMontantLoyer().add(lpa.getLigneAppel().getMontantProp()));
            } else if (lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueChargesConservees.getNumProp() || lpa.getLigneAppel().getRubriqueProp().getNumProp()==rubriqueChargesReversees.getNumProp()) {
                lignePDF.setMontantCharges(lignePDF.getMontantCharges().add(lpa.getLigneAppel().getMontantProp()));
            } else {
                lignePDF.setMontantAutres(lignePDF.getMontantAutres().add(lpa.getLigneAppel().getMontantProp()));
            }
        }
        // With no lines there are no rows, so the method returns before any PDF is made.
        if (lignePDF == null) {
            return;
        }
        // The last row is closed with the same formula used inside the loop.
        BigDecimalCompta tempTotal = lignePDF.getMontantAutres();
        tempTotal = tempTotal.add(lignePDF.getMontantCharges());
        tempTotal = tempTotal.add(lignePDF.getMontantLoyer());
        lignePDF.setMontantProprietaire(tempTotal.multiply(tauxContrat).divide(cent, 6, RoundingMode.HALF_UP));
        listePDF.add(lignePDF);
        total=total.add(lignePDF.getMontantAutres().add(lignePDF.getMontantCharges().add(lignePDF.getMontantLoyer())));
        totalAss = totalAss.add(lignePDF.getMontantProprietaire());
        HashMap h = new HashMap();
        h.put("Societe", SocieteController.getMySociete());
        h.put("Agence", SocieteController.getMyAgence());
        h.put("PreparationAssurance", myPreparationAssuranceController.myPreparationAssurance);
        h.put("nbLots", listePDF.size());
        h.put("Total", total);
        h.put("TotalAss", totalAss);
        String name = "RecapitulatifAssurance";
        String dir = DirDocGeneraux.Assureurs.name();
        // No wait task and no window change surround this build; the returned message goes
        // straight to Tache.executePDF.
        String msg = ExportPDF.makePDF(name, name, dir, listePDF, h);
        Tache.executePDF(msg);
    }

}
