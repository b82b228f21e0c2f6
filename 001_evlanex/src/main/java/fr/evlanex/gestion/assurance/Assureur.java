package fr.evlanex.gestion.assurance;

import fr.evlanex.gestion.personne.Personne;

/**
 * Assureur : une personne de T_PERSONNE_PER avec son code (ASS_CODE de T_ASSUREUR_ASS), pris dans
 * la même codification que les propriétaires et les fournisseurs.
 */
public class Assureur extends Personne {

    private String code;

    public Assureur() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Same "N°: code - nom" form as the supplier lists, shown by the insurer combo boxes.
     */
    @Override
    public String toString() {
        return "N°: " + code + " - " + nom;
    }
}
