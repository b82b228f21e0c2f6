/*
 * Lists person categories in a combo box and edits the selected or new one through a single label
 * field. The inherited FicheController methods receive the category grid at each step. initialize
 * runs the inherited hooks in order but leaves out validator; validation is instead rebuilt each
 * time a record is opened or a new one is started. The entity myCategoriePersonne and the
 * inherited action string carry state from details or ajouter into valider and supprimer.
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

public class ModuleCategoriePersonneController extends FicheController
{

    @FXML
    private GridPane gpCategorieContact;
    @FXML
    private GridPane gpParametre;
    @FXML
    private ComboBox cbxCategoriePer;
    @FXML
    private Button btnAjoutCategoriePer;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfCategoriePer;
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
    private DAO<CategoriePersonne> myCategoriePersonneDao;
    private CategoriePersonne myCategoriePersonne;
    private MyIdentifiant identifiantSelect;
    private ParametresMetierDynamicController moduleCategoriePersonneDC;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    @Override
    public void initialize(final URL url, final ResourceBundle rb)
    {
        // factoryDAO must come before majComboBox, which reads the DAO. validator is not called
        // here; ajouter and detailsCategoriePersonne run it.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        dynamicController();
    }

    @Override
    protected void addGridPanesToClear()
    {
        listGp.add(gpCategorieContact);
    }

    @Override
    protected void factoryDAO()
    {
        myCategoriePersonneDao = DAOFactory.getCategoriePersonneDAO();
    }

    @Override
    protected void majComboBox()
    {
        updateCbx(cbxCategoriePer, myCategoriePersonneDao);
        resetCbx(cbxCategoriePer);
    }

    @Override
    protected void dynamicController()
    {
        // resizeForm is given both the outer parameter grid and the category grid, with one field,
        // one combo box and three buttons.
        final ParametresMetierDynamicController moduleCategoriePersonneDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfCategoriePer);

        listCbx.add(cbxCategoriePer);

        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);

        moduleCategoriePersonneDC.resizeForm(gpParametre, gpCategorieContact, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator()
    {

        // A new validator object is created on each call, so its rule list holds only the one
        // label rule when validateControls runs.
        final ModuleCategoriePersonneValidatorController moduleCategoriePersonneVC = new ModuleCategoriePersonneValidatorController(tfCategoriePer);
        moduleCategoriePersonneVC.createValidatorControls();
        moduleCategoriePersonneVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm()
    {
        // Enables Validate only in create mode and only when the text is exactly two characters
        // long, such as 'ab'. There is no letter check or upper-casing here, and nothing in this
        // listener disables the button again.
        final ChangeListener<String> tfCategoriePerListener = (final ObservableValue<? extends String> observable, 
                                                       final String oldValue, 
                                                       final String newValue) ->
        {
            if (tfCategoriePer.getText().length() == 2 && action.equals("create"))
            {
                btnValider.setDisable(false);
            }
        };
        tfCategoriePer.textProperty().addListener(tfCategoriePerListener);
    }

    @Override
    protected void historiqueUtilisateur()
    {
    }

    @FXML
    public void details()
    {
        // Index -1 means no selection, so nothing is loaded.
        if (cbxCategoriePer.getSelectionModel().getSelectedIndex() != -1)
        {
            super.details(gpCategorieContact);

            identifiantSelect = (MyIdentifiant) cbxCategoriePer.getSelectionModel().getSelectedItem();
            // getCtpNum of the selected MyIdentifiant is the key passed to find.
            myCategoriePersonne = myCategoriePersonneDao.find(identifiantSelect.getCtpNum());

            detailsCategoriePersonne();
        }
    }

    @FXML
    public void ajouter()
    {
        // Starts a fresh entity and locks the combo box until annuler or valider. Validation then
        // runs on the current field content.
        super.ajouter(gpCategorieContact);
        resetCbx(cbxCategoriePer);
        myCategoriePersonne = new CategoriePersonne();
        cbxCategoriePer.setDisable(true);
        validator();
    }

    @FXML
    public void annuler()
    {
        super.annuler(gpCategorieContact, listGp);
        resetCbx(cbxCategoriePer);
        cbxCategoriePer.setDisable(false);
    }

    @FXML
    public void valider()
    {
        // Persists only when lblError holds no text.
        if (lblError.getText().equals(""))
        {
            updateOrCreate();
            super.valider(gpCategorieContact, listGp);
            cbxCategoriePer.setDisable(false);
        }
    }

    @FXML
    public void supprimer()
    {
        // isLinked is asked about CTP_Num in T_Personne_PER. A true result shows a warning instead
        // of deleting.
        if (!DAOModule.isLinked(myCategoriePersonne.getNum(), "CTP_Num", "T_Personne_PER"))
        {
            super.supprimer(myCategoriePersonneDao, myCategoriePersonne, gpCategorieContact, listGp);
            myCategoriePersonneDao.delete(myCategoriePersonne);
            // The combo box is reloaded after deletion so the list matches the database.
            updateCbx(cbxCategoriePer, myCategoriePersonneDao);
        }
        else
        {
            final MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette catégorie est associée à des individus, désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }

    }

    @Override
    protected void updateOrCreate()
    {
        // The label is copied into the entity before saving. create returns the stored entity,
        // which replaces the local one, and action then becomes "update" so a repeated valider
        // updates rather than creates.
        majObjCategoriePersonne();
        if (action.equals("create"))
            myCategoriePersonne = myCategoriePersonneDao.create(myCategoriePersonne);
        else
            myCategoriePersonneDao.update(myCategoriePersonne);

        action = "update";
        updateCbx(cbxCategoriePer, myCategoriePersonneDao);
    }

    private void majObjCategoriePersonne()
    {
        myCategoriePersonne.setLibelle(tfCategoriePer.getText());
    }

    private void detailsCategoriePersonne()
    {
        tfCategoriePer.setText(myCategoriePersonne.getLibelle());
        // Validation runs after the stored label is placed in the field, so the rule checks the
        // loaded value.
        validator();
    }

    @Override
    public void makeMailMerging(final String docName)
    {
        // Document merging is not offered on this screen; every call throws.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
