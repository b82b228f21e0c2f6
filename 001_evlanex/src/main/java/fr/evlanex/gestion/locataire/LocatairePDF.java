/*
 * Holds the data for a tenant's PDF export: the tenant, their lot, the Habiter record and the list
 * of cautions. It is a plain container whose fields stay null until set, and whose setters keep
 * the references they are given.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.Lot;

import java.util.List;

/**
 * Données d'un locataire pour l'édition PDF
 */
public class LocatairePDF {

    private Locataire locataire;
    private Lot lot;
    private Habiter habiter;
    /**
     * The list is stored and returned as the same reference, so changes made by the caller after
     * setListeCautions show through the getter.
     */
    private List<Caution> listeCautions;

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public Habiter getHabiter() {
        return habiter;
    }

    public void setHabiter(Habiter habiter) {
        this.habiter = habiter;
    }

    public List<Caution> getListeCautions() {
        return listeCautions;
    }

    public void setListeCautions(List<Caution> listeCautions) {
        this.listeCautions = listeCautions;
    }

}
