/*
 * Runs a JavaFX form for browsing, adding, editing and deleting TypeCharge records picked from a
 * combo box. initialize fills in the grid to clear, gets the DAO, loads the combo, attaches a
 * keyboard listener and sizes the form, in that order. The action field inherited from
 * FicheController is shared by these methods: the listener checks it, and updateOrCreate uses it
 * to choose between creating and updating. Picking an entry reloads its record from the DAO by
 * identifier. Validation rules are rebuilt each time a record is loaded or a new one is started.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleTypeChargeController extends FicheController {

	@FXML
	private GridPane gpParametre;
	@FXML
	private ComboBox cbxTypeCharge;
	@FXML
	private Button btnAjoutTypeCharge;
	@FXML
	private ImageView imgvAjout;
	@FXML
	private GridPane gpTypeCharge;
	@FXML
	private TextFieldLimited tfTypeCharge;
	@FXML
	private Label lblError;
	@FXML
	private Button btnAnnuler;
	@FXML
	private ImageView imgvAnnuler;
	@FXML
	private Button btnSupprimer;
	@FXML
	private ImageView imgvSupprimer;
	@FXML
	private Button btnValider;
	@FXML
	private ImageView imgvValider;

	/**
	 * Set in factoryDAO; every find, create, update and delete in this form goes through it, and
	 * updateCbx reads from it to refill the combo.
	 */
	private DAO<TypeCharge> myTypeChargeDao;
	/**
	 * Record shown or being edited: fetched by details, replaced by a new empty object in ajouter,
	 * and replaced again by the object create returns.
	 */
	private TypeCharge myTypeCharge;
	/**
	 * Combo entry picked last; its getTpiNum value is the key given to find.
	 */
	private MyIdentifiant identifiantSelect;
	private ParametresMetierDynamicController moduleTypeChargeDC;
	/**
	 * These three lists are built in dynamicController and only passed on to resizeForm.
	 */
	private List<TextFieldLimited> listTf;
	private List<ComboBox> listCbx;
	private List<Button> listBtn;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Parent initialisation runs first, and the hooks below then fill in this form's own
		// parts.
		super.initialize(url, rb);

		addGridPanesToClear();

		// Must come before majComboBox, which hands myTypeChargeDao to updateCbx; in the other
		// order the combo would be loaded from a null DAO.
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

		listGp.add(gpTypeCharge);
	}

	@Override
	protected void factoryDAO() {

		myTypeChargeDao = DAOFactory.getTypeChargeDAO();
	}

	@Override
	protected void majComboBox() {

		// The combo is filled from the DAO and then reset. updateCbx is called again after each
		// save and delete so the list follows the stored data.
		updateCbx(cbxTypeCharge, myTypeChargeDao);
		resetCbx(cbxTypeCharge);

	}

	@Override
	protected void dynamicController() {
		// Local helper used only for the single resizeForm call below.
		ParametresMetierDynamicController moduleTypeChargeDC = new ParametresMetierDynamicController();
		listTf = new ArrayList<>();
		listCbx = new ArrayList<>();
		listBtn = new ArrayList<>();

		listTf.add(tfTypeCharge);		
		
		listCbx.add(cbxTypeCharge);				

		listBtn.add(btnValider);
		listBtn.add(btnAnnuler);
		listBtn.add(btnSupprimer);

		// resizeForm gets the outer grid, the form grid and the combo, text field and button
		// lists.
		moduleTypeChargeDC.resizeForm(gpParametre, gpTypeCharge, listCbx, listTf, listBtn);
	}



	/**
	 * Vérifie le contrôle validator.
	 */
	@Override
	protected void validator() {
		// A new validator is built on each call, so no rule or result carries over from the last
		// record.
		ModuleTypeChargeValidatorController moduleTypeChargeVC = new ModuleTypeChargeValidatorController(tfTypeCharge);

		moduleTypeChargeVC.createValidatorControls();
		// Results go to lblError and btnValider; valider later goes ahead only when lblError is
		// empty.
		moduleTypeChargeVC.validateControls(lblError, btnValider);
	}

	/**
	 * Gestion événementiel du formulaire au saisie du clavier.
	 */
	@Override
	protected void eventForm() {
		final ChangeListener tfTypeChargeListener = (ChangeListener<String>) (observable, oldValue, newValue) -> {
			// Enables Valider only at the moment the text becomes exactly 2 characters long in
			// create mode. For example, typing "A" does nothing, "AB" enables the button, and a
			// third character leaves it as it is.
			if (tfTypeCharge.getText().length() == 2 && action.equals("create")) {
				btnValider.setDisable(false);
			}
		};
		tfTypeCharge.textProperty().addListener(tfTypeChargeListener);
	}

	@Override
	protected void historiqueUtilisateur() {
	}

	/**
	 * Détails de l'objet TypeCharge sélectionné, affiche les champs correspondants.
	 */
	@FXML
	public void details() {
		// An index of -1 means nothing is selected, as after a reset, and then no record is
		// loaded.
		if (cbxTypeCharge.getSelectionModel().getSelectedIndex() != -1) {
			super.details(gpTypeCharge);
			// The combo is untyped and holds MyIdentifiant entries, hence the cast. The full
			// record is then read again from the DAO instead of being taken from the list.
			identifiantSelect = (MyIdentifiant) cbxTypeCharge.getSelectionModel().getSelectedItem();
			myTypeCharge = myTypeChargeDao.find(identifiantSelect.getTpiNum());
			detailsTypeCharge();
		}

	}

	/**
	 * Ajouter un nouvel objet TypeCharge.
	 */
	@FXML
	public void ajouter() {
		// The combo is disabled while a new record is entered so the selection cannot change
		// underneath it; annuler and valider enable it again.
		super.ajouter(gpTypeCharge);

		resetCbx(cbxTypeCharge);
		// Fresh object that is stored only when updateOrCreate runs.
		myTypeCharge = new TypeCharge();
		cbxTypeCharge.setDisable(true);
		validator();
	}

	/**
	 * Annuler les actions en cours et remet le formulaire à zéro.
	 */
	@FXML
	public void annuler() {
		super.annuler(gpTypeCharge, listGp);
		resetCbx(cbxTypeCharge);
		cbxTypeCharge.setDisable(false);

	}

	/**
	 * Procedure Valider.
	 */
	@FXML
	public void valider() {
		// Goes ahead only when the validator left no message; otherwise the click has no effect.
		if (lblError.getText().equals("")) {
			// The record is saved before the parent's valider step runs on the grid and listGp.
			updateOrCreate();
			super.valider(gpTypeCharge, listGp);
			cbxTypeCharge.setDisable(false);
		}
	}

	/**
	 * Supprimer un objet TypeCharge.
	 */
	@FXML
	public void supprimer() {
		// The parent step gets the DAO, record, grid and listGp; then the record is deleted
		// through the DAO and the combo refilled.
		super.supprimer(myTypeChargeDao, myTypeCharge, gpTypeCharge, listGp);
		myTypeChargeDao.delete(myTypeCharge);
		updateCbx(cbxTypeCharge, myTypeChargeDao);
	}

	@Override
	protected void updateOrCreate() {
				
		// Copies the typed label into the record before it is saved.
		majObjTypeCharge();
		if (action.equals("create"))
			myTypeCharge = myTypeChargeDao.create(myTypeCharge);
		else
			myTypeChargeDao.update(myTypeCharge);
		// After the first save the mode becomes "update", so pressing Valider again updates the
		// same record instead of creating a second one.
		action = "update";
		updateCbx(cbxTypeCharge, myTypeChargeDao);
	}

	private void majObjTypeCharge() {
		myTypeCharge.setLib(tfTypeCharge.getText());
	}

	private void detailsTypeCharge() {
		// The validator runs again after the label is loaded so that lblError and btnValider match
		// the loaded value.
		tfTypeCharge.setText(myTypeCharge.getLib());
		
		validator();
	}
}
