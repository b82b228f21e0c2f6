package fr.evlanex.app.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Écrit les nombres et les montants en toutes lettres, en français, comme sur un chèque ou un reçu
 * (orthographe traditionnelle : traits d'union sous cent seulement).
 * <br/>
 * « et » devant un et onze après vingt, trente... soixante (vingt et un, soixante et onze, mais
 * quatre-vingt-un) ; « vingts » et « cents » au pluriel quand ils sont multipliés et terminent le
 * nombre ou précèdent million/milliard (quatre-vingts, deux cents, deux cents millions, mais deux
 * cent un, deux cent mille) ; « mille » invariable ; million et milliard au pluriel.
 */
public class FrenchNumberToWords {

	private static final String[] UNITES = { "zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf",
			"dix", "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix-sept", "dix-huit", "dix-neuf" };

	private static final String[] DIZAINES = { "", "dix", "vingt", "trente", "quarante", "cinquante", "soixante",
			"soixante", "quatre-vingt", "quatre-vingt" };

	/**
	 * @param nombre nombre entier
	 * @return le nombre en toutes lettres, par exemple 71 : "soixante et onze".
	 */
	public static String convert(int nombre) {
		return convert((long) nombre);
	}

	/**
	 * @param montant montant en euros, arrondi au centime
	 * @return le montant en toutes lettres, par exemple 1280.50 : "mille deux cent quatre-vingts
	 *         euros et cinquante centimes" ; les centimes sont omis quand il n'y en a pas.
	 */
	public static String convert(BigDecimalCompta montant) {
		if (montant == null) {
			return "";
		}
		BigDecimal valeur = montant.setScale(2, RoundingMode.HALF_UP);
		String signe = valeur.signum() < 0 ? "moins " : "";
		valeur = valeur.abs();
		long euros = valeur.longValue();
		int centimes = valeur.subtract(BigDecimal.valueOf(euros)).movePointRight(2).intValue();

		String texte = signe + convert(euros);
		if (euros >= 1_000_000 && euros % 1_000_000 == 0) {
			texte += " d'euros";
		} else {
			texte += euros > 1 ? " euros" : " euro";
		}
		if (centimes > 0) {
			texte += " et " + convert(centimes) + (centimes > 1 ? " centimes" : " centime");
		}
		return texte;
	}

	private static String convert(long nombre) {
		if (nombre < 0) {
			return "moins " + convert(-nombre);
		}
		if (nombre == 0) {
			return UNITES[0];
		}
		StringBuilder texte = new StringBuilder();
		long milliards = nombre / 1_000_000_000L;
		long millions = (nombre / 1_000_000L) % 1000;
		long milliers = (nombre / 1000L) % 1000;
		int reste = (int) (nombre % 1000);

		if (milliards > 0) {
			ajouter(texte, convert(milliards) + (milliards > 1 ? " milliards" : " milliard"));
		}
		if (millions > 0) {
			ajouter(texte, centaines((int) millions, true) + (millions > 1 ? " millions" : " million"));
		}
		if (milliers > 0) {
			ajouter(texte, milliers == 1 ? "mille" : centaines((int) milliers, false) + " mille");
		}
		if (reste > 0) {
			ajouter(texte, centaines(reste, true));
		}
		return texte.toString();
	}

	private static void ajouter(StringBuilder texte, String mot) {
		if (texte.length() > 0) {
			texte.append(' ');
		}
		texte.append(mot);
	}

	/**
	 * @param nombre de 1 à 999
	 * @param pluriel faux devant « mille », où vingt et cent restent invariables
	 */
	private static String centaines(int nombre, boolean pluriel) {
		int centaine = nombre / 100;
		int reste = nombre % 100;
		StringBuilder texte = new StringBuilder();
		if (centaine > 0) {
			if (centaine > 1) {
				texte.append(UNITES[centaine]).append(' ');
			}
			texte.append("cent");
			if (centaine > 1 && reste == 0 && pluriel) {
				texte.append('s');
			}
		}
		if (reste > 0) {
			ajouter(texte, dizaines(reste, pluriel));
		}
		return texte.toString();
	}

	/**
	 * @param nombre de 1 à 99
	 */
	private static String dizaines(int nombre, boolean pluriel) {
		if (nombre < 20) {
			return UNITES[nombre];
		}
		int dizaine = nombre / 10;
		int unite = nombre % 10;
		// Soixante-dix et quatre-vingt-dix se forment sur dix à dix-neuf.
		if (dizaine == 7 || dizaine == 9) {
			unite += 10;
		}
		String texte = DIZAINES[dizaine];
		if (unite == 0) {
			return dizaine == 8 && pluriel ? texte + "s" : texte;
		}
		if ((unite == 1 || unite == 11) && dizaine < 8) {
			return texte + " et " + UNITES[unite];
		}
		return texte + "-" + UNITES[unite];
	}
}
