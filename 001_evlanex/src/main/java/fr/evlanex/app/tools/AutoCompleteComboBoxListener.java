package fr.evlanex.app.tools;

import java.text.Normalizer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

/**
 * Recherche dans une liste déroulante : la liste devient éditable, et ce qui est tapé filtre ses
 * éléments (chaque mot tapé doit se trouver dans le libellé, sans tenir compte de la casse ni des
 * accents). La liste complète est gardée dans data ; elle suit les setItems faits sur la liste
 * déroulante, et majData la remplace explicitement.
 * Un seul écouteur agit par liste déroulante : en créer un nouveau retire le précédent.
 */
public class AutoCompleteComboBoxListener<T> implements EventHandler<KeyEvent> {

	private static final String CLE = AutoCompleteComboBoxListener.class.getName();

	private final ComboBox<T> comboBox;
	private ObservableList<T> data;
	/** Vrai pendant que le filtre remplace lui-même les éléments de la liste déroulante. */
	private boolean filtrage;
	private final ChangeListener<ObservableList<T>> itemsListener;

	public AutoCompleteComboBoxListener(final ComboBox<T> comboBox) {
		this.comboBox = comboBox;
		this.data = comboBox.getItems();

		Object precedent = comboBox.getProperties().get(CLE);
		if (precedent instanceof AutoCompleteComboBoxListener) {
			((AutoCompleteComboBoxListener<?>) precedent).retirer();
		}
		comboBox.getProperties().put(CLE, this);

		this.comboBox.setEditable(true);
		// Le texte tapé est rapproché des libellés (toString) : la valeur reste un élément de la
		// liste, ou null si aucun libellé ne correspond.
		this.comboBox.setConverter(new StringConverter<T>() {
			@Override
			public String toString(T objet) {
				return objet == null ? "" : objet.toString();
			}

			@Override
			public T fromString(String texte) {
				if (texte == null || texte.isEmpty()) {
					return null;
				}
				for (T objet : data) {
					if (objet != null && texte.equals(objet.toString())) {
						return objet;
					}
				}
				return null;
			}
		});

		itemsListener = (observable, anciens, nouveaux) -> {
			if (!filtrage && nouveaux != null) {
				data = nouveaux;
			}
		};
		this.comboBox.itemsProperty().addListener(itemsListener);
		this.comboBox.addEventHandler(KeyEvent.KEY_RELEASED, this);
	}

	/**
	 * Remplace la liste complète dans laquelle la recherche se fait.
	 */
	public void majData(ObservableList<T> data) {
		this.data = data;
	}

	@Override
	public void handle(KeyEvent event) {
		switch (event.getCode()) {
			case UP:
			case DOWN:
			case LEFT:
			case RIGHT:
			case HOME:
			case END:
			case TAB:
			case SHIFT:
			case CONTROL:
			case ALT:
			case ESCAPE:
				return;
			case ENTER:
				comboBox.hide();
				return;
			default:
				break;
		}

		String texte = comboBox.getEditor().getText();
		int caret = comboBox.getEditor().getCaretPosition();
		ObservableList<T> filtre = FXCollections.observableArrayList();
		for (T objet : data) {
			if (objet != null && correspond(objet.toString(), texte)) {
				filtre.add(objet);
			}
		}

		filtrage = true;
		try {
			comboBox.setItems(filtre);
		} finally {
			filtrage = false;
		}
		// Changer les éléments peut vider l'éditeur : le texte tapé est remis en place.
		comboBox.getEditor().setText(texte);
		comboBox.getEditor().positionCaret(Math.min(caret, texte.length()));

		if (!filtre.isEmpty() && !texte.isEmpty()) {
			comboBox.hide();
			Platform.runLater(comboBox::show);
		} else {
			comboBox.hide();
		}
	}

	/**
	 * @return vrai si chaque mot de la recherche se trouve dans le libellé.
	 */
	static boolean correspond(String libelle, String recherche) {
		String lib = sansAccent(libelle);
		for (String mot : sansAccent(recherche).trim().split("\\s+")) {
			if (!lib.contains(mot)) {
				return false;
			}
		}
		return true;
	}

	private static String sansAccent(String texte) {
		return Normalizer.normalize(texte, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toUpperCase();
	}

	/**
	 * Détache cet écouteur de la liste déroulante et lui rend sa liste complète.
	 */
	private void retirer() {
		comboBox.removeEventHandler(KeyEvent.KEY_RELEASED, this);
		comboBox.itemsProperty().removeListener(itemsListener);
		if (comboBox.getItems() != data) {
			filtrage = true;
			try {
				comboBox.setItems(data);
			} finally {
				filtrage = false;
			}
		}
	}
}
