/*
 * JavaFX controller for the insurer screen: a combo box picks an existing insurer, the shared
 * contact panel (coordonneesController) edits its fields, and side tabs show its contracts and
 * documents. details loads the chosen insurer into the panel and tabs, while ajouter starts a new
 * one. valider saves through updateOrCreate, which also writes a user-history line and, on
 * creation, a folder and an auxiliary accounting account. A contract sub-form creates, updates or
 * deletes one contract at a time and reloads the table after each change. State is shared across
 * handlers through myAssureur, myContrat, codeAss and the inherited action flag ("create" or
 * "update").
 */
package fr.evlanex.gestion.assurance;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeContrat;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

/**
 * Extends FicheController, which supplies action, listGp and the generic
 * details/ajouter/supprimer/annuler/valider steps; the handlers below call those steps with
 * tabPaneDetails.
 */
public class AssureurController extends FicheController {

    //ATTRIBUTS GRAPHIQUES
    @FXML
    private GridPane gpFiche;
    @FXML
    private ComboBox<Assureur> cbxListeAss;
    @FXML
    private Button btnAjouter;
    @FXML
    private ImageView imgvAjouterPro;
    @FXML
    private TabPane tabPaneDetails;
    @FXML
    private Tab tabCoordonnees;
    @FXML
    private Tab tabDocs;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;

    //NOUVEAUX CONTROLEURS EXTERNES
    public DocumentController documentController;
    /**
     * Holds every name, address, phone and email field used by validator, eventForm and details,
     * so it must be set before initialize runs.
     */
    public CoordonneesController coordonneesController;

    //INFOS UTILES AU DEBUT
    @FXML
    private ComboBox<MyIdentifiant> cbxType;
    @FXML
    private TextFieldLimited tfMontant;
    /**
     * When checked, the amount is a fixed sum; majObjContrat stores pourcentage as the opposite of
     * this box.
     */
    @FXML
    private CheckBox chkPourcentage;
    @FXML
    private TextFieldLimited tfNumContrat;

    @FXML
    public Tab tabContrat;
    @FXML
    public GridPane gpContrat;
    @FXML
    public TextField tfRecherche;
    @FXML
    public TableView<Contrat> tvContrat;
    @FXML
    public Button btnAjouterContrat;
    @FXML
    public Button btnValiderContrat;
    @FXML
    public GridPane gpFormContrat;
    @FXML
    public Label lblMontant;
    @FXML
    public TableColumn<Contrat, String> colNum;
    @FXML
    public TableColumn<Contrat, String> colMontantFixe;
    @FXML
    public TableColumn<Contrat, Float> colMontant;
    @FXML
    public TableColumn<Contrat, String> colType;
    @FXML
    public Label lblErrorContrat;
    @FXML
    public Button btnSupprimerContrat;

    //ATTRIBUTS DAO
    private DAO<Assureur> myAssureurDao;
    /**
     * Supplies both the items of cbxType and, in majObjContrat, the TypeContrat fetched by the
     * selected number.
     */
    private DAO<TypeContrat> myTypeAssuranceDao;
    private DAO<PlanComptable> myPlanComptableDao;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private ContratDAO myContratDao;

    //ATTRIBUTS GESTION HISTORIQUE UTILISATEURS
    private Historique myHistorique;
    private LigneHistorique myLigneHistorique;
    /**
     * Table name stamped on every history line written by this screen.
     */
    private String tablePrincipaleAffectee = "Assureur";

    //ATTRIBUTS OBJETS
    private Assureur myAssureur;
    /**
     * Contract currently loaded in the contract sub-form; validerContrat treats number 0 as not
     * yet stored.
     */
    private Contrat myContrat;

    //ATTRIBUTS LISTE OBS      
    private ObservableList<Contrat> contratsListDao = FXCollections.observableArrayList();
    /**
     * Last contract list loaded by fillTvContrat, and the source that rechercher filters.
     */
    private List<Contrat> listeContrat;
    /**
     * In create mode, generated from the typed name; otherwise copied from the loaded insurer.
     * majObjAssureur writes it into myAssureur, and createCompteAuxiliaire uses it.
     */
    private String codeAss;

    /**
     * Order matters: the DAOs must exist before majComboBox fills cbxType, and
     * historiqueUtilisateur must create myLigneHistorique before setHistoriqueCourant or a save
     * can use it.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);

        addGridPanesToClear();//Ajout des gp à deslock
        validator();//Validator controls
        factoryDAO();//Création des DAO
        majComboBox();
        eventForm();//Evenements sur controles
        historiqueUtilisateur();
        dynamicController();
        // Panneau des coordonnées (qualités, agences, ville par code postal)
        coordonneesController.controllerParent = this;
        coordonneesController.init();

        initializeTvContrat();
    }

    /**
     * Columns read values once per cell, and the table has single selection with a click handler
     * per row.
     */
    private void initializeTvContrat() {
        // The wrappers are not bound to the Contrat, so an edited contract shows its new values
        // only after fillTvContrat reloads the rows.
        colNum.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getNumContrat()));
        colMontant.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().getMontant()));
        // The type column dereferences getTypeContrat(), so every displayed contract needs a type.
        colType.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getTypeContrat().getLibelle()));
        colMontantFixe.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getPourcentageToString()));
        tvContrat.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        eventTvContrat();
    }

    /**
     * Reloads the contracts of myAssureur by its number, so an insurer must be loaded first.
     * Resetting the items also discards any filtered view set by rechercher.
     */
    private void fillTvContrat() {
        contratsListDao.clear();
        listeContrat = myContratDao.getListeObjBy(myAssureur.getNum());
        contratsListDao.addAll(listeContrat);
        tvContrat.setItems(contratsListDao);
    }

    /**
     * Clicks on empty filler rows are ignored. A click on a real row loads that contract into the
     * form, locks its type and enables deletion.
     */
    private void eventTvContrat() {
        tvContrat.setRowFactory(tvClasse -> {
            final TableRow<Contrat> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (!row.isEmpty()) {
                    myContrat = row.getItem();
                    detailsContrat();
                    cbxType.setDisable(true);
                    btnSupprimerContrat.setDisable(false);
                }
            });
            return row;
        });
    }

    @Override
    protected void addGridPanesToClear() {
        // Registers the contact grid so the base class clears and unlocks it along with its own
        // grids.
        listGp.add(coordonneesController.gpPersonne);
    }

    @Override
    protected void factoryDAO() {
        myAssureurDao = DAOFactory.getAssureurDAO();
        myTypeAssuranceDao = DAOFactory.getTypeContratDAO();
        myPlanComptableDao = DAOFactory.getPlanComptableDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
        myContratDao = DAOFactory.getContratDAO();
    }

    @Override
    protected void dynamicController() {
        AssureurDynamicController assureurDC = new AssureurDynamicController();
        assureurDC.resizeForm(gpFiche, cbxListeAss, tabPaneDetails, listGp, cbxType);
        // Columns share the table width instead of overflowing it.
        tvContrat.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Icons are loaded from classpath resources.
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabContrat.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
    }

    @Override
    protected void validator() {
        // Binds rules to the contact fields. Any message written to lblError blocks valider, which
        // saves only when the label is empty.
        AssureurValidatorController assureurVC = new AssureurValidatorController(
                coordonneesController.tfNom,
                coordonneesController.tfCp,
                coordonneesController.cbxVille,
                coordonneesController.tfEmail1,
                coordonneesController.tfEmail2,
                coordonneesController.tfEmail3,
                coordonneesController.tfEmail4,
                coordonneesController.tfTelephone1,
                coordonneesController.tfTelephone2,
                coordonneesController.tfTelephone3,
                coordonneesController.tfTelephone4);
        assureurVC.createValidatorControls();
        assureurVC.validateControls(lblError, btnValider);

        // The contract form has its own error label and save button, so its errors never block the
        // insurer save.
        ContratValidatorController contratVC = new ContratValidatorController(tfMontant, tfNumContrat);
        contratVC.createValidatorControls();
        contratVC.validateControls(lblErrorContrat, btnValiderContrat);
    }

    @Override
    protected void eventForm() {
        //nom => code
        ChangeListener findCodePro = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    if (action.equals("create")) {
                        findCodeAss(false);
                    }
                } catch (Exception ex) {
                    ExceptionManager.showException(ex);
                }
            }
        };
        coordonneesController.tfNom.textProperty().addListener(findCodePro);

        //cp => ville
        ChangeListener findVille = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.length() == 5) {
                    coordonneesController.cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newValue)));
                    coordonneesController.cbxVille.getSelectionModel().selectFirst();
                }
            }
        };
        coordonneesController.tfCp.textProperty().addListener(findVille);

        // Checked shows "Montant", unchecked shows "Pourcentage", matching majObjContrat, which
        // stores pourcentage as !checked.
        chkPourcentage.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    lblMontant.setText("Montant : ");
                } else {
                    lblMontant.setText("Pourcentage : ");
                }
            }
        });
    }

    @Override
    protected void historiqueUtilisateur() {
        //Assigne les propriétés de la classe à ligne historique
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    /**
     * Lets a caller replace the history both on this controller and on the line template.
     */
    public void setHistoriqueCourant(Historique myHistorique) {
        this.myHistorique = myHistorique;
        myLigneHistorique.setHistorique(myHistorique);
    }

    @Override
    protected void majComboBox() {
        // Selecting the first type ensures majObjContrat reads a selection whenever types exist.
        updateCbx(cbxType, myTypeAssuranceDao);
        cbxListeAss.setItems(FXCollections.observableArrayList(DAOFactory.getAssureurDAO().getListeObj()));
        resetCbx(cbxListeAss);
        cbxType.getSelectionModel().selectFirst();
        // Adds typing-to-filter behaviour to the insurer combo box.
        new AutoCompleteComboBoxListener(cbxListeAss);
    }

    /**
     * First copies the code and the contact fields into myAssureur, then creates or updates
     * depending on action. On creation, it applies default quality 1 and payment type 1, makes the
     * folder, and stores the insurer. It then recomputes the folder on the object returned by
     * create, saves that with a second update, and adds the auxiliary account.
     */
    @Override
    protected void updateOrCreate() {
        majObjAssureur();
        majObjPersonne();

        if (action.equals("create")) { //si on est en mode ajout alors :
            myAssureur.setQualite(new Qualite(1, "", ""));//Defaut qualité inconnu
            myAssureur.majDossier("", myAssureur.getCode());

            myAssureur.setTypePaiement(new TypePaiement(1, ""));
            createFolder();
            // The returned object replaces myAssureur so the number used for history and the
            // account comes from the stored record.
            myAssureur = myAssureurDao.create(myAssureur);

            myAssureur.majDossier("", myAssureur.getCode());//Maj dossier
            myAssureurDao.update(myAssureur);

            //Gestion historique utilisateur
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myAssureur.getNum()));
            myLigneHistorique.setContenuProp(myAssureur.getNom());
            createCompteAuxiliaire();
        } else {//sinon c'est que nous somme en modification
            myAssureurDao.update(myAssureur);
            
            //Gestion historique utilisateur
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myAssureur.getNum()));
            myLigneHistorique.setContenuProp(myAssureur.getNom());
        }
        // After any save the screen stays in update mode. Pressing valider again updates the same
        // insurer instead of creating a second one.
        action = "update";
        updateCbx(cbxListeAss, myAssureurDao);
        // The line returned by the DAO becomes the template for the next write.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }

    /**
     * Builds the path documents root / company doc folder / "Assureurs" / idSociete_code_nom. For
     * example, root "D:\docs", folder "S1", company 3, code "DUP", name "Dupont" gives
     * D:\docs\S1\Assureurs\3_DUP_Dupont. With an empty root it only shows an error, and
     * updateOrCreate still stores the insurer.
     */
    private void createFolder() {
        if (!Parametre.getMyInstance().getCheminDocuments().equals("")) {//Si il y a un chemin vers les docs server alors
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator
                    + SocieteController.getMySociete().getCheminDoc() + File.separator
                    + "Assureurs" + File.separator + myAssureur.getIdSociete() + "_" + myAssureur.getCode() + "_" + myAssureur.getNom());
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }

    /**
     * The general account number is taken from the favourite plan of the central supplier
     * category. The auxiliary number is "0000" plus the code, so code "DUP" gives "0000DUP". The
     * account is linked to the insurer and named after it.
     */
    private void createCompteAuxiliaire() {
        PlanComptable plan = new PlanComptable();
        plan.setNumCompteGeneral(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURFOURNISSEUR).getNumCompteGeneral());
        plan.setNumCompteAuxiliaire("0000" + codeAss);
        plan.setType("A");
        plan.setLib(myAssureur.getNom());
        plan.setLocObligatoire(false);
        plan.setLaPersonne(myAssureur);
        myPlanComptableDao.create(plan);
    }

    /**
     * Génération du code à partir du nom de l'assureur
     */
    private void findCodeAss(boolean recalculCode) throws Exception {
        String nom = coordonneesController.tfNom.getText();
        codeAss = DAOFactory.getToolsDAO().getCode(nom);
        coordonneesController.lblCode.setText(codeAss);
    }

    private void majObjAssureur() {
        myAssureur.setCode(codeAss);
    }

    /**
     * Writes the panel fields into coordonneesController.myPersonne, which reaffecterPersonne
     * makes the same object as myAssureur.
     */
    private void majObjPersonne() {
        coordonneesController.majObj();
    }

    /**
     * Needs a selected type, whose full record is refetched by number. The amount text is parsed
     * into a BigDecimalCompta, and the checkbox is stored inverted as the percentage flag.
     */
    private void majObjContrat() {
        MyIdentifiant ident = cbxType.getSelectionModel().getSelectedItem();
        myContrat.setTypeContrat(myTypeAssuranceDao.find(ident.getNum()));
        myContrat.setPourcentage(!chkPourcentage.isSelected());
        myContrat.setMontant(new BigDecimalCompta(tfMontant.getText()));
        myContrat.setNumContrat(tfNumContrat.getText());
    }

    /**
     * Masquer les champs de personne physique inutiles pour un assureur
     */
    private void hideChamps() {
        coordonneesController.lblQualite.setDisable(true);
        coordonneesController.lblQualite.setVisible(false);

        coordonneesController.lblProfession.setDisable(true);
        coordonneesController.lblProfession.setVisible(false);

        coordonneesController.lblPrenom.setDisable(true);
        coordonneesController.lblPrenom.setVisible(false);

        coordonneesController.lblSiret.setDisable(true);
        coordonneesController.lblSiret.setVisible(false);

        coordonneesController.lblDateN.setDisable(true);
        coordonneesController.lblDateN.setVisible(false);

        coordonneesController.lblNomN.setDisable(true);
        coordonneesController.lblNomN.setVisible(false);

        coordonneesController.cbxQualite.setDisable(true);
        coordonneesController.cbxQualite.setVisible(false);

        coordonneesController.tfPrenom.setDisable(true);
        coordonneesController.tfPrenom.setVisible(false);

        coordonneesController.tfProfession.setDisable(true);
        coordonneesController.tfProfession.setVisible(false);

        coordonneesController.tfSiretTva.setDisable(true);
        coordonneesController.tfSiretTva.setVisible(false);

        coordonneesController.dpDateNaiss.setDisable(true);
        coordonneesController.dpDateNaiss.setVisible(false);

        coordonneesController.tfLieuNaiss.setDisable(true);
        coordonneesController.tfLieuNaiss.setVisible(false);

        coordonneesController.tfNomNaissance.setDisable(true);
        coordonneesController.tfNomNaissance.setVisible(false);
    }

    //CRUD
    /**
     * Display in details, tabs, and table result selected
     *
     * @param event
     */
    @FXML
    private void details(ActionEvent event) {
        // Does nothing when the combo has no selection, or when its item is not an Assureur;
        // instanceof also rejects null.
        if (cbxListeAss.getSelectionModel().getSelectedIndex() != -1
                && cbxListeAss.getSelectionModel().getSelectedItem() instanceof Assureur) {
            super.details(tabPaneDetails);
            disableTab(false);
            myAssureur = cbxListeAss.getValue();
            hideChamps();
            //reaffect controleur
            reaffecterPersonne();

            //fill details
            detailsAssureur();
            detailsPersonne();
            tabContrat.setDisable(false);

            //Doc tab
            documentController.fill(File.separator + "Assureurs" + myAssureur.getDossier());

            fillTvContrat();
            //bind controls
            validator();
        }
    }

    private void detailsAssureur() {
        coordonneesController.lblCode.setText(myAssureur.getCode());
        // Copying the code keeps majObjAssureur from overwriting the stored code with a stale
        // value on update.
        codeAss = myAssureur.getCode();
    }

    private void detailsPersonne() {
        coordonneesController.tfNom.setText(myAssureur.getNom());
        coordonneesController.tfAdresse1.setText(myAssureur.getAdresse1());

        coordonneesController.tfAdresse2.setText(myAssureur.getAdresse2());
        coordonneesController.tfAdresse3.setText(myAssureur.getAdresse3());
        // Setting a 5-character postal code fires the city lookup and its selectFirst. The next
        // line then replaces that choice with the stored city.
        coordonneesController.tfCp.setText(myAssureur.getCP().trim());
        coordonneesController.cbxVille.setValue(myAssureur.getVille());
        coordonneesController.tfPays.setText(myAssureur.getPays());

        coordonneesController.tfTelephone1.setText(myAssureur.getTel1());
        coordonneesController.tfTelephone2.setText(myAssureur.getTel2());
        coordonneesController.tfTelephone3.setText(myAssureur.getTel3());
        coordonneesController.tfTelephone4.setText(myAssureur.getTel4());

        coordonneesController.tfEmail1.setText(myAssureur.getEmail1());
        coordonneesController.tfEmail2.setText(myAssureur.getEmail2());
        coordonneesController.tfEmail3.setText(myAssureur.getEmail3());
        coordonneesController.tfEmail4.setText(myAssureur.getEmail4());

        coordonneesController.taRemarque.setText(myAssureur.getRemarque());
        // The insurer's agency is selected as in CoordonneesController.details: majObj reads it
        // back, and PersonneDAO.update needs it.
        coordonneesController.cbxAgence.getSelectionModel().select(myAssureur.getAgence());
    }

    /**
     * Builds an identifier from the contract's type to select it in cbxType. The checkbox is set
     * inverted, and its listener updates the amount label.
     */
    private void detailsContrat() {
        MyIdentifiant ident = new MyIdentifiant();
        ident.setNum(myContrat.getTypeContrat().getNum());
        ident.setAffichage(myContrat.getTypeContrat().getLibelle());
        cbxType.getSelectionModel().select(ident);
        chkPourcentage.setSelected(!myContrat.getPourcentage());
        tfNumContrat.setText(myContrat.getNumContrat());
        tfMontant.setText(myContrat.getMontant().toString());
        gpFormContrat.setVisible(true);
    }

    /**
     * Display form for new entry
     *
     * @param event
     */
    @FXML
    private void ajouter(ActionEvent event) {
        // The document and contract tabs stay disabled for a new insurer, since contracts are
        // loaded and created by insurer number.
        super.ajouter(tabPaneDetails);
        disableTab(true);
        hideChamps();

        resetCbx(cbxListeAss);
        myAssureur = new Assureur();

        //reaffect controleur
        reaffecterPersonne();

        // The insurer list stays locked until annuler enables it again.
        cbxListeAss.setDisable(true);
        
        validator();//Validator controls
    }

    //use this method to post controller info : org view => current view 
    public void reaffecterPersonne() {
        // Makes the contact panel edit and read the same object as myAssureur.
        coordonneesController.myPersonne = myAssureur;
    }

    /**
     * Delete entry and update combobox
     *
     * @param event
     */
    @FXML
    private void supprimer(ActionEvent event) {
        // Deletion proceeds only if the insurer is absent from accounting and is not in use; each
        // blocked case shows its own warning. History is written only when the base delete reports
        // success.
        if (!DAOFactory.getPersonneDAO().presentEnCompta(myAssureur)) {
            if (!DAOFactory.getAssureurDAO().isUsed(myAssureur.getNum())) {

                if (super.supprimer(myAssureurDao, myAssureur, tabPaneDetails, listGp)) {
                    updateCbx(cbxListeAss, myAssureurDao);

                    //Gestion historique utilisateur
                    myLigneHistorique.setDateNow();
                    myLigneHistorique.setActionProp("Suppression");
                    myLigneHistorique.setIdObjetProp(Integer.toString(myAssureur.getNum()));
                    myLigneHistorique.setContenuProp(myAssureur.getNom());
                    myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
                }

            } else {
                MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
                alertSuppr.setContentText("Cet assureur possède un ou plusieurs contrats. Impossible de le supprimer.");
                alertSuppr.showAndWait();
            }
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Cet assureur est présent en comptabilité. Impossible de le supprimer.");
            alertSuppr.showAndWait();
        }
    }

    /**
     * Hide tabs and reset table
     *
     * @param event
     */
    @FXML
    private void annuler(ActionEvent event) {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListeAss);
        // Releases the lock that ajouter placed on the insurer list.
        cbxListeAss.setDisable(false);
    }

    @FXML
    private void valider(ActionEvent event) {
        // Saves only when the validators have left no message. It then reloads the list,
        // reattaches autocomplete to the new items, and reselects the saved insurer.
        if (lblError.getText().equals("")) {
            updateOrCreate();
            super.valider(tabPaneDetails);
            cbxListeAss.setItems(FXCollections.observableArrayList(DAOFactory.getAssureurDAO().getListeObj()));
            new AutoCompleteComboBoxListener(cbxListeAss);
            cbxListeAss.getSelectionModel().select(myAssureur);
        }
    }

    @FXML
    private void ajouterContrat(ActionEvent event) {
        // A fresh contract goes through the create branch of validerContrat. The delete button
        // stays disabled because there is nothing stored to delete yet.
        myContrat = new Contrat();
        resetFormContrat();
        gpFormContrat.setVisible(true);
        btnSupprimerContrat.setDisable(true);
    }

    @FXML
    private void validerContrat(ActionEvent event) {
        majObjContrat();
        // The insurer link is set only for a new contract; an existing one keeps its own.
        if (myContrat.getNum() == 0) {
            myContrat.setAssureur(myAssureur);
            myContratDao.create(myContrat);
        } else {
            myContratDao.update(myContrat);
        }
        resetFormContrat();
        gpFormContrat.setVisible(false);
        fillTvContrat();
    }

    @FXML
    private void supprimerContrat(ActionEvent event) {
        // A contract that the DAO reports as used is kept, and a warning is shown instead.
        if (!myContratDao.getUsed(myContrat)) {
            myContratDao.delete(myContrat);
            resetFormContrat();
            gpFormContrat.setVisible(false);
            fillTvContrat();
        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.WARNING);
            myAlert.setContentText("Impossible de supprimer ce contrat, celui-ci est lié à un locataire ou à une préparation d'assurance.");
            myAlert.showAndWait();
        }
    }

    @FXML
    private void rechercher(KeyEvent event) {
        // Every space-separated keyword must match at least one field, that is, AND across
        // keywords and OR across fields. For example, "dup 12" keeps a contract whose insurer name
        // contains "dup" and whose number contains "12". The check of the previous keyword's
        // result happens at the start of the next loop, so the last keyword's result is returned
        // directly. Doubled spaces yield empty keywords, which match everything.
        SortedList<Contrat> sortedList = new SortedList<>(FXCollections.observableArrayList(listeContrat).filtered(
                new Predicate<Contrat>() {
            @Override
            public boolean test(Contrat con) {
                String recherche = tfRecherche.getText().toLowerCase();
                boolean valid = true;
                if (!recherche.isEmpty()) {
                    String[] motsCles = recherche.split(" ");
                    for (String motCle : motsCles) {
                        if (!valid) {//si déjà en false alors on sort de la boucle
                            return valid;
                        }
                        valid = con.getAssureur().getNom().toLowerCase().contains(motCle);
                        valid = valid || con.getNumContrat().toLowerCase().contains(motCle);
                        valid = valid || con.getPourcentageToString().toLowerCase().contains(motCle);
                        valid = valid || con.getTypeContrat().getLibelle().toLowerCase().contains(motCle);
                        valid = valid || con.getAssureur().getEmail1().toLowerCase().contains(motCle);
                        // The amount is compared without lowercasing, since its text is digits.
                        valid = valid || con.getMontant().toString().contains(motCle);
                    }
                }
                return valid;
            }
        }));
        // Binding the comparator keeps column sorting working on the filtered view until
        // fillTvContrat replaces it.
        sortedList.comparatorProperty().bind(tvContrat.comparatorProperty());
        tvContrat.setItems(sortedList);
        tvContrat.refresh();
    }

    public void resetFormContrat() {
        cbxType.getSelectionModel().selectFirst();
        tfMontant.setText("");
        tfNumContrat.setText("");
        // The label is set explicitly because setSelected(false) fires no change when the box is
        // already unchecked.
        lblMontant.setText("Pourcentage : ");
        chkPourcentage.setSelected(false);
        // Unlocks the type that a row click may have locked.
        cbxType.setDisable(false);
    }

    /**
     * Enables or disables the documents and contracts tabs together.
     */
    private void disableTab(Boolean disable) {
        tabDocs.setDisable(disable);
        tabContrat.setDisable(disable);
    }
}
