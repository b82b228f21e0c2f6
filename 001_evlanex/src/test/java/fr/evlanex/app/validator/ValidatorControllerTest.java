/*
 * Checks ValidatorController in two ways: the static isConforme rule on raw strings, and
 * testControl wired to real JavaFX controls. The second part needs the JavaFX toolkit, which
 * demarrerJavaFX starts once for the class. If the toolkit cannot start, that test is skipped
 * instead of failing.
 */
package fr.evlanex.app.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Un champ obligatoire vide bloque le bouton valider et affiche son message.
 */
class ValidatorControllerTest {

	/**
	 * True when the toolkit is usable; champObligatoireVideBloqueLeFormulaire reads it through an
	 * assumption.
	 */
	private static boolean toolkit;

	@BeforeAll
	static void demarrerJavaFX() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// for example when another test class started it first. That case still counts as
			// usable. Any other failure, such as having no display, sets the flag to false.
			Platform.startup(() -> { });
			toolkit = true;
		} catch (IllegalStateException dejaDemarre) {
			toolkit = true;
		} catch (Throwable sansEcran) {
			toolkit = false;
		}
	}

	@Test
	void regleChampObligatoire() {
		// Blanks count as empty, so a required name of two spaces fails. An optional empty phone
		// passes. A filled postal code is still checked against its format. An IBAN written in
		// groups separated by spaces passes.
		assertFalse(ValidatorController.isConforme("  ", typeValidator.NOMPRENOM, true));
		assertTrue(ValidatorController.isConforme("", typeValidator.TEL, false));
		assertFalse(ValidatorController.isConforme("12", typeValidator.CP, false));
		assertTrue(ValidatorController.isConforme("FR76 3000 6000 0112 3456 7890 189", typeValidator.IBAN, true));
	}

	@Test
	void champObligatoireVideBloqueLeFormulaire() {
		Assumptions.assumeTrue(toolkit, "JavaFX ne démarre pas sans écran");
		TextField tfNom = new TextField();
		Label lblError = new Label();
		Button btnValider = new Button();

		// testControl evaluates the field straight away, so the empty required field disables the
		// button and shows the message before any typing. Setting the text then re-runs the check,
		// which enables the button and empties the label.
		new ValidatorController().testControl(tfNom, typeValidator.NOMPRENOM, true, lblError, btnValider, "Saisir un nom valide.");
		assertTrue(btnValider.isDisable());
		assertEquals("Saisir un nom valide.", lblError.getText());

		tfNom.setText("Dupont");
		assertFalse(btnValider.isDisable());
		assertEquals("", lblError.getText());
	}
}
