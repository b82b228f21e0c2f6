package fr.evlanex.app.sidebar;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exportDonnees.ExportDonneesController;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.modele.ModeleController;
import fr.evlanex.app.onglet.TabDocumentee;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.texte.TexteController;
import fr.evlanex.gestion.clotureQuotidienne.ClotureQuotidienneController;
import fr.evlanex.gestion.ecrituresAutomatisees.EcrituresAutomatiseesController;
import fr.evlanex.gestion.listeReglement.ListeReglementController;
import fr.evlanex.gestion.parametresCompta.ParametresComptaController;
import fr.evlanex.gestion.pointe.PointeController;
import fr.evlanex.gestion.preparationFraisProprietaire.PreparationFraisProprietaireController;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaireController;
import fr.evlanex.gestion.situation.SituationController;
import fr.evlanex.gestion.sommesConservees.SommesConserveesController;
import fr.evlanex.gestion.tableauHuissier.TableauHuissierController;
import fr.evlanex.gestion.validationFraisProprietaire.ValidationFraisProprietaireController;
import fr.evlanex.gestion.visualisationEcriture.VisualisationEcritureController;
import java.io.IOException;
import java.util.HashMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Controller of the sidebar. It opens each screen as a tab in the main TabPane, or in its own
 * window for the list of payments. Most screens are loaded at most once while their tab is
 * registered in hmOnglets.
 */
public class SidebarController implements Initializable {
// déclaration des FXML et de leurs contrôleurs

    // outils
    private TexteController texteC;
    private ExportDonneesController exportDonneesC;
    private ParametresComptaController parametresComptaC;
    private SauvegardeController sauvegardeC;
    private ModeleController modeleC;

    // comptabilité
    private EcrituresAutomatiseesController ecrituresAutomatiseesC;
    private RapprochementBancaireController rapprochementBancaireC;
    private VisualisationEcritureController visualisationEcritureC;
    private ClotureQuotidienneController clotureQuotidienneC;
    private TableauHuissierController tableauHuissierC;
    private SommesConserveesController sommesConserveesC;
    private PointeController pointeC;
    /**
     * This field holds the controller of preparationFraisProprietaire.fxml, and validationAcompteC
     * holds the controller of validationFraisProprietaire.fxml.
     */
    private PreparationFraisProprietaireController preparationAcompteC;
    private ValidationFraisProprietaireController validationAcompteC;
    private SituationController situationC;

    private MainApp mainApp;
    /**
     * This loader is shared by the chargementFiche methods. Each method overwrites it, then reads
     * the controller from it right after load, so those two steps must stay together.
     */
    private FXMLLoader loader;

    // hashmap pour associer le nom de l'onglet à l'objet onglet
    private HashMap<String, Tab> hmOnglets;

    // fenêtre de la liste des règlements
    public Stage stageLR = new Stage();

    /**
     * These fields are injected by FXMLLoader when the sidebar FXML has a matching fx:id. The
     * chargementFiche methods later overwrite them with freshly loaded roots.
     */
    @FXML
    private GridPane contactView;
    @FXML
    private GridPane proprietaireView;
    @FXML
    private GridPane typeSuiviView;
    @FXML
    private GridPane listeSuivisView;
    @FXML
    private GridPane suiviView;
    @FXML
    private GridPane collaborateurView;
    @FXML
    private GridPane parametresComptaView;
    @FXML
    private GridPane centreDesImpotsView;
    @FXML
    private GridPane debloquerUtilisateurView;
    @FXML
    private GridPane utilisateurView;
    @FXML
    private GridPane apiExportTiersView;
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
    private GridPane rangView;
    @FXML
    private GridPane pointeView;
    @FXML
    private GridPane preparationFraisProprietaireView;
    @FXML
    private GridPane validationFraisProprietaireView;
    @FXML
    private GridPane maintenanceView;
    @FXML
    private GridPane aProposView;
    @FXML
    private GridPane promoteurView;
    @FXML
    private GridPane situationView;

    /**
     * Loads the FXML and stores both its root view and its controller in fields, replacing any
     * earlier instance.
     */
    public void chargementFicheSauvegarde() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/sauvegarde/sauvegarde.fxml"));
        try {
            // The cast requires the FXML root to be a GridPane. Only IOException is caught, so a
            // root of another type throws ClassCastException to the caller. On IOException the
            // view field keeps its previous value. The same rules apply to every chargementFiche
            // method below.
            sauvegardeView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        // The controller is read from the same loader that was just used, so it belongs to the
        // view loaded above.
        sauvegardeC = (SauvegardeController) loader.getController();
    }

    public void chargementFicheModele() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/modele/modele.fxml"));
        try {
            modeleView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        modeleC = (ModeleController) loader.getController();
    }

    public void chargementFicheTexte() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/texte/texte.fxml"));
        try {
            texteView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        texteC = (TexteController) loader.getController();
    }

    public void chargementFicheListeReglement() {
        // A local loader is used here, so the shared loader field used by the other
        // chargementFiche methods is left untouched.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/listeReglement/listeReglement.fxml"));
        // Starting from an empty GridPane gives the Scene a non-null root. If the load fails, the
        // error is shown and an empty window opens.
        GridPane view = new GridPane();

        try {
            view = (GridPane) loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }

        ListeReglementController srController = loader.getController();

        //set the properties of the stage
        //and show it
        stageLR.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        // stageLR is a single window reused across calls. Each call replaces its scene with a
        // freshly loaded one rather than opening a second window.
        stageLR.setScene(scene);
        stageLR.setTitle("Sélection de reglements");
        stageLR.toFront();
        stageLR.setFullScreen(false);
        stageLR.setResizable(false);
        // The window has a fixed size of 800 by 400 and cannot be resized.
        stageLR.setHeight(400);
        stageLR.setWidth(800);
        stageLR.show();

        //et on passe au controller une référence à la sidebar
        srController.sidebarController = this;
    }

    public void chargementFicheExportDonnees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/exportDonnees/exportDonnees.fxml"));
        try {
            exportDonneesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        exportDonneesC = (ExportDonneesController) loader.getController();
    }

    public void chargementFicheEcrituresAutomatisees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/ecrituresAutomatisees/ecrituresAutomatisees.fxml"));
        try {
            ecrituresAutomatiseesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        ecrituresAutomatiseesC = (EcrituresAutomatiseesController) loader.getController();
    }

    public void chargementFicheRapprochementBancaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/rapprochementBancaire/rapprochementBancaire.fxml"));
        try {
            rapprochementBancaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        rapprochementBancaireC = (RapprochementBancaireController) loader.getController();
    }

    public void chargementFicheClotureQuotidienne() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/clotureQuotidienne/clotureQuotidienne.fxml"));
        try {
            clotureQuotidienneView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        clotureQuotidienneC = (ClotureQuotidienneController) loader.getController();
    }

    public void chargementFicheTableauHuissier() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/tableauHuissier/tableauHuissier.fxml"));
        try {
            tableauHuissierView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        tableauHuissierC = (TableauHuissierController) loader.getController();
    }

    public void chargementFicheSituation() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/situation/situation.fxml"));
        try {
            situationView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        situationC = (SituationController) loader.getController();
    }

    public void chargementFicheVisualisationEcriture() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/visualisationEcriture/visualisationEcriture.fxml"));
        try {
            visualisationEcritureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        visualisationEcritureC = (VisualisationEcritureController) loader.getController();
    }

    public void chargementFicheParametresCompta() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/parametresCompta/parametresCompta.fxml"));
        try {
            parametresComptaView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        parametresComptaC = (ParametresComptaController) loader.getController();
    }

    public void chargementFicheSommesConservees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/sommesConservees/sommesConservees.fxml"));
        try {
            sommesConserveesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        sommesConserveesC = (SommesConserveesController) loader.getController();
    }

    public void chargementFichePointe() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/pointe/pointe.fxml"));
        try {
            pointeView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        pointeC = (PointeController) loader.getController();
    }

    public void chargementFichePreparationFraisProprietaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/preparationFraisProprietaire/preparationFraisProprietaire.fxml"));
        try {
            preparationFraisProprietaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        preparationAcompteC = (PreparationFraisProprietaireController) loader.getController();
    }

    public void chargementFicheValidationFraisProprietaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/validationFraisProprietaire/validationFraisProprietaire.fxml"));
        try {
            validationFraisProprietaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        validationAcompteC = (ValidationFraisProprietaireController) loader.getController();
    }

    /**
     * setOnCloseRequest holds a single handler, so calling this again replaces the previous one.
     * From then on, closing the main window always goes through fermerAppli. The main stage must
     * already exist when this is called.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
        this.mainApp.getMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                fermerAppli();
            }
        });
    }

    public MainApp getMainApp() {
        return mainApp;
    }

    @FXML
    public void afficherFicheProprietaire(ActionEvent event) {
        // When the server is not available, the click does nothing, and no message is shown from
        // here.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PROPRIETAIRE";
            MainApp mainApp = this.mainApp;
            // The main TabPane is found by position: the root layout's first child must be a
            // SplitPane, and that SplitPane's second item must be the TabPane. Changing the main
            // window layout breaks this cast or index in every afficherFiche method.
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            // hmOnglets is keyed by the tab title, so each screen needs a distinct name. A null
            // result means no open tab is registered under that name, and a fresh view is loaded.
            // The map must exist before any afficherFiche method runs.
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                // The view has to be loaded before the Tab is built, because loading replaces the
                // view field. Building the Tab first would wrap the previous or injected GridPane
                // instead of the fresh one.
                chargementFicheProprietaire();
                // Only this screen uses TabDocumentee, with an extra path argument. The others use
                // a plain Tab.
                tab = new TabDocumentee(name, proprietaireView, "pro/proprietaire");
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                // An open tab is only brought forward, not reloaded, so it keeps whatever state it
                // already has.
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheTypeSuivi(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "TYPES DE SUIVIS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheTypeSuivi();
                tab = new Tab(name, typeSuiviView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheExportTiers(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "EXPORT DES ANNONCES";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheExportTiers();
                tab = new Tab(name, apiExportTiersView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeSuivis(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE DES SUIVIS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheListeSuivis();
                tab = new Tab(name, listeSuivisView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheSuivi(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "SUIVI";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheSuivi();
                tab = new Tab(name, suiviView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheUtilisateur(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "UTILISATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheUtilisateur();
                tab = new Tab(name, utilisateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheRang(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "RANG";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheRang();
                tab = new Tab(name, rangView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * This method takes no ActionEvent parameter, so it can be called directly from code as well
     * as from the FXML.
     */
    @FXML
    public void afficherFicheDebloquerUtilisateur() {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "DEBLOQUER UTILISATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheDebloquerUtilisateur();
                tab = new Tab(name, debloquerUtilisateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheMaintenance(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "MAINTENANCE";
            // Unlike the other screens, hmOnglets is never checked here, so every click loads a
            // new view and adds another tab.
            chargementFicheMaintenance();
            Tab tab = new Tab(name, maintenanceView);
            setEventForTab(tab, name);
            manageTab(tab);
        }
    }

    @FXML
    private void afficherFicheAPropos(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "A PROPOS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheAPropos();
                tab = new Tab(name, aProposView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheCentreDesImpots(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CENTRE DES IMPOTS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheCentreDesImpots();
                tab = new Tab(name, centreDesImpotsView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheCollaborateur(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "COLLABORATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheCollaborateur();
                tab = new Tab(name, collaborateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFichePromoteur(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PROMOTEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFichePromoteur();
                tab = new Tab(name, promoteurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheContact(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CONTACT";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheContact();
                tab = new Tab(name, contactView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }
}
