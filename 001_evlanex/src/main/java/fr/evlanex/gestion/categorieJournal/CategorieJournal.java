package fr.evlanex.gestion.categorieJournal;

/**
 * Catégorie de journal (T_CATEGORIEJOURNAL_CJO), numérotée comme ListeCategorieJournal.
 */
public class CategorieJournal {

    private int num;
    private String libelle;

    public CategorieJournal() {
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
        return num == ((CategorieJournal) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
