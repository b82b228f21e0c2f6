package fr.evlanex.app.licence.key;

import fr.evlanex.app.licence.security.Decrypter;
import fr.evlanex.app.licence.security.PlainLicence;

/**
 * Classe qui permet de déchiffrer une licence.
 *
 */
public class LicenceDecrypter extends Decrypter {

    // Patterns de vérification validité licence.
    private static final String patternInt = "^[0-9]+$";
    private static final String patternStr = "^[A-Z]+$";

    /**
     * Déchiffre la licence cryptée.
     *
     * @param licenceToTranslate
     * @return
     */
    @Override
    public String translate(String licenceToTranslate) {

        String licence = "";
        int controlDec = licenceToTranslate.charAt(12) - 48;
        char toDecrypt[] = new char[12];

        for (int i = 0; i < 12; i++) {

            char lettre = licenceToTranslate.toCharArray()[i];
            int lettreInt = lettre;

            if (lettreInt - controlDec < 65 && lettreInt - controlDec > 57) { // Si - controle tombe entre 9 et A
                lettreInt = (lettreInt - 65 + 58) - controlDec; // alors on repart de 9.
            } else if (lettreInt - controlDec < 48) { // Si inférieur à 0 alors on repart de Z.
                lettreInt = (lettreInt - 48 + 91) - controlDec;
            } else {
                lettreInt = lettreInt - controlDec;
            }
            toDecrypt[i] = (char) lettreInt;

        }
        licence = new String(toDecrypt);

        return licence;
    }

    /**
     * Isole la partie cryptée de la licence.
     *
     * @param licenceCryp
     * @return Licence partielle cryptée.
     * @throws Exception Exception si la taille de la licence réellement
     *                   renseignée est incorrecte.
     */
    @Override
    public String decompose(String licenceCryp) throws Exception {

        StringBuilder licenceClient = new StringBuilder();
        if (licenceCryp.length() == 19) {
            licenceClient.append(licenceCryp.substring(0, 4))
                    .append(licenceCryp.substring(5, 9))
                    .append(licenceCryp.substring(10, 14))
                    .append(licenceCryp.substring(15, 19));
            return licenceClient.toString();
        } else {
            throw new Exception("La taille de la licence est incorrecte.");
        }

    }

    /**
     * Vérifie la validité de la licence décryptée et l'affiche si elle est
     * correcte.
     *
     * @param licenceDecryp
     * @return
     * @throws Exception Exception si le caractère de contrôle et le poids ne
     *                   correspondent pas.
     * @throws Exception Exception si la licence est malformée.
     * @throws Exception Exception si le poids est incorrect.
     * @throws Exception Exception si le poids ou le caractère de contrôle ne sont
     *                   pas des nombres.
     */
    @Override
    public String show(String licenceDecryp) throws Exception {

        StringBuilder infoLicence = new StringBuilder();

        String partLog1 = licenceDecryp.substring(12, 13);
        String partLog2 = licenceDecryp.substring(13, 16);

        if ((partLog1 + partLog2).matches(patternInt)) { // Vérifie que le poids et le caractère de contrôle soient
                                                        // bien des nombres.
            String licenceInfo = translate(licenceDecryp);

            String part1 = licenceInfo.substring(0, 4); // Num agenda
            String part2 = licenceInfo.substring(4, 7); // Utilisateur - correspond au trigramme du client.
            String part3 = licenceInfo.substring(7, 8); // Logiciel optionné par le client.
            String part4 = licenceInfo.substring(8, 10); // Nombre de postes.
            String part5 = licenceInfo.substring(10, 12); // Numéro de la licence.
            int controlDec = licenceDecryp.charAt(12) - 48;

            if ((part1 + part3 + part4 + part5).matches(patternInt) && part2.matches(patternStr)) { // Vérifie le format de chaque partie.
                /*
                 * Temps 5 : pour la vérification, il faut vérifier que le poids mathématique de
                 * la partie chiffrée correspond bien au poids attaché en fin de licence.
                 */
                int poids = 0;

                for (char lettre : licenceInfo.toCharArray()) {
                    int lettreInt = lettre;
                    poids = poids + lettreInt;
                }
                if (poids == Integer.parseInt(partLog2)) { // Vérifie que le poids soit bien le poids de la licence.

                    /*
                     * Temps 6 : de même, il faut s'assurer que le caractère de contrôle
                     * correspond bien au poids de la licence.
                     */
                    String poidsLicenceStr = String.format("%03d", poids);

                    int poids1 = Character.getNumericValue(poidsLicenceStr.charAt(0));
                    int poids2 = Character.getNumericValue(poidsLicenceStr.charAt(1));
                    int poids3 = Character.getNumericValue(poidsLicenceStr.charAt(2));

                    if (controlDec == (int) (Math.abs(Math.abs(poids1 - poids2) - poids3) / 1.1)) {
                        /*
                         * Temps 7 : si le code de contrôle est valide, la licence aussi. On peut la
                         * montrer au client le cas échéant.
                         */
                        String numAgenda = part1;
                        String utilisateur = part2;
                        String logiciel = "";
                        String nbPostes = part4;

                        if (part3.equals("9")) {
                            logiciel = "TOUS";
                        } else if (part3.equals("1")) {
                            logiciel = "GESTION";
                        } else if (part3.equals("2")) {
                            logiciel = "SYNDIC";
                        } else {
                            logiciel = "AUCUN";
                        }

                        if (nbPostes.equals("99")) {
                            nbPostes = "Infini";
                        }

                        infoLicence.append("-------- Test de la licence... -------- ");
                        infoLicence.append("\n");
                        infoLicence.append("Numéro agenda : ").append(numAgenda).append("\n");
                        infoLicence.append("Utilisateur : ").append(utilisateur).append("\n");
                        infoLicence.append("Logiciel : ").append(logiciel).append("\n");
                        infoLicence.append("Nombre de postes : ").append(nbPostes).append("\n");
                        infoLicence.append("Licence n° ").append(part5).append("\n");
                        infoLicence.append("-------- Licence correcte. -------- ");

                        return infoLicence.toString();

                    } else { // Si le caractère de contrôle est faux.
                        throw new Exception("Le caractère de contrôle et le poids ne correspondent pas.");
                    }

                } else { // Si le poids est faux.
                    throw new Exception("Le poids est incorrect.");
                }
            } else { // S'il manque un élément de la licence ou qu'il n'est pas correct.
                throw new Exception("La licence est malformée.");
            }
        } else { // Si le poids ou le caractère de contrôle ne sont pas des nombres.
            throw new Exception("Le poids ou le caractère de contrôle ne sont pas des nombres.");
        }
    }
    
    
    /**
     * Crée l'objet licence
     *
     * @param licenceDecryp
     * @return
     * @throws Exception Exception si le caractère de contrôle et le poids ne
     *                   correspondent pas.
     * @throws Exception Exception si la licence est malformée.
     * @throws Exception Exception si le poids est incorrect.
     * @throws Exception Exception si le poids ou le caractère de contrôle ne sont
     *                   pas des nombres.
     */
    public PlainLicence createLicenceObject(String licenceDecryp) throws Exception {

        PlainLicence plainLicence = new PlainLicence();
        String partLog1 = licenceDecryp.substring(12, 13);
        String partLog2 = licenceDecryp.substring(13, 16);

        if ((partLog1 + partLog2).matches(patternInt)) { // Vérifie que le poids et le caractère de contrôle soient
            // bien des nombres.
            String licenceInfo = translate(licenceDecryp);

            String part1 = licenceInfo.substring(0, 4); // Num agenda
            String part2 = licenceInfo.substring(4, 7); // Utilisateur - correspond au trigramme du client.
            String part3 = licenceInfo.substring(7, 8); // Logiciel optionné par le client.
            String part4 = licenceInfo.substring(8, 10); // Nombre de postes.
            String part5 = licenceInfo.substring(10, 12); // Numéro de la licence.
            int controlDec = licenceDecryp.charAt(12) - 48;

            if ((part1 + part3 + part4 + part5).matches(patternInt) && part2.matches(patternStr)) { // Vérifie le format de chaque partie.
                /*
                 * Temps 5 : pour la vérification, il faut vérifier que le poids mathématique de
                 * la partie chiffrée correspond bien au poids attaché en fin de licence.
                 */
                int poids = 0;

                for (char lettre : licenceInfo.toCharArray()) {
                    int lettreInt = lettre;
                    poids = poids + lettreInt;
                }
                if (poids == Integer.parseInt(partLog2)) { // Vérifie que le poids soit bien le poids de la licence.

                    /*
                     * Temps 6 : de même, il faut s'assurer que le caractère de contrôle
                     * correspond bien au poids de la licence.
                     */
                    String poidsLicenceStr = String.format("%03d", poids);

                    int poids1 = Character.getNumericValue(poidsLicenceStr.charAt(0));
                    int poids2 = Character.getNumericValue(poidsLicenceStr.charAt(1));
                    int poids3 = Character.getNumericValue(poidsLicenceStr.charAt(2));

                    if (controlDec == (int) (Math.abs(Math.abs(poids1 - poids2) - poids3) / 1.1)) {
                        /*
                         * Temps 7 : si le code de contrôle est valide, la licence aussi.
                         */
                        String numAgenda = part1;
                        String utilisateur = part2;
                        String logiciel = "";
                        String nbPostes = part4;

                        if (part3.equals("9")) {
                            logiciel = "TOUS";
                        } else if (part3.equals("1")) {
                            logiciel = "GESTION";
                        } else if (part3.equals("2")) {
                            logiciel = "SYNDIC";
                        } else {
                            logiciel = "AUCUN";
                        }

                        plainLicence.setIdAgenda(numAgenda);
                        plainLicence.setLogiciel(logiciel);
                        plainLicence.setNbPostes(Integer.parseInt(nbPostes));
                        plainLicence.setNumLicence(Integer.parseInt(part5));
                        plainLicence.setTrigClient(utilisateur);
                        return plainLicence;

                    } else { // Si le caractère de contrôle est faux.
                        throw new Exception("Le caractère de contrôle et le poids ne correspondent pas.");
                    }

                } else { // Si le poids est faux.
                    throw new Exception("Le poids est incorrect.");
                }
            } else { // S'il manque un élément de la licence ou qu'il n'est pas correct.
                throw new Exception("La licence est malformée.");
            }
        } else { // Si le poids ou le caractère de contrôle ne sont pas des nombres.
            throw new Exception("Le poids ou le caractère de contrôle ne sont pas des nombres.");
        }
    }
}
