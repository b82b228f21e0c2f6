/*
 * Drives the management screens for entries a to f through their real controls and checks that
 * each handler reacts as the screen should. Every test relies on data already in the database,
 * such as tenants in place and a validated invoice. Screens are opened through
 * `ProgrammeDemarre.sidebar()`, and every control action is run inside `ProgrammeDemarre.surFx`.
 * Dialogs are then found by their window title. The class's `@Order(16)` places it after the
 * lower-ordered test classes that create that data.
 */
package fr.evlanex.gestion;

import static fr.evlanex.gestion.TiersEtRelancesTest.champ;
import static fr.evlanex.gestion.TiersEtRelancesTest.ouvrir;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.caution.CautionController;
import fr.evlanex.gestion.facture.Facture;
import fr.evlanex.gestion.facture.FactureController;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Câblage des vues de gestion a–f : chaque contrôle déclenche le gestionnaire qui lit sa valeur
 * (données posées par les classes d'écrans qui passent avant).
 */
@Order(16)
class VuesGestionAFTest {

    @BeforeAll
    static void init() throws Exception {
        // Started once for the whole class, since every test goes through the sidebar and the FX
        // helpers.
        ProgrammeDemarre.demarrer();
    }

    /** Fiche locataire ouverte sur le premier locataire en place. */
    private static LocataireController ficheLocataire(Locataire loc) throws Exception {
        // Opening with null shows the tenant screen without a preselected tenant, and the
        // controller is read only afterwards because `locataireC` is filled when the screen is
        // shown.
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.sidebar().afficherFicheLocataire(null));
        LocataireController c = ProgrammeDemarre.sidebar().locataireC;
        // Selecting by number makes the screen load this tenant, so the caution sub-controller
        // read by the caller works on that tenant's data.
        ProgrammeDemarre.surFx(() -> c.selectCbxListeLocataire(loc.getNum()));
        return c;
    }

    @Test
    void cautionAnnuleeMasqueSesVolets() throws Exception {
        // Uses the first tenant in place, taken from the shared helper, so it depends on tenants
        // created by earlier test classes.
        CautionController cc = ficheLocataire(TiersEtRelancesTest.locataireEnPlace(0)).cautionController;
        ProgrammeDemarre.surFx(() -> {
            // Adding a caution must show the accordion before cancelling can be checked to hide
            // it, so both steps and the first assertion run in one FX block.
            cc.btnAjouterCaution.fire();
            assertTrue(cc.accCaution.isVisible());
            ((Button) champ(cc, "btnAnnuler")).fire();
            return null;
        });
        // Checked after the block returns, once the cancel handler has run.
        assertFalse(cc.accCaution.isVisible());
        // Hiding the accordion hides these four panes only if they are its children, so a pane
        // moved out of `accCaution` would stay visible even though the first check passes.
        List<TitledPane> volets = List.of(cc.tpCoordonneesCaution, cc.tpCompteBancaireCaution, cc.tpMailCaution, cc.tpDocCaution);
        assertTrue(cc.accCaution.getPanes().containsAll(volets), "volets hors de l'accordéon que la fiche masque");
    }

    @Test
    void ecritureAutomatiseeOuverteChargeSesListes() throws Exception {
        // The screen is opened by its sidebar method name and its controller is read from the
        // named sidebar field.
        Object c = ouvrir("afficherFicheEcrituresAutomatisees", "ecrituresAutomatiseesC");
        TitledPane tp = (TitledPane) champ(c, "tpDepensesProprietaire");
        // The payment types must be loaded when the pane is expanded, so the combo is searched for
        // only after `setExpanded(true)`.
        ProgrammeDemarre.surFx(() -> tp.setExpanded(true));
        // The lookup by CSS id searches the pane's content, so the combo must keep that id and
        // stay inside `tpDepensesProprietaire`.
        ComboBox<?> types = (ComboBox<?>) tp.getContent().lookup("#cbxTypeDePaiementDepensesProprietaire");
        assertFalse(types.getItems().isEmpty(), "types de paiement non chargés à l'ouverture du volet");
    }

    @Test
    void factureValideeSupprimeeParSaFenetre() throws Exception {
        // Takes the first invoice flagged `getEnReddition` (validated) and fails at once with an
        // `AssertionError` if earlier tests left none.
        Facture fac = DAOFactory.getFactureDAO().getListeObj().stream().filter(Facture::getEnReddition).findFirst()
                .orElseThrow(() -> new AssertionError("aucune facture validée"));
        // Fiche rouverte pour relire les factures (validées depuis sa première ouverture)
        TiersEtRelancesTest.fermerOnglet("FACTURES");
        // After the tab is closed, the screen is built again, so its table lists invoices
        // validated since it was first opened.
        FactureController f = (FactureController) ouvrir("afficherFicheFacture", "factureC");
        ProgrammeDemarre.surFx(() -> {
            // `myFacture` is set to the table's own item with the same number, and `get()` throws
            // if the reopened table does not list it.
            f.myFacture = f.tvFactures.getItems().stream().filter(x -> x.getNum() == fac.getNum()).findFirst().get();
            ((Button) champ(f, "btnSupprimer")).fire();
            return null;
        });
        // The delete button only opens a confirmation window, so the window is looked up by its
        // title before anything is deleted.
        Parent fenetre = ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Suppression facture"));
        assertNotNull(fenetre, "fenêtre de suppression absente");
        ProgrammeDemarre.surFx(() -> ProgrammeDemarre.bouton(fenetre, "Valider").fire());
        // The deletion counts only if the DAO no longer lists the number, and the failure message
        // lists the dialogs shown to explain why it did not.
        assertTrue(DAOFactory.getFactureDAO().getListeObj().stream().noneMatch(x -> x.getNum() == fac.getNum()),
                "facture toujours listée ; dialogues : " + ProgrammeDemarre.alertes());
    }

    @Test
    void paiementFacturePublipostage() throws Exception {
        ouvrir("afficherFichePaiementFacture", "paiementFactureC");
        ProgrammeDemarre.surFx(() -> {
            // The button is searched by its text within the tab's content, so another Publipostage
            // button elsewhere is not fired.
            Node fiche = ProgrammeDemarre.onglet("PAIEMENT FACTURE").getContent();
            ProgrammeDemarre.bouton(fiche, "Publipostage").fire();
        });
        Parent fenetre = ProgrammeDemarre.surFx(() -> ProgrammeDemarre.fenetre("Publipostage"));
        assertNotNull(fenetre, "fenêtre de publipostage absente");
        // The window is closed so it does not stay open for the test classes that follow.
        ProgrammeDemarre.surFx(() -> fenetre.getScene().getWindow().hide());
    }
}
