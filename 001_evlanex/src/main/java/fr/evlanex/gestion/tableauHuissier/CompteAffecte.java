/*
 * Extends a chart-of-accounts entry with three amounts: a general-ledger figure, and the debit and
 * credit totals from bank reconciliation, from which it derives a bank balance. An instance is
 * built either by copying an existing PlanComptable with the amounts zeroed, or from three given
 * amounts. Setters can replace any amount later.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;

public class CompteAffecte extends PlanComptable{
    private BigDecimalCompta montantComptaGenerale;
    private BigDecimalCompta montantRapproBancaireDebit;
    private BigDecimalCompta montantRapproBancaireCredit;

    /**
     * Copies seven inherited fields through their setters, so the new object carries the source
     * account's identity. The source itself is not kept, so later edits to it do not show here.
     * All three amounts start at zero.
     */
    public CompteAffecte(PlanComptable compte) {
        this.setNumPlanComptable(compte.getNumPlanComptable());
        this.setNumCompteGeneral(compte.getNumCompteGeneral());
        this.setNumCompteAuxiliaire(compte.getNumCompteAuxiliaire());
        this.setType(compte.getType());
        this.setLib(compte.getLib());
        this.setLocObligatoire(compte.isLocObligatoire());
        this.setAffichage(compte.getAffichage());
        this.montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantRapproBancaireDebit = new BigDecimalCompta(BigDecimal.ZERO);
        this.montantRapproBancaireCredit = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public CompteAffecte() {
        montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        montantRapproBancaireDebit = new BigDecimalCompta(BigDecimal.ZERO);
        montantRapproBancaireCredit = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Sets only the amounts. Inherited account fields are not assigned here, and a null argument
     * is stored as is.
     */
    public CompteAffecte(BigDecimalCompta montantComptaGenerale, BigDecimalCompta montantRapproBancaireDebit, BigDecimalCompta montantRapproBancaireCredit) {
        this.montantComptaGenerale = montantComptaGenerale;
        this.montantRapproBancaireDebit = montantRapproBancaireDebit;
        this.montantRapproBancaireCredit = montantRapproBancaireCredit;
    }

    public BigDecimalCompta getMontantComptaGenerale() {
        return montantComptaGenerale;
    }

    public void setMontantComptaGenerale(BigDecimalCompta montantComptaGenerale) {
        this.montantComptaGenerale = montantComptaGenerale;
    }

    public BigDecimalCompta getMontantRapproBancaireDebit() {
        return montantRapproBancaireDebit;
    }

    public void setMontantRapproBancaireDebit(BigDecimalCompta montantRapproBancaireDebit) {
        this.montantRapproBancaireDebit = montantRapproBancaireDebit;
    }

    public BigDecimalCompta getMontantRapproBancaireCredit() {
        return montantRapproBancaireCredit;
    }

    public void setMontantRapproBancaireCredit(BigDecimalCompta montantRapproBancaireCredit) {
        this.montantRapproBancaireCredit = montantRapproBancaireCredit;
    }
       /**
        * Returns debit minus credit and ignores the general-ledger amount. For example, 500 debit
        * and 120 credit give 380, and a credit larger than the debit gives a negative result.
        */
       public BigDecimalCompta getSoldeBanque() {
        return this.montantRapproBancaireDebit.subtract(this.montantRapproBancaireCredit);
    }
}
