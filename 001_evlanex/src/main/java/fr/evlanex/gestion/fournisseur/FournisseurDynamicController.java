/*
 * Adjusts the supplier form layout to the sizes held by FicheDynamicController.
 */
package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class FournisseurDynamicController extends FicheDynamicController {
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Resizes listGP through the parent first. It then sets the gap and padding to
     * tailleHauteur/60 (900 gives 15) and the combo box width to tailleLargeur/3 (1200 gives 400),
     * and hides the details pane.
     */
    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP) {
        super.resizeControl(listGP);
        
        gpFiche.setVgap(tailleHauteur/60.0);
        gpFiche.setPadding(new Insets(tailleHauteur/60.0));
        tabPaneDetails.setVisible(false);
        cbxListePro.setPrefWidth(tailleLargeur/3.0);
    }
}
