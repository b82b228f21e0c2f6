/*
 * Records an expense that a tenant must repay, from a JavaFX form. Picking a rubric or a tenant
 * sets the debit account (myPlanComptable) and the selected tenant (locSelect), which valider
 * later reads. On a positive amount, genererAppel saves a rent call with one line and has
 * AppelLoyerComptaController post the call's entries. It then saves a "DPL" entry with a balanced
 * debit/credit pair and writes a history line. The journal and payment-type combos stay empty
 * until rafraichirListes supplies their lists.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AppelLoyerComptaController;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.CreationRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 *
 * @contenu Controleur de l'onglet Dépense à récupérer
 */
public class DepensesLocataireController extends FicheController {

    /**
     * gpDepensesLocataire is added to the inherited listGp and, with gpFiche, handed to the resize
     * logic in dynamicController.
     */
    @FXML
    private GridPane gpFiche, gpDepensesLocataire;
    @FXML
    private ComboBox<Journal> cbxJournalDepensesLocataire;
    @FXML
    private DatePickerSmart dpsDateDepensesLocataire, dpsDateDebutAppelDepensesLocataire, dpsDateFinAppelDepensesLocataire, dpsDateSaisieDepensesLocataire;
    @FXML
    private ComboBox<MyIdentifiant> cbxLocataireDepensesLocataire;
    @FXML
    private ComboBox<Rubrique> cbxRubriqueDepensesLocataire;
    @FXML
    private ComboBox<Rubrique> cbxRubriqueRedditionDepensesLocataire;
    @FXML
    private TextFieldLimited tfLibelleDepensesLocataire, tfCompteAssocieDepensesLocataire;
    @FXML
    private ComboBox<TypePaiement> cbxTypeDePaiementDepensesLocataire;
    @FXML
    private Label lblChequeDepensesLocataire, lblRubriqueRedditionDepensesLocataire;
    @FXML
    private TextFieldLimited tfChequeDepensesLocataire;
    @FXML
    private TextField tfMontantDepensesLocataire;
    @FXML
    private Label lblErrorPrincipal;
    @FXML
    private Button btnAnnuler, btnValider;

    /**
     * Nested FXML controller for creating rubrics; initialize gives it a back-reference to this
     * controller through setDepensesLocataireController.
     */
    @FXML
    private CreationRubriqueController creationRubriqueController;

    //Autre controller
    private DepensesLocataireValidatorController depensesLocataireVC;
    /**
     * Built in initialize and used only by genererAppel to post the accounting entries of the
     * generated call.
     */
    private AppelLoyerComptaController appelLoyerComptaC;

    //DAO
    private DAO<Locataire> myLocataireDao;
    private DAO<PlanComptable> myPlanComptableDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DAO<Ecriture> myEcritureDao;
    private DAO<Habiter> myHabiterDao;
    private DAO<Appel> myAppelDao;
    private DAO<LigneAppel> myLigneAppelDao;
    private DAO<LigneEcriture> myLigneEcritureDao;
    private DAO<TypePaiement> myTypePaiementDao;

    //Espace historique
    private LigneHistorique myLigneHistorique;
    /**
     * Table label stamped on every history line created by historiqueUtilisateur.
     */
    private final String tablePrincipaleAffectee = "Dépense sur locataire";

    //Listes affichées dans les ComboBox
    private List<TypePaiement> listeTypesPaiement;
    /**
     * Both lists start empty in initialize and are replaced wholesale, by reference, in
     * rafraichirListes.
     */
    private List<Journal> listeJournauxBanque;

    //Espace ecritures comptables
    private Ecriture myEcriture;
    /**
     * myPlanComptable is the debit account of the expense entry, recomputed by the rubric and
     * tenant listeners. myEcriture holds the saved entry that each entry line is attached to.
     */
    private PlanComptable myPlanComptable;

    /**
     * Holds the autocomplete listener attached to the tenant combo in majComboBox.
     */
    private AutoCompleteComboBoxListener autoCbxLocataire;
    /**
     * Tenant used by valider and the generation methods; valider does nothing at all while it is
     * null.
     */
    private MyIdentifiant locSelect;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: DAOs exist before the listeners that query them, and listeners are
        // installed before majComboBox selects the first items, so the first rubric selection
        // already computes the associated account.
        super.initialize(url, rb);
        myPlanComptable = new PlanComptable();
        appelLoyerComptaC = new AppelLoyerComptaController();
        myLigneHistorique = new LigneHistorique();
        listeTypesPaiement = new ArrayList<>();
        listeJournauxBanque = new ArrayList<>();
        addGridPanesToClear();
        factoryDAO();
        initialiseDatePickers();
        eventForm();
        majComboBox();
        // Replaces the LigneHistorique built a few lines above with one tied to the history
        // instance and table label.
        historiqueUtilisateur();
        dynamicController();
        validator();
        creationRubriqueController.setDepensesLocataireController(this);
        requestFocus();
    }

    @FXML
    private void addRubrique(ActionEvent event) {
        // A detached Button is the fallback so show always receives a non-null button when the
        // event source is not a button.
        Button boutonSource = new Button();
        if (event.getSource() != null && event.getSource() instanceof Button) {
            boutonSource = (Button) event.getSource();
        }
        creationRubriqueController.show(CreationRubriqueController.TypeControleur.DEPENSESLOCATAIRE, boutonSource);
    }

    @FXML
    private void valider(ActionEvent event) {
        if (this.locSelect != null && locSelect instanceof MyIdentifiant) {
            // Amount and tenant label are captured before annuler resets the form, so the history
            // text below still shows the values the user entered.
            BigDecimalCompta montant = new BigDecimalCompta(tfMontantDepensesLocataire.getText());
            String libelleLocataire = locSelect.toString();
            MyAlert myAlert;
            // compareTo returning 1 means strictly greater than zero; for example "0" gives 0 and
            // "-20" gives -1, and both reach the error alert without saving anything.
            if (montant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                genererAppel();
                myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Dépense enregistrée.", ButtonType.OK);
                myAlert.showAndWait();
                // The form is reset before the history insert; resetting clears the tenant combo
                // but locSelect stays set, because the tenant listener ignores a null selection.
                annuler(null);
                // Historique : enregistrement
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Dépense à récupérer sur un locataire");
                myLigneHistorique.setIdObjetProp("");
                myLigneHistorique.setContenuProp("Dépense de " + montant + "€ récupérée sur le locataire " + libelleLocataire);
                // The instance returned by the DAO is kept, so the next save fills in this same
                // object again.
                myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
            } else {
                myAlert = new MyAlert(Alert.AlertType.ERROR, "Le montant indiqué doit être positif.", ButtonType.OK);
                myAlert.showAndWait();
            }
        }
    }

    @FXML
    private void annuler(ActionEvent event) {
        // Dates are reset and the validator is rebuilt over the cleared controls, so the error
        // label and Valider state match the empty form.
        initialiseDatePickers();
        clearForm();
        validator();
    }

    public void rafraichirListes(List<TypePaiement> listeTypesPaiement, List<Journal> listeJournauxBanque) {
        this.listeTypesPaiement = listeTypesPaiement;
        this.listeJournauxBanque = listeJournauxBanque;
        // Journals and payment types appear in their combos only through this call.
        updateCbxJournaux();
        updateCbxTypePaiement();
    }

    private void clearForm() {
        tfChequeDepensesLocataire.clear();
        tfLibelleDepensesLocataire.clear();
        // Index -1 empties the tenant selection without changing locSelect.
        cbxLocataireDepensesLocataire.getSelectionModel().select(-1);
        tfMontantDepensesLocataire.clear();
        // Selecting the first rubric fires the rubric listener, which recomputes the associated
        // account.
        cbxRubriqueDepensesLocataire.getSelectionModel().selectFirst();
        cbxTypeDePaiementDepensesLocataire.getSelectionModel().selectFirst();
    }

    @Override
    protected void addGridPanesToClear() {
        // listGp is inherited from FicheController; this form registers only its own grid.
        listGp.add(gpDepensesLocataire);
    }

    @Override
    protected void factoryDAO() {
        this.myLocataireDao = DAOFactory.getLocataireDAO();
        this.myPlanComptableDao = DAOFactory.getPlanComptableDAO();
        this.myEcritureDao = DAOFactory.getEcritureDAO();
        this.myHabiterDao = DAOFactory.getHabiterDAO();
        this.myAppelDao = DAOFactory.getAppelDAO();
        this.myLigneAppelDao = DAOFactory.getLigneAppelDAO();
        this.myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
        this.myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
        this.myTypePaiementDao = DAOFactory.getTypePaiementDAO();
    }

    private void genererAppel() {
        Appel myAppel = new Appel();
        LigneAppel myLigneAppel = new LigneAppel();
        // The tenant is reloaded by number, and its Habiter record supplies the lot used for the
        // call and for the copro number of the debit line.
        Locataire myLocataire = myLocataireDao.find(locSelect.getPerNum());
        Habiter myHabiter = myHabiterDao.find(myLocataire.getNum());

        // Création Appel
        myAppel.setDateDebut(dpsDateDebutAppelDepensesLocataire.getValue());
        myAppel.setDateFin(dpsDateFinAppelDepensesLocataire.getValue());
        // The prior-balance date equals the call start date.
        myAppel.setDateSoldeAnterieur(dpsDateDebutAppelDepensesLocataire.getValue());
        myAppel.setLibelle(tfLibelleDepensesLocataire.getText());
        myAppel.setMontant(new BigDecimalCompta(tfMontantDepensesLocataire.getText()));
        myAppel.setLot(myHabiter.getLeLot());
        myAppel.setLocataire(myLocataire);
        // Prior balance of this tenant's code on the general account of the favourite centralizing
        // tenant account, as of the prior-balance date.
        myAppel.setMontantSoldeAnterieur(OperationComptable.getSoldeAnterieur(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), myAppel.getLocataire().getCode(), myAppel.getDateSoldeAnterieur()));
        // Same balance query at the start date, plus the call amount; for example, a balance of
        // 120 and an amount of 50 store 170.
        myAppel.setMontantSoldeApresAppel(OperationComptable.getSoldeAnterieur(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), myAppel.getLocataire().getCode(), myAppel.getDateDebut()).add(myAppel.getMontant()));
        // The saved instance is kept so the call line and the generated entries reference the
        // persisted call.
        myAppel = myAppelDao.create(myAppel);

        // Création LigneAppel
        myLigneAppel.setAppel(myAppel);
        myLigneAppel.setDateDebutProp(dpsDateDebutAppelDepensesLocataire.getValue());
        myLigneAppel.setDateFinProp(dpsDateFinAppelDepensesLocataire.getValue());
        myLigneAppel.setMontantProp(new BigDecimalCompta(tfMontantDepensesLocataire.getText()));
        // The call line takes its rubric from the main rubric combo, never from the reddition
        // combo.
        Rubrique myRubrique = cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedItem();
        myLigneAppel.setRubriqueProp(myRubrique);
        myLigneAppelDao.create(myLigneAppel);

        // Génération des ecritures comptables liées à l'appel
        appelLoyerComptaC.genererEcritureComptableCreation(myAppel);
        appelLoyerComptaC.genererEcritureComptableCreationLigne(myAppel, myLocataire);

        //Génération des écritures comptables liées à la dépense de locataire demandée
        genererEcrituresComptablesDepenseLocataire();
        genererLignesEcritureComptableDepenseLocataire(myHabiter.getLeLot());
    }

    @Override
    protected void majComboBox() {
        // Tenant list comes from the DAO's getListeSansColoc.
        cbxLocataireDepensesLocataire.setItems(FXCollections.observableList(DAOFactory.getLocataireDAO().getListeSansColoc()));

        // Activation de l'autocomplétion du ComboBox, puis sélection par défaut du premier élément
        autoCbxLocataire = new AutoCompleteComboBoxListener<>(cbxLocataireDepensesLocataire);
        cbxLocataireDepensesLocataire.getSelectionModel().selectFirst();
        // locSelect is set directly because the tenant listener skips while the rubric combo is
        // still empty; updateCbxRubrique only runs after this.
        this.locSelect = cbxLocataireDepensesLocataire.getSelectionModel().getSelectedItem();

        updateCbxRubrique();
    }

    private void updateCbxJournaux() {
        cbxJournalDepensesLocataire.getItems().clear();
        cbxJournalDepensesLocataire.setItems(FXCollections.observableArrayList(listeJournauxBanque));
        // Preselects the favourite journal of the default-bank category among the journals
        // supplied.
        cbxJournalDepensesLocataire.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    private void updateCbxRubrique() {
        updateCbxRubriquesAppel();
        updateCbxRubriquesReddition();
    }

    public void updateCbxRubriquesAppel() {
        cbxRubriqueDepensesLocataire.getItems().clear();
        // Only the rubrics returned by getListeRubQuittancePositives can be chosen for the call.
        ObservableList<Rubrique> cbxData = FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubQuittancePositives());
        cbxRubriqueDepensesLocataire.setItems(cbxData);
        cbxRubriqueDepensesLocataire.getSelectionModel().selectFirst();
    }
    
    public void updateCbxRubriquesReddition() {
        cbxRubriqueRedditionDepensesLocataire.getItems().clear();
        // The reddition combo offers only the rubrics from getListeRubRedditionPNegative.
        ObservableList<Rubrique> cbxDataReddition = FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubRedditionPNegative());
        cbxRubriqueRedditionDepensesLocataire.setItems(cbxDataReddition);
        cbxRubriqueRedditionDepensesLocataire.getSelectionModel().selectFirst();
    }

    public void selectRubrique(Rubrique rubrique) {
        // Selecting here fires the rubric listener, so the associated account and the reddition
        // visibility update too.
        cbxRubriqueDepensesLocataire.getSelectionModel().select(rubrique);
    }
    
    public void selectRubriqueReddition(Rubrique rubrique) {
        cbxRubriqueRedditionDepensesLocataire.getSelectionModel().select(rubrique);
    }

    private void updateCbxTypePaiement() {
        cbxTypeDePaiementDepensesLocataire.getItems().clear();
        cbxTypeDePaiementDepensesLocataire.setItems(FXCollections.observableArrayList(listeTypesPaiement));
        cbxTypeDePaiementDepensesLocataire.getSelectionModel().selectFirst();
    }

    private void initialiseDatePickers() {
        dpsDateSaisieDepensesLocataire.setValue(LocalDate.now());
        dpsDateDepensesLocataire.setValue(LocalDate.now());
        // The call period defaults to the whole current month: day 1 up to lengthOfMonth, which
        // gives 28 to 31 and accounts for leap years.
        dpsDateDebutAppelDepensesLocataire.setValue(LocalDate.now().withDayOfMonth(1));
        dpsDateFinAppelDepensesLocataire.setValue(LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()));
    }

    @Override
    protected void dynamicController() {
        DepensesLocataireDynamicController depensesLocataireDC = new DepensesLocataireDynamicController();
        depensesLocataireDC.resizeForm(gpFiche, gpDepensesLocataire, listGp);
    }

    @Override
    protected void validator() {
        // A new validator is built over the same controls on every call, from initialize and from
        // annuler alike.
        depensesLocataireVC = new DepensesLocataireValidatorController(tfLibelleDepensesLocataire, tfChequeDepensesLocataire,
                tfMontantDepensesLocataire, cbxJournalDepensesLocataire, dpsDateDebutAppelDepensesLocataire,
                dpsDateFinAppelDepensesLocataire, cbxLocataireDepensesLocataire, cbxRubriqueDepensesLocataire,
                cbxTypeDePaiementDepensesLocataire, dpsDateDepensesLocataire);

        depensesLocataireVC.createValidatorControls();
        // The error label and the Valider button are handed to the validator.
        depensesLocataireVC.validateControls(lblErrorPrincipal, btnValider);
    }

    @Override
    protected void eventForm() {

        // The cheque label and field show only when the payment type's label is exactly "Chèque";
        // choosing it again also clears any number already typed.
        cbxTypeDePaiementDepensesLocataire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                if (t1 != null && t1 instanceof TypePaiement) {
                    if (((TypePaiement) t1).getLib().equals("Chèque")) {
                        lblChequeDepensesLocataire.setVisible(true);
                        tfChequeDepensesLocataire.setVisible(true);
                        tfChequeDepensesLocataire.clear();
                    } else {
                        lblChequeDepensesLocataire.setVisible(false);
                        tfChequeDepensesLocataire.setVisible(false);
                    }
                }
            }
        });

        // Rubric listener: the debit account depends on the rubric type and, for P+ or P-, also on
        // the selected tenant; it also toggles the reddition rubric combo.
        cbxRubriqueDepensesLocataire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                if (t1 != null && t1 instanceof Rubrique) {

                    // On définit le compte tiers à afficher
                    if (!((Rubrique) t1).getTypeProp().equals("P+") && !((Rubrique) t1).getTypeProp().equals("P-")) {
                        myPlanComptable = myPlanComptableDao.find(((Rubrique) t1).getCompteGeneral());
                        myPlanComptable.setAffichage(myPlanComptable.getLib() + " (" + myPlanComptable.getNumCompteGeneral() + ")");
                    } else {
                        // Without a selected tenant, myPlanComptable keeps its previous value and
                        // the text field shows that value again.
                        if (cbxLocataireDepensesLocataire.getSelectionModel().getSelectedIndex() != -1) {
                            // For P+ or P-, the account is the auxiliary account of the tenant's
                            // owner, shown with the auxiliary number.
                            Proprietaire proprietaire = DAOFactory.getProprietaireDAO().getProprietaireByLocataire(cbxLocataireDepensesLocataire.getSelectionModel().getSelectedItem().getPerNum());
                            myPlanComptable = DAOFactory.getPlanComptableDAO().find(proprietaire);
                            myPlanComptable.setAffichage("Propriétaire : " + myPlanComptable.getLib() + " (" + myPlanComptable.getNumCompteAuxiliaire() + ")");                            
                        }
                    }
                    tfCompteAssocieDepensesLocataire.setText(myPlanComptable.toString());
                    
                    // On définit le fait d'afficher ou non la rubrique de reddition associée
                    if (((Rubrique) t1).getTypeProp().equals("P+")) {
                        updateCbxRubriquesReddition();
                        lblRubriqueRedditionDepensesLocataire.setVisible(true);
                        cbxRubriqueRedditionDepensesLocataire.setVisible(true);
                    } else {
                        lblRubriqueRedditionDepensesLocataire.setVisible(false);
                        cbxRubriqueRedditionDepensesLocataire.setVisible(false);
                    }
                }
            }
        });

        // Tenant listener: it acts only when a rubric is selected, then updates locSelect and
        // recomputes the owner account for P+ or P- rubrics; other types keep their rubric-based
        // account.
        cbxLocataireDepensesLocataire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                if(cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedIndex() != -1) {
                if (t1 != null && t1 instanceof MyIdentifiant) {
                    locSelect = (MyIdentifiant) t1;
                    if (cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedItem().getTypeProp().equals("P+") || cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedItem().getTypeProp().equals("P-")) {                        
                        Proprietaire proprietaire = DAOFactory.getProprietaireDAO().getProprietaireByLocataire(((MyIdentifiant) t1).getPerNum());
                        myPlanComptable = DAOFactory.getPlanComptableDAO().find(proprietaire);
                        myPlanComptable.setAffichage("Propriétaire : " + myPlanComptable.getLib() + " (" + myPlanComptable.getNumCompteAuxiliaire() + ")");
                        tfCompteAssocieDepensesLocataire.setText(myPlanComptable.toString());
                    }                    
                }
                }
            }
        });
    }

    private void genererEcrituresComptablesDepenseLocataire() {
        myEcriture = new Ecriture();
        // Expense entries are tagged with the action "DPL", with an empty lettrage.
        myEcriture.setAction("DPL");
        myEcriture.setDateEcriture(dpsDateDepensesLocataire.getValue());
        myEcriture.setDateSaisie(dpsDateSaisieDepensesLocataire.getValue());
        myEcriture.setLeJournal(cbxJournalDepensesLocataire.getValue());
        myEcriture.setLettrage("");
        myEcriture.setLib(tfLibelleDepensesLocataire.getText());
        // The persisted entry is kept so each following line attaches to it.
        myEcriture = myEcritureDao.create(myEcriture);
    }

    private void genererLignesEcritureComptableDepenseLocataire(Lot myLot) {
        String libelleLigne;
        // Line label suffix: for example "Plomberie" with cheque 1234 gives "Plomberie - Chèque
        // n°1234"; any other payment type gets " - Virement".
        if (cbxTypeDePaiementDepensesLocataire.getSelectionModel().getSelectedItem().getLib().equals("Chèque")) {
            libelleLigne = tfLibelleDepensesLocataire.getText() + " - Chèque n°" + tfChequeDepensesLocataire.getText();
        } else {
            libelleLigne =tfLibelleDepensesLocataire.getText() + " - Virement";
        }
        // The credit side is the counterpart account of the chosen journal; the debit side is the
        // account computed by the listeners.
        PlanComptable planComptableCredit = cbxJournalDepensesLocataire.getValue().getCompteDeContrepartie();
        PlanComptable planComptableDebit = myPlanComptable;
        BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta montantDebit = new BigDecimalCompta(tfMontantDepensesLocataire.getText());
        
        // genererLigneEcriture takes credit before debit, so this call debits the amount (credit
        // 0) with the lot's copro number, and the next credits it with no copro; an amount of 50
        // gives debit 50 and credit 50, a balanced entry.
        genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableDebit, myLot.getNumeroCopro());
        genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableCredit, null);
    }

    private void genererLigneEcriture(String libelle, BigDecimalCompta montantCredit, BigDecimalCompta montantDebit, PlanComptable planComptable, String numCopro) {
        LigneEcritureDetaillee ligneEcriture = new LigneEcritureDetaillee();
        ligneEcriture.setLecriture(myEcriture);

        List<Rubrique> listRubrique = new ArrayList<>();
        // Only a G+ rubric is attached directly; for any other type, the reddition combo's current
        // selection is attached, even while that combo is hidden.
        if (cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedItem().getTypeProp().equals("G+")) {
            listRubrique.add(cbxRubriqueDepensesLocataire.getSelectionModel().getSelectedItem());
        } else {
            listRubrique.add(cbxRubriqueRedditionDepensesLocataire.getSelectionModel().getSelectedItem());
        }
        ligneEcriture.setLesRubriques(listRubrique);

        Locataire locataire = new Locataire();
        locataire.setCode("");
        // The tenant is reloaded by number for each line.
        Locataire myLocataire = myLocataireDao.find(locSelect.getPerNum());
        ligneEcriture.setLeLocataire(myLocataire);
        ligneEcriture.setLettrage("");
        ligneEcriture.setLePlanComptable(planComptable);
        ligneEcriture.setLib(libelle);
        ligneEcriture.setMontantCredit(montantCredit);
        ligneEcriture.setMontantDebit(montantDebit);
        ligneEcriture.setNumCopro(numCopro);
        DAOFactory.getLigneEcritureDAO().create(ligneEcriture);
    }

    @Override
    protected void historiqueUtilisateur() {
        // A fresh history line, bound to the shared Historique instance and to this form's table
        // label; valider fills in the rest.
        this.myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(this.tablePrincipaleAffectee);
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void requestFocus() {
        // Clicking the amount field selects its whole text, so typing replaces the previous
        // amount.
        tfMontantDepensesLocataire.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                tfMontantDepensesLocataire.selectAll();
            }
        });
    }
}
