package fr.evlanex.app.tableview;

import fr.evlanex.app.tools.DatePickerSmart;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.input.KeyCode;

/**
 * Cellule de date modifiable : affichage jj/mm/aaaa ; en édition un sélecteur de date. L'appelant
 * pose sur getDatePicker() le traitement de la date choisie (onAction), qui appelle commitEdit.
 */
public class EditableDateCell<S> extends TableCell<S, LocalDate> {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/** Lignes du tableau, que le traitement de l'appelant met à jour à l'index de la cellule. */
	private final ObservableList<S> data;
	private final DatePickerSmart datePicker = new DatePickerSmart();

	public EditableDateCell(ObservableList<S> data) {
		super();
		this.data = data;
		datePicker.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				cancelEdit();
			}
		});
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	/**
	 * L'édition ne commence que sur une ligne présente dans data, puisque le traitement de
	 * l'appelant y lit la ligne de la cellule.
	 */
	@Override
	public void startEdit() {
		if (isEmpty() || getIndex() < 0 || (data != null && getIndex() >= data.size())) {
			return;
		}
		super.startEdit();
		if (!isEditing()) {
			return;
		}
		placerDate(getItem());
		setText(null);
		setGraphic(datePicker);
		datePicker.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(afficher(getItem()));
		setGraphic(null);
	}

	@Override
	protected void updateItem(LocalDate item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing()) {
			placerDate(item);
			setText(null);
			setGraphic(datePicker);
		} else {
			setText(afficher(item));
			setGraphic(null);
		}
	}

	/**
	 * Met la date dans le sélecteur sans déclencher le traitement de l'appelant, réservé à un
	 * choix de l'utilisateur.
	 */
	private void placerDate(LocalDate date) {
		EventHandler<ActionEvent> traitement = datePicker.getOnAction();
		datePicker.setOnAction(null);
		datePicker.setValue(date);
		datePicker.setOnAction(traitement);
	}

	private static String afficher(LocalDate date) {
		return date == null ? "" : FORMAT.format(date);
	}
}
