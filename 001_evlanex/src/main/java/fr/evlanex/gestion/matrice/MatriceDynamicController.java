/*
 * Sizes the matrix form's controls from the screen dimensions held in the inherited fields
 * tailleLargeur and tailleHauteur.
 */
package fr.evlanex.gestion.matrice;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class MatriceDynamicController extends FicheDynamicController {

    public void resizeTextField(TextField... listTextField) {
        for (TextField textField : listTextField) {
            // Each field gets 7% of tailleLargeur, so a width of 1000 gives 70.
            textField.setPrefWidth((tailleLargeur * 7.0) / 100.0);
        }
    }

    public void resizeForm(GridPane gpMatrice, TableColumn colMon, TableColumn colPerm, TableColumn colLibRub, TableColumn colLibApp, TableColumn colTyp, TableColumn colNumRub, TableColumn colDatFin) {
        // The horizontal gap follows the height and the vertical gap follows the width, as
        // written.
        gpMatrice.setHgap(tailleHauteur / 70.0);
        gpMatrice.setVgap(tailleLargeur / 120.0);

        // Each of these five columns gets the same value three times; colLibRub and colLibApp are
        // passed in but left untouched.
        super.resizeTableColumn(colPerm, 60, 60, 60);
        super.resizeTableColumn(colTyp, 40, 40, 40);
        super.resizeTableColumn(colNumRub, 40, 40, 40);
        super.resizeTableColumn(colDatFin, 110, 110, 110);
        super.resizeTableColumn(colMon, 80, 80, 80);
    }

}
