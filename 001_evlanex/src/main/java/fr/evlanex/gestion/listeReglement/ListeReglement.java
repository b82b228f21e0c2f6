package fr.evlanex.gestion.listeReglement;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;

import java.util.List;

/**
 * One row of the settlement list report: a settlement, the rent calls it paid, the unallocated
 * remainder and its two accounting entries.
 */
public class ListeReglement
{

	private ReglementLocataire regLocataire;
	
	private List<AppelARegler> listeQuittancesARegler;
	
	//Permet de stocker le trop perçu si erreur
	private BigDecimalCompta montantTropPercu = new BigDecimalCompta(0d);
	
	private Ecriture ecrQuittance, ecrBanque;

	public ReglementLocataire getRegLocataire() {
		return regLocataire;
	}

	public void setRegLocataire(ReglementLocataire regLocataire) {
		this.regLocataire = regLocataire;
	}

	public List<AppelARegler> getListeQuittancesARegler() {
		return listeQuittancesARegler;
	}

	public void setListeQuittancesARegler(List<AppelARegler> listeQuittancesARegler) {
		this.listeQuittancesARegler = listeQuittancesARegler;
	}

	public BigDecimalCompta getMontantTropPercu() {
		return montantTropPercu;
	}

	public void setMontantTropPercu(BigDecimalCompta montantTropPercu) {
		this.montantTropPercu = montantTropPercu;
	}
	
	/**
	 * Affiche le montant trop perçu s'il est différent de 0 en mode trop perçu,
	 * sinon signale une incohérence si le montant est différent de 0
	 * @return le texte à afficher, vide si le montant est nul
	 */
	public String getAffichageTropPercu()
	{
		// The amount is tested first, so regLocataire is only read when the remainder is non-zero.
		// A non-zero remainder outside overpayment mode is reported as an inconsistency instead of
		// an amount.
		if (getMontantTropPercu().compareTo(new BigDecimalCompta(0D)) != 0 && regLocataire.isModeTropPercu())
		{
			return "Trop Perçu : " + getMontantTropPercu() + "€";			
		}
		else
		{
			if (getMontantTropPercu().compareTo(new BigDecimalCompta(0D)) != 0) return "Incohérence détectée - Impossible de trouver l'affectation";
			else return "";
		}
	}

	public Ecriture getEcrQuittance() {
		// Created on first read, so the report always gets an entry object, even when no entry was
		// found or null was set.
		if (ecrQuittance == null) ecrQuittance = new Ecriture();
		return ecrQuittance;
	}

	public void setEcrQuittance(Ecriture ecrQuittance) {
		this.ecrQuittance = ecrQuittance;
	}

	public Ecriture getEcrBanque() {
		if (ecrBanque == null) ecrBanque = new Ecriture();
		return ecrBanque;
	}

	public void setEcrBanque(Ecriture ecrBanque) {
		this.ecrBanque = ecrBanque;
	}
	
	
	
	
}
