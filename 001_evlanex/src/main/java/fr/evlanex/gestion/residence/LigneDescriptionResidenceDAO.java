/*
 * Reads and writes the per-residence description values, one row per residence, description and
 * lot type. createAll seeds a residence with a default row for every description and lot type
 * pair, update changes one row, updateLot copies a value down to the lots of that residence and
 * type, and getListeDesc loads the rows as dynamic form entries. Each method that reaches the
 * database opens its own connection to "metier" and closes it in finally. Failures are passed to
 * ExceptionManager and not rethrown.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.lot.Description;
import fr.evlanex.gestion.parametre.TypeLot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LigneDescriptionResidenceDAO implements DAO<LigneDescriptionResidence>{

	/**
	 * Inserts one row from the three referenced numbers and the value; a null reference or SQL
	 * error is reported through ExceptionManager and obj is still returned unchanged.
	 */
	@Override
	public LigneDescriptionResidence create(LigneDescriptionResidence obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try{
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					" INSERT INTO T_LIGNEDESCRIPTIONRESIDENCE_LDR ("
							+ "  RES_NUM, DES_NUM, TPL_NUM, LDR_VALEUR"
							+ "  ) "
							+ " VALUES ("
							+ "?,?,?,?"
							+ ") ",
							Statement.RETURN_GENERATED_KEYS);

			pstmt.setInt(1, obj.getResidence().getNum());
			pstmt.setInt(2, obj.getDescription().getNum());
			pstmt.setInt(3, obj.getTypeLot().getNum());
			pstmt.setString(4, obj.getValeur());
			pstmt.executeUpdate();
		}catch(Exception e){
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	

	/**
	 * Fetches the lot types once, then inserts one row per description and lot type, each through
	 * create with its own connection; 3 descriptions and 4 lot types give 12 inserts.
	 */
	public void createAll(Residence residence) {
		
		List<TypeLot> listeTypeLot = DAOFactory.getTypeLotDAO().getListeObj();

		for(Description description : DAOFactory.getDescriptionDAO().getListeObj()) {
			for(TypeLot typeLot : listeTypeLot) {
				LigneDescriptionResidence ligne = new LigneDescriptionResidence();
				ligne.setResidence(residence);
				ligne.setDescription(description);
				ligne.setTypeLot(typeLot);
				// Type 3 starts at the DATEMAX date in database format, type 2 at "false", which
				// the form reads as an unticked box, and any other type at an empty string.
				if(description.getTypeChamps() == 3) {
					ligne.setValeur(UtilForm.convertDateToStringBddFormat(UtilForm.DATEMAX));
				} else if (description.getTypeChamps() == 2) {					
					ligne.setValeur("false");
				} else {
					ligne.setValeur("");
				}
				create(ligne);
			}
		}
		
	}



	@Override
	public LigneDescriptionResidence find(String code) {
		return null;
	}

	@Override
	public LigneDescriptionResidence find(int num) {
		return null;
	}

	/**
	 * Changes only the value of the row matched by description, residence and lot type; when no
	 * row matches, nothing is written and no error is raised.
	 */
	@Override
	public LigneDescriptionResidence update(LigneDescriptionResidence obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try{
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					" UPDATE T_LIGNEDESCRIPTIONRESIDENCE_LDR SET "
							+ " LDR_VALEUR = ? "
							+ " WHERE DES_NUM = ? "
							+ " AND RES_NUM = ? "
							+ " AND TPL_NUM = ? ");

			pstmt.setString(1, obj.getValeur());
			pstmt.setInt(2, obj.getDescription().getNum());
			pstmt.setInt(3, obj.getResidence().getNum());
			pstmt.setInt(4, obj.getTypeLot().getNum());
			pstmt.executeUpdate();
		}catch(Exception e){
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	/**
	 * Writes the value into the per-lot description table for every lot of this residence with
	 * this lot type, so all those lots take the residence value at once.
	 */
	public LigneDescriptionResidence updateLot(LigneDescriptionResidence obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try{
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					" UPDATE T_LIGNEDESCRIPTION_LDE SET "
							+ " LDE_Valeur = ? "
							+ " WHERE DES_NUM = ? "
							+ " AND LOT_NUM IN ( "
							+ 	" SELECT LOT_NUM "
							+ 	" FROM T_LOT_LOT "
							+ 	" WHERE RES_NUM = ? "
							+ 	" AND TPL_NUM = ? "
							+ " ) ");

			pstmt.setString(1, obj.getValeur());
			pstmt.setInt(2, obj.getDescription().getNum());
			pstmt.setInt(3, obj.getResidence().getNum());
			pstmt.setInt(4, obj.getTypeLot().getNum());
			pstmt.executeUpdate();
		}catch(Exception e){
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public void delete(LigneDescriptionResidence obj) {
	}

	@Override
	public List<MyIdentifiant> getListe() {
		return null;
	}

	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		return null;

	}

	@Override
	public List<LigneDescriptionResidence> getListeObj() {
		return null;
	}

	@Override
	public List<LigneDescriptionResidence> getListeObjBy(int num) {
		return null;
	}
	
	/**
	 * Returns an empty list when nothing matches or the query fails; rows whose description or
	 * field type has no matching entry are dropped by the inner joins.
	 */
	public List<MyDynamicControl> getListeDesc(Residence residence, TypeLot typeLot){
		List<MyDynamicControl> listDATA = new ArrayList<>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try{
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(
					" SELECT DES.DES_NUM, LDR_VALEUR, DES_LIB, DES.DES_TGC_NUM, TCD_LIB "
							+ " FROM T_LIGNEDESCRIPTIONRESIDENCE_LDR LDR "
							+ " INNER JOIN T_DESCRIPTION_DES DES ON LDR.DES_NUM = DES.DES_NUM "
							+ " INNER JOIN T_TYPECHAMPDES_TCD TCD ON DES.TCD_NUM = TCD.TCD_NUM "
							+ " WHERE RES_NUM = ? "
							+ " AND TPL_NUM = ? "
							);

			pstmt.setInt(1, residence.getNum());
			pstmt.setInt(2, typeLot.getNum());
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				// TCD_LIB becomes the field type name that ResidenceDynamicController switches on
				// to pick the control.
				MyDynamicControl mcd = new MyDynamicControl(rs.getInt("DES_NUM"), rs.getString("DES_LIB"), rs.getString("TCD_LIB"),rs.getString("LDR_VALEUR"));
				mcd.setGroupeChampNum(rs.getInt("DES_TGC_NUM"));
				listDATA.add(mcd);
			}
		}catch(Exception e){
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

}
