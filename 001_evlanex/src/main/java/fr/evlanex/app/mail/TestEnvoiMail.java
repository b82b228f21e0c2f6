/*
 * Sends test messages through an SMTP server with Apache Commons Email in three forms: plain text,
 * multipart with a file attachment, and HTML with a file attachment plus an embedded remote image.
 * All three read the same static host, port, sender, recipient and authenticator fields, so
 * changing one of them affects every send. The attachment path is built from InitLogiciel.mainDir
 * when each method runs, so any change that InitLogiciel.init makes before the call is picked up.
 * Each method catches its own exceptions and prints the stack trace, so the caller is never told
 * that a send failed.
 */
package fr.evlanex.app.mail;

import fr.evlanex.app.main.InitLogiciel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.mail.SimpleEmail;

/**
 * Test envoie mail.
 */
public class TestEnvoiMail {

	/** Le port *. */
	public static String port = "587";
	
	/** L'host *. */
	public static String host = "smtp.gmail.com";
	
	/** L'expediteur *. */
	public static String from = "expediteur@mail.example";
	
	/** Le destinataire *. */
	public static String dest = "destinataire@mail.example";
	
	/** L'autorisation. */
	public static DefaultAuthenticator auth = new DefaultAuthenticator(from, "PASSWORD_PLACEHOLDER");
	
	/** Envoie le mail sous forme de texte. */
	public static void envoyerTexte() {
		System.out.println("Envoi en mode texte");
		try {
			Email email = new SimpleEmail();
			email.setHostName(host);

			// The plain SMTP port comes from a literal 587, not from the port field, so editing
			// port alone leaves this value unchanged.
			email.setSmtpPort(587);
			// Because SSL on connect is enabled just below, Commons Email connects on this SSL
			// port.
			email.setSslSmtpPort(port);

			email.setAuthenticator(auth);
			email.setSSLOnConnect(true);

			email.setFrom(from);
			email.setSubject("TestMail");
			email.setMsg("This is a test mail ... :-)");
			email.addTo(dest);
			// send builds the MIME message and opens the connection, and any connection or
			// authentication failure comes back as the EmailException caught below.
			email.send();
		} catch (EmailException ex) {
			ex.printStackTrace();
		}
	}
	
	/** Envoie un mail avec pièce-jointe. */
	public static void envoyerPieceJointe() {
		try {
			System.out.println("Envoi piece jointe");
			
			EmailAttachment attachment = new EmailAttachment();
			attachment.setPath(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "logo.png");
			// ATTACHMENT disposition makes mail clients show the logo as a separate file rather
			// than inline in the body.
			attachment.setDisposition(EmailAttachment.ATTACHMENT);
			attachment.setDescription("Logo syndic");
			attachment.setName("Logo");

			MultiPartEmail email = new MultiPartEmail();
			email.setHostName(host);
			email.addTo(dest, "Jean Exemple");
			email.setFrom(from, "Jean Exemple");
			email.setSubject("Logo syndic ");
			email.setMsg("Here is the picture you wanted");
			
			email.setSslSmtpPort(port);
			email.setAuthenticator(auth);
			email.setSSLOnConnect(true);
			// The connection must both verify the server certificate's host name and use STARTTLS,
			// or the send fails.
			email.setSSLCheckServerIdentity(true);
			email.setStartTLSRequired(true);
			
			email.attach(attachment);
			email.send();
			
		} catch (EmailException ex) {
			ex.printStackTrace();
		}
	}
	
	/** Envoie le mail sous forme HTML. */
	public static void envoyerHTML() {
		System.out.println("Envoi en mode HTML");
		
		// Sends 50 separate messages with subjects "Test 1" to "Test 50". A fresh HtmlEmail is
		// built on each pass so recipients and attachments do not pile up, and because the try
		// sits inside the loop, one failed send does not stop the ones after it.
		for(int i=1; i <= 50; i++ ) {
			System.out.println(i);
			try {
				// Create the email message
				HtmlEmail email = new HtmlEmail();
				email.setHostName(host);
				// All five addresses go in To, so each recipient sees the others.
				email.addTo(dest, "Paul Exemple");
				email.addTo("copie1@mail.example");
				email.addTo("copie2@mail.example");
				email.addTo("copie3@mail.example");
				email.addTo("copie4@mail.example");
				email.setFrom(from, "Expediteur Test");
				email.setSubject("Test "+i);
				
				email.setSslSmtpPort(port);
				email.setAuthenticator(auth);
				email.setSSLOnConnect(true);
				email.setSSLCheckServerIdentity(true);
				email.setStartTLSRequired(true);
				
				// Create the attachment
				EmailAttachment attachment = new EmailAttachment();
				attachment.setPath(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "logo.png");
				attachment.setDisposition(EmailAttachment.ATTACHMENT);
				attachment.setDescription("Logo syndic");
				attachment.setName("Logo");

				// add the attachment
				email.attach(attachment);
				
				// Embed the image
				URL url = new URL("http://www.apache.org/images/asf_logo_wide.gif");
				// embed downloads the image and returns a content id, which the HTML body below
				// references as cid:<id> so the picture shows inline. A malformed URL is caught
				// separately from send errors.
				String cid = email.embed(url, "Apache logo");

				// set the html message
				email.setHtmlMsg("<html>Ceci est un test, le n°"+i+"The apache logo - <img src=\"cid:"+cid+"\"></html>");

				// set the alternative message
				email.setTextMsg("Your email client does not support HTML messages");

				// send the email
				email.send();
			} catch (EmailException ex) {
				ex.printStackTrace();
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
	}
}
