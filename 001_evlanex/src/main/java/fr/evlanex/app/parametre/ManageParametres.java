package fr.evlanex.app.parametre;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.InitLogiciel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Methodes generiques pour getter/setter les parametres.
 *
 */
public class ManageParametres {

    /**
     * Methode generique pour récupérer la valeur d'un paramètre dans un fichier texte.
     * @param parameter : parametre à récupérer.
     * @param file : nom du fichier.
     * @return la valeur, sous forme de String, du parametre.
     */
    public static String getParameter(String parameter, String file) {

        // Loads the bundle from the classpath, the file that setParameter writes to.
        // A missing file or key is not caught here and reaches the caller as a
        // MissingResourceException.
        ResourceBundle parameters = ResourceBundle.getBundle("fr/evlanex/app/parametre/" + file);
        return parameters.getString(parameter);
    }

    /**
     * Methode generique pour sauvegarder un paramètre dans un fichier texte.
     * @param parameter : parametre à sauvegarder.
     * @param value : valeur du parametre.
     * @param file : nom du fichier.
     */
    public static void setParameter(String parameter, String value, String file) {

        try {
            /* Ouvre le fichier et charge les propriétés */
            // The file is the classpath one that getParameter reads.
            File fichier = new File(ManageParametres.class.getResource(file + ".properties").toURI());
            FileInputStream in;
            in = new FileInputStream(fichier);
            // Only the existing file is read here. If it is missing, or is not a plain file (inside
            // a jar), the exception is shown and nothing is written.
            Properties props = new Properties();
            props.load(in);
            // The input must be read and closed before the output stream is opened, because
            // opening a FileOutputStream truncates the file. In the other order, the existing keys
            // would be lost.
            in.close();

            /* Ajoute ou modifie la propriété via setProperty, puis réécrit le fichier */
            FileOutputStream out = new FileOutputStream(fichier);
            props.setProperty(parameter, value);
            // store rewrites the whole file. Other keys are kept, but comments and key order from
            // the original file are not.
            props.store(out, null);
            out.close();
            // getParameter then reads the file again instead of the cached bundle.
            ResourceBundle.clearCache();


        } catch (FileNotFoundException ex) {
            ExceptionManager.showException(ex);
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }

    }

    /**
     * Methode pour lire le fichier reseau.ini.
     * @return un tableau contenant les valeurs lues dans le fichier.
     */
    public static String[] readIniReseau() {
        // Fixed slots: 0 isServeur, 1 nomServeur, 2 portServeur, 3 portSynchro, 4 portAction.
        // ParametreDAO.find relies on this order. A missing key, or any read failure, leaves its
        // slot null.
        String[] args = new String[5];
        try {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "reseau.ini")) {
                p.load(in);
            }
            args[0] = p.getProperty("isServeur");
            args[1] = p.getProperty("nomServeur");
            args[2] = p.getProperty("portServeur");
            args[3] = p.getProperty("portSynchro");
            args[4] = p.getProperty("portAction");
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
        return args;
    }

    /**
     * Methode pour ecrire le fichier reseau.ini.
     * @param isServeur : un boolean indiquant si la base est en serveur ou en client.
     * @param nomServeur : le nom du serveur de la BD.
     * @param portServeur : le port du serveur.
     * @param portSynchro : le port de synchronisation.
     * @param portAction : le port d'action.
     */
    public static void writeIniReseau(String isServeur, String nomServeur, String portServeur, String portSynchro, String portAction) {
        try {
            Properties p = new Properties();
            // The existing file is loaded first so that keys other than these five survive. If
            // reseau.ini cannot be read, the exception skips the write entirely.
            try (FileInputStream in = new FileInputStream(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "reseau.ini")) {
                p.load(in);
            }
            p.put("isServeur", isServeur);
            p.put("nomServeur", nomServeur);
            p.put("portServeur", portServeur);
            p.put("portSynchro", portSynchro);
            p.put("portAction", portAction);
            try (FileOutputStream out = new FileOutputStream(InitLogiciel.mainDir + File.separator + "bd" + File.separator + "reseau.ini")) {
                p.store(out, "/* properties updated */");
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

}
