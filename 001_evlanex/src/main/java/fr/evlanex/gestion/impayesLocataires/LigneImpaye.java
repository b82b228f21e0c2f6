/*
 * Holds one unpaid call of a tenant (its call number, the amounts due, paid and unpaid, and the
 * period dates) and turns it into mail-merge values. getListPublipostage returns six values in the
 * same order as the six field names from getListChampPublipostage, so the two lists line up column
 * for column in the CSV. An empty instance, with call number 0, serves as a padding block for
 * tenants who have fewer calls than the widest row.
 */
package fr.evlanex.gestion.impayesLocataires;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LigneImpaye {

    //Ligne de la grand table
    private int numeroAppel;
    private BigDecimalCompta montantAPayer;
    private BigDecimalCompta montantPaye;
    private BigDecimalCompta montantImpaye;
    private LocalDate dateDebut;
    private LocalDate dateFin;
    private static List<Object> listChampPubli;


    /**
     * Used by the controller to pad CSV rows; its fields keep their defaults, so the call number
     * is 0 and the amounts and dates are null.
     */
    public LigneImpaye() {
    }

    public LigneImpaye(int numeroAppel, BigDecimalCompta montantAPayer, BigDecimalCompta montantPaye, BigDecimalCompta montantImpaye, LocalDate dateDebut, LocalDate dateFin) {
        this.numeroAppel = numeroAppel;
        this.montantAPayer = montantAPayer;
        this.montantPaye = montantPaye;
        this.montantImpaye = montantImpaye;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
    }

    public int getNumeroAppel() {
        return numeroAppel;
    }

    public void setNumeroAppel(int numeroAppel) {
        this.numeroAppel = numeroAppel;
    }

    public BigDecimalCompta getMontantAPayer() {
        return montantAPayer;
    }

    public void setMontantAPayer(BigDecimalCompta montantAPayer) {
        this.montantAPayer = montantAPayer;
    }

    public BigDecimalCompta getMontantPaye() {
        return montantPaye;
    }

    public void setMontantPaye(BigDecimalCompta montantPaye) {
        this.montantPaye = montantPaye;
    }

    public BigDecimalCompta getMontantImpaye() {
        return montantImpaye;
    }

    public void setMontantImpaye(BigDecimalCompta montantImpaye) {
        this.montantImpaye = montantImpaye;
    }

    public LocalDate getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(LocalDate dateDebut) {
        this.dateDebut = dateDebut;
    }

    public LocalDate getDateFin() {
        return dateFin;
    }

    public void setDateFin(LocalDate dateFin) {
        this.dateFin = dateFin;
    }

        public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList();
       
            // A call number of 0, as in a padding row, is written as an empty string instead of 0.
            dataRecord.add(getNumeroAppel() == 0 ? "" : getNumeroAppel());
            dataRecord.add(getMontantAPayer());
            dataRecord.add(getMontantPaye());
            dataRecord.add(getMontantImpaye());
            dataRecord.add(UtilForm.convertDateToStringStandardFormat(getDateDebut()));
            dataRecord.add(UtilForm.convertDateToStringStandardFormat(getDateFin()));
       
        return dataRecord;
    }
        
    /**
     * Builds the six field names with the given prefix, so the prefix "A_" gives "A_LIM_NumAppel"
     * first; the resulting list is also stored in the static listChampPubli, which each call
     * replaces.
     */
    public static List<Object> getListChampPublipostage(String prefixe) {

        Object[] arrayChampPubli = {prefixe+"LIM_NumAppel",prefixe+"LIM_MontantAPayer",prefixe+"LIM_MontantPaye",prefixe+"LIM_MontantImpaye", prefixe+"LIM_DateDebut",prefixe+"LIM_DateFin"};

        LigneImpaye.listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));

        return LigneImpaye.listChampPubli;
    }      
}
