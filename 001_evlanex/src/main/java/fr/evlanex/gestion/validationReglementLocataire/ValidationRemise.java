/*
 * Holds the remises validated together for one integration date and one journal; the accounting
 * controller builds the entry header from its journal and date, and labels it with that date in
 * standard format.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.journal.Journal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Représente la validation globale pour une date et un journal
 */
public class ValidationRemise {

    private LocalDate dateIntegration;
    private Journal leJournal;
    private List<Remise> lesRemises;

    public ValidationRemise(LocalDate dateIntegration, Journal leJournal) {
        this.dateIntegration = dateIntegration;
        this.leJournal = leJournal;
        // Starts with an empty list so remises can be added later; the other constructor keeps the
        // caller's list itself.
        this.lesRemises = new ArrayList<Remise>();
    }

    public ValidationRemise(LocalDate dateIntegration, Journal leJournal, List<Remise> lesRemises) {
        this.dateIntegration = dateIntegration;
        this.leJournal = leJournal;
        this.lesRemises = lesRemises;
    }

    public LocalDate getDateIntegration() {
        return dateIntegration;
    }

    /**
     * Converti la date d'intégration au format standard
     *
     * @return Date sous le format standard
     */
    public String getDateIntegrationString() {
        // Formats through the same helper the controller uses for entry labels.
        return UtilForm.convertDateToStringStandardFormat(dateIntegration);
    }

    public void setDateIntegration(LocalDate dateIntegration) {
        this.dateIntegration = dateIntegration;
    }

    public Journal getLeJournal() {
        return leJournal;
    }

    public void setLeJournal(Journal leJournal) {
        this.leJournal = leJournal;
    }

    public List<Remise> getLesRemises() {
        return lesRemises;
    }

    public void setLesRemises(List<Remise> lesRemises) {
        this.lesRemises = lesRemises;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, since objects that compare equal always
        // get 7.
        int hash = 7;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ValidationRemise other = (ValidationRemise) obj;

        // Only the journal codes are compared, so two validations with the same journal but
        // different dates or remises are equal.
        return (this.leJournal.getCode().equals(other.getLeJournal().getCode()));
    }

    @Override
    public String toString() {
        // The remise list is left out of the text.
        return "ValidationRemise{" + "dateIntegration=" + dateIntegration + ", leJournal=" + leJournal + '}';
    }

}
