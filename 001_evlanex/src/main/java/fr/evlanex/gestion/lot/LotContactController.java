/*
 * Drives a screen with two tables of people for the lot held by lotController: people linked to
 * the lot and people still available. init sets up columns and row behaviour and must run before
 * fillTvs, which loads both tables through LotContactDAO and keeps the loaded lists in fields.
 * Linking and unlinking write through the DAO and then call fillTvs again, so the selected person
 * moves from one table to the other. The two search handlers filter the lists last stored by
 * fillTvs, so fillTvs must have run first.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.personne.Personne;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class LotContactController {

    @FXML
    private TextField txtRecherche1;

    @FXML
    private TableView<Personne> tvContactsLies;

    @FXML
    private TableColumn<Personne, String> colAffichageLie;

    @FXML
    private TableColumn<Personne, String> colTypeLie;

    @FXML
    private Button btnLierContact;

    @FXML
    private TextField txtRecherche2;

    @FXML
    private TableView<Personne> tvContactsDispo;

    @FXML
    private TableColumn<Personne, String> colAffichageDispo;

    @FXML
    private TableColumn<Personne, String> colTypeDispo;

    /**
     * Must be set by the owner before fillTvs or the link buttons are used, since its myLot is the
     * lot that every query and write uses.
     */
    public LotController lotController;
    private Personne myPersonne;
    /**
     * Holds the snapshot from the last fillTvs. The search handlers filter this list rather than
     * the table's current items, so clearing the search brings back every row.
     */
    private List<Personne> listeContactLies;
    private List<Personne> listeContactDispo;


    public void init(){
        initTvContactLies();
        initTvContactDispo();
    }

    /**
     * Linked rows show name, first name and company id, separated by spaces; the type column shows
     * the category label.
     */
    private void initTvContactLies() {
        //*********** Colonne Affichage
        colAffichageLie.setCellValueFactory(param ->
                new ReadOnlyStringWrapper(param.getValue().getNom()+" "+param.getValue().getPrenom()+" "+param.getValue().getIdSociete()));

        //*********** Colonne Type
        colTypeLie.setCellValueFactory(param ->
                new ReadOnlyStringWrapper(param.getValue().getCategorie().getLibelle()));

        //*********** TableView
        tvContactsLies.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Columns are resized so that together they fill the table's width.
        tvContactsLies.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        //! Gestion du Double click
        tvContactsLies.setRowFactory( tableView -> {
            // Each row gets its own click handler; the isEmpty check ignores double clicks on
            // empty rows.
            TableRow<Personne> row = new TableRow<Personne>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Personne ligneSelectionnee = row.getItem();
                    // Opens the contact form first, then picks the person in its list by number,
                    // so the form shows the row that was double-clicked.
                    SidebarController.getMyInstance().afficherFicheContact(null);
                    SidebarController.getMyInstance().contactC.selectCbxListePersonne(ligneSelectionnee.getNum());
                }
            });
            return row;
        });
    }

    /**
     * Available rows show only name and first name, without the company id used in the linked
     * table.
     */
    private void initTvContactDispo() {
        //*********** Colonne Affichage
        colAffichageDispo.setCellValueFactory(param ->
                new ReadOnlyStringWrapper(param.getValue().getNom()+" "+param.getValue().getPrenom()));

        //*********** Colonne Type
        colTypeDispo.setCellValueFactory(param ->
                new ReadOnlyStringWrapper(param.getValue().getCategorie().getLibelle()));

        //*********** TableView
        tvContactsDispo.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvContactsDispo.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        //! Gestion du Double click
        tvContactsDispo.setRowFactory( tableView -> {
            TableRow<Personne> row = new TableRow<Personne>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Personne ligneSelectionnee = row.getItem();
                    SidebarController.getMyInstance().afficherFicheContact(null);
                    SidebarController.getMyInstance().contactC.selectCbxListePersonne(ligneSelectionnee.getNum());
                }
            });
            return row;
        });
    }

    /**
     * Reloads both tables from the database for lotController.myLot and selects the first row of
     * each, so the link and unlink buttons have a target without a click. Replacing the items
     * drops any active filter, while the search fields keep their text.
     */
    public void fillTvs() {
        //liste des contacts dispo tableview dispo
        listeContactDispo=DAOFactory.getLotContactDAO().findContactDispo(lotController.myLot);
        tvContactsDispo.setItems(FXCollections.observableArrayList(listeContactDispo));
        tvContactsDispo.getSelectionModel().selectFirst();

        // liste des contacts lies tableview lie
        listeContactLies=DAOFactory.getLotContactDAO().findContactLies(lotController.myLot);
        tvContactsLies.setItems(FXCollections.observableArrayList(listeContactLies));
        tvContactsLies.getSelectionModel().selectFirst();
    }

    /**
     * Does nothing when no available person is selected; otherwise stores the link and reloads
     * both tables.
     */
    @FXML
    private void lierContact(ActionEvent actionEvent) {
        if (tvContactsDispo.getSelectionModel().getSelectedItem()!=null){
            DAOFactory.getLotContactDAO().create(lotController.myLot,tvContactsDispo.getSelectionModel().getSelectedItem());
            fillTvs();
        }
    }

    /**
     * Does the reverse of lierContact: removes the selected linked person from the lot, then
     * reloads both tables.
     */
    @FXML
    private void delierContact(ActionEvent actionEvent) {
        if (tvContactsLies.getSelectionModel().getSelectedItem()!=null){
            DAOFactory.getLotContactDAO().delete(lotController.myLot,tvContactsLies.getSelectionModel().getSelectedItem());
            fillTvs();
        }
    }


    /**
     * Runs on each key in the first search field and rebuilds the linked table from
     * listeContactLies. The text is trimmed, lower-cased and split on spaces, and every word must
     * appear in the name, first name, company id, first e-mail or category label. For example,
     * "dup pie" keeps Dupont Pierre ("dup" in the name, "pie" in the first name) but drops Dupont
     * Jean, since "pie" appears nowhere. An empty field keeps every row.
     */
    public void rechercherContactLie(KeyEvent event) {
        SortedList<Personne> sortedList = new SortedList<>(FXCollections.observableArrayList(listeContactLies).filtered(
                new Predicate<Personne>() {
                    @Override
                    public boolean test(Personne per) {
                        String recherche = txtRecherche1.getText();
                        boolean valid = true;
                        recherche = recherche.trim().toLowerCase();
                        if (!recherche.isEmpty()) {
                            // Two spaces in a row produce an empty word, which every field
                            // contains, so extra spaces do not remove rows.
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                // A word that failed ends the test early; the return below checks
                                // the last word's result.
                                if (!valid) {
                                    return valid;
                                } else {
                                    valid = per.getNom().toLowerCase().contains(motCle) ||
                                            per.getPrenom().toLowerCase().contains(motCle) ||
                                            per.getIdSociete().toLowerCase().contains(motCle) ||
                                            per.getEmail1().toLowerCase().contains(motCle) ||
                                            per.getCategorie().getLibelle().toLowerCase().contains(motCle);
                                }
                            }
                        }
                        return valid;
                    }
                }
        ));
        // Binding to the table's comparator keeps column-header sorting working on the filtered
        // rows.
        sortedList.comparatorProperty().bind(tvContactsLies.comparatorProperty());
        tvContactsLies.setItems(sortedList);
        tvContactsLies.refresh();
    }

    /**
     * Runs the same search as rechercherContactLie, using the second field on the available list.
     * It still tests company id and e-mail, although those columns are not shown in this table.
     */
    public void rechercherContactDispo(KeyEvent event) {
        SortedList<Personne> sortedList = new SortedList<>(FXCollections.observableArrayList(listeContactDispo).filtered(
                new Predicate<Personne>() {
                    @Override
                    public boolean test(Personne per) {
                        String recherche = txtRecherche2.getText();
                        boolean valid = true;
                        recherche = recherche.trim().toLowerCase();
                        if (!recherche.isEmpty()) {
                            String[] motsCles = recherche.split(" ");
                            for (String motCle : motsCles) {
                                if (!valid) {
                                    return valid;
                                } else {
                                    valid = per.getNom().toLowerCase().contains(motCle) ||
                                            per.getPrenom().toLowerCase().contains(motCle) ||
                                            per.getIdSociete().toLowerCase().contains(motCle) ||
                                            per.getEmail1().toLowerCase().contains(motCle) ||
                                            per.getCategorie().getLibelle().toLowerCase().contains(motCle);
                                }
                            }
                        }
                        return valid;
                    }
                }
        ));
        sortedList.comparatorProperty().bind(tvContactsDispo.comparatorProperty());
        tvContactsDispo.setItems(sortedList);
        tvContactsDispo.refresh();
    }
}
