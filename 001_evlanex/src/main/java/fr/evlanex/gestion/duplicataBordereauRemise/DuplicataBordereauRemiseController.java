/*
 * Reprints remittance slips: it loads the validated tenant payments for the picker's date, groups
 * the ticked ones into remittances by journal, payment type and remittance number, and lists those
 * remittances with a tick column and a running total. initialize wires things in a fixed order:
 * DAOs, the payment-type combo, sizing, the table columns, a first refresh, the date listener, and
 * finally the toolbar fade. refresh reloads from the DAO, rebuilds listRemise through
 * populateTvRemise and filters the table by payment type. Ticking rows updates tfTotal and also
 * decides which remittances exportPDF sends to the report.
 */
package fr.evlanex.gestion.duplicataBordereauRemise;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.validationReglementLocataire.Remise;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataire;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireDAO;
import fr.evlanex.gestion.validationReglementLocataire.ValidationRemise;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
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

public class DuplicataBordereauRemiseController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private ComboBox<TypePaiement> cbxListeTypePaiement;
    @FXML
    private ComboBox<Agence> cbxListeAgence;
    @FXML
    private TableView<Remise> tvRemise;
    @FXML
    private TableColumn<Remise, BigDecimalCompta> colMontantRemise;
    @FXML
    private TableColumn<Remise, String> colDateValidation;
    @FXML
    private TableColumn<Remise, String> colJournal;
    @FXML
    private TableColumn<Remise, String> colPaiement;
    @FXML
    private TableColumn<Remise, String> colNumeroRemise;
    @FXML
    private TextFieldLimited tfTotal;
    @FXML
    private DatePickerSmart dpDateValidation;
    @FXML
    private TableColumn<Remise, Boolean> colSelect;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportPDF;
    /**
     * Header toggle state. Because it starts at true, the first click on the header label unticks
     * every shown row.
     */
    private boolean selectAll= true;
    private ImageView imgvSelectDeselectAll;
    private Label lblSelectDeselectAll;

    // Déclaration dao
    private ValidationReglementLocataireDAO myValidationReglementLocataireDao;
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<ReglementLocataire> myReglementLocataireDao;
    private DAO<Lot> myLotDao;
    private DAO<Proprietaire> myProprietaireDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    // Déclaration des variables
    private List<ValidationReglementLocataire> listValidationRegLoc;    
    /**
     * Rebuilt on each refresh, with one ValidationRemise per distinct journal among the ticked
     * payments. The date listener keeps their integration date in step with the picker.
     */
    private List<ValidationRemise> listeValidationRemise;  
    /**
     * Holds every remittance built by the last populateTvRemise, before any filtering. The table
     * shows a payment-type filtered view of it, while exportPDF reads this full list.
     */
    private List<Remise> listRemise;
    private LigneHistorique myLigneHistorique;
    private boolean isValid;
    /**
     * A single shared instance, so a cell can remove and re-add it by identity. Any change to a
     * remittance's selected flag recomputes the total.
     */
    private final ChangeListener<Boolean> selectionListener = (observable, oldValue, newValue) -> recalculDeSomme();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // Mise à jour des dates de validation des réglements
        DAOFactory.getToolsDAO().updateDateValidationReglement();
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        dynamicController();
        validator();

        // initialisation des tableview
        historiqueUtilisateur();
        // initTvRemise sets the picker to today, so it must run before refresh, which queries by
        // the picker's date.
        initTvRemise();
        // Runs before eventForm, so listeValidationRemise already exists when the date listener is
        // registered and later iterates it.
        refresh(null);

        // Initialisation evenementiel
        eventForm();

        // Initialisation effet/animation
        animation();

    }

    // ajout des GridPane pour la RAZ lors d'un clic sur Annuler ou après un ajout ou une mise à jour
    @Override
    protected void addGridPanesToClear() {
        // Only the details grid is reset by annuler; the toolbar and table are left as they are.
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
        myValidationReglementLocataireDao = DAOFactory.getValidationReglementLocataireDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myReglementLocataireDao = DAOFactory.getReglementLocataireDAO();
        myLotDao = DAOFactory.getLotDAO();
        myProprietaireDao = DAOFactory.getProprietaireDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void majComboBox() {
        // Placeholder at index 0 that stands for every payment type. refresh's filter checks the
        // selected index rather than comparing this entry's num.
        TypePaiement tpAll = new TypePaiement();
        tpAll.setLib("Tous types de paiement.");

        cbxListeTypePaiement.getItems().add(tpAll);
        cbxListeTypePaiement.getItems().addAll(myTypePaiementDao.getListeObj());
        cbxListeTypePaiement.getSelectionModel().selectFirst();
    }

    @Override
    protected void dynamicController() {
        DuplicataBordereauRemiseDynamicController duplicataBordereauRemiseDC = new DuplicataBordereauRemiseDynamicController();
        // Sizing reads listGp, so addGridPanesToClear must already have filled it.
        duplicataBordereauRemiseDC.resizeForm(gpFiche, cbxListeTypePaiement, listGp);
    }

    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(gpDetails, listGp);
    }

    @FXML
    private void valider(ActionEvent event) {
        
    }

    @Override
    protected void updateOrCreate() {
       
    }

    @FXML
    private void refresh(ActionEvent event) {
        // Remittance objects are rebuilt from scratch on each call, so tick states from the
        // previous table are not carried over. populateTvRemise keeps only the payments whose own
        // selected flag is set.
        listValidationRegLoc = myValidationReglementLocataireDao.getListeObjValides(dpDateValidation.getValue());
        populateTvRemise();

        // Replaces the unfiltered items set by populateTvRemise with a filtered view. A remittance
        // is kept when its payment type num equals the combo's, or when the all-types placeholder
        // at index 0 is selected.
        tvRemise.setItems(FXCollections.observableArrayList(listRemise).filtered(new Predicate<Remise>() {

            @Override
            public boolean test(Remise remise) {
                return remise.getLeTypePaiement().getNum() == cbxListeTypePaiement.getValue().getNum()
                        || cbxListeTypePaiement.getSelectionModel().getSelectedIndex() == 0;
            }
        }));
        recalculDeSomme();
    }
 
    private void initTvRemise() {

        // The journal code is reached through the remittance's ValidationRemise, which
        // populateTvRemise sets on every Remise it creates.
        colJournal.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLaValidationRemise().getLeJournal().getCode()));
        colPaiement.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLeTypePaiement().getLib()));
        colNumeroRemise.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getNumRemise()));
        // Every row shows the picker's current date, not a value stored on the remittance.
        colDateValidation.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(UtilForm.convertDateToStringStandardFormat(dpDateValidation.getValue())));
        colMontantRemise.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getMontantTotalRemise()));
        colSelect.setCellFactory(new Callback<TableColumn<Remise, Boolean>, TableCell<Remise, Boolean>>() {


            @Override
            public TableCell<Remise, Boolean> call(TableColumn<Remise, Boolean> p) {

                CheckBoxTableCell<Remise, Boolean> ctCell = new CheckBoxTableCell<>();
                // CheckBoxTableCell binds to the property returned here. Reused cells call this
                // again, so the listener is removed before being added, keeping one registration
                // per remittance; a tick then reaches recalculDeSomme.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {

                    @Override
                    public ObservableValue<Boolean> call(Integer index) {

                        Remise remise = tvRemise.getItems().get(index);
                        remise.selectedProperty().removeListener(selectionListener);
                        remise.selectedProperty().addListener(selectionListener);
                        return tvRemise.getItems().get(index).selectedProperty();
                    }
                });
                return ctCell;
            }
        });
        Image imgSelectDeselectAll= new Image("/fr/evlanex/app/image/glyphicons/all_none.png");
        imgvSelectDeselectAll= new ImageView();
        imgvSelectDeselectAll.setImage(imgSelectDeselectAll);
        lblSelectDeselectAll= new Label("", imgvSelectDeselectAll);
        lblSelectDeselectAll.setPadding(new Insets(2.0));
        
        lblSelectDeselectAll.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {


            @Override
            public void handle(MouseEvent event) {
               
                // Each click flips the flag and applies it to every shown row. Rows hidden by the
                // filter keep their state.
                selectAll = !selectAll;
                
                for(Remise currentItem: tvRemise.getItems()){
                    currentItem.setSelected(selectAll);
                    // The total is recomputed after each row, so it ends on the full selection
                    // whether or not that row's cell has attached selectionListener.
                    recalculDeSomme();
                }
            }
        });
         colSelect.setGraphic(lblSelectDeselectAll);
        tvRemise.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // No date listener exists yet at this point, so setting the value here triggers nothing.
        dpDateValidation.setValue(LocalDate.now());
    }

    @FXML
    private void populateTvRemise(){
        
        // Builds the grouping in two passes: first one ValidationRemise per journal, then each
        // ticked payment is placed into a remittance of its journal.
        listRemise= new ArrayList<>();
        List<ValidationReglementLocataire> listeValidationReglementLocataire = listValidationRegLoc;
        listeValidationRemise= new ArrayList<>();
        LocalDate dateIntegration= dpDateValidation.getValue();
        
        for(ValidationReglementLocataire validationReglementLocataire: listeValidationReglementLocataire){
            if(validationReglementLocataire.isSelected()){
                ValidationRemise validationRemise= new ValidationRemise(dateIntegration, validationReglementLocataire.getLeJournal());
                // contains relies on ValidationRemise.equals to drop duplicates for the same
                // journal.
                if(!listeValidationRemise.contains(validationRemise))
                    listeValidationRemise.add(validationRemise);
            }
        }  
        
        for(ValidationReglementLocataire validationReglementLocataire: listeValidationReglementLocataire){
            if(validationReglementLocataire.isSelected()){
                for(ValidationRemise validationRemise: listeValidationRemise){
                    // Journals are matched by their code string.
                    if(validationReglementLocataire.getLeJournal().getCode().equals(validationRemise.getLeJournal().getCode())){
                            
                           // The first payment met for a journal opens that journal's first
                           // remittance.
                           if(validationRemise.getLesRemises().isEmpty()){
                               Remise remise= new Remise(validationReglementLocataire.getLeTypePaiement());
                               remise.setNumRemise(validationReglementLocataire.getNumRemise());
                               remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                               remise.setLaValidationRemise(validationRemise);
                               validationRemise.getLesRemises().add(remise);
                               listRemise.add(remise);
                           }
                           else{
                               boolean trouve= false;
                               for(Remise remise:validationRemise.getLesRemises()){
                                   // A payment joins a remittance only when both the payment type
                                   // num and the remittance number match. Example: two payments of
                                   // one type numbered 12 and one of another type numbered 13, all
                                   // in one journal, give two remittances, the first holding two
                                   // payments.
                                   if(remise.getLeTypePaiement().getNum()==validationReglementLocataire.getLeTypePaiement().getNum() && remise.getNumRemise().equals(validationReglementLocataire.getNumRemise())){
                                       remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                                       remise.setNumRemise(validationReglementLocataire.getNumRemise());
                                        trouve=true;
                                   }                                   
                               }
                               // With no match, a new remittance is opened in the same journal's
                               // ValidationRemise.
                               if(!trouve){
                                   Remise remise= new Remise(validationReglementLocataire.getLeTypePaiement());
                                   remise.getLesReglementsConcernesParRemise().add(validationReglementLocataire);
                                   
                                   remise.setNumRemise(validationReglementLocataire.getNumRemise());
                                   
                                   remise.setLaValidationRemise(validationRemise);
                                   validationRemise.getLesRemises().add(remise);
                                   listRemise.add(remise);
                                    
                                   }
                           }
                                
                    }
                }
            }
            
        }
      
      
         // refresh replaces these items with a filtered view right after this call.
         tvRemise.setItems(FXCollections.observableArrayList(listRemise));
    }
    /**
     * The total covers the ticked rows shown. An empty table gives zero.
     */
    private void recalculDeSomme() {

        BigDecimalCompta somme = new BigDecimalCompta(BigDecimal.ZERO);
        
        
            for (Remise remise : tvRemise.getItems()) {
                if (remise.getSelected()) {
                    somme = somme.add(remise.getMontantTotalRemise());
                }
            }
        
        tfTotal.setText(UtilForm.convertBigDecimalComptaToString(somme));
    }
    
    @Override
    protected void validator() {
        
    }

    @Override
    protected void eventForm() {
         // Changing the date only moves the integration date of the current ValidationRemise
         // objects. The list of payments is reloaded only by refresh.
         dpDateValidation.valueProperty().addListener(new ChangeListener<LocalDate>() {


            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                for(ValidationRemise validationRemise: listeValidationRemise){
                    validationRemise.setDateIntegration(dpDateValidation.getValue());
                }
            }
        });
    }

    @Override
    public void historiqueUtilisateur() {
        // Prepares a history line tied to the Historique singleton, tagged with the table name
        // ValidRegLoc.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("ValidRegLoc");
    }

    private void details(ActionEvent event) {
        
    }

    @FXML
    private void ajouter(ActionEvent event) {
        
    }

    @FXML
    private void supprimer(ActionEvent event) {
        
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @FXML
    public void toolBarEditionDetailsShow(){
        // The VBox id doubles as the expanded state, holding either notExpanded or expanded.
        if(this.vbToolBarEdition.getId().equals("notExpanded")){
            // ftToolBar is created by animation, which is called at the end of initialize.
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
           // When expanded, the toolbar spans columns 3 and 4 of row 1; when collapsed, it sits in
           // column 4 alone. The PDF button is enabled only while the toolbar is expanded.
           gpFiche.add(gpToolBar, 3, 1,2,1);
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
        }
   }
    
    @FXML
    public void toolBarEditionDetailsHide(){
        if(this.vbToolBarEdition.getId().equals("expanded")){
            ftToolBar.play();
            gpFiche.getChildren().remove(gpToolBar);
            gpFiche.add(gpToolBar, 4, 1,1,1);
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
        }
   }
    
    private void animation() {
        // Fades the toolbar from half to full opacity over 400 ms, played once on each expand or
        // collapse.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.50);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }
    
    @FXML
    private void exportDOC() {
    }

    @FXML
    private void exportPDF() {
        Task taskPDF= new Task() {

            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                // Reads listRemise, the unfiltered list, so a ticked remittance hidden by the
                // payment-type filter is still printed.
                List<Remise> listToPrint= listRemise.stream().filter(Remise::getSelected).collect(Collectors.toList());
                HashMap parametres= new HashMap<>();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    String dir= DirDocGeneraux.BorderauxRemise.name();
                    // The message returned by makePDF becomes the task's message, replacing the
                    // preparation text.
                    String msg= ExportPDF.makePDF("BordereauRemise", "BordereauRemise", dir, listToPrint, parametres);
                    updateMessage(msg);

                return true;
            }
        };
            
        Tache.pleaseWaitPDF(taskPDF);
    }
}
