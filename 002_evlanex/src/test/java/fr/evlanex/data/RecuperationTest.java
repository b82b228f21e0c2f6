/*
 * Builds the H2 databases of one company under a temporary folder, serves them over TCP and writes
 * small Access databases with the Jackcess library. It then drives the recovery screen loaded from
 * its FXML and reads the report that screen writes in its text area. The main test checks each
 * table that the recovery fills, the chart of accounts and the document folders. Two more tests
 * feed incomplete or unreadable Access data, and each checks only the final message of the report.
 * Every test shares the same H2 databases, server and temporary folder, which the class setup
 * creates once.
 */
package fr.evlanex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Table;
import io.github.spannm.jackcess.TableBuilder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Récupère une petite base Access (une rubrique, un organisme, un propriétaire avec un lot et un
 * locataire) dans les bases H2 d'une société, comme l'écran de récupération le fait : le serveur H2
 * du programme principal écoute sur le port 3015, dossier bd.
 */
class RecuperationTest {

    /**
     * JUnit fills this static field once for the whole class, so every test and the setup work
     * under the same folder.
     */
    @TempDir
    static Path dir;

    /**
     * Serves as the company name, the folder and file prefix of its H2 databases, and both stored
     * paths of the company row.
     */
    static final String SOCIETE = "1-Test";
    /**
     * Kept so that the teardown can stop the TCP server that the setup started.
     */
    static Server serveur;

    /**
     * Runs once before all tests. The H2 files are created in embedded mode first, and the TCP
     * server is started only after they exist. Index and company rows are then inserted through
     * the server, before the application pool is opened on it.
     */
    @BeforeAll
    static void preparer() throws Exception {
        // Platform.startup throws IllegalStateException when the JavaFX toolkit is already
        // running, and that case is ignored so the setup still runs in a JVM where it was started
        // before.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException dejaLance) {
        }
        // For "Metier", the script path is db/migration/metier/V1__Creation_base_metier.sql and
        // the URL ends in bd/Societes/1-Test/1-Test-gesMetier.
        for (String base : new String[]{"Metier", "Compta"}) {
            Path sql = dir.resolve(base + ".sql");
            // RunScript takes a file path, so the script on the classpath is first copied into the
            // temporary folder.
            Files.copy(RecuperationTest.class.getClassLoader().getResourceAsStream(
                    "db/migration/" + base.toLowerCase() + "/V1__Creation_base_" + base.toLowerCase() + ".sql"), sql);
            RunScript.main("-url", "jdbc:h2:file:" + dir + "/bd/Societes/" + SOCIETE + "/" + SOCIETE + "-ges" + base,
                    "-user", ConnexionH2.user, "-password", ConnexionH2.password, "-script", sql.toString());
        }
        // Base des sociétés, avec la ligne de la société
        Path sqlSociete = dir.resolve("Societe.sql");
        // The company database is a separate file, bd/gesSociete, which sits outside the Societes
        // folder.
        Files.copy(RecuperationTest.class.getClassLoader().getResourceAsStream("db/migration/societe/V1__creation_societe.sql"), sqlSociete);
        RunScript.main("-url", "jdbc:h2:file:" + dir + "/bd/gesSociete", "-user", ConnexionH2.user,
                "-password", ConnexionH2.password, "-script", sqlSociete.toString());
        // With baseDir set to the bd folder, a TCP URL such as Societes/1-Test/1-Test-gesMetier
        // opens the same file that RunScript created.
        serveur = Server.createTcpServer("-tcpPort", "3015", "-baseDir", dir + "/bd/").start();
        // Indices IRL chargés par le programme principal
        try (Connection metier = connexion("Metier");
             PreparedStatement ps = metier.prepareStatement("INSERT INTO T_INDICE_IND (IND_ANNEE, IND_TRIMESTRE, IND_VALEUR, TPI_NUM) VALUES (?, ?, ?, 1)")) {
            // Each triple is year, quarter and value in hundredths.
            for (int[] indice : new int[][]{{2019, 2, 12953}, {2023, 1, 13847}}) {
                ps.setInt(1, indice[0]);
                ps.setInt(2, indice[1]);
                // For example, 12953 with the point moved two places left is stored as 129.53.
                ps.setBigDecimal(3, new java.math.BigDecimal(indice[2]).movePointLeft(2));
                ps.executeUpdate();
            }
        }
        // SOC_CHEMINBD and SOC_CHEMINDOC both receive the company name, which is the folder name
        // used under Societes and under the documents folder.
        try (Connection societe = DriverManager.getConnection("jdbc:h2:tcp://localhost:3015/gesSociete", ConnexionH2.user, ConnexionH2.password);
             PreparedStatement ps = societe.prepareStatement("INSERT INTO T_SOCIETE_SOC (SOC_RAISONSOCIALE, SOC_CHEMINBD, SOC_CHEMINDOC, SOC_DEBUTEXERCICECOMPTA, SOC_FINEXERCICECOMPTA) VALUES (?, ?, ?, ?, ?)")) {
            ps.setString(1, "Test");
            ps.setString(2, SOCIETE);
            ps.setString(3, SOCIETE);
            ps.setDate(4, java.sql.Date.valueOf("2026-01-01"));
            ps.setDate(5, java.sql.Date.valueOf("2026-12-31"));
            ps.executeUpdate();
        }
        // Agence créée avec la société par le programme principal
        ConnexionH2.setUrlDB("jdbc:h2:tcp://localhost:3015/");
        ConnexionH2.setNameDB(SOCIETE);
        ConnexionH2.constructPoolMetier();
        Agence agence = new Agence();
        agence.setMail("agence@exemple.fr");
        // One agency row with only a mail set is stored through the application's own DAO.
        DAOFactory.getAgenceDAO().create(agence);
        // The Access files for the main test are written after the H2 setup, into their own
        // folder.
        Files.createDirectories(dir.resolve("access"));
        creerGestdata(dir.resolve("access/gestdata.mdb").toFile());
        creerCptdata(dir.resolve("access/cptdata.mdb").toFile());
    }

    /**
     * The pools are closed first, while the server still answers their connections, and only then
     * is the server stopped.
     */
    @AfterAll
    static void arreter() {
        ConnexionH2.destructAllPool();
        if (serveur != null) {
            serveur.stop();
        }
    }

    /**
     * Runs a full recovery of the gestdata and cptdata files, then checks the tables the recovery
     * fills in both H2 databases.
     */
    @Test
    void recuperationComplete() throws Exception {
        // Passing null leaves the old documents box unchecked.
        String texte = recuperer(dir.resolve("access"), null);
        System.out.println(texte);
        // The report is passed as the assertion message, so a failure shows the whole text.
        assertTrue(texte.contains("Récupération terminée"), texte);

        try (Connection metier = connexion("Metier"); Connection compta = connexion("Compta")) {
            // Rubrique 7 recréée en 107, compte 706000/123 repris de cptdata
            assertEquals("Loyer garage", valeur(metier, "SELECT RUB_LIB FROM T_RUBRIQUE_RUB WHERE RUB_NUM = 107"));
            // The test expects auxiliary account "123" from the Access rubric and chart row to
            // appear as "12300".
            assertEquals("Loyers garages", valeur(compta, "SELECT PCO_LIB FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEGENERAL = '706000' AND PCO_NUMCOMPTEAUXILIAIRE = '12300'"));
            // The organism is found through its service, which ends up in the first-name column of
            // its person row.
            assertEquals("CAF DU RHONE", valeur(metier, "SELECT PER_NOM FROM T_PERSONNE_PER PER INNER JOIN T_ORGANISME_ORG ORG ON ORG.PER_NUM = PER.PER_NUM WHERE PER_PRENOM = 'Service APL'"));
            // Propriétaire, son compte 411200 et son compte bancaire
            String codePro = valeur(metier, "SELECT PRO_CODE FROM T_PERSONNE_PER PER INNER JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_NUM = PER.PER_NUM WHERE PER_NOM = 'DUPONT'");
            // The expected auxiliary account is the owner code read just above, with four leading
            // zeros.
            assertEquals("DUPONT Jean", valeur(compta, "SELECT PCO_LIB FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEGENERAL = '411200' AND PCO_NUMCOMPTEAUXILIAIRE = '0000" + codePro + "'"));
            assertEquals("FR7630001007941234567890185", valeur(metier, "SELECT COM_IBAN FROM T_COMPTEBANCAIRE_COM COM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = COM.PER_NUM WHERE PER_NOM = 'DUPONT'"));
            // The owner's Access row has payment type 2, and the test expects person type 2.
            assertEquals("2", valeur(metier, "SELECT TPP_NUM FROM T_PERSONNE_PER WHERE PER_NOM = 'DUPONT'"));
            // The owner's birth date is text in Access, and H2 returns it as an ISO date string,
            // compared here with the same day built through LocalDate.
            assertEquals(LocalDate.of(1960, 5, 1).toString(), valeur(metier, "SELECT PER_DATENAISSANCE FROM T_PERSONNE_PER WHERE PER_NOM = 'DUPONT'"));
            // Lot de type Maison, son mandat, sa matrice de loyer sur la rubrique 107
            assertEquals("12 rue des Lilas", valeur(metier, "SELECT LOT_ADRESSE1 FROM T_LOT_LOT LOT INNER JOIN T_TYPELOT_TPL TPL ON TPL.TPL_NUM = LOT.TPL_NUM WHERE TPL_LIB = 'Maison'"));
            // With no WHERE clause, this reads the first mandate row, and that mandate number is
            // the one set on lot 11.
            assertEquals("M-42", valeur(metier, "SELECT MAN_NUMMANDAT FROM T_MANDAT_MAN"));
            // The rent matrix amount of 450 on Access rubric 7 is expected on rubric 107, read as
            // text with two decimals.
            assertEquals("450.00", valeur(metier, "SELECT LMA_VALEUR FROM T_LIGNEMATRICE_LMA WHERE RUB_NUM = 107"));
            // Locataire avec son bail, son occupation du lot et son compte 418000
            String codeLoc = valeur(metier, "SELECT LOC_CODE FROM T_PERSONNE_PER PER INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = PER.PER_NUM WHERE PER_NOM = 'MARTIN'");
            assertEquals("MARTIN", valeur(metier, "SELECT LOC_NOMQUITTAN FROM T_LOCATAIRE_LOC LOC INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM WHERE PER_NOM = 'MARTIN'"));
            // The start of the lease is expected to match the start date of the tenant's rental
            // period in TPeriodeLocation.
            assertEquals("2019-07-01", valeur(metier, "SELECT BAI_DATEDEBUT FROM T_BAIL_BAI BAI INNER JOIN T_HABITER_HAB HAB ON HAB.BAI_NUM = BAI.BAI_NUM INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = HAB.PER_NUM WHERE PER_NOM = 'MARTIN'"));
            assertEquals("1", valeur(metier, "SELECT TPB_NUM FROM T_BAIL_BAI"));
            // The entry index of the occupation is expected to join to the index row of year 2019
            // that the setup inserted.
            assertEquals("2019", valeur(metier, "SELECT IND_ANNEE FROM T_INDICE_IND IND INNER JOIN T_HABITER_HAB HAB ON HAB.IND_NUMINDICEENTREE = IND.IND_NUM"));
            assertEquals("MARTIN Paul", valeur(compta, "SELECT PCO_LIB FROM T_PLANCOMPTABLE_PCO WHERE PCO_NUMCOMPTEGENERAL = '418000' AND PCO_NUMCOMPTEAUXILIAIRE = '" + codeLoc + "'"));
        }
        // Dossiers du propriétaire, du lot et du locataire sous les documents de la société
        assertTrue(Files.isDirectory(dir.resolve("docs/" + SOCIETE + "/Proprietaires/R_1153_DUPONT/R_115301_Maison/R_11530101_MARTIN")));
    }

    /**
     * Writes its own Access file in a separate folder and asks for the old documents as well, with
     * an empty old documents folder.
     */
    @Test
    void recuperationDonneesIncompletes() throws Exception {
        // Rubrique sans type, propriétaire sans mois de reddition ni dossier, documents demandés
        Files.createDirectories(dir.resolve("access2"));
        // The folder only has to exist, because the screen is given its path.
        Files.createDirectories(dir.resolve("anciensDocs"));
        creerGestdataIncomplete(dir.resolve("access2/gestdata.mdb").toFile());
        String texte = recuperer(dir.resolve("access2"), dir.resolve("anciensDocs"));
        assertTrue(texte.contains("Récupération terminée"), texte);
        try (Connection metier = connexion("Metier")) {
            // Access rubric 8 has only a number and a label, and it is expected at 108 with that
            // label.
            assertEquals("Divers", valeur(metier, "SELECT RUB_LIB FROM T_RUBRIQUE_RUB WHERE RUB_NUM = 108"));
            // The expected value is an empty string, not null, so a NULL column would fail this
            // assertion.
            assertEquals("", valeur(metier, "SELECT PRO_MOISPERIODICITE FROM T_PROPRIETAIRE_PRO PRO INNER JOIN T_PERSONNE_PER PER ON PER.PER_NUM = PRO.PER_NUM WHERE PER_NOM = 'LEROY'"));
        }
    }

    /**
     * Expects the report to end with the interrupted message instead of the finished one.
     */
    @Test
    void recuperationLotEnEchec() throws Exception {
        // Table TLot réduite aux numéros : le lot ne peut être lu, la récupération doit le dire
        Files.createDirectories(dir.resolve("access3"));
        // Here TLot has only its three number columns, while the main test's TLot has many more.
        creerGestdataLotIllisible(dir.resolve("access3/gestdata.mdb").toFile());
        String texte = recuperer(dir.resolve("access3"), null);
        assertTrue(texte.contains("Récupération interrompue"), texte);
    }

    /** Runs the recovery screen on the Access bases of {@code access}, with the old documents of {@code anciensDocs} when not null, and gives its report. */
    static String recuperer(Path access, Path anciensDocs) throws Exception {
        // Carries the report area out of the JavaFX thread, or the exception raised while loading
        // the screen.
        CompletableFuture<TextArea> infos = new CompletableFuture<>();
        // FXML loading, field setup and the start of the recovery all run on the JavaFX thread.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(RecuperationTest.class.getResource("/fr/evlanex/data/recuperation/recuperation.fxml"));
                Parent root = loader.load();
                ((TextField) root.lookup("#tfCheminBDD")).setText(access.toString());
                ((TextField) root.lookup("#tfNomNewBDD")).setText(SOCIETE);
                ((TextField) root.lookup("#tfCheminNewDoc")).setText(dir.resolve("docs").toString());
                ((TextField) root.lookup("#tfCaracteresInactifs")).setText("ZZZ");
                if (anciensDocs != null) {
                    ((CheckBox) root.lookup("#cbRecupDocs")).setSelected(true);
                    ((TextField) root.lookup("#tfCheminAncienDoc")).setText(anciensDocs.toString());
                }
                // Starts the recovery directly on the controller, without a button click. The
                // report is then polled until one of its two final phrases appears.
                loader.<fr.evlanex.data.recuperation.RecuperationController>getController().lancerRecup();
                // The future completes once lancerRecup has returned.
                infos.complete((TextArea) root.lookup("#taInfos"));
            } catch (Exception ex) {
                infos.completeExceptionally(ex);
            }
        });
        // Waits at most 30 seconds for the screen to load. A failure inside the runLater block is
        // rethrown here, wrapped in an ExecutionException.
        TextArea taInfos = infos.get(30, TimeUnit.SECONDS);
        // Sets an overall deadline of two minutes for the recovery to finish.
        long fin = System.currentTimeMillis() + 120_000;
        String texte = "";
        // Since texte starts empty, the loop always sleeps and reads at least once. At the
        // deadline, the last text read is returned, and the caller's assertion then shows it.
        while (!texte.contains("Récupération terminée") && !texte.contains("Récupération interrompue") && System.currentTimeMillis() < fin) {
            Thread.sleep(500);
            // The TextArea is read on the JavaFX thread, and each read waits at most 10 seconds.
            CompletableFuture<String> lu = new CompletableFuture<>();
            Platform.runLater(() -> lu.complete(taInfos.getText()));
            texte = lu.get(10, TimeUnit.SECONDS);
        }
        return texte;
    }

    /**
     * Opens a direct TCP connection to the Metier or Compta database of the test company, outside
     * the application's pool.
     */
    static Connection connexion(String base) throws Exception {
        return DriverManager.getConnection("jdbc:h2:tcp://localhost:3015/Societes/" + SOCIETE + "/" + SOCIETE + "-ges" + base,
                ConnexionH2.user, ConnexionH2.password);
    }

    /**
     * Returns the first column of the first row as text, or null when the query returns no row.
     */
    static String valeur(Connection con, String sql) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Table Access des colonnes données ("Nom:TYPE"), remplie des lignes données. */
    static void table(Database db, String nom, String[] colonnes, Object[]... lignes) throws Exception {
        // Each column is given as "Name:TYPE" and split on the colon, so a name must not contain
        // one. TYPE must be a constant name of Jackcess DataType.
        TableBuilder tb = new TableBuilder(nom);
        for (String colonne : colonnes) {
            String[] c = colonne.split(":");
            tb.addColumn(new ColumnBuilder(c[0], DataType.valueOf(c[1])));
        }
        Table table = tb.toTable(db);
        for (Object[] ligne : lignes) {
            Map<String, Object> valeurs = new HashMap<>();
            // A row lists name and value pairs in turn, so an odd count fails at ligne[i + 1].
            // Columns left out of a row stay empty, and a call with no rows gives an empty table.
            for (int i = 0; i < ligne.length; i += 2) {
                valeurs.put((String) ligne[i], ligne[i + 1]);
            }
            table.addRowFromMap(valeurs);
        }
    }

    /**
     * Only gives the varargs back as an array, so that calls read as column lists.
     */
    static String[] colonnes(String... colonnes) {
        return colonnes;
    }

    /**
     * Only gives the varargs back as an array, so that each call reads as one row of name and
     * value pairs.
     */
    static Object[] ligne(Object... valeurs) {
        return valeurs;
    }

    /** Les colonnes des tables TRubrique et TProprietaire des deux bases de test. */
    static final String[] COLONNES_RUBRIQUE = colonnes("N°Rubrique:LONG", "Libelle:TEXT", "Type:TEXT", "Signe:TEXT",
            "Pourcentage_Rubrique:DOUBLE", "TauxTVA:DOUBLE", "Montant_Rubrique:MONEY", "Quittance/Reddition:BOOLEAN",
            "Compte_General:TEXT", "Compte_Auxiliaire:TEXT", "Augmenter:BOOLEAN", "IndemninteOccupation:BOOLEAN");
    /**
     * All three gestdata files use these same owner columns, and each fills only a few of them.
     */
    static final String[] COLONNES_PROPRIETAIRE = colonnes("N°Proprietaire:LONG", "Nom:TEXT", "Prenom:TEXT", "Qual:TEXT", "Adresse:MEMO",
            "Code_Postal:TEXT", "Ville:TEXT", "Pays:TEXT", "N°Tel:TEXT", "N°Tel_Prof:TEXT", "Portable:TEXT", "Portable_Prof:TEXT",
            "Email:TEXT", "Email_Prof:TEXT", "Email_Autre:TEXT", "Commentaire_reddition:MEMO", "LieuNaissance:TEXT", "DDN:TEXT",
            "siret:TEXT", "profession:TEXT", "microfoncier:BOOLEAN", "Declaration2072SCI:BOOLEAN", "Declaration2072C:BOOLEAN",
            "EnvoiRedditionParMail:BOOLEAN", "ImpayeLocSurReddition:BOOLEAN", "RecapReddition:BOOLEAN", "Remarque:MEMO",
            "Dossier:TEXT", "Periodicite_Reddition:LONG", "MoisRedd:TEXT", "Type_Paiement:LONG", "TitulaireCpt:TEXT",
            "Banque:TEXT", "Code_Banque:TEXT", "Code_Guichet:TEXT", "N°Compte:TEXT", "Cle_RIB:TEXT", "IBAN:TEXT", "BIC:TEXT");

    /**
     * Writes gestdata in Access 2000 format. Its numbers link the rows: owner 5 owns lot 11 of
     * type 1, and tenant 21 rents lot 11 on lease type 1.
     */
    static void creerGestdata(File fichier) throws Exception {
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, fichier)) {
            // Rubric 7 points to account 706000 and auxiliary 123, which matches the one row that
            // creerCptdata writes.
            table(db, "TRubrique", COLONNES_RUBRIQUE,
                    ligne("N°Rubrique", 7, "Libelle", "Loyer garage", "Type", "G", "Signe", "+", "Montant_Rubrique", 50,
                            "Compte_General", "706000", "Compte_Auxiliaire", "123", "Augmenter", true));
            // The tenant row refers to this organism through NumOs 1.
            table(db, "TOrganismeSocial", colonnes("NumOs:LONG", "NomOS:TEXT", "ServiceOS:TEXT", "AdrOS:TEXT", "CpOS:TEXT", "VilleOS:TEXT"),
                    ligne("NumOs", 1, "NomOS", "CAF DU RHONE", "ServiceOS", "Service APL", "AdrOS", "67 bd Vivier Merle", "CpOS", "69003", "VilleOS", "LYON"));
            // The owner's Type_Paiement is 2, which is the transfer row.
            table(db, "TTypePaiement", colonnes("N°Paiement:LONG", "Type_Paiement:TEXT"),
                    ligne("N°Paiement", 1, "Type_Paiement", "Chèque"), ligne("N°Paiement", 2, "Type_Paiement", "Virement"));
            table(db, "TPeriodicite", colonnes("N°Periodicite:LONG", "Periodicite:TEXT"), ligne("N°Periodicite", 1, "Periodicite", "Mensuelle"));
            table(db, "TProprietaire", COLONNES_PROPRIETAIRE,
                    ligne("N°Proprietaire", 5, "Nom", "Dupont", "Prenom", "Jean", "Qual", "Mr", "Adresse", "3 rue de la Paix",
                            "Code_Postal", "75002", "Ville", "PARIS", "N°Tel", "0102030405", "Email", "jean.dupont@exemple.fr",
                            "DDN", "01/05/1960", "Periodicite_Reddition", 1, "MoisRedd", "jan fev mars avr mai juin juil aout sept oct nov dec",
                            "Type_Paiement", 2, "TitulaireCpt", "M. DUPONT", "Banque", "BANQUE", "IBAN", "FR76 3000 1007 9412 3456 7890 185",
                            "BIC", "BDFEFRPPXXX"));
            // The Access type is labelled "Pavillon", yet the main test expects a lot of type
            // "Maison".
            table(db, "TType", colonnes("N°Type:LONG", "Libelle:TEXT", "Appartement:BOOLEAN"), ligne("N°Type", 1, "Libelle", "Pavillon"));
            table(db, "TLot", colonnes("N°Lot:LONG", "N°Proprietaire:LONG", "N°Type:LONG", "Adresse:MEMO", "Code_Postal:TEXT",
                    "Ville:TEXT", "Pays:TEXT", "NumCopro:TEXT", "Copropriete:TEXT", "SituationGeo:TEXT", "Remarques:MEMO",
                    "Montant_Honoraire:MONEY", "Pourcentage_Honoraire:DOUBLE", "Date_Construction:SHORT_DATE_TIME",
                    "Deduction_Revenu_Foncier:MONEY", "Frais_Agence:MONEY", "Tout_Encaissement:BOOLEAN", "Tout_Encaissement_Rev:BOOLEAN",
                    "NonSoumisACRL:BOOLEAN", "2044speciale:BOOLEAN", "AnneeReceptionTaxeFonciere:LONG", "NePasProposerEnLocation:BOOLEAN",
                    "PlafondLoyer:MONEY", "Frais_EDL:MONEY", "Frais_Bail:MONEY", "NePasDeduireLesAGL:BOOLEAN",
                    "EcheanceAssuranceProp:SHORT_DATE_TIME", "N°Mandat:TEXT", "Date_Mandat:SHORT_DATE_TIME", "dureeMandat:LONG",
                    "DernierRenouvellementMandat:SHORT_DATE_TIME", "DateFinMandat:SHORT_DATE_TIME", "MandatDeRecherche:BOOLEAN",
                    "NbrePieces:TEXT", "Surf_Corrige:TEXT", "Etage:TEXT", "Descriptif:MEMO", "Dossier:TEXT"),
                    ligne("N°Lot", 11, "N°Proprietaire", 5, "N°Type", 1, "Adresse", "12 rue des Lilas", "Code_Postal", "75020",
                            "Ville", "PARIS", "Pourcentage_Honoraire", 6.5, "N°Mandat", "M-42", "dureeMandat", 3, "NbrePieces", "4",
                            "Date_Construction", LocalDate.of(1975, 1, 1).atStartOfDay()));
            // Lot 11 carries 450 on rubric 7, the amount checked against rubric 107.
            table(db, "TMatriceLoyer", colonnes("N°Lot:LONG", "N°Rubrique:LONG", "Montant:MONEY", "Permanent:BOOLEAN"),
                    ligne("N°Lot", 11, "N°Rubrique", 7, "Montant", 450, "Permanent", true));
            // The table is created empty: no charges rows.
            table(db, "TMatriceCharges", colonnes("N°Lot:LONG", "N°rubCharge:LONG", "Montant:MONEY"));
            table(db, "THonoraire", colonnes("N°Lot:LONG", "N°Rubrique:LONG"), ligne("N°Lot", 11, "N°Rubrique", 7));
            // Only the start date is set, and the other dates of the period stay empty.
            table(db, "TPeriodeLocation", colonnes("N°Lot:LONG", "N°Locataire:LONG", "Date_Debut:SHORT_DATE_TIME",
                    "Date_Fin:SHORT_DATE_TIME", "Date_Preavis:SHORT_DATE_TIME", "Date_Disponibilite:SHORT_DATE_TIME"),
                    ligne("N°Lot", 11, "N°Locataire", 21, "Date_Debut", LocalDate.of(2019, 7, 1).atStartOfDay()));
            // Le locataire est lu aussi par position : le libellé du bail en 156, ceux des indices
            // en 167 et 174 ; des colonnes libres complètent TLocataire jusqu'à 154 colonnes.
            String[] colLocataire = {"N°Locataire:LONG", "N°Bail:LONG", "Indice:LONG", "IndiceDentree:LONG", "Nom:TEXT",
                    "Prenom:TEXT", "Qual:TEXT", "Adresse:MEMO", "Code_Postal:TEXT", "Ville:TEXT", "Pays:TEXT", "N°Tel:TEXT",
                    "N°Tel_Prof:TEXT", "Portable:TEXT", "Portable_Prof:TEXT", "Email:TEXT", "Email_Prof:TEXT", "Etudiant:BOOLEAN",
                    "siret:TEXT", "Date_Naissance:SHORT_DATE_TIME", "lieu_naissance:TEXT", "Dossier:TEXT", "Quittance_Qual:TEXT",
                    "Quittance_Nom:TEXT", "Quittance_Prenom:TEXT", "Quittance_Adresse:MEMO", "Quittance_Code_Postal:TEXT",
                    "Quittance_Ville:TEXT", "Quittance_Pays:TEXT", "EnContentieux:BOOLEAN", "Quittance_Auto:BOOLEAN",
                    "Edition_Avis:BOOLEAN", "EnvoiAppelParMail:BOOLEAN", "IndemniteOccup:BOOLEAN", "LoyerLocPreced:MONEY",
                    "PeriodiciteRevisionLoyer:LONG", "AnneeDerniereRevision:LONG", "NePasMAJleLoyer:BOOLEAN", "ReviserDG:BOOLEAN",
                    "Caution_Proprietaire:MONEY", "Assureur_N°Police:TEXT", "Assureur_Echeance:SHORT_DATE_TIME", "passgrl:BOOLEAN",
                    "Virement:BOOLEAN", "Remarque:MEMO", "NumOs:LONG", "Montant_APL:MONEY", "N°Allocataire:TEXT", "APL:BOOLEAN",
                    "TitulaireDuCpte:TEXT", "Banque:TEXT", "Code_Banque:TEXT", "Code_Guichet:TEXT", "N°Compte:TEXT", "Cle_RIB:TEXT",
                    "IBAN:TEXT", "BIC:TEXT", "LoyerEntrée:MONEY", "DateSignatureBail:SHORT_DATE_TIME", "DateFinBail:SHORT_DATE_TIME",
                    "EDLdeSortieConforme:BOOLEAN", "MoisDeRevision:LONG", "MoisDeQuittancement:LONG"};
            // The 63 named columns fill indexes 0 to 62. Indexes 63 to 153 get free text columns,
            // from "Libre63:TEXT" up to "Libre153:TEXT".
            String[] toutes = new String[154];
            for (int i = 0; i < toutes.length; i++) {
                toutes[i] = i < colLocataire.length ? colLocataire[i] : "Libre" + i + ":TEXT";
            }
            table(db, "TLocataire", toutes,
                    ligne("N°Locataire", 21, "N°Bail", 1, "Indice", 2, "IndiceDentree", 3, "Nom", "Martin", "Prenom", "Paul",
                            "Qual", "Mr", "Adresse", "12 rue des Lilas", "Code_Postal", "75020", "Ville", "PARIS",
                            "Quittance_Nom", "Martin", "Quittance_Prenom", "Paul", "NumOs", 1, "LoyerEntrée", 430,
                            "MoisDeRevision", 7, "Virement", true));
            // Lease type 1 is the one named in the tenant row, and the main test expects TPB_NUM
            // 1.
            table(db, "TTypeBail", colonnes("N°Bail:LONG", "Type_Bail:TEXT", "Dure:LONG", "Periode_Revision:LONG"),
                    ligne("N°Bail", 1, "Type_Bail", "Bail habitation mensuel IRL", "Dure", 3, "Periode_Revision", 1));
            // Index rows 2 and 3 are the ones named in the tenant's Indice and IndiceDentree
            // columns.
            table(db, "TIndice", colonnes("N°Indice:LONG", "Indice:TEXT", "N°Bail:LONG", "Valeur:DOUBLE", "Libre1:TEXT", "Libre2:TEXT", "Libre3:TEXT"),
                    ligne("N°Indice", 2, "Indice", "2e Trim 19", "N°Bail", 1), ligne("N°Indice", 3, "Indice", "1e Trim 23", "N°Bail", 1));
        }
    }

    /** Une rubrique sans type et un propriétaire sans lot, sans mois de reddition ni dossier. */
    static void creerGestdataIncomplete(File fichier) throws Exception {
        // The owner has no lot, and TType and TLot are created with no rows.
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, fichier)) {
            table(db, "TRubrique", COLONNES_RUBRIQUE,
                    ligne("N°Rubrique", 8, "Libelle", "Divers"));
            // No organism rows, so the organism table is empty.
            table(db, "TOrganismeSocial", colonnes("NumOs:LONG", "NomOS:TEXT", "ServiceOS:TEXT", "AdrOS:TEXT", "CpOS:TEXT", "VilleOS:TEXT"));
            table(db, "TTypePaiement", colonnes("N°Paiement:LONG", "Type_Paiement:TEXT"), ligne("N°Paiement", 1, "Type_Paiement", "Chèque"));
            table(db, "TPeriodicite", colonnes("N°Periodicite:LONG", "Periodicite:TEXT"), ligne("N°Periodicite", 1, "Periodicite", "Mensuelle"));
            table(db, "TProprietaire", COLONNES_PROPRIETAIRE,
                    ligne("N°Proprietaire", 6, "Nom", "Leroy", "Prenom", "Anne", "Qual", "Mme", "Periodicite_Reddition", 1, "Type_Paiement", 1));
            table(db, "TType", colonnes("N°Type:LONG", "Libelle:TEXT", "Appartement:BOOLEAN"));
            // TLot keeps only its three number columns and has no rows.
            table(db, "TLot", colonnes("N°Lot:LONG", "N°Proprietaire:LONG", "N°Type:LONG"));
        }
    }

    /** Un propriétaire avec un lot, dans une table TLot réduite aux numéros. */
    static void creerGestdataLotIllisible(File fichier) throws Exception {
        // Everything is readable except the lot table, which has only number columns.
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, fichier)) {
            // The rubric table has its usual columns but no rows.
            table(db, "TRubrique", COLONNES_RUBRIQUE);
            table(db, "TOrganismeSocial", colonnes("NumOs:LONG", "NomOS:TEXT", "ServiceOS:TEXT", "AdrOS:TEXT", "CpOS:TEXT", "VilleOS:TEXT"));
            table(db, "TTypePaiement", colonnes("N°Paiement:LONG", "Type_Paiement:TEXT"), ligne("N°Paiement", 1, "Type_Paiement", "Chèque"));
            table(db, "TPeriodicite", colonnes("N°Periodicite:LONG", "Periodicite:TEXT"), ligne("N°Periodicite", 1, "Periodicite", "Mensuelle"));
            table(db, "TProprietaire", COLONNES_PROPRIETAIRE,
                    ligne("N°Proprietaire", 7, "Nom", "Moreau", "Prenom", "Luc", "Qual", "Mr", "Periodicite_Reddition", 1, "Type_Paiement", 1));
            table(db, "TType", colonnes("N°Type:LONG", "Libelle:TEXT", "Appartement:BOOLEAN"), ligne("N°Type", 1, "Libelle", "Pavillon"));
            // Lot 31 refers to owner 7 and type 1, both present above, but the table has no other
            // lot columns.
            table(db, "TLot", colonnes("N°Lot:LONG", "N°Proprietaire:LONG", "N°Type:LONG"), ligne("N°Lot", 31, "N°Proprietaire", 7, "N°Type", 1));
        }
    }

    /**
     * Writes cptdata with one chart of accounts row, the account that rubric 7 of gestdata points
     * to.
     */
    static void creerCptdata(File fichier) throws Exception {
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, fichier)) {
            // The libelle "Loyers garages" is the one the main test expects in Compta for 706000.
            table(db, "TPlanComptable", colonnes("Compte_General:TEXT", "Compte_Auxiliaire:TEXT", "Type:TEXT", "Libelle:TEXT",
                    "LocataireObligatoire:BOOLEAN"),
                    ligne("Compte_General", "706000", "Compte_Auxiliaire", "123", "Type", "G", "Libelle", "Loyers garages"));
        }
    }
}
