/*
 * Builds and runs the input check for the index-type form. The constructor stores the single label
 * field, createValidatorControls registers one rule for it, and validateControls passes each
 * registered rule to a ValidatorController together with the error label and the confirm button.
 * createValidatorControls must run before validateControls, or the loop has nothing to check.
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

public class ModuleTypeIndiceValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls, validatorNotEmptyControls;

    private final TextFieldLimited tfTypeIndice;

    public ModuleTypeIndiceValidatorController(TextFieldLimited tfTypeIndice) {
        this.tfTypeIndice = tfTypeIndice;
        this.validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // The label must be non-empty TEXTE input; the trailing true is the not-empty flag that
        // validateControls reads back through isNotEmpty.
        ValidatorControl tfTypeIndiceValidator = new ValidatorControl(this.tfTypeIndice, "Saisir un libellé valide.", typeValidator.TEXTE, true);

        this.addControlsToValidate(tfTypeIndiceValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : this.validatorControls) {
            this.validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
    }
}
