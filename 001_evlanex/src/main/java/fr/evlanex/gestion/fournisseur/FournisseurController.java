/*
 * JavaFX form controller for suppliers that lists them in a combo box, fills the coordinates, bank
 * account, documents and follow-up sub-controllers when one is selected, and writes the form back
 * through DAOs on validation. initialize gives each sub-controller a back-reference before calling
 * its init, then fills the combos and registers the field listeners. ajouter and details both set
 * the shared myFournisseur and pass it to the sub-controllers with reaffecterPersonne. valider
 * goes through updateOrCreate, which branches on the inherited action string, persists the
 * supplier and its bank account, and records a history line. On creation it also creates the
 * documents folder and an auxiliary accounting entry.
 */
package fr.evlanex.gestion.fournisseur;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.components.CompteBancairePersonneController;
import fr.evlanex.app.components.CoordonneesController;
import fr.evlanex.app.components.DocumentController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.mail.Mail;
import fr.evlanex.app.option.ListeOptions;
import fr.evlanex.app.parametre.Parametre;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.CalculBancaires;
import fr.evlanex.app.tools.DirTools;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.parametre.CategorieFournisseur;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.societe.SocieteController;
import fr.evlanex.gestion.suivi.LesSuivisController;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Controller JavaFX de l'entité Fournisseur
 */
public class FournisseurController extends FicheController {

    @FXML
    private GridPane         gpFiche;
    @FXML
    private ComboBox<Fournisseur>        cbxListeFou;
    @FXML
    private TabPane          tabPaneDetails;
    @FXML
    private VBox         vbToolBarEdition;
    @FXML
    private GridPane gpToolBar;
    @FXML
    private Tab              tabCoordonnees;
    @FXML
    private Tab              tabCoordonneesBancaires;
    @FXML
    private Tab              tabDocs;
    @FXML
    private Tab              tabLesSuivis;
    @FXML
    private Button btnMail;

    /**
     * Supplier being shown or edited; the sub-controllers hold the same reference after
     * reaffecterPersonne, and on creation it is replaced by the object the DAO returns.
     */
    public Fournisseur               myFournisseur;
    private CategorieFournisseur myCategorieFournisseur;
    private LigneHistorique myLigneHistorique;
    private PlanComptable myPlanComptable;
    private MyIdentifiant identifiantSelect;
    private MyIdentifiant idCategorieSelect;
    /**
     * Last code returned for the typed name; written by the tfNom listener in eventForm.
     */
    private String codeFou = "";
    /**
     * Table name written into every history line this controller records.
     */
    private String tablePrincipaleAffectee = "Fournisseur";
    public DocumentController documentController;
    public CoordonneesController coordonneesController;
    public CompteBancairePersonneController compteBancairePersonneController;
    public LesSuivisController lesSuivisController;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The superclass is initialised first; addGridPanesToClear then reads grids from the
        // sub-controllers, so these must already be set when this runs.
        super.initialize(url, rb);
        addGridPanesToClear();
        factoryDAO();
        historiqueUtilisateur();
        animation();

        // Each sub-controller receives this controller before its own init is called.
        coordonneesController.fournisseurController = this;
        coordonneesController.init();
        compteBancairePersonneController.fournisseurController = this;
        compteBancairePersonneController.init();
        lesSuivisController.fournisseurController = this;
        lesSuivisController.init();

        // Combos are filled only after the sub-controller inits, because several of them belong to
        // those sub-controllers.
        majComboBox();
        eventForm();
        dynamicController();
        coordonneesController.cbxAgence.setDisable(false);

        // The follow-up tab is enabled only when the follow-up module option is on; otherwise its
        // disabled state is left unchanged.
        if (ListeOptions.getOptionsActivees().get(ListeOptions.MODULESUIVI))
           tabLesSuivis.setDisable(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGridPanesToClear() {
        // Registering these grids in listGp lets the inherited annuler and supprimer, which
        // receive listGp, clear them.
        listGp.add(coordonneesController.gpPersonne);
        listGp.add(compteBancairePersonneController.gpCompteBancaire);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void factoryDAO() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void majComboBox() {
        // Loads every supplier, fills the category combo, and resets the list selection. It then
        // preselects the first quality, payment type and category so a new entry starts from
        // defaults.
        cbxListeFou.setItems(FXCollections.observableArrayList(DAOFactory.getFournisseurDAO().getListeObj()));
        updateCbx(coordonneesController.cbxCategorie, DAOFactory.getCategorieFournisseurDAO());
        compteBancairePersonneController.updateCbxTypePaiement("P");
        resetCbx(cbxListeFou);
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        compteBancairePersonneController.cbxTypePaiement.getSelectionModel().selectFirst();
        coordonneesController.cbxCategorie.getSelectionModel().selectFirst();
        // Autocompletion is attached by constructing the listener on the combo; the instance
        // itself is not kept.
        new AutoCompleteComboBoxListener<Fournisseur>(cbxListeFou);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dynamicController() {
        FournisseurDynamicController fournisseurDC = new FournisseurDynamicController();
        fournisseurDC.resizeForm(gpFiche, cbxListeFou, tabPaneDetails, listGp);
        tabCoordonnees.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonnees.png"));
        tabCoordonneesBancaires.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/coordonneesBancaires.png"));
        tabDocs.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        // The follow-up tab is given a graphic twice, and the second call replaces the first, so
        // infos.png is what shows.
        tabLesSuivis.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/docs.png"));
        tabLesSuivis.setGraphic(new ImageView("fr/evlanex/app/image/glyphicons/infos.png"));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validator() {
        // Validation covers name, first address line, postal code, city, the four emails, the four
        // phones and the bank fields. validateControls reports into lblError, which valider checks
        // before saving.
        FournisseurValidatorController fournisseurVC = new FournisseurValidatorController(coordonneesController.tfNom, coordonneesController.tfAdresse1, coordonneesController.tfCp, coordonneesController.cbxVille,
                coordonneesController.tfEmail1, coordonneesController.tfEmail2, coordonneesController.tfEmail3, coordonneesController.tfEmail4,
                coordonneesController.tfTelephone1, coordonneesController.tfTelephone2, coordonneesController.tfTelephone3, coordonneesController.tfTelephone4,
                compteBancairePersonneController.tfCodeBanque, compteBancairePersonneController.tfCodeGuichet, compteBancairePersonneController.tfNumCompte, compteBancairePersonneController.tfCleRib, compteBancairePersonneController.tfIban, compteBancairePersonneController.tfBic);
        fournisseurVC.createValidatorControls();
        fournisseurVC.validateControls(lblError, btnValider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void eventForm() {

        // Listener qui va rechercher le numero suivant d'un code fournisseur
        // dynamiquement
        ChangeListener<String> findCodeFou = new ChangeListener<String>() {

            // Runs on every change of the name field: it asks the tools DAO for a code for the
            // current name and shows it in lblCode, from which updateOrCreate takes the code on
            // creation.
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldPropertyValue, String newPropertyValue) {
                String nom = coordonneesController.tfNom.getText();
                codeFou = DAOFactory.getToolsDAO().getCode(nom);
                coordonneesController.lblCode.setText(codeFou);
            }
        };

        coordonneesController.tfNom.textProperty().addListener(findCodeFou);

        // Listener qui va renseigne le titulaire de compte dynamiquement
        ChangeListener<String> fillTitulaireCompte = new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldPropertyValue, String newPropertyValue) {
                // Account holder becomes name, a space, then contact; this listener is on the
                // contact field only, so editing the name alone does not refresh it.
                compteBancairePersonneController.tfTitulaire.setText(coordonneesController.tfNom.getText() + " " + coordonneesController.tfContact.getText());
            }
        };

        coordonneesController.tfContact.textProperty().addListener(fillTitulaireCompte);

        // Listener qui va rechercher la liste des ville dynamiquement
        ChangeListener<String> findVille = new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldPropertyValue, String newPropertyValue) {
                // Lookup happens only at exactly 5 characters: "7500" does nothing, "75001" loads
                // the matching cities and selects the first one.
                if (newPropertyValue.length() == 5) {

                    coordonneesController.cbxVille.setItems(
                            FXCollections.observableArrayList(DAOFactory.getToolsDAO().findCityByCP(newPropertyValue))
                    );

                    coordonneesController.cbxVille.getSelectionModel().selectFirst();

                }
            }
        };

        coordonneesController.tfCp.textProperty().addListener(findVille);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void historiqueUtilisateur() {
        // One history line is reused for every action: its fields are overwritten per action, and
        // it is replaced by the object the DAO returns after each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
        myLigneHistorique.setHistorique(Historique.getMyInstance());
    }

    /**
     * Methode appelée lors de la sélection d'un fournisseur dans le combo box
     */
    @FXML
    public void details() {

        // Acts only when an item is selected and that item is a Fournisseur; otherwise the method
        // does nothing.
        if (cbxListeFou.getSelectionModel().getSelectedIndex() != -1 && cbxListeFou.getSelectionModel().getSelectedItem() instanceof Fournisseur) {
            super.details(tabPaneDetails);
            disableTab(false);

            // myFournisseur must be set and reassigned to the sub-controllers before their details
            // calls, which display that shared object.
            myFournisseur = cbxListeFou.getValue();
            lesSuivisController.fillTvSuivi(myFournisseur);
            reaffecterPersonne();
            coordonneesController.tfContact.setVisible(true);
            coordonneesController.cbxCategorie.setVisible(true);
            coordonneesController.lblContact.setVisible(true);
            coordonneesController.lblCategorie.setVisible(true);
            coordonneesController.tfContact.setDisable(false);
            coordonneesController.cbxCategorie.setDisable(false);
            coordonneesController.lblContact.setDisable(false);
            coordonneesController.lblCategorie.setDisable(false);
            btnMail.setDisable(false);

            coordonneesController.details();
            detailsFournisseur();
            detailsCompteBan();
            // The documents view is pointed at the separator, "Fournisseurs", and the supplier's
            // dossier value joined together.
            documentController.fill(File.separator + "Fournisseurs"
                    + myFournisseur.getDossier());

            // Validators are rebuilt against the freshly filled fields so lblError reflects the
            // loaded data.
            validator();
            vbToolBarEdition.setVisible(true);
        }

    }

    /**
     * Methode appelée lors du clique sur l'icone ajouter
     */
    @FXML
    public void ajouter() {
        super.ajouter(tabPaneDetails);
        disableTab(true);
        // Placeholder until typing a name fires the code listener.
        coordonneesController.lblCode.setText("----");
        resetCbx(cbxListeFou);
        coordonneesController.cbxQualite.getSelectionModel().selectFirst();
        compteBancairePersonneController.cbxTypePaiement.getSelectionModel().selectFirst();
        // New empty objects are created first, and reaffecterPersonne follows, so the
        // sub-controllers write into them rather than into the previous supplier.
        myFournisseur = new Fournisseur();
        compteBancairePersonneController.myCompteBancaire = new CompteBancaire();
        myCategorieFournisseur = new CategorieFournisseur();
        reaffecterPersonne();
        vbToolBarEdition.setVisible(false);
        validator();
    }

    /**
     * Methode appelée lors du clique sur l'icone annuler
     */
    @FXML
    public void annuler() {
        super.annuler(tabPaneDetails, listGp);
        resetCbx(cbxListeFou);
        vbToolBarEdition.setVisible(false);
    }

    /**
     * Methode appelée lors du clique sur l'icone valider
     */
    @FXML
    public void valider() {

        // Saving happens only when validation left lblError empty.
        if (lblError.getText().equals("")) {

            updateOrCreate();

            super.valider(tabPaneDetails);

            // The list is reloaded after the save; reselecting myFournisseur relies on
            // Fournisseur.equals matching the reloaded copy.
            cbxListeFou.setItems(FXCollections.observableArrayList(DAOFactory.getFournisseurDAO().getListeObj()));
            new AutoCompleteComboBoxListener<Fournisseur>(cbxListeFou);
            cbxListeFou.getSelectionModel().select(myFournisseur);

        }

    }

    /**
     * Methode appelée lors du clique sur l'icone supprimer
     */
    @FXML
    public void supprimer() {

        // A supplier that the personne DAO reports as present in accounting is never deleted; a
        // warning is shown instead.
        if (!DAOFactory.getPersonneDAO().presentEnCompta(myFournisseur)) {

            // The list refresh and the history entry happen only when the inherited delete reports
            // success.
            if (super.supprimer(DAOFactory.getFournisseurDAO(), myFournisseur, tabPaneDetails, listGp)) {
                updateCbx(cbxListeFou, DAOFactory.getFournisseurDAO());

                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Suppression");
                myLigneHistorique.setIdObjetProp(Integer.toString(myFournisseur.getNum()));
                myLigneHistorique.setContenuProp(myFournisseur.getCode() + " - " + myFournisseur.getNom() + " " + myFournisseur.getPrenom());
                myLigneHistorique = DAOFactory.getLigneHistoriqueDAO()
                        .insertLigneHistorique(myLigneHistorique);

                vbToolBarEdition.setVisible(false);
            }
        } else {
            MyAlert alertSuppr = new MyAlert(Alert.AlertType.WARNING);
            alertSuppr.setContentText("Ce fournisseur est présent en comptabilité. Impossible de le supprimer.");
            alertSuppr.showAndWait();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateOrCreate() {
        // The form is copied into the object in this order, person fields, bank account, then
        // supplier fields, before the create or update branch runs.
        majObjPersonne();
        majObjCompteBan();
        majObjFournisseur();

        // "create" inserts; any other action value, including null-free leftovers such as
        // "update", takes the update path.
        switch (action) {
            case "create":
                // The code comes from the label filled by the name listener; it is set before
                // majDossier and createFolder, which both use it.
                myFournisseur.setCode(coordonneesController.lblCode.getText());
                myFournisseur.majDossier("", myFournisseur.getCode());
                createFolder();
                // The returned object replaces myFournisseur, so num in the history line and the
                // bank account link come from the stored record.
                myFournisseur = DAOFactory.getFournisseurDAO()
                        .create(myFournisseur);
                compteBancairePersonneController.myCompteBancaire.setLaPersonne(myFournisseur);
                DAOFactory.getCompteBancaireDAO().create(compteBancairePersonneController.myCompteBancaire);

                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Creation");
                myLigneHistorique.setIdObjetProp(Integer.toString(myFournisseur.getNum()));
                myLigneHistorique.setContenuProp(myFournisseur.getCode() + " - " + myFournisseur.getNom()+" " + myFournisseur.getPrenom());

                // The auxiliary account is created after the history fields are set; the history
                // line itself is inserted once, after the switch, for both branches.
                createCompteAuxiliaire();
                break;
            default:
                DAOFactory.getFournisseurDAO().update(myFournisseur);
                DAOFactory.getCompteBancaireDAO().update(compteBancairePersonneController.myCompteBancaire);

                myLigneHistorique.setDateNow();
                myLigneHistorique.setActionProp("Modification");
                myLigneHistorique.setIdObjetProp(Integer.toString(myFournisseur.getNum()));
                myLigneHistorique.setContenuProp(myFournisseur.getCode() + " - " + myFournisseur.getNom() + " " + myFournisseur.getPrenom());
                break;
        }
        // Switching to "update" makes a second validation of the same form update instead of
        // inserting again.
        action = "update";
        updateCbx(cbxListeFou, DAOFactory.getFournisseurDAO());
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);

    }

    /**
     * Méthode permettant de créer le répertoire des documents fournisseurs dans le dossier
     * renseigné dans l'onglet du reporting/publipostage des paramètres.
     */
    private void createFolder(){
         // With a documents path set, the folder is that path, the company's document folder,
         // "Fournisseurs", then idSociete_code_nom. With an empty path only an error alert is
         // shown, and the caller still goes on to create the supplier.
         if (!Parametre.getMyInstance().getCheminDocuments().equals("")) {
            DirTools.CreateDirServer(Parametre.getMyInstance().getCheminDocuments() +
                    File.separator + SocieteController.getMySociete().getCheminDoc() + File.separator + "Fournisseurs" +
                    File.separator + myFournisseur.getIdSociete()+ "_"+myFournisseur.getCode()+
                            "_"+myFournisseur.getNom());
        } else {
            MyAlert alertInfo = new MyAlert(Alert.AlertType.ERROR);
            alertInfo.setTitle("Fenêtre d'erreur");
            alertInfo.setContentText("Vous n'avez pas renseigné le chemin des documents dans " +
                    "l'onglet Reporting/Publipostage des paramètres applicatifs.");
            alertInfo.showAndWait();
        }
    }
    /**
     * Methode permettant de mettre a jour l'objet Personne
     */
    private void majObjPersonne() {

        coordonneesController.majObj();
        // Payment type comes from the bank tab combo but is stored on the person.
        myFournisseur.setTypePaiement(compteBancairePersonneController.cbxTypePaiement.getSelectionModel().getSelectedItem());

    }

    /**
     * Methode permettant de mettre a jour l'objet Fournisseur
     */
    private void majObjFournisseur() {
        myFournisseur.setContact(coordonneesController.tfContact.getText());

        // The selected category identifier is read; with nothing selected it is null and getCfoNum
        // throws a NullPointerException.
        idCategorieSelect = (MyIdentifiant) coordonneesController.cbxCategorie
                .getSelectionModel().getSelectedItem();
        // The full category is reloaded from the DAO by its number rather than taken from the
        // combo item.
        myCategorieFournisseur = DAOFactory.getCategorieFournisseurDAO()
                .find(idCategorieSelect.getCfoNum());
        myFournisseur.setCategorieFournisseur(myCategorieFournisseur);
    }

    /**
     * Methode permettant de mettre a jour l'objet CompteBancaire
     */
    private void majObjCompteBan() {
        compteBancairePersonneController.majObj();
    }

    /**
     * Methode permettant d'afficher les informations du Fournisseur
     */
    private void detailsFournisseur() {
        coordonneesController.lblCode.setText(myFournisseur.getCode());

        myCategorieFournisseur = myFournisseur.getCategorieFournisseur();

        // A new identifier carrying the category number and label is built for selection in the
        // combo.
        idCategorieSelect = new MyIdentifiant();
        idCategorieSelect.setCfoNum(myCategorieFournisseur.getNum());
        idCategorieSelect.setAffichage(myCategorieFournisseur.getLibelle());
        coordonneesController.cbxCategorie.getSelectionModel().select(idCategorieSelect);
    }

    /**
     * Methode permettant d'afficher les informations du compte bancaire d'un
     * fournisseur
     */
    private void detailsCompteBan() {
        compteBancairePersonneController.details();
    }

    /**
     * Methode permettant de créer un compte auxiliaire
     */
    private void createCompteAuxiliaire() {
        myPlanComptable = new PlanComptable();
        // The general account comes from the favourite chart entry of the supplier centralising
        // category. The auxiliary number is "0000" followed by the code, so code "A1" gives
        // "0000A1".
        myPlanComptable.setNumCompteGeneral(DAOFactory.getCategorieCompteDAO()
                .findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURFOURNISSEUR)
                .getNumCompteGeneral());
        myPlanComptable.setNumCompteAuxiliaire("0000" + myFournisseur.getCode());
        myPlanComptable.setType("A");
        myPlanComptable.setLib(myFournisseur.getNom());
        myPlanComptable.setLocObligatoire(false);
        myPlanComptable.setLaPersonne(myFournisseur);
        DAOFactory.getPlanComptableDAO().create(myPlanComptable);
    }

	/**
	 * Méthode permettant de sélectionner un item de cbxListeFournisseur
	 * défini par son identifiant.
	 * 
	 * @param num
	 *            numéro auto généré du fournisseur
	 */
	public void selectCbxListeFournisseur(int num) {
		// The whole list is scanned with no break, so every item whose num matches is selected and
		// detailed in turn.
		ObservableList<Fournisseur> dataFournisseur = cbxListeFou
				.getItems();
		for (Fournisseur myId : dataFournisseur) {
			if (myId.getNum() == num) {
				cbxListeFou.getSelectionModel().select(myId);
				details();
			}
		}
    }

    /**
     * Methode permettant de mettre en place l'animation des outils dans le tab details
     */
    private void animation(){
        // Toolbar fade from half to full opacity over 400 ms, played once; with a cycle count of 1
        // the auto-reverse setting has no visible effect.
        ftToolBar = new FadeTransition(Duration.millis(400), gpToolBar);
        ftToolBar.setFromValue(0.5);
        ftToolBar.setToValue(1);
        ftToolBar.setCycleCount(1);
        ftToolBar.setAutoReverse(true);
    }

    @Override
    public void makeMailMerging(String docName) {
        // Every call throws; mail merging is not offered for suppliers.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Réaffectation dans le but d'initaliser l'attribut de la classe du même nom.
     * Il s'agit de harmoniser l'usage des componsants identiques, ici, dans coordonneesController,
     * notament dans les méthodes, détails() et valider().
     */
    public void reaffecterPersonne(){
        // Both sub-controllers share the same object reference; this has to be called again
        // whenever myFournisseur is replaced.
        coordonneesController.myPersonne=myFournisseur;
        compteBancairePersonneController.myPersonne=myFournisseur;
    }

    /**
     * calcul automatique du code RIB
     */
     @FXML
    private void calculCleRIB() {
         // The key is computed only when bank code and branch code are 5 characters and the
         // account number is 11. The account number is lower-cased before the calculation.
         if (!compteBancairePersonneController.tfCodeBanque.getText().isEmpty() &&
                 !compteBancairePersonneController.tfCodeGuichet.getText().isEmpty() &&
                 !compteBancairePersonneController.tfNumCompte.getText().isEmpty() &&
                 compteBancairePersonneController.tfCodeBanque.getText().length()==5 &&
                 compteBancairePersonneController.tfCodeGuichet.getText().length()==5 &&
                 compteBancairePersonneController.tfNumCompte.getText().length()==11){
             compteBancairePersonneController.tfCleRib.setText(CalculBancaires.calculCleRIB(
                     compteBancairePersonneController.tfCodeBanque.getText(),
                     compteBancairePersonneController.tfCodeGuichet.getText(),
                     compteBancairePersonneController.tfNumCompte.getText().toLowerCase()));
         }
    }

    /**
     * Méthode permettant de désactiver les onglets documents et suivis du tabpane.
     * @param disable
     */
    private void disableTab(Boolean disable){
        // Documents and follow-up tabs are disabled with true during creation and enabled with
        // false once a supplier is displayed.
        tabDocs.setDisable(disable);
        tabLesSuivis.setDisable(disable);
    }

    /**
     * Méthode permettant d'ouvrir la fenêtre de création de mail
     *
     * @param event
     */
    @FXML
    private void envoyerMail(ActionEvent event) {
        // After the inherited mail setup, the recipient list is replaced by a new list holding
        // only the current supplier. details is then called with no existing mail.
        super.envoiMail(this, "Detail mail");
        mailC.setListeDestinataires(new ArrayList<>());
        mailC.getListeDestinataires().add(myFournisseur);
        mailC.details((Mail)null);
    }
}
