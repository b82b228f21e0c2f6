package fr.evlanex.app.sidebar;

import fr.evlanex.api.Controller.ApiController;
import fr.evlanex.app.aPropos.AProposController;
import fr.evlanex.app.accueil.AccueilController;
import fr.evlanex.app.exportDonnees.ExportDonneesController;
import fr.evlanex.app.historique.HistoriqueController;
import fr.evlanex.app.httpserver.EventDoc;
import fr.evlanex.app.mail.BoiteEnvoiController;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.maintenance.MaintenanceController;
import fr.evlanex.app.modele.ModeleController;
import fr.evlanex.app.option.OptionController;
import fr.evlanex.app.parametre.ParametreController;
import fr.evlanex.app.recherche.ObjetDeRecherche;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.texte.TexteController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.utilisateur.DebloquerUtilisateurController;
import fr.evlanex.app.utilisateur.RangController;
import fr.evlanex.app.utilisateur.UtilisateurController;
import fr.evlanex.app.version.VersionController;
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
import java.util.HashMap;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class SidebarController implements Initializable {

	/* MY INSTANCE CONTROLLER */
	private static SidebarController myInstance = null;
	/**
	 * Static and public, so one flag is shared by every instance and any class can change it. It
	 * starts as true, before anything has checked the server.
	 */
	public static boolean serveurDispo = true;

	/**
	 * Returns null until myInstance is assigned, so callers must handle null during start-up or
	 * before the FXML is loaded.
	 */
	public static SidebarController getMyInstance() {
		return myInstance;
	}

	/**
	 * The DataFormat constructor throws IllegalArgumentException if the same MIME id is already
	 * registered. Keeping it static final means it is created once per class load; building a
	 * second DataFormat with this id elsewhere would fail at runtime.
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
	 * The public sub-controllers here and below can be reached from outside the class, for example
	 * through getMyInstance.
	 */
	public LocataireController locataireC;
	public ContactController contactC;
	public ListeSuivisController listeSuivisC;
	private DashboardSuiviController dashboardSuiviC;
	public SuiviController suiviC;
	private BauxATermeController BauxATermeC;
	private AssuranceLocataireController assuranceLocataireC;
	public ProprietaireController proprietaireC;
	private TypeSuiviController typeSuiviC;
	private MaintenanceController maintenanceC;
	private AProposController aProposC;
	private CentreDesImpotsController centreDesImpotsC;
	private HistoriqueController historiqueC;
	private PromoteurController promoteurC;
	private RubriqueController rubriqueC;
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
	 * The old and new reddition preparation controllers are held side by side, so each keeps its
	 * own state.
	 */
	private oldPreparationRedditionController oldPrepaReddC;
	private newPreparationRedditionController newPrepaReddC;
	private DepartLocataireController departLocataireC;
	private MouvementLocataireController mouvementLocataireC;
	public AppelLoyerMaitreController appelLoyerC;
	private ParametresMetierController parametresMetierC;
	private JournalController journalC;
	private EditionJournalController editionJournalC;
	private SidebarDynamicController sidebarDC;
	private ReglementLocataireController reglementLocataireC;
	private ValidationReglementLocataireController validationReglementLocataireC;
	private oldValidationRedditionController oldvalidReddC;
	private newValidationRedditionController newvalidReddC;
	private ParametreController parametreC;
	private ParametresComptaController parametresComptaC;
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
	private PreparationFraisProprietaireController preparationAcompteC;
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
	private StatistiquesController StatistiquesC;
	private SituationController situationC;
	/* Main App */
	private MainApp mainApp;
	/* LOADER POUR SIDEBAR */
	private FXMLLoader loader;
	/* AutoComplete ComboBox Rechercher */
	private ObservableList<ObjetDeRecherche> cbxData;
	/**
	 * Works on cbxData, so cbxData must be set before this listener is attached to cbxRechercher.
	 */
	private AutoCompleteComboBoxListener autoCompleteCbxRechercher;
	/* Event key F1 pour ouvrir la doc */
	private EventDoc eventDocF1;
	/**
	 * Each controller is paired with the GridPane of its screen. Both start as null explicitly, so
	 * a null view means that screen has not been built yet.
	 */
	public EditionHistoriqueController editionC = null;
	/**
	 * The view fields in these pairs are package-private and unannotated, so FXMLLoader does not
	 * inject them even if an FXML node has the same fx:id.
	 */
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
	public ClotureAnnuelleController ClotureC = null;
	GridPane ClotureView = null;

	/**
	 * -2 matches no index a ComboBox selection model reports: -1 means no selection, and 0 and up
	 * are rows. The first index read therefore always differs from this starting value.
	 */
	private int selectedIndexSociete = -2;
	private int selectedIndexAgence = -2;

	/* INIT HasMap des GUI pour switcher des onglets */
	private HashMap<String, Tab> hmOnglets;
	private Tab tabAccueil;
	/**
	 * A Stage can only be built on the JavaFX Application Thread. This initializer therefore
	 * requires the controller to be created on that thread, as FXMLLoader.load does when called
	 * from it.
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
	private GridPane moubementLocataireView;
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
	/**
	 * Holds the Societe chosen in the window. selectedIndexSociete tracks its index, starting at
	 * -2.
	 */
	@FXML
	private ComboBox<Societe> cbxSociete;
	/**
	 * Public but not annotated. FXMLLoader still injects public fields by fx:id, so this remains
	 * the Agence combo from the FXML, and outside classes can read it.
	 */
	public ComboBox<Agence> cbxAgence;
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
}
