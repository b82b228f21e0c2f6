/*
 * Declares three constants in order: LETTREES, NONLETTREES and TOUTES.
 */
package fr.evlanex.gestion.rapprochementBancaire;

public enum TypeLettrage {

    LETTREES, NONLETTREES, TOUTES;

}
