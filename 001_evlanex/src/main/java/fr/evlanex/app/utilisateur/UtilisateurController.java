/*
 * Drives the user management screen: a combo box lists users, selecting one fills the detail form
 * and its history table, and buttons add, validate, cancel or delete users. initialize creates the
 * DAOs first, then loads both combo boxes, registers the grid panes, sizes the layout and attaches
 * validators. myUtilisateur links the form to the data: details and detailsHistorique fill the
 * form from it, majObjUtil copies the form back into it, and updateOrCreate saves it through
 * UtilisateurDAO according to the inherited action string.
 */
package fr.evlanex.app.utilisateur;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.HistoriqueDAO;
import fr.evlanex.app.historique.HistoriqueDynamicController;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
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

public class UtilisateurController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpHisto;
    @FXML
    private TableView<?> tvHistorique;
    @FXML
    private TableColumn<?, ?> colLhiAction;
    @FXML
    private TableColumn<?, ?> colLhiTable;
    @FXML
    private TableColumn<?, ?> colLhiContenu;
    @FXML
    private TableColumn<?, ?> colLhiDate;
    @FXML
    private Label lblUtilisateur;
    @FXML
    private ComboBox<Utilisateur> cbxListeUtil;
    @FXML
    private Button ajouterUtil;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabUtilisateur;
    @FXML
    private GridPane gpDetailsUtilisateur;
    @FXML
    private TextFieldLimited tfNom;
    @FXML
    private TextFieldLimited tfPrenom;
    @FXML
    private TextFieldLimited tfIdentifiant;
    @FXML
    private TextFieldLimited tfEmail;
    @FXML
    private PasswordField tfMdp;
    @FXML
    private PasswordField tfMdpEmail;
    @FXML
    private TextFieldLimited tfConnecte;
    @FXML
    private ComboBox<Rang> cbxRang;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;

    private MyIdentifiant identifiantSelect;
    /**
     * User currently shown in the form. detailsHistorique replaces it with a fresh DAO copy,
     * ajouter with a blank instance, and updateOrCreate with the DAO's return value.
     */
    private Utilisateur myUtilisateur;
    private HistoriqueDAO myHistoriqueDao;
    private UtilisateurDAO myUtilisateurDao;
    private RangDAO myRangDao;
    private UtilisateurValidatorController myUtilisateurVc;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // factoryDAO must run before the combo box loads, which read through the DAOs.
        // addGridPanesToClear must run before dynamicController, which resizes the panes in
        // listGp.
        super.initialize(url, rb);
        factoryDAO();
        majComboBoxMain();    // charger les utilisateurs dans le cbx
        majComboBox();      // charger les rangs dans le cbx rang
        eventForm();
        historiqueUtilisateur();
        addGridPanesToClear();
        dynamicController();
        initTvHistorique();
        validator();
    }

    /**
     * Initialisation des colonnes de la table des historiques
     */
    public void initTvHistorique() {
        // Each column reads a named property from the row objects returned by
        // HistoriqueDAO.getHistoriqueBy. The raw Callback casts are needed because the table and
        // its columns are declared with wildcards.
        colLhiAction.setCellValueFactory((Callback) new PropertyValueFactory("actionProp"));
        colLhiTable.setCellValueFactory((Callback) new PropertyValueFactory("tableProp"));
        colLhiContenu.setCellValueFactory((Callback) new PropertyValueFactory("contenuProp"));
        colLhiDate.setCellValueFactory((Callback) new PropertyValueFactory("datePropString"));
    }

    /**
     * Initialisation des détails de l'historique
     */
    public void detailsHistorique() {
        // màj tfs & tableview
        myUtilisateur = myUtilisateurDao.find((cbxListeUtil.getValue()).getNum());
        // The user above is reloaded with UtilisateurDAO.find using the selected num, so a combo
        // box selection is required; a null value throws NullPointerException. The history rows
        // are the ones HistoriqueDAO returns for that reloaded user.
        ObservableList tvData = FXCollections.observableArrayList(myHistoriqueDao.getHistoriqueBy(myUtilisateur));
        tvHistorique.setItems(tvData);
        tfIdentifiant.setText(myUtilisateur.getIdentifiant());
        tfNom.setText(myUtilisateur.getNom());
        tfEmail.setText(myUtilisateur.getMail());
        tfMdp.setText(myUtilisateur.getMdp());
        tfMdpEmail.setText(myUtilisateur.getMdpMail());
        tfPrenom.setText(myUtilisateur.getPrenom());        
        cbxRang.getSelectionModel().select(myUtilisateur.getRang());
        String connecte = "non";
        // Shows Oui only when the flag is true. The == true comparison unboxes the flag, so a null
        // value throws NullPointerException.
        if (myUtilisateur.getIsConnected() == true) {
            connecte = "Oui";
        }
        tfConnecte.setText(connecte);
        lblUtilisateur.setText(cbxListeUtil.getValue().getNom() + " " + cbxListeUtil.getValue().getPrenom());
    }

    /**
     * Suppression de la totalité de l'historique
     */
    public void btnViderHisto() {
        MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION);
        alertSuppr.setContentText("Supprimer la totalité de l'historique ?");
        alertSuppr.showAndWait();
        ButtonType result = alertSuppr.getResult();
        // Any button not flagged as cancel counts as confirmation. The refresh afterwards goes
        // through detailsHistorique, which needs a user selected in the combo box.
        if (!result.getButtonData().isCancelButton()) {
            // On supprimer l'historique
            myHistoriqueDao.clearHistorique(Historique.getMyInstance());

            // On màj la vue
            detailsHistorique();
        }
    }

    @FXML
    private void details(ActionEvent event) {
        // Index -1 means nothing is selected, and in that case the click is ignored.
        if (cbxListeUtil.getSelectionModel().getSelectedIndex() != -1) {
            myUtilisateur = cbxListeUtil.getValue();
            super.details(tabPaneDetails);
            tfIdentifiant.setText(myUtilisateur.getIdentifiant());
            tfNom.setText(myUtilisateur.getNom());
            tfEmail.setText(myUtilisateur.getMail());
            tfMdp.setText(myUtilisateur.getMdp());
            tfMdpEmail.setText(myUtilisateur.getMdpMail());
            tfPrenom.setText(myUtilisateur.getPrenom());
            cbxRang.getSelectionModel().select(myUtilisateur.getRang());

            String connecte = "non";
            if (myUtilisateur.getIsConnected() == true) {
                connecte = "Oui";
            }
            tfConnecte.setText(connecte);
            // detailsHistorique then reloads the user by num and overwrites myUtilisateur and the
            // same fields, so the stored values replace those of the combo box entry.
            detailsHistorique();
        }
    }

    @FXML
    private void ajouter(ActionEvent event) {
        super.ajouter(tabPaneDetails);
        resetForm();
        resetCbx(cbxListeUtil);
        // This blank user receives the form values in majObjUtil when valider is clicked. The user
        // list stays disabled until valider or annuler re-enables it.
        myUtilisateur = new Utilisateur();
        cbxListeUtil.setDisable(true);
    }

    @FXML
    private void supprimer(ActionEvent event) {
        // Deletes whatever myUtilisateur holds, then reloads both combo boxes and hides the detail
        // panel and its buttons.
        myUtilisateurDao.delete(myUtilisateur);
        majComboBox();
        majComboBoxMain();
        resetForm();
        tabPaneDetails.setVisible(false);
        lblError.setVisible(false);
        btnValider.setVisible(false);
        btnSupprimer.setVisible(false);
        btnAnnuler.setVisible(false);
    }

    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListeUtil);
        cbxListeUtil.setDisable(false);
    }

    @FXML
    private void valider(ActionEvent event) {
        // Saving comes first, so the message built from myUtilisateur and the reselection both use
        // the saved object. The reselection relies on Utilisateur.equals, because majComboBoxMain
        // has just loaded new instances.
        updateOrCreate();
        super.valider(tabPaneDetails, "de l'utilisateur " + myUtilisateur);
        cbxListeUtil.setDisable(false);
        cbxListeUtil.getSelectionModel().select(myUtilisateur);
    }

    @Override
    public void addGridPanesToClear() {
        // listGp is passed to super.annuler and to both resizeForm calls, so every pane added here
        // takes part in both.
        listGp.add(gpFiche);
        listGp.add(gpDetailsUtilisateur);
        listGp.add(gpHisto);
    }

    @Override
    public void factoryDAO() {
        myHistoriqueDao = DAOFactory.getHistoriqueDAO();
        myUtilisateurDao = DAOFactory.getUtilisateurDAO();
        myRangDao = DAOFactory.getRangDAO();
    }

    public void majComboBoxMain() {
        // The list comes from getListeObj, which leaves out users whose Rang num is 1 or 6; the
        // selection is reset after each reload.
        ObservableList cbxData = FXCollections.observableArrayList(myUtilisateurDao.getListeObj());
        cbxListeUtil.setItems(cbxData);
        resetCbx(cbxListeUtil);        
    }

    @Override
    public void majComboBox() {
        ObservableList cbxData = FXCollections.observableArrayList(myRangDao.getListeObj());
        cbxRang.setItems(cbxData);
        // Index 1 selects the second Rang in load order, not the Rang whose num is 1. Example:
        // Rangs loaded as [a, b, c] give b. resetForm uses the same default.
        cbxRang.getSelectionModel().select(1);
    }

    @Override
    public void dynamicController() {
        HistoriqueDynamicController historiqueDC = new HistoriqueDynamicController();
        historiqueDC.resizeForm(tvHistorique, listGp, gpFiche);

        UtilisateurDynamicController utilisateurDC = new UtilisateurDynamicController();
        utilisateurDC.resizeForm(listGp, gpFiche, cbxListeUtil);
    }

    @Override
    public void validator() {
        myUtilisateurVc = new UtilisateurValidatorController(tfNom, tfPrenom, tfIdentifiant);
        myUtilisateurVc.createValidatorControls();
        myUtilisateurVc.validateControls(lblError, btnValider);
        // Disabled after the validators are attached, so the button stays off until something
        // re-enables it.
        btnValider.setDisable(true);
    }

    @Override
    public void eventForm() {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    protected void updateOrCreate() {
        // Copies the form values into myUtilisateur before saving. The create branch runs only
        // when action equals create, and setting action to update afterwards makes a second
        // valider on the same user merge instead of persisting again.
        majObjUtil();
        if (action.equals("create")) {
            myUtilisateur = myUtilisateurDao.create(myUtilisateur);
        } else {
            myUtilisateur = myUtilisateurDao.update(myUtilisateur);
        }
        action = "update";
        majComboBoxMain();
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Copies every editable field from the form; isConnected, ip, session and the Societe and
     * Agence fields keep their current values.
     */
    private void majObjUtil() {
        myUtilisateur.setIdentifiant(tfIdentifiant.getText());
        myUtilisateur.setMdp(tfMdp.getText());
        myUtilisateur.setMail(tfEmail.getText());
        myUtilisateur.setMdpMail(tfMdpEmail.getText());
        myUtilisateur.setNom(tfNom.getText());
        myUtilisateur.setPrenom(tfPrenom.getText());
        myUtilisateur.setRang(cbxRang.getValue());
    }

    /**
     * Clears the text fields and resets the Rang combo box to its index-1 default.
     */
    private void resetForm() {
        tfIdentifiant.setText("");
        tfNom.setText("");
        tfMdp.setText("");
        tfPrenom.setText(""); 
        tfEmail.setText("");
        tfMdpEmail.setText("");
        cbxRang.getSelectionModel().select(1);
        tfConnecte.setText("");
    }
}
