/*
 * Writes exceptions to the log4j logger named after this class, with the current date as the
 * message and the exception attached. Where the output goes depends on the log4j configuration.
 */
package fr.evlanex.app.exception;

import fr.evlanex.app.parametre.Parametre;

import java.io.File;
import java.time.LocalDate;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log
{

    private static int nb = 0;
    /**
     * These static initialisers run on first use of Log, so they call Parametre.getMyInstance() at
     * that moment.
     */
    private static String dossier = Parametre.getMyInstance().getCheminDocuments() + File.separator + "logs" + File.separator;
    private static String extension = ".adb";

    private static String name = dossier + File.separator + "log-" + LocalDate.now() + extension;
    private static final Logger logger = LogManager.getLogger(Log.class);
    private static Properties props = new Properties();


    public static void Ecrire(Exception ex)
    {
        try
        {
            logger.error(new Date().toString(), ex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



}
