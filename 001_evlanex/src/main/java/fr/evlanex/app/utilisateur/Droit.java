package fr.evlanex.app.utilisateur;

import java.io.Serializable;

/**
 * Droit pouvant etre accorde a un rang (table T_DROIT_DRO). Serializable pour le glisser-deposer
 * de la fenetre des rangs.
 *
 * @see Rang
 */
public class Droit implements Serializable {

    private int num;
    private String libelle;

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

    /**
     * Deux droits sont egaux s'ils ont le meme numero, meme apres un passage par le presse-papier.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((Droit) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }

    @Override
    public String toString() {
        return libelle;
    }
}
