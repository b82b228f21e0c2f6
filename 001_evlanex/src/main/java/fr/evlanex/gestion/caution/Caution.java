package fr.evlanex.gestion.caution;

import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.personne.Personne;

import java.util.List;

/**
 * Caution (garant) d'un locataire : une personne de T_PERSONNE_PER liée au locataire par
 * T_CAUTION_CAU.
 */
public class Caution extends Personne {

    private Locataire locataire;

    public Caution() {
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    /**
     * Noms des champs de publipostage d'un des cautionnaires du locataire : les champs de la
     * personne, chacun précédé du préfixe du cautionnaire (par exemple "CAU1_PER_Nom"). Même ordre
     * que getListPublipostage.
     */
    public static List<Object> getListChampPublipostageCautionnaire(String prefixe) {
        return Personne.getListChampPublipostage(prefixe);
    }

    /**
     * cbxCaution is a ComboBox<Caution>, so this text is what the list shows for each entry.
     */
    @Override
    public String toString() {
        return nom + " " + prenom;
    }
}
