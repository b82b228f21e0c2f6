/*
 * Builds a tenant list screen with filtering, search and three exports of the ticked tenants. The
 * refresh button loads every tenant from the DAO into listeLocataire, and filtrageTvListeLocataire
 * and recherche each put a new sorted, filtered view of that list into the table, kept in step
 * with the table's column sort. The checkbox column writes straight to each Locataire, and the
 * three exports read the ticked rows of the table's current items: a PDF report run as a
 * background task, a mail merge whose CSV is built in makeMailMerging, and a semicolon CSV written
 * to a chosen folder. The filter combo boxes are filled once in majComboBox, each with a first
 * "Toutes"/"Tous" entry that means no restriction. initialize sets the date, the table, the combos
 * and the layout in that order, and the filter reads the combos, so they must be filled before any
 * filtering.
 */
package fr.evlanex.gestion.locataire;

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
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.mailingProprietaire.MailingDynamicController;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Uses sidebarC, listGp and publipostageC from FicheController, which it extends, for navigation,
 * layout and the mail-merge CSV writer.
 */
public class ListeLocataireController extends FicheController {

    @FXML
    private GridPane gpDetails;

    @FXML
    private DatePickerSmart dpBailAu;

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
    private ComboBox<String> cbxCredDeb;

    @FXML
    private ComboBox<String> cbxPresent;

    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;

    @FXML
    private TableView<Locataire> tvListeLocataire;

    @FXML
    private TableColumn<Locataire, Boolean> colSelect;

    @FXML
    private TableColumn<Locataire, String> colCode;

    @FXML
    private TableColumn<Locataire, String> colAdresse;

    @FXML
    private TableColumn<Locataire, String> colVille;

    @FXML
    private TableColumn<Locataire, Proprietaire> colProprietaire;

    @FXML
    private TableColumn<Locataire, String> colNom;

    @FXML
    private TableColumn<Locataire, BigDecimalCompta> colSolde;

    /**
     * Unfiltered tenant list, replaced on each refresh; both filtering methods start again from
     * it, so a keyword search drops the combo and date filters and a new filtering drops the
     * search. It starts empty, so filtering before the first refresh shows an empty table.
     */
    List<Locataire> listeLocataire = new ArrayList<>();
    /**
     * Starts true, so the first click on the header label turns it false and unticks every visible
     * row. It is only flipped by that click, never recomputed from the rows, so each click sets
     * all rows to the opposite of the previous click whatever was ticked by hand.
     */
    private boolean selectAll = true;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        init();
        initTvListeLocataire();
        majComboBox();
        dynamicController();

    }

    public void init() {

        // The filter keeps only tenants whose lease ends on or after this date, so by default
        // leases that ended before today are hidden.
        dpBailAu.setValue(LocalDate.now());

    }

    private void initTvListeLocataire() {

        colCode.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, String> param) -> new ReadOnlyObjectWrapper(param.getValue().getCode()));
        // A missing first name gives an empty string, so the cell still shows the last name
        // followed by a space.
        colNom.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, String> param) -> new ReadOnlyObjectWrapper(param.getValue().getNomQuittan() + " " + ((param.getValue().getPrenomQuittan() == null) ? "" : param.getValue().getPrenomQuittan())));
        colAdresse.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, String> param) -> new ReadOnlyObjectWrapper(param.getValue().getAdresse1Quittan() + " " + param.getValue().getAdresse2Quittan() + " " + param.getValue().getAdresse3Quittan()));
        // Shows the town then the postcode, the same "ville CP" layout used by the town combo and
        // the filter.
        colVille.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, String> param) -> new ReadOnlyObjectWrapper(param.getValue().getVilleQuittan() + " " + param.getValue().getCPQuittan()));
        colProprietaire.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, Proprietaire> param) -> new ReadOnlyObjectWrapper(param.getValue().getProprietaire()));
        colSolde.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, BigDecimalCompta> param) -> new ReadOnlyObjectWrapper(param.getValue().getSoldeCompte()));
        // This read-only value is not what the checkbox edits: the cell factory below binds each
        // checkbox to the tenant's own selectedProperty.
        colSelect.setCellValueFactory((TableColumn.CellDataFeatures<Locataire, Boolean> param) -> new ReadOnlyObjectWrapper<>(param.getValue().isSelected()));
        colSelect.setCellFactory(new Callback<TableColumn<Locataire, Boolean>, TableCell<Locataire, Boolean>>() {
            @Override
            public TableCell<Locataire, Boolean> call(TableColumn<Locataire, Boolean> p) {
                CheckBoxTableCell<Locataire, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // Looks up the tenant by row index in the table's current items, so a tick
                        // changes the Locataire object itself. Because filtering and search build
                        // new lists over the same objects, ticks survive any refiltering.
                        return tvListeLocataire.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        // btn sélectionner / déselectionner tout
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        ImageView imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        Label lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2, 2, 2, 2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                selectAll = !selectAll;
                // Only the rows currently shown are changed; tenants hidden by a filter keep their
                // tick state, and the exports only read the shown rows anyway.
                for (Locataire currentItem : tvListeLocataire.getItems()) {
                    currentItem.setSelected(selectAll);
                }

            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        // Each row gets its own context menu; the handlers read row.getItem() when clicked, so
        // they act on whichever tenant the row shows at that moment.
        tvListeLocataire.setRowFactory(tv -> {
            TableRow<Locataire> row = new TableRow<>();

            final ContextMenu contextMenu = new ContextMenu();
            MenuItem myLot = new MenuItem();
            myLot.textProperty().bind(Bindings.format("Afficher le lot"));
            myLot.setOnAction(event -> {
                Proprietaire myProprietaire = row.getItem().getProprietaire();

                // A tenant without an owner makes the menu item do nothing. Otherwise the lot
                // screen is opened first, then the lot is chosen by owner number and lot number
                // through the sidebar singleton's lot controller.
                if (myProprietaire != null) {
                    sidebarC.afficherFicheLot(null);
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(myProprietaire.getNum(), row.getItem().getLotNum());
                }

            });

            MenuItem myProprio = new MenuItem();
            myProprio.textProperty().bind(Bindings.format("Afficher le propriétaire"));
            myProprio.setOnAction(event -> {
                Proprietaire myProprietaire = row.getItem().getProprietaire();

                if (myProprietaire != null) {

                    // Opens the owner screen, then selects the owner by number through the sidebar
                    // singleton.
                    sidebarC.afficherFicheProprietaire(null);

                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(myProprietaire.getNum());

                }

            });

            // The menu is attached only while the row holds a tenant, so right-clicking an empty
            // row shows no menu. Binding the text again when a row is reused for another tenant
            // replaces the earlier binding.
            row.emptyProperty().addListener((obs, wasEmpty, isNowEmpty) -> {
                if (isNowEmpty) {
                    row.setContextMenu(null);
                } else {
                    row.setContextMenu(contextMenu);
                    // le texte de la ligne suit l'affichage du locataire
                    row.textProperty().bind(row.getItem().affichageProperty());

                }
            });
            contextMenu.getItems().addAll(myLot, myProprio);

            return row;
        });
    }

    @Override
    protected void dynamicController() {

        // Lays out the gpDetails grid through MailingDynamicController.resizeForm, passing the
        // inherited listGp.
        MailingDynamicController mailingProprietaireDC = new MailingDynamicController();
        mailingProprietaireDC.resizeForm(gpDetails, listGp);

        // The constrained policy shares the table's width among its columns, and the maximum
        // preferred width lets each combo stretch to fill its grid cell.
        tvListeLocataire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        cbxColocation.setPrefWidth(Double.MAX_VALUE);
        cbxCredDeb.setPrefWidth(Double.MAX_VALUE);
        cbxTypePaiement.setPrefWidth(Double.MAX_VALUE);
        cbxPresent.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    protected void majComboBox() {

        // The DAO returns Locataire objects holding only town data; each label is "ville CP" and a
        // label already present is skipped.
        for (Locataire locataire : DAOFactory.getLocataireDAO().getListeVille()) {
            String ville = locataire.getVille() + " " + locataire.getCP();

            if (!cbxVille.getItems().contains(ville)) {
                cbxVille.getItems().add(ville);
            }

            // Sorting inside the loop re-sorts after each addition; the end order is alphabetical
            // either way.
            cbxVille.getItems().sort(String::compareTo);
        }
        // Inserted after sorting so "Toutes" stays first and is the default selection.
        cbxVille.getItems().add(0, "Toutes");
        cbxVille.getSelectionModel().selectFirst();

        cbxColocation.getItems().add("Tous");
        cbxColocation.getItems().add("Oui");
        cbxColocation.getItems().add("Non");
        cbxColocation.getSelectionModel().selectFirst();

        cbxCredDeb.getItems().add("Tous");
        cbxCredDeb.getItems().add("Créditeur");
        cbxCredDeb.getItems().add("Débiteur");
        cbxCredDeb.getSelectionModel().selectFirst();

        cbxPresent.getItems().add("Tous");
        cbxPresent.getItems().add("Présent");
        cbxPresent.getItems().add("Sorti");
        cbxPresent.getSelectionModel().selectFirst();

        // Placeholder payment type with number 0 and label "Tous", put first. The filter compares
        // payment types by label, so choosing it matches every tenant.
        TypePaiement typePaiement = new TypePaiement();
        typePaiement.setNum(0);
        typePaiement.setLib("Tous");
        cbxTypePaiement.setItems(FXCollections.observableArrayList(DAOFactory.getTypePaiementDAO().getListeObj()));
        cbxTypePaiement.getItems().add(0, typePaiement);
        cbxTypePaiement.getSelectionModel().selectFirst();

    }

    /**
     * Rafraichissement de la liste des locataire (tvListeLocataire).
     *
     * @param event le bouton refresh
     */
    @FXML
    private void refresh(ActionEvent event) {

        // Replaces the master list, shows it unfiltered, then applies the current filters at once.
        // The three export buttons are enabled here, once data has been loaded.
        listeLocataire = DAOFactory.getLocataireDAO().getListeLocataire();

        tvListeLocataire.setItems(FXCollections.observableArrayList(listeLocataire));

        filtrageTvListeLocataire();

        btnExportPDF.setDisable(false);
        btnExportDOC.setDisable(false);
        btnExportCSV.setDisable(false);
    }

    /**
     * Filtrage de la liste des locataires (tvListeLocataire).
     *
     */
    @FXML
    private void filtrageTvListeLocataire() {
        // Wraps a fresh copy of the master list in a FilteredList and then a SortedList. The
        // predicate reads the date and combo values each time it is evaluated, so a changed
        // criterion takes effect when this method runs again.
        SortedList<Locataire> sortedListLot = new SortedList<>(FXCollections.observableArrayList(listeLocataire).filtered(new Predicate<Locataire>() {
            @Override
            public boolean test(Locataire locataire) {
                boolean bailOk = true;
                String coloc = "";
                String solde = "";
                String presentSorti = "";

                // A missing picker date or a tenant without a lease end excludes the tenant. A
                // lease ending on the picker date itself is kept, since compareTo returns 0.
                if (dpBailAu.getValue() != null && locataire.getBaiFin() != null) {
                    boolean finBail = locataire.getBaiFin().compareTo(dpBailAu.getValue()) >= 0;
                    bailOk = finBail;
                } else {
                    bailOk = false;
                }

                // Any positive colocation count counts as a colocation, so 1 and 3 both give
                // "Oui".
                if (locataire.getNbColoc() > 0) {
                    coloc = "Oui";
                } else {
                    coloc = "Non";
                }

                // A balance of -12.50 gives "Débiteur" and 40.00 gives "Créditeur"; a zero balance
                // leaves the empty string, which matches only the "Tous" choice.
                if (locataire.getSoldeCompte().compareTo(new BigDecimalCompta(0.0)) == -1) {
                    solde = "Débiteur";
                } else if (locataire.getSoldeCompte().compareTo(new BigDecimalCompta(0.0)) == 1) {
                    solde = "Créditeur";
                } 
                //rien dans le else, on laisse tous les lots même ceux à zéro
                
                if (locataire.getPresenceLot() == 1) {
                    presentSorti = "Présent";
                } else if (locataire.getPresenceLot() == 0) {
                    presentSorti = "Sorti";
                } 
                
                // Every criterion must pass; each one passes either on a match or when its combo
                // is on the all value. The town test builds "ville CP" from the tenant's quittance
                // fields to match the combo labels, and payment types are compared by label, not
                // by number.
                return bailOk
                        && ((locataire.getVilleQuittan() + " " + locataire.getCPQuittan()).equals(cbxVille.getValue()) || cbxVille.getValue().equals("Toutes"))
                        && (locataire.getTypePaiement().getLib().equals(cbxTypePaiement.getValue().getLib()) || cbxTypePaiement.getValue().getLib().equals("Tous"))
                        && (coloc.equals(cbxColocation.getValue()) || cbxColocation.getValue().equals("Tous"))
                        && (solde.equals(cbxCredDeb.getValue()) || cbxCredDeb.getValue().equals("Tous"))
                        && (presentSorti.equals(cbxPresent.getValue()) || cbxPresent.getValue().equals("Tous"));

            }

        }));
        // Binding to the table's comparator keeps column-header sorting working on the filtered
        // view.
        sortedListLot.comparatorProperty().bind(tvListeLocataire.comparatorProperty());
        tvListeLocataire.setItems(sortedListLot);

    }

    @FXML
    private void recherche() {
        // Starts from the master list, not the filtered table, so the date and combo filters do
        // not apply to search results.
        SortedList<Locataire> sortedListLocataire = new SortedList<>(FXCollections.observableArrayList(listeLocataire).filtered(new Predicate<Locataire>() {
            @Override
            public boolean test(Locataire locataire) {

                String recherche = tfRechercheSimple.getText();

                // Fields are joined with no separator, owner and balance through their string
                // form, so a keyword can match across two fields: a code ending "A1" followed by a
                // name "BC" contains "1b".
                String data = locataire.getCode() + locataire.getNomQuittan() + locataire.getPrenomQuittan()
                        + locataire.getCPQuittan() + locataire.getVilleQuittan() + locataire.getAdresse1Quittan()
                        + locataire.getAdresse2Quittan() + locataire.getAdresse3Quittan() + locataire.getProprietaire()
                        + locataire.getSoldeCompte();
                boolean valid = true;

                if (!recherche.isEmpty()) {

                    // Keywords are split on single spaces and all must occur, case-insensitively:
                    // "dupont lyon" keeps only tenants containing both. Two spaces in a row give
                    // an empty keyword, which every tenant contains.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first keyword that failed; the last keyword's result is
                        // returned by the final return.
                        if (!valid) {
                            return valid;
                        }
                        valid = data.trim().toLowerCase().contains(motCle.trim().toLowerCase());
                    }
                }

                return valid;
            }
        }));
        sortedListLocataire.comparatorProperty().bind(tvListeLocataire.comparatorProperty());
        tvListeLocataire.setItems(sortedListLocataire);
        // Forces the visible cells to redraw with the new items.
        tvListeLocataire.refresh();
    }

    /**
     * Error shown by each export when no shown row is ticked.
     */
    private void alerte() {

        // alerte 
        MyAlert alerte = new MyAlert(Alert.AlertType.ERROR, "Veuillez sélectionner au moins un locataire", ButtonType.CLOSE);
        alerte.showAndWait();
    }

    /**
     * Export PDF générant une liste des locataire.
     *
     * @param event le bouton exportPDF
     */
    @FXML
    private void exportPdf(ActionEvent event) {

        // Local list, hiding the field of the same name; it only serves to check that at least one
        // shown tenant is ticked.
        List<Locataire> listeLocataire = new ArrayList<>();

        for (Locataire locataire : tvListeLocataire.getItems()) {
            if (locataire.isSelected()) {
                listeLocataire.add(locataire);
            }
        }

        if (listeLocataire.size() > 0) {

            // Tache.pleaseWaitPDF runs the task; updateMessage first shows the preparation text,
            // then the message returned by makePDF.
            Task taskPDF = new Task() {

                @Override
                protected Object call() throws Exception {

                    updateMessage("Préparation du PDF...");

                    List<Locataire> listToPrint = new ArrayList<>();

                    HashMap<String, Object> parametres = new HashMap<>();

                    // Report parameters: the current company, agency and application version.
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    // The ticked rows are collected again inside the task from the table's current
                    // items.
                    for (Locataire locataire : tvListeLocataire.getItems()) {
                        if (locataire.isSelected()) {
                            listToPrint.add(locataire);
                        }
                    }

                    for (Locataire locataire : listToPrint) {
                        
                        // The coloc count becomes the number of the tenant's linked persons, as
                        // NBCOLOC counts them when the list is loaded: none gives 0. A tenant number
                        // of 0 leaves the count unchanged. This writes to the shared Locataire
                        // objects, so the "Colocation" filter sees the new count afterwards.
                        if (DAOFactory.getHabiterDAO().findByLot(DAOFactory.getLotDAO().find(locataire.getLotNum())) != null) {
                            Habiter hab = DAOFactory.getHabiterDAO().findByLot(DAOFactory.getLotDAO().find(locataire.getLotNum()));
                            if (hab.getLeLocataire().getNum() != 0) {
                                locataire.setNbColoc(DAOFactory.getPersonneDAO().getListeBy(locataire.getNum()).size());
                            }
                        }
                        

                    }

                    // The report file goes under the directory named after the Proprietaires entry
                    // of DirDocGeneraux.
                    String dir = DirDocGeneraux.Proprietaires.name();
                    String msg = ExportPDF.makePDF("ListeLocataires", "ListeLocataires", dir, listToPrint, parametres);

                    updateMessage(msg);

                    return true;
                }
            };
            
            Tache.pleaseWaitPDF(taskPDF);

        } else {
            alerte();
        }

    }

    /**
     * Export Doc générant un csv.
     *
     * @param event le bouton exportDoc
     */
    @FXML
    private void exportDoc(ActionEvent event) {

        // Local list used only for the empty check.
        List<Locataire> listeLocataire = new ArrayList<>();

        for (Locataire locataire : tvListeLocataire.getItems()) {
            if (locataire.isSelected()) {
                listeLocataire.add(locataire);
            }
        }

        if (listeLocataire.size() > 0) {        
            // Without a selected tenant, the alert is shown instead of a mail merge with no row.
            super.publipostage(this, "Publipostage_Locataires", "");
        } else {
            alerte();
        }

    }
    
    /**
     * Méthode pour créer le csv permettant le publipostage.
     * 
     * @param pathDoc le chemin complet vers le document pour lequel nous faisons la fusion
     */
    @Override
    public void makeMailMerging(String pathDoc) {
        
        // Drops the last three characters and appends "csv", so a path ending in ".doc" or ".odt"
        // gives the same path ending in ".csv".
        String pathCSV = pathDoc.substring(0, (pathDoc.length()-3))+"csv";
       
        // The header order here must match the value order added for each row below: company, LOC_
        // tenant, lot, habiter, lease, matrix, descriptions, PRO_ owner, then matrix lines.
        List<Object> listChampPublipostage = new ArrayList<>();
        
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Locataire.getListChampPublipostage("LOC_"));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Bail.getListChampPublipostage(""));
        listChampPublipostage.addAll(Matrice.getListChampPublipostage(""));
        
        List<Locataire> listeLocataire = new ArrayList<>();

        for (Locataire locataire : tvListeLocataire.getItems()) {
            if (locataire.isSelected()) {
                listeLocataire.add(locataire);
            }
        }
        
        //Ajout des entêtes de description : celles de tous les lots choisis, chacune une fois
        List<LigneDescription> ld = new ArrayList<>();
        for (Locataire locataire : listeLocataire) {
            for (LigneDescription ligneDescription : DAOFactory.getLigneDescriptionDAO().getListeObjBy(locataire.getLotNum())) {
                // Descriptions are told apart by number; the first line found for a description
                // supplies its header label, its library name plus "_", in order of first
                // appearance.
                if (ld.stream().noneMatch(l -> l.getLaDescription().getNum() == ligneDescription.getLaDescription().getNum())) {
                    ld.add(ligneDescription);
                }
            }
        }
        
        for (LigneDescription ligneDescription : ld) {
            listChampPublipostage.addAll(LigneDescription.getListChampPublipostage(ligneDescription.getLaDescription().getLib()+"_"));
        }
        
        //Ajout entête propriétaire
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        
        //Ajout des entêtes Matrices lignes matrice
        for (int i = 0; i < 6; i++) {
            listChampPublipostage.addAll(LigneMatrice.getListChampPublipostage(""));
        }
        
        // The writer is opened with the header here, fed one row per tenant, and closed after the
        // last row.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        
        for (Locataire locataire : listeLocataire) {
            List<Object> listCSV = new ArrayList<>();
        
            // The habiter link is found by tenant number; the lot and lease come from it, and the
            // matrix is looked up by that lot.
            Habiter habiter = DAOFactory.getHabiterDAO().find(locataire.getNum());
            Lot lot = habiter.getLeLot();
            Matrice matrice = DAOFactory.getMatriceDAO().find(lot);
            Bail bail = habiter.getLeBail();
            
            // This lot's own description lines, matched below against the shared description
            // header.
            List<LigneDescription> lignesDescription = DAOFactory.getLigneDescriptionDAO()
                    .getListeObjBy(locataire.getLotNum());
            
            listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
            listCSV.addAll(locataire.getListPublipostage());
            listCSV.addAll(lot.getListPublipostage());
            listCSV.addAll(habiter.getListPublipostage());
            listCSV.addAll(bail.getListPublipostage());
            listCSV.addAll(matrice.getListPublipostage());
   
            //boucle pour les descriptions, dans l'ordre de l'entête : une description que ce lot n'a pas
            //garde ses colonnes, sans valeur
            for (LigneDescription entete : ld) {
                // The placeholder LigneDescription for the missing description and this lot
                // supplies the same number of columns as a real one.
                listCSV.addAll(lignesDescription.stream().filter(l -> l.getLaDescription().getNum() == entete.getLaDescription().getNum())
                        .findFirst().orElse(new LigneDescription(entete.getLaDescription(), lot)).getListPublipostage());
            }
            
            // Without an owner, his columns stay in the row, empty, so that the next values keep
            // their header.
            if (locataire.getProprietaire() != null) {
                listCSV.addAll(locataire.getProprietaire().getListPublipostage());
            } else {
                listCSV.addAll(Collections.nCopies(Proprietaire.getListChampPublipostage("PRO_").size(), ""));
            }
            
            // One block of values per matrix line, in the matrix's own order.
            for (LigneMatrice ligneMatrice : matrice.getLesLignesMatrice()) {
                listCSV.addAll(ligneMatrice.getListPublipostage());
            }
            publipostageC.writeCsvFile(listCSV);
        }
        publipostageC.closeCsvWriter();
    }
    
    

    /**
     * These FicheController hooks have empty bodies on this list screen.
     */
    @Override
    public void updateOrCreate() {
    }

    @Override
    public void eventForm() {
    }

    @Override
    public void validator() {
    }

    @Override
    public void factoryDAO() {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    public void addGridPanesToClear() {
    }

    /**
     * Export CSV de la liste des locataire.
     *
     * @param event le bouton exportCSV
     */
    @FXML
    private void exportCsv(ActionEvent event) {

        // Local list of the ticked rows shown; it is both the emptiness check and the data
        // written.
        List<Locataire> listeLocataire = new ArrayList<>();

        for (Locataire locataire : tvListeLocataire.getItems()) {
            if (locataire.isSelected()) {
                listeLocataire.add(locataire);
            }
        }

        if (listeLocataire.size() > 0) {

            // Six headed fields, each followed by a semicolon.
            String entete = "CODE;NOM;ADRESSE;VILLE;PROPRIETAIRE;SOLDE;";

            try {

                // The name carries the day, "Export listeLocataires_dd_MM_yyyy", so a second
                // export the same day to the same folder writes over the first, as FileWriter
                // truncates.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
                LocalDate date = LocalDate.now();
                String dateString = date.format(formatter);

                FileWriter fw = null;
                String name = "Export listeLocataires_"+ dateString;
                DirectoryChooser chooser = new DirectoryChooser();
                chooser.setTitle("Choix du dossier de destination");
                // Cancelling the folder chooser returns null, and then nothing is written and no
                // message is shown.
                File f = chooser.showDialog(new Stage());

                if (f != null) {

                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    f = new File(f.getAbsolutePath() + File.separator + name + ".csv");

                    if (!f.exists()) {
                        f.createNewFile();
                    }

                    // FileWriter uses the platform's default character set.
                    fw = new FileWriter(f);

                    fw.append(entete + "\n");

                    for (int i = 0; i < listeLocataire.size(); i++) {
                        String ligne = "";

                        Locataire locataire = listeLocataire.get(i);

                        // A missing first name or owner becomes an empty field instead of text;
                        // each field ends with a semicolon in header order.
                        ligne = locataire.getCode() + ";"
                                + locataire.getNomQuittan() + " " + ((locataire.getPrenomQuittan() == null) ? "" : locataire.getPrenomQuittan()) + ";"
                                + locataire.getAdresse1Quittan() + " " + locataire.getAdresse2Quittan() + " " + locataire.getAdresse3Quittan() + ";"
                                + locataire.getVilleQuittan() + " " + locataire.getCPQuittan() + ";"
                                + ((locataire.getProprietaire() == null) ? "" : locataire.getProprietaire()) + ";"
                                + locataire.getSoldeCompte() + ";";

                        // Line breaks and tabs inside fields become spaces so each tenant stays on
                        // a single line.
                        ligne = ligne.replaceAll("\n", " ");
                        ligne = ligne.replaceAll("\r", " ");
                        ligne = ligne.replaceAll("\t", " ");

                        // remplacement par une valeur ASCII inférieure à 127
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

                        // Rows therefore end with two semicolons, the header with one.
                        ligne = ligne + ";";

                        fw.append(ligne + "\n");

                    }

                    if (fw != null) {
                        fw.close();
                    }

                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le fichier a été généré !", ButtonType.OK);
                    alert.showAndWait();
                }

            } catch (Exception e) {
                // Any failure while choosing, creating or writing the file is shown through
                // ExceptionManager.
                ExceptionManager.showException(e);
            }
        } else {
            alerte();
        }
    }
}
