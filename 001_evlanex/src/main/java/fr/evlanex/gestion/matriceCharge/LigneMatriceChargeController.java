/*
 * Manages the table of charge-matrix lines of a charge regularisation. It loads the lines through
 * the DAO layer and lets the user edit each line's entered amount and tick a prorata box. From
 * these it derives each line's calculated amount and the table total. Every recomputation writes
 * the total into tfTotal and, through rdcController, into fields of sibling controllers, so
 * rdcController and the objects it holds must be set before any edit. Additions, deletions and
 * edits are kept in pending lists matched by type-charge number, which callers read through the
 * getters and reset with clearAllList.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class LigneMatriceChargeController implements Initializable {

    // Gestion ligne à ajouter dans liste locale :
    private ArrayList<LigneMatriceCharge> addListeLignes = new ArrayList<>();
    /**
     * Pending deletions, paired with the pending additions above; adding a type that is pending
     * deletion cancels the deletion instead of recording an addition, and deleting a pending
     * addition works the same way in reverse.
     */
    private ArrayList<LigneMatriceCharge> deleteListeLignes = new ArrayList<>();
    /**
     * Edited lines, at most one per type-charge number; a repeated edit copies the new entered
     * amount into the stored entry instead of appending a second one.
     */
    public ArrayList<LigneMatriceCharge> updateListeLignes = new ArrayList<>();
    /**
     * Empty until the first selection, then replaced by the table's live selected-items list.
     */
    private ObservableList<LigneMatriceCharge> selectLMC = FXCollections.observableArrayList();

    /**
     * Becomes the table's own item list in fillTvLMC and getMatriceData; the add and delete
     * methods change this list, so the table shows their effect once the two are the same list.
     */
    private ObservableList<LigneMatriceCharge> lmcData = FXCollections.observableArrayList();

    /**
     * Grid panes handed to UtilForm.clearInfos by reinitialiser.
     */
    private List<GridPane> listGp = new ArrayList<>();
    // Lines whose prorata property already carries the recompute listener.
    private final Set<LigneMatriceCharge> lignesAvecListener = Collections.newSetFromMap(new IdentityHashMap<LigneMatriceCharge, Boolean>());
    /**
     * Assigned in initialize; fillTvLMC asks DAOFactory for its own DAO instead of using this
     * field.
     */
    private DAO<LigneMatriceCharge> lmcDAO;

    /**
     * Last line whose prorata box changed; the edit-commit handler declares a local variable with
     * the same name and leaves this field alone.
     */
    public LigneMatriceCharge updatedLigne = new LigneMatriceCharge();

    /**
     * Parent controller; fillTvLMC and both recompute paths dereference it and its bail,
     * regularisation, date pickers and sibling controllers.
     */
    public RegularisationDeChargeController rdcController;

    // Gestion affichage total de matrice saisies
    public BigDecimalCompta montantTotal;


    /**
     * Raw-typed column whose cells show the line's type-charge label, set up by initializeColumn.
     */
    @FXML
    private TableColumn colLib;

    /**
     * Entered amount, editable through BigDecimalComptaCellFactory; commits go to the handler set
     * in initializeTvLMC.
     */
    @FXML
    private TableColumn colMon;
    /**
     * Prorata check box; ticking it recomputes the calculated amount as a share of days.
     */
    @FXML
    private TableColumn<LigneMatriceCharge, Boolean> colPro;

    /**
     * Calculated amount, display only; it is refreshed after every recompute.
     */
    @FXML
    private TableColumn<LigneMatriceCharge, String> colMonC;

    // Gestion affichage 
    @FXML
    private GridPane gpLMC;

    // tableview des lignes
    //===========================
    @FXML
    public TableView<LigneMatriceCharge> tvLMC;

    // totaux Table Matrice de charge saisie
    //===========================
    @FXML
    public TextField tfTotal;

    // Constructeurs
    //===========================
    public LigneMatriceChargeController() {
    }

//==========================================================================================================
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Gestion des données de l'application (connexion avec la BD)
        lmcDAO = DAOFactory.getLigneMatriceChargeDAO();

        // Initialisation TableView des lignes matrices de charges
        initializeTvLMC();
    }

    //================================================================================
    // Gestion des actions sur la table view des lignes matrices de charges

    public void initializeTvLMC() {
        // Without an editable table, neither the amount cells nor the check boxes can commit
        // changes.
        tvLMC.setEditable(true);

        // Several lines can be selected at once, and getSelectedLignes returns all of them.
        tvLMC.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        initializeColumn(colLib, "libelle");

        colPro.setCellFactory(new Callback<TableColumn<LigneMatriceCharge, Boolean>, TableCell<LigneMatriceCharge, Boolean>>() {
            @Override
            public TableCell<LigneMatriceCharge, Boolean> call(TableColumn<LigneMatriceCharge, Boolean> column) {

                CheckBoxTableCell<LigneMatriceCharge, Boolean> ctCell = new CheckBoxTableCell<LigneMatriceCharge, Boolean>();

                // Called with a row index each time the cell shows a row, so it runs repeatedly
                // for the same line as cells are reused.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(final Integer index) {
                        final LigneMatriceCharge ligne = tvLMC.getItems().get(index);
                        // Set.add returns false when the line already has a listener, so each line
                        // gets exactly one; the identity set keeps lines that are equal by equals
                        // apart. Without it, every cell reuse would stack another listener and
                        // repeat the recompute.
                        if (!lignesAvecListener.add(ligne)) {
                            return ligne.prorataProperty();
                        }
                        ligne.prorataProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> obs, Boolean oldValue, Boolean newValue) {
                                updatedLigne = ligne;
                                updatedLigne.setProrata(newValue);

                                // Ticked: the calculated amount becomes the entered amount scaled
                                // by the days of the bail that fall inside the regularisation
                                // period, relative to the days between the two period date
                                // pickers.
                                if (newValue) {
                                    // Montant au prorata des jours du bail compris dans l'exercice
                                    LocalDate debut = rdcController.myBail.getDateDebut();
                                    LocalDate fin = rdcController.myBail.getDateFin();
                                    if (rdcController.myRDC.getPeriodeDebut().isAfter(rdcController.myBail.getDateDebut())) {
                                        debut = rdcController.myRDC.getPeriodeDebut();
                                    }
                                    if (rdcController.myRDC.getPeriodeFin().isBefore(rdcController.myBail.getDateFin())) {
                                        fin = rdcController.myRDC.getPeriodeFin();
                                    }

                                    // Both day counts include both ends. Example: 91 overlapping
                                    // days over a 365-day period gives 24.9315…%, and an entered
                                    // 1000 becomes 249.32 after HALF_UP rounding to two decimals.
                                    double periodeAppel2 = (double) ChronoUnit.DAYS.between(debut, fin) + 1;
                                    double periodeExercice = (double) ChronoUnit.DAYS.between(rdcController.dpsDateDebutPeriode.getValue(), rdcController.dpsDateFinPeriode.getValue()) + 1;
                                    BigDecimalCompta pourcentageJours = new BigDecimalCompta(BigDecimalCompta.valueOf(periodeAppel2 / periodeExercice * 100.00));
                                    BigDecimalCompta montantSaisi = new BigDecimalCompta(updatedLigne.getMontantSaisi());
                                    BigDecimalCompta pourJours = new BigDecimalCompta((montantSaisi.multiply(pourcentageJours)).divide(new BigDecimalCompta(100.00), 2, RoundingMode.HALF_UP));

                                    updatedLigne.setMontantCalcule(pourJours);

                                } else {
                                    // Unticked: the calculated amount falls back to the entered
                                    // amount.
                                    updatedLigne.setMontantCalcule(updatedLigne.getMontantSaisi());
                                }
                                montantTotal = calculTotalCalc();
                                tfTotal.setText(montantTotal.toString());
                                rdcController.slmpController.tfDebit.setText(montantTotal.toString());
                                // The regularisation amount is derived by rdcController.montantRDC
                                // from the other line controller's total and this table's new
                                // total.
                                rdcController.slmpController.tfMontantReg.setText(rdcController.montantRDC(rdcController.lprController.montantTotal, montantTotal));
                                // The amounts are changed on the line objects directly, so a
                                // refresh is needed before the calculated column shows them.
                                tvLMC.refresh();

                            }
                        });
                        return tvLMC.getItems().get(index).prorataProperty();
                    }
                }
                );
                return ctCell;
            }
        });

        colMon.setCellValueFactory(new PropertyValueFactory<>("montantSaisi"));
        colMonC.setCellValueFactory(new PropertyValueFactory<>("montantCalcule"));

        // Cellules modif montants saisis
        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMon.setCellFactory(colMonCellFactory);

        // On commit, the row's entered amount is stored, its calculated amount is derived the same
        // way as in the prorata listener, totals are pushed out, and the line is recorded as
        // updated.
        colMon.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<LigneMatriceCharge, BigDecimalCompta>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<LigneMatriceCharge, BigDecimalCompta> event
                    ) {
                        tvLMC.getItems()
                                .get(event.getTablePosition()
                                        .getRow()
                                )
                                .setMontantSaisi(event.getNewValue());

                        // Lines without prorata copy the new entered amount straight into the
                        // calculated amount.
                        if (!tvLMC.getItems()
                                .get(event.getTablePosition()
                                        .getRow()
                                )
                                .isProrata()) {
                            tvLMC.getItems()
                                    .get(event.getTablePosition()
                                            .getRow()
                                    )
                                    .setMontantCalcule(event.getNewValue());
                        } else {
                            // Montant au prorata des jours du bail compris dans l'exercice
                            LocalDate debut = rdcController.myBail.getDateDebut();
                            LocalDate fin = rdcController.myBail.getDateFin();
                            if (rdcController.myRDC.getPeriodeDebut().isAfter(rdcController.myBail.getDateDebut())) {
                                debut = rdcController.myRDC.getPeriodeDebut();
                            }
                            if (rdcController.myRDC.getPeriodeFin().isBefore(rdcController.myBail.getDateFin())) {
                                fin = rdcController.myRDC.getPeriodeFin();
                            }

                            // Same overlap-over-period formula as the prorata listener; the ratio
                            // is computed in double before conversion, and the result is rounded
                            // to two decimals.
                            double periodeAppel2 = (double) ChronoUnit.DAYS.between(debut, fin) + 1;
                            double periodeExercice = (double) ChronoUnit.DAYS.between(rdcController.dpsDateDebutPeriode.getValue(), rdcController.dpsDateFinPeriode.getValue()) + 1;
                            BigDecimalCompta pourcentageJours = new BigDecimalCompta(BigDecimalCompta.valueOf(periodeAppel2 / periodeExercice * 100.00));
                            BigDecimalCompta montantSaisi = new BigDecimalCompta(tvLMC.getItems()
                                    .get(event.getTablePosition()
                                            .getRow()
                                    ).getMontantSaisi());
                            BigDecimalCompta pourJours = new BigDecimalCompta((montantSaisi.multiply(pourcentageJours)).divide(new BigDecimalCompta(100.00), 2, RoundingMode.HALF_UP));

                            tvLMC.getItems()
                                    .get(event.getTablePosition()
                                            .getRow()
                                    )
                                    .setMontantCalcule(pourJours);
                        }

                        // Refresh before totalling, so the calculated column matches the amounts
                        // summed below.
                        tvLMC.refresh();

                        montantTotal = calculTotalCalc();
                        tfTotal.setText(montantTotal.toString());
                        rdcController.slmpController.tfDebit.setText(montantTotal.toString());
                        // This total is read back through rdcController.lmcController rather than
                        // from the local field just set.
                        rdcController.slmpController.tfMontantReg.setText(rdcController.montantRDC(rdcController.lprController.montantTotal, rdcController.lmcController.montantTotal));

                        // Local variable that shadows the updatedLigne field.
                        LigneMatriceCharge updatedLigne = tvLMC.getItems()
                                .get(event.getTablePosition().getRow());

                        // Lines are matched by type-charge number, so editing the same type twice
                        // keeps one entry.
                        if (!hasLigneMatriceCharge(updatedLigne, updateListeLignes)) {
                            updateListeLignes.add(updatedLigne);
                        } else {
                            Iterator<LigneMatriceCharge> lmaItr = updateListeLignes.iterator();
                            while (lmaItr.hasNext()) {
                                LigneMatriceCharge lmc = lmaItr.next();
                                if (lmc.getTypeCharge().getNum() == updatedLigne.getTypeCharge().getNum()) {
                                    lmc.setMontantSaisi(updatedLigne.getMontantSaisi());
                                }
                            }
                        }

                    }
                }
        );

        // Politique de redimensionnement des colonnes
        //-----------------------------------------------------------
        tvLMC.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Ajout d'un Listener sur la sélection d'une cellules pour savoir si elle est nulle ou pas...
        //-------------------------------------------------------------------------------------------
        tvLMC.getSelectionModel()
                .selectedItemProperty()
                .addListener((obs, oldSelection, newSelection) -> {
                    // A null selection leaves selectLMC untouched; since the live list is
                    // assigned, later selection changes show without reassigning.
                    if (newSelection != null) {
                        selectLMC = tvLMC.getSelectionModel()
                                .getSelectedItems();
                    }
                }
                );
    }

    /**
     * Remplissage de la table view des lignes avec celles de la base de données
     *
     * @param myRegularisation
     */
    @FXML
    public void fillTvLMC(RegularisationDeCharge myRegularisation) {

        // Loads the lines of the given regularisation and makes them the table's items and
        // lmcData.
        List<LigneMatriceCharge> listeLigneMatriceChargeDAO = DAOFactory.getLigneMatriceChargeDAO()
                .getListeLMCBy(myRegularisation);
        // FXCollections.observableList wraps the returned list, so table changes affect that same
        // list.
        lmcData = FXCollections.observableList(listeLigneMatriceChargeDAO);
        tvLMC.setItems(lmcData);

        // On ajoute le total du montant de la matrice de charge
        montantTotal = calculTotalCalc();
        // Unlike the edit paths, loading does not recompute the regularisation amount field.
        tfTotal.setText(montantTotal.toString());
        rdcController.slmpController.tfDebit.setText(montantTotal.toString());

    }

    // Gestion des données du tableau
    //-----------------------------------------------------
    public void initializeColumn(final TableColumn col, final String property
    ) {
        // The cell value is always the line's typeCharge, whatever property is passed; property
        // only selects what text is shown.
        col.setCellValueFactory(new PropertyValueFactory<>("typeCharge"));

        col.setCellFactory(new Callback<TableColumn<LigneMatriceCharge, TypeCharge>, TableCell<LigneMatriceCharge, TypeCharge>>() {

            @Override
            public TableCell<LigneMatriceCharge, TypeCharge> call(TableColumn<LigneMatriceCharge, TypeCharge> column) {
                TableCell<LigneMatriceCharge, TypeCharge> cell = new TableCell<LigneMatriceCharge, TypeCharge>() {
                    @Override
                    public void updateItem(TypeCharge item, boolean empty
                    ) {
                        super.updateItem(item, empty);
                        // Empty rows get an empty text so reused cells do not keep an old label.
                        if (empty) {
                            setText(
                                    "");
                        } else {
                            // Only "libelle" sets a text; any other property leaves the cell's
                            // text as it was.
                            switch (property) {
                                case "libelle":
                                    setText(item.getLib());
                                    break;
                                default:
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
     *
     * @Description: Méthode réinitialisant les champs à leur valeur initiale
     */
    public void reinitialiser() {
        // Clears the fields of the grid pane through UtilForm and empties the table's items; the
        // pending lists are left as they are.
        listGp.add(gpLMC);
        UtilForm.clearInfos(listGp);
        tvLMC.getItems()
                .clear();
    }

    /**
     * Replaces the three pending lists with new ones; lists obtained earlier from the getters keep
     * their old contents.
     */
    public void clearAllList() {
        addListeLignes = new ArrayList<LigneMatriceCharge>();
        deleteListeLignes = new ArrayList<LigneMatriceCharge>();
        updateListeLignes = new ArrayList<LigneMatriceCharge>();
    }

    /**
     * Creates one line per given type charge, with zero amounts and prorata off so the total does
     * not change. Each line either cancels a pending deletion of the same type or is recorded as
     * an addition.
     */
    public void addNewLignesMatricesCharge(ObservableList<TypeCharge> MatriceListeTC, RegularisationDeCharge myRegularisation) {

        ArrayList tampon = new ArrayList();

        for (TypeCharge tc : MatriceListeTC) {
            BigDecimalCompta tcMontantSaisi = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta tcMontantCalcule = new BigDecimalCompta(BigDecimal.ZERO);
            Boolean prorata = false;
            LigneMatriceCharge ligneMatriceToAdd = new LigneMatriceCharge(tcMontantSaisi, tcMontantCalcule, tc, myRegularisation, prorata);
            tampon.add(ligneMatriceToAdd);

            // A pending deletion of the same type number is removed instead of recording an
            // addition, since the line would then already exist.
            if (hasLigneMatriceCharge(ligneMatriceToAdd, deleteListeLignes)) {
                Iterator<LigneMatriceCharge> lmaItr = deleteListeLignes.iterator();
                while (lmaItr.hasNext()) {
                    LigneMatriceCharge lm = lmaItr.next();
                    if (ligneMatriceToAdd.getTypeCharge().getNum() == lm.getTypeCharge().getNum()) {
                        lmaItr.remove();
                    }
                }
            } else {
                // Skipped when an addition of the same type number is already pending.
                if (!hasLigneMatriceCharge(ligneMatriceToAdd, addListeLignes)) {
                    addListeLignes.add(ligneMatriceToAdd);
                }
            }
        }
        // Lines are added to the table even when they only cancel a deletion; the table is then
        // sorted by label.
        lmcData.addAll(tampon);
        tvLMC.getSortOrder().clear();
        tvLMC.getSortOrder().add(colLib);
    }

    // Gestion des lignes à effacer dans la tableview
    public void deleteLignesMatricesCharge(ObservableList<LigneMatriceCharge> matriceListeLignes) {
        // For each given line, a pending addition of the same type number is cancelled; otherwise
        // a deletion is recorded unless one is already pending. Then all given lines leave
        // lmcData.
        ArrayList tampon = new ArrayList();
        for (LigneMatriceCharge ligneMatriceToDelete : matriceListeLignes) {
            tampon.add(ligneMatriceToDelete);
            if (hasLigneMatriceCharge(ligneMatriceToDelete, addListeLignes)) {
                Iterator<LigneMatriceCharge> lmaItr = addListeLignes.iterator();
                while (lmaItr.hasNext()) {
                    LigneMatriceCharge lm = lmaItr.next();
                    if (ligneMatriceToDelete.getTypeCharge().getNum() == lm.getTypeCharge().getNum()) {
                        lmaItr.remove();
                    }
                }
                // After the iterator has removed matches by type number, this also removes the
                // line by equals.
                addListeLignes.remove(ligneMatriceToDelete);
            } else {
                if (!hasLigneMatriceCharge(ligneMatriceToDelete, deleteListeLignes)) {
                    deleteListeLignes.add(ligneMatriceToDelete);
                }
            }
        }
        // All given lines are removed from the data in one call once the lists are updated.
        lmcData.removeAll(tampon);
    }

    /**
     * Lines match by type-charge number, not by identity; the first match returns true, and an
     * empty list gives false.
     */
    public boolean hasLigneMatriceCharge(LigneMatriceCharge ligneToFind, ArrayList<LigneMatriceCharge> listLigneToCheck) {
        for (LigneMatriceCharge ligneMatriceCharge : listLigneToCheck) {
            if (ligneMatriceCharge.getTypeCharge().getNum() == ligneToFind.getTypeCharge().getNum()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Live selection list once a row has been selected.
     */
    public ObservableList getSelectedLignes() {
        return selectLMC;
    }

    /**
     * Re-reads the table's items into lmcData before returning them.
     */
    public ObservableList getMatriceData() {
        lmcData = tvLMC.getItems();
        return lmcData;
    }

    // Gestion affichage montants table matrice de charge
    //
    public void majMontantTotal() {
        // Updates only tfTotal, not the debit or regularisation-amount fields of the sibling
        // controllers.
        montantTotal = this.calculTotalCalc();
        tfTotal.setText(montantTotal.toString());
    }

    /**
     * Sums the calculated amounts of the table's items, also storing the result in montantTotal.
     * Example: 249.32 and 100.00 give 349.32; an empty table gives zero.
     */
    public BigDecimalCompta calculTotalCalc() {
        montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneMatriceCharge lmc : tvLMC.getItems()) {
            montantTotal = montantTotal.add(lmc.getMontantCalcule());
        }
        return montantTotal;
    }

    // Getters
    //
    public ArrayList<LigneMatriceCharge> getListeLignesToAdd() {
        // Returns the live list, so later additions and cancellations show in it.
        return addListeLignes;
    }

    public ArrayList<LigneMatriceCharge> getListeLignesToDelete() {
        return deleteListeLignes;
    }

    public ArrayList<LigneMatriceCharge> getListeLignesToUpdate() {
        return updateListeLignes;
    }

}
