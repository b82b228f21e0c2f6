/*
 * Adapts the ledger form's layout by passing its list of grid panes to the inherited
 * resizeControl.
 */
package fr.evlanex.gestion.grandLivreGeneral;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

public class GrandLivreGeneralDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
        super.resizeControl(listGP);
    }

}
