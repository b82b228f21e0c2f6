package fr.evlanex.gestion.parametre;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ModuleTypeAttestationValidatorController {

    private final ValidatorController validatorC;

    // Listes de contrôles à tester
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    // TextField
    private final TextFieldLimited tfTypeAssurance;
    private final TextFieldLimited tfRelance;

    /**
     * Constructeur. Les contrôles à valider sont ajoutés à une liste
     *
     * @param tflibelle le TextField de type assurance.
     * @param tfRelance le TextField de relance.
     */
    public ModuleTypeAttestationValidatorController(TextFieldLimited tflibelle, TextFieldLimited tfRelance) {
        this.tfTypeAssurance = tflibelle;
        this.tfRelance = tfRelance;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Cette méthode créé les contrôles de validation.
     */
    public void createValidatorControls() {
        // The label and the reminder field are both required (true). The reminder field uses the
        // ENTIERCOURT rule.
        ValidatorControl tfTypeAssuranceValidator = new ValidatorControl(tfTypeAssurance, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        ValidatorControl tfRelanceValidator = new ValidatorControl(tfRelance, "Saisir une Relance valide.", typeValidator.ENTIERCOURT, true);
        addControlsToValidate(tfTypeAssuranceValidator, tfRelanceValidator);
    }

    /**
     * Cette méthode valide les controls.
     *
     * @param lblError le label des messages d'erreur.
     * @param btnValider bouton valider.
     *
     */
    public void validateControls(Label lblError, Button btnValider) {
        // Nothing is tested before createValidatorControls has run. All controls share lblError
        // and btnValider and are tested in insertion order.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Cette méthode ajoute les contrôles à valider dans la liste
     * validatorControls.
     *
     * @param listValidatorControl
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // This appends without checking for duplicates, so calling createValidatorControls again
        // tests each field twice.
        for (ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
    }
}
