/*
 * Sizes the creation form from the inherited screen dimensions and starts it hidden, leaving the
 * owning controller's show methods to reveal it.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class CreationRubriqueDynamicController extends FicheDynamicController {
    

    public CreationRubriqueDynamicController() {
    }
    
    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
        super.resizeControl(listGP);
        // Spacing scales with the inherited dimensions: a height of 900 gives a vertical gap and
        // padding of 15, and a width of 1200 gives a horizontal gap of 10.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 120.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
        gpFiche.setVisible(false);
    }
}
