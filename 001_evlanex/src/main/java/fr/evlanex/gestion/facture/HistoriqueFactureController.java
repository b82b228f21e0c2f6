/*
 * Lists suppliers and loads the invoices still to pay for the ticked ones, up to a deadline date.
 * The user ticks invoices and sees their sum, then prints one payment slip PDF grouped by supplier
 * or mails each supplier its own slip. Ticks are stored on each Fournisseur and Facture through
 * their selected property, which both the checkbox cells and the header toggle labels write. The
 * full lists listeFournisseur and listFacture are kept apart from the table items, so the search
 * filters always start from everything loaded. Refresh must run before any invoice exists, and
 * envoiMail must run before okFromMailController, because it stores in txt the template text that
 * the attachment task merges for each supplier.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.mail.PieceJointe;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.fournisseur.FournisseurPDF;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class HistoriqueFactureController extends FicheController {

	@FXML
	private DatePickerSmart dpButoir;
	@FXML
	private TextField tfTotal;

	@FXML
	private TableView<Fournisseur> tvFournisseur;
	@FXML
	private TableColumn<Fournisseur, Boolean> colSelectFournisseur;
	@FXML
	private TableColumn<Fournisseur, String> colNom;

	@FXML
	private TableView<Facture> tvFacture;
	@FXML
	private TableColumn<Facture, Boolean> colSelectFacture;
	@FXML
	private TableColumn<Facture, Proprietaire> colProprietaire;
	@FXML
	private TableColumn<Facture, String> colLibelle;
	@FXML
	private TableColumn<Facture, String> colNumero;
	@FXML
	private TableColumn<Facture, String> colDate;
	@FXML
	private TableColumn<Facture, BigDecimalCompta> colMontant;

	@FXML
	private GridPane gpToolBar;
	@FXML
	private VBox vbToolBarEdition;
	@FXML
	private GridPane gpFiche;

	@FXML
	private Button btnPDF;
	@FXML
	private Button btnMail;
	@FXML
	private Button btnRefresh;

	@FXML
	private GridPane gpDetails;
	// Différent TextField contenant les recherche
	@FXML
	private TextField tfRechercheFournisseur;
	@FXML
	private TextField tfRechercheFacture;

	// Select Deselect All
	private ImageView imgvSelectDeselectAllSelectFournisseur;
	private Label lblSelectDeselectAllSelectFournisseur;
	/**
	 * Starts true and is flipped before it is applied, so the first click on the header label
	 * unticks every shown supplier and the second click ticks them all.
	 */
	private Boolean selectAllSelectFournisseur = true;

	// Select Deselect All
	private ImageView imgvSelectDeselectAllSelectFacture;
	private Label lblSelectDeselectAllSelectFacture;
	/**
	 * Same toggle rule for the invoice table: the first click on its header label unticks every
	 * shown invoice.
	 */
	private Boolean selectAllSelectFacture = true;

	/**
	 * Full supplier list from the DAO. The search filter and refresh read this list rather than
	 * the table items, so a supplier hidden by a search but still ticked is kept by refresh.
	 */
	private List<Fournisseur> listeFournisseur;
	/**
	 * Last invoice list loaded by refresh; the invoice search filters from this list, so clearing
	 * the search brings back every loaded invoice.
	 */
	private List<Facture> listFacture;
	/**
	 * Rebuilt on each refresh from the ticked suppliers and passed to the DAO query for invoices
	 * to pay.
	 */
	private List<Fournisseur> selectedFournisseur = new ArrayList<>();
	/**
	 * Identity-based set of invoices that already got a listener in the checkbox callback. A cell
	 * that asks again for the same row does not add a second listener, and identity keeps two
	 * equal but distinct invoice objects apart.
	 */
	private final Set<Facture> facturesEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * Template text loaded by envoiMail and reused by the attachment task, which sets the
	 * template's merge objects for each supplier before each merge.
	 */
	private Texte txt;

	/**
	 * The invoice table is configured here but stays empty until refresh; resetForm runs last to
	 * set the default deadline.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		dynamicController();

		initializeTvFournisseur();
		fillTvFournisseur();

		initializeTvFacture();

		resetForm();
	}

	private void initializeTvFournisseur() {
		tvFournisseur.setEditable(false);

		// Each checkbox cell takes its state from the row supplier's selectedProperty, so ticks
		// live on the model objects and survive filtering and sorting of the table items.
		colSelectFournisseur.setCellFactory(new Callback<TableColumn<Fournisseur, Boolean>, TableCell<Fournisseur, Boolean>>() {
			@Override
			public TableCell<Fournisseur, Boolean> call(TableColumn<Fournisseur, Boolean> p) {
				CheckBoxTableCell<Fournisseur, Boolean> ctCell = new CheckBoxTableCell<Fournisseur, Boolean>();

				ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// This toggles the row of the clicked cell; an empty cell does nothing.
						Fournisseur fournisseur = ctCell.getTableRow().getItem();
						if (fournisseur != null) {
							fournisseur.setSelected(!fournisseur.isSelected());
						}
					}
				});
				// The index i refers to the current table items, which may be a filtered and
				// sorted view, so the property returned belongs to the row shown and not to
				// listeFournisseur at that index.
				ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer i) {
						final Fournisseur fournisseur = tvFournisseur.getItems().get(i);
						if (fournisseur != null) {
							fournisseur.selectedProperty().addListener(new ChangeListener<Boolean>() {
								@Override
								public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
									fournisseur.setSelected(newValue);
								}
							});
						}
						return tvFournisseur.getItems().get(i).selectedProperty();
					}
				});
				return ctCell;
			}
		});

		// Shows nom then prénom separated by one space, so nom A and prénom B give "A B"; a null
		// part shows as the text null.
		colNom.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNom() + " " + cellData.getValue().getPrenom()));

		tvFournisseur.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tvFournisseur.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllSelectFournisseur = new ImageView();
		imgvSelectDeselectAllSelectFournisseur.setImage(imgSelectDeselectAllSelect);
		// The column header shows this clickable label holding the image, used to tick or untick
		// all rows at once.
		lblSelectDeselectAllSelectFournisseur = new Label("", imgvSelectDeselectAllSelectFournisseur);
		// espace entre le bord de la cellule et l'image, en haut, à droite, en bas et à gauche
		// et je précise que les valeurs sont en pixels
		lblSelectDeselectAllSelectFournisseur.setPadding(new Insets(2, 2, 2, 2));
		lblSelectDeselectAllSelectFournisseur.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				selectAllSelectFournisseur = !selectAllSelectFournisseur;
				// Only the current table items are changed, so with a search active only the
				// matching suppliers are ticked or unticked.
				for (Fournisseur currentItem : tvFournisseur.getItems()) {
					currentItem.setSelected(selectAllSelectFournisseur);
				}
			}
		});

		colSelectFournisseur.setGraphic(lblSelectDeselectAllSelectFournisseur);

	}

	/**
	 * Loaded once at initialize; the table gets its own observable copy, so later filtering
	 * replaces the table items without touching listeFournisseur.
	 */
	private void fillTvFournisseur() {
		listeFournisseur = DAOFactory.getFournisseurDAO().getListeObj();
		tvFournisseur.setItems(FXCollections.observableArrayList(listeFournisseur));
	}

	private void initializeTvFacture() {
		tvFacture.setEditable(false);

		colSelectFacture.setCellFactory(new Callback<TableColumn<Facture, Boolean>, TableCell<Facture, Boolean>>() {
			@Override
			public TableCell<Facture, Boolean> call(TableColumn<Facture, Boolean> p) {
				CheckBoxTableCell<Facture, Boolean> ctCell = new CheckBoxTableCell<Facture, Boolean>();

				// Same click toggle as for suppliers; the total is not computed here but by the
				// table-level click handler set in eventTv.
				ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						Facture facture = ctCell.getTableRow().getItem();
						if (facture != null) {
							facture.setSelected(!facture.getSelected());
						}
					}
				});
				ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer i) {
						final Facture facture = tvFacture.getItems().get(i);
						// add returns false for an invoice object already in the set, so the
						// listener is attached only once per invoice object.
						if (facture != null && facturesEcoutees.add(facture)) {
							facture.selectedProperty().addListener(new ChangeListener<Boolean>() {
								@Override
								public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
									facture.setSelected(newValue);
								}
							});
						}
						return tvFacture.getItems().get(i).selectedProperty();
					}
				});
				return ctCell;
			}
		});

		// The owner column shows the owner's nom then prénom joined by one space.
		colProprietaire.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getProprietaire().getNom() + " " + cellData.getValue().getProprietaire().getPrenom()));
		colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibelle()));
		// The invoice date is turned into text with UtilForm's standard format.
		colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDate())));
		colNumero.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumero()));
		// The amount keeps its BigDecimalCompta type, so the column holds the amount object rather
		// than preformatted text.
		colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontant()));

		tvFacture.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tvFacture.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllSelectFacture = new ImageView();
		imgvSelectDeselectAllSelectFacture.setImage(imgSelectDeselectAllSelect);
		lblSelectDeselectAllSelectFacture = new Label("", imgvSelectDeselectAllSelectFacture);
		// espace entre le bord de la cellule et l'image, en haut, à droite, en bas et à gauche
		// et je précise que les valeurs sont en pixels
		lblSelectDeselectAllSelectFacture.setPadding(new Insets(2, 2, 2, 2));
		lblSelectDeselectAllSelectFacture.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				selectAllSelectFacture = !selectAllSelectFacture;
				for (Facture currentItem : tvFacture.getItems()) {
					currentItem.setSelected(selectAllSelectFacture);
				}
			}
		});
		colSelectFacture.setGraphic(lblSelectDeselectAllSelectFacture);

		// eventTv installs the click handler that keeps the total in step with the ticks.
		eventTv();
	}

	private void eventTv() {
		// Mouse events bubble from the cell up to the table, so the cell's toggle has already been
		// applied when this handler sums the ticked rows.
		tvFacture.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				calculTotal();
			}
		});
	}

	/**
	 * Asks the DAO for the invoices to pay of the selected suppliers up to the deadline. It then
	 * replaces the table items with the full result, even if search text remains, and updates the
	 * total.
	 */
	private void fillTvFacture() {
		listFacture = DAOFactory.getFactureDAO().getListeObjAPayer(selectedFournisseur, dpButoir.getValue());
		tvFacture.setItems(FXCollections.observableArrayList(listFacture));
		calculTotal();
	}

	// Somme
	public void calculTotal() {
		// Sums the amounts of ticked invoices among the current table items, so invoices hidden by
		// a search are left out; ticked rows of 100.00 and 50.50 give 150.50, and no ticked row
		// gives zero.
		BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
		for (Facture facture : tvFacture.getItems()) {
			if (facture.getSelected()) {
				total = total.add(facture.getMontant());
			}
		}

		tfTotal.setText(UtilForm.convertBigDecimalComptaToString(total));
	}

	/**
	 * Hooks required by FicheController have empty bodies here, so the dynamicController call in
	 * initialize has no effect.
	 */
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

	private void resetForm() {
		// Sets the deadline to 31 December of the current year, the default upper bound for the
		// invoices loaded by refresh.
		dpButoir.setValue(LocalDate.of(LocalDate.now().getYear(), 12, 31));
	}

	@Override
	protected void historiqueUtilisateur() {
	}

	@Override
	protected void updateOrCreate() {
	}

	private void alerte() {
		// Shown by refresh when no supplier is ticked; showAndWait blocks until the user closes
		// it.
		MyAlert alerte = new MyAlert(Alert.AlertType.ERROR, "Veuillez sélectionner au moins un fournisseur", ButtonType.CLOSE);
		alerte.showAndWait();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------ //
	// ***********************************************************************************************
	// ************************************* Boutons *************************************************
	// ***********************************************************************************************

	/* Recherche Fournisseur */
	@FXML
	private void rechercherFournisseur(KeyEvent keyEvent) {
		if (listeFournisseur != null && !listeFournisseur.isEmpty()) {
			// Each key press builds a fresh filtered view over the whole supplier list, so
			// deleting characters widens the result again.
			SortedList<Fournisseur> sortedList = new SortedList<>(FXCollections.observableArrayList(listeFournisseur).filtered(new Predicate<Fournisseur>() {
				@Override
				public boolean test(Fournisseur fournisseur) {
					String recherche = tfRechercheFournisseur.getText();
					// initialiser à vrai puisque qu'un && sera fait après
					boolean valid = true;
					// si recherche vide le tv ne sera pas modifié
					if (!recherche.isEmpty()) {
						// en fonction des espaces création mots clés
						String[] motsCles = recherche.split(" ");
						// A supplier passes only if every keyword matches its nom, prénom or code;
						// for "ab 12", a nom containing ab and a code containing 12 pass, while a
						// supplier with no 12 anywhere fails. Consecutive spaces give empty
						// keywords, which match any field.
						for (String motCle : motsCles) {
							// si une recherche précédente n'est pas concluante pas besoin d'aller plus loin
							if (valid == false) {
								// A failed previous keyword ends the test early; the last
								// keyword's result is what the loop leaves in valid.
								return valid;
							}
							// filtre sur nom fournisseur
							valid = fournisseur.getNom().toLowerCase().contains(motCle.toLowerCase());
							// fltre sur prenom
							valid |= fournisseur.getPrenom().toLowerCase().contains(motCle.toLowerCase());
							// fltre sur code
							if (fournisseur.getCode() != null) {
								// A supplier without a code is matched on nom and prénom only.
								valid |= fournisseur.getCode().toLowerCase().contains(motCle.toLowerCase());
							}
						}
					}
					return valid;
				}
			}));

			// Binding the comparator keeps the column sort the user chose applied to the new
			// filtered view.
			sortedList.comparatorProperty().bind(tvFournisseur.comparatorProperty());

			tvFournisseur.setItems(sortedList);
			tvFournisseur.refresh();
		}
	}

	/* Recherche Facture */
	@FXML
	private void rechercherFacture(KeyEvent keyEvent) {
		if (listFacture != null && !listFacture.isEmpty()) {
			SortedList<Facture> sortedList = new SortedList<>(FXCollections.observableArrayList(listFacture).filtered(new Predicate<Facture>() {
				@Override
				public boolean test(Facture facture) {
					String recherche = tfRechercheFacture.getText();
					// initialiser à vrai puisque qu'un && sera fait après
					boolean valid = true;
					// si recherche vide le tv ne sera pas modifié
					if (!recherche.isEmpty()) {
						// en fonction des espaces création mots clés
						String[] motsCles = recherche.split(" ");
						// Same every-keyword rule over label, owner nom and prénom, amount and
						// number. The amount is compared through its toString text, so a keyword
						// like 150 matches an amount whose text contains those digits.
						for (String motCle : motsCles) {
							// si une recherche précédente n'est pas concluante pas besoin d'aller plus loin
							if (valid == false) {
								return valid;
							}
							// filtre sur libelle
							valid = facture.getLibelle().toLowerCase().contains(motCle.toLowerCase());
							// fltre sur nom propriétaire
							valid |= facture.getProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
							// fltre sur prénom propriétaire
							valid |= facture.getProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
							// filtre sur montant
							valid |= facture.getMontant().toString().contains(motCle.toLowerCase());
							// filtre sur numéro
							valid |= facture.getNumero().toLowerCase().contains(motCle.toLowerCase());
						}
					}
					return valid;
				}
			}));

			sortedList.comparatorProperty().bind(tvFacture.comparatorProperty());

			tvFacture.setItems(sortedList);
			tvFacture.refresh();
		}
	}

	/**
	 * Reads ticks from the full listeFournisseur, not from the table items, so suppliers hidden by
	 * the search still count.
	 */
	@FXML
	private void refresh(ActionEvent actionEvent) {
		// Réinitialisation
		selectedFournisseur = new ArrayList<>();
		// Remplissage selectedFournisseur
		for (Fournisseur fournisseur : listeFournisseur) {
			if (fournisseur.isSelected()) {
				selectedFournisseur.add(fournisseur);
			}
		}

		// With at least one supplier, loading runs as a Task shown by Tache.pleaseWait, and the
		// PDF and mail buttons are enabled once the invoices are loaded.
		if (selectedFournisseur.size() > 0) {
			Task task = new Task() {
				@Override
				protected Object call() throws Exception {
					updateMessage("Recherche de facture");
					fillTvFacture();
					btnPDF.setDisable(false);
					btnMail.setDisable(false);
					return true;
				}
			};
			Tache.pleaseWait(task);
		} else {
			// With no supplier ticked, the buttons are disabled, the invoice table is emptied, the
			// total goes back to zero and an error alert asks for a supplier.
			btnPDF.setDisable(true);
			btnMail.setDisable(true);
			tvFacture.setItems(FXCollections.observableArrayList());
			tvFacture.refresh();
			calculTotal();
			alerte();
		}
	}

	/**
	 * Builds one slip section per supplier from the ticked invoices in the current table items
	 * whose supplier has payment type number 2, then renders all sections into one PDF.
	 */
	@FXML
	private void genererPDF(ActionEvent event) {
		// liste qui contiendra les factures à payer sélectionné
		List<Facture> listeFacture = new ArrayList<>();
		// liste des fournisseurs à qui appartiennent les factures sélectionnés
		List<Fournisseur> listeFournisseur = new ArrayList<>();
		// montant des factures
		BigDecimalCompta total = new BigDecimalCompta(0.0);

		// remplissage liste facture selected
		for (Facture facture : tvFacture.getItems()) {
			// Invoices hidden by a search or with another payment type number are skipped; each
			// supplier is kept once, in the order first met.
			if (facture.getSelected() && facture.getFournisseur().getTypePaiement().getNum() == 2) {
				listeFacture.add(facture);
				if (!listeFournisseur.contains(facture.getFournisseur())) {
					listeFournisseur.add(facture.getFournisseur());
				}
			}
		}

		// When no invoice qualifies, no PDF is made and no message is shown.
		if (listeFacture.size() > 0) {
			/* bordereau de règlement */
			List<FournisseurPDF> list = new ArrayList<>();
			for (Fournisseur fournisseur : listeFournisseur) {
				FournisseurPDF fournisseurPDF = new FournisseurPDF();
				fournisseurPDF.setFournisseur(fournisseur);
				// Les factures cochées de ce fournisseur
				List<Facture> facturesFournisseur = new ArrayList<>();
				// The total restarts for each supplier, so supplier A with 100 and 20 gets 120 and
				// supplier B with 30 gets 30 in its own section.
				total = new BigDecimalCompta(0.0);
				for (Facture facture : listeFacture) {
					if (facture.getFournisseur().equals(fournisseur)) {
						facturesFournisseur.add(facture);
						total = total.add(facture.getMontant());
					}
				}
				fournisseurPDF.setListFacture(facturesFournisseur);
				fournisseurPDF.setTotal(total);
				list.add(fournisseurPDF);
			}

			// Runs as a Task shown by Tache.pleaseWaitPDF; the message returned by makePDF becomes
			// the task message.
			Task taskPDF = new Task() {
				@Override
				protected Object call() throws Exception {
					updateMessage("Préparation du PDF...");
					// PDF
					HashMap<String, Object> parametres = new HashMap<>();
					// Propriété
					parametres.put("Societe", SocieteController.getMySociete());
					parametres.put("Agence", SocieteController.getMyAgence());
					parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
					parametres.put("Date", HistoriqueFactureController.this.dpButoir.getValue());
					parametres.put("Journal", DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));

					// makePDF gets the BordereauReglement report name twice, the directory named
					// after DirDocGeneraux.Proprietaires, the sections and the parameters.
					String dir = DirDocGeneraux.Proprietaires.name();
					String msg = ExportPDF.makePDF("BordereauReglement", "BordereauReglement", dir, list, parametres);
					updateMessage(msg);
					return true;
				}
			};
			Tache.pleaseWaitPDF(taskPDF);
		}
	}

	/**
	 * Opens the mail form through the inherited envoiMail, which provides mailC; the recipients
	 * start empty and individual mode is set before suppliers are added.
	 */
	@FXML
	private void envoiMail(ActionEvent actionEvent) {
		super.envoiMail(this, "Paiement facture");
		mailC.setListeDestinataires(new ArrayList<Personne>());
		mailC.setModeIndividuel();
		mailC.setWaitingForResponse(true);

		// Objet
		mailC.tfObjet.setText("Facture fournisseur");

		// Message
		txt = DAOFactory.getTexteDAO().getTexteByType(16);
		// The template of type 16 stays in txt for the attachment task, and its text is placed
		// before the form's existing HTML.
		mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());

		// Fournisseur
		List<Fournisseur> listeFournisseur = new ArrayList<>();
		// Recipients are the suppliers of ticked, shown invoices with payment type number 2 and a
		// non-empty first email, each added once.
		for (Facture facture : tvFacture.getItems()) {
			// condition pour n'avoir que un fournisseur même si plusieurs facture de lui
			if (facture.getSelected() && (facture.getFournisseur().getTypePaiement().getNum() == 2) && !(listeFournisseur.contains(facture.getFournisseur()))
					&& !(facture.getFournisseur().getEmail1().equals(""))) {
				mailC.addDestinataire(facture.getFournisseur());
				listeFournisseur.add(facture.getFournisseur());
			}
		}
		mailC.details((Mail) null);
	}

	/**
	 * Receives the mail filled in by the user and builds, on a background thread, one mail with
	 * its own slip attachment per supplier. All mails are then sent with EnvoiMail once every
	 * attachment exists.
	 */
	@Override
	public void okFromMailController(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress) {
		List<Mail> mailsAEnvoyer = new ArrayList<>();
		indicatorControl.progressProperty().unbind();
		lblProgress.textProperty().unbind();
		// A progress of -1 shows an indeterminate indicator until the task's own progress is
		// bound.
		indicatorControl.setProgress(-1);
		lblProgress.setText("Création des pièces jointes...");

		// mailsAEnvoyer is filled by the task and read only in the success handler, after call has
		// returned.
		Task pieceJointeTask = tachePieceJointe(mailPartiel, indicatorControl, lblProgress, mailsAEnvoyer);

		new Thread(pieceJointeTask).start();

		indicatorControl.progressProperty().bind(pieceJointeTask.progressProperty());
		lblProgress.textProperty().bind(pieceJointeTask.messageProperty());
		// On failure, the bindings are dropped, the indicator is reset to zero and the task's
		// exception is shown.
		pieceJointeTask.setOnFailed(new EventHandler() {
			@Override
			public void handle(Event event) {
				indicatorControl.progressProperty().unbind();
				lblProgress.textProperty().unbind();
				indicatorControl.setProgress(0);
				lblProgress.setText("Erreur lors de la création des pièces jointes.");
				ExceptionManager.showException(new Exception(pieceJointeTask.getException()));
			}
		});

		pieceJointeTask.setOnSucceeded(new EventHandler() {
			@Override
			public void handle(Event t) {
				// Sending runs as another Task on a new thread, with the indicator and label
				// rebound to its progress and message.
				Task envoiMail = EnvoiMail.envoyerHTML(mailsAEnvoyer);
				indicatorControl.progressProperty().unbind();
				lblProgress.textProperty().unbind();
				indicatorControl.progressProperty().bind(envoiMail.progressProperty());
				lblProgress.textProperty().bind(envoiMail.messageProperty());
				new Thread(envoiMail).start();
			}
		});
	}

	/**
	 * Builds the task that prepares one mail per supplier into mailsAEnvoyer; it reads the table
	 * items and txt, so envoiMail must have run first.
	 */
	private Task tachePieceJointe(Mail mailPartiel, ProgressIndicator indicatorControl, Label lblProgress, List<Mail> mailsAEnvoyer) {
		return new Task<String>() {
			@Override
			protected String call() throws Exception {

				String doc = "Facture";
				int i = 0;
				// liste des fournisseurs à qui appartiennent les factures sélectionnés
				List<Fournisseur> listeFournisseur = new ArrayList<>();
				// montant des factures
				BigDecimalCompta total = new BigDecimalCompta(0.0);

				// remplissage liste fournisseurs des factures sélectionnées
				for (Facture facture : tvFacture.getItems()) {
					// Suppliers are picked by the same rule as the recipients in envoiMail: ticked
					// invoice, payment type number 2, non-empty first email, each supplier once.
					if (facture.getSelected() && (facture.getFournisseur().getTypePaiement().getNum() == 2) && !(facture.getFournisseur().getEmail1().equals(""))) {

						if (!listeFournisseur.contains(facture.getFournisseur())) {
							listeFournisseur.add(facture.getFournisseur());
						}
					}
				}

				/* bordereau de règlement */
				// Propriété
				HashMap<String, Object> parametres = new HashMap<>();
				// These parameters are shared by every supplier's PDF; only NbRedditions is set
				// again inside the loop.
				parametres.put("Societe", SocieteController.getMySociete());
				parametres.put("Agence", SocieteController.getMyAgence());
				parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
				parametres.put("Date", HistoriqueFactureController.this.dpButoir.getValue());
				parametres.put("Journal", DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));

				for (Fournisseur fournisseur : listeFournisseur) {
					i++;
					updateMessage("Préparation de la pièce jointe : " + fournisseur.getDossier() + File.separator + doc + ".pdf");
					// Progress counts suppliers handled, so the second of four suppliers reports 2
					// of 4.
					updateProgress(i, listeFournisseur.size());

					// PJ 1 pour chaque fournisseur
					List<FournisseurPDF> liste = new ArrayList<>();
					FournisseurPDF fournisseurPDF = new FournisseurPDF();
					fournisseurPDF.setFournisseur(fournisseur);
					// Les factures cochées de ce fournisseur
					List<Facture> facturesFournisseur = new ArrayList<>();
					total = new BigDecimalCompta(0.0);
					// Takes every ticked invoice of this supplier from the current table items;
					// the list is never empty, because the supplier was added for one of them.
					for (Facture facture : tvFacture.getItems()) {
						if (facture.getSelected() && facture.getFournisseur().equals(fournisseur)) {
							facturesFournisseur.add(facture);
							total = total.add(facture.getMontant());
						}
					}
					fournisseurPDF.setListFacture(facturesFournisseur);
					fournisseurPDF.setTotal(total);
					liste.add(fournisseurPDF);

					// rédaction message
					List<Object> listeObjets = new ArrayList<>();
					listeObjets.add(fournisseurPDF.getFournisseur());
					// The supplier and its first invoice become the merge objects of the shared
					// template, so invoice merge fields refer to that first invoice only.
					listeObjets.add(fournisseurPDF.getListFacture().get(0));
					HistoriqueFactureController.this.txt.getTypeTexte().setObjets(listeObjets);

					// initialisation mail
					Mail mail = mailPartiel.clone();
					mail.setMessage(Fusion.fusionner(HistoriqueFactureController.this.txt));

					// création pdf
					parametres.put("NbRedditions", liste.size());
					// liste holds a single section, so NbRedditions is 1 for each PDF, which goes
					// to a directory named Fournisseur followed by the supplier's dossier.
					String nomPdf = ExportPDF.makePDF("BordereauReglement", doc, "Fournisseur" + fournisseur.getDossier(), liste, parametres);

					// création destinataire mail
					List<Personne> listeDestinataires = new ArrayList<>();
					listeDestinataires.add(fournisseur);
					mail.setListeDestinataire(listeDestinataires);

					// création pièce jointe mail
					List<PieceJointe> listePiecesJointes = new ArrayList<>();
					// The returned name is cut at the first "Facture": the part before it is the
					// folder, and "Facture" plus the rest is the file name, so folder/Facture.pdf
					// gives folder/ and Facture.pdf.
					String[] tab = nomPdf.split(doc);
					String nom = doc + tab[1];
					String chemin = tab[0];
					listePiecesJointes.add(new PieceJointe(chemin, nom));
					mail.setListePiecesJointes(listePiecesJointes);

					// mail envoi
					mailsAEnvoyer.add(mail);
				}

				// The mails are handed back through mailsAEnvoyer, not through this result.
				return "";
			}
		};
	}
}
