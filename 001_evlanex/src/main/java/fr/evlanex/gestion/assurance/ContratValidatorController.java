/*
 * Binds the amount and contract-number text fields of a contract form to validation rules and runs
 * those rules on demand. The constructor only stores the two fields. createValidatorControls must
 * run before validateControls; otherwise the list is empty and the check loop does nothing. Each
 * rule is passed to ValidatorController.testControl together with the error label and the confirm
 * button.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ContratValidatorController {

    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final TextField tfMontant;
    private final TextField tfNumContrat;

    public ContratValidatorController(TextField tfMontant, TextField tfNumContrat) {
        this.tfMontant = tfMontant;
        this.tfNumContrat = tfNumContrat;

        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }

    // Mise en place des validations pour chaque élément de la fenêtre
    public void createValidatorControls() {
        ValidatorControl tfMontantValidator = new ValidatorControl(tfMontant, "Saisir un montant valide.", typeValidator.DOUBLE, true);
        ValidatorControl tfNumContratValidator = new ValidatorControl(tfNumContrat, "Saisir un numéro de contrat valide.", typeValidator.ALPHANUM, true);
        // The number check is added before the amount check, so testControl runs them in that
        // order; calling this method twice adds every rule again.
        addControlsToValidate(tfNumContratValidator, tfMontantValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        // The error label and button are passed to every test, so each control's result acts on
        // the same two widgets.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Appends the rules in argument order and keeps duplicates.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
