package fr.evlanex.app.licence.security;

import fr.evlanex.app.main.InitLogiciel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Clés de la licence : la paire RSA qui scelle le fichier licence.evlanex, les alphabets des chiffrements
 * de la clé de produit et des codes de lots, et les clés des codes de lots.
 */
public class KeyManager {

	/** Taille des clés RSA : un champ de la licence scellé doit tenir dans un bloc RSA. */
	private static final int TAILLE_CLE_RSA = 2048;

	/** Alphabet du chiffrement de la clé de produit. */
	public static String[] alphabet = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	/** Alphabet du chiffrement des codes de lots (uniquement des chiffres). */
	public static String[] alphabetLot = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

	/** Numéro agenda du client, pris dans la licence lors d'une demande de lots. */
	public static String numAgenda;

	/** Clé de l'éditeur pour les codes de réponse des lots (inconnue : valeur masquée). */
	public static String privateKeyLot = "<LOT_PRIVATE_KEY>";

	/** Décalage aléatoire (10 à 99) du dernier code de lot généré. */
	public static int random;

	/**
	 * Génère une nouvelle paire de clés RSA et l'enregistre dans mainDir/application (public.key, private.key).
	 * @throws Exception si les fichiers ne peuvent être écrits
	 */
	public static void generatePair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(TAILLE_CLE_RSA);
		KeyPair pair = generator.generateKeyPair();
		File dir = new File(InitLogiciel.mainDir + File.separator + "application");
		dir.mkdirs();
		Files.write(new File(dir, "public.key").toPath(), pair.getPublic().getEncoded());
		Files.write(new File(dir, "private.key").toPath(), pair.getPrivate().getEncoded());
	}

	/**
	 * Lit une clé publique RSA (format X.509) écrite par generatePair.
	 * @param fileName chemin du fichier
	 */
	public static PublicKey readPublicKeyFromFile(String fileName) throws Exception {
		byte[] cle;
		try (FileInputStream in = new FileInputStream(fileName)) {
			cle = in.readAllBytes();
		}
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(cle));
	}

	/**
	 * Lit une clé privée RSA (format PKCS#8) écrite par generatePair.
	 * @param fileName chemin du fichier
	 */
	public static PrivateKey readPrivateKeyFromFile(String fileName) throws Exception {
		byte[] cle;
		try (FileInputStream in = new FileInputStream(fileName)) {
			cle = in.readAllBytes();
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(cle));
	}

	/**
	 * Clé des codes de demande de lots : le numéro agenda suivi du décalage sur deux chiffres.
	 */
	public static String getPublicKey() {
		return numAgenda + String.format("%02d", random);
	}
}
