/*
 * Screen that lists rental lots, lets the user filter them and tick the ones to publish, then
 * exports the ticked lots to a remote listing API. On startup, initialize wires the table columns
 * and loads the lots on a background task. filtrageTvLotsSimple rebuilds the visible rows from the
 * search box. constructLot checks connectivity, then runs a background Service that builds one
 * ExportTiers per ticked lot with constructDescription and addElementToList. It then clears the
 * remote photo folder, uploads each photo and finally posts all exports as one JSON body. The
 * export steps pass their data through instance fields rather than locals, so those fields hold
 * the state of the latest export run.
 */
package fr.evlanex.app.api.Controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evlanex.api.Adapter.ElementExportAdapter;
import fr.evlanex.api.DAO.ApiDAO;
import fr.evlanex.api.Model.ElementExport;
import fr.evlanex.api.Model.ExportTiers;
import fr.evlanex.app.chiffrement.ChiffrementController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionPostGre;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.photo.PhotoAdapter;
import fr.evlanex.app.photo.PhotoDAO;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.LigneDescriptionDAO;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lotsVacants.LotsVacantsDynamicController;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Controller for the export screen; the abstract hooks from FicheController that it must provide
 * are implemented as empty methods near the end.
 */
public class ApiController extends FicheController {

    @FXML
    private TableView<Lot> tvLotsExport;
    @FXML
    private TextFieldLimited tfRechercheSimple;
    @FXML
    private Label lblResultats;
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
    private Button btnExporter;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpRechercheAvancee;
    /**
     * Toggle state for the select/deselect-all label in the selection column header. It starts
     * true, so the first click sets it to false and unticks every displayed lot; the next click
     * ticks them all again.
     */
    @FXML
    private boolean selectAll = true;

    /**
     * Every lot loaded by chargementListes; the simple filter always starts again from this full
     * list, not from what the table currently shows.
     */
    private List<Lot> listeLot;
    /**
     * Distinct lot types found in listeLot, sorted, with a "Tous" entry forced to index 0 after
     * sorting.
     */
    private List<TypeLot> listeTypeLot;
    /**
     * Distinct city names, trimmed and upper-cased, sorted, with "Toutes" forced to index 0 after
     * sorting.
     */
    private List<String> listeVilleLot;

    private ApiDAO apiDAO = new ApiDAO();

    /**
     * Holds the Task created by the export Service so that constructLot can hand it to
     * Tache.pleaseWait after starting the service.
     */
    private Task<Integer> tacheExport;

    private PhotoDAO photoDAO = new PhotoDAO();
    /**
     * The photo upload and photo delete endpoints share one base setting and differ only in the
     * script name appended to it. The setting is read once when the controller is built, so a
     * change to it needs a new controller instance.
     */
    private String urlPhoto = ConnexionPostGre.getReglage("evlanex.photos.url", "EVLANEX_PHOTOS_URL", "http://www.annonces-api.example/api/") + "index.php";
    private String urlDeletePhoto = ConnexionPostGre.getReglage("evlanex.photos.url", "EVLANEX_PHOTOS_URL", "http://www.annonces-api.example/api/") + "delete.php";
   /**
    * Endpoint that receives the JSON array of exports; read once at construction like the photo
    * URLs.
    */
   private String urlLot = ConnexionPostGre.getReglage("evlanex.api.url", "EVLANEX_API_URL", "http://203.0.113.7:9002/api/v1/") + "gestion_locative";
    /**
     * gson is created from gsonBuilder inside each export run. Because gsonBuilder is a field, the
     * two type adapters are registered on the same builder again each time constructLot runs.
     */
    private Gson gson; 
    private GsonBuilder gsonBuilder = new GsonBuilder();
    /**
     * Working state of the export loop: ligneDescriptions, elementsLot, lotSelected, listToPrint
     * and export are overwritten for each lot. The HTTP fields that follow are replaced for each
     * request, so after a run they hold only the values of the last lot and the last request.
     */
    private List<LigneDescription> ligneDescriptions;
    private List<ElementExport> elementsLot;
    private Lot lotSelected;
    private List<Lot> listToPrint;
    private ExportTiers export;
    private CloseableHttpClient httpClient; 
    private HttpPost httpPost; 
    HttpEntity entity; 
    private MultipartEntityBuilder builder;
    private String lotsToJson;

    /**
     * Loads the description lines of one lot; used once per ticked lot during export.
     */
    private LigneDescriptionDAO ligneDescriptionDao = new LigneDescriptionDAO();

    /**
     * Passes the export record straight to ApiDAO.create; nothing else on this screen calls it.
     */
    public void create(ExportTiers seloger) {

        apiDAO.create(seloger);

    }

    /**
     * permet de filtrer la liste en fonction des informations saisies dans le
     * filtre simple
     */
    public void filtrageTvLotsSimple() {

        // Each call wraps a fresh copy of listeLot in a filtered list, so the result depends only
        // on the current search text and never on an earlier filter. SortedList is placed on top
        // so that column-header sorting still works on the filtered rows.
        SortedList<Lot> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLot).filtered(new Predicate<Lot>() {
            @Override
            public boolean test(Lot lot) {
                // The text is read inside test, so it is read again for every lot in the list.
                String recherche = tfRechercheSimple.getText();
                String dateDispo;
                // A lot whose availability equals UtilForm.DATEMIN is treated as free. The word
                // "Libre" is then searchable in place of a date, the same text the Dispo column
                // shows.
                if (lot.getDateDisponibilite().equals(UtilForm.DATEMIN)) {
                    dateDispo = "Libre";
                } else {
                    dateDispo = UtilForm.convertDateToStringStandardFormat(lot.getDateDisponibilite());
                }
                // Fields are joined with no separator, so a keyword can match across the end of
                // one field and the start of the next. With adresse "RUE A" and ville "LYON", the
                // keyword "ALYON" matches.
                String data = lot.getAdresse1() + lot.getAdresse2() + lot.getAdresse3() + lot.getCP() + lot.getRemarque() + lot.getVille() + dateDispo + lot.getLeTypeLot().getLib();
                boolean valid = true;
                // An empty search keeps every lot, because valid starts true and the loop is
                // skipped.
                if (!recherche.isEmpty()) {
                    // Splitting on a single space means two spaces in a row produce an empty
                    // keyword. contains("") is true, so the empty keyword does not reject a lot.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Keywords are combined with AND: once one keyword has failed, the next
                        // iteration returns false at once. The result of the last keyword is
                        // returned when the loop ends. Example: "paris 12" keeps only lots whose
                        // upper-cased text contains both "PARIS" and "12".
                        if (!valid) {
                            return valid;
                        }
                        valid = data.toUpperCase().contains(motCle.toUpperCase());
                    }
                }
                return valid;
            }
        }));
        // Binding to the table comparator keeps the sort order the user picked in the column
        // headers after the items are replaced.
        sortedListLot.comparatorProperty().bind(tvLotsExport.comparatorProperty());

        //peupler le tableau
        tvLotsExport.setItems(sortedListLot);
        tvLotsExport.refresh();

        // The count comes from the sorted list, which has the same size as the filtered list under
        // it, so it reports the rows actually shown.
        lblResultats.setText("RESULTAT : " + Integer.toString(sortedListLot.size()) + " lot(s) trouvé(s)");

    }

    /**
     * Fits gpFiche to the inherited listGp through the lots-vacants layout helper. It then uses
     * the constrained resize policy so the columns share the table width instead of overflowing
     * it.
     */
    @Override
    protected void dynamicController() {
        LotsVacantsDynamicController lotsVacantsDC = new LotsVacantsDynamicController();
        lotsVacantsDC.resizeForm(gpFiche, listGp);

        tvLotsExport.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    /**
     * Order matters here: the hooks and the column setup run first on the FX thread, and only then
     * is the lot list loaded in the background. The columns are ready before any item arrives.
     * Several of the hooks called here are empty in this class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        historiqueUtilisateur();
        dynamicController();

        // Cell factories must be set before chargementListes puts items in the table, or the first
        // rows would render with default cells.
        initializeTvLotsExport();

        // Loading runs inside a Task so the database read in chargementListes happens inside call.
        // Progress is reported through the task message, which the listener below watches.
        Task task = new Task() {

            @Override
            protected Object call() throws Exception {
                updateMessage("Chargement de la liste...");
                chargementListes();
                updateMessage("Terminé");
                return true;
            }
        };

        // Task messages are delivered on the FX thread, so the label can be updated here directly.
        // The "Terminé" text acts as the completion signal, and it must match the string passed to
        // updateMessage in call exactly.
        task.messageProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue.equals("Terminé")) {
                    majComboBox();
                    // The count is taken from the full listeLot because no filter has been applied
                    // yet.
                    lblResultats.setText("RESULTAT : " + Integer.toString(listeLot.size()) + " lot(s) trouvé(s)");
                }
            }
        });

        // Hands the task to the shared wait helper; this method never starts the task itself.
        Tache.pleaseWait(task);

    }

    /**
     * Configures each column. Dispo needs its own comparator because its cells hold display
     * strings, and the selection column binds its checkboxes to the lots' selectedProperty so
     * ticking edits the Lot objects.
     */
    private void initializeTvLotsExport() {
        // Initialisation du tableau des lots

        colCode.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getCode()));

        // getLeTypeLot is dereferenced with no guard, so every lot must have a type for its row to
        // render.
        colType.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeTypeLot().getLib()));

        // A space is added only between the first and second address lines; adresse2 and adresse3
        // are joined directly.
        colAdresse.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getAdresse1() + " " + cellData.getValue().getAdresse2() + cellData.getValue().getAdresse3()));

        colVille.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getVille()));

        colRemarque.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getRemarque()));

        // Dispo cells are strings, so sorting must parse them back into dates. "Libre" is first
        // swapped for the date 01/01/1900 so that free lots sort as that early date rather than
        // failing to parse.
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

        // Shows "Libre" when the date equals UtilForm.DATEMIN, otherwise the date formatted with
        // the standard format. The comparator above depends on this exact pair of outputs.
        colDispo.setCellValueFactory(
                cellData -> {
                    String dispo = "Libre";
                    if (!cellData.getValue().getDateDisponibilite().equals(UtilForm.DATEMIN)) {
                        dispo = UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateDisponibilite());
                    }
                    return new ReadOnlyObjectWrapper(dispo);
                }
        );

        // The cell value is a read-only snapshot, so the live checkbox state comes from the
        // selected-state callback set below.
        colSelect.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().isSelected()));
        colSelect.setCellFactory(new Callback<TableColumn<Lot, Boolean>, TableCell<Lot, Boolean>>() {
            @Override
            public TableCell<Lot, Boolean> call(TableColumn<Lot, Boolean> p) {
                CheckBoxTableCell<Lot, Boolean> ctCell = new CheckBoxTableCell<>();
                // Binds each checkbox to the lot's own selectedProperty. Ticking a box therefore
                // changes Lot.isSelected, which the export task reads later.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // The index refers to the table's current items, which may be a filtered
                        // and sorted list. The lookup uses getItems rather than listeLot, so row
                        // index and lot stay matched.
                        return tvLotsExport.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        colVille.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getVille()));

        // CONFIGURATION DES COLONNES SELECTIONNABLES
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        // The header graphic replaces the column title with a clickable icon that ticks or unticks
        // every row.
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new javafx.geometry.Insets(2));
        // Only the rows currently in the table are changed. Lots hidden by the filter keep their
        // previous ticked state.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, (event) -> {
            selectAll = !selectAll;
            for (Lot currentItem : tvLotsExport.getItems()) {
                currentItem.setSelected(selectAll);
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

    }

    /**
     * permet de charger ou recharger les informations dans le tableau
     */
    private void chargementListes() {
        // Runs on the loading task thread, not the FX thread. listeLot is assigned here before the
        // completion listener reads its size.
        listeLot = DAOFactory.getLotDAO().getListeObj();
        listeTypeLot = new ArrayList<>();
        listeVilleLot = new ArrayList<>();

        // Table items must be set on the FX thread, so the update is posted there. The filter and
        // the loop below both work on listeLot, not on the table.
        Platform.runLater(() -> tvLotsExport.setItems(FXCollections.observableArrayList(listeLot)));

        // chargement des listes contenant les villes et types de lots des lots
        for (Lot lot : listeLot) {
            // City names are trimmed and upper-cased before the duplicate check. "Lyon " and
            // "LYON" therefore end up as one entry.
            String ville = lot.getVille().trim().toUpperCase();
            if (!listeVilleLot.contains(ville)) {
                listeVilleLot.add(ville);
            }

            TypeLot type = lot.getLeTypeLot();
            // Duplicate detection for types relies on TypeLot equality through contains, which is
            // a linear scan for each lot.
            if (!listeTypeLot.contains(type)) {
                listeTypeLot.add(type);
            }
        }

        // Plain natural String ordering, which is case-sensitive; the cities are already
        // upper-cased here.
        listeVilleLot.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {

                return (o1.compareTo(o2));
            }
        });
        listeTypeLot.sort(new Comparator<TypeLot>() {
            @Override
            public int compare(TypeLot o1, TypeLot o2) {
                return o1.compareTo(o2);
            }
        });

        // Inserted after sorting so the catch-all entries always sit at index 0, with id 0 for the
        // type entry.
        listeTypeLot.add(0, new TypeLot(0, "Tous"));
        listeVilleLot.add(0, "Toutes");
    }

    /**
     * Entry point of the export button. A connectivity probe runs synchronously on the FX thread
     * before anything else. If it throws, an error alert is shown and no export Service is
     * created.
     */
    public void constructLot(ActionEvent actionEvent) {
        boolean verif = true;

        try {
            // Opens a connection to the URL given by the internet-check setting. Any exception
            // from building the URL, opening it or connecting counts as no connection.
            URL url = new URL(ConnexionPostGre.getReglage("evlanex.internet.url", "EVLANEX_INTERNET_URL", "https://www.google.com"));
            URLConnection connection = url.openConnection();
            connection.connect();
        } catch (Exception e) {
            verif = false;
            MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Connexion internet introuvable.", ButtonType.OK);
            alert.showAndWait();

        }

        if (verif) {

            // Filled by the background task and read later in the same task. It is local to this
            // call, so each export run starts with an empty list.
            List<ExportTiers> listExport = new ArrayList<>();

            // Service wraps the export Task so the work runs off the FX thread. createTask also
            // stores the task in tacheExport for the wait helper used after start.
            Service<Integer> constructionLot = new Service<Integer>() {
                @Override
                protected Task<Integer> createTask() {
                    return (tacheExport = new Task<Integer>() {
                        @Override
                        protected Integer call() throws Exception {
                            // The two-second pauses only delay the messages shown before the real
                            // work begins.
                            updateMessage("Vérification de la connexion internet...");
                            TimeUnit.SECONDS.sleep(2);
                            updateMessage("Création des lots pour l'export");
                            TimeUnit.SECONDS.sleep(2);
                            // Uses the table's current items, so only lots visible under the
                            // active filter are considered, and only the ticked ones among them
                            // are exported.
                            listToPrint = tvLotsExport.getItems();
                            int i;
                            for (i = 0; i < listToPrint.size(); i++) {
                                updateMessage("Vérification des lots " + i + "/" + listToPrint.size());

                                // Unticked lots are skipped but still counted in the progress bar.
                                if (listToPrint.get(i).isSelected()) {
                                    /**
                                     * On remplie nos infos souhaité pour
                                     * l'export du lot
                                     */
                                    lotSelected = listToPrint.get(i);

                                    // One DAO read per ticked lot. The resulting lines are
                                    // filtered and checked by constructDescription.
                                    ligneDescriptions = ligneDescriptionDao.getListeObjBy(lotSelected);

                                    elementsLot = constructDescription(ligneDescriptions);

                                    // constructDescription returns null when the required-field
                                    // count is not met, so such lots are silently left out of
                                    // listExport.
                                    if (elementsLot != null && elementsLot.size() > 0) {
                                        export = new ExportTiers();

                                        // Agency identity sent with every export: the CRM agenda
                                        // id as the code and a hash of the CRM password, both
                                        // taken from the current company.
                                        export.setCode_agence(String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()));
                                        export.setMdp_agence(ChiffrementController.generateHash(SocieteController.getMySociete().getCRM_mdp()));
                                        export.setLot_code(String.valueOf(lotSelected.getCode()));
                                        export.setElements(elementsLot);
                                        // The value 1 is used both as the publication type here
                                        // and as the photo type passed to the photo query just
                                        // below.
                                        export.setTypePublication(1);
                                        export.setPhotos(photoDAO.getListeObjByTypeForExport(1, String.valueOf(lotSelected.getCode())));
                                        listExport.add(export);
                                    }

                                }

                                // i is reported before it is incremented, so with 5 lots the last
                                // update is 4/5. The bar never shows 5/5 from this loop.
                                updateProgress(i, listToPrint.size());
                            }

                            // Nothing is sent when no lot qualified: a message is shown instead
                            // and the task still returns the loop count.
                            if (listExport.size() > 0) {
                                /**
                                 * Envoi des infos des images à l'api avant que
                                 * les images soient envoyées pour supprimer les
                                 * photos dans le dossier d'envoi plus deja
                                 * présente depuis le dernier export
                                 */

                                httpClient = HttpClientBuilder.create().build();
                                // This first request goes to the delete endpoint and carries only
                                // the client number and an upload type, with no file. The photo
                                // uploads follow after it, which is the order the comment above
                                // depends on.
                                httpPost = new HttpPost(urlDeletePhoto);

                                builder = MultipartEntityBuilder.create();
                                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                                // The same two text parts, num_client and type_upload, are sent
                                // with every photo upload below.
                                builder.addTextBody("num_client", String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()), ContentType.TEXT_PLAIN);
                                builder.addTextBody("type_upload", "export", ContentType.TEXT_PLAIN);

                                entity = builder.build();
                                httpPost.setEntity(entity);

                                // exécution de la demande HTTP POST. 
                                httpClient.execute(httpPost);

                                /**
                                 * Boucle pour passer a travers toute les
                                 * annonces
                                 */
                                for (int y = 0; y < listExport.size(); y++) {

                                    /**
                                     * Boucle pour passer a travers toute les
                                     * photos
                                     */
                                    for (int x = 0; x < listExport.get(y).getPhotos().size(); x++) {

                                        // Both counters are zero-based, so the first of three
                                        // photos shows as 0/3.
                                        updateMessage("Upload des photos " + x + "/" + listExport.get(y).getPhotos().size());

                                        // Débuter l'apple HTTP POST
                                        httpClient = HttpClientBuilder.create().build();
                                        // A new client and POST are built for each photo, so each
                                        // upload is a separate request.
                                        httpPost = new HttpPost(urlPhoto);

                                        // Fichier de la photo à envoyer
                                        File file = new File(listExport.get(y).getPhotos().get(x).getPath());
                                        /**
                                         * On va crée un tamps pour avoir des
                                         * nom unique pour les photos dans le
                                         * serveur ainsi on évite d'ecraser
                                         * certaine photos
                                         */
                                        java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                        // The new name is the current epoch milliseconds, then the
                                        // label with all whitespace removed, then ".jpg". A label
                                        // "Salon 1" at millisecond 1234 gives "1234Salon1.jpg".
                                        // setUrl changes the Photo inside listExport, so the JSON
                                        // sent later carries this uploaded name.
                                        listExport.get(y).getPhotos().get(x).setUrl(timestamp.getTime() + listExport.get(y).getPhotos().get(x).getLibelle().replaceAll("\\s+", "") + ".jpg");

                                        /**
                                         * préparation des textes et fichiers à
                                         * envoyer par post
                                         */
                                        builder = MultipartEntityBuilder.create();
                                        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                                        builder.addTextBody("num_client", String.valueOf(SocieteController.getMySociete().getCRM_idAgenda()), ContentType.TEXT_PLAIN);
                                        builder.addTextBody("type_upload", "export", ContentType.TEXT_PLAIN);
                                        // The file part is sent under the form name file_contents
                                        // with the generated name as its filename, so the server
                                        // stores the file under that name.
                                        builder.addBinaryBody(
                                                "file_contents",
                                                file,
                                                ContentType.DEFAULT_BINARY,
                                                listExport.get(y).getPhotos().get(x).getUrl());

                                        entity = builder.build();
                                        httpPost.setEntity(entity);

                                        // exécution de la demande HTTP POST. 
                                        httpClient.execute(httpPost);
                                    }
                                    // Reported after the photos of export y are uploaded. Like the
                                    // lot loop, progress ends at size minus one.
                                    updateMessage("Mise en ligne des annonces " + y + "/" + listExport.size());
                                    updateProgress(y, listExport.size());
                                }

                                /**
                                 * Envoi des json de nos lots a l'API
                                 */
                                try {
                                    // Custom adapters control how ElementExport and Photo are
                                    // written. The whole listExport is serialized as a single JSON
                                    // array.
                                    gsonBuilder
                                            .registerTypeAdapter(ElementExport.class, new ElementExportAdapter())
                                            .registerTypeAdapter(Photo.class, new PhotoAdapter());
                                    gson = gsonBuilder.create();
                                    lotsToJson = gson.toJson(listExport);

                                    httpClient = HttpClientBuilder.create().build();
                                    httpPost = new HttpPost(urlLot);
                                    // UTF-8 is set explicitly so accented text in descriptions is
                                    // encoded correctly in the body.
                                    StringEntity params = new StringEntity(lotsToJson, "UTF-8");
                                    httpPost.setEntity(params);
                                    httpPost.setHeader("Content-type", "application/json");
                                    // Any status other than exactly 200 is turned into an
                                    // IOException. The catch below handles it the same way as a
                                    // network or serialization failure.
                                    if (httpClient.execute(httpPost).getStatusLine().getStatusCode() != 200) {
                                        throw new IOException("Export refusé par le serveur");
                                    }

                                } catch (Exception e) {
                                    // Errors are reported on the FX thread through runLater,
                                    // because this code runs inside the background task.
                                    Platform.runLater(() -> {
                                        MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Erreur lors de la mise en ligne. Veuillez nous contacter.", ButtonType.OK);
                                        alert.showAndWait();
                                    });
                                }

                                // Shown after the JSON step whatever its result, including after
                                // the error alert.
                                updateMessage("Export Terminé !");
                                TimeUnit.SECONDS.sleep(2);
                            } else {
                                updateMessage("Aucun lots compatible");
                                TimeUnit.SECONDS.sleep(3);
                            }

                            // i equals listToPrint.size() here, because the loop ran to
                            // completion.
                            return i;
                        }
                    });
                }
            };
            // The Service is started from the FX thread, which is the thread the button handler
            // runs on.
            constructionLot.start();

            // Hands the export task to the shared wait helper.
            Tache.pleaseWait(tacheExport);
        }
    }

    /**
     * Turns a lot's description lines into export elements keyed by description number. It returns
     * null unless exactly the expected number of required fields was seen. Lines with a number
     * outside the listed cases are ignored.
     */
    public List<ElementExport> constructDescription(List<LigneDescription> ligneDescriptions) {
        /**
         * Initilaisation de la liste d'éléments que nous avons besoins
         */
        List<ElementExport> elements = new ArrayList<>();
        // Twelve cases increment the counter below: 1000, 1002, 1003, 1004, 1007, 1009, 1010,
        // 1011, 1012, 1013, 1014 and 1015. A lot needs each of them once to reach this total.
        int nbChampObligatoire = 12;
        // Counts matching lines, not distinct codes. A code repeated in the lines is counted each
        // time, and the total must equal the required count exactly.
        int nbChampPresent = 0;

        // An exception while reading a line is shown to the user and stops the loop. The count
        // check below still runs on whatever was collected up to that point.
        try {

            for (LigneDescription ligneDesc : ligneDescriptions) {
                /**
                 * On cherche si nous récuperons bien les info qui nous
                 * intéresse
                 */
                if (!(String.valueOf(ligneDesc.getLaDescription().getNum()) == null)
                        && !(ligneDesc.getLaValeurAssociee() == null)
                        && !ligneDesc.getLaValeurAssociee().isEmpty()) {
                    // Only lines whose associated value is non-null and non-empty reach the
                    // switch. Each listed code adds one element through addElementToList, and only
                    // the required codes also increment nbChampPresent.
                    switch (ligneDesc.getLaDescription().getNum()) {
                        case 1000:
                            /**
                             * il s'agit du prix
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        // The charges value is exported but not counted, so a lot without it can
                        // still qualify.
                        case 1001:
                            /**
                             * Il s'agit du loyer des charges
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1002:
                            /**
                             * Il s'agit de la surface
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1003:
                            /**
                             * Il s'agit du nombre de pieces
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1004:
                            /**
                             * Il s'agit du nombre de chambres
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1005:
                            /**
                             * Il s'agit du numero feux
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1006:
                            /**
                             * Il s'agit du numero etage principal
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1007:
                            /**
                             * Il s'agit de l'etage dans l'immeuble
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1009:
                            /**
                             * Il s'agit du nombre d'etages
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1010:
                            /**
                             * Il s'agit du nombre de couprict espace
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1011:
                            /**
                             * Il s'agit du nombre de salle d'eau / bains
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1012:
                            /**
                             * Il s'agit du nombre de douches
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1013:
                            /**
                             * Il s'agit du nombre de toilette
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1014:
                            /**
                             * Il s'agit de la distance education
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1015:
                            /**
                             * Il s'agit de la distance commerce
                             */
                            elements = addElementToList(elements, ligneDesc);
                            nbChampPresent++;
                            break;
                        case 1016:
                            /**
                             * Il s'agit du nombre de caves
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1017:
                            /**
                             * Il s'agit du nombre de parkings
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1018:
                            /**
                             * Il s'agit du nombre de balcons
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1019:
                            /**
                             * Il s'agit du nombre de cheminées
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1020:
                            /**
                             * Il s'agit du nombre de loggias
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1021:
                            /**
                             * Il s'agit du nombre de garages
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1022:
                            /**
                             * Il s'agit du nombre de terrasse
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1023:
                            /**
                             * Il s'agit du nombre de pan coupe
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1024:
                            /**
                             * Il s'agit du nombre de Places de park
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1025:
                            /**
                             * Il s'agit du terrain
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1026:
                            /**
                             * Il s'agit salon
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1027:
                            /**
                             * Il s'agit de sejour
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1028:
                            /**
                             * Il s'agit de SAM (Séjour Anglais Modernisé)
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1029:
                            /**
                             * Il s'agit de SAC (Séjour Anglais Classique)
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1030:
                            /**
                             * Il s'agit de (Cuisine Américaine Aménagé)
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1031:
                            /**
                             * Il s'agit de Cellier ChaufferieJour au sol
                             */
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        // The codes from here to 1073 are optional: each is exported when present
                        // and never counted.
                        case 1032:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1033:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1034:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1035:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1036:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1037:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1038:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1039:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1040:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1041:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1042:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1043:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1044:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1045:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1046:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1047:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1048:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1049:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1050:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1051:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1052:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1053:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1054:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1055:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1056:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1057:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1058:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1059:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1060:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1061:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1062:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1063:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1064:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1065:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1066:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1067:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1068:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1069:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1070:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1071:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1072:
                            elements = addElementToList(elements, ligneDesc);
                            break;
                        case 1073:
                            elements = addElementToList(elements, ligneDesc);
                            break;

                    }
                }

            }
        } catch (Exception ex) {
            // The exception is shown through ExceptionManager rather than thrown, so the export
            // task keeps going with the next lot.
            ExceptionManager.showException(ex);
        }

        /**
         * SI tout les champ obligatoire sont pas remplies on envoi pas a l'api
         */
        if (nbChampPresent == nbChampObligatoire) {
            // Example: if all twelve required codes are present once, the count is 12 and the list
            // is returned along with any optional elements. If only eleven are present, the method
            // returns null and the lot is skipped.
            return elements;
        } else {
            return null;
        }
    }

    /**
     * Methode utilisée pour simplifier la construction de la liste d'elements
     * qu'on doit ajouter
     */
    public List<ElementExport> addElementToList(List<ElementExport> elements, LigneDescription ligneDesc) {
        // The element label is the numeric description code, not a text name. The value is the
        // associated text converted with String.valueOf.
        ElementExport element = new ElementExport();
        element.setLibelle(Integer.valueOf(ligneDesc.getLaDescription().getNum()));
        element.setValeur(String.valueOf(ligneDesc.getLaValeurAssociee()));
        // The list passed in is changed and also returned. The assignments in constructDescription
        // therefore keep pointing at the same list.
        elements.add(element);
        return elements;
    }

    /**
     * Required by FicheController and left empty here, so the calls initialize makes to this and
     * the hooks below do nothing on this screen.
     */
    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {

    }

    /**
     * Empty here, so the completion listener in initialize only updates the result label.
     */
    @Override
    protected void majComboBox() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    /**
     * No form is saved from this screen; export goes through constructLot instead.
     */
    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

}
