/*
 * Data holder grouping the LigneRevenusFonciers of one lot with two display strings, one for
 * tenants and one free text; it performs no calculation.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.gestion.lot.Lot;

import java.util.ArrayList;
import java.util.List;

/**
 * Revenus Fonciers
 *
 *
 */
public class RevenusFonciers {

    private Lot lot;
    /**
     * Empty list per instance; the getter returns it directly, so additions by callers land in
     * this object.
     */
    private List<LigneRevenusFonciers> lignesRevenusFonciers = new ArrayList<>();
    /**
     * Starts as an empty string, while texte starts null.
     */
    private String affichageLocataires = "";
    private String texte;

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public List<LigneRevenusFonciers> getLignesRevenusFonciers() {
        return lignesRevenusFonciers;
    }

    public void setLignesRevenusFonciers(List<LigneRevenusFonciers> lignesRevenusFonciers) {
        this.lignesRevenusFonciers = lignesRevenusFonciers;
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte(String texte) {
        this.texte = texte;
    }

    public String getAffichageLocataires() {
        return affichageLocataires;
    }

    public void setAffichageLocataires(String affichageLocataires) {
        this.affichageLocataires = affichageLocataires;
    }

}
