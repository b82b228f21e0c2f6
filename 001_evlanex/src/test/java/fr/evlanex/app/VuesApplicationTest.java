/*
 * Exercises controls that the views wire to their controllers, such as lists, buttons and table
 * check boxes, by acting on them as a user would. Outcomes are checked through the DAOs, dialogs,
 * labels or files produced. Owners are created through the owner fiche by a helper. Table check
 * boxes are found among rendered cells and clicked with a synthetic press, release and click
 * sequence at their centre. The option test restores the option it toggles, and the other tests
 * leave the data they create.
 */
package fr.evlanex.app;

import static fr.evlanex.app.AdministrationTest.*;
import static fr.evlanex.app.main.ProgrammeDemarre.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.modele.ModeleController;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.Option;
import fr.evlanex.app.option.OptionController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.publipostage.DocumentPublipostage;
import fr.evlanex.app.publipostage.TypeDocumentPublipostage;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.societe.SocieteController;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Vues de l'application : les contrôles que les vues relient à leur contrôleur (listes, boutons, cases des tables),
 * actionnés comme un utilisateur.
 */
@Order(15)
@SuppressWarnings("unchecked")
public class VuesApplicationTest {

    /**
     * Only starts the application; each test opens the screens it needs.
     */
    @BeforeAll
    static void init() throws Exception {
        demarrer();
    }

    /** La fenêtre « Suppression propriétaire » supprime le propriétaire choisi dans sa liste, par son bouton. */
    @Test
    void maintenanceSuppressionProprietaire() throws Exception {
        // A dedicated owner, so the deletion cannot remove data used elsewhere.
        Proprietaire p = creerProprietaire("VUESUPPRIME");
        surFx(() -> MethodesUtilitaires.getInstance().suppProprietaire());
        Parent f = surFx(() -> fenetre("Suppression propriétaire"));
        clearAlertes();
        surFx(() -> {
            ComboBox<Proprietaire> liste = (ComboBox<Proprietaire>) f.lookup("#cbxListePro");
            // The combo item is matched by number because the combo holds its own instances.
            liste.setValue(liste.getItems().stream().filter(x -> x.getNum() == p.getNum()).findFirst().get());
            bouton(f, "Supprimer le propriétaire").fire();
            // The window is hidden after the delete so it does not remain open for later tests.
            f.getScene().getWindow().hide();
        });
        assertTrue(DAOFactory.getProprietaireDAO().getListeObj().stream().noneMatch(x -> x.getNum() == p.getNum()));
        // The expected text contains the name and the first name Jean set by the creation helper.
        assertTrue(alertes().contains("Suppression du propriétaire : VUESUPPRIME Jean effectuée !"), alertes().toString());
    }

    /** Un clic sur la case d'une option coche cette option, pas celle de la ligne choisie avant. */
    @Test
    void optionCocheeParSaCase() throws Exception {
        ouvrir("btnFicheOption", "OPTIONS");
        OptionController opt = (OptionController) champ(sidebar(), "optionC");
        // The active option labels, sorted, taken before any click.
        List<String> avant = actives();
        // Another option is selected first, so a handler acting on the selected row rather than on
        // the clicked box would change the wrong option.
        surFx(() -> opt.tvOptions.getSelectionModel().select(
                opt.tvOptions.getItems().stream().filter(o -> "PARTENARIATASSURANCE".equals(o.getLibelle())).findFirst().get()));
        cliquer(caseDe(opt.tvOptions, o -> "RESIDENCES".equals(o.getLibelle())));
        try {
            List<String> apres = actives();
            // Only RESIDENCES may change state; the previously selected option must keep its
            // state.
            assertNotEquals(avant.contains("RESIDENCES"), apres.contains("RESIDENCES"));
            assertEquals(avant.contains("PARTENARIATASSURANCE"), apres.contains("PARTENARIATASSURANCE"));
        } finally {
            // A second click in finally restores RESIDENCES even when an assertion fails. The
            // final check compares the full list with the starting one.
            cliquer(caseDe(opt.tvOptions, o -> "RESIDENCES".equals(o.getLibelle())));
        }
        assertEquals(avant, actives());
    }

    /** Dans la fenêtre Publipostage d'une fiche propriétaire, un modèle coché d'un clic est fusionné avec ce propriétaire. */
    @Test
    void publipostageModeleCocheParUnClic() throws Exception {
        Proprietaire p = creerProprietaire("VUEPUBLI");
        ouvrir("btnModele", "MODELES DE PUBLIPOSTAGE");
        ModeleController mod = (ModeleController) champ(sidebar(), "modeleC");
        surFx(() -> {
            // Adds a PROPRIETAIRE template named Courrier vues. The document table is refilled for
            // that type before the add button is used.
            mod.tvTypeDoc.getSelectionModel().select(TypeDocumentPublipostage.PROPRIETAIRE);
            appeler(mod, "fillTvDoc");
            mod.btnAjoutDoc.fire();
            mod.tfNomDoc.setText("Courrier vues");
            mod.btnValider.fire();
        });
        ouvrir("btnFicheProprietaire", "PROPRIETAIRE");
        ProprietaireController pro = sidebar().proprietaireC;
        surFx(() -> {
            ComboBox<Proprietaire> liste = (ComboBox<Proprietaire>) champ(pro, "cbxListePro");
            liste.getSelectionModel().select(liste.getItems().stream().filter(x -> x.getNum() == p.getNum()).findFirst().get());
            // The handler is called with a null event, so it must not depend on its event.
            appeler(pro, "publipostage", (ActionEvent) null);
        });
        Object publi = champ(pro, "publipostageC");
        TableView<DocumentPublipostage> docs = (TableView<DocumentPublipostage>) champ(publi, "tvDocuments");
        // Selecting the type lists the owner templates, so the new template's check box exists to
        // be clicked.
        surFx(() -> ((ComboBox<TypeDocumentPublipostage>) champ(publi, "cbxListeTypeDoc")).getSelectionModel().select(TypeDocumentPublipostage.PROPRIETAIRE));
        cliquer(caseDe(docs, d -> "Courrier vues".equals(d.getNom())));
        surFx(() -> ((Button) champ(publi, "btnValider")).fire());
        // The folder is built as documents root, company path, then Proprietaires joined directly
        // to the owner's dossier value, then Publipostage_Proprietaires.
        File fusion = new File(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc()
                + File.separator + "Proprietaires" + ((Proprietaire) champ(pro, "myProprio")).getDossier() + File.separator + "Publipostage_Proprietaires");
        // listFiles is null while the folder does not exist, so the wait treats that as not ready
        // yet.
        attendre(() -> fusion.listFiles() != null && Arrays.stream(fusion.listFiles()).anyMatch(f -> f.getName().startsWith("Courrier vues_") && f.getName().endsWith(".csv")), 30_000);
        File csv = Arrays.stream(fusion.listFiles()).filter(f -> f.getName().startsWith("Courrier vues_") && f.getName().endsWith(".csv")).findFirst().get();
        // The merge output must contain the owner's name.
        assertTrue(Files.readString(csv.toPath()).contains("VUEPUBLI"));
    }

    /** Le bouton « Vider l'historique » de Mon compte efface l'historique de l'utilisateur connecté. */
    @Test
    void monCompteViderHistorique() throws Exception {
        ouvrir("btnMonCompte", "MON COMPTE");
        surFx(() -> bouton((Parent) onglet("MON COMPTE").getContent(), "Vider l'historique").fire());
        // After the button, the stored history of the current instance must be an empty list.
        assertEquals(List.of(), DAOFactory.getHistoriqueDAO().getHistoriqueComplet(Historique.getMyInstance()));
    }

    /** La saisie dans la recherche de l'export des annonces filtre les lots et en affiche le nombre. */
    @Test
    void exportAnnoncesRecherche() throws Exception {
        // The export tab is opened through its button once the option is on and the sidebar
        // ranking has been recomputed.
        activerOption(ListeOptions.EXPORTTIERS);
        surFx(() -> sidebar().gestionRang());
        ouvrir("btnExportTiers", "EXPORT DES ANNONCES");
        Parent fiche = (Parent) surFx(() -> onglet("EXPORT DES ANNONCES").getContent());
        Label resultats = (Label) fiche.lookup("#lblResultats");
        // Waits until the initial load has written a RESULTAT count, so the search below is not
        // overwritten by that load.
        attendre(() -> conditionSurFx(() -> resultats.getText().startsWith("RESULTAT")), 30_000);
        surFx(() -> {
            // The label is blanked so the final text can only come from the key handler.
            resultats.setText("");
            TextField recherche = (TextField) fiche.lookup("#tfRechercheSimple");
            recherche.setText("introuvable");
            // A KEY_RELEASED event triggers the filtering; a search text matching no lot must give
            // a count of zero.
            Event.fireEvent(recherche, new KeyEvent(KeyEvent.KEY_RELEASED, "e", "e", KeyCode.E, false, false, false, false));
        });
        assertEquals("RESULTAT : 0 lot(s) trouvé(s)", resultats.getText());
    }

    // ---- outils ----

    /** Un propriétaire créé par sa fiche. */
    static Proprietaire creerProprietaire(String nom) throws Exception {
        // The fiche is opened with no owner before add, so the form starts empty.
        surFx(() -> sidebar().afficherFicheProprietaire(null));
        ProprietaireController c = sidebar().proprietaireC;
        surFx(() -> {
            c.ajouter();
            c.coordonneesController.tfNom.setText(nom);
            c.coordonneesController.tfPrenom.setText("Jean");
            c.coordonneesController.tfAdresse1.setText("4 rue Basse");
            c.coordonneesController.tfCp.setText("75003");
            c.coordonneesController.cbxVille.setValue("PARIS");
            c.valider();
        });
        // The first owner with this name is returned. When no owner is found, the error carries
        // the dialogs shown, which explain a refused save.
        return DAOFactory.getProprietaireDAO().getListeObj().stream().filter(x -> nom.equals(x.getNom())).findFirst()
                .orElseThrow(() -> new AssertionError("propriétaire non créé ; dialogues : " + alertes()));
    }

    /** La case à cocher affichée sur la ligne de la table qui répond au filtre. */
    static <T> Node caseDe(TableView<T> table, Predicate<T> ligne) throws Exception {
        // Pending FX work is flushed first so table cells reflect the current items.
        attendreFx();
        // Only check boxes whose direct parent is a table cell on a row with a non-null item
        // qualify. Empty virtual rows have no item. It throws if the row is not rendered.
        return surFx(() -> table.lookupAll(".check-box").stream()
                .filter(n -> n.getParent() instanceof TableCell && ((TableCell<T, ?>) n.getParent()).getTableRow() != null
                        && ((TableCell<T, ?>) n.getParent()).getTableRow().getItem() != null
                        && ligne.test(((TableCell<T, ?>) n.getParent()).getTableRow().getItem()))
                .findFirst().orElseThrow());
    }

    /** Appui, relâchement et clic du bouton gauche au centre du noeud, remis au noeud comme la scène le fait. */
    static void cliquer(Node n) throws Exception {
        surFx(() -> {
            // The event position is the node's centre in scene coordinates, and the primary button
            // is reported down only on the press event, matching a real click.
            Bounds b = n.localToScene(n.getBoundsInLocal());
            for (javafx.event.EventType<MouseEvent> t : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                Event.fireEvent(n, new MouseEvent(t, b.getCenterX(), b.getCenterY(), 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, t == MouseEvent.MOUSE_PRESSED, false, false, false, false, true, null));
            }
        });
        // Lets the handlers triggered by the click finish before the caller checks results.
        attendreFx();
    }

    static List<String> actives() {
        // Sorted so comparisons do not depend on the order in which the DAO returns options.
        return DAOFactory.getOptionDAO().getListeObjActives().stream().map(Option::getLibelle).sorted().collect(Collectors.toList());
    }
}
