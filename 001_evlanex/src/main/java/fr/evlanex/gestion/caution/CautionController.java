/*
 * Manages the guarantors (cautions) of the tenant held by locataireController, listing them in a
 * combo box and showing one at a time in accordion panes filled by child controllers for contact
 * details, bank details, mails and documents. Selecting an entry runs details, the add button runs
 * ajouter, and valider saves through DAOFactory. The action string, "update" or "create", decides
 * whether saving updates existing rows or creates new ones, and whether opening the mail pane
 * reloads it. myCaution is the record being edited and is handed to each child controller by
 * reaffecterPersonne. The class also writes the CSV data file used for mail merging.
 */
package fr.evlanex.gestion.caution;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CompteBancairePersonneController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.components.MailPersonneController;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.locataire.LocataireController;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.societe.Societe;
import fr.evlanex.gestion.societe.SocieteController;

import java.io.File;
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class CautionController extends FicheController {

    @FXML
    public ComboBox<Caution> cbxCaution;
    @FXML
    public Button btnExportDOC;
    @FXML
    public ImageView imgvDoc;
    @FXML
    public ImageView imgvPdf;
    @FXML
    public Button btnMail;
    @FXML
    public ImageView imgvMail;
    @FXML
    public Button btnAjouterCaution;
    @FXML
    public ImageView imgvAjouterCaution;
    @FXML
    public TitledPane tpCoordonneesCaution;
    @FXML
    public TitledPane tpCompteBancaireCaution;
    @FXML
    public TitledPane tpMailCaution;
    @FXML
    public TitledPane tpDocCaution;
    @FXML
    public Accordion accCaution;
    @FXML
    public GridPane gpButton;

    /**
     * Supplies the current tenant, which is used both to link new guarantors and to filter the
     * combo box list.
     */
    public LocataireController locataireController;
    public CoordonneesController coordonneesCautionController;
    public CompteBancairePersonneController compteBancairePersonneCautionController;
    public MailPersonneController mailPersonneCautionController;
    public DocumentController documentCautionController;
    /**
     * Guarantor currently shown or being created; the child controllers hold the same reference
     * once reaffecterPersonne has run.
     */
    public Caution myCaution;

    /**
     * The child controllers must already be injected, because eventForm, addGridPanesToClear and
     * validator read their fields; the parent is set before each child's init so the child can
     * reach this controller.
     */
    public void init() {
        eventForm();
        dynamicController();
        addGridPanesToClear();
        validator();

        // passage du parent aux controllœrs
        coordonneesCautionController.controllerParent = this;
        compteBancairePersonneCautionController.controllerParent = this;
        mailPersonneCautionController.controllerParent = this;

        coordonneesCautionController.init();
        compteBancairePersonneCautionController.init();
        mailPersonneCautionController.init();

        // The bank pane reuses the country field from the coordinates pane instead of its own.
        compteBancairePersonneCautionController.tfPays = coordonneesCautionController.tfPays;

        // Until ajouter switches it to "create", any save is treated as an update of the selected
        // guarantor.
        action = "update";
    }

    @FXML
    public void details() {
        // Hiding first keeps the form hidden when the selection is cleared, for example by
        // resetForm selecting -1.
        afficherForm(false);
        if(!cbxCaution.getSelectionModel().isSelected(-1)){
            super.details(accCaution);
            // récupération de la caution sélectionnée
            myCaution = cbxCaution.getSelectionModel().getSelectedItem();
            // The child controllers must point at the new selection before their details calls, or
            // they would show the previous guarantor.
            reaffecterPersonne();

            coordonneesCautionController.details();
            compteBancairePersonneCautionController.details();
            mailPersonneCautionController.details();

            documentCautionController.fill(File.separator + "Propriétaires" + File.separator + myCaution.getDossier());

            tpMailCaution.setDisable(false);
            tpDocCaution.setDisable(false);
            btnMail.setDisable(false);

            afficherForm(true);
        }
    }

    @FXML
    public void ajouter(ActionEvent actionEvent){
        // A fresh Caution and bank account are built here so that majObj in updateOrCreate has
        // objects to fill.
        super.ajouter(accCaution);
        myCaution = new Caution();
        myCaution.setLocataire(locataireController.myLocataire);
        coordonneesCautionController.cbxQualite.getSelectionModel().selectFirst();
        compteBancairePersonneCautionController.cbxTypePaiement.getSelectionModel().selectFirst();
        compteBancairePersonneCautionController.myCompteBancaire = new CompteBancaire();
        action = "create";

        // Mails, documents and the mail button are disabled because the record does not exist in
        // the database yet.
        tpMailCaution.setDisable(true);
        tpDocCaution.setDisable(true);
        btnMail.setDisable(true);

        afficherForm(true);
        validator();
        reaffecterPersonne();
    }

    @FXML
    public void supprimer(ActionEvent actionEvent){
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Voulez-vous vraiment supprimer ce cautionnaire ?", ButtonType.NO, ButtonType.YES);
        myAlert.showAndWait();
        // Deletion happens only when the user explicitly answers YES; any other answer leaves the
        // record and the form as they are.
        if(myAlert.getResult().equals(ButtonType.YES)) {
            DAOFactory.getCautionDAO().delete(myCaution);
            // On annule pour clear les form
            super.annuler(accCaution, listGp);
            afficherForm(false);
            majComboBox();
        }
    }

    @FXML
    public void annuler(ActionEvent actionEvent){
        super.annuler(accCaution, listGp);
        resetForm();
    }

    @FXML
    public void valider(ActionEvent actionEvent){
        // The validator writes its messages into lblError, so an empty label means every field
        // passed and the data may be saved.
        if (lblError.getText().equals(""))        {
            updateOrCreate();
            majComboBox();
            resetForm();
        }
    }

    @Override
    public void makeMailMerging(String pathDoc) {

        // The CSV path is the document path with its last three characters swapped for "csv", so
        // "Cautionneur/lettre.doc" becomes "Cautionneur/lettre.csv".
        String pathCSV = pathDoc.substring(0, pathDoc.length() - 3) + "csv";

        List<Object> listChampPublipostage = new ArrayList<>();
        // Header blocks are added in the order company, tenancy, owner ("PRO_" prefix), guarantor
        // ("CAU_" prefix); the value blocks below must follow this same order so each column gets
        // its value.
        listChampPublipostage.addAll(Societe.getListChampPublipostage(""));
        listChampPublipostage.addAll(Habiter.getListChampPublipostage(""));
        listChampPublipostage.addAll(Proprietaire.getListChampPublipostage("PRO_"));
        listChampPublipostage.addAll(Caution.getListChampPublipostage("CAU_"));

        publipostageC.initCSVPrinter(pathCSV, listChampPublipostage);

        List<Object> listCSV = new ArrayList<>();
        listCSV.addAll(SocieteController.getMySociete().getListPublipostage());
        // The tenant is reloaded by number, then its Habiter record is looked up with that number;
        // the owner comes from the lot of that Habiter record.
        listCSV.addAll(DAOFactory.getHabiterDAO().find(DAOFactory.getLocataireDAO().find(myCaution.getLocataire().getNum()).getNum()).getListPublipostage());
        listCSV.addAll(DAOFactory.getHabiterDAO().find(DAOFactory.getLocataireDAO().find(myCaution.getLocataire().getNum()).getNum()).getLeLot().getLeProprietaire().getListPublipostage());
        listCSV.addAll(myCaution.getListPublipostage());

        publipostageC.writeCsvFile(listCSV);
        publipostageC.closeCsvWriter();
    }

    @FXML
    private void publipostage(ActionEvent actionEvent) {
        super.publipostage(this, "Publipostage_Cautionneur", File.separator + "Cautionneur");
    }

    @FXML
    private void envoyerMail(ActionEvent actionEvent){
        super.envoiMail(this, "Detail mail");
        // The recipient list is replaced rather than appended to, so the mail goes only to this
        // guarantor.
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.getListeDestinataires().add(myCaution);
        mailC.details((Mail) null);
    }

    public void afficherForm(Boolean bol){
        accCaution.setVisible(bol);
        gpButton.setVisible(bol);
    }

    @Override
    public void majComboBox(){
        cbxCaution.getItems().clear();
        // The list is reloaded from the DAO for the current tenant, so a save or delete shows up
        // straight away.
        cbxCaution.setItems(FXCollections.observableList(DAOFactory.getCautionDAO().getListeObjBy(locataireController.myLocataire)));
    }

    @Override
    protected void addGridPanesToClear(){
        // These grids are the ones cleared by annuler and supprimer through listGp.
        listGp.add(coordonneesCautionController.gpPersonne);
        listGp.add(compteBancairePersonneCautionController.gpCompteBancaire);
        listGp.add(mailPersonneCautionController.gpMails);
        listGp.add(documentCautionController.gpDocs);
    }

    @Override
    protected void dynamicController()  {
        cbxCaution.setPrefWidth(Double.MAX_VALUE);
    }

    @Override
    protected void validator() {
        // Binds validation rules to the name, address, email, phone and bank fields; results drive
        // lblError and whether btnValider can be used.
        CautionValidatorController cautionVC = new CautionValidatorController(
                coordonneesCautionController.tfNom,
                coordonneesCautionController.tfCp,
                coordonneesCautionController.tfAdresse1,
                coordonneesCautionController.cbxVille,
                coordonneesCautionController.tfEmail1,
                coordonneesCautionController.tfEmail2,
                coordonneesCautionController.tfEmail3,
                coordonneesCautionController.tfEmail4,
                coordonneesCautionController.tfTelephone1,
                coordonneesCautionController.tfTelephone2,
                coordonneesCautionController.tfTelephone3,
                coordonneesCautionController.tfTelephone4,
                compteBancairePersonneCautionController.tfCodeBanque,
                compteBancairePersonneCautionController.tfCodeGuichet,
                compteBancairePersonneCautionController.tfNumCompte,
                compteBancairePersonneCautionController.tfCleRib,
                compteBancairePersonneCautionController.tfIban,
                compteBancairePersonneCautionController.tfBic);
        cautionVC.createValidatorControls();
        cautionVC.validateControls(lblError, btnValider);
    }

    @Override
    protected void eventForm() {
        //On met à jour le titulaire du compte si modification de nom/prénom du cautionneur
        ChangeListener<String> fillTitulaireCompte = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Account holder is name, a space, then first name: name "A" and first name "B"
                // give "A B". Both listeners call this, so editing either field refreshes it.
                compteBancairePersonneCautionController.tfTitulaire.setText(coordonneesCautionController.tfNom.getText() + " " + coordonneesCautionController.tfPrenom.getText());
            }
        };
        coordonneesCautionController.tfPrenom.textProperty().addListener(fillTitulaireCompte);
        coordonneesCautionController.tfNom.textProperty().addListener(fillTitulaireCompte);

        // Changement de volet
        accCaution.expandedPaneProperty().addListener(new ChangeListener<TitledPane>() {
            @Override
            public void changed(ObservableValue<? extends TitledPane> observable, TitledPane oldValue, TitledPane newValue) {
                refreshTitledPaneSelected();
            }
        });
    }

    // Rafraîchit le contenu du volet ouvert (mails en mode mise à jour)
    private void refreshTitledPaneSelected() {
        TitledPane titledPaneSelected = accCaution.getExpandedPane();
        if (titledPaneSelected != null) {
            switch (titledPaneSelected.getText()) {
                case "COORDONNEES":
                    break;
                case "INFOS FINANCIERES":
                    break;
                case "MAILS":
                    // Mails are reloaded only in update mode, since in create mode there is no
                    // saved guarantor whose mails could be read.
                    if (action.equals("update")) {
                        mailPersonneCautionController.details();
                    }
                    break;
                case "SUIVIS / DOCS":
                    break;
            }
        }
    }

    @Override
    protected void updateOrCreate(){
        // Form values are copied into myCaution and the bank account object before any DAO call,
        // otherwise stale values would be saved.
        coordonneesCautionController.majObj();
        compteBancairePersonneCautionController.majObj();
        if(action.equals("update")) {
            DAOFactory.getCautionDAO().update(myCaution);
            DAOFactory.getCompteBancaireDAO().update(compteBancairePersonneCautionController.myCompteBancaire);
        }
        else {
            // A new guarantor's folder sits under its tenant's folder in a "caution" subfolder,
            // built with the tenant's code.
            myCaution.majDossier(myCaution.getLocataire().getDossier()+ File.separator + "caution", myCaution.getLocataire().getCode());
            createFolder();
            DAOFactory.getCautionDAO().create(myCaution);
            // The account is linked to the guarantor only after the guarantor is created, then
            // saved itself.
            compteBancairePersonneCautionController.myCompteBancaire.setLaPersonne(myCaution);
            DAOFactory.getCompteBancaireDAO().create(compteBancairePersonneCautionController.myCompteBancaire);
        }
        resetForm();
    }

    public void createFolder(){
    }

    @Override
    protected void historiqueUtilisateur() {
    }

    public void resetForm(){
        afficherForm(false);
        // Clearing the selection to -1 means details will not reload a guarantor until the user
        // picks one again.
        cbxCaution.getSelectionModel().select(-1);
    }

    /**
     * Must be called whenever myCaution is replaced, so the three child controllers read and write
     * the same object.
     */
    public void reaffecterPersonne(){
        coordonneesCautionController.myPersonne = myCaution;
        mailPersonneCautionController.myPersonne = myCaution;
        compteBancairePersonneCautionController.myPersonne = myCaution;
    }

    @Override
    protected void factoryDAO() {
    }

}
