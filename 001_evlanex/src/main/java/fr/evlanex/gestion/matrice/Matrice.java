/*
 * Holds a matrice number, its lot and its list of LigneMatrice, and derives signed totals from
 * those lines for mail merge. Each total walks the lines, subtracting the amount when the rubrique
 * type ends with "-" and adding it otherwise. getListPublipostage returns five values in the same
 * order as the five field names built by getListChampPublipostage.
 */
package fr.evlanex.gestion.matrice;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.lot.Lot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Matrice {

    private int num;
    private Lot lot;
    /**
     * This field is static, so one list is shared by every Matrice, and each
     * getListChampPublipostage call replaces it.
     */
    private static List<Object> listChampPubli;

    public List<LigneMatrice> getLesLignesMatrice() {
        return lesLignesMatrice;
    }

    public void setLesLignesMatrice(List<LigneMatrice> lesLignesMatrice) {
        this.lesLignesMatrice = lesLignesMatrice;
    }
    
    /**
     * Both constructors start this list empty. The totals iterate it, so it must be non-null when
     * they are called.
     */
    private List<LigneMatrice> lesLignesMatrice;

    /**
     * Constructeur vide
     */
    public Matrice() {
        this.lesLignesMatrice = new ArrayList<>();
    }
    
    public Matrice(int num, Lot lot) {
        this.num = num;
        this.lot = lot;
        this.lesLignesMatrice = new ArrayList<>();
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Lot getLot() {
        return lot;
    }

    public void setLot(Lot lot) {
        this.lot = lot;
    }

    /**
     * Signed sum of the permanent lines only. Permanent lines of 100 (type "A") and 30 (type "B-")
     * give 70, and non-permanent lines are ignored.
     */
    public BigDecimalCompta getMontantRubPermanentes() {
        BigDecimalCompta montantRubPermanentes = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneMatrice ligneMatrice : lesLignesMatrice) {
            if (ligneMatrice.isPermanentProp()) {
                if (ligneMatrice.getRubriqueProp().getTypeProp().endsWith("-")) {
                    montantRubPermanentes = montantRubPermanentes.subtract(ligneMatrice.getMontantProp());
                } else {
                    montantRubPermanentes = montantRubPermanentes.add(ligneMatrice.getMontantProp());
                }

            }
        }
        return montantRubPermanentes;
    }

    /**
     * Signed sum over all lines regardless of the permanent flag, which gives zero for an empty
     * list.
     */
    public BigDecimalCompta getMontant() {
        BigDecimalCompta montantLignesMatrices = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneMatrice ligneMatrice : lesLignesMatrice) {
            if (ligneMatrice.getRubriqueProp().getTypeProp().endsWith("-")) {
                montantLignesMatrices = montantLignesMatrices.subtract(ligneMatrice.getMontantProp());
            } else {
                montantLignesMatrices = montantLignesMatrices.add(ligneMatrice.getMontantProp());
            }

        }
        return montantLignesMatrices;
    }

    /**
     * Signed sum restricted to lines whose rubrique number is 1.
     */
    public BigDecimalCompta getMontantHC() {
        BigDecimalCompta montantHC = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneMatrice ligneMatrice : lesLignesMatrice) {
            if (ligneMatrice.getRubriqueProp().getNumProp() == 1) {
                if (ligneMatrice.getRubriqueProp().getTypeProp().endsWith("-")) {
                    montantHC = montantHC.subtract(ligneMatrice.getMontantProp());
                } else {
                    montantHC = montantHC.add(ligneMatrice.getMontantProp());
                }

            }
        }
        return montantHC;
    }

    /**
     * Order is getMontant times 12, getMontant, the permanent total, the rubrique 1 total, then
     * getMontant minus the rubrique 1 total. With 500 on rubrique 1 (type "A") and 50 on a "-"
     * rubrique, this gives 5400, 450, the permanent total, 500 and -50.
     */
    public List<Object> getListPublipostage() {

        List<Object> dataRecord = new ArrayList<>();
        dataRecord.add(getMontant().multiply(new BigDecimalCompta(12.0)));
        dataRecord.add(getMontant());
        dataRecord.add(getMontantRubPermanentes());
        dataRecord.add(getMontantHC());

        dataRecord.add(getMontant().subtract(getMontantHC()));
        return dataRecord;
    }

    public static List<Object> getListChampPublipostage(String prefixe) {
        Object[] arrayChampPubli = {
            prefixe + "MAT_LoyerAnnuel",
            prefixe + "MAT_Montant",
            prefixe + "MAT_MontantPermanent",
            prefixe + "MAT_MontantHC",
            prefixe + "MAT_MontantCharges"};

        // A LinkedList copy of the array, so callers can add or remove names without touching the
        // fixed-size Arrays.asList view.
        listChampPubli = new LinkedList<>(Arrays.asList(arrayChampPubli));
        return listChampPubli;
    }
}
