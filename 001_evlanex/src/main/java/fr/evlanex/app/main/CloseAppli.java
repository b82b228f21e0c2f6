package fr.evlanex.app.main;

import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Classe en charge d'arreter l'appli.
 */
public class CloseAppli {
	/**
	 * Order matters: database cleanup, then network goodbye, then pool shutdown, then exit.
	 */
	public static void fermerAppliPropre() {
		
		// Open tabs and the connected flag are cleared only when a session exists and the server
		// is reachable.
		if (Historique.myInstance != null && ReseauController.getMyInstance().serveurDispo) {
			DAOFactory.getOngletOuvertDAO();
			OngletOuvertDAO.deleteAllByUser(Historique.getMyInstance().getUtilisateur());
			Historique.getMyInstance().getUtilisateur().setIsConnected(false);
			DAOFactory.getUtilisateurDAO().decoUtilisateur(Historique.getMyInstance().getUtilisateur());
		}
		ReseauController.getMyInstance().sayGoodBye();
		ReseauController.getMyInstance().fermerServer();
		
		// Destruction du pool de connexion
		ConnexionH2.destructAllPool();
		
		Arret();
	}
	
	/** Ferme le logiciel. */
	public static void Arret() {
		Platform.exit();
		// Platform.exit alone leaves non-JavaFX threads running; System.exit(0) ends the JVM.
		System.exit(0);
	}
	
	/**
	 * Ferme le logiciel avec une popup d'erreur.
	 *
	 * @param message le message d'erreur
	 * @param sortiePropre si on veut une sortie propre (true ou false)
	 */
	public static void quitAppli(final String message, final boolean sortiePropre) {
		// The alert must run on the JavaFX thread; showAndWait blocks until OK before shutting
		// down.
		Platform.runLater(new Runnable() {
			@Override public void run() {
				MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, message, ButtonType.OK);
				alertSuppr.showAndWait();
				if (sortiePropre)
					fermerAppliPropre();
				else
					Arret();
			}
		});
	}
	
	/**
	 * Restart appli.
	 */
	public static void restartAppli() {
		fermerAppliPropre();
	}
}
