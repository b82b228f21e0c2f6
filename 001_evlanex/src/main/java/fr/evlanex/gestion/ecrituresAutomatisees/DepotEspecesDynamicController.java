package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

/**
 * Controleur dynamique pour la fiche Dépôt d'espèces
 *
 */
public class DepotEspecesDynamicController extends FicheDynamicController {
    /**
     * Redimensionne le formulaire
     *
     * @param gpFiche                 - GridPane
     * @param gpDepensesProprietaire  - GridPane
     * @param listGP                - Liste de GridPane
     */
    public void resizeForm(final GridPane gpFiche, final GridPane gpDepensesProprietaire, final List<GridPane> listGP) {
        // Runs first. The gaps below use tailleHauteur and tailleLargeur from the parent class.
        super.resizeControl(listGP);
        final double tailleLargeurEspace; // Espace entre les différents item en largeur
        final double tailleHauteurEspace; // Espace entre les différents item en hauteur
        // Gaps are one sixtieth of each dimension, so a height of 900 gives 15 and a width of 1200
        // gives 20.
        tailleHauteurEspace = (tailleHauteur / 60.0);
        tailleLargeurEspace = (tailleLargeur / 60.0);
        // Dynamisation espace des GridPane parents
        gpFiche.setVgap(tailleHauteurEspace);
        gpFiche.setHgap(tailleLargeurEspace);
        // The height-based gap is applied as padding on all four sides.
        gpFiche.setPadding(new Insets(tailleHauteurEspace));
    }
}
