/*
 * Sizes the columns of a bank reconciliation table through bindings, so their preferred widths
 * follow the table's width. The label column takes half of that width and each of the other seven
 * takes one fourteenth.
 */
package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.commons.FicheDynamicController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

class RapprochementBancaireDynamicController extends FicheDynamicController {

    public RapprochementBancaireDynamicController() {

    }

    /**
     * The seven narrow shares and the half add up to the whole width: 7/14 + 1/2 = 1. For a table
     * 1400 pixels wide, each narrow column gets 100 and colLibelle gets 700. Because these are
     * bindings rather than one-off values, the widths keep tracking every later resize of the
     * table.
     */
    public void resizeForm(GridPane gpFiche,
            List<GridPane> listGp,
            TableView<LigneEcritureDetaillee> tvRapprochementBancaire,
            TableColumn<LigneEcritureDetaillee, String> colDate,
            TableColumn<LigneEcritureDetaillee, String> colJournal,
            TableColumn<LigneEcritureDetaillee, String> colLibelle,
            TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit,
            TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit,
            TableColumn<LigneEcritureDetaillee, String> colLettrage,
            TableColumn<LigneEcritureDetaillee, Boolean> colLettrageRapide,
            TableColumn colRapprochement) {
       
        colDate.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colJournal.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colLibelle.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(2));
        colDebit.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colCredit.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colLettrage.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colLettrageRapide.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));
        colRapprochement.prefWidthProperty().bind(tvRapprochementBancaire.widthProperty().divide(14));

    }

}
