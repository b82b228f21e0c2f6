/*
 * Sets the history screen's table to fit its columns to its width, then scales grid gaps and
 * padding from the inherited tailleHauteur and tailleLargeur values, after running the base
 * resizeControl on the same grids.
 */
package fr.evlanex.app.historique;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class HistoriqueDynamicController extends FicheDynamicController{
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
    public void resizeForm(TableView tvHistorique, List<GridPane> listGp, GridPane gpFiche){
        super.resizeControl(listGp);
        // This policy makes the columns share the table's width, with no horizontal scroll.
        tvHistorique.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        for (GridPane gp : listGp){
            // The horizontal gap follows the height and the vertical gap follows the width. For
            // example, a tailleHauteur of 1080 gives an hgap of about 15.4 and a padding of 10.8.
            gp.setHgap(tailleHauteur / 70.0);
            gp.setVgap(tailleLargeur / 800.0);
            gp.setPadding(new Insets(tailleHauteur / 100.0));
        }
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
        
    }

}
