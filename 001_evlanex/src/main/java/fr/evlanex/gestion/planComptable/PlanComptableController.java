package fr.evlanex.gestion.planComptable;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.personne.Personne;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

/**
 * Controller for the chart-of-accounts screen: a table of account classes, the accounts of the
 * selected class and a detail form. The form is in create mode or update mode, depending on
 * `action`.
 */
public class PlanComptableController extends FicheController {

    @FXML
    private GridPane gpFiche;
    @FXML
    private ImageView imgvAjouterCompte;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TextFieldLimited tfCompteGeneral;
    @FXML
    private TextFieldLimited tfCompteAuxiliaire;
    @FXML
    private TextFieldLimited tfLibelle;
    @FXML
    private ComboBox<String> cbxTypeCompte;
    @FXML
    private CheckBox cbLocObligatoire;
    @FXML
    private TableView<PlanComptable> tvComptes;
    @FXML
    private TableView<String> tvClasses;
    @FXML
    private TableColumn<String, String> colClasse;
    @FXML
    private Button btnAjouter;
    @FXML
    private GridPane gpPlanComptable;
    @FXML
    private Label lblLocObligatoire;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnValider;
    @FXML
    private CheckBox chkComplet;
    @FXML
    private TableColumn<PlanComptable, String> colCompteGeneral;
    @FXML
    private TableColumn<PlanComptable, String> colCompteAuxiliaire;
    @FXML
    private TableColumn<PlanComptable, String> colLib;
    @FXML
    private TableColumn<PlanComptable, String> colActif;
    @FXML
    private TextField tfRecherche;
    @FXML
    private CheckBox chkInactif;
    // Un objet PlanComptableDAO
    private DAO<PlanComptable> myPlanComptableDao;
    // Un plan comptable courant
    private PlanComptable myPlanComptable;
    private Boolean used;
    private List<PlanComptable> listePlanComptable;
    private MyIdentifiant identifiantCompteSelect;
    // Contrôleur gérant la validation du formulaire
    private PlanComptableValidatorController planComptableVC;
    private AutoCompleteComboBoxListener autoCbxListeComptesGeneraux;
    private AutoCompleteComboBoxListener autoCbxListeComptesAuxiliaires;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private LigneHistorique myLigneHistorique;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Appel de la méthode d'initialisation de la classe parent
        super.initialize(url, rb);
        // Remplir la liste des gridpane utilisé dans le formulaire
        addGridPanesToClear();
        // Méthode servant à instancier les Dao.
        factoryDAO();
        // Remplir les combobox
        majComboBox();
        // Méthode initialisant le controller dynamique gérant l'affichage
        dynamicController();
        // Initialiser l'historique
        historiqueUtilisateur();
        // Réinitialiser le formulaire
        resetForm();
        // Initialiser les tables
        initializeTvClasses();
        // The classes table must be filled before fillTvCompte runs, because fillTvCompte reads
        // its selected item. fillTvClasse already selects the first class and loads its accounts,
        // so the next two lines repeat that.
        initializeTvCompte();
        tvClasses.getSelectionModel().selectFirst();
        fillTvCompte(null);
    }

    public void initializeTvClasses() {
        colClasse.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue()));
        tvClasses.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        eventTvClasse();
        fillTvClasse();
    }

    @FXML
    public void fillTvClasse() {
        // The item list is replaced on each call, so toggling chkComplet never piles up duplicate
        // classes.
        tvClasses.setItems(FXCollections.observableArrayList(new ArrayList<String>()));
        if (chkComplet.isSelected()) {
            // The bound 9 gives "Classe 1" to "Classe 8". Otherwise only classes 4, 5 and 8 are
            // listed.
            for (int i = 1; i < 9; i++) {
                tvClasses.getItems().add("Classe " + i);
            }
        } else {
            tvClasses.getItems().add("Classe 4");
            tvClasses.getItems().add("Classe 5");
            tvClasses.getItems().add("Classe 8");
        }
        // A class must be selected before fillTvCompte, which fails with no selection.
        tvClasses.getSelectionModel().selectFirst();
        // table compte remplis
        fillTvCompte(null);
    }

    public void eventTvClasse() {
        tvClasses.setRowFactory((tv) -> {
            TableRow<String> row = new TableRow<>();
            row.setOnMouseClicked((event) -> {
                // Clicks on filler rows below the data are ignored.
                if (!row.isEmpty()) {
                    fillTvCompte(null);
                }
            });
            return row;
        });
    }

    public void initializeTvCompte() {
        colCompteGeneral.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue().getNumCompteGeneral()));
        colCompteAuxiliaire.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue().getNumCompteAuxiliaire()));
        colLib.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue().getLib()));
        colActif.setCellValueFactory((param) -> new ReadOnlyStringWrapper(param.getValue().getActifToString()));
        tvComptes.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // Construction du menu clic droit pour le tableau des comptes
        ContextMenu menu = new ContextMenu();
        MenuItem menuItemOui = new MenuItem("oui");
        MenuItem menuItemNon = new MenuItem("non");

        menu.getItems().add(menuItemOui);
        menu.getItems().add(menuItemNon);

        // Action sur menu item
        menuItemOui.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                changerEtatCompte(true);
            }
        });
        menuItemNon.setOnAction(new EventHandler() {
            @Override
            public void handle(Event event) {
                changerEtatCompte(false);
            }
        });

        tvComptes.setContextMenu(menu);

        eventTvCompte();
    }

    /**
     * Needs a current account, which only a row click sets. resetForm and fillTvCompte clear it.
     */
    public void changerEtatCompte(Boolean actif) {
        // Modifier l'état du plan comptable selon le choix dans le menu clic droit
        if (myPlanComptable == null) {
            return;
        }
        myPlanComptable.setActif(actif);
        DAOFactory.getPlanComptableDAO().activeCompte(myPlanComptable);
        // Reloading applies the inactive filter again and resets the form.
        fillTvCompte(null);
    }

    public void eventTvCompte() {
        tvComptes.setRowFactory((tv) -> {
            TableRow<PlanComptable> row = new TableRow<>();
            row.setOnMouseClicked((event) -> {
                if (!row.isEmpty()) {
                    // A row click makes that account current and switches the form to update mode
                    // through details().
                    myPlanComptable = row.getItem();
                    // On remplit le formulaire avec les données du planComptable
                    details();
                }
            });
            return row;
        });
    }

    /**
     * Remplir le tableau des comptes de la classe sélectionnée.
     */
    @FXML
    public void fillTvCompte(ActionEvent event) {
        // Récupérer la classe sélectionnée
        String classe = tvClasses.getSelectionModel().getSelectedItem().split(" ")[1];
        // "Classe 4" splits into "4", which becomes the pattern "4%" for the DAO.
        classe += "%";
        // The flag passed is the negation of the inactive checkbox. The result is kept as the base
        // list for rechercher.
        listePlanComptable = DAOFactory.getPlanComptableDAO().getListeObjByClasse(classe, !chkInactif.isSelected());
        tvComptes.setItems(FXCollections.observableArrayList(listePlanComptable));
        tvComptes.refresh();
        // Réinitialiser le formulaire
        resetForm();
    }

    /**
     * Rechercher un plan comptable selon les différents mots clés.
     */
    @FXML
    private void rechercher(KeyEvent event) {
        // Each space-separated keyword must match the auxiliary number or the general number
        // (case-sensitive), or the label (case-insensitive). For example, "401 four" keeps an
        // account numbered 401000 labelled "Fournisseurs". Double spaces yield empty keywords,
        // which match everything. The search always filters listePlanComptable, not the rows
        // currently shown.
        SortedList<PlanComptable> sortedList = new SortedList<>(FXCollections.observableArrayList(listePlanComptable).filtered(new Predicate<PlanComptable>() {
            @Override
            public boolean test(PlanComptable plan) {
                String recherche = tfRecherche.getText();
                // Par defaut on retourne true, si un mot clé ne correspond pas on retournera false
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    // Classifier la recherche par mots
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        // Stops at the first keyword that failed. The last keyword's result is
                        // returned after the loop.
                        if (!valid) {
                            return valid;
                        }
                        // Ajout des condition contains pour la recherche
                        // Permet la recherche sur le n° de compte et le libellé
                        valid = plan.getNumCompteAuxiliaire().contains(motCle);
                        valid = valid || plan.getNumCompteGeneral().contains(motCle);
                        valid = valid || plan.getLib().toLowerCase().contains(motCle.toLowerCase());
                    }
                }
                return valid;
            }
        }));

        // Binding the comparator keeps column-header sorting working on the filtered list.
        sortedList.comparatorProperty().bind(tvComptes.comparatorProperty());
        tvComptes.setItems(sortedList);
        tvComptes.refresh();
    }

    /**
     * Met à jour les propriétés de l'objet plan comptable courant.
     */
    private void majObjetPlanComptable() {
        myPlanComptable.setNumCompteGeneral(tfCompteGeneral.getText());
        myPlanComptable.setNumCompteAuxiliaire(tfCompteAuxiliaire.getText());
        myPlanComptable.setLib(tfLibelle.getText());
        // A type must be selected. The label maps to a one-letter code: "Général" gives "G",
        // "Centralisateur" gives "C", and anything else gives "A".
        String typeCompte = cbxTypeCompte.getSelectionModel().getSelectedItem().toString();
        switch (typeCompte) {
            case "Général":
                typeCompte = "G";
                break;
            case "Centralisateur":
                typeCompte = "C";
                break;
            default:
                typeCompte = "A";
                break;
        }
        myPlanComptable.setType(typeCompte);
        myPlanComptable.setLocObligatoire(cbLocObligatoire.isSelected());
        // The account is never saved with a null person.
        if (myPlanComptable.getLaPersonne() == null) {
            myPlanComptable.setLaPersonne(new Personne());
        }
    }

    /**
     * Remplis le formulaire avec le compte sélectionné.
     */
    private void details() {
        tfCompteGeneral.setText(myPlanComptable.getNumCompteGeneral());
        tfCompteAuxiliaire.setText(myPlanComptable.getNumCompteAuxiliaire());
        tfLibelle.setText(myPlanComptable.getLib());

        // Reverses the mapping in majObjetPlanComptable. The indexes rely on the item order set in
        // majComboBox. Any code other than G or C selects "Auxiliaire".
        switch (myPlanComptable.getType()) {
            case "G":
                cbxTypeCompte.getSelectionModel().selectFirst();
                break;
            case "C":
                cbxTypeCompte.getSelectionModel().select(1);
                break;
            default:
                cbxTypeCompte.getSelectionModel().selectLast();
                break;
        }

        cbLocObligatoire.setSelected(myPlanComptable.isLocObligatoire());
        // Vérifier que le compte est utilisé en comptabilité
        used = DAOFactory.getPlanComptableDAO().estUtilise(myPlanComptable);
        // Désactive le bouton supprimer si le compte est utilisé
        btnSupprimer.setDisable(used);
        btnValider.setDisable(false);
        // Désactive le formulaire si le compte est utilisé
        disableForm(used);
        action = "update";
    }

    /**
     * Initialiser le formulaire en vue de la saisie d'un nouveau compte.
     */
    @FXML
    private void ajouter(ActionEvent event) {
        // Sélectionne général comme valeur par defaut
        cbxTypeCompte.getSelectionModel().selectFirst();
        // Lance la validation.
        validator();
        // Réinitialiser le formulaire
        resetForm();
        // Activer le formulaire
        disableForm(false);
        // This must come after resetForm, which sets action to "create" and clears the current
        // account.
        action = "create";
        // Must be the last step: resetForm sets myPlanComptable to null, and valider does nothing
        // while it is null.
        myPlanComptable = new PlanComptable();
    }

    /**
     * Supprimer un compte.
     */
    @FXML
    private void supprimer(ActionEvent event) {
        // Création de la boite de dialogue
        MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Confirmer la suppression ?", ButtonType.YES, ButtonType.NO);
        alertSuppr.showAndWait();
        // Récupérer le résultat de la boite de dialogue
        ButtonType result = alertSuppr.getResult();
        // Si Oui alors suppression
        if (result == ButtonType.YES) {
            myPlanComptableDao.delete(myPlanComptable);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression");
            // The id and label are read from the object after deletion, for the history line.
            myLigneHistorique.setIdObjetProp(Integer.toString(myPlanComptable.getNumPlanComptable()));
            myLigneHistorique.setContenuProp(myPlanComptable.getLib());
            // The same history line object is reused for every action. It is replaced by whatever
            // the DAO returns.
            myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
            // Réinitialiser le formulaire
            resetCbx(cbxTypeCompte);
            resetForm();
            // Rafraichir la tableview des compte
            fillTvCompte(null);
        }
    }

    @FXML
    private void valider(ActionEvent event) {
        // Vérifier le formulaire avant mise à jour/crétaion
        if (lblError.getText().equals("") && myPlanComptable != null) {
            updateOrCreate();
            // Réinitialiser le formulaire en mettant à jour la combo box
            resetCbx(cbxTypeCompte);
            resetForm();
        }
    }

    /**
     * Leaves the label field enabled and the type combo value unchanged. It returns to create mode
     * with no current account.
     */
    public void resetForm() {
        tfCompteAuxiliaire.setText("");
        tfCompteGeneral.setText("");
        cbLocObligatoire.setSelected(false);
        btnSupprimer.setDisable(true);
        tfLibelle.setText("");
        disableForm(true);
        action = "create";
        myPlanComptable = null;
    }

    public void disableForm(Boolean bol) {
        tfCompteAuxiliaire.setDisable(bol);
        tfCompteGeneral.setDisable(bol);
        cbxTypeCompte.setDisable(bol);
        cbLocObligatoire.setDisable(bol);
    }

    @Override
    protected void updateOrCreate() {
        majObjetPlanComptable();
        // In create mode the pair of general and auxiliary numbers must be new. A duplicate only
        // shows an error dialog.
        if ("create".equals(action)) {
            PlanComptable plan = DAOFactory.getPlanComptableDAO().find(myPlanComptable.getNumCompteGeneral(), myPlanComptable.getNumCompteAuxiliaire());
            if (plan == null) {
                // Insérer un objet plan comptable
                myPlanComptableDao.create(myPlanComptable);
                // Actualiser l'objet courant de la ligne d'historique
                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Création");
                myLigneHistorique.setIdObjetProp(Integer.toString(myPlanComptable.getNumPlanComptable()));
                myLigneHistorique.setContenuProp(myPlanComptable.getLib());
            } else {
                MyAlert alert = new MyAlert(Alert.AlertType.ERROR, "Impossible un compte avec les mêmes numéros existe déjà", ButtonType.CANCEL);
                alert.showAndWait();
                return;
            }
        } else {
            // Mettre à jour un objet plan comptable
            myPlanComptableDao.update(myPlanComptable);
            // Actualiser l'objet courant de la ligne d'historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myPlanComptable.getNumPlanComptable()));
            myLigneHistorique.setContenuProp(myPlanComptable.getLib());
        }

        // Insérer l'objet dans l'historique
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);

        // Actualiser la collection de données de la tableView
        fillTvCompte(null);
    }

    @Override
    protected void addGridPanesToClear() {
        // Only gpDetails is registered in the parent's listGp, which resizeForm later receives.
        listGp.add(gpDetails);
    }

    @Override
    protected void factoryDAO() {
        myPlanComptableDao = DAOFactory.getPlanComptableDAO();
        // Pour l'historique
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void majComboBox() {
        // The order matters: details() selects by index 0, 1 and last.
        ObservableList<String> cbxData = FXCollections.observableArrayList("Général", "Centralisateur", "Auxiliaire");
        cbxTypeCompte.setItems(cbxData);
    }

    @Override
    protected void dynamicController() {
        PlanComptableDynamicController planComptableDC = new PlanComptableDynamicController();
        planComptableDC.resizeForm(gpFiche, imgvAjouterCompte, gpDetails, listGp, tvClasses, tvComptes, cbxTypeCompte);
    }

    @Override
    protected void validator() {
        // Création d'un objet permettant la validation des différents controles.
        planComptableVC = new PlanComptableValidatorController(tfCompteAuxiliaire, tfCompteGeneral, tfLibelle);
        planComptableVC.createValidatorControls();
        // Runs each time ajouter is called, with a fresh validator object.
        planComptableVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {
    }

    @Override
    public void historiqueUtilisateur() {
        // Créer une ligne d'historique avec les éléments dont nous disposons
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("PlanComptable");
    }

    @Override
    public void makeMailMerging(String docName) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
}
