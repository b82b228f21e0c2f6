/*
 * Sizes the tax-office form: resizeForm lets the inherited resizeControl handle the grid panes,
 * hides the details tab pane and sets the combo box to a third of tailleLargeur.
 */
package fr.evlanex.gestion.centreDesImpots;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class CentreDesImpotsDynamicController extends FicheDynamicController{


    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP) {
        super.resizeControl(listGP);
        tabPaneDetails.setVisible(false);
        cbxListePro.setPrefWidth(tailleLargeur/3.0);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }
}
