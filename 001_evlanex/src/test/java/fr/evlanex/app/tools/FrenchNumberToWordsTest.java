/*
 * Checks that FrenchNumberToWords writes whole numbers and euro amounts in French words, as
 * printed on cheques, invoices and receipts. The number cases cover the French agreement rules:
 * "vingt" and "cent" take an s only when they are multiplied and end the number, "mille" never
 * does, and "million" is a noun.
 */
package fr.evlanex.app.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Montants en toutes lettres des chèques, factures et reçus.
 */
class FrenchNumberToWordsTest {

	@Test
	void nombres() {
		assertEquals("soixante et onze", FrenchNumberToWords.convert(71));
		assertEquals("quatre-vingts", FrenchNumberToWords.convert(80));
		assertEquals("quatre-vingt-un", FrenchNumberToWords.convert(81));
		assertEquals("quatre-vingt-onze", FrenchNumberToWords.convert(91));
		assertEquals("vingt et un", FrenchNumberToWords.convert(21));
		assertEquals("deux cents", FrenchNumberToWords.convert(200));
		assertEquals("deux cent un", FrenchNumberToWords.convert(201));
		assertEquals("quatre-vingt mille", FrenchNumberToWords.convert(80000));
		assertEquals("deux cent mille", FrenchNumberToWords.convert(200000));
		assertEquals("un million", FrenchNumberToWords.convert(1000000));
		assertEquals("deux cents millions", FrenchNumberToWords.convert(200000000));
		assertEquals("zéro", FrenchNumberToWords.convert(0));
	}

	@Test
	void montants() {
		assertEquals("mille deux cent quatre-vingts euros et cinquante centimes",
				FrenchNumberToWords.convert(new BigDecimalCompta("1280.50")));
		assertEquals("un euro et un centime", FrenchNumberToWords.convert(new BigDecimalCompta("1.01")));
		assertEquals("soixante-dix-sept euros", FrenchNumberToWords.convert(new BigDecimalCompta("77.00")));
		// A round million takes "d'euros" rather than "euros". 77.00 gives no centimes part, and
		// 1.01 keeps both units singular.
		assertEquals("un million d'euros", FrenchNumberToWords.convert(new BigDecimalCompta("1000000")));
	}
}
