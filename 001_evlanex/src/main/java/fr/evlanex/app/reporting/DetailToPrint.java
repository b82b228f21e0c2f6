/*
 * Abstract base that gathers LineToPrint entries for one printed block, skips duplicates, and
 * derives totals and running balances from them. The sums read each line's debit and credit.
 * calculSolde writes a cumulative balance back into each line in list order, so insertion order
 * matters. resetSolde clears those stored balances. calculSoldeNonLettre casts every line to
 * LigneEcritureDetaillee. Subclasses supply the Comparable ordering.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class DetailToPrint<E> implements Comparable<E> {

    /**
     * The list is shared with subclasses. setLinesToPrint swaps it by reference and bypasses the
     * duplicate check in addLineToPrint.
     */
    protected List<LineToPrint> linesToPrint = new ArrayList<>();
    protected  String lib = "";

    /**
     * Reset to zero at the start of each calculSolde call. After the call it holds the final
     * running total.
     */
    private BigDecimalCompta soldeCourant = new BigDecimalCompta(BigDecimal.ZERO);

    /**
     * Constructeur par défaut
     */
    public DetailToPrint() {
    }


    public List<LineToPrint> getLinesToPrint() {
        return linesToPrint;
    }

    public void setLinesToPrint(List<LineToPrint> linesToPrint) {
        this.linesToPrint = linesToPrint;
    }

    /**
     * Ajout d'une ligne à la liste des lignes
     *
     * @param lineToPrint   Ligne à ajouter
     */
    public void addLineToPrint(LineToPrint lineToPrint) {
        // Ajout de la ligne si elle n'existe pas
        if (!linesToPrint.contains(lineToPrint)) {
            // Duplicates are judged by LineToPrint.equals through contains, which scans the whole
            // list on every add.
            this.linesToPrint.add(lineToPrint);
        }
    }

    /**
     * Ajout d'une liste d'objets LineToPrint
     *
     * @param linesToPrint      Liste de lignes
     */
    public void addAllLinesToPrint(LineToPrint ... linesToPrint) {
        // Each argument goes through addLineToPrint, so a repeat inside the same call is also
        // dropped. A null array throws NullPointerException.
        for(LineToPrint lineToPrint : linesToPrint) {
            addLineToPrint(lineToPrint);
        }
    }

    /**
     * Returns zero for an empty list.
     */
    public BigDecimalCompta getSommeMontantDebit() {
    BigDecimalCompta sommeMontantDebit = new BigDecimalCompta(BigDecimal.ZERO);
    for(LineToPrint line : linesToPrint) {
        sommeMontantDebit = sommeMontantDebit.add(line.getMontantDebit());
        }
        return sommeMontantDebit;
    }

    public BigDecimalCompta getSommeMontantCredit() {
        BigDecimalCompta sommeMontantCredit = new BigDecimalCompta(BigDecimal.ZERO);
        for (LineToPrint line : linesToPrint) {
            sommeMontantCredit = sommeMontantCredit.add(line.getMontantCredit());
        }
        return sommeMontantCredit;
    }

    public  BigDecimalCompta getSommeMontant() {
        // For example, credits of 300 and debits of 120 give 180.
        return getSommeMontantCredit().subtract(getSommeMontantDebit());
    }

    public  String getLib(){
        return lib;
    }
    public void setLib(String lib){
        this.lib = lib;
    }


    /**
     * Calcul le solde courant de chaque ligne
     */
    public void calculSolde() {
        // For each line, the net of credit minus debit is added to that line's existing stored
        // balance, and the result is added to the running total. With fresh lines (credit 100)
        // then (debit 150), the first line gets soldeCredit 100 and the second gets soldeDebit
        // -50. Debit balances are stored as negative values. Only one of the two fields is written
        // per line.
        BigDecimalCompta soldeTempo = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldePrec = new BigDecimalCompta(BigDecimal.ZERO);
        soldeCourant = new BigDecimalCompta(BigDecimal.ZERO);
        for (LineToPrint line : linesToPrint ) {
            // Montant réel entre le crédit et le débit
            soldeTempo = line.getMontantCredit().subtract(line.getMontantDebit());
            // Montant réel précédant
            soldePrec = line.getSoldeCredit().subtract(line.getSoldeDebit());
            // Montant positif
            if (soldeTempo.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0) {
                // Ajout au solde précédent
                soldeTempo = soldePrec.add(soldeTempo);
                // Ajout au solde courant
                soldeCourant = soldeCourant.add(soldeTempo);
                // A running total of exactly zero goes to soldeCredit in this branch.
                if (soldeCourant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0 ) {
                    line.setSoldeCredit(soldeCourant);
                }else {
                    line.setSoldeDebit(soldeCourant);
                }

            } else if (soldeTempo.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= 0) {
                // Ajout au solde précédent
                soldeTempo = soldePrec.add(soldeTempo);
                // Ajout au solde courant
                soldeCourant =  soldeCourant.add(soldeTempo);
                // This branch is reached only for a negative net, and a zero running total goes to
                // soldeDebit here.
                if (soldeCourant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) <= 0) {
                    line.setSoldeDebit(soldeCourant);
                }else {
                    line.setSoldeCredit(soldeCourant);
                }
            }
        }
    }

    /**
     * Solde (crédit - débit) des lignes sans lettrage
     */
    public BigDecimalCompta calculSoldeNonLettre() {
        BigDecimalCompta soldeNonLettre = new BigDecimalCompta(BigDecimal.ZERO);

        for (LineToPrint line : linesToPrint) {
            // Any line that is not a LigneEcritureDetaillee makes this cast throw
            // ClassCastException.
            LigneEcritureDetaillee led = (LigneEcritureDetaillee) line;
            // A lettrage that is null, empty or only whitespace counts as not lettered.
            if (led.getLettrage() == null || led.getLettrage().trim().isEmpty()) {
                soldeNonLettre = soldeNonLettre.add(line.getMontantCredit());
                soldeNonLettre = soldeNonLettre.subtract(line.getMontantDebit());
            }
        }
        return soldeNonLettre;
    }

    /**
     * calculSolde folds each line's stored balance back in, so call this first when recomputing.
     * Otherwise earlier results are counted again.
     */
    public void resetSolde() {
        for(LineToPrint line : linesToPrint ) {
            line.setSoldeCredit(new BigDecimalCompta(BigDecimal.ZERO));
            line.setSoldeDebit(new BigDecimalCompta(BigDecimal.ZERO));
        }
    }

}
