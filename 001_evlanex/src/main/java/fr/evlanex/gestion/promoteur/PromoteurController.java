package fr.evlanex.gestion.promoteur;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Promoteur form: picking in cbxPromoteur shows the details, ajouter starts a new promoteur and
 * valider writes it to the database.
 */
public class PromoteurController extends FicheController {
    //=== Controles javafx ======================================================

    // ComboBox du formulaire
    public ComboBox<Promoteur> cbxPromoteur;

    // Bouton
    public Button btnAjouter;

    //== ongletPane du formulaire
    public TabPane tabPaneDetails;

    //== Onglet du TabPane
    public Tab tabCoordonnees;
    public Tab tabDocs;

    //== GridPane ===============================================================
    public GridPane gpFiche;
    public GridPane gpDetails;

    //== Controller =============================================================
    public CoordonneesController coordonneesController;
    public DocumentController documentController;

    //=== Variable metier =======================================================
    private Promoteur promoteur;

    //=== Methode initialize ====================================================
    /**
     * Méthode (override) d'initialisation du formulaire
     * @param url 
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // coordonneesController is injected before this method runs, so the following steps can
        // use its grids and controls.
        super.initialize(url,rb);
        addGridPanesToClear();
        dynamicController();
        coordonneesController.init();
        coordonneesController.controllerParent = this;
        validator();
        eventForm();
        majComboBox();
        majComboBoxPrincipale();
    }

    
    //=== Methode abstract et/ou protected ======================================
    /**
     * (@inheritDoc) 
     */
    @Override
    protected void addGridPanesToClear() {
        // ajoute les grilles à réinitialiser dynamiquement
        listGp.add(gpDetails); 
        // The coordinate fields sit in the nested controller's grid, so that grid is registered
        // here to be reset along with gpDetails.
        listGp.add(coordonneesController.gpPersonne);
    }

    /**
     * (@inheritDoc) 
     */
    @Override
    protected void dynamicController() {
        cbxPromoteur.setPrefWidth(Double.MAX_VALUE);
        coordonneesController.cbxVille.setPrefWidth(Double.MAX_VALUE);
        coordonneesController.cbxQualite.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * (@inheritDoc) 
     */
    @Override
    protected void factoryDAO() {
    }
        
    /*
     * Methode de mise à jour/remplissage des ComboBox du formulaire
     */
    @Override
    protected void majComboBox() {
        // selectFirst makes the first qualite the default; with an empty list nothing is selected.
        coordonneesController.cbxQualite.setItems(FXCollections.observableList(DAOFactory.getQualiteDAO().getListeObj()));
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
    }

    /**
     * Méthode de mise à jour de la cbxPromoteur
     */
    public void majComboBoxPrincipale() {
        cbxPromoteur.getItems().clear();
        cbxPromoteur.setItems(FXCollections.observableList(DAOFactory.getPromoteurDAO().getListeObj()));
        // Index -1 leaves no promoteur selected, which details() checks before showing anything.
        cbxPromoteur.getSelectionModel().select(-1);
    }
    
    /**
     * (@inheritDoc) 
     */
    @Override
    protected void historiqueUtilisateur() {
        // aucun historique à gérer dans le formulaire
    }

    
    /**
     * (@inheritDoc) 
     */
    @Override
    protected void eventForm() {
       // aucun widget nécessitant d'un listener
    }
    
    /**
     * Méthode permetant de valider certains contrôles saisie avant de valider le formulaire
     */
    @Override
    protected void validator() {
        // Arguments are positional and mostly TextFields, so their order must match the
        // PromoteurValidatorController constructor; a swap still compiles but checks the wrong
        // field.
        PromoteurValidatorController vc = new PromoteurValidatorController(
                coordonneesController.tfNom,
                coordonneesController.tfCp,
                coordonneesController.cbxVille,
                coordonneesController.tfEmail1,
                coordonneesController.tfEmail2,
                coordonneesController.tfEmail3,
                coordonneesController.tfEmail4,
                coordonneesController.tfTelephone1,
                coordonneesController.tfTelephone2,
                coordonneesController.tfTelephone3,
                coordonneesController.tfTelephone4);

        // Must run before validateControls, which only tests controls already registered.
        vc.createValidatorControls();
        vc.validateControls(lblError, btnValider);        
    }

    //=== Methode event =========================================================
    /**
     * Methode d'événement permettant d'ajouter un promoteur
     * @param actionEvent 
     */
    public void ajouter(ActionEvent actionEvent) {
        // The new Promoteur is handed to coordonneesController before the lists reload; its
        // documents tab stays off because no dossier exists until updateOrCreate sets one.
        super.ajouter(tabPaneDetails);
        // recréation d'un objet Promoteur
        promoteur = new Promoteur();
        // désactive l'onglet des documents
        tabDocs.setDisable(true);
        // ré-initialisation de la variable métier de la partie coordonnee (le CoordonneeController doit travailler sur cette nouvelle variable) 
        reaffecterPersonne();
        majComboBoxPrincipale();
        majComboBox();
    }
    
    /**
     * Methode d'événement permettant de valider la saisie d'un promoteur
     * @param actionEvent 
     */
    public void valider(ActionEvent actionEvent) {
        // met à jour ou crée le promoteur en BDD
        updateOrCreate();
        // fait remonter au format lecture seule gpFiche
        super.valider(tabPaneDetails, listGp);
    }

    /**
     * Méthode d'événement permettant d'annuler la saisie d'un promoteur
     * @param actionEvent 
     */
    public void annuler(ActionEvent actionEvent) {
        // fait remonter au format lecture seule gpFiche
        super.annuler(tabPaneDetails, listGp);
        // supprime l'éventuel promoteur en cours de saisi d'un création
        promoteur = null;
        majComboBoxPrincipale();
    }

    /**
     * Méthode d'événement permettant de supprimer un promoteur
     * 
     * @param actionEvent 
     */
    public void supprimer(ActionEvent actionEvent){
        super.supprimer(DAOFactory.getPromoteurDAO(), promoteur, tabPaneDetails, listGp);
        promoteur = null;
        majComboBox();
        majComboBoxPrincipale();
    }
    
    /**
     * Méthode d'événement affichant le détail du promoteur sélectionné
     */
    public void details(ActionEvent actionEvent) {
        // Skipped while the selection index is -1, the state majComboBoxPrincipale leaves.
        if(!cbxPromoteur.getSelectionModel().isSelected(-1)) {
            super.details(tabPaneDetails);        
            //récupère le promoteur de la cbxPromoteur
            promoteur = cbxPromoteur.getValue();
            // ré-initialisation de la variable métier de la partie coordonnee (le CoordonneeController doit travailler sur cette nouvelle variable)        
            reaffecterPersonne();
            // active l'onglet des documents
            tabDocs.setDisable(false);
            // affiche les coordonnées du promoteur
            coordonneesController.details();
            // getDossier() already starts with File.separator, so it is appended directly after
            // the Promoteurs folder name.
            documentController.fill(File.separator + DirDocGeneraux.Promoteurs.toString() + promoteur.getDossier());
            }
    }
    
    /**
     * Methode de mise à jour/création de la BDD à partir du promoteur récupéré des controls
     */
    @Override
    protected void updateOrCreate() {
        // récupère les informations des contrôles dans la variable métier promoteur
        coordonneesController.majObj();
        // Crée le nom du dossier (répertoire)
        String dir = File.separator + this.promoteur.getNom() + " " + this.promoteur.getPrenom();
        // Built after majObj so it uses the name just typed. Over 10 characters only the first 9
        // are kept, e.g. "/Dupont Jean" (12) becomes "/Dupont J". PromoteurDAO.create then adds
        // "_" and the new number, so promoteurs sharing the prefix keep separate folders;
        // PromoteurDAO.updateDossier applies the same rule.
        if (dir.length() > 10) {
            dir = dir.substring(0, 9);
        }
        // affecte le nom du dossier à la variable métier 
        this.promoteur.setDossier(dir);
        // met à jour ou crée la variable métier promoteur en BDD
        if (action.equals("create")) {
            // create returns the promoteur carrying its new number; keeping it lets a later update
            // reach the same person.
            this.promoteur = DAOFactory.getPromoteurDAO().create(promoteur);
        } else {
            DAOFactory.getPromoteurDAO().update(promoteur);
        }
        // met à jour de la liste déroulante des promoteurs
        majComboBoxPrincipale();
    }

    /**
     * Réaffecte la personne aux contrôles du formulaire
     */
    public void reaffecterPersonne(){
        // coordonneesController reads and fills myPersonne, so this must follow every change of
        // promoteur.
        coordonneesController.myPersonne = promoteur;
    }
    
}
