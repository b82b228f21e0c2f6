/*
 * Runs the JavaFX form for TypeCollaborateur records. It follows the same select, add, cancel,
 * validate and delete flow as the other parameter forms, driven by the inherited action field. The
 * combo holds TypeCollaborateur objects directly, so details uses the selected object without
 * reading it again. The DAO is fetched from DAOFactory at each use instead of being kept in a
 * field. Deletion is refused with a warning when DAOModule.isLinked reports collaborators that
 * reference the type. There is no keyboard listener, so the Valider button's state comes only from
 * the validator.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.collaborateur.TypeCollaborateur;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

public class ModuleTypeCollaborateurController extends FicheController {

    public GridPane gpParametre;
    public ComboBox<TypeCollaborateur> cbxTypeCollaborateur;
    public Button btnAjoutTypeCollaborateur;
    public GridPane gpTypeCollaborateur;
    public TextFieldLimited tfLibelle;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;
    /**
     * This is the combo's own selected object when one is picked, so setLibelle changes that
     * instance until majComboBox reloads the list.
     */
    private TypeCollaborateur myTypeCollaborateur;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        addGridPanesToClear();

        factoryDAO();
        majComboBox();
        eventForm();
        dynamicController();
    }

    /**
     * Ajout des GridPan à vider dans listGp.
     */
    @Override
    protected void addGridPanesToClear() {

        listGp.add(gpTypeCollaborateur);
    }

    /**
     * Nothing to set up: each method calls DAOFactory.getTypeCollaborateurDAO() where it needs the
     * DAO.
     */
    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void majComboBox() {
        // Reloads the whole list from the DAO. This runs at startup and after each save or delete,
        // and the selection is then reset.
        cbxTypeCollaborateur.getItems().clear();
        cbxTypeCollaborateur.setItems(FXCollections.observableList(DAOFactory.getTypeCollaborateurDAO().getListeObj()));
        resetCbx(cbxTypeCollaborateur);
    }

    @Override
    protected void dynamicController() {
        // Local helper used only for the single resizeForm call.
        ParametresMetierDynamicController moduleTypeCollaborateurDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();

        listTf.add(tfLibelle);

        listCbx.add(cbxTypeCollaborateur);

        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);

        moduleTypeCollaborateurDC.resizeForm(gpParametre, gpTypeCollaborateur, listCbx, listTf, listBtn);
    }



    /**
     * Vérifie le contrôle validator.
     */
    @Override
    protected void validator() {
        // A new validator is built on every call, so the rules are checked again against the
        // current text.
        ModuleTypeCollaborateurValidatorController vc = new ModuleTypeCollaborateurValidatorController(tfLibelle);

        vc.createValidatorControls();
        vc.validateControls(lblError, btnValider);
    }

    /**
     * No listener is attached here, unlike the charge and contract forms.
     */
    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    /**
     * Détails de l'objet TypeCollaborateur sélectionné, affiche les champs correspondants.
     */
    @FXML
    public void details() {
        // Without a selection (index -1) nothing is loaded.
        if (cbxTypeCollaborateur.getSelectionModel().getSelectedIndex() != -1) {
            super.details(gpTypeCollaborateur);
            // The selected item is used as is and not fetched again from the DAO.
            myTypeCollaborateur = cbxTypeCollaborateur.getSelectionModel().getSelectedItem();
            detailsTypeCollaborateur();
        }
    }

    /**
     * Ajouter un nouvel objet TypeCollaborateur.
     */
    @FXML
    public void ajouter() {
        super.ajouter(gpTypeCollaborateur);

        resetCbx(cbxTypeCollaborateur);
        // New object that is stored only when updateOrCreate runs.
        myTypeCollaborateur = new TypeCollaborateur();
        // The combo is locked while a new type is entered; annuler and valider enable it again.
        cbxTypeCollaborateur.setDisable(true);
        validator();
    }

    /**
     * Annuler les actions en cours et remet le formulaire à zéro.
     */
    @FXML
    public void annuler() {
        super.annuler(gpTypeCollaborateur, listGp);
        resetCbx(cbxTypeCollaborateur);
        cbxTypeCollaborateur.setDisable(false);

    }

    /**
     * Procedure Valider.
     */
    @FXML
    public void valider() {
        // Goes ahead only if the validator left lblError empty.
        if (lblError.getText().equals("")) {
            updateOrCreate();
            super.valider(gpTypeCollaborateur, listGp);
            cbxTypeCollaborateur.setDisable(false);
        }
    }

    /**
     * Supprimer un objet TypeCollaborateur.
     */
    @FXML
    public void supprimer() {
        // Checks whether any row of T_COLLABORATEUR_COL points to this type's number through
        // TCL_Num. If so, the record is kept and a warning is shown; otherwise the parent step,
        // the DAO delete and a combo reload run in that order.
        if (!DAOModule.isLinked(myTypeCollaborateur.getNum(), "TCL_Num", "T_COLLABORATEUR_COL")) {
            super.supprimer(DAOFactory.getTypeCollaborateurDAO(), myTypeCollaborateur, gpTypeCollaborateur, listGp);
            DAOFactory.getTypeCollaborateurDAO().delete(myTypeCollaborateur);
            majComboBox();
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette catégorie est associée à des individus, désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate() {

        majObjTypeCollaborateur();
        // On create, the returned object replaces the local one so later edits apply to the stored
        // record.
        if (action.equals("create"))
            myTypeCollaborateur = DAOFactory.getTypeCollaborateurDAO().create(myTypeCollaborateur);
        else
            DAOFactory.getTypeCollaborateurDAO().update(myTypeCollaborateur);
        // Switching to "update" means a second Valider updates this type and does not insert a
        // duplicate.
        action = "update";
        majComboBox();
    }

    private void majObjTypeCollaborateur() {
        // Only the label is copied from the form to the record.
        myTypeCollaborateur.setLibelle(tfLibelle.getText());
    }

    private void detailsTypeCollaborateur() {
        // The label is shown first, and then validation runs against that text.
        tfLibelle.setText(myTypeCollaborateur.getLibelle());

        validator();
    }
}
