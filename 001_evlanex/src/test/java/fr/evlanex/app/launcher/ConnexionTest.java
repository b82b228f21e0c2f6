/*
 * Drives the real program through its launcher, with one instance per JVM started by
 * ProgrammeDemarre. The tests depend on their order: the first two run without a licence, the
 * third places a licence and tries a wrong password, and the fourth completes demarrer. Alerts are
 * auto-closed dialogs whose text is collected, and all UI reads go through surFx on the JavaFX
 * thread.
 */
package fr.evlanex.app.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.TilePane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Le lanceur du vrai programme : sans licence la connexion s'arrête, une clé de mauvaise longueur est
 * refusée, un mauvais mot de passe aussi ; admin/admin entre, la connexion est historisée, une société
 * créée est sélectionnée et l'accueil s'affiche avec ses tuiles.
 */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnexionTest {

    @BeforeAll
    static void init() throws Exception {
        // Starts the program up to the login form without a licence; later calls to lancer do
        // nothing.
        ProgrammeDemarre.lancer();
    }

    private static String txtErreur() throws Exception {
        // The Text node is read on the JavaFX thread because nodes must not be touched from the
        // test thread.
        return ProgrammeDemarre.surFx(() -> ((Text) ProgrammeDemarre.lanceur().lookup("#txtErreur")).getText());
    }

    private static void avantConnexion() throws Exception {
        // assumeTrue aborts rather than fails once the launcher window is gone. This happens when
        // the program has already connected in this JVM, and then the pre-connection checks no
        // longer apply.
        assumeTrue(ProgrammeDemarre.surFx(() -> ProgrammeDemarre.lanceur() != null), "programme déjà connecté dans cette JVM");
    }

    @Test
    @Order(1)
    void sansLicenceLaConnexionSArrete() throws Exception {
        avantConnexion();
        // This precondition makes the missing-licence path the one being tested.
        assertFalse(new File(InitLogiciel.mainDir, "application/licence.evlanex").exists());
        // Clearing the alerts makes get(0) the first alert raised by this attempt.
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.connecter("admin", "admin");
        ProgrammeDemarre.attendre(() -> !ProgrammeDemarre.alertes().isEmpty(), 10_000);
        assertEquals("Fichier non-trouvé", ProgrammeDemarre.alertes().get(0));
        // The launcher is still open and the main stage is not shown, so login stopped before
        // completing.
        assertTrue(ProgrammeDemarre.surFx(() -> ProgrammeDemarre.lanceur() != null && !MainApp.mainStage.isShowing()));
        // No Historique instance exists, so the failed attempt was not recorded.
        assertNull(Historique.getMyInstance());
    }

    @Test
    @Order(2)
    void cleDeMauvaiseLongueurRefusee() throws Exception {
        avantConnexion();
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> {
            // The "Clé de produit" window is open because lancer ran without a licence. The
            // nine-character key "ABCD-EFGH" is expected to be rejected.
            Parent licence = ProgrammeDemarre.fenetre("Clé de produit");
            ((TextInputControl) licence.lookup("#tfCleLicence")).setText("ABCD-EFGH");
            ((Button) licence.lookup("#btnReadLicence")).fire();
        });
        ProgrammeDemarre.attendre(() -> !ProgrammeDemarre.alertes().isEmpty(), 10_000);
        assertEquals("Renseignez une clé de licence valide.", ProgrammeDemarre.alertes().get(0));
        // After the refusal the licence window stays open and no licence file is written.
        assertNotNull(ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Clé de produit")));
        assertFalse(new File(InitLogiciel.mainDir, "application/licence.evlanex").exists());
    }

    @Test
    @Order(3)
    void mauvaisMotDePasseRefuse() throws Exception {
        avantConnexion();
        // Generates the key pair and seals a licence, so the wrong password, not the licence, is
        // what stops this login.
        ProgrammeDemarre.placerLicence();
        ProgrammeDemarre.connecter("admin", "mauvais");
        // Polls for up to 60 s; an exception while reading the error text counts as not yet.
        ProgrammeDemarre.attendre(() -> {
            try {
                return "Erreur de connexion.".equals(txtErreur());
            } catch (Exception e) {
                return false;
            }
        }, 60_000);
        assertFalse(ProgrammeDemarre.surFx(() -> MainApp.mainStage.isShowing()));
        assertNull(Historique.getMyInstance());
    }

    @Test
    @Order(4)
    void connexionHistoriseeSocieteSelectionneeAccueil() throws Exception {
        // lancer and placerLicence are already done, so demarrer connects as admin/admin and
        // creates the company.
        ProgrammeDemarre.demarrer();

        // Bases Parametre et Application mises à jour, chacune sauvegardée avant sa migration dans svg/
        assertEquals(new File(InitLogiciel.mainDir, "Documents").getPath(), Parametre.getMyInstance().getCheminDocuments());
        // Searches svg/ up to three levels deep for a path ending in bd/<base>. Exactly one backup
        // is expected for each of the two bases.
        for (String base : new String[]{"gesParametre.mv.db", "gesApplication.mv.db"}) {
            try (var svg = Files.find(Path.of(InitLogiciel.mainDir, "svg"), 3, (p, a) -> p.endsWith(Path.of("bd", base)))) {
                assertEquals(1, svg.count(), base);
            }
        }

        // Connexion historisée comme LauncherController.connexionServeur
        assertEquals("admin", Historique.getMyInstance().getUtilisateur().getIdentifiant());
        // The admin user is expected to have rank 1 and to hold the right to change payment dates.
        assertEquals(1, Historique.getMyInstance().getUtilisateur().getRang().getNum());
        assertTrue(Historique.getMyInstance().getUtilisateur().isAllowed("Modification de la date des règlements"));
        // Counts "Connexion" lines attached to this Historique and this user; exactly one is
        // expected.
        try (Connection c = new ConnexionH2().getConnection("application");
                PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM T_LIGNEHISTORIQUE_LHI LHI INNER JOIN T_HISTORIQUE_HIS HIS ON HIS.HIS_NUM = LHI.HIS_NUM"
                        + " WHERE LHI.LHI_ACTION = ? AND HIS.HIS_NUM = ? AND HIS.UTI_NUM = ?")) {
            ps.setString(1, "Connexion");
            ps.setInt(2, Historique.getMyInstance().getNum());
            ps.setInt(3, Historique.getMyInstance().getUtilisateur().getNum());
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always returns one row, so the result of next() is not checked.
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }

        // Société créée par sa fiche et sélectionnée : ses deux bases sont copiées et mises à jour
        assertEquals(ProgrammeDemarre.SOCIETE, SocieteController.getMySociete().getRaisonSociale());
        // The company path serves as both folder and file prefix; for example, "1-SOC" gives
        // bd/Societes/1-SOC/1-SOC-gesMetier.mv.db.
        String chemin = SocieteController.getMySociete().getCheminBd();
        assertTrue(new File(InitLogiciel.mainDir, "bd/Societes/" + chemin + "/" + chemin + "-gesMetier.mv.db").exists());
        assertTrue(new File(InitLogiciel.mainDir, "bd/Societes/" + chemin + "/" + chemin + "-gesCompta.mv.db").exists());

        // Accueil avec ses tuiles (au moins la tuile d'ajout)
        ProgrammeDemarre.attendre(() -> {
            try {
                // Polls for up to 30 s for the ACCUEIL tab's TilePane to have children; a missing
                // tab or node throws, which counts as not yet.
                return ProgrammeDemarre.surFx(() -> {
                    Node tuiles = ProgrammeDemarre.onglet("ACCUEIL").getContent().lookup("#tpTuilesUser");
                    return !((TilePane) tuiles).getChildren().isEmpty();
                });
            } catch (Exception e) {
                return false;
            }
        }, 30_000);
        // Compares the tabs by identity, so ACCUEIL itself must be the selected tab.
        assertTrue(ProgrammeDemarre.surFx(() -> ProgrammeDemarre.onglets().getSelectionModel().getSelectedItem() == ProgrammeDemarre.onglet("ACCUEIL")));
    }
}
