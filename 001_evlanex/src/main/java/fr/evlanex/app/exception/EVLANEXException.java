/*
 * Turns any throwable into an EVLANEXException whose message is a short French text for the user,
 * picked from the type of the cause. getException tests the cause against a fixed chain of
 * instanceof checks and keeps the first that matches. The original throwable stays attached as the
 * cause, so its stack trace is not lost.
 */
package fr.evlanex.app.exception;

import com.sun.org.apache.xerces.internal.impl.xpath.XPathException;
import com.sun.org.apache.xerces.internal.xni.parser.XMLParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import javafx.fxml.LoadException;

import javax.xml.stream.XMLStreamException;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.mail.EmailException;
import org.h2.jdbc.JdbcSQLException;
import org.hibernate.exception.GenericJDBCException;

public class EVLANEXException extends Exception
{

    /**
     * Keeps both the user-facing message and the underlying throwable, and is used by getException
     * to build every result.
     */
    public EVLANEXException(String message,Throwable cause)
    {
        super(message,cause);
    }

    /**
     * The result is returned, not thrown, and callers read its getMessage() for display.
     */
    public static EVLANEXException  getException(Throwable cause)
    {

        // Stays empty only for an EVLANEXException. A null cause matches nothing and gets "Erreur
        // inconnue".
        String msg = "";
        // The order of the checks decides the message for subclasses. FileNotFoundException,
        // SocketException and UnknownHostException are all IOExceptions, so they are tested before
        // the general IOException branch; otherwise they would get its generic text.
        if(cause instanceof FileNotFoundException)
        {
            msg="Fichier non-trouvé";
        }
        else if(cause instanceof SocketException)
        {
            msg="Erreur d'ouverture d'un port";
        }
        else if(cause instanceof UnknownHostException)
        {
            msg="Impossible de trouver l'ordinateur distant";
        }
        else if(cause instanceof NoSuchFieldException)
        {
            msg="NoSucheFieldException : Commande réceptionnée erronée";
        }
        else if(cause instanceof NoSuchMethodException)
        {
            msg="NoSuchMethodException : Commande réceptionnée erronée";
        }
        else if(cause instanceof ClassNotFoundException)
        {
            msg="ClassNotFoundException : Commande réceptionnée erronée";
        }
        else if(cause instanceof InvocationTargetException)
        {
            msg="InvocationTargetException : Commande réceptionnée erronée";
        }
        else if(cause instanceof InterruptedException)
        {
            msg="InterruptedException : erreur inconnue";
        }
        else if(cause instanceof TimeoutException)
        {
            msg="TimeoutException : erreur inconnue";
        }
        else if(cause instanceof ParseException)
        {
            msg="Erreur de conversion";
        }
        else if(cause instanceof SQLException)
        {
            msg="SQLException : Erreur liée aux données";
        }
        else if(cause instanceof JdbcSQLException)
        {
            msg = "JdbcSQLException : Erreur liée aux données";
        }
        else if(cause instanceof GenericJDBCException)
        {
            msg="JdbcSQLException : Erreur liée aux données";
        }
        else if(cause instanceof ArithmeticException)
        {
            msg="Les données reçues pour le calcul sont incorrectes";
        }
        else if(cause instanceof XMLParseException)
        {
            msg="Erreur de manipulation du fichier XML";
        }
        else if(cause instanceof XMLStreamException)
        {
            msg="Erreur de lecture du fichier XML";
        }
        else if(cause instanceof XPathException)
        {
            msg="XPathException : Erreur de lecture du fichier XML";
        }
        else if(cause instanceof NullPointerException)
        {
            msg="NullPointerException : Données incohérentes";
        }
        else if(cause instanceof LoadException)
        {
            msg="LoadException : Impossible d'ouvrir la fiche";
        }
        else if(cause instanceof IOException)
        {
            msg="IOException : Impossible d'executer la commande";
        }
        else if(cause instanceof JRException)
		{
			msg="JRException : Impossible de créer le fichier PDF";
		}
        else if(cause instanceof ClassCastException)
        {
            msg="CastException : erreur de conversion des données";
        }
        else if(cause instanceof EmailException)
        {
            msg="EmailException : Echec de l'envoi de mail.";
        }
        else if(!(cause instanceof EVLANEXException))
        {
            msg = "Erreur inconnue";
        }
        return new EVLANEXException(msg,cause);

    }
}
