/*
 * Sets up and runs input checks on the five main residence fields. The constructor only stores the
 * controls; createValidatorControls must run before validateControls, since until then the list is
 * empty and validation checks nothing.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ResidenceValidatorController  {
	
	private final ValidatorController validatorC;
	/**
	 * Filled only by addControlsToValidate; each call of createValidatorControls appends five more
	 * entries, so calling it twice checks every field twice.
	 */
	private final List<ValidatorControl> validatorControls;
	private final TextField tfAdresse1;
	private final TextField tfCp;
	private final TextField tfContruction;
	private final DatePicker dpLivraison;
	private final TextField tfNom;
	

	public ResidenceValidatorController(TextField tfAdresse1,	TextField tfCp,
			TextField tfContruction, DatePicker dpLivraison, TextField tfNom) {
		this.tfAdresse1 = tfAdresse1;
		this.tfCp = tfCp;
		this.tfContruction = tfContruction;
		this.dpLivraison = dpLivraison;
		this.tfNom = tfNom;
		this.validatorC = new ValidatorController();
		this.validatorControls = new ArrayList<ValidatorControl>();
	}

	public void createValidatorControls() {
		// Every field is passed true as the required flag.
		ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide (+ 2 caractères, pas d'espaces répétés ni en fin de mot ou avant un caractère spécial)", typeValidator.NOMPRENOM, true);
		ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
		ValidatorControl tfConstructionValidator = new ValidatorControl(tfContruction, "Saisir une année de construction valide.", typeValidator.ANNEE, true);
		ValidatorControl dpLivraisonValidator = new ValidatorControl(dpLivraison, "Saisir une date de livraison valide.", typeValidator.NOTEMPTY, true);
		ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1, "Saisir une adresse valide.", typeValidator.ALPHANUM, true);
				
		// Checks run in this order, name, postal code, address, delivery date, construction year,
		// not in the order the validators are built.
		addControlsToValidate(tfNomValidator, tfCpValidator,
						tfAdresse1Validator, dpLivraisonValidator, tfConstructionValidator);
	}

	/**
	 * Passes every validator's control, rule, required flag and message to ValidatorController
	 * together with the same error label and button.
	 */
	public void validateControls(Label lblError, Button btnValider) {
		for(ValidatorControl validatorControl : validatorControls) {
			validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
		}
	}

	private void addControlsToValidate(ValidatorControl... listValidatorControl) {
		for(ValidatorControl vc : listValidatorControl) {
			validatorControls.add(vc);
		}
	}
}
