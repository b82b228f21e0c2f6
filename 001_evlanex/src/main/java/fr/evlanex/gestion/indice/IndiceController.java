/*
 * Drives the index screen. The user picks an index type in the combo box, and details loads that
 * type's indices into the table. A row click copies the chosen index into the form, and the form
 * buttons create, update or delete it through the DAOs before the table reloads. myIndice and
 * myIdTypeIndiceSelect carry the current index and type between these handlers, so details must
 * have run before validerIndice or supprimerIndice. majIndice asks the index DAO to refresh the
 * indices and logs the action in the history; downloadFiles fetches a remote folder over FTP.
 */
package fr.evlanex.gestion.indice;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.tools.FTPUtils;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.io.File;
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
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import org.apache.commons.net.ftp.FTPClient;

public class IndiceController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private ComboBox cbxListeTypeIndice;

    @FXML
    private Button btnAjouterIndice;
    @FXML
    private GridPane gpFormIndice;
    @FXML
    private GridPane gpDetails;

    @FXML
    private Button btnMajIndice;
    @FXML
    private ImageView imgvMajIndice;   

    @FXML
    private TableView tvIndices;
    @FXML
    private TableColumn colIndAnnee;
    @FXML
    private TableColumn colIndTrimestre;
    @FXML
    private TableColumn colIndLib;
    @FXML
    private TableColumn colIndValeur;

    @FXML
    private TextFieldLimited tfAnnee;
    @FXML
    private TextFieldLimited tfTrimestre;
    @FXML
    private TextFieldLimited tfValeur;

    @FXML
    private Button btnValiderIndice;

    private DAO<Indice> myIndiceDao;
    private MyIdentifiant myIdTypeIndiceSelect;
    private Indice myIndice;
    private LigneHistorique myLigneHistorique;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // addGridPanesToClear fills listGp before dynamicController hands that list to the resize
        // helper.
        super.initialize(url, rb);
        addGridPanesToClear();
        majComboBox();
        dynamicController();
        validator();
        eventForm();
        eventTvIndices();
    }

    private void eventTvIndices() {
            //active la TableView en choisissant un délégué et on lui indique quelle méthode appliquer lors d'un clic
        tvIndices.setRowFactory(tvClasse -> {            
            TableRow<Indice> row = new TableRow<>();  //retourne une ligne par une méchanisme de délégation 
            row.setOnMouseClicked(event -> { //on s'attend à un click, exécute la méthode detailsIndice
                //on récupère l'indice de la ligne et on l'affiche si elle n'est pas vide
                if (!row.isEmpty()) {
                    myIndice = row.getItem();
                    detailsIndice();
                }
            });
            return row;
        });

    }

    /**
     * Copies the selected index into the three text fields and shows the form; myIndice keeps the
     * same object, so validerIndice updates it with its num intact.
     */
    private void detailsIndice() {

        MyIdentifiant ident = new MyIdentifiant();
        ident.setNum(myIndice.getNum());

        tfAnnee.setText(Integer.toString(myIndice.getAnnee()));
        tfTrimestre.setText(Integer.toString(myIndice.getTrimestre()));
        tfValeur.setText(UtilForm.convertBigDecimalComptaToString(myIndice.getValeur()));
        gpFormIndice.setVisible(true);

    }

    @FXML
    private void details(ActionEvent event) {
        super.details(gpDetails);
        if (cbxListeTypeIndice.getSelectionModel().getSelectedIndex() != -1) {
            // Kept in a field because validerIndice and supprimerIndice reload the table with this
            // type's number.
            myIdTypeIndiceSelect = (MyIdentifiant) cbxListeTypeIndice.getSelectionModel().getSelectedItem();
            majListView(myIdTypeIndiceSelect.getTpiNum());
        }
    }

    private void majObjIndice() {
        // The index is attached to the type chosen in the combo box, reloaded from the DAO, before
        // the text fields are parsed.
        myIndice.setLeTypeIndice(DAOFactory.getTypeIndiceDAO().find(myIdTypeIndiceSelect.getTpiNum()));
        // An empty or non-numeric field makes Integer.valueOf throw NumberFormatException, which
        // validerIndice reports to the user.
        myIndice.setAnnee(Integer.valueOf(tfAnnee.getText()));
        myIndice.setTrimestre(Integer.valueOf(tfTrimestre.getText()));
        myIndice.setValeur(UtilForm.convertStringToBigDecimalCompta(tfValeur.getText()));
    }

    @FXML
    public void majIndice(ActionEvent event) {
        try {
            // historiqueUtilisateur must run first: it creates the fresh myLigneHistorique that
            // the setters below fill. The DAO then returns the stored line, which replaces it. Any
            // exception from the update or the insert is shown to the user.
            historiqueUtilisateur();
            DAOFactory.getIndiceDAO().majIndices();
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("MAJ");
            myLigneHistorique.setIdObjetProp("");
            myLigneHistorique.setContenuProp("Mise à jour indices");
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Les indices ont été correctement mis à jour ", ButtonType.OK);
            alert.showAndWait();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    @FXML
    private void annuler() {
        // Clears the combo box, then lets the base class clear the registered panes, and
        // re-enables the combo box.
        resetCbx(cbxListeTypeIndice);
        super.annuler(gpDetails, listGp);
        cbxListeTypeIndice.setDisable(false);

    }

    @FXML
    private void ajouterIndice(ActionEvent event) {
        resetFormIndice();
        // A new Indice has num 0, which makes validerIndice create it rather than update it.
        myIndice = new Indice();
        gpFormIndice.setVisible(true);

    }

    @FXML
    private void validerIndice(ActionEvent event) {
        try {
            majObjIndice();
        } catch (NumberFormatException e) {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "L'année et le trimestre doivent être des nombres.", ButtonType.OK);
            alert.showAndWait();
            return;
        }
        myIndiceDao = DAOFactory.getIndiceDAO();
        // num 0 means not yet stored: create for a new index, update for one picked in the table.
        if (myIndice.getNum() == 0) {
            myIndiceDao.create(myIndice);
        } else {
            myIndiceDao.update(myIndice);
        }
        // Reloads the table for the selected type so the saved index appears, then empties and
        // hides the form.
        majListView(myIdTypeIndiceSelect.getTpiNum());
        resetFormIndice();
        gpFormIndice.setVisible(false);

    }

    @FXML
    private void supprimerIndice(ActionEvent event) {
        // Deletion goes ahead only when isUsed reports the index unused; otherwise the user is
        // told to change the lease tab of the tenant records first.
        if (DAOFactory.getIndiceDAO().isUsed(myIndice) == false) {
            DAOFactory.getIndiceDAO().delete(myIndice);
            majListView(myIdTypeIndiceSelect.getTpiNum());
            resetFormIndice();
            gpFormIndice.setVisible(false);
        } else {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Cet indice est utilisé dans une fiche locataire ou plusieurs.\nVeuillez vous rendre dans l'onglet 'Bail' de vos fiches locataires avant de pouvoir le supprimer.", ButtonType.CANCEL);
            alert.showAndWait();
        }
    }

    @FXML
    private void supprimer(ActionEvent event) {
    }

    @FXML
    private void valider(ActionEvent event) {
    }

    @Override
    protected void addGridPanesToClear() {

        // Only gpDetails goes into listGp, the list that annuler passes to the base class.
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
    }

    @Override
    protected void majComboBox() {

        updateCbx(cbxListeTypeIndice, DAOFactory.getTypeIndiceDAO());
    }

    private void majListView(int numTypeIndice) {
        tvIndices.refresh();
        tvIndices.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY); //ajuste automatique des colonnes

        //définit quel champ de l'objet va être envoyé dans ces colonnes
        colIndAnnee.setCellValueFactory(new PropertyValueFactory("annee"));
        colIndTrimestre.setCellValueFactory(new PropertyValueFactory("trimestre"));
        colIndLib.setCellValueFactory(new PropertyValueFactory("lib"));
        colIndValeur.setCellValueFactory(new PropertyValueFactory("valeur"));

        // The table content is replaced each time by a new list of the indices of the given type
        // number.
        ObservableList tvData = FXCollections.observableArrayList(DAOFactory.getIndiceDAO().getListeObjBy(numTypeIndice));
        tvIndices.setItems(tvData);

    }

    @Override
    protected void dynamicController() {
        IndiceDynamicController indiceDC = new IndiceDynamicController();
        indiceDC.resizeForm(gpFiche, cbxListeTypeIndice, gpDetails, listGp);
    }

    public void downloadFiles() {
        FTPClient client = null;
        try {
            // Files land in an "indices" folder under the application's main directory; the
            // trailing separator makes it a directory path.
            String dossier = InitLogiciel.mainDir + File.separator + "indices" + File.separator;
            client = FTPUtils.connectIndicesSociete();
            FTPUtils.downloadDir(client, "/RessourcesGL/INSEE/", dossier);
        } catch (Exception e) {
            EVLANEXException ex = new EVLANEXException("Impossible de télécharger le fichier des indices", e);
            ExceptionManager.showException(ex);
        } finally {
            // Runs whether the download succeeded or not; a failure while disconnecting is
            // ignored.
            if (client != null && client.isConnected()) {
                try {
                    client.disconnect();
                } catch (Exception e) {
                    // la connexion est déjà perdue, rien d'autre à faire
                }
            }
        }

    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {

    }

    @Override
    public void historiqueUtilisateur() {
        // A new history line for each action, linked to the shared Historique instance and the
        // "Indice" table; majIndice fills in the rest.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("Indice");
    }

    @Override
    protected void updateOrCreate() {
    }

    @Override
    public void makeMailMerging(String docName) {
        // Mail merging is not offered on this screen and always throws.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Empties the three fields only; myIndice and the form's visibility are left as they are.
     */
    public void resetFormIndice() {
        tfAnnee.setText("");
        tfTrimestre.setText("");
        tfValeur.setText("");
    }

}
