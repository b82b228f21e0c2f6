/*
 * Holds the input rules for the reminder-history label field and passes them to
 * ValidatorController. That controller writes any message to the given label and sets the given
 * button. createValidatorControls must be called before validateControls; otherwise the list is
 * empty and nothing is tested.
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

public class ModuleTypeHistoriqueRelanceValidatorController {

    /**
     * Shared tester that is called once for each registered control.
     */
    private final ValidatorController validatorC;
    /**
     * validatorControls is filled by addControlsToValidate and read by validateControls.
     */
    private final List<ValidatorControl> validatorControls, validatorNotEmptyControls;
    private final TextFieldLimited tfTypeHistorique;

    /**
     * Constructeur
     * @param tfTypeHistorique :  TextField du libellé
     */
    public ModuleTypeHistoriqueRelanceValidatorController(TextFieldLimited tfTypeHistorique) {
        this.tfTypeHistorique = tfTypeHistorique;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Methode pour créer et ajouter les controles de saisie.
     */
    public void createValidatorControls() {
        // The label must be alphanumeric, and the final true flag is the value later read through
        // isNotEmpty.
        ValidatorControl tfTypeHistoriqueValidator = new ValidatorControl(tfTypeHistorique, "Saisir un libellé valide.", typeValidator.ALPHANUM, true);
        addControlsToValidate(tfTypeHistoriqueValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        // Controls are tested in the order they were added, all against the same label and button.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(),
                    lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Varargs, so several controls can be registered in one call.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
