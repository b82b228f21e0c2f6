/*
 * Reads and writes the T_RubriquePourHonoraires_RPH link table, where each row ties a rubrique
 * number to a lot number. getListeRubriquesPourHonoraires builds one list for a lot: linked
 * rubriques are flagged selected and every other rubrique of T_Rubrique_RUB is flagged unselected,
 * then the list is sorted by number. create, update, delete and deleteAllByLot change link rows
 * keyed on the rubrique and lot numbers. Each method opens its own connection to the "metier" base
 * and closes it in finally. Failures are passed to ExceptionManager.showException and are not
 * rethrown.
 */
package fr.evlanex.gestion.rubrique;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.lot.Lot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RubriquePourHonorairesDAO implements DAO<RubriquePourHonoraires>{

	@Override
	public List<MyIdentifiant> getListe() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	/**
	 * With a null lot, returns every rubrique unselected. Otherwise each rubrique comes from
	 * either the linked query or the NOT IN query. Example: rubriques 1, 2 and 3 with only 2
	 * linked to the lot give 1 (false), 2 (true), 3 (false) after sorting.
	 */
	public List<RubriquePourHonoraires> getListeRubriquesPourHonoraires(Lot leLot){
		List<RubriquePourHonoraires> listDATA = new ArrayList<RubriquePourHonoraires>();
		String requete = new String();
		
		String requeteRubHono = null;
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		// Without a lot there is nothing to join against, so requeteRubHono stays null and the
		// linked pass below is skipped.
		if (leLot == null) {
			requete = "SELECT RUB_Num, RUB_Lib, RUB_Type "
					+ "FROM T_Rubrique_RUB";
		} else {
			// The NOT IN subquery leaves out rubriques already linked to this lot, so they are not
			// listed a second time as unselected.
			requete = "SELECT RUB_Num, RUB_Lib, RUB_Type FROM T_Rubrique_RUB "
					+ "WHERE RUB_Num "
					+ "NOT IN (SELECT RUB_Num FROM T_RubriquePourHonoraires_RPH WHERE LOT_Num ="
					+ leLot.getNum() + ")";
			// RUB.RUB_Num is qualified because both joined tables have a RUB_Num column.
			requeteRubHono = "SELECT RUB.RUB_Num, RUB_Lib, RUB_Type "
					+ "FROM T_Rubrique_RUB RUB "
					+ "JOIN T_RubriquePourHonoraires_RPH RPH "
					+ "ON RUB.RUB_Num = RPH.RUB_Num "
					+ "WHERE LOT_Num ="
					+ leLot.getNum();			
		}

		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(requete);

			// Linked rubriques are added before the others, but the final sort sets the returned
			// order.
			if (requeteRubHono != null) {
				ResultSet resultRubHono = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
						.executeQuery(requeteRubHono);
				while (resultRubHono.next()) {
					int rubriqueNum = resultRubHono.getInt("RUB_Num");
					String lib = resultRubHono.getString("RUB_Lib");
					String type = resultRubHono.getString("RUB_Type");
					listDATA.add(new RubriquePourHonoraires(rubriqueNum, lib, type, true,leLot));
				}
			}
			while (result.next()) {
				int rubriqueNum = result.getInt("RUB_Num");
				String lib = result.getString("RUB_Lib");
				String type = result.getString("RUB_Type");
				listDATA.add(new RubriquePourHonoraires(rubriqueNum, lib, type, false,leLot));
			}

		} catch (Exception e) {
			// The error is shown and the method goes on to sort and return whatever was read
			// before the failure, possibly an empty list.
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		// Uses compareTo, so the list ends up in ascending rubrique number.
		Collections.sort(listDATA);
		return listDATA;
	}
	
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<RubriquePourHonoraires> getListeObj() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<RubriquePourHonoraires> getListeObjBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public RubriquePourHonoraires find(String code) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public RubriquePourHonoraires find(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	/**
	 * Inserts one link row from the rubrique number and the number of obj's lot, so obj must carry
	 * a lot. The same obj is returned whether the insert succeeds or fails.
	 */
	@Override
	public RubriquePourHonoraires create(RubriquePourHonoraires obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"INSERT INTO T_RubriquePourHonoraires_RPH (RUB_Num,LOT_Num) VALUES(?,?)",
					Statement.RETURN_GENERATED_KEYS);
			
			pstmt.setInt(1, obj.getNumProp());
			pstmt.setInt(2, obj.getLeLot().getNum());
			
			pstmt.executeUpdate();
			
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Binds the rubrique and lot numbers from obj both as the values to set and as the key of the
	 * row to match.
	 */
	@Override
	public RubriquePourHonoraires update(RubriquePourHonoraires obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					"UPDATE T_RubriquePourHonoraires_RPH SET RUB_Num=?, LOT_Num=? WHERE RUB_Num=? AND LOT_Num=?",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			pstmt.setInt(1, obj.getNumProp());
			pstmt.setInt(2, obj.getLeLot().getNum());
			pstmt.setInt(3, obj.getNumProp());
			pstmt.setInt(4, obj.getLeLot().getNum());
			
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Removes the single link between obj's rubrique and its lot, with both numbers written into
	 * the SQL text.
	 */
	@Override
	public void delete(RubriquePourHonoraires obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(
					"DELETE FROM T_RubriquePourHonoraires_RPH WHERE RUB_Num = " + obj.getNumProp()+" AND LOT_Num="+obj.getLeLot().getNum());
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	/**
	 * Removes every link row for the lot, so the next list call for that lot returns all rubriques
	 * unselected.
	 */
	public void deleteAllByLot(Lot obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(
					"DELETE FROM T_RubriquePourHonoraires_RPH WHERE LOT_Num=" + obj.getNum());
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}
}
