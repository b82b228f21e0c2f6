/*
 * Drives the home screen. On initialization it shows a company logo from disk, creates the tile
 * DAO, and enables or disables shortcut buttons from the activated options, server mode and the
 * user's rank. chargementTuiles loads the user's tiles in a background Task and computes each
 * tile's figure in chargementAffichageTuile. When the task's message turns to "Terminé", it
 * attaches the tiles, each with an edit/delete menu, followed by an add tile. editTuile keeps at
 * most one tile editor window open, tracked through tuileC, and the other handlers launch external
 * programs or open the FEC window.
 */
package fr.evlanex.app.accueil;

import fr.evlanex.api.Controller.ApiController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DownloadFile;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.tuile.FonctionDAO;
import fr.evlanex.app.tuile.Tuile;
import fr.evlanex.app.tuile.TuileController;
import fr.evlanex.app.tuile.TuileDAO;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.attestation.Attestation;
import fr.evlanex.gestion.fec.FecController;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.impayesLocataires.Impaye;
import fr.evlanex.gestion.indice.IndiceController;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class AccueilController extends FicheController {

    @FXML
    public Button btnFTP;

    @FXML
    public Button btnFEC;

    @FXML
    public Button btnIndice;

    @FXML
    public Button btnAPI;

    @FXML
    private GridPane gpAccueil;

    @FXML
    private ImageView imgvSociete;

    @FXML
    private TilePane tpTuilesUser;

    @FXML
    public GridPane gpTuilesEVLANEX;

    /**
     * Controller of the open tile editor. While it is non-null, editTuile opens no new window. The
     * editor window's close handler resets it to null.
     */
    private TuileController tuileC;

    private IndiceController indiceC = new IndiceController();

    private GridPane tuileView;
    /**
     * Written by the background task in chargementTuiles, then read on the FX thread by that
     * task's message listener.
     */
    private List<Tuile> tuilesUtilisateur;
    private TuileDAO myTuileDao;
    /**
     * Unpaid entries split by whether the tenant number is in getPerNum's list. Function 1 fills
     * both lists, and functions 7 and 8 reuse them when they run later in the same load.
     * chargementTuiles resets both to null at the start of each load.
     */
    private List<Impaye> avecContrat;
    private List<Impaye> sansContrat;

    private Stage stageInformations;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        chargementLogoAccueil();
        factoryDAO();
        // The backup button is enabled only when the SAUVEGARDEFTP option is active and Parametre
        // reports this install as the server.
        btnFTP.setDisable(!(ListeOptions.getOptionsActivees().get(ListeOptions.SAUVEGARDEFTP)) || !Parametre.getMyInstance().getIsServeur());
        btnFEC.setDisable(!(ListeOptions.getOptionsActivees().get(ListeOptions.FEC)));
        // The API button needs the ADB_CLOUD option and a user whose rank number is exactly 1.
        btnAPI.setDisable(!(ListeOptions.getOptionsActivees().get(ListeOptions.ADB_CLOUD)) || Historique.getMyInstance().getUtilisateur().getRang().getNum()!=1);
    }

    @Override
    protected void addGridPanesToClear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void dynamicController() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void eventForm() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void chargementLogoAccueil() {
        // A relative file: URL is resolved against the working directory, so the logo is read from
        // disk and not from the classpath.
        Image imgSociete = new Image("file:images/societe/accueil/logo.png");
        imgvSociete.setImage(imgSociete);
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @FXML
    public void executerTeamviewer() {
        // updateMessage publishes progress text on the Task's message property while the work runs
        // off the FX thread.
        Task task = new Task() {

            @Override
            protected Object call() {
                String dir = InitLogiciel.mainDir + File.separator + "assistance" + File.separator;
                String name = "Assistance_win-fr.exe";
                File f = new File(InitLogiciel.mainDir + File.separator + "assistance" + File.separator + name);
                // The assistance executable is downloaded into the assistance folder under
                // InitLogiciel.mainDir only when it is absent, so later calls reuse the local
                // copy.
                if (!f.exists()) {
                    updateMessage("Téléchargement de Teamviewer");
                    DownloadFile.getFile("https://www.editeur.example/download/" + name, dir);
                }
                updateMessage("Ouverture de Teamviewer");
                // dir + name is the same path that f checked above.
                CMDTools.executeCommand(dir + name);
                return true;
            }
        };

        Tache.pleaseWait(task);
    }

    @FXML
    public void executerWord() {
        Task task = new Task() {

            @Override
            protected Object call() {
                updateMessage("Ouverture de Word");
                // Runs whatever command string Parametre holds for getCheminWord, through the same
                // pleaseWait pattern as the other launchers.
                CMDTools.executeCommand(Parametre.getMyInstance().getCheminWord());
                return true;
            }
        };

        Tache.pleaseWait(task);
    }

    @FXML
    public void executerPdf() {
        Task task = new Task() {

            @Override
            protected Object call() {
                updateMessage("Ouverture du lecteur PDF");
                CMDTools.executeCommand(Parametre.getMyInstance().getCheminLecteurPDF());
                return true;
            }
        };

        Tache.pleaseWait(task);
    }

    @FXML
    private void ouvrirDossierSEPA() {
        // Does nothing when no company is selected. Otherwise it builds the company's SEPA folder
        // path under the documents directory, creates missing folders with mkdirs, and opens the
        // path in Windows Explorer.
        if (SocieteController.getMySociete() != null) {
            String chemin = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA" + File.separator;
            File f = new File(chemin);
            if (!f.exists()) {
                f.mkdirs();
            }
            CMDTools.executeCommand("explorer.exe \"" + chemin);
        }
    }

    @FXML
    private void sauvegardeFTP() {
        // The option is checked again at click time. When it is inactive, an information alert is
        // shown instead of starting the backup.
        if(ListeOptions.getOptionsActivees().get(ListeOptions.SAUVEGARDEFTP)){
            Task task = new Task() {

            @Override
            protected Object call() throws Exception {
                SauvegardeController.sauvegardeFTP();
                return true;
            }
        };
        Tache.pleaseWait(task);
        }
        else {
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,"Option désactivée veuillez contacter NORDLOG",ButtonType.OK);
            alert.showAndWait();
        }
        
    }

    public void exportAPI(ActionEvent actionEvent) {
        ApiController.getApiController().importPdfEDL();
    }

    @FXML
    public void genererFec(ActionEvent actionEvent) {
        try {
            // Loads the FEC form from its classpath FXML into a new non-resizable window with a
            // 350x200 minimum. After show(), the stage is stored in the static
            // FecController.stage. A load failure goes to ExceptionManager and no window opens.
            Parent root = FXMLLoader.load(getClass().getResource("/fr/evlanex/gestion/fec/fec.fxml"));
            Scene scene = new Scene(root);
            Stage fecStage = new Stage();
            fecStage.setTitle("Générer FEC");
            fecStage.toFront();
            fecStage.setFullScreen(false);
            fecStage.setResizable(false);
            fecStage.setScene(scene);
            fecStage.setMinHeight(200);
            fecStage.setMinWidth(350);
            fecStage.getIcons().addAll(new Image("/fr/evlanex/app/image/compta2.png"));
            fecStage.show();
            FecController.stage = fecStage;
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
    }

    @FXML
    public void majIndice(ActionEvent event) {
        // Delegates to the IndiceController created once with this home controller.
        indiceC.majIndice(event);
    }

    public void chargementTuiles(Utilisateur utilisateur) {
        // Old tiles are removed on the calling thread before the task starts, so the pane stays
        // empty until the listener refills it.
        tpTuilesUser.getChildren().clear();
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {

                updateMessage("Chargement des tuiles");
                // Clearing the split lists makes functions 7 and 8 query for themselves, unless
                // function 1 refills the lists earlier in this same pass.
                avecContrat = null;
                sansContrat = null;
                // DAO reads and per-tile computation happen inside call(), off the FX thread. The
                // nodes are only added to tpTuilesUser later, by the listener.
                tuilesUtilisateur = myTuileDao.getListeObjBy(utilisateur.getNum());
                for (Tuile tuile : tuilesUtilisateur) {
                    chargementAffichageTuile(tuile);
                }
                updateMessage("Terminé");
                return true;
            }
        };
        // Task delivers message changes on the FX application thread, so the tiles are attached
        // there. "Terminé" is the last updateMessage in call() and triggers the build.
        task.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue) {
                if (newValue.equals("Terminé")) {
                    for (Tuile tuile : tuilesUtilisateur) {
                        tuile.majTuile();
                        MenuItem miModifier = new MenuItem("Modifier");
                        MenuItem miSupprimer = new MenuItem("Supprimer");
                        ContextMenu cmTuile = new ContextMenu(miModifier, miSupprimer);
                        miSupprimer.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                // Removes the tile through the DAO, then reloads every tile,
                                // rebuilding the pane and all context menus.
                                myTuileDao.delete(tuile);
                                chargementTuiles(utilisateur);
                            }
                        });
                        miModifier.setOnAction(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                // editTuile opens a window only if none is open. The action and
                                // tile are set on tuileC afterwards, so an editor that is already
                                // open switches to update mode for this tile.
                                editTuile();
                                tuileC.setAction("update");
                                tuileC.details(tuile);
                                chargementTuiles(utilisateur);
                            }
                        });
                        tuile.setContextMenu(cmTuile);
                        tpTuilesUser.getChildren().add(tuile);
                    }
                    // An extra add tile, not stored in tuilesUtilisateur, is appended after the
                    // user's tiles. Clicking it calls editTuile.
                    Tuile tuileAjout = new Tuile();
                    tuileAjout.setCouleurTexte("#95a5a6");
                    tuileAjout.setIcone(new ImageView("fr/evlanex/app/image/tuiles/ajouter-tuile.png"));
                    tuileAjout.majTuile();
                    tuileAjout.majStyleTuileAjout();
                    tuileAjout.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            editTuile();
                        }
                    });
                    tpTuilesUser.getChildren().add(tuileAjout);
                }
            }
        });
        Tache.pleaseWait(task);
    }

    @FXML
    public void editTuile() {
        // Single-window guard: while tuileC is set, this method does nothing.
        if (tuileC == null) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/app/tuile/tuile.fxml"));
            tuileView = new GridPane();
            try {
                tuileView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            tuileC = (TuileController) loader.getController();
            tuileC.setAction("create");
            // The editor gets a reference back to this controller and starts in create mode.
            tuileC.setAccueilController(this);
            Stage stage = new Stage();
            Scene scene = new Scene(tuileView);
            // Closing the window clears tuileC and tuileView, so the next editTuile call builds a
            // fresh editor.
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    tuileC = null;
                    tuileView = null;
                }
            });
            stage.setScene(scene);
            stage.setTitle("TUILE");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPublipostage.png"));
            stage.show();

            tuileC.setStage(stage);
        }
    }

    private void chargementAffichageTuile(Tuile tuile) {
        // The tile's function number selects the figure it shows and the screen its click opens
        // through sidebarC. Numbers outside 1 to 8 leave the tile unchanged.
        switch (tuile.getFonction().getNum()) {
            case 1:
                Proprietaire proprietaire = new Proprietaire();
                proprietaire.setNum(0);
                // Case 1 counts unpaid entries as of today, with Proprietaire num 0 and "" passed
                // as filter arguments. It also splits them, for example: getPerNum [4, 9] with
                // unpaid tenants 4 and 5 gives avecContrat [4] and sansContrat [5].
                List<Integer> listePerNum = DAOFactory.getLocataireContratDAO().getPerNum();
                List<Impaye> listImpayes = DAOFactory.getImpayesLocatairesDAO().getListeObj(LocalDate.now(), new BigDecimalCompta(0.0), true, proprietaire, "");
                tuile.setAffichage(Integer.toString(listImpayes.size()));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheImpayesLocataires(null, "Tous");
                    }
                });
                avecContrat = new ArrayList<>();
                sansContrat = new ArrayList<>();
                for (Impaye impaye : listImpayes) {
                    // lastIndexOf != -1 is a plain membership test, scanning the list once per
                    // unpaid entry.
                    if (listePerNum.lastIndexOf(impaye.getLocataire().getNum()) != -1) {
                        avecContrat.add(impaye);
                    } else {
                        sansContrat.add(impaye);
                    }
                }
                break;
            case 2:
                // Case 2 shows how many entries FonctionDAO.getAppels returns for today.
                List<MyIdentifiant> listAppels = FonctionDAO.getAppels(LocalDate.now());
                tuile.setAffichage(Integer.toString(listAppels.size()));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.pdfListeLoyersAppeles();
                    }
                });
                break;
            case 3:
                String affichage = "";
                // Case 3 shows the lots allowed by the company's licence minus the lots stored.
                // For example, 120 allowed and 95 stored displays 25. At 300 or more allowed, the
                // text "Illimité." is shown instead.
                int nbLotsDebloques = LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum());
                if (nbLotsDebloques >= 300) {
                    affichage = "Illimité.";
                } else {
                    int nbLotsRestants = nbLotsDebloques - DAOFactory.getLotDAO().getNbLots();
                    affichage = Integer.toString(nbLotsRestants);
                }
                tuile.setAffichage(affichage);
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheSociete(null);
                    }
                });
                break;
            case 4:
                // Case 4 shows FonctionDAO.getRevisions for the date one month from today.
                int nbRevisions = FonctionDAO.getRevisions(LocalDate.now().plusMonths(1));
                tuile.setAffichage(Integer.toString(nbRevisions));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherRevisionLoyer(null);
                    }
                });
                break;
            case 5:
                int count = 0;
                List<Attestation> listAttestation = DAOFactory.getAttestationDAO().getListeObj();
                for (Attestation ligne : listAttestation) {
                    // Case 5 counts attestations whose due date is strictly after today and
                    // strictly before today plus the type's reminder months. With 2 months, one
                    // due in 10 days counts; one due today or in 3 months does not.
                    if (ligne.getEcheance().isAfter(LocalDate.now()) && ligne.getEcheance().isBefore(LocalDate.now().plusMonths(ligne.getTypeAttestation().getNbMoisRelance()))) {
                        count++;
                    }
                }
                tuile.setAffichage(Integer.toString(count));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheAssurance(null);
                    }
                });
                break;
            case 6:
                int countBaux = 0;
                List<Habiter> listeHabiter = DAOFactory.getHabiterDAO().getListeObj();
                for (Habiter ligne : listeHabiter) {
                    // Case 6 counts a lease when its reminder date falls strictly between today
                    // and today plus its lease type's reminder months, and its exit date is after
                    // 31/12/2099. For example, with 3 months, a reminder in 40 days and an exit
                    // date of 01/01/2100 counts.
                    if (ligne.getLeBail().getDateRelance().isAfter(LocalDate.now())) {
                        if (ligne.getLeBail().getDateRelance().isBefore(LocalDate.now().plusMonths(ligne.getLeBail().getLeTypeBail().getRelance())) && ligne.getDateSortie().isAfter(UtilForm.convertStringStandardFormatToDate("31/12/2099"))) {
                            countBaux++;
                        }
                    }
                }
                tuile.setAffichage(Integer.toString(countBaux));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheBauxATerme(null);
                    }
                });
                break;
            case 7:
                // Case 7 reuses case 1's split from this pass when one exists. Otherwise it
                // queries up to UtilForm.DATEMAX with the "Oui" filter.
                if (avecContrat == null) {
                    Proprietaire proprietaireAvec = new Proprietaire();
                    proprietaireAvec.setNum(0);
                    avecContrat = DAOFactory.getImpayesLocatairesDAO().getListeObj(UtilForm.DATEMAX, new BigDecimalCompta(0.0), true, proprietaireAvec, "Oui");
                }
                tuile.setAffichage(Integer.toString(avecContrat.size()));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheImpayesLocataires(null, "Oui");
                    }
                });
                break;
            case 8:
                // Case 8 mirrors case 7 for sansContrat, using the "Non" filter when no split
                // exists yet.
                if (sansContrat == null) {
                    Proprietaire proprietaireSans = new Proprietaire();
                    proprietaireSans.setNum(0);
                    sansContrat = DAOFactory.getImpayesLocatairesDAO().getListeObj(UtilForm.DATEMAX, new BigDecimalCompta(0.0), true, proprietaireSans, "Non");
                }
                tuile.setAffichage(Integer.toString(sansContrat.size()));
                tuile.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        sidebarC.afficherFicheImpayesLocataires(null, "Non");
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the editor view reference that editTuile also clears on window close.
     */
    public void setTuileView(GridPane tuileView) {
        this.tuileView = tuileView;
    }

    /**
     * Lets other code set or clear the editor reference; a null value lets editTuile open a new
     * window.
     */
    public void setTuileC(TuileController tuileC) {
        this.tuileC = tuileC;
    }

    @Override
    protected void factoryDAO() {
        // Called from initialize. myTuileDao must exist before chargementTuiles runs, or the
        // task's DAO call has nothing to use.
        myTuileDao = new TuileDAO();
    }

}
