package fr.evlanex.gestion.journal;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Class : JournalValidatorController
 * Description : Gestion des controles de saisie.
 */
public class JournalValidatorController {
    // Variables d'instance.
    private final ValidatorController validatorC;
    /**
     * This list is empty until createValidatorControls runs, so validateControls tests nothing
     * before that. Calling createValidatorControls again appends a second set, and every field is
     * then tested twice. Controls that are not visible are skipped at validation time.
     */
    private final List<ValidatorControl> validatorControls;
    // Objets du formulaire.
    private TextFieldLimited tfCodeJournal, tfLibelleJournal, tfTitulaire, tfBanque, tfICS, tfCodeBanque, tfCodeGuichet, tfNumCompte, tfCleRib, tfIban, tfBic;

    // Constructeurs.
    public JournalValidatorController(TextFieldLimited tfCodeJournal, TextFieldLimited tfLibelleJournal,
                                      TextFieldLimited tfTitulaire, TextFieldLimited tfBanque, TextFieldLimited tfCodeBanque, TextFieldLimited tfCodeGuichet,
                                      TextFieldLimited tfNumCompte, TextFieldLimited tfCleRib, TextFieldLimited tfIban,
                                      TextFieldLimited tfBic, TextFieldLimited tfICS) {
        // Mémorise les différents controles de la vue.
        this.tfCodeJournal = tfCodeJournal;
        this.tfLibelleJournal = tfLibelleJournal;
        this.tfTitulaire = tfTitulaire;
        this.tfBanque = tfBanque;
        this.tfCodeBanque = tfCodeBanque;
        this.tfCodeGuichet = tfCodeGuichet;
        this.tfNumCompte = tfNumCompte;
        this.tfCleRib = tfCleRib;
        this.tfIban = tfIban;
        this.tfBic = tfBic;
        // tfICS is the last constructor parameter, after tfBic, although it sits before
        // tfCodeBanque among the fields. Callers must pass it in that position.
        this.tfICS = tfICS;

        // Each instance owns its ValidatorController. Every testControl call made by
        // validateControls goes through it, with the same label and button.
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }

    // Méthodes.
    /* Description : Crée les contrôles de validation.
     *  Les textFields à contrôler sont rensignés.
     *  Le type(typeValidator.NOTEMPTY ; typeValidator.TEXTE ; etc...)
     *  isVisible() == false si la valeur est non visible.
     *   */
    public void createValidatorControls() {
        // Instanciation des contrôles de validation.
        ValidatorControl tfCodeJournalValidator = new ValidatorControl(tfCodeJournal,
                "Saisir un code de journal valide.", typeValidator.NOTEMPTY, true);
        // Each message travels with its control and is passed to testControl along with lblError.
        ValidatorControl tfLibelleJournalValidator = new ValidatorControl(tfLibelleJournal,
                "Saisir un libelle de journal valide.", typeValidator.NOTEMPTY, true);
        // From here on the last argument is false; only the code and libellé controls pass true.
        // validateControls later hands that flag to testControl as isNotEmpty().
        ValidatorControl tfTitulaireValidator = new ValidatorControl(tfTitulaire,
                "Saisir un titulaire valide.", typeValidator.TEXTE, false);
        ValidatorControl tfBanqueValidator = new ValidatorControl(tfBanque,
                "Saisir une banque valide.", typeValidator.TEXTE, false);
        ValidatorControl tfCodeBanqueValidator = new ValidatorControl(tfCodeBanque,
                "Saisir un code banque valide.", typeValidator.BANQUE, false);
        ValidatorControl tfCodeGuichetValidator = new ValidatorControl(tfCodeGuichet,
                "Saisir un code guichet valide.", typeValidator.GUICHET, false);
        ValidatorControl tfNumCompteValidator = new ValidatorControl(tfNumCompte,
                "Saisir un numéro de compte valide.", typeValidator.NUMCOMPTE, false);
        ValidatorControl tfCleRibValidator = new ValidatorControl(tfCleRib,
                "Saisir une clé rib valide.", typeValidator.CLERIB, false);
        ValidatorControl tfIbanValidator = new ValidatorControl(tfIban,
                "Saisir un numéro IBAN valide.", typeValidator.IBAN, false);
        ValidatorControl tfBicValidator = new ValidatorControl(tfBic,
                "Saisir un numéro BIC valide.", typeValidator.BIC, false);
        // The ICS field has no dedicated type and is checked as ALPHANUM.
        ValidatorControl tfICSValidator = new ValidatorControl(tfICS,
                "Saisir un numéro ICS valide.", typeValidator.ALPHANUM, false);
        // Ajoute tous les contrôles de validation à la liste de controles.
        addControlsToValidate(
                tfCodeJournalValidator,
                tfLibelleJournalValidator,
                tfTitulaireValidator,
                tfBanqueValidator,
                tfCodeBanqueValidator,
                tfCodeGuichetValidator,
                tfNumCompteValidator,
                tfCleRibValidator,
                tfIbanValidator,
                tfBicValidator,
                tfICSValidator
        );
    }

    /*
     * Description : Controle la validité des controles de la liste.
     */
    public void validateControls(Label lblError, Button btnValider) {
        // Boucle sur le nombre de controles dans la liste.
        for (ValidatorControl validatorControl : validatorControls) {
            // Parcourt les contrôles visibles et exécute le test.
            if (validatorControl.getControl().isVisible())
                validatorC.testControl(validatorControl.getControl(),
                        validatorControl.getType(), validatorControl.isNotEmpty(),
                        lblError, btnValider, validatorControl.getMessage());
        }
    }

    // Ajoute les controles à la liste de controles que l'on veut valider.
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Boucle sur tous les controles de la liste.
        for (ValidatorControl vc : listValidatorControl) {
            // Ajout à la liste des controles à valider.
            validatorControls.add(vc);
        }
    }
}
