/*
 * Sizes the Personne form from the inherited tailleHauteur and tailleLargeur values. resizeForm
 * first lets the parent resize the listed grid panes, then sets the form's spacing, hides the
 * detail tabs and widens the person list.
 */
package fr.evlanex.gestion.personne;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Classe de redimenssionnement de la fenêtre Personne
 */
public class PersonneDynamicController extends FicheDynamicController {
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
       
    public void resizeForm (GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP) {
        super.resizeControl(listGP);
       
        // Gap and padding are both one sixtieth of the height; for a tailleHauteur of 600 this
        // gives 10.
        gpFiche.setVgap(tailleHauteur/60.0);
        gpFiche.setPadding(new Insets(tailleHauteur/60.0));
        
        tabPaneDetails.setVisible(false);
        cbxListePro.setPrefWidth(tailleLargeur/3.0);
    }    
    
}
