package fr.evlanex.app.sidebar;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.main.MainApp;
import fr.evlanex.app.onglet.OngletUtilisateur;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataireController;
import java.util.HashMap;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;

/**
 * Sidebar handlers that open the main workspace tabs. Every handler does nothing while the server
 * is unavailable, and opens at most one tab per title: it selects the existing tab instead of
 * building a second one.
 */
public class SidebarController implements Initializable {
	
	private ReglementLocataireController reglementLocataireC;
	
	//Main
	private MainApp mainApp;
	/**
	 * Open tabs keyed by their title, so the title string in each handler is also its lookup key.
	 * A title typed differently in two places creates a second tab.
	 */
	private HashMap<String, Tab> hmOnglets;
	/**
	 * The home tab is tracked on its own rather than in hmOnglets, and is cleared by its own close
	 * handler.
	 */
	private Tab tabAccueil;

	
	/**
	 * Injected by FXMLLoader by matching fx:id. Each handler reuses the same node as the content
	 * of the tab it creates.
	 */
	@FXML private GridPane monCompteView;
	@FXML private GridPane accueilView;
	@FXML private GridPane indiceView;
	@FXML private GridPane desarchiverSupprimerView;
	@FXML private GridPane revisionView;
	@FXML private GridPane taxeOrduresMenageresView;
	@FXML private GridPane parametreView;
	@FXML private GridPane reglementLocataireView;
	@FXML private GridPane validationReglementLocataireView;
	@FXML private GridPane journalView;
	@FXML private GridPane regularisationDeChargeView;
	@FXML private GridPane prepaReddView;
	@FXML private GridPane validReddView;
	@FXML private GridPane societeView;
	@FXML private GridPane agenceView;
	@FXML private GridPane duplicataBordereauRemiseView;
	@FXML private GridPane revenusFonciersView;
	@FXML private GridPane saisieRevenusFonciersView;
	@FXML private GridPane editionDesRedditionsView;
	@FXML private GridPane versionView;

	@FXML
	public void afficherPrepaReddition(ActionEvent event) {
		// Stays true, meaning the new module, unless no reddition exists yet and the user answers
		// NO. When a reddition already exists, the new module is used without asking.
		boolean choix = true;
		if(ReseauController.getMyInstance().isServeurDispo()) {
			if(!DAOFactory.getPreparationRedditionDAO().existReddition()) {
				MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous utiliser le nouveau module redditions ? \nCelui-ci peut comporter des erreurs, merci de nous les signaler.",ButtonType.YES,ButtonType.NO);	
				alert.showAndWait();
				if(alert.getResult().equals(ButtonType.NO))choix = false;
			}
			// NO leads to the old loader, chargementFicheoldPrepaReddition.
			if(choix == false) {
				// The server is checked again here because showAndWait blocks until the user
				// answers the dialog.
				if(ReseauController.getMyInstance().isServeurDispo()) {
					String name = "PREPARATION REDDITION";
					// Assumes the root layout's first child is a SplitPane whose second item is
					// the TabPane. Any other layout fails here with a ClassCastException.
					TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
					Tab tab = hmOnglets.get(name);
					if(tab == null) {
						// The open-tab record is created only after this check passes, and before
						// the view is loaded.
						if(verifierRedditionOuvrable()) {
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
								// Only the new-module tab gets this id. The old-module tab has
								// none.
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
		// Same rule as the preparation: the question is asked only when no reddition exists, and
		// NO selects the old module.
		boolean choix = true;
		if(ReseauController.getMyInstance().isServeurDispo()) {
			if(!DAOFactory.getPreparationRedditionDAO().existReddition()) {
				MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous utiliser le nouveau module redditions ? \nCelui-ci peut comporter des erreurs, merci de nous les signaler.",ButtonType.YES,ButtonType.NO);	
				alert.showAndWait();
				if(alert.getResult().equals(ButtonType.NO))choix = false;
			}
			// Uses the same "REDDITION" label as the preparation tab, so this record stands for
			// either screen.
			OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REDDITION");
			// Called without an event: the preparation tab is closed before opening the validation
			if(event == null) {
				DAOFactory.getOngletOuvertDAO().delete(onglet);
				fermerOnglet("PREPARATION REDDITION");
			}
			// When called without an event, the preparation tab is already closed at this point.
			// If verifierRedditionOuvrable then fails, neither screen is left open.
			if(choix == false) {
				if(ReseauController.getMyInstance().isServeurDispo()) {
					
					String name = "VALIDATION REDDITION";
					TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
					Tab tab = hmOnglets.get(name);
					if(tab == null) {
						if(verifierRedditionOuvrable()) {
							// Recreates the record deleted above, now for the validation tab.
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
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
					// Whatever find returned is replaced here. A fresh record is created each time
					// a new tab opens.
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
	
	public void afficherTaxeOrduresMenageres(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "TAXE ORDURES MENAGERES";
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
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
			OngletUtilisateur onglet = DAOFactory.getOngletOuvertDAO().find(name);
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				// The open-tab record is created only if this check passes. Otherwise nothing
				// opens and nothing is recorded.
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
			String name = "SUPPR. REG. LOCATAIRE";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			Tab tab = hmOnglets.get(name);
			if(tab == null) {
				// Gated under the REGLEMENTS LOCATAIRE name, the same as the entry tab.
				if(verifierRedditionOuverte("REGLEMENTS LOCATAIRE")) {
					// This label ends in "LOCATAIRES", so it does not match the "REGLEMENTS
					// LOCATAIRE" record that the other handlers create and delete.
					OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REGLEMENTS LOCATAIRES");
					DAOFactory.getOngletOuvertDAO().create(onglet);
					// Loads the same form as REGLEMENTS LOCATAIRE. The state must be set after
					// loading, so that the loaded form runs in deletion mode.
					chargementFicheReglementLocataire();
					reglementLocataireC.setState("Suppression");
					// Same GridPane as the REGLEMENTS LOCATAIRE tab. A JavaFX node can sit in only
					// one place in the scene graph at a time.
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
			// Uses the entry tab's label, so deleting it below releases the entry tab's record,
			// and creating it later takes that record over for validation.
			OngletUtilisateur onglet = new OngletUtilisateur(Historique.getMyInstance().getUtilisateur(),"REGLEMENTS LOCATAIRE");
			// A null event means a programmatic call. The entry tab and its record are removed
			// before the validation tab opens.
			if(event == null) {
				DAOFactory.getOngletOuvertDAO().delete(onglet);
				fermerOnglet("REGLEMENTS LOCATAIRE");
			}
			if(tab == null) {
				// If this check fails after the block above ran, the entry tab stays closed and no
				// validation tab opens.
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
		if(ReseauController.getMyInstance().isServeurDispo()) {
			String name = "ACCUEIL";
			TabPane tpMain = (TabPane) ((SplitPane)mainApp.getRootLayout().getChildren().get(0)).getItems().get(1);
			// Null both before the first opening and after the tab is closed, so closing and
			// reopening rebuilds the view.
			if(tabAccueil == null) {
					chargementAccueil();
					tabAccueil = new Tab(name,accueilView);
					tabAccueil.setOnCloseRequest(new EventHandler<Event>() {

						@Override
						public void handle(Event event) {
							// Clears the field so the next click builds a new home tab instead of
							// selecting a closed one.
							tabAccueil = null;
						}
					});
					// No setEventForTab here. The close handler above does the tracking for this
					// tab instead.
					manageTab(tabAccueil);	
			} else {
				tpMain.getSelectionModel().select(tabAccueil);
			}
		}
	}
	
	@FXML
	private void afficherParametres(ActionEvent event) {
		if(ReseauController.getMyInstance().isServeurDispo()) {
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
	
}
