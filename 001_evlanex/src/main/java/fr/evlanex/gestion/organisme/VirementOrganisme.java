/*
 * Holds one transfer line for an organisme, tied to a locataire, a lot and the preparation it
 * belongs to. recu, selected and montant are JavaFX properties so a view can bind to them, and the
 * plain getters and setters read and write those same properties. equals and hashCode rely only on
 * the locataire and lot numbers, so num, amount and flags never tell two instances apart.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class VirementOrganisme {

    private int num;

    private Locataire locataire;

    private Lot lot;

    /**
     * Whether the transfer has been received; the constructor starts it at false.
     */
    private SimpleBooleanProperty recu;

    /**
     * Starts at true, so each new transfer is selected until something clears it.
     */
    protected SimpleBooleanProperty selected = new SimpleBooleanProperty(true);

    /**
     * The constructor sets it to a zero BigDecimalCompta, so getMontant returns zero until a new
     * amount is set.
     */
    protected SimpleObjectProperty<BigDecimalCompta> montant;

    private PreparationVirementOrganisme preparationVirementOrganisme;

    /**
     * Constructeur, initialise les properties
     */
    public VirementOrganisme() {
        recu = new SimpleBooleanProperty(false);
        montant = new SimpleObjectProperty<>(new BigDecimalCompta(0.0));
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    public BigDecimalCompta getMontant() {
        return montant.get();
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant.setValue(montant);
    }

    public Boolean getRecu() {
        return recu.get();
    }

    public void setRecu(Boolean recu) {
        // Writes into the existing property rather than replacing it, so listeners attached
        // through recuProperty see the change.
        this.recu.setValue(recu);
    }

    public SimpleBooleanProperty recuProperty() {
        return recu;
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }

    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public PreparationVirementOrganisme getPreparationVirementOrganisme() {
        return preparationVirementOrganisme;
    }

    public void setPreparationVirementOrganisme(PreparationVirementOrganisme preparationVirementOrganisme) {
        this.preparationVirementOrganisme = preparationVirementOrganisme;
    }

    /**
     * Vérification de l'égalité entre deux instances (même locataire et même lot)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VirementOrganisme that = (VirementOrganisme) o;

        // Both instances must have a locataire and a lot set; a null one throws
        // NullPointerException here or on the lot comparison.
        if (locataire.getNum() != that.locataire.getNum()) {
            return false;
        }
        return (lot.getNum() == that.lot.getNum());
    }

    @Override
    public int hashCode() {
        // Uses the same two numbers as equals, so equal instances hash alike; for example
        // locataire 3 and lot 5 give 31 * 3 + 5 = 98.
        int result = locataire.getNum();

        result = 31 * result + lot.getNum();

        return result;
    }

    @Override
    public String toString() {
        // The properties print through their own toString, and locataire, lot and preparation
        // through theirs.
        return "VirementOrganisme{" +
                "num=" + num +
                ", locataire=" + locataire +
                ", lot=" + lot +
                ", montant=" + montant +
                ", recu=" + recu +
                ", selected=" + selected +
                ", preparationVirementOrganisme=" + preparationVirementOrganisme +
                '}';
    }
}
