package fr.evlanex.app.champDeFusion;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * Champ de fusion (table T_CHAMPDEFUSION_CDF) : un libelle a inserer dans un texte, et la methode
 * (getter) de l'objet de son groupe qui en donne la valeur.
 */
public class ChampDeFusion {

    private int num;
    private String libelle;
    private String description;
    /** Nom du getter appele sur l'objet du groupe, par exemple getNom. */
    private String methode;
    private GroupeChampDeFusion groupeChampDeFusion;
    /** Case a cocher de l'export des donnees, non enregistree. */
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(false);

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMethode() {
        return methode;
    }

    public void setMethode(String methode) {
        this.methode = methode;
    }

    public GroupeChampDeFusion getGroupeChampDeFusion() {
        return groupeChampDeFusion;
    }

    public void setGroupeChampDeFusion(GroupeChampDeFusion groupeChampDeFusion) {
        this.groupeChampDeFusion = groupeChampDeFusion;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    /**
     * Null vaut non coche.
     */
    public void setSelected(Boolean selected) {
        this.selected.set(selected != null && selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    @Override
    public String toString() {
        return libelle;
    }
}
