/*
 * End-to-end business checks that drive the real screens through their controllers, then read the
 * result back through the DAOs or with SQL on the "Compta" base. Every screen action runs on the
 * FX thread through ProgrammeDemarre.surFx, and private controls are reached by name with champ.
 * The tests run in @Order order and share data: the owner CORRECTIF and tenants found by name
 * (IMPAYE, DEPOT and others) are created by one test and reused by later ones, and a few later
 * tests recreate IMPAYE when it is missing. Tests that change shared settings (a journal's flag or
 * counterpart account, the PNO favourite, a tenant's exit date) put them back in finally blocks.
 * Screens are closed with fermer before they are opened, so they load fresh data.
 */
package fr.evlanex.gestion;

import static fr.evlanex.gestion.TiersEtRelancesTest.action;
import static fr.evlanex.gestion.TiersEtRelancesTest.ouvrir;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.exportDonnees.ExportDonneesController;
import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.utilisateur.Rang;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelLoyerIndividuelController;
import fr.evlanex.gestion.assurance.LignePreparationAssuranceLot;
import fr.evlanex.gestion.facture.Facture;
import fr.evlanex.gestion.impayesLocataires.Impaye;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.MatriceController;
import fr.evlanex.gestion.parametre.TypeIndice;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.rubrique.ModuleRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.collaborateur.Collaborateur;
import fr.evlanex.gestion.collaborateur.TypeCollaborateur;
import fr.evlanex.gestion.desarchiverSupprimer.DesarchiverSupprimer;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireController;
import fr.evlanex.gestion.revenusFonciers.LigneRevenusFonciers;
import fr.evlanex.gestion.suivi.ListeSuivisController;
import fr.evlanex.gestion.suivi.Suivi;
import fr.evlanex.gestion.suivi.SuiviController;
import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.preparationFraisProprietaire.LignePreparationFraisProprietaire;
import fr.evlanex.gestion.preparationFraisProprietaire.PreparationFraisProprietaire;
import fr.evlanex.gestion.validationFraisProprietaire.ValidationFraisProprietaireController;
import fr.evlanex.gestion.validationReglementLocataire.Remise;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataire;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs that ended in an exception, wrote nothing or gave a wrong result on good input, run from the screens on data
 * typed there: an owner, his lots (rent, deposit) and their tenants.
 */
@Order(9)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CorrectionsMetierTest {

    /**
     * First day of the current month. It is the lease start date in creerLocation, the start of
     * the call period in the first test, and the month of the PNO preparation. For a 30-day month,
     * the call period read back runs from MOIS to MOIS.withDayOfMonth(30).
     */
    private static final LocalDate MOIS = LocalDate.now().withDayOfMonth(1);

    @BeforeAll
    static void init() throws Exception {
        // Runs once for the whole class. Every test then reaches the screens through
        // ProgrammeDemarre.sidebar() and the data through DAOFactory.
        ProgrammeDemarre.demarrer();
    }

    /** The tenant fiche offers a call for the new tenant; the call screen opens on him and saves the call. */
    @Test
    @Order(1)
    void appelDepuisLaFicheLocataire() throws Exception {
        // Old dialogs are cleared so that the check on « Données incohérentes » and the failure
        // messages concern only this test.
        ProgrammeDemarre.clearAlertes();
        // creerLocation ends with the tenant fiche answering yes to the call question, so the
        // individual call screen is already open when it returns.
        Locataire loc = creerLocation("IMPAYE", 550, 0);
        AppelLoyerIndividuelController c = champ(ProgrammeDemarre.sidebar().appelLoyerC, "appelLoyerIndividuelController");
        // The combo is read on the FX thread. Its value must be the tenant just created, not an
        // older one.
        MyIdentifiant choisi = ProgrammeDemarre.surFx(() -> c.cbxListeLoc.getValue());
        assertEquals(loc.getNum(), choisi.getNum(), "dialogues : " + ProgrammeDemarre.alertes());
        // gpDetails becomes visible only once a tenant's call is shown. A hidden pane here means
        // the screen opened without loading the call.
        assertTrue(ProgrammeDemarre.surFx(() -> CorrectionsMetierTest.<Node>champ(c, "gpDetails").isVisible()), "appel non affiché");
        ProgrammeDemarre.surFx(() -> c.valider());
        assertTrue(ProgrammeDemarre.alertes().stream().noneMatch(a -> a.contains("Données incohérentes")), ProgrammeDemarre.alertes().toString());
        // The call is looked up for this tenant over the whole month, from MOIS to its last day.
        // compareTo is used so that 550 and 550.00 compare equal whatever their scale.
        assertEquals(0, new BigDecimal("550").compareTo(DAOFactory.getAppelDAO().find(loc, MOIS, MOIS.withDayOfMonth(MOIS.lengthOfMonth())).getMontant()));
    }

    /** 550 called, 300 paid: 250 unpaid, 45,45 % of the call; the tenant, leaving today, is still among the present ones. */
    @Test
    @Order(2)
    void pourcentageImpaye() throws Exception {
        // Reuses IMPAYE from the first test, whose call of 550 is already saved.
        Locataire loc = locataire("IMPAYE");
        // A cheque of 300 against the 550 called.
        regler(loc, "300.00");
        Habiter hab = DAOFactory.getHabiterDAO().find(loc.getNum());
        LocalDate sortie = hab.getDateSortie();
        // The exit date is set to today for this test only. A tenant leaving today must still
        // count as present in the unpaid list.
        hab.setDateSortie(LocalDate.now());
        DAOFactory.getHabiterDAO().update(hab);
        Object c = ouvrir("afficherFicheImpayesLocataires", "impayesLocatairesC");
        ComboBox<Proprietaire> pros = champ(c, "cbxProprietaire");
        int pro = proprietaire().getNum();
        TableView<Impaye> tv = champ(c, "tvImpayesLocataires");
        try {
            // Picks CORRECTIF by number. get() throws if the owner is missing from the combo.
            ProgrammeDemarre.surFx(() -> pros.getSelectionModel().select(pros.getItems().stream().filter(p -> p.getNum() == pro).findFirst().get()));
            action(c, "refresh");
            // The table fills after the refresh, so the test waits for this tenant's row, with
            // 20_000 as the limit.
            ProgrammeDemarre.attendre(() -> tv.getItems().stream().anyMatch(i -> i.getLocataire().getNum() == loc.getNum()), 20_000);
            // While the exit date is today, the lot must still report this tenant as its occupant.
            assertEquals(loc.getNum(), DAOFactory.getHabiterDAO().findByLot(hab.getLeLot()).getLeLocataire().getNum(), "occupant du lot");
        } finally {
            // Restored in finally, so later tests see the original exit date even when an
            // assertion above fails.
            hab.setDateSortie(sortie);
            DAOFactory.getHabiterDAO().update(hab);
        }
        // The rows were loaded before the restore, so the figures below are the ones computed with
        // the exit date set to today.
        Impaye impaye = tv.getItems().stream().filter(i -> i.getLocataire().getNum() == loc.getNum()).findFirst().get();
        assertEquals(0, new BigDecimal("250").compareTo(impaye.getMontantImpaye()));
        // Worked case: 550 − 300 = 250 unpaid, and 250 / 550 = 0.4545…, shown as 45.45 with two
        // decimals.
        assertEquals(0, new BigDecimal("45.45").compareTo(impaye.getPourcMontantImpaye()), impaye.getPourcMontantImpaye().toString());
    }

    /** A remittance holding a deposit kept by the agency is posted on 165000, in a balanced entry. */
    @Test
    @Order(3)
    void validationDUnDepotDeGarantie() throws Exception {
        // Rent 600 and deposit 1200 give a matrix with rubric 1 and rubric 4. Its call of 1800 is
        // validated at once.
        Locataire loc = louerEtAppeler("DEPOT", 600, 1200);
        // Pays the whole call, 600 + 1200, so the remittance holds the deposit too.
        regler(loc, "1800.00");
        validerReglements(v -> v.getLeLocataire().getNum() == loc.getNum());
        // validerReglements clears the dialogs first, so this message must be the only one.
        assertEquals(List.of("Validation effectuée."), ProgrammeDemarre.alertes());
        // Credits on general account 165000 for this tenant's code must add up to the deposit
        // alone, 1200, without the rent.
        assertEquals(0, new BigDecimal("1200").compareTo(compta("SELECT SUM(LEC_MONTANTCREDIT) FROM T_LIGNEECRITURE_LEC LEC "
                + "INNER JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LEC.PCO_NUM WHERE PCO_NUMCOMPTEGENERAL = '165000' AND LEC_CODELOCATAIRE = ?", loc.getCode())));
        // Counts every entry in the table whose debit and credit totals differ, so an unbalanced
        // entry written by any earlier test also fails here.
        assertEquals(0, compta("SELECT COUNT(*) FROM (SELECT ECR_NUM FROM T_LIGNEECRITURE_LEC GROUP BY ECR_NUM "
                + "HAVING SUM(LEC_MONTANTDEBIT) <> SUM(LEC_MONTANTCREDIT))").intValue());
    }

    /** The « En place » filter leaves out a tenant gone yesterday, « Partis » keeps him, in the tenant list and in the search over every owner. */
    @Test
    @Order(4)
    void filtreDesLocatairesEnPlace() throws Exception {
        // DEPOT was created by the test above.
        Locataire loc = locataire("DEPOT");
        Habiter h = DAOFactory.getHabiterDAO().find(loc.getNum());
        // An exit yesterday makes DEPOT a departed tenant. The change is kept; it is not put back.
        h.setDateSortie(LocalDate.now().minusDays(1));
        DAOFactory.getHabiterDAO().update(h);
        // Closed first so the screen reopens with the new exit date.
        fermer("SOMMES CONSERVEES");
        Object c = ouvrir("afficherSommesConservees", "sommesConserveesC");
        ComboBox<String> filtre = champ(c, "cbxLocPartis");
        ComboBox<MyIdentifiant> pros = champ(c, "cbxProprietaire");
        ComboBox<MyIdentifiant> locs = champ(c, "cbxLocataire");
        int pro = proprietaire().getNum();
        // Expected result for each choice: hidden under « En place », present under « Partis ».
        for (String choix : new String[] {"En place", "Partis"}) {
            // The filter is read when the owner is chosen
            ProgrammeDemarre.surFx(() -> {
                filtre.getSelectionModel().select(choix);
                // Selecting index 0 before the owner makes the owner choice a real change on the
                // second pass too, so the filter is read again.
                pros.getSelectionModel().select(0);
                // An entry matches when either its person number or its own number is the owner's
                // number. get() throws if none does.
                pros.getSelectionModel().select(pros.getItems().stream().filter(i -> i.getPerNum() == pro || i.getNum() == pro).findFirst().get());
            });
            // The tenant combo is the list filled by the owner choice.
            boolean present = ProgrammeDemarre.surFx(() -> locs.getItems().stream().anyMatch(i -> i.getNum() == loc.getNum()));
            assertEquals(choix.equals("Partis"), present, choix);
            // Returns to the first owner entry before Rechercher, for the search over every owner.
            ProgrammeDemarre.surFx(() -> pros.getSelectionModel().select(0));
            ComptabiliteTest.clic(c, "btnRechercher");
            TableView<LigneEcritureDetaillee> sommes = champ(c, "tvEcritures");
            boolean trouve = ProgrammeDemarre.surFx(() -> sommes.getItems().stream().anyMatch(l -> l.getLeLocataire().getNum() == loc.getNum()));
            // The search results must follow the same filter as the tenant combo.
            assertEquals(choix.equals("Partis"), trouve, "Rechercher " + choix);
        }
    }

    /** Deleting an archived lot removes it with its tenant and ends on its own message. */
    @Test
    @Order(5)
    void suppressionDUnLotArchive() throws Exception {
        // A new lot and tenant that only this test uses, so deleting them affects no other case.
        Locataire loc = creerLocation("SUPPRIME", 400, 0);
        // The lot is read before it is archived, so its number and code stay known.
        Lot lot = DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot();
        // A lot archived with its tenant, as the recovery of an old base leaves it
        DAOFactory.getLotDAO().delete(lot);
        // Closed so the list reopens and holds the lot just archived.
        fermer("DESARCHIVER / SUPPRIMER");
        Object c = ouvrir("afficherDesarchiverSupprimer", "desarchiverSupprimerC");
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> {
            // With type « Lot » every result wraps a Lot, which is why getObj() can be cast below.
            CorrectionsMetierTest.<ComboBox<String>>champ(c, "cbxType").getSelectionModel().select("Lot");
            TableView<DesarchiverSupprimer> liste = champ(c, "tvResultSearch");
            // Ticks this lot and unticks every other row, so only it is deleted.
            liste.getItems().forEach(d -> d.setSelected(((Lot) d.getObj()).getNum() == lot.getNum()));
            ProgrammeDemarre.bouton(ProgrammeDemarre.onglet("DESARCHIVER / SUPPRIMER").getContent(), "Supprimer").fire();
        });
        TiersEtRelancesTest.vider();
        // The message names the lot by its code.
        assertTrue(ProgrammeDemarre.alertes().contains("Suppression du lot : " + lot.getCode() + " effectuée !"), ProgrammeDemarre.alertes().toString());
        assertTrue(ProgrammeDemarre.alertes().stream().noneMatch(a -> a.contains("Données incohérentes")), ProgrammeDemarre.alertes().toString());
        // The tenant of the deleted lot must be gone from the tenant list as well.
        assertNull(locataire("SUPPRIME"));
    }

    /** The collaborator type that the residence offers is named « Agent Loueur », and a collaborator of it saves. */
    @Test
    @Order(6)
    void collaborateurAgentLoueur() throws Exception {
        Object col = ouvrir("afficherFicheCollaborateur", "collaborateurC");
        action(col, "ajouter");
        // The name and agency fields belong to the nested coordinates controller, not to the
        // collaborator fiche.
        Object coord = champ(col, "coordonneesController");
        TiersEtRelancesTest.texte(coord, "tfNom", "LOUEUR");
        ProgrammeDemarre.surFx(() -> {
            ComboBox<TypeCollaborateur> types = champ(col, "cbxTypeCollabo");
            // get() throws if no type has the label « Agent Loueur ».
            types.getSelectionModel().select(types.getItems().stream().filter(t -> t.getLibelle().equals("Agent Loueur")).findFirst().get());
            // The first agency offered is enough for the save to pass.
            CorrectionsMetierTest.<ComboBox<?>>champ(coord, "cbxAgence").getSelectionModel().selectFirst();
        });
        action(col, "valider");
        // Found by name. orElse(null) lets the next assertion report the dialogs instead of ending
        // on an exception.
        Collaborateur cree = DAOFactory.getCollaborateurDAO().getListeObj().stream().filter(x -> "LOUEUR".equals(x.getNom())).findFirst().orElse(null);
        assertNotNull(cree, "collaborateur non créé ; dialogues : " + ProgrammeDemarre.alertes());
        // The type saved must be number 2.
        assertEquals(2, cree.getTypeCollaborateur().getNum());
    }

    /** A follow-up saved without a supplier shows in the follow-up list. */
    @Test
    @Order(7)
    void suiviSansFournisseurListe() throws Exception {
        Locataire loc = locataire("IMPAYE");
        // A manager of rank 2 as the Users screen saves him (the follow-up lists leave out ranks 1 and 6)
        Rang rang = DAOFactory.getRangDAO().getListeObj().stream().filter(r -> r.getNum() == 2).findFirst().get();
        // Made through the DAO, not the Users screen. The number 0 is passed to the constructor.
        DAOFactory.getUtilisateurDAO().create(new Utilisateur(0, "SUIVEUR", "LEA", "suiveur", "suiveur", "", "", false, rang));
        Object type = ouvrir("afficherFicheTypeSuivi", "typeSuiviC");
        action(type, "ajouter");
        // A follow-up type labelled « visite », saved before the follow-up itself is created.
        TiersEtRelancesTest.texte(type, "tfLibelleType", "visite");
        action(type, "valider");
        // Closed so the Suivi fiche reopens and loads its lists again.
        fermer("SUIVI");
        SuiviController s = (SuiviController) ouvrir("afficherFicheSuivi", "suiviC");
        action(s, "ajouter");
        TiersEtRelancesTest.texte(s, "tfLibelle", "VISITE SANS FOURNISSEUR");
        ProgrammeDemarre.surFx(() -> {
            // get() throws if the tenant is missing from the fiche's combo.
            s.cbxLocataire.getSelectionModel().select(s.cbxLocataire.getItems().stream().filter(l -> l.getNum() == loc.getNum()).findFirst().get());
            // The supplier is left empty on purpose; this is the case under test.
            s.cbxFournisseur.getSelectionModel().clearSelection();
        });
        action(s, "valider");
        // Closed so the list reopens on data that includes the new follow-up.
        fermer("LISTE DES SUIVIS");
        ListeSuivisController l = (ListeSuivisController) ouvrir("afficherFicheListeSuivis", "listeSuivisC");
        // chkEnCours is unticked before the refresh, so the list is not restricted by that box.
        ProgrammeDemarre.surFx(() -> CorrectionsMetierTest.<CheckBox>champ(l, "chkEnCours").setSelected(false));
        action(l, "refresh");
        TableView<Suivi> tv = champ(l, "tvSuivis");
        // The label is compared without regard to case.
        assertTrue(tv.getItems().stream().anyMatch(x -> "VISITE SANS FOURNISSEUR".equalsIgnoreCase(x.getLibelle())), "suivi absent ; dialogues : " + ProgrammeDemarre.alertes());
    }

    /** A change to an existing insurer is saved. */
    @Test
    @Order(8)
    void modificationDUnAssureur() throws Exception {
        // The insurer is made once through its fiche by the shared helper.
        TiersEtRelancesTest.creerTiers("afficherFicheAssureur", "assureurC", "COUVRETOUT", false, () -> DAOFactory.getAssureurDAO().getListeObj());
        // The fiche is closed and reopened, so the change below applies to an insurer already
        // saved rather than to the one still in the form.
        fermer("ASSUREUR");
        Object c = ouvrir("afficherFicheAssureur", "assureurC");
        // Cleared here so that the empty-dialogs check below covers only the change.
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> {
            ComboBox<Assureur> liste = champ(c, "cbxListeAss");
            liste.getSelectionModel().select(liste.getItems().stream().filter(a -> "COUVRETOUT".equals(a.getNom())).findFirst().get());
        });
        // details loads the chosen insurer into the form before the address is edited.
        action(c, "details");
        TiersEtRelancesTest.texte(champ(c, "coordonneesController"), "tfAdresse1", "12 AVENUE NOUVELLE");
        action(c, "valider");
        TiersEtRelancesTest.vider();
        // Any dialog at all, warning or error, fails the test.
        assertTrue(ProgrammeDemarre.alertes().isEmpty(), ProgrammeDemarre.alertes().toString());
        // Read back from the DAO, so the check proves the new address was saved, not just typed in
        // the form.
        assertEquals("12 AVENUE NOUVELLE", DAOFactory.getAssureurDAO().getListeObj().stream().filter(a -> "COUVRETOUT".equals(a.getNom())).findFirst().get().getAdresse1());
    }

    /** A bank journal with no bank details stops the direct-debit file with its own message. */
    @Test
    @Order(9)
    void journalSansIban() throws Exception {
        // The payment screens lock the direct debits
        fermer("REGLEMENTS LOCATAIRE");
        fermer("VALIDATION REG");
        fermer("PRELEVEMENTS LOCATAIRES");
        // The direct-debit screen is opened with a null event, as a click on the sidebar would
        // open it.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFichePrelevementLocataire(null));
        PrelevementLocataireController c = champ(ProgrammeDemarre.sidebar(), "prelevementLocataireC");
        ProgrammeDemarre.clearAlertes();
        ProgrammeDemarre.surFx(() -> {
            // The journal with code « ES » is the bank journal used here, one without bank
            // details. get() throws if it is missing.
            c.cbxJournal.getSelectionModel().select(c.cbxJournal.getItems().stream().filter(j -> "ES".equals(j.getCode())).findFirst().get());
            ProgrammeDemarre.bouton(ProgrammeDemarre.onglet("PRELEVEMENTS LOCATAIRES").getContent(), "Générer SEPA").fire();
        });
        TiersEtRelancesTest.vider();
        // The message must start with the bank-details prefix and name the journal's IBAN as the
        // missing item.
        assertTrue(ProgrammeDemarre.alertes().stream().anyMatch(a -> a.startsWith("Informations bancaires manquantes") && a.contains("IBAN du journal")),
                ProgrammeDemarre.alertes().toString());
    }

    /** The ticked fields of the tenants, one row per tenant, in the CSV written to the folder chosen. */
    @Test
    @Order(10)
    void exportDesLocataires() throws Exception {
        Locataire loc = locataire("IMPAYE");
        // A fresh temporary folder, so any CSV found in it was written by this export.
        Path dossier = Files.createTempDirectory("export");
        ExportDonneesController c = (ExportDonneesController) ouvrir("afficherFicheExportDonnees", "exportDonneesC");
        ProgrammeDemarre.surFx(() -> {
            // get() throws if there is no « Locataire » group.
            c.cbxGroupeChampDeFusion.getSelectionModel().select(c.cbxGroupeChampDeFusion.getItems().stream().filter(g -> g.getLibelle().equals("Locataire")).findFirst().get());
            // Ticks exactly the two fields below and unticks all the others.
            c.tvChampsDeFusion.getItems().forEach(x -> x.setSelected(x.getLibelle().equals("[Code locataire]") || x.getLibelle().equals("[Nom locataire]")));
        });
        ProgrammeDemarre.clearAlertes();
        // While exporter runs, dossier is given as the folder chosen in the dialog.
        EditionsTest.choisirDossier(() -> c.exporter(null), dossier.toFile());
        // The file name the export is expected to use.
        Path csv = dossier.resolve("exportLocataire.csv");
        assertEquals(List.of("Le fichier a été généré : " + csv), ProgrammeDemarre.alertes());
        List<String> lignes = Files.readAllLines(csv);
        // Header: each ticked field followed by « ; », including a trailing one.
        assertEquals("[Code locataire];[Nom locataire];", lignes.get(0));
        // The IMPAYE row holds its code and name in the same order and with the same trailing « ;
        // ».
        assertTrue(lignes.contains(loc.getCode() + ";IMPAYE;"), lignes.toString());
    }

    /** A rubric with a default amount of 35, added to a lot's matrix from the rubric module, gives a line of 35. */
    @Test
    @Order(11)
    void montantParDefautDeLaRubrique() throws Exception {
        // Finds the first free rubric number from 100 upward. If 100 and 101 are taken, the rubric
        // gets 102.
        int num = 100;
        while (DAOFactory.getRubriqueDAO().find(num) != null) {
            num++;
        }
        Rubrique rub = new Rubrique(num, "FORFAIT DEFAUT", "P+");
        // The default amount that the matrix line must take over.
        rub.setMontantParDefaut(new BigDecimalCompta("35"));
        DAOFactory.getRubriqueDAO().create(rub);
        Proprietaire p = proprietaire();
        // Opens the lot fiche. The lot it adds is never saved; annuler drops it in the finally
        // block.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLot(null));
        LotController c = ProgrammeDemarre.sidebar().lotC;
        TableView<LigneMatrice> tv = CorrectionsMetierTest.<MatriceController>champ(c, "matriceController").tvMatrice;
        try {
            ProgrammeDemarre.surFx(() -> {
                c.ajouterLot(p.getNum(), p.getCode());
                TableView<Rubrique> tvRub = CorrectionsMetierTest.<ModuleRubriqueController>champ(c, "moduleRubriqueController").tvRubrique;
                // After a first line the module lists again the rubrics the matrix lacks
                for (int n : new int[] {2, rub.getNumProp()}) {
                    // The selection is cleared before each pick, so exactly one rubric is added on
                    // each pass.
                    tvRub.getSelectionModel().clearSelection();
                    // ifPresent: when the rubric is not listed nothing is selected, and the line
                    // below adds nothing for it.
                    tvRub.getItems().stream().filter(r -> r.getNumProp() == n).findFirst().ifPresent(r -> tvRub.getSelectionModel().select(r));
                    c.addListeLignesMatrices(null);
                }
            });
            // orElseThrow fails the test if the new rubric's line was never added.
            LigneMatrice ligne = tv.getItems().stream().filter(l -> l.getRubriqueProp().getNumProp() == rub.getNumProp()).findFirst().orElseThrow();
            assertEquals(0, new BigDecimal("35").compareTo(ligne.getMontantProp()), ligne.getMontantProp().toString());
        } finally {
            // The lot is cancelled and the rubric deleted, so no later test finds them.
            ProgrammeDemarre.surFx(() -> c.annuler());
            DAOFactory.getRubriqueDAO().delete(rub);
        }
    }

    /** A remittance number typed on the validation screen outlives a change of the payment-type filter and is saved on the payment. */
    @Test
    @Order(12)
    void numeroDeRemiseSaisi() throws Exception {
        // A lease of 500 whose call is validated at once.
        Locataire loc = louerEtAppeler("REMISE", 500, 0);
        // The direct debits lock the payment screens
        fermer("PRELEVEMENTS LOCATAIRES");
        // One cheque of 500 covering the call.
        regler(loc, "500.00");
        ProgrammeDemarre.clearAlertes();
        Node fiche = ouvrirValidationReglements();
        ProgrammeDemarre.surFx(() -> {
            TableView<ValidationReglementLocataire> tv = (TableView<ValidationReglementLocataire>) fiche.lookup("#tvListeReglementAValider");
            // Only this tenant's payments are ticked for validation.
            tv.getItems().forEach(v -> v.setSelected(loc.getCode().equals(v.getCodeLocataire())));
            // Number typed on the cheque remittance that holds the payment
            TableView<Remise> remises = (TableView<Remise>) fiche.lookup("#tvRemise");
            // Finds the position of the remittance that holds this tenant's payment. get() throws
            // if there is none.
            int i = remises.getItems().indexOf(remises.getItems().stream()
                    .filter(r -> r.getLesReglementsConcernesParRemise().stream().anyMatch(v -> loc.getCode().equals(v.getCodeLocataire()))).findFirst().get());
            // The third column is taken as the remittance-number column.
            TableColumn<Remise, String> colNum = (TableColumn<Remise, String>) remises.getColumns().get(2);
            // A commit event carrying « R-4521 » is fired, as a finished cell edit would, so the
            // typed number reaches the row without opening an editor.
            Event.fireEvent(colNum, new TableColumn.CellEditEvent<>(remises, new TablePosition<>(remises, i, colNum),
                    TableColumn.editCommitEvent(), "R-4521"));
            // Filter on cheques, then Valider
            ComboBox<TypePaiement> types = (ComboBox<TypePaiement>) fiche.lookup("#cbxListeTypePaiement");
            // Changing the filter after the number was typed is the point of the test: the number
            // must survive the change.
            types.getSelectionModel().select(types.getItems().stream().filter(t -> t.getNum() == 1).findFirst().get());
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        // Closed so the next screens are not locked.
        fermer("VALIDATION REG");
        assertEquals(List.of("Validation effectuée."), ProgrammeDemarre.alertes());
        // Reads today's validated payments for this tenant. orElseThrow fails if none was
        // validated.
        ValidationReglementLocataire valide = DAOFactory.getValidationReglementLocataireDAO().getListeObjValides(LocalDate.now()).stream()
                .filter(v -> loc.getCode().equals(v.getCodeLocataire())).findFirst().orElseThrow();
        assertEquals("R-4521", valide.getNumRemise());
    }

    /** On a journal of direct payment to the owner, two cheques of 300 and 200 in one remittance debit the owner 300 and 200, not 300 and 500. */
    @Test
    @Order(13)
    void reglementDirectAuProprietaire() throws Exception {
        // Rent 500, paid below in two cheques that go into one remittance.
        Locataire loc = louerEtAppeler("DIRECT", 500, 0);
        fermer("PRELEVEMENTS LOCATAIRES");
        regler(loc, "300.00");
        regler(loc, "200.00");
        // The bank journal of the payments, flagged « règlement direct » as the Journaux screen does
        Journal bq = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT);
        // Set for this test only and cleared in finally, so later validations post as usual.
        bq.setReglementDirectProprietaire(true);
        DAOFactory.getJournalDAO().update(bq);
        try {
            validerReglements(v -> loc.getCode().equals(v.getCodeLocataire()));
        } finally {
            bq.setReglementDirectProprietaire(false);
            DAOFactory.getJournalDAO().update(bq);
        }
        assertEquals(List.of("Validation effectuée."), ProgrammeDemarre.alertes());
        // Adds the debits of the entries of action VRLD for this tenant. Expected 500 = 300 + 200.
        // A running total would give 300 + 500 = 800.
        BigDecimal debit = compta("SELECT SUM(LEC_MONTANTDEBIT) FROM T_LIGNEECRITURE_LEC LEC "
                + "INNER JOIN T_ECRITURE_ECR ECR ON ECR.ECR_NUM = LEC.ECR_NUM WHERE ECR_ACTION = 'VRLD' AND LEC_CODELOCATAIRE = ?", loc.getCode());
        assertEquals(0, new BigDecimal("500").compareTo(debit), "débit propriétaire " + debit);
    }

    /** Insurance lines, invoices and journals are equal by number alone, so two of one number, the one with an amount or a label, make one entry of a hash set. */
    @Test
    @Order(14)
    void egauxParLeNumeroDansUnEnsemble() {
        // Only the amount differs from a line made by the no-arg constructor, so both share the
        // same number.
        LignePreparationAssuranceLot ligne = new LignePreparationAssuranceLot();
        ligne.setMontantAssureur(new BigDecimalCompta("12"));
        Facture facture = new Facture();
        // The label is the only field set, so the two invoices differ by label alone.
        facture.setLibelle("EAU");
        // With equality and hash on the number only, the two lines count as one element.
        assertEquals(1, new HashSet<>(List.of(new LignePreparationAssuranceLot(), ligne)).size());
        assertEquals(1, new HashSet<>(List.of(new Facture(), facture)).size());
        // The full Journal carries number 0, the same as the one made by the no-arg constructor,
        // so the set keeps one.
        assertEquals(1, new HashSet<>(List.of(new Journal(), new Journal(0, "BQ", "BANQUE", false, false, true, null))).size());
    }

    /** A property income line given only its expense, 120, shows an amount of 120. */
    @Test
    @Order(15)
    void ligneDeRevenusFonciersSansRecette() {
        LigneRevenusFonciers ligne = new LigneRevenusFonciers();
        ligne.setLibelle("Travaux");
        // No income amount is set; only the expense is given.
        ligne.setMontantDepense(new BigDecimalCompta("120"));
        // The label is followed by the expense, 120, when there is no income.
        assertEquals("Travaux 120", ligne.toString());
    }

    /** A contact read by the person DAO and saved back keeps his agency. */
    @Test
    @Order(16)
    void personneRelueGardeSonAgence() throws Exception {
        // The contact is made on its fiche by the shared helper.
        TiersEtRelancesTest.creerTiers("afficherFicheContact", "contactC", "AGENCEGARDEE", false, () -> DAOFactory.getContactDAO().getListe());
        fermer("CONTACT");
        // The person number of the contact whose display text starts with the name. orElseThrow
        // fails if the contact was not saved.
        int num = DAOFactory.getContactDAO().getListe().stream().filter(i -> i.getAffichage().startsWith("AGENCEGARDEE")).findFirst().orElseThrow().getPerNum();
        Personne per = DAOFactory.getPersonneDAO().find(num);
        // Saved back unchanged. Only this read-and-update round trip is under test.
        DAOFactory.getPersonneDAO().update(per);
        // The contact fiche files every contact under agency 1
        assertEquals(1, DAOFactory.getPersonneDAO().find(num).getAgence().getNum());
    }

    /** Payments of 300 and 200 by two tenants, in one remittance on a journal whose counterpart is the overpayment account, take 300 and 200 from each one's overpayment. */
    @Test
    @Order(17)
    void reaffectationDuTropPercuParLocataire() throws Exception {
        // Two leases with rents 300 and 200, each paid in full below.
        Locataire un = louerEtAppeler("TPUN", 300, 0);
        Locataire deux = louerEtAppeler("TPDEUX", 200, 0);
        fermer("PRELEVEMENTS LOCATAIRES");
        regler(un, "300.00");
        regler(deux, "200.00");
        // The bank journal of the payments, its counterpart set to the overpayment account as the Journaux screen does
        Journal bq = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT);
        // The current counterpart account is kept so it can be put back in finally.
        PlanComptable contrepartie = bq.getCompteDeContrepartie();
        // The favourite account of the tenant-overpayment category.
        PlanComptable tp = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
        bq.setCompteDeContrepartie(tp);
        DAOFactory.getJournalDAO().update(bq);
        try {
            // Both tenants' payments are ticked together, so they are validated in one remittance.
            validerReglements(v -> v.getLeLocataire().getNum() == un.getNum() || v.getLeLocataire().getNum() == deux.getNum());
        } finally {
            bq.setCompteDeContrepartie(contrepartie);
            DAOFactory.getJournalDAO().update(bq);
        }
        assertEquals(List.of("Validation effectuée."), ProgrammeDemarre.alertes());
        // Each pair holds a tenant code and the debit expected on the overpayment account.
        for (String[] attendu : new String[][] {{un.getCode(), "300"}, {deux.getCode(), "200"}}) {
            // COALESCE turns "no line" into 0. Without it the query returns null, and compareTo
            // below would end on a NullPointerException instead of a failed assertion.
            BigDecimal debit = compta("SELECT COALESCE(SUM(LEC_MONTANTDEBIT), 0) FROM T_LIGNEECRITURE_LEC WHERE PCO_NUM = "
                    + tp.getNumPlanComptable() + " AND LEC_CODELOCATAIRE = ?", attendu[0]);
            // Tenant TPUN must get 300 and TPDEUX 200, each his own payment, not the remittance
            // total of 500.
            assertEquals(0, new BigDecimal(attendu[1]).compareTo(debit), "trop-perçu repris à " + attendu[0] + " : " + debit);
        }
    }

    /** PNO lines validated while the PNO category has no favourite account write no entry and stay to validate. */
    @Test
    @Order(18)
    void fraisProprietaireSansCompteDeCredit() throws Exception {
        // Reuses IMPAYE when it exists, so the PNO line has a lot whose owner is CORRECTIF.
        Locataire loc = locataire("IMPAYE") != null ? locataire("IMPAYE") : creerLocation("IMPAYE", 550, 0);
        PreparationFraisProprietaire pac = new PreparationFraisProprietaire();
        // The preparation is for the current month and year, taken from MOIS.
        pac.setMois(MOIS.getMonth());
        pac.setAnnee(java.time.Year.of(MOIS.getYear()));
        // Mode « PNO » is the one the validation screen filters on below.
        pac.setMode("PNO");
        DAOFactory.getPreparationFraisProprietaireDAO().create(pac);
        LignePreparationFraisProprietaire ligne = new LignePreparationFraisProprietaire();
        ligne.setProprietaire(proprietaire());
        ligne.setLot(DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot());
        ligne.setMontant(new BigDecimalCompta("25"));
        // A line of 25 with nothing available, saved under the preparation.
        ligne.setMontantDispo(new BigDecimalCompta("0"));
        DAOFactory.getPreparationFraisProprietaireDAO().addLignePreparationFraisProprietaire(List.of(ligne), pac);
        boolean resteAValider;
        // The PNO favourite is cleared before the screen opens and set again in finally, even if
        // the screen fails.
        favoriPno(false);
        try {
            fermer("VALIDATION FRAIS PROPRIETAIRES");
            ProgrammeDemarre.clearAlertes();
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherValidationFraisProprietaire(null));
            // The controller is held in the sidebar field named validationAcompteC.
            ValidationFraisProprietaireController c = champ(ProgrammeDemarre.sidebar(), "validationAcompteC");
            ProgrammeDemarre.surFx(() -> {
                // Choosing « PNO » loads the lines of that mode, so the new line must be among
                // them.
                c.cbxMode.getSelectionModel().select("PNO");
                TableView<LignePreparationFraisProprietaire> tv = champ(c, "tvFrais");
                assertTrue(tv.getItems().stream().anyMatch(x -> x.getNum() == ligne.getNum()), "ligne PNO absente");
                // Ticks only the new line, so no other pending line is validated.
                tv.getItems().forEach(x -> x.setSelected(x.getNum() == ligne.getNum()));
                c.valider();
            });
            fermer("VALIDATION FRAIS PROPRIETAIRES");
            // The line must still be listed among the PNO lines to validate.
            resteAValider = DAOFactory.getPreparationFraisProprietaireDAO().getListeLigneFraisProprietaire("PNO").stream().anyMatch(x -> x.getNum() == ligne.getNum());
        } finally {
            favoriPno(true);
            // The preparation is removed whatever the outcome, so later runs start without it.
            DAOFactory.getPreparationFraisProprietaireDAO().deletePreparationFrais(pac);
        }
        // The screen must report an error dialog, one starting with « Erreur ! ».
        assertTrue(ProgrammeDemarre.alertes().stream().anyMatch(a -> a.startsWith("Erreur !")), ProgrammeDemarre.alertes().toString());
        assertTrue(resteAValider, "ligne validée sans écriture");
    }

    /** A guarantor archived from the tenant fiche leaves the list of guarantors for the archive list. */
    @Test
    @Order(19)
    void cautionArchiveeHorsDeLaListe() throws Exception {
        Locataire loc = locataire("IMPAYE") != null ? locataire("IMPAYE") : creerLocation("IMPAYE", 550, 0);
        Caution cau = new Caution();
        cau.setNom("GARANTARCHIVE");
        cau.setVille("PARIS");
        // The first quality offered is enough for the guarantor to be saved.
        cau.setQualite(DAOFactory.getQualiteDAO().getListeObj().get(0));
        cau.setLocataire(loc);
        // The number comes from the object that create returns.
        int num = DAOFactory.getCautionDAO().create(cau).getNum();
        // Before archiving, the guarantor must be in the list of guarantors.
        assertTrue(DAOFactory.getCautionDAO().getListeObj().stream().anyMatch(x -> x.getNum() == num), "garant absent de la liste");
        // The Supprimer button of the Caution fiche archives the guarantor
        DAOFactory.getCautionDAO().delete(cau);
        // After delete, the guarantor is in the archive list and out of the list of guarantors.
        assertTrue(DAOFactory.getCautionDAO().getListeObjArchives().stream().anyMatch(x -> x.getNum() == num), "absent des archives");
        assertTrue(DAOFactory.getCautionDAO().getListeObj().stream().noneMatch(x -> x.getNum() == num), "garant archivé dans la liste");
    }

    /** An account made without its display text, as by the five-value constructor, is serialized and read back. */
    @Test
    @Order(20)
    void compteSansAffichageSerialise() throws Exception {
        java.io.ByteArrayOutputStream octets = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(octets)) {
            // The five-value constructor leaves the display text unset, which is the case under
            // test.
            out.writeObject(new PlanComptable(4, "512000", "00000000", "G", "Banque"));
        }
        // Reading the object back must not fail, and the account number and label must survive.
        PlanComptable relu = (PlanComptable) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(octets.toByteArray())).readObject();
        assertEquals("512000", relu.getNumCompteGeneral());
        assertEquals("Banque", relu.getLib());
    }

    /** Sets or clears the favourite flag of the PNO account category (12), as the accounting parameters do. */
    private static void favoriPno(boolean favori) throws Exception {
        // Opens its own H2 connection to the "Compta" base and closes it in finally.
        fr.evlanex.app.jdbc.ConnexionH2 connexion = new fr.evlanex.app.jdbc.ConnexionH2();
        try {
            // The boolean is written into the SQL as true or false. Every link row of category 12
            // is changed.
            connexion.getConnection("Compta").createStatement().executeUpdate("UPDATE T_LIAISONCATEGORIECOMPTE_LCC SET LCC_FAVORI = " + favori + " WHERE CCO_NUM = 12");
        } finally {
            connexion.closeConnection();
        }
    }

    /** Tenant mail merge: a description that only the second chosen tenant's lot has gets its header, and its row stays aligned. */
    @Test
    @Order(21)
    void publipostageLocatairesDescriptionsDifferentes() throws Exception {
        // Two tenants in two lots, as the cases above make them
        if (locataire("IMPAYE") == null) creerLocation("IMPAYE", 550, 0);
        Object c = ouvrir("afficherFicheListeLocataire", "ListeLocataireC");
        action(c, "refresh");
        javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire> tv = (javafx.scene.control.TableView<fr.evlanex.gestion.locataire.Locataire>) champ(c, "tvListeLocataire");
        // Only tenants that have an owner are used, since the owner's code is checked in the CSV.
        List<fr.evlanex.gestion.locataire.Locataire> avecPro = tv.getItems().stream().filter(l -> l.getProprietaire() != null).collect(Collectors.toList());
        fr.evlanex.gestion.locataire.Locataire premier = avecPro.get(0);
        // The second tenant must live in another lot than the first. orElseThrow fails when all
        // tenants share one lot.
        fr.evlanex.gestion.locataire.Locataire second = avecPro.stream().filter(l -> l.getLotNum() != premier.getLotNum()).findFirst().orElseThrow();
        // The first description known to the base is the one given to the second lot only.
        fr.evlanex.gestion.lot.Description d = DAOFactory.getDescriptionDAO().getListeObj().get(0);
        List<org.apache.commons.csv.CSVRecord> csv = publipostageDescriptionDuSecondLot(c, DAOFactory.getLotDAO().find(premier.getLotNum()), DAOFactory.getLotDAO().find(second.getLotNum()), d, "VALEUR30", "locataires",
                () -> tv.getItems().forEach(l -> l.setSelected(l.getNum() == premier.getNum() || l.getNum() == second.getNum())));
        List<String> entete = csv.get(0).toList();
        // The rows follow the list's order: the first, then the second
        assertTrue(entete.contains(d.getLib() + "_LDE_Valeur"), "entête sans la description du second lot : " + entete);
        // Record 0 is the header, 1 the first tenant, 2 the second. The first tenant's lot lacks
        // the description, so his cell is empty.
        assertEquals("", csv.get(1).get(entete.indexOf(d.getLib() + "_LDE_Valeur")));
        assertEquals("VALEUR30", csv.get(2).get(entete.indexOf(d.getLib() + "_LDE_Valeur")));
        // The owner code in the second row must match the second tenant. If the new column had
        // shifted the cells, this check would fail.
        assertEquals(second.getProprietaire().getCode(), csv.get(2).get(entete.indexOf("PRO_Code")), entete + "\n" + csv.get(2).toList());
    }

    /** Lot mail merge: likewise, a description that only the second chosen lot has gets its header. */
    @Test
    @Order(22)
    void publipostageLotsDescriptionsDifferentes() throws Exception {
        if (locataire("IMPAYE") == null) creerLocation("IMPAYE", 550, 0);
        Object c = ouvrir("afficherFicheListeLot", "ListeLotC");
        action(c, "refresh");
        javafx.scene.control.TableView<fr.evlanex.gestion.lot.Lot> tv = (javafx.scene.control.TableView<fr.evlanex.gestion.lot.Lot>) champ(c, "tvListeLot");
        // The first two rows of the list are the two lots used.
        fr.evlanex.gestion.lot.Lot premier = tv.getItems().get(0), second = tv.getItems().get(1);
        fr.evlanex.gestion.lot.Description d = DAOFactory.getDescriptionDAO().getListeObj().get(0);
        List<org.apache.commons.csv.CSVRecord> csv;
        try {
            // Lots are compared by identity, so exactly these two rows are ticked.
            csv = publipostageDescriptionDuSecondLot(c, premier, second, d, "VALEUR33", "lots", () -> tv.getItems().forEach(l -> l.setSelected(l == premier || l == second)));
        } finally {
            // Unticked in finally, so the list is left as it was found.
            ProgrammeDemarre.surFx(() -> tv.getItems().forEach(l -> l.setSelected(false)));
        }
        List<String> entete = csv.get(0).toList();
        assertTrue(entete.contains(d.getLib() + "_LDE_Valeur"), "entête sans la description du second lot : " + entete);
        assertEquals("VALEUR33", csv.get(2).get(entete.indexOf(d.getLib() + "_LDE_Valeur")));
        // The first row, which lacks the description, must still have as many cells as the header.
        assertEquals(entete.size(), csv.get(1).size());
    }

    /**
     * For the time of the export, gives description d to the second lot alone, as the lot fiche saves it; ticks the rows
     * (cocher), runs the list's mail merge into a temporary folder, then puts both lots' lines back. Returns the CSV rows.
     */
    private static List<org.apache.commons.csv.CSVRecord> publipostageDescriptionDuSecondLot(Object c, fr.evlanex.gestion.lot.Lot premier, fr.evlanex.gestion.lot.Lot second,
            fr.evlanex.gestion.lot.Description d, String valeur, String nom, Runnable cocher) throws Exception {
        // Both lots' description lines are saved first, so they can be recreated after the export.
        List<fr.evlanex.gestion.lot.LigneDescription> avantPremier = DAOFactory.getLigneDescriptionDAO().getListeObjBy(premier), avant = DAOFactory.getLigneDescriptionDAO().getListeObjBy(second);
        // A line built from d and a lot is enough for the delete; d is removed from both lots.
        DAOFactory.getLigneDescriptionDAO().delete(new fr.evlanex.gestion.lot.LigneDescription(d, premier));
        DAOFactory.getLigneDescriptionDAO().delete(new fr.evlanex.gestion.lot.LigneDescription(d, second));
        // After this, only the second lot holds d, with the given value.
        fr.evlanex.gestion.lot.LigneDescription ajout = DAOFactory.getLigneDescriptionDAO().create(new fr.evlanex.gestion.lot.LigneDescription(d, second, valeur));
        // The document goes into a fresh temporary folder. The CSV read at the end is expected
        // next to it, under the same name with « .csv ».
        Path doc = Files.createTempDirectory("publipostage").resolve(nom + ".doc");
        try {
            ProgrammeDemarre.surFx(cocher);
            action(c, "exportDoc");
            // The mail merge runs through FicheController with the document's path.
            ProgrammeDemarre.surFx(() -> ((fr.evlanex.app.commons.FicheController) c).makeMailMerging(doc.toString()));
        } finally {
            // The added line is deleted, then every saved line of both lots is recreated. This
            // also puts back any line of d the lots had before.
            DAOFactory.getLigneDescriptionDAO().delete(ajout);
            avant.forEach(DAOFactory.getLigneDescriptionDAO()::create);
            avantPremier.forEach(DAOFactory.getLigneDescriptionDAO()::create);
            // Hides the Publipostage window that the export left open.
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Publipostage").getScene().getWindow().hide());
        }
        // Parsed with the default CSV format. The first record is the header row.
        return org.apache.commons.csv.CSVFormat.DEFAULT.parse(Files.newBufferedReader(doc.resolveSibling(nom + ".csv"))).getRecords();
    }

    // ---- data typed on the screens ----

    /** The owner CORRECTIF, made on his fiche the first time. */
    static Proprietaire proprietaire() throws Exception {
        // Found by name. On the first call the owner is made on his fiche and then read back.
        Proprietaire p = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(x -> "CORRECTIF".equals(x.getNom())).findFirst().orElse(null);
        if (p == null) {
            ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheProprietaire(null));
            ProprietaireController c = ProgrammeDemarre.sidebar().proprietaireC;
            ProgrammeDemarre.surFx(() -> {
                c.ajouter();
                c.coordonneesController.tfNom.setText("CORRECTIF");
                c.coordonneesController.tfAdresse1.setText("3 rue Neuve");
                c.coordonneesController.tfCp.setText("75003");
                c.coordonneesController.cbxVille.setValue("PARIS");
                c.valider();
            });
            // orElseThrow fails if the fiche did not save the owner.
            p = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(x -> "CORRECTIF".equals(x.getNom())).findFirst().orElseThrow();
        }
        return p;
    }

    /** A lease made by creerLocation, whose month's call is then validated on the call tab, as the fiche offers. */
    static Locataire louerEtAppeler(String nom, int loyer, int depot) throws Exception {
        Locataire loc = creerLocation(nom, loyer, depot);
        // creerLocation leaves the call screen open on the new tenant. Validating it saves the
        // month's call.
        AppelLoyerIndividuelController c = champ(ProgrammeDemarre.sidebar().appelLoyerC, "appelLoyerIndividuelController");
        ProgrammeDemarre.surFx(() -> c.valider());
        return loc;
    }

    /** The payments that pass the test ticked alone and validated on a fresh Validation reg. locataire screen, then closed. */
    static void validerReglements(java.util.function.Predicate<ValidationReglementLocataire> coche) throws Exception {
        // Cleared first, so the callers' check on « Validation effectuée. » sees only this
        // validation.
        ProgrammeDemarre.clearAlertes();
        Node fiche = ouvrirValidationReglements();
        ProgrammeDemarre.surFx(() -> {
            TableView<ValidationReglementLocataire> tv = (TableView<ValidationReglementLocataire>) fiche.lookup("#tvListeReglementAValider");
            // The predicate both ticks and unticks, so only the matching payments are validated.
            tv.getItems().forEach(v -> v.setSelected(coche.test(v)));
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        // Closed after Valider so the payment screens are not locked for the next steps.
        fermer("VALIDATION REG");
    }

    /** The Validation reg. locataire screen, opened afresh. */
    static Node ouvrirValidationReglements() throws Exception {
        // Any open tab is closed first, so the list reloads the payments just typed.
        fermer("VALIDATION REG");
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherValidationReglementLocataire(null));
        return ProgrammeDemarre.onglet("VALIDATION REG").getContent();
    }

    /**
     * A lot of CORRECTIF with its rent (rubric 1) and, when not 0, a deposit kept by the agency (rubric 4) in its
     * matrix, then its tenant from the first of the month, made on the tenant fiche (which opens the call screen).
     */
    static Locataire creerLocation(String nom, int loyer, int depot) throws Exception {
        Proprietaire p = proprietaire();
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLot(null));
        LotController c = ProgrammeDemarre.sidebar().lotC;
        ProgrammeDemarre.surFx(() -> {
            // Starts a new lot for CORRECTIF on the lot fiche.
            c.ajouterLot(p.getNum(), p.getCode());
            CorrectionsMetierTest.<TextInputControl>champ(c, "tfAdresse1").setText("7 rue " + nom);
            CorrectionsMetierTest.<TextInputControl>champ(c, "tfCp").setText("75003");
            CorrectionsMetierTest.<ComboBox<String>>champ(c, "cbxVille").setValue("PARIS");
            // The fee rate of the lot, 8.
            CorrectionsMetierTest.<TextInputControl>champ(c, "tfPourcentageHono").setText("8");
            TableView<Rubrique> tvRub = CorrectionsMetierTest.<ModuleRubriqueController>champ(c, "moduleRubriqueController").tvRubrique;
            TableView<LigneMatrice> tv = CorrectionsMetierTest.<MatriceController>champ(c, "matriceController").tvMatrice;
            // Rubric 1 carries the rent. Rubric 4 carries the deposit and is added only when depot
            // is not 0. Example: ("DEPOT", 600, 1200) gives {1, 600} and {4, 1200}.
            int[][] lignes = depot == 0 ? new int[][] {{1, loyer}} : new int[][] {{1, loyer}, {4, depot}};
            for (int[] l : lignes) {
                // Selects the rubric in the module. If it is not listed, nothing is selected.
                tvRub.getItems().stream().filter(r -> r.getNumProp() == l[0]).findFirst().ifPresent(r -> tvRub.getSelectionModel().select(r));
                c.addListeLignesMatrices(null);
                // The line just added is the last row. It is selected so the amount goes to it.
                int i = tv.getItems().size() - 1;
                tv.getSelectionModel().select(i);
                // The seventh column is taken as the amount column.
                TableColumn<LigneMatrice, BigDecimalCompta> colMon = (TableColumn<LigneMatrice, BigDecimalCompta>) tv.getColumns().get(6);
                // A commit event sets the amount, as a finished cell edit would.
                Event.fireEvent(colMon, new TableColumn.CellEditEvent<>(tv, new TablePosition<>(tv, i, colMon),
                        TableColumn.editCommitEvent(), new BigDecimalCompta(Integer.toString(l[1]))));
            }
            // Saves the lot with its matrix.
            c.valider();
        });
        // The lot is found by its address « 7 rue » + name, so each name used must be unique.
        // orElseThrow fails if the lot was not saved.
        Lot lot = DAOFactory.getLotDAO().getListeObjBy(p.getNum()).stream().filter(l -> ("7 rue " + nom).equals(l.getAdresse1())).findFirst().orElseThrow();
        // Reference index of the lease type offered (a new base has none; Indices screen)
        TypeIndice type = DAOFactory.getTypeBailDAO().getListeObj().get(0).getLeTypeIndice();
        // An index is created only when the base has none: the fourth quarter of last year, value
        // 140.59.
        if (DAOFactory.getIndiceDAO().getListeObj().isEmpty()) {
            DAOFactory.getIndiceDAO().create(new Indice(0, MOIS.getYear() - 1, 4, new BigDecimalCompta("140.59"), type));
        }
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLocataire(null));
        LocataireController l = ProgrammeDemarre.sidebar().locataireC;
        ProgrammeDemarre.surFx(() -> {
            // ajouter opens the « Ajouter locataire » window, where the lot and start date are
            // chosen.
            l.ajouter();
            Parent f = ProgrammeDemarre.fenetre("Ajouter locataire");
            TableView<Lot> tvLots = (TableView<Lot>) f.lookup("#tvLots");
            tvLots.getItems().stream().filter(x -> x.getNum() == lot.getNum()).findFirst().ifPresent(x -> tvLots.getSelectionModel().select(x));
            ((DatePicker) f.lookup("#dpDateDebut")).setValue(MOIS);
            // Valider closes the choice and fills the tenant fiche, which is then completed below.
            ProgrammeDemarre.bouton(f, "Valider").fire();
            l.coordonneesController.tfNom.setText(nom);
            // A billing city is set; the fiche saves with it.
            l.quittancementController.cbxVilleQuittan.setValue("PARIS");
            // « Voulez vous créer un appel pour ce locataire ? » : Oui
            l.valider();
        });
        Locataire loc = locataire(nom);
        // Fails with the dialogs shown when the fiche did not save the tenant.
        assertNotNull(loc, "locataire non créé ; dialogues : " + ProgrammeDemarre.alertes());
        return loc;
    }

    /**
     * First tenant with exactly this name, or null when there is none. Tests use null to mean
     * absent.
     */
    static Locataire locataire(String nom) {
        return DAOFactory.getLocataireDAO().getListeObj().stream().filter(x -> nom.equals(x.getNom())).findFirst().orElse(null);
    }

    /** A cheque of this amount on the tenant's calls, typed on the tenant payment screen. */
    static void regler(Locataire loc, String montant) throws Exception {
        // Closed first, so the screen reopens on the tenant's current calls.
        fermer("REGLEMENTS LOCATAIRE");
        action(ProgrammeDemarre.sidebar(), "afficherReglementLocataire");
        Node fiche = ProgrammeDemarre.onglet("REGLEMENTS LOCATAIRE").getContent();
        ProgrammeDemarre.surFx(() -> {
            ComboBox<MyIdentifiant> cbx = (ComboBox<MyIdentifiant>) fiche.lookup("#cbxListeLocataire");
            // A tenant matches on either number. ifPresent leaves the combo unchanged when no
            // entry matches.
            cbx.getItems().stream().filter(i -> i.getNum() == loc.getNum() || i.getPerNum() == loc.getNum()).findFirst()
                    .ifPresent(i -> cbx.getSelectionModel().select(i));
            // Ajouter starts a new payment, then the amount is typed and Valider saves it.
            ProgrammeDemarre.bouton(fiche, "Ajouter").fire();
            ((TextInputControl) fiche.lookup("#tfMontant")).setText(montant);
            ProgrammeDemarre.bouton(fiche, "Valider").fire();
        });
        // The open payment screen locks the direct debits
        fermer("REGLEMENTS LOCATAIRE");
        // Fails, showing the dialogs, when the tenant has no payment at all.
        assertFalse(DAOFactory.getReglementLocataireDAO().getListeBy(loc.getNum()).isEmpty(), "dialogues : " + ProgrammeDemarre.alertes());
    }

    /** One value read from the company's accounting base. */
    static BigDecimal compta(String sql, String... valeurs) throws Exception {
        // Opens its own H2 connection to the "Compta" base and closes it in finally.
        fr.evlanex.app.jdbc.ConnexionH2 connexion = new fr.evlanex.app.jdbc.ConnexionH2();
        try {
            java.sql.PreparedStatement pstmt = connexion.getConnection("Compta").prepareStatement(sql);
            for (int i = 0; i < valeurs.length; i++) {
                // The values are bound as strings, in order, to the ? marks of the query.
                pstmt.setString(i + 1, valeurs[i]);
            }
            java.sql.ResultSet rs = pstmt.executeQuery();
            // Only the first row's first column is returned. SUM and COUNT queries always give one
            // row, though SUM gives null when no line matches.
            rs.next();
            return rs.getBigDecimal(1);
        } finally {
            connexion.closeConnection();
        }
    }

    /** Closes the open tab whose title holds this text, as its cross does, so the screen reopens on fresh data. */
    static void fermer(String titre) throws Exception {
        // When no tab has this title, nothing happens.
        ProgrammeDemarre.surFx(() -> {
            Tab t = ProgrammeDemarre.onglet(titre);
            if (t != null) {
                // The close-request event, the removal and then the closed event are sent in the
                // order a click on the cross produces, so the screen's own handlers run.
                Event.fireEvent(t, new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
                t.getTabPane().getTabs().remove(t);
                Event.fireEvent(t, new Event(Tab.CLOSED_EVENT));
            }
        });
    }

    /**
     * The result is cast to whatever type the caller expects, and any exception is wrapped in an
     * IllegalStateException. Callers therefore need no checked-exception handling, including
     * inside the lambdas passed to surFx.
     */
    @SuppressWarnings("unchecked")
    static <T> T champ(Object o, String nom) {
        try {
            return (T) TiersEtRelancesTest.champ(o, nom);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
