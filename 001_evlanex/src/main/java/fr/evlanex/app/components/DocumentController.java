/*
 * Shows the files under a folder built from the settings' documents root, the current company's
 * document path and a sub-path, in a tree table placed in a grid pane. fill sets that folder and
 * calls refresh, which rebuilds the whole tree table each time. The search, open, folder and
 * import handlers all work on the folder and tree that the last refresh left behind. Typing
 * filters the root's children by keywords, a double click opens a file with a program chosen by
 * its extension, and an import copies a chosen file into the folder and then rebuilds the view.
 */
package fr.evlanex.app.components;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.SimpleFileTreeItem;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

public class DocumentController {

    @FXML
    public javafx.scene.control.TextField tfRecherche;
    @FXML
    public TableView<File> tvDocuments;
    @FXML
    public GridPane gpDocs;

    @FXML
    private TableColumn<File, String> colDateDoc;
    @FXML
    private TableColumn<File, String> colNomDoc;
    @FXML
    private TableColumn<File, String> colTypeDoc;
    @FXML
    public Button btnOpenDir;
    @FXML
    public Label lblCheminDossier;

    /**
     * Absolute folder path ending with a separator; it is null until fill runs, so refresh and
     * every handler need fill to have been called first.
     */
    private String dossier;

    /**
     * Root of the current tree; its liste is what the search filters.
     */
    private SimpleFileTreeItem simpleFileTreeItem;
    /**
     * Replaced on every refresh; the previous instance is removed from gpDocs before the new one
     * is added.
     */
    private TreeTableView<File> fileView;
    private TreeTableColumn<File, String> colDate;
    private TreeTableColumn<File, String> colNom;
    private TreeTableColumn<File, String> colType;

    public void fill(String chemin) {

        // The parts are joined as given: a separator is added only after the documents root and at
        // the end, so chemin is appended directly to the company's document path.
        this.dossier = Parametre.getMyInstance().getCheminDocuments()
                + File.separator
                + SocieteController.getMySociete().getCheminDoc()
                + chemin + File.separator;

        this.refresh();
    }

    /********************************************************************
     * Initialise la table des documents.
     *
     ********************************************************************/
    public void refresh() {

        File dir = new File(dossier);
        // A missing folder is created along with its parents, so the tree has a root folder to
        // show.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        this.lblCheminDossier.setText(dossier);

        // Removing the previous tree table keeps repeated refreshes from stacking tables in the
        // same grid cell; on the first call fileView is null and nothing is removed.
        this.gpDocs.getChildren().remove(this.fileView);

        // The columns are created again on each refresh because they belong to the new tree table.
        colDate = new TreeTableColumn<>("Date");
        colNom = new TreeTableColumn<>("Nom");
        colType = new TreeTableColumn<>("Type");

        // A file name loses its extension, for example "rapport.pdf" shows as
        // "rapport". A folder name, or a file name without a dot, is shown in full.
        colNom.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<String>((cellData.getValue().getValue().isDirectory() || cellData.getValue().getValue().getName().lastIndexOf('.') < 0) ? cellData.getValue().getValue().getName() : cellData.getValue().getValue().getName().substring(0, cellData.getValue().getValue().getName().lastIndexOf('.'))));

        // The type is what follows the last dot of the name, for example "pdf"; a name without a
        // dot is shown whole. Folders show "Dossier".
        colType.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<String>((cellData.getValue().getValue().isDirectory()) ? "Dossier" : cellData.getValue().getValue().getName().substring(cellData.getValue().getValue().getName().lastIndexOf('.') + 1)));

        // The last-modified time in milliseconds is shown as a two-digit day and month followed by
        // a four-digit year, separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        colDate.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<String>(sdf.format(new Date(cellData.getValue().getValue().lastModified()))));

        simpleFileTreeItem = new SimpleFileTreeItem(new File(dossier));
        fileView = new TreeTableView<>(simpleFileTreeItem);

        fileView.setColumnResizePolicy(TreeTableView.CONSTRAINED_RESIZE_POLICY);

        fileView.getColumns().addAll(colNom, colType, colDate);

        // Selecting the first row selects the root item, which is then expanded so the folder's
        // content shows at once.
        fileView.getSelectionModel().selectFirst();

        fileView.getSelectionModel().getSelectedItem().setExpanded(true);

        fileView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                openDoc(event);
            }
        });

        // The table goes at column 1, row 3 of gpDocs, spanning 2 columns and 3 rows.
        gpDocs.add(fileView, 1, 3, 2, 3);
    }

    @FXML
    private void openFolder(ActionEvent event) {

        // Opens the current folder in the Windows file explorer.
        CMDTools.executeCommand("explorer.exe \"" + dossier);
    }

    @FXML
    private void rechercherDOC(javafx.scene.input.KeyEvent event) {

        // The filtered copy of liste is sorted through the table's own comparator, bound below, so
        // a column sort also orders the search results.
        SortedList<TreeItem<File>> sortedListFile = new SortedList<>(
                FXCollections.observableArrayList(simpleFileTreeItem.liste)
                        .filtered(new Predicate<TreeItem<File>>() {
                            @Override
                            public boolean test(TreeItem<File> tfile) {

                                // The search text is read again for each item tested.
                                String recherche = tfRecherche.getText();
                                boolean valid = true;

                                // An empty search keeps every item.
                                if (!recherche.isEmpty()) {

                                    // Every keyword must match, and the loop stops at the first
                                    // miss. Matching is case-insensitive because both sides are
                                    // upper-cased, and a folder also matches a keyword found in
                                    // the name of any file directly inside it. For example, "fact
                                    // 2" keeps "Facture2.pdf" but drops "Facture.pdf". Two spaces
                                    // in a row give an empty keyword, which matches any name.
                                    String[] motsCles = recherche.split(" ");

                                    for (String motCle : motsCles) {

                                        if (!valid) {
                                            break;
                                        }

                                        valid = tfile.getValue().getName().toUpperCase().contains(motCle.toUpperCase());
                                        if (tfile.getValue().isDirectory()) {
                                            for (File file : tfile.getValue().listFiles()) {
                                                valid |= file.getName().toUpperCase().contains(motCle.toUpperCase());
                                            }
                                        }
                                    }
                                }
                                return valid;

                            }
                        })
        );
        sortedListFile.comparatorProperty().bind(fileView.comparatorProperty());
        // Only the root's children are replaced by the filtered and sorted items; deeper levels
        // are left as they are.
        fileView.getRoot().getChildren().setAll(sortedListFile);
        fileView.refresh();
    }


    /********************************************************************
     * Méthode pour ouvrir un document lors d'un double clique.
     *
     * @param event Evenement
     *
     ********************************************************************/
    @FXML
    private void openDoc(MouseEvent event) {

        // Any click count above one counts as a double click; single clicks do nothing.
        if (event.getClickCount() > 1) {
            TreeItem<File> itemSelected = fileView.getSelectionModel().getSelectedItem();
            File docSelected = (itemSelected == null) ? null : itemSelected.getValue();

            if (docSelected != null) {

                if (!docSelected.isDirectory()) {

                    // The extension is the text after the last dot. The switch is case-sensitive,
                    // so "PDF" or any extension not listed opens nothing.
                    String extension = docSelected.getName().substring(docSelected.getName().lastIndexOf('.') + 1);

                    switch (extension) {
                        case "pdf":
                            Tache.executePDF(docSelected.getAbsolutePath());
                            break;
                        case "xml":
                        case "doc":
                        case "docx":
                            Tache.executeWord(docSelected.getAbsolutePath());
                            break;
                        case "txt":
                            CMDTools.executeCommand("notepad.exe \"" + docSelected.getAbsolutePath());
                            break;
                    }
                } else {
                    // A folder opens in the Windows file explorer instead.
                    CMDTools.executeCommand("explorer.exe \"" + docSelected.getAbsolutePath() + "\"");
                }
            }
        }
    }

    /**
     * Lets the user pick a file and copies it into the current folder under the same name, then
     * rebuilds the tree. A cancelled dialog copies nothing but still refreshes. Any exception from
     * the dialog, the copy or the refresh is shown through ExceptionManager rather than thrown.
     */
    public void addDocument(ActionEvent actionEvent) {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Importer un document");

            File file = fileChooser.showOpenDialog(MainApp.mainStage);
            if (file != null) {
                DirTools.CopieServer(file.getAbsolutePath(), dossier + File.separator + file.getName());
            }

            this.refresh();

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }

    }
}
