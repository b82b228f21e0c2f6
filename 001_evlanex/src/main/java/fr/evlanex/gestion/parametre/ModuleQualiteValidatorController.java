package fr.evlanex.gestion.parametre;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 *
 * La classe ModuleQualiteValidatorController
 * s'occupe de la validation des champs de la partie Qualité.
 *
 */
public class ModuleQualiteValidatorController {

    private final ValidatorController validatorC;

    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    private final TextFieldLimited tfQualite;
    private final TextFieldLimited tfQualiteLong;

    /**
     *Constructeur du validatorController.
     * Les contrôles à valider sont ajoutés à une liste
     * @param tfQualite le TextFieldLimited tfQualite
     * @param tfQualiteLong
     */
    public ModuleQualiteValidatorController(TextFieldLimited tfQualite, TextFieldLimited tfQualiteLong) {
        this.tfQualite = tfQualite;
        this.tfQualiteLong = tfQualiteLong;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Cette méthode créé les validator control.
     */
    public void createValidatorControls() {
        // The last argument true marks both fields as required. The short label is checked with
        // the QUALITE rule and the long label only as free text.
        ValidatorControl tfQualiteValidator = new ValidatorControl(tfQualite, "Saisir un libelle court valide.", typeValidator.QUALITE, true);
        ValidatorControl tfQualiteLongValidator = new ValidatorControl(tfQualiteLong, "Saisir un libelle long.", typeValidator.TEXTE, true);
        // Each call appends to the list, so calling createValidatorControls twice makes every
        // field be tested twice.
        addControlsToValidate(tfQualiteValidator, tfQualiteLongValidator);
    }

    /**
     * Cette méthode valide les controlls.
     * @param lblError
     * @param btnValider
     *
     */
    public void validateControls(Label lblError, Button btnValider) {
        // Nothing is tested until createValidatorControls has filled the list. Every control
        // reports to the same lblError and btnValider, in the order the controls were added.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }

    }

    /**
     * Cette méthode ajoute les contrôles à valider dans la liste validatorControls.
     *
     * @param listValidatorControl
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
    }
}
