/*
 * Defines validation rules for the fields of an accounting-entry form and runs them on demand. The
 * constructor stores seven JavaFX inputs and starts with an empty rule list.
 * createValidatorControls wraps each input with an error message and a check type (NOTEMPTY or
 * NOMBRE), then appends the rules to that list. validateControls walks the list and hands each
 * visible control to ValidatorController together with the error label and validate button.
 * createValidatorControls must run before validateControls; until then the list is empty and
 * nothing is tested.
 */
package fr.evlanex.gestion.operationComptable;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class OperationComptableValidatorController {

    private final ValidatorController validatorC;
    /**
     * Filled only by addControlsToValidate; entries keep the order given in
     * createValidatorControls, which is the order validateControls tests them in.
     */
    private final List<ValidatorControl> validatorControls;
    private ComboBox<PlanComptable> cbxCompteGeneral;
    private ComboBox<PlanComptable> cbxCompteAuxiliaire;
    private DatePicker dpDateEcriture;
    private TextField tfLibEcriture;
    private TextField tfLibLigneEcriture;
    private TextField tfDebit;
    private TextField tfCredit;

    public OperationComptableValidatorController(ComboBox<PlanComptable> cbxCompteGeneral, ComboBox<PlanComptable> cbxCompteAuxiliaire, DatePicker dpDateEcriture, TextField tfLibEcriture, TextField tfLibLigneEcriture, TextField tfDebit, TextField tfCredit) {
        this.cbxCompteGeneral = cbxCompteGeneral;
        this.cbxCompteAuxiliaire = cbxCompteAuxiliaire;
        this.dpDateEcriture = dpDateEcriture;
        this.tfLibEcriture = tfLibEcriture;
        this.tfLibLigneEcriture = tfLibLigneEcriture;
        this.tfDebit = tfDebit;
        this.tfCredit = tfCredit;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }

    /**
     * Créer les contrôles de validation
     */
    public void createValidatorControls() {
        // The final true is stored in each rule and later read back through isNotEmpty() when the
        // rule is tested.
        ValidatorControl tfLibEcritureValidator = new ValidatorControl(tfLibEcriture, "Saisir un libellé d'écriture.", typeValidator.NOTEMPTY, true);
        ValidatorControl tfLibLigneEcritureValidator = new ValidatorControl(tfLibLigneEcriture, "Saisir un libellé de ligne d'écriture.", typeValidator.NOTEMPTY, true);
        // Debit and credit are both checked as numbers, each on its own.
        ValidatorControl tfDebitValidator = new ValidatorControl(tfDebit, "Saisir un montant de débit valide. (nombre)", typeValidator.NOMBRE, true);
        ValidatorControl tfCreditValidator = new ValidatorControl(tfCredit, "Saisir un montant de crédit valide. (nombre)", typeValidator.NOMBRE, true);
        ValidatorControl dpDateEcritureValidator = new ValidatorControl(dpDateEcriture, "Saisir une date d'écriture.", typeValidator.NOTEMPTY, true);
        ValidatorControl cbxCompteGeneralValidator = new ValidatorControl(cbxCompteGeneral, "Saisir un compte général.", typeValidator.NOTEMPTY, true);
        ValidatorControl cbxCompteAuxiliaireValidator = new ValidatorControl(cbxCompteAuxiliaire, "Saisir un compte auxiliaire.", typeValidator.NOTEMPTY, true);
        // Each call appends seven more rules, so calling this twice makes every control be tested
        // twice.
        addControlsToValidate(tfLibEcritureValidator, tfLibLigneEcritureValidator, tfDebitValidator, tfCreditValidator, cbxCompteGeneralValidator, cbxCompteAuxiliaireValidator, dpDateEcritureValidator);
    }

    /**
     * Contrôler les données saisies
     *
     * @param lblError le Label à afficher en cas d'erreur
     * @param btnValider le bouton à activer ou à désactiver
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Hidden controls are skipped entirely, so a field the form hides is not tested at
            // all.
            if (validatorControl.getControl().isVisible()) {
                // Every visible control is tested against the same label and button; how several
                // results combine on them is decided inside testControl.
                validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
            }
        }
    }

    /**
     * Ajoute tous les validator controls à la liste des contrôles à valider.
     *
     * @param listValidatorControl les contrôles à valider.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        // Appends without checking for duplicates.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
}
