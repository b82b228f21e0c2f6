/*
 * Lays out the parameter form. resizeForm first lets the inherited resizeControl size the listed
 * grids, then sets the main grid's gap and padding from the inherited tailleHauteur and shows the
 * tab pane.
 */
package fr.evlanex.app.parametre;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class ParametreDynamicController extends FicheDynamicController {

    /**
     * Redimensionne le formulaire en s'appuyant sur resizeControl de FicheDynamicController.
     */
    public void resizeForm(GridPane gpFiche, TabPane tabPaneDetails, List<GridPane> listGp) {
        super.resizeControl(listGp);

        // With tailleHauteur at 600, the vertical gap and each padding side are 10.
        gpFiche.setVgap(tailleHauteur / 60.0);

        tabPaneDetails.setVisible(true);

        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Rien à initialiser ici.

    }

}
