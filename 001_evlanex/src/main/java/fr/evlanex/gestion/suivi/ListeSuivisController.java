/*
 * Shows a filterable table of Suivi records and opens the chosen one in the sidebar's suivi form.
 * initialize fills the two combo boxes with a leading "Tous" entry, sets the cell factories and
 * the row double-click handler, then loads rows through the DAO using the combo and checkbox
 * values. fillTvSuivi keeps the loaded rows in listeSuivis, and rechercher narrows that list by
 * the keywords in tfRecherche without querying again. setCriteres lets other code set the filters
 * and reload.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Rang;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

public class ListeSuivisController extends FicheController {
    @FXML private Tab tabListe;
    public TabPane tabPaneDetails;
    public GridPane gpDetails;
    public ComboBox<TypeSuivi> cbxType;
    public ComboBox<Utilisateur> cbxUtilisateur;
    public CheckBox chkEnCours;
    public TextField tfRecherche ;
    public TableView<Suivi> tvSuivis;
    public TableColumn<Suivi, String> colType;
    public TableColumn<Suivi, String> colNum;
    public TableColumn<Suivi, String> colLibelle;
    public TableColumn<Suivi, String> colProprietaire;
    public TableColumn<Suivi, String> colFournisseur;
    public TableColumn<Suivi, String> colDateCreation;
    public TableColumn<Suivi, String> colDateDerniereEtape;
    public TableColumn<Suivi, String> colDerniereEtape;
    public TableColumn<Suivi, String> colLocataire;
    public TableColumn<Suivi, String> colUtilisateur;
    public CheckBox chkRetard;

    /**
     * Last result of the DAO query. rechercher filters this list, not the table items, so deleting
     * letters widens the match again without a new query.
     */
    private List<Suivi> listeSuivis;




    /**
     * Order matters: majComboBox must select the "Tous" entries before fillTvSuivi reads cbxType
     * and cbxUtilisateur, and the cell factories are set before any rows arrive.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        dynamicController();
        majComboBox();
        initializeTvSuivi();
        eventForm();
        fillTvSuivi();
    }

    @Override
    protected void dynamicController() {
        cbxType.setPrefWidth(Double.MAX_VALUE);
        cbxUtilisateur.setPrefWidth(Double.MAX_VALUE);
        tabListe.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
    }

    /**
     * Index 0 of each combo is a built-in "Tous" entry with num 0, followed by the DAO list, and
     * selectFirst makes it the starting filter. The user entry gets a Rang "Aucun" with num 0 and
     * an empty prenom and identifiant, so code that reads those fields gets values, not null.
     */
    @Override
    protected void majComboBox() {
        TypeSuivi type = new TypeSuivi();
        type.setLibelle("Tous");
        type.setNum(0);
        cbxType.getItems().add(type);
        cbxType.getItems().addAll(DAOFactory.getTypeSuiviDAO().getListeObj());
        Utilisateur utilisateur = new Utilisateur();
        utilisateur.setNom("Tous");utilisateur.setPrenom("");utilisateur.setIdentifiant("");
        Rang rang = new Rang();rang.setLib("Aucun");rang.setNum(0);
        utilisateur.setRang(rang);utilisateur.setNum(0);
        cbxUtilisateur.getItems().add(utilisateur);
        cbxUtilisateur.getItems().addAll(DAOFactory.getUtilisateurDAO().getListeObj());
        cbxType.getSelectionModel().selectFirst();
        cbxUtilisateur.getSelectionModel().selectFirst();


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
    protected void addGridPanesToClear() {

    }

    @Override
    protected void updateOrCreate() {

    }

    public void initializeTvSuivi() {
        tvSuivis.setEditable(false);
        // Each factory call builds a fresh ReadOnlyStringWrapper from the row's Suivi. The cell is
        // not bound to the object, so later changes to a Suivi show only once the table redraws or
        // refresh() runs.
        colType.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(cellule.getValue().getTypeSuivi().getLibelle());
        });
        // The number becomes text, so sorting this column compares strings: "10" comes before "9".
        colNum.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(Integer.toString(cellule.getValue().getNum()));
        });
        colLibelle.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(cellule.getValue().getLibelle());
        });
        // Shows the lot owner as code-nom prenom. For example, code C7, nom N and prenom P give
        // "C7-N P". The lot and its owner are read without null checks, so every Suivi needs both.
        colProprietaire.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(cellule.getValue().getLot().getLeProprietaire().getCode()+"-"+cellule.getValue().getLot().getLeProprietaire().getNom()+" "+ cellule.getValue().getLot().getLeProprietaire().getPrenom());
        });
        colFournisseur.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(cellule.getValue().getFournisseur().getCode()+"-"+cellule.getValue().getFournisseur().getNom());
        });
        // A Suivi without a locataire shows an empty cell. Otherwise the cell uses the same
        // code-nom prenom layout as the owner column.
        colLocataire.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper((cellule.getValue().getLocataire()==null)?"":
                    cellule.getValue().getLocataire().getCode()+"-"+cellule.getValue().getLocataire().getNom()+" "+ cellule.getValue().getLocataire().getPrenom());
        });
        colUtilisateur.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(cellule.getValue().getUtilisateur().getNom()+" "+ cellule.getValue().getUtilisateur().getPrenom());
        });
        colDateCreation.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellule.getValue().getDateCreation()));
        });
        colDateDerniereEtape.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            // Both last-step columns show a blank cell when derniereEtape is null. This column
            // shows the step's dateFin.
            return new ReadOnlyStringWrapper((cellule.getValue().getDerniereEtape()==null)?"":UtilForm.convertDateToStringStandardFormat(cellule.getValue().getDerniereEtape().getDateFin()));
        });
        colDerniereEtape.setCellValueFactory( (CellDataFeatures<Suivi, String> cellule) -> {
            return new ReadOnlyStringWrapper((cellule.getValue().getDerniereEtape()==null)?"":cellule.getValue().getDerniereEtape().getEtapeTypeSuivi().getLibelle());
        });
        tvSuivis.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvSuivis.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }


    @Override
    protected void eventForm() {
        // Every row comes from this factory, so each row carries the click handler. Empty rows are
        // ignored, so getItem never yields null here.
        tvSuivis.setRowFactory(tv -> {
            TableRow<Suivi> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Suivi suivi = row.getItem();
                    // The form is displayed first, then given the Suivi, and only then is
                    // details(null) invoked with the row's data in place.
                    SidebarController.getMyInstance().afficherFicheSuivi(null);
                    SidebarController.getMyInstance().suiviC.setSuivi(suivi);
                    SidebarController.getMyInstance().suiviC.details(null);
                }
            });
            return row ;
        });

    }

    /**
     * Reloads from the DAO with the current filters. The first argument is the negation of
     * chkEnCours, so a ticked box passes false. The combo values may be the "Tous" entries with
     * num 0. Text already in tfRecherche is not reapplied, so the table shows the full result
     * until the next key event.
     */
    public void fillTvSuivi() {
        tvSuivis.getItems().clear();
        tvSuivis.getItems().removeAll();
        listeSuivis = DAOFactory.getSuiviDAO().getListeObj(!chkEnCours.isSelected() , cbxUtilisateur.getValue() , cbxType.getValue(), chkRetard.isSelected());
        tvSuivis.setItems(FXCollections.observableArrayList(listeSuivis));
        tvSuivis.refresh();
    }

    /**
     * Opens the sidebar's suivi form, then starts a new entry on its controller.
     */
    public void ajouter(ActionEvent actionEvent) {
        SidebarController.getMyInstance().afficherFicheSuivi(null);
        SidebarController.getMyInstance().suiviC.ajouter(null);
    }

    public void refresh() {
        fillTvSuivi();
    }

    /**
     * A null typeSuivi or utilisateur keeps the current combo selection. enCours and retard are
     * unboxed for setSelected, so both must be non-null.
     */
    public void setCriteres(TypeSuivi typeSuivi , Utilisateur utilisateur, Boolean enCours, Boolean retard) {
        if (typeSuivi != null) cbxType.getSelectionModel().select(typeSuivi);
        if (utilisateur != null) cbxUtilisateur.getSelectionModel().select(utilisateur);
        chkEnCours.setSelected(enCours);
        chkRetard.setSelected(retard);
        fillTvSuivi();
    }

    @FXML
    public void rechercher(KeyEvent keyEvent) {
        // Nothing to filter before the first load, or when the query returned no rows.
        if (listeSuivis==null || listeSuivis.isEmpty()) return;
        // Chaque mot-clé doit correspondre à au moins un des champs du suivi
        SortedList<Suivi> sortedList = new SortedList<Suivi>(FXCollections.observableArrayList(listeSuivis).filtered(new Predicate<Suivi>() {
            @Override
            public boolean test(Suivi suivi) {
                String recherche = tfRecherche.getText();
                boolean valid = true;
                // Empty text keeps every row. Otherwise the text is split on single spaces and
                // each keyword is compared case-insensitively as a substring. The check at the top
                // of the loop stops at the first keyword that matched nothing. For "abc fuite": if
                // "abc" is in the locataire nom, valid is true and "fuite" is tested next, and the
                // row is rejected if no field contains it. Two spaces in a row give an empty
                // keyword, which every contains call matches.
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        if (!valid) return valid;
                        valid = false;
                        if (suivi.getLocataire() != null) {
                            valid = suivi.getLocataire().getNom().toLowerCase().contains(motCle.toLowerCase());
                            valid |= suivi.getLocataire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                            // Only the locataire code is checked for null; nom and prenom are read
                            // directly.
                            if (suivi.getLocataire().getCode()!=null) valid |= suivi.getLocataire().getCode().toLowerCase().contains(motCle.toLowerCase());
                        }

                        // Owner, lot code, fournisseur, utilisateur, libelle and type label are
                        // tested for every Suivi, with or without a locataire.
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
        // The filtered rows take the table's current sort order through the bound comparator and
        // are copied into a new list for display, so each key event starts again from listeSuivis.
        sortedList.comparatorProperty().bind(tvSuivis.comparatorProperty());
        tvSuivis.setItems(FXCollections.observableArrayList(sortedList));
        tvSuivis.refresh();
    }
}
