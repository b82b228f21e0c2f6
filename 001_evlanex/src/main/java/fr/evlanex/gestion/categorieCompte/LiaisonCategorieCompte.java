package fr.evlanex.gestion.categorieCompte;

import fr.evlanex.gestion.planComptable.PlanComptable;

/**
 * Links an account of the chart to a category. favori marks the account that CategorieCompteDAO
 * returns as the category's favourite.
 */
public class LiaisonCategorieCompte {

    private PlanComptable lePlanComptable;
    private CategorieCompte laCategorieCompte;
    private boolean favori;

    /**
     * favori stays false.
     */
    public LiaisonCategorieCompte(PlanComptable lePlanComptable, CategorieCompte laCategorieCompte) {
        this.lePlanComptable = lePlanComptable;
        this.laCategorieCompte = laCategorieCompte;
    }

    public PlanComptable getLePlanComptable() {
        return lePlanComptable;
    }

    public CategorieCompte getLaCategorieCompte() {
        return laCategorieCompte;
    }

    public boolean isFavori() {
        return favori;
    }

    public void setFavori(boolean favori) {
        this.favori = favori;
    }

} // LiaisonCategorieCompte
