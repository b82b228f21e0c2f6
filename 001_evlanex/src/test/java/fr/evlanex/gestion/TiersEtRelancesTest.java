/*
 * Drives the application's JavaFX screens for reminders, lists, third parties, follow-ups and
 * supplier invoices the way a user would. Each test opens a screen through the sidebar's menu
 * handler found by reflection, fills its fields, runs its handler, then checks the result in the
 * database through DAOFactory or as a PDF under the documents folder. All UI work goes onto the FX
 * thread through ProgrammeDemarre.surFx, and dialog texts gather in ProgrammeDemarre.alertes,
 * which sansErreur drains and checks. Tests run by their @Order value and share one database and
 * one set of open tabs, so several close and reopen a tab to make its lists load again, and many
 * put back the rows they changed in finally blocks.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.Option;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.dataSet.DataSetController;
import fr.evlanex.gestion.facture.FactureController;
import fr.evlanex.gestion.facture.PaiementFactureController;
import fr.evlanex.gestion.facture.ValidationFactureController;
import fr.evlanex.gestion.reglementLocataire.OrigineReglement;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.control.Tab;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Relances, listes, tiers et suivis : chaque écran est ouvert par le gestionnaire du menu, puis son
 * action principale est faite comme l'utilisateur la fait ; le résultat est lu en base ou sur disque.
 */
@Order(3)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class TiersEtRelancesTest {

    /**
     * Runs once before any test of the class and leaves the database and the in-memory option map
     * in the state every test expects: seeded data, supplier and follow-up modules on, and at
     * least one supplier category.
     */
    @BeforeAll
    static void init() throws Exception {
        // Comes before every DAO read and sidebar lookup below, which all use what
        // ProgrammeDemarre sets up.
        ProgrammeDemarre.demarrer();
        // Jeu de données du programme (Paramètres applicatifs) : propriétaires, lots, locataires
        if (DAOFactory.getLocataireDAO().getListeObj().isEmpty()) {
            // The full data set is built only when there are no tenants at all, so a database
            // already seeded by an earlier run is reused rather than seeded a second time.
            ProgrammeDemarre.surFx(() -> DataSetController.creerJeuComplet());
        }
        // Modules fournisseurs et suivis activés comme par l'écran Options (lu au démarrage)
        for (Option option : DAOFactory.getOptionDAO().getListeObj()) {
            // Labels are compared exactly, so only these two options are switched on; every other
            // option keeps its stored value.
            if (option.getLibelle().equals("MODULEFOURNISSEURS") || option.getLibelle().equals("MODULESUIVI")) {
                option.setSelected(true);
                // Each matching option is written back on its own, which keeps the stored value
                // and the in-memory map below in agreement.
                DAOFactory.getOptionDAO().update(option);
            }
        }
        // The in-memory map is set as well, because options are read at startup and startup has
        // already happened, so the database update alone would not reach this session.
        ListeOptions.getOptionsActivees().put(ListeOptions.MODULEFOURNISSEURS, true);
        ListeOptions.getOptionsActivees().put(ListeOptions.MODULESUIVI, true);
        // Catégorie de fournisseur saisie sur l'écran Paramètres métier (une base neuve n'en a pas)
        if (DAOFactory.getCategorieFournisseurDAO().getListe().isEmpty()) {
            // Showing the screen on the FX thread first is what makes the sidebar's
            // parametresMetierC field hold a controller before it is read by reflection on the
            // next line.
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheParametresMetier());
            // Goes two fields deep: the business parameters controller, then its supplier category
            // sub-controller, whose handlers and text field are used below.
            Object categories = champ(champ(ProgrammeDemarre.sidebar(), "parametresMetierC"), "moduleCategorieFournisseurController");
            // Same order as a user: ajouter switches the sub-screen to creation, the text is
            // typed, then valider saves it; typing before ajouter could be reset by the switch.
            action(categories, "ajouter");
            texte(categories, "tfCateFou", "Plomberie");
            action(categories, "valider");
        }
        // Alerts raised during setup are dropped so that the first test's checks see only its own
        // dialogs.
        ProgrammeDemarre.clearAlertes();
    }

    // ---- outils ----

    static Object champ(Object o, String nom) throws Exception {
        // Walks up the class chain because getDeclaredField only sees fields declared by that
        // exact class; a private field inherited from a parent controller, such as one read by
        // several screens, is found on a superclass.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // A missing field at one level is not an error; the loop moves on to the
                // superclass.
                Field f = c.getDeclaredField(nom);
                f.setAccessible(true);
                // Returns the field's current value, which may be null if the screen has not set
                // it yet.
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        // Reached only after every class up to Object has been tried; creerTiers catches this to
        // tell apart controllers without a coordonneesController sub-controller.
        throw new NoSuchFieldException(nom);
    }

    /** Appelle un gestionnaire (même privé) sur le fil FX, avec un ActionEvent s'il en attend un. */
    static Object action(Object o, String nom) throws Exception {
        // Searches the runtime class first, then each superclass, so a handler overridden in a
        // subclass wins over its parent's.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only methods with zero or one parameter qualify; the first declared one with the
                // right name is taken.
                if (m.getName().equals(nom) && m.getParameterCount() <= 1) {
                    // Needed because screen handlers are usually private and are reached here from
                    // outside their class.
                    m.setAccessible(true);
                    // A one-parameter method is handed a fresh ActionEvent, so it must accept one;
                    // any other parameter type makes invoke fail. The handler's return value is
                    // passed back to the caller, which publipostageAttestationDernierIndice uses
                    // to get the popup controller.
                    return ProgrammeDemarre.surFx(() -> m.getParameterCount() == 0 ? m.invoke(o) : m.invoke(o, new ActionEvent()));
                }
            }
        }
        // Thrown when no class in the chain declares a usable method with this name.
        throw new NoSuchMethodException(nom);
    }

    /** Ouvre un écran par le gestionnaire du menu et rend son contrôleur (champ de la barre latérale). */
    static Object ouvrir(String gestionnaire, String champControleur) throws Exception {
        // The menu handler both shows the tab and stores the screen's controller in a sidebar
        // field, which is read just after.
        action(ProgrammeDemarre.sidebar(), gestionnaire);
        // Skins are applied before the controller is handed back, so combos that only act once
        // skinned have already run their actions when the test starts using the screen.
        habiller();
        Object c = champ(ProgrammeDemarre.sidebar(), champControleur);
        // The handler name is the failure message, so a handler that does not fill its field is
        // named in the report.
        assertNotNull(c, gestionnaire);
        return c;
    }

    /** Habillage (skins) des contrôles de l'onglet affiché comme au premier affichage : leurs combos déclenchent alors leur action. */
    static void habiller() throws Exception {
        // Works on whichever tab is selected, which is the tab the last menu handler showed.
        ProgrammeDemarre.surFx(() -> {
            Tab t = ProgrammeDemarre.onglets().getSelectionModel().getSelectedItem();
            // Does nothing when no tab is selected or the tab has no content yet.
            if (t != null && t.getContent() != null) {
                t.getContent().applyCss();
            }
        });
    }

    /**
     * Counts PDFs by file name prefix anywhere under the configured documents folder; tests take
     * the count before an export and wait for it to grow, so files left by earlier runs do no
     * harm.
     */
    static List<Path> pdfs(String debut) throws Exception {
        Path racine = Paths.get(Parametre.getMyInstance().getCheminDocuments());
        // Files.walk holds open directory handles, so the stream is closed by try-with-resources.
        try (Stream<Path> s = Files.walk(racine)) {
            // The prefix is matched on the file name and the extension on the full path,
            // case-sensitively; for example with debut "ListeLots", a file ListeLotsX.pdf in any
            // subfolder counts, while ListeLotsX.PDF does not.
            return s.filter(p -> p.getFileName().toString().startsWith(debut) && p.toString().endsWith(".pdf")).collect(Collectors.toList());
        }
    }

    /** Laisse passer les dialogues que le code a postés (ExceptionManager passe par runLater). */
    static void vider() throws Exception {
        // Three no-op round trips through the FX thread let work posted with runLater run first,
        // including a dialog that one runLater call posts from inside another, before alerts are
        // read.
        for (int i = 0; i < 3; i++) {
            ProgrammeDemarre.surFx(() -> null);
        }
    }

    static void sansErreur() throws Exception {
        // Dialogs still queued on the FX thread are flushed before the alert list is read.
        vider();
        // Copied before the shared list is cleared, so the assertion message can still show the
        // texts.
        List<String> a = new ArrayList<>(ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        // Ouverture du PDF par le lecteur configuré (programme extérieur, absent ici)
        a.removeIf(t -> t.contains("Impossible d'executer la commande"));
        // An empty list passes; the message lists each remaining alert text.
        assertTrue(a.isEmpty(), "alertes : " + a);
    }

    // ---- ouverture de tous les écrans ----

    @Test
    @Order(6)
    void ouvrirLesEcrans() throws Exception {
        // Each pair is a sidebar menu handler and the sidebar field it fills with that screen's
        // controller.
        String[][] ecrans = {
            {"afficherFicheBauxATerme", "BauxATermeC"}, {"afficherFicheAssurance", "assuranceLocataireC"},
            {"afficherFicheCautionSolidaire", "CautionSolidaireC"}, {"afficherFicheEcheanceFicheLot", "EcheanceFicheLotC"},
            {"afficherFicheRemboursementDG", "RemboursementDgC"}, {"afficherFicheAssuranceProprietaire", "PNOC"},
            {"afficherFicheTaxesFonciere", "TaxeFonciereC"}, {"afficherFicheMandatsATerme", "MandatsATermeC"},
            {"afficherFicheCasesACocher", "CasesACocherC"}, {"afficherFicheListePro", "ListeProC"},
            {"afficherFicheListeLot", "ListeLotC"}, {"afficherFicheListeLocataire", "ListeLocataireC"},
            {"afficherFicheContact", "contactC"}, {"afficherFicheFournisseur", "fournisseurC"},
            {"afficherFicheFacture", "factureC"}, {"afficherFicheValidationFacture", "validationFactureC"},
            {"afficherFichePaiementFacture", "paiementFactureC"}, {"afficherFicheHistoriqueFacture", "historiqueFactureC"},
            {"afficherFicheAssureur", "assureurC"}, {"afficherFichePreparationAssurance", "preparationAssuranceC"},
            {"afficherFicheOrganisme", "organismeC"}, {"afficherFicheVirementOrganisme", "virementOrganismeC"},
            {"afficherFicheCollaborateur", "collaborateurC"}, {"afficherFichePromoteur", "promoteurC"},
            {"afficherFicheCentreDesImpots", "centreDesImpotsC"}, {"afficherFicheTypeSuivi", "typeSuiviC"},
            {"afficherFicheListeSuivis", "listeSuivisC"}, {"afficherFicheSuivi", "suiviC"},
            {"afficherFicheDashboardSuivi", "dashboardSuiviC"},
        };
        // Failures are collected instead of stopping at the first one, so one run reports every
        // screen that fails to open.
        List<String> echecs = new ArrayList<>();
        for (String[] e : ecrans) {
            // Cleared before each screen so each alert is charged to the screen that raised it.
            ProgrammeDemarre.clearAlertes();
            try {
                ouvrir(e[0], e[1]);
                vider();
                // Hors l'ouverture d'un PDF écrit plus tôt (programme extérieur absent ici)
                if (!ProgrammeDemarre.alertes().stream().allMatch(a -> a.contains("Impossible d'executer la commande"))) {
                    echecs.add(e[0] + " : " + ProgrammeDemarre.alertes());
                }
            } catch (Throwable t) {
                // Reflection and the FX-thread call wrap the real error, so the chain is followed
                // down to its root cause, which is what is recorded and printed.
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                echecs.add(e[0] + " : " + c);
                c.printStackTrace();
            }
        }
        // Leaves no alerts behind for the next test, whether or not this one fails.
        ProgrammeDemarre.clearAlertes();
        // Every failure appears on its own line of the message.
        assertTrue(echecs.isEmpty(), String.join("\n", echecs));
    }

    /**
     * Casting to TextInputControl covers both text fields and text areas; a field of any other
     * type makes the cast fail inside the FX call.
     */
    static void texte(Object controleur, String champ, String valeur) throws Exception {
        Object tf = champ(controleur, champ);
        // setText runs on the FX thread so that listeners bound to the field react as they would
        // to typing.
        ProgrammeDemarre.surFx(() -> ((javafx.scene.control.TextInputControl) tf).setText(valeur));
    }

    static void attendrePdf(String debut, int avant) throws Exception {
        // Polls until more PDFs with this prefix exist than the count taken before the export, up
        // to the 20000 timeout given to attendre.
        ProgrammeDemarre.attendre(() -> {
            try {
                return pdfs(debut).size() > avant;
            } catch (Exception e) {
                // A walk that fails while files are still being written counts as not ready yet
                // rather than as a failure.
                return false;
            }
        }, 20000);
        // The check is made again after the wait, and this assertion is what fails the test; its
        // message includes the alerts, which often explain why no file was written.
        assertTrue(pdfs(debut).size() > avant, "PDF " + debut + " non écrit ; alertes " + ProgrammeDemarre.alertes());
    }

    // ---- Tiers (H1, H2, H7, H9, H11, H12, H13) : création par la fiche ----

    /** Ajouter, saisir le nom dans le panneau des coordonnées (ou la fiche), Valider ; la liste du DAO le contient. */
    static Object creerTiers(String gestionnaire, String champC, String nom, boolean avecEvenement,
            java.util.function.Supplier<List<?>> liste) throws Exception {
        // Opening through the menu handler and clearing alerts first means the later sansErreur
        // sees only the dialogs of this creation.
        Object c = ouvrir(gestionnaire, champC);
        ProgrammeDemarre.clearAlertes();
        action(c, "ajouter");
        // Defaults to the controller itself for screens that keep their address fields directly
        // rather than in a coordinates sub-controller.
        Object coord = c;
        try {
            // Only present on some screens; when champ throws NoSuchFieldException, coord stays
            // the screen controller.
            coord = champ(c, "coordonneesController");
        } catch (NoSuchFieldException e) {
        }
        // Name, address, postcode and town are all filled, since the screen may refuse to save
        // without them.
        texte(coord, "tfNom", nom);
        texte(coord, "tfAdresse1", "1 RUE DE LA PAIX");
        texte(coord, "tfCp", "75001");
        javafx.scene.control.ComboBox<String> ville = (javafx.scene.control.ComboBox<String>) champ(coord, "cbxVille");
        // The town combo is given its value directly rather than picked from its list.
        ProgrammeDemarre.surFx(() -> ville.setValue("PARIS"));
        // The agency combo is read only in the coordinates sub-controller case; coord differs from
        // c exactly when that sub-controller was found.
        if (coord != c) {
            javafx.scene.control.ComboBox<?> agence = (javafx.scene.control.ComboBox<?>) champ(coord, "cbxAgence");
            // selectFirst picks the first agency offered; with an empty list nothing is selected.
            ProgrammeDemarre.surFx(() -> agence.getSelectionModel().selectFirst());
        }
        action(c, "valider");
        // Any dialog raised by saving, other than the external-command one, fails here before the
        // list check.
        sansErreur();
        // The error label is read so that its text can explain a failed save in the assertion
        // message.
        Object erreur = champ(c, "lblError");
        // The check upper-cases each entry's toString and searches for the name, which is itself
        // upper case, so it passes whether the screen stores the name upper-cased or as typed; for
        // example a stored "Contacth1" becomes "CONTACTH1" and matches.
        assertTrue(liste.get().stream().anyMatch(o -> o.toString().toUpperCase().contains(nom)), gestionnaire + " : " + nom + " absent ; " + ((javafx.scene.control.Label) erreur).getText());
        return c;
    }

    @Test
    @Order(27)
    void creerContact() throws Exception {
        // The supplier passed in is the contact DAO's getListe, whose elements are checked through
        // toString.
        creerTiers("afficherFicheContact", "contactC", "CONTACTH1", false, () -> DAOFactory.getContactDAO().getListe());
    }

    @Test
    @Order(26)
    void creerFournisseur() throws Exception {
        creerTiers("afficherFicheFournisseur", "fournisseurC", "FOURNH2", false, () -> DAOFactory.getFournisseurDAO().getListeObj());
    }

    @Test
    @Order(14)
    void creerAssureur() throws Exception {
        creerTiers("afficherFicheAssureur", "assureurC", "ASSUREURH7", false, () -> DAOFactory.getAssureurDAO().getListeObj());
    }

    /**
     * Order 1 makes this the first test to run, whatever its place in the file.
     */
    @Test
    @Order(1)
    void creerOrganisme() throws Exception {
        creerTiers("afficherFicheOrganisme", "organismeC", "ORGAH9", false, () -> DAOFactory.getOrganismeDAO().getListeObj());
    }

    @Test
    @Order(3)
    void creerCollaborateur() throws Exception {
        creerTiers("afficherFicheCollaborateur", "collaborateurC", "COLLABH11", true, () -> DAOFactory.getCollaborateurDAO().getListeObj());
    }

    @Test
    @Order(5)
    void creerEtSupprimerPromoteur() throws Exception {
        // The promoteur screen is returned still open on the new record, so supprimer below acts
        // on it.
        Object c = creerTiers("afficherFichePromoteur", "promoteurC", "PROMOH12", true, () -> DAOFactory.getPromoteurDAO().getListeObj());
        // supprimer is run on the same controller that was left on the record just created.
        action(c, "supprimer");
        vider();
        // Exactly one dialog is expected, the confirmation; the DAO check below then shows that
        // the deletion went through.
        assertEquals(List.of("Confirmer la suppression ?"), ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        // Passes only if no stored promoteur's toString still contains the name.
        assertFalse(DAOFactory.getPromoteurDAO().getListeObj().stream().anyMatch(o -> o.toString().contains("PROMOH12")), "promoteur non supprimé");
    }

    /** Deux promoteurs, puis deux collaborateurs, dont les noms ont les mêmes neuf premiers caractères ont chacun leur dossier de documents. */
    @Test
    @Order(34)
    void dossiersDistinctsSousLeMemePrefixe() throws Exception {
        // The two names of each pair differ only in their last character, so any folder name built
        // from a shorter leading part would collide.
        try {
            for (String nom : List.of("PROMODOS1", "PROMODOS2")) {
                creerTiers("afficherFichePromoteur", "promoteurC", nom, true, () -> DAOFactory.getPromoteurDAO().getListeObj());
            }
            for (String nom : List.of("COLLADOS1", "COLLADOS2")) {
                creerTiers("afficherFicheCollaborateur", "collaborateurC", nom, true, () -> DAOFactory.getCollaborateurDAO().getListeObj());
            }
            // distinct counts the different folder values among the PROMODOS promoteurs; 2 means
            // each got its own folder, while 1 would mean both share one.
            assertEquals(2, DAOFactory.getPromoteurDAO().getListeObj().stream().filter(p -> p.getNom().startsWith("PROMODOS")).map(p -> p.getDossier()).distinct().count());
            assertEquals(2, DAOFactory.getCollaborateurDAO().getListeObj().stream().filter(c -> c.getNom().startsWith("COLLADOS")).map(c -> c.getDossier()).distinct().count());
        } finally {
            // The finally block deletes every PROMODOS and COLLADOS record even when an assertion
            // fails, so a rerun counts only its own two records of each kind.
            DAOFactory.getPromoteurDAO().getListeObj().stream().filter(p -> p.getNom().startsWith("PROMODOS")).forEach(p -> DAOFactory.getPromoteurDAO().delete(p));
            DAOFactory.getCollaborateurDAO().getListeObj().stream().filter(c -> c.getNom().startsWith("COLLADOS")).forEach(c -> DAOFactory.getCollaborateurDAO().delete(c));
        }
    }

    @Test
    @Order(23)
    void creerCentreDesImpots() throws Exception {
        creerTiers("afficherFicheCentreDesImpots", "centreDesImpotsC", "CDIH13", true, () -> DAOFactory.getCentreDesImpotsDAO().getListe());
    }

    // ---- Listes : actualiser, tout cocher, PDF ----

    static void listePdf(String gestionnaire, String champC, String table, String pdf) throws Exception {
        // Shared by the list tests: opens the list screen, reloads it, ticks every row, exports,
        // then waits for a new PDF with the given prefix.
        Object c = ouvrir(gestionnaire, champC);
        // refresh reloads the table, so rows written by earlier tests are included.
        action(c, "refresh");
        javafx.scene.control.TableView<?> tv = (javafx.scene.control.TableView<?>) champ(c, table);
        // An empty list would make the export pointless, so the test fails here with the handler
        // name.
        assertFalse(tv.getItems().isEmpty(), gestionnaire + " : liste vide");
        // Row classes differ in the type their setSelected takes; the primitive boolean version is
        // tried first, then the boxed Boolean one.
        ProgrammeDemarre.surFx(() -> {
            for (Object o : tv.getItems()) {
                try {
                    o.getClass().getMethod("setSelected", boolean.class).invoke(o, true);
                } catch (NoSuchMethodException e) {
                    // If a row has neither version, the NoSuchMethodException escapes and the test
                    // fails.
                    o.getClass().getMethod("setSelected", Boolean.class).invoke(o, true);
                }
            }
            return null;
        });
        // The count before the export is the baseline that attendrePdf must exceed.
        int avant = pdfs(pdf).size();
        action(c, "exportPdf");
        attendrePdf(pdf, avant);
        sansErreur();
    }

    @Test
    @Order(10)
    void listeProprietairesPdf() throws Exception {
        // Each list test only names the handler, controller field, table field and PDF prefix for
        // listePdf.
        listePdf("afficherFicheListePro", "ListeProC", "tvListePro", "ListeProprietaires");
    }

    @Test
    @Order(18)
    void listeLotsPdf() throws Exception {
        listePdf("afficherFicheListeLot", "ListeLotC", "tvListeLot", "ListeLots");
    }

    @Test
    @Order(11)
    void listeLocatairesPdf() throws Exception {
        listePdf("afficherFicheListeLocataire", "ListeLocataireC", "tvListeLocataire", "ListeLocataires");
    }

    /** Après l'export PDF, chaque locataire garde le nombre de ses colocataires : sans colocataire, le filtre « Colocation » le voit « Non ». */
    @Test
    @Order(33)
    void listeLocatairesPdfGardeLesColocations() throws Exception {
        // Exports first, then checks that the export left each row's co-tenant count intact.
        listePdf("afficherFicheListeLocataire", "ListeLocataireC", "tvListeLocataire", "ListeLocataires");
        // The same controller that listePdf opened is read back through the sidebar field, so the
        // table holds the rows as they were after the export.
        javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire> tv = (javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire>) champ(champ(ProgrammeDemarre.sidebar(), "ListeLocataireC"), "tvListeLocataire");
        for (fr.evlanex.gestion.locataire.Locataire l : tv.getItems()) {
            // The expected count is the number of persons the person DAO lists for the tenant's
            // number; a tenant with no co-tenant must show 0, and the tenant's code names the row
            // that fails.
            assertEquals(DAOFactory.getPersonneDAO().getListeBy(l.getNum()).size(), l.getNbColoc(), l.getCode());
        }
    }

    /** Publipostage des locataires : un locataire dont le propriétaire est archivé garde, vides, les colonnes du propriétaire. */
    @Test
    @Order(28)
    void publipostageLocataireSansProprietaire() throws Exception {
        Object c = ouvrir("afficherFicheListeLocataire", "ListeLocataireC");
        action(c, "refresh");
        javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire> tv = (javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire>) champ(c, "tvListeLocataire");
        // Takes the first listed tenant that has an owner; orElseThrow fails the test when none
        // has one.
        fr.evlanex.gestion.locataire.Locataire loc = tv.getItems().stream().filter(l -> l.getProprietaire() != null).findFirst().orElseThrow();
        // The mail merge data is written beside this .doc path as locataires.csv, which is read
        // after the finally block.
        Path doc = Files.createTempDirectory("publipostage").resolve("locataires.doc");
        // The owner is removed before the list is refreshed, so the export sees the tenant without
        // its owner.
        DAOFactory.getPersonneDAO().delete(loc.getProprietaire());
        try {
            action(c, "refresh");
            // Only the chosen tenant is ticked, by comparing tenant numbers, so the CSV holds
            // exactly one data row.
            ProgrammeDemarre.surFx(() -> tv.getItems().forEach(l -> l.setSelected(l.getNum() == loc.getNum())));
            // exportDoc opens the mail merge window, whose title Publipostage is used below to
            // close it.
            action(c, "exportDoc");
            // makeMailMerging is called with the temporary path directly, standing in for the file
            // the user would pick.
            ProgrammeDemarre.surFx(() -> ((fr.evlanex.app.commons.FicheController) c).makeMailMerging(doc.toString()));
        } finally {
            // Runs even when the export fails, so later tests find the owner through the DAO
            // again.
            DAOFactory.getPersonneDAO().desarchiver(loc.getProprietaire());
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Publipostage").getScene().getWindow().hide());
        }
        // Record 0 of the CSV is the header, record 1 the single ticked tenant.
        List<org.apache.commons.csv.CSVRecord> csv = org.apache.commons.csv.CSVFormat.DEFAULT.parse(Files.newBufferedReader(doc.resolveSibling("locataires.csv"))).getRecords();
        List<String> entete = csv.get(0).toList();
        List<String> ligne = csv.get(1).toList();
        // En-tête : 6 lignes de matrice ; la ligne : celles de la matrice du lot, après les colonnes du propriétaire
        int lignesMatrice = DAOFactory.getMatriceDAO().find(DAOFactory.getLotDAO().find(loc.getLotNum())).getLesLignesMatrice().size();
        // The row must end right after the lot's own matrix columns; for instance, with
        // LMA_Montant at header index 40, a lot with 3 matrix lines and 4 fields per line, the row
        // must hold 40 + 3 × 4 = 52 values.
        assertEquals(entete.indexOf("LMA_Montant") + lignesMatrice * fr.evlanex.gestion.matrice.LigneMatrice.getListChampPublipostage("").size(), ligne.size(), entete + "\n" + ligne);
        // The owner columns are kept but empty; PRO_Code is checked as one of them.
        assertEquals("", ligne.get(entete.indexOf("PRO_Code")));
    }

    // ---- Relances ----

    @Test
    @Order(24)
    void bauxATermePdf() throws Exception {
        // Un bail en cours (sans date de sortie) dont la relance tombe ce mois-ci ; à défaut, un départ est reporté le temps du test
        List<fr.evlanex.gestion.habiter.Habiter> baux = DAOFactory.getHabiterDAO().getListeObj();
        // Prefers a lease whose exit date lies after 2099, meaning a lease still running, and
        // falls back to the first lease; it is then read again through the tenant number to get
        // the full record.
        fr.evlanex.gestion.habiter.Habiter h = DAOFactory.getHabiterDAO().find(baux.stream().filter(x -> x.getDateSortie().getYear() > 2099)
                .findFirst().orElse(baux.get(0)).getLeLocataire().getNum());
        // The original exit date is kept so that the finally block can put it back.
        java.time.LocalDate sortie = h.getDateSortie();
        // DATEMAX makes the chosen lease count as running while the test lasts.
        h.setDateSortie(fr.evlanex.app.tools.UtilForm.DATEMAX);
        DAOFactory.getHabiterDAO().update(h);
        // A reminder date of today puts the lease among this month's reminders.
        h.getLeBail().setDateRelance(java.time.LocalDate.now());
        DAOFactory.getBailDAO().update(h.getLeBail());
        try {
            Object c = ouvrir("afficherFicheBauxATerme", "BauxATermeC");
            // This handler fills tvResultSearch for the chosen term, which is searched next.
            action(c, "setValueTermeStart");
            javafx.scene.control.TableView<fr.evlanex.gestion.habiter.Habiter> tv = (javafx.scene.control.TableView) champ(c, "tvResultSearch");
            // The row is matched by lease number, since the table holds its own Habiter objects.
            fr.evlanex.gestion.habiter.Habiter ligne = tv.getItems().stream().filter(x -> x.getLeBail().getNum() == h.getLeBail().getNum()).findFirst().orElse(null);
            assertNotNull(ligne, "bail à relancer absent");
            // Only this lease is ticked for the export.
            ProgrammeDemarre.surFx(() -> ligne.getLeBail().setSelectedProp(true));
            int avant = pdfs("BauxATerme").size();
            action(c, "exportPdf");
            attendrePdf("BauxATerme", avant);
            sansErreur();
        } finally {
            // Runs even when an assertion fails, restoring the exit date read before the change.
            h.setDateSortie(sortie);
            DAOFactory.getHabiterDAO().update(h);
        }
    }

    @Test
    @Order(2)
    void echeanceFicheLotPdf() throws Exception {
        Object c = ouvrir("afficherFicheEcheanceFicheLot", "EcheanceFicheLotC");
        int avant = pdfs("EcheanceFicheLot").size();
        // No row is ticked here; the export is expected to run on what the screen loads by itself.
        action(c, "exportPdf");
        attendrePdf("EcheanceFicheLot", avant);
        sansErreur();
    }

    @Test
    @Order(16)
    void taxesFoncieresNonRecuesPdf() throws Exception {
        Object c = ouvrir("afficherFicheTaxesFonciere", "TaxeFonciereC");
        int avant = pdfs("TaxeFonciere").size();
        // Only the export of tax notices not yet received is exercised, under the TaxeFonciere
        // prefix.
        action(c, "exportPdfNonRecue");
        attendrePdf("TaxeFonciere", avant);
        sansErreur();
    }

    @Test
    @Order(9)
    void casesACocherPdf() throws Exception {
        Object c = ouvrir("afficherFicheCasesACocher", "CasesACocherC");
        // Un lot loué dont la première case à cocher est cochée (comme l'enregistre la fiche lot)
        javafx.scene.control.ComboBox<fr.evlanex.gestion.lot.Description> description = (javafx.scene.control.ComboBox) champ(c, "cbxDescription");
        // Uses the lot of the first lease, so the ticked box belongs to a rented lot.
        fr.evlanex.gestion.lot.Lot lot = DAOFactory.getHabiterDAO().getListeObj().get(0).getLeLot();
        // Stores the description currently shown in the combo as ticked, with the text "true" as
        // the value.
        DAOFactory.getLigneDescriptionDAO().create(new fr.evlanex.gestion.lot.LigneDescription(description.getValue(), lot, "true"));
        int avant = pdfs("CasesACocher").size();
        // Le PDF se fait sous la fenêtre d'attente modale : le clic n'est pas attendu
        Method export = c.getClass().getDeclaredMethod("exportPdf");
        export.setAccessible(true);
        // Posted with runLater instead of surFx so the test does not wait on the call while the
        // modal waiting window is up; the PDF wait below detects the result instead.
        javafx.application.Platform.runLater(() -> {
            try {
                export.invoke(c);
            } catch (Exception e) {
                // An exception thrown here goes to the FX thread, not to the test, so a failure
                // only shows as a missing PDF or an alert.
                throw new RuntimeException(e);
            }
        });
        attendrePdf("CasesACocher", avant);
        sansErreur();
    }

    @Test
    @Order(4)
    void mandatsATermePdf() throws Exception {
        Object c = ouvrir("afficherFicheMandatsATerme", "MandatsATermeC");
        // Terme lointain : les mandats du jeu de données finissent avant
        javafx.scene.control.DatePicker terme = (javafx.scene.control.DatePicker) champ(c, "dpTerme");
        // A term far in the future so that every mandate of the data set ends before it and is
        // listed.
        ProgrammeDemarre.surFx(() -> terme.setValue(java.time.LocalDate.of(2999, 12, 31)));
        // Reloads the result table for the term just set; the handler name is used exactly as the
        // controller declares it.
        action(c, "fillTvREsultSearch");
        javafx.scene.control.TableView<fr.evlanex.gestion.mandat.Mandat> tv = (javafx.scene.control.TableView) champ(c, "tvResultSearch");
        assertFalse(tv.getItems().isEmpty(), "aucun mandat à terme");
        // Only the first listed mandate is ticked for the export.
        ProgrammeDemarre.surFx(() -> tv.getItems().get(0).setSelectedProperty(true));
        int avant = pdfs("MandatATerme").size();
        action(c, "exportPdf");
        attendrePdf("MandatATerme", avant);
        sansErreur();
    }

    // ---- Suivi ----

    @Test
    @Order(15)
    void creerTypeSuivi() throws Exception {
        Object c = ouvrir("afficherFicheTypeSuivi", "typeSuiviC");
        action(c, "ajouter");
        // Typed in lower case; the assertion below expects the stored label in upper case, so the
        // screen must upper-case it on save.
        texte(c, "tfLibelleType", "relance impayes");
        action(c, "valider");
        sansErreur();
        assertTrue(DAOFactory.getTypeSuiviDAO().getListeObj().stream().anyMatch(t -> t.getLibelle().equals("RELANCE IMPAYES")));
    }

    @Test
    @Order(17)
    void tableauDeBordDesSuivis() throws Exception {
        Object c = ouvrir("afficherFicheDashboardSuivi", "dashboardSuiviC");
        // Rebuilds the dashboard tiles, which must then hold at least one child node.
        action(c, "refreshTuiles");
        sansErreur();
        javafx.scene.layout.Pane tuiles = (javafx.scene.layout.Pane) champ(c, "hbTuiles");
        assertFalse(tuiles.getChildren().isEmpty());
    }

    // ---- Relances : les données (attestation, caution, départ, échéance PNO) sont posées par les DAO des fiches ----

    /** Un locataire en place, lu en entier. */
    static fr.evlanex.gestion.locataire.Locataire locataireEnPlace(int rang) {
        // Keeps leases whose exit date is today or later, that is tenants still in place.
        List<fr.evlanex.gestion.habiter.Habiter> l = DAOFactory.getHabiterDAO().getListeObj().stream()
                .filter(h -> !h.getDateSortie().isBefore(java.time.LocalDate.now())).collect(Collectors.toList());
        // rang is taken modulo the number of such leases, so any rang works; for example with 5
        // tenants in place, rang 6 picks index 1. With none in place the modulo throws
        // ArithmeticException. The tenant is read again by number to get the full record.
        return DAOFactory.getLocataireDAO().find(l.get(rang % l.size()).getLeLocataire().getNum());
    }

    /** Ferme l'onglet de ce titre comme sa croix (demande, retrait, fermé), s'il est ouvert. */
    static void fermerOnglet(String titre) throws Exception {
        // The first tab whose title matches exactly is closed; when none matches, nothing happens.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.onglets().getTabs().stream().filter(t -> titre.equals(t.getText())).findFirst().ifPresent(t -> {
            // The close-request event, the removal, then the closed event follow the order of a
            // click on the tab's cross, so listeners on either event run as they would for a user;
            // the request is not checked for being consumed, and the tab is removed regardless.
            javafx.event.Event.fireEvent(t, new javafx.event.Event(Tab.TAB_CLOSE_REQUEST_EVENT));
            t.getTabPane().getTabs().remove(t);
            javafx.event.Event.fireEvent(t, new javafx.event.Event(Tab.CLOSED_EVENT));
        }));
    }

    /** La fenêtre ouverte dont le titre est donné. */
    static javafx.stage.Stage fenetre(String titre) throws Exception {
        // Only Stages that are showing and carry exactly this title are kept.
        return ProgrammeDemarre.surFx(() -> (javafx.stage.Stage) javafx.stage.Window.getWindows().stream()
                .filter(w -> w instanceof javafx.stage.Stage && titre.equals(((javafx.stage.Stage) w).getTitle()) && w.isShowing())
                .reduce((a, b) -> b).orElse(null));
    }

    @Test
    @Order(22)
    void assuranceLocataireHistoriqueRelance() throws Exception {
        fr.evlanex.gestion.attestation.Attestation att = new fr.evlanex.gestion.attestation.Attestation();
        att.setNomAssureur("ASSURF2");
        att.setNumContrat("F2");
        // An expiry ten days ago makes the attestation overdue, so the insurance screen lists it.
        att.setEcheance(java.time.LocalDate.now().minusDays(10));
        att.setEntretienAgence(false);
        att.setLocataire(locataireEnPlace(1));
        att.setTypeAttestation(DAOFactory.getTypeAttestationDAO().getListeObj().get(0));
        // The stored attestation is kept because its number is needed to find its row and its
        // history.
        att = DAOFactory.getAttestationDAO().create(att);
        int num = att.getNum();
        // Opened after the attestation is stored, and reloaded by fillTvAttestation, so the new
        // row is present.
        Object c = ouvrir("afficherFicheAssurance", "assuranceLocataireC");
        action(c, "fillTvAttestation");
        javafx.scene.control.TableView<fr.evlanex.gestion.attestation.AttestationLot> tv = (javafx.scene.control.TableView) champ(c, "tvAttestation");
        fr.evlanex.gestion.attestation.AttestationLot ligne = tv.getItems().stream().filter(a -> a.getAttestation().getNum() == num).findFirst().orElse(null);
        assertNotNull(ligne, "attestation échue absente");
        // The row is both selected in the table and ticked, since the history action may rely on
        // either.
        ProgrammeDemarre.surFx(() -> {
            tv.getSelectionModel().select(ligne);
            ligne.getAttestation().setSelected(true);
        });
        // Ajouter : la fenêtre d'ajout d'historique, puis son bouton Valider
        action(c, "ajoutHistoLigne");
        javafx.stage.Stage popup = fenetre("Ajout de l'historique");
        assertNotNull(popup);
        // The popup's own Valider button is fired, as a click would do.
        ProgrammeDemarre.surFx(() -> ((javafx.scene.control.Button) popup.getScene().lookup("#btnValider")).fire());
        sansErreur();
        // At least one history line must now exist for this attestation number.
        assertFalse(DAOFactory.getHistoriqueRelanceDAO().getListeObjBy(num).isEmpty(), "ligne d'historique non écrite");
        // Export PDF des attestations cochées par la même fenêtre
        ProgrammeDemarre.surFx(() -> tv.getItems().stream().filter(a -> a.getAttestation().getNum() == num).forEach(a -> a.getAttestation().setSelected(true)));
        int avant = pdfs("AssuranceLocataire").size();
        // The PDF action reuses a popup with the same title; its Valider triggers the PDF.
        action(c, "ajoutHistoPDF");
        javafx.stage.Stage popupPdf = fenetre("Ajout de l'historique");
        ProgrammeDemarre.surFx(() -> ((javafx.scene.control.Button) popupPdf.getScene().lookup("#btnValider")).fire());
        attendrePdf("AssuranceLocataire", avant);
        sansErreur();
    }

    @Test
    @Order(25)
    void remboursementDepotGarantiePdf() throws Exception {
        // Un locataire parti le mois dernier avec un dépôt de garantie encore détenu par l'agence
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(3);
        // A deposit of 500.0 held by the agency makes the tenant owe a refund.
        loc.setDepotGarantieAge(new fr.evlanex.app.tools.BigDecimalCompta(500.0));
        DAOFactory.getLocataireDAO().update(loc);
        fr.evlanex.gestion.habiter.Habiter h = DAOFactory.getHabiterDAO().find(loc.getNum());
        java.time.LocalDate sortie = h.getDateSortie();
        // An exit date one month ago makes the tenant count as gone last month.
        h.setDateSortie(java.time.LocalDate.now().minusMonths(1));
        DAOFactory.getHabiterDAO().update(h);
        try {
            Object c = ouvrir("afficherFicheRemboursementDG", "RemboursementDgC");
            int avant = pdfs("RemboursementDG").size();
            // valider on this screen is what writes the RemboursementDG PDF.
            action(c, "valider");
            attendrePdf("RemboursementDG", avant);
            sansErreur();
        } finally {
            // Restores the exit date even if the export fails.
            h.setDateSortie(sortie);
            DAOFactory.getHabiterDAO().update(h);
        }
    }

    @Test
    @Order(8)
    void assurancePnoPdf() throws Exception {
        // The lot is read again by number to get the full record before changing it.
        fr.evlanex.gestion.lot.Lot lot = DAOFactory.getLotDAO().find(DAOFactory.getHabiterDAO().getListeObj().get(0).getLeLot().getNum());
        // Expiry in ten days; with the term set two months ahead below, it falls before the term
        // and the lot is included.
        lot.setEcheanceAssPro(java.time.LocalDate.now().plusDays(10));
        DAOFactory.getLotDAO().update(lot);
        Object c = ouvrir("afficherFicheAssuranceProprietaire", "PNOC");
        javafx.scene.control.DatePicker terme = (javafx.scene.control.DatePicker) champ(c, "dpTerme");
        ProgrammeDemarre.surFx(() -> terme.setValue(java.time.LocalDate.now().plusMonths(2)));
        int avant = pdfs("AssurancePNO").size();
        // The export by date uses the term chosen in dpTerme.
        action(c, "exportPdfDate");
        attendrePdf("AssurancePNO", avant);
        sansErreur();
    }

    @Test
    @Order(12)
    void cautionsSolidairesPdf() throws Exception {
        // Un garant d'un locataire révisé en décembre, enregistré par le DAO de la fiche Caution
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(2);
        // The tenant's revision month is kept so that the finally block can restore it.
        String moisRevision = loc.getMoisRevision();
        // The month text is stored as the tenant's revision month, the one the guarantor list is
        // filtered on below.
        loc.setMoisRevision("Décembre");
        DAOFactory.getLocataireDAO().update(loc);
        fr.evlanex.gestion.caution.Caution cau = new fr.evlanex.gestion.caution.Caution();
        cau.setNom("GARANTF3");
        cau.setPrenom("PAUL");
        cau.setVille("PARIS");
        cau.setQualite(DAOFactory.getQualiteDAO().getListeObj().get(0));
        cau.setLocataire(loc);
        // Kept to find the guarantor's row by number.
        int num = DAOFactory.getCautionDAO().create(cau).getNum();
        try {
            // Les garants sont lus à l'ouverture de l'onglet : il est rouvert, puis décembre choisi
            fermerOnglet("CAUTIONS SOLIDAIRES");
            Object c = ouvrir("afficherFicheCautionSolidaire", "CautionSolidaireC");
            javafx.scene.control.ComboBox<String> mois = (javafx.scene.control.ComboBox) champ(c, "cbxMois");
            // Index 11 is the twelfth entry of cbxMois, the December the tenant was just given.
            ProgrammeDemarre.surFx(() -> mois.getSelectionModel().select(11));
            javafx.scene.control.TableView<fr.evlanex.gestion.relances.CautionSolidaire> tv = (javafx.scene.control.TableView) champ(c, "tvResultSearch");
            // The row is found by caution number among the rows of the chosen month.
            fr.evlanex.gestion.relances.CautionSolidaire ligne = tv.getItems().stream().filter(x -> x.getCaution().getNum() == num).findFirst().orElse(null);
            assertNotNull(ligne, "garant absent du mois de décembre");
            ProgrammeDemarre.surFx(() -> ligne.getCaution().setSelected(true));
            int avant = pdfs("CautionSolidaire").size();
            action(c, "exportPdf");
            attendrePdf("CautionSolidaire", avant);
            sansErreur();
        } finally {
            // Only the revision month is restored.
            loc.setMoisRevision(moisRevision);
            DAOFactory.getLocataireDAO().update(loc);
        }
    }

    // ---- Suivi : un suivi saisi par sa fiche, puis trouvé dans la liste des suivis ----

    @Test
    @Order(7)
    void creerSuiviPuisLister() throws Exception {
        // Un gestionnaire de rang 2 comme l'écran Utilisateurs l'enregistre (les fiches n'offrent pas les rangs 1 et 6)
        fr.evlanex.app.utilisateur.Rang rang = DAOFactory.getRangDAO().getListeObj().stream().filter(r -> r.getNum() == 2).findFirst().get();
        // The user is created through the DAO with the rank found above; get() fails the test if
        // no rank numbered 2 exists.
        fr.evlanex.app.utilisateur.Utilisateur util = DAOFactory.getUtilisateurDAO().create(
                new fr.evlanex.app.utilisateur.Utilisateur(0, "GESTS3", "ANNE", "gests3", "gests3", "", "", false, rang));
        // A supplier is created only when none exists yet.
        if (DAOFactory.getFournisseurDAO().getListeObj().isEmpty()) {
            creerTiers("afficherFicheFournisseur", "fournisseurC", "FOURNS3", false, () -> DAOFactory.getFournisseurDAO().getListeObj());
        }
        // A follow-up type is created only when none exists, since the form needs one.
        if (DAOFactory.getTypeSuiviDAO().getListeObj().isEmpty()) {
            fr.evlanex.gestion.suivi.TypeSuivi type = new fr.evlanex.gestion.suivi.TypeSuivi();
            type.setLibelle("ENTRETIEN");
            DAOFactory.getTypeSuiviDAO().create(type);
        }
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(5);
        // Fiche suivi : Ajouter, libellé, locataire et gestionnaire choisis, Valider (onglets rouverts pour relire leurs listes)
        fermerOnglet("SUIVI");
        fr.evlanex.gestion.suivi.SuiviController s = (fr.evlanex.gestion.suivi.SuiviController) ouvrir("afficherFicheSuivi", "suiviC");
        action(s, "ajouter");
        texte(s, "tfLibelle", "FUITE S3");
        ProgrammeDemarre.surFx(() -> {
            // Combo items are matched by number rather than by object, since the combos hold their
            // own instances; get() fails if the entry is missing.
            s.cbxLocataire.getSelectionModel().select(s.cbxLocataire.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst().get());
            s.cbxUtilisateur.getSelectionModel().select(s.cbxUtilisateur.getItems().stream().filter(u -> u.getNum() == util.getNum()).findFirst().get());
        });
        action(s, "valider");
        sansErreur();
        // Liste des suivis : la liste filtrée sur ce gestionnaire montre le suivi
        fermerOnglet("LISTE DES SUIVIS");
        // Reopened so that the list's user combo includes the new user.
        fr.evlanex.gestion.suivi.ListeSuivisController l = (fr.evlanex.gestion.suivi.ListeSuivisController) ouvrir("afficherFicheListeSuivis", "listeSuivisC");
        javafx.scene.control.ComboBox<fr.evlanex.app.utilisateur.Utilisateur> utilisateurs = (javafx.scene.control.ComboBox) champ(l, "cbxUtilisateur");
        // Filtering on this user alone makes the row check below look only at that user's
        // follow-ups.
        ProgrammeDemarre.surFx(() -> utilisateurs.getSelectionModel().select(utilisateurs.getItems().stream().filter(u -> u.getNum() == util.getNum()).findFirst().get()));
        action(l, "refresh");
        javafx.scene.control.TableView<fr.evlanex.gestion.suivi.Suivi> tv = (javafx.scene.control.TableView) champ(l, "tvSuivis");
        // The label is compared ignoring case, and the tenant by number.
        assertTrue(tv.getItems().stream().anyMatch(x -> "FUITE S3".equalsIgnoreCase(x.getLibelle()) && x.getLocataire().getNum() == loc.getNum()), "suivi absent de la liste");
        sansErreur();
    }

    // ---- Suivi : un suivi sans locataire, ouvert après un suivi avec locataire, puis modifié ----

    @Test
    @Order(13)
    void suiviSansLocataireModifie() throws Exception {
        // A follow-up type is made when none exists, because each follow-up below takes the first
        // type.
        if (DAOFactory.getTypeSuiviDAO().getListeObj().isEmpty()) {
            fr.evlanex.gestion.suivi.TypeSuivi type = new fr.evlanex.gestion.suivi.TypeSuivi();
            type.setLibelle("ENTRETIEN");
            DAOFactory.getTypeSuiviDAO().create(type);
        }
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(5);
        // Both follow-ups use the lot of the tenant's current lease.
        fr.evlanex.gestion.lot.Lot lot = DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot();
        // Deux suivis du même lot, l'un avec ce locataire, l'autre sans (la fiche n'en crée pas sans locataire)
        fr.evlanex.gestion.suivi.Suivi[] suivis = new fr.evlanex.gestion.suivi.Suivi[2];
        for (int i = 0; i < 2; i++) {
            suivis[i] = new fr.evlanex.gestion.suivi.Suivi();
            suivis[i].setLot(lot);
            // Only the first follow-up has a tenant.
            suivis[i].setLocataire(i == 0 ? loc : null);
            suivis[i].setTypeSuivi(DAOFactory.getTypeSuiviDAO().getListeObj().get(0));
            suivis[i].setUtilisateur(DAOFactory.getUtilisateurDAO().getListeObj().get(0));
            suivis[i].setLibelle(i == 0 ? "AVEC LOCATAIRE" : "SANS LOCATAIRE");
            // Each follow-up gets its own folder, for example SuiviS30 and SuiviS31 after the
            // separator.
            suivis[i].setDossier(File.separator + "SuiviS3" + i);
            DAOFactory.getSuiviDAO().create(suivis[i]);
        }
        try {
            fermerOnglet("SUIVI");
            fr.evlanex.gestion.suivi.SuiviController s = (fr.evlanex.gestion.suivi.SuiviController) ouvrir("afficherFicheSuivi", "suiviC");
            // Double clic dans une liste des suivis : le suivi avec locataire, puis celui sans
            for (fr.evlanex.gestion.suivi.Suivi x : suivis) {
                ProgrammeDemarre.surFx(() -> {
                    s.setSuivi(x);
                    s.details(null);
                });
            }
            // Changes the label of the second follow-up, which is the one now shown.
            texte(s, "tfLibelle", "SANS LOCATAIRE MODIFIE");
            // Valider, puis Valider encore : la fiche reste ouverte sur le suivi enregistré
            action(s, "valider");
            action(s, "valider");
            sansErreur();
            // Read back from the database by the number of the follow-up without tenant.
            fr.evlanex.gestion.suivi.Suivi lu = DAOFactory.getSuiviDAO().find(suivis[1].getNum());
            assertEquals("SANS LOCATAIRE MODIFIE", lu.getLibelle());
            assertNull(lu.getLocataire(), "locataire du suivi précédent enregistré");
        } finally {
            // Both follow-ups are deleted even if an assertion fails.
            for (fr.evlanex.gestion.suivi.Suivi x : suivis) {
                DAOFactory.getSuiviDAO().delete(x);
            }
        }
    }

    // ---- Factures fournisseurs : saisie, validation, paiement, historique ----

    @Test
    @Order(19)
    void chaineFactureFournisseur() throws Exception {
        // Creates the supplier picked in the invoice form below.
        creerTiers("afficherFicheFournisseur", "fournisseurC", "FOURNH3", false, () -> DAOFactory.getFournisseurDAO().getListeObj());
        // Saisie par la fiche Factures, rouverte pour relire ses listes (fournisseur créé après sa première ouverture)
        fermerOnglet("FACTURES");
        Object c = ouvrir("afficherFicheFacture", "factureC");
        // The handler name is matched exactly, capital letter included.
        action(c, "Ajouter");
        // Skins are applied after switching to creation so the combos below behave as on first
        // display.
        habiller();
        texte(c, "tfLibelle", "ENTRETIEN H3");
        texte(c, "tfNumero", "FH3-001");
        // The amount is typed as text, as a user would enter it.
        texte(c, "tfMontant", "120.00");
        FactureController f = (FactureController) c;
        // The owner is the one of the first lease's lot, so the invoice has an owner known to the
        // data set.
        fr.evlanex.gestion.proprietaire.Proprietaire pro = DAOFactory.getHabiterDAO().getListeObj().get(0).getLeLot().getLeProprietaire();
        ProgrammeDemarre.surFx(() -> {
            // Supplier found by name ignoring case, first heading offered, and owner matched by
            // number.
            f.cbxFournisseur.setValue(f.cbxFournisseur.getItems().stream().filter(x -> "FOURNH3".equalsIgnoreCase(x.getNom())).findFirst().get());
            f.cbxRubrique.setValue(f.cbxRubrique.getItems().get(0));
            f.cbxProprietaire.setValue(f.cbxProprietaire.getItems().stream().filter(p -> p.getNum() == pro.getNum()).findFirst().get());
        });
        action(c, "valider");
        sansErreur();
        // A supplier that reads the invoice again on each call, so later checks see the state
        // after validation and payment.
        java.util.function.Supplier<fr.evlanex.gestion.facture.Facture> lue = () -> DAOFactory.getFactureDAO().getListeObj().stream()
                .filter(x -> "FH3-001".equals(x.getNumero())).findFirst().orElse(null);
        assertNotNull(lue.get(), "facture non enregistrée ; " + f.lblError.getText());
        // Validation : écriture de charges à payer (chaque écran rouvert pour relire ses listes)
        fermerOnglet("VALIDATION FACTURES");
        ValidationFactureController v = (ValidationFactureController) ouvrir("afficherFicheValidationFacture", "validationFactureC");
        // Only the test invoice is ticked in the selection sub-controller's table.
        ProgrammeDemarre.surFx(() -> v.selectionFactureController.tvFactures.getItems().stream()
                .filter(x -> "FH3-001".equals(x.getNumero())).forEach(x -> x.setSelected(true)));
        // valider belongs to the selection sub-controller, not to the screen's own controller.
        action(v.selectionFactureController, "valider");
        vider();
        // The success message must be among the alerts; it is then cleared.
        assertTrue(ProgrammeDemarre.alertes().contains("Factures validées"), "alertes " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        // A validated invoice reads back with getEnReddition true.
        assertTrue(lue.get().getEnReddition(), "facture non validée");
        // Paiement : écriture de règlement, facture payée
        fermerOnglet("PAIEMENT FACTURE");
        PaiementFactureController pc = (PaiementFactureController) ouvrir("afficherFichePaiementFacture", "paiementFactureC");
        ProgrammeDemarre.surFx(() -> pc.selectionFactureController.tvFactures.getItems().stream()
                .filter(x -> "FH3-001".equals(x.getNumero())).forEach(x -> { x.setSelected(true); x.setNumCheque("1234567"); }));
        action(pc.selectionFactureController, "valider");
        vider();
        assertTrue(ProgrammeDemarre.alertes().contains("Factures payées"), "alertes " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        // A paid invoice reads back with getPayee true.
        assertTrue(lue.get().getPayee(), "facture non payée");
        // Historique des factures payées : fournisseur coché, actualiser, la facture est listée
        fermerOnglet("HISTORIQUE FACTURE");
        Object hc = ouvrir("afficherFicheHistoriqueFacture", "historiqueFactureC");
        // The supplier number is taken from the stored invoice.
        int fou = lue.get().getFournisseur().getNum();
        List<fr.evlanex.gestion.fournisseur.Fournisseur> fournisseurs = (List) champ(hc, "listeFournisseur");
        // Only this supplier stays ticked, so the history shows its invoices alone.
        ProgrammeDemarre.surFx(() -> fournisseurs.forEach(x -> x.setSelected(x.getNum() == fou)));
        action(hc, "refresh");
        javafx.scene.control.TableView<fr.evlanex.gestion.facture.Facture> tvh = (javafx.scene.control.TableView) champ(hc, "tvFacture");
        // The row is waited on rather than read at once, up to the 20000 timeout given to
        // attendre.
        ProgrammeDemarre.attendre(() -> tvh.getItems().stream().anyMatch(x -> "FH3-001".equals(x.getNumero())), 20000);
        sansErreur();
    }

    // ---- Les deux fenêtres de détail de la préparation d'assurance ----

    @Test
    @Order(20)
    void fenetresDetailPreparationAssurance() throws Exception {
        Object c = ouvrir("afficherFichePreparationAssurance", "preparationAssuranceC");
        // The exact parameter types are needed for getDeclaredMethod to find this method.
        Method m = c.getClass().getDeclaredMethod("afficherDetails", List.class, Boolean.class, Boolean.class, List.class);
        m.setAccessible(true);
        // Both values of the third argument are tried, one for each of the two detail windows.
        for (boolean locataire : new boolean[]{true, false}) {
            // Empty lists give a window with no lines.
            ProgrammeDemarre.surFx(() -> m.invoke(c, new ArrayList<>(), false, locataire, new ArrayList<>()));
            // The window is read from the controller field after each call.
            javafx.stage.Stage s = (javafx.stage.Stage) champ(c, "stagePreparation");
            assertTrue(s.isShowing());
            javafx.scene.Node valider = s.getScene().lookup("#btnValider");
            // With no line, the Valider button must be disabled.
            assertTrue(valider.isDisabled(), "sans ligne, pas de prélèvement");
            assertNotNull(s.getScene().lookup("#tvLignePreparationAssurance"));
            // Each window is closed on the FX thread before the next one is opened.
            ProgrammeDemarre.surFx(s::close);
        }
        sansErreur();
    }

    // ---- Virements d'un organisme répartis sur ses locataires, validés puis édités ----

    @Test
    @Order(21)
    void virementOrganisme() throws Exception {
        // An organisme is created only when none exists.
        if (DAOFactory.getOrganismeDAO().getListeObj().isEmpty()) {
            creerTiers("afficherFicheOrganisme", "organismeC", "ORGAH10", false, () -> DAOFactory.getOrganismeDAO().getListeObj());
        }
        fr.evlanex.gestion.organisme.Organisme org = DAOFactory.getOrganismeDAO().getListeObj().get(0);
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(4);
        // The tenant is linked to the organisme, paid by it, with 150.0 paid each time.
        loc.setOrganisme(org);
        loc.setAgencePayeeParOrga(true);
        loc.setMontantVerseParOrga(new fr.evlanex.app.tools.BigDecimalCompta(150.0));
        DAOFactory.getLocataireDAO().update(loc);
        fr.evlanex.gestion.organisme.VirementOrganismeController v = (fr.evlanex.gestion.organisme.VirementOrganismeController) ouvrir("afficherFicheVirementOrganisme", "virementOrganismeC");
        // The organisme is matched by number among the combo items.
        ProgrammeDemarre.surFx(() -> v.cbxOrganisme.getSelectionModel().select(v.cbxOrganisme.getItems().stream().filter(o -> o.getNum() == org.getNum()).findFirst().get()));
        action(v, "findObj");
        // findObj may fill the table later, so the test waits up to 10000 for the tenant's row.
        ProgrammeDemarre.attendre(() -> v.tvVirements.getItems().stream().anyMatch(x -> x.getLocataire().getNum() == loc.getNum()), 10000);
        ProgrammeDemarre.surFx(() -> {
            // Marks the tenant's rows as received, then recomputes the total in the same FX turn
            // so the total matches the ticks.
            v.tvVirements.getItems().stream().filter(x -> x.getLocataire().getNum() == loc.getNum()).forEach(x -> x.setRecu(true));
            v.calculTotal();
        });
        action(v, "valider");
        vider();
        // The success message must be among the alerts before the PDF is made.
        assertTrue(ProgrammeDemarre.alertes().contains("Virement(s) validé(s)"), "alertes " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        int avant = pdfs("VirementOrganisme").size();
        action(v, "genererPDF");
        attendrePdf("VirementOrganisme", avant);
        sansErreur();
    }

    // ---- Liste des règlements d'une origine ----

    @Test
    @Order(29)
    void listeDesReglementsDUneOrigine() throws Exception {
        // La base tient des règlements d'autres origines (le virement d'organisme validé plus haut)
        int reaffectations = ComptabiliteTest.entier("Metier", "SELECT COUNT(*) FROM T_REGLEMENTLOCATAIRE_REG WHERE REG_ORIGINEREGLEMENT = ?",
                OrigineReglement.REAFFECTATION_AUTOMATIQUE_TROP_PERCU.getValue());
        // More settlements in total than of the chosen origin means other origins exist, so the
        // filter has something to leave out.
        assertTrue(ComptabiliteTest.entier("Metier", "SELECT COUNT(*) FROM T_REGLEMENTLOCATAIRE_REG") > reaffectations);
        // This sidebar handler opens the settlement selection window found by its title next.
        action(ProgrammeDemarre.sidebar(), "pdfListeReglements");
        javafx.scene.Parent f = ProgrammeDemarre.fenetre("Sélection de reglements");
        // The origin is picked by enum name and the date range is wide enough, from 2000 to five
        // years ahead, to include every settlement.
        ProgrammeDemarre.surFx(() -> {
            ((javafx.scene.control.ComboBox<String>) f.lookup("#cbxListeReg")).getSelectionModel().select(OrigineReglement.REAFFECTATION_AUTOMATIQUE_TROP_PERCU.name());
            ((javafx.scene.control.DatePicker) f.lookup("#dpGauche")).setValue(java.time.LocalDate.of(2000, 1, 1));
            ((javafx.scene.control.DatePicker) f.lookup("#dpDroite")).setValue(java.time.LocalDate.now().plusYears(5));
        });
        // The Imprimer click is run inside EditionsTest.pdf, which hands back the PDF text read
        // under the ListeReglement prefix.
        String t = EditionsTest.pdf("ListeReglement", () -> {
            ProgrammeDemarre.bouton(f, "Imprimer").fire();
            return null;
        });
        // The selection window is hidden once the PDF is read.
        ProgrammeDemarre.surFx(() -> f.getScene().getWindow().hide());
        // Seuls les règlements de l'origine choisie sont listés
        assertEquals("Nombrereglement:" + reaffectations, EditionsTest.ligne(t, "Nombre reglement"), t);
    }

    // ---- Publipostage des locataires : des lots aux descriptions différentes ----

    // ---- Publipostage des attestations échues : le dernier indice du bail ----

    @Test
    @Order(31)
    void publipostageAttestationDernierIndice() throws Exception {
        // Another tenant in place, chosen by rank 6.
        fr.evlanex.gestion.locataire.Locataire loc = locataireEnPlace(6);
        // Un indice saisi comme l'écran Indices l'enregistre, posé en dernier indice du bail le temps du test
        DAOFactory.getIndiceDAO().create(new fr.evlanex.gestion.indice.Indice(0, 2098, 3, new fr.evlanex.app.tools.BigDecimalCompta(131.31),
                new fr.evlanex.gestion.parametre.TypeIndice(1, "IRL")));
        // The created index is read back through findLastIndice, and the CSV checks below expect
        // its year 2098 and value 131.31.
        fr.evlanex.gestion.indice.Indice dernier = DAOFactory.getIndiceDAO().findLastIndice(3, 2097, 1);
        fr.evlanex.gestion.habiter.Habiter hab = DAOFactory.getHabiterDAO().find(loc.getNum());
        // The lease's current last index is kept for restoring in the finally block.
        fr.evlanex.gestion.indice.Indice ancien = hab.getLeDernierIndice();
        fr.evlanex.gestion.attestation.Attestation att = new fr.evlanex.gestion.attestation.Attestation();
        att.setNomAssureur("ASSUR31");
        att.setNumContrat("31");
        // Overdue expiry so that the attestation is listed.
        att.setEcheance(java.time.LocalDate.now().minusDays(10));
        att.setEntretienAgence(false);
        att.setLocataire(loc);
        att.setTypeAttestation(DAOFactory.getTypeAttestationDAO().getListeObj().get(0));
        Path doc = Files.createTempDirectory("publipostage").resolve("attestations.doc");
        try {
            // Set inside the try so that the finally block always restores the lease's index.
            hab.setLeDernierIndice(dernier);
            DAOFactory.getHabiterDAO().update(hab);
            int num = DAOFactory.getAttestationDAO().create(att).getNum();
            Object c = ouvrir("afficherFicheAssurance", "assuranceLocataireC");
            action(c, "fillTvAttestation");
            javafx.scene.control.TableView<fr.evlanex.gestion.attestation.AttestationLot> tv = (javafx.scene.control.TableView) champ(c, "tvAttestation");
            // Only the new attestation is ticked, by number, so the CSV has one data row.
            ProgrammeDemarre.surFx(() -> tv.getItems().forEach(a -> a.getAttestation().setSelected(a.getAttestation().getNum() == num)));
            // Publipostage : la fenêtre d'ajout de l'historique (comme son bouton), puis le document choisi
            fr.evlanex.gestion.relances.AjoutHistoriqueController h = (fr.evlanex.gestion.relances.AjoutHistoriqueController) action(c, "ajoutHistorique");
            try {
                action(h, "docExport");
                // makeMailMerging is called with the temporary path, standing in for the file the
                // user would choose.
                ProgrammeDemarre.surFx(() -> h.makeMailMerging(doc.toString()));
            } finally {
                // Both the mail merge window and the popup are closed, even when the export fails.
                ProgrammeDemarre.surFx(() -> {
                    ProgrammeDemarre.fenetre("Publipostage").getScene().getWindow().hide();
                    h.stage.close();
                });
            }
        } finally {
            // The attestation is deleted, the lease gets its old index back, and only then is the
            // created index deleted, once the lease no longer points to it.
            DAOFactory.getAttestationDAO().delete(att);
            hab.setLeDernierIndice(ancien);
            DAOFactory.getHabiterDAO().update(hab);
            DAOFactory.getIndiceDAO().delete(dernier);
        }
        // The CSV lies beside the .doc under the same base name.
        List<org.apache.commons.csv.CSVRecord> csv = org.apache.commons.csv.CSVFormat.DEFAULT.parse(Files.newBufferedReader(doc.resolveSibling("attestations.csv"))).getRecords();
        List<String> entete = csv.get(0).toList();
        // The header plus one row, one row for each ticked attestation.
        assertEquals(2, csv.size(), "une ligne par attestation cochée");
        // The lease's last index columns hold the created index's year and value.
        assertEquals("2098", csv.get(1).get(entete.indexOf("DER_IND_Annee")), entete + "\n" + csv.get(1).toList());
        assertEquals("131.31", csv.get(1).get(entete.indexOf("DER_IND_Valeur")));
    }

    // ---- Suivi : un nouveau suivi sans locataire ----

    @Test
    @Order(32)
    void nouveauSuiviSansLocataire() throws Exception {
        if (DAOFactory.getTypeSuiviDAO().getListeObj().isEmpty()) {
            fr.evlanex.gestion.suivi.TypeSuivi type = new fr.evlanex.gestion.suivi.TypeSuivi();
            type.setLibelle("ENTRETIEN");
            DAOFactory.getTypeSuiviDAO().create(type);
        }
        // Count before the attempt, to show afterwards that nothing was stored.
        int avant = DAOFactory.getSuiviDAO().getListeObj().size();
        fermerOnglet("SUIVI");
        fr.evlanex.gestion.suivi.SuiviController s = (fr.evlanex.gestion.suivi.SuiviController) ouvrir("afficherFicheSuivi", "suiviC");
        // Ajouter, libellé, aucun locataire choisi, Valider
        action(s, "ajouter");
        texte(s, "tfLibelle", "SANS LOCATAIRE S32");
        // Cleared right before valider so the assertion below sees only the message it raises.
        ProgrammeDemarre.clearAlertes();
        action(s, "valider");
        vider();
        // Le suivi ne peut être enregistré sans le lot du locataire : la fiche le dit et reste en création
        assertEquals(List.of("Choisir un locataire : le suivi n'est pas enregistré"), ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        // The form stays in creation mode after the refusal.
        assertEquals("create", s.action);
        // The number of follow-ups is unchanged, so nothing was stored.
        assertEquals(avant, DAOFactory.getSuiviDAO().getListeObj().size());
    }
}
