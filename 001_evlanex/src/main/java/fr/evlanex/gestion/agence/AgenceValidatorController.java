/*
 * Checks the agency entry form, calling the shared ValidatorController for four text fields:
 * raison sociale and first address line must be filled in, and postal code and telephone use the
 * CP and TEL checks. createValidatorControls must run once before validateControls, which tests
 * each rule in turn against the same error label and validate button.
 */
package fr.evlanex.gestion.agence;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class AgenceValidatorController
{

    private TextField tfRaisonSociale;
    private TextField tfAdresse1;
    private TextField tfCP;
    private TextField tfTel;
    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    /**
     * Only keeps the field references; no rule exists until createValidatorControls is called.
     */
    public AgenceValidatorController (TextField tfRaisonSociale, TextField tfAdresse1, TextField tfCP, TextField tfTel)
    {
        this.tfRaisonSociale = tfRaisonSociale;
        this.tfAdresse1 = tfAdresse1;
        this.tfCP = tfCP;
        this.tfTel = tfTel;
        this.validatorC = new ValidatorController ();
        this.validatorControls = new ArrayList<> ();
        this.validatorNotEmptyControls = new ArrayList<> ();
    }

    /**
     * Each rule pairs a field, the message to show, its check type and a last argument of true,
     * which validateControls passes to testControl as isNotEmpty; calling this twice adds the four
     * rules again, so each field would then be tested twice.
     */
    public void createValidatorControls ()
    {
        ValidatorControl tfRaisonSocialeValidator = new ValidatorControl (
            tfRaisonSociale,
            "Saisir une raison sociale valide.", typeValidator.NOTEMPTY,
            true
        );
        ValidatorControl tfAdresseValidator = new ValidatorControl (
            tfAdresse1,
            "Saisir une adresse valide.", typeValidator.NOTEMPTY,
            true
        );
        ValidatorControl tfCPValidator = new ValidatorControl (
            tfCP,
            "Saisir un Code Postal valide.", typeValidator.CP,
            true
        );
        ValidatorControl tfTelValidator = new ValidatorControl (
            tfTel,
            "Saisir un numéro de téléphone valide.", typeValidator.TEL,
            true
        );
        addControlsToValidate (tfRaisonSocialeValidator, tfAdresseValidator, tfCPValidator, tfTelValidator);
    }

    /**
     * Tests the rules in the order they were added (raison sociale, address, postal code,
     * telephone), all sharing one label and one button; with no rules registered it does nothing.
     */
    public void validateControls (Label lblError, Button btnValider)
    {
        for (ValidatorControl validatorControl : validatorControls)
        {
            validatorC.testControl (
                validatorControl.getControl (),
                validatorControl.getType (),
                validatorControl.isNotEmpty (),
                lblError,
                btnValider,
                validatorControl.getMessage ()
            );
        }
    }

    private void addControlsToValidate (ValidatorControl... listValidatorControl)
    {
        for (ValidatorControl vc : listValidatorControl)
        {
            validatorControls.add (vc);
        }
    }

}
