/*
 * Runs the tenant record screen: it loads a tenant picked in the combo box into a set of tab
 * sub-controllers, and on validation writes the tenant, bank account, lease and occupancy records
 * back through DAOFactory. The shared state is myLocataire, myLot, myHabiter and the inherited
 * action string ("create" or "update"); listeners and save logic branch on that string. initialize
 * links each sub-controller to this parent before calling its init(), and reaffecterPersonne must
 * run whenever myLocataire is replaced so those sub-controllers see the same object. The same
 * loaded state also feeds the mail-merge CSV, two PDF exports, an e-mail draft and navigation to
 * rent calls.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.champDeFusion.Fusion;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.ComptabilitePersonneController;
import fr.evlanex.app.components.CompteBancairePersonneController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.components.MailPersonneController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.texte.Texte;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelLoyerMaitreController;
import fr.evlanex.gestion.attestation.Attestation;
import fr.evlanex.gestion.attestation.AttestationLocataireController;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.caution.Caution;
import fr.evlanex.gestion.caution.CautionController;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.lot.LigneDescription;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeBail;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.PersonneBisController;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.suivi.LesSuivisController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Fields such as action, listGp, sidebarC, mailC, publipostageC and ftToolBar are not declared
 * here and come from FicheController, whose ajouter, details, valider, annuler and supprimer
 * overloads this class wraps.
 */
public class LocataireController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpToolBar;
    /**
     * Holds every tenant returned by the DAO; choosing an item triggers details(), and majComboBox
     * reloads it after each save or deletion.
     */
    @FXML
    private ComboBox<Locataire> cbxListeLocataire;
    @FXML
    private ImageView imgvAjouterLocataire;
    @FXML
    private ImageView imgvPdf;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;
    @FXML
    public Tab tabCompta;
    @FXML
    private Tab tabBailLoyerDG;
    @FXML
    private Tab tabQuittancementAgl;
    @FXML
    public Tab tabColocataire;
    @FXML
    private Tab tabCoordonneesBancaires;
    @FXML
    public Tab tabCaution;
    @FXML
    public Tab tabSuivisDocs;
    @FXML
    public Tab tabAGLAutres;
    @FXML
    public Tab tabAttestation;
    @FXML
    public Tab tabLesSuivis;
    @FXML
    public Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private Button btnExportDOC;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnAjouterLocataire;
    @FXML
    public VBox vbToolBarEdition;
    @FXML
    public Tab tabMail;
    @FXML
    private Button btnMail;
    @FXML
    private Button btnAppels;
    @FXML
    private ImageView imgvMail;
    @FXML
    private ImageView imgvAppels;
    @FXML
    public CheckBox chkAgencePayeeDirectement;
    @FXML
    public TextFieldLimited tfNumAllocataireCAF;
    @FXML
    public ComboBox<Organisme> cbxOrganisme;
    @FXML
    public TextFieldLimited tfMontantCAF;
    @FXML
    private Label lblTitreProprietaire;
    @FXML
    private Hyperlink hpProprietaire;
    @FXML
    private Label lblTitreLot;
    @FXML
    private Hyperlink hpLot;
    /**
     * Filled with the days 1 to 30, so the item at index i is day i + 1; detailsLocataire relies
     * on that offset when selecting.
     */
    @FXML
    public ComboBox<Integer> cbxJoursPrelevement;
    @FXML
    private DatePickerSmart dpDateSignatureMandatPrelevement;
    @FXML
    private TextField tfRum;
    @FXML
    private Button btnExportPDFPrelevement;

    /**
     * Set from the lot's owner in fillResume, or from the caller in ajouterLocataire, and read by
     * the owner hyperlink handler at click time.
     */
    public Proprietaire myProprio;
    /**
     * The tenant being shown or created; replaced by details(), ajouter(), ajouterLocataire() and
     * the object returned by the DAO create.
     */
    public Locataire myLocataire;
    /**
     * Must already be set before ajouterLocataire, valider, publipostage and the PDF exports run,
     * as they read it without loading it themselves.
     */
    public Lot myLot;
    /**
     * Links the tenant, lot and lease; details() loads it by tenant number, and majObjHabiter
     * refills its three links before every save.
     */
    public Habiter myHabiter;
    public TypePaiement myTypePaiement;
    public TypeBail myTypeBail;
    /**
     * Prepared once in historiqueUtilisateur, then refilled and inserted for each creation,
     * modification or deletion.
     */
    private LigneHistorique myLigneHistorique;
    public Matrice myMatrice;
    public CompteBancaire myCompteBancaire;
    public Attestation myAttestation;
    public Caution myCaution;
    private Mail myMail;

    /**
     * Filled by publipostage with the matrix rows flagged permanent, and read by makeMailMerging;
     * it is null until publipostage has run once.
     */
    private List<LigneMatrice> lesLignesMatricePermanentes;
    /**
     * Loaded by publipostage for the current lot and turned by makeMailMerging into one merge
     * block per description line.
     */
    private List<LigneDescription> lignesDescription;

    private MyIdentifiant identifiantSelect;
    private String tablePrincipaleAffectee = "Locataire";
    /**
     * Tenant code reserved from the lot code in ajouterLocataire; updateOrCreate uses it to build
     * the new tenant's folder.
     */
    private String codeLoc;

    /**
     * Set only inside updateOrCreate: true after a creation whose dialog answer was YES, false
     * after any update.
     */
    private Boolean creerAppel = false;
    private AppelLoyerMaitreController appelDeLoyerC;
    /**
     * Fixed number of matrix-row blocks written to every merge file; shorter matrices are padded
     * with empty rows so the column count stays the same.
     */
    private static int sizeLignesMatricesPermanentes = 7;
    private Texte txt;

    /*
     * Controller contenu TabPane détails
     */
    public ContratController contratController;
    /**
     * These sub-controllers must be non-null before initialize runs, since it sets their parent
     * links and calls their init methods without checks.
     */
    public DocumentController documentController;
    public CoordonneesController coordonneesController;
    public BailController bailController;
    public MailPersonneController mailPersonneController;
    public ComptabilitePersonneController comptabilitePersonneController;
    public CompteBancairePersonneController compteBancairePersonneController;
    public QuittancementController quittancementController;
    public AttestationLocataireController attestationLocataireController;
    public CautionController cautionController;
    public PersonneBisController colocataireController;
    public AjouterLocataireController ajouterLocataireController;
    public LesSuivisController lesSuivisController;
    
    /**
     * Placeholder meaning "no body"; it has number 0, and detailsLocataire selects it when a
     * tenant's organisme number is 0. A new instance is made on each majComboBox call.
     */
    private Organisme organismeVide;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The superclass setup runs first; the steps below use fields it provides, such as listGp.
        super.initialize(url, rb);

        appelDeLoyerC = new AppelLoyerMaitreController();
        // Grid panes are collected before dynamicController because resizeForm receives the same
        // listGp.
        addGridPanesToClear();
        dynamicController();

        // Methodes d'initialisation de la page
        historiqueUtilisateur();
        animation();
        requestFocus();

        // This instance serves ajouterLocataireViaFicheLot; the ajouter() window uses its own
        // controller obtained from the FXML loader.
        ajouterLocataireController = new AjouterLocataireController();

        // Methodes init des controllers enfants
        coordonneesController.controllerParent = this;
        // Every parent link is assigned before any init() call below, so each child can reach this
        // controller during its own initialisation.
        bailController.locataireController = this;
        mailPersonneController.controllerParent = this;
        comptabilitePersonneController.controllerParent = this;
        ajouterLocataireController.locataireController = this;
        contratController.locataireController = this;
        quittancementController.locataireController = this;
        attestationLocataireController.locataireController = this;
        compteBancairePersonneController.controllerParent = this;
        cautionController.locataireController = this;
        colocataireController.locataireController = this;
        lesSuivisController.locataireController = this;
        // The bank-account controller shares the coordinates country field; it is wired before
        // that controller's init().
        compteBancairePersonneController.tfPays = coordonneesController.tfPays;
        mailPersonneController.init();
        comptabilitePersonneController.init();
        bailController.init();
        coordonneesController.init();
        quittancementController.init();
        attestationLocataireController.init();
        compteBancairePersonneController.init();
        cautionController.init();
        lesSuivisController.init();
        // The "COLOCATAIRES" label matches the tab text tested in refreshTabSelected.
        colocataireController.init("COLOCATAIRES");
        
        
        // Lists are filled only after the child init() calls, so combo boxes owned by the children
        // already exist; eventForm then attaches listeners once the values are in place.
        majComboBox();
        eventForm();
        
         // gère l'affichage de l'onglet SUIVIS    
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            tabLesSuivis.setDisable(false);
        }
        // mise à jour des dépots de garanties des locataires répartis dans l'agence
        MethodesUtilitaires.getInstance().updateDGReverse();
        // affectation automatique des locataires à une agence
        MethodesUtilitaires.getInstance().affecterAgenceLocataire();
    }

    @Override
    public void addGridPanesToClear() {
        listGp.add(coordonneesController.gpPersonne);
        listGp.add(bailController.gpLocataire);
        listGp.add(compteBancairePersonneController.gpCompteBancaire);
        listGp.add(quittancementController.gpQuittancement);
        listGp.add(attestationLocataireController.gpAttestation);
        listGp.add(comptabilitePersonneController.gpComptabilite);
    }

    @Override
    public void majComboBox() {
        // The full tenant list is reloaded on every call, and a new auto-complete listener wraps
        // the combo box each time.
        cbxListeLocataire.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeObj()));
        new AutoCompleteComboBoxListener<>(cbxListeLocataire);

        List<Qualite> listDATAQua = DAOFactory.getQualiteDAO().getListeObj();
        // Both qualité combo boxes get the same ObservableList instance, so they always show
        // identical items.
        ObservableList obsListDATAQua = FXCollections.observableArrayList(listDATAQua);
        coordonneesController.cbxQualite.setItems(obsListDATAQua);
        quittancementController.cbxQualiteQuittan.setItems(obsListDATAQua);

        resetCbx(cbxListeLocataire);
        compteBancairePersonneController.updateCbxTypePaiement("L");

        // The placeholder is appended after resetCbx, so it appears as the last choice after the
        // DAO's organismes.
        updateCbxWithObj(cbxOrganisme, DAOFactory.getOrganismeDAO());
        resetCbx(cbxOrganisme);
        organismeVide = new Organisme(0, "Pas d'organisme");
        cbxOrganisme.getItems().add(organismeVide);
        cbxJoursPrelevement.getItems().clear();
        // Day i goes to index i - 1; for example, day 5 is at index 4, and the first item, day 1,
        // is selected by default.
        for (int i = 1; i <= 30; i++) {
            cbxJoursPrelevement.getItems().add(i);
        }
        cbxJoursPrelevement.getSelectionModel().selectFirst();

    }

    @Override
    public void validator() {
        // The validator covers fields from the coordinates, lease, billing and bank tabs and the
        // CAF amount; validateControls writes messages to lblError and toggles btnValider, and
        // valider() refuses to save while lblError is not empty.
        LocataireValidatorController locataireVC = new LocataireValidatorController(coordonneesController.tfNom, coordonneesController.tfCp,
                coordonneesController.tfAdresse1, coordonneesController.cbxVille,
                coordonneesController.tfEmail1, coordonneesController.tfEmail2, coordonneesController.tfEmail3, coordonneesController.tfEmail4,
                coordonneesController.tfTelephone1, coordonneesController.tfTelephone2, coordonneesController.tfTelephone3, coordonneesController.tfTelephone4,
                bailController.tfAnneeDerniereRevision,
                bailController.tfDGAge, bailController.tfDGPro, bailController.tfPeriodiciteAnnuelleRevision,
                quittancementController.tfNomQuittan, quittancementController.tfCpQuittan,
                quittancementController.tfAdresse1Quittan, quittancementController.cbxVilleQuittan,
                compteBancairePersonneController.tfCodeBanque, compteBancairePersonneController.tfCodeGuichet,
                compteBancairePersonneController.tfNumCompte, compteBancairePersonneController.tfCleRib,
                compteBancairePersonneController.tfIban, tfMontantCAF, compteBancairePersonneController.tfBic);
        locataireVC.createValidatorControls();
        locataireVC.validateControls(lblError, btnValider);
    }

    @Override
    public void dynamicController() {
        LocataireDynamicController LocataireDC = new LocataireDynamicController();
        // Resizing uses listGp, so addGridPanesToClear must already have run.
        LocataireDC.resizeForm(gpFiche, cbxListeLocataire, tabPaneDetails, listGp);
        
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabAGLAutres.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/assurance.png"));
        tabCoordonneesBancaires.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonneesBancaires.png"));
        tabSuivisDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/compta.png"));
        tabQuittancementAgl.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabAttestation.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabLesSuivis.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabBailLoyerDG.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/matrice.png"));
        tabMail.setGraphic(new ImageView("fr/evlanex/app/image/mail.png"));
        tabCaution.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/glyphicons-25-parents.png"));
        tabColocataire.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/personneBis.png"));
    }

    @Override
    public void historiqueUtilisateur() {
        // Only the history table and owning history are set here; date, action, object id and
        // content are filled in at each save or deletion.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    /**
     * Permet de copier une information d'un textField à un autre seulement si le type d'action est création
     * @param tfOrigine Le champ où le listener s'applique
     * @param tfDestination Le champ où copier la valeur
     */
    private void copieInfo(TextFieldLimited tfOrigine, TextFieldLimited tfDestination) {
        // The listener checks action each time the text changes, so text is copied only while a
        // creation is in progress; in update mode, edits to the source field leave the destination
        // untouched.
        tfOrigine.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (action.equals("create")) {
                    tfDestination.setText(newValue);
                }
            }
        });
    }

 	/**
     * Evenements qui se déclenchent lors du changement d'un textField
     */
    @Override
    public void eventForm() {
        /**
         * Met le nom en majuscules et met à jour le titulaire du compte en fonction du nom et du prénom
         */
        ChangeListener fillTitulaireCompte = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Setting tfNom from inside its own listener fires the listener once more with the
                // upper-cased text; that second pass sets identical text, so no further change
                // event is raised. For example, nom "a" with prénom "b" becomes nom "A" and
                // account holder "A b".
                coordonneesController.tfNom.setText((coordonneesController.tfNom.getText()).toUpperCase());
                compteBancairePersonneController.tfTitulaire.setText(coordonneesController.tfNom.getText() + " " + coordonneesController.tfPrenom.getText());
            }
        };

        // The same listener is on both fields, so a change to the first name also rebuilds the
        // account holder.
        coordonneesController.tfPrenom.textProperty().addListener(fillTitulaireCompte);
        coordonneesController.tfNom.textProperty().addListener(fillTitulaireCompte);
        // During creation, the identity and address typed in the coordinates tab are mirrored into
        // the billing (quittancement) tab.
        copieInfo(coordonneesController.tfNom, quittancementController.tfNomQuittan);
        copieInfo(coordonneesController.tfPrenom, quittancementController.tfPrenomQuittan);
        copieInfo(coordonneesController.tfAdresse1, quittancementController.tfAdresse1Quittan);
        copieInfo(coordonneesController.tfAdresse2, quittancementController.tfAdresse2Quittan);
        copieInfo(coordonneesController.tfAdresse3, quittancementController.tfAdresse3Quittan);
        copieInfo(coordonneesController.tfCp, quittancementController.tfCpQuittan);
        copieInfo(coordonneesController.tfPays, quittancementController.tfPaysQuittan);

        coordonneesController.cbxQualite.valueProperty().addListener(new ChangeListener<Qualite>() {

            @Override
            public void changed(ObservableValue<? extends Qualite> observable, Qualite oldValue, Qualite newValue) {
                // As with the text fields, qualité is mirrored to the billing tab only while
                // creating.
                if (action.equals("create")) {
                    quittancementController.cbxQualiteQuittan.setValue(newValue);
                }
            }
        });

        // prmet de résfresh le tab selectionné
        tabPaneDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                // Switching tabs reloads that tab's data through refreshTabSelected.
                refreshTabSelected();
            }
        });

    }

    @Override
    public void updateOrCreate() {
        // The four majObj steps copy the form into the model objects; they run before either
        // branch so that create and update persist the same data.
        majObjPersonne();
        majObjLocataire();
        majObjCompteBan();
        majObjHabiter();

        if (action.equals("create")) {
            // création du locataire et de son dossier sur le serveur
            myLocataire.majDossier(myLot.getDossier(), codeLoc);
            // A new tenant starts with a 100 % co-tenancy share.
            myLocataire.setPourcentageColoc(new BigDecimalCompta(100.0));
            createFolder();
            // The object returned by create replaces myLocataire; its number is what the bank
            // account link, the history id and the auxiliary account below use.
            myLocataire = DAOFactory.getLocataireDAO().create(myLocataire);
            compteBancairePersonneController.myCompteBancaire.setLaPersonne(myLocataire);
            DAOFactory.getCompteBancaireDAO().create(compteBancairePersonneController.myCompteBancaire);
            // The lease is created before the occupancy record, which references it through
            // setLeBail.
            DAOFactory.getBailDAO().create(bailController.myBail);
            // par défaut lors de la création de l'habiter, la date de sortie et les dates de préavis sont mis à null
            myHabiter.setDateSortie(null);
            myHabiter.setDateDebutPreavis(null);
            myHabiter.setDateFinPreavis(null);
            DAOFactory.getHabiterDAO().create(myHabiter);

            // INSERTION EN BASE DES INFORMATIONS DE L'HISTORIQUE
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myLocataire.getNum()));
            myLigneHistorique.setContenuProp(myLocataire.getCode() + " - " + myLocataire.getNom() + " " + myLocataire.getPrenom());

            // Runs after the tenant insert so the account can point to the stored person and use
            // its code.
            createCompteAuxiliaire();

            // Any answer other than YES, including a dialog closed without choosing a button,
            // leaves creerAppel false.
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez vous créer un appel pour ce locataire ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            // creerAppel is true only when the YES button is pressed.
            if (result == ButtonType.YES) {
                creerAppel = true;
            }
            else {
                creerAppel = false;
            }

        }
        else {// action = update
            // Updates never open the rent-call screen.
            creerAppel = false;
            DAOFactory.getLocataireDAO().update(myLocataire);
            DAOFactory.getCompteBancaireDAO().update(compteBancairePersonneController.myCompteBancaire);
            DAOFactory.getBailDAO().update(bailController.myBail);
            DAOFactory.getHabiterDAO().update(myHabiter);

            // INSERTION EN BASE DES INFORMATIONS DE L'HISTORIQUE
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myLocataire.getNum()));
            myLigneHistorique.setContenuProp(myLocataire.getCode() + " - " + myLocataire.getNom() + " " + myLocataire.getPrenom());
        }
        // action becomes "update" for both branches, so the create-only listeners stop copying
        // fields from here on.
        action = "update";
        // The object returned by the insert becomes myLigneHistorique, and the next action refills
        // its fields.
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        
        if (creerAppel) {

            // Opens the rent-call screen, then starts a new call pre-filled for the tenant just
            // created.
            sidebarC.afficherFicheAppelLoyer(null);
            sidebarC.appelLoyerC.ajouterAppelViaFicheLocataire(myLocataire);
        }

    }

    public void ajouterLocataire(Proprietaire pro, Lot lot) {

        // Fresh model objects are made and handed to the sub-controllers with reaffecterPersonne
        // before the superclass switches the form to creation.
        myHabiter = new Habiter();
        myLocataire = new Locataire();
        reaffecterPersonne();
        compteBancairePersonneController.myCompteBancaire = new CompteBancaire();
        bailController.myBail = new Bail();

        super.ajouter(tabPaneDetails);
        super.resetCbx(cbxListeLocataire);
        myProprio = pro;
        // These tabs are disabled because they work on an existing tenant record, which does not
        // exist yet.
        tabCompta.setDisable(true);
        tabAGLAutres.setDisable(true);
        vbToolBarEdition.setVisible(false);
        tabSuivisDocs.setDisable(true);
        tabMail.setDisable(true);
        tabCaution.setDisable(true);
        tabColocataire.setDisable(true);
        tabAttestation.setDisable(true);
        tabLesSuivis.setDisable(true);

        // The lot parameter only supplies the code used to reserve the tenant code; the address
        // and rent below come from the myLot field, which the caller must have set.
        codeLoc = DAOFactory.getLocataireDAO().getCodeLocataire(lot.getCode());
        coordonneesController.lblCode.setText(codeLoc);
        coordonneesController.tfAdresse1.setText(myLot.getAdresse1());
        coordonneesController.tfAdresse2.setText(myLot.getAdresse2());
        coordonneesController.tfAdresse3.setText(myLot.getAdresse3());
        coordonneesController.tfCp.setText(myLot.getCP());
        coordonneesController.cbxVille.setValue(myLot.getVille());
        coordonneesController.tfPays.setText(myLot.getPays());
        // The lot's current rent fills both the current-rent and entry-rent fields of the new
        // lease.
        BigDecimalCompta loyerActuel = DAOFactory.getLotDAO().getLoyer(myLot.getNum());

        bailController.tfLoyerActuel.setText(UtilForm.convertBigDecimalComptaToString(loyerActuel));
        bailController.tfLoyerEntree.setText(UtilForm.convertBigDecimalComptaToString(loyerActuel));

        btnValider.setDisable(false);
        bailController.cbxTypeBail.getSelectionModel().selectFirst();
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        bailController.afficherMoisQuittancementEtIndices();
        // Month values run 1 to 12 and list indexes 0 to 11; for example, in March (3) index 2 is
        // selected.
        bailController.cbxMoisRevision.getSelectionModel().select(LocalDate.now().getMonth().getValue() - 1);
        // A new tenant starts with no organisme and empty CAF, allocataire and RUM fields.
        cbxOrganisme.getSelectionModel().select(organismeVide);
        tfNumAllocataireCAF.setText("");
        tfMontantCAF.setText("");
        tfRum.setText("");

        // The direct-debit mandate PDF needs a saved tenant, so its button stays disabled until
        // details() enables it.
        btnExportPDFPrelevement.setDisable(true);
        validator();

    }

    @FXML
    public void details() {
        // Nothing happens unless the selected item is a Locataire; for example, text typed in the
        // auto-complete combo that matches no tenant is ignored.
        if (cbxListeLocataire.getSelectionModel().getSelectedItem() != null) {
            if (cbxListeLocataire.getSelectionModel().getSelectedItem() instanceof Locataire) {
                super.details(tabPaneDetails);
                tabCompta.setDisable(false);
                tabAGLAutres.setDisable( false);
                vbToolBarEdition.setVisible(false);
                tabSuivisDocs.setDisable(false);
                tabMail.setDisable(false);
                tabCaution.setDisable(false);
                tabColocataire.setDisable(false);
                tabAttestation.setDisable(false);
                btnExportPDFPrelevement.setDisable(false);

                myLocataire = cbxListeLocataire.getSelectionModel().getSelectedItem();
                // If the chosen entry has a principal person, that principal tenant is loaded
                // instead, so picking a co-tenant shows the main tenant's record.
                if (myLocataire.getPersonnePrincipale() != null) {
                    myLocataire = DAOFactory.getLocataireDAO().find(myLocataire.getPersonnePrincipale().getNum());
                }
                else {
                    myLocataire = DAOFactory.getLocataireDAO().find(myLocataire.getNum());
                }

                // Occupancy and lease are looked up by tenant number, and the lot through the
                // occupancy; later fill steps need myLot.
                myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());
                myLot = DAOFactory.getLotDAO().find(myHabiter.getLeLot().getNum());
                bailController.myBail = DAOFactory.getBailDAO().find(myLocataire.getNum());

                BigDecimalCompta loyerActuel = DAOFactory.getLotDAO().getLoyer(myLot.getNum());
                myLocataire.setLoyerActuel(loyerActuel);
                attestationLocataireController.annuler();
                // When the tenant has attestations, the first one in the DAO's order becomes
                // myAttestation.
                List<Attestation> listeAttestations = DAOFactory.getAttestationDAO().getListeObjBy(myLocataire.getNum());
                if (listeAttestations.size() > 0) {
                    myAttestation = listeAttestations.get(0);
                }
                // Sub-controllers must point at the freshly loaded tenant before detailsPersonne
                // reads from them.
                reaffecterPersonne();
                detailsPersonne();
                detailsLocataire();
                refreshTabSelected();

                validator();
                vbToolBarEdition.setVisible(true);

                // The summary links are hidden first and then rebuilt, so they always reflect the
                // newly loaded tenant.
                clearResume();
                fillResume();

            }
        }
    }

    private void fillResume() {
        lblTitreProprietaire.setVisible(true);
        hpProprietaire.setVisible(true);
        lblTitreLot.setVisible(true);
        hpLot.setVisible(true);
        // The owner shown is the one attached to the lot, and it overwrites whatever myProprio
        // held before.
        myProprio = myLot.getLeProprietaire();
        hpProprietaire.setText(myProprio.getNom() + " " + myProprio.getPrenom() + " (" + myProprio.getCode() + ") ");

        String msgLocataire = "";
        hpLot.setGraphic(null);
        // A past exit date takes priority. An exit date still in the future falls through to the
        // notice check, and a notice start before DATEMAX is shown as a notice period; both cases
        // add a warning icon.
        if ((myHabiter.getDateSortie() != null) && (myHabiter.getDateSortie().isBefore(LocalDate.now()))) {
            msgLocataire = "SORTI LE " + UtilForm.convertDateToStringStandardFormat(myHabiter.getDateSortie()) + " DU LOT ";
            hpLot.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
        }
        else if (myHabiter.getDateDebutPreavis().isBefore(UtilForm.DATEMAX)) {
            msgLocataire = "PREAVIS DU " + UtilForm.convertDateToStringStandardFormat(myHabiter.getDateDebutPreavis()) + " AU "
                    + UtilForm.convertDateToStringStandardFormat(myHabiter.getDateFinPreavis()) + " ";
            hpLot.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png"));
        }
        hpLot.setText(msgLocataire + myLot.getLeTypeLot().getLib() + " " + myLot.getAdresse1() + " " + myLot.getAdresse2() + " " + myLot.getAdresse3()
                + " " + myLot.getCP() + " " + myLot.getVille() + " (" + myLot.getCode() + ") ");

        // The handlers read myProprio and myLot when clicked, not when set, and setOnAction
        // replaces the handler from the previous call.
        hpLot.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                sidebarC.afficherFicheLot(null);
                SidebarController.getMyInstance().lotC.selectCbxListeLot(myProprio.getNum(), myLot.getNum());
            }
        });

        hpProprietaire.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                sidebarC.afficherFicheProprietaire(null);
                SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(myProprio.getNum());
            }
        });
    }

    private void clearResume() {
        // Hides the owner and lot links; details() refills them, while annuler and supprimer leave
        // them hidden.
        lblTitreProprietaire.setVisible(false);
        hpProprietaire.setVisible(false);
        lblTitreLot.setVisible(false);
        hpLot.setVisible(false);
    }

    /**
     * Permet d'ajouter un locataire dans une nouvelle fenêtre
     */
    @FXML
    public void ajouter() {
        // Opens the add-tenant form in a separate window; a load failure is reported through
        // ExceptionManager.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/locataire/ajouterLocataire.fxml"));
        GridPane view = new GridPane();
        try {
            view = loader.load();
        }
        catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        AjouterLocataireController ajouterLocataireController = loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Ajouter locataire");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(600);
        stage.setMinWidth(800);
        stage.setMaxWidth(600);
        stage.setMaxHeight(800);
        stage.setHeight(600);
        stage.setWidth(800);
        stage.show();
        // The window's controller gets its stage and this parent, and a fresh Locataire is pushed
        // to the sub-controllers before any input.
        ajouterLocataireController.stage = stage;
        ajouterLocataireController.locataireController = this;
        myLocataire = new Locataire();
        reaffecterPersonne();
    }

    /**
     * Annule l'operation en cours
     */
    @FXML
    public void annuler() {
        // The superclass resets the tabs and clears the grids in listGp; the toolbar and summary
        // are hidden here.
        super.annuler(tabPaneDetails, listGp);
        super.resetCbx(cbxListeLocataire);
        vbToolBarEdition.setVisible(false);
        clearResume();

    }

    /**
     * Valide l'operation en cours dans le formulaire
     */
    @FXML
    public void valider() {
        // An empty lblError means the validator found no errors.
        if (lblError.getText().equals("")) {
            // The occupancy query runs in both modes, but it blocks only a creation on a lot
            // occupied at the lease start date.
            if (DAOFactory.getLotDAO().isLotOccupe(myLot.getNum(), bailController.dpDebutBail.getValue()) && action.equals("create")) {
                MyAlert alertLotOccupe = new MyAlert(Alert.AlertType.ERROR, "Vous ne pouvez pas attribuer ce locataire à ce lot car il est occupé.",
                        ButtonType.CLOSE);
                alertLotOccupe.showAndWait();
            } // si la date de début de bail entrée est postérieure à la déclaration de disponibilité du lot
            else {
                // On update, the lease start must be on or after the lot's last recorded date, or
                // no such date must exist. A start on that date is accepted; one day earlier is
                // refused. A creation skips this test.
                LocalDate lastDate = DAOFactory.getHabiterDAO().getLastDate(myLot, myLocataire);
                if ((action.equals("update") && ((lastDate == null) || (bailController.dpDebutBail.getValue().compareTo(lastDate) >= 0))) || (action
                        .equals("create"))) {
                    updateOrCreate();
                    super.valider(tabPaneDetails, " du locataire " + myLocataire);
                    // After saving, the list is reloaded and the saved tenant reselected, and
                    // details() reloads every tab from the database.
                    majComboBox();
                    cbxListeLocataire.getSelectionModel().select(myLocataire);
                    details();

                }
                else {
                    lblError.setText("Impossible de saisir une date de début de bail antérieure à la date de disponibilité du lot.");
                }
            }
        }
    }

    /**
     * Permet la suppression de l'objet sélectionné
     */
    @FXML
    public void supprimer() {

        // A tenant with accounting entries is never deleted; only a warning is shown.
        if (DAOFactory.getPersonneDAO().presentEnCompta(myLocataire)) {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce locataire est présent en comptabilité. Impossible de le supprimer.");
            alertSuppr.showAndWait();
        }
        else {
            // on récupère le PC du locataire afin de le mettre en non actif lorsque le locataire est supprimé
            PlanComptable planComptable = DAOFactory.getPlanComptableDAO().find(myLocataire);
            if (super.supprimer(DAOFactory.getLocataireDAO(), myLocataire, myLot, bailController.myBail, tabPaneDetails, listGp)) {
                majComboBox();

                // INSERTION EN BASE DES INFORMATIONS DE L'HISTORIQUE 
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Suppression");
                myLigneHistorique.setIdObjetProp(Integer.toString(myLocataire.getNum()));
                myLigneHistorique.setContenuProp(myLocataire.getCode() + " - " + myLocataire.getNom() + " " + myLocataire.getPrenom());

                myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);

                vbToolBarEdition.setVisible(false);
                planComptable.setActif(false);
                DAOFactory.getPlanComptableDAO().update(planComptable);
                clearResume();
            }
        }
    }

    private void majObjPersonne() {

        // coordonneesController writes into the shared Locataire set by reaffecterPersonne; the
        // payment type comes from the bank tab's combo box.
        coordonneesController.majObj();
        myTypePaiement = compteBancairePersonneController.cbxTypePaiement.getSelectionModel().getSelectedItem();
        myLocataire.setTypePaiement(myTypePaiement);
        
    }

    public void majObjAttestation() {

        attestationLocataireController.majObjAttestation();
        // When the attestation controller is in creation mode, nothing is written to the database
        // here.
        if (!attestationLocataireController.creation) {
            DAOFactory.getAttestationDAO().update(attestationLocataireController.myAttestation);
        }

    }

    private void majObjLocataire() {
        // The code comes from the label, which ajouterLocataire fills with the reserved code and
        // detailsLocataire with the stored one.
        myLocataire.setCode(coordonneesController.lblCode.getText());
        bailController.majObj();
        quittancementController.majObj();
        myLocataire.setJourPrelevement(cbxJoursPrelevement.getSelectionModel().getSelectedItem());
        myLocataire.setOrganisme(cbxOrganisme.getValue());
        myLocataire.setMontantVerseParOrga(UtilForm.convertStringToBigDecimalCompta(tfMontantCAF.getText()));
        myLocataire.setNumAllocataire(tfNumAllocataireCAF.getText());
        myLocataire.setAgencePayeeParOrga(chkAgencePayeeDirectement.isSelected());
        // An empty mandate date is stored as DATEMIN; detailsLocataire turns DATEMIN back into an
        // empty picker.
        if (dpDateSignatureMandatPrelevement.getValue() != null) {
            myLocataire.setDateSignatureMandatPrelevement(dpDateSignatureMandatPrelevement.getValue());
        }
        else {
            myLocataire.setDateSignatureMandatPrelevement(UtilForm.DATEMIN);
        }
        myLocataire.setRum(tfRum.getText());
        
        // Missing insurance start and end dates default to today's date so neither is saved as
        // null.
        if (myLocataire.getAssDateAdh() == null) {
            myLocataire.setAssDateAdh(LocalDate.now());
        }
        if (myLocataire.getAssDateFin() == null) {
            myLocataire.setAssDateFin(LocalDate.now());
        }
    }

    private void majObjCompteBan() {
        // The bank controller copies its fields into its own CompteBancaire, which updateOrCreate
        // then saves.
        compteBancairePersonneController.majObj();
        
    }

    private void majObjHabiter() {

        // Refills the three links before each save so the occupancy points to the current tenant,
        // lot and lease objects.
        myHabiter.setLeLocataire(myLocataire);
        myHabiter.setLeLot(myLot);
        myHabiter.setLeBail(bailController.myBail);
    }

    private void detailsPersonne() {
        // Fills the coordinates and bank tabs from the person set by reaffecterPersonne.
        coordonneesController.details();
        compteBancairePersonneController.details();
    }

    private void detailsLocataire() {
        bailController.details();
        coordonneesController.lblCode.setText(myLocataire.getCode());
        quittancementController.details();
        contratController.fillTvs();
        // Stored day d maps to index d - 1 (day 10 selects index 9), matching the 1-to-30 list
        // built in majComboBox.
        cbxJoursPrelevement.getSelectionModel().select(myLocataire.getJourPrelevement() - 1);
        Organisme myOrganisme = myLocataire.getOrganisme();
        // Organisme number 0 selects the placeholder instance from the current list instead of the
        // tenant's own object.
        if (myOrganisme.getNum() == 0) {
            cbxOrganisme.getSelectionModel().select(organismeVide);
        }
        else {
            cbxOrganisme.getSelectionModel().select(myLocataire.getOrganisme());
        }
        tfNumAllocataireCAF.setText(myLocataire.getNumAllocataire());
        chkAgencePayeeDirectement.setSelected(myLocataire.isAgencePayeeParOrga());
        tfMontantCAF.setText(UtilForm.convertBigDecimalComptaToString(myLocataire.getMontantVerseParOrga()));
        tfRum.setText(myLocataire.getRum());
        // DATEMIN is the stored form of "no mandate date" written by majObjLocataire, so it is
        // shown as an empty picker.
        if (myLocataire.getDateSignatureMandatPrelevement().equals(UtilForm.DATEMIN)) {
            dpDateSignatureMandatPrelevement.setValue(null);
        }
        else {
            dpDateSignatureMandatPrelevement.setValue(myLocataire.getDateSignatureMandatPrelevement());
        }
        
    }

    public void selectCbxListeLocataire(int num) {
        // Scans the loaded list and selects and loads each tenant whose number matches; if none
        // matches, nothing changes.
        ObservableList<Locataire> dataLocataire = cbxListeLocataire.getItems();
        for (Locataire locataire : dataLocataire) {

            if (locataire.getNum() == num) {
                cbxListeLocataire.getSelectionModel().select(locataire);
                details();
            }
        }
    }

    private void createFolder() {
        // The tenant folder name is appended straight after "Proprietaires" with no separator
        // added here; the document tab, mail merge and PDF exports build the same relative path.
        String chemin = Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc()
                + File.separator + "Proprietaires" + myLocataire.getDossier();
        DirTools.CreateDirServer(chemin);
    }

    private void createCompteAuxiliaire() {
        PlanComptable myPlanComptable = new PlanComptable();
        // The general account is the favourite account of the tenant centraliser category; the
        // auxiliary number is the tenant code, and the type is "A".
        myPlanComptable.setNumCompteGeneral(DAOFactory.getCategorieCompteDAO().
                findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral());
        myPlanComptable.setNumCompteAuxiliaire(myLocataire.getCode());
        myPlanComptable.setType("A");
        myPlanComptable.setLib(myLocataire.getNom() + " " + myLocataire.getPrenom());
        myPlanComptable.setLocObligatoire(false);
        myPlanComptable.setLaPersonne(myLocataire);
        DAOFactory.getPlanComptableDAO().create(myPlanComptable);
    }

    public void ajouterLocataireViaFicheLot(int perNum, int lotNum, String lotCode) {

        // The child controller prepares the creation from the lot data; the sub-controllers are
        // then pointed at the resulting myLocataire.
        ajouterLocataireController.ajouterLocataireViaFicheLot(perNum, lotNum, lotCode);
        reaffecterPersonne();
    }

    @FXML
    public void toolBarEditionDetailsShow() {
        // The VBox id acts as the expanded/collapsed state, so a second show while already
        // expanded does nothing.
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
            btnExportPDF.setDisable(false);
            btnExportDOC.setDisable(false);
            btnMail.setDisable(false);
            btnAppels.setDisable(false);
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Collapsing disables the four export, mail and call buttons again.
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
            btnExportPDF.setDisable(true);
            btnExportDOC.setDisable(true);
            btnMail.setDisable(true);
            btnAppels.setDisable(true);
        }
    }

    private void animation() {
        //Animation toolBarEdition
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);

    }

    @Override
    public void makeMailMerging(String pathDoc) {
        // The CSV path replaces the last three characters of the document path; for example,
        // "lettre.doc" gives "lettre.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        // The header list and the value list are appended in the same order throughout, so each
        // value lands under its own column.
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Matrice.getListChampPublipostage(""));
        listChampPublipostage.addAll(CompteBancaire.getListChampPublipostage(""));

        List<Object> listCSV = new ArrayList<>();
        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
        listCSV.addAll(myLot.getLeProprietaire().getListPublipostage());
        listCSV.addAll(myHabiter.getListPublipostage());
        listCSV.addAll(myMatrice.getListPublipostage());
        listCSV.addAll(myCompteBancaire.getListPublipostage());

        // Informations sur le locataire précédent
        Habiter habiterLocPrecedent = DAOFactory.getLocataireDAO().getLocatairePrecedent(myHabiter.getLeLot().getNum(),
                myHabiter.getLeBail().getDateDebut());
        Locataire locPrecedent = new Locataire();
        if (habiterLocPrecedent != null) {
            listChampPublipostage.addAll(Locataire.getListChampPublipostage("LOCP_"));
            locPrecedent = DAOFactory.getLocataireDAO().find(habiterLocPrecedent.getLeLocataire().getNum());
            habiterLocPrecedent.setLeLocataire(locPrecedent);
            listCSV.addAll(locPrecedent.getListPublipostage());
        }

        // Informations sur les colocataires
        List<Locataire> listeCollocataires = DAOFactory.getLocataireDAO().getListeColocs(myLocataire);
        for (int i = 0; i < listeCollocataires.size(); i++) {
            listChampPublipostage.addAll(Locataire.getListChampPublipostageCollocataire((i + 1) + "_"));
            Locataire collocataire;
            if (i >= listeCollocataires.size()) {
                collocataire = new Locataire();
            }
            else {
                collocataire = listeCollocataires.get(i);
            }
            listCSV.addAll(collocataire.getListPublipostage());
        }

        // Informations sur les cautionnaires
        List<Caution> listeCautionnaires = DAOFactory.getCautionDAO().getListeObjBy(myLocataire);
        for (int i = 0; i < listeCautionnaires.size(); i++) {
            listChampPublipostage.addAll(Caution.getListChampPublipostageCautionnaire("CAU" + (i + 1) + "_"));
            Caution cautionnaire;
            if (i >= listeCautionnaires.size()) {
                cautionnaire = new Caution();
            }
            else {
                cautionnaire = listeCautionnaires.get(i);
            }
            listCSV.addAll(cautionnaire.getListPublipostage());
        }
        
        // Informations sur les lignes matrices
        for (int i = 0; i < sizeLignesMatricesPermanentes; i++) {
            listChampPublipostage.addAll((LigneMatrice.getListChampPublipostage("")));
            LigneMatrice ligneMatrice;
            if (i >= lesLignesMatricePermanentes.size()) {
                ligneMatrice = new LigneMatrice();
            }
            else {
                ligneMatrice = lesLignesMatricePermanentes.get(i);
            }
            listCSV.addAll(ligneMatrice.getListPublipostage());
        }

        // Informations sur le descriptif du lot
        for (LigneDescription ligneDescription : lignesDescription) {
            listChampPublipostage.addAll((LigneDescription.getListChampPublipostage(ligneDescription.getLaDescription().getLib() + "_")));
            listCSV.addAll(ligneDescription.getListPublipostage());
        }

        // The CSV writer is opened with the headers, then filled with the values, then closed.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        publipostageC.writeCsvFile(listCSV);
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent event) {

        // Only rows flagged permanent are kept, both on the matrix and in the field that
        // makeMailMerging reads.
        myMatrice = DAOFactory.getMatriceDAO().find(myLot);
        List<LigneMatrice> lignesMatrice = DAOFactory.getLigneMatriceDAO().getListeLigneMatriceBy(myMatrice);
        
        // On conserve que les lignes matrices permanentes
        lesLignesMatricePermanentes = new ArrayList<>();
        for (LigneMatrice ligneMatrice : lignesMatrice) {
            if (ligneMatrice.isPermanentProp()) {
                lesLignesMatricePermanentes.add(ligneMatrice);
            }
        }
        myMatrice.setLesLignesMatrice(lesLignesMatricePermanentes);
        
        // The matrix, bank account and description lines are loaded here because makeMailMerging
        // reads them from fields rather than fetching them itself.
        myCompteBancaire = DAOFactory.getCompteBancaireDAO().find(myLocataire.getNum());
        lignesDescription = DAOFactory.getLigneDescriptionDAO().getListeObjBy(myLot);

        super.publipostage(this, "Publipostage_Locataires", File.separator + "Proprietaires" + myLocataire.getDossier());
    }

    private void requestFocus() {
        // Focus is requested later on the JavaFX thread, after initialize has returned.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cbxListeLocataire.requestFocus();
            }
        });
    }

    @FXML
    private void envoyerMail() throws IOException {
        // The lot is re-read from the tenant's occupancy before the mail window is set up.
        myLot = DAOFactory.getHabiterDAO().find(myLocataire.getNum()).getLeLot();
        super.envoiMail(this, "Detail mail");
        // The recipient list is replaced, so the tenant is the only recipient.
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.getListeDestinataires().add(myLocataire);
        creerMailAppel();
        mailC.details(myMail);
    }

    private void creerMailAppel() throws IOException {
        myMail = new Mail();
        // The template is fetched by type code, and the merge objects are the tenant, the lot and
        // the company.
        txt = DAOFactory.getTexteDAO().getTexteByType(13);
        List<Object> listeObjets = new ArrayList<>();
        listeObjets.add(myLocataire);
        listeObjets.add(myLot);
        listeObjets.add(SocieteController.getMySociete());

        // When the template has text, it is placed before the editor's content and merged;
        // otherwise the message is left unset and only the subject is filled.
        if (txt.getTexte() != null) {
            txt.getTypeTexte().setObjets(listeObjets);
            mailC.htmlEdMessage.setHtmlText(txt.getTexte() + "<br>" + mailC.htmlEdMessage.getHtmlText());
            myMail.setMessage(Fusion.fusionner(txt, mailC.htmlEdMessage.getHtmlText()));
        }
        myMail.setObjet("Lettre locataire");
    }

    @FXML
    private void genererPdf(ActionEvent event) {

        // Runs as a Task, off the JavaFX thread. An exception is shown to the user and fails the
        // task, so no PDF is opened. The PDF is written to the tenant's folder.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    // The report receives the company, the agency and the application version as
                    // parameters.
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    List<LocatairePDF> lLocatairePDF = new ArrayList<>();
                    LocatairePDF locatairePDF = new LocatairePDF();
                    locatairePDF.setLocataire(myLocataire);
                    // The agency's deposit amount is written on the tenant before it is exported.
                    myLocataire.setDepotGarantieAge(DAOFactory.getLocataireDAO().getDGAgence(myLocataire));
                    
                    locatairePDF.setLot(myLot);
                    locatairePDF.setHabiter(myHabiter);
                    locatairePDF.setListeCautions(FXCollections.observableList(DAOFactory.getCautionDAO().getListeObjBy(myLocataire)));
                    lLocatairePDF.add(locatairePDF);
                    String dir = "Proprietaires" + myLocataire.getDossier();
                    // makePDF's return message becomes the task message shown to the user.
                    String msg = ExportPDF.makePDF("FicheLocataire", "FicheLocataire", dir, lLocatairePDF, parametres);
                    updateMessage(msg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    ExceptionManager.showException(e);
                    throw e;
                }
                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }
    
    @FXML
    private void genererPdfPrelevement(ActionEvent event) {

        // Same steps as genererPdf, using the direct-debit mandate template.
        Task taskPDF = new Task() {
            @Override
            protected Object call() throws Exception {
                updateMessage("Préparation du PDF...");
                try {
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());

                    List<LocatairePDF> liste = new ArrayList<>();
                    LocatairePDF locatairePDF = new LocatairePDF();
                    locatairePDF.setLocataire(myLocataire);
                    // As in the tenant sheet, the agency deposit is set on the tenant before
                    // export.
                    myLocataire.setDepotGarantieAge(DAOFactory.getLocataireDAO().getDGAgence(myLocataire));
                    
                    locatairePDF.setLot(myLot);
                    locatairePDF.setHabiter(myHabiter);
                    locatairePDF.setListeCautions(FXCollections.observableList(DAOFactory.getCautionDAO().getListeObjBy(myLocataire)));
                    liste.add(locatairePDF);
                    String dir = "Proprietaires" + myLocataire.getDossier();
                    String msg = ExportPDF.makePDF("MandatDePrelevement", "MandatDePrelevement", dir, liste, parametres);
                    updateMessage(msg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    ExceptionManager.showException(e);
                    throw e;
                }
                return true;
            }
        };

        Tache.pleaseWaitPDF(taskPDF);
    }

    /*
     * Méthode appelé lors du changement d'un TAB
     */
    private void refreshTabSelected() {
        // Dispatch depends on the exact tab labels, so renaming a tab sends it to the default
        // branch, which skips the refresh.
        Tab tabSelected = tabPaneDetails.getSelectionModel().getSelectedItem();
        switch (tabSelected.getText()) {
            // Refresh selon le Tab sélectionné
            case "COORDONNEES":
                // The coordinates tab is reloaded only in update mode, so a refresh does not
                // overwrite fields being typed during creation.
                if (action.equals("update")) {
                    coordonneesController.details();
                }
                break;
            case "COMPTABILITE":
                comptabilitePersonneController.refreshCompta();
                break;
            case "MAILS":
                mailPersonneController.details();
                break;
            case "SUIVIS / DOCS":
                documentController.fill(File.separator + "Proprietaires" + myLocataire.getDossier());
                break;
            case "AGL / AUTRES ASSURANCES":
                contratController.fillTvs();
                break;
            case "CAUTIONNAIRES":
                cautionController.majComboBox();
                break;
            case "COLOCATAIRES":
                colocataireController.majComboBox();
                break;
            case "ATTESTATION":
                attestationLocataireController.details();
                break;
            case "SUIVIS":
                lesSuivisController.fillTvSuivi(myLocataire);
                break;

            default:
                break;
        }
    }

    /**
     * A la sélection d'un locataire, necessaire d'appeler avant de faire un action sur le locataire
     */
    public void reaffecterPersonne() {
        // All four sub-controllers share this single Locataire reference; the call must be
        // repeated whenever myLocataire is replaced.
        coordonneesController.myPersonne = myLocataire;
        mailPersonneController.myPersonne = myLocataire;
        comptabilitePersonneController.myPersonne = myLocataire;
        compteBancairePersonneController.myPersonne = myLocataire;

    }

    @FXML
    private void ouvrirAppels() {
        // Only a YES answer opens the rent-call screen, filtered on this tenant.
        MyAlert myAlert1 = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous afficher les appels de ce locataire ?", ButtonType.YES, ButtonType.NO);
        myAlert1.showAndWait();
        if (myAlert1.getResult().equals(ButtonType.YES)) {
            SidebarController.getMyInstance().afficherFicheAppelLoyer(null);
            SidebarController.getMyInstance().appelLoyerC.afficherUnLocataire(myLocataire);
        }
    }

    /**
     * Left empty; this controller calls the DAOFactory static getters directly.
     */
    @Override
    public void factoryDAO() {
    }
}
