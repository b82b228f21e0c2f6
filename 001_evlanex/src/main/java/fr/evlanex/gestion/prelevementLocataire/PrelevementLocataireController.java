/*
 * Runs a JavaFX screen that loads PrelevementLocataire rows from the DAO for a chosen day, month
 * and year, lets the user tick and edit them, and then turns the ticked rows into accounting
 * entries, SEPA direct-debit files or a PDF slip. initialize fills the filter combos, wires the
 * table columns and then loads the rows; fillTvPrelevements reloads them, and Rechercher narrows
 * the loaded list by keywords without going back to the DAO. A row counts only when it is ticked
 * and its montantDu is above zero, and calculMontantTotal, getListeAPrelever and the per-type
 * helpers all apply that same rule to whatever rows the table is showing at the time. The
 * montantTotal field and the listePrelevements list are the state these steps share: the PDF reads
 * the first, and the search filters the second.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sepa.SepaUtils008;
import fr.evlanex.app.tableview.BigDecimalComptaCellFactory;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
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
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.Duration;

public class PrelevementLocataireController extends FicheController {

    /**
     * Day filter holding "Tous" or "1" to "31"; fillTvPrelevements passes the selected text to the
     * DAO unchanged.
     */
    public ComboBox<String> cbxJours;
    /**
     * Bank journal used for the accounting entries in valider, checked for bank details and passed
     * to the SEPA builder in genererSepa, and sent to the PDF as JournalBanque.
     */
    public ComboBox<Journal> cbxJournal;
    /**
     * The one date used for the accounting entries, the SEPA collection date-time and the PDF
     * payment date.
     */
    public DatePickerSmart dpDate;
    public CheckBox chkDeduireCaf;
    public CheckBox chkLocPartis;
    public TextField tfRecherche;
    public TableView<PrelevementLocataire> tvPrelevements;
    public TableColumn<PrelevementLocataire, Boolean> colSelect;
    public TableColumn<PrelevementLocataire, String> colLocataire;
    public TableColumn<PrelevementLocataire, BigDecimalCompta> colMontantDu;
    public TableColumn<PrelevementLocataire, BigDecimalCompta> colMontantAppel;
    public TableColumn<PrelevementLocataire, BigDecimalCompta> colMontantPaye;
    /**
     * The row's first flag decides which SEPA group getListeAPreleverParType puts it in: ticked
     * goes to frst, unticked to rcur.
     */
    public TableColumn<PrelevementLocataire, Boolean> colSelectFirst;
    /**
     * Shows the row's recur flag; the frst/rcur split in this class reads only first.
     */
    public TableColumn<PrelevementLocataire, Boolean> colSelectRecur;
    public TextField tfTotal;
    public GridPane gpToolBar;
    /**
     * In both combos the first entry has num 0 and reads "Tous"; the selected item is passed as a
     * whole to the DAO query.
     */
    public ComboBox<MyIdentifiant> cbxAnnee;
    public ComboBox<MyIdentifiant> cbxMois;

    private ImageView imgvSelectDeselectAllSelect;
    private Label lblSelectDeselectAllSelect;
    /**
     * Select-all state toggled by the colSelect header label; it starts false, so the first click
     * ticks every shown row.
     */
    private boolean selectAll;

    /**
     * Last total computed by calculMontantTotal; genererPDF sends it to the report as
     * MontantTotal.
     */
    public BigDecimalCompta montantTotal;
    /**
     * Unfiltered result of the last DAO load; Rechercher always filters from this list, not from
     * what the table shows.
     */
    public List<PrelevementLocataire> listePrelevements;

    // Recomputes the total whenever a row is ticked or unticked.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> calculMontantTotal();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        super.initialize(url, rb);
       
        dynamicController();

        // Must run before fillTvPrelevements, which reads the day, month and year combos to build
        // its query.
        majComboBox();

        // Columns are wired before any rows are set, so the first load already gets the checkbox
        // bindings and the total listener.
        initTvPrelevement();

        dpDate.setValue(LocalDate.now());

        DAOFactory.getLocataireDAO().genererRUMS();

        fillTvPrelevements();

        // Builds ftToolBar, which toolBarEditionDetailsShow plays.
        animation();

        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);

    }

    /**
     * A preferred width of Double.MAX_VALUE lets these three controls stretch to fill their layout
     * cell instead of keeping their content width.
     */
    @Override
    protected void dynamicController() {

        cbxJours.setPrefWidth(Double.MAX_VALUE);
        cbxJournal.setPrefWidth(Double.MAX_VALUE);
        dpDate.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    protected void majComboBox() {

        // "Tous" takes index 0, so index i holds day i for i from 1 to 31.
        cbxJours.getItems().add("Tous");
        for (int i = 1; i <= 31; i++) {
            cbxJours.getItems().add(Integer.toString(i));
        }
        cbxJours.getSelectionModel().selectFirst();

        cbxJournal.setItems(FXCollections.observableArrayList(DAOFactory.getJournalDAO().getListeJournauxBanque()));
        Journal jou = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.BANQUEPARDEFAUT);
        cbxJournal.getSelectionModel().select(jou);

        // This one MyIdentifiant with num 0 is added as the first item of both cbxMois and
        // cbxAnnee, so the two combos share the same instance.
        MyIdentifiant ident = new MyIdentifiant();
        ident.setNum(0);
        ident.setAffichage("Tous");
        cbxMois.getItems().add(ident);

        for (Month mois : Month.values()) {
            MyIdentifiant identMois = new MyIdentifiant();
            identMois.setNum(mois.getValue());
            identMois.setAffichage(mois.getDisplayName(TextStyle.FULL, Locale.FRENCH));
            cbxMois.getItems().add(identMois);
        }
        // Month m sits at index m because "Tous" holds index 0; in the third month, for example,
        // value 3 selects index 3, that month's name.
        cbxMois.getSelectionModel().select(LocalDate.now().getMonth().getValue());

        cbxAnnee.getItems().add(ident);
        int nbAnnees = 10;

        // Twenty years are listed, from the current year minus 10 up to the current year plus 9,
        // at indices 1 to 20.
        for (int i = Year.now().getValue() - nbAnnees; i < Year.now().getValue() + nbAnnees; i++) {
            MyIdentifiant identAnnee = new MyIdentifiant();
            identAnnee.setNum(Year.of(i).getValue());
            identAnnee.setAffichage(Year.of(i).toString());
            cbxAnnee.getItems().add(identAnnee);
        }
        // The expression reduces to nbAnnees + 1 = 11; with current year Y, index 1 holds Y-10, so
        // index 11 holds Y and the current year is preselected.
        cbxAnnee.getSelectionModel().select(Year.now().getValue() - (Year.now().getValue() - (nbAnnees + 1)));
    }

    private void initTvPrelevement() {

        tvPrelevements.setEditable(true);

        // Builds a read-only "name firstname - code" string from the row's locataire each time a
        // cell is updated.
        colLocataire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLocataire().getNom() + " " + cellData.getValue().getLocataire().getPrenom() + " - " + cellData.getValue().getLocataire().getCode()));

        colMontantAppel.setCellValueFactory(new PropertyValueFactory("montantAppel"));
        colMontantPaye.setCellValueFactory(new PropertyValueFactory("montantPaye"));
        colMontantDu.setCellValueFactory(new PropertyValueFactory("montantDu"));
        BigDecimalComptaCellFactory colMonCellFactory = new BigDecimalComptaCellFactory();
        colMontantDu.setCellFactory(colMonCellFactory);
        // Only montantDu gets an editing cell factory; a commit writes the new value into the row
        // at the edited index of the table's current items and recomputes the total, so an edited
        // amount changes both the total and what is later debited.
        colMontantDu.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<PrelevementLocataire, BigDecimalCompta>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<PrelevementLocataire, BigDecimalCompta> event) {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setMontantDu(event.getNewValue());
                calculMontantTotal();
            }
        }
        );

        colSelect.setCellFactory(
                new Callback<TableColumn<PrelevementLocataire, Boolean>, TableCell<PrelevementLocataire, Boolean>>() {
                    @Override
                    public TableCell<PrelevementLocataire, Boolean> call(TableColumn<PrelevementLocataire, Boolean> column) {
                        // Each cell created here toggles on clicks outside its checkbox and binds
                        // its checkbox to the row's selected flag.
                        CheckBoxTableCell<PrelevementLocataire, Boolean> ctCell = new CheckBoxTableCell<>();
                        ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                // Acts on the clicked row when the click falls outside the
                                // checkbox, which toggles itself through its binding.
                                PrelevementLocataire myPrelevement = ctCell.getTableRow().getItem();
                                if (myPrelevement != null && !ctCell.getGraphic().isHover()) {
                                    myPrelevement.setSelected(!myPrelevement.isSelected());
                                }
                                // Runs on every click in the cell, whether the row was toggled
                                // here or through the checkbox binding.
                                calculMontantTotal();
                            }
                        });
                        ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                            @Override
                            public ObservableValue<Boolean> call(Integer index) {
                                // Called with the row index each time a cell is updated; removing
                                // before adding keeps a single registration of the shared
                                // selectionListener per row however often cells are reused, so one
                                // tick triggers one recount.
                                PrelevementLocataire myPrelevement = tvPrelevements.getItems().get(index);
                                if (myPrelevement != null) {
                                    myPrelevement.selectedProperty().removeListener(selectionListener);
                                    myPrelevement.selectedProperty().addListener(selectionListener);
                                }
                                // CheckBoxTableCell binds its checkbox to the returned property,
                                // so ticking it writes selected on the row object itself.
                                return tvPrelevements.getItems().get(index).selectedProperty();
                            }
                        });
                        return ctCell;
                    }

                });

        colSelectFirst.setCellFactory(
                new Callback<TableColumn<PrelevementLocataire, Boolean>, TableCell<PrelevementLocataire, Boolean>>() {
                    @Override
                    public TableCell<PrelevementLocataire, Boolean> call(TableColumn<PrelevementLocataire, Boolean> column) {
                        // Same outside-the-checkbox toggle as colSelect but for first; no total is
                        // recomputed because first does not affect the amount.
                        CheckBoxTableCell<PrelevementLocataire, Boolean> ctCellFirst = new CheckBoxTableCell<>();
                        ctCellFirst.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                PrelevementLocataire myPrelevement = ctCellFirst.getTableRow().getItem();
                                if (myPrelevement != null && !ctCellFirst.getGraphic().isHover()) {
                                    myPrelevement.setFirst(!myPrelevement.isFirst());
                                }

                            }
                        });
                        // Returns the row's firstProperty for the checkbox to bind to, after
                        // attaching a listener that writes each new value back into first.
                        ctCellFirst.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                            @Override
                            public ObservableValue<Boolean> call(Integer index) {
                                PrelevementLocataire myPrelevement = tvPrelevements.getItems().get(index);
                                if (myPrelevement != null) {
                                    myPrelevement.firstProperty().addListener(new ChangeListener<Boolean>() {

                                        @Override
                                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                            myPrelevement.setFirst(newValue);
                                        }
                                    });
                                }
                                return tvPrelevements.getItems().get(index).firstProperty();
                            }
                        });
                        return ctCellFirst;
                    }

                });

        colSelectRecur.setCellFactory(
                new Callback<TableColumn<PrelevementLocataire, Boolean>, TableCell<PrelevementLocataire, Boolean>>() {
                    @Override
                    public TableCell<PrelevementLocataire, Boolean> call(TableColumn<PrelevementLocataire, Boolean> column) {
                        // Same pattern again for the recur flag: toggle on clicks outside the
                        // checkbox, and bind the checkbox to recurProperty.
                        CheckBoxTableCell<PrelevementLocataire, Boolean> ctCellRecur = new CheckBoxTableCell<>();
                        ctCellRecur.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                PrelevementLocataire myPrelevement = ctCellRecur.getTableRow().getItem();
                                if (myPrelevement != null && !ctCellRecur.getGraphic().isHover()) {
                                    myPrelevement.setRecur(!myPrelevement.isRecur());
                                }
                            }
                        });
                        ctCellRecur.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                            @Override
                            public ObservableValue<Boolean> call(Integer index) {
                                PrelevementLocataire myPrelevement = tvPrelevements.getItems().get(index);
                                if (myPrelevement != null) {
                                    myPrelevement.recurProperty().addListener(new ChangeListener<Boolean>() {

                                        @Override
                                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                            myPrelevement.setRecur(newValue);
                                        }
                                    });
                                }
                                return tvPrelevements.getItems().get(index).recurProperty();
                            }
                        });
                        return ctCellRecur;
                    }

                });

        // The image label placed in the colSelect header acts as a select-all / deselect-all
        // switch.
        Image imgSelectDeselectAllSelect = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllSelect = new ImageView();
        imgvSelectDeselectAllSelect.setImage(imgSelectDeselectAllSelect);
        lblSelectDeselectAllSelect = new Label("", imgvSelectDeselectAllSelect);
        lblSelectDeselectAllSelect.setPadding(new Insets(2));
        lblSelectDeselectAllSelect.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each click flips selectAll and applies it to the rows now in the table; rows
                // hidden by a search keep their ticks.
                selectAll = !selectAll;
                for (PrelevementLocataire currentItem : tvPrelevements.getItems()) {
                    currentItem.setSelected(selectAll);
                }
                calculMontantTotal();
            }
        }
        );

        colSelect.setGraphic(lblSelectDeselectAllSelect);

        // Table selection only gives focus to one row; which rows are debited depends on the
        // selected flag, not on this selection model.
        tvPrelevements.getSelectionModel()
                .setSelectionMode(SelectionMode.SINGLE
                );
        tvPrelevements.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

    }

    public void toolBarEditionDetailsShow(MouseEvent mouseEvent) {

        // Plays the fade that animation() builds at the end of initialize.
        ftToolBar.play();

    }

    private void animation() {

        // Fades the toolbar from half to full opacity in 400 ms; with a single cycle it plays
        // forward once and autoReverse never applies.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }

    public void fillTvPrelevements() {

        // The day, month and year values and the two checkbox states drive the DAO query; the
        // result is kept as the base list for Rechercher.
        listePrelevements = DAOFactory.getPrelevementLocataireDAO().getListePrelevements(cbxJours.getValue(), chkLocPartis.isSelected(), chkDeduireCaf.isSelected(), cbxMois.getValue(), cbxAnnee.getValue());
        // Setting a plain list replaces any search view from Rechercher, so after a reload every
        // row shows again even if tfRecherche still holds text.
        tvPrelevements.setItems(FXCollections.observableArrayList(listePrelevements));
        tvPrelevements.getSelectionModel().selectFirst();
        tvPrelevements.refresh();
        // Freshly loaded rows bring their own selected flags, so the total is rebuilt from them.
        calculMontantTotal();

    }

    /**
     * Adds up montantDu of ticked rows whose amount is strictly above zero (compareTo returns 1);
     * with ticked rows of 100, 0 and -20 and an unticked row of 50, the total is 100. Only rows
     * currently in the table count, so an active search narrows it, and the result is kept in
     * montantTotal as well as shown in tfTotal.
     */
    private void calculMontantTotal() {
        montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
        for (PrelevementLocataire currentItem : tvPrelevements.getItems()) {
            if (currentItem.isSelected()) {
                if (currentItem.getMontantDu().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                    montantTotal = montantTotal.add(currentItem.getMontantDu());
                }
            }
        }
        tfTotal.setText(montantTotal.toString());
    }

    @FXML
    private void Rechercher() {

        // Each search copies listePrelevements afresh, so it starts from all loaded rows rather
        // than narrowing the previous result; the copy holds the same row objects, so ticks and
        // edits carry over.
        SortedList<PrelevementLocataire> sortedList = new SortedList<>(FXCollections.observableArrayList(listePrelevements).filtered(new Predicate<PrelevementLocataire>() {

            @Override
            public boolean test(PrelevementLocataire prelev) {

                // The text is lowercased and split on single spaces, and a row passes only if
                // every keyword is found in its lowercased name, first name or code, or in the
                // montantDu text; with "dup 12", some field must contain "dup" and some field must
                // contain "12". Two spaces in a row produce an empty keyword, which matches every
                // row.
                String recherche = tfRecherche.getText().toLowerCase();

                boolean valid = true;

                if (!recherche.isEmpty()) {

                    String[] motsCles = recherche.split(" ");

                    for (String motCle : motsCles) {

                        boolean motValide = prelev.getLocataire().getNom().toLowerCase().contains(motCle);
                        motValide = motValide || prelev.getLocataire().getPrenom().toLowerCase().contains(motCle);
                        motValide = motValide || prelev.getLocataire().getCode().toLowerCase().contains(motCle);
                        motValide = motValide || prelev.getMontantDu().toString().contains(motCle);
                        valid = valid && motValide;

                    }

                }

                return valid;
            }

        }));

        // Binding to the table's comparator keeps column-header sorting working on the filtered
        // rows.
        sortedList.comparatorProperty().bind(tvPrelevements.comparatorProperty());
        tvPrelevements.setItems(sortedList);
        // From here on the total, and the rows that valider, genererSepa and genererPDF use, cover
        // only the rows the search left visible.
        calculMontantTotal();
        tvPrelevements.refresh();
    }

    @FXML
    private void valider() {
        // The rows are gathered before the confirmation, from the rows currently shown and with
        // the same rule as the total.
        List<PrelevementLocataire> listeAPrelever = getListeAPrelever();
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous vraiment valider ce(s) prélèvements(s) ?", ButtonType.YES, ButtonType.NO);
        myAlert.showAndWait();
        // Any answer other than YES leaves everything unchanged.
        if (myAlert.getResult().equals(ButtonType.YES)) {
            //sauvegarde auto
            SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO Prelevements Locataires ");
            PrelevementLocataireComptaController.genererEcritureCompta(listeAPrelever, dpDate.getValue(), cbxJournal.getValue());
            // Reloading afterwards rebuilds the rows and the total from the DAO and drops any
            // search filter.
            fillTvPrelevements();
            MyAlert alertFin = new MyAlert(Alert.AlertType.INFORMATION, "Prélèvements(s) validé(s)", ButtonType.OK);
            alertFin.showAndWait();

        }
    }

    @FXML
    private void genererSepa() {

        // Ticked rows with a positive amount are split by their first flag into a frst list and a
        // rcur list, each with its own total for the file.
        List<PrelevementLocataire> listeAPreleverFirst = getListeAPreleverParType("frst");
        List<PrelevementLocataire> listeAPreleverRecur = getListeAPreleverParType("rcur");
        String msg = "";
        BigDecimalCompta montantFrst = getMontantTotalParType("frst");
        BigDecimalCompta montantRcur = getMontantTotalParType("rcur");
        Societe mySociete = SocieteController.getMySociete();

        LocalDateTime now = LocalDateTime.now();
        // Timestamp shared by both file names, as year_month_day_hour_minute_second with each part
        // zero-padded to two digits, so the two files of one run differ only by their FRST or RCUR
        // tag.
        String dateSauv = String.format("%02d", now.getYear()) + "_" + String.format("%02d", now.getMonthValue()) + "_" + String.format("%02d", now.getDayOfMonth()) + "_" + String.format("%02d", now.getHour()) + "_" + String.format("%02d", now.getMinute()) + "_" + String.format("%02d", now.getSecond());

        // Each blank BIC, IBAN or domiciliation on the chosen journal, and a blank ICS on the
        // company, adds a line to msg; any line at all blocks both files.
        if (cbxJournal.getValue().getCodeBIC().trim().isEmpty()) {

            msg = msg + "BIC du journal \n";

        }
        if (cbxJournal.getValue().getCodeIBAN().trim().isEmpty()) {
            msg = msg + "IBAN du journal \n";

        }
        if (cbxJournal.getValue().getDomiciliationBanque().trim().isEmpty()) {

            msg = msg + "Banque du journal \n";

        }

        if (mySociete.getIcs().trim().isEmpty()) {

            msg = msg + "ICS de la société \n";

        }

        if (!msg.isEmpty()) {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Informations bancaires manquantes : \n" + msg + "\nValidation impossible", ButtonType.OK);
            alert.showAndWait();
        } else {
            // An empty group writes no file and opens no dialog, so with nothing ticked the method
            // ends silently.
            if (!listeAPreleverFirst.isEmpty()) {
                String nomXmlFrst = "SEPA-PRELEVEMENTLOCATAIRE-FRST-" + dateSauv;
                // Each file has its own try, so if the frst file fails the error is shown and the
                // rcur file is still attempted.
                try {
                    // The collection date-time is the chosen date at the current time of day, and
                    // the chosen date is appended to the fixed label text.
                    SepaUtils008.genererSepaPrelevementLocataire("Prelevements Locataires" + dpDate.getValue(), listeAPreleverFirst, nomXmlFrst, dpDate.getValue().atTime(LocalTime.now()), montantFrst, cbxJournal.getValue(), "frst");
                    gestionAlert(nomXmlFrst, mySociete);
                } catch (Exception ex) {
                    // The wrapper receives the caught exception's message and its cause, and
                    // ExceptionManager shows it to the user.
                    EVLANEXException e = new EVLANEXException(ex.getMessage(), ex.getCause());
                    ExceptionManager.showException(e);

                }
            }
            if (!listeAPreleverRecur.isEmpty()) {
                String nomXmlRcur = "SEPA-PRELEVEMENTLOCATAIRE-RCUR-" + dateSauv;
                try {
                    SepaUtils008.genererSepaPrelevementLocataire("Prelevements Locataires" + dpDate.getValue(), listeAPreleverRecur, nomXmlRcur, dpDate.getValue().atTime(LocalTime.now()), montantRcur, cbxJournal.getValue(), "rcur");
                    gestionAlert(nomXmlRcur, mySociete);
                } catch (Exception ex) {
                    EVLANEXException e = new EVLANEXException(ex.getMessage(), ex.getCause());
                    ExceptionManager.showException(e);

                }
            }
        }
    }

    @FXML
    private void genererPDF(ActionEvent actionEvent) {

        // These values are read before the Task is built, so call() uses them as captured instead
        // of reading the controls; montantTotal, by contrast, is read when call() runs.
        final LocalDate datePaiement = dpDate.getValue();
        final Journal journalBanque = cbxJournal.getValue();
        final List<PrelevementLocataire> liste = getListeAPrelever();
        Task taskPDF = new Task() {

            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("JournalBanque", journalBanque);
                parametres.put("DatePaiement", UtilForm.convertDateToStringStandardFormat(datePaiement));
                parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                parametres.put("MontantTotal", montantTotal);

                // The enum constant's name gives the directory name passed to ExportPDF.
                String dirName = DirDocGeneraux.BordereauPrelevements.name();
                // The rows go through PrelevementLocatairePDFController.getListe before makePDF,
                // and the message it returns becomes the task's message.
                String msg = ExportPDF.makePDF("BordereauPrelevements", "BordereauPrelevements", dirName, PrelevementLocatairePDFController.getListe(liste), parametres);
                updateMessage(msg);
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);

    }

    /**
     * Shows the generated file name in an information dialog; show() does not wait, so genererSepa
     * moves on to the rcur file and both dialogs can be open together.
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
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
        // The folder button sits in column 1 spanning rows 1 and 2, to the left of the two labels
        // in column 2.
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);

        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);

        myAlertSepa.setGridPaneContent(gpAlertSepa, false);

        btnOpenFolder.setOnAction(
                new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                Task taskExplorer = new Task() {

                    @Override
                    protected Object call() {

                        // Builds an explorer.exe command on the SEPA folder under the documents
                        // path and the company's document folder, run on its own thread so the
                        // dialog's event handler returns at once.
                        CMDTools.executeCommand("explorer.exe \"" + Parametre.getMyInstance().getCheminDocuments() + "\\" + mySociete.getCheminDoc() + "\\SEPA\\\" ");
                        return true;
                    }
                };
                Thread th = new Thread(taskExplorer);
                th.start();

            }
        }
        );
        myAlertSepa.show();

    }

    /**
     * Same rule as calculMontantTotal, so the rows given to the accounting entries and the PDF
     * match the total shown on screen.
     */
    private List<PrelevementLocataire> getListeAPrelever() {
        List<PrelevementLocataire> listeAPrelever = new ArrayList<PrelevementLocataire>();
        for (PrelevementLocataire prelev : tvPrelevements.getItems()) {
            if (prelev.isSelected() && prelev.getMontantDu().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                listeAPrelever.add(prelev);
            }

        }
        return listeAPrelever;
    }

    /**
     * Any type other than "frst" or "rcur" returns an empty list; the two groups never overlap
     * because one tests first and the other tests its negation.
     */
    private List<PrelevementLocataire> getListeAPreleverParType(String type) {
        List<PrelevementLocataire> listeAPrelever = new ArrayList<PrelevementLocataire>();
        for (PrelevementLocataire prelev : tvPrelevements.getItems()) {
            if (prelev.isSelected() && prelev.getMontantDu().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                if (type.equals("frst") && prelev.isFirst()) {
                    listeAPrelever.add(prelev);
                }
                if (type.equals("rcur") && !prelev.isFirst()) {
                    listeAPrelever.add(prelev);
                }
                
            }

        }
        return listeAPrelever;
    }
    
      /**
       * Sums the rows getListeAPreleverParType would pick for the same type, so the frst and rcur
       * totals add up to the on-screen total and an unknown type gives zero.
       */
      private BigDecimalCompta getMontantTotalParType(String type) {
        BigDecimalCompta montant = new BigDecimalCompta(BigDecimal.ZERO);
        for (PrelevementLocataire prelev : tvPrelevements.getItems()) {
            if (prelev.isSelected() && prelev.getMontantDu().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                if (type.equals("frst") && prelev.isFirst()) {
                    montant = montant.add(prelev.getMontantDu());
                }
                if (type.equals("rcur") && !prelev.isFirst()) {
                    montant = montant.add(prelev.getMontantDu());
                }
                
            }

        }
        return montant;
    }

    /**
     * These FicheController hooks do nothing here; loading, editing and saving go through the
     * table handlers and action methods above.
     */
    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {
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

}
