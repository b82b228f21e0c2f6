package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Classe permettant de sérialiser et désérialiser un Object.
 */
public class SerializationManager {

	/**
	 * Permet de sérialiser l'objet objectToSerialize dans l'emplacement fileName
	 * @param objectToSerialize L'object à sérialiser
	 * @param fileName l'emplacement du fichier souhaité
	 */
	public static <T> void serialize(T objectToSerialize, String fileName) {

		// Both arguments are checked before the file is opened, so a rejected call never creates
		// or truncates a file.
		if (fileName == null) {
			throw new IllegalArgumentException("Impossible de sauvegarder.");
		}

		if (objectToSerialize == null) {
			throw new IllegalArgumentException("Rien à sauvegarder.");
		}

		try (FileOutputStream fos = new FileOutputStream(fileName); ObjectOutputStream oos = new ObjectOutputStream(fos);) {
			oos.writeObject(objectToSerialize);
		} catch (IOException ioException) {
			// Write errors are shown to the user and not rethrown, so the caller cannot tell
			// whether the file was written.
			ExceptionManager.showException(ioException);
		}
	}

	/**
	 * Permet de désérialiser l'objet contenu dans le fichier fileToDeserialize
	 * @param fileToDeserialize l'emplacement du fichier sauvegardé
	 * @param classBeingDeserialized la classe de l'objet attendu
	 * @return L'objet lu dans le fichier
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static <T>  T deserialize(String fileToDeserialize, Class<T> classBeingDeserialized) throws IOException, ClassNotFoundException {

		if (fileToDeserialize == null) {
			throw new IllegalArgumentException("Impossible de lire le fichier sauvegardé.");
		}

		if (classBeingDeserialized == null) {
			throw new IllegalArgumentException("Impossible de lire le fichier sauvegardé.");
		}

		T objectOut = null;
		try (FileInputStream fis = new FileInputStream(fileToDeserialize); ObjectInputStream ois = new ObjectInputStream(fis);) {
			// This cast is unchecked. A stored object of another type is not detected here, only
			// at the caller's use. classBeingDeserialized is only checked for null, and read
			// errors propagate to the caller.
			objectOut = (T) ois.readObject();
		}

		return objectOut;
	}

}
