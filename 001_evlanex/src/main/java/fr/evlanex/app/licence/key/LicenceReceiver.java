package fr.evlanex.app.licence.key;

import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.Licence;
import fr.evlanex.app.licence.security.PlainLicence;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.SerializationManager;

import java.io.File;
import java.security.PrivateKey;

import javax.crypto.Cipher;

public class LicenceReceiver {

    /**
     * Lecteur de licence.
     *
     * @param licenceCryp
     * @return
     * @throws Exception
     */
    public static String read(String licenceCryp) throws Exception {

        LicenceDecrypter licenceDecrypter = new LicenceDecrypter();
        // Temps 4 : Déchiffrer la licence et la formater.
        // Vérifier la taille de la licence et retirer les séparateurs.
        String licence = licenceDecrypter.decompose(licenceCryp);
        // Décrypter la licence pour pouvoir faire des vérifications.
        licence = licenceDecrypter.decrypt(licence, "YOUR_LICENCE_KEY", KeyManager.alphabet);
        // Décrypter la licence et afficher les infos de la licence.
        licence = licenceDecrypter.show(licence);

        return licence;
    }
    
    public static Licence decryptLicence() throws Exception {

        Cipher dec = Cipher.getInstance("RSA");
        PrivateKey priKey = KeyManager.readPrivateKeyFromFile(InitLogiciel.mainDir + File.separator + "application" + File.separator + "private.key");
        dec.init(Cipher.DECRYPT_MODE, priKey);
        Licence.cipher = dec;
        Licence licence = (Licence) SerializationManager.deserialize(InitLogiciel.mainDir + File.separator + "application" + File.separator + "licence.evlanex", Licence.class);
        return licence;
    }
    
    /**
     * Transforme la clé de licence en objet licence.
     *
     * @param licenceCryp
     * @return
     * @throws Exception
     */
    public static PlainLicence transformToLicenceObject(String licenceCryp) throws Exception {

        LicenceDecrypter licenceDecrypter = new LicenceDecrypter();
        // Temps 4 : Déchiffrer la licence et la formater.
        // Vérifier la taille de la licence et retirer les séparateurs.
        String licence = licenceDecrypter.decompose(licenceCryp);
        // Décrypter la licence pour pouvoir faire des vérifications.
        licence = licenceDecrypter.decrypt(licence, "YOUR_LICENCE_KEY", KeyManager.alphabet);
        // Créer l'objet licence à partir de la licence décryptée.
        PlainLicence plainLicence = licenceDecrypter.createLicenceObject(licence);
        plainLicence.setCleProduit(licenceCryp);
        return plainLicence;
    }
}
