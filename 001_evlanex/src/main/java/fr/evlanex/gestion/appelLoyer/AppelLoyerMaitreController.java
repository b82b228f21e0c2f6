/*
 * Hosts an accordion with an automatic-call pane and an individual-call pane, each driven by its
 * own nested controller injected by FXML. initialize creates the helpers and placeholder data,
 * fetches the Habiter DAO and sizes the grid. It also attaches expansion listeners that reload
 * each pane's data whenever that pane opens, and runs MethodesUtilitaires.appelsRegles. Of the
 * public entry points, ajouterAppelViaFicheLocataire prepares a new call for a tenant, and
 * afficherUnLocataire shows a tenant's existing calls; both open the individual pane first. The
 * form hooks that this page does not use throw UnsupportedOperationException.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;

public class AppelLoyerMaitreController extends FicheController {

    //<editor-fold defaultstate="collapsed" desc="attributes">
    //GUI
    @FXML
    private AppelLoyerAutomatiqueController appelLoyerAutomatiqueController;
    @FXML
    private AppelLoyerIndividuelController appelLoyerIndividuelController;
    @FXML
    private GridPane gpFiche;
    @FXML
    private Accordion accAppelLoyer;
    @FXML
    private TitledPane tpAppelAutomatique;
    @FXML
    private TitledPane tpAppelIndividuel;

    //DAO
    private DAO<Habiter> myHabiterDao;

    //data
    private Locataire myLocataire;
    private Habiter myHabiter;
    private Lot myLot;
    private Appel myQuittance;

    //Tools
    private AppelLoyerMaitreDynamicController appelLoyerMaitreDynamicC;
    /**
     * Dates of the existing automatic calls. The list starts empty and is replaced by a fresh DAO
     * list each time the automatic pane opens.
     */
    private ArrayList<Calendar> listeAppelsAuto;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="initialize">
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        //Tools
        appelLoyerMaitreDynamicC = new AppelLoyerMaitreDynamicController();
        listeAppelsAuto = new ArrayList<>();

        //data
        myLocataire = new Locataire();
        myHabiter = new Habiter();
        myLot = new Lot();
        // Placeholders only; the entry points replace them with the chosen tenant's data.
        myQuittance = new Appel();

        //process
        factoryDAO();
        dynamicController();
        initializeAppelAuto();
        initializeAppelIndiv();

        appelLoyerAutomatiqueController.setAppelLoyerMaitreController(this);

        MethodesUtilitaires.getInstance().appelsRegles(); //régularisation des appels de loyers

    }

    private void initializeAppelAuto() {

        tpAppelAutomatique.expandedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            // Runs only when the pane opens, not when it closes. It queries the DAO again on every
            // opening, so the automatic controller has the current list before
            // informerAppelAutoExistant runs.
            if (newValue == true) {
                listeAppelsAuto = DAOFactory.getAppelDAO().getListeAppelsAuto();
                appelLoyerAutomatiqueController.setListeAppelsAuto(listeAppelsAuto);
                appelLoyerAutomatiqueController.informerAppelAutoExistant();
            }
        });
    }

    private void initializeAppelIndiv() {

        tpAppelIndividuel.expandedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue == true) {
                // Reloads the call list first, then the list of tenants that have no call.
                appelLoyerIndividuelController.updateCbxAppels();
                appelLoyerIndividuelController.majListeLocSansAppel();
            }
        });
    }
    //</editor-fold>

    @Override
    protected void eventForm() {
        //rien à faire
    }

    public void ajouterAppelViaFicheLocataire(Locataire locataire) {
        this.myLocataire = locataire;
        // The Habiter record is looked up by the tenant's number and supplies both the lot and the
        // bail used below.
        this.myHabiter = myHabiterDao.find(myLocataire.getNum());
        this.myLot = myHabiter.getLeLot();

        //Préparation de la quittance : une nouvelle, la précédente ayant reçu son numéro à sa création
        myQuittance = new Appel();
        myQuittance.setDateDebut(myHabiter.getLeBail().getDateDebut());
        // The new call runs from the bail's start date to the last day of that month. For example,
        // a bail starting on the 10th of a 30-day month gives a call from the 10th to the 30th.
        myQuittance.setDateFin(myHabiter.getLeBail().getDateDebut().withDayOfMonth(myHabiter.getLeBail().getDateDebut().lengthOfMonth()));
        myQuittance.setLocataire(myLocataire);
        myQuittance.setLot(myLot);

        // If the individual pane was closed, opening it fires the listener set up in
        // initializeAppelIndiv, so its combo boxes are refreshed before the tenant is selected
        // below.
        accAppelLoyer.setExpandedPane(tpAppelIndividuel);

        //Gestion du prorata
        double prorata = appelLoyerIndividuelController.calculerProrataTemporis(myQuittance.getDateDebut(), myQuittance.getDateFin());

        // As in afficherUnLocataire, the identifier carries the tenant's number and the tenant is
        // selected first: that loads his calls, and hides the form when he has none. The new call's
        // details are filled in after.
        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setAffichage(myLocataire.toString());
        identifiant.setNum(myLocataire.getNum());
        appelLoyerIndividuelController.cbxListeLoc.setValue(identifiant);
        // The prorata is handed over before detailsAppel is called with the new call and true.
        appelLoyerIndividuelController.setAppelProrata(prorata);
        appelLoyerIndividuelController.detailsAppel(myQuittance, true);
    }

    public void afficherUnLocataire(Locataire locataire) {

        this.myLocataire = locataire;
        //Gestion cbxLoc
        MyIdentifiant identifiant = new MyIdentifiant();
        identifiant.setAffichage(myLocataire.toString());
        identifiant.setNum(locataire.getNum());
        accAppelLoyer.setExpandedPane(tpAppelIndividuel);

        // Unlike ajouterAppelViaFicheLocataire, this method picks the tenant through the selection
        // model, then loads the tenant's calls and shows the details, in that order.
        appelLoyerIndividuelController.cbxListeLoc.getSelectionModel().select(identifiant);
        appelLoyerIndividuelController.getAppelByLoc();
        appelLoyerIndividuelController.details();
    }

    //<editor-fold defaultstate="collapsed" desc="override">
    @Override
    protected void factoryDAO() {
        this.myHabiterDao = DAOFactory.getHabiterDAO();
    }

    @Override
    protected void dynamicController() {
        appelLoyerMaitreDynamicC.resizeForm(gpFiche);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="not supported">
    @Override
    protected void addGridPanesToClear() {
        // This hook and the four below throw whenever they are called; initialize in this class
        // calls none of them directly.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void validator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    //</editor-fold>

    public void genererPDF(TypeAppel typeAppel, Appel myAppelAGenerer, boolean avecSoldeAnterieur) throws IOException {
        // Delegates to the individual controller, adding false as the last argument; any
        // IOException from it propagates to the caller.
        appelLoyerIndividuelController.genererPDF(typeAppel, myAppelAGenerer, avecSoldeAnterieur, false);
    }
}
