/*
 * Lets the user move a tenant's security deposit between the agency and the owner, and records the
 * move as an accounting entry. Loading the combo box lists tenants returned by the deposit query
 * and selects the first one. Its change listener then reads who holds the deposit into typeDG and
 * prefills the amount. Validation parses the amount, writes an entry header and two balancing
 * lines through the DAOs, and passes the amount to the tenant deposit update. It then reloads the
 * form and logs a history line. The fields myLocataire, typeDG and myEcriture carry state from
 * selection to validation.
 */
package fr.evlanex.gestion.ecrituresAutomatisees;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.historique.Historique;
import fr.evlanex.app.historique.LigneHistorique;
import fr.evlanex.app.tools.AutoCompleteComboBoxListener;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.app.tools.TextFieldLimited;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

public class TransfertDepotGarantieController extends FicheController
{

    @FXML
    private GridPane gpFiche;
    @FXML
    private GridPane gpTransfertDG;
    @FXML
    private Label lblLocataireTransfertDG;
    @FXML
    private ComboBox<Locataire> cbxLocataireTransfertDG;
    @FXML
    private Label lblMontantDG;
    @FXML
    private TextFieldLimited tfMontantDG;
    @FXML
    private Label lblDetenuDG;
    @FXML
    private Label lblErrorPrincipal;

    /**
     * Set by genererTransfert, and null after a failed transfer; valider reads this to skip the
     * success message and history line.
     */
    private Ecriture myEcriture;
    /**
     * The tenant most recently selected in the combo box, assigned by the selection listener.
     */
    private Locataire myLocataire;
    private LigneHistorique myLigneHistorique;

    /**
     * Sent as the table name of every history line this form writes.
     */
    private final String tablePrincipaleAffectee = "Transfert de DG";
    /**
     * Either "agence" or "proprietaire", chosen in details from whichever deposit is positive. It
     * selects the accounts, rubric and wording of a transfer. If neither deposit is positive, it
     * keeps its previous value, which is null before any choice.
     */
    private String typeDG;

    private AutoCompleteComboBoxListener autocbxLocataire;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        super.initialize(url, rb);
        //Le dynamic controller appelle les GridPanes a redimensionner.
        addGridPanesToClear();
        // The listener must exist before majComboBox selects the first tenant, so the amount and
        // holder label are filled when the form opens.
        eventForm();
        //On remplit les controles de la fiche
        majComboBox();
        historiqueUtilisateur();
        // Runs last, so resizing sees the grid that addGridPanesToClear put in listGp.
        dynamicController();
    }

    @Override
    protected void addGridPanesToClear()
    {
        listGp.add(gpTransfertDG);
    }

    @Override
    protected void factoryDAO()
    {

    }

    @Override
    protected void dynamicController()
    {
        TransfertDepotGarantieDynamicController transfertDepotGarantieDC = new TransfertDepotGarantieDynamicController();
        transfertDepotGarantieDC.resizeForm(gpFiche, gpTransfertDG, listGp);
    }

    @Override
    protected void eventForm()
    {
        cbxLocataireTransfertDG.getSelectionModel().selectedItemProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue ov, Object t, Object t1)
            {
                // Selection becomes null while the list is cleared or reset; those events are
                // ignored, so myLocataire keeps the last tenant.
                if (t1 != null && t1 instanceof Locataire)
                {
                    myLocataire = (Locataire) t1;
                    details();
                }
            }
        });
    }

    @Override
    protected void historiqueUtilisateur()
    {
        // One history line object is prepared here and reused for every transfer; valider fills
        // its date, action and content before each insert.
        myLigneHistorique = new LigneHistorique();
        myLigneHistorique.setHistorique(Historique.getMyInstance());
        myLigneHistorique.setTableProp(tablePrincipaleAffectee);
    }

    @FXML
    private void annuler(ActionEvent event)
    {
        majComboBox();
    }

    @FXML
    private void valider(ActionEvent event)
    {
        String montantStr = tfMontantDG.getText();
        String typeDeTransfert = "";
        BigDecimalCompta montant;
        try
        {
            // Text the constructor cannot parse raises NumberFormatException, and the method stops
            // before anything is written.
            montant = new BigDecimalCompta(montantStr);
        }
        catch (NumberFormatException ex)
        {
            MyAlert myAlertMontant = new MyAlert(Alert.AlertType.ERROR, "Montant invalide.", ButtonType.OK);
            myAlertMontant.showAndWait();
            return;
        }
        // Read before the reload below, because majComboBox selects the first tenant again and the
        // listener replaces myLocataire.
        String libelleLocataire = myLocataire.toString();
        genererTransfert(montant);
        // genererTransfert sets myEcriture to null when any step throws. The exception has already
        // been shown, so no success message or history line follows.
        if (myEcriture == null)
        {
            return;
        }
        // Same mapping as in genererTransfert: the wording names the side that receives the
        // deposit, the opposite of its current holder.
        switch (typeDG)
        {
            case "agence":
                typeDeTransfert = "au propriétaire";
                break;
            case "proprietaire":
                typeDeTransfert = "à l'agence";
                break;
        }
        MyAlert myAlert = new MyAlert(Alert.AlertType.INFORMATION, "Transfert du dépôt de garantie " + typeDeTransfert + " effectué.", ButtonType.OK);
        myAlert.showAndWait();
        majComboBox();
        resetCbx(cbxLocataireTransfertDG);
        tfMontantDG.setText("");
        myLigneHistorique.setDateNow();
        myLigneHistorique.setActionProp("Transfert DG");
        myLigneHistorique.setIdObjetProp("");
        myLigneHistorique.setContenuProp("Transfert DG " + libelleLocataire + "(" + montant + "€) " + typeDeTransfert);
        // The returned line replaces the field, so the next transfer refills and inserts that
        // object.
        myLigneHistorique = DAOFactory.getLigneHistoriqueDAO().insertLigneHistorique(myLigneHistorique);
    }

    @Override
    protected void majComboBox()
    {
        cbxLocataireTransfertDG.getItems().clear();
        // The DAO result is copied into a new observable list that replaces the cleared items.
        ObservableList cbxData = FXCollections.observableArrayList(new ArrayList(DAOFactory.getLocataireDAO().getListeLocAvecDepot()));
        // The form is unlocked when the list has tenants and locked when it is empty.
        if (cbxData.size() > 0)
        {
            verrouillerFiche(false);
        }
        else
        {
            verrouillerFiche(true);
        }
        cbxLocataireTransfertDG.setItems(cbxData);
        autocbxLocataire = new AutoCompleteComboBoxListener<>(cbxLocataireTransfertDG);
        // Selecting the first item fires the listener, which prefills the amount and holder. With
        // an empty list nothing is selected and the form stays locked.
        cbxLocataireTransfertDG.getSelectionModel().selectFirst();
    }

    /**
     * Locks or unlocks the tenant list and both buttons; the amount field is not touched.
     */
    private void verrouillerFiche(boolean verrouiller)
    {
        cbxLocataireTransfertDG.setDisable(verrouiller);
        btnAnnuler.setDisable(verrouiller);
        btnValider.setDisable(verrouiller);
    }

    private void details()
    {
        // Reset first, so a tenant with no positive deposit shows 0.00.
        tfMontantDG.setText("0.00");
        // compareTo returns 1 only when the value is greater than zero, so a zero or negative
        // agency deposit falls through. Example: agency 0 and owner 800 puts 800 in the field and
        // sets typeDG to "proprietaire".
        if (myLocataire.getDepotGarantieAge().compareTo(BigDecimal.ZERO) == 1)
        {
            tfMontantDG.setText(myLocataire.getDepotGarantieAge().toString());
            lblDetenuDG.setText("SOMME DETENUE PAR L'AGENCE.");
            typeDG = "agence";
            Tooltip tp = new Tooltip("Transférer le DG au propriétaire.");
            btnValider.setTooltip(tp);
        }
        else
        {
            if (myLocataire.getDepotGarantiePro().compareTo(BigDecimal.ZERO) == 1)
            {
                tfMontantDG.setText(myLocataire.getDepotGarantiePro().toString());
                lblDetenuDG.setText("SOMME DETENUE PAR LE PROPRIETAIRE.");
                typeDG = "proprietaire";
                Tooltip tp = new Tooltip("Transférer le DG à l'agence.");
                btnValider.setTooltip(tp);
            }
        }
    }

    private void genererTransfert(BigDecimalCompta montant)
    {
        try
        {
            // on sstock les infos de l'entête de l'écriture.
            Journal journal = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.DEPOTDEGARANTIE);
            // The header is persisted before any line, so each line can reference the Ecriture the
            // DAO returns.
            myEcriture = new Ecriture();
            myEcriture.setAction("TDG");
            myEcriture.setDateEcriture(LocalDate.now());
            myEcriture.setDateSaisie(LocalDate.now());
            myEcriture.setLeJournal(journal);
            myEcriture.setLettrage("");
            String typeDeTransfert = "";
            switch (typeDG)
            {
                case "agence":
                    typeDeTransfert = "au propriétaire";
                    break;
                case "proprietaire":
                    typeDeTransfert = "à l'agence";
                    break;
            }
            String libelleEcriture = "Transfert du DG de " + myLocataire.getNom() + " " + myLocataire.getPrenom() + " " + typeDeTransfert;
            myEcriture.setLib(libelleEcriture);
            // The returned Ecriture replaces the local one; genererLigneEcriture links each line
            // to this field.
            myEcriture = DAOFactory.getEcritureDAO().create(myEcriture);
            //on stocke les infos comuunes aux lignes d'écriture.
            String libelleLigne = "";
            PlanComptable planComptableDebit = new PlanComptable();
            PlanComptable planComptableCredit = new PlanComptable();
            PlanComptable planComptableDepotgarantie = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.DEPOTDEGARANTIECONSERVE);
            // The owner is reached through the tenant's occupancy record and its lot; that owner's
            // ledger account is the other side of the entry.
            Habiter myHabiter = DAOFactory.getHabiterDAO().find(myLocataire.getNum());
            Proprietaire myProprietaire = myHabiter.getLeLot().getLeProprietaire();
            PlanComptable planComptableProprietaire = DAOFactory.getPlanComptableDAO().find(myProprietaire);
            String numCoproDebit = "";
            String numCoproCredit = "";
            BigDecimalCompta montantCredit = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta montantDebit = montant;
            ArrayList<Rubrique> listRubrique = new ArrayList<>();

            //on gère le débit et le crédit selon qui détient la somme.
            switch (typeDG)
            {
                // When the agency holds the deposit, the kept-deposit account is debited. The
                // owner's account is credited with the lot's copro number, and the amount is
                // passed unchanged to updateDepotGarantie.
                case "agence":
                    libelleLigne = "Transfert DG loc. " + cbxLocataireTransfertDG.getSelectionModel().getSelectedItem() + " au propriétaire";
                    planComptableDebit = planComptableDepotgarantie;
                    planComptableCredit = planComptableProprietaire;
                    listRubrique.add(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.RETROCESSIONDGPROPRIETAIRE));
                    DAOFactory.getLocataireDAO().updateDepotGarantie(myLocataire.getNum(), montant);
                    numCoproDebit = null;
                    numCoproCredit = myHabiter.getLeLot().getNumeroCopro();
                    break;
                // When the owner holds the deposit, the accounts swap and the copro number goes on
                // the debit line. The amount is passed negated: 500 becomes -500.
                case "proprietaire":
                    libelleLigne = "Transfert DG loc. " + cbxLocataireTransfertDG.getSelectionModel().getSelectedItem() + " à l'agence";
                    planComptableDebit = planComptableProprietaire;
                    planComptableCredit = planComptableDepotgarantie;
                    listRubrique.add(DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.REMBOURSEMENTDGREVERSEAUPROPRIETAIRE));
                    DAOFactory.getLocataireDAO().updateDepotGarantie(myLocataire.getNum(), new BigDecimalCompta(BigDecimal.ZERO.subtract(montant)));
                    numCoproDebit = myHabiter.getLeLot().getNumeroCopro();
                    numCoproCredit = null;
                    break;
            }
            //on génère les lignes d'écriture.
            genererLigneEcriture(libelleLigne, montantCredit, montantDebit, planComptableDebit, listRubrique, numCoproDebit);
            genererLigneEcriture(libelleLigne, montantDebit, montantCredit, planComptableCredit, listRubrique, numCoproCredit);
        }
        catch (Exception ex)
        {
            // Any failure from a lookup or DAO write lands here; nulling the entry tells valider
            // that the transfer did not complete.
            myEcriture = null;
            ExceptionManager.showException(ex);
        }
    }

    /**
     * Builds one line tied to myEcriture and myLocataire and persists it; both lines of a transfer
     * receive the same rubric list.
     */
    private void genererLigneEcriture(String libelle, BigDecimalCompta montantCredit, BigDecimalCompta montantDebit, PlanComptable planComptable, ArrayList<Rubrique> listeRubriques, String numCopro)
    {
        LigneEcritureDetaillee ligneEcriture = new LigneEcritureDetaillee();
        ligneEcriture.setLecriture(myEcriture);
        ligneEcriture.setLeLocataire(myLocataire);
        ligneEcriture.setLettrage("");
        ligneEcriture.setLesRubriques(listeRubriques);
        ligneEcriture.setLePlanComptable(planComptable);
        ligneEcriture.setLib(libelle);
        ligneEcriture.setMontantCredit(montantCredit);
        ligneEcriture.setMontantDebit(montantDebit);
        ligneEcriture.setNumCopro(numCopro);
        DAOFactory.getLigneEcritureDAO().create(ligneEcriture);
    }

    @Override
    protected void validator()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void updateOrCreate()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
