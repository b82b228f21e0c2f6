/*
 * Reads and writes person records in the metier H2 database through ConnexionH2, plus one lookup
 * in the Compta database. Each method opens its own ConnexionH2, runs its statements, hands any
 * exception to ExceptionManager.showException instead of throwing, and closes the connection in
 * finally. So on failure callers get whatever the method held at that point: false, null, the
 * unchanged object, a partial list or a partial code. Removal is either a soft archive through
 * PER_ACTIF, undone by desarchiver, or a hard delete of the person and its bank accounts. Two
 * getCode variants compute a new four-digit code checked against the owner, supplier and insurer
 * tables.
 */
package fr.evlanex.gestion.personne;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.gestion.agence.Agence;
import fr.evlanex.gestion.agence.AgenceController;
import fr.evlanex.gestion.parametre.CategoriePersonne;
import fr.evlanex.gestion.parametre.Qualite;
import fr.evlanex.gestion.parametre.TypePaiement;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonneDAO implements DAO<Personne> {

	
	
	
	
	/**
	 * Queries the Compta database, not metier. Ledger lines are joined to the chart of accounts
	 * and filtered on the account's PER_NUM, so a single ledger line on any account linked to this
	 * person is enough for true. A failed query is reported and yields false.
	 */
	public boolean presentEnCompta(Personne obj) {
		// Renvoie TRUE si le compte existe déjà en comptabilité
		boolean retour = false;
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("Compta");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(" SELECT LEC.LEC_NUM " +
							" FROM T_LIGNEECRITURE_LEC LEC " +
							" JOIN T_PLANCOMPTABLE_PCO PCO ON PCO.PCO_NUM = LEC.PCO_NUM " +
							" WHERE PCO.PER_NUM = "+ obj.getNum());
			if ( result.next() ) {
				retour = true;
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return retour;
	}

	/**
	 * Inserts every column except PER_NUM, which the database generates and which is copied back
	 * with setNum; the returned object is the same instance. The agency comes from
	 * AgenceController.getAgence(), the current agency, not from obj.getAgence(), whereas update
	 * writes obj.getAgence().
	 */
	@Override
	public Personne create(Personne obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" INSERT INTO T_PERSONNE_PER ( "
					+ " PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_DATENAISSANCE, "
					+ " PER_LIEUNAISSANCE, PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, "
					+ " PER_TEL1, PER_TEL2, PER_TEL3, PER_TEL4, PER_EMAIL1, PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, "
					+ " PER_REMARQUE, PER_DOSSIER, QUA_NUM, TPP_NUM, AGE_NUM, PER_ACTIF, PER_NOMNAISSANCE, "
					+ " PER_PERPRINCIPALE, PER_LABELTEL1, PER_LABELTEL2, PER_LABELTEL3, PER_LABELTEL4 "
					+ " ) "
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, obj.getIdSociete());
			pstmt.setString(2, obj.getNom());
			pstmt.setString(3, obj.getPrenom());
			pstmt.setString(4, obj.getProfession());
			pstmt.setString(5, obj.getSiretTVA());
			pstmt.setDate  (6, Date.valueOf(obj.getDateNaissance()));
			pstmt.setString(7, obj.getLieuNaissance());
			pstmt.setString(8, obj.getAdresse1());
			pstmt.setString(9, obj.getAdresse2());
			pstmt.setString(10, obj.getAdresse3());
			pstmt.setString(11, obj.getCP());
			pstmt.setString(12, obj.getVille());
			pstmt.setString(13, obj.getPays());
			pstmt.setString(14, obj.getTel1());
			pstmt.setString(15, obj.getTel2());
			pstmt.setString(16, obj.getTel3());
			pstmt.setString(17, obj.getTel4());
			pstmt.setString(18, obj.getEmail1());
			pstmt.setString(19, obj.getEmail2());
			pstmt.setString(20, obj.getEmail3());
			pstmt.setString(21, obj.getEmail4());
			pstmt.setString(22, obj.getRemarque());
			pstmt.setString(23, obj.getDossier());
			pstmt.setInt(24, obj.getQualite().getNum());
			pstmt.setInt(25, obj.getTypePaiement().getNum());
			pstmt.setInt(26, AgenceController.getAgence().getNum() );
			pstmt.setBoolean(27, obj.isActif());
			pstmt.setString(28, obj.getNomNaissance());
			// A principal person whose number is 0 counts as no principal, so the column gets SQL
			// NULL rather than a reference to 0.
			if (obj.getPersonnePrincipale() != null && obj.getPersonnePrincipale().getNum() != 0 ) {
				pstmt.setInt(29, obj.getPersonnePrincipale().getNum());
			} else {
				pstmt.setNull(29, Types.NULL);
			}
			pstmt.setString(30, obj.getLabelTel1());
			pstmt.setString(31, obj.getLabelTel2());
			pstmt.setString(32, obj.getLabelTel3());
			pstmt.setString(33, obj.getLabelTel4());
			
			pstmt.executeUpdate();
			// Only the first generated key is read. If the insert fails, the exception skips this
			// step and obj keeps its previous number.
			ResultSet result = pstmt.getGeneratedKeys();
			if ( result.next() ) {
				obj.setNum(result.getInt(1));
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		
		return obj;

		
		
	}

	/**
	 * Returns only an active row, so archived persons yield null. Rows whose QUA_NUM, TPP_NUM or
	 * CTP_NUM has no match also yield null, because all three joins are inner. Qualité, type de
	 * paiement and catégorie are rebuilt from the joined columns rather than loaded separately.
	 */
	@Override
	public Personne find(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Personne per = null;
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_PROFESSION, PER_SIRETTVA, PER_LIEUNAISSANCE, "
					+ " PER_ADRESSE1, PER_ADRESSE2, PER_ADRESSE3, PER_CP, PER_VILLE, PER_PAYS, PER_TEL1, PER_TEL2, "
					+ " PER_TEL3, PER_TEL4, PER_LABELTEL1, PER_LABELTEL2, PER_LABELTEL3, PER_LABELTEL4, PER_EMAIL1, "
					+ " PER_EMAIL2, PER_EMAIL3, PER_EMAIL4, PER_REMARQUE, PER_DOSSIER, PER_DATENAISSANCE, "
					+ " PER_NOMNAISSANCE, CTP.CTP_NUM, CTP_LIB, PER.QUA_NUM AS QUA_NUM, QUA.QUA_LIB, "
					+ " QUA.QUA_LIBLONG, PER.TPP_NUM AS TPP_NUM, TPP_LIB, TPP_POS, TPP_TYPE, AGE_NUM "
					+ " FROM T_PERSONNE_PER PER "
					+ " INNER JOIN T_QUALITE_QUA QUA ON QUA.QUA_NUM = PER.QUA_NUM "
					+ " INNER JOIN T_TYPEPAIEMENT_TPP TPP ON TPP.TPP_NUM = PER.TPP_NUM "
					+ " INNER JOIN T_CATEGORIEPERSONNE_CTP CTP ON CTP.CTP_NUM = PER.CTP_NUM "
					+ " WHERE PER_NUM = ? "
					+ " AND PER_ACTIF = TRUE ");
			
			pstmt.setInt(1, num);
			
			ResultSet rs = pstmt.executeQuery();
			
			if (rs.next()) {				
				per = new Personne();
				per.setIdSociete( rs.getString("PER_IDSOCIETE") );
				per.setNum ( num );
				per.setNom ( rs.getString("PER_NOM") );
				per.setPrenom ( rs.getString("PER_PRENOM") );
				per.setProfession ( rs.getString("PER_PROFESSION") );
				per.setSiretTVA ( rs.getString("PER_SIRETTVA") );
				per.setLieuNaissance ( rs.getString("PER_LIEUNAISSANCE") );
				per.setAdresse1 ( rs.getString("PER_ADRESSE1") );
				per.setAdresse2 ( rs.getString("PER_ADRESSE2") );
				per.setAdresse3 ( rs.getString("PER_ADRESSE3") );
				per.setCP ( rs.getString("PER_CP") );
				per.setVille ( rs.getString("PER_VILLE") );
				per.setPays ( rs.getString("PER_PAYS") );
				per.setTel1 ( rs.getString("PER_TEL1") );
				per.setTel2 ( rs.getString("PER_TEL2") );
				per.setTel3 ( rs.getString("PER_TEL3") );
				per.setTel4 ( rs.getString("PER_TEL4") );
				per.setLabelTel1(rs.getString("PER_LABELTEL1"));
				per.setLabelTel2(rs.getString("PER_LABELTEL2"));
				per.setLabelTel3(rs.getString("PER_LABELTEL3"));
				per.setLabelTel4(rs.getString("PER_LABELTEL4"));
				per.setEmail1 ( rs.getString("PER_EMAIL1") );
				per.setEmail2 ( rs.getString("PER_EMAIL2") );
				per.setEmail3 ( rs.getString("PER_EMAIL3") );
				per.setEmail4 ( rs.getString("PER_EMAIL4") );
				per.setRemarque ( rs.getString("PER_REMARQUE") );
				per.setDossier ( rs.getString("PER_DOSSIER") );
				// getDate returns null for a NULL column, so a missing birth date stays null
				// instead of failing in toLocalDate.
				per.setDateNaissance ( rs.getDate("PER_DATENAISSANCE") == null ? null : rs.getDate("PER_DATENAISSANCE").toLocalDate() );
				
				Qualite qua = new Qualite();
				qua.setNum( rs.getInt("QUA_NUM"));
				qua.setLib( rs.getString("QUA_LIB"));
				qua.setLibLong( rs.getString("QUA_LIBLONG"));
				per.setQualite( qua );
				
				TypePaiement tpp = new TypePaiement();
				tpp.setNum( rs.getInt("TPP_NUM"));
				tpp.setLib( rs.getString("TPP_LIB"));
				tpp.setType( rs.getString("TPP_TYPE"));
				tpp.setPos( rs.getInt("TPP_POS"));
				// Only the agency number is filled, from AGE_NUM, so that update writes it back.
				per.setAgence(new Agence(rs.getInt("AGE_NUM")));
				per.setNomNaissance(rs.getString("PER_NOMNAISSANCE"));
				per.setTypePaiement( tpp );
				
				CategoriePersonne cat = new CategoriePersonne();
				cat.setNum( rs.getInt("CTP_NUM") );
				cat.setLibelle(rs.getString("CTP_LIB"));
				
				per.setCategorie(cat);	
			}				
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return per;
	}

	/**
	 * Writes the editable fields back by PER_NUM. PER_IDSOCIETE, PER_DOSSIER, PER_ACTIF,
	 * PER_PERPRINCIPALE and CTP_NUM are left as they are. obj.getAgence() must be set because its
	 * number goes to AGE_NUM; find sets it from the AGE_NUM it read.
	 */
	@Override
	public Personne update(Personne obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_PERSONNE_PER SET "
					+ " PER_NOM = ?, PER_PRENOM = ?, PER_PROFESSION = ?, PER_SIRETTVA = ? ,PER_DATENAISSANCE = ? , "
					+ " PER_LIEUNAISSANCE = ?, PER_ADRESSE1 = ?, PER_ADRESSE2 = ?, PER_ADRESSE3 = ?, PER_CP = ?, "
					+ " PER_VILLE = ?, PER_PAYS = ? ,PER_TEL1 = ?, PER_TEL2 = ?, PER_TEL3 = ?, PER_TEL4 = ?, "
					+ " PER_EMAIL1 = ?, PER_EMAIL2 = ?, PER_EMAIL3 = ?, PER_EMAIL4 = ?, PER_REMARQUE = ?, "
					+ " QUA_NUM = ?, TPP_NUM = ?, PER_NOMNAISSANCE = ?, PER_LABELTEL1 = ?, PER_LABELTEL2 = ?, "
					+ " PER_LABELTEL3 = ?, PER_LABELTEL4 = ?, AGE_NUM = ? "
					+ " WHERE PER_NUM = ? ",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			
			pstmt.setString(1, obj.getNom());
			pstmt.setString(2, obj.getPrenom());
			pstmt.setString(3, obj.getProfession());
			pstmt.setString(4, obj.getSiretTVA());
			pstmt.setDate  (5, Date.valueOf(obj.getDateNaissance()));
			pstmt.setString(6, obj.getLieuNaissance());
			pstmt.setString(7, obj.getAdresse1());
			pstmt.setString(8, obj.getAdresse2());
			pstmt.setString(9, obj.getAdresse3());
			pstmt.setString(10, obj.getCP());
			pstmt.setString(11, obj.getVille());
			pstmt.setString(12, obj.getPays());
			pstmt.setString(13, obj.getTel1());
			pstmt.setString(14, obj.getTel2());
			pstmt.setString(15, obj.getTel3());
			pstmt.setString(16, obj.getTel4());
			pstmt.setString(17, obj.getEmail1());
			pstmt.setString(18, obj.getEmail2());
			pstmt.setString(19, obj.getEmail3());
			pstmt.setString(20, obj.getEmail4());
			pstmt.setString(21, obj.getRemarque());
			// A qualité or type de paiement that is null or numbered 0 is stored as SQL NULL. In
			// create, by contrast, getNum is called on both directly.
			if ( obj.getQualite() != null && obj.getQualite().getNum() != 0 ) {
				pstmt.setInt(22, obj.getQualite().getNum());
			} else {
				pstmt.setNull(22, Types.NULL);
			}
			if ( obj.getTypePaiement() != null && obj.getTypePaiement().getNum() != 0 ) {
				pstmt.setInt(23, obj.getTypePaiement().getNum());
			} else {
				pstmt.setNull(23, Types.NULL);
			}
			pstmt.setString(24, obj.getNomNaissance());
			pstmt.setString(25, obj.getLabelTel1());
			pstmt.setString(26, obj.getLabelTel2());
			pstmt.setString(27, obj.getLabelTel3());
			pstmt.setString(28, obj.getLabelTel4());
			pstmt.setInt(29, obj.getAgence().getNum());
			// Parameter 30 is the WHERE key. An obj whose num matches no row updates nothing, and
			// no error is reported.
			pstmt.setInt(30, obj.getNum());
			
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Archives rather than deletes. The row stays with PER_ACTIF false, so find, getListeBy and
	 * getListeObjBy stop returning it and desarchiver can restore it. Bank account rows are not
	 * touched.
	 */
	@Override
	public void delete(Personne obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_PERSONNE_PER "
					+ " SET PER_ACTIF = FALSE "
					+ " WHERE PER_NUM = ? ");

			pstmt.setInt(1, obj.getNum());
			pstmt.executeUpdate();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}	
		
	}
	
	
	/**
	 * Removes the person for good. Its T_COMPTEBANCAIRE_COM rows are deleted first so that no bank
	 * account is left pointing at a PER_NUM that no longer exists.
	 */
	public void supprimer(Personne obj) {
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Suppression COMPTE BANCAIRE
			connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
			.executeUpdate(" DELETE FROM T_COMPTEBANCAIRE_COM "
					+ " WHERE PER_NUM = " + obj.getNum());
			 
			 // Suppression PERSONNE
			 connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
			 		.executeUpdate(" DELETE FROM T_PERSONNE_PER "
							+ " WHERE PER_NUM = " + obj.getNum());
			 connexionH2.closeConnection();
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}


	}

	/**
	 * Lists every row of the view V_ListePersonne as identifiers, so the view decides which
	 * persons appear; getListeBy instead filters on PER_ACTIF itself. The display text is nom, a
	 * space, then prenom. A null part shows as the text null through string concatenation.
	 */
	@Override
	public List<MyIdentifiant> getListe() {
		
		List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			ResultSet result = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(" SELECT * "
							+ " FROM V_ListePersonne ");
			while ( result.next() ) {
				int num = result.getInt("PER_NUM");
				String idsociete = result.getString("PER_IDSOCIETE");
				String nom = result.getString("PER_NOM");
				String prenom = result.getString("PER_PRENOM");
				
				MyIdentifiant identifiant = new MyIdentifiant();
				identifiant.setPerNum(num);
				identifiant.setIdSociete(idsociete);
				identifiant.setAffichage(nom + " " + prenom);
				listDATA.add(identifiant);
			}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}	
		return listDATA;
	}
	
	
	/**
	 * Sets PER_ACTIF back to true so that find and the sub-person lists return the person again.
	 * Returns obj unchanged, whether or not a row matched.
	 */
	public Personne desarchiver(Personne obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" UPDATE T_PERSONNE_PER "
					+ " SET PER_ACTIF = TRUE "
					+ " WHERE PER_NUM = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			pstmt.setInt(1, obj.getNum());
			pstmt.executeUpdate();
			connexionH2.closeConnection();
		} catch (Exception ex) {
			ExceptionManager.showException(ex);
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	
	
	
	/**
	 * Lists the active persons whose PER_PERPRINCIPALE equals num, which are those create linked
	 * to that principal person. Each is displayed as nom followed by prenom. An unknown num gives
	 * an empty list.
	 */
	@Override
	public List<MyIdentifiant> getListeBy(int num) {

		List<MyIdentifiant> listDATA = new ArrayList<MyIdentifiant>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_NUM "
					+ " FROM T_PERSONNE_PER "
					+ " WHERE PER_PERPRINCIPALE = ? "
					+ " AND PER_ACTIF = TRUE ");
			pstmt.setInt(1, num);
			
			ResultSet rs = pstmt.executeQuery();
			
			while ( rs.next() ) {
				String idsociete = rs.getString("PER_IDSOCIETE");
				String nom = rs.getString("PER_NOM");
				String prenom = rs.getString("PER_PRENOM");
				
				MyIdentifiant identifiant = new MyIdentifiant();
				identifiant.setPerNum(rs.getInt("PER_NUM"));
				identifiant.setIdSociete(idsociete);
				identifiant.setAffichage(nom + " " + prenom);
				listDATA.add(identifiant);
			}
		
		
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}

		return listDATA;
		
		
	}
	
	
	/**
	 * The range start is MAX(COD_DEBUTPLAGE) over the codification rows whose COD_DEBUTNOM sorts
	 * at or before the two letters as a string. From that start, the first code not held by any
	 * owner, supplier or insurer is returned.
	 */
	public String getCode(char firstLetter, char secondLetter) {
		
		String newCode = "";
		// The 0000 pattern pads incremented codes to four digits, so 7 becomes 0007. A value of
		// 10000 keeps five digits and is rejected below.
		DecimalFormat newCodeDF = new DecimalFormat ("0000");
		boolean codeFound = false;
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" SELECT MAX(COD_DEBUTPLAGE) "
					+ " FROM T_CODIFICATIONPROPRIETAIRE_COD "
					+ " WHERE COD_DEBUTNOM <= ? ");
			pstmt.setString(1, firstLetter + "" + secondLetter);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				// The first candidate is the range start itself, not start plus one. For a start
				// of 0120 with 0120 and 0121 already taken, the loop tests 0120, 0121 and 0122 and
				// stops at 0122.
				newCode = rs.getString(1);
				// Incrémente le code tant qu'il est déjà utilisé par un propriétaire, fournisseur ou assureur
				while (!codeFound) {
					PreparedStatement pstmt2 = connect.prepareStatement(" SELECT PRO_CODE FROM T_PROPRIETAIRE_PRO WHERE PRO_CODE = ? "
							+ " UNION "
							+ " SELECT FOU_CODE FROM T_FOURNISSEUR_FOU WHERE FOU_CODE = ? "
							+ " UNION "
							+ " SELECT ASS_CODE FROM T_ASSUREUR_ASS WHERE ASS_CODE = ? "
							);
					pstmt2.setString(1, newCode);
					pstmt2.setString(2, newCode);
					pstmt2.setString(3, newCode);
					ResultSet result2 = pstmt2.executeQuery();
					if (result2.next()) {
						// The code is parsed as a number for the increment, so it must hold digits
						// only. newCodeDF then pads the result back to four digits.
						double newCodeDouble = Double.parseDouble(newCode) + 1;
						newCode = newCodeDF.format(newCodeDouble);
					} else {
						codeFound = true;
					}
				}
			}

			// On overflow the code is cleared before throwing, so the caller receives an empty
			// string after the error is shown.
			if ( newCode.length() > 4 ) {
				newCode = "";
				throw new EVLANEXException("Erreur : Taille du code supérieure à 4 chiffres.", new ClassCastException());
			}
			if ( newCode.isEmpty() ) {
				throw new EVLANEXException("Impossible de générer un code pour cette personne", new NullPointerException());
			}	
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return newCode;
		
	}
	
	/**
	 * Without letters, takes the largest code across owners, suppliers and insurers and adds one.
	 * Example: maxima 120, 87 and none give 121, and three empty tables give 1. The result is not
	 * zero-padded, so a largest code of 41 gives 42, not 0042. A largest code of 9999 gives 10000,
	 * which is rejected and returns an empty string.
	 */
	public String getCode() {
		
		String code = "";
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			// Each table has its own MAX. An empty table gives NULL, which getInt reads as 0.
			PreparedStatement pstmt = connect.prepareStatement(" SELECT (SELECT MAX(PRO_CODE) FROM T_PROPRIETAIRE_PRO) PRO_CODE, (SELECT MAX(FOU_CODE) FROM T_FOURNISSEUR_FOU) FOU_CODE, "
					+ " (SELECT MAX(ASS_CODE) FROM T_ASSUREUR_ASS) ASS_CODE ");
			ResultSet rs = pstmt.executeQuery();
			if ( rs.next() ) {
				// Each column is read again with getInt rather than kept in a variable. The two
				// ternaries keep the larger of PRO and FOU, then the larger of that and ASS.
				int max = rs.getInt("PRO_CODE") > rs.getInt("FOU_CODE") ? rs.getInt("PRO_CODE") : rs.getInt("FOU_CODE");
				max = max > rs.getInt("ASS_CODE") ? max : rs.getInt("ASS_CODE");
				max++;
				code = Integer.toString(max);
			}	
			if ( code.length() > 4 ) {
				code = "";
				throw new EVLANEXException("Erreur : Taille du code supérieure à 4 chiffres.", new ClassCastException());
			}
			if ( code.isEmpty() ) {
				throw new EVLANEXException("Impossible de générer un code pour cette personne", new NullPointerException());
			}	
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return code;
	}

	/**
	 * Runs the same query as getListeBy but returns partial Personne objects that hold only num,
	 * nom and prenom. Call find for a full record.
	 */
	@Override
	public List<Personne> getListeObjBy(int num) {
		List<Personne> liste = new ArrayList<Personne>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		try {
			Connection connect = connexionH2.getConnection("metier");
			PreparedStatement pstmt = connect.prepareStatement(" SELECT PER_IDSOCIETE, PER_NOM, PER_PRENOM, PER_NUM "
					+ " FROM T_PERSONNE_PER "
					+ " WHERE PER_PERPRINCIPALE = ? "
					+ " AND PER_ACTIF = TRUE ");
			pstmt.setInt(1, num);
			
			ResultSet rs = pstmt.executeQuery();
			
			while ( rs.next() ) {
				rs.getString("PER_IDSOCIETE");
				String nom = rs.getString("PER_NOM");
				String prenom = rs.getString("PER_PRENOM");
				Personne obj = new Personne();
				obj.setNum(rs.getInt("PER_NUM"));
				obj.setNom(nom);
				obj.setPrenom(prenom);
				liste.add(obj);
			}	
		} catch (Exception e) {
			ExceptionManager.showException(e);
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}
	

	@Override
	public List<Personne> getListeObj() {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

	@Override
	public Personne find(String code) {
		throw new UnsupportedOperationException("Fonction non disponible pour le moment.");
	}

}
