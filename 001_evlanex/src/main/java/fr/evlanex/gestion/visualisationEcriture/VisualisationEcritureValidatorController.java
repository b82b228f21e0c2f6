/*
 * Wraps a form control with its message, validation type and non-empty flag, then has a shared
 * ValidatorController test it against the given button. Tests run only while the control is
 * visible.
 */
package fr.evlanex.gestion.visualisationEcriture;

import fr.evlanex.app.validator.ValidatorControl;
import fr.evlanex.app.validator.ValidatorController;
import fr.evlanex.app.validator.typeValidator;

import javafx.scene.control.Button;
import javafx.scene.control.Control;

public class VisualisationEcritureValidatorController
{
    /**
     * One ValidatorController instance serves every test made through this object.
     */
    private final ValidatorController validatorC = new ValidatorController();

    public void createAndValidateValidatorControl(Control controle, String message, typeValidator type, Button bouton, boolean nonVide)
    {
        ValidatorControl controlValidator = new ValidatorControl(controle,message,type,nonVide);
        // A hidden control is never tested, whatever its content.
        if (controlValidator.getControl().isVisible())
        {
            validatorC.testControl(controlValidator.getControl(), controlValidator.getType(), controlValidator.isNotEmpty(), null, bouton, controlValidator.getMessage());
        }

        // The same wrapper then goes to validateControl, which tests it again under the same
        // visibility condition.
        validateControl(bouton, controlValidator);
    }

    public void validateControl(Button btnValider, ValidatorControl validatorControl)
    {
        if (validatorControl.getControl().isVisible())
        {
            validatorC.testControl(validatorControl.getControl(), validatorControl.getType(), validatorControl.isNotEmpty(), null, btnValider, validatorControl.getMessage());
        }
    }
}
