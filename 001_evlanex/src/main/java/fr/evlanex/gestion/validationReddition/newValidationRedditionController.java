/*
 * Screen controller that lets the user validate the redditions returned by findReddition. The
 * redditions are split into a cheque table and a transfer table according to each owner's payment
 * type. fillTvs loads the rows. The checkbox cells keep the co-owners of an indivision selected
 * together and save every change, and calculTotal keeps each total field in step with the selected
 * rows. The validation buttons group the selected rows into CumulReddition entries, one or more
 * per owner, then generate accounting entries, mark the rows valid and reload. The same grouping
 * feeds the SEPA transfer file; the other actions produce a transfer slip PDF, a mail-merge CSV
 * and one mail per owner with a PDF attachment, all built on background tasks. The list fields,
 * hashMapIndivision and txt are shared state that these handlers read after initialize has run.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.tableview.EditableStringCellFactory;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Gestion des redditions à éditer
 *
 */
public class newValidationRedditionController extends FicheController {

    //---------------------------------------------------------------------------------
    //                              VARIABLES FXML
    //---------------------------------------------------------------------------------
    public ComboBox<Journal> cbxJournal;
    public DatePicker dpDateValidation;
    public TabPane tabPaneDetails;
    //Tab Cheque
    public Tab tabCheque;
    public Tab tabVirement;
    public TextField tfRechercheCheque;
    public TextField tf1erCheque;
    public TextField tfDernierCheque;
    public TextField tfTotalCheque;
    public Button btnValiderCheque;
    //Tab Virement
    public TextField tfRechercheVirement;
    //Tabeau Chèque
    public TableView<newReddition> tvRedditionCheque;
    //Colonne cheque
    public TableColumn<newReddition, Boolean> colSelectCheque;
    public TableColumn<newReddition, String> colProprietaireCheque;
    public TableColumn<newReddition, String> colRegroupementCheque;
    public TableColumn<newReddition, BigDecimalCompta> colMontantCheque;
    public TableColumn<newReddition, String> colLibelleCheque;
    public TableView<newReddition> tvRedditionVirement;
    //Colonne Virement
    public TableColumn<newReddition, Boolean> colSelectVirement;
    public TableColumn<newReddition, String> colProprietaireVirement;
    public TableColumn<newReddition, String> colRegroupementVirement;
    public TableColumn<newReddition, BigDecimalCompta> colMontantVirement;
    public DatePicker dpOrdreVirement;
    public TextField tfTotalVirement;
    public Button btnValiderVirement;
    public Button btnValiderNumeroCheque;

    public VBox vbToolBarEdition;
    public GridPane gpToolBar;
    public GridPane gpDetails;
    public GridPane gpFiche;
    public Button btnExportPDF;
    public Button btnGenererSepa;
    public Button btnExportDOC;
    public Button btnMail=null;

    //---------------------------------------------------------------------------------
    //                                 VARIABLES
    //---------------------------------------------------------------------------------
    //boutons de sélection de l'ensemble des lignes
    private ImageView imgvSelectDeselectAllCheque;
    private ImageView imgvSelectDeselectAllVirement;

    private Label lblSelectDeselectAllCheque;
    private Label lblSelectDeselectAllVirement;
    // variable de sélection de l'ensemble d'un tableau
    private boolean selectAllCheque = true;
    private boolean selectAllVirement = true;

    //Liste Observable du tableau de redditions
    private List<newReddition> listeRedditions;
    /**
     * Backing lists rebuilt by fillTvs. The tables hold copies of these lists that share the same
     * reddition objects. Totals, compensation and the search filter therefore work on these lists
     * and still see selections made in the tables, even while a search hides rows.
     */
    private List<newReddition> listeRedditionsCheque;
    private List<newReddition> listeRedditionsVirement;
    /**
     * Identity-based set of redditions that already carry a selection listener. It compares
     * objects by reference rather than equals, so two distinct rows with equal values each get
     * their own listener. Objects loaded by an earlier fillTvs stay in the set.
     */
    private final Set<newReddition> redditionsEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());
    //Liste des redditions à envoyer par mail
    List<newReddition> listeRedditionsMail = new ArrayList<>();

    //Hashmap pour les indivisions
    private HashMap<String, List<Proprietaire>> hashMapIndivision;

    //Texte du mail de reddition
    private Texte txt;

    //---------------------------------------------------------------------------------
    //                                INITIALISATION
    //---------------------------------------------------------------------------------
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        init();// initialise les variables, Doit être en premier
        initializeTvs();//Initialisation des tableViews
        dynamicController();
        majComboBox();//Initialise de la comboBox
        fillTvs();
        validator();
        animation();
        lblError.setVisible(true);
        // The indivision map is loaded last. Only the checkbox handlers read it, and they run on
        // clicks and selection changes, which happen after initialize has finished.
        hashMapIndivision = DAOFactory.getIndivisionDAO().getListeIndivision();
    }

    //---------------------------------------------------------------------------------
    //                                MÉTHODES GÉNÉRALES
    //---------------------------------------------------------------------------------
    /**
     * Initialisation des variables de la fiche
     */
    public void init() {
        // Both dates default to today. dpDateValidation dates the accounting entries and the
        // validated redditions, while dpOrdreVirement becomes the execution date of the SEPA file.
        dpDateValidation.setValue(LocalDate.now());
        dpOrdreVirement.setValue(LocalDate.now());
        tfTotalCheque.setText("0.00");
        tfTotalVirement.setText("0.00");
    }

    public void initializeTvs() {
        tvRedditionCheque.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvRedditionVirement.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        //Ajustage des colonnes du tableau
        tvRedditionCheque.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvRedditionVirement.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        //permet l'édition de la table
        tvRedditionCheque.setEditable(true);

        // Each cheque checkbox cell gets two hooks: a click handler that inverts the clicked row
        // together with its indivision, and a selected-state callback that attaches a saving
        // listener to the row's selected property.
        colSelectCheque.setCellFactory(new Callback<TableColumn<newReddition, Boolean>, TableCell<newReddition, Boolean>>() {
            @Override
            public TableCell<newReddition, Boolean> call(TableColumn<newReddition, Boolean> column) {
                CheckBoxTableCell<newReddition, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // A click beside the checkbox toggles the clicked row; a click on the
                        // checkbox itself is left to its own toggle. The new value is taken from
                        // that row before any row changes.
                        newReddition redditionSelected = ctCell.getTableRow().getItem();
                        if (redditionSelected == null || ctCell.getGraphic().isHover()) {
                            return;
                        }
                        // Co-owners are looked up by the owner's code, and a null or empty list
                        // means the owner is handled alone. Membership is tested with contains, so
                        // it relies on Proprietaire equality.
                        List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());
                        Boolean value = !redditionSelected.getSelected();
                        if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                            //selectionner tous les propriétaires de l'indivision
                            for (newReddition reddition : tvRedditionCheque.getItems()) {
                                if (listeProprietaire.contains(reddition.getProprietaire())) {
                                    reddition.setSelected(value);
                                }
                            }

                        } else {
                            redditionSelected.setSelected(value);
                        }

                        // The total is summed over the full backing list, so selected rows hidden
                        // by a search still count.
                        calculTotal(listeRedditionsCheque, tfTotalCheque);
                    }
                });

                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // This callback can run many times for the same index as cells are reused.
                        // Because redditionsEcoutees.add returns false for an object already
                        // present, each reddition gets a single listener.
                        final newReddition redditionSelected = tvRedditionCheque.getItems().get(index);

                        if (redditionSelected != null && redditionsEcoutees.add(redditionSelected)) {
                            redditionSelected.selectedProperty().addListener(new ChangeListener<Boolean>() {

                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                                    // When one row of an indivision changes, every co-owner row in
                                    // the table receives the same value and is saved. Setting a
                                    // co-owner fires that co-owner's own listener, which runs this
                                    // loop again. A property only notifies on a real change, so
                                    // each row fires once and the cascade stops.
                                    List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());

                                    if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                                        //selectionner tous les propriétaires de l'indivision
                                        for (newReddition reddition : tvRedditionCheque.getItems()) {
                                            if (listeProprietaire.contains(reddition.getProprietaire())) {
                                                reddition.setSelected(newValue);
                                                DAOFactory.getPreparationRedditionDAO().selectionnerReddition(reddition);
                                            }
                                        }

                                    } else {
                                        // The value already equals newValue, so this assignment
                                        // fires nothing more. The following call saves the row's
                                        // current selection state.
                                        redditionSelected.setSelected(newValue);
                                        DAOFactory.getPreparationRedditionDAO().selectionnerReddition(redditionSelected);
                                    }

                                    calculTotal(listeRedditionsCheque, tfTotalCheque);

                                }

                            });
                        }
                        // The returned property is bound to the checkbox, so ticking it writes
                        // straight into the row's selected flag and triggers the listener above.
                        return tvRedditionCheque.getItems().get(index).selectedProperty();
                    }

                });

                return ctCell;

            }

        });
        colSelectVirement.setCellFactory(new Callback<TableColumn<newReddition, Boolean>, TableCell<newReddition, Boolean>>() {
            @Override
            public TableCell<newReddition, Boolean> call(TableColumn<newReddition, Boolean> column) {
                CheckBoxTableCell<newReddition, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Any click inside the cell of a filled row inverts that row's current
                        // value, and the co-owners follow as in the cheque table. The new value is
                        // read before any row is modified.
                        newReddition redditionSelected = ctCell.getTableRow().getItem();
                        if (redditionSelected == null) {
                            return;
                        }
                        List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());
                        Boolean value = !redditionSelected.getSelected();
                        if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                            //selectionner tous les propriétaires de l'indivision
                            for (newReddition reddition : tvRedditionVirement.getItems()) {
                                if (listeProprietaire.contains(reddition.getProprietaire())) {
                                    reddition.setSelected(value);
                                }
                            }

                        } else {
                            redditionSelected.setSelected(value);
                        }
                        calculTotal(listeRedditionsVirement, tfTotalVirement);
                    }
                });

                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        final newReddition redditionSelected = tvRedditionVirement.getItems().get(index);

                        // Same saving listener as in the cheque table, scoped to the transfer
                        // table's items and its total field.
                        if (redditionSelected != null && redditionsEcoutees.add(redditionSelected)) {
                            redditionSelected.selectedProperty().addListener(new ChangeListener<Boolean>() {

                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                                    List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());

                                    if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                                        //selectionner tous les propriétaires de l'indivision
                                        for (newReddition reddition : tvRedditionVirement.getItems()) {
                                            if (listeProprietaire.contains(reddition.getProprietaire())) {
                                                reddition.setSelected(newValue);
                                                DAOFactory.getPreparationRedditionDAO().selectionnerReddition(reddition);
                                            }
                                        }

                                    } else {
                                        redditionSelected.setSelected(newValue);
                                        DAOFactory.getPreparationRedditionDAO().selectionnerReddition(redditionSelected);
                                    }

                                    calculTotal(listeRedditionsVirement, tfTotalVirement);

                                }

                            });
                        }
                        return tvRedditionVirement.getItems().get(index).selectedProperty();
                    }

                });

                return ctCell;

            }

        });

        // The amount columns wrap getMontantAffichage read-only. The owner column shows the
        // owner's toString, and the grouping column shows getRegroupement.
        colMontantCheque.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantAffichage());
        });

        colMontantVirement.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantAffichage());
        });

        colProprietaireCheque.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().toString());
        });
        colProprietaireVirement.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().toString());
        });

        colRegroupementCheque.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getRegroupement());
        });
        colRegroupementVirement.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getRegroupement());
        });
        colLibelleCheque.setCellValueFactory(cellData -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getLibelleCheque());
        });

        // Cheque label cells are editable text cells. The commit handler writes the typed text
        // back to the row object, and compensation later copies it into the cumul as the cheque
        // label.
        EditableStringCellFactory colMonCellFactory = new EditableStringCellFactory();
        colLibelleCheque.setCellFactory(colMonCellFactory);

        // The row index comes from the edit position in the table's current items. After a search
        // these items are the filtered list, so the edited object is still the one that gets
        // updated.
        colLibelleCheque.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<newReddition, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<newReddition, String> t) {
                (t.getTableView().getItems()
                        .get(t.getTablePosition().getRow()))
                        .setLibelleCheque((t.getNewValue()));
            }
        });

        Image imgSelectDeselectAllCheque = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllCheque = new ImageView();
        imgvSelectDeselectAllCheque.setImage(imgSelectDeselectAllCheque);
        lblSelectDeselectAllCheque = new Label("", imgvSelectDeselectAllCheque);
        lblSelectDeselectAllCheque.setPadding(new Insets(2, 2, 2, 2));
        // Setting each shown row fires that row's selection listener, which saves it and applies
        // the same value to its co-owners. The total is then recomputed once.
        lblSelectDeselectAllCheque.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAllCheque = !selectAllCheque;
                for (newReddition currentItem : tvRedditionCheque.getItems()) {
                    currentItem.setSelected(selectAllCheque);
                }
                calculTotal(listeRedditionsCheque,tfTotalCheque);
            }
        });

        colSelectCheque.setGraphic(lblSelectDeselectAllCheque);
        // Same select-all header for the transfer table, driven by its own flag.
        Image imgSelectDeselectAllVirement = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllVirement = new ImageView();
        imgvSelectDeselectAllVirement.setImage(imgSelectDeselectAllVirement);
        lblSelectDeselectAllVirement = new Label("", imgvSelectDeselectAllVirement);
        lblSelectDeselectAllVirement.setPadding(new Insets(2, 2, 2, 2));
        lblSelectDeselectAllVirement.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAllVirement = !selectAllVirement;
                for (newReddition currentItem : tvRedditionVirement.getItems()) {
                    currentItem.setSelected(selectAllVirement);
                }
                calculTotal(listeRedditionsVirement,tfTotalVirement);
            }
        });

        colSelectVirement.setGraphic(lblSelectDeselectAllVirement);
    }

    @Override
    protected void validator() {
        //Validation des champs
        ValidationRedditionValidatorController vc
                = new ValidationRedditionValidatorController(
                        tf1erCheque,
                        tfDernierCheque);

        // Validator for the first and last cheque number fields. Its messages go to lblError, and
        // it also receives btnValiderNumeroCheque.
        vc.createValidatorControls();
        vc.validateControls(lblError, btnValiderNumeroCheque);
    }

    @Override
    protected void majComboBox() {
        // Only bank journals are offered. The favourite journal of the default bank category is
        // preselected; if that leaves no selection (index -1), the first journal is taken so the
        // later handlers find a value in cbxJournal.
        cbxJournal.setItems(FXCollections.observableList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        cbxJournal.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT)); //mettre banque par défaut
        if (cbxJournal.getSelectionModel().isSelected(-1)) {
            cbxJournal.getSelectionModel().selectFirst();
        }
    }

    @Override
    protected void dynamicController() {
        cbxJournal.setPrefWidth(Double.MAX_VALUE);
        dpDateValidation.setPrefWidth(Double.MAX_VALUE);
        dpOrdreVirement.setPrefWidth(Double.MAX_VALUE);
        btnValiderCheque.setPrefWidth(Double.MAX_VALUE);
        btnValiderVirement.setPrefWidth(Double.MAX_VALUE);
        // Totals are only written by calculTotal, so these fields are read-only.
        tfTotalVirement.setEditable(false);
        tfTotalCheque.setEditable(false);
    }

    public void fillTvs() {
        //Remplissage de la Tableview
        listeRedditions = DAOFactory.getPreparationRedditionDAO().findReddition(false, true);
        listeRedditionsCheque = new ArrayList<>();
        listeRedditionsVirement = new ArrayList<>();
        for (newReddition red : listeRedditions) {
            // Payment type number 1 sends a row to the cheque list and number 2 to the transfer
            // list. A row with any other number appears in neither table.
            if (red.getProprietaire().getTypePaiement().getNum() == 1) {
                listeRedditionsCheque.add(red);
            } else if (red.getProprietaire().getTypePaiement().getNum() == 2) {
                listeRedditionsVirement.add(red);
                // A transfer owner with a blank IBAN or BIC still goes into the table, but a modal
                // warning is shown for each such row on every reload.
                if (red.getProprietaire().getCompteBancaire().getIBAN().trim().isEmpty() || red.getProprietaire().getCompteBancaire().getBIC().trim().isEmpty()) {
                    MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires incomplètes pour " + red.getProprietaire(), ButtonType.OK);
                    alert.showAndWait();
                }
            }
        }

        // The tables receive copies of the lists. Sorting a table therefore leaves the backing
        // lists untouched, and compensation's in-place sort leaves the table order untouched.
        tvRedditionCheque.setItems(FXCollections.observableArrayList(listeRedditionsCheque));
        tvRedditionVirement.setItems(FXCollections.observableArrayList(listeRedditionsVirement));
        tvRedditionCheque.refresh();
        tvRedditionVirement.refresh();
        calculTotal(listeRedditionsCheque,tfTotalCheque);
        calculTotal(listeRedditionsVirement,tfTotalVirement);
    }

    /**
     * Each key press rebuilds the view from the full backing list, so deleting characters widens
     * the result again. Nothing happens while the list is null or empty.
     */
    public void rechercherCheque(KeyEvent keyEvent) {
        if (listeRedditionsCheque != null && !listeRedditionsCheque.isEmpty()) {

            SortedList<newReddition> sortedList = new SortedList<newReddition>(FXCollections.observableArrayList(listeRedditionsCheque).filtered(new Predicate<newReddition>() {
                @Override
                public boolean test(newReddition red) {
                    String recherche = tfRechercheCheque.getText();
                    boolean valid = true;
                    if (!recherche.isEmpty()) {
                        // Keywords are split on single spaces. Each keyword must be found,
                        // ignoring case, in at least one of these: last name, first name, code,
                        // displayed amount or grouping. The loop stops at the first failing
                        // keyword. For example, "dup 150" keeps a row whose name contains dup and
                        // whose amount shows 150. A double space creates an empty keyword, which
                        // matches every row. Empty text keeps all rows.
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles) {
                            if (!valid) {
                                return valid;
                            }

                            valid = red.getProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
                            valid |= red.getProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                            if (red.getProprietaire().getCode() != null) {
                                valid |= red.getProprietaire().getCode().toLowerCase().contains(motCle.toLowerCase());
                            }
                            valid |= red.getMontantAffichage().toString().toLowerCase().contains(motCle.toLowerCase());
                            valid |= red.getRegroupement().toLowerCase().contains(motCle.toLowerCase());
                        }
                    }
                    return valid;
                }
            }));
            // The sorted wrapper follows the column sort the user picks on the table.
            sortedList.comparatorProperty().bind(tvRedditionCheque.comparatorProperty());
            tvRedditionCheque.setItems(sortedList);
            tvRedditionCheque.refresh();
        }
    }

    public void rechercherVirement(KeyEvent keyEvent) {
        if (listeRedditionsVirement != null && !listeRedditionsVirement.isEmpty()) {

            // Same filtering rules as the cheque search, applied to the transfer list and its
            // search field.
            SortedList<newReddition> sortedList = new SortedList<newReddition>(FXCollections.observableArrayList(listeRedditionsVirement).filtered(new Predicate<newReddition>() {
                @Override
                public boolean test(newReddition red) {
                    String recherche = tfRechercheVirement.getText();
                    boolean valid = true;
                    if (!recherche.isEmpty()) {
                        String[] motsCles = recherche.split(" ");
                        for (String motCle : motsCles) {
                            if (!valid) {
                                return valid;
                            }

                            valid = red.getProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
                            valid |= red.getProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                            if (red.getProprietaire().getCode() != null) {
                                valid |= red.getProprietaire().getCode().toLowerCase().contains(motCle.toLowerCase());
                            }
                            valid |= red.getMontantAffichage().toString().toLowerCase().contains(motCle.toLowerCase());
                            valid |= red.getRegroupement().toLowerCase().contains(motCle.toLowerCase());
                        }
                    }
                    return valid;
                }
            }));
            sortedList.comparatorProperty().bind(tvRedditionVirement.comparatorProperty());
            tvRedditionVirement.setItems(sortedList);
            tvRedditionVirement.refresh();
        }
    }

    /**
     * Numbers the shown cheque rows in table order, starting from the first cheque number. The
     * last number is optional, and an empty field counts as 0, meaning no upper limit.
     */
    public void validerNumeroCheque(ActionEvent actionEvent) {

        if (!tf1erCheque.getText().isEmpty()) {
            int first = Integer.parseInt(tf1erCheque.getText());
            int last = 0;

            if (!tfDernierCheque.getText().isEmpty()) {
                last = Integer.parseInt(tfDernierCheque.getText());
            }
            // Decremented so that the pre-increment below gives the first row the starting number.
            // With first 100 and last 102 over four rows, the rows get 100, 101 and 102, and the
            // fourth keeps its old label. With last empty they get 100 to 103.
            first--;
            for (newReddition red : tvRedditionCheque.getItems()) {
                if (++first <= last || last == 0) {
                    red.setLibelleCheque(Integer.toString(first));
                }
            }
            tvRedditionCheque.refresh();
        }
    }

    /**
     * Adds getMontantAffichage of every selected row and writes the sum. For example, selected
     * rows of 120.50 and 79.50 give 200.00, and a list with nothing selected gives zero.
     */
    public void calculTotal(List<newReddition> liste, TextField tfTotal) {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (newReddition red : liste) {
            if (red.getSelected()) {
                montant = montant.add(red.getMontantAffichage());
            }
        }
        tfTotal.setText(montant.toString());
    }

    public void validerCheques(ActionEvent actionEvent) {
        // A backup labelled with the operation is taken before anything is written.
        SauvegardeController.doSvgAutoMetierCompta("VALIDATION REDDITIONS CHEQUES");
        // compensation sorts listeRedditionsCheque in place and returns only cumuls that pass the
        // negative-amount rule. If it returns nothing, no entries are written and no row is
        // validated.
        List<CumulReddition> listeRetour = compensation(listeRedditionsCheque, true);
        if (!listeRetour.isEmpty()) {
            // The grouping flag of payment type 1 chooses between the grouped and the non-grouped
            // accounting generators. Both use the selected journal and the validation date.
            if (!DAOFactory.getTypePaiementDAO().find(1).isGroupe()) {
                ValidationRedditionComptaController.genererComptaNonGroupee(listeRetour, cbxJournal.getValue(), dpDateValidation.getValue());
            } else {
                ValidationRedditionComptaController.genererComptaGroupee(listeRetour, cbxJournal.getValue(), dpDateValidation.getValue());
            }
            // Rows are marked valid only after the accounting entries are generated. fillTvs then
            // reloads the tables and totals, so validated rows drop out of view if findReddition
            // no longer returns them.
            validerRedditions(listeRetour);
            fillTvs();
        }
    }

    public void validerVirements(ActionEvent actionEvent) {
        // Same sequence as validerCheques for the transfer list. It uses payment type 2's grouping
        // flag, and no cheque label is copied into the cumuls.
        SauvegardeController.doSvgAutoMetierCompta("VALIDATION REDDITIONS VIREMENTS");
        List<CumulReddition> listeRetour = compensation(listeRedditionsVirement, false);
        if (!listeRetour.isEmpty()) {
            if (!DAOFactory.getTypePaiementDAO().find(2).isGroupe()) {
                ValidationRedditionComptaController.genererComptaNonGroupee(listeRetour, cbxJournal.getValue(), dpDateValidation.getValue());
            } else {
                ValidationRedditionComptaController.genererComptaGroupee(listeRetour, cbxJournal.getValue(), dpDateValidation.getValue());
            }
            validerRedditions(listeRetour);
            fillTvs();
        }
    }

    /**
     * Marks every reddition of each kept cumul as valid, gives it the validation date and saves
     * it.
     */
    public void validerRedditions(List<CumulReddition> liste) {
        for (CumulReddition cumul : liste) {
            // This applies the same rule as compensation: a cumul is kept when negative redditions
            // are allowed or its amount is at least zero. With the parameter off, a cumul of
            // -20.00 is skipped and its rows stay unvalidated.
            if (!(!Parametre.getMyInstance().isValideRedNeg() && cumul.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) < 0)) {
                for (newReddition red : cumul.getListeReddition()) {
                    red.setValide(true);
                    red.setDate(dpDateValidation.getValue());
                    DAOFactory.getPreparationRedditionDAO().validerReddition(red);
                }
            }
        }
    }

    /**
     * Fonction de compensation des redditions à editer
     *
     * @param listeRedditions Liste des redditions à editers
     * @param isCheque vrai pour des redditions payées par chèque
     * @return une liste de CumulReddition contenant la compensation des
     * redditions
     */
    public List<CumulReddition> compensation(List<newReddition> listeRedditions, Boolean isCheque) {
        // trier par ordre du numero propriétaire 
        listeRedditions.sort(new Comparator<newReddition>() {
            @Override
            public int compare(newReddition o1, newReddition o2) {
                // Sorting by owner number puts each owner's rows next to each other, which the
                // grouping loop below relies on. The list passed in is reordered in place.
                Integer num1 = o1.getProprietaire().getNum();
                Integer num2 = o2.getProprietaire().getNum();

                return num1.compareTo(num2);
            }
        });
        List<CumulReddition> listeRetour = new ArrayList<>();

        List<newReddition> listeDelete = new ArrayList<>();
        CumulReddition cumulEnCours = null;

        //si la reddition est selectionnée, on l'ajoute au cumul de la boucle precedente
        // a chaque nouveau proprietaire, on ajoute le cumul en cours à la listeRetour, et on reinitialise la boucle
        for (newReddition red : listeRedditions) {
            //Ajout Du Montant
            if (red.getSelected()) {
                // A new cumul starts on the first selected row, on a change of owner number, or on
                // any row whose owner is not isRecapReddition. For example, an owner with recap
                // and selected rows of 100 and -30 gives one cumul of 70; an owner without recap
                // and two selected rows gives two cumuls.
                if ((cumulEnCours == null) || (cumulEnCours.getProprietaire().getNum() != red.getProprietaire().getNum() || !cumulEnCours.getProprietaire().isRecapReddition())) {
                    // Before a finished cumul is replaced, it is kept if negative redditions are
                    // allowed by the parameter or if its amount is not below zero.
                    if (cumulEnCours != null && !(!Parametre.getMyInstance().isValideRedNeg() && cumulEnCours.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) < 0)) {
                        listeRetour.add(cumulEnCours);
                    }
                    cumulEnCours = new CumulReddition();
                    cumulEnCours.setProprietaire(red.getProprietaire());
                    // The cumul takes the date of its first row.
                    cumulEnCours.setDate(red.getDate());
                }

                // MAJMontant is the only call that hands the row to the cumul, so it feeds both
                // the cumul's amount and the list of redditions that validerRedditions marks
                // valid.
                cumulEnCours.MAJMontant(red);
                // For cheques, the cumul keeps the first non-empty cheque label found among its
                // rows, because the copy only happens while the cumul's label is still empty.
                if (isCheque && cumulEnCours.getLibelleCheque().isEmpty()) {
                    cumulEnCours.setLibelleCheque(red.getLibelleCheque());
                }
            } else {
                listeDelete.add(red);
            }
        }
        // The last open cumul is added after the loop under the same rule. If no row is selected,
        // cumulEnCours stays null and the result is empty.
        if (cumulEnCours != null && !(!Parametre.getMyInstance().isValideRedNeg() && cumulEnCours.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) < 0)) {
            listeRetour.add(cumulEnCours);
        }
        return listeRetour;
    }

    private void animation() {
        // Fade of the toolbar from half to full opacity over 400 ms, played once on each show and
        // hide.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The id of vbToolBarEdition acts as the expanded/collapsed state. A show call while the
        // toolbar is already expanded therefore does nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            // The toolbar grid is removed and added back at column 1, row 0 of gpFiche, then the
            // export and mail buttons are enabled.
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);
            btnGenererSepa.setDisable(false);
            btnMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            // Same re-insertion as in the show method, but the export and mail buttons are
            // disabled and the state goes back to notExpanded.
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
            btnGenererSepa.setDisable(true);
            btnMail.setDisable(true);
        }
    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    public void genererSEPA(ActionEvent actionEvent) {
        List<CumulReddition> listeReddition = new ArrayList<>();
        String msg = "";
        String msgJournal = "";
        // The selected journal must have an IBAN, a BIC and a bank code. Each empty one adds a
        // line to the warning, and no file is generated.
        msgJournal += cbxJournal.getValue().getCodeIBAN().isEmpty() ? "IBAN du journal \n" : "";
        msgJournal += cbxJournal.getValue().getCodeBIC().isEmpty() ? "BIC du journal \n" : "";
        msgJournal += cbxJournal.getValue().getCodeBanque().isEmpty() ? "Banque du journal \n" : "";
        if (!msgJournal.isEmpty()) {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires manquantes : \n" + msgJournal + "\nValidation impossible", ButtonType.OK);
            alert.showAndWait();
        } else {
            // Uses the same per-owner grouping as the transfer validation, so the file holds one
            // payment per cumul rather than one per reddition.
            List<CumulReddition> listeRetour = compensation(listeRedditionsVirement, false);
            BigDecimalCompta totalSepa = new BigDecimalCompta(0.0);
            for (CumulReddition red : listeRetour) {
                // Only positive cumuls whose owner has a non-blank IBAN and BIC go into the file
                // and the control total. Negative cumuls and missing bank details add a line to
                // the warning. A zero cumul with complete bank details is left out without any
                // message.
                if (red.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) > 0
                        && !red.getProprietaire().getCompteBancaire().getIBAN().trim().isEmpty()
                        && !red.getProprietaire().getCompteBancaire().getBIC().trim().isEmpty()) {
                    listeReddition.add(red);
                    totalSepa = totalSepa.add(red.getMontantAffichage());
                } else if (red.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) < 0) {
                    msg += "Montant négatif " + red.getProprietaire().getNom() + " " + red.getProprietaire().getPrenom() + " \n";
                } else {
                    if (red.getProprietaire().getCompteBancaire().getIBAN().trim().isEmpty()) {
                        msg += "IBAN du proprietaire " + red.getProprietaire().getNom() + " " + red.getProprietaire().getPrenom() + " \n";
                    }
                    if (red.getProprietaire().getCompteBancaire().getBIC().trim().isEmpty()) {
                        msg += "BIC du proprietaire " + red.getProprietaire().getNom() + " " + red.getProprietaire().getPrenom() + " \n";
                    }
                }
            }
            // Any warning line blocks the whole file; no partial file is produced.
            if (!msg.isEmpty()) {
                MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires manquantes : \n" + msg + "\nValidation impossible", ButtonType.OK);
                alert.showAndWait();
            } else {

                LocalDateTime now = LocalDateTime.now();
                // Timestamp made of underscore-separated, two-digit padded fields, with the
                // four-digit year first. A time of 14:07:09 ends the name in _14_07_09, and names
                // generated in different seconds differ.
                String dateSauv = String.format("%02d", now.getYear())
                        + "_" + String.format("%02d", now.getMonthValue())
                        + "_" + String.format("%02d", now.getDayOfMonth())
                        + "_" + String.format("%02d", now.getHour())
                        + "_" + String.format("%02d", now.getMinute())
                        + "_" + String.format("%02d", now.getSecond());

                String nomXml = "SEPA-Redditions-" + dateSauv;

                Societe mySociete = SocieteController.getMySociete();

                try {
                    if (Parametre.getMyInstance().isSepa07()) {
                        // The execution date is the transfer order date at the current time of
                        // day. The control sum is the total of listeReddition. The format follows
                        // the isSepa07 parameter.
                        SepaUtils07.genererSepa07Reddition(nomXml, dpOrdreVirement.getValue().atTime(LocalTime.now()),
                                "Paiement redditions " + dpDateValidation.getValue(), mySociete, cbxJournal.getValue(),
                                listeReddition, totalSepa
                        );
                    } else {
                        SepaUtils03.genererSepa03Reddition(nomXml, dpOrdreVirement.getValue().atTime(LocalTime.now()),
                                "Paiement redditions " + dpDateValidation.getValue(), mySociete, cbxJournal.getValue(),
                                listeReddition, totalSepa
                        );
                    }

                    // The dialog is shown only after the generator returns. Any exception goes to
                    // ExceptionManager instead, and no dialog appears.
                    gestionAlert(nomXml, mySociete);
                } catch (Exception ex) {
                    EVLANEXException e = new EVLANEXException(ex.getMessage(), ex);
                    ExceptionManager.showException(e);
                }
            }

        }
    }

    /**
     * Information dialog giving the generated file name with .xml added. It includes a button that
     * opens the SEPA folder under the documents path and the company's document folder.
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();
        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50); //Taille boutton
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));
        myAlertSepa.setHeaderText("Le fichier SEPA a été généré.");
        myAlertSepa.setTitle("Fichier SEPA");
        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        Label lblMessage2 = new Label(nomXml + ".xml");
        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);
        myAlertSepa.setGridPaneContent(gpAlertSepa, false);
        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Task taskExplorer = new Task() {
                    @Override
                    protected Object call() {
                        // Runs explorer.exe on a Windows path built from the documents directory,
                        // the company's document folder and SEPA. The backslash separators and
                        // quotes tie this command to Windows.
                        CMDTools.executeCommand("explorer.exe \""
                                + Parametre.getMyInstance().getCheminDocuments()
                                + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");
                        return true;
                    }

                };
                // The command runs on its own thread so the dialog and UI stay responsive while
                // explorer starts.
                new Thread(taskExplorer).start();
            }
        });
        myAlertSepa.show();
    }

    public void envoyerMail(ActionEvent actionEvent) {
        // Opens the mail form only when no mail controller exists; while one is open, further
        // clicks do nothing.
        if (mailC == null) {
            super.envoiMail(this, "Validation des redditions");
            mailC.setListeDestinataires(new ArrayList<>());
            // A placeholder attachment name is shown in the form. The real PDFs are created per
            // owner once the user confirms.
            mailC.addFaussePieceJointe("reddition.pdf");
            mailC.tfObjet.setText("Reddition");
            // txt holds text type 9. It fills the message body here and is merged again for each
            // owner in tachePieceJointe, so it must be loaded before the mail form is confirmed.
            txt = DAOFactory.getTexteDAO().getTexteByType(9);
            mailC.htmlEdMessage.setHtmlText(txt.getTexte());
            listeRedditionsMail = new ArrayList<>();

            //Seulement en mode individuel
            mailC.setModeIndividuel();
            mailC.setWaitingForResponse(true);

            // Recipients come from the tab currently shown: selected rows whose owner has
            // isRedditionMail set and a non-empty first email. Rows hidden by a search are not
            // considered, since only the table's items are read.
            if (tabPaneDetails.getSelectionModel().getSelectedItem().equals(tabVirement)) {
                for (newReddition red : tvRedditionVirement.getItems()) {
                    if (red.getSelected()) {
                        if (red.getProprietaire().isRedditionMail() && !red.getProprietaire().getEmail1().equals("")) {
                            mailC.addDestinataire(red.getProprietaire());
                            listeRedditionsMail.add(red);
                        }
                    }
                }
            } else {
                for (newReddition red : tvRedditionCheque.getItems()) {
                    if (red.getSelected()) {
                        if (red.getProprietaire().isRedditionMail() && !red.getProprietaire().getEmail1().equals("")) {
                            mailC.addDestinataire(red.getProprietaire());
                            listeRedditionsMail.add(red);
                        }
                    }
                }
            }
            // No existing mail is passed, so the form starts from the values set above.
            mailC.details((Mail) null); //Pas de mail d'initialisation donc null
        }
    }

    /**
     * lorsque le contrôleur de mail renvoie ok, cette méthode est implémentée.
     * Elle nous permet d'avoir le mail partiel sans la PJ et arriver à le
     * terminer pour l'envoyer.
     *
     * @param mailPartiel le mail sans PJ, mais avec tout le reste
     * @param indicatorControl la progress bar du mailController
     * @param lblProgress le label du mailController
     */
    @Override
    public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
        List<Mail> mailsAEnvoyer = new ArrayList<>();

        // A bound property cannot be set directly, so the form's bindings are dropped before the
        // indeterminate state (-1) and the message are written.
        indicatorControl.progressProperty().unbind();
        lblProgress.textProperty().unbind();
        indicatorControl.setProgress(-1);
        lblProgress.setText("Création des pièces jointes...");

        // The attachment task fills mailsAEnvoyer on its worker thread. The success handler reads
        // that list only after the task has finished.
        Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);

        //lancement du tas pour créer les pièces jointes
        new Thread(pieceJointeTask).start();
        // The indicator and label follow the attachment task's progress and messages until it
        // ends.
        indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
        lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
        pieceJointeTask.setOnFailed(new EventHandler() {
            @Override
            public void handle(Event event) {
                // On failure the bindings are dropped again so that the error text and a zero
                // progress can be set.
                indicatorControl.progressProperty().unbind();
                lblProgress.textProperty().unbind();
                indicatorControl.setProgress(0);
                lblProgress.setText("Erreur lors de la création des pièces jointes.");
                ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
            }
        });

        pieceJointeTask.setOnSucceeded(
                new EventHandler() {
                    @Override
                    public void handle(Event event
                    ) {
                        //lancement du tas pour envoyer les mail
                        Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
                        indicatorControl.progressProperty().unbind();
                        lblProgress.textProperty().unbind();
                        indicatorControl.progressProperty().bind(envoiMail.progressProperty());
                        lblProgress.textProperty().bind(envoiMail.messageProperty());
                        new Thread(envoiMail).start();
                    }
                });
    }

    /**
     * Tache permettant de créer la pièce jointe à partir du mail partiel. C'est
     * à dire le mail sans les pièces jointes. Puis il fusionne le texte enfin
     * d'ajouter mail à la liste des mails à envoyer
     *
     * @param mailPartiel le mail partiel, ie sans pièces jointes
     * @param indicatorControl la progess bar à mettre à jour
     * @param lblProgress le label à mettre à jour
     * @param mailsAEnvoyer la liste où les mails finaux avec pièces jointes
     * seront ajoutés
     *
     * @return la tâche de création des pièces jointes
     */
    private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
        Task obj = new Task() {
            @Override
            protected Object call() throws Exception {
                String doc = "Reddition";
                int i = 0;

                List<newReddition> listeRed = new ArrayList<>();
                // The rows are collected again at run time with the same filters as envoyerMail,
                // from the tab shown when the task starts. These mails and the recipients picked
                // in the form can therefore differ if the selection changed in between.
                if (tabPaneDetails.getSelectionModel().getSelectedItem().equals(tabVirement)) {

                    for (newReddition red : tvRedditionVirement.getItems()) {
                        if (red.getSelected()) {
                            if (red.getProprietaire().isRedditionMail() && !red.getProprietaire().getEmail1().equals("")) {
                                listeRed.add(red);
                            }
                        }
                    }
                } else {

                    for (newReddition red : tvRedditionCheque.getItems()) {
                        if (red.getSelected()) {
                            if (red.getProprietaire().isRedditionMail() && !red.getProprietaire().getEmail1().equals("")) {
                                listeRed.add(red);
                            }
                        }
                    }
                }

                // The company and agency parameters are shared by every PDF. NbRedditions is
                // overwritten for each one and is always 1 here.
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());

                // For n rows, progress goes from 1 of n to n of n, with one message per
                // attachment.
                for (newReddition red : listeRed) {
                    i++;
                    updateMessage("Préparation de la pièce jointe : " + red.getProprietaire().getDossier() + File.separator + doc + ".pdf");
                    updateProgress(i, listeRed.size());

                    List<newReddition> liste = new ArrayList<>();
                    liste.add(red);

                    List<Object> listeObjets = new ArrayList<>();
                    listeObjets.add(red.getProprietaire());
                    listeObjets.add(red);
                    // Merge objects for the text: the owner first, then the reddition. txt is
                    // shared, so each pass replaces the objects of the previous one before
                    // merging.
                    txt.getTypeTexte().setObjets(listeObjets);

                    // Each owner gets a clone of the confirmed mail with its own merged message, a
                    // single recipient and a single attachment.
                    Mail mail = mailPartiel.clone();
                    mail.setMessage(Fusion.fusionner(txt));

                    parametres.put("NbRedditions", liste.size());
                    // The PDF holds just this owner's reddition and goes under a folder named
                    // after the owner's dossier.
                    String nomPdf = ExportPDF.makePDF("EVLANEXReddition", doc, "Proprietaires" + red.getProprietaire().getDossier(), liste, parametres);

                    List<Personne> listeDestinataires = new ArrayList<>();
                    listeDestinataires.add(red.getProprietaire());
                    mail.setListeDestinataire(listeDestinataires);

                    List<PieceJointe> listePiecesJointes = new ArrayList<>();

                    //separation nom chemin pour la piece jointe
                    String[] tab;
                    String nom, chemin;
                    // The returned path is split on the word Reddition. A path such as
                    // D/Reddition.pdf gives chemin D/ and nom Reddition.pdf. The split cuts at
                    // every occurrence, so nom stays complete only when the word appears once in
                    // the path.
                    tab = nomPdf.split(doc);
                    nom = doc + tab[1];
                    chemin = tab[0];

                    listePiecesJointes.add(new PieceJointe(chemin, nom));
                    mail.setListePiecesJointes(listePiecesJointes);

                    mailsAEnvoyer.add(mail);
                }

                return "";
            }
        };
        return obj;
    }

    /**
     * Lance le ficheController généré de la liste des propriétaires en mode
     * reddition
     *
     * @param actionEvent non utilisé pour le moment
     */
    public void publipostage(ActionEvent actionEvent) {
        super.publipostage(this, "Publipostage_Propriétaire", "");
    }

    /**
     * crée le CSV pour le publipostage on initialise tout d'abord le writer
     * avec le nom du csv et la liste des champs d'entêtes. Ensuite, on remplie
     * une ligne à chaque reddition du tableau.
     *
     * @param pathDoc chemin absolu du document Word qui contient les champs de
     * fusions
     */
    @Override
    public void makeMailMerging(String pathDoc) {
        // The CSV sits next to the document, with the last three characters of the document path
        // replaced, so lettre.doc becomes lettre.csv.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        //regroupement des champs d'en-tête
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(newReddition.getListChampPublipostage(""));

        // écriture de la première ligne
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        // Only the cheque table's current items are used, so a search filter also limits the CSV
        // rows.
        List<newReddition> listeReddition = tvRedditionCheque.getItems();
        for (newReddition reddition1 : listeReddition) {
            // Each row's owner is reloaded by code and replaces the one held by the reddition, so
            // the CSV uses the stored owner data.
            Proprietaire myProprio = DAOFactory.getProprietaireDAO().find(reddition1.getProprietaire().getCode());
            reddition1.setProprietaire(myProprio);
            //On enregistre la reddition que si elle est positive
            if (reddition1.getMontantAffichage().compareTo(new BigDecimalCompta(0)) == 1) {
                List<Object> listCSV = new ArrayList<>();
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(reddition1.getListPublipostage());
                publipostageC.writeCsvFile(listCSV);
            }
        }

        //fermer la writer du CSV de la Reddition
        publipostageC.closeCsvWriter();
    }

    public void genererPDF(ActionEvent actionEvent) {
        // The slip PDF is built inside a task run through Tache.pleaseWaitPDF. The message
        // returned by makePDF becomes the task's final message.
        Task taskPDF2 = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du nouveau PDF...");
                LocalDate datePaiement = dpDateValidation.getValue();
                Journal journalBanque = cbxJournal.getValue();
                // Création de la liste de paramètres.
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("DatePaiement", UtilForm.convertDateToStringStandardFormat(datePaiement));
                parametres.put("JournalBanque", journalBanque);

                // The total comes from the transfer total field, which calculTotal keeps equal to
                // the sum of the selected transfer rows.
                parametres.put("MontantTotal", new BigDecimalCompta(tfTotalVirement.getText()));

                String dirName = DirDocGeneraux.Redditions.name();
                String fileName = "BordereauReddition";

                List<newReddition> liste = new ArrayList<>();
                // Rows are taken only when the transfer tab is shown. On the cheque tab the list
                // stays empty and NbRedditions is 0.
                if (tabPaneDetails.getSelectionModel().getSelectedItem().equals(tabVirement)) {

                    for (newReddition red : tvRedditionVirement.getItems()) {
                        if (red.getSelected()) {
                            liste.add(red);
                        }
                    }
                }

                parametres.put("NbRedditions", liste.size());
                String msg = ExportPDF.makePDF(fileName, "Borderaux de virement reddition",
                        dirName, liste, parametres);
                updateMessage(msg);

                return true;
            }

        };
        Tache.pleaseWaitPDF(taskPDF2);
    }
}
