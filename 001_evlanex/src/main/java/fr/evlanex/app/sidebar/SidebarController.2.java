package fr.evlanex.app.sidebar;
import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.CloseAppli;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.maj.MajGlobalController;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.OptionController;
import fr.evlanex.app.recherche.ObjetDeRecherche;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.contact.ContactController;
import fr.evlanex.gestion.relances.BauxATermeController;
import fr.evlanex.gestion.relances.CautionSolidaireController;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.societe.SocieteDAO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Controller of the side bar: company and agency selection, search box, menu tabs, and loading of
 * the forms opened as tabs.
 */
public class SidebarController implements Initializable{

    private static SidebarController myInstance;      
    
    //Controllers
    public ContactController contactC;
    private BauxATermeController BauxATermeC;
    private AccueilController accueilC;
    private SidebarDynamicController sidebarDC;
    private SocieteController societeC;
    private AgenceController agenceC;
    private OptionController optionC;
    private CautionSolidaireController CautionSolidaireC;
    private MainApp mainApp;
    private FXMLLoader loader;
    private AutoCompleteComboBoxListener autoCompleteCbxRechercher;
    /**
     * -2 is neither a valid index nor the -1 meaning "nothing selected", so the first change of
     * either combo box always passes the guard in the listeners.
     */
    private int selectedIndexSociete = -2;
    private int selectedIndexAgence = -2;
    /**
     * Open tabs. An empty map is what lets a company or agency change go ahead without
     * confirmation.
     */
    private HashMap<String, Tab> hmOnglets;
    
    //Ancres + fxml
    @FXML
    public GridPane gpDashBoard;
    @FXML
    private GridPane contactView;
    @FXML
    private GridPane bauxATermeView;
    @FXML
    private GridPane cautionSolidaireView;
    @FXML
    private GridPane accueilView;
    @FXML
    private GridPane societeView;
    @FXML
    private GridPane agenceView;
    @FXML
    private GridPane optionView;
    // <editor-fold defaultstate="collapsed" desc="FXML">
    @FXML
    private ComboBox<ObjetDeRecherche> cbxRechercher;
    @FXML
    private ComboBox<Societe> cbxSociete;
    public ComboBox<Agence> cbxAgence;

    @FXML
    private Button btnPrelevementHonoraire; 
    @FXML
    private Button btnClotureQuotidienne;
    @FXML
    private Button btnTableauHuissier;
    @FXML
    private Button btnListeLoyersAppeles;
    @FXML
    private Button btnListeLoyersAppelesParMois;
    @FXML
    private Button btnSommesConservees;
    @FXML
    private Button btnPreparationAssurance;  
    @FXML
    private Button btnAssureur;
    @FXML
    private Button btnOrganisme; 
    @FXML
    private Button btnParametresCompta; 
    @FXML
    private Button btnRang;
    @FXML
    private Button btnPointe; 
    @FXML
    private Button btnPreparationFraisProprietaire;
    @FXML
    private Button btnValidationFraisProprietaire;
    @FXML
    private Button btnModele;
    @FXML
    private Button btnVersion;
    @FXML
    private Button btnMaintenance;
    @FXML
    private Button btnVirementOrganisme;
    @FXML
    private Button btnCentreDesImpots;
    @FXML
    private Button btnCollaborateur;
    @FXML
    private Button btnPromoteur;
    @FXML
    private Button btnDuplicataBordereauRemise;
    @FXML
    private Button btnFicheOption;
    @FXML
    private Button btnBauxATerme;
    @FXML
    private Button btnEcheanceFicheLot;
    @FXML
    private Button btnCautionSolidaire;
    @FXML
    private Button btnAssurance;
    @FXML
    private Button btnCasesACocher; 
    @FXML
    private Button btnListePro;
    @FXML
    private Button btnListeLot;  
    @FXML
    private Button btnTaxesfonciere;  
    @FXML
    private Button btnAssuranceProprietaire;  
    @FXML
    private Button btnClotureAnnuelle;
    @FXML
    private Button btnRemboursementDG;
    @FXML
    private Button btnMandatsATerme;
    @FXML
    private Button btnExportTiers;
    @FXML
    private Button btnStatistique;
    @FXML
    private Button btnSituation;
    @FXML
    private Button btnListeLocataire;

    
    @FXML
    private TitledPane tpProprietaire;
    @FXML
    private TitledPane tpLot;
    @FXML
    private TitledPane tpLocataire;
    @FXML
    private TitledPane tpReglement;
    @FXML
    private TitledPane tpMetier;
    @FXML
    private TitledPane tpEditionComptable;
    @FXML
    private TitledPane tpAutre;
    @FXML
    private TitledPane tpRelances;
    @FXML
    private TitledPane tpSociete;
    @FXML
    private TitledPane tpUtilisateur;
    @FXML
    private TitledPane tpOutils;
    @FXML
    private TitledPane tpParametresCompta;
    @FXML
    private TitledPane tpSaisieComptable;
    @FXML
    private TitledPane tpParametres;
    @FXML
    private TitledPane tpUtilitaires;
    @FXML
    private TitledPane tpAssurance;
    @FXML
    private TitledPane tpMaintenance;
    @FXML
    private TitledPane tpOrganisme;
    @FXML
    private TitledPane tpFournisseurs; 
    @FXML
    private TitledPane tpListe;
    @FXML
    private TitledPane tpSuivi;     
    @FXML
    private TitledPane tpExportTiers;   
    
    @FXML
    private Tab tabMetier;
    @FXML
    private Tab tabCompta;
    @FXML
    private Tab tabTechnique;
    @FXML
    private Tab tabParametre;
    
    @FXML
    private Separator sepClotureQuotidienne;
    @FXML
    private Separator sepPrelevementHonoraire;
    @FXML
    private Separator sepResidence;
    @FXML
    public Label lblTypeSociete;    
    @FXML
    private Separator sp1;
    @FXML
    private Separator sp2;
    @FXML
    private Separator sp3;
    @FXML
    private Separator sp4;
    
    @FXML
    public Accordion accMetier;
    @FXML
    public Accordion accCompta;
    @FXML
    public Accordion accTechnique;
    @FXML
    public Accordion accParametre;
    // </editor-fold>

    @Override
    public void initialize(URL location, ResourceBundle resources) {                      

        sidebarDC = new SidebarDynamicController();
        
        sidebarDC.resizeForm(cbxRechercher,cbxSociete);
        cbxAgence.setPrefWidth(Double.MAX_VALUE);
        autoCompleteCbxRechercher = new AutoCompleteComboBoxListener<>(cbxRechercher);
        
        // Only the first controller created becomes the shared instance; later ones do not replace
        // it.
        if (myInstance == null){
            myInstance = this;
        }

        hmOnglets = new HashMap<>();
        
        initControls();
    }
    
    /**
     * The combo box is filled before its listeners are added, and both happen before the last
     * company is restored. Any selection made from then on goes through the listeners.
     */
    public void initLoginOk(){
        
        majComboBoxSociete();
        
        initialisationCbxSociete();
        
        gestionDerniereSocieteUtilisee(); 

        gestionDocumentationUtilisateur();
    }
      
    
    private void initControls(){        
                
        // Each tab shows its "2" icon while selected and the plain icon otherwise.
        tabMetier.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabMetier.isSelected()) {
                    tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier2.png"));
                }else {
                    tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier.png"));
                }
            }
        });        
        tabCompta.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabCompta.isSelected()) {
                    tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta2.png"));
                }else {
                    tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta.png"));
                }
            }
        });        
        tabTechnique.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabTechnique.isSelected()) {
                    tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique2.png"));
                }else {
                    tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique.png"));
                }
            }         
        });        
        tabParametre.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabParametre.isSelected()){
                    tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre2.png"));
                }else{
                    tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre.png"));
                } 

            }
        });

        // The initial icons are set once here because the selection handlers above run only when a
        // selection changes. Only Métier starts with its selected icon.
        tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier2.png"));
        tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta.png"));
        tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre.png"));
        tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique.png")); 
    }
    
    @FXML
    public void fermerAppli(){        
        // This action restarts the application through CloseAppli rather than exiting it.
        CloseAppli.restartAppli();
    }
    
    /**
     * Static, and the work is posted to the FX thread, so it can be called from any thread. The
     * alert blocks until acknowledged. Without a clean exit the process ends with status 0.
     */
    public static void quitAppli(String message,boolean sortiePropre){        
        Platform.runLater(new Runnable(){
            public void run() {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, message, ButtonType.OK);
                alertSuppr.showAndWait();    
                if(sortiePropre){
                    CloseAppli.fermerAppliPropre();
                }else{
                    Platform.exit();
                    System.exit(0);
                }

            }
        });

    }
      
    public void majComboBoxAgence(){
        
        cbxAgence.setItems(FXCollections.observableArrayList(DAOFactory.getAgenceDAO().getListeObj()));        
        // Restores the user's last agency. If it is not in the list, nothing gets selected and the
        // first agency is used instead. If the list is empty, the value stays null and null is
        // passed on.
        cbxAgence.getSelectionModel().select((DAOFactory.getAgenceDAO().find(Historique.getMyInstance().getUtilisateur().getUTI_derniereAgenceUtilisee())));        
        if(cbxAgence.getSelectionModel().isSelected(-1)){
            cbxAgence.getSelectionModel().selectFirst();
        }  
        AgenceController.setAgence(cbxAgence.getValue());
    }
    
    public void selectAgence(){
        // A cleared selection (-1) is ignored, so it neither overwrites the saved agency nor
        // resets the current one.
        if (cbxAgence.getSelectionModel().getSelectedIndex() != -1){
            Utilisateur utilisateurConnecte = Historique.getMyInstance().getUtilisateur();
            utilisateurConnecte.setDerniereAgenceUtilisee(cbxAgence.getValue());
            DAOFactory.getUtilisateurDAO().update(utilisateurConnecte);
            
            AgenceController.setAgence(cbxAgence.getValue());
                    
        }
    }
    
    public void majComboBoxSociete(){
        
        cbxSociete.setItems(FXCollections.observableArrayList(DAOFactory.getSocieteDAO().getListeObj()));

    }         
     
    public void selectSociete(){
        if (cbxSociete.getSelectionModel().getSelectedIndex() != -1){                
                Societe mySociete = cbxSociete.getSelectionModel().getSelectedItem();
                // The selected item is reloaded from the DAO by its number, so the controller
                // holds the stored record rather than the list entry.
                SocieteController.setMySociete(DAOFactory.getSocieteDAO().find(mySociete.getNum()));
                
                // The warning appears only when the cloud option is on, one of the two CRM
                // identifiers is empty, and today is after a fixed cutoff date. It does not stop
                // the switch.
                if ((mySociete.getCRM_idAgenda().isEmpty() || mySociete.getCRM_mdp().isEmpty()) 
                      && (boolean)ListeOptions.getOptionsActivees().get(ListeOptions.ADB_CLOUD) && 
                        LocalDate.now().isAfter(LocalDate.of(2019, 8, 1))){
                    MyAlert alert = new MyAlert(Alert.AlertType.WARNING,"Aucun identifiant société saisi. Veuillez contacter Korvane pour les obtenir", ButtonType.OK);
                    alert.showAndWait();
                }
                

                // The pools must point at the new company's database before the update controller
                // is built, because the path below reads the name set here.
                ConnexionH2.setNameDB(SocieteController.getMySociete().getCheminBd()); 
                ConnexionH2.constructPoolCompta();
                ConnexionH2.constructPoolMetier();

                // Path to the company's database, e.g. with name "ABC" on a "/" separator: urlDB +
                // "Societes/ABC/ABC-" + prefixe.
                MajGlobalController majC = new MajGlobalController(ConnexionH2.getUrlDB() + "Societes" + File.separator + ConnexionH2.getNameDB() + File.separator + ConnexionH2.getNameDB() + "-" + ConnexionH2.prefixe ,
                        "DB_USER",
                        "DB_PASSWORD",
                        ConnexionH2.getNameDB());                
      
                
                
                //Tache de mise à jour de la base de données
                Task majMetierCompta = majC.majBDD(TypeMaj.METIER);
                
                majC.majAvecNotif(majMetierCompta);

                //Désactive l'affichage du dashboard..
                gpDashBoard.setDisable(true);
                // Ordinary companies show the fee direct debit; huissier mode shows daily closing
                // and the huissier table instead. The two sets are never visible together.
                if (mySociete.isModeHuissier() == false){
                    btnPrelevementHonoraire.setVisible(true);
                    sepPrelevementHonoraire.setVisible(true);
                    
                    btnClotureQuotidienne.setVisible(false);
                    btnTableauHuissier.setVisible(false);
                    sepClotureQuotidienne.setVisible(false);
                }else{
                    btnPrelevementHonoraire.setVisible(false);
                    sepPrelevementHonoraire.setVisible(false);
                    
                    btnClotureQuotidienne.setVisible(true);
                    btnTableauHuissier.setVisible(true);
                    sepClotureQuotidienne.setVisible(true);                    
                }

                       
                // The handler is attached before the thread starts, so it cannot miss the success
                // event. Only success re-enables the dashboard and shows the home view; on failure
                // or cancellation the dashboard stays disabled.
                majMetierCompta.setOnSucceeded(new EventHandler(){

                    @Override
                    public void handle(Event t) {
                        gpDashBoard.setDisable(false);        
                        afficherAccueil(null);
                    }
                });
                
                //Lancement de la mise à jour
                new Thread(majMetierCompta).start();

                //On recharge les données du moteur de rechercher car on vient de changer de société
                majDataMoteurDeRecherche();
                addDataMoteurDeRecherche();
                gestionMoteurDeRecherche();

                Utilisateur utilisateurConnecte = Historique.getMyInstance().getUtilisateur();  
                utilisateurConnecte.setDerniereSocieteUtilisee(mySociete);
                SocieteDAO.setDerniereSocieteUtilisee(utilisateurConnecte);    
                InitLogiciel.checkDossierSociete();
                InitLogiciel.checkLogoPDF();
                InitLogiciel.checkNomPDF();

                if(mySociete.isModeHuissier()){
                    lblTypeSociete.setText("MODE ETUDE");
                }else{
                    lblTypeSociete.setText("");
                }
                //Mise à jour des types de paiement des indivisaires
                MethodesUtilitaires.getInstance().updateTypePaiementIndivisaires();
                
                // The agency list is reloaded last, after the connection pools have been rebuilt
                // above.
                majComboBoxAgence();
        }

    }     
  
    @FXML
    public void ajouterSociete(){        
        // changerSociete is evaluated first. The confirmation is shown, and tabs may be closed,
        // even when the server then turns out to be unavailable.
        if(changerSociete() && ReseauController.getMyInstance().isServeurDispo()){
            String name = "SOCIETE";
            TabPane tpMain = (TabPane)((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            // Clears the company selection before the creation form opens. The listener sees index
            // -1, which selectSociete ignores.
            resetComboboxSociete();            
            chargementFicheSociete();
            Tab tab = new Tab(name, societeView);  
            setEventForTab(tab,name);                
            manageTab(tab);                                 
            societeC.ajouter();
            gestionRang();  
        }
    }
    
    public void resetComboboxSociete(){
        cbxSociete.getSelectionModel().clearSelection();
    }
    
    //Permet de determiner si il est possible de changer de société ou non
    public boolean changerSociete(){
        // With no tab open there is nothing to lose, so the change is allowed without asking.
        if(!hmOnglets.isEmpty()){
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Vous allez changer de société, tous les onglets relatifs à celle-ci seront fermés, êtes-vous sûrs ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            // Only a button whose text is exactly "Oui" counts as confirmation. Any other answer
            // returns false and leaves the open tabs untouched.
            if(result.getText().equals("Oui")){
                closeAllTabs(); 
                afficherAccueil(null);
                return true;
            }else{
                return false;
            }                   
        }else{
            return true;
        }        
    }
    
    //Permet de déterminer s'il il est possible de changer d'agence
    public boolean changerAgence(){
        if(!hmOnglets.isEmpty()){
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Vous allez changer d'agence, tous les onglets relatifs à celle-ci seront fermés, êtes-vous sûrs ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            if(result.getText().equals("Oui")){
                closeAllTabs(); 
                afficherAccueil(null);
                return true;
            }else{
                return false;
            }                   
        }else{
            return true;
        }        
    }
    
    public void chargementFicheSociete(){        
        // The shared loader is replaced on every load, so it only ever refers to the last view
        // loaded.
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/societe/societe.fxml"));
        try{
            societeView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        societeC = loader.getController();        
    }
    
    public void chargementFicheAgence(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/agence/agence.fxml"));
        try{
            agenceView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        agenceC = loader.getController();        
    }
    
    public void chargementFicheOption(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/option/option.fxml"));
        try{
            optionView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        optionC = loader.getController();        
    }
    
    
    
    public void initialisationCbxSociete(){
        cbxSociete.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener(){
            @Override
            public void changed(ObservableValue ov, Object oldIndex, Object newIndex){                            
                // Only a real change of index goes on. A revert below re-selects the stored index,
                // which fires this listener again; that second call matches selectedIndexSociete
                // and is ignored, so the confirmation is not asked twice.
                if(Integer.parseInt(newIndex.toString()) != selectedIndexSociete){
                    if(changerSociete()){                        
                        selectSociete();
                        // The index is stored only after selectSociete has switched the databases.
                        // A refused change keeps the old index, and the deferred revert restores
                        // it.
                        selectedIndexSociete = Integer.parseInt(newIndex.toString());
                        closeAllTabs();
                    }else{
                        // The revert is deferred to run after this listener returns, so the combo
                        // box is put back only once the current selection change has finished
                        // notifying.
                        Platform.runLater(new Runnable(){
                            public void run() {                            
                                cbxSociete.getSelectionModel().select(selectedIndexSociete);
                            }
                        });                        
                    }                    
                }                
            }
        });
        
        cbxAgence.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener(){
            @Override
            public void changed(ObservableValue ov, Object oldIndex, Object newIndex){                            
                // Same guard and deferred revert as for the company box. A confirmed agency change
                // also returns to the home view.
                if(Integer.parseInt(newIndex.toString()) != selectedIndexAgence){
                    if(changerAgence()){
                        selectAgence();
                        selectedIndexAgence = Integer.parseInt(newIndex.toString()); 
                        closeAllTabs();
                        afficherAccueil(null);
                    }else{
                        Platform.runLater(new Runnable(){
                            public void run() {                            
                                cbxAgence.getSelectionModel().select(selectedIndexAgence);
                            }
                        });
                        
                    }                    
                }                
            }
        });         
    }
    
    public void selectSocieteCbx(Societe mySociete){
        cbxSociete.getSelectionModel().select(mySociete);
    }
    
    public void chargementAccueil(){       
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/accueil/accueil.fxml"));
        try{
            accueilView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex); 
        }
        accueilC = loader.getController();
        // Tiles are built for the user currently logged in, so this needs a logged-in user.
        accueilC.chargementTuiles(Historique.getMyInstance().getUtilisateur()); 
    }
    
    public FicheController chargementFicheContact(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/contact/contact.fxml"));
        try{
            contactView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        contactC = loader.getController();
        return contactC;
    }
    
    public FicheController chargementFicheBauxATerme(){       
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/BauxATerme.fxml"));
        try{
            bauxATermeView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        BauxATermeC = loader.getController();
        return BauxATermeC;
    }
    
    public FicheController chargementFicheCautionSolidaire(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/CautionSolidaire.fxml"));
        try{
            cautionSolidaireView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        CautionSolidaireC = loader.getController();
        return CautionSolidaireC;
    }
}
