/*
 * Retries every five seconds to bind the action port into the reception's server socket. The first
 * success sets unique to true, stops the retries and starts the controller's server handling.
 */
package fr.evlanex.app.reseau;

import fr.evlanex.app.parametre.Parametre;

import java.io.IOException;
import java.net.ServerSocket;

public class TestUnique implements Runnable {

	public boolean enRoute = true;

	public void existInstance() throws IOException {
		ReseauController.getMyInstance().reception.serveurSocket = new ServerSocket(Parametre.getMyInstance().getPortAction());
		ReseauController.getMyInstance().unique = true;
		enRoute = false;
		ReseauController.getMyInstance().gestionServeur();
	}

	@Override
	public void run() {
		while (!ReseauController.getMyInstance().unique && enRoute) {
			try {
				existInstance();
			} catch (IOException ex) {
				try {
					Thread.sleep(1000 * 5);
				} catch (InterruptedException e) {

				}
			}
		}
	}
}
