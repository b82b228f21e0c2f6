/*
 * Lets the user pick class 4 or class 5 accounts, tick some of them, choose a date range and
 * compute the matching entries, then export the result as a PDF or as two CSV files. initialize
 * fills the class combo, builds both tables and loads the accounts of the first class. Ticking
 * accounts, by row click or the select-all header, feeds listePlanSelected, and disableBtn enables
 * Calculer only while that list is not empty. calculer sends that list, the dates and the class to
 * the line-entry DAO and keeps the returned PointePDF, which fills the result table and feeds both
 * exports.
 */
package fr.evlanex.gestion.pointe;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class PointeController extends FicheController {

    @FXML
    public ComboBox<String> cbxClasse;

    @FXML
    public DatePicker dpDebut;

    @FXML
    public DatePicker dpFin;

    @FXML
    public TextField tfRecherche;

    @FXML
    public TableView<PlanComptable> tvComptes;

    @FXML
    public TableColumn<PlanComptable, Boolean> colSelect;

    @FXML
    public TableColumn<PlanComptable, String> colLibelle;

    @FXML
    public TableView<Pointe> tvPointes;

    @FXML
    public TableColumn<Pointe, BigDecimalCompta> colMontant;

    @FXML
    public TableColumn<Pointe, String> colDate;

    @FXML
    public Button btnCalculer;

    @FXML
    public GridPane gpFiche;

    @FXML
    public Button btnExportPDF;

    @FXML
    public Button btnExportCSV;

    @FXML
    public TableColumn<PlanComptable, String> colCompteGeneral;

    @FXML
    private Label lblError;

    @FXML
    private GridPane gpToolBar;

    @FXML
    private VBox vbToolBarEdition;

    /**
     * Select-all toggle shown as the graphic of the checkbox column header; selectAll holds the
     * state the next click inverts, so starting at true makes the first click deselect everything.
     */
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    private boolean selectAll = true;

    /**
     * Full account list of the current class, loaded by fillTvCompte; the search filter always
     * starts again from it, so the table may show only a subset.
     */
    private List<PlanComptable> listePlanComptable;

    /**
     * Accounts actually sent to the calculation; it can differ from the ticked rows, since a type
     * "c" account is replaced by the accounts the DAO returns for its general number.
     */
    private List<PlanComptable> listePlanSelected;

    /**
     * Result of the last calculer call, read by both exports; it is not reset when the class
     * changes, only replaced by the next calculation.
     */
    private PointePDF pointePDF;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Must exist before initTvCompte, because fillTvCompte, called at its end, clears it and
        // calls disableBtn.
        listePlanSelected = new ArrayList<>();
        addGridPanesToClear();
        factoryDAO();
        // The label format "Classe N" is relied on by fillTvCompte, which takes the word after the
        // space, and the item order by calculer, which treats index 1 as class 5.
        cbxClasse.getItems().add("Classe 4");
        cbxClasse.getItems().add("Classe 5");
        cbxClasse.getSelectionModel().selectFirst();
        initTvCompte();
        initTvPointe();
        dynamicController();
        // Date range defaults to the current company's accounting year.
        dpFin.setValue(SocieteController.getMySociete().getFinExerciceComptable());
        dpDebut.setValue(SocieteController.getMySociete().getDebutExerciceComptable());
        historiqueUtilisateur();
        disableBtn();
        animation();
    }

    public void initTvCompte() {
        /*
         * Gestion de la selection des checkbox
         * */
        colSelect.setCellFactory(new Callback<TableColumn<PlanComptable, Boolean>, TableCell<PlanComptable, Boolean>>() {
            @Override
            public TableCell<PlanComptable, Boolean> call(TableColumn<PlanComptable, Boolean> p) {
                CheckBoxTableCell<PlanComptable, Boolean> ctCell = new CheckBoxTableCell();

                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    private PlanComptable planEcoute;
                    private ChangeListener<Boolean> ecouteur;

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        PlanComptable plan = tvComptes.getItems().get(index);
                        // One listener per cell: the one attached to the plan served last is
                        // removed before a new one is attached, so reused cells do not pile up
                        // listeners on old items.
                        if (planEcoute != null) {
                            planEcoute.selectedProperty().removeListener(ecouteur);
                        }
                        planEcoute = plan;
                        ecouteur = new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                plan.setSelected(newValue);
                            }
                        };
                        plan.selectedProperty().addListener(ecouteur);
                        return tvComptes.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });

        colCompteGeneral.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumCompteGeneral()));
        colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLib()));
        tvComptes.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);


        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Flips the state first, so the branch below applies the new value.
                selectAll = !selectAll;
                listePlanSelected.clear();
                // Clears every account of the class, including those hidden by the search filter,
                // while only the visible rows are ticked again; a select-all with an active search
                // therefore selects just the filtered accounts.
                for (PlanComptable plan : listePlanComptable) {
                    plan.setSelected(false);
                }
                for (PlanComptable currentItem : tvComptes.getItems()) {
                    currentItem.setSelected(selectAll);
                    if (selectAll) {
                        addPlan(currentItem);
                    }
                }
                disableBtn();
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        tvComptes.setRowFactory((TableView<PlanComptable> tvRubrique) -> {
            TableRow<PlanComptable> row = new TableRow<>();
            // A click anywhere on a non-empty row toggles that account and keeps listePlanSelected
            // and the Calculer button in step.
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    row.getItem().setSelected(!row.getItem().getSelected());
                    verifObjInListe(row.getItem().getSelected(), row.getItem());
                }
            });
            return row;
        });
        fillTvCompte(null);
    }

    public void initTvPointe() {
        colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getDateToString()));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontant()));
        tvComptes.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    private void verifObjInListe(Boolean bol, PlanComptable obj) {
        if (bol) {
            addPlan(obj);
        } else {
            removePlan(obj);
        }
        disableBtn();
    }

    private void addPlan(PlanComptable plan) {
        if (!listePlanSelected.contains(plan)) {
            // A type "c" account (case ignored) is expanded into the accounts the DAO returns for
            // its general number, each added once. Any other type is added as itself, and the
            // contains check above skips accounts already present.
            if (plan.getType().toLowerCase().equals("c")) {
                for (PlanComptable p : DAOFactory.getPlanComptableDAO().getListeObjBy(plan.getNumCompteGeneral())) {
                    if (!listePlanSelected.contains(p))
                        listePlanSelected.add(p);
                }
            } else {
                listePlanSelected.add(plan);
            }
        }
    }

    private void removePlan(PlanComptable plan) {
        // Mirrors addPlan, so unticking a type "c" account removes every account it had added,
        // even ones also added through another row.
        if (plan.getType().toLowerCase().equals("c")) {
            for (PlanComptable p : DAOFactory.getPlanComptableDAO().getListeObjBy(plan.getNumCompteGeneral())) {
                listePlanSelected.remove(p);
            }
        } else {
            listePlanSelected.remove(plan);
        }
    }

    @FXML
    public void fillTvCompte(ActionEvent event) {
        tvPointes.getItems().clear();
        // "Classe 4" splits to "4", and a "%" is appended to give "4%", the class pattern passed
        // to the DAO.
        String classe = cbxClasse.getSelectionModel().getSelectedItem().split(" ")[1];
        classe = classe + "%";
        listePlanComptable = DAOFactory.getPlanComptableDAO().getListeObjByClasseWithoutAux(classe);
        // Replaces any filtered or sorted list with a fresh copy and empties the selection, so
        // results and ticks from the previous class never carry over.
        tvComptes.setItems(FXCollections.observableArrayList(listePlanComptable));
        tvComptes.refresh();
        listePlanSelected.clear();
        disableBtn();
    }

    @FXML
    private void rechercher(KeyEvent event) {
        // Rebuilt on each key press from a copy of listePlanComptable. Every space-separated
        // keyword must match, since a failed keyword makes the next loop pass return false. A
        // keyword matches if it is contained in the auxiliary or general account number
        // (case-sensitive) or in the label (case ignored). For example, "401 four" keeps a row
        // only if "401" and "four" both match.
        SortedList<PlanComptable> sortedList = new SortedList<>(FXCollections.observableArrayList(listePlanComptable).filtered(new Predicate<PlanComptable>() {
            @Override
            public boolean test(PlanComptable plan) {
                String recherche = tfRecherche.getText();
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        if (!valid)
                            return valid;
                        valid = plan.getNumCompteAuxiliaire().contains(motCle);
                        valid = valid || plan.getNumCompteGeneral().contains(motCle);
                        valid = valid || plan.getLib().toLowerCase().contains(motCle.toLowerCase());
                    }
                }
                return valid;
            }
        }));
        // Binding to the table's comparator keeps the user's column sort on the filtered rows.
        sortedList.comparatorProperty().bind(tvComptes.comparatorProperty());
        tvComptes.setItems(sortedList);
        tvComptes.refresh();
    }

    @FXML
    public void calculer(ActionEvent actionEvent) {
        // Index 1 is "Classe 5"; the DAO is told whether the class-5 case applies.
        Boolean classe5 = cbxClasse.getSelectionModel().getSelectedIndex() == 1;
        pointePDF = DAOFactory.getLigneEcritureDAO().getPointes(listePlanSelected, dpDebut.getValue(), dpFin.getValue(), classe5);
        // Only the amount list is shown; the date list is used by the CSV export alone.
        tvPointes.setItems(FXCollections.observableArrayList(pointePDF.getListeMontant()));
        tvPointes.refresh();
    }

    public void disableBtn() {
        // Keeps Calculer disabled, with an explanatory message, whenever no account is selected.
        if (listePlanSelected.isEmpty()) {
            btnCalculer.setDisable(true);
            lblError.setText("Veuillez sélectionner au moins un compte");
        } else {
            btnCalculer.setDisable(false);
            lblError.setText("");
        }
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id serves as the expanded/collapsed flag. Expanding moves the toolbar to span
        // two grid columns and enables both export buttons, and hiding reverses each step, so the
        // two ids must stay in sync with these checks.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            // ftToolBar is assigned in animation(), which initialize calls last.
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 2, 1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportCSV.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 1, 0, 1, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportCSV.setDisable(true);
        }
    }

    /******* OVERRIDE FICHE COMMONS *******/
    @Override
    protected void addGridPanesToClear() {

    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {

    }

    @Override
    protected void dynamicController() {
        cbxClasse.setPrefWidth(Double.MAX_VALUE);
        tvComptes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvPointes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        lblError.setVisible(true);
    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    /*
     *
     * EXPORT
     *
     * */
    @FXML
    public void genererPdf(ActionEvent actionEvent) {

        // Does nothing until calculer has produced at least one amount.
        if (pointePDF != null && !pointePDF.getListeMontant().isEmpty()) {
            // Report parameters: company, branch, date range and the class label, which also
            // titles the report, e.g. "Pointe de Classe 4".
            HashMap h = new HashMap();
            h.put("Societe", SocieteController.getMySociete());
            h.put("Agence", SocieteController.getMyAgence());
            h.put("dateDebut", dpDebut.getValue());
            h.put("dateFin", dpFin.getValue());
            h.put("classe", cbxClasse.getSelectionModel().getSelectedItem());

            String name = "Pointe";
            List<PointePDF> listePDF = new ArrayList<>();
            listePDF.add(pointePDF);
            String dir = DirDocGeneraux.Pointes.name();
            String msg = ExportPDF.makePDF(name, name + " de " + cbxClasse.getSelectionModel().getSelectedItem(), dir, listePDF, h);
            Tache.executePDF(msg);
        }
    }

    public void exportCSV(ActionEvent actionEvent) {

        if (pointePDF != null && !pointePDF.getListeMontant().isEmpty()) {
            try {
                // Output folder: documents root / company folder / Pointes / current year /
                // current month number (1 to 12, unpadded), created if missing.
                String dir = Parametre.getMyInstance().getCheminDocuments() + File.separator +
                        SocieteController.getMySociete().getCheminDoc() + File.separator +
                        DirDocGeneraux.Pointes.name() + File.separator +
                        LocalDate.now().getYear() + File.separator + LocalDate.now().getMonth().getValue();

                String csvDate = "PointesDate";
                String csvMontant = "PointesMontant";
                // Shared timestamp suffix built from unpadded year, month, day, hour, minute and
                // second, so both files of one export carry the same stamp; each field reads the
                // clock separately.
                String date = "_" + LocalDateTime.now().getYear()
                        + "_" + LocalDateTime.now().getMonthValue()
                        + "_" + LocalDateTime.now().getDayOfMonth()
                        + "-" + LocalDateTime.now().getHour() + "h" + LocalDateTime.now().getMinute() + "m" + LocalDateTime.now().getSecond() + "s";
                csvDate = csvDate + date + ".csv";
                csvMontant = csvMontant + date + ".csv";

                File fDir = new File(dir);
                File fCSVDate = new File(dir + File.separator + csvDate);
                File fCSVMontant = new File(dir + File.separator + csvMontant);

                Boolean isBackup = false;
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }

                FileWriter writerDate = new FileWriter(fCSVDate);
                FileWriter writerMontant = new FileWriter(fCSVMontant);
                writerDate.append("Date;Montant\n");
                writerMontant.append("Date;Montant\n");

                // Both lists are read with the same index, so listeDate must hold at least as many
                // entries as listeMontant.
                for (int i = 0; i < pointePDF.getListeMontant().size(); i++) {
                    Pointe pointe = pointePDF.getListeMontant().get(i);
                    writerMontant.append(pointe.getDateToString() + ";" + pointe.getMontant() + "\n");

                    pointe = pointePDF.getListeDate().get(i);
                    writerDate.append(pointe.getDateToString() + ";" + pointe.getMontant() + "\n");
                }

                writerDate.close();
                writerMontant.close();

                // Shows both file names and the folder where they were written.
                gestionAlert(csvDate + " / " + csvMontant, dir);
            } catch (Exception e) {
                ExceptionManager.showException(e);
            }


        }
    }

    private void gestionAlert(String fileName, String dir) {
        MyAlert myAlertSepa = new MyAlert(Alert.AlertType.INFORMATION);
        GridPane gpAlertSepa = new GridPane();
        Button btnOpenFolder = new Button();
        btnOpenFolder.getStyleClass().add("btnOk");
        btnOpenFolder.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/open-folder.png"));
        btnOpenFolder.setPrefSize(50, 50);
        btnOpenFolder.setTooltip(new Tooltip("Ouvrir le dossier"));
        myAlertSepa.setHeaderText("Le fichier CSV a été généré.");
        myAlertSepa.setTitle("Fichier CSV");

        Label lblMessage = new Label("Ce dernier est disponible sous le nom ");
        Label lblMessage2 = new Label(fileName);
        gpAlertSepa.add(lblMessage, 2, 1);
        gpAlertSepa.add(lblMessage2, 2, 2);

        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);

        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);

        myAlertSepa.setGridPaneContent(gpAlertSepa, false);
        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Explorer is launched on a background thread so the alert and the UI thread do
                // not wait for the command.
                Task taskExplorer = new Task() {

                    @Override
                    protected Object call() {
                        CMDTools.executeCommand("explorer.exe \"" + dir);
                        return true;
                    }
                };
                new Thread(taskExplorer).start();
            }
        });
        myAlertSepa.show();
    }

    private void animation() {
        // Toolbar fades in from half opacity over 400 ms, played once on each expand or collapse.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }


}
