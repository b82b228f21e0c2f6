/*
 * Edits reminder-history types, which have only a label. A combo box lists the types through the
 * DAO factory, and details loads the chosen one. ajouter starts a new object, and valider copies
 * the label into the object and creates or updates it depending on the inherited action string.
 * details sets action to "update", shows the grid pane and enables btnValider itself instead of
 * calling the base details. The validator runs after the label is filled in.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.relances.TypeHistoriqueRelance;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class ModuleTypeHistoriqueRelanceController extends FicheController {
    @FXML
    public Label lblError;
    @FXML
    public Button btnValider;
    @FXML
    public ComboBox<MyIdentifiant> cbxTypeHistorique;
    @FXML
    public GridPane gpTypeAssurance;
    @FXML
    public TextFieldLimited tfLibelle;
    @FXML
    public GridPane gpParametre;
    /**
     * Record being edited: loaded by details, replaced in ajouter, and replaced by the object
     * returned after a create.
     */
    private TypeHistoriqueRelance myTypeHistoriqueRelance;
    /**
     * Set by factoryDAO and used for create, update and delete; details and majComboBox get their
     * DAO straight from DAOFactory instead.
     */
    private DAO<TypeHistoriqueRelance> myTypeHistoriqueRelanceDAO;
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

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpTypeAssurance);

    }

    @Override
    protected void factoryDAO() {
        myTypeHistoriqueRelanceDAO = DAOFactory.getTypeHistoriqueRelanceDAO();
    }

    @Override
    protected void majComboBox() {
        // The items are cleared before refilling, and this runs after every save and delete, so
        // the list follows what the DAO returns.
        cbxTypeHistorique.getItems().clear();
        updateCbx(cbxTypeHistorique, DAOFactory.getTypeHistoriqueRelanceDAO());
        resetCbx(cbxTypeHistorique);
    }

    @Override
    protected void dynamicController() {
        // Only the label field, the combo box and btnValider are handed to resizeForm for layout.
        ParametresMetierDynamicController moduleTypeHistoriqueRelanceDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfLibelle);
        listCbx.add(cbxTypeHistorique);
        listBtn.add(btnValider);
        moduleTypeHistoriqueRelanceDC.resizeForm(gpParametre, gpTypeAssurance, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator() {
        // Built again on each call over tfLibelle; it writes its message to lblError and sets the
        // state of btnValider.
        ModuleTypeHistoriqueRelanceValidatorController moduleTypeHistoriqueRelanceValidatorController = new ModuleTypeHistoriqueRelanceValidatorController(tfLibelle);
        moduleTypeHistoriqueRelanceValidatorController.createValidatorControls();
        moduleTypeHistoriqueRelanceValidatorController.validateControls(lblError, btnValider);

    }

    @Override
    protected void eventForm() {


        // Runs on every text change, including setText in details. It enables btnValider only when
        // the text is exactly two characters long and action is "create". For example, typing "Ab"
        // enables it at the second character, and a third character does not disable it again.
        ChangeListener<String> tfLibelleListener = (observable, oldValue, newValue) -> {
            if(tfLibelle.getText().length() == 2){
                if(action.equals("create")){
                    btnValider.setDisable(false);
                }
            }
        };

        tfLibelle.textProperty().addListener(tfLibelleListener);
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @FXML
    public void details(){
        // -1 means nothing is selected, and then nothing is loaded.
        if(cbxTypeHistorique.getSelectionModel().getSelectedIndex() != -1){
            btnValider.setDisable(false);
            action = "update";
            btnValider.setVisible(true);
            gpTypeAssurance.setVisible(true);
            // The selected entry's getNumThr value is the key used to fetch the record.
            myTypeHistoriqueRelance = DAOFactory.getTypeHistoriqueRelanceDAO().find(cbxTypeHistorique.getSelectionModel().getSelectedItem().getNumThr());
            detailsTypeHistoriqueRelance();
        }
    }

    @FXML
    public void ajouter(){
        super.ajouter(gpTypeAssurance);
        resetCbx(cbxTypeHistorique);
        myTypeHistoriqueRelance = new TypeHistoriqueRelance();
        cbxTypeHistorique.setDisable(true);
        // The delete button is hidden while a new record is being entered.
        btnSupprimer.setVisible(false);
        validator();
    }

    @FXML
    public void annuler(){
        super.annuler(gpTypeAssurance, listGp);
        resetCbx(cbxTypeHistorique);
        cbxTypeHistorique.setDisable(false);
    }

    @FXML
    public void valider(){
        // Saves only when the validator left no error message.
        if(lblError.getText().equals("")){
            updateOrCreate();
            super.valider(gpTypeAssurance, listGp);
            cbxTypeHistorique.setDisable(false);
        }
    }

    @FXML
    public void supprimer(){
        // Deletes without any reference check: base handling first, then the DAO delete, then the
        // list is refilled.
        super.supprimer(myTypeHistoriqueRelanceDAO, myTypeHistoriqueRelance, gpTypeAssurance, listGp);
        myTypeHistoriqueRelanceDAO.delete(myTypeHistoriqueRelance);
        majComboBox();
    }

    @Override
    protected void updateOrCreate() {
        majObjTypeHistoriqueRelance();
        if(action.equals("create")){
            myTypeHistoriqueRelance = myTypeHistoriqueRelanceDAO.create(myTypeHistoriqueRelance);
        }else{
            myTypeHistoriqueRelanceDAO.update(myTypeHistoriqueRelance);
        }
        // After a create, the form goes on in update mode, so a second validation updates the
        // record returned by create.
        action = "update";
        majComboBox();
    }

    private void majObjTypeHistoriqueRelance() {
        myTypeHistoriqueRelance.setLib(tfLibelle.getText());
    }

    private void detailsTypeHistoriqueRelance(){
        tfLibelle.setText(myTypeHistoriqueRelance.getlib());
        // Runs the validator after the label is filled in, so the error label and the button
        // reflect the loaded value.
        validator();
    }
}
