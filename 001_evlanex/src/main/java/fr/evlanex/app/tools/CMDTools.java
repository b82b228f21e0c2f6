package fr.evlanex.app.tools;

import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.exception.ExceptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lance une commande système sans attendre sa fin.
 * <br/>
 * Les appelants écrivent des commandes Windows : {@code explorer.exe "<dossier>"},
 * {@code notepad.exe "<fichier>"}, {@code cmd /c start <adresse>}, ou le chemin d'un programme
 * suivi d'un fichier entre guillemets. Sous Windows la commande est lancée telle quelle. Ailleurs,
 * un programme Windows est remplacé par l'ouverture de sa cible avec l'application par défaut du
 * poste (xdg-open, ou open sur Mac) ; un programme présent sur le poste est lancé avec sa cible.
 */
public class CMDTools {

	public static void executeCommand(String command) {
		try {
			List<String> commande = traduire(command,
					System.getProperty("os.name").toLowerCase().startsWith("windows"),
					Computer.isMac());
			if (commande.isEmpty()) {
				throw new EVLANEXException("Ce programme Windows ne peut pas être lancé sur ce poste : " + command, null);
			}
			ProcessBuilder pb = new ProcessBuilder(commande);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.start();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}

	/**
	 * Découpe la commande en programme et arguments pour ce poste.
	 *
	 * @param command commande écrite par l'appelant
	 * @param windows vrai sous Windows
	 * @param mac vrai sous Mac
	 * @return le programme et ses arguments ; une liste vide si rien ne peut être lancé
	 */
	static List<String> traduire(String command, boolean windows, boolean mac) {
		List<String> commande = new ArrayList<>();
		String texte = command == null ? "" : command.trim();
		if (windows) {
			if (!texte.isEmpty()) {
				commande.add("cmd");
				commande.add("/c");
				commande.add(texte);
			}
			return commande;
		}

		String programme;
		String cible;
		String minuscule = texte.toLowerCase();
		if (minuscule.startsWith("cmd /c start ")) {
			programme = "";
			cible = texte.substring("cmd /c start ".length());
		} else if (texte.contains("\"")) {
			programme = texte.substring(0, texte.indexOf('"')).trim();
			cible = texte.substring(texte.indexOf('"'));
		} else if (minuscule.startsWith("explorer.exe ") || minuscule.startsWith("notepad.exe ")) {
			programme = texte.substring(0, texte.indexOf(' '));
			cible = texte.substring(texte.indexOf(' '));
		} else {
			programme = texte;
			cible = "";
		}
		cible = cible.replace("\"", "").trim();
		// Les chemins écrits avec "\" pour Windows sont remis au format du poste.
		if (!cible.contains("://")) {
			cible = cible.replace('\\', File.separatorChar);
		}

		boolean programmeWindows = programme.isEmpty()
				|| programme.toLowerCase().endsWith(".exe")
				|| programme.matches("^[A-Za-z]:\\\\.*");
		if (programmeWindows) {
			if (!cible.isEmpty()) {
				commande.add(mac ? "open" : "xdg-open");
				commande.add(cible);
			}
		} else {
			commande.add(programme);
			if (!cible.isEmpty()) {
				commande.add(cible);
			}
		}
		return commande;
	}
}
