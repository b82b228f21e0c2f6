package fr.evlanex.app.reseau;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javafx.concurrent.Task;

/**
 * Réception des objets envoyés par les autres postes sur le port des actions. Sur le serveur, Ecoute traite
 * les connexions des clients (contrôle de version, actions) ; sur un client, Receptionner attend la réponse du serveur.
 * Le serveurSocket est ouvert par TestUnique.
 */
public class Reception {

	/** Délai d'attente d'une réponse du serveur (ms). */
	private static final int DELAI_REPONSE = 30000;

	/** Classes acceptées à la lecture des objets reçus. */
	private static final ObjectInputFilter FILTRE = ObjectInputFilter.Config.createFilter(
			"fr.evlanex.**;java.lang.*;java.util.*;java.time.*;java.math.*;!*");

	public ServerSocket serveurSocket;
	public boolean bol = true;

	/**
	 * Tâche d'écoute du serveur : chaque objet reçu est traité, jusqu'à ce que bol passe à false ou que
	 * le serveurSocket soit fermé.
	 */
	public Task Ecoute() {
		bol = true;
		return new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {
				while (bol) {
					Object o;
					InetAddress ip;
					try (Socket socket = serveurSocket.accept();
							ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
						ip = socket.getInetAddress();
						in.setObjectInputFilter(FILTRE);
						o = in.readObject();
					} catch (Exception ex) {
						// serveurSocket fermé par stopperServices : fin de l'écoute
						if (!bol || serveurSocket.isClosed()) {
							break;
						}
						continue;
					}
					traiter(o, ip);
				}
				return true;
			}
		};
	}

	/**
	 * Traite un objet reçu par le serveur.
	 * <ul>
	 * <li>"version=utilisateur" : répond "bonne version=token" si la version du client est celle du serveur,
	 * "mauvaise version=versionServeur" sinon ;</li>
	 * <li>"bye=utilisateur" : fin de session du client, rien à répondre ;</li>
	 * <li>une Action : exécutée par SwitchAction.</li>
	 * </ul>
	 */
	private void traiter(Object o, InetAddress ip) {
		try {
			if (o instanceof Action) {
				// Une action longue (sauvegarde) ne bloque pas l'écoute
				Thread t = new Thread(new SwitchAction((Action) o, ip).CallExecuter());
				t.start();
			} else if (o instanceof String) {
				String[] tab = ((String) o).split("=", 2);
				if (!tab[0].equals("bye")) {
					String versionServeur = Parametre.getMyInstance().getVersionAppli();
					if (tab[0].equals(versionServeur)) {
						ReseauController.getMyInstance().envoiInfos(ip, "bonne version=" + ReseauController.getMyInstance().token);
					} else {
						ReseauController.getMyInstance().envoiInfos(ip, "mauvaise version=" + versionServeur);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		}
	}

	/**
	 * Attend un objet envoyé à ce poste (la réponse du serveur) et le renvoie.
	 * @throws Exception si rien n'est reçu dans le délai, ou si la réception échoue
	 */
	public Object Receptionner() throws Exception {
		serveurSocket.setSoTimeout(DELAI_REPONSE);
		try (Socket socket = serveurSocket.accept();
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
			in.setObjectInputFilter(FILTRE);
			return in.readObject();
		} catch (SocketTimeoutException ex) {
			throw new Exception("Pas de réponse du serveur.", ex);
		} finally {
			serveurSocket.setSoTimeout(0);
		}
	}
}
