/*
 * Checks mail merge through Fusion.fusionner. texte() builds a Texte whose TypeTexte holds one
 * group bound to Destinataire, with two fields that each pair a label token with a getter. Each
 * test compares the merged HTML to the expected string.
 */
package fr.evlanex.app.champDeFusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.texte.TypeTexte;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/** Mail merge of a saved text: each merge field written in the text is replaced by its object's value. */
class FusionTest {

    /**
     * The values are fixed to test formatting. The ampersand must come out escaped as &amp;, and 1
     * March 2024 must come out day first as 01/03/2024.
     */
    public static class Destinataire {
        public String getNom() {
            return "Dupont & Fils";
        }

        public LocalDate getDateEntree() {
            return LocalDate.of(2024, 3, 1);
        }
    }

    /**
     * The field points back to its group, and texte() sets the reverse link through
     * setChampsDeFusion.
     */
    private static ChampDeFusion champ(String libelle, String methode, GroupeChampDeFusion groupe) {
        ChampDeFusion champ = new ChampDeFusion();
        champ.setLibelle(libelle);
        champ.setMethode(methode);
        champ.setGroupeChampDeFusion(groupe);
        return champ;
    }

    private static Texte texte(String contenu) {
        GroupeChampDeFusion groupe = new GroupeChampDeFusion();
        groupe.setLaClasse(Destinataire.class);
        groupe.setChampsDeFusion(Arrays.asList(champ("[NOM]", "getNom", groupe), champ("[DATE_ENTREE]", "getDateEntree", groupe)));
        TypeTexte type = new TypeTexte();
        type.setGroupesChampDeFusions(new HashSet<>(Arrays.asList(groupe)));
        Texte texte = new Texte();
        texte.setTexte(contenu);
        texte.setTypeTexte(type);
        // The String matches no group's class, and the expected outputs contain only Destinataire
        // values.
        type.setObjets(Arrays.asList(new Destinataire(), "objet d'un autre groupe"));
        return texte;
    }

    @Test
    void champsRemplacesParLesValeurs() {
        Texte texte = texte("<p>Bonjour [NOM],</p><p>entré le [DATE_ENTREE].</p>");
        assertEquals("<p>Bonjour Dupont &amp; Fils,</p><p>entré le 01/03/2024.</p>", Fusion.fusionner(texte));
    }

    @Test
    void messageModifieDansLeMail() {
        Texte texte = texte("[NOM]");
        // Given a message, the fields are replaced in that message rather than in the saved text.
        // "[?]" is not a field label, so it stays as written.
        assertEquals("<html><body>Cher [?] Dupont &amp; Fils</body></html>",
                Fusion.fusionner(texte, "<html><body>Cher [?] [NOM]</body></html>"));
    }
}
