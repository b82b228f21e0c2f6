package fr.evlanex.app.mail;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.util.Duration;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.controlsfx.control.Notifications;

/**
 * Cette classe est un envoyer de mail statique. Elle permet d'envoyer un mail.
 * Elle possède tout les getter et setter des paramètres de mail.
 */
public class EnvoiMail {

    /**
     * All SMTP settings are static and shared by every send. Each send overwrites them from its
     * mail's agency, so they hold whatever was set last.
     */
    private static String port = "";
    private static String host = "";
    private static String from = "";
    private static String user = "";
    private static String mdp = "";
    private static String raisonSociale = "";
    private static boolean SSL = false;
    private static boolean checkServerIdentity = false;
    private static boolean startTLS = false;
    private static boolean authentification = false;
    private static DefaultAuthenticator auth;
    private static Task envoiMail = null;
    private static Mail mail;

    public static String getPort() {
        return port;
    }

    private static void setPort(String port) {
        EnvoiMail.port = port;
    }

    public static String getHost() {
        return host;
    }

    private static void setHost(String host) {
        EnvoiMail.host = host;
    }

    public static String getFrom() {
        return from;
    }

    private static void setFrom(String from) {
        EnvoiMail.from = from;
        createAuthentificator();
    }

    public static String getMdp() {
        return mdp;
    }

    private static void setMdp(String mdp) {
        EnvoiMail.mdp = mdp;
        createAuthentificator();
    }

    public static String getRaisonSociale() {
        return raisonSociale;
    }

    private static void setRaisonSociale(String raisonSociale) {
        EnvoiMail.raisonSociale = raisonSociale;
    }

    public static String getUser() {
        return user;
    }

    public static void setUser(String user) {
        EnvoiMail.user = user;
    }

    public static boolean isSSL() {
        return SSL;
    }

    public static void setSSL(boolean SSL) {
        EnvoiMail.SSL = SSL;
    }

    public static boolean isCheckServerIdentity() {
        return checkServerIdentity;
    }

    public static void setCheckServerIdentity(boolean checkServerIdentity) {
        EnvoiMail.checkServerIdentity = checkServerIdentity;
    }

    public static boolean isStartTLS() {
        return startTLS;
    }

    public static void setStartTLS(boolean startTLS) {
        EnvoiMail.startTLS = startTLS;
    }

    public static boolean isAuthentification() {
        return authentification;
    }

    public static void setAuthentification(boolean authentification) {
        EnvoiMail.authentification = authentification;
    }

    public static DefaultAuthenticator getAuth() {
        return auth;
    }

    private static void setAuth(DefaultAuthenticator auth) {
        EnvoiMail.auth = auth;
    }

    private static void createAuthentificator() {
        auth = new DefaultAuthenticator(user, mdp);
    }

    /**
     * Permet d'envoyer le mail selon ses caractéristiques. Je génère une tâche
     * qui se chargera d'envoyer le mail en concurrence (pour ne pas bloquer
     * l'UI).
     *
     * @param mail C'est le mail à envoyer
     * @param test Si le mail envoyé est un test
     */
    public static synchronized void envoyer(Mail mail, Boolean test) {
        // The mail type must be non-null. Only "text" and "html" build a task. The settings are
        // loaded here and the task keeps a copy of them, because parametrerMail reads the static
        // fields, which a later send overwrites before the task runs.
        setParameters(mail.getAgence());
        if (mail.getType().equals("text")) {
            envoiMail = envoyerTexte(mail);
        } else if (mail.getType().equals("html")) {
            envoiMail = envoyerHTML(mail, test);
        }

        EnvoiMail.mail = mail;
        // The listener is attached before the thread starts, so no progress change is missed.
        setNotifOnSuccessOrFail();
        // Sending runs on its own thread to keep the UI responsive, and this method returns at
        // once.
        new Thread(envoiMail).start();
    }

    /**
     * Ajoute les pièces jointes au mail
     *
     * @param email C'est le mail où ajouter les pièces jointes
     * @param mail Le mail contenant les pièces jointes
     */
    private static void ajouterPiecesJointes(MultiPartEmail email, Mail mail) {
        try {
            if (!mail.getListePiecesJointes().isEmpty()) {
                EmailAttachment attachment;
                for (PieceJointe pij : mail.getListePiecesJointes()) {
                    attachment = new EmailAttachment();

                    attachment.setPath(pij.getChemin() + pij.getNom());
                    attachment.setDisposition(EmailAttachment.ATTACHMENT);
                    attachment.setDescription(pij.getDescription());
                    attachment.setName(pij.getNom());
                    // The file path is chemin followed directly by nom, so chemin must end with a
                    // separator. For example "docs/" + "bail.pdf" gives "docs/bail.pdf".
                    email.attach(attachment);
                }
            }
        } catch (Exception ex) {
            // A failure stops the remaining attachments and is passed on, so the mail is not sent.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Permet d'ajouter le destinataire au mail
     *
     * @param email Le mail
     * @param mail C'est le mail à qui ajouter le destinataire
     */
    private static void ajouterDestinataires(MultiPartEmail email, Mail mail) {
        try {
            for (Personne per : mail.getListeDestinataire()) {
                // Every address goes in Bcc, so recipients never see each other. email1 is always
                // added, while email2 to email4 are added only when non-blank.
                email.addBcc(per.getEmail1());
                if (per.getEmail2() != null && !per.getEmail2().trim().isEmpty()) {
                    email.addBcc(per.getEmail2());
                }
                if (per.getEmail3() != null && !per.getEmail3().trim().isEmpty()) {
                    email.addBcc(per.getEmail3());
                }
                if (per.getEmail4() != null && !per.getEmail4().trim().isEmpty()) {
                    email.addBcc(per.getEmail4());
                }
            }

            // The agency gets a blind copy only when the parameter asks for it and a current
            // agency is set.
            if (Parametre.getMyInstance().isCopieAgence() && SocieteController.getMyAgence() != null) {
                email.addBcc(SocieteController.getMyAgence().getMail());
            }
        } catch (Exception ex) {
            // A rejected address ends the loop and is passed on, so the mail is not sent.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Pour toujours avoir les paramètres mail de l'agence on les fixes de cette
     * manière.
     *
     * @param email C'est le mail où fixer les paramètres
     * @param mail C'est le mail à traiter
     */
    private static void parametrerMail(MultiPartEmail email, Mail mail) {
        try {

            email.setHostName(host);
            // port must be numeric text, because it is used as both the plain and the SSL port. A
            // non-numeric value throws here, and the sender, subject, recipients and attachments
            // are then never set.
            email.setSmtpPort(Integer.parseInt(port));
            email.setSslSmtpPort(port);

            email.setSSLOnConnect(SSL);
            email.setSSLCheckServerIdentity(checkServerIdentity);
            // One flag both enables and requires StartTLS, so when it is on, a server without
            // StartTLS makes the send fail instead of continuing unencrypted.
            email.setStartTLSRequired(startTLS);
            email.setStartTLSEnabled(startTLS);

            email.setSentDate(new Date());
            email.setDebug(false);
            email.setSentDate(new Date());
            if (authentification) {
                email.setAuthentication(user, mdp);
            }

            email.setFrom(from, raisonSociale);

            email.setSubject(mail.getObjet());
            ajouterDestinataires(email, mail);
            ajouterPiecesJointes(email, mail);
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Se charge d'envoyer le mail au format texte. J'envoi le mail puis
     * j'informe la tâche que je me suis terminée.
     *
     * @param mail C'est le mail qui va s'envoyer
     * @return Une tâche
     */
    private static Task envoyerTexte(Mail mail) {
        final Agence parametres = getParameters();
        Task envoyerMailTextTask = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    MultiPartEmail email = new MultiPartEmail();
                    synchronized (EnvoiMail.class) {
                        setParameters(parametres);
                        parametrerMail(email, mail);
                    }
                    email.setMsg(mail.getMessage());
                    // The mail is recorded only after a successful send. A failed send leaves no
                    // record.
                    email.send();

                    DAOFactory.getMailDAO().create(mail);

                    // Progress 1 tells the notification listener the send succeeded, and 0 tells
                    // it the send failed. The task itself always returns true.
                    updateProgress(1, 1);
                } catch (Exception ex) {
                    updateProgress(0, 1);
                    ExceptionManager.showException(ex);
                }
                return true;
            }
        };
        return envoyerMailTextTask;
    }

    /**
     * Se charge d'envoyer le mail au format html. J'envoi le mail puis
     * j'informe la tâche que je me suis terminée.
     *
     * @param mail C'est le mail qui va s'envoyer
     * @param test Si oui ou non le mail est un mail test
     * @return Une tâche
     */
    private static Task envoyerHTML(Mail mail, Boolean test) {
        final Agence parametres = getParameters();
        Task envoyerMailHtmlTask = new Task() {
            @Override
            protected Object call() throws Exception {
                try {
                    HtmlEmail email = new HtmlEmail();
                    synchronized (EnvoiMail.class) {
                        setParameters(parametres);
                        parametrerMail(email, mail);
                    }
                    email.setCharset("UTF-8");
                    email.setHtmlMsg(mail.getMessage());

                    email.setTextMsg("Votre logiciel de mail ne supporte pas ce format. "
                            + "Veuillez en utiliser un autre pour pouvoir visionner le contenu de ce mail.");
                    email.send();

                    // Test mails are sent but never recorded.
                    if (!test) {
                       DAOFactory.getMailDAO().create(mail);   
                    }
                    updateProgress(1, 1);

                } catch (Exception ex) {
                    updateProgress(0, 1);
                    ExceptionManager.showException(ex);
                }
                return true;
            }
        };
        return envoyerMailHtmlTask;
    }

    /**
     * Permet d'envoyer une liste de mails.
     *
     * @param listeMails C'est la liste des mails à envoyer.
     * @return Une tâche
     */
    public static Task envoyerHTML(List<Mail> listeMails) {
        // Sends the mails one after another in a single task. No notification listener is attached
        // here, so the caller runs the task and reads its progress and message.
        Task envoyerMailHtmlTask = new Task() {
            @Override
            protected Object call() throws Exception {
                //Initialise la progression
                updateProgress(0, listeMails.size());

                Mail mail;
                for (int i = 0; i < listeMails.size(); i++) {
                    try {
                        mail = listeMails.get(i);
                        HtmlEmail email = new HtmlEmail();
                        // Each mail reloads the shared settings from its own agency, so one list
                        // can mix mails from different agencies. Another send cannot change them
                        // between loading and reading.
                        synchronized (EnvoiMail.class) {
                            EnvoiMail.setParameters(mail.getAgence());
                            EnvoiMail.mail = mail;
                            parametrerMail(email, mail);
                        }
                        email.setCharset("UTF-8");
                        email.setHtmlMsg(mail.getMessage());
                        email.setTextMsg("Votre logiciel de mail ne supporte pas ce format. "
                                + "Veuillez en utiliser un autre pour pouvoir visionner le contenu de ce mail.");
                        // The first Bcc address is shown. A mail with no recipient throws here and
                        // counts as a failed mail.
                        updateMessage("Envoi du mail " + email.getBccAddresses().get(0));
                        // Progress counts attempts, not successes. With 3 mails it reaches 1/3,
                        // 2/3 and 3/3 even if a send fails.
                        updateProgress(i + 1, listeMails.size());
                        email.send();
                        DAOFactory.getMailDAO().create(mail);
                    } catch (Exception ex) {
                        // The wrapper keeps ex's message and takes ex's own cause as its cause.
                        // One failure does not stop the remaining mails.
                        EVLANEXException evlanexException = new EVLANEXException("Echec de l'envoi du mail. " + ex.getMessage(), ex.getCause());
                        ExceptionManager.showException(evlanexException);
                    }
                }
                updateMessage("Envoi terminé.");
                return "";
            }
        };
        return envoyerMailHtmlTask;
    }

    /**
     * Générère les paramètres d'envoi pour le mail.
     *
     * @param agence Les paramètres de l'agence
     */
    private static void setParameters(Agence agence) {
        EnvoiMail.setRaisonSociale(agence.getRaisonSociale());
        EnvoiMail.setFrom(agence.getMail());
        EnvoiMail.setUser(agence.getNomUtil());
        // setMdp runs after setUser, so the authenticator left at the end pairs the new user with
        // the new password.
        EnvoiMail.setMdp(agence.getMdp());
        EnvoiMail.setHost(agence.getSmtp());
        EnvoiMail.setPort(agence.getPort());
        EnvoiMail.setSSL(agence.isSSL());
        EnvoiMail.setCheckServerIdentity(agence.isCheckServerIdentity());
        EnvoiMail.setStartTLS(agence.isStartTLS());
        EnvoiMail.setAuthentification(agence.isAuthentification());
    }

    /**
     * Copie des paramètres d'envoi fixés, que la tâche d'un mail garde pour elle.
     */
    private static Agence getParameters() {
        Agence agence = new Agence();
        agence.setRaisonSociale(raisonSociale);
        agence.setMail(from);
        agence.setNomUtil(user);
        agence.setMdp(mdp);
        agence.setSmtp(host);
        agence.setPort(port);
        agence.setSSL(SSL);
        agence.setCheckServerIdentity(checkServerIdentity);
        agence.setStartTLS(startTLS);
        agence.setAuthentification(authentification);
        return agence;
    }

    /**
     * Envoi un mail concernant les nouvelles informations, version, etc.
     *
     * @param m Le mail d'informations à envoyer
     */
    public static synchronized void envoyerInfos(Mail m) {
        // Only these fields are set here. The server-identity flag keeps the value from the last
        // agency send.
        EnvoiMail.setRaisonSociale("Gestion Locative v" + Parametre.getMyInstance().getVersionAppli() + " chez " + SocieteController.getMySociete().getRaisonSociale());
        EnvoiMail.setFrom("contact@mail.example");
        EnvoiMail.setUser("contact@mail.example");
        EnvoiMail.setMdp("<SMTP_PASSWORD>");
        EnvoiMail.setHost("smtpauth.online.net");
        EnvoiMail.setPort("587");
        EnvoiMail.setSSL(false);
        EnvoiMail.setStartTLS(true);
        EnvoiMail.setAuthentification(true);

        // Sent as a test, so the mail is not recorded, and no success or failure notification is
        // attached to this task.
        Task task = EnvoiMail.envoyerHTML(m, true);

        new Thread(task).start();
    }

    /**
     * Permet de définir le comportement si le mail a réussis ou échoué
     */
    private static void setNotifOnSuccessOrFail() {
        envoiMail.progressProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Progress arrives as a Double. Only exactly 1 or exactly 0 shows a
                        // notice, and intermediate values are ignored.
                        if ((double) newValue == 1) {
                            Notifications notificationBuilder = Notifications.create()
                                    .title("Envoi des mails")
                                    .text("L'envoi de mails s'est achevé avec succès.")
                                    .position(Pos.BOTTOM_RIGHT);
                            // The notice stays on screen until the user closes it.
                            notificationBuilder.hideAfter(Duration.INDEFINITE);
                            notificationBuilder.showInformation();
                        }
                        if ((double) newValue == 0) {
                            Notifications notificationBuilder = Notifications.create()
                                    .title("Envoi des mails")
                                    .text("Erreur lors de l'envoi de mails.")
                                    .position(Pos.BOTTOM_RIGHT);
                            notificationBuilder.hideAfter(Duration.INDEFINITE);
                            notificationBuilder.showError();
                        }
                    }

                });
            }
        });

    }

}
