/*
 * Drives the tax-office centre form. A combo box lists the active centres from CentreDesImpotsDAO;
 * details loads the selected centre and ajouter starts a blank one. Both paths hand
 * myCentreDesImpots to the shared coordinates sub-form through reaffecterPersonne, then build a
 * fresh validator that writes into lblError. valider saves through updateOrCreate only when
 * lblError is empty, and each save or delete also records a LigneHistorique row tagged with the
 * CENTREIMPOTS table. The action field chooses between create and update, and it is switched to
 * update after the first save.
 */
package fr.evlanex.gestion.centreDesImpots;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class CentreDesImpotsController extends FicheController {

    @FXML
    public ComboBox<MyIdentifiant> cbxListe;
    @FXML
    public Tab tabCoordonnees;
    @FXML
    public TabPane tabPaneDetails;
    @FXML
    public GridPane gpFiche;
    public CoordonneesController coordonneesController;

    /**
     * History line prepared once in historiqueUtilisateur and replaced by the object
     * insertLigneHistorique returns after each save or delete, so later entries reuse it.
     */
    private LigneHistorique myLigneHistorique;
    /**
     * Centre being edited; the same reference is handed to coordonneesController, so the form and
     * this controller see one object.
     */
    private CentreDesImpots myCentreDesImpots;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The sub-controller is initialised and linked back to this controller before any of the
        // following steps use its fields.
        coordonneesController.init();
        coordonneesController.controllerParent = this;
        // gpPersonne must be in listGp before dynamicController runs, because dynamicController
        // passes listGp to resizeForm.
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        dynamicController();
        // The code and number labels of the shared coordinates form are hidden for this kind of
        // person.
        coordonneesController.lblCode.setVisible(false);
        coordonneesController.lblNumero.setVisible(false);
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(coordonneesController.gpPersonne);
    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {
        cbxListe.setItems(FXCollections.observableArrayList(DAOFactory.getCentreDesImpotsDAO().getListe()));
    }

    @Override
    protected void dynamicController() {
        CentreDesImpotsDynamicController centreDesImpotsDC = new CentreDesImpotsDynamicController();
        centreDesImpotsDC.resizeForm(gpFiche, cbxListe, tabPaneDetails, listGp);
        // Runs after resizeForm, so this width replaces the third-of-width value resizeForm set on
        // the same combo box.
        cbxListe.setPrefWidth(Double.MAX_VALUE);
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
    }

    @Override
    protected void validator() {
        CentreDesImpotsValidatorController centreDesImpotsVC = new CentreDesImpotsValidatorController(coordonneesController.tfNom, coordonneesController.tfCp, coordonneesController.cbxVille, coordonneesController.tfEmail1, coordonneesController.tfEmail2, coordonneesController.tfEmail3, coordonneesController.tfEmail4, coordonneesController.tfTelephone1, coordonneesController.tfTelephone2, coordonneesController.tfTelephone3, coordonneesController.tfTelephone4);
        centreDesImpotsVC.createValidatorControls();
        centreDesImpotsVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void historiqueUtilisateur() {
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("CENTREIMPOTS");
    }

    @Override
    protected void updateOrCreate() {
        // The coordinates controller holds the same object as myCentreDesImpots, so majObj runs
        // before the DAO call that stores it.
        coordonneesController.majObj();
        // Any action other than "create" is handled as an update of the loaded centre.
        if (action.equals("create")) {
            // create returns the object carrying the number from the person insert; the history id
            // set below reads that number, so this call must come first.
            myCentreDesImpots = DAOFactory.getCentreDesImpotsDAO().create(myCentreDesImpots);
            myLigneHistorique.setActionProp("Creation");
        } else {
            DAOFactory.getCentreDesImpotsDAO().update(myCentreDesImpots);
            myLigneHistorique.setActionProp("Modification");
        }
        myLigneHistorique.setDateNow();
        myLigneHistorique.setIdObjetProp(Integer.toString(myCentreDesImpots.getNum()));
        myLigneHistorique.setContenuProp(myCentreDesImpots.getNom() + " " + myCentreDesImpots.getPrenom());
        // After a save the form stays on the same centre, so a further valider updates it instead
        // of inserting a second copy.
        action = "update";
        majComboBox();
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
    }

    public void details(ActionEvent actionEvent) {
        // The selection model reports index -1 as selected when nothing is chosen, so details does
        // nothing without a selection.
        if (!cbxListe.getSelectionModel().isSelected(-1)) {
            super.details(tabPaneDetails);
            myCentreDesImpots = DAOFactory.getCentreDesImpotsDAO().find(cbxListe.getSelectionModel().getSelectedItem().getPerNum());
            reaffecterPersonne();
            coordonneesController.details();
            validator();
        }
    }

    public void ajouter(ActionEvent actionEvent) {
        super.ajouter(tabPaneDetails);
        myCentreDesImpots = new CentreDesImpots();
        reaffecterPersonne();
        resetCbx(cbxListe);
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        // Locking the list while creating keeps another centre from being loaded over the new,
        // unsaved object.
        cbxListe.setDisable(true);
        validator();
    }

    public void annuler(ActionEvent actionEvent) {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListe);
        cbxListe.setDisable(false);
    }

    public void valider(ActionEvent actionEvent) {
        // The validators write their messages into lblError; empty text is taken to mean that
        // every field passed.
        if (lblError.getText().equals("")) {
            updateOrCreate();
            super.valider(tabPaneDetails, listGp);
            cbxListe.setDisable(false);
        }
    }


    @FXML
    public void supprimer() {
        // A centre referenced by any lot is refused with an information alert instead of being
        // deleted.
        if (!DAOFactory.getCentreDesImpotsDAO().isUsed(myCentreDesImpots)) {

            super.supprimer(DAOFactory.getCentreDesImpotsDAO(), myCentreDesImpots, tabPaneDetails, listGp);
            majComboBox();

            // The object is still in memory after the delete, so its number and names can still
            // fill the history line.
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression");
            myLigneHistorique.setIdObjetProp(Integer.toString(myCentreDesImpots.getNum()));
            myLigneHistorique.setContenuProp(myCentreDesImpots.getNom() + " " + myCentreDesImpots.getPrenom());
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        } else {
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Impossible de supprimer ce centre des impots, veuillez le dé-associer des lots auxquels il est lié", ButtonType.CANCEL);
            alert.showAndWait();
        }
    }

    public void reaffecterPersonne() {
        coordonneesController.myPersonne = myCentreDesImpots;
    }

}
