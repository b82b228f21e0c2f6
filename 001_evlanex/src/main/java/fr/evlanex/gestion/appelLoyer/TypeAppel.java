package fr.evlanex.gestion.appelLoyer;

/**
 * Énumération représentant un type d'appel de loyer.
 */
public enum TypeAppel {

    /**
     * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
     * changes it.
     */
    AVIS,
    QUITTANCE,
    AUTRE,
    AVISQUITTANCE;
}
