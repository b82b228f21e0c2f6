/*
 * Encrypts one database file with ChiffrementController.chiffrer, then decrypts it by hand. This
 * shows the output layout: salt, then IV, then AES-GCM ciphertext. The key is derived again from
 * the password and the stored salt.
 */
package fr.evlanex.app.chiffrement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The backup sent to the FTP is encrypted, and the editor can read it back with the key password. */
class ChiffrementControllerTest {

    @Test
    void sauvegardeChiffreePuisRelue(@TempDir Path dossier) throws Exception {
        // The 27-character phrase is repeated 1000 times so the plaintext is large, and any clear
        // copy of "base metier" would show up in the output.
        byte[] contenu = "base metier de la societe 1".repeat(1000).getBytes(StandardCharsets.UTF_8);
        File base = dossier.resolve("1-SOC-gesMetier.mv.db").toFile();
        Files.write(base.toPath(), contenu);

        List<File> chiffres = ChiffrementController.chiffrer(Arrays.asList(base), AlgorithmeChiffrement.AES, "motDePasseCle".toCharArray());

        assertEquals(1, chiffres.size());
        byte[] fichier = Files.readAllBytes(chiffres.get(0).toPath());
        // ISO-8859-1 maps each byte to one char, so the search runs on the raw bytes without
        // decoding errors.
        assertFalse(new String(fichier, StandardCharsets.ISO_8859_1).contains("base metier"));

        // The first TAILLE_SEL bytes are the salt, and the next TAILLE_IV bytes are the GCM IV.
        byte[] sel = Arrays.copyOfRange(fichier, 0, ChiffrementController.TAILLE_SEL);
        byte[] iv = Arrays.copyOfRange(fichier, ChiffrementController.TAILLE_SEL, ChiffrementController.TAILLE_SEL + ChiffrementController.TAILLE_IV);
        Cipher cipher = Cipher.getInstance(AlgorithmeChiffrement.AES.getTransformation());
        // A 128-bit tag length is used; a different key or tag length would make doFinal throw
        // instead of returning the plaintext.
        cipher.init(Cipher.DECRYPT_MODE, ChiffrementController.genererCle("motDePasseCle".toCharArray(), sel, AlgorithmeChiffrement.AES), new GCMParameterSpec(128, iv));
        // The ciphertext with its tag runs from TAILLE_SEL + TAILLE_IV to the end of the file.
        byte[] relu = cipher.doFinal(fichier, ChiffrementController.TAILLE_SEL + ChiffrementController.TAILLE_IV, fichier.length - ChiffrementController.TAILLE_SEL - ChiffrementController.TAILLE_IV);

        assertArrayEquals(contenu, relu);
    }
}
