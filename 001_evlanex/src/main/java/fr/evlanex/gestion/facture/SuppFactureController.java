/*
 * Dialog that deletes the invoice currently held by a FactureController after the user chooses a
 * rubric and, for a paid invoice, a bank journal. init must run first: it stores the calling
 * controller, fills the rubric list and, only for a paid invoice, shows and fills the journal
 * list. valider then calls the controller's payment or validation deletion according to the paid
 * flag and closes the controller's stage; annuler only closes it.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.rubrique.Rubrique;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

public class SuppFactureController {

    public Label lblJournal;
    public ComboBox<Journal> cbxListeJournaux;
    public ComboBox<Rubrique> cbxListeRubriques;
    
    public Journal myJournal;
    
    public FactureController factureController;
    private AutoCompleteComboBoxListener autoCbxRubrique ;
    public Rubrique rubriqueSelect;
    
    public void init(FactureController facController){
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
        
        eventForm();
        
        //journaux
        if (facController.myFacture.getPayee()) {
            // The journal list and its label appear only for a paid invoice; it offers the bank
            // journals and preselects the favourite journal of the default-bank category.
            cbxListeJournaux.setVisible(true);
            lblJournal.setVisible(true);
            cbxListeJournaux.setPrefWidth(Double.MAX_VALUE);
            cbxListeJournaux.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
            
            Journal jou = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT);
            cbxListeJournaux.getSelectionModel().select(jou);
        }
        factureController = facController;
        
        //rubriques
        cbxListeRubriques.setPrefWidth(Double.MAX_VALUE);
        cbxListeRubriques.setItems(FXCollections.observableArrayList(DAOFactory.getRubriqueDAO().getListeRubReddition("P+")));
        autoCbxRubrique = new AutoCompleteComboBoxListener(cbxListeRubriques);
        // eventForm has already registered the listener, so selecting the first rubric here sets
        // rubriqueSelect without any user action.
        cbxListeRubriques.getSelectionModel().selectFirst();
    }
    
    protected void eventForm(){
        cbxListeRubriques.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
              public void changed( ObservableValue ov, Object oldValue, Object newValue ) {
                // rubriqueSelect changes only for a real selection of a Rubrique; clearing the
                // selection leaves the previous rubric in place.
                if (cbxListeRubriques.getSelectionModel().getSelectedIndex() != -1){
                    if (newValue != null && (newValue instanceof Rubrique)) {
                    rubriqueSelect = (Rubrique) newValue;
                    }
                }
              }
        });
    }
    
    /**
     * The chosen rubric is written on the invoice before the deletion call, so the deletion works
     * with it; a paid invoice also passes the selected journal, which may be null if none is
     * chosen.
     */
    public void valider(){
        factureController.myFacture.setRubrique(rubriqueSelect);
        if (factureController.myFacture.getPayee()) {
            myJournal = cbxListeJournaux.getSelectionModel().getSelectedItem();
            factureController.supprimerFacturePaiement(factureController.myFacture, myJournal);
        } else {
            factureController.supprimerFactureValidation(factureController.myFacture);
        }
    
        factureController.stage.close();
    }

    public void annuler(){
        factureController.stage.close();
    }
}
