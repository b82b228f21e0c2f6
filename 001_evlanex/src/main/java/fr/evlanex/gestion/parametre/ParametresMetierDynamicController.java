package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.TextFieldLimited;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Classe de dynamisation pour le module des paramètres métier.
 */
public class ParametresMetierDynamicController extends FicheDynamicController {

    /**
     * Dynamise le formulaire.
     *
     * @param gp le gridPane parent
     * @param gpDetails gridPane Details qui contient les éléments.
     */
    public void resizeForm(GridPane gp, GridPane gpDetails) {
        // Padding is proportional to the height. For example, 1000 gives 20 pixels on every side.
        gpDetails.setPadding(new Insets(tailleHauteur / 50.0));
    }

    /**
     * Dynamise le formulaire.
     *
     * @param gp gridPane parent
     * @param listCbx ComboBox list of the form
     * @param listTf TextField list of the form
     * @param listBtn Button list of the form
     */
    public void resizeForm(GridPane gp, List<ComboBox> listCbx, List<TextField> listTf, List<Button> listBtn) {
        ArrayList<GridPane> listGp = new ArrayList<>();
        listGp.add(gp);
        super.resizeControl(listGp);

        gp.setStyle("-fx-background-color: white;");

        for (ComboBox cbx : listCbx) {
            // Double.MAX_VALUE lets each control widen to fill its grid cell.
            cbx.setPrefWidth(Double.MAX_VALUE);
        }
        for (TextField tf : listTf) {
            // Every text field needs an id, because getId returns null when none is set and
            // calling equals on it throws.
            if (tf.getId().equals("dividedBy2")) {
                tf.setPrefWidth(Double.MAX_VALUE);
            } else {
                tf.setPrefWidth(Double.MAX_VALUE);
            }
        }
        for (Button btn : listBtn) {
            // Buttons start hidden. This overload gives the grid no gaps.
            btn.setVisible(false);
        }
    }

    /**
     * Dynamise le formulaire.
     *
     * @param gpParametre gridPane parent
     * @param gp gridPane du formulaire
     * @param listCbx ComboBox list of the form
     * @param listTf TextField list of the form
     * @param listBtn Button list of the form
     */
    public void resizeForm(GridPane gpParametre, GridPane gp, List<ComboBox> listCbx, List<TextFieldLimited> listTf, List<Button> listBtn) {
        ArrayList<GridPane> listGp = new ArrayList<>();
        listGp.add(gp);
        super.resizeControl(listGp);

        // Both grids get 10-pixel gaps.
        gpParametre.setVgap(10);
        gpParametre.setHgap(10);
        gpParametre.setStyle("-fx-background-color: white;");

        gp.setVgap(10);
        gp.setHgap(10);
        // The module's form grid starts hidden.
        gp.setVisible(false);

        for (ComboBox cbx : listCbx) {
            cbx.setPrefWidth(Double.MAX_VALUE);
        }
        for (TextField tf : listTf) {
            if (tf.getId().equals("dividedBy2")) {
                tf.setPrefWidth(Double.MAX_VALUE);
            } else {
                tf.setPrefWidth(Double.MAX_VALUE);
            }
        }
        for (Button btn : listBtn) {
            btn.setVisible(false);
        }
    }
}
