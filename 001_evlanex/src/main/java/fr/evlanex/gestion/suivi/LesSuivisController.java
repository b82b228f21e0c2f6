/*
 * Shows the follow-up records (Suivi) tied to one tenant, owner, lot or supplier in a JavaFX table
 * and lets the user search them or open one. init sets up the columns and the double-click
 * handler. One of the fillTvSuivi overloads then loads records through the DAO factory, puts them
 * in the table and keeps them in listeSuivis, which rechercher filters against the words typed in
 * tfRecherche. Double-clicking a row or calling ajouter switches the sidebar to the single
 * follow-up form (suiviC) and hands it the chosen record or a new entry. The other inherited hooks
 * have empty bodies here.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Rang;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class LesSuivisController extends FicheController {

    @FXML
    public GridPane gpDetails;
    @FXML
    public TextField tfRecherche;
    @FXML
    public TableView<Suivi> tvSuivis;
    @FXML
    public TableColumn<Suivi, String> colType;
    @FXML
    public TableColumn<Suivi, String> colNum;
    @FXML
    public TableColumn<Suivi, String> colLibelle;
    @FXML
    public TableColumn<Suivi, String> colProprietaire;
    @FXML
    public TableColumn<Suivi, String> colFournisseur;
    @FXML
    public TableColumn<Suivi, String> colDateCreation;
    @FXML
    public TableColumn<Suivi, String> colDateDerniereEtape;
    @FXML
    public TableColumn<Suivi, String> colDerniereEtape;
    @FXML
    public TableColumn<Suivi, String> colLocataire;
    @FXML
    public TableColumn<Suivi, String> colUtilisateur;

    /**
     * When non-null, ajouter copies this controller's myLocataire into the tenant combo box of the
     * new follow-up form.
     */
    public LocataireController locataireController;

    public ProprietaireController proprietaireController;

    public LotController lotController;

    /**
     * When non-null, ajouter copies this controller's myFournisseur into the supplier combo box of
     * the new follow-up form.
     */
    public FournisseurController fournisseurController;

    /**
     * The last list loaded by a fillTvSuivi overload. rechercher always filters from this full
     * list, not from the table's current items, so a new search is never narrowed by an earlier
     * one. It is null until a fill overload runs, and then rechercher does nothing.
     */
    private List<Suivi> listeSuivis;

    /**
     * Call this once, before any fillTvSuivi call, so that loaded rows get their cell values and
     * the double-click handler.
     */
    public void init() {
        dynamicController();
        majComboBox();
        initializeTvSuivi();
        eventForm();
    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void majComboBox() {
        TypeSuivi type = new TypeSuivi();
        type.setLibelle("Tous");
        type.setNum(0);
        Utilisateur utilisateur = new Utilisateur();
        utilisateur.setNom("Tous");
        utilisateur.setPrenom("");
        utilisateur.setIdentifiant("");
        Rang rang = new Rang();
        rang.setLib("Aucun");
        rang.setNum(0);
        utilisateur.setRang(rang);
        utilisateur.setNum(0);

    }

    /**
     * Each column computes its text from the row's Suivi each time a cell is rendered. Only the
     * tenant and last-step columns guard against null and show an empty cell. The other columns
     * dereference the type, lot, owner, supplier and user directly.
     */
    public void initializeTvSuivi() {
        tvSuivis.setEditable(false);

        //Tableau des suivis
        colType.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getTypeSuivi().getLibelle()));
        colNum.setCellValueFactory(param -> new ReadOnlyStringWrapper(Integer.toString(param.getValue().getNum())));
        colLibelle.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLibelle()));
        // For owner code C, name N and first name P the cell reads "C-N P". The supplier column
        // uses the same "code-name" form without a first name.
        colProprietaire.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLot().getLeProprietaire().getCode() + "-" + param.getValue().getLot().getLeProprietaire().getNom() + " " + param.getValue().getLot().getLeProprietaire().getPrenom()));
        colFournisseur.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getFournisseur().getCode() + "-" + param.getValue().getFournisseur().getNom()));
        colLocataire.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLocataire() == null ? "" : param.getValue().getLocataire().getCode() + "-" + param.getValue().getLocataire().getNom() + " " + param.getValue().getLocataire().getPrenom()));
        colUtilisateur.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getUtilisateur().getNom() + " " + param.getValue().getUtilisateur().getPrenom()));
        colDateCreation.setCellValueFactory(param -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat( param.getValue().getDateCreation())));
        // Shows the end date (dateFin) of the last step, not its start date. It is empty when the
        // record has no step yet.
        colDateDerniereEtape.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getDerniereEtape() == null ? "" : UtilForm.convertDateToStringStandardFormat(param.getValue().getDerniereEtape().getDateFin())));
        colDerniereEtape.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getDerniereEtape() == null ? "" : param.getValue().getDerniereEtape().getEtapeTypeSuivi().getLibelle()));

        // Remove multi selection
        tvSuivis.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // Columns share the table's width, so no horizontal scrollbar appears and all the columns
        // stay visible.
        tvSuivis.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void eventForm() {
        //Double clic sur une ligne du tableau
        tvSuivis.setRowFactory(tvEcritures -> {
            // Every row gets its own click handler. The isEmpty check keeps a double-click on the
            // blank filler rows under the data from opening the form.
            TableRow<Suivi> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Suivi suivi = row.getItem();
                    // The sidebar form is displayed first. The clicked record is then given to
                    // suiviC before details and cbxLoc run, so those two calls work on this
                    // record.
                    SidebarController.getMyInstance().afficherFicheSuivi(null);
                    SidebarController.getMyInstance().suiviC.setSuivi(suivi);
                    SidebarController.getMyInstance().suiviC.details(null);
                    SidebarController.getMyInstance().suiviC.cbxLoc();
                }
            });
            return row ;
        });

    }

    /**
     * The four overloads differ only in the DAO query they run. Each one replaces listeSuivis and
     * puts a new observable copy in the table, so changes to the table's items leave listeSuivis
     * as it was.
     */
    public void fillTvSuivi(Locataire locataire) {
        tvSuivis.getItems().clear();
        tvSuivis.getItems().removeAll();
        listeSuivis = DAOFactory.getSuiviDAO().getListeObjByLoc(locataire);
        tvSuivis.setItems(FXCollections.observableArrayList(listeSuivis));
        tvSuivis.refresh();
    }

    public void fillTvSuivi(Proprietaire proprietaire) {
        tvSuivis.getItems().clear();
        tvSuivis.getItems().removeAll();
        // Same steps as the tenant overload, with the records fetched by owner.
        listeSuivis = DAOFactory.getSuiviDAO().getListeObjByPro(proprietaire);
        tvSuivis.setItems(FXCollections.observableArrayList(listeSuivis));
        tvSuivis.refresh();
    }

    public void fillTvSuivi(Lot lot) {
        tvSuivis.getItems().clear();
        tvSuivis.getItems().removeAll();
        // Same steps as the tenant overload, with the records fetched by lot.
        listeSuivis = DAOFactory.getSuiviDAO().getListeObjByLot(lot);
        tvSuivis.setItems(FXCollections.observableArrayList(listeSuivis));
        tvSuivis.refresh();
    }

    public void fillTvSuivi(Fournisseur fournisseur) {
        tvSuivis.getItems().clear();
        tvSuivis.getItems().removeAll();
        // Same steps as the tenant overload, with the records fetched by supplier.
        listeSuivis = DAOFactory.getSuiviDAO().getListeObjByFou(fournisseur);
        tvSuivis.setItems(FXCollections.observableArrayList(listeSuivis));
        tvSuivis.refresh();
    }

    /**
     * Cette méthode permet de lancer la méthode ajouter() de la classe suiviController
     *
     * @param actionEvent situation concernée
     */
    public void ajouter(ActionEvent actionEvent) {
        SidebarController.getMyInstance().afficherFicheSuivi(null);
        SidebarController.getMyInstance().suiviC.ajouter(null);
        // The two presets are independent. If both parent controllers are set, both combo boxes
        // are filled.
        if (locataireController != null) {
            SidebarController.getMyInstance().suiviC.cbxLocataire.setValue(locataireController.myLocataire);
        }
        if (fournisseurController != null) {
            SidebarController.getMyInstance().suiviC.cbxFournisseur.setValue(fournisseurController.myFournisseur);
        }
    }

    public void refresh() {}

    /**
     * Permet de rechercher des occurrences dans le tableau contenant les suivis
     *
     * @param keyEvent key typée
     */
    @FXML
    public void rechercher(KeyEvent keyEvent) {
        // With no list loaded, or an empty one, the table keeps its current items unchanged.
        if (listeSuivis != null && !listeSuivis.isEmpty()) {
            SortedList<Suivi> sortedList =
                    new SortedList<>(FXCollections.observableArrayList(listeSuivis).filtered(new Predicate<Suivi>() {
                        @Override
                        public boolean test(Suivi suivi) {
                            // The text is read again for each record. An empty field keeps every
                            // record, because valid starts as true.
                            String recherche = tfRecherche.getText();
                            boolean valid = true;
                            if (!recherche.isEmpty()) {
                                // The words are split on single spaces and combined with AND. The
                                // check at the top of the loop returns false as soon as an earlier
                                // word matched no field, and the last word's result is what gets
                                // returned. For "dup plomb", a record stays only if "dup" occurs
                                // in one of its fields and "plomb" occurs in one of its fields,
                                // case-insensitively. Two spaces in a row produce an empty word,
                                // and an empty word matches any field.
                                String[] motsCles = recherche.split(" ");
                                for (String motCle : motsCles) {
                                    if (!valid) {
                                        return valid;
                                    }
                                    // The tenant's name, first name and code are tested only when
                                    // a tenant exists. The code also needs its own null check.
                                    valid = suivi.getLocataire() != null && suivi.getLocataire().getNom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getLocataire() != null && suivi.getLocataire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    if (suivi.getLocataire() != null && suivi.getLocataire().getCode() != null) {
                                        valid |= suivi.getLocataire().getCode().toLowerCase().contains(motCle.toLowerCase());
                                    }
                                    // Owner, lot, supplier, user, label and type fields are tested
                                    // without null checks. Within one word the fields are combined
                                    // with OR.
                                    valid |= suivi.getLot().getLeProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getLot().getLeProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getLot().getCode().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getFournisseur().getNom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getFournisseur().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getUtilisateur().getNom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getUtilisateur().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getLibelle().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= suivi.getTypeSuivi().getLibelle().toLowerCase().contains(motCle.toLowerCase());
                                }
                            }
                            return valid;
                        }
                    }));
            // The filtered view follows the table's current column sort. It is then copied into a
            // plain list, so the table gets the matches in the order that sort gives at this
            // moment.
            sortedList.comparatorProperty().bind(tvSuivis.comparatorProperty());
            tvSuivis.setItems(FXCollections.observableArrayList(sortedList));
            tvSuivis.refresh();
        }
    }

    @Override
    protected void addGridPanesToClear() {

    }
}
