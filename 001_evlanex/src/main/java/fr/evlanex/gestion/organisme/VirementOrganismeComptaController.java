/*
 * Turns a batch of transfers received from an organisation (organisme) into accounting entries and
 * tenant payment records. It runs only when the preparation is not yet marked valid. First, for
 * each transfer, it writes one entry in the favourite "quittances" journal: a debit on the
 * favourite receivables-to-collect account and a credit on the tenant's account. Next it writes a
 * single bank entry in the preparation's journal. For each transfer it spreads the amount over the
 * tenant's open quittance lines by rubric type, updates each quittance's status and records a
 * ReglementLocataire with its lines. It adds any overpayment and finally a bank debit that
 * balances the entry.
 */
package fr.evlanex.gestion.organisme;

import fr.evlanex.app.sauvegarde.SauvegardeController;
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
import fr.evlanex.gestion.locataire.Locataire;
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

public class VirementOrganismeComptaController {
	/**
	 * Payment built by majObjReglementLocataire for the transfer being processed;
	 * majObjLigneReglementLocataire attaches its lines to whatever object is held here, so the
	 * first must run before the second.
	 */
	private static ReglementLocataire	myReglementLocataire			= null;
	/**
	 * Set on each call of genererEcritureCompta; both helpers read its imputation date, journal
	 * and organisation from here.
	 */
	private static PreparationVirementOrganisme myPreparationVirementOrganisme;

	/**
	 * Writes every accounting line through the DAOs as it goes, and also mutates the passed
	 * transfers' tenants and the quittance lines' affected amounts.
	 */
	public static void genererEcritureCompta(List<VirementOrganisme> liste, PreparationVirementOrganisme preparationVirementOrganisme) {
		myPreparationVirementOrganisme=preparationVirementOrganisme;
		if (myPreparationVirementOrganisme.getValide() == false) {
			// Takes an automatic backup labelled with the organisation number before any entry is
			// written.
			SauvegardeController
					.doSvgAutoMetierCompta("SAUVEGARDE AUTO Virements Organismes "+myPreparationVirementOrganisme.getOrganisme().getNum());
			PlanComptable pcoDebit;
			pcoDebit = DAOFactory.getCategorieCompteDAO().findPlanComptableFavoriByCategorie(ListeCategorieCompte.QUITTANCESARECOUVRER);
			BigDecimalCompta total1 = new BigDecimalCompta(BigDecimal.ZERO);
			// L'écriture d'encaissement des virements
			for (VirementOrganisme vir : liste) {
				PlanComptable pcoCredit = null;
				// A tenant with no principal person is credited on its own account; otherwise the
				// principal person's account is credited.
				if (vir.getLocataire().getPersonnePrincipale() == null) {
					pcoCredit = DAOFactory.getPlanComptableDAO().find(vir.getLocataire());
				} else {
					pcoCredit = DAOFactory.getPlanComptableDAO().find(vir.getLocataire().getPersonnePrincipale());
					Locataire locPrincip = DAOFactory.getLocataireDAO().find(vir.getLocataire().getPersonnePrincipale().getNum());
					// Overwrites the transfer's tenant number and code with the principal's. Every
					// later step in this call then uses the principal: the quittance lookup, the
					// payment record and the account found from the code prefix.
					vir.getLocataire().setNum(vir.getLocataire().getPersonnePrincipale().getNum());
					vir.getLocataire().setCode(locPrincip.getCode());
				}
				Ecriture ecriture = new Ecriture();
				ecriture.setAction("VIRORG");
				ecriture.setDateEcriture(myPreparationVirementOrganisme.getImputation());
				ecriture.setDateSaisie(LocalDate.now());
				ecriture.setLeJournal(
						DAOFactory.getCategorieJournalDAO().findJournalFavoriByCategorie(ListeCategorieJournal.QUITTANCES));

				ecriture.setLib("Virement " + myPreparationVirementOrganisme.getOrganisme().getNom() + " " + vir.getLocataire().getNom()
						+ " " + vir.getLocataire().getPrenom());
				// The entry is persisted first and the returned object is reassigned, so both
				// lines below point at the stored entry.
				ecriture = DAOFactory.getEcritureDAO().create(ecriture);

				LigneEcritureDetaillee ligneDebit = new LigneEcritureDetaillee();
				ligneDebit.setLib(ecriture.getLib());
				ligneDebit.setLecriture(ecriture);
				ligneDebit.setLePlanComptable(pcoDebit);
				ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
				ligneDebit.setMontantDebit(vir.getMontant());
				DAOFactory.getLigneEcritureDAO().create(ligneDebit);

				LigneEcriture ligneCredit = new LigneEcriture();
				ligneCredit.setLib(ecriture.getLib());
				ligneCredit.setLecriture(ecriture);
				ligneCredit.setLePlanComptable(pcoCredit);
				ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
				ligneCredit.setMontantCredit(vir.getMontant());
				DAOFactory.getLigneEcritureDAO().create(ligneCredit);
				total1 = total1.add(vir.getMontant());

			}

			// L'écriture de la banque
			Ecriture ecriture = new Ecriture();
			ecriture.setAction("VIRORG");
			ecriture.setDateEcriture(myPreparationVirementOrganisme.getImputation());
			ecriture.setDateSaisie(LocalDate.now());
			ecriture.setLeJournal(myPreparationVirementOrganisme.getJournal());
			ecriture.setLib("Règlement " + myPreparationVirementOrganisme.getOrganisme().getNom() + " "
					+ UtilForm.convertDateToStringStandardFormat(myPreparationVirementOrganisme.getImputation()));
			ecriture = DAOFactory.getEcritureDAO().create(ecriture);
			// The journal is reloaded by number to read its contra account, which the final debit
			// line needs.
			Journal journalBanque = DAOFactory.getJournalDAO().find(myPreparationVirementOrganisme.getJournal().getNum());

			// Sum of the line amounts that the final bank debit must carry so the entry balances;
			// see the example above the debit line.
			BigDecimalCompta total2 = new BigDecimalCompta(BigDecimal.ZERO);
			for (VirementOrganisme vir : liste) {
				BigDecimalCompta montantRestant = new BigDecimalCompta(vir.getMontant());
				BigDecimalCompta totalPro = new BigDecimalCompta(BigDecimal.ZERO);
				BigDecimalCompta totalRubPMoins = new BigDecimalCompta(BigDecimal.ZERO);
				// Overpayment is whatever remains of the transfer once all lines have been served.
				BigDecimalCompta montantTropPercu = new BigDecimalCompta(BigDecimal.ZERO);
				// Liste des appels à règler par cet organisme pour mettre à jour
				// les ligneReglementLocataire
				List<AppelARegler> listeAppelRegles = new ArrayList<>();

				// Open quittances of the tenant, each with its lines in getListeLigneQuittance,
				// served in the order the DAO returns them.
				for (AppelARegler quittance : DAOFactory.getReglementLocataireDAO().getListeQuittancesReglement(vir.getLocataire(),false)) {
					// Lines are allocated only while money remains when a quittance is reached,
					// but the status update below still runs for every quittance in the list.
					if (montantRestant.compareTo(BigDecimal.ZERO) > 0) {
						for (AppelARegler appel : quittance.getListeLigneQuittance()) {
							Rubrique rubi = DAOFactory.getRubriqueDAO().find(appel.getNumRubrique());
							PlanComptable pco = DAOFactory.getPlanComptableDAO().find(rubi.getCompteGeneral());
							// When the rubric's general account is not found, the fallback is
							// account 411200 with an auxiliary built from "0000" and the first
							// four characters of the tenant code.
							if (pco == null) {
								pco = DAOFactory.getPlanComptableDAO().find("411200",
										"0000" + vir.getLocataire().getCode().substring(0, 4));
							}
							// For "p+" rubrics the line takes the lesser of its remaining due and
							// the money left. No line is written here; the amounts are summed into
							// totalPro and posted once per transfer.
							if (rubi.getTypeProp().toLowerCase().contains("p+")) {
								if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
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
								totalPro = totalPro.add(appel.getMontantAffecte());
							} else {
								// For "p-" rubrics the full remaining due is taken even when it
								// exceeds the money left, so montantRestant can drop below zero.
								if (rubi.getTypeProp().toLowerCase().contains("p-")) {
									appel.setMontantAffecte(appel.getResteDu());
									montantRestant = montantRestant.subtract(appel.getMontantAffecte());
									totalRubPMoins = totalRubPMoins.add(appel.getMontantAffecte());
									if (!listeAppelRegles.contains(quittance)) {
										listeAppelRegles.add(quittance);
									}
								} else if (rubi.getTypeProp().toLowerCase().equals("g+")) {
									if (montantRestant.compareTo(appel.getResteDu()) >= 0) {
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
									// compareTo returning 1 means strictly positive, so lines that
									// received nothing get no accounting line.
									if (appel.getMontantAffecte().compareTo(BigDecimalCompta.ZERO) == 1) {
										LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
										ligneCredit.setLecriture(ecriture);
										ligneCredit.setLib("Versement " + myPreparationVirementOrganisme.getOrganisme().getNom() + " "
												+ myPreparationVirementOrganisme.getOrganisme().getPrenom() + "("
												+ vir.getLocataire().getNom() + " " + vir.getLocataire().getPrenom() + ")"
												+ rubi.getNumProp() + " " + rubi.getLibProp());
										ligneCredit.setMontantCredit(appel.getMontantAffecte());
										ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
										ligneCredit.setLePlanComptable(pco);
										ligneCredit.setLeLocataire(vir.getLocataire());
										List<Rubrique> listeRub = new ArrayList<>();
										Rubrique rub = new Rubrique();
										rub.setNumProp(appel.getNumRubrique());
										listeRub.add(rub);
										ligneCredit.setLesRubriques(listeRub);
										DAOFactory.getLigneEcritureDAO().create(ligneCredit);
										total2 = total2.add(appel.getMontantAffecte());
									}
								} else {
									// Every other rubric type takes its full remaining due. A
									// negative due therefore raises montantRestant, for example 10
									// left minus -5 due gives 15.
									montantRestant = montantRestant.subtract(appel.getResteDu());
									appel.setMontantAffecte(appel.getResteDu());
									if (appel.getMontantAffecte().abs().compareTo(BigDecimalCompta.ZERO) == 1) {
										LigneEcritureDetaillee ligneCredit = new LigneEcritureDetaillee();
										ligneCredit.setLecriture(ecriture);
										ligneCredit.setLib("Versement " + myPreparationVirementOrganisme.getOrganisme().getNom()
												+ " " + myPreparationVirementOrganisme.getOrganisme().getPrenom() + "("
												+ vir.getLocataire().getNom() + " " + vir.getLocataire().getPrenom() + ")"
												+ rubi.getNumProp() + " " + rubi.getLibProp());
										// The amount is negated onto the debit side: an affected
										// -5 becomes a debit of 5, while total2 adds -5.
										ligneCredit.setMontantDebit(
												appel.getMontantAffecte().multiply(new BigDecimalCompta(-1.0)));
										ligneCredit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
										ligneCredit.setLePlanComptable(pco);
										ligneCredit.setLeLocataire(vir.getLocataire());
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
					}

					// The quittance gets status 2 when affected plus already paid equals its
					// amount, 1 when the sum is below the amount and not zero, and 0 in all other
					// cases, including a sum above the amount.
					if (quittance.getMontantAffecte().add(quittance.getMontantPaye()).compareTo(quittance.getMontant()) == 0) {
						DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 2);
					} else if ((quittance.getMontantAffecte().add(quittance.getMontantPaye())
							.compareTo(quittance.getMontant()) < 0)
							&& (quittance.getMontantAffecte().add(quittance.getMontantPaye())
									.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) != 0)) {
						DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 1);
					} else {
						DAOFactory.getReglementLocataireDAO().majQuittanceReglee(quittance, 0);
					}
				}

				// création du réglement et des lignesReglement
				majObjReglementLocataire(vir, montantRestant.compareTo(new BigDecimalCompta(BigDecimal.ZERO)) > 0);
				majObjLigneReglementLocataire(listeAppelRegles);
				myReglementLocataire = DAOFactory.getReglementLocataireDAO().create(myReglementLocataire);
				// Lines with a positive amount are saved as they are, negative ones are saved with
				// their sign flipped, and zero-amount lines are not saved.
				for (LigneReglementLocataire ligneReg : myReglementLocataire.getLesLignesReglement()) {
					if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == 1) {
						DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
					}
					if (ligneReg.getMontantAffecte().compareTo(new BigDecimalCompta(BigDecimal.ZERO)) == -1) {
						ligneReg.setMontantAffecte(
								new BigDecimalCompta(BigDecimal.ZERO).subtract(ligneReg.getMontantAffecte()));
						DAOFactory.getLigneReglementLocataireDAO().create(ligneReg);
					}
				}
				// FIn création du réglement et des lignesReglement
				montantTropPercu = montantRestant;
				// Any money left after allocation is credited to the favourite tenant-overpayment
				// account.
				if (montantTropPercu.compareTo(BigDecimal.ZERO) == 1) {
					LigneEcritureDetaillee ligneCreditTropPercu = new LigneEcritureDetaillee();
					ligneCreditTropPercu.setLecriture(ecriture);
					ligneCreditTropPercu.setLib("TROP PERCU Versement " + myPreparationVirementOrganisme.getOrganisme().getNom() + " " + vir.getLocataire());
					ligneCreditTropPercu.setMontantCredit(montantTropPercu);
					ligneCreditTropPercu.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
					ligneCreditTropPercu.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
							.findPlanComptableFavoriByCategorie(ListeCategorieCompte.TROPPERCULOCATAIRE));
					ligneCreditTropPercu.setLeLocataire(vir.getLocataire());
					DAOFactory.getLigneEcritureDAO().create(ligneCreditTropPercu);
				}

				// "p+" allocations and "p-" dues are posted together as one credit line, written
				// only when their sum is positive.
				totalPro = totalPro.add(totalRubPMoins);
				if (totalPro.compareTo(BigDecimal.ZERO) == 1) {
					LigneEcriture ligneCredit = new LigneEcriture();
					ligneCredit.setLecriture(ecriture);
					ligneCredit.setLib("Versement " + myPreparationVirementOrganisme.getOrganisme().getNom() + " "
							+ myPreparationVirementOrganisme.getOrganisme().getPrenom() + "(" + vir.getLocataire().getNom()
							+ " " + vir.getLocataire().getPrenom() + ")");
					ligneCredit.setMontantCredit(totalPro);
					ligneCredit.setMontantDebit(new BigDecimalCompta(BigDecimal.ZERO));
					ligneCredit.setLePlanComptable(DAOFactory.getPlanComptableDAO().find("411200",
							"0000" + vir.getLocataire().getCode().substring(0, 4)));
					DAOFactory.getLigneEcritureDAO().create(ligneCredit);
				}
				total2 = total2.add(montantTropPercu);
				total2 = total2.add(totalPro);
			}

			// Example: a transfer of 100 against one quittance with lines "p+" due 60, "g+" due 30
			// and another type due -5. This gives totalPro 60, a "g+" credit of 30, a debit of 5
			// and 15 left as overpayment. total2 = 30 - 5 + 15 + 60 = 100. Credits 105 then equal
			// debits 5 + 100.
			LigneEcriture ligneDebit = new LigneEcriture();
			ligneDebit.setLib(ecriture.getLib());
			ligneDebit.setLecriture(ecriture);
			ligneDebit.setLePlanComptable(journalBanque.getCompteDeContrepartie());
			ligneDebit.setMontantCredit(new BigDecimalCompta(BigDecimal.ZERO));
			ligneDebit.setMontantDebit(total2);
			DAOFactory.getLigneEcritureDAO().create(ligneDebit);
		}

	}

	/**
	 * Starts a new payment each time and leaves it in the static field; it takes the date, journal
	 * and bank label from the current preparation.
	 */
	private static void majObjReglementLocataire(VirementOrganisme vir, Boolean bolTropPercu) {
		myReglementLocataire = new ReglementLocataire();
		myReglementLocataire.setDateReglement(myPreparationVirementOrganisme.getImputation());
		myReglementLocataire.setLeJournal(myPreparationVirementOrganisme.getJournal());
		myReglementLocataire.setOrigine(OrigineReglement.VIREMENT_ORGANISME);
		myReglementLocataire.setMontant(vir.getMontant());
		// True when money was left over, matching the overpayment line written in the caller.
		myReglementLocataire.setModeTropPercu(bolTropPercu);
		myReglementLocataire.setTire(vir.getLocataire().getNom() + " " + vir.getLocataire().getPrenom());
		myReglementLocataire.setBanque(myPreparationVirementOrganisme.getJournal().getLib());
		TypePaiement tpp = new TypePaiement();
		tpp.setNum(3);
		myReglementLocataire.setLeTypePaiement(tpp);
		myReglementLocataire.setLeLocataire(vir.getLocataire());
		myReglementLocataire.setBordereauValide(true);

	}

	/**
	 * Adds one payment line for each quittance line whose affected amount is not zero. These lines
	 * reference the payment currently in myReglementLocataire, which must therefore be built
	 * first.
	 */
	private static void majObjLigneReglementLocataire(List<AppelARegler> liste) {
		for (AppelARegler currentQAR : liste) {
			for (AppelARegler currentLigneQAR : currentQAR.getListeLigneQuittance()) {
				// The test uses equals, not compareTo; for a plain BigDecimal equals also compares
				// scale, so 0.00 would not equal 0.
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
