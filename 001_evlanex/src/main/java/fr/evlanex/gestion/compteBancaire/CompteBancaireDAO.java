/*
 * Stores CompteBancaire rows in T_CompteBancaire_COM, each linked to a person through PER_Num.
 * Every database method opens its own "metier" connection via a fresh ConnexionH2, closes it in
 * finally, and hands errors to ExceptionManager.showException instead of throwing them. find by
 * number searches by person number and rebuilds both the account and a full Personne, with its
 * Qualite and TypePaiement, from one joined query. find by code, getListeObj and getListeObjBy
 * throw UnsupportedOperationException, while getListe and getListeBy return null.
 */
package fr.evlanex.gestion.compteBancaire;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;
import fr.evlanex.gestion.personne.Personne;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

public class CompteBancaireDAO implements DAO<CompteBancaire> {

	@Override
	public CompteBancaire create(CompteBancaire obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = null;

			// RETURN_GENERATED_KEYS lets the COM_Num chosen by the database be copied back into
			// obj.
			pstmt = connect.prepareStatement(
					"INSERT INTO T_CompteBancaire_COM (COM_NumCompte, COM_TitulaireCompte, COM_Banque, COM_CodeBanque, "
					+ "COM_CodeGuichet,COM_CleRIB, COM_IBAN, COM_BIC, PER_Num) VALUES(?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);

			pstmt.setString(1, obj.getNumCompte());
			pstmt.setString(2, obj.getTitulaireCompte());
			pstmt.setString(3, obj.getBanque());
			pstmt.setString(4, obj.getCodeBanque());
			pstmt.setString(5, obj.getCodeGuichet());
			pstmt.setString(6, obj.getCleRIB());
			pstmt.setString(7, obj.getIBAN());
			pstmt.setString(8, obj.getBIC());
			// A null laPersonne makes this line throw a NullPointerException, which the catch
			// reports, and no row is inserted.
			pstmt.setInt(9, obj.getLaPersonne().getNum());

			pstmt.executeUpdate();

			ResultSet result = pstmt.getGeneratedKeys();

			// Without a returned key, num keeps its earlier value.
			if (result.next())
				obj.setNum(result.getInt(1));

			// On success the connection is closed here and closeConnection then runs again in
			// finally. Only the finally call covers failures.
			connexionH2.closeConnection();

		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		} finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	@Override
	public CompteBancaire find(String code) {
		// Lookup by code is not available; every call throws.
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public CompteBancaire find(int perNum) {
		// The argument is a person number, not an account number, and the result stays null when
		// no row matches or the query fails.
		CompteBancaire compteBancaire = null;
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = null;

			// The inner joins mean a person lacking a matching Qualite, TypePaiement or account
			// row yields no result and so null. A person with several accounts gives several rows,
			// of which only the first is read.
			pstmt = connect.prepareStatement(
					"SELECT COM_Num, COM_NumCompte, COM_TitulaireCompte, COM_Banque, "
					+ "COM_CodeBanque, COM_CodeGuichet, COM_CleRIB, COM_IBAN, COM_BIC, PER_IdSociete, "
					+ "PER_Nom, PER_Prenom, PER_Profession, PER_SiretTVA, PER_LieuNaissance, "
					+ "PER_Adresse1, PER_Adresse2, PER_Adresse3, PER_CP, PER_Ville, PER_Pays, "
					+ "PER_Tel1, PER_Tel2, PER_Tel3, PER_Tel4, PER.PER_LABELTEL1, "
					+ "PER.PER_LABELTEL2, PER.PER_LABELTEL3, PER.PER_LABELTEL4, PER_Email1, "
					+ "PER_Email2, PER_Email3, PER_Email4, PER_Remarque, PER_Dossier, "
					+ "PER_DateNaissance, PER.QUA_Num AS QUA_Num, QUA.QUA_Lib, QUA.QUA_LibLong, "
					+ "PER.TPP_Num AS TPP_Num, TPP_Lib, TPP_Pos, TPP_Type "
					+ "FROM T_Personne_PER PER "
					+ "INNER JOIN T_Qualite_QUA QUA ON QUA.QUA_Num = PER.QUA_Num "
					+ "INNER JOIN T_TypePaiement_TPP TPP ON TPP.TPP_Num = PER.TPP_Num "
					+ "INNER JOIN T_CompteBancaire_COM COM ON COM.PER_Num = PER.PER_Num "
					+ "WHERE PER.PER_Num =?");

			pstmt.setInt(1, perNum);

			ResultSet result = pstmt.executeQuery();

			if (result.next()) {
				Personne personne = new Personne();
				compteBancaire = new CompteBancaire(result.getInt("COM_Num"), result.getString("COM_NumCompte"),
						result.getString("COM_TitulaireCompte"), result.getString("COM_Banque"),
						result.getString("COM_CodeBanque"), result.getString("COM_CodeGuichet"),
						result.getString("COM_CleRIB"), result.getString("COM_IBAN"), 
						result.getString("COM_BIC"), personne);
				// The Personne is built with perNum as its number, Qualite and TypePaiement from
				// the joined QUA_ and TPP_ columns, and a new empty Agence instead of one read
				// from the database. The date is checked first because getDate returns null for
				// SQL NULL, and calling toLocalDate on that would throw.
				compteBancaire.setLaPersonne(new Personne(result.getString("PER_IdSociete"), perNum,
						result.getString("PER_Nom"), result.getString("PER_Prenom"), result.getString("PER_Profession"),
						result.getString("PER_SiretTVA"), result.getString("PER_LieuNaissance"),
						result.getString("PER_Adresse1"), result.getString("PER_Adresse2"),
						result.getString("PER_Adresse3"), result.getString("PER_CP"), result.getString("PER_Ville"),
						result.getString("PER_Pays"), result.getString("PER_Tel1"), result.getString("PER_Tel2"),
						result.getString("PER_Tel3"), result.getString("PER_Tel4"), result.getString("PER_LABELTEL1"),
						result.getString("PER_LABELTEL2"), result.getString("PER_LABELTEL3"),
						result.getString("PER_LABELTEL4"), result.getString("PER_Email1"),
						result.getString("PER_Email2"), result.getString("PER_Email3"), result.getString("PER_Email4"),
						result.getString("PER_Remarque"), result.getString("PER_Dossier"),
						result.getDate("PER_DateNaissance") == null ? null : result.getDate("PER_DateNaissance").toLocalDate(),
						new Qualite(result.getInt("QUA_Num"), result.getString("QUA_Lib"), result.getString("QUA_LibLong")),
						new TypePaiement(result.getInt("TPP_Num"), result.getString("TPP_Lib"),
								result.getInt("TPP_Pos"), result.getString("TPP_Type")),
						new Agence()));
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return compteBancaire;
	}

	@Override
	public CompteBancaire update(CompteBancaire obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
					"UPDATE T_CompteBancaire_COM SET COM_NumCompte=?, "
					+ "COM_TitulaireCompte=?, COM_Banque=?, COM_CodeBanque=?, COM_CodeGuichet=?, "
					+ "COM_CleRIB=?, COM_IBAN=?, COM_BIC=?, PER_Num=? WHERE COM_Num=?",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			pstmt.setString(1, obj.getNumCompte());
			pstmt.setString(2, obj.getTitulaireCompte());
			pstmt.setString(3, obj.getBanque());
			pstmt.setString(4, obj.getCodeBanque());
			pstmt.setString(5, obj.getCodeGuichet());
			pstmt.setString(6, obj.getCleRIB());
			pstmt.setString(7, obj.getIBAN());
			pstmt.setString(8, obj.getBIC());
			// PER_Num is rewritten too, so an update can move the account to another person.
			// laPersonne must not be null.
			pstmt.setInt(9, obj.getLaPersonne().getNum());
			// The row is chosen by COM_Num from obj. If nothing matches, no row changes and no
			// error is reported.
			pstmt.setInt(10, obj.getNum());

			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	@Override
	public void delete(CompteBancaire obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");

			// The statement text is built from the int account number: num 12 gives "DELETE FROM
			// T_CompteBancaire_COM WHERE COM_Num = 12".
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeUpdate("DELETE FROM T_CompteBancaire_COM WHERE COM_Num = " + obj.getNum());

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
	}

	@Override
	public List<MyIdentifiant> getListe() {
		// Always null; callers must check before use.
		return null;
	}

	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		// Always null, whatever num is passed.
		return null;
	}

	@Override
	public List<CompteBancaire> getListeObj() {
		// Listing all accounts is not available; every call throws.
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public List<CompteBancaire> getListeObjBy(int num) {
		// Filtered listing is not available either; every call throws.
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}
}
