/*
 * Sizes the company form's grid from the dimensions inherited from FicheDynamicController and
 * holds a list of dynamic controls for callers.
 */
package fr.evlanex.gestion.societe;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.MyDynamicControl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

public class SocieteDynamicController extends FicheDynamicController
{
    
    /**
     * Starts empty. The getter hands out this same list, so callers change it in place, while the
     * setter replaces the reference.
     */
    private List<MyDynamicControl> listeControl = new ArrayList<>();
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {

	}
    
    // Adaptation des éléments graphiques à la taille du formulaire
    public void resizeForm(GridPane gpFiche, TabPane tabPaneDetails, Tab tabSociete, GridPane gpDetails, List<GridPane> listGp)
    {
        
        // The base-class resizing of the grid panes runs before the spacing below.
        super.resizeControl(listGp);


        // Gaps and padding scale to one sixtieth of the inherited size. With tailleHauteur at 600,
        // the vertical gap and the padding are both 10.
        gpFiche.setVgap(tailleHauteur / 60.0);
        gpFiche.setHgap(tailleLargeur / 60.0);
        gpFiche.setPadding(new Insets(tailleHauteur / 60.0));

        
    }

//    GESTION DES CONTROLS
	public List<MyDynamicControl> getListeControl()
	{
		return listeControl;
	}

	public void setListeControl(List<MyDynamicControl> listeControl)
	{
		this.listeControl = listeControl;
	}

}
