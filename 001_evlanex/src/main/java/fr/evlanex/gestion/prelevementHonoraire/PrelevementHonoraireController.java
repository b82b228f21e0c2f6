/*
 * Screen for collecting fee balances by direct debit. It loads two lists of fee lines: those
 * already due up to today, which are shown in the table, and the rest, which are offered in a
 * combo box. The user moves lines between the two, edits amounts and chooses a bank journal. The
 * table total is kept in tfSoldeTTC, and every later step reads that text: the optional SEPA file,
 * the accounting entry posted in valider and the PDF report. Combo box listeners copy the chosen
 * line and journal into myPH and myJournal, which the action handlers then read.
 */
package fr.evlanex.gestion.prelevementHonoraire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class PrelevementHonoraireController extends FicheController {

    /**
     * Elements graphiques
     */
    @FXML
    private GridPane gpFiche, gpFiltre;
    @FXML
    private Button btnRefreshCompta;

    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePickerSmart dpDateJusquau;
    @FXML
    private CheckBox cbGenererRecap, cbGenererFichier;
    @FXML
    private TableView<PrelevementHonoraire> tvHonoraire;
    @FXML
    private TableColumn<PrelevementHonoraire, String> colCompteMouv;
    @FXML
    private TableColumn<PrelevementHonoraire, BigDecimalCompta> colSoldeTTC;
    @FXML
    private ImageView imgvBin;

    @FXML
    private Accordion accActions;
    @FXML
    private TitledPane tpAddLigneHono;
    @FXML
    private GridPane gpAddLigneHono;
    @FXML
    private ComboBox<PrelevementHonoraire> cbxCompteNonPreleves;
    @FXML
    private ComboBox<Journal> cbxJou;
    @FXML
    private TextFieldLimited tfSoldeTTC;
    @FXML
    private Label lblError;
    @FXML
    private Button btnValider;

    /**
     * Imputation date of the entry built in valider. It is not injected by FXML, so it must be set
     * before initialize runs, and initialize then sets it to today.
     */
    public DatePickerSmart dpImputation;

    /**
     * Lines shown in the table and included in the debit. A line is in at most one of this list
     * and listeNotIn, because the add and remove handlers move lines between them. refreshCompta
     * replaces this list with a new instance.
     */
    private ObservableList<PrelevementHonoraire> listeIn;
    private ObservableList<PrelevementHonoraire> listeNotIn;

    private AutoCompleteComboBoxListener autoCbxComptes;
    private AutoCompleteComboBoxListener autoCbxJou;

    /**
     * Last non-null selection of the two combo boxes, set only by the listeners in eventForm. A
     * null selection leaves the previous value in place.
     */
    private PrelevementHonoraire myPH;
    private Journal myJournal;
    /**
     * Set to true by genererSepa only when SEPA generation throws. valider resets it before the
     * call and reads it after.
     */
    private boolean sepaEnErreur;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        // The boolean passed to the DAO decides which list a line goes to: false gives the lines
        // offered for adding and true gives the lines shown in the table. Both lists are cut off
        // at today's date.
        listeNotIn = FXCollections.observableArrayList(DAOFactory.getPrelevementHonoraireDAO().getListeObjAvecDateMax(false, LocalDate.now()));
        listeIn = FXCollections.observableArrayList(DAOFactory.getPrelevementHonoraireDAO().getListeObjAvecDateMax(true, LocalDate.now()));
        // The listeners must exist before majComboBox selects the first account and the default
        // journal, so that these first selections already fill myPH and myJournal.
        eventForm();
        majComboBox();
        dpImputation.setValue(LocalDate.now());
        dynamicController();
        initializeTvHonoraire();
        initForm();
        tvHonoraire.setItems(listeIn);
        // Computes the starting total in tfSoldeTTC once the table has its items.
        majSoldes();

    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpDetails);
        listGp.add(gpAddLigneHono);
    }

    @Override
    protected void eventForm() {
        cbxCompteNonPreleves.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // A null selection is ignored, for example when the list has been emptied, so myPH
                // keeps pointing at the last line chosen.
                if (newValue != null && newValue instanceof PrelevementHonoraire) {
                    myPH = (PrelevementHonoraire) newValue;
                }
            }
        });

        cbxJou.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {

                if (newValue != null && newValue instanceof Journal) {
                    myJournal = (Journal) newValue;
                }
            }
        });
    }

    @Override
    protected void majComboBox() {
        cbxCompteNonPreleves.setItems(listeNotIn);
        autoCbxComptes = new AutoCompleteComboBoxListener<>(cbxCompteNonPreleves);
        cbxCompteNonPreleves.getSelectionModel().selectFirst();
        cbxJou.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        autoCbxJou = new AutoCompleteComboBoxListener<>(cbxJou);
        // Preselects the favourite journal of the default bank category among the bank journals.
        // The listener then stores it in myJournal.
        cbxJou.getSelectionModel().select(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT));
    }

    @Override
    protected void dynamicController() {
        tvHonoraire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        dpImputation.setPrefWidth(Double.MAX_VALUE);
        dpDateJusquau.setPrefWidth(Double.MAX_VALUE);

    }

    private void initializeTvHonoraire() {
        tvHonoraire.setEditable(true);

        colCompteMouv.setCellValueFactory((cellData) -> {
            return new ReadOnlyStringWrapper(cellData.getValue().getLePlanComptable().getNumCompteGeneral() + " " + cellData.getValue().getLePlanComptable().getLib());
        });

        colSoldeTTC.setCellValueFactory((cellData) -> {
            return new ReadOnlyObjectWrapper(cellData.getValue().getSoldeTTC());
        });

        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colSoldeTTC.setCellFactory(colMonCellFactory);

        colSoldeTTC.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<PrelevementHonoraire, BigDecimalCompta>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<PrelevementHonoraire, BigDecimalCompta> event) {
                // A new amount is accepted only when it is not greater than the line's opening
                // balance. With an opening balance of 120, an edit to 100 is stored and an edit to
                // 150 is dropped. Any value at or below the opening balance, zero or negative
                // included, is accepted.
                if (event.getTableView().getItems().get(event.getTablePosition().getRow()).getSoldeDebut().compareTo(event.getNewValue()) >= 0) {
                    (event.getTableView().getItems().get(event.getTablePosition().getRow())).setSoldeTTC(event.getNewValue());
                    tvHonoraire.refresh();
                    majSoldes();
                } else {
                    // Redraws the cells so that a rejected edit shows the stored amount again
                    // instead of the typed one.
                    tvHonoraire.refresh();
                }
            }
        });

    }

    private void initForm() {
        dpDateJusquau.setValue(LocalDate.now());
        btnValider.setDisable(false);
    }

    @FXML
    private void refreshCompta(ActionEvent event) {
        // The DAO builds the new list from the current lines and the chosen cut-off date. The
        // field is then replaced, so later adds and removes act on the new list.
        listeIn = FXCollections.observableArrayList(DAOFactory.getPrelevementHonoraireDAO().getRefreshCompta(listeIn, dpDateJusquau.getValue()));
        tvHonoraire.setItems(listeIn);
        tvHonoraire.refresh();
        majSoldes();
    }

    /**
     * Sums the TTC balance of each table line into tfSoldeTTC. For lines of 100 and -20 the field
     * shows 80. valider, genererSepa and the SEPA amount all parse this text, so it must be
     * updated after every change to the lines or their amounts.
     */
    private void majSoldes() {
        BigDecimalCompta soldeTTC = new BigDecimalCompta(0.);

        for (PrelevementHonoraire ph : tvHonoraire.getItems()) {
            soldeTTC = soldeTTC.add(ph.getSoldeTTC());
        }
        tfSoldeTTC.setText(soldeTTC.toString());
    }

    @FXML
    private void addLigneHono(ActionEvent event) {
        PrelevementHonoraire ph = myPH;
        // myPH can still refer to a line that was already moved into the table, because the
        // listener never clears it. This check stops the same line from being added twice.
        if (!listeNotIn.contains(ph)) {
            return;
        }
        listeIn.add(ph);
        listeNotIn.remove(ph);
        // Selecting again after the removal makes the listener point myPH at the new first line.
        cbxCompteNonPreleves.getSelectionModel().selectFirst();
        tpAddLigneHono.setExpanded(false);
        majSoldes();
    }

    @FXML
    private void removeLigneHono(ActionEvent event) {
        if (tvHonoraire.getSelectionModel().getSelectedItem() != null) {
            PrelevementHonoraire ph = tvHonoraire.getSelectionModel().getSelectedItem();
            listeIn.remove(ph);
            // The line is put back and then the list is re-sorted by account number. The numbers
            // are parsed as integers, so 411 comes before 4010, which is the reverse of text
            // order.
            listeNotIn.add(0, ph);
            listeNotIn.sort(new Comparator<PrelevementHonoraire>() {
                @Override
                public int compare(PrelevementHonoraire first, PrelevementHonoraire second) {
                    return Integer.valueOf(first.getLePlanComptable().getNumCompteGeneral()).compareTo(Integer.valueOf(second.getLePlanComptable().getNumCompteGeneral()));
                }

            });
            cbxCompteNonPreleves.getSelectionModel().selectFirst();
            majSoldes();
        }
    }

    @FXML
    private void valider(ActionEvent event) {
        // An automatic accounting backup runs before anything is checked or posted. It runs even
        // when the total is zero and nothing is posted.
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO PRELEV HONO");

        BigDecimalCompta soldeTTC = new BigDecimalCompta(tfSoldeTTC.getText());

        // Nothing is posted unless the table total is strictly positive. A total of zero or less
        // only shows the error alert.
        if (soldeTTC.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {

            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous g\u00e9n\u00e9rer le fichier SEPA ?", ButtonType.YES, ButtonType.NO);
            myAlert.showAndWait();

            if (myAlert.getResult().equals(ButtonType.YES)) {
                sepaEnErreur = false;
                genererSepa();
                // Only an exception inside genererSepa stops the posting here. Its alerts for
                // missing bank details or a negative total leave the flag false, and the entry is
                // still written.
                if (sepaEnErreur) {
                    return;
                }
            }

            Journal journalDeBanque = myJournal;

            Ecriture ecritureCompteGeneralDeBanque = OperationComptable.genererEcriture(journalDeBanque, "PHO", "Pr\u00e9l\u00e8vement des honoraires", dpImputation.getValue());

            PlanComptable compteGeneralDeBanque = journalDeBanque.getCompteDeContrepartie();//récupère le compte de contrepartie du journal

            // One bank-account line carries the whole total, and the true flag puts it on the side
            // opposite the false flag used for positive fee lines, so together they balance.
            OperationComptable.genererLigneEcriture(ecritureCompteGeneralDeBanque, soldeTTC, "Transfert hono. office (pr\u00e9l\u00e8vement des honoraires)", compteGeneralDeBanque, true);

            for (PrelevementHonoraire ph : tvHonoraire.getItems()) {

                // Each fee line is written with a positive amount, and the side follows the sign.
                // A balance of 50 goes on the fee side, while -30 becomes 30 on the bank side.
                // With lines of 50 and -30 the bank line is 20, and the sides come to 50 each.
                if (ph.getSoldeTTC().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                    OperationComptable.genererLigneEcriture(ecritureCompteGeneralDeBanque, ph.getSoldeTTC(), "Transfert hono. office (pr\u00e9l\u00e8vement des honoraires)", ph.getLePlanComptable(), false);
                } else {
                    OperationComptable.genererLigneEcriture(ecritureCompteGeneralDeBanque, ph.getSoldeTTC().multiply(new BigDecimalCompta(-1.0)), "Transfert hono. office (pr\u00e9l\u00e8vement des honoraires)", ph.getLePlanComptable(), true);
                }

            }

            // Reloads the table from accounting after posting, so the balances just transferred
            // come back recomputed. The event argument is not read.
            refreshCompta(null);

            MyAlert validationEffectuee = new MyAlert(Alert.AlertType.INFORMATION, "Pr\u00e9l\u00e8vement(s) honoraire(s) effectu\u00e9(s).", ButtonType.CLOSE);
            validationEffectuee.showAndWait();

        } else {
            MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "Aucun pr\u00e9l\u00e8vement(s) \u00e0 effectuer.", ButtonType.CLOSE);
            validationImpossible.showAndWait();
        }
    }

    /**
     * Builds the parameter map for the report template called PrelevementHonoraire and passes it
     * the table lines as data. The template reads the keys by name, so renaming a key here changes
     * what the report receives.
     */
    public void genererPDF() {

        Journal journalE = myJournal;
        // The favourite journal of the fees category is the destination account, and the selected
        // bank journal is the issuing account. genererSepa uses the same pair.
        Journal journalD = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES);

        HashMap parametres = new HashMap<>();

        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Date", UtilForm.convertDateToStringStandardFormat(dpDateJusquau.getValue()));
        parametres.put("JournalE", journalE);
        parametres.put("JournalD", journalD);

        List<PrelevementHonoraire> clotureQuotidiennes = tvHonoraire.getItems();

        BigDecimalCompta totalHT = new BigDecimalCompta(0.);
        BigDecimalCompta totalTVA = new BigDecimalCompta(0.);
        BigDecimalCompta totalTTC = new BigDecimalCompta(0.);

        // The HT, TVA and TTC totals are summed from the table lines themselves and not read from
        // tfSoldeTTC. They are passed to the report as text.
        for (PrelevementHonoraire prelevementHonoraire : tvHonoraire.getItems()) {
            totalHT = totalHT.add(prelevementHonoraire.getSoldeHT());
            totalTVA = totalTVA.add(prelevementHonoraire.getMontantTVA());
            totalTTC = totalTTC.add(prelevementHonoraire.getSoldeTTC());
        }

        parametres.put("TotalHT", totalHT.toString());
        parametres.put("TotalTVA", totalTVA.toString());
        parametres.put("TotalTTC", totalTTC.toString());

        String dir = DirDocGeneraux.Listes.name();
        String msg = ExportPDF.makePDF("PrelevementHonoraire", "PrelevementHonoraire", dir, clotureQuotidiennes, parametres);

        // Hands the message returned by makePDF to Tache, which takes care of the generated
        // document.
        Tache.executePDF(msg);
    }

    /**
     * Can be called from the form and also from valider. A total whose text contains a minus sign
     * is refused with an alert, before any file name is built or any bank detail is checked.
     */
    @FXML
    private void genererSepa() {
        if (!tfSoldeTTC.getText().trim().contains("-")) {
            LocalDateTime now = LocalDateTime.now();
            // Builds a timestamp of the form year_month_day_hour_minute_second, with each part
            // padded to at least two digits. At 9:05:07, for example, the time part reads
            // 09_05_07. This keeps the file names distinct from one generation to the next.
            String dateSauv = String.format("%02d", now.getYear()) + "_"
                    + String.format("%02d", now.getMonthValue()) + "_"
                    + String.format("%02d", now.getDayOfMonth()) + "_"
                    + String.format("%02d", now.getHour()) + "_"
                    + String.format("%02d", now.getMinute()) + "_"
                    + String.format("%02d", now.getSecond());

            String nomXml = "SEPA-PrelevHono-" + dateSauv;

            Societe mySociete = SocieteController.getMySociete();

            Journal journalE = myJournal;
            Journal journalD = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES);

            // Both journals need an issuer name longer than two characters, as well as a non-empty
            // BIC and IBAN. If any of these is missing, no file is written and the error alert is
            // shown.
            if (!journalE.getSocieteEmettrice().isEmpty() && journalE.getSocieteEmettrice().length() > 2
                    && !journalD.getSocieteEmettrice().isEmpty() && journalD.getSocieteEmettrice().length() > 2
                    && !journalE.getCodeBIC().isEmpty() && !journalE.getCodeIBAN().isEmpty() && !journalD.getCodeBIC().isEmpty() && !journalD.getCodeIBAN().isEmpty()) {

                try {

                    // The SEPA format follows the application parameter. Both branches take the
                    // same arguments: the cut-off date combined with the current time as the
                    // execution date, and the displayed total as the amount.
                    if (Parametre.getMyInstance().isSepa07()) {
                        SepaUtils07.genererSepa07Cloture(nomXml, dpDateJusquau.getValue().atTime(LocalTime.now()), "PrelevementHonoraire " + dpDateJusquau.getValue(), mySociete, journalE, journalD, new BigDecimalCompta(tfSoldeTTC.getText()));
                    } else {
                        SepaUtils03.genererSepa03Cloture(nomXml, dpDateJusquau.getValue().atTime(LocalTime.now()), "PrelevementHonoraire " + dpDateJusquau.getValue(), mySociete, journalE, journalD, new BigDecimalCompta(tfSoldeTTC.getText()));
                    }

                    // The confirmation is shown only after the generator returned without
                    // throwing.
                    gestionAlert(nomXml, mySociete);

                } catch (Exception ex) {
                    // The message and the caught exception itself are passed on to the displayed
                    // exception.
                    sepaEnErreur = true;
                    EVLANEXException e = new EVLANEXException(ex.getMessage(), ex);
                    ExceptionManager.showException(e);
                }
            } else {
                MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "V\u00e9rifier informations bancaires", ButtonType.CLOSE);
                validationImpossible.showAndWait();
            }
        } else {
            MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "Attention, cloture n\u00e9gative", ButtonType.CLOSE);
            validationImpossible.showAndWait();
        }
    }

    /**
     * Shows a non-blocking confirmation with the file name and a button that opens the company's
     * SEPA folder. Because show is used instead of showAndWait, valider carries on with posting
     * while this alert stays open.
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();

        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));

        myAlertSepa.setHeaderText("Le fichier SEPA a \u00e9t\u00e9 g\u00e9n\u00e9r\u00e9.");
        myAlertSepa.setTitle("Fichier SEPA");

        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        Label lblMessage2 = new Label(nomXml + ".xml");

        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);

        myAlertSepa.setGridPaneContent(gpAlertSepa, false);

        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // Windows Explorer is launched from a background task, so the command does not
                // hold the JavaFX thread. The folder path is the documents root, then the
                // company's document path, then SEPA.
                Task taskExplorer = new Task() {

                    @Override
                    protected Object call() {

                        CMDTools.executeCommand("explorer.exe \"" + Parametre.getMyInstance().getCheminDocuments() + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");

                        return true;
                    }
                };
                new Thread(taskExplorer).start();

            }
        });

        myAlertSepa.show();
    }

    /**
     * OVERRIDE
     */
    @Override
    protected void factoryDAO() {
    }

    /**
     * These FicheController hooks have no work to do on this screen, so each body is left empty.
     */
    @Override
    protected void validator() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
    }

}
