package fr.evlanex.gestion.planComptable;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Holds the validation rules for the account form's three text fields.
 */
public class PlanComptableValidatorController {

    // Validator
    private final ValidatorController validatorC;
    // Objet ValidatorControls
    private final List<ValidatorControl> validatorControls;
    // Champs du formulaire à valider
    private TextFieldLimited tfCompteAuxiliaire;
    private TextFieldLimited tfCompteGeneral;
    private TextFieldLimited tfLibelle;
    
    /**
     * Constructeur du controller validator pour la fiche comptabilité.
     * @param tfCompteAuxiliaire Text Field n° compte auxiliaire
     * @param tfCompteGeneral Text Field n° compte général
     * @param tfLibelle Text Field libelle
     */
    public PlanComptableValidatorController(TextFieldLimited tfCompteAuxiliaire,TextFieldLimited tfCompteGeneral,TextFieldLimited tfLibelle){
        // The constructor takes the auxiliary field before the general field. The callers must
        // keep that order.
        this.tfCompteGeneral=tfCompteGeneral;
        this.tfCompteAuxiliaire=tfCompteAuxiliaire;
        this.tfLibelle=tfLibelle;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>(); 
    }
    
    /**
     * Créer les objets ValidatorControl n° compte général, n° compte auxiliaire et libellé
     */
    public void createValidatorControls(){
        // n° compte général
        ValidatorControl tfCompteGeneralValidator = new ValidatorControl(tfCompteGeneral, "Saisir un n° de compte général valide.", typeValidator.ENTIER, true);
        // n° compte auxiliaire
        ValidatorControl tfCompteAuxiliaireValidator = new ValidatorControl(tfCompteAuxiliaire, "Saisir un n° de compte auxiliaire valide.", typeValidator.ENTIER, true);
        // libellé
        ValidatorControl tfLibelleValidator = new ValidatorControl(tfLibelle, "Saisir un libellé valide.", typeValidator.TEXTE, true);
        // Ajouter les objets validatorControl à la liste validatorControls
        addControlsToValidate(tfCompteGeneralValidator,tfCompteAuxiliaireValidator,tfLibelleValidator);
    }
    
    /**
     * Valider chaque objet de l'arraylist
     * @param lblError Label servant à afficher l'erreur
     * @param btnValider bouton valider le formulaire
     */
    public void validateControls(Label lblError, Button btnValider){
        // Vérification de chaque control
        for(ValidatorControl validatorControl : validatorControls){
            // Si le control est visible alors on le valide
            if(validatorControl.getControl().isVisible()){
                // Hidden fields are skipped. Every field reports to the same error label and
                // button.
                validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
            }
        }
    }
    
    /**
     * Ajoute des controles à l'arraylist validatorControls.
     * @param listValidatorControl Objet ValidatorControl
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl){
        for(ValidatorControl vc : listValidatorControl){
            // Insertion order, which is general, then auxiliary, then label, is the order in which
            // validateControls tests the fields.
            validatorControls.add(vc);
        }
    }
}
