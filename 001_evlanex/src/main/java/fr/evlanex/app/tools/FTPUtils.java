package fr.evlanex.app.tools;

import fr.evlanex.app.parametre.ManageParametres;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Échanges avec le serveur FTP de l'éditeur : dépôt des sauvegardes chiffrées des clients et
 * téléchargement des indices INSEE.
 * <br/>
 * Le serveur et les comptes sont lus dans les paramètres Info (voir {@link ManageParametres}) :
 * ftpServeur, ftpPort, puis ftpSauvegardeIdentifiant / ftpSauvegardeMotDePasse pour les
 * sauvegardes et ftpIndicesIdentifiant / ftpIndicesMotDePasse pour les indices. Une clé absente
 * lève une MissingResourceException, affichée par l'appelant.
 */
public class FTPUtils {

	/**
	 * @return un client connecté au compte des sauvegardes, en mode passif et binaire.
	 */
	public static FTPClient connectSauvegarde() throws IOException {
		return connect("ftpSauvegarde");
	}

	/**
	 * @return un client connecté au compte des indices, en mode passif et binaire.
	 */
	public static FTPClient connectIndicesSociete() throws IOException {
		return connect("ftpIndices");
	}

	private static FTPClient connect(String compte) throws IOException {
		String serveur = ManageParametres.getParameter("ftpServeur", "Info");
		int port = Integer.parseInt(ManageParametres.getParameter("ftpPort", "Info").trim());
		String identifiant = ManageParametres.getParameter(compte + "Identifiant", "Info");
		String motDePasse = ManageParametres.getParameter(compte + "MotDePasse", "Info");

		FTPClient client = new FTPClient();
		client.connect(serveur, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException("Le serveur FTP " + serveur + " a refusé la connexion.");
		}
		if (!client.login(identifiant, motDePasse)) {
			client.disconnect();
			throw new IOException("Le serveur FTP " + serveur + " a refusé l'identifiant " + identifiant + ".");
		}
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client;
	}

	/**
	 * Dépose un fichier local sur le serveur.
	 *
	 * @param client client connecté
	 * @param fichierLocal chemin du fichier local
	 * @param fichierDistant chemin du fichier sur le serveur
	 */
	public static void uploadFile(FTPClient client, String fichierLocal, String fichierDistant) throws IOException {
		try (InputStream in = new FileInputStream(fichierLocal)) {
			if (!client.storeFile(fichierDistant, in)) {
				throw new IOException("Dépôt de " + fichierLocal + " impossible : " + client.getReplyString());
			}
		}
	}

	/**
	 * Télécharge un dossier du serveur et ses sous-dossiers dans un dossier local, créé s'il
	 * manque. Les fichiers locaux de même nom sont remplacés.
	 *
	 * @param client client connecté
	 * @param dossierDistant dossier sur le serveur, par exemple "/RessourcesGL/INSEE/"
	 * @param dossierLocal dossier local
	 */
	public static void downloadDir(FTPClient client, String dossierDistant, String dossierLocal) throws IOException {
		String distant = dossierDistant.endsWith("/") ? dossierDistant : dossierDistant + "/";
		File local = new File(dossierLocal);
		local.mkdirs();
		for (FTPFile fichier : client.listFiles(distant)) {
			String nom = fichier.getName();
			if (nom.equals(".") || nom.equals("..")) {
				continue;
			}
			if (fichier.isDirectory()) {
				downloadDir(client, distant + nom, new File(local, nom).getPath());
			} else {
				try (OutputStream out = new FileOutputStream(new File(local, nom))) {
					if (!client.retrieveFile(distant + nom, out)) {
						throw new IOException("Téléchargement de " + distant + nom + " impossible : " + client.getReplyString());
					}
				}
			}
		}
	}
}
