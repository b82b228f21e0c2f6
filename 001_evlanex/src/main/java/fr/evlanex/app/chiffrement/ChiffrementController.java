package fr.evlanex.app.chiffrement;

import fr.evlanex.app.client.Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chiffrement des sauvegardes envoyées sur le FTP et empreinte des mots de passe envoyés à l'API.
 * <p>
 * Fichier chiffré : sel (16 octets) + IV (12 octets) + données chiffrées en AES/GCM (étiquette de 128 bits),
 * la clé de 256 bits étant dérivée du mot de passe par PBKDF2WithHmacSHA256 (65536 itérations).
 */
public class ChiffrementController {

    public static final int TAILLE_SEL = 16;
    public static final int TAILLE_IV = 12;
    public static final int ITERATIONS = 65536;
    public static final int TAILLE_CLE = 256;

    /**
     * Empreinte SHA-256 d'un texte, en hexadécimal minuscule.
     * @param texte le texte (par exemple le mot de passe de l'agence)
     * @return l'empreinte, ou null si le texte est null
     */
    public static String generateHash(String texte) {
        if (texte == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(texte.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Chiffre les fichiers avec le mot de passe de clé du client (PER_MDPCLE de la base centrale).
     * @param liste les fichiers à chiffrer
     * @param algorithme l'algorithme
     * @return les fichiers chiffrés, à côté des originaux (nom + extension de l'algorithme)
     * @throws Exception si le client n'a pas de mot de passe de clé ou si un fichier ne peut être chiffré
     */
    public static List<File> chiffrer(List<File> liste, AlgorithmeChiffrement algorithme) throws Exception {
        Client client = Client.getMyInstance();
        if (client == null || client.getMdpCle() == null || client.getMdpCle().isEmpty()) {
            throw new Exception("Aucune clé de chiffrement n'est définie pour ce client.");
        }
        return chiffrer(liste, algorithme, client.getMdpCle().toCharArray());
    }

    /**
     * Chiffre les fichiers avec le mot de passe donné.
     * @return les fichiers chiffrés, à côté des originaux (nom + extension de l'algorithme)
     */
    public static List<File> chiffrer(List<File> liste, AlgorithmeChiffrement algorithme, char[] motDePasse) throws Exception {
        List<File> listeRetour = new ArrayList<>();
        SecureRandom random = new SecureRandom();
        for (File fichier : liste) {
            byte[] sel = new byte[TAILLE_SEL];
            byte[] iv = new byte[TAILLE_IV];
            random.nextBytes(sel);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(algorithme.getTransformation());
            cipher.init(Cipher.ENCRYPT_MODE, genererCle(motDePasse, sel, algorithme), new GCMParameterSpec(128, iv));
            File fichierChiffre = new File(fichier.getAbsolutePath() + algorithme.getExtension());
            try (InputStream in = new FileInputStream(fichier);
                 OutputStream out = new FileOutputStream(fichierChiffre)) {
                out.write(sel);
                out.write(iv);
                try (CipherOutputStream cout = new CipherOutputStream(out, cipher)) {
                    in.transferTo(cout);
                }
            }
            listeRetour.add(fichierChiffre);
        }
        return listeRetour;
    }

    /** Clé dérivée du mot de passe et du sel. */
    public static SecretKeySpec genererCle(char[] motDePasse, byte[] sel, AlgorithmeChiffrement algorithme) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] cle = factory.generateSecret(new PBEKeySpec(motDePasse, sel, ITERATIONS, TAILLE_CLE)).getEncoded();
        return new SecretKeySpec(cle, algorithme.getAlgorithme());
    }
}
