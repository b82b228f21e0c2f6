/*
 * Drives the administration, parameter and technical screens of one running program as a user
 * would. Each test fires a sidebar button, reaches the screen's controller and private fields by
 * reflection through champ and appeler, and fills them inside surFx. It then checks the base
 * through the DAOs or through raw SQL with lireSql and ecrireSql. Dialogs are gathered as alerts,
 * cleared before a step and judged by erreurs(). Background work is awaited by polling attendre
 * with conditionSurFx. Tests that change options, the society, the agency, parameters or files
 * restore them in finally blocks, because later test classes read the same program.
 */
package fr.evlanex.app;

import static fr.evlanex.app.main.ProgrammeDemarre.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.option.OptionController;
import fr.evlanex.app.tools.Sauvegarde;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tuile.Fonction;
import fr.evlanex.app.tuile.Tuile;
import fr.evlanex.app.tuile.TuileController;
import fr.evlanex.app.tuile.TuileDAO;
import fr.evlanex.app.utilisateur.DebloquerUtilisateurController;
import fr.evlanex.app.utilisateur.Rang;
import fr.evlanex.app.utilisateur.RangController;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.app.utilisateur.UtilisateurController;
import fr.evlanex.gestion.ComptabiliteTest;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.EditionsTest;
import fr.evlanex.gestion.societe.SocieteController;
import java.io.File;
import org.apache.commons.io.FileUtils;
import java.nio.file.Files;
import java.util.Arrays;
import javafx.event.Event;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.TilePane;
import fr.evlanex.app.historique.HistoriqueController;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.maintenance.MaintenanceController;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.rubrique.RubriqueController;
import javafx.scene.control.TextArea;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.Option;
import fr.evlanex.app.parametre.ParametreController;
import fr.evlanex.app.texte.TexteController;
import fr.evlanex.app.texte.TypeTexte;
import fr.evlanex.app.version.Version;
import fr.evlanex.app.version.VersionController;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.fec.FecController;
import java.time.LocalDate;
import javafx.scene.Parent;
import javafx.scene.control.DatePicker;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.indice.IndiceController;
import javafx.scene.control.Label;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.gestion.societe.Societe;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import fr.evlanex.app.modele.ModeleController;
import fr.evlanex.app.publipostage.TypeDocumentPublipostage;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.desarchiverSupprimer.DesarchiverSupprimer;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.maintenance.Requete;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.maintenance.SuppReglementLocataireController;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.app.main.ProgrammeDemarre;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.MaskerPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Accueil, Paramètres et Technique : chaque écran ouvert par son bouton du menu, puis son action
 * principale faite comme un utilisateur.
 */
@Order(5)
@SuppressWarnings("unchecked")
public class AdministrationTest {

    @BeforeAll
    static void init() throws Exception {
        // Starts the program once for the whole class; every test then works on that one instance
        // and its current society, so state left by one test is seen by the next.
        ProgrammeDemarre.demarrer();
    }

    /** Les écrans du menu Paramètres et Technique s'ouvrent par leur bouton, sans erreur. */
    @Test
    void ouvrirEcrans() throws Exception {
        // Pairs of sidebar field name and expected tab title; onglet must find the title once the
        // button has fired.
        String[][] ecrans = {
            {"btnFicheSociete", "SOCIETE"}, {"btnIndices", "INDICES"},
            {"btnParametresMetier", "PARAMETRES METIER"}, {"btnRubrique", "RUBRIQUE"},
            {"btnModele", "MODELES DE PUBLIPOSTAGE"}, {"btnTexte", "TEXTE PAR DEFAUT"},
            {"btnParametresAppli", "PARAMETRES APPLICATIFS"}, {"btnMonCompte", "MON COMPTE"},
            {"btnMailingLoc", "MAILING LOCATAIRE"}, {"btnMailingPro", "MAILING PROPRIETAIRES"},
            {"btnBoiteEnvoi", "BOITE D'ENVOI"}, {"btnSauvegarde", "SAUVEGARDE"},
            {"btnUtilisateur", "UTILISATEUR"}, {"btnRang", "RANG"},
            {"btnDebloquer", "DEBLOQUER UTILISATEUR"}, {"btnMaintenance", "MAINTENANCE"},
            {"btnFicheOption", "OPTIONS"}, {"btnDesarchiverSupprimer", "DESARCHIVER / SUPPRIMER"},
            {"btnExportDonnees", "EXPORT DE DONNEES"}, {"btnSituation", "SITUATION GESTION LOCATIVE"},
            {"btnVersion", "NOTES DE VERSION"},
        };
        // Failures are collected instead of being asserted one at a time, so a single run reports
        // every screen that fails to open, each with its alerts.
        List<String> erreurs = new java.util.ArrayList<>();
        for (String[] e : ecrans) {
            // Cleared for each screen, so an error dialog is charged to the screen that raised it.
            clearAlertes();
            surFx(() -> ((Button) champ(sidebar(), e[0])).fire());
            Tab tab = surFx(() -> onglet(e[1]));
            // Lets dialogs posted after the tab appeared show up before erreurs() is read.
            attendreFx();
            // A screen fails when its tab is missing, the tab has no content, or a dialog other
            // than the filtered PDF-viewer message was raised. A tab that opened with one error
            // dialog adds "RANG" followed by that dialog's text.
            if (tab == null || tab.getContent() == null || !erreurs().isEmpty()) {
                erreurs.add(e[1] + (tab == null ? " non ouvert" : "") + " " + alertes());
            }
        }
        // Comparing with an empty list prints every failing screen in the assertion message.
        assertEquals(List.of(), erreurs);
        clearAlertes();
        // The About screen has no sidebar field, so its button is looked up by its text in the
        // root layout.
        surFx(() -> bouton(MainApp.getRootLayout(), "À propos").fire());
        assertNotNull(surFx(() -> onglet("A PROPOS")));
        assertEquals(List.of(), erreurs(), "A PROPOS");
    }

    /** Une tuile par fonction, créée depuis l'accueil, est enregistrée pour l'utilisateur et affiche son compteur. */
    @Test
    void accueilTuiles() throws Exception {
        // The home screen is opened first so that the sidebar's accueilC controller and its tile
        // pane exist.
        surFx(() -> ((Button) champ(sidebar(), "btnAccueil")).fire());
        AccueilController accueil = (AccueilController) champ(sidebar(), "accueilC");
        clearAlertes();
        // Read once: the wait loop below assumes that later reloads refill this same pane.
        TilePane tuiles = (TilePane) champ(accueil, "tpTuilesUser");
        // Creates tiles for function numbers 1 to 8 in turn. The wait below expects exactly n
        // tiles labelled "Tuile ..." after the n-th save, so the user must start with none.
        for (int num = 1; num <= 8; num++) {
            // Effectively final copy of the counter for the lambdas.
            int n = num;
            // Opens the tile editor, whose controller is then read from the home controller's
            // tuileC field.
            surFx(() -> accueil.editTuile());
            TuileController tuileC = (TuileController) champ(accueil, "tuileC");
            surFx(() -> {
                ((TextField) champ(tuileC, "tfLib")).setText("Tuile " + n);
                ComboBox<Fonction> fonctions = (ComboBox<Fonction>) champ(tuileC, "cbxFonctions");
                // Picks the function whose number equals the counter; get() throws if the combo
                // offers no such function.
                fonctions.getSelectionModel().select(fonctions.getItems().stream().filter(f -> f.getNum() == n).findFirst().get());
                // valider is called by reflection instead of through a button.
                appeler(tuileC, "valider");
            });
            // Chaque validation recharge les tuiles en tâche de fond : l'utilisateur attend l'accueil avant la suivante
            attendre(() -> conditionSurFx(() -> tuiles.getChildren().stream().filter(t -> t instanceof Tuile && ((Tuile) t).getLibelle() != null
                    && ((Tuile) t).getLibelle().startsWith("Tuile ") && ((Tuile) t).getAffichage() != null).count() == n), 30_000);
        }
        // Tiles are read back from the DAO for the current user, to check that all eight were
        // stored and not only displayed.
        int uti = Historique.getMyInstance().getUtilisateur().getNum();
        assertEquals(8, new TuileDAO().getListeObjBy(uti).stream().filter(t -> t.getLibelle().startsWith("Tuile ")).count());
        // The loop bound the tile labelled "Tuile 3" to function number 3.
        Tuile lots = surFx(() -> (Tuile) tuiles.getChildren().stream().filter(t -> t instanceof Tuile && "Tuile 3".equals(((Tuile) t).getLibelle())).findFirst().get());
        // Function 3 shows how many lots the licence still allows: the society's maximum minus the
        // lots in the base. For example, 100 allowed and 60 present give "40".
        assertEquals(Integer.toString(LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum()) - DAOFactory.getLotDAO().getNbLots()), lots.getAffichage());
        assertEquals(List.of(), erreurs());
    }

    /** Sauvegarde rapide dans le dossier local, listée, puis restauration planifiée. */
    @Test
    void sauvegardeRestauration() throws Exception {
        ouvrir("btnSauvegarde", "SAUVEGARDE/RESTAURATION");
        SauvegardeController svg = (SauvegardeController) champ(sidebar(), "sauvegardeC");
        // Backups are written as subfolders of the svg folder under the program's main directory.
        File dossierSvg = new File(InitLogiciel.mainDir, "svg");
        // cheminBd names both the society folder and its database files, so inside each backup the
        // metier file sits at bd/Societes/<cheminBd>/<cheminBd>-gesMetier.mv.db.
        String cheminBd = SocieteController.getMySociete().getCheminBd();
        surFx(() -> ((Button) champ(svg, "btnSvgRapide")).fire());
        // Polls for up to 30 s for a folder whose name contains RAPIDE-Manuelle and that already
        // holds the metier file. listFiles is null-checked because the svg folder may not exist
        // before the first backup.
        attendre(() -> dossierSvg.listFiles() != null && Arrays.stream(dossierSvg.listFiles()).anyMatch(d -> d.getName().contains("RAPIDE-Manuelle")
                && new File(d, "bd/Societes/" + cheminBd + "/" + cheminBd + "-gesMetier.mv.db").isFile()), 30_000);
        TableView<Sauvegarde> liste = (TableView<Sauvegarde>) champ(svg, "tvListeSvg");
        // Planned-restore file; finally removes it so no restore is left pending after the test.
        File planif = new File(InitLogiciel.mainDir, "action/restauration.evlanex");
        try {
            // Sauvegarde avancée METIER ET COMPTA de la société, dans le dossier local : listée avec sa société
            CheckComboBox<Societe> societes = (CheckComboBox<Societe>) champ(svg, "ccbxSvgAvaSociete");
            surFx(() -> {
                ((ComboBox<String>) champ(svg, "cbxTypeSauvegarde")).getSelectionModel().select("METIER ET COMPTA");
                ((TextField) champ(svg, "tfSvgAvaNom")).setText("Avancee");
                ((TextField) champ(svg, "tfSvgAvaDossier")).setText(InitLogiciel.mainDir + File.separator);
                // Ticks the society whose cheminBd is the current one; get() fails the test if
                // that society is not offered.
                societes.getCheckModel().check(societes.getItems().stream().filter(s -> cheminBd.equals(s.getCheminBd())).findFirst().get());
                ((Button) champ(svg, "btnSvgAvancee")).fire();
            });
            // No null check here, because the quick backup above has already created the svg
            // folder.
            attendre(() -> Arrays.stream(dossierSvg.listFiles()).anyMatch(d -> d.getName().contains("AVANCEE-Avancee")
                    && new File(d, "bd/Societes/" + cheminBd + "/" + cheminBd + "-gesMetier.mv.db").isFile()), 30_000);
            clearAlertes();
            // Refreshes the list so that both new backups appear in it.
            surFx(() -> ((Button) champ(svg, "btnListeSvg")).fire());
            Sauvegarde avancee = surFx(() -> liste.getItems().stream().filter(x -> "AVANCEE".equals(x.getType())).findFirst().orElse(null));
            assertNotNull(avancee, "sauvegarde avancée non listée " + alertes());
            // Each listed backup must carry the test society's name, ProgrammeDemarre.SOCIETE.
            assertEquals(ProgrammeDemarre.SOCIETE, avancee.getSociete());
            Sauvegarde rapide = surFx(() -> liste.getItems().stream().filter(x -> "RAPIDE".equals(x.getType())).findFirst().orElse(null));
            assertNotNull(rapide);
            assertEquals(ProgrammeDemarre.SOCIETE, rapide.getSociete());
            clearAlertes();
            // Planifiée deux fois : le fichier ne garde que le dernier chemin, seul sur sa ligne
            surFx(() -> {
                // The same selected backup is planned twice in a row.
                liste.getSelectionModel().select(rapide);
                ((Button) champ(svg, "btnRes")).fire();
                ((Button) champ(svg, "btnRes")).fire();
            });
            assertTrue(planif.isFile(), "restauration non planifiée " + alertes());
            // The expected content is exactly the backup folder, a separator, bd and a separator,
            // with no newline, so a second line or an appended path fails the equality.
            assertEquals(rapide.getChemin() + File.separator + "bd" + File.separator, Files.readString(planif.toPath()));
        } finally {
            // Only the advanced backup folders are deleted; the quick backup stays in svg.
            planif.delete();
            for (File d : dossierSvg.listFiles((dir, nom) -> nom.contains("AVANCEE-Avancee"))) {
                FileUtils.deleteDirectory(d);
            }
        }
    }

    /** Une clé USB montée sous un identifiant à tiret (ABCD-1234) : ses sauvegardes sont listées pour la restauration. */
    @Test
    void sauvegardesDUneCleUsb() throws Exception {
        File cle = new File(Files.createTempDirectory("media").toFile(), "ABCD-1234");
        // Backup folder placed where the screen looks, under GestionLocative/svg, and named with a
        // timestamp, the type RAPIDE, the backup name and the test society.
        new File(cle, "GestionLocative/svg/2024_01_02_03_04_05_RAPIDE-Manuelle-" + ProgrammeDemarre.SOCIETE).mkdirs();
        try {
            ouvrir("btnSauvegarde", "SAUVEGARDE/RESTAURATION");
            SauvegardeController svg = (SauvegardeController) champ(sidebar(), "sauvegardeC");
            surFx(() -> {
                ((javafx.scene.control.RadioButton) champ(svg, "rbResDisqueDurUsb")).setSelected(true);
                ((ComboBox<String>) champ(svg, "cbxResLecteur")).setValue(cle.getPath() + File.separator + " - " + cle.getName());
                ((Button) champ(svg, "btnListeSvg")).fire();
            });
            // Exactly one row is expected, showing only the name part "Manuelle" taken from
            // between the type and the society in the folder name.
            assertEquals(List.of("Manuelle"), surFx(() -> ((TableView<Sauvegarde>) champ(svg, "tvListeSvg")).getItems().stream()
                    .map(Sauvegarde::getNom).collect(java.util.stream.Collectors.toList())));
        } finally {
            // Deletes the whole temporary parent, drive folder included.
            FileUtils.deleteDirectory(cle.getParentFile());
        }
    }

    /** Un utilisateur de rang 3 créé par la fiche Utilisateur ; gestionRang ne lui ouvre que la consultation. */
    @Test
    void utilisateurEtRang() throws Exception {
        ouvrir("btnUtilisateur", "UTILISATEUR");
        UtilisateurController util = (UtilisateurController) champ(sidebar(), "utilisateurC");
        surFx(() -> {
            ((Button) champ(util, "ajouterUtil")).fire();
            ((TextField) champ(util, "tfNom")).setText("Martin");
            ((TextField) champ(util, "tfPrenom")).setText("Paul");
            ((TextField) champ(util, "tfIdentifiant")).setText("pmartin");
            ((TextField) champ(util, "tfMdp")).setText("secret");
            // Rank chosen by number; get() throws if rank 3 is not offered.
            ComboBox<Rang> rangs = (ComboBox<Rang>) champ(util, "cbxRang");
            rangs.getSelectionModel().select(rangs.getItems().stream().filter(r -> r.getNum() == 3).findFirst().get());
            // Checked before firing, because fire() does nothing on a disabled button and the
            // missing user would otherwise only show up in a later, less clear assertion.
            Button valider = (Button) champ(util, "btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        // Reads the user back from the DAO by login, so the checks cover what was stored and not
        // the form.
        Utilisateur cree = DAOFactory.getUtilisateurDAO().getListeObj().stream()
                .filter(u -> "pmartin".equals(u.getIdentifiant())).findFirst().orElse(null);
        assertNotNull(cree);
        assertEquals(3, cree.getRang().getNum());
        assertEquals("secret", cree.getMdp());

        // The administrator is kept to be put back in finally, since the rest of the class runs as
        // that user.
        Utilisateur admin = Historique.getMyInstance().getUtilisateur();
        SidebarController sb = sidebar();
        try {
            // Switches the session to the new user and recomputes the sidebar rights for that
            // user.
            surFx(() -> {
                Historique.getMyInstance().setUtilisateur(cree);
                sb.btnADB(true);
                sb.gestionRang();
            });
            // Rank 3 keeps consultation screens such as Société and Locataire, but loses
            // Utilisateur, the applicative parameters and Maintenance.
            assertFalse(((Button) champ(sb, "btnFicheSociete")).isDisabled());
            assertFalse(((Button) champ(sb, "btnFicheLocataire")).isDisabled());
            assertTrue(((Button) champ(sb, "btnUtilisateur")).isDisabled());
            assertTrue(((Button) champ(sb, "btnParametresAppli")).isDisabled());
            assertTrue(((Button) champ(sb, "btnMaintenance")).isDisabled());
        } finally {
            // Restores the administrator and reapplies the rights even when an assertion failed.
            surFx(() -> {
                Historique.getMyInstance().setUtilisateur(admin);
                sb.gestionRang();
            });
        }
        // Confirms that the restore really re-enabled a button reserved to the administrator.
        assertFalse(((Button) champ(sb, "btnMaintenance")).isDisabled());
    }

    /** Un droit ajouté à un rang par la fiche Rang est enregistré. */
    @Test
    void rangDroits() throws Exception {
        ouvrir("btnRang", "RANG");
        RangController rangC = (RangController) champ(sidebar(), "rangC");
        surFx(() -> {
            // Rank 2 chosen by number; details loads its rights into the available and granted
            // tables.
            rangC.cbxListeRang.getSelectionModel().select(rangC.cbxListeRang.getItems().stream().filter(r -> r.getNum() == 2).findFirst().get());
            rangC.details(null);
            // Takes the first right still available to rank 2. The assertion below expects that
            // right to be "Modification de la date des règlements", so the test depends on the
            // order of that table.
            rangC.tvDroitsDisponibles.getSelectionModel().selectFirst();
            rangC.addDroit(null);
            rangC.valider(null);
        });
        // Rank read again from the DAO, so the check covers the save done by valider.
        Rang r2 = DAOFactory.getRangDAO().getListeObj().stream().filter(r -> r.getNum() == 2).findFirst().get();
        assertTrue(r2.getDroits().stream().anyMatch(d -> "Modification de la date des règlements".equals(d.getLibelle())));
    }

    /** Un double clic sur un utilisateur resté connecté le débloque. */
    @Test
    void debloquerUtilisateur() throws Exception {
        Utilisateur u = new Utilisateur();
        u.setIdentifiant("bloque");
        u.setNom("Bloqué");
        u.setPrenom("Jean");
        u.setMdp("x");
        u.setRang(DAOFactory.getRangDAO().getListeObj().stream().filter(r -> r.getNum() == 2).findFirst().get());
        // The user is stored as already connected, which is the state the unblock screen lists.
        u.setIsConnected(true);
        Utilisateur bloque = DAOFactory.getUtilisateurDAO().create(u);
        // Precondition: the DAO reports the new user among the connected users.
        assertTrue(DAOFactory.getUtilisateurDAO().getListeObjConnected().stream().anyMatch(x -> "bloque".equals(x.getIdentifiant())));
        ouvrir("btnDebloquer", "DEBLOQUER UTILISATEUR");
        DebloquerUtilisateurController deb = (DebloquerUtilisateurController) champ(sidebar(), "debloquerUtilisateurC");
        TableView<Utilisateur> tv = (TableView<Utilisateur>) champ(deb, "tvUtilisateurs");
        surFx(() -> {
            // CSS and layout are applied so that the table creates its row cells; lookupAll finds
            // only rows that exist.
            tv.getScene().getRoot().applyCss();
            tv.getScene().getRoot().layout();
            // Row showing the created user, found by login among the rows that hold an item.
            TableRow<?> ligne = (TableRow<?>) tv.lookupAll(".table-row-cell").stream()
                    .filter(n -> ((TableRow<?>) n).getItem() != null && "bloque".equals(((Utilisateur) ((TableRow<?>) n).getItem()).getIdentifiant()))
                    .findFirst().get();
            // Synthetic double click on the row: primary button, click count 2, no modifier keys,
            // marked as synthesized.
            Event.fireEvent(ligne, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        // The double click alone must clear the connected flag in the base.
        assertFalse(DAOFactory.getUtilisateurDAO().getListeObjConnected().stream().anyMatch(x -> "bloque".equals(x.getIdentifiant())));
    }

    /** Cocher une option dans la fiche Options l'enregistre en base. */
    @Test
    void optionActivee() throws Exception {
        ouvrir("btnFicheOption", "OPTIONS");
        OptionController opt = (OptionController) champ(sidebar(), "optionC");
        // Only the row's selected property changes and no validate button is fired; the check
        // below expects that change alone to reach the base. get() throws if no option is labelled
        // FEC.
        surFx(() -> opt.tvOptions.getItems().stream().filter(o -> "FEC".equals(o.getLibelle())).findFirst().get().selectedProperty().set(true));
        assertTrue(DAOFactory.getOptionDAO().getListeObjActives().stream().anyMatch(o -> "FEC".equals(o.getLibelle())));
    }

    /** Une rubrique créée par sa fiche est enregistrée, avec sa ligne d'historique. */
    @Test
    void rubriqueEtHistorique() throws Exception {
        ouvrir("btnRubrique", "RUBRIQUE");
        RubriqueController rub = (RubriqueController) champ(sidebar(), "rubriqueC");
        surFx(() -> {
            ((Button) champ(rub, "btnAjouter")).fire();
            ((TextField) champ(rub, "tfLibelleRubrique")).setText("Frais de test");
            ((TextField) champ(rub, "tfMontantDefaut")).setText("12.50");
            Button valider = (Button) champ(rub, "btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        Rubrique cree = DAOFactory.getRubriqueDAO().getListeObj().stream()
                .filter(r -> "Frais de test".equals(r.getLibProp())).findFirst().orElse(null);
        assertNotNull(cree);
        // New rubriques are expected to be numbered from 100 up.
        assertTrue(cree.getNumProp() >= 100);
        // The history line must name the table Rubrique, the action Creation and the new number as
        // text, for example "105" for rubrique 105.
        assertTrue(DAOFactory.getHistoriqueDAO().getHistoriqueComplet(Historique.getMyInstance()).stream()
                .anyMatch(l -> "Rubrique".equals(l.getTableProp()) && "Creation".equals(l.getActionProp())
                        && Integer.toString(cree.getNumProp()).equals(l.getIdObjetProp())));
    }

    /** Mon compte enregistre l'adresse mail de l'utilisateur et montre son historique. */
    @Test
    void monCompte() throws Exception {
        ouvrir("btnMonCompte", "MON COMPTE");
        HistoriqueController compte = (HistoriqueController) champ(sidebar(), "historiqueC");
        // The history table is already filled when the screen opens, before anything is changed
        // here.
        assertFalse(((TableView<?>) champ(compte, "tvHistorique")).getItems().isEmpty());
        clearAlertes();
        surFx(() -> {
            ((TextField) champ(compte, "tfPrenom")).setText("Alain");
            ((TextField) champ(compte, "tfEmail")).setText("admin@exemple.fr");
            Button valider = (Button) champ(compte, "btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        // Success is judged first by the confirmation dialog's text, then by the stored column.
        assertTrue(alertes().contains("Modifications enregistrées"), alertes().toString());
        int num = Historique.getMyInstance().getUtilisateur().getNum();
        // Raw SQL on the Application base reads the mail column itself instead of an object from
        // the DAO.
        assertEquals("admin@exemple.fr", ProgrammeDemarre.surFx(() -> lireSql("Application",
                "SELECT UTI_MAIL FROM T_UTILISATEUR_UTI WHERE UTI_NUM = " + num)));
    }

    /** La console SQL de Maintenance lit la base choisie. */
    @Test
    void maintenanceRequete() throws Exception {
        // Fired directly, without closing a Maintenance tab that may already be open.
        surFx(() -> ((Button) champ(sidebar(), "btnMaintenance")).fire());
        MaintenanceController maint = (MaintenanceController) champ(sidebar(), "maintenanceC");
        TableView<?> resultats = (TableView<?>) champ(maint, "tvResultats");
        surFx(() -> {
            maint.cbxBases.getSelectionModel().select("Application");
            maint.cbxAction.getSelectionModel().select("Lecture");
            ((TextArea) champ(maint, "taRequete")).setText("SELECT UTI_IDENTIFIANT FROM T_UTILISATEUR_UTI WHERE UTI_NUM = 1");
            ((Button) champ(maint, "btnExecuter")).fire();
        });
        // User number 1 is expected to be the admin login: one row whose first column reads
        // "admin".
        assertEquals(1, resultats.getItems().size());
        assertEquals("admin", resultats.getColumns().get(0).getCellData(0));
        // les requêtes de lecture livrées avec l'écran passent sur les bases de la société
        clearAlertes();
        // Replays every shipped request whose mode is Lecture on the base it names; requests in
        // any other mode are skipped.
        for (Requete r : Requete.getListe()) {
            if ("Lecture".equals(r.getMode())) {
                surFx(() -> {
                    ((TextArea) champ(maint, "taRequete")).setText(r.getSql());
                    maint.cbxBases.getSelectionModel().select(r.getBase());
                    maint.cbxAction.getSelectionModel().select(r.getMode());
                    ((Button) champ(maint, "btnExecuter")).fire();
                });
                // Waits for dialogs raised by the execution before checking; the assertion message
                // is the request's title.
                attendreFx();
                assertEquals(List.of(), erreurs(), r.getTitre());
            }
        }
    }

    /** Un onglet tenu par un autre utilisateur est refusé, puis rendu à sa fermeture. */
    @Test
    void verrouOnglet() throws Exception {
        Utilisateur u = new Utilisateur();
        u.setIdentifiant("collegue");
        u.setNom("Durand");
        u.setPrenom("Anne");
        u.setMdp("x");
        u.setRang(DAOFactory.getRangDAO().getListeObj().stream().filter(r -> r.getNum() == 2).findFirst().get());
        Utilisateur autre = DAOFactory.getUtilisateurDAO().create(u);
        // Lock row that gives the OPERATION COMPTABLE tab to the other user, written straight
        // through the DAO.
        OngletUtilisateur verrou = new OngletUtilisateur(autre, "OPERATION COMPTABLE");
        DAOFactory.getOngletOuvertDAO().create(verrou);
        try {
            clearAlertes();
            // While the lock exists the check refuses, and its dialog names both the tab and the
            // other user's name.
            assertFalse(surFx(() -> sidebar().verifierRedditionOuverte("OPERATION COMPTABLE")));
            assertTrue(alertes().stream().anyMatch(a -> a.contains("OPERATION COMPTABLE") && a.contains(autre.getNom())), alertes().toString());
        } finally {
            // The lock is removed even on failure, so the tab is not left held for later tests.
            DAOFactory.getOngletOuvertDAO().delete(verrou);
        }
        // The same check after the lock is removed: the tab is free again.
        assertTrue(surFx(() -> sidebar().verifierRedditionOuverte("OPERATION COMPTABLE")));
    }

    /** Le texte par défaut d'un type est modifié dans l'éditeur et enregistré. */
    @Test
    void texteParDefaut() throws Exception {
        ouvrir("btnTexte", "TEXTE PAR DEFAUT");
        TexteController texteC = (TexteController) champ(sidebar(), "texteC");
        TypeTexte type = surFx(() -> {
            // Type chosen by its label; get() throws if it is missing.
            texteC.cbxTypeTexte.getSelectionModel().select(texteC.cbxTypeTexte.getItems().stream()
                    .filter(t -> "Révision de loyer".equals(t.getLibelle())).findFirst().get());
            // The text keeps a bracketed field name as typed; only the sentence is checked
            // afterwards.
            texteC.htmlText.setHtmlText("<p>Votre loyer est révisé au [DATE_REVISION].</p>");
            // The type is captured in the same FX call, before valider fires, so the DAO lookup
            // below uses the type that was saved.
            TypeTexte choisi = texteC.cbxTypeTexte.getValue();
            ((Button) champ(texteC, "btnValider")).fire();
            return choisi;
        });
        assertTrue(DAOFactory.getTexteDAO().getTexteByType(type).getTexte().contains("Votre loyer est révisé"));
    }

    /** Les paramètres applicatifs et le compte mail de l'agence sont enregistrés. */
    @Test
    void parametresApplicatifs() throws Exception {
        ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
        ParametreController param = (ParametreController) champ(sidebar(), "parametreC");
        clearAlertes();
        surFx(() -> {
            ((TextField) champ(param, "tfCheminWord")).setText("/opt/traitement/winword");
            ((TextField) champ(param, "tfSmtp")).setText("smtp.exemple.fr");
            ((TextField) champ(param, "tfPortSmtp")).setText("587");
            ((Button) champ(param, "btnValider")).fire();
        });
        // Saving is confirmed by its dialog; then the Word path is read from the applicative
        // parameters.
        assertTrue(alertes().contains("Paramètres enregistrés."), alertes().toString());
        assertEquals("/opt/traitement/winword", DAOFactory.getParametreDAO().find().getCheminWord());
        // The SMTP host is stored on the screen's agency, read from its private myAgence field, in
        // the Metier base.
        assertEquals("smtp.exemple.fr", surFx(() -> lireSql("Metier",
                "SELECT AGE_SMTP FROM T_AGENCE_AGE WHERE AGE_NUM = " + ((Agence) champ(param, "myAgence")).getNum())));
    }

    /** Un paramètre enregistré dans Info est relu par getParameter ; le fichier du programme est remis tel quel. */
    @Test
    void parametreInfoEnregistre() throws Exception {
        // Info.properties is located as a resource of ManageParametres; Path.of on its URI works
        // only when the resource is a plain file on disk.
        java.nio.file.Path info = java.nio.file.Path.of(ManageParametres.class.getResource("Info.properties").toURI());
        // The whole file is kept in memory so it can be written back byte for byte.
        byte[] avant = Files.readAllBytes(info);
        clearAlertes();
        try {
            ManageParametres.setParameter("essai", "enregistre", "Info");
            assertEquals("enregistre", ManageParametres.getParameter("essai", "Info"), "dialogues : " + alertes());
        } finally {
            Files.write(info, avant);
            // Drops cached ResourceBundle instances so that no bundle loaded during the test
            // outlives the restored file.
            java.util.ResourceBundle.clearCache();
        }
    }

    /** Avec l'option FEC, le bouton de l'accueil ouvre « Générer FEC », qui interroge la compta de la période. */
    @Test
    void genererFec() throws Exception {
        // Turns FEC on both in the base and in the in-memory option map.
        activerOption(ListeOptions.FEC);
        surFx(() -> {
            // Runs the home tab's close handler and removes the tab, so that firing btnAccueil
            // builds the home screen again after the option is on.
            Tab accueil = onglet("ACCUEIL");
            if (accueil != null) {
                accueil.getOnCloseRequest().handle(null);
                onglets().getTabs().remove(accueil);
            }
            ((Button) champ(sidebar(), "btnAccueil")).fire();
        });
        AccueilController accueil = (AccueilController) champ(sidebar(), "accueilC");
        clearAlertes();
        surFx(() -> {
            assertFalse(accueil.btnFEC.isDisabled());
            // The FEC button must be enabled now that the option is active.
            accueil.btnFEC.fire();
        });
        try {
            surFx(() -> {
                // Window found by its title; its fields are reached by CSS id.
                Parent f = fenetre("Générer FEC");
                assertNotNull(f);
                ((DatePicker) f.lookup("#dpDebut")).setValue(LocalDate.of(1990, 1, 1));
                ((DatePicker) f.lookup("#dpFin")).setValue(LocalDate.of(1990, 12, 31));
                ((Button) f.lookup("#btnGenerer")).fire();
            });
            // The chosen period is expected to hold no entry, so the only dialog must be the
            // no-entry message; any other dialog fails the test.
            assertEquals(List.of("Aucune écriture comptable trouvée"), erreurs());
        } finally {
            // Closes the static FEC stage even when an assertion failed.
            surFx(() -> FecController.stage.close());
        }
    }

    /** Les notes de version livrées dans versions/versions.xml sont importées et affichées. */
    @Test
    void notesDeVersion() throws Exception {
        ouvrir("btnVersion", "NOTES DE VERSION");
        VersionController ver = (VersionController) champ(sidebar(), "versionC");
        TableView<Version> tv = (TableView<Version>) champ(ver, "tvVersion");
        // The first row must carry the version number read from Info, so the newest version is
        // expected on top.
        assertEquals(ManageParametres.getParameter("version", "Info"), tv.getItems().get(0).getNumVersion());
        surFx(() -> tv.getSelectionModel().select(0));
        // Selecting the row fills the news area, which must mention redditions.
        assertTrue(((TextArea) champ(ver, "taNouveautes")).getText().contains("redditions"));
        // The displayed version must also be stored and returned by the version DAO.
        assertTrue(DAOFactory.getVersionDAO().getListeObj().stream().anyMatch(v -> tv.getItems().get(0).getNumVersion().equals(v.getNumVersion())));
    }

    /** Avec l'option multi-agences, une agence créée par sa fiche est enregistrée et proposée dans la barre latérale. */
    @Test
    void agence() throws Exception {
        // The option is turned on in the base and in memory, then gestionRang is rerun so the
        // agency button is enabled.
        activerOption(ListeOptions.MULTI_AGENCES);
        surFx(() -> sidebar().gestionRang());
        try {
            ouvrir("btnFicheAgence", "AGENCES");
            AgenceController ag = (AgenceController) champ(sidebar(), "agenceC");
            surFx(() -> {
                ((Button) champ(ag, "btnAjouter")).fire();
                ((TextField) champ(ag, "tfRaisonSociale")).setText("AGENCE DU PORT");
                ((TextField) champ(ag, "tfAdresse1")).setText("2 quai Nord");
                ((TextField) champ(ag, "tfCP")).setText("29200");
                ((TextField) champ(ag, "tfTel")).setText("0298000000");
                Button valider = (Button) champ(ag, "btnValider");
                // When validate stays disabled, the form's error label is added to the message.
                assertFalse(valider.isDisabled(), "valider désactivé " + ((Label) champ(ag, "lblError")).getText());
                valider.fire();
            });
            assertTrue(DAOFactory.getAgenceDAO().getListeObj().stream().anyMatch(a -> "AGENCE DU PORT".equals(a.getRaisonSociale())));
            // The new agency must also be offered in the sidebar's agency combo.
            assertTrue(sidebar().cbxAgence.getItems().stream().anyMatch(a -> "AGENCE DU PORT".equals(a.getRaisonSociale())));
        } finally {
            // retour à l'agence de départ, que lisent les autres tests, même après un échec
            surFx(() -> sidebar().cbxAgence.getSelectionModel().selectFirst());
        }
    }

    /** Un indice saisi à la main est enregistré pour son type. */
    @Test
    void indiceManuel() throws Exception {
        ouvrir("btnIndices", "INDICES");
        IndiceController ind = (IndiceController) champ(sidebar(), "indiceC");
        ComboBox<MyIdentifiant> types = (ComboBox<MyIdentifiant>) champ(ind, "cbxListeTypeIndice");
        int type = surFx(() -> {
            // Uses the first index type; its number is returned so the DAO can be queried for it
            // afterwards.
            types.getSelectionModel().selectFirst();
            ((Button) champ(ind, "btnAjouterIndice")).fire();
            ((TextField) champ(ind, "tfAnnee")).setText("2025");
            ((TextField) champ(ind, "tfTrimestre")).setText("2");
            ((TextField) champ(ind, "tfValeur")).setText("145.17");
            ((Button) champ(ind, "btnValiderIndice")).fire();
            return types.getValue().getTpiNum();
        });
        // Checked in the table, then in the base; compareTo ignores scale, so a stored 145.170
        // still matches 145.17.
        assertTrue(((TableView<Indice>) champ(ind, "tvIndices")).getItems().stream().anyMatch(i -> i.getAnnee() == 2025 && i.getTrimestre() == 2));
        assertTrue(DAOFactory.getIndiceDAO().getListeObjBy(type).stream()
                .anyMatch(i -> i.getAnnee() == 2025 && i.getValeur().compareTo(new java.math.BigDecimal("145.17")) == 0));
    }

    /** Une catégorie de lot ajoutée dans les paramètres métier est enregistrée. */
    @Test
    void parametresMetier() throws Exception {
        ouvrir("btnParametresMetier", "PARAMETRES METIER");
        // The category editor is a sub-controller inside the business parameters controller,
        // reached through two reflective reads.
        Object module = champ(champ(sidebar(), "parametresMetierC"), "moduleCategorieLotController");
        surFx(() -> {
            ((Button) champ(module, "btnAjoutCateLot")).fire();
            ((TextField) champ(module, "tfCateLot")).setText("pk");
            Button valider = (Button) champ(module, "btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        // Typed in lower case and expected back in upper case: "pk" is stored as "PK".
        assertTrue(DAOFactory.getCategorieLotDAO().getListe().stream().anyMatch(c -> "PK".equals(c.getAffichage())));
    }

    /** La fenêtre Statistiques compte à une date et imprime le PDF Statistiques. */
    @Test
    void statistiquesPdf() throws Exception {
        // Statistics opens a separate window, not a tab; the window is found by its title.
        surFx(() -> ((Button) champ(sidebar(), "btnStatistique")).fire());
        Parent f = surFx(() -> fenetre("Statistiques Gestion Locative"));
        assertNotNull(f);
        clearAlertes();
        // The start time is taken before generating, so pdf() accepts only a file written by this
        // run.
        long debut = System.currentTimeMillis();
        surFx(() -> {
            ((DatePicker) f.lookup("#dpDateAu")).setValue(LocalDate.now());
            ((DatePicker) f.lookup("#dpDateDu")).setValue(LocalDate.now().withDayOfYear(1));
            bouton(f, "Générer le PDF").fire();
        });
        // Generation runs in the background, so this waits up to 60 s for a matching non-empty
        // PDF.
        attendre(() -> pdf("Statistiques", debut) != null, 60_000);
        assertEquals(List.of(), erreurs());
        // Hides the window so it does not stay open for later tests.
        surFx(() -> f.getScene().getWindow().hide());
    }

    /** Un compte rangé dans une catégorie de la situation, puis le PDF Situation. */
    @Test
    void situationPdf() throws Exception {
        ouvrir("btnSituation", "SITUATION GESTION LOCATIVE");
        Parent fiche = (Parent) surFx(() -> onglet("SITUATION GESTION LOCATIVE").getContent());
        clearAlertes();
        long debut = System.currentTimeMillis();
        surFx(() -> {
            // Selects the first category; its accounts fill the not-selected and selected tables.
            TableView<?> types = (TableView<?>) fiche.lookup("#tvTypeComptes");
            types.getSelectionModel().selectFirst();
            TableView<?> nonSelec = (TableView<?>) fiche.lookup("#tvCompteNonSelectionnes");
            assertFalse(nonSelec.getItems().isEmpty(), "aucun compte proposé");
            // The selected count is taken before adding, to check that Ajouter moves exactly one
            // account.
            int avant = ((TableView<?>) fiche.lookup("#tvCompteSelectionnes")).getItems().size();
            nonSelec.getSelectionModel().selectFirst();
            bouton(fiche, "Ajouter").fire();
            assertEquals(avant + 1, ((TableView<?>) fiche.lookup("#tvCompteSelectionnes")).getItems().size());
            ((DatePicker) fiche.lookup("#dpDateDu")).setValue(LocalDate.now().withDayOfYear(1));
            ((DatePicker) fiche.lookup("#dpDateAu")).setValue(LocalDate.now());
            bouton(fiche, "Générer le PDF").fire();
        });
        attendre(() -> pdf("Situation", debut) != null, 60_000);
        assertEquals(List.of(), erreurs());
    }

    /** Une catégorie choisie au clavier s'affiche à droite, et le compte ajouté y est enregistré. */
    @Test
    void situationCategorieAuClavier() throws Exception {
        ouvrir("btnSituation", "SITUATION GESTION LOCATIVE");
        Parent fiche = (Parent) surFx(() -> onglet("SITUATION GESTION LOCATIVE").getContent());
        TableView<String> types = (TableView<String>) fiche.lookup("#tvTypeComptes");
        TableView<PlanComptable> nonSelec = (TableView<PlanComptable>) fiche.lookup("#tvCompteNonSelectionnes");
        TableView<PlanComptable> selec = (TableView<PlanComptable>) fiche.lookup("#tvCompteSelectionnes");
        // Arrays let the FX lambda hand the chosen accounts and their numbers back to the test
        // thread.
        PlanComptable[] comptes = new PlanComptable[2];
        int[] nums = new int[2];
        try {
            surFx(() -> {
                // Propriétaires puis Honoraires, la sélection déplacée comme par les flèches (sans clic sur la ligne)
                for (int i = 0; i < 2; i++) {
                    // Rows are selected through the selection model, so the tables must react to
                    // the selection itself and not to a click.
                    types.getSelectionModel().select(i);
                    nonSelec.getSelectionModel().selectFirst();
                    comptes[i] = nonSelec.getSelectionModel().getSelectedItem();
                    nums[i] = comptes[i].getNumPlanComptable();
                    bouton(fiche, "Ajouter").fire();
                }
            });
            // After switching to the second category, the right-hand table must show only that
            // category's accounts, not the account just added to the first.
            assertFalse(selec.getItems().contains(comptes[0]), "la table de droite montre encore les Propriétaires");
            assertTrue(selec.getItems().contains(comptes[1]));
            // The category in row 1 is stored as list 2; accounts are compared by their general
            // account number.
            assertTrue(DAOFactory.getPlanComptableDAO().getListeCompte(2).stream().anyMatch(c -> c.getNumCompteGeneral().equals(comptes[1].getNumCompteGeneral())));
        } finally {
            // Removes each added account from lists 1 and 2; a number still 0 means the loop
            // stopped before that account was picked.
            for (int num : nums) {
                if (num != 0) {
                    DAOFactory.getPlanComptableDAO().deleteListeCompte(1, DAOFactory.getPlanComptableDAO().find(num));
                    DAOFactory.getPlanComptableDAO().deleteListeCompte(2, DAOFactory.getPlanComptableDAO().find(num));
                }
            }
        }
    }

    /** Une 2e société créée puis choisie reçoit le jeu de démonstration ; le retour à la 1re retrouve ses données. */
    @Test
    void changementSocieteEtJeuDeDonnees() throws Exception {
        // le programme attend le « Oui » de ses confirmations : JVM en locale française
        org.junit.jupiter.api.Assumptions.assumeTrue("Oui".equals(javafx.scene.control.ButtonType.YES.getText()), "JVM hors locale française");
        // Name of the second society; the annual closing copy is later named after it.
        String autre = "SOCIETE DEMO";
        try {
            // une mise à jour de société encore en cours (fiche Société validée) rendrait la main avant celle de la nouvelle
            attendreSociete();
            // Creating a society goes through a confirmation, after which the form's action field
            // reads "create".
            surFx(() -> ((Button) champ(sidebar(), "btnAjouterSociete")).fire());
            attendre(() -> conditionSurFx(() -> onglet("SOCIETE") != null), 30_000);
            // la fiche doit être en création (sinon le « Oui » de la confirmation n'a pas été reconnu : JVM hors locale française)
            assertEquals("create", champ(champ(sidebar(), "societeC"), "action"));
            surFx(() -> {
                Node fiche = onglet("SOCIETE").getContent();
                ((TextField) fiche.lookup("#tfRaisonSociale")).setText(autre);
                ((TextField) fiche.lookup("#tfAdresse1")).setText("3 place du Marché");
                ((TextField) fiche.lookup("#tfCP")).setText("35000");
                ((TextField) fiche.lookup("#tfTel")).setText("0299000000");
                ((Button) fiche.lookup("#btnValider")).fire();
            });
            // Waits up to 120 s for the new society to be current, its home tab to be open and the
            // dashboard to be enabled.
            attendre(() -> conditionSurFx(() -> SocieteController.getMySociete() != null && autre.equals(SocieteController.getMySociete().getRaisonSociale())
                    && onglet("ACCUEIL") != null && !MainApp.getRootLayout().lookup("#gpDashBoard").isDisabled()), 120_000);
            // A new society starts with no lots.
            assertEquals(0, DAOFactory.getLotDAO().getNbLots());

            ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
            clearAlertes();
            // The dataset button is found by its text in the applicative parameters tab.
            surFx(() -> bouton((Parent) onglet("PARAMETRES APPLICATIFS").getContent(), "Generer dataset").fire());
            // Only the success dialog may appear; the dataset then holds 20 owners, 60 lots and at
            // least one tenant counted for the date one year ahead.
            assertEquals(List.of("Jeu de données généré"), erreurs());
            assertEquals(20, DAOFactory.getProprietaireDAO().getListe().size());
            assertEquals(60, DAOFactory.getLotDAO().getNbLots());
            assertTrue(DAOFactory.getLocataireDAO().locataireDate(LocalDate.now().plusYears(1)) > 0);

            // Les mailings listent les locataires et propriétaires du jeu ; l'envoi ouvre le mail (le SMTP n'est pas joint)
            ouvrir("btnMailingLoc", "MAILING LOCATAIRE");
            Object mailingLoc = champ(sidebar(), "mailingLocC");
            // The mailing lists match the dataset: 60 rows for tenants here, 20 for owners below.
            assertEquals(60, ((TableView<?>) champ(mailingLoc, "tvMailingLocataire")).getItems().size());
            ouvrir("btnMailingPro", "MAILING PROPRIETAIRES");
            Object mailingPro = champ(sidebar(), "mailingProC");
            assertEquals(20, ((TableView<?>) champ(mailingPro, "tvMailingProprietaire")).getItems().size());
            // Send opens the mail window, which is hidden without sending.
            surFx(() -> ((Button) champ(mailingLoc, "btnEnvoiMail")).fire());
            Parent mail = surFx(() -> fenetre("Mail"));
            assertNotNull(mail);
            surFx(() -> mail.getScene().getWindow().hide());

            // (Le publipostage d'un propriétaire est dans VuesApplicationTest : modèle coché d'un clic)
            Proprietaire proprio = DAOFactory.getProprietaireDAO().getListeObj().get(0);

            // Un propriétaire archivé est désarchivé par l'écran Désarchiver / Supprimer
            DAOFactory.getProprietaireDAO().delete(proprio);
            // delete archives the owner instead of erasing it: exactly one archived owner now
            // exists.
            assertEquals(1, DAOFactory.getProprietaireDAO().getListeObjArchives().size());
            ouvrir("btnDesarchiverSupprimer", "DESARCHIVER / SUPPRIMER");
            Object desarch = champ(sidebar(), "desarchiverSupprimerC");
            surFx(() -> {
                ((ComboBox<String>) champ(desarch, "cbxType")).getSelectionModel().select("Propriétaire");
                TableView<DesarchiverSupprimer> liste = (TableView<DesarchiverSupprimer>) champ(desarch, "tvResultSearch");
                // Only the archived owner is listed; ticking it and firing Désarchiver must empty
                // the archive.
                assertEquals(1, liste.getItems().size());
                liste.getItems().get(0).setSelected(true);
                bouton((Parent) onglet("DESARCHIVER / SUPPRIMER").getContent(), "Désarchiver").fire();
            });
            assertEquals(0, DAOFactory.getProprietaireDAO().getListeObjArchives().size());

            // La clôture annuelle de la société de démonstration crée sa copie d'exercice et décale ses dates ; son
            // écriture du jour de clôture va dans le FEC, écrit dans le dossier choisi à la place du fichier qui y est
            LocalDate cloture = LocalDate.of(LocalDate.now().getYear() - 1, 12, 31);
            // Closing-day entry: account 512000 debited 80.00 and account 706100 credited 80.00.
            ComptabiliteTest.saisir("CLOTURE DEMO", new String[][]{{"512000", "80.00", "0.00"}, {"706100", "0.00", "80.00"}}, cloture);
            // la veille, la banque passe au crédit : la reprise des soldes la reprend au crédit ; l'écriture du jour de clôture,
            // restée dans la base courante, n'y est pas reprise une seconde fois (solde de la banque inchangé par la clôture)
            ComptabiliteTest.saisir("VEILLE CLOTURE", new String[][]{{"512000", "0.00", "30.00"}, {"706100", "30.00", "0.00"}}, cloture.minusDays(1));
            // Bank balance as debits minus credits on account 512000, over every entry of the
            // Compta base.
            String banque = "SELECT SUM(LEC_MONTANTDEBIT - LEC_MONTANTCREDIT) FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM"
                    + " INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LEC.PCO_NUM WHERE PCO.PCO_NUMCOMPTEGENERAL = '512000'";
            // Balance before the closing, compared after it: the closing must leave it unchanged.
            Object soldeBanque = lireSql("Compta", banque);
            File dossierFec = Files.createTempDirectory("cloture").toFile();
            // The expected export name is FEC, then the closing date as yyyyMMdd, then .csv; it is
            // pre-filled so the test can see whether the export replaces it.
            File fec = new File(dossierFec, "FEC" + cloture.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + ".csv");
            Files.writeString(fec.toPath(), "ANCIEN CONTENU\n");
            clearAlertes();
            surFx(() -> ((Button) champ(sidebar(), "btnClotureAnnuelle")).fire());
            // The lambda fills and validates the closing window; dossierFec is handed to
            // choisirDossier as the folder to choose.
            EditionsTest.choisirDossier(() -> {
                Parent f = fenetre("Cloture annuelle");
                TableView<Rubrique> rubriques = (TableView<Rubrique>) f.lookup("#tvRubriques");
                // Ticks the first rubrique and sets the closing date before validating.
                rubriques.getItems().get(0).setSelected(true);
                ((DatePicker) f.lookup("#dpCloture")).setValue(cloture);
                bouton(f, "Valider").fire();
            }, dossierFec);
            // The closing copy is named after the society, a dash and the closing year.
            String copie = autre + "-" + cloture.getYear();
            attendre(() -> DAOFactory.getSocieteDAO().getListeObj().stream().anyMatch(x -> copie.equals(x.getRaisonSociale())), 120_000);
            // The closing is done for the current society once its fiscal year starts on the
            // closing date.
            attendre(() -> cloture.equals(DAOFactory.getSocieteDAO().find(SocieteController.getMySociete().getNum()).getDebutExerciceComptable()), 60_000);
            // la clôture continue sous son masque (copie, puis retour aux bases de la société courante, resélectionnée)
            attendreSociete();
            assertEquals(List.of(), erreurs());
            List<String> lignesFec = Files.readAllLines(fec.toPath());
            // The old line must be gone and the closing entry present, with pipe separators and
            // comma decimals: "|CLOTURE DEMO|80,00|0,00|".
            assertTrue(lignesFec.stream().noneMatch(l -> l.contains("ANCIEN CONTENU")) && lignesFec.stream().anyMatch(l -> l.contains("|CLOTURE DEMO|80,00|0,00|")), lignesFec.toString());
            // Entries tagged CLO followed by the closing year sum to -30.00 on the bank: the
            // previous day's credit of 30 is carried forward, while the 80 of the closing day is
            // not.
            assertEquals("-30.00", String.valueOf(lireSql("Compta", banque + " AND ECR.ECR_ACTION = 'CLO" + cloture.getYear() + "'")));
            // The total bank balance is unchanged by the closing.
            assertEquals(soldeBanque, lireSql("Compta", banque));
        } finally {
            // la société de test, que lisent les classes suivantes, est resélectionnée même si une étape a échoué
            retourSocieteTest();
        }
        // After returning, the test society must hold fewer lots than the 60 of the demonstration
        // set, which shows its own bases are back in use.
        assertTrue(DAOFactory.getLotDAO().getNbLots() < 60);
    }

    /** F1 ouvre la page d'aide de l'onglet affiché, servie depuis le dossier doc/gestion-locative livré. */
    @Test
    void aideF1() throws Exception {
        ouvrir("btnFicheProprietaire", "PROPRIETAIRE");
        // F1 is sent to the main scene as a key press while the owner tab is shown.
        surFx(() -> Event.fireEvent(MainApp.mainStage.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F1, false, false, false, false)));
        // The help window's title carries the page path, here pro/proprietaire.
        Stage aide = (Stage) surFx(() -> fenetre("Documentation pro/proprietaire").getScene().getWindow());
        try {
            // The local documentation server must serve the page for the tab, and the page must
            // contain its heading text.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8000/doc/gestion-locative/pro/proprietaire.html").openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Fiche propriétaire"));
            java.net.HttpURLConnection index = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8000/doc/gestion-locative/index.html").openConnection();
            assertEquals(200, index.getResponseCode());
            // A path that climbs out of the documentation folder with .. must answer 404 instead
            // of returning a file from bd.
            java.net.HttpURLConnection absente = (java.net.HttpURLConnection) new java.net.URL("http://localhost:8000/doc/gestion-locative/../../bd/reseau.ini").openConnection();
            assertEquals(404, absente.getResponseCode());
        } finally {
            surFx(() -> {
                // The close handler is run by hand, because hide() alone does not fire
                // onCloseRequest.
                aide.getOnCloseRequest().handle(null);
                aide.hide();
            });
        }
    }

    /** La fiche Société modifie la société courante. */
    @Test
    void ficheSociete() throws Exception {
        ouvrir("btnFicheSociete", "SOCIETE");
        // The number is kept to read the society again from the DAO after saving.
        int num = SocieteController.getMySociete().getNum();
        surFx(() -> {
            Node fiche = onglet("SOCIETE").getContent();
            ((TextField) fiche.lookup("#tfSiteWeb")).setText("www.societe-test.fr");
            Button valider = (Button) fiche.lookup("#btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        assertEquals("www.societe-test.fr", DAOFactory.getSocieteDAO().find(num).getSiteWeb());
        // Editing another field must leave the society's name, ProgrammeDemarre.SOCIETE,
        // unchanged.
        assertEquals(ProgrammeDemarre.SOCIETE, SocieteController.getMySociete().getRaisonSociale());
    }

    /** Sans l'option multi-agences, le mail saisi dans la fiche Société est enregistré dans l'agence qu'elle reflète. */
    @Test
    void ficheSocieteMailDeLAgence() throws Exception {
        // The previous value is kept, possibly null, and the option is forced off in memory only,
        // so the form writes the mail to the agency.
        Boolean multi = ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES);
        ListeOptions.getOptionsActivees().put(ListeOptions.MULTI_AGENCES, false);
        int agence = AgenceController.getAgence().getNum();
        // The old mail is kept to restore both the stored agency and the agency held by
        // AgenceController.
        String ancien = DAOFactory.getAgenceDAO().find(agence).getMail();
        try {
            saisirDansFicheSociete("#tfMail", "contact@societe-test.fr");
            assertEquals("contact@societe-test.fr", DAOFactory.getAgenceDAO().find(agence).getMail());
        } finally {
            ListeOptions.getOptionsActivees().put(ListeOptions.MULTI_AGENCES, multi);
            Agence a = DAOFactory.getAgenceDAO().find(agence);
            a.setMail(ancien);
            DAOFactory.getAgenceDAO().update(a);
            AgenceController.getAgence().setMail(ancien);
            // Waits for the background update started by saving the form, before the next test
            // runs.
            attendreSociete();
        }
    }

    /** Un code postal sans commune connue est enregistré par la fiche Société. */
    @Test
    void ficheSocieteCodePostalSansCommune() throws Exception {
        int num = SocieteController.getMySociete().getNum();
        try {
            // A code with no known town must still be saved exactly as typed.
            saisirDansFicheSociete("#tfCP", "99999");
            assertEquals("99999", DAOFactory.getSocieteDAO().find(num).getCP());
        } finally {
            // le code postal de la société de test, que lisent les autres tests
            saisirDansFicheSociete("#tfCP", "75001");
            // Waits for the update started by the restoring save.
            attendreSociete();
        }
    }

    /** Saisit une valeur dans un champ de la fiche Société et la valide, après la mise à jour de société encore en cours (qui ferme les onglets). */
    static void saisirDansFicheSociete(String champ, String valeur) throws Exception {
        attendreSociete();
        ouvrir("btnFicheSociete", "SOCIETE");
        surFx(() -> {
            Node fiche = onglet("SOCIETE").getContent();
            ((TextField) fiche.lookup(champ)).setText(valeur);
            ((Button) fiche.lookup("#btnValider")).fire();
        });
    }

    /** Sur un nouveau dossier des documents validé une fois, un modèle de publipostage créé depuis le modèle de base du type, relié à son fichier de données. */
    @Test
    void modelePublipostage() throws Exception {
        // The current documents folder is kept for the finally block.
        String ancien = Parametre.getMyInstance().getCheminDocuments();
        // A fresh temporary folder, so the type folders start out empty.
        File documents = Files.createTempDirectory("documents").toFile();
        try {
            ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
            ParametreController param = (ParametreController) champ(sidebar(), "parametreC");
            surFx(() -> {
                ((TextField) champ(param, "tfCheminDocuments")).setText(documents.getPath());
                ((Button) champ(param, "btnValider")).fire();
            });
            ouvrir("btnModele", "MODELES DE PUBLIPOSTAGE");
            ModeleController mod = (ModeleController) champ(sidebar(), "modeleC");
            clearAlertes();
            surFx(() -> {
                // Selects the LOCATAIRE type and calls fillTvDoc by reflection to load that type's
                // models.
                mod.tvTypeDoc.getSelectionModel().select(TypeDocumentPublipostage.LOCATAIRE);
                appeler(mod, "fillTvDoc");
                mod.btnAjoutDoc.fire();
                mod.tfNomDoc.setText("Relance douce");
                mod.btnValider.fire();
            });
            assertEquals(List.of(), erreurs());
            // The model must be saved under Modeles/Publipostage/LOCATAIRE/Mes Publipostages, next
            // to a .csv data file of the same name whose path is written inside the .xml.
            File xml = new File(documents, "Modeles/Publipostage/LOCATAIRE/Mes Publipostages/Relance douce.xml");
            assertTrue(xml.isFile());
            assertTrue(new File(xml.getPath().replace(".xml", ".csv")).isFile());
            assertTrue(Files.readString(xml.toPath()).contains(xml.getPath().replace(".xml", ".csv")));
            assertTrue(mod.tvDoc.getItems().stream().anyMatch(f -> f.getName().equals("Relance douce.xml")));
            // une recherche, puis un type recliqué : la liste est rechargée
            surFx(() -> {
                // A search that matches nothing, then fillTvDoc again: the full list must come
                // back.
                mod.tfRecherche.setText("rien de tel");
                mod.rechercher(null);
                appeler(mod, "fillTvDoc");
            });
            assertTrue(mod.tvDoc.getItems().stream().anyMatch(f -> f.getName().equals("Relance douce.xml")));
        } finally {
            // le dossier des documents que les autres tests lisent
            Parametre p = DAOFactory.getParametreDAO().find();
            p.setCheminDocuments(ancien);
            surFx(() -> {
                // Stores the old folder, installs the updated Parametre as the shared instance,
                // then runs checkDossierSociete; the lambda returns null so that it is a Callable.
                Parametre.setMyInstance(DAOFactory.getParametreDAO().update(p));
                InitLogiciel.checkDossierSociete();
                return null;
            });
        }
    }

    /** Un modèle d'extension en capitales (Lettre.XML), comme l'import les accepte, est listé avec les modèles de son type. */
    @Test
    void modeleEnCapitalesListe() throws Exception {
        // Written in the real documents folder with an upper-case .XML extension, and deleted in
        // finally.
        File xml = new File(Parametre.getMyInstance().getCheminDocuments(), "Modeles/Publipostage/LOCATAIRE/Mes Publipostages/Lettre importee.XML");
        xml.getParentFile().mkdirs();
        Files.writeString(xml.toPath(), "<document/>");
        try {
            ouvrir("btnModele", "MODELES DE PUBLIPOSTAGE");
            ModeleController mod = (ModeleController) champ(sidebar(), "modeleC");
            surFx(() -> {
                mod.tvTypeDoc.getSelectionModel().select(TypeDocumentPublipostage.LOCATAIRE);
                appeler(mod, "fillTvDoc");
            });
            // The list must contain the file by its exact name; the message prints the list.
            assertTrue(mod.tvDoc.getItems().stream().anyMatch(f -> f.getName().equals("Lettre importee.XML")), mod.tvDoc.getItems().toString());
        } finally {
            xml.delete();
        }
    }

    /** À l'ouverture, sur le poste serveur, l'entrée TOUS choisie : ni ajout ni import, faute d'un dossier de type où ranger le modèle. */
    @Test
    void modeleTousSansImport() throws Exception {
        // Precondition: the program under test runs as the server station.
        assertTrue(Parametre.getMyInstance().getIsServeur());
        ouvrir("btnModele", "MODELES DE PUBLIPOSTAGE");
        ModeleController mod = (ModeleController) champ(sidebar(), "modeleC");
        // TOUS is selected when the screen opens, and both the add and upload buttons are
        // disabled.
        assertEquals(TypeDocumentPublipostage.TOUS, mod.tvTypeDoc.getSelectionModel().getSelectedItem());
        assertTrue(mod.btnAjoutDoc.isDisabled());
        assertTrue(mod.btnUploadDoc.isDisabled());
    }

    /** Une liste lue avec un paramètre numérique le compare en nombre : le rang 2 est trouvé. */
    @Test
    void listeAvecUnParametreNumerique() throws Exception {
        java.util.HashMap<String, Object> parametres = new java.util.HashMap<>();
        // An Integer, not a String, is bound to :num.
        parametres.put("num", 2);
        clearAlertes();
        List<Rang> rangs = fr.evlanex.app.Hibernate.HibernateUtilApplication.list("from Rang where num = :num", parametres);
        // Exactly one rank, number 2, is expected; the message shows any dialog the query raised.
        assertEquals(List.of(2), rangs.stream().map(Rang::getNum).collect(java.util.stream.Collectors.toList()), "dialogues : " + alertes());
    }

    /** Les fenêtres des utilitaires de maintenance s'ouvrent sans erreur. */
    @Test
    void utilitairesMaintenance() throws Exception {
        // Names of methods on MethodesUtilitaires, each called with no argument.
        String[] utilitaires = {"suppLigneAssurance", "suppRegLoc", "suppProprietaire", "suppLocataire", "suppLot", "supprimerRappro",
            "recreerComptaReg", "suppReddition", "recreerComptaRed", "supprimerPreparationAssurance", "gererPrepaVirementOrg", "refaireComptaPrepaAss"};
        List<String> erreurs = new java.util.ArrayList<>();
        for (String u : utilitaires) {
            clearAlertes();
            // Snapshot of the open windows, used to tell which windows the utility opened.
            List<javafx.stage.Window> avant = surFx(() -> new java.util.ArrayList<>(javafx.stage.Window.getWindows()));
            surFx(() -> appeler(MethodesUtilitaires.getInstance(), u));
            attendreFx();
            List<javafx.stage.Window> nouvelles = surFx(() -> javafx.stage.Window.getWindows().stream().filter(w -> !avant.contains(w)).collect(java.util.stream.Collectors.toList()));
            // A utility fails when it opens no window or raises a dialog.
            if (nouvelles.isEmpty() || !erreurs().isEmpty()) {
                erreurs.add(u + " " + erreurs());
            }
            // New windows are hidden whatever the outcome, so the next snapshot starts with no
            // leftover window.
            surFx(() -> nouvelles.forEach(javafx.stage.Window::hide));
        }
        assertEquals(List.of(), erreurs);
    }

    /** L'utilitaire de suppression ne supprime pas un règlement locataire auquel une ligne de reddition renvoie. */
    @Test
    void suppReglementLocataireReferenceParUneLigneDeReddition() throws Exception {
        // Inserts a payment for tenant number -36, then a reddition line pointing to it through
        // MAX(REG_NUM), which is the payment just inserted for that tenant.
        ecrireSql("metier", "INSERT INTO T_REGLEMENTLOCATAIRE_REG (PER_NUM, REG_DATEREGLEMENT, REG_MONTANT) VALUES (-36, DATE '2024-01-05', 10)",
                "INSERT INTO T_LIGNEREDDITION_LRD (LRD_LIBELLE, REG_NUM) SELECT 'Loyer', MAX(REG_NUM) FROM T_REGLEMENTLOCATAIRE_REG WHERE PER_NUM = -36");
        try {
            clearAlertes();
            surFx(() -> {
                // The controller is built without FXML: both combos are created by hand, and the
                // tenant combo holds a bare Locataire carrying the test number.
                SuppReglementLocataireController supp = new SuppReglementLocataireController();
                supp.cbxListeLoc = new ComboBox<>();
                supp.cbxListeReg = new ComboBox<>();
                Locataire loc = new Locataire();
                loc.setNum(-36);
                supp.cbxListeLoc.getItems().add(loc);
                supp.cbxListeLoc.getSelectionModel().selectFirst();
                // Loads that tenant's payments, then asks for the selected one to be deleted.
                supp.getReglementByLoc();
                supp.suppReglementLocataire();
            });
            // Only the confirmation dialog appears, and the payment is still there: the count
            // stays at 1.
            assertEquals(List.of("Confirmez-vous la suppression du reglement ?"), erreurs());
            assertEquals(1L, ((Number) lireSql("metier", "SELECT COUNT(*) FROM T_REGLEMENTLOCATAIRE_REG WHERE PER_NUM = -36")).longValue());
        } finally {
            // Deletes the reddition line first, then the payment it points to.
            ecrireSql("metier", "DELETE FROM T_LIGNEREDDITION_LRD WHERE REG_NUM IN (SELECT REG_NUM FROM T_REGLEMENTLOCATAIRE_REG WHERE PER_NUM = -36)",
                    "DELETE FROM T_REGLEMENTLOCATAIRE_REG WHERE PER_NUM = -36");
        }
    }

    // ---- outils ----

    /** Attend la fin des tâches de fond qui changent la base du programme : une tâche sous masque (la clôture), la mise à jour de la société choisie. */
    static void attendreSociete() {
        // Ready when no MaskerPane is a direct child of the root layout and the dashboard is
        // enabled; waits up to 120 s.
        attendre(() -> conditionSurFx(() -> MainApp.getRootLayout().getChildren().stream().noneMatch(n -> n instanceof MaskerPane)
                && !MainApp.getRootLayout().lookup("#gpDashBoard").isDisabled()), 120_000);
    }

    /** Resélectionne la société de test et attend qu'elle le soit vraiment : fiche, bases et mise à jour faites. */
    static void retourSocieteTest() throws Exception {
        // Waits first so that a running task cannot switch the society after the selection below.
        attendreSociete();
        surFx(() -> {
            ComboBox<Societe> societes = (ComboBox<Societe>) champ(sidebar(), "cbxSociete");
            // Picks the test society by name; get() fails if the combo no longer offers it.
            societes.getSelectionModel().select(societes.getItems().stream()
                    .filter(x -> ProgrammeDemarre.SOCIETE.equals(x.getRaisonSociale())).findFirst().get());
        });
        // Done only when the current society is the test one, its cheminBd equals the open
        // database name and the dashboard is enabled.
        attendre(() -> conditionSurFx(() -> ProgrammeDemarre.SOCIETE.equals(SocieteController.getMySociete().getRaisonSociale())
                && SocieteController.getMySociete().getCheminBd().equals(ConnexionH2.getNameDB())
                && !MainApp.getRootLayout().lookup("#gpDashBoard").isDisabled()), 120_000);
    }

    /** Laisse passer les runLater en attente (dialogues d'erreur compris). */
    static void attendreFx() throws Exception {
        // The 300 ms pause gives background tasks time to post their runLater calls; the empty
        // surFx then returns once the FX thread has reached it.
        Thread.sleep(300);
        surFx(() -> null);
    }

    /** Ouvre l'écran par son bouton du menu, après avoir fermé son onglet s'il l'était. */
    static void ouvrir(String bouton, String titre) throws Exception {
        surFx(() -> {
            // Closing the tab first forces a new tab to be built from the current data.
            sidebar().fermerOnglet(titre);
            ((Button) champ(sidebar(), bouton)).fire();
        });
        // Fails with the title as its message when the tab did not open.
        assertNotNull(surFx(() -> onglet(titre)), titre);
    }

    /** Active une option comme la fiche Options, puis comme au redémarrage (les options sont lues une fois). */
    static void activerOption(ListeOptions code) {
        // The option is found by its enum name used as label; get() throws if none matches.
        Option o = DAOFactory.getOptionDAO().getListeObj().stream().filter(x -> code.name().equals(x.getLibelle())).findFirst().get();
        o.setSelected(true);
        DAOFactory.getOptionDAO().update(o);
        ListeOptions.getOptionsActivees().put(code, true);
    }

    /** Le PDF dont le nom commence par nom, écrit après debut sous le dossier des documents, ou null. */
    static File pdf(String nom, long debut) {
        // Walks the whole documents tree; try-with-resources closes the stream.
        try (java.util.stream.Stream<java.nio.file.Path> p = Files.walk(new File(Parametre.getMyInstance().getCheminDocuments()).toPath())) {
            // Accepts a non-empty PDF modified no earlier than one second before debut: with debut
            // at 10 000 ms, a file stamped 9 000 ms or later matches.
            return p.map(java.nio.file.Path::toFile).filter(f -> f.getName().startsWith(nom) && f.getName().endsWith(".pdf")
                    && f.lastModified() >= debut - 1000 && f.length() > 0).findFirst().orElse(null);
        } catch (java.io.IOException | java.io.UncheckedIOException e) {
            // An I/O error during the walk, such as a file removed mid-walk, returns null, so a
            // polling caller simply tries again.
            return null;
        }
    }

    /** Les dialogues fermés, sauf l'échec d'ouverture du PDF par le lecteur du poste (absent ici). */
    static List<String> erreurs() {
        return alertes().stream().filter(a -> !a.contains("Impossible d'executer la commande")).collect(java.util.stream.Collectors.toList());
    }

    static Object lireSql(String base, String sql) throws Exception {
        ConnexionH2 cnx = new ConnexionH2();
        // Value of the first column of the first row, or null when the result is empty.
        try (java.sql.ResultSet rs = cnx.getConnection(base).prepareStatement(sql).executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        } finally {
            // The connection is closed in every case.
            cnx.closeConnection();
        }
    }

    static void ecrireSql(String base, String... requetes) throws Exception {
        ConnexionH2 cnx = new ConnexionH2();
        try {
            // All statements run in order on one connection; a failing statement stops the rest,
            // and the connection is still closed.
            java.sql.Connection c = cnx.getConnection(base);
            for (String sql : requetes) {
                c.createStatement().executeUpdate(sql);
            }
        } finally {
            cnx.closeConnection();
        }
    }

    static boolean conditionSurFx(java.util.concurrent.Callable<Boolean> c) {
        try {
            return surFx(c);
        } catch (Exception e) {
            // Any exception, including one from the FX call, counts as false, so a polled
            // condition is retried instead of failing the test.
            return false;
        }
    }

    static Object champ(Object o, String nom) {
        try {
            // Searches the object's class, then each superclass, so inherited fields are found;
            // the first class that declares the name wins.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(nom)) {
                        // Opens private fields to reflection.
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // No class in the chain declares the field.
        throw new IllegalArgumentException(nom);
    }

    static Object appeler(Object o, String nom, Object... args) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    // Matched on name and argument count only; with two overloads of the same
                    // arity, the one getDeclaredMethods returns first is invoked.
                    if (m.getName().equals(nom) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    }
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The method's own exception is unwrapped and rethrown as the cause of an
            // IllegalStateException.
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // No method with that name and argument count exists in the class chain.
        throw new IllegalArgumentException(nom);
    }
}
