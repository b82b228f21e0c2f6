/*
 * Models a validated statement as a preparation (from oldPreparationReddition) plus a statement
 * number, a journal, a validation date and a validated amount. A statement can be built empty,
 * from full field values, or from an existing preparation. Only the number and the journal are set
 * in each constructor; the validation date and validated amount stay null until their setters are
 * called. Equality and hashing add the number to the parent's own comparison.
 */
package fr.evlanex.gestion.reddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.time.LocalDate;
import java.util.List;

public class RedditionOld extends oldPreparationReddition {

    private int num;
    private Journal leJournal;
    private LocalDate dateValidation;
    private BigDecimalCompta montantValide;

    public RedditionOld() {
        super();
        this.num = 0;
        this.leJournal = new Journal();
    }

    /**
     * Passes the preparation fields to the parent constructor, then sets the number and gives the
     * statement its own new, empty journal.
     */
    public RedditionOld(int num, boolean selected, String commentaire, Lot leLot, LocalDate dateDebut, LocalDate dateFin, BigDecimalCompta montantHono, Proprietaire leProprietaire, List<oldDetailReddition> lesDetailsReddition) {
        super(selected, commentaire, leLot, dateDebut, dateFin, montantHono, leProprietaire, lesDetailsReddition);
        this.num = num;
        leJournal = new Journal();
    }

    /**
     * The parent's no-argument constructor runs first, so the fields it creates exist before they
     * are filled here. The lot, owner and selected flag are filled by calling set on those
     * existing fields. The details list is assigned as returned by the preparation's getter, not
     * rebuilt. The number stays 0.
     */
    public RedditionOld(oldPreparationReddition prepRedd) {
        super.commentaire = prepRedd.getCommentaire();
        super.dateDebut = prepRedd.getDateDebut();
        super.dateFin = prepRedd.getDateFin();
        this.leLot.set(prepRedd.getLeLot());
        this.leProprietaire.set(prepRedd.getLeProprietaire());
        this.lesDetailsReddition = prepRedd.getLesDetailsReddition();
        super.montantHono = prepRedd.getMontantHono();
        this.selected.set(prepRedd.getSelected());
        this.leJournal = new Journal();
    }

    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the leJournal
     */
    public Journal getLeJournal() {
        return leJournal;
    }

    /**
     * @param leJournal the leJournal to set
     */
    public void setLeJournal(Journal leJournal) {
        this.leJournal = leJournal;
    }

    /**
     * @return the dateValidation
     */
    public LocalDate getDateValidation() {
        return dateValidation;
    }

    /**
     * @param dateValidation the dateValidation to set
     */
    public void setDateValidation(LocalDate dateValidation) {
        this.dateValidation = dateValidation;
    }

    /**
     * @return the montantValide
     */
    public BigDecimalCompta getMontantValide() {
        return montantValide;
    }

    /**
     * @param montantValide the montantValide to set
     */
    public void setMontantValide(BigDecimalCompta montantValide) {
        this.montantValide = montantValide;

    }

    /**
     * Two statements are equal only when they have the same runtime class, the parent's equals
     * accepts them and their numbers match. Journal, validation date and validated amount are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RedditionOld reddition = (RedditionOld) o;
        return reddition.getNum() == getNum();
    }

    /**
     * Uses the same fields as equals (the parent's state and num), so equal statements get equal
     * hash codes as long as the parent's hashCode matches its equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + num;
        return result;
    }
}
