/*
 * Adapts the shared form resizing of FicheDynamicController to this screen by handing the list of
 * grids to resizeControl.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

class TableauHuissierDynamicController extends FicheDynamicController {

	public TableauHuissierDynamicController() {
	}

	public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
		super.resizeControl(listGP);
	}

}
