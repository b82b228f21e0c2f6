/*
 * Provides the form for entering or editing one accounting entry (Ecriture) and its detail lines,
 * then saving it through the DAO layer. The header fields (journal, date, label) and the line
 * fields (general and auxiliary account, tenant, rubrique, debit, credit) feed addLigneEcriture.
 * That method builds a LigneEcritureDetaillee and, once the amounts, tenant and rubrique checks
 * pass, appends it to tvLigneEcriture. calculTotaux recomputes the debit, credit and gap fields
 * from the table after every change, and contrepartie and valider read those fields back. valider
 * saves the header first and then each line, and the "create" or "update" value of action decides
 * whether removed lines are deleted and old rubrique links are dropped first.
 */
package fr.evlanex.gestion.operationComptable;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * The action, listGp and ftToolBar members used here are inherited; action holds "create" for a
 * new entry and switches to "update" only through details(), and valider sets it back to "create"
 * after a successful save.
 */
public class OperationComptableController extends FicheController {

    @FXML
    private GridPane gpFiche, gpDetails, gpToolBar, gpDetailsEcriture,
            gpDetailsLigneEcriture, gpTotal;
    @FXML
    private TableView<LigneEcritureDetaillee> tvLigneEcriture;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCptGeneral,
            colCptAuxiliaire, colLibelle, colCodeLocataire;
    @FXML
    private TableColumn<LigneEcritureDetaillee, Integer> colNumRubrique;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit, colCredit;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC, btnExportPDF, btnSupprimer, btnAnnuler, btnValider,
            btnEdit, btnAdd, btnContrepartie;
    @FXML
    private ImageView imgvDoc, imgvPdf, imgvEditLigneEcriture, imgvAddLigneEcriture,
            imgvContrepartie, imgvBin;
    @FXML
    private Label lblError, lblLocataire, lblRubrique;
    @FXML
    private ComboBox<Journal> cbxJournal;
    @FXML
    private DatePickerSmart dpDateEcriture;
    @FXML
    private TextFieldLimited tfLibEcriture, tfLibLigneEcriture, tfDebit, tfCredit,
            tfTotalDebit, tfTotalCredit, tfEcart;
    @FXML
    private ComboBox<PlanComptable> cbxCompteGeneral, cbxCompteAuxiliaire;
    @FXML
    private ComboBox<Locataire> cbxLocataire;
    @FXML
    private ComboBox<Rubrique> cbxRubrique;
    @FXML
    private CheckBox ckxCopierDescriptif;
    @FXML
    private Separator sepEcrLignEcr;
    /**
     * DAOs resolved once by factoryDAO; several other DAOs are fetched directly from DAOFactory at
     * the point of use instead.
     */
    private DAO<Journal> myJournalDao;
    private DAO<Locataire> myLocataireDao;
    private DAO<Rubrique> myRubriqueDao;
    private DAO<LigneEcriture> myLigneEcritureDao;
    private DAO<Ecriture> myEcritureDao;
    /**
     * Set by getComptesAuxiliaires and showCbxLoc when the user picks accounts, and copied onto
     * the line by gestionPlanComptable at add time; each keeps its last value until another
     * selection replaces it.
     */
    private PlanComptable myCompteGeneral, myCompteAuxiliaire;
    private AutoCompleteComboBoxListener autoCbxCompteGeneral, autoCbxCompteAuxiliaire,
            autoCbxLocataire, autoCbxRubrique;
    /**
     * Header being entered or edited; null until the first line is added or setMyEcriture supplies
     * one. A num of 0 makes genererEcritureComptableCreationModification create it instead of
     * updating it.
     */
    private Ecriture myEcriture;
    /**
     * Line under construction; it is reused across failed add attempts and is replaced by a fresh
     * object only after a successful add, a removal or a reset.
     */
    private LigneEcritureDetaillee myLigneEcritureDetaillee;
    private OperationComptableValidatorController operationComptableVC;
    /**
     * Lines removed while editing an existing entry, deleted in the database by
     * suppressionLignesEcritures at save time; the list is only created by details(), so it is
     * filled only when action is "update".
     */
    private List<LigneEcritureDetaillee> listeEcrituresASupp;
    private List<Locataire> listeLocatairesDao;

    /**
     * Calls the setup steps in a fixed order: the grid panes must be registered before
     * dynamicController passes listGp to the resizer, and the DAOs must exist before majComboBox
     * reads from them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        eventForm();
        initCtrl();
        initTVLigneEcriture();
        // A freshly opened form always starts in creation mode; details() switches it to "update"
        // when an existing entry is loaded afterwards.
        action = "create";
        // animation must run before the toolbar show and hide handlers can fire, because they play
        // the ftToolBar transition it builds.
        animation();
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
        // Deferred through Platform.runLater, so focus is requested only after the scene has been
        // laid out.
        requestFocus();
    }

    /**
     * Registers the grids that the inherited form helpers treat as clearable; the order matches
     * the on-screen top-to-bottom layout of header, line details and totals.
     */
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDetailsEcriture);
        listGp.add(gpDetailsLigneEcriture);
        listGp.add(gpTotal);
    }

    @Override
    protected void factoryDAO() {
        myJournalDao = DAOFactory.getJournalDAO();
        myLocataireDao = DAOFactory.getLocataireDAO();
        myRubriqueDao = DAOFactory.getRubriqueDAO();
        myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
        myEcritureDao = DAOFactory.getEcritureDAO();
    }

    /**
     * Fills the journal, general account and rubrique boxes and preselects the first item of each,
     * so the form opens with a usable default instead of empty selections.
     */
    @Override
    protected void majComboBox() {
        updateCbxWithObj(cbxJournal, myJournalDao);
        // The general account list is loaded with the fixed "!A" argument to getListeObj; the
        // auxiliary list is loaded later, per general account, by getComptesAuxiliaires.
        cbxCompteGeneral.getItems().addAll(DAOFactory.getPlanComptableDAO().getListeObj("!A"));
        cbxRubrique.setItems(FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubReddition()));

        cbxJournal.getSelectionModel().selectFirst();
        cbxRubrique.getSelectionModel().selectFirst();
        cbxCompteGeneral.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        OperationComptableDynamicController operationComptaDC = new OperationComptableDynamicController();
        operationComptaDC.resizeForm(gpFiche, gpDetails, listGp, tvLigneEcriture, cbxCompteAuxiliaire, cbxCompteGeneral, cbxJournal, cbxLocataire, cbxRubrique, dpDateEcriture);
        // Lets the separator between the header and line sections stretch to the full width the
        // layout allows.
        sepEcrLignEcr.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Binds validation rules to the account, date, label and amount controls; errors are shown in
     * lblError, and btnAdd is passed along so the validator can act on it.
     */
    @Override
    protected void validator() {
        operationComptableVC = new OperationComptableValidatorController(cbxCompteGeneral, cbxCompteAuxiliaire, dpDateEcriture, tfLibEcriture, tfLibLigneEcriture, tfDebit, tfCredit);
        operationComptableVC.createValidatorControls();
        operationComptableVC.validateControls(lblError, btnAdd);
    }

    /**
     * Wires the live links between fields: copying the header label into the line label, and
     * toggling the rubrique box from the selected journal.
     */
    @Override
    protected void eventForm() {
        autoCbxCompteGeneral = new AutoCompleteComboBoxListener<>(cbxCompteGeneral);
        cbxJournal.getSelectionModel().selectFirst();

        // Ticking the box copies the current header label into the line label once; unticking it
        // clears the line label rather than restoring an earlier value.
        ckxCopierDescriptif.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (ckxCopierDescriptif.isSelected()) {
                    String libEcriture = tfLibEcriture.getText();
                    tfLibLigneEcriture.setText(libEcriture);
                } else {
                    tfLibLigneEcriture.setText("");
                }
            }

        });

        // The instanceof check skips null and any non-Journal value; journal number 2 hides the
        // rubrique box and every other journal shows it.
        cbxJournal.valueProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                if (newValue instanceof Journal) {
                    Journal newJou = (Journal) newValue;

                    if (newJou.getNum() == 2) {
                        cbxRubrique.setVisible(false);
                    } else {
                        cbxRubrique.setVisible(true);
                    }
                }
            }

        });

        // While the copy box is ticked, each header label edit is mirrored into the line label; an
        // empty or null value is not copied, so clearing the header leaves the line label
        // unchanged.
        tfLibEcriture.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (ckxCopierDescriptif.isSelected() && (newValue != null) && !newValue.equals("")) {
                    tfLibLigneEcriture.setText(newValue);
                }

            }
        });
    }

    /**
     * Sets a default date and zeroed totals, then keeps btnEdit enabled only while the table has
     * at least one line.
     */
    private void initCtrl() {
        dpDateEcriture.setValue(LocalDate.now());
        tfTotalCredit.setText("0.00");
        tfTotalDebit.setText("0.00");
        tfEcart.setText("0.00");
        ListChangeListener<LigneEcritureDetaillee> ecouteurLignes = new ListChangeListener<LigneEcritureDetaillee>() {

            @Override
            public void onChanged(Change<? extends LigneEcritureDetaillee> c) {
                if (c.getList().size() > 0) {
                    btnEdit.setDisable(false);
                } else {
                    btnEdit.setDisable(true);
                }
            }
        };
        // The listener is attached to the current items list, but resetForm later swaps in a new
        // list with setItems.
        tvLigneEcriture.getItems().addListener(ecouteurLignes);
        // Moves the listener from the old list to the new one whenever the items list is replaced;
        // without this, btnEdit would stop following the table after the first reset.
        tvLigneEcriture.itemsProperty().addListener((obs, ancienne, nouvelle) -> {
            if (ancienne != null) {
                ancienne.removeListener(ecouteurLignes);
            }
            if (nouvelle != null) {
                nouvelle.addListener(ecouteurLignes);
            }
        });
    }

    /**
     * Each column reads straight from the row object, so every row must carry a non-null tenant, a
     * plan comptable and at least one rubrique; gestionLocataire, gestionRubriques and
     * contrepartie ensure this by inserting empty Locataire and Rubrique objects.
     */
    private void initTVLigneEcriture() {

        colCodeLocataire.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getLeLocataire().getCode()));

        colCptAuxiliaire.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getLePlanComptable().getNumCompteAuxiliaire()));

        colCptGeneral.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getLePlanComptable().getNumCompteGeneral()));

        colCredit.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantCredit()));

        colDebit.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantDebit()));
        
        colLibelle.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getLib()));
        
        // Shows only the first rubrique of the line; an empty Rubrique gives whatever getNumProp
        // returns for a blank object.
        colNumRubrique.setCellValueFactory(
                param -> new ReadOnlyObjectWrapper<>(param.getValue().getLesRubriques().get(0).getNumProp()));
    }

    /**
     * Runs when a general account is chosen; it reloads the auxiliary accounts for that general
     * account number and decides whether the rubrique choice applies.
     */
    @FXML
    private void getComptesAuxiliaires(ActionEvent event) {
        // The instanceof check skips null and any value that is not a PlanComptable, such as text
        // typed into an editable box.
        if (cbxCompteGeneral.getValue() instanceof PlanComptable) {
            myCompteGeneral = cbxCompteGeneral.getValue();
            if (myCompteGeneral != null) {
                List<PlanComptable> listeComptesAuxiliairesDao = DAOFactory.getPlanComptableDAO().getListeObjBy(myCompteGeneral.getNumCompteGeneral());
                ObservableList listeComptesAuxiliaires = FXCollections.observableArrayList(listeComptesAuxiliairesDao);

                cbxCompteAuxiliaire.setItems(listeComptesAuxiliaires);
                // A new autocompletion listener is attached each time the item list is replaced,
                // so it works on the freshly loaded accounts.
                autoCbxCompteAuxiliaire = new AutoCompleteComboBoxListener<>(cbxCompteAuxiliaire);

                //Si le compte choisi est un Général,
                //on selectionne automatiquement le premier compte auxiliaire
                if ((myCompteGeneral.getType()).equals("G")) {
                    cbxCompteAuxiliaire.getSelectionModel().selectFirst();
                }

                //on propose le choix de la rubrique si c'est un centralisateur de propriétaire
                PlanComptable compte = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE);
                // The rubrique box and its label are shown only when the chosen account equals the
                // favourite account of the CENTRALISATEURPROPRIETAIRE category; any other account
                // hides both.
                if (myCompteGeneral.equals(compte)) {
                    cbxRubrique.setVisible(true);
                    lblRubrique.setVisible(true);
                } else {
                    cbxRubrique.setVisible(false);
                    lblRubrique.setVisible(false);
                }
            }
        }
    }

    /**
     * Resolves the chosen auxiliary account and shows the tenant box only for accounts that
     * require a tenant.
     */
    @FXML
    private void showCbxLoc(ActionEvent event) {
        // When the box holds text instead of an object, the item whose "numCompteAuxiliaire - lib"
        // text equals that value is used; if none matches, myCompteAuxiliaire keeps its previous
        // value.
        if (!(cbxCompteAuxiliaire.getValue() instanceof PlanComptable)) {
            for (Object o : cbxCompteAuxiliaire.getItems()) {
                PlanComptable pc = (PlanComptable) o;
                if ((pc.getNumCompteAuxiliaire() + " - " + pc.getLib()).equals(cbxCompteAuxiliaire.getValue())) {
                    myCompteAuxiliaire = pc;
                    break;
                }
            }
        } else {
            myCompteAuxiliaire = cbxCompteAuxiliaire.getValue();
        }

        if (myCompteAuxiliaire != null) {
            if (myCompteAuxiliaire.isLocObligatoire()) {
                cbxLocataire.setVisible(true);
                lblLocataire.setVisible(true);

                // A non-zero person number limits the list to that owner's tenants; otherwise
                // every tenant from the DAO is offered.
                if (myCompteAuxiliaire.getLaPersonne().getNum() != 0) {
                    listeLocatairesDao = DAOFactory.getProprietaireDAO().getListeLocataireByPro(myCompteAuxiliaire.getLaPersonne().getNum());
                    List<String> listeCopro = DAOFactory.getProprietaireDAO().getListeCopro(myCompteAuxiliaire.getLaPersonne().getNum());
                    // Adds one placeholder entry per copro, labelled "LE PROPRIETAIRE (copro)",
                    // with an empty code and the copro number set. Each is inserted at index 0, so
                    // with copros A then B the list starts B, A, followed by the tenants.
                    for (String copro : listeCopro) {
                        Locataire fauxLocataire = new Locataire();
                        fauxLocataire.setNom("LE PROPRIETAIRE (" + copro + ")");
                        fauxLocataire.setCode("");
                        fauxLocataire.setPrenom("");
                        fauxLocataire.setNumeroCopro(copro);
                        listeLocatairesDao.add(0, fauxLocataire);
                    }

                    cbxLocataire.setItems(FXCollections.observableArrayList(listeLocatairesDao));
                } else {
                    cbxLocataire.setItems(FXCollections.observableArrayList(myLocataireDao.getListeObj()));
                }

                autoCbxLocataire = new AutoCompleteComboBoxListener<>(cbxLocataire);
                // Both branches clear the rubrique selection, so a rubrique picked for a previous
                // account is never carried over to the new one.
                cbxRubrique.getSelectionModel().select(-1);
            } else {
                cbxRubrique.getSelectionModel().select(-1);
                cbxLocataire.setVisible(false);
                lblLocataire.setVisible(false);
            }
        }
    }

    /**
     * Adds a balancing line on the journal's counterpart account for the current gap. The gap is
     * read back from tfEcart, so it relies on calculTotaux having run after the last table change.
     */
    @FXML
    private void contrepartie(ActionEvent event) {
        BigDecimalCompta ecart = UtilForm.convertStringToBigDecimalCompta(tfEcart.getText());

        // A gap of zero means the entry already balances, so no counterpart line is created.
        if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 0) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR,
                    "L'écriture est à zéro, impossible de passer une contrepartie.", ButtonType.OK);
            myAlert.showAndWait();
        } else {
            Journal myJournal = cbxJournal.getValue();
            PlanComptable compteContrepartie = myJournal.getCompteDeContrepartie();
            // A counterpart account number of 0 means the journal has none configured, which leads
            // to the error in the else branch.
            if (compteContrepartie.getNumPlanComptable() != 0) {
            	
                // A non-zero gap can only come from existing lines, so the table is not empty
                // here; the new line reuses the first line's label.
                LigneEcritureDetaillee premiereLigne = tvLigneEcriture.getItems().get(0);
                LigneEcritureDetaillee myContrePartieLigneEcritureDetaillee = new LigneEcritureDetaillee();
                // The gap is credit minus debit. With debit 150 and credit 100 the gap is -50, so
                // a credit line of 50 is added; with a positive gap a debit line of that amount is
                // added instead. Either way both totals end up equal.
                if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
                    myContrePartieLigneEcritureDetaillee.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                    myContrePartieLigneEcritureDetaillee.setMontantCredit(new BigDecimalCompta(ecart.abs()));
                }
                if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                    myContrePartieLigneEcritureDetaillee.setMontantDebit(ecart);
                    myContrePartieLigneEcritureDetaillee.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                }
                compteContrepartie.setAffichage(compteContrepartie.getNumCompteGeneral() + " - " + compteContrepartie.getLib());
                myContrePartieLigneEcritureDetaillee.setLib(premiereLigne.getLib());
                myContrePartieLigneEcritureDetaillee.setLePlanComptable(compteContrepartie);
                myContrePartieLigneEcritureDetaillee.setLecriture(myEcriture);
                List<Rubrique> listRubriques = new ArrayList<>();
                // An empty Rubrique and Locataire are set so the table's cell factories, which
                // read the first rubrique and the tenant code, have objects to read.
                listRubriques.add(new Rubrique());
                myContrePartieLigneEcritureDetaillee.setLesRubriques(listRubriques);
                myContrePartieLigneEcritureDetaillee.setLeLocataire(new Locataire());
                myContrePartieLigneEcritureDetaillee.setNumCopro("");

                tvLigneEcriture.getItems().add(myContrePartieLigneEcritureDetaillee);

                calculTotaux();
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR,
                        "Pas de compte de contrepartie associé à ce journal.", ButtonType.OK);
                myAlert.showAndWait();
            }
        }
    }

    /**
     * Restricts amount entry from the selected rubrique: a typeProp containing "-" allows only
     * debit and forces credit to "0.00", any other typeProp allows only credit. With no rubrique
     * selected, both fields are editable and cleared.
     */
    @FXML
    private void showDebitOrCredit(ActionEvent event) {
        Rubrique rubSelect;

        if (cbxRubrique.getSelectionModel().getSelectedIndex() != -1) {
            rubSelect = cbxRubrique.getValue();
            if (rubSelect.getTypeProp().contains("-")) {
                tfDebit.setEditable(true);
                tfCredit.setEditable(false);
                tfCredit.setText("0.00");
            } else {
                tfDebit.setEditable(false);
                tfCredit.setEditable(true);
                tfDebit.setText("0.00");
            }
        } else {
            tfDebit.setEditable(true);
            tfCredit.setEditable(true);
            tfCredit.setText("");
            tfDebit.setText("");
        }
    }

    /**
     * The VBox id doubles as the expanded or collapsed state flag; showing moves the toolbar to
     * span two columns and enables the PDF export button.
     */
    @FXML
    public void toolBarEditionDetailsShow() {
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 4, 1, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }

    /**
     * Reverses toolBarEditionDetailsShow: the toolbar goes back to a single cell, the PDF export
     * button is disabled and the id returns to "notExpanded".
     */
    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 4, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Builds the shared fade played by both toolbar handlers: opacity goes from 0.5 to 1 over 400
     * ms in a single cycle, so auto-reverse has no visible effect.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    private void supprimer(ActionEvent event) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Removes the selected line from the table and recomputes the totals. In update mode the line
     * is also queued in listeEcrituresASupp so valider deletes it in the database.
     */
    @FXML
    private void supprimerLigneEcriture(ActionEvent event) {
        myLigneEcritureDetaillee = tvLigneEcriture.getSelectionModel().getSelectedItem();
        if (myLigneEcritureDetaillee != null) {
            if ("update".equals(action)) {
                listeEcrituresASupp.add(myLigneEcritureDetaillee);
            }
            tvLigneEcriture.getItems().remove(myLigneEcritureDetaillee);
            myLigneEcritureDetaillee = new LigneEcritureDetaillee();
            tvLigneEcriture.refresh();
            calculTotaux();
        }
    }

    /**
     * Loads the selected line back into the input fields and removes it from the table until it is
     * added again. myLigneEcritureDetaillee keeps the same object, so its stored num survives and
     * the save updates the line rather than creating a new one.
     */
    @FXML
    private void editLigneEcriture(ActionEvent event) {
        myLigneEcritureDetaillee = tvLigneEcriture.getSelectionModel().getSelectedItem();
        if (myLigneEcritureDetaillee != null) {

            cbxCompteGeneral.getSelectionModel().select(myLigneEcritureDetaillee.getLePlanComptableGeneral());
            cbxCompteAuxiliaire.getSelectionModel().select(myLigneEcritureDetaillee.getLePlanComptable());
            // The tenant and rubrique boxes are restored only if currently visible; their
            // visibility depends on the accounts selected just above.
            if (cbxLocataire.isVisible()) {
                cbxLocataire.getSelectionModel().select(myLigneEcritureDetaillee.getLeLocataire());
            }
            if (cbxRubrique.isVisible()) {
                // The rubrique is restored only when the line has one with a non-zero numProp, so
                // an empty placeholder Rubrique leaves the box unchanged.
                if (!myLigneEcritureDetaillee.getLesRubriques().isEmpty() && myLigneEcritureDetaillee.getLesRubriques().get(0).getNumProp() != 0) {
                    cbxRubrique.getSelectionModel().select(myLigneEcritureDetaillee.getLesRubriques().get(0));
                }
            }
            tfCredit.setText(UtilForm.convertBigDecimalComptaToString(myLigneEcritureDetaillee.getMontantCredit()));
            tfDebit.setText(UtilForm.convertBigDecimalComptaToString(myLigneEcritureDetaillee.getMontantDebit()));
            tfLibLigneEcriture.setText(myLigneEcritureDetaillee.getLib());

            tvLigneEcriture.getItems().remove(myLigneEcritureDetaillee);
            calculTotaux();
            // Saving is disabled while a line is out of the table for editing; validationPossible
            // enables it again once the line is re-added.
            btnEdit.setDisable(true);
            btnValider.setDisable(true);
        }
    }

    /**
     * Builds the line in a fixed order: the header object, then the line object, then its
     * rubrique, tenant, accounts and amounts, and only then validates it. If validation fails, the
     * filled line object is kept for the next attempt.
     */
    @FXML
    private void addLigneEcriture(ActionEvent event) {
        newEcriture();
        newLigneEcriture();
        gestionRubriques();
        gestionLocataire();
        gestionPlanComptable();
        BigDecimalCompta montantCredit = UtilForm.convertStringToBigDecimalCompta(tfCredit.getText());
        BigDecimalCompta montantDebit = UtilForm.convertStringToBigDecimalCompta(tfDebit.getText());
        majObjetLigneEcriture(montantCredit, montantDebit);
        validationPossible(montantCredit, montantDebit);
        // After every attempt the line label is reset to the header label, ready for the next
        // line.
        tfLibLigneEcriture.setText(tfLibEcriture.getText());
    }

    /**
     * The first added line creates the header object and locks the header label, date and journal,
     * so every line belongs to the same entry; resetForm unlocks them.
     */
    private void newEcriture() {
        if (myEcriture == null) {
            myEcriture = new Ecriture();
            tfLibEcriture.setEditable(false);
            dpDateEcriture.setDisable(true);
            cbxJournal.setDisable(true);
        }
    }

    private void newLigneEcriture() {
        if (myLigneEcritureDetaillee == null) {
            myLigneEcritureDetaillee = new LigneEcritureDetaillee();
        }
    }

    /**
     * Every line gets exactly one rubrique: the selected one when the box is visible, otherwise an
     * empty Rubrique.
     */
    private void gestionRubriques() {
        List<Rubrique> listeRubrique = new ArrayList<>();
        if (cbxRubrique.isVisible()) {
            listeRubrique.add(cbxRubrique.getSelectionModel().getSelectedItem());
        } else {
            //meme si la rubrique n'est pas choisie, on ajoute quand meme
            //une rubrique vide (id=0) à l'écriture
            listeRubrique.add(new Rubrique());
        }
        myLigneEcritureDetaillee.setLesRubriques(listeRubrique);
    }

    private void gestionLocataire() {
        // Text typed into the tenant box is matched against each item's toString; a Locataire
        // value is used directly. In both cases the line's copro number is copied from the chosen
        // entry.
        if (cbxLocataire.isVisible() && cbxLocataire.getSelectionModel().getSelectedItem() != null) {
            if (!(cbxLocataire.getValue() instanceof Locataire)) {
                for (Locataire loc : cbxLocataire.getItems()) {
                    if (loc.toString().equals(cbxLocataire.getValue())) {
                        myLigneEcritureDetaillee.setLeLocataire(loc);
                        myLigneEcritureDetaillee.setNumCopro(loc.getNumeroCopro());
                        break;
                    }
                }
            } else {
                myLigneEcritureDetaillee.setLeLocataire(cbxLocataire.getSelectionModel().getSelectedItem());
                myLigneEcritureDetaillee.setNumCopro(cbxLocataire.getSelectionModel().getSelectedItem().getNumeroCopro());
            }
        }

        // A line without a tenant gets an empty Locataire and an empty copro number, so the code
        // column never meets a null tenant.
        if (myLigneEcritureDetaillee.getLeLocataire() == null) {
            myLigneEcritureDetaillee.setLeLocataire(new Locataire());
            myLigneEcritureDetaillee.setNumCopro("");
        }
    }

    private void gestionPlanComptable() {
        myLigneEcritureDetaillee.setLePlanComptable(myCompteAuxiliaire);
        myLigneEcritureDetaillee.setLePlanComptableGeneral(myCompteGeneral);
    }

    private void majObjetLigneEcriture(BigDecimalCompta montantCredit, BigDecimalCompta montantDebit) {
        myLigneEcritureDetaillee.setLecriture(myEcriture);
        myLigneEcritureDetaillee.setLettrage("");
        myLigneEcritureDetaillee.setLib(tfLibLigneEcriture.getText());
        myLigneEcritureDetaillee.setMontantCredit(montantCredit);
        myLigneEcritureDetaillee.setMontantDebit(montantDebit);

        // Overwrites the tenant set by gestionLocataire when the box holds a Locataire object,
        // while the copro number set earlier stays as it was.
        if (cbxLocataire.isVisible() && cbxLocataire.getValue() != null) {
            if (cbxLocataire.getValue() instanceof Locataire) {
                myLigneEcritureDetaillee.setLeLocataire(cbxLocataire.getValue());
            }
        }
    }

    /**
     * Validates in a fixed order and shows only the first failure. The amounts fail when neither
     * is above zero: credit 0 and debit 0 is rejected, credit 0 and debit 25 passes. Next, a
     * visible tenant or rubrique box must have a selection.
     */
    private void validationPossible(BigDecimalCompta montantCredit, BigDecimalCompta montantDebit) {
        if ((montantCredit.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 1)
                && (montantDebit.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 1)) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Les montants ne sont pas valides.", ButtonType.OK);
            myAlert.showAndWait();
        } else if (cbxLocataire.isVisible() && cbxLocataire.getSelectionModel().getSelectedIndex() == -1) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Choisir un locataire.", ButtonType.OK);
            myAlert.showAndWait();
        } else if (cbxRubrique.isVisible() && cbxRubrique.getSelectionModel().getSelectedIndex() == -1) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Choisir une rubrique.", ButtonType.OK);
            myAlert.showAndWait();
        } else {
            // On success the line is appended, the totals are recomputed, editing and saving are
            // enabled, and the line fields and selections are cleared. A new line object is
            // created so the next add does not change the row just added.
            tvLigneEcriture.getItems().add(myLigneEcritureDetaillee);
            tvLigneEcriture.refresh();
            calculTotaux();
            btnEdit.setDisable(false);
            btnValider.setDisable(false);

            tfCredit.setText("");
            tfDebit.setText("");
            tfLibLigneEcriture.setText("");
            cbxCompteGeneral.getSelectionModel().select(-1);
            cbxCompteAuxiliaire.getSelectionModel().select(-1);
            cbxLocataire.getSelectionModel().select(-1);
            cbxRubrique.getSelectionModel().select(-1);
            myLigneEcritureDetaillee = new LigneEcritureDetaillee();
        }
    }

    /**
     * The action code, empty lettrage and entry date are set only when creating; the date, journal
     * and label are refreshed from the form in both modes.
     */
    private void majObjetEcriture() {
        if ("create".equals(action)) {
            myEcriture.setAction("OPC");
            myEcriture.setLettrage("");
            myEcriture.setDateSaisie(LocalDate.now());            
        }
        myEcriture.setDateEcriture(dpDateEcriture.getValue());
        myEcriture.setLeJournal(cbxJournal.getValue());
        myEcriture.setLib(tfLibEcriture.getText());
    }

    /**
     * Sums the debit and credit of every row and writes the gap as credit minus debit. For
     * example, debits 100 and 50 with a credit of 120 give a gap of -30, shown red and
     * left-aligned; a positive gap is aligned right.
     */
    private void calculTotaux() {
        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);

        for (LigneEcritureDetaillee ligneEcritureDetaillee : tvLigneEcriture.getItems()) {
            totalDebit = totalDebit.add(ligneEcritureDetaillee.getMontantDebit());
            totalCredit = totalCredit.add(ligneEcritureDetaillee.getMontantCredit());
        }

        tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
        tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));

        BigDecimalCompta ecart = totalCredit.subtract(totalDebit);

        if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            // The style class can be added on every recalculation, and removeAll in the balanced
            // branch strips all copies at once.
            tfEcart.getStyleClass().add("lblRougeImportant");

            if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                tfEcart.setAlignment(Pos.CENTER_RIGHT);
            } else {
                tfEcart.setAlignment(Pos.CENTER_LEFT);
            }
        } else {
            tfEcart.getStyleClass().removeAll("lblRougeImportant");
            tfEcart.setAlignment(Pos.CENTER);
        }

        tfEcart.setText(UtilForm.convertBigDecimalComptaToString(ecart));
    }

    /**
     * newEcriture guarantees a header object exists before the form is cleared; resetForm itself
     * never clears myEcriture.
     */
    @FXML
    private void annuler(ActionEvent event) {
        newEcriture();
        resetForm();
    }

    /**
     * Unlocks the header fields, resets every input to its default and empties the table before
     * recomputing the zero totals.
     */
    public void resetForm() {
        tfLibEcriture.setEditable(true);
        dpDateEcriture.setDisable(false);
        cbxJournal.setDisable(false);

        tfLibEcriture.setText("");
        dpDateEcriture.setValue(LocalDate.now());
        cbxJournal.getSelectionModel().selectFirst();

        tfCredit.setText("");
        tfDebit.setText("");
        tfLibLigneEcriture.setText("");
        cbxCompteGeneral.getSelectionModel().select(-1);
        cbxCompteAuxiliaire.getSelectionModel().select(-1);
        cbxLocataire.getSelectionModel().select(-1);
        cbxRubrique.getSelectionModel().select(-1);

        tvLigneEcriture.getItems().clear();
        // Replacing the items list fires the itemsProperty listener from initCtrl, which moves the
        // btnEdit listener onto the new list.
        tvLigneEcriture.setItems(FXCollections.observableArrayList());

        myLigneEcritureDetaillee = new LigneEcritureDetaillee();
        calculTotaux();
    }

    /**
     * Saves the entry only if the table has lines, the date check passes and the entry balances
     * with a non-zero total; each failure shows its own alert.
     */
    @FXML
    private void valider(ActionEvent event) {
        String in = "";//variable qui va contenir les comptes des lignes saisies
        // Builds a comma-separated list of the lines' plan comptable numbers: rows on accounts 12
        // and 40 give "12, 40" once the trailing ", " is cut.
        if (tvLigneEcriture.getItems().size() > 0) {
            for (LigneEcriture lec : tvLigneEcriture.getItems()) {
                in += lec.getLePlanComptable().getNumPlanComptable() + ", "; //on récupére tous les comptes dans une variable
            }
            in = in.substring(0, in.length() - 2);//on retire la dernière virgule

            // Users whose rank number is 1 or 7 always skip this check. For any other rank the
            // save is refused unless the entry date is strictly after the last bank reconciliation
            // date returned for those accounts.
            if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 1 && Historique.getMyInstance().getUtilisateur().getRang().getNum() != 7 && ((Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1 || Historique.getMyInstance().getUtilisateur().getRang().getNum() == 7) ? false : !dpDateEcriture.getValue().isAfter(DAOFactory.getRapprochementBancaireDAO().getLastDate(in)))) {// on vérifie que la date est postérieure au dernier rapprochement bancaire
                MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Il existe déjà un rapprochement bancaire postérieur à la date selectionnée", ButtonType.OK);
                myAlert.showAndWait();
            } else {
            	
                try {
                    majObjetEcriture();

                    BigDecimalCompta ecart = UtilForm.convertStringToBigDecimalCompta(tfEcart.getText());
                    BigDecimalCompta totalCredit = UtilForm.convertStringToBigDecimalCompta(tfTotalCredit.getText());
                    BigDecimalCompta totalDebit = UtilForm.convertStringToBigDecimalCompta(tfTotalDebit.getText());

                    // Both conditions are needed: a zero gap alone would also accept an entry
                    // whose lines are all zero.
                    if (ecart.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 0
                            && (totalCredit.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                            || totalDebit.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0)) {
                        String message = "Ecriture modifiée.";
                        if ("create".equals(action)) {
                            message = "Ecriture validée.";
                        } else if ("update".equals(action)) {
                            // In update mode the lines queued for removal are deleted first, then
                            // the rubrique links of the lines loaded by details are dropped, so
                            // the save can recreate them.
                            suppressionLignesEcritures();
                            for (LigneEcritureDetaillee led : myEcriture.getLesLignesEcriture()) { // supprime les rubriques liées des lignes existantes
                            	DAOFactory.getLigneEcritureDAO().deleteRubLieeCompta(led);
                            }
                        }
                        // The header must be saved first because create returns the stored
                        // Ecriture, which is then attached to every line before the lines are
                        // written.
                        genererEcritureComptableCreationModification();
                        genererEcritureComptableCreationModificationLigne();
                        // A fresh Ecriture with num 0 replaces the saved one, so the next save
                        // creates a new entry instead of updating this one.
                        myEcriture = new Ecriture();
                        resetForm();
                        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, message, ButtonType.OK);
                        myAlert.showAndWait();
                        action = "create";
                    } else {
                        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Ecriture déséquilibrée.", ButtonType.OK);
                        myAlert.showAndWait();
                    }

                } catch (Exception e) {
                    ExceptionManager.showException(e);
                }
            }
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune ligne à valider", ButtonType.OK);
            myAlert.showAndWait();
        }
    }

    /**
     * A num of 0 marks an unsaved header: create is called and its returned object replaces
     * myEcriture; otherwise the existing record is updated.
     */
    public void genererEcritureComptableCreationModification() {
        if (myEcriture.getNum() == 0) {
            myEcriture = myEcritureDao.create(myEcriture);
        } else {
            myEcritureDao.update(myEcriture);
        }
    }

    /**
     * Lines with num 0 are created; stored lines are updated and get their rubrique links written
     * again, after valider removed the old links in update mode.
     */
    public void genererEcritureComptableCreationModificationLigne() {
        for (LigneEcritureDetaillee led : tvLigneEcriture.getItems()) {
            led.setLecriture(myEcriture);
            if (led.getNum() == 0) {
                DAOFactory.getLigneEcritureDAO().create(led);
            } else {
                DAOFactory.getLigneEcritureDAO().s_update(led);
                DAOFactory.getLigneEcritureDAO().createRubLieeCompta(led);
            }
        }
    }

    /**
     * Deletes each line queued by supprimerLigneEcriture; it is called only in update mode,
     * because only details creates that list.
     */
    private void suppressionLignesEcritures() {
        for (LigneEcritureDetaillee led : listeEcrituresASupp) {
            myLigneEcritureDao.delete(led);
        }
    }

    /**
     * fonction de réception des données à modifier.
     *
     * @param myEcriture
     */
    public void setMyEcriture(Ecriture myEcriture) {
        this.myEcriture = myEcriture;
    }

    /**
     * Switches the form to update mode and loads the header supplied through setMyEcriture into
     * the form, after rebuilding each line's display data. It must be called after setMyEcriture.
     */
    public void details() {
        action = "update";

        if (myEcriture != null) {

            listeEcrituresASupp = new ArrayList<>();

            for (LigneEcritureDetaillee led : myEcriture.getLesLignesEcriture()) {

                // Sets the display text of the auxiliary and general accounts as "number - label"
                // so the combo boxes and edit mode can show them.
                led.getLePlanComptable().setAffichage(led.getLePlanComptable().getNumCompteAuxiliaire()
                        + " - " + led.getLePlanComptable().getLib());

                // The general account is looked up from the line's general account number with a
                // fixed second argument, and its display text reuses the auxiliary account's
                // label.
                PlanComptable lePlanComptableGeneral = DAOFactory.getPlanComptableDAO()
                        .find(led.getLePlanComptable().getNumCompteGeneral(), "00000000");
                led.setLePlanComptableGeneral(lePlanComptableGeneral);
                led.getLePlanComptableGeneral().setAffichage(led.getLePlanComptable().getNumCompteGeneral()
                        + " - " + led.getLePlanComptable().getLib());

                // A line with no tenant but a copro number gets the same "LE PROPRIETAIRE (copro)"
                // placeholder built in showCbxLoc.
                if (led.getLeLocataire() == null) {
                    if (led.getNumCopro() != null) {
                        Locataire fauxLocataire = new Locataire();
                        fauxLocataire.setNom("LE PROPRIETAIRE (" + led.getNumCopro() + ")");
                        fauxLocataire.setCode("");
                        fauxLocataire.setPrenom("");
                        fauxLocataire.setNumeroCopro(led.getNumCopro());
                        led.setLeLocataire(fauxLocataire);
                    }
                    System.out.println(led.getNum());
                }

                List<Rubrique> listRubComplete = new ArrayList<>();

                // Rubriques with a non-zero numProp are replaced by full records from the DAO; if
                // none qualify, the original list is kept, so the rubrique column still has a
                // first element.
                for (Rubrique rub : led.getLesRubriques()) {
                    if (rub.getNumProp() != 0) {
                        Rubrique rub2 = myRubriqueDao.find(rub.getNumProp());
                        listRubComplete.add(rub2);
                    }
                }
                if (!listRubComplete.isEmpty()) {
                    led.setLesRubriques(listRubComplete);
                }

            }
            dpDateEcriture.setValue(myEcriture.getDateEcriture());
            cbxJournal.getSelectionModel().select(myEcriture.getLeJournal());
            tfLibEcriture.setText(myEcriture.getLib());
            // The table is filled only after the lines are completed above, and the totals are
            // then recomputed from them.
            tvLigneEcriture.getItems().addAll(myEcriture.getLesLignesEcriture());
            calculTotaux();
        }

    }

    @FXML
    private void exportDOC(ActionEvent event) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @FXML
    private void exportPDF(ActionEvent event) {
    }

    /**
     * Puts the cursor in the header label with its text selected, so the user can type over it
     * right away.
     */
    private void requestFocus() {
        Platform.runLater(
                new Runnable() {
            @Override
            public void run() {
                tfLibEcriture.requestFocus();
                tfLibEcriture.selectAll();
            }
        });
    }
    
    /**
     * Resets the credit field to "0.00", writing it only when it holds a different value.
     */
    @FXML
    private void clearTfCredit(){
        if (!tfCredit.getText().equals("0.00"))
        tfCredit.setText("0.00");
    }
    
    /**
     * Resets the debit field to "0.00", writing it only when it holds a different value.
     */
    @FXML
    private void clearTfDebit(){
        if (!tfDebit.getText().equals("0.00"))
        tfDebit.setText("0.00");
    }
}
