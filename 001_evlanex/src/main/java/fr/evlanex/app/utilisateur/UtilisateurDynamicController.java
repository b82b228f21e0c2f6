/*
 * Sizes the user screen's panes: the main combo box stretches to full width, and the card's gaps
 * and padding are one sixtieth of the inherited tailleHauteur.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class UtilisateurDynamicController extends FicheDynamicController {

    public void resizeForm(List<GridPane> listGp, GridPane gpFiche, ComboBox cbxMain) {
        super.resizeControl(listGp);
        cbxMain.setPrefWidth(Double.MAX_VALUE);
        // Example: a tailleHauteur of 600 gives gaps and padding of 10.
        gpFiche.setVgap(tailleHauteur/60);
        gpFiche.setPadding(new Insets(tailleHauteur/60));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
