/*
 * Drives the form that refunds a security deposit held by the agency to a tenant and books the
 * refund in the accounts. Choosing a tenant loads that tenant's account balance and held deposit.
 * Each edit of the withholding field recomputes the refund as deposit minus withholding and
 * enables or disables the validate button. On validation, an entry is created in the chosen bank
 * journal and four lines are posted against it. The form is then reset and a history line is
 * written. The shared fields locSelect and myEcriture carry the selected tenant and the created
 * entry between these steps.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;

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
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class RemboursementDepotGarantieController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpRemboursementDG;
    @FXML
    private Label lblLocataireDG;
    @FXML
    private ComboBox<Locataire> cbxLocataireDG;
    @FXML
    private Label lblMontantDG;
    @FXML
    private TextFieldLimited tfMontantDG;
    @FXML
    private TextFieldLimited tfMontantRemboursement;
    @FXML
    private Label lblSoldeLoc;
    @FXML
    private TextFieldLimited tfSoldeLoc;
    @FXML
    private Label lblJournalDG;
    @FXML
    private ComboBox<Journal> cbxJournalDG;
    @FXML
    private Label lblDateSaisieRemboursementDG;
    @FXML
    private DatePickerSmart dpsDateSaisieRemboursementDG;
    @FXML
    private Label lblDateRemboursementDG;
    @FXML
    private DatePickerSmart dpsDateRemboursementDG;
    @FXML
    private Label lblMontantRetenue;
    @FXML
    private TextFieldLimited tfMontantRetenue;
    @FXML
    private Label lblPaiementDG;
    @FXML
    private ComboBox<String> cbxPaiementDG;
    @FXML
    private Label lblTransfertBancaireRemboursementDG;
    @FXML
    private Button btnTransfertBancaireRemboursementDG;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private Label lblNumChequeDG;
    @FXML
    private TextFieldLimited tfNumChequeDG;
    @FXML
    private Label lblErrorPrincipal;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;

    /**
     * Rebuilt on every validator() call, so each reset of the form gets a fresh set of rules.
     */
    private RemboursementDepotGarantieValidatorController remboursementDepotGarantieVC;

    /**
     * Bank journals supplied through rafraichirListes; clearForm rebuilds the journal combo from
     * this stored list.
     */
    private List<Journal> listeJournauxBanque;
    /**
     * The entry created by the last validation, or null when its creation failed;
     * genererLigneEcriture attaches each line to it, and valider reads it to decide whether to go
     * on.
     */
    private Ecriture myEcriture;
    /**
     * Account of the selected tenant, looked up when a tenant is chosen and used to read its
     * balance.
     */
    private PlanComptable planComptableLocataire;
    private DAO<Locataire> myLocataireDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DAO<Ecriture> myEcritureDao;
    private DAO<Journal> myJournalDao;
    /**
     * One history line prepared at start-up and reused by every validation, each time replaced by
     * what the insert returns.
     */
    private LigneHistorique myLigneHistorique;
    /**
     * Stored as the table property of every history line this form writes.
     */
    private final String tablePrincipaleAffectee = "Remboursement d'un DG détenu par l'agence";

    private AutoCompleteComboBoxListener autocbxLocataire;

    /**
     * Tenant currently chosen in the combo, set only by its selection listener; the line labels,
     * entry lines and history all read it.
     */
    private Locataire locSelect;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // listGp must be filled before dynamicController resizes the grids it holds.
        addGridPanesToClear();
        factoryDAO();
        // Listeners are attached before the combos are filled, so the selectFirst calls in
        // majComboBox fire them and load the first tenant's balance and deposit and the cheque
        // field's visibility.
        eventForm();
        initialiseDatePickers();
        initialiseTextFields();
        majComboBox();
        historiqueUtilisateur();
        dynamicController();
        validator();
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpRemboursementDG);
    }

    /**
     * Stores the bank journals and rebuilds the journal combo, preselecting the favourite journal
     * of the default bank category.
     */
    public void rafraichirListes(List<TypePaiement> listeTypesPaiement, List<Journal> listeJournauxBanque) {
        this.listeJournauxBanque = listeJournauxBanque;
        majCboxJournaux();
    }

    private void majCboxJournaux() {
        cbxJournalDG.getItems().clear();
        cbxJournalDG.setItems(FXCollections.observableArrayList(listeJournauxBanque));
        cbxJournalDG.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    @Override
    protected void dynamicController() {
        RemboursementDepotGarantieDynamicController remboursementDepotGarantieDC = new RemboursementDepotGarantieDynamicController();
        remboursementDepotGarantieDC.resizeForm(gpFiche, gpRemboursementDG, listGp);
    }

    private void initialiseDatePickers() {
        dpsDateRemboursementDG.setValue(LocalDate.now());
        dpsDateSaisieRemboursementDG.setValue(LocalDate.now());
    }

    private void initialiseTextFields() {
        tfMontantDG.clear();
        tfMontantRetenue.clear();
        tfNumChequeDG.clear();
        // Balance and refund show 0.00 until a tenant selection fills them.
        tfSoldeLoc.setText("0.00");
        tfMontantRemboursement.setText("0.00");
    }

    @Override
    protected void majComboBox() {
        majCboxLocataire();
        majCboxPaiement();
    }

    private void majCboxPaiement() {
        cbxPaiementDG.getItems().clear();
        // Only these two modes exist, and their exact strings are compared elsewhere to choose the
        // cheque field and the entry labels.
        ArrayList<String> listeTypesPaiement = new ArrayList();
        listeTypesPaiement.add("Chèque");
        listeTypesPaiement.add("Virement");
        ObservableList cbxData = FXCollections.observableArrayList(listeTypesPaiement);
        cbxPaiementDG.setItems(cbxData);
        cbxPaiementDG.getSelectionModel().selectFirst();
    }

    private void majCboxLocataire() {
        cbxLocataireDG.getItems().clear();
        // Lists only tenants that have a deposit held by the agency.
        ObservableList cbxData = FXCollections.observableArrayList(new ArrayList(DAOFactory.getLocataireDAO().getAllHavingDGAgence()));
        // The form is unlocked only when there is at least one tenant, and locked otherwise.
        verrouillerFiche(cbxData.size() == 0);
        cbxLocataireDG.setItems(cbxData);
        autocbxLocataire = new AutoCompleteComboBoxListener<>(cbxLocataireDG);
        cbxLocataireDG.getSelectionModel().selectFirst();
    }

    @Override
    protected void factoryDAO() {
        myEcritureDao = DAOFactory.getEcritureDAO();
        myJournalDao = DAOFactory.getJournalDAO();
        myLocataireDao = DAOFactory.getLocataireDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    /**
     * Disables or enables the editable controls and both buttons together; the entry date picker
     * and the amount fields other than the withholding are left as they are.
     */
    private void verrouillerFiche(boolean verrouiller) {
        cbxLocataireDG.setDisable(verrouiller);
        cbxJournalDG.setDisable(verrouiller);
        cbxPaiementDG.setDisable(verrouiller);
        dpsDateRemboursementDG.setDisable(verrouiller);
        tfNumChequeDG.setDisable(verrouiller);
        tfMontantRetenue.setDisable(verrouiller);
        btnTransfertBancaireRemboursementDG.setDisable(verrouiller);
        btnAnnuler.setDisable(verrouiller);
        btnValider.setDisable(verrouiller);
    }

    @Override
    protected void eventForm() {
        //choix et détails du locataire
        cbxLocataireDG.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue,
                    Object newValue) {
                // The listener is raw, so the new value arrives as Object and only a Locataire is
                // handled; a null from clearing the items is ignored.
                if (newValue != null) {
                    if (newValue instanceof Locataire) {
                        locSelect = (Locataire) newValue;
                        planComptableLocataire = DAOFactory.getPlanComptableDAO().find(locSelect);
                        // Balance of the tenant's account as of today, shown read-only.
                        BigDecimalCompta soldeCompte = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptableLocataire.getNumPlanComptable(), LocalDate.now());
                        tfSoldeLoc.setText(soldeCompte.toString());
                        //initialisation montant dg
                        if (locSelect.getDepotGarantieAge().compareTo(BigDecimal.ZERO) == 1) {
                            // Reached only when compareTo returns 1, i.e. for a positive deposit;
                            // a zero deposit leaves the field with its previous text.
                            tfMontantDG.setText(locSelect.getDepotGarantieAge().toString());
                        }
                        // clear fires no change when the field is already empty, so the refund is
                        // recomputed explicitly to match the new deposit.
                        tfMontantRetenue.clear();
                        calculerTotalRemboursement(tfMontantRetenue.getText());
                    }
                }
            }
        });

        //affichage du champ de saisie du numero de chèque selon le type de paiement
        cbxPaiementDG.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    // Any other value, here only Virement, hides the cheque field; this listener
                    // does not show the transfer label and button again.
                    if (newValue.equals("Chèque")) {
                        lblNumChequeDG.setVisible(true);
                        tfNumChequeDG.setVisible(true);
                        lblTransfertBancaireRemboursementDG.setVisible(false);
                        btnTransfertBancaireRemboursementDG.setVisible(false);
                    } else {
                        lblNumChequeDG.setVisible(false);
                        tfNumChequeDG.setVisible(false);
                    }
                }
            }
        });

        //liaison du montant de retenue
        tfMontantRetenue.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Each keystroke recomputes the refund, so the validate button follows the current
                // text.
                if (newValue != null) {
                    calculerTotalRemboursement(newValue);
                }
            }
        });
    }

    /**
     * Sets the refund field and the validate button from the withholding text. Empty text means no
     * withholding, so the refund equals the deposit. A parsable value of zero or more is
     * subtracted from the deposit: deposit 800.00 and withholding 150 give 650.00. A withholding
     * of 900 gives -100.00, which is still shown but blocks validation. Any other text blocks
     * validation and shows the full deposit.
     */
    private void calculerTotalRemboursement(String montantRetenu) {
        // Accepts decimal, exponent and hexadecimal float spellings with an optional sign, an
        // optional f/d suffix and surrounding spaces or control characters; estRetenueValide then
        // narrows this to what BigDecimal parses.
        final String pattern = "[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*";
        if (montantRetenu.equals("")) {
            btnValider.setDisable(false);
            lblErrorPrincipal.setText("");
            tfMontantRemboursement.setText(tfMontantDG.getText());
        } else if (montantRetenu.matches(pattern) && estRetenueValide(montantRetenu)) {
            //si on change alors on change aussi le montant du remboursement
            BigDecimalCompta montantRemboursement = new BigDecimalCompta(tfMontantDG.getText()).subtract(new BigDecimalCompta(tfMontantRetenue.getText()));
            // The subtraction above reads the field rather than the argument; both are equal when
            // called from the text listener.
            if (montantRemboursement.compareTo(BigDecimal.ZERO) == -1) {
                btnValider.setDisable(true);
                lblErrorPrincipal.setText("Vous ne pouvez pas retenir plus que le montant détenu.");
            } else {
                btnValider.setDisable(false);
                lblErrorPrincipal.setText("");
            }
            tfMontantRemboursement.setText(montantRemboursement.toString());
        } else {
            btnValider.setDisable(true);
            lblErrorPrincipal.setText("Veuillez entrer un montant de retenue valide.");
            tfMontantRemboursement.setText(tfMontantDG.getText());
        }
    }

    /**
     * True only for text BigDecimal parses with a sign of zero or more: "0" and "12.5" pass, "-3"
     * fails, and hex forms, f/d suffixes or padding accepted by the pattern throw here and give
     * false.
     */
    private static boolean estRetenueValide(String montant) {
        try {
            return new BigDecimal(montant).signum() >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    @Override
    protected void historiqueUtilisateur() {
        // Created once with the session's history and the table name; valider fills the remaining
        // properties before each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void validator() {
        // The rules cover only the cheque number field.
        remboursementDepotGarantieVC = new RemboursementDepotGarantieValidatorController(tfNumChequeDG);
        remboursementDepotGarantieVC.createValidatorControls();
        remboursementDepotGarantieVC.validateControls(lblErrorPrincipal, btnValider);
    }

    private void clearForm() {
        // majComboBox reloads the tenants, so the selection, and with it locSelect, moves to the
        // first tenant; the journal combo is rebuilt from the stored bank list.
        initialiseDatePickers();
        initialiseTextFields();
        majComboBox();
        majCboxJournaux();
    }

    private void genererRemboursement(BigDecimalCompta montant) {
        // The journal chosen in the combo receives the entry; genererLignesEcritureRemboursement
        // reads the same combo again for the bank counterpart account.
        Journal journal = cbxJournalDG.getSelectionModel().getSelectedItem();

        genererEcritureRemboursement(montant, journal);
    }

    private void genererEcritureRemboursement(BigDecimalCompta montant, Journal journal) {
        try {
            myEcriture = new Ecriture();
            // RDG is stored as the entry's action code.
            myEcriture.setAction("RDG");
            myEcriture.setDateEcriture(dpsDateRemboursementDG.getValue());
            myEcriture.setDateSaisie(dpsDateSaisieRemboursementDG.getValue());
            myEcriture.setLeJournal(journal);
            myEcriture.setLettrage("");
            String libelleEcriture;
            if (cbxPaiementDG.getSelectionModel().getSelectedItem().equals("Chèque")) {
                libelleEcriture = "Remboursement DG loc. " + locSelect + " - Chèque n°" + tfNumChequeDG.getText();
            } else {
                libelleEcriture = "Remboursement DG loc. " + locSelect + " - Virement bancaire";
            }
            myEcriture.setLib(libelleEcriture);
            // The entry returned by create is kept, and every line is attached to it.
            myEcriture = myEcritureDao.create(myEcriture);

        } catch (Exception ex) {
            // Null marks the failure for valider, which then stops before the alert, reset and
            // history.
            myEcriture = null;
            ExceptionManager.showException(ex);
            return;
        }

        // The lines are generated only when creating the entry succeeded.
        genererLignesEcritureRemboursement(montant);
    }

    //création des lignes d'écriture du remboursement
    private void genererLignesEcritureRemboursement(BigDecimalCompta montant) {
        String libelleLigne;
        if (cbxPaiementDG.getSelectionModel().getSelectedItem().equals("Chèque")) {
            libelleLigne = "Remboursement DG loc. " + locSelect + " - Chèque n°" + tfNumChequeDG.getText();
        } else {
            libelleLigne = "Remboursement DG loc. " + locSelect + " - Virement bancaire";
        }
        //dépôts de garantie conservés
        PlanComptable planComptableDebit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
        // The bank side uses the selected journal's counterpart account; the tenant account below
        // is found from the general account number of the favourite tenant-centralising account
        // and the tenant's code.
        PlanComptable planComptableCredit = cbxJournalDG.getValue().getCompteDeContrepartie();
        //compte du locataire
        PlanComptable planComptableLoc = DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), locSelect.getCode());
        // genererLigneEcriture takes credit before debit, so the argument order below decides each
        // side. With a refund of 640.00, the held-deposit account is debited 640.00 and the bank
        // account is credited 640.00. The tenant account is then credited and debited 640.00 each,
        // which leaves its balance unchanged and the entry balanced at 1280.00 on each side.
        BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta montantDebit = montant;
        //**** ECRITURES AUTOMATIQUES *****
        //écriture débit DG conservés
        genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableDebit);
        //écriture crédit banque
        genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableCredit);
        //écriture crédit compte locataire
        genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableLoc);
        //écriture débit compte locataire
        genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableLoc);
    }

    /**
     * Builds one unlettered line on myEcriture for locSelect and persists it at once, so each line
     * is saved separately as it is created.
     */
    private void genererLigneEcriture(String libelle, BigDecimalCompta montantCredit, BigDecimalCompta montantDebit, PlanComptable planComptable) {
        LigneEcritureDetaillee ligneEcriture = new LigneEcritureDetaillee();
        ligneEcriture.setLecriture(myEcriture);
        ligneEcriture.setLeLocataire(locSelect);
        ligneEcriture.setLettrage("");
        ligneEcriture.setLePlanComptable(planComptable);
        ligneEcriture.setLib(libelle);
        ligneEcriture.setMontantCredit(montantCredit);
        ligneEcriture.setMontantDebit(montantDebit);
        DAOFactory.getLigneEcritureDAO().create(ligneEcriture);
    }

    @FXML
    private void transfertBancaire(ActionEvent event) {
        //TRANSFERT BANCAIRE
    }

    @FXML
    private void annuler(ActionEvent event) {
        clearForm();
        validator();
    }

    @FXML
    private void valider(ActionEvent event) {
        // The refund comes from the computed field, so it already reflects the deposit minus any
        // withholding.
        String montantStr = tfMontantRemboursement.getText();
        BigDecimalCompta montant = new BigDecimalCompta(montantStr);
        genererRemboursement(montant);
        // A failed entry creation has already shown its error, so nothing else happens.
        if (myEcriture == null) {
            return;
        }
        //la réinitialisation du formulaire change le locataire sélectionné
        Locataire locataireRembourse = locSelect;
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Remboursement du dépôt de garantie effectué.", ButtonType.OK);
        myAlert.showAndWait();
        // Resets the form and rebuilds the validation rules, just as the cancel button does.
        annuler(null);

        //historique
        myLigneHistorique.setDateNow();
        // The history is written only after the alert is closed and the form reset, using the
        // tenant saved before the reset.
        myLigneHistorique.setActionProp("Remboursement DG");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Remboursement DG de " + montant + " € au locataire " + locataireRembourse.getCode() + " - " + locataireRembourse.getNom() + " " + locataireRembourse.getPrenom());
        // The returned line replaces the shared one, which the next validation fills and inserts
        // again.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }
    
    /**
     * Proposes a withholding of 20% of the deposit: 800.00 gives 160.00, which the text listener
     * turns into a refund of 640.00. Nothing happens when the deposit field is empty.
     */
    @FXML
    private void calculTotal(){
        if (!tfMontantDG.getText().isEmpty()){
            //montant retenue à 20% par défaut
            tfMontantRetenue.clear();
            // Clearing first makes this setText a change even when the proposed amount is already
            // shown, so the refund is always recomputed.
            tfMontantRetenue.setText(new BigDecimalCompta(tfMontantDG.getText()).multiply(new BigDecimalCompta(0.2)).toString());
        }
    }
}
