package fr.evlanex.gestion.appelLoyer;

/**
 * Classe ne faisant pas partie de l'ERD mais permettant de gérer les filtres
 * sur les soldes et quittances
 *
 */
public class AvisQuittance {

    /**
     * Pairs a notice with its receipt. The constructor stores both references as given, without
     * any check, so either may be null.
     */
    private Appel avis;
    private Appel quittance;

    public AvisQuittance(Appel avis, Appel quittance) {
        this.avis = avis;
        this.quittance = quittance;
    }

    public Appel getAvis() {
        return avis;
    }

    public void setAvis(Appel avis) {
        this.avis = avis;
    }

    public Appel getQuittance() {
        return quittance;
    }

    public void setQuittance(Appel quittance) {
        this.quittance = quittance;
    }

}
