/*
 * Drives a form that refunds a tenant's overpaid balance and writes the matching accounting
 * entries. Tenants with an overpaid balance are loaded into a combo box, and selecting one shows
 * that balance in a read-back amount field. The bank journals reach the form through
 * rafraichirListes. On validation, the refund must not exceed the shown balance; two balanced
 * entries of two lines each are then created through the DAO factory. The form is then reset and
 * one history line is recorded.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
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

/**
 * FXML Controller class
 *
 */
public class RemboursementTropPercuController extends FicheController {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    //<editor-fold defaultstate="collapsed" desc="FXML">
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpRemboursementTP;
    @FXML
    private Label lblLocataireTP;
    @FXML
    private ComboBox<Locataire> cbxLocataireTP;
    @FXML
    private ComboBox<String> cbxPaiementTP;
    @FXML
    private Label lblMontantTP;
    /**
     * Holds the selected tenant's balance followed by " €"; checkMontantRBMontantTP strips that
     * two-character suffix before parsing it.
     */
    @FXML
    private TextFieldLimited tfMontantTP;
    /**
     * Amount actually refunded, typed by the user and compared against tfMontantTP.
     */
    @FXML
    private TextFieldLimited tfMontantRBTP;
    @FXML
    private Label lblJournalTP;
    @FXML
    private ComboBox<Journal> cbxJournalTP;
    @FXML
    private Label lblDateSaisieRemboursementTP;
    /**
     * Input date of the entries, whereas dpsDateRemboursementTP supplies their accounting date;
     * both reset to today.
     */
    @FXML
    private DatePickerSmart dpsDateSaisieRemboursementTP;
    @FXML
    private Label lblDateRemboursementTP;
    @FXML
    private DatePickerSmart dpsDateRemboursementTP;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private Label lblNumChequeTP;
    /**
     * Cheque number, visible only while "Chèque" is the payment type, and appended to the entry
     * label in that case.
     */
    @FXML
    private TextFieldLimited tfNumChequeTP;
    @FXML
    private Label lblErrorPrincipal;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    //</editor-fold>

    private RemboursementTropPercuValidatorController remboursementTropPercuVC;

    // Listes de mes objets dont j'ai besoin
    private List<Journal> listeJournauxBanque;

    /**
     * Ligne historique
     */
    private LigneHistorique myLigneHistorique;
    /**
     * Used both as the table and the action of every history line written by this form.
     */
    private final String tablePrincipaleAffectee = "Remboursement d'un locataire";
    /**
     * Recreated on every reload of the tenant list so it wraps the fresh items.
     */
    private AutoCompleteComboBoxListener<Locataire> autocbxLocataire;

    /**
     * Tenant being refunded; set only by the tenant combo listener, reset to null on each reload,
     * and required non-null by valider.
     */
    private Locataire locSelect;
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Initialize">
    /**
     * Initializes the controller class.
     *
     * @param fxmlFileLocation
     * @param resources
     */
    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        super.initialize(fxmlFileLocation, resources);

        // Must run before dynamicController, which resizes the grid panes collected in listGp.
        addGridPanesToClear();
        factoryDAO();

        //<editor-fold defaultstate="collapsed" desc="Fonctions">
        eventForm();
        initialiseDatePickers();
        initialiseTextFields();
        majComboBox();
        historiqueUtilisateur();
        dynamicController();

        // Runs last so the validation checks the fields after they have been cleared and filled.
        validator();
//</editor-fold>

    }

    /**
     * Sole way the bank journals reach this form; the journal combo stays unfilled until this is
     * called. The payment-type list passed in is not used here.
     */
    public void rafraichirListes(List<TypePaiement> listeTypesPaiement, List<Journal> listeJournauxBanque) {
        this.listeJournauxBanque = listeJournauxBanque;

        majCboxJournaux();
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Methodes creees">
    /**
     * Methode permettant de mettre a jour la combo box de l'onglet journaux.
     */
    private void majCboxJournaux() {
        cbxJournalTP.getItems().clear();
        cbxJournalTP.setItems(FXCollections.observableArrayList(listeJournauxBanque));
        // Preselects the favourite default-bank journal among the supplied bank journals.
        cbxJournalTP.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    //<editor-fold defaultstate="collapsed" desc="OVERRIDE">
    @Override
    protected void addGridPanesToClear() {
        // Registers this form's grid so the shared clearing and resizing code handle it.
        listGp.add(gpRemboursementTP);
    }

    /**
     * Methode permettant d'initialiser les champs de textes
     *
     */
    private void initialiseTextFields() {
        tfMontantTP.clear();
        tfMontantRBTP.clear();
        tfNumChequeTP.clear();
    }

    /**
     * Methode permettant d'initialiser les DatePicker
     */
    private void initialiseDatePickers() {
        dpsDateSaisieRemboursementTP.setValue(LocalDate.now());
        dpsDateRemboursementTP.setValue(LocalDate.now());
    }

    @Override
    protected void majComboBox() {
        majCboxLocataire();
        majCboxPaiement();
    }

    /**
     * Methode permettant la mise a jour des combo box des paiements
     */
    private void majCboxPaiement() {
        cbxPaiementTP.getItems().clear();
        ArrayList<String> listeTypesPaiement = new ArrayList<String>();
        listeTypesPaiement.add("Chèque");
        listeTypesPaiement.add("Virement");
        ObservableList cbxData = FXCollections.observableArrayList(listeTypesPaiement);
        cbxPaiementTP.setItems(cbxData);
        // Selects "Chèque", so the cheque number field starts visible.
        cbxPaiementTP.getSelectionModel().selectFirst();
    }

    /**
     * Methode permettant la mise a jour des combo box des locataires
     */
    private void majCboxLocataire() {
        cbxLocataireTP.getItems().clear();
        // Only tenants returned by the overpaid-balance query are offered.
        ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeLocatairesTropPercu());
        if (cbxData.size() > 0) {
            // Controls are unlocked only when at least one tenant is listed; with an empty list
            // their disabled state is left as it was.
            verrouillerFiche(false);
        }
        cbxLocataireTP.setItems(cbxData);
        autocbxLocataire = new AutoCompleteComboBoxListener<Locataire>(cbxLocataireTP);
        // Cleared before selectFirst so a stale tenant never survives a reload; on an empty list
        // nothing gets selected and locSelect stays null, which makes valider do nothing.
        locSelect = null;
        cbxLocataireTP.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        DepensesLocataireDynamicController depensesLocataireDC = new DepensesLocataireDynamicController();
        // Scales the outer grid and this form's grid to the screen size.
        depensesLocataireDC.resizeForm(gpFiche, gpRemboursementTP, listGp);
    }

    @Override
    protected void factoryDAO() {
    }

    //</editor-fold>
    
    /**
     * Methode permettant de verrouiller une fiche
     *
     * @param verrouiller
     */
    private void verrouillerFiche(boolean verrouiller) {
        cbxLocataireTP.setDisable(verrouiller);
        cbxJournalTP.setDisable(verrouiller);
        dpsDateRemboursementTP.setDisable(verrouiller);
        tfNumChequeTP.setDisable(verrouiller);
        btnAnnuler.setDisable(verrouiller);
        btnValider.setDisable(verrouiller);
    }

    @Override
    protected void eventForm() {
        //listener du CBX locataire
        cbxLocataireTP.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                // The raw listener receives plain Objects, so the type check guards the cast; null
                // selections, fired when the items are cleared, leave locSelect and the amount
                // field untouched.
                if (t1 != null && t1 instanceof Locataire) {
                    locSelect = ((Locataire) t1);
                    // Example: a balance of 150.00 displays "150.00 €".
                    tfMontantTP.setText(locSelect.getSoldeCompte().toString() + " €");
                }
            }
        });

        //listener du CBX paiement
        cbxPaiementTP.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                // Null selections, fired while the list is being cleared, leave the visibility as
                // it is.
                if (t1 != null) {
                    if (t1.equals("Chèque")) {
                        lblNumChequeTP.setVisible(true);
                        tfNumChequeTP.setVisible(true);
                    } else {
                        lblNumChequeTP.setVisible(false);
                        tfNumChequeTP.setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Methode permettant de nettoyer le formulaire
     */
    private void clearForm() {
        initialiseDatePickers();
        initialiseTextFields();
        // Reloading the tenants resets locSelect and reselects the first tenant, which refills the
        // balance field.
        majComboBox();
        majCboxJournaux();
    }

    /**
     * Methode permettant de generer les ecritures comptables.
     *
     * @param montant
     */
    private void genererRemboursement(BigDecimalCompta montant) {
        // Any failure while creating the entries is rethrown, so valider stops before its
        // confirmation message.
        try {
            String libelleEcriture;
            // The label depends on the payment type: cheque refunds carry the cheque number,
            // transfers a fixed suffix.
            if (cbxPaiementTP.getSelectionModel().getSelectedItem().equals("Chèque")) {
                libelleEcriture = "Remboursement TP loc. " + locSelect.getCode() + " - " + locSelect.getNom() + " " + locSelect.getPrenom() + " - Chèque n°" + tfNumChequeTP.getText();
            } else {
                libelleEcriture = "Remboursement TP loc. " + locSelect.getCode() + " - " + locSelect.getNom() + " " + locSelect.getPrenom() + " - Virement bancaire";
            }

            // Ecriture sur tropperculocataire et banque
            Ecriture ecrTP = new Ecriture();
            ecrTP.setAction("RTP");
            ecrTP.setDateEcriture(dpsDateRemboursementTP.getValue());
            ecrTP.setDateSaisie(dpsDateSaisieRemboursementTP.getValue());
            // The bank-side entry goes into the journal the user picked.
            ecrTP.setLeJournal(cbxJournalTP.getSelectionModel().getSelectedItem());
            ecrTP.setLettrage("");
            ecrTP.setLib(libelleEcriture);
            // The lines below are attached to the object returned by create.
            ecrTP = DAOFactory.getEcritureDAO().create(ecrTP);

            // Ecriture sur quittances et quittances a recouvrer
            Ecriture ecrQui = new Ecriture();
            ecrQui.setAction("RTP");
            ecrQui.setDateEcriture(dpsDateRemboursementTP.getValue());
            ecrQui.setDateSaisie(dpsDateSaisieRemboursementTP.getValue());
            // The receivable-side entry always goes into the favourite receipts journal, whatever
            // bank journal was chosen.
            ecrQui.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES));
            ecrQui.setLettrage("");
            ecrQui.setLib(libelleEcriture);
            ecrQui = DAOFactory.getEcritureDAO().create(ecrQui);

            //LignesEcritures            
            PlanComptable pcoTpDebit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
            // The bank side is credited on the counterpart account configured on the chosen
            // journal.
            PlanComptable pcoTpCredit = cbxJournalTP.getValue().getCompteDeContrepartie();
            // The tenant's own account is looked up from the tenant.
            PlanComptable pcoQuiDebit = DAOFactory.getPlanComptableDAO().find(locSelect);
            PlanComptable pcoQuiCredit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);
            // Each line carries the amount on one side and this zero on the other.
            BigDecimalCompta zero = new BigDecimalCompta(BigDecimal.ZERO);

            // Debits the overpaid-tenant account by the refunded amount.
            LigneEcritureDetaillee lecDebitTp = new LigneEcritureDetaillee();
            lecDebitTp.setLecriture(ecrTP);
            lecDebitTp.setLeLocataire(locSelect);
            lecDebitTp.setLettrage("");
            lecDebitTp.setLePlanComptable(pcoTpDebit);
            lecDebitTp.setLib(libelleEcriture);
            lecDebitTp.setMontantCredit(zero);
            lecDebitTp.setMontantDebit(montant);

            // Credits the bank counterpart by the same amount, so the bank entry balances: for
            // 150.00, debit 150.00 and credit 150.00.
            LigneEcritureDetaillee lecCreditTp = new LigneEcritureDetaillee();
            lecCreditTp.setLecriture(ecrTP);
            lecCreditTp.setLeLocataire(locSelect);
            lecCreditTp.setLettrage("");
            lecCreditTp.setLePlanComptable(pcoTpCredit);
            lecCreditTp.setLib(libelleEcriture);
            lecCreditTp.setMontantCredit(montant);
            lecCreditTp.setMontantDebit(zero);

            // Debits the tenant's own account in the receipts entry.
            LigneEcritureDetaillee lecDebitQui = new LigneEcritureDetaillee();
            lecDebitQui.setLecriture(ecrQui);
            lecDebitQui.setLeLocataire(locSelect);
            lecDebitQui.setLettrage("");
            lecDebitQui.setLePlanComptable(pcoQuiDebit);
            lecDebitQui.setLib(libelleEcriture);
            lecDebitQui.setMontantCredit(zero);
            lecDebitQui.setMontantDebit(montant);

            // Credits the receivables-to-recover account, balancing the receipts entry against the
            // line above.
            LigneEcritureDetaillee lecCreditQui = new LigneEcritureDetaillee();
            lecCreditQui.setLecriture(ecrQui);
            lecCreditQui.setLeLocataire(locSelect);
            lecCreditQui.setLettrage("");
            lecCreditQui.setLePlanComptable(pcoQuiCredit);
            lecCreditQui.setLib(libelleEcriture);
            lecCreditQui.setMontantCredit(montant);
            lecCreditQui.setMontantDebit(zero);

            // On crée les lecl
            DAOFactory.getLigneEcritureDAO().create(lecDebitTp);
            // Every line is saved after both entries, since each line refers to an entry returned
            // by create.
            DAOFactory.getLigneEcritureDAO().create(lecCreditTp);
            DAOFactory.getLigneEcritureDAO().create(lecDebitQui);
            DAOFactory.getLigneEcritureDAO().create(lecCreditQui);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void genererLigneEcriture(String libelle, BigDecimalCompta montantCredit, BigDecimalCompta montantDebit, PlanComptable planComptable) {

    }

    @Override
    protected void validator() {
        // A fresh validator is built on each call; only the cheque number field is registered, as
        // a number check with false as its not-empty flag.
        remboursementTropPercuVC = new RemboursementTropPercuValidatorController(tfNumChequeTP);
        remboursementTropPercuVC.createValidatorControls();
        // The result is reported in lblErrorPrincipal, and btnValider is toggled with it.
        remboursementTropPercuVC.validateControls(lblErrorPrincipal, btnValider);
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Evenements">
    @FXML
    private void transfertBancaire(ActionEvent event) {

    }

    /**
     * Action du bouton permettant de vider le formulaire
     *
     * @param event
     */
    @FXML
    private void annuler(ActionEvent event) {
        clearForm();
        // Re-runs validation on the cleared cheque field so the error label and the validate
        // button match the reset form.
        validator();
    }

    /**
     * Action du bouton permettant de valider les modifications faites.
     *
     * @param event
     */
    @FXML
    private void valider(ActionEvent event) {
        //Validation des infos pouvant etre additionnelles et
        // generation des ecritures comptables
        if (locSelect != null && locSelect instanceof Locataire && checkMontantRBMontantTP()) {
            try {
                String montantStr = tfMontantRBTP.getText();
                // An empty refund amount returns silently, with no entries and no message.
                if (!montantStr.isEmpty()) {
                    BigDecimalCompta montant = new BigDecimalCompta(montantStr);
                    // Captured before annuler, which reloads the tenants and replaces locSelect.
                    String libelleLocataire = locSelect.getCode() + " - " + locSelect.getNom() + " " + locSelect.getPrenom();
                    // Any failure here is caught below and shown, so the confirmation, reset and
                    // history steps are skipped.
                    genererRemboursement(montant);
                    MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Remboursement effectué.", ButtonType.OK);
                    myAlert.showAndWait();

                    // Resets the form right after the confirmation; montant and libelleLocataire
                    // keep the values of this refund for the history text.
                    annuler(null);

                    //Ecriture de l'historique d'action                    
                    myLigneHistorique.setDateNow();
                    myLigneHistorique.setActionProp(tablePrincipaleAffectee);
                    myLigneHistorique.setIdObjetProp("");
                    myLigneHistorique.setContenuProp("Remboursement de " + montant + " € au locataire " + libelleLocataire);
                    // The returned line replaces the field, so the next refund reuses that object
                    // with its date and content overwritten.
                    myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
                }
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
        }
    }

    @Override
    protected void historiqueUtilisateur() {
        myLigneHistorique = new LigneHistorique();
        // Links every history line of this form to the shared history instance.
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    //</editor-fold>

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private Boolean checkMontantRBMontantTP() {

        String inputMontantRBTP = tfMontantRBTP.getText();
        // Example: "150.00 €" has length 8, so substring(0, 6) gives "150.00".
        String strMontantTP = tfMontantTP.getText().substring(0, tfMontantTP.getText().length() - 2);

        BigDecimalCompta montantRBTP = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta montantTP = new BigDecimalCompta(BigDecimal.ZERO);

        montantRBTP = UtilForm.convertStringToBigDecimalCompta(inputMontantRBTP);       
        montantTP = UtilForm.convertStringToBigDecimalCompta(strMontantTP);
        
        // Only a strictly larger refund is refused: with a balance of 150.00, a refund of 150.00
        // passes and 150.01 is rejected.
        if (montantRBTP.compareTo(montantTP) > 0) {
            MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Impossible de rembourser plus que le trop perçu existant.", ButtonType.OK);
            alert.showAndWait();
            // Returning false makes valider skip entry generation entirely.
            return false;
        }

        return true;
    }
}
