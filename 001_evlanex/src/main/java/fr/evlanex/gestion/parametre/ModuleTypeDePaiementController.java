/*
 * Edits payment types through one form. A combo box lists the existing records loaded through the
 * DAO. Picking an entry loads that record into the fields, and ajouter starts a blank record.
 * valider copies the fields back into the record and creates or updates it, choosing by the
 * inherited action string. The audience is stored as one type code: a base of P, L or PL, plus an
 * R suffix when the settlement box is ticked. majObjTypePaiement builds that code and
 * detailsTypePaiement splits it back into the combo box and the check boxes.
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

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ModuleTypeDePaiementController extends FicheController {
    @FXML
    private GridPane gpTypeDePaiement, gpParametre;
    @FXML
    private ComboBox<MyIdentifiant> cbxTypeDePaiement;
    @FXML
    private ComboBox<String> cbxLinkedTo;
    @FXML
    private Button btnAjoutTypeDePaiement;
    @FXML
    private ImageView imgvAjout;
    @FXML
    private TextFieldLimited tfTypeDePaiement;
    @FXML
    private TextFieldLimited tfTypeDePaiementPos;
    @FXML
    public CheckBox ckxAvecBordereau, ckxReglement, ckxReglementGroupe;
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
     * Set by factoryDAO and used for every find, create, update and delete, and to refill
     * cbxTypeDePaiement.
     */
    private DAO<TypePaiement> myTypeDePaiementDao;
    /**
     * Record being edited: found by details, replaced by a new instance in ajouter, and replaced
     * by the object the DAO returns after a create.
     */
    private TypePaiement myTypePaiement;
    /**
     * Entry picked in cbxTypeDePaiement; its getTppNum value is the key passed to find.
     */
    private MyIdentifiant identifiantSelect;
    private ParametresMetierDynamicController moduleTypeDePaiementDC;
    private List<TextFieldLimited> listTf;
    private List<ComboBox> listCbx;
    private List<Button> listBtn;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        // factoryDAO has to run before majComboBox, because majComboBox reads myTypeDePaiementDao
        // to fill the combo box.
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        dynamicController();
    }

    @Override
    protected void addGridPanesToClear() {
        listGp.add(gpTypeDePaiement);
    }

    @Override
    protected void factoryDAO() {
        myTypeDePaiementDao = DAOFactory.getTypePaiementDAO();
    }

    @Override
    protected void majComboBox(){
        updateCbx(cbxTypeDePaiement,myTypeDePaiementDao);
        resetCbx(cbxTypeDePaiement);
        // The order of these three labels matters: detailsTypePaiement selects them by position
        // (first, index 1, last), and majObjTypePaiement matches their exact text, so a change
        // here must be made in both places.
        List<String> listeTypeDeTypeDePaiement = new ArrayList<>();
        listeTypeDeTypeDePaiement.add("Propriétaire & Locataire");
        listeTypeDeTypeDePaiement.add("Propriétaire uniquement");
        listeTypeDeTypeDePaiement.add("Locataire uniquement");
        ObservableList cbxData = FXCollections.observableArrayList(listeTypeDeTypeDePaiement);
        cbxLinkedTo.setItems(cbxData);
    }

    @Override
    protected void dynamicController() {
        // Groups the form's text fields, combo box and buttons into lists, so resizeForm can lay
        // them out over the two grid panes.
        ParametresMetierDynamicController moduleTypeDePaiementDC = new ParametresMetierDynamicController();
        listTf = new ArrayList<>();
        listCbx = new ArrayList<>();
        listBtn = new ArrayList<>();
        listTf.add(tfTypeDePaiement);
        listTf.add(tfTypeDePaiementPos);
        listCbx.add(cbxTypeDePaiement);
        listBtn.add(btnValider);
        listBtn.add(btnAnnuler);
        listBtn.add(btnSupprimer);
        moduleTypeDePaiementDC.resizeForm(gpParametre, gpTypeDePaiement, listCbx, listTf, listBtn);
    }

    @Override
    protected void validator() {
        ModuleTypePaiementValidatorController moduleTypePaiementVC;
        // A new validator is built on every call, over the label field and the position field; it
        // reports into lblError and btnValider, which valider then reads.
        moduleTypePaiementVC = new ModuleTypePaiementValidatorController(tfTypeDePaiement, tfTypeDePaiementPos);
        moduleTypePaiementVC.createValidatorControls();
        moduleTypePaiementVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {

    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @FXML
    public void details(){
        // An index of -1 means nothing is selected, for example right after resetCbx; the form
        // then stays as it is.
        if(cbxTypeDePaiement.getSelectionModel().getSelectedIndex() != -1){
            super.details(gpTypeDePaiement);
            identifiantSelect = cbxTypeDePaiement.getSelectionModel().getSelectedItem();
            myTypePaiement = myTypeDePaiementDao.find(identifiantSelect.getTppNum());
            detailsTypePaiement();
            // The audience can be chosen only for a new record; ajouter re-enables this combo box.
            cbxLinkedTo.setDisable(true);
            validator();
        }
    }

    @FXML
    public void ajouter(){
        super.ajouter(gpTypeDePaiement);
        resetCbx(cbxTypeDePaiement);
        myTypePaiement = new TypePaiement();
        cbxTypeDePaiement.setDisable(true);
        // A new record starts with the first entry, which majObjTypePaiement turns into the base
        // code "PL".
        cbxLinkedTo.getSelectionModel().selectFirst();
        cbxLinkedTo.setDisable(false);
        validator();
    }

    @FXML
    public void annuler(){
        super.annuler(gpTypeDePaiement, listGp);
        resetCbx(cbxTypeDePaiement);
        cbxTypeDePaiement.setDisable(false);
    }

    @FXML
    public void valider(){
        // Saves only when the validator left the error label empty.
        if(lblError.getText().equals("")){
            updateOrCreate();
            super.valider(gpTypeDePaiement, listGp);
            cbxTypeDePaiement.setDisable(false);
            resetCbx(cbxLinkedTo);
        }
    }

    @FXML
    public void supprimer(){
        // The record is deleted only if no row of T_Personne_PER refers to its number through
        // TPP_Num; otherwise a warning is shown and nothing is removed.
        if(!DAOModule.isLinked(myTypePaiement.getNum(), "TPP_Num", "T_Personne_PER")){
            super.supprimer(myTypeDePaiementDao, myTypePaiement, gpTypeDePaiement, listGp);
            myTypeDePaiementDao.delete(myTypePaiement);
            updateCbx(cbxTypeDePaiement, myTypeDePaiementDao);
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce type de paiement est associé à des individus, désassociez le pour pouvoir le supprimer.");
            alertSuppr.showAndWait();
        }
    }

    @Override
    protected void updateOrCreate(){
        // The fields are copied into the object first, so the create or update writes what is
        // currently on screen.
        majObjTypePaiement();
        if(action.equals("create")){
            myTypePaiement = myTypeDePaiementDao.create(myTypePaiement);
        }else{
            myTypeDePaiementDao.update(myTypePaiement);
        }
        // Switching to "update" after a create means a second validation of the same form updates
        // the record that create returned, instead of creating it again.
        action = "update";
        updateCbx(cbxTypeDePaiement, myTypeDePaiementDao);
    }

    private void majObjTypePaiement() {
        myTypePaiement.setLib(tfTypeDePaiement.getText());
        // Integer.parseInt throws NumberFormatException when the position text is not an integer,
        // for example "" or "2a".
        myTypePaiement.setPos(Integer.parseInt(tfTypeDePaiementPos.getText()));
        myTypePaiement.setAvecBordereau(ckxAvecBordereau.isSelected());
        myTypePaiement.setGroupe(ckxReglementGroupe.isSelected());

        String type;
        // A null selection would make this string switch throw NullPointerException; ajouter and
        // detailsTypePaiement both select an entry beforehand. Worked case: "Locataire uniquement"
        // with settlement ticked gives "L" then "LR".
        switch (cbxLinkedTo.getSelectionModel().getSelectedItem()){
            case "Propriétaire uniquement" :
                type = "P"; break;
            case "Locataire uniquement" :
                type = "L"; break;
            default :
                type = "PL"; break;
        }

        // R is always appended last, which is why detailsTypePaiement can strip it with endsWith.
        if(ckxReglement.isSelected()){
            type += "R";
        }

        myTypePaiement.setType(type);
    }

    private void detailsTypePaiement(){
        tfTypeDePaiement.setText(myTypePaiement.getLib());
        tfTypeDePaiementPos.setText(Integer.toString(myTypePaiement.getPos()));
        ckxAvecBordereau.setSelected(myTypePaiement.isAvecBordereau());
        ckxReglementGroupe.setSelected(myTypePaiement.isGroupe());

        String type = myTypePaiement.getType();

        // The settlement box is ticked when R appears anywhere in the code, but only a trailing R
        // is removed below. For example, "PLR" ticks the box and leaves "PL", which selects the
        // first entry.
        if(type.contains("R")){
            ckxReglement.setSelected(true);
        }else{
            ckxReglement.setSelected(false);
        }

        String typeMoinsReglement = type.endsWith("R") ? type.substring(0, type.length()-1) : type;

        // "P" selects index 1 and "L" selects the last entry. "PL", and any other value, selects
        // the first entry.
        switch (typeMoinsReglement){
            case "P" :
                cbxLinkedTo.getSelectionModel().select(1);
                break;
            case "L" :
                cbxLinkedTo.getSelectionModel().selectLast();
                break;
            default :
                cbxLinkedTo.getSelectionModel().selectFirst();
                break;
        }
        // Called with null because the handler ignores its event; it makes the group box's
        // visibility match the settlement state just loaded.
        showCkxReglementGroupe(null);
    }

    @Override
    public void makeMailMerging(String docName){
        // Mail merge is not offered for this form; every call throws.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Only changes visibility, so a hidden group box keeps its selected state, and
     * majObjTypePaiement still saves that state.
     */
    @FXML
    public void showCkxReglementGroupe(ActionEvent actionEvent) {
        if(ckxReglement.isSelected()){
            ckxReglementGroupe.setVisible(true);
        }else{
            ckxReglementGroupe.setVisible(false);
        }
    }
}
