/*
 * Builds a company's two H2 databases the way the program lays them out. The V1 SQL script for
 * each base is run into a template under bd/, and the resulting .mv.db file is copied under
 * bd/Societes/1-Test. Flyway must then find nothing to apply to the copy. ConnexionH2 is pointed
 * at the temporary bd folder and its pools are built, so every DAOFactory call in the tests works
 * on these copies. The tests check three things: an empty base migrates, every category has a
 * favourite, and an owner and an accounting entry can be saved and read back.
 */
package fr.evlanex.gestion.societe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.app.tools.BigDecimalCompta;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import org.flywaydb.core.Flyway;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds a company's two databases the way the program does: templates bd/gesMetier and
 * bd/gesCompta holding the V1 scripts, copied by SocieteDAO.create under
 * Societes/num-nom/num-nom-ges*.mv.db, then migrated as MajGlobalController does on selection.
 */
class BasesSocieteTest {

    @TempDir
    static Path dir;

    /**
     * Used both as the folder name and as the file prefix of the company's databases.
     */
    static final String NOM = "1-Test";

    @BeforeAll
    static void creerBases() throws Exception {
        for (String base : new String[]{"Metier", "Compta"}) {
            // For "Metier" this gives db/migration/metier/V1__Creation_base_metier.sql.
            String script = "db/migration/" + base.toLowerCase() + "/V1__Creation_base_" + base.toLowerCase() + ".sql";
            Path sql = dir.resolve(base + ".sql");
            // The classpath script is copied to a real file because RunScript's -script option
            // takes a path. A missing resource gives a null stream, and the copy fails.
            Files.copy(BasesSocieteTest.class.getClassLoader().getResourceAsStream(script), sql);
            // Modèle, comme le script de démarrage le crée
            RunScript.main("-url", "jdbc:h2:file:" + dir + "/bd/ges" + base, "-user", ConnexionH2.user,
                    "-password", ConnexionH2.password, "-script", sql.toString());
            // Copie faite par SocieteDAO.create
            Path copie = dir.resolve("bd/Societes/" + NOM + "/" + NOM + "-ges" + base + ".mv.db");
            // The company folder does not exist yet, and Files.copy does not create parent
            // folders.
            Files.createDirectories(copie.getParent());
            Files.copy(dir.resolve("bd/ges" + base + ".mv.db"), copie);
            // Migration faite à la sélection de la société : la V1 est déjà là, rien n'est rejoué
            assertEquals(0, flyway(dir + "/bd/Societes/" + NOM + "/" + NOM + "-ges" + base, base).migrate());
        }
        // The URL ends with the separator and the name is set separately. Both pools must be built
        // after the files exist.
        ConnexionH2.setUrlDB("jdbc:h2:file:" + dir + File.separator + "bd" + File.separator);
        ConnexionH2.setNameDB(NOM);
        ConnexionH2.constructPoolMetier();
        ConnexionH2.constructPoolCompta();
    }

    /**
     * baselineOnMigrate with baseline 1.0.000 makes Flyway record a baseline on a non-empty schema
     * that has no history table, instead of replaying scripts at or below that version. An empty
     * schema is migrated from V1.
     */
    static Flyway flyway(String chemin, String base) {
        Flyway flyway = new Flyway();
        flyway.setDataSource("jdbc:h2:file:" + chemin, ConnexionH2.user, ConnexionH2.password);
        flyway.setLocations("classpath:db.migration." + base.toLowerCase());
        flyway.setBaselineVersionAsString("1.0.000");
        flyway.setBaselineOnMigrate(true);
        return flyway;
    }

    @Test
    void baseVideMigreeParFlyway() throws Exception {
        // Paths under vide/ hold no database, so each migrate must apply exactly one script.
        assertEquals(1, flyway(dir + "/vide/1-Vide-gesMetier", "Metier").migrate());
        assertEquals(1, flyway(dir + "/vide/1-Vide-gesCompta", "Compta").migrate());
    }

    @Test
    void chaqueCategorieASonFavori() throws Exception {
        try (Connection metier = new ConnexionH2().getConnection("metier")) {
            for (ListeCategorieRubrique cat : ListeCategorieRubrique.values()) {
                // For every rubric category, at least one linked rubric must be flagged favourite.
                assertTrue(existe(metier, "SELECT 1 FROM T_LIAISONCATEGORIERUBRIQUE_LCR LCR INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LCR.RUB_NUM WHERE LCR_FAVORI IS TRUE AND CRU_NUM = ?", cat.getValue()), cat.name());
            }
        }
        for (ListeCategorieJournal cat : ListeCategorieJournal.values()) {
            assertNotNull(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(cat), cat.name());
        }
        for (ListeCategorieCompte cat : ListeCategorieCompte.values()) {
            assertNotNull(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(cat), cat.name());
        }
        // In addition, the LOYER favourite rubric must be found through the DAO, not only by SQL.
        assertNotNull(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.LOYER));
    }

    @Test
    void proprietaireEtEcriture() throws Exception {
        Agence agence = new Agence();
        agence.setMail("agence@test.fr");
        // The saved agency is registered with AgenceController before the owner is created.
        AgenceController.setAgence(DAOFactory.getAgenceDAO().create(agence));

        Proprietaire pro = new Proprietaire();
        pro.setNom("DUPONT");
        pro.setPrenom("Jean");
        pro.setDateNaissance(LocalDate.of(1960, 5, 1));
        pro.setActif(true);
        pro.setQualite(DAOFactory.getQualiteDAO().find(1));
        pro.setTypePaiement(DAOFactory.getTypePaiementDAO().find(2));
        pro.setLaPeriodicite(DAOFactory.getPeriodiciteDAO().find(1));
        pro.setPourcentageIndivision(new BigDecimalCompta(100.0));
        pro.setCode(DAOFactory.getPersonneDAO().getCode('D', 'U'));
        // getCode('D', 'U') must give exactly "1153".
        assertEquals("1153", pro.getCode());
        DAOFactory.getProprietaireDAO().create(pro);
        // create must fill in the generated number, and the owner is read back by that number.
        assertNotEquals(0, pro.getNum());
        assertEquals("DUPONT", DAOFactory.getProprietaireDAO().find(pro.getNum()).getNom());

        // Account 512000 with auxiliary "00000000" must exist in the V1 chart of accounts.
        PlanComptable banque = DAOFactory.getPlanComptableDAO().find("512000", "00000000");
        assertNotEquals(0, banque.getNumPlanComptable());

        // The entry uses the BANQUEPARDEFAUT favourite journal, which chaqueCategorieASonFavori
        // checks is not null.
        Ecriture ecr = new Ecriture(0, LocalDate.now(), LocalDate.now(), "Test", "", "TEST1",
                DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
        DAOFactory.getEcritureDAO().create(ecr);
        assertNotEquals(0, ecr.getNum());
        assertEquals("Test", DAOFactory.getEcritureDAO().find(ecr.getNum()).getLib());
    }

    /**
     * Returns true when the query returns at least one row. The statement and the result set are
     * closed by try-with-resources.
     */
    static boolean existe(Connection c, String sql, int num) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, num);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }
}
