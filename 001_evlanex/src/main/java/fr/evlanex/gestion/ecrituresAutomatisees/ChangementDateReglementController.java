/*
 * Lets a user move the date of a tenant payment and carry the new date into the matching
 * accounting entry. Control runs in a fixed order. Choosing a tenant in cbxListeLocataire runs
 * getRegByLoc, which fills cbxListeReglement with that tenant's payments. Choosing a payment runs
 * details, which loads the tenant, lot, owner, payment and entry into shared fields and shows the
 * panel. valider then saves the new date on the payment, rewrites the entry's date and the old
 * date inside its label and its lines' labels, and records a history line. valider depends on
 * details having run first, because it reads myReglementLocataire, myEcriture and dpDateReglement.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.historique.LigneHistoriqueDAO;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.DatePickerSmart;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.compteBancaire.CompteBancaire;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reglementLocataire.LigneReglementLocataire;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class ChangementDateReglementController extends FicheController
{

    /**
     * Shows the payment's stored date; valider uses its value as the text to search for when
     * rewriting labels.
     */
    public DatePickerSmart dpDateReglement;
    /**
     * The date the user wants; it is the only control checked by the validator.
     */
    public DatePickerSmart dpNouvelleDateReglement;
    public TextFieldLimited tfMontant;
    public Label lblCPVille;
    public Label lblAdresse3;
    public Label lblAdresse2;
    public Label lblAdresse1;
    public Label lblCodeLot;
    public Label lblEtatReddValide;
    public Label lblEtatBordValide;
    public ComboBox<MyIdentifiant> cbxListeReglement;
    public ComboBox<MyIdentifiant> cbxListeLocataire;

    public Label lblPro;
    public Label lblEcriture;
    // Mes DAOs
    private DAO<CompteBancaire> myCompteBanDao;
    private DAO<TypePaiement> myTypePaiementDao;
    private DAO<Journal> myJournalDao;
    private DAO<ReglementLocataire> myReglementLocataireDao;
    private DAO<LigneReglementLocataire> myLigneReglementLocataireDao;
    private DAO<Ecriture> myEcritureDao;
    private DAO<LigneEcriture> myLigneEcritureDao;
    // Mes objets
    private Ecriture myEcriture;
    private Locataire myLocataire;
    private Lot myLot;
    private Proprietaire myProprio;
    private ReglementLocataire myReglementLocataire;
    // Type d'écriture trouvée pour le règlement (VRLTP, VRLDG ou VRLCG)
    private boolean modeTPSupprRegl;
    private boolean modeDGSupprRegl;
    private boolean modeCGSupprRegl;
    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpChangementDateReglement;
    @FXML
    private Label lblErrorPrincipal;
    /**
     * Created once in historiqueUtilisateur and reused for every validation; valider replaces it
     * with the object returned by insertLigneHistorique.
     */
    private LigneHistorique myLigneHistorique;
    private final String tablePrincipaleAffectee = "Changement date règlement";
    private LigneHistoriqueDAO myLigneHistoriqueDao;
    /**
     * Saved by getRegByLoc and read by details to reload the tenant, so a tenant must be chosen
     * before a payment.
     */
    private MyIdentifiant identifiantLocSelect;
    private DAO<Locataire> myLocataireDao;

    private ChangementDateReglementValidatorController changementDateReglementVC;
    private AutoCompleteComboBoxListener autocbxLocataire;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);
        // Initialisation
        // Initialisation pour gestion écran
        addGridPanesToClear();
        factoryDAO();
        eventForm();
        majComboBox();
        historiqueUtilisateur();
        // Formatage pour adapter à la taille de l'écran
        dynamicController();

        // Wires the new-date check at start-up; details calls validator again for each selected
        // payment.
        validator();
    }

    @FXML
    private void annuler(ActionEvent event)
    {
        // Only drops the payment selection; the displayed fields are not cleared here.
        cbxListeReglement.getSelectionModel().clearSelection();
    }

    private void cacherMontrerDetails(boolean montrerDetails)
    {
        // Shows or hides the buttons, the panel and the error label together. Every grid pane in
        // listGp is cleared in both cases, so the panel always starts from blank fields.
        btnValider.setVisible(montrerDetails);
        btnAnnuler.setVisible(montrerDetails);
        UtilForm.clearInfos(listGp);
        gpChangementDateReglement.setVisible(montrerDetails);
        // lblError is inherited and may be null, so it is touched only when present.
        if (lblError != null)
        {
            lblError.setVisible(montrerDetails);
        }
    }

    @FXML
    private void valider(ActionEvent event)
    {
        // The payment is saved first, whether or not an accounting entry was found.
        myReglementLocataire.setDateReglement(dpNouvelleDateReglement.getValue());
        myReglementLocataireDao.update(myReglementLocataire);
        // A num of 0 is how detailsEcriture reports that no entry matched; in that case only the
        // payment changes.
        if (myEcriture.getNum() != 0)
        {
            myEcriture.setDateEcriture(dpNouvelleDateReglement.getValue());
            // changement libellé écriture
            String libEcritureModifiee = myEcriture.getLib().replace(UtilForm.convertDateToStringStandardFormat(dpDateReglement.getValue()), UtilForm.convertDateToStringStandardFormat(dpNouvelleDateReglement.getValue()));
            myEcriture.setLib(libEcritureModifiee);
            myEcritureDao.update(myEcriture);
            List<LigneEcritureDetaillee> listeLignesEcrituresDetaillees;
            // The lines are fetched fresh by entry number. Each one is saved with s_update right
            // after its label is rewritten.
            listeLignesEcrituresDetaillees = DAOFactory.getLigneEcritureDAO().getListeObjByEcrNum(myEcriture.getNum());
            for (LigneEcritureDetaillee led : listeLignesEcrituresDetaillees)
            {
                // changement libellé ligne écriture
                String libLigneEcritureModifiee = led.getLib().replace(UtilForm.convertDateToStringStandardFormat(dpDateReglement.getValue()), UtilForm.convertDateToStringStandardFormat(dpNouvelleDateReglement.getValue()));
                led.setLib(libLigneEcritureModifiee);
                DAOFactory.getLigneEcritureDAO().s_update(led);
            }
        }

        // Mise à jour historique
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Changement date règlement");
        // The history row records the payment number as the object identifier.
        myLigneHistorique.setIdObjetProp(Integer.toString(myReglementLocataire.getNum()));
        myLigneHistorique.setContenuProp("Changement date règlement");
        // Keeps the returned history object so the next validation reuses it; setDateNow refreshes
        // its date each time.
        myLigneHistorique = myLigneHistoriqueDao.insertLigneHistorique(myLigneHistorique);

        // Resets the payment choice once the change is saved.
        cbxListeReglement.getSelectionModel().clearSelection();

        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Date de règlement changée.", ButtonType.CLOSE);
        myAlert.showAndWait();
    }

    @Override
    protected void addGridPanesToClear()
    {
        listGp.add(gpChangementDateReglement);
    }

    @Override
    protected void majComboBox()
    {
        updateCbx(cbxListeLocataire, myLocataireDao);
        // The autocomplete listener is attached after updateCbx has loaded the tenants.
        autocbxLocataire = new AutoCompleteComboBoxListener<>(cbxListeLocataire);
    }

    @Override
    protected void dynamicController()
    {
        ChangementDateReglementDynamicController changementDateReglementDC = new ChangementDateReglementDynamicController();
        changementDateReglementDC.resizeForm(gpFiche, gpChangementDateReglement, listGp);

        // A preferred width of Double.MAX_VALUE lets both combos stretch as wide as their layout
        // allows.
        cbxListeLocataire.setPrefWidth(Double.MAX_VALUE);
        cbxListeReglement.setPrefWidth(Double.MAX_VALUE);

    }

    @Override
    protected void eventForm()
    {
    }

    @FXML
    private void details(ActionEvent action)
    {
        // A selected index of -1 means no payment is chosen, and the panel is hidden instead.
        if (cbxListeReglement.getSelectionModel().getSelectedIndex() != -1)
        {
            cacherMontrerDetails(true);
            // Chargement des infos sur le locataire, les lots concernés (composition) et le propriétaire les plus à jour
            // Chargement du locataire
            myLocataire = myLocataireDao.find(identifiantLocSelect.getPerNum());
            // The lot comes from the payment DAO for this tenant, and the owner comes from that
            // lot; detailsLot and detailsProprio read both.
            myLot = DAOFactory.getReglementLocataireDAO().getInfosDetaillees(myLocataire);
            myProprio = myLot.getLeProprietaire();
            // Règlement concerné
            int numRegLoc = cbxListeReglement.getValue().getRegNum();
            myReglementLocataire = myReglementLocataireDao.find(numRegLoc);
            // Détails Règlement
            detailsReglement();
            // Détails Règlement2
            detailsReglement2();
            // Détails Ecriture
            detailsEcriture(numRegLoc);
            // Détails Lot
            detailsLot();
            // Détails Propriétaire
            detailsProprio();
            // Validator
            validator();

        } else
        {
            cacherMontrerDetails(false);
        }

    }

    private void detailsReglement()
    {
        // Placeholder values of today and zero. When called from details, detailsReglement2
        // overwrites them right away with the payment's own values.
        dpDateReglement.setValue(LocalDate.now());
        tfMontant.setText(UtilForm.convertBigDecimalComptaToString(new BigDecimalCompta(BigDecimal.ZERO)));
    }

    private void detailsLot()
    {
        lblCodeLot.setText(myLot.getCode());
        lblAdresse1.setText("".equals(myLot.getAdresse1()) ? "" : myLot.getAdresse1());
        lblAdresse2.setText("".equals(myLot.getAdresse2()) ? "" : myLot.getAdresse2());
        lblAdresse3.setText("".equals(myLot.getAdresse3()) ? "" : myLot.getAdresse3());
        lblCPVille.setText(myLot.getCP() + " - " + myLot.getVille());
    }

    private void detailsProprio()
    {
        lblPro.setText(myProprio.getNom() + " " + myProprio.getPrenom() + " (" + myProprio.getCode() + ")");
    }

    private void detailsReglement2()
    {
        tfMontant.setText(UtilForm.convertBigDecimalComptaToString(myReglementLocataire.getMontant()));
        // This stored date is what valider later looks for inside the entry and line labels.
        dpDateReglement.setValue(myReglementLocataire.getDateReglement());
        ImageView valide;
        ImageView nonValide;
        // Both validity flags only choose an icon and a caption here; nothing on this screen
        // blocks on them.
        if (myReglementLocataire.isBordereauValide())
        {
            valide = new ImageView("fr/evlanex/app/image/glyphicons/valide.png");
            lblEtatBordValide.setText("Bordereau validé");
            lblEtatBordValide.setGraphic(valide);
        } else
        {
            nonValide = new ImageView("fr/evlanex/app/image/glyphicons/nonValide.png");
            lblEtatBordValide.setText("Bordereau non validé");
            lblEtatBordValide.setGraphic(nonValide);
        }
        if (myReglementLocataire.isRedditionValide())
        {
            valide = new ImageView("fr/evlanex/app/image/glyphicons/valide.png");
            lblEtatReddValide.setText("Reddition validée ou préparée");
            lblEtatReddValide.setGraphic(valide);
        } else
        {
            nonValide = new ImageView("fr/evlanex/app/image/glyphicons/nonValide.png");
            lblEtatReddValide.setText("Reddition non validée ou préparée");
            lblEtatReddValide.setGraphic(nonValide);
        }

    }

    /**
     * Tries the keys RL, VRLTP, VRLDG and VRLCG, each followed by the payment number, and stops at
     * the first result whose num is not 0. For payment 42 it tries "RL42" first, then "VRLTP42" if
     * that gives num 0, and so on. Reaching VRLTP or VRLDG with a match sets the matching flag.
     * modeCGSupprRegl is set whenever VRLCG is tried, even if that search also returns num 0. The
     * flags are only ever set true here.
     */
    private void detailsEcriture(int numRegLoc)
    {
        // On regarde les écritures associées au règlement
        myEcriture = myEcritureDao.find("RL" + numRegLoc);
        if (myEcriture.getNum() == 0)
        {
            myEcriture = myEcritureDao.find("VRLTP" + numRegLoc);
            if (myEcriture.getNum() == 0)
            {
                myEcriture = myEcritureDao.find("VRLDG" + numRegLoc);
                if (myEcriture.getNum() == 0)
                {
                    myEcriture = myEcritureDao.find("VRLCG" + numRegLoc);
                    modeCGSupprRegl = true;
                } else
                {
                    modeDGSupprRegl = true;
                }
            } else
            {
                modeTPSupprRegl = true;
            }
        }
        // Displays 0 when none of the four keys matched.
        lblEcriture.setText(Integer.toString(myEcriture.getNum()));
    }

    @Override
    protected void historiqueUtilisateur()
    {
        // Création du lien avec l'objet Historique
        myLigneHistorique = new LigneHistorique();
        // Links the row to the shared Historique instance under a fixed table label.
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp("Changement date règlement");
    }

    @Override
    protected void factoryDAO()
    {
        myLocataireDao = DAOFactory.getLocataireDAO();
        myCompteBanDao = DAOFactory.getCompteBancaireDAO();
        myTypePaiementDao = DAOFactory.getTypePaiementDAO();
        myJournalDao = DAOFactory.getJournalDAO();
        myReglementLocataireDao = DAOFactory.getReglementLocataireDAO();
        myLigneReglementLocataireDao = DAOFactory.getLigneReglementLocataireDAO();
        myEcritureDao = DAOFactory.getEcritureDAO();
        myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
        myLigneHistoriqueDao = DAOFactory.getLigneHistoriqueDAO();
    }

    @Override
    protected void validator()
    {
        // A new validator controller is built on each call, bound only to the new-date picker.
        changementDateReglementVC = new ChangementDateReglementValidatorController(dpNouvelleDateReglement);
        changementDateReglementVC.createValidatorControls();
        changementDateReglementVC.validateControls(lblErrorPrincipal, btnValider);
    }

    @Override
    protected void updateOrCreate()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void getRegByLoc(ActionEvent actionEvent)
    {
        // Initialisation de la combobox listeRegLoc
        if (cbxListeLocataire.getSelectionModel().getSelectedItem() != null && cbxListeLocataire.getSelectionModel().getSelectedItem() instanceof MyIdentifiant)
        {
            identifiantLocSelect = cbxListeLocataire.getSelectionModel().getSelectedItem();
            // Loads the chosen tenant's payments by person number into the payment combo.
            ObservableList cbxData = FXCollections.observableArrayList(DAOFactory.getLocataireDAO().getListeReglementBy(identifiantLocSelect.getPerNum()));
            cbxListeReglement.setItems(cbxData);
        } else
        {
            cacherMontrerDetails(false);
        }

    }

}
