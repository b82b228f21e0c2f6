package fr.evlanex.gestion.editionDesAppels;

import fr.evlanex.app.tools.BigDecimalCompta;

// Classe permettant de regrouper les montants des différentes catégories de quittance par mois
public class LoyersAppelesParMois {

    // Mois et année de la période concernée
    private String mois;

    // Total des loyer affectés sur une période de quittancement
    private BigDecimalCompta montantLoyer;

    // Total des provisions affectées sur une période de quittancement
    private BigDecimalCompta montantProvision;

    // Total des autres éléments affectés sur une période de quittancement
    private BigDecimalCompta montantAutre;

    // Getters et setters
    public String getMois() {
        return mois;
    }

    /**
     * The DAO sets a label like "Mars" plus the year. Sorting on this text does not give
     * chronological order.
     */
    public void setMois(String mois) {
        this.mois = mois;
    }

    public BigDecimalCompta getMontantLoyer() {
        return montantLoyer;
    }

    public void setMontantLoyer(BigDecimalCompta montantLoyer) {
        this.montantLoyer = montantLoyer;
    }

    public BigDecimalCompta getMontantProvision() {
        return montantProvision;
    }

    public void setMontantProvision(BigDecimalCompta montantProvision) {
        this.montantProvision = montantProvision;
    }

    public BigDecimalCompta getMontantAutre() {
        return montantAutre;
    }

    public void setMontantAutre(BigDecimalCompta montantAutre) {
        this.montantAutre = montantAutre;
    }

    /**
     * Null-safe comparison of all four fields. Two months are equal only if their labels and all
     * three totals are equal under BigDecimalCompta.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoyersAppelesParMois that = (LoyersAppelesParMois) o;

        if (mois != null ? !mois.equals(that.mois) : that.mois != null) return false;
        if (montantLoyer != null ? !montantLoyer.equals(that.montantLoyer) : that.montantLoyer != null) return false;
        if (montantProvision != null ? !montantProvision.equals(that.montantProvision) : that.montantProvision != null)
            return false;
        return montantAutre != null ? montantAutre.equals(that.montantAutre) : that.montantAutre == null;
    }

    /**
     * Uses the same four fields as equals, so equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = mois != null ? mois.hashCode() : 0;
        result = 31 * result + (montantLoyer != null ? montantLoyer.hashCode() : 0);
        result = 31 * result + (montantProvision != null ? montantProvision.hashCode() : 0);
        result = 31 * result + (montantAutre != null ? montantAutre.hashCode() : 0);
        return result;
    }
}
