/*
 * JavaFX controller for an editable table of billing lines, each tied to a rubrique, with running
 * totals shown in text fields. fillTvAppel loads the rows, either from the permanent lines of the
 * tenant's matrice scaled by the prorata or from the lines already stored for the appel. Edits,
 * additions and removals do not touch storage right away; they are recorded in three pending lists
 * keyed by rubrique number, which updateAppel later replays through the DAOs. The shared list
 * appelData, the pending lists and montantRegle feed calculMontants, which rewrites the total and
 * remaining-due fields after each change. initialize must run before any other call, and
 * fillTvAppel must run before edits so that the change listener and the row factory are in place.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tableview.EditableDateCell;
import fr.evlanex.app.tableview.EditableStringCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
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
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class AppelController implements Initializable {

    @FXML
    private GridPane gpAppel;
    @FXML
    private TableView<LigneAppel> tvAppel;
    @FXML
    private TableColumn colNumRub;
    @FXML
    private TableColumn colLibRub;
    @FXML
    private TableColumn colLibApp;
    @FXML
    private TableColumn colTyp;
    @FXML
    private TableColumn colMon;
    @FXML
    private TableColumn colDateDebut;
    @FXML
    private TableColumn colDateFin;
    @FXML
    private Label lblTotal;
    @FXML
    private TextFieldLimited tfTotal;
    @FXML
    private TextFieldLimited tfMontantRegle;
    @FXML
    private TextFieldLimited tfResteDu;

    private DAO<LigneAppel> myLigneAppelDao;
    private DAO<Rubrique> myRubriqueDao;
    private DAO<Appel> myAppelDao;

    /**
     * Rows behind the table; fillTvAppel, addAppel and getAppelData replace this reference, so
     * listeners attached to an earlier list do not follow the new one.
     */
    private ObservableList<LigneAppel> appelData = FXCollections.observableArrayList();
    /**
     * Copy of the table selection taken at the last non-null selection change; it stays null until
     * a row has been selected.
     */
    private ArrayList<LigneAppel> listeSelectionLignes;
    private final ObservableList<Rubrique> listeDefautRubriques = FXCollections.observableArrayList();
    /**
     * Pending inserts, updates and deletes, each holding at most one line per rubrique number as
     * checked by hasLigneAppel, and replayed in that order by updateAppel.
     */
    private ArrayList<LigneAppel> addListeLignes = new ArrayList<>();
    private ArrayList<LigneAppel> deleteListeLignes = new ArrayList<>();
    private ArrayList<LigneAppel> updateListeLignes = new ArrayList<>();
    private List<GridPane> listGp = new ArrayList<>();

    private AppelDynamicController appelDC;

    private LigneAppel myLigneAppel;
    private BigDecimalCompta montantTotal;
    private BigDecimalCompta montantRestantDu;
    /**
     * Amount already paid, subtracted from the total in calculMontants; it starts at zero in
     * initialize.
     */
    private BigDecimalCompta montantRegle;

    private Matrice myMatrice;
    /**
     * Multiplier applied to matrice amounts in fillTvAppel; it stays 1.0 unless setProrata is
     * called first.
     */
    private double myProrata = 1.0;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The DAOs and montantRegle must exist before setResponsiveDesign and the table setup,
        // because the handlers installed there use them.
        appelDC = new AppelDynamicController();
        myAppelDao = DAOFactory.getAppelDAO();
        myLigneAppelDao = DAOFactory.getLigneAppelDAO();
        myRubriqueDao = DAOFactory.getRubriqueDAO();
        montantRegle = new BigDecimalCompta(BigDecimal.ZERO);

        setResponsiveDesign();
        initializeTvAppel();
        initializeTfTotal();
    }

    private void initializeTfTotal() {
        // Recolours the total each time its text changes: one text colour for a negative value and
        // another for zero or above.
        tfTotal.textProperty().addListener((observable, oldValue, newValue) -> {
            if (UtilForm.convertStringToBigDecimalCompta(newValue).compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
                tfTotal.setStyle("-fx-text-fill:#e90909ff;");
            } else {
                tfTotal.setStyle("-fx-text-fill:#17455dff;");
            }
        });

    }

    public void initializeTvAppel() {
        tvAppel.setEditable(true);
        tvAppel.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // With multiple selection, the listener stores a full copy of the selected rows rather
        // than only the newly focused one.
        tvAppel.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tvAppel.getSelectionModel().selectedItemProperty().addListener(
                (ObservableValue<? extends LigneAppel> observable, LigneAppel oldSelection, LigneAppel newSelection) -> {
                    if (newSelection != null) {
                        listeSelectionLignes = new ArrayList<>(tvAppel.getSelectionModel().getSelectedItems());
                    }
                });
        //
        // initialisation de la table de client facturé
        //
        colLibApp.setCellValueFactory(new PropertyValueFactory("libClientProp"));
        EditableStringCellFactory colLibAppFactory = new EditableStringCellFactory();
        colLibApp.setCellFactory(colLibAppFactory);
        // On commit, the client label is written to the edited row, and that row is scheduled for
        // update once per rubrique number.
        colLibApp.setOnEditCommit(
                new EventHandler<CellEditEvent<LigneAppel, String>>() {
                    @Override
                    public void handle(CellEditEvent<LigneAppel, String> t) {
                        LigneAppel updatedLigne = t.getTableView().getItems().get(
                                t.getTablePosition().getRow());
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setLibClientProp(t.getNewValue());
                        // A second edit of the same rubrique copies the value into the already
                        // scheduled entry instead of adding a duplicate.
                        if (!hasLigneAppel(updatedLigne, updateListeLignes)) {
                            updateListeLignes.add(updatedLigne);
                        } else {
                            Iterator<LigneAppel> lquItr = updateListeLignes.iterator();
                            while (lquItr.hasNext()) {
                                LigneAppel ligneAppel = lquItr.next();
                                if (ligneAppel.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp()) {
                                    ligneAppel.setLibClientProp(updatedLigne.getLibClientProp());
                                }
                            }
                        }
                    }
                }
        );
        colMon.setCellValueFactory(new PropertyValueFactory("montantProp"));
        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMon.setCellFactory(colMonCellFactory);
        //
        // Action on commit
        //
        colMon.setOnEditCommit(
                new EventHandler<CellEditEvent<LigneAppel, BigDecimalCompta>>() {
                    @Override
                    public void handle(CellEditEvent<LigneAppel, BigDecimalCompta> t) {
                        LigneAppel updatedLigne = t.getTableView().getItems().get(
                                t.getTablePosition().getRow());
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setMontantProp(t.getNewValue());
                        // Totals are recomputed right after the amount is written, so tfTotal and
                        // tfResteDu show the new sum even before the change is saved.
                        calculMontants();
                        if (!hasLigneAppel(updatedLigne, updateListeLignes)) {
                            updateListeLignes.add(updatedLigne);
                        } else {
                            Iterator<LigneAppel> lquItr = updateListeLignes.iterator();
                            while (lquItr.hasNext()) {
                                LigneAppel ligneAppel = lquItr.next();
                                if (ligneAppel.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp()) {
                                    ligneAppel.setMontantProp(updatedLigne.getMontantProp());
                                }
                            }
                        }
                    }
                }
        );
        // Création de la dateDebutProp
        //
        colDateDebut.setCellValueFactory(new PropertyValueFactory("dateDebutProp"));

        // Each date cell is built on appelData and gets its picker handler, which updates the row
        // and schedules it for update.
        colDateDebut.setCellFactory(new Callback<TableColumn<LigneAppel, LocalDate>, TableCell<LigneAppel, LocalDate>>() {
            @Override
            public TableCell<LigneAppel, LocalDate> call(TableColumn<LigneAppel, LocalDate> p) {

                EditableDateCell datePickerCell = new EditableDateCell<>(appelData);
                actionOnDatePicker(datePickerCell, colDateDebut);
                return datePickerCell;
            }
        });
        //
        // Création de la dateFinProp
        //
        colDateFin.setCellValueFactory(new PropertyValueFactory("dateFinProp"));

        colDateFin.setCellFactory(new Callback<TableColumn<LigneAppel, LocalDate>, TableCell<LigneAppel, LocalDate>>() {
            @Override
            public TableCell<LigneAppel, LocalDate> call(TableColumn<LigneAppel, LocalDate> p) {

                EditableDateCell datePickerCell = new EditableDateCell<>(appelData);
                actionOnDatePicker(datePickerCell, colDateFin);
                return datePickerCell;
            }
        });

        //
        // initialisation des colonnes issues de la rubrique
        //
        initializeColumn(colLibRub, "LibProp");
        initializeColumn(colNumRub, "NumProp");
        initializeColumn(colTyp, "TypeProp");
    }

//
// affiche dans la colonne la propriété demandée de la rubrique
//
    public void initializeColumn(TableColumn col, String property) {
        // The cell value is the whole Rubrique object, and the cell factory below picks which of
        // its properties to display.
        col.setCellValueFactory(new PropertyValueFactory("rubriqueProp"));
        col.setCellFactory(new Callback<TableColumn<LigneMatrice, Rubrique>, TableCell<LigneMatrice, Rubrique>>() {
            @Override
            public TableCell<LigneMatrice, Rubrique> call(TableColumn<LigneMatrice, Rubrique> p) {
                TableCell<LigneMatrice, Rubrique> cell = new TableCell<LigneMatrice, Rubrique>() {
                    @Override
                    public void updateItem(Rubrique item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show blank text; with a property string not among the three
                        // cases, the cell text is left as set by super.updateItem.
                        if (empty) {
                            setText("");
                        } else {
                            switch (property) {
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
     * Adds one row per rubrique and records each one in the pending lists. Amounts are computed
     * before any of the new rows join the table, so percentage rubriques only count rows that were
     * present beforehand.
     */
    public void addNewLignesAppel(ArrayList<Rubrique> AppelListeRubriques, Appel myAppel) {

        ArrayList tampon = new ArrayList<>();

        for (Rubrique rubrique : AppelListeRubriques) {
            BigDecimalCompta rubMontant = new BigDecimalCompta(BigDecimal.ZERO);
            // A positive default amount wins; otherwise a positive percentage is computed from the
            // rows already in the table; otherwise the amount stays zero.
            if (rubrique.getMontantParDefaut().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                rubMontant = rubrique.getMontantParDefaut();
            } else if (rubrique.getPourcentage().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                rubMontant = calculMontantPourcentage(rubrique);
            }
            LigneAppel ligneAppelToAdd = new LigneAppel();
            ligneAppelToAdd.setMontantProp(rubMontant);
            ligneAppelToAdd.setLibClientProp(""); //texte du client vide
            ligneAppelToAdd.setAppel(myAppel);
            ligneAppelToAdd.setRubriqueProp(rubrique);
            ligneAppelToAdd.setDateDebutProp(myAppel.getDateDebut());
            ligneAppelToAdd.setDateFinProp(myAppel.getDateFin());
            ligneAppelToAdd.setEstReglee(0);

            tampon.add(ligneAppelToAdd);

            // Re-adding a rubrique that is pending deletion cancels that deletion. If the deleted
            // line had a stored number (non-zero), the new row takes that number and is scheduled
            // as an update of the stored line instead of an insert.
            if (hasLigneAppel(ligneAppelToAdd, deleteListeLignes)) {
                Iterator<LigneAppel> lmaItr = deleteListeLignes.iterator();
                while (lmaItr.hasNext()) {
                    LigneAppel lm = lmaItr.next();
                    if (ligneAppelToAdd.getRubriqueProp().getNumProp() == lm.getRubriqueProp().getNumProp()) {
                         if(lm.getNumLigneAppel() != 0){
                            ligneAppelToAdd.setNumLigneAppel(lm.getNumLigneAppel());
                            updateListeLignes.add(ligneAppelToAdd);
                            lmaItr.remove();
                        } else {
                            lmaItr.remove();
                        }
                     }
                }
            } else {
                // An insert is scheduled only once per rubrique number.
                if (!hasLigneAppel(ligneAppelToAdd, addListeLignes)) {
                    addListeLignes.add(ligneAppelToAdd);
                }
            }
        }

        // Rows are added in one batch after the loop; if fillTvAppel has attached its listener,
        // this triggers calculMontants.
        appelData.addAll(tampon);

        tvAppel.setItems(appelData);
        tvAppel.refresh();
    }

    /**
     * Removing a row whose rubrique is pending insertion only cancels that insert. Any other row
     * is scheduled for deletion once per rubrique number. The rows then leave appelData, which
     * recalculates the totals through the listener.
     */
    public void deleteLignesAppel(ArrayList<LigneAppel> appelListeLignes) {
        ArrayList tampon = new ArrayList<>();

        for (LigneAppel ligneAppelToDelete : appelListeLignes) {

            tampon.add(ligneAppelToDelete);

            if (hasLigneAppel(ligneAppelToDelete, addListeLignes)) {
                Iterator<LigneAppel> lquItr = addListeLignes.iterator();
                while (lquItr.hasNext()) {
                    LigneAppel lq = lquItr.next();
                    if (ligneAppelToDelete.getRubriqueProp().getNumProp() == lq.getRubriqueProp().getNumProp()) {
                        lquItr.remove();
                    }
                }
                addListeLignes.remove(ligneAppelToDelete);
            } else {
                if (!hasLigneAppel(ligneAppelToDelete, deleteListeLignes)) {
                    deleteListeLignes.add(ligneAppelToDelete);
                }
            }
        }

        appelData.removeAll(tampon);
    }

    /**
     * Remet à zéro tous les tableaux
     */
    public void clearAllList() {
        // New list instances are created, so lists obtained earlier from the getters keep their
        // old contents.
        addListeLignes = new ArrayList<>();
        deleteListeLignes = new ArrayList<>();
        updateListeLignes = new ArrayList<>();
    }

    /**
     * Remplissage de la table tvAppel des lignes de matrice
     *
     * @param myAppel
     * @param avecMatrice
     */
    @FXML
    public void fillTvAppel(Appel myAppel, boolean avecMatrice) {
        // With a matrice, rows are new unsaved lines (number 0) built from the tenant's matrice.
        // Without one, the lines stored for the appel number are loaded.
        if (avecMatrice) {
            myMatrice = DAOFactory.getMatriceDAO().findByLocataire(myAppel.getLocataire().getNum());
            ArrayList<LigneMatrice> listeLignesMatrice = new ArrayList<>();
            //Itérateur pour conserver seulement les lignes permanentes
            listeLignesMatrice.addAll(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceForAppel(myMatrice));
            // Only permanent matrice lines are kept; the others are removed in place through the
            // iterator.
            Iterator<LigneMatrice> lmaItr = listeLignesMatrice.iterator();
            while (lmaItr.hasNext()) {
                LigneMatrice lm = lmaItr.next();
                if (!lm.isPermanentProp()) {
                    lmaItr.remove();
                }
            }
            List<LigneAppel> listeLignesAppelByMatrice = new ArrayList<>();
            for (LigneMatrice lm : listeLignesMatrice) {
                // Each amount is scaled by the prorata; for example, a matrice amount of 800 with
                // a prorata of 0.5 gives a row of 400. Each row starts with an empty client label
                // and the appel's dates.
                LigneAppel lq = new LigneAppel(0, myAppel, lm.getRubriqueProp(), "",
                        lm.getMontantProp().multiply(BigDecimalCompta.valueOf(myProrata)), myAppel.getDateDebut(), myAppel.getDateFin());
                lq.setEstReglee(0);
                listeLignesAppelByMatrice.add(lq);
            }
            appelData = FXCollections.observableList(listeLignesAppelByMatrice);
        } else {
            List<LigneAppel> listeLignesAppelDAO = myLigneAppelDao.getListeObjBy(myAppel.getNum());
            appelData = FXCollections.observableList(listeLignesAppelDAO);
        }

        // Recalculates once for each sub-change in a change event, so additions, removals and
        // clears all refresh the totals.
        appelData.addListener(new ListChangeListener<LigneAppel>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends LigneAppel> pChange) {
                while (pChange.next()) {
                    calculMontants();
                }
            }
        });

        tvAppel.setRowFactory(tableView -> {
            final TableRow<LigneAppel> row = new TableRow<>();
            // A row is disabled while its line's estReglee value is above zero, so settled lines
            // cannot be edited or selected.
            row.disableProperty().bind(Bindings.selectInteger(row.itemProperty(), "estReglee").greaterThan(0));
            return row;
        });

        tvAppel.setItems(appelData);
        tvAppel.refresh();
        // Explicit calculation for the initial load, because the listener only reacts to later
        // changes.
        calculMontants();
    }

    /**
     * Looks up an appel by tenant and by start and end dates.
     */
    public Appel getAppel(Locataire locataire, LocalDate dateDebut, LocalDate dateFin) {
        return DAOFactory.getAppelDAO().find(locataire, dateDebut, dateFin);
    }

    /**
     * Deletes the appel found for the tenant and period, then all its lines through the line DAO.
     */
    public void deleteAppel(Locataire locataire, LocalDate dateDebut, LocalDate dateFin) {
        Appel myAppel = getAppel(locataire, dateDebut, dateFin);
        myAppelDao.delete(myAppel);
        //supprimer toutes les lignes
        DAOFactory.getLigneAppelDAO().deleteListeLignesBy(myAppel);
    }

    public void addAppel(Appel myAppel) {
        // The stored total is parsed from the displayed tfTotal text, so calculMontants must have
        // run for the current rows.
        myAppel.setMontant(UtilForm.convertStringToBigDecimalCompta(tfTotal.getText()));
        // Lines are linked to the instance returned by create, not to the argument, before each
        // line is created.
        myAppel = myAppelDao.create(myAppel);
        appelData = tvAppel.getItems();
        for (LigneAppel ligneAppel : appelData) {
            ligneAppel.setAppel(myAppel);
            myLigneAppelDao.create(ligneAppel);
        }
    }

    /**
     * Saves the header with the displayed total, then creates, updates and deletes lines from the
     * pending lists. The lists are not emptied here; clearAllList resets them.
     */
    public void updateAppel(Appel myAppel) {
        myAppel.setMontant(UtilForm.convertStringToBigDecimalCompta(tfTotal.getText()));
        myAppelDao.update(myAppel);

        for (LigneAppel ligneAppelToAdd : addListeLignes) {
            myLigneAppelDao.create(ligneAppelToAdd);
        }

        for (LigneAppel ligneAppelToUpdate : updateListeLignes) {
            myLigneAppelDao.update(ligneAppelToUpdate);
        }

        for (LigneAppel ligneAppelToDelete : deleteListeLignes) {
            myLigneAppelDao.delete(ligneAppelToDelete);
        }
    }

    public ObservableList<LigneAppel> getAppelData() {
        // Refreshes the table, then re-reads its items so that appelData points to the list the
        // table shows.
        tvAppel.refresh();
        appelData = tvAppel.getItems();
        return appelData;
    }

    public ArrayList getSelectedLignes() {
        return listeSelectionLignes;
    }

    public ArrayList<LigneAppel> getListeLignesToDelete() {
        return deleteListeLignes;
    }

    public ArrayList<LigneAppel> getListeLignesToAdd() {
        return addListeLignes;
    }

    public ArrayList<LigneAppel> getListeLignesToUpdate() {
        return updateListeLignes;
    }

    /**
     * Two lines count as the same when their rubriques have equal numbers; the objects themselves
     * are not compared.
     */
    public boolean hasLigneAppel(LigneAppel ligneToFind, ArrayList<LigneAppel> listLigneToCheck) {
        for (LigneAppel ligneAppel : listLigneToCheck) {
            if (ligneAppel.getRubriqueProp().getNumProp() == ligneToFind.getRubriqueProp().getNumProp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only read by the matrice branch of fillTvAppel, so it must be set before that call.
     */
    public void setProrata(double prorata) {
        myProrata = prorata;
    }

    /**
     * Wires a date cell's picker: it writes the chosen date to the row, schedules the row for
     * update and commits the edit. The column argument decides which date field of appelData is
     * set.
     */
    private void actionOnDatePicker(EditableDateCell dateCell, TableColumn colonne) {

        DatePicker dp = dateCell.getDatePicker();

        dp.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                LocalDate date = dp.getValue();
                // Clearing the picker cancels the edit and leaves the row and the pending lists
                // unchanged.
                if (date == null) {
                    dateCell.cancelEdit();
                    return;
                }
                int index = dateCell.getIndex();
                DateTimeFormatter formatter
                        = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                // The cell shows the date as day/month/year text, for example 05/03/2024.
                dateCell.setText(formatter.format(date));
                LigneAppel updatedLigne = tvAppel.getItems().get(index);
                if (!hasLigneAppel(updatedLigne, updateListeLignes)) {
                    updateListeLignes.add(updatedLigne);
                } else {
                    Iterator<LigneAppel> lquItr = updateListeLignes.iterator();
                    while (lquItr.hasNext()) {
                        LigneAppel ligneAppel = lquItr.next();
                        if (ligneAppel.getRubriqueProp().getNumProp() == updatedLigne.getRubriqueProp().getNumProp()) {
                            if (dateCell.getTableColumn().equals(colDateDebut)) {
                                ligneAppel.setDateDebutProp(updatedLigne.getDateDebutProp());
                            }
                            if (dateCell.getTableColumn().equals(colDateFin)) {
                                ligneAppel.setDateFinProp(updatedLigne.getDateFinProp());
                            }
                        }
                    }
                }
                // The edit is committed after the update list has been handled, and the row field
                // is then set directly on appelData.
                dateCell.commitEdit(date);

                if (null != appelData) {
                    // Picks the field by column id, so these strings must match the ids given to
                    // the date columns.
                    if (colonne.getId().equals("colDateDebut")) {
                        appelData.get(index).setDateDebutProp(date);
                    }
                    if (colonne.getId().equals("colDateFin")) {
                        appelData.get(index).setDateFinProp(date);
                    }
                }
            }
        });
    }

    /**
     * Returns true, after showing a single blocking error dialog that lists every rubrique with a
     * zero amount. Rows with a null amount are skipped rather than reported.
     */
    public boolean hasMontantNul() {
        boolean bool = false;
        String erreur = "";
        Iterator<LigneAppel> lquItr = appelData.iterator();
        while (lquItr.hasNext()) {
            LigneAppel ligneAppel = lquItr.next();
            if (ligneAppel.getMontantProp() != null
                    && ligneAppel.getMontantProp().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 0) {
                erreur += "La Rubrique " + ligneAppel.getRubriqueProp().getLibProp() + " a un montant nul. \n";
            }
        }
        if (!erreur.equals("")) {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Erreur");
            alertInfo.setHeaderText("Erreur appel de loyer");
            alertInfo.setContentText(erreur);
            alertInfo.showAndWait();
            bool = true;
        }
        return bool;
    }

    /**
     * Calcul le montant saisi et l'affiche dans tfTotal
     */
    private void calculMontants() {
        // Sums the amounts of all displayed rows: types P+ and G+ add and every other type
        // subtracts. For example, P+ 500, G+ 50 and another type 20 give a total of 530; with 100
        // paid, 430 remains due.
        montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        montantRestantDu = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneAppel ligneAppel : tvAppel.getItems()) {
            if (ligneAppel.getRubriqueProp().getTypeProp().equals("P+") || ligneAppel.getRubriqueProp().getTypeProp().equals("G+")) {
                montantTotal = montantTotal.add(ligneAppel.getMontantProp());
            } else {
                montantTotal = montantTotal.subtract(ligneAppel.getMontantProp());
            }
        }
        montantRestantDu = montantTotal.subtract(montantRegle);
        tfTotal.setText(montantTotal.toString());
        tfResteDu.setText(montantRestantDu.toString());
    }

    /**
     * Calcul d'une ligne avec pourcentage d'une autre rubrique
     *
     * @param rubrique
     * @return
     */
    public BigDecimalCompta calculMontantPourcentage(Rubrique rubrique) {
        // Adds the amounts of the displayed rows whose rubrique numbers the rubrique DAO returns
        // for this rubrique, then applies the percentage. For example, rows of 600 and 200 at 5
        // percent give 800 × 5 / 100 = 40.
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);

        BigDecimalCompta rubPourcentage = rubrique.getPourcentage();
        int numRubrique = rubrique.getNumProp();
        List<MyIdentifiant> listNumRubrique = new ArrayList<>();
        listNumRubrique = myRubriqueDao.getListeBy(numRubrique);

        for (MyIdentifiant id : listNumRubrique) {
            Iterator<LigneAppel> itrLqu = tvAppel.getItems().iterator();
            while (itrLqu.hasNext()) {
                LigneAppel ligneAppel = itrLqu.next();
                if (ligneAppel.getRubriqueProp().getNumProp() == id.getRubNum()) {
                    montant = montant.add(ligneAppel.getMontantProp());
                }
            }
        }
        montant = montant.multiply(rubPourcentage).divide(BigDecimalCompta.valueOf(100L));

        return montant;
    }

    /**
     * Returns null until calculMontants has run once.
     */
    public BigDecimalCompta getTotal() {
        return montantTotal;
    }

    /**
     * Updates only the paid field; the remaining amount changes at the next calculMontants call.
     */
    public void setMontantRegle(BigDecimalCompta montant) {
        montantRegle = montant;
        tfMontantRegle.setText(montantRegle.toString());
    }

    /**
     * Clears the form fields and the rows, resets the paid amount to zero, then recalculates so
     * both totals show zero.
     */
    public void reinitialiser() {
        // gpAppel is appended on every call before the list is passed to UtilForm.clearInfos.
        listGp.add(gpAppel);
        UtilForm.clearInfos(listGp);
        tvAppel.getItems().clear();
        tvAppel.refresh();
        setMontantRegle(new BigDecimalCompta(BigDecimal.ZERO));
        calculMontants();
    }

    /**
     * Delegates the sizing of the total field, the grid and the table columns to
     * AppelDynamicController.
     */
    private void setResponsiveDesign() {
        appelDC.resizeTextField(tfTotal);
        appelDC.resizeForm(gpAppel, colLibRub, colLibApp, colTyp, colNumRub, colMon, colDateDebut, colDateFin, tvAppel);
    }

}
