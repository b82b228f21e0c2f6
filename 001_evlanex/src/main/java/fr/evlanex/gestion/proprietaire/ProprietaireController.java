/*
 * Backs the property-owner form: choosing an owner in the main combo box reloads it through the
 * DAO and fans it out to the child tab controllers (coordinates, bank account, accounting, mails,
 * co-owners, follow-ups), which fill their widgets. Valider reads every widget back into the
 * shared myProprio and takes one of two paths based on the inherited action flag. On "create" it
 * saves the owner, its bank account and an auxiliary ledger account, makes a documents folder and
 * can open a new lot; otherwise it updates the owner. Either way a history line is written.
 * reaffecterPersonne must run whenever myProprio is replaced, because the child controllers hold
 * their own reference to it.
 */
package fr.evlanex.gestion.proprietaire;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.ComptabilitePersonneController;
import fr.evlanex.app.components.CompteBancairePersonneController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.components.MailPersonneController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.PersonneBisController;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.suivi.LesSuivisController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Extends FicheController and uses state it does not declare (listGp, action, ftToolBar, sidebarC,
 * mailC, publipostageC), so that state comes from the parent class and is shared with its helper
 * methods.
 */
public class ProprietaireController extends FicheController {
    @FXML private Button btnAjouter;

    @FXML private GridPane gpFiche;
    @FXML private GridPane gpProprietaire;
    @FXML private GridPane gpLots;

    /**
     * Main selector: its items are reloaded by majComboBoxPrincipale, and details() reads its
     * current value.
     */
    @FXML private ComboBox<Proprietaire> cbxListePro;
    @FXML private ComboBox<Periodicite> cbxPeriodicite;
    /**
     * Holds the strings built by afficherMoisPeriodicite; the selected string is stored as is on
     * the owner and later reselected by string equality.
     */
    @FXML private ComboBox<String> cbxMoisPeriodicite;

    @FXML private TextAreaLimited taCommReddition;

    @FXML private CheckBox cbRecapReddition;
    @FXML private CheckBox cbImpayesLocReddition;
    @FXML private CheckBox cbRedditionMail;

    /**
     * The four tax-regime radio buttons are saved as four separate booleans by majObjProprio and
     * restored one by one by detailsProprietaire.
     */
    @FXML private RadioButton rbDec2044;
    @FXML private RadioButton rbMicroFoncier;
    @FXML private RadioButton rbDec2072S;
    @FXML private RadioButton rbDec2072C;

    @FXML private ImageView imgvAjouterPro;

    @FXML private TabPane tabPaneDetails;

    @FXML private Label lblMoisPeriodicite;

    /**
     * Rows are MyIdentifiant values loaded by getListeBy(owner number); each one carries a lot
     * number and a person number that the context menu uses.
     */
    @FXML private TableView<MyIdentifiant> tvLotsLocataires;
    @FXML private TableColumn<MyIdentifiant, MyIdentifiant> colLotLocataire;

    /**
     * The id of this box ("expanded" or "notExpanded") also serves as the toolbar's state flag for
     * the show and hide handlers.
     */
    @FXML private VBox vbToolBarEdition;

    @FXML private GridPane gpToolBar;

    @FXML private ToggleGroup infoFiscales;

    // TAB
    // -- INFOS
    @FXML private Tab tabCoordonnees;
    @FXML private Tab tabReddInfos;
    @FXML private Tab tabLesSuivis;
    // -- COMPTE BANCAIRE
    @FXML private Tab tabCoordonneesBancaires;
    // INDIVISAIRE
    @FXML public Tab tabIndivisaire;
    // -- DOCUMENT
    @FXML private Tab tabDocs;
    @FXML private ImageView imgvDoc;
    @FXML private Button btnExportPDF;
    @FXML private Button btnExportDOC;
    @FXML private ImageView imgvPdf;

    // VALIDATION
    @FXML private Label lblError;
    @FXML private Button btnSupprimer;
    @FXML private Button btnAnnuler;
    @FXML private Button btnValider;

    // COMPTABILITE
    @FXML private Tab tabCompta;

    // MAIL
    @FXML private Tab tabMail;

    // LOCATAIRE
    @FXML private Tab tabLocataire;

    // COMMUNICATION
    @FXML private Button btnMail;
    @FXML private ImageView imgvMail;

    /**
     * Last payment type read from or pushed to the bank-account tab's combo box.
     */
    private TypePaiement myTypePaiement;

    private Periodicite myPeriodicite;

    /**
     * Owner being shown or edited. The child controllers get this same reference through
     * reaffecterPersonne, so their majObj calls write into it.
     */
    public Proprietaire myProprio;

    /**
     * Built once in historiqueUtilisateur, then refilled and replaced by the value
     * insertLigneHistorique returns after each create, update or delete.
     */
    private LigneHistorique myLigneHistorique;

    private PlanComptable myPlanComptable;

    private Mail myMail;

    private String tablePrincipaleAffectee = "Proprietaire";
    /**
     * Code last computed by findCodePro. createCompteAuxiliaire builds the auxiliary account
     * number from it, so it must be recomputed before a creation.
     */
    private String codePro = "";

    private Texte txt;

    /**
     * These child controllers are never assigned in this class, yet initialize() dereferences them
     * at once, so they must already be set when it runs.
     */
    public CoordonneesController coordonneesController;
    public ComptabilitePersonneController comptabilitePersonneController;
    public DocumentController documentController;
    public MailPersonneController mailPersonneController;
    public CompteBancairePersonneController compteBancairePersonneController;

    // INDIVISAIRES
    public PersonneBisController indivisaireController;

    /**
     * Receives this controller as proprietaireController and is told which owner to list in
     * refreshTabSelected.
     */
    public LesSuivisController lesSuivisController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent setup runs before any child is wired or initialised.
        super.initialize(url, rb);

        // Ajout des GridPane à effacer dans la liste listGp
        addGridPanesToClear();

        // Historisation
        historiqueUtilisateur();

        // Animation sur la toolbar
        animation();

        // Affectation des controller de sous classe à la classe principale pour appeler les méthodes dynamiques
        coordonneesController.controllerParent = this;
        // Every parent link is set before any child's init() below runs, so those links are
        // already in place during initialisation.
        comptabilitePersonneController.controllerParent = this;
        mailPersonneController.controllerParent = this;
        compteBancairePersonneController.controllerParent = this;

        indivisaireController.proprietaireController = this;

        lesSuivisController.proprietaireController = this;

        // Recuperation du textfield pays de coordonnée pour mettre à jour le champ pays des coordonnées banquaires
        compteBancairePersonneController.tfPays = coordonneesController.tfPays;

        // Initialisation des controller de sous classe
        coordonneesController.init();
        // Initialisation comes after the bank controller has received the coordinates' own country
        // text field, so both controllers work on one field object.
        comptabilitePersonneController.init();
        mailPersonneController.init();
        compteBancairePersonneController.init();
        lesSuivisController.init();

        // The co-owner controller is initialised with the same label that refreshTabSelected
        // matches against the tab text.
        indivisaireController.init("INDIVISAIRES");

        // Activation de la cbx agence pour pouvoir faire le changement d'agence
        coordonneesController.cbxAgence.setDisable(false);

        // Runs after addGridPanesToClear and the child inits, because resizeForm is given listGp
        // and the mails table of the mail controller.
        dynamicController();

        // Listeners are attached only once, here; later loads reuse them.
        eventForm();

        initTvLotsLocataires();

        // First validator for the empty form; details() and ajouter() build a new one after they
        // change the fields.
        validator();

        // Must follow the child inits, because it fills the payment-type combo of the bank-account
        // controller.
        majComboBox();

        // Platform.runLater queues the focus request on the FX thread to run after initialize()
        // returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cbxListePro.requestFocus();
            }
        });

        // The option value is cast and unboxed to boolean, so a missing key gives a
        // NullPointerException here; the follow-up tab stays disabled unless the option is true.
        if (((boolean) ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI))) {
            tabLesSuivis.setDisable(false);
        }
    }

    // Ajout des GridPane à effacer dans la liste listGp
    @Override
    public void addGridPanesToClear() {
        // The child controllers' grids are listed next to this form's own grids, so clearing
        // listGp empties every tab and not only the owner's grid.
        listGp.add(coordonneesController.gpPersonne);
        listGp.add(gpProprietaire);
        listGp.add(compteBancairePersonneController.gpCompteBancaire);
        listGp.add(gpLots);
        listGp.add(comptabilitePersonneController.gpComptabilite);
        listGp.add(mailPersonneController.gpMails);
    }

    // Historisation de l'utilisateur
    @Override
    public void historiqueUtilisateur() {
        // Only the table name and the history holder are set here; each action later sets the
        // date, action, object id and content.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
        myLigneHistorique.setHistorique(Historique.getMyInstance());
    }
    
    private void animation() {
        // The same 400 ms fade from 0.5 to full opacity plays on both show and hide. With a cycle
        // count of 1, setAutoReverse has no visible effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    public void dynamicController() {
        // Sizes the form's grid, main combo box, tab pane, grids, lots table and mails table
        // together.
        ProprietaireDynamicController proprietaireDC = new ProprietaireDynamicController();
        proprietaireDC.resizeForm(gpFiche, cbxListePro, tabPaneDetails, listGp, tvLotsLocataires, mailPersonneController.tvMails);

        // Icons are loaded from classpath resources; the follow-up tab reuses the info tab's icon.
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabCoordonneesBancaires.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonneesBancaires.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/compta.png"));
        tabReddInfos.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabMail.setGraphic(new ImageView("fr/evlanex/app/image/mail.png"));
        tabLocataire.setGraphic(new ImageView("fr/evlanex/app/image/lots.png"));
        tabLesSuivis.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabIndivisaire.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/personneBis.png"));
    }

    @Override
    public void eventForm() {
        // Recalcule le code propriétaire à chaque modification du nom
        ChangeListener findCodePro = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Each change in the name field queries the DAO for a code. Any error is shown in
                // a dialog and not passed on, so typing goes on.
                try {
                    findCodePro();
                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                }
            }
        };
        coordonneesController.tfNom.textProperty().addListener(findCodePro);

        // Modifie le champ titulaire de la coordonnée bancaire
        ChangeListener fillTitulaireCompte = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                compteBancairePersonneController.tfTitulaire.setText(coordonneesController.tfNom.getText() + " " + coordonneesController.tfPrenom.getText());
            }
        };
        // Only a change of first name triggers this listener; a change of name reaches the holder
        // field through findCodePro, which sets the same "name first-name" text. Example: name
        // "X", first name "Y" gives holder "X Y".
        coordonneesController.tfPrenom.textProperty().addListener(fillTitulaireCompte);
        
        // Ecouter le changement de tab dans les détails d'un propriétaire
        tabPaneDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            // Each tab switch reloads the newly selected tab's contents through
            // refreshTabSelected.
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                refreshTabSelected();
            }
        });
    }

    private void initTvLotsLocataires() {
        // Surcharge effective dans la cellFactory
        colLotLocataire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));

        // Each cell gets one context menu that is reused for every item the cell displays over
        // time; the handlers read cell.getItem() when clicked, not when built.
        colLotLocataire.setCellFactory(column -> {
            TableCell<MyIdentifiant, MyIdentifiant> cell = new TableCell<>();

            ContextMenu contextMenu = new ContextMenu();

            MenuItem miLot = new MenuItem();
            // The format string has no placeholder, so the extra argument is ignored and the text
            // stays fixed.
            miLot.textProperty().bind(Bindings.format("Afficher le lot", ""));
            miLot.setOnAction(event -> {
                MyIdentifiant item = cell.getItem();
                // The lot form is opened first, then the lot controller, reached through the
                // sidebar singleton, selects the lot of this owner that has the row's lot number.
                sidebarC.afficherFicheLot(null);
                SidebarController.getMyInstance().lotC.selectCbxListeLot(myProprio.getNum(), item.getLotNum());
            });

            MenuItem miLocataire = new MenuItem();
            miLocataire.textProperty().bind(Bindings.format("Afficher le locataire", ""));
            miLocataire.setOnAction(event -> {
                MyIdentifiant item = cell.getItem();
                int locNum = item.getPerNum();
                // A person number of 0 marks a row with no tenant; the click then does nothing.
                if (locNum != 0) {
                    sidebarC.afficherFicheLocataire(null);
                    SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(locNum);
                }
            });

            contextMenu.getItems().addAll(miLot, miLocataire);

            // The menu is attached only to non-empty cells, and the text is rebound to the row's
            // display property each time the cell gets a new item.
            cell.itemProperty().addListener((obs, oldItem, newItem) -> {
                // A bound text property cannot be set, and JavaFX throws if it is, so the old
                // binding is removed before either branch sets or rebinds the text.
                cell.textProperty().unbind();
                if (newItem == null) {
                    cell.setContextMenu(null);
                    cell.setText(null);
                } else {
                    cell.setContextMenu(contextMenu);
                    cell.textProperty().bind(newItem.affichageProperty());
                }
            });
            return cell;
        });
    }

    @Override
    public void validator() {
        // The validator gets the name, address, city, email and phone fields of the coordinates
        // tab and the bank fields (bank code, branch code, account number, RIB key, IBAN, BIC).
        ProprietaireValidatorController proprietaireVC = new ProprietaireValidatorController(
                coordonneesController.tfNom, coordonneesController.tfCp, coordonneesController.tfAdresse1, coordonneesController.cbxVille, coordonneesController.tfEmail1,
                coordonneesController.tfEmail2, coordonneesController.tfEmail3, coordonneesController.tfEmail4, coordonneesController.tfTelephone1,
                coordonneesController.tfTelephone2, coordonneesController.tfTelephone3, coordonneesController.tfTelephone4, compteBancairePersonneController.tfCodeBanque,
                compteBancairePersonneController.tfCodeGuichet, compteBancairePersonneController.tfNumCompte, compteBancairePersonneController.tfCleRib,
                compteBancairePersonneController.tfIban, compteBancairePersonneController.tfBic);

        // Initialisation du validation
        proprietaireVC.createValidatorControls();
        // Création du validation
        proprietaireVC.validateControls(lblError, btnValider);
    }

    @Override
    public void majComboBox() {
        // Alimentaiton des cbx de la fenêtre
        updateCbxWithObj(cbxPeriodicite, DAOFactory.getPeriodiciteDAO());

        // Alimentation des cbx des controllers enfants
        compteBancairePersonneController.updateCbxTypePaiement("P");

        // Rénitialisation de la cbx de la fenêtre
        resetCbx(cbxListePro);

        // Sélection de la première ligne de certaines cbx
        cbxPeriodicite.getSelectionModel().selectFirst();

        // It reads cbxPeriodicite's selection, so it must follow selectFirst; with an empty
        // periodicity list the selection is null and getLib() fails.
        afficherMoisPeriodicite();

        lblError.setText("");

        // The owner list is loaded last, once the secondary combo boxes are in place.
        majComboBoxPrincipale();
    }

    /**
     * Also called after a save or a delete, so the selector is rebuilt from the database each time
     * and a new autocomplete listener is attached to it.
     */
    public void majComboBoxPrincipale() {
        // Alimentation de la cbx de la fenêtre avec la liste des propriétaires
        cbxListePro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));

        // Gestion de l'autocomplétion des combobox de la fenêtre
        new AutoCompleteComboBoxListener<>(cbxListePro);
    }

    @FXML
    public void details() {
        // Does nothing when the selection is empty or is not a Proprietaire.
        if (cbxListePro.getSelectionModel().getSelectedItem() != null) {
            if ((cbxListePro.getSelectionModel().getSelectedItem() instanceof Proprietaire)) {
                super.details(tabPaneDetails);

                // Active les onglet locked
                disableTab(false);

                // The listed object is reloaded by number. When it has a principal person, that
                // person's number is looked up instead, so the form opens the principal owner's
                // record.
                myProprio = cbxListePro.getValue();
                if (myProprio.getPersonnePrincipale() == null) {
                    myProprio = DAOFactory.getProprietaireDAO().find(myProprio.getNum());
                } else {
                    myProprio = DAOFactory.getProprietaireDAO().find(myProprio.getPersonnePrincipale().getNum());
                }

                // Children are pointed at the reloaded object before the null test below, so after
                // a failed lookup they hold null.
                reaffecterPersonne();

                if (myProprio != null) {
                    ////////////////////////////////////////////
                    // -- PERSONNE
                    ////////////////////////////////////////////
                    detailsPersonne();

                    ////////////////////////////////////////////
                    // -- COMPTE BANCAIRE
                    ////////////////////////////////////////////
                    detailsCompteBan();

                    ////////////////////////////////////////////
                    // -- PROPRIETAIRE
                    ////////////////////////////////////////////
                    detailsProprietaire();

                    // Sélection du type de paiement du propriétaire dans le compte bancaire des indivisaires
                    indivisaireController.compteBancairePersonneBisController.cbxTypePaiement.getSelectionModel().select(myProprio.getTypePaiement());

                    // The edition toolbar is shown only for a saved owner; ajouter and annuler
                    // hide it again.
                    vbToolBarEdition.setVisible(true);
                    validator();
                    // Dans le cas où l'on a un onglet ouvert lors de la sélection dans la cbx globale
                    refreshTabSelected();
                } else {
                    // Shown when find returns null for the looked-up number.
                    ExceptionManager.showException(new EVLANEXException("Impossible d'afficher les informations relatives au propriétaire.", new NullPointerException()));
                }
            }
        }
    }

    @FXML
    public void ajouter() {
        // The locked tabs (co-owners, mails, documents, accounting, lots, follow-ups) stay
        // disabled until the new owner has been saved and reloaded.
        super.ajouter(tabPaneDetails);

        // Désactive les onglets locked
        disableTab(true);

        // "----" shows until typing a name runs findCodePro.
        coordonneesController.lblCode.setText("----");
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        compteBancairePersonneController.cbxTypePaiement.getSelectionModel().selectFirst();
        cbxPeriodicite.getSelectionModel().selectFirst();

        rbDec2044.setSelected(true);

        // Fresh owner and bank-account objects replace the old ones, and the lots table is
        // emptied, so nothing from the previous owner can be saved with the new one.
        myProprio = new Proprietaire();
        compteBancairePersonneController.myCompteBancaire = new CompteBancaire();
        tvLotsLocataires.getItems().clear();

        // Affectation du proprietaire pour les différents controllers sur des Tab
        reaffecterPersonne();
        // The edition toolbar is hidden while the new owner is unsaved.
        vbToolBarEdition.setVisible(false);
        validator();
        // Auto check de la récaplitulatif de la réddition
        cbRecapReddition.setSelected(true);

        // Clearing the selector leaves no owner selected while the new one is typed.
        resetCbx(cbxListePro);
    }

    @FXML
    public void annuler() {
        // Parent cancel gets the tab pane and the grids to clear; the selector and toolbar are
        // reset here.
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListePro);
        vbToolBarEdition.setVisible(false);
    }

    @FXML
    public void valider() {
        // Saving runs before super.valider, so the confirmation text built from myProprio
        // describes the saved object, which has its number and code.
        updateOrCreate();
        super.valider(tabPaneDetails, "du propriétaire " + myProprio);
        majComboBoxPrincipale();
        // The list reloaded just before holds new objects from the DAO; this select matches
        // myProprio only under the owner's equality rules.
        cbxListePro.getSelectionModel().select(myProprio);
    }

    @FXML
    public void supprimer() {
        // Deletion needs two things: the owner has no lots and is absent from the accounts. Each
        // failed check only shows its own warning.
        if (DAOFactory.getLotDAO().getListeObjBy(myProprio.getNum()).isEmpty()) {
            if (!DAOFactory.getPersonneDAO().presentEnCompta(myProprio)) {
                if (super.supprimer(DAOFactory.getProprietaireDAO(), myProprio, tabPaneDetails, listGp)) {
                    majComboBoxPrincipale();
                    // The history line is written only when the parent delete returns true; the
                    // number and code are read from the deleted object still held in myProprio.
                    myLigneHistorique.setDateNow();
                    myLigneHistorique.setActionProp("Suppression");
                    myLigneHistorique.setIdObjetProp(Integer.toString(myProprio.getNum()));
                    myLigneHistorique.setContenuProp(myProprio.getCode() + " - " + myProprio.getNom() + " " + myProprio.getPrenom());
                    myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
                    vbToolBarEdition.setVisible(false);
                }
            } else {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                alertSuppr.setContentText("Ce propriétaire est présent en comptabilité. Impossible de le supprimer.");
                alertSuppr.showAndWait();
            }
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce propriétaire dispose de lots, supprimez les avant de supprimer ce propriétaire.");
            alertSuppr.showAndWait();
        }
    }

    @FXML
    public void afficherMoisPeriodicite() {
        // Mensuel gives one entry listing all twelve months, Trimestriel three groups of four,
        // Semestriel six pairs, any other label twelve single months. Example: Trimestriel yields
        // three items and selects "Janvier, Avril, Juillet, Octobre".
        List<String> listMoisPeriodicite = new ArrayList<>();

        myPeriodicite = cbxPeriodicite.getSelectionModel().getSelectedItem();
        // Matching uses exact string equality on the label; a null label throws a
        // NullPointerException in the switch.
        switch (myPeriodicite.getLib()) {
            case "Mensuel":
                listMoisPeriodicite.add("Janvier, Février, Mars, Avril, Mai, Juin, Juillet, Août, Septembre, Octobre, Novembre, Décembre");
                break;
            case "Trimestriel":
                listMoisPeriodicite.add("Janvier, Avril, Juillet, Octobre");
                listMoisPeriodicite.add("Février, Mai, Août, Novembre");
                listMoisPeriodicite.add("Mars, Juin, Septembre, Décembre");
                break;
            case "Semestriel":
                listMoisPeriodicite.add("Janvier, Juillet");
                listMoisPeriodicite.add("Février, Août");
                listMoisPeriodicite.add("Mars, Septembre");
                listMoisPeriodicite.add("Avril, Octobre");
                listMoisPeriodicite.add("Mai, Novembre");
                listMoisPeriodicite.add("Juin, Décembre");
                break;
            default:
                listMoisPeriodicite.add("Janvier");
                listMoisPeriodicite.add("Février");
                listMoisPeriodicite.add("Mars");
                listMoisPeriodicite.add("Avril");
                listMoisPeriodicite.add("Mai");
                listMoisPeriodicite.add("Juin");
                listMoisPeriodicite.add("Juillet");
                listMoisPeriodicite.add("Août");
                listMoisPeriodicite.add("Septembre");
                listMoisPeriodicite.add("Octobre");
                listMoisPeriodicite.add("Novembre");
                listMoisPeriodicite.add("Décembre");
                break;
        }
        // Each branch adds at least one entry, so the selectFirst below always gives a non-null
        // selection.
        ObservableList dataMoisPeriodicite = FXCollections.observableArrayList(listMoisPeriodicite);
        cbxMoisPeriodicite.setItems(dataMoisPeriodicite);
        cbxMoisPeriodicite.setVisibleRowCount(3);
        cbxMoisPeriodicite.getSelectionModel().selectFirst();
    }

    @Override
    public void updateOrCreate() {
        majObjPersonne();
        majObjProprio();
        majObjCompteBan();

        if (action.equals("create")) {
            // The code is recomputed from the current name just before saving, so the label,
            // codePro and the stored code agree.
            findCodePro();
            myProprio.setCode(coordonneesController.lblCode.getText());

            // The folder name is set from the code before createFolder reads getDossier().
            myProprio.majDossier("", myProprio.getCode());

            // Création du dossier du propriétaire
            createFolder();

            // Création du propriétaire dans la base de données
            myProprio = DAOFactory.getProprietaireDAO().create(myProprio);

            // create returns the stored owner with its number, and that object is the one linked
            // to the bank account, the history id and the auxiliary account.
            compteBancairePersonneController.myCompteBancaire.setLaPersonne(myProprio);
            DAOFactory.getCompteBancaireDAO().create(compteBancairePersonneController.myCompteBancaire);

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myProprio.getNum()));
            myLigneHistorique.setContenuProp(myProprio.getCode() + " - " + myProprio.getNom() + " " + myProprio.getPrenom());

            createCompteAuxiliaire();

            // Answering YES opens the lot form and starts a new lot for this owner's number and
            // code.
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez vous créer un lot pour ce propriétaire ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();

            ButtonType result = alertSuppr.getResult();

            if (result == ButtonType.YES) {
                sidebarC.afficherFicheLot(null);
                sidebarC.focusLot();
                sidebarC.lotC.ajouterLot(myProprio.getNum(), myProprio.getCode());
            }

        } else {
            DAOFactory.getProprietaireDAO().update(myProprio);
            DAOFactory.getCompteBancaireDAO().update(compteBancairePersonneController.myCompteBancaire);

            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myProprio.getNum()));
            myLigneHistorique.setContenuProp(myProprio.getCode() + " - " + myProprio.getNom() + " " + myProprio.getPrenom());
        }

        // After either branch the form counts as saved, so the next Valider updates instead of
        // creating again.
        action = "update";

        // Runs for both create and update with the fields filled in the branch taken.
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);

    }

    /*
     * Pour calculer le code propriétaire à partir du nom saisi.
     */
    private void findCodePro() {
        // The code comes from the DAO for the current name.
        String nom = coordonneesController.tfNom.getText();

        codePro = DAOFactory.getToolsDAO().getCode(nom);

        // Affichage du code propriétaire et mise à jour du titulaire du compte bancaire.
        coordonneesController.lblCode.setText(codePro);
        compteBancairePersonneController.tfTitulaire.setText(coordonneesController.tfNom.getText() + " " + coordonneesController.tfPrenom.getText());

    }

    /*
     * Pour créer le dossier d'un propriétaire.
     */
    private void createFolder() {
        // Path: documents root, company document folder, "Proprietaires", then the owner's folder.
        // With an empty root only the error alert is shown; the save that called this goes on.
        if (!Parametre.getMyInstance().getCheminDocuments().equals("")) {
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "Proprietaires"
                    + File.separator + myProprio.getDossier());
        } 
        else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }

    /*
     * Pour créer le compte auxiliaire d'un propriétaire.
     */
    private void createCompteAuxiliaire() {
        // Builds an auxiliary ledger account of type "A". Its general account number is taken from
        // the favourite account of the owner-centraliser category. The auxiliary number is "0000"
        // followed by codePro: a code "XYZ" gives "0000XYZ". The label is name plus first name.
        myPlanComptable = new PlanComptable();

        // On récupère le numéro de compte général du compte favori de la catégorie centralisateur propriétaire.
        myPlanComptable.setNumCompteGeneral(
                DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE).getNumCompteGeneral());

        // On indique que le compte auxiliaire sera le code formé pour le propriétaire avec une
        // suite de 0 juste avant.
        myPlanComptable.setNumCompteAuxiliaire("0000" + codePro);
        myPlanComptable.setType("A");
        myPlanComptable.setLib(myProprio.getNom() + " " + myProprio.getPrenom());
        myPlanComptable.setLocObligatoire(true);

        // On n'oublie pas d'affecter la personne en cours.
        myPlanComptable.setLaPersonne(myProprio);

        // Enregistrement dans la base de données du compte comptable.
        DAOFactory.getPlanComptableDAO().create(myPlanComptable);

    }

    /*
     * Pour mettre à jour l'objet métier.
     */
    private void majObjPersonne() {
        // Every owner saved from this form gets the company id "A".
        myProprio.setIdSociete("A");
        
        // Writes into myProprio, because reaffecterPersonne gave the coordinates controller that
        // same object.
        coordonneesController.majObj();

        // The payment type is picked on the bank-account tab but stored on the owner.
        myTypePaiement = compteBancairePersonneController.cbxTypePaiement.getSelectionModel().getSelectedItem();
        myProprio.setTypePaiement(myTypePaiement);
    }

    /**
     * Pour mettre à jour l'objet métier compte bancaire.
     */
    private void majObjCompteBan() {
        // Writes the bank fields into that controller's own CompteBancaire, which updateOrCreate
        // then saves.
        compteBancairePersonneController.majObj();
    }

    /*
     * Pour mettre à jour l'objet métier propriétaire.
     */
    private void majObjProprio() {
        // Reddition options are copied one by one from their check boxes.
        myProprio.setRecapReddition(cbRecapReddition.isSelected());
        myProprio.setImpayesLocReddition(cbImpayesLocReddition.isSelected());
        myProprio.setRedditionMail(cbRedditionMail.isSelected());

        // Each radio button is stored as its own boolean.
        myProprio.setDec2044(rbDec2044.isSelected());
        myProprio.setMicroFoncier(rbMicroFoncier.isSelected());
        myProprio.setDec2072S(rbDec2072S.isSelected());
        myProprio.setDec2072C(rbDec2072C.isSelected());

        myProprio.setCommReddition(taCommReddition.getText());

        myPeriodicite = cbxPeriodicite.getSelectionModel().getSelectedItem();
        myProprio.setLaPeriodicite(myPeriodicite);

        // Stores the selected month string word for word, for example "Janvier, Juillet" for a
        // semestrial owner.
        myProprio.setMoisPeriodicite(cbxMoisPeriodicite.getSelectionModel().getSelectedItem().toString());
    }

    /*
     * Pour les détails de l'objet métier.
     */
    private void detailsPersonne() {
        // Fills the coordinates tab from its myPersonne, which must already be myProprio.
        coordonneesController.details();

        // On se charge de récupérer le type de Paiement du propriétaire.
        myTypePaiement = myProprio.getTypePaiement();

        // Selection uses the owner's TypePaiement object, so it shows only if it matches an item
        // in the combo box under that type's equality.
        compteBancairePersonneController.cbxTypePaiement.getSelectionModel().select(myTypePaiement);
    }

    /*
     * Pour les détails du compte bancaire
     */
    private void detailsCompteBan() {
        // Fills the bank tab from that controller's own state.
        compteBancairePersonneController.details();
    }

    /*
     * Pour afficher les détails liés au propriétaire.
     */
    private void detailsProprietaire() {
        // The stored code is shown, not one recomputed from the name.
        coordonneesController.lblCode.setText(myProprio.getCode());

        taCommReddition.setText(myProprio.getCommReddition());

        cbRecapReddition.setSelected(myProprio.isRecapReddition());
        cbImpayesLocReddition.setSelected(myProprio.isImpayesLocReddition());
        cbRedditionMail.setSelected(myProprio.isRedditionMail());

        rbDec2044.setSelected(myProprio.isDec2044());
        rbMicroFoncier.setSelected(myProprio.isMicroFoncier());
        rbDec2072S.setSelected(myProprio.isDec2072S());
        rbDec2072C.setSelected(myProprio.isDec2072C());

        myPeriodicite = myProprio.getLaPeriodicite();
        // The month selection below is a plain string match; it shows only when the stored string
        // is among the combo box's current items.
        cbxPeriodicite.getSelectionModel().select(myPeriodicite);

        cbxMoisPeriodicite.getSelectionModel().select(myProprio.getMoisPeriodicite());
        // The lots table is refilled for every owner shown.
        fillTvLotsLocataires();
    }

    private void fillTvLotsLocataires() {
        // The old rows are dropped before a new list of lots and tenants is set.
        tvLotsLocataires.getItems().clear();
        tvLotsLocataires.getItems().removeAll();
        tvLotsLocataires.refresh();
        ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeBy(myProprio.getNum()));
        tvLotsLocataires.setItems(cbxData);
        tvLotsLocataires.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /*
     * Pour sélectionner un élement à partir de l'identifiant.
     */
    public void selectCbxListeProprietaire(int num) {
        // Scans every listed owner; there is no early exit, so each entry with that number is
        // selected and detailed in turn, and an unknown number changes nothing.
        ObservableList<Proprietaire> dataPro = cbxListePro.getItems();
        for (Proprietaire proprietaire : dataPro) {
            if (proprietaire.getNum() == num) {
                // On sélectionne le propriétaire correspondant à l'identifiant dans cbxListePro et on affiche ses détails.
                cbxListePro.getSelectionModel().select(proprietaire);
                details();
            }
        }
    }

    // EVENT BTN
    @FXML
    public void toolBarEditionDetailsShow() {
        // Enables the export and mail buttons only when the toolbar was collapsed; the box id then
        // records the new state.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportDOC.setDisable(false);
            btnExportPDF.setDisable(false);
            btnMail.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportDOC.setDisable(true);
            btnExportPDF.setDisable(true);
            btnMail.setDisable(true);
        }
    }

    /*
     * Renvoie à la méthode publipostage de la classe mère.
     * 
     * @param event
     */
    @FXML
    private void publipostage(ActionEvent event) {
        // Uses the same "Proprietaires" plus folder path as the documents tab and the PDF export.
        super.publipostage(this, "Publipostage_Proprietaires", File.separator + "Proprietaires" + myProprio.getDossier());
    }

    /*
     * Permet de mettre en place le publipostage.
     */
    @Override
    public void makeMailMerging(String pathDoc) {
        // Récupération du path du fichier csv contenant les champs de fusions
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        // Header columns list company fields, then owner fields, and the values below are added in
        // the same order, so the two lists must stay aligned.
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));

        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        List<Object> listCSV = new ArrayList<>();
        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
        listCSV.addAll(myProprio.getListPublipostage());

        // One data row is written for the current owner.
        publipostageC.writeCsvFile(listCSV);
        // Fermeture du fichier csv
        publipostageC.closeCsvWriter();
    }

    /*
     * Permet de générer le pdf lié au propriétaire.
     */
    @FXML
    private void genererPdf(ActionEvent event) {
        // The export runs in a background task; any exception is printed, shown to the user and
        // makes the task fail.
        Task taskPDF = new Task() {
            // call() runs off the FX thread, so the error dialog goes through Platform.runLater;
            // the exception is then rethrown to mark the task failed.
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    // The report receives the company, the agency and the application version as
                    // named parameters.
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    // On se charge de récupérer les informations liées au compte bancaire.
                    myProprio.setCompteBancaire(compteBancairePersonneController.myCompteBancaire);
                    // The owner is given the bank-account object currently held by the bank
                    // controller before the export, then wrapped in a one-element list.
                    List<ProprietairePDF> lProprioPDF = new ArrayList<>();
                    ProprietairePDF proprioPDF = new ProprietairePDF();
                    proprioPDF.setProprietaire(myProprio);

                    // Co-owners come from getListeProByPro and the lots and tenants from the same
                    // query the lots table uses.
                    proprioPDF.setListeIndivisaires(FXCollections.observableList(DAOFactory.getProprietaireDAO().getListeProByPro(myProprio)));

                    proprioPDF.setListeLocataires(FXCollections.observableList(DAOFactory.getProprietaireDAO().getListeBy(myProprio.getNum())));

                    lProprioPDF.add(proprioPDF);

                    String dir = "Proprietaires" + myProprio.getDossier();
                    // makePDF writes into the owner's "Proprietaires" folder and returns a message
                    // that becomes the task's message.
                    String msg = ExportPDF.makePDF("FicheProprietaire", "FicheProprietaire", dir, lProprioPDF, parametres);

                    updateMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Platform.runLater(() -> ExceptionManager.showException(e));
                    throw e;
                }
                return true;
            }
        };
        // The helper receives the task and handles its execution and the waiting display.
        Tache.pleaseWaitPDF(taskPDF);
    }

    @FXML
    private void envoyerMail() throws IOException {
        // The recipient list is replaced so the mail goes to this owner only.
        super.envoiMail(this, "Detail mail");

        mailC.setListeDestinataires(new ArrayList());
        mailC.getListeDestinataires().add(myProprio);

        creerMailAppel();
        mailC.details(myMail);
    }

    private void creerMailAppel() throws IOException {
        // Starts from a new Mail each time. When the text read from the DAO has content, it is put
        // before the editor's HTML and merged with the owner and company objects; the subject is
        // fixed.
        myMail = new Mail();

        // Création du message de la lettre d'appel.
        txt = DAOFactory.getTexteDAO().getTexteByType(14);

        List<Object> listeObjets = new ArrayList();
        listeObjets.add(myProprio);
        listeObjets.add(SocieteController.getMySociete());

        if (txt.getTexte() != null) {
            txt.getTypeTexte().setObjets(listeObjets);
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            myMail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
        }

        // The subject is set even when no template text was found.
        myMail.setObjet("Lettre propriétaire");
    }

    /*
     * Permet d'actualiser le contenu de l'onglet sélectionné.
     */
    private void refreshTabSelected() {
        // The tab is matched on its visible text, so a tab whose label matches no case is not
        // refreshed. The coordinates are reloaded only in update mode, so typing on a new owner is
        // not overwritten.
        Tab tabSelected = tabPaneDetails.getSelectionModel().getSelectedItem();
        switch (tabSelected.getText()) {
            case "COORDONNEES":
                if (action.equals("update")) {
                    coordonneesController.details();
                }
                break;
            case "COMPTABILITE":
                comptabilitePersonneController.refreshCompta();
                break;
            case "INDIVISAIRES":
                indivisaireController.majComboBox();
                break;
            case "MAILS":
                mailPersonneController.details();
                break;
            case "SUIVIS / DOCS":
                // Lists the owner's documents in the same folder that createFolder creates.
                documentController.fill(File.separator + "Proprietaires" + myProprio.getDossier());
                break;
            case "SUIVIS":
                // The follow-up controller receives the owner directly and does not rely on
                // reaffecterPersonne.
                lesSuivisController.fillTvSuivi(myProprio);
                break;
        }
    }

    /*
     * Permet de réaffecter la personne en cours dans les différentes classes controller.
     */
    public void reaffecterPersonne() {
        // All four tab controllers share the same owner object, so any majObj write goes straight
        // to myProprio.
        coordonneesController.myPersonne = myProprio;
        comptabilitePersonneController.myPersonne = myProprio;
        mailPersonneController.myPersonne = myProprio;
        compteBancairePersonneController.myPersonne = myProprio;
    }

    /**
     * Active ou désactive les onglets qui sont locked.
     * 
     * @param disable true ou false
     */
    private void disableTab(Boolean disable) {
        // The follow-up tab stays disabled when the follow-up option is off, whatever value is
        // passed in.
        tabIndivisaire.setDisable(disable);
        tabMail.setDisable(disable);
        tabDocs.setDisable(disable);
        tabCompta.setDisable(disable);
        tabLocataire.setDisable(disable);
        tabLesSuivis.setDisable(disable || !((boolean) ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)));
    }

    /**
     * Required by the parent class; this form calls DAOFactory directly instead.
     */
    @Override
    public void factoryDAO() {
    }
}
