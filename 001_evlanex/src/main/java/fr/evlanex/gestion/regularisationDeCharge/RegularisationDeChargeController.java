/*
 * Runs a JavaFX form for a tenant's charge regularisations. Choosing a Locataire fills cbxListeRDC
 * with that tenant's saved regularisations, details() loads one into the tabs, and ajouter() opens
 * a rubric-selection window after which affichageRDC sets up a new unsaved one. The child
 * controllers (tcController, lmcController, lprController, slmpController, ecController) get a
 * back-reference to this controller in initialize. They share myRDC, myBail and the running
 * totals, and the regularisation amount is the lprController total minus the lmcController total.
 * valider() saves the lines, then turns a positive amount into a four-line accounting entry and a
 * negative amount into an Appel.
 */
package fr.evlanex.gestion.regularisationDeCharge;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.AppelLoyerComptaController;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.matriceCharge.LigneMatriceCharge;
import fr.evlanex.gestion.matriceCharge.LigneMatriceChargeController;
import fr.evlanex.gestion.matriceCharge.LigneMatriceProvisionCharge;
import fr.evlanex.gestion.matriceCharge.LigneMatriceProvisionChargeController;
import fr.evlanex.gestion.matriceCharge.SaisieLigneMatriceProvisionChargeController;
import fr.evlanex.gestion.parametre.TypeCharge;
import fr.evlanex.gestion.parametre.TypeChargeController;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * The child controller fields below are dereferenced in initialize, so they must already be
 * non-null when it runs.
 */
public class RegularisationDeChargeController extends FicheController {

	@FXML
	public Button btnMail, btnExportPDF, btnAjouter, btnAjouterLMC, btnSupprimerLMC;

	@FXML
	private Label lblTitreReg, lblDateEntree, lblDateSortie, lblDateDerniereRDC;

	@FXML
	public Label lblError;

	@FXML
	private Tab tabSaisie, tabRegularisation, tabEdition;

	@FXML
	public ComboBox<MyIdentifiant> cbxListeRDC;

	@FXML
	public ComboBox<Locataire> cbxListeLocataire;

	@FXML
	private GridPane gpFiche, gpDetails;

	@FXML
	public DatePickerSmart dpsDateDebutPeriode;

	@FXML
	public DatePickerSmart dpsDateFinPeriode;

	@FXML
	private TabPane tabPaneDetails;

	@FXML
	public VBox vbToolBarEdition;

	/**
	 * Lease found by the tenant's number; its start and end dates bound the prorata computed in
	 * nouveauMontant.
	 */
	public Bail myBail;
	public MyIdentifiant myId;
	/**
	 * Holds the tenant picked in cbxListeLocataire, or that tenant's main person when one is set
	 * (see getRDCByLoc).
	 */
	public Locataire myLocataire;
	/**
	 * Current regularisation: reloaded from the DAO in details(), or a new unsaved object in
	 * affichageRDC that genererRDC replaces with the instance returned by create.
	 */
	public RegularisationDeCharge myRDC;
	private ObservableList<LigneMatriceCharge> lmcData;
	private ObservableList<LigneMatriceProvisionCharge> lprData;
	/**
	 * Rubrics chosen in the selection window; nouveauMontant passes them to
	 * lprController.fillTvLPR to build the provision lines.
	 */
	public List<Rubrique> listeNewRubrique = new ArrayList<>();

	private AutoCompleteComboBoxListener autoCbxListeLocataire;

	private DAO<RegularisationDeCharge> rdcDAO;

	public TypeChargeController tcController;
	public LigneMatriceChargeController lmcController;
	public EditionChargeController ecController;
	public LigneMatriceProvisionChargeController lprController;
	public SaisieLigneMatriceProvisionChargeController slmpController;
	/**
	 * Fallback used by nouveauMontant when lmcController.montantTotal is still null.
	 */
	BigDecimalCompta zero = new BigDecimalCompta(0.d);

	/**
	 * One Stage for the whole controller: ajouter shows the selection window in it, and
	 * affichageRDC closes it.
	 */
	Stage stage = new Stage();

	/**
	 * Count of the tenant's regularisations, refreshed before each label update; zero selects the
	 * "no previous regularisation" text.
	 */
	private int nbRDC = 0;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// The superclass set-up runs first; then the sizing, the child back-references, the DAO,
		// the tenant list and the tab listener are set, in that order.
		super.initialize(url, rb);
		addGridPanesToClear();
		dynamicController();
		// The child controllers read and write this controller's fields through these references,
		// for example slmpController.lprListe feeding nouveauMontant.
		lmcController.rdcController = this;
		lprController.rdcController = this;
		slmpController.rdcController = this;
		ecController.rdcController = this;
		factoryDAO();
		clearResume();
		majComboBox();
		eventForm();
	}

	@Override
	public void addGridPanesToClear() {
		// gpDetails is the only grid added here; listGp is passed to super.annuler and
		// super.supprimer.
		listGp.add(gpDetails);
	}

	@Override
	protected void factoryDAO() {
		rdcDAO = DAOFactory.getRegularisationDeChargeDAO();
	}

	@Override
	public void dynamicController() {
		RegularisationDeChargeDynamicController RegularisationDC = new RegularisationDeChargeDynamicController();
		RegularisationDC.resizeForm(gpFiche, cbxListeLocataire, tabPaneDetails);
		RegularisationDC.resizeForm(gpFiche, cbxListeRDC, tabPaneDetails);
		lblDateEntree.setMaxWidth(100.d);
		lblDateSortie.setMaxWidth(100.d);
	}

	public void clearResume() {
		gpDetails.setVisible(false);
	}

	@Override
	public void majComboBox() {

		// Every tenant from the DAO is loaded, then wrapped in an auto-complete listener before
		// the selection is reset.
		cbxListeLocataire.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeObj()));
		autoCbxListeLocataire = new AutoCompleteComboBoxListener<>(cbxListeLocataire);
		resetCbx(cbxListeLocataire);
	}

	@Override
	protected void eventForm() {

		tabPaneDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
			@Override
			public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
				refreshTabSelected();
			}
		});

	}

	@FXML
	public void getRDCByLoc() {
		if ((cbxListeLocataire.getSelectionModel().getSelectedItem() != null) && (cbxListeLocataire.getSelectionModel()
				.getSelectedItem() instanceof Locataire)) {
			// The code goes further only when the selection is a non-null Locataire.
			myLocataire = cbxListeLocataire.getSelectionModel().getSelectedItem();
			// When the tenant has a main person, that person's record is loaded and used, so the
			// regularisations are listed and created under the main person's number.
			if (myLocataire.getPersonnePrincipale() != null) {
				myLocataire = DAOFactory.getLocataireDAO().find(myLocataire.getPersonnePrincipale().getNum());
			} else {
				myLocataire = DAOFactory.getLocataireDAO().find(myLocataire.getNum());
			}
			
			// The details are hidden and the regularisation combo is cleared before it is refilled
			// for the new tenant.
			gpDetails.setVisible(false);
			reinitialiserFiche();

			// Fills cbxListeRDC with the regularisations linked to this tenant number.
			super.updateCbxLinked(cbxListeRDC, DAOFactory.getRegularisationDeChargeDAO(), myLocataire.getNum());
			nbRDC = DAOFactory.getRegularisationDeChargeDAO().getListeBy(myLocataire.getNum()).size();
			// The same three-way label logic as getDerniereRDC: no regularisation at all, none
			// validated (the last valid one has an empty getAffichage), or the display text of the
			// last validated one.
			if (nbRDC == 0) {
				lblDateDerniereRDC.setText("Aucune régularisation précédente existante");
			} else if ("".equals(DAOFactory.getRegularisationDeChargeDAO().findLastValideByLoc(myLocataire.getNum())
					.getAffichage())) {
				lblDateDerniereRDC.setText("Aucune régularisation validée");
			} else {
				lblDateDerniereRDC.setText(DAOFactory.getRegularisationDeChargeDAO()
						.findLastValideByLoc(myLocataire.getNum()).getAffichage());
			}
			cbxListeRDC.setDisable(false);
			cbxListeRDC.setVisible(true);
			btnAjouter.setVisible(true);
			lblTitreReg.setVisible(true);
		}
	}

	@FXML
	public void details() {
		if ((cbxListeRDC.getSelectionModel().getSelectedItem() != null) && (cbxListeRDC.getSelectionModel()
				.getSelectedItem() instanceof MyIdentifiant)) {

			// On check le rang pour la visibilité ou non des info
			if (Historique.getMyInstance().getUtilisateur().getRang().getNum() != 3) {
				// Reached for any user whose rank number is not 3; for rank 3, action keeps its
				// value and the tab pane is not made visible here.
				action = "update";
				tabPaneDetails.setVisible(true);
			}
			// Re-enables every editing control first; rdcValidee further down disables them again
			// only when this regularisation is already validated, so this order matters.
			rdcNonValidee();
			ecController.gestionTextes();
			myId = cbxListeRDC.getSelectionModel().getSelectedItem();
			// The regularisation is reloaded by its identifier number, then given the resolved
			// tenant, which may be the main person.
			myRDC = DAOFactory.getRegularisationDeChargeDAO().find(myId.getNum());
			myRDC.setLocataire(myLocataire);
			// An existing regularisation keeps its period, and the validate button stays disabled
			// here.
			dpsDateFinPeriode.setDisable(true);
			dpsDateDebutPeriode.setDisable(true);
			btnValider.setDisable(true);
			tabEdition.setDisable(false);
			tabSaisie.setDisable(false);
			tabRegularisation.setDisable(false);
			// The lease is looked up by the tenant number, like the regularisations.
			myBail = DAOFactory.getBailDAO().find(myLocataire.getNum());
			this.tcController.fillTvTypeCharge(myRDC);
			if (myRDC != null) {
				dpsDateDebutPeriode.setValue(myRDC.getPeriodeDebut());
				dpsDateFinPeriode.setValue(myRDC.getPeriodeFin());
				lblDateSortie
						.setText(myBail.getDateFin().equals(UtilForm.DATEMAX) ? "Aucun préavis" : UtilForm.convertDateToStringStandardFormat(myBail.getDateFin()));
				lblDateEntree.setText(UtilForm.convertDateToStringStandardFormat(myBail.getDateDebut()));
				this.lmcController.fillTvLMC(myRDC);
				slmpController.ckbModifier.setSelected(myRDC.getModifier());
				slmpController.ckbAffecter.setSelected(myRDC.getAffecter());
			}
			// Regularisation amount = provisions total minus charges total, using the totals the
			// child controllers currently hold; for example 1200.00 − 1350.00 gives -150.00, which
			// valider(rdc) later handles by creating an Appel.
			String montantRegul = lprController.montantTotal.subtract(lmcController.montantTotal).toString();
			slmpController.tfMontantReg.setText(montantRegul);
			fillResume();
			// Switches to read-only mode only for a validated regularisation.
			if (myRDC.getValide()) {
				this.rdcValidee();
			}
			getDerniereRDC();

		}
		
	}

	@FXML
	public void ajouter() {
		// Hides the details, then unlocks the editing controls before a new regularisation is
		// chosen.
		clearResume();
		rdcNonValidee();
		// A fresh list so that rubrics from an earlier selection are not carried over.
		listeNewRubrique = new ArrayList<Rubrique>();
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(
				getClass().getResource("/fr/evlanex/gestion/regularisationDeCharge/selectionRubrique.fxml"));
		GridPane view = new GridPane();
		// A load failure is shown through ExceptionManager instead of being thrown.
		try {
			view = (GridPane) loader.load();
		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		}
		SelectionRubriqueController scdController = loader.getController();
		stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
		Scene scene = new Scene(view);
		stage.setScene(scene);
		stage.setTitle("Sélection de rubriques");
		stage.toFront();
		stage.setFullScreen(false);
		stage.setResizable(false);
		stage.setHeight(700);
		stage.setWidth(1000);
		stage.show();
		// The back-reference is set after the window is shown, and the rubric table is filled once
		// it is in place.
		scdController.rdcController = this;
		scdController.initializeTvRubriques();
	}

	public void affichageRDC(List<Rubrique> list, LocalDate debut, LocalDate fin) {
		// Closes the selection window opened by ajouter, then prepares an unsaved regularisation
		// for the chosen rubrics and period.
		stage.close();
		// reinitialiserFiche then clears the regularisation combo, re-enables the date pickers and
		// empties the charge tables.
		super.ajouter(gpDetails);
		reinitialiserFiche();

		ecController.gestionTextes();
		myRDC = new RegularisationDeCharge();
		cbxListeRDC.setDisable(true);
		getDerniereRDC();
		myBail = DAOFactory.getBailDAO().find(myLocataire.getNum());
		lblDateSortie.setText(
				myBail.getDateFin().equals(UtilForm.DATEMAX) ? "Aucun préavis" : UtilForm.convertDateToStringStandardFormat(myBail.getDateFin()));
		lblDateEntree.setText(UtilForm.convertDateToStringStandardFormat(myBail.getDateDebut()));
		ecController.setTitre(dpsDateDebutPeriode.getValue(), dpsDateFinPeriode.getValue());
		gpDetails.setVisible(true);
		tabPaneDetails.setVisible(true);
		this.tcController.fillTvTypeCharge(myRDC);
		this.lmcController.fillTvLMC(myRDC);
		myRDC.setLocataire(myLocataire);
		myRDC.setPeriodeDebut(debut);
		myRDC.setPeriodeFin(fin);
		dpsDateDebutPeriode.setValue(debut);
		dpsDateFinPeriode.setValue(fin);

		// Clears the manually entered provision lines so that nouveauMontant does not add lines
		// left from an earlier regularisation.
		slmpController.lprListe.clear();
		btnValider.setDisable(false);
		// Stored for nouveauMontant, which rebuilds the provision lines from this list.
		listeNewRubrique = list;

	}

	/**
	 * @see FicheController Gère le updateOrCreate par rapport à l'action de la
	 *      fiche
	 */
	@Override
	protected void updateOrCreate() {
		// "create" inserts the regularisation and all its lines; any other action applies only the
		// pending line changes of the child controllers.
		if (action.equals("create")) {
			genererRDC();
		} else {
			modifierLMC();
			modifierLPR();
		}
		// Switching to "update" makes a later validation modify the saved lines instead of
		// inserting them again.
		action = "update";
		reinitialiserFiche();
	}

	private void genererRDC() {
		myRDC.setPeriodeDebut(dpsDateDebutPeriode.getValue());
		myRDC.setPeriodeFin(dpsDateFinPeriode.getValue());
		myRDC.setLocataire(myLocataire);
		myRDC.setModifier(slmpController.ckbModifier.isSelected());
		myRDC.setAffecter(slmpController.ckbAffecter.isSelected());
		// create returns the saved regularisation, which replaces myRDC so that the provision
		// lines below point to the saved one.
		myRDC = DAOFactory.getRegularisationDeChargeDAO().create(myRDC);
		// Charge lines are saved as the lmcController holds them; only the provision lines are
		// linked to myRDC in this method.
		lmcData = this.lmcController.getMatriceData();
		lmcData.stream().forEach(lmc -> DAOFactory.getLigneMatriceChargeDAO().create(lmc));
		lprData = this.lprController.getMatriceData();
		lprData.stream().forEach(lmc -> {
			lmc.setRegularisationDeCharge(myRDC);
			DAOFactory.getLigneMatriceProvisionChargeDAO().create(lmc);
		});
	}

	private void modifierLMC() {
		{
			// The two checkbox flags are saved first; then the pending charge-line additions,
			// deletions and updates tracked by lmcController are applied in that order.
			myRDC.setAffecter(slmpController.ckbAffecter.isSelected());
			myRDC.setModifier(slmpController.ckbModifier.isSelected());
			myRDC = DAOFactory.getRegularisationDeChargeDAO().update(myRDC);
			if (lmcController.getListeLignesToAdd().size() > 0) {
				lmcController.getListeLignesToAdd().stream()
						.forEach(lmc -> DAOFactory.getLigneMatriceChargeDAO().create(lmc));
			}
			if (lmcController.getListeLignesToDelete().size() > 0) {
				lmcController.getListeLignesToDelete().stream()
						.forEach(lmc -> DAOFactory.getLigneMatriceChargeDAO().delete(lmc));
			}
			if (lmcController.getListeLignesToUpdate().size() > 0) {
				lmcController.getListeLignesToUpdate().stream()
						.forEach(lmc -> DAOFactory.getLigneMatriceChargeDAO().update(lmc));
			}
		}
	}

	private void modifierLPR() {
		// Saves the regularisation again, then lets lprController apply its own additions and
		// deletions before the tracked updates are written.
		myRDC = DAOFactory.getRegularisationDeChargeDAO().update(myRDC);

		lprController.ajoutLigne();
		lprController.suppressionLignes();

		if (lprController.getListeLignesToUpdate().size() > 0) {
			lprController.getListeLignesToUpdate().stream()
					.forEach(lmc -> DAOFactory.getLigneMatriceProvisionChargeDAO().update(lmc));
		}

	}

	private void fillResume() {
		gpDetails.setVisible(true);
		btnAnnuler.setVisible(true);
		btnValider.setVisible(true);
		btnSupprimer.setVisible(true);
	}

	private void refreshTabSelected() {
		Tab tabSelected = tabPaneDetails.getSelectionModel().getSelectedItem();
		switch (tabSelected.getText()) {
		case "SAISIE":
			break;
		case "REGULARISATION":
			break;
		case "EDITION":
			break;
		}
	}

	/**
	 * Clears the regularisation combo, unlocks the period and empties the charge tables; it does
	 * not touch myRDC or the selected tenant.
	 */
	public void reinitialiserFiche() {
		cbxListeRDC.getItems().clear();
		resetCbx(cbxListeRDC);
		dpsDateDebutPeriode.setDisable(false);
		dpsDateFinPeriode.setDisable(false);
		// A blank RegularisationDeCharge empties the charge-type table.
		this.tcController.fillTvTypeCharge(new RegularisationDeCharge());
		this.lmcController.reinitialiser();
	}

	/**
	 * Read-only mode for a validated regularisation: every edit, add and delete control in this
	 * form and in the child controllers is disabled, and most are hidden.
	 */
	private void rdcValidee() {
		btnSupprimer.setDisable(true);
		btnSupprimer.setVisible(false);
		btnAjouterLMC.setDisable(true);
		btnAjouterLMC.setVisible(false);
		btnSupprimerLMC.setDisable(true);
		btnSupprimerLMC.setVisible(false);
		tcController.tvTypeCharge.setDisable(true);
		lmcController.tvLMC.setDisable(true);
		lprController.tvLPR.setDisable(true);
		lprController.btnSupprimerLigne.setDisable(true);
		lprController.btnSupprimerLigne.setVisible(false);
		slmpController.tfLib.setDisable(true);
		slmpController.tfMontant.setDisable(true);
		slmpController.btnValider.setDisable(true);
		slmpController.btnValider.setVisible(false);
		slmpController.ckbModifier.setDisable(true);
		slmpController.ckbAffecter.setDisable(true);
	}

	/**
	 * Opposite of rdcValidee; btnSupprimer is only re-enabled here, and fillResume makes it
	 * visible.
	 */
	private void rdcNonValidee() {
		btnSupprimer.setDisable(false);
		btnAjouterLMC.setDisable(false);
		btnAjouterLMC.setVisible(true);
		btnSupprimerLMC.setDisable(false);
		btnSupprimerLMC.setVisible(true);
		tcController.tvTypeCharge.setDisable(false);
		lmcController.tvLMC.setDisable(false);
		lprController.tvLPR.setDisable(false);
		lprController.btnSupprimerLigne.setDisable(false);
		lprController.btnSupprimerLigne.setVisible(true);
		slmpController.tfLib.setDisable(false);
		slmpController.tfMontant.setDisable(false);
		slmpController.btnValider.setDisable(false);
		slmpController.btnValider.setVisible(true);
		slmpController.ckbModifier.setDisable(false);
		slmpController.ckbAffecter.setDisable(false);
	}

	@FXML
	public void annuler() {
		// After the superclass resets gpDetails and listGp, the tenant list is reloaded and
		// btnAjouter stays hidden until a tenant is selected again.
		super.annuler(gpDetails, listGp);

		reinitialiserFiche();
		majComboBox();
		cbxListeRDC.setDisable(false);
		btnAjouter.setVisible(false);
	}

	@FXML
	public void valider() {
		// Goes on only with YES and an empty lblError, so any pending error message blocks the
		// save.
		MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Confirmer validation ?", ButtonType.YES,
				ButtonType.NO);
		myAlert.showAndWait();
		// Order: updateOrCreate saves the regularisation and its lines, the superclass finishes
		// the form, then the amount shown in tfMontantReg is posted through valider(rdc).
		if ((myAlert.getResult().equals(ButtonType.YES)) && (lblError.getText().equals(""))) {
			this.updateOrCreate();
			super.valider(gpDetails);
			// The amount is read from the text shown in tfMontantReg, such as "-150.00", and not
			// recomputed from the totals.
			myRDC.setMontant(new BigDecimalCompta(slmpController.tfMontantReg.getText()));
			valider(myRDC);
			// Reloads the tenants and reselects the tenant and the saved regularisation so the
			// form shows the result.
			cbxListeRDC.setDisable(false);
			majComboBox();
			cbxListeLocataire.getSelectionModel().select(myLocataire);
			cbxListeRDC.getSelectionModel().select(myRDC.toMyIdentifiant());
		}
	}

	public void valider(RegularisationDeCharge rdc) {

		// A backup labelled "VALIDATION REGUL" is taken before any accounting write.
		SauvegardeController.doSvgAutoMetierCompta("VALIDATION REGUL");
		try {
			// Génération des écritures comptables
			if (rdc.getMontant().compareTo(new BigDecimalCompta(0.d)) == 1) {
				// Positive amount, for example 150.00: accounting lines are posted and the
				// regularisation is marked valide; with exactly zero neither branch runs and the
				// regularisation stays not valide.
				genererCompta(rdc);
				rdc.setValide(true);
				DAOFactory.getRegularisationDeChargeDAO().update(rdc);
			} else if (rdc.getMontant().compareTo(new BigDecimalCompta(0.d)) == -1) {
				// Génération appel

				MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Validation régularisation",
						ButtonType.OK);
				// Negative amount: a dialog prefilled with the form's period lets the user adjust
				// it; only OK stores the new dates, creates the Appel and marks the regularisation
				// valide.
				myAlert.setHeaderText("Confirmer la période :");

				// set default value of LocalDate DatePickerSmart
				DatePickerSmart dateDebut = new DatePickerSmart();
				DatePickerSmart dateFin = new DatePickerSmart();
				dateDebut.setValue(dpsDateDebutPeriode.getValue());
				dateFin.setValue(dpsDateFinPeriode.getValue());

				dateDebut.setTypeConverter("string");
				dateFin.setTypeConverter("string");

				Label lblDateDebut = new Label("Début");
				Label lblDateFin = new Label("Fin");

				GridPane gp = new GridPane();
				gp.add(dateDebut, 1, 1);
				gp.add(dateFin, 1, 2);
				gp.add(lblDateDebut, 0, 1);
				gp.add(lblDateFin, 0, 2);

				myAlert.setGridPaneContent(gp, false);
				myAlert.showAndWait();

				if (myAlert.getResult().equals(ButtonType.OK)) {
					rdc.setPeriodeDebut(dateDebut.getValue());
					rdc.setPeriodeFin(dateFin.getValue());
					genererAppel(rdc);
					rdc.setValide(true);
					DAOFactory.getRegularisationDeChargeDAO().update(rdc);
				}
			}
			if (rdc.getModifier()) {
				modifierMatrice(rdc);
			}
		} catch (Exception e) {
			// Any exception from the writes above is shown to the user and not rethrown.
			ExceptionManager.showException(e);
		}

	}

	/**
	 * Posts one Ecriture in the favourite miscellaneous-operations journal, dated today, with
	 * action "REGUL", and four lines of the full amount: two debits and two credits, so 150.00
	 * gives 300.00 on each side.
	 */
	public void genererCompta(RegularisationDeCharge regul) {

		// Créer une nouvelle écriture
		Ecriture ecr = new Ecriture();
		ecr.setLib("Régularisation de charges " + regul.getLocataire().getCode() + " - " + regul.getLocataire().getNom()
				+ " " + regul.getLocataire().getPrenom());
		ecr.setDateEcriture(LocalDate.now());
		ecr.setDateSaisie(LocalDate.now());
		ecr.setAction("REGUL");
		ecr.setLeJournal(DAOFactory.getCategorieJournalDAO()
				.findJournalFavoriByCategorie(ListeCategorieJournal.OPERATIONSDIVERSES));
		// The entry is created first so that the four lines can reference it.
		DAOFactory.getEcritureDAO().create(ecr);

		// recuperer le num copro
		String numeroCopro = DAOFactory.getHabiterDAO().getNumeroCopro(regul.getLocataire());

		// première ligne : Débit quittances à recouvrer
		LigneEcritureDetaillee ligneDebitQuittance = new LigneEcritureDetaillee();
		ligneDebitQuittance.setLecriture(ecr);
		ligneDebitQuittance.setLib(ecr.getLib());
		ligneDebitQuittance.setMontantDebit(regul.getMontant());
		ligneDebitQuittance.setMontantCredit(new BigDecimalCompta(0.d));
		ligneDebitQuittance.setLeLocataire(regul.getLocataire());
		ligneDebitQuittance.setNumCopro(numeroCopro);
		ligneDebitQuittance.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER));

		// deuxième ligne : Crédit centralisateur locataire
		LigneEcritureDetaillee ligneCreditLocataire = new LigneEcritureDetaillee();
		ligneCreditLocataire.setLecriture(ecr);
		ligneCreditLocataire.setLib(ecr.getLib());
		ligneCreditLocataire.setMontantCredit(regul.getMontant());
		ligneCreditLocataire.setMontantDebit(new BigDecimalCompta(0.d));
		ligneCreditLocataire.setLeLocataire(regul.getLocataire());
		ligneCreditLocataire.setNumCopro(numeroCopro);
		// The tenant's centralising account is looked up by the favourite general account number
		// plus the tenant's code as the second key.
		ligneCreditLocataire.setLePlanComptable(
				DAOFactory.getPlanComptableDAO().find(
						DAOFactory.getCategorieCompteDAO()
								.findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE)
								.getNumCompteGeneral(),
						regul.getLocataire().getCode()));

		// 3eme ligne : Crédit trop perçu locataire
		LigneEcritureDetaillee ligneCreditTp = new LigneEcritureDetaillee();
		ligneCreditTp.setLecriture(ecr);
		ligneCreditTp.setLib(ecr.getLib());
		ligneCreditTp.setMontantCredit(regul.getMontant());
		ligneCreditTp.setMontantDebit(new BigDecimalCompta(0.d));
		ligneCreditTp.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE));
		ligneCreditTp.setNumCopro(numeroCopro);
		ligneCreditTp.setLeLocataire(regul.getLocataire());

		// 4eme ligne : Débit propriétaire ou charges gardées
		LigneEcritureDetaillee ligneDebitProprio = new LigneEcritureDetaillee();
		ligneDebitProprio.setLecriture(ecr);
		ligneDebitProprio.setLib(ecr.getLib());
		ligneDebitProprio.setMontantDebit(regul.getMontant());
		ligneDebitProprio.setMontantCredit(new BigDecimalCompta(0.d));
		ligneDebitProprio.setLeLocataire(regul.getLocataire());
		ligneDebitProprio.setNumCopro(numeroCopro);
		Rubrique rub = DAOFactory.getCategorieRubriqueDAO()
				.findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESPPLUS);

		if (regul.getAffecter()) {
			// With affecter, the debit goes to the owner's centralising account, keyed by "0000"
			// plus the first four characters of the tenant code (code "12345" gives "00001234"); a
			// code shorter than four characters throws.
			ligneDebitProprio.setLePlanComptable(DAOFactory.getPlanComptableDAO()
					.find(DAOFactory.getCategorieCompteDAO()
							.findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE)
							.getNumCompteGeneral(), "0000" + regul.getLocataire().getCode().substring(0, 4)));
		} else {
			// creation ligne CG
			ligneDebitProprio.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
					.findPlanComptableFavoriByCategorie(ListeCategorieCompte.CHARGESGARDEES));
			// Without affecter, the debit goes to the kept-charges account and the rubric switches
			// to the GPLUS category.
			rub = DAOFactory.getCategorieRubriqueDAO()
					.findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESGPLUS);
		}

		// The rubric chosen above is attached to all four lines before any line is saved.
		ligneDebitQuittance.getLesRubriques().add(rub);
		ligneCreditLocataire.getLesRubriques().add(rub);
		ligneCreditTp.getLesRubriques().add(rub);
		ligneDebitProprio.getLesRubriques().add(rub);

		DAOFactory.getLigneEcritureDAO().create(ligneDebitQuittance);
		DAOFactory.getLigneEcritureDAO().create(ligneCreditLocataire);
		DAOFactory.getLigneEcritureDAO().create(ligneCreditTp);
		DAOFactory.getLigneEcritureDAO().create(ligneDebitProprio);

	}

	/**
	 * Creates an unpaid Appel (estReglee 0) for the absolute amount, a single LigneAppel covering
	 * the regularisation period, and the accounting entries for both.
	 */
	public void genererAppel(RegularisationDeCharge regul) {
		Appel appel = new Appel();
		appel.setLocataire(regul.getLocataire());
		appel.setEstReglee(0);
		// The call runs from today to the end of the period; the prior balance date is DATEMIN and
		// both balance amounts are zero.
		appel.setDateDebut(LocalDate.now());
		appel.setDateFin(regul.getPeriodeFin());
		appel.setLibelle("Régularisation de charges");
		// The lot comes from the Habiter record found by the tenant number.
		appel.setLot(DAOFactory.getHabiterDAO().find(regul.getLocataire().getNum()).getLeLot());
		appel.setDateImpression(LocalDate.now());
		appel.setDateSoldeAnterieur(UtilForm.DATEMIN);
		// The call holds the absolute value, so -150.00 gives 150.00.
		appel.setMontant(new BigDecimalCompta(regul.getMontant().abs()));
		appel.setMontantSoldeAnterieur(new BigDecimalCompta(0.d));
		appel.setMontantSoldeApresAppel(new BigDecimalCompta(0.d));
		DAOFactory.getAppelDAO().create(appel);

		// Création de la ligne d'appel associé
		LigneAppel ligneAppel = new LigneAppel();
		// The call is created before its line so that the line can reference it.
		ligneAppel.setAppel(appel);
		ligneAppel.setMontantProp(new BigDecimalCompta(regul.getMontant().abs()));
		ligneAppel.setDateDebutProp(regul.getPeriodeDebut());
		ligneAppel.setDateFinProp(regul.getPeriodeFin());
		// Same rubric choice as genererCompta: PPLUS with affecter, GPLUS without.
		if (regul.getAffecter()) {
			ligneAppel.setRubriqueProp(DAOFactory.getCategorieRubriqueDAO()
					.findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESPPLUS));
		} else {
			ligneAppel.setRubriqueProp(DAOFactory.getCategorieRubriqueDAO()
					.findRubriqueFavorieByCategorie(ListeCategorieRubrique.REGULARISATIONDECHARGESGPLUS));
		}
		DAOFactory.getLigneAppelDAO().create(ligneAppel);

		// Creates the accounting entries for the call and then for its line.
		AppelLoyerComptaController appelLoyerComptaController = new AppelLoyerComptaController();
		appelLoyerComptaController.genererEcritureComptableCreation(appel);
		appelLoyerComptaController.genererEcritureComptableCreationLigne(appel, regul.getLocataire());
	}

	public void modifierMatrice(RegularisationDeCharge regul) {
	}

	@FXML
	public void supprimer() {
		MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION,
				"Confirmez-vous la suppression de cette régularisation de charges ?", ButtonType.YES, ButtonType.NO);
		myAlert.showAndWait();
		if (myAlert.getResult().equals(ButtonType.YES)) {
			// A validated regularisation is never deleted; the user only gets an information
			// message.
			if (this.myRDC.getValide()) {
				MyAlert myAlert1 = new MyAlert(Alert.AlertType.INFORMATION,
						"Cette régularisation a été validée et ne peut donc pas être supprimée !");
				myAlert1.showAndWait();
			} else {
				// After deletion the regularisation combo is refilled for the same tenant.
				super.supprimer(rdcDAO, myRDC, gpDetails, listGp);
				super.updateCbxLinked(cbxListeRDC, DAOFactory.getRegularisationDeChargeDAO(), myLocataire.getNum());
			}

		}
	}

	@FXML
	public void addListeLMC(ActionEvent event) {
		ObservableList<TypeCharge> liste = this.tcController.getSelectedLignes();
		// A null selection shows an information alert instead of adding lines.
		if (liste != null) {
			// New charge lines are built for myRDC from the selected charge types; the rubric
			// module is then refreshed with the whole matrix.
			lmcController.addNewLignesMatricesCharge(liste, myRDC);
			lmcData = this.lmcController.getMatriceData();
			this.tcController.updateModuleRubrique(lmcData);
		} else {
			MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
			alertInfo.setTitle("Fenêtre d'information");
			alertInfo.setContentText("Veuillez sélectionner une ou plusieurs rubriques.");
			alertInfo.showAndWait();
		}
	}

	@FXML
	public void deleteListeLMC(ActionEvent event) {
		ObservableList<LigneMatriceCharge> liste = this.lmcController.getSelectedLignes();
		if (liste != null) {
			lmcController.deleteLignesMatricesCharge(liste);
			// After the deletion the charge total, the debit field and the regularisation amount
			// are recomputed, for example credit 1000.00 and debit 1200.00 give "-200.00".
			lmcController.majMontantTotal();
			slmpController.tfDebit.setText(lmcController.montantTotal.toString());
			slmpController.tfMontantReg.setText(this.montantRDC(this.lprController.montantTotal, this.lmcController.montantTotal));
			lmcData = this.lmcController.getMatriceData();
			this.tcController.updateModuleRubrique(lmcData);
		} else {
			MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
			alertInfo.setTitle("Fenêtre d'information");
			alertInfo.setContentText("Veuillez sélectionner une ou plusieurs ligne(s) de la matrice.");
			alertInfo.showAndWait();
		}
	}

	/**
	 * Does nothing until both dates are set; then the start date goes to myRDC, the title is
	 * updated and the amounts are recomputed.
	 */
	public void refreshDateDebut() {
		if ((dpsDateDebutPeriode.getValue() != null) && (dpsDateFinPeriode.getValue() != null)) {
			myRDC.setPeriodeDebut(dpsDateDebutPeriode.getValue());
			ecController.setTitre(dpsDateDebutPeriode.getValue(), dpsDateFinPeriode.getValue());
			nouveauMontant();
		}
	}

	/**
	 * Mirror of refreshDateDebut for the end of the period.
	 */
	public void refreshDateFin() {

		if ((dpsDateDebutPeriode.getValue() != null) && (dpsDateFinPeriode.getValue() != null)) {

			myRDC.setPeriodeFin(dpsDateFinPeriode.getValue());
			ecController.setTitre(dpsDateDebutPeriode.getValue(), dpsDateFinPeriode.getValue());
			nouveauMontant();
		}
	}

	public void nouveauMontant() {
		// Rebuilds the provision lines for myRDC and the chosen rubrics before adding the manual
		// lines.
		lprController.fillTvLPR(myRDC, listeNewRubrique);
		// A null charge total is treated as zero so that the subtraction below does not fail.
		if (lmcController.montantTotal == null)
			lmcController.montantTotal = zero;
		// Manual provision lines from slmpController are added to the table, and their amounts to
		// the provision total.
		lprController.matriceLPRbyLoc.addAll(slmpController.lprListe);
		for (LigneMatriceProvisionCharge ligneListe : slmpController.lprListe) {
			lprController.montantTotal = lprController.montantTotal.add(ligneListe.getMontant());
		}
		lprController.tfTotal.setText(lprController.montantTotal.toString());
		slmpController.tfCredit.setText(lprController.montantTotal.toString());
		slmpController.tfMontantReg
				.setText(lprController.montantTotal.subtract(lmcController.montantTotal).toString());
		// Récalcul des montants calculé si 1) Au moins une LMC a été créée 2)
		// Des dates ont été saisies au préalable
		for (LigneMatriceCharge lmc : lmcController.updateListeLignes) {
			// Only lines flagged prorata are recomputed, and only once both period dates are set.
			if (lmc.prorataProperty().getValue()
					&& (dpsDateDebutPeriode.getValue() != null && dpsDateFinPeriode.getValue() != null)) {
				// The occupied window is the overlap of the lease and the period: the later start
				// date and the earlier end date.
				LocalDate debut = myBail.getDateDebut();
				LocalDate fin = myBail.getDateFin();

				if (dpsDateDebutPeriode.getValue().isAfter(myBail.getDateDebut())) {
					debut = dpsDateDebutPeriode.getValue();
				}
				if (dpsDateFinPeriode.getValue().isBefore(myBail.getDateFin())) {
					fin = dpsDateFinPeriode.getValue();
				}
				// Both day counts include both ends; a 365-day period with 73 days occupied gives
				// a ratio of 20.
				double periodeAppel = ChronoUnit.DAYS.between(debut, fin) + 1;
				double periodeExercice = ChronoUnit.DAYS.between(dpsDateDebutPeriode.getValue(),
						dpsDateFinPeriode.getValue()) + 1;
				BigDecimalCompta pourcentageJours = new BigDecimalCompta((BigDecimalCompta.valueOf((periodeAppel / periodeExercice) * 100)));
				BigDecimalCompta montantSaisi = new BigDecimalCompta(lmc.getMontantSaisi());
				// The entered amount times the percentage, divided by 100 and rounded to 2
				// decimals HALF_UP: 500.00 at 20 gives 100.00.
				BigDecimalCompta pourJours = new BigDecimalCompta(montantSaisi.multiply(pourcentageJours)
						.divide(new BigDecimalCompta(100.d), 2, RoundingMode.HALF_UP));
				lmc.setMontantCalcule(pourJours);
				// The charge total and the derived fields are refreshed after each prorated line,
				// so the last pass leaves the final values.
				lmcController.montantTotal = lmcController.calculTotalCalc();
				lmcController.tfTotal.setText(lmcController.montantTotal.toString());
				slmpController.tfDebit.setText(lmcController.montantTotal.toString());
				slmpController.tfMontantReg.setText(
						lprController.montantTotal.subtract(lmcController.montantTotal).toString());
				lmcController.tvLMC.refresh();
			}
		}
	}

	/**
	 * Returns credit minus debit as text; a negative result means the tenant owes the difference.
	 */
	public String montantRDC(BigDecimalCompta credit, BigDecimalCompta debit) {
		return credit.subtract(debit).toString();
	}

	public void getDerniereRDC() {
		nbRDC = DAOFactory.getRegularisationDeChargeDAO().getListeBy(myLocataire.getNum()).size();
		// Zero regularisations gives the "none existing" text; otherwise the last valid one's
		// display text is shown, and an empty text means none has been validated.
		if (this.nbRDC == 0) {
			lblDateDerniereRDC.setText("Aucune régularisation précédente existante");
		} else if ("".equals(DAOFactory.getRegularisationDeChargeDAO().findLastValideByLoc(myLocataire.getNum())
				.getAffichage())) {
			lblDateDerniereRDC.setText("Aucune régularisation validée");
		} else {
			lblDateDerniereRDC.setText(DAOFactory.getRegularisationDeChargeDAO()
					.findLastValideByLoc(myLocataire.getNum()).getAffichage());
		}

	}

	@Override
	protected void validator() {
	}

	@Override
	protected void historiqueUtilisateur() {
	}
}
