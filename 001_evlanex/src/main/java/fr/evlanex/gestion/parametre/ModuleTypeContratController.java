/*
 * Runs the JavaFX form for TypeContrat records. Each contract type has a label, a Rubrique and a
 * ModeCalculContrat, chosen through two extra combos filled alongside the type list. The flow of
 * details, ajouter, annuler, valider and supprimer follows the other parameter forms, with the
 * inherited action field choosing create or update. Deletion is refused with a warning when a
 * T_CONTRAT_CON row references the type through TCO_Num. A keyboard listener can enable Valider
 * while a new type is being typed.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.ModeCalculContrat;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * 
 * @category Module de gestion des types contrat.
 */
public class ModuleTypeContratController extends FicheController {

	@FXML
	public Label lblError;
	@FXML
	public Button btnAnnuler;
	@FXML
	public Button btnSupprimer;
	@FXML
	public Button btnValider;
	@FXML
	public ComboBox<TypeContrat> cbxTypeContrat;
	@FXML
	public Button btnAjout;
	@FXML
	public ComboBox<Rubrique> cbxRubrique;
	@FXML
	public GridPane gpTypeContrat;
	@FXML
	public TextFieldLimited tfLibelle;
	@FXML
	public GridPane gpParametre;
	public ComboBox<ModeCalculContrat> cbxModeCalcul;
	/**
	 * Both DAOs are set in factoryDAO, which must run before majComboBox reads their lists.
	 */
	private DAO<TypeContrat> myTypeContratDAO;
	private DAO<Rubrique> myRubriqueDAO;
	/**
	 * This is the combo's selected object when one is picked, so edits change that instance until
	 * the combos are reloaded.
	 */
	private TypeContrat myTypeContrat;
	private List<TextFieldLimited> listTf;
	private List<ComboBox> listCbx;
	private List<Button> listBtn;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		super.initialize(url, rb);

		addGridPanesToClear();

		factoryDAO();
		majComboBox();
		eventForm();
		dynamicController();
	}

	/**
	 * Ajout des GridPan à vider dans listGp.
	 */
	@Override
	protected void addGridPanesToClear() {

		listGp.add(gpTypeContrat);
	}

	@Override
	protected void factoryDAO() {

		myTypeContratDAO = DAOFactory.getTypeContratDAO();
		myRubriqueDAO = DAOFactory.getRubriqueDAO();
	}

	@Override
	protected void majComboBox() {
		// Type and rubrique lists are cleared and refilled from their DAOs. This runs at startup
		// and after each save or delete.
		cbxTypeContrat.getItems().clear();
		cbxTypeContrat.getItems().addAll(myTypeContratDAO.getListeObj());
		cbxRubrique.getItems().clear();
		cbxRubrique.getItems().addAll(myRubriqueDAO.getListeObj());
		cbxModeCalcul.setItems(FXCollections.observableList(ModeCalculContrat.getListe()));
		// Each refresh selects the first calculation mode again, so after a save or delete the
		// mode shows the first entry until a record is loaded.
		cbxModeCalcul.getSelectionModel().selectFirst();

		// Only the type combo is reset; the rubrique combo keeps its items and is left as
		// refilled.
		resetCbx(cbxTypeContrat);
	}

	@Override
	protected void dynamicController() {
		ParametresMetierDynamicController moduleTypeContratDC = new ParametresMetierDynamicController();
		listTf = new ArrayList<>();
		listCbx = new ArrayList<>();
		listBtn = new ArrayList<>();

		listTf.add(tfLibelle);

		listCbx.add(cbxTypeContrat);
		listCbx.add(cbxRubrique);
		// All three combos go to resizeForm along with the single text field.
		listCbx.add(cbxModeCalcul);

		listBtn.add(btnValider);
		listBtn.add(btnAnnuler);
		listBtn.add(btnSupprimer);

		moduleTypeContratDC.resizeForm(gpParametre, gpTypeContrat, listCbx, listTf, listBtn);
	}



	/**
	 * Vérifie le contrôle validator.
	 */
	@Override
	protected void validator() {
		ModuleTypeContratValidatorController moduleTypeContrat = new ModuleTypeContratValidatorController(tfLibelle);

		moduleTypeContrat.createValidatorControls();
		moduleTypeContrat.validateControls(lblError, btnValider);
	}

	/**
	 * Gestion événementiel du formulaire au saisie du clavier.
	 */
	@Override
	protected void eventForm() {
		final ChangeListener tfLibelleListener = (ChangeListener<String>) (observable, oldValue, newValue) -> {
			// Enables Valider only when the label becomes exactly 2 characters long in create
			// mode. For example, "AB" enables it, while "A" or "ABC" typed afterwards change
			// nothing here.
			if (tfLibelle.getText().length() == 2 && action.equals("create")) {
				btnValider.setDisable(false);
			}
		};
		tfLibelle.textProperty().addListener(tfLibelleListener);
	}

	@Override
	protected void historiqueUtilisateur() {
	}

	/**
	 * Détails de l'objet TypeContrat sélectionné, affiche les champs correspondants.
	 */
	@FXML
	public void details() {
		if (cbxTypeContrat.getSelectionModel().getSelectedIndex() != -1) {
			super.details(gpTypeContrat);
			// The selected item is used directly and not fetched again from the DAO.
			myTypeContrat = cbxTypeContrat.getSelectionModel().getSelectedItem();
			detailsTypeContrat();
		}

	}

	/**
	 * Ajouter un nouvel objet TypeContrat.
	 */
	@FXML
	public void ajouter() {
		super.ajouter(gpTypeContrat);

		resetCbx(cbxTypeContrat);
		myTypeContrat = new TypeContrat();
		cbxTypeContrat.setDisable(true);
		// Index -1 clears the rubrique selection so a new type starts without one; the calculation
		// mode keeps its current choice.
		cbxRubrique.getSelectionModel().select(-1);
		validator();
	}

	/**
	 * Annuler les actions en cours et remet le formulaire à zéro.
	 */
	@FXML
	public void annuler() {
		super.annuler(gpTypeContrat, listGp);
		resetCbx(cbxTypeContrat);
		cbxTypeContrat.setDisable(false);

	}

	/**
	 * Procedure Valider.
	 */
	@FXML
	public void valider() {
		// Goes ahead only if the validator left lblError empty.
		if (lblError.getText().equals("")) {
			updateOrCreate();
			super.valider(gpTypeContrat, listGp);
			cbxTypeContrat.setDisable(false);
		}
	}

	/**
	 * Supprimer un objet TypeContrat.
	 */
	@FXML
	public void supprimer() {
		// Refuses deletion while any T_CONTRAT_CON row references this type through TCO_Num;
		// otherwise the parent step, the DAO delete and a reload run in that order.
		if (!DAOModule.isLinked(myTypeContrat.getNum(), "TCO_Num", "T_CONTRAT_CON")) {
			super.supprimer(myTypeContratDAO, myTypeContrat, gpTypeContrat, listGp);
			myTypeContratDAO.delete(myTypeContrat);
			majComboBox();
		} else {
			MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
			alertSuppr.setContentText("Cette catégorie est associée à des individus, désassociez la pour pouvoir la supprimer.");
			alertSuppr.showAndWait();
		}
	}

	@Override
	protected void updateOrCreate() {
				
		majObjTypeContrat();
		// On create, the returned object replaces the local one so a later update acts on the
		// stored record.
		if (action.equals("create"))
			myTypeContrat = myTypeContratDAO.create(myTypeContrat);
		else
			myTypeContratDAO.update(myTypeContrat);
		// After the first save the form stays in update mode, so pressing Valider again does not
		// create a duplicate.
		action = "update";
		majComboBox();
	}

	private void majObjTypeContrat() {
		myTypeContrat.setLibelle(tfLibelle.getText());
		// With no rubrique selected, as after ajouter, getSelectedItem returns null and that null
		// is stored in the record.
		myTypeContrat.setRubrique(cbxRubrique.getSelectionModel().getSelectedItem());
		myTypeContrat.setModeCalculContrat(cbxModeCalcul.getSelectionModel().getSelectedItem());
	}

	private void detailsTypeContrat() {
		tfLibelle.setText(myTypeContrat.getLibelle());
		// The stored rubrique and mode are selected in their combos, and then the label is
		// validated.
		cbxRubrique.getSelectionModel().select(myTypeContrat.getRubrique());
		cbxModeCalcul.getSelectionModel().select(myTypeContrat.getModeCalculContrat());
		
		validator();
	}
}
