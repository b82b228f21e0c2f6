/*
 * Attaches validation rules to the text fields and city combo box of a collocataire form. The
 * constructor only stores the widgets. createValidatorControls pairs each widget with a message, a
 * check type and a required flag, and validateControls hands every pair to one ValidatorController
 * along with the error label and the confirm button. createValidatorControls must run first;
 * before that the list is empty and validateControls does nothing. Nineteen entries are
 * registered, and only name, address, postal code and city are flagged required.
 */
package fr.evlanex.gestion.personne;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import static fr.evlanex.app.validator.typeValidator.*;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class CollocataireValidatorController {

    /**
     * Created once in the constructor and reused by every testControl call in validateControls.
     */
    private final ValidatorController validatorC;
    /**
     * Filled by createValidatorControls; validateControls walks it in insertion order.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    private final TextField tfNom;
    private final TextField tfCp;
    private final TextField tfAdresse1;
    private final TextField tfEmail1;
    private final TextField tfEmail2;
    private final TextField tfEmail3;
    private final TextField tfEmail4;
    private final TextField tfTelephone1;
    private final TextField tfTelephone2;
    private final TextField tfTelephone3;
    private final TextField tfTelephone4;
    private final ComboBox cbxVille;

    private final TextField tfCodeBanque;
    private final TextField tfCodeGuichet;
    private final TextField tfNumCompte;
    private final TextField tfCleRib;
    private final TextField tfIban;
    private final TextField tfMontantCaf;
    private final TextField tfBic;

    /**
     * The parameter order differs from the field order: cbxVille comes fourth, right after the
     * address field. Almost every parameter is a TextField, so passing widgets in the wrong
     * position still compiles but attaches rules to the wrong fields.
     */
    public CollocataireValidatorController(TextField tfNom, TextField tfCp, TextField tfAdresse1, ComboBox cbxVille, TextField tfEmail1, TextField tfEmail2, TextField tfEmail3, TextField tfEmail4, TextField tfTelephone1,
            TextField tfTelephone2, TextField tfTelephone3, TextField tfTelephone4, TextField tfCodeBanque, TextField tfCodeGuichet, TextField tfNumCompte, TextField tfCleRib, TextField tfIban, TextField tfMontantCaf, TextField tfBic) {
        this.tfNom = tfNom;
        this.tfCp = tfCp;
        this.tfAdresse1 = tfAdresse1;
        this.tfEmail1 = tfEmail1;
        this.tfEmail2 = tfEmail2;
        this.tfEmail3 = tfEmail3;
        this.tfEmail4 = tfEmail4;
        this.tfTelephone1 = tfTelephone1;
        this.tfTelephone2 = tfTelephone2;
        this.tfTelephone3 = tfTelephone3;
        this.tfTelephone4 = tfTelephone4;
        this.cbxVille = cbxVille;

        this.tfCodeBanque = tfCodeBanque;
        this.tfCodeGuichet = tfCodeGuichet;
        this.tfNumCompte = tfNumCompte;
        this.tfCleRib = tfCleRib;
        this.tfIban = tfIban;
        this.tfMontantCaf = tfMontantCaf;
        this.tfBic = tfBic;

        this.validatorC = new ValidatorController();
        this.validatorControls = new ArrayList<>();
        this.validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Each ValidatorControl receives the widget, the message later passed to testControl, a
     * typeValidator constant, and a flag read back through isNotEmpty. Only the name, postal code,
     * address and city entries pass true. Calling this method twice registers every entry twice,
     * so each field would be tested twice per validation.
     */
    public void createValidatorControls() {
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide (+ 2 caractères, pas d'espaces répétés ni en fin de mot ou avant un caractère spécial)", NOMPRENOM, true);
        // The postal code is only checked for presence with NOTEMPTY, not for a format.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", NOTEMPTY, true);
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme exemple@mail.domaine).", MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme exemple@mail.domaine).", MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme exemple@mail.domaine).", MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme exemple@mail.domaine).", MAIL, false);
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.", TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.", TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.", TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.", TEL, false);
        ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1, "Saisir une adresse.", NOTEMPTY, true);
        // The city is a raw ComboBox, so the same NOTEMPTY check is applied to a selection widget
        // rather than a text field.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.", NOTEMPTY, true);

        ValidatorControl tfCodeBanqueValidator = new ValidatorControl(tfCodeBanque, "Saisir un Code Banque valide ", BANQUE, false);
        ValidatorControl tfCodeGuichetValidator = new ValidatorControl(tfCodeGuichet, "Saisir un Code Guichet valide ", GUICHET, false);
        ValidatorControl tfNumCompteValidator = new ValidatorControl(tfNumCompte, "Saisir un numéro de compte valide ", NUMCOMPTE, false);
        ValidatorControl tfCleRibValidator = new ValidatorControl(tfCleRib, "Saisir une clé RIB valide ", CLERIB, false);
        ValidatorControl tfIbanValidator = new ValidatorControl(tfIban, "Saisir un IBAN valide ", IBAN, false);
        // The CAF amount uses the DOUBLE check and is optional. It is the one entry this class has
        // that IndivisaireValidatorController does not.
        ValidatorControl tfMontantCafValidator = new ValidatorControl(tfMontantCaf, "Saisir un Montant CAF valide ", DOUBLE, false);
        ValidatorControl tfBicValidator = new ValidatorControl(tfBic, "Saisir un BIC valide ", BIC, false);

        // This argument order (name, address, postal code, city, then e-mails, phones and bank
        // fields) sets the order in which validateControls tests the fields. It differs from the
        // order the locals were built above.
        this.addControlsToValidate(tfNomValidator, tfAdresse1Validator, tfCpValidator, cbxVilleValidator, tfEmail1Validator, tfEmail2Validator, tfEmail3Validator, tfEmail4Validator,
                tfTelephone1Validator, tfTelephone2Validator, tfTelephone3Validator, tfTelephone4ProValidator, tfCodeBanqueValidator, tfCodeGuichetValidator, tfNumCompteValidator,
                tfCleRibValidator, tfIbanValidator, tfMontantCafValidator, tfBicValidator);
    }

    /**
     * Calls testControl once per registered entry, passing the same lblError and btnValider every
     * time. How the label and button react to each result is decided inside ValidatorController.
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(),
                    lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Appends the arguments in the order given; nothing filters out duplicates.
     */
    private void addControlsToValidate (ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
