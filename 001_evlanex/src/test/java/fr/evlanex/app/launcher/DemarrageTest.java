package fr.evlanex.app.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.maj.MajGlobalController;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.parametre.ParametreDAO;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.app.utilisateur.UtilisateurDAO;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Premier demarrage sur un dossier principal vide, dans l'ordre du lanceur : mise a jour de la base
 * Parametre et lecture des parametres, puis serveur H2, mise a jour des bases Application et
 * Societe et connexion de l'utilisateur livre (admin / admin).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DemarrageTest {

    @TempDir
    static Path mainDir;

    @BeforeAll
    static void init() throws Exception {
        // Les taches de mise a jour publient leur progression sur le fil JavaFX
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException dejaDemarre) {
        }
        InitLogiciel.mainDir = mainDir.toString();
        Files.createDirectories(mainDir.resolve("bd"));
        Files.write(mainDir.resolve("bd").resolve("reseau.ini"), ("isServeur=true\nnomServeur=localhost\nportServeur=" + portLibre()
                + "\nportSynchro=" + portLibre() + "\nportAction=" + portLibre() + "\n").getBytes());
    }

    private static int portLibre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void maj(TypeMaj typeMaj) throws Exception {
        // Meme URL que LauncherController.majGlobalController
        Task tache = new MajGlobalController("jdbc:h2:file:" + InitLogiciel.mainDir + File.separator + "bd" + File.separator + ConnexionH2.prefixe,
                ConnexionH2.user, ConnexionH2.password, "").majBDD(typeMaj);
        tache.run();
        assertEquals(Boolean.TRUE, tache.get());
    }

    @Test
    @Order(1)
    void majParametrepuisLecture() throws Exception {
        maj(TypeMaj.PARAMETRE);

        Parametre param = new ParametreDAO().find();
        assertNotNull(param);
        assertTrue(param.getIsServeur());
        assertEquals(new File(InitLogiciel.mainDir, "Documents").getPath(), param.getCheminDocuments());
        assertEquals("localhost", param.getNomServeur());
        // La sauvegarde faite avant la migration est dans svg/<date>AUTO-MAJ ...-PARAMETRE/bd
        try (var svg = Files.find(mainDir.resolve("svg"), 3, (p, a) -> p.endsWith(Path.of("bd", "gesParametre.mv.db")))) {
            assertEquals(1, svg.count());
        }
        Parametre.setMyInstance(param);
    }

    @Test
    @Order(2)
    void majApplicationPuisConnexion() throws Exception {
        // Comme LauncherController.onLogin : verrou d'instance unique puis serveur H2 sur mainDir/bd
        ReseauController.getMyInstance().start();
        assertTrue(ReseauController.getMyInstance().unique);
        maj(TypeMaj.APPLICATION);

        UtilisateurDAO dao = new UtilisateurDAO();
        assertNull(dao.isLoginOk("admin", "mauvais", InetAddress.getLocalHost(), "test"));
        Utilisateur admin = dao.isLoginOk("admin", "admin", InetAddress.getLocalHost(), "test");
        assertNotNull(admin);
        assertEquals(1, admin.getRang().getNum());
        assertTrue(admin.isAllowed("Modification de la date des règlements"));
    }
}
