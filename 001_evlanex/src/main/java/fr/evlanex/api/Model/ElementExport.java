package fr.evlanex.api.Model;

import java.io.Serializable;

/**
 * Élément de description d'un lot exporté : le numéro de la description (libelle) et sa valeur.
 *
 * @see fr.evlanex.api.Adapter.ElementExportAdapter
 */
public class ElementExport implements Serializable {
    private Integer libelle;
    private String valeur;

    public Integer getLibelle() {
        return libelle;
    }

    public void setLibelle(Integer libelle) {
        this.libelle = libelle;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }

    @Override
    public String toString() {
        return "ElementExport{" +
                "libelle=" + libelle +
                ", valeur='" + valeur + '\'' +
                '}';
    }
}
