/*
 * Edits index types, which have only a label, with the same flow as the other parameter forms. A
 * combo box lists the records from the DAO, and details loads the chosen one. ajouter starts a new
 * object, and valider copies the label into it and creates or updates it depending on the
 * inherited action string. Deletion is refused while rows of T_INDICE_IND refer to the type
 * through TPI_NUM. A text listener can enable btnValider during creation.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleTypeIndiceController extends FicheController {
    @FXML
    private GridPane gpParametre;
    /**
     * Declared without a type argument, so details casts the selected item to MyIdentifiant.
     */
    @FXML
    private ComboBox cbxTypeIndice;
    @FXML
    private Button btnAjoutTypeIndice;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private GridPane gpTypeIndice;
    @FXML
    private TextFieldLimited tfTypeIndice;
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
     * Set by factoryDAO and used to find, create, update and delete records and to refill
     * cbxTypeIndice.
     */
    private DAO<TypeIndice> myTypeIndiceDao;
    /**
     * Record being edited: loaded by details, replaced in ajouter, and replaced by the object
     * returned after a create.
     */
    private TypeIndice myTypeIndice;
    private MyIdentifiant identifiantSelect;
    private ParametresMetierDynamicController moduleTypeIndiceDC;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // factoryDAO has to run before majComboBox, which reads myTypeIndiceDao.
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        dynamicController();
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpTypeIndice);
    }

    @Override
    protected void factoryDAO() {
        myTypeIndiceDao = DAOFactory.getTypeIndiceDAO();
    }

    @Override
    protected void majComboBox(){
        updateCbx(cbxTypeIndice,myTypeIndiceDao);
        resetCbx(cbxTypeIndice);
    }

    @Override
    protected void dynamicController() {
        // Groups the label field, the combo box and the three buttons for resizeForm's layout over
        // the two grid panes.
        ParametresMetierDynamicController moduleTypeIndiceDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfTypeIndice);
        listCbx.add(cbxTypeIndice);
        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);
        moduleTypeIndiceDC.resizeForm(gpParametre, gpTypeIndice, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator() {
        ModuleTypeIndiceValidatorController moduleTypeIndiceVC;
        // Built again on each call over tfTypeIndice; valider later reads the lblError it fills.
        moduleTypeIndiceVC = new ModuleTypeIndiceValidatorController(tfTypeIndice);
        moduleTypeIndiceVC.createValidatorControls();
        moduleTypeIndiceVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {


        // btnValider is enabled only when the text is exactly two characters long and action is
        // "create"; for example, the second typed character of "IR" enables it.
        ChangeListener<String> tfTypeIndiceListener = (observable, oldValue, newValue) -> {
            if(tfTypeIndice.getText().length() == 2){
                if(action.equals("create")){
                    btnValider.setDisable(false);
                }
            }
        };

        tfTypeIndice.textProperty().addListener(tfTypeIndiceListener);
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @FXML
    public void details(){
        // -1 means no selection, and then nothing is loaded.
        if(cbxTypeIndice.getSelectionModel().getSelectedIndex() != -1){
            super.details(gpTypeIndice);
            // The cast is needed because cbxTypeIndice is a raw ComboBox; getTpiNum then supplies
            // the key for find.
            identifiantSelect = (MyIdentifiant)cbxTypeIndice.getSelectionModel().getSelectedItem();
            myTypeIndice = myTypeIndiceDao.find(identifiantSelect.getTpiNum());
            detailsTypeIndice();
        }
    }

    @FXML
    public void ajouter(){
        super.ajouter(gpTypeIndice);
        resetCbx(cbxTypeIndice);
        // A new empty object is used by updateOrCreate when action is "create".
        myTypeIndice = new TypeIndice();
        cbxTypeIndice.setDisable(true);
        validator();
    }

    @FXML
    public void annuler(){
        super.annuler(gpTypeIndice, listGp);
        resetCbx(cbxTypeIndice);
        cbxTypeIndice.setDisable(false);
    }

    @FXML
    public void valider(){
        // Saves only when the error label is empty.
        if(lblError.getText().equals("")){
            updateOrCreate();
            super.valider(gpTypeIndice, listGp);
            cbxTypeIndice.setDisable(false);
        }
    }

    @FXML
    public void supprimer(){
        // The number is checked against column TPI_NUM of the table named here; if it is linked, a
        // warning is shown and the record is kept.
        if(!DAOModule.isLinked(myTypeIndice.getNum(), "TPI_NUM", "T_INDICE_IND ")){
            super.supprimer(myTypeIndiceDao, myTypeIndice, gpTypeIndice, listGp);
            myTypeIndiceDao.delete(myTypeIndice);
            updateCbx(cbxTypeIndice, myTypeIndiceDao);
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce type d'indice est associé à des indices, désassociez le pour pouvoir le supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate(){
        // The label is copied into the object before it is persisted.
        majObjTypeIndice();
        if(action.equals("create")){
            myTypeIndice = myTypeIndiceDao.create(myTypeIndice);
        }else{
            myTypeIndiceDao.update(myTypeIndice);
        }
        // After a create, later validations update the same record instead of creating a new one.
        action = "update";
        updateCbx(cbxTypeIndice, myTypeIndiceDao);
    }

    private void majObjTypeIndice() {
        myTypeIndice.setLib(tfTypeIndice.getText());
    }

    private void detailsTypeIndice(){
        tfTypeIndice.setText(myTypeIndice.getLib());
        // Runs the validator after the loaded label is on screen, so the error state matches that
        // label.
        validator();
    }
}
