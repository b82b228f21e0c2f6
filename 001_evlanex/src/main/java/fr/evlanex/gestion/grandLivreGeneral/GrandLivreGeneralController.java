/*
 * Drives the general ledger screen, where the user picks a period and a from/to account pair.
 * refreshCompta loads the matching detailed entry lines into the table and fills the debit and
 * credit totals and balance fields. genererPdf runs in a background task that first reloads the
 * table on the FX thread, then groups the lines by account into one GrandLivre, puts an
 * opening-balance line in front of each account, and hands everything to ExportPDF. The chosen
 * accounts live in duCompte and auCompte, kept in step by combo box listeners. Double-clicking a
 * row shows the detail of that entry in a shared context menu.
 */
package fr.evlanex.gestion.grandLivreGeneral;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DetailToPrint;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.ObjectToPrint;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.detailEcriture.DetailEcritureController;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class GrandLivreGeneralController extends FicheController {

    @FXML
    private GridPane gpFiche;

    @FXML
    private GridPane gpFiltre;

    @FXML
    private DatePickerSmart dpDateDebut;

    @FXML
    private DatePickerSmart dpDateFin;

    @FXML
    private ComboBox<PlanComptable> cbxDuCompte;

    @FXML
    private ComboBox<PlanComptable> cbxAuCompte;

    @FXML
    private Button btnRefreshCompta;

    @FXML
    private GridPane gpDetails;

    @FXML
    private TableView<LigneEcritureDetaillee> tvGrandLivreGeneral;

    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteGen;

    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colDate;

    @FXML
    private TableColumn<LigneEcritureDetaillee, Integer> colNumEcriture;

    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCodeJournal;

    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colNumLoc;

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
    private GridPane gpToolBar;

    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private Button btnExportDOC;

    @FXML
    private ImageView imgvDoc;

    @FXML
    private Button btnExportPDF;

    @FXML
    private ImageView imgvPdf;

    /**
     * Created in majComboBox, one per account combo box.
     */
    private AutoCompleteComboBoxListener autoCbxDuCompte;
    private AutoCompleteComboBoxListener autoCbxAuCompte;

    /**
     * Bounds of the account range sent to the DAO and to the PDF, written only by the selection
     * listeners registered in eventForm.
     */
    private PlanComptable auCompte;
    private PlanComptable duCompte;

    /**
     * Replaced by a fresh list on each refreshCompta and set as the table's items.
     */
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The call order matters: addGridPanesToClear fills listGp before dynamicController
        // resizes it, eventForm registers the listeners before majComboBox makes the first
        // selections so duCompte and auCompte get set, and animation creates ftToolBar before the
        // toolbar handlers can play it.
        super.initialize(url, rb);
        this.addGridPanesToClear();
        this.factoryDAO();
        this.eventForm();
        this.majComboBox();
        this.historiqueUtilisateur();
        this.dynamicController();
        initializeTvGrandLivreGeneral();
        animation();
        requestFocus();
    }

    /**
     * **************************************************************************
     * EDITION PDF / DOC
     * ***************************************************************************
     */
    @FXML
    private void genererPdf(ActionEvent event) {

        // Run through Tache.pleaseWaitPDF; its message starts as a progress note and ends as the
        // text returned by ExportPDF.makePDF.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                //A faire avant le remplissage des différents champs
                updateMessage("Préparation du PDF...");
                // The table and total fields are reloaded on the FX thread; the task waits for it.
                FutureTask<Void> refresh = new FutureTask<Void>(GrandLivreGeneralController.this::refreshCompta, null);
                Platform.runLater(refresh);
                // get blocks this worker thread until refreshCompta has finished, and rethrows any
                // failure from it wrapped in an ExecutionException, which fails the task.
                refresh.get();

                List<ObjectToPrint> listToPrint = new ArrayList<>();

                // This is the single top-level print object; the accounts come from the combo
                // selections and the dates straight from the pickers.
                GrandLivre grandLivreGeneral = new GrandLivre(dpDateDebut.getValue(), dpDateFin.getValue(), duCompte, auCompte, "GRAND LIVRE GENERAL");
                listToPrint.add(grandLivreGeneral);

                //Début des détails
                for (LigneEcritureDetaillee led : tvGrandLivreGeneral.getItems()) {
                    // Registers this line's account as a detail of the report, then attaches the
                    // line to the detail equal to that account.
                    grandLivreGeneral.addDetailToPrint(led.getLePlanComptable());

                    for (DetailToPrint detail : grandLivreGeneral.getDetailsToPrint()) {

                        PlanComptable pcoDetail = (PlanComptable) detail;
                        if (pcoDetail.equals(led.getLePlanComptable())) {
                            pcoDetail.addLineToPrint(led);
                            // The matching detail's lines are sorted again and its balance reset
                            // after every added line.
                            Collections.sort(detail.getLinesToPrint());
                            detail.resetSolde();
                        }
                    }
                    // Details, one per account, are sorted again after each line.
                    Collections.sort(grandLivreGeneral.getDetailsToPrint());
                }

                //parcours des PCO Détails pour ajout ligne solde Antérieur
                for (DetailToPrint detail : grandLivreGeneral.getDetailsToPrint()) {
                    PlanComptable pcoDetail = (PlanComptable) detail;

                    // The placeholder tenant, entry and journal give the opening line every object
                    // that the table and the report read through: tenant code, entry number and
                    // date, and journal code. The entry is dated on the period start.
                    Locataire loc = new Locataire();
                    loc.setCode("");
                    Ecriture ecr = new Ecriture();
                    ecr.setNum(0);
                    ecr.setDateEcriture(dpDateDebut.getValue());
                    Journal jou = new Journal();
                    jou.setCode("");
                    ecr.setLeJournal(jou);
                    LigneEcritureDetaillee ledSoldeAnte = new LigneEcritureDetaillee();
                    ledSoldeAnte.setLeLocataire(loc);
                    ledSoldeAnte.setLib("Solde antérieur");
                    ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                    ledSoldeAnte.setLecriture(ecr);
                    ledSoldeAnte.setLePlanComptable(pcoDetail);

                    //calcul du solde Antérieur
                    BigDecimalCompta soldeAnte = null;

                    // A general account ("G") is queried by its own number; any other account is
                    // queried through the general account found from its getNumCompteGeneral. Both
                    // queries are as of the period start.
                    if (pcoDetail.getType().equals("G")) {
                        soldeAnte = DAOFactory.getLigneEcritureDAO().getSoldeCompteGL(pcoDetail.getNumPlanComptable(), dpDateDebut.getValue());
                    } else {
                        soldeAnte = DAOFactory.getLigneEcritureDAO().getSoldeCompteGL(DAOFactory.getPlanComptableDAO().getListeObjBy(pcoDetail.getNumCompteGeneral()), dpDateDebut.getValue());
                    }


                    // A negative balance goes to the credit column as its absolute value, a
                    // positive one to debit, and zero leaves both at zero; for example -150.00
                    // gives credit 150.00 and debit 0.00, while 80.00 gives debit 80.00.
                    if (soldeAnte.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) < 0) {
                        ledSoldeAnte.setMontantCredit(new BigDecimalCompta(soldeAnte.abs()));
                        ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                    } else if (soldeAnte.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0) {
                        ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                        ledSoldeAnte.setMontantDebit(soldeAnte);
                    } else {
                        ledSoldeAnte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                        ledSoldeAnte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                    }

                    // Inserted at index 0 after the sorting so the opening balance prints first,
                    // and before calculSolde so the balance computation includes it.
                    detail.getLinesToPrint().add(0, ledSoldeAnte);

                    detail.calculSolde();
                }

                // Report parameters: the current company, the agency and the application version.
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                // The enum constant's name is passed to makePDF as its directory argument.
                String dir = DirDocGeneraux.GrandLivreGeneral.name();

                String msg = ExportPDF.makePDF("GrandLivre", "GrandLivreGeneral", dir, listToPrint, parametres);
                updateMessage(msg);

                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as the expanded or collapsed flag; each switch replays the fade, and
        // the PDF button is enabled only while the toolbar is expanded.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
    }

    /**
     * *************************************************************************
     * ANIMATION TOOLBAR
     * **************************************************************************
     */
    private void animation() {
        // Fades the toolbar from half to full opacity in 400 ms, and is played on every show and
        // hide.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void addGridPanesToClear() {
        // These panes make up listGp, which dynamicController passes on to the resize step.
        listGp.add(gpDetails);
        listGp.add(gpFiltre);
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {
        // Both combos share one list from the DAO, filtered with "!A" as given. The first and last
        // entries become the default range, and the dates default to the company's fiscal year.
        ObservableList<PlanComptable> listePlanComptable = FXCollections.observableArrayList(DAOFactory.getPlanComptableDAO().getListeObj("!A"));
        cbxDuCompte.setItems(listePlanComptable);
        cbxAuCompte.setItems(listePlanComptable);
        autoCbxDuCompte = new AutoCompleteComboBoxListener(cbxDuCompte);
        autoCbxAuCompte = new AutoCompleteComboBoxListener(cbxAuCompte);
        cbxDuCompte.getSelectionModel().selectFirst();
        cbxAuCompte.getSelectionModel().selectLast();
        dpDateDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        dpDateFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
    }

    @Override
    protected void dynamicController() {
        GrandLivreGeneralDynamicController grandLivreGeneralDC = new GrandLivreGeneralDynamicController();
        //******REDIM CTRL*****
        grandLivreGeneralDC.resizeForm(gpFiche, listGp);
        // Columns share the table's width instead of overflowing it.
        tvGrandLivreGeneral.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

        cbxDuCompte.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // Null selections are ignored, so the field keeps the last chosen account.
                if (newValue != null && newValue instanceof PlanComptable) {
                    duCompte = (PlanComptable) newValue;
                }
            }
        });

        cbxAuCompte.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue != null && newValue instanceof PlanComptable) {
                    auCompte = (PlanComptable) newValue;
                }
            }
        });
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    /**
     * *************************************************************************
     * REMPLISSAGE TV DETAIL COMPTA
     * **************************************************************************
     */
    @FXML
    private void refreshCompta() {
        // Queries the lines between the two accounts over the picker dates and makes them the
        // table's items; the PDF task calls this through a FutureTask so that it runs on the FX
        // thread.
        listeLignesEcriture = FXCollections.observableArrayList(DAOFactory.getLigneEcritureDAO().getListeGrandLivreGeneral(duCompte, auCompte, dpDateDebut.getValue(), dpDateFin.getValue()));
        tvGrandLivreGeneral.setItems(listeLignesEcriture);

        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta soldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
        // The totals cover every loaded line, all accounts together.
        for (LigneEcritureDetaillee led : listeLignesEcriture) {
            totalDebit = totalDebit.add(led.getMontantDebit());
            totalCredit = totalCredit.add(led.getMontantCredit());
        }
        // Only one balance field gets the net amount: debit 300.00 and credit 200.00 give a debit
        // balance of 100.00 and a credit balance of 0.00, the reverse gives a credit balance of
        // 100.00, and equal totals leave both at 0.00.
        BigDecimalCompta difference = totalDebit.subtract(totalCredit);
        if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
            soldeDebit = difference;
        } else if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
            soldeCredit = totalCredit.subtract(totalDebit);
        }

        tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(soldeCredit));
        tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(soldeDebit));
        tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
        tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));
    }

    /**
     * Méthode d'initialisation du tableau du grand livre général et du menu
     * contextuel affichant le détail d'une écriture au double clic sur une ligne
     */
    private void initializeTvGrandLivreGeneral() {
        // liaison des colonnes aux champs appropriés
        colDate.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<String>(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLecriture().getDateEcriture())));
        colNumEcriture.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLecriture().getNum()));
        colCompteGen.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLePlanComptable().getNumCompteGeneral()));
        colNumLoc.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLeLocataire().getCode()));
        colLibelle.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLib()));
        colDebit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantDebit()));
        colCredit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getMontantCredit()));
        colCodeJournal.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLecriture().getLeJournal().getCode()));

        // The detail view is loaded once here and reused by every row; if loading fails, the
        // exception is shown and the empty GridPane stays as the menu graphic.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/detailEcriture/detailEcriture.fxml"));
        GridPane detailEcritureView = new GridPane();
        try {
            detailEcritureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        DetailEcritureController detailEcritureC = loader.getController();

        // A single context menu serves the whole table, holding the detail view as the graphic of
        // its only item.
        final ContextMenu cm = new ContextMenu();
        cm.getStyleClass().add("cmDetailEcriture");
        MenuItem mi = new MenuItem();
        mi.setGraphic(detailEcritureView);
        mi.getStyleClass().add("miDetailEcriture");
        cm.getItems().add(mi);

        // Double clic sur une ligne : affiche ou masque le détail de l'écriture
        tvGrandLivreGeneral.setRowFactory(tv -> {
            TableRow<LigneEcritureDetaillee> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Double-clicks on empty rows are ignored, and a double-click while the menu is
                // showing hides it instead of loading a new entry.
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    if (!cm.isShowing()) {
                        LigneEcritureDetaillee rowData = row.getItem();
                        cm.show(tvGrandLivreGeneral.getScene().getWindow(), event.getScreenX(), event.getScreenY());
                        // The detail controller is cleared before the clicked line is handed to
                        // it, so it starts empty for each entry.
                        detailEcritureC.clearTvDetailEcriture();
                        detailEcritureC.setData(rowData);
                    } else {
                        cm.hide();
                    }
                }
            });
            return row;
        });
    }

    private void requestFocus() {
        // Deferred with runLater so focus is requested after initialize has returned, putting the
        // cursor in the start date with its text selected.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                dpDateDebut.requestFocus();
                dpDateDebut.getEditor().selectAll();
            }
        });
    }

    public void setAuCompte() {
        // Narrows the range to a single account by copying the from-account into the to-account
        // combo; when the selection follows the new value, the listener updates auCompte.
        cbxAuCompte.setValue(cbxDuCompte.getValue());
    }
}
