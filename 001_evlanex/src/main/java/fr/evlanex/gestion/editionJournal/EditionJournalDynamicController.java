package fr.evlanex.gestion.editionJournal;

import fr.evlanex.app.commons.FicheDynamicController;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.GridPane;

/**
 * Controller dynamique de l'édition des écritures comptables et journaux.
 * 
 */
public class EditionJournalDynamicController extends FicheDynamicController{

    /**
     * The sizes scale with tailleLargeur, which comes from FicheDynamicController.
     */
    public void resizeForm(GridPane gpFiche, ComboBox cbxListeJou, List<GridPane> listGP,
            TableColumn colLibelle, TableColumn colDebit, TableColumn colCredit) {
        
        // Redimensionnement de la liste des journaux (un tiers de la largeur)
        cbxListeJou.setPrefWidth(tailleLargeur /3);
        
        // Largeur minimale du libellé
        colLibelle.setMinWidth(tailleLargeur/13);

        // Largeur fixe des colonnes de montants
        colCredit.setMinWidth(150);
        // With min equal to max, the amount columns stay at 150 and are left out of the table's
        // constrained resize.
        colCredit.setMaxWidth(150);
        colDebit.setMinWidth(150);
        colDebit.setMaxWidth(150);
    }
    
}
