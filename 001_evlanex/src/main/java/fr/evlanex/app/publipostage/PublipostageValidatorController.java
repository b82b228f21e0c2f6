package fr.evlanex.app.publipostage;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Holds the validation rules for the publipostage name field and runs them against the form's
 * error label and validate button.
 */
public class PublipostageValidatorController {

    /**
     * Le controller de validation
     */
    private final ValidatorController validatorC;
    /**
     * La liste des controllers à valider
     */
    private final List<ValidatorControl> validatorControls;
    /**
     * La liste des controllers "not empty" à valider
     */
    private final List<ValidatorControl> validatorNotEmptyControls;

    private TextField tfNomDoc;

    /**
     * Le constructeur
     *
     * @param tfNomDoc la tf d'un document de publipostage
     */
    public PublipostageValidatorController(TextField tfNomDoc) {
        this.tfNomDoc = tfNomDoc;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();

    }

    /**
     * Creation des controles dans l'ihm à valider
     */
    public void createValidatorControls() {


        // The name must not be empty; otherwise the given message is shown.
        ValidatorControl tfNomDocValidator = new ValidatorControl(tfNomDoc, "Saisir un nom de document.", typeValidator.NOTEMPTY, true);

        addControlsToValidate(tfNomDocValidator);


    }

    ;

    /**
     * Controle de tout les controles grace au controller de validation (liée à la
     * fiche)
     *
     * @param lblError   la reference du label d'erreur sur la fiche xml
     * @param btnValider la reference du bouton valider
     */
    public void validateControls(Label lblError, Button btnValider) {
        //Controle des ValidatorControl ajoutés dans la liste
        for (ValidatorControl validatorControl : validatorControls) {
            // Every registered control goes through the shared validator with the same error label
            // and button.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Ajout des controles à la liste des controles à valider
     *
     * @param listValidatorControl : les controles à valider
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Controls are checked in the order they are added here.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
