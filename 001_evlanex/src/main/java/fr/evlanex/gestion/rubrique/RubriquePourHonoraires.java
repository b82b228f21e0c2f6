/*
 * Wraps a Rubrique for one lot with a selected flag held in a JavaFX boolean property, so views
 * can bind to the flag, and makes rubriques sortable by their number.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.gestion.lot.Lot;

import javafx.beans.property.SimpleBooleanProperty;

public class RubriquePourHonoraires extends Rubrique implements Comparable<RubriquePourHonoraires>{
	
	private SimpleBooleanProperty selectedProp;
	private Lot leLot;
	
	public RubriquePourHonoraires(int num, String lib, String type, boolean selected, Lot leLot) {
		super(num, lib, type);
		this.selectedProp=new SimpleBooleanProperty(selected);
		this.leLot=leLot;
	}
	
	public RubriquePourHonoraires() {
	}

	public boolean isSelectedProp() {
		return this.selectedProp.get();
	}
	public void setSelectedProp(boolean selected) {
		this.selectedProp.set(selected);
	}
	/**
	 * Gives the selected flag as 1 when it is true and 0 otherwise.
	 */
	public int isSelectedPropInt() {
		return (this.selectedProp.get())?1:0;
	}

	public SimpleBooleanProperty selectedPropProperty() {
		return selectedProp;
	}

	public Lot getLeLot() {
		return leLot;
	}

	public void setLeLot(Lot leLot) {
		this.leLot = leLot;
	}

	@Override
	public int compareTo(RubriquePourHonoraires o) {
		// Compares only the rubrique numbers, using Integer.compare so no subtraction can
		// overflow; the lot plays no part, so two entries with the same number compare as equal.
		return Integer.compare(this.getNumProp(), o.getNumProp());
	}
	
	
}
