/*
 * Shows the options in a table with a read-only label column and a checkbox column, and saves each
 * change at once through OptionDAO.update. initialize sets up the cell factories and then calls
 * fill, which loads the options from the DAO. Rechercher rebuilds a filtered, sortable view from
 * listeOptions on each key event. The FicheController hooks have empty bodies here.
 */
package fr.evlanex.app.option;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class OptionController extends FicheController {
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        initTvOptions();
    }

    public TextField tfRecherche;
    public TableView<Option> tvOptions;
    public TableColumn<Option, String> colLib;
    public TableColumn<Option, Boolean> colActive;

    public List<Option> listeOptions;

    /**
     * The set compares by identity because Option.equals and hashCode depend on the selected
     * state. An entry for the same instance would otherwise stop matching after a toggle and get a
     * second listener. Instances reloaded by fill are new objects, so each of them gets its own
     * listener.
     */
    private final Set<Option> optionsEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());

    public void initTvOptions() {
        colLib.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLibelle()));
        colActive.setCellFactory(new Callback<TableColumn<Option, Boolean>, TableCell<Option, Boolean>>() {
            @Override
            public TableCell<Option, Boolean> call(TableColumn<Option, Boolean> p) {
                CheckBoxTableCell<Option, Boolean> ctCell = new CheckBoxTableCell<>();
                // Handles clicks on the cell outside the checkbox, so a click anywhere in the
                // row's cell toggles the option.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Acts on the cell's own row. A click on the checkbox itself has already
                        // toggled the bound property.
                        if (ctCell.isEmpty() || (ctCell.getGraphic() != null && ctCell.getGraphic().localToScene(ctCell.getGraphic().getBoundsInLocal()).contains(event.getSceneX(), event.getSceneY()))) {
                            return;
                        }
                        // The index points into the table's current items, which after a search is
                        // the filtered and sorted list rather than listeOptions.
                        Option option = tvOptions.getItems().get(ctCell.getIndex());
                        // Flips the state based on active. setSelected changes the property, and
                        // that also fires the listener added in the selected-state callback.
                        option.setSelected(!option.getActive());
                        DAOFactory.getOptionDAO().update(option);
                    }
                });
                // The checkbox binds to the property returned for each row index, so changes flow
                // in both directions between the box and the Option.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        Option option = tvOptions.getItems().get(index);
                        if (option != null && optionsEcoutees.add(option)) {
                            // A listener is added only the first time an option is met, so each
                            // change calls update once.
                            option.selectedProperty().addListener(new ChangeListener<Boolean>() {
                                @Override
                                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                    // Sets the property to the value it already has, so no new
                                    // change event fires, and active is brought in line before the
                                    // merge.
                                    option.setSelected(newValue);
                                    DAOFactory.getOptionDAO().update(option);
                                }
                            });
                        }
                        return tvOptions.getItems().get(index).selectedProperty();
                    }
                });

                return ctCell;
            }
        });

        tvOptions.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvOptions.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        fill();
    }

    /**
     * Méthode permettant de remplir la TableView avec les options en base
     */
    public void fill() {
        // Replaces listeOptions with fresh instances from the database; Rechercher filters this
        // list, not the table's current items.
        listeOptions = DAOFactory.getOptionDAO().getListeObj();
        tvOptions.setItems(FXCollections.observableArrayList(listeOptions));
        // Selects the first row from the start.
        tvOptions.getSelectionModel().selectFirst();
        tvOptions.refresh();
    }

    /**
     * Methode permettant de rechercher une option grâce à son libelle
     */
    public void Rechercher(KeyEvent keyEvent) {
        // Création d'une liste de filtres qui va rechercher dans le libelle l'option voulue
        SortedList<Option> sortedList = new SortedList<>(FXCollections.observableArrayList(listeOptions).filtered(new Predicate<Option>() {
            @Override
            public boolean test(Option option) {
                // The text is read each time the predicate runs; the filtered list is built once
                // for each key event.
                String recherche = tfRecherche.getText();
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    // Keywords are split on single spaces and matched case-sensitively. For
                    // example, "MODULE SUIVI" keeps MODULESUIVI, while MODULEFOURNISSEURS fails on
                    // "SUIVI". A double space yields an empty token, and contains("") is always
                    // true.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // A failed keyword is caught at the start of the next iteration. The
                        // result of the last keyword leaves through the final return.
                        if (!valid) {
                            return valid;
                        } else {
                            // On vérifie que le libellé contient le mot saisi dans le textField
                            valid = option.getLibelle().contains(motCle);
                        }
                    }
                }
                return valid;
            }
        }));
        // Permet de bind la liste et la table pour qu'à chaque changement de la recherche, le tri s'effectue
        sortedList.comparatorProperty().bind(tvOptions.comparatorProperty());
        tvOptions.setItems(sortedList);
        tvOptions.refresh();
    }

    /**
     * These FicheController hooks have empty bodies here; changes are saved from the table's
     * listeners instead.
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

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }
}
