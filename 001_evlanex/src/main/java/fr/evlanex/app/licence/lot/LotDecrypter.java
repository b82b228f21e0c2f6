/*
 * Turns a nine-character lot code, whose first seven digits were shifted down by LotCrypter, back
 * into plain digits and then reads fields from them by position. translate is the shared first
 * step: the last two digits hold the random value that fixes the shift, and show, showRetour and
 * updateLicenceObject each call it before cutting up the result. show reads a client request laid
 * out NNTTDSS. showRetour and updateLicenceObject read a reply laid out NNTTTSS, and
 * updateLicenceObject writes the new total into the PlainLicence it is given.
 */
package fr.evlanex.app.licence.lot;

import fr.evlanex.app.licence.security.Decrypter;
import fr.evlanex.app.licence.security.PlainLicence;

public class LotDecrypter extends Decrypter {

	/*
	 * -------- CODE LOT envoyé par le CLIENT -------
	 * NNTTDSSRR
	 * N -> numéro de licence (2)
	 * T -> lots actuels pour la société, en dizaines (2)
	 * D -> lots demandés, en dizaines (1)
	 * S -> ID société (2)
	 * R -> numéro random (2)
	 */
	
	/**
	 * Méthode qui traduit le code lot obfusqué à l'aide du random placé en fin de chaine
	 * @param toTranslate
	 * @return
	 */
	@Override
	public String translate(String toTranslate) {
		//Le randomStr contient le nombre de décalage qui avait été pris pour crypter le lot.
		String randomStrDec = toTranslate.substring(7, 9);
		//calcul du décalage durant le cryptage
		int calculRandomDec = Math.abs(Integer.parseInt(randomStrDec.substring(0,1)) - Integer.parseInt(randomStrDec.substring(1,2)));
		
		// Only the first seven characters are restored and the two random digits are dropped, so
		// the result has length seven; any non-digit among them makes parseInt throw
		// NumberFormatException.
		int[] tabDec = new int[7];
		for(int i = 0; i < 7; i++) {
			char chiffre = toTranslate.toCharArray()[i];
			int currentInt = Integer.parseInt(Character.toString(chiffre));
			
			//Inverse du premier décalage lors du cryptage.
			if(currentInt + calculRandomDec > 9) {
				// Adding the shift modulo 10 undoes the subtraction made when encrypting: with
				// random "35" the shift is |3-5| = 2, and the digit 1 became 9 on the way out (1-2
				// wraps to 9), so here 9+2-10 gives 1 back.
				currentInt = calculRandomDec + currentInt - 10;
			}
			else { 
				currentInt += calculRandomDec;
			}
			tabDec[i] = currentInt;
		}
		StringBuilder sbDec = new StringBuilder(tabDec.length);
	    for (int i : tabDec) {
	        sbDec.append(i);
	    }
		String codeLot2 = sbDec.toString();
	    
		return codeLot2;
	}
	
	@Override
	public String decompose(String toDecompose) throws Exception {
		return "";
	}

	@Override
	public String show(String toShow) throws Exception {
		// The translated request is NNTTDSS, where T and D count lots in tens and are multiplied
		// by ten below; for example 0312204 reads as licence 03, 120 current lots, 20 requested,
		// société 04.
		toShow = translate(toShow);
		String numLicence = toShow.substring(0, 2);
		String lotsTotaux = toShow.substring(2, 4);
		String lotsDemandes = toShow.substring(4, 5);
		String idSocieteAjoutLot = toShow.substring(5, 7);
		
		// Licence numbers above 20 make the method throw instead of returning the summary.
		if(Integer.parseInt(numLicence) > 20)
			throw new Exception("Le numéro de licence ne semble pas cohérent.");
		if(Integer.parseInt(lotsTotaux) > 5000)
			throw new Exception("Le nombre total de lots dépasse 5000.");
		
		StringBuilder infoCodeLot = new StringBuilder();
		infoCodeLot.append("-------- Informations extraites du code lot donné par le client... -------- ");
		infoCodeLot.append("\n");
		
		infoCodeLot.append("N° licence : ");
		infoCodeLot.append(numLicence);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("Lots actuels pour la société : ");
		infoCodeLot.append(Integer.parseInt(lotsTotaux) * 10);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("Lots demandés : ");
		infoCodeLot.append(Integer.parseInt(lotsDemandes) * 10);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("ID société concernée pour l'ajout de lot : ");
		infoCodeLot.append(idSocieteAjoutLot);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("-------- Ces informations sont elles correctes par rapport à l'Agenda ? -------- ");
		
		return infoCodeLot.toString();
	}
	
	public String showRetour(String toShow) throws Exception {
		toShow = translate(toShow);
		// The reply layout differs from the request: digits 2 to 4 hold the total as a plain
		// three-digit count, with no factor of ten and no requested field.
		String numLicence = toShow.substring(0, 2);
		String lotsTotaux = toShow.substring(2, 5);
		String idSocieteAjoutLot = toShow.substring(5, 7);
		
		if(Integer.parseInt(numLicence) > 20)
			throw new Exception("Le numéro de licence ne semble pas cohérent.");
		if(Integer.parseInt(lotsTotaux) > 5000)
			throw new Exception("Le nombre total de lots dépasse 5000.");
		
		StringBuilder infoCodeLot = new StringBuilder();
		infoCodeLot.append("-------- Informations du code lot pour le client... -------- ");
		infoCodeLot.append("\n");
		
		infoCodeLot.append("N° licence : ");
		infoCodeLot.append(numLicence);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("Lots totaux pour la société : ");
		infoCodeLot.append(Integer.parseInt(lotsTotaux));
		infoCodeLot.append("\n");
		
		infoCodeLot.append("ID société concernée pour l'ajout de lot : ");
		infoCodeLot.append(idSocieteAjoutLot);
		infoCodeLot.append("\n");
		
		infoCodeLot.append("-------- Vérifiez ces informations avant de transmettre ce code -------- ");
		
		return infoCodeLot.toString();
	}
	
	public PlainLicence updateLicenceObject(String codeLot, PlainLicence plainLicence) throws Exception{
		codeLot = translate(codeLot);
		String numLicence = codeLot.substring(0, 2);
		String lotsTotaux = codeLot.substring(2, 5);
		String idSocieteAjoutLot = codeLot.substring(5, 7);
		
		// The code must carry the same licence number as the licence being updated; only then is
		// the société's total replaced, and the same PlainLicence object is changed in place and
		// returned.
		if(Integer.parseInt(numLicence) != plainLicence.getNumLicence())
			throw new Exception("Le numéro de licence ne semble pas cohérent.");
		if(Integer.parseInt(lotsTotaux) > 5000)
			throw new Exception("Le nombre total de lots dépasse 5000.");
		plainLicence.updateLotsPourSociete(Integer.parseInt(idSocieteAjoutLot), Integer.parseInt(lotsTotaux));

		return plainLicence;
	}

}
