/*
 * Holds a lot type: a number, a label, a web mapping string, an apartment flag, a position and its
 * CategorieLot. compareTo orders instances by label, but equals compares them by number only.
 * hashCode is a constant, so it stays in line with that equality. The apartment flag is also
 * offered as 1 or 0 for code that writes it to an integer column.
 */
package fr.evlanex.gestion.parametre;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TypeLot implements Comparable<TypeLot>, Serializable {

    private int num;
    private String lib;
    private String correspondanceWeb;
    private boolean appartement;
    private int pos;

    private CategorieLot laCategorieLot;

    /////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    /////////////////////////////////////////////////////////////////////////////
    public TypeLot() {
        // The no-arg form sets only num and label. The web mapping and category stay null, the
        // flag false and pos 0.
        this.num = 0;
        this.lib = "";
    }

    /**
     * Leaves the web mapping and category null. TypeLotDAO.create and update call
     * getLaCategorieLot().getNum(), so such an object fails there.
     */
    public TypeLot(int num, String lib) {
        this.num = num;
        this.lib = lib;
    }

    public TypeLot(int num, String lib, String correspondanceWeb, boolean appartement, int pos, CategorieLot laCategorieLot) {
        this.num = num;
        this.lib = lib;
        this.correspondanceWeb = correspondanceWeb;
        this.appartement = appartement;
        this.pos = pos;
        this.laCategorieLot = laCategorieLot;

    }

    /////////////////////////////////////////////////////////////////////////////
    // ACCESSEUR
    /////////////////////////////////////////////////////////////////////////////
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

    public String getCorrespondanceWeb() {
        return correspondanceWeb;
    }

    public void setCorrespondanceWeb(String correspondanceWeb) {
        this.correspondanceWeb = correspondanceWeb;
    }

    public boolean isAppartement() {
        return appartement;
    }

    /**
     * Gives 1 for an apartment and 0 otherwise; TypeLotDAO binds this value to TPL_APPARTEMENT.
     */
    public int isAppartementInt() {
        return (appartement ? 1 : 0);
    }

    public void setAppartement(boolean appartement) {
        this.appartement = appartement;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public CategorieLot getLaCategorieLot() {
        return laCategorieLot;
    }

    public void setLaCategorieLot(CategorieLot laCategorieLot) {
        this.laCategorieLot = laCategorieLot;
    }


    /**
     * Sorts by label using String.compareTo, which is case-sensitive. A null label on either side
     * throws NullPointerException. Two lot types with equal labels but different numbers compare
     * as 0 yet are not equal.
     */
    @Override
    public int compareTo(TypeLot o) {
        return this.getLib().compareTo(o.getLib());
    }

    @Override
    public String toString() {
        return this.lib;
    }

    /**
     * Every instance returns 5. This agrees with equals, because equal objects, which share a num,
     * always get the same hash.
     */
    @Override
    public int hashCode() {
        return 5;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance is never equal to a TypeLot, even
        // with the same num.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TypeLot other = (TypeLot) obj;
        if (this.num != other.getNum()) {
            return false;
        }
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    // SERIALIZABLE
    /////////////////////////////////////////////////////////////////////////////
    /**
     * La sérialisation n'écrit ni ne restaure aucun champ.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {

    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

    }

}
