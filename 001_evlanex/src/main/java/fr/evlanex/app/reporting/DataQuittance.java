/*
 * Carries every value printed on one receipt statement: two groups of code and address strings,
 * dates already turned into text, three amounts, a number and the list of DataLigneQuittance
 * lines. The class only stores what it is given. Nothing here derives montantTotal from
 * montantSoldeAnterieur and montantQuittance, or montantQuittance from the lines, so those values
 * stay consistent only if whoever fills the object makes them so.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.util.List;

/**
 * Classe qui reprend les principales informations à imprimer sur un relevé de quittancement
 *
 */
public class DataQuittance {

	// Attributs :

	private String codeLoc;
	/**
	 * The fields from codeLoc to villeLoc form one block. It has three separate address lines, so
	 * each can be printed on its own line. Any of these fields stays null when left unset.
	 */
	private String nomLoc;
	private String prenomLoc;
	private String qualiteLoc;
	private String adresseLoc1;
	private String adresseLoc2;
	private String adresseLoc3;
	private String cpLoc;
	private String villeLoc;

	/**
	 * The fields from codeLot to villeLot form a second, independent block with its own code, type
	 * and three address lines, laid out like the block above.
	 */
	private String codeLot;
	private String typeLot;
	private String adresseLot1;
	private String adresseLot2;
	private String adresseLot3;
	private String cpLot;
	private String villeLot;

	/**
	 * Dates are held as String, so formatting must happen before they are stored here. No date
	 * comparison or arithmetic is possible on these fields.
	 */
	private String dateDebutQuittance;
	private String dateFinQuittance;
	private String dateImpression;
	private String dateSoldeAnterieur;

	/**
	 * These three amounts are independent fields with no relation enforced between them. Each is
	 * null after the no-argument constructor until it is set.
	 */
	private BigDecimalCompta montantQuittance;
	private BigDecimalCompta montantSoldeAnterieur;
	private BigDecimalCompta montantTotal;
	/**
	 * Defaults to 0 when the no-argument constructor is used and no setter is called.
	 */
	private int numQuittance;

	/**
	 * The constructor and setter store this list by reference, without copying it, so later
	 * changes made through the caller's reference show up here. It is null until set.
	 */
	private List<DataLigneQuittance> listeDataLigneQuittance;

	
	// Constructeurs
	
	public DataQuittance() {
	}

	/**
	 * Takes 25 positional arguments in field declaration order, 20 of them Strings. Swapping two
	 * String arguments still compiles and silently puts values in the wrong fields.
	 */
	public DataQuittance(String codeLoc, String nomLoc, String prenomLoc, String qualiteLoc, String adresseLoc1,
			String adresseLoc2, String adresseLoc3, String cpLoc, String villeLoc, String codeLot, String typeLot,
			String adresseLot1, String adresseLot2, String adresseLot3, String cpLot, String villeLot,
			String dateDebutQuittance, String dateFinQuittance, String dateImpression, String dateSoldeAnterieur,
			BigDecimalCompta montantQuittance, BigDecimalCompta montantSoldeAnterieur, BigDecimalCompta montantTotal,
			int numQuittance, List<DataLigneQuittance> listeDataLigneQuittance) {
		this.codeLoc = codeLoc;
		this.nomLoc = nomLoc;
		this.prenomLoc = prenomLoc;
		this.qualiteLoc = qualiteLoc;
		this.adresseLoc1 = adresseLoc1;
		this.adresseLoc2 = adresseLoc2;
		this.adresseLoc3 = adresseLoc3;
		this.cpLoc = cpLoc;
		this.villeLoc = villeLoc;
		this.codeLot = codeLot;
		this.typeLot = typeLot;
		this.adresseLot1 = adresseLot1;
		this.adresseLot2 = adresseLot2;
		this.adresseLot3 = adresseLot3;
		this.cpLot = cpLot;
		this.villeLot = villeLot;
		this.dateDebutQuittance = dateDebutQuittance;
		this.dateFinQuittance = dateFinQuittance;
		this.dateImpression = dateImpression;
		this.dateSoldeAnterieur = dateSoldeAnterieur;
		this.montantQuittance = montantQuittance;
		this.montantSoldeAnterieur = montantSoldeAnterieur;
		this.montantTotal = montantTotal;
		this.numQuittance = numQuittance;
		this.listeDataLigneQuittance = listeDataLigneQuittance;
	}
	
	
	// Getters & Setters

	public String getCodeLoc() {
		return codeLoc;
	}

	public void setCodeLoc(String codeLoc) {
		this.codeLoc = codeLoc;
	}

	public String getNomLoc() {
		return nomLoc;
	}

	public void setNomLoc(String nomLoc) {
		this.nomLoc = nomLoc;
	}

	public String getPrenomLoc() {
		return prenomLoc;
	}

	public void setPrenomLoc(String prenomLoc) {
		this.prenomLoc = prenomLoc;
	}

	public String getQualiteLoc() {
		return qualiteLoc;
	}

	public void setQualiteLoc(String qualiteLoc) {
		this.qualiteLoc = qualiteLoc;
	}

	public String getAdresseLoc1() {
		return adresseLoc1;
	}

	public void setAdresseLoc1(String adresseLoc1) {
		this.adresseLoc1 = adresseLoc1;
	}

	public String getAdresseLoc2() {
		return adresseLoc2;
	}

	public void setAdresseLoc2(String adresseLoc2) {
		this.adresseLoc2 = adresseLoc2;
	}

	public String getAdresseLoc3() {
		return adresseLoc3;
	}

	public void setAdresseLoc3(String adresseLoc3) {
		this.adresseLoc3 = adresseLoc3;
	}

	public String getCpLoc() {
		return cpLoc;
	}

	public void setCpLoc(String cpLoc) {
		this.cpLoc = cpLoc;
	}

	public String getVilleLoc() {
		return villeLoc;
	}

	public void setVilleLoc(String villeLoc) {
		this.villeLoc = villeLoc;
	}

	public String getCodeLot() {
		return codeLot;
	}

	public void setCodeLot(String codeLot) {
		this.codeLot = codeLot;
	}

	public String getTypeLot() {
		return typeLot;
	}

	public void setTypeLot(String typeLot) {
		this.typeLot = typeLot;
	}

	public String getAdresseLot1() {
		return adresseLot1;
	}

	public void setAdresseLot1(String adresseLot1) {
		this.adresseLot1 = adresseLot1;
	}

	public String getAdresseLot2() {
		return adresseLot2;
	}

	public void setAdresseLot2(String adresseLot2) {
		this.adresseLot2 = adresseLot2;
	}

	public String getAdresseLot3() {
		return adresseLot3;
	}

	public void setAdresseLot3(String adresseLot3) {
		this.adresseLot3 = adresseLot3;
	}

	public String getCpLot() {
		return cpLot;
	}

	public void setCpLot(String cpLot) {
		this.cpLot = cpLot;
	}

	public String getVilleLot() {
		return villeLot;
	}

	public void setVilleLot(String villeLot) {
		this.villeLot = villeLot;
	}

	public String getDateDebutQuittance() {
		return dateDebutQuittance;
	}

	public void setDateDebutQuittance(String dateDebutQuittance) {
		this.dateDebutQuittance = dateDebutQuittance;
	}

	public String getDateFinQuittance() {
		return dateFinQuittance;
	}

	public void setDateFinQuittance(String dateFinQuittance) {
		this.dateFinQuittance = dateFinQuittance;
	}

	public String getDateImpression() {
		return dateImpression;
	}

	public void setDateImpression(String dateImpression) {
		this.dateImpression = dateImpression;
	}

	public String getDateSoldeAnterieur() {
		return dateSoldeAnterieur;
	}

	public void setDateSoldeAnterieur(String dateSoldeAnterieur) {
		this.dateSoldeAnterieur = dateSoldeAnterieur;
	}

	public BigDecimalCompta getMontantQuittance() {
		return montantQuittance;
	}

	public void setMontantQuittance(BigDecimalCompta montantQuittance) {
		this.montantQuittance = montantQuittance;
	}

	public BigDecimalCompta getMontantSoldeAnterieur() {
		return montantSoldeAnterieur;
	}

	public void setMontantSoldeAnterieur(BigDecimalCompta montantSoldeAnterieur) {
		this.montantSoldeAnterieur = montantSoldeAnterieur;
	}

	public BigDecimalCompta getMontantTotal() {
		return montantTotal;
	}

	public void setMontantTotal(BigDecimalCompta montantTotal) {
		this.montantTotal = montantTotal;
	}

	public int getNumQuittance() {
		return numQuittance;
	}

	public void setNumQuittance(int numQuittance) {
		this.numQuittance = numQuittance;
	}

	/**
	 * Returns the stored list itself, so adding or removing lines through it changes this object's
	 * content.
	 */
	public List<DataLigneQuittance> getListeDataLigneQuittance() {
		return listeDataLigneQuittance;
	}

	/**
	 * Replaces the whole list reference. Lines already held are not merged with the new list.
	 */
	public void setListeDataLigneQuittance(List<DataLigneQuittance> listeDataLigneQuittance) {
		this.listeDataLigneQuittance = listeDataLigneQuittance;
	}

}
