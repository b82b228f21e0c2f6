/*
 * Drives the company form: it fills the fields from the shared static mySociete, lets the user
 * edit contact data, fiscal-year dates, API identifiers, logo and lot counts, and writes the
 * changes back. initialize wires the postal-code lookup, the layout and the validators, and only
 * then fills the form. ajouter replaces the company and the current agence with empty objects.
 * valider copies the fields into mySociete and saves it directly when this instance is the server;
 * a non-server instance instead sends an update Action over the network, and a create there writes
 * nothing. Afterwards the same contact fields are mirrored into the agence. The logo always lives
 * as one logo.png under the main directory's images/societe/pdf folder, and the lot tab builds a
 * request code and reads back a nine-digit reply.
 */
package fr.evlanex.gestion.societe;

import fr.evlanex.api.Controller.ApiController;
import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.licence.LicenceController;
import fr.evlanex.app.licence.key.LicenceProvider;
import fr.evlanex.app.licence.lot.LotProvider;
import fr.evlanex.app.licence.lot.LotReceiver;
import fr.evlanex.app.licence.security.KeyManager;
import fr.evlanex.app.licence.security.PlainLicence;
import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.reseau.Action;
import fr.evlanex.app.reseau.ReseauController;
import fr.evlanex.app.sidebar.SidebarController;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.PasswordFieldLimited;
import fr.evlanex.app.tools.TextAreaLimited;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.journal.Journal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * FXML Controller class
 *
 */
public class SocieteController extends FicheController {

    // gpFiche
    @FXML
    private GridPane gpFiche;

    // tabPaneDetails
    @FXML
    private TabPane tabPaneDetails;

    // tabCoordonnees
    @FXML
    private Tab tabCoordonnees;
    @FXML
    private GridPane gpDetails;
    @FXML
    private TextField tfRaisonSociale;
    @FXML
    private TextField tfAdresse1;
    @FXML
    private TextField tfAdresse2;
    @FXML
    private TextField tfAdresse3;
    @FXML
    private TextField tfCP;
    @FXML
    private TextField tfTel;
    @FXML
    private TextField tfFax;
    @FXML
    private TextField tfSiteWeb;
    @FXML
    private TextAreaLimited tfObservations;
    @FXML
    private Label lblError;
    @FXML
    private Button btnSupprimer;
    @FXML
    private Button btnAnnuler;
    @FXML
    private Button btnValider;
    @FXML
    private ComboBox<String> cbxVille;
    @FXML
    private TextField tfChemin;
    @FXML
    private CheckBox cbModeHuissier;

    // tabParametres
    @FXML
    private Tab tabParametres;
    @FXML
    private GridPane gpParam;
    @FXML
    private DatePickerSmart dpExerciceComptableDu;
    @FXML
    private DatePickerSmart dpExerciceComptableAu;

    // tabAjoutLots
    @FXML
    private Tab tabAjoutLots;
    @FXML
    private GridPane gpAjoutLots;
    @FXML
    private TextFieldLimited tfActuelLots;
    @FXML
    private TextFieldLimited tfAjouterLots;
    @FXML
    private TextFieldLimited tfCodeLotEnvoyer;
    @FXML
    private TextFieldLimited tfCodeLotRecu;
    @FXML
    private Button btnGenererCodeLot;
    @FXML
    private ImageView imgvGenererCodeLot;
    @FXML
    private Button btnValiderCodeLot;
    @FXML
    private ImageView imgvValiderCodeLot;

    // tabLogoSociete
    @FXML
    private Button btnLogoSociete;
    @FXML
    private TextFieldLimited tfMail;
    @FXML
    private CheckBox cbxLogo;
    @FXML
    private Label lblX;
    @FXML
    private Label lblTailleLogo;
    @FXML
    private TextFieldLimited tfIcs;
    @FXML
    private TextFieldLimited tfLargeur;
    @FXML
    private TextFieldLimited tfHauteur;

    @FXML
    private Separator spLogoIden;

    @FXML
    private Button btnRedim;
    @FXML
    private CheckBox cbEtatsPerso;

    // Identifiants
    @FXML
    private TextFieldLimited tfIdApi;
    @FXML
    private PasswordFieldLimited tfMdpApi;

    @FXML
    public TextFieldLimited tfSiren;
    @FXML
    public Button btnConnexion;

    // My Société.
    private static Societe mySociete;

    // Classe SocieteDynamicController.
    private SocieteDynamicController societeDC;

    /**
     * Rebuilt each time validator() runs, which happens once in initialize and again in ajouter on
     * the cleared fields.
     */
    private SocieteValidatorController societeVC;

    /**
     * Replaced by a new ImageView every time a logo is shown, and always set as the graphic of
     * btnLogoSociete.
     */
    private ImageView imgvLogoSociete;
    /**
     * File picked in logoSociete but not yet copied to logo.png. It is null when nothing is
     * pending, and majLogoSociete clears it after a successful copy.
     */
    private File logoClient;
    /**
     * Set to true only when the network update throws. valider then returns before touching the
     * sidebar, the agence or the tab.
     */
    private boolean echecEnvoi;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The parent setup runs first, then listGp is filled so the parent's annuler, valider and
        // supprimer know which grids to clear.
        super.initialize(url, rb);
        addGridPanesToClear();

        eventForm();
        dynamicController();
        validator();
        // details runs after the listener and the validators are attached, so the values it puts
        // in the fields go through them. For example, setting a five-character postal code
        // triggers a city lookup.
        details();

        // The personalised-states box, the API identifier and password, and the connection button
        // are visible only to a user whose rank number is 1. For other ranks details still fills
        // these fields, but they stay hidden.
        cbEtatsPerso.setVisible(Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1);
        tfIdApi.setVisible(Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1);
        tfMdpApi.setVisible(Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1);
        btnConnexion.setVisible(Historique.getMyInstance().getUtilisateur().getRang().getNum() == 1);
    }

    /**
     * Ajout des gridpanes à vider.
     */
    @Override
    public void addGridPanesToClear() {
        listGp.add(gpDetails);
        listGp.add(gpParam);
    }

    /**
     * Gestion d'évenements pour remplir les champs automatiquement en écrivant
     * son code postal.
     *
     */
    @Override
    public void eventForm() {

        ChangeListener<String> findVille = new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only a text exactly five characters long starts a lookup. For example, "75001"
                // queries the cities, while "7500" or "750011" leaves the previous list in place.
                if (newValue.length() == 5) {
                    cbxVille.setItems(FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newValue)));
                    // The first city found becomes the selection. When the query returns nothing,
                    // no item is selected, and majObjSociete later stores an empty city.
                    cbxVille.getSelectionModel().selectFirst();
                }
            }

        };

        tfCP.textProperty().addListener(findVille);
    }

    /**
     * Classe SocieteDynamicController.
     */
    @Override
    public void dynamicController() {
        societeDC = new SocieteDynamicController();
        // The layout helper also receives listGp, together with the main grids and the coordinates
        // tab.
        societeDC.resizeForm(gpFiche, tabPaneDetails, tabCoordonnees, gpDetails, listGp);
        // A maximum preferred width lets the separator and the connection button stretch to the
        // full width of their cell.
        spLogoIden.setPrefWidth(Double.MAX_VALUE);
        btnConnexion.setPrefWidth(Double.MAX_VALUE);
    }

    /**
     * Créer et valide les contrôles.
     *
     */
    @Override
    public void validator() {
        // Only company name, first address line, postal code, phone and API identifier are given
        // to the validator. Errors are reported in lblError and can block btnValider.
        societeVC = new SocieteValidatorController(tfRaisonSociale, tfAdresse1, tfCP, tfTel, tfIdApi);
        societeVC.createValidatorControls();
        societeVC.validateControls(lblError, btnValider);
    }

    /**
     * Envoyer un afficheur des détails.
     *
     */
    public void details() {

        // Without a current company nothing is filled, and the form keeps whatever it already
        // shows.
        if (getMySociete() != null) {

            super.details(tabPaneDetails);

            tfRaisonSociale.setText(mySociete.getRaisonSociale());
            tfAdresse1.setText(mySociete.getAdresse1());
            tfAdresse2.setText(mySociete.getAdresse2());
            tfAdresse3.setText(mySociete.getAdresse3());
            // Setting the postal code fires findVille, which reloads the city list and selects its
            // first entry; the next line then overrides that with the stored city.
            tfCP.setText(mySociete.getCP());
            cbxVille.setValue(mySociete.getVille());
            tfTel.setText(mySociete.getTelephone());
            tfFax.setText(mySociete.getFax());
            tfSiteWeb.setText(mySociete.getSiteWeb());
            // The mail is read from the current agence, not from the company. majObjSociete does
            // not store it, and valider writes it back to the agence through
            // copierFormulaireDansAgence.
            tfMail.setText(AgenceController.getAgence().getMail());
            tfObservations.setText(mySociete.getObservations());
            cbModeHuissier.setSelected(mySociete.isModeHuissier());
            // Display text only, built from the company's database folder under BD/Societes and
            // its documents folder under the configured documents path. majObjSociete never reads
            // it back.
            tfChemin.setText("Base de données : " + File.separator + "BD" + File.separator + "Societes" + File.separator + mySociete.getCheminBd() + " - Documents : " + Parametre.getMyInstance().getCheminDocuments() + File.separator + mySociete.getCheminDoc());
            // The DATEMIN and DATEMAX bounds are shown as empty pickers. majObjSociete stores the
            // picker values as they are, with no mapping back to these bounds.
            dpExerciceComptableDu.setValue(mySociete.getDebutExerciceComptable().equals(UtilForm.DATEMIN) ? null : mySociete.getDebutExerciceComptable());
            dpExerciceComptableAu.setValue(mySociete.getFinExerciceComptable().equals(UtilForm.DATEMAX) ? null : mySociete.getFinExerciceComptable());
            tfIdApi.setText(mySociete.getCRM_idAgenda());
            tfMdpApi.setText(mySociete.getCRM_mdp());

            cbEtatsPerso.setSelected(mySociete.isEtatsPerso());
            cbxLogo.setSelected(mySociete.isLogoActive());
            tfIcs.setText(mySociete.getIcs());
            tfSiren.setText(mySociete.getSiren());

            // The current maximum number of lots, padded to at least two digits: 5 shows as "05"
            // and 120 as "120".
            tfActuelLots.setText(String.format("%02d", LicenceController.getMaxLotsSociete(mySociete.getNum())));

            // The logo editing controls are disabled whenever the company's logo is inactive.
            gestionEditionLogo(!mySociete.isLogoActive());
            // The default image is set first. gestionLogo replaces it only when the logo is active
            // and logo.png exists.
            imgvLogoSociete = new ImageView("fr/evlanex/app/image/glyphicons/default-logo.png");
            imgvLogoSociete.setFitHeight(150.0d);
            imgvLogoSociete.setFitWidth(150.0d);
            btnLogoSociete.setGraphic(imgvLogoSociete);
            if (mySociete.isLogoActive()) {
                gestionLogo();
            }
        }
    }

    /**
     * Envoyer un afficheur d'ajout.
     *
     */
    public void ajouter() {

        super.ajouter(tabPaneDetails);
        tabPaneDetails.setVisible(true);

        resetForm();

        // Both the static company and the current agence are replaced with empty objects. valider
        // fills them later from the fields cleared just above.
        mySociete = new Societe();
        AgenceController.setAgence(new Agence());

        // A new company defaults to the current calendar year, from 1 January to 31 December.
        dpExerciceComptableDu.setValue(LocalDate.of(LocalDate.now().getYear(), Month.JANUARY, 1));
        dpExerciceComptableAu.setValue(LocalDate.of(LocalDate.now().getYear(), Month.DECEMBER, 31));

        // The lot tab stays disabled while a company is being created.
        tabAjoutLots.setDisable(true);

        validator();

        // If a logo.png is already on disk, a new company shows that image and its size in the
        // width and height fields. Otherwise it shows the default image at 150 by 150.
        File logo = new File(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");

        if (logo.exists()) {
            detailsLogoSociete(logo);
            detailsTailleLogo(logo);
        } else {
            imgvLogoSociete = new ImageView("fr/evlanex/app/image/glyphicons/default-logo.png");
            imgvLogoSociete.setFitHeight(150.0d);
            imgvLogoSociete.setFitWidth(150.0d);
            btnLogoSociete.setGraphic(imgvLogoSociete);
        }
    }

    /**
     * Crée ou met à jour la société, directement sur le serveur ou via le
     * réseau.
     *
     */
    @Override
    protected void updateOrCreate() {

        // The flag is reset before each attempt, so an earlier failure does not block a later
        // save.
        echecEnvoi = false;
        // The fields, and any pending logo, are copied into mySociete before any write. This copy
        // may also shrink logo.png.
        majObjSociete();

        // On create, the company is written only when this instance is the server.
        if (action.equals("create")) {

            if (Parametre.getMyInstance().getIsServeur()) {
                // The object returned by the DAO replaces mySociete. Later steps such as
                // selectSocieteCbx and initLotsSociete therefore work on the returned object.
                mySociete = DAOFactory.getSocieteDAO().create(mySociete);
            }

        } else {

            if (Parametre.getMyInstance().getIsServeur()) {
                mySociete = DAOFactory.getSocieteDAO().update(mySociete);
            } else {

                // Création d'un objet Action et envoi de celui-ci via le
                // réseau pour appliquer la
                // méthode adéquate sur le serveur.
                Action act = new Action(Societe.class.getName(), DAOFactory.getSocieteDAO().getClass().getName(), "update", mySociete, false);
                try {
                    ReseauController.getMyInstance().envoiDeCommande(act);
                } catch (Exception ex) {
                    // On a send failure, the error is shown with the original exception attached.
                    // The flag then makes valider stop and leave the tab open.
                    echecEnvoi = true;
                    ExceptionManager.showException(new Exception("Echec de la mise a jour des données. \n Code : 1-4", ex));
                }

            }
        }

    }

    /**
     * Annuler l'afficheur.
     *
     */
    @FXML
    public void annuler() {

        super.annuler(tabPaneDetails, listGp);

        // After the parent cancels, the company tab is closed, the first company is selected and
        // the buttons are reset for the user's rank.
        sidebarC.fermerOnglet("SOCIETE");
        sidebarC.selectFirstSociete();
        sidebarC.gestionRang();
        sidebarC.btnDefault();
    }

    /**
     * Valider l'afficheur.
     *
     */
    @FXML
    public void valider() {

        updateOrCreate();
        if (echecEnvoi) {
            return;
        }
        // The sidebar company list is refreshed before mySociete is selected in it, so a newly
        // created company is already present.
        sidebarC.majComboBoxSociete();
        sidebarC.fermerOnglet("SOCIETE");
        sidebarC.selectSocieteCbx(mySociete);
        sidebarC.gestionRang();

        /*
         * Écriture de la base Agence (qui est synchronisée avec les données de
         * l'onglet Société).
         */
        if (action.equals("create")) {

            // Initialisation de la table agence.
            AgenceController.setAgence(new Agence());

            // The fields are copied into the fresh agence before the DAO create, because
            // copierFormulaireDansAgence writes into whatever agence AgenceController currently
            // holds.
            copierFormulaireDansAgence();
            DAOFactory.getAgenceDAO().create(AgenceController.getAgence());

            // Only when a company is created in huissier mode: the chart of accounts is switched,
            // bank journal "51" is created with empty bank details, and the company's lots are
            // initialised.
            if (mySociete.isModeHuissier()) {
                DAOFactory.getPlanComptableDAO().switchPlanComptableHuissier();

                Journal journalBanque51 = new Journal();
                journalBanque51.setCode("51");
                journalBanque51.setLib("Banque office");
                journalBanque51.setNoLiaisonReddition(false);
                journalBanque51.setReglementDirectProprietaire(false);
                journalBanque51.setJournalBanque(true);
                journalBanque51.setSocieteEmettrice("");
                journalBanque51.setDomiciliationBanque("");
                journalBanque51.setCodeBanque("");
                journalBanque51.setCodeGuichet("");
                journalBanque51.setClefRIB("");
                journalBanque51.setCodeBIC("");
                journalBanque51.setCodeIBAN("");
                journalBanque51.setIdentifiantSEPA("");
                journalBanque51.setNumeroCompte("");
                // The counterpart account is looked up by the number "512000" with the second key
                // "00000000".
                journalBanque51.setCompteDeContrepartie(DAOFactory.getPlanComptableDAO().find("512000", "00000000"));

                DAO<Journal> myJournalDao = DAOFactory.getJournalDAO();
                myJournalDao.create(journalBanque51);

                LicenceController.initLotsSociete(mySociete.getNum());
            }
        }

        // On update, the agence is overwritten from the form only while the multi-agence option is
        // off. With that option on, the agences keep their own data.
        if (action.equals("update") && !ListeOptions.getOptionsActivees().get(ListeOptions.MULTI_AGENCES)) {
            copierFormulaireDansAgence();
            DAOFactory.getAgenceDAO().update(AgenceController.getAgence());
        }

        // The agence list is refreshed in both the create and the update case.
        SidebarController.getMyInstance().majComboBoxAgence();

        // Setting action to "update" makes a later validation of the same form update the company
        // instead of creating it again.
        action = "update";

        super.valider(tabPaneDetails, listGp);

    }

    /**
     * Copies the form's name, address, phones, web site, mail and observations into the agence.
     */
    private void copierFormulaireDansAgence() {
        // All values are written into AgenceController.getAgence(), so the caller must have set
        // the right agence first. The city is taken from the combo box value, not from its
        // selection.
        AgenceController.getAgence().setRaisonSociale(tfRaisonSociale.getText());
        AgenceController.getAgence().setAdresse1(tfAdresse1.getText());
        AgenceController.getAgence().setAdresse2(tfAdresse2.getText());
        AgenceController.getAgence().setAdresse3(tfAdresse3.getText());
        AgenceController.getAgence().setCP(tfCP.getText());
        AgenceController.getAgence().setVille(cbxVille.getValue());
        AgenceController.getAgence().setTelephone(tfTel.getText());
        AgenceController.getAgence().setFax(tfFax.getText());
        AgenceController.getAgence().setSiteWeb(tfSiteWeb.getText());
        AgenceController.getAgence().setMail(tfMail.getText());
        AgenceController.getAgence().setObservations(tfObservations.getText());
    }

    /**
     * Supprimer la société.
     *
     */
    @FXML
    public void supprimer() {

        // The parent removes mySociete through the company DAO and clears the grids. The tab is
        // then closed and the company list refreshed.
        super.supprimer(DAOFactory.getSocieteDAO(), mySociete, gpDetails, listGp);
        sidebarC.fermerOnglet("SOCIETE");
        sidebarC.majComboBoxSociete();
    }

    /**
     * Nothing changes when logo.png is missing; the image already on the button stays.
     */
    private void gestionLogo() {
        File logo = new File(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");
        if (logo.exists()) {
            detailsLogoSociete(logo);
            detailsTailleLogo(logo);
        }
    }

    private void detailsTailleLogo(File logo) {
        try {
            // ImageIO.read returns null for a file it cannot decode. The exception raised by the
            // next call is then reported through ExceptionManager, and the size fields keep their
            // old text.
            BufferedImage bimg = ImageIO.read(logo);
            int width = bimg.getWidth();
            int height = bimg.getHeight();
            tfLargeur.setText(Integer.toString(width));
            tfHauteur.setText(Integer.toString(height));
        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    private void detailsLogoSociete(File logo) {
        // The image is loaded through a "file:" URL and fitted with its ratio kept inside 150 by
        // 150; for example, a 300 by 100 image shows as 150 by 50.
        imgvLogoSociete = new ImageView("file:" + logo.getPath());
        imgvLogoSociete.setPreserveRatio(true);
        imgvLogoSociete.setFitHeight(150.0d);
        imgvLogoSociete.setFitWidth(150.0d);
        btnLogoSociete.setGraphic(imgvLogoSociete);
    }

    @FXML
    private void generateCodeLot(ActionEvent event) {

        // Text with anything other than digits is ignored without a message.
        if (tfAjouterLots.getText().matches("^[0-9]+$")) {
            int lotsDemandesInt = Integer.parseInt(tfAjouterLots.getText());
            // The count is converted to tens: a request for 30 lots becomes 3.
            if (lotsDemandesInt % 10 == 0) {
                lotsDemandesInt = lotsDemandesInt / 10;

                PlainLicence plainLicence = LicenceController.plainLicence;
                // The static agenda number is set from the current licence before
                // LotProvider.generate is called.
                KeyManager.numAgenda = plainLicence.getIdAgenda();
                // The current maximum lots are also counted in tens, so 20 lots becomes 2.
                int actuelsLotsInt = LicenceController.getMaxLotsSociete(mySociete.getNum()) / 10;
                String numLicence = String.format("%02d", plainLicence.getNumLicence());
                String actuelsLots = String.format("%02d", actuelsLotsInt);
                // The requested tens are not padded. Licence 3, 20 current lots, 30 requested and
                // company 1 give "03" + "02" + "3" + "01" = "030231", while 100 requested lots add
                // two digits, "10".
                String lotsDemandes = String.format("%01d", lotsDemandesInt);
                String numSociete = String.format("%02d", mySociete.getNum());
                String input = numLicence + actuelsLots + lotsDemandes + numSociete;
                tfCodeLotEnvoyer.setText(LotProvider.generate(input));

            } else {
                MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Vous ne pouvez demander que des multiples de 10 lots.", ButtonType.CLOSE);
                myAlert.showAndWait();
            }
        }

    }

    @FXML
    private void validerCodeLot(ActionEvent event) {

        // Only a reply made of exactly nine digits is accepted; any other text shows the
        // invalid-code alert.
        if (tfCodeLotRecu.getText().matches("^[0-9]+$") && tfCodeLotRecu.getText().length() == 9) {
            try {
                // The reply is read against the current licence, and the resulting licence is
                // encrypted. The lot count then shown is the one that licence holds for this
                // company.
                PlainLicence plainLicence = LotReceiver.readClient(tfCodeLotRecu.getText(), LicenceController.plainLicence);
                LicenceProvider.encryptLicence(plainLicence);
                int nbLots = plainLicence.findLotsParSociete(mySociete.getNum());
                MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Vous possédez désormais " + nbLots + " lots pour la société " + mySociete.getRaisonSociale() + ".", ButtonType.CLOSE);
                myAlert.showAndWait();
            } catch (Exception ex) {
                ExceptionManager.showException(ex);
            }

        } else {
            MyAlert myAlert = new MyAlert(Alert.AlertType.ERROR, "Code lot invalide.", ButtonType.CLOSE);
            myAlert.showAndWait();
        }
    }

    @FXML
    private void logoSociete(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

        fileChooser.setTitle("Choisir un logo pour la société");
        // showOpenDialog returns null when the user cancels, and in that case nothing changes.
        logoClient = fileChooser.showOpenDialog(new Stage());

        if (logoClient != null) {
            String extension = FilenameUtils.getExtension(logoClient.getName()).toLowerCase();

            // The extension check ignores case, so "Logo.PNG" is accepted. Other formats are
            // rejected and the pending file is dropped.
            if ("png".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension)) {
                detailsLogoSociete(logoClient);
                detailsTailleLogo(logoClient);

            } else {
                MyAlert myAlertFormatInvalide = new MyAlert(Alert.AlertType.ERROR, "Format de fichier incorrect (format supporté : jpg, png).", ButtonType.FINISH);
                myAlertFormatInvalide.showAndWait();
                logoClient = null;
            }
        }
    }

    @FXML
    private void redimLogoSociete(ActionEvent event) {

        // A pending chosen file is copied over logo.png first, so the resize applies to the newly
        // picked image.
        majLogoSociete();

        File logo = new File(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");

        if (logo.exists()) {

            String extension = FilenameUtils.getExtension(logo.getName()).toLowerCase();

            if ("png".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension)) {

                // Thumbnails.size fits the image inside the box while keeping its ratio; for
                // example, 500 by 200 into 250 by 250 gives 250 by 100. The size fields are then
                // refreshed with the real result.
                makeRedim(logo, Integer.parseInt(tfLargeur.getText()), Integer.parseInt(tfHauteur.getText()));

                detailsLogoSociete(logo);
                detailsTailleLogo(logo);

            } else {
                MyAlert myAlertFormatInvalide = new MyAlert(Alert.AlertType.ERROR, "Format de fichier incorrect (format supporté : jpg, png).", ButtonType.FINISH);
                myAlertFormatInvalide.showAndWait();

            }

        }

    }

    @FXML
    private void desactiverLogo(ActionEvent actionEvent) {
        // Ticking the box enables the logo controls and shows logo.png if it exists. Unticking
        // disables the controls but leaves the current image on the button.
        gestionEditionLogo(!cbxLogo.isSelected());
        if(cbxLogo.isSelected())
            gestionLogo();
    }

    /**
     * Tests les identifiants indiqués dans les contrôles.
     *
     * @param actionEvent
     */
    public void checkIdentifiants(ActionEvent actionEvent) {
        // The raw texts of the identifier and password fields are passed on for the test.
        ApiController.getApiController().checkIdentifiants(tfIdApi.getText(), tfMdpApi.getText());
    }

    /**
     * My Société.
     *
     * @return Objet société.
     */
    public static Societe getMySociete() {
        return mySociete;
    }

    /**
     * My Agence.
     *
     * @return Objet agence.
     */
    // Récupération de l'agence numéro 1.
    public static Agence getMyAgence() {
        // The agence with number 1 is always read from the database, not the agence held by
        // AgenceController.
        return DAOFactory.getAgenceDAO().find(1);
    }

    public static void setMySociete(Societe mySociete) {
        SocieteController.mySociete = mySociete;
    }

    private void majObjSociete() {

        mySociete.setRaisonSociale(tfRaisonSociale.getText());
        mySociete.setAdresse1(tfAdresse1.getText());
        mySociete.setAdresse2(tfAdresse2.getText());
        mySociete.setAdresse3(tfAdresse3.getText());
        mySociete.setCP(tfCP.getText());
        // The selected item is read, not the editable value. Without a selection, an empty city is
        // stored.
        String ville = cbxVille.getSelectionModel().getSelectedItem();
        mySociete.setVille(ville == null ? "" : ville);
        mySociete.setTelephone(tfTel.getText());
        mySociete.setFax(tfFax.getText());
        mySociete.setSiteWeb(tfSiteWeb.getText());
        mySociete.setObservations(tfObservations.getText());
        mySociete.setDebutExerciceComptable(dpExerciceComptableDu.getValue());
        mySociete.setFinExerciceComptable(dpExerciceComptableAu.getValue());
        mySociete.setModeHuissier(cbModeHuissier.isSelected());
        mySociete.setEtatsPerso(cbEtatsPerso.isSelected());
        mySociete.setCRM_idAgenda(tfIdApi.getText());
        mySociete.setCRM_mdp(tfMdpApi.getText());

        mySociete.setLogoActive(cbxLogo.isSelected());
        mySociete.setIcs(tfIcs.getText());
        mySociete.setSiren(tfSiren.getText());

        // With the logo active, a pending file is copied first. Then a logo.png wider or taller
        // than 250 is shrunk into 250 by 250; for example, 600 by 300 becomes 250 by 125, and the
        // resize shows an information alert.
        if (mySociete.isLogoActive()) {
            if (logoClient != null) {
                majLogoSociete();
            }

            File logo = new File(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");

            if (logo.exists()) {
                try {
                    BufferedImage bimg = ImageIO.read(logo);
                    int width = bimg.getWidth();
                    int height = bimg.getHeight();
                    if (width > 250 || height > 250) {
                        makeRedim(logo, 250, 250);
                    }
                } catch (IOException ex) {
                    ExceptionManager.showException(ex);
                }
            }
        }
    }

    /**
     * The text fields, mail, identifiers and checkboxes are cleared. Dates and lots keep their
     * values.
     */
    private void resetForm() {
        tfRaisonSociale.setText("");
        tfAdresse1.setText("");
        tfAdresse2.setText("");
        tfAdresse3.setText("");
        tfCP.setText("");
        cbxVille.setValue("");
        tfTel.setText("");
        tfFax.setText("");
        tfSiteWeb.setText("");
        tfObservations.setText("");
        tfChemin.setText("");
        tfMail.setText("");
        tfIcs.setText("");
        tfSiren.setText("");
        tfIdApi.setText("");
        tfMdpApi.setText("");
        cbModeHuissier.setSelected(false);
        cbEtatsPerso.setSelected(false);
        cbxLogo.setSelected(false);
        gestionEditionLogo(true);
    }

    private void majLogoSociete() {
        // The copy overwrites logo.png. logoClient is cleared only after a successful copy, so
        // after a failure the file stays pending.
        if (logoClient != null) {
            try {
                File logo = new File(InitLogiciel.mainDir + File.separator + "images" + File.separator + "societe" + File.separator + "pdf" + File.separator + "logo.png");
                FileUtils.copyFile(logoClient, logo);
                logoClient = null;
            } catch (IOException ex) {
                ExceptionManager.showException(ex);
            }
        }
    }

    private void makeRedim(File logo, int largeur, int hauteur) {
        try {
            // The result is always written as PNG over the same file, so even a copied jpg ends up
            // re-encoded under the name logo.png.
            Thumbnails.of(new File[]{logo})
                    .size(largeur, hauteur)
                    .outputFormat("png")
                    .toFile(logo);

            MyAlert myAlertRedim = new MyAlert(Alert.AlertType.INFORMATION, "Le logo a été redimensionné.", ButtonType.FINISH);
            myAlertRedim.showAndWait();

        } catch (Exception ex) {
            ExceptionManager.showException(ex);
        }
    }

    /**
     * Passing true disables the logo button, the size labels and fields, and the resize button;
     * passing false enables them.
     */
    private void gestionEditionLogo(boolean disable) {
        btnLogoSociete.setDisable(disable);
        lblTailleLogo.setDisable(disable);
        lblX.setDisable(disable);
        btnRedim.setDisable(disable);
        tfHauteur.setDisable(disable);
        tfLargeur.setDisable(disable);
    }

    private void telechargerEtats(ActionEvent event) {
    }

    @Override
    public void historiqueUtilisateur() {
    }

    @Override
    protected void majComboBox() {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    protected void factoryDAO() {
    }
}
