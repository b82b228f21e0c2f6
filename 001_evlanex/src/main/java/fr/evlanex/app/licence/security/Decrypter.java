package fr.evlanex.app.licence.security;

import java.util.Arrays;
import java.util.List;

public abstract class Decrypter {

	/**
	 * Decrypter c'est déplacer les caractères de la chaine toCrypt en sens inverse en fonction du keyToCrypt
	 * @param toCrypt
	 * @param keyToCrypt
	 * @return
	 */
	public String decrypt(String toCrypt, String keyToCrypt, String[] alphabet) {
		StringBuilder strCrypt = new StringBuilder();
		List<String> list = Arrays.asList(alphabet);
		int c = toCrypt.length();
		
		for(int i = 0; i < c; i++) {
			char charKey = keyToCrypt.charAt(i%keyToCrypt.length());
			
			int positionKey = list.indexOf(charKey+ "");
			int positionStr = list.indexOf(toCrypt.charAt(i)+ "");
			
			int positionLetter = positionStr - positionKey;
			positionLetter = positionLetter < 0 ? list.size() + positionLetter : positionLetter;  

			strCrypt.append(list.get(positionLetter % list.size()));
		}
		
		return (strCrypt.toString());
	}

	/**
	 * Méthode permettant de traduire le message obfusqué
	 * @param toTranslate
	 */
	public abstract String translate(String toTranslate);
	
	/** 
	 * Méthode qui décompose le message clair obtenu en ses segments respectifs.
	 * @throws Exception 
	 */
	public abstract String decompose(String toDecompose) throws Exception;
	
	/** 
	 * Méthode qui doit interpréter le code lot pour en extraire ses ordres, et faire en sorte que l'utilisateur puisse les lire.
	 * @throws Exception 
	 */
	public abstract String show(String toShow) throws Exception;
	
}
