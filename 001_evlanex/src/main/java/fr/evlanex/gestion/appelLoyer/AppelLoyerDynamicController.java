/*
 * Sizes the fiche grid of the call page from the inherited tailleHauteur and tailleLargeur. Gaps
 * and padding are one sixtieth of the height or the width, and both combo boxes get an unbounded
 * preferred width so that they can stretch to fill their cell. The first overload also hides the
 * details grid.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class AppelLoyerDynamicController extends FicheDynamicController {


    /**
     * Redimensionne la page AppelLoyer.
     *
     * @param cbxListeLoc
     * @param cbxListeApp
     * @param gpFiche
     * @param gpDetails 
     * @param listGp 
     */
    public void resizeForm(ComboBox cbxListeLoc, ComboBox cbxListeApp, GridPane gpFiche, GridPane gpDetails, List<GridPane> listGp) {

        // With tailleHauteur at 900, the vertical gap and all four paddings come out at 15.
        gpFiche.setVgap(tailleHauteur / 60);
        gpFiche.setHgap(tailleLargeur / 60);
        gpFiche.setPadding(new Insets(tailleHauteur / 60));
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);
        cbxListeApp.setPrefWidth(Double.MAX_VALUE);

        // The details grid stays hidden after this call; the second overload leaves its visibility
        // unchanged.
        gpDetails.setVisible(false);
    }

    /**
     * Redimensionne la page AppelLoyer.
     *
     * @param cbxListeLoc
     * @param cbxListeApp
     * @param gpFiche
     * @param listGp
     */
    public void resizeForm(ComboBox cbxListeLoc, ComboBox cbxListeApp, GridPane gpFiche, List<GridPane> listGp) {
        
        gpFiche.setVgap(tailleHauteur / 60);
        gpFiche.setHgap(tailleLargeur / 60);
        gpFiche.setPadding(new Insets(tailleHauteur / 60));
        cbxListeLoc.setPrefWidth(Double.MAX_VALUE);
        cbxListeApp.setPrefWidth(Double.MAX_VALUE);


    }
}
