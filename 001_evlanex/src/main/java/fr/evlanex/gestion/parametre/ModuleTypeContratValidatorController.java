/*
 * Checks the contract-type label field. The constructor stores the field and creates empty lists.
 * createValidatorControls adds the single TEXTE rule, and validateControls passes each rule to
 * ValidatorController.testControl together with the error label and Valider button.
 * ModuleTypeContratController creates a new instance on every validator call, so the rules are
 * built and applied afresh each time.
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
 * @category Module de gestion des types contrat.
 */
public class ModuleTypeContratValidatorController {

    /**
     * Builds the rules for the TypeContrat label field.
     */
    private final ValidatorController validatorC;
    /**
     * Filled only by addControlsToValidate and read by validateControls.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    /**
     * The field checked by the rule, fixed at construction.
     */
    private final TextFieldLimited tfLibelle;

    public ModuleTypeContratValidatorController(TextFieldLimited tfLibelle) {
        this.tfLibelle = tfLibelle;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // Not-empty flag true, so an empty label fails with the given message.
        ValidatorControl tfLibelleValidator = new ValidatorControl(tfLibelle, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        addControlsToValidate(tfLibelleValidator);


    }

    public void validateControls(Label lblError, Button btnValider) {
        // Tests each rule in insertion order, writing to the same label and button.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Varargs helper that appends each given control to the rule list.
     */
    private void addControlsToValidate(final ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
