/*
 * Dialog that lists rendition records, each with a checkbox, lets the user filter and tick them,
 * and generates accounting entries for the ticked ones into a chosen bank journal. The caller
 * fills redDAO and sets methodesUtilitaires, then calls initializeTvReddition, which sets up the
 * columns and shows redDAO. On each key press, rechercher replaces the table's items with a
 * filtered, sortable copy. valider generates entries for the ticked items currently in the table
 * and closes the stage, while annuler only closes it.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.preparationReddition.newReddition;
import fr.evlanex.gestion.validationReddition.CumulReddition;
import fr.evlanex.gestion.validationReddition.ValidationRedditionComptaController;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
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
import javafx.util.Callback;

public class RecreerComptaRedditionController extends FicheController {
	
	@FXML
	private TableColumn<newReddition,Boolean> colSelect;		
	@FXML
	public TableColumn<newReddition, Integer> colNum;
	@FXML
	private TableColumn<newReddition, BigDecimalCompta> colMontant;
	@FXML
	private TableColumn<newReddition, LocalDate> colDate;
	@FXML
	private TableColumn<newReddition, String> colPro;
	@FXML
	private TableView<newReddition> tvReddition;
	@FXML
	public GridPane gpFiche;
	@FXML
	public GridPane gpDetails;
	@FXML
	private TextField tfRecherche;
	
	
	/**
	 * initialize fills and selects from this box, so it must be set before initialize runs.
	 */
	public ComboBox<Journal> cbxJournal;
	
	/**
	 * Supplies the stage that valider and annuler close, so it must be assigned before either of
	 * them runs.
	 */
	public MethodesUtilitaires methodesUtilitaires;
	/**
	 * Source list for the table. fillTvReddition shows this list itself, so items added to it
	 * later appear. rechercher instead filters a copy taken at each key press.
	 */
	public ObservableList<newReddition> redDAO = FXCollections.observableArrayList();
	
	private ImageView imgvSelectDeselectAll;
	private Label lblSelectDeselectAll;
	/**
	 * Starts true, so the first click on the header icon flips it to false and unticks every row,
	 * and the second click ticks them all again.
	 */
	private boolean selectAll = true;
	

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);
		cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
    	cbxJournal.getSelectionModel().select(
        		DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
		
		// If no favourite bank journal was found, nothing is selected, so the first bank journal
		// is chosen instead; with an empty list the box stays empty.
		if(cbxJournal.getSelectionModel().isSelected(-1)) {
			cbxJournal.getSelectionModel().selectFirst();
		}
		cbxJournal.setPrefWidth(Double.MAX_VALUE);		
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initializeTvReddition() {
		gpDetails.setVisible(true);
		
		tvReddition.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tvReddition.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		
		colSelect.setCellFactory(new Callback<TableColumn<newReddition, Boolean>,
				TableCell<newReddition, Boolean>>() {
					
					@Override
					public TableCell<newReddition, Boolean> call(
							TableColumn<newReddition, Boolean> column) {
						CheckBoxTableCell<newReddition, Boolean> ctCell = new CheckBoxTableCell<newReddition, Boolean>();
						// Cells are reused while scrolling, so each cell keeps one listener and
						// removes it from the old item's property before attaching it to the item
						// at the new index.
						ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
							
							@Override
							public ObservableValue<Boolean> call(Integer index) {
								final newReddition red = tvReddition.getItems().get(index);
								if (lastProperty != null) {
									lastProperty.removeListener(lastListener);
								}
								lastListener = new ChangeListener<Boolean>() {

									@Override
									public void changed(ObservableValue<? extends Boolean> observable,	Boolean oldValue, Boolean newValue) {
										red.setSelected(newValue);
									}
									
								};
								lastProperty = red.selectedProperty();
								lastProperty.addListener(lastListener);
								// Returning the item's own property binds the checkbox to it, so
								// ticking writes to the item and changes from the select-all icon
								// or a row click redraw the box.
								return tvReddition.getItems().get(index).selectedProperty();
							}
							
							private ObservableValue<Boolean> lastProperty;
							private ChangeListener<Boolean> lastListener;
						});
						
						return ctCell;
					}
				});
		
		colNum.setCellValueFactory(param -> {
			return new ReadOnlyObjectWrapper<Integer>(param.getValue().getNum());
		});

		// The column shows the date already formatted as text
		colDate.setCellValueFactory(param -> {
			// The wrapper is raw because the column is typed LocalDate but is given a String.
			return new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(param.getValue().getDate())); 
		});
		
		colMontant.setCellValueFactory(param -> {
			return new ReadOnlyObjectWrapper<BigDecimalCompta>(param.getValue().getMontantAffichage());
		});
		
		colPro.setCellValueFactory(param -> {
			// Shows the owner as code, nom and prenom separated by single spaces.
			return new ReadOnlyStringWrapper((param.getValue().getProprietaire().getCode()+ " "+ param.getValue().getProprietaire().getNom())+ " "+param.getValue().getProprietaire().getPrenom());
		});
		
		Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
		imgvSelectDeselectAll = new ImageView();
		imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
		lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
		lblSelectDeselectAll.setPadding(new Insets(2));
		lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			
			@Override
			public void handle(MouseEvent event) {				
				selectAll = !selectAll;
				for(newReddition currentItem : tvReddition.getItems()) {
					currentItem.setSelected(selectAll);
				}
				
			}
		});
		colSelect.setGraphic(lblSelectDeselectAll);
		
		tvReddition.setRowFactory(tableView -> {
			TableRow<newReddition> row = new TableRow<newReddition>();
			row.setOnMouseClicked(event -> {
				// A click anywhere on a filled row toggles its tick; clicks on the empty rows
				// below the data are ignored.
				if (!row.isEmpty()) {
					row.getItem().setSelected(!row.getItem().getSelected());
				}
			});
			return row;
		});
		
		fillTvReddition();
	}

	public void fillTvReddition() {
		tvReddition.setItems(redDAO);
	}
	
	@Override
	public void addGridPanesToClear() {
		// Only gpFiche is registered for clearing; gpDetails is not added.
		listGp.add(gpFiche);
		
	}

	/**
	 * The FicheController hooks from here to updateOrCreate are empty; the dialog's work happens
	 * in initializeTvReddition, valider and rechercher.
	 */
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
	
	@FXML
	public void valider() {
		// Walks the table's current items, so after a search a ticked record that is filtered out
		// gets no entries.
		for(newReddition reddition : tvReddition.getItems()) {
			if(reddition.getSelected()) {
				// Each ticked record gets its own one-element list and its own call. Three ticked
				// records give three separate, ungrouped generations, each dated with its own
				// record's date and written to the selected journal.
				List<CumulReddition> liste = new ArrayList<CumulReddition>();
				CumulReddition cumul = new CumulReddition();
				cumul.getListeReddition().add(reddition);
				cumul.setProprietaire(reddition.getProprietaire());
				cumul.setLibelleCheque(reddition.getLibelleCheque());
				cumul.setDate(reddition.getDate());
				cumul.setMontantDepense(reddition.getMontantDepense());
				cumul.setMontantHonoHT(reddition.getMontantHonoHT());
				cumul.setMontantHonoTTC(reddition.getMontantHonoTTC());
				cumul.setMontantRecette(reddition.getMontantRecette());
				cumul.setMontantTVA(reddition.getMontantTVA());
				liste.add(cumul);
				ValidationRedditionComptaController.genererComptaNonGroupee(liste, cbxJournal.getValue(), reddition.getDate());	
			}
		}
		// The stage closes even when nothing was ticked.
		methodesUtilitaires.stage.close();
	}
	
	@FXML
	public void annuler() {
		methodesUtilitaires.stage.close();
	}
	
	@SuppressWarnings("unlikely-arg-type")
	@FXML
	private void rechercher(KeyEvent event) {
		// Builds a new filtered copy of redDAO on every key event instead of changing redDAO, so
		// the source list keeps every record.
		SortedList<newReddition> sortedList = new SortedList<>(FXCollections.observableArrayList(redDAO).filtered(new Predicate<newReddition>(){

			@Override
			public boolean test(newReddition red) {
				String recherche = tfRecherche.getText();

				boolean valid = true;
				// Empty text keeps every record. Otherwise each space-separated word must match at
				// least one field, so "abc 150" keeps a record only if "abc" matches one field and
				// "150" matches a field too. Two spaces in a row give an empty word, which matches
				// everything.
				if(!recherche.isEmpty()){
					String[] motsCles = recherche.split(" ");
					for(String motCle : motsCles)
					{						
						// A word that failed is caught at the top of the next pass and ends the
						// test; the last word's result is returned after the loop.
						if(!valid){
							return valid;
						}
						// Nom, prenom and the payment label are compared in lowercase; the code,
						// amount, date and number are compared as typed.
						valid = red.getProprietaire().getCode().contains(motCle);
						valid |= red.getProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
						valid |= red.getProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
						valid |= red.getProprietaire().getTypePaiement().getLib().toLowerCase().contains(motCle.toLowerCase());
						valid |= red.getMontantAffichage().toString().contains(motCle);
						valid |= red.getDate().toString().contains(motCle);
						valid |= String.valueOf(red.getNum()).contains(motCle);
					}
				}
				return valid;					
			}
			
		}));
		// Binding to the table's comparator keeps sorting by column header working on the filtered
		// list.
		sortedList.comparatorProperty().bind(tvReddition.comparatorProperty());
		tvReddition.setItems(sortedList);
		tvReddition.refresh();
	}
	
}
