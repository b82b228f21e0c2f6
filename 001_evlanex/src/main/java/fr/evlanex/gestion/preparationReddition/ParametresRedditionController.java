/*
 * Handles the reddition settings dialog for owners. Each checkbox or comment change first asks for
 * confirmation and then stores the value through updateParametreRedd, which receives a separate
 * code for each option. Closing the dialog hands control back to the preparation window.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Reddition settings window. Each confirmed change is saved immediately to the owner parameters.
 */
public class ParametresRedditionController {
	@FXML
	private CheckBox cbImpayesLocReddition, cbRedditionMail;
	@FXML
	private TextAreaLimited taCommReddition;
	/**
	 * Must be set by the opening controller before fermer runs, because fermer uses its stage, its
	 * current preparation and its owner table.
	 */
	public newPreparationRedditionController newPreparationRedditionC;

	@FXML
	private void setImpayes() {
		// The parameter is written only once the confirmation dialog is answered Yes.
		if (!confirmer()) {
			// The click has already toggled the box, so a refused confirmation toggles it back to
			// match the stored value.
			cbImpayesLocReddition.setSelected(!cbImpayesLocReddition.isSelected());
			return;
		}
		DAOFactory.getProprietaireDAO().updateParametreRedd(1, cbImpayesLocReddition.isSelected(), "");
		alerte("Option modifiée !");
	}

	@FXML
	private void setReddMail() {
		if (!confirmer()) {
			cbRedditionMail.setSelected(!cbRedditionMail.isSelected());
			return;
		}
		DAOFactory.getProprietaireDAO().updateParametreRedd(2, cbRedditionMail.isSelected(), "");
		alerte("Option modifiée !");
	}

	@FXML
	private void setCommRedd() {
		// A refused comment change leaves the edited text in the area, but nothing is saved.
		if (!confirmer()) {
			return;
		}
		DAOFactory.getProprietaireDAO().updateParametreRedd(3, false, taCommReddition.getText());
		alerte("Commentaire reddition modifié !");
	}

	@FXML
	private void fermer() {
		// A preparation still open in the parent window is deleted after the notice, and the owner
		// table is refilled in every case.
		newPreparationRedditionC.stage.close();
		if (newPreparationRedditionC.mynewPreparationReddition != null) {
			MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
					"La préparation reddition en cours sera supprimée à la fermeture de cette fenêtre",
					ButtonType.CLOSE);
			myAlert.showAndWait();
			newPreparationRedditionC.supprimer(null);
		}
		newPreparationRedditionC.fillTvProprio();
	}

	/**
	 * Shows the information message once the confirmed change is saved.
	 */
	private void alerte(String txt) {
		MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, txt, ButtonType.CLOSE);
		myAlert.showAndWait();
	}

	private boolean confirmer() {
		MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la modification", ButtonType.YES,
				ButtonType.NO);
		myAlert1.showAndWait();
		// Closing the dialog without pressing a button leaves no YES result, which counts as a
		// refusal.
		return ButtonType.YES.equals(myAlert1.getResult());
	}
}
