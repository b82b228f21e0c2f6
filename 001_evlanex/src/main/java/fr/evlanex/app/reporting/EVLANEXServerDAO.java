/*
 * Checks a login by looking for a person row whose agenda id and password both match, using a
 * prepared statement. Any error is passed to ExceptionManager and the method returns false. The
 * connection is closed whether or not the query succeeds.
 */
package fr.evlanex.app.reporting;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionPostGre;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class EVLANEXServerDAO {
	
	public boolean login(int idAgenda, String mdp) {
		ConnexionPostGre connexionPostGre = new ConnexionPostGre();

		boolean connection = false;
		try {
			Connection connect = connexionPostGre.getConnection();
			PreparedStatement pstmt = connect.prepareStatement("SELECT PER_Nom, PER_Prenom, PER_Societe FROM T_PERSONNE_PER WHERE PER_IdAgenda = ? AND PER_mdp = ?");
			pstmt.setInt(1, idAgenda);
			pstmt.setString(2, mdp);
			
			ResultSet rs = pstmt.executeQuery();
			
			// Only the existence of a row matters; the selected columns are not read.
			if(rs.next()) {
				connection = true;
			}
			
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionPostGre.closeConnection();
		}

		return connection;
	}
}
