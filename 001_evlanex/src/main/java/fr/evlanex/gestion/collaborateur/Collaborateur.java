package fr.evlanex.gestion.collaborateur;

import fr.evlanex.gestion.personne.Personne;

/**
 * Collaborateur : une personne de T_PERSONNE_PER avec son type de collaborateur.
 */
public class Collaborateur extends Personne {

    private TypeCollaborateur typeCollaborateur;

    public Collaborateur() {
    }

    public TypeCollaborateur getTypeCollaborateur() {
        return typeCollaborateur;
    }

    public void setTypeCollaborateur(TypeCollaborateur typeCollaborateur) {
        this.typeCollaborateur = typeCollaborateur;
    }

    /**
     * cbxCollaborateur is a ComboBox<Collaborateur>, so this text is what the list shows.
     */
    @Override
    public String toString() {
        return nom + " " + prenom;
    }
}
