package fr.evlanex.app.reseau;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;

import javafx.concurrent.Task;

/**
 * Envoi d'un objet (texte ou Action) à un autre poste : une connexion TCP par envoi, l'objet étant
 * écrit par sérialisation Java.
 */
public class Emission {

	private Action action;

	public Emission() {
	}

	public Emission(Action action) {
		this.action = action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Envoie un texte au poste ip sur le port donné.
	 * @throws UncheckedIOException si le poste ne peut être contacté
	 */
	public void Contact(InetAddress ip, int port, String s) {
		try {
			envoyer(ip, port, s);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Tâche qui envoie l'action au poste ip sur le port donné.
	 */
	public Task ContacterOne(InetAddress ip, int port) {
		final Action aEnvoyer = action;
		return new Task<Boolean>() {

			@Override
			protected Boolean call() throws Exception {
				envoyer(ip, port, aEnvoyer);
				return true;
			}
		};
	}

	private static void envoyer(InetAddress ip, int port, Object objet) throws IOException {
		try (Socket socket = new Socket(ip, port);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
			out.writeObject(objet);
			out.flush();
		}
	}
}
