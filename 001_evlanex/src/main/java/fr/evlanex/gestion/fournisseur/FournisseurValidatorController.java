/*
 * Builds the validation rules for a supplier form and runs them against its input fields. The
 * constructor only stores the eighteen controls and creates a shared ValidatorController with an
 * empty rule list. createValidatorControls pairs each control with an error message, a
 * typeValidator kind and a boolean flag, then registers all of them in one list. validateControls
 * walks that list and hands each rule, together with a caller-supplied label and button, to
 * ValidatorController.testControl. createValidatorControls must run before validateControls, or
 * the list is still empty and nothing is checked.
 */
package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class FournisseurValidatorController {

    /**
     * One ValidatorController instance is reused for every check, so all rules go through the same
     * object.
     */
    final private ValidatorController validatorC;
    /**
     * Rules are appended in the order given to addControlsToValidate, and validateControls visits
     * them in that same order.
     */
    final private List<ValidatorControl> validatorControls;

    final private TextField tfNom;
    final private TextField tfAdresse1;
    final private TextField tfCp;
    final private ComboBox cbxVille;
    final private TextField tfEmail1;
    final private TextField tfEmail2;
    final private TextField tfEmail3;
    final private TextField tfEmail4;
    final private TextField tfTelephone1;
    final private TextField tfTelephone2;
    final private TextField tfTelephone3;
    final private TextField tfTelephone4;
    final private TextField tfCodeBanque;
    final private TextField tfCodeGuichet;
    final private TextField tfNumCompte;
    final private TextField tfCleRib;
    final private TextField tfIban;
    final private TextField tfBic;

    /**
     * Only stores references to the controls and sets up empty state; no rule exists until
     * createValidatorControls is called.
     */
    public FournisseurValidatorController(TextField tfNom,
        TextField tfAdresse1, TextField tfCp, ComboBox cbxVille,
        TextField tfEmail1, TextField tfEmail2, TextField tfEmail3,
        TextField tfEmail4, TextField tfTelephone1, TextField tfTelephone2,
        TextField tfTelephone3, TextField tfTelephone4, TextField tfCodeBanque, 
        TextField tfCodeGuichet, TextField tfNumCompte, TextField tfCleRib,
        TextField tfIban, TextField tfBic) {

        this.tfNom = tfNom;
        this.tfAdresse1 = tfAdresse1;
        this.tfCp = tfCp;
        this.cbxVille = cbxVille;
        this.tfEmail1 = tfEmail1;
        this.tfEmail2 = tfEmail2;
        this.tfEmail3 = tfEmail3;
        this.tfEmail4 = tfEmail4;
        this.tfTelephone1 = tfTelephone1;
        this.tfTelephone2 = tfTelephone2;
        this.tfTelephone3 = tfTelephone3;
        this.tfTelephone4 = tfTelephone4;
        this.tfCodeBanque = tfCodeBanque;
        this.tfCodeGuichet = tfCodeGuichet;
        this.tfNumCompte = tfNumCompte;
        this.tfCleRib = tfCleRib;
        this.tfIban = tfIban;
        this.tfBic = tfBic;
        

        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();

    }

    /*
     * Controles Fournisseur
     * 
     */
    public void createValidatorControls() {

        // Each rule bundles a control, its message, a typeValidator kind and a flag that
        // validateControls reads back through isNotEmpty. Only the name, address, postal code and
        // city pass true; every email, phone and banking field passes false.
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom,
            "Saisir un nom valide (+ 2 caractères, pas d'espaces répétés ni en fin de mot ou avant un caractère spécial)",
            typeValidator.NOMPRENOM, true);
        ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1,
            "Saisir une adresse.", typeValidator.NOTEMPTY, true);
        // The postal code uses the plain NOTEMPTY kind rather than a dedicated format kind, so
        // only its emptiness is tested here.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp,
            "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1,
            "Saisir un email 1 valide (de la forme exemple@mail.domaine).",
            typeValidator.MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2,
            "Saisir un email 2 valide (de la forme exemple@mail.domaine).",
            typeValidator.MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3,
            "Saisir un email 3 valide (de la forme exemple@mail.domaine).",
            typeValidator.MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4,
            "Saisir un email 4 valide (de la forme exemple@mail.domaine).",
            typeValidator.MAIL, false);
        ValidatorControl tfTelephone1Validator = new ValidatorControl(
            tfTelephone1, "Saisir un téléphone 1 valide.", typeValidator.TEL,
            false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(
            tfTelephone2, "Saisir un téléphone 2 valide.", typeValidator.TEL,
            false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(
            tfTelephone3, "Saisir un téléphone 3 valide.", typeValidator.TEL,
            false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(
            tfTelephone4,
            "Saisir un téléphone 4 valide.",
            typeValidator.TEL, false);
        // The city combo box is wrapped in the same ValidatorControl type as the text fields and
        // checked with NOTEMPTY.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille,
            "Saisir une ville.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfCodeBanqueValidator = new ValidatorControl(tfCodeBanque,
            "Saisir un Code Banque valide ", typeValidator.BANQUE, false);
        ValidatorControl tfCodeGuichetValidator = new ValidatorControl(tfCodeGuichet,
            "Saisir un Code Guichet valide ", typeValidator.GUICHET, false);
        ValidatorControl tfNumCompteValidator = new ValidatorControl(tfNumCompte,
            "Saisir un numéro de compte valide ", typeValidator.NUMCOMPTE, false);
        ValidatorControl tfCleRibValidator = new ValidatorControl(tfCleRib,
            "Saisir une clé RIB valide ", typeValidator.CLERIB, false);
        ValidatorControl tfIbanValidator = new ValidatorControl(tfIban,
            "Saisir un Iban valide ", typeValidator.IBAN, false);
        ValidatorControl tfBicValidator = new ValidatorControl(tfBic,
            "Saisir un BIC valide ", typeValidator.BIC, false);
        
        // The argument order sets the order of checks, so the city rule runs right after the
        // postal code even though it is built later. Each call appends to the list, so calling
        // createValidatorControls twice registers every rule again and each field would then be
        // tested twice per validation.
        addControlsToValidate(tfNomValidator, tfAdresse1Validator,
            tfCpValidator, cbxVilleValidator, tfEmail1Validator,
            tfEmail2Validator, tfEmail3Validator, tfEmail4Validator,
            tfTelephone1Validator, tfTelephone2Validator, tfTelephone3Validator,
            tfTelephone4ProValidator, tfCodeBanqueValidator, tfCodeGuichetValidator,
            tfNumCompteValidator, tfCleRibValidator, tfIbanValidator, tfBicValidator);
    }

    /**
     * Returns nothing itself; every call to testControl receives the same label and button, so any
     * outcome is reported through those shared controls rather than a return value.
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(),
                validatorControl.getType(), validatorControl.isNotEmpty(),
                lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Copies the varargs array into the list one element at a time in argument order; called with
     * no arguments, it adds nothing.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {

        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
