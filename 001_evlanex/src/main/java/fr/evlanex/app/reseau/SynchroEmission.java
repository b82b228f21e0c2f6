/*
 * Runs a client-side heartbeat with the server on its own thread. Each round sends a running
 * counter to the server's synchronization port, waits on that same port for the server's counter,
 * then sleeps five seconds. Four mismatches in a row, or any exception, stop the loop, show an
 * error and mark the server unavailable in ReseauController. A "restart" answer sets the counter
 * and the error count back to zero.
 */
package fr.evlanex.app.reseau;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Permet d'envoyer les numéros de paquet au serveur régulièrement
 */
public class SynchroEmission implements Runnable {

    /**
     * Counter sent each round; it rises by one after every Integer answer, whether that answer
     * matched or not.
     */
    public int i = 0;
    /**
     * Count of consecutive mismatches; one matching answer sets it back to zero.
     */
    public int nbErreur = 0;
    public Boolean bol = true;

    public void startClient() {

        ServerSocket serveurSocket = null;
        Socket socket = null;
        ObjectOutputStream out;
        ObjectInputStream in;
        int iRecep;
        String s;

        try {
            String ip = InetAddress.getByName(Parametre.getMyInstance().getNomServeur()).getHostAddress();

            while (bol) {
                // La réponse du serveur est attendue avant l'envoi, sinon elle peut arriver avant l'écoute
                serveurSocket = new ServerSocket(Parametre.getMyInstance().getPortSynchro());
                socket = new Socket(ip, Parametre.getMyInstance().getPortSynchro());
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                out.writeObject(i);
                out.flush();
                out.close();
                socket.close();
                
                // The server answers over a new connection back to this machine, so the reply is
                // taken here and not on the outgoing socket.
                socket = serveurSocket.accept();
                in = new ObjectInputStream(socket.getInputStream());
                Object o = in.readObject();
                if (o instanceof Integer) {
                    iRecep = (Integer) o;
                    in.close();
                    socket.close();
                    serveurSocket.close();
                    if (i != iRecep) {
                        nbErreur++;
                    } else {
                        nbErreur = 0;
                    }
                    // Example: four rounds in a row get an answer different from i, so nbErreur
                    // goes 1, 2, 3, 4; the fourth round clears bol, and the loop ends after that
                    // round's sleep.
                    if (nbErreur >= 4) {
                        bol = false;
                        ExceptionManager.showException(new Exception("Erreur de synchronisation avec le serveur. Veuillez redémarrer votre logiciel. \n Code : 1-3"));
                        ReseauController.getMyInstance().serveurDispo = false;
                    }
                    i++;
                    Thread.sleep(5000);
                } else if (o instanceof String) {
                    s = (String) o;
                    // The server sends "restart" to a client it does not know and registers it
                    // with counter 0, so i restarts at 0 and the next round starts at once,
                    // without a sleep.
                    if (s.equals("restart")) {
                        i = 0;
                        nbErreur = 0;
                        in.close();
                        socket.close();
                        serveurSocket.close();
                    }
                }
            }

        } catch (InterruptedException ex) {
            // gestion de l’interruption issue de la méthode sleep
            // par prudence, cette ligne peut être ajoutée
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            bol = false;
            ExceptionManager.showException(new Exception("Erreur de synchronisation avec le serveur. Veuillez redémarrer votre logiciel. \n Code : 1-3"));
            ReseauController.getMyInstance().serveurDispo = false;
        } finally {
            fermer(socket);
            fermer(serveurSocket);
        }
    }

    /**
     * Null-safe close that ignores close errors, so the finally block can release both sockets
     * whatever way the loop ended.
     */
    private static void fermer(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // fermeture sans suite
            }
        }
    }

    @Override
    public void run() {
        startClient();
    }

}
