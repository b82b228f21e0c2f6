/*
 * Holds the same licence fields as PlainLicence but keeps each one sealed in a
 * javax.crypto.SealedObject, so a serialised Licence carries only encrypted field values. Every
 * constructor, getter and setter uses the one static cipher. Sealing needs it initialised for
 * encryption and reading needs it initialised for decryption, so callers must set it before use
 * and switch its mode between the two.
 */
package fr.evlanex.app.licence.security;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;

public class Licence implements Serializable{

	
	private SealedObject cleProduit;
	private SealedObject idAgenda;
	private SealedObject trigClient;
	private SealedObject numLicence;
	private SealedObject nbPostes;
	private SealedObject logiciel;
	private SealedObject nbLotsParSociete;
	/**
	 * Static, so it is shared by all instances and is not written out when a Licence is
	 * serialised.
	 */
	public static Cipher cipher;
	
	public Licence(String cleProduit, String idAgenda, String trigClient, int numLicence, ArrayList<String> nbLotsParSociete, int nbPostes, String logiciel) throws IOException, IllegalBlockSizeException {
		this.cleProduit = new SealedObject(cleProduit, cipher);
		this.idAgenda = new SealedObject(idAgenda, cipher);
		this.trigClient = new SealedObject(trigClient, cipher);
		this.numLicence = new SealedObject(numLicence, cipher);
		this.nbPostes = new SealedObject(nbPostes, cipher);
		this.logiciel = new SealedObject(logiciel, cipher);
		this.nbLotsParSociete = new SealedObject(nbLotsParSociete, cipher);
	}

	/**
	 * Builds a licence of placeholder values, sealed the same way: licence 0, no posts, software
	 * AUCUN and an empty lot list.
	 */
	public Licence() throws IOException, IllegalBlockSizeException {
		this.cleProduit = new SealedObject("0000-0000-0000-0000", cipher);
		this.idAgenda = new SealedObject("0000", cipher);
		this.trigClient = new SealedObject("AAA", cipher);
		this.numLicence = new SealedObject(0, cipher);
		this.nbPostes = new SealedObject(0, cipher);
		this.logiciel = new SealedObject("AUCUN", cipher);
		this.nbLotsParSociete = new SealedObject(new ArrayList<>(), cipher);
	}
	
	/**
	 * Seals each PlainLicence field, and PlainLicence(Licence) reverses this; later changes to the
	 * PlainLicence do not reach the sealed values, since SealedObject serialises its content when
	 * it is built.
	 */
	public Licence(PlainLicence plainLicence) throws IOException, IllegalBlockSizeException {
		this.cleProduit = new SealedObject(plainLicence.getCleProduit(), cipher);
		this.idAgenda = new SealedObject(plainLicence.getIdAgenda(), cipher);
		this.trigClient = new SealedObject(plainLicence.getTrigClient(), cipher);
		this.numLicence = new SealedObject(plainLicence.getNumLicence(), cipher);
		this.nbPostes = new SealedObject(plainLicence.getNbPostes(), cipher);
		this.logiciel = new SealedObject(plainLicence.getLogiciel(), cipher);
		this.nbLotsParSociete = new SealedObject(plainLicence.getNbLotsParSociete(), cipher);
	}

	public String getCleProduit() throws Exception {
		return (String) cleProduit.getObject(cipher);
	}

	public void setCleProduit(String cleProduit) throws Exception {
		this.cleProduit = new SealedObject(cleProduit, cipher);
	}

	public String getIdAgenda() throws Exception {
		return (String) idAgenda.getObject(cipher);
	}

	public void setIdAgenda(String idAgenda) throws Exception {
		this.idAgenda = new SealedObject(idAgenda, cipher);
	}

	public String getTrigClient() throws Exception {
		return (String) trigClient.getObject(cipher);
	}

	public void setTrigClient(String trigClient) throws Exception {
		this.trigClient = new SealedObject(trigClient, cipher);
	}
		
	public int getNumLicence() throws Exception {
		// The int was boxed to Integer when sealed; the cast unboxes the deserialised value.
		return (int) numLicence.getObject(cipher);
	}

	public void setNumLicence(int numLicence) throws Exception {
		this.numLicence = new SealedObject(numLicence, cipher);
	}
	
	public int getNbPostes() throws Exception {
		return (int) nbPostes.getObject(cipher);
	}

	public void setNbPostes(int nbPostes) throws Exception {
		this.nbPostes = new SealedObject(nbPostes, cipher);
	}

	public String getLogiciel() throws Exception {
		return (String) logiciel.getObject(cipher);
	}
	
	public void setLogiciel(String logiciel) throws Exception {
		this.logiciel = new SealedObject(logiciel, cipher);
	}
	
	/**
	 * Each call unseals a freshly deserialised list, so changes to the returned list are lost
	 * unless it is passed back through setNbLotsParSociete.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<String> getNbLotsParSociete() throws Exception{
		return (ArrayList<String>) nbLotsParSociete.getObject(cipher);
	}

	public void setNbLotsParSociete(ArrayList<String> nbLotsParSociete) throws Exception {
		this.nbLotsParSociete = new SealedObject(nbLotsParSociete, cipher);
	}
	

	
	
}
