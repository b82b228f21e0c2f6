/*
 * Handles manual entry of a provision line on a regularisation screen. The FXML fields are
 * injected, initialize shows them, and ajouter turns the typed label and amount into a new LPR
 * marked as manual. The line is attached to the parent controller's current RDC and pushed into
 * the parent's LPR table and totals, and then the credit and balance fields are refreshed from
 * those totals. rdcController must be set before ajouter runs, because ajouter reads through it.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class SaisieLigneMatriceProvisionChargeController 
{
	@FXML
	public Label lblTitreSaisieManuelle;
	
	@FXML
	public Label lblLibelle;
	
	@FXML
	public Label lblMontant;
	
	@FXML
	public Label lblTitreRecapitulatif;
	
	@FXML
	public Label lblCredit;
	
	@FXML
	public Label lblDebit;
	
	@FXML
	public Label lblMontantReg;
	
	@FXML
	public Label lblModifier;
	
	@FXML
	public Label lblAffecter;
	
	@FXML
	public TextFieldLimited tfLib;
	
	@FXML
	public TextFieldLimited tfMontant;
	
	@FXML
	public TextFieldLimited tfCredit;
	
	@FXML
	public TextFieldLimited tfDebit;
	
	@FXML
	public TextFieldLimited tfMontantReg;
	
	@FXML
	public CheckBox ckbModifier;
	
	@FXML
	public CheckBox ckbAffecter;
	
	@FXML
	public Button btnValider;
	
	//Liste des LPR
	public ArrayList<LigneMatriceProvisionCharge> lprListe = new ArrayList<LigneMatriceProvisionCharge>();
	
	//LPR en cours
	public LigneMatriceProvisionCharge myLPR = new LigneMatriceProvisionCharge();
	
	//RDCcontroller "père"
	public RegularisationDeChargeController rdcController;
	
	//DAO de l'objet LPR
	private DAO<LigneMatriceProvisionCharge> lprDAO;
	
	//Montant du dépot de la quittance pour la saisie manuelle
	BigDecimalCompta montantDepot = new BigDecimalCompta(0.0);
	
	
	
	/**
	 * Called by the FXML loader after the fields are injected; it fetches the DAO and then shows
	 * the fields.
	 */
	public void initialize()
	{
		this.lprDAO = DAOFactory.getLigneMatriceProvisionChargeDAO();
		this.initializeSaisie();
	}
	
	
	
	//Initialisation des textfield
	public void initializeSaisie()
	{
		lblTitreSaisieManuelle.setVisible(true);;
		lblLibelle.setVisible(true);
		lblMontant.setVisible(true);
		lblTitreRecapitulatif.setVisible(true);
		lblCredit.setVisible(true);
		lblDebit.setVisible(true);
		lblMontantReg.setVisible(true);
		lblAffecter.setVisible(true);
		tfLib.setVisible(true);
		tfMontant.setVisible(true);
		tfCredit.setVisible(true);
		tfDebit.setVisible(true);
		tfMontantReg.setVisible(true);
		btnValider.setVisible(true);
		ckbAffecter.setVisible(true);
	}
	
	
	
	
	
	/**
	 * Ajoute une ligne à la liste de LPR
	 */
	@FXML
	public void ajouter()
	{
		// Both fields must hold non-blank text; otherwise a warning is shown and nothing changes.
		if (!tfLib.getText().trim().isEmpty() && !tfMontant.getText().trim().isEmpty())
		{
			this.myLPR = new LigneMatriceProvisionCharge();
			this.montantDepot = UtilForm.convertStringToBigDecimalCompta(tfMontant.getText());
			myLPR.setLibelle(tfLib.getText());
			myLPR.setMontant(montantDepot);
			myLPR.setSaisieManuelle(true);
			myLPR.setRegularisationDeCharge(rdcController.myRDC);
			lprListe.add(myLPR);
			// The parent's LPR controller gets the line through ajouterLigne and also directly in
			// its table items. The table is then redrawn and the total recomputed before that
			// total is read below.
			rdcController.lprController.ajouterLigne(myLPR);
			rdcController.lprController.tvLPR.getItems().add(myLPR);
            rdcController.lprController.tvLPR.refresh();
            rdcController.lprController.majMontantTotal();
            tfLib.clear();
            tfMontant.clear();
            tfCredit.setText(rdcController.lprController.tfTotal.getText());
            // The balance is the LPR total minus the lmcController total; for example, 500.00
            // minus 420.00 gives 80.00, which is written to the slmpController field.
            rdcController.slmpController.tfMontantReg.setText(rdcController.lprController.montantTotal.subtract(rdcController.lmcController.montantTotal).toString());
	        
		}
		else
		{
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Un champ n'est pas rempli");
            alertSuppr.showAndWait();
		}
	}
	
	
}
