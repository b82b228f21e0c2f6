/*
 * JavaFX form controller for creating a new rubrique, opened from the owner or tenant expense
 * screens. initialize obtains the rubrique DAO, fills the combo boxes, attaches the label
 * validation and sizes the hidden form. The show methods reset and reveal the form and record
 * which kind of caller opened it, and the two-argument show also records which button. valider
 * builds a Rubrique and rejects a number that already exists; otherwise creerRubrique saves it
 * through the DAO and refreshes the calling expense controller. annuler then resets and hides the
 * form. The caller type and button stay stored between openings until a later show replaces them.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecrituresAutomatisees.DepensesLocataireController;
import fr.evlanex.gestion.ecrituresAutomatisees.DepensesProprietaireController;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class CreationRubriqueController extends FicheController {

    @FXML
    private GridPane gpCreationRubrique;

    @FXML
    private GridPane gpFiche;

    @FXML
    private Label lblTitreRubrique;

    @FXML
    private Label lblNumeroRubrique;

    @FXML
    private ComboBox<Integer> cbxNumeroRubrique;

    @FXML
    private ComboBox<MyIdentifiant> cbxCompteGeneralRubrique;

    @FXML
    private Label lblLibelleRubrique;

    @FXML
    private Label lblErrorSecondaire;

    @FXML
    private Label lblCompteGenRubrique;

    @FXML
    private TextFieldLimited tfLibelleRubrique;

    @FXML
    private Label lblTypeRubrique;

    @FXML
    private ComboBox<String> cbxTypeRubrique;

    @FXML
    private Button btnValider;

    /**
     * Obtained once in factoryDao; used to list existing rubriques, check for duplicates and save
     * new ones.
     */
    private DAO<Rubrique> myRubriqueDao;
    /**
     * Snapshot of stored rubriques, re-read on every refreshComboBoxNumero, used to work out which
     * numbers are still free.
     */
    private List<Rubrique> listeRubriquesDao;

    /**
     * Injected through its setter; creerRubrique calls it when the form was opened for
     * DEPENSESPROPRIETAIRE, so it must be set before such a save.
     */
    private DepensesProprietaireController depensesProprietaireController;
    /**
     * Injected through its setter; used when the form was opened for DEPENSESLOCATAIRE.
     */
    private DepensesLocataireController depensesLocataireController;

    private CreationRubriqueValidatorController creationRubriqueVC;
    private CreationRubriqueDynamicController creationRubriqueDC;

    /**
     * Set by this instance's last show call; decides how creerRubrique saves.
     */
    private TypeControleur myTypeControleur;
    /**
     * Set only by the two-argument show; the one-argument show keeps the previous value. The
     * tenant case of creerRubrique reads its id.
     */
    private Button myButtonCalling;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters here. factoryDao must run before refreshComboBoxNumero, which reads
        // myRubriqueDao. eventForm must run before refreshComboBoxType so that the initial "P-"
        // selection already hides the general account controls. addGridPanesToClear must run
        // before dynamicController, which resizes listGp.
        super.initialize(url, rb);
        listeRubriquesDao = new ArrayList<>();
        factoryDao();
        eventForm();
        refreshComboBoxType();
        refreshComboBoxPlanComptable();
        refreshComboBoxNumero();
        addGridPanesToClear();
        validator();
        dynamicController();
    }

    private void refreshComboBoxPlanComptable() {
        cbxCompteGeneralRubrique.getItems().clear();
        // Loads the plan comptable entries obtained with the "G" argument; selecting the first one
        // means a G-type rubrique has an account preselected whenever the list is non-empty.
        ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getPlanComptableDAO().getListe("G"));

        cbxCompteGeneralRubrique.setItems(cbxData);
        cbxCompteGeneralRubrique.getSelectionModel().selectFirst();

    }

    private void refreshComboBoxType() {
        cbxTypeRubrique.getItems().clear();
        // The four allowed types; the listener and valider treat "G-" and "G+" specially by
        // requiring a general account.
        cbxTypeRubrique.getItems().addAll("P-", "P+", "G-", "G+");
        cbxTypeRubrique.getSelectionModel().selectFirst();
    }

    private void refreshComboBoxNumero() {
        // Offers every number from 100 to 200 inclusive that no stored rubrique uses as its
        // numProp. For example, if 100 and 102 are taken, the list starts 101, 103, 104. Each
        // candidate scans the whole stored list and stops at the first match.
        listeRubriquesDao = myRubriqueDao.getListeObj();
        ArrayList<Integer> cbxNumeroRubriqueData = new ArrayList<>();
        for (int i = 100; i <= 200; i++) {
            Iterator<Rubrique> it = listeRubriquesDao.iterator();
            boolean find = false;
            while (it.hasNext() && !find) {
                Integer num = it.next().getNumProp();
                if (i == num) {
                    find = true;
                }
            }
            if (!find) {
                cbxNumeroRubriqueData.add(i);
            }
        }

        ObservableList<Integer> cbxNumRubData = FXCollections.observableArrayList(cbxNumeroRubriqueData);
        cbxNumeroRubrique.setItems(cbxNumRubData);
        // Preselects the lowest free number; valider reads this selection as the new rubrique's
        // number.
        cbxNumeroRubrique.getSelectionModel().selectFirst();
    }

    @Override
    protected void eventForm() {
        // Shows the general account label and combo only for G types, reloading the account list
        // each time a G type is chosen; P types hide them.
        cbxTypeRubrique.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                if (newValue != null && newValue instanceof String) {
                    if (((String) newValue).equals("G+") || ((String) newValue).equals("G-")) {
                        refreshComboBoxPlanComptable();
                        lblCompteGenRubrique.setVisible(true);
                        cbxCompteGeneralRubrique.setVisible(true);
                    } else {
                        lblCompteGenRubrique.setVisible(false);
                        cbxCompteGeneralRubrique.setVisible(false);
                    }
                }
            }
        });
    }

    @Override
    protected void addGridPanesToClear() {
        // Registers the form grid with the inherited list that dynamicController later passes to
        // resizeForm.
        listGp.add(gpCreationRubrique);
    }

    @Override
    protected void factoryDAO() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void factoryDao() {
        myRubriqueDao = DAOFactory.getRubriqueDAO();
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void validator() {
        // Validation covers only the label field, which must be alphanumeric and non-empty;
        // messages go to lblErrorSecondaire, and btnValider is handed to the validator.
        creationRubriqueVC = new CreationRubriqueValidatorController(tfLibelleRubrique);
        creationRubriqueVC.createValidatorControls();
        creationRubriqueVC.validateControls(lblErrorSecondaire, btnValider);
    }

    @Override
    protected void dynamicController() {
        creationRubriqueDC = new CreationRubriqueDynamicController();
        // Applies the size-based spacing and leaves gpFiche hidden until a show call.
        creationRubriqueDC.resizeForm(gpFiche, listGp);
    }

    /**
     * Leaves myButtonCalling as it was, so opening the form with this method for DEPENSESLOCATAIRE
     * relies on a button stored by an earlier two-argument call.
     */
    public void show(TypeControleur type) {
        resetFiche();
        gpFiche.setVisible(true);
        myTypeControleur = type;
    }

    public void show(TypeControleur type, Button boutonSource) {
        resetFiche();
        gpFiche.setVisible(true);
        myTypeControleur = type;
        myButtonCalling = boutonSource;
    }

    /**
     * Re-reading the numbers on each reset drops any number used since the form was last opened.
     */
    private void resetFiche() {
        tfLibelleRubrique.clear();
        refreshComboBoxNumero();
        refreshComboBoxType();
        cbxTypeRubrique.getSelectionModel().selectFirst();
    }

    /**
     * Dispatches on the stored caller type; if no show has set it, nothing is saved, but the form
     * is still reset and hidden.
     */
    private void creerRubrique(Rubrique rubrique) {
        if (myTypeControleur != null) {
            switch (myTypeControleur) {
                case DEPENSESPROPRIETAIRE:

                    // Owner expense rubriques are always saved as "R". The combo is refreshed
                    // after the save so the new rubrique can be selected, and only "P-" rubriques
                    // are auto-selected.
                    rubrique.setQuittanceOuReddition("R");
                    myRubriqueDao.create(rubrique);
                    depensesProprietaireController.updateCbxRubrique();
                    if (rubrique.getTypeProp().equals("P-")) {
                        depensesProprietaireController.selectRubrique(rubrique);
                    }

                    break;
                case DEPENSESLOCATAIRE:
                    // Uses the calling button's id to tell the reddition button from the other
                    // entry point. Only the reddition branch sets "R"; the other branch saves the
                    // rubrique with whatever value the constructor left and auto-selects only "P+"
                    // or "G+" types.
                    if (myButtonCalling.getId().equals("btnCreerRubriqueRedditionDepensesLocataire")) {
                        rubrique.setQuittanceOuReddition("R");
                        myRubriqueDao.create(rubrique);
                        depensesLocataireController.updateCbxRubriquesReddition();
                        if (rubrique.getTypeProp().equals("P-")) {
                            depensesLocataireController.selectRubriqueReddition(rubrique);
                        }
                    } else {
                        myRubriqueDao.create(rubrique);
                        depensesLocataireController.updateCbxRubriquesAppel();
                        if (rubrique.getTypeProp().equals("P+") || rubrique.getTypeProp().equals("G+")) {
                            depensesLocataireController.selectRubrique(rubrique);
                        }
                    }
                    break;
            }
        }
        // Runs after every save path, clearing the fields and hiding the form.
        annuler();
    }

    public enum TypeControleur {

        DEPENSESPROPRIETAIRE, DEPENSESLOCATAIRE
    }

    public DepensesProprietaireController getDepensesProprietaireController() {
        return depensesProprietaireController;
    }

    public void setDepensesProprietaireController(DepensesProprietaireController depensesProprietaireController) {
        this.depensesProprietaireController = depensesProprietaireController;
    }

    public DepensesLocataireController getDepensesLocataireController() {
        return depensesLocataireController;
    }

    public void setDepensesLocataireController(DepensesLocataireController depensesLocataireController) {
        this.depensesLocataireController = depensesLocataireController;
    }

    @FXML
    private void valider(ActionEvent event) {
        // Instantiation d'une nouvelle rubrique
        Rubrique rubrique = new Rubrique(cbxNumeroRubrique.getSelectionModel().getSelectedItem(),
                tfLibelleRubrique.getText(), String.valueOf(cbxTypeRubrique.getValue()));

        // Only G types store the selected account's getComNum; other types leave the general
        // account unset.
        if (cbxTypeRubrique.getSelectionModel().getSelectedItem().equals("G-") 
                || cbxTypeRubrique.getSelectionModel().getSelectedItem().equals("G+")) {
            rubrique.setCompteGeneral(cbxCompteGeneralRubrique.getSelectionModel().getSelectedItem().getComNum());
        }
        // Checks the DAO at save time rather than trusting the combo, which was filled when the
        // form was last reset; on a clash the form stays open and an error dialog blocks until
        // closed.
        if (myRubriqueDao.find(rubrique.getNumProp()) == null) {
            creerRubrique(rubrique);
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setHeaderText("Erreur rubrique");
            alertInfo.setTitle("Erreur");
            alertInfo.setContentText("Une rubrique portant ce numéro existe déjà, veuillez choisir un autre numéro.");
            alertInfo.showAndWait();
        }
    }

    @FXML
    private void annuler() {
        resetFiche();
        gpFiche.setVisible(false);
    }
}
