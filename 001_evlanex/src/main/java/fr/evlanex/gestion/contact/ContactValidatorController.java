/*
 * Checks the Contact form's inputs in two steps. createValidatorControls pairs each of the eleven
 * fields with a message, a validator type and a flag, and stores them in a list. validateControls
 * then hands every stored entry to one shared ValidatorController, together with a single error
 * label and button. createValidatorControls must run first, since validateControls only walks the
 * list and does nothing while it is empty.
 */
package fr.evlanex.gestion.contact;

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
 *  Le ContactValidatorController sert à controler le contenu des TextField et de ComboBox de la fiche Contact.
 */
public class ContactValidatorController {

    private final ValidatorController validatorC;
    /**
     * Filled only by addControlsToValidate, and its order is the order in which validateControls
     * tests the fields.
     */
    private final List<ValidatorControl> validatorControls;
    private final List<ValidatorControl> validatorNotEmptyControls;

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
    *   Constructeur du ContactValidatorControler.
    */
    public ContactValidatorController(TextField tfNom, TextField tfCp, ComboBox cbxVille, 
            TextField tfEmail1, TextField tfEmail2, TextField tfEmail3, TextField tfEmail4, TextField tfTelephone1, TextField tfTelephone2, TextField tfTelephone3, TextField tfTelephone4) 
    {
        // Only the field references are stored here, and no validator entries exist until
        // createValidatorControls is called.
        this.tfNom = tfNom;
        this.tfCp = tfCp;
        this.cbxVille = cbxVille;
        this.tfEmail1 = tfEmail1;
        this.tfEmail2 = tfEmail2;
        this.tfEmail3 = tfEmail3;
        this.tfEmail4 = tfEmail4;
        this.tfTelephone1 = tfTelephone1;
        this.tfTelephone2 = tfTelephone2;
        this.tfTelephone3 = tfTelephone3;
        this.tfTelephone4 = tfTelephone4;

        validatorC = new ValidatorController();
        validatorControls = new ArrayList<>();
        validatorNotEmptyControls = new ArrayList<>();

    }

    /**
    *	createValidatorControls() ajoute à la liste validatorControls les elements sur lesquels on souhaite implémenter un controleur.
    */
    public void createValidatorControls() {
       // The last argument is the flag later read back by isNotEmpty(): it is true for name,
       // postcode and city, and false for the four emails and four phones.
       ValidatorControl tfNomValidator = new ValidatorControl(tfNom,"Saisir un nom valide.",typeValidator.NOMPRENOM,true);
       ValidatorControl tfCpValidator = new ValidatorControl(tfCp,"Saisir un code postal valide.",typeValidator.NOTEMPTY,true);
       ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1,"Saisir un email 1 valide (de la forme exemple@mail.domaine).",typeValidator.MAIL,false);
       ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2,"Saisir un email 2 valide (de la forme exemple@mail.domaine).",typeValidator.MAIL,false);
       ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3,"Saisir un email 3 valide (de la forme exemple@mail.domaine).",typeValidator.MAIL,false);
       ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4,"Saisir un email 4 valide (de la forme exemple@mail.domaine).",typeValidator.MAIL,false);
       ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1,"Saisir un téléphone 1 valide.",typeValidator.TEL,false);
       ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2,"Saisir un téléphone 2 valide.",typeValidator.TEL,false);
       ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3,"Saisir un téléphone 3 valide.",typeValidator.TEL,false);
       ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4,"Saisir un téléphone 4 valide.",typeValidator.TEL,false);
       ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille,"Saisir une ville.",typeValidator.NOTEMPTY,true);
       
      
       // The city entry is added third, after name and postcode, so validateControls tests in the
       // order name, postcode, city, emails 1 to 4, then phones 1 to 4. Calling this method twice
       // appends a second set, and each field is then tested twice per validation.
       addControlsToValidate(tfNomValidator,tfCpValidator,cbxVilleValidator,tfEmail1Validator,tfEmail2Validator,tfEmail3Validator,tfEmail4Validator,tfTelephone1Validator,tfTelephone2Validator,tfTelephone3Validator,tfTelephone4ProValidator);
              
    }

    /**
    *   validateControls() change la couleur des texfields selon leur saisie.
    */
    public void validateControls(Label lblError, Button btnValider) {
       //Pour chaque element de la liste on teste les controles.
        for(ValidatorControl vc : validatorControls){
            // Each call receives the same lblError and btnValider, so every field's test works on
            // that one label and button; the entry supplies the control, its type, its flag and
            // its message.
            validatorC.testControl(vc.getControl(), vc.getType(), vc.isNotEmpty(), lblError, btnValider, vc.getMessage());
        }
    }
    /**
    *   addControlsToValidate(ValidatorControl... listValidatorControl) est une methode permettant d'etendre la liste des elements à tester
        et d'y entrer d'autres méthodes convenables.
    */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        //Pour chaque element de la liste Ajoute l'element à la liste validatorControls.
        for (ValidatorControl vc : listValidatorControl) {
            // Entries are only appended, never replaced, so duplicates are kept.
            validatorControls.add(vc);
        }
    }
    
}
