package fr.evlanex.gestion.operationComptable;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

/**
 * Cette classe gére les opérations comptables dans les enregistrements de
 * réglements/facture
 *
 */
public class OperationComptable {

    /**
     * Permet de générer une écriture depuis un journal
     *
     * @param journal
     * @param libAction
     * @param libEcriture
     * @param dateEcriture
     * @return Une entité de type ecriture
     */
    public static Ecriture genererEcriture(Journal journal, String libAction, String libEcriture, LocalDate dateEcriture) {
        Ecriture myEcriture = new Ecriture();
        DAO<Ecriture> myEcritureDao = DAOFactory.getEcritureDAO();

        //Date de saisie
        LocalDate today = LocalDate.now();

        //Création d'une écriture
        myEcriture.setAction(libAction);
        myEcriture.setLeJournal(journal);
        myEcriture.setDateEcriture(dateEcriture);
        // The entry date is always the current day, whatever accounting date the caller passes, so
        // an entry dated at month end but typed on the 3rd keeps both dates.
        myEcriture.setDateSaisie(today);
        myEcriture.setLib(libEcriture);
        //Enregistrement de l'écriture
        myEcriture = myEcritureDao.create(myEcriture);
        // Returns the object handed back by create, not the local instance built above, so callers
        // get whatever the DAO returns.
        return myEcriture;
    }

    /**
     * Génére une ligne d'écriture.
     *
     * @param myEcriture
     * @param montant
     * @param libLigneEcriture
     * @param compte
     * @param isCredit
     */
    public static void genererLigneEcriture(Ecriture myEcriture, BigDecimalCompta montant, String libLigneEcriture, PlanComptable compte, boolean isCredit) {
        DAO<LigneEcriture> myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
        //Création d'une ligne d'écriture
        LigneEcriture lqCompte = new LigneEcriture();
        lqCompte.setLePlanComptable(compte);
        lqCompte.setLecriture(myEcriture);
        lqCompte.setLib(libLigneEcriture);
        // Exactly one side carries the amount. The other is set to zero so neither column is left
        // null.
        if (isCredit) {
            lqCompte.setMontantCredit(montant);
            lqCompte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        } else {
            lqCompte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            lqCompte.setMontantDebit(montant);
        }

        // A line whose debit and credit are both zero is not saved, and nothing tells the caller.
        // Negative amounts differ from zero and are saved on the chosen side.
        if (lqCompte.getMontantDebit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                || lqCompte.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            myLigneEcritureDao.create(lqCompte);
        }
    }

    /**
     * Générer une ligne d'écriture. Le libellé sera le libellé du compte.
     *
     * @param myEcriture
     * @param montant
     * @param compte
     * @param isCredit
     */
    public static void genererLigneEcritureLibAuto(Ecriture myEcriture, BigDecimalCompta montant, PlanComptable compte, boolean isCredit) {
        DAO<LigneEcriture> myLigneEcritureDao = DAOFactory.getLigneEcritureDAO();
        //Création d'une ligne d'écriture
        LigneEcriture lqCompte = new LigneEcriture();
        lqCompte.setLePlanComptable(compte);
        lqCompte.setLecriture(myEcriture);
        // The label is read from the account, so compte must not be null here.
        lqCompte.setLib(compte.getLib());
        if (isCredit) {
            lqCompte.setMontantCredit(montant);
            lqCompte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        } else {
            lqCompte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            lqCompte.setMontantDebit(montant);
        }

        // This follows the same zero-amount rule as genererLigneEcriture: a line with nothing on
        // either side is not saved.
        if (lqCompte.getMontantDebit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                || lqCompte.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            myLigneEcritureDao.create(lqCompte);
        }
    }

    /**
     * Retourne le solde du compte à la date donnée
     *
     * @param numCompteGeneral
     * @param numCompteAuxiliaire
     * @param date
     * @return le solde du compte
     */
    public static BigDecimalCompta getSoldeAnterieur(String numCompteGeneral, String numCompteAuxiliaire, LocalDate date) {
        BigDecimalCompta solde = new BigDecimalCompta(BigDecimal.ZERO);
        // The account is found by its general and auxiliary numbers. Its number is read on the
        // next line without a check, so the pair must match an existing account.
        PlanComptable planComptable = DAOFactory.getPlanComptableDAO().find(numCompteGeneral, numCompteAuxiliaire);
        // The balance comes entirely from the DAO for this account and date, and the zero assigned
        // above is always replaced.
        solde = DAOFactory.getLigneEcritureDAO().getSoldeCompte(planComptable.getNumPlanComptable(), date);
        return solde;
    }

    /**
     * Générer une ligne d'écriture Détaillée. Le code de copro restera null
     *
     * @param myEcriture
     * @param montant
     * @param libLigneEcriture
     * @param compte
     * @param leLocataire
     * @param isCredit
     */
    public static void genererLigneEcritureDetaillee(Ecriture myEcriture, BigDecimalCompta montant, String libLigneEcriture, PlanComptable compte, Locataire leLocataire, boolean isCredit) {
        //Création d'une ligne d'écriture
        LigneEcritureDetaillee lqCompte = new LigneEcritureDetaillee();
        // This variant sets no rubriques and no copro number.
        lqCompte.setLePlanComptable(compte);
        lqCompte.setLecriture(myEcriture);
        lqCompte.setLib(libLigneEcriture);
        lqCompte.setLeLocataire(leLocataire);
        if (isCredit) {
            lqCompte.setMontantCredit(montant);
            lqCompte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        } else {
            lqCompte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            lqCompte.setMontantDebit(montant);
        }

        if (lqCompte.getMontantDebit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                || lqCompte.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            // Detailed lines are saved through the same line DAO as plain lines.
            DAOFactory.getLigneEcritureDAO().create(lqCompte);
        }
    }

    /**
     * Génére une ligne d'écriture détaillée.
     *
     * @param myEcriture
     * @param montant
     * @param libLigneEcriture
     * @param compte
     * @param leLocataire
     * @param isCredit
     * @param lesRubriques
     */
    public static void genererLigneEcritureDetaillee(Ecriture myEcriture, BigDecimalCompta montant, String libLigneEcriture, PlanComptable compte, Locataire leLocataire, boolean isCredit, List<Rubrique> lesRubriques) {
        //Création d'une ligne d'écriture
        LigneEcritureDetaillee lqCompte = new LigneEcritureDetaillee();
        lqCompte.setLePlanComptable(compte);
        lqCompte.setLecriture(myEcriture);
        lqCompte.setLib(libLigneEcriture);
        lqCompte.setLeLocataire(leLocataire);
        if (isCredit) {
            lqCompte.setMontantCredit(montant);
            lqCompte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        } else {
            lqCompte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            lqCompte.setMontantDebit(montant);
        }
        //Ajout des rubriques
        lqCompte.setLesRubriques(lesRubriques);
        // Rubriques are attached before the zero check, so they are dropped along with a
        // zero-amount line.
        if (lqCompte.getMontantDebit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                || lqCompte.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            DAOFactory.getLigneEcritureDAO().create(lqCompte);
        }
    }

    /**Générer une ligne d'écriture détaillée, qui sera paramètrée en fonction du 
     * lot
     * 
     * @param myEcriture
     * @param montant
     * @param libLigneEcriture
     * @param compte
     * @param leLocataire
     * @param isCredit
     * @param lesRubriques
     * @param leLot
     * @param reglementDirect 
     */
    public static void genererLigneEcritureDetaillee(Ecriture myEcriture, BigDecimalCompta montant, String libLigneEcriture, PlanComptable compte, Locataire leLocataire, boolean isCredit, List<Rubrique> lesRubriques, Lot leLot, boolean reglementDirect) {
        //Création d'une ligne d'écriture
        LigneEcritureDetaillee lqCompte = new LigneEcritureDetaillee();
        lqCompte.setLePlanComptable(compte);
        lqCompte.setLecriture(myEcriture);
        lqCompte.setLib(libLigneEcriture);
        lqCompte.setLeLocataire(leLocataire);
        //Le numéro de copro n'est défini que lors du règlement direct
        if (reglementDirect) {
            // leLot is read only for a direct settlement, so it may be null otherwise. In that
            // case the copro number stays unset.
            lqCompte.setNumCopro(leLot.getNumeroCopro());
        }
        if (isCredit) {
            lqCompte.setMontantCredit(montant);
            lqCompte.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        } else {
            lqCompte.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            lqCompte.setMontantDebit(montant);
        }

        //Ajout des rubriques
        lqCompte.setLesRubriques(lesRubriques);
        if (lqCompte.getMontantDebit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0
                || lqCompte.getMontantCredit().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) {
            DAOFactory.getLigneEcritureDAO().create(lqCompte);
        }
    }

}
