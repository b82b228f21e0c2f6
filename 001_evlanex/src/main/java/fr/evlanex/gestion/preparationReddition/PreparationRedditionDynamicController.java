/*
 * Sizes the preparation screen's grids and controls from the inherited screen dimensions. It also
 * switches the screen between an editable mode and a locked mode on the controller's request.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class PreparationRedditionDynamicController extends FicheDynamicController{
    
    /**
     * @param listCtrl est la liste des contrôles que l'on souhaite avoir une taille maximum
     */
    public void resizeForm(
            GridPane gpFiche, 
            GridPane gpDetails,
            GridPane gpFiltre,
            List<GridPane> listGp,
            TableView tvListePrepRedd,
            Control... listCtrl){
        // Gaps and padding are fractions of tailleHauteur and tailleLargeur: a height of 900 gives
        // 15 for the filter hgap and the fiche vgap. Each control in listCtrl gets
        // Double.MAX_VALUE as its preferred width, so it fills its cell.
        super.resizeControl(listGp);
        gpFiltre.setHgap(tailleHauteur / 60.0);
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpDetails.setHgap(tailleLargeur /60.0);
        gpDetails.setVgap(tailleLargeur /120.0);
        gpDetails.setPadding(new Insets(tailleHauteur /60.0));
        gpDetails.setVisible(true);
        
        
        for(Control ctrl : listCtrl)
            ctrl.setPrefWidth(Double.MAX_VALUE);
        
        gpFiche.setPadding(new Insets(tailleHauteur/60.0));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
    
    public void setNotEditable(
            GridPane gpFiltre, 
            TableView tv, 
            Button btnSuppPrepa,
            Button btnRechercheReddition,
            ImageView imgvSelectDeselectAll,
            Label lblSelectDeselectAll,
            boolean notEditable){
        // True disables the filters, makes the table read-only, shows delete, and hides search and
        // the select-all header; false reverses each of these.
        gpFiltre.setDisable(notEditable);
        tv.setEditable(!notEditable);
        btnSuppPrepa.setVisible(notEditable);
        btnRechercheReddition.setVisible(!notEditable);
        imgvSelectDeselectAll.setVisible(!notEditable);
        lblSelectDeselectAll.setVisible(!notEditable);
    }
}
