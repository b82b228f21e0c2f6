/*
 * Gathers the invoice entry fields (libelle, numero, montant, date and a-payer-avant) into a list
 * of validation rules and runs them through one shared ValidatorController. The constructor only
 * stores the fields. createValidatorControls must run first to fill the list. After that,
 * validateControls can be called as often as needed, and it passes the same error label and
 * validate button to every check.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class FactureValidatorController {


    /**
     * Single checker shared by every rule; it receives the caller's error label and button on each
     * test.
     */
    private final ValidatorController validatorC;
    /**
     * Rules are kept in insertion order, and validateControls walks them in that order: libelle,
     * numero, montant, then the two dates.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    private final TextFieldLimited tfMontant;
    private final TextFieldLimited tfLibelle;
    private final TextFieldLimited tfNumero;
    private final DatePickerSmart dpDate;
    private final DatePickerSmart dpAPayerAvant;


    //initialisation
    public FactureValidatorController(
            TextFieldLimited tfMontant, TextFieldLimited tfLibelle,
            TextFieldLimited tfNumero, DatePickerSmart dpDate, DatePickerSmart dpAPayerAvant) {
        this.tfLibelle = tfLibelle;
        this.tfMontant = tfMontant;
        this.tfNumero = tfNumero;
        this.dpDate = dpDate;
        this.dpAPayerAvant = dpAPayerAvant;
        // Both lists start empty, so validateControls tests nothing until createValidatorControls
        // has been called.
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    //build
    public void createValidatorControls() {
        // Text fields are checked by content type (ALPHANUM for libelle and numero, NOMBRE for
        // montant), while both date pickers use only NOTEMPTY; every rule passes true as its last
        // argument.
        ValidatorControl tfLibelleValidator = new ValidatorControl(
                tfLibelle,
                "Saisir un libelle valide.",
                typeValidator.ALPHANUM,
                true);
        ValidatorControl tfNumeroValidator = new ValidatorControl(
                tfNumero,
                "Saisir un numéro valide.",
                typeValidator.ALPHANUM,
                true);
        ValidatorControl tfMontantValidator = new ValidatorControl(
                tfMontant,
                "Saisir un montant valide.",
                typeValidator.NOMBRE,
                true);
        ValidatorControl dpDateValidator = new ValidatorControl(
                dpDate,
                "Saisir une date valide.",
                typeValidator.NOTEMPTY,
                true);
        ValidatorControl dpAPayerAvantValidator = new ValidatorControl(
                dpAPayerAvant,
                "Saisir une date de payement valide.",
                typeValidator.NOTEMPTY,
                true);
        // Each call appends another five rules, so calling this method twice makes every field be
        // tested twice per validation.
        addControlsToValidate(tfLibelleValidator, tfNumeroValidator, tfMontantValidator, dpDateValidator, dpAPayerAvantValidator);
    }

    //logic
    public void validateControls(Label lblError, Button btnValider) {
        // Each rule's control, type, empty flag and message go to testControl together with the
        // caller's label and button, so all fields report through the same label.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(
                    validatorControl.getControl(),
                    validatorControl.getType(),
                    validatorControl.isNotEmpty(),
                    lblError,
                    btnValider,
                    validatorControl.getMessage()
            );
        }
    }

    //tools
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }


}
