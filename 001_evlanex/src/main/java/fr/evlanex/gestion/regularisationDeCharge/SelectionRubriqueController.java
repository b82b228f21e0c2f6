/*
 * Drives a dialog that lists rubriques with a checkbox each and collects a date range, then passes
 * the ticked rubriques and dates to the RegularisationDeChargeController held in rdcController.
 * initializeTvRubriques wires the columns, the select-all header and row clicks, then loads the
 * data through fillTvRubriques. rdcController must be assigned before valider or annuler runs. The
 * selection lives in each Rubrique's selected property, which checkbox cells, the header toggle
 * and row clicks all share. rubDAO is the master list, while a search shows a filtered, sorted
 * view of it.
 */
package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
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

/**
 * Contrôleur de la fenêtre de sélection des rubriques sur lesquelles il faut calculer la régularisation des charges
 */

public class SelectionRubriqueController extends FicheController {

    @FXML
    private TableColumn<Rubrique, Boolean> colSelect;
    @FXML
    public TableColumn<Rubrique, Integer> colNum;
    @FXML
    private TableColumn<Rubrique, String> colLibelle;
    @FXML
    private TableColumn<Rubrique, String> colType;
    @FXML
    private TableView<Rubrique> tvRubriques;
    @FXML
    public GridPane gpFiche;
    @FXML
    public GridPane gpDetails;
    @FXML
    private TextField tfRecherche;
    @FXML
    private DatePickerSmart dpsDebut;
    @FXML
    private DatePickerSmart dpsFin;

    /**
     * Assigned by the caller. valider fills its listeNewRubrique and annuler closes its stage.
     */
    public RegularisationDeChargeController rdcController;
    /**
     * Master list. It is reloaded in place by fillTvRubriques and read by valider whatever search
     * filter is showing.
     */
    private ObservableList<Rubrique> rubDAO = FXCollections.observableArrayList();
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    /**
     * Starts true, so the first click on the header flips it to false and unticks everything. It
     * does not follow individual ticks: after ticking all rows by hand, the first header click
     * still clears them.
     */
    private boolean selectAll = true;

    /**
     * Permet d'initialiser la table view des rubriques.
     */
    public void initializeTvRubriques() {
        gpDetails.setVisible(true);
        tvRubriques.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvRubriques.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        colSelect.setCellFactory(new Callback<TableColumn<Rubrique, Boolean>, TableCell<Rubrique, Boolean>>() {
            @Override
            public TableCell<Rubrique, Boolean> call(TableColumn<Rubrique, Boolean> column) {
                CheckBoxTableCell<Rubrique, Boolean> ctCell = new CheckBoxTableCell<>();
                // The checkbox is bound by row index to the displayed item's selectedProperty, so
                // a tick writes straight into the Rubrique. After a search, that index refers to
                // the filtered list.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        return tvRubriques.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        // The wrappers hold the values current when the cell is built; they do not observe later
        // changes to the Rubrique.
        colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getNumProp()));
        colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibProp()));
        colType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getTypeProp()));

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                // Only the currently displayed items are toggled, so after a search the rubriques
                // hidden by it keep their state.
                for (Rubrique currentItem : tvRubriques.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        tvRubriques.setRowFactory(tableView -> {
            final TableRow<Rubrique> row = new TableRow<>();
            // A click anywhere on a non-empty row toggles that rubrique, apart from the table's
            // single-row highlight. Empty filler rows are ignored.
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    row.getItem().setSelected(!row.getItem().getSelected());
                }
            });
            return row;
        });

        fillTvRubriques();
    }

    /**
     * Remplissage de la table view des rubriques
     */
    public void fillTvRubriques() {
        // Clearing and refilling keeps the same ObservableList instance that valider and
        // rechercher use.
        rubDAO.clear();
        rubDAO.addAll(DAOFactory.getRubriqueDAO().getListeObjQ());
        for (Rubrique rub : rubDAO) {
            // Each checkbox starts from the rubrique's stored isSelectionnee flag.
            rub.setSelected(rub.isSelectionnee());
        }
        // Puts the full master list back in the table, dropping any search filter.
        tvRubriques.setItems(rubDAO);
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
    public void addGridPanesToClear() {
        // Only gpFiche is registered for clearing; gpDetails is not.
        listGp.add(gpFiche);
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    /**
     * Renvoi les rubriques sélectionnées (avec les checkbox) ainsi que les dates
     * dans la fenêtre de régularisation des charges afin de faire le calcul
     * 
     */
    @FXML
    public void valider() {
        // All rubriques are scanned, including those hidden by the search. Selected ones are added
        // to rdcController.listeNewRubrique, which is emptied first.
        rdcController.listeNewRubrique.clear();
        for (Rubrique rub : rubDAO) {
            if (rub.getSelected()) {
                rdcController.listeNewRubrique.add(rub);
            }
        }
        
        // A calculation needs at least one rubrique and both dates. Otherwise each failing
        // condition shows its own warning, so no rubrique and no end date produce two alerts in
        // turn.
        if (rdcController.listeNewRubrique.size() != 0 && dpsDebut.getValue() != null && dpsFin.getValue() != null) {
            rdcController.affichageRDC(rdcController.listeNewRubrique, dpsDebut.getValue(), dpsFin.getValue());
        } else {
            if (rdcController.listeNewRubrique.size() == 0) {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                alertSuppr.setContentText("Veuillez sélectionner au moins une rubrique.");
                alertSuppr.showAndWait();
            }
            if (dpsDebut.getValue() == null || dpsFin.getValue() == null) {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                alertSuppr.setContentText("Veuillez renseigner les dates.");
                alertSuppr.showAndWait();
            }
        }
       
    }

    @FXML
    public void annuler() {
        // Closes the stage held by rdcController.
        rdcController.stage.close();
    }
    
    /**
     * Permet la recherche par libellé des rubriques
     */
    @FXML
    private void rechercher(KeyEvent event) {
        // Filters a snapshot copy of rubDAO, rebuilt on every key press. The copy holds the same
        // Rubrique objects, so ticks made in the filtered view reach the list valider reads.
        SortedList<Rubrique> sortedList = new SortedList<>(FXCollections.observableArrayList(rubDAO)
                .filtered(new Predicate<Rubrique>() {
            @Override
            public boolean test(Rubrique con) {
                String recherche = tfRecherche.getText();
                boolean valid = true;

                // The text is split on single spaces, and every keyword must occur in the
                // lowercased label. For example, "eau froide" matches "Eau froide collective" but
                // not "Eau chaude". An empty search keeps every rubrique.
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first keyword that is missing.
                        if (!valid) {
                            return valid;
                        }
                        valid = con.getLibProp().toLowerCase().contains(motCle.toLowerCase());
                    }
                }

                return valid;
            }
        }));

        // Binding the comparator keeps column-header sorting working on the filtered view.
        sortedList.comparatorProperty().bind(tvRubriques.comparatorProperty());
        tvRubriques.setItems(sortedList);
        tvRubriques.refresh();
    }
}
