package fr.evlanex.app.utils;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Recherche d'un fichier sur le disque.
 */
public class Finder {

	/**
	 * Cherche un fichier par son nom, sans tenir compte de la casse, dans un dossier et ses
	 * sous-dossiers. Les dossiers illisibles sont passés.
	 *
	 * @param dossier dossier de départ
	 * @param nom nom du fichier, par exemple "winword.exe"
	 * @return le chemin complet du premier fichier trouvé, "" si aucun (ou si le dossier n'existe
	 *         pas)
	 * @throws IOException si le parcours échoue
	 */
	public static String searchFile(String dossier, String nom) throws IOException {
		Path depart = Paths.get(dossier);
		if (!Files.isDirectory(depart)) {
			return "";
		}
		final String[] trouve = { "" };
		Files.walkFileTree(depart, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path fichier, BasicFileAttributes attrs) {
				if (fichier.getFileName() != null && fichier.getFileName().toString().equalsIgnoreCase(nom)) {
					trouve[0] = fichier.toAbsolutePath().toString();
					return FileVisitResult.TERMINATE;
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path fichier, IOException exc) {
				return FileVisitResult.CONTINUE;
			}
		});
		return trouve[0];
	}
}
