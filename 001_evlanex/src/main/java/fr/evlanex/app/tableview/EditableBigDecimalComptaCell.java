package fr.evlanex.app.tableview;

import fr.evlanex.app.tools.BigDecimalCompta;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Cellule de montant modifiable : affichage à deux décimales, aligné à droite ; en édition un champ
 * de saisie, validé par Entrée ou à la perte du focus, annulé par Échap. La virgule est acceptée
 * comme séparateur décimal ; une saisie qui n'est pas un nombre annule l'édition.
 */
public class EditableBigDecimalComptaCell<S> extends TableCell<S, BigDecimalCompta> {

	private TextField textField;

	public EditableBigDecimalComptaCell() {
		super();
		setAlignment(Pos.CENTER_RIGHT);
	}

	@Override
	public void startEdit() {
		super.startEdit();
		if (!isEditing()) {
			return;
		}
		if (textField == null) {
			textField = new TextField();
			textField.setAlignment(Pos.CENTER_RIGHT);
			textField.setOnAction(event -> valider());
			textField.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.ESCAPE) {
					cancelEdit();
				}
			});
			textField.focusedProperty().addListener((observable, avant, focus) -> {
				if (!focus && isEditing()) {
					valider();
				}
			});
		}
		textField.setText(afficher(getItem()));
		setText(null);
		setGraphic(textField);
		textField.selectAll();
		textField.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(afficher(getItem()));
		setGraphic(null);
	}

	@Override
	protected void updateItem(BigDecimalCompta item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing() && textField != null) {
			textField.setText(afficher(item));
			setText(null);
			setGraphic(textField);
		} else {
			setText(afficher(item));
			setGraphic(null);
		}
	}

	private void valider() {
		BigDecimalCompta montant = lire(textField.getText());
		if (montant != null) {
			commitEdit(montant);
		} else {
			cancelEdit();
		}
	}

	/**
	 * @return le montant à deux décimales, "" pour null.
	 */
	static String afficher(BigDecimal montant) {
		return montant == null ? "" : montant.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * @return le montant saisi (espaces ignorés, virgule ou point décimal), null s'il est illisible.
	 */
	static BigDecimalCompta lire(String texte) {
		try {
			return new BigDecimalCompta(new BigDecimal(texte.replaceAll("\\s", "").replace(',', '.')));
		} catch (Exception e) {
			return null;
		}
	}
}
