/*
 * Drives the rental chain end to end through the application's own screens, against one started
 * application and its database, then checks the results through the DAOs and the files written
 * under the company's document folder. Tests run in @Order value order, not source order, and
 * share state only through the database. Test 1 creates owner DURAND, test 2 his lot with a 600
 * rent line, and test 3 tenant MARTIN; every later test finds them again by name through
 * proprietaire(), lot() and locataire(). Controls are reached through ProgrammeDemarre.surFx, node
 * lookups by id, and the reflective reader champ. debutTest is reset before each test, so pdfs and
 * several SEPA checks keep only files written during that test.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.editionDesRedditions.EditionRedditionController;
import fr.evlanex.gestion.editionDesRedditions.oldEditionDesRedditionsDAO;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.impayesLocataires.Impaye;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.MatriceController;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.TypeIndice;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.preparationFraisProprietaire.LignePreparationFraisProprietaire;
import fr.evlanex.gestion.preparationReddition.PreparationRedditionController;
import fr.evlanex.gestion.preparationReddition.newPreparationRedditionController;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.revision.Revision;
import fr.evlanex.gestion.rubrique.ModuleRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.validationReddition.newValidationRedditionController;
import fr.evlanex.gestion.validationReglementLocataire.Remise;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataire;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.controlsfx.control.MaskerPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Chaîne locative par les écrans : propriétaire, lot, locataire, appel de loyer, règlement, reddition.
 */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChaineLocativeTest {

    /** Bail commencé au premier du mois dernier : l'appel du mois courant est dû. */
    private static final LocalDate DEBUT_BAIL = LocalDate.now().minusMonths(1).withDayOfMonth(1);

    /**
     * Owner IBAN typed in test 1. The reddition and acompte SEPA files must then contain it. It
     * matches the IBAN that CalculBancairesTest computes for the same bank codes.
     */
    private static final String IBAN_PRO = "FR7630006000011234567890189";

    /**
     * First day of the current month. A rent call for the month is looked up from MOIS to
     * MOIS.withDayOfMonth(MOIS.lengthOfMonth()); in a 30-day month that is day 1 to day 30.
     */
    private static final LocalDate MOIS = LocalDate.now().withDayOfMonth(1);

    /** Début du test en cours (ms), pour ne retenir que les fichiers qu'il a produits. */
    private static long debutTest;

    /**
     * Starts the application once for the whole class. Every test depends on this, and on the data
     * left by the tests ordered before it.
     */
    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
    }

    @BeforeEach
    void debut() {
        // The time is cut to whole seconds, for example 1 700 000 123 456 ms becomes 1 700 000 123
        // 000. A file stamped with a whole-second modification time in the same second then still
        // passes the lastModified >= debutTest filters.
        debutTest = System.currentTimeMillis() / 1000 * 1000;
    }

    @Test
    @Order(1)
    void creerProprietaire() throws Exception {
        // The screen must be open before the controller's subcontrollers (coordonneesController,
        // compteBancairePersonneController) are used inside the FX block.
        ProprietaireController c = ouvrirProprietaire();
        ProgrammeDemarre.surFx(() -> {
            c.ajouter();
            c.coordonneesController.tfNom.setText("DURAND");
            c.coordonneesController.tfPrenom.setText("Paul");
            c.coordonneesController.tfAdresse1.setText("2 rue Haute");
            // La ville est proposée d'après le code postal saisi (communes livrées par la migration)
            c.coordonneesController.tfCp.setText("20000");
            // The postal code listener fills the town combo. The list must equal exactly these two
            // towns in this order. A code with a single town, like 75001, gets its value selected
            // directly.
            assertEquals(List.of("AJACCIO", "LECCI"), c.coordonneesController.cbxVille.getItems());
            c.coordonneesController.tfCp.setText("75001");
            assertEquals("PARIS", c.coordonneesController.cbxVille.getValue());
            // Reddition payée par virement : type de paiement et coordonnées bancaires
            ComboBox<TypePaiement> types = c.compteBancairePersonneController.cbxTypePaiement;
            // The payment type is picked by its number. If no item has number 2, ifPresent does
            // nothing and the form keeps its default; the check after saving then fails.
            types.getItems().stream().filter(t -> t.getNum() == 2).findFirst().ifPresent(t -> types.getSelectionModel().select(t));
            c.compteBancairePersonneController.tfIban.setText(IBAN_PRO);
            c.compteBancairePersonneController.tfBic.setText("BNPAFRPP");
            c.valider();
        });
        // The owner number is only known after saving, so the owner is found by name. The failure
        // message lists the dialogs shown, which usually explain a refused save.
        Proprietaire p = DAOFactory.getProprietaireDAO().getListeObj().stream()
                .filter(x -> "DURAND".equals(x.getNom())).findFirst().orElse(null);
        assertNotNull(p, "propriétaire non créé ; dialogues : " + ProgrammeDemarre.alertes());
        // The owner is reread with find by number to check what was stored, not the in-memory list
        // entry: payment type 2 and the town picked from the postal code.
        assertEquals(2, DAOFactory.getProprietaireDAO().find(p.getNum()).getTypePaiement().getNum());
        assertEquals("PARIS", DAOFactory.getProprietaireDAO().find(p.getNum()).getVille().trim());
    }

    @Test
    @Order(2)
    void creerLotAvecMatrice() throws Exception {
        Proprietaire p = proprietaire();
        // The lot screen is shown first, and lotC is read from the sidebar only after that call.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLot(null));
        LotController c = ProgrammeDemarre.sidebar().lotC;
        ProgrammeDemarre.surFx(() -> {
            // Starts a new lot attached to the owner's number and code, before its fields are
            // filled.
            c.ajouterLot(p.getNum(), p.getCode());
            this.<TextInputControl>champ(c, "tfAdresse1").setText("5 avenue Basse");
            this.<TextInputControl>champ(c, "tfCp").setText("75002");
            this.<ComboBox<String>>champ(c, "cbxVille").setValue("PARIS");
            // An 8 % fee rate. Test 7 reads it back as 48 of fees on the 600 rent.
            this.<TextInputControl>champ(c, "tfPourcentageHono").setText("8");
            // Matrice : rubrique Loyer ajoutée puis montant saisi
            TableView<Rubrique> tvRub = this.<ModuleRubriqueController>champ(c, "moduleRubriqueController").tvRubrique;
            // Selects the rubric with numProp 1 (the Loyer rubric) in the rubric table.
            // addListeLignesMatrices then adds the selected rubric as a matrix line. If no rubric
            // matches, nothing is selected and the line count check fails.
            tvRub.getItems().stream().filter(r -> r.getNumProp() == 1).findFirst().ifPresent(r -> tvRub.getSelectionModel().select(r));
            c.addListeLignesMatrices(null);
            TableView<LigneMatrice> tv = this.<MatriceController>champ(c, "matriceController").tvMatrice;
            tv.getSelectionModel().select(0);
            // The seventh column (index 6) is cast as the amount column of the matrix; the cast is
            // unchecked. Its row 0 is the line just added.
            TableColumn<LigneMatrice, BigDecimalCompta> colMon = (TableColumn<LigneMatrice, BigDecimalCompta>) tv.getColumns().get(6);
            // Fires an edit-commit event on that column, as if the user had typed 600 in the cell.
            // The column's commit handler then stores the amount in the line. Setting the value on
            // the line directly would skip that handler.
            Event.fireEvent(colMon, new TableColumn.CellEditEvent<>(tv, new TablePosition<>(tv, 0, colMon),
                    TableColumn.editCommitEvent(), new BigDecimalCompta("600")));
            c.valider();
        });
        // Takes the owner's first lot, or null, which the next assertion reports with the dialogs
        // shown.
        Lot lot = DAOFactory.getLotDAO().getListeObjBy(p.getNum()).stream().findFirst().orElse(null);
        assertNotNull(lot, "lot non créé ; dialogues : " + ProgrammeDemarre.alertes());
        // The lot's matrix is fetched first, then its lines. Exactly one line must exist.
        List<LigneMatrice> lignes = DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(DAOFactory.getMatriceDAO().find(lot));
        assertEquals(1, lignes.size());
        // compareTo ignores scale, so a stored 600.00 equals 600.
        assertEquals(0, new BigDecimal("600").compareTo(lignes.get(0).getMontantProp()));
    }

    @Test
    @Order(3)
    void creerLocataireAvecBail() throws Exception {
        Lot lot = lot();
        // Indice de référence du type de bail proposé (base neuve sans indices ; écran Indices)
        TypeIndice type = DAOFactory.getTypeBailDAO().getListeObj().get(0).getLeTypeIndice();
        // Index number 0 for a new row, last year, quarter 4, value 140.59. Test 30 later divides
        // the rent by this value when it revises the rent.
        DAOFactory.getIndiceDAO().create(new Indice(0, LocalDate.now().getYear() - 1, 4, new BigDecimalCompta("140.59"), type));
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLocataire(null));
        LocataireController c = ProgrammeDemarre.sidebar().locataireC;
        ProgrammeDemarre.surFx(() -> {
            c.ajouter();
            // Fenêtre « Ajouter locataire » : lot vacant choisi, date de début, Valider
            Parent f = ProgrammeDemarre.fenetre("Ajouter locataire");
            // The Ajouter locataire window is searched by node id. The lot is matched by number,
            // since the table holds its own Lot objects.
            TableView<Lot> tvLots = (TableView<Lot>) f.lookup("#tvLots");
            tvLots.getItems().stream().filter(l -> l.getNum() == lot.getNum()).findFirst()
                    .ifPresent(l -> tvLots.getSelectionModel().select(l));
            ((DatePicker) f.lookup("#dpDateDebut")).setValue(DEBUT_BAIL);
            // The lease start is set before Valider, so the lease begins on DEBUT_BAIL. The call
            // for the current month is then already due in test 4.
            ProgrammeDemarre.bouton(f, "Valider").fire();
            c.coordonneesController.tfNom.setText("MARTIN");
            c.coordonneesController.tfPrenom.setText("Luc");
            // Table des communes vide : la ville d'envoi est choisie à la main
            c.quittancementController.cbxVilleQuittan.setValue("PARIS");
            c.valider();
        });
        // locataire() returns null when no tenant is named MARTIN, which the next line reports.
        Locataire loc = locataire();
        assertNotNull(loc, "locataire non créé ; dialogues : " + ProgrammeDemarre.alertes());
        // The lease is checked from the lot's side: the lot's tenant list must contain MARTIN's
        // number.
        assertTrue(DAOFactory.getLocataireDAO().getListeLocByLot(lot.getNum()).stream().anyMatch(l -> l.getNum() == loc.getNum()), "bail absent");
    }

    @Test
    @Order(4)
    void appelsAutomatiquesDuMois() throws Exception {
        Locataire loc = locataire();
        // Earlier dialog texts are cleared, so the wait below only matches the message from this
        // generation.
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheAppelLoyer(null));
        // The automatic call controller is a field of appelLoyerC, reached through champ. Its
        // month and year default to the current ones.
        Object auto = champ(ProgrammeDemarre.sidebar().appelLoyerC, "appelLoyerAutomatiqueController");
        // Mois et année proposés : le mois courant ; bouton Ok
        ProgrammeDemarre.surFx(() -> this.<Button>champ(auto, "btnOk").fire());
        // Generation runs in the background. The test waits up to 60 s for a dialog containing
        // "ont été générés".
        ProgrammeDemarre.attendre(() -> ProgrammeDemarre.alertes().stream().anyMatch(a -> a.contains("ont été générés")), 60_000);
        // The call is looked up for this tenant over the whole current month. Its amount must be
        // the 600 matrix line from test 2.
        Appel appel = DAOFactory.getAppelDAO().find(loc, MOIS, MOIS.withDayOfMonth(MOIS.lengthOfMonth()));
        assertNotNull(appel, "appel non généré ; dialogues : " + ProgrammeDemarre.alertes());
        assertEquals(0, new BigDecimal("600").compareTo(appel.getMontant()));
        // The accounting entry of the call is found by the key "QU" followed by the call number,
        // for example QU17 for call 17.
        assertNotNull(DAOFactory.getEcritureDAO().find("QU" + appel.getNum()), "écriture de l'appel absente");
    }

    @Test
    @Order(5)
    void reglementAffecteALAppel() throws Exception {
        Locataire loc = locataire();
        // Precondition: at least one call is still open for payment before the payment is entered.
        assertFalse(DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(loc, false).isEmpty(), "aucun appel à régler");
        menu("btnReglementLocataire");
        Node fiche = ProgrammeDemarre.onglet("REGLEMENTS LOCATAIRE").getContent();
        ProgrammeDemarre.surFx(() -> {
            // Tenant, Ajouter, amount and Valider run in one FX block, in the order a user would
            // follow.
            choisirLocataire(fiche, loc);
            ProgrammeDemarre.bouton(fiche, "Ajouter").fire();
            // Chèque (type proposé en premier), affectation automatique du montant
            ((TextInputControl) fiche.lookup("#tfMontant")).setText("600.00");
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        // MARTIN has exactly one payment, and no open call remains: the 600 payment settled the
        // 600 call.
        assertEquals(1, DAOFactory.getReglementLocataireDAO().getListeBy(loc.getNum()).size(), "dialogues : " + ProgrammeDemarre.alertes());
        assertTrue(DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(loc, false).isEmpty(), "appel non soldé");
    }

    @Test
    @Order(6)
    void validationBordereauDeRemise() throws Exception {
        Locataire loc = locataire();
        // The count of payments waiting for validation is read before validating, so the check
        // below only needs it to drop by one.
        int aValider = DAOFactory.getValidationReglementLocataireDAO().getNbReglementsAValider();
        ProgrammeDemarre.clearAlertes();
        // The payments tab is closed first, then the validation screen is opened from the menu.
        fermer("REGLEMENTS LOCATAIRE");
        menu("btnValidationBordReglementLocataire");
        Node fiche = ProgrammeDemarre.onglet("VALIDATION REG").getContent();
        ProgrammeDemarre.surFx(() -> {
            TableView<ValidationReglementLocataire> tv = (TableView<ValidationReglementLocataire>) fiche.lookup("#tvListeReglementAValider");
            // Only MARTIN's rows are ticked and every other row is unticked, so exactly one
            // payment is validated.
            tv.getItems().forEach(v -> v.setSelected(v.getLeLocataire().getNum() == loc.getNum()));
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        assertTrue(ProgrammeDemarre.alertes().contains("Validation effectuée."), "dialogues : " + ProgrammeDemarre.alertes());
        // Both the confirmation dialog and a count one lower are required.
        assertEquals(aValider - 1, DAOFactory.getValidationReglementLocataireDAO().getNbReglementsAValider());
    }

    @Test
    @Order(7)
    void preparationReddition() throws Exception {
        fermer("VALIDATION REG");
        ProgrammeDemarre.clearAlertes();
        menu("btnPrepaReddition");
        // newPrepaReddC is read from the sidebar after the menu click. It stays null if opening
        // was refused, for example when a dialog blocks the preparation.
        newPreparationRedditionController c = champ(ProgrammeDemarre.sidebar(), "newPrepaReddC");
        assertNotNull(c, "préparation non ouverte ; dialogues : " + ProgrammeDemarre.alertes());
        // The owner table is loaded behind the wait mask, so the test waits for the mask before
        // ticking rows. It waits again after the search, before reading the results.
        attendreMasque();
        ProgrammeDemarre.surFx(() -> {
            // Only DURAND is ticked, so the search below returns his reddition alone among the
            // ticked owners.
            c.tvProprio.getItems().forEach(p -> p.setSelected(p.getNum() == proprietaire().getNum()));
            c.btnRechercheReddition.fire();
        });
        attendreMasque();
        // orElseThrow fails the test if DURAND has no reddition in the results.
        newReddition r = c.tvReddition.getItems().stream().filter(x -> x.getProprietaire().getNum() == proprietaire().getNum()).findFirst().orElseThrow();
        // 600 de loyer moins 8 % d'honoraires HT (48) et leur TVA à 20 % (9,60)
        assertEquals(0, new BigDecimal("542.40").compareTo(r.getMontantAffichage()), "montant " + r.getMontantAffichage() + " ; dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(8)
    void validationRedditionEtVirementSepa() throws Exception {
        newPreparationRedditionController prepa = champ(ProgrammeDemarre.sidebar(), "newPrepaReddC");
        ProgrammeDemarre.clearAlertes();
        // Validating the preparation opens the validation screen, whose controller newvalidReddC
        // is read next.
        ProgrammeDemarre.surFx(() -> prepa.valider(null));
        newValidationRedditionController c = champ(ProgrammeDemarre.sidebar(), "newvalidReddC");
        assertNotNull(c, "validation non ouverte ; dialogues : " + ProgrammeDemarre.alertes());
        assertTrue(c.tvRedditionVirement.getItems().stream().anyMatch(x -> x.getProprietaire().getNum() == proprietaire().getNum()));
        // Coordonnées bancaires de l'agence sur le journal de banque (écran Journaux)
        Journal j = c.cbxJournal.getValue();
        j.setCodeIBAN("FR7610107001011234567890129");
        j.setCodeBIC("BREDFRPP");
        j.setCodeBanque("BRED");
        j.setSocieteEmettrice(ProgrammeDemarre.SOCIETE);
        DAOFactory.getJournalDAO().update(j);
        // The SEPA folder is the documents root, then the company's document folder, then SEPA.
        File sepa = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator
                + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA");
        ProgrammeDemarre.surFx(() -> c.btnGenererSepa.fire());
        // The folder must hold exactly one file named SEPA-Redditions-. It must contain DURAND's
        // IBAN and the 542.40 amount.
        File[] fichiers = sepa.listFiles((d, n) -> n.startsWith("SEPA-Redditions-"));
        assertTrue(fichiers != null && fichiers.length == 1, "fichier SEPA absent ; dialogues : " + ProgrammeDemarre.alertes());
        String xml = Files.readString(fichiers[0].toPath());
        assertTrue(xml.contains(IBAN_PRO) && xml.contains("542.40"), xml);
        // After the transfer is validated, the query findReddition(false, true) must come back
        // empty.
        ProgrammeDemarre.surFx(() -> c.btnValiderVirement.fire());
        assertTrue(DAOFactory.getPreparationRedditionDAO().findReddition(false, true).isEmpty(), "reddition non validée ; dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(16)
    void virementSepaSansLaRedditionNegativeEcartee() throws Exception {
        newValidationRedditionController c = champ(ProgrammeDemarre.sidebar(), "newvalidReddC");
        // Reddition de DURAND (542,40) lue comme l'onglet Virements les lit, et une reddition négative
        // (0 - 100) d'un autre propriétaire, que la compensation écarte : redditions négatives non validables
        newReddition positive = DAOFactory.getPreparationRedditionDAO().findReddition(true, true).stream()
                .filter(x -> x.getProprietaire().getNum() == proprietaire().getNum()).findFirst().orElseThrow();
        Proprietaire autre = new Proprietaire();
        // The second owner only needs a number different from DURAND's; it is never saved.
        autre.setNum(positive.getProprietaire().getNum() + 1);
        newReddition negative = new newReddition();
        negative.setNouveau(false);
        negative.setProprietaire(autre);
        negative.setMontantRecette(new BigDecimalCompta("0"));
        // Income 0 and expenses 100 make a reddition of -100, which the SEPA generation must leave
        // out.
        negative.setMontantDepense(new BigDecimalCompta("100"));
        negative.setMontantHonoHT(new BigDecimalCompta("0"));
        negative.setMontantHonoTTC(new BigDecimalCompta("0"));
        negative.setMontantTVA(new BigDecimalCompta("0"));
        File sepa = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator
                + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA");
        // The setting is saved here and restored in finally, so turning it off does not leak into
        // later tests.
        boolean valideRedNeg = Parametre.getMyInstance().isValideRedNeg();
        File[] fichiers = null;
        try {
            Parametre.getMyInstance().setValideRedNeg(false);
            ProgrammeDemarre.surFx(() -> {
                // The controller's private list of transfers is replaced by reflection with the
                // two redditions. The total field is then recomputed from that list before the
                // SEPA button is fired.
                java.lang.reflect.Field f = newValidationRedditionController.class.getDeclaredField("listeRedditionsVirement");
                f.setAccessible(true);
                List<newReddition> liste = new java.util.ArrayList<>(List.of(positive, negative));
                f.set(c, liste);
                c.calculTotal(liste, c.tfTotalVirement);
                c.btnGenererSepa.fire();
                // The explicit return makes the block value-returning; the value itself is not
                // used.
                return null;
            });
            // Only SEPA-Redditions- files modified since debutTest count. The file from test 8
            // does not.
            fichiers = sepa.listFiles((d, n) -> n.startsWith("SEPA-Redditions-") && new File(d, n).lastModified() >= debutTest);
            assertTrue(fichiers != null && fichiers.length == 1, "fichier SEPA absent ; dialogues : " + ProgrammeDemarre.alertes());
            String xml = Files.readString(fichiers[0].toPath());
            // Somme de contrôle = total des virements du fichier, sans la reddition écartée
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<CtrlSum>([^<]+)</CtrlSum>").matcher(xml);
            int n = 0;
            while (m.find()) {
                // Each CtrlSum must be 542.40 and not 442.40: the -100 reddition is neither paid
                // nor subtracted.
                assertEquals(0, new BigDecimal("542.40").compareTo(new BigDecimal(m.group(1))), xml);
                n++;
            }
            // The file must contain exactly two CtrlSum elements.
            assertEquals(2, n, xml);
        } finally {
            // Restores the setting, then deletes this test's SEPA file. Both run even when an
            // assertion above failed.
            Parametre.getMyInstance().setValideRedNeg(valideRedNeg);
            if (fichiers != null) {
                for (File f : fichiers) {
                    f.delete();
                }
            }
            // Reloads the controller's tables, dropping the injected two-reddition list.
            ProgrammeDemarre.surFx(() -> c.fillTvs());
        }
    }

    /** Reddition de l'ancien module enregistrée : la colonne des mois de la périodicité garde les mois du propriétaire. */
    @Test
    @Order(17)
    void redditionAncienModuleAvecLesMoisDeLaPeriodicite() throws Exception {
        Proprietaire p = DAOFactory.getProprietaireDAO().find(proprietaire().getNum());
        // A reddition of the old module: number 0 for a new row, the current month, amount 0, and
        // DURAND as read from the database, so his months are the stored ones.
        RedditionOld red = new RedditionOld(0, true, "", lot(), MOIS, MOIS.withDayOfMonth(MOIS.lengthOfMonth()), new BigDecimalCompta("0"), p, new java.util.ArrayList<>());
        DAOFactory.getOldRedditionDAO().create(red);
        try {
            // create must have filled a positive number. Otherwise the read-back below has nothing
            // to find.
            assertTrue(red.getNum() > 0, "dialogues : " + ProgrammeDemarre.alertes());
            // The reddition is read back through the old edition DAO, which rebuilds its owner.
            // The owner's months must match the stored ones.
            RedditionOld lue = oldEditionDesRedditionsDAO.getListeObjBy(List.of(red.getNum())).get(0);
            assertEquals(p.getMoisPeriodicite(), lue.getLeProprietaire().getMoisPeriodicite());
        } finally {
            // Les redditions de l'ancien module comptent pour le choix du module et l'historique
            ConnexionH2 cx = new ConnexionH2();
            // The test row is deleted with plain SQL on the "metier" connection.
            // try-with-resources closes the statement, and the inner finally closes the connection
            // even if the delete fails.
            try (java.sql.PreparedStatement ps = cx.getConnection("metier").prepareStatement("DELETE FROM T_OLDREDDITION_RED WHERE RED_NUM = ?")) {
                ps.setInt(1, red.getNum());
                ps.executeUpdate();
            } finally {
                cx.closeConnection();
            }
        }
    }

    /** Préparation des redditions : la table redessinée plusieurs fois, une coche ne recalcule le total qu'une fois. */
    @Test
    @Order(18)
    void preparationRedditionUnCalculParCoche() throws Exception {
        // A preparation of the old module held only in memory. The test ticks and unticks it, and
        // deletePrepaReddition clears stored preparations afterwards.
        oldPreparationReddition prep = new oldPreparationReddition(true, "", lot(), MOIS, MOIS.withDayOfMonth(MOIS.lengthOfMonth()),
                new BigDecimalCompta("0"), DAOFactory.getProprietaireDAO().find(proprietaire().getNum()), new java.util.ArrayList<>());
        try {
            // surFx returns the count taken inside the FX block, so the assertion runs outside it.
            int calculs = ProgrammeDemarre.surFx(() -> {
                // L'écran de préparation des redditions tenu par ce contrôleur
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fr/evlanex/gestion/preparationReddition/oldpreparationReddition.fxml"));
                // The factory returns a PreparationRedditionController whatever type FXML asks
                // for.
                loader.setControllerFactory(type -> new PreparationRedditionController());
                Parent vue = loader.load();
                PreparationRedditionController c = loader.getController();
                // Attaching the root to a Scene lets applyCss and layout actually style and lay
                // out the table. The Scene object itself is not kept.
                new Scene(vue, 800, 600);
                TableView<oldPreparationReddition> tv = champ(c, "tvListePrepRedd");
                tv.setItems(FXCollections.observableArrayList(prep));
                // Three refresh, CSS and layout passes stand for repeated redraws. The listener is
                // added only after them, so these passes are not counted.
                for (int i = 0; i < 3; i++) {
                    tv.refresh();
                    vue.applyCss();
                    vue.layout();
                }
                // Chaque calcul du total repasse le champ du total à droite
                int[] n = {0};
                // A property listener runs only when the value changes, so n counts each move of
                // the total field into CENTER_RIGHT.
                this.<TextField>champ(c, "tfMontantTotal").alignmentProperty().addListener((o, avant, apres) -> {
                    if (apres == Pos.CENTER_RIGHT) {
                        n[0]++;
                    }
                });
                // A single untick. Exactly one total computation, so exactly one count, must
                // follow.
                prep.setSelected(false);
                return n[0];
            });
            assertEquals(1, calculs);
        } finally {
            DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
        }
    }

    /** Préparation des redditions, « A payer en Aout » : le propriétaire aux mois de sa fiche (« Août ») est listé. */
    @Test
    @Order(19)
    void preparationRedditionAPayerEnAout() throws Exception {
        // The periodicity label has no accent ("Aout") while the owner's months write "Août". The
        // preparation must still be listed.
        assertTrue(prepaListee("Février, Mai, Août, Novembre", new Periodicite("A payer en Aout")));
    }

    /** Périodicité de la base au libellé de plus de 11 caractères : il n'en est pas tiré de mois. */
    @Test
    @Order(28)
    void preparationRedditionPeriodiciteLongueSansMois() throws Exception {
        // "Bimestrielle" has 12 characters. No month is drawn from it, so the preparation is not
        // listed.
        assertFalse(prepaListee("Février, Mai, Août, Novembre", new Periodicite(9, "Bimestrielle")));
    }

    /** Écran de préparation des redditions (ancien module) : la préparation du propriétaire DURAND, de ces mois, reste-t-elle au filtre de cette périodicité ? */
    private boolean prepaListee(String moisPro, Periodicite perio) throws Exception {
        Proprietaire p = DAOFactory.getProprietaireDAO().find(proprietaire().getNum());
        // The months are set on the in-memory owner only, and that object is passed into the
        // preparation; nothing is saved.
        p.setMoisPeriodicite(moisPro);
        oldPreparationReddition prep = new oldPreparationReddition(true, "", lot(), MOIS, MOIS.withDayOfMonth(MOIS.lengthOfMonth()),
                new BigDecimalCompta("0"), p, new java.util.ArrayList<>());
        try {
            return ProgrammeDemarre.surFx(() -> {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fr/evlanex/gestion/preparationReddition/oldpreparationReddition.fxml"));
                // The controller comes from the FXML itself. Its private list of preparations is
                // replaced by reflection, so the filter only sees this one.
                loader.load();
                Object c = loader.getController();
                java.lang.reflect.Field f = c.getClass().getDeclaredField("listPrepRedd");
                f.setAccessible(true);
                f.set(c, new java.util.ArrayList<>(List.of(prep)));
                ComboBox<Periodicite> cbx = champ(c, "cbxPeriodicite");
                // The periodicity is added to the combo and then selected, so the filter reads it
                // as the current choice.
                cbx.getItems().add(perio);
                cbx.getSelectionModel().select(perio);
                // Filtrage de la table, comme à l'appel interne (sans sauvegarde de la préparation)
                java.lang.reflect.Method filtre = c.getClass().getDeclaredMethod("filtrageTvPrepRedd", javafx.event.ActionEvent.class);
                filtre.setAccessible(true);
                filtre.invoke(c, (Object) null);
                // The result is whether the filtered table still holds this exact preparation.
                return this.<TableView<oldPreparationReddition>>champ(c, "tvListePrepRedd").getItems().contains(prep);
            });
        } finally {
            DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
        }
    }

    @Test
    @Order(9)
    void editionDesQuittancesEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        // ouvrir closes an already open tab of this title first, so the screen is rebuilt and
        // rereads the calls.
        ouvrir("btnEditionDesAppels", "EDITION AVIS/QUITTANCES");
        Node fiche = ProgrammeDemarre.onglet("EDITION AVIS").getContent();
        ProgrammeDemarre.surFx(() -> {
            TableView<Appel> tv = (TableView<Appel>) fiche.lookup("#tvAppelsTrouves");
            // The assertion runs inside the FX block, before any selection. The current month's
            // call from test 4 must be listed.
            assertTrue(tv.getItems().stream().anyMatch(a -> a.getLocataire().getNum() == locataire().getNum()), "appel du mois absent");
            // Only MARTIN's calls are ticked. The Quittance radio chooses receipts before the PDF
            // export is fired.
            tv.getItems().forEach(a -> a.setSelected(a.getLocataire().getNum() == locataire().getNum()));
            ((RadioButton) fiche.lookup("#rbQuittance")).setSelected(true);
            ((Button) fiche.lookup("#btnExportPDF")).fire();
        });
        attendreMasque();
        // Only PDFs over 1000 bytes written since debutTest under Appels, named from Quittance,
        // count.
        assertFalse(pdfs("Appels", "Quittance").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(10)
    void editionDesRedditionsEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnEditionDesRedditions", "EDITION DES REDDITIONS");
        EditionRedditionController c = champ(ProgrammeDemarre.sidebar(), "editionDesRedditionsC");
        ProgrammeDemarre.surFx(() -> {
            // The search must run before ticking, because it fills the table.
            c.btnRechercheReddition.fire();
            // Rows without a reddition are skipped by the null check. Only DURAND's validated
            // reddition is ticked.
            c.tvReddition.getItems().forEach(r -> r.setSelected(r.getReddition() != null && r.getReddition().getProprietaire().getNum() == proprietaire().getNum()));
            assertTrue(c.tvReddition.getItems().stream().anyMatch(r -> r.getSelected()), "reddition validée absente");
            c.btnExportPDF.fire();
        });
        attendreMasque();
        assertFalse(pdfs("Redditions", "Redditions").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(15)
    void saisieDUneLigneDeRevenusFonciers() throws Exception {
        Proprietaire p = proprietaire();
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnSaisieRevenusFonciers", "SAISIE REVENUS FONCIERS");
        Node fiche = ProgrammeDemarre.onglet("SAISIE REVENUS FONCIERS").getContent();
        ComboBox<Proprietaire> pros = (ComboBox<Proprietaire>) fiche.lookup("#cbxListePro");
        ComboBox<?> lots = (ComboBox<?>) fiche.lookup("#cbxListeLot");
        ComboBox<?> codes = (ComboBox<?>) fiche.lookup("#cbxListeCodeImp");
        // Selecting the owner fills the lot and tax code combos. The next line waits up to 10 s
        // until both have items.
        ProgrammeDemarre.surFx(() -> pros.getItems().stream().filter(x -> x.getNum() == p.getNum()).findFirst()
                .ifPresent(x -> pros.getSelectionModel().select(x)));
        ProgrammeDemarre.attendre(() -> !lots.getItems().isEmpty() && !codes.getItems().isEmpty(), 10_000);
        // A line is added first, then its lot, first tax code, label and amounts are set, and only
        // then "Valider ligne" is fired.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(fiche, "Ajouter ligne").fire());
        ProgrammeDemarre.surFx(() -> {
            lots.getSelectionModel().selectFirst();
            codes.getSelectionModel().selectFirst();
            ((TextInputControl) fiche.lookup("#tfLibelle")).setText("Travaux de peinture");
            ((TextInputControl) fiche.lookup("#tfMontantDep")).setText("120.00");
            ((TextInputControl) fiche.lookup("#tfMontantRec")).setText("0.00");
            ProgrammeDemarre.bouton(fiche, "Valider ligne").fire();
        });
        // The line is looked up among DURAND's lines for the current year by its label.
        assertTrue(DAOFactory.getRevenusFonciersDAO().getListeLRF(p, java.time.Year.now()).stream()
                .anyMatch(l -> "Travaux de peinture".equals(l.getLibelle())), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(14)
    void historiqueDesRedditionsEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheHistoriqueReddition(null));
        // fenetre finds the window by its title. It is null if the window did not open, which the
        // next assertion reports.
        Parent f = ProgrammeDemarre.fenetre("Edition Historique Reddition");
        assertNotNull(f, "fenêtre non ouverte ; dialogues : " + ProgrammeDemarre.alertes());
        // Tous les propriétaires (premier à dernier proposés), année en cours, bouton Export PDF
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(f, "Export PDF").fire());
        // Waits up to 60 s for the PDF. pdfs throws while the folder does not exist yet, and that
        // counts as not ready.
        ProgrammeDemarre.attendre(() -> {
            try {
                return !pdfs("Relances", "EditionHistoriqueReddition").isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 60_000);
        // The window is hidden so it does not stay open over later tests.
        ProgrammeDemarre.surFx(() -> f.getScene().getWindow().hide());
    }

    @Test
    @Order(11)
    void listesDesLoyersAppelesEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        // Each of these two menu buttons writes its PDF directly, with no form to fill.
        menu("btnListeLoyersAppeles");
        menu("btnListeLoyersAppelesParMois");
        // The trailing underscore keeps the two checks apart: "ListeLoyersAppelesParMois_….pdf"
        // does not start with "ListeLoyersAppeles_".
        assertFalse(pdfs("Listes", "ListeLoyersAppeles_").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
        assertFalse(pdfs("Listes", "ListeLoyersAppelesParMois_").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(12)
    void duplicataDuBordereauDeRemise() throws Exception {
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnDuplicataBordereauRemise", "DUPLICATA BORDEREAU DE REMISE");
        Node fiche = ProgrammeDemarre.onglet("DUPLICATA BORDEREAU").getContent();
        ProgrammeDemarre.surFx(() -> {
            // Remises validées ce jour (date proposée)
            TableView<Remise> tv = (TableView<Remise>) fiche.lookup("#tvRemise");
            // The screen proposes today's date, so the remise validated in test 6 must be listed.
            // Every row is ticked before export.
            assertFalse(tv.getItems().isEmpty(), "remises du jour");
            tv.getItems().forEach(r -> r.setSelected(true));
            ((Button) fiche.lookup("#btnExportPDF")).fire();
        });
        attendreMasque();
        assertFalse(pdfs("BorderauxRemise", "BordereauRemise").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(13)
    void revenusFonciersEtHistoriqueEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnRevenusFonciers", "REVENUS FONCIERS");
        // This local onglet needs the exact title.
        Node fiche = onglet("REVENUS FONCIERS").getContent();
        ProgrammeDemarre.surFx(() -> {
            ((DatePicker) fiche.lookup("#dpDebut")).setValue(LocalDate.now().withDayOfYear(1));
            ((DatePicker) fiche.lookup("#dpFin")).setValue(LocalDate.now().withMonth(12).withDayOfMonth(31));
            ((TableView<Proprietaire>) fiche.lookup("#tvProprio")).getItems().forEach(p -> p.setSelected(p.getNum() == proprietaire().getNum()));
            ((Button) fiche.lookup("#btnExportPDFRevenusFonciers")).fire();
        });
        // Each export waits for the mask to go before the next one is fired. The two PDFs go to
        // the same folder under different names.
        attendreMasque();
        ProgrammeDemarre.surFx(() -> ((Button) fiche.lookup("#btnExportPDFHistorique")).fire());
        attendreMasque();
        assertFalse(pdfs("RevenusFonciers", "RevenusFonciers").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
        assertFalse(pdfs("RevenusFonciers", "HistoriqueReddition").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(20)
    void departDuLocataireEtLotVacant() throws Exception {
        Locataire loc = locataire();
        // The last day of next month. For MOIS on 1 March, the exit is 30 April and the lot is
        // free on 1 May.
        LocalDate sortie = MOIS.plusMonths(2).minusDays(1);
        menu("btnLotsVacants");
        // The list loads behind the mask. The extra 500 ms lets the table receive its items before
        // it is read.
        attendreMasque();
        Thread.sleep(500);
        // Before the departure, the occupied lot must not be listed as vacant.
        assertFalse(lotsVacants().contains(lot()), "lot occupé listé vacant");
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnDepartLocataire", "DEPART LOCATAIRE");
        Node fiche = ProgrammeDemarre.onglet("DEPART LOCATAIRE").getContent();
        ProgrammeDemarre.surFx(() -> {
            ComboBox<MyIdentifiant> cbx = (ComboBox<MyIdentifiant>) fiche.lookup("#cbxListeLocataire");
            // Departure combo items carry the tenant in getPerNum. The match is made on that
            // field.
            cbx.getItems().stream().filter(i -> i.getPerNum() == loc.getNum()).findFirst().ifPresent(i -> cbx.getSelectionModel().select(i));
            // Préavis reçu ce jour, sortie fin du mois prochain, lot disponible le lendemain
            ((DatePicker) fiche.lookup("#dpDateDebut")).setValue(LocalDate.now());
            ((DatePicker) fiche.lookup("#dpDateFin")).setValue(sortie);
            ((DatePicker) fiche.lookup("#dpDateDispo")).setValue(sortie.plusDays(1));
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        // The stored lease row must carry the chosen exit date.
        assertEquals(sortie, DAOFactory.getHabiterDAO().find(loc.getNum()).getDateSortie(), "dialogues : " + ProgrammeDemarre.alertes());
        // Lots vacants : rafraîchi à la réouverture de l'onglet
        fermer("LOTS VACANTS");
        menu("btnLotsVacants");
        // Liste chargée en tâche de fond
        ProgrammeDemarre.attendre(() -> {
            try {
                return lotsVacants().contains(lot());
            } catch (Exception e) {
                return false;
            }
        }, 10_000);
    }

    @Test
    @Order(21)
    void mouvementsDesLocatairesEnPdf() throws Exception {
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnMouvementLocataire", "MOUVEMENT LOCATAIRE");
        Node fiche = ProgrammeDemarre.onglet("MOUVEMENT LOCATAIRE").getContent();
        ProgrammeDemarre.surFx(() -> {
            ((DatePicker) fiche.lookup("#dpFin")).setValue(MOIS.plusYears(1));
            ((ComboBox<String>) fiche.lookup("#cbxMode")).getSelectionModel().select("SORTIES");
            TableView<Habiter> tv = (TableView<Habiter>) fiche.lookup("#tvLocataires");
            tv.getItems().forEach(h -> h.setSelected(h.getLeLocataire().getNum() == locataire().getNum()));
            // At least one of MARTIN's exit rows must be ticked before export, otherwise the
            // export would have nothing to print.
            assertTrue(tv.getItems().stream().anyMatch(h -> h.isSelected()), "sortie absente");
            ProgrammeDemarre.bouton(fiche, "Export PDF").fire();
        });
        assertFalse(pdfs("Listes", "MouvementLocataire").isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    /** Mouvements d'une année avant l'entrée du locataire, puis après sa sortie : il n'y est dans aucun mode. */
    @Test
    @Order(27)
    void mouvementsHorsPeriodeNonListes() throws Exception {
        int loc = locataire().getNum();
        // Two one-year windows: one ends a year before the lease starts, the other starts two
        // years after MOIS. The tenant left in test 20, before that second window.
        for (LocalDate debut : List.of(DEBUT_BAIL.minusYears(2), MOIS.plusYears(2))) {
            for (String mode : List.of("ENTREES", "SORTIES", "TOUS")) {
                // The DAO is queried directly for each window and each mode (ENTREES, SORTIES and
                // TOUS).
                List<Habiter> l = DAOFactory.getHabiterDAO().getListeObj(debut, debut.plusYears(1), mode);
                assertTrue(l.stream().noneMatch(h -> h.getLeLocataire().getNum() == loc), mode + " du " + debut + " : locataire listé");
            }
        }
    }

    @Test
    @Order(22)
    void impayeDeLAppelDuMoisSuivant() throws Exception {
        Locataire loc = locataire();
        LocalDate suivant = MOIS.plusMonths(1);
        ProgrammeDemarre.clearAlertes();
        Object auto = champ(ProgrammeDemarre.sidebar().appelLoyerC, "appelLoyerAutomatiqueController");
        ProgrammeDemarre.surFx(() -> {
            // Année saisie puis mois choisi : le choix du mois recalcule la période
            this.<TextInputControl>champ(auto, "tfAnneeAppel").setText(Integer.toString(suivant.getYear()));
            // The month combo is zero-based, so index month − 1: May is index 4. The year is typed
            // first, as the existing comment requires.
            this.<ComboBox<String>>champ(auto, "cbxListeMois").getSelectionModel().select(suivant.getMonthValue() - 1);
            this.<Button>champ(auto, "btnOk").fire();
        });
        ProgrammeDemarre.attendre(() -> ProgrammeDemarre.alertes().stream().anyMatch(a -> a.contains("ont été générés")), 60_000);
        ouvrir("btnImpayesLocataires", "IMPAYES LOCATAIRES");
        Node fiche = ProgrammeDemarre.onglet("IMPAYES LOCATAIRES").getContent();
        ProgrammeDemarre.surFx(() -> {
            ((DatePicker) fiche.lookup("#dpDateAppelAu")).setValue(suivant.withDayOfMonth(suivant.lengthOfMonth()));
            ((Button) fiche.lookup("#btnRefresh")).fire();
        });
        attendreMasque();
        // The table items are copied inside the FX block, then filtered outside it.
        List<Impaye> impayes = ProgrammeDemarre.surFx(() -> new java.util.ArrayList<>(((TableView<Impaye>) fiche.lookup("#tvImpayesLocataires")).getItems()));
        Impaye impaye = impayes.stream().filter(i -> i.getLocataire().getNum() == loc.getNum()).findFirst().orElse(null);
        assertNotNull(impaye, "dialogues : " + ProgrammeDemarre.alertes());
        // Nothing has been paid on next month's call yet, so the full 600 is unpaid.
        assertEquals(0, new BigDecimal("600").compareTo(impaye.getMontantImpaye()));
    }

    @Test
    @Order(23)
    void suppressionDUnReglement() throws Exception {
        Locataire loc = locataire();
        // The validation reddition tab from test 8 is closed before the payments screen is opened
        // again.
        fermer("VALIDATION REDDITION");
        ProgrammeDemarre.clearAlertes();
        // Règlement partiel de 100 sur l'appel du mois suivant
        menu("btnReglementLocataire");
        Node saisie = ProgrammeDemarre.onglet("REGLEMENTS LOCATAIRE").getContent();
        ProgrammeDemarre.surFx(() -> {
            choisirLocataire(saisie, loc);
            ProgrammeDemarre.bouton(saisie, "Ajouter").fire();
            ((TextInputControl) saisie.lookup("#tfMontant")).setText("100.00");
            ProgrammeDemarre.bouton(saisie, "Valider").fire();
        });
        // Two payments now exist: the 600 from test 5 and this partial 100.
        assertEquals(2, DAOFactory.getReglementLocataireDAO().getListeBy(loc.getNum()).size(), "dialogues : " + ProgrammeDemarre.alertes());
        fermer("REGLEMENTS LOCATAIRE");
        menu("btnSupprReglementLocataire");
        Node fiche = ProgrammeDemarre.onglet("SUPPR").getContent();
        ProgrammeDemarre.surFx(() -> {
            choisirLocataire(fiche, loc);
            ComboBox<MyIdentifiant> regs = (ComboBox<MyIdentifiant>) fiche.lookup("#cbxListeReglement");
            // Picks the payment with the highest regNum. The checks below expect it to be the
            // partial 100 just entered.
            regs.getItems().stream().max(java.util.Comparator.comparingInt(MyIdentifiant::getRegNum)).ifPresent(r -> regs.getSelectionModel().select(r));
            ProgrammeDemarre.bouton(fiche, "Supprimer").fire();
        });
        assertEquals(1, DAOFactory.getReglementLocataireDAO().getListeBy(loc.getNum()).size(), "dialogues : " + ProgrammeDemarre.alertes());
        // With the 100 deleted, one payment is left and next month's call is due again. Test 31
        // relies on it being due in full.
        assertEquals(1, DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(loc, false).size(), "appel du mois suivant de nouveau dû");
        // Son verrou « REGLEMENTS LOCATAIRE » bloque les prélèvements (prelevementLocataireFichierSepa) tant que l'onglet reste ouvert
        fermer("SUPPR. REG. LOCATAIRE");
    }

    @Test
    @Order(24)
    void listeDesReglementsEnPdf() throws Exception {
        Locataire loc = locataire();
        ProgrammeDemarre.clearAlertes();
        menu("btnListeReglements");
        // The selection window opens from the menu. The tenant and the dates in it must be set
        // before Imprimer.
        Parent f = ProgrammeDemarre.fenetre("Sélection de reglements");
        ProgrammeDemarre.surFx(() -> {
            ComboBox<Locataire> cbx = (ComboBox<Locataire>) f.lookup("#cbxListeLoc");
            cbx.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst().ifPresent(l -> cbx.getSelectionModel().select(l));
            ((DatePicker) f.lookup("#dpGauche")).setValue(MOIS.minusMonths(1));
            ((DatePicker) f.lookup("#dpDroite")).setValue(MOIS.plusMonths(2));
            ProgrammeDemarre.bouton(f, "Imprimer").fire();
        });
        // Waits up to 60 s for the PDF. A folder that does not exist yet counts as not ready.
        ProgrammeDemarre.attendre(() -> {
            try {
                return !pdfs("Listes", "ListeReglement").isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 60_000);
        ProgrammeDemarre.surFx(() -> f.getScene().getWindow().hide());
    }

    @Test
    @Order(25)
    void acomptePrepareValideEtVirementSepa() throws Exception {
        Proprietaire p = proprietaire();
        Lot lot = lot();
        // Acompte mensuel de 200 sur le lot (fiche lot, onglet informations financières)
        ProgrammeDemarre.surFx(() -> {
            LotController l = ProgrammeDemarre.sidebar().lotC;
            ProgrammeDemarre.sidebar().afficherFicheLot(null);
            // Loads DURAND's lot into the lot form before the acompte is typed and saved.
            l.selectCbxListeLot(p.getNum(), lot.getNum());
            this.<TextInputControl>champ(l, "tfMontantAcompte").setText("200.00");
            l.valider();
        });
        // The lot is reread by number. Its acompte must be 200.
        assertEquals(0, new BigDecimal("200").compareTo(DAOFactory.getLotDAO().find(lot.getNum()).getMontantAcompte()));
        ProgrammeDemarre.clearAlertes();
        menu("btnPreparationFraisProprietaire");
        // The preparation loads behind the mask. prepa is null if opening was refused, which the
        // dialogs then explain.
        attendreMasque();
        Object prepa = champ(ProgrammeDemarre.sidebar(), "preparationAcompteC");
        assertNotNull(prepa, "préparation refusée ; dialogues : " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.surFx(() -> this.<Button>champ(prepa, "btnPreppAcompte").fire());
        attendreMasque();
        ProgrammeDemarre.surFx(() -> {
            TableView<LignePreparationFraisProprietaire> tv = champ(prepa, "tvFrais");
            // Only DURAND's acompte line is ticked. At least one must be, or the validation would
            // be empty.
            tv.getItems().forEach(x -> x.setSelected(x.getProprietaire().getNum() == p.getNum()));
            assertTrue(tv.getItems().stream().anyMatch(x -> x.isSelected()), "acompte absent");
            this.<Button>champ(prepa, "btnValider").fire();
        });
        // Validation : coordonnées de l'agence sur le journal de banque, fichier SEPA puis écritures
        Object valid = champ(ProgrammeDemarre.sidebar(), "validationAcompteC");
        assertNotNull(valid, "validation non ouverte ; dialogues : " + ProgrammeDemarre.alertes());
        File sepa = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator
                + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA");
        ProgrammeDemarre.surFx(() -> {
            // The journal's bank domiciliation is set and saved before the SEPA file is built.
            Journal j = this.<ComboBox<Journal>>champ(valid, "cbxJournal").getValue();
            j.setDomiciliationBanque("BRED PARIS");
            DAOFactory.getJournalDAO().update(j);
            // Une seconde ligne, décochée (150), ne doit pas être virée
            TableView<LignePreparationFraisProprietaire> tv = champ(valid, "tvFrais");
            // A copy of the first line with 150 as its amount is added only while the SEPA button
            // fires. removeIf compares by identity, so only the copy is removed and the original
            // line stays.
            LignePreparationFraisProprietaire decochee = tv.getItems().get(0).clone();
            decochee.setMontant(new BigDecimalCompta("150"));
            tv.getItems().add(decochee);
            ProgrammeDemarre.bouton(champ(valid, "gpToolBar"), "Générer le fichier SEPA").fire();
            tv.getItems().removeIf(x -> x == decochee);
        });
        // At least one SEPA-Acomptes- file is needed, and the first one listed is read.
        File[] fichiers = sepa.listFiles((d, n) -> n.startsWith("SEPA-Acomptes-"));
        assertTrue(fichiers != null && fichiers.length >= 1, "fichier SEPA absent ; dialogues : " + ProgrammeDemarre.alertes());
        String xml = Files.readString(fichiers[0].toPath());
        // The file must hold DURAND's IBAN and exactly one transaction, and no 150.00: the added
        // line was not transferred.
        assertTrue(xml.contains(IBAN_PRO) && xml.contains("<NbOfTxs>1</NbOfTxs>") && !xml.contains("150.00"), xml);
        ProgrammeDemarre.surFx(() -> this.<Button>champ(valid, "btnValider").fire());
        assertTrue(ProgrammeDemarre.alertes().contains("Acompte validés"), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(30)
    void revisionDuLoyerParIndice() throws Exception {
        Lot lot = lot();
        // Indice du même trimestre publié un an plus tard (écran Indices)
        TypeIndice type = DAOFactory.getTypeBailDAO().getListeObj().get(0).getLeTypeIndice();
        // The quarter 4 index of this year, 145.00, in the same series as the 140.59 from test 3.
        DAOFactory.getIndiceDAO().create(new Indice(0, LocalDate.now().getYear(), 4, new BigDecimalCompta("145.00"), type));
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnRevisionLoyer", "REVISION DE LOYER");
        Object c = champ(ProgrammeDemarre.sidebar(), "revisionC");
        int loc = locataire().getNum();
        TableView<Revision> tv = champ(c, "tvLocatairesRevisables");
        // Mois de révision du bail : le mois de sa saisie (proposé à la création)
        ProgrammeDemarre.surFx(() -> this.<ComboBox<String>>champ(c, "cbxMoisRevision").getSelectionModel().select(LocalDate.now().getMonthValue() - 1));
        // The revisable tenants load in the background. Each check reads the table through surFx,
        // and a failed read counts as not ready.
        ProgrammeDemarre.attendre(() -> {
            try {
                return ProgrammeDemarre.surFx(() -> tv.getItems().stream().anyMatch(r -> r.getLeLocataire().getNum() == loc));
            } catch (Exception e) {
                return false;
            }
        }, 10_000);
        ProgrammeDemarre.surFx(() -> {
            tv.getItems().forEach(r -> r.setSelected(r.getLeLocataire().getNum() == loc));
            this.<Button>champ(c, "btnValider").fire();
        });
        // 600 / 140,59 arrondi au millionième supérieur, × 145, arrondi au centime supérieur
        BigDecimal loyer = DAOFactory.getLotDAO().getLoyer(lot.getNum());
        assertEquals(0, new BigDecimal("618.83").compareTo(loyer), "loyer " + loyer + " ; dialogues : " + ProgrammeDemarre.alertes());
    }

    /** Révision de deux loyers dont la seconde échoue : la première n'est pas gardée et l'appelant l'apprend. */
    @Test
    @Order(33)
    void revisionInterrompueSansEcritureGardee() throws Exception {
        Lot lot = lot();
        // The rent before the attempt: 618.83 after test 30.
        BigDecimal avant = DAOFactory.getLotDAO().getLoyer(lot.getNum());
        Revision r = DAOFactory.getRevisionDAO().getListeObj().stream()
                .filter(x -> x.getLeLocataire().getNum() == locataire().getNum()).findFirst().orElseThrow();
        // Reuses the last index as the new one and sets every revised rubric to 700, so a kept
        // first revision would show as a changed rent.
        r.setNumNouvelIndice(r.getNumDernierIndice());
        r.getListeRubriquesRevisees().forEach(rub -> rub.setNouvelleValeurRub(new BigDecimalCompta("700")));
        // Seconde révision sans locataire : son écriture échoue après celles de la première
        assertFalse(DAOFactory.getRevisionDAO().revisionLoyer(List.of(r, new Revision())), "échec non rendu");
        BigDecimal apres = DAOFactory.getLotDAO().getLoyer(lot.getNum());
        // The rent must still equal its value before the call.
        assertEquals(0, avant.compareTo(apres), "loyer " + apres + " au lieu de " + avant);
    }

    @Test
    @Order(26)
    void taxeOrduresMenageresAppeleeAuLocataire() throws Exception {
        Locataire loc = locataire();
        Lot lot = lot();
        int annee = LocalDate.now().getYear();
        // Jours de présence dans l'année, jour d'entrée et jour de sortie compris
        Habiter h = DAOFactory.getHabiterDAO().find(loc.getNum());
        // The presence starts at the later of the lease start and 1 January. It ends at the
        // earlier of the exit from test 20 and 31 December.
        LocalDate debut = h.getLeBail().getDateDebut().isAfter(LocalDate.of(annee, 1, 1)) ? h.getLeBail().getDateDebut() : LocalDate.of(annee, 1, 1);
        LocalDate fin = h.getDateSortie().isBefore(LocalDate.of(annee, 12, 31)) ? h.getDateSortie() : LocalDate.of(annee, 12, 31);
        // Both end days count, so 1 January to 1 January is 1 day.
        long presence = java.time.temporal.ChronoUnit.DAYS.between(debut, fin) + 1;
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnTaxeOrduresMenageres", "TAXE ORDURES MENAGERES");
        Object c = champ(ProgrammeDemarre.sidebar(), "taxeOrduresMenageresC");
        ProgrammeDemarre.surFx(() -> {
            ComboBox<Proprietaire> pros = champ(c, "cbxListeProprietaire");
            pros.getItems().stream().filter(x -> x.getNum() == proprietaire().getNum()).findFirst().ifPresent(x -> pros.getSelectionModel().select(x));
            ComboBox<Lot> lots = champ(c, "cbxListeLot");
            lots.getSelectionModel().select(lot);
            // Montant annuel de la taxe saisi au clavier
            TextInputControl montant = champ(c, "tfMontant");
            // setText alone fires no key event. The KEY_RELEASED event with "5" stands for the
            // last keystroke of 365, so the key handler reads the amount.
            montant.setText("365");
            Event.fireEvent(montant, new KeyEvent(KeyEvent.KEY_RELEASED, "5", "5", KeyCode.DIGIT5, false, false, false, false));
        });
        // Le prorata de présence est calculé à l'affichage de la table
        TableView<Locataire> tv = champ(c, "tvTaxes");
        // Waits up to 10 s for MARTIN's row to show a positive prorata.
        ProgrammeDemarre.attendre(() -> tv.getItems().stream().anyMatch(l -> l.getNum() == loc.getNum() && l.getProrataLot() != null
                && l.getProrataLot().signum() > 0), 10_000);
        BigDecimal prorata = tv.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst().orElseThrow().getProrataLot();
        // Le prorata compte le jour d'entrée du locataire parmi ses jours de présence
        BigDecimal attendu = BigDecimal.valueOf(365 * presence).divide(BigDecimal.valueOf(java.time.Year.of(annee).length()), 2, java.math.RoundingMode.HALF_UP);
        assertEquals(0, attendu.compareTo(prorata.setScale(2, java.math.RoundingMode.HALF_UP)), "prorata " + prorata + " pour " + presence + " jours");
        ProgrammeDemarre.surFx(() -> this.<Button>champ(c, "btnValider").fire());
        Appel appel = DAOFactory.getAppelDAO().find(loc, LocalDate.of(annee, 1, 1), LocalDate.of(annee, 12, 31));
        assertNotNull(appel, "appel de taxe absent ; dialogues : " + ProgrammeDemarre.alertes());
        // After validation, the year's tax call must equal the prorata at two decimals.
        assertEquals(0, prorata.setScale(2, java.math.RoundingMode.HALF_UP).compareTo(appel.getMontant().setScale(2, java.math.RoundingMode.HALF_UP)));
    }

    @Test
    @Order(31)
    void prelevementLocataireFichierSepa() throws Exception {
        Locataire loc = locataire();
        // Option Prélèvements locataires activée comme par la fiche Options ; ICS de la société
        fr.evlanex.app.option.Option o = DAOFactory.getOptionDAO().getListeObj().stream()
                .filter(x -> "PRELEVEMENTSLOCATAIRE".equals(x.getLibelle())).findFirst().get();
        o.setSelected(true);
        DAOFactory.getOptionDAO().update(o);
        fr.evlanex.app.option.ListeOptions.getOptionsActivees().put(fr.evlanex.app.option.ListeOptions.PRELEVEMENTSLOCATAIRE, true);
        // The company's creditor identifier is saved before the direct debit file is generated.
        SocieteController.getMySociete().setIcs("FR12ZZZ123456");
        DAOFactory.getSocieteDAO().update(SocieteController.getMySociete());
        // Fiche locataire : paiement par prélèvement, IBAN, BIC, RUM et date du mandat
        String iban = "FR7610107001011234567890129";
        ProgrammeDemarre.surFx(() -> {
            LocataireController c = ProgrammeDemarre.sidebar().locataireC;
            ProgrammeDemarre.sidebar().afficherFicheLocataire(null);
            c.selectCbxListeLocataire(loc.getNum());
            ComboBox<TypePaiement> types = c.compteBancairePersonneController.cbxTypePaiement;
            // Payment type 5, prélèvement in the existing comment, chosen by number. The RUM and
            // mandate signature date are set before saving.
            types.getItems().stream().filter(t -> t.getNum() == 5).findFirst().ifPresent(t -> types.getSelectionModel().select(t));
            c.compteBancairePersonneController.tfIban.setText(iban);
            c.compteBancairePersonneController.tfBic.setText("BREDFRPP");
            this.<TextInputControl>champ(c, "tfRum").setText("RUM-MARTIN-1");
            this.<DatePicker>champ(c, "dpDateSignatureMandatPrelevement").setValue(DEBUT_BAIL);
            c.valider();
        });
        // The tenant is reread by number. The stored payment type must be 5.
        assertEquals(5, DAOFactory.getLocataireDAO().find(loc.getNum()).getTypePaiement().getNum(), "dialogues : " + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFichePrelevementLocataire(null));
        fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireController c = champ(ProgrammeDemarre.sidebar(), "prelevementLocataireC");
        // Appel du mois suivant, dû en entier (le règlement partiel a été supprimé)
        LocalDate suivant = MOIS.plusMonths(1);
        List<fr.evlanex.gestion.prelevementLocataire.PrelevementLocataire> lignes = ProgrammeDemarre.surFx(() -> {
            // Month and year are chosen, then the table is filled explicitly before it is read.
            c.cbxMois.getSelectionModel().select(suivant.getMonthValue());
            c.cbxAnnee.getItems().stream().filter(a -> a.getNum() == suivant.getYear()).findFirst().ifPresent(a -> c.cbxAnnee.getSelectionModel().select(a));
            c.fillTvPrelevements();
            Journal j = c.cbxJournal.getValue();
            // The domiciliation is set only if blank. Test 25 may already have set it on this
            // journal.
            if (j.getDomiciliationBanque().trim().isEmpty()) {
                j.setDomiciliationBanque("BRED PARIS");
                DAOFactory.getJournalDAO().update(j);
            }
            // Only MARTIN is ticked. The ticked lines are collected inside the FX block and
            // returned.
            c.tvPrelevements.getItems().forEach(p -> p.setSelected(p.getLocataire().getNum() == loc.getNum()));
            return c.tvPrelevements.getItems().stream().filter(p -> p.isSelected()).collect(Collectors.toList());
        });
        assertEquals(1, lignes.size(), "locataire non proposé ; dialogues : " + ProgrammeDemarre.alertes());
        // The full 600 is due: test 23 removed the partial payment.
        assertEquals(0, new BigDecimal("600").compareTo(lignes.get(0).getMontantDu()));
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(ProgrammeDemarre.onglet("PRELEVEMENTS LOCATAIRES").getContent(), "Générer SEPA").fire());
        File sepa = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator
                + SocieteController.getMySociete().getCheminDoc() + File.separator + "SEPA");
        // Only .xml files named SEPA-PRELEVEMENTLOCATAIRE- count, and exactly one must exist.
        File[] fichiers = sepa.listFiles((d, n) -> n.startsWith("SEPA-PRELEVEMENTLOCATAIRE-") && n.endsWith(".xml"));
        assertTrue(fichiers != null && fichiers.length == 1, "fichier SEPA absent ; dialogues : " + ProgrammeDemarre.alertes());
        String xml = Files.readString(fichiers[0].toPath());
        // pain.008.001.02 is the SEPA direct debit message. The file must also name the tenant's
        // IBAN and the mandate reference.
        assertTrue(xml.contains("pain.008.001.02") && xml.contains(iban) && xml.contains("RUM-MARTIN-1"), xml);
        // The first instructed amount in EUR must be 600.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<InstdAmt Ccy=\"EUR\">([0-9.]+)</InstdAmt>").matcher(xml);
        assertTrue(m.find(), xml);
        assertEquals(0, new BigDecimal("600").compareTo(new BigDecimal(m.group(1))), xml);
    }

    @Test
    @Order(32)
    void regularisationDeChargeEnregistree() throws Exception {
        fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController c = ajouterRegularisation();
        Locataire loc = locataire();
        ProgrammeDemarre.surFx(() -> {
            // Fenêtre « Sélection de rubriques » : la rubrique Loyer cochée, période de l'année
            Parent f = ProgrammeDemarre.fenetre("Sélection de rubriques");
            TableView<Rubrique> tv = (TableView<Rubrique>) f.lookup("#tvRubriques");
            // The Loyer rubric is ticked and the period set to this whole year. Valider closes the
            // selection, then the controller saves the adjustment.
            tv.getItems().stream().filter(r -> r.getNumProp() == 1).findFirst().ifPresent(r -> r.setSelected(true));
            ((DatePicker) f.lookup("#dpsDebut")).setValue(LocalDate.of(MOIS.getYear(), 1, 1));
            ((DatePicker) f.lookup("#dpsFin")).setValue(LocalDate.of(MOIS.getYear(), 12, 31));
            ProgrammeDemarre.bouton(f, "Valider").fire();
            c.valider();
        });
        // MARTIN must have exactly one stored adjustment.
        assertEquals(1, DAOFactory.getRegularisationDeChargeDAO().getListeBy(loc.getNum()).size(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    @Order(800)
    void regularisationDeChargeRubriqueCocheeMasqueeParLaRecherche() throws Exception {
        fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController c = ajouterRegularisation();
        try {
            List<Rubrique> retenues = ProgrammeDemarre.surFx(() -> {
                // Rubrique Loyer cochée, puis recherche du libellé d'une autre rubrique : Loyer est masquée
                Parent f = ProgrammeDemarre.fenetre("Sélection de rubriques");
                TableView<Rubrique> tv = (TableView<Rubrique>) f.lookup("#tvRubriques");
                // orElseThrow fails the test when the Loyer rubric is absent.
                Rubrique loyer = tv.getItems().stream().filter(r -> r.getNumProp() == 1).findFirst().orElseThrow();
                loyer.setSelected(true);
                // The first label that is not part of the Loyer label is taken. Searching for it
                // cannot match Loyer, and Loyer itself is excluded since its label contains
                // itself.
                String autre = tv.getItems().stream().map(Rubrique::getLibProp)
                        .filter(l -> !loyer.getLibProp().toLowerCase().contains(l.toLowerCase())).findFirst().orElseThrow();
                TextInputControl recherche = (TextInputControl) f.lookup("#tfRecherche");
                recherche.setText(autre);
                // The search runs on key release, so a release event is fired after the text is
                // set.
                Event.fireEvent(recherche, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.A, false, false, false, false));
                assertFalse(tv.getItems().contains(loyer), "rubrique Loyer toujours affichée");
                ((DatePicker) f.lookup("#dpsDebut")).setValue(LocalDate.of(MOIS.getYear(), 1, 1));
                ((DatePicker) f.lookup("#dpsFin")).setValue(LocalDate.of(MOIS.getYear(), 12, 31));
                ProgrammeDemarre.bouton(f, "Valider").fire();
                // Returns the controller's list of rubrics kept by Valider.
                return c.listeNewRubrique;
            });
            // Loyer was ticked before the search hid it, and it must still be retained.
            assertTrue(retenues.stream().anyMatch(r -> r.getNumProp() == 1), "rubriques retenues " + retenues.stream().map(Rubrique::getLibProp)
                    .collect(Collectors.toList()) + " ; dialogues : " + ProgrammeDemarre.alertes());
        } finally {
            // Régularisation laissée sans enregistrement
            ProgrammeDemarre.surFx(() -> {
                // The selection window is hidden only if it is still open. The tab is then closed,
                // so the adjustment is never saved.
                Parent f = ProgrammeDemarre.fenetre("Sélection de rubriques");
                if (f != null) {
                    f.getScene().getWindow().hide();
                }
            });
            fermer("REGULARISATION DE CHARGE");
        }
    }

    /** Opens Régularisation de charge on the tenant and starts a new one: the « Sélection de rubriques » window opens. */
    private fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController ajouterRegularisation() throws Exception {
        Locataire loc = locataire();
        ProgrammeDemarre.clearAlertes();
        ouvrir("btnRegularisationDeCharge", "REGULARISATION DE CHARGE");
        fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController c = champ(ProgrammeDemarre.sidebar(), "regularisationDeChargeC");
        ProgrammeDemarre.surFx(() -> {
            // The tenant is selected, the tenant's adjustments are loaded, then ajouter opens the
            // Sélection de rubriques window.
            c.cbxListeLocataire.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst()
                    .ifPresent(l -> c.cbxListeLocataire.getSelectionModel().select(l));
            c.getRDCByLoc();
            c.ajouter();
        });
        return c;
    }

    private static void choisirLocataire(Node fiche, Locataire loc) {
        ComboBox<MyIdentifiant> cbx = (ComboBox<MyIdentifiant>) fiche.lookup("#cbxListeLocataire");
        // The match is made on either number, so the helper serves combos whose items carry the
        // tenant in getNum or in getPerNum. Without a match nothing is selected.
        cbx.getItems().stream().filter(i -> i.getNum() == loc.getNum() || i.getPerNum() == loc.getNum()).findFirst()
                .ifPresent(i -> cbx.getSelectionModel().select(i));
    }

    private List<Lot> lotsVacants() throws Exception {
        // The vacant lots table is copied inside the FX block, so the caller can read it outside.
        return ProgrammeDemarre.surFx(() -> new java.util.ArrayList<>(this.<TableView<Lot>>champ(champ(ProgrammeDemarre.sidebar(), "lotsVacantsC"), "tvLotsVacants").getItems()));
    }

    /** Les PDF écrits depuis le début du test dans le dossier de documents de la société, au nom commençant par le préfixe. */
    private static List<Path> pdfs(String dossier, String prefixe) throws Exception {
        // Files.walk also searches subfolders, and it throws when the folder does not exist.
        // Callers that wait treat that as not ready.
        Path racine = Path.of(Parametre.getMyInstance().getCheminDocuments(), SocieteController.getMySociete().getCheminDoc(), dossier);
        try (Stream<Path> fichiers = Files.walk(racine)) {
            // A file counts when its name starts with the prefix, it ends in .pdf, it is over 1000
            // bytes and it was modified since debutTest. try-with-resources closes the walk.
            return fichiers.filter(f -> f.getFileName().toString().startsWith(prefixe) && f.toString().endsWith(".pdf")
                    && f.toFile().length() > 1000 && f.toFile().lastModified() >= debutTest).collect(Collectors.toList());
        }
    }

    private static Lot lot() {
        // get(0) throws when DURAND has no lot, which fails the calling test.
        return DAOFactory.getLotDAO().getListeObjBy(proprietaire().getNum()).get(0);
    }

    private static Locataire locataire() {
        // Returns null rather than throwing, so tests can assert on it with their own message.
        return DAOFactory.getLocataireDAO().getListeObj().stream()
                .filter(x -> "MARTIN".equals(x.getNom())).findFirst().orElse(null);
    }

    private static Proprietaire proprietaire() {
        // orElseThrow: every caller needs DURAND to exist.
        return DAOFactory.getProprietaireDAO().getListeObj().stream()
                .filter(x -> "DURAND".equals(x.getNom())).findFirst().orElseThrow();
    }

    /** Fermeture d'un onglet par sa croix (demande de fermeture, retrait, fermé). */
    private static void fermer(String titre) throws Exception {
        ProgrammeDemarre.surFx(() -> {
            // The close request, the removal from the tab pane and the closed event run in the
            // order a click on the cross gives. Handlers on either event, such as one releasing a
            // screen lock, then run. An unknown title makes t null and fails.
            Tab t = ProgrammeDemarre.onglet(titre);
            Event.fireEvent(t, new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
            t.getTabPane().getTabs().remove(t);
            Event.fireEvent(t, new Event(Tab.CLOSED_EVENT));
        });
    }

    /** Attend la fin des tâches de fond : le masque « patientez » quitte la fenêtre principale. */
    private static void attendreMasque() {
        ProgrammeDemarre.attendre(() -> {
            try {
                // The 200 ms pause before each check gives the mask time to appear, so a task that
                // has not started yet is not taken as finished. A failed check counts as not
                // finished; the wait lasts up to 60 s.
                Thread.sleep(200);
                return ProgrammeDemarre.surFx(() -> MainApp.getRootLayout().getChildren().stream().noneMatch(n -> n instanceof MaskerPane));
            } catch (Exception e) {
                return false;
            }
        }, 60_000);
    }

    /** L'onglet de ce titre exact, ou null. */
    private static Tab onglet(String titre) {
        // Only the exact title matches, and null means no such tab is open.
        return ProgrammeDemarre.onglets().getTabs().stream().filter(t -> titre.equals(t.getText())).findFirst().orElse(null);
    }

    /** Ouverture d'un écran par son bouton de menu, l'onglet déjà ouvert étant d'abord fermé (données relues). */
    private static void ouvrir(String idBouton, String titre) throws Exception {
        // The tab lookup runs through surFx, and the tab is closed the same way fermer does it.
        // menu then opens a fresh screen.
        if (ProgrammeDemarre.surFx(() -> onglet(titre)) != null) {
            ProgrammeDemarre.surFx(() -> {
                Tab t = onglet(titre);
                Event.fireEvent(t, new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
                t.getTabPane().getTabs().remove(t);
                Event.fireEvent(t, new Event(Tab.CLOSED_EVENT));
            });
        }
        menu(idBouton);
        // Habillage (skins) des contrôles comme au premier affichage : leurs combos déclenchent alors leur action
        ProgrammeDemarre.surFx(() -> {
            Tab t = onglet(titre);
            if (t != null && t.getContent() != null) {
                // applyCss creates the skins of the new screen's controls, so combo actions run as
                // they do on first display.
                t.getContent().applyCss();
            }
        });
    }

    /** Clic sur le bouton de menu de la barre latérale. */
    private static void menu(String idBouton) throws Exception {
        ProgrammeDemarre.surFx(() -> {
            // The button is looked up by id in the main layout. A disabled button fails the test
            // instead of being clicked silently; an unknown id gives null and fails.
            Button b = (Button) MainApp.getRootLayout().lookup("#" + idBouton);
            assertFalse(b.isDisabled(), idBouton + " désactivé");
            b.fire();
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T champ(Object controleur, String nom) {
        // Walks from the object's class up through its superclasses. A field missing at one level
        // moves the search up. Any other reflective error is wrapped, and a name found nowhere
        // fails with its name.
        for (Class<?> c = controleur.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(nom);
                f.setAccessible(true);
                // The cast is unchecked. A wrong type only shows as a ClassCastException where the
                // caller uses the value.
                return (T) f.get(controleur);
            } catch (NoSuchFieldException e) {
                // champ hérité : classe mère
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("champ absent : " + nom);
    }

    private static ProprietaireController ouvrirProprietaire() throws Exception {
        // The screen must be shown first. proprietaireC is read from the sidebar after that call.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheProprietaire(null));
        return ProgrammeDemarre.sidebar().proprietaireC;
    }
}
