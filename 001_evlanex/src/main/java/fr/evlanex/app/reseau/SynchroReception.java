/*
 * Serves the server side of the counter heartbeat. A listening socket on the synchronization port
 * accepts each client and hands the connection to a Discussion thread. Discussion finds the client
 * by IP address through MgtClient and compares the received number with that client's counter. It
 * then sends the counter back over a new connection to the client's port. Four mismatches in a row
 * remove the client and stop its Chrono, and an unknown address is told to restart and is
 * registered with counter 0.
 */
package fr.evlanex.app.reseau;

import fr.evlanex.app.parametre.Parametre;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * Permet de réceptionner les numéros de paquet envoyés par les clients
 */
public class SynchroReception implements Runnable {

    /**
     * Bound in the constructor; stays null if binding fails.
     */
    private ServerSocket serveurSocket;

    public HashMap hmClientSynro;
    public HashMap hmClientErreur;
    public Boolean bol = true;

    public SynchroReception() {
        try {
            this.serveurSocket = new ServerSocket(Parametre.getMyInstance().getPortSynchro());
        } catch (IOException ex) {
            // A bind failure, such as the port already being in use, is reported by setting unique
            // to false on the controller.
            ReseauController.getMyInstance().unique = false;
        }
        hmClientSynro = new HashMap();
        hmClientErreur = new HashMap();
    }

    public void startServeur() {
        Socket socket;
        Thread t;
        try {
            while (bol) {
                socket = this.serveurSocket.accept();
                // One thread per connection, so a slow client does not hold up accept.
                t = new Thread(new Discussion(socket));
                t.start();
            }
        } catch (Exception ex) {
            // Any failure ends the loop and sets unique to false, including accept on a socket
            // that was never bound.
            ReseauController.getMyInstance().unique = false;
        }
    }

    public class Discussion implements Runnable {

        private Socket socket;

        public Discussion(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            ObjectInputStream in;
            ObjectOutputStream out;
            int iRecep;
            Client client;

            InetAddress ip = socket.getInetAddress();
            client = MgtClient.getByIp(ip);

            if (client != null) {
                try {
                    client.getChrono().setTempsBase(System.currentTimeMillis());
                    in = new ObjectInputStream(socket.getInputStream());
                    iRecep = (int) in.readObject();
                    in.close();
                    socket.close();
                    in.close();

                    // Example: the counter is 3 and the client sends 3, so nbErreur returns to 0,
                    // 3 is sent back and the counter becomes 4, the value the client moves to as
                    // well.
                    if (client.getCompteur() != iRecep) {
                        client.setNbErreur(client.getNbErreur() + 1);
                    } else {
                        client.setNbErreur(0);
                    }

                    if (client.getNbErreur() >= 4) {
                        MgtClient.remove(client);
                        client.getChrono().setBol(false);
                    }

                    // The client listens on the synchronization port after sending its number, so
                    // the answer goes to that address and port.
                    socket = new Socket(ip, Parametre.getMyInstance().getPortSynchro());
                    out = new ObjectOutputStream(socket.getOutputStream());
                    out.flush();
                    out.writeObject(client.getCompteur());
                    out.flush();

                    out.close();
                    socket.close();

                } catch (IOException | ClassNotFoundException ex) {
                    client.setNbErreur(client.getNbErreur() + 1);
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
                // Runs after a success and after a read failure alike, so the counter advances
                // once per contact.
                client.setCompteur(client.getCompteur() + 1);
            } else {
                try {
                    socket = new Socket(ip, Parametre.getMyInstance().getPortSynchro());
                    out = new ObjectOutputStream(socket.getOutputStream());
                    out.flush();
                    out.writeObject("restart");
                    out.flush();

                    out.close();
                    socket.close();

                    // The new client starts at counter 0, which matches the reset the client makes
                    // when it receives "restart".
                    client = new Client(socket.getInetAddress());
                    client.setNbErreur(0);
                    client.setCompteur(0);
                    client.setChrono(new Chrono(socket.getInetAddress()));
                    MgtClient.add(client);

                } catch (IOException ex) {

                }
            }

        }
    }

    @Override
    public void run() {
        startServeur();
    }
}
