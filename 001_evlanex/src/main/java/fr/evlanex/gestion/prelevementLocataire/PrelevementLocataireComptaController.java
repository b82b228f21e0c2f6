/*
 * Posts the accounting for a batch of tenant direct debits in two passes. The first pass gives
 * each debit its own entry in the favourite journal of the notices category, moving the amount due
 * from the favourite notices-to-collect account onto the tenant's 418000 account. The second pass
 * builds one shared entry in the caller's journal, spreads each debit over the tenant's open
 * notice lines, updates each notice's settled status, records a tenant settlement with its lines,
 * and closes the entry with one debit on the journal's counterpart account. The two private
 * helpers fill the static settlement field and must run in that order before it is persisted.
 */
package fr.evlanex.gestion.prelevementLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.reglementLocataire.LigneReglementLocataire;
import fr.evlanex.gestion.reglementLocataire.OrigineReglement;
import fr.evlanex.gestion.reglementLocataire.ReglementLocataire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class PrelevementLocataireComptaController {
        
    /**
     * Settlement for the debit being processed. majObjReglementLocataire replaces it,
     * majObjLigneReglementLocataire attaches lines to it, and genererEcritureCompta swaps in the
     * object returned by create. Being static, it is shared across calls, and these three steps
     * must run in that order.
     */
    private static ReglementLocataire myReglementLocataire = null;

    /**
     * Each element of liste yields an entry of its own plus one settlement, while all allocation
     * lines go into a single entry dated dateImputation in journal. An empty list still creates
     * that shared entry, with one debit line of zero.
     */
    public static void genererEcritureCompta(List<PrelevementLocataire> liste, LocalDate dateImputation, Journal journal) {
        
        // recherche du compte quitance à récub
        PlanComptable pcoDebit  = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);

        BigDecimalCompta total1 = new BigDecimalCompta(BigDecimal.ZERO);
        for (PrelevementLocataire prelev : liste) {
            // The tenant account is looked up with the fixed number 418000 and the tenant's code
            // as second key.
            PlanComptable pcoCredit = DAOFactory.getPlanComptableDAO().find("418000", prelev.getLocataire().getCode());

            // création ecriture
            Ecriture ecriture = new Ecriture();
            ecriture.setAction("PRELEV");
            ecriture.setDateEcriture(dateImputation);
            ecriture.setDateSaisie(LocalDate.now());
            // These per-debit entries go to the favourite journal of the QUITTANCES category, not
            // to the journal passed in.
            ecriture.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES));
            ecriture.setLib("Prelevement  " + prelev.getLocataire().getNom() + " " + prelev.getLocataire().getPrenom());
            // The entry is persisted first and the returned object is used for both lines, so each
            // line points to the stored entry.
            ecriture = DAOFactory.getEcritureDAO().create(ecriture);

            // Ligne ecriteure Debit
            LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();
            ligneDebit.setLib(ecriture.getLib());
            ligneDebit.setLecriture(ecriture);
            ligneDebit.setLePlanComptable(pcoDebit);
            ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            // Debit and credit both carry getMontantDu, so each per-debit entry balances on its
            // own.
            ligneDebit.setMontantDebit(prelev.getMontantDu());
            DAOFactory.getLigneEcritureDAO().create(ligneDebit);

            // Ligne ecriteure Credit
            LigneEcriture ligneCredit = new LigneEcriture();
            ligneCredit.setLib(ecriture.getLib());
            ligneCredit.setLecriture(ecriture);
            ligneCredit.setLePlanComptable(pcoCredit);
            ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
            ligneCredit.setMontantCredit(prelev.getMontantDu());
            DAOFactory.getLigneEcritureDAO().create(ligneCredit);

            total1 = total1.add(prelev.getMontantDu());
        }
        
        // One entry is shared by every debit of the batch. Its credit lines come from the loop
        // below, and its single balancing debit is written after that loop.
        Ecriture ecriture = new Ecriture();
        ecriture.setAction("PRELEV");
        ecriture.setDateEcriture(dateImputation);
        ecriture.setDateSaisie(LocalDate.now());
        ecriture.setLeJournal(journal);
        ecriture.setLib("Règlement Prelevement Locataire " + UtilForm.convertDateToStringStandardFormat(dateImputation));
        ecriture = DAOFactory.getEcritureDAO().create(ecriture);

        BigDecimalCompta total2 = new BigDecimalCompta(BigDecimal.ZERO);
        for (PrelevementLocataire prelev : liste) {

            // Amount of this debit still to allocate. It shrinks as notice lines are served, and
            // whatever is left positive at the end is posted as overpayment.
            BigDecimalCompta montantRestant = new BigDecimalCompta(prelev.getMontantDu());
            BigDecimalCompta totalPro = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta totalRubPMoins = new BigDecimalCompta(BigDecimal.ZERO);
            BigDecimalCompta montantTropPercu = new BigDecimalCompta(BigDecimal.ZERO);
            List<AppelARegler> listeAppelRegles = new ArrayList<>();

            // Notices and their lines are handled in the order the DAO returns them, so earlier
            // lines are served first when the amount runs short. Once montantRestant is zero or
            // below, later notices get no allocation but still get the status update below.
            for (AppelARegler quittance : DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(prelev.getLocataire(), true)) {
                // on n'affecte les lignes que s'il reste un montant à répartir

                if (montantRestant.compareTo(BigDecimal.ZERO) > 0) {

                    for (AppelARegler appel : quittance.getListeLigneQuittance()) {               
                                                                                                
                        Rubrique rubi = DAOFactory.getRubriqueDAO().find(appel.getNumRubrique());
                        PlanComptable pco = DAOFactory.getPlanComptableDAO().find(rubi.getCompteGeneral());
                        if (pco == null) {
                            // When the rubric's general account has no plan entry, the fallback is
                            // 411200 keyed by four zeros plus the first four characters of the
                            // tenant code. A code shorter than four characters makes substring
                            // throw.
                            pco = DAOFactory.getPlanComptableDAO().find("411200", "0000" + prelev.getLocataire().getCode().substring(0, 4));
                        }
                        // Si rubrique de provision 
                        if (rubi.getTypeProp().toLowerCase().contains("p+")) {
                            
                            // Provision lines (type containing p+) take the lesser of the line's
                            // remaining due and the amount left. For example, 100 left against a
                            // due of 150 allocates 100 and leaves 0. If nothing is left,
                            // montantAffecte is not set here and keeps the value the line already
                            // had, which is still added to totalPro.
                            if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
                                                                
                                // permet de réinitialiser correctement les lignes d'affectation dans l'appel :
                                // une réinitialisation au montant affecté
                                appel.setMontantAffecte(appel.getResteDu());
                                // on diminue le montant restant à régler
                                montantRestant = montantRestant.subtract(appel.getMontantAffecte());

                                if (!listeAppelRegles.contains(quittance)) {
                                    listeAppelRegles.add(quittance);
                                }

                            } else if (montantRestant.compareTo(BigDecimalCompta.ZERO) > 0) {

                                appel.setMontantAffecte(montantRestant);
                                montantRestant = new BigDecimalCompta(BigDecimal.ZERO);

                                if (!listeAppelRegles.contains(quittance)) {
                                    listeAppelRegles.add(quittance);
                                }
                            }
                            
                            // Provision amounts get no line of their own. They are summed and
                            // posted as one credit per tenant after the notices are processed.
                            totalPro = totalPro.add(appel.getMontantAffecte());
                            
                        // Si rubrique de révision provision 
                        } else if (rubi.getTypeProp().toLowerCase().contains("p-")) {
                            
                            // Provision-revision lines (type containing p-) always take their full
                            // remaining due, even beyond the amount left. Their total is merged
                            // into the provision credit.
                            appel.setMontantAffecte(appel.getResteDu());
                            montantRestant = montantRestant.subtract(appel.getMontantAffecte());
                            totalRubPMoins = totalRubPMoins.add(appel.getMontantAffecte());

                            if (!listeAppelRegles.contains(quittance)) {
                                listeAppelRegles.add(quittance);
                            }

                        // Si rubrique loyer 
                        } else if (rubi.getTypeProp().toLowerCase().equals("g+")) {

                            // on effectue l'affectation du loyer
                            if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
                                                              
                                // Rent lines (type exactly g+) are split the same way as
                                // provisions. Each positive allocation, however, gets its own
                                // credit line on the rubric's account, tagged with the tenant.
                                appel.setMontantAffecte(appel.getResteDu());
                                montantRestant = montantRestant.subtract(appel.getMontantAffecte());

                                if (!listeAppelRegles.contains(quittance)) {
                                    listeAppelRegles.add(quittance);
                                }
                                                               
                            } else if (montantRestant.compareTo(BigDecimalCompta.ZERO) > 0) {
                                
                                appel.setMontantAffecte(montantRestant);
                                montantRestant = new BigDecimalCompta(BigDecimal.ZERO);

                                if (!listeAppelRegles.contains(quittance)) {
                                    listeAppelRegles.add(quittance);
                                }
                            }

                            // création ecriture
                            if (appel.getMontantAffecte().compareTo(BigDecimalCompta.ZERO) == 1) {

                                LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
                                ligneCredit.setLecriture(ecriture);

                                ligneCredit.setLib("Prelevement " + prelev.getLocataire().getNom() + " " + prelev.getLocataire().getPrenom() + rubi.getNumProp() + " " + rubi.getLibProp());
                                ligneCredit.setMontantCredit(appel.getMontantAffecte());
                                ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                                ligneCredit.setLePlanComptable(pco);
                                ligneCredit.setLeLocataire(prelev.getLocataire());

                                // A new Rubrique carrying only the line's rubric number is
                                // attached, not the looked-up rubi.
                                List<Rubrique> listeRub = new ArrayList<>();
                                Rubrique rub = new Rubrique();
                                rub.setNumProp(appel.getNumRubrique());
                                listeRub.add(rub);
                                ligneCredit.setLesRubriques(listeRub);
                                DAOFactory.getLigneEcritureDAO().create(ligneCredit);

                                total2 = total2.add(appel.getMontantAffecte());
                            }

                        // si la ligne ne porte pas sur des rubriques *+ 
                        } else {

                            // dans ce cas on affecte le solde restant dû à l'appel (pas de calcul sur le montant affecté comme pour les rubriques *+)
                            
                            // permet de réinitialiser correctement les lignes d'affectation dans l'appel :
                            // une réinitialisation au montant affecté 
                            montantRestant = montantRestant.subtract(appel.getResteDu());
                            // Any other type takes its full remaining due whatever is left, so
                            // montantRestant can go negative here.
                            appel.setMontantAffecte(appel.getResteDu());

                            // saisie de la ligne d'écriture 
                            if (appel.getMontantAffecte().abs().compareTo(BigDecimalCompta.ZERO) == 1) {

                                LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
                                ligneCredit.setLecriture(ecriture);

                                ligneCredit.setLib("Prelevement " + prelev.getLocataire().getNom() + " " + prelev.getLocataire().getPrenom() + rubi.getNumProp() + " " + rubi.getLibProp());
                                // The line posts the negated allocation as a debit, while total2
                                // adds it unnegated. For an allocation of 30 this writes a debit
                                // of -30 and makes the closing debit 30 larger. The two cancel, so
                                // the entry's debits still equal its credits.
                                ligneCredit.setMontantDebit(appel.getMontantAffecte().multiply(new BigDecimalCompta(-1.0)));
                                ligneCredit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                                ligneCredit.setLePlanComptable(pco);
                                ligneCredit.setLeLocataire(prelev.getLocataire());

                                List<Rubrique> listeRub = new ArrayList<>();
                                Rubrique rub = new Rubrique();
                                rub.setNumProp(appel.getNumRubrique());
                                listeRub.add(rub);
                                ligneCredit.setLesRubriques(listeRub);
                                DAOFactory.getLigneEcritureDAO().create(ligneCredit);

                                total2 = total2.add(appel.getMontantAffecte());

                                if (!listeAppelRegles.contains(quittance)) {
                                    listeAppelRegles.add(quittance);
                                }
                            }
                        }
                    }
                }

                // MaJ INFO REGLEMENT SUR QUITTANCE ARECOUVRER
                if (quittance.getMontantAffecte().add(quittance.getMontantPaye()).compareTo(quittance.getMontant()) == 0) { // si TOUTE la quittance est réglée
                    // Status 2 when allocated plus already paid equals the notice amount exactly;
                    // 1 when the sum is below the amount but not zero; 0 otherwise, including a
                    // sum of zero or a sum above the amount. For example, with amount 500 and 200
                    // paid, allocating 300 gives 2 and allocating 100 gives 1.
                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 2);               
                } else if (quittance.getMontantAffecte().add(quittance.getMontantPaye()).compareTo(quittance.getMontant()) < 0
                        && quittance.getMontantAffecte().add(quittance.getMontantPaye()).compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0) { // si UNE PARTIE SEULEMENT de la quittance est réglée

                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 1);                   
                } else { // si AUCUNE PARTIE de la quittance n'est réglée
                    DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 0);   
                }               
            }
            
            // Overpayment mode is on when part of the debit is left after all notices. The
            // settlement is rebuilt from scratch, given one line per nonzero allocated notice
            // line, then persisted.
            majObjReglementLocataire(prelev,montantRestant.compareTo(new BigDecimalCompta(BigDecimal.ZERO))>0,dateImputation,journal);
            majObjLigneReglementLocataire(listeAppelRegles);            
            // The lines are then read from the object that create returns, and written one by one.
            myReglementLocataire = DAOFactory.getReglementLocataireDAO().create(myReglementLocataire);
            for (LigneReglementLocataire ligneReg : myReglementLocataire.getLesLignesReglement()) {
                // Only lines with a positive or negative amount are written. A negative allocation
                // is stored as its absolute value, so -30 is saved as 30.
                if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO))==1) {                                   
                    DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);                    
                }
                if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO))==-1) {
                    ligneReg.setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO).subtract(ligneReg.getMontantAffecte()));
                    DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);                   
                }
            }
            
            // on génère la ligne d'écriture pour le montant trop perçu s'il existe
            montantTropPercu = montantRestant;
            // The leftover of the debit is credited to the favourite tenant-overpayment account,
            // and it is added to total2 further down.
            if (montantTropPercu.compareTo(BigDecimal.ZERO) == 1) {

                LigneEcritureDetaillee ligneCreditTropPercu = new LigneEcritureDetaillee();
                ligneCreditTropPercu.setLecriture(ecriture);
                ligneCreditTropPercu.setLib("TROP PERCU Prelevement  " + prelev.getLocataire());
                ligneCreditTropPercu.setMontantCredit(montantTropPercu);
                ligneCreditTropPercu.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneCreditTropPercu.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE));
                ligneCreditTropPercu.setLeLocataire(prelev.getLocataire());
                DAOFactory.getLigneEcritureDAO().create(ligneCreditTropPercu);
            }

            // on génère la ligne d'écriture pour le total revision pro s'il est non nul             
            totalPro = totalPro.add(totalRubPMoins);
            // Provision and revision totals are combined into one credit on the tenant's 411200
            // account, keyed as in the fallback above. It is written whenever the sum is nonzero,
            // so a negative sum gives a negative credit.
            if (totalPro.compareTo(BigDecimal.ZERO) != 0) {

                LigneEcriture ligneCredit = new LigneEcriture();
                ligneCredit.setLecriture(ecriture);
                ligneCredit.setLib("Versement " + prelev.getLocataire().getNom() + " " + prelev.getLocataire().getPrenom());
                ligneCredit.setMontantCredit(totalPro);
                ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                ligneCredit.setLePlanComptable(DAOFactory.getPlanComptableDAO().find("411200", "0000" 
                        + prelev.getLocataire().getCode().substring(0, 4)));
                DAOFactory.getLigneEcritureDAO().create(ligneCredit);

            }
            
            if (montantTropPercu.compareTo(BigDecimal.ZERO) == 1) {
                total2 = total2.add(montantTropPercu);
            }
            // totalPro already includes the revision total here. total2 therefore ends as every
            // credit of this tenant plus the signed allocations of other-type lines.
            total2 = total2.add(totalPro);
        }

        // on génère la ligne d'écriture débit 
        LigneEcriture ligneDebit = new LigneEcriture();
        ligneDebit.setLib(ecriture.getLib());
        ligneDebit.setLecriture(ecriture);
        // The closing debit of total2 goes to the journal's counterpart account. Worked case: a
        // 500 debit against a rent line due 400 and a provision line due 150 credits 400 to rent
        // and 100 to provisions, leaves nothing over, and debits 500 here.
        ligneDebit.setLePlanComptable(journal.getCompteDeContrepartie());
        ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
        ligneDebit.setMontantDebit(total2);
        DAOFactory.getLigneEcritureDAO().create(ligneDebit);

    }
    
    
    // création d'un reglement locataire
    private static void majObjReglementLocataire(PrelevementLocataire prelev, Boolean bolTropPercu,LocalDate dateImputation, Journal journal) {
        
        // A fresh settlement is built for each debit, so nothing carries over from the previous
        // tenant. Its amount is the whole debit, even when part of it becomes overpayment.
        myReglementLocataire = new ReglementLocataire();
        
            myReglementLocataire.setDateReglement(dateImputation);
            myReglementLocataire.setLeJournal(journal);
            myReglementLocataire.setMontant(prelev.getMontantDu());
            myReglementLocataire.setModeTropPercu(bolTropPercu);

            myReglementLocataire.setOrigine(OrigineReglement.PRELEVEMENT_LOCATAIRE);
            myReglementLocataire.setTire(prelev.getLocataire().getNom() + " " + prelev.getLocataire().getPrenom());
            myReglementLocataire.setBanque(journal.getLib());

            TypePaiement tpp = new TypePaiement();
            // The payment type is a new TypePaiement set by number only, not loaded from storage.
            tpp.setNum(5);
            myReglementLocataire.setLeTypePaiement(tpp);

            myReglementLocataire.setLeLocataire(prelev.getLocataire());

            // The settlement is created already marked as a validated slip.
            myReglementLocataire.setBordereauValide(true);
        
    }
    
    /**
     * Must run after majObjReglementLocataire, because each new line points to the settlement held
     * in the static field. liste holds the notices collected during allocation, each added once.
     */
    private static void majObjLigneReglementLocataire(List<AppelARegler> liste) {       
        
        for (AppelARegler currentQAR : liste) {
           for (AppelARegler currentLigneQAR : currentQAR.getListeLigneQuittance()) { 
               // Lines whose allocated amount equals zero are skipped, so a notice can yield fewer
               // settlement lines than it has lines.
               if (!currentLigneQAR.getMontantAffecte().equals(new BigDecimalCompta(BigDecimal.ZERO))) {
                   LigneReglementLocataire myLigneReglementLocataire = new LigneReglementLocataire();
                   // The notice line is referenced through a new LigneAppel built from its number
                   // alone.
                   myLigneReglementLocataire.setLaLigneQuittance(new LigneAppel(currentLigneQAR.getNum()));
                   myLigneReglementLocataire.setLeReglement(myReglementLocataire);
                   myLigneReglementLocataire.setMontantAffecte(currentLigneQAR.getMontantAffecte());
                   myReglementLocataire.addLigneReglement(myLigneReglementLocataire);
               }
           }
        }
    } 

}
