package fr.evlanex.app.tools;

import javafx.scene.control.PasswordField;

/**
 * Champ de mot de passe limité à maxLength caractères, sur le modèle de {@link TextFieldLimited}.
 */
public class PasswordFieldLimited extends PasswordField {

	private int maxLength = Integer.MAX_VALUE;

	public PasswordFieldLimited() {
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
