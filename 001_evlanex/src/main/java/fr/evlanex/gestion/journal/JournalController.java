package fr.evlanex.gestion.journal;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.CalculBancaires;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * Form controller for journals: loads one into the fields, writes the fields back, saves or
 * deletes it, and logs each action in the history.
 */
public class JournalController extends FicheController
{
    /* ATTRIBUTES */
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpDetails;
    @FXML
    private GridPane gpInfosBancaires;

    @FXML
    private ImageView imgvAjouterCompte;
    @FXML
    private CheckBox ckbLiaisonReddition;
    @FXML
    private CheckBox ckbContrepartie;
    @FXML
    private CheckBox ckbReglementDirect;
    @FXML
    private CheckBox ckbJournalBanque;
    @FXML
    private CheckBox ckbTypePaiement;

    @FXML
    private TextFieldLimited tfCodeJournal, tfLibelleJournal, tfTitulaire, tfBanque, tfCodeBanque, tfCodeGuichet, tfNumCompte, tfCleRib, tfIban, tfBic, tfICS;

    @FXML
    private ComboBox cbxListeJournaux;
    @FXML
    private ComboBox<MyIdentifiant> cbxContrepartie;
    @FXML
    private ComboBox<TypePaiement> cbxTypePaiement;
    

    private Journal myJournal;
    private PlanComptable myPlanComptable;
    private DAO<Journal> myJournalDao;
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<PlanComptable> myPlanComptableDao;
    private MyIdentifiant myJournalSelect;
    private Historique myHistorique;
    private LigneHistorique myLigneHistorique;
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    private JournalValidatorController journalVC;

    /* INITIALIZE **/
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The order matters: the DAOs must exist before majComboBox uses them, and listGp must
        // hold both grids before dynamicController receives it.
        super.initialize(url, rb);

        // Registers the detail and bank grids in listGp so the shared clear, cancel and delete
        // steps also reset them.
        this.addGridPanesToClear();


        this.factoryDAO();
        
        this.initializeComboBox();

        this.majComboBox();

        // Runs after addGridPanesToClear, so listGp already holds gpDetails and gpInfosBancaires.
        this.dynamicController();

        this.eventForm();

        this.historiqueUtilisateur();
        
    }

    /**
     * Remplissage d'une liste à partir des comptes DAO
     * Permet la sélection d'un compte de Contrepartie
     */
    private void initializeComboBox()
    {
        //Récupération de DAO PlanComptable à partir des objets MyIdentifiants
        List<MyIdentifiant> listeComptesContrepartieDAO = DAOFactory.getPlanComptableDAO().getListe("!A");

        //Création d'un objet observable à partir de la liste précédement récupéré.
        ObservableList listeComptesContrepartieData = FXCollections.observableArrayList(listeComptesContrepartieDAO);

        //Remplissage de la ComboBox
        cbxContrepartie.setItems(listeComptesContrepartieData);
        // Index -1 leaves no counterpart account selected until the checkbox is ticked.
        cbxContrepartie.getSelectionModel().select(-1);
    }
    

    @Override
    protected void addGridPanesToClear()
    {
        listGp.add(gpDetails);
        listGp.add(gpInfosBancaires);
    }

    /**
     * * Récupération des instances DAO grâce au DAO factory
     */
    @Override
    protected void factoryDAO()
    {
        myJournalDao = DAOFactory.getJournalDAO();
        myPlanComptableDao = DAOFactory.getPlanComptableDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
    }

    @Override
    protected void majComboBox() {
        updateCbx(cbxListeJournaux, myJournalDao);
        updateCbxWithObj(cbxTypePaiement, myTypePaiementDao);
        // Resetting after the refill leaves the journal list with no selection, so details() does
        // nothing until the user picks one.
        resetCbx(cbxListeJournaux);
        resetCbx(cbxContrepartie);
    }


    /**
     * Appel de DynamicController
     */
    @Override
    protected void dynamicController()
    {
        JournalDynamicController journalDC = new JournalDynamicController();

        journalDC.resizeForm(gpFiche,cbxListeJournaux, cbxContrepartie,gpDetails, gpInfosBancaires, listGp);
    }

    /**
     * Mise en place des contrôles de saisie du formulaire.
     */
    @Override
    protected void validator()
    {
       // Built again on each call, so the controls always check the values just loaded or cleared.
       journalVC = new JournalValidatorController(tfCodeJournal, tfLibelleJournal,tfTitulaire, tfBanque, tfCodeBanque, tfCodeGuichet, tfNumCompte, tfCleRib, tfIban, tfBic, tfICS);
       journalVC.createValidatorControls();
       journalVC.validateControls(lblError, btnValider);
    }

    /**
     * Mise en place d'Events sur les CheckBox rendant des zones modifiables ou non.
     */
    @Override
    protected void eventForm()
    {
        //Utilisation d'un Event au click sur la case à cocher "ckbContrepartie"
        ckbContrepartie.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                    if(newValue)
                    {
                        cbxContrepartie.setDisable(false);
                        ckbReglementDirect.setDisable(false);
                        ckbJournalBanque.setDisable(false);
                        // Picks the first account so majObjJournal finds a selected item whenever
                        // the box is ticked.
                        cbxContrepartie.getSelectionModel().selectFirst();
                    }
                    else 
                    {
                        cbxContrepartie.setDisable(true);
                        ckbReglementDirect.setDisable(true);
                        ckbJournalBanque.setDisable(true);
                        // Unticking ckbJournalBanque here also fires its own listener, which
                        // disables the bank grid and clears every bank field.
                        ckbJournalBanque.setSelected(false);
                        ckbReglementDirect.setSelected(false);
                        cbxContrepartie.getSelectionModel().select(-1);
                    }
            }
        });

        ckbTypePaiement.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                    if(newValue)
                    {
                        cbxTypePaiement.setDisable(false);
                        cbxTypePaiement.getSelectionModel().selectFirst();
                    }
                    else 
                    {
                        cbxTypePaiement.setDisable(true);
                        // With no selection, majObjJournal stores a null payment type.
                        cbxTypePaiement.getSelectionModel().select(-1);
                    }
            }
        });

        ckbJournalBanque.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                    if(newValue)
                    {
                        gpInfosBancaires.setDisable(false);
                    }
                    else
                    {
                        // Clears every bank field, so a journal saved without this box ticked is
                        // stored with empty bank data.
                        gpInfosBancaires.setDisable(true);
                        tfTitulaire.clear();
                        tfBanque.clear();
                        tfCodeBanque.clear();
                        tfCodeGuichet.clear();
                        tfNumCompte.clear();
                        tfCleRib.clear();
                        tfIban.clear();
                        tfBic.clear();
                        tfICS.clear();
                    }
            }
        });
    }
    /**
     * Mise en place que l'historique des actions de l'utilisateur.
     */
    @Override
    public void historiqueUtilisateur()
    {
        // One history line is prepared here and reused for every later create, update or delete.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("Journal");
    }
    /**
     * * Update si l'action est de modifier (un Journal) / Create si l'action est de créer.
     * Effectue simultanément une action d'insertion dans l'historique des actions effectués.
     */
    @Override
    protected void updateOrCreate()
    {
        // The form is copied into myJournal first so the DAO receives the values as entered.
        this.majObjJournal();
        // Any action other than "create", null included, is treated as an update.
        if("create".equals(action))
        {
            myJournalDao.create(myJournal);

            //Historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Création");
            myLigneHistorique.setIdObjetProp(Integer.toString(myJournal.getNum()));
            myLigneHistorique.setContenuProp(myJournal.getCode()+ " - " +myJournal.getLib());
        }
        else
        {
            myJournalDao.update(myJournal);

            //Historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Modification");
            myLigneHistorique.setIdObjetProp(Integer.toString(myJournal.getNum()));
            myLigneHistorique.setContenuProp(myJournal.getCode()+ " - " +myJournal.getLib());
        }
        // The line returned by the DAO replaces the current one and is reused for the next action.
        myLigneHistorique= myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
    }

    /**
     * * Mise à jour de l'objet Journal à partir des champs remplis dans le formulaire
     */
    private void majObjJournal()
    {
        myJournal.setCode(tfCodeJournal.getText());
        myJournal.setLib(tfLibelleJournal.getText());
        
        //Mise à jour des attributs boolean d'un objet Journal
        myJournal.setNoLiaisonReddition(ckbLiaisonReddition.isSelected());
        myJournal.setReglementDirectProprietaire(ckbReglementDirect.isSelected());
        myJournal.setJournalBanque(ckbJournalBanque.isSelected());
        
        //Récupération des informations saisies par l'utilisateurs dans les différents TextFields de la zone d'informations bancaires.
        myJournal.setSocieteEmettrice(tfTitulaire.getText());
        myJournal.setDomiciliationBanque(tfBanque.getText());
        myJournal.setCodeBanque(tfCodeBanque.getText());
        myJournal.setCodeGuichet(tfCodeGuichet.getText());
        myJournal.setClefRIB(tfCleRib.getText());
        myJournal.setCodeBIC(tfBic.getText());
        myJournal.setCodeIBAN(tfIban.getText());
        myJournal.setIdentifiantSEPA(tfICS.getText());
        myJournal.setNumeroCompte(tfNumCompte.getText());

        // The payment type is kept only while its box is ticked; otherwise it is cleared to null.
        if(ckbTypePaiement.isSelected())
        {
            myJournal.setTypePaiement(cbxTypePaiement.getValue());
        }
        else 
        {
            myJournal.setTypePaiement(null);
        }

        //Attribution du compte de contrepartie sélectionner par l'utilisateur 
        //sous le format d'un objet MyIdentifiant
        if(ckbContrepartie.isSelected())
        {
            // Loads the full account by the number held in the combo item; this needs a selected
            // item while the box is ticked.
            myPlanComptable = myPlanComptableDao.find(cbxContrepartie.getSelectionModel().getSelectedItem().getComNum());
            myJournal.setCompteDeContrepartie(myPlanComptable);
        }
        else 
        {
            myJournal.setCompteDeContrepartie(null);
        }
        
    }

    /**
     * Appel de la méthode details() de FicheController
     * @param event : Evenement "Action de l'utilisateur"
     */
    @FXML
    private void details(ActionEvent event)
    {
        // Does nothing when no journal is selected in the list.
        if(cbxListeJournaux.getSelectionModel().getSelectedIndex() != -1)
        {
            super.details(gpDetails);
        
        
        
            //Récupération de l'objet sélectionner par l'utilisateur dans la ComboBox
            myJournalSelect = (MyIdentifiant) cbxListeJournaux.getSelectionModel().getSelectedItem();

            myJournal = myJournalDao.find(myJournalSelect.getJouNum());

            tfCodeJournal.setText(myJournal.getCode());
            tfLibelleJournal.setText(myJournal.getLib());
            
            //Affichage des attributs boolean de l'objet Journal
            ckbLiaisonReddition.setSelected(myJournal.isNoLiaisonReddition());
            // Forcing false first means ticking it again below always fires the listener. The
            // listener also clears the bank fields, so they are filled again only further down.
            ckbContrepartie.setSelected(false);
            cbxContrepartie.getSelectionModel().select(-1);
            // Account number 0 means no counterpart; the DAO is expected to return an account
            // object even then.
            if(myJournal.getCompteDeContrepartie().getNumPlanComptable() != 0)
            {
                ckbContrepartie.setSelected(true);

                MyIdentifiant identifiantSelect = new MyIdentifiant();

                identifiantSelect.setNumCompteGeneral(myJournal.getCompteDeContrepartie().getNumCompteGeneral());
                identifiantSelect.setAffichage(myJournal.getCompteDeContrepartie().getNumCompteGeneral()+ " - " +myJournal.getCompteDeContrepartie().getLib());
                identifiantSelect.setComNum(myJournal.getCompteDeContrepartie().getNumPlanComptable());
                
                // Replaces the first-item selection made by the checkbox listener with the
                // journal's own account.
                cbxContrepartie.getSelectionModel().select(identifiantSelect);

			}
            // Payment type number 0 means none.
            if(myJournal.getTypePaiement().getNum() != 0)
            {
                ckbTypePaiement.setSelected(true);
                cbxTypePaiement.getSelectionModel().select(myJournal.getTypePaiement());
            }
            else 
            {
                ckbTypePaiement.setSelected(false);
            }

            // Set after the counterpart box, whose reset can untick these boxes and clear the bank
            // fields.
            ckbReglementDirect.setSelected(myJournal.isReglementDirectProprietaire());
            ckbJournalBanque.setSelected(myJournal.isJournalBanque());

            //Affichage des informations bancaires du Journal dans les différents TextFields de la zone d'informations bancaires.
            tfTitulaire.setText(myJournal.getSocieteEmettrice());
			tfBanque.setText(myJournal.getDomiciliationBanque());
            tfCodeBanque.setText(myJournal.getCodeBanque());
            tfCodeGuichet.setText(myJournal.getCodeGuichet());
            tfNumCompte.setText(myJournal.getNumeroCompte());
            tfCleRib.setText(myJournal.getClefRIB());
            tfIban.setText(myJournal.getCodeIBAN());
            tfBic.setText(myJournal.getCodeBIC());
            tfICS.setText(myJournal.getIdentifiantSEPA());
            
            

            // Validation is set up on the loaded values.
            this.validator();
        }
    }

    /**
     * Appel de la méthode ajouter(gpDetails) de FicheController
     * @param event : Evenement "Action de l'utilisateur"
     */
    @FXML
    private void ajouter(ActionEvent event)
    {
        this.majComboBox();
        super.ajouter(gpDetails);

        // A blank journal to be filled by majObjJournal when the form is confirmed.
        myJournal = new Journal();
        btnValider.setDisable(false);

        this.validator();
    }

    /**
     * Appel de la méthode supprimer(myJournalDao, myJournal, gpDetails, listGp) de FicheController
     * @param event : Evenement "Action de l'utilisateur"
     */
    @FXML
    private void supprimer(ActionEvent event)
    {
        // History is written only when the shared delete reports success.
        if(super.supprimer(myJournalDao, myJournal, gpDetails, listGp))
        {
            updateCbx(cbxListeJournaux, myJournalDao);

            //Historique
            myLigneHistorique.setDateNow();
            myLigneHistorique.setActionProp("Suppression");
            // myJournal still holds the deleted journal, so its num, code and label go into the
            // history.
            myLigneHistorique.setIdObjetProp(Integer.toString(myJournal.getNum()));
            myLigneHistorique.setContenuProp(myJournal.getCode()+ " - " +myJournal.getLib());
            myLigneHistorique= myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);
            
        }
    }

    /**
     * Appel de la méthode annuler(gpDetails, listGp) de FicheController
     * @param event : Evenement "Action de l'utilisateur"
     */
    @FXML
    private void annuler(ActionEvent event)
    {
        this.majComboBox();
        super.annuler(gpDetails, listGp);
    }

    /**
     * Si lblError ne contient aucun message d'erreur, appel de updateOrCreate()
     * et valide les modifications/la création.
     * @param event : Evenement "Action de l'utilisateur"
     */
    @FXML
    private void valider(ActionEvent event)
    {
        // Saves only when the error label is exactly empty.
        if(lblError.getText().equals(""))
        {
            this.updateOrCreate();
            // Refreshed after saving so the journal list shows the new or renamed journal.
            this.majComboBox();
            super.valider(gpDetails, listGp);
        }
    }

    /**
     * Méthode à implémenter.
     * Mail Merging 
     */
    @Override
    public void makeMailMerging(String docName)
    {
        // Always throws; mail merging is not available for journals.
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * * Calcul de la clé RIB si les champs "Code Banque", "Code Guichet" et "Numéro de Compte" ne sont pas vide
     * et ont la bonne longueur.
     */
    @FXML
    private void calculCleRIB() {

        // French RIB parts: 5-character bank code, 5-character branch code, 11-character account
        // number. With any other length the key field is left as it is.
        if (!tfCodeBanque.getText().isEmpty() && !tfCodeGuichet.getText().isEmpty() && !tfNumCompte.getText().isEmpty()
                && tfCodeBanque.getText().length() == 5 && tfCodeGuichet.getText().length() == 5 && tfNumCompte.getText().length() == 11) {
            // The account number is passed in lower case.
            tfCleRib.setText(CalculBancaires.calculCleRIB(tfCodeBanque.getText(), tfCodeGuichet.getText(), tfNumCompte.getText().toLowerCase()));
        }
    }

}
