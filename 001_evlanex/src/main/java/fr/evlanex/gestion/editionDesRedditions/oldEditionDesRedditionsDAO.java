package fr.evlanex.gestion.editionDesRedditions;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.ecriture.Ecriture;
import fr.evlanex.gestion.ligneEcriture.LigneEcritureDetaillee;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.Periodicite;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypeLot;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.preparationReddition.oldPreparationReddition;
import fr.evlanex.gestion.proprietaire.Proprietaire;
import fr.evlanex.gestion.reddition.RedditionOld;
import fr.evlanex.gestion.reddition.oldDetailReddition;
import fr.evlanex.gestion.reddition.oldLigneReddition;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * La classe oldEditionDesRedditionsDAO représente le gestionnaire d'accès à la base de données pour un objet oldPreparationReddition. <br>
 * Cette classe contient les méthodes vitales à la manipulation de donnees de la table jointe (jointure) suivante (initialisee par un select) : <br>
 * 	T_OLDREDDITION_RED (objet RedditionOld et potentiellement objet Proprietaire et TypePaiement) <br>
 * 	et les donnees optionnelles (pre charge bean) d'un/plusieurs objet(s) des tables jointes suivantes :
 * 	(objet Locataire et/ou Lot) / (objet TypeLot) / (objet Qualite) <br>
 * 	Deuxieme construction optionnelle avec LigneReddition et/ou LigneEcritureDetaillee <br>
 * Prerequis: base de donnees de la classe DAO
 *
 */
public class oldEditionDesRedditionsDAO implements DAO<oldPreparationReddition> {

	/*----------------------------- METHODES TECHNIQUES------------------------------*/

	/**
	 * Fabrique un objet RedditionOld et le remplit des donnees du resultset de son sql specifique<br>
	 * Methode optionnelle pour lecture partielle des donnees
	 * @param result Donnees du resultset du sql
	 * @return Objet RedditionOld avec donnees du resultset
	 * @throws Exception erreur SQL potentielle
	 */
	private static RedditionOld duplicataReddition(ResultSet result) throws Exception {
		// Every query feeding this method must return all the columns read here under these names,
		// or the whole read fails. RED_DATEDEBUT must not be NULL, because toLocalDate is called
		// on the value directly.
		RedditionOld prepRedd = new RedditionOld();
		Proprietaire leProprietaire = new Proprietaire();
		Qualite laQualite = new Qualite();
		TypePaiement leTypePaiement = new TypePaiement();
		Periodicite laPeriodicite = new Periodicite();

		leProprietaire.setNum(result.getInt("PER_Num"));
		leProprietaire.setCode(result.getString("PRO_Code"));
		leProprietaire.setNom(result.getString("PER_Nom"));
		leProprietaire.setPrenom(result.getString("PER_Prenom"));
		leProprietaire.setEmail1(result.getString("PER_Email1"));
		leProprietaire.setRedditionMail(result.getBoolean("PRO_RedditionMail"));
		leProprietaire.setAdresse1(result.getString("PER_Adresse1"));
		leProprietaire.setAdresse2(result.getString("PER_Adresse2"));
		leProprietaire.setAdresse3(result.getString("PER_Adresse3"));
		leProprietaire.setCP(result.getString("PER_CP"));
		leProprietaire.setVille(result.getString("PER_Ville"));
		leProprietaire.setMoisPeriodicite(result.getString("PRO_MoisPeriodicite"));

		laQualite.setLib(result.getString("QUA_Lib"));
		laQualite.setLibLong(result.getString("QUA_LibLong"));
		leTypePaiement.setLib(result.getString("TPP_Lib"));
		laPeriodicite.setLib(result.getString("PEI_Lib"));

		leProprietaire.setQualite(laQualite);
		leProprietaire.setTypePaiement(leTypePaiement);
		leProprietaire.setLaPeriodicite(laPeriodicite);

		prepRedd.setLeProprietaire(leProprietaire);

		Lot leLot = new Lot();
		leLot.setNumeroCopro(result.getString("LOT_NumeroCopro"));
		// Only LOT_NumeroCopro is read for the lot. The code is set to an empty string rather than
		// left unset.
		leLot.setCode("");

		prepRedd.setLeLot(leLot);
		prepRedd.setMontantHono( new BigDecimalCompta(result.getBigDecimal("RED_MontantHono")) );
		prepRedd.setDateDebut( result.getDate("RED_DATEDEBUT").toLocalDate( ));
		prepRedd.setNum( result.getInt("RED_Num") );
		prepRedd.setDateValidation( result.getDate("RED_DATEDEBUT").toLocalDate( ) );

		return prepRedd;
	}

	/**
	 * Fabrique un objet oldDetailDuplicataReddition et le remplit des donnees du resultset de son sql specifique<br>
	 * Methode optionnelle pour lecture partielle des donnees
	 * @param result Donnees du resultset du sql
	 * @return Objet oldDetailDuplicataReddition avec donnees du resultset
	 * @throws Exception erreur SQL potentielle
	 */
	private static oldDetailDuplicataReddition detailDuplicataReddition(ResultSet result) throws Exception {
		// Tenant data is read under the names LOC_NUM, LOC_Nom, LOC_Prenom, LOCQUA_Lib and
		// LOCQUA_LibLong. The detail queries must alias the detail table's person and quality
		// columns to these names.
		oldDetailDuplicataReddition detailReddition = new oldDetailDuplicataReddition();
		Locataire leLocataireDetail = new Locataire();
		Qualite laQualiteLocataireDetail = new Qualite();
		Lot leLotDetail = new Lot();
		TypeLot leTypeLotDetail = new TypeLot();

		leLocataireDetail.setNum(result.getInt("LOC_NUM"));
		leLocataireDetail.setCode(result.getString("LOC_Code"));
		leLocataireDetail.setNom(result.getString("LOC_Nom"));
		leLocataireDetail.setPrenom(result.getString("LOC_Prenom"));
		laQualiteLocataireDetail.setLib(result.getString("LOCQUA_Lib"));
		laQualiteLocataireDetail.setLibLong(result.getString("LOCQUA_LibLong"));

		leLocataireDetail.setQualite(laQualiteLocataireDetail);

		leLotDetail.setNum(result.getInt("LOT_Num"));
		leLotDetail.setCode(result.getString("LOT_Code"));
		leLotDetail.setNumeroCopro(result.getString("LOT_NumeroCopro"));
		leLotDetail.setAdresse1(result.getString("LOT_Adresse1"));
		leLotDetail.setAdresse2(result.getString("LOT_Adresse2"));
		leLotDetail.setAdresse3(result.getString("LOT_Adresse3"));
		leLotDetail.setCP(result.getString("LOT_CP"));
		leLotDetail.setVille(result.getString("LOT_Ville"));
		leTypeLotDetail.setLib(result.getString("TPL_Lib"));

		leLotDetail.setLeTypeLot(leTypeLotDetail);

		detailReddition.setLeLocataire(leLocataireDetail);
		detailReddition.setLeLot(leLotDetail);
		detailReddition.setNum( result.getInt("DRE_Num") );

		return detailReddition;
	}

	/**
	 * Fabrique un objet oldLigneReddition et le remplit des donnees du resultset de son sql specifique<br>
	 * Methode optionnelle pour lecture partielle des donnees
	 * @param result Donnees du resultset du sql
	 * @return Objet oldLigneReddition avec donnees du resultset
	 * @throws Exception erreur SQL potentielle
	 */
	private static oldLigneReddition ligneDuplicataReddition(ResultSet result) throws Exception {
		// Returns null when LRD_Lib is NULL, which marks a row without a reddition line, as a LEFT
		// JOIN gives for a detail that has none. When a line exists, LRD_DateDebut and LRD_DateFin
		// must not be NULL. REG_Num reads as 0 when NULL.
		oldLigneReddition laOldLigneReddition = null;
		if ( result.getString("LRD_Lib") != null ) {
			laOldLigneReddition = new oldLigneReddition();
			laOldLigneReddition.setLib(result.getString("LRD_Lib"));
			laOldLigneReddition.setType(result.getString("LRD_Type"));
			laOldLigneReddition.setMontantDepense(new BigDecimalCompta(result.getBigDecimal("LRD_MontantDepense")));
			laOldLigneReddition.setMontantRecette(new BigDecimalCompta(result.getBigDecimal("LRD_MontantRecette")));
			laOldLigneReddition.setDateDebut(result.getDate("LRD_DateDebut").toLocalDate());
			laOldLigneReddition.setDateFin(result.getDate("LRD_DateFin").toLocalDate());
			laOldLigneReddition.setReglement(result.getInt("REG_Num"));
		}
		return laOldLigneReddition;
	}

	/**
	 * Fabrique un objet LigneEcritureDetaillee et le remplit des donnees du resultset de son sql specifique<br>
	 * Methode optionnelle pour lecture partielle des donnees
	 * @param result Donnees du resultset du sql
	 * @return Objet LigneEcritureDetaillee avec donnees du resultset
	 * @throws Exception erreur SQL potentielle
	 */
	private static LigneEcritureDetaillee ligneEcritureDetailleeDuplicataReddition(ResultSet result) throws Exception {
		// Same rule keyed on LRC_Lib: null means no accounting line. LRC_DateEcriture must not be
		// NULL when a line exists. The tenant is rebuilt from its code only.
		LigneEcritureDetaillee led = null;
		if (result.getString("LRC_Lib") != null) {
			led = new LigneEcritureDetaillee();
			led.setLib(result.getString("LRC_Lib"));
			led.setMontantDebit(new BigDecimalCompta( result.getBigDecimal("LRC_MontantDebit") ));
			led.setMontantCredit(new BigDecimalCompta( result.getBigDecimal("LRC_MontantCredit") ));
			Ecriture ecriture = new Ecriture();
			ecriture.setDateEcriture(result.getDate("LRC_DateEcriture").toLocalDate());
			led.setLecriture(ecriture);
			Locataire locataire = new Locataire();
			locataire.setCode(result.getString("LRC_CodeLocataire"));
			led.setLeLocataire(locataire);
		}
		return led;
	}

	/**
	 * Construit sous forme de liste les redditions qui correspond aux objets entres<br>
	 * Les entrees correspondent aux filtres entres par l'utilisateur<br>
	 * Dans le cas d'une recherche sur la date initialisee : exacte (datePrecise= true) / contenue dans un mois (datePrecise= false)
	 * @param datePrecise Type de recherche sur date
	 * @param dateValidation Le jour/mois/annee
	 * @param proprietaireDu Liste proprietaires de
	 * @param proprietaireAu Liste proprietaires a
	 * @param typePaiement TypePaiement
	 * @return La liste des redditions avec leur montant valide
	 */
	public static List<RedditionOld> getListeDuplicataReddition(boolean datePrecise, LocalDate dateValidation,
	                                             Proprietaire proprietaireDu, Proprietaire proprietaireAu, TypePaiement typePaiement) {

		ConnexionH2 connexionH2 = new ConnexionH2();
		List<RedditionOld> listDATA = new ArrayList<>();
		String conditionSQL = "";


		// The fixed WHERE on owner names already exists, so every condition here starts with AND.
		// The payment type filter applies only together with a date. With dateValidation null,
		// typePaiement and datePrecise are ignored and only the owner names filter.
		if (datePrecise && dateValidation != null && typePaiement != null) {
			conditionSQL = "  AND RED_DATEDEBUT = ? AND TPP_Lib = ?  ";
		} else if (datePrecise && dateValidation != null) {
			conditionSQL = " AND RED_DATEDEBUT = ? ";
		} else if (dateValidation != null && typePaiement != null) {
			conditionSQL = " AND RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? AND TPP_Lib = ? ";
		} else if (dateValidation != null) {
			conditionSQL = " AND RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? ";
		}

		try {
			Connection connect = connexionH2.getConnection("Metier");
			// The LEFT JOINs to details and lines repeat each reddition once per matching line.
			// DISTINCT collapses those repeats to one row per reddition only as long as the select
			// list holds no column from DRE, LRD or LRC.
			PreparedStatement pstmt = connect.prepareStatement(
				"SELECT DISTINCT         " +
					"RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, " +
					"RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, " +
					"RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_EMAIL1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, " +
					"        RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO " +
					"FROM          T_OLDREDDITION_RED RED LEFT JOIN         T_DETAILREDDITION_DRE DRE ON DRE.RED_Num = RED.RED_Num " +
					"LEFT JOIN             T_OLDLIGNEREDDITION_LRD LRD ON LRD.DRE_Num = DRE.DRE_Num " +
					"LEFT JOIN         T_OLDLIGNEREDDITIONCOMPTA_LRC LRC ON LRC.DRE_Num = DRE.DRE_Num  " +
					"LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num  " +
					"LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num  " +
					"WHERE RED.PER_Nom >= ? AND RED.PER_Nom <= ? " + conditionSQL + " ORDER BY RED.PER_Nom ");
			// proprietaireDu and proprietaireAu must not be null. Their names bound an inclusive
			// range on the name stored in the reddition row itself, not on the current owner
			// record.
			pstmt.setString(1, proprietaireDu.getNom());
			pstmt.setString(2, proprietaireAu.getNom());

			// These branches must mirror the ones that built conditionSQL. Numbering starts at 3,
			// after the two owner name bounds.
			if (datePrecise && dateValidation != null && typePaiement != null) {
				pstmt.setDate(3, Date.valueOf(dateValidation));
				pstmt.setString(4, typePaiement.getLib());
			} else if (datePrecise && dateValidation !=null) {
				pstmt.setDate(3, Date.valueOf(dateValidation));
			} else if (dateValidation != null && typePaiement != null) {
				pstmt.setDate(3, Date.valueOf(dateValidation));
				// Without datePrecise the window is half open, from dateValidation included to one
				// month later excluded. The 15th of a month covers up to the 14th of the next.
				// plusMonths clamps to the last valid day, so the 31st followed by a 30-day month
				// ends on the 30th, excluded.
				pstmt.setDate(4, Date.valueOf(dateValidation.plusMonths(1)));
				pstmt.setString(5, typePaiement.getLib());
			} else if (dateValidation !=null) {
				pstmt.setDate(3, Date.valueOf(dateValidation));
				pstmt.setDate(4, Date.valueOf(dateValidation.plusMonths(1)));
			}

			ResultSet result = pstmt.executeQuery();
			while (result.next()) {
				RedditionOld reddition = duplicataReddition(result);
				// RED_Montant is read here rather than in duplicataReddition. Only these two
				// searches fill the validated amount; getListObjRed and getListeObjBy leave it
				// unset.
				reddition.setMontantValide(new BigDecimalCompta( result.getBigDecimal("RED_Montant") ));
				listDATA.add(reddition);
			}

		} catch (Exception e) {
			// On any failure the error is shown and the rows read so far are returned. The list is
			// never null, and the connection is closed in finally either way.
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Construit sous forme de liste les redditions qui correspond aux objets entres<br>
	 * Les entrees correspondent aux filtres entres par l'utilisateur<br>
	 * Dans le cas d'une recherche sur la date initialisee : exacte (datePrecise= true) / contenue dans un mois (datePrecise= false)<br>
	 * Filtre eventuellement sur le jour de la date de debut des redditions et sur le mode d'envoi
	 * @param datePrecise Type de recherche sur date
	 * @param jours Jours (ou "Tous")
	 * @param dateValidation Le jour/mois/annee
	 * @param envoi Type d'envoi
	 * @param typePaiement TypePaiement
	 * @return La liste des redditions avec leur montant valide
	 */
	public static List<RedditionOld> getListeDuplicataReddition(boolean datePrecise, String jours, LocalDate dateValidation,
	                                                 String envoi, TypePaiement typePaiement) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<RedditionOld> listDATA = new ArrayList<>();
		String conditionSQL = "";
		String conditionJoursSQL = "";
		String conditionEnvoiSQL = "";

		// This query has no fixed WHERE, so the first condition added opens it and each later one
		// continues with AND. The jours and envoi blocks check which earlier strings are empty for
		// that reason. A payment type is only filtered together with a date, and datePrecise has
		// no effect without one.
		if (datePrecise && dateValidation != null && typePaiement != null) {
			conditionSQL = "  WHERE RED_DATEDEBUT = ? AND TPP_Lib = ?  ";
		} else if (datePrecise && dateValidation != null) {
			conditionSQL = " WHERE RED_DATEDEBUT = ? ";
		} else if (dateValidation != null && typePaiement != null) {
			conditionSQL = " WHERE RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? AND TPP_Lib = ? ";
		} else if (dateValidation != null) {
			conditionSQL = " WHERE RED_DATEDEBUT >= ? AND RED_DATEDEBUT < ? ";
		}

		// jours and envoi must not be null. Any jours other than "Tous" is bound as the day of
		// month to match.
		if ( !jours.equals("Tous") ) {
			if ( conditionSQL.equals("") ) {
				conditionJoursSQL = " WHERE DAY(RED_DATEDEBUT) = ?";
			} else {
				conditionJoursSQL = " AND DAY(RED_DATEDEBUT) = ?";
			}
		}

		// The envoi filters compare with a literal, not a placeholder, so they add nothing to
		// parameter numbering. Any envoi other than these two labels keeps every owner.
		if ( envoi.equals("Uniquement par mail") ) {
			if  ( ( conditionSQL.equals("") ) && ( conditionJoursSQL.equals("") ) ) {
				conditionEnvoiSQL = " WHERE PRO_REDDITIONMAIL=1";
			} else {
				conditionEnvoiSQL = " AND PRO_REDDITIONMAIL=1";
			}
		} else if ( envoi.equals("Uniquement par courrier") ) {
			if  ( ( conditionSQL.equals("") ) && ( conditionJoursSQL.equals("") ) ) {
				conditionEnvoiSQL = " WHERE PRO_REDDITIONMAIL=0";
			} else {
				conditionEnvoiSQL = " AND PRO_REDDITIONMAIL=0";
			}
		}

		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement(
				"SELECT DISTINCT         " +
					"RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, " +
					"RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, " +
					"RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_EMAIL1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, " +
					"        RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO " +
					"FROM          T_OLDREDDITION_RED RED LEFT JOIN         T_DETAILREDDITION_DRE DRE ON DRE.RED_Num = RED.RED_Num " +
					"LEFT JOIN             T_OLDLIGNEREDDITION_LRD LRD ON LRD.DRE_Num = DRE.DRE_Num " +
					"LEFT JOIN         T_OLDLIGNEREDDITIONCOMPTA_LRC LRC ON LRC.DRE_Num = DRE.DRE_Num  " +
					"LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num  " +
					"LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num   " + conditionSQL + conditionJoursSQL + conditionEnvoiSQL + " ORDER BY RED.PER_Nom ");

			// These branches must test the same conditions in the same order as the ones that
			// built conditionSQL. Otherwise values land on the wrong placeholders or some stay
			// unbound. Numbering starts at 1 because this query has no owner name range.
			if (datePrecise && dateValidation != null && typePaiement != null) {
				pstmt.setDate(1, Date.valueOf( dateValidation ));
				pstmt.setString(2, typePaiement.getLib());
			} else if (datePrecise && dateValidation !=null) {
				pstmt.setDate(1, Date.valueOf( dateValidation ));
			} else if (dateValidation != null && typePaiement != null) {
				pstmt.setDate(1, Date.valueOf(dateValidation));
				pstmt.setDate(2, Date.valueOf(dateValidation.plusMonths(1) ));
				pstmt.setString(3, typePaiement.getLib());
			} else if (dateValidation !=null) {
				pstmt.setDate(1, Date.valueOf(dateValidation));
				pstmt.setDate(2, Date.valueOf( dateValidation.plusMonths(1) ));
			}

			if ( !jours.equals("Tous") ) {
				// le jour suit les parametres de conditionSQL
				int indexJours = 1 + (int) conditionSQL.chars().filter(c -> c == '?').count();
				// With conditionSQL holding k placeholders the day takes index k+1: no date filter
				// gives 1, an exact date gives 2, an exact date with a payment type gives 3, a
				// month window gives 3, and a month window with a payment type gives 4. The envoi
				// condition binds no parameter, so it never shifts this index.
				pstmt.setString(indexJours, jours);
			}

			ResultSet result = pstmt.executeQuery();
			while (result.next()) {
				RedditionOld reddition = duplicataReddition(result);
				reddition.setMontantValide( new BigDecimalCompta( result.getBigDecimal("RED_Montant") ));
				listDATA.add(reddition);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Construit une liste de redditions (RedditionOld) construites à partir du resultset
	 * @param result le resultset du sql a exploiter
	 * @return la liste des redditions (RedditionOld)
	 * @throws Exception erreur SQL potentielle
	 */
	private static List<RedditionOld> constructRedditions(ResultSet result) throws	Exception {

		List<RedditionOld> listDATA = new ArrayList<>();
		RedditionOld currentPrepRedd = null;
		oldDetailReddition currentDetailRedd = null;

		while (result.next()) {

			RedditionOld prepRedd = duplicataReddition(result);
			if (!listDATA.contains(prepRedd)) {
				listDATA.add(prepRedd);
				currentPrepRedd = prepRedd;
			}

			oldDetailDuplicataReddition detailRedd = detailDuplicataReddition(result);
			if (!currentPrepRedd.getLesDetailsReddition().contains(detailRedd)) {
				currentPrepRedd.addDetailReddition(detailRedd);
				currentDetailRedd = detailRedd;
			}

			oldLigneReddition ligneRedd = ligneDuplicataReddition(result);
			LigneEcritureDetaillee ledRedd = ligneEcritureDetailleeDuplicataReddition(result);

			if ( ligneRedd != null ) {
				currentDetailRedd.addLigneReddition(ligneRedd);
			}
			if ( ledRedd != null ) {
				currentDetailRedd.addLigneEcritureDetaillee(ledRedd);
			}
		}

		return listDATA;
	}

	/*----------------------------- METHODES CRUD------------------------------*/

	@Override
	public oldPreparationReddition create(oldPreparationReddition obj) {
		return null;
	}
	@Override
	public oldPreparationReddition find(String code) {
		return null;
	}
	@Override
	public oldPreparationReddition find(int num) {
		return null;
	}
	@Override
	public oldPreparationReddition update(oldPreparationReddition obj) {
		return null;
	}
	@Override
	public void delete(oldPreparationReddition obj) {}
	@Override
	public List<MyIdentifiant> getListe() {
		return null;
	}
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		return null;
	}
	@Override
	public List<oldPreparationReddition> getListeObj() {
		return null;
	}

	/**
	 * Construit une liste  de redditions (RedditionOld), tous regroupes en base, hors filtre<br>
	 * avec leurs details, lignes redditions et lignes ecriture detaillees
	 * @return La liste des redditions avec leur montant de chaque mandat
	 * (compris dans leur objet detailReddition pour certains, oldLigneReddition et/ou LigneEcritureDetaillees correspondantes)
	 */
	public List<RedditionOld> getListObjRed() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<RedditionOld> listDATA = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_Email1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO " +
							"FROM  T_OLDREDDITION_RED RED " +
							" LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num " +
							" LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num " +
							"ORDER BY RED.PER_Num, RED.RED_Num" );
			ResultSet rs = pstmt.executeQuery();
			RedditionOld red; oldDetailDuplicataReddition dre; oldLigneReddition lrd; LigneEcritureDetaillee lrc;
			// Runs one query per reddition, then two per detail, all on the single connection
			// closed in finally. Every result set must therefore be fully read inside this block.
			// Ordering by PER_Num then RED_Num keeps each owner's redditions together.
			while (rs.next()) {
				red = duplicataReddition(rs);
				listDATA.add(red);

				// These aliases turn the detail table's PER_ and QUA_ columns into the LOC_ and
				// LOCQUA_ names that detailDuplicataReddition reads.
				pstmt = connect.prepareStatement("SELECT DRE.DRE_Num, DRE.PER_NUM as LOC_NUM, DRE.LOC_CODE, DRE.PER_NOM AS LOC_Nom, DRE.PER_PRENOM AS LOC_Prenom, DRE.QUA_LIB AS LOCQUA_Lib, DRE.QUA_LIBLONG AS LOCQUA_LibLong," +
						" DRE.LOT_NUM, DRE.LOT_CODE, DRE.LOT_NUMEROCOPRO, DRE.LOT_ADRESSE1, DRE.LOT_ADRESSE2, DRE.LOT_ADRESSE3, DRE.LOT_CP, DRE.LOT_VILLE, DRE.TPL_LIB, DRE.DRE_MONTANTDEPENSE, DRE.DRE_MONTANTRECETTE " +
						"FROM T_DetailReddition_DRE DRE " +
						"WHERE DRE.RED_Num=? ");
				pstmt.setInt(1, red.getNum());
				ResultSet rs2 = pstmt.executeQuery();
				while (rs2.next()) {
					dre = detailDuplicataReddition(rs2);
					red.addDetailReddition(dre);
					pstmt = connect.prepareStatement("SELECT LRD_LIB, LRD_TYPE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_DATEDEBUT, LRD_DATEFIN, REG_NUM" +
							" FROM T_OLDLigneReddition_LRD LRD WHERE DRE_Num=?");
					pstmt.setInt(1, dre.getNum());
					ResultSet rs3 = pstmt.executeQuery();
					while (rs3.next()) {
						lrd = ligneDuplicataReddition(rs3);
						dre.addLigneReddition(lrd);
					}
					pstmt = connect.prepareStatement("SELECT LRC_Num,LRC_LIB, LRC_MONTANTDEBIT, LRC_MONTANTCREDIT, LRC_DATEECRITURE, LRC_CODELOCATAIRE" +
							" FROM T_OLDLigneRedditionCompta_LRC LRC WHERE DRE_Num=? ");
					pstmt.setInt(1, dre.getNum());
					rs3 = pstmt.executeQuery();
					while (rs3.next()) {
						lrc = ligneEcritureDetailleeDuplicataReddition(rs3);
						dre.addLigneEcritureDetaillee(lrc);
					}
				}
			}
		} catch ( Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	@Override
	public List<oldPreparationReddition> getListeObjBy(int num) {
		return null;
	}

	/**
	 * Construit une liste de redditions (RedditionOld) et leurs details, tous regroupes en base<br>
	 * avec leurs lignes redditions et lignes ecriture detaillees
	 * @return La liste des redditions avec leur montant de chaque mandat (compris dans leur objet reddition)
	 * @param listNumRedds des num Reds a extraire en bdd.
	 */
	public static List<RedditionOld> getListeObjBy(List<Integer> listNumRedds ) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<RedditionOld> listDATA = new ArrayList<>();

		// Joins the numbers with commas and no trailing separator, e.g. [3, 7, 12] gives "3,7,12",
		// which goes straight into the IN clause. listNumRedds must not be null.
		StringBuilder nums = new StringBuilder();
		for (int i=0; i<listNumRedds.size();i++) {
			int num = (int)listNumRedds.get(i);
			nums.append(num);
			if (i!=listNumRedds.size()-1)
				nums.append(",");
		}

		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RED.RED_Num, RED.RED_COMMENTAIRE, RED.RED_DATEDEBUT, RED.RED_DATEFIN, RED.RED_MONTANTHONO, RED.RED_MONTANTHONOTTC, RED.RED_MONTANTTVAHONO, RED.RED_MONTANTDEPENSE, RED.RED_MONTANTRECETTE, RED.RED_MONTANT, RED.RED_SOLDEDEPENSE, RED.RED_SOLDERECETTE, RED.PER_NUM, RED.PRO_CODE, RED.PER_NOM, RED.PER_PRENOM, PER_Email1, PRO_RedditionMail, RED.PER_ADRESSE1, RED.PER_ADRESSE2, RED.PER_ADRESSE3, RED.PER_CP, RED.PER_VILLE, RED.PRO_MOISPERIODICITE, RED.QUA_LIB, RED.QUA_LIBLONG, RED.TPP_LIB, RED.PEI_LIB, RED.LOT_NUMEROCOPRO " +
							"FROM  T_OLDREDDITION_RED RED " +
							" LEFT JOIN T_PERSONNE_PER PER ON PER.PER_Num = RED.PER_Num " +
							" LEFT JOIN T_PROPRIETAIRE_PRO PRO ON PRO.PER_Num = PER.PER_Num" +
							" WHERE RED_Num in (" + nums  + ") " +
							"ORDER BY RED.PER_Num, RED.RED_Num" );
			ResultSet rs = pstmt.executeQuery();
			RedditionOld red; oldDetailDuplicataReddition dre; oldLigneReddition lrd; LigneEcritureDetaillee lrc;
			// Same nested loading as getListObjRed, limited to the requested numbers. A number
			// with no stored reddition simply yields no entry.
			while (rs.next()) {
				red = duplicataReddition(rs);
				listDATA.add(red);

				pstmt = connect.prepareStatement("SELECT DRE.DRE_Num, DRE.PER_NUM as LOC_NUM, DRE.LOC_CODE, DRE.PER_NOM AS LOC_Nom, DRE.PER_PRENOM AS LOC_Prenom, DRE.QUA_LIB AS LOCQUA_Lib, DRE.QUA_LIBLONG AS LOCQUA_LibLong," +
						" DRE.LOT_NUM, DRE.LOT_CODE, DRE.LOT_NUMEROCOPRO, DRE.LOT_ADRESSE1, DRE.LOT_ADRESSE2, DRE.LOT_ADRESSE3, DRE.LOT_CP, DRE.LOT_VILLE, DRE.TPL_LIB, DRE.DRE_MONTANTDEPENSE, DRE.DRE_MONTANTRECETTE " +
						"FROM T_DetailReddition_DRE DRE " +
						"WHERE DRE.RED_Num=? ");
				pstmt.setInt(1, red.getNum());
				ResultSet rs2 = pstmt.executeQuery();
				while (rs2.next()) {
					dre = detailDuplicataReddition(rs2);
					red.addDetailReddition(dre);

					pstmt = connect.prepareStatement("SELECT LRD_LIB, LRD_TYPE, LRD_MONTANTDEPENSE, LRD_MONTANTRECETTE, LRD_DATEDEBUT, LRD_DATEFIN, REG_NUM" +
							" FROM T_OLDLigneReddition_LRD LRD WHERE DRE_Num=?");
					pstmt.setInt(1, dre.getNum());
					ResultSet rs3 = pstmt.executeQuery();
					while (rs3.next()) {
						lrd = ligneDuplicataReddition(rs3);
						dre.addLigneReddition(lrd);
					}
					pstmt = connect.prepareStatement("SELECT LRC_Num,LRC_LIB, LRC_MONTANTDEBIT, LRC_MONTANTCREDIT, LRC_DATEECRITURE, LRC_CODELOCATAIRE" +
							" FROM T_OLDLigneRedditionCompta_LRC LRC WHERE DRE_Num=? ");
					pstmt.setInt(1, dre.getNum());
					rs3 = pstmt.executeQuery();
					while (rs3.next()) {
						lrc = ligneEcritureDetailleeDuplicataReddition(rs3);
						dre.addLigneEcritureDetaillee(lrc);
					}
				}
			}
		} catch ( Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}
}
