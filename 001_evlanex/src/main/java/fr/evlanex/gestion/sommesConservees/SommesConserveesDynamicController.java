/*
 * Widens a screen's owner and tenant combo boxes and its two date pickers, and makes its entry
 * table's columns share the table's width.
 */
package fr.evlanex.gestion.sommesConservees;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class SommesConserveesDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, GridPane gpDetails, ComboBox cbxProprietaire, ComboBox cbxLocataire, TableView tvEcritures, DatePicker dpDebut, DatePicker dpFin) {

        // A preferred width of Double.MAX_VALUE lets each control take as much width as its parent
        // layout allows.
        cbxLocataire.setPrefWidth(Double.MAX_VALUE);
        cbxProprietaire.setPrefWidth(Double.MAX_VALUE);
        dpDebut.setPrefWidth(Double.MAX_VALUE);
        dpFin.setPrefWidth(Double.MAX_VALUE);
        tvEcritures.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
}
