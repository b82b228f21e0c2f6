package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Scales gaps and margins of the preparation reddition form from tailleHauteur and tailleLargeur,
 * so the layout follows the window size.
 */
public class oldPreparationRedditionDynamicController extends FicheDynamicController {

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Méthode permettant d'adapter les tailles des contrôles en fonction de la taille de la fenêtre
     *
     * @param gpFiche grille de la fiche (espacement vertical et marge)
     * @param gpDetails grille des détails (espacements et marge)
     * @param gpFiltre grille contenant les filtres sur le tableau
     * @param listGp liste de grilles à traiter (pour la hauteur)
     * @param tvListePrepRedd non utilisé
     * @param listCtrl liste de contrôles à traiter (pour la largeur)
     */
    public void resizeForm(GridPane gpFiche, GridPane gpDetails, GridPane gpFiltre, List<GridPane> listGp,
                    TableView tvListePrepRedd, Control... listCtrl) {
        // Dynamisation form 1 : fixation de la hauteur
        super.resizeControl(listGp);
        // Filter and fiche gaps are height / 60: a height of 900 gives 15 px.
        gpFiltre.setHgap(tailleHauteur / 60d);
        gpFiche.setVgap(tailleHauteur / 60d);
        // Dynamisation form 2 : fixation de la Largeur
        gpDetails.setHgap(tailleLargeur / 60d);
        // The vertical gap here follows the width, at half the horizontal gap: a width of 1200
        // gives 20 px across and 10 px down.
        gpDetails.setVgap(tailleLargeur / 120d);
        gpDetails.setPadding(new Insets(tailleHauteur / 60d));
        // Dynamisation form 2.1 : force l'affichage
        gpDetails.setVisible(true);
        for (Control ctrl : listCtrl) {
            // Asks for unbounded width so each control fills what its grid cell allows.
            ctrl.setPrefWidth(Double.MAX_VALUE);
        }
        // Dynamisation form 3 : marge du conteneur en fonction de la hauteur
        gpFiche.setPadding(new Insets(tailleHauteur / 60d));
    }

    /**
     * Méthode permettant de rendre éditable ou non le formulaire des prépa redditions
     *
     * @param gpFiltre Grille des filtres
     * @param tv Tableau listant les prépa redditions
     * @param btnSuppPrepa bouton permettant de supprimer les prépa éditables
     * @param btnRechercheReddition bouton permettant de faire une recherche de reddition
     * @param imgvSelectDeselectAll bouton permettant de sélectionner/déselectionner toutes les lignes
     * @param lblSelectDeselectAll label explicitant le bouton de sélection
     * @param notEditable boolean précisant si le formulaire est éditable ou non
     */
    public void setNotEditable(GridPane gpFiltre, TableView tv, Button btnSuppPrepa, Button btnRechercheReddition, ImageView imgvSelectDeselectAll, Label lblSelectDeselectAll, boolean notEditable) {
        gpFiltre.setDisable(notEditable);
        tv.setEditable(!notEditable);
        // The delete button follows the flag while search and select-all follow its inverse, so
        // the two sets are never shown together.
        btnSuppPrepa.setVisible(notEditable);
        btnRechercheReddition.setVisible(!notEditable);
        imgvSelectDeselectAll.setVisible(!notEditable);
        lblSelectDeselectAll.setVisible(!notEditable);
    }

}
