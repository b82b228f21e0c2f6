/*
 * Reads person rows from T_PERSONNE_PER over a PostgreSQL connection and turns them into Client
 * objects. Each public method opens its own ConnexionPostGre, runs one prepared query and closes
 * the connection in finally, so no connection is shared between calls. Any exception is passed to
 * ExceptionManager.showException and swallowed. Callers then get false, an empty list or null
 * instead of an error. The three full selects map their rows through getClient, which needs all 22
 * selected columns.
 */
package fr.evlanex.app.client;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionPostGre;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ClientDAO {
	
	/**
	 * True when at least one row matches both the agenda id and the password. The selected columns
	 * are never read; only the existence of a row counts. A failed query also gives false.
	 */
	public boolean login(String idAgenda, String mdp) {
		ConnexionPostGre connexionPostGre = new ConnexionPostGre();
		boolean connection = false;
		try {
			Connection connect = connexionPostGre.getConnection();
			PreparedStatement pstmt = connect.prepareStatement(
						  " SELECT PER_NOM, PER_PRENOM, PER_SOCIETE "
						+ " FROM T_PERSONNE_PER "
						+ " WHERE PER_IDAGENDA = ? "
						+ " AND PER_MDP = ? ");
			pstmt.setString(1, idAgenda);
			pstmt.setString(2, mdp);
			ResultSet rs = pstmt.executeQuery();
			
			if (rs.next()) {
				connection = true;
			}
		}  catch (Exception e) {
			ExceptionManager.showException(e);		
		} finally {
			connexionPostGre.closeConnection();
		}
		return connection;
	}
	
	/**
	 * Returns only rows of the given type that have PER_SERVEUR false and PER_MAJ true, sorted by
	 * agenda id. The type is upper-cased before binding, so "pro" matches "PRO". A null type
	 * throws inside the try, so the error is shown and an empty list is returned.
	 */
	public List<Client> getListe(String typePersonne) {
		ConnexionPostGre connexionPostGre = new ConnexionPostGre();
		List<Client> liste = new ArrayList<>();
		try {
			Connection connect = connexionPostGre.getConnection();
			
			PreparedStatement pstmt = connect.prepareStatement(
						  " SELECT PER_IDAGENDA, PER_NOM, PER_PRENOM, PER_SOCIETE, PER_MDP, PER_LICENCE, PER_NBLOTS, "
						+ " PER_VERSION, PER_TEL, PER_MAIL, PER_RECUPDONNEES, PER_RESEAU, PER_NBPOSTES, "
						+ " PER_DEPLOIEMENT, PER_COMMENTAIRE, PER_SERVEUR, PER_MAJ, PER_ORIGINE, PER_ETATPERSO, "
						+ " PER_TYPE, PER_MAIL2, PER_MDPCLE "
						+ " FROM T_PERSONNE_PER "
						+ " WHERE PER_TYPE = ? "
						+ " AND PER_SERVEUR = FALSE "
						+ " AND PER_MAJ = TRUE "
						+ " ORDER BY PER_IDAGENDA ");
			
			pstmt.setString(1, typePersonne.toUpperCase());
			ResultSet rs = pstmt.executeQuery();
			
			while(rs.next()) {
				Client cli = getClient(rs);				
				liste.add(cli);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);		
		} finally {
			connexionPostGre.closeConnection();
		}
		return liste;
	}
	
	/**
	 * Returns the first matching row mapped by getClient, or null when no row matches or the query
	 * fails.
	 */
	public Client find(String idagenda) {
		ConnexionPostGre connexionPostGre = new ConnexionPostGre();
		Client cli = null;
		try {
			Connection connect = connexionPostGre.getConnection();
			PreparedStatement pstmt = connect.prepareStatement(
						  " SELECT PER_IDAGENDA, PER_NOM, PER_PRENOM, PER_SOCIETE, PER_MDP, PER_LICENCE, PER_NBLOTS, "
						+ " PER_VERSION, PER_TEL, PER_MAIL, PER_RECUPDONNEES, PER_RESEAU, PER_NBPOSTES, "
						+ " PER_DEPLOIEMENT, PER_COMMENTAIRE, PER_SERVEUR, PER_MAJ, PER_ORIGINE, PER_ETATPERSO, "
						+ " PER_TYPE, PER_MAIL2, PER_MDPCLE "
						+ " FROM T_PERSONNE_PER "
						+ " WHERE PER_IDAGENDA = ? ");
			
			pstmt.setString(1, idagenda);
			ResultSet rs = pstmt.executeQuery();
			
			if(rs.next()) {
				cli = getClient(rs);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);		
		} finally {
			connexionPostGre.closeConnection();
		}
		return cli;
	}	
	
	/**
	 * Returns every row with no filter, ordered by agenda id.
	 */
	public List<Client> getListe() {
		ConnexionPostGre connexionPostGre = new ConnexionPostGre();
		List<Client> liste = new ArrayList<>();
		try {
			Connection connect = connexionPostGre.getConnection();
			PreparedStatement pstmt = connect.prepareStatement(
						  " SELECT PER_IDAGENDA, PER_NOM, PER_PRENOM, PER_SOCIETE, PER_MDP, PER_LICENCE, PER_NBLOTS, "
						+ " PER_VERSION, PER_TEL, PER_MAIL, PER_RECUPDONNEES, PER_RESEAU, PER_NBPOSTES, "
						+ " PER_DEPLOIEMENT, PER_COMMENTAIRE, PER_SERVEUR, PER_MAJ, PER_ORIGINE, PER_ETATPERSO, "
						+ " PER_TYPE, PER_MAIL2, PER_MDPCLE "
						+ " FROM T_PERSONNE_PER "
						+ " ORDER BY PER_IDAGENDA ");
			
			ResultSet rs = pstmt.executeQuery();
			
			while(rs.next()) {
				Client cli = getClient(rs);				
				liste.add(cli);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);		
		} finally {
			connexionPostGre.closeConnection();
		}
		return liste;
	}
	
	/**
	 * Copies the current row into a new Client. A missing column throws, and the calling method's
	 * catch handles it.
	 */
	private Client getClient(ResultSet rs) throws Exception {
		Client cli = new Client();

		cli.setIdAgenda(rs.getInt("PER_IDAGENDA"));
		cli.setNom(rs.getString("PER_NOM"));
		cli.setPrenom(rs.getString("PER_PRENOM"));
		cli.setSociete(rs.getString("PER_SOCIETE"));
		cli.setMdp(rs.getString("PER_MDP"));
		cli.setLicence(rs.getString("PER_LICENCE"));
		cli.setNbLots(rs.getInt("PER_NBLOTS"));
		cli.setVersion(rs.getString("PER_VERSION"));
		cli.setTel(rs.getString("PER_TEL"));
		cli.setMail(rs.getString("PER_MAIL"));
		// These four flags are true only when the column text is exactly "t". Any other text, and
		// SQL NULL, gives false, so the Booleans are never null.
		cli.setRecupDonnees("t".equals(rs.getString("PER_RECUPDONNEES")));
		cli.setReseau("t".equals(rs.getString("PER_RESEAU")));
		cli.setNbPostes(rs.getInt("PER_NBPOSTES"));
		cli.setDeploiement(rs.getString("PER_DEPLOIEMENT"));
		cli.setCommentaire(rs.getString("PER_COMMENTAIRE"));
		cli.setServeur("t".equals(rs.getString("PER_SERVEUR")));
		cli.setMaj("t".equals(rs.getString("PER_MAJ")));
		cli.setOrigine(rs.getString("PER_ORIGINE"));
		// getBoolean returns false for SQL NULL, which keeps etatPerso non-null for getEtatString.
		cli.setEtatPerso(rs.getBoolean("PER_ETATPERSO"));
		cli.setType(rs.getString("PER_TYPE"));
		// A NULL second mail becomes an empty string, while the other text columns keep null.
		if (rs.getString("PER_MAIL2") != null) {
			cli.setMail2(rs.getString("PER_MAIL2"));
		} else {
			cli.setMail2("");
		}
		cli.setMdpCle(rs.getString("PER_MDPCLE"));
		
		return cli;
	}
}
