package fr.evlanex.app.licence.key;

import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.Licence;
import fr.evlanex.app.licence.security.PlainLicence;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.SerializationManager;

import java.io.File;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class LicenceProvider {

    public static String generate(String toCrypt) {

        LicenceCrypter licenceCrypter = new LicenceCrypter();
        // Temps 1 : Algorithme de cryptage.
        String licence = licenceCrypter.obfuscate(toCrypt);
        // Temps 2 : Chiffrer le résultat du Temps 1.
        licence = licenceCrypter.crypt(licence, "YOUR_LICENCE_KEY", KeyManager.alphabet);
        // Temps 3 : formater la licence au format client / C'est la licence
        // client.
        licence = licenceCrypter.transform(licence);
        return licence;
    }

    /**
     * Fonction qui va créer la licence cryptée et la sauvegarder sous licence.evlanex
     * dans le dossier application, pour pouvoir être lue par le logiciel.
     *
     * @param plainLicence
     * @throws Exception
     */
    public static void encryptLicence(PlainLicence plainLicence) throws Exception {
        PublicKey pubKey = KeyManager
                .readPublicKeyFromFile(InitLogiciel.mainDir + File.separator + "application" + File.separator + "public.key");
        Cipher c = Cipher.getInstance("RSA");
        c.init(Cipher.ENCRYPT_MODE, pubKey);
        Licence.cipher = c;
        Licence licence = new Licence(plainLicence);
        Licence.cipher = null;

        SerializationManager.serialize(licence,
                InitLogiciel.mainDir + File.separator + "application" + File.separator + "licence.evlanex");
    }
}
