/*
 * Links one Description to a Lot and holds the value entered for that field as a string. It
 * formats that value for PDF output and builds a publipostage record. The record puts the
 * description's entries first and the value last. The field-name list is ordered the same way, so
 * names and values line up by position.
 */
package fr.evlanex.gestion.lot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LigneDescription {

	private Description laDescription;
	private Lot leLotDecrit;
	private String laValeurAssociee;
	/**
	 * Static, shared by every instance, and reassigned on each call to getListChampPublipostage.
	 */
	private static List<Object> listChampPubli;
	
	public LigneDescription(Description laDescription,Lot leLotDecrit,String laValeurAssociee)
	{
		this.laDescription = laDescription;
		this.leLotDecrit = leLotDecrit;
		this.laValeurAssociee = laValeurAssociee;
	}
	
	public LigneDescription(Description laDescription,Lot leLotDecrit)
	{
		this.laDescription = laDescription;
		this.leLotDecrit = leLotDecrit;
		// Starts as an empty string so getLaValeurAssocieePDF can call equals without a null
		// value. The no-argument constructor leaves every field null, so a value must be set
		// before that method is used.
		this.laValeurAssociee = new String();
	}
	
	public LigneDescription()
	{
		
	}

	public Description getLaDescription() {
		return laDescription;
	}

	public void setLaDescription(Description laDescription) {
		this.laDescription = laDescription;
	}

	public Lot getLeLotDecrit() {
		return leLotDecrit;
	}

	public void setLeLotDecrit(Lot leLotDecrit) {
		this.leLotDecrit = leLotDecrit;
	}

	/**
	 * Exact, case-sensitive matches: "false" becomes "Non", the literal "null" becomes "", and
	 * "true" becomes "Oui". Any other text, such as "True", is returned unchanged.
	 */
	public String getLaValeurAssocieePDF() {
		if(this.laValeurAssociee.equals("false"))
			return "Non";
		else if(this.laValeurAssociee.equals("null"))
			return "";
		else if(this.laValeurAssociee.equals("true"))
			return "Oui";
		else 
			return this.laValeurAssociee;
	}

	public String getLaValeurAssociee() {
		return laValeurAssociee;
	}

	public void setLaValeurAssociee(String laValeurAssociee) {
		this.laValeurAssociee = laValeurAssociee;
	}
	
	public List<Object> getListPublipostage() {
		List dataRecord = new ArrayList<>();
		// Copies the description's entries first, so laDescription must be non-null here.
		for (Object obj : this.laDescription.getListPublipostage()) {
			dataRecord.add(obj);
		}
		String laValeur = this.getLaValeurAssociee();
		//On remplace true/false par Oui / Non pour l'affichage sur la fiche pdf Publipostage
		if (laValeur != null) {
			switch (laValeur) {
			case "true":
				laValeur = "Oui";
				break;
			case "false":
				laValeur = "Non";
				break;
			default:

				break;
			}
		}
		// For example, label "Couleur" with value "true" gives ["Couleur", "Oui"].
		dataRecord.add(laValeur);
		return dataRecord;
	}

	/**
	 * With prefix "X_" this returns ["X_DES_Lib", "X_LDE_Valeur"], matching the record order. The
	 * call also replaces the static list held by Description.
	 */
	public static List<Object> getListChampPublipostage(String prefixe) {
		Object[] arrayChampPubli = { prefixe + "LDE_Valeur" };
		listChampPubli = new LinkedList<>();
		for (Object obj : Description.getListChampPublipostage(prefixe)) {
			listChampPubli.add(obj);
		}
		listChampPubli.addAll(Arrays.asList(arrayChampPubli));
		return listChampPubli;
	}
	

}
