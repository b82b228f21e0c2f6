/*
 * Lays out the departure form: the base class resizes listGp, the tenant combo takes full width,
 * details stay hidden, and gaps and padding are tailleHauteur/60 (600 gives 10).
 */
package fr.evlanex.gestion.departLocataire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class DepartLocataireDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, GridPane gpDetails, ComboBox cbxListe, List<GridPane> listGp) {
        super.resizeControl(listGp);

        cbxListe.setPrefWidth(Double.MAX_VALUE);
        gpDetails.setVisible(false);
        
        gpFiche.setVgap(tailleHauteur / 60.);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.));

    }
}
