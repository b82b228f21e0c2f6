package fr.evlanex.gestion.editionDesAppels;

import fr.evlanex.gestion.periode.Periode;

import java.time.LocalDate;

/**
 * Classe utilisée pour filtrer les éditions des appels
 */
public class FiltreEditionAppel {

    // Mois et année de quittancement
    private int moisQuittancement;
    /**
     * The year is concatenated as-is into the yyyy-MM-dd pattern, so it must have four digits to
     * match.
     */
    private int anneeQuittancement;

    // Périodicité de quittancement
    private Periode laPeriodeQuittancement;

    // Si on veut éditer les appels avec le solde antérieur
    private boolean soldeAnterieur;

    // Indique si le quittancement concerne la CAF
    private  boolean caf;

    // La date à partir de laquelle sera noté le solde antérieur
    private LocalDate dateSoldeAnterieur;

    // si on n'édite que les mails
    private boolean uniquementParMail = false;

    // si on n'édite que ceux qui ne sont pas par mail
    private boolean uniquementParCourrier = false;

    /**
     * The month is expected in 1 to 12. It is zero-padded into the date pattern, and 0 or 13
     * matches no quittance.
     */
    public int getMoisQuittancement() {
        return moisQuittancement;
    }

    public void setMoisQuittancement(int moisQuittancement) {
        this.moisQuittancement = moisQuittancement;
    }

    public int getAnneeQuittancement() {
        return anneeQuittancement;
    }

    public void setAnneeQuittancement(int anneeQuittancement) {
        this.anneeQuittancement = anneeQuittancement;
    }

    public Periode getLaPeriodeQuittancement() {
        return laPeriodeQuittancement;
    }

    public void setLaPeriodeQuittancement(Periode laPeriodeQuittancement) {
        this.laPeriodeQuittancement = laPeriodeQuittancement;
    }

    public boolean isSoldeAnterieur() {
        return soldeAnterieur;
    }

    public void setSoldeAnterieur(boolean soldeAnterieur) {
        this.soldeAnterieur = soldeAnterieur;
    }

    public LocalDate getDateSoldeAnterieur() {
        return dateSoldeAnterieur;
    }

    public void setDateSoldeAnterieur(LocalDate dateSoldeAnterieur) {
        this.dateSoldeAnterieur = dateSoldeAnterieur;
    }

    /**
     * When this and uniquementParCourrier are both true, only the mail filter is applied. When
     * both are false, every sending mode is edited.
     */
    public boolean isUniquementParMail() {
        return uniquementParMail;
    }

    public void setUniquementParMail(boolean uniquementParMail) {
        this.uniquementParMail = uniquementParMail;
    }

    public boolean isUniquementParCourrier() {
        return uniquementParCourrier;
    }

    public void setUniquementParCourrier(boolean uniquementParCourrier) {
        this.uniquementParCourrier = uniquementParCourrier;
    }

    public boolean isCaf() {
        return caf;
    }

    public void setCaf(boolean caf) {
        this.caf = caf;
    }
}
