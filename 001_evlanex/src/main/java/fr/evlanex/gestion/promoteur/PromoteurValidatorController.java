/*
 * Attaches a format rule and message to each field of the promoteur contact form and runs them
 * through one ValidatorController. The owner constructs it with the controls, calls
 * createValidatorControls to build one ValidatorControl per field, then calls validateControls.
 * That last step hands every entry to testControl together with the form's error label and
 * validate button. validateControls loops over a list that stays empty until
 * createValidatorControls has run, so the calls must come in that order. The flag read back
 * through isNotEmpty is true for name, postal code and town, and false for the four emails and
 * four phones.
 */
package fr.evlanex.gestion.promoteur;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PromoteurValidatorController {
    /**
     * A single ValidatorController instance tests every control.
     */
    private final ValidatorController validatorC;
    /**
     * Filled only through addControlsToValidate; the order in this list is the order in which
     * validateControls tests the fields.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    private final TextField tfNom;
    private final TextField tfCp;
    private final TextField tfEmail1;
    private final TextField tfEmail2;
    private final TextField tfEmail3;
    private final TextField tfEmail4;
    private final TextField tfTelephone1;
    private final TextField tfTelephone2;
    private final TextField tfTelephone3;
    private final TextField tfTelephone4;
    /**
     * Declared as a raw ComboBox, so a box of any item type is accepted.
     */
    private final ComboBox cbxVille;

    /**
     * Only stores references and creates empty lists; no rule exists until createValidatorControls
     * is called.
     */
    public PromoteurValidatorController(TextField tfNom,
                                       TextField tfCp,
                                       ComboBox cbxVille,
                                       TextField tfEmail1,
                                       TextField tfEmail2,
                                       TextField tfEmail3,
                                       TextField tfEmail4,
                                       TextField tfTelephone1,
                                       TextField tfTelephone2,
                                       TextField tfTelephone3,
                                       TextField tfTelephone4) {
        this.tfNom=tfNom;
        this.tfCp=tfCp;
        this.cbxVille=cbxVille;
        this.tfEmail1=tfEmail1;
        this.tfEmail2=tfEmail2;
        this.tfEmail3=tfEmail3;
        this.tfEmail4=tfEmail4;
        this.tfTelephone1=tfTelephone1;
        this.tfTelephone2=tfTelephone2;
        this.tfTelephone3=tfTelephone3;
        this.tfTelephone4=tfTelephone4;
        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Each call appends a fresh set of eleven entries, so calling it twice makes validateControls
     * test every field twice.
     */
    public void createValidatorControls(){
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.", typeValidator.NOMPRENOM, true);
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
        // The town box is checked with NOTEMPTY, like the postal code, since it has no text format
        // to check.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.", typeValidator.NOTEMPTY, true);
        // Entries are appended in this argument order (name, postal code, town, emails, phones),
        // not in the order they were built above.
        addControlsToValidate(
                tfNomValidator,
                tfCpValidator,
                cbxVilleValidator,
                tfEmail1Validator,
                tfEmail2Validator,
                tfEmail3Validator,
                tfEmail4Validator,
                tfTelephone1Validator,
                tfTelephone2Validator,
                tfTelephone3Validator,
                tfTelephone4ProValidator);
    }

    /**
     * Every testControl call gets the same lblError and btnValider; what it does with them is
     * decided inside ValidatorController.
     */
    public void validateControls(Label lblError, Button btnValider) {
        for(ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * The varargs are appended in order with no check for duplicates.
     */
    private void addControlsToValidate(ValidatorControl...listValidatorControl) {
        for(ValidatorControl vc : listValidatorControl) {
            this.validatorControls.add(vc);
        }
    }

}
