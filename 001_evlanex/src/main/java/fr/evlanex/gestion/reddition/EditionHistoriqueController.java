/*
 * Builds a PDF history of reddition lines for a chosen range of owners, lots, rubriques and dates.
 * On load the owner combo boxes are filled, and each choice cascades: the end-owner list starts at
 * the start owner, the owner range fills listProp, listProp feeds the lot lists, and the lot
 * choice refills the rubrique table. Validating copies the dates into fields and runs a background
 * Task. The task merges old redditions with converted new ones and keeps, per owner and lot, the
 * lines of each selected rubrique that end in the period. It then totals them per rubrique, lot
 * and owner and hands the tree to the PDF report.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.preparationReddition.newDetailLocReddition;
import fr.evlanex.gestion.preparationReddition.newDetailLotReddition;
import fr.evlanex.gestion.preparationReddition.newLigneRedditionReglement;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Callback;

public class EditionHistoriqueController extends FicheController {

    @FXML
    private GridPane gpDetails;
    @FXML
    private ComboBox cbxPropStart;
    @FXML
    private ComboBox cbxPropEnd;
    @FXML
    private ComboBox cbxLotStart;
    @FXML
    private ComboBox cbxLotEnd;
    @FXML
    private CheckBox cbDetailLoc;
    @FXML
    private CheckBox cbCumulLot;
    @FXML
    private DatePicker dpRedStart;
    @FXML
    private DatePicker dpRedEnd;
    @FXML
    private TableView<Rubrique> tvResultSearch;
    @FXML
    public TableColumn<Rubrique, Integer> colNum;
    @FXML
    public TableColumn<Rubrique, String> colLib;
    @FXML
    public TableColumn<Rubrique, String> colType;
    @FXML
    private ProgressBar pbExport;

    FicheController controller;
    String ficheController;
    /**
     * Window this form lives in; setStage must be called before annuler, which closes it.
     */
    Stage stage;
    private AutoCompleteComboBoxListener autoCbxPropStart;
    private AutoCompleteComboBoxListener autoCbxPropEnd;
    private AutoCompleteComboBoxListener autoCbxLotStart;
    private AutoCompleteComboBoxListener autoCbxLotEnd;
    /**
     * Owners in the chosen start-to-end range, in label order; rebuilt by setlistProp and read by
     * both lot lists and by the export task.
     */
    private ArrayList<Proprietaire> listProp = new ArrayList<Proprietaire>();
    /**
     * Last state applied by the select-all header; it is flipped before use, so starting at true
     * the first click unticks every row and the second ticks them again.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    /**
     * Loaded once when the controller is built. The rubrique table shows some of these same
     * Rubrique objects, so ticking a row changes the selected flag that the export task reads from
     * this list.
     */
    private List<Rubrique> indicatifRubrique = DAOFactory.getRubriqueDAO().getListeObj();
    /**
     * Copied from the date pickers when an export starts, so the background task works on the
     * period as it was at that moment.
     */
    LocalDate redStart;
    LocalDate redEnd;
    Task exportTask;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        // Starts the cascade: owner lists, then listProp, the lot lists and the rubrique rows,
        // each step calling the next; initTvResultSearch only sets cell factories, so it can run
        // after the rows are in.
        majComboBox();
        eventForm();
        initTvResultSearch();
        historiqueUtilisateur();
        // The two checkboxes are kept as a pair with one ticked at a time, and cbDetailLoc is
        // ticked by default.
        cbDetailLoc.setOnAction(event -> {
            checkCb(0);
        });
        cbCumulLot.setOnAction(event -> {
            checkCb(1);
        });
        cbDetailLoc.setSelected(true);
        // The default period is the whole current calendar year, 1 January to 31 December.
        dpRedStart.setValue(LocalDate.of(LocalDate.now().getYear(), 1, 1));
        dpRedEnd.setValue(LocalDate.of(LocalDate.now().getYear(), 12, 31));
        pbExport.setPrefWidth(Double.MAX_VALUE);
    }

    public void setController(FicheController controller) {
        this.controller = controller;
    }

    public void setFicheController(String fiche) {
        this.ficheController = fiche;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public void addGridPanesToClear() {

    }

    @Override
    public void factoryDAO() {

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

    @FXML
    public void checkCb(int index) {
        // Clears both boxes, then ticks the one given by index: 0 for cbDetailLoc, 1 for
        // cbCumulLot. Any other index leaves both unticked. Only cbCumulLot's state reaches the
        // report, as the cumul parameter.
        cbDetailLoc.setSelected(false);
        cbCumulLot.setSelected(false);
        if (index == 1) {
            cbCumulLot.setSelected(true);
        }
        if (index == 0) {
            cbDetailLoc.setSelected(true);
        }
    }

    @Override
    public void majComboBox() {
        ArrayList<String> nomProprietaires = new ArrayList<>();
        for (Proprietaire ligne : DAOFactory.getProprietaireDAO().getListeObj()) {
            nomProprietaires.add(ligne.getNom() + " (" + ligne.getCode() + ")");
        }
        // Labels read "nom (code)" and are sorted as strings, so the start and end lists share one
        // order; setlistProp sorts owners by the same label so it walks that order too.
        Collections.sort(nomProprietaires);
        for (String ligne : nomProprietaires) {
            cbxPropStart.getItems().add(ligne);
        }
        autoCbxPropStart = new AutoCompleteComboBoxListener(cbxPropStart);
        // Selecting the first owner and then calling majCbxPropEnd makes the default range cover
        // every owner, since the end list then holds all labels and its last one is selected.
        cbxPropStart.getSelectionModel().selectFirst();
        majCbxPropEnd();
    }

    @FXML
    public void majCbxPropEnd() {
        ArrayList<String> nomProprietaires = new ArrayList<>();
        for (Proprietaire ligne : DAOFactory.getProprietaireDAO().getListeObj()) {
            nomProprietaires.add(ligne.getNom() + " (" + ligne.getCode() + ")");
        }
        Collections.sort(nomProprietaires);
        boolean ok = false;
        if (cbxPropEnd.getItems() != null) {
            cbxPropEnd.getItems().clear();
        }

        // Copies labels only from the current start value onward, so the end can never come before
        // the start. Example: with sorted labels A, B, C and start B, the end list holds B and C,
        // and C is selected. If the start value matches no label, the end list stays empty.
        for (String ligne : nomProprietaires) {
            if (ligne.equals(cbxPropStart.getValue())) {
                ok = true;
            }
            if (ok) {
                cbxPropEnd.getItems().add(ligne);
            }
        }
        autoCbxPropEnd = new AutoCompleteComboBoxListener(cbxPropEnd);
        cbxPropEnd.getSelectionModel().selectLast();
        setlistProp();
    }

    /**
     * Rebuilds listProp from the owners whose "nom (code)" falls between the start and end labels,
     * both included. The range follows the sorted label order of the combo boxes. When no end
     * value is selected, the previous listProp is kept. The start value must not be null once an
     * end value exists.
     */
    public void setlistProp() {
        if (cbxPropEnd.getValue() != null) {
            listProp.clear();
            boolean start = false;
            boolean end = false;
            List<Proprietaire> proprietaires = DAOFactory.getProprietaireDAO().getListeObj();
            proprietaires.sort(Comparator.comparing(ligne -> ligne.getNom() + " (" + ligne.getCode() + ")"));
            for (Proprietaire ligne : proprietaires) {
                // The start match is tested before the add and the end match after it, so both
                // boundary owners are included.
                if (cbxPropStart.getValue().equals(ligne.getNom() + " (" + ligne.getCode() + ")")) {
                    start = true;
                }
                if (start && !end) {
                    // Each owner is fetched again by its number through find, rather than reusing
                    // the entry from the sorted list.
                    listProp.add(DAOFactory.getProprietaireDAO().find(ligne.getNum()));
                }
                if (cbxPropEnd.getValue().equals(ligne.getNom() + " (" + ligne.getCode() + ")")) {
                    end = true;
                }
            }
        }
        majCbxLotStart();
    }

    public void majCbxLotStart() {
        // Labels read "code (owner nom)" and are grouped by owner in listProp order, not sorted;
        // the export task walks lots in this same order to apply the lot range.
        ArrayList<String> nomLot = new ArrayList<>();
        for (Proprietaire ligne : listProp) {
            List<Lot> listeLots = DAOFactory.getLotDAO().getListeObjBy(ligne);
            for (Lot ligneLot : listeLots) {
                nomLot.add(ligneLot.getCode() + " (" + ligne.getNom() + ")");
            }
        }
        cbxLotStart.getItems().clear();
        for (String ligne : nomLot) {
            cbxLotStart.getItems().add(ligne);
        }
        autoCbxLotStart = new AutoCompleteComboBoxListener(cbxLotStart);
        cbxLotStart.getSelectionModel().selectFirst();
        majCbxLotEnd();
    }

    public void majCbxLotEnd() {
        boolean ok = false;
        ArrayList<String> nomLot = new ArrayList<>();
        for (Proprietaire ligne : listProp) {
            List<Lot> listeLots = DAOFactory.getLotDAO().getListeObjBy(ligne);
            for (Lot ligneLot : listeLots) {
                nomLot.add(ligneLot.getCode() + " (" + ligne.getNom() + ")");
            }
        }
        cbxLotEnd.getItems().clear();
        // Uses the same label list as the start box, kept from the chosen start lot onward, so the
        // lot range reads forward in listProp order. The last lot is selected, so by default the
        // range covers every lot from the start lot to the end.
        for (String ligne : nomLot) {
            if (ligne.equals(cbxLotStart.getValue())) {
                ok = true;
            }
            if (ok) {
                cbxLotEnd.getItems().add(ligne);
            }
        }
        autoCbxLotEnd = new AutoCompleteComboBoxListener(cbxLotEnd);
        cbxLotEnd.getSelectionModel().selectLast();
        // The rubrique table is refilled after every owner or lot change, and this also resets
        // each shown rubrique to selected.
        fillTvREsultSearch();
    }

    @FXML
    public void details() {
    }

    @FXML
    public void ajouter() {
    }

    @FXML
    public void annuler() {
        // Clears the sidebar's editionC reference before closing the window.
        SidebarController.getMyInstance().editionC = null;
        stage.close();
    }

    @FXML
    public void valider() {
        exportPdf();
    }

    @FXML
    public void supprimer() {

    }

    @Override
    public void updateOrCreate() {

    }

    @Override
    public void validator() {
        gpDetails.setVisible(true);
    }

    public List<oldDetailReddition> findOldDetailReddition(List<oldPreparationReddition> preparationReddition, Proprietaire proprietaire) {
        // Returns the details of the first preparation whose owner number equals the given
        // owner's, compared with ==, or null when none matches.
        for (oldPreparationReddition ligne : preparationReddition) {
            if (ligne.getLeProprietaire().getNum() == proprietaire.getNum()) {
                return ligne.getLesDetailsReddition();
            }
        }
        return null;
    }
    
        /**
         * Builds the export task around the given controller. The task reads that controller's
         * fields from a worker thread, so exportPdf sets redStart and redEnd before creating it.
         */
        private static Task export(EditionHistoriqueController controller) {
        return new Task<Object>() {
            @Override
            protected Object call() throws Exception {
                try {

                    // Progress is reported against listProp.size(). With 3 owners it reports 0 at
                    // the start, 1 before the first owner, 3 before the last owner and 4 once the
                    // totals are done.
                    int count = 0, progresse = 0;
                    HashMap h = new HashMap();                   
                    this.updateProgress(progresse++, controller.listProp.size());
                    DAOFactory.getOldPreparationRedditionDAO().getListeObj();
                    // Report parameters: the period, the owner range labels, company and agency;
                    // total and cumul are added after the tree is built.
                    h.put("dateDu", UtilForm.convertDateToStringStandardFormat(controller.redStart));
                    h.put("dateAu", UtilForm.convertDateToStringStandardFormat(controller.redEnd));
                    h.put("propDu", controller.cbxPropStart.getValue().toString());
                    h.put("propAu", controller.cbxPropEnd.getValue().toString());
                    h.put("Societe", SocieteController.getMySociete());
                    h.put("Agence", SocieteController.getMyAgence());
                    String name = "EditionHistoriqueReddition";
                    String dir = DirDocGeneraux.Relances.name();

                    // Holds one EditionHistorique per owner; each holds RedditionLot entries, and
                    // each of those holds RedditionRubrique entries with the matching lines.
                    ArrayList<EditionHistorique> list = new ArrayList<EditionHistorique>();

                    // Old-module redditions; the loop below appends the converted new ones to this
                    // list so both are searched together.
                    List<RedditionOld> listReddition = DAOFactory.getOldEditionDesRedditionsDAO().getListObjRed();
                    // Redditions validées du nouveau module, mises au format de l'ancien : leurs lignes
                    // de règlement, au libellé de leur rubrique
                    for (newReddition red : DAOFactory.getPreparationRedditionDAO().findReddition(true)) {
                        RedditionOld redOld = new RedditionOld();
                        for (newDetailLotReddition detailLot : red.getListeDetailLot()) {
                            // Each new lot detail becomes an old-style detail built from null and
                            // the lot; the search below matches details by lot number only.
                            oldDetailReddition detail = new oldDetailReddition(null, detailLot.getLot());
                            for (newDetailLocReddition detailLoc : detailLot.getListeDetailsLoc()) {
                                for (newLigneRedditionReglement l : detailLoc.getLigneReddRegAll()) {
                                    // Lines lacking a rubrique or an end date are skipped, as the
                                    // search keys on the rubrique label and on the end date.
                                    if (l.getRubrique() != null && l.getDateFin() != null) {
                                        detail.addLigneReddition(new oldLigneReddition(l.getNum(), l.getRubrique().getLibProp(), l.getRubrique().getTypeProp(), l.getMontantDepense(), l.getMontantRecette(), l.getDate(), l.getDateFin(), 0, 0));
                                    }
                                }
                            }
                            redOld.getLesDetailsReddition().add(detail);
                        }
                        listReddition.add(redOld);
                    }
                    
                    DAOFactory.getOldEditionDesRedditionsDAO().getListeDuplicataReddition(false, null, controller.listProp.get(0), controller.listProp.get(controller.listProp.size()-1), null);
                    // Only the lots from the start lot to the end lot, both included, are searched,
                    // in the order and with the "code (nom)" labels of the lot combo boxes.
                    boolean lotStart = false;
                    boolean lotEnd = false;
                    for (Proprietaire ligne : controller.listProp) {
                        EditionHistorique element = new EditionHistorique();
                        element.setProprietaire(ligne);
                        this.updateProgress(progresse++, controller.listProp.size());
                            List<Lot> listLot = DAOFactory.getLotDAO().getListeObjBy(ligne);
                            for (Lot ligneLot : listLot) {
                            // A null lot gets an empty label and is never added.
                            String nomLot = ligneLot != null ? ligneLot.getCode() + " (" + ligne.getNom() + ")" : "";
                            if (nomLot.equals(controller.cbxLotStart.getValue())) {
                                lotStart = true;
                            }
                            if (ligneLot != null && lotStart && !lotEnd) {
                                RedditionLot newElem = new RedditionLot();

                                newElem.setPlot(ligneLot);
                                // Only rubriques whose selected flag is set are searched, in
                                // indicatifRubrique order.
                                for (int countCbx = 0; countCbx < controller.indicatifRubrique.size(); countCbx++) {
                                    if (controller.indicatifRubrique.get(countCbx).getSelected()) {

                                        // The rubrique is read again by number to get the label
                                        // used for matching.
                                        Rubrique ligneRubrique = DAOFactory.getRubriqueDAO().find(controller.indicatifRubrique.get(countCbx).getNumProp());
                                        RedditionRubrique newRubrique = new RedditionRubrique();
                                        // Each lot and rubrique pair scans every reddition, old
                                        // and converted, and looks only at details whose lot
                                        // number equals this lot's.
                                        for (RedditionOld temp : listReddition) {
                                            if (temp != null && temp.getLesDetailsReddition() != null) {
                                                for (oldDetailReddition ligneDetailReddition : temp.getLesDetailsReddition()) {
                                                    if (ligneDetailReddition != null && ligneDetailReddition.getLeLot() != null && ligneDetailReddition.getLeLot().getNum() == ligneLot.getNum()) {
                                                        for (oldLigneReddition ligneReddition : ligneDetailReddition.getLesLignesReddition()) {
                                                            // A line is kept when its label matches the
                                                            // rubrique's label (case ignored) and its end date
                                                            // is inside the period, both ends included.
                                                            if (ligneReddition != null && ligneReddition.getLib() != null && ligneReddition.getLib().equalsIgnoreCase(ligneRubrique.getLibProp()) && !ligneReddition.getDateFin().isBefore(controller.redStart) && !ligneReddition.getDateFin().isAfter(controller.redEnd)) {
                                                                newRubrique.getLigneReddition().add(ligneReddition);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        newRubrique.setRubrique(ligneRubrique);
                                        // A rubrique with no matching line is left out of the lot,
                                        // and a lot with no kept rubrique is left out of the
                                        // owner.
                                        if (newRubrique.getLigneReddition().size() != 0) {
                                            newElem.getRedditionRubrique().add(newRubrique);
                                        }
                                    }
                                }
                                if (newElem.getRedditionRubrique().size() != 0) {
                                    element.getRedditionLot().add(newElem);
                                }
                            }
                            if (nomLot.equals(controller.cbxLotEnd.getValue())) {
                                lotEnd = true;
                            }
                        }
                        // Every owner in listProp gets an element, even when none of its lots is
                        // in range or has matching lines.
                        list.add(element);
                    }
                    // Totals are receipts minus expenses, summed upward. A rubrique with lines of
                    // receipt 100 and expense 30, and receipt 0 and expense 20, gets 50. Lot
                    // totals add up their rubriques, owner totals add up their lots, and total
                    // adds up the owners.
                    BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
                    for (EditionHistorique ligne : list) {
                        BigDecimalCompta total1 = new BigDecimalCompta(BigDecimal.ZERO);
                        for (RedditionLot ligne2 : ligne.getRedditionLot()) {
                            BigDecimalCompta total2 = new BigDecimalCompta(BigDecimal.ZERO);
                            for (RedditionRubrique ligne3 : ligne2.getRedditionRubrique()) {
                                BigDecimalCompta total3 = new BigDecimalCompta(BigDecimal.ZERO);
                                for (oldLigneReddition ligne4 : ligne3.getLigneReddition()) {
                                    total3 = total3.add(ligne4.getMontantRecette());
                                    total3 = total3.subtract(ligne4.getMontantDepense());
                                }
                                ligne3.setTotal(total3);
                                total2 = total2.add(total3);
                            }
                            ligne2.setTotal(total2);
                            total1 = total1.add(total2);
                        }
                        total = total.add(total1);
                        ligne.setTotal(total1);
                    }
                    this.updateProgress(progresse++, controller.listProp.size());
                    h.put("total", total);
                    h.put("cumul", controller.cbCumulLot.isSelected());
                    String msg = ExportPDF.makePDF(name, name, dir, list, h);

                    // The progress bar is a JavaFX node, so it is hidden through Platform.runLater
                    // on the application thread rather than from this worker thread.
                    Platform.runLater(() -> controller.pbExport.setVisible(false));
                    Tache.executePDF(msg);
                } catch (java.lang.OutOfMemoryError e) {

                }

                return true;
            }
        };

    }


    @FXML
    private void exportPdf() {
        redStart = dpRedStart.getValue();
        redEnd = dpRedEnd.getValue();

        exportTask = export(this);
        // Drops any binding to an earlier task before binding the bar to the new one.
        pbExport.progressProperty().unbind();
        pbExport.progressProperty().bind(exportTask.progressProperty());
        pbExport.setVisible(true);

        // Runs on a new thread so the form stays responsive; another click starts a further task
        // and rebinds the bar to it.
        new Thread(exportTask).start();
    }

    /**
     * Returns the first column whose header text equals name, or null; initTvResultSearch relies
     * on the selection column having an empty header.
     */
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
        TableColumn colSelect = getTableColumnByName(tvResultSearch, "");

        colNum.setCellValueFactory(param -> {
            return new ReadOnlyObjectWrapper<>(
                    param.getValue().getNumProp()
            );
        });
        colLib.setCellValueFactory(param -> {
            return new ReadOnlyObjectWrapper<>(
                    param.getValue().getLibProp()
            );
        });
        colType.setCellValueFactory(param -> {
            return new ReadOnlyObjectWrapper<>(
                    param.getValue().getTypeProp()
            );
        });

        colSelect.setCellFactory(new Callback<TableColumn<Rubrique, Boolean>, TableCell<Rubrique, Boolean>>() {
            @Override
            public TableCell<Rubrique, Boolean> call(TableColumn<Rubrique, Boolean> p) {

                CheckBoxTableCell<Rubrique, Boolean> ctCell = new CheckBoxTableCell<>();

                // Each checkbox is bound to its row's selectedProperty, which is the same flag the
                // export task reads through getSelected.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        tvResultSearch.getItems().get(index).selectedProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasSelected, Boolean isSelected) {
                                Rubrique selectedLigne = tvResultSearch.getItems().get(index);

                            }
                        });
                        return tvResultSearch.getItems().get(index).selectedProperty();
                    }
                });

                return ctCell;
            }
        });

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                // Applies to every row shown, which are the P+ and P- rubriques put in by
                // fillTvREsultSearch.
                for (Rubrique currentItem : tvResultSearch.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        tvResultSearch.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    private void fillTvREsultSearch() {
        ObservableList<Rubrique> list = FXCollections.observableArrayList();
        for (Rubrique ligne : indicatifRubrique) {
            // Only rubriques typed "P+" or "P-" are shown, and each is ticked on every refill,
            // which undoes earlier unticks. Other rubriques in indicatifRubrique keep whatever
            // selected flag they already had.
            if (ligne.getTypeProp().equals("P+") || ligne.getTypeProp().equals("P-")) {
                ligne.setSelected(true);
                list.add(ligne);
            }
        }
        tvResultSearch.setItems(list);
    }

    /**
     * Cell factory that makes a plain CheckBoxTableCell for any column, with no selected-state
     * callback set.
     */
    public class CheckBoxCellFactory<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

        @Override
        public TableCell<S, T> call(TableColumn<S, T> p) {
            return (TableCell<S, T>) new CheckBoxTableCell();
        }

    }

}
