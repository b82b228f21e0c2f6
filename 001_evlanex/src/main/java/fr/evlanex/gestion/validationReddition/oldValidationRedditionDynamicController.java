/*
 * Lays out the validation form's grids. It scales gaps and padding from the inherited
 * tailleHauteur and tailleLargeur sizes and lets the listed controls stretch to the full width of
 * their cells.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Control;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class oldValidationRedditionDynamicController extends FicheDynamicController {  
    
    /**
     * Runs the parent resizing on listGp first. For a height of 900, the filter hgap, the fiche
     * vgap and both paddings become 900 / 60 = 15. For a width of 1200, the details hgap is 20 and
     * its vgap is 10.
     */
    public void resizeForm(GridPane gpFiche, GridPane gpDetails, GridPane gpFiltre, List<GridPane> listGp, Control... listCtrl){
        super.resizeControl(listGp);
        
        gpFiltre.setHgap(tailleHauteur / 60.0);
        gpFiche.setVgap(tailleHauteur / 60.0);
        
        gpDetails.setHgap(tailleLargeur / 60.0);
        gpDetails.setVgap(tailleLargeur / 120.0);
        gpDetails.setPadding(new Insets(tailleHauteur / 60.0));
        
        //si besoin de gérer la largeur dans le code
        gpDetails.setVisible(true);
        for(Control ctrl : listCtrl){            
            // Double.MAX_VALUE makes each control's preferred width unbounded, so the cell width
            // limits it.
            ctrl.setPrefWidth(Double.MAX_VALUE);
        }                     
        
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
    }   
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
}
