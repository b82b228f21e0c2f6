/*
 * Drives the application's mail and FTP features end to end against real servers started by this
 * class: GreenMail for SMTP and Apache FtpServer with two accounts rooted in a temporary
 * directory. The one-time setup starts both servers and saves the agency's SMTP settings through
 * the Paramètres applicatifs screen, so every test sends through that configuration. The tests run
 * in a fixed order and share state. A send-box test reads a mail recorded by the previous one. The
 * mailing test purges inboxes first because messages are looked up by subject. The static helpers
 * poll the GreenMail inbox, list attachment names and build the FTP server.
 */
package fr.evlanex.app;

import static fr.evlanex.app.AdministrationTest.*;
import static fr.evlanex.app.main.ProgrammeDemarre.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import fr.evlanex.app.mail.BoiteEnvoiController;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.MailController;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.ParametreController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.indice.IndiceController;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Envois de mails et échanges FTP faits par le programme contre de vrais serveurs lancés ici :
 * GreenMail (SMTP) sur le compte mail de l'agence enregistré par l'écran Paramètres applicatifs,
 * Apache FtpServer sur localhost:2121 avec les comptes de Info.properties.
 */
@Order(6)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SuppressWarnings("unchecked")
public class ServicesExterieursTest {

    /**
     * Address used as GreenMail login, SMTP user name and agency sender address; the sent mail is
     * expected to arrive in its inbox.
     */
    static final String AGENCE = "agence@localhost";
    static final String PROPRIO = "proprietaire@localhost";
    /**
     * Shared across tests; the message helpers read this server's inboxes, and teardown stops both
     * servers.
     */
    static GreenMail smtp;
    static FtpServer ftp;
    /**
     * Temporary directory holding the FTP users file and one home directory per FTP account; tests
     * write remote files into it directly.
     */
    static File racineFtp;

    @BeforeAll
    static void init() throws Exception {
        // The application must be started before its screens are driven, so this comes before any
        // server or screen work.
        demarrer();
        // A dynamic port avoids clashes; the port actually bound is read back from the server when
        // filling the settings form.
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.setUser(AGENCE, AGENCE, "secret");
        smtp.start();
        // The FTP server is built after this directory exists, because its users file and account
        // homes are created inside it.
        racineFtp = Files.createTempDirectory("ftp").toFile();
        ftp = serveurFtp();
        ftp.start();

        // Compte SMTP de l'agence saisi et enregistré par l'écran Paramètres applicatifs
        ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
        // The settings controller is read from the sidebar field after the screen is opened, so
        // the same instance whose form is filled is the one validated.
        ParametreController param = (ParametreController) champ(sidebar(), "parametreC");
        // Dialogs are cleared so the check after validation sees only messages produced by this
        // save.
        clearAlertes();
        // GreenMail's test SMTP is plain, so SSL, server identity check, STARTTLS and copy are
        // unchecked. Authentication stays on with the user and password registered on the server.
        surFx(() -> {
            ((TextInputControl) champ(param, "tfAdresseMail")).setText(AGENCE);
            ((TextInputControl) champ(param, "tfSmtp")).setText("127.0.0.1");
            ((TextInputControl) champ(param, "tfPortSmtp")).setText(Integer.toString(smtp.getSmtp().getPort()));
            ((TextInputControl) champ(param, "tfNomUtil")).setText(AGENCE);
            ((TextInputControl) champ(param, "tfMotDePasse")).setText("secret");
            for (String chk : new String[] {"chkSSL", "chkCheckServeurIdentity", "chkStartTLS", "chkCopie"}) {
                ((CheckBox) champ(param, chk)).setSelected(false);
            }
            ((CheckBox) champ(param, "chkAuthentification")).setSelected(true);
            ((Button) champ(param, "btnValider")).fire();
        });
        // The save must produce exactly one message, the confirmation. Any other dialog fails
        // setup for the whole class.
        assertEquals(List.of("Paramètres enregistrés."), erreurs());
    }

    @AfterAll
    static void arreter() {
        smtp.stop();
        ftp.stop();
    }

    /** Le bouton « Test mail » envoie à l'adresse de l'agence le mail de test et son logo joint. */
    @Test
    @Order(1)
    void mailDeTest() throws Exception {
        // Reuses the settings controller whose form was saved in setup, so the test mail goes
        // through the GreenMail server.
        ParametreController param = (ParametreController) champ(sidebar(), "parametreC");
        surFx(() -> ((Button) champ(param, "btnTestMail")).fire());
        // Waits up to 30 s for a message with this exact subject in the agency inbox.
        MimeMessage m = recu(AGENCE, "GESTION LOCATIVE : Test envoi de mail");
        assertEquals(List.of("logoBase.png"), piecesJointes(m));
    }

    /** Mail d'une fiche propriétaire avec une pièce jointe, reçu, puis relu dans la boîte d'envoi. */
    @Test
    @Order(2)
    void mailFicheEtBoiteEnvoi() throws Exception {
        // Guarantees an owner whose stored first email is the owner address, so the mail from the
        // fiche reaches that inbox.
        Proprietaire p = proprietaireAvecMail();
        ProprietaireController c = sidebar().proprietaireC;
        // The attachment is written under the application's tmp directory. The PieceJointe is
        // later built from its parent path, with a trailing separator, and its file name.
        File joint = new File(InitLogiciel.mainDir, "tmp" + File.separator + "bail.txt");
        Files.writeString(joint.toPath(), "bail");
        clearAlertes();
        // Opens the mail window from the owner fiche and replaces its attachment list with the
        // single file. Validate must be enabled before firing it, or no mail is sent.
        surFx(() -> {
            appeler(c, "envoyerMail");
            MailController mailC = c.mailC;
            mailC.setListePiecesJointes(new ArrayList<>(List.of(new PieceJointe(joint.getParent() + File.separator, joint.getName()))));
            Button valider = (Button) champ(mailC, "btnValider");
            assertFalse(valider.isDisabled(), "valider désactivé");
            valider.fire();
        });
        // Only the attachment-disposition parts are compared, so a message body does not affect
        // the expected list.
        MimeMessage m = recu(PROPRIO, "Lettre propriétaire");
        assertEquals(List.of("bail.txt"), piecesJointes(m));
        // Le fil d'envoi enregistre le mail (destinataires puis pièces jointes) après l'avoir remis au serveur
        attendre(() -> DAOFactory.getMailDAO().getListeObj().stream().anyMatch(x -> "Lettre propriétaire".equals(x.getObjet())
                && x.getListeDestinataire().stream().anyMatch(d -> d.getNum() == p.getNum())
                && !DAOFactory.getMailDAO().find(x.getNum()).getListePiecesJointes().isEmpty()), 30_000);

        // The send box is opened only after the mail and its attachments are stored, otherwise its
        // table would not list them yet.
        ouvrir("btnBoiteEnvoi", "BOITE D'ENVOI");
        BoiteEnvoiController boite = (BoiteEnvoiController) champ(sidebar(), "boiteEnvoiC");
        TableView<Mail> tv = (TableView<Mail>) champ(boite, "tvMails");
        // Looks for a row matching both subject and recipient number, so an older mail with the
        // same subject to someone else is not chosen. A missing row yields null for the assertion
        // below.
        Mail envoye = surFx(() -> tv.getItems().stream().filter(x -> "Lettre propriétaire".equals(x.getObjet())
                && x.getListeDestinataire().stream().anyMatch(d -> d.getNum() == p.getNum())).findFirst().orElse(null));
        assertNotNull(envoye, "mail absent de la boîte d'envoi");
        // CSS and layout are applied first so the table creates its row cells. Without them the
        // row lookup finds no nodes. The synthetic click has click count 2 with the primary
        // button, i.e. a double-click on that row.
        surFx(() -> {
            tv.getScene().getRoot().applyCss();
            tv.getScene().getRoot().layout();
            TableRow<?> ligne = (TableRow<?>) tv.lookupAll(".table-row-cell").stream()
                    .filter(n -> ((TableRow<?>) n).getItem() == envoye).findFirst().get();
            Event.fireEvent(ligne, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        // The double-click is expected to have opened a mail controller on the send box. A null
        // controller means the row did not react.
        MailController lecture = boite.mailC;
        assertNotNull(lecture, "mail non ouvert");
        assertEquals("Lettre propriétaire", surFx(() -> lecture.tfObjet.getText()));
        // The mail is opened for reading, so its validate button must be hidden while subject and
        // attachment list are shown.
        assertFalse(surFx(() -> ((Button) champ(lecture, "btnValider")).isVisible()));
        assertEquals("[bail.txt]", surFx(() -> ((ListView<?>) champ(lecture, "lvPiecesJointes")).getItems().toString()));
        // The Mail window is closed so later tests can open a new one.
        fermerMail();
    }

    /** Le mailing propriétaires envoie un mail personnalisé à chaque propriétaire coché. */
    @Test
    @Order(3)
    void mailingProprietaires() throws Exception {
        Proprietaire p = proprietaireAvecMail();
        // Purged first because lookup is by subject. The mail left by the previous test has the
        // same subject and would satisfy the wait otherwise.
        smtp.purgeEmailFromAllMailboxes();
        ouvrir("btnMailingPro", "MAILING PROPRIETAIRES");
        Object mailing = champ(sidebar(), "mailingProC");
        clearAlertes();
        surFx(() -> {
            TableView<Proprietaire> tv = (TableView<Proprietaire>) champ(mailing, "tvMailingProprietaire");
            // Exactly one owner stays checked, so the mailing sends to that owner only. Then the
            // mailing's own mail controller is validated.
            tv.getItems().forEach(x -> x.setSelected(x.getNum() == p.getNum()));
            ((Button) champ(mailing, "btnEnvoiMail")).fire();
            ((Button) champ(champ(mailing, "mailC"), "btnValider")).fire();
        });
        recu(PROPRIO, "Lettre propriétaire");
        fermerMail();
    }

    /** Deux envois lancés coup sur coup partent chacun par le serveur SMTP de son agence. */
    @Test
    @Order(4)
    void deuxEnvoisChacunParSonServeur() throws Exception {
        // A second SMTP server with the same account, on another dynamic port, stands in for a
        // second agency's server.
        GreenMail autre = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        autre.setUser(AGENCE, AGENCE, "secret");
        autre.start();
        try {
            // Two separate lookups of the current agency. Only b's port is redirected to the
            // second server, and the assertions expect a to keep using the main server.
            Agence a = DAOFactory.getAgenceDAO().getMail(AgenceController.getAgence().getNum());
            Agence b = DAOFactory.getAgenceDAO().getMail(a.getNum());
            b.setPort(Integer.toString(autre.getSmtp().getPort()));
            Personne dest = new Personne();
            dest.setEmail1(AGENCE);
            surFx(() -> {
                // Both sends are started back to back in one call, so they can overlap. Each must
                // use the settings carried by its own Mail.
                EnvoiMail.envoyer(new Mail("Envoi agence A", "A", "html", new Date(), a, new ArrayList<>(), List.of(dest)), true);
                EnvoiMail.envoyer(new Mail("Envoi agence B", "B", "html", new Date(), b, new ArrayList<>(), List.of(dest)), true);
            });
            // A must land in the main server's inbox, and B must be the first and only message
            // counted by the second server within 30 s.
            recu(AGENCE, "Envoi agence A");
            assertTrue(autre.waitForIncomingEmail(30_000, 1));
            assertEquals("Envoi agence B", autre.getReceivedMessages()[0].getSubject());
        } finally {
            // Stopped in finally so its port is released even when an assertion fails.
            autre.stop();
        }
    }

    /** Téléchargement des indices : le dossier INSEE du compte FTP des indices est copié dans le dossier indices. */
    @Test
    @Order(5)
    void indicesParFtp() throws Exception {
        // This directory is under the home of the indices FTP account, so the remote path seen by
        // that account is RessourcesGL/INSEE.
        File insee = new File(racineFtp, "indices/RessourcesGL/INSEE");
        insee.mkdirs();
        Files.writeString(new File(insee, "IRL.csv").toPath(), "2024;1;143,46\n");
        ouvrir("btnIndices", "INDICES");
        IndiceController indices = (IndiceController) champ(sidebar(), "indiceC");
        clearAlertes();
        // The download is started from the indices controller, and no dialog may be raised by it.
        surFx(() -> indices.downloadFiles());
        assertEquals(List.of(), erreurs());
        // The file must be copied byte for byte into the application's indices directory, without
        // the remote subdirectories.
        assertEquals("2024;1;143,46\n", Files.readString(new File(InitLogiciel.mainDir, "indices/IRL.csv").toPath()));
    }

    // ---- outils ----

    /** Un propriétaire ayant lot et mandat (jeu de démonstration au besoin), son adresse mail saisie par sa fiche. */
    static Proprietaire proprietaireAvecMail() throws Exception {
        // allMatch is also true on an empty list, so the demo dataset is generated when there are
        // no owners or none has lots.
        if (DAOFactory.getProprietaireDAO().getListeProAvecLotEtMandat().stream().allMatch(x -> x.getLesLots().isEmpty())) {
            ouvrir("btnParametresAppli", "PARAMETRES APPLICATIFS");
            surFx(() -> bouton((Parent) onglet("PARAMETRES APPLICATIFS").getContent(), "Generer dataset").fire());
        }
        // get() throws if even the dataset yields no owner with lots.
        Proprietaire p = DAOFactory.getProprietaireDAO().getListeProAvecLotEtMandat().stream()
                .filter(x -> !x.getLesLots().isEmpty()).findFirst().get();
        ouvrir("btnFicheProprietaire", "PROPRIETAIRE");
        ProprietaireController c = sidebar().proprietaireC;
        surFx(() -> {
            ComboBox<Proprietaire> liste = (ComboBox<Proprietaire>) champ(c, "cbxListePro");
            // Combo items are matched by number, not identity, since the DAO list and the combo
            // hold their own objects. details then valider saves the new email.
            liste.getSelectionModel().select(liste.getItems().stream().filter(x -> x.getNum() == p.getNum()).findFirst().get());
            c.details();
            c.coordonneesController.tfEmail1.setText(PROPRIO);
            c.valider();
        });
        // Reread from the DAO to prove the address was persisted, not only typed.
        assertEquals(PROPRIO, DAOFactory.getProprietaireDAO().find(p.getNum()).getEmail1());
        return p;
    }

    /** Ferme la fenêtre Mail comme l'utilisateur (la fiche qui l'a ouverte peut en rouvrir une). */
    static void fermerMail() throws Exception {
        surFx(() -> {
            // A close request is fired rather than hiding the window, so the window's close
            // handlers run as for a user.
            Window w = fenetre("Mail").getScene().getWindow();
            w.fireEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSE_REQUEST));
        });
    }

    /** Le mail de cet objet arrivé dans la boîte de l'adresse (attendu 30 s). */
    static MimeMessage recu(String adresse, String objet) {
        // A one-element array lets the polling lambda keep the found message, since locals
        // captured by a lambda cannot be reassigned.
        MimeMessage[] m = new MimeMessage[1];
        attendre(() -> (m[0] = message(adresse, objet)) != null, 30_000);
        return m[0];
    }

    static MimeMessage message(String adresse, String objet) {
        try {
            // An address unknown to GreenMail gives no user, and the method returns null, so
            // polling simply continues.
            GreenMailUser u = smtp.getManagers().getUserManager().getUserByEmail(adresse);
            if (u != null) {
                for (StoredMessage s : smtp.getManagers().getImapHostManager().getInbox(u).getMessages()) {
                    if (objet.equals(s.getMimeMessage().getSubject())) {
                        return s.getMimeMessage();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Checked mail exceptions are wrapped in an unchecked one so the method can be called
            // inside the polling lambda.
            throw new IllegalStateException(e);
        }
    }

    static List<String> piecesJointes(MimeMessage m) throws Exception {
        List<String> noms = new ArrayList<>();
        // Assumes a multipart message; a single-part body would throw ClassCastException here.
        Multipart parties = (Multipart) m.getContent();
        for (int i = 0; i < parties.getCount(); i++) {
            // equalsIgnoreCase on the constant is false for a null disposition, so parts without a
            // disposition are skipped.
            if (Part.ATTACHMENT.equalsIgnoreCase(parties.getBodyPart(i).getDisposition())) {
                noms.add(parties.getBodyPart(i).getFileName());
            }
        }
        return noms;
    }

    /** Apache FtpServer sur le port de Info.properties, un compte par usage, chacun dans son dossier. */
    static FtpServer serveurFtp() throws Exception {
        FtpServerFactory serveur = new FtpServerFactory();
        ListenerFactory ecoute = new ListenerFactory();
        // Fixed port, unlike the SMTP servers, so the application's FTP settings can reach it.
        ecoute.setPort(2121);
        serveur.addListener("default", ecoute.createListener());
        PropertiesUserManagerFactory comptes = new PropertiesUserManagerFactory();
        File fichier = new File(racineFtp, "users.properties");
        // The users file is created empty first so the properties user manager has a file to load
        // and save into.
        fichier.createNewFile();
        comptes.setFile(fichier);
        UserManager um = comptes.createUserManager();
        // Two accounts whose password equals the name, each confined to its own directory under
        // the root. Write permission allows uploads.
        for (String compte : new String[] {"sauvegarde", "indices"}) {
            BaseUser u = new BaseUser();
            u.setName(compte);
            u.setPassword(compte);
            File dossier = new File(racineFtp, compte);
            dossier.mkdirs();
            u.setHomeDirectory(dossier.getAbsolutePath());
            u.setAuthorities(List.of(new WritePermission()));
            um.save(u);
        }
        serveur.setUserManager(um);
        return serveur.createServer();
    }
}
