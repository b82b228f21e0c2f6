/*
 * Controller for the mail-merge window. It lists the XML documents found under
 * Modeles/Publipostage/<type>/<subfolder> of the documents root, shows only those of the type
 * chosen in the combo, and lets the user tick rows. On validation, each ticked document is copied
 * to a dated file under the company's folder and then exported, merged by the requesting
 * controller and opened with Tache.executeWord. The caller must call setStage,
 * setControllerAskingMailMerging and setCheminDocuments, then setFicheControllerAskingMailMerging,
 * which picks the type and fills the table. The CSV helpers share fileWriter and csvFilePrinter,
 * so initCSVPrinter must run before writeCsvFile, and closeCsvWriter comes last.
 */
package fr.evlanex.app.publipostage;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.VueFlottanteDynamicController;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class PublipostageController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private ComboBox<TypeDocumentPublipostage> cbxListeTypeDoc;
    @FXML
    private TableView<DocumentPublipostage> tvDocuments;
    @FXML
    private TableColumn<DocumentPublipostage, Boolean> colSelect;
    @FXML
    private TableColumn<DocumentPublipostage, String> colLibelle;

    /**
     * Commons CSV default format: comma delimiter, double quotes where needed, CRLF between
     * records.
     */
    private static final CSVFormat csvFileFormat = CSVFormat.DEFAULT;
    /**
     * Receives makeMailMerging with the path of the copied document, so it must be set before
     * valider.
     */
    private FicheController controllerAskingMailMerging;
    private String fileName;

    /**
     * Key of the requesting form: it picks the combo type and names the subfolder that receives
     * the dated copies.
     */
    private String ficheControllerAskingMailMerging;
    /**
     * Appended directly after the company folder with no separator, so a non-empty value must
     * start with its own separator; empty means the company folder itself.
     */
    private String cheminDocuments = "";
    private String newPath;
    private CSVPrinter csvFilePrinter;
    private FileWriter fileWriter;
    /**
     * Accumulator that getListDocumentPublipostage appends to; majDoc and refresh replace it with
     * a new list first.
     */
    private List<DocumentPublipostage> listeDocumentPublipostage;
    private ObservableList obsListeDocumentPublipostage;
    private DocumentPublipostage myDocPubli;
    /**
     * Identity-based set, so each document instance gets exactly one listener, even when cells are
     * recreated or two documents compare equal.
     */
    private final Set<DocumentPublipostage> docsEcoutes = Collections.newSetFromMap(new IdentityHashMap<>());

    private Stage stage;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    /**
     * Starts true, so the first click on the header icon flips it to false and unticks every row.
     */
    private boolean selectAll = true;

    public void initializeTvDocuments() {
        tvDocuments.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvDocuments.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        colSelect.setCellFactory((TableColumn<DocumentPublipostage, Boolean> p) -> {
            CheckBoxTableCell<DocumentPublipostage, Boolean> ctCell = new CheckBoxTableCell<>();
            // Called per row index; returning the document's own selectedProperty binds the
            // checkbox to it both ways.
            ctCell.setSelectedStateCallback((Integer index) -> {
                DocumentPublipostage rub = tvDocuments.getItems().get(index);
                // add returns false for an instance already seen, so the listener that writes the
                // new value back through setSelected is registered only once.
                if (docsEcoutes.add(rub)) rub.selectedProperty().addListener(new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        rub.setSelected(newValue);
                    }
                });
                return tvDocuments.getItems().get(index).selectedProperty();
            });
            return ctCell;
        });
        // Read-only wrapper around getNom, so the name column cannot be edited in place.
        colLibelle.setCellValueFactory((param) -> new ReadOnlyStringWrapper((param.getValue()).getNom()));
        //Ajout image select deselect
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        //Evenement sur image
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Applies to the items currently shown, which after getDocByType is the filtered
                // view of one type only.
                selectAll = !selectAll;
                for (DocumentPublipostage currentItem : tvDocuments.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        //Fin evenement image
        colSelect.setGraphic(lblSelectDeselectAll);
        //Fin ajout image select deselect
        //Pour retrouver le checkbox ou se situe la souris lors du clique
        tvDocuments.setRowFactory((TableView<DocumentPublipostage> tableView) -> {
            final TableRow<DocumentPublipostage> row = new TableRow<>();
            // A click anywhere on a filled row flips its tick, so the whole row acts as the
            // checkbox; rows past the last item are empty and ignored.
            row.setOnMouseClicked((MouseEvent event) -> {
                if (!row.isEmpty()) {
                    row.getItem().setSelected(!row.getItem().getSelected());
                }
            });
            return row;
        });
        //Fin de pour retrouver
        fillTvDocuments();
    }

    /**
     * Ajoute à la liste les documents du type sélectionné dans la combo
     */
    public void fillTvDocuments() {
        // Only appends to listeDocumentPublipostage; the table items are set by getDocByType or
        // refresh.
        getListDocumentPublipostage(cbxListeTypeDoc.getValue());
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: majComboBox runs majDoc, which creates listeDocumentPublipostage before
        // initializeTvDocuments appends to it, and dynamicController needs listGp filled by
        // addGridPanesToClear.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        initializeTvDocuments();
        historiqueUtilisateur();
        dynamicController();

    }

    @Override
    protected void addGridPanesToClear() {
        // listGp is later passed to annuler, valider and the resize controller.
        listGp.add(gpFiche);
        listGp.add(gpFiltre);
    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {
        // getListEnum leaves out TOUS, so "all types" cannot be chosen here.
        cbxListeTypeDoc.getItems().addAll(TypeDocumentPublipostage.getListEnum());
        majDoc();
    }

    /**
     * DynamicController : controller des dimensions dynamique des vues
     * <p/>
     */
    @Override
    protected void dynamicController() {
        //redirection du controller de vue dynamique
        VueFlottanteDynamicController publipostageDC = new VueFlottanteDynamicController();
        //redimensionnement de la fiche
        publipostageDC.resizeForm(listGp, gpFiche);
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

    @FXML
    private void getDocByType(ActionEvent event) {
        // Rebuilds the full list from disk, then shows a filtered view of it. For example, with
        // LOT in the combo, only documents read from the LOT folder remain. With the combo cleared
        // (null), equals never matches and the table is empty.
        majDoc();
        tvDocuments.setItems(obsListeDocumentPublipostage.filtered(new Predicate<DocumentPublipostage>() {
            @Override
            public boolean test(DocumentPublipostage t) {
                return t.getLeType().equals(cbxListeTypeDoc.getValue());
            }
        }));
        // Switches the filter grid to detail mode, then hides the delete button that this window
        // does not use.
        details(new ActionEvent());
    }

    @FXML
    private void details(ActionEvent event) {
        super.details(gpFiltre);
        btnSupprimer.setVisible(false);
    }

    @FXML
    private void supprimer(ActionEvent event) {
    }

    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(gpFiltre, listGp);
        // Clears the combo and closes the window; setStage must have been called.
        cbxListeTypeDoc.getSelectionModel().select(-1);
        stage.close();
    }

    @FXML
    private void valider(ActionEvent event) {
        // Runs before super.valider so the ticked rows are processed while the table still holds
        // them.
        updateOrCreate();
        super.valider(gpFiltre, listGp);
        cbxListeTypeDoc.getSelectionModel().select(-1);
        stage.close();
    }

    @Override
    protected void updateOrCreate() {
        // Walks the rows shown in the table. If action is "create" on entry, the first ticked
        // document is skipped, because action becomes "update" after it, and every later ticked
        // document is copied.
        for (DocumentPublipostage doc : tvDocuments.getItems()) {
            if (doc.getSelected()) {
                myDocPubli = doc;
                if (!action.equals("create")) {
                    try {
                        LocalDateTime now = LocalDateTime.now();
                        // Builds the date suffix as a four-digit year, two-digit month and
                        // two-digit day joined by underscores, giving the pattern YYYY_MM_DD.
                        String date = String.format("%04d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth());
                        // The parent folder is created before the requester's subfolder inside it.
                        DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + cheminDocuments);
                        DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + cheminDocuments + File.separator + ficheControllerAskingMailMerging);
                        // Result: <documents root>/<company folder><cheminDocuments>/<requester
                        // key>/<name>_<date>.xml, so a second run on the same day targets the same
                        // file name.
                        newPath = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + cheminDocuments + File.separator + ficheControllerAskingMailMerging + File.separator + myDocPubli.getNom() + "_" + date + ".xml";
                        DirTools.CopieServer(myDocPubli.getPath(), newPath);
                        // From here the document points to the copy, so the export, merge and Word
                        // steps work on the copy rather than on the source template file.
                        myDocPubli.setPath(newPath);
                        // Effectively-final copies so the anonymous Task can capture them.
                        final DocumentPublipostage docCopie = myDocPubli;
                        final String cheminCopie = newPath;

                        // When not in server mode, the work goes into a background Task that first
                        // waits for the copied file; in server mode it runs at once on the calling
                        // thread.
                        if (!Parametre.getMyInstance().getIsServeur()) {
                            Task wait = new Task<Boolean>() {

                                @Override
                                protected Boolean call() throws Exception {
                                    try {
                                        File f = new File(cheminCopie);
                                        // Polls every 500 ms, at most 20 sleeps (about 10
                                        // seconds); at i = 20 it stops waiting and carries on even
                                        // if the file never appeared.
                                        for (int i = 0; !f.exists(); i++) {
                                            if (i < 20) {
                                                Thread.sleep(500);
                                            } else {
                                                break;
                                            }
                                        }
                                        ExportPublipostage.newDoc(docCopie);
                                        controllerAskingMailMerging.makeMailMerging(docCopie.getPath());
                                        Tache.executeWord(docCopie.getPath());
                                    } catch (Exception e) {
                                        // Errors are reported here and the task still returns
                                        // true.
                                        ExceptionManager.showException(e);
                                    }
                                    return true;
                                }
                            };
                            Tache.pleaseWait(wait);
                        } else {
                            ExportPublipostage.newDoc(myDocPubli);
                            controllerAskingMailMerging.makeMailMerging(myDocPubli.getPath());
                            Tache.executeWord(myDocPubli.getPath());
                        }

                    } catch (Exception e) {
                        ExceptionManager.showException(e);
                    }

                }
                // Set after every ticked document, including one skipped in create mode.
                action = "update";
            }
        }
    }

    public void refresh() {
        tvDocuments.getItems().removeAll();
        tvDocuments.refresh();
        // Unlike getDocByType, this loads only the combo's type and shows a plain, unfiltered list
        // of it.
        listeDocumentPublipostage = new ArrayList<>();
        getListDocumentPublipostage(cbxListeTypeDoc.getValue());
        tvDocuments.setItems(FXCollections.observableArrayList(listeDocumentPublipostage));
    }

    public void initCSVPrinter(String fileName, List<Object> fileHeader) {
        this.fileName = fileName;
        try {
            // FileWriter overwrites any existing file; the header is written as the first record.
            fileWriter = new FileWriter(fileName);
            // Create the CSV printer with the format
            csvFilePrinter = new CSVPrinter(fileWriter, csvFileFormat);
            csvFilePrinter.printRecord(fileHeader);

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }

    }

    public void writeCsvFile(List<Object> listDATA) {
        try {
            // Writes one record per call, quoted according to csvFileFormat.
            csvFilePrinter.printRecord(listDATA);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    public void closeCsvWriter() {
        try {
            // Must be called once after the last record so the buffered data reaches the file;
            // IOExceptions are only reported.
            fileWriter.flush();
            fileWriter.close();
            csvFilePrinter.close();
        } catch (IOException e) {
            ExceptionManager.showException(e);
        }
    }

    public void setControllerAskingMailMerging(FicheController controller) {
        controllerAskingMailMerging = controller;
    }

    public void setFicheControllerAskingMailMerging(String ficheControllerAskingMailMerging) {
        this.ficheControllerAskingMailMerging = ficheControllerAskingMailMerging;
        // Maps the requester key to a document type; any key not listed, including an unknown one,
        // falls back to PROPRIETAIRE. For example, "Publipostage_Lots" gives LOT.
        switch (ficheControllerAskingMailMerging) {
            case "Publipostage_Impayés locataires":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.IMPAYES);
                break;
            case "Publipostage_Revision des loyers":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.REVISION);
                break;
            case "Publipostage_Cautionneur":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.CAUTIONNEUR);
                break;
            case "Publipostage_Assureur":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.ASSUREUR);
                break;
            case "Publipostage_Locataires":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.LOCATAIRE);
                break;
            case "Publipostage_Lots":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.LOT);
                break;
            case "Publipostage_Départ Locataire":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.DEPARTLOCATAIRE);
                break;
            case "Publipostage_Fournisseurs":
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.FOURNISSEUR);
                break;
            default:
                cbxListeTypeDoc.setValue(TypeDocumentPublipostage.PROPRIETAIRE);
                break;
        }
        // Loads and filters the table for the chosen type; the event argument is not used.
        getDocByType(null);
    }

    public void setCheminDocuments(String cheminDocuments) {
        this.cheminDocuments = cheminDocuments;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    private void majObjDocumentPublipostage() {
        // Rebuilds myDocPubli for the combo's type, keeping its name and leaving it unticked;
        // myDocPubli must already be non-null.
        myDocPubli = new DocumentPublipostage(cbxListeTypeDoc.getValue(), myDocPubli.getNom(), false, "");
        myDocPubli.setPath(Parametre.getMyInstance().getCheminDocuments() + File.separator + "Modeles" + File.separator + "Publipostage" + File.separator + cbxListeTypeDoc.getValue() + File.separator + "Mes Publipostages" + File.separator + "BONJOUR.xml");
    }

    private void majDoc() {
        // Loads every type except TOUS, in this order, which sets the row order seen after
        // filtering.
        listeDocumentPublipostage = new ArrayList<>();
        getListDocumentPublipostage(TypeDocumentPublipostage.PROPRIETAIRE);
        getListDocumentPublipostage(TypeDocumentPublipostage.LOT);
        getListDocumentPublipostage(TypeDocumentPublipostage.LOCATAIRE);
        getListDocumentPublipostage(TypeDocumentPublipostage.CAUTIONNEUR);
        getListDocumentPublipostage(TypeDocumentPublipostage.ASSUREUR);
        getListDocumentPublipostage(TypeDocumentPublipostage.REVISION);
        getListDocumentPublipostage(TypeDocumentPublipostage.IMPAYES);
        getListDocumentPublipostage(TypeDocumentPublipostage.DEPARTLOCATAIRE);
        getListDocumentPublipostage(TypeDocumentPublipostage.FOURNISSEUR);
        obsListeDocumentPublipostage = FXCollections.observableArrayList(listeDocumentPublipostage);
    }

    private void getListDocumentPublipostage(TypeDocumentPublipostage typeDocument) {
        // The enum name becomes a folder name (for example LOT). Only subfolders are scanned, and
        // the one named "Base" is skipped.
        for (File dir : DirTools.listDir(Parametre.getMyInstance().getCheminDocuments() + File.separator + "Modeles" + File.separator + "Publipostage" + File.separator + typeDocument + File.separator)) {
            if (dir.isDirectory() && !dir.getName().equals("Base")) {
                for (File file : dir.listFiles()) {
                    // The suffix check is case-sensitive, so "Lettre.XML" is ignored; "Lettre.xml"
                    // is kept with the name "Lettre".
                    String extension = file.getName().substring(file.getName().length() - 3, file.getName().length());
                    if (extension.equals("xml")) {
                        DocumentPublipostage doc = new DocumentPublipostage();
                        doc.setLeType(typeDocument);
                        doc.setNom(file.getName().substring(0, file.getName().length() - 4));
                        // Files in a subfolder named "Modeles" are flagged as templates; all
                        // others are not.
                        if (dir.getName().equals("Modeles")) {
                            doc.setIsModele(true);
                        } else {
                            doc.setIsModele(false);
                        }
                        doc.setPath(file.getPath());
                        listeDocumentPublipostage.add(doc);
                    }
                }
            }
        }
    }
}
