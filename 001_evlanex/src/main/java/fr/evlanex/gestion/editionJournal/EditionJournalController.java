/*
 * Shows the entry lines of one accounting journal over a date range, with totals and balances, and
 * exports them to PDF. initialize sets up the form: the journal DAO, the journal combo, date
 * pickers that default to the company's fiscal year, the table columns, the layout and the toolbar
 * fade. validerRecherche loads all detailed lines and keeps those of the chosen journal within the
 * dates. On the FX thread it then fills the table and six amount fields, one pair of which holds
 * the balance before the start date. genererPdf reuses the journal and lines saved by that search,
 * plus the text of the amount fields, so it depends on a search having run first; it computes a
 * running balance per line and passes everything to ExportPDF.
 */
package fr.evlanex.gestion.editionJournal;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Controller de la fiche d'édition d'un journal.
 *
 */
public class EditionJournalController extends FicheController {

    //--------------------- Variables graphiques
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private DatePickerSmart dpDatedebut;
    @FXML
    private DatePickerSmart dpDatefin;
    @FXML
    private ComboBox<MyIdentifiant> cbxListeJou;
    @FXML
    private TableView<LigneEcritureDetaillee> tvDetailsJournal;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colDate;
    @FXML
    private TableColumn<LigneEcritureDetaillee, Integer> colNumEcriture;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteGen;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteAux;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLibelle;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
    @FXML
    private TextFieldLimited tfTotalDebit;
    @FXML
    private TextFieldLimited tfTotalCredit;
    @FXML
    private TextFieldLimited tfSoldeDebit;
    @FXML
    private TextFieldLimited tfSoldeCredit;
    @FXML
    private TextFieldLimited tfSoldeDebitAnterieur;
    @FXML
    private TextFieldLimited tfSoldeCreditAnterieur;
    @FXML
    private Button btnExportPDF;

    //---------------------- Déclarations	
    private EditionJournalDynamicController journalDC;
    /**
     * Journal DAO, assigned in factoryDAO; it feeds the combo and looks up the selected journal in
     * validerRecherche.
     */
    private DAO<Journal> myJournalDao;
    private DAO<LigneEcritureDetaillee> myLigneEcritureDao;
    /**
     * Journal found by the last search; genererPdf attaches the filtered lines to it and prints
     * it.
     */
    private Journal myJournal;
    /**
     * Lines kept by the last search, replaced by a new list on each search. The table displays
     * this same list, and genererPdf reads it and writes each line's running balance into it.
     */
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;

    /**
     * Initialisation
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent setup runs first; listGp, used below, is a member the subclass fills.
        super.initialize(url, rb);
        // Initialisations
        addGridPanesToClear();
        // Must run before majComboBox, because updateCbx reads myJournalDao to fill the combo.
        factoryDAO();
        majComboBox();
        eventForm();
        initializeControls();
        historiqueUtilisateur();
        dynamicController();
        // Animation
        animation();
    }

    /**
     * Sets the default date range, then binds the table columns to the fields of each detailed
     * line.
     */
    private void initializeControls() {
        initializeDatePickers();
        initializeTvDetailsJournal();
    }

    /**
     * Init du tableau des détails du journal.
     */
    private void initializeTvDetailsJournal() {
        // Ajustement automatique des colonnes au tableau
        tvDetailsJournal.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // The date is turned into a display string here, so the column sorts as text, not by date;
        // the other columns wrap the raw values.
        colDate.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLecriture().getDateEcriture())));
        colNumEcriture.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getLecriture().getNum()));
        colCompteGen.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getLePlanComptable().getNumCompteGeneral()));
        colCompteAux.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getLePlanComptable().getNumCompteAuxiliaire()));
        colLibelle.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getLib()));
        colDebit.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantDebit()));
        colCredit.setCellValueFactory(cellData
                -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantCredit()));
    }

    /**
     * Initialisations des DatePickers
     */
    private void initializeDatePickers() {
        // By default the search covers the whole fiscal year of the current company.
        dpDatedebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        dpDatefin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
    }

    /**
     * Ajoute les GridPanes à être vidés.
     */
    @Override
    protected void addGridPanesToClear() {
        // Registers the detail and filter panes in listGp, which resizeForm also receives.
        listGp.add(gpDetails);
        listGp.add(gpFiltre);
    }

    @Override
    protected void factoryDAO() {
        myJournalDao = DAOFactory.getJournalDAO();
    }

    @Override
    protected void majComboBox() {
        updateCbx(cbxListeJou, myJournalDao);
        // A preselected item lets validerRecherche find a journal without user input; if the DAO
        // returns no journal, nothing is selected and the lookup in the search fails.
        cbxListeJou.getSelectionModel().selectFirst(); // sélection du 1er élement
    }

    @Override
    protected void dynamicController() {
        // Layout only: it sets the combo to a third of the width, a minimum width for the label
        // column and fixed 150 widths for the debit and credit columns.
        EditionJournalDynamicController journalDC = new EditionJournalDynamicController();
        journalDC.resizeForm(gpFiche, cbxListeJou, listGp,
                colLibelle, colDebit, colCredit);
    }

    // Méthodes
    /**
     * Validateur des champs.
     */
    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Ajoute des events aux fonctionnalités de la vue (boutons...)
     */
    @Override
    protected void eventForm() {
    }

    /**
     * Positionnement des éléments graphiques (boutons...) en fonction de
     * l'utilisateur.
     */
    @Override
    protected void historiqueUtilisateur() {
    }

    /**
     * Si un objet existe (update), sinon création.
     */
    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Permet de rafraîchir le tableau des écritures après une nouvelle
     * recherche
     */
    @FXML
    private void validerRecherche() {
        // The Task reads the filter, loads and filters lines in call, then hands every control
        // update to Platform.runLater; Tache.pleaseWait receives it and displays its progress
        // message.
        Task task = new Task<Boolean>() {
            @Override
            protected Boolean call() throws Exception {
                // Dates are read once at the start, so the filter and the balance lookup below use
                // the same bounds.
                LocalDate dateDebut = dpDatedebut.getValue();
                LocalDate dateFin = dpDatefin.getValue();
                updateMessage("Recherche des écritures en cours...");
                // Looks up the full journal by the number of the selected combo item; the combo
                // must have a selection.
                myJournal = myJournalDao.
                        find(cbxListeJou.getSelectionModel().getSelectedItem().getJouNum());
                // Récupération dans la base
                List<LigneEcritureDetaillee> liste = FXCollections
                        .observableArrayList(DAOFactory.getLigneEcritureDAO().getListePourJournaux());
                // Récupération filtrée
                listeLignesEcriture = FXCollections.observableArrayList();
                // Every detailed line is loaded, then filtered in memory on journal number and
                // date range.
                for (LigneEcritureDetaillee led : liste) {
                    // Both date bounds are inclusive, so lines dated exactly on the start or end date
                    // are kept in the result.
                    if (led.getLecriture().getLeJournal().getNum() == myJournal.getNum()
                            && !led.getLecriture().getDateEcriture().isBefore(dateDebut)
                            && !led.getLecriture().getDateEcriture().isAfter(dateFin)) {
                        listeLignesEcriture.add(led);
                    }
                }
                // Maj des Tableaux sur le JFXThread (Graphique)
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Maj du tableau des écritures
                        tvDetailsJournal.getItems().clear();
                        tvDetailsJournal.getItems().removeAll();
                        tvDetailsJournal.refresh();
                        tvDetailsJournal
                                .setItems(listeLignesEcriture);
                        // Mise à jour des totaux et soldes
                        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta soldeDebitAnterieur = new BigDecimalCompta(BigDecimal.ZERO);
                        BigDecimalCompta soldeCreditAnterieur = new BigDecimalCompta(BigDecimal.ZERO);
                        // Boucle des totaux
                        for (LigneEcritureDetaillee led : listeLignesEcriture) {
                            totalDebit = totalDebit.add(led.getMontantDebit()); // totalDebit, totalCredit sont des BigDecimalCompta
                            totalCredit = totalCredit.add(led.getMontantCredit());
                        }
                        // Debit minus credit decides which side the balance goes to. Example:
                        // debit 500 and credit 300 give a difference of 200, so soldeDebit is 200;
                        // debit 300 and credit 500 give -200, so soldeCredit is 500 - 300 = 200;
                        // equal totals leave both at zero.
                        BigDecimalCompta difference = totalDebit.subtract(totalCredit);
                        // Calcul des soldes
                        if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                            soldeDebit = difference; // soldeDebit est un BigDecimalCompta
                        } else if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
                            soldeCredit = totalCredit.subtract(totalDebit);
                        }
                        // Solde au début du journal
                        BigDecimalCompta soldeAnterieur = DAOFactory.getLigneEcritureDAO().getSoldeJournal(myJournal.getNum(), dateDebut);
                        // A positive value goes to the debit side as is. A negative one goes to
                        // the credit side as its absolute value, so -150 shows as a credit of 150.
                        if (soldeAnterieur.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                            soldeDebitAnterieur = soldeAnterieur;
                        } else if (soldeAnterieur.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
                            soldeCreditAnterieur = new BigDecimalCompta(soldeAnterieur.abs());
                        }
                        // Affichage de tous les totaux et sous-totaux
                        tfSoldeDebitAnterieur.setText(UtilForm.convertBigDecimalComptaToString(soldeDebitAnterieur));
                        tfSoldeCreditAnterieur.setText(UtilForm.convertBigDecimalComptaToString(soldeCreditAnterieur));
                        tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(soldeCredit));
                        tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(soldeDebit));
                        tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
                        tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));
                    }
                });
                return true;
            }
        };
        // Tache.pleaseWait receives the Task; the table and fields change only when the runLater
        // block inside call runs.
        Tache.pleaseWait(task);
    }

    /**
     * Lance la création du fichier au format PDF.
     */
    @FXML
    private void genererPdf() {
        // An empty table means no search has found lines, so no export is started; the fields then
        // read by the Task come from the last search.
        if (!tvDetailsJournal.getItems().isEmpty()) {
            //Task
            Task taskPDF = new Task() {
                @Override
                protected Boolean call() throws Exception {
                    updateMessage("Préparation du PDF...");
                    // The pickers' LocalDate values become java.sql.Date for the report
                    // parameters.
                    Date dateDebut = Date.valueOf(dpDatedebut.getValue());
                    Date dateFin = Date.valueOf(dpDatefin.getValue());
                    // Amounts are parsed back from the displayed text, so the PDF shows the same
                    // figures as the screen.
                    BigDecimalCompta totalDebit = UtilForm.convertStringToBigDecimalCompta(tfTotalDebit.getText());
                    BigDecimalCompta totalCredit = UtilForm.convertStringToBigDecimalCompta(tfTotalCredit.getText());
                    BigDecimalCompta soldeDebitAnterieur = UtilForm.convertStringToBigDecimalCompta(tfSoldeDebitAnterieur.getText());
                    BigDecimalCompta soldeCreditAnterieur = UtilForm.convertStringToBigDecimalCompta(tfSoldeCreditAnterieur.getText());
                    // The previous balance is expressed as credit minus debit; this value is the
                    // report's soldeAnterieur and also the start of the running balance.
                    BigDecimalCompta soldeAnterieur = soldeCreditAnterieur.subtract(soldeDebitAnterieur);
                    // Calcul des soldes de chaque ligne pour affichage
                    BigDecimalCompta soldeActuelJournal = soldeCreditAnterieur.subtract(soldeDebitAnterieur);
                    BigDecimalCompta soldeActuelLigne = soldeActuelJournal;
                    // Each line's balance is the previous one plus its credit minus its debit.
                    // Example: starting at -100, a credit of 40 gives -60, then a debit of 20
                    // gives -80, and -80 becomes soldeActuel.
                    for (LigneEcritureDetaillee lec : listeLignesEcriture) {
                        lec.setSoldeActuel(((soldeActuelLigne.add(lec.getMontantCredit())).subtract(lec.getMontantDebit())));
                        soldeActuelLigne = lec.getSoldeActuel();
                    }
                    // Ajout de la listeLignesEcriture au journal à imprimer
                    myJournal.setListeLignesEcritureDetaillees(new ArrayList<>(listeLignesEcriture));
                    // Fichiers passant par les ExportPDF
                    // Préparation des paramètres pour la feuille
                    HashMap parametres = new HashMap();
                    parametres.put("dateDebut", dateDebut);
                    parametres.put("dateFin", dateFin);
                    parametres.put("totalDebit", totalDebit);
                    parametres.put("totalCredit", totalCredit);
                    parametres.put("soldeDebitAnterieur", soldeDebitAnterieur);
                    parametres.put("soldeCreditAnterieur", soldeCreditAnterieur);
                    parametres.put("soldeAnterieur", soldeAnterieur);
                    // soldeActuelLigne now holds the balance after the last line, or the previous
                    // balance if the loop had no lines.
                    parametres.put("soldeActuel", soldeActuelLigne);
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    List<Journal> listeJournauxAImprimer = new ArrayList<>();
                    listeJournauxAImprimer.add(myJournal);
                    // The export folder is the name of the DirDocGeneraux constant.
                    String dir = DirDocGeneraux.EditionJournaux.name();
                    // The report is given a list holding one journal; the returned message is then
                    // shown through updateMessage.
                    String msg = ExportPDF.makePDF("EditionComptableJournal", "EditionComptableJournal",
                            dir, listeJournauxAImprimer, parametres);
                    listeJournauxAImprimer.clear();
                    updateMessage(msg);
                    return true;
                }
            };
            Tache.pleaseWaitPDF(taskPDF);
        }
    }

    // PARTIE GRAPHIQUE
    // toolBar- show
    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id acts as the toolbar state, so this runs only when the toolbar is collapsed
        // and repeated calls do nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            // demarrage de l'animation de la toolbar
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            // activation de boutons
            btnExportPDF.setDisable(false);
        }
    }

    // toolBar- hide
    @FXML
    public void toolBarEditionDetailsHide() {
        // Runs only from the expanded state and plays the same fade as the show handler.
        if (vbToolBarEdition.getId().equals("expanded")) {
            // demarrage de l'animation de la toolbar
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            // désactiver certains boutons
            btnExportPDF.setDisable(true);
        }
    }

    /**
     * Initialise l'animation de la barre d'outils.
     */
    private void animation() {
        // Fade from half to full opacity over 400 ms on the toolbar pane.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        // With a single cycle the reverse pass never runs, so each play fades in once.
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }
    
    /**
     * Lance la création du document au format pdf ou autre en vue d'un mailing
     * personnalisé.
     * @param docName 
     */
    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
