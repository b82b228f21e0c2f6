/*
 * Sets up validation for the rubrique creation form. The constructor keeps the number field, the
 * label field and the type combo box, and createValidatorControls wraps each of them in a
 * ValidatorControl. validateControls then hands each control to one shared ValidatorController,
 * together with the error label and the create button. createValidatorControls must run first,
 * otherwise the list is empty and validateControls tests nothing; the module controller calls them
 * in that order.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ModuleRubriqueValidatorController {

    /**
     * A single ValidatorController receives every control, so all three controls report through
     * the same label and button.
     */
    private final ValidatorController validatorC;
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    private final TextField tfNumRubrique;
    private final TextField tfLibRubrique;
    private final ComboBox cbxTypRubrique;

    public ModuleRubriqueValidatorController(TextField tfNumRubrique, TextField tfLibRubrique, ComboBox cbxTypRubrique) {
        this.tfNumRubrique = tfNumRubrique;
        this.tfLibRubrique = tfLibRubrique;
        this.cbxTypRubrique = cbxTypRubrique;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * The number field is checked as ENTIERCOURT and the other two as NOTEMPTY. The final true on
     * each is the flag that validateControls later reads back through isNotEmpty.
     */
    public void createValidatorControls() {
        ValidatorControl tfNumRubriqueValidator = new ValidatorControl(tfNumRubrique, "Saisir un numéro de rubrique valide.",
                typeValidator.ENTIERCOURT, true);

        ValidatorControl tfLibRubriqueValidator = new ValidatorControl(tfLibRubrique, "Saisir un libelle de rubrique valide.",
                typeValidator.NOTEMPTY, true);

        ValidatorControl cbxTypRubriqueValidator = new ValidatorControl(cbxTypRubrique, "Saisir un type de rubrique.",
                typeValidator.NOTEMPTY, true);

        addControlsToValidate(tfNumRubriqueValidator, tfLibRubriqueValidator, cbxTypRubriqueValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Appends the controls in argument order, so they are tested as number, then label, then type.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
