/*
 * Builds one validation rule per field of a company form and runs them all against a shared error
 * label and submit button. createValidatorControls must run before validateControls, since the
 * rule list starts empty and an empty list checks nothing.
 */
package fr.evlanex.gestion.societe;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class SocieteValidatorController {

    private TextField tfRaisonSociale;
    private TextField tfAdresse1;
    private TextField tfCP;
    private TextField tfTel;
    private TextField tfCRMID_Agenda;

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    /**
     * The last field is typed TextFieldLimited, a TextField subtype, but is stored as a plain
     * TextField.
     */
    public SocieteValidatorController(TextField tfRaisonSociale, TextField tfAdresse1, TextField tfCP, TextField tfTel,
            TextFieldLimited tfCRMID_Agenda) {
        this.tfRaisonSociale = tfRaisonSociale;
        this.tfAdresse1 = tfAdresse1;
        this.tfCP = tfCP;
        this.tfTel = tfTel;
        this.tfCRMID_Agenda = tfCRMID_Agenda;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Each call appends five more rules without clearing the list, so calling it twice makes every
     * field get tested twice.
     */
    public void createValidatorControls() {
        ValidatorControl tfRaisonSocialeValidator = new ValidatorControl(tfRaisonSociale, "Saisir une raison sociale valide.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfAdresseValidator = new ValidatorControl(tfAdresse1, "Saisir une adresse valide.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfCPValidator = new ValidatorControl(tfCP, "Saisir un Code Postal valide.", typeValidator.CP, true);
        ValidatorControl tfTelValidator = new ValidatorControl(tfTel, "Saisir un numéro de téléphone valide.", typeValidator.TEL, true);
        // This is the only rule created with the not-empty flag set to false, while the other four
        // pass true.
        ValidatorControl tfCRMID_AgendaValidator = new ValidatorControl(tfCRMID_Agenda, "Saisir un identifiant valide.", typeValidator.NOMBRE, false);
        addControlsToValidate(tfRaisonSocialeValidator, tfAdresseValidator, tfCPValidator, tfTelValidator, tfCRMID_AgendaValidator);
    }

    /**
     * Rules are tested in insertion order, and every call gets the same label and button. Their
     * final state therefore depends on how testControl combines successive results.
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Adds the rules in argument order, which fixes the order validateControls tests them in.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
