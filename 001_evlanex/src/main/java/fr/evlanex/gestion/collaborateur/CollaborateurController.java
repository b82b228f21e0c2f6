package fr.evlanex.gestion.collaborateur;

import fr.evlanex.app.commons.FicheController;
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

public class CollaborateurController extends FicheController {

    public ComboBox<Collaborateur> cbxColLabo;
    public Button btnAjouter;
    public TabPane tabPaneDetails;
    public Tab tabCoordonnees;
    public Tab tabDocs;
    public ComboBox<TypeCollaborateur> cbxTypeCollabo;
    public GridPane gpFiche;
    public GridPane gpDetails;
    public fr.evlanex.app.components.CoordonneesController coordonneesController;
    public fr.evlanex.app.components.DocumentController documentController;

    /**
     * la collaborateur à créer ou à modifier
     */
    private Collaborateur collaborateur;

    /**
     * Initialise le controller
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Initialisation du controller
        super.initialize(url, rb);

        // On definit la liste des gP d'un form qui vont être réinitialiser pour la vue
        addGridPanesToClear();

        // Controller dynamique du form
        dynamicController();

        // Initialisation des coordonnées
        coordonneesController.init();
        // The parent reference is set after init, once the coordinates form is ready.
        coordonneesController.controllerParent = this;

        // Validateur du form
        validator();

        // Initialisation des events du form
        eventForm();

        // Ajout des éléments pour les combo box secondaires (autres)
        majComboBox();
        majComboBoxPrincipale();
    }

    /**
     * Liste des GP qui seront réinitilaisés lors des annuler et des ajouter
     */
    @Override
    protected void addGridPanesToClear() {

        listGp.add(gpDetails);
        // The person fields of the coordinates form are cleared together with the details.
        listGp.add(coordonneesController.gpPersonne);

    }

    @Override
    protected void dynamicController() {

        cbxColLabo.setPrefWidth(Double.MAX_VALUE);
        cbxTypeCollabo.setPrefWidth(Double.MAX_VALUE);
        coordonneesController.cbxVille.setPrefWidth(Double.MAX_VALUE);
        coordonneesController.cbxQualite.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    protected void majComboBox() {

        coordonneesController.cbxQualite.setItems(
                FXCollections.observableList(
                        DAOFactory.getQualiteDAO().getListeObj()));

        coordonneesController.cbxQualite.getSelectionModel().selectFirst();

        cbxTypeCollabo.setItems(
                FXCollections.observableList(
                        DAOFactory.getTypeCollaborateurDAO().getListeObj()));
        cbxTypeCollabo.getSelectionModel().selectFirst();

    }

    public void majComboBoxPrincipale() {

        // On vide la combo
        cbxColLabo.getItems().clear();

        // Renseignement de la BC principale
        cbxColLabo.setItems(
                FXCollections.observableList(
                        DAOFactory.getCollaborateurDAO().getListeObj()));
        // Index -1 leaves no entry selected, so details does nothing until the user picks one.
        cbxColLabo.getSelectionModel().select(-1);
    }

    /**
     * Permet de définir les controls à valider et le message d'erreur
     */
    @Override
    protected void validator() {

        CollaborateurValidatorController vc = new CollaborateurValidatorController(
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

        // Contrôle
        vc.createValidatorControls();

        // Initialisation des controles
        vc.validateControls(lblError, btnValider);

    }

    /**
     * On affecte des évènements sur certains éléments du form
     */
    @Override
    protected void eventForm() {
    }

    /**
     * Invoqué pour ajouter un enregistrement dans la table Collaborateur
     *
     * @param actionEvent
     */
    public void ajouter(ActionEvent actionEvent) {

        super.ajouter(tabPaneDetails);

        // Instanciation d'une collaborateur et suppression des traces lors d'un annuler
        collaborateur = new Collaborateur();

        // On désactive l'onglet docs
        tabDocs.setDisable(true);

        // The new collaborateur is created just above, so the coordinate fields now fill this
        // fresh object, not the previous one.
        reaffecterPersonne();
        majComboBoxPrincipale();

        // On vide les autres combo box et liste box
        majComboBox();

    }

    /**
     * Invoqué pour valider une entrée dans la table collaborateur
     *
     * @param actionEvent
     */
    public void valider(ActionEvent actionEvent) {

        // On commence par créer ou updater le collaborateur
        updateOrCreate();

        // updateOrCreate reads the form fields into the object, so it runs before the parent step.
        super.valider(tabPaneDetails, listGp);

    }

    /**
     * Invoqué pour annuler un enregistrement dans la table collaborateur
     *
     * @param actionEvent
     */
    public void annuler(ActionEvent actionEvent) {

        // On supprime les traces
        super.annuler(tabPaneDetails, listGp);
        collaborateur = null;

        majComboBoxPrincipale();

    }

    /**
     * Invoqué pour enlever un enregistrement dans la table collaborateur
     *
     * @param actionEvent
     */
    public void supprimer(ActionEvent actionEvent) {

        super.supprimer(DAOFactory.getCollaborateurDAO(), collaborateur, tabPaneDetails, listGp);
        collaborateur = null;
        majComboBox();
        majComboBoxPrincipale();

    }

    /**
     * Affiche les details d'un collaborateur
     *
     * @param actionEvent
     */
    public void details(ActionEvent actionEvent) {

        // A selection is required. With nothing selected, getValue would be null, and getDossier
        // below would fail.
        if (cbxColLabo.getSelectionModel().isSelected(-1) == false) {

            super.details(tabPaneDetails);
            collaborateur = cbxColLabo.getValue();
            // The person must be reassigned before coordonneesController.details so that it shows
            // this collaborateur.
            reaffecterPersonne();
            tabDocs.setDisable(false);
            coordonneesController.details();
            // The dossier already starts with a separator. The path is therefore separator, then
            // the Collaborateurs folder name, then the dossier.
            documentController.fill(File.separator + DirDocGeneraux.Collaborateurs.toString() + collaborateur.getDossier());
            cbxTypeCollabo.getSelectionModel().select(collaborateur.getTypeCollaborateur());
        }

    }

    /**
     * Met à jour le BC principale courant Ou Ajouter un collaborateur
     */
    @Override
    protected void updateOrCreate() {

        // On récupère les champs
        coordonneesController.majObj();
        this.collaborateur.setTypeCollaborateur(cbxTypeCollabo.getValue());

        // On définit le dossier
        String dir = File.separator + this.collaborateur.getNom() + " " + this.collaborateur.getPrenom();
        // The name part is at most 10 characters. A longer one keeps its first 9, so "/ABCDEFG
        // HIJ" (12) becomes "/ABCDEFG ". A length of exactly 10 is kept whole. CollaborateurDAO.create
        // then adds "_" and the new number, so collaborators sharing the prefix keep separate folders.
        if (dir.length() > 10) {

            dir = dir.substring(0, 9);

        }
        this.collaborateur.setDossier(dir);

        // On crée ou updater
        if (action.equals("create")) {

            // The instance returned by create replaces the local one, and later edits apply to it.
            this.collaborateur = DAOFactory.getCollaborateurDAO().create(this.collaborateur);

        } else {

            DAOFactory.getCollaborateurDAO().update(this.collaborateur);

        }

        // Maj comboBoxPrincipale avec le collaborateur
        majComboBoxPrincipale();

    }

    /**
     * Réaffecte le collaborateur comme personne des coordonnées
     */
    public void reaffecterPersonne() {

        // This shares the same object rather than a copy. Fields written by
        // coordonneesController.majObj therefore land in this collaborateur.
        coordonneesController.myPersonne = this.collaborateur;

    }

    @Override
    protected void factoryDAO() {}

    @Override
    protected void historiqueUtilisateur() {}

}
