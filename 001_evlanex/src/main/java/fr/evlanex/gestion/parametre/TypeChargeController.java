/*
 * A JavaFX controller for a multi-select table of TypeCharge labels, with a limited text field for
 * adding new ones. initialize gets the DAO and sets up the table. The table is then filled by
 * fillTvTypeCharge, which loads every type or only those not yet used by a given
 * RegularisationDeCharge, or by updateModuleRubrique, which hides types already present in given
 * matrix lines. A selection listener keeps listeSelectionTypeCharges pointing at the table's
 * selected items for getSelectedLignes, and valider inserts a new type and appends it to whatever
 * list the table currently shows.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.matriceCharge.LigneMatriceCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;

public class TypeChargeController implements Initializable {
    
    @FXML 
    private GridPane gpTypeCharge;
    
    @FXML
    private TableColumn colLib;
    
    @FXML
    private TextFieldLimited tfAjouter;
    
    @FXML
    public TableView<TypeCharge> tvTypeCharge;
        
    private Label lblError = new Label();
    
    private DAO<TypeCharge> myTypeChargeDao;
    /**
     * This backing list is kept for the life of the controller. fillTvTypeCharge clears and
     * refills it and then sets it back on the table.
     */
    private ObservableList<TypeCharge> typeChargeListDao = FXCollections.observableArrayList();
    /**
     * This holds an empty list until the first non-null selection. After that it is the selection
     * model's own live list.
     */
    private ObservableList<TypeCharge> listeSelectionTypeCharges = FXCollections.observableArrayList();
    
    private List<GridPane> listGp = new ArrayList<>();
    
    private RegularisationDeChargeController regularisationDeChargeController = new RegularisationDeChargeController();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
        myTypeChargeDao = DAOFactory.getTypeChargeDAO();
        
        initializeTvTypeCharge();
        
    }
    
    // Mise en forme du TableView TypeChageModuleRubrique
    private void initializeTvTypeCharge() {       
        
        //*** Colonne  du tableau ***//
        colLib.setCellValueFactory(new PropertyValueFactory<>("lib"));
        // Multiple selection lets getSelectedLignes return several types at once.
        tvTypeCharge.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tvTypeCharge.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        
        tvTypeCharge.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) ->
        {
            if (newSelection != null) {
                
                // getSelectedItems returns the selection model's live list. Once it is stored,
                // later changes, including a selection cleared back to null, show up in the field
                // without the listener running again.
                listeSelectionTypeCharges = tvTypeCharge.getSelectionModel().getSelectedItems();

            }
        });
    }
    
    // remplissage du TableView TypeChargeModuleRubrique
    @FXML
    public void fillTvTypeCharge(RegularisationDeCharge regularisationDeCharge) {
        
        typeChargeListDao.clear();
        
        // With a regularisation, only the types not already used by one of its matrix lines are
        // listed. With null, every type is listed.
        if(regularisationDeCharge != null) {
            typeChargeListDao.addAll(DAOFactory.getTypeChargeDAO().getListeRubriqueBy(regularisationDeCharge));
        } else {
            typeChargeListDao.addAll(DAOFactory.getTypeChargeDAO().getListeObj());
        }
        tvTypeCharge.setItems(typeChargeListDao);
    }
    
    public ObservableList getSelectedLignes() {
        
        return listeSelectionTypeCharges;
        
    }
    
    /**
     * Clears the form fields of gpTypeCharge through UtilForm, then empties the table's current
     * items list. When that list is typeChargeListDao, the backing list is emptied as well.
     */
    public void reinitialiser() {
		
		listGp.add(gpTypeCharge);
		UtilForm.clearInfos(listGp);
        tvTypeCharge.getItems().clear();
	}
    
    /**
     * Loads every type, then drops each one whose number matches the TypeCharge of any given
     * matrix line. For example, types 1, 2 and 3 with lines referencing 2 leave 1 and 3 shown. A
     * fresh list is set on the table, so typeChargeListDao is no longer the one displayed.
     */
    public void updateModuleRubrique( ObservableList<LigneMatriceCharge> listeLignesMatrice) {
        
        ObservableList<TypeCharge> rubriqueListDao = FXCollections.observableArrayList();

        rubriqueListDao.addAll(myTypeChargeDao.getListeObj());
        Iterator lmaItr = listeLignesMatrice.iterator();
        while (lmaItr.hasNext()){
            LigneMatriceCharge ligneMatrice = (LigneMatriceCharge)lmaItr.next();
            Iterator rubItr = rubriqueListDao.iterator();

           // Suppression de la liste des modules origine des lignes de la matrice de charge
            while (rubItr.hasNext()) {
                TypeCharge rubrique = (TypeCharge)rubItr.next();

                if(rubrique.getNum() == ligneMatrice.getTypeCharge().getNum()) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the scan.
                    rubItr.remove();
                }

            }
        }

        tvTypeCharge.setItems(rubriqueListDao);

    }
        
    public void valider() {
        
        // The blank check uses trimmed text, but the label is saved untrimmed, so "  Eau " is
        // stored with its spaces.
        if(!tfAjouter.getText().trim().equals("")) {            

            TypeCharge newTC = new TypeCharge();
            newTC.setLib(tfAjouter.getText());
            
            // create fills the new number from the generated key, so the row added to the table
            // carries its database number.
            DAOFactory.getTypeChargeDAO().create(newTC);
            
            tfAjouter.clear();
            
            ObservableList<TypeCharge> listeTC = tvTypeCharge.getItems();
            
            listeTC.add(newTC);

            tvTypeCharge.setItems(listeTC);

            // With the sort order cleared, the table shows the list order and the new type appears
            // last.
            tvTypeCharge.getSortOrder().clear();

        }else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setHeaderText("Erreur d'ajout");
            alertInfo.setTitle("Erreur");
            alertInfo.setContentText("Le champ est vide. Insertion impossible!");
            alertInfo.showAndWait();
        }
    }


    
}
