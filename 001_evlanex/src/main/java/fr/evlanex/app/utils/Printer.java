/*
 * Prints a JavaFX node on the default printer as one A4 landscape page, shrinking and shifting the
 * node only while printing.
 */
package fr.evlanex.app.utils;

import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrinterJob;
import javafx.scene.Node;

/**
 * Impression d'un noeud graphique sur l'imprimante par défaut.
 */
public class Printer {

	public void print(Node node) {
		javafx.print.Printer printer = javafx.print.Printer.getDefaultPrinter();
		// aucune imprimante installée
		if (printer == null) {
			return;
		}
		PrinterJob job = PrinterJob.createPrinterJob(printer);
		PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.LANDSCAPE, 1.0, 1.0, 1.0, 1.0);

		if (job != null) {
			job.getJobSettings().setPageLayout(pageLayout);
			node.setScaleX(0.65);
			node.setScaleY(0.65);
			node.setTranslateX(-350);
			node.setTranslateY(-300);
			boolean success = job.printPage(node);
			if (success) {
				job.endJob();
			}
			// Scale and offset are reset to 1 and 0 whether or not the page printed; endJob runs
			// only after a successful printPage.
			node.setTranslateX(0);
			node.setTranslateY(0);
			node.setScaleX(1);
			node.setScaleY(1);
		}

	}
}
