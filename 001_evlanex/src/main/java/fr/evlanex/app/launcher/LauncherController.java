/*
 * Drives the launcher screen through startup and login. initialize sets the version label and
 * builds the update controller for the local parameter database. initializeBis then runs any
 * scheduled restoration, followed by the parameter database update. When that update succeeds, the
 * login pane is shown and filled with the stored network settings. onLogin saves those settings,
 * starts the network layer, runs the application update when needed, and calls connexionServeur to
 * check credentials and open the home view. Each long step is a Task run on a new thread, with the
 * progress bar and action label bound to it; the next step is chained from its onSucceeded
 * handler.
 */
package fr.evlanex.app.launcher;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.maj.MajGlobalController;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.PasswordFieldLimited;
import fr.evlanex.app.tools.SerializationManager;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class LauncherController implements Initializable {

    @FXML
    private GridPane gpLauncher;
    @FXML
    private GridPane gpWelcome;
    @FXML
    private ImageView imgvLogo;
    @FXML
    private Label lblVersion;
    @FXML
    private GridPane gpProgress;
    @FXML
    private Label lblAction;
    @FXML
    private ProgressBar pbLauncher;
    @FXML
    private GridPane gpWelcome2;
    @FXML
    private GridPane gpConnexion;
    @FXML
    private GridPane gpParametre;
    @FXML
    private ImageView imgvUser;
    @FXML
    private TextFieldLimited tfIdentifiant;
    @FXML
    private PasswordFieldLimited tfMdp;
    @FXML
    private Text txtErreur;
    @FXML
    private ToggleGroup tgReseau;
    @FXML
    private RadioButton rbServeur, rbClient;
    @FXML
    private Label lblNomServeur, lblPortServeur;
    @FXML
    private TextFieldLimited tfNomServeur;
    @FXML
    private TextFieldLimited tfPortServeur;
    private MainApp mainApp;
    private MajGlobalController majC;
    private Utilisateur myUtilisateur;
    private LigneHistorique myLigneHistorique;
    /**
     * Each task is bound to the progress bar in turn. Rebinding to the next task releases the
     * previous one.
     */
    private Task restauration, majParametre, majApplicationSociete;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        initControls();
        majGlobalController();
    }
    
    public void initializeBis(){
        // Must run after initialize, because majBaseParametre uses majC, which is built there.
        checkRestauration();
    }

    private void checkRestauration() {
        InitLogiciel.init();

        // Verification si restauration planifiée
        restauration = SauvegardeController.restaurationPlanifiee();

        // Null means no restoration is scheduled, so startup goes straight to the parameter
        // update.
        if (restauration == null) {
            majBaseParametre();
        } else {
            Alert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,
                    "Une restauration a été planifiée, souhaitez vous l'exécuter ?",
                    ButtonType.YES, ButtonType.NO);
            myAlert.showAndWait();

            if (myAlert.getResult().equals(ButtonType.YES)) {
                // The restore task drives the bar and label while it runs.
                pbLauncher.progressProperty().bind(restauration.progressProperty());
                lblAction.textProperty().bind(restauration.messageProperty());

                // The chain continues only on success. If the restore fails, the parameter update
                // never starts.
                restauration.setOnSucceeded(new EventHandler() {
                    @Override
                    public void handle(Event event) {
                        majBaseParametre();
                    }
                });

                // Runs off the FX thread so the window stays responsive. JavaFX still calls
                // onSucceeded on the FX thread.
                new Thread(restauration).start();
            } else {
                File fileRestauration = new File(InitLogiciel.mainDir + File.separator + "action" + File.separator + "restauration.evlanex");
                // Deleting the action file declines the restore, so it is not offered again at the
                // next start.
                fileRestauration.delete();

                majBaseParametre();
            }
        }
    }

    private void majBaseParametre() {
        majParametre = majC.majBDD(TypeMaj.PARAMETRE);

        // Drops the restore task's binding, if any, before the update task takes over the bar.
        pbLauncher.progressProperty().unbind();
        pbLauncher.progressProperty().bind(majParametre.progressProperty());
        lblAction.textProperty().bind(majParametre.messageProperty());

        // Fin de la mise à jour de la base paramètre
        majParametre.setOnSucceeded(new EventHandler() {
            @Override
            public void handle(Event event) {
                // The login pane is shown first. detailsParametre then reads Parametre from the
                // freshly updated database into the form.
                fenetreConnexion();
                detailsParametre();
            }

            private void fenetreConnexion() {
                gpWelcome.setVisible(false);
                gpWelcome2.setVisible(true);

                pbLauncher.progressProperty().unbind();
                lblAction.textProperty().unbind();
                pbLauncher.setProgress(0);
                pbLauncher.setVisible(false);
                lblAction.setText("");

                // Deferred to a later FX pulse. When tmp/last.login holds the previous identifier,
                // it is filled in and focus goes to the password; if the file is missing or
                // unreadable, focus goes to the identifier field instead.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tfIdentifiant.setText(SerializationManager.deserialize(InitLogiciel.mainDir + File.separator + "tmp" + File.separator + "last.login", String.class));
                            tfMdp.requestFocus();
                        } catch (Exception ex) {
                            tfIdentifiant.requestFocus();
                        }
                    }
                });

                mainApp.chargementAccueil();

            }
        });

        new Thread(majParametre).start();
    }

    /**
     * Only creates and binds the task. The caller sets its success handler and starts the thread.
     */
    private void majBaseApplicationSociete() {
        majApplicationSociete = majC.majBDD(TypeMaj.APPLICATION);

        pbLauncher.progressProperty().unbind();
        pbLauncher.progressProperty().bind(majApplicationSociete.progressProperty());
        lblAction.textProperty().bind(majApplicationSociete.messageProperty());
    }

    @FXML
    private void onLogin() {
        try {
            // Order matters: licence check, then the form values copied into Parametre and
            // persisted, then the network check. A non-numeric port makes majObjParametre throw,
            // and that exception is shown before anything is saved.
            LicenceController.readLicence();
            majObjParametre();
            DAOFactory.getParametreDAO().update(Parametre.getMyInstance());

            if (ReseauController.getMyInstance().isServeurDispo()) {
                ReseauController.getMyInstance().start();
                pbLauncher.setVisible(true);

                // When unique is set, the application and company update runs first, and
                // connexionServeur runs only once it succeeds.
                if (ReseauController.getMyInstance().unique) {
                    majBaseApplicationSociete();

                    majApplicationSociete.setOnSucceeded(new EventHandler() {
                        @Override
                        public void handle(Event event) {
                            connexionServeur();
                        }
                    });

                    new Thread(majApplicationSociete).start();
                } else {
                    connexionServeur();
                }

                // Création du fichier last.login
                SerializationManager.serialize(tfIdentifiant.getText(), InitLogiciel.mainDir + File.separator + "tmp" + File.separator + "last.login");
            } else {
                // With no server available, the bar is hidden and login stops here.
                pbLauncher.setVisible(false);
            }
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    public void connexionServeur() {
        // After a restore, every user session is closed once and the flag is cleared, so this runs
        // on the first login only.
        if (SauvegardeController.restaurationPlanifiee) {
            DAOFactory.getUtilisateurDAO().decoAllUtilisateur();
            SauvegardeController.restaurationPlanifiee = false;
        }

        try {
            // The check is given the local host and the OS user name along with the typed
            // credentials. If the host lookup fails, myUtilisateur keeps its earlier value, which
            // is null on a first attempt.
            myUtilisateur = DAOFactory.getUtilisateurDAO().isLoginOk(tfIdentifiant.getText(), tfMdp.getText(), InetAddress.getLocalHost(), System.getProperty("user.name"));
        } catch (UnknownHostException ex) {
            ExceptionManager.showException(ex);
        }

        if (myUtilisateur == null) {
            txtErreur.setText("Erreur de connexion.");
        } else {
            // Opens the session's history record before logging the "Connexion" line against it.
            Historique.setMyInstance(DAOFactory.getHistoriqueDAO().firstConnection(myUtilisateur));

            myLigneHistorique = new LigneHistorique("Connexion", "", "", "", Historique.getMyInstance());
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);

            txtErreur.setText("");
            gpConnexion.setVisible(false);
            mainApp.afficherAccueil();
            SidebarController.getMyInstance().initLoginOk();
            SidebarController.getMyInstance().gestionRang();
        }
    }

    @FXML
    private void onEnter() {
        // Enter in the form follows the same path as the login button.
        onLogin();
    }

    private void initControls() {
        pbLauncher.setMaxWidth(Double.MAX_VALUE);

        lblVersion.setText("v." + ManageParametres.getParameter("version", "Info"));
    }

    @FXML
    private void clickIsServeur() {
        // In server mode the server name is hidden. The port field stays visible in both modes.
        tfNomServeur.setVisible(!rbServeur.isSelected());
        lblNomServeur.setVisible(!rbServeur.isSelected());
    }

    private void majObjParametre() {
        Parametre.getMyInstance().setIsServeur(rbServeur.isSelected());
        Parametre.getMyInstance().setPortServeur(Integer.parseInt(tfPortServeur.getText()));
        Parametre.getMyInstance().setNomServeur(tfNomServeur.getText());
    }

    private void detailsParametre() {
        // Replaces the shared Parametre with the copy read from the database, then mirrors it into
        // the form. clickIsServeur applies the matching field visibility.
        Parametre.setMyInstance(DAOFactory.getParametreDAO().find());
        rbServeur.setSelected(Parametre.getMyInstance().getIsServeur());
        rbClient.setSelected(!Parametre.getMyInstance().getIsServeur());
        tfPortServeur.setText(Integer.toString(Parametre.getMyInstance().getPortServeur()));
        tfNomServeur.setText(Parametre.getMyInstance().getNomServeur());

        clickIsServeur();
    }

    private void majGlobalController() {
        // Points at the local parameter database as <mainDir>/bd/<prefixe>, using the same
        // credentials as ConnexionH2.
        majC = new MajGlobalController("jdbc:h2:file:" + InitLogiciel.mainDir + File.separator + "bd" + File.separator + ConnexionH2.prefixe, ConnexionH2.user, ConnexionH2.password, "");
    }

    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }
}
