/*
 * Builds per-lot property-income statements (revenus fonciers) for owners over a date range, and
 * reads, inserts, updates and deletes the manually saved lines of T_LIGNEREVENUSFONCIERS_LRF.
 * calculerRevenusFonciers opens a metier and a compta connection and prepares most queries once.
 * Then, for each owner and each active lot, it gathers saved lines, invoice, settlement,
 * insurance, fee and old-reddition lines into one RevenusFonciers, scaling amounts by the owner's
 * indivision percentage. The private helpers read the connection fields and myProprietaire that it
 * sets, so they only work while it runs. Each statement is then merged by code impot or sorted by
 * code number, while getListeLRF, create, update and delete each open their own connection per
 * call.
 */
package fr.evlanex.gestion.revenusFonciers;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.categorieRubrique.ListeCategorieRubrique;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.rubrique.CodeImpot;
import fr.evlanex.gestion.rubrique.Rubrique;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RevenusFonciersDAO {
	/**
	 * Created afresh by each calculerRevenusFonciers call, whose finally block calls its
	 * closeConnection.
	 */
	private ConnexionH2 connexionH2;
	/**
	 * Both connections are opened at the start of calculerRevenusFonciers and closed at its end.
	 * getAffichageLocataires, calculAnciennesRedditions, getOldLigneCompta and getListeLot prepare
	 * their statements on these fields, so they must only run inside that method.
	 */
	private Connection connectMetier;
	private Connection connectCompta;
	/**
	 * Owner currently being processed. getLigne reads its indivision percentage, so it is assigned
	 * before any getLigne call for that owner.
	 */
	private Proprietaire myProprietaire;

	/**
	 * Returns one RevenusFonciers per active lot that ends up with at least one line. nonSoumises
	 * keeps rubriques whose code is 999 (otherwise excluded). only2072 switches code lookups and
	 * the 999 filter to the SCI columns. regrouperCodeImpot sums amounts per code and skips
	 * per-line labels. fraisParLocal adds a fixed expense line to each lot.
	 */
	public List<RevenusFonciers> calculerRevenusFonciers(List<Proprietaire> listeProprietaires, LocalDate dateDebut, LocalDate dateFin, Boolean nonSoumises, Boolean only2072, Boolean regrouperCodeImpot, Boolean fraisParLocal) {
		// The fee line built for each lot uses the code of the favourite rubrique of this
		// category, taken from its SCI column when only2072 is set.
		Rubrique rubHono = DAOFactory.getCategorieRubriqueDAO().findRubriqueFavorieByCategorie(ListeCategorieRubrique.HONORAIRESGESTIONPROPRIETAIRE);
		CodeImpot codeImpotHono = CodeImpot.getCodeImpot(rubHono.getCodeImpots());
		if (only2072) {
			codeImpotHono = CodeImpot.getCodeImpotSCI(rubHono.getCodeImpotsSCI());
		}

		// SELECTS SQL
		String select = "SELECT SUM(LRD_MONTANTDEPENSE) AS LRD_MONTANTDEPENSE, SUM(LRD_MONTANTRECETTE) AS LRD_MONTANTRECETTE,RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI ";
		if (!regrouperCodeImpot) {
			select = "SELECT LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE,RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI,LRD_LIBELLE ";
		}

		// CLAUSES SQL
		String where = "AND RUB_TYPE LIKE 'P%' AND RED_DATE BETWEEN ? AND ? AND RED_SELECTED=TRUE AND RED_VALIDE=TRUE ";
		// Drops rubriques whose tax code is 999, checked on the SCI column when only2072 is set.
		// It is appended only when nonSoumises is false.
		String uniquementSoumises = "AND RUB.RUB_CODEIMPOTS<>999 ";
		if (only2072) {
			uniquementSoumises = "AND RUB.RUB_CODEIMPOTSSCI <>999 ";
		}
		String group = "GROUP BY RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI ";
		String order = "ORDER BY RUB_CODEIMPOTS";

		// Liste a retourner
		List<RevenusFonciers> liste = new ArrayList<RevenusFonciers>();

		connexionH2 = new ConnexionH2();

		if (!nonSoumises) {
			where += uniquementSoumises;
		}

		// Snapshot taken before GROUP BY and ORDER BY are added. The settlement and ungrouped
		// insurance queries wrap these filters in their own grouping, so they need the bare
		// conditions.
		String whereReglement = where;

		// GROUP BY has to come before ORDER BY in the final string, which is why the appends
		// happen in this order.
		if (regrouperCodeImpot) {
			where += group;
		}

		where += order;

		try {
			connectMetier = connexionH2.getConnection("metier");
			connectCompta = connexionH2.getConnection("compta");

			// Ungrouped mode also needs the invoice date and rubrique number, which the
			// owner-invoice loop writes into each label.
			String selectFacturePro = select;
			if (!regrouperCodeImpot) {
				selectFacturePro += ",FAC_DATE,RUB.RUB_NUM ";
			}
			// Rubriques Facture Prorpietaire
			PreparedStatement pstmtFacturePro = connectMetier.prepareStatement("" + selectFacturePro + "FROM T_LIGNEREDDITIONFACTUREPRO_RFP RFP INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=RFP.LRD_NUM INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFP.FAC_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=FAC.RUB_NUM " + " INNER JOIN T_REDDITION_RED RED ON RFP.RED_NUM=RED.RED_NUM WHERE RED.PER_NUM=? " + where);
			pstmtFacturePro.setDate(2, Date.valueOf(dateDebut));
			pstmtFacturePro.setDate(3, Date.valueOf(dateFin));

			// Lignes comptable saisies
			PreparedStatement pstmtLigneCompta = connectMetier.prepareStatement("SELECT LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE LRD_MONTANTRECETTE,LEC_NUM,LRD_LIBELLE FROM T_LIGNEREDDITIONCOMPTA_LRC LRC INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRC.LRD_NUM INNER JOIN T_REDDITION_RED RED ON LRC.RED_NUM=RED.RED_NUM WHERE RED.PER_NUM=? AND RED_DATE BETWEEN ? AND ?" + "AND RED_SELECTED=TRUE AND RED_VALIDE=TRUE ");
			pstmtLigneCompta.setDate(2, Date.valueOf(dateDebut));
			pstmtLigneCompta.setDate(3, Date.valueOf(dateFin));

			// Rubriques Comptable (pour trouver la bonne rubrique Metier
			// (code impot)
			PreparedStatement pstmtRubCompta = connectCompta.prepareStatement("SELECT RLC_NUM,ECR_DATEECRITURE FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM=ECR.ECR_NUM INNER JOIN T_RUBLIEESCOMPTA_RLC RLC ON RLC.LEC_NUM=LEC.LEC_NUM WHERE LEC.LEC_NUM=?");

			// Infos rubriques metier pour obtenir les Code Impot
			String sqlRubMetier = "SELECT RUB_NUM,RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI FROM T_RUBRIQUE_RUB RUB WHERE RUB_NUM=? ";
			// With this filter, an excluded rubrique returns no row, so the accounting line gets
			// no code and is dropped later.
			if (!nonSoumises) {
				sqlRubMetier += uniquementSoumises;
			}
			if (regrouperCodeImpot) {
				sqlRubMetier = sqlRubMetier + "GROUP BY RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI ";
			}
			sqlRubMetier += "ORDER BY RUB_CODEIMPOTS";
			PreparedStatement pstmtRubMetier = connectMetier.prepareStatement(sqlRubMetier);

			// Tous les régléments
			String sqlReglement = "SELECT SUM(LRD_MONTANTDEPENSE) LRD_MONTANTDEPENSE,SUM(LRD_MONTANTRECETTE) LRD_MONTANTRECETTE,RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI,LRD_LIBELLE FROM "
					+ "( SELECT LRD_MONTANTDEPENSE,LRD_MONTANTRECETTE,RUB_CODEIMPOTSSCI,LRD_LIBELLE,RUB_CODEIMPOTS FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRG.LRD_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LRG.RUB_NUM INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.DLO_NUM=LRG.DLO_NUM INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM "
					+ "INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE DLL.LOT_NUM=? AND RED.PER_NUM=? " + whereReglement + "GROUP BY LRD.LRD_NUM ORDER BY RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI )GROUP BY RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI,LRD_LIBELLE";

			if (!regrouperCodeImpot) {
				// The ungrouped variant keeps each reddition line and joins req2, which gives the
				// earliest LRG_DATEDEBUT and latest LRG_DATEFIN over all settlement rows of that
				// line. These dates feed the label.
				sqlReglement = "SELECT LRD_MONTANTDEPENSE,LRD_MONTANTRECETTE,RUB_CODEIMPOTSSCI,RUB_CODEIMPOTS,req.LRD_NUM, LRG_DATEDEBUT, LRG_DATEFIN,LRD_LIBELLE,RUB_NUM FROM " + "( SELECT LRD_MONTANTDEPENSE,LRD_MONTANTRECETTE,RUB_CODEIMPOTSSCI,RUB_CODEIMPOTS,LRD.LRD_NUM,LRD_LIBELLE,RUB.RUB_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRG.LRD_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=LRG.RUB_NUM INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.DLO_NUM=LRG.DLO_NUM INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM "
						+ "INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE DLL.LOT_NUM=? AND RED.PER_NUM=? " + whereReglement + "GROUP BY LRD.LRD_NUM ORDER BY RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI ) req INNER JOIN ( SELECT LRD_NUM, MIN(LRG_DATEDEBUT) LRG_DATEDEBUT, MAX(LRG_DATEFIN) LRG_DATEFIN FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG GROUP BY LRD_NUM ) req2 ON req.LRD_NUM=req2.LRD_NUM ";
			}

			PreparedStatement pstmtReglement = connectMetier.prepareStatement(sqlReglement);
			// The dates sit at positions 3 and 4 in both variants because lot and owner occupy 1
			// and 2.
			pstmtReglement.setDate(3, Date.valueOf(dateDebut));
			pstmtReglement.setDate(4, Date.valueOf(dateFin));

			// Regroupement des cotisations d'Assurances
			String sqlAssurances = "SELECT SUM(LRD_MONTANTDEPENSE) AS LRD_MONTANTDEPENSE, SUM(LRD_MONTANTRECETTE) AS LRD_MONTANTRECETTE,RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI FROM T_LIGNEREDDITIONASSURANCE_LRA LRA "
					+ "INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRA.LRD_NUM INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.DLO_NUM=LRA.DLO_NUM "
					+ "INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.LPA_NUM=LRA.LPA_NUM "
					+ "INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON LPA.PAS_NUM=PAS.PAS_NUM INNER JOIN T_CONTRAT_CON CON ON PAS.CON_NUM=CON.CON_NUM INNER JOIN T_TYPECONTRAT_TCO TCO "
					+ "ON CON.TCO_NUM=TCO.TCO_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON TCO.RUB_NUM=RUB.RUB_NUM INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE DLL.LOT_NUM=? " + where;
			if (!regrouperCodeImpot) {
				// Ungrouped mode sums per insurance preparation (PAS_NUM). It labels each row with
				// the contract type and returns the preparation's month and year.
				sqlAssurances = "SELECT SUM(LRD_MONTANTDEPENSE) LRD_MONTANTDEPENSE, SUM(LRD_MONTANTRECETTE) LRD_MONTANTRECETTE,RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI,PAS_MOIS,PAS_ANNEE,TCO_LIBELLE AS LRD_LIBELLE,RUB.RUB_NUM FROM T_LIGNEREDDITIONASSURANCE_LRA LRA "
						+ "INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRA.LRD_NUM INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.DLO_NUM=LRA.DLO_NUM "
						+ "INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM INNER JOIN T_LIGNEPREPARATIONASSURANCE_LPA LPA ON LPA.LPA_NUM=LRA.LPA_NUM "
						+ "INNER JOIN T_PREPARATIONASSURANCE_PAS PAS ON LPA.PAS_NUM=PAS.PAS_NUM INNER JOIN T_CONTRAT_CON CON ON PAS.CON_NUM=CON.CON_NUM INNER JOIN T_TYPECONTRAT_TCO TCO "
						+ "ON CON.TCO_NUM=TCO.TCO_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON TCO.RUB_NUM=RUB.RUB_NUM INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE DLL.LOT_NUM=? " + whereReglement + "GROUP BY PAS.PAS_NUM ORDER BY RUB_CODEIMPOTS ";
			}

			PreparedStatement pstmtAssurance = connectMetier.prepareStatement(sqlAssurances);
			// The lot is parameter 1, the dates are 2 and 3.
			pstmtAssurance.setDate(2, Date.valueOf(dateDebut));
			pstmtAssurance.setDate(3, Date.valueOf(dateFin));

			String selectFactureLot = select;
			if (!regrouperCodeImpot) {
				selectFactureLot += ",FAC_DATE,RUB.RUB_NUM ";
			}
			// Rubriques Factures par lot
			PreparedStatement pstmtFactureLot = connectMetier
					.prepareStatement(selectFactureLot + "FROM T_LIGNEREDDITIONFACTURELOT_RFL RFL INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=RFL.LRD_NUM " + "INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON RFL.DLL_NUM=DLL.DLL_NUM INNER JOIN T_FACTURE_FAC FAC ON FAC.FAC_NUM=RFL.FAC_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM=FAC.RUB_NUM " + " INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE DLL.LOT_NUM=? " + where);
			pstmtFactureLot.setDate(2, Date.valueOf(dateDebut));
			pstmtFactureLot.setDate(3, Date.valueOf(dateFin));

			// Current management fees (HT) per owner and lot. The inner GROUP BY keeps one fee per
			// reddition line before summing. Parameters: 1 owner, 2 lot, 3 and 4 dates.
			PreparedStatement pstmtHono = connectMetier.prepareStatement(
					"SELECT SUM(LRD_MONTANTHONO) LRD_MONTANTHONO FROM ( SELECT LRD_MONTANTHONO FROM T_LIGNEREDDITIONREGLEMENT_LRG LRG INNER JOIN T_LIGNEREDDITION_LRD LRD ON LRD.LRD_NUM=LRG.LRD_NUM INNER JOIN T_DETAILLOCREDDITION_DLO DLO ON DLO.DLO_NUM=LRG.DLO_NUM INNER JOIN T_DETAILLOTREDDITION_DLL DLL ON DLO.DLL_NUM=DLL.DLL_NUM INNER JOIN T_REDDITION_RED RED ON DLL.RED_NUM=RED.RED_NUM WHERE RED.PER_NUM=? AND DLL.LOT_NUM=? AND RED_DATE BETWEEN ? AND ? AND RED_SELECTED=TRUE AND RED_VALIDE=TRUE GROUP BY LRG.LRD_NUM )");
			pstmtHono.setDate(3, Date.valueOf(dateDebut));
			pstmtHono.setDate(4, Date.valueOf(dateFin));

			// TTC fees of the owner's old redditions whose whole period lies in the range: start
			// on or after dateDebut, end on or before dateFin.
			PreparedStatement pstmtOldHono = connectMetier.prepareStatement("SELECT SUM(RED_MONTANTHONOTTC) AS RED_MONTANTHONOTTC FROM T_OLDREDDITION_RED WHERE PER_NUM=? AND RED_DATEDEBUT >=? AND RED_DATEFIN <=?");
			pstmtOldHono.setDate(2, Date.valueOf(dateDebut));
			pstmtOldHono.setDate(3, Date.valueOf(dateFin));

			// Owner-level sources (owner invoices, old fees, accounting lines, old accounting
			// lines) are not tied to a lot. factureCalculees puts them only into the statement of
			// the first lot of each owner, so an owner with no active lot contributes nothing.
			for (Proprietaire proprietaire : listeProprietaires) {
				myProprietaire = proprietaire;
				Boolean factureCalculees = false;
				RevenusFonciers revenusFonciers = null;
				for (Lot lot : getListeLot(proprietaire)) {
					revenusFonciers = new RevenusFonciers();
					revenusFonciers.setLot(lot);
					// The fee line is created per lot but filled in two steps: old fees on the
					// first lot only, then current fees on every lot.
					LigneRevenusFonciers ligneHono = new LigneRevenusFonciers();

					// Charge les lignes déjà saisies (Rubriques Bailleur...)
					PreparedStatement pstmtLignesSaisies = connectMetier
							.prepareStatement(" SELECT LRF_NUM, PER_NUM, LOT_NUM, LRF_ANNEE, LRF_CODEIMPOTS, LRF_LIBELLE,  LRF_MONTANTDEPENSE, LRF_MONTANTRECETTE  FROM T_LIGNEREVENUSFONCIERS_LRF LRF  WHERE LOT_NUM = ?  AND LRF_ANNEE = ?  AND PER_NUM = ? ");
					pstmtLignesSaisies.setInt(1, lot.getNum());
					pstmtLignesSaisies.setInt(2, dateDebut.getYear());
					pstmtLignesSaisies.setInt(3, proprietaire.getNum());
					ResultSet rs = pstmtLignesSaisies.executeQuery();
					while (rs.next()) {
						LigneRevenusFonciers lrf = new LigneRevenusFonciers();
						lrf.setNum(rs.getInt("LRF_NUM"));
						lrf.setProprietaire(proprietaire);
						lrf.setLot(lot);
						lrf.setAnnee(Year.of(rs.getInt("LRF_ANNEE")));
						CodeImpot ci;
						// Saved codes are read against the SCI table when the owner declares 2072C
						// or 2072S, regardless of only2072.
						if (proprietaire.isDec2072C() || proprietaire.isDec2072S()) {
							ci = CodeImpot.getCodeImpotSCI(rs.getInt("LRF_CODEIMPOTS"));
						} else {
							ci = CodeImpot.getCodeImpot(rs.getInt("LRF_CODEIMPOTS"));
						}
						lrf.setCodeImpot(ci);
						lrf.setLibelle(rs.getString("LRF_LIBELLE"));
						lrf.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRF_MONTANTDEPENSE")));
						lrf.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRF_MONTANTRECETTE")));

						revenusFonciers.getLignesRevenusFonciers().add(lrf);
					}
					
					// Adds a fixed 20.0 expense to each lot, coded with SCI code 7 under only2072
					// or code 222 otherwise, and labelled with that code's own label.
					if(fraisParLocal) {
						LigneRevenusFonciers lrf = new LigneRevenusFonciers();
						if (only2072) {
							lrf.setCodeImpot(CodeImpot.getCodeImpotSCI(7));
						} else {
							lrf.setCodeImpot(CodeImpot.getCodeImpot(222));
						}
						lrf.setMontantDepense(new BigDecimalCompta(20.0));
						lrf.setMontantRecette(new BigDecimalCompta(0.0));
						lrf.setLot(lot);
						lrf.setLibelle(lrf.getCodeImpot().getLibelle());
						
						revenusFonciers.getLignesRevenusFonciers().add(lrf);
					}

					// Tenant names use the year of dateFin, so a tenant who left in an earlier
					// year is not listed.
					revenusFonciers.setAffichageLocataires(getAffichageLocataires(lot, dateFin.getYear()));
					// The fee query's lot parameter is bound here. Its owner parameter is bound
					// just before execution further down.
					pstmtHono.setInt(2, lot.getNum());

					if (!factureCalculees) {
						factureCalculees = true;
						// Sélectionne les rubriques de factures Propriétaire
						// associées aux réditions
						pstmtFacturePro.setInt(1, proprietaire.getNum());
						ResultSet rsFacturePro = pstmtFacturePro.executeQuery();

						while (rsFacturePro.next()) {
							// getLigne applies the indivision percentage. In ungrouped mode the
							// label gets the rubrique number in front and the invoice date after
							// it.
							LigneRevenusFonciers ligne = getLigne(rsFacturePro, only2072, regrouperCodeImpot);
							if (!regrouperCodeImpot) {
								ligne.setLibelle(rsFacturePro.getInt("RUB_NUM") + " - " + ligne.getLibelle() + " " + UtilForm.convertDateToStringStandardFormat(rsFacturePro.getDate("FAC_DATE").toLocalDate()));
							}
							revenusFonciers.getLignesRevenusFonciers().add(ligne);
						}

						pstmtOldHono.setInt(1, proprietaire.getNum());
						ResultSet rsOldHono = pstmtOldHono.executeQuery();
						// SUM returns a single row, and a null sum (no old reddition) gives 0.
						// Example: 30 TTC at 50 % gives 30 × 50 / 100 = 15.000000, which becomes
						// the fee line's starting expense.
						while (rsOldHono.next()) {
							BigDecimalCompta montantHono = new BigDecimalCompta(0.0);
							if (rsOldHono.getBigDecimal("RED_MONTANTHONOTTC") != null) {
								// Honoraires TTC
								montantHono = new BigDecimalCompta(rsOldHono.getBigDecimal("RED_MONTANTHONOTTC").multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0));
							}
							ligneHono.setMontantDepense(montantHono);
						}

						// Sélectionne les rubriques des lignes comptables
						// saisies
						pstmtLigneCompta.setInt(1, proprietaire.getNum());
						ResultSet rsLigneCompta = pstmtLigneCompta.executeQuery();

						while (rsLigneCompta.next()) {
							LigneRevenusFonciers ligne = new LigneRevenusFonciers();
							// Both amounts are scaled by the indivision share at scale 6 with
							// rounding mode 0 (ROUND_UP). The code is resolved below.
							ligne.setMontantDepense(new BigDecimalCompta(new BigDecimalCompta(rsLigneCompta.getBigDecimal("LRD_MONTANTDEPENSE")).multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
							ligne.setMontantRecette(new BigDecimalCompta(new BigDecimalCompta(rsLigneCompta.getBigDecimal("LRD_MONTANTRECETTE")).multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
							ligne.setLibelle(rsLigneCompta.getString("LRD_LIBELLE"));

							pstmtRubCompta.setInt(1, rsLigneCompta.getInt("LEC_NUM"));
							ResultSet rsRubCompta = pstmtRubCompta.executeQuery();
							// Only the first linked rubrique is used. If none is found, or the 999
							// filter removes it, no code is set.
							if (rsRubCompta.next()) {
								pstmtRubMetier.setInt(1, rsRubCompta.getInt("RLC_NUM"));
								ResultSet rsRubMetier = pstmtRubMetier.executeQuery();
								if (rsRubMetier.next()) {
									CodeImpot codeImpot = CodeImpot.getCodeImpot(rsRubMetier.getInt("RUB_CODEIMPOTS"));
									CodeImpot codeImpotSCI = CodeImpot.getCodeImpotSCI(rsRubMetier.getInt("RUB_CODEIMPOTSSCI"));
									// The label is rebuilt as rubrique number, original label and
									// entry date.
									ligne.setLibelle(rsRubMetier.getInt("RUB_NUM") + " - " + ligne.getLibelle() + " " + UtilForm.convertDateToStringStandardFormat(rsRubCompta.getDate("ECR_DATEECRITURE").toLocalDate()));

									if (only2072) {
										ligne.setCodeImpot(codeImpotSCI);
									} else {
										ligne.setCodeImpot(codeImpot);
									}
								}
							}
							// Lines whose rubrique could not be resolved have no code and are not
							// added.
							if (ligne.getCodeImpot() != null) {
								revenusFonciers.getLignesRevenusFonciers().add(ligne);
							}
						}
						// Old accounting lines with no lot (LOT_NUM=0) also belong to the owner,
						// so they go into the first lot too.
						revenusFonciers.getLignesRevenusFonciers().addAll(getOldLigneCompta(proprietaire, dateDebut, dateFin, only2072, nonSoumises));
					}
					// Sélectionne les rubriques de réglements associées aux
					// réditions
					pstmtReglement.setInt(1, lot.getNum());
					pstmtReglement.setInt(2, proprietaire.getNum());
					ResultSet rsReglement = pstmtReglement.executeQuery();
					while (rsReglement.next()) {
						// Libelle Réglements
						LigneRevenusFonciers ligne = getLigne(rsReglement, only2072, regrouperCodeImpot);
						if (!regrouperCodeImpot) {
							LocalDate dateDebutReglement = null;
							LocalDate dateFinReglement = null;
							// The dates come from req2. When either is null, the period is taken
							// from the quittances paid by the settlements of this reddition line.
							if (rsReglement.getDate("LRG_DATEDEBUT") != null && rsReglement.getDate("LRG_DATEFIN") != null) {
								dateDebutReglement = rsReglement.getDate("LRG_DATEDEBUT").toLocalDate();
								dateFinReglement = rsReglement.getDate("LRG_DATEFIN").toLocalDate();
							} else {
								// Rows are ordered by RUB_TYPE descending and only the first one
								// gives the period. The integer LRD_NUM is concatenated into the
								// SQL text.
								String sql = "SELECT QUI.QUI_NUM, QUI_DATEDEBUT, QUI_DATEFIN, RUB.RUB_NUM, RUB_LIB, RUB_TYPE FROM T_QUITTANCE_QUI QUI INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LQU.QUI_NUM = QUI.QUI_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON RUB.RUB_NUM = LQU.RUB_NUM WHERE LQU_NUM IN ("
												+ "    SELECT LQU_NUM    FROM T_LIGNEREGLEMENTLOCATAIRE_LRE    WHERE REG_NUM IN (SELECT REG_NUM FROM T_LIGNEREDDITIONREGLEMENT_LRG WHERE LRD_NUM="
												+ rsReglement.getInt("LRD_NUM") + ")) ORDER BY RUB_TYPE DESC";
								PreparedStatement pstmtDateReglement = connectMetier.prepareStatement(sql);
								ResultSet rs3 = pstmtDateReglement.executeQuery();
								if (rs3.next()) {
									dateDebutReglement = rs3.getDate("QUI_DATEDEBUT").toLocalDate();
									dateFinReglement = rs3.getDate("QUI_DATEFIN").toLocalDate();
								}
							}

							// The label becomes rubrique number, original label, then " du " start
							// date and " au " end date of the period.
							ligne.setLibelle(rsReglement.getInt("RUB_NUM") + " - " + ligne.getLibelle() + " du " + UtilForm.convertDateToStringStandardFormat(dateDebutReglement));
							ligne.setLibelle(ligne.getLibelle() + " au " + UtilForm.convertDateToStringStandardFormat(dateFinReglement));
						}
						revenusFonciers.getLignesRevenusFonciers().add(ligne);
					}

					pstmtAssurance.setInt(1, lot.getNum());
					ResultSet rsAssurance = pstmtAssurance.executeQuery();
					while (rsAssurance.next()) {
						// Libelle Assurances
						LigneRevenusFonciers ligne = getLigne(rsAssurance, only2072, regrouperCodeImpot);
						if (!regrouperCodeImpot) {
							// Insurance preparations hold only a year and a month, so the label
							// uses day 1 of that month.
							LocalDate date = LocalDate.of(rsAssurance.getInt("PAS_ANNEE"), rsAssurance.getInt("PAS_MOIS"), 1);
							ligne.setLibelle(rsAssurance.getInt("RUB_NUM") + " - " + ligne.getLibelle() + " " + UtilForm.convertDateToStringStandardFormat(date));
						}
						revenusFonciers.getLignesRevenusFonciers().add(ligne);
					}

					// pour chaque lot/
					pstmtFactureLot.setInt(1, lot.getNum());
					ResultSet rsFactureLot = pstmtFactureLot.executeQuery();
					while (rsFactureLot.next()) {
						// Libelle Factures/Réglement par lot
						LigneRevenusFonciers ligne = getLigne(rsFactureLot, only2072, regrouperCodeImpot);
						if (!regrouperCodeImpot) {
							ligne.setLibelle(rsFactureLot.getInt("RUB_NUM") + " - " + ligne.getLibelle() + " " + UtilForm.convertDateToStringStandardFormat(rsFactureLot.getDate("FAC_DATE").toLocalDate()));
						}
						revenusFonciers.getLignesRevenusFonciers().add(ligne);
					}

					pstmtHono.setInt(1, proprietaire.getNum());
					ResultSet rsHono = pstmtHono.executeQuery();
					// Example with a 50 % share: 100 HT gives 100 × 50 / 100 = 50.000000, then ×
					// 1.2 = 60. On the first lot it is added, as an absolute value, to the 15 from
					// old fees, so the expense becomes 75.
					while (rsHono.next()) {
						BigDecimalCompta montantHono = new BigDecimalCompta(0.0);
						if (rsHono.getBigDecimal("LRD_MONTANTHONO") != null) {
							// Honoraires HT
							montantHono = new BigDecimalCompta(rsHono.getBigDecimal("LRD_MONTANTHONO").multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0));
							// TVA 20%
							montantHono = (montantHono.multiply(new BigDecimalCompta(1.2)));
						}
						ligneHono.setMontantDepense(ligneHono.getMontantDepense().add(montantHono.abs()));

						ligneHono.setMontantRecette(new BigDecimalCompta(0.0));
						ligneHono.setCodeImpot(codeImpotHono);
						ligneHono.setLibelle("HONORAIRES DE GESTION");
						// compareTo returning 1 means strictly above zero, so a lot with no fee
						// gets no fee line. The line is added at most once because the SUM query
						// yields one row.
						if (ligneHono.getMontantDepense().compareTo(new BigDecimalCompta(0.0)) == 1) {
							revenusFonciers.getLignesRevenusFonciers().add(ligneHono);
						}
					}

					// Old-reddition lines are computed per lot and added after the current ones.
					revenusFonciers.getLignesRevenusFonciers().addAll(calculAnciennesRedditions(lot, dateDebut, dateFin, only2072, nonSoumises));

					// Lots with no line at all are left out of the result.
					if (!revenusFonciers.getLignesRevenusFonciers().isEmpty()) {
						// Grouped mode merges lines by code, since several sources and labels can
						// share one code, and then sorts them. Otherwise lines are only sorted by
						// code number.
						if (regrouperCodeImpot) {
							liste.add(grouperParCodeImpot(revenusFonciers));
						} else {
							liste.add(trierListe(revenusFonciers));
						}
					}

					System.gc();
				}
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return liste;
		} finally {
			// closeConnection only closes the last connection taken (compta): the metier one is
			// closed here, otherwise each call keeps one connection of the pool.
			try {
				connectMetier.close();
			} catch (Exception e) {
				ExceptionManager.showException(e);
			}
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * Builds a comma-separated list of "NOM PRENOM" for tenants living in the lot whose exit date
	 * is missing or falls in year or later. Returns an empty string when there is no tenant or on
	 * error. Example: two tenants give "N1 P1, N2 P2".
	 */
	private String getAffichageLocataires(Lot lot, Integer year) {
		String affichageLocataires = "";
		try {
			PreparedStatement pstmt = connectMetier
					.prepareStatement("SELECT PER_NOM,PER_PRENOM FROM T_PERSONNE_PER PER " + "INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM=PER.PER_NUM INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM=LOC.PER_NUM WHERE HAB.LOT_NUM=? AND (HAB_DATESORTIE IS NULL OR YEAR(HAB_DATESORTIE) >=?)");
			pstmt.setInt(1, lot.getNum());
			pstmt.setInt(2, year);

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				affichageLocataires += rs.getString("PER_NOM") + " " + rs.getString("PER_PRENOM") + ", ";
			}

			if (!affichageLocataires.isEmpty()) {
				// Removes the trailing ", " left by the loop.
				affichageLocataires = affichageLocataires.substring(0, affichageLocataires.length() - 2);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
		return affichageLocataires;
	}

	/**
	 * Lines from the T_OLD tables for one lot: first settlement lines matched to a quittance
	 * rubrique, then accounting lines matched to a compta entry. Only redditions whose whole
	 * period lies in the range are read. Amounts use the percentage of lot.getLeProprietaire(),
	 * which getListeLot sets to the owner being processed. On error, the lines gathered so far are
	 * returned.
	 */
	private List<LigneRevenusFonciers> calculAnciennesRedditions(Lot lot, LocalDate dateDebut, LocalDate dateFin, Boolean only2072, Boolean nonSoumises) {
		List<LigneRevenusFonciers> liste = new ArrayList<LigneRevenusFonciers>();
		try {
			String uniquementSoumises = "AND RUB.RUB_CODEIMPOTS<>999 ";
			if (only2072) {
				uniquementSoumises = "AND RUB.RUB_CODEIMPOTSSCI <>999 ";
			}
			// Grouping on every selected column removes duplicate rows produced by the joins.
			PreparedStatement pstmt1 = connectMetier.prepareStatement(
					"SELECT LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE,REG.REG_NUM,LRD_LIB,LRD_TYPE,RED_MONTANTHONOTTC,LRD_LIB,LRD_DATEDEBUT,LRD_DATEFIN  FROM T_OLDLIGNEREDDITION_LRD LRD INNER JOIN T_DETAILREDDITION_DRE DRE ON LRD.DRE_NUM=DRE.DRE_NUM INNER JOIN T_OLDREDDITION_RED RED ON DRE.RED_NUM=RED.RED_NUM INNER JOIN T_REGLEMENTLOCATAIRE_REG REG ON LRD.REG_NUM=REG.REG_NUM WHERE LOT_NUM=? AND RED_DATEDEBUT >=? AND RED_DATEFIN <=? GROUP BY LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE,REG.REG_NUM,LRD_LIB,LRD_TYPE,RED_MONTANTHONOTTC,LRD_LIB,LRD_DATEDEBUT,LRD_DATEFIN ");
			pstmt1.setInt(1, lot.getNum());
			pstmt1.setDate(2, Date.valueOf(dateDebut));
			pstmt1.setDate(3, Date.valueOf(dateFin));

			ResultSet rs1 = pstmt1.executeQuery();
			while (rs1.next()) {
				// The code comes from the quittance line paid by this settlement whose rubrique
				// label and type equal the old line's. Only the first match is used, and lines
				// with no match, or only filtered-out matches, are dropped.
				String sql = "SELECT RUB.RUB_CODEIMPOTS,RUB.RUB_CODEIMPOTSSCI,RUB.RUB_NUM FROM T_LIGNEREGLEMENTLOCATAIRE_LRE LRE INNER JOIN T_LIGNEQUITTANCE_LQU LQU ON LRE.LQU_NUM=LQU.LQU_NUM INNER JOIN T_RUBRIQUE_RUB RUB ON LQU.RUB_NUM=RUB.RUB_NUM WHERE REG_NUM=? AND RUB_LIB=? AND RUB_TYPE=? ";
				if (!nonSoumises) {
					sql += uniquementSoumises;
				}

				PreparedStatement pstmt2 = connectMetier.prepareStatement(sql);
				pstmt2.setInt(1, rs1.getInt("REG_NUM"));
				pstmt2.setString(2, rs1.getString("LRD_LIB"));
				pstmt2.setString(3, rs1.getString("LRD_TYPE"));

				ResultSet rs2 = pstmt2.executeQuery();
				if (rs2.next()) {
					LigneRevenusFonciers ligne = new LigneRevenusFonciers();

					ligne.setMontantDepense(new BigDecimalCompta(new BigDecimalCompta(rs1.getBigDecimal("LRD_MONTANTDEPENSE")).multiply(lot.getLeProprietaire().getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
					ligne.setMontantRecette(new BigDecimalCompta(new BigDecimalCompta(rs1.getBigDecimal("LRD_MONTANTRECETTE")).multiply(lot.getLeProprietaire().getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
					// The label is rubrique number and old label, then " du " start date and " au
					// " end date.
					ligne.setLibelle(rs2.getInt("RUB_NUM") + " - " + rs1.getString("LRD_LIB") + " du " + UtilForm.convertDateToStringStandardFormat(rs1.getDate("LRD_DATEDEBUT").toLocalDate()));
					ligne.setLibelle(ligne.getLibelle() + " au " + UtilForm.convertDateToStringStandardFormat(rs1.getDate("LRD_DATEFIN").toLocalDate()));

					CodeImpot codeImpot = CodeImpot.getCodeImpot(rs2.getInt("RUB_CODEIMPOTS"));
					CodeImpot codeImpotSCI = CodeImpot.getCodeImpotSCI(rs2.getInt("RUB_CODEIMPOTSSCI"));

					if (only2072) {
						ligne.setCodeImpot(codeImpotSCI);
					} else {
						ligne.setCodeImpot(codeImpot);
					}
					liste.add(ligne);
				}
			}

			PreparedStatement pstmt3 = connectMetier.prepareStatement(
					"SELECT LRC_MONTANTDEBIT,LRC_MONTANTCREDIT,LRC_LIB,LRC_DATEECRITURE,LRC_LIB FROM T_OLDLIGNEREDDITIONCOMPTA_LRC LRC INNER JOIN T_DETAILREDDITION_DRE DRE ON LRC.DRE_NUM=DRE.DRE_NUM INNER JOIN T_OLDREDDITION_RED RED ON DRE.RED_NUM=RED.RED_NUM WHERE LOT_NUM=? AND RED_DATEDEBUT >=? AND RED_DATEFIN <=? ");
			pstmt3.setInt(1, lot.getNum());
			pstmt3.setDate(2, Date.valueOf(dateDebut));
			pstmt3.setDate(3, Date.valueOf(dateFin));

			ResultSet rs3 = pstmt3.executeQuery();
			while (rs3.next()) {
				// Old accounting lines are matched to the compta base on entry label and entry
				// date, ignoring links whose RLC_NUM is 0, and the first match wins.
				PreparedStatement pstmt4 = connectCompta.prepareStatement("SELECT RLC_NUM FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM=ECR.ECR_NUM INNER JOIN T_RUBLIEESCOMPTA_RLC RLC ON RLC.LEC_NUM=LEC.LEC_NUM WHERE LEC_LIB=? AND ECR_DATEECRITURE=? AND RLC_NUM<>0");
				String libelleECR = rs3.getString("LRC_LIB");
				pstmt4.setString(1, libelleECR);
				pstmt4.setDate(2, rs3.getDate("LRC_DATEECRITURE"));
				ResultSet rs4 = pstmt4.executeQuery();
				if (rs4.next()) {
					String sqlRubCompta = "SELECT RUB_NUM,RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI FROM T_RUBRIQUE_RUB RUB WHERE RUB_NUM=? ";
					if (!nonSoumises) {
						sqlRubCompta += uniquementSoumises;
					}

					// RLC_NUM is used as the metier RUB_NUM. With the 999 filter, an excluded
					// rubrique drops the line.
					PreparedStatement pstmt5 = connectMetier.prepareStatement(sqlRubCompta);
					pstmt5.setInt(1, rs4.getInt("RLC_NUM"));

					ResultSet rs5 = pstmt5.executeQuery();
					if (rs5.next()) {
						LigneRevenusFonciers ligne = new LigneRevenusFonciers();
						ligne.setMontantDepense(new BigDecimalCompta(new BigDecimalCompta(rs3.getBigDecimal("LRC_MONTANTDEBIT")).multiply(lot.getLeProprietaire().getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
						ligne.setMontantRecette(new BigDecimalCompta(new BigDecimalCompta(rs3.getBigDecimal("LRC_MONTANTCREDIT")).multiply(lot.getLeProprietaire().getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
						ligne.setLibelle(rs5.getInt("RUB_NUM") + " - " + rs3.getString("LRC_LIB"));
						CodeImpot codeImpot = CodeImpot.getCodeImpot(rs5.getInt("RUB_CODEIMPOTS"));
						CodeImpot codeImpotSCI = CodeImpot.getCodeImpotSCI(rs5.getInt("RUB_CODEIMPOTSSCI"));

						if (only2072) {
							ligne.setCodeImpot(codeImpotSCI);
						} else {
							ligne.setCodeImpot(codeImpot);
						}
						liste.add(ligne);
					}
				}
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}

	/**
	 * Same matching as the second half of calculAnciennesRedditions, applied to old accounting
	 * lines with LOT_NUM=0 from the owner's redditions and scaled by that owner's percentage. It
	 * is called once per owner, while handling the first lot.
	 */
	private List<LigneRevenusFonciers> getOldLigneCompta(Proprietaire proprietaire, LocalDate dateDebut, LocalDate dateFin, Boolean only2072, Boolean nonSoumises) {
		List<LigneRevenusFonciers> liste = new ArrayList<LigneRevenusFonciers>();
		try {
			String uniquementSoumises = "AND RUB.RUB_CODEIMPOTS<>999 ";
			if (only2072) {
				uniquementSoumises = "AND RUB.RUB_CODEIMPOTSSCI <>999 ";
			}
			PreparedStatement pstmt3 = connectMetier.prepareStatement(
					"SELECT LRC_MONTANTDEBIT,LRC_MONTANTCREDIT,LRC_LIB,LRC_DATEECRITURE,LRC_LIB FROM T_OLDLIGNEREDDITIONCOMPTA_LRC LRC INNER JOIN T_DETAILREDDITION_DRE DRE ON LRC.DRE_NUM=DRE.DRE_NUM INNER JOIN T_OLDREDDITION_RED RED ON DRE.RED_NUM=RED.RED_NUM WHERE LOT_NUM=0 AND RED.PER_NUM=? AND RED_DATEDEBUT >=? AND RED_DATEFIN <=? ");
			pstmt3.setInt(1, proprietaire.getNum());
			pstmt3.setDate(2, Date.valueOf(dateDebut));
			pstmt3.setDate(3, Date.valueOf(dateFin));

			ResultSet rs3 = pstmt3.executeQuery();
			while (rs3.next()) {
				PreparedStatement pstmt4 = connectCompta.prepareStatement("SELECT RLC_NUM FROM T_LIGNEECRITURE_LEC LEC INNER JOIN T_ECRITURE_ECR ECR ON LEC.ECR_NUM=ECR.ECR_NUM INNER JOIN T_RUBLIEESCOMPTA_RLC RLC ON RLC.LEC_NUM=LEC.LEC_NUM WHERE LEC_LIB=? AND ECR_DATEECRITURE=? AND RLC_NUM<>0");
				String libelleECR = rs3.getString("LRC_LIB");
				pstmt4.setString(1, libelleECR);
				pstmt4.setDate(2, rs3.getDate("LRC_DATEECRITURE"));
				ResultSet rs4 = pstmt4.executeQuery();
				if (rs4.next()) {
					String sqlRubCompta = "SELECT RUB_NUM,RUB_CODEIMPOTS,RUB_CODEIMPOTSSCI FROM T_RUBRIQUE_RUB RUB WHERE RUB_NUM=? ";
					if (!nonSoumises) {
						sqlRubCompta += uniquementSoumises;
					}

					PreparedStatement pstmt5 = connectMetier.prepareStatement(sqlRubCompta);
					pstmt5.setInt(1, rs4.getInt("RLC_NUM"));

					ResultSet rs5 = pstmt5.executeQuery();
					if (rs5.next()) {
						LigneRevenusFonciers ligne = new LigneRevenusFonciers();
						ligne.setMontantDepense(new BigDecimalCompta(new BigDecimalCompta(rs3.getBigDecimal("LRC_MONTANTDEBIT")).multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
						ligne.setMontantRecette(new BigDecimalCompta(new BigDecimalCompta(rs3.getBigDecimal("LRC_MONTANTCREDIT")).multiply(proprietaire.getPourcentageIndivision()).divide(BigDecimalCompta.cent, 6, 0)));
						ligne.setLibelle(rs5.getInt("RUB_NUM") + " - " + rs3.getString("LRC_LIB"));
						CodeImpot codeImpot = CodeImpot.getCodeImpot(rs5.getInt("RUB_CODEIMPOTS"));
						CodeImpot codeImpotSCI = CodeImpot.getCodeImpotSCI(rs5.getInt("RUB_CODEIMPOTSSCI"));

						if (only2072) {
							ligne.setCodeImpot(codeImpotSCI);
						} else {
							ligne.setCodeImpot(codeImpot);
						}
						liste.add(ligne);
					}
				}
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}
		return liste;
	}

	/**
	 * Shared row mapper for the invoice, settlement and insurance queries, which all return
	 * LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE and both code columns. Each amount is multiplied by
	 * the percentage and divided by 100 at scale 6 with rounding mode 0: 1000 at 33.33 % gives
	 * 333.300000.
	 */
	private LigneRevenusFonciers getLigne(ResultSet rs, Boolean only2072, Boolean regrouperCodeImpot) throws SQLException {
		LigneRevenusFonciers ligne = new LigneRevenusFonciers();

		BigDecimalCompta pourcent = myProprietaire.getPourcentageIndivision();

		ligne.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTDEPENSE").multiply(pourcent).divide(BigDecimalCompta.cent, 6, 0)));
		ligne.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRD_MONTANTRECETTE").multiply(pourcent).divide(BigDecimalCompta.cent, 6, 0)));

		// In grouped mode no label is set here; grouperParCodeImpot later keeps the first line of
		// each code.
		if (!regrouperCodeImpot) {
			ligne.setLibelle(rs.getString("LRD_LIBELLE"));
		}
		CodeImpot codeImpot = CodeImpot.getCodeImpot(rs.getInt("RUB_CODEIMPOTS"));
		CodeImpot codeImpotSCI = CodeImpot.getCodeImpotSCI(rs.getInt("RUB_CODEIMPOTSSCI"));
		if (only2072) {
			ligne.setCodeImpot(codeImpotSCI);
		} else {
			ligne.setCodeImpot(codeImpot);
		}
		return ligne;
	}

	/**
	 * Active lots of the owner, or of its personne principale when it has one, ordered by copro
	 * number then lot code. Each lot's owner is set to the proprietaire passed in, not the
	 * principal, so later scaling uses the passed owner's share.
	 */
	private List<Lot> getListeLot(Proprietaire proprietaire) throws SQLException {
		List<Lot> liste = new ArrayList<Lot>();
		PreparedStatement pstmt = connectMetier.prepareStatement(
				"SELECT LOT_NUM,LOT_CODE,TPL_LIB,TPL.TPL_NUM,LOT_ADRESSE1,LOT_ADRESSE2,LOT_ADRESSE3,LOT_CP,LOT_VILLE,LOT_NUMEROCOPRO FROM T_LOT_LOT LOT INNER JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM=TPL.TPL_NUM WHERE LOT.PER_NUM=? AND LOT_ACTIF=TRUE ORDER BY LOT_NUMEROCOPRO,LOT_CODE");
		if (proprietaire.getPersonnePrincipale() == null) {
			pstmt.setInt(1, proprietaire.getNum());
		} else {
			pstmt.setInt(1, proprietaire.getPersonnePrincipale().getNum());
		}
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			Lot lot = new Lot();
			lot.setNum(rs.getInt("LOT_NUM"));
			lot.setCode(rs.getString("LOT_CODE"));
			lot.setAdresse1(rs.getString("LOT_ADRESSE1"));
			lot.setAdresse2(rs.getString("LOT_ADRESSE2"));
			lot.setAdresse3(rs.getString("LOT_ADRESSE3"));
			lot.setNumeroCopro(rs.getString("LOT_NUMEROCOPRO"));
			lot.setCP(rs.getString("LOT_CP"));
			lot.setVille(rs.getString("LOT_VILLE"));
			TypeLot type = new TypeLot();
			type.setNum(rs.getInt("TPL_NUM"));
			type.setLib(rs.getString("TPL_LIB"));
			lot.setLeTypeLot(type);
			lot.setLeProprietaire(proprietaire);

			liste.add(lot);
		}
		return liste;
	}

	/**
	 * Merges lines that share a CodeImpot key in a HashMap, so CodeImpot's equals and hashCode
	 * decide what counts as the same code. The first line of each code is kept, modified in place,
	 * and receives the others' amounts: code A with expenses 10 and 5 becomes one line of 15.
	 * HashMap order is arbitrary, hence the sort that follows.
	 */
	public RevenusFonciers grouperParCodeImpot(RevenusFonciers revenusFonciers) {
		List<LigneRevenusFonciers> newListe = new ArrayList<LigneRevenusFonciers>();
		HashMap<CodeImpot, LigneRevenusFonciers> hm = new HashMap<CodeImpot, LigneRevenusFonciers>();
		for (LigneRevenusFonciers ligne : revenusFonciers.getLignesRevenusFonciers()) {
			LigneRevenusFonciers temp = hm.get(ligne.getCodeImpot());
			if (temp == null) {
				hm.put(ligne.getCodeImpot(), ligne);
			} else {
				temp.setMontantRecette(temp.getMontantRecette().add(ligne.getMontantRecette()));
				temp.setMontantDepense(temp.getMontantDepense().add(ligne.getMontantDepense()));
			}
		}

		newListe.addAll(hm.values());
		revenusFonciers.setLignesRevenusFonciers(newListe);
		revenusFonciers = trierListe(revenusFonciers);
		return revenusFonciers;
	}

	/**
	 * Sorts the list in place by ascending code number. List.sort is stable, so lines with the
	 * same code keep the order in which they were added. Every line must carry a code.
	 */
	public RevenusFonciers trierListe(RevenusFonciers revenusFonciers) {
		List<LigneRevenusFonciers> liste = revenusFonciers.getLignesRevenusFonciers();
		liste.sort(new Comparator<LigneRevenusFonciers>() {
			@Override
			public int compare(LigneRevenusFonciers o1, LigneRevenusFonciers o2) {
				Integer a = o1.getCodeImpot().getNum();
				Integer b = o2.getCodeImpot().getNum();
				return a.compareTo(b);
			}
		});
		revenusFonciers.setLignesRevenusFonciers(liste);
		return revenusFonciers;
	}

	/**
	 * Saved lines of an owner for one year across all lots, with each lot reloaded through the lot
	 * DAO. Codes use the SCI table when the owner declares 2072S or 2072C. On error, the lines
	 * read so far are returned.
	 */
	public List<LigneRevenusFonciers> getListeLRF(Proprietaire pro, Year annee) {
		List<LigneRevenusFonciers> liste = new ArrayList<LigneRevenusFonciers>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement(" SELECT LRF_NUM, PER_NUM, LOT_NUM, LRF_ANNEE, LRF_CODEIMPOTS, LRF_LIBELLE, LRF_MONTANTDEPENSE,  LRF_MONTANTRECETTE  FROM T_LIGNEREVENUSFONCIERS_LRF LRF  WHERE PER_NUM = ?  AND LRF_ANNEE = ? ");
			pstmt.setInt(1, pro.getNum());
			pstmt.setInt(2, annee.getValue());
			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				LigneRevenusFonciers lrf = new LigneRevenusFonciers();
				lrf.setNum(rs.getInt("LRF_NUM"));
				lrf.setProprietaire(pro);

				Lot lot = new Lot();
				lot = DAOFactory.getLotDAO().find(rs.getInt("LOT_NUM"));
				lrf.setLot(lot);
				lrf.setAnnee(Year.of(rs.getInt("LRF_ANNEE")));
				if (pro.isDec2072S() || pro.isDec2072C()) {
					lrf.setCodeImpot(CodeImpot.getCodeImpotSCI(rs.getInt("LRF_CODEIMPOTS")));
				} else {
					lrf.setCodeImpot(CodeImpot.getCodeImpot(rs.getInt("LRF_CODEIMPOTS")));
				}
				lrf.setLibelle(rs.getString("LRF_LIBELLE"));
				lrf.setMontantDepense(new BigDecimalCompta(rs.getBigDecimal("LRF_MONTANTDEPENSE")));
				lrf.setMontantRecette(new BigDecimalCompta(rs.getBigDecimal("LRF_MONTANTRECETTE")));

				liste.add(lrf);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return liste;
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * Inserts one saved line from its owner, lot, year, code number, label and amounts. The
	 * generated LRF_NUM is not read back, so the returned object, which is the one passed in,
	 * keeps its previous num. Errors are shown and the same object is returned.
	 */
	public LigneRevenusFonciers create(LigneRevenusFonciers lrf) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_LIGNEREVENUSFONCIERS_LRF (  PER_NUM, LOT_NUM, LRF_ANNEE, LRF_CODEIMPOTS, LRF_LIBELLE, LRF_MONTANTDEPENSE,  LRF_MONTANTRECETTE  )  VALUES( ?,?,?,?,?,?,? ) ");
			pstmt.setInt(1, lrf.getProprietaire().getNum());
			pstmt.setInt(2, lrf.getLot().getNum());
			pstmt.setInt(3, lrf.getAnnee().getValue());
			pstmt.setInt(4, lrf.getCodeImpot().getNum());
			pstmt.setString(5, lrf.getLibelle());
			pstmt.setBigDecimal(6, lrf.getMontantDepense().toBigDecimal());
			pstmt.setBigDecimal(7, lrf.getMontantRecette().toBigDecimal());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return lrf;
		} finally {
			connexionH2.closeConnection();
		}
		return lrf;
	}

	/**
	 * Rewrites every column of the row with this LRF_NUM. If no row matches, nothing changes and
	 * no error is raised.
	 */
	public LigneRevenusFonciers update(LigneRevenusFonciers lrf) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_LIGNEREVENUSFONCIERS_LRF SET  PER_NUM = ?, LOT_NUM = ?, LRF_ANNEE = ?, LRF_CODEIMPOTS = ?, LRF_LIBELLE = ?,  LRF_MONTANTDEPENSE = ?, LRF_MONTANTRECETTE = ?  WHERE LRF_NUM = ? ");
			pstmt.setInt(1, lrf.getProprietaire().getNum());
			pstmt.setInt(2, lrf.getLot().getNum());
			pstmt.setInt(3, lrf.getAnnee().getValue());
			pstmt.setInt(4, lrf.getCodeImpot().getNum());
			pstmt.setString(5, lrf.getLibelle());
			pstmt.setBigDecimal(6, lrf.getMontantDepense().toBigDecimal());
			pstmt.setBigDecimal(7, lrf.getMontantRecette().toBigDecimal());
			pstmt.setInt(8, lrf.getNum());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return lrf;
		} finally {
			connexionH2.closeConnection();
		}
		return lrf;
	}

	/**
	 * Deletes by LRF_NUM only; the other fields of lrf are not used.
	 */
	public void delete(LigneRevenusFonciers lrf) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement(" DELETE FROM T_LIGNEREVENUSFONCIERS_LRF  WHERE LRF_NUM = ? ");
			pstmt.setInt(1, lrf.getNum());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}
}
