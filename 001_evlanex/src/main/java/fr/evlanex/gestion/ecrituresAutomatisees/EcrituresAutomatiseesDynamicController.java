/*
 * Pads the details grid on every side by one fiftieth of the inherited height value tailleHauteur.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class EcrituresAutomatiseesDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gp, GridPane gpDetails) {
        gpDetails.setPadding(new Insets(tailleHauteur / 50.0));
    }

}
