/*
 * Shows, for the month picked in a combo box, the guarantors whose tenant has that revision month,
 * each paired with the start date of the tenant's lease, and exports the ticked rows. initialize
 * loads every guarantor once, fills the month list, builds the fade and the table columns, then
 * runs the first filter. Each checkbox reads and writes the selectedProperty of its row's Caution.
 * The header label toggles that flag on all shown rows. The CSV mail merge and the PDF export both
 * read only rows whose flag is set, and both show an error alert when none is ticked.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class CautionSolidaireController extends FicheController {

    /**
     * Raw ComboBox of month names. Its value is compared without regard to case against each
     * tenant's revision month when the table is filled.
     */
    @FXML
    private ComboBox cbxMois;

    @FXML
    private GridPane gpDetails;

    @FXML
    private TableView<CautionSolidaire> tvResultSearch;

    @FXML
    public TableColumn<CautionSolidaire, LocalDate> colDateDebut;

    @FXML
    public TableColumn<CautionSolidaire, String> colLoc;

    @FXML
    public TableColumn<CautionSolidaire, String> colNom;

    @FXML
    public TableColumn<CautionSolidaire, String> colVille;

    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private GridPane gpToolBar;

    @FXML
    private Button btnExportPDF;

    @FXML
    private Button btnExportDOC;

    @FXML
    private TableColumn<Bail,Boolean> colSelect;

    /**
     * This one list instance is the table's item list. Each filter clears and refills it, so the
     * mail merge and the export see exactly the rows on screen.
     */
    private ObservableList<CautionSolidaire> listeCautionsSolidaires = FXCollections.observableArrayList();

    /**
     * Loaded only in initialize; validator filters this list again without reloading it.
     */
    private List<Caution> listCaution;

    /**
     * Starts true, so the first click on the header sets it to false and unticks every shown row.
     */
    private boolean selectAll = true;

    /** Image et texte pour la colonne de selection (tout ou rien) */
    private ImageView imgvSelectDeselectAll;

    private Label lblSelectDeselectAll;

    /* Methodes */

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        // 1_DAO
        factoryDAO();
        // 2_ComboBox
        majComboBox();
        // 3_Listeners
        eventForm();
        //4_Animation
        animation();
        historiqueUtilisateur();
        // 5_Tableau
        initTvResultSearch();
        // 6_date systeme
        LocalDate.now();
        // Must be loaded before fillTvREsultSearch, which iterates it. That method also needs
        // majComboBox to have run first, because it reads cbxMois.getValue().
        listCaution = DAOFactory.getCautionDAO().getListeObj();
        fillTvREsultSearch();
    }

    @Override
    public void addGridPanesToClear () {

    }

    @Override
    public void factoryDAO (){

    }

    @Override
    public void majComboBox() {
        // Indices 0 to 11. Only the spelling has to match the stored revision month, not the case,
        // so "janvier" still matches a stored "JANVIER".
        cbxMois.getItems().add(0, "janvier");
        cbxMois.getItems().add(1, "Février");
        cbxMois.getItems().add(2, "Mars");
        cbxMois.getItems().add(3, "Avril");
        cbxMois.getItems().add(4, "Mai");
        cbxMois.getItems().add(5, "Juin");
        cbxMois.getItems().add(6, "Juillet");
        cbxMois.getItems().add(7, "Aout");
        cbxMois.getItems().add(8, "Septembre");
        cbxMois.getItems().add(9, "Octobre");
        cbxMois.getItems().add(10, "Novembre");
        cbxMois.getItems().add(11, "Décembre");
        // Selecting the first entry guarantees getValue() is not null when the table is first
        // filled.
        cbxMois.getSelectionModel().selectFirst();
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
    public void validator(){
        // Shows the edition toolbar and filters again with the month currently selected.
        vbToolBarEdition.setVisible(true);
        fillTvREsultSearch();
    }

    @FXML
    public void toolBarEditionDetailsShow () {
        // The VBox id serves as the expanded/collapsed flag and must be set before this runs,
        // since getId() is dereferenced. Acting only in the "notExpanded" state means repeated
        // calls do not replay the fade. The export buttons are enabled only while the toolbar is
        // expanded.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide () {
        // Mirror of the show handler; it plays the same 0.5 to 1.0 fade and disables both export
        // buttons.
        if (vbToolBarEdition.getId().equals("expanded")){
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
        }
    }

    @FXML
    public void details() {

    }

    @Override
    public void updateOrCreate() {

    }

    private void animation () {
        // ftToolBar is inherited and must exist before either toolbar handler fires. It fades
        // gpToolBar from 0.5 to full opacity over 400 ms, once, so auto-reverse never takes
        // effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    /**
     * Linear scan over the columns, returning the first column whose header text equals name, or
     * null if none does.
     */
    private <T> TableColumn<T,?> getTableColumnByName(TableView<T> tableView, String name)
    {
        for (TableColumn<T, ?> col : tableView.getColumns())
            if (col.getText().equals(name)) return col;
        return null;
    }

    private void initTvResultSearch() {
        tvResultSearch.setEditable(true);

        // The selection column is found by its empty header text and must exist, or the cell
        // factory call below fails. This local variable shadows the injected field of the same
        // name.
        TableColumn colSelect = getTableColumnByName(tvResultSearch, "");

        // The cell holds the lease start date already formatted as text by UtilForm.
        colDateDebut.setCellValueFactory(param -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(param.getValue().getDateDebutbail())));
        colNom.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getCaution().getNom() + " " + param.getValue().getCaution().getPrenom()));
        // Guarantor and tenant names are both built as last name, a space, then first name.
        colLoc.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getCaution().getLocataire().getNom()+" "+ param.getValue().getCaution().getLocataire().getPrenom()));
        colVille.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getCaution().getVille()));

        colSelect.setCellFactory( new Callback<TableColumn<Bail,Boolean>, TableCell<Bail,Boolean>>() {
            @Override  public TableCell<Bail,Boolean> call( TableColumn<Bail,Boolean> column ){
                final CheckBoxTableCell<Bail,Boolean> ctCell = (CheckBoxTableCell<Bail,Boolean>) new CheckBoxTableCell();

                // Binds each checkbox to the Caution of the row at that index. Ticking a box
                // therefore sets the flag that the mail merge, the export and the counting loops
                // read.
                ctCell.setSelectedStateCallback( new Callback<Integer,ObservableValue<Boolean>>() {
                    public ObservableValue<Boolean> call( Integer index ){
                        return tvResultSearch.getItems().get(index).getCaution().selectedProperty();
                    }
                });
                return ctCell;
            };

        });

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

        this.lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2d));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>(){
            public void handle(MouseEvent event) {
                // Applies the toggled value to rows currently shown only; guarantors filtered out
                // by month keep their flag.
                selectAll = !selectAll;

                for (CautionSolidaire currentItem : tvResultSearch.getItems())
                    currentItem.getCaution().setSelected(selectAll);
            }
        });

        colSelect.setGraphic(lblSelectDeselectAll);
        tvResultSearch.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    public class CheckBoxCellFactory<S, T> implements  Callback<TableColumn<S, T>, TableCell<S, T>> {
        @Override
        public TableCell<S, T> call( TableColumn<S, T> column ) {
            // Builds a checkbox cell without a selected-state callback.
            return new CheckBoxTableCell<S, T>();
        }
    }

    @FXML
    private void fillTvREsultSearch(){
        listeCautionsSolidaires.clear();
        for(Caution ligne : listCaution){
            // Example: a stored month "MARS" and the combo value "Mars" both become "MARS", so
            // that guarantor is kept.
            if (ligne.getLocataire().getMoisRevision().toUpperCase().equals(cbxMois.getValue().toString().toUpperCase())){
                // Each kept guarantor costs one lease lookup by the tenant's number, and the
                // result is dereferenced straight away.
                CautionSolidaire temp = new CautionSolidaire(ligne, DAOFactory.getBailDAO().find(ligne.getLocataire().getNum()).getDateDebut());
                listeCautionsSolidaires.add(temp);
            }
        }
        tvResultSearch.setItems(listeCautionsSolidaires);
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // Swaps the last three characters for "csv", so "lettre.doc" becomes "lettre.csv". With a
        // four-letter extension, "lettre.docx" would become "lettre.dcsv".
        String pathCSV = pathDoc.substring(0, pathDoc.length()-3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();

        // Header order must match the order in which values are appended for each row below. The
        // PRO_ and CAU_ prefixes keep the owner and guarantor field names apart.
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Caution.getListChampPublipostage("CAU_"));

        publipostageC.initCSVPrinter(pathCSV,listChampPublipostage);


        for (CautionSolidaire ligne : listeCautionsSolidaires) {
            if ((ligne.getCaution().isSelected())){
                List<Object> listCSV = new ArrayList<>();
                Habiter myHabiter;
                // Reloads the tenant by number, then fetches its Habiter with that same number.
                // The owner is then reached through that Habiter's lot.
                myHabiter = DAOFactory.getHabiterDAO().find(DAOFactory.getLocataireDAO().find(ligne.getCaution().getLocataire().getNum()).getNum());

                listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
                listCSV.addAll(myHabiter.getListPublipostage());
                listCSV.addAll(myHabiter.getLeLot().getLeProprietaire().getListPublipostage());
                listCSV.addAll(ligne.getCaution().getListPublipostage());

                publipostageC.writeCsvFile(listCSV);
            }
        }
        // Closed once, after all ticked rows have been written.
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // Counts ticked rows only to decide between the alert and the parent's mail merge, which
        // later calls makeMailMerging.
        int count = 0;
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucune attestation selectionnée",ButtonType.OK);
        for (CautionSolidaire ligne : listeCautionsSolidaires) {
            if ((ligne.getCaution().isSelected())){
                count ++;
            }
        }

        if (count == 0)
            myAlert.showAndWait();
        else
            super.publipostage(this, "Publipostage_Cautionneur", File.separator + "Cautionneur");
    }

    @FXML
    private void exportPdf() {
        // The report receives an empty parameter map. The same name serves as both report name and
        // output name, and the folder is the enum constant's name.
        HashMap map = new HashMap<>();
        String name = "CautionSolidaire" ;
        String dir = DirDocGeneraux.Relances.name();
        List<CautionSolidaire> liste = new ArrayList<>();
        for (CautionSolidaire ligne : listeCautionsSolidaires) {
            if ((ligne.getCaution().isSelected())){
                liste.add(ligne);
            }
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Aucun enregistrement sélectionné",ButtonType.OK);

        if (liste.size() == 0){
            myAlert.showAndWait();
        }
        else{
            // The string returned by makePDF is passed straight to Tache.executePDF.
            String msg = ExportPDF.makePDF(name,name , dir,liste, map);
            Tache.executePDF(msg);
        }
    }
}
