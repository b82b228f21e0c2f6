package fr.evlanex.app.validator;

import javafx.scene.control.Control;

/**
 * Une règle de saisie d'un formulaire : le contrôle testé, le message affiché quand il n'est pas
 * conforme, le format attendu et l'obligation de saisie.
 * Voir {@link fr.evlanex.app.validator.ValidatorController}
 */
public class ValidatorControl {

	private final Control control;
	private final String message;
	private final typeValidator type;
	private final boolean notEmpty;

	/**
	 * @param control champ de saisie, liste déroulante, sélecteur de date ou case à cocher
	 * @param message message d'erreur
	 * @param type format attendu
	 * @param notEmpty vrai si le champ est obligatoire
	 */
	public ValidatorControl(Control control, String message, typeValidator type, boolean notEmpty) {
		this.control = control;
		this.message = message;
		this.type = type;
		this.notEmpty = notEmpty;
	}

	public Control getControl() {
		return control;
	}

	public String getMessage() {
		return message;
	}

	public typeValidator getType() {
		return type;
	}

	public boolean isNotEmpty() {
		return notEmpty;
	}
}
