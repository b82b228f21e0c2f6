package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Classe permettant la validation des composants du formulaire de création d'un
 * remboursementTropPercu
 *
 */
public class RemboursementTropPercuValidatorController {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    /**
     * Validateur de la classe
     */
    private final ValidatorController validatorC = new ValidatorController();

    /**
     * Liste des validateurs de la classe
     */
    private final List<ValidatorControl> validatorControls = new ArrayList<>();

    //<editor-fold defaultstate="collapsed" desc="FXML">
    /**
     * Elements à gérer
     */
    private final TextFieldLimited tfNumChequeTP;
    //</editor-fold>
    //</editor-fold>

    /**
     * Constructeur
     *
     * @param tfNumChequeTP
     */
    public RemboursementTropPercuValidatorController(TextFieldLimited tfNumChequeTP) {
        this.tfNumChequeTP = tfNumChequeTP;
    }

    /**
     * Méthode permettant d'ajouter des validateurs au validateur général
     */
    public void createValidatorControls() {
        // The cheque number is checked as a NOMBRE whatever payment type is chosen. This class has
        // no access to the payment combo.
        ValidatorControl tfNumChequeTPValidator = new ValidatorControl(tfNumChequeTP,
                "Veuillez saisir un numéro de chèque valide.", typeValidator.NOMBRE, false);

        addControlsToValidate(tfNumChequeTPValidator);
    }

    /**
     * Méthode permettant de valider des contrôles présents dans la liste des
     * objets validateurs
     *
     * @param lblError
     * @param btnValider
     */
    public void validateControls(Label lblError, Button btnValider) {
        for (ValidatorControl validatorControl : validatorControls) {
            // Every control reports into the same error label and validate button.
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }
    }

    /**
     * Methode permettant de remplir une liste avec les controles a valider
     *
     * @param listValidatorControl
     */
    private void addControlsToValidate(ValidatorControl... listValidatorControl) {
        for (ValidatorControl vc : listValidatorControl) {
            // Controls are appended in call order. Calling createValidatorControls twice on one
            // instance would register the cheque check twice.
            validatorControls.add(vc);
        }
    }
}
