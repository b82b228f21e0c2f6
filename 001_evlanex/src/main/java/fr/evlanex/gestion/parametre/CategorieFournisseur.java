package fr.evlanex.gestion.parametre;

/**
 * Catégorie de fournisseur (T_CATEGORIEFOURNISSEUR_CFO : CFO_NUM, CFO_LIB).
 */
public class CategorieFournisseur {

    private int num;
    private String libelle;

    public CategorieFournisseur() {
    }

    public CategorieFournisseur(int num, String libelle) {
        this.num = num;
        this.libelle = libelle;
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
        return num == ((CategorieFournisseur) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
