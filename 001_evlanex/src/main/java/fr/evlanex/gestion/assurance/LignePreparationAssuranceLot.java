/*
 * Links one lot to an insurance preparation and holds the owner's and insurer's shares of the
 * amount. Identity rests on num alone, so the other fields can change without affecting equality
 * or hashing.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;

/**
 * Ligne d'une préparation d'assurance liée à un lot
 */
public class LignePreparationAssuranceLot {

    private int num;

    private PreparationAssurance preparationAssurance;

    private Lot lot;

    /**
     * Starts at zero so the amount can be read before it is set.
     */
    private BigDecimalCompta montantProprietaire = new BigDecimalCompta(0.0);

    /**
     * Same zero default as the owner's amount.
     */
    private BigDecimalCompta montantAssureur = new BigDecimalCompta(0.0);

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public PreparationAssurance getPreparationAssurance() {
        return preparationAssurance;
    }

    public void setPreparationAssurance(PreparationAssurance preparationAssurance) {
        this.preparationAssurance = preparationAssurance;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public BigDecimalCompta getMontantProprietaire() {
        return montantProprietaire;
    }

    public void setMontantProprietaire(BigDecimalCompta montantProprietaire) {
        this.montantProprietaire = montantProprietaire;
    }

    public BigDecimalCompta getMontantAssureur() {
        return montantAssureur;
    }

    public void setMontantAssureur(BigDecimalCompta montantAssureur) {
        this.montantAssureur = montantAssureur;
    }

    /**
     * Only num is compared. Lines still at the default num of 0 therefore all compare equal, and a
     * HashSet would keep only one of several unsaved lines.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LignePreparationAssuranceLot that = (LignePreparationAssuranceLot) o;

        return num == that.num;
    }

    @Override
    public int hashCode() {
        // Only num counts, matching equals.
        return num;
    }

    @Override
    public String toString() {
        // The nested preparation and lot are printed through their own toString.
        return "LignePreparationAssuranceLot{" +
                "num=" + num +
                ", preparationAssurance=" + preparationAssurance +
                ", lot=" + lot +
                ", montantProprietaire=" + montantProprietaire +
                ", montantAssureur=" + montantAssureur +
                '}';
    }
}
