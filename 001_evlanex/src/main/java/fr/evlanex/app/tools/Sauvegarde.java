package fr.evlanex.app.tools;

import java.util.Date;

/**
 * Une sauvegarde trouvée dans un dossier svg : son nom, sa société, son type (RAPIDE, AVANCEE,
 * AUTO...), son dossier et sa date, aussi gardée en texte pour l'affichage.
 */
public class Sauvegarde {

	private String nom;
	private String societe;
	private String type;
	private String chemin;
	private String affichageDate;
	private Date date;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getSociete() {
		return societe;
	}

	public void setSociete(String societe) {
		this.societe = societe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChemin() {
		return chemin;
	}

	public void setChemin(String chemin) {
		this.chemin = chemin;
	}

	public String getAffichageDate() {
		return affichageDate;
	}

	public void setAffichageDate(String affichageDate) {
		this.affichageDate = affichageDate;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
