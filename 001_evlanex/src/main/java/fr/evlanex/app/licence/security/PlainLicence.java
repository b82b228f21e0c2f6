/*
 * Holds the licence fields as plain values, converted to and from the sealed Licence through each
 * one's constructor. Lots are kept per société as five-character strings in nbLotsParSociete: two
 * digits for the société number followed by three digits for the lot count, so "04140" means 140
 * lots for société 04. findLotsParSociete reads that list, updateLotsPourSociete rewrites one
 * entry, and toString prints every entry.
 */
package fr.evlanex.app.licence.security;

import java.util.ArrayList;

public class PlainLicence {
	private String cleProduit;
	private String idAgenda;
	private String trigClient;
	private int numLicence;
	private int nbPostes;
	private String logiciel;
	private ArrayList<String> nbLotsParSociete;
	
	/**
	 * The list is stored by reference, not copied, so the caller and this object share it.
	 */
	public PlainLicence(String cleProduit, String idAgenda, String trigClient, int numLicence, ArrayList<String> nbLotsParSociete, int nbPostes, String logiciel) {
		this.cleProduit = cleProduit;
		this.idAgenda = idAgenda;
		this.trigClient = trigClient;
		this.numLicence = numLicence;
		this.nbPostes = nbPostes;
		this.logiciel = logiciel;
		this.nbLotsParSociete = nbLotsParSociete;
	}

	/**
	 * Placeholder licence with the same values as Licence's no-argument constructor.
	 */
	public PlainLicence() {
		this.cleProduit = "0000-0000-0000-0000";
		this.idAgenda = "0000";
		this.trigClient = "AAA";
		this.numLicence = 0;
		this.nbPostes = 0;
		this.logiciel = "AUCUN";
		this.nbLotsParSociete = new ArrayList<String>();
	}
	
	/**
	 * Each getter unseals with Licence's static cipher, so it must be in decryption mode; any
	 * failure is thrown on to the caller.
	 */
	public PlainLicence(Licence licence) throws Exception {
		this.cleProduit = licence.getCleProduit();
		this.idAgenda = licence.getIdAgenda();
		this.trigClient = licence.getTrigClient();
		this.numLicence = licence.getNumLicence();
		this.nbPostes = licence.getNbPostes();
		this.logiciel = licence.getLogiciel();
		this.nbLotsParSociete = licence.getNbLotsParSociete();
	}
	
	public String getCleProduit() {
		return cleProduit;
	}
	
	public void setCleProduit(String cleProduit) {
		this.cleProduit = cleProduit;
	}
	
	public String getIdAgenda() {
		return idAgenda;
	}
	
	public void setIdAgenda(String idAgenda) {
		this.idAgenda = idAgenda;
	}
	
	public String getTrigClient() {
		return trigClient;
	}
	
	public void setTrigClient(String trigClient) {
		this.trigClient = trigClient;
	}

	public int getNumLicence() {
		return numLicence;
	}

	public void setNumLicence(int numLicence) {
		this.numLicence = numLicence;
	}

	public int getNbPostes() {
		return nbPostes;
	}

	public void setNbPostes(int nbPostes) {
		this.nbPostes = nbPostes;
	}

	public String getLogiciel() {
		return logiciel;
	}

	public void setLogiciel(String logiciel) {
		this.logiciel = logiciel;
	}

	public ArrayList<String> getNbLotsParSociete() {
		return nbLotsParSociete;
	}

	public void setNbLotsParSociete(ArrayList<String> nbLotsParSociete) {
		this.nbLotsParSociete = nbLotsParSociete;
	}

	//substring(0,2) = numero de la société ; substring(2,5) = nombre de lots associé à cette société
	public void addLotsPourSociete(String input) {
		nbLotsParSociete.add(input);
	}

	/**
	 * The first entry whose first two characters match the zero-padded number wins, and with no
	 * match the count defaults to "000", which is 0; for example 4 becomes "04" and the entry
	 * "04140" yields 140.
	 */
	public int findLotsParSociete(int numSociete) {
		String numSocieteStr = String.format("%02d", numSociete);
		String nbLotsStr = "000";
		
		for(String occurence : nbLotsParSociete) {
			if(occurence.substring(0, 2).equals(numSocieteStr)) {
				nbLotsStr = occurence.substring(2,5);
				break;
			}
		}
		return Integer.parseInt(nbLotsStr);
	}

	public void updateLotsPourSociete(int numSociete, int nouveauNbLots) {
		String numSocieteStr = String.format("%02d", numSociete);
		String societeTrouvee = "";
		
		for(String occurence : nbLotsParSociete) {
			if(occurence.substring(0, 2).equals(numSocieteStr)) {
				societeTrouvee = occurence;
				break;
			}
		}
		// The old entry, if any, is removed and the new one appended at the end, so the société
		// moves to the last position; nouveauNbLots 140 for société 4 gives "04140", while counts
		// of 1000 or more give six characters.
		nbLotsParSociete.remove(societeTrouvee);
		nbLotsParSociete.add(numSocieteStr + String.format("%03d", nouveauNbLots));
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("-------- Test de la licence... -------- ");
		sb.append("\n");
		
        sb.append("Clé produit : ");
        sb.append(cleProduit);
        sb.append("\n");
        
        sb.append("Numéro agenda : ");
        sb.append(idAgenda);
        sb.append("\n");
        
        sb.append("Utilisateur : ");
        sb.append(trigClient);
        sb.append("\n");
        
        sb.append("Logiciel : ");
        sb.append(logiciel);
        sb.append("\n");
        
        sb.append("Nombre de postes : ");
        sb.append(nbPostes);
        sb.append("\n");
        
        sb.append("Licence n° ");
        sb.append(numLicence);
        sb.append("\n");
        
        // Each entry is printed count first, then société number, both read back from their fixed
        // positions.
        for(String lotsParSociete : nbLotsParSociete) {
        	sb.append(lotsParSociete.substring(2, 5));
        	sb.append(" lot(s)");
        	sb.append(" pour la société n° ");
        	sb.append(lotsParSociete.substring(0, 2));
        	sb.append("\n");
        }
        
        sb.append("-------- Licence correcte. -------- ");

		return sb.toString();
	}
	
}
