/*
 * Sizes the index form's JavaFX layout from the inherited tailleHauteur and tailleLargeur: gaps
 * and padding are one sixtieth of a dimension, the combo box takes a third of the width, and the
 * details grid is hidden.
 */
package fr.evlanex.gestion.indice;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class IndiceDynamicController extends FicheDynamicController {
    
    public void resizeForm(GridPane gpFiche, ComboBox cbxListe,
            GridPane gpDetails, List<GridPane> listGp) {
        // Lets the parent resize the listed grids before this form's own spacing is set.
        super.resizeControl(listGp);
        
        gpFiche.setVgap(tailleHauteur / 60.0);
        // With tailleLargeur 1200, the hgap is 20 and the combo box is 400 wide.
        gpFiche.setHgap(tailleLargeur / 60.0);
        
        gpDetails.setVisible(false);
        
        cbxListe.setPrefWidth(tailleLargeur / 3.0);
        
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
