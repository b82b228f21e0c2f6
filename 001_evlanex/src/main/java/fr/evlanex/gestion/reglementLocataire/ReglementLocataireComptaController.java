/*
 * Builds and persists the accounting entries (Ecriture with LigneEcritureDetaillee lines) for a
 * tenant payment (ReglementLocataire): the creation entry, two kinds of reversal, and a link
 * between entries. The creation methods first set the inherited myEcriture header and then add its
 * lines to it; genererEcritureContrepartie also reads myEcriture, so it depends on an earlier
 * creation call. The reversal methods build new entries from the payment's lines or from the lines
 * of a stored entry, and write them through the DAOFactory DAOs. Accounts and journals come from
 * category favourites, from the tenant's code, or from fixed general numbers. cumulLoyerReglement
 * and isRubriqueDansReglement are helpers used by the stored-entry reversal.
 */
package fr.evlanex.gestion.reglementLocataire;

import fr.evlanex.app.commons.ComptaController;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.operationComptable.OperationComptable;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ReglementLocataireComptaController extends ComptaController<ReglementLocataire, Locataire> {
    @Override
    public void genererEcritureComptableCreation(ReglementLocataire reglementLocataire) {
        // The journal is the favourite of the QUITTANCES category rather than one passed in, which
        // is the only difference from regenererEcritureComptableCreation apart from that method
        // also generating the lines.
        Journal myJournalQuittances = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES);
        String tire = "";
        // Drawer and cheque number become optional suffixes: an empty or whitespace-only value
        // leaves them out, and a null value throws in trim(). For example, num 12, type "Chèque",
        // cheque "123" and drawer "X" give "Règlement n°12 - Chèque n°123 du <date> (X)".
        if (!reglementLocataire.getTire().trim().isEmpty()) {
            tire = " (" + reglementLocataire.getTire() + ")";
        }
        String numeroCheque = "";
        if (!reglementLocataire.getNumCheque().trim().isEmpty()) {
            numeroCheque = " n°" + reglementLocataire.getNumCheque();
        }
        
        // This assigns the inherited myEcriture field, which genererEcritureComptableCreationLigne
        // and genererEcritureContrepartie later read. The action code "RL" + num is the same one
        // the default case of genererEcritureComptableInverse(ReglementLocataire) uses.
        myEcriture = OperationComptable.genererEcriture(
                myJournalQuittances,
                "RL" + reglementLocataire.getNum(),
                "Règlement n°" +
                        reglementLocataire.getNum() + " - " +
                        reglementLocataire.getLeTypePaiement().getLib() +
                        numeroCheque +
                        " du " + UtilForm.convertDateToStringStandardFormat(reglementLocataire.getDateReglement()) +
                        tire,
                reglementLocataire.getDateReglement()
        );
    }

    /**
     * Rebuilds the header in the journal the caller gives and then adds its two lines in one call.
     * The lines are always posted for the payment's own tenant.
     */
    public void regenererEcritureComptableCreation(ReglementLocataire reglementLocataire, Journal myJournalQuittances) {
        String tire = "";
        if (!reglementLocataire.getTire().trim().isEmpty()) {
            tire = " (" + reglementLocataire.getTire() + ")";
        }
        String numeroCheque = "";
        if (!reglementLocataire.getNumCheque().trim().isEmpty()) {
            numeroCheque = " n°" + reglementLocataire.getNumCheque();
        }
        String libEcriture = "Règlement n°" +
                reglementLocataire.getNum() + " - " +
                reglementLocataire.getLeTypePaiement().getLib() +
                numeroCheque +
                " du " + UtilForm.convertDateToStringStandardFormat(reglementLocataire.getDateReglement()) +
                tire;
        myEcriture = OperationComptable.genererEcriture(myJournalQuittances, "RL" + reglementLocataire.getNum(), libEcriture, reglementLocataire.getDateReglement());
        // Must follow the header assignment, because the line generation attaches its lines to
        // myEcriture.
        genererEcritureComptableCreationLigne(reglementLocataire, reglementLocataire.getLeLocataire());
    }

    @Override
    public void genererEcritureComptableCreationLigne(ReglementLocataire reglementLocataire, Locataire locataire) {
        // The tenant's own account is the one under the general number of the
        // CENTRALISATEURLOCATAIRE favourite account whose sub-code is the tenant code.
        PlanComptable compteCentralisateurLocataire = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE);
        PlanComptable compteLocataire = DAOFactory.getPlanComptableDAO().find(compteCentralisateurLocataire.getNumCompteGeneral(), locataire.getCode());

		String tire = "";
		if (!reglementLocataire.getTire().trim().isEmpty()) {
			tire = " (" + reglementLocataire.getTire() + ")";
		}
        String numeroCheque = "";
        if (!reglementLocataire.getNumCheque().trim().isEmpty()) {
            numeroCheque = " n°" + reglementLocataire.getNumCheque();
        }
        // Both lines carry the full payment amount and the same label and pass opposite boolean
        // flags. The tenant line is the detailed variant and records the tenant; the
        // QUITTANCESARECOUVRER line does not.
        OperationComptable.genererLigneEcritureDetaillee(myEcriture,
                reglementLocataire.getMontant(),
                reglementLocataire.getLeTypePaiement().getLib() +
                        numeroCheque +
                        " du " + UtilForm.convertDateToStringStandardFormat(reglementLocataire.getDateReglement()) +
                        tire,
                compteLocataire, locataire, true);

        PlanComptable compteQuittances = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);

        OperationComptable.genererLigneEcriture(myEcriture,
                reglementLocataire.getMontant(),
                reglementLocataire.getLeTypePaiement().getLib() +
                        numeroCheque +
                        " du " + UtilForm.convertDateToStringStandardFormat(reglementLocataire.getDateReglement()) +
                        tire,
                compteQuittances, false);
    }

    /**
     * Nets the amounts allocated to rubriques typed exactly "P+" (added) and "P-" (subtracted);
     * every other type is ignored. Example: lines P+ 500, P- 20 and G+ 30 give 480. A payment with
     * no lines gives zero.
     */
    public BigDecimalCompta cumulLoyerReglement(ReglementLocataire myReglementLocataire) {
        BigDecimalCompta montantCumulLoyer = new BigDecimalCompta(BigDecimal.ZERO);
        for (LigneReglementLocataire ligneReglement : myReglementLocataire.getLesLignesReglement()) {
            if (ligneReglement.getLaLigneQuittance().getRubriqueProp().getTypeProp().equals("P+")) {
                montantCumulLoyer = montantCumulLoyer.add(ligneReglement.getMontantAffecte());
            } else if (ligneReglement.getLaLigneQuittance().getRubriqueProp().getTypeProp().equals("P-")) {
                montantCumulLoyer = montantCumulLoyer.subtract(ligneReglement.getMontantAffecte());
            }
        }
        return montantCumulLoyer;
    }

    /**
     * Returns true when at least one payment line points to a rubrique with the same numProp and
     * carries an allocated amount that compares equal to montant. The loop does not stop at the
     * first match, and an empty line list gives false.
     */
    public boolean isRubriqueDansReglement(Rubrique rubrique, BigDecimalCompta montant, ReglementLocataire myReglementLocataire) {
        boolean cond = false;
        for (LigneReglementLocataire ligneReglement : myReglementLocataire.getLesLignesReglement()) {
            if (rubrique.getNumProp() == ligneReglement.getLaLigneQuittance().getRubriqueProp().getNumProp() && montant.compareTo(ligneReglement.getMontantAffecte())==0) {
                cond = true;
            }
        }
        return cond;
    }

    /**
     * Builds the reversal entry of a payment from its own lines, stores it only when the bordereau
     * is valid, then, outside the trop-perçu cases below, writes a second entry in the QUITTANCES
     * journal. Last, it refreshes the paid status of the calls linked to the payment.
     */
    public void genererEcritureComptableInverse(ReglementLocataire reglementLocataire) {
        String action = "";
        // The action code depends on the payment's origin: one fixed code each for organism
        // transfer, tenant direct debit and automatic trop-perçu reallocation, and "RL" + num for
        // any other origin, which matches the creation entry's action.
        switch (reglementLocataire.getOrigine()) {
            case VIREMENT_ORGANISME:
                action = "VIRORG";
                break;

            case PRELEVEMENT_LOCATAIRE:
                action = "PRELEV";
                break;
            case REAFFECTATION_AUTOMATIQUE_TROP_PERCU:
                action = "TROPPERCU";
                break;
            default:
                action = "RL" + reglementLocataire.getNum();
                break;
        }

        Ecriture ecr = new Ecriture();
        ecr.setLeJournal(reglementLocataire.getLeJournal());
        ecr.setAction(action);
        ecr.setDateEcriture(reglementLocataire.getDateReglement());
        ecr.setDateSaisie(LocalDate.now());
        ecr.setLib("Annulation règlement " + reglementLocataire.getLeLocataire().getNom() + " " + reglementLocataire.getLeLocataire().getPrenom());

        BigDecimalCompta montantTotal = new BigDecimalCompta(0.0);
        BigDecimalCompta montantProprio = new BigDecimalCompta(0.0);

        // Rubrique types containing "g" (any case) each get their own line on the rubrique's
        // general account: "+" types are debited, the others credited. All other types are summed
        // into montantProprio. montantTotal nets all lines either way.
        for (LigneReglementLocataire ligne : reglementLocataire.getLesLignesReglement()) {
            if (ligne.getLaLigneQuittance().getRubriqueProp().getTypeProp().trim().toLowerCase().contains("g")) {
                BigDecimalCompta montantDebit = new BigDecimalCompta(0.0);
                BigDecimalCompta montantCredit = new BigDecimalCompta(0.0);
                if (ligne.getLaLigneQuittance().getRubriqueProp().getTypeProp().trim().toLowerCase().contains("+")) {

                    montantDebit = montantDebit.add(ligne.getMontantAffecte());
                    montantTotal = montantTotal.add(ligne.getMontantAffecte());
                } else {
                    montantCredit = montantCredit.add(ligne.getMontantAffecte());
                    montantTotal = montantTotal.subtract(ligne.getMontantAffecte());
                }
                LigneEcritureDetaillee lcr = new LigneEcritureDetaillee();
                lcr.setMontantCredit(montantCredit);
                lcr.setMontantDebit(montantDebit);
                lcr.setLib(ecr.getLib() + " " + ligne.getLaLigneQuittance().getRubriqueProp().getLibProp());
                // The account is looked up by the rubrique's general account number alone, with no
                // sub-account.
                PlanComptable pco = DAOFactory.getPlanComptableDAO().find(ligne.getLaLigneQuittance().getRubriqueProp().getCompteGeneral());
                lcr.setLePlanComptable(pco);
                lcr.setLeLocataire(reglementLocataire.getLeLocataire());
                lcr.setLecriture(ecr);
                ecr.getLesLignesEcriture().add(lcr);
            } else {
                //proprio
                if (ligne.getLaLigneQuittance().getRubriqueProp().getTypeProp().trim().toLowerCase().contains("+")) {

                    montantProprio = montantProprio.add(ligne.getMontantAffecte());
                    montantTotal = montantTotal.add(ligne.getMontantAffecte());
                } else {
                    montantProprio = montantProprio.subtract(ligne.getMontantAffecte());
                    montantTotal = montantTotal.subtract(ligne.getMontantAffecte());
                }
            }
        }

        // The summed owner part is posted as one debit only when strictly positive. Example: P+
        // 500 and P- 20 give a 480 debit. A zero or negative sum adds no line but still counts in
        // montantTotal.
        if (montantProprio.compareTo(new BigDecimalCompta(0.0)) > 0) {
            LigneEcritureDetaillee lcrProprio = new LigneEcritureDetaillee();
            lcrProprio.setMontantCredit(new BigDecimalCompta(0.0));
            lcrProprio.setMontantDebit(montantProprio);
            lcrProprio.setLib(ecr.getLib());
            // The sub-account is "0000" followed by the first four characters of the tenant code,
            // so a code shorter than four characters makes substring throw.
            PlanComptable pco = DAOFactory.getPlanComptableDAO().find("411200", "0000" + reglementLocataire.getLeLocataire().getCode().substring(0, 4));
            lcrProprio.setLePlanComptable(pco);
            lcrProprio.setLeLocataire(reglementLocataire.getLeLocataire());
            lcrProprio.setLecriture(ecr);
            ecr.getLesLignesEcriture().add(lcrProprio);
        }
        // In trop-perçu mode, any gap between the payment amount and the netted lines is debited
        // on the TROPPERCULOCATAIRE favourite account and added to montantTotal, so the bank
        // credit then equals the payment amount. Example: amount 600 and lines G+ 30, P+ 500, P-
        // 20 give a total of 510, a 90 trop-perçu debit and a 600 total. An excess of lines over
        // the amount gives a negative debit.
        if (reglementLocataire.isModeTropPercu() && montantTotal.compareTo(reglementLocataire.getMontant()) != 0) {
            //trop percu

            BigDecimalCompta montantTropPerçu = reglementLocataire.getMontant().subtract(montantTotal);

            LigneEcritureDetaillee lcrTp = new LigneEcritureDetaillee();
            lcrTp.setMontantCredit(new BigDecimalCompta(0.0));
            lcrTp.setMontantDebit(montantTropPerçu);
            lcrTp.setLib(ecr.getLib());
            lcrTp.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE));
            lcrTp.setLeLocataire(reglementLocataire.getLeLocataire());
            lcrTp.setLecriture(ecr);
            ecr.getLesLignesEcriture().add(lcrTp);
            montantTotal = montantTotal.add(montantTropPerçu);
        }

        // The balancing credit goes to the counterpart account of the payment's journal. In the
        // example, debits 30 + 480 + 90 equal the 600 credit.
        LigneEcritureDetaillee lcrBanque = new LigneEcritureDetaillee();
        lcrBanque.setMontantCredit(montantTotal);
        lcrBanque.setMontantDebit(new BigDecimalCompta(0.0));
        lcrBanque.setLib(ecr.getLib());
        lcrBanque.setLePlanComptable(reglementLocataire.getLeJournal().getCompteDeContrepartie());
        lcrBanque.setLeLocataire(reglementLocataire.getLeLocataire());
        lcrBanque.setLecriture(ecr);
        ecr.getLesLignesEcriture().add(lcrBanque);

        // Without a valid bordereau the reversal entry is built but never written. Its
        // montantTotal is still used by the quittance entry below. The header is created before
        // its lines, which reference it.
        if (reglementLocataire.isBordereauValide()) {

            DAOFactory.getEcritureDAO().create(ecr);


            for (LigneEcritureDetaillee ligne : ecr.getLesLignesEcriture()) {
                DAOFactory.getLigneEcritureDAO().create(ligne);
            }

        }

        Journal jouTP = DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.TROPPERCULOCATAIRE);

        // The quittance reversal is skipped when the origin is automatic trop-perçu reallocation
        // and trop-perçu mode is on. It is also skipped when the payment's journal is the
        // favourite trop-perçu journal.
        if (reglementLocataire.getOrigine() != OrigineReglement.REAFFECTATION_AUTOMATIQUE_TROP_PERCU
                || !reglementLocataire.isModeTropPercu()) {
            if(!reglementLocataire.getLeJournal().equals(jouTP)){
                Ecriture ecrQuittance = new Ecriture();
                ecrQuittance.setLeJournal(DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES));
                ecrQuittance.setAction(action);
                ecrQuittance.setDateEcriture(reglementLocataire.getDateReglement());
                ecrQuittance.setDateSaisie(LocalDate.now());
                ecrQuittance.setLib("Annulation règlement " + reglementLocataire.getLeLocataire().getNom() + " " + reglementLocataire.getLeLocataire().getPrenom());


                // Here the header is written before the lines are built. The lines are written
                // together in the loop once both are attached.
                DAOFactory.getEcritureDAO().create(ecrQuittance);
                LigneEcritureDetaillee lcrQuittance = new LigneEcritureDetaillee();
                lcrQuittance.setMontantDebit(new BigDecimalCompta(0.0));
                // montantTotal is credited on QUITTANCESARECOUVRER and debited on the tenant's
                // sub-account of general account "418000", so this entry balances on its own.
                lcrQuittance.setMontantCredit(new BigDecimalCompta(montantTotal));
                lcrQuittance.setLib(ecrQuittance.getLib());
                lcrQuittance.setLePlanComptable(DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER));
                lcrQuittance.setLeLocataire(reglementLocataire.getLeLocataire());
                lcrQuittance.setLecriture(ecrQuittance);
                ecrQuittance.getLesLignesEcriture().add(lcrQuittance);


                LigneEcritureDetaillee lcrLocataire = new LigneEcritureDetaillee();
                lcrLocataire.setMontantCredit(new BigDecimalCompta(0.0));
                lcrLocataire.setMontantDebit(new BigDecimalCompta(montantTotal));
                lcrLocataire.setLib(ecr.getLib());
                lcrLocataire.setLePlanComptable(DAOFactory.getPlanComptableDAO().find("418000", reglementLocataire.getLeLocataire().getCode()));
                lcrLocataire.setLeLocataire(reglementLocataire.getLeLocataire());
                lcrLocataire.setLecriture(ecrQuittance);
                ecrQuittance.getLesLignesEcriture().add(lcrLocataire);
                for (LigneEcritureDetaillee ligne : ecrQuittance.getLesLignesEcriture()) {
                    DAOFactory.getLigneEcritureDAO().create(ligne);
                }
            }

        }
        // Runs on every path, whether or not any entry was written.
        DAOFactory.getAppelDAO().majEstRegleeByReglement(reglementLocataire);

    }

    /**
     * Reverses a stored entry for a payment. It writes a new header that copies the journal,
     * action and date of the old entry and prefixes the label, then debits copies of selected old
     * credit lines and credits the full payment amount. validation chooses the accounts and is
     * unboxed, so null throws.
     */
    public void genererEcritureComptableInverse(Ecriture myEcriture, String libelle,
                                                ReglementLocataire myReglementLocataire, Boolean validation) {

        Ecriture ecrContrePartie = new Ecriture();

        ecrContrePartie.setLeJournal(myEcriture.getLeJournal());
        ecrContrePartie.setAction(myEcriture.getAction());
        ecrContrePartie.setDateEcriture(myEcriture.getDateEcriture());
        ecrContrePartie.setDateSaisie(LocalDate.now());
        ecrContrePartie.setLib(libelle + " " + myEcriture.getLib());

        DAOFactory.getEcritureDAO().create(ecrContrePartie);

        PlanComptable pcoRecherche = null;
        PlanComptable pcoTropPercu = null;
        PlanComptable pcoCredit = null;
        if (validation) {
            // In validation mode the owner's account is found through the tenant's Habiter record,
            // then its Lot, then the lot's Proprietaire. The credit goes to the old journal's
            // counterpart account, and trop-perçu lines are also reversed below.
            Habiter hab = DAOFactory.getHabiterDAO().find(myReglementLocataire.getLeLocataire().getNum());
            Lot lot = DAOFactory.getLotDAO().find(hab.getLeLot().getNum());

            Proprietaire pro = DAOFactory.getProprietaireDAO().getProprietaireByLot(lot.getNum());

            pcoRecherche = DAOFactory.getProprietaireDAO().getPlanComptableByProprio(pro.getNum());
            pcoTropPercu = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE);
            pcoCredit = myEcriture.getLeJournal().getCompteDeContrepartie();
        } else {
            // Otherwise the searched account is the tenant's sub-account under the
            // CENTRALISATEURLOCATAIRE favourite, and the credit goes to QUITTANCESARECOUVRER.
            PlanComptable compteCentralisateurLocataire = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURLOCATAIRE);
            pcoRecherche = DAOFactory.getPlanComptableDAO().find(compteCentralisateurLocataire.getNumCompteGeneral(), myReglementLocataire.getLeLocataire().getCode());
            pcoCredit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);
        }

        //recupère toutes les informations de l'écriture précédente (le copier pour le Débit)
        List<LigneEcritureDetaillee> listeLignesAncienneEcriture = DAOFactory.getLigneEcritureDAO().getListeLEDByEcr(myEcriture.getNum());
        LigneEcritureDetaillee oldLigne = null;
        // When several old lines match, the last one wins. In validation mode the old credit must
        // also equal the P+/P- net of the payment (cumulLoyerReglement), which keeps only the
        // owner line for this payment.
        if (validation) {
            for (LigneEcritureDetaillee ancienneLigne : listeLignesAncienneEcriture) {
                if (ancienneLigne.getLePlanComptable().getNumPlanComptable() == pcoRecherche.getNumPlanComptable() && ancienneLigne.getMontantCredit().compareTo(cumulLoyerReglement(myReglementLocataire)) == 0) {
                    oldLigne = ancienneLigne;//on recherche la ligne d'écriture précédente proprio
                }
            }
        } else {
            for (LigneEcritureDetaillee ancienneLigne : listeLignesAncienneEcriture) {
                if (ancienneLigne.getLePlanComptable().getNumPlanComptable() == pcoRecherche.getNumPlanComptable()) {
                    oldLigne = ancienneLigne;//on recherche la ligne d'écriture précédente locataire
                }
            }
        }

        // The found line is reversed by swapping its credit into a debit, and it is written at
        // once. The debits collected later are written only after the credit line is built.
        if (oldLigne != null) {
            //création de la ligne
            LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();

            ligneDebit.setLePlanComptableGeneral(oldLigne.getLePlanComptableGeneral());
            ligneDebit.setLePlanComptable(oldLigne.getLePlanComptable());
            ligneDebit.setLesRubriques(oldLigne.getLesRubriques());
            ligneDebit.setNumCopro(oldLigne.getNumCopro());
            ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
            ligneDebit.setMontantDebit(oldLigne.getMontantCredit());
            ligneDebit.setLecriture(ecrContrePartie);
            ligneDebit.setLeLocataire(oldLigne.getLeLocataire());
            ligneDebit.setLib("Annulation " + oldLigne.getLib());

            DAOFactory.getLigneEcritureDAO().create(ligneDebit);
        }

        List<LigneEcritureDetaillee> listeLignesDebit = new ArrayList<>();
        //Traitement des lignes liées aux rubriques
        for (LigneEcritureDetaillee ancienneLigne : listeLignesAncienneEcriture) {
            // Only old lines linked to rubriques are scanned here, and links with numProp 0 are
            // skipped. One debit copy is added for each linked rubrique that is re-read as type
            // "G+" or "G-" and whose numProp and old credit amount match a line of this payment.
            List<Rubrique> listeRubriquesLiees = DAOFactory.getLigneEcritureDAO().getListeRubriqueLiees(ancienneLigne);
            for (Rubrique rubriqueLiee : listeRubriquesLiees) {//parcours uniquement les rubriques pour ne pas interférer avec les clients
                if (rubriqueLiee.getNumProp() != 0 ) {
                    Rubrique rubrique = DAOFactory.getRubriqueDAO().find(rubriqueLiee.getNumProp());
                    if ((rubrique.getTypeProp().equals("G+") || rubrique.getTypeProp().equals("G-")) && isRubriqueDansReglement(rubrique, ancienneLigne.getMontantCredit(), myReglementLocataire)) {
                        //création de la ligne
                        LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();


                        ligneDebit.setLePlanComptableGeneral(ancienneLigne.getLePlanComptableGeneral());
                        ligneDebit.setLePlanComptable(ancienneLigne.getLePlanComptable());
                        ligneDebit.setLesRubriques(listeRubriquesLiees);//on pourrait ici mettre uniquement des rubriques qui concerne le reglement

                        ligneDebit.setNumCopro(ancienneLigne.getNumCopro());
                        ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                        ligneDebit.setMontantDebit(ancienneLigne.getMontantCredit());
                        ligneDebit.setLecriture(ecrContrePartie);
                        ligneDebit.setLeLocataire(myReglementLocataire.getLeLocataire());
                        ligneDebit.setLib("Annulation " + ancienneLigne.getLib());

                        listeLignesDebit.add(ligneDebit);
                    }
                }
            }
        }

        // Trop-perçu lines are reversed only in validation mode and only for lines that both sit
        // on the TROPPERCULOCATAIRE favourite account and carry this tenant's code.
        if (validation) {
            for (LigneEcritureDetaillee ancienneLigne : listeLignesAncienneEcriture) {
                if (ancienneLigne.getLePlanComptable().getNumPlanComptable() == pcoTropPercu.getNumPlanComptable() && ancienneLigne.getLeLocataire().getCode().equals(myReglementLocataire.getLeLocataire().getCode())) {
                    //création de la ligne
                    LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();

                    ligneDebit.setLePlanComptableGeneral(ancienneLigne.getLePlanComptableGeneral());
                    ligneDebit.setLePlanComptable(ancienneLigne.getLePlanComptable());
                    ligneDebit.setLesRubriques(ancienneLigne.getLesRubriques());
                    ligneDebit.setNumCopro(ancienneLigne.getNumCopro());
                    ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ligneDebit.setMontantDebit(ancienneLigne.getMontantCredit());
                    ligneDebit.setLecriture(ecrContrePartie);
                    ligneDebit.setLeLocataire(myReglementLocataire.getLeLocataire());
                    ligneDebit.setLib("Annulation " + ancienneLigne.getLib());

                    listeLignesDebit.add(ligneDebit);
                }
            }
        }


        //création de la ligne Crédit
        LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();

        // The credit line has no rubriques or copro number and carries the whole payment amount,
        // not the sum of the debits, so the entry balances only when the selected lines add up to
        // that amount.
        ligneCredit.setLePlanComptableGeneral(pcoCredit);
        ligneCredit.setLePlanComptable(pcoCredit);
        ligneCredit.setLesRubriques(null);
        ligneCredit.setNumCopro(null);
        ligneCredit.setMontantCredit(myReglementLocataire.getMontant());//avec le montant global du règlement
        ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
        ligneCredit.setLecriture(ecrContrePartie);
        ligneCredit.setLeLocataire(myReglementLocataire.getLeLocataire());
        ligneCredit.setLib(ecrContrePartie.getLib());

        // The debit lines are written before the credit line. All of them point to the header
        // written earlier in the method.
        for (LigneEcritureDetaillee ligneDebit : listeLignesDebit) {
            DAOFactory.getLigneEcritureDAO().create(ligneDebit);
        }
        DAOFactory.getLigneEcritureDAO().create(ligneCredit);
    }

    @Override
    public void genererEcritureComptableModification(ReglementLocataire reglementLocataire) {
        // Méthode à implémenter si besoin
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    @Override
    public void genererEcritureComptableModificationLigne(ReglementLocataire reglementLocataire, Locataire locataire) {
        // Méthode à implémenter si besoin
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
    }

    /**
     * Links the entry whose action is "QU" + numObjet to the current myEcriture as its
     * counterpart, so a creation method must have set myEcriture first.
     */
    public void genererEcritureContrepartie(int numObjet) {
        int numEcritureOrigine = DAOFactory.getEcritureDAO().getNumEcritureByAction("QU" + numObjet);
        DAOFactory.getEcritureDAO().setEcritureContrepartie(numEcritureOrigine, myEcriture.getNum());
    }
}
