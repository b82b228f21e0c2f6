/*
 * Controller for the form that creates or edits a tile. initialize resizes the form, creates the
 * DAOs, fills the function combo box, reads the current user from Historique and sets a default
 * colour. The caller must supply the action, the stage and the AccueilController, and in edit mode
 * must also call details. valider then copies the form into the Tuile, saves it through TuileDAO,
 * closes the stage and reloads the home-screen tiles.
 */
package fr.evlanex.app.tuile;

import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.VueFlottanteDynamicController;
import fr.evlanex.app.utilisateur.Utilisateur;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class TuileController extends FicheController {

    @FXML
    private GridPane gpFiche, gpDetails;

    @FXML
    private TextFieldLimited tfLib;

    @FXML
    private ColorPicker cpTuile;

    @FXML
    private Label lblError;

    @FXML
    private Button btnValider;

    private Tuile myTuile;

    private TuileDAO myTuileDao;
    private FonctionDAO myFonctionDao;
    private GroupeDAO myGroupeDao;
    
    private AccueilController accueilController;

    private Utilisateur  myUtilisateur;

    @FXML
    private ComboBox<Fonction> cbxFonctions;

    private Stage stage;

    /**
     * The order matters: majComboBox uses the FonctionDAO created by factoryDAO, and the grid pane
     * has to be in listGp before dynamicController resizes it.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        addGridPanesToClear();
        /**
         * Redimensionnement du formulaire
         */
        dynamicController();
        /**
         * Instanciation des objets
         */
        factoryDAO();
        /**
         * Initialisation des ComboBox
         */
        majComboBox();
        /**
         * Récupération de l'utilisateur courant
         */
        getUtilisateur();
        /**
         * Initilisation des controles
         */
        initControls();

    }

    @Override
    protected void dynamicController() {
        VueFlottanteDynamicController publipostageDC = new VueFlottanteDynamicController();
        publipostageDC.resizeForm(listGp, gpFiche);
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDetails);

    }

    @Override
    protected void factoryDAO() {
        myTuileDao = new TuileDAO();
        myFonctionDao = new FonctionDAO();
        myGroupeDao = new GroupeDAO();
        
    }

    @Override
    protected void eventForm() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Fonction.toString returns its label, which is what the combo box shows. If the list is
     * empty, selectFirst selects nothing, and majObjTuile would then store a null function.
     */
    @Override
    protected void majComboBox() {
        cbxFonctions.setItems(FXCollections.observableArrayList(myFonctionDao.getListeObj()));
        cbxFonctions.getSelectionModel().selectFirst();
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only the action "create" calls create; any other value, null included, calls update. The
     * Tuile returned by the DAO replaces myTuile.
     */
    @Override
    protected void updateOrCreate() {
        majObjTuile();

        if ("create".equals(action)) {
            myTuile = myTuileDao.create(myTuile);
            
        } else {
            myTuile = myTuileDao.update(myTuile);
        }
    }

    /**
     * In create mode a new Tuile is made here. In any other mode, myTuile must already have been
     * set by details. After saving, the home controller's tile references are cleared and its
     * tiles are reloaded for the current user.
     */
    @FXML
    private void valider() {
        if ("create".equals(action)) {
            myTuile = new Tuile();
        }
        updateOrCreate();
        
        stage.close();
        accueilController.setTuileC(null);
        accueilController.setTuileView(null);
        accueilController.chargementTuiles(myUtilisateur);
    }

    /**
     * Charger les informations saisies dans l'objet Tuile
     */
    private void majObjTuile() {

        myTuile.setLibelle(tfLib.getText());
        // The ColorPicker value prints as "0x" plus 8 hex digits (RRGGBBAA), so "0x1a638cff"
        // becomes "#1a638cff". Tuile puts this string into its CSS, and details reads it back with
        // Color.valueOf.
        myTuile.setCouleurTuile(cpTuile.getValue().toString().replace("0x", "#"));
        myTuile.setFonction(cbxFonctions.getValue());
        myTuile.setUtilisateur(myUtilisateur);

    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAccueilController(AccueilController accueilController) {
        this.accueilController = accueilController;
    }

    private void getUtilisateur() {
        myUtilisateur = Historique.getMyInstance().getUtilisateur();
    }

    /**
     * Sets the default tile colour for a new tile; details overrides it when an existing tile is
     * loaded.
     */
    private void initControls() {
        cpTuile.setValue(Color.web("#1a638cff"));
        
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }


    /**
     * Fills the form from an existing tile and keeps a reference to it, so valider updates that
     * same object. The combo box value is the tile's own Fonction, and Fonction equality compares
     * only the number.
     */
    public void details(Tuile tuile) {
        myTuile = tuile;
        tfLib.setText(myTuile.getLibelle());
        cpTuile.setValue(Color.valueOf(tuile.getCouleurTuile()));
        cbxFonctions.setValue(myTuile.getFonction());

    }

}
