/*
 * Sizes the insurer form's JavaFX controls from the inherited tailleHauteur value and hides the
 * details tabs; it keeps no state of its own and its initialize does nothing.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class AssureurDynamicController extends FicheDynamicController{

    /////////////////////////////////////////////////////////////////////////
    // REGION GESTION DES CONTROLES //

    public void resizeForm(GridPane gpFiche, ComboBox cbxListeAss, TabPane tabPaneDetails, 
            List<GridPane> listGP, ComboBox cbxType){
        super.resizeControl(listGP);        
        
        // Gap and padding scale with tailleHauteur: a height of 900 gives 15 for each.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
            
        tabPaneDetails.setVisible(false);
                
        // A preferred width of MAX_VALUE lets both combo boxes stretch to the full width their
        // layout cell allows.
        cbxListeAss.setPrefWidth(Double.MAX_VALUE);
                cbxType.setPrefWidth(Double.MAX_VALUE);


        
    }

    //////////////////////////////////////////////////////////  
    // REGION OVERRRIDE //

    @Override
    public void initialize(URL url, ResourceBundle rb){
       
    }

}
