/*
 * Edits lease types in a parameters screen: cbxTypeBail lists the stored TypeBail objects,
 * choosing one fills the form, ajouter opens a blank form, valider saves and supprimer deletes.
 * The record being edited lives in myTypeBail, and the inherited action field picks between insert
 * and update. Each time the form is filled or opened blank, a new
 * ModuleTypeBailValidatorController checks the fields, writing to lblError and enabling or
 * disabling btnValider. Saving is allowed only while lblError shows no message. The DAOs come from
 * DAOFactory at each use rather than from fields.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleTypeBailController extends FicheController {
    
    /**
     * Set by details from the selection or by ajouter as a new object. Read by updateOrCreate and
     * supprimer.
     */
    private TypeBail myTypeBail;
    private ParametresMetierDynamicController moduleTypeBailDC;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;
    @FXML
    private GridPane gpParametre;
    @FXML
    private GridPane gpBail;
    @FXML
    private ComboBox<TypeBail> cbxTypeBail;
    @FXML
    private Button btnAjoutTypeBail;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfLib;
    @FXML
    private TextFieldLimited tfDuree;
    @FXML
    private ComboBox<String> cbxPeriodeQuittancement;
    @FXML
    private TextFieldLimited tfPeriodeRevision;
    @FXML
    private TextFieldLimited tfRelance;
    @FXML
    private ComboBox<TypeIndice> cbxIndice;
    @FXML
    private CheckBox cbMajAutoIndice;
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
    @FXML
    private Label lblLib;
    @FXML
    private Label lblCO1;
    @FXML
    private Label lblDuree;
    @FXML
    private Label lblPerQui;
    @FXML
    private Label lblPerRev;
    @FXML
    private Label lblAns;
    @FXML
    private Label lblInd;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        addGridPanesToClear();
        // initialisation des composant liées à la BD
        factoryDAO();
        // mise à jour des listes déroulantes
        majComboBox();
        eventForm();
        dynamicController();
        
    }
    
    /**
     * Registers gpBail in the inherited listGp, which annuler, valider and supprimer pass to the
     * parent methods.
     */
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpBail);
    }
    
    /**
     * Left empty because every DAO is fetched from DAOFactory where it is used.
     */
    @Override
    protected void factoryDAO() {
        
    }
    
    @Override
    protected void majComboBox() {
        updateCbxWithObj(cbxTypeBail, DAOFactory.getTypeBailDAO());
        updateCbxWithObj(cbxIndice, DAOFactory.getTypeIndiceDAO());
        // The period list is cleared before its five fixed labels are added, so repeated calls
        // such as the one in valider do not duplicate entries. The chosen label is stored as a
        // string and reselected by string in detailsTypeBail.
        cbxPeriodeQuittancement.getItems().clear();
        cbxPeriodeQuittancement.getItems().addAll("Mensuel", "Trimestriel", "Semestriel", "Annuel", "3 ans");
        resetCbx(cbxTypeBail);
    }
    
    @Override
    protected void dynamicController() {
        // Every text field, combo box and action button is passed so the helper can resize them
        // together with both grid panes.
        ParametresMetierDynamicController moduleTypeDePaiementDC = new ParametresMetierDynamicController();
        // ajout de tous les elements concernes par le redimensionnement dans des liste
        this.listTf = new ArrayList<>();
        this.listCbx = new ArrayList<>();
        this.listBtn = new ArrayList<>();
        
        listTf.add(tfLib);
        listTf.add(tfDuree);
        listTf.add(tfPeriodeRevision);
        listTf.add(tfRelance);
        listCbx.add(cbxIndice);
        listCbx.add(cbxPeriodeQuittancement);
        listCbx.add(cbxTypeBail);
        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);
        moduleTypeDePaiementDC.resizeForm(gpParametre, gpBail, listCbx, listTf, listBtn);
    }
    
    @Override
    protected void validator() {
        // A fresh validator is built on each call. It tests the four text fields once, against
        // their current text.
        ModuleTypeBailValidatorController moduleTypeBailVC = new ModuleTypeBailValidatorController(tfDuree, tfLib, tfPeriodeRevision, tfRelance);
        moduleTypeBailVC.createValidatorControls();
        moduleTypeBailVC.validateControls(lblError, btnValider);
    }
    
    @Override
    protected void eventForm() {
    }
    
    @Override
    protected void historiqueUtilisateur() {
        
    }
    
    @FXML
    public void details() {
        // An index of -1 means nothing is selected, as after resetCbx. The instanceof test also
        // rejects a null item.
        if (cbxTypeBail.getSelectionModel().getSelectedIndex() != -1
                && cbxTypeBail.getSelectionModel().getSelectedItem() instanceof TypeBail) {
            super.details(gpBail);
            myTypeBail = cbxTypeBail.getValue();
            detailsTypeBail();
            // Runs after detailsTypeBail so the checks see the loaded values rather than the
            // previous ones.
            validator();
        }
    }
    
    @FXML
    public void ajouter() {
        super.ajouter(gpBail);
        this.myTypeBail = new TypeBail();
        resetCbx(cbxTypeBail);
        // Disabled during creation so a selection cannot replace the new object. annuler and
        // valider enable it again.
        cbxTypeBail.setDisable(true);
        validator();
    }
    
    @FXML
    public void annuler() {
        super.annuler(gpBail, listGp);
        resetCbx(cbxTypeBail);
        cbxTypeBail.setDisable(false);
    }
    
    @FXML
    public void valider() {
        if (lblError.getText().equals("")) {
            updateOrCreate();
            super.valider(gpBail, listGp);
            // Reloads all three lists, which also clears the selection in cbxTypeBail.
            majComboBox();
            cbxTypeBail.setDisable(false);
        }
    }
    
    @FXML
    public void supprimer() {
        // Deletion is refused with a warning when any row in the lease table still refers to this
        // type's number.
        if (!DAOModule.isLinked(myTypeBail.getNum(), "TPB_Num", "T_Bail_BAI")) {
            super.supprimer(DAOFactory.getTypeBailDAO(), myTypeBail, gpBail, listGp);
            cbxTypeBail.setItems(FXCollections.observableArrayList(DAOFactory.getTypeBailDAO().getListeObj()));
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce type de bail est associé à des baux, "
                    + "désassociez le pour pouvoir le supprimer.");
            alertSuppr.showAndWait();
        }
    }
    
    @Override
    protected void updateOrCreate() {
        majObjTypeBail();
        // An insert replaces myTypeBail with the object the DAO returns. Setting action to
        // "update" afterwards makes a second save of the same record update it instead of
        // inserting it again.
        if (this.action.equals("create")) {
            myTypeBail = DAOFactory.getTypeBailDAO().create(myTypeBail);
        } else {
            DAOFactory.getTypeBailDAO().update(myTypeBail);
        }
        this.action = "update";
        updateCbxWithObj(cbxTypeBail, DAOFactory.getTypeBailDAO());
    }
    
    private void majObjTypeBail() {
        this.myTypeBail.setLib(this.tfLib.getText());
        // Integer.parseInt throws NumberFormatException on text that is not an integer, such as
        // "12a". These values are read only after the validator's checks have left lblError empty.
        this.myTypeBail.setDuree(Integer.parseInt(this.tfDuree.getText()));
        // Both combo values are null when nothing is selected, and they are stored as they are.
        this.myTypeBail.setPeriodeQuittancement(cbxPeriodeQuittancement.getValue());
        this.myTypeBail.setPeriodiciteRevision(Integer.parseInt(this.tfPeriodeRevision.getText()));
        this.myTypeBail.setRelance(Integer.parseInt(this.tfRelance.getText()));
        this.myTypeBail.setLeTypeIndice(cbxIndice.getValue());
        this.myTypeBail.setPasMajIndicesAuto(cbMajAutoIndice.isSelected());
    }
    
    private void detailsTypeBail() {
        this.tfLib.setText(this.myTypeBail.getLib());
        this.tfDuree.setText(Integer.toString(this.myTypeBail.getDuree()));
        this.cbxPeriodeQuittancement.getSelectionModel().select(this.myTypeBail.getPeriodeQuittancement());
        this.tfPeriodeRevision.setText(Integer.toString(this.myTypeBail.getPeriodiciteRevision()));
        this.tfRelance.setText(Integer.toString(this.myTypeBail.getRelance()));
        this.cbxIndice.getSelectionModel().select(this.myTypeBail.getLeTypeIndice());
        this.cbMajAutoIndice.setSelected(this.myTypeBail.isPasMajIndicesAuto());
    }
    
    private void clearControls() {
        this.tfLib.clear();
        this.tfDuree.clear();
        this.tfPeriodeRevision.clear();
        this.tfRelance.clear();
        this.cbMajAutoIndice.setSelected(false);
        this.cbxIndice.getSelectionModel().clearSelection();
        this.cbxPeriodeQuittancement.getSelectionModel().clearSelection();
        
    }
    
    /////////////////////////////////////////// FONCTION NON SUPPORTEE ///////////////////////////////////////////
    @Override
    public void makeMailMerging(String docName) {
        // Every call throws, so this screen offers no mail merge.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
