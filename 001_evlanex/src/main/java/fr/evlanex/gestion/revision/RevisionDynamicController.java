/*
 * Sizes the revision screen's controls in proportion to the tailleHauteur and tailleLargeur values
 * inherited from FicheDynamicController.
 */
package fr.evlanex.gestion.revision;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class RevisionDynamicController extends FicheDynamicController {

    public RevisionDynamicController() {
    }

    /**
     * Delegates the listed grids to resizeControl first. It then sets gaps and padding to one
     * sixtieth of the height or width, and the three combo boxes to one third of the width. The
     * three tenant tables get one fifth of the height and constrained columns. For example, a
     * height of 900 gives a vertical gap of 15 and tables 180 high.
     */
    public void resizeForm(GridPane gpFiche, ComboBox cbxListe, ComboBox cbxListe2, ComboBox cbxListe3,
            GridPane gpDetails, List<GridPane> listGp, TableView tvLocatairesNePasReviser, TableView tvLocatairesNonRevisables,
            TableView tvLocatairesRevisables) {
        super.resizeControl(listGp);
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpDetails.setHgap(tailleLargeur / 60.0);
        gpDetails.setVisible(true);
        cbxListe.setPrefWidth(tailleLargeur / 3.0);
        cbxListe2.setPrefWidth(tailleLargeur / 3.0);
        cbxListe3.setPrefWidth(tailleLargeur / 3.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));

        tvLocatairesNePasReviser.setPrefHeight(tailleHauteur / 5.0);
        tvLocatairesNonRevisables.setPrefHeight(tailleHauteur / 5.0);
        tvLocatairesRevisables.setPrefHeight(tailleHauteur / 5.0);
        tvLocatairesNePasReviser.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvLocatairesNonRevisables.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvLocatairesRevisables.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Left empty; all sizing happens when resizeForm is called.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
