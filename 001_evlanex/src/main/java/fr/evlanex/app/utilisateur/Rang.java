package fr.evlanex.app.utilisateur;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Rang d'un utilisateur et droits qui lui sont associes (table T_RANG_RAN, liens dans
 * T_RANGDROIT_RAD).
 *
 * @see Droit
 * @see RangDroit
 */
public class Rang implements Serializable {

    private int num;
    private String lib;
    private Set<Droit> droits = new HashSet<>();

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public Set<Droit> getDroits() {
        return droits;
    }

    public void setDroits(Set<Droit> droits) {
        this.droits = droits;
    }

    /**
     * Deux rangs sont egaux s'ils ont le meme numero.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((Rang) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }

    @Override
    public String toString() {
        return lib;
    }
}
