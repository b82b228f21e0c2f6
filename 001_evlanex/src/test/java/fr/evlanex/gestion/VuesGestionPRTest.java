/*
 * Exercises the owner sheet and the screens opened by the sidebar methods
 * afficherFicheParametresMetier, afficherPreparationFraisProprietaire,
 * afficherFichePrelevementLocataire, afficherFicheRapprochementBancaire,
 * chargementFicheoldPrepaReddition and afficherRegularisationDeCharge. Each test sets controls and
 * fires them, then checks the database through DAOFactory or checks the state of the controls. The
 * program is started once for the class, and before each test every open tab is closed. UI steps
 * go through ProgrammeDemarre.surFx, whose return value carries results back to the assertions.
 * Only the first three tests carry an @Order. Under JUnit's OrderAnnotation rule, the unannotated
 * tests run after them. Test 2 depends on the indivisaire that test 1 creates for VUEPRA.
 */
package fr.evlanex.gestion;

import static fr.evlanex.gestion.ComptabiliteTest.champ;
import static fr.evlanex.gestion.ComptabiliteTest.ouvrir;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.TypeChargeController;
import fr.evlanex.gestion.personne.PersonneBisController;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.preparationFraisProprietaire.LignePreparationFraisProprietaire;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireController;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Câblage des vues de gestion (propriétaire … régularisation de charges) : chaque contrôle déclenche
 * la méthode qui lit sa valeur, et les onglets portent les titres que le code compare.
 */
@Order(18)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VuesGestionPRTest {

    @BeforeAll
    static void init() throws Exception {
        ProgrammeDemarre.demarrer();
    }

    /** Les onglets restés ouverts sont fermés comme par l'utilisateur, avec leurs verrous (REDDITION, FRAIS PROPRIETAIRE). */
    @BeforeEach
    void fermerOnglets() throws Exception {
        // The tab list is copied into a new ArrayList first, so fermerOnglet can change getTabs()
        // while the loop walks a fixed snapshot.
        ProgrammeDemarre.surFx(() -> new ArrayList<>(ProgrammeDemarre.onglets().getTabs()).forEach(t -> ProgrammeDemarre.sidebar().fermerOnglet(t.getText())));
    }

    /**
     * Opens the owner sheet with a null event, then returns the controller that the sidebar holds
     * in proprietaireC after the sheet is shown.
     */
    private static ProprietaireController fiche() throws Exception {
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheProprietaire(null));
        return ProgrammeDemarre.sidebar().proprietaireC;
    }

    /**
     * Returns the owner with this exact name if the DAO already has one, so reruns reuse it.
     * Otherwise it creates the owner by filling the sheet and calling valider.
     */
    private static Proprietaire proprietaire(String nom) throws Exception {
        Proprietaire p = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(x -> nom.equals(x.getNom())).findFirst().orElse(null);
        if (p == null) {
            ProprietaireController c = fiche();
            ProgrammeDemarre.surFx(() -> {
                c.ajouter();
                c.coordonneesController.tfNom.setText(nom);
                c.coordonneesController.tfAdresse1.setText("3 rue Basse");
                c.coordonneesController.tfCp.setText("75003");
                c.coordonneesController.cbxVille.setValue("PARIS");
                c.valider();
            });
            // The owner is read back with orElseThrow, so a creation that valider rejected fails
            // here instead of returning null.
            p = DAOFactory.getProprietaireDAO().getListeObj().stream().filter(x -> nom.equals(x.getNom())).findFirst().orElseThrow();
        }
        return p;
    }

    /** Affiche le propriétaire dans sa fiche, comme un choix dans la liste. */
    private static void afficher(ProprietaireController c, Proprietaire p) throws Exception {
        ProgrammeDemarre.surFx(() -> {
            // The combo is fetched by field name through ComptabiliteTest.champ.
            ComboBox<Proprietaire> cbx = (ComboBox<Proprietaire>) champ(c, "cbxListePro");
            // Items are matched on getNum, not object identity, so an owner read from the DAO
            // still finds its combo entry. If no entry matches, nothing is selected, and details()
            // works on whatever selection was already there.
            cbx.getItems().stream().filter(x -> x.getNum() == p.getNum()).findFirst().ifPresent(x -> cbx.getSelectionModel().select(x));
            c.details();
            return null;
        });
    }

    /**
     * Creates an indivisaire for owner A, then switches to owner B with the INDIVISAIRES tab still
     * open. B's combo must not list A's indivisaire.
     */
    @Test
    @Order(1)
    void indivisairesDuProprietaireAffiche() throws Exception {
        Proprietaire a = proprietaire("VUEPRA");
        Proprietaire b = proprietaire("VUEPRB");
        ProprietaireController c = fiche();
        PersonneBisController indiv = c.indivisaireController;
        afficher(c, a);
        ProgrammeDemarre.surFx(() -> {
            // The tab is selected before the entry so that the later switch to B happens with the
            // tab open, which is the case the final check covers.
            c.tabIndivisaire.getTabPane().getSelectionModel().select(c.tabIndivisaire);
            indiv.ajouter(null);
            indiv.coordonneesPersonneBisController.tfNom.setText("INDIVA");
            indiv.coordonneesPersonneBisController.tfCp.setText("75003");
            indiv.coordonneesPersonneBisController.tfAdresse1.setText("3 rue Basse");
            indiv.coordonneesPersonneBisController.cbxVille.setValue("PARIS");
        });
        // Le message d'erreur des validateurs est mis à jour après la saisie
        ProgrammeDemarre.surFx(() -> indiv.valider(null));
        // The failure message includes lblError, so a validator refusal shows its reason instead
        // of only "not created".
        assertTrue(DAOFactory.getPersonneDAO().getListeBy(a.getNum()).stream().anyMatch(i -> i.getAffichage().contains("INDIVA")),
                "indivisaire non créé : " + indiv.lblError.getText());
        // Onglet INDIVISAIRES ouvert : le choix d'un autre propriétaire recharge la liste de ses indivisaires
        afficher(c, b);
        ComboBox<MyIdentifiant> cbx = (ComboBox<MyIdentifiant>) champ(indiv, "cbxPersonneBis");
        // surFx returns the boolean computed on the combo items, and the items' toString is the
        // failure message.
        assertTrue(ProgrammeDemarre.surFx(() -> cbx.getItems().stream().noneMatch(i -> i.getAffichage().contains("INDIVA"))), cbx.getItems().toString());
    }

    /**
     * Relies on VUEPRA already having at least one indivisaire, from test 1, because selectFirst
     * and details() need an entry to load.
     */
    @Test
    @Order(2)
    void mailsDeLIndivisaireRechargesALOuvertureDuVolet() throws Exception {
        Proprietaire a = proprietaire("VUEPRA");
        ProprietaireController c = fiche();
        PersonneBisController indiv = c.indivisaireController;
        afficher(c, a);
        ProgrammeDemarre.surFx(() -> {
            c.tabIndivisaire.getTabPane().getSelectionModel().select(c.tabIndivisaire);
            ((ComboBox<?>) champ(indiv, "cbxPersonneBis")).getSelectionModel().selectFirst();
            indiv.details();
            return null;
        });
        // The mail is written straight through the DAO, with the loaded indivisaire as its
        // recipient, so the UI has not seen it yet.
        Mail mail = new Mail();
        mail.setObjet("Relevé");
        mail.setType("E");
        mail.setMessage("");
        mail.setDate(new Date());
        mail.getListeDestinataire().add(indiv.myProprietaireBis);
        DAOFactory.getMailDAO().create(mail);
        ProgrammeDemarre.surFx(() -> {
            // The table is emptied first. That way a row can only come from the reload triggered
            // by expanding the mail pane.
            indiv.mailPersonneBisController.tvMails.getItems().clear();
            ((Accordion) champ(indiv, "accPersonneBis")).setExpandedPane((TitledPane) champ(indiv, "tpMailPersonneBis"));
            return null;
        });
        // Exactly one row is expected after the expansion.
        assertEquals(1, (int) ProgrammeDemarre.surFx(() -> indiv.mailPersonneBisController.tvMails.getItems().size()));
    }

    @Test
    @Order(3)
    void listeDesProprietairesGardeeApresAjouterAnnuler() throws Exception {
        // Ensures at least one owner exists, so an empty list after ajouter/annuler can only mean
        // the list was cleared.
        proprietaire("VUEPRA");
        ProprietaireController c = fiche();
        ProgrammeDemarre.surFx(() -> {
            c.ajouter();
            c.annuler();
        });
        assertFalse(ProgrammeDemarre.surFx(() -> ((ComboBox<?>) champ(c, "cbxListePro")).getItems().isEmpty()));
    }

    /**
     * ajouter prepares a new payment type. Each CheckBox.fire toggles ckxReglement: the first
     * click must show ckxReglementGroupe and the second must hide it again.
     */
    @Test
    void typeDePaiementReglementGroupeSuitLaCaseReglement() throws Exception {
        Object pm = ouvrir("afficherFicheParametresMetier", "parametresMetierC", "PARAMETRES METIER");
        Object tp = champ(pm, "moduleTypeDePaiementController");
        CheckBox reglement = (CheckBox) champ(tp, "ckxReglement");
        CheckBox groupe = (CheckBox) champ(tp, "ckxReglementGroupe");
        ProgrammeDemarre.surFx(() -> ComptabiliteTest.appeler(tp, "ajouter"));
        ProgrammeDemarre.surFx(reglement::fire);
        assertTrue(groupe.isVisible());
        ProgrammeDemarre.surFx(reglement::fire);
        assertFalse(groupe.isVisible());
    }

    @Test
    void changerDeModeNEnregistreRienDansLesFiches() throws Exception {
        // preparationAcompteC is null if the screen did not open. The assertion message then lists
        // the dialogs that were shown instead.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherPreparationFraisProprietaire(null));
        Object prepa = champ(ProgrammeDemarre.sidebar(), "preparationAcompteC");
        assertNotNull(prepa, "écran non ouvert ; dialogues : " + ProgrammeDemarre.alertes());
        // A list holding one blank line is written by reflection into the private field, so the
        // screen has lines without any database setup.
        List<LignePreparationFraisProprietaire> lignes = new ArrayList<>(List.of(new LignePreparationFraisProprietaire()));
        java.lang.reflect.Field f = prepa.getClass().getDeclaredField("listeLignePreparationFraisProprietaire");
        f.setAccessible(true);
        f.set(prepa, lignes);
        // Alerts are cleared so that only those raised by the mode change and the button are
        // examined.
        ProgrammeDemarre.clearAlertes();
        ComboBox<String> mode = (ComboBox<String>) champ(prepa, "cbxMode");
        // Selecting PNO must not raise the message about amounts recorded in the sheets. The
        // button press afterwards, with no line selected, must raise the "no expense selected"
        // alert.
        ProgrammeDemarre.surFx(() -> mode.getSelectionModel().select("PNO"));
        assertFalse(ProgrammeDemarre.alertes().contains("Montant enregistré dans les fiches"), ProgrammeDemarre.alertes().toString());
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(ProgrammeDemarre.onglet("PREPARATION FRAIS").getContent(), "Recopier dans les fiches").fire());
        assertTrue(ProgrammeDemarre.alertes().contains("Auncun frais n'est sélectionné"), ProgrammeDemarre.alertes().toString());
    }

    @Test
    void actualiserRechargeLesPrelevements() throws Exception {
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFichePrelevementLocataire(null));
        PrelevementLocataireController c = (PrelevementLocataireController) champ(ProgrammeDemarre.sidebar(), "prelevementLocataireC");
        ProgrammeDemarre.surFx(() -> {
            // The items are set to null, so a non-null list afterwards can only come from
            // Actualiser.
            c.tvPrelevements.setItems(null);
            ProgrammeDemarre.bouton(ProgrammeDemarre.onglet("PRELEVEMENTS LOCATAIRES").getContent(), "Actualiser").fire();
        });
        assertNotNull(c.tvPrelevements.getItems());
    }

    @Test
    void colonneLettrageEditableSansOuvrirLeDetail() throws Exception {
        // Posts one balanced entry, with 12.34 debit on 512000 and 12.34 credit on 706100, so
        // account 512000 has a row to show after the refresh.
        ComptabiliteTest.saisir("LETTRAGE VUE", new String[][]{{"512000", "12.34", "0.00"}, {"706100", "0.00", "12.34"}});
        Object c = ouvrir("afficherFicheRapprochementBancaire", "rapprochementBancaireC", "RAPPROCHEMENT BANCAIRE");
        ComptabiliteTest.choisir(c, "cbxCompteGen", (PlanComptable p) -> p.getNumCompteGeneral().equals("512000"));
        ComptabiliteTest.clic(c, "btnRefreshCompta");
        TableView<LigneEcritureDetaillee> tv = (TableView<LigneEcritureDetaillee>) champ(c, "tvRapprochementBancaire");
        TableColumn<LigneEcritureDetaillee, String> col = (TableColumn<LigneEcritureDetaillee, String>) champ(c, "colLettrage");
        boolean detailOuvert = ProgrammeDemarre.surFx(() -> {
            // applyCss and layout create the row cells, so lookupAll can find the .table-row-cell
            // node for index 0.
            tv.applyCss();
            tv.layout();
            tv.getFocusModel().focus(0, col);
            // Cell 0 of colLettrage is focused and put in edit mode before the click.
            tv.edit(0, col);
            Node ligne = tv.lookupAll(".table-row-cell").stream().filter(n -> ((TableRow<?>) n).getIndex() == 0).findFirst().orElseThrow();
            // A synthetic primary-button click with clickCount 2 is fired on row 0. The only true
            // flag is primaryButtonDown.
            Event.fireEvent(ligne, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            // The test treats any showing ContextMenu window as the entry detail having opened.
            return Window.getWindows().stream().anyMatch(w -> w instanceof ContextMenu && w.isShowing());
        });
        // After the double click, the cell must still be editing and no such window may be
        // showing.
        assertNotNull(tv.getEditingCell(), "la colonne LETTRAGE ne s'édite pas");
        assertFalse(detailOuvert, "le double clic sur LETTRAGE ouvre le détail de l'écriture");
    }

    @Test
    void supprimerLaPreparationDeLAncienModule() throws Exception {
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().chargementFicheoldPrepaReddition());
        Object c = champ(ProgrammeDemarre.sidebar(), "oldPrepaReddC");
        Button recherche = (Button) champ(c, "btnRechercheReddition");
        ProgrammeDemarre.surFx(() -> {
            // The search button is hidden first, so seeing it visible proves that btnSuppPrepa
            // made it visible again.
            recherche.setVisible(false);
            ((Button) champ(c, "btnSuppPrepa")).fire();
            return null;
        });
        assertTrue(recherche.isVisible());
    }

    @Test
    void typeDeChargeAjouteParEntree() throws Exception {
        ouvrir("afficherRegularisationDeCharge", null, "REGULARISATION DE CHARGE");
        TypeChargeController tc = (TypeChargeController) champ(champ(ProgrammeDemarre.sidebar(), "regularisationDeChargeC"), "tcController");
        ProgrammeDemarre.surFx(() -> {
            TextField tf = (TextField) champ(tc, "tfAjouter");
            tf.setText("EAU FROIDE VUE");
            // An ActionEvent on the TextField stands for pressing Enter. The new charge type must
            // then appear in the TypeCharge DAO list.
            tf.fireEvent(new ActionEvent());
            return null;
        });
        assertTrue(DAOFactory.getTypeChargeDAO().getListeObj().stream().anyMatch(t -> "EAU FROIDE VUE".equals(t.getLib())));
    }
}
