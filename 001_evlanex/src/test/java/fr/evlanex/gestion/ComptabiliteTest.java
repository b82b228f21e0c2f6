/*
 * Drives the accounting screens of the started program from JUnit. Each test opens a screen
 * through the sidebar's handler, fills the controller's private controls by reflection and fires
 * its buttons on the FX thread. It then checks the outcome in the H2 Compta tables, in the
 * program's alerts or in the PDFs written under the company's document folder. The program and its
 * database live across tests, which MethodOrderer runs by their @Order value, so helpers such as
 * ecritureDeBase, fournisseur and journalBanqueTest create their data only when a lookup finds
 * none, and later tests reuse it. Several checks sum every line of an account, so they depend on
 * what earlier-ordered tests have written.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs of the Comptabilité menu, run in the started program through the sidebar handlers
 * and the screens' own controls.
 */
@Order(4)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ComptabiliteTest {

    /**
     * Runs once before any test of the class, so every test shares one running program, one
     * sidebar and one database.
     */
    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
    }

    // ---------------------------------------------------------------- outils

    static Object champ(Object o, String nom) throws Exception {
        // Walks from the runtime class up through its superclasses and returns the first declared
        // field with that name, so a subclass field shadows a parent one; only when no class in
        // the chain declares it does the loop end and NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nom);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // classe mère
            }
        }
        throw new NoSuchFieldException(nom);
    }

    static Object appeler(Object o, String nom, Object... args) throws Exception {
        // Matches on name and parameter count only, not on parameter types, and invokes the first
        // such method found going up the hierarchy; the order among overloads of equal arity
        // follows getDeclaredMethods, which the JDK leaves unspecified. An exception thrown by the
        // target comes back wrapped in InvocationTargetException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(nom) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(nom);
    }

    /** Ouvre un écran comme le bouton du menu, rend son contrôleur (champ du sidebar). */
    static Object ouvrir(String handler, String champControleur, String titreOnglet) throws Exception {
        // The handler is called the way the menu button would call it: with no argument when it
        // takes none, otherwise with a null ActionEvent. The loop keeps the last declared method
        // with that name. The tab assertion proves the screen opened before the controller is read
        // back from the sidebar field; a null field name returns null.
        SidebarController sb = ProgrammeDemarre.sidebar();
        ProgrammeDemarre.surFx(() -> {
            Method m = null;
            for (Method x : SidebarController.class.getDeclaredMethods()) {
                if (x.getName().equals(handler)) {
                    m = x;
                }
            }
            m.setAccessible(true);
            return m.getParameterCount() == 0 ? m.invoke(sb) : m.invoke(sb, (ActionEvent) null);
        });
        assertNotNull(ProgrammeDemarre.onglet(titreOnglet), "onglet " + titreOnglet);
        return champControleur == null ? null : champ(sb, champControleur);
    }

    static void clic(Object ctrl, String bouton) throws Exception {
        // Runs on the FX thread. A disabled button fails the test instead of firing silently, and
        // the message carries the controller's lblError text when the controller declares that
        // label, or null when it does not.
        ProgrammeDemarre.surFx(() -> {
            Button b = (Button) champ(ctrl, bouton);
            if (b.isDisabled()) {
                Object err = null;
                try {
                    err = ((javafx.scene.control.Label) champ(ctrl, "lblError")).getText();
                } catch (NoSuchFieldException e) {
                    // pas de libellé d'erreur
                }
                throw new AssertionError(bouton + " désactivé : " + err);
            }
            b.fire();
            return null;
        });
    }

    static void texte(Object ctrl, String champ, String valeur) throws Exception {
        // Sets the text on the FX thread; any listener bound to the field runs there as it would
        // after typing.
        ProgrammeDemarre.surFx(() -> {
            ((TextField) champ(ctrl, champ)).setText(valeur);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    static <T> void choisir(Object ctrl, String combo, Predicate<T> quoi) throws Exception {
        // Selects the first item the predicate accepts. If none matches, orElseThrow raises
        // NoSuchElementException, which surfaces through surFx. The cast to T is unchecked, so a
        // predicate typed for the wrong item class fails with ClassCastException on the first item
        // tested.
        ProgrammeDemarre.surFx(() -> {
            ComboBox<T> cbx = (ComboBox<T>) champ(ctrl, combo);
            T choix = cbx.getItems().stream().filter(quoi).findFirst().orElseThrow();
            cbx.getSelectionModel().select(choix);
            return null;
        });
    }

    /** PDF écrits sous le dossier des documents de la société dont le nom commence par prefixe. */
    static List<Path> pdfs(String prefixe) throws IOException {
        // The folder is the global documents path joined with the current company's document
        // subfolder. A missing folder gives an empty list rather than an error, so a first export
        // compares against a count of zero.
        Path dir = new File(Parametre.getMyInstance().getCheminDocuments(),
                SocieteController.getMySociete().getCheminDoc()).toPath();
        if (!Files.exists(dir)) {
            return List.of();
        }
        // Files.walk descends into subfolders, and the stream is closed by try-with-resources so
        // the directory handles are released. A file matches only when its name starts with the
        // prefix and ends in .pdf.
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.getFileName().toString().startsWith(prefixe)
                    && p.getFileName().toString().endsWith(".pdf")).collect(Collectors.toList());
        }
    }

    /** Premier entier rendu par une requête sur la base Compta (ou Metier). */
    static int entier(String base, String sql, Object... valeurs) throws Exception {
        // Opens a fresh connection per query and closes it in finally, even when preparing or
        // executing throws. Values bind in order to the ? placeholders. With no row the result is
        // 0, and under JDBC getInt also yields 0 for a SQL NULL, so a SUM over no lines reads as
        // 0.
        ConnexionH2 cx = new ConnexionH2();
        try (PreparedStatement ps = cx.getConnection(base).prepareStatement(sql)) {
            for (int i = 0; i < valeurs.length; i++) {
                ps.setObject(i + 1, valeurs[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } finally {
            cx.closeConnection();
        }
    }

    static void date(Object ctrl, String champ, LocalDate valeur) throws Exception {
        // Sets the DatePicker value on the FX thread, which fires the picker's value listeners
        // just as a selection would.
        ProgrammeDemarre.surFx(() -> {
            ((DatePicker) champ(ctrl, champ)).setValue(valeur);
            return null;
        });
    }

    /** Lance une action qui écrit un PDF et attend qu'un PDF de plus commence par prefixe. */
    static void attendrePdf(String prefixe, Callable<Object> action) throws Exception {
        // The count is taken before the action and alerts are cleared, so the final message shows
        // only the alerts raised by this export. Success means the number of matching files grew,
        // so overwriting an existing file of the same name would not count. An IOException during
        // polling counts as not yet written. The closing assertion rechecks after attendre returns
        // with its 60000 limit.
        int avant = pdfs(prefixe).size();
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(action);
        ProgrammeDemarre.attendre(() -> {
            try {
                return pdfs(prefixe).size() > avant;
            } catch (IOException e) {
                return false;
            }
        }, 60000);
        assertTrue(pdfs(prefixe).size() > avant, prefixe + " non écrit " + ProgrammeDemarre.alertes());
    }

    /** Une écriture banque / honoraires de 100,00 saisie une fois par l'écran Opération comptable. */
    static Ecriture ecritureDeBase() throws Exception {
        // A returned Ecriture with number 0 is treated as absent. Only then is the entry keyed in
        // through the screen (512000 debit 100.00, 706100 credit 100.00) and read back, so
        // repeated calls reuse a single entry.
        Ecriture e = DAOFactory.getEcritureDAO().findByLib("ECRITURE DE BASE");
        if (e.getNum() == 0) {
            saisir("ECRITURE DE BASE", new String[][]{{"512000", "100.00", "0.00"}, {"706100", "0.00", "100.00"}});
            e = DAOFactory.getEcritureDAO().findByLib("ECRITURE DE BASE");
        }
        return e;
    }

    /** Auxiliaire hors des numéros "0000" + code que le programme donne aux fournisseurs et assureurs. */
    static final String AUX = "00009999";

    /** Le compte fournisseur 401000 / AUX créé par l'écran Plan comptable, avec une écriture. */
    static synchronized PlanComptable fournisseur() throws Exception {
        // Synchronized and guarded by the null check so the account and its invoice are created at
        // most once per database. Whichever test first needs the supplier pays the cost; with the
        // current orders that is grandLivreAuxiliairePdf.
        PlanComptable p = DAOFactory.getPlanComptableDAO().find("401000", AUX);
        if (p == null) {
            // Creation goes through the Plan comptable screen: btnAjouter switches it to a new
            // record before the fields are filled.
            Object c = ouvrir("afficherFichePlanComptable", "planComptableC", "PLAN COMPTABLE");
            clic(c, "btnAjouter");
            texte(c, "tfCompteGeneral", "401000");
            texte(c, "tfCompteAuxiliaire", AUX);
            texte(c, "tfLibelle", "FOURNISSEUR TEST");
            // Index 2 of the type combo is picked; compteAuxiliaireCree then expects the saved
            // account's type to be "A".
            ProgrammeDemarre.surFx(() -> {
                ((ComboBox<?>) champ(c, "cbxTypeCompte")).getSelectionModel().select(2);
                return null;
            });
            clic(c, "btnValider");
            p = DAOFactory.getPlanComptableDAO().find("401000", AUX);
            assertNotNull(p, "compte non créé " + ProgrammeDemarre.alertes());
            // The invoice credits 401000/AUX by 60.00 against the bank, leaving the supplier with
            // a credit balance of 60 that balanceAuxiliaireSoldesDebiteursDesLignesCommeLeTotal
            // later overturns.
            saisir("FACTURE FOURNISSEUR", new String[][]{{"401000", "0.00", "60.00", AUX}, {"512000", "60.00", "0.00"}});
        }
        return p;
    }

    static void saisir(String lib, String[][] lignes) throws Exception {
        // Dates the entry today, which keeps it inside the yesterday-to-tomorrow and
        // last-month-to-tomorrow windows the edition tests use.
        saisir(lib, lignes, LocalDate.now());
    }

    /** Une écriture du jour donné, lignes {compte général, débit, crédit[, auxiliaire]}, saisie par l'écran Opération comptable. */
    public static void saisir(String lib, String[][] lignes, LocalDate jour) throws Exception {
        // Each line picks the general account, then the auxiliary when a fourth element is given,
        // then the line label (the entry label), debit and credit, and btnAdd appends it. For
        // {"401000", "0.00", "60.00", AUX} the auxiliary combo is searched for AUX after 401000 is
        // chosen. Alerts are cleared just before btnValider, so callers reading alertes()
        // afterwards see only the validation messages, such as "Ecriture validée.".
        Object c = ouvrir("afficherFicheOperationComptable", "operationComptableC", "OPERATION COMPTABLE");
        date(c, "dpDateEcriture", jour);
        texte(c, "tfLibEcriture", lib);
        for (String[] l : lignes) {
            choisir(c, "cbxCompteGeneral", (PlanComptable p) -> p.getNumCompteGeneral().equals(l[0]));
            if (l.length > 3) {
                choisir(c, "cbxCompteAuxiliaire", (PlanComptable p) -> l[3].equals(p.getNumCompteAuxiliaire()));
            }
            texte(c, "tfLibLigneEcriture", lib);
            texte(c, "tfDebit", l[1]);
            texte(c, "tfCredit", l[2]);
            clic(c, "btnAdd");
        }
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnValider");
    }

    static PlanComptable compte(String general) {
        // Gives the PlanComptable row whose PCO_NUM the SQL checks filter on; the general account
        // is looked up with the all-zero auxiliary "00000000".
        return DAOFactory.getPlanComptableDAO().find(general, "00000000");
    }

    // ---------------------------------------------------------------- opération comptable

    @Test
    @Order(6)
    void ecritureEquilibreeEnregistree() throws Exception {
        // Counts only lines of this entry carrying 100 on either side; a balanced two-line entry
        // of 100.00 gives exactly 2.
        saisir("TEST OPC BANQUE", new String[][]{{"512000", "100.00", "0.00"}, {"706100", "0.00", "100.00"}});
        assertTrue(ProgrammeDemarre.alertes().contains("Ecriture validée."), ProgrammeDemarre.alertes().toString());
        Ecriture e = DAOFactory.getEcritureDAO().findByLib("TEST OPC BANQUE");
        assertEquals(2, entier("Compta", "SELECT COUNT(*) FROM T_LIGNEECRITURE_LEC WHERE ECR_NUM = ?"
                + " AND (LEC_MONTANTDEBIT = 100 OR LEC_MONTANTCREDIT = 100)", e.getNum()));
    }

    // ---------------------------------------------------------------- plan comptable

    @Test
    @Order(19)
    void compteAuxiliaireCree() throws Exception {
        // Reuses or creates the supplier account, then checks the type and label the Plan
        // comptable screen stored.
        PlanComptable p = fournisseur();
        assertEquals("A", p.getType());
        assertEquals("FOURNISSEUR TEST", p.getLib());
    }

    // ---------------------------------------------------------------- visualisation écriture

    @Test
    @Order(12)
    void rechercheParLibelleEtSuppression() throws Exception {
        // The search text is lowercase while the entry label is uppercase, so the expected 2 rows
        // (the debit and credit lines) require a case-insensitive search. The edition toolbar is
        // shown through its private method before btnExportPDF is fired, and deletion is checked
        // both by the confirmation alert and by findByLib returning number 0.
        saisir("A SUPPRIMER", new String[][]{{"512000", "40.00", "0.00"}, {"706100", "0.00", "40.00"}});
        int num = DAOFactory.getEcritureDAO().findByLib("A SUPPRIMER").getNum();
        assertTrue(num != 0);
        Object c = ouvrir("afficherFicheVisualisationEcriture", "visualisationEcritureC", "VISUALISATION ECRITURE");
        clic(c, "btnRefreshCompta");
        texte(c, "tfRechercheLibelle", "a supprimer");
        clic(c, "btnRechercheLibelle");
        assertEquals(2, (int) ProgrammeDemarre.surFx(() -> ((TableView<?>) champ(c, "tvVisualisationEcriture")).getItems().size()));
        ProgrammeDemarre.surFx(() -> appeler(c, "toolBarEditionDetailsShow"));
        attendrePdf("VisualisationEcriture", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnSupprimer");
        assertTrue(ProgrammeDemarre.alertes().contains("Confirmer la suppression ?"), ProgrammeDemarre.alertes().toString());
        assertEquals(0, DAOFactory.getEcritureDAO().findByLib("A SUPPRIMER").getNum());
    }

    // ---------------------------------------------------------------- éditions

    @Test
    @Order(21)
    void editionJournalPdf() throws Exception {
        // Reads the journal of the base entry so the combo choice points at a journal known to
        // hold a line dated today.
        int journal = DAOFactory.getEcritureDAO().find(ecritureDeBase().getNum()).getLeJournal().getNum();
        Object c = ouvrir("afficherFicheEditionJournal", "editionJournalC", "EDITION JOURNAL");
        date(c, "dpDatedebut", LocalDate.now().minusDays(1));
        date(c, "dpDatefin", LocalDate.now().plusDays(1));
        choisir(c, "cbxListeJou", (MyIdentifiant j) -> j.getJouNum() == journal);
        clic(c, "btnValider");
        // The detail table is polled for up to 30000 rather than read once, and any exception
        // while reading it counts as still empty; the PDF export runs only after rows are present.
        ProgrammeDemarre.attendre(() -> {
            try {
                return ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvDetailsJournal")).getItems().isEmpty());
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        attendrePdf("EditionComptableJournal", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    @Test
    @Order(15)
    void grandLivreGeneralPdf() throws Exception {
        // Ensures at least one entry in the window, so the table is expected non-empty right after
        // btnRefreshCompta.
        ecritureDeBase();
        Object c = ouvrir("afficherGrandLivreGeneral", "grandLivreGeneralC", "GRAND LIVRE GENERAL");
        date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        date(c, "dpDateFin", LocalDate.now().plusDays(1));
        clic(c, "btnRefreshCompta");
        assertTrue(ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvGrandLivreGeneral")).getItems().isEmpty()));
        attendrePdf("GrandLivreGeneral", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    @Test
    @Order(3)
    void grandLivreAuxiliairePdf() throws Exception {
        // The supplier's 60.00 invoice gives the 401000 auxiliary ledger at least one line in the
        // last-month-to-tomorrow window.
        fournisseur();
        Object c = ouvrir("afficherGrandLivreAuxiliaire", "grandLivreAuxiliaireC", "GRAND LIVRE AUXILIAIRE");
        date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        date(c, "dpDateFin", LocalDate.now().plusDays(1));
        choisir(c, "cbxCompteGeneral", (PlanComptable p) -> p.getNumCompteGeneral().equals("401000"));
        clic(c, "btnRefreshCompta");
        assertTrue(ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvGrandLivreAuxiliaire")).getItems().isEmpty()));
        attendrePdf("GrandLivreAuxiliaire", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    @Test
    @Order(10)
    void balanceGeneralePdf() throws Exception {
        // Same pattern as the general ledger: the base entry guarantees rows, the refresh fills
        // the table and the PDF is awaited by its prefix.
        ecritureDeBase();
        Object c = ouvrir("afficherBalanceGenerale", "balanceGeneraleC", "BALANCE GENERALE");
        date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        date(c, "dpDateFin", LocalDate.now().plusDays(1));
        clic(c, "btnRefreshCompta");
        assertTrue(ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvBalanceGenerale")).getItems().isEmpty()));
        attendrePdf("BalanceGenerale", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    @Test
    @Order(20)
    void balanceAuxiliairePdf() throws Exception {
        // Supplier data ensures the 401000 auxiliary balance has a row once refreshed.
        fournisseur();
        Object c = ouvrir("afficherBalanceAuxiliaire", "balanceAuxiliaireC", "BALANCE AUXILIAIRE");
        date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        date(c, "dpDateFin", LocalDate.now().plusDays(1));
        choisir(c, "cbxCompteGeneral", (PlanComptable p) -> p.getNumCompteGeneral().equals("401000"));
        clic(c, "btnRefreshCompta");
        assertTrue(ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvBalanceAuxiliaire")).getItems().isEmpty()));
        attendrePdf("BalanceAuxiliaire", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    @Test
    @Order(22)
    void balanceAuxiliaireSoldesDebiteursDesLignesCommeLeTotal() throws Exception {
        // On a fresh database the supplier holds credit 60.00 from its invoice; the 100.00 payment
        // below leaves 100 - 60 = 40 on the debit side, so at least one row has a positive debit
        // balance.
        fournisseur();
        // Fournisseur réglé au-delà de sa facture : son compte devient débiteur
        saisir("TROP REGLE FOURNISSEUR", new String[][]{{"401000", "100.00", "0.00", AUX}, {"512000", "0.00", "100.00"}});
        Object c = ouvrir("afficherBalanceAuxiliaire", "balanceAuxiliaireC", "BALANCE AUXILIAIRE");
        date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        date(c, "dpDateFin", LocalDate.now().plusDays(1));
        choisir(c, "cbxCompteGeneral", (PlanComptable p) -> p.getNumCompteGeneral().equals("401000"));
        clic(c, "btnRefreshCompta");
        // Les soldes débiteurs des lignes, ceux de l'édition, font le total débiteur de l'écran
        BigDecimalCompta lignes = ProgrammeDemarre.surFx(() -> ((TableView<LigneEcritureDetaillee>) champ(c, "tvBalanceAuxiliaire")).getItems().stream()
                .map(LigneEcritureDetaillee::getSoldeDebit).reduce(new BigDecimalCompta(BigDecimal.ZERO), BigDecimalCompta::add));
        // The line debit balances are summed on the FX thread starting from zero. The sum must be
        // positive, and formatted by UtilForm it must equal the text of tfSoldeDebit, so the
        // screen total and its rows agree.
        assertTrue(lignes.signum() > 0, lignes.toString());
        assertEquals(UtilForm.convertBigDecimalComptaToString(lignes), ProgrammeDemarre.surFx(() -> ((TextField) champ(c, "tfSoldeDebit")).getText()));
    }

    // ---------------------------------------------------------------- pointes

    @Test
    @Order(16)
    void pointesClasse5Pdf() throws Exception {
        // The base entry guarantees a bank line even when the computed balance below is low.
        ecritureDeBase();
        // Les autres classes débitent et créditent aussi la banque : un apport la remet au-dessus de zéro à ce jour
        int solde = entier("Compta", "SELECT COALESCE(SUM(LEC_MONTANTDEBIT) - SUM(LEC_MONTANTCREDIT), 0) FROM T_LIGNEECRITURE_LEC LEC"
                + " INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM WHERE PCO_NUM = ? AND ECR.ECR_DATEECRITURE <= ?",
                compte("512000").getNumPlanComptable(), java.sql.Date.valueOf(LocalDate.now()));
        // When the bank balance up to today is zero or negative, an inflow of 100 - solde tops it
        // up: a solde of -30 gives an apport of "130.00" and a resulting balance of 100. The
        // balance comes through entier, so it is read as an int.
        if (solde <= 0) {
            String apport = (100 - solde) + ".00";
            saisir("APPORT POINTES", new String[][]{{"512000", apport, "0.00"}, {"706100", "0.00", apport}});
        }
        // Index 1 of cbxClasse is chosen and the period set before the private verifObjInListe is
        // called with true and the 512000 account, all ahead of btnCalculer, after which the
        // result table must not be empty.
        Object c = ouvrir("afficherPointe", "pointeC", "POINTES");
        ProgrammeDemarre.surFx(() -> {
            ((ComboBox<?>) champ(c, "cbxClasse")).getSelectionModel().select(1);
            return null;
        });
        date(c, "dpDebut", LocalDate.now().minusMonths(1));
        date(c, "dpFin", LocalDate.now().plusDays(1));
        ProgrammeDemarre.surFx(() -> appeler(c, "verifObjInListe", true, compte("512000")));
        clic(c, "btnCalculer");
        assertTrue(ProgrammeDemarre.surFx(() -> !((TableView<?>) champ(c, "tvPointes")).getItems().isEmpty()));
        attendrePdf("Pointe", () -> {
            clic(c, "btnExportPDF");
            return null;
        });
    }

    // ---------------------------------------------------------------- écarts

    @Test
    @Order(18)
    void ecartsComptaReglementPdf() throws Exception {
        // The sidebar's report method is called directly as the action; attendrePdf runs it on the
        // FX thread and waits for a new ListeEcartsComptaReg file.
        attendrePdf("ListeEcartsComptaReg", () -> {
            ProgrammeDemarre.sidebar().pdfEcartsComptaReg();
            return null;
        });
    }

    @Test
    @Order(14)
    void ecartsComptaRedditionSansPreparation() throws Exception {
        // Only an alert is expected here: with no reddition preparation in progress, the report
        // refuses to run instead of writing a PDF.
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> {
            ProgrammeDemarre.sidebar().pdfEcartsComptaRedd();
            return null;
        });
        assertTrue(ProgrammeDemarre.alertes().contains("Aucune préparation reddition en cours"), ProgrammeDemarre.alertes().toString());
    }

    // ---------------------------------------------------------------- journaux

    /** Le journal de banque "BT" créé par l'écran Journaux, avec ses coordonnées bancaires. */
    static synchronized Journal journalBanqueTest() throws Exception {
        // Synchronized and guarded by the lookup so "BT" is created once; null or number 0 both
        // count as absent.
        Journal j = DAOFactory.getJournalDAO().find("BT");
        if (j == null || j.getNum() == 0) {
            // Bank and contrepartie are ticked before the contrepartie combo is used, and its
            // entry is chosen by the text starting with 512000.
            Object c = ouvrir("afficherFicheJournal", "journalC", "JOURNAL");
            clic(c, "btnAjouter");
            texte(c, "tfCodeJournal", "BT");
            texte(c, "tfLibelleJournal", "BANQUE TEST");
            ProgrammeDemarre.surFx(() -> {
                ((CheckBox) champ(c, "ckbJournalBanque")).setSelected(true);
                ((CheckBox) champ(c, "ckbContrepartie")).setSelected(true);
                return null;
            });
            choisir(c, "cbxContrepartie", (MyIdentifiant m) -> m.toString().startsWith("512000"));
            texte(c, "tfTitulaire", "SOCIETE TEST");
            texte(c, "tfBanque", "BANQUE DE TEST");
            texte(c, "tfCodeBanque", "30002");
            texte(c, "tfCodeGuichet", "00550");
            texte(c, "tfNumCompte", "0000157841Z");
            // calculCleRIB runs after bank code, branch code and account number are filled, since
            // the key is derived from them; journalDeBanqueCree then expects "25" to be stored.
            ProgrammeDemarre.surFx(() -> appeler(c, "calculCleRIB"));
            texte(c, "tfIban", "FR3330002005500000157841Z25");
            texte(c, "tfBic", "CRLYFRPP");
            texte(c, "tfICS", "FR12ZZZ123456");
            clic(c, "btnValider");
            j = DAOFactory.getJournalDAO().find("BT");
        }
        return j;
    }

    @Test
    @Order(7)
    void journalDeBanqueCree() throws Exception {
        // Created by prelevementHonorairesEcritureEtSepa, which runs earlier by order; here the
        // journal is usually only looked up.
        Journal j = journalBanqueTest();
        assertTrue(j.isJournalBanque());
        assertEquals("25", j.getClefRIB());
        assertEquals("512000", j.getCompteDeContrepartie().getNumCompteGeneral());
    }

    @Test
    @Order(23)
    void journalReglementDirectAfficheApresUnJournalAContrepartie() throws Exception {
        // The bank journal has its contrepartie box ticked, which is what makes showing it first
        // meaningful for the check below.
        Journal banque = journalBanqueTest();
        Object c = ouvrir("afficherFicheJournal", "journalC", "JOURNAL");
        // Journal à contrepartie et règlement direct, créé par l'écran
        if (DAOFactory.getJournalDAO().find("RD") == null) {
            clic(c, "btnAjouter");
            texte(c, "tfCodeJournal", "RD");
            texte(c, "tfLibelleJournal", "REGLEMENT DIRECT");
            ProgrammeDemarre.surFx(() -> {
                ((CheckBox) champ(c, "ckbContrepartie")).setSelected(true);
                ((CheckBox) champ(c, "ckbReglementDirect")).setSelected(true);
                return null;
            });
            clic(c, "btnValider");
        }
        Journal rd = DAOFactory.getJournalDAO().find("RD");
        assertTrue(rd.isReglementDirectProprietaire());
        // Le journal de banque (contrepartie cochée) affiché, puis celui-ci : sa case reste cochée, et l'est encore à l'enregistrement
        choisir(c, "cbxListeJournaux", (MyIdentifiant m) -> m.getJouNum() == banque.getNum());
        choisir(c, "cbxListeJournaux", (MyIdentifiant m) -> m.getJouNum() == rd.getNum());
        assertTrue(ProgrammeDemarre.surFx(() -> ((CheckBox) champ(c, "ckbReglementDirect")).isSelected()));
        clic(c, "btnValider");
        assertTrue(DAOFactory.getJournalDAO().find("RD").isReglementDirectProprietaire());
    }

    // ---------------------------------------------------------------- paramètres comptables

    @Test
    @Order(9)
    void compteParCategorieEnregistre() throws Exception {
        // The field is found by the node id "#10" inside the grid; the assertions tie that field
        // to the COMPTEDATTENTE category.
        Object c = ouvrir("afficherFicheParametresCompta", "parametresComptaC", "PARAMETRES COMPTABILITE");
        Node champ = ProgrammeDemarre.surFx(() -> ((GridPane) champ(c, "gpParametresComptes")).lookup("#10"));
        ProgrammeDemarre.surFx(() -> ((TextField) champ).setText("580000"));
        // The finally block restores 471000 and saves again even when the first save or its checks
        // fail, so later tests see the category's account unchanged; the last assertion proves the
        // restore was stored.
        try {
            clic(c, "btnValider");
            assertTrue(ProgrammeDemarre.alertes().contains("Paramètres comptables enregistrés."), ProgrammeDemarre.alertes().toString());
            assertEquals("580000", DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.COMPTEDATTENTE).getNumCompteGeneral());
        } finally {
            ProgrammeDemarre.surFx(() -> ((TextField) champ).setText("471000"));
            clic(c, "btnValider");
        }
        assertEquals("471000", DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.COMPTEDATTENTE).getNumCompteGeneral());
    }

    // ---------------------------------------------------------------- prélèvement honoraires

    @Test
    @Order(4)
    void prelevementHonorairesEcritureEtSepa() throws Exception {
        // Also the first creation of the "BT" journal under the current orders.
        Journal banque = journalBanqueTest();
        // The favourite HONORAIRES journal gets its emitter, IBAN and BIC through the DAO,
        // bypassing the screen, before the direct debit runs.
        Journal hono = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES);
        hono.setSocieteEmettrice("OFFICE TEST");
        hono.setCodeIBAN("FR3330002005500000157841Z25");
        hono.setCodeBIC("CRLYFRPP");
        DAOFactory.getJournalDAO().update(hono);
        // On a fresh database 706100 already holds credit 77.77 from
        // lettrageEtValidationRapprochement; this adds 30.00, for 107.77.
        saisir("HONORAIRES C4", new String[][]{{"512000", "30.00", "0.00"}, {"706100", "0.00", "30.00"}});
        Object c = ouvrir("afficherFichePrelevementHonoraire", "prelevementHonoraireC", "PRELEVEMENT HONORAIRES");
        clic(c, "btnRefreshCompta");
        choisir(c, "cbxJou", (Journal j) -> j.getNum() == banque.getNum());
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnValider");
        // Both alerts are required, and an entry tagged with action "PHO" must exist. The final
        // check needs 706100's credits minus debits to be 0, so the direct debit must clear the
        // whole balance, 107.77 in the fresh case, not only today's 30.00.
        assertTrue(ProgrammeDemarre.alertes().contains("Prélèvement(s) honoraire(s) effectué(s)."), ProgrammeDemarre.alertes().toString());
        assertTrue(ProgrammeDemarre.alertes().contains("Le fichier SEPA a été généré."), ProgrammeDemarre.alertes().toString());
        assertTrue(DAOFactory.getEcritureDAO().getNumEcritureByAction("PHO") != 0);
        assertEquals(0, entier("Compta", "SELECT SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM = ?",
                compte("706100").getNumPlanComptable()));
    }

    // ---------------------------------------------------------------- rapprochement bancaire

    @Test
    @Order(1)
    void lettrageEtValidationRapprochement() throws Exception {
        // First test by order. The 77.77 amount makes the bank line easy to single out when
        // lettering.
        saisir("RAPPRO C13", new String[][]{{"512000", "77.77", "0.00"}, {"706100", "0.00", "77.77"}});
        Object c = ouvrir("afficherFicheRapprochementBancaire", "rapprochementBancaireC", "RAPPROCHEMENT BANCAIRE");
        // Filters on the bank account up to today, then enters the amount and the letter "ZZ" and
        // validates the lettering before the reconciliation itself.
        choisir(c, "cbxCompteGen", (PlanComptable p) -> p.getNumCompteGeneral().equals("512000"));
        date(c, "dpDateFin", LocalDate.now());
        clic(c, "btnRefreshCompta");
        texte(c, "tfMontantEcriture", "77.77");
        texte(c, "tfLettrage", "ZZ");
        clic(c, "btnValiderLettrage");
        // The reconciliation count is taken after lettering but before btnValider, so the +1 check
        // measures only the validation.
        int rab = entier("Compta", "SELECT COUNT(*) FROM T_RAPPROCHEMENTBANCAIRE_RAB");
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnValider");
        assertEquals(rab + 1, entier("Compta", "SELECT COUNT(*) FROM T_RAPPROCHEMENTBANCAIRE_RAB"), ProgrammeDemarre.alertes().toString());
        // Exactly one line may carry "ZZ" and be linked to a reconciliation; a second lettered
        // line, or one left unlinked, fails the test.
        assertEquals(1, entier("Compta", "SELECT COUNT(*) FROM T_LIGNEECRITURE_LEC WHERE LEC_LETTRAGE = 'ZZ' AND RAB_NUM IS NOT NULL"));
    }

    // ---------------------------------------------------------------- mode huissier

    @Test
    @Order(13)
    void clotureQuotidienne() throws Exception {
        // Adds a 12.00 credit so 706100 has a balance to close.
        saisir("HONORAIRES C16", new String[][]{{"512000", "12.00", "0.00"}, {"706100", "0.00", "12.00"}});
        Object c = ouvrir("afficherFicheClotureQuotidienne", "clotureQuotidienneC", "CLOTURE QUOTIDIENNE");
        // le compte d'honoraires est mis à clôturer avec ses comptes HT et TVA
        choisir(c, "cbxCompteNonClotures", (PlanComptable p) -> p.getNumCompteGeneral().equals("706100"));
        choisir(c, "cbxCompteHT", (PlanComptable p) -> p.getNumCompteGeneral().equals("706300"));
        choisir(c, "cbxCompteTVA", (PlanComptable p) -> p.getNumCompteGeneral().equals("445710"));
        clic(c, "btnAddLigneCloture");
        clic(c, "btnRefreshCompta");
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnValider");
        // After the alert, three checks follow: three entries tagged 'CLO' in total, none of their
        // lines pointing to a missing PCO_NUM, and 706100's credits minus debits at 0.
        assertTrue(ProgrammeDemarre.alertes().contains("Clôture quotidienne effectuée."), ProgrammeDemarre.alertes().toString());
        assertEquals(3, entier("Compta", "SELECT COUNT(*) FROM T_ECRITURE_ECR WHERE ECR_ACTION = 'CLO'"));
        assertEquals(0, entier("Compta", "SELECT COUNT(*) FROM T_LIGNEECRITURE_LEC L JOIN T_ECRITURE_ECR E ON E.ECR_NUM = L.ECR_NUM"
                + " WHERE ECR_ACTION = 'CLO' AND L.PCO_NUM NOT IN (SELECT PCO_NUM FROM T_PLANCOMPTABLE_PCO)"));
        assertEquals(0, entier("Compta", "SELECT SUM(LEC_MONTANTCREDIT) - SUM(LEC_MONTANTDEBIT) FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM = ?",
                compte("706100").getNumPlanComptable()));
    }

    @Test
    @Order(8)
    void tableauHuissierPdf() throws Exception {
        // The edition toolbar is shown through its private method before either export button is
        // fired.
        Object c = ouvrir("afficherFicheTableauHuissier", "tableauHuissierC", "TABLEAU HUISSIER");
        ProgrammeDemarre.surFx(() -> appeler(c, "toolBarEditionDetailsShow"));
        // The two exports run one after the other, each waiting for its own prefix, so the second
        // count is taken after the first PDF exists.
        attendrePdf("SituationComptable", () -> {
            clic(c, "btnExportPDFSituationComptable");
            return null;
        });
        attendrePdf("BalanceHorsFondsEtTresorerieClients", () -> {
            clic(c, "btnExportPDFBalanceHFTC");
            return null;
        });
    }

    // ---------------------------------------------------------------- écritures automatisées

    @Test
    @Order(5)
    void depotEspecesEnBanque() throws Exception {
        // On a fresh database this 50.00 is the only cash on 530000, which is what the "50.00"
        // available balance below relies on.
        saisir("ENCAISSEMENT ESPECES", new String[][]{{"530000", "50.00", "0.00"}, {"706100", "0.00", "50.00"}});
        Object e = ouvrir("afficherFicheEcrituresAutomatisees", "ecrituresAutomatiseesC", "ECRITURES AUTOMATISEES");
        // chaque formulaire guidé se charge à l'ouverture de son volet
        ProgrammeDemarre.clearAlertes();
        // Expanding each pane must create its included controller, found in the inc…Controller
        // field. The only alerts allowed while loading are those containing "Impossible d'executer
        // la commande"; allMatch also passes when there are none.
        for (String volet : new String[]{"DepensesProprietaire", "DepensesLocataire", "RemboursementTP", "RemboursementDG", "TransfertDG"}) {
            ProgrammeDemarre.surFx(() -> {
                ((TitledPane) champ(e, "tp" + volet)).setExpanded(true);
                return null;
            });
            assertNotNull(champ(e, "inc" + volet + "Controller"), volet);
        }
        assertTrue(ProgrammeDemarre.alertes().stream().allMatch(a -> a.contains("Impossible d'executer la commande")), ProgrammeDemarre.alertes().toString());
        // Collapsing and expanding again makes the DepotEspeces pane load afresh, so its available
        // balance includes the cash entry saved above.
        ProgrammeDemarre.surFx(() -> {
            ((TitledPane) champ(e, "tpDepotEspeces")).setExpanded(false);
            ((TitledPane) champ(e, "tpDepotEspeces")).setExpanded(true);
            return null;
        });
        Object c = champ(e, "incDepotEspecesController");
        assertEquals("50.00", ProgrammeDemarre.surFx(() -> ((TextField) champ(c, "tfSoldeDispoDE")).getText()));
        // Depositing the full 50.00 must bring 530000's debits minus credits to 0.
        texte(c, "tfMontantDE", "50.00");
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnValider");
        assertTrue(ProgrammeDemarre.alertes().contains("Dépôt enregistré."), ProgrammeDemarre.alertes().toString());
        assertEquals(0, entier("Compta", "SELECT SUM(LEC_MONTANTDEBIT) - SUM(LEC_MONTANTCREDIT) FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM = ?",
                compte("530000").getNumPlanComptable()));
    }

    // ---------------------------------------------------------------- pop-ups des éditions

    @Test
    @Order(2)
    void fraisBancaires() throws Exception {
        // The pop-up is opened from the reconciliation screen with the bank account selected and
        // the edition toolbar shown.
        Object c = ouvrir("afficherFicheRapprochementBancaire", "rapprochementBancaireC", "RAPPROCHEMENT BANCAIRE");
        choisir(c, "cbxCompteGen", (PlanComptable p) -> p.getNumCompteGeneral().equals("512000"));
        ProgrammeDemarre.surFx(() -> appeler(c, "toolBarEditionDetailsShow"));
        clic(c, "btnEcrFrais");
        // The window is found by its title and its fields by node id, then Valider is fired in the
        // same FX call.
        Parent fenetre = ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Frais Bancaire"));
        assertNotNull(fenetre);
        ProgrammeDemarre.surFx(() -> {
            ((TextField) fenetre.lookup("#tfLibelle")).setText("FRAIS TENUE DE COMPTE");
            ((TextField) fenetre.lookup("#tfMontant")).setText("4.50");
            ProgrammeDemarre.bouton(fenetre, "Valider").fire();
            return null;
        });
        // Exactly one line must exist on 627000 with that label and a debit of 4.5.
        assertEquals(1, entier("Compta", "SELECT COUNT(*) FROM T_LIGNEECRITURE_LEC WHERE LEC_LIB = 'FRAIS TENUE DE COMPTE' AND LEC_MONTANTDEBIT = 4.5 AND PCO_NUM = ?",
                compte("627000").getNumPlanComptable()));
    }

    @Test
    @Order(11)
    void prefixeAjoute() throws Exception {
        // The prefix pop-up is reached from the Balance générale screen through
        // btnModifierPrefixes.
        Object c = ouvrir("afficherBalanceGenerale", "balanceGeneraleC", "BALANCE GENERALE");
        clic(c, "btnModifierPrefixes");
        Parent fenetre = ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Paramètres préfixes"));
        assertNotNull(fenetre);
        ProgrammeDemarre.surFx(() -> {
            ((TextField) fenetre.lookup("#tfCodePrefixe")).setText("512");
            ((TextField) fenetre.lookup("#tfLibellePrefixe")).setText("Banques");
            ((Button) fenetre.lookup("#btnAjouterPrefixe")).fire();
            return null;
        });
        // Exactly one row with code 512 is allowed, so the add must not store a duplicate.
        assertEquals(1, entier("Compta", "SELECT COUNT(*) FROM T_PREFIXE_PRE WHERE PRE_CODE = '512'"));
    }

    // ---------------------------------------------------------------- sommes conservées

    @Test
    @Order(17)
    void sommesConserveesRecherche() throws Exception {
        // 165000 and 467100 must already be checked when the screen opens, before any search.
        Object c = ouvrir("afficherSommesConservees", "sommesConserveesC", "SOMMES CONSERVEES");
        List<String> comptes = ProgrammeDemarre.surFx(() -> ((CheckListView<PlanComptable>) champ(c, "lstTypesSommes")).getCheckModel()
                .getCheckedItems().stream().map(PlanComptable::getNumCompteGeneral).collect(Collectors.toList()));
        assertTrue(comptes.containsAll(List.of("165000", "467100")), comptes.toString());
        ProgrammeDemarre.clearAlertes();
        clic(c, "btnRechercher");
        // Hors l'ouverture, par un programme extérieur absent ici, d'un PDF écrit par un test précédent
        assertTrue(ProgrammeDemarre.alertes().stream().allMatch(a -> a.contains("Impossible d'executer la commande")), ProgrammeDemarre.alertes().toString());
        // Le total est celui des lignes trouvées (les sommes conservées des classes précédentes comprises)
        String attendu = ProgrammeDemarre.surFx(() -> fr.evlanex.app.tools.UtilForm.convertBigDecimalComptaToString(
                ((TableView<fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee>) champ(c, "tvEcritures")).getItems().stream()
                        .map(l -> l.getMontantDebit()).reduce(new fr.evlanex.app.tools.BigDecimalCompta(java.math.BigDecimal.ZERO), (a, b) -> a.add(b))));
        // The expected total is the formatted sum of the debit amounts of the rows found, compared
        // with the text of tfTotal.
        assertEquals(attendu, ProgrammeDemarre.surFx(() -> ((TextField) champ(c, "tfTotal")).getText()));
    }
}
