/*
 * Holds one bank reconciliation: its number, start and end dates, validation date, reconciled
 * account, comment, and two balances. getSoldeNonLettre derives the unmatched balance from the two
 * stored balances, and the String getters format the dates through UtilForm.
 */
package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.reporting.ObjectToPrint;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.time.LocalDate;

public class RapprochementBancaire extends ObjectToPrint {
	
	private int num;
	private LocalDate dateDebut;
	private LocalDate dateFin;
	private LocalDate dateValidation;
	private PlanComptable planComptable;
	private String commentaire;
	private BigDecimalCompta soldeLettre;
	private BigDecimalCompta soldeCompte;
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public LocalDate getDateDebut() {
		return dateDebut;
	}
	public void setDateDebut(LocalDate dateDebut) {
		this.dateDebut = dateDebut;
	}
	public LocalDate getDateFin() {
		return dateFin;
	}
	public void setDateFin(LocalDate dateFin) {
		this.dateFin = dateFin;
	}
	public LocalDate getDateValidation() {
		return dateValidation;
	}
	public void setDateValidation(LocalDate dateValidation) {
		this.dateValidation = dateValidation;
	}
	public PlanComptable getPlanComptable() {
		return planComptable;
	}
	public void setPlanComptable(PlanComptable planComptable) {
		this.planComptable = planComptable;
	}
	public String getCommentaire() {
		return commentaire;
	}
	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}
	
	public String getDateDebutString() {
		return UtilForm.convertDateToStringStandardFormat(dateDebut);
	}
	
	public String getDateFinString() {
		return UtilForm.convertDateToStringStandardFormat(dateFin);
	}
	
	public String getDateValidationString() {
		return UtilForm.convertDateToStringStandardFormat(dateValidation);
	}
	public BigDecimalCompta getSoldeLettre() {
		return soldeLettre;
	}
	/**
	 * Computed on each call as account balance minus matched balance, e.g. 1000.00 - 750.00 =
	 * 250.00; soldeCompte must be set first.
	 */
	public BigDecimalCompta getSoldeNonLettre() {
		return soldeCompte.subtract(soldeLettre);
	}
	public void setSoldeLettre(BigDecimalCompta soldeLettre) {
		this.soldeLettre = soldeLettre;
	}
	public BigDecimalCompta getSoldeCompte() {
		return soldeCompte;
	}
	public void setSoldeCompte(BigDecimalCompta soldeCompte) {
		this.soldeCompte = soldeCompte;
	}

	@Override
    public String toString() {
		// Display label combining the number and the formatted validation date, e.g. "N°12 "
		// followed by that date.
		return "N°" + getNum() + " " + UtilForm.convertDateToStringStandardFormat(getDateValidation());
    }
	
}
