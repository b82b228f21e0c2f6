package fr.evlanex.app.tools;

import java.math.BigDecimal;

import javafx.scene.control.TextField;

/**
 * Champ de saisie n'acceptant qu'un nombre (chiffres, un point décimal, un signe moins en tête).
 * La virgule tapée est remplacée par un point.
 */
public class NumberTextField extends TextField {

	public NumberTextField() {
		super();
	}

	/**
	 * @return le nombre saisi, zéro si le champ est vide ou incomplet (par exemple "-").
	 */
	public BigDecimalCompta getNumber() {
		try {
			return new BigDecimalCompta(new BigDecimal(getText().trim()));
		} catch (Exception e) {
			return new BigDecimalCompta(BigDecimal.ZERO);
		}
	}

	public void setNumber(BigDecimalCompta number) {
		setText(number == null ? "" : number.stripTrailingZeros().toPlainString());
	}

	/**
	 * Une saisie qui ne donnerait pas un nombre est ignorée.
	 */
	@Override
	public void replaceText(int start, int end, String text) {
		String saisie = text == null ? "" : text.replace(',', '.');
		String actuel = getText() == null ? "" : getText();
		String resultat = actuel.substring(0, start) + saisie + actuel.substring(end);
		if (resultat.matches("-?\\d*(\\.\\d*)?")) {
			super.replaceText(start, end, saisie);
		}
	}
}
