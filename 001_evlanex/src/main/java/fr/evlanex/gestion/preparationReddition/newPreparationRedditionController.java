/*
 * JavaFX controller for the reddition preparation screen, which lists owners, builds or reloads
 * one preparation of redditions, and lets the user check which redditions to keep. initialize
 * fills the combo boxes, builds both tables and loads the owners, then a background task looks for
 * a preparation already in the database and asks whether to delete it or show it.
 * generateReddition reloads that preparation or generates one from the checked owners and the form
 * values, then shows its redditions and disables the owner table. Each checkbox change in the
 * reddition table is applied to all co-owners listed under the owner's code in hashMapIndivision,
 * saved through the DAO, and summed into tfTotal by calculTotal. The PDF exports read the checked
 * redditions, and supprimer deletes the preparation and restores the owner list.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * The fields are shared between the FX thread and the Task threads started through Tache: the
 * tasks assign mynewPreparationReddition and hand any UI change back with Platform.runLater.
 */
public class newPreparationRedditionController extends FicheController {

    //==============================================================================================
    // La liste des variables liées à la couche VUE (Interface)
    //==============================================================================================
    //début tableau + details proprio
    public ComboBox<MyIdentifiant> cbxPeriodicite;
    public ComboBox<Journal> cbxJournal;
    public ComboBox<TypePaiement> cbxTypePaiement;
    public DatePickerSmart dpButoir;
    public DatePickerSmart dpImpayes;
    public TextField tfTotal;
    //reddition
    public TableView<newReddition> tvReddition;
    /**
     * Its checkbox cells write selection into each newReddition and into the database, and its
     * header holds the select-all label.
     */
    public TableColumn<newReddition, Boolean> colSelectReddition;
    public TableColumn<newReddition, String> colProprietaire;
    public TableColumn<newReddition, String> colRegroupement;
    public TableColumn<newReddition, String> colTypePaiement;
    public TableColumn<newReddition, BigDecimalCompta> colMontant;
    public TableColumn<newReddition, BigDecimalCompta> colSoldeP;
    //Gridpane
    public GridPane gpToolBar;
    //Vbox
    public VBox vbToolBarEdition;
    //Gridpane
    public GridPane gpFiche;
    //boutons
    public Button btnExportPDF;
    /**
     * Enabled only while the edition toolbar is expanded, like btnExportPDF and btnParametres.
     */
    public Button btnBalanceReddPDF;
    public Button btnParametres;
    /**
     * btnSuppPrepa and btnRechercheReddition are swapped: search is visible while no preparation
     * is shown, delete while one is.
     */
    public Button btnSuppPrepa;
    public Button btnRechercheReddition;
    public GridPane gpDetails;
    public TextField tfRechercheProprio;
    public TableView<Proprietaire> tvProprio;
    public TableColumn<Proprietaire, Boolean> colSelectProprio;
    public TableColumn<Proprietaire, String> colNom;
    public TableColumn<Proprietaire, String> colSolde;

    //==============================================================================================
    // La liste des variables liées à la couche MODEL (Objet MEtier)
    //==============================================================================================
    public newPreparationReddition mynewPreparationReddition;
    /**
     * Last row clicked in tvReddition, set by eventTv.
     */
    private newReddition mynewReddition;
    private ImageView imgvSelectDeselectAllSelectReddition;
    private ImageView imgvSelectDeselectAllSelectProprio;
    private Label lblSelectDeselectAllSelectReddition;
    private Label lblSelectDeselectAllSelectProprio;

    /**
     * Starts at true, so the first click on the reddition header label unchecks every row.
     */
    private Boolean selectAllSelectReddition = true;
    /**
     * Starts at false, so the first click on the owner header label checks every row.
     */
    private Boolean selectAllSelectProprio = false;
    /**
     * Co-owner lists keyed by owner code; a reddition whose owner code is a key spreads its
     * checkbox state to every reddition of the owners in that list.
     */
    private HashMap<String, List<Proprietaire>> hashMapIndivision;
    /**
     * Unfiltered owner list loaded by fillTvProprio; rechercherProprio always filters from this
     * list, so each keystroke starts from every owner instead of narrowing the previous result.
     */
    private List<Proprietaire> listePro;
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;

    /**
     * One window reused by every call to parametres.
     */
    Stage stage = new Stage();

    //==============================================================================================
    // La liste des méthodes du CONTROLLEUR JavaFX
    //==============================================================================================
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: the tables need their cell factories before fillTvProprio and
        // resetForm run, and existPreparationReddition may fill tvReddition from its task.
        super.initialize(url, rb);
        initializeComboxBox();
        animation();
        dynamicController();
        initializeTVProprio();
        fillTvProprio();
        initializeTVReddition();
        // MAJ des objets de la fiche;      
        resetForm();
        existPreparationReddition();
        // Loaded after the preparation lookup has started; the map is only read later, when a
        // reddition checkbox is clicked or changes.
        hashMapIndivision = DAOFactory.getIndivisionDAO().getListeIndivision();
        //correction du type des rubriques
        MethodesUtilitaires.getInstance().correctionTypeRubrique();
    }

//==============================================================================================
    // La liste des MEthodes pour l'inintialisation de la VUE
    //==============================================================================================
    private void initializeComboxBox() {
        // The "Tous" entry is added first so selectFirst picks it as the default payment type.
        cbxTypePaiement.getItems().addAll(new TypePaiement("Tous", "P"));
        cbxTypePaiement.getItems().addAll(FXCollections.observableList(DAOFactory.getTypePaiementDAO().getListeObj()));
        cbxTypePaiement.getSelectionModel().selectFirst();
        //
        cbxJournal.setItems(FXCollections.observableList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        // The favourite default-bank journal is selected by object; when it is not in the list
        // nothing gets selected, index -1, and the first bank journal is used instead.
        cbxJournal.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
        if (cbxJournal.getSelectionModel().isSelected(-1)) {
            cbxJournal.getSelectionModel().selectFirst();
        }
        MyIdentifiant ident;
        ident = new MyIdentifiant();
        // Numbers 0 to 3 are the grouped choices; the month entries that follow reuse 1 to 12, so
        // 1, 2 and 3 each appear twice and only the whole MyIdentifiant tells them apart when
        // generateReddition passes it to the DAO.
        ident.setNum(0);
        ident.setAffichage("Tous");
        cbxPeriodicite.getItems().add(ident);
        ident = new MyIdentifiant();
        ident.setNum(1);
        ident.setAffichage("Trimestriel");
        cbxPeriodicite.getItems().add(ident);
        ident = new MyIdentifiant();
        ident.setNum(2);
        ident.setAffichage("Semestriel");
        cbxPeriodicite.getItems().add(ident);
        ident = new MyIdentifiant();
        ident.setNum(3);
        ident.setAffichage("Annuel");
        cbxPeriodicite.getItems().add(ident);
        for (Month m : Month.values()) {
            ident = new MyIdentifiant();
            ident.setNum(m.getValue());
            ident.setAffichage(m.getDisplayName(TextStyle.FULL, Locale.FRENCH));
            cbxPeriodicite.getItems().add(ident);
        }
    }

    /**
     * These hooks, like majComboBox, factoryDAO, addGridPanesToClear, validator, eventForm,
     * historiqueUtilisateur and updateOrCreate, have empty bodies, so calling them does nothing on
     * this screen.
     */
    @Override
    protected void majComboBox() {

    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void dynamicController() {

        // Double.MAX_VALUE lets each control grow to the full width of its grid cell.
        cbxPeriodicite.setPrefWidth(Double.MAX_VALUE);
        cbxJournal.setPrefWidth(Double.MAX_VALUE);
        cbxTypePaiement.setPrefWidth(Double.MAX_VALUE);
        dpButoir.setPrefWidth(Double.MAX_VALUE);
        dpImpayes.setPrefWidth(Double.MAX_VALUE);
    }

    private void initializeTVProprio() {
        tvProprio.setEditable(false);

        colSelectProprio.setCellFactory(new Callback<TableColumn<Proprietaire, Boolean>, TableCell<Proprietaire, Boolean>>() {
            @Override
            public TableCell<Proprietaire, Boolean> call(TableColumn<Proprietaire, Boolean> column) {
                CheckBoxTableCell<Proprietaire, Boolean> ctCell = new CheckBoxTableCell<>();
                // event souris
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // The toggle acts on the row selected in the table, not on the cell's own
                        // index.
                        Proprietaire proprio = tvProprio.getSelectionModel().getSelectedItem();
                        if (proprio != null) {
                            proprio.setSelected(!(proprio.isSelected()));
                        }
                    }
                });
                //selectedStateCallback pour gerer le cochage et décochage
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    private Proprietaire proprioEcoute;
                    private ChangeListener<Boolean> ecouteur;

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // The callback is called again whenever the cell is reused for another
                        // row, so the listener put on the previous owner is removed first, and
                        // each cell listens to at most one owner.
                        Proprietaire proprio = tvProprio.getItems().get(index);
                        if (proprioEcoute != null) {
                            proprioEcoute.selectedProperty().removeListener(ecouteur);
                            proprioEcoute = null;
                        }
                        if (proprio != null) {
                            ecouteur = new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    // Writes the new value back onto the same owner; since a
                                    // JavaFX property only fires when its value changes, this does
                                    // not loop.
                                    proprio.setSelected(newValue);
                                }
                            };
                            proprio.selectedProperty().addListener(ecouteur);
                            proprioEcoute = proprio;
                        }
                        // The CheckBoxTableCell binds its checkbox to this property, so ticking
                        // the box changes the owner's selected flag directly.
                        return tvProprio.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        colNom.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNom() + " " + cellData.getValue().getPrenom()));
        // The balance column is shown only when the isSoldePro parameter is on; fillTvProprio
        // fills the balances under the same condition.
        if (DAOFactory.getParametreDAO().find().isSoldePro()) {
            colSolde.setVisible(true);
            colSolde.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(String.valueOf(cellData.getValue().getSolde())));
        }
        // Modifier le mode de sélection sur TableView           
        tvProprio.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Modifier le dimensionnement Colonnes pour remplissage TableView  (Colonnes dimenssionnées pour remplir TableView)
        tvProprio.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelectProprio = new ImageView();
        imgvSelectDeselectAllSelectProprio.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelectProprio = new Label("", imgvSelectDeselectAllSelectProprio);
        lblSelectDeselectAllSelectProprio.setPadding(new Insets(2));
        lblSelectDeselectAllSelectProprio.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The new state is applied to the rows currently displayed, so with a search
                // filter active only the matching owners change.
                selectAllSelectProprio = !selectAllSelectProprio;
                for (Proprietaire currentItem : tvProprio.getItems()) {
                    currentItem.setSelected(selectAllSelectProprio);
                }
            }
        });
        colSelectProprio.setGraphic(lblSelectDeselectAllSelectProprio);
    }

    private void initializeTVReddition() {
        tvReddition.setEditable(false);
        colSelectReddition.setCellFactory(new Callback<TableColumn<newReddition, Boolean>, TableCell<newReddition, Boolean>>() {
            @Override
            public TableCell<newReddition, Boolean> call(TableColumn<newReddition, Boolean> column) {
                CheckBoxTableCell<newReddition, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Clicks have no effect until a preparation exists and while it is
                        // validated.
                        if (mynewPreparationReddition != null && !mynewPreparationReddition.getValide()) {
                            newReddition redditionSelected = tvReddition.getSelectionModel().getSelectedItem();
                            // The lookup uses the owner code of the clicked row; when that code
                            // has a co-owner list, every reddition whose owner is in the list gets
                            // the inverted value and is saved one by one.
                            List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());
                            Boolean value = !redditionSelected.getSelected();
                            // Example: the code maps to owners A and B and A's row is checked;
                            // clicking it unchecks and saves the rows of both A and B.
                            if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                                for (newReddition reddition : tvReddition.getItems()) {
                                    if (listeProprietaire.contains(reddition.getProprietaire())) {
                                        reddition.setSelected(value);
                                        DAOFactory.getPreparationRedditionDAO().selectionnerReddition(reddition);
                                    }
                                }
                            } else {
                                // No co-owner list: only the selected row is toggled and saved.
                                redditionSelected.setSelected(value);
                                //on modifie la sélection en base
                                DAOFactory.getPreparationRedditionDAO().selectionnerReddition(redditionSelected);
                            }
                        }
                    }
                });
                //selectedStateCallback pour gerer le cochage et décochage
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    private newReddition redditionEcoutee;
                    private ChangeListener<Boolean> ecouteur;

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // As in the owner table, the listener tied to the previous row is detached
                        // before the cell is bound to another index.
                        if (redditionEcoutee != null) {
                            redditionEcoutee.selectedProperty().removeListener(ecouteur);
                            redditionEcoutee = null;
                        }
                        // No listener is added while no preparation exists or once it is
                        // validated, so the cell still shows the state but changes are not spread
                        // or saved.
                        if (mynewPreparationReddition != null && !mynewPreparationReddition.getValide()) {
                            newReddition redditionSelected = tvReddition.getItems().get(index);
                            if (redditionSelected != null) {
                                ecouteur = new ChangeListener<Boolean>() {
                                    @Override
                                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                        //parcours de la hashmap pour récupérer la liste des indivisaires
                                        List<Proprietaire> listeProprietaire = hashMapIndivision.get(redditionSelected.getProprietaire().getCode());
                                        if (listeProprietaire != null && !listeProprietaire.isEmpty()) {
                                            for (newReddition reddition : tvReddition.getItems()) {
                                                //si la reddition concerne un des membres de l'indivision alors on la traite
                                                if (listeProprietaire.contains(reddition.getProprietaire())) {
                                                    // Setting a co-owner's flag fires that row's own
                                                    // listener if one of its cells is bound, but the
                                                    // group already holds newValue, so no further change
                                                    // events follow.
                                                    reddition.setSelected(newValue);
                                                    //on modifie la sélection en base
                                                    DAOFactory.getPreparationRedditionDAO().selectionnerReddition(reddition);
                                                }
                                            }

                                        } else {
                                            redditionSelected.setSelected(newValue);
                                            //on modifie la sélection en base
                                            DAOFactory.getPreparationRedditionDAO().selectionnerReddition(redditionSelected);
                                        }
                                    }
                                };
                                redditionSelected.selectedProperty().addListener(ecouteur);
                                redditionEcoutee = redditionSelected;
                            }
                        }
                        // Returned even when no listener was added, so the checkbox always shows
                        // the row's current state.
                        return tvReddition.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        if (DAOFactory.getParametreDAO().find().isSoldePro()) {
            colSoldeP.setVisible(true);
            // Shows the owner's balance as computed in fillTvProprio.
            colSoldeP.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getProprietaire().getSolde()));
        }
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().getNom() + " " + cellData.getValue().getProprietaire().getPrenom()));
        colRegroupement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getRegroupement()));
        // The payment type label comes from the owner, not from the reddition.
        colTypePaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().getTypePaiement().getLib()));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantAffichage()));

        // Modifier le mode de sélection sur TableView           
        tvReddition.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Modifier le dimensionnement Colonnes pour remplissage TableView  (Colonnes dimenssionnées pour remplir TableView)
        tvReddition.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelectReddition = new ImageView();
        imgvSelectDeselectAllSelectReddition.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelectReddition = new Label("", imgvSelectDeselectAllSelectReddition);
        lblSelectDeselectAllSelectReddition.setPadding(new Insets(2));
        lblSelectDeselectAllSelectReddition.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Does nothing before a preparation exists; otherwise every row gets the new state
                // and the whole preparation is saved in one DAO call.
                if (mynewPreparationReddition != null) {
                    selectAllSelectReddition = !selectAllSelectReddition;
                    for (newReddition currentItem : tvReddition.getItems()) {
                        currentItem.setSelected(selectAllSelectReddition);

                    }
                    //on modifie la sélection en base
                    DAOFactory.getPreparationRedditionDAO().selectionnerAllReddition(selectAllSelectReddition, mynewPreparationReddition);
                }
            }
        });
        colSelectReddition.setGraphic(lblSelectDeselectAllSelectReddition);
        //mise en place de l'event de sélection
        eventTv();

    }

    /**
     * Recomputes the total after any click in the table, which is how the total follows checkbox
     * clicks, since the checkbox handlers do not call calculTotal.
     */
    private void eventTv() {
        tvReddition.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                mynewReddition = tvReddition.getSelectionModel().getSelectedItem();
                calculTotal();
            }
        });
    }

    //==============================================================================================
    // La liste des MEthodes spécifiques au modèle
    //========================================
    private void resetForm() {
        //récupération de la banque par défaut
        cbxJournal.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
        // Same fallback as in initializeComboxBox when no favourite bank journal is selected.
        if (cbxJournal.getSelectionModel().isSelected(-1)) {
            cbxJournal.getSelectionModel().selectFirst();
        }
        // Selects "Tous", the first periodicity entry.
        cbxPeriodicite.getSelectionModel().selectFirst();
        dpImpayes.setValue(LocalDate.now());
        // The cutoff date defaults to the last day of the current year, the unpaid date to today.
        dpButoir.setValue(LocalDate.of(LocalDate.now().getYear(), 12, 31));
    }

    @Override
    protected void updateOrCreate() {
    }

    public void fillTvProprio() {
        tvProprio.setDisable(false);
        // Replaces listePro, and so the source used by rechercherProprio, on every call.
        listePro = DAOFactory.getProprietaireDAO().getListeObjPrincipaux();
        //Remplir Solde
        if (DAOFactory.getParametreDAO().find().isSoldePro()) {
            for (Proprietaire pro : listePro) {
                PlanComptable pco = DAOFactory.getPlanComptableDAO().find(pro);
                // Each owner's balance is the balance of its chart account at today's date, sign
                // inverted: an account balance of -150 is shown as 150.
                pro.setSolde(DAOFactory.getLigneEcritureDAO().getSoldeCompte(pco.getNumPlanComptable(), LocalDate.now()).multiply(new BigDecimalCompta(-1.0)));
            }
        }
        // A fresh list is set, which drops any search filter and its SortedList.
        tvProprio.setItems(FXCollections.observableArrayList(listePro));
    }

    private void fillTvReddition() {
        // Once a preparation is shown the owner table is disabled, so the checked owners can no
        // longer change; supprimer re-enables it through fillTvProprio.
        tvProprio.setDisable(true);
        tvReddition.setItems(FXCollections.observableArrayList(mynewPreparationReddition.getListeReddition()));
        // Selecting the first row makes it the row the reddition checkbox click handler acts on
        // until the user picks another.
        tvReddition.getSelectionModel().selectFirst();
        //totaux
        calculTotal();
    }

    /**
     * Adds getMontantAffichage of each checked row; with rows of 100, 50 and 25 and the 50
     * unchecked the total is 125, and an empty or fully unchecked table gives zero.
     */
    public void calculTotal() {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (newReddition redd : tvReddition.getItems()) {
            if (redd.getSelected()) {
                total = total.add(redd.getMontantAffichage());
            }
        }
        tfTotal.setText(UtilForm.convertBigDecimalComptaToString(total));
    }

    /**
     * Runs in a Task so the wait dialog of Tache stays responsive; the message returned by makePDF
     * replaces the progress message.
     */
    public void genererPDF(ActionEvent actionEvent) {
        Task taskPDF2 = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du nouveau PDF...");
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                String dirName = DirDocGeneraux.Redditions.name();
                List<newReddition> liste = new ArrayList<>();
                // Only the checked rows of the table go into the report, and their count is passed
                // as NbRedditions.
                for (newReddition red : tvReddition.getItems()) {
                    if (red.getSelected()) {
                        liste.add(red);
                    }
                }
                parametres.put("NbRedditions", liste.size());
                String msg = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), "Redditions", dirName, liste, parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF2);
    }

    /**
     * Unlike genererPDF, this reads the rows of the preparation itself and adds the application
     * version to the report parameters.
     */
    public void genererBalanceRedditionPDF(ActionEvent actionEvent) {
        Task taskPDF2 = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du nouveau PDF...");
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                String dirName = DirDocGeneraux.Redditions.name();
                List<newReddition> liste = new ArrayList<>();
                // Without a preparation the list stays empty and the report gets NbRedditions 0.
                if (mynewPreparationReddition != null) {
                    for (newReddition red : mynewPreparationReddition.getListeReddition()) {
                        if (red.getSelected()) {
                            liste.add(red);
                        }
                    }
                }
                parametres.put("NbRedditions", liste.size());
                String msg = ExportPDF.makePDF("BalanceReddition", "BalanceDesRedditions", dirName, liste, parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF2);
    }

    @FXML
    private void parametres() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/preparationReddition/parametresReddition.fxml"));
        GridPane view = new GridPane();
        try {
            // If loading fails the error is shown and view stays an empty GridPane.
            view = loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        ParametresRedditionController parametresRedditionC = loader.getController();

        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Paramètres reddition");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setHeight(500);
        stage.setWidth(800);
        stage.show();
        // Closing the parameters window runs supprimer, which deletes the current preparation and
        // resets the form.
        stage.setOnCloseRequest(event -> supprimer(null));
        // The parameters controller gets a reference back to this screen only after the window is
        // shown.
        parametresRedditionC.newPreparationRedditionC = this;

    }

    //==============================================================================================
    // La liste des MEthodes pour GERER LES ACTIONS
    //==============================================================================================
    private void animation() {
        //transition
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        // Fades the toolbar from half to full opacity in 400 ms, once; the same transition is
        // replayed by the show and hide handlers.
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id is the expanded or collapsed state; each handler acts only from the opposite
        // state, so a repeated event does nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            // The toolbar is removed and added again at column 1, row 0, so it is laid out again
            // where the fade plays.
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnBalanceReddPDF.setDisable(false);
            btnParametres.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            // Same re-layout as on show; collapsing also disables the three buttons the toolbar
            // holds.
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnBalanceReddPDF.setDisable(true);
            btnParametres.setDisable(true);
        }
    }

    public void generateReddition(ActionEvent actionEvent) {
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                // Button visibility is UI state, so it is changed on the FX thread even though the
                // task runs in the background.
                Platform.runLater(() -> {
                    btnRechercheReddition.setVisible(false);
                    btnSuppPrepa.setVisible(true);
                });
                updateMessage("Préparation des redditions en cours");
                // A preparation already stored takes precedence; the form values and checked
                // owners are used only when none exists.
                mynewPreparationReddition = DAOFactory.getPreparationRedditionDAO().findPreparationReddition();
                if (mynewPreparationReddition == null) {
                    // A local list distinct from the listePro field, holding only the checked
                    // owners.
                    List<Proprietaire> listePro = new ArrayList<>();
                    for (Proprietaire pro : tvProprio.getItems()) {
                        if (pro.isSelected()) {
                            listePro.add(pro);
                        }
                    }
                    // The periodicity, cutoff date, unpaid date and payment type are read from the
                    // form at the moment the task runs.
                    mynewPreparationReddition = DAOFactory.getPreparationRedditionDAO().generatePreparation(cbxPeriodicite.getValue(), dpButoir.getValue(), dpImpayes.getValue(), cbxTypePaiement.getValue(), listePro);
                }
                // The table is filled on the FX thread after the preparation is assigned.
                Platform.runLater(() -> fillTvReddition());
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    private void existPreparationReddition() {
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Recherche d'une préparation en cours");
                    //Recherche d'une préparation en cours
                    mynewPreparationReddition = DAOFactory.getPreparationRedditionDAO().findPreparationReddition();
                    // With a stored preparation, the question is asked on the FX thread: YES
                    // deletes it through supprimer, NO shows it and swaps the buttons.
                    if (mynewPreparationReddition != null) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                MyAlert alert = new MyAlert(
                                        Alert.AlertType.INFORMATION,
                                        "Un préparation reddition est en cours voulez-vous la supprimer ?",
                                        ButtonType.YES,
                                        ButtonType.NO);
                                alert.showAndWait();
                                if (alert.getResult().equals(ButtonType.YES)) {
                                    supprimer(null);
                                } else {
                                    //on affiche la préparation en cours
                                    btnRechercheReddition.setVisible(false);
                                    btnSuppPrepa.setVisible(true);
                                    fillTvReddition();
                                }
                            }
                        });
                    } else {
                        //on supprime les redditions non validées
                        DAOFactory.getPreparationRedditionDAO().deleteRedditionsNonValidees();
                    }
                } catch (Exception e) {
                    // Errors are only printed; the task still returns true.
                    e.printStackTrace();
                }
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    public void supprimer(ActionEvent actionEvent) {
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Suppression de la préparation en cours");
                    // The form reset is posted to the FX thread while the deletion below continues
                    // in the background.
                    Platform.runLater(() -> {
                        btnRechercheReddition.setVisible(true);
                        btnSuppPrepa.setVisible(false);
                        //formulaire
                        tvReddition.getItems().removeAll();
                        tvReddition.getItems().clear();
                        tvReddition.refresh();
                        tfRechercheProprio.setText("");
                        // fillTvProprio reloads owners from the database, recomputes balances and
                        // re-enables the owner table.
                        fillTvProprio();
                        tvProprio.getItems().removeAll();
                        tvProprio.getItems().clear();
                        fillTvProprio();
                        tvProprio.refresh();
                        tfTotal.setText("");
                    });

                    //suppression de la préparation en cours
                    if (mynewPreparationReddition != null) {
                        // Unvalidated redditions are deleted before the preparation itself.
                        DAOFactory.getPreparationRedditionDAO().deleteRedditionsNonValidees();
                        DAOFactory.getPreparationRedditionDAO().deletePreparationReddition(mynewPreparationReddition);
                    }
                    // Cleared whatever happened above, which turns the reddition checkbox handlers
                    // and select-all off until a new preparation is made.
                    mynewPreparationReddition = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Shown on the FX thread because the exception is caught in the background
                    // task.
                    Platform.runLater(() -> ExceptionManager.showException(ex));
                }
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * Filtre la liste des propriétaires selon les mots-clés saisis
     * (nom, prénom ou code).
     */
    @FXML
    public void rechercherProprio(KeyEvent keyEvent) {
        // Nothing happens until fillTvProprio has loaded at least one owner.
        if (listePro != null && !listePro.isEmpty()) {
            SortedList<Proprietaire> sortedList = new SortedList<>(FXCollections
                    .observableArrayList(listePro)
                    .filtered(new Predicate<Proprietaire>() {
                        @Override
                        public boolean test(Proprietaire proprietaire) {
                            String recherche = tfRechercheProprio.getText();
                            boolean valid = true;
                            if (!recherche.isEmpty()) {
                                // Each space-separated keyword must appear, ignoring case, in the
                                // last name, first name or code; with keywords "ab" and "cd", an
                                // owner whose name holds "ab" and first name holds "cd" is kept,
                                // while one matching only "ab" fails at the second keyword.
                                String[] motsCles = recherche.split(" ");
                                for (String motCle : motsCles) {
                                    // Stops at the first keyword that did not match, so the
                                    // keywords combine with AND; the result of the last keyword is
                                    // returned when all earlier ones matched.
                                    if (!valid) {
                                        return valid;
                                    }
                                    valid = proprietaire.getNom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= proprietaire.getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    // The code is checked only when present.
                                    if (proprietaire.getCode() != null) {
                                        valid |= proprietaire.getCode().toLowerCase().contains(motCle.toLowerCase());
                                    }
                                }
                            }
                            return valid;
                        }
                    })
            );
            // Binding to the table's comparator keeps column sorting working on the filtered list.
            sortedList.comparatorProperty().bind(tvProprio.comparatorProperty());
            // The filtered list holds the same Proprietaire objects, so checked owners stay
            // checked across searches.
            tvProprio.setItems(sortedList);
            tvProprio.refresh();
        }
    }

    public void valider(ActionEvent actionEvent) {
        // Validation is handled by another screen, opened through the sidebar.
        SidebarController.getMyInstance().afficherValidationReddition(null);
    }

}
