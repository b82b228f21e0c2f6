/*
 * Holds one selectable option for a combo box, read from a table row: its own number, the element
 * it belongs to, a display label, a stored value, and the number of the option it depends on.
 */
package fr.evlanex.gestion.lot;

public class ComboBoxValue {

	private int num;
	private int numElement;
	private String libelle;
	private String valeur;
	private int numPrincipal;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNumElement() {
		return numElement;
	}

	public void setNumElement(int numElement) {
		this.numElement = numElement;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}

	public int getNumPrincipal() 
	{
		return numPrincipal;
	}

	public void setNumPrincipal(int numPrincipal) 
	{
		this.numPrincipal = numPrincipal;
	}

	/**
	 * Returns the label, so any list or combo box that renders items through toString shows
	 * libelle; this is null if it was never set.
	 */
	@Override
	public String toString() {
		return libelle;
	}
	

}
