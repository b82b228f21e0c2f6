/*
 * Sizes the form from the screen dimensions held by FicheDynamicController. After the base
 * resizeControl pass, each listed grid pane and the outer grid get gaps and padding proportional
 * to tailleHauteur and tailleLargeur.
 */
package fr.evlanex.gestion.duplicataBordereauRemise;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class DuplicataBordereauRemiseDynamicController extends FicheDynamicController {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       
    }
    
    public void resizeForm(GridPane gpFiche, ComboBox cbxListe, List<GridPane> listGp){
        super.resizeControl(listGp);
        for(GridPane gp:listGp){
            // For example, a tailleHauteur of 700 gives an hgap of 10 and a padding of 7.
            gp.setHgap(tailleHauteur/70.0);
            gp.setVgap(tailleLargeur/800.0);
            gp.setPadding(new Insets(tailleHauteur/100.0));
        }
        gpFiche.setVgap(tailleHauteur/60.0);
        cbxListe.setPrefWidth(Double.MAX_VALUE);
        gpFiche.setPadding(new Insets(tailleHauteur/60.0));
    }
}
