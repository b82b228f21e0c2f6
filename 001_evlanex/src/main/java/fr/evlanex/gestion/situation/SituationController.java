/*
 * Lets the user sort chart-of-accounts entries into four categories, each with its own DAO code
 * from 1 to 4, and saves every change through the plan-comptable DAO. It then builds a Situation
 * from each assigned account's debit and credit balance between two dates and hands a PDF export
 * task to Tache. The left table lists the category labels, and choosing one puts that category's
 * observable list into the right table. The middle table shows listeComptes, the accounts that
 * belong to no category. The move handlers edit these lists in memory first and then persist
 * through getID. getID reads typeCompteAffiche, so a category must be on display before any add or
 * remove runs.
 */
package fr.evlanex.gestion.situation;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.tableauHuissier.CompteProprietaire;

import java.net.URL;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

/**
 * Every abstract hook inherited from FicheController is overridden empty here. initialize is the
 * only lifecycle method that does any work, and it calls super first.
 */
public class SituationController extends FicheController {


    /**
     * Holds the four category labels from typesComptes. Choosing a row swaps what
     * tvCompteSelectionnes shows.
     */
    @FXML
    private TableView<String> tvTypeComptes;
    @FXML
    private TableColumn<String, String> colType;

    /**
     * Shows the current category's observable list itself, not a copy. Adding to or removing from
     * getItems() therefore edits comptesProprietaires, comptesHonoraires, comptesAttente or
     * comptesBanque directly, and the situation builders read those same lists.
     */
    @FXML
    private TableView<PlanComptable> tvCompteSelectionnes;

    /**
     * Always shows a fresh copy of listeComptes, or a filtered and sorted copy of it after a
     * search. The copy is rebuilt after each change, so editing these items alone never changes
     * listeComptes.
     */
    @FXML
    private TableView<PlanComptable> tvCompteNonSelectionnes;

    @FXML
    private TableColumn<PlanComptable, String> colCompteSelec;

    @FXML
    private TableColumn<PlanComptable, String> colCompteNonSelec;

    @FXML
    private TextField tfRecherche;

    @FXML
    private DatePickerSmart dpDateDu;

    @FXML
    private DatePickerSmart dpDateAu;

    /**
     * One live list per category. These lists are both the contents of the right table and the
     * accounts the situation builders iterate over.
     */
    private ObservableList<PlanComptable> comptesProprietaires;
    private ObservableList<PlanComptable> comptesHonoraires;
    private ObservableList<PlanComptable> comptesAttente;
    private ObservableList<PlanComptable> comptesBanque;

    /**
     * Raw results from the DAO. They are used only to seed the observable lists in initList.
     */
    private List<PlanComptable> listProprietaires;
    private List<PlanComptable> listHonoraires;
    private List<PlanComptable> listAttente;
    private List<PlanComptable> listBanque;
    /**
     * Accounts not assigned to any category. This list is the source for the middle table and for
     * every search.
     */
    private List<PlanComptable> listeComptes;
    private List<String> typesComptes;

    private Situation situation;

    /**
     * Category code from 1 to 4 set by getID. It stays 0 when the displayed label matches none,
     * and 0 blocks every DAO write.
     */
    private int id;
    /**
     * The label last passed to getListeComptesSelectionnes. It is null until the first call, which
     * initTableView makes.
     */
    private String typeCompteAffiche;
    /**
     * Seed for each debit and credit sum. The builders replace their totals with the result of add
     * rather than changing this value.
     */
    private BigDecimalCompta zero = new BigDecimalCompta(0.0);

    /**
     * initList must run before initTableView, because the table setup reads typesComptes and
     * listeComptes. The two dates default to the company's fiscal year.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.initList();
        this.initTableView();
        this.dpDateDu.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        this.dpDateAu.setValue(SocieteController.getMySociete().getFinExerciceComptable());
    }


    /**
     * Records the label for getID, then points the right table at the matching list. An unknown
     * label is still recorded but leaves the table unchanged, and getID then yields 0.
     */
    private void getListeComptesSelectionnes(String typeCompte) {

        this.typeCompteAffiche = typeCompte;
        switch (typeCompte) {

            case "Propriétaires":
                this.tvCompteSelectionnes.setItems(this.comptesProprietaires);
                this.tvCompteSelectionnes.refresh();
                break;
            case "Honoraires":
                this.tvCompteSelectionnes.setItems(this.comptesHonoraires);
                this.tvCompteSelectionnes.refresh();
                break;
            case "Attente":
                this.tvCompteSelectionnes.setItems(this.comptesAttente);
                this.tvCompteSelectionnes.refresh();
                break;
            case "Banque":
                this.tvCompteSelectionnes.setItems(this.comptesBanque);
                this.tvCompteSelectionnes.refresh();
                break;
        }

    }

    /**
     * Loads every account using the "!A" argument, plus each category's accounts by codes 1 to 4,
     * the same codes getID produces. It then strips category members from the full list using
     * equals. For example, a full list of 10 accounts with 3 in Banque and none elsewhere leaves 7
     * in the middle table.
     */
    private void initList() {
        this.listeComptes = DAOFactory.getPlanComptableDAO().getListeObj("!A");
        this.listProprietaires = DAOFactory.getPlanComptableDAO().getListeCompte(1);
        this.listHonoraires = DAOFactory.getPlanComptableDAO().getListeCompte(2);
        this.listAttente = DAOFactory.getPlanComptableDAO().getListeCompte(3);
        this.listBanque = DAOFactory.getPlanComptableDAO().getListeCompte(4);
        this.typesComptes = new ArrayList<>();
        this.typesComptes.add("Propriétaires");
        this.typesComptes.add("Honoraires");
        this.typesComptes.add("Attente");
        this.typesComptes.add("Banque");

        this.comptesProprietaires = FXCollections.observableArrayList(this.listProprietaires);
        this.comptesHonoraires = FXCollections.observableArrayList(this.listHonoraires);
        this.comptesAttente = FXCollections.observableArrayList(this.listAttente);
        this.comptesBanque = FXCollections.observableArrayList(this.listBanque);

        this.listeComptes.removeAll(this.comptesProprietaires);
        this.listeComptes.removeAll(this.comptesHonoraires);
        this.listeComptes.removeAll(this.comptesAttente);
        this.listeComptes.removeAll(this.comptesBanque);

    }

    /**
     * Configures all three tables and fills the middle one from a copy of listeComptes. It ends by
     * selecting the first category so that typeCompteAffiche is set.
     */
    private void initTableView() {
        this.tvTypeComptes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        this.tvCompteNonSelectionnes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        this.tvCompteSelectionnes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        this.tvTypeComptes.setItems(FXCollections.observableArrayList(this.typesComptes));
        this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));


        // Category rows display the label string itself, and both account columns display
        // getAffichage.
        colType.setCellValueFactory(
                (TableColumn.CellDataFeatures<String, String> cellData) ->
                        new ReadOnlyStringWrapper(cellData.getValue()));

        colCompteSelec.setCellValueFactory(
                (TableColumn.CellDataFeatures<PlanComptable, String> cellData) ->
                        new ReadOnlyStringWrapper(cellData.getValue().getAffichage()));

        colCompteNonSelec.setCellValueFactory(
                (TableColumn.CellDataFeatures<PlanComptable, String> cellData) ->
                        new ReadOnlyStringWrapper(cellData.getValue().getAffichage()));

        // A mouse click on a non-empty row switches the category, and so does selection moved by
        // keyboard.
        tvTypeComptes.setRowFactory(tvClasses -> {
            final TableRow<String> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    this.getListeComptesSelectionnes(row.getItem());
                }
            });
            return row;
        });
        // The new value is null when the selection is cleared. The guard skips that case, because
        // switching on a null label would throw.
        this.tvTypeComptes.getSelectionModel().selectedItemProperty().addListener((obs, ancienType, nouveauType) -> {
            if (nouveauType != null)
                this.getListeComptesSelectionnes(nouveauType);
        });

       // getID switches on the type shown in the right table. Selecting the first row here sets it
       // and fills the right table before any click.
       this.tvTypeComptes.getSelectionModel().selectFirst();

       this.getListeComptesSelectionnes(this.tvTypeComptes.getSelectionModel().getSelectedItem());
    }

    /**
     * Resets id to 0 before matching, so an unrecognised label turns off persistence. A null
     * typeCompteAffiche would throw in the switch, which is why initTableView always sets it
     * first.
     */
    private void getID() {
        this.id = 0;
        switch (this.typeCompteAffiche) {

            case "Propriétaires":
                this.id = 1;
                break;
            case "Honoraires":
                this.id = 2;
                break;
            case "Attente":
                this.id = 3;
                break;
            case "Banque":
                this.id = 4;
                break;
        }
    }

    /**
     * Moves every selected row of the middle table into the current category, removes those rows
     * from listeComptes and rebuilds the middle table. Rebuilding also drops any search filter,
     * which is why the search field is cleared.
     */
    public void addCompte(Event event) {

        // Captured before setItems replaces the middle table's list, because that replacement
        // discards the selection.
        PlanComptable planComptable = this.tvCompteNonSelectionnes.getSelectionModel().getSelectedItem();
        this.tvCompteSelectionnes.getItems().addAll(this.tvCompteNonSelectionnes.getSelectionModel().getSelectedItems());
        this.tvCompteNonSelectionnes.refresh();
        this.tfRecherche.clear();
        // Still reads the old selection. It has to run before the setItems call below, which
        // resets it.
        this.listeComptes.removeAll(this.tvCompteNonSelectionnes.getSelectionModel().getSelectedItems());
        this.tvCompteNonSelectionnes.refresh();
        this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));
        this.tvCompteNonSelectionnes.refresh();
        this.getID();

        // Writes only when a category code is known and a row was selected. With no selection, the
        // addAll above moved nothing.
        if (this.id != 0 && planComptable != null)
            DAOFactory.getPlanComptableDAO().addListeCompte(this.id, planComptable);


    }


    /**
     * Moves the focused account back to the end of listeComptes, rebuilds the middle table without
     * any filter, and then deletes the link for the current code. With nothing selected, the
     * method does nothing.
     */
    public void removeCompte(Event event) {

        PlanComptable planComptable = this.tvCompteSelectionnes.getSelectionModel().getSelectedItem();

        if (planComptable != null) {
            this.tvCompteSelectionnes.getItems().removeAll(this.tvCompteSelectionnes.getSelectionModel().getSelectedItems());
            this.tvCompteNonSelectionnes.refresh();
            this.tfRecherche.clear();
            this.listeComptes.add(planComptable);
            this.tvCompteNonSelectionnes.refresh();
            this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));
            this.tvCompteNonSelectionnes.refresh();
            this.tvCompteSelectionnes.refresh();
            this.getID();


            if (this.id != 0)
                DAOFactory.getPlanComptableDAO().deleteListeCompte(this.id, planComptable);
        }


    }

    /**
     * Moves either all unassigned accounts or, while a search is active, only the rows the search
     * currently shows. The final loop then passes every account in the category list to
     * addListeCompte, including accounts that were already in it.
     */
    public void addAllCompte(Event event) {

        // Whitespace-only text counts as empty after trim. A search of "  " therefore moves all of
        // listeComptes.
        if (this.tfRecherche.getText().trim().equals("")) {
            this.tvCompteSelectionnes.getItems().addAll(FXCollections.observableArrayList(this.listeComptes));
            // With no search active, the middle table holds every account in listeComptes, so this
            // call empties listeComptes.
            this.listeComptes.removeAll(this.tvCompteNonSelectionnes.getItems());
            this.tvCompteNonSelectionnes.getItems().removeAll(this.listeComptes);
            this.tvCompteNonSelectionnes.refresh();
            this.tvCompteNonSelectionnes.getItems().clear();
            this.tvCompteSelectionnes.refresh();

        } else {


            // Only the visible, filtered rows leave listeComptes. Rows hidden by the search stay
            // unassigned and reappear when the table is rebuilt below.
            this.listeComptes.removeAll(this.tvCompteNonSelectionnes.getItems());
            this.tvCompteSelectionnes.getItems().addAll(this.tvCompteNonSelectionnes.getItems());
            this.tfRecherche.clear();
            this.tvCompteSelectionnes.refresh();

            this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));
            this.tvCompteNonSelectionnes.refresh();
            this.tvCompteSelectionnes.refresh();
        }

        this.getID();
        // This is the live category list, so it already contains the accounts just moved.
        List<PlanComptable> planComptableList = this.tvCompteSelectionnes.getItems();

        if (this.id != 0 && !planComptableList.isEmpty()) {

            for (PlanComptable planComptable : planComptableList) {
                if (planComptable != null)
                    DAOFactory.getPlanComptableDAO().addListeCompte(this.id, planComptable);
            }
        }



    }


    /**
     * Both branches return every account in the current category to listeComptes and leave the
     * category list empty, whatever the search text is. After that, the delete loop walks the
     * rebuilt middle table, which now holds all of listeComptes.
     */
    public void removeAllCompte(Event event) {


        if (this.tfRecherche.getText().trim().equals("")) {

            this.listeComptes.addAll(this.tvCompteSelectionnes.getItems());
            this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));
            // Every item was just copied into listeComptes, so this call empties the right table's
            // list, the same as the clear below.
            this.tvCompteSelectionnes.getItems().removeAll(this.listeComptes);
            this.tvCompteNonSelectionnes.refresh();
            this.tvCompteSelectionnes.getItems().clear();
            this.tvCompteSelectionnes.refresh();


        } else {

            this.listeComptes.addAll(this.tvCompteSelectionnes.getItems());
            this.tvCompteSelectionnes.getItems().clear();
            this.tvCompteSelectionnes.refresh();
            this.tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(this.listeComptes));
            this.tfRecherche.clear();
            this.tvCompteNonSelectionnes.refresh();
        }
        this.getID();
        List<PlanComptable> planComptableList = this.tvCompteNonSelectionnes.getItems();

        if (this.id != 0 && !planComptableList.isEmpty()) {

            for (PlanComptable planComptable : planComptableList) {
                if (planComptable != null)
                    DAOFactory.getPlanComptableDAO().deleteListeCompte(this.id, planComptable);
            }
        }


    }


    /**
     * Runs on each key press and rebuilds the middle table from listeComptes. Each space-separated
     * word must appear in the account number (case-sensitive) or in the label (case-insensitive).
     * For example, "512 banque" keeps an account only if both "512" and "banque" match one of the
     * two fields. An empty search keeps every row.
     */
    @FXML
    public void rechercher(KeyEvent keyEvent) {
        // With no unassigned accounts, the table is left as it is.
        if (this.listeComptes == null || this.listeComptes.isEmpty()) return;
        SortedList<PlanComptable> sortedList = new SortedList<>(
                FXCollections.observableArrayList(this.listeComptes)
                        .filtered(new Predicate<PlanComptable>() {
                            @Override
                            public boolean test(PlanComptable pco) {
                                String recherche = tfRecherche.getText();
                                boolean valid = true;
                                if (!recherche.isEmpty()) {
                                    // Splitting on a single space means two spaces in a row
                                    // produce an empty word. An empty word is contained in every
                                    // string, so it matches every account.
                                    String[] motsCles = recherche.split(" ");
                                    for (String motCle : motsCles) {
                                        // A word that failed stops the scan. Otherwise the result
                                        // of the last word is returned, so together the words act
                                        // as an AND.
                                        if (!valid)
                                            return valid;
                                        valid = pco.getNumCompteGeneral().contains(motCle);
                                        valid |= pco.getLib().toLowerCase().contains(motCle.toLowerCase());
                                    }
                                }
                                return valid;
                            }

                        })

        );

        // The bound comparator orders the SortedList when the copy below is made. The copy keeps
        // that order and is not bound itself.
        sortedList.comparatorProperty().bind(tvCompteNonSelectionnes.comparatorProperty());
        tvCompteNonSelectionnes.setItems(FXCollections.observableArrayList(sortedList));
        tvCompteNonSelectionnes.refresh();

    }


    /**
     * A new Situation is created on each call, and the four builders each fill their own section.
     * An SQLException from any balance query stops the build and reaches the caller.
     */
    private void creationSituationComptable() throws SQLException {
        this.situation = new Situation();
        this.situationComptesProprietaire();
        this.situationComptesHonoraire();
        this.situationComptesAttente();
        this.situationComptesBanque();
    }


    /**
     * For each account in the category, asks for its balance between the two picked dates. An
     * account whose balance comes back null is left out of both the list and the totals. For
     * example, accounts with debit 100 and credit 40, and debit 0 and credit 60, give a total
     * debit of 100 and a total credit of 100.
     */
    private void situationComptesProprietaire() throws SQLException {
        List<CompteProprietaire> comptesProprietaireSituation = new ArrayList<>();
        BigDecimalCompta totalCredit = this.zero;
        BigDecimalCompta totalDebit = this.zero;

        CompteProprietaire compteProprietaire;
        LigneEcritureDetaillee balanceCompte;

        for (PlanComptable planComptable : this.comptesProprietaires) {
            compteProprietaire = new CompteProprietaire(planComptable);
            balanceCompte = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptable, dpDateDu.getValue(), dpDateAu.getValue());

            if (balanceCompte != null) {
                compteProprietaire.setDebiteur(balanceCompte.getMontantDebit());
                compteProprietaire.setCrediteur(balanceCompte.getMontantCredit());

                comptesProprietaireSituation.add(compteProprietaire);
                totalCredit = totalCredit.add(balanceCompte.getMontantCredit());
                totalDebit = totalDebit.add(balanceCompte.getMontantDebit());
            }
        }

        this.situation.setCreditProprietaire(totalCredit);
        this.situation.setDebitProprietaire(totalDebit);
        this.situation.setComptesProprietaires(comptesProprietaireSituation);
    }


    /**
     * Same steps as the owner builder, applied to comptesHonoraires. Accounts with a null balance
     * are skipped.
     */
    private void situationComptesHonoraire() throws SQLException {
        List<CompteHonoraire> comptesHonoraireSituation = new ArrayList<>();
        BigDecimalCompta totalCredit = this.zero;
        BigDecimalCompta totalDebit = this.zero;

        CompteHonoraire compteHonoraire;
        LigneEcritureDetaillee balanceCompte;

        for (PlanComptable planComptable : this.comptesHonoraires) {
            compteHonoraire = new CompteHonoraire(planComptable);
            balanceCompte = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptable, dpDateDu.getValue(), dpDateAu.getValue());

            if (balanceCompte != null) {
                compteHonoraire.setDebiteur(balanceCompte.getMontantDebit());
                compteHonoraire.setCrediteur(balanceCompte.getMontantCredit());

                comptesHonoraireSituation.add(compteHonoraire);
                totalCredit = totalCredit.add(balanceCompte.getMontantCredit());
                totalDebit = totalDebit.add(balanceCompte.getMontantDebit());
            }
        }

        this.situation.setCreditHonoraire(totalCredit);
        this.situation.setDebitHonoraire(totalDebit);
        this.situation.setComptesHonoraires(comptesHonoraireSituation);
    }

    /**
     * Same steps as the owner builder, applied to comptesAttente. Accounts with a null balance are
     * skipped.
     */
    private void situationComptesAttente() throws SQLException {
        List<CompteAttente> comptesAttenteSituation = new ArrayList<>();
        BigDecimalCompta totalCredit = this.zero;
        BigDecimalCompta totalDebit = this.zero;

        CompteAttente compteAttente;
        LigneEcritureDetaillee balanceCompte;

        for (PlanComptable planComptable : this.comptesAttente) {
            compteAttente = new CompteAttente(planComptable);
            balanceCompte = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptable, dpDateDu.getValue(), dpDateAu.getValue());

            if (balanceCompte != null) {
                compteAttente.setDebiteur(balanceCompte.getMontantDebit());
                compteAttente.setCrediteur(balanceCompte.getMontantCredit());

                comptesAttenteSituation.add(compteAttente);

                totalCredit = totalCredit.add(balanceCompte.getMontantCredit());
                totalDebit = totalDebit.add(balanceCompte.getMontantDebit());
            }
        }

        this.situation.setCreditAttente(totalCredit);
        this.situation.setDebitAttente(totalDebit);
        this.situation.setComptesAttente(comptesAttenteSituation);
    }


    /**
     * Same steps as the owner builder, applied to comptesBanque. Accounts with a null balance are
     * skipped.
     */
    private void situationComptesBanque() throws SQLException {
        List<CompteBanque> comptesBanqueSituationComptable = new ArrayList<>();
        BigDecimalCompta totalCredit = this.zero;
        BigDecimalCompta totalDebit = this.zero;

        CompteBanque compteBanque;
        LigneEcritureDetaillee balanceCompte;

        for (PlanComptable planComptable : this.comptesBanque) {
            compteBanque = new CompteBanque(planComptable);
            balanceCompte = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptable, dpDateDu.getValue(), dpDateAu.getValue());

            if (balanceCompte != null) {
                compteBanque.setDebiteur(balanceCompte.getMontantDebit());
                compteBanque.setCrediteur(balanceCompte.getMontantCredit());

                comptesBanqueSituationComptable.add(compteBanque);
                totalCredit = totalCredit.add(balanceCompte.getMontantCredit());
                totalDebit = totalDebit.add(balanceCompte.getMontantDebit());
            }
        }

        this.situation.setCreditBanque(totalCredit);
        this.situation.setDebitBanque(totalDebit);
        this.situation.setComptesBanque(comptesBanqueSituationComptable);
    }


    /**
     * Builds the Situation on the calling thread, running every balance query before the task
     * exists. The task then reads that Situation and both date pickers when its call method runs.
     */
    public void genererPdfSituationComptable(ActionEvent actionEvent) throws SQLException {
        this.creationSituationComptable();

        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {

                updateMessage("Préparation du PDF...");
                List<Situation> listToPrint = new ArrayList<>();
                listToPrint.add(situation);
                HashMap parametres = new HashMap<>();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("DateDu", UtilForm.convertDateToStringStandardFormat(dpDateDu.getValue()));
                parametres.put("DateAu", UtilForm.convertDateToStringStandardFormat(dpDateAu.getValue()));
                // True only when total credit and total debit compare as equal. For example,
                // credits of 150 against debits of 150 give true, and 150 against 149 give false.
                parametres.put("Solde", situation.getTotalCredit().compareTo(situation.getTotalDebit()) == 0 ? true : false);
                String dir = DirDocGeneraux.Autres.name();
                // The message returned by makePDF becomes the task's final message.
                String msg = ExportPDF.makePDF("Situation", "Situation", dir, listToPrint, parametres);
                updateMessage(msg);
                return true;

            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * These hooks are required by FicheController and do nothing on this screen. All of the work
     * happens in initialize and the event handlers above.
     */
    @Override
    protected void dynamicController() {

    }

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
    protected void updateOrCreate() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void addGridPanesToClear() {

    }
}
