/*
 * Drives a general-balance screen in JavaFX: a range of chart-of-accounts entries and a date range
 * are picked, and the matching detailed entry lines are shown in a table with their totals. The
 * listeners installed by eventForm copy each combo box selection into duCompte and auCompte, and
 * majComboBox then fills the combo boxes. refreshCompta and genererPdf both read those two fields
 * along with the date pickers. The fade transition built in animation is replayed by the toolbar
 * show and hide handlers. modifierPrefixes opens a separate prefix-settings window, at most one at
 * a time.
 */
package fr.evlanex.gestion.balanceGenerale;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.prefixe.GestionPrefixesController;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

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
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.Duration;

public class BalanceGeneraleController extends FicheController {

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
    private GridPane gestionPrefixesView;
    @FXML
    private TableView tvBalanceGenerale;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colCompteGen;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colSoldeDebit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colSoldeCredit;
    @FXML
    private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colSolde;
    @FXML
    private TableColumn<LigneEcritureDetaillee, String> colLibelle;
    @FXML
    private TextFieldLimited tfTotalDebit;
    @FXML
    private TextFieldLimited tfTotalCredit;
    @FXML
    private TextFieldLimited tfSoldeDebit;
    @FXML
    private TextFieldLimited tfSoldeCredit;
    @FXML
    private TextFieldLimited tfSolde;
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
    private Button btnModifierPrefixes;

    @FXML
    private ImageView imgvPdf;

    @FXML
    private CheckBox ckxRegrouper;

    private GestionPrefixesController gestionPrefixesC;

    private AutoCompleteComboBoxListener autoCbxDuCompte;
    private AutoCompleteComboBoxListener autoCbxAuCompte;

    private PlanComptable auCompte;
    private PlanComptable duCompte;

    private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;

    private BigDecimalCompta totalDebit;
    private BigDecimalCompta totalCredit;
    private BigDecimalCompta totalSoldeCredit;
    private BigDecimalCompta totalSoldeDebit;
    private BigDecimalCompta totalSolde;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The later steps depend on each other's order. The listeners from eventForm must exist
        // before majComboBox selects the first and last accounts, or duCompte and auCompte would
        // stay null. listGp must be filled before dynamicController passes it on for resizing.
        super.initialize(url, rb);

        addGridPanesToClear();
        factoryDAO();
        eventForm();
        majComboBox();
        historiqueUtilisateur();
        dynamicController();
        initializeTvBalanceGenerale();
        initializeControls();

        animation();

        requestFocus();
    }

    private void initializeTvBalanceGenerale() {
        // This reads the account number through the line's general account, so each row needs a
        // non-null getLePlanComptableGeneral.
        colCompteGen.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLePlanComptableGeneral().getNumCompteGeneral()));
        colLibelle.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getLib()));
        colDebit.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getMontantDebit()));
        colCredit.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getMontantCredit()));
        colSoldeDebit.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<LigneEcritureDetaillee, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<LigneEcritureDetaillee, String> param) {
                // A missing debit balance is shown as an empty cell rather than failing on
                // toString.
                if (param.getValue().getSoldeDebit() != null) {
                    return new ReadOnlyObjectWrapper(param.getValue().getSoldeDebit().toString());
                } else {
                    return new ReadOnlyObjectWrapper("");
                }
            }
        });
        colSoldeCredit.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<LigneEcritureDetaillee, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<LigneEcritureDetaillee, String> param) {
                // As for the debit balance, a null credit balance shows an empty string.
                if (param.getValue().getSoldeCredit() != null) {
                    return new ReadOnlyObjectWrapper(param.getValue().getSoldeCredit().toString());
                } else {
                    return new ReadOnlyObjectWrapper("");
                }
            }
        });
        colSolde.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getSoldeActuel()));
    }

    private void initializeControls() {
        ckxRegrouper.setSelected(false);
    }

    @FXML
    private void refreshCompta() {

        // The lines are fetched with the current account bounds and picker dates, so every refresh
        // reflects whatever the user has selected at that moment.
        listeLignesEcriture = FXCollections.observableArrayList(
                DAOFactory.getLigneEcritureDAO().getListeBalanceGenerale(duCompte, auCompte, dpDateDebut.getValue(), dpDateFin.getValue()));
        tvBalanceGenerale.setItems(listeLignesEcriture);

        // The running totals are locals that restart at zero on each refresh, so a second click
        // never adds onto the previous figures.
        BigDecimalCompta totalDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalSoldeCredit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalSoldeDebit = new BigDecimalCompta(BigDecimal.ZERO);
        BigDecimalCompta totalSolde = new BigDecimalCompta(BigDecimal.ZERO);

        for (LigneEcritureDetaillee led : listeLignesEcriture) {
            totalDebit = totalDebit.add(led.getMontantDebit());
            totalCredit = totalCredit.add(led.getMontantCredit());
            totalSolde = totalSolde.add(led.getSoldeActuel());
        }

        // The overall balance goes into only one of the two balance fields, keeping its sign, and
        // the other stays zero. For example, line balances of -100 and 40 give a total of -60,
        // which lands in the debit balance while the credit balance stays 0. A total of 0 goes to
        // the credit side.
        if (totalSolde.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
            totalSoldeDebit = totalSolde;
        } else {
            totalSoldeCredit = totalSolde;
        }

        tfSoldeCredit.setText(UtilForm.convertBigDecimalComptaToString(totalSoldeCredit));
        tfSoldeDebit.setText(UtilForm.convertBigDecimalComptaToString(totalSoldeDebit));

        tfTotalCredit.setText(UtilForm.convertBigDecimalComptaToString(totalCredit));
        tfTotalDebit.setText(UtilForm.convertBigDecimalComptaToString(totalDebit));

        tfSolde.setText(UtilForm.convertBigDecimalComptaToString(totalSolde));

    }

    @FXML
    private void genererPdf(ActionEvent event) {

        // Export only happens when the table has rows and grouping is unchecked; otherwise the
        // click does nothing.
        if (!tvBalanceGenerale.getItems().isEmpty() && !ckxRegrouper.isSelected()) {

            Task taskPDF = new Task() {
                @Override
                protected Object call() throws Exception {
                    updateMessage("Préparation du PDF...");
                    List<LigneEcritureDetaillee> tvListe = tvBalanceGenerale.getItems();
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    // getAffichage is called on both bounds, so both accounts must have been
                    // selected. majComboBox does this whenever the account list is non-empty.
                    parametres.put("duCompte", duCompte.getAffichage());
                    parametres.put("auCompte", auCompte.getAffichage());
                    parametres.put("dateDebut", UtilForm.convertDateToStringStandardFormat(dpDateDebut.getValue()));
                    parametres.put("dateFin", UtilForm.convertDateToStringStandardFormat(dpDateFin.getValue()));
                    String dir = DirDocGeneraux.BalanceGenerale.name();
                    String msg = ExportPDF.makePDF("BalanceGenerale", "BalanceGenerale", dir, tvListe, parametres);
                    updateMessage(msg);
                    return true;
                }
            };

            Tache.pleaseWaitPDF(taskPDF);

        }

    }

    /**
     * initialisation des param prefixes
     */
    @FXML
    private void modifierPrefixes() {

        // si les prefixes ne sont pas deja chargé 
        if (gestionPrefixesView == null && gestionPrefixesC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/prefixe/gestionPrefixes.fxml"));
            // This placeholder stays as the root if load throws, so the Scene below is still given
            // a non-null root.
            gestionPrefixesView = new GridPane();

            try {
                gestionPrefixesView = loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            gestionPrefixesC = loader.getController();

            Stage stage = new Stage();
            Scene scene = new Scene(gestionPrefixesView);
            stage.setScene(scene);
            stage.setMaxWidth(800);
            stage.setMaxHeight(600);
            // Clearing both references on close is what lets the next call to modifierPrefixes
            // build the window again.
            stage.setOnCloseRequest((WindowEvent event) -> {
                gestionPrefixesC = null;
                gestionPrefixesView = null;
            });
            stage.setTitle("Paramètres préfixes");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPublipostage.png"));
            stage.show();
        }
    }

    @FXML
    private void filtrageTvBalanceGenerale(ActionEvent event) {
    }

    @Override
    protected void addGridPanesToClear() {
        // These grids are added to the inherited listGp, which dynamicController then hands to
        // resizeForm.
        listGp.add(gpDetails);
        listGp.add(gpFiltre);
    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void majComboBox() {
        // One list instance backs both combo boxes, so they always offer the same accounts in the
        // same order.
        ObservableList<PlanComptable> listePlanComptable = FXCollections.observableArrayList(
                DAOFactory.getPlanComptableDAO().getListeObj("!A"));
        cbxDuCompte.setItems(listePlanComptable);
        cbxAuCompte.setItems(listePlanComptable);

        autoCbxDuCompte = new AutoCompleteComboBoxListener(cbxDuCompte);
        autoCbxAuCompte = new AutoCompleteComboBoxListener(cbxAuCompte);

        // Selecting the first and last entries makes the default range cover the whole list. These
        // selections fire the eventForm listeners that set duCompte and auCompte. With an empty
        // list nothing is selected and both stay null.
        cbxDuCompte.getSelectionModel().selectFirst();
        cbxAuCompte.getSelectionModel().selectLast();

        // The dates default to the current company's fiscal year bounds.
        dpDateDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        dpDateFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());

    }

    @Override
    protected void dynamicController() {
        BalanceGeneraleDynamicController balanceGeneraleDC = new BalanceGeneraleDynamicController();
        balanceGeneraleDC.resizeForm(gpFiche, listGp, colCompteGen, colLibelle, colDebit, colCredit, colSoldeDebit, colSoldeCredit, colSolde, tvBalanceGenerale);
    }

    @Override
    protected void validator() {
    }

    /**
     * Les ChangeListener mettent à jour les comptes lorsque la valeur dans la combobox est selectionnée
     */
    @Override
    protected void eventForm() {

        cbxDuCompte.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ObservableValue ov, Object t, Object t1) {
                        // Null selections are ignored, so if the combo box loses its selection,
                        // the previously chosen account stays in effect for refresh and export.
                        if (t1 != null && t1 instanceof PlanComptable) {
                            duCompte = (PlanComptable) t1;
                        }
                    }
                }
        );

        cbxAuCompte.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ObservableValue ov, Object t, Object t1) {
                        if (t1 != null && t1 instanceof PlanComptable) {
                            auCompte = (PlanComptable) t1;
                        }
                    }
                }
        );
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id doubles as a state flag: it expects "notExpanded" or "expanded", and a
        // missing id would fail on equals. The PDF button is enabled only while the toolbar is in
        // the expanded state.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {

        // The same fade transition is replayed when hiding. The id switches back to "notExpanded"
        // and the PDF export button is disabled again.
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);

        }
    }

    /**
     * Gestion de l'animation du container de la toolbar > opacité
     */
    private void animation() {
        // The toolbar container fades from half to full opacity over 400 ms. This transition must
        // be created before either toolbar handler can run.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    private void requestFocus() {
        // Focus is requested later on the FX thread, after initialize returns. Selecting the
        // editor text lets the user type a new start date straight over the old one.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                dpDateDebut.requestFocus();
                dpDateDebut.getEditor().selectAll();
            }
        });
    }
}
