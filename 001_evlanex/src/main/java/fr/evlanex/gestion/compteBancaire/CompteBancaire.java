/*
 * Holds one bank account's details together with the Personne it belongs to, as CompteBancaireDAO
 * reads and writes them. getListPublipostage gives the eight text values and
 * getListChampPublipostage gives eight prefixed field names in the same order, so each value lines
 * up with the name at the same position.
 */
package fr.evlanex.gestion.compteBancaire;

import fr.evlanex.gestion.personne.Personne;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompteBancaire implements Serializable {

	private int num;
	private String numCompte;
	private String titulaireCompte;
	private String banque;
	private String codeBanque;
	private String codeGuichet;
	private String cleRIB;
	private String IBAN;
	private String BIC;
	/**
	 * Null after the no-arg constructor, yet CompteBancaireDAO create and update call
	 * getLaPersonne().getNum(), so it must be set before saving.
	 */
	private Personne laPersonne;
	
	/**
	 * Static, so it is shared by every instance and replaced by each call to
	 * getListChampPublipostage.
	 */
	private static List<Object> listChampPubli;
	
	/**
	 * Every text field starts as an empty string rather than null, while num stays 0 and
	 * laPersonne stays null.
	 */
	public CompteBancaire() {
		this.numCompte = "";
		this.titulaireCompte = "";
		this.cleRIB = "";
		this.IBAN = "";
		this.BIC = "";
		this.codeGuichet = "";
		this.codeBanque = "";
		this.banque = "";
	}
	
	/**
	 * Stores every argument exactly as given, nulls included.
	 */
	public CompteBancaire(int num, String numCompte, String titulaireCompte, String banque, String codeBanque,
			String codeGuichet, String cleRIB, String IBAN, String BIC, Personne laPersonne) {
		this.num = num;
		this.numCompte = numCompte;
		this.titulaireCompte = titulaireCompte;
		this.banque = banque;
		this.codeBanque = codeBanque;
		this.codeGuichet = codeGuichet;
		this.cleRIB = cleRIB;
		this.IBAN = IBAN;
		this.BIC = BIC;
		this.laPersonne = laPersonne;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getNumCompte() {
		return numCompte;
	}

	public void setNumCompte(String numCompte) {
		this.numCompte = numCompte;
	}

	public String getTitulaireCompte() {
		return titulaireCompte;
	}

	public void setTitulaireCompte(String titulaireCompte) {
		this.titulaireCompte = titulaireCompte;
	}

	public String getBanque() {
		return banque;
	}

	public void setBanque(String banque) {
		this.banque = banque;
	}

	public String getCodeBanque() {
		return codeBanque;
	}

	public void setCodeBanque(String codeBanque) {
		this.codeBanque = codeBanque;
	}

	public String getCodeGuichet() {
		return codeGuichet;
	}

	public void setCodeGuichet(String codeGuichet) {
		this.codeGuichet = codeGuichet;
	}

	public String getCleRIB() {
		return cleRIB;
	}

	public void setCleRIB(String cleRIB) {
		this.cleRIB = cleRIB;
	}

	public String getIBAN() {
		return IBAN;
	}

	/**
	 * The parameter spelling differs from the field, so the assignment needs no this prefix.
	 */
	public void setIBAN(String iBAN) {
		IBAN = iBAN;
	}

	public String getBIC() {
		return BIC;
	}

	public void setBIC(String bIC) {
		BIC = bIC;
	}

	public Personne getLaPersonne() {
		return laPersonne;
	}

	public void setLaPersonne(Personne laPersonne) {
		this.laPersonne = laPersonne;
	}
	
	public List<Object> getListPublipostage() {
		// The order must match getListChampPublipostage: index 6 holds the IBAN, paired with
		// prefixe + "COM_IBAN". num and laPersonne are not included.
		List dataRecord = new ArrayList<>();
		
		dataRecord.add(this.getNumCompte());
		dataRecord.add(this.getTitulaireCompte());
		dataRecord.add(this.getBanque());
		dataRecord.add(this.getCodeBanque());
		dataRecord.add(this.getCodeGuichet());
		dataRecord.add(this.getCleRIB());
		dataRecord.add(this.getIBAN());
		dataRecord.add(this.getBIC());
		
		return dataRecord;
	}
	
	public static List<Object> getListChampPublipostage(String prefixe) {
		// With prefixe "A_" the names run from "A_COM_Num" to "A_COM_BIC", eight entries.
		Object[] arrayChampPubli = {prefixe + "COM_Num", prefixe + "COM_Titulaire", prefixe + "COM_Banque", prefixe + "COM_CodeBanque",
				prefixe + "COM_CodeGuichet", prefixe + "COM_CleRIB", prefixe + "COM_IBAN", prefixe + "COM_BIC"};
		// The LinkedList copy can be resized, unlike the fixed-size list from Arrays.asList. A
		// later call replaces the static field, but lists already returned stay separate objects.
		listChampPubli = new LinkedList<Object>(Arrays.asList(arrayChampPubli));
		
		return listChampPubli;
	}
	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
	}
	
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
	}
}
