/*
 * Lays out the rubriques form in proportion to the inherited tailleLargeur and tailleHauteur,
 * after the parent class resizes the shared grid panes in listGp.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class RubriquesDynamicController extends FicheDynamicController{
    /**
     * With a width of 1200 and a height of 800, the combo box gets 400, both label columns a
     * minimum of 120, both tables a height of 100, both spacings and the horizontal gap 20, and
     * the vertical gap and padding about 13.3. The details grid is hidden whatever the size.
     */
    public void resizeForm(
            GridPane gpFiche,
            GridPane gpDetails,
            List<GridPane> listGp,
            ComboBox cbxListeRub,
            HBox hbRedditionOuQuittance,
            TableView tvRubriquesPourcentage,
            TableView tvListeRubriques,
            VBox vbPourcent,
            TableColumn colNumRubPour,
            TableColumn colLibRubPour,
            TableColumn colNumRub,
            TableColumn colLibRub){
        super.resizeControl(listGp);
        cbxListeRub.setPrefWidth(tailleLargeur / 3D);  
        hbRedditionOuQuittance.setSpacing(tailleHauteur/40D);
        tvRubriquesPourcentage.setPrefHeight(tailleHauteur / 8D); 
        tvListeRubriques.setPrefHeight(tailleHauteur / 8D); 
        vbPourcent.setSpacing(tailleHauteur/40D);        
        colLibRubPour.setMinWidth(tailleLargeur*10/100D);
        colLibRub.setMinWidth(tailleLargeur*10/100D);
        gpFiche.setVgap(tailleHauteur / 60D);
        gpFiche.setHgap(tailleLargeur / 60D);
        gpDetails.setVisible(false);
        gpFiche.setPadding(new Insets(tailleHauteur / 60D));
    }
}
