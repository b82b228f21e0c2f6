/*
 * Groups the invoices paid to one supplier for a cheque letter and turns them into mail-merge
 * data. It builds a list of field names from a prefix, and a matching list of values. The values
 * start with the summed amount and that amount written in French words, followed by the supplier's
 * own fields.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.FrenchNumberToWords;
import fr.evlanex.gestion.fournisseur.Fournisseur;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LettreCheque {

    private List<Facture> factures;
    private Fournisseur fournisseur;

    private static List<Object> listChampPubli;

    public LettreCheque(List<Facture> factures, Fournisseur fournisseur) {
        this.factures = factures;
        this.fournisseur = fournisseur;
    }

    public LettreCheque() {
        this.factures = new ArrayList<Facture>();
    }

    public List<Facture> getFactures() {
        return factures;
    }

    public void setFactures(List<Facture> factures) {
        this.factures = factures;
    }

    public Fournisseur getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(Fournisseur fournisseur) {
        this.fournisseur = fournisseur;
    }

    ////////// IN UTILITY
    public BigDecimalCompta getMontantTotal(){
        // Starts from zero, so an empty invoice list gives a zero total. Each add result is
        // reassigned to build the running sum; for example, 120.50 and 79.50 give 200.00.
        BigDecimalCompta montantTotal= new BigDecimalCompta(BigDecimal.ZERO);
        for (Facture facture : factures) {
            montantTotal=montantTotal.add(facture.getMontant());
        }
        return montantTotal;
    }


    ////////// IN PUBLIPOSTAGE
    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = new Object[]{
                prefixe + "FAC_MontantGlobal",
                prefixe + "FAC_MontantToutesLettresGlobal",
        };
        // The copy into a LinkedList is needed because Arrays.asList returns a fixed-size list and
        // the supplier field names are appended next.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        for (Object obj : Fournisseur.getListChampPublipostage(prefixe)) {
            listChampPubli.add(obj);
        }
        return listChampPubli;
    }


    public List<Object> getListPublipostage() {
        List dataRecord = new ArrayList();
        // Values must follow the same order as the names from getListChampPublipostage: global
        // amount, amount in words, then the supplier values.
        dataRecord.add(getMontantTotal());
        dataRecord.add(FrenchNumberToWords.convert(getMontantTotal()));
        for (Object obj : fournisseur.getListPublipostage()) {
            dataRecord.add(obj);
        }
        return dataRecord;
    }
}
