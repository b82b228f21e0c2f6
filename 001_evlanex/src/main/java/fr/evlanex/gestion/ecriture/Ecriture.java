/*
 * Models an accounting entry: its number, entry and input dates, label, lettering, journal,
 * detailed lines, stored debit and credit amounts and an optional counterpart entry. The totals
 * can be read two ways. montantDebit and montantCredit are stored values set by a constructor or
 * setter, while getSommeMontantDebit and getSommeMontantCredit recompute totals from
 * lesLignesEcriture on each call. Identity rests on num alone, so equals treats two entries with
 * the same number as the same entry.
 */
package fr.evlanex.gestion.ecriture;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class Ecriture implements Serializable
{

    private int num;
    private LocalDate dateEcriture;
    private LocalDate dateSaisie;
    private String lib;
    /**
     * Held in a SimpleStringProperty so UI bindings can observe it; the getter and setter work on
     * the property's value instead of swapping the property.
     */
    private SimpleStringProperty lettrage;
    private String action;
    private Journal leJournal;
    private List<LigneEcritureDetaillee> lesLignesEcriture;
    private BigDecimal montantDebit;
    private BigDecimal montantCredit;
    private Ecriture ecrContrePartie;

    /**
     * Only this constructor creates an empty line list. The other two leave lesLignesEcriture null
     * until setLesLignesEcriture is called, and both sum methods iterate that list.
     */
    public Ecriture()
    {
        num = 0;
        lettrage = new SimpleStringProperty();
        // Amounts start at zero, wrapped in BigDecimalCompta.
        montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
        montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        lesLignesEcriture = new ArrayList<>();
    }

    public Ecriture(int num, LocalDate dateEcriture, LocalDate dateSaisie, String lib, String lettrage, String action, Journal leJournal)
    {
        this.num = num;
        this.dateEcriture = dateEcriture;
        this.dateSaisie = dateSaisie;
        this.lib = lib;
        this.lettrage = new SimpleStringProperty(lettrage);
        this.action = action;
        this.leJournal = leJournal;
        montantDebit = new BigDecimalCompta(BigDecimal.ZERO);
        montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public Ecriture(int num, LocalDate dateEcriture, LocalDate dateSaisie, String lib, String lettrage, String action, Journal leJournal, BigDecimalCompta montantDebit, BigDecimalCompta montantCredit)
    {
        this.num = num;
        this.dateEcriture = dateEcriture;
        this.dateSaisie = dateSaisie;
        this.lib = lib;
        this.lettrage = new SimpleStringProperty(lettrage);
        this.action = action;
        this.leJournal = leJournal;
        // Each given amount is wrapped in a new BigDecimalCompta rather than stored as the
        // caller's instance.
        this.montantDebit = new BigDecimalCompta(montantDebit);
        this.montantCredit = new BigDecimalCompta(montantCredit);
    }

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public LocalDate getDateEcriture()
    {
        return dateEcriture;
    }

    public void setDateEcriture(LocalDate dateEcriture)
    {
        this.dateEcriture = dateEcriture;
    }

    public String getLib()
    {
        return lib;
    }

    public void setLib(String lib)
    {
        this.lib = lib;
    }

    public String getLettrage()
    {
        return lettrage.get();
    }

    /**
     * Sets the value inside the existing property, so listeners already bound to it stay attached
     * and see the change.
     */
    public void setLettrage(String lettrage)
    {
        this.lettrage.set(lettrage);
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public Journal getLeJournal()
    {
        return leJournal;
    }

    public void setLeJournal(Journal leJournal)
    {
        this.leJournal = leJournal;
    }

    public LocalDate getDateSaisie()
    {
        return dateSaisie;
    }

    public void setDateSaisie(LocalDate dateSaisie)
    {
        this.dateSaisie = dateSaisie;
    }

    public List<LigneEcritureDetaillee> getLesLignesEcriture()
    {
        return lesLignesEcriture;
    }

    public void setLesLignesEcriture(List<LigneEcritureDetaillee> lesLignesEcriture)
    {
        this.lesLignesEcriture = lesLignesEcriture;
    }

    /**
     * Starts at zero and adds each line's debit, so an empty list gives 0, and lines debiting
     * 100.00 and 25.50 give 125.50. It neither reads nor updates the montantDebit field.
     */
    public BigDecimalCompta getSommeMontantDebit()
    {
        BigDecimalCompta sommeMontantDebit = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneEcriture ligneEcriture : lesLignesEcriture)
        {
            sommeMontantDebit = sommeMontantDebit.add(ligneEcriture.getMontantDebit());
        }
        return sommeMontantDebit;
    }

    /**
     * Same computation as the debit sum, applied to each line's credit amount; the montantCredit
     * field is not involved.
     */
    public BigDecimalCompta getSommeMontantCredit()
    {
        BigDecimalCompta sommeMontantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneEcriture ligneEcriture : lesLignesEcriture)
        {
            sommeMontantCredit = sommeMontantCredit.add(ligneEcriture.getMontantCredit());
        }
        return sommeMontantCredit;
    }

    public BigDecimal getMontantDebit()
    {
        return montantDebit;
    }

    /**
     * Accepts any BigDecimal, so after this call getMontantDebit may return a plain BigDecimal
     * even though the constructors store BigDecimalCompta.
     */
    public void setMontantDebit(BigDecimal montantDebit)
    {
        this.montantDebit = montantDebit;
    }

    public BigDecimal getMontantCredit()
    {
        return montantCredit;
    }

    public void setMontantCredit(BigDecimal montantCredit)
    {
        this.montantCredit = montantCredit;
    }

    public Ecriture getEcrContrePartie()
    {
        return ecrContrePartie;
    }

    public void setEcrContrePartie(Ecriture ecrContrePartie)
    {
        this.ecrContrePartie = ecrContrePartie;
    }

    public String getDateEcritureString()
    {
        return UtilForm.convertDateToStringStandardFormat(dateEcriture);
    }

    public String getDateSaisieString()
    {
        return UtilForm.convertDateToStringStandardFormat(dateSaisie);
    }

    @Override
    public int hashCode()
    {
        // Every instance hashes to 7, which stays consistent with equals because entries with the
        // same num always share a hash.
        int hash = 7;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Uses exact class comparison, so a subclass instance is never equal to an Ecriture.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Ecriture other = (Ecriture) obj;
        // Only num is compared, so two unsaved entries that both have num 0 count as equal.
        if (this.num != other.num)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // For number 12 and label "Loyer" this gives "N°12 : Loyer - " followed by the entry date
        // in UtilForm's standard format.
        return "N°" + num + " : " + lib + " - " + UtilForm.convertDateToStringStandardFormat(dateEcriture);
    }

}
