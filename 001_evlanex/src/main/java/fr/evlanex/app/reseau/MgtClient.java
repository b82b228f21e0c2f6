package fr.evlanex.app.reseau;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des postes clients connus du serveur (un par adresse IP).
 */
public class MgtClient {

	private static final List<Client> listeClients = new ArrayList<>();

	/** Retourne le client de cette adresse, ou null s'il n'est pas connu. */
	public static synchronized Client getByIp(InetAddress ip) {
		for (Client client : listeClients) {
			if (client.getIp().equals(ip)) {
				return client;
			}
		}
		return null;
	}

	/** Ajoute le client, sauf si un client de la même adresse est déjà connu. */
	public static synchronized void add(Client client) {
		if (getByIp(client.getIp()) == null) {
			listeClients.add(client);
		}
	}

	public static synchronized void remove(Client client) {
		listeClients.remove(client);
	}
}
