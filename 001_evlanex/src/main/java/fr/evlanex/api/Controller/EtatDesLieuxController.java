/*
 * Declares a controller class that holds no fields or methods.
 */
package fr.evlanex.api.Controller;

public class EtatDesLieuxController
{
}
