/*
 * Lists qualities, each with a short and a long label, in a combo box and edits the selected or
 * new one through two fields. initialize runs the inherited hooks but leaves out validator.
 * Validation is instead rebuilt from both fields whenever a record is opened or a new one is
 * started. Both grids are registered in listGp, which is passed to the inherited annuler, valider
 * and supprimer. The entity myQualite and the inherited action string carry state from details or
 * ajouter into valider, which creates or updates through updateOrCreate.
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleQualiteController extends FicheController
{

    @FXML
    private GridPane gpQualite;
    @FXML
    private GridPane gpParametre;
    @FXML
    private ComboBox cbxQualite;
    @FXML
    private Button btnAjoutQualite;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfQualite;
    @FXML
    private TextFieldLimited tfQualiteLong;
    private DAO<Qualite> myQualiteDao;
    /** Attribut de type objet. */
    private Qualite myQualite;
    /** Objet représentant l'ID de l'entité sélectionnée. */
    private MyIdentifiant identifiantSelect;
    /** Controller permettant le bon affichage dynamique du module des paramètres métiers. */
    private ParametresMetierDynamicController moduleQualiteDC;
    /** Liste de tous les TextField utilisés dans l'interface. */
    private List<TextFieldLimited> listTf;
    /** Liste de tous les ComboBox utilisés dans l'interface. */
    private List<ComboBox> listCbx;
    /** Liste de tous les Button utilisés dans l'interface. */
    private List<Button> listBtn;

    @Override
    public void initialize(final URL url, final ResourceBundle rb)
    {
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
        // Both the quality grid and the outer parameter grid go into listGp, so the inherited
        // annuler, valider and supprimer receive both.
        listGp.add(gpQualite);
        listGp.add(gpParametre);
    }

    @Override
    protected void factoryDAO()
    {
        myQualiteDao = DAOFactory.getQualiteDAO();
    }

    @Override
    protected void majComboBox()
    {
        // Reloads the list from the DAO and then resets its selection. valider and supprimer call
        // this again after saving or deleting.
        updateCbx(cbxQualite, myQualiteDao);
        resetCbx(cbxQualite);
    }

    @Override
    protected void dynamicController()
    {
        // The helper is kept in the field. No buttons are added, so resizeForm receives an empty
        // button list along with the two fields and the combo box.
        moduleQualiteDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfQualite);
        listTf.add(tfQualiteLong);

        listCbx.add(cbxQualite);

        moduleQualiteDC.resizeForm(gpParametre, gpQualite, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator()
    {
        // A new validator object is built from both fields on each call and run straight away.
        final ModuleQualiteValidatorController moduleQualiteVC = new ModuleQualiteValidatorController(tfQualite, tfQualiteLong);
        moduleQualiteVC.createValidatorControls();
        moduleQualiteVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm()
    {
        // Each listener shows Cancel once both fields are non-empty, whichever field changed. For
        // example, typing the first character into the second empty field shows it. Neither
        // listener hides it again.
        final ChangeListener tfQualiteListener = new ChangeListener<String>()
                                                     {
                                                         @Override
                                                         public void changed(final ObservableValue<? extends String> obs, final String oldVal, final String newVal)
                                                         {
                                                             if (tfQualite.getText().length() > 0 && tfQualiteLong.getText().length() > 0)
                                                             {
                                                                 btnAnnuler.setVisible(true);
                                                             }
                                                         }
                                                     };
        tfQualite.textProperty().addListener(tfQualiteListener);
        final ChangeListener tfQualiteLongListener = new ChangeListener<String>()
                                                         {
                                                             @Override
                                                             public void changed(final ObservableValue<? extends String> obs, final String oldVal, final String newVal)
                                                             {
                                                                 if (tfQualiteLong.getText().length() > 0 && tfQualite.getText().length() > 0)
                                                                 {
                                                                     btnAnnuler.setVisible(true);
                                                                 }
                                                             }
                                                         };
        tfQualiteLong.textProperty().addListener(tfQualiteLongListener);
    }

    @Override
    protected void historiqueUtilisateur()
    {
    }

    @FXML
    public void details()
    {
        // Index -1 means no selection, so nothing is loaded.
        if (cbxQualite.getSelectionModel().getSelectedIndex() != -1)
        {
            identifiantSelect = (MyIdentifiant) cbxQualite.getSelectionModel().getSelectedItem();
            // getQuaNum of the selected item is the key passed to find. detailsQualite then fills
            // both fields, and validator checks the loaded text.
            myQualite = myQualiteDao.find(identifiantSelect.getQuaNum());
            detailsQualite();
            validator();
        }
    }

    @FXML
    public void ajouter()
    {
        // Starts a fresh entity, clears the selection and locks the combo box until annuler or
        // valider. Validation then runs on both fields.
        super.ajouter(gpQualite);
        myQualite = new Qualite();
        resetCbx(cbxQualite);
        cbxQualite.setDisable(true);
        validator();
    }

    @FXML
    public void annuler()
    {
        super.annuler(gpQualite, listGp);
        resetCbx(cbxQualite);
        cbxQualite.setDisable(false);
    }

    @FXML
    public void valider()
    {
        // Saves without checking lblError. Afterwards, majComboBox reloads the list and resets its
        // selection before the combo box is unlocked.
        updateOrCreate();
        super.valider(gpQualite, listGp);
        majComboBox();
        cbxQualite.setDisable(false);
    }

    @FXML
    public void supprimer()
    {
        // isLinked is asked about QUA_Num in T_Personne_PER. A true result shows a warning instead
        // of deleting.
        if (!DAOModule.isLinked(myQualite.getNum(), "QUA_Num", "T_Personne_PER"))
        {
            super.supprimer(myQualiteDao, myQualite, gpQualite, listGp);
            // The list is reloaded, and majComboBox then reloads it again and resets the
            // selection.
            updateCbx(cbxQualite, myQualiteDao);
            majComboBox();
        }
        else
        {
            final MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette qualité est associée à des individus, désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate()
    {
        // Both labels are copied into the entity before saving. create returns the stored entity,
        // which replaces the local one, and action then becomes "update" so a repeated valider
        // updates rather than creates.
        majObjQualite();
        if (action.equals("create"))
            myQualite = myQualiteDao.create(myQualite);
        else
            myQualiteDao.update(myQualite);

        action = "update";
        updateCbx(cbxQualite, myQualiteDao);
    }

    private void majObjQualite()
    {
        // The short label comes from tfQualite and the long label from tfQualiteLong.
        myQualite.setLib(tfQualite.getText());
        myQualite.setLibLong(tfQualiteLong.getText());
    }

    private void detailsQualite()
    {
        // super.details receives the quality grid before the two fields are filled from the loaded
        // entity.
        super.details(gpQualite);
        tfQualite.setText(myQualite.getLib());
        tfQualiteLong.setText(myQualite.getLibLong());
    }

    @Override
    public void makeMailMerging(final String docName)
    {
        // Document merging is not offered on this screen; every call throws.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
