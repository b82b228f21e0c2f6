/*
 * Decrypts lot codes made of seven encrypted characters followed by two random digits, then hands
 * them to LotDecrypter. read returns the summary of a client request, readRetour the summary of a
 * reply, and readClient applies a reply to a licence. The random digits are part of the key and
 * are appended again so that translate can undo the digit shift.
 */
package fr.evlanex.app.licence.lot;

import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.PlainLicence;

public class LotReceiver {
	
	public static String read(String codeLotCrypt) throws Exception {
		
		//--------------------------------------
		//------- DECRYPTAGE DU CODE LOT -------
		//--------------------------------------
		LotDecrypter lotDecrypter = new LotDecrypter();
		String codeLot = lotDecrypter.decrypt(codeLotCrypt.substring(0, 7), KeyManager.numAgenda + codeLotCrypt.substring(7, 9), KeyManager.alphabetLot);

		//Affichage de la demande
		codeLot = lotDecrypter.show(codeLot + codeLotCrypt.substring(7, 9));
		return codeLot;
	}
	
	public static String readRetour(String codeLotCrypt) throws Exception {
		LotDecrypter lotDecrypter = new LotDecrypter();
		// The key here, privateKeyLot then the random digits then numAgenda, is the same one
		// generateRetour uses to encrypt replies.
		String codeLot = lotDecrypter.decrypt(codeLotCrypt.substring(0, 7), KeyManager.privateKeyLot + codeLotCrypt.substring(7, 9) + KeyManager.numAgenda, KeyManager.alphabetLot);
		codeLot = lotDecrypter.showRetour(codeLot + codeLotCrypt.substring(7, 9));
		return codeLot;
	}
	
	public static PlainLicence readClient(String codeLotCrypt, PlainLicence plainLicence) throws Exception {
		LotDecrypter lotDecrypter = new LotDecrypter();
		String codeLot = lotDecrypter.decrypt(codeLotCrypt.substring(0, 7), KeyManager.privateKeyLot + codeLotCrypt.substring(7, 9) + KeyManager.numAgenda, KeyManager.alphabetLot);

		plainLicence = lotDecrypter.updateLicenceObject(codeLot + codeLotCrypt.substring(7, 9), plainLicence);
		return plainLicence;
	}
	
}
