/*
 * JavaFX form controller for listing, viewing, creating, editing and deleting agencies. The user
 * picks an agency in cbxAgence and details copies it into the fields, or ajouter starts from a new
 * Agence pre-filled from the current société. valider then copies the fields back with majObj,
 * saves through the agency DAO and refreshes both this list and the sidebar's list. myAgence is
 * the single object shared by these steps, while the static agence, loaded on demand, is a
 * separate current-agency holder exposed through static methods.
 */
package fr.evlanex.gestion.agence;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Controleur de la fenêtre des agences
 */
public class AgenceController extends FicheController {
    // <editor-fold defaultstate="collapsed" desc="VARIABLES">

    @FXML
    private GridPane gpFiche;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TextField tfRaisonSociale;
    @FXML
    private TextField tfAdresse1;
    @FXML
    private TextField tfAdresse2;
    @FXML
    private TextField tfAdresse3;
    @FXML
    private TextFieldLimited tfCP;
    @FXML
    private TextField tfTel;
    @FXML
    private TextField tfFax;
    @FXML
    private TextField tfSiteWeb;
    @FXML
    private TextAreaLimited tfObservations;
    @FXML
    private Label lblError;
    @FXML // fx:id="btnSupprimer"
    private Button btnSupprimer; // Valeur injectée par FXMLLoader
    @FXML // fx:id="btnAnnuler"
    private Button btnAnnuler; // Valeur injectée par FXMLLoader
    @FXML // fx:id="btnValider"
    private Button btnValider; // Valeur injectée par FXMLLoader
    @FXML
    private ComboBox<String> cbxVille;

    /**
     * Public field; it lists each agency returned by the DAO and supplies the selection used by
     * details and supprimer.
     */
    public ComboBox<Agence> cbxAgence;
    // </editor-fold>

    private Stage mainStage;

    /**
     * Application-wide current agency, separate from the one being edited in myAgence.
     */
    private static Agence agence;

    /**
     * Object being edited: details sets it to the very instance held in cbxAgence, or ajouter sets
     * it to a new Agence; majObj then fills it, and valider and supprimer pass it to the DAO.
     */
    private Agence myAgence;

    public static Agence getAgence() {
        // Lazily loads agency number 1 on first access; as long as the field is still null, each
        // call queries the DAO again.
        if (agence == null) {
            agence = DAOFactory.getAgenceDAO().find(1);
        }
        return agence;
    }

    public static void setAgence(Agence agence) {
        AgenceController.agence = agence;
    }

    /**
     * @param url
     * @param rb
     * Initialise le contrôleur de la classe. & appel des méthodes qui assure le dynamisme de la classe:
     * section des Gridpanes devant être vidés lors de l’annulation et ajout des validateurs de contrôle de saisie dans la création.
     * Appel du filtre de recherche pour le champ ville (cbxVille).
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The superclass is initialised first, before the calls below use listGp and the injected
        // controls.
        super.initialize(url, rb);

        addGridPanesToClear();

        dynamicController();

        validator();

        eventForm();
        
        majComboBox();
    }

    /**
     * Sections de GridPanes réinitialisation et passée en Enable (disable(false))
     */
    @Override
    public void addGridPanesToClear() {
        listGp.add(gpDetails);
    }

    /**
     * Étire les listes déroulantes sur toute la largeur disponible
     */
    @Override
    public void dynamicController() {
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        cbxAgence.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    public void validator() {
        // The fields checked are raison sociale, first address line, postcode and telephone;
        // validateControls ties their state to lblError and btnValider.
        AgenceValidatorController agenceVC = new AgenceValidatorController(tfRaisonSociale, tfAdresse1, tfCP, tfTel);

        agenceVC.createValidatorControls();

        agenceVC.validateControls(lblError, btnValider);
    }

    /**
     * C'est dans cette section que les actions 'interactives' des TextField seront gérées
     * Permet de recevoir les entrées d'EventHandler
     */
    @Override
    public void eventForm() {
        UtilForm.findVille(tfCP, cbxVille);
    }

    @Override
    protected void majComboBox() {
        cbxAgence.setItems(FXCollections.observableArrayList(DAOFactory.getAgenceDAO().getListeObj()));
    }

    /*****************/
    /**
     * BOUTONS PRINCIPAUX
     */
    /****************/

    @Override
    protected void updateOrCreate() {
        // action comes from FicheController; any value other than create is treated as an update.
        if (action.equals("create")) {
            DAOFactory.getAgenceDAO().create(myAgence);
        } else {
            DAOFactory.getAgenceDAO().update(myAgence);
        }
        // Reloading replaces the list items, so the saved agency is set back as the value to keep
        // it displayed.
        majComboBox();
        cbxAgence.setValue(myAgence);
    }
    
     @Override
    protected void factoryDAO() {}

    @Override
    public void historiqueUtilisateur() {}
    
    public void details() {
        // Nothing happens without a selection; otherwise myAgence becomes the selected instance
        // itself, so later edits made by majObj change that object in the list directly.
        if (cbxAgence.getValue() != null) {
            super.details(tabPaneDetails);   
                myAgence = cbxAgence.getValue();
                
                tfRaisonSociale.setText(myAgence.getRaisonSociale());
                tfAdresse1.setText(myAgence.getAdresse1());
                tfAdresse2.setText(myAgence.getAdresse2());
                tfAdresse3.setText(myAgence.getAdresse3());
                tfTel.setText(myAgence.getTelephone());
                tfFax.setText(myAgence.getFax());
                tfSiteWeb.setText(myAgence.getSiteWeb());
                tfObservations.setText(myAgence.getObservations());
                tfCP.setText(myAgence.getCP());
                cbxVille.setValue(myAgence.getVille());
        }
    }
    
    public void ajouter() {
        // The superclass prepares the tabs before a fresh Agence replaces myAgence; only site web
        // and observations are copied from the current société.
        super.ajouter(tabPaneDetails);
        // Objet créé lors de l'ajout
        myAgence = new Agence();
        // Insert info from Societe class 
        tfSiteWeb.setText(SocieteController.getMySociete().getSiteWeb());
        tfObservations.setText(SocieteController.getMySociete().getObservations());
    }
    
    @FXML
    public void valider() {
        // Requires myAgence to be set first by details or ajouter. The fields are copied into it
        // before updateOrCreate, so the DAO receives the form values. The sidebar is refreshed
        // last, so that it lists the saved agency, and selecting myAgence there relies on equality
        // by number.
        majObj();
        updateOrCreate();
        super.valider(gpDetails);
        SidebarController.getMyInstance().majComboBoxAgence();
        SidebarController.getMyInstance().cbxAgence.getSelectionModel().select(myAgence);
    }
    
    /**
     * Copies every form field into myAgence, including the city chosen in cbxVille; the mail
     * settings are not touched and keep whatever values the object already had.
     */
    private void majObj(){
        myAgence.setRaisonSociale(tfRaisonSociale.getText());
        myAgence.setAdresse1(tfAdresse1.getText());
        myAgence.setAdresse2(tfAdresse2.getText());
        myAgence.setAdresse3(tfAdresse3.getText());
        myAgence.setTelephone(tfTel.getText());
        myAgence.setFax(tfFax.getText());
        myAgence.setSiteWeb(tfSiteWeb.getText());
        myAgence.setObservations(tfObservations.getText());
        myAgence.setCP(tfCP.getText());
        myAgence.setVille(cbxVille.getValue());
    }
    
    @FXML
    public void annuler() {
        // listGp holds gpDetails, added in addGridPanesToClear, so that grid is the one that gets
        // reset.
        super.annuler(tabPaneDetails, listGp);
    }

    @FXML
    public void supprimer() {
        // Deletes myAgence, then resets the form and reloads cbxAgence so the removed agency drops
        // out of the list.
        if (cbxAgence.getValue() != null) {               
            DAOFactory.getAgenceDAO().delete(myAgence);
            super.annuler(tabPaneDetails, listGp);
            majComboBox();
        }
    }

    /******************************/
    /**
     * GETTERS & SETTERS
     */
    /*****************************/
    public Stage getMainStage() {
        return mainStage;
    }

    public void setMainStage(Stage mainStage) {
        this.mainStage = mainStage;
    }

}
