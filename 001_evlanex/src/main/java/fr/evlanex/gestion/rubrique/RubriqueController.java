/*
 * JavaFX form controller for creating, editing, deleting and printing "rubrique" records. A record
 * picked in cbxListeRub is copied into the form by detailsObj, and a new one starts from defaults
 * in ajouter. valider then reads the form back through majObjRubrique, saves it through the
 * rubrique DAO, writes a history line and rewrites the list of rubriques its percentage applies
 * to. That list lives in two tables: rubriques already linked on the right, and the remaining ones
 * on the left, with buttons moving selected rows between them. myRubrique is the record shared by
 * all these steps, so details or ajouter must run before valider or supprimer.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Screen controller whose form, history line and percentage tables all work on the single record
 * held in myRubrique.
 */
public class RubriqueController extends FicheController {

    @FXML
    private javafx.scene.control.ComboBox<Integer> cbxNumeroRubrique;
    public ComboBox<String> cbxTypeRubrique;
    public ComboBox<String> cbxSigneRubrique;
    public ComboBox<PlanComptable> cbxCompteGeneral;
    @FXML
    private javafx.scene.control.ComboBox<Rubrique> cbxListeRub;
    @FXML
    private CheckBox ckbxAugmenter;
    @FXML
    private CheckBox ckbxIndemnites;
    @FXML
    private CheckBox ckbxSelectionnee;
    @FXML
    private RadioButton rdbAppel;
    @FXML
    private RadioButton rdbReddition;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbPourcent;
    @FXML
    private HBox hbRedditionOuQuittance;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private Label lblError;
    @FXML
    private Label lblCompteGeneral;
    @FXML
    private Label lblmodifiable;
    @FXML
    private TextFieldLimited tfLibelleRubrique;
    @FXML
    private TextFieldLimited tfMontantDefaut;
    @FXML
    private TextFieldLimited tfPourcentageRubrique;
    @FXML
    private TextFieldLimited tfPourcentageTVA;
    @FXML
    private TableView<Rubrique> tvRubriquesPourcentage;
    @FXML
    private TableView<Rubrique> tvListeRubriques;
    @FXML
    private TableColumn colNumRubPour;
    @FXML
    private TableColumn colLibRubPour;
    @FXML
    private TableColumn colNumRub;
    @FXML
    private TableColumn colLibRub;
    @FXML
    private TableColumn colTypeRub;
    @FXML
    private TableColumn colTypeRubPour;
    @FXML
    private Button btnMail;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnAjouterPourcent;
    @FXML
    private Button btnSupprimerPourcent;
    public ComboBox<CodeImpot> cbxCodeImpots;
    public ComboBox<CodeImpot> cbxCodeImpotsSCI;
    //objets
    private Rubrique myRubrique;
    //autre
    private String tablePrincipaleAffectee = "Rubrique";
    /**
     * One history line reused for each creation, modification and deletion; it is replaced by the
     * object that insertLigneHistorique returns.
     */
    private LigneHistorique myLigneHistorique;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The parent setup runs first, and the combo boxes are filled last, after the validator,
        // history line and tables exist.
        super.initialize(location, resources);
        addGridPanesToClear();
        dynamicController();
        eventForm();
        validator();
        historiqueUtilisateur();
        initializeTableViews();
        majComboBox();
        // Both move buttons start disabled; the table listeners only ever enable them, once a row
        // is selected.
        btnAjouterPourcent.setDisable(true);
        btnSupprimerPourcent.setDisable(true);
    }

    @Override
    public void addGridPanesToClear() {
        // gpDetails is the grid handed to the parent's annuler, valider and supprimer through
        // listGp.
        listGp.add(gpDetails);
    }

    @Override
    public void dynamicController() {
        cbxCompteGeneral.setPrefWidth(Double.MAX_VALUE);
        cbxListeRub.setPrefWidth(Double.MAX_VALUE);
        cbxNumeroRubrique.setPrefWidth(Double.MAX_VALUE);
        cbxSigneRubrique.setPrefWidth(Double.MAX_VALUE);
        cbxTypeRubrique.setPrefWidth(Double.MAX_VALUE);
        cbxCodeImpots.setPrefWidth(Double.MAX_VALUE);
        cbxCodeImpotsSCI.setPrefWidth(Double.MAX_VALUE);
        // Red text for the "NON MODIFIABLE" notice set by lockRubrique.
        lblmodifiable.setStyle("-fx-text-fill:#e90909ff;");
    }

    @Override
    public void eventForm() {
        // The increase and indemnity boxes are visible only while the call option is selected;
        // choosing reddition hides them but keeps their checked state.
        rdbAppel.selectedProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (rdbAppel.isSelected()) {
                    ckbxAugmenter.setVisible(true);
                    ckbxIndemnites.setVisible(true);
                } else {
                    ckbxAugmenter.setVisible(false);
                    ckbxIndemnites.setVisible(false);
                }
            }
        });
        // The general account field is hidden for owner-type rubriques, matching majObjRubrique,
        // which stores account 0 for that type. A null selection, as after a reset, leaves the
        // visibility unchanged.
        cbxTypeRubrique.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue != null) {
                    cbxCompteGeneral.setVisible(!newValue.equals("PROPRIÉTAIRE"));
                    lblCompteGeneral.setVisible(!newValue.equals("PROPRIÉTAIRE"));
                }
            }
        });
    }

    @Override
    public void validator() {
        // A new validator is built on every call; details and ajouter call this again after
        // filling the fields, so the checks run on the freshly loaded values.
        RubriqueValidatorController rubriqueVC
                = new RubriqueValidatorController(tfLibelleRubrique, tfMontantDefaut, tfPourcentageRubrique, tfPourcentageTVA);
        rubriqueVC.createValidatorControls();
        // The validator writes its messages to lblError and controls btnValider; valider only
        // proceeds when lblError is empty.
        rubriqueVC.validateControls(lblError, btnValider);
    }

    @Override
    public void historiqueUtilisateur() {
        // The history line is attached to the shared Historique instance before any action is
        // logged.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    private void initializeTableViews() {
        initializeTableView(tvRubriquesPourcentage);
        // Selecting a linked rubrique on the right enables the button that moves it back to the
        // left.
        tvRubriquesPourcentage.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    if (newSelection != null) {
                        btnSupprimerPourcent.setDisable(false);
                    }
                }
        );
        initializeTableView(tvListeRubriques);
        // Selecting a rubrique on the left enables the button that adds it to the percentage list.
        tvListeRubriques.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    if (newSelection != null) {
                        btnAjouterPourcent.setDisable(false);
                    }
                }
        );
    }

    /**
     * Both tables share the same setup: read-only, multiple selection so several rows can be moved
     * at once, and columns found by their header text.
     */
    private void initializeTableView(TableView tv) {
        tv.setEditable(false);
        tv.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tv.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        //Je recupe mes colonnes par leur nom et je leur donne une propriété à afficher.
        TableColumn col1 = getTableColumnByName(tv, "N°");
        TableColumn col2 = getTableColumnByName(tv, "LIBELLE");
        TableColumn col3 = getTableColumnByName(tv, "TYPE");
        col1.setSortType(TableColumn.SortType.ASCENDING);
        // PropertyValueFactory reads the numProp, libProp and typeProp properties of each Rubrique
        // row.
        col1.setCellValueFactory(new PropertyValueFactory("numProp"));
        col2.setCellValueFactory(new PropertyValueFactory("libProp"));
        col3.setCellValueFactory(new PropertyValueFactory("typeProp"));
    }

    /**
     * Permet de récupèrer une colonne par son nom, elle retourne la reférence d'une table column, si elle ne
     * l'a trouve pas elle renvoient null.
     */
    private <T> TableColumn<T, ?> getTableColumnByName(TableView<T> tableView, String name) {
        // Linear scan with a case-sensitive exact match; if two columns share a header, the first
        // one wins.
        for (TableColumn<T, ?> col : tableView.getColumns()) {
            if (col.getText().equals(name)) {
                return col;
            }
        }
        return null;
    }

    @Override
    public void majComboBox() {
        // The rubrique list is reloaded from the DAO each time, so calls after saving or deleting
        // show the current records; select(-1) leaves nothing chosen.
        cbxListeRub.setItems(FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeObj()));
        cbxListeRub.getSelectionModel().select(-1);
        ArrayList<String> listeType = new ArrayList<>();
        // The order matters: detailsObj selects index 0 for an owner type and index 1 otherwise,
        // and majObjRubrique compares these exact labels.
        listeType.add("PROPRIÉTAIRE");
        listeType.add("GARDÉE");
        cbxTypeRubrique.setItems(FXCollections.observableArrayList(listeType));
        ArrayList<String> listeSignes = new ArrayList<>();
        // Index 0 is "+" and index 1 is "-", the positions detailsObj relies on when decoding the
        // stored type.
        listeSignes.add("+");
        listeSignes.add("-");
        cbxSigneRubrique.setItems(FXCollections.observableArrayList(listeSignes));
        cbxCompteGeneral.setItems(
                FXCollections.observableArrayList(DAOFactory.getPlanComptableDAO().getListeObj("G")));
        cbxCodeImpots.setItems(FXCollections.observableArrayList(CodeImpot.getListe()));
        cbxCodeImpotsSCI.setItems(FXCollections.observableArrayList(CodeImpot.getListeSCI()));
    }

    @FXML
    public void details() {
        // Nothing happens when no rubrique is selected in the list.
        if (cbxListeRub.getSelectionModel().getSelectedIndex() != -1) {
            super.details(gpDetails);
            myRubrique = cbxListeRub.getSelectionModel().getSelectedItem();
            // An existing record keeps its number, so the number combo is disabled before the
            // fields are loaded.
            cbxNumeroRubrique.setDisable(true);
            detailsObj();
            // The validator is rebuilt after detailsObj has filled the text fields.
            validator();
            // Rubriques linked to accounting get their structural fields locked; the others are
            // unlocked in case a previous record left them locked.
            if (myRubrique.isLieeCompta()) {
                lockRubrique(true);
            } else {
                lockRubrique(false);
            }
        }
    }

    @FXML
    public void ajouter() {
        // A fresh object is created, so no value from the previously shown record is carried over.
        myRubrique = new Rubrique();
        super.ajouter(gpDetails);
        resetCbx(cbxListeRub);
        List<Integer> liste = new ArrayList<>();
        // Candidate numbers run from 100 to 200 inclusive (101 values), minus those already used;
        // for example, if 100 and 101 are taken, 102 is preselected.
        for (int i = 100; i <= 200; i++) {
            liste.add(i);
        }
        liste.removeAll(DAOFactory.getRubriqueDAO().getNumerosUsed());
        cbxNumeroRubrique.setItems(FXCollections.observableArrayList(liste));
        cbxNumeroRubrique.getSelectionModel().selectFirst();
        cbxNumeroRubrique.setDisable(false);
        cbxTypeRubrique.getSelectionModel().selectFirst();
        cbxSigneRubrique.getSelectionModel().selectFirst();
        cbxCompteGeneral.getSelectionModel().selectFirst();
        // The tax codes default to the last entry of each CodeImpot list.
        cbxCodeImpots.getSelectionModel().selectLast();
        cbxCodeImpotsSCI.getSelectionModel().selectLast();
        rdbAppel.setSelected(true);
        ckbxAugmenter.setSelected(false);
        ckbxIndemnites.setSelected(false);
        ckbxSelectionnee.setSelected(false);
        lockRubrique(false);
        // Numeric fields start at "0.00" so that the validator and the parsing in valider have
        // text to read.
        tfMontantDefaut.setText("0.00");
        tfPourcentageTVA.setText("0.00");
        tfPourcentageRubrique.setText("0.00");
        validator();
    }

    @FXML
    public void annuler() {
        super.annuler(gpDetails, listGp);
        super.resetCbx(cbxListeRub);
        cbxListeRub.setDisable(false);
    }

    @FXML
    public void valider() {
        if (lblError.getText().equals("")) {
            // A rubrique that has linked rubriques must carry a non-zero percentage; for example,
            // "0.00" with two rows on the right gives 0.0, and the save is refused with an error
            // alert.
            if (Double.parseDouble(tfPourcentageRubrique.getText()) == 0 && tvRubriquesPourcentage.getItems().size() > 0) {
                MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
                alertInfo.setHeaderText("Erreur rubrique");
                alertInfo.setTitle("Erreur");
                alertInfo.setContentText("Veuillez saisir un pourcentage appliqué supérieur à 0");
                alertInfo.showAndWait();
            } else {
                // The record is saved before the parent valider resets the form, because
                // updateOrCreate still reads the form fields.
                updateOrCreate();
                super.valider(gpDetails, listGp);
                cbxListeRub.setDisable(false);
            }
        }
    }

    @FXML
    public void supprimer() {
        // Deletion is refused when the number is in the accounting-linked list or is reported as
        // used by isUsed; myRubrique must already have been loaded by details.
        List<Integer> listeRubLiees = DAOFactory.getRubriqueDAO().getListeRubriquesLieesCompta();
        if (!listeRubLiees.contains(myRubrique.getNumProp())
                && !DAOFactory.getRubriqueDAO().isUsed(myRubrique.getNumProp())) {
            // The percentage links, the list refresh and the history line follow only when the
            // parent delete returns true; the log uses the number and label still held in memory.
            if (super.supprimer(DAOFactory.getRubriqueDAO(), myRubrique, gpDetails, listGp)) {
                DAOFactory.getRubriqueDAO().deleteListeRubPourPourcentageBy(myRubrique.getNumProp());
                majComboBox();
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Suppression");
                myLigneHistorique.setIdObjetProp(Integer.toString(myRubrique.getNumProp()));
                myLigneHistorique.setContenuProp(myRubrique.getLibProp() + " " + myRubrique.getTypeProp());
                myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            }
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR,
                    "Impossible de supprimer cette rubrique car celle ci "
                    + "est présente en comptabilité ou liée à une catégorie dans les paramètres "
                    + "comptabilité.",
                    ButtonType.CLOSE);
            myAlert.showAndWait();
        }
    }

    @FXML
    public void ajouterRubriquePourcentage() {
        // The selected rows are added to the right table before being removed from the left one,
        // because clearing the selection afterwards empties this selection list. These moves stay
        // in memory until valider persists them.
        ObservableList selectedRubriquesToAdd = tvListeRubriques.getSelectionModel().getSelectedItems();
        // Ajouter les rubriques sélectionnées à la TableView de droite
        if (selectedRubriquesToAdd != null && !selectedRubriquesToAdd.isEmpty()) {
            tvRubriquesPourcentage.getItems().addAll(selectedRubriquesToAdd);
            // Supprimer les rubriques sélectionnées de la TableView de gauche
            tvListeRubriques.getItems().removeAll(selectedRubriquesToAdd);
            tvListeRubriques.getSelectionModel().clearSelection();
        }
    }

    @FXML
    public void supprimerRubriquePourcentage() {
        // Mirror of ajouterRubriquePourcentage: selected linked rows go back to the left table,
        // and the link is only dropped in the database at the next valider.
        ObservableList selectedRubriquesToDelete = tvRubriquesPourcentage.getSelectionModel().getSelectedItems();
        // Ajouter les rubriques sélectionnées à la TableView de gauche
        if (selectedRubriquesToDelete != null && !selectedRubriquesToDelete.isEmpty()) {
            tvListeRubriques.getItems().addAll(selectedRubriquesToDelete);
            // Supprimer les rubriques sélectionnées de la TableView de droite
            tvRubriquesPourcentage.getItems().removeAll(selectedRubriquesToDelete);
            tvRubriquesPourcentage.getSelectionModel().clearSelection();
        }
    }

    @FXML
    private void genererPdf(ActionEvent event) {
        // The PDF is built inside a Task handed to Tache.pleaseWaitPDF, which is given the work of
        // loading every rubrique and its account.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    HashMap parametres = new HashMap<>();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    List<Rubrique> lRub = DAOFactory.getRubriqueDAO().getListeObj();
                    List<RubriquePDF> rubriquePDF = new ArrayList<>();
                    for (Rubrique rubrique : lRub) {
                        RubriquePDF rubPDF = new RubriquePDF();
                        // A general account of 0 means no account, so no plan comptable is looked
                        // up and that wrapper keeps a null account.
                        if (rubrique.getCompteGeneral() != 0) {
                            rubPDF.setPlanComptable(DAOFactory.getPlanComptableDAO().find(rubrique.getCompteGeneral()));
                        }
                        rubPDF.setRubrique(rubrique);
                        rubriquePDF.add(rubPDF);
                    }
                    // The output directory name is the name of the Rubriques constant.
                    String dir = DirDocGeneraux.Rubriques.name();
                    String msg = ExportPDF.makePDF("FicheRubrique", "FicheRubrique", dir, rubriquePDF, parametres);
                    // The message returned by makePDF replaces the "Préparation du PDF..." status
                    // text.
                    updateMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionManager.showException(e);
                    // After the exception is displayed, it is rethrown so that the task ends in
                    // failure instead of returning true.
                    throw e;
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Verrouiller les champs modifiables d'une rubrique liée à la comptabilité
     */
    private void lockRubrique(boolean lock) {
        // Only the number, account, type, sign, call/reddition choice, the two checkboxes and the
        // delete button are locked; the label, amounts, tax codes and the selected checkbox stay
        // editable.
        cbxNumeroRubrique.setDisable(lock);
        cbxCompteGeneral.setDisable(lock);
        cbxTypeRubrique.setDisable(lock);
        cbxSigneRubrique.setDisable(lock);
        rdbAppel.setDisable(lock);
        rdbReddition.setDisable(lock);
        ckbxAugmenter.setDisable(lock);
        ckbxIndemnites.setDisable(lock);
        btnSupprimer.setDisable(lock);
        if (lock) {
            lblmodifiable.setText("NON MODIFIABLE");
        } else {
            lblmodifiable.setText("");
        }
    }

    @Override
    public void updateOrCreate() {
        // The object is filled from the form first; then it is either created, keeping the
        // returned object whose number the log uses, or updated.
        majObjRubrique();
        if (action.equals("create")) {
            myRubrique = DAOFactory.getRubriqueDAO().create(myRubrique);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myRubrique.getNumProp()));
            // The history content is the label followed by the stored type code, for example the
            // label then "G-".
            myLigneHistorique.setContenuProp(myRubrique.getLibProp() + " " + myRubrique.getTypeProp());
        } else {
            DAOFactory.getRubriqueDAO().update(myRubrique);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myRubrique.getNumProp()));
            myLigneHistorique.setContenuProp(myRubrique.getLibProp() + " " + myRubrique.getTypeProp());
        }
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        // The percentage links are rewritten after the main save, and majComboBox then reloads the
        // list so a new rubrique appears in it.
        updateOrCreateRubPourcentage();
        majComboBox();
    }

    private void updateOrCreateRubPourcentage() {
        // This is a full replacement: every existing link for this number is deleted, then each
        // row of the right table is inserted, so an empty table leaves no links.
        DAOFactory.getRubriqueDAO().deleteListeRubPourPourcentageBy(myRubrique.getNumProp());
        DAOFactory.getRubriqueDAO().insertListeRubPourPourcentageBy(myRubrique.getNumProp(), tvRubriquesPourcentage.getItems());
    }

    private void majObjRubrique() {
        if (action.equals("create")) {
            // The number is taken from the combo only on creation; when editing, the number loaded
            // by details is kept.
            myRubrique.setNumProp(cbxNumeroRubrique.getSelectionModel().getSelectedItem());
        }
        myRubrique.setLibProp(tfLibelleRubrique.getText());
        // The stored type is one letter plus the sign: owner with "+" gives "P+", kept with "-"
        // gives "G-". Both combos must have a value here, or toString throws.
        myRubrique.setTypeProp((cbxTypeRubrique.getValue().toString().equals("PROPRIÉTAIRE") ? "P" : "G")
                + cbxSigneRubrique.getValue().toString());
        myRubrique.setPourcentage(UtilForm.convertStringToBigDecimalCompta(tfPourcentageRubrique.getText()));
        myRubrique.setTauxTVA(UtilForm.convertStringToBigDecimalCompta(tfPourcentageTVA.getText()));
        myRubrique.setMontantParDefaut(UtilForm.convertStringToBigDecimalCompta(tfMontantDefaut.getText()));
        // "R" is stored for reddition and "Q" for every other state of the radio buttons.
        if (rdbReddition.isSelected()) {
            myRubrique.setQuittanceOuReddition("R");
        } else {
            myRubrique.setQuittanceOuReddition("Q");
        }
        int compteGeneral = 0;
        // The account number is stored only for the kept type with an account selected; an owner
        // type always stores 0, even if an account was left selected.
        if (cbxTypeRubrique.getValue().toString().equals("GARDÉE")
                && cbxCompteGeneral.getSelectionModel().getSelectedItem() != null) {
            compteGeneral = cbxCompteGeneral.getSelectionModel().getSelectedItem().getNumPlanComptable();
        }
        myRubrique.setCompteGeneral(compteGeneral);
        // Both tax code combos must have a selection, which ajouter and detailsObj provide.
        myRubrique.setCodeImpots(cbxCodeImpots.getValue().getNum());
        myRubrique.setCodeImpotsSCI(cbxCodeImpotsSCI.getValue().getNum());
        myRubrique.setAugmenter(ckbxAugmenter.isSelected());
        myRubrique.setIndemnites(ckbxIndemnites.isSelected());
        myRubrique.setSelectionnee(ckbxSelectionnee.isSelected());
    }

    @Override
    public void factoryDAO() {
        // UNUSED
    }

    private void detailsObj() {
        // When editing, the number combo holds only the record's own number, so it cannot be
        // changed.
        cbxNumeroRubrique.getItems().clear();
        cbxNumeroRubrique.getItems().add(myRubrique.getNumProp());
        cbxNumeroRubrique.getSelectionModel().selectFirst();
        tfLibelleRubrique.setText(myRubrique.getLibProp());
        tfMontantDefaut.setText(String.valueOf(myRubrique.getMontantParDefaut()));
        tfPourcentageRubrique.setText(String.valueOf(myRubrique.getPourcentage()));
        tfPourcentageTVA.setText(String.valueOf(myRubrique.getTauxTVA()));
        // Decoding mirrors majObjRubrique: "P+" lowercased contains "p" and selects owner, while
        // "G-" selects kept; a "+" anywhere selects index 0, otherwise "-".
        if (myRubrique.getTypeProp().toLowerCase().contains("p")) {
            cbxTypeRubrique.getSelectionModel().select(0);
        } else {
            cbxTypeRubrique.getSelectionModel().select(1);
        }
        if (myRubrique.getTypeProp().toLowerCase().contains("+")) {
            cbxSigneRubrique.getSelectionModel().select(0);
        } else {
            cbxSigneRubrique.getSelectionModel().select(1);
        }
        // An account of 0 clears the account selection; otherwise the PlanComptable found by
        // number is selected.
        if (myRubrique.getCompteGeneral() != 0) {
            PlanComptable pco = DAOFactory.getPlanComptableDAO().find(myRubrique.getCompteGeneral());
            cbxCompteGeneral.getSelectionModel().select(pco);
        } else {
            cbxCompteGeneral.getSelectionModel().select(-1);
        }
        // Only "R" selects reddition; any other stored value selects the call option, and that in
        // turn drives the checkbox visibility listener.
        if (myRubrique.getQuittanceOuReddition().equals("R")) {
            rdbReddition.setSelected(true);
        } else {
            rdbAppel.setSelected(true);
        }
        ckbxAugmenter.setSelected(myRubrique.isAugmenter());
        ckbxIndemnites.setSelected(myRubrique.isIndemnites());
        ckbxSelectionnee.setSelected(myRubrique.isSelectionnee());
        // The tax code objects are looked up by their stored numbers so that the combos can select
        // matching entries.
        cbxCodeImpots.getSelectionModel().select(CodeImpot.getCodeImpot(myRubrique.getCodeImpots()));
        cbxCodeImpotsSCI.getSelectionModel().select(CodeImpot.getCodeImpotSCI(myRubrique.getCodeImpotsSCI()));
        tvRubriquesPourcentage.getItems().removeAll();
        tvRubriquesPourcentage.getItems().clear();
        tvRubriquesPourcentage.refresh();
        // The right table is replaced with the rubriques currently linked to this number in the
        // database.
        tvRubriquesPourcentage.setItems(
                FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeObjBy(myRubrique.getNumProp())));
        tvListeRubriques.getItems().removeAll();
        tvListeRubriques.getItems().clear();
        tvListeRubriques.refresh();
        // The left table gets every rubrique in the main list except those already linked; this
        // relies on Rubrique equality, and the edited rubrique itself is not excluded.
        List<Rubrique> liste = new ArrayList<>();
        liste.addAll(cbxListeRub.getItems());
        liste.removeAll(tvRubriquesPourcentage.getItems());
        tvListeRubriques.setItems(FXCollections.observableArrayList(liste));
    }
}
