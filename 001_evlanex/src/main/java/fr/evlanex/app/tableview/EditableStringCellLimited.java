package fr.evlanex.app.tableview;

import fr.evlanex.app.tools.TextFieldLimited;

import javafx.scene.control.TextField;

/**
 * Cellule de texte modifiable dont la saisie est limitée à maxLength caractères, et mise en
 * majuscules si demandé (codes de lettrage par exemple).
 */
public class EditableStringCellLimited<S> extends EditableStringCell<S> {

	private final boolean majuscules;
	private int maxLength = Integer.MAX_VALUE;

	/**
	 * @param majuscules vrai pour mettre la saisie en majuscules
	 */
	public EditableStringCellLimited(boolean majuscules) {
		super();
		this.majuscules = majuscules;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	protected TextField createTextField() {
		TextFieldLimited textField = new TextFieldLimited() {
			@Override
			public void replaceText(int start, int end, String text) {
				super.replaceText(start, end, majuscules && text != null ? text.toUpperCase() : text);
			}
		};
		textField.setMaxLength(maxLength);
		return textField;
	}
}
