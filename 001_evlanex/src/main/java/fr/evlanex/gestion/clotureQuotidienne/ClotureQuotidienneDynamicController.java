/*
 * Resizes the daily closing form by handing the given grid panes to the inherited resizeControl.
 */
package fr.evlanex.gestion.clotureQuotidienne;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

class ClotureQuotidienneDynamicController extends FicheDynamicController {

    public ClotureQuotidienneDynamicController() {
    }

    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {

        super.resizeControl(listGP);

    }

}
