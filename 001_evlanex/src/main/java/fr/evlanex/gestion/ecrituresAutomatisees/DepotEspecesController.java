/*
 * Drives the cash-deposit form: it moves an amount from a cash journal's counterpart account to a
 * bank journal's counterpart account. It does so by writing one Ecriture with two balancing lines,
 * then records the action in the user history. initialize wires listeners and defaults, but the
 * journal combo boxes get their items only when rafraichirListes supplies the journal list. Two
 * fields carry the shared state: the cash-journal listener refreshes soldeDispo and the
 * amount-field listener refreshes montantDepot. valider compares the two before anything is
 * written.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

public class DepotEspecesController extends FicheController {

    //*********************** PREMIER ONGLET **************************
    @FXML
    private GridPane gpFiche;
    //*********************** PREMIER FORMULAIRE **************************
    @FXML
    private GridPane gpDepotEspece;
    // LIBELLE DES ID
    @FXML
    private Label lblJournalEspecesDE;
    @FXML
    private Label lblSoldeDispoDE;
    @FXML
    private Label lblJournalBanqueDE;
    @FXML
    private Label lblDateSaisieDE;
    @FXML
    private Label lblDateDE;
    @FXML
    private Label lblMontantDE;
    // INSTANCIATION DES ID
    @FXML
    private ComboBox<Journal> cbxJournalEspecesDE;
    @FXML
    private TextFieldLimited tfSoldeDispoDE;
    @FXML
    private ComboBox<Journal> cbxJournalBanqueDE;
    @FXML
    private DatePickerSmart dpsDateSaisieDE;
    @FXML
    private DatePickerSmart dpsDateDE;
    @FXML
    private TextFieldLimited tfMontantDE;
    @FXML
    private Label lblErrorPrincipal;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    /*
     * Le contrôleur de validation
     */
    private DepotEspecesValidatorController depotEspecesVC;
    // DAOs
    private List<Journal> listeJournauxBanque;
    private Ecriture myEcriture;
    private Locataire myLocataire;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DAO<Ecriture> myEcritureDao;
    private DAO<Journal> myJournalDao;
    // ATTRIBUTS
    private BigDecimalCompta soldeDispo;
    /**
     * Last non-empty amount parsed from tfMontantDE. Clearing the field does not reset it.
     */
    private BigDecimalCompta montantDepot;
    // Historique JAVA
    private LigneHistorique myLigneHistorique;
    // Table principale affectée
    private final String tablePrincipaleAffectee = "Dépôt d'espèce";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // ************ PREMIER FORMULAIRE *************
        montantDepot = new BigDecimalCompta(BigDecimal.ZERO);
        // eventForm attaches its listeners here, before rafraichirListes fills the combo boxes. As
        // a result, the first default cash-journal selection already loads the available balance.
        addGridPanesToClear();
        this.factoryDAO();
        this.eventForm();
        this.initialiseDatePickers();
        this.initialiseTextFields();
        this.historiqueUtilisateur();
        this.dynamicController();
        this.validator();
        this.requestFocus();
    }

    @FXML
    private void annuler(final ActionEvent event) {
        // Resets dates, amount and both journal lists, then re-runs the check on the now empty
        // amount field. valider calls this with a null event, which is never read.
        clearForm();
        this.validator();
    }

    @FXML
    private void valider(final ActionEvent event) {
        // Vérifie si le montant du dépôt n'est pas supérieur au montant disponible en compte
        if (montantDepot.compareTo(soldeDispo) <= 0) {
            // Equal amounts pass: with a balance of 150.00 and a deposit of 150.00, compareTo
            // returns 0. The entry header is created first because every line is attached to the
            // myEcriture object that create returns.
            genererEcritureComptableDepotEspeces();
            genererLignesEcritureComptableDepotEspeces();
            final MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Dépôt enregistré.", ButtonType.OK);
            myAlert.showAndWait();
            // The amount listener ignores empty text, so clearing tfMontantDE leaves montantDepot
            // unchanged. The history text below therefore still shows the amount just deposited.
            this.annuler(null);
            // Ajout des informations à l'historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Dépôt d'espèces");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Dépôt d'espèces de " + montantDepot + "€");
            // The line returned by the DAO replaces myLigneHistorique, and the setters above
            // overwrite its values on the next deposit.
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        } else {
            // Nothing is written when the deposit exceeds the balance, for example 150.01 against
            // 150.00.
            final MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Le montant du dépôt ne peut pas être supérieur au montant du solde disponible.", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    public void rafraichirListes(final List<TypePaiement> listeTypesPaiement,
                                 final List<Journal> listeJournauxBanque) {
        // initialize does not fill the journal combo boxes; this list supplies the items for both
        // of them.
        this.listeJournauxBanque = listeJournauxBanque;
        // Mise à jour des données de la ComboBox
        this.majCboxJournaux();
        // Filling the cash combo reselects its default journal. If the selection changes, the
        // listener fires and reloads soldeDispo.
        this.majCboxDepot();
    }

    private void majCboxJournaux() {
        // ************************************** PREMIER FORMULAIRE ***************************************************
        cbxJournalBanqueDE.getItems().clear();
        cbxJournalBanqueDE.setItems(FXCollections.observableArrayList(listeJournauxBanque));
        // Sélectionne le journal par défaut
        cbxJournalBanqueDE.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    @Override
    protected void factoryDAO() {
        // DAOs
        myEcritureDao = DAOFactory.getEcritureDAO();
        myJournalDao = DAOFactory.getJournalDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void eventForm() {
        cbxJournalEspecesDE.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Journal>() {
            @Override
            public void changed(final ObservableValue<? extends Journal> ov, final Journal t, final Journal t1) {
                if (t1 != null && t1 instanceof Journal) {
                    // The balance is that of the chosen journal's counterpart account as of today,
                    // not as of the date in dpsDateDE. A null selection, as happens while the
                    // items are cleared, leaves the previous balance in place.
                    soldeDispo = DAOFactory.getLigneEcritureDAO().getSoldeCompte(t1.getCompteDeContrepartie().getNumPlanComptable(), LocalDate.now());
                    tfSoldeDispoDE.setText(UtilForm.convertBigDecimalComptaToString(soldeDispo));
                }
            }
        });
        tfMontantDE.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> ov, final String t, final String t1) {
                // Empty text is skipped, so montantDepot keeps its last value. The text style only
                // signals the comparison: one style for amounts up to and including soldeDispo,
                // another above it. valider repeats the same test.
                if (t1 != null && !t1.equals("")) {
                    montantDepot = UtilForm.convertStringToBigDecimalCompta(tfMontantDE.getText());
                    if (montantDepot.compareTo(soldeDispo) <= 0) {
                        tfMontantDE.setStyle("-fx-text-fill:#87b402ff;");
                    } else {
                        tfMontantDE.setStyle("-fx-text-fill:#e90909ff;");
                    }
                }
            }
        });
    }

    private void clearForm() {
        // Repopulating both combo boxes also restores their default selections.
        this.initialiseDatePickers();
        this.initialiseTextFields();
        this.majCboxJournaux();
        this.majCboxDepot();
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDepotEspece);
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void initialiseTextFields() {
        tfMontantDE.clear();
    }

    private void initialiseDatePickers() {
        // ********************************* PREMIER FORMULAIRE ******************************************************
        // Date d'aujourd'hui
        dpsDateSaisieDE.setValue(LocalDate.now());
        dpsDateDE.setValue(LocalDate.now());
    }

    @Override
    protected void dynamicController() {
        final DepotEspecesDynamicController depotEspecesDC = new DepotEspecesDynamicController();
        // resizeForm receives listGp, so addGridPanesToClear must already have put gpDepotEspece
        // into it.
        depotEspecesDC.resizeForm(gpFiche, gpDepotEspece, listGp);
    }

    @Override
    protected void historiqueUtilisateur() {
        // One history line object is prepared here with the history instance and table name;
        // valider fills in the rest for each deposit.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(this.tablePrincipaleAffectee);
    }

    private void majCboxDepot() {
        // ************************************** PREMIER FORMULAIRE ***************************************************
        cbxJournalEspecesDE.getItems().clear();
        // The cash combo is filled from listeJournauxBanque, the same list as the bank combo, and
        // the ESPECES-category favourite is then selected from it.
        ObservableList<Journal> cbxData = FXCollections.observableArrayList(listeJournauxBanque);
        cbxJournalEspecesDE.setItems(cbxData);
        // Sélectionne le journal par défaut
        cbxJournalEspecesDE.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.ESPECES));
    }

    @Override
    protected void validator() {
        // A new validator controller is built on every call, so each run starts from a list
        // holding only the amount check.
        depotEspecesVC = new DepotEspecesValidatorController(tfMontantDE);
        depotEspecesVC.createValidatorControls();
        depotEspecesVC.validateControls(lblErrorPrincipal, btnValider);
    }

    // **************************** DEBUT ECRITURE COMPTABLE ***********************************************
    private void genererEcritureComptableDepotEspeces() {
        myEcriture = new Ecriture();
        myEcriture.setAction("DPE");
        // The accounting date comes from dpsDateDE and the entry date from dpsDateSaisieDE. The
        // journal recorded on the entry is the bank one.
        myEcriture.setDateEcriture(dpsDateDE.getValue());
        myEcriture.setDateSaisie(dpsDateSaisieDE.getValue());
        myEcriture.setLeJournal(cbxJournalBanqueDE.getValue());
        myEcriture.setLettrage("");
        myEcriture.setLib("Dépôt d'espèces de " + montantDepot + "€");
        myEcriture = myEcritureDao.create(myEcriture);
    }

    private void genererLignesEcritureComptableDepotEspeces() {
        // Ligne credit compte espèces
        final String libelleLigne = "Dépôt d'espèces de " + montantDepot + "€";
        final PlanComptable planComptableCredit = cbxJournalEspecesDE.getValue().getCompteDeContrepartie();
        final PlanComptable planComptableDebit = cbxJournalBanqueDE.getValue().getCompteDeContrepartie();
        // The credit amount is parsed again from the field text rather than taken from
        // montantDepot. Both objects are reused with their roles swapped for the second line.
        final BigDecimalCompta montantCredit = new BigDecimalCompta(tfMontantDE.getText()), montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
        // For a deposit of 200.00, the cash account line gets credit 200.00 and debit 0. The call
        // below, with its arguments swapped, gives the bank account credit 0 and debit 200.00, so
        // the entry balances.
        this.genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableCredit);
        // Ligne debit compte banque
        this.genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableDebit);
    }

    /**
     * Génère une ligne d'écriture
     *
     * @param libelle         - libellé de l'écriture
     * @param montantCredit   - montant crédit de l'écriture
     * @param montantDebit    - montant débit de l'écriture
     * @param planComptable   - numéros du compte à débiter ou créditer
     */
    private void genererLigneEcriture(final String libelle, final BigDecimalCompta montantCredit, final BigDecimalCompta montantDebit, final PlanComptable planComptable) {
        final LigneEcritureDetaillee ligneEcriture = new LigneEcritureDetaillee();
        ligneEcriture.setLecriture(myEcriture);
        // Each line carries a new, blank Locataire instead of null.
        ligneEcriture.setLeLocataire(new Locataire());
        ligneEcriture.setLettrage("");
        ligneEcriture.setLePlanComptable(planComptable);
        ligneEcriture.setLib(libelle);
        ligneEcriture.setMontantCredit(montantCredit);
        ligneEcriture.setMontantDebit(montantDebit);
        DAOFactory.getLigneEcritureDAO().create(ligneEcriture);
    }
    // **************************** FIN ECRITURE COMPTABLE ***********************************************
    // Sélectionne tout le contenu du champ tfMontantDE au clic

    private void requestFocus() {
        // Clicking the amount field selects all its text, so typing replaces the previous amount
        // instead of appending to it.
        this.tfMontantDE.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(final MouseEvent event) {
                tfMontantDE.selectAll();
            }
        });
    }
}
