package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Hides the details tabs and widens the tenant combo box into the space they leave; gpFiche is not
 * used.
 */
public class RegularisationDeChargeDynamicController extends FicheDynamicController {
    
    /**
     * Masque le panneau des détails et élargit la liste des locataires
     * 
     * @param gpFiche
     * @param cbxListeLoc
     * @param tabPaneDetails
     */
    public void resizeForm(GridPane gpFiche, ComboBox cbxListeLoc, TabPane tabPaneDetails) {
        tabPaneDetails.setVisible(false);
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {}
}
