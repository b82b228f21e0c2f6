/*
 * Holds one rent call for a tenant and a lot over a period: its number, start and end dates,
 * flags, amount, previous balance, balance after the call, and its list of LigneAppel lines. The
 * number, dates, amount and selection flag are kept in JavaFX properties, and the other fields are
 * plain. recalculMontant adds the lines' amounts onto the previous balance, with a sign taken from
 * each line's rubric type, and stores the result as the balance after the call. clone builds a
 * copy whose lines are cloned and point back to the copy. The three constructors differ in which
 * fields they fill, so which fields are null depends on how the object was built.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Objects;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class Appel {

    protected SimpleIntegerProperty num;
    protected Locataire locataire;
    protected SimpleObjectProperty<LocalDate> dateDebut;
    protected SimpleObjectProperty<LocalDate> dateFin;
    protected Lot lot;
    protected LocalDate dateSoldeAnterieur;
    protected LocalDate dateImpression;
    protected String libelle;
    /**
     * Boxed Boolean: the no-argument constructor sets false and the other constructors store
     * whatever they are given, so isEstReviseAutoInt unboxes it and throws if it is null.
     */
    protected Boolean estReviseAuto;
    protected int estReglee;
    protected SimpleObjectProperty<BigDecimalCompta> montant;

    /**
     * Added after the lines are summed in recalculMontant; the no-argument and seven-argument
     * constructors leave it null.
     */
    protected BigDecimalCompta montantSoldeAnterieur;

    /**
     * Written only by recalculMontant, its setter, the full constructor and clone; it is not
     * recomputed when the lines or the previous balance change.
     */
    protected BigDecimalCompta montantSoldeApresAppel;

    /**
     * The seven-argument constructor leaves this null, so a list must be set before
     * recalculMontant or clone, which both iterate over it.
     */
    protected ArrayList<LigneAppel> lesLignesAppel;

    /**
     * Every constructor starts it at true, so a clone is selected whatever the original's state.
     */
    private SimpleBooleanProperty selected;

    /**
     * Sets the print date to today and gives empty libelle and lines; locataire, lot, the
     * previous-balance date and both balances stay null.
     */
    public Appel() {
        this.num = new SimpleIntegerProperty();
        this.dateDebut = new SimpleObjectProperty<>();
        this.dateFin = new SimpleObjectProperty<>();
        this.estReviseAuto = false;
        this.estReglee = 0;
        this.montant = new SimpleObjectProperty<>();
        this.libelle = "";
        this.dateImpression = LocalDate.now();
        this.lesLignesAppel = new ArrayList<>();
        this.selected = new SimpleBooleanProperty(true);
    }

    /**
     * Stores the given lines list itself rather than a copy, so later changes to that list show up
     * in this call.
     */
    public Appel(int num, Locataire locataire, LocalDate dateDebut, LocalDate dateFin, Boolean estReviseAuto, int estReglee, BigDecimalCompta montant, LocalDate dateSoldeAnterieur, BigDecimalCompta montantSoldeAnterieur, BigDecimalCompta montantSoldeApresAppel, LocalDate dateImpression, String libelle, Lot lot, ArrayList<LigneAppel> lesLignesAppel) {
        this.num = new SimpleIntegerProperty(num);
        this.locataire = locataire;
        this.dateDebut = new SimpleObjectProperty<LocalDate>(dateDebut);
        this.dateFin = new SimpleObjectProperty<LocalDate>(dateFin);
        this.estReviseAuto = estReviseAuto;
        this.estReglee = estReglee;
        this.montant = new SimpleObjectProperty<BigDecimalCompta>(montant);
        this.dateSoldeAnterieur = dateSoldeAnterieur;
        this.montantSoldeAnterieur = montantSoldeAnterieur;
        this.montantSoldeApresAppel = montantSoldeApresAppel;
        this.dateImpression = dateImpression;
        this.libelle = libelle;
        this.lot = lot;
        this.lesLignesAppel = lesLignesAppel;
        this.selected = new SimpleBooleanProperty(true);
    }

    /**
     * Leaves libelle, the print date, the previous-balance date, both balances, lot and the lines
     * list null.
     */
    public Appel(int num, Locataire locataire, LocalDate dateDebut, LocalDate dateFin, Boolean estReviseAuto, int estReglee, BigDecimalCompta montant) {
        this.num = new SimpleIntegerProperty(num);
        this.locataire = locataire;
        this.dateDebut = new SimpleObjectProperty<LocalDate>(dateDebut);
        this.dateFin = new SimpleObjectProperty<LocalDate>(dateFin);
        this.estReviseAuto = estReviseAuto;
        this.estReglee = estReglee;
        this.montant = new SimpleObjectProperty<BigDecimalCompta>(montant);
        this.selected = new SimpleBooleanProperty(true);
    }

    public int getNum() {
        return num.get();
    }

    public void setNum(int num) {
        this.num.set(num);
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public LocalDate getDateDebut() {
        return this.dateDebut.get();
    }

    public void setDateDebut(LocalDate dateDebut) {
        this.dateDebut.set(dateDebut);
    }

    public LocalDate getDateFin() {
        return this.dateFin.get();
    }

    public void setDateFin(LocalDate dateFin) {
        this.dateFin.set(dateFin);
    }

    public Boolean isEstReviseAuto() {
        return estReviseAuto;
    }

    /**
     * Gives true as 1 and false as 0.
     */
    public int isEstReviseAutoInt() {
        return (estReviseAuto ? 1 : 0);
    }

    public void setEstReviseAuto(Boolean estReviseAuto) {
        this.estReviseAuto = estReviseAuto;
    }

    public BigDecimalCompta getMontant() {
        return this.montant.get();
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant.set(montant);
    }

    public int isEstReglee() {
        return estReglee;
    }

    public void setEstReglee(int estReglee) {
        this.estReglee = estReglee;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public LocalDate getDateSoldeAnterieur() {
        return dateSoldeAnterieur;
    }

    public void setDateSoldeAnterieur(LocalDate dateSoldeAnterieur) {
        this.dateSoldeAnterieur = dateSoldeAnterieur;
    }

    public LocalDate getDateImpression() {
        return dateImpression;
    }

    public void setDateImpression(LocalDate dateImpression) {
        this.dateImpression = dateImpression;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public BigDecimalCompta getMontantSoldeAnterieur() {
        return montantSoldeAnterieur;
    }

    public void setMontantSoldeAnterieur(BigDecimalCompta montantSoldeAnterieur) {
        this.montantSoldeAnterieur = montantSoldeAnterieur;
    }

    public BigDecimalCompta getMontantSoldeApresAppel() {
        return montantSoldeApresAppel;
    }

    public void setMontantSoldeApresAppel(BigDecimalCompta montantSoldeApresAppel) {
        this.montantSoldeApresAppel = montantSoldeApresAppel;
    }

    public ArrayList<LigneAppel> getLesLignesAppel() {
        return lesLignesAppel;
    }

    public void setLesLignesAppel(ArrayList<LigneAppel> lesLignesAppel) {
        this.lesLignesAppel = lesLignesAppel;
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public String getDateSoldeAnterieurString() {
        return UtilForm.convertDateToStringStandardFormat(dateSoldeAnterieur);
    }

    public String getDateImpressionString() {
        // Two-digit day, full month name in the default locale, four-digit year; throws if
        // dateImpression is null, as after the seven-argument constructor.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy");
        return dateImpression.format(formatter);
    }

    public String getDateDebutString() {
        return UtilForm.convertDateToStringStandardFormat(dateDebut.get());
    }

    public String getDateFinString() {
        return UtilForm.convertDateToStringStandardFormat(dateFin.get());
    }

    /**
     * The getClass test keeps an AppelARegler from ever equalling a plain Appel. Tenant, lot and
     * the selection flag are not compared, so two calls that differ only in these count as equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Appel other = (Appel) obj;
        if (this.getNum() != other.getNum()) {
            return false;
        }
        if (!Objects.equals(this.getDateDebut(), other.getDateDebut())) {
            return false;
        }
        if (!Objects.equals(this.getDateFin(), other.getDateFin())) {
            return false;
        }
        if (!Objects.equals(this.getDateSoldeAnterieur(), other.getDateSoldeAnterieur())) {
            return false;
        }
        if (!Objects.equals(this.getDateImpression(), other.getDateImpression())) {
            return false;
        }
        if (!Objects.equals(this.getLibelle(), other.getLibelle())) {
            return false;
        }
        if (!Objects.equals(this.isEstReviseAuto(), other.isEstReviseAuto())) {
            return false;
        }
        if (this.isEstReglee() != other.isEstReglee()) {
            return false;
        }
        if (!Objects.equals(this.getMontant(), other.getMontant())) {
            return false;
        }

        if (!Objects.equals(this.getMontantSoldeAnterieur(), other.getMontantSoldeAnterieur())) {
            return false;
        }
        if (!Objects.equals(this.getMontantSoldeApresAppel(), other.getMontantSoldeApresAppel())) {
            return false;
        }

        if (!Objects.equals(this.getLesLignesAppel(), other.getLesLignesAppel())) {
            return false;
        }
        return true;

    }

    /**
     * Uses a subset of the fields compared in equals, so equal calls give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getNum(), getDateDebut(), getDateFin(), getDateSoldeAnterieur(), getDateImpression(), getLibelle(), isEstReviseAuto(), isEstReglee());
    }

    /**
     * Starts from zero, subtracts each line whose rubric type contains "-" and adds the others,
     * then adds the previous balance. For example, lines of 500 (no "-") and 50 (with "-") over a
     * previous balance of 100 give 500 - 50 + 100 = 550. The montant property itself is left
     * unchanged.
     */
    public void recalculMontant() {

        BigDecimalCompta montantTampon = new BigDecimalCompta(BigDecimal.ZERO);

        for (LigneAppel ligneApp : lesLignesAppel) {
            if (ligneApp.getRubriqueProp().getTypeProp().contains("-")) {
                montantTampon = montantTampon.subtract(ligneApp.getMontantProp());
            } else {
                montantTampon = montantTampon.add(ligneApp.getMontantProp());
            }
        }
        montantTampon = montantTampon.add(montantSoldeAnterieur);
        this.montantSoldeApresAppel = montantTampon;

    }

    /**
     * Always builds a plain Appel, even from an AppelARegler, so payment fields are dropped and
     * the base setMontant applies. Tenant, lot, dates and amounts are shared by reference, and the
     * selection flag is reset to true.
     */
    @Override
    public Appel clone() {

        Appel appel = new Appel();
        appel.setNum(this.getNum());
        appel.setLocataire(this.locataire);
        appel.setDateDebut(this.getDateDebut());
        appel.setDateFin(this.getDateFin());
        appel.setLot(this.lot);
        appel.setDateSoldeAnterieur(this.dateSoldeAnterieur);
        appel.setDateImpression(this.dateImpression);
        appel.setLibelle(this.libelle);
        appel.setEstReviseAuto(this.estReviseAuto);
        appel.setEstReglee(this.estReglee);

        appel.setMontant(this.getMontant());

        appel.setMontantSoldeAnterieur(this.montantSoldeAnterieur);
        appel.setMontantSoldeApresAppel(this.montantSoldeApresAppel);

        ArrayList<LigneAppel> listeLigneAppel = new ArrayList<>();

        // Each cloned line is re-pointed to the new call so it does not still refer to the
        // original.
        for (LigneAppel ligne : lesLignesAppel) {
            LigneAppel newLigne = ligne.clone();
            newLigne.setAppel(appel);
            listeLigneAppel.add(newLigne);
        }
        appel.setLesLignesAppel(listeLigneAppel);

        return appel;
    }

}
