/*
 * Drives a JavaFX form for the secondary people attached to a main record: co-tenants of the
 * current tenant when the mode is "colocataires", and in any other mode (the code names
 * "indivisaires" and "cautionnaires") secondary Proprietaire records of the current owner. init
 * must run first: it links the coordinates, bank account and mail sub-controllers to this
 * controller, shares the country field and installs validators for the mode. Picking an entry
 * calls details, which loads the person through the DAO and points every sub-controller at it,
 * while ajouter builds a new object instead. valider then has the sub-controllers write the form
 * into that shared object, persists it through updateOrCreate, creates the document folder of a
 * new record and reloads the list.
 */
package fr.evlanex.gestion.personne;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CompteBancairePersonneController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.components.MailPersonneController;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.organisme.Organisme;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.proprietaire.ProprietaireController;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class PersonneBisController extends FicheController {

    @FXML
    private Label lblTitre;

    @FXML
    private ComboBox<MyIdentifiant> cbxPersonneBis;

    @FXML
    private Button btnAjouterPersonneBis;

    @FXML
    private ImageView imgvAjouterPersonneBis;

    /**
     * ACCORDION
     */
    @FXML
    private Accordion accPersonneBis;

    @FXML
    private TitledPane tpCoordonneesPersonneBis;

    @FXML
    private TitledPane tpDocPersonneBis;

    @FXML
    private TitledPane tpMailPersonneBis;

    @FXML
    private TitledPane tpCompteBancairePersonneBis;

    @FXML
    private GridPane gpButton;

    @FXML
    private Button btnExportDOC;

    @FXML
    private Button btnMail;

    @FXML
    private ImageView imgvMail;

    @FXML
    public TextFieldLimited tfPourcentage;

    @FXML
    private CheckBox chkAgencePayeeDirectement;

    @FXML
    private ComboBox<Organisme> cbxOrganisme;

    @FXML
    private TextFieldLimited tfMontantCAF;

    @FXML
    private TextFieldLimited tfNumAllocataireCAF;

    @FXML
    private GridPane gpCAF;

    @FXML
    private ComboBox<Integer> cbxJoursPrelevement;

    @FXML
    private DatePickerSmart dpDateSignatureMandatPrelevement;

    @FXML
    private TextFieldLimited tfRum;

    /**
     * Shown only in "colocataires" mode; its handler, recopierFicheInfo, copies this person's
     * coordinates into the main tenant's receipt fields.
     */
    public Button btnRecopierFicheInfo;

    /**
     * Main tenant whose co-tenants are listed; used only when the mode is "colocataires".
     */
    public LocataireController locataireController;

    /**
     * Main owner whose secondary people are listed; used in every mode other than "colocataires".
     */
    public ProprietaireController proprietaireController;

    public CoordonneesController coordonneesPersonneBisController;

    public CompteBancairePersonneController compteBancairePersonneBisController;

    public MailPersonneController mailPersonneBisController;

    public DocumentController documentPersonneBisController;

    /**
     * Object being shown or created in "colocataires" mode; the sub-controllers receive the same
     * reference through reaffecterPersonne, so replacing it needs a new call to that method.
     */
    public Locataire myLocataireBis;

    public Proprietaire myProprietaireBis;

    public List<MyIdentifiant> listePersonne;

    /**
     * Title of the form and the switch between the tenant and owner branches; every comparison
     * lowercases it first, so "Colocataires" and "colocataires" behave the same.
     */
    public String mode = "";

    /**
     * Call order matters: each sub-controller gets controllerParent before its own init runs. mode
     * is stored before validator because validator picks its field set by mode. The bank account
     * controller reuses the coordinates controller's country field, so both read one control.
     */
    public void init(String mode) {
        eventForm();
        dynamicController();
        addGridPanesToClear();
        coordonneesPersonneBisController.controllerParent = this;
        compteBancairePersonneBisController.controllerParent = this;
        mailPersonneBisController.controllerParent = this;
        coordonneesPersonneBisController.init();
        compteBancairePersonneBisController.init();
        mailPersonneBisController.init();
        compteBancairePersonneBisController.tfPays = coordonneesPersonneBisController.tfPays;
        coordonneesPersonneBisController.cbxAgence.setDisable(true);
        this.mode = mode;
        validator();
        lblTitre.setText(mode);
        this.action = "update";
        // CAF fields and the copy button are only shown for co-tenants, and the payment type combo
        // is locked for "indivisaires".
        gpCAF.setVisible(mode.toLowerCase().equals("colocataires"));
        btnRecopierFicheInfo.setVisible(mode.toLowerCase().equals("colocataires"));
        compteBancairePersonneBisController.cbxTypePaiement.setDisable(mode.toLowerCase().equals("indivisaires"));
    }

    @FXML
    public void details() {
        // Hides the form first, so an empty selection (selected index -1) leaves it hidden and
        // skips every load below.
        afficherForm(false);
        if (!cbxPersonneBis.getSelectionModel().isSelected(-1)) {
            super.details(accPersonneBis);
            if (mode.toLowerCase().equals("colocataires"))
                myLocataireBis = DAOFactory.getLocataireDAO().find(cbxPersonneBis.getSelectionModel().getSelectedItem().getPerNum());
            else
                myProprietaireBis = DAOFactory.getProprietaireDAO().find(cbxPersonneBis.getSelectionModel().getSelectedItem().getPerNum());
            // Must follow the DAO lookup so the sub-controllers fill themselves from the freshly
            // loaded person rather than the previous one.
            reaffecterPersonne();
            coordonneesPersonneBisController.details();
            compteBancairePersonneBisController.details();
            mailPersonneBisController.details();
            if (mode.toLowerCase().equals("colocataires")) {
                // Both branches build the document path under the "Proprietaires" segment, the
                // same segment createFolder uses when the folder is made.
                documentPersonneBisController.fill(File.separator + "Proprietaires" + myLocataireBis.getDossier());
                detailsLocataire();
            } else {
                documentPersonneBisController.fill(File.separator + "Proprietaires" + myProprietaireBis.getDossier());
                detailsProprietaire();
            }
            // Mail and document panes are enabled only here, for a stored person; ajouter disables
            // them again for a new one.
            tpMailPersonneBis.setDisable(false);
            tpDocPersonneBis.setDisable(false);
            btnMail.setDisable(false);
            afficherForm(true);
        }
    }

    @FXML
    public void ajouter(ActionEvent actionEvent) {
        // In "colocataires" mode the new co-tenant is linked to the main tenant and starts with
        // its address and the first payment type; in the other modes it is only linked to the main
        // owner.
        super.ajouter(accPersonneBis);
        if (mode.toLowerCase().equals("colocataires")) {
            myLocataireBis = new Locataire();
            myLocataireBis.setPersonnePrincipale(locataireController.myLocataire);
            coordonneesPersonneBisController.tfAdresse1.setText(locataireController.myLocataire.getAdresse1());
            coordonneesPersonneBisController.tfAdresse2.setText(locataireController.myLocataire.getAdresse2());
            coordonneesPersonneBisController.tfAdresse3.setText(locataireController.myLocataire.getAdresse3());
            coordonneesPersonneBisController.tfCp.setText(locataireController.myLocataire.getCP());
            coordonneesPersonneBisController.cbxVille.setValue(locataireController.myLocataire.getVille());
            compteBancairePersonneBisController.cbxTypePaiement.getSelectionModel().selectFirst();
        } else {
            myProprietaireBis = new Proprietaire();
            myProprietaireBis.setPersonnePrincipale(proprietaireController.myProprio);
        }
        // Setting this text fires the percentage listener, which reads myLocataireBis or
        // myProprietaireBis. The new object must therefore be created before this line.
        tfPourcentage.setText("0");
        coordonneesPersonneBisController.cbxQualite.getSelectionModel().selectFirst();
        // A new empty bank account is set so updateOrCreate can attach it to the person once that
        // person has been created.
        compteBancairePersonneBisController.myCompteBancaire = new CompteBancaire();
        action = "create";
        tpMailPersonneBis.setDisable(true);
        tpDocPersonneBis.setDisable(true);
        btnMail.setDisable(true);
        afficherForm(true);
        validator();
        // Points the sub-controllers at the new object, so their majObj calls in updateOrCreate
        // write into it rather than the last person shown.
        reaffecterPersonne();
    }

    @FXML
    public void supprimer(ActionEvent actionEvent) {

        // The suffix completes "ce" in the prompt, giving "ce colocataire", "ce cautionnaire" or
        // "cet indivisaire".
        String txt = "";
        if (mode.toLowerCase().equals("colocataires"))
            txt = " colocataire";
        else if (mode.toLowerCase().equals("cautionnaires"))
            txt = " cautionnaire";
        else
            txt = "t indivisaire";

        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous vraiment archiver ce" + txt + " ?", ButtonType.NO, ButtonType.YES);
        myAlert.showAndWait();
        if (myAlert.getResult().equals(ButtonType.YES)) {
            // Deletion always goes through the generic person DAO, whatever the mode, while the
            // prompt speaks of archiving.
            if (mode.toLowerCase().equals("colocataires"))
                DAOFactory.getPersonneDAO().delete(myLocataireBis);
            else
                DAOFactory.getPersonneDAO().delete(myProprietaireBis);
            // Clears the registered grid panes and collapses the accordion, then reloads the list
            // so the removed person disappears from it.
            super.annuler(accPersonneBis, listGp);
            afficherForm(false);
            majComboBox();
        }
    }

    @FXML
    public void annuler(ActionEvent actionEvent) {
        super.annuler(accPersonneBis, listGp);
        resetForm();
    }

    @FXML
    public void valider(ActionEvent actionEvent) {
        // lblError is filled by the validators and the percentage listener; any text there blocks
        // saving.
        if (this.lblError.getText().equals("")) {
            updateOrCreate();
            majComboBox();
            resetForm();
        }
    }

    @FXML
    private void publipostage(ActionEvent actionEvent) {
    }

    @FXML
    private void envoyerMail(ActionEvent actionEvent) {
        // The mail dialog is addressed only to the person on screen: the recipient list is
        // replaced by a new one holding that single person, and a null Mail is passed to details.
        super.envoiMail(this, "Detail mail");
        mailC.setListeDestinataires(new ArrayList<>());
        if (mode.toLowerCase().equals("colocataires"))
            mailC.getListeDestinataires().add(myLocataireBis);
        else
            mailC.getListeDestinataires().add(myProprietaireBis);
        mailC.details((Mail) null);
    }

    public void afficherForm(Boolean bol) {
        accPersonneBis.setVisible(bol);
        gpButton.setVisible(bol);
    }

    @Override
    public void majComboBox() {
        // In "colocataires" mode the organisms and the direct debit days are also reloaded; the
        // day list is cleared first, so repeated calls always leave exactly the days 1 to 30.
        cbxPersonneBis.getItems().clear();
        if (mode.toLowerCase().equals("colocataires")) {
            cbxPersonneBis.setItems(FXCollections.observableList(DAOFactory.getPersonneDAO().getListeBy(locataireController.myLocataire.getNum())));
            cbxOrganisme.setItems(FXCollections.observableList(DAOFactory.getOrganismeDAO().getListeObj()));
            cbxJoursPrelevement.getItems().clear();
            for (int i = 1; i <= 30; i++) {
                cbxJoursPrelevement.getItems().add(i);
            }
            cbxJoursPrelevement.getSelectionModel().selectFirst();
        } else {
            cbxPersonneBis.setItems(FXCollections.observableList(DAOFactory.getPersonneDAO().getListeBy(proprietaireController.myProprio.getNum())));
        }
    }

    @Override
    protected void addGridPanesToClear() {
        // listGp is the set of grid panes that annuler on the parent class receives when the form
        // is cancelled or after a deletion.
        listGp.add(coordonneesPersonneBisController.gpPersonne);
        listGp.add(compteBancairePersonneBisController.gpCompteBancaire);
        listGp.add(mailPersonneBisController.gpMails);
        listGp.add(documentPersonneBisController.gpDocs);
        listGp.add(gpCAF);
    }

    @Override
    protected void dynamicController() {
        cbxPersonneBis.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    protected void validator() {
        // Both validators cover the same name, address, email, phone and bank fields; only the
        // co-tenant one also checks the CAF amount. Each ties its result to lblError and
        // btnValider.
        if (mode.toLowerCase().equals("colocataires")) {
            CollocataireValidatorController collocataireVC = new CollocataireValidatorController(coordonneesPersonneBisController.tfNom,
                    coordonneesPersonneBisController.tfCp, coordonneesPersonneBisController.tfAdresse1, coordonneesPersonneBisController.cbxVille,
                    coordonneesPersonneBisController.tfEmail1, coordonneesPersonneBisController.tfEmail2, coordonneesPersonneBisController.tfEmail3,
                    coordonneesPersonneBisController.tfEmail4, coordonneesPersonneBisController.tfTelephone1, coordonneesPersonneBisController.tfTelephone2,
                    coordonneesPersonneBisController.tfTelephone3, coordonneesPersonneBisController.tfTelephone4, compteBancairePersonneBisController.tfCodeBanque,
                    compteBancairePersonneBisController.tfCodeGuichet, compteBancairePersonneBisController.tfNumCompte, compteBancairePersonneBisController.tfCleRib,
                    compteBancairePersonneBisController.tfIban, tfMontantCAF, compteBancairePersonneBisController.tfBic);
            collocataireVC.createValidatorControls();
            collocataireVC.validateControls(lblError, btnValider);
        } else {
            IndivisaireValidatorController indivisaireVC = new IndivisaireValidatorController(coordonneesPersonneBisController.tfNom,
                    coordonneesPersonneBisController.tfCp, coordonneesPersonneBisController.tfAdresse1, coordonneesPersonneBisController.cbxVille,
                    coordonneesPersonneBisController.tfEmail1, coordonneesPersonneBisController.tfEmail2, coordonneesPersonneBisController.tfEmail3,
                    coordonneesPersonneBisController.tfEmail4, coordonneesPersonneBisController.tfTelephone1, coordonneesPersonneBisController.tfTelephone2,
                    coordonneesPersonneBisController.tfTelephone3, coordonneesPersonneBisController.tfTelephone4, compteBancairePersonneBisController.tfCodeBanque,
                    compteBancairePersonneBisController.tfCodeGuichet, compteBancairePersonneBisController.tfNumCompte, compteBancairePersonneBisController.tfCleRib,
                    compteBancairePersonneBisController.tfIban, compteBancairePersonneBisController.tfBic);
            indivisaireVC.createValidatorControls();
            indivisaireVC.validateControls(lblError, btnValider);
        }
    }

    @Override
    protected void eventForm() {
        // Keeps the account holder as name, a space, then first name; with name "X" and first name
        // "Y" the holder becomes "X Y". Either field triggers it.
        ChangeListener fillTitulaireCompte = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                compteBancairePersonneBisController.tfTitulaire.setText(coordonneesPersonneBisController.tfNom.getText() + " " + coordonneesPersonneBisController.tfPrenom.getText());
            }
        };
        coordonneesPersonneBisController.tfPrenom.textProperty().addListener(fillTitulaireCompte);
        coordonneesPersonneBisController.tfNom.textProperty().addListener(fillTitulaireCompte);

        // Reacts to whichever accordion pane the user opens; only the mail pane needs a refresh.
        accPersonneBis.expandedPaneProperty().addListener(new ChangeListener<TitledPane>() {
            @Override
            public void changed(ObservableValue<? extends TitledPane> observable, TitledPane oldValue, TitledPane newValue) {
                refreshTitledPaneSelected();
            }
        });

        // Le total des parts (personne principale et personnes bis) ne doit pas dépasser 100
        tfPourcentage.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    // Any parse failure or other exception in the block ends in the catch below,
                    // which disables the save button.
                    final BigDecimalCompta pourcentage = new BigDecimalCompta(newValue);
                    BigDecimalCompta total = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta pourcentagePersonne = new BigDecimalCompta(BigDecimal.ZERO);
                    if (mode.toLowerCase().equals("colocataires")) {
                        total = DAOFactory.getLocataireDAO().getTotalPourcentageColocation(locataireController.myLocataire);
                        // The DAO total is adjusted by the share stored on the object being
                        // edited. Example: total 70, stored share 20, new input 40 gives 40 + 70 -
                        // 20 = 90, accepted. Input 60 gives 110, above 100, and the message offers
                        // 100 - 70 + 20 = 50 as the maximum.
                        pourcentagePersonne = new BigDecimalCompta(myLocataireBis.getPourcentageColoc());
                    } else {
                        total = DAOFactory.getProprietaireDAO().getTotalPourcentageIndivisaire(proprietaireController.myProprio);
                        pourcentagePersonne = myProprietaireBis.getPourcentageIndivision();
                    }

                    // compareTo returns 1 only when the sum is strictly greater than 100, so a sum
                    // of exactly 100 is accepted.
                    if (pourcentage.add(total).subtract(pourcentagePersonne).compareTo(new BigDecimalCompta(100.0)) == 1) {
                        lblError.setText("Le pourcentage de part maximum autorisé est " + ((new BigDecimalCompta(100.0)).subtract(total)).add(pourcentagePersonne));
                        btnValider.setDisable(true);
                    } else {
                        tfPourcentage.setText(newValue);
                        lblError.setText("");
                        btnValider.setDisable(false);
                    }
                } catch (Exception e) {
                    lblError.setText("Saisir un pourcentage de part valide");
                    btnValider.setDisable(true);
                }
            }
        });

    }

    private void refreshTitledPaneSelected() {
        TitledPane titledPaneSelected = accPersonneBis.getExpandedPane();
        if (titledPaneSelected != null) {
            switch (titledPaneSelected.getText()) {
                case "MAILS":
                    // Mails are reloaded only for a stored person; in create mode there is nothing
                    // to fetch yet.
                    if (action.equals("update")) {
                        mailPersonneBisController.details();
                    }
                    break;
            }
        }
    }

    @Override
    protected void updateOrCreate() {
        // The sub-controllers write their fields first into the shared person and bank account
        // objects, then the mode-specific fields and the current agency are added.
        coordonneesPersonneBisController.majObj();
        compteBancairePersonneBisController.majObj();
        if (mode.toLowerCase().equals("colocataires")) {
            majObjLocataire();
            myLocataireBis.setAgence(AgenceController.getAgence());
        } else {
            majObjProprietaire();
            myProprietaireBis.setAgence(AgenceController.getAgence());
        }
        // An update saves the person and its existing bank account; a create must first store the
        // person, because the account is attached to the object the DAO returns.
        if (action.equals("update")) {
            if (mode.toLowerCase().equals("colocataires"))
                DAOFactory.getLocataireDAO().update(myLocataireBis);
            else
                DAOFactory.getProprietaireDAO().update(myProprietaireBis);
            DAOFactory.getCompteBancaireDAO().update(compteBancairePersonneBisController.myCompteBancaire);
        } else {
            if (mode.toLowerCase().equals("colocataires")) {
                // The new co-tenant's folder sits under the main tenant's folder in a "colocs"
                // subfolder and uses the main tenant's code; secondary owners use "indiv" and the
                // main owner's code.
                myLocataireBis.majDossier(myLocataireBis.getPersonnePrincipale().getDossier() + File.separator + "colocs", locataireController.myLocataire.getCode());
                myLocataireBis = DAOFactory.getLocataireDAO().create(myLocataireBis);
                compteBancairePersonneBisController.myCompteBancaire.setLaPersonne(myLocataireBis);
            } else {
                myProprietaireBis.majDossier(myProprietaireBis.getPersonnePrincipale().getDossier() + File.separator + "indiv", proprietaireController.myProprio.getCode());
                myProprietaireBis = DAOFactory.getProprietaireDAO().create(myProprietaireBis);
                compteBancairePersonneBisController.myCompteBancaire.setLaPersonne(myProprietaireBis);
            }
            DAOFactory.getCompteBancaireDAO().create(compteBancairePersonneBisController.myCompteBancaire);
            // Runs after create so myLocataireBis or myProprietaireBis holds the stored object and
            // its folder name.
            createFolder();
        }
        resetForm();
    }

    public void createFolder() {
        // The server path is the documents root, then the company's document folder, then
        // "Proprietaires", then the person's folder, matching the path details uses to list
        // documents.
        if (mode.toLowerCase().equals("colocataires"))
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "Proprietaires" + myLocataireBis.getDossier());
        else
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() + File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "Proprietaires" + myProprietaireBis.getDossier());
    }

    public void resetForm() {
        afficherForm(false);
        // Clearing the selection leaves the combo empty, so the next pick of any entry, including
        // the same one, is a change.
        cbxPersonneBis.getSelectionModel().select(-1);
    }

    /**
     * The three sub-controllers must always share the same object, otherwise the coordinates, mail
     * and bank account could be written to different people.
     */
    public void reaffecterPersonne() {
        if (mode.toLowerCase().equals("colocataires")) {
            coordonneesPersonneBisController.myPersonne = myLocataireBis;
            mailPersonneBisController.myPersonne = myLocataireBis;
            compteBancairePersonneBisController.myPersonne = myLocataireBis;
        } else {
            coordonneesPersonneBisController.myPersonne = myProprietaireBis;
            mailPersonneBisController.myPersonne = myProprietaireBis;
            compteBancairePersonneBisController.myPersonne = myProprietaireBis;
        }
    }

    public void majObjLocataire() {
        // The receipt month, the previous lease dates and the insurance dates come from the main
        // tenant; the previous rent and both deposits are set to zero for the co-tenant.
        myLocataireBis.setMoisQuittancement(locataireController.myLocataire.getMoisQuittancement());
        myLocataireBis.setLaQualiteQuittan(myLocataireBis.getQualite());
        myLocataireBis.setLoyerLocPrecedent(new BigDecimalCompta(BigDecimal.ZERO));
        myLocataireBis.setDepotGarantieAge(new BigDecimalCompta(BigDecimal.ZERO));
        myLocataireBis.setDepotGarantiePro(new BigDecimalCompta(BigDecimal.ZERO));
        myLocataireBis.setOrganisme(cbxOrganisme.getValue());
        myLocataireBis.setNumAllocataire(tfNumAllocataireCAF.getText());
        myLocataireBis.setAgencePayeeParOrga(chkAgencePayeeDirectement.isSelected());
        myLocataireBis.setMontantVerseParOrga(UtilForm.convertStringToBigDecimalCompta(tfMontantCAF.getText()));
        myLocataireBis.setDateDebutBailLocPrecedent(locataireController.myLocataire.getDateDebutBailLocPrecedent());
        myLocataireBis.setDateDernierReglementLocPrecedent(locataireController.myLocataire.getDateDernierReglementLocPrecedent());
        myLocataireBis.setAssDateAdh(locataireController.myLocataire.getAssDateAdh());
        myLocataireBis.setAssDateFin(locataireController.myLocataire.getAssDateFin());
        myLocataireBis.setPourcentageColoc(new BigDecimalCompta(tfPourcentage.getText()));
        // An empty date is stored as UtilForm.DATEMIN; detailsLocataire turns that value back into
        // an empty picker.
        if (dpDateSignatureMandatPrelevement.getValue() != null) {
            myLocataireBis.setDateSignatureMandatPrelevement(dpDateSignatureMandatPrelevement.getValue());
        } else {
            myLocataireBis.setDateSignatureMandatPrelevement(UtilForm.DATEMIN);
        }
        myLocataireBis.setRum(tfRum.getText());
        // The combo holds the days 1 to 30, so the stored day is the value picked, not its index.
        myLocataireBis.setJourPrelevement(cbxJoursPrelevement.getSelectionModel().getSelectedItem());
    }

    public void detailsLocataire() {
        cbxOrganisme.getSelectionModel().select(myLocataireBis.getOrganisme());
        tfNumAllocataireCAF.setText(myLocataireBis.getNumAllocataire());
        chkAgencePayeeDirectement.setSelected(myLocataireBis.isAgencePayeeParOrga());
        tfMontantCAF.setText(myLocataireBis.getMontantVerseParOrga().toString());
        tfPourcentage.setText(myLocataireBis.getPourcentageColoc().toString());
        coordonneesPersonneBisController.tfAdresse1.setText(myLocataireBis.getAdresse1());
        coordonneesPersonneBisController.tfAdresse2.setText(myLocataireBis.getAdresse2());
        coordonneesPersonneBisController.tfAdresse3.setText(myLocataireBis.getAdresse3());
        coordonneesPersonneBisController.tfCp.setText(myLocataireBis.getCP());
        coordonneesPersonneBisController.cbxVille.setValue(myLocataireBis.getVille());
        tfRum.setText(myLocataireBis.getRum());
        if (myLocataireBis.getDateSignatureMandatPrelevement().equals(UtilForm.DATEMIN)) {
            dpDateSignatureMandatPrelevement.setValue(null);
        } else {
            dpDateSignatureMandatPrelevement.setValue(myLocataireBis.getDateSignatureMandatPrelevement());
        }
        // A stored day of 0 is treated as 1 so the index below is never -1; day 15 selects index
        // 14, which holds 15.
        if (myLocataireBis.getJourPrelevement() == 0)
            myLocataireBis.setJourPrelevement(1);
        cbxJoursPrelevement.getSelectionModel().select(myLocataireBis.getJourPrelevement() - 1);
    }

    public void recopierFicheInfo(ActionEvent actionEvent) {
        // Copies this co-tenant's coordinates into the main tenant's receipt fields, so the
        // receipt is addressed to this person.
        locataireController.quittancementController.cbxQualiteQuittan.setValue(coordonneesPersonneBisController.cbxQualite.getValue());
        locataireController.quittancementController.tfNomQuittan.setText(coordonneesPersonneBisController.tfNom.getText());
        locataireController.quittancementController.tfPrenomQuittan.setText(coordonneesPersonneBisController.tfPrenom.getText());
        locataireController.quittancementController.tfAdresse1Quittan.setText(coordonneesPersonneBisController.tfAdresse1.getText());
        locataireController.quittancementController.tfAdresse2Quittan.setText(coordonneesPersonneBisController.tfAdresse2.getText());
        locataireController.quittancementController.tfAdresse3Quittan.setText(coordonneesPersonneBisController.tfAdresse3.getText());
        locataireController.quittancementController.tfCpQuittan.setText(coordonneesPersonneBisController.tfCp.getText());
        locataireController.quittancementController.cbxVilleQuittan.setValue(coordonneesPersonneBisController.cbxVille.getValue());
        locataireController.quittancementController.tfPaysQuittan.setText(coordonneesPersonneBisController.tfPays.getText());
    }

    public void majObjProprietaire() {
        // Owner-side records keep only their share; the other form fields are written by the
        // sub-controllers.
        myProprietaireBis.setPourcentageIndivision(new BigDecimalCompta(tfPourcentage.getText()));
    }

    public void detailsProprietaire() {
        // Setting this text fires the percentage listener, which checks the loaded share against
        // the owner's total.
        tfPourcentage.setText(myProprietaireBis.getPourcentageIndivision().toString());
    }

    @Override
    protected void factoryDAO() {

    }

    @Override
    protected void historiqueUtilisateur() {
    }
}
