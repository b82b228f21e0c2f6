package fr.evlanex.gestion.parametre;

import fr.evlanex.gestion.assurance.ModeCalculContrat;
import fr.evlanex.gestion.rubrique.Rubrique;

/**
 * Type de contrat d'assurance (T_TYPECONTRAT_TCO) : libellé, rubrique de quittancement et mode de calcul.
 */
public class TypeContrat {

    private int num;
    private String libelle;
    private Rubrique rubrique;
    private ModeCalculContrat modeCalculContrat;

    public TypeContrat() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Rubrique getRubrique() {
        return rubrique;
    }

    public void setRubrique(Rubrique rubrique) {
        this.rubrique = rubrique;
    }

    public ModeCalculContrat getModeCalculContrat() {
        return modeCalculContrat;
    }

    public void setModeCalculContrat(ModeCalculContrat modeCalculContrat) {
        this.modeCalculContrat = modeCalculContrat;
    }


    @Override
    public String toString() {
        return libelle;
    }

    /**
     * Equal when num matches, whatever the labels, so that a combo box finds the stored value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return num == ((TypeContrat) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
