package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Groups the validation rules for the four rubrique fields so the form can decide whether to
 * enable its validate button.
 */
public class RubriqueValidatorController {
	
	private final TextFieldLimited tfLibelleRubrique;
	private final TextFieldLimited tfMontantDefaut;
	private final TextFieldLimited tfPourcentageRubrique;
	private final TextFieldLimited tfPourcentageTVA;
	
	private final ValidatorController validatorC;
	private final List<ValidatorControl> validatorControls;
	
	public RubriqueValidatorController(TextFieldLimited tfLibelleRubrique,TextFieldLimited tfMontantDefaut,TextFieldLimited tfPourcentageRubrique, TextFieldLimited tfPourcentageTVA) {
		this.tfLibelleRubrique=tfLibelleRubrique;
		this.tfMontantDefaut=tfMontantDefaut;
		this.tfPourcentageRubrique=tfPourcentageRubrique;
		this.tfPourcentageTVA=tfPourcentageTVA;
		
		this.validatorC = new ValidatorController();
		this.validatorControls = new ArrayList<>();
	}
	
	/**
	 * Must run before validateControls, otherwise the list is empty and nothing is checked.
	 * Calling it twice adds every rule twice. All four fields are marked as required.
	 */
	public void createValidatorControls() {
		//Teste pour le libellé
		ValidatorControl tfLibelleRubriqueValidator = new ValidatorControl(tfLibelleRubrique, "Saisir un libellé valide.", typeValidator.ALPHANUM, true);
		
		//Test pour le montant par defaut
		ValidatorControl tfMontantDefautValidator = new ValidatorControl(tfMontantDefaut, "Saisir un montant par defaut valide.", typeValidator.DOUBLE, true);
		
		//Test pour le pourcentage de la rubrique
		ValidatorControl tfPourcentageRubriqueValidator = new ValidatorControl(tfPourcentageRubrique, "Saisir un pourcentage valide.", typeValidator.POURCENTAGE, true);

		//Test pour le pourcentage de la tva
		ValidatorControl tfPourcentageTVAValidator = new ValidatorControl(tfPourcentageTVA, "Saisir un pourcentage valide.", typeValidator.POURCENTAGE, true);
		
		addControlsToValidate(tfLibelleRubriqueValidator, tfMontantDefautValidator, tfPourcentageRubriqueValidator, tfPourcentageTVAValidator);
	}
	
	/**
	 * Méthode qui va appeler pour chaque contrôle visible la méthode de la classe ValidatorController afin de vérifier si il faut activer le Button valider ou non.
	 * Le but est de vérifier que les données entrées dans les différents champs le soient bien.
	 * @param lblError
	 * @param btnValider
	 */
	public void validateControls(Label lblError, Button btnValider) {
			// Rules are checked in the order they were added. A hidden field is never tested.
			for (ValidatorControl validatorControl : this.validatorControls) {
				if (validatorControl.getControl().isVisible()) {
					this.validatorC.testControl(validatorControl.getControl(),
					validatorControl.getType(),validatorControl.isNotEmpty(), lblError, btnValider,validatorControl.getMessage());
				}
			}			
	}

	/**
	 * Appends to the existing list without removing earlier entries.
	 */
	private void addControlsToValidate(ValidatorControl... listValidatorControl) {
		for (ValidatorControl vc : listValidatorControl) { 
			 this.validatorControls.add(vc);
		}
		
	}
}
