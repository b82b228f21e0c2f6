package fr.evlanex.app.main;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.licence.key.LicenceProvider;
import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.PlainLicence;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.h2.tools.RunScript;

/**
 * Le vrai programme démarré pour les tests d'écrans, une fois par JVM : dossier de données neuf, lanceur,
 * licence construite par le test, connexion admin/admin par les champs du lanceur, création et sélection
 * d'une société par la fiche société, fenêtres d'alerte fermées et leur texte relevé.
 */
public final class ProgrammeDemarre {

    /** Société créée par demarrer(). */
    public static final String SOCIETE = "SOCIETE TEST";

    private static final long ATTENTE = 120_000;

    private static boolean lance, licencePlacee, demarre;

    private static final List<String> ALERTES = Collections.synchronizedList(new ArrayList<>());

    private ProgrammeDemarre() {
    }

    /** Tout le démarrage (voir la classe) ; sans effet s'il est déjà fait. */
    public static synchronized void demarrer() throws Exception {
        if (demarre) {
            return;
        }
        lancer();
        placerLicence();
        connecter("admin", "admin");
        attendreFx(() -> surFx(() -> MainApp.mainStage.isShowing() && SidebarController.getMyInstance() != null), ATTENTE);
        creerSociete();
        demarre = true;
    }

    /**
     * Pose le dossier de données et démarre le programme jusqu'au formulaire de connexion du lanceur,
     * sans licence (la fenêtre « Clé de produit » est alors ouverte) ; sans effet s'il est déjà fait.
     */
    public static synchronized void lancer() throws Exception {
        if (lance) {
            return;
        }
        poserDossier();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException dejaDemarre) {
        }
        surFx(() -> {
            Platform.setImplicitExit(false);
            Window.getWindows().addListener((ListChangeListener<Window>) c -> {
                while (c.next()) {
                    for (Window w : c.getAddedSubList()) {
                        if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                            // Le code qui ouvre le dialogue est sur la pile : il est écrit pour le diagnostic
                            StringBuilder pile = new StringBuilder("[ProgrammeDemarre] dialogue ouvert par :");
                            for (StackTraceElement e : new Throwable().getStackTrace()) {
                                if (e.getClassName().startsWith("fr.evlanex") && !e.getClassName().startsWith(ProgrammeDemarre.class.getName())) {
                                    pile.append("\n    at ").append(e);
                                }
                            }
                            System.err.println(pile);
                            Platform.runLater(() -> fermerDialogue((DialogPane) w.getScene().getRoot()));
                        }
                    }
                }
            });
            new MainApp().start(new Stage());
            return null;
        });
        attendreFx(() -> surFx(() -> {
            Parent l = lanceur();
            return l != null && l.lookup("#gpWelcome2").isVisible()
                    && !((TextInputControl) l.lookup("#tfPortServeur")).getText().isEmpty();
        }), ATTENTE);
        lance = true;
    }

    /** Scelle dans mainDir/application une licence construite par le test, avec le code du programme. */
    public static synchronized void placerLicence() throws Exception {
        if (licencePlacee) {
            return;
        }
        KeyManager.generatePair();
        ArrayList<String> lots = new ArrayList<>();
        lots.add("01050");
        LicenceProvider.encryptLicence(new PlainLicence("TEST", "1234", "TST", 1, lots, 99, "TOUS"));
        licencePlacee = true;
    }

    /** Saisit identifiant et mot de passe dans les champs du lanceur et clique sur Connexion. */
    public static void connecter(String identifiant, String mdp) throws Exception {
        surFx(() -> {
            Parent l = lanceur();
            ((TextInputControl) l.lookup("#tfIdentifiant")).setText(identifiant);
            ((TextInputControl) l.lookup("#tfMdp")).setText(mdp);
            bouton(l, "Connexion").fire();
        });
    }

    /** La racine de la fenêtre « Bienvenue » tant qu'elle est ouverte, sinon null. */
    public static Parent lanceur() {
        return fenetre("Bienvenue");
    }

    /** La racine de la fenêtre ouverte de ce titre, ou null. */
    public static Parent fenetre(String titre) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Stage && titre.equals(((Stage) w).getTitle()) && w.isShowing()) {
                return w.getScene().getRoot();
            }
        }
        return null;
    }

    /** Le bouton de ce texte sous le noeud, ou null. */
    public static Button bouton(Node racine, String texte) {
        return (Button) racine.lookupAll(".button").stream()
                .filter(n -> n instanceof Button && texte.equals(((Button) n).getText()))
                .findFirst().orElse(null);
    }

    private static void creerSociete() throws Exception {
        surFx(() -> {
            Button ajouter = (Button) MainApp.getRootLayout().lookup("#btnAjouterSociete");
            if (ajouter.isDisabled()) {
                throw new IllegalStateException("Ajouter une société est désactivé");
            }
            ajouter.fire();
        });
        attendreFx(() -> surFx(() -> onglet("SOCIETE") != null), ATTENTE);
        surFx(() -> {
            Node fiche = onglet("SOCIETE").getContent();
            ((TextInputControl) fiche.lookup("#tfRaisonSociale")).setText(SOCIETE);
            ((TextInputControl) fiche.lookup("#tfAdresse1")).setText("1 rue de la Paix");
            ((TextInputControl) fiche.lookup("#tfCP")).setText("75001");
            ((TextInputControl) fiche.lookup("#tfTel")).setText("0102030405");
            Button valider = (Button) fiche.lookup("#btnValider");
            if (valider.isDisabled()) {
                throw new IllegalStateException("Fiche société refusée : " + ((javafx.scene.control.Label) fiche.lookup("#lblError")).getText());
            }
            valider.fire();
        });
        // La validation sélectionne la société ; les bases metier/compta sont mises à jour puis l'accueil s'affiche
        attendreFx(() -> surFx(() -> SocieteController.getMySociete() != null
                && SOCIETE.equals(SocieteController.getMySociete().getRaisonSociale())
                && ((ComboBox<?>) MainApp.getRootLayout().lookup("#cbxSociete")).getSelectionModel().getSelectedItem() != null
                && onglet("ACCUEIL") != null && !MainApp.getRootLayout().lookup("#gpDashBoard").isDisabled()), ATTENTE);
    }

    private static void poserDossier() throws Exception {
        Path module = Files.isDirectory(Path.of("001_evlanex", "data")) ? Path.of("001_evlanex") : Path.of("");
        Path main = Files.createTempDirectory("evlanex").resolve("EVLANEX").resolve("GestionLocative");
        Path data = module.resolve("data");
        try (Stream<Path> fichiers = Files.walk(data)) {
            for (Path p : (Iterable<Path>) fichiers::iterator) {
                Path cible = main.resolve(data.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(cible);
                } else {
                    Files.copy(p, cible, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.createDirectories(main.resolve("rapports").resolve("jasper"));
        Path jasper = module.resolve("target").resolve("rapports").resolve("jasper");
        if (Files.isDirectory(jasper)) {
            try (Stream<Path> fichiers = Files.list(jasper)) {
                for (Path p : (Iterable<Path>) fichiers::iterator) {
                    if (p.toString().endsWith(".jasper")) {
                        Files.copy(p, main.resolve("rapports").resolve("jasper").resolve(p.getFileName()));
                    }
                }
            }
        }
        // Bases partagées et bases modèles copiées par SocieteDAO.create, comme run.sh les crée
        String[][] bases = {{"application", "V1__creation_application"}, {"societe", "V1__creation_societe"},
                {"metier", "V1__Creation_base_metier"}, {"compta", "V1__Creation_base_compta"}};
        for (String[] b : bases) {
            String base = b[0];
            String nom = "ges" + Character.toUpperCase(base.charAt(0)) + base.substring(1);
            try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + main.resolve("bd").resolve(nom), ConnexionH2.user, ConnexionH2.password);
                    InputStreamReader script = new InputStreamReader(ProgrammeDemarre.class.getClassLoader()
                            .getResourceAsStream("db/migration/" + base + "/" + b[1] + ".sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(c, script);
            }
        }
        // Trois ports libres et distincts (les sockets restent ouvertes pendant le choix)
        try (ServerSocket h2 = new ServerSocket(0); ServerSocket synchro = new ServerSocket(0); ServerSocket action = new ServerSocket(0)) {
            Files.write(main.resolve("bd").resolve("reseau.ini"), ("isServeur=true\nnomServeur=localhost\nportServeur=" + h2.getLocalPort()
                    + "\nportSynchro=" + synchro.getLocalPort() + "\nportAction=" + action.getLocalPort() + "\n").getBytes());
        }
        InitLogiciel.mainDir = main.toString();
    }

    private static void fermerDialogue(DialogPane pane) {
        String texte = pane.getContentText() != null && !pane.getContentText().isEmpty() ? pane.getContentText() : pane.getHeaderText();
        ALERTES.add(texte == null ? "" : texte);
        System.err.println("[ProgrammeDemarre] dialogue fermé : " + texte);
        Button choisi = null;
        for (ButtonType type : pane.getButtonTypes()) {
            Button b = (Button) pane.lookupButton(type);
            if (b == null) {
                continue;
            }
            ButtonBar.ButtonData d = type.getButtonData();
            if (choisi == null || d == ButtonBar.ButtonData.YES || d == ButtonBar.ButtonData.OK_DONE) {
                choisi = b;
            }
        }
        if (choisi != null) {
            choisi.fire();
        } else if (pane.getScene() != null) {
            pane.getScene().getWindow().hide();
        }
    }

    /** Exécute sur le fil JavaFX et attend ; relance ce que l'appel a levé. */
    public static <T> T surFx(Callable<T> c) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return c.call();
        }
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(ATTENTE, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /** Exécute sur le fil JavaFX et attend ; relance ce que l'appel a levé. */
    public static void surFx(Runnable r) throws Exception {
        surFx(() -> {
            r.run();
            return null;
        });
    }

    /** Le contrôleur vivant de la barre latérale. */
    public static SidebarController sidebar() {
        return SidebarController.getMyInstance();
    }

    /** Le TabPane principal. */
    public static TabPane onglets() {
        return (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
    }

    /** L'onglet ouvert dont le titre contient le texte, ou null. */
    public static Tab onglet(String titreContient) {
        for (Tab t : onglets().getTabs()) {
            if (t.getText() != null && t.getText().contains(titreContient)) {
                return t;
            }
        }
        return null;
    }

    /** Textes des dialogues fermés jusqu'ici. */
    public static List<String> alertes() {
        synchronized (ALERTES) {
            return new ArrayList<>(ALERTES);
        }
    }

    public static void clearAlertes() {
        ALERTES.clear();
    }

    /** Attend (hors du fil JavaFX) que la condition soit vraie ; échoue au bout de ms millisecondes. */
    public static void attendre(BooleanSupplier condition, long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("Délai dépassé (" + ms + " ms) ; dialogues : " + alertes());
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Variante de attendre pour les conditions lues sur le fil JavaFX. */
    private interface Condition {
        boolean vrai() throws Exception;
    }

    private static void attendreFx(Condition c, long ms) {
        attendre(() -> {
            try {
                return c.vrai();
            } catch (Exception e) {
                return false;
            }
        }, ms);
    }
}
