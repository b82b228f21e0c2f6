/*
 * JavaFX controller for a screen that prepares owner charges of one of three kinds (Acompte, Frais
 * Administratifs, PNO) for a chosen month, year and periodicity. At startup it fills the choice
 * boxes and wires the table, then a background task looks for a preparation already in progress;
 * the user either deletes it or gets a locked view of its lines. A search builds a
 * PreparationFraisProprietaire from the choice boxes and loads candidate lines in a background
 * task, splitting each line among co-owners by their share. Ticking rows keeps the total field
 * current. Both valider and recopier work on the list produced by the last search or restore, so
 * one of those must run first.
 */
package fr.evlanex.gestion.preparationFraisProprietaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

/**
 * Screen controller for preparing owner charges; the lifecycle hooks it inherits from
 * FicheController are filled in below, several of them left empty.
 */
public class PreparationFraisProprietaireController extends FicheController {

    @FXML
    private Label lblPeriodicite;

    @FXML
    public ComboBox<MyIdentifiant> cbxMois;
    @FXML
    public ComboBox<Year> cbxAnnee;
    @FXML
    public ComboBox<String> cbxPeriodicite;
    @FXML
    public GridPane gpFiche;
    @FXML
    public GridPane gpDetails;
    public ComboBox<String> cbxMode;

    @FXML
    private Button btnPreppAcompte;
    @FXML
    private Button btnSuppPrepa;

    @FXML
    public TableView<LignePreparationFraisProprietaire> tvFrais;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Boolean> colSelect;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Proprietaire> colProprietaire;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Lot> colLot;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, BigDecimalCompta> colMontant;
    @FXML
    public TextField tfTotal;

    private ImageView imgvSelectDeselectAllSelect;
    private Label lblSelectDeselectAllSelect;

    /**
     * Current state of the select-all toggle in the selection column header; each click flips it
     * and applies the new value to every row.
     */
    private boolean selectAllSelect = Boolean.FALSE;

    /**
     * Preparation being worked on; set by a search (verifExistObj), by the restore path in
     * existPreparationFrais, or by valider from the value create returns, and cleared by
     * supprimer.
     */
    private PreparationFraisProprietaire myPreppAcompte;
    /**
     * Lines from the last search, including co-owner clones; valider and recopier read their
     * selection flags from this list rather than from the table.
     */
    private List<LignePreparationFraisProprietaire> listeLignePreparationFraisProprietaire;

    // Lignes affichées dans la table des frais
    private ObservableList<LignePreparationFraisProprietaire> acomptesListDAO = FXCollections
            .observableArrayList();

    /**
     * History entry template tied to the table named in tablePrincipaleAffectee; it is only set up
     * in historiqueUtilisateur.
     */
    private LigneHistorique myLigneHistorique;
    private String tablePrincipaleAffectee = "PreparationAcompte";

    // Recomputes the total whenever a row is ticked or unticked.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> calculTotal();


    /**
     * Builds the screen in order: super first, then choice boxes and table, and only then
     * existPreparationFrais, because the restore path writes into those controls.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        addGridPanesToClear();
        factoryDAO();
        initializeComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initializeTvAcomptes();

        DAOFactory.getPreparationRedditionDAO()
                .existePreparationReddition(Boolean.TRUE);
        existPreparationFrais();
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void historiqueUtilisateur() {
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
        myLigneHistorique.setHistorique(Historique.getMyInstance());
    }

    @Override
    protected void dynamicController() {
        cbxAnnee.setPrefWidth(Double.MAX_VALUE);
        cbxMois.setPrefWidth(Double.MAX_VALUE);
        cbxPeriodicite.setPrefWidth(Double.MAX_VALUE);
        cbxMode.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void validator() {
    }

    /**
     * Fills the month, year, periodicity and mode choice boxes and preselects the current month,
     * the current year, "Tous" and "Acompte".
     */
    public void initializeComboBox() {
        for (Month mois : Month.values()) {
            MyIdentifiant ident = new MyIdentifiant();
            ident.setNum(mois.getValue());
            ident.setAffichage(mois.getDisplayName(TextStyle.FULL, Locale.FRENCH));
            cbxMois.getItems().add(ident);
        }
        int nbAnnees = 10;
        // The range starts at the current year minus 10 and stops before the current year plus 10,
        // so it holds 20 years; for a current year Y that is Y-10 through Y+9.
        for (int i = Year.now().getValue() - nbAnnees; i < Year.now().getValue() + nbAnnees; i++) {
            cbxAnnee.getItems().add(Year.of(i));
        }
        // Months were added in Month.values() order, so the index is the month value minus one;
        // for example March (3) sits at index 2.
        cbxMois.getSelectionModel().select(LocalDate.now().getMonth().getValue() - 1);
        cbxAnnee.getSelectionModel().select(Year.now());
        // "Tous" takes index 0 and the days 1 to 31 follow it, so selectFirst picks "Tous".
        cbxPeriodicite.getItems().add("Tous");
        for (int i = 1; i <= 31; i++) {
            cbxPeriodicite.getItems().add(Integer.toString(i));
        }
        cbxPeriodicite.getSelectionModel().selectFirst();

        cbxMode.getItems().add("Acompte");
        cbxMode.getItems().add("Frais Administratifs");
        cbxMode.getItems().add("PNO");
        cbxMode.getSelectionModel().selectFirst();
    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void addGridPanesToClear() {

    }


    /**
     * Sets up the editable fee table: a checkbox column that drives the total, text columns for
     * owner and lot, an editable amount column that is saved on commit, and a select-all label in
     * the checkbox header.
     */
    private void initializeTvAcomptes() {
        tvFrais.setEditable(Boolean.TRUE);

        colSelect.setCellFactory(new Callback<TableColumn<LignePreparationFraisProprietaire, Boolean>, TableCell<LignePreparationFraisProprietaire, Boolean>>() {
            @Override
            public TableCell<LignePreparationFraisProprietaire, Boolean> call(
                    TableColumn<LignePreparationFraisProprietaire, Boolean> p) {

                CheckBoxTableCell<LignePreparationFraisProprietaire, Boolean> ctCell = new CheckBoxTableCell<>();
                // A click on the cell itself, not on its inner checkbox, also toggles the row; the
                // target check stops clicks on the checkbox from toggling it a second time.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        LignePreparationFraisProprietaire myLigne = ctCell
                                .getTableRow().getItem();
                        if (myLigne != null && event.getTarget() == ctCell) {
                            myLigne.setSelected(!myLigne.isSelected());
                        }
                    }
                });
                // The callback runs every time a cell is bound to an index, so the listener is
                // removed before it is added again; this keeps one selectionListener per row and
                // calculTotal runs once per toggle.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                    @Override
                    public ObservableValue<Boolean> call(final Integer index) {
                        final LignePreparationFraisProprietaire myLigne = tvFrais
                                .getItems().get(index);
                        myLigne.selectedProperty().removeListener(selectionListener);
                        myLigne.selectedProperty().addListener(selectionListener);
                        return tvFrais.getItems().get(index).selectedProperty();
                    }

                });

                return ctCell;
            }
        });
        colProprietaire.setCellValueFactory((cellData) -> new ReadOnlyObjectWrapper(cellData.getValue().getProprietaire().getNom() + " " + cellData.getValue().getProprietaire().getPrenom()));
        colLot.setCellValueFactory((cellData) -> new ReadOnlyObjectWrapper(cellData.getValue().getLot().getCode() + " - " + cellData.getValue().getLot().getAdresse1() + " " + cellData.getValue().getLot().getCP() + " " + cellData.getValue().getLot().getVille()));
        colMontant.setCellValueFactory((cellData) -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontant()));

        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMontant.setCellFactory(colMonCellFactory);
        // Writes the new amount into the row at the edited position, saves that row through the
        // DAO, then recomputes the total.
        colMontant.setOnEditCommit((TableColumn.CellEditEvent<LignePreparationFraisProprietaire, BigDecimalCompta> event) -> {
            (event.getTableView().getItems().get(
                    event.getTablePosition().getRow()))
                    .setMontant(event.getNewValue());
            DAOFactory.getPreparationFraisProprietaireDAO().update(event.getRowValue());
            calculTotal();
        });

        Image imgSelectDeselectAllSelect = new Image(
                "/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        // Flips selectAllSelect and applies it to every row, so the first click ticks all rows and
        // the second unticks them.
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(javafx.scene.input.MouseEvent event) {
                        selectAllSelect = !selectAllSelect;
                        for (LignePreparationFraisProprietaire currentItem : tvFrais
                                .getItems()) {
                            currentItem.setSelected(selectAllSelect);
                            calculTotal();
                        }
                    }
                });

        colSelect.setGraphic(lblSelectDeselectAllSelect);

        // Row highlighting is single-selection; which rows are included depends on the checkbox
        // flags, not on this selection model.
        tvFrais.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvFrais.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Checks in the background for a preparation already in progress. If one is found, the dialog
     * runs on the FX thread; YES deletes it, and NO shows its lines, all ticked, with the form
     * locked to its month, year and mode.
     */
    private void existPreparationFrais() {

        Task task = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                try{
                    updateMessage("Recherche d'une préparation en cours");
                    // Stored in the shared field so that supprimer, or a later valider, acts on
                    // this found preparation.
                    myPreppAcompte = DAOFactory.getPreparationFraisProprietaireDAO()
                            .existePreparationFrais();
                    if (myPreppAcompte != null) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Demander ce que souhaite faire l'utilisateur a
                                // propos ce cette préparation reecup

                                final MyAlert alert = new MyAlert(
                                        Alert.AlertType.INFORMATION,
                                        "Un préparation frais propriétaire (mode : "
                                                + myPreppAcompte.getMode()
                                                + " ) est en cours voulez-vous la supprimer ?",
                                        ButtonType.YES, ButtonType.NO);

                                alert.showAndWait();
                                if (alert.getResult().equals(ButtonType.YES)) {
                                    supprimer();
                                } else {
                                    btnPreppAcompte.setVisible(false);
                                    btnSuppPrepa.setVisible(true);
                                    // The validate button is disabled because this preparation
                                    // already exists and has nothing to create.
                                    btnValider.setDisable(true);
                                    // Lines are fetched by the stored preparation's mode only; the
                                    // periodicity box is hidden because it plays no part in this
                                    // view.
                                    acomptesListDAO.clear();
                                    acomptesListDAO
                                            .addAll(DAOFactory.getPreparationFraisProprietaireDAO()
                                                    .getListeLigneFraisProprietaire(myPreppAcompte.getMode()));
                                    tvFrais.setItems(acomptesListDAO);
                                    for (LignePreparationFraisProprietaire lpf : acomptesListDAO) {
                                        lpf.setSelected(true);
                                    }
                                    calculTotal();
                                    tvFrais.setDisable(true);
                                    MyIdentifiant ident = new MyIdentifiant();
                                    ident.setNum(myPreppAcompte.getMois().getValue());
                                    ident.setAffichage(myPreppAcompte.getMois().getDisplayName(TextStyle.FULL, Locale.FRENCH));
                                    cbxMois.setValue(ident);
                                    cbxMois.setDisable(true);
                                    cbxAnnee.setValue(myPreppAcompte.getAnnee());
                                    cbxAnnee.setDisable(true);
                                    lblPeriodicite.setVisible(Boolean.FALSE);
                                    cbxPeriodicite.setVisible(Boolean.FALSE);
                                    cbxPeriodicite.setDisable(true);
                                    cbxMode.setValue(myPreppAcompte.getMode());
                                    cbxMode.setDisable(true);
                                    tfTotal.setDisable(true);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures are only printed, and the task still returns true.
                    e.printStackTrace();
                }
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * Deletes the current preparation, if there is one, in a background task, clears the field,
     * then returns the form to search mode on the FX thread with the table emptied, every control
     * enabled and the total blanked.
     */
    public void supprimer() {

        Task task = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                try {
                    updateMessage("Suppression de la préparation en cours");
                    if (myPreppAcompte != null) {
                        DAOFactory.getPreparationFraisProprietaireDAO()
                                .deletePreparationFrais(myPreppAcompte);
                    }
                    myPreppAcompte = null;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            btnPreppAcompte.setVisible(true);
                            btnSuppPrepa.setVisible(false);
                            tvFrais.getItems().removeAll(new LignePreparationFraisProprietaire[0]);
                            tvFrais.getItems().clear();
                            tvFrais.refresh();
                            tvFrais.setDisable(Boolean.FALSE);
                            cbxMois.setDisable(Boolean.FALSE);
                            cbxAnnee.setDisable(Boolean.FALSE);
                            lblPeriodicite.setVisible(Boolean.TRUE);
                            cbxPeriodicite.setVisible(Boolean.TRUE);
                            cbxPeriodicite.setDisable(Boolean.FALSE);
                            cbxMode.setDisable(Boolean.FALSE);
                            tfTotal.setDisable(Boolean.FALSE);
                            btnValider.setDisable(Boolean.FALSE);
                            tfTotal.setText("");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return Boolean.TRUE;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * Copies the last search result into the list backing the table. The search list must already
     * be assigned, as chargementListeAcompteApreparer does. When the result is empty, the backing
     * list is cleared but the table items are not reassigned.
     */
    public void fillTvAcomptes() {
        acomptesListDAO.clear();
        if (!listeLignePreparationFraisProprietaire.isEmpty()) {
            acomptesListDAO.addAll(listeLignePreparationFraisProprietaire);
            tvFrais.setItems(acomptesListDAO);
        }
    }

    /**
     * Builds a new preparation from the current choice box values. The month comes from the
     * selected index plus one, which reverses the mapping in initializeComboBox, for example index
     * 2 gives Month.of(3), March.
     */
    public void verifExistObj() {
        myPreppAcompte = new PreparationFraisProprietaire();
        myPreppAcompte.setMois(Month.of(cbxMois.getSelectionModel().
                getSelectedIndex() + 1));
        myPreppAcompte.setAnnee(cbxAnnee.getValue());
        myPreppAcompte.setPeriodicite(cbxPeriodicite.getValue());
        myPreppAcompte.setMode(cbxMode.getValue());
        tvFrais.refresh();
    }

    /**
     * Search action: it must build myPreppAcompte before the load, because the DAO query receives
     * it.
     */
    @FXML
    private void rechercheAcompte() {
        verifExistObj();
        chargementListeAcompteApreparer();
    }

    /**
     * Saves the amounts of ticked lines into the records through the DAO, using code 1 for
     * Acompte, 2 for PNO and 3 for any other mode (Frais Administratifs). If the list from the
     * last search is null or empty, no alert is shown.
     */
    @FXML
    public void recopier(ActionEvent actionEvent) {
        if (listeLignePreparationFraisProprietaire != null
                && !listeLignePreparationFraisProprietaire.isEmpty()) {
            boolean auMoinsUnFrais = false;
            for (LignePreparationFraisProprietaire virementOrganisme : listeLignePreparationFraisProprietaire) {
                if (virementOrganisme.isSelected()) {
                    auMoinsUnFrais = true;
                    if (cbxMode.getValue().equals("Acompte")) {
                        DAOFactory.getPreparationFraisProprietaireDAO().updateMontant(
                                virementOrganisme, 1);
                    } else {
                        if (cbxMode.getValue().equals("PNO")) {
                            DAOFactory.getPreparationFraisProprietaireDAO().updateMontant(
                                    virementOrganisme, 2);
                        } else {
                            DAOFactory.getPreparationFraisProprietaireDAO().updateMontant(
                                    virementOrganisme, 3);
                        }
                    }
                }
            }
            // Shown only when lines exist but none is ticked.
            if (!auMoinsUnFrais) {
                MyAlert myAlert = new MyAlert(
                        Alert.AlertType.CONFIRMATION,
                        "Auncun frais n'est sélectionné", ButtonType.OK);
                myAlert.showAndWait();
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,
                        "Montant enregistré dans les fiches", ButtonType.OK);
                myAlert.showAndWait();
            }
        }
    }

    /**
     * Loads the candidate lines for myPreppAcompte and the chosen periodicity, then gives each
     * co-owner returned by the DAO a clone of the line. The original line keeps the share left
     * over, and each line is added before its clones.
     */
    private void chargementListeAcompteApreparer() {
        Task task = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Chargement de la liste...");
                List<LignePreparationFraisProprietaire> liste = DAOFactory.getPreparationFraisProprietaireDAO().genererListeLignePreparationFraisProprietaire(myPreppAcompte, cbxPeriodicite.getValue());
                listeLignePreparationFraisProprietaire = new ArrayList<>();
                for (LignePreparationFraisProprietaire ligneFraisProprietaire : liste) {
                    listeLignePreparationFraisProprietaire.add(ligneFraisProprietaire);
                    BigDecimalCompta pourcentageIndivisaires = new BigDecimalCompta(0.0);
                    // Une ligne par indivisaire, au prorata de son pourcentage d'indivision
                    for (Proprietaire indiv : DAOFactory.getProprietaireDAO().getListeProByPro(ligneFraisProprietaire.getProprietaire())) {
                        LignePreparationFraisProprietaire clone = ligneFraisProprietaire.clone();
                        // Each clone carries the main owner's code, so all parts of a split stay
                        // under the same owner code.
                        indiv.setCode(ligneFraisProprietaire.getProprietaire().getCode());
                        clone.setProprietaire(indiv);
                        // A co-owner's part is amount times percentage divided by 100, rounded up
                        // to 6 decimals; for 200 and a 30% share this gives 60.
                        clone.setMontant(new BigDecimalCompta(ligneFraisProprietaire.getMontant().multiply(indiv.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, BigDecimal.ROUND_UP)));
                        pourcentageIndivisaires = pourcentageIndivisaires.add(indiv.getPourcentageIndivision());
                        listeLignePreparationFraisProprietaire.add(clone);
                    }
                    // The main line keeps the remaining percentage; for 200 with co-owners at 30%
                    // and 20% that is 200 × (100 − 50) / 100 = 100, so 60 + 40 + 100 adds back to
                    // 200.
                    ligneFraisProprietaire.setMontant(new BigDecimalCompta(ligneFraisProprietaire.getMontant().multiply(new BigDecimalCompta(100.0).subtract(pourcentageIndivisaires)).divide(BigDecimalCompta.cent, 6, BigDecimal.ROUND_UP)));
                }
                // The table is filled on the FX thread, because this code runs inside the
                // background task.
                Platform.runLater(() -> fillTvAcomptes());
                updateMessage("Terminé");
                return Boolean.TRUE;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * After a YES, this persists the preparation, replacing the field with the object create
     * returns, attaches only the ticked lines, and opens the validation screen. Nothing happens
     * unless a search or restore has set both the preparation and the line list.
     */
    @FXML
    public void valider(ActionEvent actionEvent) {
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,
                "Voulez-vous vraiment valider ce(s) " + cbxMode.getValue() + " ?",
                ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();

        if (myAlert.getResult().equals(ButtonType.YES) && myPreppAcompte != null
                && listeLignePreparationFraisProprietaire != null) {
            myPreppAcompte = DAOFactory.getPreparationFraisProprietaireDAO().create(
                    myPreppAcompte);
            List<LignePreparationFraisProprietaire> liste = new ArrayList<>();
            for (LignePreparationFraisProprietaire ligne : listeLignePreparationFraisProprietaire) {
                if (ligne.isSelected()) {
                    liste.add(ligne);
                }
            }
            DAOFactory.getPreparationFraisProprietaireDAO()
                    .addLignePreparationFraisProprietaire(liste, myPreppAcompte);
            // Aller à la fenêtre de validation des frais propriétaire
            sidebarC.afficherValidationFraisProprietaire(null);
        }
    }

    /**
     * Sums the amounts of ticked rows currently in the table; with rows of 60, 40 and 100 and only
     * the first two ticked, the total is 100. If no row is ticked, it shows zero.
     */
    public void calculTotal() {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (LignePreparationFraisProprietaire acpt : tvFrais.getItems()) {
            if (acpt.isSelected()) {
                total = total.add(acpt.getMontant());
            }
        }
        tfTotal.setText(total.toString());
    }
}
