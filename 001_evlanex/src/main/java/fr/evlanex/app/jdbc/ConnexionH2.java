/*
 * Hands out JDBC connections to H2 databases. Static state shared by all instances holds the
 * server address (ip and port, joined into urlDB by majUrlDB), the company database name, and four
 * connection pools. constructPool builds the Societe and Application pools, and
 * constructPoolMetier and constructPoolCompta build the two per-company pools. Pools capture urlDB
 * when created, so setIp and setPort must come first. Each instance keeps its last connection in
 * connect and counts failures in nbErreur, which drives the retry-then-erreur path of the
 * getConnection methods. The Parametre database is a local file opened through DriverManager.
 */
package fr.evlanex.app.jdbc;

import fr.evlanex.app.exception.Erreur;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.ReseauController;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

public class ConnexionH2 {

    private static String urlDB;
    private static String ip;
    private static int port;
    private static String nameDB;
    private Connection connect = null;
    private static JdbcConnectionPool cpAppli, cpSociete, cpMetier, cpCompta;
    private int nbErreur = 0;
    /**
     * Read once, when the class loads, and added in front of every database name.
     */
    public static final String prefixe = ManageParametres.getParameter("prefixe", "Info");
    public static final String password = "evlanex";
    public static final String user = "evlanex";

    public static void constructPool() {
        // With prefixe "P", these open "<urlDB>PSociete" and "<urlDB>PApplication" on the server.
        cpSociete = JdbcConnectionPool.create(urlDB + prefixe + "Societe", user, password);
        cpAppli = JdbcConnectionPool.create(urlDB + prefixe + "Application", user, password);
    }

    public static void constructPoolMetier() {
        // The new pool replaces the previous one before that one is disposed, so a connection asked
        // for meanwhile never meets a disposed pool, and switching company leaves no connections
        // open on the old database.
        JdbcConnectionPool ancien = cpMetier;

        // With nameDB "S1" and prefixe "P", the database is "<urlDB>Societes/S1/S1-PMetier", using
        // the platform separator between parts.
        cpMetier = JdbcConnectionPool.create(urlDB + "Societes" + File.separator + nameDB + File.separator + nameDB + "-" + prefixe + "Metier", user, password);
        if (ancien != null) {
            ancien.dispose();
        }
    }

    public static void constructPoolCompta() {
        // Same replace-then-dispose order as constructPoolMetier, for the Compta database.
        JdbcConnectionPool ancien = cpCompta;

        cpCompta = JdbcConnectionPool.create(urlDB + "Societes" + File.separator + nameDB + File.separator + nameDB + "-" + prefixe + "Compta", user, password);
        if (ancien != null) {
            ancien.dispose();
        }
    }

    /**
     * Disposes the company pools before the shared ones. The static references are kept, so a
     * getConnection call afterwards reaches a disposed pool.
     */
    public static void destructAllPool() {
        destructPoolMetier();
        destructPoolCompta();
        destructPoolSociete();
        destructPoolApplication();
    }

    public static void destructPoolApplication() {
        if (cpAppli != null) {
            cpAppli.dispose();
        }

    }

    public static void destructPoolSociete() {
        if (cpSociete != null) {
            cpSociete.dispose();
        }
    }

    public static void destructPoolMetier() {
        if (cpMetier != null) {
            cpMetier.dispose();
        }
    }

    public static void destructPoolCompta() {
        if (cpCompta != null) {
            cpCompta.dispose();
        }
    }

    public static String getIp() {
        return ip;
    }

    /**
     * Rebuilds urlDB from the current port. Pools already built keep their old URL until they are
     * constructed again.
     */
    public static void setIp(String aIp) {
        ip = aIp;

        majUrlDB();
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int aPort) {
        port = aPort;

        majUrlDB();
    }

    /**
     * Overrides the built URL, until the next setIp or setPort rebuilds it.
     */
    public static void setUrlDB(String aUrlDB) {
        urlDB = aUrlDB;
    }

    public static void majUrlDB() {
        urlDB = "jdbc:h2:tcp://" + ip + ":" + port + "/";
    }

    /**
     * The name is matched case-insensitively. An unknown name leaves connect as it was, either the
     * previous connection or null. On failure the first retry is immediate. In server mode, later
     * failures restart the services and retry while nbErreur is under 5, which gives 4 restarts
     * from a fresh instance; in client mode the second failure calls erreur. The counter is not
     * reset here, so retries spent by earlier calls on the same instance count against the limit.
     */
    public Connection getConnection(String database) {

        try {
            if (!ReseauController.getMyInstance().isServeurDispo()) {
                // An unavailable server is treated as a failure, so it goes through the same retry
                // path.
                throw new SQLException();
            }

            switch (database.toLowerCase()) {
                case "metier":
                    connect = cpMetier.getConnection();
                    break;
                case "compta":
                    connect = cpCompta.getConnection();
                    break;
                case "application":
                    connect = cpAppli.getConnection();
                    break;
                case "societe":
                    connect = cpSociete.getConnection();
                    break;
                case "parametre":
                    // This path opens the local file database, whose own errors are shown there
                    // and not retried.
                    connect = getConnectionParametres();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            if (nbErreur == 0) {
                nbErreur++;
                return getConnection(database);
            } else if (Parametre.getMyInstance().getIsServeur() && nbErreur < 5) {
                nbErreur++;
                ReseauController.getMyInstance().relancerServices();
                return getConnection(database);
            } else {
                erreur();
            }
        }

        return connect;
    }

    /**
     * Same checks and retry rules as getConnection with "societe".
     */
    public Connection getConnectionSocietes() {

        try {
            if (!ReseauController.getMyInstance().isServeurDispo()) {
                throw new SQLException();
            }

            connect = cpSociete.getConnection();

        } catch (Exception ex) {
            if (nbErreur == 0) {
                nbErreur++;
                return getConnectionSocietes();
            } else if (Parametre.getMyInstance().getIsServeur() && nbErreur < 5) {
                nbErreur++;
                ReseauController.getMyInstance().relancerServices();
                return getConnectionSocietes();
            } else {
                erreur();
            }
        }

        return connect;
    }

    public Connection getConnectionApplication() {

        try {
            if (!ReseauController.getMyInstance().isServeurDispo()) {
                throw new SQLException();
            }
            connect = cpAppli.getConnection();
        } catch (Exception ex) {
            if (nbErreur == 0) {
                nbErreur++;
                return getConnectionApplication();
            } else if (Parametre.getMyInstance().getIsServeur() && nbErreur < 5) {
                ReseauController.getMyInstance().relancerServices();
                // Here the counter grows after each restart, so in server mode this method
                // gives up and reports the error after a bounded number of restarts.
                nbErreur++;
                return getConnectionApplication();
            } else {
                erreur();
            }
        }

        return connect;
    }

    public Connection getConnectionParametres() {
        try {
            // Embedded file database at <mainDir>/bd/<prefixe>Parametre, which needs no network.
            // On error, connect keeps its previous value.
            connect = DriverManager.getConnection("jdbc:h2:file:" + InitLogiciel.mainDir + File.separator + "bd" + File.separator + prefixe + "Parametre", user, password);
        } catch (SQLException ex) {
            ExceptionManager.showException(ex);
        }

        return connect;
    }

    public void closeConnection() {

        try {
            if (connect != null && !connect.isClosed()) {
                // Closing a pooled connection hands it back to its pool.
                connect.close();
            }
            // Nulled so that a second closeConnection call does nothing.
            connect = null;
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    public static String getNameDB() {
        return nameDB;
    }

    public static void setNameDB(String aNameDB) {
        nameDB = aNameDB;
    }

    public static String getUrlDB() {
        return urlDB;
    }

    /**
     * Reports code 1-7 in client mode and 1-8 in server mode. It then marks the server
     * unavailable, so later getConnection calls fail at the availability check and re-enter the
     * retry path.
     */
    public void erreur() {
        Erreur erreur;

        if (!Parametre.getMyInstance().getIsServeur()) {
            erreur = new Erreur("1-7", "Impossible de contacter la base de données");
        } else {
            erreur = new Erreur("1-8", "Impossible de contacter la base de données");
        }

        ExceptionManager.showException(erreur);
        ReseauController.getMyInstance().serveurDispo = false;
    }
}
