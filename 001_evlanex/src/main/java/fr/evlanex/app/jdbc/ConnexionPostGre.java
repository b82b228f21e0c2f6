package fr.evlanex.app.jdbc;

import fr.evlanex.app.exception.ExceptionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connexion à la base PostgreSQL centrale de l'éditeur (clients, devis d'assurance, indices).
 * L'adresse et les identifiants sont des réglages : propriétés système evlanex.postgre.url,
 * evlanex.postgre.user et evlanex.postgre.password, ou variables d'environnement EVLANEX_POSTGRE_URL,
 * EVLANEX_POSTGRE_USER et EVLANEX_POSTGRE_PASSWORD ; par défaut une base locale.
 */
public class ConnexionPostGre {

    private static final String URL_DEFAUT = "jdbc:postgresql://localhost:5432/evlanex";
    private static final String USER_DEFAUT = "evlanex";
    private static final String PASSWORD_DEFAUT = "evlanex";

    private Connection connect = null;

    /**
     * Ouvre une nouvelle connexion ; elle est fermée par closeConnection.
     * @throws SQLException si la base ne peut être jointe
     */
    public Connection getConnection() throws SQLException {
        closeConnection();
        connect = DriverManager.getConnection(
                getReglage("evlanex.postgre.url", "EVLANEX_POSTGRE_URL", URL_DEFAUT),
                getReglage("evlanex.postgre.user", "EVLANEX_POSTGRE_USER", USER_DEFAUT),
                getReglage("evlanex.postgre.password", "EVLANEX_POSTGRE_PASSWORD", PASSWORD_DEFAUT));
        return connect;
    }

    public void closeConnection() {
        try {
            if (connect != null && !connect.isClosed()) {
                connect.close();
            }
            connect = null;
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    /** Valeur d'un réglage : la propriété système, sinon la variable d'environnement, sinon la valeur par défaut. */
    public static String getReglage(String propriete, String variable, String defaut) {
        String valeur = System.getProperty(propriete);
        if (valeur == null || valeur.isEmpty()) {
            valeur = System.getenv(variable);
        }
        return (valeur == null || valeur.isEmpty()) ? defaut : valeur;
    }
}
