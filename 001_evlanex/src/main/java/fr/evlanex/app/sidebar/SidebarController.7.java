package fr.evlanex.app.sidebar;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.CMDTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.editionDesAppels.EditionDesAppelsController;
import fr.evlanex.gestion.operationComptable.OperationComptableController;
import fr.evlanex.gestion.prelevementHonoraire.PrelevementHonoraireController;
import java.util.HashMap;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * This class opens each sidebar entry as a tab in the main TabPane. It keeps at most one tab per
 * title in this client; a second click only selects the existing tab. Some entries also hold a
 * shared record, so that only one user at a time can work in them.
 */
public class SidebarController implements Initializable {


	/**
	 * 
	 * Les controleurs
	 */
	private OperationComptableController operationComptableC;
	/**
	 * These controllers are handed back to callers by the matching afficher methods.
	 */
	private PrelevementHonoraireController prelevementHonoraireC;
	private EditionDesAppelsController editionDesAppelsC;
	//Lien vers le controleur central
	private MainApp mainApp;

	//Pour gérer la fermeture, suppression des onglets et les doublons
	private HashMap<String, Tab> hmOnglets;

	/**
	 * * 
	 * LES ONGLETS FXML
	 */
	@FXML
	private GridPane rubriqueView;
	/**
	 * Each view is a single node injected once by FXMLLoader and reused every time its tab is
	 * built. A JavaFX node can have only one parent, so a view can sit in only one tab at a time.
	 */
	@FXML
	private GridPane fournisseurView;
	@FXML
	private GridPane planComptableView;
	@FXML
	private GridPane factureView;
	@FXML
	private GridPane validationFactureView;
	@FXML
	private GridPane departLocataireView;
	@FXML
	private GridPane paiementFactureView;
	@FXML
	private GridPane historiqueFactureView;
	/**
	 * FXMLLoader injects this field by matching its name to the fx:id in the FXML, so the spelling
	 * must stay as it is unless the FXML changes with it.
	 */
	@FXML
	private GridPane moubementLocataireView;
	@FXML
	private GridPane appelLoyerView;
	@FXML
	private GridPane parametresMetierView;
	@FXML
	private GridPane parametresComptaView;
	@FXML
	private GridPane editionJournalView;
	@FXML
	private GridPane operationComptableView;
	@FXML
	private GridPane prelevementHonoraireView;
	@FXML
	private GridPane grandLivreGeneralView;
	@FXML
	private GridPane grandLivreAuxiliaireView;
	@FXML
	private GridPane balanceGeneraleView;
	@FXML
	private GridPane balanceAuxiliaireView;
	@FXML
	private GridPane editionDesAppelsView;
	@FXML
	private GridPane organismeView;
	@FXML
	private GridPane virementOrganismeView;



	/**
	 * Permet d'ouvrir l'onglet Organismes
	 */
	@FXML
	public void afficherFicheOrganisme() {

		// Nothing happens when the server is not available, and the user gets no message from this
		// method. The TabPane lookup that follows assumes the root layout's first child is a
		// SplitPane whose second item is the main TabPane. Any other layout fails with a cast or
		// index exception.
		if (ReseauController.getMyInstance().isServeurDispo()) {
			//nom de l'onglet
			String name= "ORGANISMES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			// Open tabs are keyed by their title string in hmOnglets. A null result means this
			// client has no such tab, and the name must stay identical wherever the map is filled
			// or cleared.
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

		// The organism transfer tab follows the same rule as VALIDATION FACTURES: a reddition
		// check, then a shared record.
		if (ReseauController.getMyInstance().isServeurDispo()) {


			//nom de l'onglet
			String name= "VIREMENTS ORGANISMES";

			//tpMain devient la référence du TabPane principal
			TabPane tpMain = (TabPane) ((SplitPane) mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);

			//on récupère la référence vers l'onglet s'il est déjà ouvert sinon tab = null
			Tab tab = hmOnglets.get(name);

			if (tab == null) {

				//vérification de la reddition ouverte avant l'ouverture de l'onglet
				if (verifierRedditionOuverte(name)) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The shared record is written before the controllers are loaded and the tab
					// is built. The same OngletUtilisateur instance is passed to setEventForTab,
					// so the close handling refers to exactly this record.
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

			// The reddition check and the shared record apply only when the tab is not already
			// open in this client.
			if (tab == null){

				//vérification de la reddition ouverte avant l'ouverture de l'onglet
				if (verifierRedditionOuverte(name)) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The record is created before the tab, and the same instance is given to
					// setEventForTab for the close handling.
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

			// The shared record is looked up on every click, even when this client already has the
			// tab open. Any record found blocks the opening, whichever user it names, so a record
			// left from an earlier session of the same user also blocks it.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);

			// A local tab takes priority over the shared record. Reselecting a tab this client
			// already owns is never blocked.
			if (tab == null){

				//l'onglet ne doit pas être déjà ouvert par un autre utilisateur
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The record is written only after the lookup found none, so between that
					// lookup and this write another client can still write its own record.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFichePaiementFacture();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, paiementFactureView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					manageTab(tab);
				} else {
					// The message names the user held by the record found, by surname then first
					// name.
					MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION,
							"Impossible d'ouvrir le menu " + name + ".\nL'utilisateur " + 
									onglet.getUtilisateur().getNom() + " "+ onglet.getUtilisateur().getPrenom() + " " + 
									"l'a déjà ouvert.");
					// showAndWait blocks this handler until the user closes the alert.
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

			// The lookup is done before the local check, so a tab already open in this client is
			// simply selected, even though a record exists for it.
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);

			if (tab == null){

				//l'onglet ne doit pas être déjà ouvert par un autre utilisateur
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The record is written only after the lookup found none. The same instance
					// goes to setEventForTab.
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
				tab = new Tab(name, moubementLocataireView);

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

			if (tab == null){

				//concurrence des rédactions d'appel de loyers
				if (onglet == null) {
					//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
					onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), name);
					// The record is written only after the lookup found none. The same instance
					// goes to setEventForTab.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheAppelLoyer();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, appelLoyerView);
					// This is the only tab given an id here. Any lookup of this tab by id depends
					// on this exact string.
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

		// The field is returned as it stands, even when the server check fails or the tab was
		// already open and nothing was loaded.
		return editionDesAppelsC;

	}

	/**
	 * Permet d'afficher l'onglet Edition Journal
	 */
	@FXML
	public void afficherFicheEditionJournal() {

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
					// The record carries the literal "OPERATION COMPTABLE", so renaming the tab
					// means changing both strings.
					DAOFactory.getOngletOuvertDAO().create(onglet);

					//On crée les contrôleurs associé à l'onglet
					chargementFicheOperationComptable();

					//Création de l'onglet et passage en paramètre du fichier FXML associé
					tab = new Tab(name, operationComptableView);

					//Permet de gérer les eventOnClose spécifique à l'onglet
					setEventForTab(tab, name, onglet);

					// The tab is added only after the reddition check passed and the record was
					// written.
					manageTab(tab);
				}
			}else{
				//selection de l'onglet
				tpMain.getSelectionModel().select(tab);


			}

		}

		// The field is returned as it stands, including when the server is unavailable or the
		// reddition check refused the opening.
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

			// This tab writes its shared record without a reddition check and without looking for
			// an existing record. A second user can therefore open it while another already has it
			// open.
			if (tab == null){

				//Ajout de l'utilisateur dans la liste des utilisateurs qui ont un onglet ouvert
				OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(), "PRELEVEMENT HONORAIRES");
				// The record uses the literal "PRELEVEMENT HONORAIRES", which must stay identical
				// to name.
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
		// The field is returned as it stands, including when the server is unavailable and nothing
		// was opened.
		return prelevementHonoraireC;

	}

	/**
	 * Ouverture du site web en lançant une commande cmd
	 */
	@FXML
	private void afficherSiteWeb(ActionEvent event) {

		// This starts the browser through the Windows command interpreter, so it works only where
		// cmd is available.
		CMDTools.executeCommand("cmd /c start http://www.editeur-logiciel.example");
	}


}
