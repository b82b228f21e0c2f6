/*
 * Turns the validated reddition totals of each owner into accounting entries, either one entry per
 * owner or one shared entry for the whole batch. For each CumulReddition, the net from
 * getMontantAffichage decides the lines. A positive net is balanced against the journal's
 * counterpart account. A zero or negative net goes to the account favoured for negative redditions
 * and is mirrored in a second entry tagged REDNEG. Both paths also gather a fee debit per owner,
 * plus batch-wide HT and VAT credit lines, which ecritureHonoraires writes in the fees journal
 * only when the total HT fee is above zero.
 */
package fr.evlanex.gestion.validationReddition;

import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieCompte.ListeCategorieCompte;
import fr.evlanex.gestion.categorieJournal.ListeCategorieJournal;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.journal.Journal;
import fr.evlanex.gestion.ligneEcriture.LigneEcriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.planComptable.PlanComptable;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Génération des écritures comptables de validation des redditions
 *
 */
public class ValidationRedditionComptaController {

	/**
	 * Each owner gets its own VRD entry, labelled with its reddition numbers, payment type, cheque
	 * label and name. The negative-reddition account and rubric are looked up once before the loop
	 * and shared by every owner.
	 */
	public static void genererComptaNonGroupee(List<CumulReddition> liste, Journal journal, LocalDate dateValidation) {
		List<LigneEcritureDetaillee> listeLigneEcriture = new ArrayList<LigneEcritureDetaillee>();
		BigDecimalCompta montantTotalHono = new BigDecimalCompta(0.0);
		BigDecimalCompta montantTotalTva = new BigDecimalCompta(0.0);
		PlanComptable pcoRedNeg = DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.VALIDATIONREDDITIONNEGATIVE);
		Rubrique rubRedNeg = DAOFactory.getCategorieRubriqueDAO()
				.findRubriqueFavorieByCategorie(ListeCategorieRubrique.VALIDATIONREDDITIONNEGATIVES);
		List<Rubrique> listeRubRedNeg = new ArrayList<Rubrique>();
		listeRubRedNeg.add(rubRedNeg);
		for (CumulReddition cumul : liste) {
			Ecriture ecriture = new Ecriture();
			ecriture.setLib("Reddition N° "+cumul.getAffichageNumeroRed()+" "+cumul.getProprietaire().getTypePaiement().getLib()+"  N°"+cumul.getLibelleCheque()+" "+cumul.getProprietaire().getNom()+" "+cumul.getProprietaire().getPrenom());
			ecriture.setLeJournal(journal);
			ecriture.setAction("VRD"+cumul.getAffichageNumeroRed());
			ecriture.setDateEcriture(dateValidation);
			// The entry is dated on the validation date, while its input date is today.
			ecriture.setDateSaisie(LocalDate.now());
			// The entry is persisted before any of its lines, each of which points to it.
			DAOFactory.getEcritureDAO().create(ecriture);

			LigneEcriture lignePro = new LigneEcriture();
			lignePro.setLecriture(ecriture);
			PlanComptable centralisateurProprietaire = DAOFactory.getCategorieCompteDAO()
					.findPlanComptableFavoriByCategorie(ListeCategorieCompte.CENTRALISATEURPROPRIETAIRE);
			// The owner's account is found under the general account number of the account
			// favoured as owner centraliser, using the owner code prefixed by 0000 as the
			// auxiliary key.
			PlanComptable pcoProprietaire = DAOFactory.getPlanComptableDAO().find(
					centralisateurProprietaire.getNumCompteGeneral(), "0000" + cumul.getProprietaire().getCode());
			lignePro.setLib(ecriture.getLib());
			lignePro.setLePlanComptable(pcoProprietaire);

			// Only a strictly positive net takes this branch, so a net of zero falls into the
			// negative branch. With a net of 680, the bank counterpart is credited 680 and the
			// owner is debited 680.
			if (cumul.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) > 0 ) {
				LigneEcriture ligneBanque = new LigneEcriture();
				ligneBanque.setLecriture(ecriture);
				ligneBanque.setLePlanComptable(journal.getCompteDeContrepartie());
				ligneBanque.setMontantCredit(cumul.getMontantAffichage());
				ligneBanque.setMontantDebit(new BigDecimalCompta(0.0));
				ligneBanque.setLib(ecriture.getLib());
				DAOFactory.getLigneEcritureDAO().create(ligneBanque);

				lignePro.setMontantCredit(new BigDecimalCompta(0.0));
				lignePro.setMontantDebit(cumul.getMontantAffichage());
			} else {
				lignePro.setMontantDebit(new BigDecimalCompta(0.0));
				lignePro.setMontantCredit(cumul.getMontantAffichage());
				LigneEcritureDetaillee ligneBanque = new LigneEcritureDetaillee();
				ligneBanque.setLecriture(ecriture);
				ligneBanque.setLePlanComptable(pcoRedNeg);
				ligneBanque.setMontantDebit(cumul.getMontantAffichage());
				ligneBanque.setMontantCredit(new BigDecimalCompta(0.0));
				ligneBanque.setLib(ecriture.getLib());
				ligneBanque.setLesRubriques(listeRubRedNeg);
				DAOFactory.getLigneEcritureDAO().create(ligneBanque);

				Ecriture ecriture2 = new Ecriture();
				ecriture2.setLib("Reddition N° "+cumul.getAffichageNumeroRed()+cumul.getProprietaire().getTypePaiement().getLib()+" N°"+cumul.getLibelleCheque()+" "+cumul.getProprietaire().getNom()+" "+cumul.getProprietaire().getPrenom());
				ecriture2.setLeJournal(journal);
				ecriture2.setAction("REDNEG");
				ecriture2.setDateEcriture(dateValidation);
				ecriture2.setDateSaisie(LocalDate.now());
				DAOFactory.getEcritureDAO().create(ecriture2);

				LigneEcriture ligneBanque2 = new LigneEcriture();
				ligneBanque2.setLecriture(ecriture2);
				ligneBanque2.setLePlanComptable(pcoRedNeg);
				ligneBanque2.setMontantCredit(cumul.getMontantAffichage());
				ligneBanque2.setMontantDebit(new BigDecimalCompta(0.0));
				ligneBanque2.setLib(ecriture2.getLib());
				DAOFactory.getLigneEcritureDAO().create(ligneBanque2);

				LigneEcritureDetaillee lignePro2 = new LigneEcritureDetaillee();
				lignePro2.setLecriture(ecriture2);
				lignePro2.setMontantCredit(new BigDecimalCompta(0.0));
				lignePro2.setMontantDebit(cumul.getMontantAffichage());
				lignePro2.setLib(ecriture2.getLib());
				lignePro2.setLesRubriques(listeRubRedNeg);
				lignePro2.setLePlanComptable(pcoProprietaire);
				// The copro number comes from the first reddition in the cumul, so the list must
				// hold at least one reddition.
				lignePro2.setNumCopro(cumul.getListeReddition().get(0).getRegroupement());
				DAOFactory.getLigneEcritureDAO().create(lignePro2);
			}
			// The owner line is written only here, after either branch has set its debit and
			// credit.
			DAOFactory.getLigneEcritureDAO().create(lignePro);

			montantTotalHono = montantTotalHono.add(cumul.getMontantHonoHT());
			montantTotalTva = montantTotalTva.add(cumul.getMontantTVA());

			// The fee debit, at the amount including tax, is only gathered here without an entry;
			// ecritureHonoraires attaches and persists it later.
			LigneEcritureDetaillee ligneDebitHono = new LigneEcritureDetaillee();
			ligneDebitHono.setMontantCredit(new BigDecimalCompta(0.0));
			ligneDebitHono.setMontantDebit(cumul.getMontantHonoTTC());
			ligneDebitHono.setLePlanComptable(pcoProprietaire);
			ligneDebitHono.setLib("Honoraires " + cumul.getProprietaire().getNom() + " "
					+ cumul.getProprietaire().getPrenom());
			List<Rubrique> listeRubrique = new ArrayList<Rubrique>();
			listeRubrique.add(DAOFactory.getCategorieRubriqueDAO()
					.findRubriqueFavorieByCategorie(ListeCategorieRubrique.HONORAIRESGESTIONPROPRIETAIRE));
			ligneDebitHono.setLesRubriques(listeRubrique);
			listeLigneEcriture.add(ligneDebitHono);
		}
		// After the loop, the batch's HT and VAT totals are each credited on the account favoured
		// for management fees, one line per total.
		LigneEcritureDetaillee ligneCreditHonoHT = new LigneEcritureDetaillee();
		ligneCreditHonoHT.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION));
		ligneCreditHonoHT.setMontantCredit(montantTotalHono);
		ligneCreditHonoHT.setMontantDebit(new BigDecimalCompta(0.0));
		ligneCreditHonoHT.setLib("Honoraires HT");
		LigneEcritureDetaillee ligneCreditHonoTVA = new LigneEcritureDetaillee();
		ligneCreditHonoTVA.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION));
		ligneCreditHonoTVA.setMontantCredit(montantTotalTva);
		ligneCreditHonoTVA.setMontantDebit(new BigDecimalCompta(0.0));
		ligneCreditHonoTVA.setLib("TVA Honoraires");
		listeLigneEcriture.add(ligneCreditHonoHT);
		listeLigneEcriture.add(ligneCreditHonoTVA);

		// When the HT fee total is zero or less, none of the gathered fee lines is written.
		if (montantTotalHono.compareTo(new BigDecimalCompta(0.0)) > 0) {
			ecritureHonoraires(dateValidation, journal, listeLigneEcriture);
		}

	}

	/**
	 * Builds one VRD entry for the whole batch. The REDNEG entry is prepared here too, but it is
	 * persisted only if at least one owner has a net strictly below zero.
	 */
	public static void genererComptaGroupee(List<CumulReddition> liste, Journal journal, LocalDate dateValidation) {
		List<LigneEcritureDetaillee> listeLigneEcriture = new ArrayList<LigneEcritureDetaillee>();
		BigDecimalCompta montantTotalHono = new BigDecimalCompta(0.0);
		BigDecimalCompta montantTotalTva = new BigDecimalCompta(0.0);
		BigDecimalCompta montantTotal = new BigDecimalCompta(0.0);
		BigDecimalCompta montantTotalNeg = new BigDecimalCompta(0.0);
		Ecriture ecriture = new Ecriture();
		ecriture.setLib("Redditions du " + UtilForm.convertDateToStringStandardFormat(dateValidation));
		ecriture.setLeJournal(journal);
		ecriture.setAction("VRD");
		ecriture.setDateEcriture(dateValidation);
		ecriture.setDateSaisie(LocalDate.now());
		DAOFactory.getEcritureDAO().create(ecriture);

		Ecriture ecriture2 = new Ecriture();
		ecriture2.setLib("Redditions du " + UtilForm.convertDateToStringStandardFormat(dateValidation));
		ecriture2.setLeJournal(journal);
		ecriture2.setAction("REDNEG");
		ecriture2.setDateEcriture(dateValidation);
		ecriture2.setDateSaisie(LocalDate.now());

		PlanComptable pcoRedNeg = DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.VALIDATIONREDDITIONNEGATIVE);
		Rubrique rubRedNeg = DAOFactory.getCategorieRubriqueDAO()
				.findRubriqueFavorieByCategorie(ListeCategorieRubrique.VALIDATIONREDDITIONNEGATIVES);
		List<Rubrique> listeRubRedNeg = new ArrayList<Rubrique>();
		listeRubRedNeg.add(rubRedNeg);

		List<LigneEcritureDetaillee> listeLigneNeg = new ArrayList<LigneEcritureDetaillee>();

		for (CumulReddition cumul : liste) {
			LigneEcriture lignePro = new LigneEcriture();
			lignePro.setLecriture(ecriture);
			// Unlike the per-owner path, the owner account is looked up under the fixed general
			// account 411200.
			PlanComptable pcoProprietaire = DAOFactory.getPlanComptableDAO().find("411200",
					"0000" + cumul.getProprietaire().getCode());
			lignePro.setLib(ecriture.getLib() + " Reddition N° " + cumul.getAffichageNumeroRed());
			lignePro.setLePlanComptable(pcoProprietaire);

			// Positive nets add to montantTotal, while zero or negative nets add their opposite to
			// montantTotalNeg. Nets of 500, -30 and -20 give 500 and 50.
			if (cumul.getMontantAffichage().compareTo(new BigDecimalCompta(0.0)) > 0) {
				montantTotal = montantTotal.add(cumul.getMontantAffichage());
				lignePro.setMontantCredit(new BigDecimalCompta(0.0));
				lignePro.setMontantDebit(cumul.getMontantAffichage());
			} else {
				montantTotalNeg = montantTotalNeg.add(cumul.getMontantAffichage().multiply(new BigDecimalCompta(-1.0)));
				lignePro.setMontantDebit(new BigDecimalCompta(0.0));
				lignePro.setMontantCredit(cumul.getMontantAffichage());

				// This REDNEG owner line is queued rather than written, since its entry may never
				// be persisted. It debits the owner with the negative net itself, for example -30.
				LigneEcritureDetaillee lignePro2 = new LigneEcritureDetaillee();
				lignePro2.setLecriture(ecriture2);
				lignePro2.setMontantCredit(new BigDecimalCompta(0.0));
				lignePro2.setMontantDebit(cumul.getMontantAffichage());
				lignePro2.setLib(ecriture2.getLib());
				lignePro2.setLesRubriques(listeRubRedNeg);
				lignePro2.setLePlanComptable(pcoProprietaire);
				lignePro2.setNumCopro(cumul.getListeReddition().get(0).getRegroupement());
				listeLigneNeg.add(lignePro2);

			}
			DAOFactory.getLigneEcritureDAO().create(lignePro);

			montantTotalHono = montantTotalHono.add(cumul.getMontantHonoHT());
			montantTotalTva = montantTotalTva.add(cumul.getMontantTVA());

			LigneEcritureDetaillee ligneDebitHono = new LigneEcritureDetaillee();
			ligneDebitHono.setMontantCredit(new BigDecimalCompta(0.0));
			ligneDebitHono.setMontantDebit(cumul.getMontantHonoTTC());
			ligneDebitHono.setLePlanComptable(pcoProprietaire);
			ligneDebitHono.setLib("Honoraires " + cumul.getProprietaire().getNom() + " "
					+ cumul.getProprietaire().getPrenom());
			List<Rubrique> listeRubrique = new ArrayList<Rubrique>();
			listeRubrique.add(DAOFactory.getCategorieRubriqueDAO()
					.findRubriqueFavorieByCategorie(ListeCategorieRubrique.HONORAIRESGESTIONPROPRIETAIRE));
			ligneDebitHono.setLesRubriques(listeRubrique);
			listeLigneEcriture.add(ligneDebitHono);
		}

		// A single bank counterpart line credits the sum of the positive nets, 500 in the example.
		if (montantTotal.compareTo(new BigDecimalCompta(0.0)) > 0) {
			LigneEcriture ligneBanque = new LigneEcriture();
			ligneBanque.setLecriture(ecriture);
			ligneBanque.setLePlanComptable(journal.getCompteDeContrepartie());
			ligneBanque.setMontantCredit(montantTotal);
			ligneBanque.setMontantDebit(new BigDecimalCompta(0.0));
			ligneBanque.setLib(ecriture.getLib());
			DAOFactory.getLigneEcritureDAO().create(ligneBanque);
		}
		// When there are negative nets, the VRD entry gets a debit of their positive total (50) on
		// the negative-reddition account. The REDNEG entry is then persisted and receives the
		// matching credit of 50, followed by the queued owner lines. If every non-positive net is
		// zero, the total stays 0 and the queued lines are never written.
		if (montantTotalNeg.compareTo(new BigDecimalCompta(0.0)) > 0) {
			LigneEcritureDetaillee ligneBanque = new LigneEcritureDetaillee();
			ligneBanque.setLecriture(ecriture);
			ligneBanque.setLePlanComptable(pcoRedNeg);
			ligneBanque.setMontantDebit(montantTotalNeg);
			ligneBanque.setMontantCredit(new BigDecimalCompta(0.0));
			ligneBanque.setLib(ecriture2.getLib());
			ligneBanque.setLesRubriques(listeRubRedNeg);
			DAOFactory.getLigneEcritureDAO().create(ligneBanque);
			// The REDNEG entry is persisted here, after serving as a label source but before any
			// line that points to it.
			DAOFactory.getEcritureDAO().create(ecriture2);

			LigneEcritureDetaillee ligneBanque2 = new LigneEcritureDetaillee();
			ligneBanque2.setLecriture(ecriture2);
			ligneBanque2.setLePlanComptable(pcoRedNeg);
			ligneBanque2.setMontantCredit(montantTotalNeg);
			ligneBanque2.setMontantDebit(new BigDecimalCompta(0.0));
			ligneBanque2.setLib(ecriture2.getLib());
			DAOFactory.getLigneEcritureDAO().create(ligneBanque2);

			for (LigneEcritureDetaillee ligne : listeLigneNeg) {
				DAOFactory.getLigneEcritureDAO().create(ligne);
			}
		}

		LigneEcritureDetaillee ligneCreditHonoHT = new LigneEcritureDetaillee();
		ligneCreditHonoHT.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION));
		ligneCreditHonoHT.setMontantCredit(montantTotalHono);
		ligneCreditHonoHT.setMontantDebit(new BigDecimalCompta(0.0));
		ligneCreditHonoHT.setLib("Honoraires HT");
		LigneEcritureDetaillee ligneCreditHonoTVA = new LigneEcritureDetaillee();
		ligneCreditHonoTVA.setLePlanComptable(DAOFactory.getCategorieCompteDAO()
				.findPlanComptableFavoriByCategorie(ListeCategorieCompte.HONORAIRESDEGESTION));
		ligneCreditHonoTVA.setMontantCredit(montantTotalTva);
		ligneCreditHonoTVA.setMontantDebit(new BigDecimalCompta(0.0));
		ligneCreditHonoTVA.setLib("TVA Honoraires");
		listeLigneEcriture.add(ligneCreditHonoHT);
		listeLigneEcriture.add(ligneCreditHonoTVA);

		if (montantTotalHono.compareTo(new BigDecimalCompta(0.0)) > 0) {
			ecritureHonoraires(dateValidation, journal, listeLigneEcriture);
		}

	}

	/**
	 * Creates one entry in the journal favoured for fees, dated on the validation date. It then
	 * points every gathered line to that entry and persists the lines in list order: the per-owner
	 * fee debits first, then the HT and VAT credits.
	 */
	private static void ecritureHonoraires(LocalDate dateValidation, Journal journal, List<LigneEcritureDetaillee> liste) {
		Ecriture ecritureHono = new Ecriture();
		ecritureHono.setLib(
				"Honoraires Reddition du " + UtilForm.convertDateToStringStandardFormat(dateValidation));
		ecritureHono.setLeJournal(DAOFactory.getCategorieJournalDAO()
				.findJournalFavoriByCategorie(ListeCategorieJournal.HONORAIRES));
		ecritureHono.setAction("VRD");
		ecritureHono.setDateEcriture(dateValidation);
		ecritureHono.setDateSaisie(LocalDate.now());
		DAOFactory.getEcritureDAO().create(ecritureHono);
		for (LigneEcritureDetaillee ligne : liste) {
			ligne.setLecriture(ecritureHono);
			DAOFactory.getLigneEcritureDAO().create(ligne);
		}
	}
}
