package fr.evlanex.app.reseau;

import static org.junit.jupiter.api.Assertions.*;

import fr.evlanex.app.main.ProgrammeDemarre;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Synchronisation des postes : le programme démarré par le harnais est le serveur ; un poste client, démarré
 * comme le fait le lanceur (ReseauController.start), tourne dans un autre processus placé dans son propre espace
 * réseau (ip netns, il faut être root), car client et serveur écoutent sur les mêmes ports.
 */
@Order(12)
class SynchroPostesTest {

    /** Le poste client : hôte du serveur, port H2, port de synchro, port des actions. */
    public static void main(String[] a) throws Exception {
        Parametre p = Parametre.getMyInstance();
        p.setIsServeur(false);
        p.setNomServeur(a[0]);
        p.setPortServeur(Integer.parseInt(a[1]));
        p.setPortSynchro(Integer.parseInt(a[2]));
        p.setPortAction(Integer.parseInt(a[3]));
        p.setVersionAppli(ManageParametres.getParameter("version", "Info"));
        ReseauController.getMyInstance().start();
        System.out.println("jeton " + ReseauController.getMyInstance().token);
    }

    @Test
    void posteClientSuiviParLeServeur() throws Exception {
        ProgrammeDemarre.demarrer();
        Parametre p = Parametre.getMyInstance();
        long n = ProcessHandle.current().pid() % 200 + 20;
        String ns = "evl" + ProcessHandle.current().pid(), serveur = "10." + n + ".0.1", poste = "10." + n + ".0.2";
        String vs = "ev" + ProcessHandle.current().pid() + "s", vp = "ev" + ProcessHandle.current().pid() + "p";
        File sortie = File.createTempFile("poste", ".log");
        Process client = null;
        try {
            commandeIp("netns", "add", ns);
            commandeIp("link", "add", vs, "type", "veth", "peer", "name", vp);
            commandeIp("link", "set", vp, "netns", ns);
            commandeIp("addr", "add", serveur + "/24", "dev", vs);
            commandeIp("link", "set", vs, "up");
            commandeIp("netns", "exec", ns, "ip", "addr", "add", poste + "/24", "dev", vp);
            commandeIp("netns", "exec", ns, "ip", "link", "set", vp, "up");
            client = new ProcessBuilder("ip", "netns", "exec", ns, new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), SynchroPostesTest.class.getName(), serveur,
                    String.valueOf(p.getPortServeur()), String.valueOf(p.getPortSynchro()), String.valueOf(p.getPortAction()))
                    .redirectErrorStream(true).redirectOutput(sortie).start();
            InetAddress ipPoste = InetAddress.getByName(poste);
            // Le poste envoie un paquet toutes les 5 s : le serveur le connaît et les compteurs s'accordent
            ProgrammeDemarre.attendre(() -> MgtClient.getByIp(ipPoste) != null && MgtClient.getByIp(ipPoste).getCompteur() >= 2, 30_000);
            assertEquals(0, MgtClient.getByIp(ipPoste).getNbErreur());
            assertTrue(Files.readString(sortie.toPath()).contains("jeton " + ReseauController.getMyInstance().token));
            // Le poste arrêté ne donne plus de nouvelles : le serveur le retire de ses postes
            client.destroyForcibly().waitFor();
            ProgrammeDemarre.attendre(() -> MgtClient.getByIp(ipPoste) == null, Chrono.DELAI + 10_000);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "\nposte client : " + Files.readString(sortie.toPath()), e);
        } finally {
            if (client != null) {
                client.destroyForcibly();
            }
            new ProcessBuilder("ip", "netns", "del", ns).start().waitFor();
            new ProcessBuilder("ip", "link", "del", vs).start().waitFor();
            sortie.delete();
        }
    }

    private static void commandeIp(String... args) throws Exception {
        List<String> commande = new ArrayList<>(List.of("ip"));
        commande.addAll(List.of(args));
        Process pr = new ProcessBuilder(commande).redirectErrorStream(true).start();
        String s = new String(pr.getInputStream().readAllBytes());
        assertEquals(0, pr.waitFor(), String.join(" ", commande) + " : " + s);
    }
}
