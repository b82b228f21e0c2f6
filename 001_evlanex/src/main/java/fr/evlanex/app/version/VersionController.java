/*
 * Shows the version history in a table and, for the selected version, its notes split into
 * new-feature and improvement text areas. On initialize, fillTvVersion loads the stored versions,
 * and readFichier imports from versions.xml under the main directory each version not yet in that
 * list and persists it with its notes; then the merged list is sorted and shown. The first row is
 * selected and details fills the areas, which also happens on each click on a filled row.
 * writeFichier exports the stored versions and notes to an XML file of the shape readFichier
 * reads.
 */
package fr.evlanex.app.version;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionController extends FicheController {

	@FXML
	public TableView<Version> tvVersion;

	@FXML
	public TableColumn<Version, String> colNumVersion;

	@FXML
	public TableColumn<Version, String> colDate;

	@FXML
	public TextArea taNouveautes;

	@FXML
	public TextArea taAmeliorations;

	@FXML
	private Label lblAmeliorations;

	private List<Version> listeVersion;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		initializeTvVersion();
		// Selecting before details shows the notes of the top row, the highest version once
		// sorted; with an empty table nothing is selected and details only clears the areas.
		tvVersion.getSelectionModel().selectFirst();
		details();
		tvVersion.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}

	private void initializeTvVersion() {
		colNumVersion.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumVersion()));

		colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getDatetoString()));

		tvVersion.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		eventTvVersion();
		fillTvVersion();
	}

	private void eventTvVersion() {
		// Notes refresh on a mouse click on a row holding a version; clicks on empty filler rows
		// below the data are ignored.
		tvVersion.setRowFactory(tableView -> {
			final TableRow<Version> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				if (!row.isEmpty()) {
					details();
				}
			});
			return row;
		});
	}

	private void fillTvVersion() {
		// Loaded before readFichier, which checks imported versions against this list and appends
		// new ones at its end, hence the sort below.
		listeVersion = DAOFactory.getVersionDAO().getListeObj();
		readFichier();
		// Versions are ordered by numVersion, highest first; numeric parts compare as numbers.
		Collections.sort(listeVersion, (a, b) -> comparerNumVersion(b.getNumVersion(), a.getNumVersion()));
		tvVersion.getItems().addAll(listeVersion);
	}

	/**
	 * Compares dot-separated parts in order, numerically with BigInteger when both are all digits,
	 * else as strings: 1.10 against 1.9 gives 10 > 9, positive; 1.a against 1.10 compares a with
	 * 10 as text, positive.
	 */
	private static int comparerNumVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			int c = pa[i].matches("\\d+") && pb[i].matches("\\d+")
					? new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]))
					: pa[i].compareTo(pb[i]);
			if (c != 0) {
				return c;
			}
		}
		// When all shared parts are equal the shorter ranks lower, so 1.2 against 1.2.1 gives 2 <
		// 3, negative.
		return Integer.compare(pa.length, pb.length);
	}

	/**
	 * Both areas are cleared, then each note is appended after a newline, so the text begins with
	 * an empty line.
	 */
	private void details() {
		Version myVersion = tvVersion.getSelectionModel().getSelectedItem();
		taAmeliorations.setText("");
		taNouveautes.setText("");
		if (myVersion != null) {
			for (NoteVersion note : DAOFactory.getVersionDAO().getNotes(myVersion)) {
				if (note.getNouveaute()) {
					taNouveautes.setText(taNouveautes.getText() + "\n" + note.getLibelle());
				} else {
					// Improvements are shown only for selected index 0 to 5, the six highest
					// versions once sorted; for a later row each improvement note hides the label
					// and area instead.
					if (tvVersion.getSelectionModel().getSelectedIndex() < 6) {
						taAmeliorations.setText(taAmeliorations.getText() + "\n" + note.getLibelle());
						lblAmeliorations.setVisible(true);
						taAmeliorations.setVisible(true);
					} else {
						lblAmeliorations.setVisible(false);
						taAmeliorations.setVisible(false);
					}
				}
			}
		}
	}

	public void readFichier() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// pas de résolution d'entités externes
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			String chemin = InitLogiciel.mainDir + File.separator + "versions" + File.separator;
			Document document = builder.parse(new File(chemin + "versions.xml"));

			Element racine = document.getDocumentElement();
			NodeList racineNoeuds = racine.getChildNodes();
			int nbRacineNoeuds = racineNoeuds.getLength();

			for (int i = 0; i < nbRacineNoeuds; i++) {
				// Only element children count; whitespace text nodes between them are skipped.
				if (racineNoeuds.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element nVersion = (Element) racineNoeuds.item(i);

						// Versions dated before a fixed cut-off are ignored; the date attribute
						// must parse with UtilForm's standard format.
						if (!UtilForm.convertStringStandardFormatToDate(nVersion.getAttribute("date")).isBefore(LocalDate.of(2017, Month.JUNE, 30))) {
							Version version = new Version();
							version.setDate(UtilForm.convertStringStandardFormatToDate(nVersion.getAttribute("date")));
							version.setNumVersion(nVersion.getAttribute("numVersion"));
							// A version already in the list is skipped with all its notes, so
							// notes are only imported alongside a new version.
							if (!listeVersion.contains(version)) {
								DAOFactory.getVersionDAO().createVersion(version);
								listeVersion.add(version);
								// getElementsByTagName searches at any depth, so notes inside the
								// notes wrapper written by writeFichier are found.
								NodeList nNotes = nVersion.getElementsByTagName("note");
								int nbNotes = nNotes.getLength();
								for (int j = 0; j < nbNotes; j++) {
									if (nNotes.item(j).getNodeType() == Node.ELEMENT_NODE) {
										Element nNote = (Element) nNotes.item(j);
										NoteVersion note = new NoteVersion();
										note.setLibelle(nNote.getAttribute("libelle"));
										// parseBoolean yields true only for true in any case; a
										// missing or other value makes the note an improvement.
										note.setNouveaute(Boolean.parseBoolean(nNote.getAttribute("nouveaute")));
										note.setVersion(version);
										DAOFactory.getVersionDAO().createNote(note);
									}
								}
							}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or parse error, is only printed; versions
			// handled before it stay persisted and listed.
			e.printStackTrace();
		}
	}

	public void writeFichier() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.newDocument();

			Element racine = document.createElement("versions");
			document.appendChild(racine);

			for (Version version : DAOFactory.getVersionDAO().getListeObj()) {
				Element nVersion = document.createElement("version");
				racine.appendChild(nVersion);

				nVersion.setAttribute("numVersion", version.getNumVersion());
				nVersion.setAttribute("date", version.getDatetoString());

				Element nNotes = document.createElement("notes");
				nVersion.appendChild(nNotes);

				for (NoteVersion note : DAOFactory.getVersionDAO().getNotes(version)) {
					Element nNote = document.createElement("note");
					nNotes.appendChild(nNote);

					nNote.setAttribute("libelle", note.getLibelle());
					nNote.setAttribute("nouveaute", note.getNouveaute().toString());

				}
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			// Relative path, so the file lands in the working directory.
			StreamResult sortie = new StreamResult(new File("versions.xml"));

			// prologue
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");

			// formatage
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			// sortie
			transformer.transform(source, sortie);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void addGridPanesToClear() {

	}

	@Override
	protected void factoryDAO() {

	}

	@Override
	protected void majComboBox() {

	}

	@Override
	protected void dynamicController() {

	}

	@Override
	protected void validator() {

	}

	@Override
	protected void eventForm() {

	}

	@Override
	protected void historiqueUtilisateur() {

	}

	@Override
	protected void updateOrCreate() {

	}

}
