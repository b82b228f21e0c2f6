/*
 * Shows and edits the provision-charge lines of one charge regularisation in a JavaFX table.
 * fillTvLPR loads the lines through the DAO, shows them and pushes the total into fields of the
 * sibling controllers reached through rdcController. Amount edits and deletions recompute that
 * total and update the same fields. Edited lines, added lines and deleted lines are each kept in
 * their own list. Nothing is written to the database until a caller runs ajoutLigne or
 * suppressionLignes. rdcController must be set before filling, editing or deleting, because those
 * steps dereference it.
 */
package fr.evlanex.gestion.matriceCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeCharge;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class LigneMatriceProvisionChargeController implements Initializable {

    @FXML
    private TableColumn<LigneMatriceProvisionCharge, Integer> colRubNum;
    @FXML
    private TableColumn<LigneMatriceProvisionCharge, String> colRubType, colRubLib;

    @FXML
    private TableColumn<LigneMatriceProvisionCharge, BigDecimalCompta> colMon;

    @FXML
    public TableView<LigneMatriceProvisionCharge> tvLPR;
    @FXML
    public TextField tfTotal;
    
    @FXML
    public Button btnSupprimerLigne;
    
    /**
     * Set in initialize and used only by suppressionLignes; the other DAO calls ask the factory
     * again.
     */
    private DAO<LigneMatriceProvisionCharge> lprDAO;

    /**
     * Replaced by the selection model's own selected-items list on the first non-null selection,
     * so it then follows the selection live.
     */
    private ObservableList<LigneMatriceProvisionCharge> listeSelectionLPR = FXCollections.observableArrayList();
    /**
     * Holds the lines loaded for the regularisation; getMatriceData later points it at the table's
     * item list.
     */
    public ObservableList<LigneMatriceProvisionCharge> matriceLPRbyRDC = FXCollections.observableArrayList();
    /**
     * The list actually set as the table's items by fillTvLPR.
     */
    public ObservableList<LigneMatriceProvisionCharge> matriceLPRbyLoc = FXCollections.observableArrayList();
    /**
     * Lines whose amount was edited, matched by label so that each label appears once; callers
     * read it through getListeLignesToUpdate.
     */
    private ArrayList<LigneMatriceProvisionCharge> updateListeLignes = new ArrayList<>();
    /**
     * Lines queued by ajouterLigne and written by ajoutLigne.
     */
    public ArrayList<LigneMatriceProvisionCharge> lprListe = new ArrayList<>();
    /**
     * Manually entered lines removed from the table, waiting for suppressionLignes to delete them
     * through the DAO.
     */
    private List<LigneMatriceProvisionCharge> listeSuppLPR = new ArrayList<>();

    private LigneMatriceProvisionCharge myLPR;
    /**
     * Gives access to the sibling controllers' fields and to montantRDC; it is used without a null
     * check.
     */
    public RegularisationDeChargeController rdcController;
    /**
     * Sum of the amounts currently in the table, recomputed by calculTotal; rdcController reads it
     * through lprController.
     */
    public BigDecimalCompta montantTotal;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lprDAO = DAOFactory.getLigneMatriceProvisionChargeDAO();
        initializeTvLPR();

    }

    private void initializeTvLPR() {
        tvLPR.setEditable(true);

        // Lie l'état désactivé de chaque ligne à la propriété saisieManuelle de son élément
        tvLPR.setRowFactory(new Callback<TableView<LigneMatriceProvisionCharge>, TableRow<LigneMatriceProvisionCharge>>() {

            @Override
            public TableRow<LigneMatriceProvisionCharge> call(TableView<LigneMatriceProvisionCharge> param) {

                TableRow<LigneMatriceProvisionCharge> row = new TableRow<LigneMatriceProvisionCharge>() {
                    @Override
                    protected void updateItem(LigneMatriceProvisionCharge item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!isEmpty()) {

                            if (item instanceof LigneMatriceProvisionCharge) {
                                LigneMatriceProvisionCharge red = item;
                                // A row is reused for other items, and calling bind again replaces
                                // the previous binding. A line whose saisieManuelle is true
                                // therefore disables its row.
                                disableProperty().bind(item.saisieManuelleProperty());
                            }
                        }
                    }

                };
                return row;
            }
        });

        // A missing rubrique or a number of 0 both give a null cell, so the column shows a blank
        // instead of 0.
        colRubNum.setCellValueFactory(cellData -> {
            int num = 0;
            if (cellData.getValue().getRubrique() != null) {
                num = cellData.getValue().getRubrique().getNumProp();
            }
            if (num == 0) {
                return new ReadOnlyObjectWrapper<>(null);
            } else {
                return new ReadOnlyObjectWrapper<>(num);
            }
        });
        // A missing rubrique or an empty type both yield a blank cell.
        colRubType.setCellValueFactory(cellData -> {
            String type = "";
            if (cellData.getValue().getRubrique() != null) {
                type = cellData.getValue().getRubrique().getTypeProp();
            }
            if (type.equals("")) {
                return new ReadOnlyObjectWrapper<>(null);
            } else {
                return new ReadOnlyObjectWrapper<>(type);
            }
        });
        colRubLib.setCellValueFactory(new PropertyValueFactory<LigneMatriceProvisionCharge, String>("libelle"));

        colMon.setCellValueFactory(new PropertyValueFactory<LigneMatriceProvisionCharge, BigDecimalCompta>("montant"));

        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMon.setCellFactory(colMonCellFactory);

        colMon.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<LigneMatriceProvisionCharge, BigDecimalCompta>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<LigneMatriceProvisionCharge, BigDecimalCompta> t) {
                // Writes the committed value into the model object at the edited row index. This
                // must happen before the total is recomputed below.
                t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setMontant(t.getNewValue());

                       
                // montantTotal is refreshed first because the call to montantRDC on the next lines
                // reads lprController.montantTotal. The credit field then shows the new provision
                // total.
                montantTotal = calculTotal();
                tfTotal.setText(montantTotal.toString());
                rdcController.slmpController.tfCredit.setText(montantTotal.toString());
                rdcController.slmpController.tfMontantReg.setText(rdcController.montantRDC(rdcController.lprController.montantTotal, rdcController.lmcController.montantTotal));


                // The edited line is taken from the edited row index.
                LigneMatriceProvisionCharge updatedLigne = t.getTableView().getItems().get(
                                t.getTablePosition().getRow());
                // Example: editing the line labelled "Eau" adds it to the list the first time. A
                // second edit finds the same label and copies the new amount onto the stored entry
                // instead of adding it again.
                if (!hasLigneMatriceProvisionCharge(updatedLigne, updateListeLignes)) {
                    updateListeLignes.add(updatedLigne);
                } else {
                    for (Iterator<LigneMatriceProvisionCharge> lmaItr = updateListeLignes.iterator(); lmaItr.hasNext();) {
                        LigneMatriceProvisionCharge ligneMatriceProvisionCharge = lmaItr.next();
                        if (ligneMatriceProvisionCharge.getLibelle() == updatedLigne.getLibelle()) {
                            ligneMatriceProvisionCharge.setMontant(updatedLigne.getMontant());
                        }
                    }
                }
            }
        });

        tvLPR.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Selectin de la ligne
        tvLPR.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                // Only non-null selections are stored, so clearing the selection leaves the
                // previous list in place.
                listeSelectionLPR = tvLPR.getSelectionModel().getSelectedItems();
            }
        });
    }


    @FXML
    public void fillTvLPR(RegularisationDeCharge rdc, List<Rubrique> listeNewRubrique) {
        try {
            // Fetched fresh from the factory, so this works even before lprDAO is set.
            List<LigneMatriceProvisionCharge> listeLPRrdc = DAOFactory.getLigneMatriceProvisionChargeDAO().getListeLPRByReg(rdc);
            matriceLPRbyLoc.clear();
            matriceLPRbyRDC = FXCollections.observableList(listeLPRrdc);

            // The displayed list starts as a copy of the regularisation's stored lines.
            matriceLPRbyLoc.addAll(matriceLPRbyRDC);

            // For a regularisation with a tenant and a number of 0, the copied lines are replaced
            // by lines built from the tenant and the given new rubriques.
            if (rdc.getLocataire() != null && rdc.getNum()==0) {
                List<LigneMatriceProvisionCharge> listeLPRloc = DAOFactory.getLigneMatriceProvisionChargeDAO().getListeObjByLoc(rdc, listeNewRubrique);
                matriceLPRbyLoc = FXCollections.observableList(listeLPRloc);
            }
            
            tvLPR.getItems().removeAll();
            // The table now shares this list, so later edits and removals through the table change
            // matriceLPRbyLoc itself.
            tvLPR.setItems(matriceLPRbyLoc);
            tvLPR.refresh();
            // Sets montantTotal, which the two lines after it read.
            majMontantTotal();
            rdcController.slmpController.tfCredit.setText(montantTotal.toString());
            rdcController.slmpController.tfMontantReg.setText(montantTotal.toString());
           

        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    /**
     * Adds every row's amount, starting from zero, so an empty table gives zero. Example: amounts
     * of 100.00 and 50.50 give 150.50. It also overwrites montantTotal as a side effect.
     */
    public BigDecimalCompta calculTotal() {
        montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneMatriceProvisionCharge lpr : tvLPR.getItems()) {
            montantTotal = montantTotal.add(lpr.getMontant());

        }
        return montantTotal;
    }

    public void majMontantTotal() {
        montantTotal = calculTotal();
        tfTotal.setText(montantTotal.toString());
    }

    /**
     * Only queues the line; it is not shown in the table or saved until ajoutLigne runs.
     */
    @FXML
    public void ajouterLigne(LigneMatriceProvisionCharge lpr) {

        lprListe.add(lpr);

    }

    /**
     * Calls create once for each queued line, in the order they were added.
     */
    public void ajoutLigne() {

        for (LigneMatriceProvisionCharge lpr : lprListe) {
            DAOFactory.getLigneMatriceProvisionChargeDAO().create(lpr);
        }
    }

    @FXML
    private void supprimerLigne(ActionEvent event) {
        // Stores the selected line in myLPR; with no selection nothing happens.
        if ((myLPR = tvLPR.getSelectionModel().getSelectedItem()) != null) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmez-vous la suppression de cette ligne ?",
                    ButtonType.YES, ButtonType.NO);
            myAlert.showAndWait();
            if (myAlert.getResult().equals(ButtonType.YES)) {
                // Lines not entered manually are refused and stay both in the table and out of the
                // deletion queue.
                if (myLPR.isSaisieManuelle() == false) {
                    MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION, "Cette ligne ne peut être supprimée car elle dépend des appels de loyer !");
                    myAlert1.showAndWait();
                } else {
                    // Queued before removal so that suppressionLignes can delete it from the
                    // database later.
                    listeSuppLPR.add(myLPR);

                    tvLPR.getItems().remove(myLPR);
                    montantTotal = calculTotal();
                    tfTotal.setText(montantTotal.toString());

                    rdcController.slmpController.tfDebit.getText();
                    rdcController.slmpController.tfCredit.setText(montantTotal.toString());
                    // The regularisation amount is this controller's total minus the charge total
                    // of lmcController. Example: 300.00 of provisions and 250.00 of charges give
                    // 50.00.
                    rdcController.slmpController.tfMontantReg.setText(rdcController.lprController.montantTotal.subtract(rdcController.lmcController.montantTotal).toString());
                    tvLPR.refresh();
                    MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION, "Ligne supprimée !");
                    myAlert1.showAndWait();
                }
            }
        }
    }

    /**
     * Deletes each queued line through lprDAO, in the order the lines were removed.
     */
    public void suppressionLignes() {
        for (LigneMatriceProvisionCharge lpr : listeSuppLPR) {
            lprDAO.delete(lpr);
        }
    }

    /**
     * Linear search that returns true on the first line with the same label as ligneToFind.
     */
    public boolean hasLigneMatriceProvisionCharge(LigneMatriceProvisionCharge ligneToFind, ArrayList<LigneMatriceProvisionCharge> listLigneToCheck) {
        for (LigneMatriceProvisionCharge lpr : listLigneToCheck) {
            if (lpr.getLibelle() == ligneToFind.getLibelle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also points matriceLPRbyRDC at the table's live item list before returning it.
     */
    public ObservableList getMatriceData() {
        matriceLPRbyRDC = tvLPR.getItems();
        return matriceLPRbyRDC;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this controller.
     */
    public ArrayList<LigneMatriceProvisionCharge> getListeLignesToUpdate() {
        return updateListeLignes;
    }

    /**
     * Until the first selection this is the empty list created with the field.
     */
    public ObservableList getSelectedLignes() {
        return listeSelectionLPR;
    }

}
