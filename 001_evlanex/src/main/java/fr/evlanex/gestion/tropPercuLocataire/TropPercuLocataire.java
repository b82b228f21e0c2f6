/*
 * Carries one tenant overpayment to be reallocated: the tenant, the overpaid amount and the rent
 * call it applies to. TropPercuLocataireComptaController reads all three to post the accounting
 * entry and the settlement.
 */
package fr.evlanex.gestion.tropPercuLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;

public class TropPercuLocataire {
    private Locataire locataire;
    /**
     * Starts at zero, so an unset amount fails the controller's strictly-positive test and the
     * entry is skipped.
     */
    private BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
    private AppelARegler appel;

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public AppelARegler getAppel() {
        return appel;
    }

    public void setAppel(AppelARegler appel) {
        this.appel = appel;
    }

    /**
     * Compares tenant, amount and call in turn and needs all three set, since each is dereferenced
     * without a null check; hashCode uses the same three fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TropPercuLocataire that = (TropPercuLocataire) o;

        if (!locataire.equals(that.locataire)) return false;
        if (!montant.equals(that.montant)) return false;
        return appel.equals(that.appel);
    }

    @Override
    public int hashCode() {
        int result = locataire.hashCode();
        result = 31 * result + montant.hashCode();
        result = 31 * result + appel.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TropPercuLocataire{" +
                "locataire=" + locataire +
                ", montant=" + montant +
                ", appel=" + appel +
                '}';
    }
}
