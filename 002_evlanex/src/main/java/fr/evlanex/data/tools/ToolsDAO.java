/*
 * Static helpers that trim strings to a length limit, returning empty text when too long or null,
 * and turn SQL dates into a year or LocalDate.
 */
package fr.evlanex.data.tools;

import java.sql.Date;
import java.time.LocalDate;

public class ToolsDAO {
	
	/**
	 * Must be set before the logging convertLength meets an oversized value; entries pile up
	 * across calls.
	 */
	public static StringBuilder remarqueError;

	/**
	 * With " abc " and length 2, the trimmed text has three characters, so the untrimmed input is
	 * logged and "" is returned.
	 */
	public static String convertLength(String string, String error, int length) {
		String donnees = "";
		if (string != null) {
			if (string.trim().length() > length) {
				remarqueError.append("\nErr" + error + ":" + string);
			} else {
				donnees = string.trim();
			}
		}
		return donnees;
	}
	public static String convertLength(String string, int length) {
		String donnees = "";
		if (string != null) {
			if (string.trim().length() > length) {
			} else {
				donnees = string.trim();
			}
		}
		return donnees;
	}
	
	/**
	 * A null date gives 0.
	 */
	public static int convertDateToYear(java.sql.Date date) {
		if (date != null) {
			return date.toLocalDate().getYear();
		}
		return 0;
	}
	
	public static LocalDate convertDateToLocalDate(java.sql.Date date) {
		if (date != null) {
			return date.toLocalDate();
		}
		return null;
	}
}
