package fr.evlanex.app.utilisateur;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

/**
 * @see Rang
 * @see FicheDynamicController
 */
public class RangDynamicController extends FicheDynamicController {
 
 
     /**
     * Method permettant le redimensionnement des différents éléments de la fenêtre en fonction de la taille de la fenêtre.
     * @param listGp
     * @param gpFiche
     * @param cbxMain
     * @param tvDroitsAssocies
     * @param tvDroitsDisponibles 
     */
    public void resizeForm( List<GridPane> listGp, GridPane gpFiche, ComboBox cbxMain ,TableView tvDroitsAssocies, TableView tvDroitsDisponibles ){      
        // The grid panes are resized first, before the gap and padding are computed.
        super.resizeControl(listGp);
        // A maximal preferred width lets the combo box fill all the width it is given.
        cbxMain.setPrefWidth(Double.MAX_VALUE); 
        // The gap and padding are one sixtieth of tailleHauteur. For 900 this gives 15 pixels.
        gpFiche.setVgap(tailleHauteur/60d);
        gpFiche.setPadding(new Insets(tailleHauteur /60d));
        // The columns share the table width, so no horizontal scrollbar appears.
        tvDroitsAssocies.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvDroitsDisponibles.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
    
    /**
     * Not used
     * @param url
     * @param rb 
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
}
