package fr.evlanex.gestion.personne;

import fr.evlanex.app.DAOFactory.MainDAOFactory;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
 * Controller de la fenêtre Personne
 */
public class PersonneController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;

    @FXML
    private GridPane gpPersonne;
    @FXML
    private ComboBox cbxQualite;
    @FXML
    private ComboBox cbxListePer;
    @FXML
    private TextFieldLimited tfNom;
    @FXML
    private TextFieldLimited tfPrenom;
    @FXML
    private TextFieldLimited tfProfession;
    @FXML
    private TextFieldLimited tfSiretTva;
    @FXML
    private DatePickerSmart dpDateNaiss;
    @FXML
    private TextFieldLimited tfLieuNaiss;
    @FXML
    private TextFieldLimited tfAdresse1;
    @FXML
    private TextFieldLimited tfAdresse2;
    @FXML
    private TextFieldLimited tfAdresse3;
    @FXML
    private TextFieldLimited tfCp;
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private TextFieldLimited tfPays;
    @FXML
    private TextFieldLimited tfTelephone1;
    @FXML
    private TextFieldLimited tfTelephone2;
    @FXML
    private TextFieldLimited tfTelephone3;
    @FXML
    private TextFieldLimited tfTelephone4;
    @FXML
    private TextFieldLimited tfEmail1;
    @FXML
    private TextFieldLimited tfEmail2;
    @FXML
    private TextFieldLimited tfEmail3;
    @FXML
    private TextFieldLimited tfEmail4;
    @FXML
    private TextAreaLimited taRemarque;

    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;

    @FXML
    private Button btnAnnuler;

    @FXML
    private Button btnArchiver;

    @FXML
    private ComboBox<CategoriePersonne> cbxCategorie;

    private DAO<Personne> myContactDao;
    private DAO<Qualite> myQualiteDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<CategoriePersonne> myCategoriePersonneDao;

    private Personne myContact;
    private Qualite myQualite;
    private TypePaiement myTypePaiement;

    private LigneHistorique myLigneHistorique;

    private MyIdentifiant identifiantSelect;
    private MyIdentifiant idQualiteSelect;

    /**
     * Written as the table name on every history entry this window records.
     */
    private String tablePrincipaleAffectee = "Personne";

    /**
     * Appel de l'ensemble des méthodes communes d'initialisation de la fenêtre
     * en détail
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: listGp must be filled before dynamicController hands it to resizeForm.
        // The DAO fields stay null until factoryDAO runs, and majComboBox reads them.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
    }

    /**
     *
     * Ajoute les grid panes contenus dans la fenêtre qui doivent être vidés lors
     * d'un appel de la méthode annuler et dans les autres méthodes concernées (la
     * méthode résetGridPanes les réinitialise tous en une ligne --) Peut contenir une liste
     * de liste
     */
    @Override
    public void addGridPanesToClear() {
        // Only gpPersonne is registered. The grid panes reset by annuler, valider and supprimer,
        // and resized by resizeControl, are therefore gpPersonne alone, not gpFiche.
        listGp.add(gpPersonne);
    }

    /**
     * Appel méthode du parent final pour instancier les objets manager
     */
    @Override
    public void factoryDAO() {
        myContactDao = DAOFactory.getContactDAO();
        myQualiteDao = DAOFactory.getQualiteDAO();
        myLigneHistoriqueDao = MainDAOFactory.getLigneHistoriqueDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myCategoriePersonneDao = DAOFactory.getCategoriePersonneDAO();
    }

    /**
     *
     * Surcharge la méthode mise en tête de classe parente afin de créer son
     * propre paramètre et assigner une valeur dans la méthode updateCbx. A tout
     * moment il est possible d'intervenir sur les items des combobox Il suffit
     * de surcharger la méthode en fin de classe mère
     */
    @Override
    public void majComboBox() {
        // cbxQualite and cbxListePer hold MyIdentifiant items that are looked up again through the
        // DAO. cbxCategorie is filled with the objects themselves, so getValue returns a
        // CategoriePersonne directly.
        updateCbx(cbxQualite, myQualiteDao);
        updateCbx(cbxListePer, myContactDao);
        updateCbxWithObj(cbxCategorie, myCategoriePersonneDao);
        // The person list is cleared of any selection, so details() does nothing until the user
        // picks someone.
        resetCbx(cbxListePer);
        // A first entry is preselected so that majObjPersonne always finds a qualite and a
        // category to read.
        cbxQualite.getSelectionModel().selectFirst();
        cbxCategorie.getSelectionModel().selectFirst();
    }

    /**
     * Appel à la classe du redimensionnement
     */
    @Override
    public void dynamicController() {
        // resizeForm also hides the detail tabs at start.
        PersonneDynamicController personneDC = new PersonneDynamicController();
        personneDC.resizeForm(gpFiche, cbxListePer, tabPaneDetails, listGp);
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        GridPane.setMargin(btnArchiver, new Insets(0, 5, 0, 5));
        btnArchiver.setPrefWidth(Double.MAX_VALUE);
    }
    
    /**
     * Création des contrôles de validation propre à la fenêtre Personne
     */
    @Override
    public void validator() {
        // This runs from both details() and ajouter(), so a new validator is built each time a
        // form is opened.
        PersonneValidatorController personneVC = new PersonneValidatorController(tfNom, tfCp, cbxVille, tfEmail1, tfEmail2, tfEmail3, tfEmail4, tfTelephone1, tfTelephone2, tfTelephone3, tfTelephone4);
        //création des contrôles
        personneVC.createValidatorControls();
        // ajout du contrôle et de ses actions
        personneVC.validateControls(lblError, btnValider);
    }
    
    /**
     *
     * Instanciation ligne historique puis affection de l'unique instance d'Historique Valeurs
     * fixées pour un utilisateur unique (à revoir pour plusieurs utilisateurs)
     */
    @Override
    public void historiqueUtilisateur() {
        // gestion de l'historique de l'utilisateur unique
        myLigneHistorique = new LigneHistorique();
        // Every entry uses the single shared Historique. The same LigneHistorique object is reused
        // for each action and then replaced by what insertLigneHistorique returns.
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    /**
     * Methode contenant l'ensemble des évènements ponctuels et généraux de la
     * fiche détaillée
     */
    @Override
    public void eventForm() {
        // A chaque création d'un textField ayant des contraintes particulières , il faut ajouter l'écouteur approprié 
        // Activation du bouton valider en création dès que le nom atteint deux caractères
        ChangeListener activerValider = new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // This only acts when the whole name is plain ASCII letters. Spaces, hyphens or
                // accents skip both the uppercasing and the button. It reads tfNom directly rather
                // than newValue.
                if (tfNom.getText().matches("[a-zA-Z]+")) {
                    // setText fires this listener again with the uppercase text. The second pass
                    // leaves the text unchanged, so it stops there.
                    tfNom.setText(tfNom.getText().toUpperCase());
                    // The button is enabled only when the length is exactly 2 in create mode. For
                    // example, typing "du" gives "DU" and enables it.
                    if (tfNom.getText().length() == 2 && action.equals("create")) {
                        btnValider.setDisable(false);
                    }
                }

            }
        };
        tfNom.textProperty().addListener(activerValider);
        ChangeListener findVille = new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The lookup runs only when the postcode has exactly 5 characters, for example
                // "75001", and then the first city found is selected. Other lengths leave the
                // current city list as it is.
                if (newValue.length() == 5) {
                    cbxVille.setItems(FXCollections.observableArrayList(MainDAOFactory.getToolsDAO().findCityByCP(newValue)));
                    cbxVille.getSelectionModel().selectFirst();
                }

            }
        };
        tfCp.textProperty().addListener(findVille);
    }


    /**
     *
     * Appel méthode du parent commune à toutes les class + appel méthode de
     * remplissage de la fiche contact
     */
    @FXML
    public void details() {

        // Index -1 means no person is selected, for example right after resetCbx, and then nothing
        // is loaded.
        if (cbxListePer.getSelectionModel().getSelectedIndex() != -1) {
            super.details(tabPaneDetails);

            // The list items are MyIdentifiant, and getPerNum is the key used to load the record.
            identifiantSelect = (MyIdentifiant) cbxListePer.getSelectionModel().getSelectedItem();
            myContact = myContactDao.find(identifiantSelect.getPerNum());
            detailsPersonne();
            validator();
            btnArchiver.setVisible(true);
        }

    }


    /**
     * Ajout d'une fiche personne
     */
    @FXML
    public void ajouter() {
        super.ajouter(tabPaneDetails);

        resetCbx(cbxListePer);
        // Il faut utiliser un selectFirst si on ajoute une personne au préalable 
        // au contraire ne rien mettre, l'ajout d'une personne se fait soit à partir d'une entreprise ou ex nihilo :) 
        cbxQualite.getSelectionModel().selectFirst();
        // A blank Personne receives the form values in majObjPersonne when valider is clicked.
        myContact = new Personne();
        // The list is locked during creation so another person cannot be loaded over the new
        // record.
        cbxListePer.setDisable(true);
        validator();
        btnArchiver.setVisible(false);
    }

    /**
     * Annulation de l'ajout d'une personne
     */
    @FXML
    public void annuler() {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListePer);
        cbxListePer.setDisable(false);
        btnArchiver.setVisible(false);
    }

    
    /**
     * Méthode commune à tous les contrôleurs
     * Validation des données saisies
     */
    @FXML
    public void valider() {
        // An empty lblError means no validation message is shown. With any message present, the
        // click saves nothing.
        if (lblError.getText().equals("")) {
            // updateOrCreate reads the form fields, so it runs before the parent call that
            // receives listGp.
            updateOrCreate();

            super.valider(tabPaneDetails, listGp);
            cbxListePer.setDisable(false);
            btnArchiver.setVisible(false);
        }

    }

    /**
     * Suppression de la fiche personne
     */
    @FXML
    public void supprimer() {
        // History is written only when the parent reports the deletion done. myContact still holds
        // the deleted person's number and name for the entry.
        if (super.supprimer(myContactDao, myContact, tabPaneDetails, listGp)) {
            updateCbx(cbxListePer, myContactDao);
            btnArchiver.setVisible(false);
            // Ajout dans l'historique 
            
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);           
        }
    }


    /**
     *
     * Mise à jour de l'enregistrement en base de données
     */
    @Override
    public void updateOrCreate() {

        // Copies the form into myContact before it is stored.
        majObjPersonne();

        if (action.equals("create")) {

            // The returned object replaces myContact, so the number logged and the folder name
            // come from the stored record.
            myContact = myContactDao.create(myContact);

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());
            
            // The folder is made only on creation, after the record is stored. If the path is
            // missing, the alert appears but the person stays saved.
            createFolder();

        } else {
            myContactDao.update(myContact);

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myContact.getNum()));
            myLigneHistorique.setContenuProp(myContact.getNom() + " " + myContact.getPrenom());

        }
        // After any save the form counts as an update, so a second valider on the same form
        // updates the record instead of creating another.
        action = "update";
        updateCbx(cbxListePer, myContactDao);
        // This runs for creation and modification alike, and the returned line replaces the
        // current one.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }
    
    /**
     * Méthode de création du dossier Contacts/id_nom dans l'arbre des dossiers
     * documents dont le chemin est renseigné dans les paramètres 
     */
    private void createFolder () {
        // The path is built as documents path, company folder, "Contacts", then idSociete_nom.
        // With idSociete "A" and name "DUPONT", the last folder is "A_DUPONT".
        if (!Parametre.getMyInstance().getCheminDocuments().equals("")) {
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() 
                    + File.separator + SocieteController.getMySociete().getChemin()
                    + File.separator + "Contacts" + File.separator + 
                    myContact.getIdSociete() + "_" + myContact.getNom());
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Recherche des valeurs dans les comboxBox (systéme de combobox)
     */
    private void majObjPersonne() {

        // Comme je travaille avec la combobox étendue, il faut préalablement que je recherche la classe associée au nom de la combobox   
        
        myContact.setIdSociete("A");// définir nouvelle méthode statique pour identifiant Societe
       
        // Text fields are copied as they are, with no trimming.
        myContact.setNom(tfNom.getText());
        myContact.setPrenom(tfPrenom.getText());
        myContact.setProfession(tfProfession.getText());
        myContact.setSiretTVA(tfSiretTva.getText());
        // A missing birth date is stored as the day of the save.
        myContact.setDateNaissance(dpDateNaiss.getValue() != null ? dpDateNaiss.getValue() : LocalDate.now());
        myContact.setLieuNaissance(tfLieuNaiss.getText());
        myContact.setAdresse1(tfAdresse1.getText());
        myContact.setAdresse2(tfAdresse2.getText());
        myContact.setAdresse3(tfAdresse3.getText());
        myContact.setCP(tfCp.getText());
        // This is null when no city is selected.
        myContact.setVille(cbxVille.getValue());
        myContact.setPays(tfPays.getText());
        myContact.setTel1(tfTelephone1.getText());
        myContact.setTel2(tfTelephone2.getText());
        myContact.setTel3(tfTelephone3.getText());
        myContact.setTel4(tfTelephone4.getText());
        myContact.setEmail1(tfEmail1.getText());
        myContact.setEmail2(tfEmail2.getText());
        myContact.setEmail3(tfEmail3.getText());
        myContact.setEmail4(tfEmail4.getText());
        myContact.setRemarque(taRemarque.getText());

        // This needs a selected qualite. majComboBox and ajouter select the first entry.
        idQualiteSelect = (MyIdentifiant) cbxQualite.getSelectionModel().getSelectedItem();
        myQualite = myQualiteDao.find(idQualiteSelect.getQuaNum());
        myContact.setLaQualite(myQualite);

        // Provisoirement valeur statique typePaiement (à modifier pour combobox) 
        // A new person gets TypePaiement number 1. An existing person keeps the one loaded in
        // detailsPersonne.
        if (action.equals("create")) {
            myTypePaiement = myTypePaiementDao.find(1);
            myContact.setLeTypePaiement(myTypePaiement);
        }
        
        // Ajout catégorie personne
        myContact.setLaCategorie(cbxCategorie.getValue());
    }

    /**
     * Remplissage de la fiche personne
     */
    private void detailsPersonne() {
        tfNom.setText(myContact.getNom());
        tfPrenom.setText(myContact.getPrenom());
        tfProfession.setText(myContact.getProfession());
        tfSiretTva.setText(myContact.getSiretTVA());
        dpDateNaiss.setValue(myContact.getDateNaissance());
        tfLieuNaiss.setText(myContact.getLieuNaissance());
        tfAdresse1.setText(myContact.getAdresse1());
        tfAdresse2.setText(myContact.getAdresse2());
        tfAdresse3.setText(myContact.getAdresse3());
        // Setting tfCp fires findVille, which replaces the city list and selects its first entry.
        // The stored city must therefore be set after this line so that it wins.
        tfCp.setText(myContact.getCP().trim());
        cbxVille.setValue(myContact.getVille());//forcé car seulement un appel de la base suffisant (pas le CP) 
        tfPays.setText(myContact.getPays());
        tfTelephone1.setText(myContact.getTel1());
        tfTelephone2.setText(myContact.getTel2());
        tfTelephone3.setText(myContact.getTel3());
        tfTelephone4.setText(myContact.getTel4());
        tfEmail1.setText(myContact.getEmail1());
        tfEmail2.setText(myContact.getEmail2());
        tfEmail3.setText(myContact.getEmail3());
        tfEmail4.setText(myContact.getEmail4());
        taRemarque.setText(myContact.getRemarque());

        myQualite = myContact.getLaQualite();
        // The selection item is rebuilt from the stored Qualite's number and label.
        idQualiteSelect = new MyIdentifiant();
        idQualiteSelect.setQuaNum(myQualite.getNum()); 
        idQualiteSelect.setAffichage(myQualite.getLib());
        cbxQualite.getSelectionModel().select(idQualiteSelect);

        myTypePaiement = myContact.getLeTypePaiement();

        cbxCategorie.setValue(myContact.getLaCategorie());

    }

    /**
     * Sélection de la personne identifiée par son numéro
     * @param num 
     */
    public void selectCbxListePersonne(int num) {
        ObservableList<MyIdentifiant> dataPersonne = cbxListePer.getItems();
        // The loop does not stop at the first match. With no matching number, nothing is selected
        // or loaded.
        for (MyIdentifiant myId : dataPersonne) {
            if (myId.getPerNum() == num) {
                cbxListePer.getSelectionModel().select(myId);
                details();
            }
        }
    }
    
    /**
     * Méthode permettant la génération d'un document
     * @param docName 
     */
    @Override
    public void makeMailMerging(String docName) {
       // This always throws, so callers get no document for a person.
       throw new UnsupportedOperationException("Fonction non disponible pour le moment."); 
    }

    @FXML
    private void archiver(ActionEvent event) {
        btnArchiver.setVisible(false);
    }
}
