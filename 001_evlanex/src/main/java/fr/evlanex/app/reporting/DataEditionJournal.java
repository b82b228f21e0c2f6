/*
 * Holds the values of one journal edition for reporting: a journal code, a start and end date as
 * text, four BigDecimalCompta totals and balances, and the list of DataLigneEcriture lines. No
 * value is computed or checked here; the full constructor or the setters store what the caller
 * supplies, and getters return it unchanged.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.util.List;

public class DataEditionJournal {
    
    private String codeJournal;
    private String dateDebut;
    private String dateFin;
    /**
     * Totals and balances are independent fields: soldeJournal is not derived from totalDebit and
     * totalCredit, nor combined with soldeAnterieur, so a caller that changes one must keep the
     * others consistent.
     */
    private BigDecimalCompta totalDebit;
    private BigDecimalCompta totalCredit;
    private BigDecimalCompta soldeJournal;
    private BigDecimalCompta soldeAnterieur;
    
    /**
     * The list reference is kept as passed, not copied, and stays null after the no-argument
     * constructor until set.
     */
    private List<DataLigneEcriture> listeDataLigneEcriture;
    
    public DataEditionJournal() {
        
    }
    
    /**
     * Arguments are assigned in field order; the four amounts share one type, so passing them in a
     * different order still compiles.
     */
    public DataEditionJournal(String codeJournal, String dateDebut, String dateFin, BigDecimalCompta totalDebit, BigDecimalCompta totalCredit, BigDecimalCompta soldeJournal, BigDecimalCompta soldeAnterieur, List<DataLigneEcriture> listeDataLigneEcriture) {
        
        this.codeJournal = codeJournal;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.totalDebit = totalDebit;
        this.totalCredit = totalCredit;
        this.soldeJournal = soldeJournal;
        this.soldeAnterieur = soldeAnterieur;
        this.listeDataLigneEcriture = listeDataLigneEcriture;
    }

    public String getCodeJournal() {
        return codeJournal;
    }

    public void setCodeJournal(String codeJournal) {
        this.codeJournal = codeJournal;
    }

    public String getDateDebut() {
        return dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this.dateDebut = dateDebut;
    }

    public String getDateFin() {
        return dateFin;
    }

    public void setDateFin(String dateFin) {
        this.dateFin = dateFin;
    }

    public BigDecimalCompta getTotalDebit() {
        return totalDebit;
    }

    public void setTotalDebit(BigDecimalCompta totalDebit) {
        this.totalDebit = totalDebit;
    }

    public BigDecimalCompta getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(BigDecimalCompta totalCredit) {
        this.totalCredit = totalCredit;
    }

    public BigDecimalCompta getSoldeJournal() {
        return soldeJournal;
    }

    public void setSoldeJournal(BigDecimalCompta soldeJournal) {
        this.soldeJournal = soldeJournal;
    }

    public BigDecimalCompta getSoldeAnterieur() {
        return soldeAnterieur;
    }

    public void setSoldeAnterieur(BigDecimalCompta soldeAnterieur) {
        this.soldeAnterieur = soldeAnterieur;
    }

    public List<DataLigneEcriture> getListeDataLigneEcriture() {
        return listeDataLigneEcriture;
    }

    public void setListeDataLigneEcriture(List<DataLigneEcriture> listeDataLigneEcriture) {
        this.listeDataLigneEcriture = listeDataLigneEcriture;
    }
    
}
