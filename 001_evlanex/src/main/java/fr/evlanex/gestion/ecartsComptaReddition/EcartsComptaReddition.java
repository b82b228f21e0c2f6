/*
 * Carries one owner whose amount from unvalidated reddition rows differs from the balance of their
 * accounting account, together with both amounts. The reddition DAO fills it, and the controller
 * passes a list of them to the PDF report.
 */
package fr.evlanex.gestion.ecartsComptaReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.proprietaire.Proprietaire;

public class EcartsComptaReddition {
    private Proprietaire proprietaire;
    private BigDecimalCompta montantRecetteDepense;
    /**
     * Stored with its sign reversed by the DAO.
     */
    private BigDecimalCompta soldeComptable;

    // getter et setter

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public BigDecimalCompta getMontantRecetteDepense() {
        return montantRecetteDepense;
    }

    public void setMontantRecetteDepense(BigDecimalCompta montantRecetteDepense) {
        this.montantRecetteDepense = montantRecetteDepense;
    }

    public BigDecimalCompta getSoldeComptable() {
        return soldeComptable;
    }

    public void setSoldeComptable(BigDecimalCompta soldeComptable) {
        this.soldeComptable = soldeComptable;
    }
}
