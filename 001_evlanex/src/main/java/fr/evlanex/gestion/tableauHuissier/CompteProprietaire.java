/*
 * Attaches to a chart-of-accounts entry a general-ledger amount and a case-file balance amount,
 * whose difference getEcart reports, plus separate debtor and creditor amounts. The constructors
 * set only the first two amounts. debiteur and crediteur stay null until their setters are called.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;

public class CompteProprietaire extends PlanComptable{

    private BigDecimalCompta montantComptaGenerale;
    private BigDecimalCompta montantBalanceDossiers;
    /**
     * No constructor sets these, so getDebiteur and getCrediteur return null until a caller sets
     * them.
     */
    private BigDecimalCompta debiteur;
    private BigDecimalCompta crediteur;

    /**
     * Copies seven identity fields from the given entry and zeroes the two amounts that getEcart
     * compares.
     */
    public CompteProprietaire(PlanComptable compte) {
        this.setNumPlanComptable(compte.getNumPlanComptable());
        this.setNumCompteGeneral(compte.getNumCompteGeneral());
        this.setNumCompteAuxiliaire(compte.getNumCompteAuxiliaire());
        this.setType(compte.getType());
        this.setLib(compte.getLib());
        this.setLocObligatoire(compte.isLocObligatoire());
        this.setAffichage(compte.getAffichage());
        montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        montantBalanceDossiers = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public CompteProprietaire() {
        this.montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantBalanceDossiers = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public CompteProprietaire(BigDecimalCompta montantComptaGenerale, BigDecimalCompta montantBalanceDossiers) {
        this.montantComptaGenerale = montantComptaGenerale;
        this.montantBalanceDossiers = montantBalanceDossiers;
    }

    public BigDecimalCompta getMontantComptaGenerale() {
        return montantComptaGenerale;
    }

    public void setMontantComptaGenerale(BigDecimalCompta montantComptaGenerale) {
        this.montantComptaGenerale = montantComptaGenerale;
    }

    public BigDecimalCompta getMontantBalanceDossiers() {
        return montantBalanceDossiers;
    }

    public void setMontantBalanceDossiers(BigDecimalCompta montantBalanceDossiers) {
        this.montantBalanceDossiers = montantBalanceDossiers;
    }

    /**
     * Returns the general-ledger amount minus the case-file balance, recomputed on each call. For
     * example, 1000 against 950 gives 50, and a negative result means the case files total more.
     * The debtor and creditor amounts take no part.
     */
    public BigDecimalCompta getEcart() {
        return this.montantComptaGenerale.subtract(this.montantBalanceDossiers);
    }

    public BigDecimalCompta getDebiteur() {
        return debiteur;
    }

    public void setDebiteur(BigDecimalCompta debiteur) {
        this.debiteur = debiteur;
    }

    public BigDecimalCompta getCrediteur() {
        return crediteur;
    }

    public void setCrediteur(BigDecimalCompta crediteur) {
        this.crediteur = crediteur;
    }
    
}
