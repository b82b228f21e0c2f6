/*
 * Abstract base for one printable accounting line: debit and credit amounts, debit and credit
 * balances, a label and a number. Every field starts at zero or empty, so a line that is never
 * filled still prints cleanly. Comparable<T> is declared, but the ordering is left to subclasses.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;

public abstract class LineToPrint <T> implements Comparable<T>{

	/**
	 * Each amount starts as its own BigDecimalCompta zero. The setters replace these objects
	 * rather than adding to them.
	 */
	protected BigDecimalCompta montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
	protected BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
	protected BigDecimalCompta soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
	protected BigDecimalCompta soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
	protected String lib = "";
	/**
	 * Defaults to 0 until a subclass or a caller sets it.
	 */
	protected int num = 0;

	public BigDecimalCompta getMontantDebit() {
		return montantDebit;
	}
	
	public BigDecimalCompta getMontantCredit() {
		return montantCredit;
	}

	public void setMontantDebit(BigDecimalCompta montantDebit) {
		this.montantDebit = montantDebit;
	}

	public void setMontantCredit(BigDecimalCompta montantCredit) {
		this.montantCredit = montantCredit;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public BigDecimalCompta getSoldeDebit() {
		return soldeDebit;
	}

	public void setSoldeDebit(BigDecimalCompta soldeDebit) {
		this.soldeDebit = soldeDebit;
	}

	public BigDecimalCompta getSoldeCredit() {
		return soldeCredit;
	}

	public void setSoldeCredit(BigDecimalCompta soldeCredit) {
		this.soldeCredit = soldeCredit;
	}
}
