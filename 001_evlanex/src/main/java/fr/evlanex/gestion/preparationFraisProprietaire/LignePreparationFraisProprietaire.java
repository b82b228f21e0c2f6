/*
 * Holds one line of an owner-charge preparation: the owner, the lot, the amount and the amount
 * available, plus a validation flag and a selection flag. The selection flag is a JavaFX property
 * that a view can bind to. Equality, hashing and cloning use the number, the amounts, the
 * preparation, the lot and the owner, but not the two flags.
 */
package fr.evlanex.gestion.preparationFraisProprietaire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import javafx.beans.property.SimpleBooleanProperty;

public class LignePreparationFraisProprietaire {

    private int num;
    private BigDecimalCompta montant;
    private BigDecimalCompta montantDispo;
    private PreparationFraisProprietaire preparationFraisProprietaire;
    private Proprietaire proprietaire;
    private Lot lot;
    private boolean valide;
    /**
     * Kept as an observable property so a bound check box and this object stay in step; it starts
     * unchecked.
     */
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(false);

    public LignePreparationFraisProprietaire() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public PreparationFraisProprietaire getPreparationFraisProprietaire() {
        return preparationFraisProprietaire;
    }

    public void setPreparationFraisProprietaire(
            PreparationFraisProprietaire preparationFraisProprietaire) {
        this.preparationFraisProprietaire = preparationFraisProprietaire;
    }

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public boolean isValide() {
        return valide;
    }

    public void setValide(boolean valide) {
        this.valide = valide;
    }

    public boolean isSelected() {
        return selected.get();
    }

    /**
     * Exposes the live property for binding; isSelected and setSelected read and write the same
     * value.
     */
    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public BigDecimalCompta getMontantDispo() {
        return montantDispo;
    }

    public void setMontantDispo(BigDecimalCompta montantDispo) {
        this.montantDispo = montantDispo;
    }

    /**
     * All five reference fields must be non-null on this object, or the comparison throws a
     * NullPointerException. The valide and selected flags are ignored, so two lines that differ
     * only in those flags are equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LignePreparationFraisProprietaire that = (LignePreparationFraisProprietaire) o;

        if (num != that.num) return false;
        if (!montant.equals(that.montant)) return false;
        if (!montantDispo.equals(that.montantDispo)) return false;
        if (!preparationFraisProprietaire.equals(that.preparationFraisProprietaire))
            return false;
        if (!lot.equals(that.lot)) return false;
        return proprietaire.equals(that.proprietaire);
    }

    /**
     * Combines the same fields as equals, using the usual multiply-by-31 scheme, so equal lines
     * hash alike; the same non-null rule applies.
     */
    @Override public int hashCode() {
        int result = num;
        result = 31 * result + montant.hashCode();
        result = 31 * result + montantDispo.hashCode();
        result = 31 * result + preparationFraisProprietaire.hashCode();
        result = 31 * result + lot.hashCode();
        result = 31 * result + proprietaire.hashCode();
        return result;
    }

    @Override public String toString() {
        return "LignePreparationAssurance{" + "num=" + num + ", montant=" + montant
                + ", montantDispo=" + montantDispo + ", preparationFraisProprietaire="
                + preparationFraisProprietaire + ", proprietaire=" + proprietaire + ", lot="
                + lot + '}';
    }

    /**
     * The owner, the lot, the available amount and the preparation are shared with the source. The
     * amount ends up as a new BigDecimalCompta built from the source's amount. valide and selected
     * are not copied, so the clone starts unvalidated and unselected.
     */
    @Override public LignePreparationFraisProprietaire clone() {
        LignePreparationFraisProprietaire clone = new LignePreparationFraisProprietaire();
        clone.setProprietaire(getProprietaire());
        clone.setLot(getLot());
        clone.setMontant(getMontant());
        clone.setMontantDispo(getMontantDispo());
        clone.setPreparationFraisProprietaire(getPreparationFraisProprietaire());
        clone.setNum(getNum());
        clone.setMontant(new BigDecimalCompta(getMontant()));
        return clone;
    }
}
