package fr.evlanex.gestion.planComptable;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Sizes the chart-of-accounts form to the window.
 */
public class PlanComptableDynamicController extends FicheDynamicController{
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    /**
     * Modifier la taille des controls afin de s'adapter à la taille de la fenêtre.
     * @param gpFiche Grid Pane Fiche
     * @param imgvAjouter Image View Ajouter
     * @param gpDetails Grid Pane Détails
     * @param listGp Liste de grid pane
     * @param tvClasses Table View des classes
     * @param TvComptes Table View des comptes
     * @param cbxTypeCompte Combo box du type de compte
     */
    public void resizeForm(GridPane gpFiche,ImageView imgvAjouter, GridPane gpDetails, List<GridPane> listGp,TableView tvClasses,TableView TvComptes,ComboBox cbxTypeCompte){
        // Appel de la méthode de la classe mère
        super.resizeControl(listGp);
        
        // Redimensionner les colonnes des tables 
        tvClasses.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Columns share the table width, so neither table needs a horizontal scroll bar.
        TvComptes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        
        // Redimensionner la combo box cbxTypeCompte à la taille de sa column
        cbxTypeCompte.setPrefWidth(Double.MAX_VALUE);
        
    }
    
    
}
