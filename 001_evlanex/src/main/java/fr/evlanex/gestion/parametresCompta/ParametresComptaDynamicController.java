/*
 * Sets the form grid's padding on every side to the inherited tailleHauteur divided by 60 (600
 * gives 10), then passes the grid list to the parent's resizeControl.
 */
package fr.evlanex.gestion.parametresCompta;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class ParametresComptaDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, List<GridPane> listGp) {
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
        super.resizeControl(listGp);
    }
}
