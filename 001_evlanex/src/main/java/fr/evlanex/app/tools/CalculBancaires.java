package fr.evlanex.app.tools;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * <b>CalculBancaires</b> permet le calcul des clés RIB et IBAN
 * 
 */

public class CalculBancaires {

	private static HashMap<String, String> hmCodePays;

	static {
		initCodePays();
	}

	/**
	 * Calcul la clé RIB à partir du numéro de compte, du code banque et du code
	 * guichet
	 * 
	 * @param codeBanque
	 *            String Le code banque
	 * @param codeGuichet
	 *            String Le code guichet.
	 * @param numCompte
	 *            String Le numéro de compte
	 * @return String La valeur de la clé
	 */
	public static String calculCleRIB(String codeBanque, String codeGuichet, String numCompte) {
		long codeBnq = 0;
		long codeGchet = 0;
		long num = 3;
		String cle = "";

		/*
		 * Transformation des lettres du numero de compte
		 */
		numCompte = numCompte.replace("a", "1");
		numCompte = numCompte.replace("j", "1");
		numCompte = numCompte.replace("b", "2");
		numCompte = numCompte.replace("k", "2");
		numCompte = numCompte.replace("s", "2");
		numCompte = numCompte.replace("c", "3");
		numCompte = numCompte.replace("l", "3");
		numCompte = numCompte.replace("t", "3");
		numCompte = numCompte.replace("d", "4");
		numCompte = numCompte.replace("m", "4");
		numCompte = numCompte.replace("u", "4");
		numCompte = numCompte.replace("e", "5");
		numCompte = numCompte.replace("n", "5");
		numCompte = numCompte.replace("v", "5");
		numCompte = numCompte.replace("f", "6");
		numCompte = numCompte.replace("o", "6");
		numCompte = numCompte.replace("w", "6");
		numCompte = numCompte.replace("g", "7");
		numCompte = numCompte.replace("p", "7");
		numCompte = numCompte.replace("x", "7");
		numCompte = numCompte.replace("h", "8");
		numCompte = numCompte.replace("q", "8");
		numCompte = numCompte.replace("y", "8");
		numCompte = numCompte.replace("i", "9");
		numCompte = numCompte.replace("r", "9");
		numCompte = numCompte.replace("z", "9");

		// Only lowercase letters were replaced above, so an uppercase letter in the account makes
		// Long.parseLong throw NumberFormatException.
		codeBnq = Long.parseLong(codeBanque);
		codeGchet = Long.parseLong(codeGuichet);
		num = Long.parseLong(numCompte);

		long modulo;

		// The weighted sum modulo 97 is subtracted from 97, so the key runs from 1 to 97; a key of
		// 7 is returned as "07".
		modulo = 97 - (((89 * codeBnq) + (15 * codeGchet) + (3 * num)) % 97);

		cle = Long.toString(modulo);
		if (cle.length() == 1) {
			cle = "0" + cle;
		}
		return cle;

	}

	/**
	 * Calcul la clé de l'IBAN
	 * 
	 * @param rib
	 *            String Le RIB de l'opérateur
	 * @return String L'IBAN avec sa clé, ou une chaîne vide si le RIB est trop
	 *         court
	 */
	public static String calculCleIban(String rib) {

		// Four characters or fewer give an empty string.
		if (rib.length() > 4) {
			String ibanTemp = "";
			HashMap<String, String> hm = new HashMap<String, String>();
			char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

			rib = rib.replaceAll("-", "");
			rib = rib.replaceAll("", "");

			// Characters from index 4 onward, followed by the first three characters.
			ibanTemp = rib.substring(4) + rib.substring(0, 3);

			// Remplacement des lettres de l'IBAN par des Nombres
			int i = 10;
			for (char lettre : alphabet) {
				// Upper-cases, then replaces A..Z with 10..35. Replacing a letter never produces
				// another letter, so the order of replacement does not change the result.
				ibanTemp = (ibanTemp.toUpperCase()).replaceAll(String.valueOf(lettre), Integer.toString(i));
				i++;
			}

			// Integer.parseInt accepts values only up to 2147483647, so a longer digit string
			// throws NumberFormatException.
			int temp = 98 - (Integer.parseInt(ibanTemp) % 97);
			String cle = Integer.toString(temp);
			if (cle.length() == 1) {
				cle = "0" + cle;
			}
			// Keeps the first two characters, inserts the two-digit key, then appends the text
			// from index 4. Characters 2 and 3 are dropped.
			return rib.substring(0, 2) + cle + rib.substring(4);
		} else {
			return "";
		}

	}

	/**
	 * Fait un traitement similaire au calcul de clé de l'IBAN pour obtenir le
	 * code de l'IBAN
	 * 
	 * @param codebanque
	 *            String Le code banque
	 * @param codeGuichet
	 *            String Le code Guichet
	 * @param numCompte
	 *            String Le numéro de compte du bénéficiaire
	 * @param cle
	 *            String La clé RIB
	 * @param pays
	 *            String Le pays
	 * @return String IBAN
	 */
	public static String getIBAN(String codebanque, String codeGuichet, String numCompte, String cle, String pays) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		/*
		 * code pays on utilise le code iso en convertissant le pays en code iso
		 * FR pour France par défaut ou si pays code iso qui ne correspond pas
		 */
		String codePays = getCodePays(pays);

		// Checksum input is bank code, branch code, account and RIB key, followed by the country
		// code and "00", as for IBAN check digits.
		String tmp = codebanque + codeGuichet + numCompte + cle + codePays + "00";
		tmp = tmp.toUpperCase();

		for (char c : tmp.toCharArray()) {
			if (Character.isLetter(c)) {
				// replaceAll swaps every occurrence of the letter at once, so a later repeat from
				// the original array finds nothing left to replace.
				tmp = tmp.replaceAll(String.valueOf(c), String.valueOf(alphabet.indexOf(c) + 10));
			}
		}

		// BigDecimal holds the whole digit string. The key is 98 minus the remainder, from 2 to
		// 98, so a remainder of 95 gives "03".
		String ibanKey = String.valueOf((new BigDecimal(98)).subtract(new BigDecimal(tmp).remainder(new BigDecimal(97))));
		if (ibanKey.length() == 1) {
			ibanKey = "0" + ibanKey;
		}

		// Country code and key, then the bank, branch, account and RIB key unchanged.
		return codePays + ibanKey + codebanque + codeGuichet + numCompte + cle;
	}

	/**
	 * 
	 * @param pays
	 *            String Le pays
	 * @return String Le code Iso du pays
	 */
	private static String getCodePays(String pays) {
		// Any name absent from the map falls back to FR.
		String codePays = "FR";
		pays = pays.toLowerCase();
		pays = pays.trim();
		pays = pays.replaceAll("-", "");
		pays = pays.replaceAll(" ", "");
		// Only these accents are folded. The letter ç is kept, which is why some keys contain it.
		pays = pays.replaceAll("é", "e");
		pays = pays.replaceAll("è", "e");
		pays = pays.replaceAll("ê", "e");
		pays = pays.replaceAll("û", "u");
		pays = pays.replaceAll("ù", "u");
		pays = pays.replaceAll("à", "a");
		pays = pays.replaceAll("â", "a");
		pays = pays.replaceAll("î", "i");
		pays = pays.replaceAll("ô", "o");

		String temp = hmCodePays.get(pays);

		if (temp == null || temp.isEmpty() || temp.equals("")) {
			temp = codePays;
		}

		return temp;
	}

	/**
	 * Keys must be written in the form getCodePays produces: lowercase, with no spaces or hyphens
	 * and no folded accent.
	 */
	private static void initCodePays() {
		hmCodePays = new HashMap<String, String>();
		hmCodePays.put("allemagne", "DE");
		hmCodePays.put("autriche", "AT");
		hmCodePays.put("belgique", "BE");
		hmCodePays.put("bulgarie", "BG");
		hmCodePays.put("chypre", "CY");
		hmCodePays.put("danemark", "DK");
		hmCodePays.put("espagne", "ES");
		hmCodePays.put("estonie", "EE");
		hmCodePays.put("finlande", "FI");
		hmCodePays.put("france", "FR");
		hmCodePays.put("grece", "GR");
		hmCodePays.put("hongrie", "HU");
		hmCodePays.put("irlande", "IE");
		hmCodePays.put("italie", "IT");
		hmCodePays.put("lettonie", "LV");
		hmCodePays.put("luxembourg", "LU");
		hmCodePays.put("malte", "MT");
		hmCodePays.put("paysbas", "NL");
		hmCodePays.put("pologne", "PL");
		hmCodePays.put("portugal", "PT");
		hmCodePays.put("republiquetcheque", "CZ");
		hmCodePays.put("roumanie", "RO");
		hmCodePays.put("royaumeuni", "GB");
		hmCodePays.put("grandebretagne", "GB");
		hmCodePays.put("slovaquie", "SK");
		hmCodePays.put("slovenie", "SI");
		hmCodePays.put("suede", "SE");

		hmCodePays.put("gibraltar", "GI");
		hmCodePays.put("guadeloupe", "GP");
		hmCodePays.put("guyane", "GP");
		hmCodePays.put("guyanefrançaise", "GP");
		hmCodePays.put("martinique", "GP");
		hmCodePays.put("reunion", "GP");

		hmCodePays.put("andorre", "AD");
		hmCodePays.put("bosnieherzegovine", "BA");
		hmCodePays.put("bosnie", "BA");
		hmCodePays.put("croatie", "HR");
		hmCodePays.put("emiratsarabesunis", "AE");
		hmCodePays.put("groenland", "GL");
		hmCodePays.put("guernesey", "GG");
		hmCodePays.put("ilebouvet", "BV");
		hmCodePays.put("ilesferoe", "FO");
		hmCodePays.put("iledeman", "IM");
		hmCodePays.put("ilessvalbardetjanmayen", "SJ");
		hmCodePays.put("islande", "IS");
		hmCodePays.put("jersey", "JE");
		hmCodePays.put("liechtenstein", "LI");
		hmCodePays.put("macedoine", "MK");
		hmCodePays.put("maroc", "MA");
		hmCodePays.put("maurice", "MU");
		hmCodePays.put("ilemaurice", "MU");
		hmCodePays.put("mayotte", "YT");
		hmCodePays.put("monaco", "MC");
		hmCodePays.put("montenegro", "ME");
		hmCodePays.put("norvege", "NO");
		hmCodePays.put("nouvellecaledonie", "NC");
		hmCodePays.put("polynesiefrançaise", "PF");
		hmCodePays.put("saintmartin", "SM");
		hmCodePays.put("stmartin", "SM");
		hmCodePays.put("saintpierreetmiquelon", "PM");
		hmCodePays.put("stpierreetmiquelon", "PM");
		hmCodePays.put("serbie", "CS");
		hmCodePays.put("suisse", "CH");
		hmCodePays.put("terresaustralesetantarctiques", "TF");
		hmCodePays.put("antarctiques", "TF");
		hmCodePays.put("tunisie", "TN");
		hmCodePays.put("turquie", "TR");
		hmCodePays.put("vatican", "VA");
		hmCodePays.put("wallisetfutuna", "WF");
	}

}
