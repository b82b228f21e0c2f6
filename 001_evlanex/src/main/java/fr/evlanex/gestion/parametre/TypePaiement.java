/*
 * Holds one payment type row as a plain bean: number, label, display position, type text and two
 * flags. The DAO fills it and reads it column by column. Its label is also its string form. Two
 * methods supply matching lists for mail merge: field names built from a caller's prefix, and
 * values in the same order, label then type. Equality looks only at the number and the label.
 */
package fr.evlanex.gestion.parametre;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TypePaiement implements Serializable {

    /**
     * Stays 0 until TypePaiementDAO.create copies the key the database generated into it.
     */
    private int num; // Primary key
    private String lib;
    /**
     * Sort key: TypePaiementDAO.getListe orders rows by this column in ascending order.
     */
    private int pos;
    private String type;
    private boolean avecBordereau;
    private boolean groupe;

    /**
     * Shared by every instance and replaced on each call to getListChampPublipostage; the list
     * that call returns is this same object.
     */
    private static List<Object> listChampPubli;

    public TypePaiement() {
    }

    public TypePaiement(int num, String lib) {
        this.num = num;
        this.lib = lib;
    }

    /**
     * Leaves num at 0, as for a row not yet inserted.
     */
    public TypePaiement(String lib, String type) {
        this.lib = lib;
        this.type = type;
    }

    public TypePaiement(int num, String lib, int pos, String type) {
        this.num = num;
        this.lib = lib;
        this.pos = pos;
        this.type = type;
    }   

    public TypePaiement(int num, String lib, int pos, String type, boolean avecBordereau) {
        this.num = num;
        this.lib = lib;
        this.pos = pos;
        this.type = type;
        this.avecBordereau = avecBordereau;
    }

    public TypePaiement(int num, String lib, int pos, String type, boolean avecBordereau, boolean groupe) {
        this.num = num;
        this.lib = lib;
        this.pos = pos;
        this.type = type;
        this.avecBordereau = avecBordereau;
        this.groupe = groupe;
    }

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

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAvecBordereau() {
        return avecBordereau;
    }

    public void setAvecBordereau(boolean avecBordereau) {
        this.avecBordereau = avecBordereau;
    }

    public boolean isGroupe() {
        return groupe;
    }

    public void setGroupe(boolean groupe) {
        this.groupe = groupe;
    }

    @Override
    public String toString() {
        // Returns the label, so anything displayed through toString shows it; null when no label
        // was set.
        return lib;
    }

    public List<Object> getListPublipostage() {
        // Values are added in the same order as the names from getListChampPublipostage, label
        // then type, so index i of one list matches index i of the other.
        List dataRecord = new ArrayList<>();
        dataRecord.add(this.getLib());
        dataRecord.add(this.getType());
        return dataRecord;
    }

    /**
     * Builds the merge field names by putting the prefix before each base name; for example,
     * prefix "Paie_" gives Paie_TPP_Lib and Paie_TPP_Type.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
            prefixe + "TPP_Lib",
            prefixe + "TPP_Type"
        };
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size; callers
        // can then add or remove names.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }

    @Override
    public int hashCode() {
        return 7;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TypePaiement other = (TypePaiement) obj;
        if (this.num != other.num) {
            return false;
        }
        if (!Objects.equals(this.lib, other.lib)) {
            return false;
        }
        return true;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {

    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

    }
}
