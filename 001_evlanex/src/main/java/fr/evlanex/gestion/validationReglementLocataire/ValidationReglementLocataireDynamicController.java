/*
 * Scales the spacing of the validation form and the width of its two combo boxes from the
 * inherited tailleHauteur and tailleLargeur values; resizeForm is its only working method.
 */
package fr.evlanex.gestion.validationReglementLocataire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class ValidationReglementLocataireDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, ComboBox cbxListe, ComboBox cbxlisteLocataire, List<GridPane> listGp) {
        super.resizeControl(listGp);
        for (GridPane gp : listGp) {
            // The horizontal gap follows the height and the vertical gap follows the width; with
            // tailleHauteur 700 the gap is 10 and the padding is 7.
            gp.setHgap(tailleHauteur / 70.0);
            gp.setVgap(tailleLargeur / 800.0);
            gp.setPadding(new Insets(tailleHauteur / 100.0));
        }
        gpFiche.setVgap(tailleHauteur / 60.0);
        cbxListe.setPrefWidth(tailleLargeur / 3.0);
        cbxlisteLocataire.setPrefWidth(tailleLargeur / 3.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
}
