/*
 * Holds the input rules for the three lot-type text fields and applies them.
 * ModuleTypeLotController builds one of these for each details or creation, calls
 * createValidatorControls to register the rules, then calls validateControls, which hands each
 * rule to ValidatorController with the shared error label and confirm button. The rules run in the
 * order they were registered: label, position, web correspondence.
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

public class ModuleTypeLotValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls, validatorNotEmptyControls;

    private final TextFieldLimited tfTypeLot;
    private final TextFieldLimited tfTypeLotPos;
    private final TextFieldLimited tfTypeLotCorInt;

    public ModuleTypeLotValidatorController(TextFieldLimited tfTypeLot, TextFieldLimited tfTypeLotPos, TextFieldLimited tfTypeLotCorInt) {
        this.tfTypeLot = tfTypeLot;
        this.tfTypeLotPos = tfTypeLotPos;
        this.tfTypeLotCorInt = tfTypeLotCorInt;

        this.validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // The label must be non-empty ALPHANUM input.
        ValidatorControl tfTypeLotValidator = new ValidatorControl(this.tfTypeLot, "Saisir un libellé valide. (non vide)", typeValidator.ALPHANUM, true);
        // The position must be a non-empty ENTIERCOURT value; ModuleTypeLotController later parses
        // this field with Integer.parseInt.
        ValidatorControl tfTypeLotPosValidator = new ValidatorControl(this.tfTypeLotPos, "Saisir une position valide. (un entier)", typeValidator.ENTIERCOURT, true);
        // The false flag makes the web correspondence optional; when it is filled, it is checked
        // as ALPHANUM.
        ValidatorControl tfTypeLotCorIntValidator = new ValidatorControl(this.tfTypeLotCorInt, "Saisir une correspondance internet valide.", typeValidator.ALPHANUM, false);

        this.addControlsToValidate(tfTypeLotValidator, tfTypeLotPosValidator, tfTypeLotCorIntValidator);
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
