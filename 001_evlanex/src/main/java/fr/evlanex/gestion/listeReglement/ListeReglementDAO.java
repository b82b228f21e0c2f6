/*
 * Declares an empty public class with no fields or methods.
 */
package fr.evlanex.gestion.listeReglement;

public class ListeReglementDAO
{
}
