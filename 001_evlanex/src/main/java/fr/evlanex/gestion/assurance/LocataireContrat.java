/*
 * Links a tenant to a contract together with a rate (taux). LocataireContratDAO fills these
 * objects and stores them in a table keyed by tenant number and contract number. equals and
 * hashCode accept null in any of the three fields.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;

public class LocataireContrat {
    private Locataire locataire;
    private Contrat contrat;
    private BigDecimalCompta taux;

    /**
     * The DAO uses this empty constructor and fills the fields through setters while reading
     * result rows.
     */
    public LocataireContrat() {
    }

    public LocataireContrat(Locataire locataire, Contrat contrat, BigDecimalCompta taux) {
        this.locataire = locataire;
        this.contrat = contrat;
        this.taux = taux;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public Contrat getContrat() {
        return contrat;
    }

    public void setContrat(Contrat contrat) {
        this.contrat = contrat;
    }

    public BigDecimalCompta getTaux() {
        return taux;
    }

    public void setTaux(BigDecimalCompta taux) {
        this.taux = taux;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocataireContrat that = (LocataireContrat) o;

        // Each field is compared null-safely. Two nulls count as equal, while null against a value
        // does not.
        if (locataire != null ? !locataire.equals(that.locataire) : that.locataire != null) return false;
        if (contrat != null ? !contrat.equals(that.contrat) : that.contrat != null) return false;
        return taux != null ? taux.equals(that.taux) : that.taux == null;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 0 to the hash, which matches the null handling in equals.
        int result = locataire != null ? locataire.hashCode() : 0;
        result = 31 * result + (contrat != null ? contrat.hashCode() : 0);
        result = 31 * result + (taux != null ? taux.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LocataireContrat{" +
                "locataire=" + locataire +
                ", contrat=" + contrat +
                ", taux=" + taux +
                '}';
    }
}
