/*
 * Generates the monthly automatic rent calls for a month and year chosen in a JavaFX form, then
 * records them in the books. Picking a month or year runs informerAppelAutoExistant, which turns
 * off the OK button when listeAppelsAuto already holds an automatic call for that month. Pressing
 * OK makes a backup, asks for confirmation when needed and takes a shared open-tab lock. It then
 * settles any calls already present for the period and starts a background Task that builds each
 * tenant's call, its lines, balances and accounting entries while a modal progress dialog blocks.
 * When the task succeeds, later dialogs offer to reallocate overpayments and to open the
 * call-sending screen. The per-tenant fields such as myAppel, prorata and listeLignesMatrice are
 * shared state that genererAppelsAuto and persisterAppel read and write in turn.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsController;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.periode.Periode;
import fr.evlanex.gestion.tropPercuLocataire.TropPercuLocataire;
import fr.evlanex.gestion.tropPercuLocataire.TropPercuLocataireComptaController;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Extends FicheController: initialize calls the inherited hooks historiqueUtilisateur, validator
 * and factoryDAO, and addGridPanesToClear adds the form grid to the inherited listGp; sidebarC is
 * also inherited.
 */
public class AppelLoyerAutomatiqueController extends FicheController{
    
    @FXML private GridPane gpAppelAutomatique;
    @FXML private ComboBox cbxListeMois;
    @FXML private TextFieldLimited tfAnneeAppel;
    @FXML private Button btnOk;
    @FXML private ImageView imgvValider;
    @FXML private Label lblError;
    
    /**
     * Prepared once by historiqueUtilisateur, then filled and replaced by the DAO's returned line
     * after each generation run.
     */
    private LigneHistorique myLigneHistorique;
    /**
     * Call being built for the current tenant; the background task overwrites it on each loop pass
     * and persisterAppel replaces it with the created instance.
     */
    private Appel myAppel;
    private Locataire myLocataire;
    private Matrice myMatrice;
    private Habiter myHabiter;
    private Lot myLot;
    private final String tablePrincipaleAffectee = "Appel Automatique";
    private List<String> cbxListeMoisData;
    /**
     * First day of the selected month, or null when the period is invalid;
     * informerAppelAutoExistant sets it and lancerAppelsAutomatiques compares stored calls against
     * it.
     */
    private Calendar dateSelectionnee;
    /**
     * Dates of existing automatic calls, one Calendar each; empty until setListeAppelsAuto is
     * called or a run succeeds and reloads it.
     */
    private ArrayList<Calendar> listeAppelsAuto;
    private OngletUtilisateur ongletUtilisateur;
    private ArrayList<MyIdentifiant> listeAppelsExistant;
    /**
     * Numbers of tenants that have never had a call; a tenant in it whose lease starts in the
     * generated month gets a call starting on the lease date.
     */
    private ArrayList<Integer> listeLocSansAppel;
    /**
     * Numbers of tenants leaving within the generated month; their monthly call ends on the exit
     * date.
     */
    private ArrayList<Integer> listeLocPartant;
    private ArrayList<LigneMatrice> listeLignesMatrice;
    /**
     * Fraction applied to matrix amounts for the current tenant; it must be set before
     * persisterAppel runs because the call lines are multiplied by it.
     */
    private double prorata;
    private MyAlert alertInfo;
    private ProgressBar pbAppelsAuto;
    private Label lblProgress;
    /**
     * Tenants with an overpayment, loaded when the task starts, before any new call exists; the
     * success handler reads it to build overpayment reallocations.
     */
    private List<Locataire> listeLocTp;
    private EditionDesAppelsController editionDesAppelsC;
    
    /*  comptabilité associée  */
    private AppelLoyerComptaController myAppelLoyerComptaC;
    
    /* validation des controles */
    private AppelLoyerAutomatiqueValidatorController appelLoyerAutomatiqueVC;
    
    /* controller maitre */
    private AppelLoyerMaitreController appelLoyerMaitreController;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: selecting the current month in initializeComboBox fires the listener
        // while the year field is still empty, which disables OK; initializeTextFieldLimited then
        // fills the year and re-checks.
        sidebarC = SidebarController.getMyInstance();
        cbxListeMoisData = new ArrayList<>();
        listeAppelsAuto = new ArrayList<>();
        listeAppelsExistant = new ArrayList<>();
        myAppelLoyerComptaC = new AppelLoyerComptaController();
        editionDesAppelsC = new EditionDesAppelsController();
        pbAppelsAuto = new ProgressBar();
        lblProgress = new Label();
        
        historiqueUtilisateur(); 
        initializeComboBox();
        initializeTextFieldLimited();
        validator();
        factoryDAO();
        pbAppelsAuto.setMaxWidth(Double.MAX_VALUE);
        cbxListeMois.setPrefWidth(Double.MAX_VALUE);
         
    }
    /*
     *  Initialiser la combobox des mois 
     */
    public void initializeComboBox(){
        String[] listeMois = new String[]{"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet", "Août", 
            "Septembre", "Octobre", "Novembre", "Décembre"};
        cbxListeMoisData.addAll(Arrays.asList(listeMois));
        cbxListeMois.getItems().addAll(cbxListeMoisData);
        // Re-checks for an existing automatic call each time the selected month index changes,
        // including the programmatic select below.
        ChangeListener verifierAppelsAutoExistants = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                informerAppelAutoExistant();
            }
        };
        cbxListeMois.getSelectionModel().selectedIndexProperty().addListener(verifierAppelsAutoExistants); 
        // Calendar.MONTH is zero-based, like the combo index, so 0 selects Janvier.
        int index = Calendar.getInstance().get(Calendar.MONTH);
        cbxListeMois.getSelectionModel().select(index);
    }
    /**
     *  Valeurs par défaut textFieldLimited
     */
    public void initializeTextFieldLimited(){
        int year = Calendar.getInstance().get(Calendar.YEAR);
        tfAnneeAppel.setText(Integer.toString(year));
        // Called explicitly because setting the text does not go through the month listener.
        informerAppelAutoExistant();
    }
    @FXML 
    private void lancerAppelsAutomatiques(ActionEvent event){
        /*
         *      BACK UP DES DONNEES
         */
        SauvegardeController.doSvgAutoMetierCompta("AppelAutomatique");
        
        boolean valider = true;
        /*  vérifier si l'année sélectionnée n'est pas l'année en cours */
        if(Integer.parseInt(tfAnneeAppel.getText()) != Calendar.getInstance().get(Calendar.YEAR)){
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "L'année sélectionnée n'est pas l'année en cours. \n Confirmez-vous la génération des appels ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            if(result == ButtonType.NO)
                valider = false;
        }
       /*  vérifier qu'aucun appel automatique n'existe pour une période postérieure */
        for(Calendar dateAppelAuto : listeAppelsAuto){
            if(dateAppelAuto.after(dateSelectionnee)){
                valider = false;
                MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION, "Action impossible car il existe déjà des appels de loyer automatiques " +
                "pour une période postérieure.", ButtonType.OK); 
                alertInfo.showAndWait(); 
                break;
            }
        }
        // The history line is written after verifierGenerationAutomatiqueAutorisee returns,
        // whether it generated calls or stopped because another user holds the lock.
        if(valider){
            verifierGenerationAutomatiqueAutorisee();
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Création des appels automatiques");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Appels de " + cbxListeMois.getValue() + " " + tfAnneeAppel.getText());
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        } 
    }
       
    
    private void creationDesAppelsAutomatiques(){
        try{
            // Combo indexes are zero-based and LocalDate months one-based, hence +1; February 2024
            // gives the range 2024-02-01 to 2024-02-29.
            LocalDate dateDonnee = LocalDate.of(Integer.parseInt(tfAnneeAppel.getText()), cbxListeMois.getSelectionModel().getSelectedIndex() + 1, 1);
            LocalDate debutMois = dateDonnee.withDayOfMonth(1);
            LocalDate finMois = dateDonnee.withDayOfMonth(dateDonnee.lengthOfMonth());
            ArrayList<Locataire> listeLocatairesAppeles = new ArrayList<>();
            listeLocatairesAppeles.addAll(DAOFactory.getLocataireDAO().getListeNumLocatairesAAppeler(debutMois, finMois));
            /*  effacer l'appel existant si besoin  */
            if(verifierSiAppelsExistants()){
                String appelsExistantStr = "";
                for(MyIdentifiant id:listeAppelsExistant){
                    appelsExistantStr += id.toString() + " \n";
                }   
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Les appels de loyer des locataires suivants pour la période mentionnée existent déjà. \n" 
                        + appelsExistantStr + "Souhaitez-vous les conserver?", ButtonType.YES, ButtonType.NO);
                alertSuppr.showAndWait();
                ButtonType result = alertSuppr.getResult();
                // YES keeps the existing calls: their tenants are taken out of the list so no
                // second call is generated, which depends on Locataire equality between the two
                // DAO results.
                if(result == ButtonType.YES){
                    for(MyIdentifiant identifiant:listeAppelsExistant){
                        Locataire locataire = new Locataire();
                        locataire = DAOFactory.getLocataireDAO().find(identifiant.getPerNum());
                        listeLocatairesAppeles.remove(locataire);
                    }
                }else{ // supprimer les appels existants
                    for(MyIdentifiant identifiant:listeAppelsExistant){
                        myLocataire = DAOFactory.getLocataireDAO().find(identifiant.getPerNum());
                        myAppel = DAOFactory.getAppelDAO().find(myLocataire, debutMois, finMois);
                        DAOFactory.getAppelDAO().delete(myAppel);
                        DAOFactory.getLigneAppelDAO().deleteListeLignesBy(myAppel);
                        /*  supprimer les écritures comptables associées   */
                        Ecriture ancienneEcriture =  DAOFactory.getEcritureDAO().find("QU" + myAppel.getNum());
                        myAppelLoyerComptaC.genererEcritureComptableInverse(ancienneEcriture, "Annulation");
                    }
                }
            } 
            /*Locataires sans appel et locataires partant*/
            majListeLocSansAppel();
            majListeLocPartant(debutMois, finMois);
            try{
                genererAppelsAuto(listeLocatairesAppeles, debutMois);
            }catch(Exception ex){
                ExceptionManager.showException(ex);
            }
        }catch(Exception e){
           e.printStackTrace();
           ExceptionManager.showException(e);
        }
    }
    
    
    /**
     * Builds one call per listed tenant on a worker thread; progress and message updates flow to
     * the dialog through the bindings made in gestionAlerte.
     */
    private void genererAppelsAuto(final ArrayList<Locataire> listeNumLocataires, final LocalDate dateDebut){
        Task<Void> tacheGenerationAppels = new Task<Void>() {
            @Override
            public Void call() throws InterruptedException, IOException{
                try{ 
                    updateMessage("Génération des appels automatiques en cours");
                    listeLocTp = DAOFactory.getLocataireDAO().getListeLocatairesTropPercu();
                    int nbreLoc = listeNumLocataires.size();
                    int compteur = 0;
                    for(Locataire locNum : listeNumLocataires){ 
                        compteur ++;
                        // Progress counts tenants started: for 40 tenants, the fifth pass reports
                        // 5 of 40.
                        updateProgress(compteur, nbreLoc);   
                        updateMessage("Création de l'appel n°" + compteur + " sur " + nbreLoc);
                        /*
                         *      Locataire
                         */
                        myLocataire = new Locataire();
                        myLocataire = DAOFactory.getLocataireDAO().find(locNum.getNum());
                        /*
                         *      Matrice     
                         */
                        myMatrice = DAOFactory.getMatriceDAO().findByLocataire(locNum.getNum());
                        listeLignesMatrice = new ArrayList<>();
                        listeLignesMatrice.addAll(DAOFactory.getLigneMatriceDAO().getListeLigneMatriceForAppel(myMatrice));
                        myMatrice.setLesLignesMatrice(listeLignesMatrice);

                        /*
                         *      Habiter, bail, lot
                         */
                        myHabiter = new Habiter();
                        myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());



                        /*
                         *      Appel
                         */
                        myAppel = new Appel();
                        myAppel.setLocataire(myLocataire);
                        /*===== cas de la date de début, la date de fin, prorata, et l'est révisé =====*/
                        /*  cas de l'appel de 1er mois de locataire --> date début = date entrée + prorata    */
                        if(listeLocSansAppel.contains(locNum.getNum()) && myHabiter.getLeBail().getDateDebut().getMonth().equals(dateDebut.getMonth()) 
                                && myHabiter.getLeBail().getDateDebut().getYear() == dateDebut.getYear()){
                            myAppel.setDateDebut(myHabiter.getLeBail().getDateDebut());
                            listeLocSansAppel.remove(locNum);
                        }else{
                            myAppel.setDateDebut(dateDebut);    //dateDebut par défaut
                        }
                        // Quarterly leases: with no exit (exit date equal to UtilForm.DATEMAX) the
                        // end comes from the billing month and the full quarterly amount applies;
                        // otherwise the call stops at the exit date.
                        if(myHabiter.getLeBail().getLeTypeBail().getPeriodeQuittancement().toLowerCase().equals("trimestriel")){
                            if(myHabiter.getDateSortie().equals(UtilForm.DATEMAX)){
                                myAppel.setDateFin(Periode.getDateFinAppelByType(dateDebut, myLocataire.getMoisQuittancement())); //fin du trimestre
                                prorata = 1;    
                            }else{  // locataire de bail trim partant
                                myAppel.setDateFin(myHabiter.getDateSortie());  //fin non trimestre mais date sortie lors du dernier appel
                                // The month fraction is divided by 3 to apply to a quarterly
                                // amount: start 1 April, exit 15 April gives 15/30 = 0.5, then
                                // about 0.167.
                                prorata = calculerProrataTemporis(myAppel.getDateDebut(), myAppel.getDateFin())/3;
                            }
                            /*  cas de l'appel de dernier mois de locataire, bail mensuel  --> date fin = date sortie*/                        
                        }else if(listeLocPartant.contains(locNum.getNum())){     
                            myAppel.setDateFin(myHabiter.getDateSortie());  //fin non trimestre mais date sortie lors du dernier appel
                            // Monthly lease ending this month: start 1 February 2024, exit 10
                            // February gives 10/29, about 0.345 of each amount.
                            prorata = calculerProrataTemporis(myAppel.getDateDebut(), myAppel.getDateFin());
                        }else{
                            myAppel.setDateFin(Periode.getDateFinAppelByType(dateDebut, myLocataire.getMoisQuittancement()));   
                            // A full month gives 1, e.g. 1 to 29 February 2024 is 29/29; a call
                            // starting on a 15 February lease gives 15/29.
                            prorata = calculerProrataTemporis(myAppel.getDateDebut(), myAppel.getDateFin());
                        }    
                        myAppel.setEstReviseAuto(true);
                        /*  calcul du montant       */
                        BigDecimalCompta montant = new BigDecimalCompta(0.0);
                        for(LigneMatrice ligneMatrice : listeLignesMatrice){
                            montant = montant.add(ligneMatrice.getMontantProp().multiply(new BigDecimalCompta(prorata)));   //prorata = 1 si appel classique
                        }
                        myAppel.setMontant(montant);
                        /*
                         *  Lot
                         */
                        TypeLot typeLot;
                        typeLot = new TypeLot();
                        typeLot.setLib(myHabiter.getLeLot().getLeTypeLot().getLib());
                        myLot = new Lot();
                        myLot.setAdresse1(myHabiter.getLeLot().getAdresse1());
                        myLot.setAdresse2(myHabiter.getLeLot().getAdresse2());
                        myLot.setAdresse3(myHabiter.getLeLot().getAdresse3());
                        myLot.setCode(myHabiter.getLeLot().getCode());
                        myLot.setCP(myHabiter.getLeLot().getCP());
                        myLot.setVille(myHabiter.getLeLot().getVille());
                        myLot.setLeTypeLot(typeLot);
                        /*
                         * Solde antérieur
                         */
                        myAppel.setDateSoldeAnterieur(dateDebut.minusDays(1));
                        myAppel.setMontantSoldeAnterieur(OperationComptable.getSoldeAnterieur(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), 
                                myAppel.getLocataire().getCode(), myAppel.getDateSoldeAnterieur()));
                        // Balance after call is the tenant's balance at the call start date plus
                        // the call amount.
                        myAppel.setMontantSoldeApresAppel(OperationComptable.getSoldeAnterieur(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), 
                                myAppel.getLocataire().getCode(), myAppel.getDateDebut()).add(myAppel.getMontant()));
                        myAppel.setLot(myLot);
                        /*
                         *   création de l'appel
                         */
                        persisterAppel();

                        myAppel.setLesLignesAppel(new ArrayList<>(DAOFactory.getLigneAppelDAO().getListeObjBy(myAppel.getNum())));

                        /*      Génération du montant total     */
                        BigDecimalCompta montantTotal = new BigDecimalCompta(BigDecimal.ZERO);
                        for(LigneAppel ligneAppel : myAppel.getLesLignesAppel()){
                           if(ligneAppel.getRubriqueProp().getTypeProp().equals("P+") || ligneAppel.getRubriqueProp().getTypeProp().equals("G+")){
                                montantTotal = montantTotal.add(ligneAppel.getMontantProp());
                            }
                            else{
                                montantTotal = montantTotal.subtract(ligneAppel.getMontantProp());
                            }
                        } 
                        myAppel.setMontant(montantTotal);
                        // The balance after call is recomputed with the signed total before the
                        // call is saved again.
                        myAppel.setMontantSoldeApresAppel(OperationComptable.getSoldeAnterieur(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), 
                                myAppel.getLocataire().getCode(), myAppel.getDateDebut()).add(myAppel.getMontant()));
                        DAOFactory.getAppelDAO().update(myAppel);
                        
                        /*Génération des écritures comptables*/
                        myAppelLoyerComptaC.genererEcritureComptableCreation(myAppel);
                        myAppelLoyerComptaC.genererEcritureComptableCreationLigne(myAppel, myLocataire);
                        
                        /*  GC --> nettoyage de la mémoire  */
                        System.gc(); 
                    }
                   updateProgress(compteur, nbreLoc);

                }catch(Exception e){
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                return null;
            }
        };          
        // Bindings and the success handler must be in place before the thread starts. showAndWait
        // then blocks this method until a task handler closes the dialog.
        gestionAlerte(tacheGenerationAppels);
        Thread thread = new Thread(tacheGenerationAppels);
        thread.start();
        alertInfo.showAndWait();
    }
    
    /**
     * Links the task to a progress dialog and sets what happens after it: the success handler
     * continues the workflow, the failure handler reports an error.
     */
    private void gestionAlerte(final Task task){
        pbAppelsAuto.progressProperty().bind(task.progressProperty());
        alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
        // The dialog header follows the task message, e.g. "Création de l'appel n°3 sur 40".
        alertInfo.headerTextProperty().bind(task.messageProperty());
        // Without an OK button the user cannot dismiss the progress dialog; only the task
        // handlers close it.
        alertInfo.getButtonTypes().remove(ButtonType.OK);
        alertInfo.setTitle("Fenêtre d'information");
        /*  création du gridPane pour la progression
        *   */     
        GridPane gpInfoProgress = new GridPane();        
        
        gpInfoProgress.setPrefWidth(200);
        // colonnes du gridpanes                
        ColumnConstraints c1 = new ColumnConstraints();
        // Five, ninety and five percent columns leave the progress bar in the middle ninety
        // percent.
        c1.setPercentWidth(5);
        ColumnConstraints c2 = new ColumnConstraints();
        c2.setPercentWidth(90);
        ColumnConstraints c3 = new ColumnConstraints();
        c3.setPercentWidth(5); 
        gpInfoProgress.getColumnConstraints().addAll(c1, c2, c3);
        
        gpInfoProgress.add(pbAppelsAuto, 1, 0);                // progressbar
                
        gpInfoProgress.setMinHeight(100);
         
        // contenu de la boite de dialogue
        alertInfo.setGridPaneContent(gpInfoProgress, false);
        /*    fermeture de la progression et suite du traitement   */
        task.setOnSucceeded(event -> {
            ((Stage)pbAppelsAuto.getScene().getWindow()).close();
            Platform.runLater(new Runnable() {
                @Override 
                public void run() {
                    /*   ===== Régularisations auto des trop perçus si besoin =============*/
                    System.gc();
                    // Reloading the automatic call dates lets informerAppelAutoExistant, at the
                    // end, see the month just generated and turn off OK.
                    listeAppelsAuto = DAOFactory.getAppelDAO().getListeAppelsAuto();
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous réaffecter automatiquement les trop perçus ?", ButtonType.YES, ButtonType.NO);
                    alert.showAndWait();
                    // Only calls starting on the first of the selected month are matched below.
                    LocalDate dateDebut = LocalDate.of(Integer.parseInt(tfAnneeAppel.getText()), 
                    cbxListeMois.getSelectionModel().getSelectedIndex() + 1, 1);
                    dateDebut.withDayOfMonth(dateDebut.lengthOfMonth());
                    if(alert.getResult().equals(ButtonType.YES)){
                        List listeTropPercu = new ArrayList<TropPercuLocataire>();
                        TropPercuLocataire tp;
                        /*  récupérer les locataires concernés  */
                        for(Locataire loc : listeLocTp){
                            tp = new TropPercuLocataire();
                            tp.setLocataire(loc);
                            tp.setMontant(loc.getSoldeCompte());
                            List listeAppel = DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(loc, true);     
                            for(AppelARegler appelARegler : (List<AppelARegler>) listeAppel){
                                if(appelARegler.getDateDebut().equals(dateDebut) && appelARegler.estReviseAuto)
                                    tp.setAppel(appelARegler);
                            }
                            // A tenant is kept only when a matching call was found and the balance
                            // is above zero.
                            if((tp.getAppel() != null) && tp.getMontant().compareTo(BigDecimal.ZERO) > 0)
                                listeTropPercu.add(tp);    
                        }
                        System.gc(); 
                        // Reallocation entries are dated today and go to the favourite journal for
                        // the tenant overpayment category.
                        TropPercuLocataireComptaController.genererEcritureCompta(listeTropPercu, LocalDate.now(), 
                                DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.TROPPERCULOCATAIRE));
                        System.gc();                         
                    }
                    /*      Proposition d'éditions automatiques des appels        */
                    String mois = cbxListeMois.getSelectionModel().getSelectedItem().toString();
                    String annee = tfAnneeAppel.getText();
                    MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Les appels automatiques du mois de " + mois 
                    + " " + annee + " ont été générés.\n Souhaitez-vous les envoyer maintenant?", ButtonType.YES, ButtonType.NO);
                    alertSuppr.showAndWait();
                    ButtonType result = alertSuppr.getResult();
                    // YES opens the call-sending screen set to the generated month in capitals,
                    // e.g. "FÉVRIER", and refreshes it.
                    if(result == ButtonType.YES){
                        /*  Fiche pour édition des appels  */
                        editionDesAppelsC = sidebarC.afficherFicheEditionDesAppels(null);
                        editionDesAppelsC.setMois(cbxListeMois.getSelectionModel().getSelectedItem().toString().toUpperCase()); 
                        editionDesAppelsC.refresh(null);
                    }
                    informerAppelAutoExistant();
                }
            });
        });
        // On failure the progress dialog is closed and one error message is shown.
        task.setOnFailed(event -> {
            ((Stage)pbAppelsAuto.getScene().getWindow()).close();
            Platform.runLater(new Runnable() {
                @Override 
                public void run() {
                    MyAlert alertErreur = new MyAlert(Alert.AlertType.ERROR);
                    alertErreur.setTitle("Fenêtre d'erreur");
                    alertErreur.setContentText("Une erreur est survenue : les appels automatiques n'ont pas tous été générés.");
                    alertErreur.showAndWait();
                }
            });
        });
    }
    /**
     *  Persister l'appel et ses lignes, supprimer les lignes temporaires de la matrice arrivées à échéance.
     */
    private void persisterAppel(){
        /*  persistance appel */
        myAppel = DAOFactory.getAppelDAO().create(myAppel);
        /*  persistance des lignes de l'appel */
        Iterator lmaItr = listeLignesMatrice.iterator(); 
        while(lmaItr.hasNext()){
            LigneMatrice lm = (LigneMatrice)lmaItr.next();
            LigneAppel lq = new LigneAppel(0, myAppel, lm.getRubriqueProp(),"", lm.getMontantProp().multiply(BigDecimal.valueOf(prorata)), 
            myAppel.getDateDebut(), myAppel.getDateFin());
            DAOFactory.getLigneAppelDAO().create(lq);   
            /*  Gérer les lignes temporaires   */
            if(!lm.isPermanentProp()){
                Month moisSuppression = lm.getDateSuppressionProp().getMonth();
                Month moisDebut = myAppel.getDateDebut().getMonth();
                int anneeSuppression = lm.getDateSuppressionProp().getYear();
                int anneeDebut = myAppel.getDateDebut().getYear();
                if(!lm.isPermanentProp() && moisSuppression.equals(moisDebut) && anneeSuppression == anneeDebut)
                    DAOFactory.getLigneMatriceDAO().delete(lm);
            }
        }
    }       
    
    /**
     * Replaces the list with the DAO's numbers of tenants that have no call yet.
     */
    public void majListeLocSansAppel(){
        listeLocSansAppel = new ArrayList<>();
        listeLocSansAppel = DAOFactory.getLocataireDAO().getListeLocatairesSansAppel();
    }
    /**
     * Replaces the list with the numbers of tenants the DAO reports as leaving between the two
     * dates.
     */
    private void majListeLocPartant(LocalDate debutPeriode, LocalDate finPeriode){
        listeLocPartant = new ArrayList<>();
        listeLocPartant = DAOFactory.getLocataireDAO().getListeLocatairesPartant(debutPeriode, finPeriode);
    }
    @Override
    protected void historiqueUtilisateur(){
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }
    @Override
    public void addGridPanesToClear() {        
        listGp.add(gpAppelAutomatique);
    }   
    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    protected void dynamicController() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    protected void eventForm() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @FXML
    public void informerAppelAutoExistant() {
        dateSelectionnee = getDateAppelSelectionnee();
        /*vérifier qu'aucun appel automatique n'a déjà été généré pour le mois + année sélectionnés*/
        if (dateSelectionnee != null){
            if (listeAppelsAuto != null && listeAppelsAuto.size() > 0){
                for (Calendar cal : listeAppelsAuto) {
                    if (cal.get(Calendar.MONTH) == dateSelectionnee.get(Calendar.MONTH) 
                            && cal.get(Calendar.YEAR) == dateSelectionnee.get(Calendar.YEAR)) {
                        btnOk.setDisable(true);
                        lblError.setText("Au moins un appel de loyer généré automatiquement existe pour ce mois.");
                        lblError.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
                        break;
                    }
                    else{
                        btnOk.setDisable(false);
                        lblError.setText("");
                        lblError.setGraphic(null);
                    }    
                }
            }else{
                btnOk.setDisable(false);
                lblError.setText("");
                lblError.setGraphic(null);
            }       
        }else{
            btnOk.setDisable(true);
            lblError.setText("Entrez une période valide.");
            lblError.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
        }     
    }
    /**
     * Returns the first day of the chosen month, or null without a selection or unless the year
     * has exactly four characters; index 1 with "2024" gives 1 February 2024.
     */
    private Calendar getDateAppelSelectionnee(){
        Calendar periode = null;
        if(cbxListeMois.getSelectionModel().getSelectedIndex() != -1 && !this.tfAnneeAppel.getText().equals("") 
        && this.tfAnneeAppel.getText().length() == 4){ 
            int moisNum = cbxListeMois.getSelectionModel().getSelectedIndex();
            int annee = Integer.parseInt(this.tfAnneeAppel.getText());    
            periode = new GregorianCalendar(annee, moisNum, 1);
        }
        return periode; 
    }
    /*
     *  vérifier que cette action en cours chez un autre utilisateur ou non     !
     */
    private void verifierGenerationAutomatiqueAutorisee(){
        OngletUtilisateur obj = DAOFactory.getOngletOuvertDAO().find("AppelAutomatique");
        if(obj == null){
            ongletUtilisateur = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur() , "AppelAutomatique");
            DAOFactory.getOngletOuvertDAO().create(ongletUtilisateur);
            creationDesAppelsAutomatiques();
            DAOFactory.getOngletOuvertDAO().delete(ongletUtilisateur);
        }else{
           // Names the user holding the record and stops without generating anything.
           MyAlert alertErreur = new MyAlert(Alert.AlertType.ERROR);
           alertErreur.setTitle("Fenêtre d'erreur");
           alertErreur.setContentText("Impossible de générer les appels automatiques, cette action est en cours d'exécution par l'utilisateur : " 
           + obj.getUtilisateur().getNom() + " " + obj.getUtilisateur().getPrenom());
           alertErreur.showAndWait();
        }
    }
    /**
     * Refills listeAppelsExistant with calls found for the selected period and reports whether
     * there are any.
     */
    private boolean verifierSiAppelsExistants(){
        boolean retour = false;
        listeAppelsExistant = new ArrayList<>();
        Calendar periode = getDateAppelSelectionnee();
        listeAppelsExistant.addAll(DAOFactory.getAppelDAO().findCurrentAppels(periode));
        if(listeAppelsExistant.size() > 0)
            retour = true;
        return retour;
    }
    /**
     * Dates of existing automatic calls, read by informerAppelAutoExistant and
     * lancerAppelsAutomatiques; until set, no month is blocked.
     */
    public void setListeAppelsAuto(ArrayList<Calendar> listeAppelsAuto) {
        this.listeAppelsAuto = listeAppelsAuto;
    }
    /**
     *  calculer le prorata temporis d'un appel
     */
    public double calculerProrataTemporis(LocalDate dateDebut, LocalDate dateFin){
       double periodeAppel = ChronoUnit.DAYS.between(dateDebut, dateFin) + 1; 
       return periodeAppel/dateFin.lengthOfMonth();
    }
    @Override
    protected void validator() {
        appelLoyerAutomatiqueVC = new AppelLoyerAutomatiqueValidatorController(tfAnneeAppel);
            appelLoyerAutomatiqueVC.createValidatorControls();    
        appelLoyerAutomatiqueVC.validateControls(lblError, btnOk);
    }
    @Override
    protected void factoryDAO() {
        
    }  

    public AppelLoyerMaitreController getAppelLoyerMaitreController() {
        return appelLoyerMaitreController;
    }

    public void setAppelLoyerMaitreController(AppelLoyerMaitreController appelLoyerMaitreController) {
        this.appelLoyerMaitreController = appelLoyerMaitreController;
    }
}
