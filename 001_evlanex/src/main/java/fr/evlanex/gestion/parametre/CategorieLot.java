package fr.evlanex.gestion.parametre;

/**
 * Catégorie de lot (T_CATEGORIELOT_CTL : CTL_NUM, CTL_LIB).
 */
public class CategorieLot {

    private int num;
    private String lib;

    public CategorieLot() {
    }

    public CategorieLot(int num, String lib) {
        this.num = num;
        this.lib = lib;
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


    @Override
    public String toString() {
        return lib;
    }

    /**
     * Equal when num matches, whatever the labels, so that a combo box finds the stored value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((CategorieLot) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
