/*
 * Groups accounts into four sets, CompteProprietaire, CompteHonoraire, CompteAttente and
 * CompteBanque, each with its own list and its own credit and debit amounts. Callers fill the
 * lists and the eight amounts through the setters. The two total getters add up the four credit
 * amounts or the four debit amounts on every call.
 */
package fr.evlanex.gestion.situation;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.tableauHuissier.CompteProprietaire;

import java.util.ArrayList;
import java.util.List;

public class Situation {
	/**
	 * Each group pairs a list with a credit amount and a debit amount that are set separately;
	 * nothing here derives those amounts from the list entries.
	 */
	private List<CompteProprietaire> comptesProprietaires;
	private BigDecimalCompta creditProprietaire;
	private BigDecimalCompta debitProprietaire;
	
	private List<CompteHonoraire> comptesHonoraires;
	private BigDecimalCompta creditHonoraire;
	private BigDecimalCompta debitHonoraire;
	
	private List<CompteAttente> comptesAttente;
	private BigDecimalCompta creditAttente;
	private BigDecimalCompta debitAttente;

	private List<CompteBanque> comptesBanque;
	private BigDecimalCompta creditBanque;
	private BigDecimalCompta debitBanque;
	
	private BigDecimalCompta totalCredit;
	private BigDecimalCompta totalDebit;
			
	/**
	 * Starts with four empty lists and every amount null, so the amounts must be set before the
	 * totals are read.
	 */
	public Situation(){
		this.comptesProprietaires = new ArrayList<CompteProprietaire>();
		this.comptesHonoraires = new ArrayList<CompteHonoraire>();
		this.comptesAttente  = new ArrayList<CompteAttente>();
		this.comptesBanque = new ArrayList<CompteBanque>();
	}
	
	/**
	 * Keeps the given lists themselves rather than copies, so later changes by the caller show up
	 * here; all amounts start null.
	 */
	public Situation(List<CompteProprietaire> comptesProprietaires, List<CompteHonoraire> comptesHonoraires, List<CompteAttente> comptesAttente, List<CompteBanque> comptesBanque) {
		this.comptesProprietaires = comptesProprietaires;
		this.comptesHonoraires = comptesHonoraires;
		this.comptesAttente = comptesAttente;
		this.comptesBanque = comptesBanque;
	}

	public List<CompteProprietaire> getComptesProprietaires() {
		return comptesProprietaires;
	}

	public void setComptesProprietaires(List<CompteProprietaire> comptesProprietaires) {
		this.comptesProprietaires = comptesProprietaires;
	}

	public List<CompteHonoraire> getComptesHonoraires() {
		return comptesHonoraires;
	}

	public void setComptesHonoraires(List<CompteHonoraire> comptesHonoraires) {
		this.comptesHonoraires = comptesHonoraires;
	}

	public List<CompteAttente> getComptesAttente() {
		return comptesAttente;
	}

	public void setComptesAttente(List<CompteAttente> comptesAttente) {
		this.comptesAttente = comptesAttente;
	}

	public List<CompteBanque> getComptesBanque() {
		return comptesBanque;
	}

	public void setComptesBanque(List<CompteBanque> comptesBanque) {
		this.comptesBanque = comptesBanque;
	}

	public BigDecimalCompta getCreditProprietaire() {
		return creditProprietaire;
	}

	public void setCreditProprietaire(BigDecimalCompta creditProprietaire) {
		this.creditProprietaire = creditProprietaire;
	}

	public BigDecimalCompta getDebitProprietaire() {
		return debitProprietaire;
	}

	public void setDebitProprietaire(BigDecimalCompta debitProprietaire) {
		this.debitProprietaire = debitProprietaire;
	}

	public BigDecimalCompta getCreditHonoraire() {
		return creditHonoraire;
	}

	public void setCreditHonoraire(BigDecimalCompta creditHonoraire) {
		this.creditHonoraire = creditHonoraire;
	}

	public BigDecimalCompta getDebitHonoraire() {
		return debitHonoraire;
	}

	public void setDebitHonoraire(BigDecimalCompta debitHonoraire) {
		this.debitHonoraire = debitHonoraire;
	}

	public BigDecimalCompta getCreditAttente() {
		return creditAttente;
	}

	public void setCreditAttente(BigDecimalCompta creditAttente) {
		this.creditAttente = creditAttente;
	}

	public BigDecimalCompta getDebitAttente() {
		return debitAttente;
	}

	public void setDebitAttente(BigDecimalCompta debitAttente) {
		this.debitAttente = debitAttente;
	}

	public BigDecimalCompta getCreditBanque() {
		return creditBanque;
	}

	public void setCreditBanque(BigDecimalCompta creditBanque) {
		this.creditBanque = creditBanque;
	}

	public BigDecimalCompta getDebitBanque() {
		return debitBanque;
	}

	public void setDebitBanque(BigDecimalCompta debitBanque) {
		this.debitBanque = debitBanque;
	}

	/**
	 * Adds the four credit amounts and does not read the stored totalCredit field. All four must
	 * be set first. Example: 100 proprietaire, 20 honoraire, 0 attente and 5 banque give 125.
	 */
	public BigDecimalCompta getTotalCredit() {
		return this.creditProprietaire.add(this.creditHonoraire.add(this.creditAttente.add(this.creditBanque)));
	}

	public void setTotalCredit(BigDecimalCompta totalCredit) {
		this.totalCredit = totalCredit;
	}

	/**
	 * Adds the four debit amounts in the same way as getTotalDebit's credit counterpart, and does
	 * not read the stored totalDebit field. All four must be set before this is called.
	 */
	public BigDecimalCompta getTotalDebit() {
		return this.debitProprietaire.add(this.debitHonoraire.add(this.debitAttente.add(this.debitBanque)));
	}

	public void setTotalDebit(BigDecimalCompta totalDebit) {
		this.totalDebit = totalDebit;
	}

	

	


}
