/*
 * Sizes the tenant form from the window dimensions held by the parent class and hides the details
 * tab pane.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Controller dynamiques des fenêtres de gestion des locataires
 * 
 */
public class LocataireDynamicController extends FicheDynamicController {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    public void resizeForm(GridPane gpFiche, ComboBox cbxListeLoc, TabPane tabPaneDetails, List<GridPane> listGP) {
        super.resizeControl(listGP);
        // Gap and padding scale with height; with tailleHauteur 900 both become 15.0, and with
        // tailleLargeur 1200 the combo box gets 400.0.
        gpFiche.setVgap(tailleHauteur / 60.0);

        tabPaneDetails.setVisible(false);

        cbxListeLoc.setPrefWidth(tailleLargeur / 3.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }

}
