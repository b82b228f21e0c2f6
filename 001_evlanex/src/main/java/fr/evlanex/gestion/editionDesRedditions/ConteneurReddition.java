/*
 * Wraps one reddition, given either as a newReddition or as a RedditionOld, as a selectable row
 * with a JavaFX boolean property. The owner label, grouping, payment type, amount and date are
 * copied once, in the constructor, into plain fields that the setters can later change.
 */
package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.reddition.RedditionOld;

import java.time.LocalDate;

import javafx.beans.property.SimpleBooleanProperty;

public class ConteneurReddition {

	/**
	 * Exactly one of these two is set, depending on which constructor ran; the getter for the
	 * other returns null.
	 */
	private newReddition reddition;
	private RedditionOld redditionOld;
	/**
	 * Starts true, so every new row begins selected; selectedProperty exposes it for binding.
	 */
	protected SimpleBooleanProperty selected;
	private String proprietaire, regroupement;
	private BigDecimalCompta montant;
	private String typePaiement;
	private LocalDate date;

	public boolean getSelected() {
		return selected.get();
	}

	public void setSelected(boolean selected) {
		this.selected.set(selected);
	}

	public SimpleBooleanProperty selectedProperty() {
		return selected;
	}

	public newReddition getReddition() {
		return reddition;
	}
	

	public RedditionOld getRedditionOld() {
		return redditionOld;
	}

	public String getProprietaire() {
		return proprietaire;
	}

	public void setProprietaire(String proprietaire) {
		this.proprietaire = proprietaire;
	}

	public String getRegroupement() {
		return regroupement;
	}

	public void setRegroupement(String regroupement) {
		this.regroupement = regroupement;
	}

	public BigDecimalCompta getMontant() {
		return montant;
	}

	public void setMontant(BigDecimalCompta montant) {
		this.montant = montant;
	}

	public String getTypePaiement() {
		return typePaiement;
	}

	public void setTypePaiement(String typePaiement) {
		this.typePaiement = typePaiement;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * The setters change only this container's copies, never the wrapped reddition.
	 */
	public ConteneurReddition(newReddition reddition) {
		this.reddition = reddition;
		selected = new SimpleBooleanProperty(true);
		// Builds the owner label as the surname, a space, then the first name.
		proprietaire = reddition.getProprietaire().getNom() + " " + reddition.getProprietaire().getPrenom();
		regroupement = reddition.getRegroupement();
		typePaiement = reddition.getProprietaire().getTypePaiement().getLib();
		montant = reddition.getMontantAffichage();
		date = reddition.getDate();
	}

	public ConteneurReddition(RedditionOld redditionOld) {
		this.redditionOld = redditionOld;
		selected = new SimpleBooleanProperty(true);
		proprietaire = redditionOld.getLeProprietaire().getNom() + " " + redditionOld.getLeProprietaire().getPrenom();
		// For old redditions, the lot's numeroCopro fills the grouping.
		regroupement = redditionOld.getLeLot().getNumeroCopro();
		typePaiement = redditionOld.getLeProprietaire().getTypePaiement().getLib();
		// Uses the validated amount and the validation date, where the other constructor uses the
		// display amount and getDate.
		montant = redditionOld.getMontantValide();
		date = redditionOld.getDateValidation();
	}

}
