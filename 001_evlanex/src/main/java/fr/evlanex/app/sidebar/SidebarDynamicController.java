package fr.evlanex.app.sidebar;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ComboBox;
import javafx.stage.Screen;

/**
 * Classe permettant de dimensionner dynamiquement la side bar
 *
 */
public class SidebarDynamicController implements Initializable {

    public SidebarDynamicController()
    {
        SidebarDynamicController();
    }

    /**
     * Fills tailleHauteur and tailleLargeur from the primary screen's visual bounds, which leave
     * out areas such as the taskbar.
     */
    public void SidebarDynamicController()
    {
        //Les dimensions de l'écran
        primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        tailleHauteur = primaryScreenBounds.getHeight();
        tailleLargeur = primaryScreenBounds.getWidth();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) { }

    //Les dimensions de l'écran
    private Rectangle2D primaryScreenBounds;
    double tailleHauteur;
    double tailleLargeur;

    //Étend les listes déroulantes sur toute la largeur disponible
    public void resizeForm(ComboBox cbxRechercher, ComboBox cbxSociete)
    {
        // The parent pane still sizes each combo within the width it offers, so Double.MAX_VALUE
        // just means as wide as allowed.
        cbxRechercher.setMaxWidth(Double.MAX_VALUE);
        cbxSociete.setMaxWidth(Double.MAX_VALUE);
    }

}
