/*
 * Sizes the balance screen. The shared grid panes are handed to the inherited resizeControl, and
 * each table column's preferred width is bound to a fixed fraction of the table width, so the
 * columns rescale whenever the table does.
 */
package fr.evlanex.gestion.balanceGenerale;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

public class BalanceGeneraleDynamicController extends FicheDynamicController {

    public void resizeForm(GridPane gpFiche, List<GridPane> listGp, TableColumn<LigneEcritureDetaillee, String> colCompteGen, TableColumn<LigneEcritureDetaillee, String> colLibelle,
            TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit, TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit, TableColumn<LigneEcritureDetaillee, String> colSoldeDebit, TableColumn<LigneEcritureDetaillee, String> colSoldeCredit,
            TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colSolde, TableView tvBalanceGenerale) {

        super.resizeControl(listGp);

        // Five columns take one eighth each, the label takes a quarter and the balance takes
        // 1/8.2, so together they fill just under the full width. For an 820 px table that gives 5
        // × 102.5 + 205 + 100 = 817.5 px.
        colCompteGen.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8));
        colLibelle.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(4));
        colDebit.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8));
        colCredit.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8));
        colSoldeDebit.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8));
        colSoldeCredit.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8));
        colSolde.prefWidthProperty().bind(tvBalanceGenerale.widthProperty().divide(8.2));

    }

}
