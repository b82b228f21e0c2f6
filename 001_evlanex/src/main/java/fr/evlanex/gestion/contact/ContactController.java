package fr.evlanex.gestion.contact;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 */
public class ContactController extends FicheController {

    // Liste des contacts
    public ComboBox<MyIdentifiant> cbxListePer;

    // Fiche contact
    @FXML
    private GridPane gpFiche;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;
    @FXML
    private Label lblError;

    // Bouton spécifique aux contacts
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnArchiver;

    // ComboBox
    @FXML
    private ComboBox<CategoriePersonne> cbxCategorie;
    // Objets
    private Personne myContact;
    private LigneHistorique myLigneHistorique;
    private MyIdentifiant identifiantSelect;
    // Objets spéciaux
    private String tablePrincipaleAffectee = "Personne";

    // Panneau des coordonnées
    public CoordonneesController coordonneesController;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent setup runs first. The calls after it depend on coordonneesController already
        // being injected from the FXML, since they read its grid and fields.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        // The shared history line is prepared here, before any save or delete can write one.
        historiqueUtilisateur();
        dynamicController();
        // Injection du panneau de la coordonnée
        coordonneesController.controllerParent = this;
        coordonneesController.init();
    }    
    
    @Override
    public void addGridPanesToClear() {
        // Adds the coordinates grid to listGp, so the shared annuler, valider and supprimer
        // handlers also act on that panel.
        listGp.add(coordonneesController.gpPersonne);
    }

    @Override
    public void factoryDAO() {
    }

    @Override
    public void majComboBox() {
        // Categorie personne
        updateCbxWithObj(cbxCategorie, DAOFactory.getCategoriePersonneDAO());
        // Liste contacts
        cbxListePer.setItems(FXCollections.observableArrayList(DAOFactory.getContactDAO().getListe()));
        // Sélection de la première ligne
        cbxCategorie.getSelectionModel().selectFirst();
    }

    @Override
    public void dynamicController() {
        ContactDynamicController contactDC = new ContactDynamicController();
        contactDC.resizeForm(gpFiche, cbxListePer, tabPaneDetails, listGp);
        // Modification des icones
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        // Taille du bouton archiver
        GridPane.setMargin(btnArchiver, new Insets(0, 5, 0, 5));
        // A preferred width of Double.MAX_VALUE lets the button grow to fill its grid cell.
        btnArchiver.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    public void validator() {
        // A new validator is built each time a contact is opened or created, bound to the
        // coordinate fields.
        ContactValidatorController contactVC = new ContactValidatorController(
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
        contactVC.createValidatorControls();
        // Writes its messages to lblError; valider saves only when that label is empty.
        contactVC.validateControls(lblError, btnValider);
    }

    @Override
    public void historiqueUtilisateur() {
        // A single history line object is reused for every action on this form; its target table
        // stays "Personne".
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        // Option dynamique
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }
    
    @Override
    public void eventForm() {
    }

    /**
     * An index of -1 means nothing is selected, for example right after resetCbx.
     */
    @FXML
    public void details() {
        // Si une ligne specifique est sélectionnée
        if (cbxListePer.getSelectionModel().getSelectedIndex() != -1) {
            // Gestion des details commune à fiche + spécifique
            super.details(tabPaneDetails);
            // recuperation de l'identifiant
            identifiantSelect = cbxListePer.getSelectionModel().getSelectedItem();
            // Contact
            myContact = DAOFactory.getContactDAO().find(identifiantSelect.getPerNum());
            // Injection de l'objet contact dans le controlleur
            coordonneesController.myPersonne = myContact;
            // Details
            detailsPersonne();
            // Validator
            validator();
            // Affichage du bouton archiver
            btnArchiver.setVisible(true);
        }
    }

    @FXML
    public void ajouter() {
        // Gestion des details commune à fiche + spécifique
        super.ajouter(tabPaneDetails);
        // Action dynamique sur controle 
        resetCbx(cbxListePer);
        // Defaults the quality and category of the new contact to the first entries.
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        cbxCategorie.getSelectionModel().selectFirst();
        // Nouveau contact
        myContact = new Personne();
        // Injection de l'objet contact dans le controlleur
        coordonneesController.myPersonne = myContact;
        // Désactivation de la liste de contacts
        cbxListePer.setDisable(true);
        // Validator
        validator();
        // Affichage du bouton
        btnArchiver.setVisible(false);
    }

    @FXML
    public void annuler() {
        // Gestion commune à fiche + spécifique
        super.annuler(tabPaneDetails, listGp);
        // Action dynamique sur controle 
        resetCbx(cbxListePer);
        // Réactivation de la liste de contacts
        cbxListePer.setDisable(false);
        // Affichage du bouton
        btnArchiver.setVisible(false);
    }

    @FXML
    public void valider() {
        // Si le formulaire est validé
        if (lblError.getText().equals("")) {
            // Update ou Creation
            updateOrCreate();
            // Gestion commune à fiche + spécifique
            super.valider(tabPaneDetails, listGp);
            // Action dynamique sur controle 
            // Réactivation de la liste de contacts
            cbxListePer.setDisable(false);
            // Affichage du bouton
            btnArchiver.setVisible(false);
        }
    }

    @FXML
    public void supprimer() {
        // Appel de la classe de suppression commune
        if (super.supprimer(DAOFactory.getContactDAO(), myContact, tabPaneDetails, listGp)) {
            // The list is refreshed only when the shared delete reports success.
            updateCbx(cbxListePer, DAOFactory.getContactDAO());
            // Affichage du bouton
            btnArchiver.setVisible(false);
            // Mise à jour de l'objet LigneHistorique
            myLigneHistorique.setDateNow();
            // The deleted contact's id and name are still held in memory, so the history line can
            // record them.
            myLigneHistorique.setActionProp("Suppression");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());
            // Sauvegarde de la ligne d'évenements
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        }
    }

    @Override
    public void updateOrCreate() {
        // Création de l'objet à partir des champs du formulaire
        majObjPersonne();
        // Sauvegarde en base de donnée
        if (action.equals("create")) {
            // Ajout en base en récuperant l'id
            myContact = DAOFactory.getContactDAO().create(myContact);
            // Remplissage de l'objet ligne d'historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());
            // Création du dossier
            createFolder();
        } else {
            // Mise à jour de l'objet dans la base
            DAOFactory.getContactDAO().update(myContact);
            // Remplissage de l'objet ligne d'historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());
        }
        // Action dynamique des composants
        action = "update";
        // Refreshed before the history insert, so the new or renamed contact shows at once.
        updateCbx(cbxListePer, DAOFactory.getContactDAO());
        // Sauvegarde de la ligne d'évenements
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);        
    }
    
    private void createFolder() {
        // Si le cheminDocument est renseigné dans les paramètres
        if (!Parametre.getMyInstance().getCheminDocuments().equals("")) {
            // The path is the documents root, then the company folder, then "Contacts", then
            // "<idSociete>_<nom>", for example ".../Contacts/A_<nom>".
            DirTools.CreateDirServer(
                    Parametre.getMyInstance().getCheminDocuments()
                    + File.separator + SocieteController.getMySociete().getCheminDoc()
                    + File.separator + "Contacts"
                    + File.separator + myContact.getIdSociete() + "_" + myContact.getNom());
        } // Sinon message d'erreur
        else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }

    private void majObjPersonne() {
        // The company id is set to "A" before the form values are copied into the shared object.
        myContact.setIdSociete("A");
        // myContact and coordonneesController.myPersonne are the same object, so majObj fills
        // myContact.
        coordonneesController.majObj();
        // cbxCategorie
        myContact.setCategorie(cbxCategorie.getValue());
    }

    private void detailsPersonne() {
        // The categorie from find is a new object, so matching it against the combo items goes by
        // equals.
        coordonneesController.details();
        // cbxCategorie
        cbxCategorie.getSelectionModel().select(myContact.getCategorie());
    }
    
    /**
     * Sélectionne le contact correspondant à l'id passé dans la liste des contacts
     * @param num 
     */
    public void selectCbxListePersonne(int num) {
        // The loop does not stop at the first match; each entry with this num is selected and
        // opened in turn. When no entry matches, nothing changes.
        ObservableList<MyIdentifiant> dataPersonne = cbxListePer.getItems();
        for (MyIdentifiant myId : dataPersonne) {
            if (myId.getPerNum() == num) {
                cbxListePer.getSelectionModel().select(myId);
                details();
            }
        }
    }
    
    @Override
    public void makeMailMerging(String docName) {
        // Always throws; mail merging is not offered for contacts.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    

    @FXML
    private void archiver(ActionEvent event) {
        // Only hides the button; no data is changed here.
        btnArchiver.setVisible(false);
    }

}
