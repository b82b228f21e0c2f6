/*
 * Holds one dynamic field definition, with its number, label, field type, value and group number,
 * together with the JavaFX control built for it.
 */
package fr.evlanex.app.tools;

import javafx.scene.control.Control;

public class MyDynamicControl {
	/**
	 * Fields are package-private, so classes in this package can read them without the accessors.
	 */
	int numDesc;
	String libDesc;
	/* Contient une des constantes TypeChampDynamicControl */
	String typeChamp;
	String valeurDesc;
	/* Contient le controle javafx */
	Control control;	
	/**
	 * The four-argument constructor leaves the group number at 0 until setGroupeChampNum is
	 * called.
	 */
	int groupeChampNum;
	

	public int getGroupeChampNum() {
		return groupeChampNum;
	}

	public void setGroupeChampNum(int groupeChampNum) {
		this.groupeChampNum = groupeChampNum;
	}

	public MyDynamicControl() {
		super();
	}

	public MyDynamicControl(int numDesc, String libDesc, String typeChamp, String valeurDesc) {
		super();
		this.numDesc = numDesc;
		this.libDesc = libDesc;
		this.typeChamp = typeChamp;
		this.valeurDesc = valeurDesc;
		// The control starts as null and is only set through setControl.
		this.control=null;
	}


	public Control getControl() {
		return control;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public String getLibDesc() {
		return libDesc;
	}

	public void setLibDesc(String libDesc) {
		this.libDesc = libDesc;
	}

	public String getTypeChamp() {
		return typeChamp;
	}

	public void setTypeChamp(String typeChamp) {
		this.typeChamp = typeChamp;
	}

	public String getValeurDesc() {
		return valeurDesc;
	}

	public void setValeurDesc(String valeurDesc) {
		this.valeurDesc = valeurDesc;
	}

	public int getNumDesc() {
		return numDesc;
	}

	public void setNumDesc(int numDesc) {
		this.numDesc = numDesc;
	}

}
