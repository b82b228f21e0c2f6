/*
 * Holds the single input check of the cash-deposit form. The constructor keeps the amount field,
 * and createValidatorControls registers one required NOMBRE check for it. validateControls passes
 * that check, with the caller's error label and submit button, to a shared ValidatorController.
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

public class DepotEspecesValidatorController {
    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final TextFieldLimited tfMontantDE;

    /**
     * Constructeur par défaut
     *
     * @param tfMontantDE - TextFieldLimited
     */
    public DepotEspecesValidatorController(final TextFieldLimited tfMontantDE) {
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        // TextField
        this.tfMontantDE = tfMontantDE;
    }

    /**
     * Création des ValidatorControls
     */
    public void createValidatorControls() {
        // The amount uses the NOMBRE check with the flag true, which is read back through
        // isNotEmpty().
        final ValidatorControl tfMontantDEValidator = new ValidatorControl(tfMontantDE, "Veuillez saisir un montant valide.", typeValidator.NOMBRE, true);
        addControlsToValidate(tfMontantDEValidator);
    }

    /**
     * Validation des ValidatorControls
     *
     * @param lblError  - Label
     * @param btnValider  - Button
     */
    public void validateControls(final Label lblError, final Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Runs once per registered entry. Before createValidatorControls has run, the list is
            // empty and nothing is tested.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Sert à transformer un tableau d'argument de type varaible de ValidatorControl en liste de ValidatorControl
     *
     * @param listValidatorControl
     */
    private void addControlsToValidate(final ValidatorControl... listValidatorControl) {
        // Appends after existing entries, so each further call to createValidatorControls adds
        // another copy of the amount check.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
