package fr.evlanex.app.maj;

/**
 *
 * Cette énumération donne les différents type de base de donnée reconnus
 *
 */
public enum TypeMaj {
    APPLICATION,
    /**
     * majBDD has no branch for COMPTA or SOCIETE, so those values migrate nothing.
     */
    COMPTA,
    METIER,
    PARAMETRE,
    SOCIETE,
   
}
