/*
 * Sizes the refund form: the parent class first resizes every registered grid, then the outer
 * grid's gaps and padding are set to one sixtieth of the inherited height and width values.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class RemboursementDepotGarantieDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, GridPane gpDepensesProprietaire, List<GridPane> listGP) {
        super.resizeControl(listGP);
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }
}
