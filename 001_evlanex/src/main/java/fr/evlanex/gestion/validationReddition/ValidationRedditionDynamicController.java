/*
 * Sizes a form's grid panes and controls from the inherited tailleHauteur and tailleLargeur
 * values. Spacing and padding are fractions of those values, the details grid is made visible, and
 * each control passed in is stretched across its available width.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Control;
import javafx.scene.layout.GridPane;

public class ValidationRedditionDynamicController extends FicheDynamicController {

  @Override
  public void initialize(URL url, ResourceBundle rb) {
  }

  /**
   * Adapte les composants de la fiche a la taille de l'ecran.
   */
  public void resizeForm(GridPane gpFiche, GridPane gpDetails, GridPane gpFiltre,
      List<GridPane> listGp, Control... listCtrl) {

    super.resizeControl(listGp);

    // Gaps scale with the inherited sizes. For example, tailleHauteur 900 gives gaps of 15, and
    // tailleLargeur 1200 gives details gaps of 20 horizontally and 10 vertically.
    gpFiltre.setHgap(tailleHauteur / 60.0);
    gpFiche.setVgap(tailleHauteur / 60.0);
    gpDetails.setHgap(tailleLargeur / 60.0);
    gpDetails.setVgap(tailleLargeur / 120.0);
    gpDetails.setPadding(new Insets(tailleHauteur / 60.0));

    gpDetails.setVisible(true);

    for (Control ctrl : listCtrl) {
      // Double.MAX_VALUE lets each control grow to the full width its grid cell allows.
      ctrl.setPrefWidth(Double.MAX_VALUE);
    }

    gpFiche.setPadding(new Insets(tailleHauteur / 60.0));
  }
}
