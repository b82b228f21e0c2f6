package fr.evlanex.gestion.rapprochementBancaire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.VueFlottanteDynamicController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Floating window listing candidate entry lines. The button on each row toggles that line's
 * lettrage between inputUser and empty.
 */
public class LettrageViaMontantController extends FicheController{

	@FXML private GridPane gpFiche;
	@FXML private GridPane gpDetails;
	@FXML private TableView<LigneEcritureDetaillee> tvRapprochementBancaire;
	@FXML private TableColumn<LigneEcritureDetaillee, Integer> colNum;
	@FXML private TableColumn<LigneEcritureDetaillee, String> colDate;
	@FXML private TableColumn<LigneEcritureDetaillee, String> colLibelle;
	@FXML private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colDebit;
	@FXML private TableColumn<LigneEcritureDetaillee, BigDecimalCompta> colCredit;
	@FXML private TableColumn<LigneEcritureDetaillee, String> colJournal;
	@FXML private TableColumn<LigneEcritureDetaillee, String> colLettrage;
	@FXML private TableColumn<LigneEcritureDetaillee, Boolean> colLettrageRapide;
	
	private String inputUser;
	private ObservableList<LigneEcritureDetaillee> listeLignesEcriture;
	
    private RapprochementBancaireController rapprochementBancaireController;
	
	@Override
	public void initialize(URL url, ResourceBundle rb){
		super.initialize(url, rb);

		//Ajout de la gridPane au clear selectif
		addGridPanesToClear();
    	//Initialisation des DAO
		factoryDAO();	
    	//Chargement des comboBox
		majComboBox();
		eventForm();
		historiqueUtilisateur();
		// Runs after addGridPanesToClear, so listGp already holds gpDetails when resizeForm uses
		// it.
		dynamicController();
		//Initialisation et paramétrage de la table de facilitateur de lettrage
		initializeTvRapprochementBancaire();
	}


	@Override
	protected void addGridPanesToClear() {
		listGp.add(gpDetails);
	}

	@Override
	protected void factoryDAO() {
		
	}

	@Override
	protected void majComboBox() {
		
	}
	
	@FXML private void supprimer(ActionEvent event) {
		
	}

	@FXML
	private void annuler(ActionEvent event) {
		
	}
	
	/**
	 * Boutton qui valide le lettrage et ferme la fenêtre, et désactive les variables fenêtre et controller
	 * @param event
	 */
	@FXML
    private void valider(ActionEvent event) {
    	//On recupere la stage
		Stage stage = (Stage) gpDetails.getScene().getWindow();
		//on le stocke dans l'instance de lettrageViaMontant a null et dans la variable lettrageViaMontantView de rab
		rapprochementBancaireController.lettrageViaMontantC = null;
		rapprochementBancaireController.lettrageViaMontantView = null;
        // Refresh de la table et des soldes
		rapprochementBancaireController.refreshCompta(null);
		//Fermeture de la fenetre
		stage.close();
	}

	@Override
	protected void dynamicController() {
		VueFlottanteDynamicController lettrageDC = new VueFlottanteDynamicController();
		lettrageDC.resizeForm(listGp, gpFiche);
		// Columns share the table width instead of scrolling horizontally.
		tvRapprochementBancaire.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}

	@Override
	protected void validator() {
		
	}


	@Override
	protected void eventForm() {
		
	}


	@Override
	protected void historiqueUtilisateur() {
		
	}


	@Override
	protected void updateOrCreate() {
		
	}
	
	/**
	 * Initialise le tvRapprochementBancaire
	 */
	private void initializeTvRapprochementBancaire() {		
		// These factories follow getLecriture() and getLeJournal(), so every listed line must have
		// an entry with a journal.
		colNum.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>((cellData.getValue().getLecriture().getNum())));
		colJournal.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLecriture().getLeJournal().getCode()));
		colLibelle.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLib()));
		colDate.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLecriture().getDateEcritureString()));
		colCredit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>((cellData.getValue().getMontantCredit())));
		colDebit.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>((cellData.getValue().getMontantDebit())));
		colLettrage.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().getLettrage()));
		//On attribue le controller du clik du bouton lettrage rapide
		colLettrageRapide.setCellFactory(new Callback<TableColumn<LigneEcritureDetaillee, Boolean>, TableCell<LigneEcritureDetaillee, Boolean>>() {

			@Override
			public TableCell<LigneEcritureDetaillee, Boolean> call(TableColumn<LigneEcritureDetaillee, Boolean> column) {
				return new ButtonCell();
			}
		});
	}
	
	/**
	 * Classe de construction de bouton du tv
	 *
	 */
	private class ButtonCell extends TableCell<LigneEcritureDetaillee, Boolean> {

		final Button cellButton = new Button();

		ButtonCell(){
			cellButton.getStyleClass().add("btn");
			cellButton.setGraphic(new ImageView("/fr/evlanex/app/image/glyphicons/pen_inactif.png"));
			//Action au clic sur le boutton
			cellButton.setOnAction(new EventHandler<ActionEvent>(){
				@Override
				public void handle(ActionEvent t) {
					// The row is taken by index in the table's current items, which are the list
					// given to setListeLignesEcriture.
					LigneEcritureDetaillee lec = getTableView().getItems().get(getIndex());
					//Si la ligne est déjà lettrée avec ce lettrage
					if (lec.getLettrage() != null && lec.getLettrage().trim().equals(inputUser)){
						//On la délettre
						lec.setLettrage("");
					//sinon
					} else {
						//On lettre
						lec.setLettrage(inputUser);
					}
					//update dans la base
					DAOFactory.getLigneEcritureDAO().update(lec);
					//refresh de la tv
					tvRapprochementBancaire.refresh();
					//update des soldes
					rapprochementBancaireController.majSoldes();
				}
			});
		}

		@Override
		protected void updateItem(Boolean t, boolean empty) {
			super.updateItem(t, empty);
			// Empty padding rows get no button, so handle is reached only for rows that hold a
			// line.
			if (!empty) {
				setGraphic(cellButton);
			} else {
				setGraphic(null);
			}
		}
	}


	/**
	 * Setter de la valeur inputUser
	 * @param inputUser
	 */
	public void setInputUser(String inputUser) {
		// Must be set before any button is clicked. Every toggle compares against this value.
		this.inputUser = inputUser;
	}


	/**
	 * Setter de la liste des lignes / ecritures pour le tvRapprochementBancaire
	 * @param listeLignesEcriture
	 */
	public void setListeLignesEcriture(ObservableList<LigneEcritureDetaillee> listeLignesEcriture) {
		this.listeLignesEcriture = listeLignesEcriture;
		tvRapprochementBancaire.setItems(listeLignesEcriture);
	}

	
	/**
	 * Setter de l'instance du controller de rapprochementBancaire de la fenêtre qui a appelé le lettrage par montant
	 * @param rapprochementBancaireController instance du controller
	 */
	public void setRapprochementBancaireController(RapprochementBancaireController rapprochementBancaireController) {
		this.rapprochementBancaireController = rapprochementBancaireController;
	}
}
