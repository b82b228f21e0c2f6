package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Controlleur de gestion de la validation des n° de chèques saisis
 *
 */
public class ValidationRedditionValidatorController {

	private final ValidatorController validatorC;
	private final List<ValidatorControl> validatorControls;
	private TextField tf1erCheque;
	private TextField tfDernierCheque;

	/**
	 * The fields are only stored here. No check exists until createValidatorControls is called.
	 */
	public ValidationRedditionValidatorController(TextField tf1erCheque, TextField tfDernierCheque) {
		this.tf1erCheque = tf1erCheque;
		this.tfDernierCheque = tfDernierCheque;
		this.validatorC = new ValidatorController();
		this.validatorControls = new ArrayList<>();
	}

	/**
	 * Both cheque numbers are checked as integers. Calling this twice registers each check twice.
	 */
	public void createValidatorControls() {

		// Controle de la saisie du n° de 1er chèque
		ValidatorControl tf1erChequeValidator = new ValidatorControl(tf1erCheque,
				"Saisir un n° de 1er chèque valide.", typeValidator.ENTIER, false);

		// Controle de la saisie du n° de dernier chèque
		ValidatorControl tfDernierChequeValidator = new ValidatorControl(tfDernierCheque,
				"Saisir un n° de dernier chèque valide.", typeValidator.ENTIER, false);

		addControlsToValidate(tf1erChequeValidator, tfDernierChequeValidator);
	}

	/**
	 * Permet la validation de tous les controls visibles.
	 *
	 * @param lblError
	 *            le label d'erreur dans lequel afficher le message
	 * @param btnValider
	 *            le bouton de validation à activer ou désactiver
	 */
	public void validateControls(Label lblError, Button btnValider) {
		// Only visible fields are tested, so a hidden cheque field never reaches testControl. All
		// tests share the same label and button.
		for (ValidatorControl validatorControl : validatorControls) {
			if (validatorControl.getControl().isVisible()) {
				validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
						validatorControl.isNotEmpty(), lblError,
						btnValider, validatorControl.getMessage());
			}
		}
	}

	/**
	 * Controls are appended in the order given, which is the order validateControls tests them.
	 */
	private void addControlsToValidate(ValidatorControl... listValidatorControl) {
		for (ValidatorControl vc : listValidatorControl) {
			validatorControls.add(vc);
		}
	}
}
