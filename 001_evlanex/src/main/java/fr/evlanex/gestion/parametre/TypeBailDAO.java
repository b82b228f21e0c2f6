/*
 * Stores and reads TypeBail records in the T_TypeBail_TPB table of the "metier" H2 database, where
 * each row points to a TypeIndice through TPI_Num. Each method opens its own ConnexionH2, runs one
 * SQL statement, passes any exception to ExceptionManager.showException and closes the connection
 * in finally. Because of this, a failure never reaches the caller: the caller gets back the object
 * it passed in, a default TypeBail or a short list. The full reads join T_TypeIndice_TPI to
 * rebuild the TypeIndice, while getListe builds lighter MyIdentifiant rows from the single table.
 */
package fr.evlanex.gestion.parametre;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the shared DAO contract, but find(String), getListeBy and getListeObjBy only throw
 * UnsupportedOperationException, so callers must stick to the numeric and full-list methods.
 */
public class TypeBailDAO implements DAO<TypeBail> {

    public TypeBailDAO() {
    }

    @Override
    public TypeBail create(TypeBail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");

            PreparedStatement pstmt = connect.prepareStatement("INSERT INTO T_TypeBail_TPB (TPB_Lib,TPB_PeriodeQuittancement, TPB_PeriodiciteRevision,TPB_Duree,TPB_PasMajIndicesAuto, TPI_Num, TPB_Relance) values (?,?,?,?,?,?,?) ", PreparedStatement.RETURN_GENERATED_KEYS);

            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getPeriodeQuittancement());
            pstmt.setInt(3, obj.getPeriodiciteRevision());
            pstmt.setInt(4, obj.getDuree());
            // The boolean goes in as an int from isPasMajIndicesAutoInt and is read back with
            // getBoolean in find and getListeObj.
            pstmt.setInt(5, obj.isPasMajIndicesAutoInt());
            pstmt.setInt(6, obj.getLeTypeIndice().getNum());
            pstmt.setInt(7, obj.getRelance());
            pstmt.executeUpdate();

            // RETURN_GENERATED_KEYS on the prepare is what makes this result set hold the new
            // TPB_Num. Without a row here, obj keeps whatever number it had before.
            ResultSet result = pstmt.getGeneratedKeys();
            if (result.next()) {
                obj.setNum(result.getInt(1));
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public TypeBail find(String code) {
        throw new UnsupportedOperationException("Fonction non disponible pour le moment.");    
    }

    @Override
    public TypeBail find(int num) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        TypeBail myTypeBail = new TypeBail();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
		      .executeQuery("SELECT TPB_Num, TPB_Lib, TPB_PeriodeQuittancement, TPB_PeriodiciteRevision, TPB_Relance, " 
				            +" TPB_Duree, TPB_PasMajIndicesAuto, "
				            +"TPI.TPI_Num AS TPI_Num, TPI_Lib FROM T_TypeBail_TPB TPB "
				            +"JOIN T_TypeIndice_TPI TPI ON TPI.TPI_Num = TPB.TPI_Num WHERE TPB_Num="+num);
            if (result.next()) {
                // Constructor order is num, label, quittancement period, revision periodicity,
                // duration, no-auto-update flag, TypeIndice, relance. getListeObj relies on the
                // same order.
                myTypeBail = new TypeBail(num,
                                          result.getString("TPB_Lib"),
						   				  result.getString("TPB_PeriodeQuittancement"),
						   				  result.getInt("TPB_PeriodiciteRevision"),
                                          result.getInt("TPB_Duree"),
                                          result.getBoolean("TPB_PasMajIndicesAuto"),
			 			   				  new TypeIndice(result.getInt("TPI_Num"), result.getString("TPI_Lib")),
							 			  result.getInt("TPB_Relance")
							 		   );
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return myTypeBail;
    }

    @Override
    public TypeBail update(TypeBail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            PreparedStatement pstmt = connect.prepareStatement("UPDATE T_TypeBail_TPB SET TPB_Lib=?, TPB_PeriodeQuittancement=?,  TPB_PeriodiciteRevision=?, TPB_Duree=?, TPB_PasMajIndicesAuto=?, TPB_Relance=?, TPI_Num=? WHERE TPB_Num=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            pstmt.setString(1, obj.getLib());
            pstmt.setString(2, obj.getPeriodeQuittancement());
            pstmt.setInt(3, obj.getPeriodiciteRevision());            
            pstmt.setInt(4, obj.getDuree());
            pstmt.setInt(5, obj.isPasMajIndicesAutoInt());
            pstmt.setInt(6, obj.getRelance());
            pstmt.setInt(7, obj.getLeTypeIndice().getNum());
            pstmt.setInt(8, obj.getNum());

            pstmt.executeUpdate();
             
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return obj;
    }

    @Override
    public void delete(TypeBail obj) {
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY).executeUpdate("DELETE FROM T_TypeBail_TPB WHERE TPB_Num= " + obj.getNum());
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
    }

    @Override
    public List<MyIdentifiant> getListe() {
        List<MyIdentifiant> listDATA = new ArrayList<>();
        ConnexionH2 connexionH2 = new ConnexionH2();
        try {
            Connection connect = connexionH2.getConnection("metier");
            ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
            			  			  .executeQuery("SELECT TPB_Num, TPB_Lib, TPB_PeriodeQuittancement, TPI_Num FROM T_TypeBail_TPB ORDER BY TPB_LIB");
            while (result.next()) {
				MyIdentifiant myIdTypeBail = new MyIdentifiant();
				myIdTypeBail.setTpbNum(result.getInt("TPB_Num"));
				myIdTypeBail.setPeriodeQuittancement(result.getString("TPB_PeriodeQuittancement"));
				myIdTypeBail.setAffichage(result.getString("TPB_Lib"));
				myIdTypeBail.setTpiNum(result.getInt("TPI_Num"));
				listDATA.add(myIdTypeBail);
            }
        } catch (Exception e) {
            ExceptionManager.showException(e);
        } finally {
            connexionH2.closeConnection();
        }
        return listDATA;
    }
    
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<TypeBail> getListeObj() {
		List<TypeBail> listDATA = new ArrayList<>();
		TypeBail myTypeBail = new TypeBail();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery("SELECT TPB_Num, TPB_Lib, TPB_PeriodeQuittancement, TPB_Relance, TPB_PeriodiciteRevision, " 

					+ " TPB_Duree, TPB_PasMajIndicesAuto, " + "TPI.TPI_Num AS TPI_Num, TPI_Lib FROM T_TypeBail_TPB TPB "
							+ "JOIN T_TypeIndice_TPI TPI ON TPI.TPI_Num = TPB.TPI_Num ORDER BY TPB_Lib");
			while (result.next()) {
				myTypeBail = new TypeBail(result.getInt("TPB_Num"), result.getString("TPB_Lib"),
						result.getString("TPB_PeriodeQuittancement"), result.getInt("TPB_PeriodiciteRevision"),
						result.getInt("TPB_Duree"), result.getBoolean("TPB_PasMajIndicesAuto"),
						new TypeIndice(result.getInt("TPI_Num"), result.getString("TPI_Lib")),
						result.getInt("TPB_Relance"));
				listDATA.add(myTypeBail);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return listDATA;
	}

	@Override
	public List<TypeBail> getListeObjBy(int num) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
    
}
