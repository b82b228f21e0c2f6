/*
 * Singleton that sets up the multi-workstation mode and carries the network services' shared
 * state. start and gestionServeur decide whether this workstation is the server, which starts an
 * embedded H2 TCP server and the listener threads, or a client. A client points its database pools
 * at the server and performs a version handshake that returns the session token. The other methods
 * send messages to the server, restart or stop the background workers through their boolean flags,
 * and shut the application down when the server can no longer be reached. The serveurDispo and
 * unique flags are read by several of these paths.
 */
package fr.evlanex.app.reseau;

import fr.evlanex.app.Hibernate.HibernateUtilMain;
import fr.evlanex.app.exception.Erreur;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.CloseAppli;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.h2.tools.Server;

public class ReseauController {

	private static ReseauController myInstance;

	public TestUnique myTestUnique;
	public Boolean unique = true;
	public Boolean serveurDispo = true;
	private Server server;
	public Emission emission;
	public Reception reception;
	public SynchroEmission synchroEmission;
	public SynchroReception synchroReception;
	/**
	 * Session token. The server sets it from the clock when it starts, and a client receives it in
	 * the handshake reply. SwitchAction compares every incoming action against it.
	 */
	public Long token;
	public int nbPostes = 1;

	public ReseauController() {
		emission = new Emission();
		reception = new Reception();
	}

	/**
	 * Lazy singleton without synchronization, so the first call is expected to come from a single
	 * thread.
	 */
	public static ReseauController getMyInstance() {

		if (myInstance == null) {
			myInstance = new ReseauController();
		}

		return myInstance;

	}

	public void start() {
		try {
			myTestUnique = new TestUnique();
			// gestionServeur runs only when existInstance throws IOException, and unique is
			// cleared before it runs.
			myTestUnique.existInstance();
		} catch (IOException ex) {
			unique = false;
			gestionServeur();
		}

		// server is non-null only when this workstation started the H2 server, and only then is
		// the whole open-tab table cleared.
		if (server != null) {
			DAOFactory.getOngletOuvertDAO().deleteAll();
		}
	}

	public void gestionServeur() {
		InetAddress ipServeur = null;
		try {
			// If the name cannot be resolved, ipServeur stays null. The server branch can then
			// still be taken through getIsServeur, while a client skips the connection and only
			// sees the 1-1 alert.
			ipServeur = InetAddress.getByName(Parametre.getMyInstance().getNomServeur());
		} catch (UnknownHostException ex) {

			if (!Parametre.getMyInstance().getIsServeur()) {
				MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION,
						"Echec de la connexion au serveur.\n Code : 1-1", ButtonType.YES);
				alertSuppr.showAndWait();
			}
		}

		ConnexionH2.setPort(Parametre.getMyInstance().getPortServeur());

		// The server role is chosen when the parameter says so or when the configured name
		// resolves to this machine. The role is then persisted with the name "localhost".
		if (Parametre.getMyInstance().getIsServeur() || isThisMyIpAddress(ipServeur)) {
			Parametre.getMyInstance().setIsServeur(Boolean.TRUE);
			Parametre.getMyInstance().setNomServeur("localhost");
			token = System.currentTimeMillis();

			ConnexionH2.setIp("127.0.0.1");
			HibernateUtilMain.setIp("127.0.0.1");
			ConnexionH2.constructPool();

			DAOFactory.getParametreDAO().update(Parametre.getMyInstance());

			String chemin = InitLogiciel.mainDir + "/bd/";

			// H2 listens on the configured port, keeps its files under mainDir/bd/ and accepts
			// connections from other hosts, so that clients can reach it.
			String[] args = new String[] { "-tcpPort", "" + Parametre.getMyInstance().getPortServeur(), "-baseDir",
					chemin, "-tcpAllowOthers" };

			try {
				server = Server.createTcpServer(args).start();
			} catch (Exception ex) {
				unique = false;
			}

			// The listener and synchronisation threads start only if unique is still true. If it
			// is false, the TestUnique watcher is relaunched instead.
			if (unique) {

				Task task = reception.Ecoute();
				Thread t1 = new Thread(task);
				t1.start();
				synchroReception = new SynchroReception();
				Thread t2 = new Thread(synchroReception);
				t2.start();
				DAOFactory.getUtilisateurDAO().decoAllUtilisateur();
				SauvegardeController.deleteAnciennesSauvegardes();

			} else {
				lancerTestUnique();
			}

		} else {

			try {

				String s = ipServeur != null ? ipServeur.getHostAddress() : null;

				if (s != null) {

					ConnexionH2.setIp(s);
					HibernateUtilMain.setIp(s);
					ConnexionH2.constructPool();

					try {

						if (unique) {

							// Handshake: the client sends "<version>=<user>" and waits for a
							// reply. A reply of "bonne version=<n>" stores n as the token and
							// starts emission synchronisation. Any other reply, including a
							// non-String one, closes the application.
							envoiInfos(Parametre.getMyInstance().getVersionAppli() + "="
									+ System.getProperty("user.name"));
							Object o = reception.Receptionner();

							if (o instanceof String) {
								String chaine = (String) o;

								String[] tab = chaine.split("=");

								if (tab[0].equals("bonne version")) {
									token = Long.parseLong(tab[1]);
									lancerSynchroEmission();
								} else {
									CloseAppli.fermerAppliPropre();
								}

							} else {
								CloseAppli.fermerAppliPropre();
							}

						} else {
							lancerTestUnique();
						}

					} catch (Exception ex) {
						erreurEmission(ex);
					}
				}

			} catch (Exception ex) {

				MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION,
						"Echec de la connexion au serveur.\n Code : 1-1", ButtonType.YES);
				alertSuppr.showAndWait();
			}

		}
	}

	/**
	 * Stops the TestUnique watcher and the reception socket, then runs the start sequence again.
	 */
	public void relancerServices() {
		stopperServices();
		start();
	}

	public void lancerTestUnique() {
		stopperTestUnique();
		myTestUnique = new TestUnique();
		Thread t = new Thread(myTestUnique);
		t.start();
	}

	public void lancerSynchroEmission() {

		// The previous emitter's bol flag is cleared before a new one replaces it in the field.
		if (synchroEmission != null) {
			synchroEmission.bol = false;
		}

		synchroEmission = new SynchroEmission();
		synchroEmission.bol = true;

		Thread t = new Thread(synchroEmission);
		t.start();

	}

	public Boolean isServeurDispo() {

		// When the server is marked unavailable, this shows the 1-5 alert and exits the JVM, so it
		// returns only when serveurDispo is true.
		if (!serveurDispo) {
			MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR,
					"Serveur Indisponible. Veuillez redémarrer votre logiciel. \n Code : 1-5", ButtonType.OK);
			alertSuppr.showAndWait();
			Platform.exit();
			System.exit(0);
		}

		return serveurDispo;
	}

	public void stopperTestUnique() {

		if (myTestUnique != null) {
			myTestUnique.enRoute = false;
		}

	}

	/**
	 * The H2 server is stopped first, and then every background worker is signalled to stop.
	 */
	public void fermerServer() {
		if (server != null) {
			server.stop();
		}
		stopperServices();
		stopperTestUnique();
		stopperSynchro();
	}

	public void stopperSynchro() {

		if (synchroEmission != null) {
			synchroEmission.bol = false;
		}

		// Closing the reception socket is treated as critical: an IOException shows error 1-9,
		// marks the server unavailable and closes the application.
		if (synchroReception != null) {
			try {
				reception.bol = false;
				reception.serveurSocket.close();
			} catch (IOException ex) {
				Erreur e = new Erreur("1-9", "Erreur critique, veuillez redémarrer votre logiciel.");
				e.setStackTrace(ex.getStackTrace());
				ExceptionManager.showException(e);
				serveurDispo = false;
				CloseAppli.fermerAppliPropre();
			}
		}

	}

	/**
	 * Removes the current user's open tabs and marks that user disconnected before running the
	 * server or client setup again.
	 */
	public void restartClient() {
		DAOFactory.getOngletOuvertDAO();
		OngletOuvertDAO.deleteAllByUser(Historique.getMyInstance().getUtilisateur());
		Historique.getMyInstance().getUtilisateur().setIsConnected(false);
		DAOFactory.getUtilisateurDAO().decoUtilisateur(Historique.getMyInstance().getUtilisateur());
		gestionServeur();

	}
	
	public void stopperServices() {

		try {
			stopperTestUnique();
			if (reception != null) {
				reception.bol = false;
				if (reception.serveurSocket != null) {
					reception.serveurSocket.close();
				}
			}

		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}

	}

	/**
	 * Only a client still attached to an available server sends "bye=<user>"; the server sends
	 * nothing.
	 */
	public void sayGoodBye() {

		if (!Parametre.getMyInstance().getIsServeur()) {
			try {
				if (unique && serveurDispo) {
					envoiInfos("bye=" + System.getProperty("user.name"));
				}

			} catch (Exception ex) {
				ExceptionManager.showException(ex);
			}
		}
	}

	/**
	 * null gives false, and wildcard or loopback addresses give true. Any other address counts as
	 * local only if some network interface carries it.
	 */
	public boolean isThisMyIpAddress(InetAddress addr) {
		// Check if the address is a valid special local or loop back
		if (addr != null) {
			if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
				return true;
		} else {
			return false;
		}
		// Check if the address is defined on any interface
		try {
			return NetworkInterface.getByInetAddress(addr) != null;
		} catch (SocketException e) {
			return false;
		}
	}

	/**
	 * On a client, the action is sent to the server's action port on its own thread, so the caller
	 * does not wait. On the server, the call does nothing.
	 */
	public void envoiDeCommande(Action action) {

		if (!Parametre.getMyInstance().getIsServeur()) {
			try {
				emission.setAction(action);
				Thread t = new Thread(
						emission.ContacterOne(InetAddress.getByName(Parametre.getMyInstance().getNomServeur()),
								Parametre.getMyInstance().getPortAction()));
				t.start();
			} catch (Exception ex) {
				erreurEmission(ex);
			}
		}
	}

	/**
	 * Synchronous counterpart used for short text messages such as the handshake and "bye". It
	 * also does nothing on the server.
	 */
	public void envoiInfos(String s) {

		if (!Parametre.getMyInstance().getIsServeur()) {
			try {
				emission.Contact(InetAddress.getByName(Parametre.getMyInstance().getNomServeur()),
						Parametre.getMyInstance().getPortAction(), s);
			} catch (UnknownHostException ex) {
				erreurEmission(ex);
			}
		}
	}

	/**
	 * Sends to an explicit address and does not check whether this workstation is the server.
	 */
	public void envoiInfos(InetAddress ip, String s) {

		emission.Contact(ip, Parametre.getMyInstance().getPortAction(), s);
	}

	/**
	 * On a client, this shows error 1-6 and then calls isServeurDispo with the flag already false,
	 * which ends the application.
	 */
	private void erreurEmission(Exception ex) {
		if (!Parametre.getMyInstance().getIsServeur()) {
			getMyInstance().serveurDispo = false;
			Erreur e = new Erreur("1-6", "Impossible de contacter le serveur. Veuillez redémarrer votre logiciel.");
			e.setStackTrace(ex.getStackTrace());
			ExceptionManager.showException(e);
			getMyInstance().isServeurDispo();
			getMyInstance().serveurDispo = false;
		}
	}
}
