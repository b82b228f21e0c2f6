/*
 * Sizes the owner form's controls from the tailleHauteur and tailleLargeur values inherited from
 * FicheDynamicController and hides the details tab pane; initialize does nothing.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class ProprietaireDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP, TableView tv, TableView tvMail) {
        super.resizeControl(listGP);
        // Example: with tailleHauteur 900 the table is 225 high and the form padding is 15; the
        // combo box takes a third of tailleLargeur.
        tv.setPrefHeight(tailleHauteur / 4.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
        tabPaneDetails.setVisible(false);
        cbxListePro.setPrefWidth(tailleLargeur / 3.0);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
