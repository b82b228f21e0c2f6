/*
 * Checks the cheque number field of the refund form. createValidatorControls registers one rule
 * that requires a number, and validateControls hands each registered rule to a ValidatorController
 * that reports to the error label and the validate button. createValidatorControls must run first,
 * or validateControls has nothing to test.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class RemboursementDepotGarantieValidatorController {
    private final ValidatorController validatorC = new ValidatorController();
    private final List<ValidatorControl> validatorControls = new ArrayList<>();
    
    private final TextFieldLimited tfNumChequeDG;
    
    public RemboursementDepotGarantieValidatorController(TextFieldLimited tfNumChequeDG){
        this.tfNumChequeDG = tfNumChequeDG;
    }
    
    public void createValidatorControls() {
        ValidatorControl tfNumChequeDGValidator = new ValidatorControl(tfNumChequeDG, "Veuillez saisir un numéro de chèque valide.", typeValidator.NOMBRE, false);
        addControlsToValidate(tfNumChequeDGValidator);
    }
    
    public void validateControls(Label lblError, Button btnValider){
        for (ValidatorControl validatorControl : validatorControls){
            // Every rule receives the same label and button, so all rules share one error display
            // and one button state.
            validatorC.testControl(validatorControl.getControl(),validatorControl.getType(),validatorControl.isNotEmpty(),lblError,btnValider,validatorControl.getMessage());
        }
    }
    
    private void addControlsToValidate (ValidatorControl... listValidatorControl){
        for (ValidatorControl vc : listValidatorControl){
            validatorControls.add(vc);
        }
    }
}
