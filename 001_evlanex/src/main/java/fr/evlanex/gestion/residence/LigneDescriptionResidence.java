/*
 * Holds one stored description value for a residence under one lot type; the DAO identifies each
 * row by the residence, description and lot type numbers together.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.parametre.TypeLot;

public class LigneDescriptionResidence {
	
	private Residence residence;
	private TypeLot typeLot;
	private Description description;
	/**
	 * Kept as text for every field type, so dates and checkbox states are stored in string form.
	 */
	private String valeur;
	
	public Residence getResidence() {
		return residence;
	}
	
	public void setResidence(Residence residence) {
		this.residence = residence;
	}
	
	public TypeLot getTypeLot() {
		return typeLot;
	}
	
	public void setTypeLot(TypeLot typeLot) {
		this.typeLot = typeLot;
	}
	
	public Description getDescription() {
		return description;
	}
	
	public void setDescription(Description description) {
		this.description = description;
	}
	
	public String getValeur() {
		return valeur;
	}
	
	public void setValeur(String valeur) {
		this.valeur = valeur;
	}	

}
