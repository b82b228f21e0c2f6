package fr.evlanex.gestion.caution;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Binds the caution form's JavaFX fields to validation rules. createValidatorControls must run
 * before validateControls; until then the list is empty and nothing is checked.
 */
public class CautionValidatorController {

    /**
     * Objet de la classe ValidatorController
     */
    private final ValidatorController validatorC;

    /**
     * Liste des objets de la classe ValidatorControl
     */
    private final List<ValidatorControl> validatorControls;

    /**
     * Seconde liste d'objets de la classe ValidatorControl (non alimentée)
     */
    private final List<ValidatorControl> validatorNotEmptyControls;

    /**
     * TextField du nom de la caution
     */
    private final TextField tfNom;

    /**
     * TextField du code postal de la caution
     */
    private final TextField tfCp;

    /**
     * TextField de l'adresse 1 de la caution
     */
    private final TextField tfAdresse1;

    /**
     * Textfield de l'Email 1 de la caution
     */
    private final TextField tfEmail1;

    /**
     * TextField de l'email 2 de la caution
     */
    private final TextField tfEmail2;

    /**
     * TextField de l'email 3 de la caution
     */
    private final TextField tfEmail3;

    /**
     * TextField de l'email 4 de la caution
     */
    private final TextField tfEmail4;

    /**
     * Textfield du téléphone 1 de la caution
     */
    private final TextField tfTelephone1;

    /**
     * Textfield du téléphone 2 de la caution
     */
    private final TextField tfTelephone2;

    /**
     * Textfield du téléphone 3 de la caution
     */
    private final TextField tfTelephone3;

    /**
     * Textfield du téléphone 4 de la caution
     */
    private final TextField tfTelephone4;

    /**
     * ComboBox de la ville de la caution
     */
    private final ComboBox cbxVille;

    /**
     * Textfield du code banque de la caution
     */
    private final TextField tfCodeBanque;

    /**
     * Textfield du code guichet de la caution
     */
    private final TextField tfCodeGuichet;

    /**
     * Textfield du numéro de compte de la caution
     */
    private final TextField tfNumCompte;

    /**
     * Textfield de la clé RIB de la caution
     */
    private final TextField tfCleRib;

    /**
     * Textfield de l'IBAN de la caution
     */
    private final TextField tfIban;

    /**
     * Textfield du BIC de la banque de la caution
     */
    private final TextField tfBic;

    /**
     * Constructeur de classe
     *
     * @param tfNom
     * @param tfCp
     * @param tfAdresse1
     * @param cbxVille
     * @param tfEmail1
     * @param tfEmail2
     * @param tfEmail3
     * @param tfEmail4
     * @param tfTelephone1
     * @param tfTelephone2
     * @param tfTelephone3
     * @param tfTelephone4
     * @param tfCodeBanque
     * @param tfCodeGuichet
     * @param tfNumCompte
     * @param tfCleRib
     * @param tfIban
     * @param tfBic
     */
    public CautionValidatorController(TextField tfNom, TextField tfCp, TextField tfAdresse1,
            ComboBox cbxVille, TextField tfEmail1, TextField tfEmail2, TextField tfEmail3, TextField tfEmail4,
            TextField tfTelephone1, TextField tfTelephone2, TextField tfTelephone3, TextField tfTelephone4,
            TextField tfCodeBanque, TextField tfCodeGuichet, TextField tfNumCompte, TextField tfCleRib, TextField tfIban, TextField tfBic) {
        // The constructor only stores the fields and creates empty lists. No rule is registered
        // yet.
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
        this.tfBic = tfBic;
        validatorC = new ValidatorController();

        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
    }

    /**
     * Méthode de création des objets de la classe ValidatorControl et ajout des
     * objets de la classe ValidatorControl à la liste
     */
    public void createValidatorControls() {
        // The last argument is passed on by validateControls as isNotEmpty(). It is true only for
        // nom, code postal, adresse 1 and ville. Email, phone and bank fields are given false.
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom,
                "Saisir un nom valide (+ 2 caractères, pas d'espaces répétés ni en fin de mot ou avant un caractère spécial)",
                typeValidator.NOMPRENOM, true);
        // The code postal gets only a NOTEMPTY check, with no format type, unlike the mail, phone
        // and bank fields.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.",
                typeValidator.NOTEMPTY, true);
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
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1,
                "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2,
                "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3,
                "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4,
                "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
        ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1, "Saisir une adresse.",
                typeValidator.NOTEMPTY, true);
        // The city is a ComboBox rather than a TextField, and it is validated through the same
        // ValidatorControl constructor.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.",
                typeValidator.NOTEMPTY, true);
        ValidatorControl tfCodeBanqueValidator = new ValidatorControl(tfCodeBanque, "Saisir un Code Banque valide ",
                typeValidator.BANQUE, false);
        ValidatorControl tfCodeGuichetValidator = new ValidatorControl(tfCodeGuichet, "Saisir un Code Guichet valide ",
                typeValidator.GUICHET, false);
        ValidatorControl tfNumCompteValidator = new ValidatorControl(tfNumCompte,
                "Saisir un numéro de compte valide ", typeValidator.NUMCOMPTE, false);
        ValidatorControl tfCleRibValidator = new ValidatorControl(tfCleRib, "Saisir une clé RIB valide ",
                typeValidator.CLERIB, false);
        ValidatorControl tfIbanValidator = new ValidatorControl(tfIban,
                "Saisir un IBAN valide ", typeValidator.IBAN, false);
        ValidatorControl tfBicValidator = new ValidatorControl(tfBic, "Saisir un BIC valide ",
                typeValidator.BIC, false);

        // The order given here is the order in which validateControls tests the fields. Calling
        // createValidatorControls again appends a second set, so each field is then tested twice.
        addControlsToValidate(tfNomValidator, tfAdresse1Validator, tfCpValidator, cbxVilleValidator,
                tfEmail1Validator, tfEmail2Validator, tfEmail3Validator, tfEmail4Validator,
                tfTelephone1Validator, tfTelephone2Validator, tfTelephone3Validator,
                tfTelephone4ProValidator, tfCodeBanqueValidator, tfCodeGuichetValidator,
                tfNumCompteValidator, tfCleRibValidator, tfIbanValidator, tfBicValidator);

    }

    /**
     * Méthode de validation complète du formulaire
     *
     * @param lblError la Label qui va contenir les éventuelles erreurs
     * @param btnValider le bouton de validation du formulaire
     */
    public void validateControls(Label lblError, Button btnValider) {
        // Every registered control is tested on each call, with no early stop on the first
        // failure. All of them share the same lblError and btnValider.
        for (ValidatorControl validatorControl : validatorControls) {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Méthode pour ajouter des objets de la classe ValidatorControl à la liste
     * validatorControls
     *
     * @param listValidatorControl les objets de la classe ValidatorControl à
     * ajouter à la liste
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Appends without checking for duplicates. Passing the same control twice makes it tested
        // twice.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
