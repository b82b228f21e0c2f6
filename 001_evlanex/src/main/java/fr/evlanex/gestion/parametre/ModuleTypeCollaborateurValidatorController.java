/*
 * The rule list starts empty and is filled by createValidatorControls, then read by
 * validateControls, so both must be called in that order for any check to happen. The controller
 * in this document makes a new instance on each validator call, with tfLibelle as the only checked
 * field.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Builds the rules for the TypeCollaborateur label field and applies them to lblError and
 * btnValider.
 */
public class ModuleTypeCollaborateurValidatorController {

    /**
     * Runs each test and writes the result to the label and button given to validateControls.
     */
    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    private final TextFieldLimited tfLibelle;

    public ModuleTypeCollaborateurValidatorController(TextFieldLimited tfLibelle) {
        this.tfLibelle = tfLibelle;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // Single rule: TEXTE type, not-empty flag true, and the message shown when it fails.
        ValidatorControl tfLibelleValidator = new ValidatorControl(tfLibelle, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        addControlsToValidate(tfLibelleValidator);


    }

    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Each registered rule is tested in insertion order against the same label and button.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Varargs helper that appends each given control to validatorControls.
     */
    private void addControlsToValidate(final ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
