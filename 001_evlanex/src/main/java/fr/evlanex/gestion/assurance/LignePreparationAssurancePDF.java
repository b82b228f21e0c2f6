/*
 * Holds one insurance preparation line for a PDF, with four accounting amounts and a flag marking
 * the contract amount as a percentage. All four amounts start at zero. getMontantContratToString
 * appends "%" when the flag is set. equals and hashCode first defer to the parent class, then add
 * these five fields, so two lines match only if the parent state, every amount and the flag all
 * agree.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;

public class LignePreparationAssurancePDF extends LignePreparationAssurance {
    /**
     * Amounts start at zero rather than null so equals, hashCode and toString can dereference them
     * directly. The setters keep that working only if they are given non-null values.
     */
    private BigDecimalCompta montantLoyer = new BigDecimalCompta(BigDecimal.ZERO);
    private BigDecimalCompta montantCharges= new BigDecimalCompta(BigDecimal.ZERO);
    private BigDecimalCompta montantAutres= new BigDecimalCompta(BigDecimal.ZERO);
    private BigDecimalCompta montantContrat= new BigDecimalCompta(BigDecimal.ZERO);
    /**
     * When true, montantContrat is a rate rather than a sum. The flag only changes the text
     * produced by getMontantContratToString.
     */
    private boolean pourcentage;

    public BigDecimalCompta getMontantLoyer() {
        return montantLoyer;
    }

    public void setMontantLoyer(BigDecimalCompta montantLoyer) {
        this.montantLoyer = montantLoyer;
    }

    public BigDecimalCompta getMontantCharges() {
        return montantCharges;
    }

    public void setMontantCharges(BigDecimalCompta montantCharges) {
        this.montantCharges = montantCharges;
    }

    public BigDecimalCompta getMontantAutres() {
        return montantAutres;
    }

    public void setMontantAutres(BigDecimalCompta montantAutres) {
        this.montantAutres = montantAutres;
    }

    public BigDecimalCompta getMontantContrat() {
        return montantContrat;
    }

    public String getMontantContratToString() {
        // The text is whatever BigDecimalCompta.toString produces. With pourcentage true a "%" is
        // added at the end, so a rate of 5 reads as its usual text followed by "%".
        String msg = montantContrat.toString();
        if ( pourcentage ) { msg += "%";}
        return msg;
    }

    public void setMontantContrat(BigDecimalCompta montantContrat) {
        this.montantContrat = montantContrat;
    }

    public boolean isPourcentage() {
        return pourcentage;
    }

    public void setPourcentage(boolean pourcentage) {
        this.pourcentage = pourcentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a plain LignePreparationAssurance is never equal to a PDF
        // line, even if the parent fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LignePreparationAssurancePDF that = (LignePreparationAssurancePDF) o;

        if (pourcentage != that.pourcentage) return false;
        if (!montantLoyer.equals(that.montantLoyer)) return false;
        if (!montantCharges.equals(that.montantCharges)) return false;
        if (!montantAutres.equals(that.montantAutres)) return false;
        return montantContrat.equals(that.montantContrat);
    }

    @Override
    public int hashCode() {
        // Starting from super.hashCode keeps the hash consistent with equals, which also checks
        // super.equals.
        int result = super.hashCode();
        result = 31 * result + montantLoyer.hashCode();
        result = 31 * result + montantCharges.hashCode();
        result = 31 * result + montantAutres.hashCode();
        result = 31 * result + montantContrat.hashCode();
        result = 31 * result + (pourcentage ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only this class's fields appear here; the parent's state is left out of the text.
        return "LignePreparationAssurancePDF{" +
                "montantLoyer=" + montantLoyer +
                ", montantCharges=" + montantCharges +
                ", montantAutres=" + montantAutres +
                ", montantContrat=" + montantContrat +
                ", pourcentage=" + pourcentage +
                '}';
    }
}
