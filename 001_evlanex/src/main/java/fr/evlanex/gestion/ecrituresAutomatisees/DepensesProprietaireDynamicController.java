/*
 * Sizes the expense form's outer grid: both gaps and the padding are one sixtieth of the screen
 * dimensions inherited from FicheDynamicController.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class DepensesProprietaireDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, GridPane gpDepensesProprietaire, List<GridPane> listGP) {
        super.resizeControl(listGP);
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 60.0);

        // padding
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));

    }

}
