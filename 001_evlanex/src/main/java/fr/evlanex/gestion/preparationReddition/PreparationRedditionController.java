/*
 * Builds the screen on which owners' redditions are prepared. Rows come from the preparation DAO
 * into listPrepRedd and are narrowed by the periodicity, payment type and owner-range combo boxes.
 * They are ticked in a checkbox column, and tfMontantTotal shows the sum of the ticked amounts.
 * Tick changes, user filter actions and loads write the ticked rows back through
 * sauvePrepaReddition, so an unfinished preparation is kept. On opening, checkSauvegardePrepaRedd
 * offers to drop or restore that preparation; a restored one locks the filters until supprimer
 * clears it.
 */
package fr.evlanex.gestion.preparationReddition;

import fr.evlanex.app.DAOFactory.MainDAOFactory;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.reporting.PDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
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
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

public class PreparationRedditionController extends FicheController{
    
    //gridPane dans gpFiche
    @FXML private GridPane
            gpFiche, 
            gpDetails, 
            gpFiltre,
            gpToolBar;
    //combobox
    @FXML private ComboBox<Periodicite> 
            cbxPeriodicite;
    @FXML private ComboBox<TypePaiement>
            cbxTypePaiement;
    @FXML private ComboBox<MyIdentifiant>
            cbxAfficherProDu,
            cbxAfficherProAu;
    @FXML private ComboBox<?>
            cbxAgence;
    //tableview
    @FXML private TableView<oldPreparationReddition>
            tvListePrepRedd;
    @FXML private TableColumn<oldPreparationReddition, Boolean> 
            colSelect;
    @FXML private TableColumn<oldPreparationReddition, String> 
            colProprietaire,
            colRegroupement;
    @FXML private TableColumn<oldPreparationReddition, BigDecimalCompta>
            colMontant;
    
    @FXML private VBox vbToolBarEdition;
    @FXML private Button
            btnExportDOC,
            btnExportPDF,
            btnSuppPrepa,
            btnRechercheReddition;
    
    @FXML private DatePickerSmart 
            dpDateButoir,
            dpImpayesAu;
    @FXML private TextField
            tfMontantTotal;
    
    /**
     * Full unfiltered list as last loaded or restored; filtrageTvPrepRedd rebuilds the table from
     * it each time, so rows hidden by one filter come back under a wider one.
     */
    private List<oldPreparationReddition> 
            listPrepRedd = new ArrayList<>(); //liste qui est sauvegardé au besoin;
    
    private DAO<oldPreparationReddition> 
            myPreparationRedditionDao;
    private DAO<Proprietaire>
            myProprioDao;
    private DAO<TypePaiement> 
            myTypePaiementDao;
    private DAO<Periodicite> 
            myPeriodiciteDao;
    private PreparationRedditionDynamicController
            prepReddDC;
    private LigneHistorique
            myLigneHistorique;
    private LigneHistoriqueDAO
            myLigneHistoriqueDao;
    
    /**
     * Toggled before use by the select-all header label; starting at true means the first click
     * unticks every shown row.
     */
    private boolean selectAll = true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;
    
    // Recomputes the total and saves the ticked rows whenever a row is ticked or unticked.
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> {
        recalculDeSomme();
        sauveEtatPreparation();
    };
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        addGridPanesToClear();
        // DAOs are fetched before majComboBox, which fills the combo boxes from them.
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();
        historiqueUtilisateur();
        initTvListePreppRedd();
        // Runs after dynamicController and initTvListePreppRedd because restoring a saved
        // preparation calls prepReddDC.setNotEditable with the select-all image and label that
        // initTvListePreppRedd creates.
        checkSauvegardePrepaRedd();
        animation();
    }

    @Override
    protected void factoryDAO() {
        myPreparationRedditionDao = DAOFactory.getOldPreparationRedditionDAO();
        myProprioDao = DAOFactory.getProprietaireDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myPeriodiciteDao = DAOFactory.getPeriodiciteDAO();
        myLigneHistoriqueDao = MainDAOFactory.getLigneHistoriqueDAO();
    }
    @Override
    protected void majComboBox(){
        
        //Liste des propriétaires
        updateCbx(cbxAfficherProDu, myProprioDao);
        // The default owner range runs from the first to the last entry of the owner list.
        cbxAfficherProDu.getSelectionModel().selectFirst();
        
        updateCbx(cbxAfficherProAu, myProprioDao);
        cbxAfficherProAu.getSelectionModel().selectLast();
        
        //liste des périodicités
        List<Periodicite> listPerio = new ArrayList<>();
        // Index 0 is "Toutes" and indices 1 to 12 are the months, so selecting by getMonthValue
        // below lands on the current month: March gives 3, which is "A payer en Mars". The DAO
        // periodicities follow from index 13 on.
        listPerio.add(new Periodicite("Toutes"));
        listPerio.add(new Periodicite("A payer en Janvier"));
        listPerio.add(new Periodicite("A payer en Février"));
        listPerio.add(new Periodicite("A payer en Mars"));
        listPerio.add(new Periodicite("A payer en Avril"));
        listPerio.add(new Periodicite("A payer en Mai"));
        listPerio.add(new Periodicite("A payer en Juin"));
        listPerio.add(new Periodicite("A payer en Juillet"));
        listPerio.add(new Periodicite("A payer en Aout"));
        listPerio.add(new Periodicite("A payer en Septembre"));
        listPerio.add(new Periodicite("A payer en Octobre"));
        listPerio.add(new Periodicite("A payer en Novembre"));
        listPerio.add(new Periodicite("A payer en Décembre"));
        
        cbxPeriodicite.getItems().addAll(listPerio);
        cbxPeriodicite.getItems().addAll(myPeriodiciteDao.getListeObj());
        cbxPeriodicite.getSelectionModel().select(LocalDate.now().getMonthValue());
        
        //liste des types de paiements
        cbxTypePaiement.getItems().addAll(new TypePaiement("Tous types de paiement", "P"));
        cbxTypePaiement.getItems().addAll(myTypePaiementDao.getListeObj());
        // Replaces the items with a filtered view that keeps only types whose getType contains
        // "P". The catch-all entry is built with type "P", so it survives the filter and is the
        // one selected first.
        cbxTypePaiement.setItems(cbxTypePaiement.getItems().filtered(new Predicate<TypePaiement>() {
            @Override
            public boolean test(TypePaiement t) {
                return t.getType().contains("P");
            }
        }));
        cbxTypePaiement.getSelectionModel().selectFirst();
    }
    @Override
    protected void dynamicController(){
        // Sets spacing from the screen size and stretches the date pickers and combo boxes to full
        // width.
        prepReddDC = new PreparationRedditionDynamicController();
        prepReddDC.resizeForm(
                gpFiche,
                gpDetails,
                gpFiltre,
                listGp,
                tvListePrepRedd,
                dpDateButoir,
                dpImpayesAu,
                cbxAfficherProAu,
                cbxAfficherProDu,
                cbxAgence,
                cbxPeriodicite,
                cbxTypePaiement);
    }

    @Override
    protected void addGridPanesToClear() {
        
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    protected void validator() {
    }

    @Override
    public void historiqueUtilisateur() {
        // Prepares one history line tied to the current Historique and the table "PrepaReddition";
        // supprimer and valider fill in its action and content before each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("PrepaReddition");
    }
    
    @FXML
    private void filtrageTvPrepRedd(ActionEvent event){
        // Builds a fresh filtered and sorted view over a copy of listPrepRedd on each call, so
        // filtering never removes rows from listPrepRedd itself.
        SortedList<oldPreparationReddition> sortedListPreppRedd = new SortedList<oldPreparationReddition>(FXCollections.<oldPreparationReddition>observableArrayList(listPrepRedd).filtered(new Predicate<oldPreparationReddition>() {
            @Override
            public boolean test(oldPreparationReddition prepRedd) {
                Proprietaire 
                        leProprio = prepRedd.getLeProprietaire();
                // Characters 4 to 7 of each chosen owner's display text are the bounds of the
                // owner range; they and the owner code must parse as integers, or parseInt throws
                // NumberFormatException. moisPerioCbx stays a run of spaces unless an "A payer en"
                // entry is chosen, and substring(11) skips that eleven-character prefix, so "A
                // payer en Mars" gives "Mars".
                String 
                        perioProp = leProprio.getLaPeriodicite().getLib(),
                        perioCbx = cbxPeriodicite.getValue().getLib(),
                        moisPerioProp = leProprio.getMoisPeriodicite(),
                        moisPerioCbx = "     ",
                        typePaiementProp = leProprio.getLeTypePaiement().getLib(),
                        typePaiementCbx = cbxTypePaiement.getValue().getLib(),
                        duProprio = cbxAfficherProDu.getValue().getAffichage().substring(4, 8),
                        auProprio = cbxAfficherProAu.getValue().getAffichage().substring(4, 8);
                // A row passes when all three tests hold. The periodicity must match by label, by
                // month name or through "Toutes". The payment type must match, or the catch-all
                // must be chosen. The owner code must lie in the inclusive range: bounds 12 and 40
                // keep code 40 and drop code 41.
                String codePro = leProprio.getCode();
                
                // "A payer en <mois>" : on garde le nom du mois
                if(perioCbx.startsWith("A payer en "))
                    moisPerioCbx = perioCbx.substring(11);
                
                // "Août" de la fiche propriétaire, "Aout" des mois ci-dessus
                return 
                        (perioProp.equals(perioCbx) || moisPerioProp.replace('û', 'u').contains(moisPerioCbx) || "Toutes".equals(perioCbx)) && 
                        (typePaiementProp.equals(typePaiementCbx) || "Tous types de paiement".equals(typePaiementCbx))&&
                        (Integer.parseInt(codePro) >= Integer.parseInt(duProprio) && Integer.parseInt(codePro) <= Integer.parseInt(auProprio));
            }
        }));
        // Binding the comparator keeps column-header sorting working on the new view.
        sortedListPreppRedd.comparatorProperty().bind(tvListePrepRedd.comparatorProperty());
        tvListePrepRedd.setItems(sortedListPreppRedd);
        recalculDeSomme();
        // A null event marks a call from rechercheReddition or supprimer rather than from a filter
        // control, and then the saved preparation is left as it is.
        if(event != null)
            sauveEtatPreparation();
    }
    
    private void initTvListePreppRedd(){
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
                cellData.getValue().getLeProprietaire().getNom() + " " + cellData.getValue().getLeProprietaire().getPrenom()
        ));
        colRegroupement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(
                cellData.getValue().getLeLot().getNumeroCopro()
        ));
        colMontant.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<BigDecimalCompta>(
                cellData.getValue().getMontant()
        ));
        colSelect.setCellFactory(new Callback<TableColumn<oldPreparationReddition, Boolean>, TableCell<oldPreparationReddition, Boolean>>() {
            @Override
            public TableCell<oldPreparationReddition, Boolean> call(TableColumn<oldPreparationReddition, Boolean> column) {
                CheckBoxTableCell<oldPreparationReddition, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    @Override
                    public ObservableValue<Boolean> call(Integer index) {
                        // Runs for each cell render; removing before adding keeps at most one
                        // selectionListener on a row however often it is redrawn. The returned
                        // property is bound both ways, so clicking the box sets the row's selected
                        // flag, which fires that listener.
                        oldPreparationReddition prepRedd = tvListePrepRedd.getItems().get(index);
                        prepRedd.selectedProperty().removeListener(selectionListener);
                        prepRedd.selectedProperty().addListener(selectionListener);
                        return tvListePrepRedd.getItems().get(index).selectedProperty();
                    }
                });
                
                return ctCell;
            }
        });
        
        Image imgSelectDeselectAll = new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll = new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll = new Label("",imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2));
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The new flag is applied to the rows currently shown. The total and the saved
                // state are refreshed after each row, and setSelected also fires selectionListener
                // on rows that already have it.
                selectAll = !selectAll;
                for(oldPreparationReddition currentItem : tvListePrepRedd.getItems()){
                    currentItem.setSelected(selectAll);
                    recalculDeSomme();
                    sauveEtatPreparation();
                }
            }
        });
        colSelect.setGraphic(lblSelectDeselectAll);
        tvListePrepRedd.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }
    private void populateTvListePreppRedd(){
        // Called from the loading Task's background thread: the DAO read happens there, while the
        // table update is posted to the FX thread.
        listPrepRedd = myPreparationRedditionDao.getListeObj();
        // The table is refilled on the FX thread.
        Platform.runLater(() -> tvListePrepRedd.setItems(FXCollections.observableArrayList(listPrepRedd)));
    }
    
    private void populateTvListePreppReddAvecSauve(){
        // Shows the restored list unfiltered and totals its ticked rows; called on the FX thread
        // during initialize.
        tvListePrepRedd.setItems(FXCollections.observableArrayList(listPrepRedd));
        recalculDeSomme();
    }
    
    @FXML
    private void rechercheReddition(){
        // Starts the background load and applies the current filters without saving; the search
        // button is then hidden and the delete button shown.
        chargementListeDesRedditionsAPreparer();
        filtrageTvPrepRedd(null);
        btnRechercheReddition.setVisible(false);
        btnSuppPrepa.setVisible(true);
    }
    
    @FXML
    private void supprimer(ActionEvent event){
        // Deletes the saved preparation before emptying the table. Passing false to setNotEditable
        // re-enables the filters, the search button and the select-all header and hides delete;
        // the total is then recomputed on the empty table.
        DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
        filtrageTvPrepRedd(null);
        tvListePrepRedd.setItems(FXCollections.emptyObservableList());
        tvListePrepRedd.refresh();
        prepReddDC.setNotEditable(
                gpFiltre, 
                tvListePrepRedd, 
                btnSuppPrepa, 
                btnRechercheReddition, 
                imgvSelectDeselectAll, 
                lblSelectDeselectAll,
                false);
        recalculDeSomme();
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Suppression");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Préparation des redditions");
        // The DAO returns the stored line, which replaces the field and is reused by the next
        // recorded action.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }
    
    @FXML
    private void valider(ActionEvent event){
        boolean reddIgnoree = false;
        List<oldPreparationReddition> listAValider = new ArrayList<>();
        // Only ticked rows shown in the table are considered, and a negative one is unticked and
        // left out. With ticked amounts 100, -20 and 50, rows 100 and 50 are saved and the notice
        // is shown once.
        for(oldPreparationReddition prepRedd : tvListePrepRedd.getItems()){
            if(prepRedd.getSelected()){
                if(prepRedd.getMontant().compareTo(new BigDecimalCompta(BigDecimal.ZERO))<0){
                    prepRedd.setSelected(false);
                    reddIgnoree = true;
                }else{
                    listAValider.add(prepRedd);
                }
            }
        }
        // The kept rows are saved before the notice and before the sidebar's
        // afficherValidationReddition is called.
        DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
        if(reddIgnoree){
            MyAlert alertPreppIgnore = new MyAlert(Alert.AlertType.INFORMATION, "Des redditions ont été ignorées car celles ci avaient un montant négatif.",ButtonType.OK);
            alertPreppIgnore.showAndWait();
        }
        sidebarC.afficherValidationReddition(null);
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Sauvegarde");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Sauvegarde préparation des redditions");
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }
    
    @FXML
    private void annuler(ActionEvent event){
        
    }
    
    @FXML
    private void exportPDF(ActionEvent event){
        // Runs as a background task shown through Tache.pleaseWaitPDF. The ticked rows, in table
        // order, are printed into the Redditions document directory, with the company, agency and
        // count as report parameters, and makePDF's returned text becomes the task message.
        Task taskPDF = new Task<Boolean>(){
            @Override
            protected Boolean call() throws Exception {
                updateMessage("Préparation du PDF...");
                List<oldPreparationReddition> listToPrint = new ArrayList<>();
                for(oldPreparationReddition prepRedd : tvListePrepRedd.getItems()){
                    if(prepRedd.getSelected())
                        listToPrint.add(prepRedd);
                }
                HashMap parametres = new HashMap();
                parametres.put("Societe", SocieteController.getMySociete());
                parametres.put("Agence", SocieteController.getMyAgence());
                parametres.put("NbRedditions", listToPrint.size());
                String dirName = DirDocGeneraux.Redditions.name();
                String msg = ExportPDF.makePDF(PDF.getMyInstance().getReddition(), "Redditions", dirName, listToPrint, parametres);
                updateMessage(msg);
                return true;
            }
        };
        
        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    private void exportDOC(ActionEvent event) {
        
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
        
    private boolean checkSauvegardePrepaRedd(){
        boolean sauvegardeChargee = false;
        try{
            // A throw from getListeObjSauve (IOException, ClassNotFoundException or
            // IllegalStateException) is caught silently, so the question is asked only when a
            // saved list could be read. YES deletes the saved list; NO restores it into
            // listPrepRedd, locks the filters, and the method then returns true.
            SerializableListPrepaReddition seriaListPrepRedd = DAOFactory.getOldPreparationRedditionDAO().getListeObjSauve();
            MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Une reddition est en cours de préparation, souhaitez vous la supprimer ?", ButtonType.YES,ButtonType.NO);
            myAlert.showAndWait();
            if(myAlert.getResult().equals(ButtonType.YES))
                DAOFactory.getOldPreparationRedditionDAO().deletePrepaReddition();
            else{
                listPrepRedd = seriaListPrepRedd.getLesPrepRedd();
                populateTvListePreppReddAvecSauve();
                prepReddDC.setNotEditable(
                        gpFiltre, 
                        tvListePrepRedd, 
                        btnSuppPrepa, 
                        btnRechercheReddition, 
                        imgvSelectDeselectAll, 
                        lblSelectDeselectAll,
                        true);
                sauvegardeChargee = true;
            }
        }catch(IOException | ClassNotFoundException | IllegalStateException e){}
        // Runs in every case, so the total field is set even when nothing was restored.
        recalculDeSomme();
        return sauvegardeChargee;
    }
    
    private void recalculDeSomme(){
        tfMontantTotal.setAlignment(Pos.CENTER_LEFT);
        // Sums only the ticked rows of the displayed items, so rows hidden by the filters never
        // count; with nothing ticked the field shows zero as formatted by UtilForm.
        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        for(oldPreparationReddition prepaRedd : tvListePrepRedd.getItems()){
            if(prepaRedd.getSelected())
                somme = somme.add(prepaRedd.getMontant());
        }
        tfMontantTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
        tfMontantTotal.setAlignment(Pos.CENTER_RIGHT);
    }
    
    @FXML
    public void toolBarEditionDetailsShow(){
        // The VBox id doubles as the expanded or collapsed state, so each method acts only from
        // the opposite state and a repeated call does nothing. Showing moves the toolbar to column
        // 3 across two columns and enables PDF export.
        if(vbToolBarEdition.getId().equals("notExpanded")){
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 3, 1,2,1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
    }
    @FXML
    public void toolBarEditionDetailsHide(){
        // Hiding puts the toolbar back in column 4 alone and disables PDF export again.
        if(vbToolBarEdition.getId().equals("expanded")){
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 4, 1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
    }
    private void animation(){
        // A single 400 ms fade from half to full opacity, replayed on each toolbar move.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }
    private void chargementListeDesRedditionsAPreparer(){
        Task task = new Task<Boolean>(){
            @Override
            protected Boolean call() throws Exception {
                updateMessage("Chargement de la liste...");
                populateTvListePreppRedd();
                List<oldPreparationReddition> listAValider = new ArrayList<>();
                // Negative amounts stay in the table but are unticked and left out of the saved
                // preparation. Saving right away lets the next opening offer to restore this list.
                // The rows are the ones just loaded; ticks and total are set on the FX thread.
                for(oldPreparationReddition prepRedd : listPrepRedd){
                    // A zero amount counts as valid and is kept.
                    if(prepRedd.getMontant().compareTo(new BigDecimalCompta(BigDecimal.ZERO))>=0){
                        listAValider.add(prepRedd);
                    }else{
                        Platform.runLater(() -> prepRedd.setSelected(false));
                    }
                }
                DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
                Platform.runLater(() -> recalculDeSomme());
                updateMessage("Terminé");
                return true;
            }
        };
        Tache.pleaseWait(task);
    }
    private void sauveEtatPreparation(){
        // Only ticked rows among those shown are saved, so ticked rows hidden by the current
        // filter drop out of the saved preparation.
        List<oldPreparationReddition> listAValider = new ArrayList<>();
        for(oldPreparationReddition prepRedd : tvListePrepRedd.getItems()){
            if(prepRedd.getSelected()){
                listAValider.add(prepRedd);
            }
        }
        DAOFactory.getOldPreparationRedditionDAO().sauvePrepaReddition(listAValider);
    }
}
