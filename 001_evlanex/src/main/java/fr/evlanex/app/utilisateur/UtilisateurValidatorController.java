package fr.evlanex.app.utilisateur;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Contrôleur de validation du formulaire <b>Utilisateur</b>.
 * <br/>
 * Contient les composants graphiques portant ces champs ainsi que les objets sélecteurs d'erreurs.
 */
public class UtilisateurValidatorController {

	@FXML
	private TextField tfNom;
	@FXML
	private TextField tfPrenom;
	@FXML
	private TextField tfIdentifiant;

	private final ValidatorController validatorC;
	private final List<ValidatorControl> validatorControls;
	private final List<ValidatorControl> validatorNotEmptyControls;

	/**
	 * Fields are handed in rather than injected, so this object can validate a form built by
	 * another controller.
	 */
	public UtilisateurValidatorController(TextField tfNom, TextField tfPrenom, TextField tfIdentifiant) {
		this.tfNom=tfNom;
		this.tfPrenom=tfPrenom;
		this.tfIdentifiant=tfIdentifiant;
		// Lists start empty; createValidatorControls must run before validateControls or no field
		// is tested.
		validatorC= new ValidatorController();
		validatorControls = new ArrayList<>();
		validatorNotEmptyControls = new ArrayList<>();
	}
	
	/**
	 * Stocker dans une <b>liste</b> les objets sélecteurs d'erreurs de formulaire.
	 */
	public void createValidatorControls(){

		// The last argument is the value later read by isNotEmpty, so all three fields are
		// required.
		ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.", typeValidator.NOMPRENOM,true);
		ValidatorControl tfPrenomValidator = new ValidatorControl(tfPrenom, "Saisir un pr\u00e9nom valide.", typeValidator.NOMPRENOM, true);
		ValidatorControl tfIdentValidator = new ValidatorControl(tfIdentifiant, "Saisir identifiant valide.", typeValidator.NOMPRENOM, true);
		
	
		// Calling createValidatorControls twice appends the controls again, and each field is then
		// tested twice.
		addControlsToValidate(tfNomValidator,tfPrenomValidator, tfIdentValidator);

	}
	
	/**
	 * <b>Valider</b> le format des champs.
	 * @param lblError label portant un eventuel message d'erreur.
	 * @param btnValider bouton permettant l'enregistrement en base de données.
	 */
	public void validateControls(Label lblError, Button btnValider){
		// Every control is tested in list order against the same error label and save button.
		for (ValidatorControl validatorControl : validatorControls) {
			validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
		}
	}
	
	private void addControlsToValidate(ValidatorControl... listValidatorControl){
		for (ValidatorControl vc : listValidatorControl) {
			validatorControls.add(vc);
		}
	}

	
}
