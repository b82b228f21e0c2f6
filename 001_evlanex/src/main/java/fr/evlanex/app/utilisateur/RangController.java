package fr.evlanex.app.utilisateur;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;

/**
 * @see Droit
 * @see Rang
 */
public class RangController extends FicheController {

    public ComboBox<Rang> cbxListeRang;
    public TabPane tabPaneDetails;
    public Tab tabDroits;
    public GridPane gpDroits;
    public GridPane gpFiche;
    public TableView<Droit> tvDroitsDisponibles;
    public TableColumn<Droit,String> colLibDroitsDisponibles;
    public TableView<Droit> tvDroitsAssocies;
    public TableColumn<Droit,String> colLibDroitsAssocies;
    
    private RangDAO myRangDao;
    private DroitDAO myDroitDao;
    private Dragboard db;
    private ClipboardContent cc;
    private Droit draggedDroit;
    private Rang myRang;

    /**
     * Method permettant l'initialisation de la fenêtre.
     *
     * @param url url.
     * @param rb resourceBundle.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent initialisation must run first, because dynamicController uses listGp.
        super.initialize(url, rb);
        // The DAOs must exist before majComboBox loads the ranks.
        factoryDAO();
        majComboBox();
        initTVs();
        eventForm();
        historiqueUtilisateur();
        addGridPanesToClear();
        dynamicController();
        validator();
    }

    /**
     * Method permettant l'initialisation des TableView liés à la droite et à la
     * gauche de la fenêtre
     */
    private void initTVs() {
        //initialisation des colonnes avec les données d'entrée
        colLibDroitsDisponibles.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLibelle()));
        // The right-hand table starts empty and is filled only when details is called.
        colLibDroitsAssocies.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLibelle()));
        
        //vide la liste de droits associés au rang
        tvDroitsAssocies.setItems(FXCollections.observableArrayList(new ArrayList<>()));
        
        //active la possibilité de selectionner plusieurs données dans chaque TableView
        tvDroitsDisponibles.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        
        tvDroitsAssocies.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    }

    /**
     * Not Use.
     * Method permettant l'ajout des gridpane à vider lorsque la fenêtre n'est pas en mode détails.
     */
    @Override
    protected void addGridPanesToClear() {

    }

    /**
     * Method permettant de faire appel au DAO associé à cette classe.
     */
    @Override
    protected void factoryDAO() {
        // Both DAOs are needed: ranks for the combo box, rights for the available list.
        myRangDao = DAOFactory.getRangDAO();
        myDroitDao = DAOFactory.getDroitDAO();
    }

    /**
     * Method permettant l'ajout des données à la ComboBox.
     */
    @Override
    protected void majComboBox() {
        cbxListeRang.setItems(FXCollections.observableArrayList(myRangDao.getListeObj()));
    }

    /**
     * Method permettant l'initialisation de la taille des différents éléments de la fenêtre.
     */
    @Override
    protected void dynamicController() {
        RangDynamicController rangDC = new RangDynamicController();
        // The details tab stays hidden until details shows it.
        rangDC.resizeForm(listGp, gpFiche, cbxListeRang, tvDroitsAssocies, tvDroitsDisponibles);

        //cache le tabPaneDetails 
        tabPaneDetails.setVisible(false);
    }

    /**
     * Not USe
     */
    @Override
    protected void validator() {
    }

    /**
     * Method permettant l'initialisation du DnD des TableView.
     */
    @Override
    protected void eventForm() {
        // Both tables share the fields draggedDroit, db and cc, so only one drag can be in
        // progress at a time.
        dragAndDrop(tvDroitsAssocies);
        dragAndDrop(tvDroitsDisponibles);  
    }

    /**
     * Method permettant d'initialiser le DnD d'un TableView
     * @param tvDroits 
     */
    private void dragAndDrop(TableView<Droit> tvDroits)
    {
       
       tvDroits.setRowFactory(tv -> {
            TableRow<Droit> row = new TableRow<>();

            row.setOnDragDetected(event -> {
                if (!row.isEmpty()) {
                    draggedDroit = row.getItem();
                    // The right is removed from its source table as soon as the drag starts. The
                    // drag-done handler puts it back if no table accepted it.
                    db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));
                    cc = new ClipboardContent();
                    // The right goes through a serialized format, so Droit must be Serializable.
                    cc.put(SidebarController.SERIALIZED_MIME_TYPE, draggedDroit);
                    db.setContent(cc);
                    tvDroits.getItems().remove(draggedDroit);
                    event.consume();
                }
            });
            
            //remet le droit dans sa table d'origine si le dépôt n'a pas abouti
            row.setOnDragDone(e -> {
                // After a successful drop, the target table holds draggedDroit, so nothing is put
                // back into the source table.
                if (!tvDroitsAssocies.getItems().contains(draggedDroit)
                        && !tvDroitsDisponibles.getItems().contains(draggedDroit)) {
                    tvDroits.getItems().add(draggedDroit);
                }
            });

            return row;
        });

        // This checks the dragboard carried by the event.
        tvDroits.setOnDragOver(e -> {
            if (e.getDragboard().hasContent(SidebarController.SERIALIZED_MIME_TYPE)) {
                e.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                e.consume();
            }
        });
        
        tvDroits.setOnDragDropped(e -> {
           
            if (e.getDragboard().hasContent(SidebarController.SERIALIZED_MIME_TYPE)) {
                
                // The dropped right is stored back in draggedDroit so the drag-done check finds it
                // in the target table. Dropping on the source table simply re-adds it there.
                draggedDroit = (Droit) (e.getDragboard().getContent(SidebarController.SERIALIZED_MIME_TYPE));
                tvDroits.getItems().add(draggedDroit);
                
                e.setDropCompleted(true);
                
                e.consume();
            }
        });
        
    }

    /**
     * Not Use.
     */
    @Override
    protected void historiqueUtilisateur() {
    }
    
    /**
     * Not Use.
     */
    @Override
    protected void updateOrCreate() {
    }
    
    /**
     * Not Use.
     * @param actionEvent 
     */
    public void ajouter(ActionEvent actionEvent) {

    }
    
    /**
     * Method permettant d'afficher la page de détails permettant d'ajouter des droits à un rang.
     * @param actionEvent 
     */
    public void details(ActionEvent actionEvent) {
        // A rank must be selected. myRang is set only here, and valider relies on it.
        if (!cbxListeRang.getSelectionModel().isEmpty()) {
            super.details(tabPaneDetails);
            myRang = cbxListeRang.getValue();
            // The available list leaves out rights already linked to the rank, so the two tables
            // start with no right in common.
            tvDroitsDisponibles.setItems(FXCollections.observableArrayList(myDroitDao.getListeDroitsDisponibles(myRang.getNum())));
            tvDroitsAssocies.setItems(FXCollections.observableArrayList(myRang.getDroits()));
            btnSupprimer.setVisible(false);
        }

    }
    
    /**
     * Not Use.
     * @param actionEvent 
     */
    public void supprimer(ActionEvent actionEvent) {
    }
    
    /**
     * Method permettant d'annuler l'ajout des droits au rang choisi
     * @param actionEvent 
     */
    public void annuler(ActionEvent actionEvent) {

        super.annuler(tabPaneDetails, listGp);
        // Clearing the selection means details must pick a rank again before it opens.
        cbxListeRang.getSelectionModel().clearSelection();

    }

    /**
     * Method permettant d'enregistrer l'ajout des droits au rang choisi
     * @param actionEvent 
     */
    public void valider(ActionEvent actionEvent) {
        // The associated rights are copied into a HashSet, so duplicates are merged according to
        // the equals method of Droit.
        myRang.setDroits(new HashSet<>(tvDroitsAssocies.getItems()));
        myRangDao.update(myRang);
        super.valider(tabPaneDetails, listGp);
    }

    /**
     * Method permettant de supprimer les droits selectionnés
     * @param event 
     */
    public void removeDroit(Event event) {
        // The selected items are copied before removeAll. Removing them changes the live selection
        // list.
        tvDroitsDisponibles.getItems().addAll(tvDroitsAssocies.getSelectionModel().getSelectedItems());
        tvDroitsAssocies.getItems().removeAll(tvDroitsAssocies.getSelectionModel().getSelectedItems());
        
    }

    /**
     * Method permettant d'ajouter les droits selectionnés
     * @param event 
     */
    public void addDroit(Event event) {
        // The copy runs before removeAll for the same reason: the selection list empties once the
        // items are removed.
        tvDroitsAssocies.getItems().addAll(tvDroitsDisponibles.getSelectionModel().getSelectedItems());
        tvDroitsDisponibles.getItems().removeAll(tvDroitsDisponibles.getSelectionModel().getSelectedItems());       
    }
    
    /**
     * Method permettant de supprimer tous les droits du rang
     * @param event 
     */
    public void removeAllDroits(Event event) {
        // The associated rights are moved before the clear. The other order would move nothing.
        tvDroitsDisponibles.getItems().addAll(tvDroitsAssocies.getItems());
        tvDroitsAssocies.getItems().clear();
        
    }

    /**
     * Method permettant d'ajouter tous les droits du rang
     * @param event 
     */
    public void addAllDroits(Event event) {
        tvDroitsAssocies.getItems().addAll(tvDroitsDisponibles.getItems());
        tvDroitsDisponibles.getItems().clear();  
    }

}
