/*
 * Shows the loaded redditions in a table so the user can tick the ones to delete, then deletes
 * them when the form is validated. initializeTvReddition must run first: it configures the columns
 * and the tick controls (per-row checkbox, header toggle, row click), then loads the data through
 * fillTvReddition. rechercher replaces the table items with a filtered, sortable view, and valider
 * deletes only the ticked rows in the table's current items. For each one it reloads the full
 * record by number and passes it, inside its own newPreparationReddition, to
 * deletePreparationReddition. Both valider and annuler close the stage held by
 * methodesUtilitaires, which must be set before either is called.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.preparationReddition.newPreparationReddition;
import fr.evlanex.gestion.preparationReddition.newReddition;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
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

public class SuppRedditionController extends FicheController {

    @FXML
    private TableColumn<newReddition, Boolean> colSelect;

    @FXML
    public TableColumn<newReddition, Integer> colNum;

    @FXML
    private TableColumn<newReddition, BigDecimalCompta> colMontant;

    @FXML
    private TableColumn<newReddition, LocalDate> colDateReg;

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
     * Supplies the stage that valider and annuler close.
     */
    public MethodesUtilitaires methodesUtilitaires;
    
	// Liste contenant les Reddition de la base de donnnée
	private ObservableList<newReddition> redDAO = FXCollections.observableArrayList();
	// Redditions whose suppSelected property already has its listener.
	private final Set<newReddition> redEcoutees = Collections.newSetFromMap(new IdentityHashMap<newReddition, Boolean>());
	/**
	 * Icon and label placed in the selection column's header to act as a select-all/none toggle.
	 */
	private ImageView imgvSelectDeselectAll;
	private Label lblSelectDeselectAll;
	/**
	 * Starts as true, so the header's first click flips it to false and unticks every row.
	 */
	private boolean selectAll = true;
	
	public void initializeTvReddition(){
		gpDetails.setVisible(true);
		tvReddition.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tvReddition.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		
		// Each checkbox cell is bound to the suppSelected property of the item at its row index,
		// so ticking a box writes directly to that reddition.
		colSelect.setCellFactory(new Callback<TableColumn<newReddition, Boolean>, TableCell<newReddition, Boolean>>() {

            @Override
            public TableCell<newReddition, Boolean> call(TableColumn<newReddition, Boolean> p) {                       

                CheckBoxTableCell<newReddition, Boolean> ctCell = new CheckBoxTableCell<newReddition, Boolean>();

                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {                 

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        
                        // The index refers to the table's current items, which may be the filtered
                        // and sorted view built by rechercher.
                        final newReddition red = tvReddition.getItems().get(index);

                        // The identity set makes sure each object gets only one listener, however
                        // often its cell is redrawn. It is cleared together with the data in
                        // fillTvReddition.
                        if (redEcoutees.add(red)) {
                            red.suppSelectedProperty().addListener(new ChangeListener<Boolean>() {
                        	
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    red.setSuppSelected(newValue);
                                }
                            
                            });
                        }
                        
                        return tvReddition.getItems().get(index).suppSelectedProperty();
                    }
                    
                });
                
                return  ctCell;
            }
            
        });
		
		colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getNum()));
		// The date is shown as text formatted by UtilForm rather than as the raw LocalDate.
		colDateReg.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDate())));
		colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantAffichage()));
		// Shows the owner's code, surname and first name separated by spaces; rechercher searches
		// these same fields.
		colPro.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getProprietaire().getCode() + " " + cellData.getValue().getProprietaire().getNom() + " " + cellData.getValue().getProprietaire().getPrenom()));

		Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");

		imgvSelectDeselectAll = new ImageView();
		imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
		lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
		lblSelectDeselectAll.setPadding(new Insets(2.0));

		lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				// Flips the flag first and then applies it, so successive clicks alternate between
				// unticking and ticking all rows.
				selectAll = !selectAll;

				// Only the rows currently in the table are changed; while a search is active, that
				// means only the matching rows.
				for (newReddition currentItem : tvReddition.getItems()) {

					currentItem.setSuppSelected(selectAll);
				}
			}
		});
		
		colSelect.setGraphic(lblSelectDeselectAll);
						
		tvReddition.setRowFactory(tv -> {
			TableRow<newReddition> row = new TableRow<>();
			// A click anywhere on a non-empty row toggles its tick; clicks on empty filler rows
			// are ignored.
			row.setOnMouseClicked(event -> {
				if (!row.isEmpty()) {
					row.getItem().setSuppSelected(!row.getItem().getSuppSelected());
				}
			});
			return row;
		});
		fillTvReddition();
	}
	
	public void fillTvReddition() {
		// The reddition list and the set of listened objects are reset together, so newly loaded
		// objects get their listeners again.
		redDAO.clear();
		redEcoutees.clear();
		redDAO.addAll(DAOFactory.getPreparationRedditionDAO().findRedditionLeger(true));
		tvReddition.setItems(redDAO);
	}
	
	@Override
	public void addGridPanesToClear() {
		listGp.add(gpFiche);
	}

	/**
	 * The DAOs are reached directly through DAOFactory, so no setup is done here.
	 */
	@Override
	protected void factoryDAO() {
		
	}

    @FXML
	public void valider() {
		List<newReddition> listeRed = new ArrayList<newReddition>();
		// Only the table's current items are examined, so rows hidden by a search are never
		// deleted even if they were ticked earlier. Each ticked row is reloaded in full through
		// findReddition using its number.
		for (newReddition red : tvReddition.getItems()) {
        	if (red.getSuppSelected()) {
        		listeRed.add(DAOFactory.getPreparationRedditionDAO().findReddition(red.getNum()));
        	}
        }
        // With nothing ticked, the form simply closes.
        if (listeRed.size() != 0) {
	    	for (newReddition obj : listeRed) {
	    		// Each reddition is marked invalid and deleted through its own preparation, one
	    		// DAO call per item.
	    		obj.setValide(false);
	    		newPreparationReddition prep = new newPreparationReddition();
	    		prep.getListeReddition().add(obj);
	    		prep.setValide(false);
	        	DAOFactory.getPreparationRedditionDAO().deletePreparationReddition(prep);
			}
    	}
    	methodesUtilitaires.stage.close();
	}
    
    @FXML
	public void annuler() {
    	methodesUtilitaires.stage.close();
	}

	@FXML
	private void rechercher(KeyEvent event) {
		// The filter runs over a copy of redDAO. Each space-separated keyword must match at least
		// one field: code, number, amount and date are matched case-sensitively, surname and first
		// name case-insensitively. For example, "dupont 15" keeps a row only if one field contains
		// "dupont" and one field contains "15". An empty search keeps every row.
		SortedList<newReddition> sortedList = new SortedList<newReddition>(FXCollections.observableArrayList(redDAO).filtered(new Predicate<newReddition>() {

			@Override
			public boolean test(newReddition red) {

				String recherche = tfRecherche.getText();

				boolean valid = true;

				if (!recherche.isEmpty()) {

					String[] motsCles = recherche.split(" ");

					for (String motCle : motsCles) {

						// A failed keyword ends the test at the start of the next iteration; the
						// result of the last keyword is returned after the loop.
						if (!valid) {

							return valid;
						}

						valid = red.getProprietaire().getCode().contains(motCle);
						valid |= red.getProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
						valid |= red.getProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
						valid |= String.valueOf(red.getNum()).contains(motCle);
						valid |= red.getMontantAffichage().toString().contains(motCle);
						valid |= red.getDate().toString().contains(motCle);
					}
				}

				return valid;
			}
		}));

		// Binding to the table's comparator keeps column-header sorting working on the filtered
		// view.
		sortedList.comparatorProperty().bind(tvReddition.comparatorProperty());
	
		tvReddition.setItems(sortedList);
		// The refresh makes the checkbox cells query the new item indexes again.
		tvReddition.refresh();
	}

	@Override
	protected void validator() {

	}
	
	@Override
	protected void majComboBox() {
		
	}

	@Override
	protected void dynamicController() {

	}

	@Override
	protected void eventForm() {

	}

	@Override
	protected void updateOrCreate() {

	}

	@Override
	protected void historiqueUtilisateur() {
		
	}
	
}
