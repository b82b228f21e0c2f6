/*
 * Holds one prepared transfer to an organisme for a given month and year: its number, imputation
 * date, journal, validation state, the tenant-left flag and the count of months paid. Equality and
 * hashing cover every field. toString labels the transfer with the organisme name, the French
 * month name and the year.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.gestion.journal.Journal;

import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * A plain data holder: setters store values without checks, and valide and locPartis start as
 * false while mois starts as null.
 */
public class PreparationVirementOrganisme {

    private int num; // Numéro du virement/Id
    private Month mois = null; // Mois d'année
    private Year annee;
    private LocalDate imputation; // Date de réalisation du virement
    private Journal journal;
    private Organisme organisme;
    private Boolean valide = false; //Virement validé ?
    private Boolean locPartis = false; //Le locataire a-t-il quitté l'agence ?
    private int nbMois; //Combien de mois seront payés ?

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Month getMois() {
        return mois;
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

    public LocalDate getImputation() {
        return imputation;
    }

    public void setImputation(LocalDate imputation) {
        this.imputation = imputation;
    }

    public Journal getJournal() {
        return journal;
    }

    public void setJournal(Journal journal) {
        this.journal = journal;
    }

    public Organisme getOrganisme() {
        return organisme;
    }

    public void setOrganisme(Organisme organisme) {
        this.organisme = organisme;
    }

    public Boolean getValide() {
        return valide;
    }

    public void setValide(Boolean valide) {
        this.valide = valide;
    }

    public Boolean getLocPartis() {
        return locPartis;
    }

    public void setLocPartis(Boolean locPartis) {
        this.locPartis = locPartis;
    }

    public int getNbMois() {
        return nbMois;
    }

    public void setNbMois(int nbMois) {
        this.nbMois = nbMois;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a
        // PreparationVirementOrganisme.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PreparationVirementOrganisme that = (PreparationVirementOrganisme) o;

        if (num != that.num) {
            return false;
        }
        if (nbMois != that.nbMois) {
            return false;
        }
        // Month is an enum, so comparing by reference is exact here.
        if (mois != that.mois) {
            return false;
        }
        if (!annee.equals(that.annee)) {
            return false;
        }
        if (!imputation.equals(that.imputation)) {
            return false;
        }
        if (!journal.equals(that.journal)) {
            return false;
        }
        if (!organisme.equals(that.organisme)) {
            return false;
        }
        if (!valide.equals(that.valide)) {
            return false;
        }
        return locPartis.equals(that.locPartis);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same nine fields that equals compares, so
        // equal objects produce equal hashes.
        int result = num;
        result = 31 * result + mois.hashCode();
        result = 31 * result + annee.hashCode();
        result = 31 * result + imputation.hashCode();
        result = 31 * result + journal.hashCode();
        result = 31 * result + organisme.hashCode();
        result = 31 * result + valide.hashCode();
        result = 31 * result + locPartis.hashCode();
        result = 31 * result + nbMois;
        return result;
    }

    @Override
    public String toString() {
        // Yields the organisme name, a dash, the full French month name (MARCH gives "mars"), then
        // the year's number.
        return organisme.getNom() + " - " + mois.getDisplayName(TextStyle.FULL, Locale.FRENCH) + " " + annee;
    }
}
