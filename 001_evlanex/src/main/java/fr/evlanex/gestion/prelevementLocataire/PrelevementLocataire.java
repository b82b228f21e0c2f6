/*
 * Holds one tenant's collection line: the tenant, the amount due, called and paid, and three
 * JavaFX boolean properties that a table can bind to. These are selected and first (both false by
 * default) and recur (true by default). Equality and hashing use only the tenant, the amount due
 * and the selected flag. clone builds a new instance that shares the tenant and amount references
 * but has its own property objects.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

import javafx.beans.property.SimpleBooleanProperty;

public class PrelevementLocataire {
    private Locataire locataire ;
    private BigDecimalCompta montantDu ;
    private BigDecimalCompta montantAppel ;
    private BigDecimalCompta montantPaye ;
    /**
     * Exposed as a property through selectedProperty so UI bindings can observe and edit it in
     * place.
     */
    private SimpleBooleanProperty selected = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty first = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty recur = new SimpleBooleanProperty(true) ;


    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public BigDecimalCompta getMontantDu() {
        return montantDu;
    }

    public void setMontantDu(BigDecimalCompta montantDu) {
        this.montantDu = montantDu;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public boolean isFirst() {
        return first.get();
    }

    public SimpleBooleanProperty firstProperty() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first.set(first);
    }

    public boolean isRecur() {
        return recur.get();
    }

    public SimpleBooleanProperty recurProperty() {
        return recur;
    }

    public void setRecur(boolean recur) {
        this.recur.set(recur);
    }

    public BigDecimalCompta getMontantAppel() {
        return montantAppel;
    }

    public void setMontantAppel(BigDecimalCompta montantAppel) {
        this.montantAppel = montantAppel;
    }

    public BigDecimalCompta getMontantPaye() {
        return montantPaye;
    }

    public void setMontantPaye(BigDecimalCompta montantPaye) {
        this.montantPaye = montantPaye;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrelevementLocataire that = (PrelevementLocataire) o;

        // locataire and montantDu must be non-null here or equals throws NullPointerException.
        // montantAppel, montantPaye, first and recur are ignored.
        if (!locataire.equals(that.locataire)) return false;
        if (!montantDu.equals(that.montantDu)) return false;
        return selected.get() == that.selected.get();
    }

    @Override
    public int hashCode() {
        // Hashes the same three values equals compares, so equal objects hash alike. Toggling
        // selected changes the hash, so an instance should not be changed while it is a key in a
        // hash-based collection.
        int result = locataire.hashCode();
        result = 31 * result + montantDu.hashCode();
        result = 31 * result + Boolean.hashCode(selected.get());
        return result;
    }

    @Override
    public String toString() {
        return "PrelevementLocataire{" +
                "locataire=" + locataire +
                ", montant=" + montantDu +
                ", selected=" + selected +
                '}';
    }

    @Override
    protected PrelevementLocataire clone() {
        // Builds a copy through the setters instead of super.clone. The tenant and amounts are
        // shared references, while the three flags are copied into new property objects. Listeners
        // or bindings on the original's properties do not follow the copy.
        PrelevementLocataire prelevementLocataire = new PrelevementLocataire();
        prelevementLocataire.setLocataire(this.locataire);
        prelevementLocataire.setMontantDu(this.montantDu);
        prelevementLocataire.setMontantAppel(this.montantAppel);
        prelevementLocataire.setMontantPaye(this.montantPaye);
        prelevementLocataire.setSelected(this.isSelected());
        prelevementLocataire.setFirst(this.isFirst());
        prelevementLocataire.setRecur(this.isRecur());
        return prelevementLocataire ;
    }
}
