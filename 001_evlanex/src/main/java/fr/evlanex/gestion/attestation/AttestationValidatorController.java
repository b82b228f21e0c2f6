/*
 * Wires field validation for the certificate form. The constructor stores the due-date picker and
 * the phone, mail and postcode fields. createValidatorControls() pairs each one with a message and
 * a validator type, and validateControls() passes each pair to a ValidatorController together with
 * the error label and the submit button. createValidatorControls() must run first; otherwise the
 * list is empty and nothing is checked.
 */
package fr.evlanex.gestion.attestation;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class AttestationValidatorController {

    private ValidatorController validatorC;
    private List<ValidatorControl> validatorControls;

    private DatePicker dpDateEcheance;
    private TextField tfTelephone;
    private TextField tfMail;
    private TextField tfCp;

    public AttestationValidatorController(DatePicker dpDateEcheance, TextField tfTelephone, TextField tfMail, TextField tfCp) {
        this.dpDateEcheance = dpDateEcheance;
        this.tfTelephone = tfTelephone;
        this.tfMail = tfMail;
        this.tfCp = tfCp;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
    }

    public void createValidatorControls() {

        // The last argument is the value later read back through isNotEmpty(), and it is true only
        // for the due date. The other three fields are checked against their TEL, MAIL and CP
        // types.
        ValidatorControl dpDateEcheanceValidator = new ValidatorControl(dpDateEcheance, "Saisir une date d'écheance valide", typeValidator.NOTEMPTY, true);
        ValidatorControl tfTelValidator = new ValidatorControl(tfTelephone, "Saisir un numéro de téléphone valide", typeValidator.TEL, false);
        ValidatorControl tfMailValidator = new ValidatorControl(tfMail, "Saisir une adresse mail valide", typeValidator.MAIL, false);
        ValidatorControl tfCPValidator = new ValidatorControl(tfCp, "Saisir un code postal valide", typeValidator.CP, false);

        addControlsToValidate(dpDateEcheanceValidator, tfTelValidator, tfMailValidator, tfCPValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        //Active la vérification de tous les composants
        for(ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Appends the controls in the order they are given. Calling createValidatorControls() a second
     * time would add each control again.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for(ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
