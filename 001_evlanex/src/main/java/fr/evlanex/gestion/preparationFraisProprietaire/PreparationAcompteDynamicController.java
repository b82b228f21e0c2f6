/*
 * Declares a subclass of FicheDynamicController that adds no members.
 */
package fr.evlanex.gestion.preparationFraisProprietaire;

import fr.evlanex.app.commons.FicheDynamicController;

public class PreparationAcompteDynamicController
        extends FicheDynamicController {

}
