/*
 * Screen that validates invoices by embedding SelectionFactureController: it lists the invoices
 * awaiting validation and, for each ticked one, marks it as in reddition, updates it and posts a
 * charges journal entry. The entry debits the owner's account and credits the supplier's account
 * for the invoice amount; genererEcritureComptableInverse posts the mirror entry, for use when an
 * invoice is deleted. After validation the list is reloaded from the DAO.
 */
package fr.evlanex.gestion.facture;

import fr.evlanex.app.commons.FicheController;
import fr.evlanex.app.sauvegarde.SauvegardeController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyAlert;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ValidationFactureController extends FicheController {

    public SelectionFactureController selectionFactureController;
    
    private List<Facture> listeAValider;

    @SuppressWarnings("empty-statement")
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        super.initialize(url, rb);
        
        // The back-reference is set before init so the selection controller hides the cheque
        // column and sends its validate button here; the payable column is then hidden as well.
        selectionFactureController.validationFactureController = this;

        selectionFactureController.init();

        selectionFactureController.fill(DAOFactory.getFactureDAO().getListeObjAValider());
        selectionFactureController.colPayable.setVisible(false);
        
        DAOFactory.getPreparationRedditionDAO().existePreparationReddition(true);
    }

    /**
     * The FicheController hooks below have empty bodies; this screen does its work in initialize
     * and valider.
     */
    @Override
    protected void factoryDAO() {
    }
    
    
    @Override
    protected void addGridPanesToClear() {
    }

    @Override
    protected void majComboBox() {
    }
    
    /**
     * Valide les factures sélectionnées (passage en reddition et écriture comptable)
     * puis recharge la table view avec les factures restant à valider
     */
    public void valider(){
        // An automatic backup is requested before any invoice is changed.
        SauvegardeController.doSvgAutoMetierCompta("SAUVEGARDE AUTO VAL FACTURE");
        listeAValider = new ArrayList<>() ;
        for (Facture fac : selectionFactureController.tvFactures.getItems()) {
            // Only ticked invoices among the current table items are processed, so after a search,
            // ticked invoices that are filtered out are not validated.
            if (fac.getSelected()) {   
                //la facture est transmise à la comptabilité et passe en charges à payer
                fac.setEnReddition(true);
                listeAValider.add(fac);
                DAOFactory.getFactureDAO().update(fac);
                genererEcritureComptable(fac);
            }
        }
        //Message pour l'utilisateur
        MyAlert myAlert = new MyAlert(Alert.AlertType.CONFIRMATION, "Factures validées", ButtonType.OK);
        myAlert.showAndWait();
        
        // Reloads the table from the DAO, which also clears the search filter and recomputes the
        // total.
        selectionFactureController.fill(DAOFactory.getFactureDAO().getListeObjAValider());
    }

    /**
     * Génère l'écriture comptable de validation de la facture (charges à payer)
     */
    public void genererEcritureComptable(Facture fac){
        // The entry header is created before its lines because each line refers to it through
        // setLecriture.
        Ecriture ecr = new Ecriture();
        ecr.setDateSaisie(LocalDate.now());
        
        PlanComptable pcoFournisseur = DAOFactory.getPlanComptableDAO().find(fac.getFournisseur());
        PlanComptable pcoProprietaire;
        
        // The owner account comes from the lot's owner when the invoice has a lot, otherwise from
        // the invoice's own owner.
        if (fac.getLot() != null) {
            pcoProprietaire = DAOFactory.getPlanComptableDAO().find(fac.getLot().getLeProprietaire());
        } else {
            pcoProprietaire = DAOFactory.getPlanComptableDAO().find(fac.getProprietaire());
        }
        
        ecr.setAction("VALFAC"); 
        ecr.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.CHARGES));
        
        ecr.setLib("Facture " + fac.getLibelle() + " " + fac.getFournisseur().getNom());
        
        ecr.setDateEcriture(fac.getDate());
        
        DAOFactory.getEcritureDAO().create(ecr);

        //Création des lignes d'écriture pour la facture
        List<Rubrique> listeRub = new ArrayList<>();
        listeRub.add(fac.getRubrique());
        
        //ligne Débit Proprietaire
        LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();
        ligneDebit.setLib(ecr.getLib());
        ligneDebit.setLecriture(ecr);
        ligneDebit.setLePlanComptable(pcoProprietaire);
        ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
        ligneDebit.setMontantDebit(fac.getMontant());   
        ligneDebit.setLesRubriques(listeRub);
        
        //ligne Crédit Fournisseur
        LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
        ligneCredit.setLib(ecr.getLib());
        ligneCredit.setLecriture(ecr);
        ligneCredit.setLePlanComptable(pcoFournisseur);
        ligneCredit.setMontantCredit(fac.getMontant());
        ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));     
        ligneCredit.setLesRubriques(listeRub);

        // le numéro copro à ajouter est celui du lot ou du premier lot du propri
        if (fac.getLot() != null) {
            ligneDebit.setNumCopro(fac.getLot().getNumeroCopro());
        } else {

            ligneDebit.setNumCopro(fac.getProprietaire().getLesLots().get(0).getNumeroCopro());
        }
        DAOFactory.getLigneEcritureDAO().create(ligneCredit);
        DAOFactory.getLigneEcritureDAO().create(ligneDebit);
    }

    
    /**
     * Génère l'écriture comptable inverse, utilisée lors de la suppression de la facture
     */
    public void genererEcritureComptableInverse(Facture fac){
        // Same header as the validation entry, with the same action code and charges journal, but
        // a label prefixed with SUPPRESSION.
        Ecriture ecr = new Ecriture();
        ecr.setDateSaisie(LocalDate.now());
        
        PlanComptable pcoFournisseur = DAOFactory.getPlanComptableDAO().find(fac.getFournisseur());
        PlanComptable pcoProprietaire;
        
        if (fac.getLot() != null) {
            pcoProprietaire = DAOFactory.getPlanComptableDAO().find(fac.getLot().getLeProprietaire());
        } else {
            pcoProprietaire = DAOFactory.getPlanComptableDAO().find(fac.getProprietaire());
        }
        
        ecr.setAction("VALFAC"); 
        ecr.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.CHARGES));
        
        ecr.setLib("SUPPRESSION - Facture " + fac.getLibelle() + " " + fac.getFournisseur().getNom());
        
        ecr.setDateEcriture(fac.getDate());
        
        DAOFactory.getEcritureDAO().create(ecr);

        //Création des lignes d'écriture pour la facture :  SENS INVERSE DE L'ECRITURE
        List<Rubrique> listeRub = new ArrayList<>();
        listeRub.add(fac.getRubrique());
        
        //ligne Proprietaire
        LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();
        ligneDebit.setLib(ecr.getLib());
        ligneDebit.setLecriture(ecr);
        ligneDebit.setLePlanComptable(pcoProprietaire);
        ligneDebit.setMontantCredit(fac.getMontant());
        ligneDebit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));   
        ligneDebit.setLesRubriques(listeRub);
        
        //ligne Fournisseur
        LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
        ligneCredit.setLib(ecr.getLib());
        ligneCredit.setLecriture(ecr);
        ligneCredit.setLePlanComptable(pcoFournisseur);
        ligneCredit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
        ligneCredit.setMontantDebit(fac.getMontant());     
        ligneCredit.setLesRubriques(listeRub);

        // le numéro copro à ajouter est celui du lot ou du premier lot du propri
        if (fac.getLot() != null) {
            ligneDebit.setNumCopro(fac.getLot().getNumeroCopro());
        } else {

            // Without a lot, the owner's first lot is read through the lot DAO by owner number
            // rather than from the owner object.
            ligneDebit.setNumCopro(DAOFactory.getLotDAO().getListeObjBy(fac.getProprietaire().getNum()).get(0).getNumeroCopro());
        }
        DAOFactory.getLigneEcritureDAO().create(ligneCredit);
        DAOFactory.getLigneEcritureDAO().create(ligneDebit);
    }

    @Override
    protected void validator() {
    }

    @Override
    protected void updateOrCreate() {
    }

    

    @Override
    protected void dynamicController() {
    }

    @Override
    protected void eventForm() {
    }

    @Override
    protected void historiqueUtilisateur() {
    }

}
