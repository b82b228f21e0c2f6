/*
 * Lists owner mandates whose end date falls before a chosen term and acts on the rows the user
 * ticks: it can push their end date forward, export a PDF report or build a mail-merge CSV. The
 * constructor loads every mandate once into listeMandat. fillTvREsultSearch filters that list into
 * listeResult, which backs the table, and every action reads the selectedProp flag of the
 * listeResult entries. The term picker defaults to one month after today, and the table is
 * refilled after validation and after a date change. A fade on the toolbar grid plays each time
 * the edition toolbar expands or collapses.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class MandatsATermeController extends FicheController {

    @FXML
    private DatePicker dpTerme;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TableView<Mandat> tvResultSearch;
    @FXML
    public TableColumn<Mandat, Integer> colNumProp;
    @FXML
    public TableColumn<Mandat, Integer> colNumLot;
    @FXML
    public TableColumn<Mandat, String> colProp;
    @FXML
    public TableColumn<Mandat, String> colLot;
    @FXML
    public TableColumn<Mandat, LocalDate> colSignature;
    @FXML
    public TableColumn<Mandat, Integer> colDuree;
    @FXML
    public TableColumn<Mandat, LocalDate> colEcheance;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;
    @FXML
    private TableColumn<Bail, Boolean> colSelect;
    @FXML
    private Button btnChangeDate;

    /**
     * Holds the same Mandat instances as listeMandat, so the tick state kept on each Mandat
     * survives a refill of the table.
     */
    private ArrayList<Mandat> listeResult;
    private ObservableList<Mandat> listeTV;
    /**
     * All mandates, loaded once when the controller is built; they are reloaded only when a new
     * controller is created.
     */
    private ArrayList<Mandat> listeMandat;
    /**
     * The click handler flips this before applying it, so starting at true means the first click
     * clears every tick and the second sets them all.
     */
    private boolean selectAll;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;

    public MandatsATermeController() {
        listeMandat = new ArrayList<>(DAOFactory.getMandatDAO().getListeObj());
        selectAll = true;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        animation();
        historiqueUtilisateur();
        initTvResultSearch();
        // plusMonths clamps to the month's end, so from the 31st the term lands on the last day of
        // a shorter following month.
        LocalDate initial = LocalDate.now();
        dpTerme.setValue(initial.plusMonths(1));
        // Must follow setValue, since the filter compares each end date against the picker's
        // value.
        fillTvREsultSearch();
    }

    @Override
    public void factoryDAO() {

    }

    @Override
    public void majComboBox() {
    }

    @Override
    public void validator() {
        // Shows the edition toolbar and reapplies the filter with the current term.
        vbToolBarEdition.setVisible(true);
        fillTvREsultSearch();
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The box id doubles as the expansion state; the export and date-change buttons are
        // enabled only while it reads expanded, and with any other id nothing happens.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);
            btnChangeDate.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
            btnChangeDate.setDisable(true);
        }
    }

    private void animation() {

        // Fades the toolbar grid from half to full opacity over 400 ms. With a single cycle,
        // auto-reverse has no effect, so each play ends fully opaque.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }

    @FXML
    public void changeDate() {
        int count = 0;
        // Extends each ticked mandate by its own duration in years: an end date in year N with
        // duration 3 moves to year N+3, same day and month, and 29 February clamps to 28.
        for (Mandat ligne : listeResult) {
            if (ligne.isSelectedProp()) {
                ligne.setDateFinMandat(ligne.getDateFinMandat().plusYears(ligne.getDuree()));
                // Each change is saved individually, and count feeds the confirmation message.
                DAOFactory.getMandatDAO().update(ligne);
                count++;
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
                "Date de relance modifiée pour " + count + (count <= 1 ? " mandat" : " mandats"), ButtonType.OK);
        myAlert.showAndWait();
        // Refilling drops mandates whose new end date is no longer before the term.
        fillTvREsultSearch();
    }

    // Sélectionne une colonne par son nom plutôt que par son index

    private <T> TableColumn<T, ?> getTableColumnByName(TableView<T> tableView, String name) {
        for (TableColumn<T, ?> col : tableView.getColumns()) {
            if (col.getText().equals(name)) {
                return col;
            }
        }
        return null;
    }

    private void initTvResultSearch() {
        tvResultSearch.setEditable(true);
        // The selection column is the one whose header text is empty; it later receives the
        // select-all label as its graphic rather than as text, so this lookup still finds it.
        TableColumn colSelect = getTableColumnByName(tvResultSearch, "");                 // picking up column per name
        // The filter keeps only mandates that have a lot and an owner, so the lot and owner chains
        // in these factories reach non-null objects.
        colNumProp.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(item.getLeLot().getLeProprietaire().getNum());
        });
        colProp.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(item.getLeLot().getLeProprietaire().getNom() + " "
                        + cellData.getValue().getLeLot().getLeProprietaire().getPrenom());
        });

        colNumLot.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(item.getLeLot().getNum());
        });
        colLot.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(item.getLeLot().getLeTypeLot().getLib());
        });
        colEcheance.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                // Dates are shown as strings formatted by UtilForm's standard format.
                return new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(item.getDateFinMandat()));
        });
        colSignature.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(item.getDateSignature()));
        });
        colDuree.setCellValueFactory(cellData -> {
                final Mandat item = cellData.getValue();
                return new ReadOnlyObjectWrapper(item.getDuree());
        });

        colSelect.setCellFactory(new Callback<TableColumn<Mandat, Boolean>, TableCell<Mandat, Boolean>>() { // CheckBox Acting on column
            @Override
            public TableCell<Mandat, Boolean> call(TableColumn<Mandat, Boolean> p) {

                // Adding of event on checkBox in cell OK
                CheckBoxTableCell<Mandat, Boolean> ctCell = new CheckBoxTableCell<>();
                // Binds each checkbox to its row's selectedProp property, so ticking writes
                // straight into the Mandat that the actions read. The listener is detached from
                // the previously requested property before being attached to the current one, so
                // only one property carries it at a time.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() { // Swing the function on changing
                    private ObservableValue<Boolean> propPrecedente;
                    private Integer indexCourant;
                    private final ChangeListener<Boolean> ecouteur = new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> obs, final Boolean wasSelected, final Boolean isSelected) {
                                    Mandat selectedLigne = tvResultSearch.getItems().get(indexCourant);// here is the event linked on checkbox collumn in item table
                                }
                            };

                    @Override
                    public ObservableValue<Boolean> call(final Integer index) {
                            indexCourant = index;
                            if (propPrecedente != null) {
                                propPrecedente.removeListener(ecouteur);
                            }
                            propPrecedente = tvResultSearch.getItems().get(index).selectedPropProperty();
                            propPrecedente.addListener(ecouteur);
                        return tvResultSearch.getItems().get(index).selectedPropProperty();
                    }
                });
                return ctCell;
            }
        });

        // Boutton cocher tout
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        // Action sur le bouton selectall
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Applies the flipped value to every row currently in the table.
                selectAll = !selectAll;
                for (Mandat currentItem : tvResultSearch.getItems()) {
                    currentItem.setSelectedProperty(selectAll);
                }
            }
        });

        // The label replaces the empty header, so clicking the column header area toggles every
        // row.
        colSelect.setGraphic(lblSelectDeselectAll);
        // The constrained resize policy makes the columns share the table width with no spare
        // column.
        tvResultSearch.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @FXML
    private void fillTvREsultSearch() {
        // The comparison is strict, so a mandate ending exactly on the term date is left out.
        // Mandates with no lot or no owner are skipped because the columns and the CSV need both.
        listeResult = new ArrayList<>();
        for (Mandat ligne : listeMandat) {
            if (ligne.getDateFinMandat().isBefore(dpTerme.getValue())
                    && ligne.getLeLot() != null
                    && ligne.getLeLot().getLeProprietaire() != null) {
                listeResult.add(ligne);
            }
        }
        // The observable list wraps listeResult, so the table and the actions see the same
        // elements.
        listeTV = FXCollections.observableList(listeResult);
        tvResultSearch.setItems(listeTV);
    }

    public class CheckBoxCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

        @Override
        public TableCell<S, T> call(TableColumn<S, T> p) {
            return new CheckBoxTableCell();
        }
    }

    /**
     * Same path rule as the other relance screens: the last three characters are swapped for csv.
     * The header lists company, owner, lot and mandate fields, and only ticked rows are written,
     * in that same order.
     */
    @Override
    public void makeMailMerging(String pathDoc) {
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        listChampPublipostage.addAll(Mandat.getListChampPublipostage(""));
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        for (Mandat ligne : listeResult) {
            if (ligne.isSelectedProp()) {
                List<Object> listCSV = new ArrayList<>();
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(ligne.getLeLot().getLeProprietaire().getListPublipostage());
                listCSV.addAll(ligne.getLeLot().getListPublipostage());
                listCSV.addAll(ligne.getListPublipostage());
                publipostageC.writeCsvFile(listCSV);
            }
        }
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // Counts the ticks so that an empty selection shows the error instead of starting the
        // merge.
        int count = 0;
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement selectionée", ButtonType.OK);
        for (Mandat ligne : listeResult) {
            if (ligne.isSelectedProp()) {
                count++;
            }
        }
        if (count == 0) {
            myAlert.showAndWait();
        } else {
            // Unlike the smoke-detector screen, the subfolder here is a fixed name with no dossier
            // suffix.
            super.publipostage(this, "Publipostage_Proprietaire", File.separator + "Proprietaire");
        }
    }

    @FXML
    private void exportPdf() {
        // Collects the ticked mandates for the report. count always equals liste.size() and is
        // passed to it as the total parameter.
        HashMap h = new HashMap();
        int count = 0;
        String name = "MandatATerme";
        // The report is filed under the directory named by the Relances constant.
        String dir = DirDocGeneraux.Relances.name();
        List<Mandat> liste = new ArrayList<>();
        for (Mandat ligne : listeResult) {
            if (ligne.isSelectedProp()) {
                liste.add(ligne);
                count++;
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement sélectionné", ButtonType.OK);
        if (liste.size() == 0) {

            myAlert.showAndWait();
        } else {
            h.put("total", count);
            String msg = ExportPDF.makePDF(name, name, dir, liste, h);
            Tache.executePDF(msg);
        }
    }

    @FXML
    public void details() {
    }

    @Override
    public void addGridPanesToClear() {
    }

    @Override
    public void dynamicController() {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    public void eventForm() {
    }

    @Override
    public void updateOrCreate() {
    }

}
