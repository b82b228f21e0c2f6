/*
 * Lists where a settlement can come from, each value paired with an integer code that getValue
 * returns and from maps back.
 */
package fr.evlanex.gestion.reglementLocataire;

public enum OrigineReglement {
    REGLEMENT_STANDARD(1),
    PRELEVEMENT_LOCATAIRE(2),
    VIREMENT_ORGANISME(3),
    REAFFECTATION_AUTOMATIQUE_TROP_PERCU(4);

    private final int value;

    public int getValue() {
        return value;
    }

    public static OrigineReglement from(int value) {
        switch (value) {
            case 2:
                return PRELEVEMENT_LOCATAIRE;
            case 3:
                return VIREMENT_ORGANISME;
            case 4:
                return REAFFECTATION_AUTOMATIQUE_TROP_PERCU;
            // Any code other than 2, 3 or 4, including 0 or negatives, gives REGLEMENT_STANDARD.
            default:
                return REGLEMENT_STANDARD;
        }
    }

    private OrigineReglement(int value) {
        this.value=value;
    }
}
