/*
 * Reports an exception in one of two ways, chosen by the "mode" parameter. Outside "dev", it
 * writes the exception to Log and shows a blocking error alert with the EVLANEXException message.
 * In "dev", it prints the stack trace and logs it through LogDev.
 */
package fr.evlanex.app.exception;

import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.tools.MyAlert;

import java.util.logging.Level;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ExceptionManager
{
    public static void showException(Exception exception)
    {
    	// When the parameter is unset, the default "Info" applies, which selects the user-facing
    	// branch.
    	String mode = ManageParametres.getParameter("mode","Info");
    	if(!mode.equals("dev"))
        {
	        Log.Ecrire(exception);
	        final EVLANEXException e = EVLANEXException.getException(exception);
	        // The alert is built and shown on the JavaFX application thread, so this method can be
	        // called from worker threads too. The caller returns before the alert is closed.
	        Platform.runLater(
	                new Runnable()
	                {
	                    @Override
	                    public void run()
	                    {

	                        MyAlert exceptionAlert = new MyAlert(Alert.AlertType.ERROR,e.getMessage(),ButtonType.CLOSE);
	                        exceptionAlert.showAndWait();
	                    }
	                });
        }
    	else
    	{
			exception.printStackTrace();
			LogDev.logger.log(Level.SEVERE,"Erreur Critique !!! ",exception);
    	}
    }
}
