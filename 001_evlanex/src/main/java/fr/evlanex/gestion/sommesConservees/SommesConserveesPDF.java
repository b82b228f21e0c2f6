/*
 * Holds the values for one PDF section: an owner, a tenant and four BigDecimalCompta totals, all
 * read and written through getters and setters. Both constructors set every total to zero, so a
 * reader that reads the totals before any setter runs gets zero instead of null. Setters replace
 * the stored references, and the class does no arithmetic of its own.
 */
package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;

/*
Permet de modéliser les différents champs de la section SOMMES CONSERVÉES pour l'édition PDF
 */
public class SommesConserveesPDF {

    private Proprietaire proprietaire;
    private Locataire locataire;

    /**
     * The four totals are never derived from one another here; each is set independently by the
     * caller.
     */
    private BigDecimalCompta totalTP;
    private BigDecimalCompta totalPC;
    private BigDecimalCompta totalDG;
    private BigDecimalCompta totalLocataire;

    /**
     * Owner and tenant stay null with this constructor until their setters are called.
     */
    public SommesConserveesPDF() {
        this.totalTP = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalPC = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalDG = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalLocataire = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * The arguments are stored as given, so a null owner or tenant is accepted and kept.
     */
    public SommesConserveesPDF(Proprietaire proprietaire, Locataire locataire) {
        this.proprietaire = proprietaire;
        this.locataire = locataire;
        this.totalTP = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalPC = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalDG = new BigDecimalCompta(BigDecimal.ZERO);
        this.totalLocataire = new BigDecimalCompta(BigDecimal.ZERO);
    }

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    public BigDecimalCompta getTotalTP() {
        return totalTP;
    }

    /**
     * Passing null here undoes the zero default, so a later reader of the total gets null; the
     * same holds for the other total setters.
     */
    public void setTotalTP(BigDecimalCompta totalTP) {
        this.totalTP = totalTP;
    }

    public BigDecimalCompta getTotalPC() {
        return totalPC;
    }

    public void setTotalPC(BigDecimalCompta totalPC) {
        this.totalPC = totalPC;
    }

    public BigDecimalCompta getTotalDG() {
        return totalDG;
    }

    public void setTotalDG(BigDecimalCompta totalDG) {
        this.totalDG = totalDG;
    }

    public BigDecimalCompta getTotalLocataire() {
        return totalLocataire;
    }

    public void setTotalLocataire(BigDecimalCompta totalLocataire) {
        this.totalLocataire = totalLocataire;
    }

    @Override
    public String toString() {
        // Null fields appear as the text "null", because string concatenation is used.
        return "SommesConserveesPDF{" +
                "proprietaire=" + proprietaire +
                ", locataire=" + locataire +
                ", totalTP=" + totalTP +
                ", totalPC=" + totalPC +
                ", totalDG=" + totalDG +
                ", totalLocataire=" + totalLocataire +
                '}';
    }
}
