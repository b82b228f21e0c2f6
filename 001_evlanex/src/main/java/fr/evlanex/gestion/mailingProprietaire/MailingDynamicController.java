/*
 * Sets the form's vertical gap and padding from the inherited tailleHauteur divided by 60, after
 * resizing the given grids; a tailleHauteur of 600 gives 10.
 */
package fr.evlanex.gestion.mailingProprietaire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class MailingDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
        super.resizeControl(listGP);
        
        // gp global
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }
}
