/*
 * Carries one tenant whose accounting balance disagrees with the amount billed minus the amount
 * paid, with the totals from both queries and the balance. The getters and setters only store
 * values; getImpayes derives the outstanding amount.
 */
package fr.evlanex.gestion.ecartsComptaReglement;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

public class EcartsComptaReglement {

    private Locataire locataire;
    private BigDecimalCompta reglementLoc;
    private BigDecimalCompta totalQuittance;
    private BigDecimalCompta soldeComptable;

    // getter et setter

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public BigDecimalCompta getReglementLoc() {
        return reglementLoc;
    }

    public void setReglementLoc(BigDecimalCompta reglementLoc) {
        this.reglementLoc = reglementLoc;
    }

    public BigDecimalCompta getTotalQuittance() {
        return totalQuittance;
    }

    public void setTotalQuittance(BigDecimalCompta totalQuittance) {
        this.totalQuittance = totalQuittance;
    }

    public BigDecimalCompta getSoldeComptable() {
        return soldeComptable;
    }

    public void setSoldeComptable(BigDecimalCompta soldeComptable) {
        this.soldeComptable = soldeComptable;
    }

    // Rubriques calculées
    
    public BigDecimalCompta getImpayes() {
        // Billed minus paid: 800 billed and 500 paid gives 300. With totalQuittance unset, the
        // call throws a NullPointerException.
        return getTotalQuittance().subtract(getReglementLoc());
    }

}
