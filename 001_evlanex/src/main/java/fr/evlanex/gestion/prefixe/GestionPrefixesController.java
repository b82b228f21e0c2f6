/*
 * Drives the JavaFX screen that lists prefixes and lets the user add or delete them. On
 * initialize, field validation is wired first, then the DAO is fetched from DAOFactory and the
 * list view is filled from a sorted copy of its rows. Adding and deleting each reload the DAO list
 * to check for an existing entry, write to the database through the DAO, then update the
 * observable list lvPrefixesData shared with the list view and re-sort it.
 */
package fr.evlanex.gestion.prefixe;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.GridPane;

public class GestionPrefixesController implements Initializable {
    /*-------------------------------*\
    |*            D'état	          *|
    \*-------------------------------*/
    @FXML
    private GridPane gpFiche;
    @FXML
    private TextFieldLimited tfCodePrefixe;
    @FXML
    private TextFieldLimited tfLibellePrefixe;
    @FXML
    private Button btnAjouterPrefixe;
    @FXML
    private Button btnSupprimerPrefixe;
    @FXML
    private ListView<Prefixe> LvPrefixes;
    @FXML
    private Label lblError;
    private PrefixeValidatorController prefixeVC;
    
    /**
     * Snapshot of the stored prefixes, reloaded from the DAO before each add or delete so that the
     * duplicate and existence checks see the current table.
     */
    private ArrayList<Prefixe> listePrefixesDao;
    /**
     * Backing list of the list view; adds and deletes change it directly so the view updates
     * without a full reload.
     */
    private ObservableList<Prefixe> lvPrefixesData;    
    private DAO<Prefixe> myPrefixeDao;
    
    private String libellePrefixe;
    private String codePrefixe;
    private Prefixe myPrefixe;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {        
        //Contrôles individuels pour chaque control use case
        validator();    //On prépare tous les controles avec validator
        
        // Must run before initializeListView, which reads from myPrefixeDao and would fail on a
        // null DAO.
        factoryDao();   //On crée le Dao
        initializeListView();   //On prépare la listview
    }
    
    private void initializeListView() {
        listePrefixesDao = new ArrayList<>(myPrefixeDao.getListeObj());
        // Sorting uses Prefixe.compareTo, which orders by code.
        Collections.sort(listePrefixesDao);
        lvPrefixesData = FXCollections.observableArrayList(listePrefixesDao);
        LvPrefixes.setMaxHeight(400);
        // Multiple selection lets one delete action remove several prefixes at once.
        LvPrefixes.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        LvPrefixes.setItems(lvPrefixesData);
    }
    
    @FXML
    private void ajouterPrefixe(ActionEvent event) {
        libellePrefixe = tfLibellePrefixe.getText();
        codePrefixe = tfCodePrefixe.getText();

        // The new prefix has no num yet; create fills it with the generated key, which delete
        // later needs to find the row.
        myPrefixe = new Prefixe(codePrefixe, libellePrefixe);
        
        listePrefixesDao = new ArrayList<>(myPrefixeDao.getListeObj());
        // contains relies on Prefixe.equals, so an entry with the same code or the same num counts
        // as already present and is refused with an error alert.
        if(!listePrefixesDao.contains(myPrefixe)) {
        // créé le préfixe dans la bd
        myPrefixeDao.create(myPrefixe);
        // ajout du préfixe à la lvudata
        lvPrefixesData.add(myPrefixe);
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Ce code de préfixe existe déjà dans la liste.");
            alertInfo.showAndWait();
        }
        
        // Re-sorting keeps a newly added entry in code order; setItems is given the same list
        // again.
        Collections.sort(lvPrefixesData);
        LvPrefixes.setItems(lvPrefixesData);
        
    }

    @FXML
    private void supprimerPrefixe(ActionEvent event) {
        // Selected items are copied first because removing them from lvPrefixesData changes the
        // selection model's live list during the loop.
        ArrayList<Prefixe> listePrefixesSelectionnes = new ArrayList<>(LvPrefixes.getSelectionModel().getSelectedItems());
        listePrefixesDao = new ArrayList<>(myPrefixeDao.getListeObj());
        
        // With nothing selected, no deletion happens and an error alert explains why.
        if (listePrefixesSelectionnes.size() > 0) {
            for (Prefixe prefixe : listePrefixesSelectionnes) {
                // Only prefixes still present in the table are deleted; the DAO deletes by num, so
                // each item must carry the key read from the table or set by create.
                if (listePrefixesDao.contains(prefixe)) {
                    myPrefixeDao.delete(prefixe);
                    lvPrefixesData.remove(prefixe);
                }
            }        
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Veuillez sélectionner un ou plusieurs préfixe(s) à supprimer.");
            alertInfo.showAndWait();
        }
        
        Collections.sort(lvPrefixesData);
        LvPrefixes.setItems(lvPrefixesData);
    }
    
    
/*-------------------------------------*\
|*          DAOFactory                 *|
\*-------------------------------------*/  
    /***************************************************************************
     *  Méthode pour récupérer l'objet DAO des préfixes depuis la factory
     **************************************************************************/  
    private void factoryDao() {
         myPrefixeDao = DAOFactory.getPrefixeDAO();
    }    
    
    /***************************************************************************
    *    ValidatorController
    *  Classe générique pour contrôle individuel des saisies utilisateurs
    **************************************************************************/    
    private void validator() {
        // Both text fields are registered and their checks attached to lblError and the add button
        // before the DAO or the list are touched.
        prefixeVC = new PrefixeValidatorController(tfCodePrefixe, tfLibellePrefixe);
        prefixeVC.createValidatorControls();
        prefixeVC.validateControls(lblError, btnAjouterPrefixe);
    }
}
