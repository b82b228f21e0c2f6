/*
 * Holds the validation rules for the date-change screen. createValidatorControls registers one
 * required check on the new-date picker. validateControls hands every registered rule to
 * ValidatorController along with the error label and the validate button. createValidatorControls
 * must run first, or the list is empty and nothing is checked.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;

public class ChangementDateReglementValidatorController
{
    private final ValidatorController validatorC = new ValidatorController();
    private final List<ValidatorControl> validatorControls = new ArrayList<>();
    private final DatePicker dpNouvelleDateReglement;
    
    public ChangementDateReglementValidatorController(DatePicker dpNouvelleDateReglement)
    {
        this.dpNouvelleDateReglement = dpNouvelleDateReglement;
    }
    
    public void createValidatorControls()
    {
        // The final true is the flag later read back through isNotEmpty, so the new date is
        // treated as required.
        ValidatorControl dpNouvelleDateReglementValidator = new ValidatorControl(dpNouvelleDateReglement, "Veuillez saisir une nouvelle date de règlement.", typeValidator.ALPHANUM, true );
        addControlsToValidate(dpNouvelleDateReglementValidator);
    }
    
    public void validateControls(Label lblError, Button btnValider)
    {
        for (ValidatorControl validatorControl : validatorControls)
        {
            // Each rule is tested against the same label and button, so all messages and the
            // button state go through those two controls.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }    
    
    private void addControlsToValidate(ValidatorControl... validatorControl)
    {
        for (ValidatorControl vc : validatorControl)
        {
            validatorControls.add(vc);
        }
    }   
}
