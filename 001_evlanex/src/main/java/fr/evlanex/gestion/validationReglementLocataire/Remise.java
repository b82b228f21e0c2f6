/*
 * Groups tenant payments of one payment type into a remittance. Selection, number, type and the
 * linked ValidationRemise are held as JavaFX properties so table views can bind to them. The total
 * is recomputed from the payment list on every call instead of being stored.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class Remise {
    /**
     * Every constructor starts this at true, so a new remittance is selected by default.
     */
    private SimpleBooleanProperty selected;
    private SimpleStringProperty numRemise;
    private SimpleObjectProperty<TypePaiement> leTypePaiement;
    /**
     * The constructors that take a list keep the caller's reference rather than a copy, so later
     * changes through either reference show up in both. The other constructors start from a new
     * empty ArrayList.
     */
    private List<ValidationReglementLocataire> lesReglementsConcernesParRemise;
    private SimpleObjectProperty<ValidationRemise> laValidationRemise;
    
    public Remise(){
        numRemise = new SimpleStringProperty();
        laValidationRemise = new SimpleObjectProperty<>();
        leTypePaiement = new SimpleObjectProperty<>();
        lesReglementsConcernesParRemise = new ArrayList<>();
        selected = new SimpleBooleanProperty(true);
    }

    /**
     * numRemise and laValidationRemise start with null values here and in the first two
     * constructors.
     */
    public Remise(TypePaiement leTypePaiement) {
        numRemise = new SimpleStringProperty();
        laValidationRemise = new SimpleObjectProperty<>();
        this.leTypePaiement = new SimpleObjectProperty(leTypePaiement);
        lesReglementsConcernesParRemise = new ArrayList<>();
        selected = new SimpleBooleanProperty(true);
    }
    
    public Remise(TypePaiement leTypePaiement, List<ValidationReglementLocataire> lesReglementsConcernesParRemise) {
        numRemise = new SimpleStringProperty();
        laValidationRemise = new SimpleObjectProperty<>();
        this.leTypePaiement = new SimpleObjectProperty(leTypePaiement);
        this.lesReglementsConcernesParRemise = lesReglementsConcernesParRemise;
        selected = new SimpleBooleanProperty(true);
    }
    
    public Remise(String numRemise, TypePaiement leTypePaiement, List<ValidationReglementLocataire> lesReglementsConcernesParRemise) {
        this.numRemise = new SimpleStringProperty(numRemise);
        laValidationRemise = new SimpleObjectProperty<>();
        this.leTypePaiement = new SimpleObjectProperty(leTypePaiement);
        this.lesReglementsConcernesParRemise = lesReglementsConcernesParRemise;
        selected = new SimpleBooleanProperty(true);
    }
    
    public boolean getSelected() {
        return selected.get();
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public SimpleBooleanProperty selectedProperty() {
        return selected;
    }
    public TypePaiement getLeTypePaiement() {
        return leTypePaiement.get();
    }

    public void setLeTypePaiement(TypePaiement leTypePaiement) {
        this.leTypePaiement.set(leTypePaiement);
    }

    public String getNumRemise() {
        return numRemise.get();
    }

    public void setNumRemise(String numRemise) {
        this.numRemise.set(numRemise);
    }

    /**
     * Returns the live list, so changes made through it are counted by getMontantTotalRemise.
     */
    public List<ValidationReglementLocataire> getLesReglementsConcernesParRemise() {
        return lesReglementsConcernesParRemise;
    }

    public void setLesReglementsConcernesParRemise(List<ValidationReglementLocataire> lesReglementsConcernesParRemise) {
        this.lesReglementsConcernesParRemise = lesReglementsConcernesParRemise;
    }

    public ValidationRemise getLaValidationRemise() {
        return laValidationRemise.get();
    }

    public void setLaValidationRemise(ValidationRemise laValidationRemise) {
        this.laValidationRemise.set(laValidationRemise);
    }

    /**
     * Starts at zero and adds getMontant of each payment, so an empty list gives zero; payments of
     * 100.00 and 50.50 give 150.50. montantTropPercu is not added.
     */
    public BigDecimalCompta getMontantTotalRemise() {
        BigDecimalCompta montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        for (ValidationReglementLocataire vrl : lesReglementsConcernesParRemise) {
            montantTotal = montantTotal.add(vrl.getMontant());// à voir si on doit additionner le montantTropPercu
        }
        return montantTotal;
    }

    @Override
    public String toString() {
        // Concatenates the property objects themselves rather than their values, and leaves out
        // numRemise and the payment list.
        return "Remise{" + "typePaiement=" + leTypePaiement + ", laValidationRemise=" + laValidationRemise + '}';
    }
    
    
}
