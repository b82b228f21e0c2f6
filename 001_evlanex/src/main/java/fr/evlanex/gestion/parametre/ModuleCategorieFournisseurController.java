/*
 * Drives the JavaFX form for browsing, adding, editing and deleting supplier categories, on top of
 * the shared FicheController behaviour. A combo box lists the categories from the DAO. Choosing
 * one loads it with find and fills the label field; ajouter starts a blank object and locks the
 * combo box; valider saves through create or update and then unlocks it. The inherited action
 * string chooses between create and update, and updateOrCreate sets it to "update" after each
 * save. Before deleting, the controller asks DAOModule whether any supplier row still uses the
 * category.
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleCategorieFournisseurController extends FicheController {

    @FXML
    private GridPane gpParametre;
    @FXML
    private GridPane gpCategorieFournisseur;
    @FXML
    private ComboBox cbxCateFou;
    @FXML
    private Button btnAjoutCateFou;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfCateFou;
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

    private DAO<CategorieFournisseur> myCategorieFournisseurDao;
    private CategorieFournisseur myCategorieFournisseur;
    private MyIdentifiant identifiantSelect;

    private ParametresMetierDynamicController moduleCategorieFournisseurDC;

    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    /**
     * The order matters: factoryDAO must run before majComboBox, because the combo box is filled
     * through the DAO it creates.
     */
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
        listGp.add(gpCategorieFournisseur);
    }

    @Override
    protected void factoryDAO() {
        myCategorieFournisseurDao = DAOFactory.getCategorieFournisseurDAO();
    }

    @Override
    protected void majComboBox() {
        updateCbx(cbxCateFou, myCategorieFournisseurDao);
        resetCbx(cbxCateFou);
    }

    /**
     * Gathers the label field, the combo box and the three action buttons into lists, and passes
     * them with both grid panes to ParametresMetierDynamicController.resizeForm.
     */
    @Override
    protected void dynamicController() {
        ParametresMetierDynamicController moduleCategorieFournisseurDC = new ParametresMetierDynamicController();

        listTf = new ArrayList<TextFieldLimited>();
        listCbx = new ArrayList<ComboBox>();
        listBtn = new ArrayList<Button>();

        listTf.add(tfCateFou);
        listCbx.add(cbxCateFou);
        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);

        moduleCategorieFournisseurDC.resizeForm(
                gpParametre,
                gpCategorieFournisseur,
                listCbx,
                listTf,
                listBtn);
    }

    /**
     * A new validator is built on each call, from ajouter and from detailsCategorieFournisseur,
     * and it writes its messages into lblError, which valider reads before saving.
     */
    @Override
    protected void validator() {

        ModuleCategorieFournisseurValidatorController moduleCategorieFournisseurVC = new ModuleCategorieFournisseurValidatorController(tfCateFou);

        moduleCategorieFournisseurVC.createValidatorControls();
        moduleCategorieFournisseurVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {

        ChangeListener tfCateFouListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Enables Valider when the text reaches exactly two characters while creating.
                // Other lengths, and edits of an existing category, leave the button as it is
                // here.
                if (tfCateFou.getText().length() == 2 && action.equals("create")) {
                    btnValider.setDisable(false);
                }
            }
        };

        tfCateFou.textProperty().addListener(tfCateFouListener);
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @FXML
    public void details() {
        // Index -1 means nothing is selected, so no record is loaded.
        if (cbxCateFou.getSelectionModel().getSelectedIndex() != -1) {

            super.details(gpCategorieFournisseur);

            // The combo box items are the MyIdentifiant entries from getListe, so their cfoNum
            // holds the category number used for the lookup.
            identifiantSelect = (MyIdentifiant) cbxCateFou.getSelectionModel().getSelectedItem();
            myCategorieFournisseur = myCategorieFournisseurDao.find(identifiantSelect.getCfoNum());

            detailsCategorieFournisseur();
        }
    }

    @FXML
    public void ajouter() {

        super.ajouter(gpCategorieFournisseur);
        resetCbx(cbxCateFou);

        myCategorieFournisseur = new CategorieFournisseur();

        // Locked so the selection cannot change while a new category is being typed; annuler and
        // valider unlock it.
        cbxCateFou.setDisable(true);

        validator();
    }

    @FXML
    public void annuler() {

        super.annuler(gpCategorieFournisseur, listGp);
        resetCbx(cbxCateFou);
        cbxCateFou.setDisable(false);
    }

    @FXML
    public void valider() {
        // An empty lblError means the validator left no message, and only then is the category
        // saved.
        if (lblError.getText().equals("")) {

            updateOrCreate();

            super.valider(gpCategorieFournisseur, listGp);
            cbxCateFou.setDisable(false);
        }
    }

    @FXML
    public void supprimer() {

        // Unquoted identifiers are case-insensitive in H2, so "CFO_Num" matches the CFO_NUM
        // column. Only categories that no supplier row uses go on to be deleted.
        if (!DAOModule.isLinked(myCategorieFournisseur.getNum(), "CFO_Num", "T_Fournisseur_FOU")) {
            super.supprimer(myCategorieFournisseurDao, myCategorieFournisseur, gpCategorieFournisseur, listGp);
            myCategorieFournisseurDao.delete(myCategorieFournisseur);
            // Reloads the combo box so the removed category no longer appears.
            updateCbx(cbxCateFou, myCategorieFournisseurDao);
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette catégorie est associée à des individus, désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate() {

        majObjCategorieFournisseur();

        // create returns the same object with its generated number filled in, so a later save
        // after the switch to "update" targets that new row.
        if (action.equals("create")) {
            myCategorieFournisseur = myCategorieFournisseurDao.create(myCategorieFournisseur);
        } else {
            myCategorieFournisseurDao.update(myCategorieFournisseur);
        }

        action = "update";
        updateCbx(cbxCateFou, myCategorieFournisseurDao);
    }

    private void majObjCategorieFournisseur() {
        myCategorieFournisseur.setLibelle(tfCateFou.getText());
    }

    private void detailsCategorieFournisseur() {

        tfCateFou.setText(myCategorieFournisseur.getLibelle());

        validator();
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
