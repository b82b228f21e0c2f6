package fr.evlanex.gestion.parametre;

/**
 * Type d'attestation (T_TYPEATTESTATION_TAT) : libellé et nombre de mois avant relance.
 */
public class TypeAttestation {

    private int num;
    private String libelle;
    private int nbMoisRelance;

    public TypeAttestation() {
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

    public int getNbMoisRelance() {
        return nbMoisRelance;
    }

    public void setNbMoisRelance(int nbMoisRelance) {
        this.nbMoisRelance = nbMoisRelance;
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
        return num == ((TypeAttestation) o).num;
    }

    @Override
    public int hashCode() {
        return num;
    }
}
