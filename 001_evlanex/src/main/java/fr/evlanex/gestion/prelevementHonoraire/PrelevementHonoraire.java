/*
 * Holds a fee withdrawal amount tied to a CategorieCompte and optionally a PlanComptable, and
 * derives its pre-tax and tax parts from the tax-inclusive balance. The balance set by the
 * constructor or setSoldeTTC feeds getSoldeHT, which divides by the fixed coefficient _TVA, and
 * getMontantTVA, which subtracts that result from the balance. soldeDebut is stored and returned
 * but not used in any calculation here.
 */
package fr.evlanex.gestion.prelevementHonoraire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.categorieCompte.CategorieCompte;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PrelevementHonoraire {    
  
    /**************************************************************************
     * 		Variable d'état
     **************************************************************************/
    private BigDecimalCompta soldeTTC;
    private BigDecimalCompta soldeDebut;
    private PlanComptable lePlanComptable;
    private CategorieCompte laCategorieCompte;
    /**
     * Coefficient 1.2 that turns a pre-tax amount into a tax-inclusive one; shared by every
     * instance.
     */
    private final static BigDecimalCompta _TVA = new BigDecimalCompta(1.2);
    
    /**************************************************************************
     * 		Constructeurs
     **************************************************************************/
    public PrelevementHonoraire() {
    }

    public PrelevementHonoraire(CategorieCompte laCategorieCompte, BigDecimalCompta soldeTTC)
    {
        this.laCategorieCompte = laCategorieCompte;
        // Unlike setSoldeTTC, this constructor keeps a null balance as null.
        this.soldeTTC = soldeTTC;
    }
 
    /**************************************************************************
     * 		Getter/ Setter
     **************************************************************************/
    public CategorieCompte getLaCategorieCompte() {
        return laCategorieCompte;
    }
    
    public void setLaCategorieCompte(CategorieCompte laCategorieCompte) {
        this.laCategorieCompte = laCategorieCompte;
    }

    public PlanComptable getLePlanComptable() {
        return lePlanComptable;
    }

    public void setLePlanComptable(PlanComptable lePlanComptable) {
        this.lePlanComptable = lePlanComptable;
    }    

    public BigDecimalCompta getSoldeTTC() {
        return soldeTTC;
    }

    /**
     * Un solde null est remplacé par zéro.
     */
    public void setSoldeTTC(BigDecimalCompta soldeTTC) {
        if (soldeTTC == null) {
            this.soldeTTC = new BigDecimalCompta(BigDecimal.ZERO);
        } else {
            this.soldeTTC = soldeTTC;
        }
    }
    
    public BigDecimalCompta getSoldeDebut() {
        return soldeDebut;
    }

    /**
     * Solde hors taxe : solde TTC divisé par le coefficient de TVA.
     */
    public BigDecimalCompta getSoldeHT() {
        // Six decimals, rounded away from zero: 120 gives 100.000000, while 100 gives 83.333333…
        // rounded up to 83.333334. soldeTTC must be set first, as the no-argument constructor
        // leaves it null.
        return soldeTTC.divide(_TVA, 6, RoundingMode.UP);
    }

    public BigDecimalCompta getMontantTVA() {
        // The tax is taken as the remainder rather than computed separately, so with 100 TTC it is
        // 100 − 83.333334 = 16.666666.
        return soldeTTC.subtract(getSoldeHT());
    }

    public void setSoldeDebut(BigDecimalCompta soldeDebut) {
        this.soldeDebut = soldeDebut;
    }

    /**************************************************************************
     * 		toString
     **************************************************************************/    
    @Override
    public String toString() {
        // Neither constructor sets lePlanComptable; an empty string is returned until it is set.
        if (lePlanComptable == null) {
            return "";
        }
        // Shows the general account number and the label of the linked plan, separated by a space.
        return lePlanComptable.getNumCompteGeneral() + " " + lePlanComptable.getLib();
    }
}
