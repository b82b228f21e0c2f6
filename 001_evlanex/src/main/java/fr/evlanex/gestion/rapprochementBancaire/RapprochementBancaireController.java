/*
 * Shows the bookkeeping lines of one bank account up to an end date so the user can letter them,
 * then locks the lettered lines into a validated bank reconciliation. initialize wires the form,
 * and refreshCompta reloads the table from the DAO with the chosen lettering filter. Lettering is
 * changed in four ways: typing in the LETTRAGE cell, the per-row pen button, matching an amount,
 * and bulk unlettering by date range. Each of these writes the line through the line DAO and then
 * calls majSoldes. majSoldes sets the lettered balance field, which drives the difference field
 * and its colour through text listeners. A line already tied to a validated reconciliation is
 * never changed by these paths.
 */
package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DetailToPrint;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.ObjectToPrint;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tableview.EditableStringCellLimited;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.detailEcriture.DetailEcritureController;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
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
import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Form controller built on FicheController; the inherited listGp and ftToolBar fields are filled
 * here by addGridPanesToClear and animation.
 */
public class RapprochementBancaireController extends FicheController {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private Button btnRefreshCompta;
    @FXML
    private GridPane gpDetails;
    @FXML
    public TableView<LigneEcritureDetaillee> tvRapprochementBancaire;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colDate;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLibelle;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colJournal;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colRapprochement;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLettrage;
    @FXML
    private TableColumn<LigneEcritureDetaillee, Boolean> colLettrageRapide;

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

    @FXML
    private ToggleGroup filtreEcrituresLettrees;
    @FXML
    public ComboBox<PlanComptable> cbxCompteGen;
    @FXML
    private DatePickerSmart dpDateFin;
    @FXML
    private RadioButton rbLettrees;
    @FXML
    private RadioButton rbNonLettrees;
    @FXML
    private RadioButton rbToutes;
    @FXML
    private TextFieldLimited tfLettrageFiltre;
    @FXML
    private Accordion accActions;
    @FXML
    private TitledPane tpLettrage;
    @FXML
    private TextFieldLimited tfMontantEcriture;
    @FXML
    private TextFieldLimited tfLettrage;
    @FXML
    private Button btnValiderLettrage;
    @FXML
    private TitledPane tpDelettrage;
    @FXML
    private DatePickerSmart dpDateDebutDelettrage;
    @FXML
    private DatePickerSmart dpDateFinDelettrage;
    @FXML
    private TextFieldLimited tfDelettrage;
    @FXML
    private Button btnValiderDelettrage;
    @FXML
    private GridPane gpDelettrage;
    @FXML
    private GridPane gpLettrage;
    @FXML
    private TextFieldLimited tfSoldeLettre;
    @FXML
    private TextFieldLimited tfSoldeReel;
    @FXML
    private TextFieldLimited tfDifference;

    /**
     * Root of the amount-matching dialog, loaded in validerLettrage only when lettrageViaMontantC
     * is null.
     */
    public GridPane lettrageViaMontantView;
    @FXML
    private TextFieldLimited tfLettrageRapide;
    @FXML
    private DatePickerSmart dpDateCurseur;
    public Button btnEcrFrais;

    private AutoCompleteComboBoxListener autoCbxCompteGeneral;
    /**
     * Non-null while the amount-matching dialog is open; the dialog's close request sets it back
     * to null so the next multi-match search loads a fresh dialog.
     */
    public LettrageViaMontantController lettrageViaMontantC;

    /**
     * Replaced by a new list on each refreshCompta and set as the table items; valider scans this
     * list, so it validates what was last loaded, not the current database state.
     */
    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture = FXCollections.observableArrayList();
    /**
     * Line whose letter was seeded by a key press; its next commit is always written.
     */
    private LigneEcritureDetaillee ligneSaisieClavier;
    /**
     * Last lettered balance from majSoldes; genererPdf copies it into the report, so it must be
     * non-null before any export, which initMontants ensures.
     */
    private BigDecimalCompta soldeLettre;

    /**
     * One window reused by every fraisBancaire call; each call puts a newly loaded scene into it.
     */
    Stage stage = new Stage();
//</editor-fold>

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The steps below run in an order they depend on: listGp must be filled before
        // dynamicController passes it to resizeForm, and ftToolBar only exists once animation has
        // run.
        super.initialize(url, rb);
        initMontants();
        addGridPanesToClear();
        eventForm();
        majComboBox();
        dynamicController();
        initializeTvRapprochementBancaire();
        animation();
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpFiltre);
        listGp.add(gpLettrage);
        listGp.add(gpDelettrage);
    }

    @Override
    protected void eventForm() {
        // Each change to either balance field recomputes the difference, so majSoldes setting
        // tfSoldeLettre is enough to refresh tfDifference.
        ChangeListener changeSolde = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                majSoldeDifference();
            }
        };

        // Colours the difference red when the lettered and real balances disagree and green when
        // they match exactly, e.g. 0 gives green and 50 gives red.
        ChangeListener changeColor = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                BigDecimalCompta difference = new BigDecimalCompta(tfDifference.getText());
                if (difference.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                    tfDifference.setStyle("-fx-text-fill:#e90909ff;-fx-font-size:14;-fx-font-weight:bold;");
                } else {
                    tfDifference.setStyle("-fx-text-fill:#87b402ff;-fx-font-size:14;-fx-font-weight:bold;");
                }
            }
        };

        // Forces upper case; the nested setText fires this listener once more with text that is
        // already upper case, and setting an equal value raises no further change event, so the
        // loop stops.
        tfDelettrage.textProperty().addListener((observable, oldValue, newValue) -> {
            tfDelettrage.setText(newValue.toUpperCase());
        });
        tfLettrage.textProperty().addListener((observable, oldValue, newValue) -> {
            tfLettrage.setText(newValue.toUpperCase());
        });
        tfLettrageFiltre.textProperty().addListener((observable, oldValue, newValue) -> {
            tfLettrageFiltre.setText(newValue.toUpperCase());
        });
        tfLettrageRapide.textProperty().addListener((observable, oldValue, newValue) -> {
            tfLettrageRapide.setText(newValue.toUpperCase());
        });
        tfSoldeLettre.textProperty().addListener(changeSolde);
        tfSoldeReel.textProperty().addListener(changeSolde);
        tfDifference.textProperty().addListener(changeColor);

    }

    @Override
    protected void majComboBox() {
        // Accounts offered for selection; the preselected one is the favourite account of the bank
        // general-account category.
        ObservableList<PlanComptable> listePlanComptable
                = FXCollections.observableArrayList(
                        DAOFactory.getPlanComptableDAO().getListeObj("!A"));
        cbxCompteGen.setItems(listePlanComptable);
        cbxCompteGen
                .getSelectionModel()
                .select(DAOFactory.getCategorieCompteDAO()
                        .findPlanComptableFavoriByCategorie(ListeCategorieCompte.GENERALDEBANQUE));

        // The end date defaults to the end of the company's current fiscal year.
        dpDateFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
    }

    @Override
    protected void dynamicController() {
        // Sizes the form's grid panes and table columns; it needs listGp already filled by
        // addGridPanesToClear.
        RapprochementBancaireDynamicController rapprochementBancaireDC = new RapprochementBancaireDynamicController();
        rapprochementBancaireDC.resizeForm(
                gpFiche, listGp, tvRapprochementBancaire,
                colDate, colJournal, colLibelle, colDebit, colCredit,
                colLettrage, colLettrageRapide, colRapprochement
        );
    }

    private void initializeTvRapprochementBancaire() {
        colJournal.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLecriture().getLeJournal().getCode()));
        colLibelle.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLib()));
        colDate.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLecriture().getDateEcritureString()));
        colCredit.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantCredit()));
        colDebit.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getMontantDebit()));
        // Lines not yet in a validated reconciliation show a blank cell instead of a
        // reconciliation label.
        colRapprochement.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getRapprochementBancaire() == null ? "" : param.getValue().getRapprochementBancaire().toString()));
        colLettrage.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getLettrage()));
        //Rend Editable la colonne de lettrage 
        colLettrage.setCellFactory(new Callback<TableColumn<LigneEcritureDetaillee, String>, TableCell<LigneEcritureDetaillee, String>>() {
            @Override
            public TableCell<LigneEcritureDetaillee, String> call(TableColumn<LigneEcritureDetaillee, String> param) {
                // Lettering codes are capped at 5 characters in the editable cell.
                EditableStringCellLimited cell = new EditableStringCellLimited<>(true);
                cell.setMaxLength(5);
                return cell;
            }
        });

        //Mise à jour du laettrage dans la bdd
        colLettrage.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<LigneEcritureDetaillee, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<LigneEcritureDetaillee, String> event) {
                        //ligneEcritureDetaillee récupérée (ligne modifiee dans le table view)
                        LigneEcritureDetaillee lec = event.getRowValue();
                        // Only lines outside a validated reconciliation may change their letter;
                        // otherwise the model is reset to the old value and the user is told when
                        // the reconciliation was validated.
                        if (lec.getRapprochementBancaire() == null) {
                            // The line is written to the database when the trimmed letter really
                            // changed or was seeded by a key press. majSoldes still runs either way.
                            if (lec == ligneSaisieClavier || !lec.getLettrage().trim().equals(event.getNewValue().trim())) {
                                ligneSaisieClavier = null;
                                //Mise à jour du lettrage de la ligne modifiée
                                lec.setLettrage(event.getNewValue().trim());
                                // The trimmed value is what gets stored, so "  AB " is saved as
                                // "AB".
                                DAOFactory.getLigneEcritureDAO().update(lec);

                                if (!lec.getLettrage().isEmpty()) {
                                    notifier(lec.getLib() + " lettrée avec '" + lec.getLettrage().trim() + "'");
                                } else {
                                    notifier(lec.getLib() + " délettrée");
                                }
                            }
                            majSoldes();
                        } else {
                            lec.setLettrage(event.getOldValue().trim());
                            notifier("Un rapprochement bancaire comprenant cette écriture à été validé le " + UtilForm.convertDateToStringStandardFormat(lec.getRapprochementBancaire().getDateValidation()));
                        }
                        // Redraws the table after either branch so the cell shows the committed or
                        // the restored letter.
                        tvRapprochementBancaire.refresh();
                    }
                }
        );

        colLettrageRapide.setCellFactory(new Callback<TableColumn<LigneEcritureDetaillee, Boolean>, TableCell<LigneEcritureDetaillee, Boolean>>() {
            @Override
            public TableCell<LigneEcritureDetaillee, Boolean> call(TableColumn<LigneEcritureDetaillee, Boolean> p) {
                // The quick-letter column has no value factory; each cell is a pen button that
                // letters its row from tfLettrageRapide.
                return new ButtonCell();
            }
        });

        // The entry-detail view and its controller are loaded once here and shared by every row's
        // double-click through the single context menu below.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/detailEcriture/detailEcriture.fxml"));

        GridPane detailEcritureView = new GridPane();
        try {
            detailEcritureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        DetailEcritureController detailEcritureC = loader.getController();

        ContextMenu cm = new ContextMenu();
        cm.getStyleClass().add("cmDetailEcriture");

        MenuItem mi = new MenuItem();
        mi.setGraphic(detailEcritureView);
        mi.getStyleClass().add("miDetailEcriture");
        cm.getItems().add(mi);

        //Une touche pressée ouvre l'édition du lettrage de la ligne sélectionnée
        tvRapprochementBancaire.setOnKeyPressed(event -> {
            // With no row selected, key presses are ignored.
            if (tvRapprochementBancaire.getSelectionModel().getSelectedItem() == null) {
                return;
            }
            int row = tvRapprochementBancaire.getSelectionModel().getSelectedIndex();
            // Opens the LETTRAGE cell of the selected row, then seeds the model with the typed
            // character so the edit starts from that key.
            tvRapprochementBancaire.edit(row, colLettrage);
            ligneSaisieClavier = tvRapprochementBancaire.getSelectionModel().getSelectedItem();
            ligneSaisieClavier.setLettrage(event.getText());
        });

        //ouvre le menuitem correspondant à la ligne sélectionnée
        tvRapprochementBancaire.setRowFactory(tv -> {
            TableRow<LigneEcritureDetaillee> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Double-clicks show the entry detail only when the focused cell is in a column
                // other than the one titled "LETTRAGE", so double-clicking to edit a letter does
                // not open the popup.
                if ((tvRapprochementBancaire.getFocusModel().getFocusedCell().getTableColumn() != null)
                        && (!"LETTRAGE".equals(tvRapprochementBancaire.getFocusModel().getFocusedCell().getTableColumn().getText()))) {
                    if (event.getClickCount() == 2) {
                        // Skips empty rows and avoids reopening the menu while it is already
                        // visible; the detail controller is cleared before it gets the new row's
                        // data.
                        if (!row.isEmpty() && (!cm.isShowing())) {
                            LigneEcritureDetaillee rowData = row.getItem();
                            cm.show(tvRapprochementBancaire.getScene().getWindow(),
                                    event.getScreenX(),
                                    event.getScreenY());
                            detailEcritureC.clearTvDetailEcriture();
                            detailEcritureC.setData(rowData);
                        }
                    }
                }
            });
            return row;
        });

    }

    @FXML
    public void refreshCompta(ActionEvent event) {
        TypeLettrage leTypeChoisi;
        // The selected radio button picks the lettering filter; when neither lettered nor
        // unlettered is selected, all lines are loaded.
        if (rbLettrees.isSelected()) {
            leTypeChoisi = TypeLettrage.LETTREES;
        } else if (rbNonLettrees.isSelected()) {
            leTypeChoisi = TypeLettrage.NONLETTREES;
        } else {
            leTypeChoisi = TypeLettrage.TOUTES;
        }

        tvRapprochementBancaire.refresh();

        // Reloads the account's lines up to the end date with the chosen filter and the trimmed
        // letter filter, then replaces the table items.
        listeLignesEcriture
                = FXCollections.observableArrayList(
                        DAOFactory.getLigneEcritureDAO()
                                .getListeRapprochementBancaire(cbxCompteGen.getValue(), dpDateFin.getValue(), leTypeChoisi, tfLettrageFiltre.getText().trim())
                );
        tvRapprochementBancaire.setItems(listeLignesEcriture);
        // Balances are recomputed after each reload so the lettered balance matches the new
        // selection.
        majSoldes();

    }

    @FXML
    private void genererPdf(ActionEvent event) {
        // Screen values are read here, on the UI thread, before the task starts.
        List<LigneEcritureDetaillee> tvListe = new ArrayList<>(tvRapprochementBancaire.getItems());
        // The report subtitle follows the same radio button choice as refreshCompta.
        String sousLib;
        if (rbLettrees.isSelected()) {
            sousLib = "Ecritures lettrées";
        } else if (rbNonLettrees.isSelected()) {
            sousLib = "Ecritures non lettrées";
        } else {
            sousLib = "Ecritures lettrées et non lettrées";
        }
        LocalDate dateFin = dpDateFin.getValue();
        PlanComptable compte = cbxCompteGen.getValue();
        // A local copy is taken so the task uses the balance as it was when the export was
        // requested.
        BigDecimalCompta soldeLettreExport = soldeLettre;
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");

                List<ObjectToPrint> listToPrint = new ArrayList<>();
                RapprochementBancaire rapprochementBancaire = new RapprochementBancaire();
                // The report period runs from the fiscal-year start to the chosen end date, and
                // the account balance at that end date is fetched here for the report.
                rapprochementBancaire.setDateDebut(SocieteController.getMySociete().getDebutExerciceComptable());
                rapprochementBancaire.setDateFin(dateFin);
                rapprochementBancaire.setLib("RAPPROCHEMENT BANCAIRE");
                rapprochementBancaire.setSousLib(sousLib);
                rapprochementBancaire.setSoldeLettre(new BigDecimalCompta(soldeLettreExport));
                rapprochementBancaire.setSoldeCompte(DAOFactory.getLigneEcritureDAO().getSoldeCompte(compte.getNumPlanComptable(), dateFin));
                listToPrint.add(rapprochementBancaire);
                rapprochementBancaire.addDetailToPrint(compte);
                // The first detail gets the shown lines as its lines to print, in table order.
                rapprochementBancaire
                        .getDetailsToPrint()
                        .get(0)
                        .setLinesToPrint((List) tvListe);

                // Builds a running balance of credit minus debit down the lines and stores it on
                // each line; e.g. credit 100 then debit 30 gives 100 then 70, and 70 becomes
                // SoldeGeneral.
                BigDecimalCompta cumul = new BigDecimalCompta(BigDecimal.ZERO);

                for (DetailToPrint detail : rapprochementBancaire.getDetailsToPrint()) {
                    // The list copy is new, but the line objects are the ones shown in the table,
                    // so their soldeActuel value is changed as well.
                    ArrayList<LigneEcritureDetaillee> listeLignes = new ArrayList<>(detail.getLinesToPrint());
                    for (LigneEcritureDetaillee led : listeLignes) {
                        cumul = cumul.add(led.getMontantCredit());
                        cumul = cumul.subtract(led.getMontantDebit());
                        led.setSoldeActuel(cumul);
                    }
                }

                HashMap parametres = new HashMap<>();
                parametres.put("SoldeGeneral", cumul);
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                // The export folder is named after the RapprochementBancaire document category;
                // the message returned by makePDF becomes the task message.
                String dir = DirDocGeneraux.RapprochementBancaire.name();
                String msg = ExportPDF.makePDF("RapprochementBancaire", "RapprochementBancaire", dir, listToPrint, parametres);
                updateMessage(msg);

                return true;
            }
        };
        // The task is handed to Tache.pleaseWaitPDF, which is responsible for running it and
        // showing its progress.
        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Confirms first, because validation blocks entry of earlier accounting entries on this
     * account up to the end date; only a YES answer goes further.
     */
    public void valider(ActionEvent actionEvent) {
        // Alerte
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION,
                "Confirmer validation ?\nCeci bloquera la saisie d'écritures "
                + "comptables antérieures au "
                + UtilForm.convertDateToStringStandardFormat(dpDateFin.getValue())
                + " sur le compte "
                + cbxCompteGen.getSelectionModel().getSelectedItem().toString(),
                ButtonType.YES, ButtonType.NO
        );
        myAlert.showAndWait();

        if (myAlert.getResult().equals(ButtonType.YES)) {
            List<LigneEcritureDetaillee> listeLigneEcritureValidees = new ArrayList<>();

            // Only lines that carry a non-blank letter and are not yet in a reconciliation are
            // validated; unlettered lines stay open.
            for (LigneEcritureDetaillee ligne : listeLignesEcriture) {
                //Stocke les lignes d'écritures lettrées et non validées
                if (!ligne.getLettrage().trim().isEmpty()
                        && ligne.getRapprochementBancaire() == null) {
                    listeLigneEcritureValidees.add(ligne);
                }
            }
            // The reconciliation covers the fiscal-year start to the end date and is stamped with
            // today's date as its validation date.
            if (!listeLigneEcritureValidees.isEmpty()) {
                //Création du rapprochement bancaire
                RapprochementBancaire rapprochementBancaire = new RapprochementBancaire();
                rapprochementBancaire.setDateDebut(SocieteController.getMySociete().getDebutExerciceComptable());
                rapprochementBancaire.setDateFin(dpDateFin.getValue());
                rapprochementBancaire.setDateValidation(LocalDate.now());
                rapprochementBancaire.setPlanComptable(cbxCompteGen.getValue());
                rapprochementBancaire.setCommentaire("");
                //Mise a jour dans la BDD
                rapprochementBancaire = DAOFactory.getRapprochementBancaireDAO().create(rapprochementBancaire);
                //Modification du lien entre le rapprochement et les lignes vers la BD
                DAOFactory.getLigneEcritureDAO().update(listeLigneEcritureValidees, rapprochementBancaire);
                super.notifier("Rapprochement Bancaire validé");
                // Reloads so the newly validated lines show their reconciliation and are locked
                // against further lettering.
                refreshCompta(null);
            } else {
                super.notifier("Aucune modification apportée");
            }
        }
    }

    @FXML
    private void validerLettrage(ActionEvent event) {
        try {
            // A blank or invalid amount fails here and is reported as "Renseigner un montant
            // valide." before any query runs.
            BigDecimalCompta montantPourLettrer = new BigDecimalCompta(tfMontantEcriture.getText());
            //Lignes non lettrées du compte jusqu'à la date de fin
            ObservableList<LigneEcritureDetaillee> listeLignesLettrage
                    = FXCollections.observableArrayList(
                            DAOFactory.getLigneEcritureDAO()
                                    .getListeRapprochementBancaire(cbxCompteGen.getValue(), dpDateFin.getValue(), TypeLettrage.NONLETTREES, tfLettrageFiltre.getText().trim())
                    );
            // A line matches when it is outside a validated reconciliation and either its credit
            // or its debit equals the entered amount.
            FilteredList<LigneEcritureDetaillee> listeFiltree = listeLignesLettrage.filtered(new Predicate<LigneEcritureDetaillee>() {
                @Override
                public boolean test(LigneEcritureDetaillee lec) {
                    if (lec.getRapprochementBancaire() != null) {
                        return false;
                    } else {
                        return lec.getMontantCredit().compareTo(montantPourLettrer) == 0
                                || lec.getMontantDebit().compareTo(montantPourLettrer) == 0;
                    }
                }
            });
            //Une ligne d'ecriture existe
            if (listeFiltree.size() == 1) {
                //Recupère la lec de la liste 
                LigneEcritureDetaillee lec = listeFiltree.get(0);
                //Lettre la ligne d'écriture récupérée
                lec.setLettrage(tfLettrage.getText().trim());
                //update dans la BDD
                DAOFactory.getLigneEcritureDAO().update(lec);
                tvRapprochementBancaire.refresh();
                //Place le custeur sur la ligne d'écriture lettrée
                tvRapprochementBancaire.getSelectionModel().select(lec);
                tvRapprochementBancaire.scrollTo(lec);
                majSoldes();
                //Montre qu'une ligne à été lettré
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        tfMontantEcriture.selectAll();
                    }
                });
                //Plusieur ligne d'écritures (opendialog)
            } else if (listeFiltree.size() > 1) {
                // While the dialog is open, later multi-match searches leave it untouched, and it
                // keeps the list and letter passed when it was opened.
                if (lettrageViaMontantC == null) { //Ouverture une et une seule fois
                    FXMLLoader loader = new FXMLLoader();
                    loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/rapprochementBancaire/lettrageViaMontant.fxml"));
                    lettrageViaMontantView = new GridPane();
                    try {
                        lettrageViaMontantView = loader.load();
                    } catch (IOException ex) {
                        ExceptionManager.showException(ex);
                    }
                    lettrageViaMontantC = loader.getController();
                    lettrageViaMontantC.setInputUser(tfLettrage.getText().trim());
                    lettrageViaMontantC.setListeLignesEcriture(listeFiltree);
                    //Appel du controller renvoie une reference vers ce controller 
                    lettrageViaMontantC.setRapprochementBancaireController(this);
                    Stage stage = new Stage();
                    Scene scene = new Scene(lettrageViaMontantView);
                    stage.setScene(scene);
                    stage.setAlwaysOnTop(true);
                    stage.setResizable(false);
                    // Clearing lettrageViaMontantC on close is what allows the next multi-match
                    // search to open a new dialog.
                    stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent we) {
                            stage.close();
                            lettrageViaMontantC = null;
                        }
                    });
                    stage.setTitle("Lettrage");
                    stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocLettrage.png"));
                    stage.show();
                }
                //Aucune ligne d'ecriture existe
            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.WARNING);
                myAlert.setContentText("Aucune correspondance trouvée");
                myAlert.showAndWait();
            }
            // The amount reset, reload and notification below run after each of the three
            // branches.
            tfMontantEcriture.setText("");
            refreshCompta(null);
            notifier("Lettrage effectué");
        } catch (NumberFormatException ex) {
            NumberFormatException e = new NumberFormatException("Renseigner un montant valide.");
            ExceptionManager.showException(e);
        }
    }

    @FXML
    private void validerDelettrage(ActionEvent event) {
        LocalDate dateDebutDelettrage = dpDateDebutDelettrage.getValue();
        LocalDate dateFinDelettrage = dpDateFinDelettrage.getValue();
        String lettreDelettrage = tfDelettrage.getText();

        String alertText = "";
        // The range must have both dates with the start not after the end; e.g. 01/03 to 01/03 is
        // accepted, while 02/03 to 01/03 gives the error alert.
        if (dateDebutDelettrage != null && dateFinDelettrage != null
                && (dateDebutDelettrage.isBefore(dateFinDelettrage) || dateDebutDelettrage.isEqual(dateFinDelettrage))) {
            String dateDebutDelettrageStr = UtilForm.convertDateToStringStandardFormat(dateDebutDelettrage);
            String dateFinDelettrageStr = UtilForm.convertDateToStringStandardFormat(dateFinDelettrage);

            alertText = "Vous avez choisi de délettrer toutes les écritures pour la période "
                    + dateDebutDelettrageStr + " --> " + dateFinDelettrageStr;

            // A non-blank letter narrows the action to lines with that letter and is named in the
            // confirmation text.
            if (lettreDelettrage != null && !lettreDelettrage.trim().equals("")) {
                alertText += " lettrées avec " + lettreDelettrage.trim();
            }

            alertText += " . \n\nSouhaitez vous continuer ? \n(Une sauvegarde automatique sera exécutée avant cette action)";
        }

        if (!alertText.isEmpty()) {
            MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, alertText, ButtonType.NO, ButtonType.YES);
            myAlert.showAndWait();

            if (myAlert.getResult() == ButtonType.YES) {
                // A backup runs before any line is changed, as the confirmation text promises.
                SauvegardeController.doSvgAutoMetierCompta("DelettrageRapproBancaire");
                // The query is still capped by the main end date and letter filter, so lines after
                // dpDateFin are never unlettered even if the range goes further.
                ObservableList<LigneEcritureDetaillee> listeLignesDelettrage
                        = FXCollections.observableArrayList(
                                DAOFactory.getLigneEcritureDAO()
                                        .getListeRapprochementBancaire(cbxCompteGen.getValue(), dpDateFin.getValue(), TypeLettrage.TOUTES, tfLettrageFiltre.getText().trim())
                        );
                FilteredList<LigneEcritureDetaillee> listeFiltree = listeLignesDelettrage.filtered(new Predicate<LigneEcritureDetaillee>() {
                    @Override
                    public boolean test(LigneEcritureDetaillee lec) {
                        if (lec.getRapprochementBancaire() != null) {
                            return false;
                        } else {
                            boolean lettre = true;
                            // The letter match ignores case; with no letter given, every lettered
                            // or unlettered line in range qualifies.
                            if (lettreDelettrage != null && !lettreDelettrage.trim().equals("")) {
                                lettre = lettreDelettrage.toUpperCase().equals(lec.getLettrage().toUpperCase());
                            }
                            // Both bounds are inclusive: for 01/03 to 31/03, a line dated 31/03 is
                            // unlettered and one dated 01/04 is kept.
                            return lettre
                                    && (lec.getLecriture().getDateEcriture().isBefore(dateFinDelettrage)
                                    || lec.getLecriture().getDateEcriture().isEqual(dateFinDelettrage))
                                    && (lec.getLecriture().getDateEcriture().isAfter(dateDebutDelettrage)
                                    || lec.getLecriture().getDateEcriture().isEqual(dateDebutDelettrage));
                        }
                    }
                });
                // Each matching line is cleared and written on its own, one update per line.
                for (LigneEcritureDetaillee lec : listeFiltree) {
                    lec.setLettrage("");
                    DAOFactory.getLigneEcritureDAO().update(lec);
                }
                tvRapprochementBancaire.refresh();
                majSoldes();
            }
            // The field reset, reload and notification run after either answer to the
            // confirmation.
            tfDelettrage.setText("");
            refreshCompta(null);
            notifier("Délétrage effectué");
        } else {
            MyAlert myAlertError = new MyAlert(Alert.AlertType.ERROR, "Les dates renseignées sont incorrectes.", ButtonType.FINISH);
            myAlertError.showAndWait();
        }
    }

    @FXML
    private void placerCurseur(ActionEvent event) {
        // Selects and scrolls to the first shown line dated exactly on the cursor date.
        boolean trouve = false;
        for (LigneEcritureDetaillee lec : tvRapprochementBancaire.getItems()) {
            if (lec.getLecriture().getDateEcriture().equals(dpDateCurseur.getValue())) {
                tvRapprochementBancaire.scrollTo(lec);
                tvRapprochementBancaire.getSelectionModel().select(lec);
                trouve = true;
                break;
            }
        }
        if (!trouve) {
            //Si l'année de dpDateCurseur et dpDateFin sont identique ET que 
            // dpDateCurseur est antrérieur à dpDateFin 
            if ((dpDateCurseur.getValue().getYear() == dpDateFin.getValue().getYear())
                    && dpDateCurseur.getValue().isBefore(dpDateFin.getValue())) {
                //Ajoute 1 jour à dpDateCurseur
                dpDateCurseur.setValue(dpDateCurseur.getValue().plusDays(1));
                //Place le curseur (recurcife) sur la dpDateCurseur + 1J
                placerCurseur(null);
            } else {
                // Reached when the cursor date is in another year than the end date or has reached
                // the end date with no match.
                MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Aucune correspondance trouvée", ButtonType.OK);
                alert.showAndWait();
            }
        }
    }

    @FXML
    private void fraisBancaire() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/rapprochementBancaire/fraisBancaire.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        // The controller gets this form through init only after the window is shown.
        FraisBancaireController fraisBancaireController = loader.getController();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Frais Bancaire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(false);
        stage.setMinHeight(250);
        stage.setMinWidth(500);
        stage.show();
        fraisBancaireController.init(this);
    }

    private void initMontants() {
        // Starts the lettered balance at zero so an export before any refresh has a value to copy.
        soldeLettre = new BigDecimalCompta(BigDecimal.ZERO);
    }

    /**
     * difference = real − lettered. A blank or invalid balance, real or lettered, counts as zero.
     * Example: real 1250, lettered 1200 gives 50, shown red.
     */
    private void majSoldeDifference() {
        // This local value shadows the field, so computing the difference never changes the
        // balance used by the PDF export.
        BigDecimalCompta soldeLettre;
        try {
            soldeLettre = new BigDecimalCompta(tfSoldeLettre.getText());
        } catch (NumberFormatException ex) {
            soldeLettre = new BigDecimalCompta(BigDecimal.ZERO);
        }
        BigDecimalCompta soldeReel;
        try {
            soldeReel = new BigDecimalCompta(tfSoldeReel.getText());
        } catch (NumberFormatException ex) {
            soldeReel = new BigDecimalCompta(BigDecimal.ZERO);
        }

        BigDecimalCompta difference = soldeReel.subtract(soldeLettre);

        // Setting this text triggers the colour listener registered in eventForm.
        tfDifference.setText(difference.toString());
    }

    /**
     * Public entry point used by the editing paths after each lettering change; it sets the
     * lettered balance field, and that field's listener then recomputes the difference.
     */
    public void majSoldes() {
        // The lettered balance is fetched for the selected account up to the end date, independent
        // of the radio filter and of the table contents.
        soldeLettre = DAOFactory.getLigneEcritureDAO().getSoldeLettre(cbxCompteGen.getValue(), dpDateFin.getValue());
        tfSoldeLettre.setText(soldeLettre.toString());
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as the expanded or collapsed state flag, so a second show call does
        // nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            // Removing and re-adding the toolbar in column 2, row 0 moves it to the end of the
            // child list, so it is drawn above its siblings.
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 2, 0, 1, 1);
            vbToolBarEdition.setId("expanded");
            // The PDF export and bank-fees buttons are enabled only while the toolbar is expanded.
            btnExportPDF.setDisable(false);
            btnEcrFrais.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            // Mirrors the show path: same fade, same move to the top of the child list, then the
            // buttons are disabled again.
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 2, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnEcrFrais.setDisable(true);
        }
    }

    private void animation() {
        // A single 400 ms fade from half to full opacity; with one cycle the auto-reverse setting
        // has no visible effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    /**
     * The four empty overrides meet FicheController's contract; this form has no DAO setup,
     * history, validation or save step of its own.
     */
    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void updateOrCreate() {
    }

    /**
     * Pen button cell that toggles a row's letter with the quick-letter text.
     */
    private class ButtonCell extends TableCell<LigneEcritureDetaillee, Boolean> {

        final Button cellButton = new Button();

        ButtonCell() {
            cellButton.getStyleClass().add("btn");
            cellButton.setGraphic(new ImageView("/fr/evlanex/app/image/glyphicons/pen_inactif.png"));
            cellButton.setOnAction(
                    new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // The row's line is found by the cell's index in the table items, so the
                    // button acts on the row it is shown in.
                    LigneEcritureDetaillee lec = ButtonCell.this
                            .getTableView().getItems().get(ButtonCell.this.getIndex());
                    String inputUser = tfLettrageRapide.getText().trim();
                    if (lec.getRapprochementBancaire() == null) {
                        //Déléttre la ligne car la mame lettre à été utilisé
                        if (lec.getLettrage() != null && lec.getLettrage().trim().equals(inputUser)) {
                            lec.setLettrage("");
                            notifier(lec.getLib() + " délettrée");
                        } else {
                            //Lettrage
                            lec.setLettrage(inputUser);
                            notifier(lec.getLib() + " lettrée avec '" + lec.getLettrage() + "'");
                        }
                        // Written and rebalanced only when the line is outside a validated
                        // reconciliation; locked lines just show their validation date.
                        DAOFactory.getLigneEcritureDAO().update(lec);
                        tvRapprochementBancaire.refresh();
                        majSoldes();
                    } else {
                        notifier("Un rapprochement bancaire comprenant cette écriture à été validé le " + UtilForm.convertDateToStringStandardFormat(lec.getRapprochementBancaire().getDateValidation()));
                    }
                }
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // The empty flag, not the Boolean value, decides whether the button is shown, so every
            // row holding a line gets a button.
            if (!empty) {
                this.setGraphic(cellButton);
            } else {
                setGraphic(null);
            }
        }
    }

}
