/*
 * Generates a key pair under mainDir/application and round-trips a list through RSA. The list is
 * sealed with the public key file and unsealed with the private key file.
 */
package fr.evlanex.app.licence.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.evlanex.app.main.InitLogiciel;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The key pair written in mainDir/application seals the licence fields and reads them back. */
class KeyManagerTest {

    @Test
    void paireEcriteScelleEtRelitLesLotsDeVingtSocietes(@TempDir Path dossier) throws Exception {
        // mainDir is static and shared, so it is pointed at a temporary folder and restored in
        // finally for the other tests.
        String ancien = InitLogiciel.mainDir;
        InitLogiciel.mainDir = dossier.toString();
        try {
            KeyManager.generatePair();
            String app = dossier + File.separator + "application" + File.separator;

            ArrayList<String> lotsParSociete = new ArrayList<>();
            for (int i = 1; i <= 20; i++) {
                // %02d zero-pads the index, giving the 20 strings "01300" to "20300".
                lotsParSociete.add(String.format("%02d", i) + "300");
            }
            Cipher c = Cipher.getInstance("RSA");
            c.init(Cipher.ENCRYPT_MODE, KeyManager.readPublicKeyFromFile(app + "public.key"));
            // SealedObject serializes the list and encrypts the bytes with the cipher given here.
            SealedObject scelle = new SealedObject(lotsParSociete, c);

            Cipher d = Cipher.getInstance("RSA");
            d.init(Cipher.DECRYPT_MODE, KeyManager.readPrivateKeyFromFile(app + "private.key"));
            // List.equals compares element by element, so every string must come back in the same
            // order.
            assertEquals(lotsParSociete, scelle.getObject(d));
        } finally {
            InitLogiciel.mainDir = ancien;
        }
    }
}
