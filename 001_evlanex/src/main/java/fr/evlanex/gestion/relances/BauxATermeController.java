/*
 * Lists the occupancies whose lease reminder date falls in a chosen range and lets the user tick
 * leases in a table. On the ticked leases the user can push their dates forward, export a PDF or
 * build a mail-merge CSV, and the user can also open a mail form. The type label and the two date
 * bounds live in fields that the combo and date pickers update, and each of those setters ends by
 * rebuilding the shared row list through fillTvResultSearch. Ticks are stored on each row's Bail
 * through its selected property, so changeDate, the exports and the mail merge all read the
 * selection from that same list. The DAO must be fetched before the combo is filled, which
 * initialize orders.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.bail.BailDAO;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class BauxATermeController extends FicheController {

    @FXML
    private ComboBox cbxListeBaux;
    @FXML
    private DatePicker dpTermeStart;
    @FXML
    private DatePicker dpTermeEnd;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TableView<Habiter> tvResultSearch;
    @FXML
    public TableColumn<Habiter, Lot> colNum;
    @FXML
    public TableColumn<Habiter, String> colLoc;
    @FXML
    public TableColumn<Habiter, String> colStart;
    @FXML
    public TableColumn<Habiter, String> colEnd;
    @FXML
    public TableColumn<Habiter, String> colBail;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnChangeDate;
    @FXML
    private TableColumn<Bail, Boolean> colSelect;
    private BailDAO myBailDAO;
    private List<Habiter> listeResult;
    /**
     * Rows that passed the last filter; the table is given this list, and changeDate,
     * makeMailMerging, publipostage and exportPdf walk it for ticked rows.
     */
    private ObservableList<Habiter> BailListeDAO = FXCollections.<Habiter>observableArrayList();
    private LigneHistorique myLigneHistorique;
    /**
     * Filter state: the type label (TOUS meaning any type) and the inclusive bounds checked
     * against each lease's reminder date.
     */
    private String typeBail;
    private LocalDate termeStart;
    private LocalDate termeEnd;
    /**
     * Header toggle state; it starts true, so the first click on the header icon unticks every
     * row.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        // factoryDAO has to run before majComboBox, which reads myBailDAO, and animation creates
        // the fade used by the toolbar show and hide handlers.
        factoryDAO();
        majComboBox();
        eventForm();
        animation();
        historiqueUtilisateur();
        initTvResultSearch();
        LocalDate curDate = LocalDate.now();
        //dpTermeStart orienté par défaut sur le 1er du mois et se termine sur la fin du mois on a donc visibilité que du mois en cours
        dpTermeStart.setValue(curDate.<LocalDate>with(TemporalAdjusters.firstDayOfMonth()));
        dpTermeEnd.setValue(curDate.<LocalDate>with(TemporalAdjusters.lastDayOfMonth()));
        // The fields get the same month bounds as the pickers so the filter has values before any
        // picker event; a day in mid-May gives the 1st and the 31st of May.
        termeStart = curDate.<LocalDate>with(TemporalAdjusters.firstDayOfMonth());
        termeEnd = curDate.<LocalDate>with(TemporalAdjusters.lastDayOfMonth());
        // Upper-case TOUS matches the combo's first entry Tous, because fillTvResultSearch
        // upper-cases the filter before comparing.
        typeBail = "TOUS";
    }

    @Override
    public void addGridPanesToClear() {

    }

    @Override
    public void dynamicController() {

    }

    @Override
    public void historiqueUtilisateur() {

    }

    @Override
    public void eventForm() {

    }

    @Override
    public void factoryDAO() {
        myBailDAO = DAOFactory.getBailDAO();
    }

    @Override
    public void majComboBox() {
        updateCbx(cbxListeBaux, myBailDAO);
        // Tous is inserted at index 0 after the leases are loaded, so selectFirst picks it and the
        // list starts unfiltered by type.
        cbxListeBaux.getItems().add(0, "Tous");
        resetCbx(cbxListeBaux);
        cbxListeBaux.getSelectionModel().selectFirst();
    }

    @Override
    public void updateOrCreate() {
    }

    @Override
    public void validator() {
        // Shows the toolbar, then loads the rows for the current filter.
        vbToolBarEdition.setVisible(true);
        fillTvResultSearch();
    }

    @FXML
    public void changeDate() {
        int count = 0;
        for (Habiter ligne : BailListeDAO) {
            if (ligne.getLeBail().isSelectedProp()) {
                // Both new dates are computed from the old reminder date before it is overwritten,
                // so with a duree of 3 both fields land three years after the old reminder, on the
                // same day.
                ligne.getLeBail().setDateFin(ligne.getLeBail().getDateRelance().plusYears(ligne.getLeBail().getLeTypeBail().getDuree()));
                ligne.getLeBail().setDateRelance(ligne.getLeBail().getDateRelance().plusYears(ligne.getLeBail().getLeTypeBail().getDuree()));
                // Each ticked lease is written through the DAO one at a time, and rows that are
                // not ticked are left as they are.
                DAOFactory.getBailDAO().update(ligne.getLeBail());
                count++;
            }
        }
        // Zero or one gives the singular bail, two or more gives baux.
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Date de relance modifiée pour " + count + (count <= 1 ? " bail" : " baux"), ButtonType.OK);
        myAlert.showAndWait();
        // Refilling reapplies the range filter, so leases whose new reminder date now lies past
        // termeEnd can drop out of the table.
        fillTvResultSearch();
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id serves as the expanded flag; the check keeps the fade from replaying, and
        // the three buttons are usable only while expanded.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnChangeDate.setDisable(false);
            btnExportDOC.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnChangeDate.setDisable(true);
            btnExportDOC.setDisable(true);
        }
    }

    private void animation() {
        // Fades the toolbar grid from half to full opacity over 400 ms, once per play.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    public void setValueTypeBail() {
        if (cbxListeBaux.getValue() != "null") {
            // The combo text becomes the type filter and is compared with each lease type's label.
            typeBail = cbxListeBaux.getValue().toString();
        }
        fillTvResultSearch();
    }

    /**
     * Each bound setter copies the picker value into its filter field and refreshes the list at
     * once.
     */
    public void setValueTermeStart() {
        termeStart = dpTermeStart.getValue();
        fillTvResultSearch();
    }

    public void setValueTermeEnd() {
        termeEnd = dpTermeEnd.getValue();
        fillTvResultSearch();
    }

    /**
     * Cell factory that gives any column a plain CheckBoxTableCell with no link to row data.
     */
    public class CheckBoxCellFactory<S, T>
            implements Callback<TableColumn<S, T>, TableCell<S, T>> {

        @Override
        public TableCell<S, T> call(TableColumn<S, T> p) {
            return new CheckBoxTableCell();
        }

    }

    /**
     * Linear search by header text that returns the first match, or null when no header equals
     * name.
     */
    private <T> TableColumn<T, ?> getTableColumnByName(TableView<T> tableView, String name) {
        //Renvoi d'une colonne pour l'initialiser
        for (TableColumn<T, ?> col : tableView.getColumns()) {
            if (col.getText().equals(name)) {
                return col;
            }
        }
        return null;
    }

    private void initTvResultSearch() {
        //initialiser la tableView qui permet de chercher les occurences qui correspondent à la recherche
        tvResultSearch.setEditable(true);
        // Each column wraps a value from the row's lease or tenant in a read-only wrapper; dates
        // go through the standard string format, and the end column shows the reminder date that
        // the filter uses.
        colBail.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeBail().getLeTypeBail().getLib()));
        colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeBail().getNum()));
        colLoc.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getLeLocataire().getNom()));
        colStart.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLeBail().getDateDebut())));
        colEnd.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(cellData.getValue().getLeBail().getDateRelance())));
        // The column is typed on Bail while the rows are Habiter, so the checkbox state is looked
        // up by row index in the table items.
        this.colSelect.setCellFactory(new Callback<TableColumn<Bail, Boolean>, TableCell<Bail, Boolean>>() {

            @Override
            public TableCell<Bail, Boolean> call(TableColumn<Bail, Boolean> p) {
                CheckBoxTableCell<Bail, Boolean> ctCell = new CheckBoxTableCell<Bail, Boolean>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        tvResultSearch.getItems().get(index).getLeBail().selectedPropProperty().addListener(new WeakChangeListener<Boolean>(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasSelected,
                                    Boolean isSelected) {
                                tvResultSearch.getItems().get(index).getLeBail();
                            }
                        }));
                        // Returning the lease's selected property binds the checkbox both ways, so
                        // a click sets what isSelectedProp later reads, and the header toggle's
                        // setSelectedProp updates the boxes.
                        return tvResultSearch.getItems().get(index).getLeBail().selectedPropProperty();
                    }
                });
                return ctCell;
            }
        });

        //Ajouter la case a cocher pour tout décoché
        javafx.scene.image.Image imgSelectDeselectAll = new javafx.scene.image.Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));

        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Flips the shared flag and applies it to every row now shown, whatever each row's
                // own state was; with two of five ticked, the first click unticks all five.
                selectAll = !selectAll;
                for (Habiter currentItem : tvResultSearch.getItems()) {
                    currentItem.getLeBail().setSelectedProp(selectAll);
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        //ajuster la taille de la colonne dans la table view
        tvResultSearch.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    private void fillTvResultSearch() {
        // The list is cleared and rebuilt from a full reload of every occupancy on each call.
        BailListeDAO.clear();
        listeResult = DAOFactory.getHabiterDAO().getListeObj();
        // When the reload is empty, setItems is skipped; the shared list has already been cleared
        // above.
        if (!listeResult.isEmpty()) {
            for (Habiter ligne : listeResult) {
                // With the range 1 to 31 May, a reminder on the 31st passes, while one on 1 June
                // fails the end test. Rows are kept only if their exit date lies after the cutoff
                // date in the code, and the type must match the label unless the filter reads TOUS
                // in any case.
                if (!termeStart.isAfter(ligne.getLeBail().getDateRelance()) //les dates sont inclues dans les tests
                        && !termeEnd.isBefore(ligne.getLeBail().getDateRelance()) //les dates sont inclues dans les tests
                        && ligne.getDateSortie().isAfter(UtilForm.convertStringStandardFormatToDate("31/12/2099"))
                        && (typeBail.equals(ligne.getLeBail().getLeTypeBail().getLib()) || typeBail.toUpperCase().equals("TOUS"))) {
                    //Repasser les dates par le format standard
                    ligne.getLeBail().setDateDebut(UtilForm.convertStringStandardFormatToDate(UtilForm.convertDateToStringStandardFormat(ligne.getLeBail().getDateDebut())));
                    // The kept lease's start and reminder dates are replaced by their round trip
                    // through the standard string format.
                    ligne.getLeBail().setDateRelance(UtilForm.convertStringStandardFormatToDate(UtilForm.convertDateToStringStandardFormat(ligne.getLeBail().getDateRelance())));

                    BailListeDAO.add(ligne);
                }
            }
            tvResultSearch.setItems(BailListeDAO);
        }
    }

    @FXML
    public void details() {

    }

    @FXML
    public void ajouter() {
    }

    @FXML
    public void annuler() {
    }

    @FXML
    public void valider() {
    }

    @FXML
    public void supprimer() {
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Swaps the last three characters for csv, so lettre.doc gives lettre.csv next to the
        // document.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        // The header holds company fields, then owner fields prefixed PRO_, then occupancy fields,
        // and each row below must add its values in that same order.
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        for (Habiter ligne : BailListeDAO) {
            if (ligne.getLeBail().isSelectedProp()) {
                List<Object> listCSV = new ArrayList<>();
                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                // The owner comes from reloading the row's lot by its number, and the occupancy
                // values come from the Habiter found by the tenant's number.
                listCSV.addAll(DAOFactory.getLotDAO().find(ligne.getLeLot().getNum()).getLeProprietaire().getListPublipostage());
                listCSV.addAll(
                        DAOFactory.getHabiterDAO().find(DAOFactory.getLocataireDAO().find(ligne.getLeLocataire().getNum()).getNum()).getListPublipostage());
                publipostageC.writeCsvFile(listCSV);
            }
        }
        // The writer is closed after the loop, even when no row was ticked and only the header was
        // prepared.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent event) {
        int count = 0;
        Habiter premier = null;
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun bail sélectionné", ButtonType.OK);
        // Only ticked rows are counted. The target folder is taken from the first ticked
        // row's tenant dossier.
        for (Habiter ligne : BailListeDAO) {
            if (ligne.getLeBail().isSelectedProp()) {
                if (premier == null) {
                    premier = ligne;
                }
                count++;
            }
        }
        if (count == 0) {
            // With no ticked row, the error alert built above is shown and nothing is merged.
            myAlert.showAndWait();
        } else {
            // The folder path joins the separator, Proprietaires and the dossier string of the
            // first ticked row's tenant.
            super.publipostage(this, "Publipostage_Locataires", File.separator + "Proprietaires" + premier.getLeLocataire().getDossier());
        }

    }

    @FXML
    private void exportPdf() {
        int count = 0;
        HashMap h = new HashMap();
        // The report receives the current filter bounds as strings, plus count once at least one
        // row is ticked.
        h.put("dateDebut", UtilForm.convertDateToStringStandardFormat(termeStart));
        h.put("dateFin", UtilForm.convertDateToStringStandardFormat(termeEnd));

        String name = "BauxATerme";
        String dir = DirDocGeneraux.Relances.name();
        List<Habiter> liste = new ArrayList<>();
        // Only ticked rows go to the report, in the order of the shared list.
        for (Habiter ligne : BailListeDAO) {
            if (ligne.getLeBail().isSelectedProp()) {
                liste.add(ligne);
                count++;
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun bail sélectionné", ButtonType.OK);

        if (count == 0) {
            myAlert.showAndWait();
        } else {
            h.put("count", count);
            // The same name is passed as both the first and second makePDF argument, and the
            // returned message goes to Tache.executePDF.
            String msg = ExportPDF.makePDF(name, name, dir, liste, h);
            Tache.executePDF(msg);
        }
    }

    @FXML
    private void envoyerMail(ActionEvent event) {
        // envoiMail runs first, then the mail controller is given an empty recipient list and a
        // null Mail for details.
        super.envoiMail(this, "Detail mail");
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.details((Mail) null);
    }

}
