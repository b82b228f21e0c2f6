package fr.evlanex.app.sidebar;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.recherche.ObjetDeRecherche;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.contact.ContactController;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import java.util.HashMap;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Sidebar actions that open the application's fiches as tabs in the main TabPane. Each fiche can
 * have at most one tab at a time, and its title doubles as its key in hmOnglets. Every action does
 * nothing when ReseauController reports the server as unavailable.
 */
public class SidebarController implements Initializable {

    public LotController lotC;
    public LocataireController locataireC;
    public ContactController contactC;
    public ProprietaireController proprietaireC;
    private FournisseurController fournisseurC;

    // REFERENCE DE LA MAIN APP
    private MainApp mainApp;

    // ATTRIBUT AUTOCOMPLETE COMBO BOX
    private ObservableList<ObjetDeRecherche> cbxData;
    private AutoCompleteComboBoxListener autoCompleteCbxRechercher;
    /**
     * Open tabs keyed by their exact title string. A title typed differently in two places would
     * let a second copy of the same fiche open.
     */
    private HashMap<String, Tab> hmOnglets;
    private Tab tabAccueil;
    @FXML
    private GridPane impayesLocatairesView;
    @FXML
    private GridPane prelevementLocataireView;
    @FXML
    private GridPane optionView;
    @FXML
    private GridPane mailingLocView;
    @FXML
    private GridPane mailingProView;
    @FXML
    private GridPane boiteEnvoiView;
    @FXML
    private GridPane sauvegardeView;
    @FXML
    private GridPane modeleView;
    @FXML
    private GridPane texteView;
    @FXML
    private GridPane exportDonneesView;
    @FXML
    private GridPane ecrituresAutomatiseesView;
    @FXML
    private GridPane rapprochementBancaireView;
    @FXML
    private GridPane clotureQuotidienneView;
    @FXML
    private GridPane tableauHuissierView;
    @FXML
    private GridPane visualisationEcritureView;
    @FXML
    private GridPane sommesConserveesView;
    @FXML
    private GridPane pointeView;
    @FXML
    private GridPane preparationFraisProprietaireView;
    @FXML
    private GridPane validationFraisProprietaireView;

    @FXML
    private ComboBox<ObjetDeRecherche> cbxRechercher;

    /**
     * Pattern shared by every afficher* action: look up the title in hmOnglets, then either load
     * the view and add a new tab, or just select the existing one. The already-open branch never
     * reloads the view.
     */
    @FXML
    public void afficherFicheOption(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "OPTIONS";
        // Relies on the root layout's first child being a SplitPane whose second item is the main
        // TabPane. Any change to that layout breaks this cast or index in every action.
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheOption();

            tab = new Tab(name, optionView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheMailingLoc(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MAILING LOCATAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheMailingLoc();

            tab = new Tab(name, mailingLocView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheMailingPro(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MAILING PROPRIETAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheMailingPro();

            tab = new Tab(name, mailingProView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFichePrelevementLocataire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "PRELEVEMENTS LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The lock label checked and stored here differs from the tab title. Any other fiche
            // using the same label is blocked while this tab is open.
            if (verifierRedditionOuverte("REGLEMENTS LOCATAIRE")) {
                // The open-tab record is written before the view loads and is handed to
                // setEventForTab, so the tab's close handling can remove it.
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "REGLEMENTS LOCATAIRE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFichePrelevementLocataires();

                tab = new Tab(name, prelevementLocataireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheImpayesLocataires(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "IMPAYES LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // An empty contract string opens the list without a preselected contract.
            chargementFicheImpayesLocataires("");

            tab = new Tab(name, impayesLocatairesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    /**
     * The contract is only applied when the tab is first created. If the tab is already open, it
     * is selected as is and the contract argument is ignored.
     */
    @FXML
    public void afficherFicheImpayesLocataires(ActionEvent event, String contrat) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "IMPAYES LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheImpayesLocataires(contrat);

            tab = new Tab(name, impayesLocatairesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheBoiteEnvoi(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "BOITE D'ENVOI";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheBoiteEnvoi();

            tab = new Tab(name, boiteEnvoiView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }   
    
    @FXML
    private void afficherFicheSauvegarde(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "SAUVEGARDE/RESTAURATION";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheSauvegarde();

            tab = new Tab(name, sauvegardeView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheModele(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MODELES DE PUBLIPOSTAGE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheModele();

            tab = new Tab(name, modeleView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheTexte(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "TEXTE PAR DEFAUT";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheTexte();

            tab = new Tab(name, texteView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheExportDonnees(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "EXPORT DE DONNEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheExportDonnees();

            tab = new Tab(name, exportDonneesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    private void afficherFicheEcrituresAutomatisees(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "ECRITURES AUTOMATISEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The check uses the tab title while the record stored below uses a different label.
            // Both strings must stay as they are for other fiches to see this lock.
            if (verifierRedditionOuverte(name)) {
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "OPERATION COMPTABLE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFicheEcrituresAutomatisees();

                tab = new Tab(name, ecrituresAutomatiseesView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheRapprochementBancaire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "RAPPROCHEMENT BANCAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheRapprochementBancaire();

            tab = new Tab(name, rapprochementBancaireView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheClotureQuotidienne(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "CLOTURE QUOTIDIENNE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheClotureQuotidienne();

            tab = new Tab(name, clotureQuotidienneView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheTableauHuissier(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "TABLEAU HUISSIER";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheTableauHuissier();

            tab = new Tab(name, tableauHuissierView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheVisualisationEcriture(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "VISUALISATION ECRITURE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheVisualisationEcriture();

            tab = new Tab(name, visualisationEcritureView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherSommesConservees(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "SOMMES CONSERVEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheSommesConservees();

            tab = new Tab(name, sommesConserveesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherPointe(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "POINTES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFichePointe();

            tab = new Tab(name, pointeView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherPreparationFraisProprietaire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "PREPARATION FRAIS PROPRIETAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // Shares the "FRAIS PROPRIETAIRE" lock with the validation fiche, so preparation and
            // validation cannot both be open through this check.
            if (verifierRedditionOuverte("FRAIS PROPRIETAIRE")) {
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "FRAIS PROPRIETAIRE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFichePreparationFraisProprietaire();

                tab = new Tab(name, preparationFraisProprietaireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherValidationFraisProprietaire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "VALIDATION FRAIS PROPRIETAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        // This record is built before the null-event branch so that one object is used for both
        // the delete and the later create.
        OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "FRAIS PROPRIETAIRE");
        // A null event means the call is not from the sidebar button. The preparation fiche's lock
        // is released and its tab closed first, so the verifierRedditionOuverte call below does
        // not see that lock and refuse to open validation.
        if (event == null) {
            DAOFactory.getOngletOuvertDAO().delete(onglet);
            fermerOnglet("PREPARATION FRAIS PROPRIETAIRE");
        }
        //Si la page n'existe pas
        if (tab == null) {
            if (verifierRedditionOuverte("FRAIS PROPRIETAIRE")) {

                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFicheValidationFraisProprietaire();

                tab = new Tab(name, validationFraisProprietaireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    //GESTION DU MOTEUR DE RECHERCHE    
    private void majDataMoteurDeRecherche() {
        // Reloads the whole search list from the DAO into a new list rather than refilling the old
        // one. Only holders given the new list, like the autocomplete listener below, see the
        // fresh data.
        cbxData = FXCollections.observableArrayList(DAOFactory.getObjetDeRechercheDAO().getListeObj());
    }

    private void addDataMoteurDeRecherche() {
        cbxRechercher.setItems(cbxData);
    }

    private void majAutoCompleteComboBox() {
        autoCompleteCbxRechercher.majData(cbxData);
    }

    /**
     * The listener fires on both gaining and losing focus, so the search data is reloaded from the
     * DAO twice per focus round trip.
     */
    private void gestionMoteurDeRecherche() {
        cbxRechercher.focusedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                majDataMoteurDeRecherche();
                majAutoCompleteComboBox();
            }
        });
    }

    @FXML
    private void afficher(ActionEvent event) {
        // A null selection means nothing was chosen, or the typed text matched no entry; the
        // action is then a no-op.
        if (cbxRechercher.getSelectionModel().getSelectedItem() != null
                && cbxRechercher.getSelectionModel().getSelectedItem() instanceof ObjetDeRecherche) {
            ObjetDeRecherche currentObj = (ObjetDeRecherche) cbxRechercher.getSelectionModel().getSelectedItem();
            // The type strings must match the search objects' types exactly, including the accent
            // in "Propriétaire". Unknown types are silently ignored.
            switch (currentObj.getType()) {
                case "Locataire":
                    // The fiche is opened before the record is selected in its controller.
                    // Swapping the two calls would select in a fiche that is not yet shown.
                    afficherFicheLocataire(null);
                    locataireC.selectCbxListeLocataire(currentObj.getNum());
                    break;
                case "Lot":
                    afficherFicheLot(null);
                    // Lots are identified by owner number plus lot number, unlike the other types,
                    // which use a single number.
                    lotC.selectCbxListeLot(currentObj.getNumPro(), currentObj.getNum());
                    break;
                case "Propriétaire":
                    afficherFicheProprietaire(null);
                    proprietaireC.selectCbxListeProprietaire(currentObj.getNum());
                    break;
                case "Fournisseur":
                    afficherFicheFournisseur(null);
                    fournisseurC.selectCbxListeFournisseur(currentObj.getNum());
                    break;
                case "Contact":
                    afficherFicheContact(null);
                    contactC.selectCbxListePersonne(currentObj.getNum());
                    break;
                default:
                    break;
            }
        }
    }

    @FXML
    private void showCombobox() {
        cbxRechercher.show();
    }
    //FIN DE GESTION DU MOTEUR DE RECHERCHE 

    private void manageTab(Tab tab) {
        // Adds the tab and brings it to the front. Callers must check hmOnglets first, since
        // nothing here prevents a duplicate.
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        tpMain.getTabs().add(tab);
        tpMain.getSelectionModel().select(tab);

        // Every tab gets its own context menu holding a single close-all button rather than a
        // plain menu item. The style classes and id are what the stylesheet targets.
        Button btnCloseAllTabs = new Button("", new ImageView("/fr/evlanex/app/image/glyphicons/closeTabs.png"));
        btnCloseAllTabs.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // After closing everything, the home fiche is reopened so the pane is never left
                // empty.
                closeAllTabs();
                afficherAccueil(null);
            }
        });
        btnCloseAllTabs.getStyleClass().add("btnCloseAllTabs");
        btnCloseAllTabs.setId("btnCloseAllTabs");
        Tooltip t = new Tooltip("Fermer tous les onglets");
        Tooltip.install(btnCloseAllTabs, t);

        ContextMenu cm = new ContextMenu();
        MenuItem mi = new MenuItem("", btnCloseAllTabs);
        mi.getStyleClass().add("miCloseAllTabs");
        cm.getStyleClass().add("cmCloseAllTabs");
        cm.getItems().add(mi);

        tab.setContextMenu(cm);

        // Only a hint to the JVM. Tab removal does not depend on it.
        System.gc();
    }

    /**
     * Closes a fiche by title. Unknown titles are ignored.
     */
    public void fermerOnglet(String name) {
        Tab tab = hmOnglets.get(name);
        if (tab != null) {
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

            // Removing a tab from the pane in code does not fire its close-request event in
            // JavaFX. The handler is therefore called by hand, with a null event, before removal
            // so its cleanup still runs. Every tab reachable through hmOnglets must have a
            // close-request handler that accepts a null event, otherwise this line throws.
            tab.getOnCloseRequest().handle(null);
            tpMain.getTabs().remove(tab);
        }
        System.gc();
    }

    /**
     * Unlike fermerOnglet, this skips each tab's own close handler. It clears the pane and the map
     * directly and then deletes all of the user's open-tab records in one DAO call.
     */
    public void closeAllTabs() {
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

        tpMain.getTabs().clear();
        hmOnglets.clear();
        // Runs after the map is cleared, so no lock stays in the database for a tab that is no
        // longer shown.
        OngletOuvertDAO.deleteAllByUser(Historique.getMyInstance().getUtilisateur());
        System.gc();
        // The home tab was already removed by the clear above. Its close handler is fired by hand
        // so its own cleanup still runs. It is skipped when the home tab was never created.
        if (tabAccueil != null) {
            tabAccueil.getOnCloseRequest().handle(null);
        }
    }

}
