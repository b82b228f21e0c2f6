package fr.evlanex.gestion.journal;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

/**
 * Description : Classe de gestion des opérations supplémentaires pour le formulaire du journal.
 Une surcharge de la méthode resizeForm adapte le redimensionnement
 suivant les standards de la fiche.
 */
public class JournalDynamicController extends FicheDynamicController {

    /**
     * Description : Adapte le formulaire Fxml (JavaFx) du journal.
     *
     * @param gpFiche           : GridPane à traiter.
     * @param cbxListe1         : ComboBox dont la largeur est fixée.
     * @param cbxContrepartie   : ComboBox de contrepartie.
     * @param gpDetails         : Détail propre à la ligneEcritureDetaillee du journal.
     * @param gpInfosBancaires  : GridPane des informations bancaires.
     * @param listGp            : Liste des GridPane contenues dans le formulaire.
     *                  Cache le détail et fixe la largeur de cbxListe1.
     */
    public void resizeForm(
            GridPane gpFiche, ComboBox cbxListe1, ComboBox cbxContrepartie, GridPane gpDetails, GridPane gpInfosBancaires, List<GridPane> listGp) {

        // Cache le détail propre à la ligneEcritureDetaillee du journal.
        gpDetails.setVisible(false);
        // Fixe la taille du comboBox.
        cbxListe1.setPrefWidth(tailleLargeur / 3.0);
    }
}
