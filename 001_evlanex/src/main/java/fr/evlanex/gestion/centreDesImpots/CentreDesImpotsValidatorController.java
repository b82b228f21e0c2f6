/*
 * Builds and runs the input checks of the tax-office coordinates form. The constructor only stores
 * the eleven field references and creates empty lists. createValidatorControls pairs each field
 * with a message, a check type and a required flag, then validateControls passes each pair with
 * lblError and btnValider to ValidatorController.testControl. validateControls must come after
 * createValidatorControls; otherwise the list is empty and nothing is checked.
 * CentreDesImpotsController creates a new instance each time it validates, so its list starts
 * empty.
 */
package fr.evlanex.gestion.centreDesImpots;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class CentreDesImpotsValidatorController
{
    /**
     * Shared checker that receives every control in turn.
     */
    private final ValidatorController validatorC;
    /**
     * Controls in the order they are tested; filled only through addControlsToValidate.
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

    public CentreDesImpotsValidatorController(final TextField tfNom, final TextField tfCp, final ComboBox cbxVille, final TextField tfEmail1, final TextField tfEmail2, final TextField tfEmail3, final TextField tfEmail4, final TextField tfTelephone1, final TextField tfTelephone2, final TextField tfTelephone3, final TextField tfTelephone4)
    {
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
        validatorControls = new ArrayList<ValidatorControl>();
        validatorNotEmptyControls = new ArrayList<ValidatorControl>();
    }

    public void createValidatorControls()
    {
        // The last argument is the required flag read back by isNotEmpty. Name, postcode and city
        // are required; the emails and phones are optional but checked by format when filled.
        final ValidatorControl tfNomValidator = new ValidatorControl(tfNom, "Saisir un nom valide.",
                typeValidator.NOMPRENOM, true);
        final ValidatorControl tfCpValidator = new ValidatorControl(tfCp, "Saisir un code postal valide.",
                typeValidator.NOTEMPTY, true);
        final ValidatorControl tfEmail1Validator = new ValidatorControl(tfEmail1,
                "Saisir un email 1 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        final ValidatorControl tfEmail2Validator = new ValidatorControl(tfEmail2,
                "Saisir un email 2 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        final ValidatorControl tfEmail3Validator = new ValidatorControl(tfEmail3,
                "Saisir un email 3 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        final ValidatorControl tfEmail4Validator = new ValidatorControl(tfEmail4,
                "Saisir un email 4 valide (de la forme exemple@mail.domaine).", typeValidator.MAIL, false);
        final ValidatorControl tfTelephone1Validator = new ValidatorControl(tfTelephone1,
                "Saisir un téléphone 1 valide.", typeValidator.TEL, false);
        final ValidatorControl tfTelephone2Validator = new ValidatorControl(tfTelephone2,
                "Saisir un téléphone 2 valide.", typeValidator.TEL, false);
        final ValidatorControl tfTelephone3Validator = new ValidatorControl(tfTelephone3,
                "Saisir un téléphone 3 valide.", typeValidator.TEL, false);
        final ValidatorControl tfTelephone4ProValidator = new ValidatorControl(tfTelephone4,
                "Saisir un téléphone 4 valide.", typeValidator.TEL, false);
        final ValidatorControl cbxVilleValidator = new ValidatorControl(cbxVille, "Saisir une ville.",
                typeValidator.NOTEMPTY, true);
        // This order is the test order: name, postcode, city, then the four emails and the four
        // phones.
        addControlsToValidate(tfNomValidator, tfCpValidator, cbxVilleValidator, tfEmail1Validator,
                tfEmail2Validator, tfEmail3Validator, tfEmail4Validator, tfTelephone1Validator, tfTelephone2Validator, tfTelephone3Validator, tfTelephone4ProValidator);
    }

    public void validateControls(final Label lblError, final Button btnValider)
    {
        // Every control is tested on each call, so several failing fields all reach testControl
        // with the same label and button.
        for (final ValidatorControl validatorControl : validatorControls)
        {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(),
                    validatorControl.isNotEmpty(), lblError, btnValider, validatorControl.getMessage());
        }

    }

    /**
     * Appends in argument order; calling createValidatorControls twice on one instance would add
     * every control a second time.
     */
    private void addControlsToValidate(final ValidatorControl... listValidatorControl)
    {
        for (final ValidatorControl vc : listValidatorControl)
        {
            validatorControls.add(vc);
        }
    }
}
