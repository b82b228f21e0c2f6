package fr.evlanex.gestion.promoteur;

import fr.evlanex.gestion.personne.Personne;

/**
 * classe "métier" Promoteur étendant la classe Personne
 */
public class Promoteur extends Personne {

    public Promoteur() {
        super();
    }
    
    @Override
    public String toString() {
        // Text shown for each promoteur in cbxPromoteur, whose default cells use toString.
        return (nom + " " + prenom);
    }
}
