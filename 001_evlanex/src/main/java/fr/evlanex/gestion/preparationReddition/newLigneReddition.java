/*
 * Represents one line of a statement: a label, start and end dates, a target object number and
 * three amounts for expense, receipt and fee. The amounts start at zero, and the expense and
 * receipt setters turn null into zero. This lets the totals in the detail classes add them without
 * null checks.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.time.LocalDate;

public class newLigneReddition {
    private int num;
    /**
     * getLigneReddAssCumul copies this from the first line of each merged run.
     */
    private int numObjCible;
    private String libelle;
    private BigDecimalCompta montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
    private BigDecimalCompta montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
    private BigDecimalCompta montantHono = new BigDecimalCompta(BigDecimal.ZERO);
    private LocalDate date;
    private LocalDate dateFin;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNumObjCible() {
        return numObjCible;
    }

    public void setNumObjCible(int numObjCible) {
        this.numObjCible = numObjCible;
    }

    public BigDecimalCompta getMontantDepense() {
        return montantDepense;
    }

    /**
     * Null is replaced by a zero amount, so getMontantDepense does not return null after this
     * call.
     */
    public void setMontantDepense(BigDecimalCompta montantDepense) {
        this.montantDepense = montantDepense;
        if (this.montantDepense == null) {
            this.montantDepense = new BigDecimalCompta(BigDecimal.ZERO);
        }
    }

    public BigDecimalCompta getMontantRecette() {
        return montantRecette;
    }

    public void setMontantRecette(BigDecimalCompta montantRecette) {
        this.montantRecette = montantRecette;
        if (this.montantRecette == null) {
            this.montantRecette = new BigDecimalCompta(BigDecimal.ZERO);
        }
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public BigDecimalCompta getMontantHono() {
        return montantHono;
    }

    public void setMontantHono(BigDecimalCompta montantHono) {
        this.montantHono = montantHono;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public LocalDate getDateFin() {
        return dateFin;
    }

    public void setDateFin(LocalDate dateFin) {
        this.dateFin = dateFin;
    }

    @Override
    public newLigneReddition clone() {
        newLigneReddition ligne = new newLigneReddition();
        ligne.setLibelle(getLibelle());
        ligne.setDate(getDate());
        ligne.setDateFin(getDateFin());
        ligne.setNumObjCible(getNumObjCible());
        ligne.setMontantDepense(new BigDecimalCompta(getMontantDepense()));
        ligne.setMontantHono(new BigDecimalCompta(getMontantHono()));
        ligne.setMontantRecette(new BigDecimalCompta(getMontantRecette()));
        return ligne;
    }
}
