/*
 * Runs the screens from relances to visualisationEcriture as a user would: it sets each screen's
 * controls, fires the widget whose value the handler reads, and then checks the DAO, the controls
 * or the alerts that ProgrammeDemarre collects. Startup starts the program and builds the full
 * data set only when no tenant exists yet. Tests run in @Order sequence and share data. Test 1
 * creates the LES TILLEULS residence, and test 2 moves the first lot into it. Several tests clear
 * the collected alerts after reading them, so the next test does not see leftovers. Screen
 * opening, field access and error checks go through TiersEtRelancesTest helpers.
 */
package fr.evlanex.gestion;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.collaborateur.Collaborateur;
import fr.evlanex.gestion.collaborateur.TypeCollaborateur;
import fr.evlanex.gestion.dataSet.DataSetController;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.promoteur.Promoteur;
import fr.evlanex.gestion.residence.Residence;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.residence.ResidenceController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.suivi.SuiviController;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Câblage des vues de gestion (relances … visualisationEcriture) : chaque gestionnaire est déclenché
 * par le contrôle dont il lit la valeur, comme l'utilisateur le fait sur l'écran.
 */
@Order(19)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class VuesGestionRZTest {

    /**
     * Residence name created in test 1 and looked up by name in test 2.
     */
    private static final String RESIDENCE = "LES TILLEULS";

    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
        // The full data set is built only on a database without tenants, so reruns keep the
        // existing data.
        if (DAOFactory.getLocataireDAO().getListeObj().isEmpty()) {
            ProgrammeDemarre.surFx(() -> DataSetController.creerJeuComplet());
        }
        // Drops alerts raised during startup or data creation, so the tests start with an empty
        // list.
        ProgrammeDemarre.clearAlertes();
    }

    static ResidenceController residence() throws Exception {
        return (ResidenceController) TiersEtRelancesTest.ouvrir("afficherFicheResidence", "residenceC");
    }

    /**
     * The cast to T is unchecked, so a wrong expected type fails with ClassCastException where the
     * caller assigns the result, not inside this method.
     */
    static <T> T champ(Object o, String nom) throws Exception {
        @SuppressWarnings("unchecked")
        T t = (T) TiersEtRelancesTest.champ(o, nom);
        return t;
    }

    /** Le bouton de ce texte dans l'onglet affiché. */
    static Button bouton(String texte) throws Exception {
        // Searches the content of the currently selected tab. If no tab is selected,
        // getSelectedItem() is null and the call fails.
        return ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(ProgrammeDemarre.onglets().getSelectionModel().getSelectedItem().getContent(), texte));
    }

    /** Résidence : la ville choisie ne déclenche rien ; la résidence neuve s'enregistre sans erreur, avec sa ville. */
    @Test
    @Order(1)
    void residenceVilleChoisieEtEnregistree() throws Exception {
        // A collaborator and a promoter are created through the DAO first, so the residence combos
        // can hold persisted objects. getQualiteDAO().getListeObj().get(0) requires at least one
        // qualite.
        Collaborateur col = new Collaborateur();
        col.setNom("AGENT");
        col.setPrenom("Loueur");
        TypeCollaborateur type = new TypeCollaborateur();
        type.setNum(2);
        col.setTypeCollaborateur(type);
        col.setQualite(DAOFactory.getQualiteDAO().getListeObj().get(0));
        DAOFactory.getCollaborateurDAO().create(col);
        Promoteur promoteur = new Promoteur();
        promoteur.setNom("BATISSEUR");
        promoteur.setQualite(col.getQualite());
        DAOFactory.getPromoteurDAO().create(promoteur);
        ResidenceController c = residence();
        ProgrammeDemarre.surFx(() -> {
            c.ajouter();
            this.<TextInputControl>champ(c, "tfNom").setText(RESIDENCE);
            this.<TextInputControl>champ(c, "tfAdresse1").setText("3 rue des Tilleuls");
            this.<TextInputControl>champ(c, "tfCp").setText("75003");
            this.<TextInputControl>champ(c, "tfConstruction").setText("1990");
            this.<DatePicker>champ(c, "dpLivraison").setValue(LocalDate.of(1991, 6, 1));
            // setAll replaces the combo items with only these objects, so selectFirst picks
            // exactly the ones just created.
            c.cbxCollaborateur.getItems().setAll(col);
            c.cbxCollaborateur.getSelectionModel().selectFirst();
            c.cbxPromoteur.getItems().setAll(promoteur);
            c.cbxPromoteur.getSelectionModel().selectFirst();
            ComboBox<String> ville = champ(c, "cbxVille");
            ville.getItems().setAll("PARIS");
            ville.getSelectionModel().selectFirst();
            return null;
        });
        // Checked before validating: filling the fields and choosing the city must not raise an
        // error.
        TiersEtRelancesTest.sansErreur();
        Button valider = champ(c, "btnValider");
        ProgrammeDemarre.surFx(valider::fire);
        TiersEtRelancesTest.sansErreur();
        // La ville choisie est enregistrée avec la résidence
        assertEquals("PARIS", DAOFactory.getResidenceDAO().find(RESIDENCE).getVille());
    }

    /** Résidence enregistrée : son bouton recopie l'adresse saisie sur ses lots. */
    @Test
    @Order(2)
    void residenceAdresseRecopieeSurLesLots() throws Exception {
        Residence r = DAOFactory.getResidenceDAO().find(RESIDENCE);
        // The first lot is attached to the saved residence and stored, so the copy has at least
        // this lot to update.
        Lot lot = DAOFactory.getLotDAO().getListeObj().get(0);
        lot.setResidence(r);
        DAOFactory.getLotDAO().update(lot);
        ResidenceController c = residence();
        ProgrammeDemarre.surFx(() -> {
            ComboBox<Object> liste = champ(c, "cbxListeResidence");
            // The residence is found by toString containing its name. get() throws if test 1 did
            // not create it.
            liste.getSelectionModel().select(liste.getItems().stream().filter(i -> i.toString().contains(RESIDENCE)).findFirst().get());
            // The new address is only typed, not saved. The lot's address can therefore only
            // change through the copy button.
            this.<TextInputControl>champ(c, "tfAdresse1").setText("5 rue des Tilleuls");
            return null;
        });
        Button recopier = bouton("Recopier l'adresse sur les lots");
        ProgrammeDemarre.surFx(recopier::fire);
        TiersEtRelancesTest.vider();
        // The alert text must match exactly. Alerts are cleared right after so they do not leak
        // into the next test.
        assertTrue(ProgrammeDemarre.alertes().contains("Adresses des lots mises à jour !"), "" + ProgrammeDemarre.alertes());
        ProgrammeDemarre.clearAlertes();
        assertEquals("5 rue des Tilleuls", DAOFactory.getLotDAO().find(lot.getNum()).getAdresse1());
    }

    /** Onglets descriptif et listing : le type de lot choisi affiche son descriptif et ses lots ; la recopie vient de son bouton. */
    @Test
    @Order(3)
    void residenceTypeDeLotAfficheDescriptifEtListing() throws Exception {
        ResidenceController c = residence();
        Lot lot = DAOFactory.getLotDAO().getListeObj().get(0);
        // Un autre type, puis celui du lot : chaque choix change la valeur du combo
        for (boolean autre : new boolean[] {true, false}) {
            ProgrammeDemarre.surFx(() -> {
                for (ComboBox<TypeLot> cbx : List.of(c.cbxTypeLot, c.cbxTypeLotListing)) {
                    cbx.getSelectionModel().select(cbx.getItems().stream().filter(t -> (t.getNum() != lot.getLeTypeLot().getNum()) == autre).findFirst().get());
                }
                return null;
            });
        }
        TiersEtRelancesTest.sansErreur();
        GridPane descriptif = champ(c, "gpDescriptifDynamique");
        assertFalse(ProgrammeDemarre.surFx(() -> descriptif.getChildren().isEmpty()));
        assertFalse(c.tvLots.getItems().isEmpty());
        // Every row of the listing must belong to the chosen lot, compared by number.
        assertTrue(c.tvLots.getItems().stream().allMatch(l -> l.getLot().getNum() == lot.getNum()));
        ProgrammeDemarre.surFx(() -> {
            // The button is looked up inside gpDescriptif, so only the descriptif tab's copy
            // button is fired.
            Node onglet = champ(c, "gpDescriptif");
            ProgrammeDemarre.bouton(onglet, "Recopier le descriptif sur les lots").fire();
            return null;
        });
        TiersEtRelancesTest.vider();
        // Alerts are copied and cleared before the assertion, so a failure still leaves the list
        // empty for the next test. Exactly one message is expected.
        List<String> alertes = ProgrammeDemarre.alertes();
        ProgrammeDemarre.clearAlertes();
        assertEquals(List.of("Descriptifs mis à jours !"), alertes);
    }

    /** Relances, révision, validation des redditions : le bouton DOC de la barre d'outils lance le publipostage. */
    @Test
    @Order(4)
    void boutonDocLancePublipostage() throws Exception {
        // Pairs of sidebar method and controller field name, one for each screen whose
        // btnExportDOC is fired.
        String[][] ecrans = {{"afficherFicheBauxATerme", "BauxATermeC"}, {"afficherFicheCautionSolidaire", "CautionSolidaireC"},
            {"afficherFicheMandatsATerme", "MandatsATermeC"}, {"afficherRevisionLoyer", "revisionC"}, {"afficherValidationReddition", "newvalidReddC"}};
        for (String[] e : ecrans) {
            Button doc = champ(TiersEtRelancesTest.ouvrir(e[0], e[1]), "btnExportDOC");
            // Cleared per screen, so an alert counted below can only come from this screen's DOC
            // button.
            ProgrammeDemarre.clearAlertes();
            ProgrammeDemarre.surFx(doc::fire);
            TiersEtRelancesTest.vider();
            // Sans ligne à fusionner le code le dit ; sinon la fenêtre de publipostage s'ouvre
            boolean fenetre = ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Publipostage") != null);
            assertTrue(fenetre || !ProgrammeDemarre.alertes().isEmpty(), e[0]);
            ProgrammeDemarre.surFx(() -> {
                // An open publipostage window is hidden, so the next screen's lookup does not find
                // it.
                if (fenetre) {
                    ProgrammeDemarre.fenetre("Publipostage").getScene().getWindow().hide();
                }
                return null;
            });
        }
        ProgrammeDemarre.clearAlertes();
    }

    /** Validation des redditions (nouveau module) : la table, les champs et les boutons des chèques sont dans l'onglet Chèques. */
    @Test
    @Order(5)
    void validationRedditionChequesDansLeurOnglet() throws Exception {
        Object c = TiersEtRelancesTest.ouvrir("afficherValidationReddition", "newvalidReddC");
        Tab cheque = champ(c, "tabCheque");
        Tab virement = champ(c, "tabVirement");
        // Each id is looked up as a CSS id selector. Every cheque control must be found under the
        // Chèques tab and must be absent under Virement.
        for (String id : List.of("#tvRedditionCheque", "#tf1erCheque", "#tfDernierCheque", "#btnValiderNumeroCheque", "#btnValiderCheque")) {
            assertNotNull(cheque.getContent().lookup(id), id);
            assertNull(virement.getContent().lookup(id), id);
        }
        assertNotNull(virement.getContent().lookup("#tvRedditionVirement"));
    }

    /** Rubrique : quittance et reddition s'excluent ; une rubrique de quittance n'est plus lue comme reddition. */
    @Test
    @Order(6)
    void rubriqueQuittanceOuReddition() throws Exception {
        Object c = TiersEtRelancesTest.ouvrir("afficherFicheRubrique", "rubriqueC");
        ComboBox<Rubrique> liste = champ(c, "cbxListeRub");
        RadioButton reddition = champ(c, "rdbReddition");
        ProgrammeDemarre.surFx(() -> {
            // The order matters: an "R" rubric is shown first so the reddition radio gets set,
            // then a "Q" rubric must clear it. Both kinds must exist, or get() throws.
            for (String qr : List.of("R", "Q")) {
                liste.getSelectionModel().select(liste.getItems().stream().filter(r -> qr.equals(r.getQuittanceOuReddition())).findFirst().get());
                TiersEtRelancesTest.action(c, "details");
            }
            return null;
        });
        assertFalse(reddition.isSelected());
    }

    /** Module rubrique (fiche lot) : choisir le type ne crée rien, le bouton crée la rubrique. */
    @Test
    @Order(7)
    void moduleRubriqueCreeParSonBouton() throws Exception {
        TiersEtRelancesTest.ouvrir("afficherFicheLot", "lotC");
        Object m = champ(ProgrammeDemarre.sidebar().lotC, "moduleRubriqueController");
        // Searches upward from 100 for the first number the rubric DAO does not know, so the
        // creation never collides with an existing rubric.
        int num = 100;
        while (DAOFactory.getRubriqueDAO().find(num) != null) {
            num++;
        }
        String numero = String.valueOf(num);
        ProgrammeDemarre.surFx(() -> {
            this.<TextInputControl>champ(m, "tfNumRubrique").setText(numero);
            this.<TextInputControl>champ(m, "tfLibRubrique").setText("ESSAI MODULE");
            this.<ComboBox<String>>champ(m, "cbxTypRubrique").getSelectionModel().select("P-");
            return null;
        });
        // Filling the fields and picking P- must not have created anything yet. Only the button
        // creates the rubric.
        assertNull(DAOFactory.getRubriqueDAO().find(num));
        Button creer = champ(m, "btnCreerRub");
        ProgrammeDemarre.surFx(creer::fire);
        TiersEtRelancesTest.sansErreur();
        assertEquals("P-", DAOFactory.getRubriqueDAO().find(num).getTypeProp());
    }

    /** Sommes conservées : le choix « Partis » / « En Place » recharge la liste des locataires. */
    @Test
    @Order(8)
    void sommesConserveesLocatairesPartisOuEnPlace() throws Exception {
        MyIdentifiant parti = DAOFactory.getLocataireDAO().getListe().get(0);
        // The tenant's habiter record is found by tenant number, and its exit date is set to
        // yesterday so the tenant counts as gone. The finally block restores the saved date even
        // if an assertion fails.
        Habiter habiter = DAOFactory.getHabiterDAO().find(parti.getNum());
        LocalDate sortie = habiter.getDateSortie();
        habiter.setDateSortie(LocalDate.now().minusDays(1));
        DAOFactory.getHabiterDAO().update(habiter);
        try {
            Object c = TiersEtRelancesTest.ouvrir("afficherSommesConservees", "sommesConserveesC");
            ComboBox<String> statut = champ(c, "cbxLocPartis");
            ComboBox<MyIdentifiant> locataires = champ(c, "cbxLocataire");
            // Entrées de la liste : Tous, En Place, Partis
            for (int choix : new int[] {2, 1}) {
                ProgrammeDemarre.surFx(() -> statut.getSelectionModel().select(choix));
                TiersEtRelancesTest.vider();
                boolean present = ProgrammeDemarre.surFx(() -> locataires.getItems().stream().anyMatch(l -> l.getAffichage().equals(parti.getAffichage())));
                assertEquals(choix == 2, present, statut.getValue());
            }
        } finally {
            habiter.setDateSortie(sortie);
            DAOFactory.getHabiterDAO().update(habiter);
        }
        TiersEtRelancesTest.sansErreur();
    }

    /** Suivi : le locataire choisi donne les liens vers son propriétaire et son lot. */
    @Test
    @Order(9)
    void suiviLocataireDonneProprietaireEtLot() throws Exception {
        SuiviController c = (SuiviController) TiersEtRelancesTest.ouvrir("afficherFicheSuivi", "suiviC");
        // A new tracking entry is added and the first tenant is selected.
        ProgrammeDemarre.surFx(() -> c.btnAjouter.fire());
        TiersEtRelancesTest.habiller();
        ProgrammeDemarre.surFx(() -> c.cbxLocataire.getSelectionModel().selectFirst());
        Locataire loc = c.cbxLocataire.getValue();
        Hyperlink proprietaire = champ(c, "hpProprietaire");
        // The expected owner code is derived from habiter, then the lot, then the lot's owner. The
        // hyperlink must be visible and contain that code.
        String code = DAOFactory.getHabiterDAO().find(loc.getNum()).getLeLot().getLeProprietaire().getCode();
        assertTrue(proprietaire.isVisible() && proprietaire.getText().contains(code), proprietaire.getText());
        // annuler closes the new entry so the test leaves no record behind.
        ProgrammeDemarre.surFx(() -> c.annuler(null));
        TiersEtRelancesTest.sansErreur();
    }

    /** Tableau huissier : les boutons affectent un compte au type choisi puis le retirent. */
    @Test
    @Order(10)
    void tableauHuissierAffecteEtRetireUnCompte() throws Exception {
        Object c = TiersEtRelancesTest.ouvrir("afficherFicheTableauHuissier", "tableauHuissierC");
        TableView<PlanComptable> libres = champ(c, "tvCompteNonSelectionnes");
        TableView<PlanComptable> affectes = champ(c, "tvCompteSelectionnes");
        // The first unassigned account is used, so the table must have at least one row.
        PlanComptable compte = libres.getItems().get(0);
        // The content of the selected tab is captured once, and both buttons are searched inside
        // it.
        Node vue = ProgrammeDemarre.onglets().getSelectionModel().getSelectedItem().getContent();
        ProgrammeDemarre.surFx(() -> {
            libres.getSelectionModel().select(compte);
            ProgrammeDemarre.bouton(vue, "Ajouter").fire();
            return null;
        });
        // Ajouter must move the account into the assigned table, and Retirer must take it back
        // out.
        assertTrue(affectes.getItems().contains(compte));
        ProgrammeDemarre.surFx(() -> {
            affectes.getSelectionModel().select(compte);
            ProgrammeDemarre.bouton(vue, "Retirer").fire();
            return null;
        });
        assertFalse(affectes.getItems().contains(compte));
        TiersEtRelancesTest.sansErreur();
    }
}
