/*
 * Prepares one period's transfers from an organisme: the month, year and organisme combos pick a
 * preparation record, and the table lists its transfer rows. findObj loads or creates that record,
 * copies it into the form with detailsObj, then fillTvVirements reconciles the stored rows with
 * newly generated ones in a Task and refills the table with Platform.runLater. Most handlers share
 * myPreparationVirementOrganisme, listeVirements and myVirementOrganisme, so findObj must have run
 * before them. Changing criteria writes the form back through majObj and reloads. Ticking received
 * saves the row and refreshes the total. valider posts accounting entries for received positive
 * rows and locks the record.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Uses btnValider, sidebarC and ftToolBar from FicheController; ftToolBar is only assigned in
 * animation(), so the toolbar handlers need initialize to have run.
 */
public class VirementOrganismeController extends FicheController {

	@FXML
	public ComboBox<MyIdentifiant> cbxMois;

	@FXML
	public ComboBox<Year> cbxAnnee;

	@FXML
	public ComboBox<Organisme> cbxOrganisme;

	@FXML
	public ComboBox<Journal> cbxJournal;

	@FXML
	public DatePicker dpImputation;

	@FXML
	public CheckBox chkLocPartis;

	@FXML
	public Label lblDepuis;

	@FXML
	public ComboBox<Integer> cbxNbMois;

	@FXML
	public Label lblMois;

	@FXML
	public TextField tfRecherche;

	@FXML
	public Button btnRecopierInfos;

	@FXML
	public GridPane gpFiche;

	@FXML
	public GridPane gpDetails;

	@FXML
	public TableView<VirementOrganisme> tvVirements;

	@FXML
	public TableColumn<VirementOrganisme, Boolean> colSelect;

	@FXML
	public TableColumn<VirementOrganisme, Locataire> colLocataire;

	@FXML
	public TableColumn<VirementOrganisme, String> colNumAlloc;

	@FXML
	public TableColumn<VirementOrganisme, Lot> colLot;

	@FXML
	public TableColumn<VirementOrganisme, Boolean> colRecu;

	@FXML
	public TableColumn colMontant;

	@FXML
	public TextField tfTotal;

	@FXML
	public Button btnExportPDF;


	//BarreEditionDetails
	@FXML private VBox vbToolBarEdition;
	@FXML private GridPane gpToolBar;

	//Fenêtre et formulaire
	private ImageView imgvSelectDeselectAllSelect;
	private ImageView imgvSelectDeselectAllRecu;
	private Label lblSelectDeselectAllSelect;
	private Label lblSelectDeselectAllRecu;
	/**
	 * Flipped before it is applied, so starting at true makes the first header click clear every
	 * selected box.
	 */
	private boolean selectAllSelect=true;
	private boolean selectAllRecu=false;

	/**
	 * Stays null until findObj runs with an organisme selected; the checkbox handlers, valider and
	 * changementCriteres all call getValide on it.
	 */
	private PreparationVirementOrganisme myPreparationVirementOrganisme;
	/**
	 * Row last clicked, set by the row factory and the table click handler; the context menu items
	 * read it.
	 */
	private VirementOrganisme myVirementOrganisme;
	/**
	 * Rows from the last reconciliation, assigned inside the Task; it stays null until the first
	 * load, which recopier and rechercher check for.
	 */
	private List<VirementOrganisme> listeVirements;
	private LigneHistorique myLigneHistorique;
	/**
	 * Table name written into every history line built by historiqueUtilisateur.
	 */
	private String tablePrincipaleAffectee="PreparationVirementOrganisme";

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		// Order matters: the combos must be filled before findObj reads their selections, and the
		// table must be configured before fillTvVirements puts rows into it.
		addGridPanesToClear();
		factoryDAO();
		majComboBox();
		eventForm();
		historiqueUtilisateur();
		dynamicController();

		dpImputation.setValue(LocalDate.now());

		initializeTvVirements();
		eventTvVirements();

		findObj();

		animation();

		// Called with true; its return value is not used here.
		DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
	}

	@Override
	protected void factoryDAO() {

	}

	@Override
	protected void addGridPanesToClear() {
	}

	@Override
	protected void validator() {

	}

	@Override
	protected void historiqueUtilisateur() {
		// One history line is built once and reused; gestionHistorique overwrites its date, action
		// and object fields on each call.
		myLigneHistorique=new LigneHistorique();
		myLigneHistorique.setTableProp(tablePrincipaleAffectee);
		myLigneHistorique.setHistorique(Historique.getMyInstance());
	}

	@Override
	protected void dynamicController() {
		cbxJournal.setPrefWidth(Double.MAX_VALUE);
		cbxNbMois.setPrefWidth(Double.MAX_VALUE);
		cbxOrganisme.setPrefWidth(Double.MAX_VALUE);

		cbxAnnee.setPrefWidth(Double.MAX_VALUE);
		cbxMois.setPrefWidth(Double.MAX_VALUE);
	}

	@Override
	protected void eventForm() {
		chkLocPartis.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Saves the changed option and reloads the rows first, then shows or hides the
				// month-count widgets to match the box.
				changementCriteres();
				afficherLocPartis();
			}
		});
	}

	@Override
	protected void majComboBox(){
		//Organisme
		cbxOrganisme.setItems(FXCollections.observableList(DAOFactory.getOrganismeDAO().getListeObj()));
		// If the organisme list is empty nothing is selected, and findObj, changementCriteres and
		// fillTvVirements then do nothing.
		cbxOrganisme.getSelectionModel().selectFirst();

		//Journaux
		cbxJournal.setItems(FXCollections.observableList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
		// If the favourite bank journal is null or missing from the list, the selected index stays
		// -1 and the check below falls back to the first journal.
		cbxJournal.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));

		if (cbxJournal.getSelectionModel().isSelected(-1)) {
			cbxJournal.getSelectionModel().selectFirst();
		}

		// Look-back lengths 1 to 12; detailsObj relies on the value n sitting at index n-1.
		for(int i=1;i<=12;i++) {
			cbxNbMois.getItems().add(i);
		}
		cbxNbMois.getSelectionModel().selectFirst();

		// Months are added January to December with num 1 to 12, so index i means Month.of(i+1),
		// which findObj, majObj and fillTvVirements depend on.
		for(Month mois:Month.values()) {
			MyIdentifiant ident=new MyIdentifiant();
			ident.setNum(mois.getValue());
			ident.setAffichage(mois.getDisplayName(TextStyle.FULL,Locale.FRENCH));
			cbxMois.getItems().add(ident);
		}

		// Twenty years: for current year Y the loop adds Y-10 up to Y+9, since the upper bound is
		// exclusive.
		int nbAnnees= 10;
		for(int i=Year.now().getValue()-nbAnnees;i<Year.now().getValue()+nbAnnees;i++) {
			cbxAnnee.getItems().add(Year.of(i));
		}

		// Month value 1 to 12 becomes index 0 to 11 in cbxMois.
		cbxMois.getSelectionModel().select(LocalDate.now().getMonth().getValue()-1);
		cbxAnnee.getSelectionModel().select(Year.now());
	}

	private void initializeTvVirements() {

		// CheckBoxTableCell only lets its box be ticked while the table and column are editable;
		// detailsObj and disableForm switch those off once validated.
		tvVirements.setEditable(true);

		//Colonne Select
		colSelect.setCellFactory(new Callback<TableColumn<VirementOrganisme, Boolean>, TableCell<VirementOrganisme, Boolean>>() {
			@Override
			public TableCell<VirementOrganisme, Boolean> call(TableColumn<VirementOrganisme, Boolean> column) {
				final CheckBoxTableCell<VirementOrganisme, Boolean> ctCell=new CheckBoxTableCell<>();
				ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// The checkbox is bound to the row's selected property and toggles it
						// itself. A click beside it toggles the clicked row, unless the
						// preparation is validated.
						VirementOrganisme vir = ctCell.getTableRow().getItem();
						if (!myPreparationVirementOrganisme.getValide() && vir != null && !ctCell.getGraphic().isHover()) {
							vir.setSelected(!vir.getSelected());
						}
					}
				});
				ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer index) {
						if(!myPreparationVirementOrganisme.getValide()){
							final VirementOrganisme vir = tvVirements.getItems().get(index);
							if (vir != null) {
								vir.selectedProperty().addListener(new ChangeListener<Boolean>() {
									@Override
									public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
										vir.setSelected(newValue);
									}
								});
							}
						}
						// The cell is bound to the row's selected property, so ticks change the
						// row directly; selection is never saved and only drives recopier.
						return tvVirements.getItems().get(index).selectedProperty();
					}
				});
				return ctCell;
			}
		});

		//Colonne Locataire
		colLocataire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData .getValue().getLocataire()));

		//Colonne Lot
		colLot.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData .getValue().getLot()));

		//Colonne NumAlloc
		colNumAlloc.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLocataire().getNumAllocataire()));

		//Colonne Montant
		colMontant.setCellValueFactory(new PropertyValueFactory<VirementOrganisme,BigDecimalCompta>("montant"));

		BigDecimalComptaCellFactory colMonCellFactory= new BigDecimalComptaCellFactory();
		colMontant.setCellFactory(colMonCellFactory);
		// An edited amount is written into the row and saved at once.
		colMontant.setOnEditCommit(
				new EventHandler<TableColumn.CellEditEvent<VirementOrganisme, BigDecimalCompta>>() {
					@Override
					public void handle(TableColumn.CellEditEvent<VirementOrganisme, BigDecimalCompta> t) {
						t.getTableView().getItems().get(
								t.getTablePosition().getRow())
						.setMontant(t.getNewValue());
						DAOFactory.getVirementOrganismeDAO().update(t.getRowValue());
					}
				}
		);

		//Colonne Recu
		colRecu.setCellFactory(new Callback<TableColumn<VirementOrganisme, Boolean>, TableCell<VirementOrganisme, Boolean>>() {
			@Override
			public TableCell<VirementOrganisme, Boolean> call(TableColumn<VirementOrganisme, Boolean> column) {
				final CheckBoxTableCell<VirementOrganisme, Boolean> ctCell=new CheckBoxTableCell<>();
				// The row this cell listens to. The cell listens to one row at a time.
				final VirementOrganisme[] virEcoute=new VirementOrganisme[1];
				// Shared by the cell for whichever row it currently shows: any change to that
				// row's received flag saves the row and recomputes the total.
				final ChangeListener<Boolean> ecouteurRecu=new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						virEcoute[0].setRecu(newValue);
						DAOFactory.getVirementOrganismeDAO().update(virEcoute[0]);
						calculTotal();
					}
				};
				ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// The checkbox is bound to the row's received property and toggles it
						// itself. A click beside it toggles the clicked row. The listener set in
						// the state callback saves the row and refreshes the total.
						VirementOrganisme vir = ctCell.getTableRow().getItem();
						if (!myPreparationVirementOrganisme.getValide() && vir != null && !ctCell.getGraphic().isHover()) {
							vir.setRecu(!vir.getRecu());
						}
					}
				});
				// Cells are reused for different rows while scrolling, so the listener is taken
				// off the previous row first; otherwise ticks on a row the cell no longer shows
				// would still trigger saves from it.
				ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
					@Override
					public ObservableValue<Boolean> call(Integer index) {
						if (virEcoute[0] != null) {
							virEcoute[0].recuProperty().removeListener(ecouteurRecu);
							virEcoute[0] = null;
						}
						// No listener is attached once validated, so changes to received are
						// neither saved nor totalled from here.
						if(!myPreparationVirementOrganisme.getValide()){
							final VirementOrganisme vir = tvVirements.getItems().get(index);
							if (vir != null) {
								virEcoute[0] = vir;
								vir.recuProperty().addListener(ecouteurRecu);
							}
						}
						return tvVirements.getItems().get(index).recuProperty();
					}
				});
				return ctCell;
			}
		});

		// Single selection matches myVirementOrganisme, which holds one row for the context menu.
		tvVirements.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tvVirements.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

		Image imgSelectDeselectAllSelect=new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllSelect=new ImageView();
		imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
		lblSelectDeselectAllSelect= new Label("", imgvSelectDeselectAllSelect);

		lblSelectDeselectAllSelect.setPadding(new Insets(2,2,2,2));

		// Applies to every row in the table, including after validation, and saves nothing.
		lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				selectAllSelect=!selectAllSelect;
				for (VirementOrganisme currentItem : tvVirements.getItems()) {
					currentItem.setSelected(selectAllSelect);
				}
			}
		});

		colSelect.setGraphic(lblSelectDeselectAllSelect);

		Image imgSelectDeselectAllRecu=new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAllRecu=new ImageView();
		imgvSelectDeselectAllRecu.setImage(imgSelectDeselectAllRecu);
		lblSelectDeselectAllRecu= new Label("", imgvSelectDeselectAllRecu);

		lblSelectDeselectAllRecu.setPadding(new Insets(2,2,2,2));

		lblSelectDeselectAllRecu.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// This flag starts false, so the first click marks every row as received.
				// Nothing changes once the preparation is validated.
				if(!myPreparationVirementOrganisme.getValide()){
					selectAllRecu=!selectAllRecu;
					for (VirementOrganisme currentItem : tvVirements.getItems()) {
						currentItem.setRecu(selectAllRecu);
						// Each row is saved on its own, then the total is recomputed once after
						// the loop.
						DAOFactory.getVirementOrganismeDAO().update(currentItem);
					}
					calculTotal();
				}
			}
		});

		colRecu.setGraphic(lblSelectDeselectAllRecu);

		// Clicks on empty rows are ignored, so the previous pick stays the target of the context
		// menu.
		tvVirements.setRowFactory(table -> {
			TableRow<VirementOrganisme> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				if (! row.isEmpty() ) {
					myVirementOrganisme = row.getItem();
				}
			});
			return row;
		});

		// Each item opens the related fiche in the sidebar and selects the record by num; num 0 is
		// treated as no record and does nothing.
		ContextMenu contextMenu=new ContextMenu();
		MenuItem menuItemLocataire=new MenuItem("Afficher le locataire");
		menuItemLocataire.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Locataire loc=myVirementOrganisme.getLocataire();
				int locNum=loc.getNum();
				if(locNum!=0) {
					// The fiche is opened before the tenant is selected in its list.
					sidebarC.afficherFicheLocataire(null);
					SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(locNum);
				}
			}
		});

		MenuItem menuItemLot=new MenuItem("Afficher le lot");
		menuItemLot.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Lot lot=myVirementOrganisme.getLot();
				int lotNum=lot.getNum();
				// A lot is selected by owner num and lot num together.
				int proNum=lot.getLeProprietaire().getNum();
				if(lot.getNum()!=0) {
					sidebarC.afficherFicheLot(null);
					SidebarController.getMyInstance().lotC.selectCbxListeLot(proNum,lotNum);
				}
			}
		});

		MenuItem menuItemProprietaire=new MenuItem("Afficher le propriétaire");
		menuItemProprietaire.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Proprietaire pro=myVirementOrganisme.getLot().getLeProprietaire();
				int proNum=pro.getNum();
				if(pro.getNum()!=0) {
					sidebarC.afficherFicheProprietaire(null);
					SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(proNum);
				}
			}
		});

		contextMenu.getItems().add(menuItemLocataire);
		contextMenu.getItems().add(menuItemLot);
		contextMenu.getItems().add(menuItemProprietaire);

		tvVirements.setContextMenu(contextMenu);
	}

	private void eventTvVirements() {
		tvVirements.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Also takes the row from the selection model, keeping myVirementOrganisme in step
				// with keyboard-moved selection on the next click.
				myVirementOrganisme = tvVirements.getSelectionModel().getSelectedItem();
			}
		});
	}

	private void animation() {
		// Fades the toolbar from half to full opacity in 400 ms; with one cycle, auto-reverse
		// never runs.
		ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
		ftToolBar.setFromValue(0.5);
		ftToolBar.setToValue(1);
		ftToolBar.setCycleCount(1);
		ftToolBar.setAutoReverse(true);
	}

	public void fillTvVirements(){
		// Nothing loads while no organisme is selected.
		if(!cbxOrganisme.getSelectionModel().isSelected(-1)){

			Task task = new Task() {
				@Override
				protected Object call() throws Exception {
					try {

						// Start of the generation period: the first day of the chosen month, moved
						// back by cbxNbMois months when the departed-tenant box is ticked. For
						// example, March with 3 months gives 1 December of the previous year.
						LocalDate date = LocalDate.of(cbxAnnee.getValue().getValue(), Month.of(cbxMois.getSelectionModel().getSelectedIndex() + 1), 1);

						if (chkLocPartis.isSelected()) {
							date = date.minusMonths(cbxNbMois.getValue());
						}

						//On récupère la liste des virement existants
						listeVirements = DAOFactory.getVirementOrganismeDAO().getListeObjBy(myPreparationVirementOrganisme);

						//On génère la liste des virements en cours
						List<VirementOrganisme> listeTemp = DAOFactory.getVirementOrganismeDAO().generateVirementOrganismes(myPreparationVirementOrganisme, date);

						//On ajoute les nouveaux virement créés dans la listeVirements et dans la BD
						for (VirementOrganisme virementOrganisme : listeTemp) {
							// Membership uses VirementOrganisme.equals, so generated rows that
							// match a stored one are not created again.
							if (!listeVirements.contains(virementOrganisme)) {
								DAOFactory.getVirementOrganismeDAO().create(virementOrganisme);
								listeVirements.add(virementOrganisme);
							}
						}

						//On supprime les virements qui sont dans la BD mais qui ne sont plus dans la liste des virement en cours de création
						List<VirementOrganisme> listeSuppr = new ArrayList<>();
						// Stored rows that generation no longer produces are deleted; rows just
						// added are in listeTemp and survive.
						for (VirementOrganisme virementOrganisme : listeVirements) {
							if (!listeTemp.contains(virementOrganisme)) {
								DAOFactory.getVirementOrganismeDAO().delete(virementOrganisme);
								listeSuppr.add(virementOrganisme);
							}
						}

						// Removal happens after the loop because removing from listeVirements
						// while iterating it would throw ConcurrentModificationException.
						listeVirements.removeAll(listeSuppr);

						// Table changes are posted to the JavaFX thread, as the Task's call body
						// runs outside it.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								tvVirements.refresh();
								tvVirements.getItems().removeAll();
								tvVirements.getItems().clear();
								tvVirements.refresh();
								tvVirements.getItems().addAll(listeVirements);
								tvVirements.refresh();

								// Column editing and the total are refreshed only once the new
								// rows are in the table.
								disableForm();
								calculTotal();
							}
						});
					} catch (Exception e) {
						// Errors are shown to the user; the Task still returns true.
						ExceptionManager.showException(e);
					}
					return true;
				}
			};
			Tache.pleaseWait(task);
		}
	}

	public void findObj(){

		if(cbxOrganisme.getSelectionModel().getSelectedIndex()!=-1){
			// A preparation is identified by month, year and organisme together.
			myPreparationVirementOrganisme= DAOFactory.getPreparationVirementOrganismeDAO().findByPeriode(Month.of(cbxMois.getSelectionModel().getSelectedIndex() + 1), cbxAnnee.getValue(), cbxOrganisme.getValue());

			if(myPreparationVirementOrganisme==null) {
				myPreparationVirementOrganisme=new PreparationVirementOrganisme();
				// A new record takes the current form values and is stored; the returned object is
				// kept so its num is available to the history line.
				majObj();
				myPreparationVirementOrganisme=DAOFactory.getPreparationVirementOrganismeDAO().create(myPreparationVirementOrganisme);
				gestionHistorique("Creation");
			}
			else{
				gestionHistorique("Visualisation");
			}
			// The form and table are refreshed for both found and new records.
			detailsObj();
			fillTvVirements();
		}
	}

	public void detailsObj(){
		cbxJournal.getSelectionModel().select(myPreparationVirementOrganisme.getJournal());
		// setSelected does not fire the box's action handler, so loading a record does not trigger
		// changementCriteres.
		chkLocPartis.setSelected(myPreparationVirementOrganisme.getLocPartis());
		dpImputation.setValue(myPreparationVirementOrganisme.getImputation());

		if (chkLocPartis.isSelected()) {
			// A look-back of n months is at index n-1 because the items are 1 to 12.
			cbxNbMois.getSelectionModel().select(myPreparationVirementOrganisme.getNbMois() - 1);
		}

		// A validated record locks the validate button, the table and every editable criterion
		// below.
		btnValider.setDisable(myPreparationVirementOrganisme.getValide());
		tvVirements.setEditable(!myPreparationVirementOrganisme.getValide());

		afficherLocPartis();
		chkLocPartis.setDisable(myPreparationVirementOrganisme.getValide());

		dpImputation.setDisable(myPreparationVirementOrganisme.getValide());
		cbxJournal.setDisable(myPreparationVirementOrganisme.getValide());
		cbxNbMois.setDisable(myPreparationVirementOrganisme.getValide());
		btnValider.setDisable(myPreparationVirementOrganisme.getValide());

	}

	public void majObj(){
		// The month comes from the combo index plus one; valide is always reset to false, so
		// callers only call this on records that are not validated.
		myPreparationVirementOrganisme.setAnnee(cbxAnnee.getValue());
		myPreparationVirementOrganisme.setMois(Month.of(cbxMois.getSelectionModel().getSelectedIndex() + 1));
		myPreparationVirementOrganisme.setOrganisme(cbxOrganisme.getValue());
		myPreparationVirementOrganisme.setImputation(dpImputation.getValue());
		myPreparationVirementOrganisme.setJournal(cbxJournal.getValue());
		myPreparationVirementOrganisme.setValide(false);
		myPreparationVirementOrganisme.setLocPartis(chkLocPartis.isSelected());
		myPreparationVirementOrganisme.setNbMois(cbxNbMois.getValue());
		myPreparationVirementOrganisme.setImputation(dpImputation.getValue());
	}


	public void disableForm(){

		// on disable/enable suivant si on est en création ou si c'est validé
		btnValider.setDisable(myPreparationVirementOrganisme.getValide());
		// Column-level switch that stops amount edits and received ticks once validated.
		colMontant.setEditable(!myPreparationVirementOrganisme.getValide());
		colRecu.setEditable(!myPreparationVirementOrganisme.getValide());
	}

	public void changementCriteres(){
		// The total shows 0.00 until the reload finishes and calculTotal sets it again.
		tfTotal.setText("0.00");

		if (cbxOrganisme.getSelectionModel().getSelectedIndex() != -1) {

			// A validated record is never overwritten, but its rows are still reloaded.
			if(!myPreparationVirementOrganisme.getValide()) {
				majObj();
				DAOFactory.getPreparationVirementOrganismeDAO().update(myPreparationVirementOrganisme);
				gestionHistorique("Modification");
			}
			fillTvVirements();
		}
	}

	public void gestionHistorique(String action){
		// Only fills the shared history line with the current date, the action and the record num.
		myLigneHistorique.setDateNow();
		myLigneHistorique.setActionProp(action);
		myLigneHistorique.setIdObjetProp(Integer.toString(myPreparationVirementOrganisme.getNum()));
		myLigneHistorique.setContenuProp("Num : " + myPreparationVirementOrganisme.getNum());
	}

	@Override
	protected void updateOrCreate(){

	}

	public void afficherLocPartis(){
		lblDepuis.setVisible(chkLocPartis.isSelected());
		lblMois.setVisible(chkLocPartis.isSelected());
		cbxNbMois.setVisible(chkLocPartis.isSelected());
	}

	@FXML
	public void recopier(ActionEvent actionEvent) {
		// Goes through listeVirements rather than the table, so selected rows hidden by a search
		// are included too.
		if (listeVirements != null && !listeVirements.isEmpty()) {
			for (VirementOrganisme virementOrganisme : listeVirements) {
				if(virementOrganisme.getSelected()){
					DAOFactory.getVirementOrganismeDAO().updateMontant(virementOrganisme);
				}
			}

			// Shown whenever the list is non-empty, even when no row was selected.
			MyAlert myAlert =new MyAlert(Alert.AlertType.CONFIRMATION, "Montants enregistrés dans les fiches locataires", ButtonType.OK);
			myAlert.showAndWait();
		}
	}

	@FXML
	public void rechercher(KeyEvent keyEvent) {
		if(listeVirements!=null &&!listeVirements.isEmpty()) {
			// Filters a fresh copy of listeVirements, ordered by the table's comparator. The table
			// receives a modifiable copy, so column sorting and later reloads still work.
			SortedList<VirementOrganisme> sortedList=new SortedList<>(FXCollections.observableArrayList(listeVirements).filtered(new Predicate<VirementOrganisme>() {
				@Override
				public boolean test(VirementOrganisme virementOrganisme) {
					// Each space-separated word must match at least one field of the row. For
					// example, dupont 75 keeps rows whose tenant name contains dupont and where
					// some field contains 75. An empty search keeps every row.
					String recherche = tfRecherche.getText();
					boolean valid = true;
					if (!recherche.isEmpty()) {

						String[] motsCles = recherche.split(" ");
						for (String motCle : motsCles) {
							// Stops at the first word that matched nothing; otherwise the last
							// word's result is returned.
							if (!valid) {
								return valid;
							}

							valid = virementOrganisme.getLocataire().getNom().toLowerCase().contains(motCle.toLowerCase());
							valid |= virementOrganisme.getLocataire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
							// Tenant code and allocation number are checked for null before use;
							// the other fields are read directly.
							if (virementOrganisme.getLocataire().getCode() != null) {
								valid |= virementOrganisme.getLocataire().getCode().toLowerCase().contains(motCle.toLowerCase());
							}
							if (virementOrganisme.getLocataire().getNumAllocataire() != null) {
								valid |= virementOrganisme.getLocataire().getNumAllocataire().toLowerCase().contains(motCle.toLowerCase());
							}
							// The amount is matched as text, so the word 12 also matches 112.50.
							valid |= virementOrganisme.getMontant().toString().toLowerCase().contains(motCle.toLowerCase());
							valid |= virementOrganisme.getLot().getCode().toLowerCase().contains(motCle.toLowerCase());
							valid |= virementOrganisme.getLot().getAdresse1().toLowerCase().contains(motCle.toLowerCase());
							valid |= virementOrganisme.getLot().getCP().toLowerCase().contains(motCle.toLowerCase());
							valid |= virementOrganisme.getLot().getVille().toLowerCase().contains(motCle.toLowerCase());
						}
					}
					return valid;
				}
			}));
			// Binding to the table comparator keeps the current column sort applied to the
			// filtered rows.
			sortedList.comparatorProperty().bind(tvVirements.comparatorProperty());
			tvVirements.setItems(FXCollections.observableArrayList(sortedList));
			tvVirements.refresh();
		}
	}

	@FXML
	public void valider(ActionEvent actionEvent) {
		// Compares the text of the total field, so a total that displays as 0.00 blocks
		// validation.
		if(!tfTotal.getText().equals("0.00")) {
			if(!myPreparationVirementOrganisme.getValide()){
				MyAlert myAlert=new MyAlert(Alert.AlertType.CONFIRMATION,"Voulez-vous vraiment valider ce(s) virement(s) ?", ButtonType.YES,ButtonType.NO);
				myAlert.showAndWait();
				if(myAlert.getResult().equals(ButtonType.YES)){
					List<VirementOrganisme> listeAValider=new ArrayList<>();
					for(VirementOrganisme vir:tvVirements.getItems()){
						// Only received rows with an amount above zero are posted.
						if(vir.getRecu() && (vir.getMontant().compareTo(BigDecimal.ZERO)>0)){
							listeAValider.add(vir);
						}
					}
					// The journal is taken from the combo before entries are generated, then the
					// record is marked valid, saved and the form locked by detailsObj.
					myPreparationVirementOrganisme.setJournal(cbxJournal.getValue());
					VirementOrganismeComptaController.genererEcritureCompta(listeAValider,myPreparationVirementOrganisme);
					myPreparationVirementOrganisme.setValide(true);
					DAOFactory.getPreparationVirementOrganismeDAO().update(myPreparationVirementOrganisme);
					detailsObj();

					MyAlert alertFin=new MyAlert(Alert.AlertType.INFORMATION, "Virement(s) validé(s)",ButtonType.OK);
					alertFin.showAndWait();
				}
			}
		}
		else{
			MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Validation impossible pour un total de 0.00", ButtonType.CLOSE);
			myAlert.showAndWait();
		}
	}

	/**
	 * Sums the received rows currently in the table, so a search narrows the total. For example,
	 * received rows of 100.00 and 20.00 plus an unreceived 50.00 give 120.00. Zero and negative
	 * amounts count here but are left out by valider and genererPDF.
	 */
	public void calculTotal(){
		BigDecimalCompta total=new BigDecimalCompta(BigDecimal.ZERO);
		for(VirementOrganisme vir:tvVirements.getItems()){
			if(vir.getRecu()) {
				total = total.add(vir.getMontant());
			}
		}
		tfTotal.setText(total.toString());
	}

	@FXML
	public void genererPDF(){
		// Report parameters are the company, agency, preparation and the displayed total text.
		HashMap h=new HashMap();
		h.put("Societe", SocieteController.getMySociete());
		h.put("Agence", SocieteController.getMyAgence());
		h.put("PreparationVirementOrganisme",myPreparationVirementOrganisme);
		h.put("Total",tfTotal.getText());

		String nomEdition="VirementOrganisme";
		String nomDossier=DirDocGeneraux.VirementsOrganismes.name();

		List<VirementOrganisme> liste=new ArrayList<>();

		// Uses the same filter as valider, applied to the table's current rows, so a search also
		// narrows the report.
		for (VirementOrganisme vir: tvVirements.getItems()) {
			if (vir.getRecu()  && (vir.getMontant().compareTo(BigDecimal.ZERO)>0)) {
				liste.add(vir);
			}
		}

		// The title appends the selected organisme's name to the edition name.
		String msg= ExportPDF.makePDF(nomEdition,
				nomEdition + " de " + cbxOrganisme.getSelectionModel().getSelectedItem().getNom(),
				nomDossier,
				liste,
				h
		);
		Tache.executePDF(msg);
	}

	//BarreEditionDetails
	@FXML
	public void toolBarEditionDetailsShow(){
		// The VBox id stores the expanded state; show and hide each act only from the opposite
		// state.
		if(vbToolBarEdition.getId().equals("notExpanded")) {
			ftToolBar.play();
			gpFiche.getChildren().remove(gpToolBar);
			// The toolbar is taken out and put back in column 1, row 0 of the form grid, and the
			// fade replays on each change.
			gpFiche.add(gpToolBar,1,0,1,1);
			vbToolBarEdition.setId("expanded");
			// PDF export is enabled only while the toolbar is expanded.
			btnExportPDF.setDisable(false);
		}
	}

	@FXML
	public void toolBarEditionDetailsHide(){
		if(vbToolBarEdition.getId().equals("expanded")) {
			ftToolBar.play();
			gpFiche.getChildren().remove(gpToolBar);
			gpFiche.add(gpToolBar,1,0,1,1);
			vbToolBarEdition.setId("notExpanded");
			// Collapsing disables PDF export again.
			btnExportPDF.setDisable(true);
		}
	}
}
