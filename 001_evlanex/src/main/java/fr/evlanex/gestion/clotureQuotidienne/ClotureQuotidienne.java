/*
 * Holds one account to close for the day together with its tax-inclusive balance. It derives the
 * pre-tax amount and the tax on it from a fixed 0.2 rate.
 */
package fr.evlanex.gestion.clotureQuotidienne;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ClotureQuotidienne {

    private PlanComptable leCompteACloturer;
    private BigDecimalCompta soldeTTC;

    private static final BigDecimalCompta _TVA = new BigDecimalCompta(new BigDecimal(0.2));

    /**
     * Goes through the setter so that a null balance is stored as zero.
     */
    public ClotureQuotidienne(PlanComptable leCompteACloturer, BigDecimalCompta soldeTTC) {
        this.leCompteACloturer = leCompteACloturer;
        setSoldeTTC(soldeTTC);
    }

    /**
     * Leaves the balance unset until setSoldeTTC is called, and getSoldeHT and getMontantTVA both
     * depend on it.
     */
    public ClotureQuotidienne(PlanComptable leCompteACloturer) {
        this.leCompteACloturer = leCompteACloturer;
    }

    public PlanComptable getLeCompteACloturer() {
        return leCompteACloturer;
    }

    public BigDecimalCompta getSoldeTTC() {
        return soldeTTC;
    }

    public BigDecimalCompta getSoldeHT() {
        // Divides by one plus the rate and rounds half-up to two decimals, so a balance of 120
        // gives about 100.00.
        return soldeTTC.divide(new BigDecimalCompta(1d).add(_TVA), 2, RoundingMode.HALF_UP);
    }

    public BigDecimalCompta getMontantTVA() {
        // Works from the rounded pre-tax amount, so 100.00 gives about 20.
        return getSoldeHT().multiply(_TVA);
    }


    public void setLeCompteACloturer(PlanComptable leCompteACloturer) {
        this.leCompteACloturer = leCompteACloturer;
    }

    public void setSoldeTTC(BigDecimalCompta soldeTTC) {
        if (soldeTTC == null) {
            this.soldeTTC = new BigDecimalCompta(BigDecimal.ZERO);
        } else {
            this.soldeTTC = soldeTTC;
        }
    }

    public static BigDecimalCompta getTVA() {
        return _TVA;
    }
}
