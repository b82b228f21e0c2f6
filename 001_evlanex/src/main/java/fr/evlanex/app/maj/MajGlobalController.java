/*
 * Runs Flyway schema migrations on the application's databases inside a JavaFX Task and shows
 * their progress in a notification popup. majBDD builds a Task whose call picks the databases by
 * TypeMaj and configures each one through createFlywayObject, which also records the pending
 * target version in the shared version field. If anything is pending, the task backs the data up
 * through saveBDD and then calls migrate. saveBDD names the backup from that same version field,
 * so it must run after createFlywayObject. majAvecNotif binds a progress indicator and a label to
 * any given task, so a caller can pass the task from majBDD to it and then run that task.
 */
package fr.evlanex.app.maj;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.Action;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.ToolsDAO;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;

import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.MigrationInfo;

/**
 * Holds connection settings from the four-argument constructor, plus a version field that the
 * Flyway setup writes and the backup and progress messages read.
 */
public class MajGlobalController {

    /**
     * Only nomSociete starts as an empty string; url, user, password and version stay null until
     * set, and the no-argument constructor sets none of them.
     */
    private String version, url, user, password, nomSociete = "";
    /**
     * Pause in milliseconds after each status update in the task.
     */
    private static final int sleepingTime = 50;

    public MajGlobalController() {
    }

    /**
     * url is used as a prefix, and createFlywayObject appends a database name to it, e.g. url +
     * "Metier".
     */
    public MajGlobalController(String url, String user, String password, String nomSociete) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.nomSociete = nomSociete;
    }

    /**
     * Each database is opened as url + nomBase and its scripts are read from classpath package
     * db.migration.<nomPackage>. With baseline-on-migrate, a database that has no Flyway history
     * is first baselined at the version read from the "version" parameter in "Info", so only
     * scripts above that version run. If nothing is pending, the loop leaves version unchanged, so
     * it keeps the value from an earlier call.
     */
    private Flyway createFlywayObject(String nomBase, String nomPackage) {

        Flyway flywayObject = new Flyway();
        flywayObject.setDataSource(url + nomBase, user, password);
        flywayObject.setLocations("classpath:db.migration." + nomPackage);

        flywayObject.setBaselineVersionAsString(ManageParametres.getParameter("version", "Info"));
        flywayObject.setBaselineOnMigrate(true);

        // Retient la version de la derniere migration en attente
        for (MigrationInfo migInf : flywayObject.info().pending()) {
            version = migInf.getVersion().toString();
        }

        return flywayObject;
    }

    /**
     * The caller passes the task here and then runs it. This method only builds the popup, binds
     * it to the task's state and shows it.
     */
    public Notifications majAvecNotif(Task task) {

        // The text is only spaces, so all visible content comes from the graphic set below.
        Notifications notificationBuilder = Notifications.create().title("Informations").text("                         ").position(Pos.BOTTOM_RIGHT);
        notificationBuilder.hideAfter(Duration.seconds(5));

        ProgressIndicator pi = new ProgressIndicator();
        pi.setProgress(-1.0);
        Label lblAction = new Label();
        // The binding replaces the -1 set above. A Task's progress is -1 until its first
        // updateProgress, so the indicator stays indeterminate until then.
        pi.progressProperty().bind(task.progressProperty());
        lblAction.textProperty().bind(task.messageProperty());
        HBox hb = new HBox();
        hb.getChildren().addAll(pi, lblAction);
        notificationBuilder.graphic(hb);
        notificationBuilder.show();
        return notificationBuilder;
    }

    /**
     * Returns the task without starting it. Progress is reported as a fraction of 1, e.g.
     * updateProgress(0.6, 1) shows 60%.
     */
    public Task majBDD(TypeMaj typeMaj) {

        Task majParametre = new Task() {
            @Override
            protected Object call() throws Exception {
                LocalDateTime now = LocalDateTime.now();
                // Builds a prefix for backup names in the form year_month_day_hour_minute_second_.
                // %02d pads fields below 10, so month 3 gives "03", and the four-digit year is
                // left as is.
                String dateSauv
                        = String.format("%02d", now.getYear()) + "_"
                        + String.format("%02d", now.getMonthValue()) + "_"
                        + String.format("%02d", now.getDayOfMonth()) + "_"
                        + String.format("%02d", now.getHour()) + "_"
                        + String.format("%02d", now.getMinute()) + "_"
                        + String.format("%02d", now.getSecond()) + "_";

                int migCompta;
                int migMetier;
                int migParametre;
                int migSociete;
                int migApplication;
                // Only METIER, APPLICATION and PARAMETRE have a case. Any other value skips
                // straight to return true.
                switch (typeMaj) {
                    case METIER:
                        try {
                            // Compta is built second. If it has pending scripts, version ends as
                            // Compta's target; otherwise it keeps Metier's.
                            Flyway flywayMetier = createFlywayObject("Metier", "metier");
                            Flyway flywayCompta = createFlywayObject("Compta", "compta");

                            updateMessage("Vérification de la version");
                            updateProgress(0.2, 1);

                            // JavaFX coalesces message updates sent from the worker thread, so the
                            // pause gives each message time to reach the bound label before the
                            // next one replaces it.
                            Thread.sleep(sleepingTime);
                            if (flywayCompta.info().pending().length == 0 && flywayMetier.info().pending().length == 0) {
                                updateMessage("Chargement de la société effectué.");
                                updateProgress(1, 1);
                                Thread.sleep(sleepingTime);
                            } else {
                                updateMessage("Sauvegarde des bases Métier & Compta");
                                updateProgress(0.4, 1);
                                Thread.sleep(sleepingTime);
                                // The backup runs before either migrate call. If it throws
                                // IOException, neither database is migrated.
                                saveBDD(typeMaj, dateSauv);
                                updateMessage("Mise à jour de la base Métier");
                                updateProgress(0.6, 1);
                                Thread.sleep(sleepingTime);
                                // migrate returns the number of scripts it applied, and the
                                // messages below show that count.
                                migMetier = flywayMetier.migrate();
                                updateMessage("Mise à jour de la base Compta");

                                updateProgress(0.8, 1);
                                Thread.sleep(sleepingTime);
                                migCompta = flywayCompta.migrate();
                                // For this version value, saveBDD takes no METIER backup, and the
                                // task reports only that version tracking was initialised.
                                if (version.equals("0.0.000")) {
                                    updateMessage("Initialisation de la gestion de version");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);

                                } else {
                                    updateMessage("Mise à jour vers la version " + version);
                                    updateProgress(0.85, 1);
                                    Thread.sleep(sleepingTime);
                                    updateMessage(migMetier + " migration(s) de la base Metier effectuée(s)");
                                    updateProgress(0.9, 1);
                                    Thread.sleep(sleepingTime);
                                    updateMessage(migCompta + " migration(s) de la base Compta effectuée(s)");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);
                                }
                            }
                        } catch (IOException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de la sauvegarde de la société.");
                            SidebarController.getMyInstance().quitAppli("Erreur lors de la sauvegarde des fichiers 'Métier' et 'compta'.", true);
                        } catch (FlywayException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de l'application de la mise à jour.");
                            SidebarController.getMyInstance().quitAppli("Erreur lors de la migration des fichiers 'Métier' et 'compta'.", true);
                        }
                        // These DAO updates run after the try whenever call has not already
                        // exited, including after a caught IOException or FlywayException.
                        DAOFactory.getSocieteDAO().updateChemin();
                        DAOFactory.getCentreDesImpotsDAO().updateDossier();
                        DAOFactory.getFournisseurDAO().updateDossier();
                        DAOFactory.getAssureurDAO().updateDossier();
                        DAOFactory.getOrganismeDAO().updateDossier();
                        DAOFactory.getProprietaireDAO().updateDossier();
                        DAOFactory.getLotDAO().updateDossier();
                        DAOFactory.getLocataireDAO().updateDossier();
                        break;

                    case APPLICATION:
                        try {
                            // Société is built first, so version ends as Application's target if
                            // Application has pending scripts.
                            Flyway flywaySociete = createFlywayObject("Societe", "societe");
                            Flyway flywayApplication = createFlywayObject("Application", "application");
                            updateMessage("Vérification de la version");
                            updateProgress(0.2, 1);

                            Thread.sleep(sleepingTime);
                            if (flywaySociete.info().pending().length == 0 && flywayApplication.info().pending().length == 0) {
                                updateMessage("Logiciel à jour");
                                updateProgress(1, 1);
                                Thread.sleep(sleepingTime);
                            } else {
                                updateMessage("Sauvegarde des bases de données Application & Société");
                                updateProgress(0.4, 1);
                                Thread.sleep(sleepingTime);
                                // For APPLICATION, saveBDD always saves locally through the
                                // ToolsDAO, even when version is "0.0.000".
                                saveBDD(typeMaj, dateSauv);
                                updateMessage("Mise à jour de la base Application");
                                updateProgress(0.6, 1);
                                Thread.sleep(sleepingTime);
                                // Application is migrated before Société, the reverse of the order
                                // in which they were configured.
                                migApplication = flywayApplication.migrate();
                                updateMessage("Mise à jour de la base Société");
                                updateProgress(0.8, 1);
                                Thread.sleep(sleepingTime);
                                migSociete = flywaySociete.migrate();
                                if (version.equals("0.0.000")) {
                                    updateMessage("Initialisation de la gestion de version des bases Application & Société");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);
                                } else {
                                    updateMessage("Mise à jour des bases Application & Société vers la version " + version);
                                    updateProgress(0.85, 1);
                                    Thread.sleep(sleepingTime);
                                    updateMessage(migApplication + " migration(s) de la base 'Application' effectuée(s)");
                                    updateProgress(0.9, 1);
                                    Thread.sleep(sleepingTime);
                                    updateMessage(migSociete + " migration(s) de la base 'Société' effectuée(s)");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);
                                }
                            }
                        } catch (IOException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de la sauvegarde de la base 'Société' et de la base 'Application'.");
                            Thread.sleep(sleepingTime);
                            // Unlike the METIER case, these calls use quitAppli statically with
                            // false as the second argument.
                            SidebarController.quitAppli("La sauvegarde des fichiers 'société' et 'application' a échoué.\n Le logiciel va se fermer.", false);
                        } catch (FlywayException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de l'application de la mise à jour de la base 'Société' et de la base 'Application'");
                            Thread.sleep(sleepingTime);
                            SidebarController.quitAppli("La mise à jour des fichiers 'société' et 'application' a échoué.\n Le logiciel va se fermer.", false);
                        }
                        break;
                    case PARAMETRE:
                        try {
                            Flyway flywayParametre = createFlywayObject("Parametre", "parametre");
                            updateMessage("Vérification des mises à jour de la base paramètre");
                            updateProgress(0.25, 1);
                            Thread.sleep(sleepingTime);
                            // Only the single Parametre database is checked, so progress moves in
                            // quarters: 0.25, 0.5, 0.75, then 1.
                            if (flywayParametre.info().pending().length == 0) {
                                updateMessage("Chargement des paramètres");
                                updateProgress(1, 1);
                                Thread.sleep(sleepingTime);
                            } else {
                                updateMessage("Sauvegarde des paramètres");
                                updateProgress(0.5, 1);
                                Thread.sleep(sleepingTime);
                                saveBDD(TypeMaj.PARAMETRE, dateSauv);
                                updateMessage("Mise à jour de la base paramètre");
                                updateProgress(0.75, 1);
                                Thread.sleep(sleepingTime);
                                migParametre = flywayParametre.migrate();
                                if (version.equals("0.0.000")) {
                                    updateMessage("Initialisation de la gestion de version de la base paramètre");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);
                                } else {
                                    updateMessage("Mise à jour de la base paramètre vers la version " + version);
                                    // No progress update here, so the indicator stays at 0.75
                                    // until the count message is shown.
                                    Thread.sleep(sleepingTime);
                                    updateMessage(migParametre + " migration(s) de la base 'Paramètre'");
                                    updateProgress(1, 1);
                                    Thread.sleep(sleepingTime);
                                }
                            }
                        } catch (IOException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de la sauvegarde de la base 'Paramètre'.");
                            Thread.sleep(sleepingTime);
                            SidebarController.quitAppli("La sauvegarde du fichier 'Parametre' a échoué.\n Le logiciel va se fermer.", false);
                        } catch (FlywayException ex) {
                            ExceptionManager.showException(ex);
                            updateMessage("Erreur lors de l'application de la mise à jour de la base 'Paramètre'.");
                            SidebarController.quitAppli("La mise à jour du fichier 'Parametre' a échoué.\n Le logiciel va se fermer.", false);
                        }
                        break;
                }
                // Every path that leaves the switch normally returns true as the task value. An
                // InterruptedException from sleep still escapes call.
                return true;
            }

            // Builds a four-entry list in a fixed order (type, name or database path, dated backup
            // name, backup folder) and hands it to saveBddFile. It relies on version having been
            // set by createFlywayObject.
            private void saveBDD(TypeMaj typeMaj, String dateSauv)
                    throws IOException {
                // Every backup goes into the main directory, e.g. mainDir plus the platform
                // separator.
                String cheminSauv = InitLogiciel.mainDir + File.separator;
                switch (typeMaj) {
                    case METIER:
                        // The METIER backup is skipped entirely when version is "0.0.000", so
                        // nothing is saved before that initial migration.
                        if (!version.equals("0.0.000")) {

                            Societe mySociete = SocieteController.getMySociete();
                            // The company name is trimmed and has all spaces removed, e.g. " Alpha
                            // Beta " becomes "AlphaBeta", giving "AUTO-MAJ " + version +
                            // "-AlphaBeta".
                            String nomSauv = "AUTO-MAJ " + version + "-" + mySociete.getRaisonSociale().trim().replaceAll(" ", "");
                            // This local shadows the field of the same name and holds the
                            // company's database path rather than a display name.
                            String nomSociete = mySociete.getCheminBd();
                            String dateNomSauv = dateSauv + nomSauv;
                            ArrayList<Object> listeParametres = new ArrayList();
                            listeParametres.add(typeMaj);
                            listeParametres.add(nomSociete);
                            listeParametres.add(dateNomSauv);
                            listeParametres.add(cheminSauv);
                            // A client station sends the save request over the network. A failure
                            // there is rethrown as an IOException with code 1-4, so no migration
                            // is applied.
                            if (!Parametre.getMyInstance().getIsServeur()) {
                                // Poste client : la sauvegarde est demandee au serveur
                                try {
                                    // The request names the list's class, the ToolsDAO class and
                                    // the method saveBddFile, so the receiving side can call that
                                    // method with listeParametres.
                                    Action act = new Action(listeParametres.getClass().getName(), ToolsDAO.class.getName(), "saveBddFile", listeParametres, false);
                                    ReseauController.getMyInstance().envoiDeCommande(act);
                                } catch (Exception ex) {
                                    throw new IOException("Echec lors de la sauvegarde des données. \n Code : 1-4", ex);
                                }
                            } else {
                                // On the server station the backup is written directly through the
                                // DAO, with no network round trip.
                                DAOFactory.getToolsDAO().saveBddFile(listeParametres);
                            }
                        }
                        break;
                    case APPLICATION:
                        // These locals are declared in the shared switch block, which is why the
                        // PARAMETRE case below assigns them without declaring them again.
                        String nomSociete = "APPLICATION";
                        String nomSauv = "AUTO-MAJ " + version + "-" + nomSociete;
                        String dateNomSauv = dateSauv + nomSauv;
                        ArrayList<Object> listeParametres = new ArrayList();
                        listeParametres.add(typeMaj);
                        listeParametres.add(nomSociete);
                        listeParametres.add(dateNomSauv);
                        listeParametres.add(cheminSauv);
                        // APPLICATION and PARAMETRE backups always go through the local DAO,
                        // whether the station is a server or a client.
                        DAOFactory.getToolsDAO().saveBddFile(listeParametres);
                        break;
                    case PARAMETRE:
                        // The fixed name "PARAMETRE" stands in for a company in the backup name,
                        // e.g. prefix + "AUTO-MAJ " + version + "-PARAMETRE".
                        nomSociete = "PARAMETRE";
                        nomSauv = "AUTO-MAJ " + version + "-" + nomSociete;
                        dateNomSauv = dateSauv + nomSauv;
                        listeParametres = new ArrayList();
                        listeParametres.add(typeMaj);
                        listeParametres.add(nomSociete);
                        listeParametres.add(dateNomSauv);
                        listeParametres.add(cheminSauv);
                        DAOFactory.getToolsDAO().saveBddFile(listeParametres);
                        break;
                }
            }
        };
        return majParametre;
    }

}
