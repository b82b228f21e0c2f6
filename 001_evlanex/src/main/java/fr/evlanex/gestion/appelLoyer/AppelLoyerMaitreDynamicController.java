/*
 * Sets gpFiche's vertical gap and padding to one sixtieth of the inherited tailleHauteur, and its
 * horizontal gap to one sixtieth of tailleLargeur.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.FicheDynamicController;

import javafx.geometry.Insets;
import javafx.scene.layout.GridPane;

public class AppelLoyerMaitreDynamicController extends FicheDynamicController {

    /**
     * Redimensionne la page AppelLoyer.
     *
     * @param gpFiche
     */
    public void resizeForm(GridPane gpFiche) {
        gpFiche.setVgap(tailleHauteur / 60);
        gpFiche.setHgap(tailleLargeur / 60);
        gpFiche.setPadding(new Insets(tailleHauteur / 60));
    }
}
