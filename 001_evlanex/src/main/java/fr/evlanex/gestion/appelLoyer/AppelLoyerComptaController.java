/*
 * Builds the accounting entry for an Appel in two steps that share the inherited myEcriture. First
 * a header method, for creation or modification, opens the entry in the favourite QUITTANCES
 * journal, dated on the call's start date. Then the matching line method adds two lines for the
 * call's amount: one on the tenant's own account, broken down by the rubrics of the call's lines,
 * and one on the favourite QUITTANCESARECOUVRER account, with the opposite boolean flag. The line
 * methods expect their header method to have run first. The modification path differs from
 * creation only by the "Modification " prefix on its labels.
 */
package fr.evlanex.gestion.appelLoyer;

import fr.evlanex.app.commons.ComptaController;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.util.ArrayList;
import java.util.List;

public class AppelLoyerComptaController extends ComptaController<Appel, Locataire> {

    public AppelLoyerComptaController() {
    }

    //<editor-fold defaultstate="collapsed" desc="override">
    @Override
    public void genererEcritureComptableCreation(Appel obj) {
        // The journal is looked up again on every call; it is not cached.
        Journal myJournalQuittances = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES);

        // The reference is "QU" followed by the call number, so call 42 gets "QU42". The label
        // adds the start date as formatted by UtilForm and the tenant's name, so getLocataire()
        // must not be null here.
        myEcriture = OperationComptable.genererEcriture(myJournalQuittances, "QU" + obj.getNum(), "Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()) + " (" + obj.getLocataire().getNom() + ")", obj.getDateDebut());
    }

    @Override
    public void genererEcritureComptableCreationLigne(Appel obj, Locataire locataire) {
        // Collects one rubric per call line, in line order, keeping duplicates; an empty line list
        // gives an empty list.
        List<Rubrique> listeRubriques = new ArrayList();
        obj.getLesLignesAppel().forEach((ligne) -> {
            listeRubriques.add(ligne.getRubriqueProp());
        });
        // The tenant account uses the general account number of the favourite
        // CENTRALISATEURLOCATAIRE plan and the code of locataire. locataire is used here, not
        // obj.getLocataire().
        PlanComptable planComptableLoc = DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), locataire.getCode());
        OperationComptable.genererLigneEcritureDetaillee(myEcriture, obj.getMontant(), "Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()), planComptableLoc, locataire, false, listeRubriques);

        PlanComptable planComptableQuittance = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);
        // Uses the same amount as the tenant line but with the flag true instead of false, and
        // carries no tenant or rubric detail.
        OperationComptable.genererLigneEcriture(myEcriture, obj.getMontant(), "Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()), planComptableQuittance, true);
    }

    @Override
    public void genererEcritureComptableModification(Appel obj) {
        Journal myJournalQuittances = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES);

        myEcriture = OperationComptable.genererEcriture(myJournalQuittances, "QU" + obj.getNum(), "Modification Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()) + " (" + obj.getLocataire().getNom() + ")", obj.getDateDebut());
    }

    @Override
    public void genererEcritureComptableModificationLigne(Appel obj, Locataire locataire) {
        List<Rubrique> listeRubriques = new ArrayList();
        obj.getLesLignesAppel().forEach((ligne) -> {
            listeRubriques.add(ligne.getRubriqueProp());
        });
        // Same tenant-account lookup as in the creation path, again keyed on the locataire
        // parameter.
        PlanComptable planComptableLoc = DAOFactory.getPlanComptableDAO().find(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE).getNumCompteGeneral(), locataire.getCode());
        OperationComptable.genererLigneEcritureDetaillee(myEcriture, obj.getMontant(), "Modification Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()), planComptableLoc, locataire, false, listeRubriques);

        PlanComptable planComptableQuittance = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);
        OperationComptable.genererLigneEcriture(myEcriture, obj.getMontant(), "Modification Appel n°" + obj.getNum() + " du " + UtilForm.convertDateToStringStandardFormat(obj.getDateDebut()), planComptableQuittance, true);
    }

    @Override
    public void genererEcritureComptableInverse(Ecriture myEcriture, String libelle) {
        // Only delegates to ComptaController.
        super.genererEcritureComptableInverse(myEcriture, libelle);
    }
//</editor-fold>
        
}
