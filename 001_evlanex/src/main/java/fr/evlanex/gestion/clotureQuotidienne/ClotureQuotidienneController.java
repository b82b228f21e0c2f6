/*
 * Runs a daily closing of fee accounts as a JavaFX form. initialize sets up DAOs, combo listeners
 * and the table, then refreshCompta loads the accounts flagged for closing up to the chosen date
 * and majSoldes writes their total TTC, HT and VAT into the text fields. The add and remove
 * actions flag or unflag an account with its HT and VAT counterparts and reload the list. valider
 * posts the transfer entries, genererSepa writes a SEPA transfer file and genererPDF prints the
 * list. The last three all read the date picker and tfSoldeTTC, so they act on the figures from
 * the last refresh.
 */
package fr.evlanex.gestion.clotureQuotidienne;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sepa.SepaUtils03;
import fr.evlanex.app.sepa.SepaUtils07;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.app.utilisateur.UtilisateurDAO;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML Controller class
 *
 */
public class ClotureQuotidienneController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpFiltre;
    @FXML
    private Button btnRefreshCompta;
    @FXML
    private GridPane gpDetails;
    @FXML
    private DatePickerSmart dpDateJusquau;
    @FXML
    private CheckBox cbGenererRecap;
    @FXML
    private CheckBox cbGenererFichier;
    @FXML
    private TableView<ClotureQuotidienne> tvCloture;
    @FXML
    private TableColumn<ClotureQuotidienne, String> colCompteMouv;
    @FXML
    private TableColumn<ClotureQuotidienne, String> colCompteHT;
    @FXML
    private TableColumn<ClotureQuotidienne, String> colCompteTVA;
    @FXML
    private TableColumn<ClotureQuotidienne, BigDecimalCompta> colSoldeTTC;
    @FXML
    private ImageView imgvBin;
    @FXML
    private Accordion accActions;
    @FXML
    private TitledPane tpAddLigneCloture;
    @FXML
    private GridPane gpAddLigneCloture;
    @FXML
    private ComboBox<PlanComptable> cbxCompteNonClotures;
    @FXML
    private ComboBox<PlanComptable> cbxCompteHT;
    @FXML
    private ComboBox<PlanComptable> cbxCompteTVA;
    @FXML
    private Button btnAddLigneCloture;
    @FXML
    private TextFieldLimited tfSoldeTTC;
    @FXML
    private TextFieldLimited tfHT;
    @FXML
    private TextFieldLimited tfTVA;
    @FXML
    private Label lblError;
    @FXML
    private Button btnValider;
    @FXML
    private Button btnGenererSepa;

    /**
     * Kept for add and remove updates; majComboBox and refreshCompta fetch their own instance from
     * DAOFactory instead of using this field.
     */
    private DAO<ClotureQuotidienne> myClotureQuotidienneDao;

    private DAO<Journal> myJournalDao;

    /**
     * Replaced by a new list on each refreshCompta; the table shows this same list, and majSoldes
     * and valider iterate it.
     */
    private ObservableList<ClotureQuotidienne> lesComptesACloturer;
    @FXML
    private Button btnRemoveLigneCloture;

    private UtilisateurDAO myUtilisateurDao;

    private Utilisateur myUtilisateur;

    private AutoCompleteComboBoxListener autoCbxCompteNonClotures;
    /**
     * Last non-null selection of cbxCompteNonClotures, set by the listener from eventForm and read
     * by addLigneCloture; compteHT and compteTVA below work the same way for their combos.
     */
    private PlanComptable compteNonCloture;

    private AutoCompleteComboBoxListener autoCbxCompteHT;
    private PlanComptable compteHT;

    private AutoCompleteComboBoxListener autoCbxCompteTVA;
    private PlanComptable compteTVA;

    /**
     * Initialise la classe controller. Cette méthode est appelée automatiquement au chargement du fichier .fxml correspondant.
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //construit la fiche via la classe Parent
        super.initialize(url, rb);

        // remplit la liste des gridPane à réinitialiser
        addGridPanesToClear();

        // factory des daos
        factoryDAO();

        //chargement des événements liés à la fiche
        eventForm();

        //mise à jour des comboBox (et comboBoxEditable)
        majComboBox();

        // chargement de l'historique des enregistrements passés (si utile)
        historiqueUtilisateur();

        // autres chargements complémentaires
        dynamicController();
        // The cell factories read the HT and VAT accounts of each row, which addLigneCloture
        // always sets before a row is saved.
        initializeTvCloture();
        initForm();
        // initForm must run first, since refreshCompta passes the date picker value to the DAO and
        // initForm sets it to today.
        refreshCompta(null);

    }

    /**
     * Ajoute les gridPane de la fiche dans une liste "gridPanesToClear" afin de les réinitialiser facilement.
     */
    @Override
    protected void addGridPanesToClear() {
        // listGp is filled here so the parent can reset these panes, and dynamicController hands
        // the same list to the resize logic.
        listGp.add(gpDetails);
        listGp.add(gpAddLigneCloture);
    }

    /**
     * Instancie toutes les factory de DAO.
     */
    @Override
    protected void factoryDAO() {
        // These DAO instances are held for the life of the form and are used by the add, remove
        // and SEPA actions.
        myClotureQuotidienneDao = DAOFactory.getClotureQuotidienneDAO();
        myJournalDao = DAOFactory.getJournalDAO();
        myUtilisateurDao = DAOFactory.getUtilisateurDAO();

    }
    
    /**
     * Alimente les ComboBox et les ComboBox Editable de la fiche.
     */
    @Override
    protected void majComboBox() {
        // gestion de la comboBox
        cbxCompteNonClotures.setItems(FXCollections.observableArrayList(DAOFactory.getClotureQuotidienneDAO()
                .getListePlanComptablePourCloture(false)));
        // Each combo gets its own list from getListePlanComptablePourCloture(false). Because
        // eventForm registered its listeners earlier in initialize, selectFirst fires them and
        // compteNonCloture, compteHT and compteTVA start on the first account. If the list is
        // empty, nothing is selected and the field stays null.
        autoCbxCompteNonClotures = new AutoCompleteComboBoxListener<>(cbxCompteNonClotures);
        cbxCompteNonClotures.getSelectionModel().selectFirst();
        // gestion de la comboBox
        cbxCompteHT.setItems(FXCollections.observableArrayList(DAOFactory.getClotureQuotidienneDAO()
                .getListePlanComptablePourCloture(false)));
        autoCbxCompteHT = new AutoCompleteComboBoxListener<>(cbxCompteHT);
        cbxCompteHT.getSelectionModel().selectFirst();
        // gestion de la comboBox
        cbxCompteTVA.setItems(FXCollections.observableArrayList(DAOFactory.getClotureQuotidienneDAO()
                .getListePlanComptablePourCloture(false)));
        autoCbxCompteTVA = new AutoCompleteComboBoxListener<>(cbxCompteTVA);
        cbxCompteTVA.getSelectionModel().selectFirst();
    }

    /**
     * Gère les redimensionnements adaptatifs quel que soit la taille de la fenêtre et de l'écran.
     */
    @Override
    protected void dynamicController() {
        ClotureQuotidienneDynamicController clotureQuotidienneDC = new ClotureQuotidienneDynamicController();
        clotureQuotidienneDC.resizeForm(gpFiche, listGp);
        // The constrained policy makes the columns share the table width, so no horizontal scroll
        // bar appears.
        tvCloture.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Aucune validation de saisie spécifique pour cette fiche.
     */
    @Override
    protected void validator() {}

    /**
     * Chargement des événement du formulaire.
     */
    @Override
    protected void eventForm() {
        // gestion des ComboBox
        // TAP ET SAISIE
        cbxCompteNonClotures.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // The listener is raw, so the value is checked before the cast. A null value
                // (selection cleared) is ignored, which keeps the previous account in the field.
                if (newValue != null && newValue instanceof PlanComptable) {
                    compteNonCloture = (PlanComptable) newValue;
                }
            }
        });
        // TAP ET SAISIE
        cbxCompteHT.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue != null && newValue instanceof PlanComptable) {
                    compteHT = (PlanComptable) newValue;
                }
            }
        });
        // TAP ET SAISIE
        cbxCompteTVA.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue != null && newValue instanceof PlanComptable) {
                    compteTVA = (PlanComptable) newValue;
                }
            }
        });
    }

    /**
     * Aucun historique à charger pour cette fiche.
     */
    @Override
    protected void historiqueUtilisateur() {

    }

    /**
     * Aucune mise à jour ni création d'objet depuis cette fiche.
     */
    @Override
    protected void updateOrCreate() {

    }

    /**
     * permet de réafficher la liste des comptes à cloturer
     *
     * @param event
     */
    @FXML
    private void refreshCompta(ActionEvent event) {
        // Reloads from the DAO with the picker date as the upper bound and gives the table the new
        // list. refresh forces the visible cells to redraw, and majSoldes then recomputes the
        // totals from this list.
        lesComptesACloturer = FXCollections.observableArrayList(DAOFactory.getClotureQuotidienneDAO()
                .getListeObjAvecDateMax(dpDateJusquau.getValue()));
        tvCloture.setItems(lesComptesACloturer);
        tvCloture.refresh();
        majSoldes();
    }

    /**
     * permet d'enlever une ligne de la liste des comptes à cloturer
     *
     * @param event
     */
    @FXML
    private void removeLigneCloture(ActionEvent event) {
        // With no row selected, the click does nothing.
        ClotureQuotidienne enleverClotureQuotidienne = tvCloture.getSelectionModel().getSelectedItem();
        if (enleverClotureQuotidienne == null) {
            return;
        }
        // Clears the closing flag and both counterpart accounts on the row's account object, saves
        // it through the DAO, then reloads the list and totals.
        PlanComptable planComptableANePasCloturer = enleverClotureQuotidienne.getLeCompteACloturer();
        planComptableANePasCloturer.setaCloturer(false);     
        planComptableANePasCloturer.setLePlanComptableHT(null);     
        planComptableANePasCloturer.setLePlanComptableTVA(null);  
        myClotureQuotidienneDao.update(enleverClotureQuotidienne);
        refreshCompta(null);
    }

    /**
     * permet d'ajouter une ligne de la liste des comptes à cloturer
     *
     * @param event
     */
    @FXML
    private void addLigneCloture(ActionEvent event) {
        // Uses the account currently held from the combo, so an account must be selected. The same
        // PlanComptable object shown in the combo is changed in place: flagged for closing and
        // linked to the chosen HT and VAT accounts.
        PlanComptable planComptableACloturer = compteNonCloture;  
        planComptableACloturer.setaCloturer(true);
        planComptableACloturer.setLePlanComptableHT(compteHT);
        planComptableACloturer.setLePlanComptableTVA(compteTVA);
        // The account is wrapped in a ClotureQuotidienne only to pass it to the DAO update. The
        // list is then reloaded and the add pane collapsed.
        ClotureQuotidienne nouvelleClotureQuotidienne = new ClotureQuotidienne(planComptableACloturer);
        myClotureQuotidienneDao.update(nouvelleClotureQuotidienne);
        refreshCompta(null);
        tpAddLigneCloture.setExpanded(false);
    }

    /**
     * Permet la gestion de la tvCloture.
     */
    private void initializeTvCloture() {
        //Définit les customFactory pour gérer les valeurs à afficher 
        colCompteMouv.setCellValueFactory((cellData) -> {
            // Shows the account as its general account number, a space, then its label.
            return new ReadOnlyStringWrapper(cellData.getValue().getLeCompteACloturer().getNumCompteGeneral() + " "
                    + cellData.getValue().getLeCompteACloturer().getLib());
        });
        colCompteHT.setCellValueFactory((cellData) -> {
            // Same display for the HT counterpart of the row's account.
            return new ReadOnlyStringWrapper(cellData.getValue().getLeCompteACloturer().getLePlanComptableHT().getNumCompteGeneral()
                    + " " + cellData.getValue().getLeCompteACloturer().getLePlanComptableHT().getLib());
        });
        colCompteTVA.setCellValueFactory((cellData) -> {
            // Same display for the VAT counterpart of the row's account.
            return new ReadOnlyStringWrapper(cellData.getValue().getLeCompteACloturer().getLePlanComptableTVA().getNumCompteGeneral()
                    + " "
                    + cellData.getValue().getLeCompteACloturer().getLePlanComptableTVA().getLib());
        });
        colSoldeTTC.setCellValueFactory((cellData) -> {
            // The TTC balance is shown as the BigDecimalCompta object itself.
            return new ReadOnlyObjectWrapper<>(cellData.getValue().getSoldeTTC());
        });
    }

    /**
     * Gère la validation du formulaire (le clic du bouton) et génère les écritures de transfert (TTC, HT et TVA).
     *
     * @param event
     */
    @FXML
    private void valider(ActionEvent event) {
        // The total is parsed back from the text field filled by majSoldes, not recomputed, so it
        // reflects the last refresh. A zero total skips all posting and shows an error alert.
        BigDecimalCompta soldeTTC = new BigDecimalCompta(tfSoldeTTC.getText());
        if (soldeTTC.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            // Three entries are created, each in the favourite journal of a category (fees, office
            // account, default bank), with code "CLO", the same label and the picker date.
            Journal journalHono
                    = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                            ListeCategorieJournal.HONORAIRES);
            Ecriture ecritureTransfert
                    = OperationComptable.genererEcriture(journalHono,
                            "CLO", "Transfert hono. office (clôture des honoraires)",
                            dpDateJusquau.getValue());   
            Journal journalCompteOffice 
                    = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                            ListeCategorieJournal.COMPTEOFFICE);
            Ecriture ecritureCompteOffice
                    = OperationComptable.genererEcriture(journalCompteOffice,
                            "CLO", "Transfert hono. office (clôture des honoraires)",
                            dpDateJusquau.getValue());   
            Journal journalDeBanque
                    = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                            ListeCategorieJournal.BANQUEPARDEFAUT);
            Ecriture ecritureCompteGeneralDeBanque
                    = OperationComptable.genererEcriture(journalDeBanque,
                            "CLO", "Transfert hono. office (clôture des honoraires)",
                            dpDateJusquau.getValue()); 
            // The three accounts used for the money flow are the favourite accounts of the office,
            // fund movements and general bank categories.
            PlanComptable compteOffice
                    = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
                            ListeCategorieCompte.OFFICE);
            PlanComptable compteMouvementsDeFonds
                    = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
                            ListeCategorieCompte.MOUVEMENTSDEFONDS);
            PlanComptable compteGeneralDeBanque
                    = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(
                            ListeCategorieCompte.GENERALDEBANQUE);
            // Each of the two entries gets two lines of the full TTC total with opposite boolean
            // flags. One moves the amount between the office account and fund movements, the other
            // between fund movements and the general bank account.
            OperationComptable.genererLigneEcriture(ecritureCompteOffice, soldeTTC, "Transfert hono. office (clôture des honoraires)", compteOffice, false);
            OperationComptable.genererLigneEcriture(ecritureCompteOffice, soldeTTC, "Transfert hono. office (clôture des honoraires)", compteMouvementsDeFonds, true);      
            OperationComptable.genererLigneEcriture(ecritureCompteGeneralDeBanque, soldeTTC, "Transfert hono. office (clôture des honoraires)", compteMouvementsDeFonds, false);
            OperationComptable.genererLigneEcriture(ecritureCompteGeneralDeBanque, soldeTTC, "Transfert hono. office (clôture des honoraires)", compteGeneralDeBanque, true);
            // Rows whose TTC balance is zero are skipped. Every other row adds three lines to the
            // fee entry: TTC on the closed account with flag false, and HT and VAT on its
            // counterparts with flag true. When HT and VAT add up to TTC, for example 100 + 20 =
            // 120, the two sides balance.
            for (ClotureQuotidienne clotureQuotidienne : lesComptesACloturer) {
                if (clotureQuotidienne.getSoldeTTC().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
                    OperationComptable.genererLigneEcriture(ecritureTransfert, clotureQuotidienne.getSoldeTTC(), "Transfert hono. office (clôture des honoraires)", clotureQuotidienne.getLeCompteACloturer(), false);
                    OperationComptable.genererLigneEcriture(ecritureTransfert, clotureQuotidienne.getSoldeHT(), "Transfert hono. office (clôture des honoraires)", clotureQuotidienne.getLeCompteACloturer().getLePlanComptableHT(), true);
                    OperationComptable.genererLigneEcriture(ecritureTransfert, clotureQuotidienne.getMontantTVA(), "Transfert hono. office (clôture des honoraires)", clotureQuotidienne.getLeCompteACloturer().getLePlanComptableTVA(), true);
                }
            }
            // Reloads the list and totals after posting, then reports success in a blocking
            // dialog.
            refreshCompta(null);
            MyAlert validationEffectuee = new MyAlert(Alert.AlertType.INFORMATION, "Clôture quotidienne effectuée.", ButtonType.CLOSE);
            validationEffectuee.showAndWait();
        } else {
            MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "Aucune clôture à effectuer.", ButtonType.CLOSE);
            validationImpossible.showAndWait();
        }
    }
    
    /**
     * Met à jour le solde final.
     */
    private void majSoldes() {
        // Sums the TTC balance of every row; an empty list gives zero.
        BigDecimalCompta soldeTTC = new BigDecimalCompta(BigDecimal.ZERO);
        for (ClotureQuotidienne clotureQuoti : lesComptesACloturer) {
            soldeTTC = soldeTTC.add(clotureQuoti.getSoldeTTC()); 
        }
        // HT is TTC divided by one plus the rate from ClotureQuotidienne.getTVA(), with six
        // decimals rounded half up, and VAT is that HT times the rate. With a rate of 0.20, a TTC
        // of 120 gives an HT of 120 / 1.20 = 100 and a VAT of 20.
        BigDecimalCompta soldeHT = soldeTTC.divide((new BigDecimalCompta(1.0).add(ClotureQuotidienne.getTVA())),6,RoundingMode.HALF_UP);
        BigDecimalCompta TVA = soldeHT.multiply(ClotureQuotidienne.getTVA());
        // These three fields are what valider, genererSepa and genererPDF read back later.
        tfSoldeTTC.setText(soldeTTC.toString());
        tfHT.setText(soldeHT.toString());
        tfTVA.setText(TVA.toString());
    }

   /**
    * Permet la réinitialisation du formulaire.
    */
    private void initForm() {
        // Today is the default closing date; it bounds the list and dates the entries, the SEPA
        // file and the PDF.
        dpDateJusquau.setValue(LocalDate.now());
        btnValider.setDisable(false);
    }

    /**
     * Génére un fichier SEPA avec les éléments de cloture.
     */
    @FXML
    private void genererSepa() {
        // Reloads the connected user from the DAO, using the number held by Historique.
        myUtilisateur = myUtilisateurDao.find(Historique.getMyInstance().getUtilisateur().getNum());
        // A negative total is detected only by a minus sign in the text of tfSoldeTTC, and it
        // blocks the SEPA generation.
        if (!tfSoldeTTC.getText().trim().contains("-")) {
            // Construction du nom du fichier xml
            LocalDateTime now = LocalDateTime.now();
            // Builds a timestamp with each part padded to two digits, for example month 3 becomes
            // "03". The four-digit year is left unchanged, so successive files get distinct,
            // sortable names down to the second.
            String dateSauv = String.format("%02d", now.getYear()) + "_"
                    + String.format("%02d", now.getMonthValue()) + "_"
                    + String.format("%02d", now.getDayOfMonth()) + "_"
                    + String.format("%02d", now.getHour()) + "_"
                    + String.format("%02d", now.getMinute()) + "_"
                    + String.format("%02d", now.getSecond());
                String nomXml = "SEPA-Cloture-" + dateSauv;

            // Societe connectée
            Societe mySociete = SocieteController.getMySociete();
            // on récupère le journal de banque et le journal du compte office
            Journal journalE
                    = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                            ListeCategorieJournal.BANQUEPARDEFAUT);
            // journalE (default bank) and journalD (office account) are the two journals passed to
            // the SEPA writer. Both need an issuer name longer than two characters and a non-empty
            // BIC and IBAN, otherwise a banking-details error is shown.
            Journal journalD
                    = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                            ListeCategorieJournal.COMPTEOFFICE);
            // on controle que le journal comptable rende bien possible la génération du fichier SEPA
            if (!journalE.getSocieteEmettrice().isEmpty() && journalE.getSocieteEmettrice().length() > 2
                    && !journalD.getSocieteEmettrice().isEmpty() && journalD.getSocieteEmettrice().length() > 2
                    && !journalE.getCodeBIC().isEmpty() && !journalE.getCodeIBAN().isEmpty()
                    && !journalD.getCodeBIC().isEmpty() && !journalD.getCodeIBAN().isEmpty()) {
                try {
                    // The application parameter chooses which SEPA writer is used. Both get the
                    // file name, the picker date at the current time, a label with the date, the
                    // company, both journals and the total parsed again from the text field.
                    if (Parametre.getMyInstance().isSepa07()) {
                        SepaUtils07.genererSepa07Cloture(nomXml, dpDateJusquau.getValue().atTime(LocalTime.now()), "ClotureQuotidienne " + dpDateJusquau.getValue(), mySociete, journalE, journalD, new BigDecimalCompta(tfSoldeTTC.getText()));
                    } else {
                        SepaUtils03.genererSepa03Cloture(nomXml, dpDateJusquau.getValue().atTime(LocalTime.now()), "ClotureQuotidienne " + dpDateJusquau.getValue(), mySociete, journalE, journalD, new BigDecimalCompta(tfSoldeTTC.getText()));
                    }
                    // Only reached when the writer did not throw; it shows where the file was
                    // saved.
                    gestionAlert(nomXml, mySociete);
                } catch (Exception ex) {

                    // Any failure is wrapped with the original message and cause and handed to
                    // ExceptionManager for display.
                    EVLANEXException e = new EVLANEXException(ex.getMessage(), ex.getCause());
                    ExceptionManager.showException(e);
                }
            } else {
                MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "Vérifier informations bancaires", ButtonType.CLOSE);
                validationImpossible.showAndWait();
            }

        } else {
            MyAlert validationImpossible = new MyAlert(Alert.AlertType.ERROR, "Attention, cloture négative", ButtonType.CLOSE);
            validationImpossible.showAndWait();
        }
    }
    /**
     * Permet l'ouverture du dossier contenant le fichier SEPA.
     * @param nomXml
     * @param mySociete 
     */
    private void gestionAlert(String nomXml, Societe mySociete) {
        // Builds a non-modal information dialog: a folder button spanning two rows in column 1,
        // and the file name labels in column 2.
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
        gpAlertSepa.add(btnOpenFolder, 1, 1, 1, 2);
        gpAlertSepa.setHgap(20);
        gpAlertSepa.setVgap(20);
        myAlertSepa.setGridPaneContent(gpAlertSepa, false);
        btnOpenFolder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The button runs explorer.exe in a Task on a new thread, so the UI does not wait
                // for the command. The path is the documents root, then the company document
                // folder, then SEPA.
                Task taskExplorer = new Task() {
                    @Override
                    protected Object call() {
                        CMDTools.executeCommand("explorer.exe \""
                                + Parametre.getMyInstance().getCheminDocuments() + "\\" + mySociete.getCheminDoc()
                                + "\\SEPA\\\" ");
                        return true;
                    }
                };
                new Thread(taskExplorer).start();
            }
        });
        // show() does not block, unlike the showAndWait dialogs used elsewhere in this form.
        myAlertSepa.show();
    }
    /**
     * Permet de générer le PDF de la fiche.
     */
    public void genererPDF() {
        // Report parameters are passed by name: company, application version, agency, formatted
        // closing date, both journals and the total.
        HashMap parametres = new HashMap();
        // Ajout de la société
        parametres.put("Societe", SocieteController.getMySociete());
        parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
        parametres.put("Agence", SocieteController.getMyAgence());
        parametres.put("Date", UtilForm.convertDateToStringStandardFormat(dpDateJusquau.getValue()));
        // on récupère le journal de banque et le journal du compte office
        Journal journalE
                = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                        ListeCategorieJournal.BANQUEPARDEFAUT);
        Journal journalD
                = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(
                        ListeCategorieJournal.COMPTEOFFICE);
        parametres.put("JournalE", journalE);
        parametres.put("JournalD", journalD);
        // The total is the text of tfSoldeTTC, so the PDF matches the last refresh.
        parametres.put("Total", tfSoldeTTC.getText());
        // The table items are the same list as lesComptesACloturer.
        List<ClotureQuotidienne> clotureQuotidiennes = tvCloture.getItems();
        String dir = DirDocGeneraux.Listes.name();
        // makePDF builds the "ClotureQuotidienne" report in the general-lists directory, and its
        // returned message is passed to Tache.executePDF.
        String msg = ExportPDF.makePDF("ClotureQuotidienne", "ClotureQuotidienne", dir, clotureQuotidiennes, parametres);
        Tache.executePDF(msg);
    }

}
