/*
 * Backs a JavaFX form for managing residences. A combo box lists the residences, and choosing one
 * loads it through the DAO factory into the address and insurance fields, a description grid built
 * for one lot type, a table of lots with their owners and tenants, and the photo and document
 * panes. The fields `residence` and `action` (inherited) are shared state: details() sets them for
 * an update and ajouter() sets them for a creation. valider() then reads both through
 * updateOrCreate() and reloads the combo box. Extra buttons copy the residence's description or
 * address onto its lots, and typing in the search field filters the lot table.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.photo.PhotoController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.assurance.Assureur;
import fr.evlanex.gestion.collaborateur.Collaborateur;
import fr.evlanex.gestion.collaborateur.TypeCollaborateur;
import fr.evlanex.gestion.locataire.LocatairePDF;
import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.promoteur.Promoteur;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Form controller for one residence at a time; `action`, `lblError` and `listGp` are inherited
 * from FicheController, and the inherited details/ajouter/valider/annuler helpers are called with
 * the detail TabPane so the parent can switch between display and edit modes.
 */
public class ResidenceController extends FicheController {

    @FXML
    private GridPane gpFiche;

    /**
     * Entry point of the form; selecting an item fires details(), which requires the value to be a
     * MyIdentifiant so its num can be looked up.
     */
    @FXML
    private ComboBox<MyIdentifiant> cbxListeResidence;
    /**
     * Shares its backing list with cbxDO, both being wrapped around the same listeAssureur in
     * majComboBox().
     */
    @FXML
    private ComboBox<Assureur> cbxImmeuble;
    @FXML
    private ComboBox<Assureur> cbxDO;
    @FXML
    private ImageView imgvAjouterResidence;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabJuridique;
    @FXML
    private Tab tabDescriptifLot;
    @FXML
    private Tab tabListing;
    @FXML
    private Tab tabDocs;
    @FXML
    private Tab tabPhotos;

    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpDescriptif;

    /**
     * Rebuilt by afficherDescriptif(); the field is reassigned to whatever grid
     * ResidenceDynamicController returns.
     */
    @FXML
    private GridPane gpDescriptifDynamique;
    @FXML
    private GridPane gpListing;
    @FXML
    private VBox vbToolBarEdition;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Button btnAnnuler;

    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnExportPDF;
    @FXML
    private Button btnExportDOC;

    @FXML
    private Button btnAjouterResidence;
    @FXML
    private Button btnValider;
    @FXML
    private Label lblStatut;
    @FXML
    private DatePicker dpLivraison;
    @FXML
    private ImageView imageView;
    @FXML
    private TextFieldLimited tfAdresse1;
    @FXML
    private TextFieldLimited tfAdresse2;
    @FXML
    private TextFieldLimited tfAdresse3;
    @FXML
    private TextFieldLimited tfPays;
    @FXML
    private TextFieldLimited tfConstruction;
    @FXML
    private TextFieldLimited tfCp;
    @FXML
    private TextFieldLimited tfNom;
    @FXML
    private TextFieldLimited tfNbTotalLots;

    @FXML
    private TextAreaLimited tfDescriptif;

    @FXML
    private ComboBox<String> cbxVille;
    public ComboBox<Collaborateur> cbxCollaborateur;
    public ComboBox<Promoteur> cbxPromoteur;
    public ComboBox<TypeLot> cbxTypeLot;
    public ComboBox<TypeLot> cbxTypeLotListing;
    public TextField tfRecherche;
    public TableView<LocatairePDF> tvLots;
    public TableColumn<LocatairePDF, String> colCode;
    public TableColumn<LocatairePDF, String> colProprietaire;
    public TableColumn<LocatairePDF, String> colLocataire;
    public TextFieldLimited tfNumContratImmeuble;
    public TextFieldLimited tfNumContratDO;
    public DocumentController documentController;
    public PhotoController photoController;

    /**
     * Builds the dynamic description controls; majDescription() and recopierDescriptif() read
     * their values back through its getListeControl().
     */
    private ResidenceDynamicController residenceDC;
    /**
     * Residence being shown or edited; null until details() loads one or ajouter() creates an
     * empty one, and most methods below dereference it without a check.
     */
    private Residence residence;
    private List<Assureur> listeAssureur;
    /**
     * Last list loaded by fillTvLots(); rechercher() filters a copy of it, so it must be loaded
     * before searching has any effect.
     */
    private List<LocatairePDF> listeLots;

    /**
     * Order matters: listGp must be filled before dynamicController() passes it to resizeForm(),
     * and the combo lists are loaded before any listener can use them.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        super.initialize(url, rb);

        addGridPanesToClear();

        factoryDAO();

        majComboBox();

        dynamicController();

        eventForm();

        initTvLot();

    }

    /**
     * Rebuilt on each switch to a form (details and ajouter) so the five required controls drive
     * lblError and the enabled state of btnValider for the current entry.
     */
    @Override
    public void validator() {
        ResidenceValidatorController residenceValidatorController = new ResidenceValidatorController(tfAdresse1, tfCp,
                tfConstruction, dpLivraison, tfNom);

        residenceValidatorController.createValidatorControls();

        residenceValidatorController.validateControls(lblError,
                btnValider);
    }

    /**
     * Envoie les évènements initiaux sur les champs du formulaire
     */
    @Override
    public void eventForm() {
        // Looks up the cities only once the postcode reaches exactly five characters; shorter or
        // longer input leaves the previous city list in place. For example, typing a fifth digit
        // loads the matching cities and preselects the first.
        ChangeListener<String> findVille = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Because this listener also fires on programmatic setText, detailsObj() must set
                // tfCp before selecting the stored city, or the reload would replace that
                // selection.
                if (newValue.length() == 5) {
                    cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO()
                            .findCityByCP(newValue)));
                    cbxVille.getSelectionModel().selectFirst();
                }
            }
        };
        //Ajout Event
        tfCp.textProperty().addListener(findVille);

        // Context menu on the lot table that jumps to the owner, the lot or the tenant form of the
        // selected row; each action first shows the target form through the sidebar, then asks
        // that form's controller to select the record.
        ContextMenu cm = new ContextMenu();
        MenuItem miPro = new MenuItem("Afficher le propriétaire");
        MenuItem miLot = new MenuItem("Afficher le Lot");
        MenuItem miLoc = new MenuItem("Afficher le Locataire");

        miPro.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (tvLots.getSelectionModel().getSelectedItem() != null) {
                    SidebarController.getMyInstance().afficherFicheProprietaire(null);

                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(
                            tvLots.getSelectionModel().getSelectedItem()
                                    .getLot().getLeProprietaire().getNum());
                }
            }
        });

        miLot.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (tvLots.getSelectionModel().getSelectedItem() != null) {
                    SidebarController.getMyInstance().afficherFicheLot(null);

                    // A lot is selected by its owner's num together with the lot num, so both are
                    // passed.
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(
                            tvLots.getSelectionModel().getSelectedItem()
                                    .getLot().getLeProprietaire().getNum(), tvLots
                                    .getSelectionModel().getSelectedItem().getLot().getNum());

                }
            }
        });

        miLoc.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Vacant lots have no tenant, so the tenant entry does nothing for them.
                if (tvLots.getSelectionModel().getSelectedItem() != null
                        && tvLots.getSelectionModel().getSelectedItem().getLocataire() != null) {
                    SidebarController.getMyInstance().afficherFicheLocataire(null);

                    SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(
                            tvLots.getSelectionModel().getSelectedItem().getLocataire().getNum());

                }
            }
        });

        cm.getItems().add(miPro);
        cm.getItems().add(miLot);
        cm.getItems().add(miLoc);

        tvLots.setContextMenu(cm);

    }

    /**
     * Initialise les ComboBox
     */
    @Override
    public void majComboBox() {
        // Both insurance combos wrap this same list via FXCollections.observableList, so any
        // change to one backing list shows in both.
        listeAssureur = DAOFactory.getAssureurDAO().getListeObj();
        cbxImmeuble.setItems(FXCollections.observableList(listeAssureur));
        cbxDO.setItems(FXCollections.observableList(listeAssureur));
        // Builds a filter object in place, without reading it from the DAO, so only collaborators
        // of that type are offered.
        TypeCollaborateur typeCollaborateur = new TypeCollaborateur();
        typeCollaborateur.setNum(2);
        typeCollaborateur.setLibelle("Agent Loueur");
        cbxCollaborateur.setItems(FXCollections.observableArrayList(DAOFactory.getCollaborateurDAO()
                .getListeObjByType(typeCollaborateur)));
        cbxPromoteur.setItems(FXCollections.observableArrayList(DAOFactory.getPromoteurDAO().getListeObj()));
        cbxTypeLot.setItems(FXCollections.observableArrayList(DAOFactory.getTypeLotDAO().getListeObj()));
        // The two lot-type combos get separate lists from separate DAO calls, so the description
        // type and the listing type are chosen independently.
        cbxTypeLotListing.setItems(FXCollections.observableArrayList(DAOFactory.getTypeLotDAO().getListeObj()));
        majComboBoxPrincipale();
    }

    /**
     * Reloads the residence list and attaches autocompletion; valider() calls it again so a newly
     * created or renamed residence appears.
     */
    public void majComboBoxPrincipale() {
        updateCbx(cbxListeResidence, DAOFactory.getResidenceDAO());
        new AutoCompleteComboBoxListener<>(cbxListeResidence);
    }

    /**
     * Ajoute les GridPane à modifier dans la liste listGp à passer à la super
     * classe
     */
    @Override
    public void addGridPanesToClear() {
        // These grids are passed to resizeForm() and to the parent's annuler(), which clears them
        // when editing is cancelled.
        listGp.add(gpDetails);
        listGp.add(gpDescriptif);
        listGp.add(gpListing);
    }

    /**
     * Initialise le contrôleur dynamique, les icônes des onglets et la largeur des champs
     */
    @Override
    public void dynamicController() {
        residenceDC = new ResidenceDynamicController();
        // Lays out the form from the grids registered in listGp, so addGridPanesToClear() has to
        // run first.
        residenceDC.resizeForm(gpFiche, tabPaneDetails, listGp);

        tabJuridique.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabDescriptifLot.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/details.png"));
        tabListing.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/dpe.png"));
        lblStatut.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/calendar.png"));
        tabPhotos.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/camera.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));

        // A maximal preferred width lets each combo and the date picker stretch to fill its grid
        // cell instead of sizing to its content.
        cbxTypeLot.setPrefWidth(Double.MAX_VALUE);
        cbxTypeLotListing.setPrefWidth(Double.MAX_VALUE);
        cbxImmeuble.setPrefWidth(Double.MAX_VALUE);
        cbxCollaborateur.setPrefWidth(Double.MAX_VALUE);
        cbxPromoteur.setPrefWidth(Double.MAX_VALUE);
        cbxDO.setPrefWidth(Double.MAX_VALUE);
        cbxListeResidence.setPrefWidth(Double.MAX_VALUE);
        cbxVille.setPrefWidth(Double.MAX_VALUE);
        dpLivraison.setPrefWidth(Double.MAX_VALUE);
    }

    public void initTvLot() {
        // Owner and tenant columns wrap the objects themselves, so the cell shows their string
        // form; a vacant lot's null tenant gives an empty cell.
        colCode.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()
                .getLot().getCode()));
        colLocataire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()
                .getLocataire()));
        colProprietaire.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()
                .getLot().getLeProprietaire()));

        tvLots.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        tvLots.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Empties the table first, so if no residence or listing type is selected the table stays
     * blank rather than showing the previous residence's lots.
     */
    public void fillTvLots() {
        tvLots.setItems(FXCollections.observableArrayList());
        tvLots.refresh();
        if (residence != null && cbxTypeLotListing.getValue() != null) {
            listeLots = DAOFactory.getResidenceDAO().getListeObjBy(residence, cbxTypeLotListing.getValue());
            tvLots.setItems(FXCollections.observableList(listeLots));
        }
    }

    /**
     * Réinitialise le formulaire
     */
    public void resetForm() {
        // Preselects the first entry of each list for a new residence; on an empty list
        // selectFirst leaves the combo unselected, which updateOrCreate() then rejects for the
        // collaborator and promoter.
        cbxImmeuble.getSelectionModel().selectFirst();
        cbxDO.getSelectionModel().selectFirst();
        cbxCollaborateur.getSelectionModel().selectFirst();
        cbxPromoteur.getSelectionModel().selectFirst();
    }

    /**
     * Alimente les éléments du formulaire à partir de l'objet
     */
    public void detailsObj() {
        tfAdresse1.setText(residence.getAdresse1());
        tfAdresse2.setText(residence.getAdresse2());
        tfAdresse3.setText(residence.getAdresse3());
        tfCp.setText(residence.getCp());
        // Relies on the city list that the tfCp listener loaded from the postcode just above.
        cbxVille.getSelectionModel().select(residence.getVille());
        tfPays.setText(residence.getPays());
        tfNumContratImmeuble.setText(residence.getNumContratImmeuble());
        // The lot count comes from a separate DAO query by residence num, not from the Residence
        // object.
        tfNbTotalLots.setText(String.valueOf(DAOFactory.getResidenceDAO().getNbTotalLots(residence.getNum())));
        tfNumContratDO.setText(residence.getNumContratDO());
        tfConstruction.setText(String.valueOf(residence.getAnneConstruction()));
        dpLivraison.setValue(residence.getLivraison());
        tfNom.setText(residence.getNom());
        // Insurance selections are only changed when the residence has one, so otherwise the
        // previous selection (from resetForm or an earlier residence) stays shown.
        if (residence.getAssuranceDO() != null) {
            cbxDO.getSelectionModel().select(residence.getAssuranceDO());
        }
        if (residence.getAssuranceImmeuble() != null) {
            cbxImmeuble.getSelectionModel().select(residence.getAssuranceImmeuble());
        }

        cbxCollaborateur.getSelectionModel().select(residence.getCollaborateur());
        cbxPromoteur.getSelectionModel().select(residence.getPromoteur());
    }

    /**
     * Remplit le formulaire avec les données de la résidence sélectionnée
     */
    @FXML
    public void details() {
        // Guards against an empty selection or a raw String typed into the autocomplete combo,
        // whose value would not be a MyIdentifiant.
        if (cbxListeResidence.getSelectionModel().getSelectedItem() != null
                && cbxListeResidence.getValue() instanceof MyIdentifiant) {
            action = "update";
            residence = DAOFactory.getResidenceDAO().find(cbxListeResidence.getValue().getNum());

            super.details(tabPaneDetails);

            detailsObj();
            validator();
            disableForm(false);

            updateDate();

            // The type combos must have a value before afficherDescriptif() and fillTvLots() run,
            // since both read it; selectFirst supplies the default type.
            cbxTypeLot.getSelectionModel().selectFirst();
            cbxTypeLotListing.getSelectionModel().selectFirst();

            afficherDescriptif();
            fillTvLots();

            // The folder path is File.separator, the Residences folder, then getDossier(), which
            // itself starts with File.separator when set at creation in updateOrCreate().
            photoController.init(2, File.separator + DirDocGeneraux.Residences + residence.getDossier(), residence.getNum());
            documentController.fill(File.separator + DirDocGeneraux.Residences + residence.getDossier());

        }
    }

    /**
     * Clears children and row constraints before asking the dynamic controller to rebuild, so
     * controls from the previous lot type do not pile up; the returned grid replaces the field.
     */
    public void afficherDescriptif() {
        gpDescriptifDynamique.getChildren().clear();
        gpDescriptifDynamique.getRowConstraints().clear();
        gpDescriptifDynamique = residenceDC.getDescriptif(gpDescriptifDynamique, cbxTypeLot.getValue(), residence);
    }

    /**
     * A delivery date strictly before today gives "Livrée le" with the formatted date; no date,
     * today or a later date all give "En construction". For example, yesterday gives "Livrée le",
     * today gives "En construction".
     */
    @FXML
    public void updateDate() {
        if (dpLivraison.getValue() != null && dpLivraison.getValue().isBefore(LocalDate.now())) {
            lblStatut.setText("Livrée le : " + UtilForm.convertDateToStringStandardFormat(dpLivraison.getValue()));
        } else {
            lblStatut.setText("En construction");
        }
    }

    /**
     * Copies the form into `residence`; the name is stored upper-cased, so name comparisons in
     * updateOrCreate() see the upper-case form.
     */
    public void majObj() {
        residence.setAdresse1(tfAdresse1.getText());
        residence.setAdresse2(tfAdresse2.getText());
        residence.setAdresse3(tfAdresse3.getText());
        residence.setCp(tfCp.getText());
        residence.setVille(cbxVille.getValue());
        residence.setLivraison(dpLivraison.getValue());
        residence.setNom(tfNom.getText().toUpperCase());

        // An empty or non-numeric year makes Integer.parseInt throw NumberFormatException here,
        // before anything is saved.
        residence.setAnneConstruction(Integer.parseInt(tfConstruction.getText()));

        residence.setPays(tfPays.getText());
        // Insurances are only overwritten when one is selected, so a cleared combo keeps the
        // residence's previous insurance.
        if (cbxDO.getSelectionModel().getSelectedItem() != null) {
            residence.setAssuranceDO(cbxDO.getValue());
        }
        if (cbxImmeuble.getSelectionModel().getSelectedItem() != null) {
            residence.setAssuranceImmeuble(cbxImmeuble.getValue());
        }
        residence.setCollaborateur(cbxCollaborateur.getValue());
        residence.setPromoteur(cbxPromoteur.getValue());
        residence.setNumContratImmeuble(tfNumContratImmeuble.getText());
        residence.setNumContratDO(tfNumContratDO.getText());
    }

    /**
     * Rappel la sauvegarde de l'objet
     */
    @Override
    public void updateOrCreate() {
        // Every branch below starts from the form values copied by majObj().
        majObj();

        // Both links are required; without them nothing is written and a warning is shown instead.
        if (residence.getCollaborateur() != null && residence.getPromoteur() != null) {
            // Hidden in every branch below, including when a duplicate name stops the creation.
            tabPaneDetails.setVisible(false);
            vbToolBarEdition.setVisible(false);
            if (action.equals("update")) {
                DAOFactory.getResidenceDAO().update(residence);

                // On update the description grid and the photos are saved as well; photos are
                // saved, the list emptied, then the photo pane closed, in that order.
                majDescription();

                //Photo
                List<Photo> listPhotos = photoController.getListPhoto();
                photoController.savePhoto(listPhotos);
                listPhotos.clear();
                photoController.close();

            } else if (DAOFactory.getResidenceDAO().find(residence.getNom()) == null) {
                // The folder name is the name without Windows-illegal characters, cut when longer
                // than ten characters to its first nine. For example, a 16-character cleaned name
                // such as LESJARDINSDUPARC becomes LESJARDIN, while a 10-character name is kept
                // whole.
                String dir = UtilForm.removeIllegalCharactersForWindows(residence.getNom());
                if (dir.length() > 10) {
                    dir = dir.substring(0, 9);
                }
                residence.setDossier(File.separator + dir);

                // create() returns the residence that is kept from here on, and the description
                // lines are created for that returned object.
                residence = DAOFactory.getResidenceDAO().create(residence);
                DAOFactory.getLigneDescriptionResidenceDAO().createAll(residence);
            } else {
                MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Impossible de créer cette résidence, une résidence du même nom existe déjà.", ButtonType.OK);
                alert.showAndWait();
            }
        } else {
            MyAlert alert = new MyAlert(Alert.AlertType.WARNING, "Impossible de créer une résidence sans avoir créé un collaborateur et un promoteur.", ButtonType.OK);
            alert.showAndWait();
        }
    }

    /**
     * Saves one description line per dynamic control, keyed by the control's description num and
     * label, the current residence and the type chosen in cbxTypeLot.
     */
    public void majDescription() {
        List<MyDynamicControl> listeControl = residenceDC.getListeControl();
        String valeurControl = "";

        // Each control's value is turned into text by its type: field and area text as is, a check
        // box as "true" or "false", a date in the standard format, and a combo item through
        // String.valueOf. An empty date or an unselected combo stores null.
        for (MyDynamicControl controlDyn : listeControl) {

            if (controlDyn.getControl() instanceof TextFieldLimited) {
                TextFieldLimited tfDyn = new TextFieldLimited();
                tfDyn = (TextFieldLimited) controlDyn.getControl();
                valeurControl = tfDyn.getText();
            } else if (controlDyn.getControl() instanceof TextArea) {
                TextArea taDyn = new TextArea();
                taDyn = (TextArea) controlDyn.getControl();
                valeurControl = taDyn.getText();
            } else if (controlDyn.getControl() instanceof CheckBox) {
                CheckBox cbDyn = new CheckBox();
                cbDyn = (CheckBox) controlDyn.getControl();

                valeurControl = String.valueOf(cbDyn.isSelected());
            } else if (controlDyn.getControl() instanceof DatePicker) {
                DatePicker dpDyn = new DatePicker();
                dpDyn = (DatePicker) controlDyn.getControl();

                if (dpDyn.getValue() != null) {
                    valeurControl = String
                            .valueOf(UtilForm.convertDateToStringStandardFormat(dpDyn.getValue()));
                } else {
                    valeurControl = null;
                }
            } else if (controlDyn.getControl() instanceof ComboBox) {

                ComboBox cbxDyn = new ComboBox();
                cbxDyn = (ComboBox) controlDyn.getControl();
                if (cbxDyn.getSelectionModel().getSelectedItem() != null) {
                    valeurControl = String
                            .valueOf(cbxDyn.getSelectionModel().getSelectedItem());
                } else {
                    valeurControl = null;
                }
            }

            String libelleControl = controlDyn.getLibDesc();
            int desNum = controlDyn.getNumDesc();

            LigneDescriptionResidence ligneDescription = new LigneDescriptionResidence();
            ligneDescription.setDescription(new Description(desNum, libelleControl));
            ligneDescription.setValeur(valeurControl);
            ligneDescription.setResidence(residence);
            ligneDescription.setTypeLot(cbxTypeLot.getValue());

            DAOFactory.getLigneDescriptionResidenceDAO().update(ligneDescription);

        }
    }

    /**
     * Réinitialise le formulaire avec création
     */
    @FXML
    public void ajouter() {
        // Prepares a blank entry: action becomes "create" and a fresh Residence replaces the
        // current one.
        super.ajouter(tabPaneDetails);
        action = "create";
        residence = new Residence();
        // Lots, descriptions, documents and photos all read the residence's num or dossier, which
        // exist only after create(), so those tabs stay disabled and the edit toolbar hidden until
        // a saved residence is loaded.
        disableForm(true);
        validator();
        resetForm();
        lblStatut.setText("En construction");
        resetCbx(cbxListeResidence);
    }

    /**
     * true disables the dependent tabs and hides the edit toolbar; false enables them and shows
     * it.
     */
    public void disableForm(Boolean bol) {
        tabListing.setDisable(bol);
        tabDescriptifLot.setDisable(bol);
        tabDocs.setDisable(bol);
        tabPhotos.setDisable(bol);

        vbToolBarEdition.setVisible(!bol);
    }

    /**
     * Valide le formulaire et action dans BDD
     */
    @FXML
    public void valider() {

        // Saves first, then lets the parent restore display mode, then reloads the combo and
        // reselects the saved residence by its identifier.
        updateOrCreate();

        super.valider(tabPaneDetails);

        majComboBoxPrincipale();
        cbxListeResidence.getSelectionModel().select(residence.toMyIdentifiant());

    }

    /**
     * Redonne la main à la partie affichage sans modification de la BDD
     */
    public void annuler(ActionEvent actionEvent) {

        super.annuler(tabPaneDetails, listGp);
    }

    @FXML
    public void supprimer() {
    }

    /**
     * Saves the current description through majDescription() first, then builds the same lines
     * again and sends each one to updateLot() instead of update(), and tells the user once all are
     * sent.
     */
    public void recopierDescriptif(ActionEvent actionEvent) {
        majDescription();
        
        List<MyDynamicControl> listeControl = residenceDC.getListeControl();
        String valeurControl = "";

        for (MyDynamicControl controlDyn : listeControl) {

            if (controlDyn.getControl() instanceof TextFieldLimited) {
                TextFieldLimited tfDyn = new TextFieldLimited();
                tfDyn = (TextFieldLimited) controlDyn.getControl();
                valeurControl = tfDyn.getText();
            } else if (controlDyn.getControl() instanceof TextArea) {
                TextArea taDyn = new TextArea();
                taDyn = (TextArea) controlDyn.getControl();
                valeurControl = taDyn.getText();
            } else if (controlDyn.getControl() instanceof CheckBox) {
                CheckBox cbDyn = new CheckBox();
                cbDyn = (CheckBox) controlDyn.getControl();

                valeurControl = String.valueOf(cbDyn.isSelected());
            } else if (controlDyn.getControl() instanceof DatePicker) {
                DatePicker dpDyn = new DatePicker();
                dpDyn = (DatePicker) controlDyn.getControl();

                if (dpDyn.getValue() != null) {
                    valeurControl = String
                            .valueOf(UtilForm.convertDateToStringStandardFormat(dpDyn.getValue()));
                } else {
                    valeurControl = null;
                }
            } else if (controlDyn.getControl() instanceof ComboBox) {

                ComboBox cbxDyn = new ComboBox();
                cbxDyn = (ComboBox) controlDyn.getControl();
                if (cbxDyn.getSelectionModel().getSelectedItem() != null) {
                    valeurControl = String
                            .valueOf(cbxDyn.getSelectionModel().getSelectedItem());
                } else {
                    valeurControl = null;
                }
            }

            String libelleControl = controlDyn.getLibDesc();
            int desNum = controlDyn.getNumDesc();

            LigneDescriptionResidence ligneDescription = new LigneDescriptionResidence();
            ligneDescription.setDescription(new Description(desNum, libelleControl));
            ligneDescription.setValeur(valeurControl);
            ligneDescription.setResidence(residence);
            ligneDescription.setTypeLot(cbxTypeLot.getValue());

            DAOFactory.getLigneDescriptionResidenceDAO().updateLot(ligneDescription);

        }
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Descriptifs mis à jours !", ButtonType.OK);
        alert.showAndWait();
    }

    /**
     * Copies only the address fields from the form, leaving other unsaved edits out. The lots are
     * updated before the residence itself is written; a residence must already be loaded.
     */
    public void recopierAdresse(ActionEvent actionEvent) {
        residence.setAdresse1(tfAdresse1.getText());
        residence.setAdresse2(tfAdresse2.getText());
        residence.setAdresse3(tfAdresse3.getText());
        residence.setCp(tfCp.getText());
        residence.setPays(tfPays.getText());
        residence.setVille(cbxVille.getValue());

        DAOFactory.getResidenceDAO().updateAdressesLots(residence);

        DAOFactory.getResidenceDAO().update(residence);

        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Adresses des lots mises à jour !", ButtonType.OK);
        alert.showAndWait();
    }

    /**
     * Runs on each key press and rebuilds the table from a filtered copy of listeLots; with no
     * lots loaded the table is left unchanged.
     */
    @FXML
    public void rechercher(KeyEvent keyEvent) {
        if (listeLots != null && !listeLots.isEmpty()) {

            SortedList<LocatairePDF> sortedList = new SortedList<>(
                    FXCollections.observableArrayList(listeLots).filtered(
                            new Predicate<LocatairePDF>() {
                        @Override
                        public boolean test(LocatairePDF locatairePDF) {
                            // The search text is read inside the predicate, so filtering uses its
                            // value at the moment each row is tested.
                            String recherche = tfRecherche.getText();
                            boolean valid = true;

                            if (!recherche.isEmpty()) {
                                // Words are split on single spaces and a row must match every
                                // word, each in at least one field. For example, "dup 12" keeps a
                                // row whose owner name contains "dup" and whose lot code contains
                                // "12". Two spaces in a row give an empty word, which every field
                                // contains.
                                String[] motsCles = recherche.split(" ");

                                for (String motCle : motsCles) {
                                    // Stops at the first word that matched no field, which
                                    // excludes the row.
                                    if (valid == false) {
                                        return valid;
                                    }
                                    // A vacant lot has no tenant, so only its lot and owner
                                    // fields are tested.
                                    valid = locatairePDF.getLocataire() != null && locatairePDF.getLocataire().getNom().toLowerCase()
                                            .contains(motCle.toLowerCase());

                                    valid |= locatairePDF.getLocataire() != null && locatairePDF.getLocataire().getPrenom().toLowerCase()
                                            .contains(motCle.toLowerCase());
                                    if (locatairePDF.getLocataire() != null && locatairePDF.getLocataire().getCode() != null) {
                                        valid |= locatairePDF.getLocataire().getCode().toLowerCase()
                                                .contains(motCle.toLowerCase());
                                    }

                                    valid |= locatairePDF.getLot().getCode().toLowerCase().contains(motCle.toLowerCase());

                                    valid |= locatairePDF.getLot().getLeProprietaire().getCode().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= locatairePDF.getLot().getLeProprietaire().getPrenom().toLowerCase().contains(motCle.toLowerCase());
                                    valid |= locatairePDF.getLot().getLeProprietaire().getNom().toLowerCase().contains(motCle.toLowerCase());
                                }
                            }
                            return valid;
                        }
                    }
                    )
            );

            // Binding to the table's comparator keeps column-header sorting working on the
            // filtered rows.
            sortedList.comparatorProperty().bind(tvLots.comparatorProperty());
            tvLots.setItems(sortedList);
            tvLots.refresh();
        }
    }

    @Override
    public void factoryDAO() {

    }

    @Override
    public void historiqueUtilisateur() {

    }

}
