/*
 * Lists lot categories in a combo box and lets the user view, create, edit or delete one through a
 * single label field. initialize runs a fixed sequence of inherited hooks: grid registration, DAO
 * lookup, combo box load, validation, listener wiring, then layout. The working entity
 * myCategorieLot and the inherited action string link the handlers. details loads an existing
 * record, ajouter starts a new one, and valider persists through updateOrCreate, which chooses
 * create or update from action. supprimer first checks for linked lot types and deletes only after
 * the user confirms.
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
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleCategorieLotController extends FicheController
{

    @FXML
    private GridPane gpCateLot;
    @FXML
    private ComboBox cbxCateLot;
    @FXML
    private Button btnAjoutCateLot;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfCateLot;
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
    private DAO<CategorieLot> myCategorieLotDao;
    /** Attribut de type objet. */
    private CategorieLot myCategorieLot;
    /** Objet représentant l'ID de l'entité sélectionnée. */
    private MyIdentifiant identifiantSelect;
    /** Controller permettant le bon affichage dynamique du module des paramètres métiers. */
    private ParametresMetierDynamicController moduleCategorieLotDC;

    /** Liste de tous les TextField utilisés dans l'interface. */
    private List<TextField> listTf;
    /** Liste de tous les ComboBox utilisés dans l'interface. */
    private List<ComboBox> listCbx;
    /** Liste de tous les Button utilisés dans l'interface. */
    private List<Button> listBtn;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Parent initialisation runs first. factoryDAO must come before majComboBox, because the
        // combo box is filled from myCategorieLotDao.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        validator();
        eventForm();
        dynamicController();
    }

    @Override
    protected void addGridPanesToClear()
    {
        listGp.add(gpCateLot);
    }

    @Override
    protected void factoryDAO()
    {
        myCategorieLotDao = DAOFactory.getCategorieLotDAO();
    }

    @Override
    protected void majComboBox()
    {
        // Fills the combo box from the DAO, then calls resetCbx on it so the screen starts without
        // a chosen category.
        updateCbx(cbxCateLot, myCategorieLotDao);
        resetCbx(cbxCateLot);
    }

    @Override
    protected void dynamicController()
    {
        // A new layout helper is built locally on each call. The three lists collect the field,
        // the combo box and the three action buttons for resizeForm.
        final ParametresMetierDynamicController moduleCategorieLotDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfCateLot);

        listCbx.add(cbxCateLot);

        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);

        moduleCategorieLotDC.resizeForm(gpCateLot, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator()
    {

    }

    @Override
    protected void eventForm()
    {
        // Runs on every text change. When the whole text is letters only, it is rewritten in upper
        // case.
        ChangeListener tfCategorieLotListener = new ChangeListener<String>()
                                                    {
                                                        @Override
                                                        public void changed(final ObservableValue<? extends String> observable, 
                                                                            final String oldValue, 
                                                                            final String newValue)
                                                        {
                                                            if (tfCateLot.getText().matches("[a-zA-Z]+"))
                                                            {
                                                                tfCateLot.setText(tfCateLot.getText().toUpperCase());
                                                                // Validate is enabled only in create mode and only
                                                                // at exactly two letters. For example, 'a' changes
                                                                // nothing, 'ab' becomes 'AB' and enables it, and
                                                                // 'a1' skips both steps because it is not all
                                                                // letters. This listener never disables the button.
                                                                if (tfCateLot.getText().length() == 2 && action.equals("create"))
                                                                {
                                                                    btnValider.setDisable(false);
                                                                }
                                                            }
                                                        }
                                                    };
        tfCateLot.textProperty().addListener(tfCategorieLotListener);
    }

    @Override
    protected void historiqueUtilisateur()
    {
    }

    @FXML
    public void details()
    {
        // Index -1 means nothing is selected, so nothing is loaded.
        if (cbxCateLot.getSelectionModel().getSelectedIndex() != -1)
        {
            super.details(gpCateLot);

            // Combo box items are MyIdentifiant objects; getCtlNum gives the key passed to find.
            identifiantSelect = (MyIdentifiant) cbxCateLot.getSelectionModel().getSelectedItem();
            myCategorieLot = myCategorieLotDao.find(identifiantSelect.getCtlNum());

            detailsCategorieLot();
        }
    }

    @FXML
    public void ajouter()
    {
        // Starts a new, unsaved entity and locks the combo box so the selection cannot change
        // while creating; annuler and valider unlock it.
        super.ajouter(gpCateLot);
        resetCbx(cbxCateLot);
        myCategorieLot = new CategorieLot();
        cbxCateLot.setDisable(true);
    }

    @FXML
    public void annuler()
    {
        // Hides the three action buttons, empties the field and frees the combo box.
        // myCategorieLot and action keep their values.
        btnSupprimer.setVisible(false);
        btnValider.setVisible(false);
        btnAnnuler.setVisible(false);
        tfCateLot.clear();
        resetCbx(cbxCateLot);
        cbxCateLot.setDisable(false);
    }

    @FXML
    public void valider()
    {
        // Saves only when lblError shows no text; otherwise the form stays as it is.
        if (lblError.getText().equals(""))
        {
            updateOrCreate();
            tfCateLot.clear();
            btnSupprimer.setVisible(false);
            btnValider.setVisible(false);
            btnAnnuler.setVisible(false);
            cbxCateLot.setDisable(false);

        }
    }

    @FXML
    public void supprimer()
    {
        // Deletion goes ahead only when DAOModule.isLinked, given this category's number, the
        // column CTL_Num and the table T_TypeLot_TPL, returns false. Otherwise a warning is shown.
        if (!DAOModule.isLinked(myCategorieLot.getNum(), "CTL_Num", "T_TypeLot_TPL"))
        {
            final MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.YES, ButtonType.NO);
            alertSuppr.showAndWait();
            final ButtonType result = alertSuppr.getResult();
            // Only a YES answer deletes. Any other result leaves the record and the form
            // untouched.
            if (result == ButtonType.YES)
            {
                myCategorieLotDao.delete(myCategorieLot);
                // Reloading the combo box removes the deleted category from the list.
                updateCbx(cbxCateLot, myCategorieLotDao);
                tfCateLot.clear();
                btnSupprimer.setVisible(false);
                btnValider.setVisible(false);
                btnAnnuler.setVisible(false);
            }
        }
        else
        {
            final MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette catégorie est associée à un ou plusieurs type(s) de lot, désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }

    }

    @Override
    protected void updateOrCreate()
    {
        // The field is copied into the entity first, so both branches store the current text.
        // create returns the stored entity, which replaces the local one. After either branch,
        // action becomes "update", so a second valider on the same entity updates instead of
        // creating again.
        majObjCategorieLot();
        if (action.equals("create"))
            myCategorieLot = myCategorieLotDao.create(myCategorieLot);
        else
            myCategorieLotDao.update(myCategorieLot);

        action = "update";
        updateCbx(cbxCateLot, myCategorieLotDao);
    }

    private void majObjCategorieLot()
    {
        myCategorieLot.setLib(tfCateLot.getText());
    }

    private void detailsCategorieLot()
    {
        tfCateLot.setText(myCategorieLot.getLib());
    }

    @Override
    public void makeMailMerging(String docName)
    {
        // Document merging is not offered on this screen; every call throws.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
