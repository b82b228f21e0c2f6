package fr.evlanex.app.tools;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * DatePicker affichant les dates au format jj/mm/aaaa quelle que soit la langue du poste, et
 * acceptant une saisie rapide : "5/3/21", "05-03-2021", "050321", "05032021", "0503" ou "5/3"
 * (année en cours). Une saisie illisible garde la date précédente ; un champ vidé donne null.
 */
public class DatePickerSmart extends DatePicker {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/**
	 * "string" : conversion jj/mm/aaaa ci-dessus (valeur par défaut) ; toute autre valeur rend la
	 * conversion standard de DatePicker, selon la langue du poste.
	 */
	private String typeConverter;

	public DatePickerSmart() {
		this(null);
	}

	public DatePickerSmart(LocalDate date) {
		super(date);
		setTypeConverter("string");
	}

	public String getTypeConverter() {
		return typeConverter;
	}

	public void setTypeConverter(String typeConverter) {
		this.typeConverter = typeConverter;
		if ("string".equals(typeConverter)) {
			setConverter(new StringConverter<LocalDate>() {
				@Override
				public String toString(LocalDate date) {
					return date == null ? "" : FORMAT.format(date);
				}

				@Override
				public LocalDate fromString(String texte) {
					if (texte == null || texte.trim().isEmpty()) {
						return null;
					}
					LocalDate date = lireDate(texte.trim(), LocalDate.now());
					return date != null ? date : getValue();
				}
			});
		} else {
			setConverter(null);
		}
	}

	/**
	 * Lit une date saisie jour, mois puis année.
	 *
	 * @param texte saisie non vide
	 * @param aujourdhui date donnant l'année quand elle manque
	 * @return la date, ou null si la saisie n'en donne pas une
	 */
	static LocalDate lireDate(String texte, LocalDate aujourdhui) {
		String[] parties = texte.split("[/.\\- ]+");
		if (parties.length == 1) {
			String chiffres = parties[0];
			if (!chiffres.matches("\\d+")) {
				return null;
			}
			switch (chiffres.length()) {
				case 4:
					parties = new String[] { chiffres.substring(0, 2), chiffres.substring(2, 4) };
					break;
				case 6:
				case 8:
					parties = new String[] { chiffres.substring(0, 2), chiffres.substring(2, 4), chiffres.substring(4) };
					break;
				default:
					return null;
			}
		}
		if (parties.length < 2 || parties.length > 3) {
			return null;
		}
		try {
			int jour = Integer.parseInt(parties[0]);
			int mois = Integer.parseInt(parties[1]);
			int annee = aujourdhui.getYear();
			if (parties.length == 3) {
				annee = Integer.parseInt(parties[2]);
				// Sur deux chiffres, l'année va jusqu'à trente ans après l'année en cours :
				// "30" donne 2030, "60" donne 1960 (en 2026).
				if (parties[2].length() <= 2) {
					annee += 2000;
					if (annee > aujourdhui.getYear() + 30) {
						annee -= 100;
					}
				}
			}
			return LocalDate.of(annee, mois, jour);
		} catch (Exception e) {
			return null;
		}
	}
}
