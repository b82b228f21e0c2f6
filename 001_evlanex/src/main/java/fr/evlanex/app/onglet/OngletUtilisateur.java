package fr.evlanex.app.onglet;

import fr.evlanex.app.utilisateur.Utilisateur;

/**
 * Un onglet ouvert par un utilisateur (ligne de T_OngletOuvert_ONO) : sert à réserver un écran à
 * un seul utilisateur à la fois. Voir {@link OngletOuvertDAO}.
 */
public class OngletUtilisateur {

	private final Utilisateur utilisateur;
	private final String onglet;

	/**
	 * @param utilisateur utilisateur qui a ouvert l'onglet
	 * @param onglet libellé de l'onglet
	 */
	public OngletUtilisateur(Utilisateur utilisateur, String onglet) {
		this.utilisateur = utilisateur;
		this.onglet = onglet;
	}

	public Utilisateur getUtilisateur() {
		return utilisateur;
	}

	public String getOnglet() {
		return onglet;
	}
}
