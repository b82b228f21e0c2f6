/*
 * Describes one field: a number, a label, a field type, a display order and a group number, plus
 * the description lines that carry its values. For publipostage it supplies a one-entry record
 * holding the label, and a matching one-entry list of field names built from a prefix.
 * LigneDescription extends both lists, so their positions must stay aligned.
 */
package fr.evlanex.gestion.lot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Description {
	private int num;
	private String lib;
	private int typeChamps;
	private int ordre;
	private List<LigneDescription> lesLignesDescription;
	private int groupChampNum;
	/**
	 * Static, so every Description shares it. Each call to getListChampPublipostage replaces it.
	 */
	private static List<Object> listChampPubli;
	
	public int getGroupChampNum() {
		return groupChampNum;
	}

	public void setGroupChampNum(int groupChampNum) {
		this.groupChampNum = groupChampNum;
	}

	/**
	 * Leaves typeChamps and ordre at 0, unlike the no-argument constructor, which sets typeChamps
	 * to 1.
	 */
	public Description(int num, String lib) 
	{
		this.num = num;
		this.lib = lib;
		this.lesLignesDescription = new ArrayList<>();
	}
	
	public Description()
	{
		this.num = 0;
		this.lib = "";
		this.typeChamps = 1;
		this.lesLignesDescription = new ArrayList<>();
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}

	public int getTypeChamps() {
		return typeChamps;
	}

	public void setTypeChamps(int typeChamps) {
		this.typeChamps = typeChamps;
	}
	public int getOrdre() {
		return ordre;
	}

	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}
	
	public List<LigneDescription> getLesLignesDescription() {
		return this.lesLignesDescription;
	}

	public void setLesLignesDescription(List<LigneDescription> lesLignesDescription) {
		this.lesLignesDescription = lesLignesDescription;
	}

	@Override
	public String toString() {
		return this.lib;
	}
	
	/**
	 * Position 0 holds the label and pairs with the single field name from
	 * getListChampPublipostage.
	 */
	public List<Object> getListPublipostage() {
		List dataRecord = new ArrayList<>();
		dataRecord.add(getLib());
		return dataRecord;
	}

	/**
	 * For example, prefix "X_" gives ["X_DES_Lib"]. The array is copied into a LinkedList because
	 * the list returned by Arrays.asList has a fixed size.
	 */
	public static List<Object> getListChampPublipostage(String prefixe) {
		Object[] arrayChampPubli = { prefixe + "DES_Lib" };
		listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
		return listChampPubli;
	}

}
