/*
 * Builds and runs the input checks for the owner-expenses entry form. The constructor keeps
 * references to nine form controls. createValidatorControls wraps each control in a
 * ValidatorControl with its error message, check type and required flag, and stores them in
 * validatorControls. validateControls then hands every stored entry to one shared
 * ValidatorController, together with the caller's error label and submit button.
 * createValidatorControls has to run first; otherwise the list is empty and validateControls tests
 * nothing.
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

public class DepensesProprietaireValidatorController {
    /**
     * One ValidatorController instance is reused for every check, so all tests go through the same
     * object.
     */
    private final ValidatorController validatorC;
    /**
     * Filled only by addControlsToValidate. Its order is the order in which validateControls tests
     * the fields.
     */
    private final List<ValidatorControl> validatorControls;
    private final TextFieldLimited tfLibelleDepensesProprietaire;
    private final TextFieldLimited tfChequeDepensesProprietaire;
    private final TextField tfMontantDepensesProprietaire;
    private final ComboBox cbxJournalDepensesProprietaire;
    private final ComboBox cbxLocataireDepensesProprietaire;
    private final ComboBox cbxRubriqueDepensesProprietaire;
    private final ComboBox cbxProprietaireDepensesProprietaire;
    private final ComboBox cbxTypeDePaiementDepensesProprietaire;
    private final DatePickerSmart dpsDateDepensesProprietaire;

    /**
     * Constructeur par défaut
     *
     * @param tfLibelleDepensesProprietaire - TextFieldLimited
     * @param tfChequeDepensesProprietaire  - TextFieldLimited
     * @param tfMontantDepensesProprietaire - TextField
     * @param cbxJournalDepensesProprietaire - ComboBox
     * @param cbxProprietaireDepensesProprietaire - ComboBox
     * @param cbxLocataireDepensesProprietaire - ComboBox
     * @param cbxRubriqueDepensesProprietaire - ComboBox
     * @param cbxTypeDePaiementDepensesProprietaire - ComboBox
     * @param dpsDateDepensesProprietaire - DatePickerSmart
     */
    public DepensesProprietaireValidatorController(final TextFieldLimited tfLibelleDepensesProprietaire,
                                                   final TextFieldLimited tfChequeDepensesProprietaire,
                                                   final TextField tfMontantDepensesProprietaire,
                                                   final ComboBox cbxJournalDepensesProprietaire,
                                                   final ComboBox cbxProprietaireDepensesProprietaire,
                                                   final ComboBox cbxLocataireDepensesProprietaire,
                                                   final ComboBox cbxRubriqueDepensesProprietaire,
                                                   final ComboBox cbxTypeDePaiementDepensesProprietaire,
                                                   final DatePickerSmart dpsDateDepensesProprietaire) {
        // All five combo boxes share the raw ComboBox type, so the compiler cannot catch a caller
        // that swaps, say, the owner and tenant arguments. Callers must keep the parameter order:
        // journal, owner, tenant, rubric, payment type.
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        //ComboBox
        this.cbxJournalDepensesProprietaire = cbxJournalDepensesProprietaire;
        this.cbxProprietaireDepensesProprietaire = cbxProprietaireDepensesProprietaire;
        this.cbxLocataireDepensesProprietaire = cbxLocataireDepensesProprietaire;
        this.cbxRubriqueDepensesProprietaire = cbxRubriqueDepensesProprietaire;
        this.cbxTypeDePaiementDepensesProprietaire = cbxTypeDePaiementDepensesProprietaire;
        //TextField
        this.tfLibelleDepensesProprietaire = tfLibelleDepensesProprietaire;
        this.tfChequeDepensesProprietaire = tfChequeDepensesProprietaire;
        this.tfMontantDepensesProprietaire = tfMontantDepensesProprietaire;
        //DatePicker
        this.dpsDateDepensesProprietaire = dpsDateDepensesProprietaire;
    }

    /**
     * Création des ValidatorControls
     */
    public void createValidatorControls() {
        // The cheque number is the only field built with the fourth argument false, the flag later
        // read back through isNotEmpty(); the other eight pass true. The label uses ALPHANUM, the
        // cheque ENTIER and the amount DOUBLE, while the date picker and every combo box use
        // NOTEMPTY.
        final ValidatorControl tfLibelleDepensesProprietaireValidator = new ValidatorControl(tfLibelleDepensesProprietaire, "Veuillez saisir un libellé valide.", typeValidator.ALPHANUM, true);
        final ValidatorControl tfChequeDepensesProprietaireValidator = new ValidatorControl(tfChequeDepensesProprietaire, "Veuillez saisir un numéro de chèque valide.", typeValidator.ENTIER, false);
        final ValidatorControl tfMontantDepensesProprietaireValidator = new ValidatorControl(tfMontantDepensesProprietaire, "Veuillez saisir un montant valide.", typeValidator.DOUBLE, true);
        final ValidatorControl dpsDateDepensesProprietaireValidator = new ValidatorControl(dpsDateDepensesProprietaire, "Veuillez saisir une date valide.", typeValidator.NOTEMPTY, true);
        final ValidatorControl cbxJournalDepensesProprietaireValidator = new ValidatorControl(cbxJournalDepensesProprietaire, "Veuillez sélectionner un journal.", typeValidator.NOTEMPTY, true);
        final ValidatorControl cbxProprietaireDepensesProprietaireValidator = new ValidatorControl(cbxProprietaireDepensesProprietaire, "Veuillez sélectionner un propriétaire.", typeValidator.NOTEMPTY, true);
        final ValidatorControl cbxLocataireDepensesProprietaireValidator = new ValidatorControl(cbxLocataireDepensesProprietaire, "Veuillez sélectionner un locataire.", typeValidator.NOTEMPTY, true);
        final ValidatorControl cbxRubriqueDepensesProprietaireValidator = new ValidatorControl(cbxRubriqueDepensesProprietaire, "Veuillez sélectionner une rubrique.", typeValidator.NOTEMPTY, true);
        final ValidatorControl cbxTypeDePaiementDepensesProprietaireValidator = new ValidatorControl(cbxTypeDePaiementDepensesProprietaire, "Veuillez sélectionner un type de paiement.", typeValidator.NOTEMPTY, true);

        // Registration order differs from construction order, so fields are tested as journal,
        // date, owner, tenant, rubric, label, payment type, cheque, amount. The list is never
        // cleared, so a second call appends nine more entries and each field is then tested twice.
        addControlsToValidate(cbxJournalDepensesProprietaireValidator, dpsDateDepensesProprietaireValidator, cbxProprietaireDepensesProprietaireValidator, cbxLocataireDepensesProprietaireValidator, cbxRubriqueDepensesProprietaireValidator, tfLibelleDepensesProprietaireValidator, cbxTypeDePaiementDepensesProprietaireValidator, tfChequeDepensesProprietaireValidator, tfMontantDepensesProprietaireValidator);
    }

    /**
     * Validation des ValidatorControls
     *
     * @param lblError  - Label
     * @param btnValider  - Button
     */
    public void validateControls(final Label lblError, final Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Each entry is unpacked into its control, check type, required flag and message. The
            // same lblError and btnValider are passed for every entry, so whatever testControl
            // does to them is applied once per field, in list order.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Sert à transformer un tableau d'argument de type varaible de ValidatorControl en liste de ValidatorControl
     *
     * @param listValidatorControl
     */
    private void addControlsToValidate(final ValidatorControl... listValidatorControl) {
        // Copies the varargs array into the field list one element at a time, appending after any
        // entries already present.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
