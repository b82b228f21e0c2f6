/*
 * Holds the parameters of a general ledger printout: a reporting period and a from/to pair of
 * accounts, with a label passed to the ObjectToPrint parent. The report reads the dates as
 * formatted strings through getDateDebutString and getDateFinString, and the accounts through
 * their getters.
 */
package fr.evlanex.gestion.grandLivreGeneral;

import fr.evlanex.app.reporting.ObjectToPrint;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.time.LocalDate;

public class GrandLivre extends ObjectToPrint {

    private LocalDate dateDebut;
    private LocalDate dateFin;
    private PlanComptable duCompte;
    private PlanComptable auCompte;

    /**
     * Defaults to today for both dates and empty PlanComptable accounts, calling the parent's
     * no-argument constructor since no label is given.
     */
    public GrandLivre() {
        dateDebut = LocalDate.now();
        dateFin = LocalDate.now();
        duCompte =  new PlanComptable();
        auCompte = new PlanComptable();
    }

    /**
     * Stores the references as given, with no check that dateDebut precedes dateFin or that either
     * account is non-null.
     */
    public GrandLivre(LocalDate dateDebut, LocalDate dateFin, PlanComptable duCompte, PlanComptable auCompte, String lib) {
        super(lib);
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.duCompte = duCompte;
        this.auCompte = auCompte;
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

    /**
     * Formats through UtilForm's standard date format, so the report shows the same date layout as
     * the screen's table.
     */
    public String getDateDebutString() {
        return UtilForm.convertDateToStringStandardFormat(dateDebut);
    }

    public String getDateFinString() {
        return UtilForm.convertDateToStringStandardFormat(dateFin);
    }

    public PlanComptable getDuCompte() {
        return duCompte;
    }

    public void setDuCompte(PlanComptable duCompte) {
        this.duCompte = duCompte;
    }

    public PlanComptable getAuCompte() {
        return auCompte;
    }

    public void setAuCompte(PlanComptable auCompte) {
        this.auCompte = auCompte;
    }
}
