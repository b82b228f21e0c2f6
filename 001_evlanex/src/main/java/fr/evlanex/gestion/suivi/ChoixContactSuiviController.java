/*
 * Dialog controller that lets the user pick which parties of a Suivi receive a mail: its
 * fournisseur, the lot's propriétaire and, when present, the locataire. init must run first,
 * because it stores the Suivi and Stage that valider and annuler use and labels each checkbox with
 * code and name. valider builds the recipient list from the ticked boxes whose email1 is not
 * blank. It then fills the mail details and subject only when at least one recipient remains;
 * annuler just closes the stage. The FicheController hooks are overridden with empty bodies.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.tools.UtilForm;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

public class ChoixContactSuiviController extends FicheController {
	
	public CheckBox chkFou;
	public CheckBox chkPro;
	public CheckBox chkLoc;

	private Suivi	suivi;
	private Stage stage;
	
	public void init(Suivi suivi, Stage stage) {
		this.suivi = suivi;
		this.stage = stage;
		chkFou.setText(suivi.getFournisseur().getCode() + " - " + suivi.getFournisseur().getNom());
		chkPro.setText(suivi.getLot().getLeProprietaire().getCode() + " - " + suivi.getLot().getLeProprietaire().getNom() + " " + suivi.getLot().getLeProprietaire().getPrenom());
		if(suivi.getLocataire() != null) {
			chkLoc.setText(suivi.getLocataire().getCode() + " - " + suivi.getLocataire().getNom() + " " + suivi.getLocataire().getPrenom());
		}
		else {
			// With no locataire the box is hidden so it cannot be ticked, yet valider still tests
			// for null before reading the locataire.
			chkLoc.setVisible(false);
		}
	}

	@Override
	protected void addGridPanesToClear() {	}

	@Override
	protected void factoryDAO() {

	}

	@Override
	protected void majComboBox() {

	}

	@Override
	protected void dynamicController() {

	}

	@Override
	protected void validator() {

	}

	@Override
	protected void eventForm() {

	}

	@Override
	protected void historiqueUtilisateur() {

	}

	@Override
	protected void updateOrCreate() {

	}

	public void annuler(ActionEvent actionEvent) {
		this.stage.close();
	}

	public void valider(ActionEvent actionEvent) {
		// envoiMail runs before any use of mailC in this method.
		super.envoiMail(this, "Detail mail");
		// The list is replaced rather than appended to, so recipients from an earlier valider call
		// are dropped.
		mailC.setListeDestinataires(new ArrayList<>());
		if(chkFou.isSelected()  && !suivi.getFournisseur().getEmail1().trim().isEmpty() ) {
			mailC.getListeDestinataires().add(suivi.getFournisseur());
		}
		if(chkPro.isSelected() && !suivi.getLot().getLeProprietaire().getEmail1().trim().isEmpty()) {
			mailC.getListeDestinataires().add(suivi.getLot().getLeProprietaire());
		}
		if(chkLoc.isSelected() && suivi.getLocataire() != null && !suivi.getLocataire().getEmail1().trim().isEmpty()) {
			mailC.getListeDestinataires().add(suivi.getLocataire());
		}
		// When no box is ticked or every ticked party has a blank email1, nothing more happens and
		// the subject stays unset.
		if(!mailC.getListeDestinataires().isEmpty()) {
			mailC.details((Mail) null);
			// The subject is the TypeSuivi libelle, then " du ", then the creation date in
			// UtilForm's standard format.
			mailC.tfObjet.setText(suivi.getTypeSuivi().getLibelle() + " du " + UtilForm.convertDateToStringStandardFormat(suivi.getDateCreation()));

		}


	}
	
	

}
