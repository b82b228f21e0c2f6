/*
 * Floating-view controller with an empty initialize; resizeForm has the parent class resize the
 * given grids, then spaces the outer grid from inherited size values.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class VueFlottanteDynamicController extends FicheDynamicController {

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    
    public void resizeForm(List<GridPane> listGp ,GridPane gpFiche) {
        super.resizeControl(listGp);

        // Gaps and padding are one sixtieth of the inherited sizes, so a height of 600 gives 10.
        gpFiche.setVgap(tailleHauteur /60.0);
        gpFiche.setHgap(tailleLargeur /60.0);
        gpFiche.setPadding(new Insets(tailleHauteur /60.0));

    }

}
