/*
 * Fills compiled Jasper reports from the application's rapports/jasper folder and writes each
 * result as a PDF. The public entry points differ only in where the report data comes from:
 * parameters alone, a bean list, or a live connection to the "metier" database. All of them hand
 * the filled print to export, which builds the target folder under the configured documents root
 * and company folder, adds year and month subfolders, and timestamps the file name. A failure is
 * shown through ExceptionManager, and the caller gets an empty string instead of a path.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.lang3.StringUtils;

public class ExportPDF {

	/**
	 * Month number without padding, for example "3" for March, used as the innermost folder name.
	 * export refreshes it and year on every call, so a long-running session moves to a new folder
	 * when the month changes.
	 */
	public static String mois = Integer.toString(LocalDate.now().getMonth().getValue());
	public static String year = Year.now().toString();

	/**
	 * Parameters only: the template must read nothing but its parameters, because no data source
	 * or connection is passed.
	 */
	public static String makePDF(String fileName, String pdfName, String dir, HashMap parametres) {

		try {

			// fileName is given without extension and resolved to
			// mainDir/rapports/jasper/<fileName>.jasper.
			JasperPrint jasperPrint = JasperFillManager.fillReport(InitLogiciel.mainDir + File.separator + "rapports"
					+ File.separator + "jasper" + File.separator + fileName + ".jasper", parametres);
			return export(pdfName, dir, jasperPrint);

		} catch (JRException ex) {

			ExceptionManager.showException(ex);
			return "";
		}

	}

	/**
	 * Each bean in listDataSource becomes one report row. This overload catches every Exception,
	 * not only JRException, and is the only one that removes accents from the file name.
	 */
	public static String makePDF(String fileName, String pdfName, String dir, List<?> listDataSource,
			HashMap parametres) {

		try {

			JasperPrint jasperPrint = JasperFillManager.fillReport(InitLogiciel.mainDir + File.separator + "rapports"
					+ File.separator + "jasper" + File.separator + fileName + ".jasper", parametres,
					new JRBeanCollectionDataSource((Collection<?>) listDataSource));
			// stripAccents turns a name such as "Relevé" into "Releve" before the timestamp and
			// extension are added.
			return export(StringUtils.stripAccents(pdfName), dir, jasperPrint);

		} catch (Exception ex) {

			ExceptionManager.showException(ex);
			ex.printStackTrace();
			return "";
		}

	}

	public static String makePDFWithConnection(String fileName, String pdfName, String dir, HashMap parametres) {

		// The connection wrapper is created outside the try so that the finally block can close it
		// whether filling succeeds or fails.
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");
			// The compiled report is loaded explicitly here, because this fill uses the overload
			// that takes a JasperReport and a JDBC Connection.
			JasperReport jasperReport = (JasperReport) JRLoader
					.loadObject(new File(InitLogiciel.mainDir + File.separator + "rapports" + File.separator + "jasper"
							+ File.separator + fileName + ".jasper"));
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parametres, connect);

			return export(pdfName, dir, jasperPrint);

		} catch (JRException ex) {

			ExceptionManager.showException(ex);
			return "";

		} finally {

			connexionH2.closeConnection();
		}

	}

	/**
	 * Bean-list variant with an empty parameter map, so any report parameters keep their template
	 * defaults.
	 */
	public static String makePDF(String fileName, String pdfName, String dir, List<?> listDataSource) {

		try {

			JasperPrint jasperPrint = JasperFillManager.fillReport(InitLogiciel.mainDir + File.separator + "rapports"
					+ File.separator + "jasper" + File.separator + fileName + ".jasper", new HashMap(),
					new JRBeanCollectionDataSource((Collection<?>) listDataSource));
			return export(pdfName, dir, jasperPrint);

		} catch (JRException ex) {

			ExceptionManager.showException(ex);
			return "";
		}

	}

	private static String export(String pdfName, String dir, JasperPrint jasperPrint) {

		try {

			mois = Integer.toString(LocalDate.now().getMonth().getValue());
			year = Year.now().toString();

			// The dir argument is relative and is rebuilt as documentsRoot/companyDocDir/dir, so
			// callers never pass an absolute path.
			dir = Parametre.getMyInstance().getCheminDocuments() + File.separator
					+ SocieteController.getMySociete().getCheminDoc() + File.separator + dir;

			// The levels are checked and created parent first, because each deeper path sits
			// inside the one before it. Each creation is followed by a 20 ms pause.
			if (!new File(dir).exists()) {
				DirTools.CreateDirServer(dir);
				Thread.sleep(20);
			}

			if (!new File(dir + File.separator + year).exists()) {
				DirTools.CreateDirServer(dir + File.separator + year);
				Thread.sleep(20);
			}

			if (!new File(dir + File.separator + year + File.separator + mois).exists()) {
				DirTools.CreateDirServer(dir + File.separator + year + File.separator + mois);
				Thread.sleep(20);
			}

			// Date parts are not zero-padded, so a time of 9:07:04 gives "-9h7m4s". A suffix that
			// runs down to the second keeps repeated exports within the same month from reusing a
			// name.
			String dateGenerationPDF = "_" + LocalDateTime.now().getYear() + "_" + LocalDateTime.now().getMonthValue()
					+ "_" + LocalDateTime.now().getDayOfMonth() + "-" + LocalDateTime.now().getHour() + "h"
					+ LocalDateTime.now().getMinute() + "m" + LocalDateTime.now().getSecond() + "s";

			pdfName = pdfName + dateGenerationPDF;

			// Final path: dir/year/month/<name>_<timestamp>.pdf. This full path is what the caller
			// receives.
			pdfName = dir + File.separator + year + File.separator + mois + File.separator + pdfName + ".pdf";

			JasperExportManager.exportReportToPdfFile(jasperPrint, pdfName);

			return pdfName;
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return "";
		}
	}

}
