/*
 * Pairs a number with a label: num can be changed by setNum, while libelle has no setter and is
 * set only by the two-argument constructor, staying null after the no-argument one.
 */
package fr.evlanex.gestion.categorieCompte;

/**
 * Catégorie de compte (T_CATEGORIECOMPTE_CCO) : CCO_NUM et CCO_LIB.
 */
public class CategorieCompte {

    private int num;
    private String libelle;

    public CategorieCompte() {
    }

    public CategorieCompte(int num, String libelle) {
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

}
