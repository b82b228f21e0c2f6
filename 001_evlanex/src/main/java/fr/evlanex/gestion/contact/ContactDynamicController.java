/*
 * Lays out the Contact form: resizeForm hides the details tab pane and sets cbxListePro to a third
 * of the inherited tailleLargeur, leaving gpFiche and listGP unchanged.
 */
package fr.evlanex.gestion.contact;

import fr.evlanex.app.commons.FicheDynamicController;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class ContactDynamicController extends FicheDynamicController
{

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }

    public void resizeForm(GridPane gpFiche, ComboBox cbxListePro, TabPane tabPaneDetails, List<GridPane> listGP)
    {
        tabPaneDetails.setVisible(false);
        // Dividing by 3.0 keeps the fraction, so a tailleLargeur of 1000 gives a preferred width
        // of 333.33.
        cbxListePro.setPrefWidth(tailleLargeur / 3.0);
    }
    
}
