/*
 * Sizes the form controls placed in GridPanes, either stretching them to fill their column or
 * giving them a preferred size that is a share of the primary screen's visible area. The screen
 * bounds are read when the object is built and kept as a width and a height. resizeControl ignores
 * them and sets widths to Double.MAX_VALUE, while resizeControlAlert divides them to get preferred
 * sizes. Both walk only the direct children of each GridPane and leave any child whose type they
 * do not test unchanged.
 */
package fr.evlanex.app.commons;

import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;

import org.controlsfx.control.CheckComboBox;

public class FicheDynamicController implements Initializable {

    protected double tailleLargeur;
    protected double tailleHauteur;
    /**
     * Field initialisers run before the constructor body, so these bounds are already set when the
     * constructor reads them.
     */
    protected Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public FicheDynamicController() {
        // Captured once per instance, so a later change of screen or resolution is not reflected
        // until a new controller is built.
        tailleLargeur = primaryScreenBounds.getWidth();
        tailleHauteur = primaryScreenBounds.getHeight();
    }

    /**
     * Resize uniquement la largeur des contrôles de chaque GridPane de la liste,
     * en les étendant au maximum
     * @param listGP liste de panneaux GridPane contenant les contrôles
     */
    public void resizeControl(List<GridPane> listGP) {
        for (GridPane gp : listGP) {
            // Gaps are reset to 5 on every call, overriding whatever spacing the FXML declared.
            gp.setHgap(5);
            gp.setVgap(5);
            for (int i = 0; i < gp.getChildren().size(); i++) {
                Object currentControl = gp.getChildren().get(i);
                // Only the first matching branch runs, so the order of these instanceof tests
                // decides which branch handles a control that matches several types.
                if (currentControl instanceof TextFieldLimited) {
                    TextFieldLimited currentTextFieldLimited = (TextFieldLimited) currentControl;
                    currentTextFieldLimited.setPrefWidth(Double.MAX_VALUE);
                } else if (currentControl instanceof TextField) {
                    TextField currentTextField = (TextField) currentControl;
                    currentTextField.setPrefWidth(Double.MAX_VALUE);
                } else if (currentControl instanceof DatePicker) {
                    DatePicker currentDatePicker = (DatePicker) currentControl;
                    currentDatePicker.setPrefWidth(Double.MAX_VALUE);
                } else if (currentControl instanceof ComboBox) {
                    ComboBox currentComboBox = (ComboBox) currentControl;
                    currentComboBox.setPrefWidth(Double.MAX_VALUE);
                } else if (currentControl instanceof TextAreaLimited) {
                    TextAreaLimited currentTextArea = (TextAreaLimited) currentControl;
                    currentTextArea.setPrefWidth(Double.MAX_VALUE);
                } else if (currentControl instanceof CheckComboBox) {
                    CheckComboBox currentCheckComboBox = (CheckComboBox) currentControl;
                    currentCheckComboBox.setPrefWidth(Double.MAX_VALUE);
                }
            }
        }
    }
    
    /**
     * Contrairement à resizeControl, resize la largeur et la hauteur (PREF) des éléments des différents gridPane,
     * proportionnellement à la taille de l'écran
     * @param listGP liste de panneaux GridPane contenant les contrôles
     */
    public void resizeControlAlert(List<GridPane> listGP) {
        for (GridPane gp : listGP) {
            gp.setHgap(5);
            gp.setVgap(5);
            gp.setPadding(new Insets(10)); // marge autour du GridPane
            for (int i = 0; i < gp.getChildren().size(); i++) {
                Object currentControl = gp.getChildren().get(i);
                if (currentControl instanceof TextFieldLimited) {
                    TextFieldLimited currentTextFieldLimited = (TextFieldLimited) currentControl;
                    // Worked example: on a 1920 by 1040 visual area this gives 192 by 13 pixels.
                    currentTextFieldLimited.setPrefSize(tailleLargeur / 10, tailleHauteur / 80);
                } else if (currentControl instanceof TextField) {
                    TextField currentTextField = (TextField) currentControl;
                    currentTextField.setPrefSize(tailleLargeur / 10, tailleHauteur / 80);
                } else if (currentControl instanceof DatePicker) {
                    DatePicker currentDatePicker = (DatePicker) currentControl;
                    // Date pickers get a wider share: 1920 / 8 = 240 pixels.
                    currentDatePicker.setPrefSize(tailleLargeur / 8, tailleHauteur / 80);
                } else if (currentControl instanceof ComboBox) {
                    ComboBox currentComboBox = (ComboBox) currentControl;
                    // An editable combo box gets the text-field width (192 on 1920), a
                    // non-editable one 1920 / 5.5, about 349 pixels.
                    if (currentComboBox.isEditable()) {
                        currentComboBox.setPrefSize(tailleLargeur / 10, tailleHauteur / 80);
                    } else {
                        currentComboBox.setPrefSize(tailleLargeur / 5.5, tailleHauteur / 80);
                    }
                } else if (currentControl instanceof TextAreaLimited) {
                    TextAreaLimited currentTextArea = (TextAreaLimited) currentControl;
                    // Only the width is set for text areas, so their height stays as the FXML or
                    // defaults leave it.
                    currentTextArea.setPrefWidth(tailleLargeur / 2.5);
                }
            }
        }
    }

    /**
     * Resize une colonne (TableColumn) pour une TableView
     */
    protected void resizeTableColumn(TableColumn col, double minWidth, double prefWidth, double maxWidth) {
        // The three widths are applied as given, with no check that min, pref and max are in
        // increasing order.
        col.setMinWidth(minWidth);
        col.setPrefWidth(prefWidth);
        col.setMaxWidth(maxWidth);
    }

}
