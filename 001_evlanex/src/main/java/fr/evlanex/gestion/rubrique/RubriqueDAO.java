/*
 * Reads and writes the rubrics of table T_Rubrique_RUB in the "metier" database, along with the
 * T_RubriquePourPourcentage_RPP links that say which rubrics a percentage rubric is computed on,
 * and looks up in the "COMPTA" database which rubric numbers are tied to accounting. Each method
 * that reaches a database opens its own ConnexionH2, runs its statement, maps the rows into
 * Rubrique objects and closes the connection in a finally block, so no connection or state is
 * shared between calls. Failures do not reach the caller: the error goes to
 * ExceptionManager.showException and the method returns what it had built so far, which is a list,
 * null or false. Several readers first call getListeRubriquesLieesCompta, which closes its own
 * connection before theirs opens, and use its numbers to flag rows.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.appelLoyer.Appel;
import fr.evlanex.gestion.matrice.Matrice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO implementation for Rubrique with no fields, so calls do not depend on each other through the
 * instance.
 */
public class RubriqueDAO implements DAO<Rubrique> {

	/*
	 * Rubriques de quittance qui ne figurent pas encore dans les lignes de l'appel
	 */
	public List<Rubrique> getListeRubriqueBy(Appel appel) {
		// Takes the whole set of 'Q' rubrics and subtracts, with EXCEPT, those joined to a
		// T_LigneQuittance_LQU row whose QUI_Num equals the appel number. EXCEPT compares whole
		// rows and drops duplicates, and the trailing ORDER BY sorts the combined result. Example:
		// 'Q' rubrics 1, 2 and 3 with lines only for 2 give 1 and 3.
		List<Rubrique> listDATA = new ArrayList<>();
		String type = new String();
		int numAppel = appel.getNum();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// A forward-only, read-only cursor is enough because the loop below reads each row
			// once, from start to end.
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(" SELECT R.RUB_Num,R.RUB_Lib,R.RUB_Type,R.RUB_Pourcentage, "
							+ "R.RUB_TauxTVA,R.RUB_MontantParDefaut,R.RUB_QuittanceOuReddition,R.RUB_CompteGeneral, "
							+ "R.RUB_CodeImpots,R.RUB_CodeImpotsSCI,R.RUB_Augmenter,R.RUB_Indemnites, R.RUB_SELECTIONNEE  "
							+ "FROM T_Rubrique_RUB R " + "WHERE R.RUB_QuittanceOuReddition = 'Q' " + "EXCEPT  "
							+ "SELECT R.RUB_Num,R.RUB_Lib,R.RUB_Type,R.RUB_Pourcentage, "
							+ "R.RUB_TauxTVA,R.RUB_MontantParDefaut,R.RUB_QuittanceOuReddition,R.RUB_CompteGeneral, "
							+ "R.RUB_CodeImpots,R.RUB_CodeImpotsSCI,R.RUB_Augmenter,R.RUB_Indemnites , R.RUB_SELECTIONNEE  "
							+ "FROM T_Rubrique_RUB R  " + "INNER JOIN T_LigneQuittance_LQU L "
							+ "ON R.RUB_Num = L.RUB_Num  " + "WHERE L.QUI_Num = " + numAppel + " " + "ORDER BY RUB_Num");
			// Only number, label, type, default amount and percentage go into the five-argument
			// constructor. The other selected columns only take part in the EXCEPT row comparison.
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				type = result.getString("RUB_Type");
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				listDATA.add(new Rubrique(rubriqueNum, lib, type, montantParDefaut, pourcentage));
			}
		} catch (Exception e) {
			// Rows read before a failure are still returned after the error is shown.
			ExceptionManager.showException(e);
		} finally {
			// Runs on success and on failure alike, so the connection opened above is released
			// before the method returns.
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/*
	 * Rubriques de quittance qui ne figurent pas encore dans les lignes de la matrice
	 */
	public List<Rubrique> getListeRubriqueBy(Matrice matrice) {
		// Uses the same EXCEPT scheme as the appel variant, but subtracts the rubrics found in
		// T_LigneMatrice_LMA rows whose MAT_Num equals the matrice number. A matrice with no lines
		// yields every 'Q' rubric.
		List<Rubrique> listDATA = new ArrayList<>();
		String type = new String();
		int numMatrice = matrice.getNum();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(" SELECT R.RUB_Num,R.RUB_Lib,R.RUB_Type,R.RUB_Pourcentage, "
							+ "R.RUB_TauxTVA,R.RUB_MontantParDefaut,R.RUB_QuittanceOuReddition,R.RUB_CompteGeneral, "
							+ "R.RUB_CodeImpots,R.RUB_CodeImpotsSCI,R.RUB_Augmenter,R.RUB_Indemnites, R.RUB_SELECTIONNEE  "
							+ "FROM T_Rubrique_RUB R " + "WHERE R.RUB_QuittanceOuReddition = 'Q' " + "EXCEPT "
							+ "SELECT R.RUB_Num,R.RUB_Lib,R.RUB_Type,R.RUB_Pourcentage, "
							+ "R.RUB_TauxTVA,R.RUB_MontantParDefaut,R.RUB_QuittanceOuReddition,R.RUB_CompteGeneral, "
							+ "R.RUB_CodeImpots,R.RUB_CodeImpotsSCI,R.RUB_Augmenter,R.RUB_Indemnites, R.RUB_SELECTIONNEE  "
							+ "FROM T_Rubrique_RUB R  " + "INNER JOIN T_LigneMatrice_LMA L "
							+ "ON R.RUB_Num = L.RUB_Num  " + "WHERE L.MAT_Num = " + numMatrice + " " + "ORDER BY RUB_Num");
			// Fills the same five fields as the appel variant; the remaining columns only serve
			// the EXCEPT comparison.
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				type = result.getString("RUB_Type");
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				listDATA.add(new Rubrique(rubriqueNum, lib, type, montantParDefaut, pourcentage));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Removes every link row owned by the given percentage rubric. Call it before
	 * insertListeRubPourPourcentageBy to replace the list of base rubrics instead of adding to it.
	 * A number with no links deletes nothing and raises no error.
	 */
	public void deleteListeRubPourPourcentageBy(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			// RUB_Num in this table is the percentage rubric that owns the links, not the rubric
			// it is computed on.
			Connection connect = connexionH2.getConnection("metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("DELETE FROM T_RubriquePourPourcentage_RPP WHERE RUB_Num = " + num);
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	/**
	 * Writes one T_RubriquePourPourcentage_RPP row per list element, with the element's number as
	 * RPP_NumPourcentageSur and numRub as RUB_Num. Example: numRub 10 with rubrics 1 and 2 gives
	 * rows (1, 10) and (2, 10). An empty list inserts nothing, and the list passed in is returned
	 * as given.
	 */
	public List<Rubrique> insertListeRubPourPourcentageBy(int numRub, List<Rubrique> listeRubPourPourcentage) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"INSERT INTO T_RubriquePourPourcentage_RPP (RPP_NumPourcentageSur,RUB_Num) VALUES(?,?)",
					Statement.RETURN_GENERATED_KEYS);
			// The same prepared statement is reused on each pass; only its two parameters change,
			// and each row is sent by its own executeUpdate.
			for (Rubrique rub : listeRubPourPourcentage) {
				pstmt.setInt(1, rub.getNumProp());
				pstmt.setInt(2, numRub);
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			// A failure stops the loop at the failing element. The error is shown and the method
			// still returns the caller's list.
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listeRubPourPourcentage;
	}

	/**
	 * Inserts the rubric under the number the caller set through getNumProp, so the database does
	 * not choose it, and returns the same object. The 13 placeholders follow the column list in
	 * order, so a new column needs its name and its setter at matching positions.
	 */
	@Override
	public Rubrique create(Rubrique obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"INSERT INTO T_Rubrique_RUB (RUB_Num,RUB_Lib,Rub_Type,RUB_Pourcentage,RUB_TauxTVA,RUB_MontantParDefaut,"
							+ "RUB_QuittanceOuReddition,RUB_CompteGeneral,RUB_CodeImpots,"
							+ "RUB_CodeImpotsSCI,RUB_Augmenter,RUB_Indemnites, RUB_selectionnee) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, obj.getNumProp());
			pstmt.setString(2, obj.getLibProp());
			pstmt.setString(3, obj.getTypeProp());
			// Pourcentage, TVA rate and default amount must be non-null, since toBigDecimal is
			// called on each. A null one throws before the insert, and the exception is reported
			// through ExceptionManager.
			pstmt.setBigDecimal(4, obj.getPourcentage().toBigDecimal());
			pstmt.setBigDecimal(5, obj.getTauxTVA().toBigDecimal());
			pstmt.setBigDecimal(6, obj.getMontantParDefaut().toBigDecimal());
			pstmt.setString(7, obj.getQuittanceOuReddition());
			pstmt.setInt(8, obj.getCompteGeneral());
			pstmt.setInt(9, obj.getCodeImpots());
			pstmt.setInt(10, obj.getCodeImpotsSCI());
			// The augmenter and indemnites flags are stored as integers from isAugmenterInt and
			// isIndemnitesInt, while selectionnee goes through setBoolean. The readers in this
			// class read all three back with getBoolean.
			pstmt.setInt(11, obj.isAugmenterInt());
			pstmt.setInt(12, obj.isIndemnitesInt());
			pstmt.setBoolean(13, obj.isSelectionnee());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Rewrites every column except RUB_Num in the row whose number equals obj.getNumProp(). If no
	 * row has that number, nothing changes and no error is raised. Returns obj as passed.
	 */
	@Override
	public Rubrique update(Rubrique obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"UPDATE T_Rubrique_RUB " + "SET RUB_Lib=?, " + "RUB_Type=?, " + "RUB_Pourcentage=?, "
							+ "RUB_TauxTVA=?, " + "RUB_MontantParDefaut=?, " + "RUB_QuittanceOuReddition=?, "
							+ "RUB_CompteGeneral=?, " + "RUB_CodeImpots=?, " + "RUB_CodeImpotsSCI=?, "
							+ "RUB_Augmenter=?, " + "RUB_Indemnites=?, " + "RUB_SELECTIONNEE=? " + "WHERE RUB_Num=?",
					ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
			pstmt.setString(1, obj.getLibProp());
			pstmt.setString(2, obj.getTypeProp());
			pstmt.setBigDecimal(3, obj.getPourcentage().toBigDecimal());
			pstmt.setBigDecimal(4, obj.getTauxTVA().toBigDecimal());
			pstmt.setBigDecimal(5, obj.getMontantParDefaut().toBigDecimal());
			pstmt.setString(6, obj.getQuittanceOuReddition());
			pstmt.setInt(7, obj.getCompteGeneral());
			pstmt.setInt(8, obj.getCodeImpots());
			pstmt.setInt(9, obj.getCodeImpotsSCI());
			pstmt.setInt(10, obj.isAugmenterInt());
			pstmt.setInt(11, obj.isIndemnitesInt());
			pstmt.setBoolean(12, obj.isSelectionnee());
			// The key is bound last because WHERE RUB_Num=? is the 13th placeholder, after the
			// twelve SET values.
			pstmt.setInt(13, obj.getNumProp());

			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Removes only the T_Rubrique_RUB row with this number; the percentage links are handled by
	 * deleteListeRubPourPourcentageBy. A number with no row deletes nothing.
	 */
	@Override
	public void delete(final Rubrique obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("DELETE FROM T_Rubrique_RUB WHERE RUB_Num = " + obj.getNumProp());
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	/**
	 * Returns every rubric, both 'Q' and 'R', ordered by number, with all columns plus the
	 * lieeCompta flag. The COMPTA lookup runs first and has closed its connection before the
	 * metier connection is opened here.
	 */
	@Override
	public List<Rubrique> getListeObj() {
		final List<Rubrique> liste = new ArrayList<>();
		final List<Integer> listeRubLiees = this.getListeRubriquesLieesCompta();
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage,"
							+ "RUB_TauxTVA,RUB_MontantParDefaut, RUB_QuittanceOuReddition,"
							+ "RUB_CompteGeneral,RUB_CodeImpots,RUB_CodeImpotsSCI, "
							+ "RUB_Augmenter,RUB_Indemnites, RUB_SELECTIONNEE  " + "FROM T_Rubrique_RUB ORDER BY RUB_Num");
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				// Built with the no-argument constructor and setters, which is the only way
				// lieeCompta gets set in this class's readers.
				final Rubrique rub = new Rubrique();
				rub.setNumProp(rs.getInt("RUB_Num"));
				rub.setLibProp(rs.getString("RUB_Lib"));
				rub.setTypeProp(rs.getString("RUB_Type"));
				rub.setPourcentage(new BigDecimalCompta(rs.getBigDecimal("RUB_Pourcentage")));
				rub.setTauxTVA(new BigDecimalCompta(rs.getBigDecimal("RUB_TauxTVA")));
				rub.setMontantParDefaut(new BigDecimalCompta(rs.getBigDecimal("RUB_MontantParDefaut")));
				rub.setQuittanceOuReddition(rs.getString("RUB_QuittanceOuReddition"));
				rub.setCompteGeneral(rs.getInt("RUB_CompteGeneral"));
				rub.setCodeImpots(rs.getInt("RUB_CodeImpots"));
				rub.setCodeImpotsSCI(rs.getInt("RUB_CodeImpotsSCI"));
				rub.setAugmenter(rs.getBoolean("RUB_Augmenter"));
				rub.setIndemnites(rs.getBoolean("RUB_Indemnites"));
				rub.setSelectionnee(rs.getBoolean("RUB_SELECTIONNEE"));
				// The flag is true when the number appears in the COMPTA list, which List.contains
				// scans once per row. Example: linked numbers [2, 5] mark rubric 5 true and rubric
				// 3 false. If the lookup failed, the list is empty and every flag is false.
				rub.setLieeCompta(listeRubLiees.contains(rub.getNumProp()));
				liste.add(rub);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * Uses the same mapping and lieeCompta flag as getListeObj, restricted to rubrics whose
	 * RUB_QuittanceOuReddition is 'Q'.
	 */
	public List<Rubrique> getListeObjQ() {
		final List<Rubrique> liste = new ArrayList<>();
		final List<Integer> listeRubLiees = this.getListeRubriquesLieesCompta();
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RUB_Num, RUB_Lib,RUB_Type,RUB_Pourcentage,RUB_TauxTVA,RUB_MontantParDefaut,"
							+ "RUB_QuittanceOuReddition, " + "RUB_CompteGeneral,RUB_CodeImpots,RUB_CodeImpotsSCI,"
							+ "RUB_Augmenter,RUB_Indemnites,RUB_SELECTIONNEE "
							+ "FROM T_Rubrique_RUB WHERE RUB_QUITTANCEOUREDDITION = 'Q' ORDER BY RUB_NUM");
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				final Rubrique rub = new Rubrique();
				rub.setNumProp(rs.getInt("RUB_Num"));
				rub.setLibProp(rs.getString("RUB_Lib"));
				rub.setTypeProp(rs.getString("RUB_Type"));
				rub.setPourcentage(new BigDecimalCompta(rs.getBigDecimal("RUB_Pourcentage")));
				rub.setTauxTVA(new BigDecimalCompta(rs.getBigDecimal("RUB_TauxTVA")));
				rub.setMontantParDefaut(new BigDecimalCompta(rs.getBigDecimal("RUB_MontantParDefaut")));
				rub.setQuittanceOuReddition(rs.getString("RUB_QuittanceOuReddition"));
				rub.setCompteGeneral(rs.getInt("RUB_CompteGeneral"));
				rub.setCodeImpots(rs.getInt("RUB_CodeImpots"));
				rub.setCodeImpotsSCI(rs.getInt("RUB_CodeImpotsSCI"));
				rub.setAugmenter(rs.getBoolean("RUB_Augmenter"));
				rub.setIndemnites(rs.getBoolean("RUB_Indemnites"));
				rub.setSelectionnee(rs.getBoolean("RUB_SELECTIONNEE"));
				rub.setLieeCompta(listeRubLiees.contains(rub.getNumProp()));
				liste.add(rub);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * Loads one rubric by number with all thirteen stored fields, leaving lieeCompta unset.
	 * Returns null when no row matches or the query fails, so callers must test for null.
	 */
	@Override
	public Rubrique find(int num) {
		Rubrique rubrique = null;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect
					.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, RUB_MontantParDefaut, "
							+ "RUB_QuittanceOuReddition, RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI, RUB_Augmenter, "
							+ "RUB_Indemnites, RUB_SELECTIONNEE " + "FROM T_Rubrique_RUB R WHERE RUB_Num = " + num);
			// RUB_Num is filtered by equality, so only the first row is read. The number passed in
			// is reused instead of reading the column, since the filter makes them equal.
			if (result.next()) {
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = result.getBoolean("RUB_Augmenter");
				boolean indemnites = result.getBoolean("RUB_Indemnites");
				boolean selectionnee = result.getBoolean("RUB_SELECTIONNEE");
				rubrique = new Rubrique(num, lib, type, pourcentage, tauxTVA, montantParDefaut, quittanceOuReddition,
						compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites, selectionnee);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return rubrique;
	}

	/**
	 * Lookup by code is not provided; any call, including one through the DAO interface, throws
	 * UnsupportedOperationException.
	 */
	@Override
	public Rubrique find(String code) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	/**
	 * Not provided either; use getListeBy for identifiers of linked rubrics.
	 */
	@Override
	public List<MyIdentifiant> getListe() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	/**
	 * Returns the rubrics that percentage rubric num is computed on. The join matches each
	 * RPP_NumPourcentageSur to its T_Rubrique_RUB row, so the label and type come along. Only
	 * number, label and type are filled; the other fields keep what Rubrique() gives them.
	 * Example: links (1, 10) and (2, 10) with num 10 return rubrics 1 and 2, sorted by number.
	 */
	@Override
	public List<Rubrique> getListeObjBy(int num) {
		final List<Rubrique> liste = new ArrayList<>();
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RPP_NumPourcentageSur,RUB_LIB,RUB_TYPE FROM T_RubriquePourPourcentage_RPP RPP INNER JOIN T_RUBRIQUE_RUB RUB "
							+ "ON RUB.RUB_NUM=RPP.RPP_NumPourcentageSur " + "WHERE RPP.RUB_Num = ?"
							+ " ORDER BY RUB.RUB_NUM");
			pstmt.setInt(1, num);
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				final Rubrique rub = new Rubrique();
				// The join condition makes the link column equal to RUB.RUB_NUM, so either could
				// supply the number.
				rub.setNumProp(rs.getInt("RPP_NumPourcentageSur"));
				rub.setLibProp(rs.getString("RUB_LIB"));
				rub.setTypeProp(rs.getString("RUB_TYPE"));
				liste.add(rub);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * Returns the same links as getListeObjBy, but only their numbers, each wrapped in a
	 * MyIdentifiant through setRubNum. With no join, a link whose rubric row is absent still
	 * appears, and with no ORDER BY the order is whatever the database returns.
	 */
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		List<MyIdentifiant> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(
							"SELECT RPP_NumPourcentageSur FROM T_RubriquePourPourcentage_RPP WHERE RUB_Num = " + num);
			while (result.next()) {
				int rubPourPourcentageNum = result.getInt("RPP_NumPourcentageSur");
				MyIdentifiant identifiant = new MyIdentifiant();
				identifiant.setRubNum(rubPourPourcentageNum);
				listDATA.add(identifiant);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Returns the 'Q' rubrics whose type is 'P+' or 'G+', ordered by number, with all stored
	 * fields but without the lieeCompta flag.
	 */
	public List<Rubrique> getListeRubQuittancePositives() {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, "
							+ "RUB_MontantParDefaut, RUB_QuittanceOuReddition, RUB_CompteGeneral, " + "RUB_CodeImpots, "
							+ "RUB_CodeImpotsSCI, RUB_Augmenter, RUB_Indemnites, RUB_SELECTIONNEE "
							+ "FROM T_Rubrique_RUB " + "WHERE RUB_QuittanceOuReddition='Q' "
							+ "AND RUB_Type IN ('P+','G+') " + "ORDER BY RUB_NUM");
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = result.getBoolean("RUB_Augmenter");
				boolean indemnites = result.getBoolean("RUB_Indemnites");
				boolean selectionnee = result.getBoolean("RUB_SELECTIONNEE");
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, tauxTVA, montantParDefaut,
						quittanceOuReddition, compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites,
						selectionnee));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Returns the 'R' rubrics of type 'P-' with all stored fields but without the lieeCompta flag.
	 */
	public List<Rubrique> getListeRubRedditionPNegative() {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, RUB_MontantParDefaut, RUB_QuittanceOuReddition, "
							+ "RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI, RUB_Augmenter, RUB_Indemnites, RUB_selectionnee "
							+ "FROM T_Rubrique_RUB " + "WHERE RUB_QuittanceOuReddition='R' " + "AND RUB_Type='P-'"
							+ "ORDER BY RUB_NUM");
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = result.getBoolean("RUB_Augmenter");
				boolean indemnites = result.getBoolean("RUB_Indemnites");
				boolean selectionnee = result.getBoolean("RUB_selectionnee");
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, tauxTVA, montantParDefaut,
						quittanceOuReddition, compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites,
						selectionnee));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Returns rubrics of either 'Q' or 'R' kind whose type equals the argument, which is bound as
	 * a parameter. Only number, type and label are filled.
	 */
	public List<Rubrique> getListeByType(String type) {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			String selectQuery = "SELECT RUB_Num,RUB_Lib,RUB_Type FROM T_Rubrique_RUB WHERE RUB_Type = ? ORDER BY RUB_NUM";
			PreparedStatement pstmt = connect.prepareStatement(selectQuery);
			pstmt.setString(1, type);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				rs.getInt("RUB_Num");
				Rubrique rubrique = new Rubrique();
				rubrique.setNumProp(rs.getInt("RUB_Num"));
				rubrique.setTypeProp(rs.getString("RUB_Type"));
				rubrique.setLibProp(rs.getString("RUB_Lib"));
				listDATA.add(rubrique);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Returns every 'R' rubric, ordered by number, with all stored fields but without the
	 * lieeCompta flag.
	 */
	public List<Rubrique> getListeRubReddition() {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, RUB_MontantParDefaut, RUB_QuittanceOuReddition, "
							+ "RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI, RUB_Augmenter, RUB_Indemnites, RUB_selectionnee "
							+ "FROM T_Rubrique_RUB " + "WHERE RUB_QuittanceOuReddition='R' "
							+ "ORDER BY RUB_NUM");
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = result.getBoolean("RUB_Augmenter");
				boolean indemnites = result.getBoolean("RUB_Indemnites");
				// JDBC matches column labels without regard to case, so this lower-case label
				// reads RUB_selectionnee.
				boolean selectionnee = result.getBoolean("rub_selectionnee");
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, tauxTVA, montantParDefaut,
						quittanceOuReddition, compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites,
						selectionnee));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}
	
	/**
	 * Works like getListeRubReddition() but also keeps only the rows whose RUB_TYPE equals the
	 * bound argument.
	 */
	public List<Rubrique> getListeRubReddition(String type) {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			PreparedStatement pstmt = connect.prepareStatement("SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, RUB_MontantParDefaut, "
					+ "RUB_QuittanceOuReddition, RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI, RUB_Augmenter, RUB_Indemnites, RUB_SELECTIONNEE "
					+ "FROM T_Rubrique_RUB "
					+ "WHERE RUB_QuittanceOuReddition='R' "
					+ "AND RUB_TYPE=? "
					+ "ORDER BY RUB_NUM");
			pstmt.setString(1,type);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				int rubriqueNum = rs.getInt("RUB_Num");
				String lib = rs.getString("RUB_Lib");
				BigDecimalCompta pourcentage = new BigDecimalCompta(rs.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(rs.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(rs.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = rs.getString("RUB_QuittanceOuReddition");
				int compteGeneral = rs.getInt("RUB_CompteGeneral");
				int codeImpots = rs.getInt("RUB_CodeImpots");
				int codeImpotsSCI = rs.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = rs.getBoolean("RUB_Augmenter");
				boolean indemnites = rs.getBoolean("RUB_Indemnites");
				boolean selectionnee = rs.getBoolean("RUB_SELECTIONNEE");
				// RUB_Type is never read from the row; the argument stands in for it because the
				// RUB_TYPE=? filter makes it match each returned row.
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, tauxTVA, montantParDefaut, quittanceOuReddition, compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites, selectionnee));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Returns every rubric, 'Q' and 'R', through the eight-argument constructor. TVA rate, default
	 * amount, the two flags and selectionnee are neither selected nor set.
	 */
	public List<Rubrique> getListeRubriquesAll() {
		List<Rubrique> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			String query = " SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_QuittanceOuReddition, "
					+ "RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI "
					+ "FROM T_Rubrique_RUB ORDER BY RUB_NUM";
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(query);
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, quittanceOuReddition, compteGeneral,
						codeImpots, codeImpotsSCI));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}
	
	/**
	 * Returns the 'R' rubrics with all thirteen stored fields, building the COMPTA numbers into
	 * SQL text for the LIEE column.
	 */
	public List<Rubrique> getListeRubriques() {
		List<Rubrique> listDATA = new ArrayList<>();
		final List<Integer> listeRubLiees = this.getListeRubriquesLieesCompta();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("Metier");
			// List.toString gives "[3, 7]", and stripping the brackets leaves "3, 7" for the IN
			// list. An empty list becomes NULL because "IN ()" is not valid SQL, and IN (NULL)
			// matches no row.
			String liees = listeRubLiees.isEmpty() ? "NULL"
					: listeRubLiees.toString().replace("[", "").replace("]", "");
			// The LIEE subquery does not refer to the outer row. It yields one value for all rows:
			// 1 when any listed number exists in T_Rubrique_RUB, 0 otherwise.
			String query = " SELECT RUB_Num, RUB_Lib, RUB_Type, RUB_Pourcentage, RUB_TauxTVA, RUB_MontantParDefaut, RUB_QuittanceOuReddition, "
					+ "RUB_CompteGeneral, RUB_CodeImpots, RUB_CodeImpotsSCI, RUB_Augmenter, RUB_Indemnites, RUB_selectionnee, "
					+ "(SELECT CASE "
					+ "WHEN EXISTS  "
					+ "(SELECT RUB_Num FROM T_Rubrique_RUB WHERE RUB_Num IN ("
					+ liees
					+ ")) THEN CAST (1 AS BIT) "
					+ "ELSE CAST(0 AS BIT) END) AS LIEE "
					+ " FROM T_Rubrique_RUB WHERE RUB_QuittanceOuReddition='R' ORDER BY RUB_NUM";
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(query);
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				BigDecimalCompta pourcentage = new BigDecimalCompta(result.getBigDecimal("RUB_Pourcentage"));
				BigDecimalCompta tauxTVA = new BigDecimalCompta(result.getBigDecimal("RUB_TauxTVA"));
				BigDecimalCompta montantParDefaut = new BigDecimalCompta(result.getBigDecimal("RUB_MontantParDefaut"));
				String quittanceOuReddition = result.getString("RUB_QuittanceOuReddition");
				int compteGeneral = result.getInt("RUB_CompteGeneral");
				int codeImpots = result.getInt("RUB_CodeImpots");
				int codeImpotsSCI = result.getInt("RUB_CodeImpotsSCI");
				boolean augmenter = result.getBoolean("RUB_Augmenter");
				boolean indemnites = result.getBoolean("RUB_Indemnites");
				boolean selectionnee = result.getBoolean("RUB_selectionnee");
				result.getBoolean("LIEE");
				listDATA.add(new Rubrique(rubriqueNum, lib, type, pourcentage, tauxTVA, montantParDefaut,
						quittanceOuReddition, compteGeneral, codeImpots, codeImpotsSCI, augmenter, indemnites,
						selectionnee));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	/**
	 * Reads the distinct RLC_Num values of T_RUBLIEESCOMPTA_RLC, so each number appears once, in
	 * whatever order the database returns. On failure the list is empty, and callers then flag no
	 * rubric as linked.
	 */
	public List<Integer> getListeRubriquesLieesCompta() {
		final List<Integer> listeRubriquesLiees = new ArrayList<>();
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			// COMPTA is a separate database from the metier one used by the other methods, reached
			// through the same ConnexionH2 class.
			final Connection connect = connexionH2.getConnection("COMPTA");
			final ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT DISTINCT RLC_Num FROM T_RUBLIEESCOMPTA_RLC");
			while (result.next()) {
				final int num = result.getInt("RLC_Num");
				listeRubriquesLiees.add(num);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listeRubriquesLiees;
	}
	
	/**
	 * Reports whether at least one T_LIAISONCATEGORIERUBRIQUE_LCR row refers to this rubric
	 * number; the first row found is enough. Returns false both when there is none and when the
	 * query fails.
	 */
	public Boolean isUsed(final int num) {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RUB_NUM FROM T_LIAISONCATEGORIERUBRIQUE_LCR where RUB_NUM=?");
			pstmt.setInt(1, num);
			final ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				// The finally block still closes the connection before this true value reaches the
				// caller.
				return true;
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return false;
	}
	
	/**
	 * Lists every rubric number in T_RUBRIQUE_RUB, with no filter or ORDER BY. The list is empty
	 * if the table is empty or the query fails.
	 */
	public List<Integer> getNumerosUsed() {
		final ConnexionH2 connexionH2 = new ConnexionH2();
		final List<Integer> liste = new ArrayList<>();
		try {
			final Connection connect = connexionH2.getConnection("metier");
			final PreparedStatement pstmt = connect.prepareStatement(
					"SELECT RUB_NUM FROM T_RUBRIQUE_RUB ");
			final ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				liste.add(rs.getInt("RUB_NUM"));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}
}
