/*
 * JavaFX form controller that records an expense charged to an owner as an accounting entry: a
 * header Ecriture with action "DPP", then two lines that debit the owner's account and credit the
 * chosen journal's counterpart account. Picking an owner fills the tenant combo box with that
 * owner's tenants plus one "LE PROPRIETAIRE" entry per copro number, and loads the owner's
 * balance. Typing an amount shows what that balance would become after the expense. The deposit
 * toggle locks the label, rubrique and tenant fields. Bank journals and payment types are supplied
 * from outside through rafraichirListes, and each saved expense also writes one history line.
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
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.CreationRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.ToggleSwitch;

public class DepensesProprietaireController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDepensesProprietaire;
    @FXML
    private Label lblJournalDepensesProprietaire;
    @FXML
    private ComboBox<Journal> cbxJournalDepensesProprietaire;
    @FXML
    private Label lblDateDepensesProprietaire;
    @FXML
    private DatePickerSmart dpsDateDepensesProprietaire;
    @FXML
    private DatePickerSmart dpsDateSaisieDepensesProprietaire;
    @FXML
    private Label lblProprietaireDepensesProprietaire;
    @FXML
    private ComboBox<MyIdentifiant> cbxProprietaireDepensesProprietaire;
    @FXML
    private Label lblLocataireDepensesProprietaire;
    @FXML
    private ComboBox<MyIdentifiant> cbxLocataireDepensesProprietaire;
    @FXML
    private Label lblRubriqueDepensesProprietaire;
    @FXML
    private ComboBox<Rubrique> cbxRubriqueDepensesProprietaire;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private Label lblLibelleDepensesProprietaire;
    @FXML
    private TextFieldLimited tfLibelleDepensesProprietaire;
    @FXML
    private Label lblTypePaiementDepensesProprietaire;
    @FXML
    private ComboBox<TypePaiement> cbxTypeDePaiementDepensesProprietaire;
    @FXML
    private Label lblChequeDepensesProprietaire;
    @FXML
    private TextFieldLimited tfChequeDepensesProprietaire;
    @FXML
    private Label lblMontantDepensesProprietaire;
    @FXML
    private TextField tfMontantDepensesProprietaire;
    @FXML
    private Label lblErrorPrincipal;
    @FXML
    private Button btnValider;
    @FXML
    private ToggleSwitch tgsModeAcompte;
    @FXML
    private Label lblSoldeDepensesProprietaire;

    @FXML
    private CreationRubriqueController creationRubriqueController;

    /**
     * Rebuilt on every validator() call, so after annuler the validation state is computed again
     * against the emptied fields.
     */
    private DepensesProprietaireValidatorController depensesProprietaireVC;

    // déclaration des objets requis pour la BD
    private DAO<Proprietaire> myProprietaireDao;
    private DAO<Locataire> myLocataireDao;
    private DAO<Ecriture> myEcritureDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DAO<Habiter> myHabiterDao;

    // déclaration des objets requis pour les ComboBox
    private List<TypePaiement> listeTypesPaiement;
    private List<Journal> listeJournauxBanque;
    /**
     * Owner last picked in the owner combo box; clearing the form does not reset it, and valider,
     * the balance and both entry lines read it.
     */
    private MyIdentifiant proprioSelect;

    // déclaration objet Métier
    private LigneHistorique myLigneHistorique;
    private final String tablePrincipaleAffectee = "Dépense sur propriétaire";
    /**
     * Mirrors the deposit toggle; clearForm and getLocByProprio read it so a reset or a new owner
     * choice keeps the deposit-mode locks.
     */
    private boolean accompte;
    /**
     * Owner account balance with its sign inverted (0 minus the ledger balance), kept so the
     * preview can be recomputed on each keystroke without querying the DAO again.
     */
    private BigDecimalCompta soldeProprio;

    /**
     * Header entry of the expense being saved, set by genererEcritureComptableDepenseProprietaire
     * and attached to every line built after it.
     */
    private Ecriture myEcriture;
    private AutoCompleteComboBoxListener autocbxProprietaire;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The two lists are created here, before any combo box is filled, and are later refilled
        // in place by rafraichirListes, so that method must only run after initialize.
        accompte = false;
        listeTypesPaiement = new ArrayList<>();
        listeJournauxBanque = new ArrayList<>();
        soldeProprio = new BigDecimalCompta(BigDecimal.ZERO);

        addGridPanesToClear();
        factoryDAO();
        initialiseDatePicker();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        validator();
        // creationRubriqueController is the controller of the included rubrique-creation view;
        // giving it this instance lets it call updateCbxRubrique and selectRubrique once a
        // rubrique is created.
        creationRubriqueController.setDepensesProprietaireController(this);
        requestFocus();
    }

    @FXML
    private void addRubrique(ActionEvent event) {
        creationRubriqueController.show(CreationRubriqueController.TypeControleur.DEPENSESPROPRIETAIRE);
    }

    @FXML
    private void valider(ActionEvent event) {

        // Amount and owner label are read before annuler empties the form, so the history text
        // below still has them.
        BigDecimalCompta montant = new BigDecimalCompta(tfMontantDepensesProprietaire.getText());
        String libelleProprio = proprioSelect.toString();

        // Only a strictly positive amount goes through; zero or a negative value only shows the
        // error alert and writes nothing.
        if (montant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
            // The header must be created first: genererLigneEcriture attaches myEcriture, which
            // this call assigns from the DAO's return value.
            genererEcritureComptableDepenseProprietaire();
            genererLignesEcritureComptableDepenseProprietaire();

            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Dépense enregistrée.", ButtonType.OK);
            myAlert.showAndWait();

            // Resets the form for the next expense; the deposit toggle is kept because clearForm
            // reapplies deposit mode.
            annuler(null);

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Dépense à récupérer sur un propriétaire");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Dépense de " + montant + "€ recupérée sur le propriétaire " + libelleProprio);
            // The returned line replaces the prepared one, and the same object is reused with new
            // setters on the next save.
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Le montant indiqué doit être positif.", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    @FXML
    private void annuler(ActionEvent event) {
        // Dates go back to today, the fields are emptied, then the validator is rebuilt so its
        // state matches the empty form.
        initialiseDatePicker();
        clearForm();
        validator();
    }

    @FXML
    public void getLocByProprio() {
        // With no owner selected (for example after clearForm selects -1), only the balance label
        // is blanked; proprioSelect keeps its previous value.
        if (cbxProprietaireDepensesProprietaire.getSelectionModel().getSelectedItem() != null
                && cbxProprietaireDepensesProprietaire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) {

            proprioSelect = cbxProprietaireDepensesProprietaire.getSelectionModel().getSelectedItem();

            List<MyIdentifiant> listeLocatairesDao = DAOFactory.getLocataireDAO().getListeByProprio(proprioSelect.getPerNum());

            List<String> listeCopro = DAOFactory.getProprietaireDAO().getListeCopro(proprioSelect.getPerNum());
            // Each copro number of the owner becomes a pseudo-entry with perNum 0 at the head of
            // the list; the perNum 0 is how the entry-building code tells it apart from a real
            // tenant.
            for (String copro : listeCopro) {
                MyIdentifiant proprietaire = new MyIdentifiant();
                proprietaire.setPerNum(0);
                proprietaire.setCopro(copro);
                proprietaire.setAffichage("LE PROPRIETAIRE (" + copro + ")");
                listeLocatairesDao.add(0, proprietaire);
            }

            // Two entries that both have a copro are ordered by copro text; if either lacks one,
            // they are ordered by perNum, so a pseudo-entry (perNum 0) sorts before a tenant with
            // a positive number.
            Collections.sort(listeLocatairesDao, new Comparator<MyIdentifiant>() {
                @Override
                public int compare(MyIdentifiant o1, MyIdentifiant o2) {
                    int retour;
                    if (o1.getCopro() != null && o2.getCopro() != null) {
                        retour = o1.getCopro().compareTo(o2.getCopro());
                    } else {
                        retour = Integer.compare(o1.getPerNum(), o2.getPerNum());
                    }
                    return retour;
                }
            });
            
            ObservableList<MyIdentifiant> locataireData = FXCollections.observableArrayList(listeLocatairesDao);
            cbxLocataireDepensesProprietaire.setItems(locataireData);
            // The first entry after sorting is preselected, so the tenant combo box always has a
            // selection once an owner is picked.
            cbxLocataireDepensesProprietaire.getSelectionModel().select(0);
            majSoldeProprio(proprioSelect);

            // In deposit mode the tenant box stays disabled, leaving the preselected entry as the
            // one used.
            if (!accompte) {
                cbxLocataireDepensesProprietaire.setDisable(false);
            }
        } else {
            lblSoldeDepensesProprietaire.setText("");
        }

    }

    /**
     * removeAll on the list itself empties it; the same list objects are refilled in place rather
     * than replaced.
     */
    public void rafraichirListes(List<TypePaiement> listeTypesPaiement, List<Journal> listeJournauxBanque) {
        this.listeTypesPaiement.removeAll(this.listeTypesPaiement);
        this.listeJournauxBanque.removeAll(this.listeJournauxBanque);
        this.listeTypesPaiement.addAll(listeTypesPaiement);
        this.listeJournauxBanque.addAll(listeJournauxBanque);
        updateCbxJournaux();
        updateCbxTypePaiement();
    }

    private void clearForm() {
        tfChequeDepensesProprietaire.clear();
        tfLibelleDepensesProprietaire.clear();
        // Selecting -1 empties the owner selection; the locataire items are cleared too, since
        // they belong to the previous owner.
        cbxProprietaireDepensesProprietaire.getSelectionModel().select(-1);
        cbxLocataireDepensesProprietaire.getItems().clear();
        cbxLocataireDepensesProprietaire.getSelectionModel().select(-1);
        cbxLocataireDepensesProprietaire.setDisable(true);
        tfMontantDepensesProprietaire.clear();
        cbxRubriqueDepensesProprietaire.getSelectionModel().selectFirst();
        cbxTypeDePaiementDepensesProprietaire.getSelectionModel().selectFirst();
        // Clearing emptied the fixed deposit label and reselected the first rubrique, so deposit
        // mode is applied again.
        if (accompte) {
            setModeAccompte(true);
        }
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDepensesProprietaire);
    }

    @Override
    protected void factoryDAO() {
        myProprietaireDao = DAOFactory.getProprietaireDAO();
        myLocataireDao = DAOFactory.getLocataireDAO();
        myEcritureDao = DAOFactory.getEcritureDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
        myHabiterDao = DAOFactory.getHabiterDAO();
    }

    @Override
    protected void majComboBox() {
        // Owner list comes from the proprietaire DAO and gets type-ahead filtering; the tenant box
        // starts empty and disabled until an owner is chosen.
        updateCbx(cbxProprietaireDepensesProprietaire, myProprietaireDao);
        autocbxProprietaire = new AutoCompleteComboBoxListener<>(cbxProprietaireDepensesProprietaire);
        super.resetCbx(cbxLocataireDepensesProprietaire);
        cbxLocataireDepensesProprietaire.setDisable(true);
        updateCbxRubrique();
    }

    private void updateCbxJournaux() {
        // Items are set to null before the new list so the combo box drops its old list, then the
        // favourite journal of the default-bank category is preselected.
        cbxJournalDepensesProprietaire.setItems(null);
        cbxJournalDepensesProprietaire.setItems(FXCollections.observableArrayList(listeJournauxBanque));
        cbxJournalDepensesProprietaire.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    public void updateCbxRubrique() {
        cbxRubriqueDepensesProprietaire.getItems().clear();
        // Only the rubriques returned by getListeRubRedditionPNegative are offered, and the first
        // is preselected.
        ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubRedditionPNegative());
        cbxRubriqueDepensesProprietaire.setItems(cbxData);
        cbxRubriqueDepensesProprietaire.getSelectionModel().selectFirst();
    }

    /**
     * Called from the rubrique-creation controller to select the rubrique that was just created.
     */
    public void selectRubrique(Rubrique rubrique) {
        cbxRubriqueDepensesProprietaire.getSelectionModel().select(rubrique);
    }

    private void updateCbxTypePaiement() {
        cbxTypeDePaiementDepensesProprietaire.getItems().clear();
        cbxTypeDePaiementDepensesProprietaire.setItems(FXCollections.observableArrayList(listeTypesPaiement));
        cbxTypeDePaiementDepensesProprietaire.getSelectionModel().selectFirst();
    }

    private void initialiseDatePicker() {
        dpsDateSaisieDepensesProprietaire.setValue(LocalDate.now());
        dpsDateDepensesProprietaire.setValue(LocalDate.now());
    }

    @Override
    protected void dynamicController() {
        DepensesProprietaireDynamicController depensesProprietaireDC = new DepensesProprietaireDynamicController();
        depensesProprietaireDC.resizeForm(gpFiche, gpDepensesProprietaire, listGp);
    }

    @Override
    protected void validator() {
        depensesProprietaireVC = new DepensesProprietaireValidatorController(
                tfLibelleDepensesProprietaire,
                tfChequeDepensesProprietaire,
                tfMontantDepensesProprietaire,
                cbxJournalDepensesProprietaire,
                cbxProprietaireDepensesProprietaire,
                cbxLocataireDepensesProprietaire,
                cbxRubriqueDepensesProprietaire,
                cbxTypeDePaiementDepensesProprietaire,
                dpsDateDepensesProprietaire
        );
        depensesProprietaireVC.createValidatorControls();
        depensesProprietaireVC.validateControls(lblErrorPrincipal, btnValider);
    }

    @Override
    protected void eventForm() {
        // A payment type whose label is exactly "Chèque" shows the cheque number field and empties
        // it; any other type hides it, and a null selection changes nothing.
        cbxTypeDePaiementDepensesProprietaire.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1) {
                if (t1 != null && t1 instanceof TypePaiement) {
                    if (((TypePaiement) t1).getLib().equals("Chèque")) {
                        lblChequeDepensesProprietaire.setVisible(true);
                        tfChequeDepensesProprietaire.setVisible(true);
                        tfChequeDepensesProprietaire.clear();
                    } else {
                        lblChequeDepensesProprietaire.setVisible(false);
                        tfChequeDepensesProprietaire.setVisible(false);
                    }
                }
            }
        });

        tgsModeAcompte.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean t1) {
                accompte = t1;
                setModeAccompte(accompte);
            }
        });

        // The preview is refreshed only for non-empty text, so erasing the amount leaves the last
        // displayed balance in place.
        tfMontantDepensesProprietaire.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String t, String t1) {
                if (t1 != null && !t1.equals("")) {
                    afficherSoldeProprio();
                }
            }
        });

    }

    /**
     * Génère l'écriture globale pour une dépense sur un propriétaire.
     *
     */
    private void genererEcritureComptableDepenseProprietaire() {

        // on génère l'écriture globale
        myEcriture = new Ecriture();
        // The header holds the label, both dates and the journal; the amounts sit only on the
        // lines built afterwards.
        myEcriture.setAction("DPP");
        myEcriture.setDateEcriture(dpsDateDepensesProprietaire.getValue());
        myEcriture.setDateSaisie(dpsDateSaisieDepensesProprietaire.getValue());
        myEcriture.setLeJournal(cbxJournalDepensesProprietaire.getValue());
        myEcriture.setLettrage("");
        myEcriture.setLib(tfLibelleDepensesProprietaire.getText());

        myEcriture = myEcritureDao.create(myEcriture);

    }

    /**
     * génère 2 lignes d'écriture : · une au débit pour le compte du
     * propriétaire, · une au crédit pour le compte de contrepartie du journal
     * choisi
     *
     */
    private void genererLignesEcritureComptableDepenseProprietaire() {
        String libelleLigne;

        // The line label appends the cheque number for a cheque, otherwise the payment type's
        // label, e.g. "Travaux - Chèque n°1234" or "Travaux - Virement".
        if (cbxTypeDePaiementDepensesProprietaire.getSelectionModel().getSelectedItem().getLib().equals("Chèque")) {
            libelleLigne = tfLibelleDepensesProprietaire.getText() + " - Chèque n°" + tfChequeDepensesProprietaire.getText();
        } else {
            libelleLigne = tfLibelleDepensesProprietaire.getText() + " - " + cbxTypeDePaiementDepensesProprietaire.getSelectionModel().getSelectedItem().getLib();
        }

        PlanComptable planComptableCredit = cbxJournalDepensesProprietaire.getValue().getCompteDeContrepartie();
        Personne personne = new Personne();
        int num = proprioSelect.getPerNum();
        personne.setNum(num);

        String numCopro = "";
        // For a pseudo-entry (perNum 0) the copro number comes from the entry itself; for a real
        // tenant it comes from the lot in the tenant's Habiter record.
        int numLoc = cbxLocataireDepensesProprietaire.getSelectionModel().getSelectedItem().getPerNum();
        if (numLoc == 0) {
            numCopro = cbxLocataireDepensesProprietaire.getSelectionModel().getSelectedItem().getCopro();
        } else {
            Habiter myHabiter = myHabiterDao.find(numLoc);
            numCopro = myHabiter.getLeLot().getNumeroCopro();
        }

        // The debit side uses the account that the plan comptable DAO finds for a Personne
        // carrying only the owner's number.
        PlanComptable planComptableDebit = DAOFactory.getPlanComptableDAO().find(personne);
        BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta montantDebit = new BigDecimalCompta(tfMontantDepensesProprietaire.getText());

        // Parameters go as (credit, debit), so for an amount of 150 this line debits the owner's
        // account 150 and credits 0.
        genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableDebit, numCopro);
        // Same two amounts swapped: the journal's counterpart account is credited 150 and debited
        // 0, so the entry balances.
        genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableCredit, numCopro);
    }

    private void genererLigneEcriture(String libelle, BigDecimalCompta montantCredit, BigDecimalCompta montantDebit, PlanComptable planComptable, String numCopro) {

        LigneEcritureDetaillee ligneEcriture = new LigneEcritureDetaillee();
        ligneEcriture.setLecriture(myEcriture);

        // For a pseudo-entry the line gets a new Locataire whose code is an empty string; only a
        // real tenant number loads the tenant from the DAO.
        Locataire locataire = new Locataire();
        locataire.setCode("");

        int locNum = cbxLocataireDepensesProprietaire.getSelectionModel().getSelectedItem().getPerNum();
        if (locNum != 0) {
            locataire = myLocataireDao.find(locNum);
        }

        ligneEcriture.setLeLocataire(locataire);
        ligneEcriture.setLettrage("");
        ligneEcriture.setLePlanComptable(planComptable);
        ligneEcriture.setLib(libelle);
        ligneEcriture.setMontantCredit(montantCredit);
        ligneEcriture.setMontantDebit(montantDebit);

        // Each line carries exactly one rubrique, the one selected in the combo box.
        List<Rubrique> listRubrique = new ArrayList<>();
        listRubrique.add(cbxRubriqueDepensesProprietaire.getSelectionModel().getSelectedItem());
        ligneEcriture.setLesRubriques(listRubrique);
        ligneEcriture.setNumCopro(numCopro);

        DAOFactory.getLigneEcritureDAO().create(ligneEcriture);
    }

    /**
     * Deposit mode fixes the label to "ACOMPTE PROPRIETAIRE" and the rubrique to the favourite of
     * the ACOMPTES category, and disables both along with the tenant box. Leaving it unlocks them,
     * empties the label and reselects the first rubrique.
     */
    private void setModeAccompte(boolean accompte) {
        if (accompte) {
            cbxLocataireDepensesProprietaire.setDisable(true);

            tfLibelleDepensesProprietaire.setText("ACOMPTE PROPRIETAIRE");
            tfLibelleDepensesProprietaire.setDisable(true);
            Rubrique rubriqueAccompte = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.ACOMPTES);
            cbxRubriqueDepensesProprietaire.getSelectionModel().select(rubriqueAccompte);
            cbxRubriqueDepensesProprietaire.setDisable(true);
        } else {
            cbxLocataireDepensesProprietaire.setDisable(false);

            tfLibelleDepensesProprietaire.setText("");
            tfLibelleDepensesProprietaire.setDisable(false);
            cbxRubriqueDepensesProprietaire.getSelectionModel().selectFirst();
            cbxRubriqueDepensesProprietaire.setDisable(false);
        }

    }

    private void majSoldeProprio(MyIdentifiant proprio) {
        PlanComptable pcProprio = DAOFactory.getProprietaireDAO().getPlanComptableByProprio(proprio.getPerNum());
        // The ledger balance up to today is negated: a returned balance of -500 gives soldeProprio
        // 500.
        soldeProprio = new BigDecimalCompta(BigDecimal.ZERO).subtract(DAOFactory.getLigneEcritureDAO().getSoldeCompte(pcProprio.getNumPlanComptable(), LocalDate.now()));
        afficherSoldeProprio();
    }

    private void afficherSoldeProprio() {
        BigDecimalCompta montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
        if (!tfMontantDepensesProprietaire.getText().equals("")) {
            montantDepense = montantDepense.add(UtilForm.convertStringToBigDecimalCompta(tfMontantDepensesProprietaire.getText()));
        }
        // With soldeProprio 500, an amount of 120 shows 380 with the non-negative style, and an
        // amount of 600 shows -100 with the negative style.
        BigDecimalCompta newSoldeProprio = soldeProprio.subtract(montantDepense);

        if (newSoldeProprio.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
            lblSoldeDepensesProprietaire.setStyle("-fx-text-fill:#e90909ff;");
        } else {
            lblSoldeDepensesProprietaire.setStyle("-fx-text-fill:#87b402ff;");
        }
        lblSoldeDepensesProprietaire.setText(newSoldeProprio.toString() + " €");
    }

    @Override
    protected void historiqueUtilisateur() {
        // One history line is prepared with the shared Historique instance and this form's table
        // name; valider fills in the rest each time it saves.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void requestFocus() {
        // Clicking the amount field selects all its text, so a new amount replaces the old one
        // when typed.
        tfMontantDepensesProprietaire.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                tfMontantDepensesProprietaire.selectAll();
            }
        });
    }

}
