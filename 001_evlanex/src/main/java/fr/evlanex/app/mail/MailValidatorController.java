/*
 * Holds the validation rules for the mail form's recipient and subject fields and runs them on
 * request. The form calls createValidatorControls to register both required-field rules, then
 * validateControls with its error label and validate button, which passes each visible field's
 * rule to the shared ValidatorController.
 */
package fr.evlanex.app.mail;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class MailValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    
    private TextField tfDestinataires;
    private TextField tfObjet;

    /**
     * Only stores the fields; no rule exists until createValidatorControls is called.
     */
    public MailValidatorController(TextField tfDestinataires, TextField tfObjet) {
        this.tfDestinataires = tfDestinataires;
        this.tfObjet = tfObjet;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
    }
    
    /**
     * Both fields get a NOTEMPTY rule marked as required, each with its own error message.
     */
    public void createValidatorControls(){
        ValidatorControl tfDestinatairesValidator = new ValidatorControl(tfDestinataires,
                                                            "La liste des destinataires est vide.",
                                                            typeValidator.NOTEMPTY,
                                                            true);
        
        ValidatorControl tfObjetValidator = new ValidatorControl(tfObjet,
                                                            "Saisir un objet pour le message.",
                                                            typeValidator.NOTEMPTY,
                                                            true);
        
        addControlsToValidate(
                    tfDestinatairesValidator,
                    tfObjetValidator
                    );
    }
    
    /**
     * The rules are run in registration order, recipients then subject, with the same label and
     * button passed each time.
     */
    public void validateControls(Label lblError, Button btnValider){
        for (ValidatorControl validatorControl : validatorControls) {
            // Hidden fields are skipped, so a control that is not visible is never checked.
            if(validatorControl.getControl().isVisible())
                validatorC.testControl(
                        validatorControl.getControl(),
                        validatorControl.getType(),
                        validatorControl.isNotEmpty(),
                        lblError,
                        btnValider,
                        validatorControl.getMessage());
        }
    }
    
    /**
     * Appends the rules in the order given; calling createValidatorControls twice would register
     * each rule twice.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
        
    }
    
}
