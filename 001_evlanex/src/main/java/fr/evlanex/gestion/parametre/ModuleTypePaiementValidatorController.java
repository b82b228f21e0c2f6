/*
 * Registers and runs the input rules for the label and position fields of the payment-type form.
 * createValidatorControls must be called before validateControls. Each call appends two rules to
 * the same list rather than replacing it. validateControls forwards every rule to
 * ValidatorController with the shared error label and confirm button.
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

public class ModuleTypePaiementValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls, validatorNotEmptyControls;

    private final TextFieldLimited tfTypeDePaiement;
    private final TextFieldLimited tfTypeDePaiementPos;

    public ModuleTypePaiementValidatorController(TextFieldLimited tfTypeDePaiement, TextFieldLimited tfTypeDePaiementPos) {
        this.tfTypeDePaiement = tfTypeDePaiement;
        this.tfTypeDePaiementPos = tfTypeDePaiementPos;

        this.validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // The label must be non-empty TEXTE input.
        ValidatorControl tfTypeDePaiementValidator = new ValidatorControl(this.tfTypeDePaiement, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        // The position must be a non-empty ENTIERCOURT value.
        ValidatorControl tfTypeDePaiementPosValidator = new ValidatorControl(this.tfTypeDePaiementPos, "Saisir une position valide.", typeValidator.ENTIERCOURT, true);

        this.addControlsToValidate(tfTypeDePaiementValidator, tfTypeDePaiementPosValidator);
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
