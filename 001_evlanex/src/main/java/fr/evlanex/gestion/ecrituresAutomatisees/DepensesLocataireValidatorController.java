/*
 * Checks the fields of a tenant expense entry form before it can be submitted. The constructor
 * only keeps references to ten form controls. createValidatorControls then wraps each control in a
 * ValidatorControl that pairs it with a check type, an error message and a required flag, and
 * stores them in a shared list. validateControls walks that list and passes each entry, along with
 * one error label and one validate button, to ValidatorController.testControl.
 * createValidatorControls must therefore run before validateControls, or the loop finds nothing to
 * check.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class DepensesLocataireValidatorController {

    /**
     * A single instance is reused for every control, so all ten checks go through the same
     * ValidatorController.
     */
    private final ValidatorController validatorC = new ValidatorController();
    /**
     * Filled only by addControlsToValidate and never cleared. Each further call to
     * createValidatorControls appends another full set of ten checks, and validateControls then
     * runs every one of them.
     */
    private final List<ValidatorControl> validatorControls = new ArrayList<>();

    private final TextFieldLimited tfLibelleDepensesLocataire;
    private final TextFieldLimited tfChequeDepensesLocataire;
    private final TextField tfMontantDepensesLocataire;
    /**
     * The combo boxes are held with raw types, so nothing here knows or checks the type of their
     * items.
     */
    private final ComboBox cbxJournalDepensesLocataire;
    private final ComboBox cbxLocataireDepensesLocataire;
    private final ComboBox cbxRubriqueDepensesLocataire;
    private final ComboBox cbxTypeDePaiementDepensesLocataire;
    private final DatePickerSmart dpsDateDepensesLocataire;
    private final DatePickerSmart dpsDateDebutAppelDepensesLocataire;
    private final DatePickerSmart dpsDateFinAppelDepensesLocataire;

    /**
     * Stores the controls without reading or changing them. The parameter order differs from the
     * field order (journal, then the two call dates, then tenant, rubric, payment type and bank
     * date), so callers must follow the signature rather than the field list.
     */
    public DepensesLocataireValidatorController(TextFieldLimited tfLibelleDepensesLocataire,
                                                TextFieldLimited tfChequeDepensesLocataire, TextField tfMontantDepensesLocataire,
                                                ComboBox cbxJournalDepensesLocataire, DatePickerSmart dpsDateDebutAppelDepensesLocataire,
                                                DatePickerSmart dpsDateFinAppelDepensesLocataire, ComboBox cbxLocataireDepensesLocataire,
                                                ComboBox cbxRubriqueDepensesLocataire, ComboBox cbxTypeDePaiementDepensesLocataire,
                                                DatePickerSmart dpsDateDepensesLocataire) {

        this.cbxJournalDepensesLocataire = cbxJournalDepensesLocataire;
        this.cbxLocataireDepensesLocataire = cbxLocataireDepensesLocataire;
        this.cbxRubriqueDepensesLocataire = cbxRubriqueDepensesLocataire;
        this.cbxTypeDePaiementDepensesLocataire = cbxTypeDePaiementDepensesLocataire;
        this.tfLibelleDepensesLocataire = tfLibelleDepensesLocataire;
        this.tfChequeDepensesLocataire = tfChequeDepensesLocataire;
        this.tfMontantDepensesLocataire = tfMontantDepensesLocataire;
        this.dpsDateDepensesLocataire = dpsDateDepensesLocataire;
        this.dpsDateDebutAppelDepensesLocataire = dpsDateDebutAppelDepensesLocataire;
        this.dpsDateFinAppelDepensesLocataire = dpsDateFinAppelDepensesLocataire;

    }

    /**
     * Crée les contrôles de validations et les ajoutent à une liste qui sera parcourue lors de la validation.
     * Chaque contrôle à des propriétés distincts comme le champs à contrôler, un type de validation, un message et un
     * paramètre s'il peut être vide ou non.
     */
    public void createValidatorControls() {

        // Si le TextField doit être rempli.
        ValidatorControl tfLibelleDepensesLocataireValidator = new ValidatorControl(tfLibelleDepensesLocataire,
                                                                                       "Veuillez saisir un libellé valide.", typeValidator.ALPHANUM, true);
        // S'il peut être vide.
        ValidatorControl tfChequeDepensesLocataireValidator = new ValidatorControl(tfChequeDepensesLocataire,
                "Veuillez saisir un numéro de chèque valide.", typeValidator.ENTIER, false);

        // The amount is both required and checked as a decimal number, while the cheque number
        // above is an optional whole number.
        ValidatorControl tfMontantDepensesLocataireValidator = new ValidatorControl(tfMontantDepensesLocataire,
                                                                                       "Veuillez saisir un montant valide.", typeValidator.DOUBLE, true);

        // The three date pickers use only NOTEMPTY, so any chosen date passes. Nothing in this
        // class compares the start and end call dates with each other.
        ValidatorControl dpsDateDepensesLocataireValidator = new ValidatorControl(dpsDateDepensesLocataire,
                                                                                     "Veuillez saisir une date en banque valide.", typeValidator.NOTEMPTY, true);

        ValidatorControl dpsDateDebutAppelDepensesLocataireValidator = new ValidatorControl(dpsDateDebutAppelDepensesLocataire,
                "Veuillez saisir une date de début d'appel valide.", typeValidator.NOTEMPTY, true);

        ValidatorControl dpsDateFinAppelDepensesLocataireValidator = new ValidatorControl(dpsDateFinAppelDepensesLocataire,
                "Veuillez saisir une date de fin d'appel valide.", typeValidator.NOTEMPTY, true);

        // The four combo boxes are also checked only with NOTEMPTY and required, so any selected
        // item is accepted whatever its value.
        ValidatorControl cbxJournalDepensesLocataireValidator = new ValidatorControl(cbxJournalDepensesLocataire,
                                                                                        "Veuillez sélectionner un journal.", typeValidator.NOTEMPTY, true);

        ValidatorControl cbxLocataireDepensesLocataireValidator = new ValidatorControl(cbxLocataireDepensesLocataire,
                "Veuillez sélectionner un locataire.", typeValidator.NOTEMPTY, true);

        ValidatorControl cbxRubriqueDepensesLocataireValidator = new ValidatorControl(cbxRubriqueDepensesLocataire,
                "Veuillez sélectionner une rubrique en appel.", typeValidator.NOTEMPTY, true);

        ValidatorControl cbxTypeDePaiementDepensesLocataireValidator = new ValidatorControl(cbxTypeDePaiementDepensesLocataire,
                "Veuillez sélectionner un type de paiement.", typeValidator.NOTEMPTY, true);

        // Ajout de ces contrôles à la liste.
        addControlsToValidate(cbxJournalDepensesLocataireValidator, dpsDateDepensesLocataireValidator,
                              dpsDateDebutAppelDepensesLocataireValidator, dpsDateFinAppelDepensesLocataireValidator,
                              cbxLocataireDepensesLocataireValidator,
                              cbxRubriqueDepensesLocataireValidator, tfLibelleDepensesLocataireValidator,
                              cbxTypeDePaiementDepensesLocataireValidator,
                              tfChequeDepensesLocataireValidator, tfMontantDepensesLocataireValidator);
    }

    /**
     * Parcourt la liste des différents contrôles à valider et affiche ou non un message d'erreur et désactive ou non le bouton Valider.
     *
     * @param lblError      Label de Erreur
     * @param btnValider    Bouton Valider
     */
    public void validateControls(Label lblError, Button btnValider) {
        // The loop runs in list order, which is the order passed to addControlsToValidate: journal
        // first, then the three dates, tenant, rubric, label, payment type, cheque and amount
        // last. This is not the order in which the checks are created above.
        for (ValidatorControl validatorControl : validatorControls) {
            // The same lblError and btnValider are passed to every call, so all ten checks report
            // through that one label and button. The boolean argument is the fourth
            // ValidatorControl constructor argument, read back through isNotEmpty.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(),
                    lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Ajoute les contrôles à la liste de validation.
     *
     * @param listValidatorControl  Contrôle
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Appends in argument order and accepts duplicates. A call with no arguments leaves the
        // list unchanged.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }

}
