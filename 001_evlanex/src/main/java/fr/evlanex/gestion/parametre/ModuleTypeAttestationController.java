package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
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
import javafx.scene.layout.GridPane;

public class ModuleTypeAttestationController extends FicheController {

    @FXML
    public Label lblError;
    @FXML
    public Button btnAnnuler;
    @FXML
    public Button btnSupprimer;
    @FXML
    public Button btnValider;
    @FXML
    public ComboBox<TypeAttestation> cbxTypeAttestation;
    @FXML
    public Button btnAjout;
    @FXML
    public TextFieldLimited tfNbMoisRelance;
    @FXML
    public GridPane gpTypeAssurance;
    @FXML
    public TextFieldLimited tfLibelle;
    @FXML
    public GridPane gpParametre;

    private DAO<TypeAttestation> myTypeAttestationDAO;
    private TypeAttestation myTypeAttestation;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The parent initialisation runs first, then the steps follow in this order. majComboBox
        // reads myTypeAttestationDAO, so factoryDAO must come before it.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        dynamicController();
    }

    /**
     * Cette méthode ajoute la gridPane à la liste listGp;
     * permettant de nettoyer les éléments de la gridPane.
     */
    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpTypeAssurance);
    }

    /**
     * Cette méthode initialise les DAO
     */
    @Override
    protected void factoryDAO() {
        this.myTypeAttestationDAO = DAOFactory.getTypeAttestationDAO();
    }

    /**
     * Cette méthode met à jour la ComboBox cbxTypeAttestation
     */
    @Override
    protected void majComboBox() {
        // The list is cleared before refilling, so refreshes after a create or a delete do not
        // duplicate entries.
        cbxTypeAttestation.getItems().clear();
        cbxTypeAttestation.getItems().addAll(myTypeAttestationDAO.getListeObj());
        resetCbx(cbxTypeAttestation);
    }

    /**
     * Cette méthode appelle la classe ParametresMetierDynamicController et redimensionne
     * le bloc des paramètres métier et celui du type d'assurance.
     */
    @Override
    protected void dynamicController() {
        // The three lists are rebuilt on each call and passed to resizeForm together with both
        // grid panes.
        ParametresMetierDynamicController moduleTypeAttestationDC = new ParametresMetierDynamicController();
        this.listTf = new ArrayList<>();
        this.listCbx = new ArrayList<>();
        this.listBtn = new ArrayList<>();
        listTf.add(tfLibelle);
        listTf.add(tfNbMoisRelance);
        listCbx.add(cbxTypeAttestation);
        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);
        moduleTypeAttestationDC.resizeForm(gpParametre, gpTypeAssurance, listCbx, listTf, listBtn);
    }

    /**
     * Cette méthode valide les différents champs de saisie.
     */
    @Override
    protected void validator() {
        ModuleTypeAttestationValidatorController moduleTypeAttestationValidatorController
                = new ModuleTypeAttestationValidatorController(tfLibelle, tfNbMoisRelance);
        moduleTypeAttestationValidatorController.createValidatorControls();
        moduleTypeAttestationValidatorController.validateControls(lblError, btnValider);
    }

    /**
     * Cette méthode vérifie les evenements lié a la page afin de facilité
     * la saisie de l'utilisateur.
     * Elle active le bouton valider en création quand le libellé
     * atteint deux caractères.
     */
    @Override
    protected void eventForm() {
        ChangeListener<String> tfLibelleListener = (observable, oldValue, newValue) -> {
            // This only fires when the text length is exactly two during creation. A single change
            // that jumps past two characters, such as a paste, skips it, and shortening the text
            // never disables the button again.
            if (tfLibelle.getText().length() == 2 && action.equals("create")) {
                btnValider.setDisable(false);
            }
        };
        tfLibelle.textProperty().addListener(tfLibelleListener);
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    /**
     * Cette méthode est appelée à la selection d'un
     * TypeAttestation dans la ComboBox cbxTypeAttestation,
     * elle appelle la méthode details de la classe parente
     * qui active les champs de saisie, puis remplit
     * les champs avec les informations du TypeAttestation.
     * Rien n'est fait si aucun TypeAttestation n'est sélectionné.
     */
    @FXML
    public void details() {
        // Index -1 means nothing is selected. In that case the current object and the fields are
        // left unchanged.
        if (cbxTypeAttestation.getSelectionModel().getSelectedIndex() != -1) {
            myTypeAttestation = cbxTypeAttestation.getSelectionModel().getSelectedItem();
            super.details(gpTypeAssurance);
            detailsTypeAttestation();
        }
    }

    /**
     * Cette méthode active le masque de saisie de création d'un type d'attestation.
     */
    @FXML
    public void ajouter() {
        super.ajouter(gpTypeAssurance);
        resetCbx(cbxTypeAttestation);
        myTypeAttestation = new TypeAttestation();
        // The combo box stays disabled while creating, so a selection cannot replace the new
        // object. annuler and valider enable it again.
        cbxTypeAttestation.setDisable(true);
        validator();
    }

    /**
     * Cette méthode vide les controles et retourne à l'écran précédent.
     */
    @FXML
    public void annuler() {
        super.annuler(gpTypeAssurance, listGp);
        resetCbx(cbxTypeAttestation);
        cbxTypeAttestation.setDisable(false);

    }

    /**
     * Cette méthode appèle le updateOrCreate pour mettre à jour la table.
     * Ensuite elle retourne à l'écran précédent.
     * Elle active la ComboBox pour faire une nouvelle sélection.
     */
    @FXML
    public void valider() {
        // Saving only happens when no validator message is displayed. updateOrCreate reads the
        // text fields, so it runs before the parent valider call.
        if (lblError.getText().equals("")) {
            updateOrCreate();
            super.valider(gpTypeAssurance, listGp);
            cbxTypeAttestation.setDisable(false);
        }
    }

    /**
     * Cette méthode supprime un type d'attestation.
     * Si l'enregistrement n'est pas associé (DAOModule.isLinked),
     * la méthode supprimer de la classe parente est appelée,
     * sinon un message averti l'utilisateur.
     */
    @FXML
    public void supprimer() {
        // Deletion happens only when isLinked returns false. Otherwise the record is kept and a
        // warning is shown.
        if (!DAOModule.isLinked(myTypeAttestation.getNum(), "TCO_Num", "T_CONTRAT_CON")) {
            super.supprimer(myTypeAttestationDAO, myTypeAttestation, gpTypeAssurance, listGp);
            myTypeAttestationDAO.delete(myTypeAttestation);
            majComboBox();
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cette catégorie est associée à des individus, "
                    + "désassociez la pour pouvoir la supprimer.");
            alertSuppr.showAndWait();
        }
    }

    /**
     * Cette méthode mets à jour un type d'attestation ou le crée si nécessaire.
     * Elle actualise ensuite la ComboBox.
     */
    @Override
    protected void updateOrCreate() {
        majObjTypeAttestation();
        if (this.action.equals("create")) {
            // The object returned by create replaces the local one, so later updates and deletes
            // work on what the DAO returned.
            myTypeAttestation = this.myTypeAttestationDAO.create(myTypeAttestation);
        } else {
            this.myTypeAttestationDAO.update(myTypeAttestation);
        }
        // Switching to update means a second valider on the same form updates the record instead
        // of creating another one.
        this.action = "update";
        majComboBox();
    }

    /**
     * Cette méthode mets à jour les proprités du TypeAttestation.
     */
    private void majObjTypeAttestation() {
        myTypeAttestation.setLibelle(tfLibelle.getText());
        // The field must hold a decimal integer in int range, for example "6" gives 6. Otherwise
        // parseInt throws NumberFormatException before any DAO call.
        myTypeAttestation.setNbMoisRelance(Integer.parseInt(tfNbMoisRelance.getText()));
    }

    /**
     * Cette méthode remplit les champs de saisie avec les informations du TypeAttestation.
     */
    private void detailsTypeAttestation() {
        tfLibelle.setText(myTypeAttestation.getLibelle());
        tfNbMoisRelance.setText(Integer.toString(myTypeAttestation.getNbMoisRelance()));
        // Validation runs after the fields are filled, so the error label and the button reflect
        // the loaded values.
        validator();
    }
}
