/*
 * Lists users in a single-selection table and lets a double-click on a row flip that user's
 * connection flag, pass the user to the user DAO through decoUtilisateur, then reload the table.
 * initialize fetches the DAO first, then sets up the columns, fills the table and attaches the row
 * handlers, and finally sets the column resize policy. The observable list is created once and
 * then cleared and refilled, so the table stays bound to the same list instance.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;

/**
 * @see FicheController
 * @see Utilisateur
 * @see UtilisateurDAO 
 */

public class DebloquerUtilisateurController extends FicheController  {
    
     @FXML
    private GridPane gpFiche;
    @FXML
    private TableView<Utilisateur> tvUtilisateurs;
    @FXML
    private TableColumn colIdent;
    @FXML
    private TableColumn colNom;
    @FXML
    private TableColumn colPrenom;
    
    private Utilisateur myUtilisateur;
    private UtilisateurDAO myUtilisateurDao;
    private ObservableList<Utilisateur> utilisateurListDao = FXCollections.observableArrayList();
    @FXML
    private GridPane gpDetails;
    @FXML
    private TableColumn colIsConnected;
    
    /**
     * Method permettant l'initialisation de la page au demarrage.
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
           
        // Must run first: fillTvUtilisateurs and the click handler both use myUtilisateurDao,
        // which stays null until this call.
        factoryDAO();
        initializeTvUtilisateurs();
        dynamicController();

    }    
    
    /**
     * Method permettant l'initialisation du TableView associé aux utilisateurs.
     */
    public void initializeTvUtilisateurs() {
        colIdent.setCellValueFactory(new PropertyValueFactory<Utilisateur, String>("identifiant"));
        colNom.setCellValueFactory(new PropertyValueFactory<Utilisateur, String>("nom"));
        colPrenom.setCellValueFactory(new PropertyValueFactory<Utilisateur, String>("prenom"));
        // With this name the column reads the getIsConnected getter, the same one the double-click
        // handler flips.
        colIsConnected.setCellValueFactory(new PropertyValueFactory<Utilisateur, String>("IsConnected"));
        tvUtilisateurs.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        fillTvUtilisateurs();
        eventTvUtilisateurs();
    }
    
    /**
     * Method permettant l'ajout des données au TableView associé aux utilisateurs.
     */
    public void fillTvUtilisateurs() {
        // Clearing and refilling keeps the list instance already given to the table, so each
        // reload replaces the rows without stacking duplicates.
        utilisateurListDao.clear();
        utilisateurListDao.addAll(myUtilisateurDao.getListeObj());
        tvUtilisateurs.setItems(utilisateurListDao);   
    }
    
    /**
     * Method permettant l'ajout des évènements au TableView.
     * Un double clic sur une ligne inverse l'état de connexion de l'utilisateur.
     */
    public void eventTvUtilisateurs()
    {
         // Each row gets its own click handler, which reads the row's current item at click time,
         // since rows are reused as the table scrolls.
         tvUtilisateurs.setRowFactory(tv -> {
            TableRow<Utilisateur> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Single clicks and clicks on the blank filler rows below the data are ignored.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Utilisateur rowData = row.getItem();
                    // Flips the in-memory flag, for example true becomes false, before the user is
                    // handed to the DAO.
                    rowData.setIsConnected(!rowData.getIsConnected());
                    // The DAO gets the already toggled user; the table is then rebuilt from the
                    // DAO's list so it shows the state that DAO returns.
                    myUtilisateurDao.decoUtilisateur(rowData);
                    fillTvUtilisateurs();                    
                }
            });
            return row ;
        });
        
    }
    
    
    /**
     * Method permettant d'appeller le DAO associé à cette classe.
     */
    @Override
    public void factoryDAO() {
        myUtilisateurDao = DAOFactory.getUtilisateurDAO();
    }
    
    
    /**
     * Not use
     */
    @Override
    public void addGridPanesToClear() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    /**
     * Method permettant l'ajout de la dynamique de la fenêtre.
     */
    @Override
    public void dynamicController() {
        // Columns share the table width, so no horizontal scroll bar appears.
        tvUtilisateurs.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
    
    /**
     * Not use
     */
    @Override
    public void validator() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    /**
     * Not use
     */
    @Override
    public void eventForm() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    /**
     * Not use
     */
    @Override
    public void historiqueUtilisateur() {
         throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Not use
     */
    @Override
    protected void updateOrCreate() {
         throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    /**
     * Not use
     */
    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Not use
     */
    @Override
    public void makeMailMerging(String docName) {
       throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }
    
    
    
}
