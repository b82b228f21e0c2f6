/*
 * Accumulates the amounts of several redditions for one owner. Each call to MAJMontant appends a
 * reddition to the list and adds its expense, income, fees before and after tax and VAT to running
 * totals that start at zero. The net amount and the joined reddition numbers are derived from this
 * state to build accounting entries and their labels.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Cumul des montants des redditions d'un propriétaire
 *
 */
public class CumulReddition {

	private Proprietaire proprietaire;
	private LocalDate date;
	private BigDecimalCompta montantDepense = new BigDecimalCompta(0.0);
	private BigDecimalCompta montantRecette = new BigDecimalCompta(0.0);
	private BigDecimalCompta montantHonoHT = new BigDecimalCompta(0.0);
	private BigDecimalCompta montantHonoTTC = new BigDecimalCompta(0.0);
	private BigDecimalCompta montantTVA = new BigDecimalCompta(0.0);
	private String libelleCheque;
	/**
	 * Kept alongside the totals rather than used to recompute them, so replacing it through
	 * setListeReddition leaves the amounts as they are.
	 */
	private List<newReddition> listeReddition = new ArrayList<>();

	public CumulReddition() {
		this.libelleCheque = "";
	}

	/**
	 * Amounts are added to whatever the totals already hold, including values put there by the
	 * setters. Passing the same reddition twice therefore counts it twice.
	 */
	public void MAJMontant(newReddition red) {
		this.listeReddition.add(red);
		this.montantDepense = this.montantDepense.add(red.getMontantDepense());
		this.montantHonoHT = this.montantHonoHT.add(red.getMontantHonoHT());
		this.montantHonoTTC = this.montantHonoTTC.add(red.getMontantHonoTTC());
		this.montantRecette = this.montantRecette.add(red.getMontantRecette());
		this.montantTVA = this.montantTVA.add(red.getMontantTVA());
	}

	public Proprietaire getProprietaire() {
		return proprietaire;
	}

	public void setProprietaire(Proprietaire proprietaire) {
		this.proprietaire = proprietaire;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	public BigDecimalCompta getMontantDepense() {
		return montantDepense;
	}

	public void setMontantDepense(BigDecimalCompta montantDepense) {
		this.montantDepense = montantDepense;
	}

	public BigDecimalCompta getMontantRecette() {
		return montantRecette;
	}

	public void setMontantRecette(BigDecimalCompta montantRecette) {
		this.montantRecette = montantRecette;
	}

	public BigDecimalCompta getMontantHonoHT() {
		return montantHonoHT;
	}

	public void setMontantHonoHT(BigDecimalCompta montantHonoHT) {
		this.montantHonoHT = montantHonoHT;
	}

	public BigDecimalCompta getMontantHonoTTC() {
		return montantHonoTTC;
	}

	public void setMontantHonoTTC(BigDecimalCompta montantHonoTTC) {
		this.montantHonoTTC = montantHonoTTC;
	}

	public BigDecimalCompta getMontantTVA() {
		return montantTVA;
	}

	public void setMontantTVA(BigDecimalCompta montantTVA) {
		this.montantTVA = montantTVA;
	}

	/**
	 * Joins every reddition number, each followed by a dash, and cuts the text to 10 characters
	 * once it reaches 11. Numbers 12, 345 and 6789 give 12-345-6789- (12 characters), shown as
	 * 12-345-678. A single 42 stays 42- with its dash, and an empty list gives an empty string.
	 */
	public String getAffichageNumeroRed() {
		String affichage = "";

		for (newReddition red : listeReddition) {
			affichage += red.getNum() + "-";
		}
		// Affichage limité à 10 caractères
		int max = affichage.length();
		if (affichage.length() >= 11) {
			max = 10;
		}
		return affichage.substring(0, max);
	}

	public String getLibelleCheque() {
		return libelleCheque;
	}

	public void setLibelleCheque(String libelleCheque) {
		this.libelleCheque = libelleCheque;
	}

	/**
	 * Net amount for the owner: income less expenses less fees including tax, for example 1000 -
	 * 200 - 120 = 680. A negative result means the expenses and fees exceed the income.
	 */
	public BigDecimalCompta getMontantAffichage(){
		return this.getMontantRecette().subtract(this.getMontantDepense()).subtract(this.getMontantHonoTTC());
	}

	public List<newReddition> getListeReddition() {
		return listeReddition;
	}

	public void setListeReddition(List<newReddition> listeReddition) {
		this.listeReddition = listeReddition;
	}
}
