/*
 * Adapts the unpaid-tenants screen layout by passing its grid pane list to the inherited
 * resizeControl.
 */
package fr.evlanex.gestion.impayesLocataires;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

public class ImpayesLocatairesDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
        super.resizeControl(listGP);
    }
}
