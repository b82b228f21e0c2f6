package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;

/**
 * Reddition settings window. Each change is saved immediately to the owner parameters.
 */
public class ParametresRedditionController {
	@FXML
	private CheckBox cbImpayesLocReddition, cbRedditionMail;
	@FXML
	private TextAreaLimited taCommReddition;
	public newPreparationRedditionController newPreparationRedditionC;

	@FXML
	private void setImpayes() {
		// The parameter is written before the confirmation dialog, so answering No does not undo
		// it.
		DAOFactory.getProprietaireDAO().updateParametreRedd(1, cbImpayesLocReddition.isSelected(), "");
		alerte("Option modifiée !");
	}

	@FXML
	private void setReddMail() {
		DAOFactory.getProprietaireDAO().updateParametreRedd(2, cbRedditionMail.isSelected(), "");
		alerte("Option modifiée !");
	}

	@FXML
	private void setCommRedd() {
		DAOFactory.getProprietaireDAO().updateParametreRedd(3, false, taCommReddition.getText());
		alerte("Commentaire reddition modifié !");
	}

	@FXML
	private void fermer() {
		// Closing with a preparation in progress deletes that preparation after the notice, then
		// refreshes the owner table.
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
	 * Only decides whether the information message is shown; the change is already saved.
	 */
	private void alerte(String txt) {
		MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la modification", ButtonType.YES,
				ButtonType.NO);
		myAlert1.showAndWait();

		if (myAlert1.getResult().equals(ButtonType.YES)) {
			MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, txt, ButtonType.CLOSE);
			myAlert.showAndWait();
		}
	}
}
