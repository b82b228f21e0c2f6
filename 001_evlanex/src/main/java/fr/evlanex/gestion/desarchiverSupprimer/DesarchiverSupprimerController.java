/*
 * Screen that lists archived records of one type chosen in a combo box, lets the user tick rows,
 * narrow them by keywords, and then unarchive or permanently delete the ticked ones. initialize
 * fills the combo first, then sets up the table cells, then loads rows, because loading reads the
 * combo value. fillTvREsultSearch wraps each DAO result in a DesarchiverSupprimer, stores the
 * wrappers in ListeASuppDAO and shows that list. Rechercher swaps in a filtered, sortable copy of
 * it. desarchiver and supprimer walk whatever list the table currently shows, act on ticked rows
 * by combo type, and then reload, which discards the search filter and all ticks.
 */
package fr.evlanex.gestion.desarchiverSupprimer;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;

/**
 * FXML Controller class
 *
 */
public class DesarchiverSupprimerController extends FicheController {

    
    /* Composants graphiques */
    @FXML private ComboBox<String> cbxType;
    /**
     * Its items are either ListeASuppDAO itself or the filtered copy built by Rechercher; the
     * actions always use whichever is set.
     */
    @FXML private TableView<DesarchiverSupprimer> tvResultSearch;
    /**
     * Shows each wrapper's affichage text, not its toString, which is what the search matches
     * against.
     */
    @FXML public TableColumn<DesarchiverSupprimer,String> colLibelle;
    @FXML public TextField tfRecherche;

    /* Variables globales */
    private ObservableList ListeASuppDAO = FXCollections.observableArrayList();
    /**
     * Header toggle state. It starts at true, so the first click on the header flips it to false
     * and clears every tick; the second click ticks every shown row.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    
    /**
     * Call order matters: majComboBox must run before fillTvREsultSearch, which switches on the
     * combo value. The initial empty selection matches no case, so the table opens empty.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        //Mise à jour ComboBox 
        majComboBox();
        //Historique utilisateur
        historiqueUtilisateur();
        //Initialisation tableview
        initTvResultSearch();
        //Remplissage du tableView
        fillTvREsultSearch();
        //Visibilité bouton
        if(Historique.getMyInstance().getUtilisateur().getRang().getNum()==1){
            // The delete button is made visible only for a user whose rank number is 1; for any
            // other rank this method leaves its visibility unchanged.
            btnSupprimer.setVisible(true);   
        }
    } 

    @Override
    public void addGridPanesToClear() {
    }

    /**
     * These labels are the exact case strings matched by the switches in fillTvREsultSearch,
     * desarchiver and supprimer, so renaming one here silently disables its branches there. Items
     * are inserted at fixed positions, so calling this a second time would add the nine entries
     * again.
     */
    @Override
    public void majComboBox() {
        cbxType.getItems().add(0, "");
        cbxType.getItems().add(1, "Propriétaire");
        cbxType.getItems().add(2, "Locataire");
        cbxType.getItems().add(3, "Lot");
        cbxType.getItems().add(4, "Fournisseur");
        cbxType.getItems().add(5, "Contact");
        cbxType.getItems().add(6, "Colocataire");
        cbxType.getItems().add(7, "Cautionnaire");
        cbxType.getItems().add(8, "Indivisaire");
        cbxType.getSelectionModel().selectFirst();
        // Double.MAX_VALUE lets the combo grow to the full width its parent layout allows.
        cbxType.setPrefWidth(Double.MAX_VALUE);
    } 

    @Override
    public void dynamicController() {
    }

    /**
     * Reloads rows for the currently chosen type, dropping any ticks and search filter.
     */
    @Override
    public void validator() {
        //Remplissage du tableView
        fillTvREsultSearch();
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    public void eventForm() {
    }

    @FXML
    public void details() {
    }

    @Override
    public void updateOrCreate() {
    }

            
    @Override
    public void factoryDAO() {
    }
    
    
    /**
     * Linear scan returning the first column whose header text equals name exactly, or null when
     * none does. initTvResultSearch looks up the selection column by its empty header, so giving
     * that column a header text in the FXML would make this return null and the later
     * setCellFactory call fail.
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
        // Raw type, because the FXML column's generic types are not declared here.
        TableColumn colSelect;

        // la TableView est editable
        tvResultSearch.setEditable(true);
        // On récupère la colonne de sélection de la TableView
        colSelect = getTableColumnByName(tvResultSearch, "");
        // Factories
        colLibelle.setCellValueFactory((TableColumn.CellDataFeatures<DesarchiverSupprimer, String> param) -> new ReadOnlyObjectWrapper(param.getValue().affichage()));
        

        // The Bail type arguments are not checked against the row type because colSelect is raw.
        // Each cell therefore reaches its row by index through tvResultSearch, never through the
        // column's own item type.
        colSelect.setCellFactory(new Callback<TableColumn<Bail, Boolean>, TableCell<Bail, Boolean>>() {
            public TableCell<Bail, Boolean> call(TableColumn<Bail, Boolean> column) {
                CheckBoxTableCell<Bail, Boolean> ctCell = new CheckBoxTableCell<>();
                // A click beside the checkbox toggles the flag of the clicked row. Clicks on the
                // checkbox itself are left to its own toggle, and empty cells do nothing.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    public void handle(MouseEvent event) {
                        if (!ctCell.isEmpty() && ctCell.getGraphic() != null && !ctCell.getGraphic().isHover()) {
                            // The index is taken in the table's current items, so after a search
                            // it points into the filtered list, not into ListeASuppDAO.
                            DesarchiverSupprimer ligne = tvResultSearch.getItems().get(ctCell.getIndex());
                            ligne.setSelected(!ligne.isSelected());
                        }
                    }

                });
                // CheckBoxTableCell binds its checkbox bidirectionally to a returned
                // BooleanProperty, so ticking a box writes straight into the wrapper's selected
                // flag that desarchiver and supprimer read.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvResultSearch.getItems().get(index).selectedProperty();
                    }

                });
                return ctCell;
            }

        });
        // Loaded as a classpath resource; the label built from it becomes the header of the
        // selection column.
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        // Sets the same value on every row shown at that moment, so after a search only the
        // visible rows change; hidden rows keep their ticks.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                for (DesarchiverSupprimer currentItem : tvResultSearch.getItems()) {
                    currentItem.setSelected(selectAll);
                }

            }

        });

        colSelect.setGraphic(lblSelectDeselectAll);

        // Spreads spare width across the columns instead of leaving an empty filler column.
        tvResultSearch.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    /**
     * Clears and refills the shared list with fresh wrappers, so every row comes back unticked.
     * Locataire and Colocataire call the same DAO method and differ only in its boolean argument.
     * Indivisaire loads through the owner DAO's indivisaire list rather than an archive list. The
     * empty first combo entry matches no case and leaves the list empty.
     */
    @FXML
    private void fillTvREsultSearch(){
        ListeASuppDAO.clear();
        String value = cbxType.getValue();
        switch (value) {
            case "Propriétaire":
                List<Proprietaire> listeProprietaire = DAOFactory.getProprietaireDAO().getListeObjArchives();
                for (Proprietaire obj : listeProprietaire) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }
                break;
            case "Locataire":
                List<Locataire> listeLocataire = DAOFactory.getLocataireDAO().getListeObjArchives(false);
                for (Locataire obj : listeLocataire) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
            case "Lot":
                List<Lot> listeLot = DAOFactory.getLotDAO().getListeObjArchives();
                for (Lot obj : listeLot) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
            case "Fournisseur":
                List<Fournisseur> listeFournisseur = DAOFactory.getFournisseurDAO().getListeObjArchives();
                for (Fournisseur obj : listeFournisseur) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
            case "Contact":
                List<Personne> listeContact = DAOFactory.getContactDAO().getListeArchives();
                for (Personne obj : listeContact) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
            case "Colocataire":
                List<Locataire> listeColocataire = DAOFactory.getLocataireDAO().getListeObjArchives(true);
                for (Locataire obj : listeColocataire) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;   
            case "Cautionnaire":
                List<Caution> listeCaution = DAOFactory.getCautionDAO().getListeObjArchives();
                for (Caution obj : listeCaution) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
            case "Indivisaire":
                List<Proprietaire> listeIndivisaire = DAOFactory.getProprietaireDAO().getListeObjIndivisaire();
                for (Proprietaire obj : listeIndivisaire) {
                    DesarchiverSupprimer de = new DesarchiverSupprimer(obj);
                    ListeASuppDAO.add(de);
                }break;
        }            
        // Puts back the unfiltered list, so any keyword filter applied by Rechercher is lost on
        // reload.
        tvResultSearch.setItems(ListeASuppDAO);
                   
    }
    
    /**
     * Builds a filtered copy of ListeASuppDAO on each call. Because only the list is copied, the
     * wrappers are shared, and a tick made in the filtered view is still set on the same object
     * afterwards.
     */
    @FXML
    private void Rechercher() {
        
        SortedList<DesarchiverSupprimer> sortedList = new SortedList<>(
        FXCollections.observableArrayList(ListeASuppDAO)
                .filtered(
                new Predicate<DesarchiverSupprimer>() {

            @Override
            public boolean test(DesarchiverSupprimer ligne) {

                // Matching is case-insensitive because both this text and the record text are
                // lowercased.
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;
                
                if (!recherche.isEmpty()) {
                    // The split is on single spaces. For "dupont lyon", a row is kept only when
                    // its text contains both "dupont" and "lyon". A double space yields an empty
                    // keyword, which every string contains. An empty field keeps every row.
                    String[] motsCles = recherche.split(" ");                    
                    for (String motCle : motsCles) {                       
                        // Matches the record's toString, not the affichage label shown in the
                        // column, so a row can match on text the user does not see.
                        valid = valid && ligne.getObj().toString().toLowerCase().contains(motCle);
                    }
                }
                
                return valid;
            }
                }
                ));
        
        // Binding to the table's comparator makes header clicks sort the filtered rows. The cast
        // only reconciles the generic bounds of the two properties.
        sortedList.comparatorProperty().bind((ObservableValue<? extends Comparator<? super DesarchiverSupprimer>>) tvResultSearch.comparatorProperty());
        tvResultSearch.setItems(sortedList); 
        tvResultSearch.refresh();
        
    }
    
    /**
     * Only rows in the table's current items are considered, so ticked rows hidden by a search are
     * not unarchived.
     */
    @FXML
    private void desarchiver(){
        
        // The automatic backup is taken before the confirmation dialog, so it happens even when
        // the user answers No.
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO DESARCHIVAGE");
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous ce désarchivage ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        // Any answer other than YES, including closing the dialog, leaves the data untouched and
        // skips the reload.
        if (myAlert.getResult().equals(ButtonType.YES)) {
      
            String value = cbxType.getValue();
            switch (value) {
                // All types except Lot are cast to Personne and unarchived through the shared
                // person DAO; the cast fails at runtime for a wrapped object that is not a
                // Personne.
                case "Propriétaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne proprietaire = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(proprietaire);
                        }
                    }
                    break;
                case "Locataire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne locataire = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(locataire);
                        }
                    }  
                    break;
                case "Lot":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Lot lot = (Lot) o.getObj();
                            DAOFactory.getLotDAO().desarchiver(lot);
                        }
                    }
                    break;
                case "Fournisseur":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne fournisseur = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(fournisseur);
                        }
                    }   
                    break;
                case "Contact":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne contact = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(contact);
                        }
                    } 
                    break;
                case "Colocataire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne colocataire = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(colocataire);
                        }
                    } 
                    break;   
                case "Cautionnaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne cautionnaire = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(cautionnaire);
                        }
                    } 
                    break;
                case "Indivisaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne indivisaire = (Personne) o.getObj();
                            DAOFactory.getPersonneDAO().desarchiver(indivisaire);
                        }
                    } 
                    break;
            } 
            // Reloads from the DAO so that the unarchived records drop out of the archive list;
            // this also resets ticks and the filter.
            fillTvREsultSearch();     
         } 
    }
    
    /**
     * Same flow as desarchiver, but each type is deleted through its own DAO. After each record is
     * deleted, a second dialog asks whether to remove its documents folder. Only the rows
     * currently shown are considered.
     */
    @FXML
    private void supprimer(){
        
        // As in desarchiver, the backup runs before the user confirms.
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO SUPPRESSION DEF.");
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous cette suppression ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
      
            String value = cbxType.getValue();
            switch (value) {
                case "Propriétaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Proprietaire proprietaire = (Proprietaire) o.getObj();
                            try {
                                // The record is deleted before the folder question. An IOException
                                // from the folder removal is caught below without undoing this
                                // deletion, and the loop moves on to the next ticked row.
                                DAOFactory.getProprietaireDAO().supprimer(proprietaire);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    // The path is documents root, separator, company document
                                    // path, separator, then "Proprietaires" followed directly by
                                    // getDossier(), with no separator between them; the folder
                                    // name therefore depends on how getDossier() is formatted.
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+proprietaire.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // One error dialog is shown per failed folder, so several failures
                                // mean several dialogs in a row.
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    }
                    break;
                case "Locataire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Locataire locataire = (Locataire) o.getObj();
                            try {
                                DAOFactory.getLocataireDAO().supprimer(locataire);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    // This case adds a trailing separator to the path, unlike the
                                    // other cases.
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+locataire.getDossier()+File.separator));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    }  
                    break;
                case "Lot":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Lot lot = (Lot) o.getObj();
                            try {
                                DAOFactory.getLotDAO().supprimer(lot);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+lot.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    }
                    break;
                case "Fournisseur":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Fournisseur fournisseur = (Fournisseur) o.getObj();
                            try {
                                DAOFactory.getFournisseurDAO().supprimer(fournisseur);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    // Suppliers use the "Fournisseurs" subfolder; every other type
                                    // that removes a folder uses "Proprietaires".
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Fournisseurs"+fournisseur.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    }   
                    break;
                case "Contact":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Personne contact = (Personne) o.getObj();
                            // Contacts are deleted through the person DAO, and no folder question
                            // is asked for them.
                            DAOFactory.getPersonneDAO().supprimer(contact);
                        }
                    } 
                    break;
                case "Colocataire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Locataire colocataire = (Locataire) o.getObj();
                            try {
                                DAOFactory.getLocataireDAO().supprimer(colocataire);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+colocataire.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    } 
                    break;   
                case "Cautionnaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Caution cautionnaire = (Caution) o.getObj();
                            try {
                                DAOFactory.getCautionDAO().supprimer(cautionnaire);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+cautionnaire.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    } 
                    break;
                case "Indivisaire":
                    for (DesarchiverSupprimer o : tvResultSearch.getItems()) {
                        if(o.isSelected()){
                            Proprietaire indivisaire = (Proprietaire) o.getObj();
                            try {
                                DAOFactory.getProprietaireDAO().supprimer(indivisaire);
                                MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous supprimer le dossier ?", ButtonType.YES, ButtonType.NO);
                                myAlert1.showAndWait();
                                if (myAlert1.getResult().equals(ButtonType.YES)) {
                                    FileUtils.deleteDirectory(new File(Parametre.getMyInstance().getCheminDocuments()+File.separator+SocieteController.getMySociete().getCheminDoc()+File.separator+"Proprietaires"+indivisaire.getDossier()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                new MyAlert(Alert.AlertType.ERROR, "Le dossier n'a pas pu être supprimé.", ButtonType.OK).showAndWait();
                            }
                        }
                    } 
                    break;
            } 
            // The reload makes the deleted records disappear from the table and clears every tick
            // and the search filter.
            fillTvREsultSearch();     
         }
    }
    

    /**
     * Gives plain checkbox cells with no state callback and no click handler, so cells made by it
     * are not tied to any row's selected flag. Being an inner, non-static class, each instance
     * needs an enclosing controller.
     */
    public class CheckBoxCellFactory<S, T> implements Callback<TableColumn<S,T>,TableCell<S,T>> {

       @Override
       public TableCell<S, T> call(TableColumn<S, T> p) {
        return new CheckBoxTableCell<>();
       }
    }
}
