/*
 * Registers validation rules for the prefix code and label text fields and applies them through a
 * shared ValidatorController. createValidatorControls builds one ValidatorControl per field and
 * stores it in validatorControls. validateControls must be called after it, since it only walks
 * that list and hands each visible control to ValidatorController.testControl along with the error
 * label and the submit button.
 */
package fr.evlanex.gestion.prefixe;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PrefixeValidatorController {
    /*---------------------------------*\
     |*              d'état             *|
     \*---------------------------------*/
    private final ValidatorController validatorC;
    /**
     * Filled only by createValidatorControls; empty until then, so validateControls would test
     * nothing.
     */
    private final List<ValidatorControl> validatorControls;
    
    private TextField tfCodePrefixe;
    private TextField tfLibellePrefixe;
    
    /*-----------------------------------*| 
    |*           Constructeur            *| 
    \*-----------------------------------*/
    public PrefixeValidatorController(TextField tfCodePrefixe,
                                      TextField tfLibellePrefixe) {
        this.tfCodePrefixe = tfCodePrefixe;
        this.tfLibellePrefixe = tfLibellePrefixe;
        
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }
    
    /***************************************************************************
    *    CreateValidatorControl
    *  Ajout des contrôles associés à un type
    **************************************************************************/
    public void createValidatorControls() {
        // The code is checked with the PREFIXE rule and the label with TEXTE; the true argument
        // marks both as required.
        ValidatorControl tfCodePrefixeValidator = new ValidatorControl(this.tfCodePrefixe,
                    "Saisir un code de préfixe valide.",
                    typeValidator.PREFIXE, true);

        ValidatorControl tfLibellePrefixeValidator = new ValidatorControl(this.tfLibellePrefixe,
                    "Saisir un libelle de préfixe valide.",
                    typeValidator.TEXTE, true);

        addControlsToValidate(tfCodePrefixeValidator, tfLibellePrefixeValidator);
    }

    /***************************************************************************
    *    ValidateControl
    *  Définition du controle en fonction du type souhaité
    **************************************************************************/
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Visibility is read at call time, so a field hidden when validateControls runs gets
            // no test.
            if (validatorControl.getControl().isVisible()) {
                validatorC.testControl(validatorControl.getControl(),
                        validatorControl.getType(),
                        validatorControl.isNotEmpty(),
                        lblError, btnValider,
                        validatorControl.getMessage());
            }
        }
    }

    /**
     * ajout de contrôles à la liste
     *
     * @param listValidatorControl contrôles à ajouter
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Controls are appended in argument order; calling createValidatorControls twice would
        // register each field twice.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
