/*
 * Sizes the organisme form from dimensions inherited from FicheDynamicController: shared controls
 * are resized first, then the grid's spacing and the list's width are set here.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Adapte l'affichage de la fiche en fonction de la taille de la fenêtre.
 */
public class OrganismeDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP) {
        super.resizeControl(listGP);
        // Gap and padding are 1/60 of tailleHauteur, e.g. 900 gives 15. The details tab pane is
        // hidden, and the list is set to a third of tailleLargeur.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
        tabPaneDetails.setVisible(false);
        cbxListePro.setPrefWidth(tailleLargeur / 3.0);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
