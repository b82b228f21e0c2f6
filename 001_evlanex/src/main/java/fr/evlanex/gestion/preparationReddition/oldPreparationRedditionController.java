/*
 * Runs the screen that prepares owner statements. Rows are loaded from the DAO on a background
 * task and split between co-owners by percentage, then shown in a table where each row can be
 * ticked. Filtering rebuilds the table as a sorted view over a copy of listPrepRedd, by
 * periodicity, payment type and an owner code range. The total field is recomputed from the ticked
 * visible rows whenever a tick changes. Ticked rows are saved through the DAO on load, on user
 * filtering and on validation, and a saved preparation found at start-up can be restored or
 * deleted.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.oldDetailReddition;
import fr.evlanex.gestion.reddition.oldLigneReddition;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Controller bound to the preparation form. It keeps the master row list, the table view built
 * from it, the running total and one reused history line, all touched only from the handlers and
 * helpers below.
 */
public class oldPreparationRedditionController extends FicheController {

    // ------- FXML

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private GridPane gpToolBar;

    @FXML
    private ComboBox<Periodicite> cbxPeriodicite;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    @FXML
    private ComboBox<MyIdentifiant> cbxAfficherProDu;
    @FXML
    private ComboBox<MyIdentifiant> cbxAfficherProAu;
    @FXML
    private ComboBox<?> cbxAgence;

    /**
     * Holds either a plain list of listPrepRedd rows or, after filtering, a sorted and filtered
     * view over a copy of them, so every method reading getItems() sees only the rows currently
     * shown.
     */
    @FXML
    private TableView<oldPreparationReddition> tvListePrepRedd;
    @FXML
    private TableColumn<oldPreparationReddition, Boolean> colSelect;
    @FXML
    private TableColumn<oldPreparationReddition, String> colProprietaire;
    @FXML
    private TableColumn<oldPreparationReddition, String> colRegroupement;
    /**
     * Amount column; the same getMontant() value is what recalculDeSomme adds up and what valider
     * checks for sign.
     */
    @FXML
    private TableColumn<oldPreparationReddition, BigDecimalCompta> colMontant;

    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnSuppPrepa;
    @FXML
    private Button btnRechercheReddition;

    @FXML
    private DatePickerSmart dpDateButoir;
    @FXML
    private DatePickerSmart dpImpayesAu;

    /**
     * Shows the sum of the ticked rows among the table's current items, written by
     * recalculDeSomme.
     */
    @FXML
    private TextField tfMontantTotal;

    // ------- Java

    private List<oldPreparationReddition> listPrepRedd = new ArrayList<oldPreparationReddition>();
    /**
     * Created in dynamicController and later used by supprimer and checkSauvegardePrepaRedd to
     * lock or unlock the filters and the table.
     */
    private oldPreparationRedditionDynamicController prepReddDC;
    /**
     * One history line reused for every logged action: its date, action and content are
     * overwritten before each insert, and the inserted line returned by the DAO replaces it.
     */
    private LigneHistorique myLigneHistorique;

    /**
     * State of the select/deselect-all toggle. It starts true, so the first click on the header
     * icon unticks every row.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;

    // Recomputes the total whenever a row is ticked or unticked.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> recalculDeSomme();

    //-----------Override et constructeurs

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The call order matters: the combos must be filled before dynamicController hands them to
        // resizeForm, and initTvListePreppRedd must create the header icon and label before
        // checkSauvegardePrepaRedd passes them to setNotEditable.
        super.initialize(url, rb);
        addGridPanesToClear();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        initTvListePreppRedd();
        checkSauvegardePrepaRedd();
        animation();
    }

    @Override
    protected void majComboBox() {

        // The owner range initially spans from the first to the last owner entry in the order the
        // DAO returns them, so no owner is cut out by default.
        updateCbx(cbxAfficherProDu, DAOFactory.getProprietaireDAO());
        cbxAfficherProDu.getSelectionModel().selectFirst();

        updateCbx(cbxAfficherProAu, DAOFactory.getProprietaireDAO());
        cbxAfficherProAu.getSelectionModel().selectLast();

        // Index 0 is the catch-all and indices 1 to 12 are the months in calendar order. The
        // database periodicities are appended after them, so these positions never move.
        List<Periodicite> listPerio = new ArrayList<Periodicite>();
        listPerio.add(new Periodicite("Toutes"));
        listPerio.add(new Periodicite("A payer en Janvier"));
        listPerio.add(new Periodicite("A payer en Février"));
        listPerio.add(new Periodicite("A payer en Mars"));
        listPerio.add(new Periodicite("A payer en Avril"));
        listPerio.add(new Periodicite("A payer en Mai"));
        listPerio.add(new Periodicite("A payer en Juin"));
        listPerio.add(new Periodicite("A payer en Juillet"));
        listPerio.add(new Periodicite("A payer en Aout"));
        listPerio.add(new Periodicite("A payer en Septembre"));
        listPerio.add(new Periodicite("A payer en Octobre"));
        listPerio.add(new Periodicite("A payer en Novembre"));
        listPerio.add(new Periodicite("A payer en Décembre"));

        cbxPeriodicite.getItems().addAll(listPerio);
        cbxPeriodicite.getItems().addAll(DAOFactory.getPeriodiciteDAO().getListeObj());
        // getMonthValue returns 1 to 12, which lands on the matching month entry; in March it
        // gives 3, which selects "A payer en Mars".
        cbxPeriodicite.getSelectionModel().select(LocalDate.now().getMonthValue());
        // The catch-all entry is given type "P" so it survives the filter below and can be
        // selected first.
        cbxTypePaiement.getItems().addAll(new TypePaiement[]{new TypePaiement("Tous types de paiement", "P")});
        cbxTypePaiement.getItems().addAll(DAOFactory.getTypePaiementDAO().getListeObj());
        // Replaces the items with a filtered view that keeps only payment types whose type text
        // contains "P"; anything else the DAO returned is hidden from the combo.
        cbxTypePaiement.setItems(cbxTypePaiement.getItems().filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains("P");
            }
        }));
        cbxTypePaiement.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        prepReddDC = new oldPreparationRedditionDynamicController();
        prepReddDC.resizeForm(gpFiche, gpDetails, gpFiltre, listGp, tvListePrepRedd, dpDateButoir, dpImpayesAu,
                cbxAfficherProAu, cbxAfficherProDu, cbxAgence, cbxPeriodicite, cbxTypePaiement);
    }

    @FXML
    private void filtrageTvPrepRedd(ActionEvent event) {
        // The filter runs over a fresh copy of listPrepRedd, so it reflects the list as it is when
        // this method runs; later changes to listPrepRedd show only after the next call.
        SortedList<oldPreparationReddition> sortedListPreppRedd = new SortedList<oldPreparationReddition>(FXCollections
                .observableArrayList(listPrepRedd)
                .filtered(new Predicate<oldPreparationReddition>() {
                    @Override
                    public boolean test(oldPreparationReddition prepRedd) {
                        Proprietaire leProprio = prepRedd.getLeProprietaire();
                        // Every combo must have a value here, since getValue() on an empty
                        // selection would make these calls throw.
                        String perioProp = leProprio.getLaPeriodicite().getLib();
                        String perioCbx = cbxPeriodicite.getValue().getLib();
                        String moisPerioProp = leProprio.getMoisPeriodicite();
                        String moisPerioCbx = "     ";
                        String typePaiementProp = leProprio.getTypePaiement().getLib();
                        String typePaiementCbx = cbxTypePaiement.getValue().getLib();
                        // Characters 4 to 7 of each range entry's display text are parsed as
                        // integers and compared with the owner's code. Both text and code must be
                        // numeric there, or Integer.parseInt throws NumberFormatException.
                        String duProprio = cbxAfficherProDu.getValue().getAffichage().substring(4, 8);
                        String auProprio = cbxAfficherProAu.getValue().getAffichage().substring(4, 8);
                        String codePro = leProprio.getCode();
                        // "A payer en " is 11 characters, so substring(11) leaves the month: "A
                        // payer en Mars" gives "Mars". Other entries such as "Toutes" or a
                        // periodicity of the database keep the default.
                        if (perioCbx.startsWith("A payer en ")) {
                            moisPerioCbx = perioCbx.substring(11);
                        }
                        // The owner form writes "Août", the month entries above "Aout".
                        return ((perioProp.equals(perioCbx) || moisPerioProp.replace('û', 'u').contains(moisPerioCbx)) || "Toutes".equals(perioCbx)) &&
                                ((typePaiementProp.equals(typePaiementCbx) || "Tous types de paiement".equals(typePaiementCbx))) &&
                                Integer.parseInt(codePro) >= Integer.parseInt(duProprio) &&
                                Integer.parseInt(codePro) <= Integer.parseInt(auProprio);
                    }
                }));
        // Binding to the table's comparator keeps column-header sorting working on the filtered
        // rows.
        sortedListPreppRedd.comparatorProperty().bind(tvListePrepRedd.comparatorProperty());
        tvListePrepRedd.setItems(sortedListPreppRedd);

        recalculDeSomme();
        // A null event means a programmatic call from rechercheReddition or supprimer; only a
        // user-triggered filter saves the ticked state.
        if (event != null) {
            sauveEtatPreparation();
        }
    }

    private void initTvListePreppRedd() {
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeProprietaire().
                getNom() + " " + cellData.getValue().getLeProprietaire().getPrenom()));
        // Regroupement cells show the lot's co-ownership number, and owner cells join last name
        // and first name with a space.
        colRegroupement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeLot().getNumeroCopro()));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<BigDecimalCompta>(cellData.getValue().getMontant()));
        colSelect.setCellFactory(new Callback<TableColumn<oldPreparationReddition, Boolean>, TableCell<oldPreparationReddition, Boolean>>() {
            @Override
            public TableCell<oldPreparationReddition, Boolean> call(TableColumn<oldPreparationReddition, Boolean> column) {
                CheckBoxTableCell<oldPreparationReddition, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // Cells are reused as the table scrolls, so the shared listener is removed
                        // before being added again; each row therefore carries it at most once,
                        // and one tick change triggers one total recalculation.
                        oldPreparationReddition prepRedd = tvListePrepRedd.getItems().get(index);
                        prepRedd.selectedProperty().removeListener(selectionListener);
                        prepRedd.selectedProperty().addListener(selectionListener);
                        return tvListePrepRedd.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        //Bouton pour sélectionner ou deselectionner tout:
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Flips the toggle and applies the new value to every shown row. The total is
                // recalculated inside the loop, so it is right once the loop ends.
                selectAll = !selectAll;
                for (oldPreparationReddition currentItem : tvListePrepRedd.getItems()) {
                    currentItem.setSelected(selectAll);
                    recalculDeSomme();
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        tvListePrepRedd.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Runs off the FX thread from chargementListeDesRedditionsAPreparer. It replaces listPrepRedd
     * with fresh DAO rows and adds one extra row per co-owner.
     */
    private void populateTvListePreppRedd() {
        try {
            listPrepRedd = DAOFactory.getOldPreparationRedditionDAO().getListeObj();

            List<oldPreparationReddition> listePrepTemp = new ArrayList<>();
            //Gère les propriétaires en indivision:
            BigDecimalCompta cent = new BigDecimalCompta(100.0);
            for (oldPreparationReddition prep : listPrepRedd) {
                // Looks up the co-owners of this row's owner. Each one is loaded as a Proprietaire
                // and given the main owner's code and main person, so filtering by code range
                // keeps co-owner rows together with the owner's.
                List<MyIdentifiant> liste = DAOFactory.getPersonneDAO().getListeBy(prep.getLeProprietaire().getNum());
                List<Proprietaire> listeIndivisaire = new ArrayList<>();
                for (MyIdentifiant ident : liste) {
                    Proprietaire pro = DAOFactory.getProprietaireDAO().find(ident.getPerNum());
                    pro.setCode(prep.getLeProprietaire().getCode());
                    pro.setPersonnePrincipale(prep.getLeProprietaire());
                    listeIndivisaire.add(pro);
                }
                BigDecimalCompta pourcentageTotal = new BigDecimalCompta(BigDecimal.ZERO);
                for (Proprietaire indiv : listeIndivisaire) {
                    // Only co-owners with a percentage strictly above zero get their own row. Each
                    // clone's fee, detail expenses and receipts, and entry credits and debits are
                    // divided by 100 and multiplied by that percentage; a 1000.00 fee with a 30
                    // share gives 300.00.
                    if (indiv.getPourcentageIndivision().compareTo(new BigDecimalCompta(0.0)) == 1) {
                        pourcentageTotal = pourcentageTotal.add(indiv.getPourcentageIndivision());
                        BigDecimalCompta pourcentageIndiv = new BigDecimalCompta(indiv.getPourcentageIndivision());
                        oldPreparationReddition newPrep = prep.clone();
                        newPrep.setLeProprietaire(indiv);
                        newPrep.setMontantHono(new BigDecimalCompta(newPrep.getMontantHono().divide(cent, 6, 4).multiply(pourcentageIndiv)));
                        for (oldDetailReddition detailReddition : newPrep.getLesDetailsReddition()) {
                            for (oldLigneReddition ligneRedd : detailReddition.getLesLignesReddition()) {
                                ligneRedd.setMontantDepense(new BigDecimalCompta(ligneRedd.getMontantDepense().divide(cent, 6, 4).multiply(pourcentageIndiv)));
                                ligneRedd.setMontantRecette(new BigDecimalCompta(ligneRedd.getMontantRecette().divide(cent, 6, 4).multiply(pourcentageIndiv)));
                            }
                            for (LigneEcritureDetaillee led : detailReddition.getLesLignesEcritureDetaillee()) {
                                led.setMontantCredit(new BigDecimalCompta(led.getMontantCredit().divide(cent, 6, 4).multiply(pourcentageIndiv)));
                                led.setMontantDebit(new BigDecimalCompta(led.getMontantDebit().divide(cent, 6, 4).multiply(pourcentageIndiv)));
                            }
                        }
                        listePrepTemp.add(newPrep);
                    }
                }
                // When co-owners exist, the owner's own row keeps 100 minus the sum of the
                // positive shares. With shares of 30 and 20, the owner row is scaled by 50, so a
                // 1000.00 fee becomes 500.00. Without co-owners the row is left as loaded.
                if (!listeIndivisaire.isEmpty()) {
                    BigDecimalCompta pourcentageProp = new BigDecimalCompta(pourcentageTotal);
                    pourcentageProp = cent.subtract(pourcentageProp);
                    prep.setMontantHono(new BigDecimalCompta(prep.getMontantHono().divide(cent, 6, 4).multiply(pourcentageProp)));
                    for (oldDetailReddition detailReddition : prep.getLesDetailsReddition()) {
                        for (oldLigneReddition ligneRedd : detailReddition.getLesLignesReddition()) {
                            ligneRedd.setMontantDepense(new BigDecimalCompta(ligneRedd.getMontantDepense().divide(cent, 6, 4).multiply(pourcentageProp)));
                            ligneRedd.setMontantRecette(new BigDecimalCompta(ligneRedd.getMontantRecette().divide(cent, 6, 4).multiply(pourcentageProp)));
                        }
                        for (LigneEcritureDetaillee led : detailReddition.getLesLignesEcritureDetaillee()) {
                            led.setMontantCredit(new BigDecimalCompta(led.getMontantCredit().divide(cent, 6, 4).multiply(pourcentageProp)));
                            led.setMontantDebit(new BigDecimalCompta(led.getMontantDebit().divide(cent, 6, 4).multiply(pourcentageProp)));
                        }
                    }
                }
            }
            // The co-owner rows are gathered in a separate list and added after the loop, because
            // adding to listPrepRedd while iterating it would throw
            // ConcurrentModificationException.
            listPrepRedd.addAll(listePrepTemp);
            // The table is refilled on the FX thread.
            Platform.runLater(() -> tvListePrepRedd.setItems(FXCollections.observableArrayList(listPrepRedd)));

        } catch (Exception e) {
            // Any failure is only printed, so listPrepRedd may hold a partly split list and the
            // table keeps its previous items.
            e.printStackTrace();
        }
    }

    /**
     * Shows a restored list as it was saved, without reloading or splitting, and refreshes the
     * total.
     */
    private void populateTvListePreppReddAvecSauve() {
        tvListePrepRedd.setItems(FXCollections.observableArrayList(listPrepRedd));
        recalculDeSomme();
    }

    @FXML
    private void rechercheReddition() {
        // Starts the background load, applies the current filters, then swaps the search button
        // for the delete button.
        chargementListeDesRedditionsAPreparer();
        filtrageTvPrepRedd(null);
        btnRechercheReddition.setVisible(false);
        btnSuppPrepa.setVisible(true);
    }

    @FXML
    private void supprimer(ActionEvent event) {
        // Removes the saved preparation, empties the table and unlocks the form through
        // setNotEditable with false. The total, now computed over no rows, drops to zero before
        // the deletion is logged.
        DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
        filtrageTvPrepRedd(null);
        tvListePrepRedd.setItems(FXCollections.<oldPreparationReddition>emptyObservableList());
        tvListePrepRedd.refresh();
        prepReddDC.setNotEditable(gpFiltre, tvListePrepRedd, btnSuppPrepa
                , btnRechercheReddition, imgvSelectDeselectAll, lblSelectDeselectAll, false);
        recalculDeSomme();
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Suppression");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Préparation des redditions");
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
    }

    @FXML
    private void valider(ActionEvent event) {
        // The current ticks are saved first; the save below then stores only the ticked rows with
        // an amount of zero or more.
        sauveEtatPreparation();
        boolean reddIgnoree = false;
        List<oldPreparationReddition> listAValider = new ArrayList<>();
        for (oldPreparationReddition prepRedd : tvListePrepRedd.getItems()) {
            if (prepRedd.getSelected() == true) {
                // A ticked negative row is unticked rather than validated, which also updates the
                // total through the row listener. With ticked rows of 120.00 and -15.00, only the
                // 120.00 row is saved and the information alert is shown.
                if (prepRedd.getMontant().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
                    prepRedd.setSelected(false);
                    reddIgnoree = true;
                } else {
                    listAValider.add(prepRedd);
                }
            }
        }
        DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
        if (reddIgnoree) {
            MyAlert alertPreppIgnore = new MyAlert(Alert.AlertType.INFORMATION,
                    "Des redditions ont été ignorées car celles ci avaient un montant négatif.", ButtonType.OK);
            alertPreppIgnore.showAndWait();
        }
        // Hands over to the validation screen through the sidebar controller once the save and any
        // alert are done.
        sidebarC.afficherValidationReddition(null);
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Sauvegarde");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Sauvegarde préparation des redditions");
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
    }

    @FXML
    private void exportPDF(ActionEvent event) {
        // The PDF is built on a background task. It reads the ticked rows among the table's
        // current items and passes the company, agency and row count as report parameters.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                List<oldPreparationReddition> listToPrint = new ArrayList<oldPreparationReddition>();
                for (oldPreparationReddition prepRedd : tvListePrepRedd.getItems()) {
                    if (prepRedd.getSelected() == true) {
                        listToPrint.add(prepRedd);
                    }
                }
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("NbRedditions", listToPrint.size());
                String dirName = DirDocGeneraux.Redditions.name();
                // The message returned by makePDF becomes the task message, so it is what the wait
                // dialog shows at the end.
                String msg = ExportPDF.makePDF(PDF.getMyInstance().getOldReddition(), "Redditions", dirName, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    //-----------Méthodes

    private boolean checkSauvegardePrepaRedd() {
        boolean sauvegardeChargee = false;
        try {
            // If reading the saved preparation throws one of the caught exceptions, the question
            // is never asked and the form stays empty and editable.
            SerializableListPrepaReddition seriaListPrepRedd = DAOFactory.getOldPreparationRedditionDAO().getListeObjSauve();
            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Une reddition est en cours de préparation, souhaitez vous" +
                    " la supprimer ?", ButtonType.YES, ButtonType.NO);
            myAlert.showAndWait();
            // Yes deletes the saved preparation. No reloads its rows into the table and locks the
            // filters and table through setNotEditable with true.
            if (myAlert.getResult().equals(ButtonType.YES)) {
                DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
            } else {
                listPrepRedd = seriaListPrepRedd.getLesPrepRedd();
                populateTvListePreppReddAvecSauve();
                prepReddDC.setNotEditable(gpFiltre, tvListePrepRedd, btnSuppPrepa
                        , btnRechercheReddition, imgvSelectDeselectAll, lblSelectDeselectAll, true);
                sauvegardeChargee = true;
            }
        } catch (IOException | ClassNotFoundException | IllegalStateException e) {
        }
        recalculDeSomme();
        return sauvegardeChargee;
    }

    /**
     * Adds up getMontant() over the ticked rows among the table's current items, so rows hidden by
     * a filter never count.
     */
    private void recalculDeSomme() {
        tfMontantTotal.setAlignment(Pos.CENTER_LEFT);
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        for (oldPreparationReddition prepaRedd : tvListePrepRedd.getItems()) {
            if (prepaRedd.getSelected()) {
                somme = somme.add(prepaRedd.getMontant());
            }
        }
        tfMontantTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
        tfMontantTotal.setAlignment(Pos.CENTER_RIGHT);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The toolbar's node id acts as its expanded flag and must be set to a non-null value, or
        // getId().equals throws. Export to PDF is enabled only while the toolbar is marked
        // expanded.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Plays the same fade as on show and disables PDF export again.
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
    }

    private void animation() {

        // The fade raises the toolbar from half to full opacity over 400 ms and runs once, so
        // auto-reverse has no visible effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    //-----------Traitements
    @Override
    protected void validator() {
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @FXML
    private void annuler(ActionEvent event) {
    }

    @FXML
    private void exportDOC(ActionEvent event) {
    }

    //-----------Factory

    @Override
    protected void factoryDAO() {
    }

    //-----------Gestion de l'historique

    @Override
    public void historiqueUtilisateur() {
        // Prepares the history template linked to the shared history instance and the
        // "PrepaReddition" table; supprimer and valider fill in the rest before each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("PrepaReddition");
    }

    /**
     * Runs the load and the first save on a background task shown by Tache.pleaseWait, so the FX
     * thread stays free while the DAO is queried.
     */
    private void chargementListeDesRedditionsAPreparer() {
        Task task = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Chargement de la liste...");
                populateTvListePreppRedd();
                List<oldPreparationReddition> listAValider = new ArrayList<>();
                // Negative amounts are unticked at load time and left out of the initial save, so
                // they never count toward the total by default. The rows are the ones just loaded;
                // ticks and total are set on the FX thread.
                for (oldPreparationReddition prepRedd : listPrepRedd) {
                    if (prepRedd.getMontant().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) >= 0) {
                        listAValider.add(prepRedd);
                    } else {
                        // Each negative row is unticked on the FX thread because its selected
                        // property drives a table cell.
                        Platform.runLater(() -> prepRedd.setSelected(false));
                    }
                }
                // Stores the non-negative rows as the initial saved preparation right after
                // loading.
                DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
                Platform.runLater(() -> recalculDeSomme());
                updateMessage("Terminé");
                return true;
            }
        };
        Tache.pleaseWait(task);
    }

    /**
     * Saves the ticked rows among the table's current items, so rows hidden by the current filter
     * are left out of the save.
     */
    public void sauveEtatPreparation() {
        List<oldPreparationReddition> listAValider = new ArrayList<>();
        for (oldPreparationReddition prepRedd : tvListePrepRedd.getItems()) {
            if (prepRedd.getSelected() == true) {
                listAValider.add(prepRedd);
            }
        }
        DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
    }


}
