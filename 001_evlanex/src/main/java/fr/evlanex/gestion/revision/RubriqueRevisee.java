/*
 * Extends Rubrique with a current value (valeurRub) and a revised value (nouvelleValeurRub), a
 * list of other revised rubrics, a revision type string and a lot number. Revision sums the
 * revised values into its total and writes both values into the mail-merge rows. Equality and
 * ordering use the inherited getNumProp and isAugmenterInt only.
 */
package fr.evlanex.gestion.revision;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RubriqueRevisee extends Rubrique {

    private BigDecimalCompta valeurRub;
    private BigDecimalCompta nouvelleValeurRub;
    private List<RubriqueRevisee> listRubriquesPourPourcentage = new ArrayList<>();
    private String typeRevisionRub;
    private int lotNum;

    /**
     * The revised value starts at zero so that Revision.getTotal can add it before a value is set;
     * valeurRub starts null.
     */
    public RubriqueRevisee() {
        nouvelleValeurRub = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public BigDecimalCompta getValeurRub() {
        return valeurRub;
    }

    public void setValeurRub(BigDecimalCompta valeurRub) {
        this.valeurRub = valeurRub;
    }

    public BigDecimalCompta getNouvelleValeurRub() {
        return nouvelleValeurRub;
    }

    public void setNouvelleValeurRub(BigDecimalCompta nouvelleValeurRub) {
        this.nouvelleValeurRub = nouvelleValeurRub;
    }

    public List<RubriqueRevisee> getListRubriquesPourPourcentage() {
        return listRubriquesPourPourcentage;
    }

    public void setListRubriquesPourPourcentage(List<RubriqueRevisee> listRubriquesPourPourcentage) {
        this.listRubriquesPourPourcentage = listRubriquesPourPourcentage;
    }

    public void addRubriquePourPourcentage(RubriqueRevisee rubrique) {
        listRubriquesPourPourcentage.add(rubrique);
    }

    public String getTypeRevisionRub() {
        return typeRevisionRub;
    }

    public void setTypeRevisionRub(String typeRevisionRub) {
        this.typeRevisionRub = typeRevisionRub;
    }

    public int getLotNum() {
        return lotNum;
    }

    public void setLotNum(int lotNum) {
        this.lotNum = lotNum;
    }

    /**
     * Two instances are equal when they have the same class and the same getNumProp value; the
     * values, type, lot number and list are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RubriqueRevisee other = (RubriqueRevisee) obj;
        if (other.getNumProp() != (getNumProp())) {
            return false;
        }
        return true;
    }

    /**
     * Orders by isAugmenterInt in descending order, so a higher value sorts first. For example, 1
     * on this rubric and 0 on rub2 returns -1, which places this rubric before rub2; equal values
     * return 0.
     */
    public int compareTo(RubriqueRevisee rub2) {
        if (rub2.isAugmenterInt() > isAugmenterInt()) {
            return 1;
        }
        if (rub2.isAugmenterInt() < isAugmenterInt()) {
            return -1;
        } else {
            return 0;
        }
    }

}
