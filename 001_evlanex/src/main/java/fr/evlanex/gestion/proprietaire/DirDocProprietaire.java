/*
 * Declares an enum with two constants, Reddition and Autres.
 */
package fr.evlanex.gestion.proprietaire;

public enum DirDocProprietaire {

    Reddition, Autres
}
