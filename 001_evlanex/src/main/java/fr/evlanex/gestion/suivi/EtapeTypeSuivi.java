package fr.evlanex.gestion.suivi;

/**
 * Etape d'un type de suivi (T_ETAPETYPESUIVI_ETS) : libellé, ordre dans le suivi et nombre de jours avant relance.
 */
public class EtapeTypeSuivi {

    private int num;
    private String libelle;
    private int ordre;
    private int nbJoursRelance;
    private TypeSuivi typeSuivi;

    public EtapeTypeSuivi() {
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

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public int getNbJoursRelance() {
        return nbJoursRelance;
    }

    public void setNbJoursRelance(int nbJoursRelance) {
        this.nbJoursRelance = nbJoursRelance;
    }

    public TypeSuivi getTypeSuivi() {
        return typeSuivi;
    }

    public void setTypeSuivi(TypeSuivi typeSuivi) {
        this.typeSuivi = typeSuivi;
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
        return num == ((EtapeTypeSuivi) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
