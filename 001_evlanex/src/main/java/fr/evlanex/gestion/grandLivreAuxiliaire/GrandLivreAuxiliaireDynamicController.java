/*
 * Fits the form's layout to its size by handing the list of grid panes to the inherited
 * resizeControl.
 */
package fr.evlanex.gestion.grandLivreAuxiliaire;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.layout.GridPane;

public 
	class GrandLivreAuxiliaireDynamicController 
	extends FicheDynamicController 
	{

    public void 
		resizeForm
		(
			GridPane 		gpFiche, 
			List<GridPane> 	listGP
		) 
	{

		super.resizeControl(listGP);
		
	}  
}
