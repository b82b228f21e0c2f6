/*
 * Tests the merge fields by driving the running application's JavaFX screens. Each UI step runs
 * through `surFx`, and private fields and methods are reached by reflection. The first test
 * creates an owner, saves a type-14 default text containing merge fields through the Textes
 * screen, and sends a mailing to that owner alone. It then waits for the message passed to the
 * mail sender, with every field replaced. The second test selects the Lot group on the data-export
 * screen and checks that only that group's fields are listed. `demarrer` must run before either
 * test.
 */
package fr.evlanex.app.texte;

import static fr.evlanex.app.main.ProgrammeDemarre.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.champDeFusion.ChampDeFusion;
import fr.evlanex.app.champDeFusion.GroupeChampDeFusion;
import fr.evlanex.app.exportDonnees.ExportDonneesController;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.MailController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.societe.SocieteController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Champs de fusion : texte par défaut fusionné par le mailing propriétaires, export de données.
 */
@Order(7)
class TexteEtFusionTest {

    @BeforeAll
    static void init() throws Exception {
        demarrer();
    }

    /** Un texte par défaut portant des champs de fusion, enregistré par la fiche Textes, fusionné pour un propriétaire du mailing. */
    @Test
    void texteParDefautFusionneDansLeMailing() throws Exception {
        // Opens the owner screen and creates an owner through its form fields, then `valider`; the
        // owner is afterwards looked up in the DAO list by the unique last name.
        surFx(() -> sidebar().afficherFicheProprietaire(null));
        ProprietaireController pro = sidebar().proprietaireC;
        surFx(() -> {
            pro.ajouter();
            pro.coordonneesController.tfNom.setText("FUSIONNIER");
            pro.coordonneesController.tfPrenom.setText("Anne");
            pro.coordonneesController.tfAdresse1.setText("3 place Centrale");
            pro.coordonneesController.tfCp.setText("69001");
            pro.coordonneesController.cbxVille.setValue("LYON");
            pro.coordonneesController.tfEmail1.setText("anne.fusionnier@exemple.fr");
            pro.valider();
        });
        Proprietaire proprio = DAOFactory.getProprietaireDAO().getListeObj().stream()
                .filter(x -> "FUSIONNIER".equals(x.getNom())).findFirst().orElse(null);
        assertNotNull(proprio, "propriétaire non créé " + alertes());

        // Fiche Textes : les champs proposés sont ceux des groupes du type ; le texte est enregistré
        ouvrir("btnTexte", "TEXTE PAR DEFAUT");
        TexteController texteC = (TexteController) champ(sidebar(), "texteC");
        // Selecting the type whose number is 14 fills the merge-field table; its labels are read
        // in the same FX call so they match that selection.
        List<String> libelles = surFx(() -> {
            texteC.cbxTypeTexte.getSelectionModel().select(texteC.cbxTypeTexte.getItems().stream()
                    .filter(t -> t.getNum() == 14).findFirst().get());
            return texteC.tvChampsDeFusion.getItems().stream().map(ChampDeFusion::getLibelle).collect(Collectors.toList());
        });
        // The list must offer the owner and company fields but not the tenant ones, showing it is
        // limited to the groups of this text type.
        assertTrue(libelles.containsAll(List.of("[Nom propriétaire]", "[Raison sociale société]")), libelles.toString());
        assertFalse(libelles.contains("[Nom locataire]"), libelles.toString());
        surFx(() -> {
            texteC.htmlText.setHtmlText("<p>Bonjour [Prénom propriétaire] [Nom propriétaire] ([Code propriétaire]),</p><p>[Raison sociale société]</p>");
            ((Button) champ(texteC, "btnValider")).fire();
        });
        // Reads back the type-14 text to confirm that the Valider button saved it.
        assertTrue(DAOFactory.getTexteDAO().getTexteByType(14).getTexte().contains("[Prénom propriétaire] [Nom propriétaire]"));

        // Mailing propriétaires : le texte du type 14 est fusionné pour chaque destinataire, jusqu'à l'envoi SMTP (absent ici)
        ouvrir("btnMailingPro", "MAILING PROPRIETAIRES");
        Object mailing = champ(sidebar(), "mailingProC");
        surFx(() -> {
            // Every row's selected flag is set, true only for the new owner, so the mailing goes
            // to that one recipient.
            for (Proprietaire p : ((TableView<Proprietaire>) champ(mailing, "tvMailingProprietaire")).getItems()) {
                p.setSelected(p.getNum() == proprio.getNum());
            }
            // The cast makes the varargs array hold one null element; a bare null would be taken
            // as the array itself, and `args.length` in `appeler` would then throw.
            appeler(mailing, "envoiMail", (ActionEvent) null);
        });
        MailController mailC = (MailController) champ(mailing, "mailC");
        // L'éditeur du mail charge son texte en différé
        attendre(() -> editeur(mailC).contains("[Nom propriétaire]"), 10_000);
        // Repeating the wait condition as an assertion makes a failed wait report the editor's
        // content.
        assertTrue(editeur(mailC).contains("[Nom propriétaire]"), editeur(mailC));
        surFx(() -> mailC.valider(null));
        // The message must contain the new owner's name before it is read, so an earlier mail left
        // in the sender's field is not taken.
        attendre(() -> message() != null && message().contains("FUSIONNIER"), 20_000);
        String message = message();
        // The merged text must hold the first name, last name and code of the owner record, and no
        // bracketed field may remain.
        assertTrue(message.contains("Bonjour Anne FUSIONNIER (" + proprio.getCode() + ")"), message);
        assertTrue(message.contains(SocieteController.getMySociete().getRaisonSociale()), message);
        assertFalse(message.contains("[Nom propriétaire]"), message);
        // Closes the mail editor's window, reached through the scene of its Valider button.
        surFx(() -> ((Button) champ(mailC, "btnValider")).getScene().getWindow().hide());
    }

    /** Le choix d'un groupe liste ses champs de fusion à cocher pour l'export. */
    @Test
    void exportDeDonneesListeLesChampsDuGroupe() throws Exception {
        ouvrir("btnExportDonnees", "EXPORT DE DONNEES");
        ExportDonneesController export = (ExportDonneesController) champ(sidebar(), "exportDonneesC");
        List<String> libelles = surFx(() -> {
            GroupeChampDeFusion lot = export.cbxGroupeChampDeFusion.getItems().stream()
                    .filter(g -> "Lot".equals(g.getLibelle())).findFirst().get();
            export.cbxGroupeChampDeFusion.getSelectionModel().select(lot);
            return export.tvChampsDeFusion.getItems().stream().map(ChampDeFusion::getLibelle).collect(Collectors.toList());
        });
        assertTrue(libelles.containsAll(List.of("[Code lot]", "[Adresse 1 lot]", "[Ville lot]")), libelles.toString());
        // Every label ends in " lot]" except the lot-type label, so nothing from another group is
        // listed.
        assertTrue(libelles.stream().allMatch(l -> l.endsWith(" lot]") || l.equals("[Type de lot]")), libelles.toString());
    }

    // ---- outils ----

    private static String editeur(MailController mailC) {
        try {
            // Wraps the checked exception from `surFx` as unchecked, so `editeur` can be called
            // inside the wait conditions.
            return surFx(() -> mailC.htmlEdMessage.getHtmlText());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Le message du dernier mail que l'envoi a pris en charge. */
    private static String message() {
        // With a null object, `Field.get` reads the static field `mail` of `EnvoiMail`; the result
        // is null until a mail is taken in charge.
        Mail mail = (Mail) champ(null, EnvoiMail.class, "mail");
        return mail == null ? null : mail.getMessage();
    }

    private static void ouvrir(String bouton, String titre) throws Exception {
        // The tab with this title is closed before the button is fired, and the tab must then
        // exist, so the check does not rest on a tab left by an earlier test.
        surFx(() -> {
            sidebar().fermerOnglet(titre);
            ((Button) champ(sidebar(), bouton)).fire();
        });
        assertNotNull(surFx(() -> onglet(titre)), titre);
    }

    private static Object champ(Object o, String nom) {
        return champ(o, o.getClass(), nom);
    }

    private static Object champ(Object o, Class<?> classe, String nom) {
        // Walks up the superclasses because `getDeclaredField` only sees fields declared by that
        // exact class. A name found nowhere ends in `IllegalArgumentException`.
        for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nom);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // champ de la classe mère
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(nom);
    }

    private static Object appeler(Object o, String nom, Object... args) {
        // Calls the first declared method with this name and number of parameters, searching up
        // the class chain; parameter types are not compared. An exception thrown by the method
        // comes back wrapped in `IllegalStateException`.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(nom) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(nom);
    }
}
