package fr.evlanex.app.licence.security;

import java.util.Arrays;
import java.util.List;

public abstract class Crypter {

	/**
	 * Crypter c'est déplacer les caractères de la chaine toCrypt en fonction du keyToCrypt
	 * @param toCrypt
	 * @param keyToCrypt
	 * @return
	 */
	public String crypt(String toCrypt, String keyToCrypt, String[] alphabet) {
		StringBuilder strCrypt = new StringBuilder();
		List<String> list = Arrays.asList(alphabet);
		int c = toCrypt.length();
		
		for(int i = 0; i < c; i++) {
			char charKey = keyToCrypt.charAt(i%keyToCrypt.length());
			
			int positionKey = list.indexOf(charKey+ "");
			int positionStr = list.indexOf(toCrypt.charAt(i)+ "");
			
			strCrypt.append(list.get((positionKey+positionStr)%list.size()));
		}
		
		return (strCrypt.toString());
	}
	
	/** 
	 * Cette méthode doit gérer l'obfuscation du message, cad le rendre moins lisible en décallant les caractères les uns entre eux
	 * @param toObfuscate
	 * @return String
	 */
	public abstract String obfuscate(String toObfuscate);
	
	/**
	 * Cette méthode doit gérer la transformation finale de la chaine
	 * @param toTranslate
	 * @return
	 */
	public abstract String transform(String toTranslate);
}
