/*
 * Reads and writes residence rows in the T_RESIDENCE_RES table of the H2 "metier" database, and
 * builds Residence objects along with the insurers, collaborator and promoter they link to, by
 * calling the DAOs that DAOFactory returns. It also does three other jobs: it copies a residence's
 * address onto its lots, it lists the active lots of one type with their current tenant, and it
 * rebuilds the folder name of every residence. Each method opens its own ConnexionH2 connection
 * and closes it in a finally block, so no connection or state is shared between calls and the
 * methods can be called in any order.
 */
package fr.evlanex.gestion.residence;

import fr.evlanex.app.commons.DAO;
import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.jdbc.ConnexionH2;
import fr.evlanex.app.tools.BigDecimalCompta;
import fr.evlanex.app.tools.MyIdentifiant;
import fr.evlanex.app.tools.UtilForm;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.locataire.LocatairePDF;
import fr.evlanex.gestion.lot.Lot;
import fr.evlanex.gestion.parametre.CategorieLot;
import fr.evlanex.gestion.parametre.TypeLot;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * No fields are kept, so one instance can serve every caller. On any exception a method passes it
 * to ExceptionManager.showException and returns what it has built so far rather than throwing.
 */
public class ResidenceDAO implements DAO<Residence> {
        
	/**
	 * Inserts one residence and returns the same object, with its num set to the key the database
	 * generated.
	 */
	@Override
	public Residence create(Residence obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql =
					" INSERT INTO T_RESIDENCE_RES ( " +
					" RES_ADRESSE1, RES_ADRESSE2, RES_ADRESSE3, RES_ANNEECONSTRUCTION, RES_LIVRAISON, " +
					" ASS_NUM_IMMEUBLE, ASS_NUM_DO, RES_DESCRIPTIF, RES_VILLE, RES_CP, RES_NOM, RES_PAYS, " +
					" COL_NUM, PRM_NUM, RES_DOSSIER, RES_NUMCONTRATIMMEUBLE, RES_NUMCONTRATIMMEUBLEDO " +
					" ) " +
					" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

			// RETURN_GENERATED_KEYS is needed so that getGeneratedKeys below can return the new
			// RES_NUM; without it the returned object would keep its old num.
			PreparedStatement pstmt = connect.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			pstmt.setString(1, obj.getAdresse1() );
			pstmt.setString(2, obj.getAdresse2() );
			pstmt.setString(3, obj.getAdresse3() );
			pstmt.setInt(4, obj.getAnneConstruction());
			pstmt.setDate(5, Date.valueOf(obj.getLivraison()));
				
			// Both insurers are optional: a missing one is stored as SQL NULL, not as a number.
			if(obj.getAssuranceImmeuble()!=null) {
				pstmt.setInt(6, obj.getAssuranceImmeuble().getNum());
			}
			else {
				pstmt.setNull(6, Types.NULL);
			}
			
			if(obj.getAssuranceDO()!=null) {
				pstmt.setInt(7, obj.getAssuranceDO().getNum());
			}
			else {
				pstmt.setNull(7, Types.NULL);
			}
			
			pstmt.setString(8, obj.getDescriptif());
			pstmt.setString(9, obj.getVille());
			pstmt.setString(10, obj.getCp());
			// The name is stored upper-cased on insert, so a residence created as "Les Pins" is
			// saved as "LES PINS".
			pstmt.setString(11, obj.getNom().toUpperCase());
			pstmt.setString(12, obj.getPays());
			// A collaborator and a promoter are required, because getNum is called on them with no
			// null check.
			pstmt.setInt(13, obj.getCollaborateur().getNum());
			pstmt.setInt(14, obj.getPromoteur().getNum());
			pstmt.setString(15, obj.getDossier());
			pstmt.setString(16, obj.getNumContratImmeuble());
			pstmt.setString(17, obj.getNumContratDO());

			pstmt.executeUpdate();

			ResultSet result = pstmt.getGeneratedKeys();

			// Only the first generated key is read, and it becomes the residence's num.
			if (result.next()) {
				obj.setNum(result.getInt(1));
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	/**
	 * Looks a residence up by an exact match on RES_NOM and returns null when no row matches.
	 */
	@Override
	public Residence find(String code) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		Residence obj = null;
		try {
			connect = connexionH2.getConnection("metier");

			String sql = " SELECT RES_ADRESSE1, RES_ADRESSE2, RES_ADRESSE3, RES_ANNEECONSTRUCTION, RES_VILLE, " +
			 " RES_LIVRAISON, ASS_NUM_IMMEUBLE, RES_CP, RES_NOM, ASS_NUM_DO, RES_DESCRIPTIF, RES_PAYS, " +
			 " RES_NUM, COL_NUM, PRM_NUM, RES_DOSSIER, RES_NUMCONTRATIMMEUBLE, RES_NUMCONTRATIMMEUBLEDO " +
			 " FROM T_RESIDENCE_RES " +
			 " WHERE RES_NOM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);
			pstmt.setString(1, code);
			ResultSet rs = pstmt.executeQuery();
			// Only the first matching row is read, so if several residences share a name, just one
			// of them is returned.
			if (rs.next()) {
				obj = new Residence();
				obj.setNum(rs.getInt("RES_NUM"));
				obj.setAdresse1(rs.getString("RES_ADRESSE1"));
				obj.setAdresse2(rs.getString("RES_ADRESSE2"));
				obj.setAdresse3(rs.getString("RES_ADRESSE3"));
				obj.setCp(rs.getString("RES_CP"));
				obj.setNom(rs.getString("RES_NOM"));
				obj.setVille(rs.getString("RES_VILLE"));
				obj.setDossier(rs.getString("RES_DOSSIER"));
				obj.setNumContratImmeuble(rs.getString("RES_NUMCONTRATIMMEUBLE"));
				obj.setNumContratDO(rs.getString("RES_NUMCONTRATIMMEUBLEDO"));
				obj.setPays(rs.getString("RES_PAYS"));
				obj.setAnneConstruction(rs.getInt("RES_ANNEECONSTRUCTION"));
				obj.setLivraison(rs.getDate("RES_LIVRAISON").toLocalDate());
				// ResultSet.getInt returns 0 for SQL NULL, so a residence with no insurer leads to
				// find(0) on the insurer DAO. Whatever that call returns is what gets stored.
				obj.setAssuranceImmeuble(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_IMMEUBLE")));
				obj.setAssuranceDO(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_DO")));
				obj.setDescriptif(rs.getString("RES_DESCRIPTIF"));
				obj.setCollaborateur(DAOFactory.getCollaborateurDAO().find(rs.getInt("COL_NUM")));
				obj.setPromoteur(DAOFactory.getPromoteurDAO().find(rs.getInt("PRM_NUM")));
				
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return obj;
	}

	/**
	 * Same mapping as the name lookup, but keyed on RES_NUM, so at most one row can match.
	 */
	@Override
	public Residence find(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		Residence obj = null;
		try {
			connect = connexionH2.getConnection("metier");

			String sql = " SELECT RES_ADRESSE1, RES_ADRESSE2, RES_ADRESSE3, RES_ANNEECONSTRUCTION, RES_VILLE, " +
			 " RES_LIVRAISON, ASS_NUM_IMMEUBLE, RES_CP, RES_NOM, ASS_NUM_DO, RES_DESCRIPTIF, RES_PAYS, " +
			 " RES_NUM, COL_NUM, PRM_NUM, RES_DOSSIER, RES_NUMCONTRATIMMEUBLE, RES_NUMCONTRATIMMEUBLEDO " +
			 " FROM T_RESIDENCE_RES " +
			 " WHERE RES_NUM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);
			pstmt.setInt(1, num);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				obj = new Residence();
				obj.setNum(rs.getInt("RES_NUM"));
				obj.setAdresse1(rs.getString("RES_ADRESSE1"));
				obj.setAdresse2(rs.getString("RES_ADRESSE2"));
				obj.setAdresse3(rs.getString("RES_ADRESSE3"));
				obj.setCp(rs.getString("RES_CP"));
				obj.setNom(rs.getString("RES_NOM"));
				obj.setVille(rs.getString("RES_VILLE"));
				obj.setDossier(rs.getString("RES_DOSSIER"));
				obj.setNumContratImmeuble(rs.getString("RES_NUMCONTRATIMMEUBLE"));
				obj.setNumContratDO(rs.getString("RES_NUMCONTRATIMMEUBLEDO"));
				obj.setPays(rs.getString("RES_PAYS"));
				obj.setAnneConstruction(rs.getInt("RES_ANNEECONSTRUCTION"));
				obj.setLivraison(rs.getDate("RES_LIVRAISON").toLocalDate());
				obj.setAssuranceImmeuble(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_IMMEUBLE")));
				obj.setAssuranceDO(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_DO")));
				obj.setDescriptif(rs.getString("RES_DESCRIPTIF"));
				obj.setCollaborateur(DAOFactory.getCollaborateurDAO().find(rs.getInt("COL_NUM")));
				obj.setPromoteur(DAOFactory.getPromoteurDAO().find(rs.getInt("PRM_NUM")));
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return obj;
	}


	/**
	 * Overwrites every column except RES_DOSSIER, keyed on obj.getNum(). The folder is written
	 * only by create and updateDossier.
	 */
	@Override
	public Residence update(Residence obj) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql =
					" UPDATE T_RESIDENCE_RES SET " +
					" RES_ADRESSE1 = ?, RES_ADRESSE2 = ?, RES_ADRESSE3 = ?, RES_ANNEECONSTRUCTION = ?, " +
					" RES_LIVRAISON = ?, ASS_NUM_IMMEUBLE = ?, ASS_NUM_DO = ?, RES_DESCRIPTIF = ?, " +
					" RES_VILLE = ?, RES_CP = ?, RES_NOM = ?, RES_PAYS = ?, COL_NUM = ?, PRM_NUM = ?, " +
					" RES_NUMCONTRATIMMEUBLE = ?, RES_NUMCONTRATIMMEUBLEDO = ? " +
					" WHERE RES_NUM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);

			pstmt.setString(1, obj.getAdresse1());
			pstmt.setString(2, obj.getAdresse2());
			pstmt.setString(3, obj.getAdresse3());
			pstmt.setInt(4, obj.getAnneConstruction());
			pstmt.setDate(5, Date.valueOf(obj.getLivraison()));
				
			if(obj.getAssuranceImmeuble()!=null) {
				pstmt.setInt(6, obj.getAssuranceImmeuble().getNum());
			}
			else {
				pstmt.setNull(6, Types.NULL);
			}
			
			if(obj.getAssuranceDO()!=null) {
				pstmt.setInt(7, obj.getAssuranceDO().getNum());
			}
			else {
				pstmt.setNull(7, Types.NULL);
			}
			pstmt.setString(8, obj.getDescriptif());
			pstmt.setString(9, obj.getVille());
			pstmt.setString(10, obj.getCp());
			// Unlike create, the name here is stored exactly as given, with no upper-casing.
			pstmt.setString(11, obj.getNom());
			pstmt.setString(12, obj.getPays());
			pstmt.setInt(13, obj.getCollaborateur().getNum());
			pstmt.setInt(14, obj.getPromoteur().getNum());
			pstmt.setString(15, obj.getNumContratImmeuble());
			pstmt.setString(16, obj.getNumContratDO());
			// The last parameter is the WHERE key. If num is 0 or unknown, no row is updated and
			// no error is raised.
			pstmt.setInt(17,obj.getNum());
			
			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return obj;
	}
	
	/**
	 * Copies the residence's six address fields onto every T_LOT_LOT row that has this RES_NUM,
	 * whether the lot is active or not. Call it after update if lots should follow an address
	 * change.
	 */
	public void updateAdressesLots(Residence residence) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql =
					" UPDATE T_LOT_LOT SET "+
					" LOT_ADRESSE1 = ?, LOT_ADRESSE2 = ?, LOT_ADRESSE3 = ?, LOT_VILLE = ?, LOT_CP = ?, LOT_PAYS = ? " +
					" WHERE RES_NUM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);

			pstmt.setString(1, residence.getAdresse1());
			pstmt.setString(2, residence.getAdresse2());
			pstmt.setString(3, residence.getAdresse3());
			pstmt.setString(4, residence.getVille());
			pstmt.setString(5, residence.getCp());
			pstmt.setString(6, residence.getPays());
			pstmt.setInt(7,residence.getNum());
			
			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
	
	}
	
	
	/**
	 * Returns one LocatairePDF per row of the query: a fully mapped Lot paired with the tenant
	 * found through T_HABITER_HAB. Only active lots of this residence and of the given lot type
	 * are included. The list is empty when nothing matches or an error occurs.
	 */
	public List<LocatairePDF> getListeObjBy(Residence residence, TypeLot typeLot) {
		List<LocatairePDF> liste = new ArrayList<>();
		
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");
			
			// The LEFT JOIN keeps lots that have no current occupancy. An occupancy counts as
			// current when its exit date is today or later, or is null. A lot with two current
			// occupancies yields two rows, so it appears twice in the list.
			String query = 
					" SELECT LOT.LOT_NUM, LOT_CODE, LOT_NUMEROCOPRO, LOT_SITUATION, LOT_LOCALISATIONCOPRO, " +
					" LOT_ADRESSE1, LOT_ADRESSE2, LOT_ADRESSE3, LOT_CP, LOT_VILLE, LOT_PAYS, LOT_DOSSIER, " +
					" LOT_REMARQUE, LOT_POURCENTAGEHONO, LOT_PLAFONDLOYER, LOT_FRAISAGENCE, LOT_FRAISVISITE, " +
					" LOT_FRAISETATSLIEUX, LOT_PNOMONTANT, LOT_DATECONSTRUCTION, LOT_DEDUCTIONREVENUFONCIER, " +
					" LOT_ANNEETAXEFONCIERE, LOT_DEC2044, LOT_RECAPSANSDECLA, LOT_NODEDUCTIONASSIMPAY, " +
					" LOT_NOSOUMISCRL, LOT_HONOTOUTENCAISSEMENT, LOT_HONOTOUTENCAISSEMENTPRO, RES_NUM, " +
					" LOT_ECHEANCEASSPRO, LOT_DATEFINDPE, LOT_ETIQUETTECLIMAT, LOT_ETIQUETTEENERGIE, " +
					" LOT_MONTANTFIXEHONO, LOT_DATEDISPONIBILITE, LOT_NEPASPROPOSERLOC, LOT.PER_NUM, " +
					" LOT.TPL_NUM AS TPL_NUM, TPL_LIB, TPL_CORRESPONDANCEWEB, TPL_APPARTEMENT, TPL_POS, " +
					" TPL.CTL_NUM AS CTL_NUM, CTL_LIB, LOT_DETAILSCHARGES, LOT_DATEDIAGRNT, LOT_DATEDIAGGAZ, " +
					" LOT_AMIANTEVERIFIEE, LOT_DETECTEURFUMEE, CIM_NUM, LOT_MONTANTACOMPTE, LOT_JOURACOMPTE, " +
					" HAB.PER_NUM LOC_NUM " +
					" FROM T_LOT_LOT LOT " +
					" JOIN T_TYPELOT_TPL TPL ON LOT.TPL_NUM = TPL.TPL_NUM " +
					" JOIN T_CATEGORIELOT_CTL CTL ON TPL.CTL_NUM = CTL.CTL_NUM " +
					" LEFT JOIN T_HABITER_HAB HAB ON HAB.LOT_NUM = LOT.LOT_NUM " +
					" AND (HAB_DATESORTIE >= CURRENT_DATE OR HAB_DATESORTIE IS NULL) " +
					" WHERE RES_NUM = ? " +
					" AND TPL.TPL_NUM = ? " +
					" AND LOT.LOT_ACTIF = TRUE ";

			PreparedStatement pstmt = connect.prepareStatement(query);
			pstmt.setInt(1, residence.getNum());
			pstmt.setInt(2,typeLot.getNum());
			ResultSet result = pstmt.executeQuery();
			
			// Each row builds a new Lot and a new TypeLot, so entries never share these objects.
			while (result.next()) {
				LocatairePDF locatairePDF = new LocatairePDF();
				
				Lot lot = new Lot();

				lot.setNum(result.getInt("LOT_NUM"));
				lot.setCode(result.getString("LOT_CODE"));
				lot.setNumeroCopro(result.getString("LOT_NUMEROCOPRO"));
				lot.setLocalisationCopro(result.getString("LOT_LOCALISATIONCOPRO"));
				lot.setSituation(result.getString("LOT_SITUATION"));
				lot.setAdresse1(result.getString("LOT_ADRESSE1"));
				lot.setAdresse2(result.getString("LOT_ADRESSE2"));
				lot.setAdresse3(result.getString("LOT_ADRESSE3"));
				lot.setCP(result.getString("LOT_CP"));
				// The residence passed in is attached to every lot as it is, not reloaded from the
				// database.
				lot.setResidence(residence);
				lot.setVille(result.getString("LOT_VILLE"));
				lot.setPays(result.getString("LOT_PAYS"));
				lot.setDossier(result.getString("LOT_DOSSIER"));
				lot.setRemarque(result.getString("LOT_REMARQUE"));
				// Each money column is wrapped in BigDecimalCompta straight from getBigDecimal, so
				// a SQL NULL reaches the BigDecimalCompta constructor as null.
				lot.setMontantFixeHono(new BigDecimalCompta(result.getBigDecimal("LOT_MONTANTFIXEHONO")));
				lot.setPourcentageHono(new BigDecimalCompta(result.getBigDecimal("LOT_POURCENTAGEHONO")));
				lot.setPlafondLoyer(new BigDecimalCompta(result.getBigDecimal("LOT_PLAFONDLOYER")));
				lot.setFraisAgence(new BigDecimalCompta(result.getBigDecimal("LOT_FRAISAGENCE")));
				lot.setFraisDeVisite(new BigDecimalCompta(result.getBigDecimal("LOT_FRAISVISITE")));
				lot.setFraisEtatdesLieux(new BigDecimalCompta(result.getBigDecimal("LOT_FRAISETATSLIEUX")));
				lot.setPnoMontant(new BigDecimalCompta(result.getBigDecimal("LOT_PNOMONTANT")));
				lot.setDateConstruction(result.getInt("LOT_DATECONSTRUCTION"));
				lot.setDeductionRevenuFoncier(new BigDecimalCompta(result.getBigDecimal("LOT_DEDUCTIONREVENUFONCIER")));
				lot.setAnneeTaxeFonciere(result.getInt("LOT_ANNEETAXEFONCIERE"));
				lot.setDec2044(result.getBoolean("LOT_DEC2044"));
				lot.setRecapSansDecla(result.getBoolean("LOT_RECAPSANSDECLA"));
				lot.setNoDeductionAssImpay(result.getBoolean("LOT_NODEDUCTIONASSIMPAY"));
				lot.setNoSoumisCRL(result.getBoolean("LOT_NOSOUMISCRL"));
				lot.setHonoPourToutEncaissement(result.getBoolean("LOT_HONOTOUTENCAISSEMENT"));
				lot.setHonoPourToutEncaissementPro(result.getBoolean("LOT_HONOTOUTENCAISSEMENTPRO"));
				lot.setEcheanceAssPro(result.getDate("LOT_ECHEANCEASSPRO").toLocalDate());
				lot.setDateDisponibilite(result.getDate("LOT_DATEDISPONIBILITE").toLocalDate());
				
				TypeLot type = new TypeLot();
				type.setNum(result.getInt("TPL_NUM"));
				type.setLib(result.getString("TPL_LIB"));
				type.setCorrespondanceWeb(result.getString("TPL_CORRESPONDANCEWEB"));
				type.setAppartement(result.getBoolean("TPL_APPARTEMENT"));
				// JDBC column labels are matched without regard to case, so "TPL_Pos" reads the
				// TPL_POS column.
				type.setPos(result.getInt("TPL_Pos"));
				type.setLaCategorieLot(new CategorieLot(result.getInt("CTL_NUM"),result.getString("CTL_LIB")));
				
				lot.setLeTypeLot(type);
				
				lot.setNePasProposerLoc(result.getBoolean("LOT_NEPASPROPOSERLOC"));
				// The DPE end date is the only date here that is checked for null. When it is
				// null, the lot's date is left unset.
				if(result.getDate("LOT_DATEFINDPE")!=null) {
					lot.setDateFinDPE(result.getDate("LOT_DATEFINDPE").toLocalDate());
				}
				lot.setEtiquetteClimat(result.getInt("LOT_ETIQUETTECLIMAT"));
				lot.setEtiquetteEnergie(result.getInt("LOT_ETIQUETTEENERGIE"));
				lot.setDetailsCharges(result.getString("LOT_DETAILSCHARGES"));
				lot.setDateDiagRNT(result.getDate("LOT_DATEDIAGRNT").toLocalDate());
				lot.setDateDiagGaz(result.getDate("LOT_DATEDIAGGAZ").toLocalDate());
				lot.setAmianteVerifiee(result.getBoolean("LOT_AMIANTEVERIFIEE"));
				lot.setDetecteurFumee(result.getBoolean("LOT_DETECTEURFUMEE"));
				
				// CIM_NUM, PER_NUM and LOC_NUM are resolved with one extra DAO lookup each per
				// row, so a list of n lots costs about 3n further queries.
				lot.setCentreDesImpots(DAOFactory.getCentreDesImpotsDAO().find(result.getInt("CIM_NUM")));
				
				lot.setMontantAcompte(new BigDecimalCompta(result.getBigDecimal("LOT_MONTANTACOMPTE")));
				lot.setJourAcompte(result.getInt("LOT_JOURACOMPTE"));
				lot.setLeProprietaire(DAOFactory.getProprietaireDAO().find(result.getInt("PER_NUM")));

				locatairePDF.setLot(lot);	
				// When the LEFT JOIN finds no current occupant, LOC_NUM is NULL, getInt gives 0,
				// and the tenant is whatever find(0) returns.
				locatairePDF.setLocataire(DAOFactory.getLocataireDAO().find(result.getInt("LOC_NUM")));
				liste.add(locatairePDF);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return liste;
	}
	
	/**
	 * Deletes the single row whose RES_NUM matches. The lots of that residence are not touched
	 * here.
	 */
	@Override
	public void delete(Residence obj) {

		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql =
					" DELETE FROM T_RESIDENCE_RES " +
					" WHERE RES_NUM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);

			pstmt.setInt(1, obj.getNum());

			pstmt.executeUpdate();

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
	}

	/**
	 * Returns number and name pairs for every residence, sorted by name, for use in selection
	 * lists.
	 */
	@Override
	public List<MyIdentifiant> getListe() {
		List<MyIdentifiant> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql = " SELECT RES_NUM, RES_NOM " +
					" FROM T_RESIDENCE_RES " +
					" ORDER BY RES_NOM ";

			Statement stmt = connect.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet result = stmt.executeQuery(sql);

			while (result.next()) {
				MyIdentifiant myResidence = new MyIdentifiant();
				myResidence.setNum(result.getInt("RES_NUM"));
				myResidence.setAffichage(result.getString("RES_NOM"));
				listDATA.add(myResidence);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return listDATA;
	}

	/**
	 * Returns the same pairs, limited to the row with this number, so the list holds zero or one
	 * entry.
	 */
	@Override
	public List<MyIdentifiant> getListeBy(int num) {
		List<MyIdentifiant> listDATA = new ArrayList<>();
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");

			String sql = " SELECT RES_NUM, RES_NOM " +
					" FROM T_RESIDENCE_RES " +
					" WHERE RES_NUM = ? ";

			PreparedStatement pstmt = connect.prepareStatement(sql);
			pstmt.setInt(1, num);
			ResultSet result = pstmt.executeQuery();

			while (result.next()) {
				MyIdentifiant myResidence = new MyIdentifiant();
				myResidence.setNum(result.getInt("RES_NUM"));
				myResidence.setAffichage(result.getString("RES_NOM"));
				listDATA.add(myResidence);

			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return listDATA;
	}

	@Override
	public List<Residence> getListeObjBy(int num) {
		return null;
	}

	/**
	 * Loads every residence with the same mapping as find, in the order the database returns them,
	 * because there is no ORDER BY.
	 */
	@Override
	public List<Residence> getListeObj() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		List<Residence> liste = new ArrayList<>();

		try {
			connect = connexionH2.getConnection("metier");

			String sql = 
					" SELECT RES_ADRESSE1, RES_ADRESSE2, RES_ADRESSE3, RES_ANNEECONSTRUCTION, RES_VILLE, " +
					" RES_LIVRAISON, ASS_NUM_IMMEUBLE, RES_CP, RES_NOM, ASS_NUM_DO, RES_PAYS, RES_DESCRIPTIF, " +
					" RES_NUM, COL_NUM, PRM_NUM, RES_DOSSIER, RES_NUMCONTRATIMMEUBLE, RES_NUMCONTRATIMMEUBLEDO " +
					" FROM T_RESIDENCE_RES ";

			PreparedStatement pstmt = connect.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				Residence obj = new Residence();
				obj.setNum(rs.getInt("RES_NUM"));
				obj.setNom(rs.getString("RES_NOM"));
				obj.setAdresse1(rs.getString("RES_ADRESSE1"));
				obj.setAdresse2(rs.getString("RES_ADRESSE2"));
				obj.setAdresse3(rs.getString("RES_ADRESSE3"));
				obj.setCp(rs.getString("RES_CP"));
				obj.setVille(rs.getString("RES_VILLE"));
				obj.setDossier(rs.getString("RES_DOSSIER"));
				obj.setNumContratImmeuble(rs.getString("RES_NUMCONTRATIMMEUBLE"));
				obj.setNumContratDO(rs.getString("RES_NUMCONTRATIMMEUBLEDO"));
				obj.setAnneConstruction(rs.getInt("RES_ANNEECONSTRUCTION"));
				obj.setLivraison(rs.getDate("RES_LIVRAISON").toLocalDate());
				obj.setAssuranceImmeuble(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_IMMEUBLE")));
				obj.setAssuranceDO(DAOFactory.getAssureurDAO().find(rs.getInt("ASS_NUM_DO")));
				obj.setDescriptif(rs.getString("RES_DESCRIPTIF"));
				obj.setPays(rs.getString("RES_PAYS"));
				obj.setCollaborateur(DAOFactory.getCollaborateurDAO().find(rs.getInt("COL_NUM")));
				obj.setPromoteur(DAOFactory.getPromoteurDAO().find(rs.getInt("PRM_NUM")));
				liste.add(obj);
			}

		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}

		return liste;
	}
	
	

	/**
	 * Rebuilds RES_DOSSIER for every residence from its name. It reads all residences through
	 * getListeObj first, which opens and closes a separate connection before this loop runs.
	 */
	public void updateDossier() {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		try {
			connect = connexionH2.getConnection("metier");
			
			String sql = 
					" UPDATE T_RESIDENCE_RES SET " +
					" RES_DOSSIER = ? " +
					" WHERE RES_NUM = ? ";
			
			// The update statement is prepared once and reused, with new parameters on each pass
			// of the loop.
			PreparedStatement pstmt = connect.prepareStatement(sql);
	
				for (Residence residence : getListeObj()) {

					String dir = UtilForm.removeIllegalCharactersForWindows(residence.getNom());

					// Names longer than 10 characters are cut to their first 9. A 12-character
					// name keeps 9 characters, while a name of exactly 10 characters stays whole.
					if(dir.length()>10) {
						dir = dir.substring(0,9);
					}

					// The stored value starts with the platform's file separator, so a name cut to
					// "RESIDENCE" becomes "/RESIDENCE" on Unix and "\RESIDENCE" on Windows.
					residence.setDossier(File.separator+dir);

					pstmt.setString(1, residence.getDossier());
					pstmt.setInt(2,residence.getNum());
					pstmt.executeUpdate();
				}
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
	}
	
	/**
	 * Counts every lot of the residence, including inactive ones, because there is no LOT_ACTIF
	 * filter. The result is 0 when the residence has no lots or an error occurs.
	 */
	public int getNbTotalLots(int num) {
		ConnexionH2 connexionH2 = new ConnexionH2();
		Connection connect;
		int nbTotalLots = 0;
		try {
			connect = connexionH2.getConnection("metier");
			
			String sql = 
					"SELECT COUNT(*) AS TOTAL " + 
					" FROM T_LOT_LOT " + 
					" WHERE RES_NUM = ? ";
			
			PreparedStatement pstmt = connect.prepareStatement(sql);
			pstmt.setInt(1, num);
			ResultSet rs = pstmt.executeQuery();
	
				// COUNT(*) always returns exactly one row, so this loop assigns the total once.
				while (rs.next())
					nbTotalLots = rs.getInt("TOTAL");
				
		} catch (Exception e) {
			ExceptionManager.showException(e);
		}finally {
			connexionH2.closeConnection();
		}
	
		return nbTotalLots;
	}
}
