package fr.evlanex.app.reseau;

import java.net.InetAddress;

/**
 * Poste client connu du serveur pour la synchronisation : le compteur des paquets échangés, le nombre
 * d'erreurs consécutives et le chrono qui le retire s'il ne donne plus signe de vie.
 *
 * @see SynchroReception
 */
public class Client {

	private InetAddress ip;
	private int compteur;
	private int nbErreur;
	private Chrono chrono;

	public Client(InetAddress ip) {
		this.ip = ip;
	}

	public InetAddress getIp() {
		return ip;
	}

	public int getCompteur() {
		return compteur;
	}

	public void setCompteur(int compteur) {
		this.compteur = compteur;
	}

	public int getNbErreur() {
		return nbErreur;
	}

	public void setNbErreur(int nbErreur) {
		this.nbErreur = nbErreur;
	}

	public Chrono getChrono() {
		return chrono;
	}

	public void setChrono(Chrono chrono) {
		this.chrono = chrono;
	}
}
