/*
 * Pairs a guarantor (Caution) with the start date of the lease it backs, as a plain mutable holder
 * with getters and setters.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.gestion.caution.Caution;

import java.time.LocalDate;

public class CautionSolidaire {
    private Caution caution;
    private LocalDate dateDebutbail;

    /**
     * The date passed here is stored as the lease start date, and either field can be replaced
     * later through its setter.
     */
    public CautionSolidaire(Caution caution,LocalDate date) {
        this.caution=caution;
        this.dateDebutbail=date;
    }

    public Caution getCaution() {
        return caution;
    }

    public void setCaution(Caution caution) {
        this.caution = caution;
    }

    public LocalDate getDateDebutbail() {
        return dateDebutbail;
    }

    public void setDateDebutbail(LocalDate dateDebutbail) {
        this.dateDebutbail = dateDebutbail;
    }




}
