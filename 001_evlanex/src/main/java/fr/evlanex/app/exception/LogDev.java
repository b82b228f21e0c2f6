/*
 * Sets up the java.util.logging logger "DEV", used in dev mode. The static block runs once, on
 * first use of the class, and adds a console handler and a file handler that appends to
 * logs/dev/<today's date>, relative to the working directory.
 */
package fr.evlanex.app.exception;

import fr.evlanex.app.tools.DirTools;

import java.io.File;
import java.time.LocalDate;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LogDev
{
	public static Logger logger = Logger.getLogger("DEV");

	static
	{

		ConsoleHandler ch = new ConsoleHandler();
		logger.addHandler(ch);
		try
		{
			DirTools.Create("logs" + File.separator + "dev");
			FileHandler fh = new FileHandler("logs" + File.separator + "dev" + File.separator + LocalDate.now(), true);
			logger.addHandler(fh);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
