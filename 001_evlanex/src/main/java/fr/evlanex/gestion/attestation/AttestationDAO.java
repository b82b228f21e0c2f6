/*
 * Reads and writes insurance attestation rows (T_ATTESTATION_ATT) in the "metier" H2 database for
 * the attestation screens and the reminder workflow. Each method opens its own ConnexionH2, runs
 * one prepared statement, maps the rows onto Attestation, Locataire and TypeAttestation objects,
 * and closes the connection in a finally block. The linked supplier is not joined in SQL: when
 * ATT_FOU_NUM is set, it is loaded row by row through DAOFactory.getFournisseurDAO().
 * getListeRelance builds richer AttestationLot entries that add the lot, owner, occupancy, lease
 * and the latest reminder type. Errors are never thrown to callers: they go to
 * ExceptionManager.showException, and the method returns whatever it has built so far.
 */
package fr.evlanex.gestion.attestation;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.bail.Bail;
import fr.evlanex.gestion.habiter.Habiter;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.locataire.Locataire;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.TypeAttestation;
import fr.evlanex.gestion.relances.TypeHistoriqueRelance;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * No instance state is kept, so each call is independent of the others and nothing carries over
 * between them.
 */
public class AttestationDAO implements DAO<Attestation> {

	/**
	 * Inserts a new row and writes the generated ATT_NUM back into the same object, which is also
	 * returned.
	 */
	@Override
	public Attestation create(Attestation obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");

			// RETURN_GENERATED_KEYS is needed so that getGeneratedKeys below can return the new
			// ATT_NUM.
			PreparedStatement pstmt = connect.prepareStatement(
" INSERT INTO T_ATTESTATION_ATT ( "
+ " ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, ATT_ADRESSE3, ATT_CP, "
+ " ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, ATT_ENTRETIENPARAGENCE, "
+ " PER_NUM, TAT_NUM, ATT_FOU_NUM "
+ " ) "
+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ", Statement.RETURN_GENERATED_KEYS);
			
			pstmt.setString(1, obj.getNumContrat());	
			pstmt.setString(2, obj.getNomAssureur());
			pstmt.setString(3, obj.getAdresse1());
			pstmt.setString(4, obj.getAdresse2());
			pstmt.setString(5, obj.getAdresse3());			
			pstmt.setString(6, obj.getCp());
			pstmt.setString(7, obj.getVille());
			pstmt.setString(8, obj.getTelephone());
			pstmt.setString(9, obj.getFax());
			pstmt.setString(10, obj.getMail());
			// Date.valueOf throws on a null LocalDate, so an attestation without an echeance never
			// reaches executeUpdate and is returned with its num unchanged.
			pstmt.setDate(11, Date.valueOf(obj.getEcheance()));
			pstmt.setBoolean(12, obj.getEntretienAgence());			
			// The locataire and the typeAttestation must both be set: a null in either throws here
			// and the catch skips the insert.
			pstmt.setInt(13, obj.getLocataire().getNum());
			pstmt.setInt(14, obj.getTypeAttestation().getNum());
			// A missing supplier and a supplier numbered 0 are both stored as SQL NULL (type code
			// 0 is java.sql.Types.NULL). The readers below map NULL back to "no supplier" because
			// getInt gives 0 for it.
			if (obj.getFournisseur() == null || obj.getFournisseur().getNum() == 0) {
				pstmt.setNull(15, 0);
			} else {
				pstmt.setInt(15, obj.getFournisseur().getNum());
			}			

			pstmt.executeUpdate();

			// If the driver returns no key row, obj keeps its previous num.
			ResultSet result = pstmt.getGeneratedKeys();
			if (result.next()) {
				obj.setNum(result.getInt(1));
			}
			
		} catch (Exception e) {
			// The finally block still closes the connection after this early return.
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	/**
	 * The lookup by code always returns null here.
	 */
	@Override
	public Attestation find(String code) {
		return null;
	}

	/**
	 * Returns null when no row matches. The inner joins also give null when the attestation's
	 * person has no T_LOCATAIRE_LOC row or its type row is missing.
	 */
	@Override
	public Attestation find(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		Attestation obj = null;
		
		try {	
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
" SELECT ATT_NUM, ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, ATT_ADRESSE3, "
+ " ATT_CP, ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, ATT_ENTRETIENPARAGENCE, "
+ " PER.PER_NUM, TAT.TAT_NUM, PER_NOM, PER_PRENOM, LOC_CODE, TAT_LIBELLE, TAT_NBMOISRELANCE, "
+ " ATT_FOU_NUM "
+ " FROM T_ATTESTATION_ATT ATT "
+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = ATT.PER_NUM "
+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
+ " INNER JOIN T_TYPEATTESTATION_TAT TAT ON TAT.TAT_NUM = ATT.TAT_NUM "
+ " WHERE ATT_NUM = ? ");

			pstmt.setInt(1, num);
				
			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				obj = new Attestation();
				
				// The num comes from the argument rather than the column; the WHERE clause makes
				// the two equal.
				obj.setNum(num);
				obj.setNumContrat(rs.getString("ATT_NUMCONTRAT"));	
				obj.setNomAssureur(rs.getString("ATT_NOMASSUREUR"));
				obj.setAdresse1(rs.getString("ATT_ADRESSE1"));
				obj.setAdresse2(rs.getString("ATT_ADRESSE2"));
				obj.setAdresse3(rs.getString("ATT_ADRESSE3"));			
				obj.setCp(rs.getString("ATT_CP"));
				obj.setVille(rs.getString("ATT_VILLE"));
				obj.setTelephone(rs.getString("ATT_TELEPHONE"));
				obj.setFax(rs.getString("ATT_FAX"));
				obj.setMail(rs.getString("ATT_MAIL"));
				// A NULL ATT_ECHEANCE throws on toLocalDate, and the catch then returns this
				// partly filled object rather than null.
				obj.setEcheance(rs.getDate("ATT_ECHEANCE").toLocalDate());
				obj.setEntretienAgence(rs.getBoolean("ATT_ENTRETIENPARAGENCE"));

				Locataire loc = new Locataire();
				loc.setNum(rs.getInt("PER_NUM"));
				loc.setCode(rs.getString("LOC_CODE"));
				loc.setNom(rs.getString("PER_NOM"));
				loc.setPrenom(rs.getString("PER_PRENOM"));
				obj.setLocataire(loc);

				TypeAttestation type = new TypeAttestation();
				type.setNum(rs.getInt("TAT_NUM"));
				type.setLibelle(rs.getString("TAT_LIBELLE"));
				type.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
				obj.setTypeAttestation(type);

				// getInt returns 0 for SQL NULL, so this test covers both a NULL column and a
				// stored 0. Example: 7 triggers a supplier lookup, while NULL leaves the supplier
				// unset.
				if (rs.getInt("ATT_FOU_NUM") != 0) {
					obj.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));
				}

			}
		} catch (Exception e) {
			// obj is null if the failure happened before rs.next() succeeded, and partly filled if
			// it happened during mapping.
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	/**
	 * Rewrites every editable column of the row keyed by obj.getNum(). PER_NUM is not part of the
	 * SET, so the tenant link cannot be changed through this method.
	 */
	@Override
	public Attestation update(Attestation obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();

		try {
			Connection connect = connexionH2.getConnection("metier");
			// The placeholders follow the SET order, not the table's column order: ATT_CP is 4,
			// while ATT_ADRESSE2 and ATT_ADRESSE3 come last at 13 and 14. A new column must be
			// bound at its position in this string.
			PreparedStatement pstmt = connect.prepareStatement(
" UPDATE T_ATTESTATION_ATT SET ATT_NUMCONTRAT = ? , ATT_NOMASSUREUR = ?, ATT_ADRESSE1 = ?, "
+ " ATT_CP = ?, ATT_VILLE = ?, ATT_TELEPHONE = ?, ATT_FAX = ?, ATT_MAIL = ?, ATT_ECHEANCE = ?, "
+ " ATT_ENTRETIENPARAGENCE = ?, TAT_NUM = ?, ATT_FOU_NUM = ?, ATT_ADRESSE2 = ?, ATT_ADRESSE3 = ? "
+ " WHERE ATT_NUM = ? ");
			
			pstmt.setString(1, obj.getNumContrat());	
			pstmt.setString(2, obj.getNomAssureur());
			pstmt.setString(3, obj.getAdresse1());
			pstmt.setString(4, obj.getCp());
			pstmt.setString(5, obj.getVille());
			pstmt.setString(6, obj.getTelephone());			
			pstmt.setString(7, obj.getFax());
			pstmt.setString(8, obj.getMail());
			pstmt.setDate(9, Date.valueOf(obj.getEcheance()));
			pstmt.setBoolean(10, obj.getEntretienAgence());			
			pstmt.setInt(11, obj.getTypeAttestation().getNum());
			if (obj.getFournisseur() == null || obj.getFournisseur().getNum() == 0) {
				// Uses the same NULL rule as create, so clearing the supplier in the form clears
				// the column.
				pstmt.setNull(12, 0);
			} else {
				pstmt.setInt(12, obj.getFournisseur().getNum());
			}			
			pstmt.setString(13, obj.getAdresse2());
			pstmt.setString(14, obj.getAdresse3());
			
			// If num is 0 or no longer exists, executeUpdate changes no row and no error is
			// reported.
			pstmt.setInt(15, obj.getNum());
			
			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}

	/**
	 * Deletes only by ATT_NUM. An unknown number deletes nothing, and nothing is reported.
	 */
	@Override
	public void delete(Attestation obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		try {
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
" DELETE FROM T_ATTESTATION_ATT "
+ " WHERE ATT_NUM = ? ");

			pstmt.setInt(1, obj.getNum());
				
			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
			return;
		} finally {
			connexionH2.closeConnection();
		}
		
	}

	/**
	 * Always returns null, so callers of this DAO method must handle null rather than an empty
	 * list.
	 */
	@Override
	public List<MyIdentifiant> getListe() {
		return null;
	}

	/**
	 * Always returns null, like getListe.
	 */
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		return null;
	}

	/**
	 * Lists attestations whose person has a T_HABITER_HAB row with HAB_DATESORTIE on or after
	 * UtilForm.DATEMAX. Because T_HABITER_HAB is joined without grouping, each qualifying
	 * occupancy row yields its own entry, and the same attestation can appear several times.
	 */
	@Override
	public List<Attestation> getListeObj() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		List<Attestation> liste = new ArrayList<Attestation>();
		
		try {	
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
" SELECT ATT_NUM, ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, ATT_ADRESSE3, "
+ " ATT_CP, ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, ATT_ENTRETIENPARAGENCE, "
+ " PER.PER_NUM, TAT.TAT_NUM, PER_NOM, PER_PRENOM, LOC_CODE, TAT_LIBELLE, TAT_NBMOISRELANCE, "
+ " ATT_FOU_NUM, HAB_DATESORTIE "
+ " FROM T_ATTESTATION_ATT ATT "
+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = ATT.PER_NUM "
+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
+ " INNER JOIN T_TYPEATTESTATION_TAT TAT ON TAT.TAT_NUM = ATT.TAT_NUM "
+ " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = PER.PER_NUM "
+ " WHERE HAB_DATESORTIE >= ? " );

			// The cut-off is the UtilForm.DATEMAX constant, not the current date.
			pstmt.setDate(1, Date.valueOf(UtilForm.DATEMAX));
			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				Attestation obj = new Attestation();
				
				obj.setNum(rs.getInt("ATT_NUM"));
				obj.setNumContrat(rs.getString("ATT_NUMCONTRAT"));	
				obj.setNomAssureur(rs.getString("ATT_NOMASSUREUR"));
				obj.setAdresse1(rs.getString("ATT_ADRESSE1"));
				obj.setAdresse2(rs.getString("ATT_ADRESSE2"));
				obj.setAdresse3(rs.getString("ATT_ADRESSE3"));			
				obj.setCp(rs.getString("ATT_CP"));
				obj.setVille(rs.getString("ATT_VILLE"));
				obj.setTelephone(rs.getString("ATT_TELEPHONE"));
				obj.setFax(rs.getString("ATT_FAX"));
				obj.setMail(rs.getString("ATT_MAIL"));
				obj.setEcheance(rs.getDate("ATT_ECHEANCE").toLocalDate());
				obj.setEntretienAgence(rs.getBoolean("ATT_ENTRETIENPARAGENCE"));

				Locataire loc = new Locataire();
				loc.setNum(rs.getInt("PER_NUM"));
				loc.setCode(rs.getString("LOC_CODE"));
				loc.setNom(rs.getString("PER_NOM"));
				loc.setPrenom(rs.getString("PER_PRENOM"));
				obj.setLocataire(loc);

				TypeAttestation type = new TypeAttestation();
				type.setNum(rs.getInt("TAT_NUM"));
				// Only number, reminder months and label are filled; the TypeAttestation is built
				// afresh for each row, so entries never share type objects.
				type.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
				type.setLibelle(rs.getString("TAT_LIBELLE"));
				obj.setTypeAttestation(type);

				if (rs.getInt("ATT_FOU_NUM") != 0) {
					obj.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));
				}
						
				liste.add(obj);
			}

		} catch (Exception e) {
			// Any failure ends the scan; the entries mapped before it are still returned.
			ExceptionManager.showException(e);
			return liste;
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

	/**
	 * num here is the person's PER_NUM, not an attestation number. The result holds every
	 * attestation of that tenant, and it is empty when there are none.
	 */
	@Override
	public List<Attestation> getListeObjBy(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		List<Attestation> liste = new ArrayList<Attestation>();
		
		try {	
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
" SELECT ATT_NUM, ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, ATT_ADRESSE3, "
+ " ATT_CP, ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, ATT_ENTRETIENPARAGENCE, "
+ " PER.PER_NUM, TAT.TAT_NUM, PER_NOM, PER_PRENOM, LOC_CODE, TAT_LIBELLE, TAT_NBMOISRELANCE, "
+ " ATT_FOU_NUM "
+ " FROM T_ATTESTATION_ATT ATT "
+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = ATT.PER_NUM "
+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
+ " INNER JOIN T_TYPEATTESTATION_TAT TAT ON TAT.TAT_NUM = ATT.TAT_NUM "
+ " WHERE PER.PER_NUM = ? ");

			// Filtering on PER.PER_NUM is equivalent to filtering on ATT.PER_NUM, because of the
			// join chain above.
			pstmt.setInt(1, num);
			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				Attestation obj = new Attestation();
				
				obj.setNum(rs.getInt("ATT_NUM"));
				obj.setNumContrat(rs.getString("ATT_NUMCONTRAT"));	
				obj.setNomAssureur(rs.getString("ATT_NOMASSUREUR"));
				obj.setAdresse1(rs.getString("ATT_ADRESSE1"));
				obj.setAdresse2(rs.getString("ATT_ADRESSE2"));
				obj.setAdresse3(rs.getString("ATT_ADRESSE3"));			
				obj.setCp(rs.getString("ATT_CP"));
				obj.setVille(rs.getString("ATT_VILLE"));
				obj.setTelephone(rs.getString("ATT_TELEPHONE"));
				obj.setFax(rs.getString("ATT_FAX"));
				obj.setMail(rs.getString("ATT_MAIL"));
				obj.setEcheance(rs.getDate("ATT_ECHEANCE").toLocalDate());
				obj.setEntretienAgence(rs.getBoolean("ATT_ENTRETIENPARAGENCE"));

				Locataire loc = new Locataire();
				loc.setNum(rs.getInt("PER_NUM"));
				loc.setCode(rs.getString("LOC_CODE"));
				loc.setNom(rs.getString("PER_NOM"));
				loc.setPrenom(rs.getString("PER_PRENOM"));
				obj.setLocataire(loc);

				TypeAttestation type = new TypeAttestation();
				type.setNum(rs.getInt("TAT_NUM"));
				type.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
				type.setLibelle(rs.getString("TAT_LIBELLE"));
				obj.setTypeAttestation(type);

				if (rs.getInt("ATT_FOU_NUM") != 0) {
					obj.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));
				}
						
				liste.add(obj);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
			return liste;
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}
	
	/**
	 * Finds the attestation of one tenant for one type. Both arguments must be non-null, since
	 * their getNum() is called before the query runs.
	 */
	public Attestation getObjBy(Locataire loc, TypeAttestation type) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		Attestation obj = null;
		
		try {	
			Connection connect = connexionH2.getConnection("metier");

			PreparedStatement pstmt = connect.prepareStatement(
" SELECT ATT_NUM, ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, "
+ " ATT_ADRESSE3, ATT_CP, ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, "
+ " ATT_ENTRETIENPARAGENCE, TAT.TAT_NUM, ATT_FOU_NUM "
+ " FROM T_ATTESTATION_ATT ATT "
+ " INNER JOIN T_TYPEATTESTATION_TAT TAT ON TAT.TAT_NUM = ATT.TAT_NUM "
+ " WHERE ATT.PER_NUM = ? AND TAT.TAT_NUM = ? ");

			pstmt.setInt(1, loc.getNum());
			pstmt.setInt(2, type.getNum());
			ResultSet rs = pstmt.executeQuery();

			// Only the first row is used. If several attestations share the same person and type,
			// which one is returned depends on the database's row order.
			if (rs.next()) {
				obj = new Attestation();
				
				obj.setNum(rs.getInt("ATT_NUM"));
				obj.setNumContrat(rs.getString("ATT_NUMCONTRAT"));	
				obj.setNomAssureur(rs.getString("ATT_NOMASSUREUR"));
				obj.setAdresse1(rs.getString("ATT_ADRESSE1"));
				obj.setAdresse2(rs.getString("ATT_ADRESSE2"));
				obj.setAdresse3(rs.getString("ATT_ADRESSE3"));			
				obj.setCp(rs.getString("ATT_CP"));
				obj.setVille(rs.getString("ATT_VILLE"));
				obj.setTelephone(rs.getString("ATT_TELEPHONE"));
				obj.setFax(rs.getString("ATT_FAX"));
				obj.setMail(rs.getString("ATT_MAIL"));
				obj.setEcheance(rs.getDate("ATT_ECHEANCE").toLocalDate());
				obj.setEntretienAgence(rs.getBoolean("ATT_ENTRETIENPARAGENCE"));
				// The caller's Locataire and TypeAttestation references are attached as they are,
				// so later changes to them show through this attestation.
				obj.setLocataire(loc);
				obj.setTypeAttestation(type);				

				if (rs.getInt("ATT_FOU_NUM") != 0) {
					obj.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));
				}
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
			return obj;
		} finally {
			connexionH2.closeConnection();
		}
		return obj;
	}
	

	/**
	 * Builds the reminder list for attestations whose due date is strictly before dateButoir,
	 * filtered on the entretien-par-agence flag. Only active persons whose HAB_DATESORTIE is today
	 * or later are kept. A null typeAttestation means all types. A null entretienParAgence fails
	 * on unboxing in setBoolean, and the empty list is returned.
	 */
	public List<AttestationLot> getListeRelance(TypeAttestation typeAttestation, LocalDate dateButoir, Boolean entretienParAgence) {
		// The list is created before the try block so that it can be returned even when the query
		// fails.
		ConnexionH2 connexionH2 = new ConnexionH2();
		
		List<AttestationLot> liste = new ArrayList<AttestationLot>();
		
		try {	
			Connection connect = connexionH2.getConnection("metier");

			// The LEFT JOIN subquery keeps only the highest THR_NUM recorded in the history for
			// each attestation. Attestations with no history still appear, with NULL THR columns.
			// The requirement HAB_DATESORTIE >= CURRENT_DATE also drops occupancy rows whose exit
			// date is NULL.
			String sql = "SELECT ATT.ATT_NUM, ATT_NUMCONTRAT, ATT_NOMASSUREUR, ATT_ADRESSE1, ATT_ADRESSE2, ATT_ADRESSE3, "
					+ " ATT_CP, ATT_VILLE, ATT_TELEPHONE, ATT_FAX, ATT_MAIL, ATT_ECHEANCE, ATT_ENTRETIENPARAGENCE, "
					+ " PER.PER_NUM, TAT.TAT_NUM, PER_NOM, PER_PRENOM, LOC_CODE, TAT_LIBELLE, TAT_NBMOISRELANCE, "
					+ " ATT_FOU_NUM, LOT_CODE, LOT.LOT_NUM, LOT.PER_NUM PRO_NUM, THR.THR_NUM, THR_LIB, BAI.BAI_NUM, "
					+ " IND_NUMINDICEENTREE, IND_NUMDERNIERINDICE, HAB_DATESORTIE, HAB_LOYERENTREE, HAB_LOYERSORTIE, "
					+ " HAB_DATEDEBUTPREAVIS, HAB_DATEFINPREAVIS, PER_EMAIL1 "
					+ " FROM T_ATTESTATION_ATT ATT "
					+ " INNER JOIN T_LOCATAIRE_LOC LOC ON LOC.PER_NUM = ATT.PER_NUM "
					+ " INNER JOIN T_PERSONNE_PER PER ON LOC.PER_NUM = PER.PER_NUM "
					+ " INNER JOIN T_TYPEATTESTATION_TAT TAT on TAT.TAT_NUM = ATT.TAT_NUM "
					+ " INNER JOIN T_HABITER_HAB HAB ON HAB.PER_NUM = LOC.PER_NUM "
					+ " INNER JOIN T_BAIL_BAI BAI ON BAI.BAI_NUM = HAB.BAI_NUM " + " INNER JOIN T_LOT_LOT LOT ON LOT.LOT_NUM = HAB.LOT_NUM "
					+ " LEFT JOIN (SELECT MAX(THR_NUM) THR_NUM, ATT_NUM "	
					+ "               FROM T_HISTORIQUERELANCE_HRE "	
					+ "                   GROUP BY ATT_NUM) req ON req.ATT_NUM = ATT.ATT_NUM "	
					+ " LEFT JOIN T_TYPEHISTORIQUERELANCE_THR THR ON THR.THR_NUM = req.THR_NUM "	
					+ " WHERE ATT_ECHEANCE < ? "
					+ " AND ATT_ENTRETIENPARAGENCE = ? "
					+ " AND PER_ACTIF = TRUE "
					+ " AND HAB_DATESORTIE >= CURRENT_DATE ";
			
			// This optional filter and the optional setInt(3, …) below must stay in step. With a
			// type there are three parameters; without one there are two.
			if (typeAttestation != null) {
				sql += " AND TAT.TAT_NUM = ?";
			}
					
			// Appended after the optional filter so that the clauses stay in valid SQL order.
			// Grouping on ATT.ATT_NUM gives one entry per attestation even when the tenant has
			// several occupancy rows.
			sql += " GROUP BY ATT.ATT_NUM ORDER BY PER_NOM";

			PreparedStatement pstmt = connect.prepareStatement(sql);
			// The comparison is strict: an echeance one day before dateButoir is listed, while one
			// equal to dateButoir is not.
			pstmt.setDate(1, Date.valueOf(dateButoir));
			pstmt.setBoolean(2, entretienParAgence);
			if (typeAttestation != null) {
				pstmt.setInt(3, typeAttestation.getNum());
			}
			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				Attestation attestation = new Attestation();
				
				attestation.setNum(rs.getInt("ATT_NUM"));
				attestation.setNumContrat(rs.getString("ATT_NUMCONTRAT"));	
				attestation.setNomAssureur(rs.getString("ATT_NOMASSUREUR"));
				attestation.setAdresse1(rs.getString("ATT_ADRESSE1"));
				attestation.setAdresse2(rs.getString("ATT_ADRESSE2"));
				attestation.setAdresse3(rs.getString("ATT_ADRESSE3"));			
				attestation.setCp(rs.getString("ATT_CP"));
				attestation.setVille(rs.getString("ATT_VILLE"));
				attestation.setTelephone(rs.getString("ATT_TELEPHONE"));
				attestation.setFax(rs.getString("ATT_FAX"));
				attestation.setMail(rs.getString("ATT_MAIL"));
				attestation.setEcheance(rs.getDate("ATT_ECHEANCE").toLocalDate());
				attestation.setEntretienAgence(rs.getBoolean("ATT_ENTRETIENPARAGENCE"));
				
				// The displayed assureur name is replaced by the supplier's code and name joined
				// with "-". Example: code F01 and name Alpha give "F01-Alpha".
				if (rs.getInt("ATT_FOU_NUM") != 0) {
					attestation.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));

					attestation.setNomAssureur(attestation.getFournisseur().getCode() + "-" + attestation.getFournisseur().getNom());
				}

				Locataire loc = new Locataire();
				loc.setNum(rs.getInt("PER_NUM"));
				loc.setCode(rs.getString("LOC_CODE"));
				loc.setNom(rs.getString("PER_NOM"));
				loc.setPrenom(rs.getString("PER_PRENOM"));
				loc.setEmail1(rs.getString("PER_EMAIL1"));

				attestation.setLocataire(loc);

				TypeAttestation type = new TypeAttestation();
				type.setNum(rs.getInt("TAT_NUM"));
				type.setNbMoisRelance(rs.getInt("TAT_NBMOISRELANCE"));
				type.setLibelle(rs.getString("TAT_LIBELLE"));
				attestation.setTypeAttestation(type);

				// Looks up the same supplier number a second time and stores that result; the
				// assureur label built above is kept as it is.
				if (rs.getInt("ATT_FOU_NUM") != 0) {
					attestation.setFournisseur(DAOFactory.getFournisseurDAO().find(rs.getInt("ATT_FOU_NUM")));
				}

				// Infos sur le lot
				AttestationLot obj = new AttestationLot();
				obj.setAttestation(attestation);

				Lot lot = new Lot();
				lot.setNum(rs.getInt("LOT_NUM"));
				lot.setCode(rs.getString("LOT_CODE"));
				// PRO_NUM is the alias of LOT.PER_NUM. The owner is loaded through its own DAO
				// call for every row.
				lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(rs.getInt("PRO_NUM")));

				obj.setLot(lot);
				
				Habiter habiter = new Habiter();
				// The WHERE clause ensures HAB_DATESORTIE is non-null, so this conversion cannot
				// fail on NULL.
				habiter.setDateSortie(rs.getDate("HAB_DATESORTIE").toLocalDate());
				habiter.setLeLocataire(loc);
				habiter.setLeLot(lot);
				// Both rents are wrapped in BigDecimalCompta, which is the type the Habiter
				// setters take here.
				habiter.setLoyerSortie(new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERSORTIE")));				
				// A NULL notice date throws on toLocalDate. The catch below then stops the scan,
				// and only the entries added so far are returned.
				habiter.setDateDebutPreavis(rs.getDate("HAB_DATEDEBUTPREAVIS").toLocalDate());
				habiter.setDateFinPreavis(rs.getDate("HAB_DATEFINPREAVIS").toLocalDate());
				habiter.setLoyerEntree(new BigDecimalCompta(rs.getBigDecimal("HAB_LOYERENTREE")));
				
				Indice indiceEntree = new Indice();
				Indice indiceDernier = new Indice();
				
				// Only the index numbers are filled in; callers needing more index data must load
				// it separately.
				indiceEntree.setNum(rs.getInt("IND_NUMINDICEENTREE"));
				indiceDernier.setNum(rs.getInt("IND_NUMDERNIERINDICE"));
				habiter.setlIndiceEntree(indiceEntree);
				habiter.setLeDernierIndice(indiceDernier);


				Bail bail = new Bail();
				// The lease carries only its number.
				bail.setNum(rs.getInt("BAI_NUM"));
				habiter.setLeBail(bail);
				
				// ajout de habiter à Obj
				obj.setHabiter(habiter);

				// On récupère le dernier TypeHistoriquerelance de l'attestation
				TypeHistoriqueRelance typeHistoriqueRelance = new TypeHistoriqueRelance();
				// With no reminder history, THR_NUM is NULL and getInt gives 0. The entry then
				// gets an empty TypeHistoriqueRelance rather than null, so callers can always call
				// its getters.
				if (rs.getInt("THR_NUM") != 0) {
					typeHistoriqueRelance.setNum(rs.getInt("THR_NUM"));
					typeHistoriqueRelance.setLib(rs.getString("THR_LIB"));
				}
					
				obj.setTypeHistoriqueRelance(typeHistoriqueRelance);
										
				liste.add(obj);
			}

		} catch (Exception e) {
			// The exception is shown, and the partial list is returned in place of an error.
			ExceptionManager.showException(e);
			return liste;
		} finally {
			connexionH2.closeConnection();
		}
		return liste;
	}

}
