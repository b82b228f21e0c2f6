/*
 * Lists property lots in a JavaFX table with a checkbox on each row, lets the user narrow the
 * list, and exports the ticked lots. The refresh button loads every lot from the DAO layer into
 * the listeLot field. The combo-box filter and the free-text search each build a new filtered and
 * sorted view from that field, so each one replaces the other's result instead of stacking on it.
 * The three exports read the tick state from whatever the table shows: a PDF built in a Task, a
 * mail-merge CSV written through the inherited publipostage flow, and a plain semicolon-separated
 * file.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.mailingProprietaire.MailingDynamicController;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ListeLotController extends FicheController {

    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePickerSmart dpMandatAu;
    @FXML
    private TextFieldLimited tfRechercheSimple;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportCSV;
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private ComboBox<String> cbxColocation;
    @FXML
    private ComboBox<TypeLot> cbxTypeLot;
    @FXML
    private TableView<Lot> tvListeLot;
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
    private TableColumn<Lot, Proprietaire> colProprietaire;
    @FXML
    private TableColumn<Lot, String> colDispo;
    @FXML
    private TableColumn<Lot, BigDecimalCompta> colLoyerCC;
    @FXML
    private TableColumn<Lot, BigDecimalCompta> colLoyerHC;

    /**
     * Holds the last list loaded by refresh, sorted by code. It is empty until refresh runs, so
     * both filters show an empty table before the first load. Exports do not read it.
     */
    List<Lot> listeLot = new ArrayList<>();
    /**
     * Flipped by each click on the header label. It starts true, so the first click unticks every
     * displayed lot and the next click ticks them all. Single checkboxes do not update it.
     */
    private boolean selectAll = true;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent sets up first, then the date, the table and the combos. majComboBox selects
        // the first entry of each combo, so filtrageTvListeLot always finds a value ("Toutes" or
        // "Tous") to compare against.
        super.initialize(url, rb);
        init();
        initTvListeLot();
        majComboBox();
        dynamicController();
    }

    /**
     * Initialisation des composants
     */
    public void init() {

        // With today as the default, the mandate filter keeps only lots whose deciding mandate
        // ends today or later, unless the user clears the date.
        dpMandatAu.setValue(LocalDate.now());
    }

    /**
     * Initialisation du TableauView TvListeLot
     */
    private void initTvListeLot() {
        // Each column computes a read-only value from its Lot. No cell is editable except the
        // checkbox column.
        colCode.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getCode()));
        colType.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLeTypeLot().getLib()));
        colAdresse.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getAdresse1() + " "
                + param.getValue().getAdresse2() + " " + param.getValue().getAdresse3()));
        // The city cell joins the city and the postal code with one space, the same string
        // majComboBox builds, so the filter can compare them directly.
        colVille.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getVille() + " " + param.getValue().getCP()));
        colProprietaire.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLeProprietaire()));
        // Two fixed dates are shown as states: "01/01/1900" becomes "Libre" and "01/01/2100"
        // becomes "Occupé". Any other date is shown as formatted. exportCsv applies the same
        // mapping.
        colDispo.setCellValueFactory(param -> {
            String dispo = UtilForm.convertDateToStringStandardFormat(param.getValue().getDateDisponibilite());
            if (dispo.equals("01/01/1900")) {
                dispo = "Libre";
            } else if (dispo.equals("01/01/2100")) {
                dispo = "Occupé";

            }
            return new ReadOnlyObjectWrapper(dispo);
        }
        );
        colLoyerCC.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLaMatrice().getMontant()));
        colLoyerHC.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLaMatrice().getMontantHC()));

        // The value factory only gives the initial state. The cell factory below binds each
        // checkbox to the Lot's selectedProperty, so ticking a box writes straight into the Lot
        // that the exports later test.
        colSelect.setCellValueFactory(param -> new ReadOnlyObjectWrapper((Boolean) param.getValue().isSelected()));
        colSelect.setCellFactory(new Callback<TableColumn<Lot, Boolean>, TableCell<Lot, Boolean>>() {

            public TableCell<Lot, Boolean> call(TableColumn<Lot, Boolean> p
            ) {
                CheckBoxTableCell<Lot, Boolean> ctCell
                        = new CheckBoxTableCell<>();
                // The index is a position in tvListeLot.getItems(), the same filtered and sorted
                // list the table draws. A row index therefore always points to the lot shown on
                // that row.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvListeLot.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        // The icon label replaces the column header text and acts as the select-all toggle.
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Only lots currently in the table are changed. Lots hidden by a filter keep their
                // tick, but the exports skip them anyway because they scan the displayed items
                // only.
                selectAll = !selectAll;
                for (Lot currentItem : tvListeLot.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        // Each row gets its own context menu with two actions that read row.getItem() when
        // clicked, so they act on whichever lot the row shows at that moment.
        tvListeLot.setRowFactory(tv -> {
            TableRow<Lot> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();
            MenuItem myLot = new MenuItem();
            myLot.textProperty().bind(Bindings.format("Afficher le lot"));
            myLot.setOnAction(event -> {
                // A lot number of 0 does nothing. Otherwise the lot sheet is opened first, the
                // owner is looked up by lot number, and both owner and lot are selected in the lot
                // controller's combo.
                int item = row.getItem().getNum();
                if (item != 0) {
                    sidebarC.afficherFicheLot(null);
                    Proprietaire myPro = DAOFactory.getProprietaireDAO().getProprietaireByLot(item);
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(myPro.getNum(), item);

                }
            });
            MenuItem myProprio = new MenuItem();

            myProprio.textProperty().bind(Bindings.format("Afficher le propriétaire"));
            myProprio.setOnAction(event -> {
                // Same pattern for the owner. A number of 0 does nothing; otherwise the owner
                // sheet is opened and the owner is selected in its list.
                int item = row.getItem().getLeProprietaire().getNum();
                if (item != 0) {
                    sidebarC.afficherFicheProprietaire(null);
                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(item);

                }
            });
            // The menu is attached only to rows that hold a lot, so a right-click on a blank row
            // shows nothing. When a row gets a lot, its text is bound to that lot's
            // affichageProperty.
            row.emptyProperty().addListener(
                    (obs, wasEmpty, isNowEmpty) -> {
                        if (isNowEmpty) {
                            row.setContextMenu(null);
                        } else {
                            row.setContextMenu(contextMenu);
                            row.textProperty().bind(row.getItem().affichageProperty());

                        }
                    });

            contextMenu.getItems().addAll(myLot, myProprio);
            return row;
        });

    }

    @Override
    protected void dynamicController() {
        // Redimensionnement du FXML
        MailingDynamicController mailingProprietaireDC = new MailingDynamicController();
        // The grid and the inherited listGp are resized through the mailing module's shared resize
        // logic.
        mailingProprietaireDC.resizeForm(gpDetails, listGp);

        // The columns share the table width between them, so no horizontal scrollbar appears.
        tvListeLot.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY); // Colonnes adjacentes
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        cbxTypeLot.setPrefWidth(Double.MAX_VALUE);
        cbxColocation.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Mise à jour des ComboBox
     */
    @Override
    protected void majComboBox() {

        // getListeVille returns lots that are only used for their city and postal code. Duplicate
        // "city CP" strings are skipped, and the list is re-sorted after each lot. For example,
        // Paris 75001, Lyon 69001 and Paris 75001 give ["Lyon 69001", "Paris 75001"].
        for (Lot lot : DAOFactory.getLotDAO().getListeVille()) {
            String ville = lot.getVille() + " " + lot.getCP();
            if (!cbxVille.getItems().contains(ville)) {
                cbxVille.getItems().add(ville);
            }
            cbxVille.getItems().sort(String::compareTo);
        }
        // "Toutes" is inserted after sorting, so it stays at index 0 and becomes the default
        // selection.
        cbxVille.getItems().add(0, "Toutes");
        cbxVille.getSelectionModel().selectFirst();

        // This placeholder type with number 0 stands for "all types". The filter compares types by
        // label, so it recognises this entry by its "Tous" text.
        TypeLot tLot = new TypeLot();
        tLot.setNum(0);
        tLot.setLib("Tous");
        cbxTypeLot.setItems(FXCollections.observableArrayList(DAOFactory.getTypeLotDAO().getListeObj()));
        cbxTypeLot.getItems().add(0, tLot);
        cbxTypeLot.getSelectionModel().selectFirst();

        // Three fixed choices. The filter maps a lot with nbColoc greater than 0 to "Oui" and any
        // other lot to "Non".
        cbxColocation.getItems().add("Tous");
        cbxColocation.getItems().add("Oui");
        cbxColocation.getItems().add("Non");
        cbxColocation.getSelectionModel().selectFirst();

    }

    /**
     * EventAction du bouton "Refresh"
     *
     * @param event
     */
    @FXML
    private void refresh(ActionEvent event) {
        // Reloads every lot, sorts by code and then applies the current combo filter at once, so
        // the table matches the combos. The search text is not reapplied. The export buttons are
        // enabled here, once there is data to export.
        listeLot = DAOFactory.getLotDAO().getListeLot();
        listeLot.sort(Comparator.comparing(Lot::getCode));
        tvListeLot.setItems(FXCollections.observableArrayList(listeLot));
        filtrageTvListeLot();
        btnExportPDF.setDisable(false);
        btnExportDOC.setDisable(false);
        btnExportCSV.setDisable(false);

    }

    @Override
    public void eventForm() {
    }

    /**
     * Filtre le tableau d'affichage de la liste de lot.
     */
    @FXML
    private void filtrageTvListeLot() {
        // A fresh observable copy of listeLot is wrapped in a filter with the predicate below. Its
        // SortedList follows the table's comparator, so sorting by a column header still works
        // after filtering.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>() {
            @Override
            public boolean test(Lot lot) {
                boolean mandatOk = true;
                String coloc = "";
                // mandatOk is overwritten on every pass, so only the last mandate returned by
                // getLesMandats decides. A lot with no mandate passes, and so does every lot when
                // no date is chosen or the end date is missing.
                for (Mandat mandat : lot.getLesMandats()) {
                    if (dpMandatAu.getValue() != null && mandat.getDateFinMandat() != null) {

                        boolean finMandat = mandat.getDateFinMandat().compareTo(dpMandatAu.getValue()) >= 0;
                        mandatOk = finMandat;

                    } else {
                        mandatOk = true;
                    }

                }
                // A lot counts as a shared rental ("Oui") as soon as nbColoc is positive, for
                // example 2. A value of 0 gives "Non".
                if (lot.getNbColoc() > 0) {
                    coloc = "Oui";
                } else {
                    coloc = "Non";
                }
                // All three conditions must hold, and each passes either on a match or on its
                // "all" entry. For example, city "Lyon 69001", type "Tous" and coloc "Non" keep
                // Lyon lots of any type with nbColoc 0 whose mandate check passed.
                return mandatOk && ((lot.getVille() + " " + lot.getCP()).equals(cbxVille.getValue()) || cbxVille.getValue().equals("Toutes"))
                        && (lot.getLeTypeLot().getLib().equals(cbxTypeLot.getValue().getLib()) || cbxTypeLot.getValue().getLib().equals("Tous"))
                        && (coloc.equals(cbxColocation.getValue()) || cbxColocation.getValue().equals("Tous"));

            }
        }
        ));
        // Binding the comparator keeps the column sorting the user chose while the content
        // changes.
        sortedListLot.comparatorProperty().bind(tvListeLot.comparatorProperty());
        tvListeLot.setItems(sortedListLot);
    }

    /**
     * Filtrage du tableau d'affichage avec la recherche simple
     */
    @FXML
    private void recherche() {

        // Filters listeLot on the search text alone. The combo-box filters are ignored here, and
        // the result replaces whatever they had shown.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(
                new Predicate<Lot>() {
            @Override
            public boolean test(Lot lot) {
                String recherche = tfRechercheSimple.getText();
                // The fields are joined with no separator, so a keyword can span two fields. For
                // example, code "A1" followed by type "Appart" gives "A1Appart", which the keyword
                // "1ap" matches once both sides are lower-cased.
                String data = lot.getCode() + lot.getLeTypeLot().getLib() + lot.getAdresse1()
                                    + lot.getAdresse2() + lot.getAdresse3() + lot.getVille()
                                    + lot.getLeProprietaire().getNom() + lot.getLeProprietaire().getPrenom()
                                    + lot.getDateDisponibiliteString() + lot.getLaMatrice().getMontant()
                                    + lot.getLaMatrice().getMontantHC() + lot.getSurface();
                                boolean valid = true;
                                if (!recherche.isEmpty()) {
                                    // The text is split on single spaces, and every keyword must
                                    // appear in the data (an AND search). The loop stops at the
                                    // next keyword after the first miss. For example, "paris 3"
                                    // keeps lots whose data contains both "paris" and "3". Empty
                                    // text keeps every lot.
                                    String[] motsCles = recherche.split(" ");
                for (String motCle : motsCles) {
                    if (!valid) {
                        return valid;
                    }

                    valid = data.trim().toLowerCase().contains(motCle.trim().toLowerCase());

                }
                                }
                return valid;
            }
        }));
        sortedListLot.comparatorProperty().bind(tvListeLot.comparatorProperty());
        tvListeLot.setItems(sortedListLot);
        // Forces the cells to redraw against the new item list.
        tvListeLot.refresh();
    }

    /**
     * These FicheController hooks have no work to do in this read-only list view and stay empty.
     */
    @Override
    public void updateOrCreate() {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    public void validator() {
    }

    @Override
    public void factoryDAO() {
    }

    @Override
    public void addGridPanesToClear() {
    }

    /**
     * Shared by all three exports when no displayed lot is ticked.
     */
    private void alerte() {
        MyAlert alerte = new MyAlert(Alert.AlertType.ERROR, "Veuillez sélectionner au moins un lot", ButtonType.CLOSE);
        alerte.showAndWait();
    }

    /**
     * EventAction du bouton btnExportPDF. Crée le PDF avec la liste
     * sélectionnée.
     *
     * @param event
     */
    @FXML
    private void exportPdf(ActionEvent event) {
        // This first pass only decides between exporting and showing the alert. The task below
        // scans the table again to build its own list.
        List<Lot> listeLot = new ArrayList<>();
        for (Lot lot : tvListeLot.getItems()) {
            if (lot.isSelected() == true) {
                listeLot.add(lot);
            }
        }
        if (listeLot.size() > 0) {
            // The Task is handed to Tache.pleaseWaitPDF. Its messages report progress, and its
            // last message is the one returned by makePDF.
            Task taskPDF = new Task() {
                @Override
                protected Object call() throws Exception {
                    updateMessage("Préparation du PDF...");
                    List<Lot> listToPrint = new ArrayList<>();
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    // The ticked Lot objects are the same instances held by the table and by
                    // listeLot. Setting their surface here changes them for the rest of the
                    // session too.
                    for (Lot lot : tvListeLot.getItems()) {
                        if (lot.isSelected()) {
                            // The surface is loaded from the DAO for each ticked lot before
                            // printing.
                            lot.setSurface(DAOFactory.getLotDAO().getSurfaceLot(lot.getNum()));
                            listToPrint.add(lot);
                        }
                    }
                    // When a residence record exists and its tenant number is not 0, nbColoc
                    // becomes the number of persons listed for that tenant plus 1 (the tenant).
                    // For example, two co-tenants give 3. This also changes what the "Oui"/"Non"
                    // filter sees afterwards.
                    for (Lot lot : listToPrint) {
                        if (DAOFactory.getHabiterDAO().findByLot(lot) != null) {
                            Habiter hab = DAOFactory.getHabiterDAO().findByLot(lot);
                            if (hab.getLeLocataire().getNum() != 0) {
                                lot.setNbColoc((DAOFactory.getPersonneDAO().getListeBy(hab.getLeLocataire().getNum()).size()) + 1);
                            }
                        }
                    }

                    // The PDF goes to the directory named after the Proprietaires entry of
                    // DirDocGeneraux. The company, agency and version entries are passed to the
                    // report as parameters.
                    String dir = DirDocGeneraux.Proprietaires.name();
                    String msg = ExportPDF.makePDF("ListeLots", "ListeLots", dir, listToPrint, parametres);

                    updateMessage(msg);
                    return true;
                }
            };
            // The task is not started here; it is only handed over to Tache.
            Tache.pleaseWaitPDF(taskPDF);

        } else {
            alerte();
        }

    }

    /**
     * EventAction du bouton btnExportDoc. Crée le document sélectionné avec la
     * liste sélectionnée.
     *
     * @param event
     */
    @FXML
    private void exportDoc(ActionEvent event) {
        // Same check on ticked displayed lots as the PDF export before the mail merge starts.
        List<Lot> listeLot = new ArrayList<>();
        for (Lot lot : tvListeLot.getItems()) {
            if (lot.isSelected() == true) {
                listeLot.add(lot);
            }
        }
        if (listeLot.size() > 0) {

            // Without a selected lot, the alert is shown instead of a mail merge with no row.
            super.publipostage(this, "Publipostage_Lots", "");
        } else {
            alerte();
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // The CSV path is the document path with its last three characters replaced by "csv". For
        // example, "modele.odt" becomes "modele.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        // The header order is company, owner, lot, mandate, then one group per description. Each
        // row below adds its values in exactly that order so columns line up.
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        listChampPublipostage.addAll(Mandat.getListChampPublipostage(""));
        List<Lot> listeLot = new ArrayList<>();
        for (Lot lot : tvListeLot.getItems()) {
            if (lot.isSelected() == true) {
                listeLot.add(lot);
            }
        }

        // Description columns in the header come from every selected lot, each description once.
        // Each row writes them in the header's order, so rows line up with the header.
        List<LigneDescription> ld = new ArrayList<>();
        for (Lot lotChoisi : listeLot) {
            for (LigneDescription ligneDescription : DAOFactory.getLigneDescriptionDAO().getListeObjBy(lotChoisi)) {
                // Descriptions are matched by number, and the first line seen for a number serves
                // as the header template. For example, lot A with descriptions 3 and 5 and lot B
                // with 5 and 7 give headers 3, 5, 7.
                if (ld.stream().noneMatch(l -> l.getLaDescription().getNum() == ligneDescription.getLaDescription().getNum())) {
                    ld.add(ligneDescription);
                }
            }
        }
        for (LigneDescription ligneDescription : ld) {
            // Each description's fields are prefixed with its label and "_", so the same field
            // names stay distinct across descriptions.
            listChampPublipostage.addAll(LigneDescription.getListChampPublipostage(ligneDescription.getLaDescription().getLib() + "_"));
        }
        // The printer must be opened with the header before any row is written, and closed after
        // the last row.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        for (Lot lot : listeLot) {
            List<Object> listCSV = new ArrayList<>();
            List<LigneDescription> lignesDescription = DAOFactory.getLigneDescriptionDAO().getListeObjBy(lot);
            listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
            listCSV.addAll(lot.getLeProprietaire().getListPublipostage());
            listCSV.addAll(lot.getListPublipostage());
            // Each row uses the latest mandate of its own lot, as found by findLastMandat.
            listCSV.addAll(DAOFactory.getMandatDAO().findLastMandat(lot).getListPublipostage());
            // A description that this lot lacks keeps its columns, without value
            for (LigneDescription entete : ld) {
                // In the example above, lot A has no line for description 7, so a new
                // LigneDescription built from that description and lot A fills its columns.
                listCSV.addAll(lignesDescription.stream().filter(l -> l.getLaDescription().getNum() == entete.getLaDescription().getNum())
                        .findFirst().orElse(new LigneDescription(entete.getLaDescription(), lot)).getListPublipostage());
            }
            publipostageC.writeCsvFile(listCSV);
        }
        publipostageC.closeCsvWriter();

    }

    /**
     * EventAction du bouton btnExportCsv. Crée le CSV avec la liste
     * sélectionnée.
     *
     * @param event
     */
    @FXML
    private void exportCsv(ActionEvent event) {
         // Only ticked lots among the displayed rows are written, in table order.
         List<Lot> listeLot = new ArrayList<>();
        for (Lot lot : tvListeLot.getItems()) {
            if (lot.isSelected() == true) {
                listeLot.add(lot);
            }
        }
        if (listeLot.size() > 0) {
        String entete = "CODE;TYPE;ADRESSE;VILLE;PROPRIETAIRE;DISPONIBILITE;LOYER CC;LOYER HC;"; // Entête des colonnes
        try {
            //Recupération de la date du jour
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
            LocalDate date = LocalDate.now();
            String dateString = date.format(formatter);

            //Déclaration des variables
            FileWriter fw = null;
            // The file name carries the day in dd_MM_yyyy form. A second export on the same day
            // into the same folder rewrites that file, because FileWriter opened without append
            // truncates it.
            String name = "Export listeLots" + '_' + dateString;
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Choix du dossier de destination");
            // A cancelled dialog returns null, so nothing is written and no message is shown.
            File f = chooser.showDialog(new Stage());
            //Construction du fichier csv
           if (f != null) {
                // A chosen folder that does not exist yet is created with its parents.
                if (!f.exists()) {
                    f.mkdirs();// creates the directory
                }
                // From here on f is the target CSV file inside the chosen folder.
                f = new File(f.getAbsolutePath() + File.separator + name + ".csv");
              
                if (!f.exists()) {
                    f.createNewFile();
                }

                // Writes the header line, then one line per lot.
                fw = new FileWriter(f);

                fw.append(entete + "\n");
                
                for (int i = 0; i < listeLot.size(); i++) {
                    String ligne = "";
                    Lot lot = listeLot.get(i);
                    // Availability uses the same "Libre"/"Occupé" mapping as the table column. The
                    // owner field comes from Proprietaire's toString through string concatenation.
                    String dispo = UtilForm.convertDateToStringStandardFormat(lot.getDateDisponibilite());
                    if (dispo.equals("01/01/1900")) {
                        dispo = "Libre";
                    } else if (dispo.equals("01/01/2100")) {
                        dispo = "Occupé";

                    }ligne = lot.getCode() + ";" + lot.getLeTypeLot().getLib() + ";"
                                        + lot.getAdresse1() + " " + lot.getAdresse2() + " " + lot.getAdresse3() + ";" 
                                        + lot.getVille() + " " + lot.getCP() + ";" + lot.getLeProprietaire() + ";"
                                        + dispo + ";" + lot.getLaMatrice().getMontant()
                                        + ";" + lot.getLaMatrice().getMontantHC() + ";";
                     // Line breaks and tabs become spaces so each lot stays on one line. Accented
                     // letters and "°" are folded to plain ASCII letters. The patterns are single
                     // literal characters, so replaceAll acts as a plain replace.
                     ligne = ligne.replaceAll("\n", " ");
           ligne = ligne.replaceAll("\r", " ");
            ligne = ligne.replaceAll("\t", " ");
            ligne = ligne.replaceAll("É", "E");
            ligne = ligne.replaceAll("È", "E");
            ligne = ligne.replaceAll("Ê", "E");
            ligne = ligne.replaceAll("Ë", "E");
            ligne = ligne.replaceAll("é", "e");
            ligne = ligne.replaceAll("è", "e");
            ligne = ligne.replaceAll("ê", "e");
            ligne = ligne.replaceAll("ë", "e");
            ligne = ligne.replaceAll("á", "a");
            ligne = ligne.replaceAll("â", "a");
            ligne = ligne.replaceAll("à", "a");
            ligne = ligne.replaceAll("ã", "a");
            ligne = ligne.replaceAll("Á", "A");
            ligne = ligne.replaceAll("Â", "A");
            ligne = ligne.replaceAll("À", "A");
            ligne = ligne.replaceAll("Ã", "A");
            ligne = ligne.replaceAll("û", "u");
            ligne = ligne.replaceAll("ù", "u");
            ligne = ligne.replaceAll("ô", "o");
            ligne = ligne.replaceAll("ö", "o");
            ligne = ligne.replaceAll("Ö", "O");
            ligne = ligne.replaceAll("Ô", "O");
            ligne = ligne.replaceAll("ï", "i");
            ligne = ligne.replaceAll("î", "i");
            ligne = ligne.replaceAll("°", "o");
            ligne = ligne.replaceAll("ç", "c");
            ligne = ligne.replaceAll("Ç", "C");
                    // The line already ends with a separator, so this adds a second one before the
                    // newline.
                    ligne = ligne + ";";
                    fw.append(ligne + "\n");
                }

                if (fw != null) {
                    fw.close();
                }

                // Confirmation appears only after the file is written and closed.
                MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le fichier a été généré !", ButtonType.OK);
                alert.showAndWait();
            }
        } catch (Exception e) {
            // Any failure while creating or writing the file is reported through ExceptionManager
            // instead of the confirmation.
            ExceptionManager.showException(e);

        }
        }
        else {
            // No ticked displayed lot, so nothing is written.
            alerte();
        }
        

    }

}
