/*
 * Sizes a form: resizeControl handles every listed grid pane, then gpFiche gaps and padding are
 * set to a sixtieth of the inherited size values.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class DepensesLocataireDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, GridPane gpDepensesProprietaire, List<GridPane> listGP) {
        // On résize les objets
        super.resizeControl(listGP);

        // For example, a tailleHauteur of 600 gives a 10-pixel vertical gap.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }
}
