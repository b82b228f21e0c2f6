package fr.evlanex.app.licence.lot;

import fr.evlanex.app.licence.security.KeyManager;

public class LotProvider {
	
	public static String generate(String toCrypt) {
		//instancier un crypter/décrypter par processus de cryptage/décryptage
		LotCrypter lotCrypter = new LotCrypter();
		//Premier cryptage
		String codeLot = lotCrypter.obfuscate(toCrypt);
		codeLot = lotCrypter.crypt(codeLot, KeyManager.getPublicKey(), KeyManager.alphabetLot);
		codeLot = lotCrypter.transform(codeLot);
		return codeLot;
	}

	public static String generateRetour(String codeRecu) throws Exception {
		//----------------------------------------
		//------- EXTRACTION DU CODE LOT ---------
		//----------------------------------------
		LotDecrypter lotDecrypter = new LotDecrypter();
		String codeLotRecu = lotDecrypter.decrypt(codeRecu.substring(0, 7), KeyManager.numAgenda + codeRecu.substring(7, 9), KeyManager.alphabetLot);
				
		codeLotRecu = lotDecrypter.translate(codeLotRecu + codeRecu.substring(7, 9));

		String numLicence = codeLotRecu.substring(0, 2);
		// Appending a zero turns the tens fields into counts: TT "12" becomes 120 and D "2"
		// becomes 20, so the reply carries their sum as "140"; the sum must stay below 1000 to
		// keep the seven-digit layout.
		String totalLots = codeLotRecu.substring(2, 4)+ "0";
		String nbLotsDemandes = codeLotRecu.substring(4, 5) + "0";
		String idSociete = codeLotRecu.substring(5, 7);

		String codeLotToCrypt = numLicence + String.format("%03d", Integer.parseInt(totalLots) + Integer.parseInt(nbLotsDemandes)) + idSociete;

		//------------------------------------------------
		//------- CRYPTAGE DU CODE LOT DE RETOUR ---------
		//------------------------------------------------
		LotCrypter lotCrypter = new LotCrypter();
		String codeLotRetour = lotCrypter.obfuscateRetour(codeLotToCrypt,Integer.parseInt(codeRecu.substring(7, 9)));
		codeLotRetour = lotCrypter.crypt(codeLotRetour, KeyManager.privateKeyLot + codeRecu.substring(7, 9) + KeyManager.numAgenda, KeyManager.alphabetLot);
		codeLotRetour = lotCrypter.transform(codeLotRetour);
		// refactor splits the nine characters into groups of three separated by spaces, so
		// ABCDEFG35 becomes ABC DEF G35.
		codeLotRetour = lotCrypter.refactor(codeLotRetour);
		return codeLotRetour;
	}
}
