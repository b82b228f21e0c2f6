/*
 * Sizes the preparation form's controls: resizeForm stretches the month and year combo boxes to
 * the maximum preferred width and leaves both grid panes untouched.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class PreparationAssuranceDynamicController extends FicheDynamicController {

	public void resizeForm(GridPane gpFiche, GridPane gpDetails, ComboBox cbxMois, ComboBox cbxAnnee) {

		cbxMois.setPrefWidth(Double.MAX_VALUE);
		cbxAnnee.setPrefWidth(Double.MAX_VALUE);
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

}
