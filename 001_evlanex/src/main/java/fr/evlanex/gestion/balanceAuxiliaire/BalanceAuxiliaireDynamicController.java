/*
 * Adapts the balance form's layout by handing its grid panes to the resizing logic inherited from
 * FicheDynamicController.
 */
package fr.evlanex.gestion.balanceAuxiliaire;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class BalanceAuxiliaireDynamicController extends FicheDynamicController{

    /**
     * Called from the controller's dynamicController after addGridPanesToClear has put gpDetails
     * and gpFiltre into listGp, so those panes are what resizeControl receives.
     */
    public void resizeForm( GridPane gpFiche, List<GridPane> listGp,TableColumn<LigneEcritureDetaillee,String> colCompteGen,
     TableColumn<LigneEcritureDetaillee,String> colCompteAux,TableColumn<LigneEcritureDetaillee,String> colLibelle,
     TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colDebit , TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colCredit,TableColumn<LigneEcritureDetaillee,BigDecimalCompta> colSolde,TableView tvBalanceAuxiliaire) {
        super.resizeControl( listGp );
    }
}
