package fr.evlanex.gestion.collaborateur;

/**
 * Type de collaborateur (T_TYPECOLLABORATEUR_TCL) : numéro et libellé.
 */
public class TypeCollaborateur {

    private int num;
    private String libelle;

    public TypeCollaborateur() {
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
        return num == ((TypeCollaborateur) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
