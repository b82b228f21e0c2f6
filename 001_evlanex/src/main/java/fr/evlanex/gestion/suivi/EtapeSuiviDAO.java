/*
 * JDBC access to T_ETAPESUIVI_ETA, which links a step type (ETS_NUM) to a Suivi (SUI_NUM) with a
 * done flag, end date and comment. Each working method opens a "metier" connection through
 * ConnexionH2 and runs one prepared statement. It hands any exception to
 * ExceptionManager.showException and closes the connection in finally, so callers never receive
 * the exception. Only create, update and the Suivi-based getListeObjBy do work; the other DAO
 * methods return null or do nothing. Rows are identified by the pair ETS_NUM and SUI_NUM.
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

public class EtapeSuiviDAO implements DAO<EtapeSuivi> {

	@Override
	public EtapeSuivi create( EtapeSuivi obj ) {

		ConnexionH2 connexionH2 = new ConnexionH2();

		try {

			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect
					.prepareStatement( " INSERT INTO T_ETAPESUIVI_ETA ( " +
							" ETS_NUM, SUI_NUM, ETA_FINIE, ETA_DATEFIN " +
							" ) " +
							" VALUES (?,?, ?, ?) ; ", Statement.RETURN_GENERATED_KEYS );

			// The step type and the Suivi must already carry their numbers. dateFin must be set,
			// since java.sql.Date.valueOf throws on null and the insert is then skipped.
			pstmt.setInt( 1, obj.getEtapeTypeSuivi().getNum() );
			pstmt.setInt( 2, obj.getSuivi().getNum() );
			pstmt.setBoolean( 3, obj.getFinie() );
			pstmt.setDate( 4, java.sql.Date.valueOf( obj.getDateFin() ) );

			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}
		// obj is returned as passed, whether or not the insert succeeded.
		return obj;
	}

	@Override
	public EtapeSuivi find( String code ) {
		return null;
	}

	@Override
	public EtapeSuivi find( int num ) {
		return null;
	}

	@Override
	public EtapeSuivi update( EtapeSuivi obj ) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect.prepareStatement( " UPDATE T_ETAPESUIVI_ETA SET " +
					" ETA_FINIE = ?, ETA_DATEFIN = ?, ETA_COMMENTAIRE = ? " +
					" WHERE ETS_NUM = ? " +
					" AND SUI_NUM = ? " );

			pstmt.setBoolean( 1, obj.getFinie() );
			pstmt.setDate( 2, java.sql.Date.valueOf( obj.getDateFin() ) );
			pstmt.setString( 3, obj.getCommentaire() );
			// The pair (step type number, Suivi number) selects the row. If no row matches,
			// executeUpdate changes nothing and no error is raised.
			pstmt.setInt( 4, obj.getEtapeTypeSuivi().getNum() );
			pstmt.setInt( 5, obj.getSuivi().getNum() );

			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException( e );
		} finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	@Override
	public void delete( EtapeSuivi obj ) {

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
	public List<EtapeSuivi> getListeObj() {
		return null;
	}

	@Override
	public List<EtapeSuivi> getListeObjBy( int num ) {
		return null;
	}
	
	/**
	 * Loads every step of the given Suivi, joined with its step type for label, order and
	 * nbJoursRelance, sorted by ETS_ORDRE. Each EtapeSuivi holds the Suivi instance passed in
	 * rather than a reloaded copy. If an error occurs, the list keeps the rows read so far.
	 */
	public List<EtapeSuivi> getListeObjBy(Suivi suivi) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		List<EtapeSuivi> liste = new ArrayList<>();

		try {
			Connection connect = connexionH2.getConnection( "metier" );
			PreparedStatement pstmt = connect
					.prepareStatement( " SELECT ETA.ETS_NUM, SUI_NUM, ETA_FINIE, ETA_DATEFIN, ETS_LIBELLE, ETS_NBJOURSRELANCE, " +
							" ETS_ORDRE, ETA_COMMENTAIRE " +
							" FROM T_ETAPESUIVI_ETA ETA " +
							" INNER JOIN T_ETAPETYPESUIVI_ETS ETS ON ETS.ETS_NUM = ETA.ETS_NUM " +
							" WHERE SUI_NUM = ? " +
							" ORDER BY ETS_ORDRE " );

			pstmt.setInt( 1, suivi.getNum() );

			ResultSet rs = pstmt.executeQuery();
			while(rs.next()) {
				EtapeSuivi etape = new EtapeSuivi();
				etape.setSuivi( suivi );

				EtapeTypeSuivi etapeTypeSuivi = new EtapeTypeSuivi();
				etapeTypeSuivi.setNum( rs.getInt( "ETS_NUM" ) );
				etapeTypeSuivi.setLibelle( rs.getString( "ETS_LIBELLE" ) );
				etapeTypeSuivi.setOrdre( rs.getInt( "ETS_ORDRE" ) );
				etapeTypeSuivi.setNbJoursRelance( rs.getInt( "ETS_NBJOURSRELANCE" ) );

				etape.setEtapeTypeSuivi( etapeTypeSuivi );

				etape.setFinie( rs.getBoolean( "ETA_FINIE" ) );
				// A null ETA_DATEFIN would throw on toLocalDate and stop reading the remaining
				// rows.
				etape.setDateFin( rs.getDate( "ETA_DATEFIN" ).toLocalDate() );
				etape.setCommentaire( rs.getString( "ETA_COMMENTAIRE" ) );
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
