/*
 * Reads option rows from table T_VALCOMBOBOX_TVC over the "metier" H2 connection and turns each
 * row into a ComboBoxValue. Only the two list methods query the database. They differ only in the
 * column they filter on. Each one opens its own ConnexionH2, reads the result set once, copies
 * four columns into a new object, and closes the connection in finally.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ComboBoxValueDAO implements DAO<ComboBoxValue> {

	@Override
	public ComboBoxValue find(String code) {
		return null;
	}

	@Override
	public ComboBoxValue find(int num) {
		return null;
	}

	@Override
	public ComboBoxValue create(ComboBoxValue obj) {
		return null;
	}

	@Override
	public ComboBoxValue update(ComboBoxValue obj) {
		return null;
	}

	@Override
	public void delete(ComboBoxValue obj) {
		
	}

	/**
	 * Returns the options whose TVC_NUM_ELEMENT equals num. If any step throws, the exception goes
	 * to ExceptionManager and the rows gathered so far are still returned, so the result is an
	 * empty or partial list but never null.
	 */
	@Override
	public List<ComboBoxValue> getListeObjBy(int num) {
		
		List<ComboBoxValue> listValueCbx = new ArrayList<ComboBoxValue>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			 ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY) 
					 .executeQuery(" SELECT TVC_NUM, TVC_NUM_ELEMENT, TVC_LIBELLE, TVC_VALEUR, TVC_NUM_PRINCIPAL  FROM T_VALCOMBOBOX_TVC  WHERE TVC_NUM_ELEMENT = " + num);
					 // The cursor is forward-only and read-only, so rows are consumed exactly
					 // once, in the order the database returns them.
					 while (result.next())
				 		{
						 	ComboBoxValue cbxValue = new ComboBoxValue();
						 	cbxValue.setNum(result.getInt("TVC_NUM"));
						 	cbxValue.setNumElement(result.getInt("TVC_NUM_ELEMENT"));
						 	cbxValue.setLibelle(result.getString("TVC_LIBELLE"));
						 	cbxValue.setValeur(result.getString("TVC_VALEUR"));
						 	listValueCbx.add(cbxValue);
					 	}
			}						 
		catch (Exception e) 
		{
			ExceptionManager.showException(e);
		}
		finally 
		{
			// Runs in finally, so the connection is released both after a successful read and
			// after an exception.
			connexionH2.closeConnection();
		}
		return listValueCbx;
	}
	
	
	/**
	 * Returns the options whose TVC_NUM_PRINCIPAL equals num. For example, num 5 returns every row
	 * with TVC_NUM_PRINCIPAL 5, whatever its element. Error handling and connection closing work
	 * as in getListeObjBy.
	 */
	public List<ComboBoxValue> getListObjForSousCbxById (int num) {
		List<ComboBoxValue> listValueCbx = new ArrayList<ComboBoxValue>();
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(" SELECT TVC_NUM, TVC_NUM_ELEMENT, TVC_LIBELLE, TVC_VALEUR, TVC_NUM_PRINCIPAL "
							+ " FROM T_VALCOMBOBOX_TVC " + " WHERE TVC_NUM_PRINCIPAL = " + num);
			while (result.next()) {
					ComboBoxValue cbxValue = new ComboBoxValue();
					cbxValue.setNum(result.getInt("TVC_NUM"));
					cbxValue.setNumElement(result.getInt("TVC_NUM_ELEMENT"));
					cbxValue.setLibelle(result.getString("TVC_LIBELLE"));
					cbxValue.setValeur(result.getString("TVC_VALEUR"));
					listValueCbx.add(cbxValue);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listValueCbx;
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
	public List<ComboBoxValue> getListeObj() {
		return null;
	}

}
