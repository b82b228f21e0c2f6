/*
 * Resizes the detail form's grid panes and sets the outer grid's spacing.
 */
package fr.evlanex.gestion.detailEcriture;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

public class DetailEcritureDynamicController extends FicheDynamicController {
	
	public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
		super.resizeControl(listGP);
		// A tailleHauteur of 600 gives a 10-pixel vertical gap.
		gpFiche.setVgap(tailleHauteur/60.0);
	}
}
