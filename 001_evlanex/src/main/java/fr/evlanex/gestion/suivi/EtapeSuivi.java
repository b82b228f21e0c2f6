/*
 * Holds one step of a given Suivi: the EtapeTypeSuivi it follows, whether it is done, its end date
 * and a comment. EtapeSuiviDAO builds these objects from the database and writes them back.
 */
package fr.evlanex.gestion.suivi;

import java.time.LocalDate;

import javafx.beans.property.SimpleBooleanProperty;

/** Classe de transfert pour les étapes de suivi effectué. */

public class EtapeSuivi {

	private EtapeTypeSuivi etapeTypeSuivi;

	private Suivi suivi;

	/**
	 * finie is a JavaFX property, starting at false, so a view can bind to finieProperty();
	 * getFinie and setFinie read and write that same property.
	 */
	private SimpleBooleanProperty finie = new SimpleBooleanProperty(false);

	private LocalDate dateFin;

	private String commentaire;

	public EtapeSuivi() {
		super();
	}

	public EtapeTypeSuivi getEtapeTypeSuivi() {
		return etapeTypeSuivi;
	}

	public void setEtapeTypeSuivi( EtapeTypeSuivi etapeTypeSuivi ) {
		this.etapeTypeSuivi = etapeTypeSuivi;
	}

	public Suivi getSuivi() {
		return suivi;
	}

	public void setSuivi( Suivi suivi ) {
		this.suivi = suivi;
	}

	public Boolean getFinie() {
		return finie.get();
	}

	public void setFinie( Boolean finie ) {
		this.finie.set( finie );
	}

	public SimpleBooleanProperty finieProperty() {
		return finie;
	}

	public LocalDate getDateFin() {
		return dateFin;
	}

	public void setDateFin( LocalDate dateFin ) {
		this.dateFin = dateFin;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire( String commentaire ) {
		this.commentaire = commentaire;
	}

	@Override
	public String toString() {
		// finie is printed as the property object rather than its plain boolean, and the linked
		// Suivi and step type use their own toString.
		return "EtapeSuivi{" + "etapeTypeSuivi=" + etapeTypeSuivi + ", suivi=" + suivi + ", finie=" + finie + ", dateFin=" + dateFin + ", commentaire='" + commentaire + '\'' + '}';
	}
}
