package fr.evlanex.data.access;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connexion aux anciennes bases Access (gestdata, cptdata) du dossier choisi, par le pilote UCanAccess.
 */
public class Connexion {

    /** Dossier des bases Access, terminé par un séparateur. */
    public static String cheminBDD;

    /** Extensions reconnues, dans l'ordre de recherche. */
    private static final String[] EXTENSIONS = {".mdb", ".accdb"};

    /**
     * Ouvre une nouvelle connexion à la base Access du nom donné (gestdata.mdb ou gestdata.accdb, sans
     * tenir compte des majuscules). L'appelant la ferme.
     * @param nomBase "gestdata" ou "cptdata"
     * @throws SQLException si la base est absente ou ne peut être ouverte
     */
    public static Connection getCon(String nomBase) throws SQLException {
        File fichier = trouverBase(nomBase);
        if (fichier == null) {
            throw new SQLException("Base Access introuvable : " + cheminBDD + nomBase + ".mdb");
        }
        return DriverManager.getConnection("jdbc:ucanaccess://" + fichier.getAbsolutePath());
    }

    private static File trouverBase(String nomBase) {
        File dossier = new File(cheminBDD == null || cheminBDD.isEmpty() ? "." : cheminBDD);
        File[] fichiers = dossier.listFiles();
        if (fichiers == null) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            for (File fichier : fichiers) {
                if (fichier.isFile() && fichier.getName().equalsIgnoreCase(nomBase + extension)) {
                    return fichier;
                }
            }
        }
        return null;
    }
}
