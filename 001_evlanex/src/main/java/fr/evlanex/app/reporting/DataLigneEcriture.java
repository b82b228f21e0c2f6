package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;

/**
 * Classe qui reprend les principales informations à imprimer sur un relevé du
 * type grand livre auxiliaire, grand livre général ou relevé de quittancement
 *
 */
public class DataLigneEcriture {

	// Attributs :

	private String dateEcriture;
	private int numEcriture;
	private String codeCompteGeneral;
	private String codeCompteAuxiliaire;
	private String codeAction;
	private String libelle;

	/**
	 * Balance after this ligne, derived from the previous balance passed to
	 * convertirLigneEcriture. The setters store any value without recomputing it.
	 */
	private BigDecimalCompta montantDebit;
	private BigDecimalCompta montantCredit;
	private BigDecimalCompta montantSolde;

	
	// Construteurs

	public DataLigneEcriture() {
	}

	public DataLigneEcriture(String dateEcriture, int numEcriture, String codeCompteGeneral,
			String codeCompteAuxiliaire, String codeAction, String libelle, BigDecimalCompta montantDebit,
			BigDecimalCompta montantCredit, BigDecimalCompta montantSolde) {
		this.dateEcriture = dateEcriture;
		this.numEcriture = numEcriture;
		this.codeCompteGeneral = codeCompteGeneral;
		this.codeCompteAuxiliaire = codeCompteAuxiliaire;
		this.codeAction = codeAction;
		this.libelle = libelle;
		this.montantDebit = montantDebit;
		this.montantCredit = montantCredit;
		this.montantSolde = montantSolde;
	}

	
	// Getters & Setters
	
	public String getDateEcriture() {
		return dateEcriture;
	}

	public void setDateEcriture(String dateEcriture) {
		this.dateEcriture = dateEcriture;
	}

	public int getNumEcriture() {
		return numEcriture;
	}

	public void setNumEcriture(int numEcriture) {
		this.numEcriture = numEcriture;
	}

	public String getCodeCompteGeneral() {
		return codeCompteGeneral;
	}

	public void setCodeCompteGeneral(String codeCompteGeneral) {
		this.codeCompteGeneral = codeCompteGeneral;
	}

	public String getCodeCompteAuxiliaire() {
		return codeCompteAuxiliaire;
	}

	public void setCodeCompteAuxiliaire(String codeCompteAuxiliaire) {
		this.codeCompteAuxiliaire = codeCompteAuxiliaire;
	}

	public String getCodeAction() {
		return codeAction;
	}

	public void setCodeAction(String codeAction) {
		this.codeAction = codeAction;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public BigDecimalCompta getMontantDebit() {
		return montantDebit;
	}

	public void setMontantDebit(BigDecimalCompta montantDebit) {
		this.montantDebit = montantDebit;
	}

	public BigDecimalCompta getMontantCredit() {
		return montantCredit;
	}

	public void setMontantCredit(BigDecimalCompta montantCredit) {
		this.montantCredit = montantCredit;
	}

	public BigDecimalCompta getMontantSolde() {
		return montantSolde;
	}

	public void setMontantSolde(BigDecimalCompta montantSolde) {
		this.montantSolde = montantSolde;
	}
	
	
	/**
	 * Permet, en passant en paramètre le montant du solde antérieur, de cumuler
	 * les mouvements (crédits et débits) pour ne ressortir au final qu'un montant
	 * simple
	 * 
	 * @param soldeAnterieur Montant du solde antérieur dans le compte
	 * @return				 Montant global du solde du compte
	 */
	private BigDecimalCompta calculerSoldeActuel(BigDecimalCompta soldeAnterieur) {
		// Credits raise the balance and debits lower it. A previous 100.00, credit 30.00 and debit
		// 50.00 give 80.00. A null soldeAnterieur or an unset amount throws NullPointerException.
		return soldeAnterieur.add(montantCredit).subtract(montantDebit);
	}
	
	
	/**
	 * Conversion d'un objet détaillé (LigneEcriture) sous un format personnalisé (DataLigneEcriture)
	 * qui regroupe les mouvements et les montants au sein un montant global
	 * 
	 * @param le				Ligne d'écriture qu'il faut calculer
	 * @param soldeAnterieur	Montant du solde qu'il faut incrémenter
	 * @return	 Cet objet, rempli à partir de la ligne d'écriture
	 */
	public DataLigneEcriture convertirLigneEcriture(LigneEcriture le, BigDecimalCompta soldeAnterieur) {
		// Fills and returns this same object rather than a new one, so reusing one instance for
		// several lignes overwrites the earlier values.
		this.setCodeAction(le.getLecriture().getAction());
		this.setCodeCompteAuxiliaire(le.getLePlanComptable().getNumCompteAuxiliaire());
		this.setCodeCompteGeneral(le.getLePlanComptable().getNumCompteGeneral());
		this.setDateEcriture(UtilForm.convertDateToStringStandardFormat(le.getLecriture().getDateEcriture()));
		this.setLibelle(le.getLib());
		this.setMontantCredit(le.getMontantCredit());
		this.setMontantDebit(le.getMontantDebit());
		// The credit and debit setters must run before this line, because calculerSoldeActuel
		// reads the amount fields, not the ligne. Moved up, it would work from the previous values
		// or from nulls.
		this.setMontantSolde(calculerSoldeActuel(soldeAnterieur));
		this.setNumEcriture(le.getLecriture().getNum());
		return this;
	}
}
