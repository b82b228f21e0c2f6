/*
 * Runs the vacant-lots screen: at startup it sets up the table columns, then loads the vacant lots
 * and their distinct towns and types on a background task, and fills the filter combo boxes and
 * the result count once that task reports "Terminé". Two filter handlers rebuild the table items
 * from the loaded list, one by free-text keywords and one by type, town, availability date, rent
 * ranges and surface range. Each filter wraps its result in a SortedList bound to the table's sort
 * order. The export sends the rows currently shown to a PDF report, and the toolbar handlers move
 * the toolbar within the grid and enable or disable the PDF button. listeLot, listeTypeLot and
 * listeVilleLot are written by the loading task and read by the filters and combo boxes, so
 * filtering depends on loading having finished.
 */
package fr.evlanex.gestion.lotsVacants;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Classe controller du fichier FXML associé à l'interface de gestion des lots
 * vacants.
 *
 */
public class LotsVacantsController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpRechercheAvancee;
    @FXML
    private TextFieldLimited tfRechercheSimple;
    @FXML
    private ComboBox<TypeLot> cbxType;
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private TextFieldLimited tfSurfaceDe;
    @FXML
    private TextFieldLimited tfSurfaceA;
    @FXML
    private TextFieldLimited tfLoyerCCDe;
    @FXML
    private TextFieldLimited tfLoyerHCDe;
    @FXML
    private TextFieldLimited tfLoyerCCA;
    @FXML
    private TextFieldLimited tfLoyerHCA;
    @FXML
    private DatePickerSmart dpDispo;
    @FXML
    private Button btnRefresh;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TableView<Lot> tvLotsVacants;
    @FXML
    private TableColumn<Lot, Boolean> colSelect;
    @FXML
    private TableColumn<Lot, String> colCode;
    @FXML
    private TableColumn<Lot, String> colType;
    @FXML
    private TableColumn<Lot, String> colAdresse;
    @FXML
    private TableColumn<Lot, String> colVille;
    @FXML
    private TableColumn<Lot, String> colRemarque;
    @FXML
    private TableColumn<Lot, String> colDispo;
    @FXML
    private TableColumn<Lot, BigDecimalCompta> colLoyerCC;
    @FXML
    private TableColumn<Lot, BigDecimalCompta> colLoyerHC;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private ImageView imgvDoc;
    @FXML
    private Button btnExportPDF;
    @FXML
    private ImageView imgvPdf;
    @FXML
    private Label lblResultats;

    /**
     * Full list of vacant lots as loaded. Both filters start again from it rather than from the
     * table's current items, so one filter never narrows the result of the other.
     */
    private List<Lot> listeLot;
    /**
     * Distinct lot types found in listeLot, sorted, with a "Tous" entry inserted at index 0.
     */
    private List<TypeLot> listeTypeLot;
    /**
     * Distinct towns, trimmed and upper-cased, sorted, with "Toutes" inserted at index 0.
     */
    private List<String> listeVilleLot;
    /**
     * State applied by the select/deselect-all header label. It starts true, and the click handler
     * flips it before applying it, so the first click clears the check box of every row shown.
     */
    private boolean selectAll;

    public LotsVacantsController() {
        super();
        this.selectAll = true;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // These setup steps run on the FX thread before loading starts. addGridPanesToClear fills
        // listGp, which dynamicController then passes to the resize helper, so these two calls
        // must stay in this order.
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initializeTvLotsVacants();

        // The database query runs inside this Task so that it does not block the UI. The list
        // itself reaches the table through Platform.runLater inside chargementListes.
        Task task = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Chargement de la liste...");
                chargementListes();
                updateMessage("Terminé");
                return true;
            }
        };

        // The message "Terminé" is the completion signal. Task message updates reach listeners on
        // the FX thread, so the combo boxes and the label can be changed here. The compared string
        // must match the one passed to updateMessage in call().
        task.messageProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue.equals("Terminé")) {
                    majComboBox();
                    // No filter has been applied yet, so this count covers every loaded lot.
                    lblResultats.setText("RESULTAT : " + Integer.toString(listeLot.size()) + " lot(s) trouvé(s)");
                }
            }
        });

        // The listener is attached before the task is handed to Tache.pleaseWait, so the
        // completion message cannot be missed.
        Tache.pleaseWait(task);
        // animation creates ftToolBar, which both toolbar handlers play, so it must be set before
        // either handler runs.
        animation();
    }

    @FXML
    private void exportPdf(ActionEvent event) {
        // The report is built from tvLotsVacants.getItems(), that is, the rows currently displayed
        // after any filter and in the current sort order. The string returned by makePDF becomes
        // the task message.
        Task taskPDF = new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                List<Lot> listToPrint = tvLotsVacants.getItems();
                HashMap<String, Object> parametres = new HashMap<>();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli()); //ajoute la version du logiciel au rapport
                String dir = DirDocGeneraux.Impayes.name();
                String msg = ExportPDF.makePDF("ListeLotsVacants", "ListeLotsVacants", dir, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id serves as the expanded/collapsed flag. Each handler acts only from the
        // opposite state, so calling it again in the same state does nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            // The toolbar is removed before it is re-added because the same node cannot be added
            // twice. When expanded it sits at column 1 spanning two columns; when collapsed it
            // sits at column 2 spanning one.
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 2, 1);

            vbToolBarEdition.setId("expanded");

            btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 2, 0, 1, 1);

            vbToolBarEdition.setId("notExpanded");

            btnExportPDF.setDisable(true);
        }
    }

    private void animation() {
        // The toolbar fades from half to full opacity over 400 ms, played once at each state
        // change. With a cycle count of 1, auto-reverse has no visible effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void addGridPanesToClear() {
        // Registers the detail and advanced-search panes in listGp, the list that
        // dynamicController hands to the resize helper.
        listGp.add(gpDetails);
        listGp.add(gpRechercheAvancee);
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {
        // Here it runs only after loading has finished. observableArrayList copies the lists, so
        // later changes to them do not reach the combo boxes.
        cbxType.setItems(FXCollections.observableArrayList(listeTypeLot));
        cbxVille.setItems(FXCollections.observableArrayList(listeVilleLot));
    }

    @Override
    protected void dynamicController() {
        // A new helper is created on each call. It forwards only listGp to the inherited resize
        // logic.
        LotsVacantsDynamicController lotsVacantsDC = new LotsVacantsDynamicController();
        lotsVacantsDC.resizeForm(gpFiche, listGp);

        // The constrained policy makes the columns share the table width instead of adding an
        // extra filler column.
        tvLotsVacants.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @FXML
    private void initControls() {
        // After loading, the first entries are "Tous" and "Toutes", which the advanced filter
        // treats as no restriction, and the availability date resets to today. This does not rerun
        // the filter.
        cbxType.getSelectionModel().selectFirst();
        cbxVille.getSelectionModel().selectFirst();
        dpDispo.setValue(LocalDate.now());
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
    protected void updateOrCreate() {
    }

    @FXML
    private void filtrageTvLotsVacants() {
        // Each call builds a new filtered view over a fresh copy of listeLot, and a lot is kept
        // only if every criterion below passes. Binding the comparator keeps any column sort the
        // user has chosen.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>() {
            @Override
            public boolean test(Lot lot) {
                // The bounds are read again from the text fields for every lot tested. A zero
                // upper bound is treated as no limit further down, while a lower bound is compared
                // as it is.
                BigDecimalCompta loyerCCDe = UtilForm.convertStringToBigDecimalCompta(tfLoyerCCDe.getText());
                BigDecimalCompta loyerHCDe = UtilForm.convertStringToBigDecimalCompta(tfLoyerHCDe.getText());
                BigDecimalCompta loyerCCA = UtilForm.convertStringToBigDecimalCompta(tfLoyerCCA.getText());
                BigDecimalCompta loyerHCA = UtilForm.convertStringToBigDecimalCompta(tfLoyerHCA.getText());

                // The surface comes from the value of the second description line. A lot with
                // fewer than two lines gets an empty string, which fails to parse and so passes
                // the surface test.
                String surfaceStr = "";
                if (lot.getLesLignesDescription().size() > 1) {
                    surfaceStr = lot.getLesLignesDescription().get(1).getLaValeurAssociee();
                }
                int surface;
                String surfaceStrDe = tfSurfaceDe.getText();
                String surfaceStrA = tfSurfaceA.getText();
                int surfaceDe = 0;
                int surfaceA = 0;

                boolean surfaceValide = true;
                // The surface test applies only when at least one bound is typed. A bound that
                // does not parse stays 0, meaning no minimum or no maximum. Example: bounds "20"
                // and "" with surface 35 give 35 ≥ 20 and surfaceA 0, so the lot is kept; with
                // surface 15 it is dropped.
                if (surfaceStrDe.isEmpty() == false || surfaceStrA.isEmpty() == false) {
                    try {
                        surface = Integer.parseInt(surfaceStr);
                        try {
                            surfaceDe = Integer.parseInt(surfaceStrDe);
                        } catch (Exception e) {
                        }
                        try {
                            surfaceA = Integer.parseInt(surfaceStrA);
                        } catch (Exception e) {
                        }
                        surfaceValide = !(surface < surfaceDe) && (!(surface > surfaceA) || surfaceA == 0);
                    } catch (Exception e) {
                        surfaceValide = true;
                    }
                }

                // The type must be equal or the "Tous" entry. The town is compared in trimmed,
                // upper-case form, the same form as the combo entries. The date keeps lots
                // available on or before the chosen day. Each rent must lie within its bounds,
                // with a zero upper bound meaning unbounded. Example: a charges-included rent of
                // 500 with bounds 400 and 0 passes; with an upper bound of 450 it fails.
                return (cbxType.getValue() == null || cbxType.getValue().equals(lot.getLeTypeLot()) || cbxType.getValue().getLib().equals("Tous"))
                                && (cbxVille.getValue() == null || cbxVille.getValue().equals(lot.getVille().trim().toUpperCase()) || cbxVille.getValue().equals("Toutes"))
                                && (dpDispo.getValue() == null || dpDispo.getValue().isAfter(lot.getDateDisponibilite()) || dpDispo.getValue().isEqual(lot.getDateDisponibilite()))
                                && (lot.getLaMatrice().getMontant().compareTo(loyerCCDe) > -1) && (lot.getLaMatrice().getMontant().compareTo(loyerCCA) < 1 || loyerCCA.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 0)
                                && (lot.getLaMatrice().getMontantHC().compareTo(loyerHCDe) > -1) && (lot.getLaMatrice().getMontantHC().compareTo(loyerHCA) < 1 || loyerHCA.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 0)
                                && surfaceValide;
            }
        }));
        sortedListLot.comparatorProperty().bind(tvLotsVacants.comparatorProperty());

        tvLotsVacants.setItems(sortedListLot);
        tvLotsVacants.refresh();

        // The count reflects the filtered rows, not the whole loaded list.
        lblResultats.setText("RESULTAT : " + Integer.toString(sortedListLot.size()) + " lot(s) trouvé(s)");
    }

    @FXML
    private void filtrageTvLotsVacantsSimple() {
        // Keyword search: the text is split on single spaces, and every word must appear, ignoring
        // case, in the joined address lines, postcode, remark, town, availability text and type
        // label. Example: "paris libre" keeps a Paris lot whose date equals DATEMIN.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>() {
            @Override
            public boolean test(Lot lot) {
                String recherche = tfRechercheSimple.getText();
                String dateDispo;
                if (lot.getDateDisponibilite().equals(UtilForm.DATEMIN)) {
                    dateDispo = "Libre";
                } else {
                    dateDispo = UtilForm.convertDateToStringStandardFormat(lot.getDateDisponibilite());
                }
                // The fields are joined with no separator, so a keyword can match across the
                // boundary between two fields.
                String data = lot.getAdresse1()
                        + lot.getAdresse2()
                        + lot.getAdresse3()
                        + lot.getCP()
                        + lot.getRemarque()
                        + lot.getVille()
                        + dateDispo
                        + lot.getLeTypeLot().getLib();

                // An empty search keeps every lot. The loop returns as soon as one word has
                // failed. Consecutive spaces produce empty words, and an empty word always
                // matches.
                boolean valid = true;
                if (recherche.isEmpty() == false) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        if (valid == false) {
                            return valid;
                        }
                        valid = data.toUpperCase().contains(motCle.toUpperCase());
                    }
                }

                return valid;
            }
        }));
        sortedListLot.comparatorProperty().bind(tvLotsVacants.comparatorProperty());

        tvLotsVacants.setItems(sortedListLot);
        tvLotsVacants.refresh();

        lblResultats.setText("RESULTAT : " + Integer.toString(sortedListLot.size()) + " lot(s) trouvé(s)");
    }

    private void initializeTvLotsVacants() {
        // Each cell value is wrapped read-only, so edits to a Lot show only when its cell is
        // rendered again.
        colCode.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getCode()));
        colType.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLeTypeLot().getLib()));
        colAdresse.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getAdresse1() + " " + cellData.getValue().getAdresse2() + cellData.getValue().getAdresse3()));
        colVille.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getVille()));
        colRemarque.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getRemarque()));

        // "Libre" is mapped to a fixed early date, so free lots sort before dated ones in
        // ascending order. Both values are parsed back from the display format, so the order is
        // chronological rather than textual.
        colDispo.setComparator(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (o1.equals("Libre")) {
                    o1 = "01/01/1900";
                }
                if (o2.equals("Libre")) {
                    o2 = "01/01/1900";
                }
                return UtilForm.convertStringStandardFormatToDate(o1).compareTo(UtilForm.convertStringStandardFormatToDate(o2));
            }
        });
        // DATEMIN marks a lot as free now and is shown as "Libre". The column comparator and the
        // simple search rely on that same text.
        colDispo.setCellValueFactory(cellData -> {
            String dispo = "Libre";
            if (cellData.getValue().getDateDisponibilite().equals(UtilForm.DATEMIN) == false) {
                dispo = UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateDisponibilite());
            }
            return new ReadOnlyObjectWrapper<>(dispo);
        });

        colLoyerCC.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLaMatrice().getMontant()));
        colLoyerHC.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLaMatrice().getMontantHC()));

        // Association de la colonne colSelect avec la propriété sélectionné de Lot
        colSelect.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().isSelected()));
        // Each check box is tied to the selectedProperty of the lot at that row index in the
        // table's current items. Ticking a box therefore changes the Lot object itself, and
        // because the filters copy references, the state persists across refiltering.
        colSelect.setCellFactory(new Callback<TableColumn<Lot, Boolean>, TableCell<Lot, Boolean>>() {
            @Override
            public TableCell<Lot, Boolean> call(TableColumn<Lot, Boolean> column) {
                CheckBoxTableCell<Lot, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvLotsVacants.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        colVille.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getVille()));

        // This header graphic works as select/deselect-all. It changes only the lots currently in
        // the table items, so lots hidden by a filter keep their state.
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (Lot currentItem : tvLotsVacants.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        // Double clic sur une ligne : ouverture de la fiche du lot
        tvLotsVacants.setRowFactory(table -> {
            TableRow<Lot> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Lot lot = row.getItem();
                    sidebarC.afficherFicheLot(null);
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(lot.getLeProprietaire().getNum(), lot.getNum());
                }
            });
            return row;
        });
    }

    private void chargementListes() {
        // This runs on the task's worker thread, where the DAO query happens. The table items are
        // set through runLater because the scene may only be changed on the FX thread.
        listeLot = DAOFactory.getLotDAO().getListeLotsVacants();
        listeTypeLot = new ArrayList<>();
        listeVilleLot = new ArrayList<>();

        Platform.runLater(() -> tvLotsVacants.setItems(FXCollections.observableArrayList(listeLot)));

        // One pass collects the distinct towns and types. Towns are trimmed and upper-cased, so
        // "Lyon " and "LYON" merge into one entry. Type distinctness depends on TypeLot.equals.
        for (Lot lot : listeLot) {
            String ville = lot.getVille().trim().toUpperCase();
            if (listeVilleLot.contains(ville) == false) {
                listeVilleLot.add(ville);
            }
            TypeLot type = lot.getLeTypeLot();
            if (listeTypeLot.contains(type) == false) {
                listeTypeLot.add(type);
            }
        }

        listeVilleLot.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Types are sorted by their own compareTo ordering.
        listeTypeLot.sort(new Comparator<TypeLot>() {
            @Override
            public int compare(TypeLot o1, TypeLot o2) {
                return o1.compareTo(o2);
            }
        });
        // The placeholders are inserted after sorting so that they stay first. initControls
        // selects them, and the advanced filter recognises them by the "Tous" label and the
        // "Toutes" string.
        listeTypeLot.add(0, new TypeLot(0, "Tous"));
        listeVilleLot.add(0, "Toutes");
    }
}
