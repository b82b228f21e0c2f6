package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.proprietaire.Proprietaire;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Classe SommesConservees
 *
 * Permet de représenter les sommes conservées d'un propriétaire
 */
public class SommesConservees {

    private Proprietaire proprietaire;
    private List<SommesConserveesDetails> listeSommesConserveesDetails;
    private BigDecimalCompta totalProprietaire;
    private BigDecimalCompta soldeProprietaire;

    // Constructeur SommesConservees
    // Rôle : Créer une instance de la classe SommesConservees avec des données
    // par défaut.
    public SommesConservees() {
        // Initialise les attributs par défaut
        this.listeSommesConserveesDetails = new ArrayList<>();
        // Only the total is set here; proprietaire and soldeProprietaire stay null until their
        // setters are called.
        this.totalProprietaire = new BigDecimalCompta(BigDecimal.ZERO);
    }

    // Constructeur SommesConservees
    // Rôle : Créer une instance de la classe SommesConservees avec un
    // propriétaire et une liste de détails de sommes conservées spécifiés,
    // et initialiser le total du propriétaire à zéro.
    // Données en entrée : un objet de type Proprietaire (proprietaire) et une
    // liste d'objets de type SommesConserveesDetails
    public SommesConservees(Proprietaire proprietaire, List<SommesConserveesDetails> listeSommesConserveesDetails) {
        this.proprietaire = proprietaire;
        // The caller's list is kept as is, not copied, so later changes made through either
        // reference are shared.
        this.listeSommesConserveesDetails = listeSommesConserveesDetails;
        // soldeProprietaire is left null, as in the other constructor.
        this.totalProprietaire = (BigDecimalCompta) BigDecimalCompta.ZERO;
    }

    // getProprietaire
    // Rôle : Obtenir le propriétaire associé aux sommes conservées.
    // Données en sortie : un objet de type Proprietaire
    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    // setProprietaire
    // Rôle : Définir le propriétaire associé aux sommes conservées.
    // Données en entrée : un objet de type Proprietaire (proprietaire)
    public void setProprietaire(Proprietaire proprietaire) {
        this.proprietaire = proprietaire;
    }

    // getListeSommesConserveesDetails
    // Rôle : Obtenir la liste des détails de sommes conservées associée aux
    // sommes conservées.
    // Données en sortie : une liste d'objets de type SommesConserveesDetails
    public List<SommesConserveesDetails> getListeSommesConserveesDetails() {
        return listeSommesConserveesDetails;
    }

    // setListeSommesConserveesDetails
    // Rôle : Définir la liste de détails de sommes conservées associée aux
    // sommes conservées.
    // Données en entrée : une liste d'objets de type SommesConserveesDetails
    public void setListeSommesConserveesDetails(List<SommesConserveesDetails> listeSommesConserveesDetails) {
        this.listeSommesConserveesDetails = listeSommesConserveesDetails;
    }

    // getTotalProprietaire
    // Rôle : Obtenir le total des sommes conservées associées au
    // propriétaire.
    // Données en sortie : un objet de type BigDecimalCompta
    public BigDecimalCompta getTotalProprietaire() {
        return totalProprietaire;
    }

    // setTotalProprietaire
    // Rôle : Définir le total des sommes conservées associées au propriétaire.
    // Données en entrée : un objet de type BigDecimalCompta (totalProprietaire)
    public void setTotalProprietaire(BigDecimalCompta totalProprietaire) {
        this.totalProprietaire = totalProprietaire;
    }

    // getSoldeProprietaire
    // Rôle : Obtenir le solde des sommes conservées associées au
    // propriétaire.
    // Données en sortie : un objet de type BigDecimalCompta
    /**
     * @return the soldeProprietaire
     */
    public BigDecimalCompta getSoldeProprietaire() {
        return soldeProprietaire;
    }

    // setSoldeProprietaire
    // Rôle : Définir le solde des sommes conservées associées au propriétaire.
    // Données en entrée : un objet de type BigDecimalCompta (soldeProprietaire)
    /**
     * @param soldeProprietaire the soldeProprietaire to set
     */
    public void setSoldeProprietaire(BigDecimalCompta soldeProprietaire) {
        this.soldeProprietaire = soldeProprietaire;
    }

    // hashCode
    // Rôle : Redéfinition de la méthode hashCode, calculée à partir du
    // numéro du propriétaire, comme equals
    // Données en entrée : Aucune
    // Retourne : valeur Integer caractérisant la classe
    @Override
    public int hashCode() {
        // Mixes the owner's number with multiplier 73 from a seed of 5;
        // the detail list, the total and soldeProprietaire do not take part in the hash.
        int hash = 5;
        hash = 73 * hash + Objects.hashCode(this.proprietaire == null ? null : this.proprietaire.getNum());
        return hash;
    }

    // equals
    // Rôle : Redéfinition de la méthode equals, ici on redéfinit la méthode pour comparer le numéro du propriétaire
    // Données en entrée : l'objet à comparer
    // Retourne : valeur booléenne indiquant l'égalité
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before anything is
        // dereferenced.
        if (!(obj instanceof SommesConservees)) {
            return false;
        }
        SommesConservees somme = (SommesConservees) obj;
        // Two instances match on the owner's number alone, whatever their details or totals. If an
        // owner is not set, they match only when neither owner is set.
        if (this.getProprietaire() == null || somme.getProprietaire() == null) {
            return this.getProprietaire() == somme.getProprietaire();
        }
        return this.getProprietaire().getNum() == somme.getProprietaire().getNum();
    }

    // toString
    // Rôle : Renvoyer une représentation sous forme de chaîne de caractères de cet objet SommesConservees
    // Données en entrée : aucune
    // Retourne : une valeur String
    @Override
    public String toString() {
        // The whole detail list is printed, so the text grows with the number of details;
        // soldeProprietaire is not shown.
        return "SommesConservees{" + "proprietaire=" + proprietaire + ", listeSommesConserveesDetails=" + listeSommesConserveesDetails + ", totalProprietaire=" + totalProprietaire + '}';
    }

    
}
