/*
 * Records a bank fee as an accounting entry from a small form. fraisBancaire first saves an
 * Ecriture header dated from the picker, then two detail lines of the same amount. The debit line
 * goes to the favourite bank-fees account and the credit line to the account selected in the
 * parent RapprochementBancaireController. It then refreshes the parent and closes its stage. init
 * must run before either button handler, because both use the parent controller it stores.
 */
package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.time.LocalDate;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class FraisBancaireController {

	@FXML private DatePickerSmart dpsDateEcr;
    @FXML private TextFieldLimited tfLibelle;
    @FXML private TextFieldLimited tfMontant;

    public RapprochementBancaireController rapprochementBancaireController;
    /**
     * Created once per controller; both detail lines are linked to this same instance after it has
     * been passed to create.
     */
    private Ecriture myEcriture = new Ecriture();
	
	
    
	/**
	 * Stores the calling reconciliation controller and defaults the entry date to today; without
	 * this call fraisBancaire and annuler dereference a null field.
	 */
	@FXML
    public void init(RapprochementBancaireController rab){
    	//Date
    	dpsDateEcr.setValue(LocalDate.now());

    	//Rapprochement bancaire
    	rapprochementBancaireController = rab;
    }
	
	@FXML
	private void fraisBancaire(){
    	//Controle champs obligatoires remplis
    	if (!tfLibelle.getText().trim().isEmpty() && !tfMontant.getText().trim().isEmpty()){

    		//Ecriture
        	myEcriture.setDateEcriture(dpsDateEcr.getValue());
        	myEcriture.setDateSaisie(LocalDate.now());
        	myEcriture.setLib(tfLibelle.getText());
        	myEcriture.setMontantCredit(new BigDecimalCompta(0.0));
        	// The header carries the fee on the debit side with a zero credit, matching the debit
        	// detail line below.
        	myEcriture.setMontantDebit(new BigDecimalCompta(tfMontant.getText()));
        	//Recuperation du journal banque par defaut
        	myEcriture.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));	
        	//Enregistrement de l'ecriture
        	myEcriture.setAction("FBC");
        	// The header is written before its lines, since each line refers to it through
        	// setLecriture.
        	DAOFactory.getEcritureDAO().create(myEcriture);

        	//Ligne d'ecriture detaillee
        	//Debit 
        	LigneEcritureDetaillee ledDebit = new LigneEcritureDetaillee();
        	ledDebit.setMontantDebit(new BigDecimalCompta(tfMontant.getText()));
        	ledDebit.setMontantCredit(new BigDecimalCompta(0.0));
        	// Debit side on the favourite account of the bank-fees category, e.g. amount "12.50"
        	// gives debit 12.50 here.
        	ledDebit.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.FRAISBANCAIRES));
        	ledDebit.setLecriture(myEcriture);
        	ledDebit.setLib(myEcriture.getLib());

        	//Credit 
        	LigneEcritureDetaillee ledCredit = new LigneEcritureDetaillee();
        	ledCredit.setMontantDebit(new BigDecimalCompta(0.0));
        	ledCredit.setMontantCredit(new BigDecimalCompta(tfMontant.getText()));
        	//TODO si un compte banque perso ne l'oublie pas
        	ledCredit.setLePlanComptable(rapprochementBancaireController.cbxCompteGen.getSelectionModel().getSelectedItem());
        	ledCredit.setLecriture(myEcriture);
        	ledCredit.setLib(myEcriture.getLib());

        	//TODO verifier equilibre debit/credit
        	DAOFactory.getLigneEcritureDAO().create(ledDebit);
        	DAOFactory.getLigneEcritureDAO().create(ledCredit);

        	//refresh ecran
        	rapprochementBancaireController.refreshCompta(null);
        	
        	rapprochementBancaireController.stage.close();
        }else{
        	// Shown when either the label or the amount is blank; nothing is written in that case.
        	MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Veuillez renseigner tous les champs" , ButtonType.CLOSE);
			alert.showAndWait();
        }
	}
	
	@FXML
	private void annuler(){
		// Closes the same stage without writing anything to the database.
		rapprochementBancaireController.stage.close();
	}
}
