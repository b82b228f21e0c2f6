package fr.evlanex.app.reseau;

import java.io.Serializable;

/**
 * Commande envoyée par un poste client au serveur : la méthode methode de la classe nomDao est appelée
 * sur le serveur avec obj (de la classe nomObj) en paramètre. Pour une lecture (bolLecture), le résultat
 * est renvoyé au client dans obj.
 *
 * @see SwitchAction
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nomObj;
	private String nomDao;
	private String methode;
	private Object obj;
	private boolean bolLecture;
	/** Jeton de la session du serveur, reçu par le client lors de la connexion. */
	private Long token;

	/**
	 * @param nomObj nom de la classe de l'objet
	 * @param nomDao nom de la classe qui exécute la commande
	 * @param methode nom de la méthode à appeler
	 * @param obj paramètre de la méthode (Serializable)
	 * @param bolLecture true si le résultat doit être renvoyé au client
	 */
	public Action(String nomObj, String nomDao, String methode, Object obj, boolean bolLecture) {
		this.nomObj = nomObj;
		this.nomDao = nomDao;
		this.methode = methode;
		this.obj = obj;
		this.bolLecture = bolLecture;
		this.token = ReseauController.getMyInstance().token;
	}

	public String getNomObj() {
		return nomObj;
	}

	public String getNomDao() {
		return nomDao;
	}

	public String getMethode() {
		return methode;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public boolean getBolLecture() {
		return bolLecture;
	}

	public Long getToken() {
		return token;
	}
}
