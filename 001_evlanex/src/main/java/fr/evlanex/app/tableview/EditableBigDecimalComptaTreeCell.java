/*
 * Tree-table counterpart of the editable amount cell: it shows a BigDecimalCompta right-aligned
 * with two decimals and edits it in a TextField that commits on Enter or focus loss and cancels on
 * Escape. Formatting and parsing go through EditableBigDecimalComptaCell.afficher and lire, so
 * both cells display and accept the same text.
 */
package fr.evlanex.app.tableview;

import fr.evlanex.app.tools.BigDecimalCompta;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.KeyCode;

/**
 * Cellule de montant modifiable pour les TreeTableView, sur le modèle de
 * {@link EditableBigDecimalComptaCell}.
 */
public class EditableBigDecimalComptaTreeCell<S> extends TreeTableCell<S, BigDecimalCompta> {

	private TextField textField;

	public EditableBigDecimalComptaTreeCell() {
		super();
		setAlignment(Pos.CENTER_RIGHT);
	}

	@Override
	public void startEdit() {
		super.startEdit();
		// super.startEdit leaves isEditing false when the cell, column or table is not editable;
		// the field is then not shown.
		if (!isEditing()) {
			return;
		}
		// The field and its handlers are built once per cell and reused, so listeners do not pile
		// up across edits.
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
				// Once Enter or Escape has ended the edit, the focus loss that follows must not
				// trigger a second commit.
				if (!focus && isEditing()) {
					valider();
				}
			});
		}
		textField.setText(EditableBigDecimalComptaCell.afficher(getItem()));
		setText(null);
		setGraphic(textField);
		textField.selectAll();
		textField.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(EditableBigDecimalComptaCell.afficher(getItem()));
		setGraphic(null);
	}

	@Override
	protected void updateItem(BigDecimalCompta item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing() && textField != null) {
			textField.setText(EditableBigDecimalComptaCell.afficher(item));
			setText(null);
			setGraphic(textField);
		} else {
			setText(EditableBigDecimalComptaCell.afficher(item));
			setGraphic(null);
		}
	}

	private void valider() {
		// "1 234,5" gives 1234.5 after spaces are removed and the comma becomes a point;
		// unreadable text gives null and the edit is cancelled, keeping the old value.
		BigDecimalCompta montant = EditableBigDecimalComptaCell.lire(textField.getText());
		if (montant != null) {
			commitEdit(montant);
		} else {
			cancelEdit();
		}
	}
}
