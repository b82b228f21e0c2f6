/*
 * Groups DetailToPrint entries under a label and sub-label for a report section and derives the
 * totals from them. The totals are not kept up to date as details are added. Each getter
 * recomputes its total from the current list, so results always match the details present at call
 * time.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ObjectToPrint {

	protected List<DetailToPrint> detailsToPrint = new ArrayList<DetailToPrint>();
	protected BigDecimalCompta sommeMontantDebit = new BigDecimalCompta(BigDecimal.ZERO);
	protected BigDecimalCompta sommeMontantCredit = new BigDecimalCompta(BigDecimal.ZERO);
	protected String lib;
	protected String sousLib;

	/**
	 * Label and sub-label default to empty strings rather than null, so report fields bound to
	 * them print blank.
	 */
	public ObjectToPrint() {
		lib = "";
		sousLib = "";
	}

	public ObjectToPrint(String lib) {
		this.lib = lib;
		this.sousLib = "";
	}

	public ObjectToPrint(String lib, String sousLib) {
		this.lib = lib;
		this.sousLib = sousLib;
	}

	public List<DetailToPrint> getDetailsToPrint() {
		return detailsToPrint;
	}

	/**
	 * The list is taken by reference, so later calls to addDetailToPrint modify the caller's list.
	 */
	public void setDetailsToPrint(List<DetailToPrint> detailsToPrint) {
		this.detailsToPrint = detailsToPrint;
	}

	/**
	 * Duplicates are detected with contains, that is with DetailToPrint.equals, and are silently
	 * skipped. Each add scans the whole list.
	 */
	public void addDetailToPrint(DetailToPrint detailToPrint) {
		if (!this.detailsToPrint.contains(detailToPrint)) {
			this.detailsToPrint.add(detailToPrint);
		}
	}

	/**
	 * Every argument goes through the same duplicate check, so a detail repeated among the
	 * arguments is kept only once.
	 */
	public void addAllDetailsToPrint(DetailToPrint... details) {
		for (DetailToPrint detailToPrint : details) {
			addDetailToPrint(detailToPrint);
		}
	}

	public BigDecimalCompta getSommeMontantDebit() {
		// The stored sum is reset and rebuilt on every call. An empty list gives zero.
		sommeMontantDebit = new BigDecimalCompta(BigDecimal.ZERO);
		for (DetailToPrint detail : detailsToPrint) {
			sommeMontantDebit = sommeMontantDebit.add(detail.getSommeMontantDebit());
		}
		return sommeMontantDebit;
	}

	public BigDecimalCompta getSommeMontantCredit() {
		sommeMontantCredit = new BigDecimalCompta(BigDecimal.ZERO);
		for (DetailToPrint detail : detailsToPrint) {
			sommeMontantCredit = sommeMontantCredit.add(detail.getSommeMontantCredit());
		}
		return sommeMontantCredit;
	}

	/**
	 * Net amount, credit minus debit. For example, credit 150 and debit 100 give 50, and a net
	 * debit comes out negative.
	 */
	public BigDecimalCompta getSommeMontant() {
		return getSommeMontantCredit().subtract(getSommeMontantDebit());
	}

	/**
	 * Adds each detail's own unlettered balance, as computed by calculSoldeNonLettre.
	 */
	public BigDecimalCompta getMontantNonLettre() {
		BigDecimalCompta montantNonLettre = new BigDecimalCompta(BigDecimal.ZERO);
		for (DetailToPrint detail : detailsToPrint) {
			montantNonLettre = montantNonLettre.add(detail.calculSoldeNonLettre());
		}
		return montantNonLettre;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}

	public String getSousLib() {
		return sousLib;
	}

	public void setSousLib(String sousLib) {
		this.sousLib = sousLib;
	}

}
