/*
 * Pairs one debit entry with a list of AppelARegler items. The list starts empty and has no
 * setter, so callers fill it through the reference getListeAppels returns.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.gestion.appelLoyer.AppelARegler;

import java.util.ArrayList;
import java.util.List;

public class PrelevementLocatairePDF{

    private PrelevementLocataire prelevementLocataire;
    private List<AppelARegler> listeAppels = new ArrayList<>();

    public PrelevementLocatairePDF() {
    }

    public PrelevementLocataire getPrelevementLocataire() {
        return prelevementLocataire;
    }

    public void setPrelevementLocataire(PrelevementLocataire prelevementLocataire) {
        this.prelevementLocataire = prelevementLocataire;
    }

    public List<AppelARegler> getListeAppels() {
        return listeAppels;
    }

    /**
     * Both fields decide equality, and prelevementLocataire is dereferenced directly, so it must
     * be set before equals is called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrelevementLocatairePDF that = (PrelevementLocatairePDF) o;

        if (!prelevementLocataire.equals(that.prelevementLocataire)) return false;
        return listeAppels.equals(that.listeAppels);
    }

    /**
     * Combines both fields as 31 × entry hash + list hash, and needs prelevementLocataire set,
     * like equals.
     */
    @Override
    public int hashCode() {
        int result = prelevementLocataire.hashCode();
        result = 31 * result + listeAppels.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PrelevementLocatairePDF{" +
                "prelevementLocataire=" + prelevementLocataire +
                ", listeAppels=" + listeAppels +
                '}';
    }
}
