package fr.evlanex.app.tuile;

import javafx.scene.control.Label;

/**
 * @see Tuile
 */
public class TuileDashboardController {

    public Label lblTitre;
    public Label lblSousTitre;

    /**
     * Method permettant l'initialisation du Label de titre et du label de soustitre d'une fonction avec un titre et un soustitre donnés
     * @param titre : le titre du Label principal d'une fonction.
     * @param sousTitre : le sous-titre du Label principal d'une fonction.
     */
    public void init(String titre, String sousTitre) {
        // titre and sousTitre must not be null, or toUpperCase throws.
        lblTitre.setText(titre.toUpperCase());//Ajout du titre et conversion en majuscule
        lblSousTitre.setText(sousTitre.toUpperCase());//Ajout du sous-titre et conversion en majuscule

        // Each call adds the style class again, so calling init twice leaves duplicate entries in
        // the list.
        lblTitre.getStyleClass().add("lblTitreTuile");//Ajout d'un style au label
        lblSousTitre.getStyleClass().add("lblSousTitreTuile");//Ajout d'un style au label
    }
}
