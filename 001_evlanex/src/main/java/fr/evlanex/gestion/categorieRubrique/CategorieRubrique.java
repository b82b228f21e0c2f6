package fr.evlanex.gestion.categorieRubrique;

/**
 * Catégorie de rubrique (T_CATEGORIERUBRIQUE_CRU), numérotée comme ListeCategorieRubrique.
 */
public class CategorieRubrique {

    private int num;
    private String libelle;

    public CategorieRubrique() {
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
        return num == ((CategorieRubrique) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
