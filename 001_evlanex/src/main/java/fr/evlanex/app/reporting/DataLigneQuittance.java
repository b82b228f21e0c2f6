/*
 * Holds one printable receipt line, built either by the six-argument constructor or by
 * convertirLigneEnDataLigne from a LigneAppel. Both paths store the amount negated when the
 * rubrique type is exactly "G-" or "P-", and unchanged otherwise. The plain setters skip that sign
 * rule. DataQuittance carries a list of these objects.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.appelLoyer.LigneAppel;

import java.math.BigDecimal;

/**
 * Classe qui reprend les principales informations à imprimer sur un quittancement
 *
 */
public class DataLigneQuittance {

	// Attributs :
	
	private BigDecimalCompta montantLigneQuittance;
	private String libClientLigneQuittance;
	private String libRubrique;
	private int numRubrique;
	private String typeRubrique;
	private int numLigneQuittance;
	
	
	// Constructeurs
	
	public DataLigneQuittance() {
	}

	public DataLigneQuittance(BigDecimalCompta montantLigneQuittance, String libClientLigneQuittance,
			String libRubrique, int numRubrique, String typeRubrique, int numLigneQuittance) {
		// String.equals is called on the parameter, so a null typeRubrique throws
		// NullPointerException. The match is exact and case-sensitive: "G-" with 120.00 stores
		// -120.00, while "g-" or "G" keeps 120.00.
		if (typeRubrique.equals("G-") || typeRubrique.equals("P-")) {
			// The amount is negated by subtracting it from zero, which keeps the result a
			// BigDecimalCompta.
			this.montantLigneQuittance = (new BigDecimalCompta(BigDecimal.ZERO)).subtract(montantLigneQuittance);
		} else {
			this.montantLigneQuittance = montantLigneQuittance;
		}
		this.libClientLigneQuittance = libClientLigneQuittance;
		this.libRubrique = libRubrique;
		this.numRubrique = numRubrique;
		this.typeRubrique = typeRubrique;
		this.numLigneQuittance = numLigneQuittance;
	}

	
	// Getters & Setters

	public BigDecimalCompta getMontantLigneQuittance() {
		return montantLigneQuittance;
	}

	/**
	 * Stores the value as given, with no sign change. Changing typeRubrique afterwards does not
	 * recompute the amount.
	 */
	public void setMontantLigneQuittance(BigDecimalCompta montantLigneQuittance) {
		this.montantLigneQuittance = montantLigneQuittance;
	}

	public String getLibClientLigneQuittance() {
		return libClientLigneQuittance;
	}

	public void setLibClientLigneQuittance(String libClientLigneQuittance) {
		this.libClientLigneQuittance = libClientLigneQuittance;
	}

	public String getLibRubrique() {
		return libRubrique;
	}

	public void setLibRubrique(String libRubrique) {
		this.libRubrique = libRubrique;
	}

	public int getNumRubrique() {
		return numRubrique;
	}

	public void setNumRubrique(int numRubrique) {
		this.numRubrique = numRubrique;
	}

	public String getTypeRubrique() {
		return typeRubrique;
	}

	public void setTypeRubrique(String typeRubrique) {
		this.typeRubrique = typeRubrique;
	}

	public int getNumLigneQuittance() {
		return numLigneQuittance;
	}

	public void setNumLigneQuittance(int numLigneQuittance) {
		this.numLigneQuittance = numLigneQuittance;
	}
	
	
	/**
	 * Conversion d'une ligne d'appel (LigneAppel) sous un format personnalisé (DataLigneQuittance),
	 * le montant étant négatif pour les rubriques de type "G-" ou "P-"
	 * 
	 * @param lq				Ligne d'appel qu'il faut convertir
	 * @return	dlq 			Objet DataLigneQuittance construit à partir de l'objet LigneAppel
	 */
	public static DataLigneQuittance convertirLigneEnDataLigne(LigneAppel lq) {
		
		DataLigneQuittance dlq = new DataLigneQuittance();
		
		// Applies the same sign rule as the constructor, using the type read from the rubrique. A
		// null rubrique throws here, before any field is set.
		if (lq.getRubriqueProp().getTypeProp().equals("G-") ||
				lq.getRubriqueProp().getTypeProp().equals("P-")) {
			// For example, an amount of 50 with type "P-" is stored as -50.
			dlq.setMontantLigneQuittance((new BigDecimalCompta(BigDecimal.ZERO)).subtract(lq.getMontantProp()));
		} else {
			dlq.setMontantLigneQuittance(lq.getMontantProp());
		}
		dlq.setLibClientLigneQuittance(lq.getLibClientProp());
		dlq.setLibRubrique(lq.getRubriqueProp().getLibProp());
		dlq.setNumLigneQuittance(lq.getNumLigneAppel());
		dlq.setNumRubrique(lq.getRubriqueProp().getNumProp());
		// The original type string is kept, so a reader can still tell why the amount is negative.
		dlq.setTypeRubrique(lq.getRubriqueProp().getTypeProp());
		
		return dlq;
	}
}
