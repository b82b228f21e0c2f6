/*
 * Lays out the rubrique module. The module controller calls resizeForm once from its initialize,
 * passing its grid and its table columns.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class ModuleRubriqueDynamicController extends FicheDynamicController {

    public ModuleRubriqueDynamicController() {

    }

    public void resizeForm(GridPane gpModuleRubrique,
            TableColumn colLib,
            TextField tfNumRubrique, TextField tfLibRubrique,
            ComboBox cbxTypRubrique,
            TableColumn colNum,
            TableColumn colType
    ) {

        // The gaps follow the size fields inherited from FicheDynamicController; for example, a
        // tailleHauteur of 700 gives a 10-pixel horizontal gap.
        gpModuleRubrique.setHgap((tailleHauteur / 70d));
        gpModuleRubrique.setVgap((tailleLargeur / 120d));

        //redimensionner
        super.resizeTableColumn(colNum, 40d, 40d, 40d);
        super.resizeTableColumn(colType, 40d, 40d, 40d);
    }

}
