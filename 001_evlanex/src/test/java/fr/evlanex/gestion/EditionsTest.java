/*
 * Drives the running JavaFX screens to produce editions (PDF reports, a FEC file and CSV lists),
 * then reads the written files back and checks that their figures match the screens or the DAOs.
 * Shared fixtures are built only when missing: ecriture() posts one accounting entry and
 * chaineLocative() replays the rental chain of ChaineLocativeTest, so a test can run alone or
 * inside the ordered suite. pdf() finds the file an action writes by comparing the PDF list before
 * and after the action, and texte(), sansBlancs() and ligne() turn that file into blank-free lines
 * to compare. choisirDossier() answers the native GTK folder chooser with a Robot, since that
 * dialog is not part of any JavaFX scene. Tests run in @Order sequence, and some close windows or
 * tabs that an earlier test left open.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.Option;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.Contrat;
import fr.evlanex.gestion.assurance.LocataireContrat;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.facture.Facture;
import fr.evlanex.gestion.facture.FactureController;
import fr.evlanex.gestion.facture.PaiementFactureController;
import fr.evlanex.gestion.facture.ValidationFactureController;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.ContratController;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.situation.CompteBanque;
import fr.evlanex.gestion.situation.CompteHonoraire;
import fr.evlanex.gestion.situation.Situation;
import fr.evlanex.gestion.validationReglementLocataire.Remise;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Editions (PDF et fichiers) écrites par les écrans puis relues dans le fichier : les montants saisis s'y retrouvent.
 */
@Order(8)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class EditionsTest {

    /**
     * Starts the application once for the class; every test below works through its sidebar and
     * controllers, so none of them can run before this.
     */
    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
    }

    // ---------------------------------------------------------------- outils

    /** Texte d'un PDF (OpenPDF, qui écrit ceux de JasperReports), page après page. */
    static String texte(Path pdf) throws Exception {
        // OpenPDF numbers pages from 1, hence the loop bounds. Each page's text is followed by a
        // newline so that the last line of one page never merges with the first line of the next
        // when ligne() scans the text.
        PdfReader reader = new PdfReader(pdf.toString());
        try {
            PdfTextExtractor extracteur = new PdfTextExtractor(reader);
            StringBuilder s = new StringBuilder();
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                s.append(extracteur.getTextFromPage(i)).append('\n');
            }
            return s.toString();
        } finally {
            // The reader is closed even when extraction throws, which matters when pdf() retries
            // on a file that is still being written.
            reader.close();
        }
    }

    /** Lance l'action qui écrit un PDF au nom commençant par prefixe et rend le texte du nouveau fichier. */
    static String pdf(String prefixe, Callable<Object> action) throws Exception {
        // Snapshot of the PDFs with this prefix taken before the action, so the file the action
        // writes can be told apart from files left by earlier runs or tests that used the same
        // prefix.
        List<Path> avant = ComptabiliteTest.pdfs(prefixe);
        // The action is handed to ComptabiliteTest.attendrePdf rather than run here, so the second
        // listing is only taken after that call returns.
        ComptabiliteTest.attendrePdf(prefixe, action);
        List<Path> nouveaux = new ArrayList<>(ComptabiliteTest.pdfs(prefixe));
        // What remains are the files created by this action, and the first of them is read.
        nouveaux.removeAll(avant);
        // At most 52 attempts 200 ms apart: i runs from 0 to 51 and the exception is rethrown at i
        // = 51, after about ten seconds of waiting for the writer to finish.
        for (int i = 0; ; i++) {
            try {
                return texte(nouveaux.get(0));
            } catch (Exception e) {
                // fichier encore en écriture
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Le texte sans ses blancs : l'extraction colle ou sépare les colonnes selon leur place. */
    static String sansBlancs(String s) {
        // Removes ordinary whitespace plus U+00A0 and U+202F, the no-break spaces that French
        // number formatting can use as a thousands separator. For example "1 234,50" with a narrow
        // space becomes "1234,50".
        return s.replaceAll("[\\s\u00a0\u202f]", "");
    }

    /** Montant écrit comme dans les éditions (#,##0.00), sans blancs. */
    static String montantEdite(Object montant) {
        // Spaces are stripped before parsing because screen fields show grouped amounts, and the
        // argument may be a BigDecimal or a String. The pattern then uses the default locale's
        // separators, so under French settings 1234.5 gives "1 234,50" and finally "1234,50", the
        // same form the PDF line has once its blanks are removed.
        return sansBlancs(new DecimalFormat("#,##0.00").format(new BigDecimal(montant.toString().replace(" ", ""))));
    }

    /** La première ligne du texte, blancs ôtés, qui commence par debut (blancs ôtés). */
    static String ligne(String texte, String debut) {
        // Both sides are compared without blanks, so a prefix such as "512000 Banque" matches a
        // line extracted as "512000Banque...". The returned line is blank-free as well, which is
        // why the assertions glue amounts together with no separator. A missing line fails the
        // test and prints the whole text.
        return texte.lines().map(EditionsTest::sansBlancs).filter(l -> l.startsWith(sansBlancs(debut))).findFirst()
                .orElseThrow(() -> new AssertionError("ligne " + debut + " absente :\n" + texte));
    }

    /** L'écriture "EDITIONS ED14" (banque 512000 au débit, honoraires 706100 au crédit, 250,00) saisie une fois par l'écran Opération comptable. */
    static synchronized Ecriture ecriture() throws Exception {
        // A number of 0 is taken to mean the entry is not saved yet. The entry is found by its
        // label, so that label must stay unique in the database. Being static and synchronized,
        // this method shares the class lock with chaineLocative, so the check and the creation
        // happen as one step.
        Ecriture e = DAOFactory.getEcritureDAO().findByLib("EDITIONS ED14");
        if (e.getNum() == 0) {
            // Each row is account, debit, credit. The two 250.00 lines balance, and later
            // assertions expect 250,00 debit and 0,00 credit on 512000.
            ComptabiliteTest.saisir("EDITIONS ED14", new String[][]{{"512000", "250.00", "0.00"}, {"706100", "0.00", "250.00"}});
            // Read again after saving so the returned entry carries its assigned number, which the
            // PDF and FEC checks search for.
            e = DAOFactory.getEcritureDAO().findByLib("EDITIONS ED14");
        }
        return e;
    }

    /** Propriétaire DURAND, son lot, son locataire MARTIN, appel, règlement et reddition validée du mois, par la chaîne locative (déjà faite quand toute la suite tourne). */
    static synchronized void chaineLocative() throws Exception {
        // The presence of owner DURAND is the only marker checked; once he exists, none of the
        // steps below runs again.
        if (DAOFactory.getProprietaireDAO().getListeObj().stream().noneMatch(p -> "DURAND".equals(p.getNom()))) {
            ChaineLocativeTest c = new ChaineLocativeTest();
            // The steps follow the business order, each using the records created by the step
            // before it: owner, lot, tenant with lease, monthly call, payment, deposit slip, then
            // statement preparation and validation.
            c.creerProprietaire();
            c.creerLotAvecMatrice();
            c.creerLocataireAvecBail();
            c.appelsAutomatiquesDuMois();
            c.reglementAffecteALAppel();
            c.validationBordereauDeRemise();
            c.preparationReddition();
            c.validationRedditionEtVirementSepa();
            // l'onglet de validation tient le verrou des redditions
            TiersEtRelancesTest.fermerOnglet("VALIDATION REDDITION");
        }
    }

    /**
     * Throws NoSuchElementException when DURAND is absent, so callers run chaineLocative first; if
     * several owners have that name, the first in DAO list order is returned.
     */
    static Proprietaire durand() {
        return DAOFactory.getProprietaireDAO().getListeObj().stream().filter(p -> "DURAND".equals(p.getNom())).findFirst().orElseThrow();
    }

    /**
     * Same lookup for the tenant MARTIN created by the chain, with the same failure when he is
     * absent.
     */
    static Locataire martin() {
        return DAOFactory.getLocataireDAO().getListeObj().stream().filter(p -> "MARTIN".equals(p.getNom())).findFirst().orElseThrow();
    }

    /**
     * Sets a field by reflection, private ones included. getDeclaredField only sees fields
     * declared on the object's exact class, not inherited ones, and throws NoSuchFieldException
     * otherwise.
     */
    static void champ(Object o, String nom, Object valeur) throws Exception {
        Field f = o.getClass().getDeclaredField(nom);
        f.setAccessible(true);
        f.set(o, valeur);
    }

    /**
     * Répond au sélecteur de dossier natif (GTK) que l'action ouvre : chemin mis dans la sélection primaire X et collé
     * (clic du milieu) dans son champ « Location », puis bouton Open. Ses réglages (XDG_CONFIG_HOME, sous target pour
     * Maven) sont posés pour qu'il s'ouvre toujours à la même place, champ « Location » affiché.
     */
    public static void choisirDossier(Runnable action, File dossier) throws Exception {
        // The settings file goes under XDG_CONFIG_HOME when that variable is set, otherwise under
        // ~/.config, in the gtk-2.0 folder this code writes to.
        String xdg = System.getenv("XDG_CONFIG_HOME");
        Path ini = Path.of(xdg != null ? xdg : System.getProperty("user.home") + "/.config", "gtk-2.0", "gtkfilechooser.ini");
        Files.createDirectories(ini.getParent());
        // Rewritten before every dialog: it places the window at the origin with a size of 780 by
        // 585 and shows the typed-location entry, so the fixed pixel positions used below fall on
        // the same widgets each time.
        Files.writeString(ini, "[Filechooser Settings]\nLocationMode=filename-entry\nShowHidden=false\nShowSizeColumn=true\n"
                + "GeometryX=0\nGeometryY=0\nGeometryWidth=780\nGeometryHeight=585\nSortColumn=name\nSortOrder=ascending\nStartupMode=cwd\n");
        Robot r = new Robot();
        // Colour compared at the probe point (770,570): equal means the dialog covers that point,
        // different means no dialog is there.
        Color fond = new Color(220, 218, 213);
        // aucun sélecteur encore à l'écran, puis celui que l'action ouvre
        ProgrammeDemarre.attendre(() -> !r.getPixelColor(770, 570).equals(fond), 20_000);
        // The action is queued on the FX thread and this thread moves on at once, so a dialog that
        // blocks the thread showing it cannot stop this thread from driving the Robot.
        Platform.runLater(action);
        // Waits until the dialog covers the probe point and the spot at (440,72), where the
        // location field sits, is white and ready for the paste.
        ProgrammeDemarre.attendre(() -> r.getPixelColor(770, 570).equals(fond) && r.getPixelColor(440, 72).equals(Color.WHITE), 20_000);
        // The path goes to the X primary selection rather than the clipboard because a middle
        // click pastes from the primary selection. getSystemSelection returns null where the
        // platform has no such selection, so this step needs X.
        Toolkit.getDefaultToolkit().getSystemSelection().setContents(new StringSelection(dossier.getPath()), null);
        r.mouseMove(440, 72);
        r.mousePress(InputEvent.BUTTON2_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON2_DOWN_MASK);
        // le collage arrive après coup : Ouvrir ne se clique qu'une fois le chemin écrit dans le champ Emplacement
        ProgrammeDemarre.attendre(() -> IntStream.range(98, 140).anyMatch(x -> r.getPixelColor(x, 72).getRed() < 100), 20_000);
        // The preceding wait reads dark pixels anywhere in x 98 to 139 on row 72 as the pasted
        // text. Then a left click at (721,556), the place this code uses for the Open button in
        // the fixed-size dialog.
        r.mouseMove(721, 556);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // The probe point losing the background colour again means the dialog has closed.
        ProgrammeDemarre.attendre(() -> !r.getPixelColor(770, 570).equals(fond), 20_000);
        // An empty task sent through the FX thread, so the caller resumes only after the events
        // already queued there have run.
        ProgrammeDemarre.surFx(() -> null);
    }

    // ---------------------------------------------------------------- éditions comptables

    @Test
    @Order(9)
    void balanceGeneraleCommeALEcran() throws Exception {
        // Only makes sure the shared entry exists; its number is not used in this test.
        ecriture();
        Object c = ComptabiliteTest.ouvrir("afficherBalanceGenerale", "balanceGeneraleC", "BALANCE GENERALE");
        // Period from one month back to tomorrow, so the entry posted today falls inside it.
        ComptabiliteTest.date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        ComptabiliteTest.date(c, "dpDateFin", LocalDate.now().plusDays(1));
        // Refreshed before the export so the table read below and the PDF come from the same data.
        ComptabiliteTest.clic(c, "btnRefreshCompta");
        // As in the other accounting exports, toolBarEditionDetailsShow is called on the FX thread
        // before the export button is clicked.
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(c, "toolBarEditionDetailsShow"));
        String t = pdf("BalanceGenerale", () -> {
            ComptabiliteTest.clic(c, "btnExportPDF");
            return null;
        });
        // The account line starts with the number and then the label, glued together once blanks
        // are removed.
        assertTrue(ligne(t, "512000").startsWith("512000Banque"), t);
        // Chaque compte : débit, crédit, solde débiteur ou créditeur selon son signe et sans signe, puis le solde signé de l'écran
        for (LigneEcritureDetaillee l : ProgrammeDemarre.surFx(() -> new ArrayList<>(((TableView<LigneEcritureDetaillee>) ComptabiliteTest.champ(c, "tvBalanceGenerale")).getItems()))) {
            BigDecimal s = l.getSoldeActuel();
            // When a balance column is null, the signed balance fills it instead: a negative
            // balance goes to debit and a positive one to credit, both without sign. For example,
            // a balance of -250.00 gives debit "250,00" and an empty credit.
            String deb = l.getSoldeDebit() != null ? montantEdite(l.getSoldeDebit()) : s.signum() < 0 ? montantEdite(s.negate()) : "";
            String cre = l.getSoldeCredit() != null ? montantEdite(l.getSoldeCredit()) : s.signum() > 0 ? montantEdite(s) : "";
            // Expected end of the line: movement debit, movement credit, debit balance, credit
            // balance and signed balance, glued together. An empty side adds nothing, so the
            // positions shift exactly as they do in the blank-free PDF line.
            assertTrue(ligne(t, l.getLePlanComptableGeneral().getNumCompteGeneral()).endsWith(montantEdite(l.getMontantDebit()) + montantEdite(l.getMontantCredit()) + deb + cre + montantEdite(s)), t);
        }
        // The totals line is rebuilt from the five screen fields, taken in the order of the PDF
        // columns.
        StringBuilder totaux = new StringBuilder("Totaux");
        for (String champ : new String[]{"tfTotalDebit", "tfTotalCredit", "tfSoldeDebit", "tfSoldeCredit", "tfSolde"}) {
            String v = ProgrammeDemarre.surFx(() -> ((TextField) ComptabiliteTest.champ(c, champ)).getText()).replace(" ", "");
            // Only the debit balance total is made positive, since the screen field may carry a
            // sign that the edition does not print; "-250.00" gives "250,00". The field text must
            // parse as a BigDecimal once spaces are removed.
            totaux.append(montantEdite(champ.equals("tfSoldeDebit") ? new BigDecimal(v).abs() : v));
        }
        // Equality rather than a prefix test: the totals line must hold nothing besides these five
        // amounts.
        assertEquals(totaux.toString(), ligne(t, "Totaux"));
    }

    @Test
    @Order(6)
    void grandLivreNumeroDEcritureEtSoldesPositifs() throws Exception {
        Ecriture e = ecriture();
        Object c = ComptabiliteTest.ouvrir("afficherGrandLivreGeneral", "grandLivreGeneralC", "GRAND LIVRE GENERAL");
        ComptabiliteTest.date(c, "dpDateDebut", LocalDate.now().minusMonths(1));
        ComptabiliteTest.date(c, "dpDateFin", LocalDate.now().plusDays(1));
        ComptabiliteTest.clic(c, "btnRefreshCompta");
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(c, "toolBarEditionDetailsShow"));
        String t = pdf("GrandLivreGeneral", () -> {
            ComptabiliteTest.clic(c, "btnExportPDF");
            return null;
        });
        // Ligne banque de l'écriture : son numéro, 250,00 au débit, le solde courant sans signe
        String l = ligne(t, e.getNum() + " EDITIONS ED14 250,00");
        // Blank-free form of the same line: number, label, 250,00 debit, 0,00 credit, then the
        // running balance. The absence of '-' covers the balance column.
        assertTrue(l.startsWith(e.getNum() + "EDITIONSED14250,000,00") && !l.contains("-"), t);
        // The first line starting with Banque must also show its amounts without a minus sign.
        assertFalse(ligne(t, "Banque").contains("-"), t);
    }

    @Test
    @Order(1)
    void rapprochementNumeroDEcritureEtSoldeGeneral() throws Exception {
        Ecriture e = ecriture();
        Object c = ComptabiliteTest.ouvrir("afficherFicheRapprochementBancaire", "rapprochementBancaireC", "RAPPROCHEMENT BANCAIRE");
        // Bank account 512000 is chosen, the account the shared entry debits.
        ComptabiliteTest.choisir(c, "cbxCompteGen", (PlanComptable p) -> p.getNumCompteGeneral().equals("512000"));
        // Only the end date is set, to today.
        ComptabiliteTest.date(c, "dpDateFin", LocalDate.now());
        ComptabiliteTest.clic(c, "btnRefreshCompta");
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(c, "toolBarEditionDetailsShow"));
        // Screen balance summed as debit minus credit over every listed line; the shared entry
        // adds 250 - 0 = +250.
        BigDecimal solde = ProgrammeDemarre.surFx(() -> ((TableView<LigneEcritureDetaillee>) ComptabiliteTest.champ(c, "tvRapprochementBancaire")).getItems()
                .stream().map(l -> (BigDecimal) l.getMontantDebit().subtract(l.getMontantCredit())).reduce(BigDecimal.ZERO, BigDecimal::add));
        String t = pdf("RapprochementBancaire", () -> {
            ComptabiliteTest.clic(c, "btnExportPDF");
            return null;
        });
        assertTrue(ligne(t, e.getNum() + " EDITIONS ED14").startsWith(e.getNum() + "EDITIONSED14250,000,00"), t);
        // The sign picks the label: a positive balance is printed as a debit balance, zero or
        // negative as a credit balance, and the amount is shown as an absolute value. For example,
        // -30 gives "Soldegénéralcréditeur:30,00".
        assertTrue(sansBlancs(t).contains((solde.signum() > 0 ? "Soldegénéraldébiteur:" : "Soldegénéralcréditeur:") + montantEdite(solde.abs())), solde + "\n" + t);
    }

    // ---------------------------------------------------------------- situation

    @Test
    @Order(3)
    void situationLignesDesComptesSansChevauchement() throws Exception {
        ecriture();
        Object c = ComptabiliteTest.ouvrir("afficherFicheSituation", "situationC", "SITUATION");
        // Each pair is a category row of tvTypeComptes and the account to move into it from the
        // list of free accounts.
        for (String[] categorie : new String[][]{{"Banque", "512000"}, {"Honoraires", "706100"}}) {
            ProgrammeDemarre.surFx(() -> {
                // comme le clic sur la catégorie, puis sur le compte à ajouter
                ((TableView<String>) ComptabiliteTest.champ(c, "tvTypeComptes")).getSelectionModel().select(categorie[0]);
                ComptabiliteTest.appeler(c, "getListeComptesSelectionnes", categorie[0]);
                TableView<PlanComptable> libres = (TableView<PlanComptable>) ComptabiliteTest.champ(c, "tvCompteNonSelectionnes");
                libres.getItems().stream().filter(p -> p.getNumCompteGeneral().equals(categorie[1])).findFirst()
                        .ifPresent(p -> libres.getSelectionModel().select(p));
                // The cast makes null a single argument for the handler's event parameter instead
                // of a null varargs array.
                ComptabiliteTest.appeler(c, "addCompte", (Object) null);
                return null;
            });
        }
        // Here the PDF method is called directly with a null event instead of clicking a button.
        String t = pdf("Situation", () -> ComptabiliteTest.appeler(c, "genererPdfSituationComptable", (Object) null));
        // Lignes des comptes : leurs débit et crédit de la période, ceux que somment les totaux
        Situation s = (Situation) ComptabiliteTest.champ(c, "situation");
        CompteBanque banque = s.getComptesBanque().stream().filter(p -> p.getNumCompteGeneral().equals("512000")).findFirst().orElseThrow();
        CompteHonoraire hono = s.getComptesHonoraires().stream().filter(p -> p.getNumCompteGeneral().equals("706100")).findFirst().orElseThrow();
        // Both accounts must have movement, otherwise the line checks below could pass on plain
        // zeros.
        assertTrue(banque.getDebiteur().signum() > 0 && hono.getCrediteur().signum() > 0);
        assertTrue(ligne(t, "512000").endsWith(montantEdite(banque.getDebiteur()) + montantEdite(banque.getCrediteur())), t);
        assertTrue(ligne(t, "706100").endsWith(montantEdite(hono.getDebiteur()) + montantEdite(hono.getCrediteur())), t);
        // Chaque section finit avant le titre de la suivante
        java.util.regex.Matcher honoraires = Pattern.compile("(?m)^\\s*706\\d{3}").matcher(t);
        int dernier = 0;
        while (honoraires.find()) {
            dernier = honoraires.start();
        }
        // The last honoraires account must sit after the "Comptes honoraires" heading and before
        // the "Comptes d'attente" heading, so it does not spill into the next section.
        assertTrue(dernier > t.indexOf("Comptes honoraires") && dernier < t.indexOf("Comptes d'attente"), t);
    }

    // ---------------------------------------------------------------- FEC, listes CSV

    @Test
    @Order(10)
    void fecReecritDansLeDossierChoisi() throws Exception {
        Ecriture e = ecriture();
        // The FEC action belongs to the home controller, reached through the sidebar's accueilC
        // field.
        Object accueil = ComptabiliteTest.champ(ProgrammeDemarre.sidebar(), "accueilC");
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(accueil, "genererFec", (Object) null));
        Parent f = ProgrammeDemarre.fenetre("Générer FEC");
        // A fresh temporary folder, so the file count below only sees this test's output.
        File dossier = Files.createTempDirectory("fec").toFile();
        // Deux exports dans le même dossier : le second remplace le premier
        choisirDossier(() -> ((Button) f.lookup("#btnGenerer")).fire(), dossier);
        File[] fichiers = dossier.listFiles();
        // Exactly one file after the first export; the failure message shows the parent folder.
        assertEquals(1, fichiers.length, dossier.getParentFile().toString());
        long premier = fichiers[0].lastModified();
        // Sleeping over a second lets the rewrite get a different modification time even where
        // timestamps only have one-second resolution.
        Thread.sleep(1100);
        choisirDossier(() -> ((Button) f.lookup("#btnGenerer")).fire(), dossier);
        // fichiers holds the first listing; the second export must rewrite that same file, so its
        // timestamp is polled until it changes.
        ProgrammeDemarre.attendre(() -> fichiers[0].lastModified() != premier, 20_000);
        List<String> lignes = Files.readAllLines(fichiers[0].toPath());
        // A single header line shows the file was replaced, not appended to.
        assertEquals(1, lignes.stream().filter(l -> l.startsWith("JournalCode;")).count(), lignes.toString());
        // Fields are separated by semicolons and use decimal commas; one line must carry the entry
        // number, account 512000, the label and 250,00 debit with 0,00 credit.
        assertTrue(lignes.stream().anyMatch(l -> l.contains(";" + e.getNum() + ";") && l.contains(";512000;") && l.contains(";EDITIONS ED14;250,00;0,00;")), lignes.toString());
    }

    @Test
    @Order(4)
    void listesCsvDansLeDossierChoisi() throws Exception {
        chaineLocative();
        File dossier = Files.createTempDirectory("listes").toFile();
        // Each triple is the sidebar method, the controller field and the table field for the
        // owner, lot and tenant lists.
        for (String[] liste : new String[][]{{"afficherFicheListePro", "ListeProC", "tvListePro"}, {"afficherFicheListeLot", "ListeLotC", "tvListeLot"},
                {"afficherFicheListeLocataire", "ListeLocataireC", "tvListeLocataire"}}) {
            Object c = TiersEtRelancesTest.ouvrir(liste[0], liste[1]);
            TiersEtRelancesTest.action(c, "refresh");
            TableView<?> tv = (TableView<?>) ComptabiliteTest.champ(c, liste[2]);
            ProgrammeDemarre.surFx(() -> {
                for (Object o : tv.getItems()) {
                    // Rows are ticked through a public setSelected(boolean) method found by
                    // reflection, since the row type differs for each list; every row is ticked so
                    // the export includes all of them.
                    o.getClass().getMethod("setSelected", boolean.class).invoke(o, true);
                }
                return null;
            });
            // Deux exports le même jour dans le même dossier : le second remplace le premier
            for (int fois = 0; fois < 2; fois++) {
                choisirDossier(() -> {
                    try {
                        // The reflective call throws checked exceptions, which a Runnable cannot,
                        // so they are wrapped.
                        ComptabiliteTest.appeler(c, "exportCsv", (Object) null);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex);
                    }
                }, dossier);
            }
        }
        // Export file names end with today's date as dd_MM_yyyy, so a second export on the same
        // day gets the same name and overwrites the first.
        String date = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd_MM_yyyy"));
        // The first of DURAND's lots in DAO order, as in the other lot tests.
        Lot lot = DAOFactory.getLotDAO().getListeObjBy(durand().getNum()).get(0);
        // Each pair is a file prefix and a text fragment that identifies the expected record;
        // names appear as surname then first name between semicolons.
        String[][] attendus = {{"Export listeProprietaires_", ";DURAND Paul;"}, {"Export listeLots_", lot.getCode() + ";"},
            {"Export listeLocataires_", ";MARTIN Luc;"}};
        for (String[] a : attendus) {
            List<String> lignes = Files.readAllLines(new File(dossier, a[0] + date + ".csv").toPath());
            // Exactly one matching line, so the overwrite left no duplicate rows.
            assertEquals(1, lignes.stream().filter(l -> l.contains(a[1])).count(), lignes.toString());
            String ligne = lignes.stream().filter(l -> l.contains(a[1])).findFirst().get();
            if (a[0].contains("Lots")) {
                // The lot line ends with the rent computed by the DAO, in BigDecimal's own text
                // form with a dot, followed by two empty fields.
                assertTrue(ligne.endsWith(";" + DAOFactory.getLotDAO().getLoyer(lot.getNum()) + ";;"), ligne);
            }
        }
    }

    // ---------------------------------------------------------------- historique des redditions

    @Test
    @Order(8)
    void historiqueAvecLaRedditionValideeDuNouveauModule() throws Exception {
        chaineLocative();
        // Opening the edition dialog sets the sidebar's editionC field, which is read next.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheHistoriqueReddition(null));
        Object c = ProgrammeDemarre.sidebar().editionC;
        // Tous les propriétaires, rubriques cochées d'office ; période du mois de la reddition, son dernier jour compris
        ComptabiliteTest.date(c, "dpRedStart", LocalDate.now().withDayOfMonth(1));
        // Last day of the current month through lengthOfMonth, for example 30 in April and 28 or
        // 29 in February.
        ComptabiliteTest.date(c, "dpRedEnd", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()));
        String t = pdf("EditionHistoriqueReddition", () -> ComptabiliteTest.appeler(c, "exportPdf"));
        // Cancelled right after the export so later tests open a fresh dialog.
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(c, "annuler"));
        // La reddition validée de DURAND : 600,00 de loyer
        assertTrue(ligne(t, durand().getCode() + " DURAND").endsWith("600,00"), t);
        // The search starts at " DURAND", so the first Loyer line after his heading is the one
        // checked.
        assertTrue(ligne(t.substring(t.indexOf(" DURAND")), "Loyer").endsWith("600,00"), t);
    }

    /** Premier et dernier lot choisis : seul le lot d'un autre propriétaire est édité, pas le loyer du lot de DURAND. */
    @Test
    @Order(11)
    void historiqueLimiteAuxLotsChoisis() throws Exception {
        chaineLocative();
        // Creates another owner's rental with a rent of 500; its label in the lot combos is the
        // lot code followed by " (CORRECTIF)".
        Locataire loc = CorrectionsMetierTest.creerLocation("HISTORIQUE", 500, 0);
        String lot = DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot().getCode() + " (CORRECTIF)";
        ProgrammeDemarre.surFx(() -> {
            // La fenêtre cachée d'un test précédent est fermée : la nouvelle relit propriétaires et lots
            if (ProgrammeDemarre.sidebar().editionC != null) {
                ComptabiliteTest.appeler(ProgrammeDemarre.sidebar().editionC, "annuler");
            }
            ProgrammeDemarre.sidebar().afficherFicheHistoriqueReddition(null);
            return null;
        });
        Object c = ProgrammeDemarre.sidebar().editionC;
        ComptabiliteTest.date(c, "dpRedStart", LocalDate.now().withDayOfMonth(1));
        ComptabiliteTest.date(c, "dpRedEnd", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()));
        // The start lot is chosen, majCbxLotEnd rebuilds the end list from it, and the first entry
        // of that list is taken; the assertion below requires that entry to be the start lot
        // itself, so the range holds one lot.
        ProgrammeDemarre.surFx(() -> {
            ((ComboBox<String>) ComptabiliteTest.champ(c, "cbxLotStart")).getSelectionModel().select(lot);
            ComptabiliteTest.appeler(c, "majCbxLotEnd");
            ((ComboBox<String>) ComptabiliteTest.champ(c, "cbxLotEnd")).getSelectionModel().selectFirst();
            return null;
        });
        assertEquals(lot, ProgrammeDemarre.surFx(() -> ((ComboBox<String>) ComptabiliteTest.champ(c, "cbxLotEnd")).getValue()));
        String t = pdf("EditionHistoriqueReddition", () -> ComptabiliteTest.appeler(c, "exportPdf"));
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(c, "annuler"));
        // DURAND's 600,00 rent line must be missing from this single-lot edition.
        assertFalse(sansBlancs(t).contains("Loyer600,00"), t);
    }

    /** Deux propriétaires du même nom, choisis du premier au second libellé « nom (code) » : tous deux sont retenus. */
    @Test
    @Order(13)
    void historiqueProprietairesDansLOrdreDesListes() throws Exception {
        // Zoe, créée la première, a le plus petit code : premier libellé, mais seconde par prénom
        for (String prenom : new String[] {"Zoe", "Anne"}) {
            // Each homonym is created through the owner screen only if missing, so reruns keep the
            // same two records and codes.
            if (DAOFactory.getProprietaireDAO().getListeObj().stream().noneMatch(p -> "HOMONYME".equals(p.getNom()) && prenom.equals(p.getPrenom()))) {
                ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheProprietaire(null));
                ProprietaireController f = ProgrammeDemarre.sidebar().proprietaireC;
                ProgrammeDemarre.surFx(() -> {
                    // ajouter, the field values and valider run in one FX task, in that order.
                    f.ajouter();
                    f.coordonneesController.tfNom.setText("HOMONYME");
                    f.coordonneesController.tfPrenom.setText(prenom);
                    f.coordonneesController.tfAdresse1.setText("6 rue Basse");
                    f.coordonneesController.tfCp.setText("75003");
                    f.coordonneesController.cbxVille.setValue("PARIS");
                    f.valider();
                });
            }
        }
        Proprietaire zoe = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(p -> "HOMONYME".equals(p.getNom()) && "Zoe".equals(p.getPrenom())).findFirst().orElseThrow();
        Proprietaire anne = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(p -> "HOMONYME".equals(p.getNom()) && "Anne".equals(p.getPrenom())).findFirst().orElseThrow();
        List<Integer> retenus = ProgrammeDemarre.surFx(() -> {
            if (ProgrammeDemarre.sidebar().editionC != null) {
                ComptabiliteTest.appeler(ProgrammeDemarre.sidebar().editionC, "annuler");
            }
            ProgrammeDemarre.sidebar().afficherFicheHistoriqueReddition(null);
            Object c = ProgrammeDemarre.sidebar().editionC;
            ((ComboBox<String>) ComptabiliteTest.champ(c, "cbxPropStart")).getSelectionModel().select("HOMONYME (" + zoe.getCode() + ")");
            ComptabiliteTest.appeler(c, "majCbxPropEnd");
            ((ComboBox<String>) ComptabiliteTest.champ(c, "cbxPropEnd")).getSelectionModel().select("HOMONYME (" + anne.getCode() + ")");
            // setlistProp builds listProp from the chosen range; it is read before the dialog is
            // cancelled.
            ComptabiliteTest.appeler(c, "setlistProp");
            List<Integer> nums = new ArrayList<>();
            for (Proprietaire p : (List<Proprietaire>) ComptabiliteTest.champ(c, "listProp")) {
                nums.add(p.getNum());
            }
            ComptabiliteTest.appeler(c, "annuler");
            return nums;
        });
        // Both owners are kept in combo order, Zoe then Anne, even though Anne comes first by
        // first name.
        assertEquals(List.of(zoe.getNum(), anne.getNum()), retenus);
    }

    // ---------------------------------------------------------------- vitrines du lot

    @Test
    @Order(5)
    void vitrinesAvecLeLoyerDeLaMatrice() throws Exception {
        chaineLocative();
        Lot lot = DAOFactory.getLotDAO().getListeObjBy(durand().getNum()).get(0);
        BigDecimal loyer = DAOFactory.getLotDAO().getLoyer(lot.getNum());
        // The rent must be positive, otherwise the Loyer check below would prove nothing.
        assertTrue(loyer.signum() > 0);
        File image = File.createTempFile("photo", ".png");
        // A PNG bundled on the classpath is copied to a temporary file, because a Photo is given a
        // file path.
        Files.copy(EditionsTest.class.getResourceAsStream("/fr/evlanex/app/image/logoGestionLocative.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Fiche lot rouverte : listes et matrice relues
        TiersEtRelancesTest.fermerOnglet("LOT");
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLot(null));
        LotController l = ProgrammeDemarre.sidebar().lotC;
        ProgrammeDemarre.surFx(() -> {
            // Selects DURAND's lot in the screen lists before the photo is added and the export is
            // started.
            l.selectCbxListeLot(durand().getNum(), lot.getNum());
            // Photo déposée sur la fiche (glisser-déposer)
            Photo photo = new Photo();
            photo.setPath(image.getPath());
            l.photoController.addToList(photo);
            // The export window this opens is found next by its title.
            l.genererFicheVitrine(null);
        });
        Parent f = ProgrammeDemarre.fenetre("Export fiche vitrine");
        ComboBox<String> modeles = (ComboBox<String>) f.lookup("#cbxVitrine");
        // Les six modèles proposés
        for (String modele : new ArrayList<>(modeles.getItems())) {
            ProgrammeDemarre.surFx(() -> modeles.getSelectionModel().select(modele));
            String t = pdf("VitrineLot", () -> {
                ((Button) f.lookup("#btnValider")).fire();
                return null;
            });
            // Every model must print the matrix rent; a rent of 600.00 is expected as
            // "Loyer:600,00".
            assertTrue(sansBlancs(t).contains("Loyer:" + montantEdite(loyer)), modele + "\n" + t);
        }
        // The window is hidden on the FX thread, like every other scene change here.
        ProgrammeDemarre.surFx(() -> f.getScene().getWindow().hide());
    }

    // ---------------------------------------------------------------- historique des factures

    @Test
    @Order(7)
    void bordereauDesFacturesPayeesCochees() throws Exception {
        chaineLocative();
        // Module fournisseurs activé comme par l'écran Options
        for (Option option : DAOFactory.getOptionDAO().getListeObj()) {
            if (option.getLibelle().equals("MODULEFOURNISSEURS")) {
                option.setSelected(true);
                DAOFactory.getOptionDAO().update(option);
            }
        }
        ListeOptions.getOptionsActivees().put(ListeOptions.MODULEFOURNISSEURS, true);
        // Fournisseur payé par virement
        FournisseurController fc = (FournisseurController) TiersEtRelancesTest.ouvrir("afficherFicheFournisseur", "fournisseurC");
        TiersEtRelancesTest.action(fc, "ajouter");
        ProgrammeDemarre.surFx(() -> {
            fc.coordonneesController.tfNom.setText("FOURNED14");
            fc.coordonneesController.tfAdresse1.setText("1 RUE DE LA PAIX");
            fc.coordonneesController.tfCp.setText("75001");
            fc.coordonneesController.cbxVille.setValue("PARIS");
            fc.coordonneesController.cbxAgence.getSelectionModel().selectFirst();
            ComboBox<TypePaiement> types = fc.compteBancairePersonneController.cbxTypePaiement;
            // The payment type whose number is 2 is selected; if no type has that number, nothing
            // is selected.
            types.getItems().stream().filter(x -> x.getNum() == 2).findFirst().ifPresent(x -> types.getSelectionModel().select(x));
            fc.compteBancairePersonneController.tfIban.setText("FR7630006000011234567890189");
            fc.compteBancairePersonneController.tfBic.setText("BNPAFRPP");
        });
        TiersEtRelancesTest.action(fc, "valider");
        // Deux factures saisies, validées puis payées
        TiersEtRelancesTest.fermerOnglet("FACTURES");
        FactureController f = (FactureController) TiersEtRelancesTest.ouvrir("afficherFicheFacture", "factureC");
        for (String[] facture : new String[][]{{"FED14-1", "120.50"}, {"FED14-2", "80.25"}}) {
            TiersEtRelancesTest.action(f, "Ajouter");
            TiersEtRelancesTest.habiller();
            ProgrammeDemarre.surFx(() -> {
                f.tfLibelle.setText("ENTRETIEN");
                f.tfNumero.setText(facture[0]);
                f.tfMontant.setText(facture[1]);
                // Supplier names are matched ignoring case; get() fails if the supplier was not
                // saved.
                f.cbxFournisseur.setValue(f.cbxFournisseur.getItems().stream().filter(x -> "FOURNED14".equalsIgnoreCase(x.getNom())).findFirst().get());
                f.cbxRubrique.setValue(f.cbxRubrique.getItems().get(0));
                f.cbxProprietaire.setValue(f.cbxProprietaire.getItems().stream().filter(p -> p.getNum() == durand().getNum()).findFirst().get());
            });
            TiersEtRelancesTest.action(f, "valider");
        }
        TiersEtRelancesTest.fermerOnglet("VALIDATION FACTURES");
        ValidationFactureController v = (ValidationFactureController) TiersEtRelancesTest.ouvrir("afficherFicheValidationFacture", "validationFactureC");
        // Only this test's invoices, numbered from FED14, are ticked before validation, and the
        // same is done for payment.
        ProgrammeDemarre.surFx(() -> v.selectionFactureController.tvFactures.getItems().forEach(x -> x.setSelected(x.getNumero().startsWith("FED14"))));
        TiersEtRelancesTest.action(v.selectionFactureController, "valider");
        TiersEtRelancesTest.fermerOnglet("PAIEMENT FACTURE");
        PaiementFactureController pc = (PaiementFactureController) TiersEtRelancesTest.ouvrir("afficherFichePaiementFacture", "paiementFactureC");
        ProgrammeDemarre.surFx(() -> pc.selectionFactureController.tvFactures.getItems().forEach(x -> x.setSelected(x.getNumero().startsWith("FED14"))));
        TiersEtRelancesTest.action(pc.selectionFactureController, "valider");
        // Historique : fournisseur coché, actualiser, les deux factures payées cochées, PDF
        TiersEtRelancesTest.fermerOnglet("HISTORIQUE FACTURE");
        Object hc = TiersEtRelancesTest.ouvrir("afficherFicheHistoriqueFacture", "historiqueFactureC");
        List<Fournisseur> fournisseurs = (List<Fournisseur>) ComptabiliteTest.champ(hc, "listeFournisseur");
        ProgrammeDemarre.surFx(() -> fournisseurs.forEach(x -> x.setSelected("FOURNED14".equalsIgnoreCase(x.getNom()))));
        TiersEtRelancesTest.action(hc, "refresh");
        TableView<Facture> tv = (TableView<Facture>) ComptabiliteTest.champ(hc, "tvFacture");
        // Polls for up to 20 seconds until the table shows the two invoices of this supplier.
        ProgrammeDemarre.attendre(() -> tv.getItems().size() == 2, 20_000);
        ProgrammeDemarre.surFx(() -> tv.getItems().forEach(x -> x.setSelected(true)));
        String t = pdf("BordereauReglement", () -> ComptabiliteTest.appeler(hc, "genererPDF", (Object) null));
        // Supplier total 120,50 + 80,25 = 200,75, printed right after its name.
        assertTrue(sansBlancs(t).contains("FOURNED14200,75"), t);
        assertTrue(sansBlancs(t).contains("FED14-1ENTRETIEN120,50") && sansBlancs(t).contains("FED14-2ENTRETIEN80,25"), t);
    }

    // ---------------------------------------------------------------- duplicata du bordereau de remise

    @Test
    @Order(12)
    void duplicataBordereauTotalDesRemisesCochees() throws Exception {
        chaineLocative();
        TiersEtRelancesTest.fermerOnglet("DUPLICATA BORDEREAU DE REMISE");
        Object c = TiersEtRelancesTest.ouvrir("afficherDuplicataBordereauRemise", "duplicataBordereauRemiseC");
        TableView<Remise> tv = (TableView<Remise>) ComptabiliteTest.champ(c, "tvRemise");
        // Les remises du jour décochées une à une dans leurs cases : le total, comme le bordereau imprimé, n'en compte plus aucune
        ProgrammeDemarre.surFx(() -> {
            assertFalse(tv.getItems().isEmpty(), "remises du jour");
            // The table is laid out so its cells are built before the flags change, as when the
            // boxes are clicked on screen.
            tv.getScene().getRoot().layout();
            tv.getItems().forEach(r -> r.setSelected(false));
        });
        // The expected text is zero formatted by the application's own accounting formatter, so
        // the check does not depend on how that formatter writes it.
        assertEquals(UtilForm.convertBigDecimalComptaToString(new BigDecimalCompta(BigDecimal.ZERO)),
                ProgrammeDemarre.surFx(() -> ((TextField) ComptabiliteTest.champ(c, "tfTotal")).getText()));
    }

    // ---------------------------------------------------------------- préparation assurance

    @Test
    @Order(2)
    void recapitulatifAuxMontantsDuContratFixe() throws Exception {
        chaineLocative();
        // Type de contrat saisi sur l'écran Paramètres métier (une base neuve n'en a pas)
        if (DAOFactory.getTypeContratDAO().getListeObj().isEmpty()) {
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheParametresMetier());
            Object types = ComptabiliteTest.champ(ComptabiliteTest.champ(ProgrammeDemarre.sidebar(), "parametresMetierC"), "moduleTypeContratController");
            TiersEtRelancesTest.action(types, "ajouter");
            TiersEtRelancesTest.texte(types, "tfLibelle", "Garantie loyers impayés");
            TiersEtRelancesTest.action(types, "valider");
        }
        // Assureur et son contrat GLI à montant fixe de 2,50 (case « montant fixe » cochée)
        TiersEtRelancesTest.creerTiers("afficherFicheAssureur", "assureurC", "ASSUREURED14", false, () -> DAOFactory.getAssureurDAO().getListeObj());
        Object a = ComptabiliteTest.champ(ProgrammeDemarre.sidebar(), "assureurC");
        TiersEtRelancesTest.action(a, "ajouterContrat");
        ProgrammeDemarre.surFx(() -> {
            ((TextField) ComptabiliteTest.champ(a, "tfMontant")).setText("2.50");
            ((TextField) ComptabiliteTest.champ(a, "tfNumContrat")).setText("GLI-ED14");
            ((CheckBox) ComptabiliteTest.champ(a, "chkPourcentage")).setSelected(true);
            return null;
        });
        TiersEtRelancesTest.action(a, "validerContrat");
        // The contract is read back by its number to get its database key.
        Contrat contrat = DAOFactory.getContratDAO().getListeObj().stream().filter(x -> "GLI-ED14".equals(x.getNumContrat())).findFirst().orElseThrow();
        // Fiche locataire, contrats : le contrat disponible choisi, 3,50 pour le propriétaire
        LocataireController lc = ProgrammeDemarre.sidebar().locataireC;
        ProgrammeDemarre.surFx(() -> {
            ProgrammeDemarre.sidebar().afficherFicheLocataire(null);
            lc.selectCbxListeLocataire(martin().getNum());
            ContratController cc = lc.contratController;
            // comme le clic sur la ligne du contrat disponible
            champ(cc, "myLocataireContrat", new LocataireContrat(lc.myLocataire, contrat, contrat.getMontant()));
            champ(cc, "action", "create");
            ComptabiliteTest.appeler(cc, "detailsContrat");
            // The owner's share of 3.50 differs from the insurer's 2.50, so the two recap columns
            // can be told apart.
            cc.tfMontantPro.setText("3.50");
            cc.validerContrat(null);
            return null;
        });
        // Préparation du mois : le contrat, la rubrique Loyer, nouvelle préparation, Imprimer
        Object p = TiersEtRelancesTest.ouvrir("afficherFichePreparationAssurance", "preparationAssuranceC");
        ProgrammeDemarre.surFx(() -> {
            // comme le clic sur la ligne du contrat
            TableView<Contrat> contrats = (TableView<Contrat>) ComptabiliteTest.champ(p, "tvContrat");
            // The row is picked by contract key; get() fails if the new contract is not listed.
            contrats.getSelectionModel().select(contrats.getItems().stream().filter(x -> x.getNum() == contrat.getNum()).findFirst().get());
            champ(p, "myContrat", contrats.getSelectionModel().getSelectedItem());
            ComptabiliteTest.appeler(p, "verifExistObj");
            ((TableView<Rubrique>) ComptabiliteTest.champ(p, "tvRubriques")).getItems().forEach(r -> r.setSelected(r.getNumProp() == 1));
            return null;
        });
        TiersEtRelancesTest.action(p, "prelevementProprietaire");
        // stagePreparation is the detail window opened by prelevementProprietaire; its Imprimer
        // button writes the recap.
        Stage detail = (Stage) ComptabiliteTest.champ(p, "stagePreparation");
        String t = pdf("RecapitulatifAssurance", () -> {
            ProgrammeDemarre.bouton(detail.getScene().getRoot(), "Imprimer").fire();
            return null;
        });
        ProgrammeDemarre.surFx(detail::close);
        // 3,50 au propriétaire et 2,50 à l'assureur, comme l'écran et les écritures
        assertTrue(ligne(t, "DURAND MARTIN").endsWith("3,502,50"), t);
        assertTrue(sansBlancs(t).contains("Totalass:2,50"), t);
    }
}
