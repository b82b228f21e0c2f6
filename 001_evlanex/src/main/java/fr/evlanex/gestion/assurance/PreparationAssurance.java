/*
 * Describes one insurance preparation: a number, an imputation date, a month and year, the
 * contract concerned, and its Rubrique entries. Month names are written in full French, so
 * Month.MARCH is shown as "mars". toString joins the month, year, contract number, contract amount
 * and contract type label with spaces, so it needs mois, annee, contrat and the contract's type to
 * be set.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreparationAssurance {
    private int num;
    private LocalDate imputation;
    private Month mois;
    private Year annee;
    private Contrat contrat;
    private List<Rubrique> listeRubriques;

    /**
     * Starting with an empty list lets rubriques be added without a null check.
     */
    public PreparationAssurance() {
        this.listeRubriques = new ArrayList<>();
    }

    public PreparationAssurance(int num, LocalDate imputation, Month mois, Year annee, Contrat contrat, List<Rubrique> listeRubriques) {
        this.num = num;
        this.imputation = imputation;
        this.mois = mois;
        this.annee = annee;
        this.contrat = contrat;
        // The given list is stored as the same reference, so later changes to it by the caller
        // show up here.
        this.listeRubriques = listeRubriques;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public LocalDate getImputation() {
        return imputation;
    }

    public void setImputation(LocalDate imputation) {
        this.imputation = imputation;
    }

    public Month getMois() {
        return mois;
    }

    public String getMoisToString() {
        // A null mois makes this call throw, since no default month is applied.
        return this.mois.getDisplayName(TextStyle.FULL, Locale.FRENCH);
    }

    public void setMois(Month mois) {
        this.mois = mois;
    }

    public Year getAnnee() {
        return annee;
    }

    public void setAnnee(Year annee) {
        this.annee = annee;
    }

    public Contrat getContrat() {
        return contrat;
    }

    public void setContrat(Contrat contrat) {
        this.contrat = contrat;
    }

    public List<Rubrique> getListeRubriques() {
        return listeRubriques;
    }

    public void setListeRubriques(List<Rubrique> listeRubriques) {
        this.listeRubriques = listeRubriques;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreparationAssurance that = (PreparationAssurance) o;

        // This comparison expects imputation, annee, contrat and the list to be non-null on this
        // instance. mois is an enum, so it is compared by identity.
        if (num != that.num) return false;
        if (!imputation.equals(that.imputation)) return false;
        if (mois != that.mois) return false;
        if (!annee.equals(that.annee)) return false;
        if (!contrat.equals(that.contrat)) return false;
        return listeRubriques.equals(that.listeRubriques);
    }

    @Override
    public int hashCode() {
        // The hash starts from num. Each null field adds 0, so hashing works even on a partly
        // filled object.
        int result = num;
        result = 31 * result + (imputation != null ? imputation.hashCode() : 0);
        result = 31 * result + (mois != null ? mois.hashCode() : 0);
        result = 31 * result + (annee != null ? annee.hashCode() : 0);
        result = 31 * result + (contrat != null ? contrat.hashCode() : 0);
        result = 31 * result + (listeRubriques != null ? listeRubriques.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For a contract in March, the text starts with "mars", then the year, the contract
        // number, the amount and the type label.
        return mois.getDisplayName(TextStyle.FULL, Locale.FRENCH)
                + " " + annee.toString()
                + " " + contrat.getNumContrat()
                + " " + contrat.getMontant()
                + " " + contrat.getTypeContrat().getLibelle();
    }
}
