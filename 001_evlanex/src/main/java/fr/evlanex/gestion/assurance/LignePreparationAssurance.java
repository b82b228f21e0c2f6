/*
 * Represents one line of an insurance preparation, linking the preparation to an owner, a tenant,
 * a rent-call line and a lot. Each line also carries an entry date, an optional exit date, and two
 * amounts, one for the owner and one for the insurer. Both amounts start at zero, while every
 * other object field starts as null until its setter runs. equals and hashCode read the same ten
 * fields, so a line must be fully populated, apart from its exit date, before it is compared or
 * hashed.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

public class LignePreparationAssurance {

    private int num;

    private PreparationAssurance preparationAssurance;

    private Proprietaire proprietaire;

    private Locataire locataire;

    private LigneAppel ligneAppel;

    /**
     * Starts at zero rather than null, so this amount can be read or summed before its setter is
     * called.
     */
    private BigDecimalCompta montantProprietaire = new BigDecimalCompta(BigDecimal.ZERO);

    /**
     * Same zero default as the owner amount.
     */
    private BigDecimalCompta montantAssureur = new BigDecimalCompta(BigDecimal.ZERO);

    private Lot lot;

    private LocalDate dateEntree;

    /**
     * Only field that equals and hashCode accept as null, so a line whose tenant has not left can
     * leave it unset.
     */
    private LocalDate dateSortie;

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

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public LigneAppel getLigneAppel() {
        return ligneAppel;
    }

    public void setLigneAppel(LigneAppel ligneAppel) {
        this.ligneAppel = ligneAppel;
    }

    public BigDecimalCompta getMontantProprietaire() {
        return montantProprietaire;
    }

    public void setMontantProprietaire(BigDecimalCompta montantProprietaire) {
        this.montantProprietaire = montantProprietaire;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public LocalDate getDateEntree() {
        return dateEntree;
    }

    public void setDateEntree(LocalDate dateEntree) {
        this.dateEntree = dateEntree;
    }

    public LocalDate getDateSortie() {
        return dateSortie;
    }

    public void setDateSortie(LocalDate dateSortie) {
        this.dateSortie = dateSortie;
    }

    public BigDecimalCompta getMontantAssureur() {
        return montantAssureur;
    }

    public void setMontantAssureur(BigDecimalCompta montantAssureur) {
        this.montantAssureur = montantAssureur;
    }

    /**
     * This instance's object fields, except dateSortie, are dereferenced without null checks. equals
     * therefore throws NullPointerException unless all of them other than dateSortie are set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LignePreparationAssurance that = (LignePreparationAssurance) o;

        // num is compared first because it is the cheapest check; the first field that differs
        // returns false without reaching the later dereferences.
        if (num != that.num) {
            return false;
        }
        if (!preparationAssurance.equals(that.preparationAssurance)) {
            return false;
        }
        if (!proprietaire.equals(that.proprietaire)) {
            return false;
        }
        if (!locataire.equals(that.locataire)) {
            return false;
        }
        if (!ligneAppel.equals(that.ligneAppel)) {
            return false;
        }
        if (!montantProprietaire.equals(that.montantProprietaire)) {
            return false;
        }
        if (!montantAssureur.equals(that.montantAssureur)) {
            return false;
        }
        if (!lot.equals(that.lot)) {
            return false;
        }
        if (!dateEntree.equals(that.dateEntree)) {
            return false;
        }
        // Null-safe comparison: two lines that both have no exit date are equal on this field.
        return Objects.equals(dateSortie, that.dateSortie);
    }

    /**
     * Same non-null rule as equals: any null field other than dateSortie throws here. A partly filled line therefore
     * cannot be added to a HashSet or used as a HashMap key.
     */
    @Override
    public int hashCode() {
        // Seeds with num and then, for each field in turn, multiplies by 31 and adds that field's
        // hash, so field order changes the result. For example, num 3 gives 3, then 93 plus the
        // preparation's hash, and so on.
        int result = num;
        result = 31 * result + preparationAssurance.hashCode();
        result = 31 * result + proprietaire.hashCode();
        result = 31 * result + locataire.hashCode();
        result = 31 * result + ligneAppel.hashCode();
        result = 31 * result + montantProprietaire.hashCode();
        result = 31 * result + montantAssureur.hashCode();
        result = 31 * result + lot.hashCode();
        result = 31 * result + dateEntree.hashCode();
        // Objects.hashCode gives 0 for a missing exit date, matching the null-safe check in
        // equals.
        result = 31 * result + Objects.hashCode(dateSortie);
        return result;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString, so the text grows with the
        // preparation, owner, tenant and lot it contains.
        return "LignePreparationAssurance{" +
                "num=" + num +
                ", preparationAssurance=" + preparationAssurance +
                ", proprietaire=" + proprietaire +
                ", locataire=" + locataire +
                ", ligneAppel=" + ligneAppel +
                ", montantProprietaire=" + montantProprietaire +
                ", montantAssureur=" + montantAssureur +
                ", lot=" + lot +
                ", dateEntree=" + dateEntree +
                ", dateSortie=" + dateSortie +
                '}';
    }
}
