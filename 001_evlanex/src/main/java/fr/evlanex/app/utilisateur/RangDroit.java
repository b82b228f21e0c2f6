/*
 * Serializable pair of one rank and one right, with a no-argument constructor and setters so it
 * can be built empty and filled later; toString prints both parts through their own toString.
 */
package fr.evlanex.app.utilisateur;

import java.io.Serializable;

/**
 * @see Rang
 * @see Droit
 */
public class RangDroit implements Serializable {
        
    private Rang rang;
    private Droit droit;

    public RangDroit() {
    }
    
    public RangDroit(Rang rang, Droit droit) {
        this.rang = rang;
        this.droit = droit;
    }

    public Rang getRang() {
        return rang;
    }

    public void setRang(Rang rang) {
        this.rang = rang;
    }

    public Droit getDroit() {
        return droit;
    }

    public void setDroit(Droit droit) {
        this.droit = droit;
    }

    @Override
    public String toString() {
        return "RangDroit{" + "rang=" + rang + ", droit=" + droit + '}';
    }
}
