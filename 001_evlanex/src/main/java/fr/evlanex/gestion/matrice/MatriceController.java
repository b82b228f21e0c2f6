/*
 * A JavaFX controller that edits the lines of a matrix for a lot. Each line is a LigneMatrice tied
 * to a Rubrique, with an editable label, amount, permanent flag and end date. Edits, additions and
 * removals in the table are recorded in three pending lists keyed by rubrique number, and
 * updateMatrice later sends them to the DAOs; addMatrice instead persists every row of a new
 * matrix. A list listener keeps tfTotal in step with calculTotal. initialize must run first to
 * build the DAOs and the table, and then fillTvMatrice or createMatrice supplies the rows.
 */
package fr.evlanex.gestion.matrice;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tableview.EditableDateCell;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class MatriceController implements Initializable
{

	@FXML
	private GridPane gpMatrice;
	@FXML
	private TableColumn colLibRub;
	@FXML
	private TableColumn colLibApp;
	@FXML
	private TableColumn colNumRub;
	@FXML
	private TableColumn colTyp;
	@FXML
	private TableColumn colPerm;
	@FXML
	private TableColumn colDatFin;
	@FXML
	private TableColumn colMon;
	@FXML
	public TextFieldLimited tfTotal;
	@FXML
	private Label lblTotal;
	@FXML
	public TableView<LigneMatrice> tvMatrice;

	private MatriceDynamicController matriceDC;
	private DAO<Matrice> myMatriceDao;
	private DAO<LigneMatrice> myLigneMatriceDao;
	private DAO<Rubrique> myRubriqueDao;
	private TableColumn.SortType st;
	/**
	 * Rows shown by the table. fillTvMatrice, addMatrice and getMatriceData can replace this
	 * reference, so any listener on the old list stays on the old list.
	 */
	private ObservableList<LigneMatrice> matriceData = FXCollections.observableArrayList();
	/**
	 * Holds the selection model's live selected-items list once a row has been selected; before
	 * that it is an empty list.
	 */
	private ObservableList<LigneMatrice> listeSelectionLignes = FXCollections.observableArrayList();
	private final ObservableList<Rubrique> listeDefautRubriques = FXCollections.observableArrayList();
	/**
	 * Kept as a field so fillTvMatrice can attach the same listener to the list it builds.
	 */
	private ListChangeListener<LigneMatrice> totalListener;

	/**
	 * Pending changes, matched by rubrique number. Each adder checks hasLigneMatrice first, so a
	 * rubrique number appears at most once in each list.
	 */
	private ArrayList<LigneMatrice> addListeLignes = new ArrayList<>();
	private ArrayList<LigneMatrice> deleteListeLignes = new ArrayList<>();
	private ArrayList<LigneMatrice> updateListeLignes = new ArrayList<>();

	/**
	 * Last result of calculTotal, which also uses this field as its running sum.
	 */
	public BigDecimalCompta montantTotal;

	/**
	 * FIRST CALL
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// The dynamic controller must exist before setResponsiveDesign calls it.
		matriceDC = new MatriceDynamicController();
		myMatriceDao = DAOFactory.getMatriceDAO();
		myLigneMatriceDao = DAOFactory.getLigneMatriceDAO();
		myRubriqueDao = DAOFactory.getRubriqueDAO();
		setResponsiveDesign();
		initializeTvMatrice();
	}

	/**
	 * SET CELL FACTORIES, EDIT HANDLERS AND LISTENERS OF THE TABLEVIEW
	 */
	public void initializeTvMatrice()
	{

		tvMatrice.setEditable(true);

		tvMatrice.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		tvMatrice.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) ->
		{
			if (newSelection != null)
			{
				// The selected-items list is live, so this one reference tracks later selection
				// changes without being reassigned.
				listeSelectionLignes = tvMatrice.getSelectionModel().getSelectedItems();
			}
		});
		// Recomputes the total when rows are added or removed. Neither list is built with an
		// extractor, so edits inside a row do not reach this listener; the amount column handles
		// that itself.
		matriceData.addListener(totalListener = new ListChangeListener<LigneMatrice>()
		{
			@Override
			public void onChanged(ListChangeListener.Change<? extends LigneMatrice> pChange)
			{
				while (pChange.next())
				{
					// calculTotal reads tvMatrice.getItems(), so the total is right only while
					// matriceData is the table's item list.
					montantTotal = calculTotal();
					tfTotal.setText(montantTotal.toString());
				}
			}
		});

		colLibApp.setCellValueFactory(new PropertyValueFactory("libAppProp"));
		colLibApp.setCellFactory(TextFieldTableCell.forTableColumn());
		colLibApp.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<LigneMatrice, String>>()
		{
			@Override
			public void handle(TableColumn.CellEditEvent<LigneMatrice, String> editEvent)
			{
				// The new label is written into the row object, which is the same object a queued
				// update may already hold.
				editEvent.getTableView().getItems().get(editEvent.getTablePosition().getRow()).setLibAppProp(editEvent.getNewValue());
				// The line queued for update is the edited row.
				LigneMatrice updatedLigne = editEvent.getTableView().getItems().get(editEvent.getTablePosition().getRow());

				// Queue the row once; if its rubrique number is already queued, copy the new value
				// into that queued entry instead.
				if (!hasLigneMatrice(updatedLigne, updateListeLignes))
				{
					updateListeLignes.add(updatedLigne);
				}
				else
				{
					for (Iterator<LigneMatrice> lmaItr = updateListeLignes.iterator(); lmaItr.hasNext();)
					{
						LigneMatrice ligneMatrice = lmaItr.next();
						if (ligneMatrice.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp())
							ligneMatrice.setLibAppProp(updatedLigne.getLibAppProp());
					}
				}
			}
		});

		colMon.setCellValueFactory(new PropertyValueFactory("montantProp"));
		BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
		colMon.setCellFactory(colMonCellFactory);
		colMon.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<LigneMatrice, BigDecimalCompta>>()
		{
			@Override
			public void handle(TableColumn.CellEditEvent<LigneMatrice, BigDecimalCompta> editEvent)
			{
				// The total is recomputed here because an amount change inside a row does not fire
				// the list listener.
				editEvent.getTableView().getItems().get(editEvent.getTablePosition().getRow()).setMontantProp(editEvent.getNewValue());
				montantTotal = calculTotal();
				tfTotal.setText(montantTotal.toString());
				LigneMatrice updatedLigne = editEvent.getTableView().getItems().get(editEvent.getTablePosition().getRow());

				if (!hasLigneMatrice(updatedLigne, updateListeLignes))
				{
					updateListeLignes.add(updatedLigne);
				}
				else
				{
					for (Iterator<LigneMatrice> lmaItr = updateListeLignes.iterator(); lmaItr.hasNext();)
					{
						LigneMatrice ligneMatrice = lmaItr.next();
						if (ligneMatrice.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp())
							ligneMatrice.setMontantProp(updatedLigne.getMontantProp());
					}
				}
			}
		});

		colPerm.setCellValueFactory(new PropertyValueFactory("permanentProp"));
		colPerm.setCellFactory(new Callback<TableColumn<LigneMatrice, Boolean>, TableCell<LigneMatrice, Boolean>>()
		{
			@Override
			public TableCell<LigneMatrice, Boolean> call(TableColumn<LigneMatrice, Boolean> column)
			{
				CheckBoxTableCell<LigneMatrice, Boolean> ctCell = new CheckBoxTableCell<>();
				// Called for each index the cell shows. The row's own property is returned, so a
				// checkbox toggle changes that property and fires the listener added below.
				ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>()
				{
					// Line and listener this cell currently watches, detached when the cell is reused.
					private LigneMatrice ligneEcoutee;
					private ChangeListener<Boolean> ecouteur;

					@Override
					public ObservableValue<Boolean> call(Integer index)
					{
						// A reused cell first detaches its listener from the row it showed before,
						// so toggling that row later does not queue it through this cell.
						if (ligneEcoutee != null)
							ligneEcoutee.permanentPropProperty().removeListener(ecouteur);
						LigneMatrice ligne = tvMatrice.getItems().get(index);
						ligneEcoutee = ligne;
						ecouteur = new ChangeListener<Boolean>()
						{
							@Override
							public void changed(ObservableValue<? extends Boolean> obs, Boolean wasSelected, Boolean isSelected)
							{
								// On each toggle the date column gets a new cell factory, which
								// makes the table rebuild its date cells, and then the row is
								// queued for update.
								LigneMatrice updatedLigne = ligne;
								colDatFin.setCellFactory(new Callback<TableColumn, TableCell>()
								{
									@Override
									public TableCell call(TableColumn column)
									{
										// The cell receives matriceData as it is at the moment the
										// cell is created.
										EditableDateCell datePick = new EditableDateCell(matriceData);
										actionOnDatePicker(datePick);
										return datePick;
									}
								});
								if (!hasLigneMatrice(updatedLigne, updateListeLignes))
								{
									updateListeLignes.add(updatedLigne);
								}
								else
								{
									for (Iterator<LigneMatrice> lmaItr = updateListeLignes.iterator(); lmaItr.hasNext();)
									{
										LigneMatrice ligneMatrice = lmaItr.next();
										if (ligneMatrice.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp())
											ligneMatrice.setPermanentProp(updatedLigne.isPermanentProp());
									}
								}
							}
						};
						ligne.permanentPropProperty().addListener(ecouteur);
						return ligne.permanentPropProperty();
					}
				});
				return ctCell;
			}
		});

		colDatFin.setCellValueFactory(new PropertyValueFactory("dateSuppressionProp"));
		colDatFin.setCellFactory(new Callback<TableColumn<LigneMatrice, LocalDate>, TableCell<LigneMatrice, LocalDate>>()
		{
			@Override
			public TableCell<LigneMatrice, LocalDate> call(TableColumn<LigneMatrice, LocalDate> column)
			{
				// The date cell is given the current matriceData, and actionOnDatePicker records
				// date picks into updateListeLignes.
				EditableDateCell datePickerCell = new EditableDateCell(matriceData);
				actionOnDatePicker(datePickerCell);
				return datePickerCell;
			}
		});

		// These three columns all read rubriqueProp and differ only in which rubrique field the
		// cell shows.
		this.initializeColumn(colLibRub, "LibProp");
		this.initializeColumn(colNumRub, "NumProp");
		this.initializeColumn(colTyp, "TypeProp");

		// Rows sort by ascending rubrique number; addNewLignesMatrices puts this column back in
		// the sort order.
		colNumRub.setSortType(TableColumn.SortType.ASCENDING);
		st = colNumRub.getSortType();

	}

	/**
	 * Binds a column to the row's Rubrique. The key picks the text: "LibProp" shows the label,
	 * "TypeProp" the type and "NumProp" the number; any other key sets no text on a filled cell.
	 */
	public void initializeColumn(TableColumn col, String property)
	{
		col.setCellValueFactory(new PropertyValueFactory("rubriqueProp"));
		col.setCellFactory(new Callback<TableColumn<LigneMatrice, Rubrique>, TableCell<LigneMatrice, Rubrique>>()
		{
			@Override
			public TableCell<LigneMatrice, Rubrique> call(TableColumn<LigneMatrice, Rubrique> column)
			{

				TableCell<LigneMatrice, Rubrique> cell = new TableCell<LigneMatrice, Rubrique>()
				{
					@Override
					public void updateItem(Rubrique item, boolean empty)
					{
						super.updateItem(item, empty);
						if (empty)
						{
							setText("");
						}
						else
						{
							switch (property)
							{
								case "LibProp":
									setText(item.getLibProp());
									break;
								case "TypeProp":
									setText(item.getTypeProp());
									break;
								case "NumProp":
									setText(Integer.toString(item.getNumProp()));
									break;
							}
						}
					}
				};
				return cell;
			}
		});
	}

	/**
	 * Builds one line per rubrique with an empty label, the permanent flag set and an end date on
	 * the last day of the current month, for example day 30 in a 30-day month. The rows are then
	 * added to the table and recorded in the pending lists.
	 */
	public void addNewLignesMatrices(ObservableList<Rubrique> MatriceListeRubriques, Matrice myMatrice)
	{
		ArrayList tampon = new ArrayList<>();
		for (Rubrique rubrique : MatriceListeRubriques)
		{
			BigDecimalCompta rubMontant = new BigDecimalCompta(BigDecimal.ZERO);
			// si montant par défaut positif, affecter rubMontant avec
			if (rubrique.getMontantParDefaut().compareTo(new BigDecimalCompta(BigDecimal.ZERO))==1)
			{
				rubMontant = rubrique.getMontantParDefaut();
			}
			// sinon calcul du montant à partir du pourcentage
			else if (rubrique.getPourcentage().compareTo(new BigDecimalCompta(BigDecimal.ZERO))==1)
			{
				// The percentage is based only on rows already in the table, not on rubriques
				// built earlier in this same call, because tampon is added only after the loop.
				rubMontant = calculMontantPourcentage(rubrique);
			}

			LigneMatrice ligneMatriceToAdd = new LigneMatrice(myMatrice, rubrique, "", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()), true, rubMontant);

			tampon.add(ligneMatriceToAdd);
			// Re-adding a rubrique that is pending deletion only cancels the deletion, and nothing
			// is queued for creation.
			if (hasLigneMatrice(ligneMatriceToAdd, deleteListeLignes))
			{
				for (Iterator<LigneMatrice> lmaItr = deleteListeLignes.iterator(); lmaItr.hasNext();)
				{
					LigneMatrice lm = lmaItr.next();
					if (ligneMatriceToAdd.getRubriqueProp().getNumProp() == lm.getRubriqueProp().getNumProp())
						lmaItr.remove();
				}
			}
			else if (!hasLigneMatrice(ligneMatriceToAdd, addListeLignes))
			{
				addListeLignes.add(ligneMatriceToAdd);
			}
		}
		// The rows are added in one batch, so the total listener sees a single change.
		matriceData.addAll(tampon);
		tvMatrice.getSortOrder().clear();
		tvMatrice.getSortOrder().add(colNumRub);

	}

	/**
	 * Removes the given lines from the table. A line still pending creation is dropped from
	 * addListeLignes, and any other line is queued for deletion once.
	 */
	public void deleteLignesMatrices(ObservableList<LigneMatrice> matriceListeLignes)
	{
		ArrayList tampon = new ArrayList<>();
		for (LigneMatrice ligneMatriceToDelete : matriceListeLignes)
		{
			tampon.add(ligneMatriceToDelete);
			if (hasLigneMatrice(ligneMatriceToDelete, addListeLignes))
			{
				for (Iterator<LigneMatrice> lmaItr = addListeLignes.iterator(); lmaItr.hasNext();)
				{
					LigneMatrice lm = lmaItr.next();
					if (ligneMatriceToDelete.getRubriqueProp().getNumProp() == lm.getRubriqueProp().getNumProp())
						lmaItr.remove();
				}
				addListeLignes.remove(ligneMatriceToDelete);
			}
			else if (!hasLigneMatrice(ligneMatriceToDelete, deleteListeLignes))
			{
				deleteListeLignes.add(ligneMatriceToDelete);
			}
		}
		matriceData.removeAll(tampon);
	}

	/**
	 * Resets the three pending lists. updateMatrice does not clear them, so without this reset the
	 * same changes would be sent again.
	 */
	public void clearAllList()
	{
		addListeLignes = new ArrayList<>();
		deleteListeLignes = new ArrayList<>();
		updateListeLignes = new ArrayList<>();
	}

	@FXML
	public void fillTvMatrice(Matrice myMatrice)
	{
		// The DAO list is wrapped rather than copied, so table edits change that list, and the
		// total listener is attached to the new wrapper.
		List<LigneMatrice> listeLigneMatriceDAO = DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(myMatrice);
		matriceData = FXCollections.observableList(listeLigneMatriceDAO);
		matriceData.addListener(totalListener);
		tvMatrice.setItems(matriceData);
		montantTotal = calculTotal();
		tfTotal.setText(montantTotal.toString());

	}

	public Matrice createMatrice(Lot lot)
	{
		Matrice myMatrice = new Matrice(lot.getNum(), lot);

		// A new matrix starts with one row for rubrique 1, amount zero and end date
		// UtilForm.DATEMAX. The existing matriceData is cleared and reused, so its listener stays
		// attached.
		Rubrique loyer = myRubriqueDao.find(1);
		LocalDate date = UtilForm.DATEMAX;
		LigneMatrice ligneLoyer = new LigneMatrice(myMatrice, loyer, "", date, true, new BigDecimalCompta(BigDecimal.ZERO));
		matriceData.clear();
		matriceData.add(ligneLoyer);
		tvMatrice.setItems(matriceData);
		return myMatrice;
	}
	
    public Matrice getMatrice(Lot lot) {
        return DAOFactory.getMatriceDAO().find(lot);
    }

	/**
	 * The matrix's lines are deleted before the matrix itself.
	 */
	public void deleteMatrice(Lot lot)
	{
		Matrice myMatrice = getMatrice(lot);
		DAOFactory.getLigneMatriceDAO().deleteListeLignesBy(myMatrice);
		myMatriceDao.delete(myMatrice);
	}

	public void addMatrice(Matrice myMatrice)
	{
		// The matrix is created first, and the object the DAO returns is set on every row before
		// each row is created. The pending lists are not used here.
		myMatrice = myMatriceDao.create(myMatrice);
		matriceData = tvMatrice.getItems();
		for (LigneMatrice ligneMatrice : matriceData)
		{
			ligneMatrice.setMatrice(myMatrice);
			myLigneMatriceDao.create(ligneMatrice);
		}
	}

	/**
	 * Sends the pending creates, then the updates, then the deletes; the parameters are not read.
	 */
	public void updateMatrice(Matrice myMatrice, Lot myLot)
	{
		for (LigneMatrice ligneMatriceToAdd : addListeLignes)
		{
			myLigneMatriceDao.create(ligneMatriceToAdd);
		}
		for (LigneMatrice ligneMatriceToUpdate : updateListeLignes)
		{
			myLigneMatriceDao.update(ligneMatriceToUpdate);
		}
		for (LigneMatrice ligneMatriceToDelete : deleteListeLignes)
		{
			myLigneMatriceDao.delete(ligneMatriceToDelete);
		}
	}

	public ObservableList getMatriceData()
	{
		// Re-reads the table's item list before returning it.
		matriceData = tvMatrice.getItems();
		return matriceData;
	}

	public ObservableList getSelectedLignes()
	{
		return listeSelectionLignes;
	}

	/**
	 *
	 * FONCTIONS BOOLEAN
	 *
	 */
	public boolean hasLigneMatrice(LigneMatrice ligneToFind, ArrayList<LigneMatrice> listLigneToCheck)
	{
		// Lines match by rubrique number rather than by object identity, so a new line for an
		// existing rubrique counts as present.
		for (LigneMatrice ligneMatrice : listLigneToCheck)
		{
			if (ligneMatrice.getRubriqueProp().getNumProp() == ligneToFind.getRubriqueProp().getNumProp())
				return true;
		}
		return false;
	}

	private void actionOnDatePicker(EditableDateCell dateCell)
	{
		DatePicker dp = dateCell.getDatePicker();
		dp.setOnAction(new EventHandler()
		{
			@Override
			public void handle(Event event)
			{
				LocalDate date = dp.getValue();
				// Clearing the date cancels the edit and queues nothing.
				if (date == null)
				{
					dateCell.cancelEdit();
					return;
				}
				int index = dateCell.getIndex();
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
				dateCell.setText(formatter.format(date));
				dateCell.commitEdit(date);
				// The cell's index is used for both matriceData and the table items, which assumes
				// both lists hold the same rows in the same order.
				if (null != matriceData)
					matriceData.get(index).setDateSuppressionProp(date);
				LigneMatrice updatedLigne = tvMatrice.getItems().get(index);
				if (!hasLigneMatrice(updatedLigne, updateListeLignes))
				{
					updateListeLignes.add(updatedLigne);
				}
				else
				{
					for (Iterator<LigneMatrice> lmaItr = updateListeLignes.iterator(); lmaItr.hasNext();)
					{
						LigneMatrice ligneMatrice = lmaItr.next();
						if (ligneMatrice.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp())
							ligneMatrice.setDateSuppressionProp(updatedLigne.getDateSuppressionProp());
					}
				}
			}
		});
	}

	public boolean hasMontantNul()
	{
		boolean bool = false;
		String erreur = "";
		for (Iterator<LigneMatrice> lmaItr = matriceData.iterator(); lmaItr.hasNext();)
		{
			LigneMatrice ligneMatrice = lmaItr.next();
			// Every zero-amount line is named in a single error dialog. For example, two such
			// lines give two messages, and the method returns true after the dialog is closed.
			if (ligneMatrice.getMontantProp().equals(new BigDecimalCompta(BigDecimal.ZERO)))
			{
				erreur += "La Rubrique " + ligneMatrice.getRubriqueProp().getLibProp() + " a un montant nul. \n";
				bool = true;
			}
		}
		if (bool)
		{
			MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
			alertInfo.setTitle("Erreur");
			alertInfo.setHeaderText("Erreur Matrice des loyers");
			alertInfo.setContentText(erreur);
			alertInfo.showAndWait();
		}
		return bool;
	}

	/**
	 * Les rubriques de type P+ et G+ s'ajoutent au total, les autres s'en soustraient
	 */
	public BigDecimalCompta calculTotal()
	{
		montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
		for (LigneMatrice ligneMatrice : tvMatrice.getItems())
		{
			// For example, P+ 500 and G+ 50 with another row of 100 give 500 + 50 − 100 = 450.
			if (ligneMatrice.getRubriqueProp().getTypeProp().equals("P+") || ligneMatrice.getRubriqueProp().getTypeProp().equals("G+"))
			{
				montantTotal = montantTotal.add(ligneMatrice.getMontantProp());
			}
			else
			{
				montantTotal = montantTotal.subtract(ligneMatrice.getMontantProp());
			}
		}
		return montantTotal;
	}

	/**
	 * Adds the amounts of the table rows whose rubrique numbers myRubriqueDao.getListeBy returns
	 * for this rubrique, then takes the percentage of that sum.
	 */
	public BigDecimalCompta calculMontantPourcentage(Rubrique rubrique)
	{
		BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

		BigDecimalCompta rubPourcentage = rubrique.getPourcentage();
		int numRubrique = rubrique.getNumProp();

		List<MyIdentifiant> listNumRubrique = new ArrayList<>();

		listNumRubrique = myRubriqueDao.getListeBy(numRubrique);

		for (MyIdentifiant id : listNumRubrique)
		{
			for (Iterator<LigneMatrice> itrLma = tvMatrice.getItems().iterator(); itrLma.hasNext();)
			{
				LigneMatrice ligneMatrice = itrLma.next();
				if (ligneMatrice.getRubriqueProp().getNumProp() == id.getRubNum())
				{
					montant = montant.add(ligneMatrice.getMontantProp());
				}
			}
		}
		// Multiplying before dividing by 100 means related rows of 600 and 200 at 10% give 8000 /
		// 100 = 80.
		montant = montant.multiply(rubPourcentage).divide(BigDecimalCompta.valueOf(100L));
		return montant;
	}

	/**
	 *
	 * RESIZE WINDOW
	 *
	 *
	 */
	private void setResponsiveDesign()
	{
		// Columns share the table width, and the dynamic controller sizes the total field and the
		// form columns.
		tvMatrice.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		matriceDC.resizeTextField(tfTotal);
		matriceDC.resizeForm(gpMatrice, colMon, colPerm, colLibRub, colLibApp, colTyp, colNumRub, colDatFin);

	}
}
