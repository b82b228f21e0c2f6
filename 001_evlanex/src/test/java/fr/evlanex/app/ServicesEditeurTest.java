package fr.evlanex.app;

import static fr.evlanex.app.AdministrationTest.*;
import static fr.evlanex.app.ServicesExterieursTest.recu;
import static fr.evlanex.app.main.ProgrammeDemarre.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.chiffrement.AlgorithmeChiffrement;
import fr.evlanex.app.jdbc.ConnexionPostGre;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.photo.PhotoController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.societe.SocieteController;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Travaux qui appellent les services de l'éditeur, joints à leurs stand-ins de stubs/ : l'API HTTP
 * (stubs/api/ApiEditeur.java, lancée ici comme processus fils sur un port libre, les réglages evlanex.*.url
 * pointés sur elle) et la base PostgreSQL centrale (stubs/postgresql/preparer.sh, préparée avant les tests,
 * jointe par les réglages evlanex.postgre.* du programme). Mails : GreenMail ; FTP : Apache FtpServer
 * (serveurs de ServicesExterieursTest).
 */
@Order(11)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SuppressWarnings("unchecked")
public class ServicesEditeurTest {

    static final String ID_AGENCE = "4242";
    static final String MDP_AGENCE = "mdp-agence";
    static final String ASSURANCE = "assurance@localhost";
    static Process api;
    static Path dossierApi, journal;

    @BeforeAll
    static void init() throws Exception {
        ServicesExterieursTest.init();
        dossierApi = Files.createTempDirectory("api-editeur");
        journal = Files.createTempFile("api-editeur", ".txt");
        Files.writeString(dossierApi.resolve("comptes.properties"), ID_AGENCE + "=" + MDP_AGENCE + "\n");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path source = Path.of(Files.isDirectory(Path.of("stubs")) ? "stubs" : "../stubs", "api", "ApiEditeur.java");
        api = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), source.toString(),
                Integer.toString(port), dossierApi.toString()).redirectErrorStream(true).redirectOutput(journal.toFile()).start();
        attendre(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 60_000);
        String base = "http://127.0.0.1:" + port + "/api/";
        System.setProperty("evlanex.api.url", base + "v1/");
        System.setProperty("evlanex.photos.url", base);
        System.setProperty("evlanex.internet.url", base + "v1/");
        System.setProperty("evlanex.devisAssurance.mail", ASSURANCE);
        // Identifiants extranet de l'agence saisis et enregistrés sur la fiche Société
        ouvrir("btnFicheSociete", "SOCIETE");
        Object societe = champ(sidebar(), "societeC");
        clearAlertes();
        surFx(() -> {
            ((TextInputControl) champ(societe, "tfIdApi")).setText(ID_AGENCE);
            ((TextInputControl) champ(societe, "tfMdpApi")).setText(MDP_AGENCE);
            ((Button) champ(societe, "btnValider")).fire();
        });
        assertEquals(ID_AGENCE, SocieteController.getMySociete().getCRM_idAgenda(), "dialogues : " + alertes());
        // La fiche validée resélectionne la société : bases mises à jour en tâche de fond, menu désactivé jusqu'à l'accueil
        attendre(() -> conditionSurFx(() -> onglet("ACCUEIL") != null && !MainApp.getRootLayout().lookup("#gpDashBoard").isDisabled()), 120_000);
    }

    @AfterAll
    static void arreter() throws IOException {
        ServicesExterieursTest.arreter();
        api.destroy();
        System.out.println("Journal de l'API (stand-in) :\n" + Files.readString(journal));
    }

    /** Écran des indices et accueil : les indices de la base centrale arrivent dans la société ; un trimestre déjà présent est gardé. */
    @Test
    @Order(1)
    void miseAJourDesIndices() throws Exception {
        int tpi = DAOFactory.getTypeIndiceDAO().getListeObj().get(0).getNum();
        String ajout = "INSERT INTO \"T_INDICE_IND\" (\"IND_ANNEE\", \"IND_TRIMESTRE\", \"IND_VALEUR\", \"TPI_NUM\") VALUES (2091, ?, ?, ?)";
        pgExecuter("DELETE FROM \"T_INDICE_IND\" WHERE \"IND_ANNEE\" = 2091");
        pgExecuter(ajout, 1, 150.12, tpi);
        ouvrir("btnIndices", "INDICES");
        clearAlertes();
        surFx(() -> ((Button) champ(champ(sidebar(), "indiceC"), "btnMajIndice")).fire());
        assertEquals(List.of("Les indices ont été correctement mis à jour "), erreurs());
        assertEquals("150.12", indice(1, tpi));

        pgExecuter("UPDATE \"T_INDICE_IND\" SET \"IND_VALEUR\" = 999 WHERE \"IND_ANNEE\" = 2091");
        pgExecuter(ajout, 2, 151.3, tpi);
        AccueilController accueil = accueil();
        surFx(() -> ((Button) champ(accueil, "btnIndice")).fire());
        assertEquals("151.30", indice(2, tpi));
        assertEquals("150.12", indice(1, tpi));
    }

    /** Fiches lot et locataire : chaque demande de devis part au partenaire assurance et s'inscrit dans T_DEVISASSURANCE_DAS. */
    @Test
    @Order(2)
    void demandesDeDevisAssurance() throws Exception {
        Habiter h = bail();
        Number dernier = (Number) pgLire("SELECT COALESCE(MAX(DAS_NUM), 0) FROM T_DEVISASSURANCE_DAS").get(0);
        surFx(() -> sidebar().afficherFicheLot(null));
        LotController lot = sidebar().lotC;
        surFx(() -> {
            lot.selectCbxListeLot(h.getLeLot().getLeProprietaire().getNum(), h.getLeLot().getNum());
            ((Button) champ(lot, "btnEnvoyerPNO")).fire();
        });
        recu(ASSURANCE, "DEVIS ASSURANCE PNO");
        surFx(() -> ((Button) champ(lot, "btnEnvoyerDevis")).fire());
        recu(ASSURANCE, "Locataire : DEVIS LOCATAIRE VACANT");
        surFx(() -> sidebar().afficherFicheLocataire(null));
        LocataireController loc = sidebar().locataireC;
        surFx(() -> {
            loc.selectCbxListeLocataire(h.getLeLocataire().getNum());
            ((Button) champ(loc.attestationLocataireController, "btnEnvoyerDevis")).fire();
        });
        recu(ASSURANCE, "Lot : DEVIS LOCATAIRE");
        assertEquals(List.of(SocieteController.getMySociete().getRaisonSociale() + " Lot : Devis PNO " + LocalDate.now(),
                SocieteController.getMySociete().getRaisonSociale() + " Lot : Devis locataire " + LocalDate.now(),
                SocieteController.getMySociete().getRaisonSociale() + " Locataire : Devis locataire " + LocalDate.now()),
                pgLire("SELECT DAS_SOCIETE || ' ' || DAS_TYPEENVOI || ' ' || DAS_DATEENVOI FROM T_DEVISASSURANCE_DAS WHERE DAS_NUM > ? ORDER BY DAS_NUM", dernier));
    }

    /**
     * Le bouton FTP de l'accueil (option SAUVEGARDEFTP) exporte la base métier, la chiffre avec la clé du client
     * de la base centrale et la dépose dans son dossier du serveur FTP.
     */
    @Test
    @Order(3)
    void sauvegardeFtp() throws Exception {
        pgExecuter("DELETE FROM T_PERSONNE_PER WHERE PER_IDAGENDA = ?", ID_AGENCE);
        pgExecuter("INSERT INTO T_PERSONNE_PER (PER_IDAGENDA, PER_MDP, PER_SOCIETE, PER_MDPCLE) VALUES (?, ?, ?, 'cle-des-sauvegardes')",
                ID_AGENCE, MDP_AGENCE, SocieteController.getMySociete().getRaisonSociale());
        new File(ServicesExterieursTest.racineFtp, "sauvegarde/RessourcesGL/BasesCLT").mkdirs();
        activerOption(ListeOptions.SAUVEGARDEFTP);
        AccueilController accueil = accueil();
        clearAlertes();
        surFx(() -> ((Button) champ(accueil, "btnFTP")).fire());
        String nom = SocieteController.getMySociete().getCheminBd() + "-gesMetier.mv.db" + AlgorithmeChiffrement.AES.getExtension();
        File client = new File(ServicesExterieursTest.racineFtp, "sauvegarde/RessourcesGL/BasesCLT/" + ID_AGENCE);
        File[] depot = new File[1];
        attendre(() -> client.listFiles() != null && java.util.Arrays.stream(client.listFiles()).anyMatch(d -> d.getName().contains("AUTO-EXPORT FTP")
                && (depot[0] = new File(d, nom)).isFile()), 60_000);
        File local = new File(InitLogiciel.mainDir, "svg/" + depot[0].getParentFile().getName() + "/bd/Societes/"
                + SocieteController.getMySociete().getCheminBd() + "/" + nom);
        attendre(() -> local.length() == depot[0].length(), 10_000);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(depot[0].toPath()));
    }

    /** Un lot décrit et photographié est exporté ; le stand-in garde l'annonce et la photo reçues. */
    @Test
    @Order(4)
    void exportAnnonces() throws Exception {
        Lot lot = bail().getLeLot();
        // Photo ajoutée à la fiche lot comme par le sélecteur de fichiers, enregistrée par Valider
        File image = new File(InitLogiciel.mainDir, "tmp/sejour.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        surFx(() -> sidebar().afficherFicheLot(null));
        LotController fiche = sidebar().lotC;
        surFx(() -> {
            fiche.selectCbxListeLot(lot.getLeProprietaire().getNum(), lot.getNum());
            if (fiche.cbxJourAcompte.getValue() == null) {
                // Lot du jeu de démonstration (jour d'acompte 0) : le jour est choisi comme l'utilisateur le ferait
                fiche.cbxJourAcompte.getSelectionModel().selectFirst();
            }
            Photo p = new Photo();
            p.setPath(image.getPath());
            fiche.photoController.addToList(p);
            fiche.valider();
        });
        // Les douze champs obligatoires de l'annonce
        for (int num : new int[] {1000, 1002, 1003, 1004, 1007, 1009, 1010, 1011, 1012, 1013, 1014, 1015}) {
            DAOFactory.getLigneDescriptionDAO().create(new LigneDescription(DAOFactory.getDescriptionDAO().find(num), lot, "v" + num));
        }
        activerOption(ListeOptions.EXPORTTIERS);
        surFx(() -> sidebar().gestionRang());
        clearAlertes();
        exporter(lot);
        File annonces = dossierApi.resolve("annonces/" + ID_AGENCE + ".json").toFile();
        attendre(annonces::isFile, 60_000);
        String json = Files.readString(annonces.toPath());
        assertTrue(json.contains("\"lot_code\":\"" + lot.getCode() + "\"") && json.contains("\"valeur\":\"v1015\""), json);
        File[] photos = dossierApi.resolve("photos/" + ID_AGENCE).toFile().listFiles();
        assertEquals(1, photos.length);
        assertTrue(json.contains("\"url\":\"" + photos[0].getName() + "\""), json);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(photos[0].toPath()));
        assertEquals(List.of(), erreurs());

        // Dépôt des annonces injoignable (port fermé) : l'utilisateur voit l'erreur de mise en ligne
        String adresse = System.getProperty("evlanex.api.url");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("evlanex.api.url", "http://127.0.0.1:" + s.getLocalPort() + "/api/v1/");
        }
        try {
            clearAlertes();
            exporter(lot);
            attendre(() -> alertes().contains("Erreur lors de la mise en ligne. Veuillez nous contacter."), 30_000);
        } finally {
            System.setProperty("evlanex.api.url", adresse);
        }
    }

    /** L'état des lieux d'un bail en cours part à l'extranet, qui le garde sous le locataire et le type (0 : sans sortie). */
    @Test
    @Order(5)
    void exportEtatDesLieux() throws Exception {
        Habiter h = bail();
        exporterEtatDesLieux(h);
        Path recu = dossierApi.resolve("edl/" + ID_AGENCE + "/" + h.getLeLocataire().getNum() + "-0.json");
        assertTrue(Files.isRegularFile(recu), "dialogues : " + erreurs());
        assertTrue(Files.readString(recu).contains("\"lot_code\":\"" + h.getLeLot().getCode() + "\""), Files.readString(recu));
    }

    /** Ouvre la fiche du locataire du bail et en exporte l'état des lieux. */
    private static void exporterEtatDesLieux(Habiter h) throws Exception {
        surFx(() -> sidebar().afficherFicheLocataire(null));
        LocataireController loc = sidebar().locataireC;
        clearAlertes();
        surFx(() -> {
            loc.selectCbxListeLocataire(h.getLeLocataire().getNum());
            appeler(loc.bailController, "exportEdl");
        });
    }

    /** Mot de passe extranet refusé par l'API : l'état des lieux puis l'export des annonces montrent l'erreur de mise en ligne. */
    @Test
    @Order(9)
    void exportsRefusesParLExtranet() throws Exception {
        Habiter h = bail();
        SocieteController.getMySociete().setCRM_mdp("mauvais");
        try {
            exporterEtatDesLieux(h);
            assertEquals(List.of("Erreur lors de la mise en ligne. Veuillez nous contacter."), erreurs());
            clearAlertes();
            exporter(h.getLeLot());
            attendre(() -> alertes().contains("Erreur lors de la mise en ligne. Veuillez nous contacter."), 30_000);
        } finally {
            SocieteController.getMySociete().setCRM_mdp(MDP_AGENCE);
        }
    }

    /** Accueil (option ADB_CLOUD) : les PDF d'états des lieux tenus par l'extranet arrivent dans le dossier du locataire. */
    @Test
    @Order(6)
    void importEtatsDesLieux() throws Exception {
        Habiter h = bail();
        byte[] pdf = "%PDF-1.4 etat des lieux de sortie".getBytes();
        Path tenu = dossierApi.resolve("edl/" + ID_AGENCE + "/" + h.getLeLocataire().getNum() + "-2.pdf");
        Files.createDirectories(tenu.getParent());
        Files.write(tenu, pdf);
        activerOption(ListeOptions.ADB_CLOUD);
        AccueilController accueil = accueil();
        clearAlertes();
        surFx(() -> ((Button) champ(accueil, "btnAPI")).fire());
        File recu = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc()
                + File.separator + "Proprietaires" + DAOFactory.getLocataireDAO().find(h.getLeLocataire().getNum()).getDossier()
                + File.separator + "Etat Des Lieux", "Sortie.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(recu.toPath()), "dialogues : " + erreurs());
    }

    /** Le bouton Connexion de la fiche Société vérifie les identifiants extranet auprès de l'API. */
    @Test
    @Order(7)
    void verificationIdentifiantsExtranet() throws Exception {
        ouvrir("btnFicheSociete", "SOCIETE");
        Object societe = champ(sidebar(), "societeC");
        List<String> reponses = new ArrayList<>();
        for (String mdp : new String[] {MDP_AGENCE, "mauvais"}) {
            clearAlertes();
            surFx(() -> {
                ((TextInputControl) champ(societe, "tfMdpApi")).setText(mdp);
                ((Button) champ(societe, "btnConnexion")).fire();
            });
            reponses.addAll(erreurs());
        }
        assertEquals(List.of("Identifiants corrects.\nConnexion établie", "Identifiants incorrects.\nVeuillez vérifier votre saisie."), reponses);
    }

    /** Chaque moitié d'une photo, où se dépose une photo glissée pour la ranger avant ou après, en couvre au moins le quart. */
    @Test
    @Order(8)
    void zonesDeDepotDesPhotos() throws Exception {
        File image = new File(InitLogiciel.mainDir, "tmp/zones.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        List<Double> largeurs = surFx(() -> {
            PhotoController photos = new PhotoController();
            photos.gpPhotosDynamique = new GridPane();
            photos.dossier = File.separator + "Photos des zones";
            Photo p = new Photo();
            p.setPath(image.getPath());
            photos.addToList(p);
            photos.refresh();
            new Scene(photos.gpPhotosDynamique);
            photos.gpPhotosDynamique.applyCss();
            photos.gpPhotosDynamique.layout();
            return photos.listPhoto.get(0).getGpDisplay().getChildren().stream().filter(n -> n instanceof VBox)
                    .map(n -> ((VBox) n).getWidth()).collect(java.util.stream.Collectors.toList());
        });
        assertEquals(2, largeurs.size());
        assertTrue(largeurs.stream().allMatch(l -> l >= 50), largeurs.toString());
    }

    // ---- outils ----

    /** Un bail en cours, sans date de sortie (locataire, lot, propriétaire), du jeu de démonstration au besoin. */
    static Habiter bail() throws Exception {
        if (DAOFactory.getHabiterDAO().getListeObj().stream().noneMatch(h -> UtilForm.DATEMAX.equals(h.getDateSortie()))) {
            ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
            surFx(() -> bouton((Parent) onglet("PARAMETRES APPLICATIFS").getContent(), "Generer dataset").fire());
        }
        return DAOFactory.getHabiterDAO().getListeObj().stream().filter(h -> UtilForm.DATEMAX.equals(h.getDateSortie())).findFirst().get();
    }

    /** Écran Export des annonces rouvert (il lit les adresses de l'API à l'ouverture) : export du seul lot donné. */
    static void exporter(Lot lot) throws Exception {
        ouvrir("btnExportTiers", "EXPORT DES ANNONCES");
        Object export = champ(sidebar(), "apiExportTiersC");
        TableView<Lot> tv = (TableView<Lot>) champ(export, "tvLotsExport");
        attendre(() -> conditionSurFx(() -> !tv.getItems().isEmpty()), 30_000);
        surFx(() -> {
            tv.getItems().forEach(l -> l.setSelected(l.getNum() == lot.getNum()));
            ((Button) champ(export, "btnExporter")).fire();
        });
    }

    /** L'accueil rouvert (ses boutons suivent les options activées), son contrôleur. */
    static AccueilController accueil() throws Exception {
        surFx(() -> {
            Tab tab = onglet("ACCUEIL");
            if (tab != null) {
                tab.getOnCloseRequest().handle(null);
                onglets().getTabs().remove(tab);
            }
            ((Button) champ(sidebar(), "btnAccueil")).fire();
        });
        return (AccueilController) champ(sidebar(), "accueilC");
    }

    /** Valeur de l'indice 2091 du trimestre et du type dans la base de la société. */
    static String indice(int trimestre, int tpi) throws Exception {
        Object v = lireSql("metier", "SELECT IND_VALEUR FROM T_INDICE_IND WHERE IND_ANNEE = 2091 AND IND_TRIMESTRE = " + trimestre + " AND TPI_NUM = " + tpi);
        return v == null ? null : new java.math.BigDecimal(v.toString()).setScale(2).toPlainString();
    }

    /** Ordre SQL sur la base PostgreSQL du stand-in, jointe par les réglages du programme. */
    static void pgExecuter(String sql, Object... valeurs) throws Exception {
        ConnexionPostGre cnx = new ConnexionPostGre();
        try {
            requete(cnx, sql, valeurs).executeUpdate();
        } finally {
            cnx.closeConnection();
        }
    }

    /** Première colonne des lignes d'une requête sur la base PostgreSQL du stand-in. */
    static List<Object> pgLire(String sql, Object... valeurs) throws Exception {
        ConnexionPostGre cnx = new ConnexionPostGre();
        List<Object> lignes = new ArrayList<>();
        try (ResultSet rs = requete(cnx, sql, valeurs).executeQuery()) {
            while (rs.next()) {
                lignes.add(rs.getObject(1));
            }
        } finally {
            cnx.closeConnection();
        }
        return lignes;
    }

    private static PreparedStatement requete(ConnexionPostGre cnx, String sql, Object... valeurs) throws SQLException {
        Connection c;
        try {
            c = cnx.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException("Base PostgreSQL du stand-in injoignable : lancer stubs/postgresql/preparer.sh", e);
        }
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < valeurs.length; i++) {
            ps.setObject(i + 1, valeurs[i]);
        }
        return ps;
    }
}
