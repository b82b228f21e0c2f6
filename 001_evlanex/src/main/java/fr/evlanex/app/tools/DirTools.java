/*
 * Filesystem helpers built on java.io.File and NIO channels: creating directories, deleting
 * recursively, copying, moving, listing subdirectories and finding a folder by the prefix of its
 * name. Creation and deletion report failures to ExceptionManager instead of throwing. Copying and
 * moving let I/O exceptions reach the caller.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.exception.ExceptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class DirTools {

	public static void Create(String file) {
		File f;
		try {
			f = new File(file);
			f.setWritable(true);
			f.setExecutable(true);
			f.setReadable(true);
			// mkdirs also creates every missing parent, so a nested path is built in one call.
			f.mkdirs();
		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		}
	}

	public static void CreateDirServer(String chemin) {
		try {
			Create(chemin);
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}

	public static void Delete(String file) {
		Delete(new File(file));
	}

	public static void Delete(File file) {
		try {
			if (file.isDirectory()) {
				// Children are removed depth-first before the entry itself, since File.delete does
				// not remove a directory that still has content.
				for (File entry : file.listFiles()) {
					Delete(entry);
				}
			}
			file.delete();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
	}

	public static void Copie(String origine, String dest) throws FileNotFoundException, IOException {

		FileChannel in = null;
		FileChannel out = null;

		try {
			in = new FileInputStream(origine).getChannel();
			out = new FileOutputStream(dest).getChannel();
			long position = 0;
			long size = in.size();
			long n = 0;
			// transferTo may move fewer bytes than requested, so position advances by each
			// returned count until size is reached or a call returns 0.
			while (position < size && (n = in.transferTo(position, size - position, out)) > 0) {
				position += n;
			}
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					throw new UnsupportedOperationException("Erreur lors de la copie (1)");
				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					ExceptionManager.showException(e);
				}
		}

	}

	public static void Copie(ArrayList<String> listeParametres) throws FileNotFoundException, IOException {
		// The list must hold the source path at index 0 and the destination at index 1; the copy
		// then works like the two-string version.
		String origine = listeParametres.get(0);
		String dest = listeParametres.get(1);

		FileChannel in = null;
		FileChannel out = null;

		try {
			in = new FileInputStream(origine).getChannel();
			out = new FileOutputStream(dest).getChannel();
			long position = 0;
			long size = in.size();
			long n = 0;
			while (position < size && (n = in.transferTo(position, size - position, out)) > 0) {
				position += n;
			}
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					throw new UnsupportedOperationException("Erreur lors de la copie (1)");
				}
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					ExceptionManager.showException(e);
				}
		}

	}

	public static void Move(String origine, String dest) throws IOException {
		// The source is deleted only after Copie returns without an exception.
		Copie(origine, dest);
		Delete(origine);
	}

	public static List<File> listDir(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		List<File> liste = new ArrayList<File>();
		// listFiles returns null when dir does not exist or is not a directory, which leaves the
		// list empty.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					liste.add(files[i]);
				}
			}
		}
		return liste;
	}

	/**
	 * Recherche parmi les sous-répertoires de dir celui dont le nom, avant le
	 * caractère '@', correspond au code recherché
	 * 
	 * @param recherche
	 *            String Le code-dossier recherché
	 * @param dir
	 *            String Le répertoire parent des répertoires-dossiers
	 * @return String le chemin du répertoire trouvé, ou null
	 */
	public static String FindDir(String recherche, String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// A name such as 12@Dupont yields the code 12, the part before '@'. Directories
				// named Default, Archives or Sauvegardes are never returned, and the first match
				// in listFiles order wins.
				if (files[i].isDirectory() && files[i].getName().split("@")[0].equals(recherche)
						&& !files[i].getName().equals("Default") && !files[i].getName().equals("Archives") && !files[i].getName().equals("Sauvegardes")) {
					// The name is appended to dir with no separator, so dir must already end with
					// one.
					return dir + files[i].getName();
				}
			}
		}
		return null;
	}

	/**
	 * Recherche parmi les sous-répertoires de dir celui dont le nom, avant le
	 * caractère '-', correspond au numéro recherché
	 * 
	 * @param recherche
	 *            String Le numéro de dossier recherché
	 * @param dir
	 *            String Le répertoire parent des répertoires-dossiers
	 * @return String le chemin du répertoire trouvé, ou null
	 */
	public static String FindDirByNum(String recherche, String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// The prefix before '-' is trimmed, so a directory named 12 - Dupont matches the
				// number 12.
				if (files[i].isDirectory() && files[i].getName().split("-")[0].trim().equals(recherche)) {
					return dir + files[i].getName();
				}
			}
		}
		return null;
	}

	public static void CopieServer(String path, String newPath) throws IOException {
		Copie(path, newPath);
	}
}
