package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Téléchargement d'un fichier.
 */
public class DownloadFile {

	/**
	 * Télécharge l'adresse donnée dans le dossier donné, sous le nom qui suit le dernier "/" de
	 * l'adresse. Le dossier est créé s'il manque. Les erreurs sont affichées.
	 *
	 * @param adresse adresse du fichier
	 * @param dossier dossier de destination
	 */
	public static void getFile(String adresse, String dossier) {
		try {
			String nom = adresse.substring(adresse.lastIndexOf('/') + 1);
			File dir = new File(dossier);
			dir.mkdirs();
			try (InputStream in = new URL(adresse).openStream()) {
				Files.copy(in, new File(dir, nom).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}
}
