/*
 * Shows the owner fee lines (advances, administrative fees or PNO, picked in cbxMode) that are not
 * yet validated, all ticked by default, and keeps tfTotal equal to the sum of the ticked amounts.
 * Validating writes one accounting entry: a debit on each ticked owner's account and one credit of
 * the total on the mode's account. Ticked lines are then marked valid and unticked ones deleted.
 * In advance mode the ticked lines can also be exported as a SEPA transfer file. The entry and the
 * SEPA file both parse the total back from tfTotal, so calculTotal must run after every change of
 * selection.
 */
package fr.evlanex.gestion.validationFraisProprietaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.preparationFraisProprietaire.LignePreparationFraisProprietaire;
import fr.evlanex.gestion.preparationFraisProprietaire.PreparationFraisProprietaire;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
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
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class ValidationFraisProprietaireController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private DatePicker dpValiderAu;
    @FXML
    private ComboBox<Journal> cbxJournal;
    @FXML
    private TableView<LignePreparationFraisProprietaire> tvFrais;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Boolean> colSelect;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Proprietaire> colProprietaire;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, Lot> colLot;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, String> colMois;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, String> colAnnee;
    @FXML
    public TableColumn<LignePreparationFraisProprietaire, String> colMontant;
    @FXML
    public TextField tfTotal;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnGenererSepa;
    @FXML
    public ComboBox<String> cbxMode;
    @FXML
    private Label lblJou;

    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private LigneHistorique myLigneHistorique;
    /**
     * Raw DAO result for the current mode, read only inside fillTv. It still holds lines already
     * validated and, in advance mode, owners with other payment types.
     */
    private List<LignePreparationFraisProprietaire> listeLignePreparationFraisProprietaire;
    /**
     * Lines shown in the table. fillTv clears and refills this same list, so the table bound to it
     * updates with it. The table is only bound to it once the DAO returns at least one line.
     * valider walks this list, not the DAO result.
     */
    private ObservableList<LignePreparationFraisProprietaire> acomptesListDAO = FXCollections.observableArrayList();
    private BigDecimalCompta totalAcompte;

    // Recomputes the total whenever a line is ticked or unticked.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> calculTotal();

    private ImageView imgvSelectDeselectAllRecu;
    private Label lblSelectDeselectAllRecu;
    private Label lblSelectDeselectAllSelect;
    /**
     * Flipped before it is applied. Since fillTv ticks every line, the first click on the column
     * header unticks them all and the second ticks them all again.
     */
    private boolean selectAllRecu = true;

    /**
     * majComboBox must run before fillTv, because fillTv loads lines for cbxMode's value and reads
     * it without a null check. animation runs last and creates ftToolBar, which the toolbar
     * show/hide handlers play.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        initControls();
        initTvProVirement();
        fillTv();
        calculTotal();
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);

        animation();
    }

    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    /**
     * Preselects the bank journal whose code equals the favourite default bank journal's code. If
     * no item matches, nothing is selected, and later calls that read cbxJournal's value would get
     * null.
     */
    @Override
    protected void majComboBox() {
        cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        String codeJournalBanque = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT).getCode();
        for (Journal currentJournal : cbxJournal.getItems()) {
            if (currentJournal.getCode().equals(codeJournalBanque)) {
                cbxJournal.getSelectionModel().select(currentJournal);
                break;
            }
        }
        cbxMode.getItems().add("Acompte");
        cbxMode.getItems().add("Frais Administratifs");
        cbxMode.getItems().add("PNO");
        // An existing preparation fixes the starting mode. Without one, the first mode ("Acompte")
        // is chosen.
        PreparationFraisProprietaire paf = DAOFactory.getPreparationFraisProprietaireDAO().existePreparationFrais();
        if (paf == null) {
            cbxMode.getSelectionModel().selectFirst();
        } else {
            cbxMode.getSelectionModel().select(paf.getMode());
        }
        // The action event is not read, so null is passed. This applies the mode's visibility
        // rules and loads its lines.
        changerMode(null);
    }

    private void initTvProVirement() {
        tvFrais.setEditable(true);
        colSelect.setCellFactory(new Callback<TableColumn<LignePreparationFraisProprietaire, Boolean>, TableCell<LignePreparationFraisProprietaire, Boolean>>() {
            @Override
            public TableCell<LignePreparationFraisProprietaire, Boolean> call(
                    TableColumn<LignePreparationFraisProprietaire, Boolean> column) {

                CheckBoxTableCell<LignePreparationFraisProprietaire, Boolean> ctCell = new CheckBoxTableCell<>();
                // A click on the cell outside the checkbox toggles the line. A click on the
                // checkbox itself, which is hovered at that moment, is left to the checkbox so it
                // does not toggle twice.
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        LignePreparationFraisProprietaire myLigne = ctCell.getTableRow().getItem();
                        if (myLigne != null && !ctCell.getGraphic().isHover()) {
                            myLigne.setSelected(!myLigne.isSelected());
                        }
                    }
                });
                // Cells are reused and call this callback again and again for the same row.
                // Removing the listener before adding it keeps exactly one selectionListener per
                // line, so calculTotal is not run several times per tick. Removing a listener that
                // was never added does nothing.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        final LignePreparationFraisProprietaire myLigne = tvFrais.getItems().get(index);
                        myLigne.selectedProperty().removeListener(selectionListener);
                        myLigne.selectedProperty().addListener(selectionListener);
                        return tvFrais.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        // Owner shown as "name firstname". Lot shown as "code - address postcode town".
        colProprietaire.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getProprietaire().getNom() + " " + param.getValue().getProprietaire().getPrenom()));
        colLot.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLot().getCode() + " - " + param.getValue().getLot().getAdresse1() + " " + param.getValue().getLot().getCP() + " " + param.getValue().getLot().getVille()));
        colMois.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getPreparationFraisProprietaire().getMoisToString().toUpperCase()));
        colAnnee.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getPreparationFraisProprietaire().getAnnee()));
        colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getMontant()));

        colSelect.setGraphic(lblSelectDeselectAllSelect);
        Image imgSelectDeselectAllRecu = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllRecu = new ImageView();
        imgvSelectDeselectAllRecu.setImage(imgSelectDeselectAllRecu);
        lblSelectDeselectAllRecu = new Label("", imgvSelectDeselectAllRecu);
        lblSelectDeselectAllRecu.setPadding(new Insets(2));
        lblSelectDeselectAllRecu.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        selectAllRecu = !selectAllRecu;
                        // calculTotal runs on each pass, so the field shows the right total once
                        // the last line is set.
                        for (LignePreparationFraisProprietaire currentItem : tvFrais.getItems()) {
                            currentItem.setSelected(selectAllRecu);
                            calculTotal();
                        }
                    }
                });
        colSelect.setGraphic(lblSelectDeselectAllRecu);
        tvFrais.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    private void initControls() {
        dpValiderAu.setValue(LocalDate.now());
    }

    /**
     * Only lines not yet valid are kept, and each one is ticked. In advance mode only owners whose
     * payment type number is 2 are kept. Example: three unvalidated lines whose owners have
     * payment types 2, 1 and 2 give two rows in "Acompte" but three rows in "PNO".
     */
    private void fillTv() {
        acomptesListDAO.clear();
        listeLignePreparationFraisProprietaire = DAOFactory.getPreparationFraisProprietaireDAO().getListeLigneFraisProprietaire(cbxMode.getValue());
        if (!listeLignePreparationFraisProprietaire.isEmpty()) {
            for (LignePreparationFraisProprietaire ligne : listeLignePreparationFraisProprietaire) {

                if (!ligne.isValide()) {
                    ligne.setSelected(true);
                    if (cbxMode.getValue().equals("Acompte") && ligne.getProprietaire().getTypePaiement().getNum() == 2) {
                        acomptesListDAO.add(ligne);
                    }
                    if (!cbxMode.getValue().equals("Acompte")) {
                        acomptesListDAO.add(ligne);
                    }
                }
            }
            tvFrais.setItems(acomptesListDAO);

        }
    }

    /**
     * Sums only the ticked amounts, starting from zero, over what the table shows. Example: ticked
     * 100.00 and 250.50 with 40.00 unticked gives 350.50. The result is written as text, which
     * genererEcritureComptable and genererSepa parse back.
     */
    public void calculTotal() {
        BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
        for (LignePreparationFraisProprietaire ligne : tvFrais.getItems()) {
            if (ligne.isSelected()) {
                total = total.add(ligne.getMontant());
            }
        }
        tfTotal.setText(total.toString());
    }

    /**
     * The VBox id serves as the expanded/collapsed flag. gpToolBar is removed before being
     * re-added because GridPane refuses a child that is already present. When expanded it spans
     * two columns, and the export and SEPA buttons are enabled.
     */
    @FXML
    public void toolBarEditionDetailsShow() {
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnGenererSepa.setDisable(false);
        }

    }

    /**
     * Reverse of the show handler: the toolbar goes back to a single cell and the export and SEPA
     * buttons are disabled. The id check keeps repeated calls from moving it again.
     */
    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnGenererSepa.setDisable(true);
        }
    }

    /**
     * A 400 ms fade from half opacity to full, played once each time the toolbar is shown or
     * hidden.
     */
    private void animation() {
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(.5f);
        ftToolBar.setToValue(1f);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    protected void updateOrCreate() {

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    /**
     * The automatic backup runs before any line is changed. Once the accounting entry is written,
     * ticked lines are marked valid and updated, and unticked lines are deleted.
     */
    public void valider() {
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO VALIDATION ACOMPTE");
        // With no credit account nothing is written, and the lines stay as they are.
        Boolean ecritureGeneree = genererEcritureComptable();
        if (ecritureGeneree) {
            // Only lines present in the table are touched. In advance mode, lines of owners with
            // other payment types are neither validated nor deleted.
            for (LignePreparationFraisProprietaire ligne : acomptesListDAO) {
                if (ligne.isSelected()) {
                    ligne.setValide(true);
                    DAOFactory.getPreparationFraisProprietaireDAO().updateLigne(ligne);
                } else {
                    DAOFactory.getPreparationFraisProprietaireDAO().deleteLigneFraisProprietaire(ligne);
                }
            }
        }

        // On success the message names the mode, for example "PNO validés".
        String lib = cbxMode.getValue() + " validés";
        Alert.AlertType type = Alert.AlertType.CONFIRMATION;
        if (!ecritureGeneree) {
            lib = "Erreur ! Veuillez vérifier vos paramètres comptabilité.\n Le compte par défaut pour les PNO est le 468210";
            type = Alert.AlertType.ERROR;
        }
        MyAlert myAlert = new MyAlert(type, lib, ButtonType.OK);
        myAlert.showAndWait();
        // Reloads the table so newly validated lines drop out, since fillTv keeps only unvalidated
        // lines.
        fillTv();

    }

    /**
     * The report gets the company, the agency and the displayed ticked total as parameters. Its
     * line list is filtered on amount, not on ticks: every displayed line above zero is printed,
     * and zero or negative amounts are left out.
     */
    public void exportPDF() {
        HashMap h = new HashMap();
        h.put("Societe", SocieteController.getMySociete());
        h.put("Agence", SocieteController.getMyAgence());
        h.put("Total", tfTotal.getText());
        String name = "ListeFraisProprietaire";
        String dir = DirDocGeneraux.FraisProprietaire.name();
        List<LignePreparationFraisProprietaire> liste = new ArrayList<LignePreparationFraisProprietaire>();
        for (LignePreparationFraisProprietaire ligne : tvFrais.getItems()) {
            if (ligne.getMontant().compareTo(BigDecimal.ZERO) > 0) {
                liste.add(ligne);
            }
        }
        String msg = ExportPDF.makePDF(name, name, dir, liste, h);
        Tache.executePDF(msg);

    }

    /**
     * Only ticked lines are paid, as the control sum is the ticked total. Any missing bank
     * detail, whether on a ticked owner or on the selected journal, blocks the whole file and
     * lists what is missing. An owner line joins the transfer list only when both IBAN and BIC
     * are non-blank. cbxJournal must have a value here.
     */
    public void genererSepa() {
        List<LignePreparationFraisProprietaire> listeVirement = new ArrayList<>();
        String msg = "";
        for (LignePreparationFraisProprietaire vir : tvFrais.getItems()) {
            if (!vir.isSelected()) {
                continue;
            }
            // An owner with both IBAN and BIC joins the transfer list. A blank IBAN is reported
            // here.
            if (!vir.getProprietaire().getCompteBancaire().getIBAN().trim().isEmpty()
                    && !vir.getProprietaire().getCompteBancaire().getBIC().trim().isEmpty()) {
                listeVirement.add(vir);
            } else if (vir.getProprietaire().getCompteBancaire().getIBAN().trim().isEmpty()) {
                msg += "IBAN du proprietaire " + vir.getProprietaire().getNom() + " " + vir.getProprietaire().getPrenom() + " \n";
            }
            // Checked separately from the IBAN, so an owner missing both gets two messages and an
            // owner missing only the BIC gets one.
            if (vir.getProprietaire().getCompteBancaire().getBIC().trim().isEmpty()) {
                msg += "BIC du proprietaire " + vir.getProprietaire().getNom() + " " + vir.getProprietaire().getPrenom() + " \n";
            }
        }
        // The selected bank journal must carry IBAN, BIC, bank domiciliation and bank code. It is
        // the debtor side of the file.
        if (cbxJournal.getValue().getCodeIBAN().trim().isEmpty()) {
            msg += "IBAN du journal \n";
        }
        if (cbxJournal.getValue().getCodeBIC().trim().isEmpty()) {
            msg += "BIC du journal \n";
        }
        if (cbxJournal.getValue().getDomiciliationBanque().trim().isEmpty()) {
            msg += "Banque du journal";
        }
        if (cbxJournal.getValue().getCodeBanque().trim().isEmpty()) {
            msg += "Code Banque du journal";

        }
        if (!msg.isEmpty()) {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires manquantes : \n" + msg + "\nValidation impossible", ButtonType.OK);
            alert.showAndWait();
        } else {
            LocalDateTime now = LocalDateTime.now();
            // Each part is zero-padded to two digits, so month 3 becomes "03" and 7 seconds
            // becomes "07". The name therefore changes every second, and a new file does not reuse
            // an earlier name.
            String dateSauv = String.format("%02d", now.getYear()) + "_"
                    + String.format("%02d", now.getMonthValue()) + "_"
                    + String.format("%02d", now.getDayOfMonth()) + "_"
                    + String.format("%02d", now.getHour()) + "_"
                    + String.format("%02d", now.getMinute()) + "_"
                    + String.format("%02d", now.getSecond());
            String nomXml = "SEPA-Acomptes-" + dateSauv;
            final Societe mySociete = SocieteController.getMySociete();
            try {
                // A global parameter picks one of two SEPA format variants, and both get the same
                // arguments. The execution date is the chosen date at the current clock time, and
                // the control sum is the ticked total parsed from tfTotal.
                if (Parametre.getMyInstance().isSepa07()) {
                    SepaUtils07.genererSepa07FraisProprietaire(nomXml, dpValiderAu.getValue().atTime(LocalTime.now()),
                            "Paiement acomptes " + dpValiderAu.getValue(), mySociete, cbxJournal.getValue(), listeVirement,
                            new BigDecimalCompta(tfTotal.getText()));
                } else {
                    SepaUtils03.genererSepa03FraisProprietaire(nomXml, dpValiderAu.getValue().atTime(LocalTime.now()),
                            "Paiement acomptes " + dpValiderAu.getValue(), mySociete, cbxJournal.getValue(), listeVirement,
                            new BigDecimalCompta(tfTotal.getText()));
                }
                // Reached only when the generator did not throw. Any exception is shown instead,
                // and no success notice appears.
                gestionAlert(nomXml, mySociete);
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
        }
    }

    /**
     * Success notice with an open-folder button spanning two rows in column 1, and the file name
     * in column 2. show() does not block, unlike the showAndWait used by the other alerts.
     */
    private void gestionAlert(String nomXml, final Societe mySociete) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();
        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));
        myAlertSepa.setHeaderText("Le fichier SEPA a été généré.");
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
                // Explorer is launched from a background thread so the UI thread does not wait on
                // the external command. The folder is the documents root, then the company's
                // document folder, then SEPA.
                Task taskExplorer = new Task() {
                    @Override
                    protected Object call() {
                        CMDTools.executeCommand("explorer.exe \"" + Parametre.getMyInstance().getCheminDocuments()
                                + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");
                        return true;
                    }
                };
                new Thread(taskExplorer).start();
            }
        });
        myAlertSepa.show();
    }

    @Override
    protected void dynamicController() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    /**
     * The SEPA button, journal combo and its label are visible only in "Acompte" mode, since only
     * that mode pays by transfer from a chosen bank journal. Lines and total are reloaded for the
     * new mode.
     */
    public void changerMode(ActionEvent actionEvent) {
        btnGenererSepa.setVisible(cbxMode.getValue().equals("Acompte"));

        if (cbxMode.getValue().equals("Acompte")) {

            cbxJournal.setVisible(true);
            lblJou.setVisible(true);
        } else {
            cbxJournal.setVisible(false);
            lblJou.setVisible(false);
        }
        fillTv();
        calculTotal();
    }

    /**
     * The credit account defaults to the favourite general bank account. "Frais Administratifs"
     * and "PNO" replace both the journal and the credit account with their category favourites. If
     * the credit account is null, nothing is created and false is returned. Otherwise the header
     * is created first, and the lines attach to it. Entry and writing dates are today, not
     * dpValiderAu's date.
     */
    public Boolean genererEcritureComptable() {
        Ecriture ecr = new Ecriture();
        ecr.setDateSaisie(LocalDate.now());
        PlanComptable pcoCredit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.GENERALDEBANQUE);

        ecr.setAction("OPC");
        ecr.setLeJournal(cbxJournal.getValue());
        if (cbxMode.getValue().equals("Acompte")) {
            ecr.setLib("Acomptes propriétaires par virements");
        } else {
            ecr.setLib(cbxMode.getValue() + " propriétaires");
            if (cbxMode.getValue().equals("Frais Administratifs")) {

                ecr.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.FRAISADMINISTRATIFS));
                pcoCredit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.FRAISADMINISTRATIFS);
            } else if (cbxMode.getValue().equals("PNO")) {
                ecr.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.PNOMONTANTSFORFAITAIRES));
                pcoCredit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.PNO);
            }
        }
        if (pcoCredit != null) {
            ecr.setDateEcriture(LocalDate.now());
            DAOFactory.getEcritureDAO().create(ecr);
            // Parsed from the displayed total. It equals the sum of the debits below because both
            // cover the same ticked lines, so the entry balances. Example: ticked 100.00 and
            // 250.50 give two debits and one 350.50 credit.
            BigDecimalCompta total = new BigDecimalCompta(tfTotal.getText());
            for (LignePreparationFraisProprietaire ligne : acomptesListDAO) {
                // Unselected lines are deleted and not part of the credited total
                if (!ligne.isSelected()) {
                    continue;
                }
                PlanComptable centralisateurProprietaire = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE);
                // The owner's account is the owner-centraliser general account with auxiliary code
                // "0000" followed by the owner code. Example: code "123" gives "0000123".
                PlanComptable pcoProprio = DAOFactory.getPlanComptableDAO().find(centralisateurProprietaire.getNumCompteGeneral(), "0000" + ligne.getProprietaire().getCode());
                String lib = cbxMode.getValue() + " " + ligne.getProprietaire().getNom();
                Rubrique rub = null;
                // Each mode picks its favourite rubric and wording. For modes other than advance
                // the wording is the mode name then the owner's name.
                if (cbxMode.getValue().equals("Acompte")) {
                    lib = "Acomptes " + ligne.getProprietaire().getNom() + " par virement";
                    rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.ACOMPTES);
                } else if (cbxMode.getValue().equals("Frais Administratifs")) {
                    rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.FRAISADMINISTRATIFS);
                } else if (cbxMode.getValue().equals("PNO")) {
                    rub = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.PNO);
                }
                genererEcriture(lib, ecr, pcoProprio, ligne.getLot().getNumeroCopro(), ligne.getMontant(), new BigDecimalCompta(BigDecimal.ZERO), rub);
            }
            // Single counterpart line: credits the total to the mode's account, with no lot,
            // tenant or rubric.
            genererEcriture(ecr.getLib(), ecr, pcoCredit, new BigDecimalCompta(BigDecimal.ZERO), total);
            return true;
        }
        return false;
    }

    /**
     * Writes a plain entry line: wording, parent entry, account and amounts only. Here it is used
     * for the credit counterpart.
     */
    public void genererEcriture(String libelle, Ecriture ecr, PlanComptable pco, BigDecimalCompta montantDebit, BigDecimalCompta montantCredit) {
        LigneEcritureDetaillee ligne = new LigneEcritureDetaillee();
        ligne.setLib(libelle);
        ligne.setLecriture(ecr);
        ligne.setLePlanComptable(pco);
        ligne.setMontantCredit(montantCredit);
        ligne.setMontantDebit(montantDebit);
        DAOFactory.getLigneEcritureDAO().create(ligne);
    }

    /**
     * Writes an owner-side line tied to the lot's co-ownership number. It carries a new tenant
     * whose code is empty, and a rubric list holding rub, or an empty list when rub is null.
     */
    public void genererEcriture(String libelle, Ecriture ecr, PlanComptable pco, String numCopro, BigDecimalCompta montantDebit, BigDecimalCompta montantCredit, Rubrique rub) {
        Locataire loc = new Locataire();
        loc.setCode("");
        List<Rubrique> listeRub = new ArrayList<Rubrique>();
        if (rub != null) {
            listeRub.add(rub);
        }
        LigneEcritureDetaillee ligne = new LigneEcritureDetaillee();
        ligne.setLib(libelle);
        ligne.setLecriture(ecr);
        ligne.setLePlanComptable(pco);
        ligne.setNumCopro(numCopro);
        ligne.setLeLocataire(loc);
        ligne.setLesRubriques(listeRub);
        ligne.setMontantCredit(montantCredit);
        ligne.setMontantDebit(montantDebit);
        DAOFactory.getLigneEcritureDAO().create(ligne);
    }
}
