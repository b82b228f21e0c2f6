/*
 * JDBC access to T_ETAPETYPESUIVI_ETS, the step templates of a TypeSuivi (TSU_NUM), each with a
 * label, an nbJoursRelance count and an order. Every working method opens a "metier" connection
 * through ConnexionH2 and runs a single prepared statement. It reports any exception through
 * ExceptionManager.showException and closes the connection in finally, so callers never receive
 * the exception. create, find by number, update, delete and getListeObjBy are implemented; the
 * remaining methods return null. The readers join T_TYPESUIVI_TSU, so each EtapeTypeSuivi comes
 * back with a TypeSuivi holding its number and label.
 */
package fr.evlanex.gestion.suivi;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class EtapeTypeSuiviDAO implements DAO<EtapeTypeSuivi> {

	@Override
	public EtapeTypeSuivi create( EtapeTypeSuivi obj ) {

		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect
					.prepareStatement( " INSERT INTO T_ETAPETYPESUIVI_ETS ( " +
							" ETS_LIBELLE, ETS_NBJOURSRELANCE, ETS_ORDRE, TSU_NUM " +
							" ) " +
							" VALUES (?,?,?,?) ", Statement.RETURN_GENERATED_KEYS );

			pstmt.setString( 1, obj.getLibelle() );
			pstmt.setInt( 2, obj.getNbJoursRelance() );
			pstmt.setInt( 3, obj.getOrdre() );
			// typeSuivi must be set with its number; a null typeSuivi throws before the insert
			// runs.
			pstmt.setInt( 4, obj.getTypeSuivi().getNum() );

			pstmt.executeUpdate();
			// The generated key is copied into obj, so a later update or delete on the same object
			// targets the new row. If no key comes back, num keeps its previous value.
			ResultSet result = pstmt.getGeneratedKeys();
			if(result.next()) {
				obj.setNum( result.getInt( 1 ) );
			}

		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public EtapeTypeSuivi find( String code ) {
		return null;
	}

	@Override
	public EtapeTypeSuivi find( int num ) {
		// etape stays null when no row has this number or an error occurs, so callers must test
		// for null.
		EtapeTypeSuivi etape = null;
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect.prepareStatement( " SELECT ETS_NUM, ETS_LIBELLE, ETS_NBJOURSRELANCE, ETS_ORDRE," +
					"TSU.TSU_NUM, TSU_LIBELLE " +
					" FROM T_ETAPETYPESUIVI_ETS ETS " +
					" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = ETS.TSU_NUM " +
					" WHERE ETS_NUM = ? " );

			pstmt.setInt( 1, num );

			ResultSet rs = pstmt.executeQuery();
			if(rs.next()) {
				etape = new EtapeTypeSuivi();
				// num comes from the argument rather than the result column; the WHERE clause
				// makes both equal.
				etape.setNum( num );
				etape.setLibelle( rs.getString( "ETS_LIBELLE" ) );
				etape.setOrdre( rs.getInt( "ETS_ORDRE" ) );
				etape.setNbJoursRelance( rs.getInt( "ETS_NBJOURSRELANCE" ) );

				TypeSuivi type = new TypeSuivi();
				type.setNum( rs.getInt( "TSU_NUM" ) );
				type.setLibelle( rs.getString( "TSU_LIBELLE" ) );
				etape.setTypeSuivi( type );
			}
		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}
		return etape;
	}

	@Override
	public EtapeTypeSuivi update( EtapeTypeSuivi obj ) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect
					.prepareStatement( " UPDATE T_ETAPETYPESUIVI_ETS SET " +
							" ETS_LIBELLE = ?, ETS_NBJOURSRELANCE = ?, ETS_ORDRE = ?, TSU_NUM = ? " +
							" WHERE ETS_NUM = ? ;" );

			pstmt.setString( 1, obj.getLibelle() );
			pstmt.setInt( 2, obj.getNbJoursRelance() );
			pstmt.setInt( 3, obj.getOrdre() );
			pstmt.setInt( 4, obj.getTypeSuivi().getNum() );
			// The row is picked by obj.getNum(), so obj must come from create or find. Every other
			// column, including the owning TSU_NUM, is overwritten from obj.
			pstmt.setInt( 5, obj.getNum() );

			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	@Override
	public void delete( EtapeTypeSuivi obj ) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect.prepareStatement( " DELETE FROM T_ETAPETYPESUIVI_ETS " +
					" WHERE ETS_NUM = ? " );
			// Deletion is by ETS_NUM only; an unknown number changes no row and raises no error.
			pstmt.setInt( 1, obj.getNum() );
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}

	}

	@Override
	public List<MyIdentifiant> getListe() {
		return null;
	}

	@Override
	public List<MyIdentifiant> getListeBy( int num ) {
		return null;
	}

	@Override
	public List<EtapeTypeSuivi> getListeObj() {
		return null;
	}

	/**
	 * Here num is a TSU_NUM. The method returns that type's steps in ascending ETS_ORDRE, and an
	 * unknown type gives an empty list. If an error occurs, the rows read so far are returned.
	 */
	@Override
	public List<EtapeTypeSuivi> getListeObjBy( int num ) {

		List<EtapeTypeSuivi> liste = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect
					.prepareStatement( " SELECT ETS_NUM, ETS_LIBELLE, ETS_NBJOURSRELANCE, ETS_ORDRE, TSU.TSU_NUM, TSU_LIBELLE " +
							" FROM T_ETAPETYPESUIVI_ETS ETS " +
							" INNER JOIN T_TYPESUIVI_TSU TSU ON TSU.TSU_NUM = ETS.TSU_NUM " +
							" WHERE TSU.TSU_NUM = ? " +
							" ORDER BY ETS_ORDRE ASC " );

			pstmt.setInt( 1, num );
			ResultSet rs = pstmt.executeQuery();
			// Each row becomes a new EtapeTypeSuivi with its own TypeSuivi copy, so steps of the
			// same type do not share one TypeSuivi instance.
			while(rs.next()) {
				EtapeTypeSuivi etape = new EtapeTypeSuivi();
				etape.setNum( rs.getInt( "ETS_NUM" ) );
				etape.setLibelle( rs.getString( "ETS_LIBELLE" ) );
				etape.setOrdre( rs.getInt( "ETS_ORDRE" ) );
				etape.setNbJoursRelance( rs.getInt( "ETS_NBJOURSRELANCE" ) );

				TypeSuivi type = new TypeSuivi();
				type.setNum( rs.getInt( "TSU_NUM" ) );
				type.setLibelle( rs.getString( "TSU_LIBELLE" ) );
				etape.setTypeSuivi( type );

				liste.add( etape );
			}

		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}

		return liste;
	}
}
