/*
 * Sets up input checks for an owner form. The constructor only stores the form's fields.
 * createValidatorControls pairs each field with an error message, a check type and a required flag
 * and registers them. validateControls passes every registered entry to
 * ValidatorController.testControl together with one shared error label and validate button.
 * createValidatorControls must run before validateControls, otherwise the list is empty and no
 * field is checked; running it twice registers every field twice.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ProprietaireValidatorController {

    /**
     * A single checker instance is reused for every field on each validateControls call.
     */
    private final ValidatorController validatorC;
    /**
     * Filled only through addControlsToValidate, in the order the fields are passed there.
     */
    private final List<ValidatorControl> validatorControls;
    private final TextField tfNom, tfCp, tfAdresse1, tfEmail1, tfEmail2, tfEmail3, tfEmail4, tfTelephone1, tfTelephone2;
    private final TextField tfTelephone3, tfTelephone4, tfCodeBanque, tfCodeGuichet, tfNumCompte, tfCleRib, tfIban, tfBic;
    private final ComboBox cbxVille;

    public ProprietaireValidatorController(TextField tfNom, TextField tfCp, TextField tfAdresse1, ComboBox cbxVille, TextField tfEmail1
            , TextField tfEmail2, TextField tfEmail3, TextField tfEmail4, TextField tfTelephone1, TextField tfTelephone2, TextField tfTelephone3
            , TextField tfTelephone4, TextField tfCodeBanque, TextField tfCodeGuichet, TextField tfNumCompte, TextField tfCleRib, TextField tfIban, TextField tfBic) {

        this.tfNom = tfNom;
        this.tfCp = tfCp;
        this.cbxVille = cbxVille;
        this.tfAdresse1 = tfAdresse1;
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

    public void createValidatorControls() {
        // The last argument is read back as isNotEmpty: true for the name, postal code, first
        // address line and city, and false for the e-mail, telephone and bank fields.
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.", typeValidator.NOMPRENOM, true);
        // The postal code is only required to be non-empty, using NOTEMPTY rather than a format
        // type.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
        ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1, "Saisir une adresse.", typeValidator.NOTEMPTY, true);
        // The city is checked on a ComboBox rather than a TextField, with the NOTEMPTY type.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.", typeValidator.NOTEMPTY, true);
        // Each bank field has its own check type (BANQUE, GUICHET, NUMCOMPTE, CLERIB, IBAN, BIC)
        // and is optional.
        ValidatorControl tfCodeBanqueValidator = new ValidatorControl(tfCodeBanque, "Saisir un Code Banque valide ", typeValidator.BANQUE, false);
        ValidatorControl tfCodeGuichetValidator = new ValidatorControl(tfCodeGuichet, "Saisir un Code Guichet valide ", typeValidator.GUICHET, false);
        ValidatorControl tfNumCompteValidator = new ValidatorControl(tfNumCompte, "Saisir un numéro de compte valide ", typeValidator.NUMCOMPTE, false);
        ValidatorControl tfCleRibValidator = new ValidatorControl(tfCleRib, "Saisir une clé RIB valide ", typeValidator.CLERIB, false);
        ValidatorControl tfIbanValidator = new ValidatorControl(tfIban, "Saisir un Iban valide ", typeValidator.IBAN, false);
        ValidatorControl tfBicValidator = new ValidatorControl(tfBic, "Saisir un BIC valide ", typeValidator.BIC, false);

        // Registration order sets check order: name, address, postal code and city first, then
        // e-mails, telephones and bank details. This differs from the order in which the
        // validators are created above.
        addControlsToValidate(tfNomValidator, tfAdresse1Validator, tfCpValidator, cbxVilleValidator, tfEmail1Validator,
                tfEmail2Validator, tfEmail3Validator, tfEmail4Validator, tfTelephone1Validator, tfTelephone2Validator,
                tfTelephone3Validator, tfTelephone4ProValidator, tfCodeBanqueValidator, tfCodeGuichetValidator, tfNumCompteValidator,
                tfCleRibValidator, tfIbanValidator, tfBicValidator);
    }

    public void validateControls(Label lblError, Button btnValider) {

        // Each registered entry is tested in list order with its own type, required flag and
        // message, all sharing lblError and btnValider.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }

    }

    /**
     * Appends without checking for duplicates, so the same control passed twice is tested twice.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {

        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
