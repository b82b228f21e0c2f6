package fr.evlanex.app.licence.lot;

import fr.evlanex.app.licence.security.Crypter;
import fr.evlanex.app.licence.security.KeyManager;

import java.util.Random;

public class LotCrypter extends Crypter {
	
	/**
	 * Méthode qui génère le code lot demandé (7 chiffres)
	 * @param toObfuscate
	 * @return
	 */
	@Override
	public String obfuscate(String toObfuscate) {
		String codeLot = "";
		
		
		//génération du décalage entre 10 et 99
		int random = 0;
		for(random = 0; random < 10; random = new Random().nextInt(100));
		KeyManager.random = random;
		
		//randomStr contient l'int du random en String. "35" par ex.
		String randomStr = String.format("%02d", random);
		
		//à partir du random, calcul le déplacement dans le tableau dans le sens "-"
		int calculRandom = Math.abs(Integer.parseInt(randomStr.substring(0,1)) - Integer.parseInt(randomStr.substring(1,2)));
		
		int[] tab = new int[7];
		
		for(int i = 0; i < 7; i++) {
			char chiffre = toObfuscate.toCharArray()[i];
			int currentInt = Integer.parseInt(Character.toString(chiffre));
			
			if(currentInt - calculRandom < 0) {
				currentInt = 10 - (calculRandom - currentInt);
			}
			else { 
				currentInt -= calculRandom;
			}
			tab[i] = currentInt;
		}

		StringBuilder sb = new StringBuilder(tab.length);
	    for (int i : tab) {
	        sb.append(i);
	    }
	    
		codeLot = sb.toString();
		return codeLot;
	}
	
	/**
	 * Méthode qui génère la réponse au code lot demandé (7 chiffres), avec le random reçu
	 * @param toObfuscate
	 * @return
	 */
	public String obfuscateRetour(String toObfuscate, int random) {
		String codeLot = "";
		
		KeyManager.random = random;
		
		//randomStr contient l'int du random en String. "35" par ex.
		String randomStr = String.format("%02d", random);


		//à partir du random, calcul le déplacement dans le tableau dans le sens "-"
		int calculRandom = Math.abs(Integer.parseInt(randomStr.substring(0,1)) - Integer.parseInt(randomStr.substring(1,2)));
		
		int[] tab = new int[7];
		
		for(int i = 0; i < 7; i++) {
			char chiffre = toObfuscate.toCharArray()[i];
			int currentInt = Integer.parseInt(Character.toString(chiffre));
			
			if(currentInt - calculRandom < 0) {
				currentInt = 10 - (calculRandom - currentInt);
			}
			else { 
				currentInt -= calculRandom;
			}
			tab[i] = currentInt;
		}

		StringBuilder sb = new StringBuilder(tab.length);
	    for (int i : tab) {
	        sb.append(i);
	    }
	    
		codeLot = sb.toString();
		return codeLot;
	}

	@Override
	public String transform(String toTransform) {
		String codeLot = toTransform + String.format("%02d", KeyManager.random);
		return codeLot;
	}
	
	public String refactor(String toRefactor) {
		StringBuilder codeLot = new StringBuilder();

		codeLot.append(toRefactor.substring(0, 3));
		codeLot.append(" ");
		codeLot.append(toRefactor.substring(3, 6));
		codeLot.append(" ");
		codeLot.append(toRefactor.substring(6, 9));
				
		return codeLot.toString();
	}


}
