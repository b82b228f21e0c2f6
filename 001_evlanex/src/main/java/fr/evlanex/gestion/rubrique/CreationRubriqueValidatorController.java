/*
 * Builds the validation rules for the rubrique creation form and registers them with a shared
 * ValidatorController. createValidatorControls must run before validateControls, because
 * validateControls only registers the controls already added to validatorControls. The owning
 * controller calls both in that order, passing the error label and the confirm button.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreationRubriqueValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    private final TextFieldLimited tfLibellePopupRubrique;

    public CreationRubriqueValidatorController(TextFieldLimited tfLibellePopupRubrique) {
        this.tfLibellePopupRubrique = tfLibellePopupRubrique;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {

        // The final true marks the label as required, and ALPHANUM sets the accepted content; the
        // message is passed on for display through the error label.
        ValidatorControl tfLibellePopupRubriqueValidator = new ValidatorControl(tfLibellePopupRubrique, 
                "Saisir un libellé de rubrique valide.", typeValidator.ALPHANUM, true);

        addControlsToValidate(tfLibellePopupRubriqueValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        // Hands each collected control, with its type, required flag and message, to testControl
        // together with the shared error label and button.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Varargs so several controls can be added in one call; they are appended in order.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
