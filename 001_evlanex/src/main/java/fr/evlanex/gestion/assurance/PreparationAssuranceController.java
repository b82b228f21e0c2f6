/*
 * Lets the user pick a month, year and insurance contract, finds out whether a preparation already
 * exists for that period and contract, and ticks the rubriques it covers. verifExistObj is the
 * central step. Period listeners and contract row clicks call it. It loads or builds
 * myPreparationAssurance, switches the buttons and resynchronises the checkboxes through
 * selectRub. The two action buttons either show the lines of a stored preparation or generate
 * lines for newly ticked rubriques. Both open a detail window whose controller receives the lines
 * and a back-reference to this controller. stagePreparation keeps that window so that the next
 * period or contract change closes it.
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Callback;

public class PreparationAssuranceController extends FicheController {

	@FXML
	private GridPane gpFiche, gpDetails;

	@FXML
	public DatePicker dpImputation;

	@FXML
	private TableView<Rubrique> tvRubriques;
	@FXML
	private TableColumn<Rubrique, Integer> colNum;
	@FXML
	private TableColumn<Rubrique, String> colLibelle, colType;
	@FXML
	public Button btnVisualiserPrecedent;
	@FXML
	private Button btnPrelevementProprietaire, btnPaiementAssureur;
	@FXML
	private ComboBox<MyIdentifiant> cbxMois;
	@FXML
	private ComboBox<Year> cbxAnnee;

	@FXML
	private TableColumn<Rubrique, Boolean> colSelect;

	@FXML
	public TextField tfRecherche;
	@FXML
	public TableView<Contrat> tvContrat;
	@FXML
	public TableColumn<Contrat, String> colNumContrat, colMontantFixe;
	@FXML
	public TableColumn<Contrat, BigDecimalCompta> colMontant;
	@FXML
	public TableColumn<Contrat, String> colTypeContrat;

	/**
	 * Created in dynamicController and used there only to widen the two combo boxes.
	 */
	private PreparationAssuranceDynamicController DCPreparationAssurance;
	/**
	 * Backing list of tvRubriques; fillTvRubriques clears and refills this same instance rather
	 * than replacing it.
	 */
	private ObservableList<Rubrique> rubriquesListDao = FXCollections.observableArrayList();
	/**
	 * Set by verifExistObj to either a preparation loaded from the DAO, with its rubriques
	 * attached, or a new instance carrying the chosen period and imputation date.
	 */
	public PreparationAssurance myPreparationAssurance;

	private ObservableList<Contrat> contratsListDao = FXCollections.observableArrayList();
	/**
	 * Full unfiltered contract list from the DAO; rechercher filters from it on every key, so each
	 * search starts from all contracts rather than from the previous result.
	 */
	private List<Contrat> listeContrat;
	/**
	 * Contract used by the action buttons; it follows the table selection in initializeTvContrat,
	 * on row clicks and in verifExistObj.
	 */
	private Contrat myContrat;
	/**
	 * Rebuilt on each prelevementProprietaire call with the rubriques that are ticked but not yet
	 * in the current preparation.
	 */
	public List<Rubrique> listeNewRubrique;
	/**
	 * Detail window opened by afficherDetails; verifExistObj closes it and sets it back to null.
	 */
	public Stage stagePreparation;

	private ImageView imgvSelectDeselectAll;
	private Label lblSelectDeselectAll;
	/**
	 * Only the header label flips this flag; ticking boxes one by one does not change it, so a
	 * header click always applies the opposite of the last header state.
	 */
	private boolean selectAll = false;
	/**
	 * Identity-based set of rubriques whose selected property already has a listener, so cells
	 * re-created on scroll or refresh do not add a second listener to the same object.
	 */
	private final Set<Rubrique> rubriquesEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// Combos are filled and preselected before eventForm attaches its listeners, so these
		// initial selections do not call verifExistObj before the tables exist.
		initializeComboBox();
		eventForm();
		historiqueUtilisateur();
		dynamicController();
		initializeTvRubriques();
		initializeTvContrat();
		// The date is set before verifExistObj so that a new preparation built there takes today
		// as its imputation date.
		dpImputation.setValue(LocalDate.now());
		// Runs after both tables are filled because it reads the contract selection and sets the
		// rubrique checkboxes.
		verifExistObj();
		DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
	}

	@Override
	protected void historiqueUtilisateur() {
	};

	@Override
	protected void factoryDAO() {
	};

	@Override
	protected void validator() {
	};

	@Override
	protected void updateOrCreate() {
	};

	/**
	 * Adds twelve months numbered 1 to 12 with French names, then twenty years: if the current
	 * year is Y, the years run from Y-10 to Y+9 because the upper bound is exclusive.
	 */
	public void initializeComboBox() {
		// Mois et annees
		for (Month mois : Month.values()) {
			MyIdentifiant ident = new MyIdentifiant();
			ident.setNum(mois.getValue());
			ident.setAffichage(mois.getDisplayName(TextStyle.FULL, Locale.FRENCH));
			cbxMois.getItems().add(ident);
		}

		int nbAnnees = 10;
		for (int i = Year.now().getValue() - nbAnnees; i < Year.now().getValue() + nbAnnees; i++) {
			cbxAnnee.getItems().add(Year.of(i));
		}

		// Items were added in Month order, so the index is the month value minus one; for example,
		// March (3) selects index 2.
		cbxMois.getSelectionModel().select(LocalDate.now().getMonth().getValue() - 1);

		// Year compares by value, so the Year.now() instance matches the one added in the loop.
		cbxAnnee.getSelectionModel().select(Year.now());
	}

	@Override
	protected void majComboBox() {
	}

	@Override
	protected void dynamicController() {
		tvRubriques.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tvContrat.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		DCPreparationAssurance = new PreparationAssuranceDynamicController();
		DCPreparationAssurance.resizeForm(gpFiche, gpDetails, cbxMois, cbxAnnee);
	}

	@Override
	protected void addGridPanesToClear() {
	};

	@Override
	protected void eventForm() {
		// One raw listener is shared by both combos, so any month or year change reruns
		// verifExistObj.
		ChangeListener periodeListener = new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				verifExistObj();
			}
		};
		cbxMois.valueProperty().addListener(periodeListener);
		cbxAnnee.valueProperty().addListener(periodeListener);
	}

	/**
	 * Initialise le tableau des rubriques et la case a cocher de selection
	 */
	private void initializeTvRubriques() {
		// Ajouter des checkbox dans la coloone colSelect
		colSelect.setCellFactory(new Callback<TableColumn<Rubrique, Boolean>, TableCell<Rubrique, Boolean>>() {

			@Override
			public TableCell<Rubrique, Boolean> call(TableColumn<Rubrique, Boolean> p) {

				final CheckBoxTableCell<Rubrique, Boolean> ctCell = new CheckBoxTableCell<>();

				// set the callback the returns an
				// ObservableValue<Boolean>
				// corresponding to this cell
				ctCell
						.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
							@Override
							public ObservableValue<Boolean> call(Integer index) {
								// get the item corresponding to the cell
								final Rubrique rub = tvRubriques.getItems().get(index);

								// add returns true only the first time this exact object is seen,
								// which limits each rubrique to a single listener.
								if (rubriquesEcoutees.add(rub)) {
								rub.selectedProperty().addListener(new ChangeListener<Boolean>() {
									@Override
									public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
											Boolean newValue) {
										rub.setSelected(newValue);
									}
								});
								}

								// The cell is bound to the rubrique's own selectedProperty, so
								// ticking writes into the Rubrique, and setSelected calls from
								// selectRub or the header show up in the cell.
								return tvRubriques.getItems().get(index).selectedProperty();
							};

						});
				return ctCell;
			}
		});

		colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<Integer>(cellData.getValue().getNumProp()));
		colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibProp()));
		colType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getTypeProp()));

		// one can only select a cell at a time
		tvRubriques.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAll = new ImageView();
		imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

		lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
		lblSelectDeselectAll.setPadding(new Insets(2));

		lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// The flag flips before the loop, so the first header click ticks every rubrique
				// and the second unticks them all.
				selectAll = !selectAll;
				for (Rubrique currentItem : tvRubriques.getItems()) {
					currentItem.setSelected(selectAll);
				}
			}
		});

		colSelect.setGraphic(lblSelectDeselectAll);

		// Ajouter evenement au clique de la ligne sélectionné dans le
		// tableau
		tvRubriques.setRowFactory(tableView -> {
			final TableRow<Rubrique> row = new TableRow<>();

			// A click anywhere on a non-empty row toggles that rubrique's checkbox, independently
			// of the row selection.
			row.setOnMouseClicked(event -> {
				if (!row.isEmpty()) {
					row.getItem().setSelected(!row.getItem().getSelected());
				}
			});
			return row;
		});

		fillTvRubriques();

	}

	private void fillTvRubriques() {
		rubriquesListDao.clear();
		rubriquesListDao.addAll(DAOFactory.getRubriqueDAO().getListeObj());

		tvRubriques.setItems(rubriquesListDao);
	}

	/**
	 * Initialise le tableau des contrats
	 */
	private void initializeTvContrat() {
		// Propriétés affichées
		colNumContrat
				.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getNumContrat()));
		colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontant()));
		colTypeContrat.setCellValueFactory(
				cellData -> new ReadOnlyStringWrapper(cellData.getValue().getTypeContrat().getLibelle()));
		colMontantFixe.setCellValueFactory(
				cellData -> new ReadOnlyStringWrapper(cellData.getValue().getPourcentageToString()));

		// one can only select a cell at a time
		tvContrat.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		eventTvContrat();
		fillTvContrat();
		// Selectionner le premier
		tvContrat.getSelectionModel().selectFirst();
		// If the DAO returned no contracts, nothing gets selected and myContrat stays null.
		myContrat = tvContrat.getSelectionModel().getSelectedItem();
	}

	private void eventTvContrat() {
		// Ajouter evenement au clique de la ligne sélectionné dans le
		// tableau
		tvContrat.setRowFactory(tableView -> {
			final TableRow<Contrat> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				if (!row.isEmpty()) {
					// verifExistObj sets myContrat from the same selection it uses for the lookup.
					myContrat = tableView.getSelectionModel().getSelectedItem();
					verifExistObj();
				}
			});
			return row;
		});
	}

	/**
	 * Remplir la liste avec les contrats
	 */
	private void fillTvContrat() {
		contratsListDao.clear();
		listeContrat = DAOFactory.getContratDAO().getListeObj();
		contratsListDao.addAll(listeContrat);

		tvContrat.setItems(contratsListDao);

		// With no contracts, an error message is shown and the three action buttons are disabled
		// at this point.
		if (listeContrat.isEmpty()) {
			lblError.setText("Aucun contrat disponible");
			btnPrelevementProprietaire.setDisable(true);
			btnVisualiserPrecedent.setDisable(true);
			btnPaiementAssureur.setDisable(true);
		}
	}

	// Methodes autres

	public void verifExistObj() {
		// The combo index is converted back to a month by adding one, because Month.of only
		// accepts 1 to 12; this needs a month to be selected.
		myPreparationAssurance = DAOFactory.getPreparationAssuranceDAO().findByPeriode(
				Month.of(cbxMois.getSelectionModel().getSelectedIndex() + 1), cbxAnnee.getValue(),
				tvContrat.getSelectionModel().getSelectedItem());
		// Keeps myContrat in step with the contract used for the lookup above.
		myContrat = tvContrat.getSelectionModel().getSelectedItem();
		// A detail window opened for the previous period or contract is closed, so it does not
		// stay open next to the new selection.
		if (stagePreparation != null) {
			stagePreparation.close();
			stagePreparation = null;
		}

		// A saved preparation exists, so its rubriques are loaded: viewing is enabled and a new
		// levy is disabled.
		if (myPreparationAssurance != null) {
			myPreparationAssurance
					.setListeRubriques(DAOFactory.getPreparationAssuranceDAO().getListeRubrique(myPreparationAssurance));
			btnVisualiserPrecedent.setDisable(false);
			btnPrelevementProprietaire.setDisable(true);

		} else {
			// No saved preparation, so a fresh one is built from the chosen period and imputation
			// date; prelevementProprietaire attaches the contract later, while num is 0.
			myPreparationAssurance = new PreparationAssurance();
			myPreparationAssurance.setAnnee(cbxAnnee.getValue());
			myPreparationAssurance.setMois(Month.of(cbxMois.getSelectionModel().getSelectedIndex() + 1));
			myPreparationAssurance.setImputation(dpImputation.getValue());
			btnVisualiserPrecedent.setDisable(true);
			btnPrelevementProprietaire.setDisable(false);
		}

		selectRub();
	}

	/**
	 *
	 * Selectionner les case à coché des rubriques enregistrées
	 */
	public void selectRub() {
		for (Rubrique currentItem : tvRubriques.getItems()) {
			// Ticks exactly the rubriques in the preparation's list and unticks all others;
			// contains relies on Rubrique equality.
			currentItem.setSelected(myPreparationAssurance.getListeRubriques().contains(currentItem));
		}
		tvRubriques.refresh();
	}

	/**
	 * Rechercher dans la liste des contrats
	 */
	@FXML
	private void rechercher(KeyEvent event) {
		// The predicate reads tfRecherche when it runs, lowercases the text and splits it on
		// single spaces. Each word must match at least one field: insurer name, number,
		// percentage, type label, first email or amount. For example, "w1 w2" keeps a contract
		// only if some field contains w1 and some field contains w2. The amount is not lowercased,
		// and the empty tokens produced by double spaces match everything.
		SortedList<Contrat> sortedList = new SortedList<>(FXCollections.observableArrayList(listeContrat).filtered(
				// Par l'assureur, le numero, le pourcentage, le type, l'email, le montant
				new Predicate<Contrat>() {
					@Override
					public boolean test(Contrat con) {
						String recherche = tfRecherche.getText();
						boolean valid = true;
						if (!recherche.isEmpty()) {
							String[] motsCles = recherche.toLowerCase().split(" ");
							for (String motCle : motsCles) {

								if (!valid) { // si deux mots sont separes par un espace et
												// que l'assureur ne le contient pas dans
												// l'enumeration
									return valid;
								}
								valid = con.getAssureur().getNom().toLowerCase().contains(motCle);
								valid = valid || con.getNumContrat().toLowerCase().contains(motCle);
								valid = valid || con.getPourcentageToString().toLowerCase().contains(motCle);
								valid = valid || con.getTypeContrat().getLibelle().toLowerCase().contains(motCle);
								valid = valid || con.getAssureur().getEmail1().toLowerCase().contains(motCle);
								valid = valid || con.getMontant().toString().contains(motCle);

							}
						}

						return valid;
					}
				}));

		// Binding to the table comparator keeps column sorting working on the filtered list.
		sortedList.comparatorProperty().bind(tvContrat.comparatorProperty());
		// After the first search, the table shows this sorted list instead of contratsListDao.
		tvContrat.setItems(sortedList);
		tvContrat.refresh();
	}

	/**
	 * Afficher les details de la précédent préparation d'assurance, Vous etes ici
	 * * : Visualiser preparations
	 *
	 * @param actionEvent
	 */
	@FXML
	public void visualiserOldPrepa(ActionEvent actionEvent) {
		List<Rubrique> liste = new ArrayList<>();
		for (Rubrique rub : tvRubriques.getItems()) {
			if (rub.getSelected() && myPreparationAssurance.getListeRubriques().contains(rub)) {
				liste.add(rub);
			}
		}

		// Contracts in Locataire mode show cumulated lines in the detail view; every other mode
		// shows lot lines.
		if (myContrat.getTypeContrat().getModeCalculContrat()
				.equals(fr.evlanex.gestion.assurance.ModeCalculContrat.Locataire)) {

			// The DAO query runs in Task.call; afficherDetails is wrapped in Platform.runLater
			// because it creates a Stage, which must happen on the JavaFX application thread.
			Task task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {

					updateMessage("Récupération des données");
					List<LignePreparationAssurance> listeLignes = DAOFactory.getPreparationAssuranceDAO()
							.findLignesPreparationAssuranceCumulees(myPreparationAssurance);

					Platform.runLater(new Runnable() {
						public void run() {
							// old is true here because these are the lines of an already saved
							// preparation.
							afficherDetails(listeLignes, true, true, null);

						}
					});

					return true;
				}
			};
			Tache.pleaseWait(task);

		} else {
			Task task = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					updateMessage("Récupération des données");
					List<LignePreparationAssuranceLot> listeLigne = DAOFactory.getPreparationAssuranceDAO()
							.findLignesPreparationAssuranceLot(myPreparationAssurance);

					Platform.runLater(new Runnable() {
						public void run() {
							afficherDetails(null, true, false, listeLigne);

						}
					});
					return true;
				}
			};
			Tache.pleaseWait(task);

		}

	}

	/**
	 * Afficher la fiche de détails de génération de la d'assurance.
	 *
	 * @param event
	 *            Bouton "Nouvelle Preparation Assurance": Nouvelle préparation
	 *            réglement proprietaire.
	 */
	@FXML
	private void prelevementProprietaire(ActionEvent event) {
		// Without a selected contract the button does nothing.
		if (myContrat != null) {
			// A num of 0 marks a preparation that is not yet saved, and only that one is given the
			// contract.
			if (myPreparationAssurance.getNum() == 0) {
				myPreparationAssurance.setContrat(myContrat);
			}

			// Liste des rubriques nouvellement selectionnées
			listeNewRubrique = new ArrayList<>();
			// Only rubriques that are ticked and not already levied go into generation; for
			// example, with {A,B} saved and {A,B,C} ticked, the list is [C].
			for (Rubrique rub : tvRubriques.getItems()) {
				if (rub.getSelected() && !myPreparationAssurance.getListeRubriques().contains(rub)) {
					listeNewRubrique.add(rub);
				}
			}

			if (!listeNewRubrique.isEmpty()) {
				// Unlike visualiserOldPrepa, generation here runs directly on the calling thread,
				// with no Task.
				if (myContrat.getTypeContrat().getModeCalculContrat().equals(ModeCalculContrat.Locataire)) {

					List<LignePreparationAssurance> liste = DAOFactory.getPreparationAssuranceDAO()
							.genererLignePreparationAssuranceLocataireCumulees(myPreparationAssurance,
									listeNewRubrique);

					afficherDetails(liste, false, true, null);

				} else {
					List<LignePreparationAssuranceLot> liste = DAOFactory.getPreparationAssuranceDAO()
							.genererLignesPreparationAssuranceLot(myPreparationAssurance, listeNewRubrique);
					afficherDetails(null, false, false, liste);
				}

				lblError.setText("");
			} else {
				// Every ticked rubrique is already in the preparation, so nothing is generated and
				// only the message is shown.
				lblError.setVisible(true);
				lblError.setText("Toutes les rubriques sélectionnées ont été prélevées");
			}
		}
	}

	/**
	 * listeLoc is used when isAssuranceLocataire is true and listeLot otherwise; old is passed
	 * unchanged to the detail controller's fill.
	 */
	private void afficherDetails(List<LignePreparationAssurance> listeLoc, Boolean old, Boolean isAssuranceLocataire,
			List<LignePreparationAssuranceLot> listeLot) {
		FXMLLoader loader = new FXMLLoader();
		if (isAssuranceLocataire) {
			loader.setLocation(
					getClass().getResource("/fr/evlanex/gestion/assurance/preparationAssuranceDetail" + ".fxml"));
		} else {
			loader.setLocation(
					getClass().getResource("/fr/evlanex/gestion/assurance/preparationAssuranceLotDetail" + ".fxml"));
		}

		GridPane view = new GridPane();

		try {
			// The FXML root is assigned to a GridPane, so the loaded view must have a GridPane at
			// its root.
			view = loader.load();

		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}

		// The field is overwritten with the new window; a window opened earlier is not closed
		// here.
		stagePreparation = new Stage();
		(stagePreparation).getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
		Scene scene = new Scene(view);
		stagePreparation.setScene(scene);
		stagePreparation.setTitle("Validation Preparation Assurance");
		stagePreparation.toFront();
		stagePreparation.setFullScreen(false);
		stagePreparation.setResizable(true);
		stagePreparation.setMinHeight(600);
		stagePreparation.setMinWidth(800);
		// The window is shown before its controller is filled and given the back-reference below.
		stagePreparation.show();

		if (isAssuranceLocataire) {
			PreparationAssuranceDetailController preparationAssuranceDetailController = loader.getController();

			preparationAssuranceDetailController.fill(listeLoc, old);
			preparationAssuranceDetailController.myPreparationAssuranceController = this;

		} else {
			PreparationAssuranceLotDetailController preparationAssuranceLotDetailController = loader.getController();

			preparationAssuranceLotDetailController.fill(listeLot, old);
			preparationAssuranceLotDetailController.myPreparationAssuranceController = this;
		}

	}

}
