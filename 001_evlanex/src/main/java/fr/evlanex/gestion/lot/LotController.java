/*
 * Drives the lot form: an owner is picked in one combo box, that owner's lots fill a second one,
 * and choosing a lot loads its general, financial, mandate, matrix, fee-rubric, tenant, document,
 * photo, contact and follow-up data into the tabs. `initialize` wires the nested controllers and
 * widgets once. `getLotByPro` then `details` load a lot, while `ajouter`/`ajouterLot` prepare a
 * blank lot for creation. `valider` checks the lot licence credit and the form, then
 * `updateOrCreate` writes the lot, mandate, matrix, description lines, fee rubrics and a history
 * line before reloading the lot. The fields `myLot`, `myProprietaire`, `myMandat` and `myMatrice`,
 * plus the inherited `action` string, carry the current lot between these steps. The controller
 * also exports the lot to PDF, a mail-merge CSV and a showcase window, and emails insurance quote
 * requests.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.devisAssurance.DevisAssurance;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.mail.EnvoiMail;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.maintenance.MethodesUtilitaires;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.ManageParametres;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.photo.Photo;
import fr.evlanex.app.photo.PhotoController;
import fr.evlanex.app.reporting.DirDocGeneraux;
import fr.evlanex.app.reporting.ExportPDF;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.Tache;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.app.utilisateur.Utilisateur;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.centreDesImpots.CentreDesImpots;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.mandat.Mandat;
import fr.evlanex.gestion.matrice.LigneMatrice;
import fr.evlanex.gestion.matrice.Matrice;
import fr.evlanex.gestion.matrice.MatriceController;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.personne.Personne;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.residence.Residence;
import fr.evlanex.gestion.rubrique.ModuleRubriqueController;
import fr.evlanex.gestion.rubrique.Rubrique;
import fr.evlanex.gestion.rubrique.RubriquePourHonoraires;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.suivi.LesSuivisController;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * Extends `FicheController`, from which it uses `listGp`, `action`, `sidebarC`, `publipostageC`
 * and the shared `details`, `ajouter`, `annuler`, `valider`, `supprimer` and `publipostage`
 * helpers. The `action` value, "create" or "update", chooses the persistence branch in
 * `updateOrCreate`, `majObjLot` and `majObjLigneDescription`.
 */
public class LotController extends FicheController {

    /**
     * Nested controller for the lot's matrix lines. `details` clears, re-initialises and refills
     * it for every lot loaded, and `valider` refuses to save while its `hasMontantNul` returns
     * true, switching to the financial tab instead.
     */
    @FXML
    private MatriceController matriceController;

    /**
     * Rubric picker beside the matrix. It is refilled from `myMatrice` after every add or delete
     * of matrix lines, so its list is rebuilt from the matrix as it now stands.
     */
    @FXML
    private ModuleRubriqueController moduleRubriqueController;

    /**
     * Contacts tab controller. `initialize` gives it this controller before calling its `init`,
     * and `details` calls `fillTvs` for each lot loaded.
     */
    @FXML
    private LotContactController contactController;

    /**
     * Photos tab controller. `details` initialises it with the lot's folder and number, and in the
     * update branch of `updateOrCreate` its photo list is saved, emptied and the controller
     * closed.
     */
    @FXML
    public PhotoController photoController;

    /**
     * Follow-up tab controller. It is wired and initialised in `initialize` and refilled with
     * `fillTvSuivi(myLot)` in `details`.
     */
    @FXML
    public LesSuivisController lesSuivisController;

    @FXML
    private GridPane gpFiche;

    @FXML
    private GridPane gpLocataires;

    //genenal
    @FXML
    public ComboBox<MyIdentifiant> cbxCentreImpot;

    /**
     * Filled by `majComboBox` with the days 1 to 31, so a selected index is the day minus one.
     * `detailsLot` relies on this when it selects index `getJourAcompte() - 1`.
     */
    @FXML
    public ComboBox<Integer> cbxJourAcompte;

    /**
     * Public amount field, converted with `convertStringToBigDecimalCompta` in `majObjLot` and
     * also checked by the validator built in `validator`, like `tfMontantFraisAdministratifs`
     * below.
     */
    @FXML
    public TextFieldLimited tfMontantAssuranceLocative;

    @FXML
    public TextFieldLimited tfMontantFraisAdministratifs;

    @FXML
    private TextFieldLimited tfDetailsCharges;

    @FXML
    private DatePickerSmart dpDateDiagRNT;

    @FXML
    private DatePickerSmart dpDateDiagGaz;

    @FXML
    private CheckBox ckxAmiante;

    @FXML
    private CheckBox ckxDetecteurFumee;

    /**
     * `disableTab` toggles this tab together with the other tabs that only make sense for a saved
     * lot.
     */
    @FXML
    public Tab tabContact;

    @FXML
    private Tab tabAssurances;

    @FXML
    private Tab tabLesSuivis;

    @FXML
    private Tab tabCoordonnees;

    @FXML
    private Tab tabInfoFinancieres;

    @FXML
    private Tab tabDescriptif;

    @FXML
    private Tab tabInfos;

    @FXML
    private Tab tabLocataire;

    @FXML
    private Tab tabDocs;

    @FXML
    private Tab tabPhotos;

    @FXML
    private Tab tabDPEDiag;

    @FXML
    private GridPane gpAssurances;

    @FXML
    private ComboBox cbxAssureurPNO;

    @FXML
    private TextFieldLimited tfNumContratPNO;

    @FXML
    private Hyperlink hpProprietaire;

    @FXML
    private Hyperlink hpLocataire;

    @FXML
    private Label lblEntree;

    /**
     * Optional residence. `majObjLot` stores it only when an index is selected, and
     * `updateAdresses` copies the chosen residence's address into the address fields.
     */
    @FXML
    private ComboBox<Residence> cbxResidence;

    /**
     * Holds every owner returned by the DAO and has an auto-complete listener. `getLotByPro` reads
     * its value to list that owner's lots, and `selectCbxListeLot` selects into it by owner
     * number.
     */
    @FXML
    public ComboBox<Proprietaire> cbxListePro;

    /**
     * Lots of the selected owner. `details` loads the form from its selected `Lot`, and `valider`
     * reselects the saved lot here after `getLotByPro` has rebuilt the list.
     */
    @FXML
    public ComboBox<Lot> cbxListeLot;

    @FXML
    private ImageView imgvAjouterLot;

    /**
     * Passed to the inherited `details`, `ajouter`, `annuler`, `valider` and `supprimer` helpers,
     * and used by `valider` to jump to the financial tab.
     */
    @FXML
    private TabPane tabPaneDetails;

    @FXML
    private GridPane gpDetails;

    @FXML
    private GridPane gpDescriptif;

    @FXML
    private GridPane gpInfoGenerales;

    @FXML
    private GridPane gpInfoFinancieres;

    @FXML
    private GridPane gpInfosSup;

    @FXML
    private GridPane gpDPEDiag;

    /**
     * Filled by the postal-code listener from `eventForm`. Its current value is stored as the
     * lot's town by `majObjLot`.
     */
    @FXML
    private ComboBox<String> cbxVille;

    @FXML
    private TextFieldLimited tfNumCopro;

    @FXML
    private TextFieldLimited tfLocaCopro;

    @FXML
    private TextFieldLimited tfSituation;

    @FXML
    private TextFieldLimited tfSecteur;

    @FXML
    private TextFieldLimited tfAdresse1;

    @FXML
    private TextFieldLimited tfAdresse2;

    @FXML
    private TextFieldLimited tfAdresse3;

    @FXML
    private TextFieldLimited tfCp;

    @FXML
    private TextFieldLimited tfPays;

    @FXML
    private TextFieldLimited tfMontantFixeHono;

    @FXML
    private TextFieldLimited tfPourcentageHono;

    @FXML
    private TextFieldLimited tfDateConstruction;

    @FXML
    private TextFieldLimited tfDeductionRevenuFoncier;

    @FXML
    private TextFieldLimited tfAnneeTaxeFonciere;

    @FXML
    private TextFieldLimited tfPlafondloyer;

    @FXML
    private TextFieldLimited tfFraisagence;

    @FXML
    private TextFieldLimited tfFraisVisite;

    @FXML
    private TextFieldLimited tfFraisetat;

    @FXML
    private TextFieldLimited tfPNOMontant;

    @FXML
    private TextFieldLimited tfEtiquetteClimat;

    @FXML
    private TextFieldLimited tfEtiquetteEnergie;

    @FXML
    private TextFieldLimited tfMontantAcompte;

    @FXML
    private TextAreaLimited taRemarque;

    @FXML
    private CheckBox cbDec2044;

    @FXML
    private CheckBox cbRecapSansDecla;

    @FXML
    private CheckBox cbNoDeductionAssImpay;

    @FXML
    private CheckBox cbNoSoumisCRL;

    @FXML
    private DatePickerSmart dpEcheanceAssPro;

    @FXML
    private DatePickerSmart dpDateFinDPE;

    /**
     * Shows the lot code. For a new lot, `ajouterLot` puts a preview from `getCodeLot` here, and
     * `updateOrCreate` asks `getCodeLot` again at save time and writes that code into both this
     * label and the lot.
     */
    @FXML
    private Label lblCode;

    /**
     * Caption above the fee-rubric table: "A EXCLURE" when fees cover every receipt, "SOUMISES"
     * when the rubrics are chosen one by one.
     */
    @FXML
    private Label lblRubriquesPourHono;

    /**
     * The FXML instance is replaced in `details` and `ajouterLot` by the third child of the
     * rebuilt descriptif grid, so later reads go to that child. Its items are `MyIdentifiant`
     * whose `tplNum` identifies the lot type.
     */
    @FXML
    private ComboBox cbxTypeLot;

    @FXML
    private ComboBox Typedebien;

    @FXML
    private ComboBox SousTypedebien;

    /**
     * Each row's check box is bound to the row's `selectedProp` by `majTvRubriquesPourHono`. At
     * save time `createRubriquePourHonoraires` writes the rows checked in the items currently
     * shown.
     */
    @FXML
    private TableView<RubriquePourHonoraires> tvRubriquesPourHono;

    @FXML
    private TableView<Locataire> tvLocataires;

    /**
     * Cell value is the whole `Locataire`, so the cell factory can bind the displayed text and
     * open that tenant from a context menu.
     */
    @FXML
    private TableColumn<Locataire, Locataire> colLocataire;

    /**
     * Together with `rbToutEncaissementSurPro` and `rbChoisirRubriques`, these pick how the fee
     * rubrics apply. Only the first two are stored on the lot, so a lot with both flags false is
     * shown with `rbChoisirRubriques` selected.
     */
    @FXML
    private RadioButton rbToutEncaissement;

    @FXML
    private RadioButton rbToutEncaissementSurPro;

    @FXML
    private RadioButton rbChoisirRubriques;

    /**
     * Reassigned in `majTvRubriquesPourHono` by its header text. `initialize` runs that before
     * `dynamicController`, so `resizeForm` receives the column found there.
     */
    @FXML
    private TableColumn colLib;

    @FXML
    private VBox vbToolBarEdition;

    @FXML
    private GridPane gpToolBar;

    @FXML
    public DocumentController documentController;

    @FXML
    private ToggleGroup honorairesGestion;

    @FXML
    private TableColumn<?, ?> colSelect;

    @FXML
    private TableColumn<?, ?> colNum;

    @FXML
    private TableColumn<?, ?> colType;

    /**
     * Stored on the lot. When it is left unchecked, creating a lot ends with a prompt offering to
     * create a tenant for it.
     */
    @FXML
    private CheckBox cbNePasProposerLoc;

    //Pane Mandat
    @FXML
    private CheckBox cbMandatRecherche;

    /**
     * Mandate fields in this group are read by `majObjMandat` and refilled by `detailsMandat`.
     * Empty date pickers stand for `UtilForm.DATEMIN` in the stored mandate.
     */
    @FXML
    private TextFieldLimited tfNumMandat;

    @FXML
    private DatePickerSmart dpDateSignature;

    @FXML
    private DatePickerSmart dpDateLivraison;

    @FXML
    private TextFieldLimited tfDuree;

    @FXML
    private DatePickerSmart dpDateDernierRenouv;

    @FXML
    private DatePickerSmart dpDateFinMandat;

    //DEBUT PANE Matrice
    @FXML
    private Button btnAjouterLigneMatrice;

    @FXML
    private ImageView imgvAjouterLigneMatrice;

    @FXML
    private Button btnDeleteLigneMatrice;

    @FXML
    private ImageView imgvDeleteLigneMatrice;

    //gpPhothDocs
    @FXML
    private GridPane gpPhotosDocs;

    @FXML
    private ImageView imgvDoc;

    @FXML
    private ImageView imgvPdf;

    /**
     * The validator writes its messages here. `valider` saves only while this text is empty, and
     * `majComboBox` clears it at start-up.
     */
    @FXML
    private Label lblError;

    @FXML
    private Button btnSupprimer;

    @FXML
    private Button btnAnnuler;

    @FXML
    private Button btnExportPDF;

    @FXML
    private Button btnExportDOC;

    @FXML
    private Button btnAjouterLot;

    /**
     * Passed to `validateControls` together with `lblError`, so the validator can act on the save
     * button as fields change.
     */
    @FXML
    private Button btnValider;

    /**
     * Given a margin and full width in `dynamicController`. It is hidden again by `annuler`,
     * `supprimer` and `archiver`.
     */
    @FXML
    private Button btnArchiver;

    @FXML
    private Button btnEnvoyerPNO;

    @FXML
    private Button btnEnvoyerDevis;

    /**
     * Shows the static `infos` text set by `detailsLot`. Its visibility follows the partnership
     * option through `activerPartenariat`.
     */
    @FXML
    private TextArea taInfos;

    @FXML
    private Label lblAction;

    @FXML
    private Label lblTitreDevis;

    @FXML
    private Label lblEnvoyer;

    @FXML
    private Label lblTitreInfo;

    @FXML
    private Label lblDevisPNO;

    @FXML
    private ProgressBar pbEnvoiMail;

    @FXML
    private Button btnExportVitrine;

    private ObservableList<MyIdentifiant> comboBoxData;

    /**
     * Copy of the matrix lines, refreshed from `matriceController` after each add, delete or save
     * of matrix lines.
     */
    private ObservableList<LigneMatrice> matriceData;

    /**
     * Fee rubrics offered for the current lot, loaded in `details` and `ajouterLot`.
     * `changeLblRubriquesPourHono` restores the table from this list after the owner-only filter.
     */
    private List<RubriquePourHonoraires> listRubriquesPourHono;

    /**
     * Rubrics already checked when the lot was loaded. `reinitialisatonListRubriques` empties it
     * before `details` refills it.
     */
    private List<RubriquePourHonoraires> listRubriquesPourHonoAvantUpdate;

    private List<RubriquePourHonoraires> listRubriquesPourHonoToUpdate;

    /**
     * Description lines of the lot. `publipostage` loads them just before the inherited mail merge
     * calls `makeMailMerging`, which iterates over them.
     */
    private List<LigneDescription> lignesDescription;

    /**
     * Photos collected from `photoController` during an update. They are saved and the list
     * cleared in the same step.
     */
    private List<Photo> listPhotos = new ArrayList<>();

    /**
     * Lot shown in the form. It is re-read by number in `details`, replaced by a new `Lot` in
     * `ajouterLot`, and replaced by the DAO's returned object after create or update.
     */
    public Lot myLot;

    /**
     * Owner of the current lot. When the picked owner has a principal person, `getLotByPro` and
     * `ajouter` replace it with the owner found by that person's number.
     */
    private Proprietaire myProprietaire;

    private LigneDescription myLigneDescription;

    /**
     * Matrix of the current lot. It comes from `matriceController.getMatrice` in `details` or
     * `createMatrice` in `ajouterLot`, and is linked to the saved lot in `updateOrCreate`.
     */
    private Matrice myMatrice;

    /**
     * Mandate edited in the form. `details` loads the last mandate of the lot, while `ajouterLot`
     * starts a new one that is created right after the lot.
     */
    private Mandat myMandat;

    /**
     * Type read back from the DAO in `majObjLot` from the selected identifier's `tplNum`, or taken
     * from the lot in `detailsLot`.
     */
    private TypeLot myTypeLot;

    private RubriquePourHonoraires myRubriquePourHonoraires;

    /**
     * History line prepared by `historiqueUtilisateur` with the table name. It is refilled before
     * each insert and replaced by the row the DAO returns.
     */
    private LigneHistorique myLigneHistorique;

    private MyIdentifiant identifiantProSelect;

    private MyIdentifiant identifiantLotSelect;

    /**
     * Identifier of the selected lot type. `majObjLot` reads it from `cbxTypeLot`, while
     * `detailsLot` builds one to select the lot's stored type.
     */
    private MyIdentifiant idTypeLotSelect;

    private List<MyDynamicControl> listeControl;

    /**
     * Table name written into every history line of this form.
     */
    private String tablePrincipaleAffectee = "Lot";

    /**
     * Owner code kept by `ajouterLot`. `updateOrCreate` passes it again to `getCodeLot` when the
     * new lot is saved.
     */
    private String codePro;

    /**
     * Built once in `dynamicController`. It lays out the form, rebuilds the descriptif grid per
     * lot, and exposes the dynamic controls and the property type/sub-type combo boxes.
     */
    private LotDynamicController lotDC;

    /**
     * Fixed text describing the insurance partnership offer, shown in `taInfos` each time a lot is
     * loaded.
     */
    private static String infos =
    "Avantages pour l'agence :\n" + "\t- 20% HT de commission\n" + "\t- Prime faible\n" +
    "\t- Pas de franchise\n" + "\t- Très bonnes garanties\n" +
    "\t- Gestion de sinistre en collaboration";

    /**
     * Read once when the class is initialised. The quote e-mails take the user's identifier and
     * name from this value.
     */
    private static Utilisateur myUtilisateur = Historique.getMyInstance().getUtilisateur();

    /********
     * INIT *
     ********/
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters here. `addGridPanesToClear` fills `listGp` and `majTvRubriquesPourHono`
        // resolves `colLib` before `dynamicController` passes both to `resizeForm`, and each
        // nested controller gets its back-reference before its own `init` runs.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        majComboBox();
        eventForm();
        historiqueUtilisateur();
        majTvRubriquesPourHono();
        initTvLocataires();
        dynamicController();
        requestFocus();
        lesSuivisController.lotController = this;
        lesSuivisController.init();
        contactController.lotController = this;
        contactController.init();
        photoController.lotController = this;
        //La tab des suivis se débloque si l'option de suivi est activée.
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI)) {
            tabLesSuivis.setDisable(false);
        }
        // Shows or hides the insurance quote widgets according to the partnership option.
        activerPartenariat(ListeOptions.getOptionsActivees().get(ListeOptions.PARTENARIATASSURANCE));
        MethodesUtilitaires.getInstance().creerLignesDescStand();
    }

    /**
     * Sets the visibility of every label, button and the info area of the insurance quote block to
     * the same value.
     */
    public void activerPartenariat(Boolean bool) {
        lblDevisPNO.setVisible(bool);
        lblTitreDevis.setVisible(bool);
        lblEnvoyer.setVisible(bool);
        lblTitreInfo.setVisible(bool);
        lblDevisPNO.setVisible(bool);
        btnEnvoyerDevis.setVisible(bool);
        btnEnvoyerPNO.setVisible(bool);
        taInfos.setVisible(bool);
    }

    /***************************************
     * INIT, FACTORY, LISTENER & HISTORIQE *
     ***************************************/
    @Override
    public void addGridPanesToClear() {
        // Registers the grids that the inherited `annuler` and `supprimer` clear and that
        // `resizeForm` lays out. `initialize` must call this before `dynamicController`.
        listGp.add(gpDetails);
        listGp.add(gpDescriptif);
        listGp.add(gpInfoGenerales);
        listGp.add(gpInfoFinancieres);
        listGp.add(gpInfosSup);
        listGp.add(gpDPEDiag);
        listGp.add(gpAssurances);
        listGp.add(gpLocataires);
    }

    /**
     * Nothing to prepare: every DAO is fetched from the static `DAOFactory` at the point of use.
     */
    @Override
    public void factoryDAO() {}

    @Override
    public void majComboBox() {
        updateCbx(cbxCentreImpot, DAOFactory.getCentreDesImpotsDAO());
        cbxResidence.setItems(FXCollections.observableList(DAOFactory.getResidenceDAO().getListeObj()));
        resetCbx(cbxResidence);
        cbxCentreImpot.getSelectionModel().selectFirst();
        // Days of the month for the instalment, added in order so the index equals day - 1.
        // Example: day 15 sits at index 14.
        for (int i = 1; i <= 31; i++) {
            cbxJourAcompte.getItems().add(i);
        }
        cbxJourAcompte.getSelectionModel().selectFirst();
        lblError.setText("");
        majComboBoxPrincipale();
    }

    public void majComboBoxPrincipale() {
        // Reloads every owner into the main combo box and attaches a fresh auto-complete listener.
        // It is public so the owner list can be refreshed without rebuilding the form.
        cbxListePro.setItems(FXCollections.observableArrayList(DAOFactory.getProprietaireDAO().getListeObj()));
        new AutoCompleteComboBoxListener<>(cbxListePro);
    }

    @Override
    public void validator() {
        // Builds a validator over the numeric and required fields and starts validation. `details`
        // and `ajouterLot` call it after the fields are refilled, and `valider` only goes on while
        // `lblError` stays empty.
        LotValidatorController lotVC = new LotValidatorController(
            tfPourcentageHono,
            tfDateConstruction,
            tfDeductionRevenuFoncier,
            tfAnneeTaxeFonciere,
            tfFraisVisite,
            tfFraisagence,
            tfFraisetat,
            tfPNOMontant,
            tfPlafondloyer,
            tfAdresse1,
            tfCp,
            cbxVille,
            tfMontantFixeHono,
            tfDuree,
            tfEtiquetteEnergie,
            tfEtiquetteClimat,
            tfNumCopro,
            tfMontantAssuranceLocative,
            tfMontantFraisAdministratifs
        );
        lotVC.createValidatorControls();
        lotVC.validateControls(lblError, this.btnValider);
    }

    @Override
    public void dynamicController() {
        // Creates the dynamic-layout helper and has it size the main grid, combo boxes, tab pane,
        // grids and tables, then puts icons on the tabs and summary links. The icons are loaded as
        // classpath images.
        lotDC = new LotDynamicController();
        lotDC.resizeForm(
            gpFiche,
            cbxListePro,
            cbxListeLot,
            imgvAjouterLot,
            tabPaneDetails,
            listGp,
            tvRubriquesPourHono,
            tvLocataires,
            colLib
        );
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabInfoFinancieres.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/matrice.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        tabDescriptif.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/details.png"));
        tabInfos.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        tabDPEDiag.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/dpe.png"));
        tabAssurances.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/assurance.png"));
        tabPhotos.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/camera.png"));
        tabContact.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/glyphicons-25-parents.png"));
        hpProprietaire.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/user.png"));
        hpLocataire.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/key.png"));
        tabLocataire.setGraphic(new ImageView("fr/evlanex/app/image/lots.png"));
        tabLesSuivis.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));
        lblEntree.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/calendar.png"));
        // Gives the archive button a side margin and lets it stretch to the width of its grid
        // cell.
        GridPane.setMargin(btnArchiver, new Insets(0, 5, 0, 5));
        btnArchiver.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    public void historiqueUtilisateur() {
        // Prepares the single history line reused for creation, modification and deletion of lots,
        // tied to the shared history instance and to the "Lot" table.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    @Override
    public void eventForm() {
        // Looks up towns only once the postal code is exactly five characters. Example: typing
        // "7500" does nothing, and "75001" loads the towns for that code and selects the first
        // one.
        ChangeListener findVille = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.length() == 5) {
                    cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newValue)));
                    cbxVille.getSelectionModel().selectFirst();
                }
            }
        };
        tfCp.textProperty().addListener(findVille);
    }

    private void initTvLocataires() {
        // The cell value is the row's `Locataire` itself, wrapped read-only, so the cell factory
        // below receives the whole object.
        colLocataire.setCellValueFactory(
            cellData -> new ReadOnlyObjectWrapper(cellData.getValue())
        );

        // Each cell gets its own context menu whose single item opens the tenant's form on that
        // tenant.
        colLocataire.setCellFactory(column -> {
            final TableCell<Locataire, Locataire> cell = new TableCell<>();

            ContextMenu contextMenu = new ContextMenu();
            MenuItem miLocataire = new MenuItem();

            miLocataire
                .textProperty()
                .bind(Bindings.format("Afficher le locataire"));

            miLocataire.setOnAction(event -> {
                final Locataire item = cell.getItem();
                final int locNum = item.getNum();
                // A tenant number of 0 opens nothing. Otherwise the sidebar shows the tenant form
                // and selects the tenant by number.
                if (locNum != 0) {
                    sidebarC.afficherFicheLocataire(null);
                    SidebarController.getMyInstance().locataireC.selectCbxListeLocataire(locNum);
                }
            });

            contextMenu.getItems().addAll(miLocataire);

            // Text is bound to the tenant's `affichageProperty` while the cell holds an item. It
            // must be unbound before `setText(null)`, because a bound property cannot be set, and
            // an empty cell loses its context menu.
            cell.itemProperty().addListener((obs, oldItem, newItem) -> {
                if (newItem == null) {
                    cell.textProperty().unbind();
                    cell.setText(null);
                    cell.setContextMenu(null);
                } else {
                    cell.setContextMenu(contextMenu);
                    cell.textProperty().bind(newItem.affichageProperty());
                }
            });
            return cell;
        });
    }

    private void fillTvLocataires() {
        // Rebuilds the tenant table for `myLot`. It needs `myLot` to carry a number, so it is only
        // called from `details`.
        tvLocataires.getItems().clear();
        tvLocataires.getItems().removeAll(new Locataire[0]);
        tvLocataires.refresh();
        ObservableList cbxData = FXCollections.observableArrayList(
            DAOFactory.getLocataireDAO().getListeLocByLot(myLot.getNum())
        );
        tvLocataires.setItems(cbxData);
        tvLocataires.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    /*****************************************************************
     * MÉTHODES : DETAILS, AJOUTER, ANNULER, VALIDER ,SUPPRIMER, etc *
     *****************************************************************/
    @FXML
    public void details() {
        // Loads the selected lot into every tab. The lot is re-read by number, then follow-ups,
        // last mandate, descriptif, matrix, contacts, type list and fee rubrics are loaded before
        // the plain fields are filled. Documents, photos, validator, summary and toolbar come
        // last. `fillResume` uses `myProprietaire`, which `getLotByPro` has already set for this
        // lot's owner.
        if (
            cbxListeLot.getSelectionModel().getSelectedItem() != null &&
            cbxListeLot.getSelectionModel().getSelectedItem() instanceof Lot
        ) {
            super.details(tabPaneDetails);
            myLot = DAOFactory.getLotDAO().find(cbxListeLot.getValue().getNum());
            lesSuivisController.fillTvSuivi(myLot);
            myMandat = DAOFactory.getMandatDAO().findLastMandat(myLot);
            gpDescriptif = lotDC.getDescriptif(gpDescriptif, myLot.getNum());
            // The matrix controller is emptied and its table re-initialised before the new lot's
            // matrix is fetched and shown, so lines of the previous lot do not remain.
            matriceController.clearAllList();
            matriceController.initializeTvMatrice();
            myMatrice = matriceController.getMatrice(myLot);
            matriceController.fillTvMatrice(myMatrice);
            moduleRubriqueController.fillTvRubrique(myMatrice);
            contactController.fillTvs();
            // `getDescriptif` has just rebuilt the descriptif grid, so the type combo box is
            // fetched again as its third child before it is filled and selected.
            cbxTypeLot = (ComboBox) gpDescriptif.getChildren().get(2);
            updateCbx(cbxTypeLot, DAOFactory.getTypeLotDAO());
            cbxTypeLot.getSelectionModel().selectFirst();
            // Empties the rubric lists first, so the "already checked" list built below holds only
            // this lot's rubrics.
            reinitialisatonListRubriques();
            listRubriquesPourHono =
            DAOFactory.getRubriquePourHonorairesDAO().getListeRubriquesPourHonoraires(this.myLot);
            tvRubriquesPourHono.setItems(FXCollections.observableArrayList(listRubriquesPourHono));
            // Keeps the rubrics that were checked when the lot was loaded.
            for (RubriquePourHonoraires rubriquePourHonoraires : listRubriquesPourHono) {
                if (rubriquePourHonoraires.isSelectedProp()) {
                    listRubriquesPourHonoAvantUpdate.add(rubriquePourHonoraires);
                }
            }
            detailsLot();
            detailsMandat();
            fillTvLocataires();
            // Documents and photos point at the lot's folder under the owners' document root;
            // photos also get the lot number and the lot itself.
            documentController.fill(File.separator + DirDocGeneraux.Proprietaires + myLot.getDossier());
            photoController.init(1, File.separator + DirDocGeneraux.Proprietaires + myLot.getDossier(),
                myLot.getNum(), myLot);
            this.validator();
            fillResume();
            this.vbToolBarEdition.setVisible(true);
            // The tabs that need a saved lot become usable once a lot is loaded.
            disableTab(false);
        }
    }

    /**
     * Asks in a modal for the owner of the new lot, then hands the owner's number and code to
     * `ajouterLot`. The dialog is shown again until OK is pressed with an owner chosen, or another
     * button is used.
     */
    @FXML
    public void ajouter() {
        //MODAL :
        MyAlert alertAddLot = new MyAlert(
            Alert.AlertType.CONFIRMATION,
            "",
            ButtonType.OK,
            ButtonType.CANCEL
        );
        alertAddLot.setTitle("Ajouter un lot");
        alertAddLot.setHeaderText("Choisir un propriétaire à affecter pour le nouveau lot");

        ComboBox<Proprietaire> cbxListeProAlert = new ComboBox<>();
        cbxListeProAlert.getItems().addAll(DAOFactory.getProprietaireDAO().getListeObj());
        new AutoCompleteComboBoxListener<>(cbxListeProAlert);
        // The selection listener writes straight into `myProprietaire`, so the field already holds
        // the picked owner when OK is checked.
        cbxListeProAlert
            .getSelectionModel()
            .selectedItemProperty()
            .addListener(
                new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                        if (newValue != null && newValue instanceof Proprietaire) {
                            myProprietaire = (Proprietaire) newValue;
                        }
                    }
                }
            );

        Label lblProAlert = new Label("Propriétaire : ");
        Label lblErrorAlert = new Label("");
        lblErrorAlert.getStyleClass().add("lblError");

        GridPane gpAddLotAlert = new GridPane();
        gpAddLotAlert.add(lblProAlert, 0, 0);
        gpAddLotAlert.add(cbxListeProAlert, 1, 0, 2, 1);
        gpAddLotAlert.add(lblErrorAlert, 0, 3, 2, 1);
        cbxListeProAlert.setPrefWidth(Double.MAX_VALUE);

        alertAddLot.setGridPaneContent(gpAddLotAlert, Boolean.FALSE);

        boolean error = true;
        while (error) {
            alertAddLot.showAndWait();
            ButtonType result = alertAddLot.getResult();
            // The pressed button is told apart by its text, so only a button labelled "OK" goes on
            // to validate the choice.
            if (result.getText().equals("OK")) {
                if (
                    cbxListeProAlert.getSelectionModel().getSelectedItem() == null ||
                    !(myProprietaire instanceof Proprietaire)
                ) {
                    lblErrorAlert.setText("Sélectionnez un propriétaire.");
                    lblErrorAlert.setGraphic(
                        new ImageView("fr/evlanex/app/image/glyphicons/error-triangle.png")
                    );
                } else {
                    error = false;
                    // As in `getLotByPro`, an owner with a principal person is replaced by the
                    // owner found under that person's number before the lot is prepared.
                    if (myProprietaire.getPersonnePrincipale() != null) {
                        myProprietaire =
                        DAOFactory
                            .getProprietaireDAO()
                            .find(myProprietaire.getPersonnePrincipale().getNum());
                    }
                    ajouterLot(myProprietaire.getNum(), myProprietaire.getCode());
                }
            } else {
                error = false;
            }
        }
        // Runs even after a cancel: the end-of-DPE date defaults to ten years from today and the
        // lot-dependent tabs are disabled.
        dpDateFinDPE.setValue(LocalDate.now().plusYears(10));
        disableTab(true);
    }

    @FXML
    public void annuler() {
        // Clears both selections and the lot list before the inherited cancel empties the grids,
        // then hides the edit toolbar and the archive button.
        resetCbx(cbxListePro);
        resetCbx(cbxListeLot);
        cbxListeLot.getItems().clear();
        super.annuler(tabPaneDetails, listGp);
        vbToolBarEdition.setVisible(false);
        btnArchiver.setVisible(false);
    }

    @FXML
    public void valider() {
        // The lot-credit check applies only outside "update", and is skipped for a rank-1 user in
        // "dev" mode. It blocks when one more lot would exceed the company's limit and that limit
        // is below 300. Example: limit 50 with 50 lots gives 51 > 50 and 50 < 300, so the alert
        // shows; a limit of 300 or more never blocks here.
        if (
            !action.equals("update") &&
            //Pas de contrôle du crédit de lots pour un utilisateur de rang 1 en mode dev.
            !(
            (
            Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1 &&
            ManageParametres.getParameter("mode", "Info").equals("dev")
            )) &&
            DAOFactory.getLotDAO().getNbLots() + 1 >
            LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum()) &&
            LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum()) < 300
        ) {
            MyAlert myAlert1 = new MyAlert(
                Alert.AlertType.ERROR,
                "Crédit de lots épuisés. Contactez ExempleSoft pour en ajouter.",
                ButtonType.CLOSE
            );
            myAlert1.showAndWait();
        } else {
            // Saving needs an empty error label and no zero amount in the matrix. Otherwise
            // nothing is saved and, in the matrix case, the financial tab is shown.
            if (lblError.getText().equals("")) {
                if (matriceController.hasMontantNul() == false) {
                    updateOrCreate();
                    // The saved lot is kept before `getLotByPro` rebuilds the lot list. Selecting
                    // it afterwards finds the matching entry through the selection model's
                    // equality lookup, and then `details` reloads everything from the database.
                    Lot lot = myLot;
                    getLotByPro();
                    cbxListeLot.getSelectionModel().select(lot);
                    details();
                } else {
                    tabPaneDetails.getSelectionModel().select(tabInfoFinancieres);
                }
            }
        }
    }

    @FXML
    public void supprimer() {
        // Deletes only when `getAllLocArchives` returns false for the lot number; otherwise the
        // user is warned about the lot's tenants.
        if (DAOFactory.getLocataireDAO().getAllLocArchives(myLot.getNum()) == false) {
            super.supprimer(DAOFactory.getLotDAO(), myLot, tabPaneDetails, listGp);
            resetCbx(cbxListePro);
            resetCbx(cbxListeLot);
            // The history line is filled from `myLot` after the inherited delete, using the values
            // still held in memory.
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression");
            myLigneHistorique.setIdObjetProp(Integer.toString(myLot.getNum()));
            myLigneHistorique.setContenuProp(myLot.getCode() + " - " + myLot.getAdresse1());
            myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
            vbToolBarEdition.setVisible(false);
            btnArchiver.setVisible(false);
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText(
                "Ce lot dispose de locataires, supprimez les avant de supprimer ce lot."
            );
            alertSuppr.showAndWait();
        }
    }

    @FXML
    public void getLotByPro() {
        // Does nothing unless an owner is selected. The owner is re-read from the DAO, either by
        // its own number or by its principal person's number, and gets its bank account so the
        // quote mails can read it. The owner's lots are then listed and the first one selected;
        // with no lots, the form is cleared and the toolbar hidden.
        if (
            cbxListePro.getSelectionModel().getSelectedItem() != null &&
            cbxListePro.getSelectionModel().getSelectedItem() instanceof Proprietaire
        ) {
            cbxListeLot.getItems().clear();
            myProprietaire = cbxListePro.getValue();
            if (myProprietaire.getPersonnePrincipale() == null) {
                myProprietaire = DAOFactory.getProprietaireDAO().find(myProprietaire.getNum());
            } else {
                myProprietaire =
                DAOFactory.getProprietaireDAO().find(myProprietaire.getPersonnePrincipale().getNum());
            }
            myProprietaire.setCompteBancaire(DAOFactory.getCompteBancaireDAO().find(myProprietaire.getNum()));
            cbxListeLot.setItems(
                FXCollections.observableArrayList(DAOFactory.getLotDAO().getListeObjBy(myProprietaire))
            );
            new AutoCompleteComboBoxListener<>(cbxListeLot);
            cbxListeLot.getSelectionModel().selectFirst();
            if (cbxListeLot.getItems().isEmpty()) {
                super.annuler(tabPaneDetails, listGp);
                vbToolBarEdition.setVisible(false);
            }
        }
    }

    public void updateAdresses(ActionEvent actionEvent) {
        // `isSelected(-1)` is false once a residence is chosen. Its address, postal code, country
        // and town are then copied in; setting the postal code also runs the town lookup before
        // the residence's town is selected.
        if (cbxResidence.getSelectionModel().isSelected(-1) == false) {
            tfAdresse1.setText(cbxResidence.getValue().getAdresse1());
            tfAdresse2.setText(cbxResidence.getValue().getAdresse2());
            tfAdresse3.setText(cbxResidence.getValue().getAdresse3());
            tfCp.setText(cbxResidence.getValue().getCp());
            tfPays.setText(cbxResidence.getValue().getPays());
            cbxVille.getSelectionModel().select(cbxResidence.getValue().getVille());
        }
    }

    @Override
    public void updateOrCreate() {
        // Copies the form into `myLot` first, then branches on `action`. After either branch the
        // fee rubrics are rewritten, `action` becomes "update" and the history line is inserted.
        this.majObjLot();
        if (action.equals("create")) {
            //Création du code et du dossier du lot.
            lblCode.setText(DAOFactory.getLotDAO().getCodeLot(codePro));
            documentController.lblCheminDossier.setText(
                File.separator +
                "Proprietaires" +
                File.separator +
                myProprietaire.getDossier() +
                File.separator +
                lblCode.getText()
            );
            myLot.setCode(lblCode.getText());
            // The lot folder is the owner's folder plus the lot code, and it is created on disk
            // before the lot is inserted.
            myLot.setDossier(myProprietaire.getDossier() + File.separator + lblCode.getText());
            createFolder();
            myLot = DAOFactory.getLotDAO().create(myLot);
            // The matrix and then the mandate are attached only after `create` returns the stored
            // lot, so both link to the new lot.
            myMatrice.setLot(myLot);
            matriceController.addMatrice(myMatrice);
            this.majObjMandat();
            myMandat = DAOFactory.getMandatDAO().create(myMandat);
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Creation");
            myLigneHistorique.setIdObjetProp(Integer.toString(myLot.getNum()));
            myLigneHistorique.setContenuProp(myLot.getCode() + " - " + myLot.getAdresse1());
            MethodesUtilitaires.getInstance().creerLignesDescStand();
            // When the lot allows tenant proposals, the user is offered to open the tenant form
            // pre-filled with this lot's owner, number and code.
            if (myLot.isNePasProposerLoc() == false) {
                MyAlert alertSuppr = new MyAlert(
                    Alert.AlertType.CONFIRMATION,
                    "Voulez vous créer un locataire pour ce lot ?",
                    ButtonType.YES,
                    ButtonType.NO
                );
                alertSuppr.showAndWait();
                ButtonType result = alertSuppr.getResult();
                if (result == ButtonType.YES) {
                    sidebarC.afficherFicheLocataire(null);
                    sidebarC.focusLocataire();
                    sidebarC.locataireC.ajouterLocataireViaFicheLot(
                        myLot.getLeProprietaire().getNum(),
                        myLot.getNum(),
                        myLot.getCode()
                    );
                }
            }
        } else {
            // Update branch: lot, mandate and matrix are written, pending photos are saved and the
            // photo list is closed, then the dynamic description lines are updated. This branch
            // and the create branch differ in these steps.
            myLot = DAOFactory.getLotDAO().update(myLot);
            this.majObjMandat();
            myMandat = DAOFactory.getMandatDAO().update(myMandat);
            matriceData = matriceController.getMatriceData();
            matriceController.updateMatrice(myMatrice, myLot);
            listPhotos = photoController.getListPhoto();
            photoController.savePhoto(listPhotos);
            listPhotos.clear();
            photoController.close();
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myLot.getNum()));
            myLigneHistorique.setContenuProp(myLot.getCode() + " - " + myLot.getAdresse1());
            majObjLigneDescription();
        }

        // The lot's fee rubrics are replaced wholesale: every stored row is deleted, then each row
        // checked in the table is created. Reversing these two calls would delete the rows just
        // created.
        this.deleteRubriquePourHonoraires();
        this.createRubriquePourHonoraires();
        // From here on the form counts as editing a stored lot, so the licence check in `valider`
        // is skipped and later saves update.
        action = "update";
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
        super.valider(tabPaneDetails, "du lot " + myLot.getCode());
    }

    /**
     * Copies every field into `myLot`. Amounts go through the accounting converter, years through
     * `convertTextToYearNow`, and labels through `convertStringToInt`.
     */
    private void majObjLot() {
        myLot.setCode(lblCode.getText());
        myLot.setNumeroCopro(tfNumCopro.getText());
        myLot.setSituation(tfSituation.getText());
        myLot.setSecteur(tfSecteur.getText());
        myLot.setAdresse1(tfAdresse1.getText());
        myLot.setAdresse2(tfAdresse2.getText());
        myLot.setAdresse3(tfAdresse3.getText());
        myLot.setCP(tfCp.getText());
        myLot.setVille(cbxVille.getValue());
        myLot.setPays(tfPays.getText());
        myLot.setRemarque(taRemarque.getText());
        myLot.setMontantFixeHono(UtilForm.convertStringToBigDecimalCompta(tfMontantFixeHono.getText()));
        myLot.setPourcentageHono(UtilForm.convertStringToBigDecimalCompta(tfPourcentageHono.getText()));
        myLot.setDateConstruction(UtilForm.convertTextToYearNow(tfDateConstruction.getText()));
        myLot.setDeductionRevenuFoncier(
            UtilForm.convertStringToBigDecimalCompta(tfDeductionRevenuFoncier.getText())
        );
        myLot.setAnneeTaxeFonciere(UtilForm.convertTextToYearNow(tfAnneeTaxeFonciere.getText()));
        myLot.setDec2044(cbDec2044.isSelected());
        myLot.setMontantAcompte(UtilForm.convertStringToBigDecimalCompta(tfMontantAcompte.getText()));
        myLot.setJourAcompte(cbxJourAcompte.getSelectionModel().getSelectedItem());
        myLot.setRecapSansDecla(cbRecapSansDecla.isSelected());
        myLot.setNoDeductionAssImpay(cbNoDeductionAssImpay.isSelected());
        myLot.setNoSoumisCRL(cbNoSoumisCRL.isSelected());
        myLot.setEcheanceAssPro(dpEcheanceAssPro.getValue());
        myLot.setLeProprietaire(myProprietaire);
        myLot.setFraisAgence(UtilForm.convertStringToBigDecimalCompta(tfFraisagence.getText()));
        myLot.setPlafondLoyer(UtilForm.convertStringToBigDecimalCompta(tfPlafondloyer.getText()));
        myLot.setFraisDeVisite(UtilForm.convertStringToBigDecimalCompta(tfFraisVisite.getText()));
        myLot.setFraisEtatdesLieux(UtilForm.convertStringToBigDecimalCompta(tfFraisetat.getText()));
        myLot.setPnoMontant(UtilForm.convertStringToBigDecimalCompta(tfPNOMontant.getText()));
        myLot.setMontantAssuranceLocative(
            UtilForm.convertStringToBigDecimalCompta(tfMontantAssuranceLocative.getText())
        );
        myLot.setMontantFraisAdministratifs(
            UtilForm.convertStringToBigDecimalCompta(tfMontantFraisAdministratifs.getText())
        );
        myLot.setNePasProposerLoc(cbNePasProposerLoc.isSelected());
        myLot.setEtiquetteClimat(UtilForm.convertStringToInt(tfEtiquetteClimat.getText()));
        myLot.setEtiquetteEnergie(UtilForm.convertStringToInt(tfEtiquetteEnergie.getText()));
        myLot.setDetailsCharges(tfDetailsCharges.getText());
        myLot.setDateDiagRNT(dpDateDiagRNT.getValue());
        // An empty delivery date is stored as `UtilForm.DATEMIN`. `detailsLot` turns that value
        // back into an empty picker.
        if (dpDateLivraison.getValue() != null) {
            myLot.setDateLivraison(dpDateLivraison.getValue());
        } else {
            myLot.setDateLivraison(UtilForm.DATEMIN);
        }
        myLot.setDateDiagGaz(dpDateDiagGaz.getValue());
        myLot.setDetecteurFumee(ckxDetecteurFumee.isSelected());
        myLot.setAmianteVerifiee(ckxAmiante.isSelected());
        // An empty end-of-DPE date is replaced by today plus ten years.
        myLot.setDateFinDPE(dpDateFinDPE.getValue());
        if (myLot.getDateFinDPE() == null) {
            myLot.setDateFinDPE(LocalDate.now().plusYears(10));
        }
        // A type must be selected here, because its `tplNum` is read straight away to load the
        // `TypeLot`. `details` and `ajouterLot` select the first type for that reason.
        idTypeLotSelect = (MyIdentifiant) cbxTypeLot.getSelectionModel().getSelectedItem();
        myTypeLot = DAOFactory.getTypeLotDAO().find(idTypeLotSelect.getTplNum());
        myLot.setLeTypeLot(myTypeLot);
        // Tax centre and residence are set on the lot only when a combo-box item is selected.
        if (cbxCentreImpot.getSelectionModel().isSelected(-1) == false) {
            CentreDesImpots centreDesImpots = DAOFactory
                .getCentreDesImpotsDAO()
                .find(cbxCentreImpot.getSelectionModel().getSelectedItem().getPerNum());
            myLot.setCentreDesImpots(centreDesImpots);
        }
        if (cbxResidence.getSelectionModel().getSelectedIndex() != -1) {
            myLot.setResidence(cbxResidence.getValue());
        }
        // Only a new lot gets `DATEMIN` as its availability date.
        if (action.equals("create")) {
            myLot.setDateDisponibilite(UtilForm.DATEMIN);
        }

        // Stores which of the two "every receipt" modes is on; both false means the rubrics are
        // chosen one by one.
        myLot.setHonoPourToutEncaissement(rbToutEncaissement.isSelected());
        myLot.setHonoPourToutEncaissementPro(rbToutEncaissementSurPro.isSelected());
    }

    /**
     * Turns each dynamic descriptif control into a `LigneDescription` for `myLot`. Text fields and
     * areas give their text, check boxes "true" or "false", date pickers a standard-format date or
     * null, and combo boxes `String.valueOf` of the selected item or null. The line is created or
     * updated according to `action`.
     */
    private void majObjLigneDescription() {
        // On récupère la liste des controls du dynamique et on en fait un objet ligne description
        listeControl = lotDC.getListeControl();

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
                    // valeurControl is declared outside the loop. When the date picker is empty,
                    // it is set to null.
                    valeurControl =
                    String.valueOf(UtilForm.convertDateToStringStandardFormat(dpDyn.getValue()));
                } else {
                    valeurControl = null;
                }
            } else if (controlDyn.getControl() instanceof ComboBox) {
                ComboBox cbxDyn = new ComboBox();
                cbxDyn = (ComboBox) controlDyn.getControl();
                if (cbxDyn.getSelectionModel().getSelectedItem() != null) {
                    valeurControl = String.valueOf(cbxDyn.getSelectionModel().getSelectedItem());
                } else {
                    valeurControl = null;
                }
            }
            String libelleControl = controlDyn.getLibDesc();
            int desNum = controlDyn.getNumDesc();
            // The description is identified by the control's number and label. The line pairs it
            // with the lot and the value read above.
            myLigneDescription = new LigneDescription(new Description(desNum, libelleControl), myLot, valeurControl);
            if (action.equals("create")) {
                DAOFactory.getLigneDescriptionDAO().create(myLigneDescription);
            }
            if (action.equals("update")) {
                DAOFactory.getLigneDescriptionDAO().update(myLigneDescription);
            }
        }
    }

    private void majObjMandat() {
        // Copies the mandate fields and links the mandate to `myLot`. It runs after the lot is
        // created, so a new mandate points at the stored lot.
        myMandat.setNumMandat(tfNumMandat.getText());
        myMandat.setDateSignature(dpDateSignature.getValue());
        myMandat.setDuree(UtilForm.convertTextToInt(tfDuree.getText()));
        myMandat.setDateDernierRenouv(dpDateDernierRenouv.getValue());
        myMandat.setDateFinMandat(dpDateFinMandat.getValue());
        myMandat.setMandatRecherche(cbMandatRecherche.isSelected());
        myMandat.setLeLot(myLot);
    }

    /**
     * Fills the form from `myLot`. Dates equal to `UtilForm.DATEMIN` are shown as empty pickers,
     * so the lot must have non-null values for those dates.
     */
    private void detailsLot() {
        lblCode.setText(myLot.getCode());
        tfNumCopro.setText(myLot.getNumeroCopro());
        tfSituation.setText(myLot.getSituation());
        tfSecteur.setText(myLot.getSecteur());
        tfAdresse1.setText(myLot.getAdresse1());
        if (myLot.getResidence() != null) {
            cbxResidence.getSelectionModel().select(myLot.getResidence());
        } else {
            cbxResidence.getSelectionModel().select(-1);
        }
        tfAdresse2.setText(myLot.getAdresse2());
        tfAdresse3.setText(myLot.getAdresse3());
        // The postal code is set before the town: the listener loads the towns for that code, and
        // the next line then puts back the stored town.
        tfCp.setText(myLot.getCP());
        cbxVille.setValue(myLot.getVille());
        tfPays.setText(myLot.getPays());
        taRemarque.setText(myLot.getRemarque());
        tfMontantFixeHono.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getMontantFixeHono())
        );
        tfPourcentageHono.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getPourcentageHono())
        );
        tfDateConstruction.setText(Integer.toString(myLot.getDateConstruction()));
        tfDeductionRevenuFoncier.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getDeductionRevenuFoncier())
        );
        tfAnneeTaxeFonciere.setText(Integer.toString(myLot.getAnneeTaxeFonciere()));
        tfFraisagence.setText(UtilForm.convertBigDecimalComptaToString(myLot.getFraisAgence()));
        tfPlafondloyer.setText(UtilForm.convertBigDecimalComptaToString(myLot.getPlafondLoyer()));
        tfFraisVisite.setText(UtilForm.convertBigDecimalComptaToString(myLot.getFraisDeVisite()));
        tfFraisetat.setText(UtilForm.convertBigDecimalComptaToString(myLot.getFraisEtatdesLieux()));
        tfPNOMontant.setText(UtilForm.convertBigDecimalComptaToString(myLot.getPnoMontant()));
        tfMontantAssuranceLocative.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getMontantAssuranceLocative())
        );
        tfMontantFraisAdministratifs.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getMontantFraisAdministratifs())
        );
        cbDec2044.setSelected(myLot.isDec2044());
        tfMontantAcompte.setText(
            UtilForm.convertBigDecimalComptaToString(myLot.getMontantAcompte())
        );
        cbRecapSansDecla.setSelected(myLot.isRecapSansDecla());
        cbNoDeductionAssImpay.setSelected(myLot.isNoDeductionAssImpay());
        cbNoSoumisCRL.setSelected(myLot.isNoSoumisCRL());
        dpEcheanceAssPro.setValue(
            myLot.getEcheanceAssPro().equals(UtilForm.DATEMIN) ? null : myLot.getEcheanceAssPro()
        );
        cbNePasProposerLoc.setSelected(myLot.isNePasProposerLoc());
        tfEtiquetteClimat.setText(Integer.toString(myLot.getEtiquetteClimat()));
        tfEtiquetteEnergie.setText(Integer.toString(myLot.getEtiquetteEnergie()));
        dpDateFinDPE.setValue(myLot.getDateFinDPE());
        taInfos.setText(infos);
        tfDetailsCharges.setText(myLot.getDetailsCharges());
        dpDateDiagRNT.setValue(myLot.getDateDiagRNT().equals(UtilForm.DATEMIN) ? null : myLot.getDateDiagRNT());
        dpDateLivraison.setValue(myLot.getDateLivraison().equals(UtilForm.DATEMIN) ? null : myLot.getDateLivraison());
        dpDateDiagGaz.setValue(myLot.getDateDiagGaz().equals(UtilForm.DATEMIN) ? null : myLot.getDateDiagGaz());
        ckxAmiante.setSelected(myLot.isAmianteVerifiee());
        ckxDetecteurFumee.setSelected(myLot.isDetecteurFumee());
        // The "choose rubrics" button is selected first, then each stored flag may select its own
        // button. A lot with both flags false keeps the "choose rubrics" mode.
        rbChoisirRubriques.setSelected(true);
        rbToutEncaissement.setSelected(myLot.isHonoPourToutEncaissement());
        rbToutEncaissementSurPro.setSelected(myLot.isHonoPourToutEncaissementPro());
        if (rbToutEncaissement.isSelected()) {
            lblRubriquesPourHono.setText("RUBRIQUES A EXCLURE");
        } else if (rbToutEncaissementSurPro.isSelected()) {
            lblRubriquesPourHono.setText("RUBRIQUES A EXCLURE");
            // In the owner-receipt mode only rubrics whose type contains "P" stay visible, through
            // a filtered view of the current items.
            tvRubriquesPourHono.setItems(
                tvRubriquesPourHono
                    .getItems()
                    .filtered(
                        new Predicate<RubriquePourHonoraires>() {
                            @Override
                            public boolean test(RubriquePourHonoraires t) {
                                return t.getTypeProp().contains("P");
                            }
                        }
                    )
            ); //Peut être modifier et mettre un & si l'on souhaite des rubriques portant sur Locataires et propriétaires
        } else {
            lblRubriquesPourHono.setText("RUBRIQUES SOUMISES");
        }

        // The descriptif grid may offer a property-type combo box. Picking a type loads its
        // sub-types by the chosen `ComboBoxValue` number into the sub-type combo box.
        if (lotDC.cbxTypeBien != null) {
            lotDC.cbxTypeBien.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        ComboBoxValueDAO comboBoxValueDAO = new ComboBoxValueDAO();
                        ObservableList cbxData = FXCollections.observableArrayList(
                            comboBoxValueDAO.getListObjForSousCbxById(
                                ((ComboBoxValue) lotDC.cbxTypeBien.getSelectionModel().getSelectedItem()).getNum()
                            )
                        );
                        if (cbxData != null) {
                            lotDC.cbxSousTypeBien.setItems(cbxData);
                        }
                    }
                }
            );
        }
        // A new identifier carrying the lot type's number and label is built to select the
        // matching entry in `cbxTypeLot`, as is done for the tax centre below.
        myTypeLot = myLot.getLeTypeLot();
        idTypeLotSelect = new MyIdentifiant();
        idTypeLotSelect.setTplNum(myTypeLot.getNum());
        idTypeLotSelect.setAffichage(myTypeLot.getLib());
        cbxTypeLot.getSelectionModel().select(idTypeLotSelect);
        if (myLot.getCentreDesImpots() != null) {
            MyIdentifiant ident = new MyIdentifiant(); //Todo : opti via un select in de ce numPer !
            ident.setPerNum(myLot.getCentreDesImpots().getNum());
            ident.setAffichage(
                myLot.getCentreDesImpots().getNom() + " " + myLot.getCentreDesImpots().getPrenom()
            );
            cbxCentreImpot.getSelectionModel().select(ident);
        } else {
            cbxCentreImpot.getSelectionModel().select(-1);
        }
        // Stored day minus one gives the index. Example: day 1 selects index 0; a stored 0 gives
        // -1, which clears the selection.
        cbxJourAcompte.getSelectionModel().select(myLot.getJourAcompte() - 1);
    }

    /**
     * Fills the summary links. The owner link shows "name first-name (code)". In "update" it also
     * shows the current occupant and lease start found by `findByLot`, or placeholder texts with a
     * handler that does nothing.
     */
    private void fillResume() {
        hpProprietaire.setText(
            " " +
            myProprietaire.getNom() +
            " " +
            myProprietaire.getPrenom() +
            " (" +
            myProprietaire.getCode() +
            ") "
        );
        if (action.equals("update")) {
            Habiter hab = DAOFactory.getHabiterDAO().findByLot(myLot);
            if (hab != null) {
                hpLocataire.setText(
                    " " +
                    hab.getLeLocataire().getCode() +
                    " - " +
                    hab.getLeLocataire().getNom() +
                    " " +
                    hab.getLeLocataire().getPrenom()
                );
                // Clicking the tenant link opens the tenant form and selects the occupant by
                // number.
                hpLocataire.setOnAction(
                    new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent e) {
                            sidebarC.afficherFicheLocataire(null);
                            SidebarController
                                .getMyInstance()
                                .locataireC.selectCbxListeLocataire(hab.getLeLocataire().getNum());
                        }
                    }
                );
                lblEntree.setText(
                    " " + UtilForm.convertDateToStringStandardFormat(hab.getLeBail().getDateDebut())
                );
            } else {
                hpLocataire.setText(" Pas de locataire.");
                hpLocataire.setOnAction(
                    new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent e) {}
                    }
                );
                lblEntree.setText(" Pas de bail.");
            }
        }
        // Clicking the owner link opens the owner form on `myProprietaire`, read when the click
        // happens.
        hpProprietaire.setOnAction(
            new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent e) {
                    sidebarC.afficherFicheProprietaire(null);
                    SidebarController
                        .getMyInstance()
                        .proprietaireC.selectCbxListeProprietaire(myProprietaire.getNum());
                }
            }
        );
    }

    /**
     * Mandate dates equal to `DATEMIN` are shown as empty pickers; the duration is shown as a
     * plain integer.
     */
    private void detailsMandat() {
        tfNumMandat.setText(myMandat.getNumMandat());
        dpDateSignature.setValue(
            myMandat.getDateSignature().equals(UtilForm.DATEMIN) ? null : myMandat.getDateSignature()
        );
        tfDuree.setText(Integer.toString(myMandat.getDuree()));
        dpDateDernierRenouv.setValue(
            myMandat.getDateDernierRenouv().equals(UtilForm.DATEMIN) ? null : myMandat.getDateDernierRenouv()
        );
        dpDateFinMandat.setValue(
            myMandat.getDateFinMandat().equals(UtilForm.DATEMIN) ? null : myMandat.getDateFinMandat()
        );
        cbMandatRecherche.setSelected(myMandat.isMandatRecherche());
    }

    //TODO : On laisse ici le bouton matrice-Boutons ?
    @FXML
    public void addListeLignesMatrices(ActionEvent event) {
        // The selected rubrics are added as matrix lines. A null selection means none was chosen
        // and only raises an information alert. Afterwards the picker is refilled from the matrix
        // and redrawn.
        ObservableList<Rubrique> matriceListeRubriques = moduleRubriqueController.getSelectedRubriques();
        if (matriceListeRubriques != null) {
            matriceController.addNewLignesMatrices(matriceListeRubriques, myMatrice);
            matriceData = matriceController.getMatriceData();
            moduleRubriqueController.fillTvRubrique(myMatrice);
            moduleRubriqueController.tvRubrique.refresh();
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
            alertInfo.setTitle("Fenêtre d'information");
            alertInfo.setContentText("Veuillez sélectionner une ou plusieurs rubriques.");
            alertInfo.showAndWait();
        }
    }

    @FXML
    public void deleteListeLignesMatrices(ActionEvent event) {
        // After deleting the selected lines, the matrix total is recomputed and shown in the total
        // field; a null selection only raises an alert.
        ObservableList<LigneMatrice> matriceListeLignes = matriceController.getSelectedLignes();
        if (matriceListeLignes != null) {
            matriceController.deleteLignesMatrices(matriceListeLignes);
            matriceData = matriceController.getMatriceData();
            moduleRubriqueController.fillTvRubrique(myMatrice);
            matriceController.montantTotal = matriceController.calculTotal();
            matriceController.tfTotal.setText(matriceController.montantTotal.toString());
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.INFORMATION);
            alertInfo.setTitle("Fenêtre d'information");
            alertInfo.setContentText("Veuillez sélectionner une ou plusieurs ligne(s) de la matrice.");
            alertInfo.showAndWait();
        }
    }

    /**
     * Selects the owner with `numPro`, lists that owner's lots through `getLotByPro`, then selects
     * and loads the lot with `numLot`. Nothing changes when either number is not found.
     */
    public void selectCbxListeLot(int numPro, int numLot) {
        // On récupère les propriétaires et on sélectionne celui avec le numéro demandé
        ObservableList<Proprietaire> dataProprietaire = cbxListePro.getItems();
        for (Proprietaire proprietaire : dataProprietaire) {
            if (proprietaire.getNum() == numPro) {
                cbxListePro.getSelectionModel().select(proprietaire);
                // On sélectionne le lot voulu
                getLotByPro();
                ObservableList<Lot> dataLot = cbxListeLot.getItems();
                for (Lot lot : dataLot) {
                    if (lot.getNum() == numLot) {
                        cbxListeLot.getSelectionModel().select(lot);
                        details();
                    }
                }
            }
        }
    }

    /**
     * Prepares the form for a new lot of the given owner. The lot-credit test is the same as in
     * `valider`, without the "update" exemption. When it passes, the tabs are locked, a blank
     * descriptif grid is built, the type list is filled, the code preview and folder label are
     * set, and a new lot, mandate, rubric list and matrix are created.
     */
    public void ajouterLot(int numPro, String codePro) {
        if (
            !(
            (
            Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1 &&
            ManageParametres.getParameter("mode", "Info").equals("dev")
            )) &&
            DAOFactory.getLotDAO().getNbLots() + 1 >
            LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum()) &&
            LicenceController.getMaxLotsSociete(SocieteController.getMySociete().getNum()) < 300
        ) {
            MyAlert myAlert1 = new MyAlert(
                Alert.AlertType.ERROR,
                "Crédit de lots épuisés. Contactez ExempleSoft pour en ajouter.",
                ButtonType.CLOSE
            );
            myAlert1.showAndWait();
        } else {
            dpDateFinDPE.setValue(LocalDate.now().plusYears(10));
            hpLocataire.setText("Aucun Locataire");
            hpLocataire.setOnAction(null);
            disableTab(true);
            vbToolBarEdition.setVisible(false);
            this.codePro = codePro;
            gpDescriptif = lotDC.getDescriptif(this.gpDescriptif, 0);
            myProprietaire = DAOFactory.getProprietaireDAO().find(numPro);
            cbxListePro.getSelectionModel().select(myProprietaire);
            // As in `details`, the type combo box is taken from the freshly built descriptif grid
            // before it is filled.
            cbxTypeLot = (ComboBox) gpDescriptif.getChildren().get(2);
            updateCbx(cbxTypeLot, DAOFactory.getTypeLotDAO());
            cbxTypeLot.getSelectionModel().selectFirst();
            // Changing the type rebuilds the folder label from the owner's folder, company id,
            // code preview and type label. This preview has a different form from the path
            // `updateOrCreate` writes at save time, which replaces it.
            cbxTypeLot.setOnAction(
                new EventHandler<Event>() {
                    @Override
                    public void handle(Event event) {
                        documentController.lblCheminDossier.setText(
                            File.separator +
                            "Proprietaires" +
                            myProprietaire.getDossier() +
                            "\\" +
                            myProprietaire.getIdSociete() +
                            "_" +
                            lblCode.getText() +
                            "_" +
                            ((MyIdentifiant) cbxTypeLot.getSelectionModel().getSelectedItem()).getAffichage()
                        );
                    }
                }
            );
            if (lotDC.cbxTypeBien != null) {
                lotDC.cbxTypeBien.setOnAction(
                    new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            ComboBoxValueDAO comboBoxValueDAO = new ComboBoxValueDAO();
                            ObservableList cbxData = FXCollections.observableArrayList(
                                comboBoxValueDAO.getListObjForSousCbxById(
                                    ((ComboBoxValue) lotDC.cbxTypeBien.getSelectionModel()
                                            .getSelectedItem()).getNum()
                                )
                            );
                            lotDC.cbxSousTypeBien.setItems(cbxData);
                        }
                    }
                );
            }
            super.ajouter(tabPaneDetails);
            resetCbx(cbxListeLot);
            rbToutEncaissement.setSelected(true);
            cbxCentreImpot.getSelectionModel().select(-1);
            cbxResidence.getSelectionModel().select(-1);
            lblCode.setText(DAOFactory.getLotDAO().getCodeLot(codePro));
            documentController.lblCheminDossier.setText(
                File.separator +
                "Proprietaires" +
                myProprietaire.getDossier() +
                "\\" +
                myProprietaire.getIdSociete() +
                "_" +
                lblCode.getText() +
                "_" +
                ((MyIdentifiant) cbxTypeLot.getSelectionModel().getSelectedItem()).getAffichage()
            );
            myLot = new Lot();
            myMandat = new Mandat();
            reinitialisatonListRubriques();
            // With no lot yet, the rubric DAO is asked for the list with a null lot.
            listRubriquesPourHono =
            DAOFactory.getRubriquePourHonorairesDAO().getListeRubriquesPourHonoraires(null);
            tvRubriquesPourHono.setItems(FXCollections.observableArrayList(listRubriquesPourHono));
            // A matrix is created for the unsaved lot. It is attached to the stored lot only once
            // `updateOrCreate` has created it.
            myMatrice = matriceController.createMatrice(myLot);
            matriceData = matriceController.getMatriceData();
            moduleRubriqueController.updateModuleRubrique(matriceData);
            // New lots start with "01" as their co-ownership number.
            tfNumCopro.setText("01");
            this.validator();
            identifiantLotSelect = new MyIdentifiant();
            identifiantLotSelect.setAffichage2("");
            identifiantLotSelect.setDateDebut(null);
            fillResume();
        }
    }

    /**
     * Creates the lot folder under the document root, the company's folder and "Proprietaires",
     * using the `dossier` already set on `myLot`.
     */
    private void createFolder() {
        DirTools.CreateDirServer(
            Parametre.getMyInstance().getCheminDocuments() +
            File.separator +
            SocieteController.getMySociete().getCheminDoc() +
            File.separator +
            "Proprietaires" +
            File.separator +
            myLot.getDossier()
        );
    }

    /**
     * Finds the columns by header text ("N°", "LIBELLE", "TYPE" and the empty header of the check
     * column) and binds them to the row properties. A missing header gives null and fails when its
     * factory is set.
     */
    private void majTvRubriquesPourHono() {
        tvRubriquesPourHono.setEditable(true);
        tvRubriquesPourHono.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        TableColumn colNum = getTableColumnByName(tvRubriquesPourHono, "N°");
        colLib = getTableColumnByName(tvRubriquesPourHono, "LIBELLE");
        TableColumn colType = getTableColumnByName(tvRubriquesPourHono, "TYPE");
        TableColumn colSelect = getTableColumnByName(tvRubriquesPourHono, "");

        colNum.setCellValueFactory(new PropertyValueFactory<RubriquePourHonoraires, Integer>("numProp"));
        colLib.setCellValueFactory(new PropertyValueFactory<RubriquePourHonoraires, String>("libProp"));
        colType.setCellValueFactory(new PropertyValueFactory<RubriquePourHonoraires, String>("typeProp"));

        colSelect.setCellValueFactory(new PropertyValueFactory<RubriquePourHonoraires, Boolean>("selectedProp"));
        colSelect.setCellFactory(
            new Callback<TableColumn<RubriquePourHonoraires, Boolean>, TableCell<RubriquePourHonoraires, Boolean>>() {
                @Override
                public TableCell<RubriquePourHonoraires, Boolean> call(
                    TableColumn<RubriquePourHonoraires, Boolean> p
                ) {
                    CheckBoxTableCell<RubriquePourHonoraires, Boolean> ctCell = new CheckBoxTableCell<>();
                    // The cell's check box follows each row's `selectedProp`. `CheckBoxTableCell`
                    // binds a writable property both ways, so ticking a box updates the row object
                    // that `createRubriquePourHonoraires` reads.
                    ctCell.setSelectedStateCallback(
                        new Callback<Integer, ObservableValue<Boolean>>() {
                            @Override
                            public ObservableValue<Boolean> call(Integer index) {
                                tvRubriquesPourHono
                                    .getItems()
                                    .get(index)
                                    .selectedPropProperty()
                                    .addListener(
                                        new ChangeListener<Boolean>() {
                                            @Override
                                            public void changed(
                                                ObservableValue<? extends Boolean> obs,
                                                Boolean wasSelected,
                                                Boolean isSelected
                                            ) {
                                                RubriquePourHonoraires selectedLigne = tvRubriquesPourHono
                                                    .getItems()
                                                    .get(index);
                                            }
                                        }
                                    );
                                return tvRubriquesPourHono.getItems().get(index).selectedPropProperty();
                            }
                        }
                    );
                    return ctCell;
                }
            }
        );
        colNum.setSortType(TableColumn.SortType.ASCENDING);
    }

    /**
     * Returns the first column whose header equals `name` exactly, or null when none does.
     */
    private <T> TableColumn<T, ?> getTableColumnByName(TableView<T> tableView, String name) {
        for (TableColumn<T, ?> col : tableView.getColumns()) {
            if (col.getText().equals(name)) {
                return col;
            }
        }
        return null;
    }

    /**
     * The caption follows the "every receipt" button. The table is reset to the full rubric list,
     * which removes the owner-only filter; checked states stay, since they live on the row
     * objects.
     */
    @FXML
    public void changeLblRubriquesPourHono() {
        if (rbToutEncaissement.isSelected()) {
            lblRubriquesPourHono.setText("RUBRIQUES A EXCLURE");
        } else {
            lblRubriquesPourHono.setText("RUBRIQUES SOUMISES");
        }
        tvRubriquesPourHono.setItems(FXCollections.observableArrayList(listRubriquesPourHono));
    }

    @FXML
    public void changeLblRubriquesPourHonoPro() {
        // Filters the items currently shown to rubrics whose type contains "P". Applied twice, it
        // gives the same subset.
        tvRubriquesPourHono.setItems(
            tvRubriquesPourHono
                .getItems()
                .filtered(
                    new Predicate<RubriquePourHonoraires>() {
                        @Override
                        public boolean test(RubriquePourHonoraires t) {
                            return t.getTypeProp().contains("P");
                        }
                    }
                )
        ); //Peut être modifier et mettre un & si l'on souhaite des rubriques portant sur Locataires et propriétaires
        lblRubriquesPourHono.setText("RUBRIQUES A EXCLURE");
    }

    /**
     * Creates one stored row per checked rubric, linked to `myLot`. It runs after
     * `deleteRubriquePourHonoraires` in `updateOrCreate`.
     */
    private void createRubriquePourHonoraires() {
        for (RubriquePourHonoraires rubriquePourHono : tvRubriquesPourHono.getItems()) {
            if (rubriquePourHono.isSelectedProp()) {
                rubriquePourHono.setLeLot(myLot);
                DAOFactory.getRubriquePourHonorairesDAO().create(rubriquePourHono);
            }
        }
    }

    private void deleteRubriquePourHonoraires() {
        DAOFactory.getRubriquePourHonorairesDAO().deleteAllByLot(myLot);
    }

    /**
     * Replaces the three rubric lists with new empty ones and redraws the table; `details` and
     * `ajouterLot` call it before loading rubrics.
     */
    private void reinitialisatonListRubriques() {
        listRubriquesPourHono = new ArrayList<>();
        listRubriquesPourHonoAvantUpdate = new ArrayList<>();
        listRubriquesPourHonoToUpdate = new ArrayList<>();
        tvRubriquesPourHono.refresh();
    }

    /*********************************
     * PUBLIPOSTAGE & EXPORT PDF/DOC *
     *********************************/
    //__________________________Publipostage
    @Override
    public void makeMailMerging(String pathDoc) {
        // The CSV path replaces the last three characters of the document path, for example
        // "Fiche.doc" becomes "Fiche.csv". Headers and values are appended in the same order:
        // company, owner, lot, mandate, then each description line with its label plus "_" as
        // header prefix.
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";
        List<Object> listChampPublipostage = new ArrayList<>();
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage(""));
        listChampPublipostage.addAll(Lot.getListChampPublipostage(""));
        listChampPublipostage.addAll(Mandat.getListChampPublipostage(""));
        List<Object> listCSV = new ArrayList<>();
        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
        listCSV.addAll(myProprietaire.getListPublipostage());
        listCSV.addAll(myLot.getListPublipostage());
        listCSV.addAll(myMandat.getListPublipostage());
        for (LigneDescription ligneDescription : lignesDescription) { //LigneDescription désigne le couple Ligne + Description
            //Remplissage du csv
            listChampPublipostage.addAll(
                LigneDescription.getListChampPublipostage(ligneDescription.getLaDescription().getLib() + "_")
            );
            listCSV.addAll(ligneDescription.getListPublipostage());
        }
        // The CSV is opened with the header list, then the values are written and the writer is
        // closed.
        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);
        publipostageC.writeCsvFile(listCSV);
        publipostageC.closeCsvWriter();
    }

    //__________________________ExportPDF
    @FXML
    private void genererPdf(ActionEvent event) {
        // The PDF is built in a background task. An exception is printed, shown to the user and
        // makes the task fail.
        Task taskPDF = new Task() {
            // Runs off the UI thread under `Tache.pleaseWaitPDF`. The message is updated first to
            // "preparing" and then to whatever `makePDF` returns.
            @Override
            protected Object call() throws Exception {
                this.updateMessage("Préparation du PDF...");
                try {
                    HashMap parametres = new HashMap();
                    parametres.put("Societe", SocieteController.getMySociete());
                    parametres.put("Agence", SocieteController.getMyAgence());
                    parametres.put("Version", Parametre.getMyInstance().getVersionAppli());
                    List<Lot> lLotPDF = new ArrayList<>();
                    // The lot is enriched before export: description lines are re-read, the form's
                    // mandate is added when the lot's list lacks it, and the current matrix is
                    // attached.
                    myLot.setLesLignesDescription(DAOFactory.getLigneDescriptionDAO().getListeObjBy(myLot));
                    lLotPDF.add(myLot);

                    String dir = "Proprietaires" + myLot.getDossier();
                    if (!myLot.getLesMandats().contains(myMandat)) {
                        myLot.getLesMandats().add(myMandat);
                    }
                    myLot.setLaMatrice(myMatrice);
                    // Uses the "FicheLot" report and name with the lot's folder under
                    // "Proprietaires", passing company, agency and application version as report
                    // parameters.
                    String msg = ExportPDF.makePDF("FicheLot", "FicheLot", dir, lLotPDF, parametres);
                    this.updateMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Platform.runLater(() -> ExceptionManager.showException(e));
                    throw e;
                }
                return true;
            }
        };
        Tache.pleaseWaitPDF(taskPDF);
    }

    /**
     * Loads the showcase view, opens it in its own resizable window of at least 800 by 600, then
     * gives its controller the window and the lot with the current matrix attached.
     */
    public void genererFicheVitrine(ActionEvent actionEvent) {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(this.getClass().getResource("/fr/evlanex/gestion/lot/vitrineLot.fxml"));
        GridPane view = new GridPane();
        try {
            view = loader.load();
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
        VitrineLotController vitrineLotController = loader.getController();
        Stage stage = new Stage();
        stage.getIcons().add(new Image("fr/evlanex/app/image/logoGestionLocative.png"));
        Scene scene = new Scene(view);
        stage.setScene(scene);
        stage.setTitle("Export fiche vitrine");
        stage.toFront();
        stage.setFullScreen(false);
        stage.setResizable(true);
        stage.setMinHeight(600);
        stage.setMinWidth(800);
        stage.show();

        myLot.setLaMatrice(myMatrice);

        vitrineLotController.setStage(stage);
        vitrineLotController.setLot(myLot);
    }

    /**
     * Loads the lot's description lines first, because `makeMailMerging` iterates over them when
     * the inherited mail merge calls back.
     */
    @FXML
    private void publipostage(ActionEvent event) {
        lignesDescription = DAOFactory.getLigneDescriptionDAO().getListeObjBy(myLot);
        super.publipostage(this, "Publipostage_Lots", File.separator + "Proprietaires" + myLot.getDossier());
    }

    @FXML
    private void archiver(ActionEvent event) {
        btnArchiver.setVisible(false);
    }

    /**
     * Focus is requested later on the UI thread, once the form is shown, so the owner combo box is
     * ready for typing.
     */
    private void requestFocus() {
        Platform.runLater(
            new Runnable() {
                @Override
                public void run() {
                    cbxListePro.requestFocus();
                }
            }
        );
    }

    /**
     * Enables or disables, together, the tabs that need a stored lot: documents, contacts, photos,
     * follow-ups, tenants and descriptif.
     */
    private void disableTab(Boolean disable) {
        tabDocs.setDisable(disable);
        tabContact.setDisable(disable);
        tabPhotos.setDisable(disable);
        tabLesSuivis.setDisable(disable);
        tabLocataire.setDisable(disable);
        tabDescriptif.setDisable(disable);
    }

    /**
     * After confirmation, builds an HTML quote request with the user, company, owner, owner bank
     * details, lot address, insurance amounts and filled descriptif values, and emails it to
     * `DevisAssurance.getDestMail()`. It then records a `DevisAssurance` entry. Any exception is
     * shown to the user.
     */
    @FXML
    private void envoyerPNO(ActionEvent event) {
        MyAlert myAlert = new MyAlert(
            Alert.AlertType.CONFIRMATION,
            "Confirmez-vous l'envoi d'une demande de devis?",
            ButtonType.YES,
            ButtonType.NO
            );
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            try {
                List<Mail> mailsAEnvoyer = new ArrayList<>();
                Mail mail = new Mail();
                   Societe mySociete = SocieteController.getMySociete();
                   String infoPaiement = "";

                   String banque = "";
                   // Each bank field falls back to an empty string when null. The owner's bank
                   // account must be set, as `getLotByPro` does.
                   if(myProprietaire.getCompteBancaire().getBanque() != null){
                       banque = myProprietaire.getCompteBancaire().getBanque();
                   }

                   String iban = "";
                   if(myProprietaire.getCompteBancaire().getIBAN() != null){
                      iban = myProprietaire.getCompteBancaire().getIBAN(); 
                   }
                   String bic = "";
                   if(myProprietaire.getCompteBancaire().getBIC() != null){
                       bic = myProprietaire.getCompteBancaire().getBIC();
                   }

                   String codeBanque = "";
                   if(myProprietaire.getCompteBancaire().getCodeBanque() != null){
                       codeBanque = myProprietaire.getCompteBancaire().getCodeBanque();
                   }
                   String codeGuichet = "";
                   if(myProprietaire.getCompteBancaire().getCodeGuichet() != null){
                       codeGuichet = myProprietaire.getCompteBancaire().getCodeGuichet();
                   }
                   String numCompte = "";
                   if(myProprietaire.getCompteBancaire().getNumCompte() != null){
                       numCompte = myProprietaire.getCompteBancaire().getNumCompte();
                   }
                   String cleRib = "";
                   if(myProprietaire.getCompteBancaire().getCleRIB()!= null){
                       cleRib = myProprietaire.getCompteBancaire().getCleRIB();
                   }
                   infoPaiement = "" + 
       "       <p>" + 
       "           Informations financières propriétaire :" + 
       "       </p>" + 
       "       <p>" + 
       "           \t"+ iban + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + bic + "" + 
       "       </p>" + 
       "</p>";
                    String dateEch = "";

                    // An unset insurance due date, stored as `DATEMIN`, is written as
                    // "Indéterminée".
                    if (!myLot.getEcheanceAssPro().isEqual(UtilForm.DATEMIN)) {
                        dateEch = UtilForm.convertDateToStringStandardFormat(myLot.getEcheanceAssPro());
                    } else {
                        dateEch = "Indéterminée";
                       
                    }
                    String texte = "<html dir=\"ltr\">" + "   <head>DEVIS ASSURANCE PNO</head>" + 
       "       <body>" + 
       "       <br />" + 
       "       <p>" + 
       "           \t" + myUtilisateur.getIdentifiant() + "" + 
       "       </p>" + 
       "       <br />" + 
       "       <p>" + 
       "           Coordonnées société :" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myUtilisateur.getNom() + " " + myUtilisateur.getPrenom()  + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getRaisonSociale() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getAdresse1() + " " + mySociete.getAdresse2() +  " " + mySociete.getAdresse3() +  "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getCP()+ " " + mySociete.getVille() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \tTéléphone : " + mySociete.getTelephone() + "" + 
       "       </p>" + 
       "       <br />" + 
       "       <p>" + 
       "           Coordonnées propriétaire :" + 
       "       </p>" + 
       "       <p>" + 
       "           \tPropriétaire n° " + myProprietaire.getCode() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getQualite() + " " + myProprietaire.getNom() + " " + myProprietaire.getPrenom() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getAdresse1() + " " + myProprietaire.getAdresse2() +  " " + myProprietaire.getAdresse3()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getCP()+ " " + myProprietaire.getVille() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getPays() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getTel1() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getTel2() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getTel3() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getTel4() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getEmail1()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getEmail2()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getEmail3()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myProprietaire.getEmail4()+ "" + 
       "       </p>" + 
       "       <br />" +  
       infoPaiement +
       "       <br />" +  
       "       <p>" + 
       "           Coordonnées lot :" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myLot.getAdresse1() + " " + myLot.getAdresse2() +  " " + myLot.getAdresse3()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myLot.getCP()+ " " + myLot.getVille() + "" + 
       "       </p>" + 
       
       "       <br />" + 
       "       <p>" + 
       "           Assurance lot :" + 
       "       </p>" + 
       "       <p>" + 
       "           \tDate d'échéance : " + dateEch + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \tMontant PNO : " + myLot.getPnoMontant()+ " €" + 
       "       </p>" + 
       "       <p>" + 
       "           \tMontant assurance locative : " + myLot.getMontantAssuranceLocative()+ " €" + 
       "       </p>" + 
       "       <p>" + 
       "           \tMontant frais administratifs : " + myLot.getMontantFraisAdministratifs()+ " €" + 
       "       </p> " ;
        List<MyDynamicControl> listeDescriptifLot = DAOFactory.getLigneDescriptionDAO().getListeDesc(myLot.getNum());
       
        texte += "</br><p> Descriptif du lot : ";
                // Only descriptif values that are present and not blank are listed. "true" and
                // "false" are rewritten to "oui" and "non" on the control objects before being
                // appended.
                for (MyDynamicControl control : listeDescriptifLot) {
                    if(!(control.getValeurDesc() == null)) {
                        if(!control.getValeurDesc().trim().isEmpty()) {                            
                            texte += "<p>";
                            texte += control.getLibDesc() + " : ";
                            if(control.getValeurDesc().equals("true")){
                                control.setValeurDesc("oui");
                            }
                            if(control.getValeurDesc().equals("false")){
                                control.setValeurDesc("non");
                            }
                            texte += control.getValeurDesc();
                            texte += "</p>";
                        }
                    }
                }
        
       texte += "   </p>" + 
       "</body>" + 
       "</html>";

                mail.setMessage(texte);
                mail.setObjet("DEVIS ASSURANCE PNO");
                List<Personne> listeDestinataires = new ArrayList<>();
                listeDestinataires.add(DevisAssurance.getDestMail());
                mail.setListeDestinataire(listeDestinataires);
                mail.setAgence(SocieteController.getMyAgence());
                mail.setType("html");
                mailsAEnvoyer.add(mail);

                // The quote record is created only after `EnvoiMail.envoyer` returns, so a failed
                // send leaves no record and goes to the catch block.
                EnvoiMail.envoyer(mail, true);
                DevisAssurance devisAssurance = new DevisAssurance(
                    SocieteController.getMySociete().getRaisonSociale(),
                    "Lot : Devis PNO",
                    LocalDate.now()
                );
                DAOFactory.getDevisAssuranceDAO().create(devisAssurance);
                MyAlert myAlert1 = new MyAlert(
                    Alert.AlertType.INFORMATION,
                    "Demande de devis envoyé",
                    ButtonType.OK
                );
                myAlert1.showAndWait();
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }
        } else {
            MyAlert myAlert2 = new MyAlert(
                Alert.AlertType.INFORMATION,
                "La demande de devis n'a pas été envoyé",
                ButtonType.OK
            );
            myAlert2.showAndWait();
        }
    }

    /**
     * Same flow as `envoyerPNO` for a vacant-tenant quote, with only user, company, lot address
     * and descriptif in the body. A failure is reported as a generic send-error exception carrying
     * the original stack trace.
     */
    @FXML
    private void envoyerDevis(ActionEvent event) {
        MyAlert myAlert = new MyAlert(
            Alert.AlertType.CONFIRMATION,
            "Confirmez-vous l'envoi d'une demande de devis?",
            ButtonType.YES,
            ButtonType.NO
            );
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            try {
                List<Mail> mailsAEnvoyer = new ArrayList<>();
                Mail mail = new Mail();
                   Societe mySociete = SocieteController.getMySociete();
                   
                    String dateEch = "";

                    // An unset insurance due date falls back to "Indéterminée", as in
                    // `envoyerPNO`.
                    if (!myLot.getEcheanceAssPro().isEqual(UtilForm.DATEMIN)) {
                        dateEch = UtilForm.convertDateToStringStandardFormat(myLot.getEcheanceAssPro());
                    } else {
                        dateEch = "Indéterminée";
                       
                    }
                    String texte = "<html dir=\"ltr\">" + "   <head>DEVIS LOCATAIRE VACANT</head>" + 
       "       <body>" + 
       "       <p>" + 
       "           \t" + myUtilisateur.getIdentifiant() + "" + 
       "       </p>" + 
       "       <br />" + 
       "       <p>" + 
       "           Coordonnées société :" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myUtilisateur.getNom() + " " + myUtilisateur.getPrenom()  + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getRaisonSociale() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getAdresse1() + " " + mySociete.getAdresse2() +  " " + mySociete.getAdresse3() +  "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + mySociete.getCP()+ " " + mySociete.getVille() + "" + 
       "       </p>" + 
       "       <p>" + 
       "           \tTéléphone : " + mySociete.getTelephone() + "" + 
       "       </p>" + 
       "       <br />" + 
       "       <p>" + 
       "           Coordonnées lot :" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myLot.getAdresse1() + " " + myLot.getAdresse2() +  " " + myLot.getAdresse3()+ "" + 
       "       </p>" + 
       "       <p>" + 
       "           \t" + myLot.getCP()+ " " + myLot.getVille() + "" + 
       "       </p>" ;
           texte += "     <br />";
        // Descriptif values are filtered and "true"/"false" are rewritten to "oui"/"non" exactly
        // as in `envoyerPNO`.
        List<MyDynamicControl> listeDescriptifLot = DAOFactory.getLigneDescriptionDAO().getListeDesc(myLot.getNum());
        texte += "</br><p> Descriptif du lot : ";
                for (MyDynamicControl control : listeDescriptifLot) {
                    if(!(control.getValeurDesc() == null)) {
                        if(!control.getValeurDesc().trim().isEmpty()) {                            
                            texte += "<p>";
                            texte += control.getLibDesc() + " : ";
                            if(control.getValeurDesc().equals("true")){
                                control.setValeurDesc("oui");
                            }
                            if(control.getValeurDesc().equals("false")){
                                control.setValeurDesc("non");
                            }
                            texte += control.getValeurDesc();
                            texte += "</p>";                           
                        }
                    }
                }
                
       texte+= "   </p>" + 
       "</body>" + 
       "</html>";

                mail.setMessage(texte);
                mail.setObjet("Locataire : DEVIS LOCATAIRE VACANT");
                List<Personne> listeDestinataires = new ArrayList<>();
                listeDestinataires.add(DevisAssurance.getDestMail());
                mail.setListeDestinataire(listeDestinataires);
                mail.setAgence(SocieteController.getMyAgence());
                mail.setType("html");
                mailsAEnvoyer.add(mail);

                EnvoiMail.envoyer(mail, true);
                DevisAssurance devisAssurance = new DevisAssurance(
                    SocieteController.getMySociete().getRaisonSociale(),
                    "Lot : Devis locataire",
                    LocalDate.now()
                );
                DAOFactory.getDevisAssuranceDAO().create(devisAssurance);
                MyAlert myAlert1 = new MyAlert(
                    Alert.AlertType.INFORMATION,
                    "Demande de devis envoyé",
                    ButtonType.OK
                );
                myAlert1.showAndWait();
            } catch (Exception ex) {
                // The original exception is replaced by one with a fixed message, while its stack
                // trace is copied over for the error dialog.
                Exception e = new Exception("Erreur lors de l'envoi du mail.");
                e.setStackTrace(ex.getStackTrace());
                ExceptionManager.showException(e);
            }
        } else {
            MyAlert myAlert2 = new MyAlert(
                Alert.AlertType.INFORMATION,
                "La demande de devis n'a pas été envoyé",
                ButtonType.OK
            );
            myAlert2.showAndWait();
        }
    }
}
