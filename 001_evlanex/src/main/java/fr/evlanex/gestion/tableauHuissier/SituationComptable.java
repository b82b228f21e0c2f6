/*
 * Holds four lists of accounts, one per kind (CompteProprietaire, CompteAffecte, CompteOffice,
 * CompteTVA), and sums their amounts column by column to build a reconciliation statement. Each
 * total method walks one list from zero and adds one amount per account, so an empty list yields
 * zero. Two cross-checks compare totals between kinds: affecte against proprietaire ledger totals,
 * and office against TVA ledger totals. toString lays out each group as account rows followed by
 * its totals line, then prints both cross-checks.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SituationComptable {
	/**
	 * The four lists are read by every total method and by toString; none may be null when those
	 * run, or the for-each loops throw NullPointerException.
	 */
	private List<CompteAffecte> comptesAffectes;
	private List<CompteOffice> comptesOffices;
	private List<CompteProprietaire> comptesProprietaires;
	private List<CompteTVA> comptesTVA;

	/**
	 * Starts with empty mutable lists, so every total is zero until accounts are added through the
	 * returned lists or replaced through the setters.
	 */
	public SituationComptable() {
		super();
		this.comptesAffectes = new ArrayList<CompteAffecte>();
		this.comptesOffices = new ArrayList<CompteOffice>();
		this.comptesProprietaires = new ArrayList<CompteProprietaire>();
		this.comptesTVA = new ArrayList<CompteTVA>();
	}

	/**
	 * Stores the given list references as they are, so later changes the caller makes to those
	 * lists show up in the totals.
	 */
	public SituationComptable(List<CompteAffecte> comptesAffectes,
			List<CompteOffice> comptesOffices,
			List<CompteProprietaire> comptesProprietaires,
			List<CompteTVA> comptesTVA) {
		super();
		this.comptesAffectes = comptesAffectes;
		this.comptesOffices = comptesOffices;
		this.comptesProprietaires = comptesProprietaires;
		this.comptesTVA = comptesTVA;
	}

	public List<CompteAffecte> getComptesAffectes() {
		return comptesAffectes;
	}

	public void setComptesAffectes(List<CompteAffecte> comptesAffectes) {
		this.comptesAffectes = comptesAffectes;
	}

	public List<CompteOffice> getComptesOffices() {
		return comptesOffices;
	}

	public void setComptesOffices(List<CompteOffice> comptesOffices) {
		this.comptesOffices = comptesOffices;
	}

	public List<CompteProprietaire> getComptesProprietaires() {
		return comptesProprietaires;
	}

	public void setComptesProprietaires(
			List<CompteProprietaire> comptesProprietaires) {
		this.comptesProprietaires = comptesProprietaires;
	}

	public List<CompteTVA> getComptesTVA() {
		return comptesTVA;
	}

	public void setComptesTVA(List<CompteTVA> comptesTVA) {
		this.comptesTVA = comptesTVA;
	}

	/**
	 * Sums the general-ledger amount of each proprietaire account; for example amounts 100 and
	 * 250.50 give 350.50.
	 */
	public BigDecimalCompta getMontantTotalComptaGeneraleComptesProprietaires() {
		// The loop reassigns the result of add to total on each pass, so it relies on add's return
		// value; totals are recomputed from the list on every call.
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteProprietaire cp : comptesProprietaires)
			total = total.add(cp.getMontantComptaGenerale());
		return total;
	}

	public BigDecimalCompta getMontantTotalBalanceDossiersComptesProprietaires() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteProprietaire cp : comptesProprietaires)
			total = total.add(cp.getMontantBalanceDossiers());
		return total;
	}

	/**
	 * Adds up the per-account ecart values as each account reports them rather than subtracting
	 * the two column totals here.
	 */
	public BigDecimalCompta getEcartTotalComptesProprietaires() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteProprietaire cp : comptesProprietaires)
			total = total.add(cp.getEcart());
		return total;
	}

	public BigDecimalCompta getMontantTotalComptaGeneraleComptesAffectes() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteAffecte ca : comptesAffectes)
			total = total.add(ca.getMontantComptaGenerale());
		return total;
	}

	public BigDecimalCompta getMontantTotalRapproBancaireDebitComptesAffectes() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteAffecte ca : comptesAffectes)
			total = total.add(ca.getMontantRapproBancaireDebit());
		return total;
	}

	public BigDecimalCompta getMontantTotalRapproBancaireCreditComptesAffectes() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteAffecte ca : comptesAffectes)
			total = total.add(ca.getMontantRapproBancaireCredit());
		return total;
	}

	/**
	 * Sums the bank balance reported by each affecte account, alongside the debit and credit
	 * reconciliation totals above.
	 */
	public BigDecimalCompta getSoldeBanqueTotalComptesAffectes() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteAffecte ca : comptesAffectes)
			total = total.add(ca.getSoldeBanque());
		return total;
	}

	/**
	 * Compares the affecte and proprietaire ledger totals and drops the sign: 1000 and 1200 give
	 * 200, as do 1200 and 1000; zero means the two totals agree.
	 */
	public BigDecimalCompta getEcartTotalComptesProprietairesComptesAffectes() {
		return new BigDecimalCompta(getMontantTotalComptaGeneraleComptesAffectes()
				.subtract(
						getMontantTotalComptaGeneraleComptesProprietaires()).abs());
	}

	public BigDecimalCompta getMontantTotalComptaGeneraleComptesOffice() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteOffice co : comptesOffices)
			total = total.add(co.getMontantComptaGenerale());
		return total;
	}

	public BigDecimalCompta getMontantTotalRapproBancaireDebitComptesOffice() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteOffice co : comptesOffices)
			total = total.add(co.getMontantRapproBancaireDebit());
		return total;
	}

	public BigDecimalCompta getMontantTotalRapproBancaireCreditComptesOffice() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteOffice co : comptesOffices)
			total = total.add(co.getMontantRapproBancaireCredit());
		return total;
	}

	public BigDecimalCompta getSoldeBanqueTotalComptesOffice() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteOffice co : comptesOffices)
			total = total.add(co.getSoldeBanque());
		return total;
	}

	public BigDecimalCompta getMontantTotalComptaGeneraleComptesTVA() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteTVA ct : comptesTVA)
			total = total.add(ct.getMontantComptaGenerale());
		return total;
	}

	public BigDecimalCompta getMontantTotalBalanceDossiersComptesTVA() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteTVA ct : comptesTVA)
			total = total.add(ct.getMontantBalanceDossiers());
		return total;
	}

	public BigDecimalCompta getEcartTotalComptesTVA() {
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (CompteTVA ct : comptesTVA)
			total = total.add(ct.getEcart());
		return total;
	}

	/**
	 * Unlike the check above, keeps the sign: office ledger total minus TVA ledger total, so 5000
	 * and 1200 give 3800, while 1000 and 1200 give -200.
	 */
	public BigDecimalCompta getEcartTotalComptesOfficeComptesTVA() {
		return getMontantTotalComptaGeneraleComptesOffice().subtract(
				getMontantTotalComptaGeneraleComptesTVA());
	}

	@Override
	public String toString() {
		// Builds four blocks in a fixed order, proprietaire, affecte, office, then TVA, each as
		// one row per account with fields joined by " - ", then a totals line and a blank
		// separator line.
		StringBuilder sb = new StringBuilder();

		for (CompteProprietaire cp : comptesProprietaires)
			sb.append(cp.getNumCompteGeneral() + " - " + cp.getAffichage() + " - "+ cp.getMontantComptaGenerale() + " - "
					+ cp.getMontantBalanceDossiers() + " - " + cp.getEcart()
					+ " \n ");
		sb.append("   TOTAL FONDS CLIENTS  "
				+ getMontantTotalComptaGeneraleComptesProprietaires() + " - "
				+ getMontantTotalBalanceDossiersComptesProprietaires() + " - "
				+ getEcartTotalComptesProprietaires() + " \n ");
		sb.append(" \n ");
		
		for (CompteAffecte ca : comptesAffectes)
			sb.append(ca.getNumCompteGeneral() + " - " + ca.getAffichage() + " - " + ca.getMontantComptaGenerale()
					+ " - " + ca.getMontantRapproBancaireDebit() + " - "
					+ ca.getMontantRapproBancaireCredit() + " - "
					+ ca.getSoldeBanque() + " \n ");
		sb.append("   TOTAL TRESORERIE CLIENTS  "
				+ getMontantTotalComptaGeneraleComptesAffectes() + " - "
				+ getMontantTotalRapproBancaireDebitComptesAffectes() + " - "
				+ getMontantTotalRapproBancaireCreditComptesAffectes() + " - "
				+ getSoldeBanqueTotalComptesAffectes() + " \n ");
		// After the affecte totals, prints the unsigned gap between affecte and proprietaire
		// ledger totals.
		sb.append("   CONTROLE D'EGALITE "
				+ getEcartTotalComptesProprietairesComptesAffectes() + " \n ");
		sb.append(" \n ");

		for (CompteOffice co : comptesOffices)
			sb.append(co.getNumCompteGeneral() + " - " + co.getAffichage() + " - " + co.getMontantComptaGenerale() + " - "
					+ co.getMontantRapproBancaireDebit() + " - " + co.getMontantRapproBancaireCredit() + " - "
					+ co.getSoldeBanque() + " \n ");
		sb.append("   TOTAL TRESORERIE GESTION ETUDE  "
				+ getMontantTotalComptaGeneraleComptesOffice() + " - "
				+ getMontantTotalRapproBancaireDebitComptesOffice() + " - "
				+ getMontantTotalRapproBancaireCreditComptesOffice() + " - "
				+ getSoldeBanqueTotalComptesOffice() + " \n ");
		sb.append(" \n ");

		for (CompteTVA ct : comptesTVA)
			sb.append(ct.getNumCompteGeneral() + " - " + ct.getAffichage() + " - " + ct.getMontantComptaGenerale() + " - "
					+ ct.getMontantBalanceDossiers() + " - " + ct.getEcart() + " \n ");
		sb.append("   TOTAL TAXES DUES "
				+ getMontantTotalComptaGeneraleComptesTVA() + " - "
				+ getMontantTotalBalanceDossiersComptesTVA() + " - "
				+ getEcartTotalComptesTVA() + " \n ");
		sb.append(" \n ");
		// The final figure is the signed office minus TVA difference; this last line carries no
		// trailing line break, unlike all earlier ones.
		sb.append("   DISPONIBLE DE GESTION " + getEcartTotalComptesOfficeComptesTVA());
		return sb.toString();
	}

}
