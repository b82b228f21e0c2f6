/*
 * Builds and runs the input checks for the Personne form. The constructor only stores the eleven
 * fields it is given. createValidatorControls then wraps each field in a ValidatorControl with a
 * message, a check type and a required flag, and appends them to validatorControls.
 * validateControls passes each stored control, with the shared error label and validate button, to
 * ValidatorController.testControl. The order of calls matters: if validateControls runs before
 * createValidatorControls, the list is empty and nothing is tested. PersonneController builds a
 * new instance and calls both methods in turn each time details or ajouter runs.
 */
package fr.evlanex.gestion.personne;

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
 * Création des contrôles et actions de la méthode validator
 */
public class PersonneValidatorController {
    
    /**
     * One instance serves every testControl call made by this object.
     */
    private final ValidatorController validatorC;// pourrait être instancié à l'intérieur... 
    /**
     * Only addControlsToValidate fills this list. Its order is the order of testing: nom, CP,
     * ville, the four emails, then the four phones.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;
    
    // Liste des controls textField et comboBox pour créer les validations et leurs actions
    private final TextField tfNom;
    private final TextField tfCp;
    private final TextField tfEmail1;
    private final TextField tfEmail2;
    private final TextField tfEmail3;
    private final TextField tfEmail4;
    private final TextField tfTelephone1;
    private final TextField tfTelephone2; 
    private final TextField tfTelephone3;
    private final TextField tfTelephone4;
    private final ComboBox cbxVille;
    
    /**
     * The fields are kept by reference, so later tests read whatever the user has typed into them.
     */
    public PersonneValidatorController(TextField tfNom, TextField tfCp, ComboBox cbxVille, TextField tfEmail1, 
            TextField tfEmail2, TextField tfEmail3, TextField tfEmail4, TextField tfTelephone1, 
            TextField tfTelephone2, TextField tfTelephone3, TextField tfTelephone4) {
        this.tfNom = tfNom;
        this.tfCp = tfCp;
        this.cbxVille = cbxVille;
        this.tfEmail1 = tfEmail1;
        this.tfEmail2 = tfEmail2;
        this.tfEmail3 = tfEmail3;
        this.tfEmail4 = tfEmail4;
        this.tfTelephone1 = tfTelephone1;
        this.tfTelephone2 = tfTelephone2;
        this.tfTelephone3= tfTelephone3;
        this.tfTelephone4= tfTelephone4;
        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();
       
    }
    
    /**
     * Création des contrôles de validation
     * On instancie chaque contrôle à ajouter dans l'ArrayList ValidatorControls 
     */
    public void createValidatorControls(){

        // paramètres du controlValidator : nom , adresse, etc
        ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.", typeValidator.NOMPRENOM, true);
        // The last argument is the flag later read through isNotEmpty. It is true only for nom, CP
        // and ville. The CP check is NOTEMPTY, the same type used for the city.
        ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
        // Each email and phone field is passed false as its required flag. Its format check is set
        // by the MAIL or TEL type.
        ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);        
        ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
        ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
        // The city is a ComboBox, not a text field. PersonneController fills its items once the CP
        // reaches five characters.
        ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.", typeValidator.NOTEMPTY, true);        

        // Ajout dans la liste des contrôles à valider
        addControlsToValidate(tfNomValidator, tfCpValidator, cbxVilleValidator, 
                tfEmail1Validator, tfEmail2Validator,   
                tfEmail3Validator, tfEmail4Validator, 
                tfTelephone1Validator, tfTelephone2Validator, tfTelephone3Validator, tfTelephone4ProValidator);

    }
    
    /**
     * 
     * Parcours de la liste des contrôles à valider préalablement créée
     * @param lblError
     * @param btnValider 
     */
     public void validateControls(Label lblError, Button btnValider) {
         
        // Every control is handed the same lblError and btnValider, so testControl decides how
        // several failing fields share the label and the button.
        for (ValidatorControl validatorControl : validatorControls) {

            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), 
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
            
        }
    }
 
    /**
     * Ajoute les contrôles à la liste des contrôles à valider
     * @param listValidatorControl
     */
    private void addControlsToValidate(ValidatorControl ... listValidatorControl) {
        // Entries are appended in argument order. A second call to createValidatorControls would
        // add the eleven controls again, and each would then be tested twice.
        for (ValidatorControl vc : listValidatorControl) {
            validatorControls.add(vc);
        }
    }
  


}
