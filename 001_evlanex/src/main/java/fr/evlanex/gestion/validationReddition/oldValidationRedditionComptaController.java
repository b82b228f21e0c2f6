/*
 * Builds the accounting entries that record the validation of a reddition, either one at a time or
 * for a group validated together. Every method either opens a new entry in the inherited
 * myEcriture field through OperationComptable.genererEcriture, or appends a line to whatever entry
 * that field holds through genererLigneEcriture. A creation method must therefore run before any
 * line method, and each later creation replaces the entry the following lines go to. The single
 * path uses the action label "VRD" plus the reddition number, and the group path uses the fixed
 * label "VRDG". Fee entries go to the journal marked as favourite for the HONORAIRES category.
 * Modification calls throw.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.commons.ComptaController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.reddition.oldLigneReddition;

import java.time.LocalDate;

public class oldValidationRedditionComptaController extends ComptaController<RedditionOld, oldLigneReddition> {
    
    @Override
    public void genererEcritureComptableCreation(RedditionOld reddition) {
        // Opens the entry in the reddition's own journal, dated on its validation date, with
        // action "VRD" followed by its number; for reddition 42 the action is "VRD42". The
        // previous content of myEcriture is replaced.
        myEcriture = OperationComptable.genererEcriture(reddition.getLeJournal(), "VRD" + reddition.getNum(), "Validation red. du " + UtilForm.convertDateToStringStandardFormat(reddition.getDateValidation()), reddition.getDateValidation());
    }

    @Override
    public void genererEcritureComptableCreationLigne(RedditionOld reddition, oldLigneReddition ligne) { 
        // Both accounts are looked up again on each call as the favourite account of their
        // category. The two lines added below pass true as the last argument, like the bank lines,
        // while the owner account lines pass false.
        PlanComptable compteHonoraires = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION);   
        PlanComptable compteTVAHonoraires = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TVASURHONORAIRES);  
        OperationComptable.genererLigneEcriture(myEcriture, reddition.getMontantHono(), "Honoraires du " + UtilForm.convertDateToStringStandardFormat(reddition.getDateValidation()), compteHonoraires, true);
        OperationComptable.genererLigneEcriture(myEcriture, reddition.getMontantTVAHono(), "TVA sur Honoraires du " + UtilForm.convertDateToStringStandardFormat(reddition.getDateValidation()), compteTVAHonoraires, true);
                
    }
    
    /**
     * Adds one line for the reddition's full amount on the general bank account. The label joins
     * the owner's payment type, the owner's name and the number, ending in "(Redd. n°42)" for
     * reddition 42.
     */
    public void genererEcritureComptableCreationLigneBanque(RedditionOld reddition){
        //on enregistre d'abord la banque 
        PlanComptable compteGeneralDeBanque = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.GENERALDEBANQUE);
        OperationComptable.genererLigneEcriture(myEcriture, reddition.getMontant(), reddition.getLeProprietaire().getTypePaiement()+ " " + reddition.getLeProprietaire().getNom()+ " (Redd. n°"+reddition.getNum()+")", compteGeneralDeBanque, true);
                    
    }
    
    /**
     * Adds a single bank line for an amount already summed by the caller, so a group produces one
     * bank line whatever its size.
     */
    public void genererEcritureComptableCreationLigneBanqueGroupe(BigDecimalCompta montant, TypePaiement typePaiement, LocalDate dateValidation) {
        //on enregistre d'abord la banque on prend le compte général de banque
        PlanComptable compteGeneralDeBanque = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.GENERALDEBANQUE);
        OperationComptable.genererLigneEcriture(myEcriture, montant, typePaiement+" redditions groupées "+ UtilForm.convertDateToStringStandardFormat(dateValidation), compteGeneralDeBanque, true);
    }
    
    /**
     * The action is always "VRDG" with no number, so group entries can't be told apart by action
     * the way single "VRD" entries can.
     */
    public void genererEcritureComptableCreationGroupe(Journal journal, LocalDate dateValidation) {                   
        myEcriture = OperationComptable.genererEcriture(journal, "VRDG", "Validation redditions groupées du " + UtilForm.convertDateToStringStandardFormat(dateValidation), dateValidation);
        
    }
    
    /**
     * Uses false as the last argument, the opposite of the bank line, for the same reddition
     * amount. The label carries the account's own label instead of the owner's name.
     */
    public void genererEcritureComptableCreationLigneProprietaire(RedditionOld reddition, PlanComptable compte) {                             
        //on enregistre le compte individuel du propriétaire
         OperationComptable.genererLigneEcriture(myEcriture, reddition.getMontant(), reddition.getLeProprietaire().getTypePaiement()+" "+compte.getLib()+" (Redd. n°"+reddition.getNum()+")", compte, false);                
    }
    
    /**
     * Posts the fee amount including tax (getMontantHonoTTC), not the separate fee and VAT amounts
     * used on the fee accounts.
     */
    public void genererEcritureComptableCreationLigneProprietaireHono(RedditionOld reddition, PlanComptable compte) {                             
        //on enregistre en négatif les honoraires sur le compte individuel du propriétaire
            OperationComptable.genererLigneEcriture(myEcriture, reddition.getMontantHonoTTC(), "Honoraires du " + UtilForm.convertDateToStringStandardFormat(reddition.getDateValidation())+" (Redd. n°"+reddition.getNum()+") "+compte.getLib(), compte, false);                
    }
    
    /**
     * Opens the fee entry in the fee journal with the same "VRD" plus number action as the main
     * entry, so two entries share that action; only the "Hono." label prefix differs.
     */
    public void genererEcritureComptableCreationHono(RedditionOld reddition) {
        Journal journalHono = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES);
        myEcriture = OperationComptable.genererEcriture(journalHono, "VRD" + reddition.getNum(), "Hono. validation red. du " + UtilForm.convertDateToStringStandardFormat(reddition.getDateValidation()), reddition.getDateValidation());
    }
    
    /**
     * Group counterpart of the fee entry, with the fixed action "VRDG" and the validation date
     * passed in.
     */
    public void genererEcritureComptableCreationHonoGroupe(LocalDate dateValidation) {
        Journal journalHono = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES);
        myEcriture = OperationComptable.genererEcriture(journalHono, "VRDG", "Hono. validation redditions du " + UtilForm.convertDateToStringStandardFormat(dateValidation), dateValidation);
    }
    
    /**
     * The totals are summed by the caller. The accounts and the true flag are the same as the
     * per-reddition fee lines.
     */
    public void genererEcritureComptableCreationLigneHonoGroupe(BigDecimalCompta totalHono, BigDecimalCompta totalTVAHono, LocalDate dateValidation) {
         PlanComptable compteHonoraires = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION);   
         PlanComptable compteTVAHonoraires = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TVASURHONORAIRES);   
         OperationComptable.genererLigneEcriture(myEcriture, totalHono, "Honoraires du " + UtilForm.convertDateToStringStandardFormat(dateValidation), compteHonoraires, true);
         OperationComptable.genererLigneEcriture(myEcriture, totalTVAHono, "TVA sur Honoraires du " + UtilForm.convertDateToStringStandardFormat(dateValidation), compteTVAHonoraires, true); 
    }
        
    /**
     * Any modification request throws, so callers must handle changes to a validated reddition
     * some other way.
     */
    @Override
    public void genererEcritureComptableModification(RedditionOld reddition){
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    @Override
    public void genererEcritureComptableModificationLigne(RedditionOld reddition, oldLigneReddition ligne){
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }
    
    /**
     * Finds the entry number stored under the action "VRL" plus numObjet and records the current
     * myEcriture number as its counterpart, so myEcriture must already hold the entry to link.
     */
    public void genererEcritureContrepartie(int numObjet) {
        int numEcritureOrigine = DAOFactory.getEcritureDAO().getNumEcritureByAction("VRL" + numObjet);
        DAOFactory.getEcritureDAO().setEcritureContrepartie(numEcritureOrigine, myEcriture.getNum());
    }
    
}
