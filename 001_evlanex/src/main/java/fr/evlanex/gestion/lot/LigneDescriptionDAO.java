/*
 * Reads and writes the values attached to a lot's descriptions, stored in T_LIGNEDESCRIPTION_LDE
 * as rows keyed by description number and lot number. Each method opens its own ConnexionH2 on the
 * "metier" base and closes it in a finally block, so no connection is shared between calls. Errors
 * go to ExceptionManager.showException and are not rethrown. Writers return their argument
 * unchanged, and readers return whatever rows they collected before the failure. The lookups by id
 * or code and the plain listings are not supported and throw.
 */
package fr.evlanex.gestion.lot;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyDynamicControl;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.DAOFactories.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LigneDescriptionDAO implements DAO<LigneDescription>{
	
	/**
	 * This method and the next four throw UnsupportedOperationException for callers using the DAO
	 * interface; only the lot-based queries below return data.
	 */
	@Override
	public  List<MyIdentifiant> getListe(){
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<LigneDescription> getListeObj() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public LigneDescription find(int num)  {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public LigneDescription find(String code) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
	
	/**
	 * Inserts one line from the numbers of obj's description and lot, plus its value. obj is
	 * returned as given, with nothing read back from the database, whether the insert worked or
	 * not.
	 */
	@Override
	public LigneDescription create(LigneDescription obj) {
		
		 ConnexionH2 connexionH2 = new ConnexionH2();
	        try 
	        {
	        	Connection connect = connexionH2.getConnection("metier");
			
				PreparedStatement pstmt = connect.prepareStatement(
					" INSERT INTO T_LIGNEDESCRIPTION_LDE ( "
					+" DES_NUM, LOT_NUM, LDE_VALEUR "
					+" ) "
					+" VALUES (?,?,?) "
					,Statement.RETURN_GENERATED_KEYS);
			// getLaDescription and getLeLotDecrit must both be set, since their numbers fill the
			// two key columns.
			pstmt.setInt(1, obj.getLaDescription().getNum());
			pstmt.setInt(2, obj.getLeLotDecrit().getNum());
			pstmt.setString(3, obj.getLaValeurAssociee());
			
			pstmt.executeUpdate();

	        }
	        catch(Exception e) 
	   		{
	   			ExceptionManager.showException(e); 
	   			return obj;
	   		} 
	        finally
	        {
	        	connexionH2.closeConnection();
	        }
		
		return obj;
	}

	@Override
	public LigneDescription update(LigneDescription obj) {
		 ConnexionH2 connexionH2 = new ConnexionH2();
	        try 
	        {
	        	Connection connect = connexionH2.getConnection("metier");
			
				// The row is matched on both the description number and the lot number. If no row
				// matches, executeUpdate changes nothing and no error is raised, so this method
				// never adds a missing line.
				PreparedStatement pstmt = connect.prepareStatement(
					" UPDATE T_LIGNEDESCRIPTION_LDE SET "
					+" LDE_VALEUR = ? "
					+" WHERE DES_NUM = ? "
					+" AND LOT_NUM = ? "
					,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
				pstmt.setString(1, obj.getLaValeurAssociee());
				pstmt.setInt(2, obj.getLaDescription().getNum());
				pstmt.setInt(3, obj.getLeLotDecrit().getNum());
									
			pstmt.executeUpdate();

	        }
	        catch(Exception e) 
	   		{
	   			ExceptionManager.showException(e); 
	   			return obj;
	   		} 
	        finally
	        {
	        	connexionH2.closeConnection();
	        }
		
		return obj;
	}

	/**
	 * Removes every line of obj's lot in one statement. The description inside obj plays no part,
	 * so one call clears all values of that lot.
	 */
	@Override
	public void delete(LigneDescription obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");

			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate(" DELETE FROM T_LIGNEDESCRIPTION_LDE " 
					+" WHERE LOT_NUM = "+obj.getLeLotDecrit().getNum()
					);

		}
		catch(Exception e) 
		{
			ExceptionManager.showException(e); 
		} 
		finally
		{
			connexionH2.closeConnection();
		}		
	}

	/**
	 * Builds one dynamic form control per line of lot num by joining each line to its description
	 * and to the field type. Each control gets the description number, label, type label and
	 * stored value, and its group number comes from DES_TGC_NUM. Rows come back in the database's
	 * order, since there is no ORDER BY.
	 */
	public List<MyDynamicControl> getListeDesc(int num) {
		List<MyDynamicControl> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT DES.DES_NUM, LDE_VALEUR, DES_LIB, DES.DES_TGC_NUM, TCD_LIB "
					+" FROM T_LIGNEDESCRIPTION_LDE LDE "
					+" INNER JOIN T_DESCRIPTION_DES DES ON LDE.DES_NUM = DES.DES_NUM "
					+" INNER JOIN T_TYPECHAMPDES_TCD TCD ON DES.TCD_NUM = TCD.TCD_NUM "
					+" WHERE LOT_NUM = "+num);

			while (result.next()) 
			{
				// LDE_VALEUR is passed as read, so a null value reaches the control as null,
				// unlike in the two getListeObjBy methods.
				MyDynamicControl mcd = new MyDynamicControl(result.getInt("DES_NUM"), result.getString("DES_LIB"), result.getString("TCD_LIB"), result.getString("LDE_VALEUR"));
				mcd.setGroupeChampNum(result.getInt("DES_TGC_NUM"));
				listDATA.add(mcd);
			}
		}
		catch(Exception e) 
		{
			ExceptionManager.showException(e); 
			return listDATA;
		} 
		finally
		{
			connexionH2.closeConnection();
		}		
		return listDATA;
	}
	
	/**
	 * Returns the lot's lines ordered by DES_ORDRE, each pointing back to the same leLot instance
	 * given by the caller.
	 */
	public  List<LigneDescription> getListeObjBy(Lot leLot){
		List<LigneDescription> listDATA = new ArrayList<>();
		String valeur = "";
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT DES.DES_NUM, DES_LIB, LDE_VALEUR "
					+" FROM T_LIGNEDESCRIPTION_LDE LDE "
					+" INNER JOIN T_DESCRIPTION_DES DES ON LDE.DES_NUM = DES.DES_NUM "
					+" WHERE LOT_NUM = "+leLot.getNum()
					+" ORDER BY DES.DES_ORDRE " 
					);

			while (result.next()) 
			{
				// A null stored value becomes "", so callers can use the value as a string without
				// a null check. valeur is set on every row, so a previous row's value never
				// carries over.
				if (result.getString("LDE_VALEUR") == null) {
					valeur = "";
				}else {
					valeur = result.getString("LDE_VALEUR");
				}
				listDATA.add(new LigneDescription(new Description(result.getInt("DES_NUM"), result.getString("DES_LIB")), leLot, valeur));
			}
		}
		catch(Exception e) 
		{
			ExceptionManager.showException(e); 
			return listDATA;
		} 
		finally
		{
			connexionH2.closeConnection();
		}		
		return listDATA;
	}

	/**
	 * Runs the same query as the Lot overload, but looks up the lot through LotDAO.find(num) once
	 * per row. A lot with five lines therefore triggers five lot lookups.
	 */
	@Override
	public List<LigneDescription> getListeObjBy(int num) {
		List<LigneDescription> listDATA = new ArrayList<>();
		String valeur = "";
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT DES.DES_NUM, DES_LIB, LDE_VALEUR "
					+" FROM T_LIGNEDESCRIPTION_LDE LDE "
					+" INNER JOIN T_DESCRIPTION_DES DES ON LDE.DES_NUM = DES.DES_NUM "
					+" WHERE LOT_NUM = "+num
					+" ORDER BY DES.DES_ORDRE " 
					);

			while (result.next()) 
			{
				if (result.getString("LDE_VALEUR") == null) {
					valeur = "";
				}else {
					valeur = result.getString("LDE_VALEUR");
				}
				listDATA.add(new LigneDescription(new Description(result.getInt("DES_NUM"), result.getString("DES_LIB")), DAOFactory.getLotDAO().find(num), valeur));
			}
		}
		catch(Exception e) 
		{
			ExceptionManager.showException(e); 
			return listDATA;
		} 
		finally
		{
			connexionH2.closeConnection();
		}		
		return listDATA;
	}

	/**
	 * Appends to lot's own list the lines for descriptions 1 and 2 only, then returns the same
	 * lot. Nothing is cleared first, so calling it twice on one lot adds the rows twice. A lot
	 * with no such lines comes back unchanged.
	 */
	public Lot getNbPiecesEtSurface(Lot lot) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try 
		{
			Connection connect = connexionH2.getConnection("metier");
			
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeQuery(" SELECT DES.DES_NUM, DES_LIB, LDE_VALEUR "
					+" FROM T_DESCRIPTION_DES DES "
					+" JOIN T_LIGNEDESCRIPTION_LDE LDE ON LDE.DES_NUM = DES.DES_NUM "
					+" WHERE DES.DES_NUM IN (1,2) "
					+" AND LOT_NUM = "+lot.getNum()
					);

			while (result.next()) 
			{
				Description description=new Description(result.getInt("DES_NUM"), result.getString("DES_LIB"));
				// The value is taken as read, so it can be null here.
				LigneDescription ligneDescription=new LigneDescription(description, lot, result.getString("LDE_VALEUR"));
				lot.getLesLignesDescription().add(ligneDescription);
			}
		}
		catch(Exception e) 
		{
			ExceptionManager.showException(e); 
			return lot;
		} 
		finally
		{
			connexionH2.closeConnection();
		}
		return lot;
	}
}
