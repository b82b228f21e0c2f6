/*
 * Sets up and runs the input checks of the tenant form. The constructor stores the twenty-seven
 * text fields and town combo boxes of the contact, billing and bank sections.
 * createValidatorControls pairs each widget with an error message, a check type and a flag, and
 * validateControls hands every pair to one ValidatorController. createValidatorControls has to run
 * first: the list it fills starts empty, and validateControls only loops over that list. The label
 * and button given to validateControls go unchanged to every test, so all fields report through
 * the same two widgets.
 */
package fr.evlanex.gestion.locataire;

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
 * Gestion des controles de saisie
 */
public class LocataireValidatorController {
    /**
     * Single checker created in the constructor and reused for every field test.
     */
    private final ValidatorController validatorC;
    /**
     * Filled by createValidatorControls and read in order by validateControls.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

    // Champs Coordonnees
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
    private final TextField tfAnneeDerniereRevision;
    private final TextField tfDGAge;
    private final TextField tfDGPro;
    private final TextField tfPeriodiciteAnnuelleRevision;

    // Champs Quittancement
    private final TextField tfNomQuittan;
    private final TextField tfCpQuittan;
    private final TextField tfAdresse1Quittan;
    private final TextField tfBic;
    private final ComboBox cbxVille;
    private final ComboBox cbxVilleQuittan;

    //Donnees Bancaires
    private final TextField tfCodeBanque;
    private final TextField tfCodeGuichet;
    private final TextField tfNumCompte;
    private final TextField tfCleRib;
    private final TextField tfIban;
    private final TextField tfMontantCAF;

    /**
     * Only stores the widgets and creates the checker and the empty lists; no check exists until
     * createValidatorControls is called. Each argument goes straight to the field of the same
     * name, so callers must follow this exact order: cbxVille comes fourth, but tfBic comes last,
     * after tfMontantCAF.
     */
    public LocataireValidatorController(TextField tfNom, TextField tfCp, TextField tfAdresse1, ComboBox cbxVille,
                                        TextField tfEmail1, TextField tfEmail2, TextField tfEmail3, TextField tfEmail4,
                                        TextField tfTelephone1, TextField tfTelephone2, TextField tfTelephone3,
                                        TextField tfTelephone4, TextField tfAnneeDerniereRevision, TextField tfDGAge,
                                        TextField tfDGPro, TextField tfPeriodiciteAnnuelleRevision,
                                        TextField tfNomQuittan, TextField tfCpQuittan, TextField tfAdresse1Quittan,
                                        ComboBox cbxVilleQuittan, TextField tfCodeBanque, TextField tfCodeGuichet,
                                        TextField tfNumCompte, TextField tfCleRib, TextField tfIban,
                                        TextField tfMontantCAF, TextField tfBic) {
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
        this.tfAnneeDerniereRevision = tfAnneeDerniereRevision;
        this.tfDGAge = tfDGAge;
        this.tfDGPro = tfDGPro;
        this.tfPeriodiciteAnnuelleRevision = tfPeriodiciteAnnuelleRevision;

        this.tfNomQuittan = tfNomQuittan;
        this.tfCpQuittan = tfCpQuittan;
        this.tfAdresse1Quittan = tfAdresse1Quittan;

        this.cbxVille = cbxVille;
        this.cbxVilleQuittan = cbxVilleQuittan;

        this.tfCodeBanque = tfCodeBanque;
        this.tfCodeGuichet = tfCodeGuichet;
        this.tfNumCompte = tfNumCompte;
        this.tfCleRib = tfCleRib;
        this.tfIban = tfIban;
        this.tfMontantCAF = tfMontantCAF;
        this.tfBic = tfBic;

        validatorC = new ValidatorController();
        validatorControls = new ArrayList<ValidatorControl>();
        validatorNotEmptyControls = new ArrayList<ValidatorControl>();
    }

    /**
     * Builds one ValidatorControl per stored widget, 27 in all, and appends them to
     * validatorControls. The fourth argument is true for eight widgets and false for the rest:
     * name, postal code, first address line and town, for both the main and the mailing address.
     * Its value is read back through isNotEmpty() when the check runs. Each call appends a full
     * new set, so a second call makes validateControls test every field twice.
     */
    public void createValidatorControls() {
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide (+ 2 caractères, pas" +
                " d'espaces répétés ni en fin de mot ou avant un caractère spécial)", typeValidator.NOMPRENOM, true);
        // The postal code gets only the NOTEMPTY type, not a postal-code-specific one, with the
        // flag set to true.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.",
                typeValidator.NOTEMPTY, true);
        // The four e-mail checks share the MAIL type and differ only by the number in the message,
        // which tells the user which of the four fields failed.
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme " +
                "exemple@mail.domaine).",
                typeValidator.MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme " +
                "exemple@mail.domaine).",
                typeValidator.MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme " +
                "exemple@mail.domaine).",
                typeValidator.MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme " +
                "exemple@mail.domaine).",
                typeValidator.MAIL, false);
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.",
                typeValidator.TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.",
                typeValidator.TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.",
                typeValidator.TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.",
                typeValidator.TEL, false);
        ValidatorControl tfAdresse1Validator = new ValidatorControl(tfAdresse1, "Saisir une adresse.",
                typeValidator.NOTEMPTY, true);
        // A ComboBox is passed as the control here, so ValidatorControl accepts it as well as a
        // TextField.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.",
                typeValidator.NOTEMPTY, true);
        // Year and periodicity use ENTIER, the two deposits use NOMBRE and the CAF amount uses
        // DOUBLE: three separate numeric types.
        ValidatorControl tfAnneeDerniereRevisionValidator =
                new ValidatorControl(tfAnneeDerniereRevision, "Saisir une année de dernière révision valide.",
                        typeValidator.ENTIER, false);
        ValidatorControl tfDGAgeValidator = new ValidatorControl(tfDGAge, "Saisir un dépôt de garantie agence valide.",
                typeValidator.NOMBRE, false);
        ValidatorControl tfDGProValidator = new ValidatorControl(tfDGPro, "Saisir un dépôt de garantie propriétaire" +
                " valide.",
                typeValidator.NOMBRE, false);
        ValidatorControl tfPeriodiciteAnnuelleRevisionValidator =
                new ValidatorControl(tfPeriodiciteAnnuelleRevision, "Saisir une périodicité annuelle valide.",
                        typeValidator.ENTIER, false);
        ValidatorControl tfNomQuittanValidator = new ValidatorControl(tfNomQuittan, "Saisir un nom valide pour " +
                "l'envoi" +
                " des courriers.",
                typeValidator.NOTEMPTY, true);
        ValidatorControl tfCpQuittanValidator = new ValidatorControl(tfCpQuittan, "Saisir un code postal valide " +
                "pour l'envoi des courriers.",
                typeValidator.NOTEMPTY, true);
        ValidatorControl tfAdresse1QuittanValidator = new ValidatorControl(tfAdresse1Quittan, "Saisir une adresse " +
                "valide pour" +
                " " +
                "l'envoi des courriers.",
                typeValidator.NOTEMPTY, true);
        ValidatorControl cbxVilleQuittanValidator = new ValidatorControl(cbxVilleQuittan, "Saisir une ville valide" +
                " pour" +
                " " +
                "l'envoi des courriers.",
                typeValidator.NOTEMPTY, true);
        // Each bank field gets its own check type, and all of them, like the CAF amount and BIC,
        // carry false as the fourth argument.
        ValidatorControl tfCodeBanqueValidator =
                new ValidatorControl(tfCodeBanque, "Saisir un Code Banque valide ", typeValidator.BANQUE, false);
        ValidatorControl tfCodeGuichetValidator =
                new ValidatorControl(tfCodeGuichet, "Saisir un Code Guichet valide ", typeValidator.GUICHET, false);
        ValidatorControl tfNumCompteValidator =
                new ValidatorControl(tfNumCompte, "Saisir un numéro de compte valide ", typeValidator.NUMCOMPTE,
                        false);
        ValidatorControl tfCleRibValidator =
                new ValidatorControl(tfCleRib, "Saisir une clé RIB valide ", typeValidator.CLERIB, false);
        ValidatorControl tfIbanValidator =
                new ValidatorControl(tfIban, "Saisir un IBAN valide ", typeValidator.IBAN, false);
        ValidatorControl tfMontantCafValidator =
                new ValidatorControl(tfMontantCAF, "Saisir un Montant CAF valide ", typeValidator.DOUBLE, false);
        ValidatorControl tfBicValidator =
                new ValidatorControl(tfBic, "Saisir un BIC valide ", typeValidator.BIC, false);


        // The order given here is the order in which validateControls tests the fields. Main
        // identity and address come first, then contact details, revision and deposits, then the
        // mailing address, and the bank data last. The address is listed before the postal code,
        // unlike the declaration order.
        addControlsToValidate(tfNomValidator, tfAdresse1Validator, tfCpValidator, cbxVilleValidator,
                tfEmail1Validator, tfEmail2Validator, tfEmail3Validator, tfEmail4Validator, tfTelephone1Validator,
                tfTelephone2Validator, tfTelephone3Validator, tfTelephone4ProValidator,
                tfAnneeDerniereRevisionValidator, tfDGAgeValidator, tfDGProValidator,
                tfPeriodiciteAnnuelleRevisionValidator, tfNomQuittanValidator, tfCpQuittanValidator,
                tfAdresse1QuittanValidator, cbxVilleQuittanValidator, tfCodeBanqueValidator, tfCodeGuichetValidator,
                tfNumCompteValidator, tfCleRibValidator, tfIbanValidator, tfMontantCafValidator, tfBicValidator);
    }

    /**
     * Runs every registered check in list order and passes the same lblError and btnValider each
     * time. What each test shows in the label or does to the button is decided inside
     * ValidatorController.testControl. Without a prior call to createValidatorControls the loop
     * has no entries and this method touches neither widget.
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // The pair is unpacked because testControl takes the control, type, flag and message
            // as separate arguments, not the ValidatorControl itself.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Appends in argument order and keeps duplicates; nothing in this class ever clears the list.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
