/*
 * Manages the contracts linked to one tenant (the locataireController's myLocataire) with two
 * tables: contracts already linked and contracts still available. Clicking a row in either table
 * loads a LocataireContrat into the shared myLocataireContrat field, fills the form and sets the
 * action flag: "update" for a linked row, "create" for an available one. validerContrat and
 * supprimerContrat then persist that object through the LocataireContratDAO and reload the tables.
 * Key-typed search handlers rebuild each table from the raw lists cached by the fill methods. The
 * tables stay empty until fillTvs runs, and locataireController must be set before that.
 */
package fr.evlanex.gestion.locataire;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.assurance.Contrat;
import fr.evlanex.gestion.assurance.LocataireContrat;
import fr.evlanex.gestion.parametre.TypeContrat;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

/**
 * Controller des contrats de location
 *
 */
public class ContratController extends FicheController {

    /*PANE de contrat de location */
    @FXML
    public TextField tfRechercheContrat;

    @FXML
    public TableView<LocataireContrat> tvContrat;

    @FXML
    public TableColumn<LocataireContrat, String> colNum;

    @FXML
    public TableColumn<LocataireContrat, Float> colMontant;

    @FXML
    public TableColumn<LocataireContrat, String> colType;

    @FXML
    public GridPane gpFormContrat;

    @FXML
    public ComboBox<TypeContrat> cbxType;

    @FXML
    public TextFieldLimited tfMontantAss;

    @FXML
    public Button btnValiderContrat;

    @FXML
    public Button btnSupprimerContrat;

    /*PANE des contrats disponibles */
    @FXML
    public TextField tfRechercheContratDispo;

    @FXML
    public TableView<Contrat> tvContratDispo;

    @FXML
    public TableColumn<Contrat, String> colNumDispo;

    @FXML
    public TableColumn<Contrat, String> colMontantFixeDispo;

    @FXML
    public TableColumn<Contrat, Float> colMontantDispo;

    @FXML
    public TableColumn<Contrat, String> colTypeDispo;

    /*PANE de l'assureur */
    @FXML
    public ComboBox<Assureur> cbxAssureur;

    @FXML
    public TextFieldLimited tfMontantPro;

    @FXML
    public TableColumn<LocataireContrat, String> colMontantFixe;

    @FXML
    public Label lblMontantAss;

    @FXML
    public Label lblMontantPro;

    @FXML
    public Label lblErrorContrat;

    /**
     * Object the form is editing: the linked entry clicked in tvContrat, or a new LocataireContrat
     * built from a clicked available contract; validation and deletion both act on it.
     */
    private LocataireContrat myLocataireContrat;

    /**
     * Backing list kept as one instance, so fillTvContrat can clear and refill it and hand it back
     * to the table after a search has swapped in a SortedList.
     */
    private ObservableList<LocataireContrat> contratsListDao = FXCollections.observableArrayList();

    private ObservableList<Contrat> contratsDispoListDao = FXCollections.observableArrayList();

    /**
     * Raw DAO result cached by fillTvContrat; rechercherContrat filters from this list, so a
     * search before the first fill has nothing to filter.
     */
    private List<LocataireContrat> listeLocataireContrat;

    /**
     * Raw DAO result cached by fillTvContratDispo and filtered by rechercherContratDispo.
     */
    private List<Contrat> listeContrat;

    // "create" pour un contrat disponible, "update" pour un contrat déjà lié
    private String action = "create";

    /**
     * Gives access to the current tenant (myLocataire), used both to query the DAO and to build
     * new LocataireContrat entries.
     */
    public LocataireController locataireController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Column factories and row click handlers (through eventForm) are wired first, then
        // sizing, then combo box options; the tables themselves are not filled here.
        initialiseTvContrat();
        factoryDAO();
        dynamicController();
        majComboBox();

        validator();
    }

    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void factoryDAO() {

    }

    /**
     * initialisation du TV de contrat de location
     */
    private void initialiseTvContrat() {

        //PANE de contrat de location
        colNum.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getContrat().getNumContrat()));

        // The linked table shows the tenant-specific taux in the amount column, not the contract's
        // own montant.
        colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getTaux()));

        colType.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getContrat().getTypeContrat().getLibelle()));

        colMontantFixe.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getContrat().getPourcentageToString()));

        //PANE de contrat de location Disponible
        colMontantFixeDispo.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getPourcentageToString()));

        colNumDispo.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getNumContrat()));

        colMontantDispo.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getMontant()));

        colTypeDispo.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getTypeContrat().getLibelle()));

        colMontantFixeDispo.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getPourcentageToString()));

        // Single selection matches the form, which edits one LocataireContrat at a time.
        tvContrat.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        eventForm();

    }

    /**
     * événement onMouseClick du TV de contrats
     */
    private void eventTvContrat() {

        //contrats
        tvContrat.setRowFactory(tableView -> {
            TableRow<LocataireContrat> row = new TableRow<>();
            // Each row gets its own handler; a click on an empty filler row leaves the form
            // unchanged.
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    myLocataireContrat = row.getItem();

                    detailsContrat();

                    // A linked contract can be both deleted and re-validated, and "update" makes
                    // validerContrat call update instead of create.
                    btnSupprimerContrat.setDisable(false); // on peut supprimer
                    btnValiderContrat.setDisable(false); // on peut valider
                    action = "update";
                }
            });
            return row;
        });

    }

    /**
     * événement onMouse click du TV des contrats disponibles
     */
    private void eventTvContratDispo() {

        //Contrats disponibles
        tvContratDispo.setRowFactory(tableView -> {
            TableRow<Contrat> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    // The new entry starts with the contract's montant as its taux, so the owner
                    // field is pre-filled with the insurer amount until the user changes it.
                    myLocataireContrat = new LocataireContrat(locataireController.myLocataire, row.getItem(), row.getItem().getMontant());

                    detailsContrat();

                    // Nothing is stored yet for an available contract, so delete stays disabled.
                    btnSupprimerContrat.setDisable(true);
                    btnValiderContrat.setDisable(false);

                    action = "create";

                }
            });
            return row;
        });

    }


    /**
     * Remplissage des champs relatifs aux détails contrat
     */
    private void detailsContrat() {

        cbxType.getSelectionModel().select(myLocataireContrat.getContrat().getTypeContrat());
        cbxAssureur.getSelectionModel().select(myLocataireContrat.getContrat().getAssureur());
        tfMontantAss.setText(myLocataireContrat.getContrat().getMontant().toString());
        // The owner field shows the LocataireContrat's taux, while the insurer field shows the
        // contract's montant.
        tfMontantPro.setText(myLocataireContrat.getTaux().toString());

        gpFormContrat.setVisible(true);

        // The contract's pourcentage flag picks the wording: false labels both fields as amounts,
        // true as percentages.
        if (!myLocataireContrat.getContrat().getPourcentage()) {
            lblMontantAss.setText("Montant assureur : ");
            lblMontantPro.setText("Montant propriétaire : ");
        } else {
            lblMontantAss.setText("Pourcentage assureur : ");
            lblMontantPro.setText("Pourcentage propriétaire : ");
        }

    }

    /**
     * Vider le formulaire | cbxType + cbxAssureur + tfMontantAss + tfMontantPro + btnValider + btnSupprimer + gpFormContrat + libellés
     */
    private void resetForm() {

        // Form contrat de location
        cbxType.getSelectionModel().select(-1);
        cbxAssureur.getSelectionModel().select(-1);
        tfMontantAss.setText("");
        tfMontantPro.setText("");
        btnValiderContrat.setDisable(true);
        btnSupprimerContrat.setDisable(true);
        gpFormContrat.setVisible(true);
        lblMontantAss.setText("Pourcentage assureur : ");
        lblMontantPro.setText("Pourcentage propriétaire : ");
    }

    /**
     * Validé les données d'un contrat de location dans le formulaire
     */
    @FXML
    public void validerContrat(ActionEvent event) {

            // Only the owner taux is read back from the form; if parsing fails nothing is written
            // and the form keeps its content.
            if (majObjLocataireContrat()) {
                if (action.equals("create")) {
                    // A create links an available contract to the tenant, so the available table
                    // is reloaded too; an update leaves that table unchanged.
                    DAOFactory.getLocataireContratDAO().create(myLocataireContrat);
                    fillTvContratDispo();
                } else {
                    DAOFactory.getLocataireContratDAO().update(myLocataireContrat);
                }

                fillTvContrat();
                // Clearing the form disables both buttons until another row is clicked.
                resetForm();
            }

    }

    /**
     * Supprimer le contrat sélectionné du TV
     */
    @FXML
    private void supprimerContrat(ActionEvent event) {

        // Deletes whatever myLocataireContrat holds; the button is enabled only after a click on a
        // linked row.
        DAOFactory.getLocataireContratDAO().delete(myLocataireContrat);
        resetForm();
        fillTvs();
    }

    /**
     * Mise à jour de l'objet locataireContrat avec les valeurs du formulaires
     * @return true si valeurs ont été renseignées
     */
    private boolean majObjLocataireContrat() {

        try {
            // Any exception thrown while building the BigDecimalCompta from the text lands in the
            // catch, which shows a warning and returns false.
            myLocataireContrat.setTaux(new BigDecimalCompta(tfMontantPro.getText()));
            return true;
          } catch (Exception ex) {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.WARNING);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Veuillez renseigner un montant/taux pour le propriétaire valide.");
            alertInfo.showAndWait();
          }

          return false;
    }

    /**
     * Actualisation des TV
     */
    public void fillTvs() {
        fillTvContrat();
        fillTvContratDispo();
        resetForm();
    }

    /**
     * remplissage tv de contrat
     */
    private void fillTvContrat() {
        // Clearing and refilling the same list keeps the table bound to contratsListDao; setItems
        // restores it if a search replaced the items.
        contratsListDao.clear();
        listeLocataireContrat = DAOFactory.getLocataireContratDAO().getListeByLocataire(locataireController.myLocataire);
        contratsListDao.addAll(listeLocataireContrat);
        tvContrat.setItems(contratsListDao);

    }

    /**
     * remplissage tv des contrats disponibles
     */
    private void fillTvContratDispo() {
        contratsDispoListDao.clear();
        // The DAO is asked for the contracts available to this tenant, using the same myLocataire
        // as the linked table.
        listeContrat = DAOFactory.getLocataireContratDAO().getListeDispo(locataireController.myLocataire);
        contratsDispoListDao.addAll(listeContrat);
        tvContratDispo.setItems(contratsDispoListDao);
    }

    /**
     * Remplissage des combobox type et assureur
     */
    @Override
    protected void majComboBox() {
        // Both combo boxes get their options from their DAOs through the parent's updateCbx.
        updateCbx(cbxType, DAOFactory.getTypeContratDAO());
        updateCbx(cbxAssureur, DAOFactory.getAssureurDAO());
    }

    @Override
    protected void dynamicController() {
        // Resize des CBX
        cbxType.setPrefWidth(Double.MAX_VALUE);
        cbxAssureur.setPrefWidth(Double.MAX_VALUE);

        //Resize des TV
        tvContrat.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tvContratDispo.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @Override
    protected void validator() {

    }

    @Override
    protected void eventForm() {
        eventTvContrat();
        eventTvContratDispo();
    }

    @Override
    protected void historiqueUtilisateur() {

    }

    @Override
    protected void updateOrCreate() {

    }

    /**
     * déclencheur de l'événement pour rechercherContrat la liste des contrats du locataire corresondants
     */
    @FXML
    private void rechercherContrat(KeyEvent event) {

        // Each call builds a new filtered view of the cached list, so results always start from
        // the last fill and not from the previous search.
        SortedList<LocataireContrat> sortedList = new SortedList<>(FXCollections.observableArrayList(listeLocataireContrat).filtered(new Predicate<LocataireContrat>() {
            @Override
            public boolean test(LocataireContrat lcn) {
                String recherche = tfRechercheContrat.getText();
                boolean valid = true;
                // An empty search keeps every row, since valid starts true.
                if (!recherche.isEmpty()) {
                    // Décompostion en mots clés
                    String[] motsCles = recherche.toLowerCase().split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first word that matched no field; the last word's result is
                        // returned by the final return.
                        if (!valid) {
                            return valid;
                        }

                        valid = lcn.getContrat().getAssureur().getNom().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || lcn.getContrat().getNumContrat().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || lcn.getContrat().getPourcentageToString().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || lcn.getContrat().getTypeContrat().getLibelle().toLowerCase().contains(motCle);
                        valid = valid || lcn.getContrat().getAssureur().getEmail1().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || lcn.getContrat().getMontant().toString().contains(motCle);
                        valid = valid || lcn.getContrat().getMontant().toString().contains(motCle);
                        valid = valid || lcn.getTaux().toString().contains(motCle);

                    }
                }

                return valid;
            }
        }));

        // Binding the comparator keeps column-header sorting active on the filtered rows.
        sortedList.comparatorProperty().bind(tvContrat.comparatorProperty());

        // Rafraichissement du tableau
        tvContrat.setItems(sortedList);
        tvContrat.refresh();
    }

    /**
     * déclencheur de l'événement pour rechercherContrat la liste des contrats corresondants
     */
    @FXML
    private void rechercherContratDispo(KeyEvent event) {

        // Same keyword rule as rechercherContrat applied to the cached available list; here the
        // search text is not lowercased before splitting.
        SortedList<Contrat> sortedList = new SortedList<>(FXCollections.observableArrayList(listeContrat).filtered(new Predicate<Contrat>() {
            @Override
            public boolean test(Contrat con) {
                String recherche = tfRechercheContratDispo.getText();
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    // Décomposition en mots clés
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        if (!valid) {
                            return valid;
                        }

                        valid = con.getAssureur().getNom().contains(motCle);
                        valid = valid || con.getNumContrat().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || con.getPourcentageToString().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || con.getTypeContrat().getLibelle().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || con.getAssureur().getNom().toLowerCase().contains(motCle.toLowerCase());
                        valid = valid || con.getMontant().toString().contains(motCle);
                    }
                }
                return valid;
            }

        }));

        // Binding the comparator keeps column-header sorting active on the filtered available
        // rows.
        sortedList.comparatorProperty().bind(tvContratDispo.comparatorProperty());

        // Rafraichissement du tableau
        tvContratDispo.setItems(sortedList);
        tvContratDispo.refresh();

    }

}
