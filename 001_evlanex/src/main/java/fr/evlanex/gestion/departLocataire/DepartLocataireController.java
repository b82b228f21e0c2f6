/*
 * Drives the tenant-departure form. The user picks an occupancy in the combo box, details() loads
 * it, and detailsDepart() fills the labels and the three date pickers, whose listeners keep notice
 * start, notice end and lot availability in order. Valider and Supprimer share updateOrCreate(),
 * which writes the occupancy, the lot's availability date and a history line; Supprimer writes
 * UtilForm.DATEMAX instead of the picked dates. The existSuivant flag, read when an occupancy is
 * loaded, blocks both actions when a later lease exists. publipostage() attaches matrix and
 * description lines to the lot, and makeMailMerging() turns them into CSV columns.
 */
package fr.evlanex.gestion.departLocataire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpots;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * FXML Controller class
 *
 */
public class DepartLocataireController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private ComboBox cbxListeLocataire;
    @FXML
    private ImageView imgvAjouterLocataire;
    @FXML
    private GridPane gpDetails;
    @FXML
    private Label lblProprietaire;
    @FXML
    private Label lblLot;
    @FXML
    private Label lblDateDebutBail;
    @FXML
    private DatePickerSmart dpDateDebut, dpDateFin, dpDateDispo;
    @FXML
    private Label lblError;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private Button btnSupprimer;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private Button btnExportDOC;
    @FXML
    private GridPane gpToolBar;

    /**
     * Lot of the loaded occupancy. It is captured in updateOrCreate before majObjHabiter, so its
     * number can fetch the exit rent and its availability date can be saved.
     */
    private Lot myLot;
    /**
     * Occupancy chosen in the combo box. It is null until details() runs, and the start-date
     * listener and every save path dereference it.
     */
    private Habiter myHabiter;
    /**
     * History entry prepared once by historiqueUtilisateur(); each save refills date, action and
     * content, then replaces it with the entry the DAO returns.
     */
    private LigneHistorique myLigneHistorique;
    private MyIdentifiant identifiantSelect;
    private final String tablePrincipaleAffectee = "Départ Locataire";
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private DepartLocataireDynamicController departDC;
    /**
     * True when a lease was signed after this notice. It starts true, so both buttons stay locked
     * until detailsDepart() asks the lease DAO.
     */
    private Boolean existSuivant = true;

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // Order matters: listGp must be filled before the resizer receives it, the combo must be
        // loaded before autocomplete is attached, and the history entry must exist before any
        // save.
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        initializeDatePickers();
        historiqueUtilisateur();
        dynamicController();
        eventForm();
        animation();
        requestFocus();
    }

    /**
     * Each user pick re-checks the buttons, and value listeners reject out-of-order dates with an
     * alert and clear the offending picker. Notice end and availability start disabled and unlock
     * as earlier dates are filled.
     */
    public void initializeDatePickers() {
        dpDateDebut.setOnAction(event -> activerBoutonValider());
        dpDateFin.setOnAction(event -> activerBoutonValider());
        dpDateDispo.setOnAction(event -> activerBoutonValider());
        dpDateFin.setDisable(true);
        dpDateDispo.setDisable(true);

        // This listener reads myHabiter's lease, so a value may only be set after details() has
        // loaded one. Setting null from inside re-enters the listener, and the null test stops it
        // there.
        dpDateDebut.valueProperty().addListener(
                (obs, oldDate, newDate) -> {
                    if (newDate != null) {
                        // The test is strictly after, so a notice start on the lease's first day
                        // is rejected too.
                        if (dpDateDebut.getValue().isAfter(myHabiter.getLeBail().getDateDebut())) {
                            if (dpDateFin.getValue() != null) {
                                if (newDate.isAfter(dpDateFin.getValue())) {
                                    MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, "La date de début de préavis ne peut être postérieure à la date de fin de préavis.", ButtonType.OK);
                                    alertSuppr.showAndWait();
                                    dpDateDebut.setValue(null);
                                }
                            } else {
                                // A first valid start with no end yet unlocks the end picker.
                                dpDateFin.setDisable(false);
                            }
                        } else {
                            MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, "La date de début de préavis ne peut être antérieure à la date de début du bail.", ButtonType.OK);
                            alertSuppr.showAndWait();
                            dpDateDebut.setValue(null);
                        }
                    }
                });

        dpDateFin.valueProperty().addListener(
                (obs, oldDate, newDate) -> {
                    if (dpDateDebut.getValue() != null) {
                        if (newDate != null) {
                            if (dpDateDebut.getValue().isAfter(dpDateFin.getValue())) {
                                MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, "La date de fin de préavis ne peut être antérieure à la date de début de préavis.", ButtonType.OK);
                                alertSuppr.showAndWait();
                                dpDateFin.setValue(null);
                            } else if (dpDateDispo.getValue() == null) {
                                dpDateDispo.setDisable(false);
                                dpDateDispo.setValue(dpDateFin.getValue().plusDays(1));
                            } else if (dpDateFin.getValue().isAfter(dpDateDispo.getValue())) {
                                dpDateDispo.setDisable(false);
                                dpDateDispo.setValue(null);
                            }
                        }
                    }
                });

        dpDateDispo.valueProperty().addListener(
                (obs, oldDate, newDate) -> {
                    // Checked only once all three dates exist; clearing the value here re-enters
                    // with null and stops at this test.
                    if (dpDateFin.getValue() != null && dpDateDebut.getValue() != null && dpDateDispo.getValue() != null) {
                        if (dpDateFin.getValue().isAfter(dpDateDispo.getValue())) {
                            MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, "La date de disponibilité du lot ne peut pas être antérieure à la date de fin de préavis.", ButtonType.OK);
                            alertSuppr.showAndWait();
                            dpDateDispo.setValue(null);
                        }
                    }
                });
    }

    @Override
    protected void addGridPanesToClear() {
        // listGp is the list handed to the base annuler/valider and to the resizer in
        // dynamicController().
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void majComboBox() {
        // Fills the combo from the occupancy DAO, then resets its selection.
        updateCbx(cbxListeLocataire, DAOFactory.getHabiterDAO());
        resetCbx(cbxListeLocataire);
    }

    @Override
    protected void dynamicController() {
        DepartLocataireDynamicController departDC = new DepartLocataireDynamicController();
        departDC.resizeForm(gpFiche, gpDetails, cbxListeLocataire, listGp);
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void historiqueUtilisateur() {
        // One entry is reused for every save of this form. Its history and table name are fixed
        // here, and the rest is set per save.
        this.myLigneHistorique = new LigneHistorique();
        this.myLigneHistorique.setHistorique(Historique.getMyInstance());
        this.myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    @Override
    protected void eventForm() {
        //Autocomplete
        new AutoCompleteComboBoxListener<>(cbxListeLocataire);
    }

    @FXML
    public void details() {
        // Only MyIdentifiant selections are loaded; an empty selection or any other kind of item
        // leaves the form untouched.
        if ((cbxListeLocataire.getSelectionModel().getSelectedItem() != null)
                && (cbxListeLocataire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant) ) {
            super.details(this.gpDetails);
            // Valider stays locked until a date pick passes activerBoutonValider. Supprimer
            // unlocks at once, but if a later lease exists, updateOrCreate only warns.
            btnValider.setDisable(true);
            btnSupprimer.setDisable(false);
            identifiantSelect = (MyIdentifiant) cbxListeLocataire.getSelectionModel().getSelectedItem();
            // The occupancy key is person number, lot code and lease number, all taken from the
            // identifier.
            myHabiter = DAOFactory.getHabiterDAO().findBy(identifiantSelect.getPerNum(), identifiantSelect.getCode(), identifiantSelect.getBaiNum());
            // myHabiter must be assigned first, because the start-date listener compares against
            // its lease.
            detailsDepart();
            this.vbToolBarEdition.setVisible(true);
        }
    }

    @FXML
    public void ajouter() {
    }

    @FXML
    public void annuler() {
        super.annuler(gpDetails, listGp);
        resetCbx(cbxListeLocataire);
        cbxListeLocataire.setDisable(false);
    }

    @FXML
    public void valider() {
        // lblError is empty once activerBoutonValider has seen all three dates, or when a later
        // lease exists; in that case updateOrCreate warns instead of saving.
        if (lblError.getText().equals("")) {
            // action tells majObjHabiter to copy the picked dates rather than reset them.
            action = "modification";
            updateOrCreate();
            super.valider(gpDetails, listGp);
            cbxListeLocataire.setDisable(false);
            this.vbToolBarEdition.setVisible(false);
        }
    }

    @FXML
    public void supprimer() {
        if (lblError.getText().equals("")) {
            // Same path as valider, but majObjHabiter writes DATEMAX into the dates, and
            // detailsDepart later shows that value as empty.
            action = "suppression";
            updateOrCreate();
            super.valider(gpDetails, listGp);
            cbxListeLocataire.setDisable(false);
            this.vbToolBarEdition.setVisible(false);
        }
    }

    //*****************Event*******************////
    private void activerBoutonValider() {
        // With no later lease, both buttons unlock only when all three dates are set; otherwise
        // the error label explains why. A later lease keeps both buttons locked and the label
        // blank.
        if (!existSuivant) {
            if ((dpDateDebut.getValue() != null) && (dpDateFin.getValue() != null) && (dpDateDispo.getValue() != null)) {
                lblError.setText("");
                lblError.setGraphic(null);
                // existSuivant is false in this branch, so this enables both buttons.
                btnValider.setDisable(existSuivant);
                btnSupprimer.setDisable(existSuivant);
            } else {
                lblError.setText("Les trois dates doivent être renseignées.");
                lblError.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
                btnValider.setDisable(true);
                btnSupprimer.setDisable(true);
            }
        } else {
            btnValider.setDisable(true);
            btnSupprimer.setDisable(true);
            lblError.setText("");
        }
    }

    //*******************MaJ**************************////

    @Override
    protected void updateOrCreate() {
        if (!existSuivant) {
            // Captured before majObjHabiter, which needs the lot number for the exit rent, and
            // before update replaces myHabiter.
            myLot = myHabiter.getLeLot();
            majObjHabiter();
            myHabiter = DAOFactory.getHabiterDAO().update(this.myHabiter);
            // Lot availability is saved separately, using the value majObjHabiter put on this same
            // lot object.
            DAOFactory.getLotDAO().setDateDispo(myLot.getDateDisponibilite(), myLot.getNum());
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            // The object id is the arithmetic sum of the three numbers before conversion; tenant
            // 7, lease 3 and lot 12 give "22".
            myLigneHistorique.setIdObjetProp(Integer.toString(myHabiter.getLeLocataire().getNum() + myHabiter.getLeBail().getNum() + myHabiter.getLeLot().getNum()));
            myLigneHistorique.setContenuProp("Locataire : " + myHabiter.getLeLocataire().getNom() + " Lot : " + myHabiter.getLeLot().getCode() + " Bail : " + myHabiter.getLeBail().getNum());
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(this.myLigneHistorique);
        } else {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Action Impossible un Bail a été signé après ce préavis. Modification interdite", ButtonType.OK);
            alert.showAndWait();
        }
        // Clears the combo selection whether or not the save happened.
        cbxListeLocataire.getSelectionModel().select(-1);
    }

    private void majObjHabiter() {
        if (action.equals("suppression")) {
            // Removing the departure writes DATEMAX into notice start, notice end, exit date and
            // lot availability.
            myHabiter.departLocataire(UtilForm.DATEMAX, UtilForm.DATEMAX);
            myHabiter.setDateSortie(UtilForm.DATEMAX);
            myHabiter.getLeLot().setDateDisponibilite(UtilForm.DATEMAX);
        } else {
            myHabiter.departLocataire(dpDateDebut.getValue(), dpDateFin.getValue());
            // The exit date is the notice end date.
            myHabiter.setDateSortie(dpDateFin.getValue());
            myHabiter.getLeLot().setDateDisponibilite(dpDateDispo.getValue());
        }
        // The exit rent is the lot's current rent, read in both branches.
        myHabiter.setLoyerSortie(DAOFactory.getLotDAO().getLoyer(myLot.getNum()));
    }

    //********************Details************************************////
    private void detailsDepart() {
        // Set before any save, because activerBoutonValider and updateOrCreate read it.
        existSuivant = DAOFactory.getBailDAO().existSuivant(myHabiter);
        this.lblDateDebutBail.setText(UtilForm.convertDateToStringStandardFormat(myHabiter.getLeBail().getDateDebut()));
        this.lblProprietaire.setText(this.myHabiter.getLeLot().getLeProprietaire().getNom() + " " + this.myHabiter.getLeLot().getLeProprietaire().getPrenom());
        this.lblLot.setText(this.myHabiter.getLeLot().getCode());
        // A DATEMAX value is shown as an empty picker. Setting the pickers fires their listeners
        // in the order start, end, availability.
        this.dpDateDebut.setValue(myHabiter.getDateDebutPreavis().equals(UtilForm.DATEMAX) ? null : myHabiter.getDateDebutPreavis());
        this.dpDateFin.setValue(myHabiter.getDateFinPreavis().equals(UtilForm.DATEMAX) ? null : myHabiter.getDateFinPreavis());
        this.dpDateDispo.setValue(myHabiter.getLeLot().getDateDisponibilite().equals(UtilForm.DATEMAX) ? null : myHabiter.getLeLot().getDateDisponibilite());
    }

    //**********************ToolBar***********************////
    @FXML
    public void toolBarEditionDetailsShow() {
        // The pane's id serves as the expanded/collapsed flag, so repeated show or hide events
        // play the fade only once per change.
        if (this.vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            this.vbToolBarEdition.setId("expanded");
            this.btnExportDOC.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (this.vbToolBarEdition.getId().equals("expanded")) {
            this.ftToolBar.play();
            this.vbToolBarEdition.setId("notExpanded");
            this.btnExportDOC.setDisable(true);
        }
    }

    private void animation() {
        // Fades gpToolBar's opacity from 0.5 to 1.0 over 400 ms each time show or hide plays it.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @FXML
    private void publipostage(ActionEvent event) {
        // Requires a loaded occupancy. The lot's matrix is fetched, then reduced to its permanent
        // lines.
        Matrice myMatrice = DAOFactory.getMatriceDAO().find(this.myHabiter.getLeLot());

        List<LigneMatrice> lignesMatrice = DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(myMatrice);
        List<LigneMatrice> lesLignesMatricePermanentes = new ArrayList<LigneMatrice>();

        for(LigneMatrice ligneMatrice : lignesMatrice)
            if(ligneMatrice.isPermanentProp())
                lesLignesMatricePermanentes.add(ligneMatrice);

        myMatrice.setLesLignesMatrice(lesLignesMatricePermanentes);

        List<LigneDescription> lignesDescription = DAOFactory.getLigneDescriptionDAO().getListeObjBy(this.myHabiter.getLeLot());
        // Descriptions and the filtered matrix are attached to the lot object, where
        // makeMailMerging reads them.
        this.myHabiter.getLeLot().setLesLignesDescription(lignesDescription);
        
        this.myHabiter.getLeLot().setLaMatrice(myMatrice);

        // The folder is File.separator, then "Proprietaires", then the tenant's dossier string,
        // concatenated as is.
        super.publipostage(this, "Publipostage_Départ Locataire", File.separator+"Proprietaires" + this.myHabiter.getLeLocataire().getDossier());
        
    }

    @Override
    public void makeMailMerging(String pathDoc) {
        
        // Swaps the last three characters for csv, so "depart.doc" becomes "depart.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length()-3)+ "csv";

        // Column names and values are built as two parallel lists. Each block of names must be
        // added in the same order as its block of values, or the columns shift.
        List<Object> listChampPublipostage = new ArrayList<Object>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Matrice.getListChampPublipostage(""));
        // The prefixes keep owner and organisation field names apart from the unprefixed ones.
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Organisme.getListChampPublipostage("ORG_"));
        
        List<Object> listCSV = new ArrayList<Object>();
        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
        listCSV.addAll(this.myHabiter.getListPublipostage());
        listCSV.addAll(this.myHabiter.getLeLot().getLaMatrice().getListPublipostage());
        listCSV.addAll(this.myHabiter.getLeLot().getLeProprietaire().getListPublipostage());
        listCSV.addAll(this.myHabiter.getLeLocataire().getOrganisme().getListPublipostage());

        // Tax-centre columns are added only when the lot has a tax centre, so the column count
        // varies by lot.
        if(this.myHabiter.getLeLot().getCentreDesImpots() != null){
            listChampPublipostage.addAll(CentreDesImpots.getListChampPublipostage("CIM_"));
            listCSV.addAll(this.myHabiter.getLeLot().getCentreDesImpots().getListPublipostage());
        }        
        
        List<LigneMatrice> lesLignesMatricePermanentes = this.myHabiter.getLeLot().getLaMatrice().getLesLignesMatrice();
        // Each permanent matrix line adds another unprefixed block of matrix-line names plus its
        // values; two lines give two blocks.
        for(int i = 0; i < lesLignesMatricePermanentes.size(); i++){

            listChampPublipostage.addAll(LigneMatrice.getListChampPublipostage(""));

            LigneMatrice ligneMatrice;
            if(i >= lesLignesMatricePermanentes.size())
            	ligneMatrice = new LigneMatrice();
            else
    	        ligneMatrice = lesLignesMatricePermanentes.get(i);
            
            listCSV.addAll(ligneMatrice.getListPublipostage());
        
        }
        
        // Description columns are prefixed with the description label plus "_", so a label Cave
        // gives names starting with Cave_.
        for(LigneDescription ligneDescription : this.myHabiter.getLeLot().getLesLignesDescription()){
            listChampPublipostage.addAll(LigneDescription.getListChampPublipostage(ligneDescription.getLaDescription().getLib() + "_"));
            listCSV.addAll(ligneDescription.getListPublipostage());
        }

        // The printer is opened with the column names, fed the values, then closed, in that order.
        this.publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        this.publipostageC.writeCsvFile(listCSV);
        this.publipostageC.closeCsvWriter();

    }

    private void requestFocus() {
        // runLater defers the focus request until after initialize returns, instead of running it
        // during FXML loading.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cbxListeLocataire.requestFocus();
            }
        });
    }
}
