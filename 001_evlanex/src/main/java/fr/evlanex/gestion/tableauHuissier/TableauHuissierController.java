/*
 * Lets the user sort chart-of-accounts entries into five categories (Affectés, Office, TVA,
 * Honoraires, Propriétaires) and turns them into a situation report and a balance, both exported
 * to PDF. At startup the saved split is loaded, and every account already in a category is taken
 * out of the pool of available accounts. Each move made with the buttons or by drag and drop is
 * saved again straight away. Clicking a category row shows that category's own list in the
 * selected table, so edits there change the category itself. Balances are read for each account at
 * the date in the date picker.
 */
package fr.evlanex.gestion.tableauHuissier;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;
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
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Screen controller built on FicheController; listGp and ftToolBar come from that parent class and
 * are filled in by addGridPanesToClear and animation.
 */
public class TableauHuissierController extends FicheController {

    /**
     * Date used by every balance query and printed in both PDFs; dynamicController sets it to
     * today.
     */
    @FXML
    private DatePickerSmart dpsSituationComptable;

    /**
     * Holds the five category names as plain strings; clicking a row switches the content of
     * tvCompteSelectionnes.
     */
    @FXML
    private TableView<String> tvTypeComptes;
    @FXML
    private TableColumn<String, String> colType;

    /**
     * Shows the live list of the current category, so adding to or removing from its items changes
     * that category directly.
     */
    @FXML
    private TableView<PlanComptable> tvCompteSelectionnes;
    /**
     * Shows a copy of listeComptes, sometimes narrowed by the search field; it is rebuilt from
     * listeComptes after each button action.
     */
    @FXML
    private TableView<PlanComptable> tvCompteNonSelectionnes;

    @FXML
    private TableColumn<PlanComptable, String> colCompteSelec;
    @FXML
    private TableColumn<PlanComptable, String> colCompteNonSelec;

    @FXML
    private Label lblEcartComptesAffPro;
    @FXML
    private Label lblEcartComptesOffTVA;

    @FXML
    private Label lblBalanceHorsFonds;
    @FXML
    private Label lblBalanceTresoClients;

    @FXML
    private Label lblSituationComptable;

    @FXML
    private GridPane gpFiche;

    //panneau détail
    @FXML
    private GridPane gpDetails;

    @FXML
    private GridPane gpToolBar;

    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private Button btnExportPDFSituationComptable;

    @FXML
    private Button btnExportPDFBalanceHFTC;

    @FXML
    private TextField tfRecherche;

    //Liste des comptes
    private ObservableList<PlanComptable> comptesAffectes;
    /**
     * Each category list is the object shown by tvCompteSelectionnes while that category is
     * chosen, and is copied into listSr on every save.
     */
    private ObservableList<PlanComptable> comptesOffice;
    private ObservableList<PlanComptable> comptesHonoraires;
    private ObservableList<PlanComptable> comptesProprietaires;
    private ObservableList<PlanComptable> comptesTVA;

    //Situation comptable
    private SituationComptable situationComptable;
    /**
     * Rebuilt from scratch each time a PDF of the balance is made, so no totals carry over from
     * one export to the next.
     */
    private BalanceHFTC balanceHFTC;

    //Liste
    private List<PlanComptable> listeComptes;
    /**
     * The strings here must match the case labels in getListeComptesSelectionnes exactly, or
     * clicking that row does nothing.
     */
    private List<String> typesComptes;

    //Drag and Drop
    private Dragboard db;
    /**
     * The drag state is shared by the handlers of both account tables: draggedCompte is set when a
     * drag starts and replaced by the dropped content when it lands.
     */
    private ClipboardContent cc;
    private PlanComptable draggedCompte;

    /**
     * Created with the field, so it is still there if loading the saved split throws in initList.
     */
    private SerializableListComptesTableauHuissier listSr = new SerializableListComptesTableauHuissier();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: initList must fill typesComptes and listeComptes before initTableView
        // reads them, and animation builds ftToolBar for the toolbar show/hide handlers.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        initList();
        initTableView();
        animation();
    }


    /**
     * Only swaps which list the table shows and copies nothing, so later changes to the table's
     * items go straight into the matching category list; an unknown name leaves the table as it
     * was.
     */
    private void getListeComptesSelectionnes(String typeCompte) {
        switch (typeCompte) {
            case "Affectés":
                tvCompteSelectionnes.setItems(comptesAffectes);
                tvCompteSelectionnes.refresh();
                break;
            case "Office":
                tvCompteSelectionnes.setItems(comptesOffice);
                tvCompteSelectionnes.refresh();
                break;
            case "TVA":
                tvCompteSelectionnes.setItems(comptesTVA);
                tvCompteSelectionnes.refresh();
                break;
            case "Honoraires":
                tvCompteSelectionnes.setItems(comptesHonoraires);
                tvCompteSelectionnes.refresh();
                break;
            case "Propriétaires":
                tvCompteSelectionnes.setItems(comptesProprietaires);
                tvCompteSelectionnes.refresh();
                break;
        }
    }

    //Charge le plan comptable et retire les comptes déjà répartis par type
    private void initList() {
        // Full chart of accounts, loaded with the filter argument as given; the removeAll calls
        // below then cut it down to the accounts that are in no category yet.
        listeComptes = DAOFactory.getPlanComptableDAO().getListeObj("!A");
        typesComptes = new ArrayList<>();
        typesComptes.add("Affectés");
        typesComptes.add("Office");
        typesComptes.add("TVA");
        typesComptes.add("Honoraires");
        typesComptes.add("Propriétaires");
        try {
            // If reading throws IOException or ClassNotFoundException, listSr keeps its field
            // instance and the categories are filled from that.
            listSr = DAOFactory.getTableauHuissierDAO().getListeObjSauve();
        } catch (IOException | ClassNotFoundException e) {

        }
        // Each category is wrapped in a new observable list, and those lists are what the table
        // edits and the save later copies.
        comptesAffectes = FXCollections.observableArrayList(listSr.getComptesAffectes());
        comptesProprietaires = FXCollections.observableArrayList(listSr.getComptesProprietaires());
        comptesHonoraires = FXCollections.observableArrayList(listSr.getComptesHonoraires());
        comptesTVA = FXCollections.observableArrayList(listSr.getComptesTVA());
        comptesOffice = FXCollections.observableArrayList(listSr.getComptesOffice());

        // removeAll matches by PlanComptable.equals, so an account saved in a category only leaves
        // the available pool if it equals the freshly loaded instance.
        listeComptes.removeAll(comptesAffectes);
        listeComptes.removeAll(comptesOffice);
        listeComptes.removeAll(comptesProprietaires);
        listeComptes.removeAll(comptesTVA);
        listeComptes.removeAll(comptesHonoraires);
    }

    private void initTableView() {
        tvTypeComptes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvCompteNonSelectionnes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvCompteSelectionnes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        tvTypeComptes.setItems(FXCollections.observableArrayList(typesComptes));
        // A copy is used, so the table and listeComptes can differ until the next rebuild (see
        // deplacerCompte).
        tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));

        colType.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue()));

        colCompteSelec
                .setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getAffichage()));

        colCompteNonSelec
                .setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getAffichage()));

        // Only the type table gets its row factory here; eventForm already set the drag rows for
        // the two account tables.
        tvTypeComptes.setRowFactory(tvClasses -> {
            TableRow<String> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Clicks on empty filler rows below the last category are ignored.
                if (!row.isEmpty()) {
                    getListeComptesSelectionnes(row.getItem());
                }
            });

            return row;
        });

        // Picks "Affectés", the first entry, so the selected table has content before any click.
        tvTypeComptes.getSelectionModel().selectFirst();

        getListeComptesSelectionnes(tvTypeComptes.getSelectionModel().getSelectedItem());
    }

    @Override
    protected void eventForm() {
        // Runs from initialize before initList, which works because the handlers only read the
        // lists and tables when an event fires.
        dragAndDrop(tvCompteSelectionnes);
        dragAndDrop(tvCompteNonSelectionnes);
    }

    private void dragAndDrop(TableView<PlanComptable> tvComptes) {
        tvComptes.setRowFactory(tv -> {
            TableRow<PlanComptable> row = new TableRow<>();
            // The account leaves its source table as soon as the drag starts; if it lands nowhere,
            // onDragDone puts it back.
            row.setOnDragDetected(event -> {
                if (!row.isEmpty()) {
                    draggedCompte = row.getItem();
                    db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));
                    cc = new ClipboardContent();
                    // Puts the PlanComptable itself on the dragboard under the shared MIME type,
                    // so the drop handler of the other table can read it back.
                    cc.put(SidebarController.SERIALIZED_MIME_TYPE, draggedCompte);
                    db.setContent(cc);
                    deplacerCompte(tvComptes, draggedCompte, false);
                    event.consume();
                }
            });

            row.setOnDragDone(event -> {
                // After the drag ends, an account found in neither table was not placed by a drop,
                // so it goes back to the table it came from. Dropping onto the source table also
                // works: removed at start, then added back at the end.
                if (!(tvCompteSelectionnes.getItems().contains(draggedCompte)
                        || tvCompteNonSelectionnes.getItems().contains(draggedCompte))) {
                    deplacerCompte(tvComptes, draggedCompte, true);
                }
            });

            return row;

        });

        tvComptes.setOnDragOver(event -> {
            // Tests the dragboard carried by the event.
            if (event.getDragboard().hasContent(SidebarController.SERIALIZED_MIME_TYPE)) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                event.consume();
            }
        });

        tvComptes.setOnDragDropped(event -> {
            if (event.getDragboard().hasContent(SidebarController.SERIALIZED_MIME_TYPE)) {
                draggedCompte = (PlanComptable) event.getDragboard().getContent(SidebarController.SERIALIZED_MIME_TYPE);
                // The drop adds the account to the target table, and the split is saved only here,
                // not when the drag starts.
                deplacerCompte(tvComptes, draggedCompte, true);
                event.setDropCompleted(true);
                event.consume();
                sauvegardePreferencesComptes();
            }
        });
    }

    /**
     * The available table shows a copy of listeComptes, which the buttons and the search rebuild
     * it from, so a move to or from that table changes listeComptes too.
     */
    private void deplacerCompte(TableView<PlanComptable> tvComptes, PlanComptable compte, boolean ajout) {
        // ajout true adds, false removes; for the selected table this edits the current category
        // list, because that is the table's items object.
        if (ajout)
            tvComptes.getItems().add(compte);
        else
            tvComptes.getItems().remove(compte);
        if (tvComptes == tvCompteNonSelectionnes) {
            if (ajout)
                listeComptes.add(compte);
            else
                listeComptes.remove(compte);
        }
    }

    /**
     * Moves every selected available account into the current category. Clearing the search text
     * does not run rechercher, so the selection is still there for the removeAll that follows.
     */
    public void addCompte(Event event) {
        tvCompteSelectionnes.getItems().addAll(tvCompteNonSelectionnes.getSelectionModel().getSelectedItems());
        tvCompteNonSelectionnes.refresh();
        tfRecherche.clear();
        listeComptes.removeAll(tvCompteNonSelectionnes.getSelectionModel().getSelectedItems());
        tvCompteNonSelectionnes.refresh();
        // Rebuilding from listeComptes also drops any search filter that was showing.
        tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));
        tvCompteNonSelectionnes.refresh();
        sauvegardePreferencesComptes();
    }

    public void removeCompte(Event event) {
        // Pressing with nothing selected does nothing, and nothing is saved.
        PlanComptable planComptable = tvCompteSelectionnes.getSelectionModel().getSelectedItem();
        if (planComptable != null) {
            tvCompteSelectionnes.getItems().removeAll(tvCompteSelectionnes.getSelectionModel().getSelectedItems());
            tvCompteNonSelectionnes.refresh();
            tfRecherche.clear();
            // Only planComptable, the selection model's selected item, is added back to
            // listeComptes; the available table is then rebuilt from listeComptes.
            listeComptes.add(planComptable);
            tvCompteNonSelectionnes.refresh();
            tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));
            tvCompteNonSelectionnes.refresh();
            tvCompteSelectionnes.refresh();
            sauvegardePreferencesComptes();
        }

    }

    public void addAllCompte(Event event) {
        // With no search text, the whole pool moves into the category; with search text, only the
        // rows the filter currently shows move.
        if (tfRecherche.getText().trim().equals("")) {
            // A copy of listeComptes is added, so the removeAll calls below cannot change what was
            // just added to the category.
            tvCompteSelectionnes.getItems().addAll(FXCollections.observableArrayList(listeComptes));
            listeComptes.removeAll(tvCompteNonSelectionnes.getItems());
            tvCompteNonSelectionnes.getItems().removeAll(listeComptes);
            tvCompteNonSelectionnes.refresh();
            tvCompteNonSelectionnes.getItems().clear();
            tvCompteSelectionnes.refresh();
        } else {
            // Only the filtered rows leave listeComptes; the rebuild below then shows the accounts
            // the search had hidden.
            listeComptes.removeAll(tvCompteNonSelectionnes.getItems());
            tvCompteSelectionnes.getItems().addAll(tvCompteNonSelectionnes.getItems());
            tfRecherche.clear();
            tvCompteSelectionnes.refresh();
            tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));
            tvCompteNonSelectionnes.refresh();
            tvCompteSelectionnes.refresh();
        }
        sauvegardePreferencesComptes();
    }

    public void removeAllCompte(Event event) {
        // Both branches give every account of the current category back to listeComptes, rebuild
        // the available table from it and empty the category; the search field is cleared only
        // when it had text.
        if (tfRecherche.getText().trim().equals("")) {
            listeComptes.addAll(tvCompteSelectionnes.getItems());
            tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));
            tvCompteSelectionnes.getItems().removeAll(listeComptes);
            tvCompteNonSelectionnes.refresh();
            tvCompteSelectionnes.getItems().clear();
            tvCompteSelectionnes.refresh();
        } else {
            listeComptes.addAll(tvCompteSelectionnes.getItems());
            tvCompteSelectionnes.getItems().clear();
            tvCompteSelectionnes.refresh();
            tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(listeComptes));
            tfRecherche.clear();
            tvCompteNonSelectionnes.refresh();
        }
        sauvegardePreferencesComptes();
    }


    /**
     * Adds to the balance the TVA, Honoraires and Office accounts plus whatever the available
     * table shows right now, so an active search narrows that last group. Affectés and
     * Propriétaires accounts are left out.
     */
    private void creationBalanceHorsFondsEtTresorerieClient() {
        balanceHFTC = new BalanceHFTC();
        calculSoldeComptesBalanceHFTC(comptesTVA);
        calculSoldeComptesBalanceHFTC(comptesHonoraires);
        calculSoldeComptesBalanceHFTC(comptesOffice);
        calculSoldeComptesBalanceHFTC(tvCompteNonSelectionnes.getItems());
    }

    /**
     * Builds a new report with the four categories at the date picker value; Honoraires accounts
     * are not part of it. Must run before majLabelEcarts reads situationComptable.
     */
    private void creationSituationComptable() {
        situationComptable = new SituationComptable();
        situationComptableComptesProprietaires();
        situationComptableComptesAffectes();
        situationComptableComptesOffice();
        situationComptableComptesTVA();
    }

    private void situationComptableComptesProprietaires() {
        List<CompteProprietaire> comptesProprietaireSituationComptable = new ArrayList<>();
        for (PlanComptable pc : comptesProprietaires) {
            CompteProprietaire cp = new CompteProprietaire(pc);

            BigDecimalCompta balanceCompte;
            // Accounts of type "C" get their balance from the centralising query, which is given
            // the whole PlanComptable; other accounts are queried by number.
            if (pc.getType().equals("C"))
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompteCentralisateur(pc, dpsSituationComptable.getValue());
            else
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompte(pc.getNumPlanComptable(), dpsSituationComptable.getValue());
            // An account with a null balance is left out of the report; the others are stored with
            // the sign turned, so 150.00 becomes -150.00, in both amount fields.
            if (balanceCompte != null) {
                balanceCompte = new BigDecimalCompta(BigDecimal.ZERO).subtract(balanceCompte);
                cp.setMontantComptaGenerale(balanceCompte);
                cp.setMontantBalanceDossiers(balanceCompte);
                comptesProprietaireSituationComptable.add(cp);
            }
        }
        situationComptable.setComptesProprietaires(comptesProprietaireSituationComptable);
    }

    private void situationComptableComptesAffectes() {
        List<CompteAffecte> comptesAffectesSituationComptable = new ArrayList<>();
        for (PlanComptable pc : comptesAffectes) {
            CompteAffecte ca = new CompteAffecte(pc);

            // Affectés and Office accounts keep the balance as read, with no sign change, and each
            // also gets its lettered credit and debit totals at the same date.
            BigDecimalCompta balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompte(pc.getNumPlanComptable(), dpsSituationComptable.getValue());
            if (balanceCompte != null) {
                ca.setMontantComptaGenerale(balanceCompte);
                ca.setMontantRapproBancaireCredit(DAOFactory.getLigneEcritureDAO().getSoldeLettreCredit(pc, dpsSituationComptable.getValue()));
                ca.setMontantRapproBancaireDebit(DAOFactory.getLigneEcritureDAO().getSoldeLettreDebit(pc, dpsSituationComptable.getValue()));
                comptesAffectesSituationComptable.add(ca);
            }
        }
        situationComptable.setComptesAffectes(comptesAffectesSituationComptable);
    }

    private void situationComptableComptesOffice() {
        List<CompteOffice> comptesOfficeSituationComptable = new ArrayList<>();
        for (PlanComptable pc : comptesOffice) {
            CompteOffice co = new CompteOffice(pc);

            BigDecimalCompta balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompte(pc.getNumPlanComptable(), dpsSituationComptable.getValue());
            if (balanceCompte != null) {
                co.setMontantComptaGenerale(balanceCompte);
                co.setMontantRapproBancaireCredit(DAOFactory.getLigneEcritureDAO().getSoldeLettreCredit(pc, dpsSituationComptable.getValue()));
                co.setMontantRapproBancaireDebit(DAOFactory.getLigneEcritureDAO().getSoldeLettreDebit(pc, dpsSituationComptable.getValue()));
                comptesOfficeSituationComptable.add(co);
            }
        }
        situationComptable.setComptesOffices(comptesOfficeSituationComptable);
    }

    private void situationComptableComptesTVA() {
        List<CompteTVA> comptesTVASituationComptable = new ArrayList<>();
        for (PlanComptable pc : comptesTVA) {
            CompteTVA ct = new CompteTVA(pc);

            BigDecimalCompta balanceCompte;
            if (pc.getType().equals("C"))
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompteCentralisateur(pc, dpsSituationComptable.getValue());
            else
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompte(pc.getNumPlanComptable(), dpsSituationComptable.getValue());
            if (balanceCompte != null) {
                // The same sign turn as the Propriétaires accounts: a balance of -80.00 is stored
                // as 80.00, as both amounts.
                balanceCompte = new BigDecimalCompta(BigDecimal.ZERO).subtract(balanceCompte);
                ct.setMontantComptaGenerale(balanceCompte);
                ct.setMontantBalanceDossiers(balanceCompte);
                comptesTVASituationComptable.add(ct);
            }
        }
        situationComptable.setComptesTVA(comptesTVASituationComptable);
    }

    @FXML
    private void majSituationComptableEcarts() {
        creationSituationComptable();
        majLabelEcarts();
    }

    /**
     * Assumes situationComptable has been built; before the first build it is null.
     */
    private void majLabelEcarts() {
        lblEcartComptesAffPro.setText(UtilForm.convertBigDecimalComptaToString(situationComptable.getEcartTotalComptesProprietairesComptesAffectes()) + " €");
        lblEcartComptesOffTVA.setText(UtilForm.convertBigDecimalComptaToString(situationComptable.getEcartTotalComptesOfficeComptesTVA()) + " €");
    }

    //Sauvegarde de la répartition des comptes par type
    private void sauvegardePreferencesComptes() {
        // Copies each observable list into a new ArrayList before handing it to listSr and saving
        // it through the DAO.
        listSr.setComptesAffectes(new ArrayList<>(comptesAffectes));
        listSr.setComptesOffice(new ArrayList<>(comptesOffice));
        listSr.setComptesHonoraires(new ArrayList<>(comptesHonoraires));
        listSr.setComptesTVA(new ArrayList<>(comptesTVA));
        listSr.setComptesProprietaires(new ArrayList<>(comptesProprietaires));
        DAOFactory.getTableauHuissierDAO().sauveComptesTableauHuissier(listSr);
    }

    public void genererPdfSituationComptable(ActionEvent actionEvent) {

        // The report is built on the calling thread before the task exists, so the PDF and the
        // labels updated below show the same snapshot.
        creationSituationComptable();

        Task taskPDF = new Task() {

            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                List<SituationComptable> listToPrint = new ArrayList<>();
                listToPrint.add(situationComptable);
                // These four keys are the parameters passed to the report; Date is the picker
                // value in the standard text format.
                HashMap parametres = new HashMap<>();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("Date", UtilForm.convertDateToStringStandardFormat(dpsSituationComptable.getValue()));
                String dir = DirDocGeneraux.TableauHuissier.name();
                // The message that ExportPDF.makePDF returns becomes the task message once export
                // ends.
                String msg = ExportPDF.makePDF("SituationComptable", "SituationComptable", dir, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };
        // The labels are updated before the task is handed over, so they show the figures that go
        // into the PDF.
        majLabelEcarts();
        Tache.pleaseWaitPDF(taskPDF);
    }

    public void genererPdfBalanceHFTC(ActionEvent actionEvent) {

        Task taskPDF = new Task() {

            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                // Unlike the situation report, the balance is built inside call, so its accounts
                // and date are read when the task runs.
                creationBalanceHorsFondsEtTresorerieClient();
                List<BalanceHFTC> listToPrint = new ArrayList<>();
                listToPrint.add(balanceHFTC);
                HashMap parametres = new HashMap<>();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("Date", UtilForm.convertDateToStringStandardFormat(dpsSituationComptable.getValue()));
                String dir = DirDocGeneraux.TableauHuissier.name();
                String msg = ExportPDF.makePDF("BalanceHorsFondsEtTresorerieClients", "BalanceHorsFondsEtTresorerieClients", dir, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Adds one line for each account with a non-null balance, with its sign turned (200.00 is
     * stored as -200.00), onto the list held by the current balanceHFTC.
     */
    private void calculSoldeComptesBalanceHFTC(ObservableList<PlanComptable> comptesBalanceHFTC) {
        for (PlanComptable pc : comptesBalanceHFTC) {
            CompteBalanceHFTC ct = new CompteBalanceHFTC(pc);

            BigDecimalCompta balanceCompte;
            if (pc.getType().equals("C"))
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompteCentralisateur(pc, dpsSituationComptable.getValue());
            else
                balanceCompte = DAOFactory.getTableauHuissierDAO().getSoldeCompte(pc.getNumPlanComptable(), dpsSituationComptable.getValue());
            if (balanceCompte != null) {
                balanceCompte = new BigDecimalCompta(BigDecimal.ZERO).subtract(balanceCompte);
                ct.setSolde(balanceCompte);
                balanceHFTC.getComptesBalanceHFTC().add(ct);
            }
        }
    }

    @Override
    protected void addGridPanesToClear() {
        // gpDetails is registered with the parent, and the same list is passed to resizeForm in
        // dynamicController.
        listGp.add(gpDetails);
    }

    /**
     * Left empty: each DAO is reached through a static DAOFactory call where it is used.
     */
    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void dynamicController() {
        // The layout helper resizes gpFiche and the registered grid panes; the style class marks
        // the export controls in the toolbar.
        TableauHuissierDynamicController clotureQuotidienneDC = new TableauHuissierDynamicController();
        clotureQuotidienneDC.resizeForm(gpFiche, listGp);
        lblSituationComptable.getStyleClass().add("rbExport");
        lblBalanceHorsFonds.getStyleClass().add("rbExport");
        lblBalanceTresoClients.getStyleClass().add("rbExport");
        dpsSituationComptable.getStyleClass().add("rbExport");
        // Defaults the date to today, so exports work without the user picking a date.
        dpsSituationComptable.setValue(LocalDate.now());
    }

    @Override
    protected void updateOrCreate() {

    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as the open/closed flag; the handler does nothing if the toolbar is
        // already open.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            // Opened, the toolbar takes columns 1 and 2 of row 0; closed, it shrinks back to
            // column 2 alone.
            gpFiche.add(gpToolBar, 1, 0, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDFSituationComptable.setDisable(false);
            btnExportPDFBalanceHFTC.setDisable(false);
            lblSituationComptable.setDisable(false);
            dpsSituationComptable.setDisable(false);
            lblBalanceHorsFonds.setDisable(false);
            lblBalanceTresoClients.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Reverses toolBarEditionDetailsShow and disables the export controls again, so they
        // cannot be used while the toolbar is folded.
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 2, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDFSituationComptable.setDisable(true);
            btnExportPDFBalanceHFTC.setDisable(true);
            lblSituationComptable.setDisable(true);
            dpsSituationComptable.setDisable(true);
            lblBalanceHorsFonds.setDisable(true);
            lblBalanceTresoClients.setDisable(true);
        }
    }

    private void animation() {
        // A 400 ms fade from half to full opacity, run once on every open or close; with one
        // cycle, auto-reverse has no effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    public void rechercher(KeyEvent keyEvent) {
        // With an empty pool there is nothing to filter, and the table is left as it is.
        if (listeComptes == null || listeComptes.isEmpty())
            return;
        // Filters a fresh copy of listeComptes on each key event, so the pool itself never shrinks
        // because of a search.
        SortedList<PlanComptable> sortedList = new SortedList<>(FXCollections.observableArrayList(listeComptes)
                .filtered(new Predicate<PlanComptable>() {

                    @Override
                    public boolean test(PlanComptable pco) {

                        String recherche = tfRecherche.getText();

                        boolean valid = true;

                        if (!recherche.isEmpty()) {

                            // Words are split on single spaces; an account must match every word,
                            // either inside its general account number (case-sensitive) or inside
                            // its lowercased label. Example: "401 dupont" keeps an account only if
                            // "401" and "dupont" both match. Two spaces in a row give an empty
                            // word, which matches everything.
                            String[] motsCles = recherche.split(" ");

                            for (String motCle : motsCles) {

                                // A failed word ends the loop with valid false, so one miss
                                // rejects the account.
                                if (!valid)
                                    break;

                                valid = pco.getNumCompteGeneral().contains(motCle);

                                valid |= pco.getLib().toLowerCase().contains(motCle.toLowerCase());
                            }
                        }
                        return valid;
                    }
                }));

        // Binding to the table's comparator sorts the filtered rows by the current column sort;
        // the table then gets a copy taken in that order.
        sortedList.comparatorProperty().bind(tvCompteNonSelectionnes.comparatorProperty());
        tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(sortedList));
        tvCompteNonSelectionnes.refresh();
    }
}
