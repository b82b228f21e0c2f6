/*
 * Holds one link between a rubrique and a rubrique category, with a flag marking the rubrique as
 * the category's favourite. Equality and hashing use all three fields, so the same pair with a
 * different flag counts as a different link.
 */
package fr.evlanex.gestion.categorieRubrique;

import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.Objects;

public class LiaisonCategorieRubrique {

    private Rubrique laRubrique;
    private CategorieRubrique laCategorieRubrique;
    private boolean favori;

    /**
     * Starts with empty Rubrique and CategorieRubrique objects rather than null, so the getters
     * and toString can use them at once; favori stays false.
     */
    public LiaisonCategorieRubrique() {
        this.laRubrique = new Rubrique();
        this.laCategorieRubrique = new CategorieRubrique();
    }

    public LiaisonCategorieRubrique(Rubrique laRubrique, CategorieRubrique laCategorieRubrique, boolean favori) {
        this.laRubrique = laRubrique;
        this.laCategorieRubrique = laCategorieRubrique;
        this.favori = favori;
    }

    /**
     * Leaves favori at false; the DAO's link listing builds its objects this way because it reads
     * no favourite column.
     */
    public LiaisonCategorieRubrique(Rubrique laRubrique, CategorieRubrique laCategorieRubrique) {
        this.laRubrique = laRubrique;
        this.laCategorieRubrique = laCategorieRubrique;
    }

    public Rubrique getLaRubrique() {
        return laRubrique;
    }

    public void setLaRubrique(Rubrique laRubrique) {
        this.laRubrique = laRubrique;
    }

    public CategorieRubrique getLaCategorieRubrique() {
        return laCategorieRubrique;
    }

    public void setLaCategorieRubrique(CategorieRubrique laCategorieRubrique) {
        this.laCategorieRubrique = laCategorieRubrique;
    }

    public boolean isFavori() {
        return favori;
    }

    public void setFavori(boolean favori) {
        this.favori = favori;
    }

    @Override
    public String toString() {
        // Dereferences both linked objects, so this throws NullPointerException if either one was
        // set to null.
        return laRubrique.getLibProp() + " appartient à " + laCategorieRubrique.getLibelle()+ " Favori : "+ favori;
    }

    @Override
    public int hashCode() {
        // Starts at 5 and folds in each field with multiplier 41. With both links null and favori
        // true: 41*5+0=205, then 41*205+0=8405, then 41*8405+1=344606.
        int hash = 5;
        hash = 41 * hash + Objects.hashCode(this.laRubrique);
        hash = 41 * hash + Objects.hashCode(this.laCategorieRubrique);
        hash = 41 * hash + (this.favori ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LiaisonCategorieRubrique other = (LiaisonCategorieRubrique) obj;
        if (this.favori != other.favori) {
            return false;
        }
        if (!Objects.equals(this.laRubrique, other.laRubrique)) {
            return false;
        }
        if (!Objects.equals(this.laCategorieRubrique, other.laCategorieRubrique)) {
            return false;
        }
        return true;
    }

}
