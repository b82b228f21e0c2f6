package fr.evlanex.app.licence.key;

import fr.evlanex.app.licence.security.Crypter;

/**
 * Classe qui permet de chiffrer une licence.
 *
 */
public class LicenceCrypter extends Crypter {

    /**
     * Brouille la licence en entree.
     *
     * @param licenceToObfuscate
     * @return La licence brouillée.
     */
    @Override
    public String obfuscate(String licenceToObfuscate) {

        String licence = "";
        int poidsBase = 0;

        for (char lettre : licenceToObfuscate.toCharArray()) {
            int lettreInt = lettre;
            poidsBase = poidsBase + lettreInt;
        }

        String poidsLicenceStr = String.format("%03d", poidsBase);

        int control = (int) (Math.abs(Math.abs(
                Character.getNumericValue(poidsLicenceStr.charAt(0)) - Character.getNumericValue(poidsLicenceStr.charAt(1)))
                - Character.getNumericValue(poidsLicenceStr.charAt(2))) / 1.1);

        char toCrypt2[] = new char[licenceToObfuscate.length()];

        for (int i = 0; i < licenceToObfuscate.toCharArray().length; i++) {

            char lettre = licenceToObfuscate.toCharArray()[i];
            int lettreInt = lettre;

            if (lettreInt + control > 57 && lettreInt + control < 65) { // Si + controle tombe entre 9 et A alors on
                                                                        // repart de A.
                lettreInt = lettreInt + control - 58 + 65;
            } else if (lettreInt + control > 90) { // Si + controle est supérieur à Z alors on repart de 0.
                lettreInt = (lettreInt + control - 91) + 48;
            } else {
                lettreInt = lettreInt + control;
            }
            toCrypt2[i] = (char) lettreInt;
        }
        licence = new String(toCrypt2) + control + poidsLicenceStr;

        /*
         * Licence avec les lettres décalées à laquelle sont attachés le code de
         * contrôle et le poids en fin de licence pour des fonctions de vérification
         * par le client.
         */
        return licence;
    }

    /**
     * Transforme la licence brouillée en licence au format final client.
     *
     * @param licence
     * @return La licence finale formatée pour le client.
     */
    @Override
    public String transform(String licence) {
		
        StringBuilder licenceGeneree = new StringBuilder();

        licenceGeneree.append(licence.substring(0, 4))
                .append("-").append(licence.substring(4, 8))
                .append("-").append(licence.substring(8, 12))
                .append("-").append(licence.substring(12, 16));

        return licenceGeneree.toString();
    }
}
