/*
 * Plain data holder for one owner's reddition history: the owner, a list of
 * LigneHistoriqueReddition rows and a free display string, with no logic beyond getters and
 * setters.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.util.ArrayList;
import java.util.List;

/**
 * Historique de Reddition
 *
 *
 */
public class HistoriqueReddition {

    private Proprietaire proprietaire;
    /**
     * Starts as an empty list; the getter returns this same list, so callers adding rows change
     * this object, and the setter replaces the reference rather than copying.
     */
    private List<LigneHistoriqueReddition> listeLigneHistoriqueRedditions = new ArrayList<>();
    private String affichage;

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public List<LigneHistoriqueReddition> getListeLigneHistoriqueRedditions() {
        return listeLigneHistoriqueRedditions;
    }

    public void setListeLigneHistoriqueRedditions(List<LigneHistoriqueReddition> listeLigneHistoriqueRedditions) {
        this.listeLigneHistoriqueRedditions = listeLigneHistoriqueRedditions;
    }

    public String getAffichage() {
        return affichage;
    }

    public void setAffichage(String affichage) {
        this.affichage = affichage;
    }
}
