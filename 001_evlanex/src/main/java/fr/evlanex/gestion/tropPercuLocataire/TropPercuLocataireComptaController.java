/*
 * Turns a list of tenant overpayments into accounting postings. Each overpayment is spread over
 * the lines of its rent call, and each line's share is chosen by the line's rubric type. Some
 * rubric types produce credit lines, and one balancing debit goes to the journal's counterpart
 * account. Along the way the call's settled status is updated, and a settlement record is stored.
 * The settlement is built in the shared static myReglementLocataire in a fixed order:
 * majObjReglementLocataire creates it, majObjLigneReglementLocataire fills its lines, and the DAO
 * create replaces it with the stored object.
 */
package fr.evlanex.gestion.tropPercuLocataire;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.appelLoyer.AppelARegler;
import fr.evlanex.gestion.appelLoyer.LigneAppel;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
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

public class TropPercuLocataireComptaController {

    /**
     * Shared by the two private helpers and the main loop; it is recreated for each overpayment,
     * so concurrent calls would overwrite each other's settlement.
     */
    private static ReglementLocataire myReglementLocataire = null;

    public static void genererEcritureCompta(List<TropPercuLocataire> liste, LocalDate dateImputation,
                                             Journal journal) {

        // An element is skipped without any posting when it has no call or its amount is zero or
        // negative.
        for (TropPercuLocataire tropPercu : liste) {
            if (tropPercu.getAppel() != null) {
                if (tropPercu.getMontant().compareTo(BigDecimal.ZERO) > 0) {
                    tropPercu.setMontant(new BigDecimalCompta(tropPercu.getMontant().abs()));
                    Ecriture ecriture = new Ecriture();
                    ecriture.setAction("TROPPERCU");
                    ecriture.setDateEcriture(dateImputation);
                    ecriture.setDateSaisie(LocalDate.now());
                    ecriture.setLeJournal(journal);
                    ecriture.setLib("Réaf. Trop Perçu Locataire " + tropPercu.getLocataire().getCode() +
                            " " + tropPercu.getLocataire().getNom() +
                            " " + tropPercu.getLocataire().getPrenom());
                    // Lines below attach to the object returned by create, not the one built
                    // above.
                    ecriture = DAOFactory.getEcritureDAO().create(ecriture);

                    // total2 sums every amount credited on this entry and becomes the debit;
                    // montantRestant is the overpayment not yet allocated; totalPro collects p+
                    // allocations, which are credited together later.
                    BigDecimalCompta total2 = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta montantRestant = new BigDecimalCompta(tropPercu.getMontant());
                    BigDecimalCompta totalPro = new BigDecimalCompta(BigDecimal.ZERO);
                    BigDecimalCompta totalRubPMoins = new BigDecimalCompta(BigDecimal.ZERO);

                    // Every add below targets the same parent call under a contains guard, so this
                    // list holds that call at most once.
                    List<AppelARegler> listeAppelRegles = new ArrayList<>();

                    // Each line of the call is itself an AppelARegler, and its montantAffecte is
                    // what gets set and later read back.
                    for (AppelARegler appel : tropPercu.getAppel().getListeLigneQuittance()) {
                        Rubrique rub = DAOFactory.getRubriqueDAO().find(appel.getNumRubrique());

                        PlanComptable pco = DAOFactory.getPlanComptableDAO().find(rub.getCompteGeneral());

                        // Without a general account on the rubric, the tenant's auxiliary under
                        // 411200 is used, "0000" plus the first four characters of the tenant code
                        // (code "AB12XY" gives "0000AB12"); a code shorter than four characters
                        // throws.
                        if (pco == null) {
                            pco = DAOFactory.getPlanComptableDAO().find("411200",
                                    "0000" + tropPercu.getLocataire().getCode().substring(0, 4));
                        }

                        // Case is ignored, so "P+" matches; the p+ test runs before p- and g+, and
                        // g+ needs an exact match.
                        if (rub.getTypeProp().toLowerCase().contains("p+")) {
                            // Allocates the smaller of what remains and what is due: with 100
                            // remaining and lines due 60 then 50, the first takes 60 and the
                            // second takes 40, leaving 0. Once nothing remains, neither branch
                            // runs and montantAffecte keeps whatever value the line already had.
                            if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
                                appel.setMontantAffecte(appel.getResteDu());
                                montantRestant = montantRestant.subtract(appel.getMontantAffecte());
                            } else if (montantRestant.compareTo(BigDecimalCompta.ZERO) > 0) {
                                appel.setMontantAffecte(montantRestant);
                                montantRestant = new BigDecimalCompta(BigDecimal.ZERO);
                            }

                            if (!listeAppelRegles.contains(tropPercu.getAppel())) {
                                listeAppelRegles.add(tropPercu.getAppel());
                            }
                            // p+ shares get no credit line of their own; their sum becomes the
                            // single "Versement" credit after the loop.
                            totalPro = totalPro.add(appel.getMontantAffecte());
                        } else if (rub.getTypeProp().toLowerCase().contains("p-")) {
                            // p- lines take their full amount due whatever remains, so
                            // montantRestant can go negative, or grow when the amount due is
                            // negative; no credit line is written for them.
                            appel.setMontantAffecte(appel.getResteDu());
                            montantRestant = montantRestant.subtract(appel.getMontantAffecte());
                            totalRubPMoins = totalRubPMoins.add(appel.getMontantAffecte());
                            if (!listeAppelRegles.contains(tropPercu.getAppel())) {
                                listeAppelRegles.add(tropPercu.getAppel());
                            }
                        } else if (rub.getTypeProp().toLowerCase().equals("g+")) {
                            // g+ uses the same capped allocation as p+ but then credits each line
                            // separately on the rubric's account.
                            if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
                                appel.setMontantAffecte(appel.getResteDu());
                                montantRestant = montantRestant.subtract(appel.getMontantAffecte());
                                if (!listeAppelRegles.contains(tropPercu.getAppel())) {
                                    listeAppelRegles.add(tropPercu.getAppel());
                                }
                            } else if (montantRestant.compareTo(BigDecimalCompta.ZERO) > 0) {
                                appel.setMontantAffecte(montantRestant);
                                montantRestant = new BigDecimalCompta(BigDecimal.ZERO);
                                if (!listeAppelRegles.contains(tropPercu.getAppel())) {
                                    listeAppelRegles.add(tropPercu.getAppel());
                                }
                            }

                            if (appel.getMontantAffecte().compareTo(BigDecimalCompta.ZERO) == 1) {
                                LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
                                ligneCredit.setLecriture(ecriture);
                                ligneCredit.setLib("Réaf. Trop Perçu " + tropPercu.getLocataire().getNom()
                                        + " " + tropPercu.getLocataire().getPrenom()
                                        + rub.getNumProp() + " " + rub.getLibProp());
                                ligneCredit.setMontantCredit(appel.getMontantAffecte());
                                ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                                ligneCredit.setLePlanComptable(pco);
                                ligneCredit.setLeLocataire(tropPercu.getLocataire());
                                List<Rubrique> listeRub = new ArrayList<>();
                                // The line's rubrics are a single new Rubrique that carries only
                                // this line's rubric number.
                                Rubrique rub2 = new Rubrique();
                                rub2.setNumProp(appel.getNumRubrique());
                                listeRub.add(rub2);
                                ligneCredit.setLesRubriques(listeRub);
                                DAOFactory.getLigneEcritureDAO().create(ligneCredit);
                                total2 = total2.add(appel.getMontantAffecte());
                            }
                        } else {
                            // Any other rubric type is allocated in full, and it is credited when
                            // its value is nonzero in either sign, so a negative amount due yields
                            // a negative credit.
                            montantRestant = montantRestant.subtract(appel.getResteDu());
                            appel.setMontantAffecte(appel.getResteDu());
                            if (appel.getMontantAffecte().abs().compareTo(BigDecimalCompta.ZERO) == 1) {
                                LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
                                ligneCredit.setLecriture(ecriture);
                                ligneCredit.setLib("Réaf. Trop Perçu " + tropPercu.getLocataire().getNom()
                                        + " " + tropPercu.getLocataire().getPrenom()
                                        + rub.getNumProp() + " " + rub.getLibProp());
                                ligneCredit.setMontantCredit(appel.getMontantAffecte());
                                ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                                ligneCredit.setLePlanComptable(pco);
                                ligneCredit.setLeLocataire(tropPercu.getLocataire());
                                List<Rubrique> listeRub = new ArrayList<>();
                                Rubrique rub2 = new Rubrique();
                                rub2.setNumProp(appel.getNumRubrique());
                                listeRub.add(rub2);
                                ligneCredit.setLesRubriques(listeRub);
                                DAOFactory.getLigneEcritureDAO().create(ligneCredit);
                                total2 = total2.add(appel.getMontantAffecte());
                                if (!listeAppelRegles.contains(tropPercu.getAppel())) {
                                    listeAppelRegles.add(tropPercu.getAppel());
                                }
                            }
                        }

                        // Runs once per line and reads the parent call, not the line: affected
                        // plus paid equal to the call amount gives status 2, a nonzero amount
                        // below it gives 1, and zero or anything above it gives 0. For a call of
                        // 500 with 200 paid, affected 300 gives 2 and affected 100 gives 1.
                        if (tropPercu.getAppel().getMontantAffecte().add(tropPercu.getAppel().
                                getMontantPaye()).compareTo(tropPercu.getAppel().getMontant()) == 0) {
                            DAOFactory.getReglementLocataireDAO().majQuittanceReglee(tropPercu.getAppel(), 2);
                        }
                        else if (tropPercu.getAppel().getMontantAffecte().add(tropPercu.getAppel().
                                getMontantPaye()).compareTo(tropPercu.getAppel().getMontant()) < 0 &&
                                tropPercu.getAppel().getMontantAffecte().add(tropPercu.getAppel().
                                        getMontantPaye()).compareTo(new BigDecimalCompta(BigDecimal.ZERO))
                                        != 0
                        ) {
                            DAOFactory.getReglementLocataireDAO().majQuittanceReglee(tropPercu.getAppel(), 1);
                        }
                        else {
                            DAOFactory.getReglementLocataireDAO().majQuittanceReglee(tropPercu.getAppel(), 0);
                        }
                    }

                    // Must come before majObjLigneReglementLocataire, which attaches its lines to
                    // the settlement created here.
                    majObjReglementLocataire(tropPercu, false, dateImputation,
                            journal);

                    majObjLigneReglementLocataire(listeAppelRegles);

                    // The stored settlement replaces the built one, and its lines are persisted
                    // one by one below.
                    myReglementLocataire = DAOFactory.getReglementLocataireDAO().create(myReglementLocataire);

                    for (LigneReglementLocataire ligneReg : myReglementLocataire.getLesLignesReglement()) {

                        // Positive shares are stored as they are, negative ones are stored with
                        // their sign flipped (0 − x), and zero ones are not stored.
                        if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
                            DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
                        }
                        if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
                            ligneReg.setMontantAffecte(new BigDecimalCompta(BigDecimal.ZERO).subtract(ligneReg.getMontantAffecte()));
                            DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
                        }
                    }

                    // The p+ total is credited to the tenant's 411200 auxiliary, the same account
                    // the rubric fallback uses.
                    if (totalPro.compareTo(BigDecimal.ZERO) == 1) {
                        LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
                        ligneCredit.setLecriture(ecriture);
                        ligneCredit.setLib("Versement " + tropPercu.getLocataire().getNom()
                                + " " + tropPercu.getLocataire().getPrenom());
                        ligneCredit.setMontantCredit(totalPro);
                        ligneCredit.setLeLocataire(tropPercu.getLocataire());
                        ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
                        ligneCredit.setLePlanComptable(DAOFactory.getPlanComptableDAO()
                                .find("411200", "0000" + tropPercu.getLocataire().getCode().substring(0, 4)));
                        DAOFactory.getLigneEcritureDAO().create(ligneCredit);
                    }

                    // Adding totalPro here makes the debit cover the per-line credits plus the
                    // Versement line.
                    total2 = total2.add(totalPro);

                    // One debit on the journal's counterpart account carries total2 and reuses the
                    // entry's label.
                    LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();
                    ligneDebit.setLib(ecriture.getLib());
                    ligneDebit.setLecriture(ecriture);
                    ligneDebit.setLePlanComptable(journal.getCompteDeContrepartie());
                    ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
                    ligneDebit.setLeLocataire(tropPercu.getLocataire());
                    ligneDebit.setMontantDebit(total2);
                    DAOFactory.getLigneEcritureDAO().create(ligneDebit);
                }
            }
            // Called for every element, including ones skipped above.
            System.gc();
        }
    }

    /**
     * Discards any previous settlement and builds a new, unsaved one for this overpayment,
     * carrying its full amount, the payment type with number 5 only, the journal label as bank,
     * and origin automatic reallocation; the only caller passes false for bolTropPercu.
     */
    private static void majObjReglementLocataire(TropPercuLocataire tropPercu,
                                          Boolean bolTropPercu, LocalDate dateImputation,
                                          Journal journal) {
        myReglementLocataire = new ReglementLocataire();
        myReglementLocataire.setDateReglement(dateImputation);
        myReglementLocataire.setLeJournal(journal);
        myReglementLocataire.setMontant(tropPercu.getMontant());
        myReglementLocataire.setModeTropPercu(bolTropPercu);
        myReglementLocataire.setOrigine(OrigineReglement.REAFFECTATION_AUTOMATIQUE_TROP_PERCU);
        myReglementLocataire.setTire(tropPercu.getLocataire().getNom() +
                " " + tropPercu.getLocataire().getPrenom());
        myReglementLocataire.setBanque(journal.getLib());
        TypePaiement tpp = new TypePaiement();
        tpp.setNum(5);
        myReglementLocataire.setLeTypePaiement(tpp);
        myReglementLocataire.setLeLocataire(tropPercu.getLocataire());
        myReglementLocataire.setBordereauValide(true);
    }

    /**
     * For each call in the list, adds one settlement line for each of its lines whose
     * montantAffecte is nonzero. Each settlement line refers to the call line only by its number.
     * myReglementLocataire must already be set.
     */
    private static void majObjLigneReglementLocataire(List<AppelARegler> liste) {
        for(AppelARegler currentQAR: liste) {
            for(AppelARegler currentLigneQAR: currentQAR.getListeLigneQuittance()) {
                if (!currentLigneQAR.getMontantAffecte().equals(new BigDecimalCompta(BigDecimal.ZERO))) {
                    LigneReglementLocataire myLigneReglementLocataire = new LigneReglementLocataire();
                    myLigneReglementLocataire.setLaLigneQuittance(new LigneAppel(currentLigneQAR.getNum()));
                    myLigneReglementLocataire.setLeReglement(myReglementLocataire);
                    myLigneReglementLocataire.setMontantAffecte(currentLigneQAR.getMontantAffecte());
                    myReglementLocataire.addLigneReglement(myLigneReglementLocataire);
                }
            }
        }
    }
}
