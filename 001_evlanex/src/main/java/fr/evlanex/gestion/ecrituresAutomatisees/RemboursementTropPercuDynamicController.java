package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

/**
 * Classe permettant de controler l'interface graphique afin qu'elle se
 * redimensionne en fonction des valeurs affichees
 *
 */
public class RemboursementTropPercuDynamicController extends FicheDynamicController{

    /**
     * Methode permettant le redimensionnement de la fiche et des controles
     * rentrant dedans en fonction de la resolution de l'ecran
     *
     * @param gpFiche
     * @param gpDepensesProprietaire
     * @param listGP Liste des gridpanes a traiter
     */
    public void resizeForm(GridPane gpFiche, GridPane gpDepensesProprietaire, List<GridPane> listGP) {
        super.resizeControl(listGP);
        
        // Gaps are one sixtieth of the screen size. A height of 1080 gives an 18.0 px vertical
        // gap.
        gpFiche.setVgap(tailleHauteur/60.0);
        gpFiche.setHgap(tailleLargeur/60.0);
        // The padding uses the height-based value on all four sides.
        gpFiche.setPadding(new Insets(tailleHauteur/60.0));
    }
    
}
