package fr.evlanex.app.sidebar;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.clotureAnnuelle.ClotureAnnuelleController;
import fr.evlanex.gestion.reddition.EditionHistoriqueController;
import fr.evlanex.gestion.relances.AssurancePNOController;
import fr.evlanex.gestion.relances.CasesACocherController;
import fr.evlanex.gestion.relances.EcheanceFicheLotController;
import fr.evlanex.gestion.relances.RemboursementDepotGarantieController;
import fr.evlanex.gestion.relances.TaxesFonciereController;
import fr.evlanex.gestion.statistiques.StatistiquesController;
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
 * Opens the application's screens from the sidebar. Some screens open as separate pop-up windows
 * and others as tabs in the main TabPane. Each pop-up keeps its controller in a field that is
 * non-null only while its window is open. Tabs are looked up by title in hmOnglets.
 */
public class SidebarController implements Initializable {

    private StatistiquesController StatistiquesC;
    private MainApp mainApp;
    private FXMLLoader loader;

    /**
     * The pop-up controller and view fields below are set when a window opens and reset to null by
     * that window's close-request handler. A null controller is what allows the menu entry to open
     * the window again.
     */
    public EditionHistoriqueController editionC = null;
    GridPane EditionView = null;

    public EcheanceFicheLotController EcheanceFicheLotC = null;
    GridPane EcheanceFicheLotView = null;

    public AssurancePNOController PNOC = null;
    GridPane PNOView = null;

    public TaxesFonciereController TaxeFonciereC = null;
    GridPane TaxeFonciereView = null;

    public CasesACocherController CasesACocherC = null;
    GridPane CasesACocherView = null;

    GridPane ListeProView = null;

    GridPane ListeLotView = null;

    GridPane ListeLocataireView = null;

    public ClotureAnnuelleController ClotureC = null;
    GridPane ClotureView = null;

    /**
     * Tab lookup keyed by the tab title string. The title passed to new Tab is the same string
     * used as the key, so the two must stay identical.
     */
    private HashMap<String, Tab> hmOnglets;

    @FXML
    private GridPane bauxATermeView;
    @FXML
    private GridPane cautionSolidaireView;
    @FXML
    private GridPane mandatsATermeView;
    @FXML
    private GridPane assuranceLocataireView;
    @FXML
    private GridPane lotView;
    @FXML
    private GridPane residenceView;
    @FXML
    private GridPane locataireView;
    @FXML
    private GridPane lotsVacantsView;
    @FXML
    private GridPane preparationAssuranceView;
    @FXML
    private GridPane assureurView;
    @FXML
    private GridPane StatistiquesView;
    @FXML
    private GridPane situationView;

    /**
     * Opens the smoke-detector reminder pop-up. While EcheanceFicheLotC is non-null, the window
     * counts as open and further clicks do nothing.
     */
    @FXML
    public void afficherFicheEcheanceFicheLot(ActionEvent event) {
        if (EcheanceFicheLotC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/EcheanceFicheLot.fxml"));

            EcheanceFicheLotView = new GridPane();
            try {
                EcheanceFicheLotView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            EcheanceFicheLotC = (EcheanceFicheLotController) loader.getController();
            // The controller is handed a reference to itself and the title text before its stage
            // exists. setStage comes later, just before show.
            EcheanceFicheLotC.setController(EcheanceFicheLotC);
            EcheanceFicheLotC.setFicheController("Relance lot sans détecteur de fumée");

            final Stage stage = new Stage();

            Scene scene = new Scene(EcheanceFicheLotView);

            stage.setScene(scene);
            
            // JavaFX fires a close request only when the window system asks to close the window,
            // for example through the title-bar button. If the stage is closed from code with
            // stage.close(), this handler does not run, the fields stay set, and the menu entry
            // stays blocked.
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    EcheanceFicheLotC = null;
                    EcheanceFicheLotView = null;
                }
            });

            stage.setTitle("Relance lot sans détecteur de fumée");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            EcheanceFicheLotC.setStage(stage);

            stage.show();

        }
    }

    /**
     * Tab screens share one pattern. If the server is unavailable, nothing happens and the user
     * gets no message. If a tab with this title is already recorded, it is reselected. Otherwise
     * the view is loaded and a new tab is built around it.
     */
    @FXML
    public void afficherFicheBauxATerme(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "BAUX A TERME";
            // Assumes the root layout's first child is a SplitPane whose second item is the main
            // TabPane. Any other layout makes these casts throw ClassCastException.
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                // The view field passed to new Tab is expected to be filled by this loading call.
                // Calling them in the other order would build the tab around a null or stale view.
                chargementFicheBauxATerme();
                tab = new Tab(name, bauxATermeView);

                // Event wiring and placement of the new tab are delegated to these two calls. The
                // tab is never added to tpMain directly here.
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheCautionSolidaire(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CAUTIONS SOLIDAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheCautionSolidaire();
                tab = new Tab(name, cautionSolidaireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheAssurance(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "ATTESTATION";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheAssuranceLocataire();
                tab = new Tab(name, assuranceLocataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Opens the reddition history pop-up. The single-window guard is editionC, and the close
     * handler resets it.
     */
    @FXML
    public void afficherFicheHistoriqueReddition(ActionEvent event) {
        if (editionC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/reddition/EditionHistorique.fxml"));

            EditionView = new GridPane();
            try {
                EditionView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            editionC = (EditionHistoriqueController) loader.getController();
            editionC.setController(editionC);
            editionC.setFicheController("Edition Historique");

            final Stage stage = new Stage();

            Scene scene = new Scene(EditionView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    editionC = null;
                    EditionView = null;
                }
            });

            stage.setTitle("Edition Historique Reddition");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            editionC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    public void afficherFicheMandatsATerme(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "MANDATS A TERME";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheMandatsATerme();
                tab = new Tab(name, mandatsATermeView);

                setEventForTab(tab, name);
                manageTab(tab);

            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Opens the owner-insurance (PNO) pop-up. Unlike the smoke-detector and tax pop-ups,
     * setFicheController is not called here.
     */
    @FXML
    public void afficherFicheAssuranceProprietaire(ActionEvent event) {
        if (PNOC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/AssurancePNO.fxml"));

            PNOView = new GridPane();
            try {
                PNOView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            PNOC = (AssurancePNOController) loader.getController();
            PNOC.setController(PNOC);

            final Stage stage = new Stage();

            Scene scene = new Scene(PNOView);

            stage.setScene(scene);
            
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    PNOC = null;
                    PNOView = null;
                }
            });

            stage.setTitle("Assurance propriétaire non occupant (PNO)");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            PNOC.setStage(stage);

            stage.show();

        }
    }

    /**
     * Opens the property-tax pop-up. The title passed to setFicheController matches the window
     * title.
     */
    @FXML
    public void afficherFicheTaxesFonciere(ActionEvent event) {
        if (TaxeFonciereC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/TaxesFonciere.fxml"));

            TaxeFonciereView = new GridPane();
            try {
                TaxeFonciereView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            TaxeFonciereC = (TaxesFonciereController) loader.getController();
            TaxeFonciereC.setController(TaxeFonciereC);
            TaxeFonciereC.setFicheController("Taxe foncière recue du propriétaire");

            final Stage stage = new Stage();

            Scene scene = new Scene(TaxeFonciereView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    TaxeFonciereC = null;
                    TaxeFonciereView = null;
                }
            });

            stage.setTitle("Taxe foncière recue du propriétaire");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            TaxeFonciereC.setStage(stage);

            stage.show();

        }
    }

    /**
     * Opens the check-box pop-up. Neither setController nor setFicheController is called on this
     * controller, only setStage.
     */
    @FXML
    public void afficherFicheCasesACocher(ActionEvent event) {
        if (CasesACocherC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/CasesACocher.fxml"));

            CasesACocherView = new GridPane();
            try {
                CasesACocherView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            CasesACocherC = (CasesACocherController) loader.getController();
            final Stage stage = new Stage();

            Scene scene = new Scene(CasesACocherView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    CasesACocherC = null;
                    CasesACocherView = null;
                }
            });

            stage.setTitle("Cases à cocher");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            CasesACocherC.setStage(stage);

            stage.show();

        }
    }

    @FXML
    public void afficherFicheListePro(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE PROPRIETAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListePro();
                tab = new Tab(name, ListeProView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeLot(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE LOTS";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListeLot();
                tab = new Tab(name, ListeLotView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeLocataire(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE LOCATAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListeLocataire();
                tab = new Tab(name, ListeLocataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Opens the annual closing window. This method has no null guard, unlike the other pop-ups.
     * Every call opens another window and overwrites ClotureC and ClotureView. Closing any one of
     * those windows clears both fields, even if other closing windows are still open.
     */
    @FXML
    public void afficherFicheCloture(ActionEvent event) {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/clotureAnnuelle/clotureAnnuelle.fxml"));

        ClotureView = new GridPane();
        try {
            ClotureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        ClotureC = (ClotureAnnuelleController) loader.getController();

        final Stage stage = new Stage();

        Scene scene = new Scene(ClotureView);

        stage.setScene(scene);

        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                ClotureC = null;
                ClotureView = null;
            }
        });

        stage.setTitle("Cloture annuelle");
        stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

        ClotureC.setStage(stage);

        stage.show();
    }

    /**
     * Same open/close bookkeeping as the other pop-ups. Null means the deposit-refund window is
     * not open.
     */
    public RemboursementDepotGarantieController RemboursementDgC = null;

    GridPane RemboursementDgView = null;

    @FXML
    public void afficherFicheRemboursementDG(ActionEvent event) {
        if (RemboursementDgC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/RemboursementDepotGarantie.fxml"));

            RemboursementDgView = new GridPane();
            try {
                RemboursementDgView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            RemboursementDgC = (RemboursementDepotGarantieController) loader.getController();
            final Stage stage = new Stage();

            Scene scene = new Scene(RemboursementDgView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    RemboursementDgC = null;
                    RemboursementDgView = null;
                }
            });

            stage.setTitle("Remboursement dépôt de garantie");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            RemboursementDgC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    private void afficherFicheStatistiques(ActionEvent event) {
        if (StatistiquesC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/statistiques/statistiques.fxml"));

            StatistiquesView = new GridPane();
            try {
                StatistiquesView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            StatistiquesC = (StatistiquesController) loader.getController();

            final Stage stage = new Stage();

            Scene scene = new Scene(StatistiquesView);

            stage.setScene(scene);
            
            // The statistics window has a fixed size. No other pop-up in this class sets this.
            stage.setResizable(false);
            
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    StatistiquesC = null;
                    StatistiquesView = null;
                }
            });

            stage.setTitle("Statistiques Gestion Locative");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            StatistiquesC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    public void afficherFicheSituation(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "SITUATION GESTION LOCATIVE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheSituation();
                tab = new Tab(name, situationView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLot(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOT";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLot();
                tab = new Tab(name, lotView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheResidence(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "RESIDENCE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheResidence();
                tab = new Tab(name, residenceView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLotsVacants(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOTS VACANTS";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLotsVacants();
                tab = new Tab(name, lotsVacantsView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLocataire(ActionEvent event) {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOCATAIRE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLocataire();
                tab = new Tab(name, locataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * This is the only tab that also requires an open reddition and records who opened it. It
     * takes no ActionEvent, so it can also be called from code.
     */
    @FXML
    public void afficherFichePreparationAssurance() {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PREPARATION ASSURANCE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                // If the check fails, no tab is created and no tracking record is written. A later
                // call will run the check again.
                if (verifierRedditionOuverte(name) == true) {
                    // Traçabilité

                    OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
                    // The tracking record is persisted before the view is loaded and the tab is
                    // built. If either of those steps fails afterwards, the record remains stored.
                    DAOFactory.getOngletOuvertDAO().create(onglet);

                    chargementFichePreparationAssurance();
                    tab = new Tab(name, preparationAssuranceView);

                    // This overload also receives the tracking record, so the tab's events can
                    // refer to the same record that was created above.
                    setEventForTab(tab, name, onglet);
                    manageTab(tab);
                }
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Same lookup-or-create pattern as the other tabs. It carries no reddition check and writes no
     * tracking record.
     */
    @FXML
    public void afficherFicheAssureur() {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "ASSUREUR";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheAssureur();
                tab = new Tab(name, assureurView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

}
