package fr.evlanex.app.tableview;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Cellule de texte modifiable : en édition elle montre un champ de saisie, validé par Entrée ou
 * quand le champ perd le focus, annulé par Échap. La valeur validée part dans l'événement
 * onEditCommit de la colonne.
 */
public class EditableStringCell<S> extends TableCell<S, String> {

	private TextField textField;

	public EditableStringCell() {
		super();
	}

	@Override
	public void startEdit() {
		super.startEdit();
		if (!isEditing()) {
			return;
		}
		if (textField == null) {
			textField = createTextField();
			textField.setOnAction(event -> commitEdit(textField.getText()));
			textField.setOnKeyPressed(event -> {
				if (event.getCode() == KeyCode.ESCAPE) {
					cancelEdit();
				}
			});
			textField.focusedProperty().addListener((observable, avant, focus) -> {
				if (!focus && isEditing()) {
					commitEdit(textField.getText());
				}
			});
		}
		textField.setText(getItem() == null ? "" : getItem());
		setText(null);
		setGraphic(textField);
		textField.selectAll();
		textField.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(getItem());
		setGraphic(null);
	}

	@Override
	protected void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing() && textField != null) {
			textField.setText(item == null ? "" : item);
			setText(null);
			setGraphic(textField);
		} else {
			setText(item);
			setGraphic(null);
		}
	}

	/**
	 * @return le champ de saisie utilisé en édition.
	 */
	protected TextField createTextField() {
		return new TextField();
	}
}
