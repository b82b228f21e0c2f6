package fr.evlanex.app.tools;

import javafx.scene.control.TextField;

/**
 * Champ de saisie limité à maxLength caractères (attribut maxLength des vues, sans limite par
 * défaut). La limite s'applique à la frappe et au collage ; setText n'est pas limité, afin qu'une
 * valeur lue en base s'affiche en entier.
 */
public class TextFieldLimited extends TextField {

	private int maxLength = Integer.MAX_VALUE;

	public TextFieldLimited() {
		super();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * Toute saisie (frappe, collage, remplacement de la sélection) passe par ici : le texte
	 * inséré est coupé à la place qui reste.
	 */
	@Override
	public void replaceText(int start, int end, String text) {
		super.replaceText(start, end, couper(text, getLength() - (end - start), maxLength));
	}

	/**
	 * Coupe le texte inséré pour que le texte final ne dépasse pas maxLength caractères.
	 *
	 * @param text texte inséré
	 * @param longueurRestante longueur du texte existant après retrait de la partie remplacée
	 * @param maxLength longueur maximale
	 * @return le texte inséré, coupé si besoin
	 */
	static String couper(String text, int longueurRestante, int maxLength) {
		int place = Math.max(0, maxLength - longueurRestante);
		if (text != null && text.length() > place) {
			return text.substring(0, place);
		}
		return text;
	}
}
