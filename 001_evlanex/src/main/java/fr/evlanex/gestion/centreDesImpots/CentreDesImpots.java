/*
 * Tax-office centre record, with no fields of its own beyond those of Personne.
 */
package fr.evlanex.gestion.centreDesImpots;

import fr.evlanex.gestion.personne.Personne;

public class CentreDesImpots extends Personne {}
