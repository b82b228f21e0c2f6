/*
 * Drives a form screen that shows the account fields of the user attached to the current
 * Historique singleton, next to a table of that Historique's lines, newest first. initialize first
 * runs the base setup. It then creates the DAOs, registers gpDetails for clearing, sizes the
 * layout, binds the table columns to LigneHistorique getters, loads the data and attaches
 * validation. Saving copies the text fields into myUtilisateur, writes it through UtilisateurDAO
 * and puts it back into the singleton. Five overridden hooks throw UnsupportedOperationException
 * when called.
 */
package fr.evlanex.app.historique;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.utilisateur.Rang;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.app.utilisateur.UtilisateurDAO;
import fr.evlanex.app.utilisateur.UtilisateurValidatorController;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

/**
 * The screen's state comes from the Historique singleton. Each reload reads it again through the
 * two DAOs.
 */
public class HistoriqueController extends FicheController {

    @FXML private GridPane gpFiche;

    @FXML private TabPane tabPaneDetails;

    @FXML private Tab tabMonCompte;
    @FXML private GridPane gpDetails;
    @FXML private TextFieldLimited tfNom;
    @FXML private TextFieldLimited tfPrenom;
    @FXML private TextFieldLimited tfIdentifiant;
    @FXML private PasswordField tfMdp;
    @FXML private TextFieldLimited tfEmail;
    @FXML private PasswordField tfMdpEmail;
    @FXML private TextFieldLimited tfConnecte;
    @FXML private ComboBox<Rang> cbxRang;

    @FXML private Tab tabHistorique;
    @FXML private GridPane gpHisto;
    @FXML private Label lblUtilisateur;
    @FXML private TableView<?> tvHistorique;
    @FXML private TableColumn<?, ?> colLhiAction;
    @FXML private TableColumn<?, ?> colLhiTable;
    @FXML private TableColumn<?, ?> colLhiContenu;
    @FXML private TableColumn<?, ?> colLhiDate;
    @FXML private Label lblError;
    @FXML private Button btnSupprimer;
    @FXML private Button btnAnnuler;

    private HistoriqueDAO myHistoriqueDao;
    private UtilisateurDAO myUtilisateurDao;
    /**
     * This is a fresh copy of the user, reloaded by detailsHistorique. majObjUser edits it in
     * place and valider persists it.
     */
    private Utilisateur myUtilisateur;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        // The DAOs must exist before detailsHistorique, which reads through both of them.
        // addGridPanesToClear must run before dynamicController so that gpDetails is already in
        // listGp when the spacing is applied.
        factoryDAO();
        addGridPanesToClear();
        dynamicController();
        initTvHistorique();
        detailsHistorique();
        validator();
    }

    

   
    
    /**
     * Each PropertyValueFactory name resolves to the matching getter on LigneHistorique; for
     * example, "datePropString" resolves to getDatePropString, so the date column shows the
     * preformatted text rather than the Date. The raw Callback casts are needed because the table
     * and its columns are declared with wildcard types.
     */
    public void initTvHistorique(){
        colLhiAction.setCellValueFactory((Callback) new PropertyValueFactory("actionProp"));
        colLhiTable.setCellValueFactory((Callback) new PropertyValueFactory("tableProp"));
        colLhiContenu.setCellValueFactory((Callback) new PropertyValueFactory("contenuProp"));
        colLhiDate.setCellValueFactory((Callback) new PropertyValueFactory("datePropString"));
    }
    /**
     * Reloads both tabs from the database. The table gets every line of the current Historique,
     * ordered newest first by the DAO. The form gets a copy of the Historique's user fetched by
     * number, so any unsaved edits in the fields are overwritten. It is called at startup, after
     * clearing and by annuler.
     */
    public void detailsHistorique(){
        ObservableList tvData = FXCollections.observableArrayList(myHistoriqueDao.getHistoriqueComplet(Historique.getMyInstance()));
        btnValider.setVisible(true);
        tvHistorique.setItems(tvData);
        myUtilisateur = myUtilisateurDao.find(Historique.getMyInstance().getUtilisateur().getNum());
        tfIdentifiant.setText(myUtilisateur.getIdentifiant());
        tfNom.setText(myUtilisateur.getNom());
        tfEmail.setText(myUtilisateur.getMail());
        tfMdp.setText(myUtilisateur.getMdp());
        tfMdpEmail.setText(myUtilisateur.getMdpMail());
        tfPrenom.setText(myUtilisateur.getPrenom());
        cbxRang.getSelectionModel().select(myUtilisateur.getRang());
        // The connected flag is shown as text: "Oui" when set and "non" otherwise.
        String connecte = "non"; 
        if (myUtilisateur.getIsConnected()){
            connecte = "Oui";
        }
        tfConnecte.setText(connecte);
        // The label reads the user held by the Historique singleton. After valider, that user is
        // the edited myUtilisateur.
        lblUtilisateur.setText(Historique.getMyInstance().getUtilisateur().getNom()+" "+Historique.getMyInstance().getUtilisateur().getPrenom());
        
    }
    
    /**
     * Asks for confirmation. Unless the chosen button is a cancel button, it deletes every line of
     * the current Historique and reloads, so the table ends up empty.
     */
    public void btnViderHisto(){
        MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION);
        alertSuppr.setContentText("Supprimer la totalité de l'historique ?");
        alertSuppr.showAndWait();
        ButtonType result = alertSuppr.getResult();
        if (!result.getButtonData().isCancelButton()){
            myHistoriqueDao.clearHistorique(Historique.getMyInstance());
            detailsHistorique();
        }
    } 

    @Override
    public void addGridPanesToClear() {
        // Only the account-details grid is registered here. The dynamic controller spaces gpFiche
        // separately.
        listGp.add(gpDetails);
    }

    @Override
    public void factoryDAO() {
        myHistoriqueDao = DAOFactory.getHistoriqueDAO();
        myUtilisateurDao = DAOFactory.getUtilisateurDAO();
    }
    
    @Override
    public void majComboBox() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void dynamicController() {
        // Gaps and padding are derived from the screen sizes held by the dynamic controller; see
        // HistoriqueDynamicController.resizeForm.
        HistoriqueDynamicController historiqueDC = new HistoriqueDynamicController();
        historiqueDC.resizeForm(tvHistorique, listGp, gpFiche);
    }

    @Override
    public void validator() {
        // Validation covers only the name, first-name and login fields, and its result drives
        // lblError and btnValider. The button is disabled right after the validator is attached.
        UtilisateurValidatorController myUtilisateurVc = new UtilisateurValidatorController(tfNom, tfPrenom, tfIdentifiant);
        myUtilisateurVc.createValidatorControls();
        myUtilisateurVc.validateControls(lblError, btnValider);
        btnValider.setDisable(true);
    }

    @Override
    public void eventForm() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void historiqueUtilisateur() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void updateOrCreate() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @FXML
    public void annuler(ActionEvent actionEvent) {
        detailsHistorique();
    }

    @FXML
    private void valider(ActionEvent event) {
        // The fields are copied before the update, so the DAO writes the edited values. The rank
        // combo box is not copied, so the stored rank stays as loaded.
        majObjUser();
        myUtilisateurDao.update(myUtilisateur);
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Modifications enregistrées", ButtonType.OK);
        alert.showAndWait();
    }
    
    /**
     * Mutates the object loaded by detailsHistorique, so it must run after that load. It also
     * stores the same object in the Historique singleton, so later reads of the name see the edit.
     */
    public void majObjUser(){
        myUtilisateur.setIdentifiant(tfIdentifiant.getText());
        myUtilisateur.setNom(tfNom.getText());
        myUtilisateur.setMail(tfEmail.getText());
        myUtilisateur.setMdp(tfMdp.getText());
        myUtilisateur.setMdpMail(tfMdpEmail.getText());
        myUtilisateur.setPrenom(tfPrenom.getText());
        Historique.getMyInstance().setUtilisateur(myUtilisateur);
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

}
