/*
 * Builds and runs the input checks for a collaborator form. The constructor only keeps the text
 * fields, the ville combo box and a new ValidatorController. createValidatorControls wraps each
 * field in a ValidatorControl holding its message, check type and a required flag, and
 * validateControls then passes every stored control, with the caller's error label and confirm
 * button, to ValidatorController.testControl.
 */
package fr.evlanex.gestion.collaborateur;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class CollaborateurValidatorController {

  private final ValidatorController validatorC;
  private final List<ValidatorControl> validatorControls;
  private final List<ValidatorControl> validatorNotEmptyControls;

  private final TextField tfNom;
  private final TextField tfCp;
  private final ComboBox cbxVille;
  private final TextField tfEmail1;
  private final TextField tfEmail2;
  private final TextField tfEmail3;
  private final TextField tfEmail4;
  private final TextField tfTelephone1;
  private final TextField tfTelephone2;
  private final TextField tfTelephone3;
  private final TextField tfTelephone4;

  /**
   * Stores the form controls only; no check exists until createValidatorControls runs.
   */
  public CollaborateurValidatorController(TextField tfNom, TextField tfCp, ComboBox cbxVille, TextField tfEmail1, TextField tfEmail2, TextField tfEmail3, TextField tfEmail4, TextField tfTelephone1, TextField tfTelephone2, TextField tfTelephone3, TextField tfTelephone4) {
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

    this.validatorC = new ValidatorController();
    validatorControls = new ArrayList<>();
    validatorNotEmptyControls = new ArrayList<>();
  }

  /**
   * Call once before validateControls: each call appends a new set, so a second call makes every
   * field be tested twice. The boolean argument is what isNotEmpty() later returns, and it is true
   * only for nom, code postal and ville.
   */
  public void createValidatorControls() {
    final ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.", typeValidator.NOMPRENOM, true);
    final ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.", typeValidator.NOTEMPTY, true);
    final ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1, "Saisir un email 1 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
    final ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2, "Saisir un email 2 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
    final ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3, "Saisir un email 3 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
    final ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4, "Saisir un email 4 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
    final ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1, "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
    final ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2, "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
    final ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3, "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
    final ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4, "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
    final ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.", typeValidator.NOTEMPTY, true);

    // The argument order, not the creation order, sets the test order, so ville is tested third,
    // right after the code postal.
    addControlsToValidate(tfNomValidator,
        tfCpValidator,
        cbxVilleValidator,
        tfEmail1Validator,
        tfEmail2Validator,
        tfEmail3Validator,
        tfEmail4Validator,
        tfTelephone1Validator,
        tfTelephone2Validator,
        tfTelephone3Validator,
        tfTelephone4ProValidator);
  }

  /**
   * Passes each control with its type, flag and message to testControl, sharing the same label and
   * button across all of them; if createValidatorControls was never called the list is empty and
   * nothing is tested.
   */
  public void validateControls(Label lblError, Button btnValider) {
    for (ValidatorControl validatorControl : validatorControls) {
      validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
    }
  }

  /**
   * Appends without checking for duplicates.
   */
  private void addControlsToValidate(ValidatorControl... listValidatorControl) {
    for (ValidatorControl vc : listValidatorControl) {
      validatorControls.add(vc);
    }
  }
}
