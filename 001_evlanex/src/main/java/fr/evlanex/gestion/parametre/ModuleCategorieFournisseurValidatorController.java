/*
 * Builds the validation rule for the supplier category label field and applies it. The constructor
 * stores the field and starts an empty rule list. createValidatorControls must run before
 * validateControls, because validateControls only walks the rules already added; with none added,
 * it tests nothing.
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

public class ModuleCategorieFournisseurValidatorController
{

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    private final TextFieldLimited tfCateFou;

    public ModuleCategorieFournisseurValidatorController(TextFieldLimited tfCateFou)
    {
        this.tfCateFou = tfCateFou;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }


    public void createValidatorControls()
    {
        // Single rule for the field: text type, non-empty required (the true flag is read back
        // through isNotEmpty), with the given error message.
        ValidatorControl tfCateFouValidator = new ValidatorControl(tfCateFou, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        addControlsToValidate(tfCateFouValidator);
    }

    public void validateControls(Label lblError, Button btnValider)
    {

        for (ValidatorControl validatorControl : validatorControls)
        {
            // Each rule's control, type, non-empty flag and message go to
            // ValidatorController.testControl, together with the shared error label and validate
            // button.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }

    }

    private void addControlsToValidate(ValidatorControl... listValidatorControl)
    {
        for (ValidatorControl vc : listValidatorControl)
        {
            validatorControls.add(vc);
        }
    }

}
