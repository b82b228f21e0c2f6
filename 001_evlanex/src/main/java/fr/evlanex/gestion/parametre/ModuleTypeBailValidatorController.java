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
 * La classe ModuleTypeBailValidatorController
 * s'occupe de la validation des champs de la partie Type de Bail.
 *
 */
public class ModuleTypeBailValidatorController {

    private final ValidatorController validatorC;

    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    private final TextFieldLimited tfDuree;
    private final TextFieldLimited tfLib;
    private final TextFieldLimited tfPeriodeRevision;
    private final TextFieldLimited tfRelance;

    /**
     * Constructeur du validatorController.
     * Les contrôles à valider sont ajoutés à une liste
     *
     * @param tfDuree le TextField de duree.
     * @param tfLib le TextField du libelle.
     * @param tfPeriodeRevision le TextField de la periode de revision.
     * @param tfRelance le TextField de la relance.
     */
    public ModuleTypeBailValidatorController(TextFieldLimited tfDuree, TextFieldLimited tfLib, TextFieldLimited tfPeriodeRevision, TextFieldLimited tfRelance) {
        // The argument order is duree, label, revision period, relance, and
        // ModuleTypeBailController passes them in that order.
        this.tfDuree = tfDuree;
        this.tfLib = tfLib;
        this.tfPeriodeRevision = tfPeriodeRevision;
        this.tfRelance = tfRelance;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Cette méthode créé les validator control.
     */
    public void createValidatorControls() {
        // Duree, relance and revision period use ENTIERCOURT. All four fields are required (true),
        // since the three numbers are parsed when saving.
        ValidatorControl tfDureeValidator = new ValidatorControl(tfDuree, "Saisir une durée valide.", typeValidator.ENTIERCOURT, true);
        ValidatorControl tfRelanceValidator = new ValidatorControl(tfRelance, "Saisir une Relance valide.", typeValidator.ENTIERCOURT, true);
        ValidatorControl tfLibValidator = new ValidatorControl(tfLib, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        ValidatorControl tfPeriodeRevisionValidator = new ValidatorControl(tfPeriodeRevision, "Saisir une période de révision valide.", typeValidator.ENTIERCOURT, true);
        // The order here is the order in which the fields are tested. All of them report to the
        // same lblError and btnValider.
        addControlsToValidate(tfDureeValidator, tfRelanceValidator, tfLibValidator, tfPeriodeRevisionValidator);
    }

    /**
     * Cette méthode valide les controles.
     *
     * @param lblError
     * @param btnValider
     */
    public void validateControls(Label lblError, Button btnValider) {
        // Nothing is tested before createValidatorControls has run.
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
        // This appends without checking for duplicates, so a second createValidatorControls call
        // tests each field twice.
        for (ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
    }
}
