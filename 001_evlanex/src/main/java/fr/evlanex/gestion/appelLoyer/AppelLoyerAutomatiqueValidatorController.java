/*
 * Keeps the validation rules for the tfAnneeAppel year field and applies them on demand.
 * createValidatorControls registers the rule and must run before validateControls, which would
 * otherwise find an empty list and check nothing. validateControls passes each visible field to
 * one shared ValidatorController, together with the error label and the validate button.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class AppelLoyerAutomatiqueValidatorController {

    //<editor-fold defaultstate="collapsed" desc="attributes">
    //GUI
    private final TextFieldLimited tfAnneeAppel;

    //Tools
    private final ValidatorController validatorC;
    //</editor-fold>
    private final List<ValidatorControl> validatorControls;

    //<editor-fold defaultstate="collapsed" desc="constructor">
    public AppelLoyerAutomatiqueValidatorController(TextFieldLimited tfAnneeAppel) {
        this.tfAnneeAppel = tfAnneeAppel;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList();
    }
    //</editor-fold>

    public void createValidatorControls() {
        // The year rule uses type ANNEE and this error message; calling this method twice
        // registers the rule twice, so the field is then tested twice.
        ValidatorControl tfAnneeAppelValidator = new ValidatorControl(tfAnneeAppel, "Saisir une année valide. (un nombre)", typeValidator.ANNEE, true);
        addControlsToValidate(tfAnneeAppelValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Hidden controls are skipped, so an invisible year field is not tested here.
            if (validatorControl.getControl().isVisible()) {
                validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
            }
        }
    }

    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
