package fr.evlanex.gestion.suivi;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Validateur du formulaire principal
 * 
 * @see TypeSuiviController
 *
 */
public class TypeSuiviValidatorController {

  // Controller ValidatorController
  private final ValidatorController validatorC;
  // Liste des controles permettant de valider un champ sur le formulaire
  private final List<ValidatorControl> validatorControls;
  // Liste des controles permettant de valider si un champ est vide
  private final List<ValidatorControl> validatorNotEmptyControls;

  // TextField
  private final TextField tfLibelle;

  /**
   * Constructeur
   * 
   * @param pTfLibelle Le champ du formulaire
   */
  public TypeSuiviValidatorController(TextField pTfLibelle) {
    this.tfLibelle = pTfLibelle;
    
    validatorC = new ValidatorController();
    validatorControls = new ArrayList<ValidatorControl>();
    validatorNotEmptyControls = new ArrayList<ValidatorControl>();
  }

  /**
   * Création des différents controles permettant de valider le champs du formulaire
   */
  public void createValidatorControls() {
    // The label must be alphanumeric. The true flag makes an empty value non-compliant, and the
    // message appears in the error Label.
    ValidatorControl tfLibelleValidator = new ValidatorControl(this.tfLibelle,
        "Saisir un libellé valide.", typeValidator.ALPHANUM, true);

    addControlsToValidate(tfLibelleValidator);
  }

  /**
   * Test les différents controles afin de valider le formulaire
   * 
   * @param lblError Champ Label où les erreurs s'affichent
   * @param btnValider Bouton permettant de valider la fiche principal (à bloquer si tous les
   *        champs ne sont pas conformes)
   */
  public void validateControls(Label lblError, Button btnValider) {
    // Only controls added through addControlsToValidate are tested. Any non-compliant field must
    // keep btnValider blocked.
    for (ValidatorControl validatorControl : validatorControls) {
      validatorC.testControl(validatorControl.getControl(),
          validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider,
          validatorControl.getMessage());
    }
  }

  /**
   * Ajout des controles à la liste
   * 
   * @param listValidatorControl Liste des controles à ajouter
   */
  private void addControlsToValidate(ValidatorControl... listValidatorControl) {
    // Controls are tested in the order they are added here.
    for (ValidatorControl vc : listValidatorControl) {
      validatorControls.add(vc);
    }
  }
}
