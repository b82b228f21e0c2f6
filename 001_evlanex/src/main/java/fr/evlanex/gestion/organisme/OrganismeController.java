package fr.evlanex.gestion.organisme;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Un "petit" controleur qui gére la fenètre de saisie des organismes
 */
public class OrganismeController extends FicheController {
    
    // <editor-fold defaultstate="collapsed" desc="1ERE PARTIE : ATTRIBUTS">
    
    //<editor-fold defaultstate="collapsed" desc="1.1 Attributs @FXML">
    
    /* Les attributs @FXML : les éléments constitutifs de la fenètre */
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpOrganisme;
    @FXML
    private ComboBox<Organisme> cbxListeOrganisme;
    @FXML
    private Button btnArchiver;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;
    @FXML
    private TextFieldLimited tfNom;
    @FXML
    private TextFieldLimited tfContact;
    @FXML
    private TextFieldLimited tfSiretTva;
    @FXML
    private TextFieldLimited tfAdresse1;
    @FXML
    private TextFieldLimited tfAdresse2;
    @FXML
    private TextFieldLimited tfAdresse3;
    @FXML
    private TextFieldLimited tfCp;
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
    private TextFieldLimited tfLabelTelephone1;
    @FXML
    private TextFieldLimited tfLabelTelephone2;
    @FXML
    private TextFieldLimited tfLabelTelephone3;
    @FXML
    private TextFieldLimited tfLabelTelephone4;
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
    private ComboBox<String> cbxVille;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="1.2 Autres attributs">
    // organisme qui sera traité par le controleur
    private Organisme myOrganisme;
    
    // ligne d'historique traité par le controleur
    private LigneHistorique myLigneHistorique;
    
    // Utilisé pour créer l'historique des actions
    private String tablePrincipaleAffectee = "Organisme";
        
    private DAO<Organisme> myOrganismeDao;
    private DAO<TypePaiement> myTypePaiementDao;
    
        // l'objet DAO pour l'historique
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    
    // type de paiement affecté à l'organisme
    private TypePaiement myTypePaiement;
    //</editor-fold>
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="2EME PARTIE : METHODES">
    
    //<editor-fold defaultstate="collapsed" desc="2.1 initialize --OBLIGATOIRE--">
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: listGp must be filled before the parent clears it, and the DAOs must
        // exist before majComboBox reads myOrganismeDao. historiqueUtilisateur must run before any
        // save or delete writes a history line.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="2.2 Les évènements @FXML">
    
    @FXML
    private void details(ActionEvent event) {
        // An index of -1 means nothing is selected, so the button then does nothing.
        if (cbxListeOrganisme.getSelectionModel().getSelectedIndex() != -1){
            myOrganisme = cbxListeOrganisme.getValue();
            super.details(tabPaneDetails); // bloque les champs
            detailsOrganisme();
            // A new set of validators is built on every details or ajouter call, after the fields
            // are filled.
            validator();
            btnArchiver.setVisible(true);
        }
    }
    
    @FXML
    private void ajouter(ActionEvent event) {
        super.ajouter(tabPaneDetails); // débloque certains champs et annule et valide
        resetCbx (cbxListeOrganisme); // remet à zèro le combobox
        // This is an empty object that majObjOrganisme fills. Its num is known only after the
        // create call returns it.
        myOrganisme = new Organisme(); // On créé un organisme vide
        // The list stays disabled while editing so a new selection cannot replace myOrganisme.
        // annuler and valider re-enable it.
        cbxListeOrganisme.setDisable(true);
        validator();
        btnArchiver.setVisible(false);
    }
    
    @FXML
    private void archiver(ActionEvent event) {
    }
    
    @FXML
    private void supprimer(ActionEvent event) {
        // Only an organisme that is not in use can reach the shared deletion. Otherwise the user
        // gets the warning below.
        if (!DAOFactory.getOrganismeDAO().isUsed(myOrganisme.getNum())){ // si l'organisme n'est pas "utilisé"
            if (super.supprimer(myOrganismeDao, myOrganisme, tabPaneDetails, listGp)) { // Résultat d'une fonction de suppression commune à plusieurs contrôleurs
                majComboBox(); // On rafraichit le combobox
                btnArchiver.setVisible(false);
                // On créé l'histoique de l'utilisateur
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Suppression");
                myLigneHistorique.setIdObjetProp(Integer.toString(myOrganisme.getNum()));
                myLigneHistorique.setContenuProp(myOrganisme.getNom()+" "+myOrganisme.getPrenom());
                // The returned line replaces the field, and the next save or delete overwrites its
                // action, id and content.
                myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
            }
        // Sinon cela ne le supprimera pas et on préviens l'utilisateur
        }else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cet organisme est lié à au moins un locataire. Impossible de le supprimer.");
            alertSuppr.showAndWait();
        }
    }
    
    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListeOrganisme); // On remet le combo à -1
        cbxListeOrganisme.setDisable(false);
        btnArchiver.setVisible(false);
    }
    
    @FXML
    private void valider(ActionEvent event) {
        // An empty lblError means every validator passed. Otherwise the form stays in edit mode.
        if (lblError.getText().equals("")) { // Si aucune erreur n'est trouvé par les validators
            // This must run before super.valider, because majObjOrganisme reads the fields that
            // the reset would clear.
            updateOrCreate(); // si create true : création si false : mise à jour
            super.valider(tabPaneDetails, listGp); // remet à l'état initial
            cbxListeOrganisme.setDisable(false);
            btnArchiver.setVisible(false);
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="2.3 Les méthodes A INITIALISER OBLIGATOIRE">
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpOrganisme); // permet de vider la grille
    }
    
    @Override
    protected void factoryDAO() {
        myOrganismeDao = DAOFactory.getOrganismeDAO(); // factoryDA depuis un DA commun
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO(); // On récupère le DAO des lignes d'historique
    }
    
    @Override
    protected void majComboBox() {
        updateCbxWithObj(cbxListeOrganisme, myOrganismeDao); // remplit le combobox avec la liste des organismes
        resetCbx(cbxListeOrganisme);// remet à zéro son index
    }
    
    @Override
    protected void dynamicController() {
        OrganismeDynamicController personneDC = new OrganismeDynamicController();
        personneDC.resizeForm(gpFiche, cbxListeOrganisme, tabPaneDetails, listGp);
        // Les onglets avec icônes
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        
        GridPane.setMargin(btnArchiver, new Insets(0,5,0,5));
        // With MAX_VALUE as preferred width, the button fills its grid cell, inside the 5-pixel
        // side margins.
        btnArchiver.setPrefWidth(Double.MAX_VALUE);
    }
    
    @Override
    protected void validator() {
        OrganismeValidatorController personneVC = new OrganismeValidatorController(tfNom, tfCp, cbxVille,
                tfEmail1, tfEmail2, tfEmail3, tfEmail4, tfTelephone1, tfTelephone2, tfTelephone3, tfTelephone4);
        personneVC.createValidatorControls(); // On créé l'ensemble des validators
        personneVC.validateControls(lblError, btnValider); // met à jour l'élement d'erreur
    }
    
    @Override
    protected void eventForm() {
        // Event qui va mettre à jour la ville si l'utilisateur met le bon code postal (=> maj de la liste des villes)
        ChangeListener findVille = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A lookup happens only at exactly 5 characters. At any other length the city list
                // stays as it was.
                if (newValue.length() == 5 ){
                    cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newValue)));
                    // This selects the first city found for the postal code.
                    cbxVille.getSelectionModel().selectFirst();
                }
            }
        };
        tfCp.textProperty().addListener(findVille);
    }
    
    @Override
    protected void historiqueUtilisateur() {
        // A single LigneHistorique is reused for every action in this window. Its table is always
        // "Organisme".
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }
    
    @Override
    protected void updateOrCreate() {
        majObjOrganisme(); // On relie l'interface à l'objet
        
        // Si je le créé
        if (action.equals("create")){
            // The returned object replaces myOrganisme, and its num is used for the history line.
            myOrganisme = myOrganismeDao.create(myOrganisme);
            // On créé l'histoique de l'utilisateur
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myOrganisme.getNum()));
            myLigneHistorique.setContenuProp(myOrganisme.getNom()+" "+myOrganisme.getPrenom());
            // The folder is created only on creation, using the name at that moment. A later
            // rename does not touch it.
            createFolder();
        // Mise à jour
        }else{
            myOrganismeDao.update(myOrganisme);
            // On créé l'histoique de l'utilisateur
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myOrganisme.getNum()));
            myLigneHistorique.setContenuProp(myOrganisme.getNom()+" "+myOrganisme.getPrenom());
        }
        // Further saves from this window update the same organisme.
        action = "update"; // On passe en mode mise à jour
        majComboBox(); // maj du combo box
        // This runs after both branches, so each save writes exactly one history line.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
        
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="2.4 Les méthodes PERSO">
    
    
    private void majObjOrganisme (){
        // idSociete is always "A", which also prefixes the folder name, e.g. "A_Mairie".
        myOrganisme.setIdSociete("A");
        myOrganisme.setNom(tfNom.getText());
        myOrganisme.setPrenom(tfContact.getText());
        myOrganisme.setProfession("");
        myOrganisme.setSiretTVA(tfSiretTva.getText());
        // Every save overwrites dateNaissance with today's date.
        myOrganisme.setDateNaissance(LocalDate.now());
        myOrganisme.setLieuNaissance("");
        myOrganisme.setAdresse1(tfAdresse1.getText());
        myOrganisme.setAdresse2(tfAdresse2.getText());
        myOrganisme.setAdresse3(tfAdresse3.getText());
        myOrganisme.setCP(tfCp.getText());
        myOrganisme.setVille(cbxVille.getValue());
        myOrganisme.setPays(tfPays.getText());
        myOrganisme.setTel1(tfTelephone1.getText());
        myOrganisme.setTel2(tfTelephone2.getText());
        myOrganisme.setTel3(tfTelephone3.getText());
        myOrganisme.setTel4(tfTelephone4.getText());
        myOrganisme.setLabelTel1(tfLabelTelephone1.getText());
        myOrganisme.setLabelTel2(tfLabelTelephone2.getText());
        myOrganisme.setLabelTel3(tfLabelTelephone3.getText());
        myOrganisme.setLabelTel4(tfLabelTelephone4.getText());
        myOrganisme.setEmail1(tfEmail1.getText());
        myOrganisme.setEmail2(tfEmail2.getText());
        myOrganisme.setEmail3(tfEmail3.getText());
        myOrganisme.setEmail4(tfEmail4.getText());
        myOrganisme.setRemarque(taRemarque.getText());
        // Every save resets the qualite to id 1, whatever was stored before.
        myOrganisme.setQualite(new Qualite(1, "", "")); // qualité par défaut
        
          // type de paiement par défaut
          myTypePaiement = myTypePaiementDao.find(1);
          myOrganisme.setTypePaiement(myTypePaiement);;
    }
    
    /**
     * Permet d'affecter les champs vide du controller 
     * pour ré-afficher les informations dans le détail
     */
    private void detailsOrganisme(){
        tfNom.setText(myOrganisme.getNom());
        tfContact.setText(myOrganisme.getPrenom());
        tfSiretTva.setText(myOrganisme.getSiretTVA());
        tfAdresse1.setText(myOrganisme.getAdresse1());
        tfAdresse2.setText(myOrganisme.getAdresse2());
        tfAdresse3.setText(myOrganisme.getAdresse3());
        // Setting the postal code fires the listener, which reloads the cities and selects the
        // first one. The next line then puts back the stored city, so these two lines must stay in
        // this order. trim() matters because the listener needs exactly 5 characters.
        tfCp.setText(myOrganisme.getCP().trim());
        cbxVille.setValue(myOrganisme.getVille());
        tfPays.setText(myOrganisme.getPays());
        tfTelephone1.setText(myOrganisme.getTel1());
        tfTelephone2.setText(myOrganisme.getTel2());
        tfTelephone3.setText(myOrganisme.getTel3());
        tfTelephone4.setText(myOrganisme.getTel4());  
        tfLabelTelephone1.setText(myOrganisme.getLabelTel1());
        tfLabelTelephone2.setText(myOrganisme.getLabelTel2());
        tfLabelTelephone3.setText(myOrganisme.getLabelTel3());
        tfLabelTelephone4.setText(myOrganisme.getLabelTel4());
        tfEmail1.setText(myOrganisme.getEmail1());
        tfEmail2.setText(myOrganisme.getEmail2());
        tfEmail3.setText(myOrganisme.getEmail3());
        tfEmail4.setText(myOrganisme.getEmail4());
        taRemarque.setText(myOrganisme.getRemarque());
        myTypePaiement = myOrganisme.getTypePaiement();
        
    }
    
    private void createFolder(){
        // With an empty documents path, no folder is made and an error is shown. The organisme has
        // already been created at that point.
        if (!Parametre.getMyInstance().getCheminDocuments().equals("")){
            // Path layout: documents path / company document folder / Organismes / idSociete_nom.
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments()+File.separator
                +SocieteController.getMySociete().getCheminDoc()+File.separator+"Organismes"+File.separator
                +myOrganisme.getIdSociete()+"_"+myOrganisme.getNom());
        }else{
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }
    
    // </editor-fold>

// </editor-fold> 
    
}
