/*
 * Drives the sidebar of the main window. After login it fills the company and agency combo boxes.
 * Changing the company repoints the H2 connection pools, starts a database update task and enables
 * menu entries according to the user's rank. The tab handlers check ReseauController for server
 * availability, then either select the tab registered under their title in hmOnglets or load the
 * screen's FXML through a chargement method, wrap its root GridPane in a Tab, register close
 * handlers with setEventForTab and add the tab with manageTab. Screens shared between users also
 * store an OngletUtilisateur record through the OngletOuvertDAO; verifierRedditionOuverte or
 * verifierRedditionOuvrable check these records, and the tab's close handlers delete them. Some
 * screens open as separate Stage windows instead, guarded by a controller field that stays set
 * while the window is open.
 */
package fr.evlanex.app.sidebar;

import fr.evlanex.app.api.Controller.ApiController;
import fr.evlanex.app.aPropos.AProposController;
import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exportDonnees.ExportDonneesController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.HistoriqueController;
import fr.evlanex.app.httpserver.EventDoc;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.mail.BoiteEnvoiController;
import fr.evlanex.app.main.CloseAppli;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.maintenance.MaintenanceController;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.maj.MajGlobalController;
import fr.evlanex.app.maj.TypeMaj;
import fr.evlanex.app.modele.ModeleController;
import fr.evlanex.app.onglet.OngletOuvertDAO;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.onglet.TabDocumentee;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.option.OptionController;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.parametre.ParametreController;
import fr.evlanex.app.recherche.ObjetDeRecherche;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.texte.TexteController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.utilisateur.DebloquerUtilisateurController;
import fr.evlanex.app.utilisateur.RangController;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.app.utilisateur.UtilisateurController;
import fr.evlanex.app.version.VersionController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.appelLoyer.AppelLoyerMaitreController;
import fr.evlanex.gestion.assurance.AssureurController;
import fr.evlanex.gestion.assurance.PreparationAssuranceController;
import fr.evlanex.gestion.balanceAuxiliaire.BalanceAuxiliaireController;
import fr.evlanex.gestion.balanceGenerale.BalanceGeneraleController;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpotsController;
import fr.evlanex.gestion.clotureAnnuelle.ClotureAnnuelleController;
import fr.evlanex.gestion.clotureQuotidienne.ClotureQuotidienneController;
import fr.evlanex.gestion.collaborateur.CollaborateurController;
import fr.evlanex.gestion.contact.ContactController;
import fr.evlanex.gestion.dashboardSuivi.DashboardSuiviController;
import fr.evlanex.gestion.departLocataire.DepartLocataireController;
import fr.evlanex.gestion.desarchiverSupprimer.DesarchiverSupprimerController;
import fr.evlanex.gestion.duplicataBordereauRemise.DuplicataBordereauRemiseController;
import fr.evlanex.gestion.ecartsComptaReddition.EcartsComptaRedditionController;
import fr.evlanex.gestion.ecartsComptaReglement.EcartsComptaReglementController;
import fr.evlanex.gestion.ecrituresAutomatisees.EcrituresAutomatiseesController;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsController;
import fr.evlanex.gestion.editionDesRedditions.EditionRedditionController;
import fr.evlanex.gestion.editionJournal.EditionJournalController;
import fr.evlanex.gestion.facture.FactureController;
import fr.evlanex.gestion.facture.HistoriqueFactureController;
import fr.evlanex.gestion.facture.PaiementFactureController;
import fr.evlanex.gestion.facture.ValidationFactureController;
import fr.evlanex.gestion.fournisseur.FournisseurController;
import fr.evlanex.gestion.grandLivreAuxiliaire.GrandLivreAuxiliaireController;
import fr.evlanex.gestion.grandLivreGeneral.GrandLivreGeneralController;
import fr.evlanex.gestion.impayesLocataires.ImpayesLocatairesController;
import fr.evlanex.gestion.indice.IndiceController;
import fr.evlanex.gestion.journal.JournalController;
import fr.evlanex.gestion.listeReglement.ListeReglementController;
import fr.evlanex.gestion.locataire.ListeLocataireController;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.lot.ListeLotController;
import fr.evlanex.gestion.lot.LotController;
import fr.evlanex.gestion.lotsVacants.LotsVacantsController;
import fr.evlanex.gestion.mailingLocataire.MailingLocataireController;
import fr.evlanex.gestion.mailingProprietaire.MailingProprietaireController;
import fr.evlanex.gestion.mouvementLocataire.MouvementLocataireController;
import fr.evlanex.gestion.operationComptable.OperationComptableController;
import fr.evlanex.gestion.organisme.OrganismeController;
import fr.evlanex.gestion.organisme.VirementOrganismeController;
import fr.evlanex.gestion.parametre.ParametresMetierController;
import fr.evlanex.gestion.parametresCompta.ParametresComptaController;
import fr.evlanex.gestion.planComptable.PlanComptableController;
import fr.evlanex.gestion.pointe.PointeController;
import fr.evlanex.gestion.prelevementHonoraire.PrelevementHonoraireController;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireController;
import fr.evlanex.gestion.preparationFraisProprietaire.PreparationFraisProprietaireController;
import fr.evlanex.gestion.preparationReddition.newPreparationRedditionController;
import fr.evlanex.gestion.preparationReddition.oldPreparationRedditionController;
import fr.evlanex.gestion.promoteur.PromoteurController;
import fr.evlanex.gestion.proprietaire.ListeProController;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.rapprochementBancaire.RapprochementBancaireController;
import fr.evlanex.gestion.reddition.EditionHistoriqueController;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataireController;
import fr.evlanex.gestion.regularisationDeCharge.RegularisationDeChargeController;
import fr.evlanex.gestion.relances.AssuranceLocataireController;
import fr.evlanex.gestion.relances.AssurancePNOController;
import fr.evlanex.gestion.relances.BauxATermeController;
import fr.evlanex.gestion.relances.CasesACocherController;
import fr.evlanex.gestion.relances.CautionSolidaireController;
import fr.evlanex.gestion.relances.EcheanceFicheLotController;
import fr.evlanex.gestion.relances.MandatsATermeController;
import fr.evlanex.gestion.relances.RemboursementDepotGarantieController;
import fr.evlanex.gestion.relances.TaxesFonciereController;
import fr.evlanex.gestion.residence.ResidenceController;
import fr.evlanex.gestion.revenusFonciers.RevenusFonciersController;
import fr.evlanex.gestion.revenusFonciers.SaisieRevenusFonciersController;
import fr.evlanex.gestion.revision.RevisionController;
import fr.evlanex.gestion.rubrique.RubriqueController;
import fr.evlanex.gestion.situation.SituationController;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.societe.SocieteDAO;
import fr.evlanex.gestion.sommesConservees.SommesConserveesController;
import fr.evlanex.gestion.statistiques.StatistiquesController;
import fr.evlanex.gestion.suivi.ListeSuivisController;
import fr.evlanex.gestion.suivi.SuiviController;
import fr.evlanex.gestion.suivi.TypeSuiviController;
import fr.evlanex.gestion.tableauHuissier.TableauHuissierController;
import fr.evlanex.gestion.taxeOrduresMenageres.TaxeOrduresMenageresController;
import fr.evlanex.gestion.validationFraisProprietaire.ValidationFraisProprietaireController;
import fr.evlanex.gestion.validationReddition.newValidationRedditionController;
import fr.evlanex.gestion.validationReddition.oldValidationRedditionController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireController;
import fr.evlanex.gestion.visualisationEcriture.VisualisationEcritureController;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Controller of the side bar: company and agency selection, search box, menu tabs, and loading of
 * the forms opened as tabs.
 *
 * Loads each management screen from its FXML file and keeps the most recently loaded view and
 * controller of each in the fields below. Every loading method builds a fresh instance, so calling
 * one twice gives two independent screens, and the fields keep only the second.
 *
 * Each chargement method loads one FXML screen into a fresh loader, then keeps its root GridPane
 * and its controller in this class's fields. Calling a method again builds a new view and a new
 * controller and replaces both references; the previous instances are no longer held here.
 *
 * Controller of the sidebar. It opens each screen as a tab in the main TabPane, or in its own
 * window for the list of payments. Most screens are loaded at most once while their tab is
 * registered in hmOnglets.
 *
 * Opens the application's screens from the sidebar. Some screens open as separate pop-up windows
 * and others as tabs in the main TabPane. Each pop-up keeps its controller in a field that is
 * non-null only while its window is open. Tabs are looked up by title in hmOnglets.
 *
 * This class opens each sidebar entry as a tab in the main TabPane. It keeps at most one tab per
 * title in this client; a second click only selects the existing tab. Some entries also hold a
 * shared record, so that only one user at a time can work in them.
 *
 * Sidebar handlers that open the main workspace tabs. Every handler does nothing while the server
 * is unavailable, and opens at most one tab per title: it selects the existing tab instead of
 * building a second one.
 *
 * Sidebar actions that open the application's fiches as tabs in the main TabPane. Each fiche can
 * have at most one tab at a time, and its title doubles as its key in hmOnglets. Every action does
 * nothing when ReseauController reports the server as unavailable.
 *
 * Controller of the sidebar. It enables panes and buttons according to the user's rank, keeps the
 * F1 documentation reference in line with the selected main tab, and tracks open tabs by name in
 * hmOnglets.
 */
public class SidebarController implements Initializable {


	/* MY INSTANCE CONTROLLER */
	private static SidebarController myInstance = null;
	public static boolean serveurDispo = true;

	/**
	 * Static and final, so this DataFormat is built once per class load. The DataFormat
	 * constructor rejects a MIME type already assigned to another DataFormat, so the same string
	 * must not be used to build a second one elsewhere.
	 */
	public static final DataFormat SERIALIZED_MIME_TYPE = new DataFormat("application/x-java-serialized-object");

	/*
	 * SUB SCENE CONTROLLER
	 */
	public LotController lotC;
	private ResidenceController residenceC;
	private LotsVacantsController lotsVacantsC;
	private ApiController apiExportTiersC;
	private TexteController texteC;
	private ListeReglementController listeReglementC;
	private ExportDonneesController exportDonneesC;
	/**
	 * Public because afficher, the search box handler, calls selectCbxListeLocataire on it right
	 * after afficherFicheLocataire. It holds the controller of the LOCATAIRE screen loaded most
	 * recently.
	 */
	public LocataireController locataireC;
	/**
	 * Read by afficher for the Contact search type, after afficherFicheContact has loaded or
	 * selected the CONTACT tab.
	 */
	public ContactController contactC;
	/**
	 * Set by chargementFicheListeSuivis each time the LISTE DES SUIVIS tab is built, and public
	 * like suiviC below.
	 */
	public ListeSuivisController listeSuivisC;
	private DashboardSuiviController dashboardSuiviC;
	public SuiviController suiviC;
	private BauxATermeController BauxATermeC;
	private AssuranceLocataireController assuranceLocataireC;
	/**
	 * Read by afficher for the Propriétaire search type, after afficherFicheProprietaire has
	 * loaded or selected the PROPRIETAIRE tab.
	 */
	public ProprietaireController proprietaireC;
	private TypeSuiviController typeSuiviC;
	private MaintenanceController maintenanceC;
	private AProposController aProposC;
	private CentreDesImpotsController centreDesImpotsC;
	private HistoriqueController historiqueC;
	private PromoteurController promoteurC;
	private RubriqueController rubriqueC;
	/**
	 * Read by afficher for the Fournisseur search type once afficherFicheFournisseur has run.
	 */
	private FournisseurController fournisseurC;
	private FactureController factureC;
	private ValidationFactureController validationFactureC;
	private PaiementFactureController paiementFactureC;
	private HistoriqueFactureController historiqueFactureC;
	private VirementOrganismeController virementOrganismeC;
	private PlanComptableController planComptableC;
	private AccueilController accueilC;
	private IndiceController indiceC;
	private DesarchiverSupprimerController desarchiverSupprimerC;
	private RevisionController revisionC;
	private RegularisationDeChargeController regularisationDeChargeC;
	private TaxeOrduresMenageresController taxeOrduresMenageresC;
	/**
	 * Both preparation controllers are kept as fields. afficherPrepaReddition fills one or the
	 * other depending on the module chosen, and both screens load into the same prepaReddView
	 * field.
	 */
	private oldPreparationRedditionController oldPrepaReddC;
	private newPreparationRedditionController newPrepaReddC;
	private DepartLocataireController departLocataireC;
	private MouvementLocataireController mouvementLocataireC;
	/**
	 * Public and also returned by chargementFicheAppelLoyer, so callers can reach the APPEL DE
	 * LOYER screen either way.
	 */
	public AppelLoyerMaitreController appelLoyerC;
	private ParametresMetierController parametresMetierC;
	private JournalController journalC;
	private EditionJournalController editionJournalC;
	/**
	 * Created in initialize and used there to size the search and company combo boxes.
	 */
	private SidebarDynamicController sidebarDC;
	private ReglementLocataireController reglementLocataireC;
	private ValidationReglementLocataireController validationReglementLocataireC;
	/**
	 * Same split as the preparation controllers: afficherValidationReddition fills the old or the
	 * new one, and both screens load into validReddView.
	 */
	private oldValidationRedditionController oldvalidReddC;
	private newValidationRedditionController newvalidReddC;
	private ParametreController parametreC;
	private ParametresComptaController parametresComptaC;
	/**
	 * 
	 * Les controleurs
	 */
	private OperationComptableController operationComptableC;
	private PrelevementHonoraireController prelevementHonoraireC;
	private DebloquerUtilisateurController debloquerUtilisateurC;
	private UtilisateurController utilisateurC;
	private GrandLivreGeneralController grandLivreGeneralC;
	private GrandLivreAuxiliaireController grandLivreAuxiliaireC;
	private BalanceGeneraleController balanceGeneraleC;
	private BalanceAuxiliaireController balanceAuxiliaireC;
	private VersionController versionC;
	private MailingLocataireController mailingLocC;
	private MailingProprietaireController mailingProC;
	private ImpayesLocatairesController impayesLocatairesC;
	private PrelevementLocataireController prelevementLocataireC;
	private BoiteEnvoiController boiteEnvoiC;
	private SauvegardeController sauvegardeC;
	private ModeleController modeleC;
	private EditionDesAppelsController editionDesAppelsC;
	private SocieteController societeC;
	private AgenceController agenceC;
	private OptionController optionC;
	private EcrituresAutomatiseesController ecrituresAutomatiseesC;
	private RapprochementBancaireController rapprochementBancaireC;
	private VisualisationEcritureController visualisationEcritureC;
	private ClotureQuotidienneController clotureQuotidienneC;
	private TableauHuissierController tableauHuissierC;
	private SommesConserveesController sommesConserveesC;
	private PointeController pointeC;
	/**
	 * Holds the controller of the PREPARATION FRAIS PROPRIETAIRE screen, set by
	 * chargementFichePreparationFraisProprietaire.
	 */
	private PreparationFraisProprietaireController preparationAcompteC;
	/**
	 * Holds the controller of the VALIDATION FRAIS PROPRIETAIRES screen, set by
	 * chargementFicheValidationFraisProprietaire.
	 */
	private ValidationFraisProprietaireController validationAcompteC;
	private AssureurController assureurC;
	private PreparationAssuranceController preparationAssuranceC;
	private OrganismeController organismeC;
	private RangController rangC;
	private EditionRedditionController editionDesRedditionsC;
	private RevenusFonciersController revenusFonciersC;
	private SaisieRevenusFonciersController saisieRevenusFonciersC;
	private DuplicataBordereauRemiseController duplicataBordereauRemiseC;
	private CautionSolidaireController CautionSolidaireC;
	private MandatsATermeController MandatsATermeC;
	private CollaborateurController collaborateurC;
	/**
	 * Non-null while the statistics window is open. afficherFicheStatistiques builds nothing while
	 * it is set, and the window's close request resets it.
	 */
	private StatistiquesController StatistiquesC;
	private SituationController situationC;
	/* Main App */
	private MainApp mainApp;
	/* LOADER POUR SIDEBAR */
	/**
     * Shared by all loading methods and replaced at the start of each one. After any call it
     * refers to the last screen loaded, which is not necessarily the one a caller expects.
     *
	 * Holds only the loader of the most recent chargement call, since every method assigns a new
	 * FXMLLoader to it before loading.
     *
     * This loader is shared by the chargementFiche methods. Each method overwrites it, then reads
     * the controller from it right after load, so those two steps must stay together.
     */
	private FXMLLoader loader;
	/* AutoComplete ComboBox Rechercher */
	private ObservableList<ObjetDeRecherche> cbxData;
	/**
	 * Wraps cbxRechercher from initialize onward. Its data is replaced through majData each time
	 * the search box gains or loses focus.
	 */
	private AutoCompleteComboBoxListener autoCompleteCbxRechercher;
	/**
	 * The first gestionMoteurDeRecherche call sets this to true, so later company changes do not
	 * attach a second focus listener to cbxRechercher.
	 */
	private boolean moteurDeRechercheInitialise = false;
	/* Event key F1 pour ouvrir la doc */
	private EventDoc eventDocF1;
	/**
	 * Each controller is paired with the GridPane of its screen. Both start as null explicitly, so
	 * a null view means that screen has not been built yet.
	 *
     * The pop-up controller and view fields below are set when a window opens and reset to null by
     * that window's close-request handler. A null controller is what allows the menu entry to open
     * the window again.
	 */
	public EditionHistoriqueController editionC = null;
	GridPane EditionView = null;
	public EcheanceFicheLotController EcheanceFicheLotC = null;
	GridPane EcheanceFicheLotView = null;
	public AssurancePNOController PNOC = null;
	GridPane PNOView = null;
	public TaxesFonciereController TaxeFonciereC = null;
	GridPane TaxeFonciereView = null;

	public CasesACocherController CasesACocherC = null;
	GridPane CasesACocherView = null;
	public ListeProController ListeProC = null;
	GridPane ListeProView = null;
	public ListeLotController ListeLotC = null;
	GridPane ListeLotView = null;
	public ListeLocataireController ListeLocataireC = null;
	GridPane ListeLocataireView = null;
	public RemboursementDepotGarantieController RemboursementDgC = null;
	GridPane RemboursementDgView = null;
	/**
	 * Unlike the other pop-up fields, ClotureC is cleared by an onHidden handler rather than
	 * onCloseRequest, so a close done by code also resets it.
	 */
	public ClotureAnnuelleController ClotureC = null;
	GridPane ClotureView = null;

	/**
	 * -2 matches no index a ComboBox selection model reports: -1 means no selection, and 0 and up
	 * are rows. The first index read therefore always differs from this starting value.
	 *
     * -2 is neither a valid index nor the -1 meaning "nothing selected", so the first change of
     * either combo box always passes the guard in the listeners.
	 */
	private int selectedIndexSociete = -2;
	/**
	 * Index last accepted for cbxAgence. It changes only after changerAgence returns true, and the
	 * listener uses it to put the combo back when the user refuses.
	 */
	private int selectedIndexAgence = -2;

	/* INIT HasMap des GUI pour switcher des onglets */
	/**
     * Open tabs. An empty map is what lets a company or agency change go ahead without
     * confirmation.
     *
     * Tabs already open, looked up by tab title. A hit selects the existing tab instead of loading
     * the screen again.
     *
     * Tab lookup keyed by the tab title string. The title passed to new Tab is the same string
     * used as the key, so the two must stay identical.
     *
	 * Open tabs keyed by their title, so the title string in each handler is also its lookup key.
	 * A title typed differently in two places creates a second tab.
     *
     * Open tabs keyed by their exact title string. A title typed differently in two places would
     * let a second copy of the same fiche open.
     */
	private HashMap<String, Tab> hmOnglets;
	/**
	 * The home tab is kept apart from hmOnglets. changerSociete and changerAgence do not count it,
	 * and afficherAccueil rebuilds it only while this field is null.
	 */
	private Tab tabAccueil;
	/**
	 * One Stage is reused by every chargementFicheListeReglement call. Each call puts a new scene
	 * on it and shows it again, so only one payment selection window exists at a time.
	 */
	public Stage stageLR = new Stage();

	/*
	 * GLOBAL GRIDPANE TO EVENT SIDEMENU
	 */
	public static GridPane gpSidebar;

	/* GLOBAL GRIDPANE DEFAULT tABLEBAU DE BORD */
	@FXML
	public GridPane gpDashBoard;

	/* GLOBAL GRIDPANE MAIN */
	@FXML
	private GridPane gpMain;

	/*
	 * GLOBAL GRIDPANE MENU
	 */
	// ******************** ONGLET GESTION ************** //
	@FXML
	private GridPane contactView;
	/**
	 * Each of these view fields is overwritten by its chargement method with the root of a freshly
	 * loaded screen. That root then becomes the content of a Tab.
	 */
	@FXML
	private GridPane bauxATermeView;
	@FXML
	private GridPane cautionSolidaireView;
	@FXML
	private GridPane mandatsATermeView;
	@FXML
	private GridPane assuranceLocataireView;
	@FXML
	private GridPane proprietaireView;
	@FXML
	private GridPane lotView;
	@FXML
	private GridPane residenceView;
	@FXML
	private GridPane locataireView;
	@FXML
	private GridPane lotsVacantsView;
	@FXML
	private GridPane typeSuiviView;
	@FXML
	private GridPane listeSuivisView;
	@FXML
	private GridPane suiviView;
	@FXML
	private GridPane dashboardSuiviView;
	@FXML
	private GridPane monCompteView;
	/**
	 * * 
	 * LES ONGLETS FXML
	 */
	@FXML
	private GridPane rubriqueView;
	@FXML
	private GridPane fournisseurView;
	@FXML
	private GridPane planComptableView;
	@FXML
	private GridPane factureView;
	@FXML
	private GridPane validationFactureView;
	@FXML
	private GridPane accueilView;
	@FXML
	private GridPane typeBailView;
	@FXML
	private GridPane indiceView;
	@FXML
	private GridPane desarchiverSupprimerView;
	@FXML
	private GridPane revisionView;
	@FXML
	private GridPane departLocataireView;
	@FXML
	private GridPane paiementFactureView;
	@FXML
	private GridPane historiqueFactureView;
	@FXML
	private GridPane mouvementLocataireView;
	@FXML
	private GridPane collaborateurView;
	@FXML
	private GridPane impayesLocatairesView;
	@FXML
	private GridPane appelLoyerView;
	@FXML
	private GridPane moteurDeRechercheView;
	@FXML
	private GridPane prelevementLocataireView;
	@FXML
	private GridPane taxeOrduresMenageresView;
	@FXML
	private GridPane parametresMetierView;
	@FXML
	private GridPane parametresComptaView;
	@FXML
	private GridPane parametreView;
	@FXML
	private GridPane reglementLocataireView;
	@FXML
	private GridPane centreDesImpotsView;
	@FXML
	private GridPane validationReglementLocataireView;
	@FXML
	private GridPane editionJournalView;
	@FXML
	private GridPane journalView;
	@FXML
	private GridPane regularisationDeChargeView;
	@FXML
	private GridPane prepaReddView;
	@FXML
	private GridPane validReddView;
	@FXML
	private GridPane societeView;
	@FXML
	private GridPane agenceView;
	@FXML
	private GridPane operationComptableView;
	@FXML
	private GridPane prelevementHonoraireView;
	@FXML
	private GridPane optionView;
	@FXML
	private GridPane debloquerUtilisateurView;
	@FXML
	private GridPane utilisateurView;
	@FXML
	private GridPane grandLivreGeneralView;
	@FXML
	private GridPane apiExportTiersView;
	@FXML
	private GridPane duplicataBordereauRemiseView;
	@FXML
	private GridPane grandLivreAuxiliaireView;
	@FXML
	private GridPane balanceGeneraleView;
	@FXML
	private GridPane balanceAuxiliaireView;
	@FXML
	private GridPane mailingLocView;
	@FXML
	private GridPane mailingProView;
	@FXML
	private GridPane boiteEnvoiView;
	@FXML
	private GridPane sauvegardeView;
	@FXML
	private GridPane editionDesAppelsView;
	@FXML
	private GridPane modeleView;
	@FXML
	private GridPane listeReglementView;
	@FXML
	private GridPane texteView;
	@FXML
	private GridPane exportDonneesView;
	@FXML
	private GridPane ecrituresAutomatiseesView;
	@FXML
	private GridPane rapprochementBancaireView;
	@FXML
	private GridPane revenusFonciersView;
	@FXML
	private GridPane saisieRevenusFonciersView;
	@FXML
	private GridPane clotureQuotidienneView;
	@FXML
	private GridPane tableauHuissierView;
	@FXML
	private GridPane visualisationEcritureView;
	@FXML
	private GridPane sommesConserveesView;
	@FXML
	private GridPane preparationAssuranceView;
	@FXML
	private GridPane assureurView;
	@FXML
	private GridPane organismeView;

	@FXML
	private GridPane virementOrganismeView;
	@FXML
	private GridPane rangView;
	@FXML
	private GridPane editionDesRedditionsView;
	@FXML
	private GridPane pointeView;
	@FXML
	private GridPane preparationFraisProprietaireView;
	@FXML
	private GridPane validationFraisProprietaireView;

	// ******************** ONGLET AIDE ******************************* //
	@FXML
	private GridPane versionView;
	@FXML
	private GridPane maintenanceView;
	@FXML
	private GridPane aProposView;

	@FXML
	private GridPane promoteurView;
	@FXML
	private GridPane StatistiquesView;
	@FXML
	private GridPane situationView;

	/*
	 * GLOBAL ELEMENT MAIN GUI
	 */
	@FXML
	private ComboBox<ObjetDeRecherche> cbxRechercher;
	@FXML
	private ComboBox<Societe> cbxSociete;
	public ComboBox<Agence> cbxAgence;
	/**
	 * The rank methods (btnConsultation, btnCompta, btnUtilisateur, btnADB, btnAdministrateur and
	 * btnDebloqueur), called from gestionRang, enable or disable the buttons below.
	 */
	@FXML
	private Button btnFicheProprietaire;
	@FXML
	private Button btnPrepaReddition;
	@FXML
	private Button btnValidationReddition;
	@FXML
	private Button btnEditionDesRedditions;
	@FXML
	private Button btnFicheLot;
	@FXML
	private Button btnFicheResidence;
	@FXML
	private Button btnLotsVacants;
	@FXML
	private Button btnVenteLot;
	@FXML
	private Button btnChangementLot;
	@FXML
	private Button btnFicheLocataire;
	@FXML
	private Button btnRevisionLoyer;
	@FXML
	private Button btnRegularisationDeCharge;
	@FXML
	private Button btnTaxeOrduresMenageres;
	@FXML
	private Button btnReglementLocataire;
	@FXML
	private Button btnRubrique;
	@FXML
	private Button btnPlanComptable;
	@FXML
	private Button btnJournaux;
	@FXML
	private Button btnIndices;
	@FXML
	private Button btnFermer;
	@FXML
	private Button btnAccueil;
	@FXML
	private Button btnRevenusFonciers;
	@FXML
	private Button btnSaisieRevenusFonciers;
	@FXML
	private Button btnRechercher;
	@FXML
	private Button btnDepartLocataire;
	@FXML
	private Button btnImpayesLocataires;
	@FXML
	private Button btnFicheSociete;
	@FXML
	private Button btnDashboardSuivi;
	@FXML
	private Button btnMouvementLocataire;
	@FXML
	private Button btnFicheAgence;
	@FXML
	private Button btnPersonne;
	@FXML
	private Button btnFournisseur;
	@FXML
	private Button btnParametresMetier;
	@FXML
	private Button btnMonCompte;
	@FXML
	private Button btnFacture;
	@FXML
	private Button btnValidationFacture;
	@FXML
	private Button btnTypeSuivi;
	@FXML
	private Button btnListeSuivis;
	@FXML
	private Button btnSuivi;
	@FXML
	private Button btnAjouterSociete;
	@FXML
	private Button btnAppelLoyer;
	@FXML
	private Button btnSupprReglementLocataire;
	@FXML
	private Button btnPaiementFacture;
	@FXML
	private Button btnHistoriqueFacture;
	@FXML
	private Button btnValidationBordReglementLocataire;
	@FXML
	private Button btnEditionJournal;
	@FXML
	private Button btnDebloquer;
	@FXML
	private Button btnUtilisateur;
	@FXML
	private Button btnOperationComptable;
	@FXML
	private Button btnPrelevementHonoraire;
	@FXML
	private Button btnGrandLivreGeneral;
	@FXML
	private Button btnGrandLivreAuxiliaire;
	@FXML
	private Button btnBalanceGenerale;
	@FXML
	private Button btnBalanceAuxiliaire;
	@FXML
	private Button btnMailingLoc;
	@FXML
	private Button btnMailingPro;
	@FXML
	private Button btnBoiteEnvoi;
	@FXML
	private Button btnEditionDesAppels;
	@FXML
	private Button btnSauvegarde;
	@FXML
	private Button btnEcrituresAutomatisees;
	@FXML
	private Button btnPrelevementLocataire;
	@FXML
	private Button btnParametresAppli;
	@FXML
	private Button btnRapprochementBancaire;
	@FXML
	private Button btnVisualisationEcriture;
	@FXML
	private Button btnEcartsComptaReg;
	@FXML
	private Button btnEcartsComptaRedd;
	@FXML
	private Button btnDesarchiverSupprimer;

	@FXML
	private Button btnListeReglements;
	@FXML
	private Button btnTexte;
	@FXML
	private Button btnExportDonnees; 
    @FXML
    private Button btnClotureQuotidienne;
    @FXML
    private Button btnTableauHuissier;
    @FXML
    private Button btnListeLoyersAppeles;
    @FXML
    private Button btnListeLoyersAppelesParMois;
    @FXML
    private Button btnSommesConservees;
    @FXML
    private Button btnPreparationAssurance;  
    @FXML
    private Button btnAssureur;
    @FXML
    private Button btnOrganisme; 
    @FXML
    private Button btnParametresCompta; 
    @FXML
    private Button btnRang;
    @FXML
    private Button btnPointe; 
    @FXML
    private Button btnPreparationFraisProprietaire;
    @FXML
    private Button btnValidationFraisProprietaire;
    @FXML
    private Button btnModele;
    @FXML
    private Button btnVersion;
    @FXML
    private Button btnMaintenance;
    @FXML
    private Button btnVirementOrganisme;
    @FXML
    private Button btnCentreDesImpots;
    @FXML
    private Button btnCollaborateur;
    @FXML
    private Button btnPromoteur;
    @FXML
    private Button btnDuplicataBordereauRemise;
    @FXML
    private Button btnFicheOption;
    @FXML
    private Button btnBauxATerme;
    @FXML
    private Button btnEcheanceFicheLot;
    @FXML
    private Button btnCautionSolidaire;
    @FXML
    private Button btnAssurance;
    @FXML
    private Button btnCasesACocher; 
    @FXML
    private Button btnListePro;
    @FXML
    private Button btnListeLot;  
    @FXML
    private Button btnTaxesfonciere;  
    @FXML
    private Button btnAssuranceProprietaire;  
    @FXML
    private Button btnClotureAnnuelle;
    @FXML
    private Button btnRemboursementDG;
    @FXML
    private Button btnMandatsATerme;
    @FXML
    private Button btnExportTiers;
    @FXML
    private Button btnStatistique;
    @FXML
    private Button btnSituation;
    @FXML
    private Button btnListeLocataire;

    
    /**
     * The rank methods enable or disable these panes together with their buttons. tpMaintenance is
     * also made visible by btnADB.
     */
    @FXML
    private TitledPane tpProprietaire;
    @FXML
    private TitledPane tpLot;
    @FXML
    private TitledPane tpLocataire;
    @FXML
    private TitledPane tpReglement;
    @FXML
    private TitledPane tpMetier;
    @FXML
    private TitledPane tpEditionComptable;
    @FXML
    private TitledPane tpAutre;
    @FXML
    private TitledPane tpRelances;
    @FXML
    private TitledPane tpSociete;
    @FXML
    private TitledPane tpUtilisateur;
    @FXML
    private TitledPane tpOutils;
    @FXML
    private TitledPane tpParametresCompta;
    @FXML
    private TitledPane tpSaisieComptable;
    @FXML
    private TitledPane tpParametres;
    @FXML
    private TitledPane tpUtilitaires;
    @FXML
    private TitledPane tpAssurance;
    @FXML
    private TitledPane tpMaintenance;
    @FXML
    private TitledPane tpOrganisme;
    @FXML
    private TitledPane tpFournisseurs; 
    @FXML
    private TitledPane tpListe;
    @FXML
    private TitledPane tpSuivi;     
    @FXML
    private TitledPane tpExportTiers;   
    
    /**
     * Each of the four menu tabs swaps its graphic between a plain icon and a '2' icon through the
     * handlers set in initControls.
     */
    @FXML
    private Tab tabMetier;
    @FXML
    private Tab tabCompta;
    @FXML
    private Tab tabTechnique;
    @FXML
    private Tab tabParametre;
    
    /**
     * selectSociete shows or hides sepClotureQuotidienne and sepPrelevementHonoraire together with
     * their buttons, according to the company's huissier mode.
     */
    @FXML
    private Separator sepClotureQuotidienne;
    @FXML
    private Separator sepPrelevementHonoraire;
    /**
     * Shown with btnFicheResidence by btnConsultation when the RESIDENCES option is on.
     */
    @FXML
    private Separator sepResidence;
    /**
     * selectSociete sets it to MODE ETUDE for a company in huissier mode and empties it for any
     * other company.
     */
    @FXML
    public Label lblTypeSociete;    
    /**
     * sp1 to sp4 receive the background colour set by gestionCouleurs, which only rank 1 reaches.
     */
    @FXML
    private Separator sp1;
    @FXML
    private Separator sp2;
    @FXML
    private Separator sp3;
    @FXML
    private Separator sp4;
    
    @FXML
    public Accordion accMetier;
    @FXML
    public Accordion accCompta;
    @FXML
    public Accordion accTechnique;
    @FXML
    public Accordion accParametre;


	/**
	 * Returns the first SidebarController that FXML built. It is null until initialize has run
	 * once.
	 */
	public static SidebarController getMyInstance() {
		return myInstance;
	}

    /**
     * FXMLLoader runs this after field injection. hmOnglets is created here, so every handler that
     * reads the map depends on this method having run.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {                      

        sidebarDC = new SidebarDynamicController();
        
        // sidebarDC sizes the search and company combo boxes; cbxAgence is stretched separately on
        // the next line so it fills its cell.
        sidebarDC.resizeForm(cbxRechercher,cbxSociete);
        cbxAgence.setMaxWidth(Double.MAX_VALUE);
        // The listener keeps a reference to cbxRechercher and receives its item list later,
        // through majAutoCompleteComboBox.
        autoCompleteCbxRechercher = new AutoCompleteComboBoxListener<>(cbxRechercher);
        
        // Only the first instance becomes the shared one. Loading the sidebar FXML again leaves
        // getMyInstance returning the earlier controller.
        if (myInstance == null){
            myInstance = this;
        }

        hmOnglets = new HashMap<>();
        
        // Sets up the tab graphics and their selection handlers. No company data is needed at this
        // point.
        initControls();
    }
    
    /**
     * Called after login, in this order: the company list is filled, the selection listeners are
     * attached, the last company is selected, which fires the listener and runs selectSociete, and
     * the F1 listener is set up last.
     */
    public void initLoginOk(){
        
        majComboBoxSociete();
        
        // The listeners must exist before gestionDerniereSocieteUtilisee selects a company;
        // otherwise that first selection would not load the company's database.
        initialisationCbxSociete();
        
        // Worked trace: selectedIndexSociete is -2 and the selected index becomes 0, so the guard
        // passes. hmOnglets is still empty, so changerSociete returns true without a dialog, and
        // selectSociete runs.
        gestionDerniereSocieteUtilisee(); 

        // Creates eventDocF1, which documentationF1 needs, and ties it to the main TabPane's
        // selection.
        gestionDocumentationUtilisateur();
    }
      
    
    /**
     * The four handlers below differ only in their tab and icon names.
     */
    private void initControls(){        
                
        // setOnSelectionChanged fires both when the tab gains selection and when it loses it, so
        // isSelected decides which icon is shown.
        tabMetier.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabMetier.isSelected()) {
                    tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier2.png"));
                }else {
                    tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier.png"));
                }
            }
        });        
        tabCompta.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabCompta.isSelected()) {
                    tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta2.png"));
                }else {
                    tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta.png"));
                }
            }
        });        
        tabTechnique.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabTechnique.isSelected()) {
                    tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique2.png"));
                }else {
                    tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique.png"));
                }
            }         
        });        
        tabParametre.setOnSelectionChanged(new EventHandler<Event>(){
            @Override
            public void handle(Event event) {
                if (tabParametre.isSelected()){
                    tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre2.png"));
                }else{
                    tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre.png"));
                } 

            }
        });

        // The selection handlers only run on later changes, so the starting graphics are set here:
        // tabMetier gets its '2' icon and the three others their plain icons.
        tabMetier.setGraphic(new ImageView("fr/evlanex/app/image/metier2.png"));
        tabCompta.setGraphic(new ImageView("fr/evlanex/app/image/compta.png"));
        tabParametre.setGraphic(new ImageView("fr/evlanex/app/image/parametre.png"));
        tabTechnique.setGraphic(new ImageView("fr/evlanex/app/image/technique.png")); 
    }
    
    /**
     * The main stage's close-request handler installed by setMainApp also calls this, so closing
     * the window and this action take the same path into CloseAppli.restartAppli.
     */
    @FXML
    public void fermerAppli(){        
        CloseAppli.restartAppli();
    }
    
    /**
     * Static and wrapped in Platform.runLater, so any thread may call it; the dialog and the exit
     * then run on the JavaFX thread.
     */
    public static void quitAppli(String message,boolean sortiePropre){        
        Platform.runLater(new Runnable(){
            public void run() {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.ERROR, message, ButtonType.OK);
                // showAndWait blocks until the user presses OK, so the application ends only after
                // the message has been acknowledged.
                alertSuppr.showAndWait();    
                // true hands over to CloseAppli.fermerAppliPropre. false stops the FX toolkit and
                // then the JVM with status 0, with no other cleanup in this method.
                if(sortiePropre){
                    CloseAppli.fermerAppliPropre();
                }else{
                    Platform.exit();
                    System.exit(0);
                }

            }
        });

    }
      
    /**
     * Fills cbxAgence from the agency DAO, selects the user's last agency or else the first row,
     * and publishes the result to AgenceController.
     */
    public void majComboBoxAgence(){
        
        cbxAgence.setItems(FXCollections.observableArrayList(DAOFactory.getAgenceDAO().getListeObj()));        
        // If find returns null, or an agency that is not among the items, the index stays -1 and
        // the next test falls back to the first row. Once initialisationCbxSociete has run, a
        // change of index here also fires the agency listener.
        cbxAgence.getSelectionModel().select((DAOFactory.getAgenceDAO().find(Historique.getMyInstance().getUtilisateur().getUTI_derniereAgenceUtilisee())));        
        if(cbxAgence.getSelectionModel().isSelected(-1)){
            cbxAgence.getSelectionModel().selectFirst();
        }  
        // Stores the selected agency through AgenceController's static setter, as selectAgence
        // does after a change made by the user.
        AgenceController.setAgence(cbxAgence.getValue());
    }
    
    /**
     * Run by the agency listener once changerAgence has confirmed. A cleared selection (index -1)
     * changes nothing.
     */
    public void selectAgence(){
        if (cbxAgence.getSelectionModel().getSelectedIndex() != -1){
            Utilisateur utilisateurConnecte = Historique.getMyInstance().getUtilisateur();
            // The choice is persisted on the logged user. majComboBoxAgence reads it back through
            // getUTI_derniereAgenceUtilisee the next time it runs.
            utilisateurConnecte.setDerniereAgenceUtilisee(cbxAgence.getValue());
            DAOFactory.getUtilisateurDAO().update(utilisateurConnecte);
            
            AgenceController.setAgence(cbxAgence.getValue());
                    
        }
    }
    
    /**
     * Only replaces the items. Selecting a company, and so loading it, is left to the listener and
     * to gestionDerniereSocieteUtilisee.
     */
    public void majComboBoxSociete(){
        
        cbxSociete.setItems(FXCollections.observableArrayList(DAOFactory.getSocieteDAO().getListeObj()));

    }         
     
    /**
     * Switches the application to the company selected in cbxSociete. It reloads the company,
     * repoints the H2 pools, runs the update task, adjusts the mode-specific controls, then
     * reloads the search data and the agency list.
     */
    public void selectSociete(){
        // A cleared selection reports index -1 and skips the whole switch; ajouterSociete relies
        // on this when it empties the combo.
        if (cbxSociete.getSelectionModel().getSelectedIndex() != -1){                
                Societe mySociete = cbxSociete.getSelectionModel().getSelectedItem();
                // The company is read again from the DAO by its number, so SocieteController holds
                // the stored record rather than the combo's list item.
                SocieteController.setMySociete(DAOFactory.getSocieteDAO().find(mySociete.getNum()));
                
                // The warning needs three things together: an empty CRM agenda id or password on
                // the combo's item, the ADB_CLOUD option switched on, and today later than a fixed
                // cut-off date. It only informs the user; loading carries on.
                if ((mySociete.getCRM_idAgenda().isEmpty() || mySociete.getCRM_mdp().isEmpty()) 
                      && (boolean)ListeOptions.getOptionsActivees().get(ListeOptions.ADB_CLOUD) && 
                        LocalDate.now().isAfter(LocalDate.of(2019, 8, 1))){
                    MyAlert alert = new MyAlert(Alert.AlertType.WARNING,"Aucun identifiant société saisi. Veuillez contacter Korvane pour les obtenir", ButtonType.OK);
                    alert.showAndWait();
                }
                

                // The database name comes from the company's path. Both pools are rebuilt with
                // that name, and the update controller below uses it too.
                ConnexionH2.setNameDB(SocieteController.getMySociete().getCheminBd()); 
                ConnexionH2.constructPoolCompta();
                ConnexionH2.constructPoolMetier();

                // Worked example: with the name ABC and a '/' separator, the URL is getUrlDB()
                // followed by Societes/ABC/ABC- and then ConnexionH2.prefixe.
                MajGlobalController majC = new MajGlobalController(ConnexionH2.getUrlDB() + "Societes" + File.separator + ConnexionH2.getNameDB() + File.separator + ConnexionH2.getNameDB() + "-" + ConnexionH2.prefixe ,
                        ConnexionH2.user,
                        ConnexionH2.password,
                        ConnexionH2.getNameDB());                
      
                
                
                //Tache de mise à jour de la base de données
                Task majMetierCompta = majC.majBDD(TypeMaj.METIER);
                
                // majAvecNotif receives the task before it starts; the thread that runs it is
                // created a few lines further down.
                majC.majAvecNotif(majMetierCompta);

                //Désactive l'affichage du dashboard..
                gpDashBoard.setDisable(true);
                // A company in huissier mode shows the daily closing and huissier table entries
                // and hides the fee deduction entry; any other company gets the reverse. The same
                // flag sets lblTypeSociete further down.
                if (mySociete.isModeHuissier() == false){
                    btnPrelevementHonoraire.setVisible(true);
                    sepPrelevementHonoraire.setVisible(true);
                    
                    btnClotureQuotidienne.setVisible(false);
                    btnTableauHuissier.setVisible(false);
                    sepClotureQuotidienne.setVisible(false);
                }else{
                    btnPrelevementHonoraire.setVisible(false);
                    sepPrelevementHonoraire.setVisible(false);
                    
                    btnClotureQuotidienne.setVisible(true);
                    btnTableauHuissier.setVisible(true);
                    sepClotureQuotidienne.setVisible(true);                    
                }

                       
                // Registered before the thread starts, so the success event cannot come before the
                // handler is in place. Of the handlers set in this method, only this one enables
                // gpDashBoard again.
                majMetierCompta.setOnSucceeded(new EventHandler(){

                    @Override
                    public void handle(Event t) {
                        gpDashBoard.setDisable(false);        
                        // Runs on the JavaFX thread as a task event handler, so opening the home
                        // tab from here is allowed.
                        afficherAccueil(null);
                    }
                });
                
                //Lancement de la mise à jour
                new Thread(majMetierCompta).start();

                //On recharge les données du moteur de rechercher car on vient de changer de société
                majDataMoteurDeRecherche();
                // The search data is reloaded from the newly connected database and pushed into
                // cbxRechercher. gestionMoteurDeRecherche adds the focus listener only on its
                // first call.
                addDataMoteurDeRecherche();
                gestionMoteurDeRecherche();

                // The last company is stored for the user; gestionDerniereSocieteUtilisee reads it
                // back at the next login.
                Utilisateur utilisateurConnecte = Historique.getMyInstance().getUtilisateur();  
                utilisateurConnecte.setDerniereSocieteUtilisee(mySociete);
                SocieteDAO.setDerniereSocieteUtilisee(utilisateurConnecte);    
                // These InitLogiciel checks run after SocieteController holds the new company and
                // both pools have been rebuilt.
                InitLogiciel.checkDossierSociete();
                InitLogiciel.checkLogoPDF();
                InitLogiciel.checkNomPDF();

                // Same isModeHuissier flag as the visibility switch above, here giving the label
                // its text.
                if(mySociete.isModeHuissier()){
                    lblTypeSociete.setText("MODE ETUDE");
                }else{
                    lblTypeSociete.setText("");
                }
                //Mise à jour des types de paiement des indivisaires
                MethodesUtilitaires.getInstance().updateTypePaiementIndivisaires();
                
                // The agency list is refilled last, after the company is fully set. A selection
                // made in it can fire the agency listener installed by initialisationCbxSociete.
                majComboBoxAgence();
        }

    }     
  
    /**
     * Creates a new company. It asks before closing open tabs, clears the company selection, then
     * opens the SOCIETE tab in creation mode.
     */
    @FXML
    public void ajouterSociete(){        
        // changerSociete runs first, so when the user answers no the server is not queried. The
        // dialog only appears when tabs are registered.
        if(changerSociete() && ReseauController.getMyInstance().isServeurDispo()){
            String name = "SOCIETE";
            TabPane tpMain = (TabPane)((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            // Trace of the clear: the index goes to -1, which differs from selectedIndexSociete,
            // so the listener runs. hmOnglets is empty, so there is no dialog; selectSociete
            // ignores -1; selectedIndexSociete becomes -1 and closeAllTabs runs again.
            resetComboboxSociete();            
            chargementFicheSociete();
            // No lookup in hmOnglets here: changerSociete has either found the map empty or closed
            // every tab, so SOCIETE cannot already be registered.
            Tab tab = new Tab(name, societeView);  
            setEventForTab(tab,name);                
            manageTab(tab);                                 
            // ajouter is called after manageTab, once the view is inside the main TabPane.
            societeC.ajouter();
            // gestionRang runs with no company selected, so it skips the blocks of btnConsultation
            // and btnCompta that need a selected company.
            gestionRang();  
        }
    }
    
    /**
     * Clearing the selection fires the cbxSociete index listener with -1; see the trace in
     * ajouterSociete.
     */
    public void resetComboboxSociete(){
        cbxSociete.getSelectionModel().clearSelection();
    }
    
    //Permet de determiner si il est possible de changer de société ou non
    public boolean changerSociete(){
        // Only tabs registered in hmOnglets count. The home tab and the pop-up windows do not
        // bring up the question.
        if(!hmOnglets.isEmpty()){
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Vous allez changer de société, tous les onglets relatifs à celle-ci seront fermés, êtes-vous sûrs ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            // Only the YES button counts as confirmation. Any other answer returns false and
            // leaves the open tabs untouched.
            if(ButtonType.YES.equals(result)){
                closeAllTabs(); 
                // closeAllTabs also resets tabAccueil, so afficherAccueil builds a fresh home tab
                // for the new company.
                afficherAccueil(null);
                return true;
            }else{
                return false;
            }                   
        }else{
            return true;
        }        
    }
    
    //Permet de déterminer s'il il est possible de changer d'agence
    public boolean changerAgence(){
        // Same rule as changerSociete with the agency wording; the cbxAgence listener calls it.
        if(!hmOnglets.isEmpty()){
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Vous allez changer d'agence, tous les onglets relatifs à celle-ci seront fermés, êtes-vous sûrs ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            ButtonType result = alertSuppr.getResult();
            if(ButtonType.YES.equals(result)){
                closeAllTabs(); 
                afficherAccueil(null);
                return true;
            }else{
                return false;
            }                   
        }else{
            return true;
        }        
    }
    
    /**
     * Used by ajouterSociete and afficherFicheSociete.
     */
    public void chargementFicheSociete(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/societe/societe.fxml"));
        try{
            // If load throws, ExceptionManager shows the error and societeView keeps its previous
            // value, since the assignment never happens; execution then goes on to getController.
            societeView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        societeC = loader.getController();        
    }
    
    /**
     * Loads the screen placed in the AGENCES tab. btnUtilisateur enables btnFicheAgence only when
     * the MULTI_AGENCES option is on.
     */
    public void chargementFicheAgence(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/agence/agence.fxml"));
        try{
            agenceView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        agenceC = loader.getController();        
    }
    
    /**
     * Loads the screen of the OPTIONS tab. btnADB makes btnFicheOption visible and enabled for
     * rank 1.
     */
    public void chargementFicheOption(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/option/option.fxml"));
        try{
            optionView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        optionC = loader.getController();        
    }
    
    
    
    /**
     * Attaches the two index listeners that turn a combo change into a company or agency switch,
     * with a confirmation when tabs are open.
     */
    public void initialisationCbxSociete(){
        cbxSociete.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener(){
            @Override
            public void changed(ObservableValue ov, Object oldIndex, Object newIndex){                            
                // newIndex arrives as an Object and is parsed from its text. Because of this
                // guard, the revert below goes through without a second question: reselecting
                // selectedIndexSociete gives an equal index.
                if(Integer.parseInt(newIndex.toString()) != selectedIndexSociete){
                    // Order: confirmation, which may close the tabs; then the switch; then the
                    // stored index; then closeAllTabs, which also deletes this user's open-tab
                    // records.
                    if(changerSociete()){                        
                        selectSociete();
                        selectedIndexSociete = Integer.parseInt(newIndex.toString());
                        closeAllTabs();
                    }else{
                        // Deferred with runLater, so the revert happens after this listener has
                        // returned. The change it causes equals selectedIndexSociete and is
                        // ignored by the guard.
                        Platform.runLater(new Runnable(){
                            public void run() {                            
                                // Worked trace: the company at index 1 is active, the user picks
                                // index 3 and answers no. Index 1 is selected again later,
                                // newIndex 1 equals selectedIndexSociete 1, and nothing else runs.
                                cbxSociete.getSelectionModel().select(selectedIndexSociete);
                            }
                        });                        
                    }                    
                }                
            }
        });
        
        // Mirrors the company listener. On confirmation it saves the agency, closes the tabs and
        // opens the home tab.
        cbxAgence.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener(){
            @Override
            public void changed(ObservableValue ov, Object oldIndex, Object newIndex){                            
                if(Integer.parseInt(newIndex.toString()) != selectedIndexAgence){
                    if(changerAgence()){
                        // selectAgence saves the choice on the user before the stored index is
                        // updated.
                        selectAgence();
                        selectedIndexAgence = Integer.parseInt(newIndex.toString()); 
                        closeAllTabs();
                        // closeAllTabs has just reset tabAccueil, so this call builds a new home
                        // tab.
                        afficherAccueil(null);
                    }else{
                        Platform.runLater(new Runnable(){
                            public void run() {                            
                                cbxAgence.getSelectionModel().select(selectedIndexAgence);
                            }
                        });
                        
                    }                    
                }                
            }
        });         
    }
    
    /**
     * Selects by object. If the index changes, the company listener runs with its confirmation and
     * loading steps.
     */
    public void selectSocieteCbx(Societe mySociete){
        cbxSociete.getSelectionModel().select(mySociete);
    }
    
    /**
     * Builds the home screen; afficherAccueil calls it only while tabAccueil is null.
     */
    public void chargementAccueil(){       
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/accueil/accueil.fxml"));
        try{
            accueilView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex); 
        }
        accueilC = loader.getController();
        // The tiles are built for the logged user, so Historique must already hold that user.
        accueilC.chargementTuiles(Historique.getMyInstance().getUtilisateur()); 
    }
    
    /**
     * Returns the controller typed as FicheController. The search box reads the contactC field
     * rather than this return value.
     */
    public FicheController chargementFicheContact(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/contact/contact.fxml"));
        try{
            contactView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        contactC = loader.getController();
        return contactC;
    }
    
    /**
     * Loads the relance screen shown in the BAUX A TERME tab into bauxATermeView.
     */
    public FicheController chargementFicheBauxATerme(){       
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/BauxATerme.fxml"));
        try{
            bauxATermeView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        BauxATermeC = loader.getController();
        return BauxATermeC;
    }
    
    /**
     * Loads the relance screen shown in the CAUTIONS SOLIDAIRES tab.
     */
    public FicheController chargementFicheCautionSolidaire(){        
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/CautionSolidaire.fxml"));
        try{
            cautionSolidaireView = (GridPane)loader.load();
        }catch(IOException ex){
            ExceptionManager.showException(ex);

        }
        CautionSolidaireC = loader.getController();
        return CautionSolidaireC;
    }

    /**
     * Charge la vue et le controller d'un mandat à terme
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheMandatsATerme() {
        // No cast is written here: FXMLLoader.load is generic and infers GridPane from the field
        // it is assigned to.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/relances/MandatsATerme.fxml"));

        try {
            mandatsATermeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        MandatsATermeC = loader.getController();

        return MandatsATermeC;
    }

    /**
     * Charge la vue et le controller d'une assurance locataires
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheAssuranceLocataire() {
        // Its view goes into the tab titled ATTESTATION, opened by afficherFicheAssurance.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/relances/AssuranceLocataire.fxml"));

        try {
            assuranceLocataireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        assuranceLocataireC = loader.getController();

        return assuranceLocataireC;
    }

    /**
     * Charge la vue et le controller d'un propriétaire
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheProprietaire() {
        // Called by afficherFicheProprietaire, which wraps the view in a TabDocumentee.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/proprietaire/proprietaire.fxml"));

        try {
            proprietaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        proprietaireC = loader.getController();

        return proprietaireC;
    }

    /**
     * Charge la vue et le controller d'un TypeSuivi
     */
    public void chargementFicheTypeSuivi() {
        // Used by afficherFicheTypeSuivi. btnAdministrateur enables btnTypeSuivi only when
        // MODULESUIVI is on.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/typeSuivi.fxml"));

        try {
            typeSuiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        typeSuiviC = loader.getController();
    }

    /**
     * Charge la vue et le controller du listeSuivis
     */
    public void chargementFicheListeSuivis() {
        // Used by afficherFicheListeSuivis; listeSuivisC is public, unlike most controller fields.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/listeSuivis.fxml"));

        try {
            listeSuivisView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        listeSuivisC = loader.getController();
    }

    /**
     * Charge la vue et le controller du dashboardSuivi
     */
    public void chargementFicheDashboardSuivis() {
        // Used only by afficherFicheDashboardSuivi for the DASHBOARD DES SUIVIS tab.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/dashboardSuivi/dashboardSuivi.fxml"));

        try {
            dashboardSuiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        dashboardSuiviC = loader.getController();
    }

    /**
     * Affiche l'onglet du tableau de bord des suivis
     *
     * @param event
     */
    @FXML
    public void afficherFicheDashboardSuivi(ActionEvent event) {
        // Same open-or-select pattern as the other tab handlers; the title is both the tab text
        // and the hmOnglets key.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "DASHBOARD DES SUIVIS";
            // The root layout's first child is a SplitPane whose second item is the main TabPane;
            // every handler resolves tpMain this way.
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            if (tab == null) {
                this.chargementFicheDashboardSuivis();

                tab = new Tab(name, dashboardSuiviView);
                setEventForTab(tab, name);

                manageTab(tab);
            } else { // si l'onglet existe déja
                // An open tab is only brought to the front. Its screen keeps its state because
                // nothing is reloaded.
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Charge la vue et le controller d'un suivi
     */
    public void chargementFicheSuivi() {
        // Used by afficherFicheSuivi; suiviC is public and replaced on each load.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/suivi/suivi.fxml"));

        try {
            suiviView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        suiviC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un lot
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLot() {
        // lotC is set here, and afficher reads it for the Lot search type.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/lot/lot.fxml"));

        try {
            lotView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        lotC = loader.getController();

        return lotC;
    }

    /**
     * Charge la vue et le controller d'une résidence
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheResidence() {
        // Loads the RESIDENCE screen. btnFicheResidence is shown only when the RESIDENCES option
        // is on.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/residence/Residence.fxml"));

        try {
            residenceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        residenceC = loader.getController();

        return residenceC;
    }

    /**
     * Charge la vue et le controller des lots vacants
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLotsVacants() {
        // Loads the screen shown in the LOTS VACANTS tab.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/lotsVacants/lotsVacants.fxml"));

        try {
            lotsVacantsView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        lotsVacantsC = loader.getController();

        return lotsVacantsC;
    }

    /**
     * Charge la vue et le controller d'un export de tiers
     *
     * @return l'instance du controller
     */
    public ApiController chargementFicheExportTiers() {
        // Returns an ApiController rather than a FicheController; called from
        // afficherFicheExportTiers for the EXPORT DES ANNONCES tab.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/api/View/exportTiers.Fxml"));

        try {
            apiExportTiersView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        // The controller created from this FXML is the export screen's ApiController (a FicheController).
        apiExportTiersC = loader.getController();

        return apiExportTiersC;
    }

    /**
     * Charge la vue et le controller d'un locataire
     *
     * @return l'instance du controller
     */
    public FicheController chargementFicheLocataire() {
        // locataireC is set here, and afficher reads it for the Locataire search type.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/locataire/locataire.fxml"));

        try {
            locataireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        locataireC = loader.getController();

        return locataireC;
    }

    /**
     * Charge la vue et le controller de la préparation des assurances
     */
    public void chargementFichePreparationAssurance() {
        // afficherFichePreparationAssurance calls this only after it has stored its open-tab
        // record.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/assurance/preparationAssurance.fxml"));

        try {
            preparationAssuranceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        preparationAssuranceC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une rubrique
     */
    public void chargementFicheRubrique() {
        // Loads the RUBRIQUE screen; btnRubrique belongs to the Métier pane handled by
        // btnConsultation.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/rubrique/rubrique.fxml"));

        try {
            rubriqueView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        rubriqueC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un assureur
     */
    public void chargementFicheAssureur() {
        // Loads the ASSUREUR screen opened by afficherFicheAssureur.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/assurance/assureur.fxml"));

        try {
            assureurView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        assureurC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un fournisseur
     */
    public void chargementFicheFournisseur() {
        // fournisseurC is set here, and afficher reads it for the Fournisseur search type.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/fournisseur/fournisseur.fxml"));

        try {
            fournisseurView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        fournisseurC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une facture
     */
    public void chargementFicheFacture() {
        // Loads the FACTURES screen. btnConsultation enables its button only when
        // MODULEFOURNISSEURS is on.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/facture.fxml"));

        try {
            factureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        factureC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la validation des factures
     */
    public void chargementFicheValidationFacture() {
        // Loaded after afficherFicheValidationFacture has passed verifierRedditionOuverte and
        // stored its record.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/validationFacture.fxml"));

        try {
            validationFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        validationFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller du paiement des factures
     */
    public void chargementFichePaiementFacture() {
        // Loaded only when no other record for PAIEMENT FACTURE exists; see
        // afficherFichePaiementFacture.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/paiementFacture.fxml"));

        try {
            paiementFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        paiementFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller de l'historique des factures
     */
    public void chargementFicheHistoriqueFacture() {
        // Loaded only when no other record for HISTORIQUE FACTURE exists.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/facture/historiqueFacture.fxml"));

        try {
            historiqueFactureView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        historiqueFactureC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un organisme
     */
    public void chargementFicheOrganisme() {
        // Loads the ORGANISMES screen, opened without any record or check.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/organisme/organisme.fxml"));

        try {
            organismeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        organismeC = loader.getController();
    }

    /**
     * Charge la vue et le controller des virements aux organismes
     */
    public void chargementFicheVirementOrganisme() {
        // Loaded after afficherFicheVirementOrganisme has passed verifierRedditionOuverte.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/organisme/virementOrganisme.fxml"));

        try {
            virementOrganismeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        virementOrganismeC = loader.getController();
    }

    /**
     * Charge la vue et le controller du plan comptable
     */
    public void chargementFichePlanComptable() {
        // Loads the PLAN COMPTABLE screen; btnPlanComptable is part of the accounting parameters
        // enabled by btnCompta.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/planComptable/planComptable.fxml"));

        try {
            planComptableView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        planComptableC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un journal
     */
    public void chargementFicheJournal() {
        // Loads the JOURNAL screen opened by afficherFicheJournal.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/journal/journal.fxml"));

        try {
            journalView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        journalC = loader.getController();
    }

    /**
     * Charge la vue et le controller de l'édition des journaux
     */
    public void chargementFicheEditionJournal() {
        // Loads the EDITION JOURNAL screen, with no record or availability check.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/editionJournal/editionJournal.fxml"));

        try {
            editionJournalView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        editionJournalC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une opération comptable
     *
     * @return l'instance du controller
     */
    public OperationComptableController chargementFicheOperationComptable() {
        // Keeps the controller in operationComptableC and returns it;
        // afficherFicheOperationComptable returns the same field to its caller.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/operationComptable/operationComptable.fxml"));

        try {
            operationComptableView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        operationComptableC = loader.getController();

        return operationComptableC;
    }

    /**
     * Charge la vue et le controller du prélèvement des honoraires
     *
     * @return l'instance du controller
     */
    public PrelevementHonoraireController chargementFichePrelevementHonoraire() {
        // Returns the controller that afficherFichePrelevementHonoraire also passes back.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/prelevementHonoraire/prelevementHonoraire.fxml"));

        try {
            prelevementHonoraireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        prelevementHonoraireC = loader.getController();

        return prelevementHonoraireC;
    }

    /**
     * Charge la vue et le controller du grand livre général
     */
    public void chargementFicheGrandLivreGeneral() {
        // Loads the GRAND LIVRE GENERAL screen; its button is enabled by btnCompta.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/grandLivreGeneral/grandLivreGeneral.fxml"));

        try {
            grandLivreGeneralView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        grandLivreGeneralC = loader.getController();
    }

    /**
     * Charge la vue et le controller du grand livre auxiliaire
     */
    public void chargementFicheGrandLivreAuxiliaire() {
        // Loads the GRAND LIVRE AUXILIAIRE screen.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/grandLivreAuxiliaire/grandLivreAuxiliaire.fxml"));

        try {
            grandLivreAuxiliaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        grandLivreAuxiliaireC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la balance générale
     */
    public void chargementFicheBalanceGenerale() {
        // Loads the BALANCE GENERALE screen.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/balanceGenerale/balanceGenerale.fxml"));

        try {
            balanceGeneraleView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        balanceGeneraleC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la balance auxiliaire
     */
    public void chargementFicheBalanceAuxiliaire() {
        // Loads the BALANCE AUXILIAIRE screen.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/balanceAuxiliaire/balanceAuxiliaire.fxml"));

        try {
            balanceAuxiliaireView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        balanceAuxiliaireC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'un indice
     */
    public void chargementFicheIndice() {
        // Loads the INDICES screen opened by afficherIndices.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/indice/indice.fxml"));

        try {
            indiceView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        indiceC = loader.getController();
    }

    /**
     * Charge la vue et le controller du désarchivage et de la suppression
     */
    public void chargementFicheDesarchiverSupprimer() {
        // Loads the DESARCHIVER / SUPPRIMER screen; btnADB enables its button for rank 1.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/desarchiverSupprimer/desarchiverSupprimer.fxml"));

        try {
            desarchiverSupprimerView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        desarchiverSupprimerC = loader.getController();
    }

    /**
     * Charge la vue et le controller d'une révision
     */
    public void chargementFicheRevision() {
        // Loads the REVISION DE LOYER screen opened by afficherRevisionLoyer.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/revision/revision.fxml"));

        try {
            revisionView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        revisionC = loader.getController();
    }

    /**
     * Charge la vue et le controller de la régularisation de charge
     */
    public void chargementFicheRegularisationDeCharge() {
        // Loaded only after afficherRegularisationDeCharge has found no record and stored its own.
        loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/regularisationDeCharge/regularisationDeCharge.fxml"));

        try {
            regularisationDeChargeView = loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }

        regularisationDeChargeC = loader.getController();
    }



	/**
	 * Loaded only after afficherTaxeOrduresMenageres has found no record and stored its own.
	 */
	public void chargementFicheTaxeOrduresMenageres() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/taxeOrduresMenageres/taxeOrduresMenageres.fxml"));
		try {
			taxeOrduresMenageresView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		// The explicit type-witness form of getController gives the same result as the cast or
		// inferred forms used elsewhere.
		taxeOrduresMenageresC = loader.<TaxeOrduresMenageresController> getController();
	}

	/**
	 * Loads the DEPART LOCATAIRE screen.
	 */
	public void chargementFicheDepartLocataire() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/departLocataire/departLocataire.fxml"));
		try {
			departLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		departLocataireC = loader.<DepartLocataireController> getController();
	}

	/**
	 * Loads the MOUVEMENT LOCATAIRE screen.
	 */
	public void chargementFicheMouvementLocataire() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/mouvementLocataire/mouvementLocataire.fxml"));
		try {
			mouvementLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		mouvementLocataireC = loader.<MouvementLocataireController> getController();
	}

	/**
	 * Keeps the controller in the public appelLoyerC and also returns it.
	 */
	public AppelLoyerMaitreController chargementFicheAppelLoyer() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/appelLoyer/appelLoyerMaitre.fxml"));
		try {
			appelLoyerView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		appelLoyerC = loader.<AppelLoyerMaitreController> getController();
		return appelLoyerC;
	}

	/**
	 * The returned controller is also what afficherFicheEditionDesAppels gives back to its caller.
	 */
	public EditionDesAppelsController chargementFicheEditionDesAppels() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/editionDesAppels/editionDesAppels.fxml"));
		try {
			editionDesAppelsView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		editionDesAppelsC = loader.<EditionDesAppelsController> getController();
		return editionDesAppelsC;
	}

	/**
	 * Loaded after afficherValidationReglementLocataire has passed the REGLEMENTS LOCATAIRE check.
	 */
	public void chargementFicheValidationReglementLocataire(){
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/validationReglementLocataire/validationReglementLocataire.fxml"));
		try {
			validationReglementLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		validationReglementLocataireC = loader.<ValidationReglementLocataireController> getController();
	}

	/**
	 * Loads the DUPLICATA BORDEREAU DE REMISE screen, with no record or check.
	 */
	public void chargementFicheDuplicataBordereauRemise() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/duplicataBordereauRemise/duplicataBordereauRemise.fxml"));
		try {
			duplicataBordereauRemiseView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		duplicataBordereauRemiseC = loader.<DuplicataBordereauRemiseController> getController();
	}

	/**
	 * Shared by afficherReglementLocataire and afficherSupprReglementLocataire; the second sets
	 * the controller's state right after this call.
	 */
	public void chargementFicheReglementLocataire() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/reglementLocataire/reglementLocataire.fxml"));
		try {
			reglementLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		reglementLocataireC = loader.<ReglementLocataireController> getController();
	}

	/**
	 * The MON COMPTE tab shows historique.fxml, and its controller goes into historiqueC.
	 */
	public void chargementMonCompte() {
			loader = new FXMLLoader();
			loader.setLocation(getClass().getResource("/fr/evlanex/app/historique/historique.fxml"));
			try {
				monCompteView = (GridPane) loader.load();
			} catch (IOException ex) {
				ExceptionManager.showException(ex);
			}
			historiqueC = loader.<HistoriqueController> getController();
	}

	/**
	 * Loads the PARAMETRES METIER screen.
	 */
	public void chargementFicheParametresMetier() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/parametre/parametresMetier.fxml"));
		try {
			parametresMetierView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		parametresMetierC = loader.<ParametresMetierController> getController();
	}

	/**
	 * Loads the PARAMETRES APPLICATIFS screen and gives its controller the main stage.
	 */
	public void chargementFicheParametre() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/parametre/parametre.fxml"));
		try {
			parametreView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		parametreC = loader.<ParametreController> getController();
		// setMainStage reads mainApp, so setMainApp must have run before this screen is opened.
		parametreC.setMainStage(mainApp.getMainStage());
	}

	/**
	 * Loads the NOTES DE VERSION screen.
	 */
	public void chargementFicheNoteDeVersion() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/version/version.fxml"));
		try {
			versionView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		 versionC = loader.<VersionController> getController();
	}

	/**
	 * The old and new validation screens both load into validReddView. The caller puts whichever
	 * was loaded last into the VALIDATION REDDITION tab.
	 */
	public void chargementFicheoldValidReddition() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/validationReddition/oldvalidationReddition.fxml"));
		try {
			validReddView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		oldvalidReddC = loader.<oldValidationRedditionController> getController();
	}

	/**
	 * New-module counterpart of the method above; same view field, different controller field.
	 */
	public void chargementFichenewValidReddition() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/validationReddition/newValidationReddition.fxml"));
		try {
			validReddView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		newvalidReddC = loader.<newValidationRedditionController> getController();
	}

	/**
	 * Old preparation screen. It shares prepaReddView with the new one, so only the last load is
	 * kept in the field.
	 */
	public void chargementFicheoldPrepaReddition() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/preparationReddition/oldpreparationReddition.fxml"));
		try {
			prepaReddView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		oldPrepaReddC = loader.<oldPreparationRedditionController> getController();
	}

	/**
	 * New-module preparation screen, placed by afficherPrepaReddition in a tab with the id
	 * tabPrepaRedd.
	 */
	public void chargementFichenewPrepaReddition() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/preparationReddition/newPreparationReddition.fxml"));
		try {
			prepaReddView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		newPrepaReddC = loader.<newPreparationRedditionController> getController();
	}

	/**
	 * Loads the EDITION DES REDDITIONS screen.
	 */
	public void chargementFicheEditionDesRedditions() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/editionDesRedditions/editionReddition.fxml"));
		try {
			editionDesRedditionsView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		editionDesRedditionsC = loader.<EditionRedditionController> getController();
	}

	/**
	 * Loads the REVENUS FONCIERS screen.
	 */
	public void chargementFicheRevenusFonciers() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/revenusFonciers/revenusFonciers.fxml"));
		try {
			revenusFonciersView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		revenusFonciersC = loader.<RevenusFonciersController> getController();
	}

	/**
	 * Loads the SAISIE REVENUS FONCIERS screen; btnCompta enables its button.
	 */
	public void chargementFicheSaisieRevenusFonciers() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/revenusFonciers/saisieRevenusFonciers.fxml"));
		try {
			saisieRevenusFonciersView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		saisieRevenusFonciersC = loader.<SaisieRevenusFonciersController> getController();
	}

	/**
	 * Loads the DEBLOQUER UTILISATEUR screen; btnADB and btnDebloqueur enable its button.
	 */
	public void chargementFicheDebloquerUtilisateur() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/utilisateur/debloquerUtilisateur.fxml"));
		try {
			debloquerUtilisateurView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		 debloquerUtilisateurC = loader.<DebloquerUtilisateurController> getController();
	}

	/**
	 * Loads the MAINTENANCE screen; btnADB enables its button for rank 1.
	 */
	public void chargementFicheMaintenance() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/maintenance/maintenance.fxml"));
		try {
			maintenanceView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		maintenanceC = loader.<MaintenanceController> getController();
	}

	/**
	 * Loads the A PROPOS screen.
	 */
	public void chargementFicheAPropos() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/aPropos/aPropos.fxml"));
		try {
			aProposView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		aProposC = loader.<AProposController> getController();
	}

	/**
	 * Loads the CENTRE DES IMPOTS screen; btnUtilisateur enables its button.
	 */
	public void chargementFicheCentreDesImpots() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/centreDesImpots/centreDesImpots.fxml"));
		try {
			centreDesImpotsView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		centreDesImpotsC = loader.<CentreDesImpotsController> getController();
	}

	/**
	 * Loads the COLLABORATEUR screen.
	 */
	public void chargementFicheCollaborateur() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/collaborateur/collaborateur.fxml"));
		try {
			collaborateurView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		collaborateurC = loader.<CollaborateurController> getController();
	}

	/**
	 * Loads the PROMOTEUR screen.
	 */
	public void chargementFichePromoteur() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/promoteur/promoteur.fxml"));
		try {
			promoteurView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		promoteurC = loader.<PromoteurController> getController();
	}

	/**
	 * Loads the UTILISATEUR screen; btnAdministrateur enables its button.
	 */
	public void chargementFicheUtilisateur() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/utilisateur/utilisateur.fxml"));
		try {
			utilisateurView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		utilisateurC = loader.<UtilisateurController> getController();
	}

	/**
	 * Loads the RANG screen; btnADB alone enables btnRang.
	 */
	public void chargementFicheRang() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/utilisateur/rang.fxml"));
		try {
			rangView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		rangC = loader.<RangController> getController();
	}

	/**
	 * Loads the MAILING LOCATAIRE screen.
	 */
	public void chargementFicheMailingLoc() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/mailingLocataire/mailingLocataire.fxml"));
		try {
			mailingLocView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		mailingLocC = loader.<MailingLocataireController> getController();
	}

	/**
	 * Loads the LISTE PROPRIETAIRES screen into package-visible fields, unlike most screens here.
	 */
	public void chargementFicheListePro() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/proprietaire/ListePro.fxml"));
		try {
			ListeProView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		ListeProC = loader.<ListeProController> getController();
	}

	/**
	 * Loads the LISTE LOTS screen.
	 */
	public void chargementFicheListeLot() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/lot/ListeLot.fxml"));
		try {
			ListeLotView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		ListeLotC = loader.<ListeLotController> getController();
	}

	/**
	 * Loads the LISTE LOCATAIRES screen.
	 */
	public void chargementFicheListeLocataire() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/locataire/ListeLocataire.fxml"));
		try {
			ListeLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		ListeLocataireC = loader.<ListeLocataireController> getController();
	}

	/**
	 * Loads the MAILING PROPRIETAIRES screen.
	 */
	public void chargementFicheMailingPro() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/mailingProprietaire/mailingProprietaire.fxml"));
		try {
			mailingProView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		mailingProC = loader.<MailingProprietaireController> getController();
	}


	/**
	 * Charge la fiche des prélèvements locataires.
	 */
	public void chargementFichePrelevementLocataires() {
		// Loaded after afficherFichePrelevementLocataire has passed the REGLEMENTS LOCATAIRE
		// check.
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/prelevementLocataire/prelevementLocataire.fxml"));
		try {
			prelevementLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		prelevementLocataireC = loader.<PrelevementLocataireController> getController();
	}

	/**
	 * Charge la fiche des impayés locataires.
	 */
	public void chargementFicheImpayesLocataires(String contrat) {
		// contrat must not be null, since equals is called on it further down.
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/impayesLocataires/impayesLocataires.fxml"));
		try {
			impayesLocatairesView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		impayesLocatairesC = loader.<ImpayesLocatairesController> getController();
		// Worked mapping: Tous selects row 0 of cbxGLI, Oui row 1 and Non row 2, each followed by
		// refresh(null). Any other value, including the empty string passed by the one-argument
		// handler, leaves cbxGLI as loaded and calls no refresh.
		if(contrat.equals("Tous")){
			impayesLocatairesC.cbxGLI.getSelectionModel().select(0);
			impayesLocatairesC.refresh(null);
		}
		else if(contrat.equals("Oui")){
			impayesLocatairesC.cbxGLI.getSelectionModel().select(1);
			impayesLocatairesC.refresh(null);
		}
		else if(contrat.equals("Non")){
			impayesLocatairesC.cbxGLI.getSelectionModel().select(2);
			impayesLocatairesC.refresh(null);
		}
	}

	/**
	 * Charge la fiche de la boîte d'envoi.
	 */
	public void chargementFicheBoiteEnvoi() {
		// Loads the BOITE D'ENVOI screen.
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/mail/boiteEnvoi.fxml"));
		try {
			boiteEnvoiView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		boiteEnvoiC = loader.<BoiteEnvoiController> getController();
	}

    /**
     * Loads the SAUVEGARDE/RESTAURATION screen; btnUtilisateur enables its button only on a server
     * installation.
     */
    public void chargementFicheSauvegarde() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/sauvegarde/sauvegarde.fxml"));
        try {
            sauvegardeView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        sauvegardeC = (SauvegardeController) loader.getController();
    }

    /**
     * Loads the MODELES DE PUBLIPOSTAGE screen.
     */
    public void chargementFicheModele() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/modele/modele.fxml"));
        try {
            modeleView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        modeleC = (ModeleController) loader.getController();
    }

    /**
     * Loads the TEXTE PAR DEFAUT screen.
     */
    public void chargementFicheTexte() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/texte/texte.fxml"));
        try {
            texteView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        texteC = (TexteController) loader.getController();
    }

    public void chargementFicheListeReglement() {
        // A local loader shadows the field, so the shared loader keeps its previous value.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/listeReglement/listeReglement.fxml"));
        // Starts as an empty pane, so if the load fails the window still opens with this empty
        // root.
        GridPane view = new GridPane();

        try {
            view = (GridPane) loader.load();
        } catch (Exception ex) {
            // Catches Exception rather than IOException only, so any load failure is reported the
            // same way.
            ExceptionManager.showException(ex);
        }

        ListeReglementController srController = loader.getController();

        //set the properties of the stage
        //and show it
        stageLR.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        // setScene replaces the previous scene on the shared stage, so reopening reuses the same
        // window; the icon list gains one more entry on each call.
        stageLR.setScene(scene);
        stageLR.setTitle("Sélection de reglements");
        stageLR.toFront();
        stageLR.setFullScreen(false);
        stageLR.setResizable(false);
        stageLR.setHeight(400);
        stageLR.setWidth(800);
        // The window gets a fixed size of 800 by 400 and cannot be resized.
        stageLR.show();

        //et on passe au controller une référence à la sidebar
        srController.sidebarController = this;
    }

    /**
     * Loads the EXPORT DE DONNEES screen; btnADB enables its button.
     */
    public void chargementFicheExportDonnees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/app/exportDonnees/exportDonnees.fxml"));
        try {
            exportDonneesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        exportDonneesC = (ExportDonneesController) loader.getController();
    }

    /**
     * Loaded after afficherFicheEcrituresAutomatisees has passed its check.
     */
    public void chargementFicheEcrituresAutomatisees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/ecrituresAutomatisees/ecrituresAutomatisees.fxml"));
        try {
            ecrituresAutomatiseesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        ecrituresAutomatiseesC = (EcrituresAutomatiseesController) loader.getController();
    }

    /**
     * Loads the RAPPROCHEMENT BANCAIRE screen.
     */
    public void chargementFicheRapprochementBancaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/rapprochementBancaire/rapprochementBancaire.fxml"));
        try {
            rapprochementBancaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        rapprochementBancaireC = (RapprochementBancaireController) loader.getController();
    }

    /**
     * Loads the CLOTURE QUOTIDIENNE screen; its button is visible only in huissier mode.
     */
    public void chargementFicheClotureQuotidienne() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/clotureQuotidienne/clotureQuotidienne.fxml"));
        try {
            clotureQuotidienneView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        clotureQuotidienneC = (ClotureQuotidienneController) loader.getController();
    }

    /**
     * Loads the TABLEAU HUISSIER screen, also visible only in huissier mode.
     */
    public void chargementFicheTableauHuissier() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/tableauHuissier/tableauHuissier.fxml"));
        try {
            tableauHuissierView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        tableauHuissierC = (TableauHuissierController) loader.getController();
    }

    /**
     * Loads the SITUATION GESTION LOCATIVE screen; btnADB enables its button.
     */
    public void chargementFicheSituation() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/situation/situation.fxml"));
        try {
            situationView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        situationC = (SituationController) loader.getController();
    }

    /**
     * Loads the VISUALISATION ECRITURE screen.
     */
    public void chargementFicheVisualisationEcriture() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/visualisationEcriture/visualisationEcriture.fxml"));
        try {
            visualisationEcritureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        visualisationEcritureC = (VisualisationEcritureController) loader.getController();
    }

    /**
     * Loads the PARAMETRES COMPTABILITE screen.
     */
    public void chargementFicheParametresCompta() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/parametresCompta/parametresCompta.fxml"));
        try {
            parametresComptaView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        parametresComptaC = (ParametresComptaController) loader.getController();
    }

    /**
     * Loads the SOMMES CONSERVEES screen.
     */
    public void chargementFicheSommesConservees() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/sommesConservees/sommesConservees.fxml"));
        try {
            sommesConserveesView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        sommesConserveesC = (SommesConserveesController) loader.getController();
    }

    /**
     * Loads the POINTES screen.
     */
    public void chargementFichePointe() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/pointe/pointe.fxml"));
        try {
            pointeView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        pointeC = (PointeController) loader.getController();
    }

    /**
     * Loaded after afficherPreparationFraisProprietaire has passed the FRAIS PROPRIETAIRE check.
     */
    public void chargementFichePreparationFraisProprietaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/preparationFraisProprietaire/preparationFraisProprietaire.fxml"));
        try {
            preparationFraisProprietaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        preparationAcompteC = (PreparationFraisProprietaireController) loader.getController();
    }

    /**
     * Loaded after afficherValidationFraisProprietaire has passed the FRAIS PROPRIETAIRE check.
     */
    public void chargementFicheValidationFraisProprietaire() {
        loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/validationFraisProprietaire/validationFraisProprietaire.fxml"));
        try {
            validationFraisProprietaireView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        validationAcompteC = (ValidationFraisProprietaireController) loader.getController();
    }

    /**
     * Stores the application and routes the main window's close button to fermerAppli.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
        // Replaces any close-request handler the main stage had before, so closing the window goes
        // through fermerAppli.
        this.mainApp.getMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                fermerAppli();
            }
        });
    }

    public MainApp getMainApp() {
        return mainApp;
    }

    @FXML
    public void afficherFicheProprietaire(ActionEvent event) {
        // The search box calls this handler with a null event for the Propriétaire type and then
        // uses proprietaireC.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PROPRIETAIRE";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheProprietaire();
                // The only tab in this class built as a TabDocumentee. While it is selected, F1
                // gets its path pro/proprietaire; every other tab gives index.
                tab = new TabDocumentee(name, proprietaireView, "pro/proprietaire");
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheTypeSuivi(ActionEvent event) {
        // Tab titled TYPES DE SUIVIS; btnTypeSuivi is enabled only by btnAdministrateur with
        // MODULESUIVI on.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "TYPES DE SUIVIS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheTypeSuivi();
                tab = new Tab(name, typeSuiviView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheExportTiers(ActionEvent event) {
        // Title EXPORT DES ANNONCES; btnADB enables its button only when the EXPORTTIERS option is
        // on.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "EXPORT DES ANNONCES";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheExportTiers();
                tab = new Tab(name, apiExportTiersView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeSuivis(ActionEvent event) {
        // Title LISTE DES SUIVIS; btnUtilisateur enables its button when MODULESUIVI is on.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE DES SUIVIS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheListeSuivis();
                tab = new Tab(name, listeSuivisView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheSuivi(ActionEvent event) {
        // Title SUIVI; its view and its public suiviC are replaced by each load.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "SUIVI";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheSuivi();
                tab = new Tab(name, suiviView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheUtilisateur(ActionEvent event) {
        // Private, so only FXML reaches it. The UTILISATEUR title is the hmOnglets key.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "UTILISATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheUtilisateur();
                tab = new Tab(name, utilisateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheRang(ActionEvent event) {
        // Title RANG; btnRang is enabled only by btnADB, that is for rank 1.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "RANG";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheRang();
                tab = new Tab(name, rangView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheDebloquerUtilisateur() {
        // Has no event parameter, so code can also call it. Title DEBLOQUER UTILISATEUR.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "DEBLOQUER UTILISATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheDebloquerUtilisateur();
                tab = new Tab(name, debloquerUtilisateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheMaintenance(ActionEvent event) {
        // Title MAINTENANCE; tpMaintenance is made visible by btnADB.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "MAINTENANCE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheMaintenance();
                tab = new Tab(name, maintenanceView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheAPropos(ActionEvent event) {
        // Title A PROPOS, opened without a record.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "A PROPOS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheAPropos();
                tab = new Tab(name, aProposView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheCentreDesImpots(ActionEvent event) {
        // Title CENTRE DES IMPOTS.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CENTRE DES IMPOTS";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheCentreDesImpots();
                tab = new Tab(name, centreDesImpotsView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFicheCollaborateur(ActionEvent event) {
        // Title COLLABORATEUR.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "COLLABORATEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheCollaborateur();
                tab = new Tab(name, collaborateurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    private void afficherFichePromoteur(ActionEvent event) {
        // Title PROMOTEUR.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PROMOTEUR";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFichePromoteur();
                tab = new Tab(name, promoteurView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheContact(ActionEvent event) {
        // The search box calls this handler with a null event for the Contact type and then uses
        // contactC.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CONTACT";
            MainApp mainApp = this.mainApp;
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);

            // s'il n'existe pas on le crée
            if (tab == null) {
                chargementFicheContact();
                tab = new Tab(name, contactView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheEcheanceFicheLot(ActionEvent event) {
        // No server check here, unlike the tab handlers. A second click while the window is open
        // does nothing, because the controller field is still set.
        if (EcheanceFicheLotC == null) {

            // A local loader is used, so the shared loader field is left untouched.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/EcheanceFicheLot.fxml"));

            // Starts as an empty pane, so a failed load still gives the Scene a root.
            EcheanceFicheLotView = new GridPane();
            try {
                EcheanceFicheLotView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            // The controller is handed itself and then a title string before the window exists.
            EcheanceFicheLotC = (EcheanceFicheLotController) loader.getController();
            EcheanceFicheLotC.setController(EcheanceFicheLotC);
            EcheanceFicheLotC.setFicheController("Relance lot sans détecteur de fumée");

            final Stage stage = new Stage();

            Scene scene = new Scene(EcheanceFicheLotView);

            stage.setScene(scene);
            
            // onCloseRequest runs for an outside request to close the window, such as its close
            // button. stage.close() called from code does not run it, and the two fields then keep
            // their values.
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    EcheanceFicheLotC = null;
                    EcheanceFicheLotView = null;
                }
            });

            stage.setTitle("Relance lot sans détecteur de fumée");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            // The controller receives its stage after the close handler is set and before show.
            EcheanceFicheLotC.setStage(stage);

            stage.show();

        }
    }

    @FXML
    public void afficherFicheBauxATerme(ActionEvent event) {
        // Title BAUX A TERME; btnConsultation enables its button under the relance pane.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "BAUX A TERME";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheBauxATerme();
                tab = new Tab(name, bauxATermeView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheCautionSolidaire(ActionEvent event) {
        // Title CAUTIONS SOLIDAIRES.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "CAUTIONS SOLIDAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheCautionSolidaire();
                tab = new Tab(name, cautionSolidaireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheAssurance(ActionEvent event) {
        // The title ATTESTATION is the key, while the screen loaded is the tenant insurance
        // relance.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "ATTESTATION";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheAssuranceLocataire();
                tab = new Tab(name, assuranceLocataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheHistoriqueReddition(ActionEvent event) {
        // Pop-up for the reddition history. It opens while editionC is null and has no server
        // check.
        if (editionC == null) {

            // A local loader, as in the other pop-ups.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/reddition/EditionHistorique.fxml"));

            EditionView = new GridPane();
            try {
                EditionView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            // The controller is given itself and the title Edition Historique before the stage is
            // built.
            editionC = (EditionHistoriqueController) loader.getController();
            editionC.setController(editionC);
            editionC.setFicheController("Edition Historique");

            final Stage stage = new Stage();

            Scene scene = new Scene(EditionView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    editionC = null;
                    EditionView = null;
                }
            });

            stage.setTitle("Edition Historique Reddition");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            editionC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    public void afficherFicheMandatsATerme(ActionEvent event) {
        // Title MANDATS A TERME.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "MANDATS A TERME";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheMandatsATerme();
                tab = new Tab(name, mandatsATermeView);

                setEventForTab(tab, name);
                manageTab(tab);

            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheAssuranceProprietaire(ActionEvent event) {
        // Owner-insurance pop-up. It builds nothing while PNOC is set.
        if (PNOC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/AssurancePNO.fxml"));

            PNOView = new GridPane();
            try {
                PNOView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            PNOC = (AssurancePNOController) loader.getController();
            // setController is called, but unlike the lot and property-tax windows no
            // setFicheController follows.
            PNOC.setController(PNOC);

            final Stage stage = new Stage();

            Scene scene = new Scene(PNOView);

            stage.setScene(scene);
            
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    PNOC = null;
                    PNOView = null;
                }
            });

            stage.setTitle("Assurance propriétaire non occupant (PNO)");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            PNOC.setStage(stage);

            stage.show();

        }
    }

    @FXML
    public void afficherFicheTaxesFonciere(ActionEvent event) {
        // Property-tax pop-up. It builds nothing while TaxeFonciereC is set.
        if (TaxeFonciereC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/TaxesFonciere.fxml"));

            TaxeFonciereView = new GridPane();
            try {
                TaxeFonciereView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            TaxeFonciereC = (TaxesFonciereController) loader.getController();
            TaxeFonciereC.setController(TaxeFonciereC);
            // The same text is used as the fiche title here and as the window title below.
            TaxeFonciereC.setFicheController("Taxe foncière recue du propriétaire");

            final Stage stage = new Stage();

            Scene scene = new Scene(TaxeFonciereView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    TaxeFonciereC = null;
                    TaxeFonciereView = null;
                }
            });

            stage.setTitle("Taxe foncière recue du propriétaire");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            TaxeFonciereC.setStage(stage);

            stage.show();

        }
    }

    @FXML
    public void afficherFicheCasesACocher(ActionEvent event) {
        // Checkbox relance pop-up. It builds nothing while CasesACocherC is set.
        if (CasesACocherC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/CasesACocher.fxml"));

            CasesACocherView = new GridPane();
            try {
                CasesACocherView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            // Only setStage is called on this controller; there is no setController or
            // setFicheController.
            CasesACocherC = (CasesACocherController) loader.getController();
            final Stage stage = new Stage();

            Scene scene = new Scene(CasesACocherView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    CasesACocherC = null;
                    CasesACocherView = null;
                }
            });

            stage.setTitle("Cases à cocher");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            CasesACocherC.setStage(stage);

            stage.show();

        }
    }

    @FXML
    public void afficherFicheListePro(ActionEvent event) {
        // Title LISTE PROPRIETAIRES.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE PROPRIETAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListePro();
                tab = new Tab(name, ListeProView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeLot(ActionEvent event) {
        // Title LISTE LOTS.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE LOTS";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListeLot();
                tab = new Tab(name, ListeLotView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheListeLocataire(ActionEvent event) {
        // Title LISTE LOCATAIRES.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LISTE LOCATAIRES";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheListeLocataire();
                tab = new Tab(name, ListeLocataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    /**
     * Opens the annual closing window. Like the other pop-ups, nothing happens while ClotureC is
     * non-null, so only one closing window is open at a time. Closing it clears both fields.
     */
    @FXML
    public void afficherFicheCloture(ActionEvent event) {
        if (ClotureC != null) {
            return;
        }
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/clotureAnnuelle/clotureAnnuelle.fxml"));

        // Starts as an empty pane, so a failed load still gives the Scene a root.
        ClotureView = new GridPane();
        try {
            ClotureView = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        ClotureC = (ClotureAnnuelleController) loader.getController();

        final Stage stage = new Stage();

        Scene scene = new Scene(ClotureView);

        stage.setScene(scene);

        // onHidden also runs when Valider or Annuler close the stage by code, so the window can
        // be opened again afterwards.
        stage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                ClotureC = null;
                ClotureView = null;
            }
        });

        stage.setTitle("Cloture annuelle");
        stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

        ClotureC.setStage(stage);

        stage.show();
    }

    @FXML
    public void afficherFicheRemboursementDG(ActionEvent event) {
        // Deposit refund pop-up. It builds nothing while RemboursementDgC is set.
        if (RemboursementDgC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/relances/RemboursementDepotGarantie.fxml"));

            RemboursementDgView = new GridPane();
            try {
                RemboursementDgView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            // Like the checkbox pop-up, only setStage is called on this controller.
            RemboursementDgC = (RemboursementDepotGarantieController) loader.getController();
            final Stage stage = new Stage();

            Scene scene = new Scene(RemboursementDgView);

            stage.setScene(scene);

            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    RemboursementDgC = null;
                    RemboursementDgView = null;
                }
            });

            stage.setTitle("Remboursement dépôt de garantie");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            RemboursementDgC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    private void afficherFicheStatistiques(ActionEvent event) {
        // Statistics pop-up. It builds nothing while StatistiquesC is set.
        if (StatistiquesC == null) {

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(getClass().getResource("/fr/evlanex/gestion/statistiques/statistiques.fxml"));

            StatistiquesView = new GridPane();
            try {
                StatistiquesView = (GridPane) loader.load();
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
            StatistiquesC = (StatistiquesController) loader.getController();

            final Stage stage = new Stage();

            Scene scene = new Scene(StatistiquesView);

            stage.setScene(scene);
            
            // Unlike the other pop-ups, this window cannot be resized.
            stage.setResizable(false);
            
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    StatistiquesC = null;
                    StatistiquesView = null;
                }
            });

            stage.setTitle("Statistiques Gestion Locative");
            stage.getIcons().add(new Image("/fr/evlanex/app/image/logoGesLocPopUp.png"));

            StatistiquesC.setStage(stage);

            stage.show();
        }
    }

    @FXML
    public void afficherFicheSituation(ActionEvent event) {
        // Title SITUATION GESTION LOCATIVE.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "SITUATION GESTION LOCATIVE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheSituation();
                tab = new Tab(name, situationView);
                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLot(ActionEvent event) {
        // The search box calls this handler with a null event for the Lot type and then calls
        // selectCbxListeLot on lotC.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOT";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLot();
                tab = new Tab(name, lotView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheResidence(ActionEvent event) {
        // Title RESIDENCE.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "RESIDENCE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheResidence();
                tab = new Tab(name, residenceView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLotsVacants(ActionEvent event) {
        // Title LOTS VACANTS.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOTS VACANTS";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLotsVacants();
                tab = new Tab(name, lotsVacantsView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheLocataire(ActionEvent event) {
        // The search box calls this handler with a null event for the Locataire type.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "LOCATAIRE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheLocataire();
                tab = new Tab(name, locataireView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFichePreparationAssurance() {
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "PREPARATION ASSURANCE";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                // The check uses the tab's own title. On refusal verifierRedditionOuverte has
                // already shown its message, so nothing else happens here.
                if (verifierRedditionOuverte(name) == true) {
                    // Traçabilité

                    OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
                    // The record is stored before the screen loads. The close handlers installed
                    // by the three-argument setEventForTab delete it.
                    DAOFactory.getOngletOuvertDAO().create(onglet);

                    chargementFichePreparationAssurance();
                    tab = new Tab(name, preparationAssuranceView);

                    setEventForTab(tab, name, onglet);
                    manageTab(tab);
                }
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }

    @FXML
    public void afficherFicheAssureur() {
        // Title ASSUREUR, with no record.
        if (ReseauController.getMyInstance().isServeurDispo()) {
            String name = "ASSUREUR";
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
            Tab tab = hmOnglets.get(name);
            if (tab == null) {
                chargementFicheAssureur();
                tab = new Tab(name, assureurView);

                setEventForTab(tab, name);
                manageTab(tab);
            } else {
                tpMain.getSelectionModel().select(tab);
            }
        }
    }



	/**
	 * Permet d'ouvrir l'onglet Organismes
	 */
	@FXML
	public void afficherFicheOrganisme() {

		// Title ORGANISMES, with no record.
		if (ReseauController.getMyInstance().isServeurDispo()) {
			//nom de l'onglet
			String name= "ORGANISMES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null) {

				//On crée les contrôleurs associé à l'onglet
				chargementFicheOrganisme();

				//Création de l'onglet et passage en paramètre du fichier FXML d'OrganismeView
				tab = new Tab(name, organismeView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			} else {
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}


		}

	}

	/**
	 * Permet d'ouvrir l'onglet virements Organismes
	 */
	@FXML
	public void afficherFicheVirementOrganisme() {

		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "VIREMENTS ORGANISMES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// The check and the record run only when no local tab exists; an open tab is just
			// selected.
			if (tab == null) {

				//vérification de la reddition ouverte avant l'ouverture de l'onglet
				if (verifierRedditionOuverte(name)) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The record is stored under the tab title VIREMENTS ORGANISMES, which a later
					// verifierRedditionOuverte call for this title finds.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheVirementOrganisme();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, virementOrganismeView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);


					manageTab(tab);
				}

			} else {
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}

	/**
	 * 
	 * Permet d'ouvrir l'onglet rubrique
	 */
	@FXML
	public void afficherFicheRubrique() {

		// Title RUBRIQUE.
		if (ReseauController.getMyInstance().isServeurDispo()) {

			//nom de l'onglet
			String name= "RUBRIQUE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null) {

				//On crée les contrôleurs associé à l'onglet
				chargementFicheRubrique();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, rubriqueView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);


			} else {
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}



	}


	/**
	 * 
	 * Permet d'ouvrir l'onglet fournisseur
	 */
	@FXML
	public void afficherFicheFournisseur(ActionEvent event) {

		// Title FOURNISSEUR; the search box reaches it with a null event.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "FOURNISSEUR";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null) {

				//On crée les contrôleurs associé à l'onglet
				chargementFicheFournisseur();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, fournisseurView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			} else {

				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}


	/**
	 * Permet d'afficher l'onglet Factures
	 */
	@FXML
	public void afficherFicheFacture(ActionEvent event) {

		// Title FACTURES.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "FACTURES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheFacture();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, factureView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);

				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Validation des factures
	 */
	@FXML
	public void afficherFicheValidationFacture(ActionEvent event) {

		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "VALIDATION FACTURES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// Same check-then-record order as VIREMENTS ORGANISMES, under the title VALIDATION
			// FACTURES.
			if (tab == null){

				//vérification de la reddition ouverte avant l'ouverture de l'onglet
				if (verifierRedditionOuverte(name)) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheValidationFacture();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, validationFactureView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);
				}
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}

	/**
	 * Permet d'afficher l'onglet paiement des factures
	 */
	@FXML
	public void afficherFichePaiementFacture(ActionEvent event) {

		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "PAIEMENT FACTURE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// Looked up before knowing whether the tab is open here. When the tab already exists,
			// the record found is not used.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);

			// This title ignores the simultaneous-tabs parameter: any stored record blocks it,
			// unlike titles checked through verifierRedditionOuverte.
			if (tab == null){

				//l'onglet ne doit pas être déjà ouvert par un autre utilisateur
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFichePaiementFacture();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, paiementFactureView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);
				} else {
					// The message names the user taken from the stored record.
					MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,
							"Impossible d'ouvrir le menu " + name + ".\nL'utilisateur " + 
									onglet.getUtilisateur().getNom() + " "+ onglet.getUtilisateur().getPrenom() + " " + 
									"l'a déjà ouvert.");
					alert.showAndWait();
				}
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}


	/**
	 * Permet d'afficher l'onglet Historique des factures
	 */
	@FXML
	public void afficherFicheHistoriqueFacture(ActionEvent event) {

		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "HISTORIQUE FACTURE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// Same record lookup and blocking rule as PAIEMENT FACTURE, for the title HISTORIQUE
			// FACTURE.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);

			if (tab == null){

				//l'onglet ne doit pas être déjà ouvert par un autre utilisateur
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheHistoriqueFacture();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, historiqueFactureView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);
				} else {
					MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,
							"Impossible d'ouvrir le menu " + name + ".\nL'utilisateur " + 
									onglet.getUtilisateur().getNom() + " "+ onglet.getUtilisateur().getPrenom() + " " + 
									"l'a déjà ouvert.");
					alert.showAndWait();
				}

			}else{


				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Plan Comptable
	 */
	@FXML
	public void afficherFichePlanComptable() {

		// Title PLAN COMPTABLE.
		if (ReseauController.getMyInstance().isServeurDispo()) {



			//nom de l'onglet
			String name= "PLAN COMPTABLE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFichePlanComptable();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, planComptableView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);

				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Paramètre Comptabilité
	 */
	@FXML
	public void afficherFicheParametresCompta() {

		// Title PARAMETRES COMPTABILITE.
		if (ReseauController.getMyInstance().isServeurDispo()) {



			//nom de l'onglet
			String name= "PARAMETRES COMPTABILITE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheParametresCompta();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, parametresComptaView);

				setEventForTab(tab, name);

				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}


	}


	/**
	 * * Permet d'afficher l'onglet Départ Locataire
	 */
	@FXML
	public void afficherFicheDepartLocataire() {

		// Title DEPART LOCATAIRE.
		if (ReseauController.getMyInstance().isServeurDispo()) {



			//nom de l'onglet
			String name= "DEPART LOCATAIRE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheDepartLocataire();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, departLocataireView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Mouvement Locataire
	 */
	@FXML
	public void afficherFicheMouvementLocataire() {

		// Title MOUVEMENT LOCATAIRE.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "MOUVEMENT LOCATAIRE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheMouvementLocataire();

				//Création de l'onglet et passage en paramètre du fichier FXML d'MouvementView
				tab = new Tab(name, mouvementLocataireView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);

			}

		}
	}


	/**
	 * 
	 * Permet d'ouvrir l'onglet paramètre métier
	 */
	@FXML
	public void afficherFicheParametresMetier() {

		// Title PARAMETRES METIER.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "PARAMETRES METIER";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null) {

				//On crée les contrôleurs associé à l'onglet
				chargementFicheParametresMetier();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, parametresMetierView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			} else {
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}


		}

	}


	/**
	 * Permet d'afficher l'onglet appel des loyers
	 */
	@FXML
	public void afficherFicheAppelLoyer(ActionEvent event) {

		if (ReseauController.getMyInstance().isServeurDispo()) {



			//nom de l'onglet
			String name= "APPEL DE LOYER";

			//onglet ouvert ?
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// When a record for APPEL DE LOYER is already stored and no local tab exists, the
			// method ends with no tab and no message.
			if (tab == null){

				//concurrence des rédactions d'appel de loyers
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// Stored before loading, so the record exists while the screen initialises.
					// The tab's close handlers delete it.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheAppelLoyer();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, appelLoyerView);
					// The id tabAppelDeLoyer is set only on this tab; like the other ids set
					// below, it is not read in this class.
					tab.setId("tabAppelDeLoyer");
					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);

				}
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);
			}

		}			

	}

	/**
	 * Permet d'afficher l'onglet Edition des Appels
	 */
	@FXML
	public EditionDesAppelsController afficherFicheEditionDesAppels(ActionEvent event) {

		// Same open-or-select pattern; the controller field is returned whichever branch ran.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "EDITION AVIS/QUITTANCES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheEditionDesAppels();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, editionDesAppelsView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

		// Returns the open tab's controller, the one just built, or the previous value, possibly
		// null, when the server is unavailable.
		return editionDesAppelsC;

	}

	/**
	 * Permet d'afficher l'onglet Edition Journal
	 */
	@FXML
	public void afficherFicheEditionJournal() {

		// Title EDITION JOURNAL.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "EDITION JOURNAL";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheEditionJournal();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, editionJournalView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);

				manageTab(tab);

			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Grand Livre Général
	 */
	@FXML
	public void afficherGrandLivreGeneral(ActionEvent event) {

		// Title GRAND LIVRE GENERAL.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "GRAND LIVRE GENERAL";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheGrandLivreGeneral();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, grandLivreGeneralView);


				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);

				manageTab(tab);

			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}

	/**
	 * Permet d'afficher l'onglet Grand Livre Auxiliaire
	 */
	@FXML
	public void afficherGrandLivreAuxiliaire(ActionEvent event) {

		// Title GRAND LIVRE AUXILIAIRE.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "GRAND LIVRE AUXILIAIRE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheGrandLivreAuxiliaire();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, grandLivreAuxiliaireView);


				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);

			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}


	/**
	 * Permet d'afficher l'onglet Balance générale
	 */
	@FXML
	public void afficherBalanceGenerale(ActionEvent event) {

		// Title BALANCE GENERALE.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "BALANCE GENERALE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheBalanceGenerale();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, balanceGeneraleView);


				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

	}


	/**
	 * Permet d'afficher l'onglet Balance auxiliaire
	 */
	@FXML
	public void afficherBalanceAuxiliaire(ActionEvent event) {

		// Title BALANCE AUXILIAIRE.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "BALANCE AUXILIAIRE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//On crée les contrôleurs associé à l'onglet
				chargementFicheBalanceAuxiliaire();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, balanceAuxiliaireView);


				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name);


				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}
	}

	/**
	 * Permet d'afficher l'onglet Opération comptable
	 */
	@FXML
	public OperationComptableController afficherFicheOperationComptable(ActionEvent event) {

		// The returned field follows the same rule as afficherFicheEditionDesAppels and is also
		// unchanged when the check refuses.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "OPERATION COMPTABLE";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//vérification de la reddition ouverte avant l'ouverture de l'onglet
				if (verifierRedditionOuverte("OPERATION COMPTABLE")) {

					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "OPERATION COMPTABLE");
					// The literal label equals name, so the record and the hmOnglets key share the
					// text OPERATION COMPTABLE.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheOperationComptable();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, operationComptableView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);
				}
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

		// Returns the controller field whatever the outcome of the checks above.
		return operationComptableC;


	}

	/**
	 * Permet d'afficher l'onglet Prélèvement honoraire
	 */
	@FXML
	public PrelevementHonoraireController afficherFichePrelevementHonoraire(ActionEvent event) {

		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "PRELEVEMENT HONORAIRES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null){

				//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
				OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "PRELEVEMENT HONORAIRES");
				// The record is created with no availability check first; the tab's close handlers
				// delete it.
				DAOFactory.getOngletOuvertDAO().create(onglet);

				//On crée les contrôleurs associé à l'onglet
				chargementFichePrelevementHonoraire();

				//Création de l'onglet et passage en paramètre du fichier FXML associé
				tab = new Tab(name, prelevementHonoraireView);

				//Permet de gérer les eventOnClose spécifique à l'onglet
				setEventForTab(tab, name, onglet);

				manageTab(tab);
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}
		// Returns the existing, new or previous controller, as in the other handlers that return a
		// value.
		return prelevementHonoraireC;

	}

	/**
	 * Ouverture du site web en lançant une commande cmd
	 */
	@FXML
	private void afficherSiteWeb(ActionEvent event) {

		// Relies on the Windows cmd shell's start command to open the address in the default
		// handler.
		CMDTools.executeCommand("cmd /c start http://www.editeur-logiciel.example");
	}

	@FXML
	public void afficherPrepaReddition(ActionEvent event) {
		// true selects the new reddition module, false the old one.
		boolean choix = true;
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// The question is asked only when no reddition exists yet. When one exists, choix
			// stays true and the new module opens without asking.
			if(!DAOFactory.getPreparationRedditionDAO().existReddition()) {
				MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous utiliser le nouveau module redditions ? \nCelui-ci peut comporter des erreurs, merci de nous les signaler.",ButtonType.YES,ButtonType.NO);	
				alert.showAndWait();
				// Only a NO answer switches to the old module.
				if(alert.getResult().equals(ButtonType.NO))choix = false;
			}
			if(choix == false) {
				if(ReseauController.getMyInstance().isServeurDispo()) {
					// Both branches use the same tab title, so the old and new screens cannot be
					// open together in this client.
					String name = "PREPARATION REDDITION";
					TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
					Tab tab = hmOnglets.get(name);
					if(tab == null) {
						// verifierRedditionOuvrable looks at every REDDITION record, whatever tab
						// created it.
						if(verifierRedditionOuvrable()) {
							// Stored under REDDITION rather than the tab title; that is the label
							// both reddition checks look for.
							OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REDDITION");
							DAOFactory.getOngletOuvertDAO().create(onglet);
							chargementFicheoldPrepaReddition();
							tab = new Tab(name,prepaReddView);
							setEventForTab(tab, name,onglet);
							manageTab(tab);	
						}
					}else {
						tpMain.getSelectionModel().select(tab);
					}	
				}
			}else {
				// New-module branch: same title, record and checks, plus the tab id tabPrepaRedd.
				if(ReseauController.getMyInstance().isServeurDispo()) {
						String name = "PREPARATION REDDITION";
						TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
						Tab tab = hmOnglets.get(name);
						if(tab == null) {
							if(verifierRedditionOuvrable()) {
								OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REDDITION");
								DAOFactory.getOngletOuvertDAO().create(onglet);
								chargementFichenewPrepaReddition();
								tab = new Tab(name,prepaReddView);
								// Set only in the new-module branch, so the two preparation
								// screens can be told apart by id.
								tab.setId("tabPrepaRedd");
								setEventForTab(tab, name,onglet);
								manageTab(tab);	
							}
						}else {
							tpMain.getSelectionModel().select(tab);
						}						
						
					
					
				}
			}
		}
	}
	
	@FXML
	public void afficherEditionDesRedditions(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title EDITION DES REDDITIONS, with no record.
			String name = "EDITION DES REDDITIONS";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheEditionDesRedditions();
				tab = new Tab(name,editionDesRedditionsView);
				setEventForTab(tab, name);
				manageTab(tab);	
			}else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherFicheRevenusFonciers(ActionEvent event) {
		
		if(ReseauController.getMyInstance().isServeurDispo()) {
			
			// Title REVENUS FONCIERS.
			String name = "REVENUS FONCIERS";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheRevenusFonciers();
				tab = new Tab(name,revenusFonciersView);
				setEventForTab(tab, name);
				manageTab(tab);	
				
			}else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherFicheSaisieRevenusFonciers(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title SAISIE REVENUS FONCIERS.
			String name = "SAISIE REVENUS FONCIERS";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheSaisieRevenusFonciers();
				tab = new Tab(name,saisieRevenusFonciersView);
				setEventForTab(tab, name);
				manageTab(tab);	
			}else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherValidationReddition(ActionEvent event) {
		// Same module choice as afficherPrepaReddition: asked only when no reddition exists, and
		// only NO picks the old screen.
		boolean choix = true;
		if(ReseauController.getMyInstance().isServeurDispo()) {
			if(!DAOFactory.getPreparationRedditionDAO().existReddition()) {
				MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous utiliser le nouveau module redditions ? \nCelui-ci peut comporter des erreurs, merci de nous les signaler.",ButtonType.YES,ButtonType.NO);	
				alert.showAndWait();
				if(alert.getResult().equals(ButtonType.NO))choix = false;
			}
			// One record object serves both the deletion below and the creation when the tab
			// opens.
			OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REDDITION");
			// Called without an event: the preparation tab is closed before opening the validation
			if(event == null) {
				// The deletion, and closing the preparation tab, whose close handlers also delete
				// its REDDITION record, both run before verifierRedditionOuvrable scans for
				// REDDITION records.
				DAOFactory.getOngletOuvertDAO().delete(onglet);
				fermerOnglet("PREPARATION REDDITION");
			}
			// Both branches share the title VALIDATION REDDITION and differ only in the screen
			// loaded.
			if(choix == false) {
				if(ReseauController.getMyInstance().isServeurDispo()) {
					
					String name = "VALIDATION REDDITION";
					TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
					Tab tab = hmOnglets.get(name);
					if(tab == null) {
						if(verifierRedditionOuvrable()) {
							// Created only after the check passes, so a refused opening leaves no
							// record behind.
							DAOFactory.getOngletOuvertDAO().create(onglet);
							chargementFicheoldValidReddition();
							tab = new Tab(name,validReddView);
							setEventForTab(tab, name,onglet);
							manageTab(tab);	
						}
					}else {
						tpMain.getSelectionModel().select(tab);
					}
				}
			}else {
				if(ReseauController.getMyInstance().isServeurDispo()) {
						
						String name = "VALIDATION REDDITION";
						TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
						Tab tab = hmOnglets.get(name);
						if(tab == null) {
							if(verifierRedditionOuvrable()) {
								DAOFactory.getOngletOuvertDAO().create(onglet);
								chargementFichenewValidReddition();
								tab = new Tab(name,validReddView);
								setEventForTab(tab, name,onglet);
								manageTab(tab);	
							}
						}else {
							tpMain.getSelectionModel().select(tab);
						}				
				}
			}
			
		
		}
	}
	
	@FXML
	private void afficherVenteLot(ActionEvent event) {
		
	}
	
	@FXML
	private void afficherChangementLot(ActionEvent event) {
		
	}
	
	@FXML
	public void afficherRevisionLoyer(ActionEvent event) {
		// Title REVISION DE LOYER.
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "REVISION DE LOYER";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheRevision();
				tab = new Tab(name,revisionView);
				setEventForTab(tab, name);
				manageTab(tab);	
			}else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherRegularisationDeCharge(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "REGULARISATION DE CHARGE";
			// The record is looked up before the tab check, as in PAIEMENT FACTURE.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					// A record already stored for this screen blocks the opening. Otherwise a
					// fresh record is created for the new tab.
					if (onglet != null) {
						MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,
								"Impossible d'ouvrir le menu " + name + ".\nL'utilisateur " + 
										onglet.getUtilisateur().getNom() + " "+ onglet.getUtilisateur().getPrenom() + " " + 
										"l'a déjà ouvert.");
						alert.showAndWait();
						return;
					}
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),name);
					DAOFactory.getOngletOuvertDAO().create(onglet);
					chargementFicheRegularisationDeCharge();
					tab = new Tab(name,regularisationDeChargeView);
					tab.setId("tabRegularisationDeCharge");
					setEventForTab(tab, name,onglet);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	/**
	 * Same locking rule as REGULARISATION DE CHARGE: a stored record under this title blocks the
	 * opening, with a message naming its user.
	 */
	public void afficherTaxeOrduresMenageres(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "TAXE ORDURES MENAGERES";
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				if (onglet != null) {
					MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,
							"Impossible d'ouvrir le menu " + name + ".\nL'utilisateur " + 
									onglet.getUtilisateur().getNom() + " "+ onglet.getUtilisateur().getPrenom() + " " + 
									"l'a déjà ouvert.");
					alert.showAndWait();
					return;
				}
				onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),name);
				DAOFactory.getOngletOuvertDAO().create(onglet);
				chargementFicheTaxeOrduresMenageres();
				tab = new Tab(name,taxeOrduresMenageresView);
				tab.setId("tabTaxeOrduresMenageres");
				setEventForTab(tab, name,onglet);
				manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}

	@FXML 
	private void afficherReglementLocataire(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "REGLEMENTS LOCATAIRE";
			// The record found here is replaced below and never shown; verifierRedditionOuverte
			// makes the decision.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				// The check uses the tab title REGLEMENTS LOCATAIRE, which is also the label
				// stored by the deletion, validation and direct-debit handlers.
				if(verifierRedditionOuverte(name)) {
						onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),name);
						DAOFactory.getOngletOuvertDAO().create(onglet);
						chargementFicheReglementLocataire();
						tab = new Tab(name,reglementLocataireView);
						tab.setId("tabReglementLocataire");
						setEventForTab(tab, name,onglet);
						manageTab(tab);	
				}
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherDuplicataBordereauRemise(ActionEvent actionEvent) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title DUPLICATA BORDEREAU DE REMISE, with no record.
			String name = "DUPLICATA BORDEREAU DE REMISE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheDuplicataBordereauRemise();
				tab = new Tab(name,duplicataBordereauRemiseView);
				setEventForTab(tab, name);
				manageTab(tab);
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherSupprReglementLocataire(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// A different tab title from REGLEMENTS LOCATAIRE, so both settlement tabs can be
			// registered in hmOnglets at once.
			String name = "SUPPR. REG. LOCATAIRE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				if(verifierRedditionOuverte("REGLEMENTS LOCATAIRE")) {
					// Stored under the same "REGLEMENTS LOCATAIRE" label that the other handlers
					// create, check and delete.
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REGLEMENTS LOCATAIRE");
					DAOFactory.getOngletOuvertDAO().create(onglet);
					chargementFicheReglementLocataire();
					// setState runs after loading and before the tab exists, so the screen opens
					// in deletion mode.
					reglementLocataireC.setState("Suppression");
					tab = new Tab(name,reglementLocataireView);
					setEventForTab(tab, name,onglet);
					manageTab(tab);
				}
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherValidationReglementLocataire(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "VALIDATION REG. LOCATAIRE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			// Built before the tab check; it serves both the deletion below and the record created
			// on opening.
			OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REGLEMENTS LOCATAIRE");
			// A null event means the call comes from code. The settlement record is deleted and
			// the REGLEMENTS LOCATAIRE tab closed before the check, so that record no longer
			// counts.
			if(event == null) {
				DAOFactory.getOngletOuvertDAO().delete(onglet);
				fermerOnglet("REGLEMENTS LOCATAIRE");
			}
			if(tab == null) {
				// The check uses the shared settlement label, not this tab's title.
				if(verifierRedditionOuverte("REGLEMENTS LOCATAIRE")) {
					DAOFactory.getOngletOuvertDAO().create(onglet);
					chargementFicheValidationReglementLocataire();
					tab = new Tab(name,validationReglementLocataireView);
					tab.setId("tabValidReglementLocataire");
					setEventForTab(tab, name,onglet);
					manageTab(tab);
				}
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}

	@FXML
	private void afficherFicheJournal(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title JOURNAL.
			String name = "JOURNAL";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				chargementFicheJournal();
				tab = new Tab(name,journalView);
				setEventForTab(tab, name);
				manageTab(tab);
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherIndices(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title INDICES.
			String name = "INDICES";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheIndice();
					tab = new Tab(name,indiceView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherDesarchiverSupprimer(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title DESARCHIVER / SUPPRIMER.
			String name = "DESARCHIVER / SUPPRIMER";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheDesarchiverSupprimer();
					tab = new Tab(name,desarchiverSupprimerView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherAccueil(ActionEvent event) {
		// Also called with null after a company or agency change and from the close-all button, to
		// bring the home tab back.
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "ACCUEIL";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			// tabAccueil rather than hmOnglets decides whether the home tab exists.
			if(tabAccueil == null) {
					chargementAccueil();
					tabAccueil = new Tab(name,accueilView);
					// Only this close request resets tabAccueil; closeAllTabs calls it itself
					// after clearing the tabs.
					tabAccueil.setOnCloseRequest(new EventHandler<Event>() {

						@Override
						public void handle(Event event) {
							tabAccueil = null;
						}
					});
					// The home tab goes through manageTab for the context menu but not through
					// setEventForTab, so it never enters hmOnglets.
					manageTab(tabAccueil);	
			} else {
				tpMain.getSelectionModel().select(tabAccueil);
			}
		}
	}
	
	@FXML
	private void afficherParametres(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title PARAMETRES APPLICATIFS; chargementFicheParametre needs mainApp.
			String name = "PARAMETRES APPLICATIFS";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheParametre();
					tab = new Tab(name,parametreView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherNotesDeVersion(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title NOTES DE VERSION.
			String name = "NOTES DE VERSION";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheNoteDeVersion();
					tab = new Tab(name,versionView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	private void afficherMonCompte(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			// Title MON COMPTE.
			String name = "MON COMPTE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementMonCompte();
					tab = new Tab(name,monCompteView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
		
	}
	
	@FXML
	public void afficherFicheSociete(ActionEvent event) {
		// Title SOCIETE, the same key ajouterSociete uses for its creation tab.
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "SOCIETE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheSociete();
					tab = new Tab(name,societeView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}
	
	@FXML
	public void afficherFicheAgence(ActionEvent event) {
		// Title AGENCES.
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "AGENCES";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					chargementFicheAgence();
					tab = new Tab(name,agenceView);
					setEventForTab(tab, name);
					manageTab(tab);	
			} else {
				tpMain.getSelectionModel().select(tab);
			}
		}
	}

    @FXML
    public void afficherFicheOption(ActionEvent event) {
		
    	// Title OPTIONS.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "OPTIONS";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheOption();

            tab = new Tab(name, optionView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheMailingLoc(ActionEvent event) {
		
    	// Title MAILING LOCATAIRE.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MAILING LOCATAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheMailingLoc();

            tab = new Tab(name, mailingLocView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheMailingPro(ActionEvent event) {
		
    	// Title MAILING PROPRIETAIRES.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MAILING PROPRIETAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheMailingPro();

            tab = new Tab(name, mailingProView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFichePrelevementLocataire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "PRELEVEMENTS LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The direct-debit tab is checked and recorded under the shared REGLEMENTS LOCATAIRE
            // label, so it and the settlement screens block each other across users.
            if (verifierRedditionOuverte("REGLEMENTS LOCATAIRE")) {
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "REGLEMENTS LOCATAIRE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFichePrelevementLocataires();

                tab = new Tab(name, prelevementLocataireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheImpayesLocataires(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "IMPAYES LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The empty contrat matches none of the Tous, Oui or Non branches, so no GLI filter is
            // preselected.
            chargementFicheImpayesLocataires("");

            tab = new Tab(name, impayesLocatairesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheImpayesLocataires(ActionEvent event, String contrat) {
		
    	// Overload for code: pass Tous, Oui or Non. When the tab already exists, contrat is
    	// ignored and the tab is only selected.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "IMPAYES LOCATAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The filter is applied during loading, before the tab is shown.
            chargementFicheImpayesLocataires(contrat);

            tab = new Tab(name, impayesLocatairesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheBoiteEnvoi(ActionEvent event) {
		
    	// Title BOITE D'ENVOI.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "BOITE D'ENVOI";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheBoiteEnvoi();

            tab = new Tab(name, boiteEnvoiView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }   
    
    @FXML
    private void afficherFicheSauvegarde(ActionEvent event) {
		
    	// Title SAUVEGARDE/RESTAURATION.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "SAUVEGARDE/RESTAURATION";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheSauvegarde();

            tab = new Tab(name, sauvegardeView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheModele(ActionEvent event) {
		
    	// Title MODELES DE PUBLIPOSTAGE.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "MODELES DE PUBLIPOSTAGE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheModele();

            tab = new Tab(name, modeleView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheTexte(ActionEvent event) {
		
    	// Title TEXTE PAR DEFAUT.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "TEXTE PAR DEFAUT";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheTexte();

            tab = new Tab(name, texteView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }
    
    @FXML
    private void afficherFicheExportDonnees(ActionEvent event) {
		
    	// Title EXPORT DE DONNEES.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "EXPORT DE DONNEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheExportDonnees();

            tab = new Tab(name, exportDonneesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    private void afficherFicheEcrituresAutomatisees(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "ECRITURES AUTOMATISEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The check uses this tab's own title, ECRITURES AUTOMATISEES.
            if (verifierRedditionOuverte(name)) {
                // The stored record uses the OPERATION COMPTABLE label, so while this tab is open
                // another user's check for OPERATION COMPTABLE finds it.
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "OPERATION COMPTABLE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFicheEcrituresAutomatisees();

                tab = new Tab(name, ecrituresAutomatiseesView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheRapprochementBancaire(ActionEvent event) {
		
    	// Title RAPPROCHEMENT BANCAIRE.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "RAPPROCHEMENT BANCAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheRapprochementBancaire();

            tab = new Tab(name, rapprochementBancaireView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheClotureQuotidienne(ActionEvent event) {
		
    	// Title CLOTURE QUOTIDIENNE.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "CLOTURE QUOTIDIENNE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheClotureQuotidienne();

            tab = new Tab(name, clotureQuotidienneView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheTableauHuissier(ActionEvent event) {
		
    	// Title TABLEAU HUISSIER.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "TABLEAU HUISSIER";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheTableauHuissier();

            tab = new Tab(name, tableauHuissierView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherFicheVisualisationEcriture(ActionEvent event) {
		
    	// Title VISUALISATION ECRITURE.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "VISUALISATION ECRITURE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheVisualisationEcriture();

            tab = new Tab(name, visualisationEcritureView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherSommesConservees(ActionEvent event) {
		
    	// Title SOMMES CONSERVEES.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "SOMMES CONSERVEES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFicheSommesConservees();

            tab = new Tab(name, sommesConserveesView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherPointe(ActionEvent event) {
		
    	// Title POINTES.
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "POINTES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            chargementFichePointe();

            tab = new Tab(name, pointeView);

            setEventForTab(tab, name);
            manageTab(tab);
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherPreparationFraisProprietaire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "PREPARATION FRAIS PROPRIETAIRE";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        //Si la page n'existe pas
        if (tab == null) {
            // The check and the record use the shared FRAIS PROPRIETAIRE label rather than the tab
            // title.
            if (verifierRedditionOuverte("FRAIS PROPRIETAIRE")) {
                OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "FRAIS PROPRIETAIRE");
                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFichePreparationFraisProprietaire();

                tab = new Tab(name, preparationFraisProprietaireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    @FXML
    public void afficherValidationFraisProprietaire(ActionEvent event) {
		
    	if (ReseauController.getMyInstance().isServeurDispo()) {
        //Ne peut ouvrir qu'un seul onglet à la fois avec ce nom
        String name = "VALIDATION FRAIS PROPRIETAIRES";
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        Tab tab = hmOnglets.get(name);

        // Same FRAIS PROPRIETAIRE label as the preparation tab, so closing one and opening the
        // other hands the lock over.
        OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "FRAIS PROPRIETAIRE");
        // A null event means the call comes from code. The preparation record is deleted and its
        // tab closed before the check, so that record no longer blocks the validation.
        if (event == null) {
            DAOFactory.getOngletOuvertDAO().delete(onglet);
            fermerOnglet("PREPARATION FRAIS PROPRIETAIRE");
        }
        //Si la page n'existe pas
        if (tab == null) {
            // Created only when the check passes, as in the other validation handlers.
            if (verifierRedditionOuverte("FRAIS PROPRIETAIRE")) {

                DAOFactory.getOngletOuvertDAO().create(onglet);
                chargementFicheValidationFraisProprietaire();

                tab = new Tab(name, validationFraisProprietaireView);

                setEventForTab(tab, name, onglet);
                manageTab(tab);
            }
        } else {
            tpMain.getSelectionModel().select(tab);
        }
    }
    }

    //GESTION DU MOTEUR DE RECHERCHE    
    private void majDataMoteurDeRecherche() {
        // Reads a fresh list from the DAO each call; items are never appended.
        cbxData = FXCollections.observableArrayList(DAOFactory.getObjetDeRechercheDAO().getListeObj());
    }

    private void addDataMoteurDeRecherche() {
        // Replaces the combo's items with the current cbxData list.
        cbxRechercher.setItems(cbxData);
    }

    private void majAutoCompleteComboBox() {
        // Keeps the autocomplete listener's data in step with the list just reloaded.
        autoCompleteCbxRechercher.majData(cbxData);
    }

    private void gestionMoteurDeRecherche() {
        // Guard so that the focus listener is attached once, although selectSociete calls this
        // method on every company change.
        if (moteurDeRechercheInitialise) {
            return;
        }
        moteurDeRechercheInitialise = true;
        // Any focus change, gained or lost, reloads the list from the database and hands it to the
        // autocomplete listener.
        cbxRechercher.focusedProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                majDataMoteurDeRecherche();
                majAutoCompleteComboBox();
            }
        });
    }

    @FXML
    private void afficher(ActionEvent event) {
        // Runs only when the combo holds an ObjetDeRecherche selection; otherwise nothing opens.
        if (cbxRechercher.getSelectionModel().getSelectedItem() != null
                && cbxRechercher.getSelectionModel().getSelectedItem() instanceof ObjetDeRecherche) {
            ObjetDeRecherche currentObj = cbxRechercher.getSelectionModel().getSelectedItem();
            // Matches the exact type strings, and any other type opens nothing. Each case opens or
            // selects the tab first, then uses the public controller field, which belongs to the
            // open tab because a tab is only loaded when none is registered.
            switch (currentObj.getType()) {
                case "Locataire":
                    afficherFicheLocataire(null);
                    locataireC.selectCbxListeLocataire(currentObj.getNum());
                    break;
                case "Lot":
                    afficherFicheLot(null);
                    // Lots are selected by owner number and lot number together, unlike the other
                    // types, which pass one number.
                    lotC.selectCbxListeLot(currentObj.getNumPro(), currentObj.getNum());
                    break;
                case "Propriétaire":
                    afficherFicheProprietaire(null);
                    proprietaireC.selectCbxListeProprietaire(currentObj.getNum());
                    break;
                case "Fournisseur":
                    afficherFicheFournisseur(null);
                    fournisseurC.selectCbxListeFournisseur(currentObj.getNum());
                    break;
                case "Contact":
                    afficherFicheContact(null);
                    contactC.selectCbxListePersonne(currentObj.getNum());
                    break;
                default:
                    break;
            }
        }
    }

    @FXML
    private void showCombobox() {
        cbxRechercher.show();
    }
    //FIN DE GESTION DU MOTEUR DE RECHERCHE 

    private void manageTab(Tab tab) {
        // Adds and selects the tab, then gives it a context menu whose single item closes every
        // tab and reopens the home tab. The caller must already have registered the tab; manageTab
        // does not touch hmOnglets.
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
        tpMain.getTabs().add(tab);
        tpMain.getSelectionModel().select(tab);

        // A new button and menu are built for each tab, so no control is shared between the tabs'
        // context menus.
        Button btnCloseAllTabs = new Button("", new ImageView("/fr/evlanex/app/image/glyphicons/closeTabs.png"));
        btnCloseAllTabs.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Same sequence as a confirmed company change: every tab and this user's records
                // go, then the home tab returns.
                closeAllTabs();
                afficherAccueil(null);
            }
        });
        btnCloseAllTabs.getStyleClass().add("btnCloseAllTabs");
        btnCloseAllTabs.setId("btnCloseAllTabs");
        Tooltip t = new Tooltip("Fermer tous les onglets");
        Tooltip.install(btnCloseAllTabs, t);

        ContextMenu cm = new ContextMenu();
        MenuItem mi = new MenuItem("", btnCloseAllTabs);
        mi.getStyleClass().add("miCloseAllTabs");
        cm.getStyleClass().add("cmCloseAllTabs");
        cm.getItems().add(mi);

        tab.setContextMenu(cm);

        // System.gc only requests a collection, and the JVM may ignore it.
        System.gc();
    }

    /**
     * Closes a tab by its hmOnglets title from code. An unknown title does nothing except the gc
     * request.
     */
    public void fermerOnglet(String name) {
        Tab tab = hmOnglets.get(name);
        if (tab != null) {
            TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

            // Passes null as the event; the handlers set by setEventForTab do not read it. This
            // removes the map entry and, for tabs with a record, deletes the record before the tab
            // leaves the pane.
            tab.getOnCloseRequest().handle(null);
            tpMain.getTabs().remove(tab);
        }
        System.gc();
    }

    /**
     * Removes every tab, the home tab included, empties hmOnglets and deletes all open-tab records
     * of the logged user in one call.
     */
    public void closeAllTabs() {
        TabPane tpMain = (TabPane) ((SplitPane) MainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

        tpMain.getTabs().clear();
        hmOnglets.clear();
        // Deletion goes by user, so records this user stored under shared labels such as REDDITION
        // or OPERATION COMPTABLE go as well.
        OngletOuvertDAO.deleteAllByUser(Historique.getMyInstance().getUtilisateur());
        System.gc();
        // Running the home tab's handler sets tabAccueil to null so that afficherAccueil rebuilds
        // it; skipped when there is no home tab.
        if (tabAccueil != null) {
            tabAccueil.getOnCloseRequest().handle(null);
        }
    }

    public void resizeMenu(){
    }

    /**
     * gpSidebar is static and must have been assigned before this is called.
     */
    public static void disableSidebar(){
        gpSidebar.setDisable(true);
    }

    /**
     * Déplie le volet 'Lot'.
     */
    public void focusLot() {
        tpLot.setExpanded(true);
    }

    /**
     * Déplie le volet 'Locataire'.
     */
    public void focusLocataire() {
        tpLocataire.setExpanded(true);
    }


    /**
     * Active les boutons selon les droits de l'utilisateur
     */
    public void gestionRang() {
        // Trace of the cascade: rank 1 runs btnADB, which runs btnAdministrateur, which runs
        // btnUtilisateur, which runs btnConsultation and btnCompta. So rank 1 gets everything rank
        // 7 gets plus the administrator extras. Rank 5, or any number not listed, enables nothing
        // here.
        switch (Historique.getMyInstance().getUtilisateur().getRang().getNum()) {
            case 1:
                btnADB(false);
                // Only rank 1 also gets the coloured separators and menu tabs.
                gestionCouleurs();
                break;
            case 2:
                btnUtilisateur(false);
                break;
            case 3:
                btnConsultation(false);
                break;
            case 4:
                btnCompta(false);
                break;
            // Rank 6 reaches btnDebloqueur alone, without the consultation or accounting entries.
            case 6:
                btnDebloqueur(false);
                break;
            case 7:
                btnAdministrateur(false);
                break;
            default:
                break;
        }
    }

    private void gestionCouleurs() {
        // One colour string is applied as background to the four separators and the four menu
        // tabs.
        String couleur = "#B21313ff";

        sp1.setStyle("-fx-background:"+couleur+";");
        sp2.setStyle("-fx-background:"+couleur+";");
        sp3.setStyle("-fx-background:"+couleur+";");
        sp4.setStyle("-fx-background:"+couleur+";");
        tabCompta.setStyle("-fx-background-color:"+couleur+";");
        tabMetier.setStyle("-fx-background-color:"+couleur+";");
        tabTechnique.setStyle("-fx-background-color:"+couleur+";");
        tabParametre.setStyle("-fx-background-color:"+couleur+";");
    }

    /**
     * Active ou désactive les boutons de consultation (rang 3).
     *
     * @param disable
     */
    public void btnConsultation(boolean disable) {
        // The search, company and version controls change whether or not a company is selected;
        // every call path in this class passes false.
        cbxRechercher.setDisable(disable);

        btnRechercher.setDisable(disable);//recherche

        cbxSociete.setDisable(disable);

        btnVersion.setDisable(disable);

        // Everything tied to a company is touched only when one is selected. With no selection,
        // for example right after ajouterSociete cleared it, these controls keep their current
        // state.
        if (!cbxSociete.getSelectionModel().isSelected(-1)) {
            /**
             * Structure
             */
            tpSociete.setDisable(disable);
            btnFicheSociete.setDisable(disable);

            /**
             * Propriétaire
             */
            tpProprietaire.setDisable(disable);
            btnFicheProprietaire.setDisable(disable);
            btnPrepaReddition.setDisable(disable);
            btnValidationReddition.setDisable(disable);
            btnEditionDesRedditions.setDisable(disable);

            btnPreparationFraisProprietaire.setDisable(disable);
            btnValidationFraisProprietaire.setDisable(disable);

            /**
             * Autres
             */
            tpAutre.setDisable(disable);
            btnPersonne.setDisable(disable);

            /**
             * Locataire
             */
            tpLocataire.setDisable(disable);
            btnFicheLocataire.setDisable(disable);
            btnRevisionLoyer.setDisable(disable);
            btnAppelLoyer.setDisable(disable);

            /**
             * Réglement
             */
            tpReglement.setDisable(disable);
            btnReglementLocataire.setDisable(disable);
            btnSupprReglementLocataire.setDisable(disable);
            btnValidationBordReglementLocataire.setDisable(disable);
            btnDuplicataBordereauRemise.setDisable(disable);

            /**
             * Relances
             */
            btnEditionDesAppels.setDisable(disable);
            btnDepartLocataire.setDisable(disable);
            btnMouvementLocataire.setDisable(disable);
            btnImpayesLocataires.setDisable(disable);
            btnListeLoyersAppeles.setDisable(disable);
            btnListeLoyersAppelesParMois.setDisable(disable);

            /**
             * Lot
             */
            tpLot.setDisable(disable);
            btnFicheLot.setDisable(disable);
            btnLotsVacants.setDisable(disable);

            /**
             * Metier
             */
            tpMetier.setDisable(disable);
            btnIndices.setDisable(disable);
            btnParametresMetier.setDisable(disable);
            btnRubrique.setDisable(disable);
            btnModele.setDisable(disable);

            /**
             * Listes
             */
            tpListe.setDisable(disable);
            btnCasesACocher.setDisable(disable);
            btnListePro.setDisable(disable);
            btnListeLot.setDisable(disable);
            btnListeLocataire.setDisable(disable);

            /**
             * Outils
             */
            tpOutils.setDisable(disable);
            btnMailingLoc.setDisable(disable);
            btnMailingPro.setDisable(disable);
            btnBoiteEnvoi.setDisable(disable);

            /**
             * Assurance
             */
            tpAssurance.setDisable(disable);
            btnAssureur.setDisable(disable);

            /**
             * Organismes
             */
            tpOrganisme.setDisable(disable);
            btnOrganisme.setDisable(disable);

            /**
             * Fournisseurs
             */
            tpFournisseurs.setDisable(disable);
            btnFournisseur.setDisable(disable);

            /**
             * Autre
             */
            tpRelances.setDisable(disable);
            btnBauxATerme.setDisable(disable);
            btnAssurance.setDisable(disable);
            btnCautionSolidaire.setDisable(disable);
            btnEcheanceFicheLot.setDisable(disable);
            btnRemboursementDG.setDisable(disable);
            btnAssuranceProprietaire.setDisable(disable);
            btnTaxesfonciere.setDisable(disable);
            btnMandatsATerme.setDisable(disable);

            btnEcartsComptaReg.setDisable(disable);

            btnCollaborateur.setDisable(disable);
            btnPromoteur.setDisable(disable);
            btnTexte.setDisable(disable);
            
            btnRevenusFonciers.setDisable(disable);

            //si le module fournisseurs est activé
            if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULEFOURNISSEURS)) {
                // The invoice buttons follow the rank only when MODULEFOURNISSEURS is on;
                // otherwise they keep their FXML state.
                btnFacture.setDisable(disable);
                btnValidationFacture.setDisable(disable);
                btnPaiementFacture.setDisable(disable);
                btnHistoriqueFacture.setDisable(disable);
            }
            //si le module résidences est activé
            if (ListeOptions.getOptionsActivees().get(ListeOptions.RESIDENCES)) {
                // The residence button and its separator become visible as well as enabled.
                btnFicheResidence.setVisible(!disable);
                btnFicheResidence.setDisable(disable);
                sepResidence.setVisible(!disable);
            }
        }
    }

    /**
     * Active ou désactive les boutons de l'utilisateur (rang 2).
     *
     * @param disable
     */
    public void btnUtilisateur(boolean disable) {
        
        // Rank 2 gets the consultation and accounting entries plus the items below.
        btnConsultation(disable);
        btnCompta(disable);

        btnMonCompte.setDisable(disable);
        
        // Backup is offered only when Parametre reports a server installation.
        if (Parametre.getMyInstance().getIsServeur()) {
            btnSauvegarde.setDisable(disable);
        }

        tpParametres.setDisable(disable);
        btnParametresAppli.setDisable(disable);

        btnCentreDesImpots.setDisable(disable);
        btnRegularisationDeCharge.setDisable(disable);
        btnTaxeOrduresMenageres.setDisable(disable);
        
        // The direct-debit button follows the rank only with the PRELEVEMENTSLOCATAIRE option on.
        if (ListeOptions.getOptionsActivees().get(ListeOptions.PRELEVEMENTSLOCATAIRE)) {
            btnPrelevementLocataire.setDisable(disable);
        }

        /**suivi**/
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            tpSuivi.setDisable(disable);
            btnListeSuivis.setDisable(disable);
            btnSuivi.setDisable(disable);
            btnDashboardSuivi.setDisable(disable);
        }

        // These two follow only the MULTI_AGENCES option, not the disable argument.
        btnFicheAgence.setDisable(! ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES));
        cbxAgence.setVisible(ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES));
    }

    /**
     * Active ou désactive les boutons de comptabilité (rang 4).
     *
     * @param disable
     */
    public void btnCompta(boolean disable) {
        // Like btnConsultation, the accounting entries are changed only while a company is
        // selected.
        if (!cbxSociete.getSelectionModel().isSelected(-1)) {
            tpSaisieComptable.setDisable(disable);
            tpUtilitaires.setDisable(disable);
            btnEcartsComptaRedd.setDisable(disable);
            btnListeReglements.setDisable(disable);
            btnOperationComptable.setDisable(disable);
            btnPrelevementHonoraire.setDisable(disable);
            btnVisualisationEcriture.setDisable(disable);
            /**
             * Paramètres comptables
             */
            tpParametresCompta.setDisable(disable);
            btnPlanComptable.setDisable(disable);
            btnJournaux.setDisable(disable);
            btnEcrituresAutomatisees.setDisable(disable);
            /**
             * Edition comptable
             */
            tpEditionComptable.setDisable(disable);
            btnEditionJournal.setDisable(disable);
            btnGrandLivreAuxiliaire.setDisable(disable);
            btnGrandLivreGeneral.setDisable(disable);
            btnBalanceGenerale.setDisable(disable);
            btnBalanceAuxiliaire.setDisable(disable);
            btnRapprochementBancaire.setDisable(disable);

            /**
             * Maintenance comptable
             */
            btnClotureQuotidienne.setDisable(disable);
            btnSommesConservees.setDisable(disable);
            btnPreparationAssurance.setDisable(disable);
            btnParametresCompta.setDisable(disable);
            btnPointe.setDisable(disable);

            btnTableauHuissier.setDisable(disable);
            btnVirementOrganisme.setDisable(disable);

            btnSaisieRevenusFonciers.setDisable(disable);
        }
    }

    /**
     * Active ou désactive les boutons de l'administrateur (rang 1).
     *
     * @param disable
     */
    public void btnADB(boolean disable) {
        // Rank 1 first gets everything btnAdministrateur enables, then the items below.
        btnAdministrateur(disable);
        btnRang.setDisable(disable);

        // The maintenance pane and the options button are made visible as well as enabled.
        tpMaintenance.setVisible(!disable);
        tpMaintenance.setDisable(disable);
        btnFicheOption.setVisible(!disable);
        btnFicheOption.setDisable(disable);
        btnMaintenance.setDisable(disable);
        btnDesarchiverSupprimer.setDisable(disable);
        btnDebloquer.setDisable(disable);
        // The export pane and its button follow the rank only when the EXPORTTIERS option is on.
        if (ListeOptions.getOptionsActivees().get(ListeOptions.EXPORTTIERS)) {
            tpExportTiers.setDisable(disable);
            btnExportTiers.setDisable(disable);
        }

        // Creating a company is offered only on a server installation.
        if (Parametre.getMyInstance().getIsServeur()) {
            btnAjouterSociete.setDisable(disable);
        }
        btnClotureAnnuelle.setDisable(disable);
        btnExportDonnees.setDisable(disable);

        btnStatistique.setDisable(disable);
        btnSituation.setDisable(disable);
    }

    /**
     * Active ou désactive les boutons de l'administrateur (rang 7).
     *
     * @param disable
     */
    public void btnAdministrateur(boolean disable) {
        // btnUtilisateur first, then the user management button and pane.
        btnUtilisateur(disable);
        btnUtilisateur.setDisable(disable);
        tpUtilisateur.setDisable(disable);
        // btnTypeSuivi is enabled only with MODULESUIVI on, matching the other suivi entries.
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            btnTypeSuivi.setDisable(disable);
        }
    }

    /**
     * Rank 6: user unlocking, backup, the tools pane and the parameters pane, whatever the company
     * selection.
     */
    public void btnDebloqueur(boolean disable) {
        tpUtilisateur.setDisable(disable);
        btnDebloquer.setDisable(disable);
        btnSauvegarde.setDisable(disable);
        tpOutils.setDisable(disable);
        tpParametres.setDisable(disable);
        btnParametresAppli.setDisable(disable);
    }

    /**
     * Selecting the first row fires the company listener like any other selection change.
     */
    public void selectFirstSociete(){
        cbxSociete.getSelectionModel().selectFirst();
    }

    /**
     * Enables only the company combo.
     */
    public void btnDefault() {
        cbxSociete.setDisable(false);
    }

    @FXML
    public void pdfEcartsComptaRedd() {
        // Delegates to the static report method; no tab is opened.
        EcartsComptaRedditionController.pdfEcartsComptaRedd();
    }

    @FXML
    private void pdfListeReglements(ActionEvent event) {
        // Opens the payment selection window through chargementFicheListeReglement.
        chargementFicheListeReglement();
    }

    @FXML
    public void pdfEcartsComptaReg() {
        EcartsComptaReglementController.pdfEcartsComptaReg();
    }

    @FXML
    public void pdfListeLoyersAppeles() {
        // Static report call, with no tab.
        EditionDesAppelsController.listeLoyersAppeles();
    }

    @FXML
    public void pdfListeLoyersAppelesParMois() {
        // Static report call, with no tab.
        EditionDesAppelsController.listeLoyersAppelesParMois();
    }


    /**
     * Définit la documentation associée à la touche F1.
     *
     * @param documentationAssociee  La référence à la documentation (nom du menu associé)
     */
    public void documentationF1(String documentationAssociee) {
        // eventDocF1 is created by gestionDocumentationUtilisateur, which initLoginOk calls, so
        // this is usable only after login.
        this.eventDocF1.setDocumentationAssociee(documentationAssociee);
    }

    /**
     * Gestion de la documentation utilisateur : Detection de l'onglet et de la fenêtre courante pour l'affichage de la bonne documentation.
     */
    private void gestionDocumentationUtilisateur() {
        // Starts on index until a tab change sets something else.
        this.eventDocF1 = new EventDoc("index");
        TabPane tpMain = ((TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1));
        // Listens to the main TabPane's selection, so the F1 target follows whichever tab is in
        // front.
        tpMain.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                String doc = "index";

                // A tab that is not a TabDocumentee, or no selection at all, falls back to index.
                if (newValue != null && newValue instanceof TabDocumentee) {
                    TabDocumentee tabDocumentee = (TabDocumentee) newValue;
                    doc = tabDocumentee.getCheminHtmlDoc();
                }
                documentationF1(doc);
            }
        });
    }

    /**
     * Permet de sélectionner la dernière société utilisée
     */
    private void gestionDerniereSocieteUtilisee() {
        // Selecting null or a company not in the list leaves no index selected, and the next test
        // then picks the first company.
        cbxSociete.getSelectionModel().select(SocieteDAO.getDerniereSocieteUtilisee(Historique.getMyInstance().getUtilisateur()));
        // Either select fires the company listener, which loads the chosen company through
        // selectSociete.
        if (cbxSociete.getSelectionModel().isEmpty()) {
            cbxSociete.getSelectionModel().selectFirst();
        }
    }


    /**
     * Permet de mettre l'evenement sur la croix de l'onglet
     *
     * @param tab
     */
    private void setEventForTab(Tab tab, String name) {
        // Registers the tab under name in hmOnglets and removes it from the map when the tab
        // closes.
        tab.setOnClosed(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // 43200000 ms is 12 × 3600 × 1000, so the restart advice appears once more than
                // twelve hours have passed since the ReseauController token time.
                if ((System.currentTimeMillis() - ReseauController.getMyInstance().token) > 43200000) {
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le logiciel est démarré depuis maintenant 12heures, nous conseillons de le redémarrer.", ButtonType.OK);
                    alert.showAndWait();
                }
                // Removing the key allows the next click on the same entry to build a fresh tab.
                hmOnglets.remove(name);
            }
        });
        // A close by the user runs onCloseRequest and then onClosed. Both remove the key, and
        // removing it a second time has no further effect.
        tab.setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                if ((System.currentTimeMillis() - ReseauController.getMyInstance().token) > 43200000) {
                    MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Le logiciel est démarré depuis maintenant 12heures, nous conseillons de le redémarrer.", ButtonType.OK);
                    alert.showAndWait();
                }
                hmOnglets.remove(name);
            }
        });
        // Registered when the handlers are set, before manageTab adds the tab to the pane.
        hmOnglets.put(name, tab);
    }

    /**
     * Permet de mettre l'evenement sur la croix de l'onglet
     *
     * @param tab
     */
    private void setEventForTab(Tab tab, String name, OngletUtilisateur onglet) {
        // No restart advice here. Both handlers remove the entry and delete the record, so the
        // deletion is attempted on the close request and again when the tab has closed.
        tab.setOnClosed(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                hmOnglets.remove(name);
                DAOFactory.getOngletOuvertDAO().delete(onglet);
            }
        });
        tab.setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                hmOnglets.remove(name);
                DAOFactory.getOngletOuvertDAO().delete(onglet);
            }
        });
        // Keyed by the tab title, while the record may carry a shared label such as REDDITION or
        // FRAIS PROPRIETAIRE.
        hmOnglets.put(name, tab);
    }

    /**
     * Permet de vérifier si les onglets simultanés sont activés
     *
     * @return true si activé
     */
    public Boolean verifierOnglet() {
        // Read from the database on every call, so a parameter change applies at the next check.
        return DAOFactory.getParametreDAO().find().isOngletsSimultanes();
    }

    /**
     * Permet de vérifier si l'onglet s'ouvre
     *
     * @param nameTab nom de l'onglet
     * @return true si l'onglet peut être ouvert
     */
    public Boolean verifierRedditionOuverte(String nameTab) {
        //Onglets simultanés autorisés
        if (verifierOnglet()) {
            // With simultaneous tabs enabled, no record is looked at and every title opens.
            return true;
        }
        //Vérifie si l'onglet est ouvert
        OngletUtilisateur obj = DAOFactory.getOngletOuvertDAO().find("REDDITION");
        // The message always names nameTab, even when a REDDITION record is what blocks. Example:
        // one user holds REDDITION and another clicks OPERATION COMPTABLE; the second user is told
        // that OPERATION COMPTABLE is already open by the first.
        String msg = "Impossible d'ouvrir l'onglet ";
        if (obj == null) {
            // Reached only when no REDDITION record exists; a record under the title itself blocks
            // next.
            obj = DAOFactory.getOngletOuvertDAO().find(nameTab);
            if (obj == null) {
                return true;
            } else {
                msg += nameTab;
            }
        } else {
            msg += nameTab;
        }
        // obj is non-null here: it is either the REDDITION record or the nameTab record.
        msg += ".\nL'utilisateur " + obj.getUtilisateur().getNom() + " " + obj.getUtilisateur().getPrenom() + " l'a déjà ouvert.";
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
        alert.showAndWait();
        return false;
    }

    /**
     * Permet de vérifier si l'onglet s'ouvre
     *
     * @return true si l'onglet Reddition peut être ouvert
     */
    public Boolean verifierRedditionOuvrable() {
        //Onglets simultanés autorisés
        if (verifierOnglet()) {
            // Same bypass as verifierRedditionOuverte when simultaneous tabs are enabled.
            return true;
        }
        //Vérifie si l'onglet est ouvert
        String msg = "";
        // Scans every record returned by getAllBySociete and compares the labels in upper case, so
        // a label stored in any letter case matches.
        List<OngletUtilisateur> listeOnglet = DAOFactory.getOngletOuvertDAO().getAllBySociete();
        for (OngletUtilisateur onglet : listeOnglet) {
            if (onglet.getOnglet().toUpperCase().equals("REDDITION")) {
                if (msg.isEmpty()) {
                    msg = "Impossible d'ouvrir l'onglet Reddition.\n";
                }
                // One line per REDDITION record, so two users holding it produce two lines under a
                // single heading.
                msg += "L'onglet " + onglet.getOnglet().toUpperCase() + " est ouvert par " + onglet.getUtilisateur().getNom().toUpperCase() + " " + onglet.getUtilisateur().getPrenom().toUpperCase() + "\n";
            }
        }
        // An empty message means no REDDITION record was found and the opening is allowed.
        if (!msg.isEmpty()) {
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, msg, ButtonType.OK);
            alert.showAndWait();
            return false;
        }
        return true;
    }
}
