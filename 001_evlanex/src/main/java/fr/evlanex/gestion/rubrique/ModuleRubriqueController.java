package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;

/**
 * Cette classe permet de gerer l'affichage des rubriques dans un tableau via un
 * ensemble gridPane. L'utilisateur peut ajouter une rubrique.
 *
 */
public class ModuleRubriqueController implements Initializable {

    @FXML
    private GridPane gpModuleRubrique;
    @FXML
    private TableColumn colNum;
    @FXML
    private TableColumn colLib;
    @FXML
    private TableColumn colType;
    @FXML
    public TableView<Rubrique> tvRubrique;
    @FXML
    private TextFieldLimited tfNumRubrique;
    @FXML
    private TextFieldLimited tfLibRubrique;
    @FXML
    private Label lblTitreModuleRubrique;
    @FXML
    private Label lblCreationRub;
    @FXML
    private ComboBox cbxTypRubrique;
    @FXML
    private Button btnCreerRub;
    private Label lblError = new Label();

    //Modules
    private ModuleRubriqueDynamicController rubriqueDC;
    //Gestion rubrique dao
    private DAO<Rubrique> myRubriqueDao;
    /**
     * Backing list for the fillTvRubrique variants. It is cleared and refilled in place, so the
     * table keeps showing the same list instance.
     */
    private ObservableList<Rubrique> rubriqueListDao = FXCollections.observableArrayList();
    /**
     * Stays this empty list until the user first selects a row. After that it is the selection
     * model's live list, not a copy.
     */
    private ObservableList<Rubrique> listeSelectionRubriques = FXCollections.observableArrayList();

    private List<GridPane> listGp = new ArrayList<>();

    /**
     * Order matters here. The DAO and the dynamic controller must exist before the table, the
     * layout and the validators are set up. The type combo already holds P+ when validation is
     * wired.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        myRubriqueDao = DAOFactory.getRubriqueDAO();
        rubriqueDC = new ModuleRubriqueDynamicController();
        initializeTvRubrique();
        setCbxTypData(cbxTypRubrique);
        setResponsiveDesign();
        validator();
    }

    private void initializeTvRubrique() {
        // These strings are property names looked up on Rubrique through getNumProp, getLibProp
        // and getTypeProp. Renaming those getters empties the columns without any compile error.
        colNum.setCellValueFactory(new PropertyValueFactory<Rubrique, Integer>("numProp"));
        colLib.setCellValueFactory(new PropertyValueFactory<Rubrique, String>("libProp"));
        colType.setCellValueFactory(new PropertyValueFactory<Rubrique, String>("typeProp"));
        // rend la selection multiple active
        tvRubrique.getSelectionModel().setSelectionMode(
                SelectionMode.MULTIPLE);
        tvRubrique.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Met a jour la liste des rubriques selectionnees a chaque changement de selection
        tvRubrique.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            // A null selection (everything deselected) keeps the previous reference. After the
            // first selection that reference is the same live list anyway.
            if (newSelection != null) {
                listeSelectionRubriques = tvRubrique.getSelectionModel().getSelectedItems();
            }
        });

    }

    /**
     * With avecMatrice, the rubriques come from the tenant's matrice, found by tenant number.
     * Otherwise they come from the call itself. myAppel and its Locataire must not be null.
     */
    public void fillTvRubrique(Appel myAppel, boolean avecMatrice) {
        // affichage des rubriques de l'appel ou de la matrice du locataire
        rubriqueListDao.clear();
        if (avecMatrice) {
            Locataire myLocataire = myAppel.getLocataire();
            Matrice myMatrice = DAOFactory.getMatriceDAO().findByLocataire(myLocataire.getNum());
            rubriqueListDao.addAll(DAOFactory.getRubriqueDAO().getListeRubriqueBy(myMatrice));
        } else {
            rubriqueListDao.addAll(DAOFactory.getRubriqueDAO().getListeRubriqueBy(myAppel));
        }
        tvRubrique.setItems(rubriqueListDao);
    }

    /**
     * Rempli le tableau des rubriques correspondant à la matrice passé en
     * paramètre
     *
     * @param matrice la ledit matrice
     */
    @FXML
    public void fillTvRubrique(Matrice matrice) {
        // affichage des rubriques de la matrice
        rubriqueListDao.clear();
        rubriqueListDao.addAll(DAOFactory.getRubriqueDAO().getListeRubriqueBy(matrice));
        tvRubrique.setItems(rubriqueListDao);
    }

    /**
     * Ajoute une rubrique aux changements provenant des champs textes. Ajoute
     * cette rubrique à la BDD et l'affiche dans le Tableau des rubriques déjà
     * enregistrés. Sinon affiche un message d'erreur (la rubrique existe déjà).
     *
     * @param event évènement causant l'appel de la fonction
     *
     */
    @FXML
    public void addRubrique(ActionEvent event) {
        // parseInt throws NumberFormatException if the number field is empty or non-numeric. A
        // null combo value becomes the string "null".
        Rubrique rubrique = new Rubrique(Integer.parseInt(tfNumRubrique.getText()),
                tfLibRubrique.getText(),
                String.valueOf(cbxTypRubrique.getValue()));

        // Numbers are unique. The rubrique is stored only if no existing one has this number,
        // which is the same key Rubrique.equals uses.
        if (myRubriqueDao.find(rubrique.getNumProp()) == null) {
            myRubriqueDao.create(rubrique);
            // The row goes into whatever list the table currently shows. That may be a list built
            // by an update method rather than rubriqueListDao.
            ObservableList<Rubrique> listeRubriques = tvRubrique.getItems();
            listeRubriques.add(rubrique);
            tvRubrique.setItems(listeRubriques);
            // Resets sorting to the number column so the new row lands in number order.
            tvRubrique.getSortOrder().clear();
            tvRubrique.getSortOrder().add(colNum);
            //efface les anciennes valeurs des TextField après ajout
            tfLibRubrique.setText("");
            tfNumRubrique.setText("");
            // Returns the combo to P+ so the type is never left empty for the next entry.
            cbxTypRubrique.getSelectionModel().selectFirst();
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setHeaderText("Erreur rubrique");
            alertInfo.setTitle("Erreur");
            alertInfo.setContentText("Une rubrique portant ce numéro existe déjà, "
                    + "veuillez choisir un autre numéro.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Actualise la liste des rubriques actuellement disponibles à la création
     * de l'appel Filtre les rubriques déjà présentes dans l'appel.
     *
     * @param listeLignesAppel provient du tableau des lignes appels de la
     * création de l'appel
     */
    public void updateModuleRubriqueByAppel(ObservableList<LigneAppel> listeLignesAppel) {
        // A fresh local list with the same name as the field, so the list used by fillTvRubrique
        // is left untouched.
        ObservableList<Rubrique> rubriqueListDao = FXCollections.observableArrayList();
        rubriqueListDao.addAll(myRubriqueDao.getListeObj());
        // Removes every rubrique whose number matches a line of the call. The iterator's remove
        // avoids a ConcurrentModificationException. Each line must carry a non-null rubrique.
        // Example: rubriques 1, 2, 3 and a single line on 2 leave a table of 1 and 3.
        Iterator<LigneAppel> lquItr = listeLignesAppel.iterator();
        while (lquItr.hasNext()) {
            LigneAppel ligneAppel = lquItr.next();
            Iterator<Rubrique> rubItr = rubriqueListDao.iterator();
            while (rubItr.hasNext()) {
                Rubrique rubrique = rubItr.next();
                if (rubrique.getNumProp() == ligneAppel.getRubriqueProp().getNumProp()) {
                    rubItr.remove();
                }
            }
        }
        tvRubrique.setItems(rubriqueListDao);
    }

    /**
     * Actualise la liste des rubriques actuellement disponibles à la création
     * d'une matrice. Filtre les rubriques déjà présentes dans la matrice
     *
     * @param listeLignesMatrice correspondant à la matrice en cours de
     * création/modification
     */
    public void updateModuleRubrique(ObservableList<LigneMatrice> listeLignesMatrice) {
        ObservableList<Rubrique> rubriqueListDao = FXCollections.observableArrayList();
        rubriqueListDao.addAll(myRubriqueDao.getListeObj());
        // Same filtering as for a call, but against the lines of the matrice. An empty line list
        // shows every rubrique.
        Iterator<LigneMatrice> lmaItr = listeLignesMatrice.iterator();
        while (lmaItr.hasNext()) {
            LigneMatrice ligneMatrice = lmaItr.next();
            Iterator<Rubrique> rubItr = rubriqueListDao.iterator();
            while (rubItr.hasNext()) {
                Rubrique rubrique = rubItr.next();
                if (rubrique.getNumProp() == ligneMatrice.getRubriqueProp().getNumProp()) {
                    rubItr.remove();
                }
            }
        }
        tvRubrique.setItems(rubriqueListDao);
    }

    /**
     * Clears first so repeated calls do not duplicate the two types, then selects P+ so the combo
     * starts with a value.
     */
    public void setCbxTypData(ComboBox cbxTypRubrique) {
        cbxTypRubrique.getItems().clear();
        cbxTypRubrique.getItems().addAll("P+", "P-");
        cbxTypRubrique.getSelectionModel().selectFirst();
    }

    /**
     * Retourne une liste d'éléments sélectionnés correspondant aux rubriques
     * sélectionnées par l'utilisateur
     *
     * @return la liste des rubriques sélectionnées
     */
    public ObservableList getSelectedRubriques() {
        // Live view of the selection: it changes as the user changes the selection, and it is
        // empty if no row was ever selected.
        return (listeSelectionRubriques);
    }

    /**
     * Clears the grid's fields, then empties the list the table currently shows. That list may be
     * the shared rubriqueListDao.
     */
    public void reinitialiser() {
        listGp.add(gpModuleRubrique);
        UtilForm.clearInfos(listGp);
        tvRubrique.getItems().clear();
    }

    private void setResponsiveDesign() {
        rubriqueDC.resizeForm(gpModuleRubrique, colLib,
                tfNumRubrique, tfLibRubrique, cbxTypRubrique,
                colNum, colType
        );
    }

    /**
     * Builds the three control rules and hands them to the validator together with lblError and
     * btnCreerRub. This is done once, at initialisation.
     */
    private void validator() {
        ModuleRubriqueValidatorController moduleRubriqueVC = new ModuleRubriqueValidatorController(tfNumRubrique, tfLibRubrique, cbxTypRubrique);
        moduleRubriqueVC.createValidatorControls();
        moduleRubriqueVC.validateControls(lblError, btnCreerRub);
    }

}
