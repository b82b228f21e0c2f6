package fr.evlanex.gestion.lotsVacants;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

/**
 * Classe permettant de régler facilement le redimenssionnement du fichier FXML
 * de la fiche de gestion des lots vacants.
 *
 */
public class LotsVacantsDynamicController extends FicheDynamicController {

    /**
     * Permet de redimensionner les GridPanes, à passer en paramètre.
     *
     * @param gpFiche GridPane principal de la fiche (non utilisé ici).
     * @param listGP Liste des GridPane à redimensionner.
     */
    public void resizeForm(GridPane gpFiche, List<GridPane> listGP) {
        // gpFiche is ignored. Only the grid panes in listGP are resized.
        super.resizeControl(listGP);
    }
}
