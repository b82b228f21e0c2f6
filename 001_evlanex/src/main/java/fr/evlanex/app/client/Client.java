/*
 * Holds one person record from T_PERSONNE_PER as a plain bean, plus a lazily built shared instance
 * for the account set on the current société. getMyInstance takes the agenda id and password held
 * by SocieteController's société and checks them through the ClientDAO from DAOFactory. Only after
 * that check does it load the full record with find. The other members are accessors, a JavaFX
 * selection flag, and two text renderings: a display label and a semicolon-separated line.
 */
package fr.evlanex.app.client;

import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.societe.SocieteController;

import javafx.beans.property.SimpleBooleanProperty;

public class Client {
	
	/**
	 * Agenda number, filled from PER_IDAGENDA by ClientDAO; toString and toCSV both put it first.
	 */
	private int idAgenda;
	private String nom;
	private String prenom;
	private String societe;
	private String mdp;
	private String licence;
	private int nbLots;
	private String version;
	private String tel;
	private String mail;
	/**
	 * These Boolean wrappers are null until set; ClientDAO's mapping always gives recupDonnees,
	 * reseau, serveur, maj and etatPerso a non-null value.
	 */
	private Boolean recupDonnees;
	private Boolean reseau;
	private int nbPostes;
	private String deploiement;
	private String commentaire;
	private Boolean serveur;
	private Boolean maj;
	private String origine;
	private Boolean etatPerso;
	private String type;
	private String mail2;
	private String mdpCle;
	
	/**
	 * Returns the cached instance and builds it only on the first call that succeeds. To succeed,
	 * the société must exist with a non-empty agenda id, and login must accept that id with the
	 * société's password before find runs. If any check fails, myInstance stays null, null is
	 * returned, and every check is repeated on the next call.
	 */
	public static Client getMyInstance() {
		if (myInstance == null) {
			if (SocieteController.getMySociete() != null 
					&& !SocieteController.getMySociete().getCRM_idAgenda().isEmpty()) {
				if (DAOFactory.getClientDAO().login(SocieteController.getMySociete().getCRM_idAgenda(), SocieteController.getMySociete().getCRM_mdp())) {
					myInstance =  DAOFactory.getClientDAO().find(SocieteController.getMySociete().getCRM_idAgenda());
				}
			} 
		}		
		return myInstance;
	}
	
	//JAVAFX PROPERTIES
	private SimpleBooleanProperty selected = new SimpleBooleanProperty(true);
	
	//SINGLETON PATTERN
	private static Client myInstance;
	
	public int getIdAgenda() {
		return idAgenda;
	}
	public void setIdAgenda(int idAgenda) {
		this.idAgenda = idAgenda;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getPrenom() {
		return prenom;
	}
	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}
	public String getSociete() {
		return societe;
	}
	public void setSociete(String societe) {
		this.societe = societe;
	}
	public String getMdp() {
		return mdp;
	}
	public void setMdp(String mdp) {
		this.mdp = mdp;
	}
	public String getLicence() {
		return licence;
	}
	public void setLicence(String licence) {
		this.licence = licence;
	}
	public int getNbLots() {
		return nbLots;
	}
	public void setNbLots(int nbLots) {
		this.nbLots = nbLots;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public Boolean getRecupDonnees() {
		return recupDonnees;
	}
	public void setRecupDonnees(Boolean recupDonnees) {
		this.recupDonnees = recupDonnees;
	}
	public Boolean getReseau() {
		return reseau;
	}
	public void setReseau(Boolean reseau) {
		this.reseau = reseau;
	}
	public int getNbPostes() {
		return nbPostes;
	}
	public void setNbPostes(int nbPostes) {
		this.nbPostes = nbPostes;
	}
	public String getDeploiement() {
		return deploiement;
	}
	public void setDeploiement(String deploiement) {
		this.deploiement = deploiement;
	}
	public String getCommentaire() {
		return commentaire;
	}
	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}
	public Boolean getServeur() {
		return serveur;
	}
	public void setServeur(Boolean serveur) {
		this.serveur = serveur;
	}
	public Boolean getMaj() {
		return maj;
	}
	public void setMaj(Boolean maj) {
		this.maj = maj;
	}
	public String getOrigine() {
		return origine;
	}
	public void setOrigine(String origine) {
		this.origine = origine;
	}
	public Boolean getEtatPerso() {
		return etatPerso;
	}
	public void setEtatPerso(Boolean etatPerso) {
		this.etatPerso = etatPerso;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * selected starts true, so a new Client counts as selected until setSelected(false);
	 * selectedProperty hands out the same property object for JavaFX bindings.
	 */
	public boolean isSelected() {
		return selected.get();
	}

	public SimpleBooleanProperty selectedProperty() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected.set(selected);
	}
	
	/**
	 * Gives "Oui" or "Non"; the ternary unboxes etatPerso, so it must be set first, which
	 * ClientDAO's mapping always does.
	 */
	public String getEtatString() {
		return this.etatPerso ? "Oui" : "Non";
	}

	public String getMail2() {
		return mail2;
	}

	public void setMail2(String mail2) {
		this.mail2 = mail2;
	}

	public String getMdpCle() {
		return mdpCle;
	}

	public void setMdpCle(String mdpCle) {
		this.mdpCle = mdpCle;
	}
	
	@Override
	public String toString() {
		// Example: id 7, société X, nom Y, prénom Z gives "N° 7 X - Y Z".
		return "N° " + idAgenda + " " + societe +" - " + nom + " " + prenom ;
	}
	
	/**
	 * Writes all 22 fields in declaration order, each followed by ';', so the line ends with
	 * ";\n". A null field is written as the text null, and Booleans as true or false.
	 */
	public String toCSV() {
		String csv = idAgenda + ";";
		csv += nom + ";";
		csv += prenom + ";";
		csv += societe + ";";
		csv += mdp + ";";
		csv += licence + ";";
		csv += nbLots + ";";
		csv += version + ";";
		csv += tel + ";";
		csv += mail + ";";
		csv += recupDonnees + ";";
		csv += reseau + ";";
		csv += nbPostes + ";";
		csv += deploiement + ";";
		csv += commentaire + ";";
		csv += serveur + ";";
		csv += maj + ";";
		csv += origine + ";";
		csv += etatPerso + ";";
		csv += type + ";";
		csv += mail2 + ";";
		csv += mdpCle + ";";
		csv += "\n";
		return csv;
	}
}
