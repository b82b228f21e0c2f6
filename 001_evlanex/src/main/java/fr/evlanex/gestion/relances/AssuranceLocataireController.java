/*
 * Drives the screen for chasing renters' insurance certificates: it lists certificates due by a
 * chosen deadline, lets the user tick rows, and shows and edits the reminder history of one
 * certificate. The filters in the combo boxes feed fillTvAttestation, which loads the rows and
 * keeps them in listeAttestations; rechercher then filters that list by name as the user types. A
 * click on a row calls detailAttestation, which fills the history table and remembers the
 * certificate in myAttestation, so supprimer can reload that history later. The ajoutHisto methods
 * open a popup through ajoutHistorique and hand it the ticked rows, the current filters and this
 * controller.
 */
package fr.evlanex.gestion.relances;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.attestation.Attestation;
import fr.evlanex.gestion.attestation.AttestationLot;
import fr.evlanex.gestion.parametre.TypeAttestation;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Many of the overridden hooks are left empty; only the combo box setup and the two tables carry
 * logic.
 */
public class AssuranceLocataireController extends FicheController {

    @FXML
    private ComboBox<MyIdentifiant> cbxTypeAttestation;
    @FXML
    private ComboBox<String> cbxTypeEcheance;
    @FXML
    private CheckBox chkEntretienParAgence;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpHistorique;

    @FXML
    private TableView<AttestationLot> tvAttestation;
    @FXML
    public TableView<HistoriqueRelance> tvHistorique;
    @FXML
    public TableColumn<AttestationLot, String> colLot;
    @FXML
    public TableColumn<AttestationLot, String> colLocataire;
    @FXML
    public TableColumn<AttestationLot, Date> colEcheance;
    @FXML
    public TableColumn<AttestationLot, String> colAssureur;
    @FXML
    public TableColumn<AttestationLot, String> colEtape;

    @FXML
    public TableColumn<HistoriqueRelance, String> colLib;
    @FXML
    public TableColumn<HistoriqueRelance, Date> colDate;
    

    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private VBox vbToolBarHistorique;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;

    @FXML
    private TableColumn<HistoriqueRelance, Boolean> colSelectHistorique;

    @FXML
    private TableColumn<AttestationLot, Boolean> colSelect;

    @FXML
    private Label lblLocataire;
    @FXML
    private Label lblEcheance;
    @FXML
    private CheckBox chkAucune;
    @FXML
    private CheckBox chkMail;
    @FXML
    private CheckBox chkCourrier;
    @FXML
    private CheckBox chkCourrierRecommande;
    @FXML
    private TextField tfRecherche;

    /**
     * State of the select-all toggle in the header of the certificate column; it starts true, so
     * the first header click clears every tick.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    
    /**
     * Same toggle for the history table, also starting true, so the first click clears every tick.
     */
    private boolean selectAllH = true;
    private ImageView imgvSelectDeselectAllH;
    private Label lblSelectDeselectAllH;
    
    /**
     * Last list loaded by fillTvAttestation; rechercher always filters this list rather than
     * whatever the table currently shows.
     */
    private List<AttestationLot> listeAttestations;
    /**
     * Certificate whose history is shown, set by detailAttestation; supprimer uses its number to
     * reload the history after deleting rows.
     */
    private Attestation myAttestation;

    /**
     * Initialize method.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The combo boxes are filled and given a first selection before anything reads them, and
        // the fade is built here before either toolbar method can play it.
        super.initialize(url, rb);
        dynamicController();
        majComboBox();
        animation();
        initTvAttestation();
        initTvHistorique();
    }

    @Override
    public void factoryDAO() {

    }

    @Override
    protected void dynamicController() {

        // A preferred width of Double.MAX_VALUE lets each combo box stretch to the full width its
        // layout cell allows.
        cbxTypeAttestation.setPrefWidth(Double.MAX_VALUE);
        cbxTypeEcheance.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    public void addGridPanesToClear() {
    }

    @Override
    public void validator() {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    public void majComboBox() {
        //Type Attestation
        MyIdentifiant ident = new MyIdentifiant();
        // Number 0 marks the "Tous" entry; getTypeAttestation turns it into a null type, meaning
        // no filter on the certificate type.
        ident.setNum(0);
        ident.setAffichage("Tous");
        cbxTypeAttestation.getItems().add(ident);
        cbxTypeAttestation.getItems().addAll(DAOFactory.getTypeAttestationDAO().getListe());
        //Type Echeance
        cbxTypeEcheance.getItems().add("Echus");
        cbxTypeEcheance.getItems().add("Dans 1 mois");
        cbxTypeEcheance.getItems().add("Dans 3 mois");
        cbxTypeEcheance.getItems().add("Dans 6 mois");
        //Pré-requis
        resetCbx(cbxTypeAttestation);
        // Choosing the first entries makes the default search "Echus" for every type, without the
        // agency-upkeep filter.
        cbxTypeEcheance.getSelectionModel().selectFirst();
        cbxTypeAttestation.getSelectionModel().selectFirst();
        chkEntretienParAgence.setSelected(false);

    }

    @Override
    public void eventForm() {

    }

    @Override
    public void updateOrCreate() {

    }

    private void initTvAttestation() {
        tvAttestation.setEditable(true);
        colSelect.setCellFactory((TableColumn<AttestationLot, Boolean> p) -> {
            final CheckBoxTableCell<AttestationLot, Boolean> cell = new CheckBoxTableCell<>();
            cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Acts on the row at this cell's index; a click on an empty row does nothing, and
                    // a click on the checkbox itself is left to its own toggle.
                    int index = cell.getIndex();
                    if (index >= 0 && index < tvAttestation.getItems().size() && cell.getGraphic() != null && !cell.getGraphic().isHover()) {
                        AttestationLot attLot = tvAttestation.getItems().get(index);
                        // The tick lives on the attestation, not on the row, so it follows the
                        // attestation when the list is filtered or sorted.
                        attLot.getAttestation().setSelected(!attLot.getAttestation().getSelected());
                    }
                }
            });
            // The checkbox is bound to the attestation's own selected property, so ticks survive
            // filtering and re-sorting. Each run of this callback first removes the listener added
            // by the previous run.
            final List<Runnable> detachSelection = new ArrayList<>();
            cell.setSelectedStateCallback((Integer index) -> {
                for (Runnable detach : detachSelection) {
                    detach.run();
                }
                detachSelection.clear();
                // The index comes from the current items, which may be the sorted and filtered
                // list built by rechercher.
                AttestationLot attLot = tvAttestation.getItems().get(index);
                if (attLot != null) {
                    final ObservableValue<Boolean> selectedProperty = attLot.getAttestation().getSelectedProperty();
                    final ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                            attLot.getAttestation().setSelected(newValue);
                        }
                    };
                    // Keeping the remover in detachSelection means a reused cell holds at most one
                    // listener at a time.
                    selectedProperty.addListener(listener);
                    detachSelection.add(() -> selectedProperty.removeListener(listener));
                }
                // The returned property is what the checkbox binds to, so changes made elsewhere
                // (header toggle, row click) show at once.
                return tvAttestation.getItems().get(index).getAttestation().getSelectedProperty();
            });
            return cell;
        });

        colLot.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue().getLot().getCode()));
        // Shows the renter as surname, a space, then first name; the same format is used in the
        // detail label.
        colLocataire.setCellValueFactory((TableColumn.CellDataFeatures<AttestationLot, String> param) -> new ReadOnlyObjectWrapper<>(param.getValue().getAttestation().getLocataire().getNom() + " " + param.getValue().getAttestation().getLocataire().getPrenom()));
        // The column is typed Date but displays the formatted text
        colEcheance.setCellValueFactory((TableColumn.CellDataFeatures<AttestationLot, Date> param) -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(param.getValue().getAttestation().getEcheance())));
        colAssureur.setCellValueFactory((TableColumn.CellDataFeatures<AttestationLot, String> param) -> new ReadOnlyObjectWrapper<>(param.getValue().getAttestation().getNomAssureur()));
        // The stage shown comes from the lot's reminder-history type label, not from the
        // attestation.
        colEtape.setCellValueFactory((TableColumn.CellDataFeatures<AttestationLot, String> param) -> new ReadOnlyObjectWrapper<>(param.getValue().getTypeHistoriqueRelance().getLib()));

        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);

        lblSelectDeselectAll = new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));

        // The header graphic acts as a select-all / select-none toggle that alternates on each
        // click.
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                selectAll = !selectAll;
                // Only the rows currently in the table are changed, so with a search active the
                // hidden rows keep their ticks.
                for (AttestationLot currentItem : tvAttestation.getItems()) {
                    currentItem.getAttestation().setSelected(selectAll);
                }
            }
        });
        // The column header shows this label in place of text.
        colSelect.setGraphic(lblSelectDeselectAll);

        tvAttestation.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Any click on the table while a row is selected opens that row's detail, so clicking a
        // checkbox on the selected row also refreshes the history.
        tvAttestation.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (tvAttestation.getSelectionModel().getSelectedItem() != null) {
                    detailAttestation(tvAttestation.getSelectionModel().getSelectedItem().getAttestation());
                }
            }
        });
    }
    
    private void initTvHistorique(){
        // Editable is needed for the checkbox cells to take clicks.
        tvHistorique.setEditable(true);
        
        // The column is typed Date but displays the formatted text
        colDate.setCellValueFactory((TableColumn.CellDataFeatures<HistoriqueRelance, Date> param) -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(param.getValue().getDate())));
        colLib.setCellValueFactory((TableColumn.CellDataFeatures<HistoriqueRelance, String> param) -> new ReadOnlyObjectWrapper<>(param.getValue().getTypeHistoriqueRelance().getLib()));
        
        colSelectHistorique.setCellFactory((TableColumn<HistoriqueRelance, Boolean> p) -> {
            final CheckBoxTableCell<HistoriqueRelance, Boolean> cell = new CheckBoxTableCell<>();

            final List<Runnable> detachSelectionH = new ArrayList<>();
            // As in the certificate table, the previous listener is removed each time the cell is
            // rebound to a new index.
            cell.setSelectedStateCallback((final Integer index) -> {
                for (Runnable detach : detachSelectionH) {
                    detach.run();
                }
                detachSelectionH.clear();
                final ObservableValue<Boolean> selectedPropertyH = tvHistorique.getItems().get(index).selectedProperty();
                final ChangeListener<Boolean> listenerH = new ChangeListener<Boolean>() {
                    @Override
                    public void changed(final ObservableValue<? extends Boolean> obs, final Boolean wasSelected, final Boolean isSelected) {
                        HistoriqueRelance selectedLigne = tvHistorique.getItems().get(index);
                    }
                };
                selectedPropertyH.addListener(listenerH);
                detachSelectionH.add(() -> selectedPropertyH.removeListener(listenerH));

                // The checkbox binds to the history row's own selected property, which supprimer
                // reads to decide what to delete.
                return tvHistorique.getItems().get(index).selectedProperty();
            });

            return cell;
        });
        
        Image imgSelectDeselectAllH = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAllH = new ImageView();
        imgvSelectDeselectAllH.setImage(imgSelectDeselectAllH);

        lblSelectDeselectAllH = new Label("", imgvSelectDeselectAllH);
        lblSelectDeselectAllH.setPadding(new Insets(2));

        lblSelectDeselectAllH.addEventHandler(MouseEvent.MOUSE_CLICKED,
                new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Flips the flag and applies it to every history row shown; the first click clears
                // every tick.
                selectAllH = !selectAllH;
                for (HistoriqueRelance currentItem : tvHistorique.getItems()) {
                    currentItem.setSelected(selectAllH);
                }
            }
        });
        
        tvHistorique.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (tvHistorique.getSelectionModel().getSelectedItem() != null) {
                    // The delete button is enabled only when the selected history row is also
                    // ticked, e.g. selecting an unticked row disables it.
                    if ((tvHistorique.getSelectionModel().getSelectedItem().getSelected())&&(tvHistorique.getSelectionModel().getSelectedItem() != null)) {
                        btnSupprimer.setDisable(false);
                    } else {
                        btnSupprimer.setDisable(true);
                    }
                    
                }
            }
        });

        colSelectHistorique.setGraphic(lblSelectDeselectAllH);

        tvHistorique.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @FXML
    public void fillTvAttestation() {
        // Loading a new list hides the detail labels and buttons and empties the history, because
        // the selected certificate may no longer be listed.
        gpDetails.setVisible(true);
        gpToolBar.setVisible(true);
        afficherFormDetail(false);
        // The type is null for "Tous", the deadline comes from getDateButoir, and the checkbox
        // adds the agency-upkeep filter.
        listeAttestations = DAOFactory.getAttestationDAO().getListeRelance(getTypeAttestation(), getDateButoir(), chkEntretienParAgence.isSelected());
        tfRecherche.setVisible(true);
        // Replacing the items drops any filtered view; the search text stays in the field but only
        // applies again on the next key press.
        tvAttestation.setItems(FXCollections.observableArrayList(listeAttestations));

    }

    public LocalDate getDateButoir() {
        LocalDate
                dateButoir = LocalDate.now();

        // The label is upper-cased and compared to fixed text; "Echus" matches no case and leaves
        // today's date. plusMonths clamps to the month's length, so day 31 plus one month gives
        // the last day of a shorter month.
        switch (cbxTypeEcheance.getValue().toUpperCase()) {
            case "DANS 1 MOIS":
                dateButoir = dateButoir.plusMonths(1);
                break;
            case "DANS 3 MOIS":
                dateButoir = dateButoir.plusMonths(3);
                break;
            case "DANS 6 MOIS":
                dateButoir = dateButoir.plusMonths(6);
                break;
            default:
        }

        return dateButoir;
    }

    public TypeAttestation getTypeAttestation() {
        TypeAttestation typeAttestation = null;
        // The sentinel 0 from majComboBox yields null; any other entry becomes a TypeAttestation
        // built from the entry's number and label.
        if (cbxTypeAttestation.getValue().getNum() != 0) {
            typeAttestation = new TypeAttestation();
            typeAttestation.setNum(cbxTypeAttestation.getValue().getNum());
            typeAttestation.setLibelle(cbxTypeAttestation.getValue().getAffichage());
        }

        return typeAttestation;
    }

    @FXML
    private void rechercher(KeyEvent event) {
        // A fresh filtered and sorted view is built on each key press from listeAttestations.
        SortedList<AttestationLot> sortedList = new SortedList<>(FXCollections.observableArrayList(
                this.listeAttestations).filtered(new Predicate<AttestationLot>() {
            @Override
            public boolean test(AttestationLot con) {
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;
                // An empty search keeps every row.
                if (!recherche.isEmpty()) {
                    // Each space-separated word must appear in the surname or the first name, in
                    // any order: "dup jea" keeps "Dupont Jean" but drops "Martin Jean" at "dup".
                    // Two spaces in a row give an empty word, which matches every name.
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Once one word fails the row is rejected, so the remaining words are not
                        // checked.
                        if (!valid) {
                            break;
                        }
                        valid = con.getAttestation().getLocataire().getNom().toLowerCase().contains(motCle);
                        valid = valid || con.getAttestation().getLocataire().getPrenom().toLowerCase().contains(motCle);
                    }
                }
                return valid;
            }
        }));

        // Binding to the table's comparator keeps header sorting working on the filtered view.
        sortedList.comparatorProperty().bind(tvAttestation.comparatorProperty());
        tvAttestation.setItems(sortedList);
        tvAttestation.refresh();
    }

    public void detailAttestation(Attestation attestation) {
        // Shows the detail labels and buttons and empties the history before loading the one for
        // this certificate.
        afficherFormDetail(true);
        lblLocataire.setText(attestation.getLocataire().getNom() + " " + attestation.getLocataire().getPrenom());
        lblEcheance.setText(UtilForm.convertDateToStringStandardFormat(attestation.getEcheance()));
        // History rows are fetched by the certificate's number.
        tvHistorique.setItems(FXCollections.observableArrayList(DAOFactory.getHistoriqueRelanceDAO().getListeObjBy(attestation.getNum())));
        gpHistorique.setVisible(true);
        myAttestation = attestation;

    }

    public void afficherFormDetail(Boolean bol) {
        // The same flag drives both buttons and both labels; the history table is emptied in both
        // cases.
        btnAjouter.setVisible(bol);
        btnSupprimer.setVisible(bol);
        lblLocataire.setVisible(bol);
        lblEcheance.setVisible(bol);
        //supprimer tout le contenu sans exception
        tvHistorique.getItems().clear();
    }

    @FXML
    public void supprimer() {
        // Deletes each ticked history row one by one through the DAO; the loop reads the list but
        // does not change it.
        for (HistoriqueRelance ligne : tvHistorique.getItems()) {
            if (ligne.getSelected()) {
                DAOFactory.getHistoriqueRelanceDAO().delete(ligne);
            }
        }
        // Reloading the certificates also hides the detail labels and buttons and empties the
        // history; the next line then reloads the history of myAttestation, so the table shows
        // what remains.
        fillTvAttestation();
        tvHistorique.getItems().clear();
        tvHistorique.setItems(FXCollections.observableArrayList(DAOFactory.getHistoriqueRelanceDAO().getListeObjBy(myAttestation.getNum())));
    }

    public void ajoutHistoPDF() {
        // The export code is set on the popup's controller after the popup is already shown; 1 is
        // used for PDF, 2 for DOC, 3 for mail and 4 for a single line.
        ajoutHistorique().typeExport = 1;
    }

    public void ajoutHistoDOC() {
        ajoutHistorique().typeExport = 2;
    }
    
    public void ajoutHistoMail(){
        ajoutHistorique().typeExport = 3;
    }
    
    
    public void ajoutHistoLigne(){
        if (tvAttestation.getSelectionModel().getSelectedItem() != null) {
            // A popup for a single line opens only when a certificate row is selected.
            ajoutHistorique().typeExport = 4;
        }
    }
    
   

    @FXML
    public AjoutHistoriqueController ajoutHistorique() {

        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/relances/AjoutHistorique.fxml"));

        GridPane AjoutHistoriqueView = new GridPane();

        try {
            // On a load failure the error is shown and the code carries on with the empty
            // GridPane.
            AjoutHistoriqueView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        AjoutHistoriqueController ajoutHistoriqueC = loader.getController();
        Stage stage = new Stage();
        Scene scene = new Scene(AjoutHistoriqueView);
        stage.setScene(scene);
        stage.setTitle("Ajout de l'historique");
        stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));
        stage.setFullScreen(false);

        ajoutHistoriqueC.setStage(stage);
        // Only rows ticked in the table's current items are sent, so rows hidden by a search are
        // left out even if ticked.
        List<AttestationLot> listeAttestationLots = new ArrayList<>();
        for(AttestationLot attestationLot:tvAttestation.getItems()){
            if(attestationLot.getAttestation().getSelected()){
                listeAttestationLots.add(attestationLot);
            }
        }
        // The popup receives the ticked lots, the type filter, and, if a row is selected, that
        // row's attestation.
        ajoutHistoriqueC.listeAttestationLot = listeAttestationLots;
        ajoutHistoriqueC.typeAttestation = getTypeAttestation();
        if (tvAttestation.getSelectionModel().getSelectedItem()!= null){
            ajoutHistoriqueC.attestation = tvAttestation.getSelectionModel().getSelectedItem().getAttestation();
        }
        // The popup gets this controller so it can call back into this screen.
        ajoutHistoriqueC.assuranceLocataireController = this;
        ajoutHistoriqueC.typeEchu = cbxTypeEcheance.getValue();
        // The deadline is computed again from the current combo value, so it matches the label
        // passed as typeEchu.
        ajoutHistoriqueC.dateButoir = getDateButoir();
        
        stage.show();

        // The returned controller lets the ajoutHisto methods set the export code.
        return ajoutHistoriqueC;
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The node's id records whether the toolbar is open; it must start as "notExpanded" or
        // "expanded" for these two methods to act.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");

            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);

        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Hiding plays the same fade as showing, so both directions run from half to full opacity.
        if (vbToolBarEdition.getId().equals("expanded")) {

            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");

            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
            
        }

    }

    /**
     * Method animation.
     */
    private void animation() {
        // Fades gpToolBar from half to full opacity in 400 ms; ftToolBar is inherited and is only
        // created here.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        // With a cycle count of one the auto-reverse setting does not come into play.
        ftToolBar.setAutoReverse(true);
    }

}
