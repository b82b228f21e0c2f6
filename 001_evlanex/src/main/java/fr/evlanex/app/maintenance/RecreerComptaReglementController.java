/*
 * Shows a table of tenant payments taken from regDAO, lets the user tick some, and on validation
 * rebuilds the accounting for each ticked payment before closing the window. The caller fills
 * regDAO and sets methodesUtilitaires, then calls initializeTvReglement to wire the columns and
 * show the list. The ticks live on each payment's selectedProperty, so the checkbox column, row
 * clicks and the header toggle all edit the same flag, and valider reads it. Searching replaces
 * the table items with a filtered, sorted view over a copy of regDAO that holds the same payment
 * objects, so ticks survive a search.
 */
package fr.evlanex.app.maintenance;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataireComptaController;
import fr.evlanex.gestion.validationReglementLocataire.Remise;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataire;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireComptaController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationRemise;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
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

public class RecreerComptaReglementController extends FicheController {

    @FXML
    private TableColumn<ReglementLocataire, Boolean> colSelect;
    @FXML
    public TableColumn<ReglementLocataire, Integer> colNum;
    @FXML
    private TableColumn<ReglementLocataire, BigDecimalCompta> colMontant;
    @FXML
    private TableColumn<ReglementLocataire, String> colPaiement;
    @FXML
    private TableColumn<ReglementLocataire, LocalDate> colDateReg;
    @FXML
    private TableColumn<ReglementLocataire, String> colLoc;
    @FXML
    private TableView<ReglementLocataire> tvReglement;
    @FXML
    public GridPane gpFiche;
    @FXML
    public GridPane gpDetails;
    @FXML
    private TextField tfRecherche;
    /**
     * Its stage is closed by valider and annuler, so it must be set before either runs.
     */
    public MethodesUtilitaires methodesUtilitaires;

    //parametre
    public ObservableList<ReglementLocataire> regDAO = FXCollections.observableArrayList();

    // select/deselect all
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    /**
     * Starts true, so the first header click flips it to false and unticks every row.
     */
    private boolean selectAll = true;

    @Override
    protected void factoryDAO() {

    }

    public void initializeTvReglement() {
        gpDetails.setVisible(true);
        tvReglement.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Row selection is separate from the tick flag; only the flag decides what valider
        // processes.
        tvReglement.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        colSelect.setCellFactory((TableColumn<ReglementLocataire, Boolean> p) -> {
            CheckBoxTableCell<ReglementLocataire, Boolean> ctCell = new CheckBoxTableCell<>();
            // Binds each checkbox to the payment at that index in the current items, which stays
            // correct after a search swaps in a filtered list.
            ctCell.setSelectedStateCallback((Integer index) -> {
                return tvReglement.getItems().get(index).selectedProperty();
            });

            return ctCell;
        });

        colNum.setCellValueFactory((TableColumn.CellDataFeatures<ReglementLocataire, Integer> cellData) ->
                new ReadOnlyObjectWrapper(cellData.getValue().getNum()));
        // The cell holds the string from UtilForm, not the LocalDate, so header sorting on this
        // column follows that string.
        colDateReg.setCellValueFactory((TableColumn.CellDataFeatures<ReglementLocataire, LocalDate> cellData) ->
                (new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getDateReglement()))));
        colMontant.setCellValueFactory((TableColumn.CellDataFeatures<ReglementLocataire, BigDecimalCompta> cellData)
                -> (new ReadOnlyObjectWrapper(cellData.getValue().getMontant())));
        // Joins code, nom and prenom with single spaces.
        colLoc.setCellValueFactory((TableColumn.CellDataFeatures<ReglementLocataire, String> cellData) ->
                (new ReadOnlyStringWrapper(cellData.getValue().getLeLocataire().getCode() + " "
                        + cellData.getValue().getLeLocataire().getNom() + " "
                        + cellData.getValue().getLeLocataire().getPrenom())));
        colPaiement.setCellValueFactory((TableColumn.CellDataFeatures<ReglementLocataire, String> cellData) ->
                (new ReadOnlyStringWrapper(cellData.getValue().getLeTypePaiement().getLib())));

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Flips the shared flag, then applies it only to the rows currently shown, which
                // is the filtered subset after a search.
                selectAll = !selectAll;
                for (ReglementLocataire currentItem : tvReglement.getItems()) {
                    currentItem.setSelected(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);

        tvReglement.setRowFactory(table -> {
            TableRow<ReglementLocataire> row = new TableRow<>();
            // A click anywhere on a filled row flips its tick; empty rows below the data are
            // ignored.
            row.setOnMouseClicked(event -> {

                if (!row.isEmpty()) {
                    row.getItem().setSelected(!row.getItem().getSelectedReg());
                }
            });
            return row;
        });

        fillTvReglement();

    }

    public void fillTvReglement() {
        tvReglement.setItems(regDAO);

    }

    @Override
    protected void dynamicController() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void validator() {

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

    @Override
    public void addGridPanesToClear() {
        // Registers gpFiche with the base class's list of grid panes to clear.
        this.listGp.add(gpFiche);
    }

    @FXML
    public void valider(){
        // Ticked payments are gathered first and processed afterwards in table order.
        List<ReglementLocataire> listeReg = new ArrayList<>();

        //Operation concernee
        ReglementLocataireComptaController myReglementComptaController = new ReglementLocataireComptaController();
        // The instance is not kept; the validation below goes through the static
        // validationReglement.
        new ValidationReglementLocataireController();
        ValidationReglementLocataireComptaController validationReglementLocataireComptaController = new ValidationReglementLocataireComptaController();

        // The favourite journal of the QUITTANCES category is read once and used for every
        // payment.
        Journal myJournalQuittances = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES);

        for(ReglementLocataire reg : tvReglement.getItems()){
            if(reg.getSelectedReg()){
                listeReg.add(reg);
            }
        }
        for(ReglementLocataire obj : listeReg){

            myReglementComptaController.regenererEcritureComptableCreation(obj, myJournalQuittances);
            ArrayList liste = new ArrayList();

            ValidationReglementLocataire validation = new ValidationReglementLocataire(obj);
            // The lot is looked up by the first six characters of the tenant code; a shorter code
            // makes substring throw and stops the loop.
            validation.setNumLot(DAOFactory.getLotDAO().find(obj.getLeLocataire().getCode().substring(0, 6)).getNum());
            liste.add(validation);

            // Each payment gets its own remise holding only its own validation, so payments are
            // never grouped.
            Remise remise = new Remise(obj.getLeTypePaiement(), liste);
            remise.setLesReglementsConcernesParRemise(liste);
            remise.setNumRemise("");

            // Reloads the payment's journal by number so the ValidationRemise built next gets the
            // stored journal.
            obj.setLeJournal(DAOFactory.getJournalDAO().find(obj.getLeJournal().getNum()));

            ArrayList<Remise> listeRemises = new ArrayList<>();
            listeRemises.add(remise);

            List<ValidationRemise> lesValidationsRemises = new ArrayList<>();
            ValidationRemise validationRemise = new ValidationRemise(obj.getDateReglement(), obj.getLeJournal(), listeRemises);
            lesValidationsRemises.add(validationRemise);
            // Links the remise back to its validation before the validation runs.
            remise.setLaValidationRemise(validationRemise);
            ValidationReglementLocataireController.validationReglement(lesValidationsRemises, validationReglementLocataireComptaController, true);
        }

        // The window closes only after the loop ends; an exception partway leaves earlier payments
        // already processed.
        methodesUtilitaires.stage.close();
    }

    @FXML
    public void annuler(){
        methodesUtilitaires.stage.close();
    }

    @FXML
    private void rechercher(KeyEvent event) {
        // The filter runs over a fresh copy of regDAO, so each keystroke filters the full list
        // rather than the previous result.
        SortedList<ReglementLocataire> sortedList = new SortedList<>(FXCollections.observableArrayList(regDAO).filtered(new Predicate<ReglementLocataire>() {
            @Override
            public boolean test(ReglementLocataire reg) {
                String recherche = tfRecherche.getText();
                boolean valid = true;
                // An empty search field keeps every row.
                if (!recherche.isEmpty()) {
                    // The split uses single spaces, so a double space gives an empty word, and
                    // since contains("") is true that word matches every row.
                    String[] motsCles = recherche.split(" ");
                    // pour chaque mot cle de la recherche
                    for (String motCle : motsCles) {
                        // Words combine with AND: once a word has failed, the loop stops and the
                        // row is rejected.
                        if (!valid) {
                            break;
                        }
                        // le mot doit être contenu dans le code, le nom ou le prenom...
                        valid = reg.getLeLocataire().getCode().contains(motCle);
                        valid |= reg.getLeLocataire().getNom().toLowerCase().contains(motCle.toLowerCase());
                        valid |= reg.getLeLocataire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                        valid |= reg.getLeTypePaiement().getLib().toLowerCase().contains(motCle.toLowerCase());
                        valid |= reg.getMontant().toString().contains(motCle);
                        // This matches against LocalDate.toString, the ISO yyyy-MM-dd form, not
                        // the formatted text shown in the column.
                        valid |= reg.getDateReglement().toString().contains(motCle);
                        valid |= String.valueOf(reg.getNum()).contains(motCle);
                    }
                }
                return valid;
            }
                    })
        );

        // Binding to the table's comparator keeps column-header sorting working on the new list.
        sortedList.comparatorProperty().bind(tvReglement.comparatorProperty());
        tvReglement.setItems(sortedList);
        tvReglement.refresh();
    }

}
