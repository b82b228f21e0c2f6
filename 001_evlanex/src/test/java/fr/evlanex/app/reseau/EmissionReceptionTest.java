/*
 * Checks that the network classes carry a message over a real TCP connection on the loopback
 * interface. Each test binds a `ServerSocket` to a free port, places it in a `Reception`'s
 * `serveurSocket` field, and sends through `Emission`. It then calls `Receptionner` to read what
 * arrived. One test sends an `Action` with a token and compares every field; the other sends a
 * plain string. Each test closes the socket in `finally`.
 */
package fr.evlanex.app.reseau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A workstation's command (Action) sent to the server over a short TCP connection arrives whole. */
class EmissionReceptionTest {

    /**
     * Starts the JavaFX toolkit once for the JVM; the exception raised when it is already running
     * is ignored.
     */
    @BeforeAll
    static void toolkit() {
        try {
            javafx.application.Platform.startup(() -> { });
        } catch (IllegalStateException dejaDemarre) {
            // started by an earlier test class
        }
    }

    @Test
    void actionEnvoyeeEstRecueIdentique() throws Exception {
        InetAddress boucle = InetAddress.getLoopbackAddress();
        Reception reception = new Reception();
        // Port 0 lets the system choose a free port, the backlog is 50, and binding to loopback
        // keeps the socket local. The socket is written directly into the field that
        // `Receptionner` reads.
        reception.serveurSocket = new ServerSocket(0, 50, boucle);
        try {
            // Sets the token on the shared `ReseauController` instance; the received `Action` must
            // carry this same value.
            ReseauController.getMyInstance().token = 1234L;
            ArrayList<Object> parametres = new ArrayList<>(Arrays.asList("METIER", "1-SOCIETE", "2026_01_01_"));
            Action action = new Action(parametres.getClass().getName(), "fr.evlanex.app.tools.ToolsDAO", "saveBddFile", parametres, true);

            // `run()` executes the task on the test thread, and `get()` then rethrows any failure
            // from the send, wrapped in an `ExecutionException`. The send can finish before
            // `Receptionner` is called because the connection waits in the listen backlog.
            javafx.concurrent.Task envoi = new Emission(action).ContacterOne(boucle, reception.serveurSocket.getLocalPort());
            envoi.run();
            envoi.get();
            Object recu = reception.Receptionner();

            Action retour = assertInstanceOf(Action.class, recu);
            assertEquals(action.getNomObj(), retour.getNomObj());
            assertEquals(action.getNomDao(), retour.getNomDao());
            assertEquals(action.getMethode(), retour.getMethode());
            assertEquals(parametres, retour.getObj());
            assertEquals(true, retour.getBolLecture());
            assertEquals(1234L, retour.getToken());
        } finally {
            // Closing in `finally` frees the port even when an assertion has failed.
            reception.serveurSocket.close();
        }
    }

    @Test
    void texteEnvoyeEstRecu() throws Exception {
        InetAddress boucle = InetAddress.getLoopbackAddress();
        Reception reception = new Reception();
        reception.serveurSocket = new ServerSocket(0, 50, boucle);
        try {
            // `Contact` is sent before `Receptionner` is called, in the same order as in the
            // `Action` test.
            new Emission().Contact(boucle, reception.serveurSocket.getLocalPort(), "bonne version=42");
            assertEquals("bonne version=42", reception.Receptionner());
        } finally {
            reception.serveurSocket.close();
        }
    }
}
