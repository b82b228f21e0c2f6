package fr.evlanex.gestion.operationComptable;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Control;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class OperationComptableDynamicController extends FicheDynamicController {

    /**
     * Redimensionne la fenêtre dynamiquement
     *
     * @param gpFiche le grid pane de la fiche
     * @param gpDetails le grid pane des détails
     * @param listGp la liste des grid pane à redimensionner
     * @param tv la table view à redimensionner
     * @param listCtrl la liste des contrôles à redimensionner
     */
    public void resizeForm(GridPane gpFiche, GridPane gpDetails, List<GridPane> listGp, TableView tv, Control... listCtrl) {
        // Base sizing of the listed grid panes runs first. The gaps below then use the current
        // window size.
        super.resizeControl(listGp);
        // Spacing scales with the window. For example, a height of 600 gives 10 px gaps and
        // padding.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpDetails.setHgap(tailleLargeur / 60.0);
        gpDetails.setVgap(tailleLargeur / 120.0);
        gpDetails.setPadding(new Insets(tailleHauteur / 60.0));
        gpDetails.setVisible(true);
        for (Control ctrl : listCtrl) {
            // A maximum preferred width lets each control stretch to fill its cell.
            ctrl.setPrefWidth(Double.MAX_VALUE);
        }

        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));

        // Columns share the table width, so no horizontal scrollbar appears.
        tv.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
    }

}
