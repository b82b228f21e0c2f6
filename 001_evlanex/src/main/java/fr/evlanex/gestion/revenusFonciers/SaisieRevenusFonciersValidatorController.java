/*
 * Collects the input rules for the expense, receipt and libellé fields and hands each to a
 * ValidatorController along with the error label and validate button. createValidatorControls must
 * run before validateControls, which only walks the rules already collected.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Classe de Validation des données pour les Revenus Fonciers
 *
 *
 */
public class SaisieRevenusFonciersValidatorController {

    private final ValidatorController validatorC;
    /**
     * Filled by createValidatorControls; empty until then.
     */
    private final List<ValidatorControl> validatorControls;

    // TextField
    private final TextField tfMontantDepense;
    private final TextField tfMontantRecette;
    private final TextField tfLibelle;

    public SaisieRevenusFonciersValidatorController(TextField tfMontantDepense, TextField tfMontantRecette,
            TextField tfLibelle) {
        this.tfMontantDepense = tfMontantDepense;
        this.tfMontantRecette = tfMontantRecette;
        this.tfLibelle = tfLibelle;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }

    public void createValidatorControls() {
        // Both amounts use the NOMBRE type and the libellé ALPHANUM, each with true as the last
        // argument, which validateControls reads back through isNotEmpty.
        ValidatorControl tfMontantDepenseValidator = new ValidatorControl(tfMontantDepense,
                "Saisir un Montant de Depense valide",
                typeValidator.NOMBRE, true);

        ValidatorControl tfMontantRecetteValidator = new ValidatorControl(tfMontantRecette,
                "Saisir un Montant de Recette valide",
                typeValidator.NOMBRE, true);

        ValidatorControl tfLibelleValidator = new ValidatorControl(tfLibelle,
                "Saisir un libelle valide",
                typeValidator.ALPHANUM, true);

        // Libellé is added first, so its check is passed to testControl before the two amounts.
        addControlsToValidate(tfLibelleValidator,
                tfMontantDepenseValidator, tfMontantRecetteValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        // Each rule goes to testControl with its own control, type, empty-field flag and message;
        // all share the same label and button.
        for (ValidatorControl validatorControl : validatorControls) {
            {
                validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                        validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
            }
        }
    }

    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
