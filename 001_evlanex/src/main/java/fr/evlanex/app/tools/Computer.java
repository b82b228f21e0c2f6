package fr.evlanex.app.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * Informations sur le poste.
 */
public class Computer {

	public static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	/**
	 * Liste les lecteurs connectés sous la forme "racine - description", par exemple
	 * "E:\ - Disque amovible". La racine se termine par le séparateur de fichiers : les appelants
	 * reprennent le texte avant le premier " - " et y ajoutent "GestionLocative".
	 * Sous Windows ce sont les lecteurs du poste ; ailleurs, les supports montés sous /media,
	 * /run/media, /Volumes et /mnt.
	 */
	public static List<String> getLecteursConnectes() {
		List<String> lecteurs = new ArrayList<>();
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			FileSystemView fsv = FileSystemView.getFileSystemView();
			for (File racine : File.listRoots()) {
				String description = fsv.getSystemDisplayName(racine);
				if (description == null || description.isEmpty()) {
					description = fsv.getSystemTypeDescription(racine);
				}
				lecteurs.add(racine.getPath() + " - " + (description == null ? "" : description));
			}
		} else {
			String utilisateur = System.getProperty("user.name");
			String[] dossiers = { "/media/" + utilisateur, "/run/media/" + utilisateur, "/media", "/Volumes", "/mnt" };
			for (String dossier : dossiers) {
				File[] montages = new File(dossier).listFiles();
				if (montages == null) {
					continue;
				}
				for (File montage : montages) {
					String lecteur = montage.getPath() + File.separator + " - " + montage.getName();
					if (montage.isDirectory() && montage.canWrite() && !lecteurs.contains(lecteur)) {
						lecteurs.add(lecteur);
					}
				}
			}
		}
		return lecteurs;
	}
}
