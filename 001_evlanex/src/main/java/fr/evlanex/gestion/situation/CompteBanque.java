/*
 * Holds an account of the chart of accounts together with a debit and a credit amount; a Situation
 * keeps a list of these for its banque group.
 */
package fr.evlanex.gestion.situation;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.planComptable.PlanComptable;

public class CompteBanque extends PlanComptable{
	private BigDecimalCompta debiteur;
	private BigDecimalCompta crediteur;
	
	/**
	 * Copies seven account fields from compte through the inherited setters; debiteur and
	 * crediteur stay null until they are set.
	 */
	public CompteBanque(PlanComptable compte) {
		setNumPlanComptable(compte.getNumPlanComptable());
		setNumCompteGeneral(compte.getNumCompteGeneral());
		setNumCompteAuxiliaire(compte.getNumCompteAuxiliaire());
		setType(compte.getType());
		setLib(compte.getLib());
		setLocObligatoire(compte.isLocObligatoire());
		setAffichage(compte.getAffichage());
	}

	public BigDecimalCompta getDebiteur() {
		return debiteur;
	}

	public void setDebiteur(BigDecimalCompta debiteur) {
		this.debiteur = debiteur;
	}

	public BigDecimalCompta getCrediteur() {
		return crediteur;
	}

	public void setCrediteur(BigDecimalCompta crediteur) {
		this.crediteur = crediteur;
	}
}
