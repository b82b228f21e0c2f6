/*
 * Holds one insurance contract: its number, the insurer, the contract type, an amount with a flag
 * saying whether that amount is a percentage, and the contract reference text. ContratDAO builds
 * these objects from query rows and, after an insert, copies the key the database generated into
 * num. equals and hashCode both cover all six fields, so two copies loaded separately are equal
 * only when every value matches, including the nested insurer and type.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.parametre.TypeContrat;

import java.util.Objects;

public class Contrat {

    private int num;

    private Assureur assureur;

    private TypeContrat typeContrat;

    /**
     * A new contract starts with a zero amount rather than null, so ContratDAO can call
     * toBigDecimal on it even if setMontant was never called.
     */
    private BigDecimalCompta montant = new BigDecimalCompta(0.0);

    /**
     * Boxed Boolean with no default, so it stays null until setPourcentage is called.
     */
    private Boolean pourcentage;

    private String numContrat;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Assureur getAssureur() {
        return assureur;
    }

    public void setAssureur(Assureur assureur) {
        this.assureur = assureur;
    }

    public TypeContrat getTypeContrat() {
        return typeContrat;
    }

    public void setTypeContrat(TypeContrat typeContrat) {
        this.typeContrat = typeContrat;
    }

    public BigDecimalCompta getMontant() {
        return montant;
    }

    public void setMontant(BigDecimalCompta montant) {
        this.montant = montant;
    }

    public Boolean getPourcentage() {
        return pourcentage;
    }

    /**
     * Unboxes pourcentage, so calling this before setPourcentage throws NullPointerException; true
     * gives "Pourcentage" and false gives "Montant".
     */
    public String getPourcentageToString() {
        return pourcentage ? "Pourcentage" : "Montant";
    }

    public void setPourcentage(Boolean pourcentage) {
        this.pourcentage = pourcentage;
    }

    public String getNumContrat() {
        return numContrat;
    }

    public void setNumContrat(String numContrat) {
        this.numContrat = numContrat;
    }

    /**
     * Mixes the same six fields that equals compares, starting from 7 and multiplying by 17 at
     * each step, so equal contracts hash alike. Every field is mutable, so changing one after the
     * object is put in a HashSet or used as a map key makes it unfindable there.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.num;
        hash = 17 * hash + Objects.hashCode(this.assureur);
        hash = 17 * hash + Objects.hashCode(this.typeContrat);
        hash = 17 * hash + Objects.hashCode(this.montant);
        hash = 17 * hash + Objects.hashCode(this.pourcentage);
        hash = 17 * hash + Objects.hashCode(this.numContrat);
        return hash;
    }

    /**
     * Uses null-safe Objects.equals for the object fields, and compares getClass rather than using
     * instanceof, so a subclass instance never equals a plain Contrat.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Contrat other = (Contrat) obj;
        if (this.num != other.num) {
            return false;
        }
        if (!Objects.equals(this.numContrat, other.numContrat)) {
            return false;
        }
        if (!Objects.equals(this.assureur, other.assureur)) {
            return false;
        }
        if (!Objects.equals(this.typeContrat, other.typeContrat)) {
            return false;
        }
        if (!Objects.equals(this.montant, other.montant)) {
            return false;
        }
        if (!Objects.equals(this.pourcentage, other.pourcentage)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Contrat{" + "num=" + num + ", assureur=" + assureur + ", typeContrat=" + typeContrat + ", montant=" + montant + ", pourcentage=" + pourcentage + ", numContrat=" + numContrat + '}';
    }

}
