/*
 * Drives a form for suivi records, in which the user picks a suivi in cbxSuivi and details loads
 * it into the fields, the step table and the document pane. ajouter prepares a blank suivi, and
 * valider writes it through updateOrCreate. On creation, the suivi gets a folder path built from
 * its lot's folder, type label and label, plus one EtapeSuivi for each EtapeTypeSuivi of the
 * chosen type. Each of those steps has UtilForm.DATEMAX as its end date, which stands for no end
 * date. Steps are then edited through the checkbox column, which saves at once, or through the
 * comment and date fields with validerEtape. The fields suivi, etapeSuivi and myLocataire carry
 * the current record between handlers, and the inherited action string chooses between create and
 * update.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.fournisseur.Fournisseur;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

public class SuiviController extends FicheController {

    @FXML
    public Label lblSuivi;
    @FXML
    public ComboBox<Suivi> cbxSuivi;
    @FXML
    public Button btnAjouter;



    @FXML
    public GridPane gpDetails;
    @FXML
    public TextField tfLibelle;
    @FXML
    public ComboBox<Fournisseur> cbxFournisseur;
    /**
     * Hidden until cbxLoc runs with a tenant chosen; it then shows the owner of the tenant's lot
     * and opens that owner's fiche.
     */
    @FXML
    private Hyperlink hpProprietaire;
    /**
     * Shows the tenant's lot and its address once cbxLoc has run, and opens the lot fiche when
     * clicked.
     */
    @FXML
    private Hyperlink hpLot;
    @FXML
    public ComboBox<Locataire> cbxLocataire;
    @FXML
    public ComboBox<TypeSuivi> cbxType;
    @FXML
    public TextArea tfCommentaireSuivi;
    @FXML
    public TableView<EtapeSuivi> tvEtape;
    @FXML
    public TableColumn<EtapeSuivi, String> colLibelleEtape;
    @FXML
    public TableColumn<EtapeSuivi, Integer> colNbJours;
    @FXML
    public TableColumn<EtapeSuivi, Boolean> colFinie;
    @FXML
    public TextArea tfCommentaireEtape;
    @FXML
    public DatePicker dpDateCreation;
    @FXML
    public ComboBox<Utilisateur> cbxUtilisateur;
    @FXML
    public DatePicker dpDateFinEtape;
    @FXML
    public Button btnValiderEtape;
    /**
     * Controller of the nested document view; details points it at the suivi's folder.
     */
    @FXML
    public DocumentController documentController;
    @FXML
    public Tab tabDocs;
    @FXML
    public Tab tabDetails;
    @FXML
    public TabPane tabPaneDetails;
    @FXML
    public VBox vbToolBarEdition;
    @FXML
    public GridPane gpToolBar;
    @FXML
    public GridPane gpFiche;



    /**
     * Record being edited: a fresh Suivi during creation, reloaded from the DAO in details,
     * replaced by the created object in updateOrCreate, and null after annuler or supprimer.
     */
    public Suivi suivi;
    /**
     * Step last picked in the table or confirmed through a checkbox click; validerEtape writes the
     * form values into it.
     */
    public EtapeSuivi etapeSuivi;
    /**
     * Tenant reloaded from the DAO by cbxLoc and majObjSuivi; valider selects it again after
     * majComboBox has cleared the tenant selection.
     */
    private Locataire myLocataire;
    /**
     * Keyed by identity, so each step object gets exactly one finie listener even though the
     * selected-state callback runs on every cell render. Without it, listeners would pile up and
     * one change would be saved several times. Objects reloaded by fillTvEtapes are new instances
     * and get their own listener even if they are equal to older ones.
     */
    private final Set<EtapeSuivi> etapesEcoutees = Collections.newSetFromMap(new IdentityHashMap<>());



    //*********************************
    //GESTION TABLE ET FICHE
    //*********************************
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters: the grid panes and controls are set up first, majComboBox fills the
        // lists, and animation creates ftToolBar last, before the toolbar show and hide handlers
        // can use it.
        super.initialize(url, rb);
        addGridPanesToClear();
        dynamicController();
        validator();
        initializeTvEtape();
        eventForm();
        majComboBox();
        animation();
    }

    @Override
    protected void addGridPanesToClear() {
        // gpDetails joins listGp, the list handed to the superclass annuler and supprimer calls.
        listGp.add(gpDetails);
    }

    @Override
    protected void dynamicController() {
        // A preferred width of Double.MAX_VALUE lets these controls stretch as far as their
        // container allows.
        cbxFournisseur.setPrefWidth(Double.MAX_VALUE);
        cbxType.setPrefWidth(Double.MAX_VALUE);
        cbxLocataire.setPrefWidth(Double.MAX_VALUE);
        cbxSuivi.setPrefWidth(Double.MAX_VALUE);
        cbxUtilisateur.setPrefWidth(Double.MAX_VALUE);
        dpDateCreation.setPrefWidth(Double.MAX_VALUE);
        dpDateFinEtape.setPrefWidth(Double.MAX_VALUE);
        tabDetails.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
    }

    @Override
    protected void validator() {
        // Only tfLibelle is validated; the result drives the inherited lblError and btnValider.
        TypeSuiviValidatorController typeSuiviVC = new TypeSuiviValidatorController(tfLibelle);
        typeSuiviVC.createValidatorControls();
        typeSuiviVC.validateControls(lblError, btnValider);
    }

    private void initializeTvEtape() {
        this.tvEtape.setEditable(false);
        // Label and relance days come from the step's EtapeTypeSuivi, not from the step itself, so
        // they are shown read-only.
        this.colLibelleEtape.setCellValueFactory((param) -> {
            return new ReadOnlyStringWrapper((param.getValue()).getEtapeTypeSuivi().getLibelle());
        });
        this.colNbJours.setCellValueFactory((param) -> {
            return new ReadOnlyObjectWrapper((param.getValue()).getEtapeTypeSuivi().getNbJoursRelance());
        });
        // Each cell pairs a click handler that asks before marking a step finished with a state
        // callback that ties the check box to the step's finie property.
        colFinie.setCellFactory(new Callback<TableColumn<EtapeSuivi, Boolean>, TableCell<EtapeSuivi, Boolean>>() {
            @Override
            public TableCell<EtapeSuivi, Boolean> call(TableColumn<EtapeSuivi, Boolean> column) {
                final CheckBoxTableCell<EtapeSuivi, Boolean> ctCell = new CheckBoxTableCell<>();
                ctCell.setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Rows past the end of the items are empty cells; returning early keeps
                        // getIndex from reading outside the list.
                        if (ctCell.isEmpty()) {
                            return;
                        }
                        // Only unfinished steps can change here, so the toggle below always goes
                        // from false to true; a finished step just gets an information message.
                        if (!tvEtape.getItems().get(ctCell.getIndex()).getFinie()) {
                            MyAlert alertSuppr = new MyAlert(Alert.AlertType.CONFIRMATION, "Voulez-vous passer cette étape à finie?", ButtonType.YES, ButtonType.NO);
                            alertSuppr.showAndWait();
                            ButtonType result = alertSuppr.getResult();
                            if (result == ButtonType.YES) {
                                // The confirmed step becomes the current etapeSuivi, with today as
                                // its end date, and is saved.
                                etapeSuivi=tvEtape.getItems().get(ctCell.getIndex());
                                etapeSuivi.setFinie(!etapeSuivi.getFinie());
                                etapeSuivi.setDateFin(LocalDate.now());
                                DAOFactory.getEtapeSuiviDAO().update(etapeSuivi);
                            }
                        }
                        else {
                            MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION, "Etape déjà terminée", ButtonType.OK);
                            alert.showAndWait();
                        }
                    }
                });
                // The first call for a step attaches a listener that saves the step on any change
                // of finie and stamps today as its end date. A change made by the click handler
                // above also reaches this listener.
                ctCell.setSelectedStateCallback(new Callback<Integer, ObservableValue<Boolean>>() {
                    // Called with the row index each time the cell shows a row, so it may run many
                    // times for the same step.
                    public ObservableValue<Boolean> call(Integer index) {
                        final EtapeSuivi etape=tvEtape.getItems().get(index);
                        if (etapesEcoutees.add(etape)) etape.finieProperty().addListener(new ChangeListener<Boolean>() {
                            @Override
                            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                                etape.setFinie(newValue);
                                etape.setDateFin(LocalDate.now());
                                DAOFactory.getEtapeSuiviDAO().update(etape);
                            }
                        });                                             
                        // The check box reflects the step's finie property as read from the
                        // current items list.
                        return tvEtape.getItems().get(index).finieProperty();
                    }
                });
                return ctCell;
            }
        });
        // Single selection matches the single etapeSuivi field that the form edits.
        this.tvEtape.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        this.tvEtape.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /**
     * Clears the step fields and table selection but leaves etapeSuivi as it is, so validerEtape
     * still targets the last picked step.
     */
    public void resetFormEtape() {
        this.tfCommentaireEtape.setText("");
        this.dpDateFinEtape.setValue(null);
        this.tvEtape.getSelectionModel().select(-1);
    }

    public void fillTvEtapes() {
        // Reloads the steps of the current suivi from the DAO, which needs suivi to be set. The
        // items become new objects, which the identity set then treats as unseen.
        this.tvEtape.setItems(FXCollections.observableList(DAOFactory.getEtapeSuiviDAO().getListeObjBy(suivi)));
        this.tvEtape.refresh();
    }
    
    @Override
    protected void eventForm(){
        // A click that leaves no selected row, such as on empty space, keeps the form unchanged;
        // otherwise the selected step fills the step fields.
        this.tvEtape.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                etapeSuivi = tvEtape.getSelectionModel().getSelectedItem();
                if (etapeSuivi != null) {
                    detailsEtape();
                }
            }
        });
        
    }
    
    /**
     * Reloads the chosen tenant, finds its Habiter by tenant number and writes the owner and lot
     * into the two hyperlinks. With no tenant chosen, the links keep their previous text and
     * visibility.
     */
    public void cbxLoc() {
        if (cbxLocataire.getValue() != null) {
            hpProprietaire.setVisible(true);
            hpLot.setVisible(true);
            myLocataire = DAOFactory.getLocataireDAO().find(cbxLocataire.getValue().getNum());
            final Habiter myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());
            // Owner text is name, first name and code in brackets, for example "Nom Prenom (C1) ";
            // the lot text lists type, three address lines, postcode, city and code.
            hpProprietaire.setText(myHabiter.getLeLot().getLeProprietaire().getNom() + " " + myHabiter.getLeLot().getLeProprietaire().getPrenom() + " (" + myHabiter.getLeLot().getLeProprietaire().getCode() + ") ");
            hpLot.setText(myHabiter.getLeLot().getLeTypeLot().getLib() + " " + myHabiter.getLeLot().getAdresse1() + " " + myHabiter.getLeLot().getAdresse2() + " " + myHabiter.getLeLot().getAdresse3() + " " + myHabiter.getLeLot().getCP() + " " + myHabiter.getLeLot().getVille() + " (" + myHabiter.getLeLot().getCode() + ") ");
            // Each handler captures this call's Habiter, so a later selection installs new
            // handlers with the new lot and owner.
            hpProprietaire.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    sidebarC.afficherFicheProprietaire(null);
                    SidebarController.getMyInstance().proprietaireC.selectCbxListeProprietaire(myHabiter.getLeLot().getLeProprietaire().getNum());
                }
            });
            hpLot.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    sidebarC.afficherFicheLot(null);
                    // The lot is selected by both owner number and lot number.
                    SidebarController.getMyInstance().lotC.selectCbxListeLot(myHabiter.getLeLot().getLeProprietaire().getNum(), myHabiter.getLeLot().getNum());
                }
            });
        }
    }

    
    @Override
    protected void majComboBox() {        
        // Every list is reloaded from the DAO, so ajouter, annuler, supprimer and updateOrCreate
        // all show saved changes. The tenant list comes from getListeNoColoc, and the tenant
        // selection is cleared each time.
        cbxSuivi.setItems(FXCollections.observableList(DAOFactory.getSuiviDAO().getListeObj()));
        new AutoCompleteComboBoxListener(cbxSuivi);
        
        cbxFournisseur.setItems(FXCollections.observableList(DAOFactory.getFournisseurDAO().getListeObj()));
        cbxType.setItems(FXCollections.observableList(DAOFactory.getTypeSuiviDAO().getListeObj()));
        cbxUtilisateur.setItems(FXCollections.observableList(DAOFactory.getUtilisateurDAO().getListeObj()));
        cbxLocataire.setItems(FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeNoColoc()));
        cbxLocataire.getSelectionModel().select(-1);
    }
    
    
    
    //*********************************
    //GESTION OBJET COURANT ET ACTION
    //*********************************
    public void majObjSuivi() {
        // With no tenant selected, the lot and tenant keep their previous values. The lot
        // is not picked directly; it is read from the tenant's Habiter.
        this.suivi.setTypeSuivi(this.cbxType.getValue());
        this.suivi.setFournisseur(this.cbxFournisseur.getValue());
        // The instanceof test also rejects a null value, so the index and value must both point at
        // a real tenant.
        if (this.cbxLocataire.getSelectionModel().getSelectedIndex() != -1 && this.cbxLocataire.getValue() instanceof Locataire) {
            // The lot is taken from the tenant's Habiter, found by tenant number.
            this.suivi.setLot(DAOFactory.getHabiterDAO().find((this.cbxLocataire.getSelectionModel().getSelectedItem()).getNum()).getLeLot());
            this.myLocataire = DAOFactory.getLocataireDAO().find(this.cbxLocataire.getValue().getNum());
            this.suivi.setLocataire(myLocataire);
        }
        this.suivi.setUtilisateur(this.cbxUtilisateur.getValue());
        this.suivi.setDateCreation(this.dpDateCreation.getValue());
        this.suivi.setUtilisateur(this.cbxUtilisateur.getValue());
        // Label and comment are copied as typed, so an empty field gives an empty string.
        this.suivi.setLibelle(tfLibelle.getText());
        this.suivi.setCommentaire(tfCommentaireSuivi.getText());
    }
    
    //******TOOLBAR CONTROL******
    public void ajouter(ActionEvent actionEvent) {
        try {
            // Lists are refreshed before the superclass switches the form to creation.
            majComboBox();
            super.ajouter(tabPaneDetails);
            this.suivi = new Suivi();
            // Steps and documents stay disabled until the suivi exists, because steps are made in
            // updateOrCreate and the folder is set there too.
            disableFormEtape(true);
            this.tabDocs.setDisable(true);
            // Supplier, user and type default to the first list entry, and the creation date to
            // today.
            this.cbxFournisseur.getSelectionModel().selectFirst();
            this.cbxUtilisateur.getSelectionModel().selectFirst();
            this.cbxType.getSelectionModel().selectFirst();
            this.dpDateCreation.setValue(LocalDate.now());
            btnValider.setDisable(false);
            this.resetFormEtape();
            this.tvEtape.getItems().clear();
            this.tvEtape.getItems().removeAll();
            this.tvEtape.refresh();
            // The edition toolbar and tenant links are hidden until a saved suivi is shown or a
            // tenant is picked.
            vbToolBarEdition.setVisible(false);
            hpProprietaire.setVisible(false);
            hpLot.setVisible(false);
        } catch (Exception e) {
            ExceptionManager.showException(e);
        }
    }

    public void valider(ActionEvent actionEvent) {
        // A new suivi takes its lot from the tenant, so without one nothing could be saved: the
        // form stays open in creation and says so.
        if (action.equals("create") && cbxLocataire.getValue() == null) {
            new MyAlert(Alert.AlertType.ERROR, "Choisir un locataire : le suivi n'est pas enregistré", ButtonType.OK).showAndWait();
            return;
        }
        // The record is saved before super.valider changes the form state, and the later steps
        // rely on the saved suivi.
        this.updateOrCreate();
        super.valider(tabPaneDetails);
        // The type list is reloaded and the saved type selected again.
        this.cbxType.setItems(FXCollections.observableList(DAOFactory.getTypeSuiviDAO().getListeObj()));
        this.cbxType.getSelectionModel().select(this.suivi.getTypeSuivi());
        new AutoCompleteComboBoxListener(cbxSuivi);
        this.cbxSuivi.getSelectionModel().select(this.suivi);
        // majComboBox cleared the tenant selection, so the saved tenant is put back.
        this.cbxLocataire.getSelectionModel().select(myLocataire);
        // Steps created by updateOrCreate become visible and editable at once.
        disableFormEtape(false);
        resetFormEtape();
        fillTvEtapes();
    }

    public void annuler(ActionEvent actionEvent) {
        // Drops the current suivi and step and reloads the lists, leaving no record loaded.
        super.annuler(tabPaneDetails, listGp);
        vbToolBarEdition.setVisible(false);
        this.etapeSuivi = null;
        this.suivi = null;
        majComboBox();
    }

    public void supprimer(ActionEvent actionEvent) {
        // State is reset only when the superclass reports the deletion done; otherwise the form
        // keeps the record.
        if (super.supprimer(DAOFactory.getSuiviDAO(), suivi, tabPaneDetails, listGp)) {
            vbToolBarEdition.setVisible(false);
            this.etapeSuivi = null;
            this.suivi = null;
            majComboBox();
        }
    }

    public void details(ActionEvent actionEvent) {
        // Requires a real selection: no index -1 and a Suivi value.
        if (!cbxSuivi.getSelectionModel().isSelected(-1) && cbxSuivi.getValue() instanceof Suivi) {
            super.details(tabPaneDetails);
            tabDocs.setDisable(false);
            // The suivi is reloaded from the DAO by number, so the form shows stored values rather
            // than the list item.
            this.suivi = DAOFactory.getSuiviDAO().find(this.cbxSuivi.getValue().getNum());
            this.tfLibelle.setText(suivi.getLibelle());
            this.cbxFournisseur.getSelectionModel().select(suivi.getFournisseur());
            // A Suivi without a tenant clears cbxLocataire and the tenant valider selects again.
            if (this.suivi.getLocataire() != null) {
                this.cbxLocataire.getSelectionModel().select(suivi.getLocataire());
            } else {
                this.cbxLocataire.getSelectionModel().clearSelection();
                this.myLocataire = null;
            }
            this.tfCommentaireSuivi.setText(suivi.getCommentaire());
            this.cbxType.getSelectionModel().select(suivi.getTypeSuivi());
            this.cbxUtilisateur.getSelectionModel().select(suivi.getUtilisateur());
            this.dpDateCreation.setValue(this.suivi.getDateCreation());
            disableFormEtape(false);
            resetFormEtape();
            fillTvEtapes();
            // The document pane opens the separator plus "Proprietaires" plus the stored folder; a
            // folder "/A/Suivis/X" gives "/Proprietaires/A/Suivis/X" on Unix.
            documentController.fill(File.separator+"Proprietaires" + this.suivi.getDossier());
            // The edition toolbar is shown only for a loaded suivi.
            vbToolBarEdition.setVisible(true);
        }
    }
    
        
    //******BUTTON FORM CONTROL******
    @Override
    protected void updateOrCreate() {
        // The form is copied into suivi first, so both branches save what is on screen.
        majObjSuivi();
        if (action.equals("create")) {
            // Without a lot, nothing is created, no folder is set and no steps are made.
            if (this.suivi.getLot() != null) {
                // Builds lotFolder/Suivis/ plus at most 10 characters of the type label, then "-"
                // plus at most 10 of the label. For example, type "Entretien chaudiere" and label
                // "Fuite" give "Entretien " and "-Fuite", and after accents and spaces are removed
                // the result is ".../Suivis/Entretien-Fuite". An empty label adds only "-".
                String temp = this.suivi.getLot().getDossier() + File.separator + "Suivis" + File.separator;
                int length = 10;
                if (this.suivi.getTypeSuivi().getLibelle().length() < 10) {
                    length = this.suivi.getTypeSuivi().getLibelle().length();
                }
                temp = temp + UtilForm.removeIllegalCharactersForWindows(this.suivi.getTypeSuivi().getLibelle().substring(0, length));
                length = 10;
                if (this.suivi.getLibelle().length() < 10) {
                    length = this.suivi.getLibelle().length();
                }
                temp = temp + UtilForm.removeIllegalCharactersForWindows("-" + this.suivi.getLibelle().substring(0, length));
                this.suivi.setDossier(UtilForm.deAccent(temp).trim().replaceAll(" ", ""));
                // The object returned by create replaces suivi, so the steps below link to the
                // stored record.
                this.suivi = DAOFactory.getSuiviDAO().create(suivi);
                // One step is created for each step of the chosen type. Each starts with DATEMAX
                // as its end date, which detailsEtape shows as an empty date.
                for (EtapeTypeSuivi etapeTypeSuivi : DAOFactory.getEtapeTypeSuiviDAO().getListeObjBy(this.cbxType.getValue().getNum())) {
                    EtapeSuivi etape = new EtapeSuivi();
                    etape.setEtapeTypeSuivi(etapeTypeSuivi);
                    etape.setSuivi(this.suivi);
                    etape.setDateFin(UtilForm.DATEMAX);
                    DAOFactory.getEtapeSuiviDAO().create(etape);
                }
            }
        }
        else {
            // In update mode, the lot and tenant change only if majObjSuivi found a tenant
            // selected.
            DAOFactory.getSuiviDAO().update(this.suivi);
        }
        // The lists are reloaded so cbxSuivi contains the new or changed record.
        majComboBox();
    }
    
    /**
     * Toggles the step comment, table and validate button together; dpDateFinEtape is not touched
     * here.
     */
    public void disableFormEtape(Boolean bol) {
        this.tfCommentaireEtape.setDisable(bol);
        this.tvEtape.setDisable(bol);
        this.btnValiderEtape.setDisable(bol);

    }

    public void detailsEtape() {
        this.tfCommentaireEtape.setText(etapeSuivi.getCommentaire());
        // DATEMAX is shown as an empty picker, and any other end date is shown as it is. This
        // needs a step with a non-null end date.
        if (!this.etapeSuivi.getDateFin().equals(UtilForm.DATEMAX)) {
            this.dpDateFinEtape.setValue(this.etapeSuivi.getDateFin());
        }
        else {
            this.dpDateFinEtape.setValue(null);
        }
    }

    public void validerEtape(ActionEvent actionEvent) {
        if (this.etapeSuivi != null) {
            // An empty picker is stored as DATEMAX, the reverse of detailsEtape, so end dates in
            // the database are never null from this path.
            this.etapeSuivi.setDateFin(this.dpDateFinEtape.getValue());
            if (this.etapeSuivi.getDateFin() == null) {
                this.etapeSuivi.setDateFin(UtilForm.DATEMAX);
            }
            this.etapeSuivi.setCommentaire(this.tfCommentaireEtape.getText());
            DAOFactory.getEtapeSuiviDAO().update(this.etapeSuivi);
            // Reloading replaces the table items, so the saved values come back from the DAO.
            fillTvEtapes();
            resetFormEtape();
        }
    }
        
    /**
     * Opens the contact-choice view in its own window with the current suivi.
     */
    public void choisirContact(ActionEvent actionEvent) {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/fr/evlanex/gestion/suivi/choixContactSuivi.fxml"));
        GridPane view = new GridPane();
        try {
            view = (GridPane) loader.load();
        } catch (IOException ex) {
            ExceptionManager.showException(ex);
        }
        ChoixContactSuiviController choixContactSuiviController = loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Choix des personnes à contacter");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        // Equal minimum and maximum sizes hold the window at 600 by 200 even though it is marked
        // resizable.
        stage.setMinHeight(200);
        stage.setMinWidth(600);
        stage.setMaxHeight(200);
        stage.setMaxWidth(600);
        stage.show();
        // init runs after show and receives the suivi and the window's stage.
        choixContactSuiviController.init(this.suivi, stage);
    }

    
    @FXML
    public void toolBarEditionDetailsShow() {
        // The toolbar's id works as its state flag: the fade plays only when the id is
        // "notExpanded", and the id then becomes "expanded".
        if (vbToolBarEdition.getId().equals("notExpanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("expanded");
        }
    }

    @FXML
    public void toolBarEditionDetailsHide() {
        // Plays the same fade when the id is "expanded", then sets the id back to "notExpanded".
        if (vbToolBarEdition.getId().equals("expanded")) {
            ftToolBar.play();
            vbToolBarEdition.setId("notExpanded");
        }
    }
    
    
    //******ANIMATION******
    private void animation() {
        // A 400 ms fade from half to full opacity; with one cycle, each play runs forward once.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1.0);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    
    
    /**
     * Left empty in this controller.
     */
    @Override
    protected void factoryDAO() {
    }
    
    /**
     * Left empty in this controller.
     */
    @Override
    protected void historiqueUtilisateur() {
    }

    
    /**
     * Stores the suivi and selects each item in cbxSuivi with the same number; if several match,
     * the last one stays selected. It does not load the details.
     */
    public void setSuivi(Suivi suivi) {
        this.suivi=suivi;
        for (Suivi ident : this.cbxSuivi.getItems()) {
            if ( ident.getNum() == suivi.getNum()  ) {
                    this.cbxSuivi.getSelectionModel().select(ident);
            }
        }
    }
    
}
