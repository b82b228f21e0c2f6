/*
 * Adds to a chart-of-accounts entry the same three amounts and bank-balance computation as
 * CompteAffecte: a general-ledger amount plus reconciliation debit and credit totals. Instances
 * come from copying a PlanComptable with zeroed amounts, from the empty constructor with zeroed
 * amounts, or from three supplied amounts.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;

public class CompteOffice extends PlanComptable{
    
    private BigDecimalCompta montantComptaGenerale;
    private BigDecimalCompta montantRapproBancaireDebit;
    private BigDecimalCompta montantRapproBancaireCredit;

    /**
     * Takes the plan number, general and auxiliary account numbers, type, label, location flag and
     * display text from the source, then zeroes the amounts. The source object is not referenced
     * afterwards.
     */
    public CompteOffice(PlanComptable compte) {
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

    public CompteOffice() {
        montantComptaGenerale = new BigDecimalCompta(BigDecimal.ZERO);
        montantRapproBancaireDebit = new BigDecimalCompta(BigDecimal.ZERO);
        montantRapproBancaireCredit = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * Stores the three amounts as given, without checks, and leaves the inherited account fields
     * unassigned.
     */
    public CompteOffice(BigDecimalCompta montantComptaGenerale, BigDecimalCompta montantRapproBancaireDebit, BigDecimalCompta montantRapproBancaireCredit) {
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
     * Computed on each call from the current debit and credit, so it follows setter changes. With
     * debit 80 and credit 200 it returns -120.
     */
    public BigDecimalCompta getSoldeBanque() {
        return this.montantRapproBancaireDebit.subtract(this.montantRapproBancaireCredit);
    }
    
}
