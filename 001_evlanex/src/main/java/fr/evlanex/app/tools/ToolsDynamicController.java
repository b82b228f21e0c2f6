/*
 * Exposes resizeForm, which hands a list of grid panes to the inherited resizeControl for
 * resizing.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

public class ToolsDynamicController extends FicheDynamicController {

	public void resizeForm(final GridPane gpFiche, final List<GridPane> listGP) {
		// Resizing is done entirely by the parent's resizeControl, which receives only the list.
		super.resizeControl(listGP);
	}

}
