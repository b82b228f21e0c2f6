package fr.evlanex.app.sauvegarde;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class SauvegardeValidatorController {

	private final ValidatorController validatorC;

	private final List<ValidatorControl> validatorControls;
        
        private final TextField tfNomSauvegarde;
	
	public SauvegardeValidatorController(TextField tfNomSauvegarde) {
                this.tfNomSauvegarde = tfNomSauvegarde;
		validatorC = new ValidatorController();
		validatorControls = new ArrayList<>();
	}

	public void createValidatorControls() {
		// instanciation de chaque ValidatorControl (champ, message à afficher s'il y a une erreur, format de saisie, 
		// contrôle de champ non vide)
                
                ValidatorControl tfNomSauvegardeValidator = new ValidatorControl(tfNomSauvegarde, "Saisir un nom de sauvegarde valide.", typeValidator.DOSSIER_WINDOWS, false);
                
		// Ajout des validatorControls à la liste
		addControlsToValidate(
			tfNomSauvegardeValidator
		);
	}
	
	public void validateControls(Label lblError, Button btnValider) {
		for (ValidatorControl validatorControl : validatorControls) {
			validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
		}
	}

	/**
	 * Ajout les ValidatorControl à la liste
	 * @param listValidatorControl 
	 */
	private void addControlsToValidate(ValidatorControl... listValidatorControl) {
		for(ValidatorControl vc : listValidatorControl) {
			validatorControls.add(vc);
		}
	}
        
}
