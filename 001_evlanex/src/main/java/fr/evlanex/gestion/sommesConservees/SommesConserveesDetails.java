/*
 * Groups one tenant with a list of its detailed ledger lines and a total, as a plain bean with
 * getters and setters. The total starts at zero and is never derived from the list here, so
 * callers must set it. equals and hashCode both use all three fields, so two instances are equal
 * only when tenant, list and total all match.
 */
package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class SommesConserveesDetails {

    private Locataire locataire;
    private List<LigneEcritureDetaillee> listeEcriture;
    private BigDecimalCompta totalLocataire;

    /**
     * Starts with a new zero total, while the tenant and the list stay null until they are set.
     */
    public SommesConserveesDetails() {
        totalLocataire = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public SommesConserveesDetails(Locataire locataire, List<LigneEcritureDetaillee> listeEcriture) {
        this.locataire = locataire;
        this.listeEcriture = listeEcriture;
        // Uses the static BigDecimalCompta.ZERO rather than a new instance, so every object built
        // this way starts with that same zero object.
        this.totalLocataire = (BigDecimalCompta) BigDecimalCompta.ZERO;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public List<LigneEcritureDetaillee> getListeEcriture() {
        return listeEcriture;
    }

    public void setListeEcriture(List<LigneEcritureDetaillee> listeEcriture) {
        this.listeEcriture = listeEcriture;
    }

    public BigDecimalCompta getTotalLocataire() {
        return totalLocataire;
    }

    public void setTotalLocataire(BigDecimalCompta totalLocataire) {
        this.totalLocataire = totalLocataire;
    }

    /**
     * All three fields take part in the hash, so changing any of them through a setter changes it.
     * An instance must not be changed while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.locataire);
        hash = 37 * hash + Objects.hashCode(this.listeEcriture);
        hash = 37 * hash + Objects.hashCode(this.totalLocataire);
        return hash;
    }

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
        final SommesConserveesDetails other = (SommesConserveesDetails) obj;
        if (!Objects.equals(this.locataire, other.locataire)) {
            return false;
        }
        // List equality compares elements pairwise in order, so the same lines in a different
        // order make two objects unequal.
        if (!Objects.equals(this.listeEcriture, other.listeEcriture)) {
            return false;
        }
        if (!Objects.equals(this.totalLocataire, other.totalLocataire)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The total is printed under the label totalProprietaire.
        return "SommesConserveesDetails{" + "locataire=" + locataire + ", listeEcriture=" + listeEcriture + ", totalProprietaire=" + totalLocataire + '}';
    }

}
