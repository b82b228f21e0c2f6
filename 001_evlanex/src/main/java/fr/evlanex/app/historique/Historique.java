package fr.evlanex.app.historique;

import java.util.Date;

import fr.evlanex.app.utilisateur.Utilisateur;

/**
 * Historique de la session d'un utilisateur (table T_HISTORIQUE_HIS : HIS_Num, HIS_DateCreation, UTI_Num).
 * L'historique de l'utilisateur connecté est partagé par le logiciel (SINGLETON PATTERN).
 */
public class Historique {

	//SINGLETON PATTERN
	public static Historique myInstance;

	private int num;
	private Date dateCreation;
	private Utilisateur utilisateur;

	/** Retourne l'historique de la session en cours (null tant que personne n'est connecté). */
	public static Historique getMyInstance() {
		return myInstance;
	}

	public static void setMyInstance(Historique historique) {
		myInstance = historique;
	}

	public Historique() {
	}

	public Historique(int num, Date dateCreation, Utilisateur utilisateur) {
		this.num = num;
		this.dateCreation = dateCreation;
		this.utilisateur = utilisateur;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Utilisateur getUtilisateur() {
		return utilisateur;
	}

	public void setUtilisateur(Utilisateur utilisateur) {
		this.utilisateur = utilisateur;
	}
}
