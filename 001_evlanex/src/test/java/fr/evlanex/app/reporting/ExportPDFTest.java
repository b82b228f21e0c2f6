/*
 * Builds a PDF from a Jasper report and checks that the bean values and parameters end up in the
 * file. The test first compiles the report source into a temporary main directory. It then sets
 * the global settings: `InitLogiciel.mainDir`, the `Parametre` instance and the current `Societe`.
 * Next it calls `ExportPDF.makePDF` with one bean and a parameter map, and checks the output path,
 * the PDF header and the decompressed text. Finally it replaces the documents folder with a plain
 * file and expects the same call to return an empty string within 30 seconds. The helper `texte`
 * inflates every stream in the PDF so the text can be searched.
 */
package fr.evlanex.app.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.editionDesAppels.LoyersAppelesParMois;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edition d'un rapport jasper du dossier data/rapports/jasper avec une liste de beans : le PDF est écrit
 * dans le dossier de la société et contient les valeurs des beans.
 */
class ExportPDFTest {

	/**
	 * A new directory for each test; it holds both the main directory and the documents folder.
	 */
	@TempDir
	Path dossier;

	@BeforeAll
	static void toolkit() {
		// `Platform.startup` throws `IllegalStateException` when the toolkit is already running in
		// this JVM, so catching it lets any test class be the first to start it.
		try {
			javafx.application.Platform.startup(() -> { });
		} catch (IllegalStateException dejaDemarre) {
			// started by an earlier test class (an export error is shown in a dialog)
		}
	}

	@Test
	void makePDFEcritLesBeansDansLePDF() throws Exception {
		// The relative path depends on the working directory: it resolves from the module
		// directory, or from the repository root through the prefixed fallback.
		File sources = new File("data/rapports/jasper");
		if (!sources.isDirectory()) {
			sources = new File("001_evlanex/data/rapports/jasper");
		}
		// The compiled `.jasper` goes under `main/rapports/jasper`, the same `main` folder that
		// `InitLogiciel.mainDir` is set to just below.
		Path jasper = Files.createDirectories(dossier.resolve("main/rapports/jasper"));
		JasperCompileManager.compileReportToFile(new File(sources, "ListeLoyersAppelesParMois.jrxml").getPath(),
				jasper.resolve("ListeLoyersAppelesParMois.jasper").toString());
		// These are static settings shared by the whole JVM. The expected output path is built
		// from the documents path set here plus the société's `cheminDoc`.
		InitLogiciel.mainDir = dossier.resolve("main").toString();
		Parametre parametre = new Parametre();
		parametre.setCheminDocuments(dossier.resolve("documents").toString());
		Parametre.setMyInstance(parametre);
		Societe societe = new Societe();
		societe.setRaisonSociale("Agence des Tilleuls");
		societe.setCheminDoc("1-Tilleuls");
		SocieteController.setMySociete(societe);

		LoyersAppelesParMois loyers = new LoyersAppelesParMois();
		loyers.setMois("Mars 2026");
		loyers.setMontantLoyer(new BigDecimalCompta("1250.40"));
		List<LoyersAppelesParMois> liste = new ArrayList<>();
		liste.add(loyers);
		// A raw map, matching how `makePDF` takes its report parameters; it holds the `Societe`
		// object and a number.
		HashMap parametres = new HashMap();
		parametres.put("Societe", societe);
		parametres.put("NombreQuittance", 3);

		String pdf = ExportPDF.makePDF("ListeLoyersAppelesParMois", "ListeLoyersAppelesParMois", "Edition", liste, parametres);

		// The returned path must begin with documents/1-Tilleuls/Edition, that is, the documents
		// folder, then the société's `cheminDoc`, then the edition name given to `makePDF`.
		assertTrue(pdf.startsWith(dossier.resolve("documents/1-Tilleuls/Edition").toString()), pdf);
		byte[] octets = Files.readAllBytes(Path.of(pdf));
		// The first five bytes of every PDF are the `%PDF-` header; ISO-8859-1 turns each byte
		// into exactly one character.
		assertTrue(new String(octets, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-"));
		String texte = texte(octets);
		// In PDF content streams, literal strings are written inside parentheses, so the bean
		// value is searched for with its parentheses.
		assertTrue(texte.contains("(Mars 2026)"), texte);
		assertTrue(texte.contains("Agence des Tilleuls"), texte);

		// Un fichier à la place du dossier des documents : l'édition échoue sans PDF au lieu d'attendre le dossier
		parametre.setCheminDocuments(Files.createFile(dossier.resolve("fichier")).toString());
		// `assertTimeoutPreemptively` runs the call in another thread and aborts it after 30 s. A
		// blocking `makePDF` therefore fails the test instead of hanging it. The call's return
		// value is compared with the empty string.
		assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ExportPDF.makePDF(
				"ListeLoyersAppelesParMois", "ListeLoyersAppelesParMois", "Edition", liste, parametres)));
	}

	/** Contenu des flux compressés du PDF, où se trouvent les textes affichés. */
	private static String texte(byte[] pdf) throws Exception {
		// Decoding the whole file as ISO-8859-1 maps byte i to char i, so `flux.end()`, a
		// character index, is also a valid byte offset for the `Inflater`.
		StringBuilder texte = new StringBuilder();
		Matcher flux = Pattern.compile("stream\r?\n").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
		while (flux.find()) {
			Inflater inflater = new Inflater();
			// Input runs from just after the stream keyword to the end of the file; the `Inflater`
			// stops at the end of the zlib data, so the bytes that follow are ignored.
			inflater.setInput(pdf, flux.end(), pdf.length - flux.end());
			ByteArrayOutputStream sortie = new ByteArrayOutputStream();
			byte[] tampon = new byte[4096];
			int n;
			try {
				// The loop stops when the stream is finished, or when `inflate` returns 0 because
				// it needs more input or a dictionary; either way, whatever was already inflated
				// is kept.
				while (!inflater.finished() && (n = inflater.inflate(tampon)) > 0) {
					sortie.write(tampon, 0, n);
				}
			} catch (DataFormatException e) {
				// flux non compressé (image)
			}
			// Any partial output from a stream that failed to inflate is still appended before
			// moving to the next stream keyword.
			texte.append(sortie.toString(StandardCharsets.ISO_8859_1));
		}
		return texte.toString();
	}
}
