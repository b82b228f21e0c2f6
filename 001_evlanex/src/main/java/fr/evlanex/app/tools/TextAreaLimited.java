package fr.evlanex.app.tools;

import javafx.scene.control.TextArea;

/**
 * Zone de texte limitée à maxLength caractères, sur le modèle de {@link TextFieldLimited}.
 */
public class TextAreaLimited extends TextArea {

	private int maxLength = Integer.MAX_VALUE;

	public TextAreaLimited() {
		super();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void replaceText(int start, int end, String text) {
		super.replaceText(start, end, TextFieldLimited.couper(text, getLength() - (end - start), maxLength));
	}
}
