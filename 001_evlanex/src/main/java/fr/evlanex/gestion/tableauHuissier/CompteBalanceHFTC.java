/*
 * Pairs a chart-of-accounts entry with a single balance, which is the value BalanceHFTC adds into
 * its general balance.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;

public class CompteBalanceHFTC extends PlanComptable{

     private BigDecimalCompta solde;

    /**
     * Copies seven account fields from the given entry and starts the balance at zero, so an
     * account with no movements still adds zero to the total.
     */
    public CompteBalanceHFTC(PlanComptable compte) {
        this.setNumPlanComptable(compte.getNumPlanComptable());
        this.setNumCompteGeneral(compte.getNumCompteGeneral());
        this.setNumCompteAuxiliaire(compte.getNumCompteAuxiliaire());
        this.setType(compte.getType());
        this.setLib(compte.getLib());
        this.setLocObligatoire(compte.isLocObligatoire());
        this.setAffichage(compte.getAffichage());
        solde = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public CompteBalanceHFTC() {
        solde = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Sets only the balance. The inherited account fields are not assigned.
     */
    public CompteBalanceHFTC(BigDecimalCompta solde) {
        this.solde = solde;
    }

    public BigDecimalCompta getSolde() {
        return solde;
    }

    public void setSolde(BigDecimalCompta solde) {
        this.solde = solde;
    }
}
