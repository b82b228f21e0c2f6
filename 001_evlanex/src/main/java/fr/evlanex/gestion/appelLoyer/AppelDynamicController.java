package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Ce controleur gère les composants graphiques de la fiche d'un appel.
 * <p>
 *
 * <pre>
 * Cette classe implémente :
 * - le redimensionnement des composants graphiques
 * </pre>
 *
 */
public class AppelDynamicController extends FicheDynamicController {

    /**
     * Gives each field 7% of the window width. For example, a width of 1200 gives 84.
     */
    public void resizeTextField(TextField... listTextField) {
        for (TextField textField : listTextField) {
            textField.setPrefWidth((tailleLargeur * 7.0) / 100.0);
        }
    }

    /**
     * Redimensionne la fiche d'un appel.
     * <p>
     *
     * @param gpMatrice
     * @param colLibRub
     * @param colLibApp
     * @param colNumRub
     * @param colTyp
     * @param colMon
     * @param colDateDebut
     * @param colDateFin
     * @param tvAppel
     */
    public void resizeForm(GridPane gpMatrice, TableColumn colLibRub, TableColumn colLibApp, TableColumn colTyp,
            TableColumn colNumRub, TableColumn colMon, TableColumn colDateDebut, TableColumn colDateFin, TableView tvAppel) {
        // The horizontal gap comes from the height and the vertical gap from the width. For
        // example, a height of 800 gives an hgap of 10, and a width of 1200 gives a vgap of 10.
        gpMatrice.setHgap(tailleHauteur / 80);
        gpMatrice.setVgap(tailleLargeur / 120);

        // The same value is passed three times, so these columns get a fixed width. colLibRub and
        // colLibApp are not sized here.
        super.resizeTableColumn(colDateDebut, 120, 120, 120);
        super.resizeTableColumn(colDateFin, 120, 120, 120);
        super.resizeTableColumn(colTyp, 30, 30, 30);
        super.resizeTableColumn(colNumRub, 40, 40, 40);
        super.resizeTableColumn(colMon, 80, 80, 80);
    }

}
