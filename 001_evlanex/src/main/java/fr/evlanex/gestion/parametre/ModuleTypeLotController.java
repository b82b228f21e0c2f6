/*
 * Drives the lot-type settings form: it loads lot types and lot categories into two combo boxes,
 * shows the fields of the selected type, and creates, updates or deletes types through their DAOs.
 * initialize wires things in a fixed order (grid registration, DAOs, combo boxes, listener,
 * layout) because majComboBox reads the DAOs that factoryDAO sets. The inherited action string
 * makes updateOrCreate either create or update, and after any save it becomes "update". Each time
 * a record is shown or a creation starts, a new ModuleTypeLotValidatorController checks the three
 * text fields and writes into lblError, which valider reads to decide whether to save.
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
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleTypeLotController extends FicheController {

    @FXML
    private GridPane gpTypeLot;
    @FXML
    private GridPane gpParametre;

    @FXML
    private ComboBox cbxTypeLot;
    @FXML
    private ComboBox cbxCateLot;

    @FXML
    private CheckBox ckxTypeLotApp;

    @FXML
    private Button btnAjoutTypeLot;
    @FXML
    private ImageView imgvAjout;

    @FXML
    private TextFieldLimited tfTypeLot;
    @FXML
    private TextFieldLimited tfTypeLotPos;
    @FXML
    private TextFieldLimited tfTypeLotCorInt;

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

    private DAO<TypeLot> myTypeLotDao;
    private DAO<CategorieLot> myCategorieLotDao;

    /**
     * The record being edited: loaded in details, a new empty object in ajouter, and replaced by
     * the object returned from the DAO after a create.
     */
    private TypeLot myTypeLot;
    private CategorieLot myCategorieLot;

    /**
     * identifiantSelect holds the type chosen in details; identifiantSelectCate holds the category
     * read in majObjTypeLot.
     */
    private MyIdentifiant identifiantSelect, identifiantSelectCate;

    private ParametresMetierDynamicController moduleTypeLotDC;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        this.addGridPanesToClear();
        // The DAOs must exist before majComboBox fills the combo boxes from them.
        this.factoryDAO();
        this.majComboBox();
        this.eventForm();
        this.dynamicController();
    }

    /**
     * méthode qui ajoute les gridPane à nettoyer à la demande de l'utilisateur
     */
    @Override
    protected void addGridPanesToClear() {
        // listGp is inherited; only gpTypeLot is registered, so annuler and valider clear that
        // grid.
        listGp.add(gpTypeLot);
    }

    @Override
    protected void factoryDAO() {
        this.myTypeLotDao = DAOFactory.getTypeLotDAO();
        this.myCategorieLotDao = DAOFactory.getCategorieLotDAO();
    }

    @Override
    protected void majComboBox() {
        super.updateCbx(cbxTypeLot, myTypeLotDao);
        super.updateCbx(cbxCateLot, myCategorieLotDao);
        super.resetCbx(cbxTypeLot);
        super.resetCbx(cbxCateLot);
    }

    @Override
    protected void dynamicController() {
        ParametresMetierDynamicController moduleTypeLotDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<TextFieldLimited>();
        listCbx = new ArrayList<ComboBox>();
        listBtn = new ArrayList<Button>();

        this.listTf.add(tfTypeLot);
        this.listTf.add(tfTypeLotPos);
        this.listTf.add(tfTypeLotCorInt);

        this.listCbx.add(cbxTypeLot);
        this.listCbx.add(cbxCateLot);

        this.listBtn.add(btnValider);
        this.listBtn.add(btnAnnuler);
        this.listBtn.add(btnSupprimer);

        // This overload sets 10-pixel gaps on both grids, hides gpTypeLot and hides the three
        // buttons until a record is opened or created.
        moduleTypeLotDC.resizeForm(gpParametre, gpTypeLot, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator() {
        // A new validator is built on each call, so its rules do not pile up between records.
        ModuleTypeLotValidatorController moduleTypeLotVC = new ModuleTypeLotValidatorController(tfTypeLot, tfTypeLotPos, tfTypeLotCorInt);
        moduleTypeLotVC.createValidatorControls();
        moduleTypeLotVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {

        ChangeListener tfTypeLotListener = new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only in create mode, and only when the label is exactly two characters long, is
                // the confirm button re-enabled; any other length leaves the button as it is.
                if (tfTypeLot.getText().length() == 2) {
                    if (action.equals("create")) {
                        btnValider.setDisable(false);
                    }
                }
            }
        };
        tfTypeLot.textProperty().addListener(tfTypeLotListener);
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    @FXML
    public void details() {
        // An index of -1 means nothing is selected, so the click does nothing.
        if (cbxTypeLot.getSelectionModel().getSelectedIndex() != -1) {
            super.details(gpTypeLot);
            identifiantSelect = (MyIdentifiant) cbxTypeLot.getSelectionModel().getSelectedItem();
            myTypeLot = this.myTypeLotDao.find(identifiantSelect.getTplNum());
            // The category is read again from its own DAO by the number held in the loaded type.
            myCategorieLot = this.myCategorieLotDao.find(myTypeLot.getLaCategorieLot().getNum());
            this.detailsTypeLot();
            // Validation runs after the fields are filled, so it checks the loaded values.
            this.validator();
        }
    }

    @FXML
    public void ajouter() {
        super.ajouter(gpTypeLot);
        super.resetCbx(cbxTypeLot);
        super.resetCbx(cbxCateLot);
        this.myTypeLot = new TypeLot();
        this.myCategorieLot = new CategorieLot();
        // The type combo stays disabled during creation so another record cannot be picked halfway
        // through; annuler and valider enable it again.
        cbxTypeLot.setDisable(true);
        validator();
    }

    @FXML
    public void annuler() {
        super.annuler(gpTypeLot, listGp);
        super.resetCbx(cbxTypeLot);
        super.resetCbx(cbxCateLot);
        cbxTypeLot.setDisable(false);
    }

    @FXML
    public void valider() {
        // An empty error label means the validator found no problem; any message blocks the save
        // without an alert.
        if (lblError.getText().equals("")) {
            // A category is required because majObjTypeLot reads the number of the selected
            // category item; the return leaves the form open.
            if (cbxCateLot.getSelectionModel().getSelectedItem() == null) {
                MyAlert alertCate = new MyAlert(Alert.AlertType.WARNING);
                alertCate.setContentText("Veuillez sélectionner une catégorie de lot.");
                alertCate.showAndWait();
                return;
            }
            this.updateOrCreate();
            super.valider(gpTypeLot, listGp);
            cbxTypeLot.setDisable(false);
        }

    }

    @FXML
    public void supprimer() {
        // On teste s'il n'y a pas de lots associés
        if (!DAOModule.isLinked(myTypeLot.getNum(), "TPL_Num", "T_Lot_LOT")) {
            super.supprimer(myTypeLotDao, myTypeLot, gpTypeLot, listGp);
            this.myTypeLotDao.delete(myTypeLot);
            updateCbx(cbxTypeLot, myTypeLotDao);
            updateCbx(cbxCateLot, myCategorieLotDao);
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce type de lot est associé à un ou plusieurs lot(s), désassociez le pour pouvoir le supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate() {
        this.majObjTypeLot();
        // create returns the stored object, which is kept so that the next valider updates the
        // record instead of inserting it again.
        if (action.equals("create")) {
            this.myTypeLot = this.myTypeLotDao.create(myTypeLot);
        } else {
            this.myTypeLotDao.update(myTypeLot);
        }
        // After the first save, any later save of this record is an update.
        action = "update";
        this.updateCbx(cbxTypeLot, myTypeLotDao);
        this.updateCbx(cbxCateLot, myCategorieLotDao);
    }

    /**
     * Méthode privée qui met à jour l'objet TypeLot en fonction de ce qui à
     * été saisi
     */
    private void majObjTypeLot() {
        myCategorieLot = new CategorieLot();
        identifiantSelectCate = (MyIdentifiant) cbxCateLot.getSelectionModel().getSelectedItem();
        // The category is fetched by the number of the item currently selected in the category
        // combo.
        myCategorieLot = this.myCategorieLotDao.find(identifiantSelectCate.getCtlNum());

        this.myTypeLot.setLib(this.tfTypeLot.getText());
        this.myTypeLot.setCorrespondanceWeb(this.tfTypeLotCorInt.getText());
        // parseInt throws NumberFormatException when the position text is empty or not an integer,
        // such as "3a"; valider only reaches this line when lblError is empty.
        this.myTypeLot.setPos(Integer.parseInt(this.tfTypeLotPos.getText()));
        this.myTypeLot.setAppartement(this.ckxTypeLotApp.isSelected());
        this.myTypeLot.setLaCategorieLot(myCategorieLot);
    }

    /**
     * Méthode privées qui initialise les champs de type TypeLot en fonction de
     * ce qu'il y a en DB
     */
    private void detailsTypeLot() {
        this.tfTypeLot.setText(this.myTypeLot.getLib());
        this.tfTypeLotPos.setText(Integer.toString(this.myTypeLot.getPos()));
        this.tfTypeLotCorInt.setText(this.myTypeLot.getCorrespondanceWeb());
        this.ckxTypeLotApp.setSelected(this.myTypeLot.isAppartement());

        // Builds a lookup key from the stored category's number and label so the combo shows the
        // type's category.
        MyIdentifiant identifiantSelectCate = new MyIdentifiant();
        identifiantSelectCate.setCtlNum(this.myTypeLot.getLaCategorieLot().getNum());
        identifiantSelectCate.setAffichage(this.myTypeLot.getLaCategorieLot().getLib());
        this.cbxCateLot.getSelectionModel().select(identifiantSelectCate);
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
