package fr.evlanex.app.sidebar;
import fr.evlanex.app.aPropos.AProposController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.HistoriqueController;
import fr.evlanex.app.mail.BoiteEnvoiController;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.maintenance.MaintenanceController;
import fr.evlanex.app.parametre.ParametreController;
import fr.evlanex.app.utilisateur.DebloquerUtilisateurController;
import fr.evlanex.app.utilisateur.RangController;
import fr.evlanex.app.utilisateur.UtilisateurController;
import fr.evlanex.app.version.VersionController;
import fr.evlanex.gestion.appelLoyer.AppelLoyerMaitreController;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpotsController;
import fr.evlanex.gestion.collaborateur.CollaborateurController;
import fr.evlanex.gestion.departLocataire.DepartLocataireController;
import fr.evlanex.gestion.duplicataBordereauRemise.DuplicataBordereauRemiseController;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsController;
import fr.evlanex.gestion.editionDesRedditions.EditionRedditionController;
import fr.evlanex.gestion.impayesLocataires.ImpayesLocatairesController;
import fr.evlanex.gestion.locataire.ListeLocataireController;
import fr.evlanex.gestion.lot.ListeLotController;
import fr.evlanex.gestion.mailingLocataire.MailingLocataireController;
import fr.evlanex.gestion.mailingProprietaire.MailingProprietaireController;
import fr.evlanex.gestion.mouvementLocataire.MouvementLocataireController;
import fr.evlanex.gestion.parametre.ParametresMetierController;
import fr.evlanex.gestion.prelevementLocataire.PrelevementLocataireController;
import fr.evlanex.gestion.preparationReddition.newPreparationRedditionController;
import fr.evlanex.gestion.preparationReddition.oldPreparationRedditionController;
import fr.evlanex.gestion.promoteur.PromoteurController;
import fr.evlanex.gestion.proprietaire.ListeProController;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataireController;
import fr.evlanex.gestion.revenusFonciers.RevenusFonciersController;
import fr.evlanex.gestion.revenusFonciers.SaisieRevenusFonciersController;
import fr.evlanex.gestion.taxeOrduresMenageres.TaxeOrduresMenageresController;
import fr.evlanex.gestion.validationReddition.newValidationRedditionController;
import fr.evlanex.gestion.validationReddition.oldValidationRedditionController;
import fr.evlanex.gestion.validationReglementLocataire.ValidationReglementLocataireController;
import java.io.IOException;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.GridPane;

/**
 * Each chargement method loads one FXML screen into a fresh loader, then keeps its root GridPane
 * and its controller in this class's fields. Calling a method again builds a new view and a new
 * controller and replaces both references; the previous instances are no longer held here.
 */
public class SidebarController  implements Initializable {

	@FXML
	private GridPane monCompteView;

	@FXML
	private GridPane departLocataireView;

	@FXML
	private GridPane moubementLocataireView;

	@FXML
	private GridPane collaborateurView;

	@FXML
	private GridPane impayesLocatairesView;

	@FXML
	private GridPane appelLoyerView;

	@FXML
	private GridPane prelevementLocataireView;

	@FXML
	private GridPane taxeOrduresMenageresView;

	@FXML
	private GridPane parametresMetierView;

	@FXML
	private GridPane parametreView;

	@FXML
	private GridPane reglementLocataireView;

	@FXML
	private GridPane centreDesImpotsView;

	@FXML
	private GridPane validationReglementLocataireView;

	@FXML
	private GridPane prepaReddView;

	@FXML
	private GridPane validReddView;

	@FXML
	private GridPane debloquerUtilisateurView;

	@FXML
	private GridPane utilisateurView;

	@FXML
	private GridPane duplicataBordereauRemiseView;

	@FXML
	private GridPane mailingLocView;

	@FXML
	private GridPane mailingProView;

	@FXML
	private GridPane boiteEnvoiView;

	@FXML
	private GridPane editionDesAppelsView;

	@FXML
	private GridPane revenusFonciersView;

	@FXML
	private GridPane saisieRevenusFonciersView;

	@FXML
	private GridPane rangView;

	@FXML
	private GridPane editionDesRedditionsView;

	@FXML
	private GridPane versionView;

	@FXML
	private GridPane maintenanceView;

	@FXML
	private GridPane aProposView;

	@FXML
	private GridPane promoteurView;

	private MaintenanceController maintenanceC;

	private AProposController aProposC;

	private CentreDesImpotsController centreDesImpotsC;

	private HistoriqueController historiqueC;

	private PromoteurController promoteurC;

	private TaxeOrduresMenageresController taxeOrduresMenageresC;

	private oldPreparationRedditionController oldPrepaReddC;

	private newPreparationRedditionController newPrepaReddC;

	private DepartLocataireController departLocataireC;

	private MouvementLocataireController mouvementLocataireC;

	public AppelLoyerMaitreController appelLoyerC;

	private ParametresMetierController parametresMetierC;

	private ReglementLocataireController reglementLocataireC;

	private ValidationReglementLocataireController validationReglementLocataireC;

	private oldValidationRedditionController oldvalidReddC;

	private newValidationRedditionController newvalidReddC;

	private ParametreController parametreC;

	private DebloquerUtilisateurController debloquerUtilisateurC;

	private UtilisateurController utilisateurC;

	private VersionController versionC;

	private MailingLocataireController mailingLocC;

	private MailingProprietaireController mailingProC;

	private ImpayesLocatairesController impayesLocatairesC;

	private PrelevementLocataireController prelevementLocataireC;

	private BoiteEnvoiController boiteEnvoiC;

	private EditionDesAppelsController editionDesAppelsC;

	private RangController rangC;

	private EditionRedditionController editionDesRedditionsC;

	private RevenusFonciersController revenusFonciersC;

	private SaisieRevenusFonciersController saisieRevenusFonciersC;

	private DuplicataBordereauRemiseController duplicataBordereauRemiseC;

	private CollaborateurController collaborateurC;

	private MainApp mainApp;

	/**
	 * Holds only the loader of the most recent chargement call, since every method assigns a new
	 * FXMLLoader to it before loading.
	 */
	private FXMLLoader loader;

	/**
	 * These three screens keep their controllers in public fields and their views in
	 * package-private fields; all stay null until the matching chargement method has run.
	 */
	public ListeProController ListeProC = null;

	GridPane ListeProView = null;

	public ListeLotController ListeLotC = null;

	GridPane ListeLotView = null;

	public ListeLocataireController ListeLocataireC = null;

	GridPane ListeLocataireView = null;



	/**
	 * Only IOException is caught. If getResource finds no file, the location is null and load
	 * fails with an unchecked exception instead.
	 */
	public void chargementFicheTaxeOrduresMenageres() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/taxeOrduresMenageres/taxeOrduresMenageres.fxml"));
		try {
			// The root element of the FXML must be a GridPane, otherwise this cast throws
			// ClassCastException, which the catch below does not handle.
			taxeOrduresMenageresView = (GridPane) loader.load();
		} catch (IOException ex) {
			// After a failed load the view field keeps its previous value, and execution continues
			// to the controller lookup below.
			ExceptionManager.showException(ex);
		}
		// On a failed load the fresh loader has no controller, so this field is set to null rather
		// than kept from an earlier call.
		taxeOrduresMenageresC = loader.<TaxeOrduresMenageresController> getController();
	}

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

	public void chargementFicheMouvementLocataire() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/mouvementLocataire/mouvementLocataire.fxml"));
		try {
			moubementLocataireView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		mouvementLocataireC = loader.<MouvementLocataireController> getController();
	}

	/**
	 * Returns the controller so the caller can drive the screen directly; the result is null when
	 * the FXML could not be loaded.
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
	 * Returns the controller like chargementFicheAppelLoyer, with the same null result when
	 * loading fails.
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
	 * The account screen is the historique FXML, so its controller is stored in historiqueC while
	 * its view goes into monCompteView.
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

	public void chargementFicheParametre() {
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/parametre/parametre.fxml"));
		try {
			parametreView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		parametreC = loader.<ParametreController> getController();
		// Runs only after the load, because the controller exists only once the FXML has been
		// read. mainApp must be set before this call, and a failed load leaves parametreC null
		// here.
		parametreC.setMainStage(mainApp.getMainStage());
	}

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
	 * The old and new validation screens share validReddView, so whichever was loaded last is the
	 * one held there. Only oldvalidReddC is updated; newvalidReddC keeps whatever it held before.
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
	 * Overwrites the same validReddView as the old variant and updates only newvalidReddC.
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
	 * The old and new preparation screens share prepaReddView, so the last one loaded replaces the
	 * other. Only oldPrepaReddC changes here.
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
	 * Overwrites the same prepaReddView as the old variant and updates only newPrepaReddC.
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
		// contrat must not be null, since equals is called on it. It is matched case-sensitively
		// against "Tous", "Oui" and "Non".
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/gestion/impayesLocataires/impayesLocataires.fxml"));
		try {
			impayesLocatairesView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		impayesLocatairesC = loader.<ImpayesLocatairesController> getController();
		// The selection index assumes cbxGLI lists its items in the order Tous, Oui, Non. For
		// example, "Oui" selects index 1. Any other value of contrat leaves the combo box on its
		// default and skips the refresh.
		if(contrat.equals("Tous")){
			impayesLocatairesC.cbxGLI.getSelectionModel().select(0);
			// The refresh has to follow the selection so the list is filtered with the chosen
			// value. The selection is made before the screen is shown.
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
		loader = new FXMLLoader();
		loader.setLocation(getClass().getResource("/fr/evlanex/app/mail/boiteEnvoi.fxml"));
		try {
			boiteEnvoiView = (GridPane) loader.load();
		} catch (IOException ex) {
			ExceptionManager.showException(ex);
		}
		boiteEnvoiC = loader.<BoiteEnvoiController> getController();
	}
}
