/*
 * Adds to a chart-of-accounts entry a general-ledger amount and a case-file balance amount, and
 * reports the gap between them through getEcart. It works as CompteProprietaire does, without the
 * debtor and creditor fields.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;

public class CompteTVA extends PlanComptable{

    private BigDecimalCompta montantComptaGenerale;
    private BigDecimalCompta montantBalanceDossiers;

    /**
     * Takes the identity fields from the given entry through the inherited setters and starts both
     * amounts at zero, so getEcart on a fresh copy returns zero.
     */
    public CompteTVA(PlanComptable compte) {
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

    public CompteTVA() {
        montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        montantBalanceDossiers = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Assigns only the two amounts and leaves the inherited fields unassigned.
     */
    public CompteTVA(BigDecimalCompta montantComptaGenerale, BigDecimalCompta montantBalanceDossiers) {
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
     * Recomputed from the current amounts: 240 in the ledger and 200 in the case files give 40.
     */
    public BigDecimalCompta getEcart() {
        return this.montantComptaGenerale.subtract(this.montantBalanceDossiers);
    }
    
    
    
}
