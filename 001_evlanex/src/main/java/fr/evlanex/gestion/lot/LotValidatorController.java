/*
 * Wires the lot form's text fields and city combo box to validation rules and runs those rules on
 * demand. The constructor only stores the nineteen controls. createValidatorControls pairs each
 * control with an error message, a value kind (NOMBRE, ENTIER or NOTEMPTY) and a boolean flag.
 * validateControls hands every pair, with a shared error label and validate button, to a single
 * ValidatorController. createValidatorControls must run before validateControls, which otherwise
 * finds an empty list and tests nothing.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class LotValidatorController {

    /**
     * One instance shared by every check, created in the constructor.
     */
    private ValidatorController validatorC;
    /**
     * Filled by createValidatorControls in the order given to addControlsToValidate. That order,
     * not the order the rules are constructed in, is the order validateControls tests them.
     */
    private List<ValidatorControl> validatorControls;

    private TextField tfPourcentageHono;
    private TextField tfDateConstruction;
    private TextField tfDeductionRevenuFoncier;
    private TextField tfAnneeTaxeFonciere;
    private TextField tfFraisVisite;
    private TextField tfFraisAgence;
    private TextField tfFraisEtat;
    private TextField tfPNOMontant;
    private TextField tfPlafondloyer;
    private TextField tfAdresse1;
    private TextField tfCp;
    private TextField tfDuree;
    private TextField tfMontantFixeHono;
    private TextField tfEtiquetteClimat;
    private TextField tfEtiquetteEnergie;
    private TextField tfNumCopro;
    private TextField tfMontantAssuranceVacanceLocative;
    private TextField tfMontantFraisAdministratifs;
    /**
     * The only control that is not a TextField. It is checked with the NOTEMPTY kind, like the
     * address and postal code.
     */
    private ComboBox cbxVille;

    /**
     * The parameter order differs from the field order in three places: cbxVille comes right after
     * tfCp, tfMontantFixeHono before tfDuree, and tfEtiquetteEnergie before tfEtiquetteClimat.
     * Most parameters share the TextField type, so swapping two at a call site still compiles but
     * attaches the wrong rules and messages.
     */
    public LotValidatorController(TextField tfPourcentageHono, TextField tfDateConstruction, TextField tfDeductionRevenuFoncier,
                                  TextField tfAnneeTaxeFonciere, TextField tfFraisVisite, TextField tfFraisAgence,
                                  TextField tfFraisEtat, TextField tfPNOMontant, TextField tfPlafondloyer,
                                  TextField tfAdresse1, TextField tfCp, ComboBox cbxVille,
                                  TextField tfMontantFixeHono, TextField tfDuree,
                                  TextField tfEtiquetteEnergie, TextField tfEtiquetteClimat, TextField tfNumCopro,
                                  TextField tfMontantAssuranceVacanceLocative, TextField tfMontantFraisAdministratifs) {
        this.tfPourcentageHono = tfPourcentageHono;
        this.tfDateConstruction = tfDateConstruction;
        this.tfDeductionRevenuFoncier = tfDeductionRevenuFoncier;
        this.tfAnneeTaxeFonciere = tfAnneeTaxeFonciere;
        this.tfFraisVisite = tfFraisVisite;
        this.tfFraisAgence = tfFraisAgence;
        this.tfFraisEtat = tfFraisEtat;
        this.tfPNOMontant = tfPNOMontant;
        this.tfPlafondloyer = tfPlafondloyer;
        this.tfAdresse1 = tfAdresse1;
        this.tfCp = tfCp;
        this.cbxVille = cbxVille;
        this.tfDuree = tfDuree;
        this.tfMontantFixeHono = tfMontantFixeHono;
        this.tfEtiquetteClimat = tfEtiquetteClimat;
        this.tfEtiquetteEnergie = tfEtiquetteEnergie;
        this.tfNumCopro = tfNumCopro;
        this.tfMontantAssuranceVacanceLocative = tfMontantAssuranceVacanceLocative;
        this.tfMontantFraisAdministratifs = tfMontantFraisAdministratifs;

        // No rules exist yet; createValidatorControls builds them separately.
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
    }

    /**
     * Calling this twice appends a second full set of 19 rules, because validatorControls is never
     * cleared.
     */
    public void createValidatorControls() {

        // The last argument is the flag later read back through isNotEmpty. Only the honoraria
        // percentage, address, postal code and city pass true.
        ValidatorControl tfPourcentageHonoValidator = new ValidatorControl( tfPourcentageHono , "Saisir un pourcentage d'honoraire valide." , typeValidator.NOMBRE , true );
        // Whole-number fields use ENTIER: construction date, tax year, mandate duration and
        // grouping number. Amounts and the energy and climate labels use NOMBRE.
        ValidatorControl tfDateConstructionValidator = new ValidatorControl( tfDateConstruction , "Saisir une date construction valide. (un entier)" , typeValidator.ENTIER , false );
        ValidatorControl tfDeductionRevenuFoncierValidator = new ValidatorControl( tfDeductionRevenuFoncier , "Saisir une déduction de revenu foncier valide." , typeValidator.NOMBRE , false );
        ValidatorControl tfAnneeTaxeFonciereValidator = new ValidatorControl( tfAnneeTaxeFonciere , "Saisir une année de taxe foncière valide." , typeValidator.ENTIER , false );
        ValidatorControl tfFraisVisiteValidator = new ValidatorControl( tfFraisVisite , "Saisir des frais de visite valides." , typeValidator.NOMBRE , false );
        ValidatorControl tfFraisAgenceValidator = new ValidatorControl( tfFraisAgence , "Saisir des frais d'agence valides." , typeValidator.NOMBRE , false );
        ValidatorControl tfFraisEtatValidator = new ValidatorControl( tfFraisEtat , "Saisir des frais d'état des lieux valides." , typeValidator.NOMBRE , false );
        ValidatorControl tfPNOMontantValidator = new ValidatorControl( tfPNOMontant , "Saisir un montant de PNO valide." , typeValidator.NOMBRE , false );
        ValidatorControl tfMontantAssuranceVacanceLocativeValidator = new ValidatorControl( tfMontantAssuranceVacanceLocative , "Saisir un montant d'assurance vacance locative valide." , typeValidator.NOMBRE , false );
        ValidatorControl tfMontantFraisAdministratifsValidator = new ValidatorControl( tfMontantFraisAdministratifs , "Saisir un montant de frais administratifs valide." , typeValidator.NOMBRE , false );
        ValidatorControl tfPlafondloyerValidator = new ValidatorControl( tfPlafondloyer , "Saisir un plafond loyer valide." , typeValidator.NOMBRE , false );
        ValidatorControl tfAdresse1Validator = new ValidatorControl( tfAdresse1 , "Saisir une adresse." , typeValidator.NOTEMPTY , true );
        // The postal code uses the NOTEMPTY kind rather than ENTIER or NOMBRE.
        ValidatorControl tfCpValidator = new ValidatorControl( tfCp , "Saisir un code postal valide." , typeValidator.NOTEMPTY , true );
        ValidatorControl cbxVilleValidator = new ValidatorControl( cbxVille , "Saisir une ville." , typeValidator.NOTEMPTY , true );
        ValidatorControl tfDureeValidator = new ValidatorControl( tfDuree, "Saisir une durée de mandat valide. (un entier)", typeValidator.ENTIER, false);
        ValidatorControl tfMontantFixeHonoValidator = new ValidatorControl( tfMontantFixeHono, "Saisir un montant d'honoraires fixe valide.", typeValidator.NOMBRE, false);
        ValidatorControl tfEtiquetteEnergieValidator = new ValidatorControl( tfEtiquetteEnergie, "Saisir une étiquette énergie valide (valeur numérique).", typeValidator.NOMBRE, false );
        ValidatorControl tfEtiquetteClimatValidator = new ValidatorControl( tfEtiquetteClimat, "Saisir une étiquette climat valide (valeur numérique).", typeValidator.NOMBRE, false );
        ValidatorControl tfNumCoproValidator = new ValidatorControl( tfNumCopro, "Saisir un numéro de regroupement valide. (un entier)" , typeValidator.ENTIER , false );

        // The address, postal code and city rules are passed first, ahead of the percentage rule
        // that was built before them, so they are tested first.
        addControlsToValidate( tfAdresse1Validator , tfCpValidator , cbxVilleValidator , tfPourcentageHonoValidator , tfDateConstructionValidator , tfDeductionRevenuFoncierValidator , tfAnneeTaxeFonciereValidator , tfFraisVisiteValidator , tfFraisAgenceValidator , tfFraisEtatValidator , tfPNOMontantValidator , tfPlafondloyerValidator, tfMontantFixeHonoValidator, tfDureeValidator, tfEtiquetteEnergieValidator, tfEtiquetteClimatValidator, tfNumCoproValidator, tfMontantAssuranceVacanceLocativeValidator, tfMontantFraisAdministratifsValidator );
    }

    /**
     * Tests each registered rule in list order, passing its control, kind, flag and message along
     * with the same lblError and btnValider. Every check therefore reports through one label and
     * one button.
     */
    public void validateControls(Label lblError, Button btnValider) {

        for ( ValidatorControl validatorControl : validatorControls ) {

            validatorC.testControl( validatorControl.getControl() , validatorControl.getType() , validatorControl.isNotEmpty() , lblError , btnValider , validatorControl.getMessage() );
        }
    }

    /**
     * Appends in argument order and keeps duplicates.
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {

        for ( ValidatorControl vc : listValidatorControl ) {
            validatorControls.add( vc );
        }
    }

}
