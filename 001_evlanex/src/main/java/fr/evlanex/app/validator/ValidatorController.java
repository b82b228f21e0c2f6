package fr.evlanex.app.validator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;

/**
 * Contrôle de la saisie des formulaires.
 * <br/>
 * testControl vérifie un champ tout de suite, puis à chacune de ses modifications. Tous les champs
 * testés avec le même bouton valider forment un formulaire : tant que l'un d'eux n'est pas conforme,
 * le bouton est désactivé et le label d'erreur, visible, porte le message du premier champ non
 * conforme (dans l'ordre où ils ont été testés) ; sinon le bouton est activé et le label, vidé, est
 * caché. Un champ caché (setVisible(false)) ne compte pas. Un champ non conforme prend la
 * pseudo-classe CSS :error.
 * <br/>
 * Un champ vide est conforme s'il n'est pas obligatoire ; un champ rempli doit respecter le format
 * de son {@link typeValidator}.
 */
public class ValidatorController {

	private static final PseudoClass ERREUR = PseudoClass.getPseudoClass("error");

	/**
	 * Clé, dans les propriétés du bouton valider, des champs testés et de leur message d'erreur
	 * (null si conforme). Un formulaire qui recrée son ValidatorController à chaque chargement
	 * garde ainsi un seul état par bouton.
	 */
	private static final String FORMULAIRE = ValidatorController.class.getName();

	public ValidatorController() {
	}

	/**
	 * Teste un champ et le surveille.
	 *
	 * @param control champ testé
	 * @param type format attendu
	 * @param notEmpty vrai si le champ est obligatoire
	 * @param lblError label recevant le message d'erreur
	 * @param btnValider bouton désactivé tant qu'un champ du formulaire n'est pas conforme
	 * @param message message d'erreur du champ
	 */
	public void testControl(Control control, typeValidator type, boolean notEmpty, Label lblError, Button btnValider, String message) {
		if (control == null) {
			return;
		}
		Node cle = btnValider != null ? btnValider : lblError;
		if (cle == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<Control, String> formulaire = (Map<Control, String>) cle.getProperties()
				.computeIfAbsent(FORMULAIRE, k -> new LinkedHashMap<Control, String>());

		// Une seule surveillance par champ et par formulaire, même si le formulaire refait ses
		// contrôles à chaque chargement.
		String marque = ValidatorController.class.getName() + "@" + System.identityHashCode(cle);
		if (!control.getProperties().containsKey(marque)) {
			control.getProperties().put(marque, Boolean.TRUE);
			ChangeListener<Object> ecouteur = (observable, ancien, nouveau) -> {
				verifier(control, type, notEmpty, message, formulaire);
				afficher(formulaire, lblError, btnValider);
			};
			if (control instanceof TextInputControl) {
				((TextInputControl) control).textProperty().addListener(ecouteur);
			} else if (control instanceof DatePicker) {
				((DatePicker) control).valueProperty().addListener(ecouteur);
				((DatePicker) control).getEditor().textProperty().addListener(ecouteur);
			} else if (control instanceof ComboBoxBase) {
				((ComboBoxBase<?>) control).valueProperty().addListener(ecouteur);
			} else if (control instanceof CheckBox) {
				((CheckBox) control).selectedProperty().addListener(ecouteur);
			}
			control.visibleProperty().addListener(ecouteur);
		}
		verifier(control, type, notEmpty, message, formulaire);
		afficher(formulaire, lblError, btnValider);
	}

	private static void verifier(Control control, typeValidator type, boolean notEmpty, String message, Map<Control, String> formulaire) {
		boolean conforme;
		if (type == typeValidator.BOOLEANTRUE || type == typeValidator.BOOLEANFALSE) {
			conforme = !(control instanceof CheckBox)
					|| ((CheckBox) control).isSelected() == (type == typeValidator.BOOLEANTRUE);
		} else {
			conforme = isConforme(texte(control), type, notEmpty);
		}
		formulaire.put(control, conforme ? null : message);
		control.pseudoClassStateChanged(ERREUR, !conforme);
	}

	private static void afficher(Map<Control, String> formulaire, Label lblError, Button btnValider) {
		String erreur = null;
		for (Map.Entry<Control, String> entree : formulaire.entrySet()) {
			if (entree.getValue() != null && entree.getKey().isVisible()) {
				erreur = entree.getValue();
				break;
			}
		}
		if (lblError != null) {
			lblError.setText(erreur == null ? "" : erreur);
			lblError.setVisible(erreur != null);
		}
		if (btnValider != null) {
			btnValider.setDisable(erreur != null);
		}
	}

	/**
	 * @return le texte saisi ou choisi dans le contrôle, "" si aucun.
	 */
	private static String texte(Control control) {
		Object valeur = null;
		if (control instanceof TextInputControl) {
			valeur = ((TextInputControl) control).getText();
		} else if (control instanceof DatePicker) {
			DatePicker dp = (DatePicker) control;
			valeur = dp.getEditor().getText();
			if ((valeur == null || valeur.toString().trim().isEmpty()) && dp.getValue() != null) {
				valeur = dp.getConverter().toString(dp.getValue());
			}
		} else if (control instanceof ComboBoxBase) {
			valeur = ((ComboBoxBase<?>) control).getValue();
		}
		return valeur == null ? "" : valeur.toString();
	}

	/**
	 * Règle d'un champ : vide, il est conforme s'il n'est pas obligatoire ; rempli, il doit
	 * respecter le format du type.
	 *
	 * @param texte texte du champ
	 * @param type format attendu
	 * @param notEmpty vrai si le champ est obligatoire
	 * @return vrai si le champ est conforme
	 */
	static boolean isConforme(String texte, typeValidator type, boolean notEmpty) {
		String valeur = texte == null ? "" : texte.trim();
		if (valeur.isEmpty()) {
			return !notEmpty;
		}
		if (type == null) {
			return true;
		}
		switch (type) {
			case CP:
				return valeur.matches("\\d{5}");
			case TEL:
				return valeur.replaceAll("[ .\\-]", "").matches("\\+?\\d{10,15}");
			case MAIL:
				return valeur.matches("[\\w.+\\-']+@[\\w\\-]+(\\.[\\w\\-]+)*\\.[A-Za-z]{2,}");
			case NOMBRE:
			case DOUBLE:
				return valeur.matches("-?\\d+(\\.\\d+)?");
			case ENTIER:
				return valeur.matches("-?\\d{1,9}");
			case ENTIERCOURT:
				return valeur.matches("\\d{1,4}");
			case ANNEE:
				return valeur.matches("\\d{4}");
			case POURCENTAGE:
				return valeur.matches("\\d{1,3}(\\.\\d+)?") && new BigDecimal(valeur).compareTo(new BigDecimal(100)) <= 0;
			case LARGEURLOGO:
			case HAUTEURLOGO:
				return valeur.matches("\\d{1,4}") && Integer.parseInt(valeur) > 0;
			case NOMPRENOM:
				// Au moins deux caractères, sans espace en tête, en fin, répété ni placé avant un
				// caractère de liaison (tiret, apostrophe, point, virgule).
				return texte.length() >= 2 && !texte.startsWith(" ") && !texte.endsWith(" ")
						&& !texte.contains("  ") && !texte.matches("(?s).* [\\-'’.,].*");
			case QUALITE:
				return valeur.matches("[\\p{L}0-9 .'’&\\-/]{1,30}");
			case ALPHANUM:
				return valeur.matches("(?s).*[\\p{L}0-9].*");
			case TEXTE:
			case NOTEMPTY:
				return true;
			case PREFIXE:
				return valeur.matches("[0-9A-Za-z]+");
			case BANQUE:
			case GUICHET:
				return valeur.matches("\\d{5}");
			case NUMCOMPTE:
				return valeur.matches("[0-9A-Za-z]{11}");
			case CLERIB:
				return valeur.matches("\\d{2}");
			case BIC:
				return valeur.toUpperCase().matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?");
			case IBAN:
				return isIban(valeur);
			case DOSSIER_WINDOWS:
				return !valeur.matches(".*[\\\\/:*?\"<>|].*") && !texte.endsWith(".") && !texte.endsWith(" ")
						&& !valeur.toUpperCase().matches("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?");
			default:
				return true;
		}
	}

	/**
	 * IBAN : deux lettres de pays, deux chiffres de contrôle, puis 11 à 30 lettres ou chiffres,
	 * espaces admis ; le reste de la division par 97 du numéro réarrangé doit valoir 1.
	 */
	private static boolean isIban(String valeur) {
		String iban = valeur.replace(" ", "").toUpperCase();
		if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
			return false;
		}
		String rearrange = iban.substring(4) + iban.substring(0, 4);
		StringBuilder chiffres = new StringBuilder();
		for (char c : rearrange.toCharArray()) {
			chiffres.append(Character.getNumericValue(c));
		}
		return new BigInteger(chiffres.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}
}
