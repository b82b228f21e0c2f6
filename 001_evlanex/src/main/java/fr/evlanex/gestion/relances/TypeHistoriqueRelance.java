/*
 * A reminder-history type: a label plus a number, compared and hashed on both fields, with the
 * label as its text form.
 */
package fr.evlanex.gestion.relances;

public class TypeHistoriqueRelance {
    private String lib;
    private int num;

    public int getNum() {
        return num;
    }
    /**
     * Returns the same field as getLib.
     */
    public String getlib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public TypeHistoriqueRelance() {
    }

    public String getLib() {
        return lib;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeHistoriqueRelance that = (TypeHistoriqueRelance) o;

        if (num != that.num) return false;
        // lib must be set before comparing or hashing, since both equals and hashCode dereference
        // it.
        return lib.equals(that.lib);
    }

    @Override
    public int hashCode() {
        int result = lib.hashCode();
        result = 31 * result + num;
        return result;
    }

    @Override
    public String toString() {
        // The string form is only the label, or "null" when it is unset.
        return (lib
        );
    }
}
