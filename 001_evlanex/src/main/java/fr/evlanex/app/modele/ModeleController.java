/*
 * Runs the mail-merge template screen. The left table lists TOUS followed by every document type,
 * and the right table lists the XML templates found on disk for the selected type, taken from
 * either the supplied "Modeles" folder or the user's "Mes Publipostages" folder depending on the
 * checkbox. Clicking a type row calls fillTvDoc, which rebuilds listeDoc through getListDoc,
 * refills the right table and sets the add and upload buttons; rechercher filters that same
 * listeDoc by keywords. valider and uploader each build myDoc, copy a template and its CSV data
 * into the type's folder, call ExportPublipostage.newDoc and then reload the list.
 */
package fr.evlanex.app.modele;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.publipostage.DocumentPublipostage;
import fr.evlanex.app.publipostage.ExportPublipostage;
import fr.evlanex.app.publipostage.TypeDocumentPublipostage;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;

public class ModeleController extends FicheController {
    
    @FXML
    public TextField tfRecherche;
    @FXML
    public TableView<TypeDocumentPublipostage> tvTypeDoc;
    @FXML
    public TableColumn<TypeDocumentPublipostage, String> colTypeDoc;
    @FXML
    public TableView<File> tvDoc;
    @FXML
    public TableColumn<File, String> colNomDoc;
    @FXML
    public CheckBox chkFourni;
    @FXML
    public TextField tfNomDoc;
    @FXML
    public Button btnAjoutDoc;
    @FXML
    public Button btnValider;
    @FXML
    public Button btnUploadDoc;
    @FXML
    public GridPane gpFiche;
    
    private List<File> listeType;
    /**
     * Unfiltered files for the current type selection, rebuilt by fillTvDoc and used as the source
     * each time rechercher runs.
     */
    private List<File> listeDoc;
    /**
     * True while add mode is open, that is while the name field and the validate button are
     * enabled.
     */
    private boolean bolAjout = false;
    /**
     * Last document built by valider or uploader; the background task in valider reads it after
     * valider itself has returned.
     */
    private DocumentPublipostage myDoc;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        historiqueUtilisateur();
        this.initializeTvTypeDoc();
        this.initializeTvDoc();

        // Je remets à jour après que toutes les datas soient bien chargées
        tvTypeDoc.getSelectionModel().selectFirst();
        // fillTvDoc reads the selected type, so it must follow selectFirst; since TOUS is first,
        // start-up loads every type's files and disables both buttons.
        fillTvDoc();
        tvTypeDoc.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvDoc.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // This runs after fillTvDoc, so at start-up it keeps the disabled state fillTvDoc just set
        // for TOUS.
        btnUploadDoc.setDisable(btnUploadDoc.isDisabled() || !Parametre.getMyInstance().getIsServeur());
    }

    /**
     * Initialisation du tableau des types de document
     */
    private void initializeTvTypeDoc() {
        colTypeDoc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().name()));

        tvTypeDoc.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        this.eventTvTypeDoc();
        this.fillTvTypeDoc();
    }

    private void eventTvTypeDoc() {
        // Only clicks on non-empty rows reload the file list; clicks on the blank area below the
        // last type do nothing.
        tvTypeDoc.setRowFactory(view -> {
            TableRow<TypeDocumentPublipostage> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    fillTvDoc();
                }
            });
            return row;
        });
    }

    private void fillTvTypeDoc() {
        // TOUS goes in first so that selectFirst in initialize selects it.
        tvTypeDoc.getItems().add(TypeDocumentPublipostage.TOUS);
        tvTypeDoc.getItems().addAll(TypeDocumentPublipostage.getListEnum());
    }
    
    private void initializeTvDoc() {
        colNomDoc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getName()));

        tvDoc.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        this.eventTvDoc();
    }
    
    private void eventTvDoc() {
        tvDoc.setRowFactory(view -> {
            TableRow<File> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                String extension;
                if (!row.isEmpty()) {
                    if (event.getClickCount() > 1) {
                        // Only double-clicks act; the last three characters of the name pick the
                        // program, e.g. "Relance.xml" gives "xml" and opens through
                        // Tache.executeWord, while an ending not listed below does nothing.
                        extension = row.getItem().getName().substring(row.getItem().getName().length()-3, row.getItem().getName().length());
                        switch (extension.toLowerCase()) {
                            case "xml" :
                            case "doc" :
                            case "docx":
                                Tache.executeWord(row.getItem().getAbsolutePath());
                                break;
                            case "pdf":
                                Tache.executePDF(row.getItem().getAbsolutePath());
                                break;
                        }
                    }
                }
            });
            return row;
        });
    }

    @FXML
    private void fillTvDoc() {        
        listeDoc = new ArrayList();
        if (!tvTypeDoc.getSelectionModel().getSelectedItem().equals(TypeDocumentPublipostage.TOUS)) {
            getListDoc(tvTypeDoc.getSelectionModel().getSelectedItem());
            // A concrete type has its own folder, so adding or importing a template into it is
            // allowed.
            btnAjoutDoc.setDisable(false);
            btnUploadDoc.setDisable(false);
        } else {
            // For TOUS, every type's folder is appended to the same listeDoc, and both buttons are
            // disabled because a new template needs one type's folder.
            for (TypeDocumentPublipostage type : TypeDocumentPublipostage.getListEnum()) {
                getListDoc(type);
            }
            btnAjoutDoc.setDisable(true);
            btnUploadDoc.setDisable(true);
        }

        // The table's current item list is emptied and refilled, so a list installed earlier by
        // rechercher is reused here.
        if (!tvDoc.getItems().isEmpty()) {
            tvDoc.getItems().clear();
        }
        if (!listeDoc.isEmpty()) {
            tvDoc.getItems().addAll(listeDoc);
        }
    }
    
    /**
     * Appends to listeDoc without resetting it, so the caller must create a fresh list first, as
     * fillTvDoc does.
     */
    public void getListDoc(TypeDocumentPublipostage type) {
        // With documents path D and type X, this gives D/Modeles/Publipostage/X/ followed by
        // "Modeles" when the checkbox is ticked or "Mes Publipostages" otherwise.
        String path = Parametre.getMyInstance().getCheminDocuments() + File.separator + "Modeles" + File.separator
                + "Publipostage" + File.separator + type.name() + File.separator;
        if(chkFourni.isSelected()) {
            path += "Modeles";
        } else {
            path += "Mes Publipostages";
        }
        File dirDoc = new File(path);
        String extension;
        // listFiles returns null when the folder does not exist, in which case nothing is added.
        if (dirDoc.listFiles() != null) {
            for (File f : dirDoc.listFiles()) {
                extension = f.getName().substring(f.getName().length()-3, f.getName().length());
                // Only plain files whose last three characters are "xml", in any case, are kept.
                if (!f.isDirectory() && extension.equalsIgnoreCase("xml")) {
                    listeDoc.add(f);
                }
            }
        }
        
    }
    /**
     * Rebuilds a filtered copy of listeDoc on each key event; the text is split on single spaces
     * and every word must occur in the file name, ignoring case, so "lettre relance" keeps
     * "Lettre_Relance.xml" but drops "Lettre.xml". An empty word from a double space matches every
     * name.
     */
    public void rechercher(KeyEvent keyEvent) {
        SortedList<File> sortedListFile;
        sortedListFile = new SortedList<>(FXCollections.observableArrayList(listeDoc).filtered(new Predicate<File>() {
            @Override
            public boolean test(File file) {
                String recherche = tfRecherche.getText();
                boolean valid = true;
                // Si le champ de recherche est vide, valid = true
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Si un mot clé ne correspond pas, on stoppe l'iteration
                        if (!valid) {
                            break;
                        }
                        valid = file.getName().toUpperCase().contains(motCle.toUpperCase());
                    }
                }
                return valid;
            }
        }));
        // Binding to the table's comparator sorts the filtered items in the table's current column
        // order before they are copied into the new item list.
        sortedListFile.comparatorProperty().bind(tvDoc.comparatorProperty());
        tvDoc.setItems(FXCollections.observableArrayList(sortedListFile));
        tvDoc.refresh();
    }

    /**
     * These FicheController hooks are left empty, so historiqueUtilisateur called from initialize
     * has no effect on this screen.
     */
    @Override
    protected void addGridPanesToClear() {
        
    }

    @Override
    protected void factoryDAO() {
        
    }

    @Override
    protected void majComboBox() {
        
    }

    @Override
    protected void dynamicController() {
        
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
    
    public void ajouter(ActionEvent actionEvent) {
        // Each click flips add mode; the first enables the name field and the validate button, the
        // next disables them, and valider calls this again to close the mode after success.
        bolAjout = !bolAjout;
        tfNomDoc.setDisable(!bolAjout);
        btnValider.setDisable(!bolAjout);
    }
    
    public void valider(ActionEvent actionEvent) {
        try {
            // myDoc must be built first because its path is the target of the copy below.
            majObjDocumentPublipostage();
            final String dirName = tvTypeDoc.getSelectionModel().getSelectedItem().name();
            // Copies the type's base XML, named after the type, from the program's rapports/doc
            // folder into the user's folder under the typed name.
            DirTools.CopieServer(
                    InitLogiciel.mainDir + File.separator + "rapports" + File.separator + "doc" + File.separator + dirName + File.separator + "Base" + File.separator + dirName + ".xml",
                    myDoc.getPath()
            );
            // Outside a server install, a background task polls every 500 ms until the copied XML
            // exists, and only then builds the document and copies its CSV.
            if(!Parametre.getMyInstance().getIsServeur()) {
                Task wait = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        try {
                            File f = new File(myDoc.getPath());
                            while(!f.exists()) Thread.sleep(500);
                            // Quand le document est créé je launch la création du document si le fichier existe.
                            ExportPublipostage.newDoc(myDoc);
                            // J'ajoute les données du document
                            DirTools.CopieServer(
                                    InitLogiciel.mainDir + File.separator + "rapports" + File.separator + "doc" + File.separator + dirName + File.separator + "Base" + File.separator + dirName + ".csv",
                                    myDoc.getPath().replace(".xml", ".csv")
                            );
                            // The tables and buttons are reloaded on the JavaFX thread.
                            Platform.runLater(() -> fillTvDoc());
                        } catch (Exception e) {
                            ExceptionManager.showException(e);
                        }
                        return true;
                    }
                };

                Tache.pleaseWait(wait);
            } else {
                // On a server install the same steps run directly on this thread, followed by the
                // reload.
                ExportPublipostage.newDoc(myDoc);
                DirTools.CopieServer(
                        InitLogiciel.mainDir + File.separator + "rapports" + File.separator + "doc" + File.separator + dirName + File.separator + "Base" + File.separator + dirName + ".csv",
                        myDoc.getPath().replace(".xml", ".csv")
                );
                fillTvDoc();
            }
            // This runs right after the task is handed to Tache.pleaseWait; clearing the name
            // field does not affect the task, which reads myDoc.
            ajouter(actionEvent);
            tfNomDoc.setText("");
        } catch (Exception e) {
            // If building or copying fails, ajouter is skipped, so add mode stays open with the
            // typed name kept.
            ExceptionManager.showException(e);
        }
    }

    /**
     * Création de l'objet DocumentPublipostage en fonction des données complétées par l'utilisateur pour créer un modèle
     * de document
     */
    private void majObjDocumentPublipostage() {
        // The path always points to "Mes Publipostages" whatever the checkbox, e.g. name "Relance"
        // gives .../X/Mes Publipostages/Relance.xml.
        myDoc = new DocumentPublipostage(tvTypeDoc.getSelectionModel().getSelectedItem(), tfNomDoc.getText(), false, "");
        myDoc.setPath(
                Parametre.getMyInstance().getCheminDocuments() + File.separator + "Modeles" + File.separator +
                        "Publipostage" + File.separator + tvTypeDoc.getSelectionModel().getSelectedItem().name() + File.separator +
                        "Mes Publipostages" + File.separator + tfNomDoc.getText() + ".xml"
        );
    }
    
    public void uploader(ActionEvent actionEvent) {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Importer un document de publipostage");
            // Null when the user cancels the dialog; then only the list reload at the end runs.
            File file = fileChooser.showOpenDialog(MainApp.mainStage);
            if (file != null) {
                // Format accepté : xml
                final String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
                if("xml".equals(extension)) {
                    // Unlike valider, the document name here is the full file name, extension
                    // included.
                    myDoc = new DocumentPublipostage(tvTypeDoc.getSelectionModel().getSelectedItem(), file.getName(), false, "");
                    myDoc.setPath(
                            Parametre.getMyInstance().getCheminDocuments() + File.separator + "Modeles" + File.separator + "Publipostage" + File.separator +
                                    tvTypeDoc.getSelectionModel().getSelectedItem() + File.separator + "Mes Publipostages" + File.separator + file.getName()
                    );
                    // The chosen file is copied into the type's "Mes Publipostages" folder under
                    // its own name.
                    DirTools.CopieServer(file.getAbsolutePath(), myDoc.getPath());

                    // Imported files get the shared Base.csv, not a type-specific one. It goes next
                    // to the model whatever the case of its extension, where newDoc points it.
                    DirTools.CopieServer(
                            InitLogiciel.mainDir + File.separator + "rapports" + File.separator + "doc" + File.separator + "Base" + File.separator + "Base.csv",
                            FilenameUtils.removeExtension(myDoc.getPath()) + ".csv"
                    );
                    ExportPublipostage.newDoc(myDoc);
                } else {
                    MyAlert myAlertFormatInvalide = new MyAlert(Alert.AlertType.ERROR, "Format de fichier incorrect (format supporté : xml).", ButtonType.FINISH);
                    myAlertFormatInvalide.showAndWait();
                    file = null;
                }
            }
            // Reloads the list in every case, whether the file was imported, rejected or the
            // dialog was cancelled.
            fillTvDoc();
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }
    
}
