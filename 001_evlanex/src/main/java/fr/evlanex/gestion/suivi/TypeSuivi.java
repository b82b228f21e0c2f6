package fr.evlanex.gestion.suivi;

/**
 * Type de suivi (T_TYPESUIVI_TSU) : numéro et libellé.
 */
public class TypeSuivi {

    private int num;
    private String libelle;

    public TypeSuivi() {
    }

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


    @Override
    public String toString() {
        return libelle;
    }

    /**
     * Equal when num matches, whatever the labels, so that a combo box finds the stored value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((TypeSuivi) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
