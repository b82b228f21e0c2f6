package fr.evlanex.app.reseau;

import java.net.InetAddress;

/**
 * Surveille un poste client : tempsBase est remis à l'heure à chaque paquet reçu ; sans paquet pendant
 * DELAI ms, le client est retiré de la liste des clients. Le chrono démarre à sa création et s'arrête
 * quand bol passe à false.
 */
public class Chrono implements Runnable {

	/** Délai sans nouvelle d'un client avant son retrait (le client envoie un paquet toutes les 5 s). */
	public static final long DELAI = 30000;

	private final InetAddress ip;
	private volatile long tempsBase;
	private volatile boolean bol = true;

	public Chrono(InetAddress ip) {
		this.ip = ip;
		this.tempsBase = System.currentTimeMillis();
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void setTempsBase(long tempsBase) {
		this.tempsBase = tempsBase;
	}

	public void setBol(boolean bol) {
		this.bol = bol;
	}

	@Override
	public void run() {
		try {
			while (bol) {
				Thread.sleep(1000);
				if (System.currentTimeMillis() - tempsBase > DELAI) {
					Client client = MgtClient.getByIp(ip);
					if (client != null && client.getChrono() == this) {
						MgtClient.remove(client);
					}
					bol = false;
				}
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
}
