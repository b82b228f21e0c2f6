/*
 * Sizes the table and form pieces of the entry-viewing screen: the grid panes go through the
 * inherited resizing, then the debit, credit and two account columns are pinned to fixed widths.
 */
package fr.evlanex.gestion.visualisationEcriture;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.layout.GridPane;

public class VisualisationEcritureDynamicController extends FicheDynamicController
{

    public void resizeForm(GridPane gpFiltre, List<GridPane> listGP, TableColumn colCompteAux,
                           TableColumn colCompteGen, TableColumn colCredit, TableColumn colDebit, TableColumn colLibCompte, TableColumn colLibRub,
                           TableColumn colLibelle)
    {
        super.resizeControl(listGP);

        // Setting max, min and preferred width to one value fixes the column at 75 pixels, so
        // neither the user nor the table can make it wider or narrower.
        colDebit.setMaxWidth(75);
        colDebit.setMinWidth(75);
        colDebit.setPrefWidth(75);

        colCredit.setMaxWidth(75);
        colCredit.setMinWidth(75);
        colCredit.setPrefWidth(75);

        colCompteAux.setMaxWidth(100);
        colCompteAux.setMinWidth(100);
        colCompteAux.setPrefWidth(100);

        colCompteGen.setMaxWidth(100);
        colCompteGen.setMinWidth(100);
        colCompteGen.setPrefWidth(100);
    }

}
